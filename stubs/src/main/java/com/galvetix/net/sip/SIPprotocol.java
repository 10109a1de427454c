/* Stand-in for the maker's com.galvetix.net.sip library (not served by any registry):
 * helpers over SIP addresses (RFC 3261 §19, §20.10, §25.1): the URI inside a name-addr,
 * its user, host and parameters, and the display name. */
package com.galvetix.net.sip;

public class SIPprotocol {
	/** 415, the status and terminate code for an offer without a usable media type. */
	public static final short SIP_UNSUPPORTED_MEDIA_TYPE = 415;

	/**
	 * The URI of an address: what is inside &lt;...&gt;, else the addr-spec from its scheme up to
	 * white space, '&gt;' or '?' (URI parameters are kept). Null for null or empty text.
	 */
	public static String getUri(String s) {
		if (s == null)
			return null;
		s = s.trim();
		if (s.length() == 0)
			return null;
		int lt = indexOfUnquoted(s, '<');
		if (lt >= 0) {
			int gt = s.indexOf('>', lt);
			return (gt < 0 ? s.substring(lt + 1) : s.substring(lt + 1, gt)).trim();
		}
		int b = schemeStart(s);
		int e = b;
		while (e < s.length()) {
			char c = s.charAt(e);
			if (c == ' ' || c == '\t' || c == '>' || c == '?' || c == '\r' || c == '\n')
				break;
			e++;
		}
		return s.substring(b, e);
	}

