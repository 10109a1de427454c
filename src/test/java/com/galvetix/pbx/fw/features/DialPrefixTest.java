/*
 * Each test registers test phones and dials a number with a feature prefix (*, 8*, 0*, 9*7*, 6*).
 * Every phone's SIP side is played by hand, and the tests check both the PBX's signalling and the
 * RTP it relays. The PBX is started once with park numbers 1 to 9 and the stock prompts from
 * Calls.start. After each test, noCallLeft requires that no room is left, so a test that leaves a
 * call open fails at that point.
 */
package com.galvetix.pbx.fw.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galvetix.pbx.PbxTestFixture;
import com.galvetix.pbx.SipPhone;

import java.io.File;
import java.net.DatagramSocket;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** Dial-prefix features: call pickup, park pickup, conference join, recording on. */
public class DialPrefixTest {

	@ClassRule
	public static PbxTestFixture pbx = new PbxTestFixture();

	@BeforeClass
	public static void start() throws Exception {
		// The park number range of 1 to 9 makes the 5 dialled in parkByDtmfThenParkPickupPrefix a
		// valid park number.
		pbx.setting("park.number.min", "1").setting("park.number.max", "9");
		Calls.start(pbx, "201", "202", "203");
	}

	@After
	public void noCallLeft() throws Exception {
		Calls.idle(pbx);
	}

	@Test
	public void starUserPicksUpTheCallRingingThere() throws Exception {
		try (SipPhone a = new SipPhone("201"); SipPhone b = new SipPhone("202"); SipPhone c = new SipPhone("203")) {
			SipPhone.registerAll(a, b, c);
			SipPhone.Call call = a.call("202");
			call.invite(SipPhone.sdp(Calls.rtpPort(a)));
			Calls.Leg lb = Calls.ringing(b);
			// The pickup is dialled only after 202 has sent 180, so there is a call ringing at
			// 202.
			SipPhone.Call pickup = c.call("*202");
			pickup.invite(SipPhone.sdp(Calls.rtpPort(c)));
			// the ringing phone is let go ...
			SipPhone.Msg cancel = b.await("CANCEL", 5000);
			assertNotNull("202 was not cancelled", cancel);
			// 202 answers the CANCEL with 200 and then ends its INVITE with 487, the order RFC
			// 3261 gives a cancelled server transaction.
			b.respond(cancel, 200, "OK", null, null);
			b.respond(lb.inv, 487, "Request Terminated", null, null);
			// ... and the caller talks to the one who picked up
			pickup.answered();
			call.answered();
			// The BYE is expected at 203, which took the call; 202 left it with its 487.
			call.hangUp(c);
		}
	}

	@Test
	public void parkByDtmfThenParkPickupPrefix() throws Exception {
		// The park number prompt is written with 0x35 so that rtpWith can tell when it is played
		// to 202.
		pbx.writePrompt("en/play/5.ul", 200, 0x35);
		try (SipPhone a = new SipPhone("201"); SipPhone b = new SipPhone("202"); SipPhone c = new SipPhone("203");
				DatagramSocket rtpB = SipPhone.rtpSocket()) {
			SipPhone.registerAll(a, b, c);
			SipPhone.Call call = a.call("202");
			call.invite(SipPhone.sdp(Calls.rtpPort(a)));
			Calls.Leg lb = Calls.ringing(b);
			// 202 answers with rtpB's port, so the spoken park number arrives on the socket read
			// after the DTMF.
			lb.answer(rtpB.getLocalPort());
			call.answered();
			// The DTMF is sent only once the room is talking, because the PBX drops digits sent in
			// the first 150 ms of a call.
			Calls.talking(pbx, "202");
			// 202 parks the caller with #8 on park number 5, hears the number (the shipped voice-language
			// rule en/nvl/char.txt: the prompt 5) and hangs up
			Calls.dtmf(lb, "#85#");
			assertTrue("no park number heard", Calls.rtpWith(rtpB, (byte) 0x35, 5000) > 0);
			// 202 leaves with its own BYE, built by Leg.request from the INVITE's headers. The
			// PBX's 200 to that BYE is then read with await("BYE").
			lb.request("BYE", new String[0], null, null);
			assertEquals(200, b.await("BYE", 5000).code());
			SipPhone.Call pickup = c.call("8*202");
			pickup.invite(SipPhone.sdp(Calls.rtpPort(c)));
			pickup.answered();
			// Status 300 for 203's room shows that the parked caller was handed to 203.
			Calls.talking(pbx, "203");
			// The caller's BYE is expected at 203, which now holds the call 202 parked.
			call.hangUp(c);
		}
	}

