package com.galvetix.pbxconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galvetix.pbx.PbxTestFixture;
import com.galvetix.pbx.SipPhone;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The StatusBoard's lines to the admin tool ("pws" management requests to Setting.MANAGE_PORT,
 * which the admin pushes to its PAL web clients), also after the PBX was restarted in the same
 * JVM as the admin's in-process restart (memory model 1) does it.
 */
public class StatusBoardPwsTest {

	@ClassRule
	public static PbxTestFixture pbx = new PbxTestFixture();

	@BeforeClass
	public static void start() throws Exception {
		pbx.addExtensions("102", "103");
		// the test licence with the PAL option
		pbx.licenceOptions("x");
		pbx.setting("com.galvetix.pbx.pbxplugin", "com.galvetix.pbxconsole.StatusBoard");
		// the fixture's start hands the PBX the admin's management port (PbxTestFixture.MANAGE_PORT)
		pbx.start();
	}

	/**
	 * The admin tool's side: waits up to ms for a management request on admin whose text contains
	 * both marks, answering each request with 200; returns that text, or null.
	 */
	static String awaitRequest(DatagramSocket admin, String mark1, String mark2, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		byte[] buf = new byte[65536];
		while (System.currentTimeMillis() < end) {
			// The timeout is recomputed from the time left. The value is at least 1, since 0 would
			// mean waiting without end.
			admin.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
			DatagramPacket dp = new DatagramPacket(buf, buf.length);
			try {
				admin.receive(dp);
			} catch (SocketTimeoutException e) {
				return null;
			}
			String text = new String(dp.getData(), 0, dp.getLength(), "UTF-8");
			// Answers arriving here are skipped and not answered.
			if (text.startsWith("SIP/2.0"))
				continue;
			StringBuilder res = new StringBuilder("SIP/2.0 200 OK\r\n");
			for (String line : text.substring(0, text.indexOf("\r\n\r\n")).split("\r\n")) {
				// A line without ':' gives an empty name instead of failing.
				String name = line.substring(0, Math.max(0, line.indexOf(':'))).trim().toLowerCase();
				if (name.equals("via") || name.equals("from") || name.equals("to") || name.equals("call-id")
						|| name.equals("cseq"))
					res.append(line).append("\r\n");
			}
			byte[] b = res.append("Content-Length: 0\r\n\r\n").toString().getBytes("UTF-8");
			// Every request is answered before the marks are checked, including ones this wait is
			// not looking for.
			admin.send(new DatagramPacket(b, b.length, dp.getSocketAddress()));
			if (text.contains(mark1) && text.contains(mark2))
				return text;
		}
		return null;
	}

	/** A call from 103 to 102 rings; returns the pws request the admin tool gets for it. */
	static String ringAndReadPws(DatagramSocket admin) throws Exception {
		try (SipPhone callee = new SipPhone("102"); SipPhone caller = new SipPhone("103")) {
			SipPhone.Call call = ring(callee, caller);
			// Waits for the request holding both marks; other requests are answered and passed
			// over.
			String pws = awaitRequest(admin, "pws", " U 102 103 ", 5000);
			// Canceled after the read, so the second round starts without this call.
			call.cancel();
			return pws;
		}
	}

	/** Registers both phones and calls callee from caller; returns the call once the callee rings. */
	public static SipPhone.Call ring(SipPhone callee, SipPhone caller) throws Exception {
		assertEquals(200, callee.register(600).code());
		assertEquals(200, caller.register(600).code());
		SipPhone.Call call = caller.call(callee.user);
		// The media port is kept apart from the phone's SIP port.
		call.invite(SipPhone.sdp(caller.port + 1000));
		SipPhone.Msg inv = callee.await("INVITE", 5000);
		assertNotNull("callee got no INVITE", inv);
		// The callee answers 180 without answering the call, so the call stays ringing.
		callee.respond(inv, 180, "Ringing", SipPhone.newId(), null);
		return call;
	}

	@Test
	public void statusLinesReachTheAdminToolAlsoAfterARestart() throws Exception {
		// The test binds the admin's management port itself and keeps it bound through the
		// restart. The restarted PBX must reach this same socket.
		try (DatagramSocket admin = new DatagramSocket(
				new InetSocketAddress(PbxTestFixture.HOST, PbxTestFixture.MANAGE_PORT))) {
			assertNotNull("no pws line to the admin tool", ringAndReadPws(admin));
			// Stop and start run in the same JVM, as the admin's in-process restart does it.
			pbx.stop();
			pbx.start();
			assertNotNull("no pws line to the admin tool after the restart", ringAndReadPws(admin));
		}
	}
}
