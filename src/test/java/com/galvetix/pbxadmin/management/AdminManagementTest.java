/*
 * Sends management commands to the admin through AdminJobs.toAdmin and checks the replies and side
 * effects: settings lookups, phone types, registrar bindings, packet logging into the system log,
 * and email. Before the one shared server starts, setup writes a setting, a user with two phone
 * numbers, and mail settings aimed at a free local port. The email test pairs mail(), which binds
 * that port and runs smtp() on a second thread, with the admin's send; smtp() serves one
 * connection and records every line it reads in a StringBuilder that both threads share.
 */
package com.galvetix.pbxadmin.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.SimpleLayout;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import com.galvetix.pbxadmin.AdminTestServer;
import com.galvetix.pbxadmin.misc.AdminJobs;

/**
 * Management commands the admin receives on its management port, sent with the program's own
 * ManagementClient as the PBX, the media server and the SIP server's registrar send them.
 */
public class AdminManagementTest {

	@ClassRule
	public static AdminTestServer server = new AdminTestServer();
	/**
	 * Chosen by mailSettings before the start; the email test listens on it later.
	 */
	static int smtpPort;

	@BeforeClass
	public static void start() throws Exception {
		server.setting("setting.properties", "pbx.test.key", "value 1");
		// User 201 gets the numbers 201 and 2011; getphonetype is asked with the second.
		server.addUser("201", "pnumber", "201,2011", "p2_ptype", "DeskPhone");
		smtpPort = mailSettings(server);
		server.start();
	}

	@Test
	public void getsyspropAnswersThePbxSetting() throws Exception {
		assertEquals("value 1", AdminJobs.toAdmin(server, "getsysprop", "pbx.test.key", null));
		// An unknown key is answered with the empty string, not an error.
		assertEquals("", AdminJobs.toAdmin(server, "getsysprop", "pbx.no.such.key", null));
	}

	@Test
	public void getphonetypeAnswersTheTypeOfThatPhoneNumber() throws Exception {
		assertEquals("DeskPhone", AdminJobs.toAdmin(server, "getphonetype", "2011", null));
		assertEquals("", AdminJobs.toAdmin(server, "getphonetype", "999", null));
	}

	@Test
	public void registrarchgRegisterThenUnregisterTheUser() throws Exception {
		Object rbm = AdminJobs.field(server, "com.galvetix.pbxadmin.PbxAdminBase", "rbm");
		java.lang.reflect.Method registered = rbm.getClass().getMethod("isRegistered", String.class, String.class);
		// Two URIs joined by "#"; register adds an expiry in milliseconds, here one minute ahead.
		String binding = "sip:201@127.0.0.1#sip:201@127.0.0.1:5070";
		assertEquals("succeeded", AdminJobs.toAdmin(server, "registrarchg", "register",
				binding + "#" + (System.currentTimeMillis() + 60000)));
		assertEquals(Boolean.TRUE, registered.invoke(rbm, "-", "201"));
		assertEquals("succeeded", AdminJobs.toAdmin(server, "registrarchg", "unregister", binding));
		assertEquals(Boolean.FALSE, registered.invoke(rbm, "-", "201"));
		// A non-numeric expiry and a malformed contact make the register answer "failed".
		assertEquals("failed", AdminJobs.toAdmin(server, "registrarchg", "register", "sip:201@127.0.0.1#x#soon"));
	}

	@Test
	public void packetlogWritesRegisterFailureToTheSystemLog() throws Exception {
		java.io.StringWriter log = new java.io.StringWriter();
		// Captures the system-log category in memory; removed in finally so later tests don't
		// write into it.
		WriterAppender a = new WriterAppender(new SimpleLayout(), log);
		Logger.getLogger("sipadmin.SystemLog").addAppender(a);
		try {
			// The body is key=value lines; the parameter is null.
			assertEquals("succeeded", AdminJobs.toAdmin(server, "packetlog", null,
					"target=127.0.0.1:5062\nmethod=REGISTER\ncode=403\nFromURI=sip:201@127.0.0.1\n"));
		} finally {
			Logger.getLogger("sipadmin.SystemLog").removeAppender(a);
		}
		assertTrue(log.toString(), log.toString().contains("127.0.0.1:5062") && log.toString().contains("sip:201@127.0.0.1")
				&& log.toString().contains("403"));
	}

