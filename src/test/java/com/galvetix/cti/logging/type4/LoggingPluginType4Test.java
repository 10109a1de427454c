/*
 * Starts a local HTTP server at /calllog that queues each request's SOAPAction header and body and
 * answers every request with one fixed SOAP response, then starts the PBX with the type4 plugin
 * pointed at that server. Each test makes a call through LoggingCalls and takes the plugin's
 * records off the shared queue with next(). The queue is emptied before each test. Tests that
 * change a plugin variable through pbx.command put it back in a finally block, so later tests see
 * the class-level settings.
 */
package com.galvetix.cti.logging.type4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galvetix.cti.logging.LoggingCalls;
import com.galvetix.pbx.PbxTestFixture;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The SOAP / HTTP POST call-logging plugin (type4): one record per finished call leg, sent to
 * the URL of its settings (here this test's own HTTP server).
 */
public class LoggingPluginType4Test {

	@ClassRule
	public static PbxTestFixture pbx = new PbxTestFixture();

	/**
	 * Used both to bind the server and to build the plugin's URL setting, so the two always agree.
	 */
	static final int HTTP_PORT = 16081;
	/**
	 * Ends with a dot so that appending a key such as "URL" gives the full setting or variable
	 * name.
	 */
	static final String T4 = "com.galvetix.cti.logging.type4.UpdateThreadType4.";
	static HttpServer http;
	/** Each request: "SOAPAction header\nbody". */
	static final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<String>();

	@BeforeClass
	public static void start() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
		// The handler runs on the server's threads while tests wait on theirs; the blocking queue
		// hands records between them.
		http.createContext("/calllog", ex -> {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) {
				in.transferTo(b);
			}
			// With no SOAPAction header, the first line of the record is the text "null".
			requests.add(ex.getRequestHeaders().getFirst("SOAPAction") + "\n" + b.toString("UTF-8"));
			byte[] r = ("<?xml version=\"1.0\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soapenv:Body><m:logResponse xmlns:m=\"urn:calllog\"/></soapenv:Body></soapenv:Envelope>")
					.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, r.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(r);
			}
		});
		http.start();
		LoggingCalls.start(pbx, "com.galvetix.cti.logging.type4.LoggingPluginType4",
				T4 + "URL", "http://127.0.0.1:" + HTTP_PORT + "/calllog",
				T4 + "NAMESPACE", "urn:calllog",
				T4 + "METHOD", "log",
				T4 + "KEY_USER", "user",
				T4 + "KEY_CALLOWNER", "owner",
				T4 + "KEY_DIRECTION", "direction",
				T4 + "KEY_DURATION", "duration",
				"cti.logging.type4.only_external", "false",
				"cti.logging.type4.failed_call", "true");
	}

	@AfterClass
	public static void stopHttp() {
		if (http != null)
			http.stop(0);
	}

	@Before
	public void clear() {
		// Clearing keeps records left over from an earlier test's call from being taken as this
		// test's legs.
		requests.clear();
	}

	/** The next record the plugin sent, or fails after a bounded wait. */
	static String next() throws Exception {
		// poll gives null after five seconds without a record, which the assertion then reports.
		String r = requests.poll(5, TimeUnit.SECONDS);
		assertNotNull("no call record was sent", r);
		return r;
	}

	@Test
	public void finishedCallLegsAreSentAsSoapCalls() throws Exception {
		LoggingCalls.answeredCall(1200);
		String a = next(), b = next();
		// The two legs may arrive in either order, so the caller's record is picked by its user
		// element.
		String caller = a.contains("<m:user>201</m:user>") ? a : b;
		String callee = caller == a ? b : a;
		assertTrue(caller, caller.startsWith("\"urn:calllog#log\"\n"));
		assertTrue(caller, caller.contains("<m:log xmlns:m=\"urn:calllog\">"));
		assertTrue(caller, caller.contains("<m:direction>1</m:direction>"));
		assertTrue(caller, caller.contains("<m:owner>201</m:owner>"));
		// The call talked for 1200 ms and is expected to report 1.
		assertTrue(caller, caller.contains("<m:duration>1</m:duration>"));
		assertTrue(callee, callee.contains("<m:user>202</m:user>"));
		assertTrue(callee, callee.contains("<m:direction>2</m:direction>"));
	}

	@Test
	public void failedCallIsSentAsFormPostWhenSoSet() throws Exception {
		assertEquals("succeeded.", pbx.command("variable", T4 + "TYPE=2"));
		try {
			LoggingCalls.busyCall();
			// The whole record is decoded, header line included, and only substrings are checked.
			String a = URLDecoder.decode(next(), "UTF-8"), b = URLDecoder.decode(next(), "UTF-8");
			String all = a + "\n" + b;
			assertTrue(all, all.contains("user=201"));
			assertTrue(all, all.contains("user=202"));
			// The busy call was never answered, so zero is expected.
			assertTrue(all, all.contains("duration=0"));
		} finally {
			pbx.command("variable", T4 + "TYPE=1");
		}
	}

	@Test
	public void valueWithAmpersandArrivesIntact() throws Exception {
		// The extra value holds an ampersand, which is only read back intact if the XML body
		// escapes it.
		assertEquals("succeeded.", pbx.command("variable", T4 + "KEY_VAL_EX=dept:Sales & Support"));
		try {
			LoggingCalls.answeredCall(0);
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			for (int leg = 0; leg < 2; leg++) {
				String r = next();
				// Drops the SOAPAction line so that only the XML body reaches the parser.
				byte[] body = r.substring(r.indexOf('\n') + 1).getBytes(StandardCharsets.UTF_8);
				assertEquals("Sales & Support", f.newDocumentBuilder().parse(new ByteArrayInputStream(body))
						.getElementsByTagNameNS("urn:calllog", "dept").item(0).getTextContent());
			}
		} finally {
			pbx.command("variable", T4 + "KEY_VAL_EX=");
		}
	}
}
