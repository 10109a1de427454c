/* Stand-in for the maker's com.galvetix.net.sip library (not served by any registry):
 * the parts of a SIP address (RFC 3261 §19.1, §20.10):
 * "name" <sip:user@domain:port;params>;header-params. */
package com.galvetix.net.sip;

public class SIPuri {
	protected String name = "";
	protected String user = "";
	protected String domain = "";
	protected String port = "";
	protected String params = "";
	protected String headerParams = "";

	protected SIPuri() {
	}

	/** Parses an address or URI; null for null or text without a URI. */
	public static SIPuri toURI(String s) {
		if (s == null)
			return null;
		String uri = SIPprotocol.getUri(s);
		if (uri == null)
			return null;
		SIPuri r = new SIPuri();
		r.name = SIPprotocol.getUserName(s);
		String t = s.trim();
		int gt = t.lastIndexOf('>');
		if (t.indexOf('<') >= 0 && gt >= 0)
			r.headerParams = t.substring(gt + 1).trim();
		String rest = uri;
		int c = rest.indexOf(':');
		String l = rest.toLowerCase();
		if (c > 0 && (l.startsWith("sip:") || l.startsWith("sips:") || l.startsWith("tel:")))
			rest = rest.substring(c + 1);
		int at = rest.lastIndexOf('@');
		String hostpart = rest;
		if (at >= 0) {
			r.user = rest.substring(0, at);
			hostpart = rest.substring(at + 1);
		}
		int sc = hostpart.indexOf(';');
		if (sc >= 0) {
			r.params = hostpart.substring(sc);
			hostpart = hostpart.substring(0, sc);
		}
		if (hostpart.startsWith("[")) {
			int e = hostpart.indexOf(']');
			r.domain = e < 0 ? hostpart : hostpart.substring(0, e + 1);
			if (e >= 0 && e + 1 < hostpart.length() && hostpart.charAt(e + 1) == ':')
				r.port = hostpart.substring(e + 2);
		} else {
			int pc = hostpart.indexOf(':');
			r.domain = pc < 0 ? hostpart : hostpart.substring(0, pc);
			r.port = pc < 0 ? "" : hostpart.substring(pc + 1);
		}
		if (at < 0 && r.domain.indexOf('.') < 0 && r.domain.indexOf('[') < 0
				&& !"localhost".equalsIgnoreCase(r.domain)) {
			r.user = r.domain; // "sip:100" names a user, not a host
			r.domain = "";
		}
		return r;
	}

	/** Display name ("" when none). */
	public String getName() {
		return name;
	}

	public String getUser() {
		return user;
	}

	public String getDomain() {
		return domain;
	}

	/** Port as written ("" when none). */
	public String getPort() {
		return port;
	}

	/** 5060 when the port is absent or not a number. */
	public int getPortNumber() {
		try {
			return port.length() == 0 ? 5060 : Integer.parseInt(port);
		} catch (NumberFormatException e) {
			return 5060;
		}
	}

	/** URI parameters with their leading ';' ("" when none). */
	public String getParams() {
		return params;
	}

	/** Parameters after the closing '&gt;' ("" when none). */
	public String getHeaderParams() {
		return headerParams;
	}
}