	@Test
	public void emailIsSentThroughTheSmtpServerOfTheSettings() throws Throwable {
		// A one-element array lets the lambda pass the admin's reply out.
		String[] r = new String[1];
		// Recipient, blank line, subject, text with a literal backslash-n, then a timestamp line;
		// the mail is expected to carry that backslash-n as a CRLF break.
		String s = mail(smtpPort, 10000, () -> r[0] = AdminJobs.toAdmin(server, "email", null,
				"user@localhost\n\nVoice mail from 202\nLine 1\\nLine 2\n" + System.currentTimeMillis() + "\n"));
		assertEquals("succeeded", r[0]);
		assertTrue(s, s.contains("RCPT TO:<user@localhost>") && s.contains("Subject: Voice mail from 202")
				&& s.contains("Line 1\r\nLine 2"));
	}

	/** Points the admin's mail settings (sv.properties, before its start) at an SMTP server on this machine; its port. */
	public static int mailSettings(AdminTestServer server) throws IOException {
		// The port goes into sv.properties so the admin picks it up when it starts.
		int port = AdminJobs.freePort();
		Properties sv = new Properties();
		sv.setProperty("mail.smtphost", "127.0.0.1");
		sv.setProperty("mail.smtpport", String.valueOf(port));
		sv.setProperty("mail.from", "pbx@localhost");
		// The file is written holding only these three mail keys.
		try (OutputStream out = new FileOutputStream(new File(server.root, "WEB-INF/work/sv/sv.properties"))) {
			sv.store(out, "test");
		}
		return port;
	}

	/** Runs send with smtp(...) on port, waiting up to ms for the one mail; what the SMTP server got. */
	public static String mail(int port, int ms, ThrowingRunnable send) throws Throwable {
		StringBuilder got = new StringBuilder();
		try (ServerSocket ss = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
			// The timeout bounds accept() in smtp(), so if no client connects the thread ends with
			// an error recorded in got.
			ss.setSoTimeout(ms);
			Thread smtp = new Thread(() -> smtp(ss, got));
			smtp.start();
			send.run();
			// Waits at most ms; leaving the try closes the socket, which also ends an accept()
			// still waiting.
			smtp.join(ms);
		}
		return got.toString();
	}

	/** A minimal SMTP server for one mail: keeps what the client sends. */
	public static void smtp(ServerSocket ss, StringBuilder got) {
		// One connection only; each read gives up after 10 seconds of silence.
		try (Socket s = ss.accept()) {
			s.setSoTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			// The 220 greeting goes out first, before any client command is read.
			out.write("220 127.0.0.1 test\r\n");
			out.flush();
			boolean data = false;
			for (String l; (l = in.readLine()) != null;) {
				// got is shared with the test thread, which may read it once join times out.
				synchronized (got) {
					got.append(l).append("\r\n");
				}
				String reply = null;
				// In DATA mode only a lone "." ends the message; other lines get no reply.
				if (data) {
					if (l.equals(".")) {
						data = false;
						reply = "250 queued";
					}
				} else if (l.startsWith("DATA")) {
					data = true;
					reply = "354 go on";
				} else if (l.startsWith("QUIT")) {
					// QUIT ends the session with 221 and returns without reading further.
					out.write("221 bye\r\n");
					out.flush();
					return;
				} else {
					// Every other command, such as HELO, MAIL FROM or RCPT TO, is acknowledged
					// with 250.
					reply = "250 ok";
				}
				if (reply != null) {
					out.write(reply + "\r\n");
					out.flush();
				}
			}
		} catch (Exception e) {
			// Errors, the accept timeout included, are recorded in got instead of thrown, since
			// the thread has no caller to throw to.
			got.append("error: ").append(e);
		}
	}
}
