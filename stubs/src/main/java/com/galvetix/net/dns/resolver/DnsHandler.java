/* Stand-in for the maker's com.galvetix.net library (not served by any registry):
 * a DNS stub resolver over UDP (RFC 1035 §4) asking the given servers in turn, from a local
 * port, with a time-out and retries per query. Answers A (1) and AAAA (28) records, following
 * CNAMEs within the answer. */
package com.galvetix.net.dns.resolver;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;

import com.galvetix.common.Logging;
import com.galvetix.net.AddrPort;
import com.galvetix.net.dns.ResolvedRecord;

public class DnsHandler {
	/** Default number of queries that may wait at once. */
	public static final int SIZE_WAIT_LIST = 16;
	public static final int TYPE_A = 1;
	public static final int TYPE_CNAME = 5;
	public static final int TYPE_AAAA = 28;

	protected final AddrPort[] servers;
	protected final Logging log;
	protected final int portLocal;
	protected final int sizeWaitList;
	protected int timeoutMs = 1000;
	protected int maxRetry = 3;
	protected DatagramSocket socket;
	private final SecureRandom rnd = new SecureRandom();

	/** servers: name servers (port 53 unless given); portLocal: local UDP port (0: any). */
	public DnsHandler(AddrPort[] servers, Logging log, int portLocal, int sizeWaitList) {
		this.servers = servers;
		this.log = log;
		this.portLocal = portLocal;
		this.sizeWaitList = sizeWaitList;
	}

	public void setQueryTimeout(int ms) {
		timeoutMs = ms;
	}

	public void setMaxRetry(int n) {
		maxRetry = n;
	}

	/** Opens the local socket. */
	public synchronized void start() {
		if (socket != null)
			return;
		try {
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(portLocal));
		} catch (Exception e) {
			if (log != null)
				log.println("DnsHandler: cannot bind port " + portLocal + ": " + e);
			try {
				socket = new DatagramSocket();
			} catch (Exception e2) {
				socket = null;
			}
		}
	}

	public synchronized void close() {
		if (socket != null)
			socket.close();
		socket = null;
	}

	/**
	 * Resolves host for record type (1 = A, 28 = AAAA); null when no server answered or the name
	 * has no such record. A literal address is returned as is.
	 */
	public synchronized ResolvedRecord doResolve(int type, String host) {
		if (host == null)
			return null;
		String h = host.trim();
		if (h.endsWith("."))
			h = h.substring(0, h.length() - 1);
		if (h.matches("[0-9.]+") || h.indexOf(':') >= 0) {
			try {
				ResolvedRecord r = new ResolvedRecord(h, type);
				r.add(new ResolvedInetAddress(InetAddress.getByName(h), 0));
				return r;
			} catch (Exception e) {
				return null;
			}
		}
		if (socket == null)
			start();
		if (socket == null || servers == null)
			return null;
		int id = rnd.nextInt(0x10000);
		byte[] q = query(id, h, type);
		byte[] buf = new byte[4096];
		for (int attempt = 0; attempt < Math.max(1, maxRetry); attempt++) {
			for (AddrPort ap : servers) {
				if (ap == null || ap.getInetAddr() == null)
					continue;
				try {
					socket.send(new DatagramPacket(q, q.length, ap.getInetAddr(), ap.port > 0 ? ap.port : 53));
					long end = System.currentTimeMillis() + timeoutMs;
					while (true) {
						long left = end - System.currentTimeMillis();
						if (left <= 0)
							break;
						socket.setSoTimeout((int) left);
						DatagramPacket dp = new DatagramPacket(buf, buf.length);
						socket.receive(dp);
						ResolvedRecord r = answer(dp.getData(), dp.getLength(), id, h, type);
						if (r != NOT_OURS)
							return r;
					}
				} catch (SocketTimeoutException e) {
					// next server / retry
				} catch (Exception e) {
					if (log != null)
						log.println("DnsHandler: " + ap + ": " + e);
				}
			}
		}
		return null;
	}

	private static final ResolvedRecord NOT_OURS = new ResolvedRecord("", 0);

	private static byte[] query(int id, String name, int type) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(id >> 8);
		o.write(id);
		o.write(0x01); // RD
		o.write(0x00);
		o.write(0); o.write(1); // QDCOUNT
		o.write(0); o.write(0);
		o.write(0); o.write(0);
		o.write(0); o.write(0);
		for (String label : name.split("\\.")) {
			byte[] b = label.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
			o.write(b.length);
			o.write(b, 0, b.length);
		}
		o.write(0);
		o.write(type >> 8);
		o.write(type);
		o.write(0); o.write(1); // IN
		return o.toByteArray();
	}

	private static int u16(byte[] b, int i) {
		return ((b[i] & 0xff) << 8) | (b[i + 1] & 0xff);
	}

	/** Reads a (possibly compressed) name at pos; returns it, sets end[0] after it. */
	private static String readName(byte[] b, int len, int pos, int[] end) {
		StringBuilder sb = new StringBuilder();
		int p = pos, jumps = 0;
		boolean jumped = false;
		while (p < len) {
			int l = b[p] & 0xff;
			if (l == 0) {
				p++;
				break;
			}
			if ((l & 0xc0) == 0xc0) {
				if (!jumped)
					end[0] = p + 2;
				jumped = true;
				p = ((l & 0x3f) << 8) | (b[p + 1] & 0xff);
				if (++jumps > 20)
					break;
				continue;
			}
			if (sb.length() > 0)
				sb.append('.');
			sb.append(new String(b, p + 1, l, java.nio.charset.StandardCharsets.US_ASCII));
			p += l + 1;
		}
		if (!jumped)
			end[0] = p;
		return sb.toString();
	}

	private ResolvedRecord answer(byte[] b, int len, int id, String name, int type) throws Exception {
		if (len < 12 || u16(b, 0) != id || (b[2] & 0x80) == 0)
			return NOT_OURS;
		int rcode = b[3] & 0x0f;
		int qd = u16(b, 4), an = u16(b, 6);
		if (rcode != 0)
			return null;
		int[] end = new int[1];
		int p = 12;
		for (int i = 0; i < qd; i++) {
			readName(b, len, p, end);
			p = end[0] + 4;
		}
		ResolvedRecord r = new ResolvedRecord(name, type);
		String want = name;
		for (int i = 0; i < an && p < len; i++) {
			String rn = readName(b, len, p, end);
			p = end[0];
			int rtype = u16(b, p), ttl0 = u16(b, p + 4), ttl1 = u16(b, p + 6), rdlen = u16(b, p + 8);
			long ttl = ((long) ttl0 << 16) | ttl1;
			int rd = p + 10;
			if (rn.equalsIgnoreCase(want)) {
				if (rtype == TYPE_CNAME) {
					want = readName(b, len, rd, end);
				} else if (rtype == type && (type == TYPE_A && rdlen == 4 || type == TYPE_AAAA && rdlen == 16)) {
					byte[] a = new byte[rdlen];
					System.arraycopy(b, rd, a, 0, rdlen);
					r.add(new ResolvedInetAddress(InetAddress.getByAddress(name, a), ttl));
				}
			}
			p = rd + rdlen;
		}
		return r.getList().isEmpty() ? null : r;
	}
}