	/** Index of c outside a quoted string, or -1. */
	private static int indexOfUnquoted(String s, char c) {
		boolean q = false;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '"' && (i == 0 || s.charAt(i - 1) != '\\'))
				q = !q;
			else if (!q && ch == c)
				return i;
		}
		return -1;
	}

	/** Start of "sip:", "sips:" or "tel:" in an addr-spec without brackets (0 if none). */
	private static int schemeStart(String s) {
		String l = s.toLowerCase();
		int best = -1;
		for (String sc : new String[] { "sip:", "sips:", "tel:" }) {
			int i = l.indexOf(sc);
			if (i >= 0 && (best < 0 || i < best))
				best = i;
		}
		return best < 0 ? 0 : best;
	}

	/** The text after the scheme of a URI ("user@host:port;params"). */
	private static String afterScheme(String uri) {
		int c = uri.indexOf(':');
		int at = uri.indexOf('@');
		String l = uri.toLowerCase();
		if (c > 0 && (l.startsWith("sip:") || l.startsWith("sips:") || l.startsWith("tel:")))
			return uri.substring(c + 1);
		if (c > 0 && at > c && uri.substring(0, c).matches("[A-Za-z][A-Za-z0-9+.-]*"))
			return uri.substring(c + 1);
		return uri;
	}

	/**
	 * The host[:port] of a URI or address ("sip:u@h:5060;x=y" → "h:5060"); the user-less
	 * "sip:h" gives "h". Null for null.
	 */
	public static String getDomainFromUri(String s) {
		String uri = getUri(s);
		if (uri == null)
			return null;
		String r = afterScheme(uri);
		int at = r.lastIndexOf('@');
		if (at >= 0)
			r = r.substring(at + 1);
		int e = r.length();
		for (int i = 0; i < r.length(); i++) {
			char c = r.charAt(i);
			if (c == ';' || c == '?' || c == '>' || c == ' ') {
				e = i;
				break;
			}
		}
		return r.substring(0, e);
	}

	/** The user part of a URI or address ("" when it has none). */
	public static String getUser(String s) {
		String uri = getUri(s);
		if (uri == null)
			return null;
		String r = afterScheme(uri);
		int at = r.lastIndexOf('@');
		if (at < 0) {
			if (uri.toLowerCase().startsWith("tel:")) {
				int sc = r.indexOf(';');
				return sc < 0 ? r : r.substring(0, sc);
			}
			return "";
		}
		r = r.substring(0, at);
		int sc = r.indexOf(';');
		if (sc >= 0)
			r = r.substring(0, sc);
		int pw = r.indexOf(':');
		return pw >= 0 ? r.substring(0, pw) : r;
	}

	/**
	 * The value of parameter name in a header value or URI (";name=value"), searched after the
	 * closing '&gt;' when there is one; "" for a parameter without value, null when absent.
	 */
	public static String getParam(String s, String name) {
		if (s == null || name == null)
			return null;
		int gt = s.lastIndexOf('>');
		String t = gt >= 0 ? s.substring(gt + 1) : s;
		int i = 0;
		int n = t.length();
		while (i <= n) {
			int e = i;
			boolean q = false;
			while (e < n) {
				char c = t.charAt(e);
				if (c == '"')
					q = !q;
				else if (!q && c == ';')
					break;
				e++;
			}
			String tok = t.substring(i, e).trim();
			{
				int eq = tok.indexOf('=');
				String k = (eq < 0 ? tok : tok.substring(0, eq)).trim();
				if (k.equalsIgnoreCase(name)) {
					if (eq < 0)
						return "";
					String v = tok.substring(eq + 1).trim();
					if (v.startsWith("\"")) {
						int qe = v.indexOf('"', 1);
						return qe < 0 ? v.substring(1) : v.substring(1, qe);
					}
					int ve = v.length();
					for (int j = 0; j < v.length(); j++) {
						char c = v.charAt(j);
						if (c == ',' || c == '>' || c == '?' || c == ' ' || c == '\t') {
							ve = j;
							break;
						}
					}
					return v.substring(0, ve);
				}
			}
			i = e + 1;
		}
		return null;
	}

	/** The display name of an address, unquoted; "" when it has none. */
	public static String getUserName(String s) {
		if (s == null)
			return "";
		s = s.trim();
		int lt = indexOfUnquoted(s, '<');
		if (lt <= 0)
			return "";
		String n = s.substring(0, lt).trim();
		if (n.startsWith("\"")) {
			int e = n.lastIndexOf('"');
			n = e > 0 ? n.substring(1, e) : n.substring(1);
			n = n.replace("\\\"", "\"").replace("\\\\", "\\");
		}
		return n;
	}

	/**
	 * The parameters written in the user part of a URI, e.g. ";isub=1234" of
	 * "sip:0312345678;isub=1234@host"; "" when there are none.
	 */
	public static String getSubscriberParam(String s) {
		String uri = getUri(s);
		if (uri == null)
			return "";
		String r = afterScheme(uri);
		int at = r.lastIndexOf('@');
		String user = at >= 0 ? r.substring(0, at) : (uri.toLowerCase().startsWith("tel:") ? r : "");
		int sc = user.indexOf(';');
		return sc < 0 ? "" : user.substring(sc);
	}

	/** The URI or address with the user-part parameters removed. */
	public static String removeSubscriberParam(String s) {
		if (s == null)
			return null;
		int at = s.indexOf('@');
		if (at < 0)
			return s;
		int colon = s.lastIndexOf(':', at);
		int sc = s.indexOf(';', colon < 0 ? 0 : colon);
		if (sc < 0 || sc > at)
			return s;
		return s.substring(0, sc) + s.substring(at);
	}

	/**
	 * Rewrites a URL (sip:, tel: or a bare user/number) as prefix + user + '@' + host. The host is
	 * domain when bReplaceDomain is set or the URL has none, else the URL's own host;
	 * bKeepParams keeps the URL's parameters.
	 */
	public static String convURLtype(String prefix, String url, String domain, boolean bReplaceDomain,
			boolean bKeepParams) {
		if (url == null)
			return null;
		String uri = getUri(url);
		if (uri == null)
			return url;
		String user = getUser(uri);
		String host = null;
		String params = "";
		String l = uri.toLowerCase();
		if (l.startsWith("tel:") || uri.indexOf(':') < 0 && uri.indexOf('@') < 0) {
			String r = l.startsWith("tel:") ? uri.substring(4) : uri;
			int sc = r.indexOf(';');
			user = sc < 0 ? r : r.substring(0, sc);
			params = sc < 0 ? "" : r.substring(sc);
		} else {
			String d = getDomainFromUri(uri);
			if (uri.indexOf('@') >= 0)
				host = d;
			else {
				user = d; // "sip:1234" without a host
				host = null;
			}
			int sc = uri.indexOf(';', uri.indexOf('@') + 1);
			params = sc < 0 ? "" : uri.substring(sc);
		}
		if (bReplaceDomain || host == null || host.length() == 0)
			host = domain;
		StringBuilder sb = new StringBuilder(prefix == null ? "sip:" : prefix);
		sb.append(user);
		if (host != null && host.length() > 0)
			sb.append('@').append(host);
		if (bKeepParams)
			sb.append(params);
		return sb.toString();
	}
}
