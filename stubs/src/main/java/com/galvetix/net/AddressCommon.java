/* Stand-in for the maker's com.galvetix.net library (not served by any registry):
 * tests on address text and name lookup. */
package com.galvetix.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class AddressCommon {
	/** True for dotted-quad IPv4 text ("192.0.2.1"), surrounding blanks allowed. */
	public static boolean isIpDigits(String s) {
		if (s == null)
			return false;
		String[] a = s.trim().split("\\.", -1);
		if (a.length != 4)
			return false;
		for (String p : a) {
			if (p.length() == 0 || p.length() > 3)
				return false;
			for (int i = 0; i < p.length(); i++)
				if (!Character.isDigit(p.charAt(i)))
					return false;
			if (Integer.parseInt(p) > 255)
				return false;
		}
		return true;
	}

	/** True for IPv6 literal text (hex groups with ':', optionally in brackets or with a zone). */
	public static boolean isIPv6Digits(String s) {
		if (s == null)
			return false;
		String t = s.trim();
		if (t.startsWith("[") && t.endsWith("]"))
			t = t.substring(1, t.length() - 1);
		int z = t.indexOf('%');
		if (z >= 0)
			t = t.substring(0, z);
		if (t.indexOf(':') < 0)
			return false;
		int dbl = t.indexOf("::");
		if (dbl >= 0 && t.indexOf("::", dbl + 1) >= 0)
			return false;
		String[] g = t.split(":", -1);
		int groups = 0;
		for (int i = 0; i < g.length; i++) {
			String p = g[i];
			if (p.length() == 0)
				continue;
			if (i == g.length - 1 && p.indexOf('.') >= 0) { // embedded IPv4
				if (!isIpDigits(p))
					return false;
				groups += 2;
				continue;
			}
			if (p.length() > 4 || !p.matches("[0-9A-Fa-f]+"))
				return false;
			groups++;
		}
		return dbl >= 0 ? groups < 8 : groups == 8;
	}

	public static InetAddress getByName(String host) throws UnknownHostException {
		return InetAddress.getByName(host == null ? null : host.trim());
	}
}
