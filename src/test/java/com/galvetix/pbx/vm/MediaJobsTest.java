package com.galvetix.pbx.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galvetix.pbx.PbxTestFixture;
import com.galvetix.pbx.SipPhone;
import com.galvetix.pbxadmin.AdminTestServer;
import com.galvetix.pbxadmin.management.AdminManagementTest;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * Media-server jobs of calls in progress: the queue (q_), call recording (media-record*), the
 * PIN connect (*pin), and the mails of left messages (voicemail, ivrNWC), which the media server
 * hands to the web admin (its management command "email") to send through the SMTP server of the
 * admin's mail settings.
 */
public class MediaJobsTest {

	@ClassRule
	public static PbxTestFixture pbx = new PbxTestFixture().licenceOptions("A"); // A: call center (queue)
	/** The web admin, on the management port the fixture's PBX sends to. */
	@ClassRule
	public static AdminTestServer admin = new AdminTestServer();
	static int smtpPort;

	static final int QUEUE = 0x21, HOLD1 = 0x22, PINNED = 0x23, PIN_ON = 0x24, SA_HOLD = 0x25, VOICE = 0x30;

	@BeforeClass
	public static void start() throws Exception {
		pbx.addExtensions("201", "204");
		pbx.addUser("202", "pnumber", "202", "recording", "true");
		// 203 holds its callers with the hold flow "default" (hold.flow.default.destinations)
		pbx.addUser("203", "pnumber", "203", "hold.flow.default.destinations", "201");
		// as the user form stores them (en/ui/user_en)
		pbx.addUser("205", "pnumber", "205", "email", "a205@localhost", "emailnotification", "true", "emailattachment", "true");
		// the administrator as NwcIvr reads it (the media server's user "sa"), with a hold prompt of its own
		File sa = pbx.addUser("sa", "email", "sa@localhost", "emailattachment", "true");
		pbx.start();
		admin.setting("config.properties", "com.galvetix.sipadmin.SipAdminBase.MANAGE_PORT", String.valueOf(PbxTestFixture.MANAGE_PORT));
		smtpPort = AdminManagementTest.mailSettings(admin);
		admin.start();
		pbx.writePrompt("en/play/queue.ul", 200, QUEUE);
		pbx.writePrompt("en/play/hold1.ul", 200, HOLD1);
		pbx.writePrompt("en/play/pinned.ul", 200, PINNED);
		pbx.writePrompt("en/play/on.ul", 200, PIN_ON);
		pbx.writePrompt("en/play/greeting.ul", 200);
		pbx.writePrompt("en/play/tone.ul", 200);
		pbx.writePrompt(pbx.pbxDir().toPath().relativize(sa.toPath()) + "/play/hold.ul", 200, SA_HOLD);
	}

	@Test
	public void callerInTheDefaultQueueHearsTheQueuePromptAgainAndAgain() throws Exception {
		try (MsCall c = new MsCall("201")) {
			assertEquals(200, c.dial("q_default").code());
			assertTrue("no queue prompt: " + c.heard(), c.awaitHeard(QUEUE, 5000));
			// the built-in queue script plays it until the caller leaves: 200 ms a time, 10 packets
			assertTrue("the queue prompt is not repeated", c.awaitPackets(QUEUE, 25, 5000));
		}
	}

	@Test
	public void answeredCallOfARecordingUserIsRecordedIntoItsFolder() throws Exception {
		try (SipPhone a = new SipPhone("201"); SipPhone b = new SipPhone("202");
				DatagramSocket rtpA = SipPhone.rtpSocket();
				DatagramSocket rtpB = SipPhone.rtpSocket()) {
			SipPhone.registerAll(a, b);
			SipPhone.Call call = a.call("202");
			call.invite(SipPhone.sdp(rtpA.getLocalPort()));
			SipPhone.Msg inv = b.awaitInvite();
			String tag = SipPhone.newId();
			b.respond(inv, 200, "OK", tag, SipPhone.sdp(rtpB.getLocalPort()));
			SipPhone.Msg ok = call.answered();
			InetSocketAddress toB = SipPhone.mediaAddress(inv.body);
			// both talk for 3 s (recordings of 2 s and less are dropped)
			Thread talkB = new Thread(() -> {
				try {
					SipPhone.sendRtp(rtpB, toB, 150, (byte) 0x20);
				} catch (Exception e) {
					// the caller's side is enough
				}
			});
			talkB.start();
			SipPhone.sendRtp(rtpA, SipPhone.mediaAddress(ok.body), 150, (byte) 0x10);
			talkB.join(5000);
			call.bye();
			SipPhone.Msg bye = b.await("BYE", 5000);
			if (bye != null)
				b.respond(bye, 200, "OK", null, null);
			assertEquals(200, a.await("BYE", 5000).code());
		}
		// the recording is kept as a message of the recording user (Setting.RECORD_IN_MAILBOX)
		File box = new File(pbx.pbxDir(), "users/202/box");
		String props = pbx.waitForFile(box, ".properties", "type=call-recording", 10000);
		assertNotNull("no recording in " + box, props);
		assertTrue(props, props.contains("from=sip\\:201@"));
		File[] ul = box.listFiles((d, n) -> n.endsWith(".ul"));
		assertEquals(1, ul.length);
		// what was said: more than the 2 s kept at least, not silence
		assertTrue(ul[0].length() > RecordIvr.VALID_FILESIZE);
		byte[] b = java.nio.file.Files.readAllBytes(ul[0].toPath());
		assertTrue(b[b.length / 2] != (byte) 0xff);
	}

