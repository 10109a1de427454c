package com.galvetix.pbx.vm;

import com.galvetix.pbx.PbxTestFixture;
import com.galvetix.pbx.SipPhone;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * A call a test phone places to a number the PBX routes to the media server, as a user dials it:
 * INVITE through the SIP server, ACK; then the prompts it hears (RTP of PCMU) and the keys it
 * presses (SIP INFO, or RFC 2833 in the media). Prompts are told apart by their bytes:
 * {@link PbxTestFixture#writePrompt(String, int, int)} writes a prompt of one mu-law value, and {@link #heard} lists the values of the
 * uniform packets that came (silence left out), runs collapsed.
 */
public class MsCall implements Closeable {

	public final SipPhone phone;
	public final DatagramSocket rtp;
	public SipPhone.Call call;
	public SipPhone.Msg answer;
	public InetSocketAddress media;
	private final Thread receiver;
	private final List<Integer> values = new ArrayList<Integer>();
	private final java.util.Map<Integer, Integer> counts = new java.util.HashMap<Integer, Integer>();
	private int cseq = 1000;
	private long answered;
	private int seq = 1000;
	private long ts;
	private volatile boolean closed;

	public MsCall(String user) throws Exception {
		phone = new SipPhone(user);
		rtp = SipPhone.rtpSocket();
		receiver = new Thread(this::receive, "MsCall-rtp-" + user);
		receiver.setDaemon(true);
		receiver.start();
	}

	/** Registers, calls number and acknowledges the answer; the final response (null when none came). */
	public SipPhone.Msg dial(String number) throws Exception {
		SipPhone.Msg r = phone.register(300);
		if (r == null || r.code() != 200)
			throw new IllegalStateException("REGISTER: " + r);
		call = phone.call(number);
		call.invite(SipPhone.sdp(rtp.getLocalPort()));
		answer = phone.await("INVITE", 10000);
		if (answer == null)
			return null;
		if (answer.code() >= 300) {
			call.ack(answer);
			return answer;
		}
		call.accept(answer);
		call.ack(answer);
		media = SipPhone.mediaAddress(answer.body);
		answered = System.currentTimeMillis();
		return answer;
	}

	private void receive() {
		byte[] buf = new byte[2048];
		while (!closed) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				rtp.receive(p);
			} catch (IOException e) {
				return;
			}
			int n = p.getLength();
			if (n <= 12 || (buf[1] & 0x7f) != 0)
				continue;
			int v = buf[12] & 0xff;
			boolean uniform = true;
			for (int i = 13; i < n && uniform; i++)
				uniform = buf[i] == buf[12];
			if (!uniform || v == 0xff || v == 0x7f) // silence
				continue;
			synchronized (values) {
				counts.merge(v, 1, Integer::sum);
				if (values.isEmpty() || values.get(values.size() - 1) != v)
					values.add(v);
				values.notifyAll();
			}
		}
	}

	/** The values of the uniform packets heard so far, in order, runs collapsed. */
	public List<Integer> heard() {
		synchronized (values) {
			return new ArrayList<Integer>(values);
		}
	}

	/** Waits up to ms until n packets (20 ms each) of value v have come; true when they have. */
	public boolean awaitPackets(int v, int n, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		synchronized (values) {
			while (counts.getOrDefault(v, 0) < n) {
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return false;
				values.wait(left);
			}
			return true;
		}
	}

	/** Waits up to ms until a packet of value v has come; true when it has. */
	public boolean awaitHeard(int v, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		synchronized (values) {
			while (!values.contains(v)) {
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return false;
				values.wait(left);
			}
			return true;
		}
	}

	/** Sends an in-dialog request (INFO, BYE) of the call with its own CSeq, body of the given type. */
	private void request(String method, String type, String body) throws Exception {
		List<String> hs = new ArrayList<String>();
		hs.add("Via: " + phone.via("z9hG4bK" + SipPhone.newId()));
		hs.add("Max-Forwards: 70");
		hs.add("From: <sip:" + phone.user + "@" + phone.domain + ">;tag=" + call.fromTag);
		hs.add("To: " + call.toHeader);
		hs.add("Call-ID: " + call.callId);
		hs.add("CSeq: " + (cseq++) + " " + method);
		for (String rr : call.route)
			hs.add("Route: " + rr);
		if (type != null)
			hs.add("Content-Type: " + type);
		phone.send(method + " " + (call.remoteTarget != null ? call.remoteTarget : call.target) + " SIP/2.0",
				hs.toArray(new String[0]), body);
	}

	/**
	 * Presses the keys as the phone signals them by SIP INFO (application/dtmf-relay), each
	 * acknowledged before the next; 100 ms apart.
	 */
	public void dtmf(String keys) throws Exception {
		// keys in the first moments of a call are dropped (SipTelephone.MSEC_CALL_START_DTMF_IGNORE)
		long wait = answered + 500 - System.currentTimeMillis();
		if (wait > 0)
			Thread.sleep(wait);
		for (char c : keys.toCharArray()) {
			request("INFO", "application/dtmf-relay", "Signal=" + c + "\r\nDuration=160\r\n");
			SipPhone.Msg r = phone.await("INFO", 3000);
			if (r == null || r.code() != 200)
				throw new IllegalStateException("INFO " + c + ": " + r);
			Thread.sleep(100);
		}
	}

	/**
	 * Presses the keys as the phone sends them in its media: RFC 2833 telephone-events (payload
	 * 101, as {@link SipPhone#sdp} offers it), 100 ms each, 100 ms apart.
	 */
	public void dtmfRtp(String keys) throws Exception {
		long wait = answered + 500 - System.currentTimeMillis();
		if (wait > 0)
			Thread.sleep(wait);
		for (char c : keys.toCharArray()) {
			int ev = "0123456789*#".indexOf(c);
			if (ev < 0)
				throw new IllegalArgumentException(keys);
			ts += 1600;
			for (int i = 1; i <= 8; i++) {
				int dur = Math.min(i, 5) * 160;
				byte[] p = new byte[16];
				p[0] = (byte) 0x80;
				p[1] = (byte) (101 | (i == 1 ? 0x80 : 0));
				p[2] = (byte) (seq >> 8);
				p[3] = (byte) seq++;
				p[4] = (byte) (ts >> 24); p[5] = (byte) (ts >> 16); p[6] = (byte) (ts >> 8); p[7] = (byte) ts;
				p[8] = 0x12; p[9] = 0x34; p[10] = 0x56; p[11] = 0x79;
				p[12] = (byte) ev;
				p[13] = (byte) ((i > 5 ? 0x80 : 0) | 10); // end bit on the last three
				p[14] = (byte) (dur >> 8); p[15] = (byte) dur;
				rtp.send(new DatagramPacket(p, p.length, media));
				Thread.sleep(20);
			}
			Thread.sleep(100);
		}
	}

	/** Waits up to ms for the media server to end the call (a BYE), answers it; true when it came. */
	public boolean awaitBye(long ms) throws Exception {
		SipPhone.Msg bye = phone.await("BYE", ms);
		if (bye == null)
			return false;
		phone.respond(bye, 200, "OK", null, null);
		call = null;
		return true;
	}

	/** Hangs up (BYE) when the call is still up. */
	public void hangup() throws Exception {
		if (call != null && answer != null && answer.code() < 300) {
			request("BYE", null, null);
			call = null;
			phone.await("BYE", 3000);
		}
	}

	public void close() {
		try {
			hangup();
		} catch (Exception e) {
			// the call ends with the sockets
		}
		closed = true;
		rtp.close();
		phone.close();
		try {
			receiver.join(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
