/*
 * Starts one PBX with users for no-answer forwarding, a round-robin ring group, a conference and a
 * callback number, plus plain extensions, all via Calls.start. Each test checks how the PBX routes
 * a call among test phones that answer by hand. After every test, noCallLeft requires that no room
 * is left open.
 */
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

/** Forwarding by user settings: no-answer forwarding, round-robin ring group, callback extension. */
public class ForwardingTest {

	@ClassRule
	public static PbxTestFixture pbx = new PbxTestFixture();

	@BeforeClass
	public static void start() throws Exception {
		// With a ringer time of 1 s, the PBX gives up on 206's phone after about a second and
		// rings 205 instead.
		pbx.addUser("206", "pnumber", "206", "noanswerforward", "205", "pln1_d_ringertime", "1");
		// 210 rings its members 211 and 212 one at a time; the round-robin test expects a
		// different member on each call.
		pbx.addUser("210", "type", "ringgroup", "stype", "rr", "phoneforward", "211,212");
		pbx.addUser("220", "type", "conference", "join_conf", "211,212");
		// Calling 600 leads the PBX to call the caller back and then 202; the callback test below
		// checks this.
		pbx.addUser("600", "type", "callback", "callback.callee", "202", "callback.delay", "500");
		// 203 is added with a name and is the caller in the callback test.
		pbx.addUser("203", "pnumber", "203", "name", "User 203");
		Calls.start(pbx, "201", "202", "205", "211", "212");
	}

	@After
	public void noCallLeft() throws Exception {
		Calls.idle(pbx);
	}

	@Test
	public void unansweredCallGoesToTheNoAnswerTarget() throws Exception {
		try (SipPhone a = new SipPhone("201"); SipPhone d = new SipPhone("206"); SipPhone e = new SipPhone("205")) {
			SipPhone.registerAll(a, d, e);
			SipPhone.Call call = a.call("206");
			call.invite(SipPhone.sdp(Calls.rtpPort(a)));
			Calls.Leg ld = Calls.ringing(d);
			// The 10 s wait leaves plenty of room after the 1 s ringer time.
			SipPhone.Msg cancel = d.await("CANCEL", 10000);
			assertNotNull("the PBX did not cancel the unanswered phone", cancel);
			d.respond(cancel, 200, "OK", null, null);
			d.respond(ld.inv, 487, "Request Terminated", null, null);
			// Only after 206's INVITE has ended with 487 does the forward target 205 ring.
			Calls.Leg le = Calls.ringing(e);
			le.answer();
			call.answered();
			assertNotNull(e.await("ACK", 5000));
			call.hangUp(e);
		}
	}

	@Test
	public void roundRobinRingGroupTakesItsMembersInTurn() throws Exception {
		try (SipPhone a = new SipPhone("201"); SipPhone m1 = new SipPhone("211"); SipPhone m2 = new SipPhone("212")) {
			SipPhone.registerAll(a, m1, m2);
			String first = null;
			for (int i = 0; i < 2; i++) {
				SipPhone.Call call = a.call("210");
				call.invite(SipPhone.sdp(Calls.rtpPort(a)));
				SipPhone.Msg inv = null;
				SipPhone answered = null;
				for (SipPhone m : new SipPhone[] { m1, m2 }) {
					// Only the first call waits 5 s, at 211; every other wait is 1 s. Whichever
					// member rings is taken, not a fixed one.
					inv = m.await("INVITE", i == 0 && m == m1 ? 5000 : 1000);
					if (inv != null) {
						answered = m;
						break;
					}
				}
				assertNotNull("no member rang", answered);
				// The first call records which member rang; the second must ring the other one,
				// for example 211 and then 212.
				if (first == null)
					first = answered.user;
				else
					assertTrue(!first.equals(answered.user));
				// The Leg is built from the INVITE directly, since this member sent no 180.
				Calls.Leg l = new Calls.Leg(answered, inv);
				l.answer();
				call.answered();
				assertNotNull(answered.await("ACK", 5000));
				call.hangUp(answered);
			}
		}
	}