	@Test
	public void callerHeldByATransferHearsTheHoldFlowOfTheMediaServer() throws Exception {
		try (MsCall a = new MsCall("201"); SipPhone b = new SipPhone("203");
				DatagramSocket rtpB = SipPhone.rtpSocket()) {
			SipPhone.registerAll(b);
			a.phone.register(300);
			a.call = a.phone.call("203");
			a.call.invite(SipPhone.sdp(a.rtp.getLocalPort()));
			SipPhone.Msg inv = b.awaitInvite();
			String tag = SipPhone.newId();
			b.respond(inv, 200, "OK", tag, SipPhone.sdp(rtpB.getLocalPort()));
			a.answer = a.call.answered();
			assertNotNull(b.await("ACK", 5000));
			Thread.sleep(500);
			// 203 presses the transfer key (#9, sent by INFO): 201 is held
			java.util.List<String> rr = inv.all("Record-Route");
			String c = inv.get("Contact");
			for (char k : "#9".toCharArray()) {
				java.util.List<String> hs = new java.util.ArrayList<String>();
				hs.add("Via: " + b.via("z9hG4bK" + SipPhone.newId()));
				hs.add("Max-Forwards: 70");
				hs.add("From: " + inv.get("To") + ";tag=" + tag);
				hs.add("To: " + inv.get("From"));
				hs.add("Call-ID: " + inv.get("Call-ID"));
				hs.add("CSeq: " + (k == '#' ? 1 : 2) + " INFO");
				for (String r : rr)
					hs.add("Route: " + r);
				hs.add("Content-Type: application/dtmf-relay");
				b.send("INFO " + c.substring(c.indexOf('<') + 1, c.indexOf('>')) + " SIP/2.0", hs.toArray(new String[0]),
						"Signal=" + k + "\r\nDuration=160\r\n");
				assertEquals(200, b.await("INFO", 3000).code());
				Thread.sleep(100);
			}
			assertTrue("no hold flow prompt: " + a.heard(), a.awaitHeard(HOLD1, 5000));
		}
	}

	@Test
	public void pinConnectJoinsACallerToThePinnedPhone() throws Exception {
		try (MsCall pinned = new MsCall("204"); MsCall c = new MsCall("201")) {
			SipPhone.registerAll(pinned.phone);
			// the outbound PIN IVR (management command ivr.outbound: tenant, ivr, cid, phone, from, param)
			assertEquals("OK", pbx.command(PbxTestFixture.VM_PORT, "ivr.outbound", "- pin c1 204 202 x", null).trim());
			SipPhone.Msg inv = pinned.phone.await("INVITE", 10000);
			assertNotNull("204 was not called", inv);
			pinned.phone.respond(inv, 200, "OK", SipPhone.newId(), SipPhone.sdp(pinned.rtp.getLocalPort()));
			// the whole 'pinned' prompt (10 packets); once it has played out, the session waits for
			// a caller to join
			assertTrue("no 'pinned' prompt: " + pinned.heard(), pinned.awaitPackets(PINNED, 10, 5000));
			Thread.sleep(300);
			// another phone dials the pin connect number of that phone
			assertEquals(200, c.dial("ivr*pin*204").code());
			assertTrue("no 'on' tone to the pinned phone: " + pinned.heard(), pinned.awaitHeard(PIN_ON, 5000));
			SipPhone.sendRtp(c.rtp, c.media, 50, (byte) VOICE);
			assertTrue("the pinned phone does not hear the caller: " + pinned.heard(), pinned.awaitHeard(VOICE, 3000));
		}
	}

	@Test
	public void leftVoicemailIsMailedWithItsFieldsFilledIn() throws Throwable {
		String s = AdminManagementTest.mail(smtpPort, 20000, () -> {
			try (MsCall c = new MsCall("201")) {
				assertEquals(200, c.dial("vm205").code());
				// 4 s through the greeting and the tone
				SipPhone.sendRtp(c.rtp, c.media, 200, (byte) VOICE);
			}
		});
		assertTrue(s, s.contains("RCPT TO:<a205@localhost>") && s.contains("Subject: voicemail(205) : from 201")
				&& s.contains("from:201") && s.contains("User:205") && s.contains(".wav"));
		assertFalse(s, s.contains("{"));
	}

	@Test
	public void nwcCallerHearsTheAdministratorsHoldPromptAndTheMessageIsMailedToIt() throws Throwable {
		String s = AdminManagementTest.mail(smtpPort, 20000, () -> {
			try (MsCall c = new MsCall("201")) {
				assertEquals(200, c.dial("ivrNWC").code());
				assertTrue("no hold prompt: " + c.heard(), c.awaitHeard(SA_HOLD, 5000));
				// a key ends the hold prompt; the caller speaks 2 s, # ends the recording
				c.dtmf("1");
				SipPhone.sendRtp(c.rtp, c.media, 100, (byte) VOICE);
				c.dtmf("#");
				assertTrue("the message is not played back: " + c.heard(), c.awaitHeard(VOICE, 5000));
			}
		});
		assertTrue(s, s.contains("RCPT TO:<sa@localhost>") && s.contains(".wav"));
	}
}
