package com.galvetix.pbx.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galvetix.pbx.PbxTestFixture;
import com.galvetix.pbx.SipPhone;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.DatagramSocket;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** Call jobs of the PBX started as the admin's memory-model-1 start does it. */
public class CallJobsTest {

	@ClassRule
	public static PbxTestFixture pbx = new PbxTestFixture();

	@BeforeClass
	public static void start() throws Exception {
		pbx.addExtensions("201", "202", "203", "205");
		pbx.addUser("204", "pnumber", "204", "busyforward", "205");
		pbx.addUser("206", "pnumber", "206", "noanswerforward.voicemail", "true", "pln1_d_ringertime", "1");
		// a call-log writer plugin; TalkerManager.initStatic reads it once a process, so it may read it again
		pbx.setting("com.galvetix.pbx.Setting.LOGWRITER", LogLines.class.getName());
		Field f = TalkerManager.class.getDeclaredField("bInitStatic");
		f.setAccessible(true);
		f.set(null, false);
		pbx.start();
	}

	/** The call-log writer plugin of the test: keeps the log lines it is handed. */
	public static class LogLines implements com.galvetix.pbx.plugin.CallLogWriter {
		static final List<String> lines = new CopyOnWriteArrayList<String>();

		public void logging(long startTimeCall, long startTimeTalk, String[] logs) {
			lines.addAll(java.util.Arrays.asList(logs));
		}
	}

	@Test
	public void phoneRegistersWithTheSipServer() throws Exception {
		try (SipPhone a = new SipPhone("201")) {
			SipPhone.Msg r = a.register(300);
			assertNotNull("no answer to REGISTER", r);
			assertEquals(200, r.code());
		}
	}

	@Test
	public void extensionCallsExtensionAndByeEndsIt() throws Exception {
		try (SipPhone a = new SipPhone("201"); SipPhone b = new SipPhone("202");
				DatagramSocket rtpA = SipPhone.rtpSocket();
				DatagramSocket rtpB = SipPhone.rtpSocket()) {
			SipPhone.registerAll(a, b);
			SipPhone.Call call = a.call("202");
			call.invite(SipPhone.sdp(rtpA.getLocalPort()));
			SipPhone.Msg inv = b.awaitInvite();
			// a plain SIP phone (the default phone type) is offered plain RTP
			assertTrue(inv.body, inv.body.contains(" RTP/AVP "));
			String tag = SipPhone.newId();
			b.respond(inv, 180, "Ringing", tag, null);
			b.respond(inv, 200, "OK", tag, SipPhone.sdp(rtpB.getLocalPort()));
			SipPhone.Msg ok = call.answered();
			assertNotNull("B got no ACK", b.await("ACK", 5000));
			// A's voice reaches B through the PBX's media relay
			SipPhone.sendRtp(rtpA, SipPhone.mediaAddress(ok.body), 10, (byte) 0x22);
			assertEquals(0x22, SipPhone.receiveRtpByte(rtpB, 2000));
			call.hangUp(b);
		}
		// a line for each side of the answered call (the callee's only when it answered)
		String log = pbx.waitForFile(new File(pbx.pbxDir(), "logs/call"), ".call", "\n202,,", 10000);
		assertNotNull("no call log line for the call", log);
		assertTrue(log, log.contains("\n201,,"));
	}

	@Test
	public void callLogWriterPluginGetsTheCallsLines() throws Exception {
		LogLines.lines.clear();
		com.galvetix.cti.logging.LoggingCalls.answeredCall(0);
		// a line for each side (as in the call log file), once the room has ended
		for (int i = 0; i < 100 && LogLines.lines.stream().noneMatch(l -> l.startsWith("202,,")); i++)
			Thread.sleep(100);
		assertTrue(LogLines.lines.toString(), LogLines.lines.stream().anyMatch(l -> l.startsWith("202,,")));
		assertTrue(LogLines.lines.toString(),
				LogLines.lines.stream().anyMatch(l -> l.startsWith("201,,") && l.contains("),202(")));
	}

	/** Final response the PBX gives A for a call to user, answering nothing on the way. */
	private static SipPhone.Msg callAndGetFinal(SipPhone a, String user) throws Exception {
		SipPhone.Call call = a.call(user);
		call.invite(SipPhone.sdp(a.port + 1000));
		SipPhone.Msg r = a.await("INVITE", 15000);
		if (r != null && r.code() >= 300)
			call.ack(r);
		return r;
	}

	@Test
	public void callToUnknownOrUnregisteredUserFails() throws Exception {
		try (SipPhone a = new SipPhone("201")) {
			SipPhone.registerAll(a);
			// no such user: the PBX finds no destination and drops the caller with its default code
			assertEquals(SipTelephone.DEFAULT_TERM_CODE, callAndGetFinal(a, "299").code());
			// a user of the PBX with no phone registered: the SIP server's answer comes through
			assertEquals(404, callAndGetFinal(a, "203").code());
		}
	}

