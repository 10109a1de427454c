package com.galvetix.pbx.fw.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galvetix.pbx.PbxTestFixture;
import com.galvetix.pbx.SipPhone;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.talker.Talker;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Calls between test phones through the PBX, shared by the feature tests. */
class Calls {

	/**
	 * Every management command here takes this tenant as its first argument.
	 */
	static final String T = UserManager.SINGLE_TENANT;

	/**
	 * Adds the extensions and starts the PBX, with the stock prompts the calls here play (hold
	 * music, transfer input, ringback), 1 s of silence each: the shipped work folder has none, and
	 * a missing prompt makes the PBX's play loops spin.
	 */
	static void start(PbxTestFixture pbx, String... extensions) throws Exception {
		pbx.addExtensions(extensions);
		for (String p : new String[] { "hold", "input", "call" })
			pbx.writePrompt("common/play/" + p + ".ul", 1000);
		pbx.start();
	}

	/** The callee's side of a dialog: the INVITE it got and its To tag. */
	static class Leg {
		final SipPhone phone;
		final SipPhone.Msg inv;
		/**
		 * One tag for the 180, the 200 and every later request, so they all belong to the same
		 * dialog.
		 */
		final String tag = SipPhone.newId();
		/**
		 * Incremented on each request, because CSeq must rise within a dialog.
		 */
		int cseq = 100;

		Leg(SipPhone phone, SipPhone.Msg inv) {
			this.phone = phone;
			this.inv = inv;
		}

		/** A request of this leg's dialog (UAS side: From = the INVITE's To with our tag). */
		void request(String method, String[] extra, String contentType, String body) throws Exception {
			List<String> hs = new ArrayList<String>();
			hs.add("Via: " + phone.via("z9hG4bK" + SipPhone.newId()));
			hs.add("Max-Forwards: 70");
			// As UAS, the INVITE's To becomes From and its From becomes To.
			hs.add("From: " + inv.get("To") + ";tag=" + tag);
			hs.add("To: " + inv.get("From"));
			hs.add("Call-ID: " + inv.get("Call-ID"));
			hs.add("CSeq: " + (cseq++) + " " + method);
			// A UAS uses the Record-Route values as its Route set, in the order they arrived.
			for (String rr : inv.all("Record-Route"))
				hs.add("Route: " + rr);
			hs.add("Contact: " + phone.contact());
			for (String h : extra)
				hs.add(h);
			if (contentType != null)
				hs.add("Content-Type: " + contentType);
			String c = inv.get("Contact");
			// The request URI is the caller's Contact inside angle brackets. A Contact without
			// them makes substring throw.
			send(phone, method + " " + c.substring(c.indexOf('<') + 1, c.indexOf('>')) + " SIP/2.0", hs, body);
		}

		void answer() throws Exception {
			answer(Calls.rtpPort(phone));
		}

		void answer(int rtpPort) throws Exception {
			phone.respond(inv, 200, "OK", tag, SipPhone.sdp(rtpPort));
		}
	}

	/**
	 * The audio port a test phone offers: outside the range bind(0) hands out (so no phone's SIP
	 * socket can get the PBX's RTP), one per phone in practice.
	 */
	static int rtpPort(SipPhone p) {
		// For example, port 54321 gives 20000 + 4321 = 24321, so every phone gets a port from
		// 20000 to 29999.
		return 20000 + p.port % 10000;
	}

	private static void send(SipPhone p, String start, List<String> hs, String body) throws Exception {
		p.send(start, hs.toArray(new String[0]), body);
	}

	/**
	 * DTMF digits as SIP INFO (application/dtmf-relay) from the callee's side, 300 ms apart (the
	 * PBX drops digits in the first 150 ms of a call).
	 */
	static void dtmf(Leg l, String digits) throws Exception {
		for (char c : digits.toCharArray()) {
			// The sleep comes before the first digit too, so no digit falls in the first 150 ms.
			Thread.sleep(300);
			l.request("INFO", new String[0], "application/dtmf-relay", "Signal=" + c + "\r\nDuration=160\r\n");
			SipPhone.Msg r = l.phone.await("INFO", 3000);
			assertNotNull("no answer to INFO", r);
			assertEquals(200, r.code());
		}
	}

	/**
	 * Waits up to 3 s until user's call is talking (status 300 of the admin's room detail), then
	 * 300 ms more.
	 */
	static void talking(PbxTestFixture pbx, String user) throws Exception {
		talking(pbx, user, 300);
	}

