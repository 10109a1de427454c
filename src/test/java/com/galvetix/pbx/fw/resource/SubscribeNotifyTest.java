/*
 * Exercises the PBX acting as notifier, end to end, with test phones that send through the SIP
 * server. start provisions extensions and a user of a new phone type before and after pbx.start.
 * Sub keeps one subscription dialog. send builds each SUBSCRIBE. response takes the dialog state
 * from the first 2xx, so later sends stay in the same dialog. subscribe joins both steps and waits
 * for the NOTIFY that follows. The tests cover mailbox summaries, an unsolicited MWI, dialog state
 * through a call, refresh and unsubscribe, refusals, and a PBX-made subscription that gets a 401.
 * Mailbox tests write the message files before sending updatevm, because the NOTIFY follows that
 * command.
 */
package com.galvetix.pbx.fw.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvetix.net.sip.subscribe.SubscribeTable;
import com.galvetix.pbx.PbxTestFixture;
import com.galvetix.pbx.SipPhone;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.stack.SubscribeHandler;
import com.galvetix.util.PropertiesUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The PBX as notifier: phones on their own UDP sockets SUBSCRIBE through the SIP server; the fw's
 * SubscribeHandler picks the record by Event (VmSubscribeData, BlfStatusSubscribeData ...) and
 * FwService, EventManager and ResourceManager accept it and send the NOTIFYs.
 */
public class SubscribeNotifyTest {

	@ClassRule
	public static PbxTestFixture pbx = new PbxTestFixture();

	@BeforeClass
	public static void start() throws Exception {
		// Users are added before pbx.start so that the PBX reads them when it starts; user 104
		// names the phone type "mwi", which is stored only after the start.
		pbx.addExtensions("101", "102", "103");
		pbx.addUser("104", "pnumber", "104", "p1_ptype", "mwi");
		pbx.start();
		// a phone type added as the admin adds one (PbxPhoneTypeEdit), taking MWI without subscribing
		// (attrib field 6); then the command the admin sends
		File f = new File(pbx.pbxDir(), "phonetype.properties");
		Properties types = PbxTestFixture.load(f);
		// The new type is written under the index this returns, next to the existing
		// phonetype<n>.name entries, so no stored type is replaced.
		int n = PropertiesUtil.getNextOfLastNumberEntries(types, "phonetype", ".name", 1);
		types.setProperty("phonetype" + n + ".name", "mwi");
		types.setProperty("phonetype" + n + ".attrib", "-1\t\t-1\ttrue\t-1\ttrue");
		PbxTestFixture.store(types, f);
		// The phone type file is changed while the PBX runs, so the command must come after store;
		// anything but "OK" fails the whole class.
		assertEquals("OK", pbx.command("phones.update_phonetype", ""));
	}

	/** One subscription dialog of a phone, through the SIP server. */
	static class Sub {
		final SipPhone phone;
		final String event, accept;
		/**
		 * Every request goes to the SIP server's host and port, never straight to the watched
		 * phone, so the server routes it.
		 */
		final String domain = PbxTestFixture.HOST + ":" + PbxTestFixture.SV_PORT;
		/**
		 * Call-ID and From tag are fixed for the life of a Sub, so a refresh or unsubscribe
		 * belongs to the first dialog.
		 */
		final String callId = SipPhone.newId() + "@" + PbxTestFixture.HOST;
		final String from;
		/**
		 * These start as the target's address, and response replaces them with the remote tag and
		 * Contact after the first 2xx.
		 */
		String to, requestUri;
		final List<String> route = new ArrayList<String>();
		/**
		 * Incremented on each send: the first SUBSCRIBE carries 1, a refresh 2 and an unsubscribe
		 * 3, since each request in a dialog needs a higher CSeq.
		 */
		int cseq = 1;

		Sub(SipPhone phone, String target, String event, String accept) {
			this.phone = phone;
			this.event = event;
			this.accept = accept;
			from = "<sip:" + phone.user + "@" + domain + ">;tag=" + SipPhone.newId();
			to = "<sip:" + target + "@" + domain + ">";
			requestUri = "sip:" + target + "@" + domain;
		}

