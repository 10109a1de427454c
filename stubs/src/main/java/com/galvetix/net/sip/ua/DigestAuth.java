/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.ua, not served by any
 * registry): HTTP digest credentials for a 401/407 challenge (RFC 2617 as used by RFC 3261 §22,
 * MD5, qop "auth" when offered). */
package com.galvetix.net.sip.ua;

import com.galvetix.secure.keyring.KeyRecord;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

public class DigestAuth {
	private static final SecureRandom rnd = new SecureRandom();
	private static int nc = 0;

	/** A parameter of a challenge ('Digest realm="x", nonce="y"'), unquoted; null when absent. */
	public static String param(String chal, String name) {
		if (chal == null)
			return null;
		String s = chal.trim();
		if (s.regionMatches(true, 0, "Digest", 0, 6))
			s = s.substring(6);
		int i = 0, n = s.length();
		while (i < n) {
			while (i < n && (s.charAt(i) == ',' || Character.isWhitespace(s.charAt(i))))
				i++;
			int eq = s.indexOf('=', i);
			if (eq < 0)
				return null;
			String k = s.substring(i, eq).trim();
			int j = eq + 1;
			String v;
			if (j < n && s.charAt(j) == '"') {
				int e = s.indexOf('"', j + 1);
				if (e < 0)
					e = n;
				v = s.substring(j + 1, e);
				i = e + 1;
			} else {
				int e = s.indexOf(',', j);
				if (e < 0)
					e = n;
				v = s.substring(j, e).trim();
				i = e;
			}
			if (k.equalsIgnoreCase(name))
				return v;
		}
		return null;
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (int i = 0; i < d.length; i++)
				sb.append(Character.forDigit((d[i] >> 4) & 15, 16)).append(Character.forDigit(d[i] & 15, 16));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The Authorization / Proxy-Authorization value answering chal for method and uri. */
	public static String authorization(String chal, String method, String uri, String user, String password) {
		String realm = param(chal, "realm");
		String nonce = param(chal, "nonce");
		String opaque = param(chal, "opaque");
		String qop = param(chal, "qop");
		String ha1 = md5(user + ":" + realm + ":" + password);
		String ha2 = md5(method + ":" + uri);
		StringBuilder sb = new StringBuilder("Digest username=\"").append(user).append("\", realm=\"").append(realm)
				.append("\", nonce=\"").append(nonce).append("\", uri=\"").append(uri).append('"');
		if (qop != null && qop.toLowerCase().indexOf("auth") >= 0) {
			String cnonce = Long.toHexString(rnd.nextLong());
			String ncs;
			synchronized (DigestAuth.class) {
				ncs = String.format("%08x", ++nc);
			}
			String resp = md5(ha1 + ":" + nonce + ":" + ncs + ":" + cnonce + ":auth:" + ha2);
			sb.append(", response=\"").append(resp).append("\", qop=auth, nc=").append(ncs).append(", cnonce=\"")
					.append(cnonce).append('"');
		} else {
			sb.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + ha2)).append('"');
		}
		sb.append(", algorithm=MD5");
		if (opaque != null)
			sb.append(", opaque=\"").append(opaque).append('"');
		return sb.toString();
	}

	public static String user(KeyRecord kr) {
		return kr.username;
	}

	public static String password(KeyRecord kr) {
		return kr.password;
	}
}