	@Test
	public void cancelBeforeAnswerEndsBothLegsWith487() throws Exception {
		try (SipPhone a = new SipPhone("201"); SipPhone b = new SipPhone("202")) {
			SipPhone.registerAll(a, b);
			SipPhone.Call call = a.call("202");
			call.invite(SipPhone.sdp(a.port + 1000));
			SipPhone.Msg inv = b.awaitInvite();
			b.respond(inv, 180, "Ringing", SipPhone.newId(), null);
			call.cancel();
			SipPhone.Msg cancel = b.await("CANCEL", 5000);
			assertNotNull("B got no CANCEL", cancel);
			b.respond(cancel, 200, "OK", null, null);
			b.respond(inv, 487, "Request Terminated", null, null);
			SipPhone.Msg r = a.await("INVITE", 5000);
			assertNotNull("A got no final answer", r);
			assertEquals(487, r.code());
			call.ack(r);
		}
	}

	@Test
	public void busyCalleeForwardsToItsBusyForwardTarget() throws Exception {
		try (SipPhone a = new SipPhone("201"); SipPhone b = new SipPhone("204"); SipPhone c = new SipPhone("205")) {
			SipPhone.registerAll(a, b, c);
			SipPhone.Call call = a.call("204");
			call.invite(SipPhone.sdp(a.port + 1000));
			SipPhone.Msg inv = b.awaitInvite();
			b.respond(inv, 486, "Busy Here", SipPhone.newId(), null);
			assertNotNull("no ACK to 486", b.await("ACK", 5000));
			SipPhone.Msg fwd = c.await("INVITE", 10000);
			assertNotNull("the busy forward target 205 got no INVITE", fwd);
			call.cancel();
			SipPhone.Msg cancel = c.await("CANCEL", 5000);
			assertNotNull(cancel);
			c.respond(cancel, 200, "OK", null, null);
			c.respond(fwd, 487, "Request Terminated", SipPhone.newId(), null);
			SipPhone.Msg r = a.await("INVITE", 5000);
			assertNotNull(r);
			call.ack(r);
		}
	}

	@Test
	public void unansweredCallGoesToVoicemailAfterTheRingerTime() throws Exception {
		try (SipPhone a = new SipPhone("201"); SipPhone d = new SipPhone("206")) {
			SipPhone.registerAll(a, d);
			SipPhone.Call call = a.call("206");
			call.invite(SipPhone.sdp(a.port + 1000));
			SipPhone.Msg inv = d.awaitInvite();
			d.respond(inv, 180, "Ringing", SipPhone.newId(), null);
			long rang = System.currentTimeMillis();
			// 1 s of ringing (pln1_d_ringertime), then the PBX gives up on the phone ...
			SipPhone.Msg cancel = d.await("CANCEL", 10000);
			assertNotNull("the PBX did not cancel the unanswered phone", cancel);
			assertTrue(System.currentTimeMillis() - rang >= 900);
			d.respond(cancel, 200, "OK", null, null);
			d.respond(inv, 487, "Request Terminated", null, null);
			// ... and the caller is answered by the voicemail of 206
			call.answered();
			call.hangUp(null);
		}
	}

	@Test
	public void managementCommandsReachTheRunningPbx() throws Exception {
		// as the admin's call status page asks (PbxCallStatusList): "<tenant> count"
		assertEquals("0", pbx.command("getrooms", UserManager.SINGLE_TENANT + " count").trim());
		assertTrue(pbx.command("getrooms", "count").startsWith("Error: Usage"));
		// as the admin's server status page asks (PbxServerStatus)
		String info = pbx.command("pbx.info", "");
		assertTrue(info, info.contains("Listen port (in):" + PbxTestFixture.FW_PORT + "\r\n"));
		assertTrue(info, info.contains("Listen port (out):" + (PbxTestFixture.FW_PORT + 2) + "\r\n"));
	}

	@Test
	public void voicemailRecordsTheCallersRtpIntoTheBox() throws Exception {
		pbx.writePrompt("en/play/greeting.ul", 200);
		pbx.writePrompt("en/play/tone.ul", 200);
		try (SipPhone a = new SipPhone("201"); DatagramSocket rtp = SipPhone.rtpSocket()) {
			SipPhone.registerAll(a);
			SipPhone.Call call = a.call("vm202");
			call.invite(SipPhone.sdp(rtp.getLocalPort()));
			SipPhone.Msg ok = call.answered();
			// the caller speaks 4 s through the greeting and the tone (messages under 2 s are dropped)
			SipPhone.sendRtp(rtp, SipPhone.mediaAddress(ok.body), 200, (byte) 0x10);
			call.hangUp(null);
		}
		File box = new File(pbx.pbxDir(), "users/202/box");
		String props = pbx.waitForFile(box, ".properties", "from=sip\\:201@", 10000);
		assertNotNull("no message in " + box, props);
		File[] ul = box.listFiles((d, n) -> n.endsWith(".ul"));
		assertEquals(1, ul.length);
		// what the caller sent after the tone, as mu-law: more than the 2 s the box keeps at least
		assertTrue(ul[0].length() > 16000);
		byte[] b = java.nio.file.Files.readAllBytes(ul[0].toPath());
		assertEquals(0x10, b[b.length / 2]);
	}

	@Test
	public void sipProviderOnAPortInUseFailsWithTheBindError() throws Exception {
		// the PBX's own port: the start reports a port it cannot open (-104) by this exception
		Properties p = new Properties();
		p.setProperty("workdir", pbx.pbxDir().getAbsolutePath());
		p.setProperty("com.galvetix.tel.sip.localport", String.valueOf(PbxTestFixture.FW_PORT));
		try {
			new SipTelephoneProvider(p).close();
			fail("SIP provider started on a port in use");
		} catch (BindException e) {
			// expected
		}
	}
}