	@Test
	public void zeroStarJoinsTheCallAsConference() throws Exception {
		try (SipPhone a = new SipPhone("201"); SipPhone b = new SipPhone("202"); SipPhone c = new SipPhone("203")) {
			SipPhone.registerAll(a, b, c);
			SipPhone.Call call = a.call("202");
			// connect sends the INVITE, rings and answers 202, and checks that 202 got its ACK.
			Calls.connect(a, call, b);
			Calls.talking(pbx, "202");
			SipPhone.Call join = c.call("0*202");
			join.invite(SipPhone.sdp(Calls.rtpPort(c)));
			join.answered();
			String rooms = pbx.command("getrooms", Calls.T + " user 203");
			// Both other users appearing in 203's room listing shows that the join put all three
			// parties into one room.
			assertTrue(rooms, rooms.contains("201") && rooms.contains("202"));
			// The joiner leaves first; 201 and 202 are still in the call, so hangUp(b) expects the
			// BYE at 202.
			join.hangUp(null);
			call.hangUp(b);
		}
	}

	@Test
	public void nineStarSevenStarMonitorsTheCallSilently() throws Exception {
		try (SipPhone a = new SipPhone("201"); SipPhone b = new SipPhone("202"); SipPhone c = new SipPhone("203");
				DatagramSocket rtpA = SipPhone.rtpSocket();
				DatagramSocket rtpB = SipPhone.rtpSocket();
				DatagramSocket rtpC = SipPhone.rtpSocket()) {
			SipPhone.registerAll(a, b, c);
			SipPhone.Call call = a.call("202");
			call.invite(SipPhone.sdp(rtpA.getLocalPort()));
			Calls.Leg lb = Calls.ringing(b);
			lb.answer(rtpB.getLocalPort());
			SipPhone.Msg okA = call.answered();
			Calls.talking(pbx, "202");
			// supervise 202's call (9*), silently (7*)
			SipPhone.Call monitor = c.call("9*7*202");
			monitor.invite(SipPhone.sdp(rtpC.getLocalPort()));
			SipPhone.Msg okC = monitor.answered();
			// The pause gives the monitor's media path time to be set up before audio is sent.
			Thread.sleep(300);
			// the monitor hears the caller ...
			SipPhone.sendRtp(rtpA, SipPhone.mediaAddress(okA.body), 50, (byte) 0x55);
			assertTrue(Calls.rtpWith(rtpC, (byte) 0x55, 500) > 10);
			// ... and is not heard
			SipPhone.sendRtp(rtpC, SipPhone.mediaAddress(okC.body), 50, (byte) 0x66);
			// The sum must be 0, so 0x66 from the monitor reached neither party. The 10 ms read on
			// rtpA only picks up packets that arrived during the 500 ms wait on rtpB.
			assertEquals(0, Calls.rtpWith(rtpB, (byte) 0x66, 500) + Calls.rtpWith(rtpA, (byte) 0x66, 10));
			monitor.hangUp(null);
			call.hangUp(b);
		}
	}

	@Test
	public void sixStarRecordsTheCallAtTheMediaServer() throws Exception {
		try (SipPhone a = new SipPhone("201"); SipPhone b = new SipPhone("202");
				DatagramSocket rtp = SipPhone.rtpSocket()) {
			SipPhone.registerAll(a, b);
			SipPhone.Call call = a.call("6*202");
			// The caller offers rtp's port; 202 answers on Calls.rtpPort, which nothing reads in
			// this test.
			call.invite(SipPhone.sdp(rtp.getLocalPort()));
			Calls.Leg lb = Calls.ringing(b);
			lb.answer();
			SipPhone.Msg ok = call.answered();
			// 3 s of the caller's voice (the media server keeps recordings over 2 s)
			SipPhone.sendRtp(rtp, SipPhone.mediaAddress(ok.body), 150, (byte) 0x22);
			call.hangUp(b);
		}
		// the recording is stored in the caller's box
		File box = new File(pbx.pbxDir(), "users/201/box");
		// waitForFile waits up to 10 s for a .properties file in the box that contains the given
		// text.
		String props = pbx.waitForFile(box, ".properties", "type=call-recording", 10000);
		assertNotNull("no call recording in " + box, props);
		File[] ul = box.listFiles((d, n) -> n.endsWith(".ul"));
		assertEquals(1, ul.length);
		// 16000 bytes is 2 s of mu-law at 8000 bytes a second, so the 3 s sent must leave more
		// than that.
		assertTrue(ul[0].length() > 16000);
		byte[] b = java.nio.file.Files.readAllBytes(ul[0].toPath());
		// what the caller said, relayed by the PBX to the media server's recorder
		assertEquals(0x22, b[b.length / 2]);
	}
}
