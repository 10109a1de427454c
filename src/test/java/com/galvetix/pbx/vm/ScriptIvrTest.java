/*
 * Tests IVRs written by users on a PBX licensed with option "j". One is a JavaScript note that
 * plays a prompt, collects digits and transfers the caller. The others are designer flows, stored
 * as JSON notes named "@ivr_flow_" plus the flow name. Each prompt file is written with its own
 * fill value, so MsCall can tell from what it heard which prompt was played. Flow results are
 * checked in the .ivr log line that the flow leaves under logs/call. The SOAP test stands a local
 * HTTP server in for the web service called by a Script module.
 */
package com.galvetix.pbx.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galvetix.pbx.PbxTestFixture;
import com.galvetix.pbx.SipPhone;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The IVRs users write: a JavaScript note (service type scr, JavaScriptIvr) and a flow of the IVR
 * designer (service type fl, FlowIvr + FlowRunner), with the IVR log line the flow leaves.
 */
public class ScriptIvrTest {

	@ClassRule
	public static PbxTestFixture pbx = new PbxTestFixture().licenceOptions("j");

	/**
	 * The fill value given to writePrompt for each prompt file; each is distinct, so heard() tells
	 * the prompts apart.
	 */
	static final int JS_PROMPT = 0x21, FL_PROMPT = 0x22, FL_ONE = 0x23, FL_TWO = 0x24;

	/**
	 * The digits collected are passed to transfer, so keying 202# makes the PBX call extension
	 * 202.
	 */
	static final String SCRIPT = "function main(ivr, param) {\n"
			+ "  var n = ivr.playAndInput(param, 4, 5000, '#', true);\n"
			+ "  ivr.transfer(n, 10000);\n"
			+ "}\n";

	/**
	 * Builds one "name":{...} entry of a flow's modules map, with an empty description and a zero
	 * layout; params and next are pasted in as raw JSON, so the caller must quote and escape them
	 * itself.
	 */
	static String module(String name, String type, String params, String next) {
		return "\"" + name + "\":{\"type\":\"" + type + "\",\"name\":\"" + name + "\",\"description\":\"\","
				+ "\"layout\":{\"x\":0,\"y\":0},\"params\":{" + params + "},\"next\":[" + next + "]}";
	}

	/** As the designer stores it: the input module jumps on the key to one of two prompts. */
	static final String FLOW = "{\"name\":\"menu\",\"desc\":\"\",\"start\":\"input\",\"postCallAction\":\"\","
			+ "\"resultValue\":\"[input]\",\"layout\":{},\"modules\":{"
			+ module("input", "DTMF Input", "\"prompt\":\"{flprompt}\",\"max_dtmf_length\":\"1\","
					+ "\"timeout\":\"5000\",\"termdtmf\":\"#\",\"remove_term\":\"Yes\"",
					"{\"condition\":\"^1$\",\"nextModuleName\":\"one\",\"label\":\"\"},"
					+ "{\"condition\":\"^2$\",\"nextModuleName\":\"two\",\"label\":\"\"}") + ","
			+ module("one", "Prompt", "\"prompt\":\"{flone}\",\"stop_by_dtmf\":\"No\"", "") + ","
			+ module("two", "Prompt", "\"prompt\":\"{fltwo}\",\"stop_by_dtmf\":\"No\"", "")
			+ "}}";

	@BeforeClass
	public static void start() throws Exception {
		// the caller has a Name (a From of "User 201" <sip:201@...>)
		pbx.addUser("201", "pnumber", "201", "name", "User 201");
		pbx.addExtensions("202");
		// The script parameter {jsprompt} names the prompt file en/play/jsprompt.ul that the
		// script plays.
		pbx.addUser("310", "type", "ivr", "stype", "scr", "ivr.script.note", "ivrtest",
				"ivr.script.function", "main", "ivr.script.parameter", "{jsprompt}");
		pbx.addUser("320", "type", "ivr", "stype", "fl", "ivr.flow.name", "menu");
		// Its flow note is written only inside the SOAP test, before that test dials 330.
		pbx.addUser("330", "type", "ivr", "stype", "fl", "ivr.flow.name", "ws");
		// a parameter the flow cannot load: a Windows path, whose backslash-u reads as a bad escape
		pbx.addUser("340", "type", "ivr", "stype", "fl", "ivr.flow.name", "menu",
				"ivr.flow.parameter", "dir=C:\\users\\201");
		// the notes (UserManager.getNotesDir): the script, and the flow under its note name
		note("ivrtest", SCRIPT);
		// The note name is "@ivr_flow_" plus the flow name given to users 320 and 340.
		note("@ivr_flow_menu", FLOW);
		pbx.start();
		// Prompts are written once the fixture has started, each 300 long and filled with its own
		// value.
		pbx.writePrompt("en/play/jsprompt.ul", 300, JS_PROMPT);
		pbx.writePrompt("en/play/flprompt.ul", 300, FL_PROMPT);
		pbx.writePrompt("en/play/flone.ul", 300, FL_ONE);
		pbx.writePrompt("en/play/fltwo.ul", 300, FL_TWO);
	}

