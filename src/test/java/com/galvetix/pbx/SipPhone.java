package com.galvetix.pbx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.Closeable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A phone for the tests: its own UDP socket on 127.0.0.1 speaking plain SIP text to the SIP
 * server of {@link PbxTestFixture}. Every wait is bounded.
 */
public class SipPhone implements Closeable {

	/** A received SIP message: start line, headers (first value of each name), body. */
	public static class Msg {
		public final String start;
		public final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
		public final String body;
		public final InetSocketAddress from;

		Msg(String text, InetSocketAddress from) {
			this.from = from;
			int e = text.indexOf("\r\n\r\n");
			String head = e < 0 ? text : text.substring(0, e);
			body = e < 0 ? "" : text.substring(e + 4);
			String[] lines = head.split("\r\n");
			start = lines[0];
			for (int i = 1; i < lines.length; i++) {
				int c = lines[i].indexOf(':');
				if (c <= 0)
					continue;
				String n = lines[i].substring(0, c).trim().toLowerCase();
				headers.computeIfAbsent(longName(n), k -> new ArrayList<String>()).add(lines[i].substring(c + 1).trim());
			}
		}

		private static String longName(String n) {
			switch (n) {
			case "v": return "via";
			case "f": return "from";
			case "t": return "to";
			case "i": return "call-id";
			case "m": return "contact";
			case "l": return "content-length";
			case "c": return "content-type";
			default: return n;
			}
		}

		public String get(String name) {
			List<String> l = headers.get(name.toLowerCase());
			return l == null ? null : l.get(0);
		}

		public List<String> all(String name) {
			List<String> l = headers.get(name.toLowerCase());
			return l == null ? new ArrayList<String>() : l;
		}

		public boolean isRequest() {
			return !start.startsWith("SIP/2.0");
		}

		public String method() {
			return isRequest() ? start.substring(0, start.indexOf(' ')) : get("CSeq").trim().split("\\s+")[1];
		}

		public int code() {
			return isRequest() ? 0 : Integer.parseInt(start.split(" ")[1]);
		}

		public String toString() {
			return start;
		}
	}

	public final String user;
	public final DatagramSocket socket;
	public final int port;
	private int cseq = 1;
	private final InetSocketAddress server;
	/** host:port of the SIP server */
	public final String domain;

