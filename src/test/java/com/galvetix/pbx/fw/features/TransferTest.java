package com.galvetix.pbx.fw.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galvetix.pbx.PbxTestFixture;
import com.galvetix.pbx.SipPhone;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** Transfers during a call (job H79): by the #9 DTMF command and by a REFER from the phone. */
public class TransferTest {

	@ClassRule
	public static PbxTestFixture pbx = new PbxTestFixture();

	@BeforeClass
	public static void start() throws Exception {
		Calls.start(pbx, "201", "202", "203");
	}

	@After
	public void noCallLeft() throws Exception {
		Calls.idle(pbx);
	}

	@Test
	public void hashNineTransfersAfterTalkingToTheTarget() throws Exception {
		try (SipPhone a = new SipPhone("201"); SipPhone b = new SipPhone("202"); SipPhone c = new SipPhone("203")) {
			SipPhone.registerAll(a, b, c);
			SipPhone.Call call = a.call("202");
			Calls.Leg lb = Calls.connect(a, call, b);
			Calls.talking(pbx, "202");
			// 202 presses #9, dials 203 and #, talks to 203, then hangs up
			Calls.dtmf(lb, "#9203#");
			Calls.Leg lc = Calls.ringing(c);
			lc.answer();
			assertNotNull(c.await("ACK", 5000));
			lb.request("BYE", new String[0], null, null);
			assertEquals(200, b.await("BYE", 5000).code());
			// the caller now talks to 203: its hang-up reaches 203
			call.hangUp(c);
		}
	}

	@Test
	public void referFromThePhoneIsAcceptedReportedAndRingsTheTarget() throws Exception {
		try (SipPhone a = new SipPhone("201"); SipPhone b = new SipPhone("202"); SipPhone c = new SipPhone("203")) {
			SipPhone.registerAll(a, b, c);
			SipPhone.Call call = a.call("202");
			Calls.Leg lb = Calls.connect(a, call, b);
			Calls.talking(pbx, "202");
			lb.request("REFER", new String[] { "Refer-To: <sip:203@" + b.domain + ">", "Referred-By: <sip:202@" + b.domain + ">" },
					null, null);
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
			b.respond(notify, 200, "OK", null, null);
			Calls.Leg lc = Calls.ringing(c);
			lc.answer();
			assertNotNull(c.await("ACK", 5000));
			// 202 leaves, the caller talks to 203
			lb.request("BYE", new String[0], null, null);
			assertEquals(200, b.await("BYE", 5000).code());
			call.hangUp(c);
		}
	}
}