	static void note(String name, String text) throws Exception {
		pbx.writeText("etc/notes/" + name + ".txt", text);
	}

	@Test
	public void javaScriptNoteCollectsDigitsAndTransfersTheCaller() throws Exception {
		try (SipPhone b = new SipPhone("202"); MsCall c = new MsCall("201")) {
			SipPhone.registerAll(b);
			assertEquals(200, c.dial("310").code());
			// the prompt named by the user's script parameter
			assertTrue("no prompt: " + c.heard(), c.awaitHeard(JS_PROMPT, 5000));
			c.dtmf("202#");
			SipPhone.Msg inv = b.await("INVITE", 10000);
			assertNotNull("202 got no INVITE", inv);
			// A busy answer ends the transfer attempt; waiting for the ACK lets that INVITE
			// transaction finish before the phones close.
			b.respond(inv, 486, "Busy Here", SipPhone.newId(), null);
			b.await("ACK", 3000);
		}
	}

	@Test
	public void designerFlowRunsWithAnEmptyModuleTemplateNote() throws Exception {
		// The empty template is deleted in finally, so other tests run without it.
		File empty = pbx.writeText("etc/notes/@ivr_module_template.txt", "");
		try (MsCall c = new MsCall("201")) {
			assertEquals(200, c.dial("320").code());
			assertTrue("no input prompt: " + c.heard(), c.awaitHeard(FL_PROMPT, 5000));
		} finally {
			empty.delete();
		}
	}

	@Test
	public void designerFlowJumpsOnTheKeyAndLogsItsResult() throws Exception {
		try (MsCall c = new MsCall("201")) {
			assertEquals(200, c.dial("320").code());
			assertTrue("no input prompt: " + c.heard(), c.awaitHeard(FL_PROMPT, 5000));
			c.dtmf("2");
			assertTrue("flow did not jump: " + c.heard(), c.awaitHeard(FL_TWO, 5000));
			assertTrue("the media server did not end the call", c.awaitBye(5000));
			// Only prompt two may have played, since the key 2 matches only the ^2$ branch.
			assertFalse(c.heard().contains(FL_ONE));
		}
		// one line in <calllogdir>/<date>.ivr: ..., caller, IVR number, flow, start, duration,
		// module results, flow result
		String log = pbx.waitForFile(new File(pbx.pbxDir(), "logs/call"), ".ivr", ",menu,", 5000);
		assertNotNull("no IVR log line", log);
		// The line must hold caller 201, IVR 320, flow menu, two numbers for start and duration,
		// the module results input:2;two:OK; and the flow result 2.
		assertTrue(log, log.matches("(?s).*,201,320,menu,\\d+,\\d+,input:2;two:OK;,2\\r?\\n.*"));
	}

	@Test
	public void designerFlowThatCannotStartLogsItsError() throws Exception {
		try (MsCall c = new MsCall("201")) {
			assertEquals(200, c.dial("340").code());
			assertTrue("the media server did not end the call", c.awaitBye(5000));
		}
		String log = pbx.waitForFile(new File(pbx.pbxDir(), "logs/call"), ".ivr", ",201,340,menu,", 5000);
		assertNotNull("no IVR log line", log);
		// In place of module results the line holds the load error, starting with "Malformed", and
		// the flow result after it is empty.
		assertTrue(log, log.matches("(?s).*,201,340,menu,\\d+,\\d+,Malformed [^,]*,\\r?\\n.*"));
	}

	@Test
	public void builtInSoapFunctionCallsTheConfiguredMethod() throws Exception {
		LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<String>();
		// The fixed port 16083 on loopback must match the url set in the flow note below.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 16083), 0);
		http.createContext("/ws", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] r = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
					+ "<m:getBalanceResponse xmlns:m=\"urn:test\"/></soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, r.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(r);
			}
			// The request body is queued only after the reply has been sent.
			requests.add(body);
		});
		http.start();
		// a Script module that runs the default script's soap() on its own settings
		note("@ivr_flow_ws", "{\"name\":\"ws\",\"desc\":\"\",\"start\":\"ws\",\"postCallAction\":\"\",\"resultValue\":\"\","
				+ "\"layout\":{},\"modules\":{" + module("ws", "Script", "\"script\":\"soap(ivr)\","
						+ "\"url\":\"http://127.0.0.1:16083/ws\",\"namespace\":\"urn:test\",\"method\":\"getBalance\","
						+ "\"param\":\"account=100\"", "") + "}}");
		// The note is written before dialing 330, so the flow is found when the call starts.
		try (MsCall c = new MsCall("201")) {
			assertEquals(200, c.dial("330").code());
			String r = requests.poll(5, TimeUnit.SECONDS);
			assertNotNull("no SOAP request", r);
			// The method and namespace settings become the element, and the param "account=100"
			// becomes its child <account>100</account>.
			assertTrue(r, r.contains("<m:getBalance xmlns:m=\"urn:test\"><account>100</account></m:getBalance>"));
		} finally {
			// Stopping in finally frees port 16083 even when an assertion fails.
			http.stop(0);
		}
	}
}
