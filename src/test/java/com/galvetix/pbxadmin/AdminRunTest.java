/*
 * Tests the web admin as it starts and stops a PBX in its own JVM, and the pages that show the
 * running PBX. The class setup writes settings that shorten management waits, adds users, installs
 * a licence, logs in as sa and starts the PBX; AfterClass stops it. All tests share that one PBX,
 * so a test that stops or kills it starts it again, and call tests wait until no call is held. The
 * state is checked three ways: by page HTML, by the "getrooms" count on the fw port, and by
 * whether a SIP REGISTER is answered.
 */
package com.galvetix.pbxadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.galvetix.pbx.SipPhone;
import com.galvetix.pbxadmin.AdminTestServer.Browser;
import com.galvetix.pbxadmin.AdminTestServer.Page;
import com.galvetix.pbxconsole.control.OperatorBean;

/**
 * The web admin starting and stopping the PBX in its own JVM (memory model 1: SIP server, PBX and
 * media server), and the screens that show the running PBX.
 */
public class AdminRunTest {

	@ClassRule
	public static AdminTestServer server = new AdminTestServer();
	static Browser sa;

	@BeforeClass
	public static void start() throws Exception {
		server.pbxSettings();
		// clients of this address may run the scripting actions (command.PbxAction) without login
		server.setting("setting.properties", "com.galvetix.pbx.Setting.CLIENT_IP_REGEX", "127\\.0\\.0\\.1");
		// a PBX that ended is found by its unanswered management ping: wait 2 s for answers, not 10
		server.setting("config.properties", "com.galvetix.net.sip.ua.management.ManagementClient.TIMEOUT", "2000",
				// a start after such an end waits for the registrar board's stop that never came: 1 s, not 15
				"com.galvetix.pbxadmin.management.RegistrarBoardManager.RETRY_MAX", "20");
		server.addUser("201", "pnumber", "201");
		// The password is stored encrypted, so that the plain "pw1" works at login in
		// userEndsItsOwnLegOfACallOnly.
		server.addUser("202", "pnumber", "202", "login.password", com.galvetix.util.EasyCryptoUtil.enc("pw1"));
		server.start();
		server.license(10, "x"); // x: PAL (the console's pbxCommand)
		sa = server.loginSa();
		sa.invoke("start");
	}

	@AfterClass
	public static void stop() throws Exception {
		// sa stays null when setup failed before login, and then there is nothing to stop.
		if (sa != null) sa.invoke("stop");
	}

