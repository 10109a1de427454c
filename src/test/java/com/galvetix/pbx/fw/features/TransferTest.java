package com.galvetix.pbx.fw.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galvetix.pbx.PbxTestFixture;
import com.galvetix.pbx.SipPhone;

import java.net.DatagramSocket;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** Transfers during a call: by the #9 DTMF command and by a REFER from the phone. */
public class TransferTest {

	@ClassRule
	public static PbxTestFixture pbx = new PbxTestFixture();

	@BeforeClass
	public static void start() throws Exception {
		// the caller has a Name (a From of "User 201" <sip:201@...>)
		pbx.addUser("201", "pnumber", "201", "name", "User 201");
		Calls.start(pbx, "202", "203");
	}

	@After
	public void noCallLeft() throws Exception {
		Calls.idle(pbx);
	}

	@Test
	public void hashNineTransfersAfterTalkingToTheTarget() throws Exception {
		try (SipPhone a = new SipPhone("201"); SipPhone b = new SipPhone("202"); SipPhone c = new SipPhone("203");
				DatagramSocket rtpA = SipPhone.rtpSocket(); DatagramSocket rtpC = SipPhone.rtpSocket()) {
			SipPhone.registerAll(a, b, c);
			SipPhone.Call call = a.call("202");
			call.invite(SipPhone.sdp(rtpA.getLocalPort()));
			Calls.Leg lb = Calls.ringing(b);
			lb.answer();
			SipPhone.Msg ok = call.answered();
			assertNotNull(b.await("ACK", 5000));
			Calls.talking(pbx, "202");
			// 202 presses #9, dials 203 and #; 203 answers 50 ms into 202's ringback and 202 hangs up
			// at once, while the PBX still stops that ringback (held back for 200 ms after its start)
			Calls.dtmf(lb, "#9203#");
			Calls.Leg lc = Calls.ringing(c);
			// This must stay well under the 200 ms, so the answer lands while the ringback is
			// still being stopped.
			Thread.sleep(50);
			lc.answer(rtpC.getLocalPort());
			assertNotNull(c.await("ACK", 5000));
			// 202 leaves right after 203's ACK, so the caller must be joined to 203 without any
			// further wait.
			lb.request("BYE", new String[0], null, null);
			assertEquals(200, b.await("BYE", 5000).code());
			// the caller now talks to 203, both ways; its hang-up reaches 203
			Calls.audioBothWays(rtpA, ok.body, rtpC, lc.inv.body, 500);
			call.hangUp(c);
		}
	}

	@Test
	public void referFromThePhoneIsAcceptedReportedAndRingsTheTarget() throws Exception {
		try (SipPhone a = new SipPhone("201"); SipPhone b = new SipPhone("202"); SipPhone c = new SipPhone("203");
				DatagramSocket rtpA = SipPhone.rtpSocket(); DatagramSocket rtpC = SipPhone.rtpSocket()) {
			SipPhone.registerAll(a, b, c);
			SipPhone.Call call = a.call("202");
			call.invite(SipPhone.sdp(rtpA.getLocalPort()));
			Calls.Leg lb = Calls.ringing(b);
			// the caller's Name in a whole name-addr
			assertTrue(lb.inv.get("From"), lb.inv.get("From").matches("\"User 201\" <sip:201@[^<>]+>;tag=.+"));
			lb.answer();
			SipPhone.Msg ok = call.answered();
			assertNotNull(b.await("ACK", 5000));
			Calls.talking(pbx, "202");
			lb.request("REFER", new String[] { "Refer-To: <sip:203@" + b.domain + ">", "Referred-By: <sip:202@" + b.domain + ">" },
					null, null);
			// receive takes whatever comes next, so the 202 Accepted has to arrive before the
			// NOTIFY.
			SipPhone.Msg r = b.receive(5000);
			assertNotNull("no answer to REFER", r);
			assertEquals(r.toString(), 202, r.code());
			SipPhone.Msg notify = b.receive(5000);
			assertNotNull("no NOTIFY", notify);
			assertEquals("NOTIFY", notify.method());
			assertTrue(notify.get("Event"), notify.get("Event").startsWith("refer"));
			assertTrue(notify.get("Content-Type"), notify.get("Content-Type").startsWith("message/sipfrag"));
			// the PBX reports the transfer at once (the phone's refer source asks for an immediate notify)
			assertTrue(notify.body, notify.body.startsWith("SIP/2.0 200"));
			// The NOTIFY is answered before 203 is expected to ring.
			b.respond(notify, 200, "OK", null, null);
			Calls.Leg lc = Calls.ringing(c);
			lc.answer(rtpC.getLocalPort());
			assertNotNull(c.await("ACK", 5000));
			// 202 talks to 203, then leaves: the caller talks to 203
			Calls.talking(pbx, "203", 303);
			lb.request("BYE", new String[0], null, null);
			assertEquals(200, b.await("BYE", 5000).code());
			Calls.audioBothWays(rtpA, ok.body, rtpC, lc.inv.body, 500);
			// 203 hangs up first: the caller gets the BYE
			lc.request("BYE", new String[0], null, null);
			// The caller answers 203's BYE; only then is the 200 at 203 checked.
			a.answerBye();
			assertEquals(200, c.await("BYE", 5000).code());
		}
	}
}