	/** As talking(pbx, user), for another status (303: the transferor talks to the target). */
	static void talking(PbxTestFixture pbx, String user, int status) throws Exception {
		String info = "";
		// 30 tries of 100 ms = 3 s.
		for (int i = 0; i < 30; i++) {
			List<String> rid = find(pbx.command("getrooms", T + " user " + user), "(?m)^(\\d+),");
			// Only a user with exactly one room counts; zero or several rooms means try again.
			if (rid.size() == 1) {
				info = pbx.command("getroominfo", T + " " + rid.get(0));
				// The status is the fourth field of the room info's first line.
				if (info.matches("(?s)\\d+,[^,\\r\\n]*,[^,\\r\\n]*," + status + "\\r?\\n.*")) {
					// as a person would: the room first clears its other callees (delayed events)
					Thread.sleep(300);
					return;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("not talking: " + info);
	}

	/** The callee's leg once it got the INVITE (not answered yet). */
	static Leg ringing(SipPhone b) throws Exception {
		SipPhone.Msg inv = b.awaitInvite();
		Leg l = new Leg(b, inv);
		b.respond(inv, 180, "Ringing", l.tag, null);
		return l;
	}

	/** a calls target; b (ringing) answers; both ACKed. */
	static Leg connect(SipPhone a, SipPhone.Call call, SipPhone b) throws Exception {
		call.invite(SipPhone.sdp(Calls.rtpPort(a)));
		Leg l = ringing(b);
		l.answer();
		call.answered();
		assertNotNull(b.user + " got no ACK", b.await("ACK", 5000));
		return l;
	}

	/**
	 * Audio both ways: 50 packets sent from rtpA to the address in sdpA (the SDP a's phone got) reach
	 * rtpB within ms, more than 10 of them, and 50 sent from rtpB to the address in sdpB reach rtpA.
	 */
	static void audioBothWays(DatagramSocket rtpA, String sdpA, DatagramSocket rtpB, String sdpB, long ms) throws Exception {
		SipPhone.sendRtp(rtpA, SipPhone.mediaAddress(sdpA), 50, (byte) 0x55);
		assertTrue(rtpWith(rtpB, (byte) 0x55, ms) > 10);
		SipPhone.sendRtp(rtpB, SipPhone.mediaAddress(sdpB), 50, (byte) 0x66);
		assertTrue(rtpWith(rtpA, (byte) 0x66, ms) > 10);
	}

	/** Counts the RTP packets whose first payload byte is b arriving at s within ms. */
	static int rtpWith(DatagramSocket s, byte b, long ms) throws Exception {
		int n = 0;
		long end = System.currentTimeMillis() + ms;
		byte[] buf = new byte[2048];
		while (System.currentTimeMillis() < end) {
			// At least 1 ms, because a timeout of 0 would make receive block forever.
			s.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				s.receive(p);
			} catch (SocketTimeoutException e) {
				// A timeout means nothing more arrived before the end, so counting stops.
				break;
			}
			// The payload starts after the 12-byte RTP header; this assumes no CSRC or extension.
			if (p.getLength() > 12 && buf[12] == b)
				n++;
		}
		return n;
	}

	/**
	 * The talker id of user's leg in its one call (the id the console's status board shows and
	 * the call control commands take), read from the room the admin's call list shows.
	 */
	static int tid(String user) throws Exception {
		RoomManager rm = FwService.getInstance().getRoomManager(T);
		String rooms = rm.getRoomsString("user", user);
		List<String> rid = find(rooms, "(?m)^(\\d+),");
		assertEquals(rooms, 1, rid.size());
		Room r = rm.getRoom(Long.parseLong(rid.get(0)));
		Object[] ts;
		int n;
		// The array and its size are read under the lock so they match while the PBX changes the
		// talkers.
		synchronized (r.talkers) {
			ts = r.talkers.getRefer();
			n = r.talkers.referSize();
		}
		for (int i = 0; i < n; i++) {
			Talker t = (Talker) ts[i];
			// Slots may be null or belong to finished legs; these are skipped.
			if (t != null && !t.isFinished() && user.equals(t.getUser()))
				return t.tid;
		}
		throw new AssertionError("no talker " + user + " in " + rooms);
	}

	/** The native session id of user's leg (as the admin's call status detail shows it). */
	static String sid(PbxTestFixture pbx, String user) throws Exception {
		String rooms = pbx.command("getrooms", T + " user " + user);
		List<String> rid = find(rooms, "(?m)^(\\d+),");
		assertEquals(rooms, 1, rid.size());
		String info = pbx.command("getroominfo", T + " " + rid.get(0));
		// The session id is the fourth field of the user's line.
		List<String> sid = find(info, "(?m)^" + user + ",[^,]*,[^,]*,(\\d+),");
		assertEquals(info, 1, sid.size());
		return sid.get(0);
	}

	/** Waits up to 5 s until the PBX has no call left; else closes what is left (closeroom) and fails. */
	static void idle(PbxTestFixture pbx) throws Exception {
		// 50 tries of 100 ms = 5 s.
		for (int i = 0; i < 50 && !"0".equals(pbx.command("getrooms", T + " count").trim()); i++)
			Thread.sleep(100);
		String left = pbx.command("getrooms", T + " user *");
		// Leftover calls are closed before the assert fails, so the next test starts with no call.
		for (String rid : find(left, "(?m)^(\\d+),"))
			pbx.command("closeroom", T + " " + rid);
		assertEquals("calls left", "", left);
	}

	static List<String> find(String s, String re) {
		List<String> l = new ArrayList<String>();
		Matcher m = Pattern.compile(re).matcher(s);
		// The last group is used; these patterns have one, and with none it would be the whole
		// match.
		while (m.find())
			l.add(m.group(m.groupCount()));
		return l;
	}
}
