/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.ua.management, not served by
 * any registry): sends a management command to a user agent as a SIP request over UDP,
 * "MANAGEMENT sip:<command>@<host:port>" with the options in header Param and an optional body,
 * and returns the body of the answer (a non-2xx answer gives "failed. <code> <phrase>"). */
package com.galvetix.net.sip.ua.management;

import com.galvetix.net.AddrPort;
import com.galvetix.net.content.Content;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.ua.PacketUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class ManagementClient {
	/** How long (ms) to wait for the answer when the socket has no time-out of its own. */
	public static int TIMEOUT = 10000;

	/**
	 * Sends command with option (Param header) and body to dest; with wait, returns the answer's
	 * body ("" when it has none), else null. A null socket uses a socket of its own. Throws
	 * SocketTimeoutException when no answer comes.
	 */
	public static String invokeManagementPacket(DatagramSocket socket, AddrPort dest, String command, String option,
			Content body, boolean wait) throws Exception {
		boolean own = socket == null;
		if (own)
			socket = new DatagramSocket();
		try {
			InetAddress a = dest.getInetAddr();
			if (a == null)
				throw new java.net.UnknownHostException(dest.szAddr);
			InetAddress local = socket.getLocalAddress();
			if (local == null || local.isAnyLocalAddress())
				local = a.isLoopbackAddress() ? InetAddress.getLoopbackAddress() : InetAddress.getLocalHost();
			AddrPort me = new AddrPort(local.getHostAddress(), socket.getLocalPort());
			String callid = PacketUtil.newCallID(null);
			SIPpacket p = PacketUtil.newRequest("MANAGEMENT", "sip:" + command + "@" + dest.getAddrPortStr());
			p.header.add("Via", "via", SIPpacket.composeVia(me, PacketUtil.newBranch()) + ";rport");
			p.header.add("Max-Forwards", "max-forwards", "70");
			p.header.add("From", "from", "<sip:management@" + me.getAddrPortStr() + ">;tag=" + PacketUtil.newTag());
			p.header.add("To", "to", "<sip:" + command + "@" + dest.getAddrPortStr() + ">");
			p.header.add("Call-ID", "call-id", callid);
			p.putCSeq(1, "MANAGEMENT");
			if (option != null)
				p.header.add("Param", "param", option);
			p.content = body;
			byte[] data = p.toBytes();
			socket.send(new DatagramPacket(data, data.length, a, dest.port));
			if (!wait)
				return null;
			int old = socket.getSoTimeout();
			long end = System.currentTimeMillis() + (old > 0 ? old : TIMEOUT);
			byte[] buf = new byte[65536];
			try {
				while (true) {
					long left = end - System.currentTimeMillis();
					if (left <= 0)
						throw new SocketTimeoutException("no answer to " + command + " from " + dest);
					socket.setSoTimeout((int) left);
					DatagramPacket dp = new DatagramPacket(buf, buf.length);
					socket.receive(dp);
					SIPpacket r;
					try {
						r = SIPpacket.parse(dp.getData(), dp.getOffset(), dp.getLength());
					} catch (Exception e) {
						continue;
					}
					if (r.sign == 0 || !callid.equals(r.getCallID()) || r.responsecode < 200)
						continue;
					String text = r.content == null ? "" : r.content.toString();
					if (r.responsecode >= 300)
						return text.length() > 0 ? text : "failed. " + r.responsecode + " " + r.reason;
					return text;
				}
			} finally {
				socket.setSoTimeout(old);
			}
		} finally {
			if (own)
				socket.close();
		}
	}
}