	@Test
	public void startPingStopFromTheUi() throws Exception {
		// started by the class's start: the page's status and the PBX's own answer
		Page p = sa.get("gate?bean=pbxadmin.web.PbxInvoker&_wn=w1");
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("<td>Running</td>"));
		// A count of "0" shows that the PBX answers commands and holds no call.
		assertEquals("0", server.command(server.fwPort, "getrooms", "- count").trim());
		try (SipPhone a = new SipPhone("201")) {
			assertEquals(200, server.register(a).code());
		}
		p = sa.invoke("stop");
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("<td>Stopped</td>"));
		// A stopped PBX answers no command, and the returned text starts with "Error".
		assertTrue(server.command(server.fwPort, "getrooms", "- count").startsWith("Error"));
		try (SipPhone a = new SipPhone("201")) {
			// A null register result means that no answer came at all.
			assertEquals(null, server.register(a));
		}
		// Started again, because later tests use the same PBX.
		p = sa.invoke("start");
		assertTrue(p.body, p.body.contains("<td>Running</td>"));
		assertEquals("0", server.command(server.fwPort, "getrooms", "- count").trim());
	}

	@Test
	public void pingFindsAPbxThatEndedAndStartBringsItBack() throws Exception {
		// the PBX ends behind the admin's back
		java.lang.reflect.Field f = server.loader().loadClass("com.galvetix.pbxadmin.PbxAdminBase").getDeclaredField("piPbx");
		f.setAccessible(true);
		Object mini = f.get(null).getClass().getField("process").get(f.get(null));
		// Closing the process ends the PBX without the admin knowing, so only the ping from the
		// next page can find it.
		mini.getClass().getMethod("close").invoke(mini);
		// the start page pings it and shows it lost
		Page p = sa.get("gate?bean=pbxadmin.web.PbxInvoker&_wn=w1");
		assertTrue(p.body, p.body.contains("<td>Error:  (No.-200)</td>"));
		p = sa.invoke("start");
		assertTrue(p.body, p.body.contains("<td>Running</td>"));
		assertEquals("0", server.command(server.fwPort, "getrooms", "- count").trim());
	}

	@Test
	public void answeredCallShowsInTheCallLog() throws Exception {
		try (SipPhone a = new SipPhone("201"); SipPhone b = new SipPhone("202")) {
			assertEquals(200, server.register(a).code());
			assertEquals(200, server.register(b).code());
			AdminTestServer.Call call = server.new Call(a, "202");
			call.invite();
			SipPhone.Msg inv = b.await("INVITE", 10000);
			assertNotNull("B got no INVITE", inv);
			b.respond(inv, 200, "OK", SipPhone.newId(), SipPhone.sdp(b.port + 1000));
			SipPhone.Msg ok = a.await("INVITE", 10000);
			assertEquals(200, ok.code());
			call.ack(ok);
			assertNotNull("B got no ACK", b.await("ACK", 5000));
			// the caller's side reaches talking on its own thread after the ACK is relayed
			Thread.sleep(500);
			call.bye();
			SipPhone.Msg bye = b.await("BYE", 5000);
			assertNotNull("B got no BYE", bye);
			b.respond(bye, 200, "OK", null, null);
			assertEquals(200, a.await("BYE", 5000).code());
		}
		String ymd = new SimpleDateFormat("yyyyMMdd").format(new Date());
		File log = server.pbxWork("logs/call/" + ymd + ".call");
		long end = System.currentTimeMillis() + 5000;
		// Polls every 100 ms for up to 5 s until today's .call file holds a line that starts with
		// "202,".
		while (!(log.isFile() && AdminTestServer.read(log).contains("\n202,")) && System.currentTimeMillis() < end)
			Thread.sleep(100);
		// today's log: a line for each side
		Page p = sa.get("gate?bean=pbxadmin.web.PbxAdminLog&_wn=w1");
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, Pattern.compile(">201</td><td[^>]*>&nbsp;</td><td[^>]*>caller</td><td[^>]*TITLE=\"201\\(&lt;sip:201@")
				.matcher(p.body).find());
		assertTrue(p.body, Pattern.compile(">202</td><td[^>]*>&nbsp;</td><td[^>]*>callee</td>").matcher(p.body).find());
		// The date fields are substrings 0–4, 4–6 and 6–8 of the yyyyMMdd string.
		p = sa.post("gate", "bean", "pbxadmin.web.PbxAdminLog", "_wn", "w1", "operation", "csv", "yyyy",
				ymd.substring(0, 4), "mm", ymd.substring(4, 6), "dd", ymd.substring(6, 8));
		assertEquals(p.toString(), 200, p.code);
		String[] lines = p.body.split("\r?\n");
		// The CSV holds exactly three lines: a header with two timestamps and a count, then one
		// line for each side.
		assertEquals(p.body, 3, lines.length);
		assertTrue(p.body, lines[0].matches("(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,){2}\\d+"));
		assertTrue(p.body, lines[1].startsWith(",,201,,caller,201(<sip:201@127.0.0.1:" + server.svPort + ">),202("));
		assertTrue(p.body, lines[2].startsWith(",,202,,callee,202("));
	}

	@Test
	public void consoleReadsThePbxVersion() throws Exception {
		OperatorBean bean = new OperatorBean();
		bean.setPbxAddress("127.0.0.1");
		bean.setPbxPort(String.valueOf(server.fwPort));
		// Each local port is a free one, so the bean never clashes with the ports of the admin or
		// the PBX.
		bean.setLocalPort(String.valueOf(AdminTestServer.freePort()));
		bean.setRegisterNotifyPort(String.valueOf(AdminTestServer.freePort()));
		bean.setWebServerPort(String.valueOf(AdminTestServer.freePort()));
		bean.setWebService(server.url("services/pal"));
		bean.setStatusBoardProperty("pal.log.rootdir", new File(server.root, "opbeanlog").getAbsolutePath());
		try {
			assertEquals("Success", bean.initialize());
			// the PBX's "info" command, its line "ver:<version>/<revision>"
			assertEquals(com.galvetix.pbx.common.PbxProductInfo.VERSION, bean.getPbxVersion());
		} finally {
			// close runs even when initialize fails.
			bean.close();
		}
	}

	@Test
	public void serverStatusShowsPbxAndMediaServerInfo() throws Exception {
		Page p = sa.get("gate?bean=pbxadmin.web.PbxServerStatus&_wn=w1");
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("Listen port (in)</td><td style=\"width:212px;white-space: normal;\">" + server.fwPort + "<"));
		assertTrue(p.body, p.body.contains("Java version</td>"));
		p = sa.get("gate?bean=pbxadmin.web.PbxServerStatus&_wn=w1&page=ms");
		assertEquals(p.toString(), 200, p.code);
		assertTrue(p.body, p.body.contains("Media Server Status</th>"));
		// The media server page must show its own port, vmPort, and not the fw port.
		assertTrue(p.body, p.body.contains("Listen port (in)</td><td style=\"width:212px;white-space: normal;\">" + server.vmPort + "<"));
	}

	/** Registers a and b, and a calls 202 (b), which answers 180; returns b's INVITE. */
	static SipPhone.Msg ring(SipPhone a, SipPhone b) throws Exception {
		assertEquals(200, server.register(a).code());
		assertEquals(200, server.register(b).code());
		server.new Call(a, "202").invite();
		SipPhone.Msg inv = b.await("INVITE", 10000);
		assertNotNull("B got no INVITE", inv);
		// A new to-tag is used for the 180; the INVITE is returned so that the test can later
		// answer it with 487.
		b.respond(inv, 180, "Ringing", SipPhone.newId(), null);
		return inv;
	}

	/** Waits up to 5 s until the PBX holds no call. */
	static void awaitNoRooms() throws Exception {
		long end = System.currentTimeMillis() + 5000;
		// Polls every 100 ms for up to 5 s, and the final assert fails if a call is still held.
		while (!"0".equals(server.command(server.fwPort, "getrooms", "- count").trim()) && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertEquals("0", server.command(server.fwPort, "getrooms", "- count").trim());
	}

	@Test
	public void ringingCallShowsInCallStatusAndForcedDisconnectEndsIt() throws Exception {
		Page p = sa.get("gate?bean=pbxadmin.web.PbxCallStatusList&_wn=w1");
		assertEquals(p.toString(), 200, p.code);
		// A total of 0 relies on earlier tests having ended their calls.
		assertTrue(p.body, p.body.contains("Total : 0"));
		try (SipPhone a = new SipPhone("201"); SipPhone b = new SipPhone("202")) {
			SipPhone.Msg inv = ring(a, b);

			// the list: one call ringing between 201 and 202
			p = sa.get("gate?bean=pbxadmin.web.PbxCallStatusList&_wn=w1");
			assertEquals(p.toString(), 200, p.code);
			assertTrue(p.body, p.body.contains("Total : 1"));
			// The group takes the room id from the link, and \1 requires the link text to be the
			// same id; the row must show Calling and parties 201,202.
			Matcher m = Pattern.compile("document.fpost.rid.value='([^']+)';submitForm\\( document.fpost \\);\" >\\1</a></td><td[^>]*>Calling</td><td[^>]*>201,202<").matcher(p.body);
			assertTrue(p.body, m.find());
			String rid = m.group(1);
			// its detail: both parties, each with a disconnect link
			p = sa.post("gate", "bean", "pbxadmin.web.PbxCallStatusDetail", "_wn", "w1", "rid", rid);
			assertEquals(p.toString(), 200, p.code);
			assertTrue(p.body, p.body.contains("title=\"&lt;sip:202@127.0.0.1:" + server.svPort + "&gt;\""));
			// Takes the sid of the caller's row, which is the first sid link after the cell titled
			// 201.
			m = Pattern.compile("title=\"201\" >201</td>.*?document.fpost.sid.value='(\\d+)'").matcher(p.body);
			assertTrue(p.body, m.find());
			// forced disconnect of the caller ends the call: the callee's ringing is cancelled
			p = sa.post("gate", "bean", "pbxadmin.web.PbxCallStatusDetail", "_wn", "w1", "rid", rid, "operation",
					"disconnect", "sid", m.group(1));
			assertEquals(p.toString(), 200, p.code);
			SipPhone.Msg cancel = b.await("CANCEL", 5000);
			assertNotNull("B's ringing was not cancelled", cancel);
			b.respond(cancel, 200, "OK", null, null);
			// The callee answers the CANCEL and then ends its INVITE with 487, so that the caller
			// gets a final answer of 400 or more.
			b.respond(inv, 487, "Request Terminated", null, null);
			SipPhone.Msg fin = a.await("INVITE", 5000);
			assertNotNull("A got no final answer", fin);
			assertTrue(fin.toString(), fin.code() >= 400);
			awaitNoRooms();
		}
	}

	@Test
	public void userEndsItsOwnLegOfACallOnly() throws Exception {
		try (SipPhone a = new SipPhone("201"); SipPhone b = new SipPhone("202")) {
			SipPhone.Msg inv = ring(a, b);
			Matcher m = Pattern.compile("document.fpost.rid.value='([^']+)'")
					.matcher(sa.get("gate?bean=pbxadmin.web.PbxCallStatusList&_wn=w1").body);
			assertTrue(m.find());
			String rid = m.group(1);
			Page p = sa.post("gate", "bean", "pbxadmin.web.PbxCallStatusDetail", "_wn", "w1", "rid", rid);
			// Collects the sid of each party, keyed by 201 or 202; both must be found.
			m = Pattern.compile("title=\"(20[12])\" >\\1</td>.*?document.fpost.sid.value='(\\d+)'").matcher(p.body);
			java.util.Map<String, String> sid = new java.util.HashMap<String, String>();
			while (m.find()) sid.put(m.group(1), m.group(2));
			assertEquals(p.body, 2, sid.size());
			// the callee, logged in: the caller's leg is not its own, its own leg it may end
			Browser u = server.new Browser();
			// A 302 means that the login succeeded and the browser was redirected.
			assertEquals(302, u.post("gate", "bean", "pbxadmin.web.PbxLogin", "_wn", "u1", "userid", "202", "passwd", "pw1").code);
			u.post("gate", "bean", "pbxadmin.web.PbxCallStatusDetail", "_wn", "u1", "rid", rid, "operation", "disconnect", "sid", sid.get("201"));
			// 202 may not end the caller's leg, so no CANCEL reaches it within 1 s.
			assertEquals(null, b.await("CANCEL", 1000));
			u.post("gate", "bean", "pbxadmin.web.PbxCallStatusDetail", "_wn", "u1", "rid", rid, "operation", "disconnect", "sid", sid.get("202"));
			SipPhone.Msg cancel = b.await("CANCEL", 5000);
			assertNotNull("B's ringing was not cancelled", cancel);
			b.respond(cancel, 200, "OK", null, null);
			b.respond(inv, 487, "Request Terminated", null, null);
			awaitNoRooms();
		}
	}
}