		/** Sends SUBSCRIBE (the first one, or one in the dialog after accept). */
		void send(int expires) throws Exception {
			List<String> hs = new ArrayList<String>();
			hs.add("Via: " + phone.via("z9hG4bK" + SipPhone.newId()));
			hs.add("Max-Forwards: 70");
			hs.add("From: " + from);
			hs.add("To: " + to);
			hs.add("Call-ID: " + callId);
			hs.add("CSeq: " + (cseq++) + " SUBSCRIBE");
			// Empty on the first send, so no Route goes out; after a 2xx the Record-Route values
			// are replayed in the order they were received.
			for (String r : route)
				hs.add("Route: " + r);
			hs.add("Contact: " + phone.contact());
			hs.add("Event: " + event);
			// A null accept leaves the header out, as the refresh test does.
			if (accept != null)
				hs.add("Accept: " + accept);
			hs.add("Expires: " + expires);
			phone.send("SUBSCRIBE " + requestUri + " SIP/2.0", hs.toArray(new String[0]), null);
		}

		/** The final response to the SUBSCRIBE; a 2xx sets up the dialog. */
		SipPhone.Msg response() throws Exception {
			// Waits up to 5 s for the final response; a null result fails with the event's name.
			SipPhone.Msg r = phone.await("SUBSCRIBE", 5000);
			assertNotNull("no final response to SUBSCRIBE " + event, r);
			// Only the first 2xx, while route is still empty, takes the dialog state; error
			// responses leave the Sub untouched.
			if (r.code() < 300 && route.isEmpty()) {
				to = r.get("To");
				route.addAll(r.all("Record-Route"));
				String c = r.get("Contact");
				// Takes the URI between the angle brackets, so a Contact of <sip:101@h:p>;x=y
				// gives sip:101@h:p; the Contact must carry brackets.
				requestUri = c.substring(c.indexOf('<') + 1, c.indexOf('>'));
			}
			return r;
		}

		/** SUBSCRIBEs (expires s) expecting 200, and returns the NOTIFY that follows. */
		SipPhone.Msg subscribe(int expires) throws Exception {
			send(expires);
			assertEquals(200, response().code());
			// The NOTIFY must name the same event package that was subscribed.
			SipPhone.Msg n = nextNotify(phone, 5000);
			assertNotNull("no NOTIFY after SUBSCRIBE " + event, n);
			assertEquals(event, n.get("Event"));
			return n;
		}
	}

	/** The next NOTIFY within ms, answered with 200; null when none came. */
	static SipPhone.Msg nextNotify(SipPhone phone, long ms) throws Exception {
		// Answering each NOTIFY with 200 closes its transaction, so a test waiting for the next
		// NOTIFY does not get this one again.
		SipPhone.Msg n = phone.await("NOTIFY", ms);
		if (n != null)
			phone.respond(n, 200, "OK", null, null);
		return n;
	}

	/** A voicemail message file in the user's box, as the media server leaves it. */
	static void message(String user, String id, boolean saved) throws Exception {
		// mkdirs makes the box the first time a user gets a message; the file name is "r" plus the
		// id.
		File box = new File(pbx.pbxDir(), "users/" + user + "/box");
		box.mkdirs();
		Files.write(new File(box, "r" + id + ".properties").toPath(),
				("saved=" + saved + "\nread=false\n").getBytes("ISO-8859-1"));
	}

