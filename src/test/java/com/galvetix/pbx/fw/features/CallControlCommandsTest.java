/*
 * Drives a running PBX through management commands while SIP test phones hold real calls, and
 * checks what each phone then gets. Each test registers its phones, sets up a call with SipPhone
 * and the Calls helpers, waits until 201's side is talking, and then sends a command as the tenant
 * with a talker id. The fixture is started once for the class, with extensions 201 to 203, and the
 * After hook runs Calls.idle before the next test begins.
 */
package com.galvetix.pbx.fw.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvetix.pbx.PbxTestFixture;
import com.galvetix.pbx.SipPhone;

import java.net.DatagramSocket;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** Call control by management command during a call, as the console and admin send them. */
public class CallControlCommandsTest {

	@ClassRule
	public static PbxTestFixture pbx = new PbxTestFixture();

	@BeforeClass
	public static void start() throws Exception {
		// Park numbers run from 1 to 9, so the parks on 5 and 7 below fall inside the range; 6 is
		// also in range, but nothing is parked there.
		pbx.setting("park.number.min", "1").setting("park.number.max", "9");
		Calls.start(pbx, "201", "202", "203");
	}

	@After
	public void noCallLeft() throws Exception {
		Calls.idle(pbx);
	}

	@Test
	public void holdPlaysHoldMusicToTheOtherPartyUntilUnhold() throws Exception {
		// The hold prompt is written with the byte 0x44, so rtpWith can count the packets on B's
		// RTP socket that carry it.
		pbx.writePrompt("common/play/hold.ul", 1000, 0x44);
		try (SipPhone a = new SipPhone("201"); SipPhone b = new SipPhone("202");
				DatagramSocket rtpB = SipPhone.rtpSocket()) {
			SipPhone.registerAll(a, b);
			SipPhone.Call call = a.call("202");
			call.invite(SipPhone.sdp(Calls.rtpPort(a)));
			Calls.Leg lb = Calls.ringing(b);
			lb.answer(rtpB.getLocalPort());
			call.answered();
			Calls.talking(pbx, "201");
			int tid = Calls.tid("201");
			// The talker of 201 is asked to hold 202 first; this answer must be "failed. 5", and
			// no hold music may reach B within 500 ms.
			assertEquals("failed. 5", pbx.command("hold", Calls.T + " " + tid + " h 202"));
			assertEquals(0, Calls.rtpWith(rtpB, (byte) 0x44, 500));
			// the console holds 201: 202 hears the hold music ...
			assertEquals("OK", pbx.command("hold", Calls.T + " " + tid + " h 201"));
			assertTrue(Calls.rtpWith(rtpB, (byte) 0x44, 1500) > 10);
			// ... until 201 is taken off hold
			assertEquals("OK", pbx.command("hold", Calls.T + " " + tid + " u"));
			// The first 300 ms take in packets still on their way, so the next 1 s window only
			// counts audio sent after the unhold.
			Calls.rtpWith(rtpB, (byte) 0x44, 300);
			assertEquals(0, Calls.rtpWith(rtpB, (byte) 0x44, 1000));
			call.hangUp(b);

		}
	}

	@Test
	public void callendHangsUpTheTalker() throws Exception {
		try (SipPhone a = new SipPhone("201"); SipPhone b = new SipPhone("202")) {
			SipPhone.registerAll(a, b);
			SipPhone.Call call = a.call("202");
			Calls.connect(a, call, b);
			Calls.talking(pbx, "201");
			int tid = Calls.tid("201");
			// Naming 202 with 201's talker id fails; naming 201 itself succeeds, and then both
			// phones must get and answer a BYE.
			assertEquals("failed. 5", pbx.command("callend", Calls.T + " " + tid + " 202"));
			assertEquals("succeeded", pbx.command("callend", Calls.T + " " + tid + " 201"));
			a.answerBye();
			b.answerBye();
		}
	}

	@Test
	public void disconnect2HangsUpTheLeg() throws Exception {
		try (SipPhone a = new SipPhone("201"); SipPhone b = new SipPhone("202")) {
			SipPhone.registerAll(a, b);
			SipPhone.Call call = a.call("202");
			Calls.connect(a, call, b);
			// disconnect2 names 202's leg by its session id alone, with no tenant or talker id.
			assertEquals("OK", pbx.command("disconnect2", Calls.sid(pbx, "202")));
			b.answerBye();
			a.answerBye();
		}
	}

	@Test
	public void blindTransferByCommand() throws Exception {
		try (SipPhone a = new SipPhone("201"); SipPhone b = new SipPhone("202"); SipPhone c = new SipPhone("203")) {
			SipPhone.registerAll(a, b, c);
			SipPhone.Call call = a.call("202");
			Calls.connect(a, call, b);
			Calls.talking(pbx, "201");
			// The transfer is done on 202's talker, and the answer carries that id after
			// "succeeded:".
			int tid = Calls.tid("202");
			assertEquals("succeeded:" + tid, pbx.command("transfer", Calls.T + " " + tid + " 203 blind"));
			b.answerBye();
			Calls.Leg l = Calls.ringing(c);
			l.answer();
			assertNotNull(c.await("ACK", 5000));
			call.hangUp(c);
		}
	}

