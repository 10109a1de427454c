/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.ua, not served by any
 * registry): a plain Java RTP sender (RFC 3550) of 8 kHz G.711 µ-law: packets of sizePacket bytes
 * (12-byte header + payload) are put into a ring (stack) and sent one every packettime ms. */
package com.galvetix.net.sip.ua;

import com.galvetix.net.AddrPort;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.security.SecureRandom;

public class RTPsender extends Thread {
	/** The ring of packets to send; the writer fills buf[in] and calls incrementIn(). */
	public static class PacketStack {
		public boolean bAllocated = false;
		public byte[][] buf;
		public int in = 0;
		public int out = 0;
		public int sizePacket;

		public synchronized void allocate(int count, int size) {
			buf = new byte[count][size];
			sizePacket = size;
			in = out = 0;
			bAllocated = true;
		}

		public synchronized int count() {
			return bAllocated ? (in - out + buf.length) % buf.length : 0;
		}

		public synchronized boolean isAlmostFull() {
			return count() >= buf.length - 2;
		}

		public synchronized void incrementIn() {
			in = (in + 1) % buf.length;
		}

		public synchronized void clear() {
			out = in;
		}
	}

	public final PacketStack stack = new PacketStack();
	/** µ-law silence. */
	public byte byteSilence = (byte) 0xff;
	/** Time per packet (ms). */
	public int packettime = 20;
	public int payloadType = 0;

	protected final DatagramSocket socket;
	protected final AddrPort target;
	protected volatile boolean bDie = false;
	private int seq = new SecureRandom().nextInt(0xffff);
	private long timestamp = new SecureRandom().nextInt();
	private final int ssrc = new SecureRandom().nextInt();

	public RTPsender(DatagramSocket socket, AddrPort target) {
		this.socket = socket;
		this.target = target;
		setDaemon(true);
		stack.allocate(50, 12 + 8 * packettime);
	}

	public static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	public int getCurrentStackCount() {
		return stack.count();
	}

	public void clear() {
		stack.clear();
	}

	public boolean isDeathbedOrDie() {
		return bDie || socket.isClosed();
	}

	public void toDie() {
		bDie = true;
	}

	public void run() {
		long next = System.currentTimeMillis();
		while (!isDeathbedOrDie()) {
			byte[] p = null;
			synchronized (stack) {
				if (stack.count() > 0) {
					p = stack.buf[stack.out].clone();
					stack.out = (stack.out + 1) % stack.buf.length;
				}
			}
			if (p != null) {
				p[0] = (byte) 0x80;
				p[1] = (byte) (payloadType & 0x7f);
				p[2] = (byte) (seq >> 8);
				p[3] = (byte) seq;
				for (int i = 0; i < 4; i++) {
					p[4 + i] = (byte) (timestamp >> (24 - 8 * i));
					p[8 + i] = (byte) (ssrc >> (24 - 8 * i));
				}
				seq = (seq + 1) & 0xffff;
				timestamp += p.length - 12;
				try {
					socket.send(new DatagramPacket(p, p.length, target.getInetAddr(), target.port));
				} catch (Exception e) {
					break;
				}
			}
			next += packettime;
			long d = next - System.currentTimeMillis();
			if (d > 0)
				sleep((int) d);
			else if (d < -1000)
				next = System.currentTimeMillis();
		}
		bDie = true;
	}
}