	@Test
	public void messageSummaryNotifiesTheMailboxAndItsChanges() throws Exception {
		// A new watcher's first NOTIFY shows an empty box: 0 new and 0 old, urgent 0/0.
		try (SipPhone phone = new SipPhone("101")) {
			Sub sub = new Sub(phone, "101", "message-summary", "application/simple-message-summary");
			SipPhone.Msg n = sub.subscribe(600);
			assertTrue(n.get("Subscription-State"), n.get("Subscription-State").startsWith("active"));
			assertEquals("application/simple-message-summary", n.get("Content-Type"));
			assertTrue(n.body, n.body.startsWith("Messages-Waiting: no\r\n"));
			assertTrue(n.body, n.body.contains("Voice-Message: 0/0 (0/0)\r\n"));

			// a new and a saved message, then the updatevm command the media server and the admin send
			message("101", "20261212100000000000000001", false);
			message("101", "20261212100000000000000002", true);
			assertEquals("succeeded", pbx.command("updatevm", "- 101"));
			n = nextNotify(phone, 5000);
			assertNotNull("no NOTIFY after updatevm", n);
			assertTrue(n.body, n.body.startsWith("Messages-Waiting: yes\r\n"));
			assertTrue(n.body, n.body.contains("Voice-Message: 1/1 (0/0)\r\n"));
		}
	}

	@Test
	public void mailboxChangeNotifiesAPhoneThatTakesMwiWithoutSubscribing() throws Exception {
		// User 104 only registers and never subscribes, so any NOTIFY must come from its phone
		// type.
		try (SipPhone phone = new SipPhone("104")) {
			assertEquals(200, phone.register(600).code());
			message("104", "20261212100000000000000004", false);
			assertEquals("succeeded", pbx.command("updatevm", "- 104"));
			SipPhone.Msg n = nextNotify(phone, 5000);
			assertNotNull("no unsolicited NOTIFY", n);
			assertEquals("message-summary", n.get("Event"));
			assertTrue(n.body, n.body.startsWith("Messages-Waiting: yes\r\n"));
			// One unsaved message gives 1 new and 0 old.
			assertTrue(n.body, n.body.contains("Voice-Message: 1/0 (0/0)\r\n"));
		}
	}

	@Test
	public void dialogSubscriptionFollowsTheWatchedLineRingingTalkingAndHangingUp() throws Exception {
		try (SipPhone watcher = new SipPhone("101"); SipPhone callee = new SipPhone("102");
				SipPhone caller = new SipPhone("103")) {
			assertEquals(200, callee.register(600).code());
			assertEquals(200, caller.register(600).code());
			SipPhone.Msg n = new Sub(watcher, "102", "dialog", "application/dialog-info+xml").subscribe(600);
			assertTrue(n.get("Subscription-State"), n.get("Subscription-State").startsWith("active"));
			assertEquals("application/dialog-info+xml", n.get("Content-Type"));
			assertTrue(n.body, n.body.contains("entity=\"sip:102@"));
			// Before the call there is no dialog element, only the entity of the watched line.
			assertTrue(n.body, !n.body.contains("<dialog "));

			SipPhone.Call call = caller.call("102");
			call.invite(SipPhone.sdp(caller.port + 1000));
			SipPhone.Msg inv = callee.await("INVITE", 5000);
			assertNotNull("callee got no INVITE", inv);
			String tag = SipPhone.newId();
			// The same to-tag is used for the 180 and the 200, so the early dialog reported here
			// becomes the confirmed one below.
			callee.respond(inv, 180, "Ringing", tag, null);
			n = nextNotify(watcher, 5000);
			assertNotNull("no NOTIFY when the line rang", n);
			assertTrue(n.body, n.body.contains("<state>early</state>"));
			// The identity carries the caller, 103, not the watched line.
			assertTrue(n.body, n.body.contains("<identity>sip:103@"));
			// answered, then hung up
			callee.respond(inv, 200, "OK", tag, SipPhone.sdp(callee.port + 1000));
			call.answered();
			n = nextNotify(watcher, 5000);
			assertNotNull("no NOTIFY when the line answered", n);
			assertTrue(n.body, n.body.contains("<state>confirmed</state>"));
			call.hangUp(callee);
			n = nextNotify(watcher, 5000);
			assertNotNull("no NOTIFY when the line hung up", n);
			assertTrue(n.body, n.body.contains("<state>terminated</state>"));
		}
	}

