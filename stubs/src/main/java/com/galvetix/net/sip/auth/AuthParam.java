/* Stand-in for the maker's com.galvetix.net.sip library (not served by any registry):
 * HTTP Digest authentication as a SIP UAC uses it (RFC 3261 §22, RFC 2617, MD5 and MD5-sess,
 * qop "auth"). The challenge of a 401/407 is read into an AuthParam with fromChallenge() and
 * answered with composeAuthorization(). */
package com.galvetix.net.sip.auth;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.secure.keyring.KeyRecord;

public class AuthParam {
	public String realm;
	public String nonce;
	/** True for a proxy challenge (407, Proxy-Authenticate / Proxy-Authorization). */
	private boolean proxy;
	private String opaque;
	private String algorithm;
	/** "auth" when the challenge offers it, else null (RFC 2069 compatibility). */
	private String qop;
	private String cnonce;
	private int nc;

	private static final SecureRandom RND = new SecureRandom();

	/**
	 * The Digest challenge of a 401 (WWW-Authenticate) or 407 (Proxy-Authenticate) response;
	 * null if it has none.
	 */
	public static AuthParam fromChallenge(SIPpacket res) {
		boolean proxy = res.responsecode == 407;
		Map<String, String> m = parseParams(proxy ? res.header.get("Proxy-Authenticate", "proxy-authenticate")
				: res.header.get("WWW-Authenticate", "www-authenticate"));
		if (m == null)
			return null;
		AuthParam a = new AuthParam();
		a.proxy = proxy;
		a.realm = m.get("realm");
		a.nonce = m.get("nonce");
		a.opaque = m.get("opaque");
		a.algorithm = m.get("algorithm");
		String q = m.get("qop");
		if (q != null)
			for (String t : q.split(","))
				if (t.trim().equalsIgnoreCase("auth"))
					a.qop = "auth";
		return a;
	}

	/** Parameters of a Digest header value (names in lower case, quotes removed); null if not Digest. */
	private static Map<String, String> parseParams(String value) {
		if (value == null)
			return null;
		String v = value.trim();
		if (!v.regionMatches(true, 0, "Digest", 0, 6))
			return null;
		v = v.substring(6);
		Map<String, String> m = new LinkedHashMap<String, String>();
		int i = 0, n = v.length();
		while (i < n) {
			while (i < n && (v.charAt(i) == ',' || Character.isWhitespace(v.charAt(i))))
				i++;
			int eq = v.indexOf('=', i);
			if (eq < 0)
				break;
			String name = v.substring(i, eq).trim().toLowerCase();
			i = eq + 1;
			while (i < n && Character.isWhitespace(v.charAt(i)))
				i++;
			StringBuilder val = new StringBuilder();
			if (i < n && v.charAt(i) == '"') {
				i++;
				while (i < n && v.charAt(i) != '"') {
					if (v.charAt(i) == '\\' && i + 1 < n)
						i++;
					val.append(v.charAt(i++));
				}
				i++;
			} else {
				while (i < n && v.charAt(i) != ',')
					val.append(v.charAt(i++));
			}
			m.put(name, val.toString().trim());
		}
		return m;
	}

	/** Header the answer goes in: "Authorization" or "Proxy-Authorization". */
	public String getHeaderName() {
		return proxy ? "Proxy-Authorization" : "Authorization";
	}

	/** Answers the challenge for a request (method, Request-URI) with the user and password of kr. */
	public String composeAuthorization(String method, String uri, KeyRecord kr) {
		if (qop != null || "MD5-sess".equalsIgnoreCase(algorithm)) {
			nc++;
			cnonce = Long.toHexString(RND.nextLong());
		}
		String ncs = String.format("%08x", nc);
		String response = calcResponse(algorithm, kr.username, realm, kr.password, nonce, ncs, cnonce, qop, method,
				uri);
		StringBuilder sb = new StringBuilder("Digest username=\"").append(kr.username).append("\", realm=\"")
				.append(realm == null ? "" : realm).append("\", nonce=\"").append(nonce == null ? "" : nonce)
				.append("\", uri=\"").append(uri).append("\", response=\"").append(response).append('"');
		if (qop != null)
			sb.append(", qop=").append(qop).append(", nc=").append(ncs).append(", cnonce=\"").append(cnonce).append('"');
		sb.append(", algorithm=").append(algorithm == null ? "MD5" : algorithm);
		if (opaque != null)
			sb.append(", opaque=\"").append(opaque).append('"');
		return sb.toString();
	}

	/** The request-digest of RFC 2617 §3.2.2.1. */
	private static String calcResponse(String algorithm, String user, String realm, String password, String nonce,
			String nc, String cnonce, String qop, String method, String uri) {
		String ha1 = md5hex(user + ":" + (realm == null ? "" : realm) + ":" + password);
		if ("MD5-sess".equalsIgnoreCase(algorithm))
			ha1 = md5hex(ha1 + ":" + nonce + ":" + cnonce);
		String ha2 = md5hex(method + ":" + uri);
		if (qop != null && qop.length() > 0)
			return md5hex(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2);
		return md5hex(ha1 + ":" + nonce + ":" + ha2);
	}

	private static String md5hex(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : d)
				sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