	@Test
	public void conferenceUserCallsItsMembersIntoOneTalk() throws Exception {
		try (SipPhone a = new SipPhone("201"); SipPhone m1 = new SipPhone("211"); SipPhone m2 = new SipPhone("212");
				DatagramSocket rtpA = SipPhone.rtpSocket();
				DatagramSocket rtp1 = SipPhone.rtpSocket();
				DatagramSocket rtp2 = SipPhone.rtpSocket()) {
			SipPhone.registerAll(a, m1, m2);
			SipPhone.Call call = a.call("220");
			call.invite(SipPhone.sdp(rtpA.getLocalPort()));
			Calls.Leg l1 = Calls.ringing(m1);
			Calls.Leg l2 = Calls.ringing(m2);
			// Each member answers and gets its ACK before the caller's 200 is read.
			l1.answer(rtp1.getLocalPort());
			assertNotNull(m1.await("ACK", 5000));
			l2.answer(rtp2.getLocalPort());
			assertNotNull(m2.await("ACK", 5000));
			SipPhone.Msg ok = call.answered();
			Calls.talking(pbx, "201");
			// both members hear the caller
			SipPhone.sendRtp(rtpA, SipPhone.mediaAddress(ok.body), 50, (byte) 0x55);
			assertTrue(Calls.rtpWith(rtp1, (byte) 0x55, 300) > 10);
			assertTrue(Calls.rtpWith(rtp2, (byte) 0x55, 300) > 10);
			// a conference: the members stay when the caller leaves, each leaves on its own
			call.hangUp(null);
			// A null result after 500 ms means no BYE reached 211 when the caller left.
			assertEquals(null, m1.await("BYE", 500));
			// Each member ends its leg with its own BYE; the PBX's 200 is read with await("BYE").
			l1.request("BYE", new String[0], null, null);
			assertEquals(200, m1.await("BYE", 5000).code());
			l2.request("BYE", new String[0], null, null);
			assertEquals(200, m2.await("BYE", 5000).code());
		}
	}

	@Test
	public void callbackExtensionCallsTheCallerBackThenItsCallee() throws Exception {
		try (SipPhone a = new SipPhone("203"); SipPhone b = new SipPhone("202");
				DatagramSocket rtpA = SipPhone.rtpSocket();
				DatagramSocket rtpB = SipPhone.rtpSocket()) {
			SipPhone.registerAll(a, b);
			// the caller hangs up while 600 rings
			SipPhone.Call call = a.call("600");
			call.invite(SipPhone.sdp(rtpA.getLocalPort()));
			// The cancel comes 500 ms into the ringing of 600, so the caller hangs up before
			// anything answers.
			Thread.sleep(500);
			call.cancel();
			SipPhone.Msg r = a.await("INVITE", 5000);
			// 487 is the final response to the cancelled INVITE; it is ACKed on the next line.
			assertEquals(487, r.code());
			call.ack(r);
			// the PBX calls the caller back, then, once it answers, 202
			Calls.Leg la = Calls.ringing(a);
			la.answer(rtpA.getLocalPort());
			assertNotNull(a.await("ACK", 5000));
			Calls.Leg lb = Calls.ringing(b);
			lb.answer(rtpB.getLocalPort());
			assertNotNull(b.await("ACK", 5000));
			Calls.talking(pbx, "202");
			// Each phone's audio goes to the address in the SDP the PBX sent it in the INVITE.
			Calls.audioBothWays(rtpA, la.inv.body, rtpB, lb.inv.body, 300);
			la.request("BYE", new String[0], null, null);
			assertEquals(200, a.await("BYE", 5000).code());
			// After 203's BYE, the PBX ends 202's leg, and answerBye answers that BYE.
			b.answerBye();
		}
	}
}
