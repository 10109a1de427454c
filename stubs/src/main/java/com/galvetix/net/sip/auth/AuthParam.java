/* Stand-in for the maker's com.galvetix.net.sip library (not served by any registry):
 * HTTP Digest authentication as SIP uses it (RFC 3261 §22, RFC 2617, MD5 and MD5-sess, qop
 * "auth"). A UAC reads the challenge of a 401/407 into an AuthParam and answers it with
 * composeAuthorization(); a server makes challenges with composeChallenge() and checks
 * answers with verify(). */
package com.galvetix.net.sip.auth;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import com.galvetix.net.sip.SIPpacket;

public class AuthParam {
	/** True for a proxy challenge (407, Proxy-Authenticate / Proxy-Authorization). */
	public boolean proxy;
	public String realm;
	public String nonce;
	public String opaque;
	public String algorithm;
	/** "auth" when the challenge offers it, else null (RFC 2069 compatibility). */
	public String qop;
	public boolean stale;
	public String username;
	public String uri;
	public String cnonce;
	public int nc;
	public String response;

	private static final SecureRandom RND = new SecureRandom();

	public AuthParam() {
	}

	/** The challenge of a 401 (WWW-Authenticate) or 407 (Proxy-Authenticate) response; null if none. */
	public static AuthParam fromChallenge(SIPpacket res) {
		boolean proxy = res.responsecode == 407;
		String v = proxy ? res.header.get("Proxy-Authenticate", "proxy-authenticate")
				: res.header.get("WWW-Authenticate", "www-authenticate");
		if (v == null) {
			proxy = !proxy;
			v = proxy ? res.header.get("Proxy-Authenticate", "proxy-authenticate")
					: res.header.get("WWW-Authenticate", "www-authenticate");
		}
		return v == null ? null : parseChallenge(v, proxy);
	}

	/** A "Digest realm=..., nonce=..." challenge value; null when it is not Digest. */
	public static AuthParam parseChallenge(String value, boolean proxy) {
		Map<String, String> m = parseParams(value);
		if (m == null)
			return null;
		AuthParam a = new AuthParam();
		a.proxy = proxy;
		a.realm = m.get("realm");
		a.nonce = m.get("nonce");
		a.opaque = m.get("opaque");
		a.algorithm = m.get("algorithm");
		a.stale = "true".equalsIgnoreCase(m.get("stale"));
		String q = m.get("qop");
		if (q != null)
			for (String t : q.split(","))
				if (t.trim().equalsIgnoreCase("auth"))
					a.qop = "auth";
		return a;
	}

	/** Parameters of a Digest header value (names in lower case, quotes removed); null if not Digest. */
	public static Map<String, String> parseParams(String value) {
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

	/** Answers the challenge for a request (method, Request-URI) with these credentials. */
	public String composeAuthorization(String method, String uri, String user, String password) {
		this.username = user;
		this.uri = uri;
		if (qop != null || "MD5-sess".equalsIgnoreCase(algorithm)) {
			nc++;
			cnonce = Long.toHexString(RND.nextLong());
		}
		String ncs = String.format("%08x", nc);
		response = calcResponse(algorithm, user, realm, password, nonce, ncs, cnonce, qop, method, uri);
		StringBuilder sb = new StringBuilder("Digest username=\"").append(user).append("\", realm=\"")
				.append(realm == null ? "" : realm).append("\", nonce=\"").append(nonce == null ? "" : nonce)
				.append("\", uri=\"").append(uri).append("\", response=\"").append(response).append('"');
		if (algorithm != null)
			sb.append(", algorithm=").append(algorithm);
		if (opaque != null)
			sb.append(", opaque=\"").append(opaque).append('"');
		if (qop != null)
			sb.append(", qop=").append(qop).append(", nc=").append(ncs).append(", cnonce=\"").append(cnonce).append('"');
		return sb.toString();
	}

	/** Adds the answer to a request (replacing an earlier one of the same header). */
	public void putTo(SIPpacket req, String user, String password) {
		String h = getHeaderName();
		req.header.replace(h, h.toLowerCase(), composeAuthorization(req.method, req.request, user, password));
	}

	/** The request-digest of RFC 2617 §3.2.2.1. */
	public static String calcResponse(String algorithm, String user, String realm, String password, String nonce,
			String nc, String cnonce, String qop, String method, String uri) {
		String ha1 = md5hex(user + ":" + (realm == null ? "" : realm) + ":" + password);
		if ("MD5-sess".equalsIgnoreCase(algorithm))
			ha1 = md5hex(ha1 + ":" + nonce + ":" + cnonce);
		String ha2 = md5hex(method + ":" + uri);
		if (qop != null && qop.length() > 0)
			return md5hex(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2);
		return md5hex(ha1 + ":" + nonce + ":" + ha2);
	}

	public static String md5hex(String s) {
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

	/** A fresh nonce for a challenge. */
	public static String newNonce() {
		return Long.toHexString(System.currentTimeMillis()) + Long.toHexString(RND.nextLong());
	}

	/** A challenge value for WWW-Authenticate / Proxy-Authenticate. */
	public static String composeChallenge(String realm, String nonce, boolean stale) {
		return "Digest realm=\"" + realm + "\", nonce=\"" + nonce + "\", algorithm=MD5, qop=\"auth\""
				+ (stale ? ", stale=TRUE" : "");
	}

	/** The username of an Authorization value, or null. */
	public static String getUsername(String authorization) {
		Map<String, String> m = parseParams(authorization);
		return m == null ? null : m.get("username");
	}

	/**
	 * Checks an Authorization / Proxy-Authorization value against the password, for a request
	 * with this method; nonce, when not null, must be the one the challenge gave.
	 */
	public static boolean verify(String authorization, String method, String password, String nonce) {
		Map<String, String> m = parseParams(authorization);
		if (m == null || password == null)
			return false;
		String n = m.get("nonce");
		if (n == null || nonce != null && !nonce.equals(n))
			return false;
		String expect = calcResponse(m.get("algorithm"), m.get("username"), m.get("realm"), password, n, m.get("nc"),
				m.get("cnonce"), m.get("qop"), method, m.get("uri"));
		return expect.equalsIgnoreCase(m.get("response"));
	}
}
