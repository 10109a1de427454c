package com.galvetix.cti.logging;

import static org.junit.Assert.assertNotNull;

import com.galvetix.pbx.PbxTestFixture;
import com.galvetix.pbx.SipPhone;

/**
 * Shared by the call-logging plugin tests: the PBX with extensions 201 and 202 and the plugin
 * named in com.galvetix.pbx.pbxplugin, and one call between them as the phones make it.
 */
public class LoggingCalls {

	/** Adds the two extensions and the plugin setting, then starts the PBX. */
	public static void start(PbxTestFixture pbx, String pluginClass, String... settings) throws Exception {
		pbx.addExtensions("201", "202");
		pbx.setting("com.galvetix.pbx.pbxplugin", pluginClass);
		// Settings come as key/value pairs; a trailing key without a value is ignored.
		for (int i = 0; i + 1 < settings.length; i += 2)
			pbx.setting(settings[i], settings[i + 1]);
		pbx.start();
	}

	/** 201 calls 202, 202 answers, they talk for talkMillis and 201 hangs up. */
	public static void answeredCall(long talkMillis) throws Exception {
		try (SipPhone a = new SipPhone("201"); SipPhone b = new SipPhone("202")) {
			SipPhone.registerAll(a, b);
			SipPhone.Call call = a.call("202");
			call.invite(SipPhone.sdp(a.port + 1000));
			SipPhone.Msg inv = b.awaitInvite();
			String tag = SipPhone.newId();
			b.respond(inv, 180, "Ringing", tag, null);
			// The 180 and the 200 carry the same To tag, so both belong to one dialog.
			b.respond(inv, 200, "OK", tag, SipPhone.sdp(b.port + 1000));
			call.answered();
			Thread.sleep(talkMillis);
			call.bye();
			b.answerBye();
			// Waits for 202's answer to the BYE, so the call has ended on both sides before the
			// phones close.
			assertNotNull("201's BYE got no answer", a.await("BYE", 5000));
		}
	}

	/** 201 calls 202, which answers 100 Trying, then 486 Busy Here. */
	public static void busyCall() throws Exception {
		try (SipPhone a = new SipPhone("201"); SipPhone b = new SipPhone("202")) {
			SipPhone.registerAll(a, b);
			SipPhone.Call call = a.call("202");
			call.invite(SipPhone.sdp(a.port + 1000));
			SipPhone.Msg inv = b.awaitInvite();
			// 100 Trying carries no To tag; only the final 486 gets one.
			b.respond(inv, 100, "Trying", null, null);
			b.respond(inv, 486, "Busy Here", SipPhone.newId(), null);
			SipPhone.Msg r = a.await("INVITE", 10000);
			assertNotNull("201 got no final answer", r);
			// A non-2xx final answer to an INVITE must still be acknowledged by the caller.
			call.ack(r);
		}
	}
}
