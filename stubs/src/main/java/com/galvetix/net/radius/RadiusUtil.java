/* Stand-in for the maker's com.galvetix.net library (not served by any registry):
 * helpers for RADIUS accounting attributes (RFC 2865, RFC 2866) and the SIP to Q.931 cause
 * mapping (RFC 3398 §8.2.6.1). */
package com.galvetix.net.radius;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

import net.sourceforge.jradiusclient.RadiusAttribute;
import net.sourceforge.jradiusclient.RadiusPacket;

public class RadiusUtil {
	/** 4 octets, network order (RFC 2865 §5 "integer"). */
	public static byte[] intToBytes(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	/** The low 32 bits as 4 octets (an unsigned "integer" or "time" value). */
	public static byte[] longToBytes(long v) {
		return intToBytes((int) v);
	}

	/** Value of a Vendor-Specific attribute (26, RFC 2865 §5.26): Vendor-Id, vendor type, length, data. */
	public static byte[] composeVSA(int vendorId, byte vendorType, byte[] data) {
		int n = data == null ? 0 : data.length;
		byte[] b = new byte[6 + n];
		System.arraycopy(intToBytes(vendorId), 0, b, 0, 4);
		b[4] = vendorType;
		b[5] = (byte) (2 + n);
		if (n > 0)
			System.arraycopy(data, 0, b, 6, n);
		return b;
	}

	/**
	 * Adds Vendor-Specific attributes from properties prefix.1, prefix.2, ... (up to the first
	 * missing one), each "vendorId,vendorType,text".
	 */
	public static void setVSA(Properties p, String prefix, RadiusPacket packet) {
		if (p == null)
			return;
		for (int i = 1;; i++) {
			String s = p.getProperty(prefix + "." + i);
			if (s == null)
				return;
			String[] a = s.split(",", 3);
			if (a.length < 3)
				continue;
			try {
				int vendor = Integer.parseInt(a[0].trim());
				int type = Integer.parseInt(a[1].trim());
				packet.setAttribute(new RadiusAttribute(26,
						composeVSA(vendor, (byte) type, a[2].getBytes(StandardCharsets.UTF_8))));
			} catch (NumberFormatException e) {
				// a malformed entry is skipped
			}
		}
	}

	/** The Q.931 cause for a SIP final status (RFC 3398 table); 16 (normal clearing) for 2xx, 0 when none. */
	public static int transSIP2Q931(short code) {
		switch (code) {
		case 400: return 41;
		case 401: return 21;
		case 402: return 21;
		case 403: return 21;
		case 404: return 1;
		case 405: return 63;
		case 406: return 79;
		case 407: return 21;
		case 408: return 102;
		case 410: return 22;
		case 413: return 127;
		case 414: return 127;
		case 415: return 79;
		case 416: return 127;
		case 420: return 127;
		case 421: return 127;
		case 423: return 127;
		case 480: return 18;
		case 481: return 41;
		case 482: return 25;
		case 483: return 25;
		case 484: return 28;
		case 485: return 1;
		case 486: return 17;
		case 487: return 127;
		case 488: return 127;
		case 500: return 41;
		case 501: return 79;
		case 502: return 38;
		case 503: return 41;
		case 504: return 102;
		case 505: return 127;
		case 513: return 127;
		case 600: return 17;
		case 603: return 21;
		case 604: return 1;
		case 606: return 58;
		default:
			if (code >= 200 && code < 300)
				return 16;
			if (code >= 400 && code < 700) // an unknown code counts as the x00 of its class
				return transSIP2Q931((short) (code / 100 * 100));
			return 0;
		}
	}
}