	@Test
	public void refreshNotifiesAgainAndUnsubscribeTerminates() throws Exception {
		try (SipPhone phone = new SipPhone("102")) {
			Sub sub = new Sub(phone, "102", "message-summary", null);
			sub.subscribe(600);
			// A second SUBSCRIBE in the same dialog with Expires 300 is a refresh; it must be
			// accepted and produce a fresh summary.
			SipPhone.Msg n = sub.subscribe(300);
			assertTrue(n.get("Subscription-State"), n.get("Subscription-State").startsWith("active"));
			assertTrue(n.body, n.body.startsWith("Messages-Waiting: no\r\n"));

			// Expires 0 ends the subscription; a final NOTIFY with a terminated state must still
			// follow.
			sub.send(0);
			assertEquals(200, sub.response().code());
			n = nextNotify(phone, 5000);
			assertNotNull("no NOTIFY on unsubscribe", n);
			assertTrue(n.get("Subscription-State"), n.get("Subscription-State").startsWith("terminated"));
			// the watcher is gone: a mailbox change notifies nobody
			message("102", "20261212100000000000000003", false);
			assertEquals("succeeded", pbx.command("updatevm", "- 102"));
			// A shorter 1.5 s wait is enough here, since only the absence of a NOTIFY is checked.
			assertNull("NOTIFY after unsubscribe", nextNotify(phone, 1500));
		}
	}

	@Test
	public void subscriptionsTheCodeDoesNotServeAreRefused() throws Exception {
		try (SipPhone phone = new SipPhone("101")) {
			// an event package no SubscribeData serves
			Sub sub = new Sub(phone, "102", "x-no-such-package", null);
			sub.send(600);
			// The code for an unknown package is kept so that it can be compared again below.
			int refused = sub.response().code();
			assertTrue("answered " + refused, refused >= 400);
			// a line that cannot be seized: the code answers 480 for this dialog only
			sub = new Sub(phone, "102", "line-seize", null);
			sub.send(600);
			assertEquals(480, sub.response().code());
			sub = new Sub(phone, "102", "x-no-such-package", null);
			sub.send(600);
			// The same package gets the same answer after the 480, so the 480 applied only to the
			// line-seize dialog.
			assertEquals(refused, sub.response().code());
			// the operator console's status board without the PAL licence option
			sub = new Sub(phone, "101", "x-monitor-status-board", null);
			sub.send(600);
			SipPhone.Msg r = sub.response();
			assertTrue("answered " + r.start, r.code() >= 400);
			// No refused SUBSCRIBE above may leave a NOTIFY behind.
			assertNull("NOTIFY for a refused subscription", phone.await("NOTIFY", 1000));
		}
	}

	@Test
	public void subscriptionOfThePbxChallengedForCredentialsItHasNotIsRejected() throws Exception {
		// Phone 105 is no extension of the PBX; it acts as the remote notifier that the PBX
		// subscribes to.
		try (SipPhone phone = new SipPhone("105")) {
			SubscribeHandler h = new SubscribeHandler();
			// The handler is opened on the running PBX's SIP stack, aimed straight at the phone's
			// own port.
			h.openstart(FwService.getInstance().getProvider().sc, "sip:105@" + PbxTestFixture.HOST + ":" + phone.port);
			// The returned id is the key of the subscription in SubscribeTable, which is polled
			// below.
			int srid = h.doSubscription("message-summary", null, 60000, null, false);
			SipPhone.Msg s = phone.await("SUBSCRIBE", 5000);
			assertNotNull("no SUBSCRIBE from the PBX", s);
			phone.respond(s, 401, "Unauthorized", SipPhone.newId(), null,
					"WWW-Authenticate: Digest realm=\"" + PbxTestFixture.HOST + "\", nonce=\"" + SipPhone.newId() + "\"");
			// no credentials for it: the subscription ends as refused
			for (int i = 0; i < 50 && SubscribeTable.get(srid) != null; i++)
				Thread.sleep(100);
			assertNull("subscription still held after 401", SubscribeTable.get(srid));
		}
	}
}