	@Test
	public void parkByCommandAndPickupByCommand() throws Exception {
		try (SipPhone a = new SipPhone("201"); SipPhone b = new SipPhone("202"); SipPhone c = new SipPhone("203")) {
			SipPhone.registerAll(a, b, c);
			SipPhone.Call call = a.call("202");
			Calls.connect(a, call, b);
			Calls.talking(pbx, "201");
			int tid = Calls.tid("202");
			// as the console parks (OperatorBean.parkEx) and unparks
			assertEquals("5", pbx.command("callpark", Calls.T + " " + tid + " 5"));
			b.answerBye();
			assertEquals("failed.1", pbx.command("pickup_callpark", Calls.T + " 6 203"));
			String r = pbx.command("pickup_callpark", Calls.T + " 5 203");
			assertEquals("succeeded", r);
			Calls.Leg l = Calls.ringing(c);
			l.answer();
			assertNotNull(c.await("ACK", 5000));
			call.hangUp(c);
		}
	}

	/**
	 * What b gets until the 200 to its INFO has come and ms have passed after it (the PBX may send
	 * its BYE before that 200): answers requests; whether a BYE came.
	 */
	static boolean infoAnsweredAndBye(SipPhone b, long ms) throws Exception {
		// A final INFO answer first has 5 s to come; once it comes, the wait becomes ms from then.
		// The loop also stops as soon as both the answer and a BYE are seen. For example, with ms
		// 1500 and the 200 coming 1 s in, the wait ends 2.5 s in unless a BYE ends it sooner.
		// Every request except ACK gets a 200, and provisional answers are skipped.
		SipPhone.Msg ok = null;
		boolean bye = false;
		long end = System.currentTimeMillis() + 5000;
		for (SipPhone.Msg m; (ok == null || !bye) && end > System.currentTimeMillis()
				&& (m = b.receive(end - System.currentTimeMillis())) != null;) {
			if (m.isRequest() && !"ACK".equals(m.method())) {
				b.respond(m, 200, "OK", null, null);
				bye |= "BYE".equals(m.method());
			} else if (!m.isRequest() && "INFO".equals(m.method()) && m.code() >= 200 && ok == null) {
				ok = m;
				end = System.currentTimeMillis() + ms;
			}
		}
		assertNotNull("no answer to the INFO", ok);
		assertEquals(200, ok.code());
		return bye;
	}

	@Test
	public void parkByInfoOnATakenParkKeepsTheCall() throws Exception {
		try (SipPhone a = new SipPhone("201"); SipPhone b = new SipPhone("202"); SipPhone c = new SipPhone("203")) {
			SipPhone.registerAll(a, b, c);
			SipPhone.Call call = a.call("202");
			Calls.Leg l = Calls.connect(a, call, b);
			Calls.talking(pbx, "201");
			// 202's phone parks the call on 7 (INFO application/callcontrol) and leaves it
			l.request("INFO", new String[0], "application/callcontrol", "operation=park,number=7");
			// A park on a free number succeeds, so the PBX must release 202 with a BYE.
			assertTrue("202 got no BYE", infoAnsweredAndBye(b, 5000));
			// 203 calls 202, whose phone asks to park that call on 7 too: refused, the call stays
			SipPhone.Call call2 = c.call("202");
			l = Calls.connect(c, call2, b);
			Calls.talking(pbx, "203");
			l.request("INFO", new String[0], "application/callcontrol", "operation=park,number=7");
			// Number 7 is taken now, so the park is refused and no BYE may come within 1.5 s of
			// the INFO's answer.
			assertFalse("202 was hung up", infoAnsweredAndBye(b, 1500));
			call2.hangUp(b);
			call.hangUp(null);
		}
	}

	@Test
	public void threepccCallsTheFirstPhoneThenTheSecond() throws Exception {
		try (SipPhone a = new SipPhone("201"); SipPhone b = new SipPhone("202")) {
			SipPhone.registerAll(a, b);
			// as Pbx3PCC sends it for user 201 calling 202 (type 2)
			String r = pbx.command("threepcc2", Calls.T + " 201,202,201 201,201,202");
			assertTrue(r, r.startsWith("succeeded:"));
			Calls.Leg la = Calls.ringing(a);
			// While 201 rings, 202 must get nothing, because the second phone is only called after
			// the first one answers.
			assertEquals(null, b.receive(500));
			la.answer();
			assertNotNull(a.await("ACK", 5000));
			Calls.Leg lb = Calls.ringing(b);
			// each phone is shown the other one
			assertTrue(la.inv.get("From"), la.inv.get("From").contains("sip:202@"));
			assertTrue(lb.inv.get("From"), lb.inv.get("From").contains("sip:201@"));
			lb.answer();
			assertNotNull(b.await("ACK", 5000));
			la.request("BYE", new String[0], null, null);
			assertEquals(200, a.await("BYE", 5000).code());
			b.answerBye();
		}
	}
}
