package com.galvetix.pbx.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galvetix.pbx.PbxTestFixture;
import com.galvetix.pbx.SipPhone;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** The auto-attendant (an IVR user of service type aa, ExIvr) of the media server. */
public class AutoAttendantTest {

	@ClassRule
	public static PbxTestFixture pbx = new PbxTestFixture();

	static final int GREETING = 0x21;

	@BeforeClass
	public static void start() throws Exception {
		// the caller has a Name (a From of "User 201" <sip:201@...>)
		pbx.addUser("201", "pnumber", "201", "name", "User 201");
		pbx.addExtensions("202", "203");
		// speed dial 1 -> 202; digits ending with # converted: 7 -> 203
		pbx.addUser("300", "type", "ivr", "stype", "aa", "ex.speeddial", "1=202\n7==203");
		pbx.start();
		pbx.writePrompt("en/play/exgreeting.ul", 300, GREETING);
	}

	/**
	 * Calls the attendant's number from 201, presses keys after the greeting (by SIP INFO, or in the
	 * media as RFC 2833 events); the INVITE target gets.
	 */
	private static SipPhone.Msg transferredCall(SipPhone target, String keys, boolean rtp) throws Exception {
		SipPhone.registerAll(target);
		try (MsCall c = new MsCall("201")) {
			assertEquals(200, c.dial("300").code());
			assertTrue("no greeting: " + c.heard(), c.awaitHeard(GREETING, 5000));
			if (rtp)
				c.dtmfRtp(keys);
			else
				c.dtmf(keys);
			SipPhone.Msg inv = target.await("INVITE", 10000);
			if (inv != null) {
				target.respond(inv, 486, "Busy Here", SipPhone.newId(), null);
				target.await("ACK", 3000);
			}
			return inv;
		}
	}

	@Test
	public void speedDialKeyTransfersTheCallerToItsExtension() throws Exception {
		try (SipPhone b = new SipPhone("202")) {
			SipPhone.Msg inv = transferredCall(b, "1", false);
			assertNotNull("202 got no INVITE", inv);
			assertTrue(inv.get("From"), inv.get("From").contains("201@"));
		}
	}

	@Test
	public void digitsEndedWithHashAreConvertedBeforeTheTransfer() throws Exception {
		try (SipPhone c = new SipPhone("203")) {
			assertNotNull("203 got no INVITE", transferredCall(c, "7#", false));
		}
	}

	@Test
	public void keysSentInTheMediaReachTheAttendant() throws Exception {
		try (SipPhone b = new SipPhone("202")) {
			assertNotNull("202 got no INVITE", transferredCall(b, "1", true));
		}
	}
}
