/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.ua, not served by any
 * registry): small helpers the user agent uses to build and read messages (identifiers, CSeq). */
package com.galvetix.net.sip.ua;

import com.galvetix.net.sip.SIPpacket;

import java.security.SecureRandom;

public class PacketUtil {
	private static final SecureRandom rnd = new SecureRandom();

	private static String hex(int bytes) {
		byte[] b = new byte[bytes];
		rnd.nextBytes(b);
		StringBuilder sb = new StringBuilder(bytes * 2);
		for (int i = 0; i < b.length; i++)
			sb.append(Character.forDigit((b[i] >> 4) & 15, 16)).append(Character.forDigit(b[i] & 15, 16));
		return sb.toString();
	}

	public static String newTag() {
		return hex(6);
	}

	public static String newBranch() {
		return SIPpacket.BRANCH_MAGIC + hex(8);
	}

	public static String newCallID(SIPclient c) {
		String host = "localhost";
		if (c != null && c.socket != null && c.socket.getLocalAddress() != null
				&& !c.socket.getLocalAddress().isAnyLocalAddress())
			host = c.socket.getLocalAddress().getHostAddress();
		return hex(10) + "@" + host;
	}

	public static SIPpacket newRequest(String method, String uri) {
		return new SIPpacket(method, uri);
	}

	/** The response to req with the standard fields copied (no To tag added). */
	public static SIPpacket composeResponse(SIPpacket req, int code, String reason) {
		return req.composeResponse(code, reason, null, null);
	}

	public static byte[] toBytes(SIPpacket p) {
		return p.toBytes();
	}

	/** "1   INVITE" -> "1 INVITE"; null stays null. */
	public static String normCSeq(String cseq) {
		if (cseq == null)
			return null;
		String[] a = cseq.trim().split("\\s+");
		if (a.length < 2)
			return cseq.trim();
		return a[0] + " " + a[1].toUpperCase();
	}

	/** The method of a CSeq value. */
	public static String cseqMethod(String cseq) {
		if (cseq == null)
			return null;
		String[] a = cseq.trim().split("\\s+");
		return a.length < 2 ? null : a[1].toUpperCase();
	}

	/** The digit of a DTMF event ('0'-'9', '*', '#', 'A'-'D'). */
	public static char dtmfChar(com.galvetix.telephony.Dtmf d) {
		return d.toChar();
	}

	/** Request-URI user part of "sip:user@host" (also for "user@host" and "user"). */
	public static String uriUser(String uri) {
		if (uri == null)
			return null;
		String s = uri.trim();
		if (s.startsWith("<"))
			s = s.substring(1);
		int c = s.indexOf(':');
		if (s.regionMatches(true, 0, "sip", 0, 3) && c >= 0)
			s = s.substring(c + 1);
		int at = s.indexOf('@');
		if (at >= 0)
			s = s.substring(0, at);
		int sc = s.indexOf(';');
		if (sc >= 0)
			s = s.substring(0, sc);
		return s;
	}
}
