/*
 * Creates extensions through the web admin's edit form the way a browser does and then calls them
 * on the PBX the admin runs. Each test pairs a create() with calls through SipPhone or MsCall. For
 * an IVR, MsCall recognizes its prompt by the fill byte and sends keys. Called phones are answered
 * busy by transferred(), so only the arrival of the INVITE is checked. All tests share one
 * logged-in sa browser and the users made in the setup.
 */
package com.galvetix.pbxadmin;

import static com.galvetix.pbxadmin.AdminUserScreensTest.sst;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.galvetix.pbx.PbxTestFixture;
import com.galvetix.pbx.SipPhone;
import com.galvetix.pbx.vm.MsCall;
import com.galvetix.pbxadmin.AdminTestServer.Browser;
import com.galvetix.pbxadmin.AdminTestServer.Page;

/**
 * IVRs and ring groups made on their forms (PbxExtensionEdit with the shipped templates
 * ui/<etype>_<stype>_en) in the web admin, and calls to them on the PBX the admin runs.
 */
public class AdminExtensionFormsTest {

	@ClassRule
	public static AdminTestServer server = new AdminTestServer();
	static Browser sa;

	/**
	 * Fill bytes of the uploaded greeting and of the script's prompt, as MsCall reports them.
	 */
	static final int GREETING = 0x21, JS_PROMPT = 0x22;

	@BeforeClass
	public static void start() throws Exception {
		server.pbxSettings(PbxTestFixture.SV_PORT);
		server.addUser("201", "pnumber", "201");
		server.addUser("202", "pnumber", "202");
		server.addUser("203", "pnumber", "203");
		server.start();
		server.license(10, "j"); // j: script IVRs
		sa = server.loginSa();
		Page p = sa.invoke("start");
		// The PBX must be running before the tests place calls.
		assertTrue(p.body, p.body.contains("<td>Running</td>"));
	}

	@AfterClass
	public static void stop() throws Exception {
		// sa is null when login failed in the setup, and then there is nothing to stop.
		if (sa != null) sa.invoke("stop");
	}

	/**
	 * Makes extension user as the browser does: the new form, the form of the chosen type (the
	 * page reloads it when the type changes), then Save with the fields (name, value ...) and a
	 * file of field fileField; each field must be on the form.
	 */
	static Page create(String etype, String stype, String user, String[] fields, String fileField, byte[] file)
			throws Exception {
		// Opens the new form first, as the browser does, before posting the type.
		sa.get("gate?bean=pbxadmin.web.PbxExtensionEdit&_wn=w1&operation=new&etype=" + etype);
		// The refresh post returns the form of the chosen type. Its page is where sst() reads the
		// token sent with Save.
		Page p = sa.post("gate", "bean", "pbxadmin.web.PbxExtensionEdit", "_wn", "w1", "etype", etype, "uitype", "",
				"user", user, "stype", stype, "operation", "refresh", "next_operation", "new_edit");
		List<String> post = new ArrayList<String>(Arrays.asList("bean", "pbxadmin.web.PbxExtensionEdit", "_wn",
				"w1", "operation", "new_edit", "etype", etype, "uitype", "", "user", user, "stype", stype, "sst", sst(p)));
		// Fields come as name, value pairs; a trailing unpaired name is skipped by the i + 1 <
		// length bound.
		for (int i = 0; i + 1 < fields.length; i += 2) {
			assertTrue(fields[i] + " not on the form:\n" + p.body, p.body.contains("name=\"" + fields[i] + "\""));
			post.add(fields[i]);
			post.add(fields[i + 1]);
		}
		if (fileField != null)
			assertTrue(p.body, p.body.contains("name=\"" + fileField + "\""));
		p = sa.multipart("gate", post.toArray(new String[0]), fileField, "prompt.ul", file);
		assertEquals(p.toString(), 200, p.code);
		// A save is judged by the "Saved." message on the returned page, not by the status alone.
		assertTrue(p.body, p.body.contains("<div class=\"message\" >Saved.</div>"));
		return p;
	}