	public SipPhone(String user) throws Exception {
		this.user = user;
		server = new InetSocketAddress(PbxTestFixture.HOST, PbxTestFixture.SV_PORT);
		domain = PbxTestFixture.HOST + ":" + PbxTestFixture.SV_PORT;
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(PbxTestFixture.HOST), 0));
		port = socket.getLocalPort();
	}

	public String contact() {
		return "<sip:" + user + "@" + PbxTestFixture.HOST + ":" + port + ">";
	}

	public String via(String branch) {
		return "SIP/2.0/UDP " + PbxTestFixture.HOST + ":" + port + ";branch=" + branch + ";rport";
	}

	public static String newId() {
		return Long.toHexString(System.nanoTime()) + Integer.toHexString((int) (Math.random() * 0xffff));
	}

	/** Sends raw SIP text (lines joined with CRLF, Content-Length added) to the SIP server. */
	public void send(String startLine, String[] headers, String body) throws Exception {
		send(startLine, headers, body, server);
	}

	public void send(String startLine, String[] headers, String body, InetSocketAddress to) throws Exception {
		StringBuilder sb = new StringBuilder(startLine).append("\r\n");
		for (String h : headers)
			sb.append(h).append("\r\n");
		byte[] b = body == null ? new byte[0] : body.getBytes("UTF-8");
		sb.append("Content-Length: ").append(b.length).append("\r\n\r\n");
		byte[] head = sb.toString().getBytes("UTF-8");
		byte[] all = new byte[head.length + b.length];
		System.arraycopy(head, 0, all, 0, head.length);
		System.arraycopy(b, 0, all, head.length, b.length);
		socket.send(new DatagramPacket(all, all.length, to));
	}

	/** The next message within ms milliseconds, or null. */
	public Msg receive(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		byte[] buf = new byte[65536];
		while (true) {
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				return null;
			socket.setSoTimeout((int) left);
			DatagramPacket dp = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(dp);
			} catch (SocketTimeoutException e) {
				return null;
			}
			String s = new String(dp.getData(), 0, dp.getLength(), "UTF-8");
			if (s.trim().length() == 0)
				continue;
			return new Msg(s, (InetSocketAddress) dp.getSocketAddress());
		}
	}

	/**
	 * Waits up to ms for a request of the method, or a final response (code &gt;= 200) to the
	 * method; answers other requests it meets (OPTIONS, NOTIFY ...) with 200 and skips provisional
	 * responses. Null when none came.
	 */
	public Msg await(String method, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				return null;
			Msg m = receive(left);
			if (m == null)
				return null;
			if (m.isRequest()) {
				if (m.method().equals(method))
					return m;
				if (!"ACK".equals(m.method()))
					respond(m, 200, "OK", null, null);
			} else if (m.method().equals(method) && m.code() >= 200) {
				return m;
			}
		}
	}

	/** REGISTERs this phone's contact; returns the final response. */
	public Msg register(int expires) throws Exception {
		send("REGISTER sip:" + domain + " SIP/2.0", new String[] {
				"Via: " + via("z9hG4bK" + newId()),
				"Max-Forwards: 70",
				"From: <sip:" + user + "@" + domain + ">;tag=" + newId(),
				"To: <sip:" + user + "@" + domain + ">",
				"Call-ID: " + newId() + "@" + PbxTestFixture.HOST,
				"CSeq: " + (cseq++) + " REGISTER",
				"Contact: " + contact(),
				"Expires: " + expires }, null);
		return await("REGISTER", 5000);
	}

	/** REGISTERs each phone (300 s); each must be answered 200. */
	public static void registerAll(SipPhone... phones) throws Exception {
		for (SipPhone p : phones)
			assertEquals(200, p.register(300).code());
	}

	/** The INVITE this phone gets within 10 s (it must come). */
	public Msg awaitInvite() throws Exception {
		Msg inv = await("INVITE", 10000);
		assertNotNull(user + " got no INVITE", inv);
		return inv;
	}

	/** Waits for a BYE (it must come within 5 s) and answers it. */
	public void answerBye() throws Exception {
		Msg bye = await("BYE", 5000);
		assertNotNull(user + " got no BYE", bye);
		respond(bye, 200, "OK", null, null);
	}

	/** A socket for a test phone's audio (RTP) on 127.0.0.1, at a port bind(0) hands out. */
	public static DatagramSocket rtpSocket() throws Exception {
		return new DatagramSocket(0, InetAddress.getByName(PbxTestFixture.HOST));
	}

	/** A plain audio offer: PCMU and telephone-event at the given RTP port. */
	public static String sdp(int rtpPort) {
		return "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
				+ "m=audio " + rtpPort + " RTP/AVP 0 101\r\na=rtpmap:0 PCMU/8000\r\n"
				+ "a=rtpmap:101 telephone-event/8000\r\na=fmtp:101 0-15\r\na=sendrecv\r\n";
	}

	/** The audio address (c= and m=audio port) of an SDP body. */
	public static InetSocketAddress mediaAddress(String sdp) {
		String host = null;
		int port = -1;
		for (String l : sdp.split("\r?\n")) {
			if (l.startsWith("c=IN IP4 "))
				host = l.substring(9).trim();
			else if (l.startsWith("m=audio "))
				port = Integer.parseInt(l.split(" ")[1]);
		}
		return new InetSocketAddress(host, port);
	}

	/** Sends n packets of 20 ms PCMU (160 bytes of the value b) to to, one each 20 ms. */
	public static void sendRtp(DatagramSocket s, InetSocketAddress to, int n, byte b) throws Exception {
		byte[] p = new byte[12 + 160];
		java.util.Arrays.fill(p, 12, p.length, b);
		p[0] = (byte) 0x80;
		p[8] = 0x12; p[9] = 0x34; p[10] = 0x56; p[11] = 0x78;
		long next = System.currentTimeMillis();
		for (int i = 0; i < n; i++) {
			p[1] = (byte) (i == 0 ? 0x80 : 0x00);
			p[2] = (byte) (i >> 8); p[3] = (byte) i;
			int ts = i * 160;
			p[4] = (byte) (ts >> 24); p[5] = (byte) (ts >> 16); p[6] = (byte) (ts >> 8); p[7] = (byte) ts;
			s.send(new DatagramPacket(p, p.length, to));
			next += 20;
			long w = next - System.currentTimeMillis();
			if (w > 0)
				Thread.sleep(w);
		}
	}

	/** The middle payload byte of the first RTP packet of 172 bytes (20 ms PCMU) s gets within ms, or -1. */
	public static int receiveRtpByte(DatagramSocket s, int ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		byte[] buf = new byte[2048];
		while (System.currentTimeMillis() < end) {
			s.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
			DatagramPacket dp = new DatagramPacket(buf, buf.length);
			try {
				s.receive(dp);
			} catch (SocketTimeoutException e) {
				return -1;
			}
			if (dp.getLength() == 12 + 160 && buf[12 + 80] != (byte) 0xff)
				return buf[12 + 80] & 0xff;
		}
		return -1;
	}

	/** One call this phone places (UAC side): INVITE, CANCEL, ACK and BYE of the same dialog. */
	public class Call {
		public final String callId = newId() + "@" + PbxTestFixture.HOST;
		public final String fromTag = newId();
		public final String target;
		public final String branch = "z9hG4bK" + newId();
		public final int inviteCseq = cseq++;
		public String toHeader;
		public List<String> route = new ArrayList<String>();
		public String remoteTarget;

		Call(String target) {
			this.target = target;
		}

		String from() {
			return "From: <sip:" + user + "@" + domain + ">;tag=" + fromTag;
		}

		public void invite(String sdp) throws Exception {
			send("INVITE " + target + " SIP/2.0", new String[] {
					"Via: " + via(branch),
					"Max-Forwards: 70",
					from(),
					"To: <" + target + ">",
					"Call-ID: " + callId,
					"CSeq: " + inviteCseq + " INVITE",
					"Contact: " + contact(),
					"Content-Type: application/sdp" }, sdp);
		}

		public void cancel() throws Exception {
			send("CANCEL " + target + " SIP/2.0", new String[] {
					"Via: " + via(branch),
					"Max-Forwards: 70",
					from(),
					"To: <" + target + ">",
					"Call-ID: " + callId,
					"CSeq: " + inviteCseq + " CANCEL" }, null);
		}

		/** Takes the dialog's To tag, route set and remote target from a response to the INVITE. */
		public void accept(Msg r) {
			toHeader = r.get("To");
			route = new ArrayList<String>(r.all("Record-Route"));
			java.util.Collections.reverse(route);
			String c = r.get("Contact");
			if (c != null)
				remoteTarget = c.substring(c.indexOf('<') + 1, c.indexOf('>'));
		}

		/** ACK to a final response: non-2xx in the INVITE's transaction, 2xx as its own request. */
		public void ack(Msg r) throws Exception {
			boolean ok = r.code() < 300;
			String to = r.get("To");
			List<String> hs = new ArrayList<String>();
			hs.add("Via: " + via(ok ? "z9hG4bK" + newId() : branch));
			hs.add("Max-Forwards: 70");
			hs.add(from());
			hs.add("To: " + to);
			hs.add("Call-ID: " + callId);
			hs.add("CSeq: " + inviteCseq + " ACK");
			if (ok)
				for (String rr : route)
					hs.add("Route: " + rr);
			send("ACK " + (ok && remoteTarget != null ? remoteTarget : target) + " SIP/2.0",
					hs.toArray(new String[0]), null);
		}

		/** The 200 to the INVITE (it must come within 10 s), ACKed. */
		public Msg answered() throws Exception {
			Msg ok = await("INVITE", 10000);
			assertNotNull(user + " got no final answer", ok);
			assertEquals(200, ok.code());
			accept(ok);
			ack(ok);
			return ok;
		}

		/** Hangs up; other (when given) gets the BYE and answers it; the BYE must be answered 200. */
		public void hangUp(SipPhone other) throws Exception {
			bye();
			if (other != null)
				other.answerBye();
			assertEquals(200, await("BYE", 5000).code());
		}

		public void bye() throws Exception {
			List<String> hs = new ArrayList<String>();
			hs.add("Via: " + via("z9hG4bK" + newId()));
			hs.add("Max-Forwards: 70");
			hs.add(from());
			hs.add("To: " + toHeader);
			hs.add("Call-ID: " + callId);
			hs.add("CSeq: " + (cseq++) + " BYE");
			for (String rr : route)
				hs.add("Route: " + rr);
			send("BYE " + (remoteTarget != null ? remoteTarget : target) + " SIP/2.0", hs.toArray(new String[0]), null);
		}
	}

	/** A new call to sip:user@the SIP server. */
	public Call call(String toUser) {
		return new Call("sip:" + toUser + "@" + domain);
	}

	/** Answers request m (UAS side) with code; toTag is added to To when given, then the extra header lines. */
	public void respond(Msg m, int code, String reason, String toTag, String sdp, String... extra) throws Exception {
		List<String> hs = new ArrayList<String>();
		for (String v : m.all("Via"))
			hs.add("Via: " + v);
		for (String rr : m.all("Record-Route"))
			hs.add("Record-Route: " + rr);
		hs.add("From: " + m.get("From"));
		String to = m.get("To");
		if (toTag != null && to.indexOf(";tag=") < 0)
			to = to + ";tag=" + toTag;
		hs.add("To: " + to);
		hs.add("Call-ID: " + m.get("Call-ID"));
		hs.add("CSeq: " + m.get("CSeq"));
		if (code >= 200 && code < 300 && "INVITE".equals(m.method()))
			hs.add("Contact: " + contact());
		if (sdp != null)
			hs.add("Content-Type: application/sdp");
		hs.addAll(java.util.Arrays.asList(extra));
		send("SIP/2.0 " + code + " " + reason, hs.toArray(new String[0]), sdp, replyTarget(m));
	}

	/** Where a response to m goes: the top Via's received/rport, else its sent-by. */
	static InetSocketAddress replyTarget(Msg m) {
		String v = m.get("Via");
		String sentBy = v.substring(v.indexOf(' ') + 1).split(";")[0].trim();
		String host = sentBy.contains(":") ? sentBy.substring(0, sentBy.lastIndexOf(':')) : sentBy;
		int port = sentBy.contains(":") ? Integer.parseInt(sentBy.substring(sentBy.lastIndexOf(':') + 1)) : 5060;
		for (String p : v.split(";")) {
			p = p.trim();
			if (p.startsWith("received="))
				host = p.substring(9);
			else if (p.startsWith("rport=") && p.length() > 6)
				port = Integer.parseInt(p.substring(6));
		}
		return new InetSocketAddress(host, port);
	}

	public void close() {
		socket.close();
	}
}