	/** The INVITE target gets after the caller's keys, answered busy. */
	static void transferred(SipPhone target) throws Exception {
		// Waits up to 10 s for the INVITE and answers 486 Busy Here. The ACK is awaited so the
		// transaction ends before the phone is closed.
		SipPhone.Msg inv = target.await("INVITE", 10000);
		assertNotNull(target.user + " got no INVITE", inv);
		target.respond(inv, 486, "Busy Here", SipPhone.newId(), null);
		target.await("ACK", 3000);
	}

	@Test
	public void autoAttendantPlaysItsGreetingAndTransfersOnItsSpeedDial() throws Exception {
		byte[] greeting = new byte[2400];
		Arrays.fill(greeting, (byte) GREETING);
		// Speed dials are CRLF-separated key=extension lines, so key 1 leads to 202.
		create("ivr", "aa", "300", new String[] {"desc", "Reception", "ex.speeddial", "1=202\r\n2=203"},
				"userprompt.exgreeting", greeting);
		try (SipPhone b = new SipPhone("202"); MsCall c = new MsCall("201")) {
			SipPhone.registerAll(b);
			assertEquals(200, c.dial("300").code());
			assertTrue("no greeting: " + c.heard(), c.awaitHeard(GREETING, 5000));

			// The key the speed dial maps to 202, whose phone b must then get an INVITE.
			c.dtmf("1");
			transferred(b);
		}
	}

	@Test
	public void scriptIvrRunsItsNoteWithItsParameter() throws Exception {
		// A successful note save answers 302. The script plays its parameter, takes the caller's
		// keys and transfers; the test expects 202# to end at 202.
		Page p = sa.post("gate", "bean", "pbxadmin.web.PbxNoteEdit", "_wn", "w1", "operation", "save", "note", "ivrtest",
				"note_text", "function main(ivr, param) {\n  ivr.transfer(ivr.playAndInput(param, 4, 5000, '#', true), 10000);\n}\n",
				"description", "IVR", "useraccess", "1");
		assertEquals(p.toString(), 302, p.code);
		byte[] prompt = new byte[2400];
		Arrays.fill(prompt, (byte) JS_PROMPT);
		// The prompt is written into the PBX's work tree under en/play, where the {jsprompt}
		// parameter of the IVR below is expected to find it.
		server.pbxWork("en/play").mkdirs();
		java.nio.file.Files.write(server.pbxWork("en/play/jsprompt.ul").toPath(), prompt);
		create("ivr", "scr", "310", new String[] {"ivr.script.note", "ivrtest", "ivr.script.function", "main",
				"ivr.script.parameter", "{jsprompt}"}, null, null);
		try (SipPhone b = new SipPhone("202"); MsCall c = new MsCall("201")) {
			SipPhone.registerAll(b);
			assertEquals(200, c.dial("310").code());
			assertTrue("no prompt: " + c.heard(), c.awaitHeard(JS_PROMPT, 5000));
			c.dtmf("202#");
			transferred(b);
		}
	}

	@Test
	public void ringGroupRingsAllItsMembers() throws Exception {
		// A ring group of 202 and 203; both must get an INVITE from the single call.
		create("ringgroup", "sr", "400", new String[] {"phoneforward", "202,203"}, null, null);
		try (SipPhone a = new SipPhone("201"); SipPhone b = new SipPhone("202"); SipPhone c = new SipPhone("203")) {
			SipPhone.registerAll(a, b, c);
			SipPhone.Call call = a.call("400");
			call.invite(SipPhone.sdp(a.port + 1000));
			transferred(b);
			transferred(c);
			// After both members answer busy, the caller must still get a final response, which is
			// acknowledged.
			SipPhone.Msg fin = a.await("INVITE", 10000);
			assertNotNull("the caller got no final answer", fin);
			call.ack(fin);
		}
	}
}
