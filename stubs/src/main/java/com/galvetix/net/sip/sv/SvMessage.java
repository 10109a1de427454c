/* Stand-in for the maker's SIP server library (com.galvetix.net.sip.sv, not served by any registry):
 * a SIP message as the proxy sees it: start line, header lines in order, body bytes. The proxy only
 * edits a few headers (Via, Route, Record-Route, Max-Forwards, Request-URI) and passes everything
 * else on as it came. */
package com.galvetix.net.sip.sv;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class SvMessage {
	/** compact header forms (RFC 3261 7.3.3) */
	private static final String[][] COMPACT = { { "v", "Via" }, { "f", "From" }, { "t", "To" },
			{ "i", "Call-ID" }, { "m", "Contact" }, { "l", "Content-Length" }, { "c", "Content-Type" },
			{ "k", "Supported" }, { "s", "Subject" }, { "e", "Content-Encoding" }, { "o", "Event" } };

	String method;      // request method, null for a response
	String requestUri;  // request only
	int status;         // response only
	String reason;      // response only
	List<String[]> headers = new ArrayList<String[]>(); // {name, value}, one value per entry
	byte[] body = new byte[0];

	static SvMessage parse(byte[] buf, int len) throws Exception {
		int end = -1, bodyStart = len;
		for (int i = 0; i + 1 < len; i++) {
			if (buf[i] != '\n')
				continue;
			if (buf[i + 1] == '\n') {
				end = i;
				bodyStart = i + 2;
				break;
			}
			if (i + 2 < len && buf[i + 1] == '\r' && buf[i + 2] == '\n') {
				end = i;
				bodyStart = i + 3;
				break;
			}
		}
		if (end < 0)
			throw new Exception("no end of headers");
		String head = new String(buf, 0, end, StandardCharsets.UTF_8);
		String[] lines = head.split("\r?\n");
		SvMessage m = new SvMessage();
		String[] first = lines[0].split(" ", 3);
		if (first.length < 3)
			throw new Exception("bad start line: " + lines[0]);
		if (first[0].startsWith("SIP/")) {
			m.status = Integer.parseInt(first[1]);
			m.reason = first[2];
		} else {
			if (!first[2].startsWith("SIP/"))
				throw new Exception("bad request line: " + lines[0]);
			m.method = first[0];
			m.requestUri = first[1];
		}
		String name = null;
		StringBuilder value = null;
		for (int i = 1; i < lines.length; i++) {
			String l = lines[i];
			if (l.length() > 0 && (l.charAt(0) == ' ' || l.charAt(0) == '\t') && name != null) {
				value.append(' ').append(l.trim()); // folded line
				continue;
			}
			if (name != null)
				m.addSplit(name, value.toString());
			int c = l.indexOf(':');
			if (c <= 0)
				throw new Exception("bad header line: " + l);
			name = fullName(l.substring(0, c).trim());
			value = new StringBuilder(l.substring(c + 1).trim());
		}
		if (name != null)
			m.addSplit(name, value.toString());
		int blen = len - bodyStart;
		String cl = m.get("Content-Length");
		if (cl != null) {
			try {
				blen = Math.min(blen, Integer.parseInt(cl.trim()));
			} catch (NumberFormatException e) {
			}
		}
		m.body = new byte[Math.max(blen, 0)];
		System.arraycopy(buf, bodyStart, m.body, 0, m.body.length);
		return m;
	}

	private static String fullName(String n) {
		if (n.length() == 1) {
			for (String[] c : COMPACT)
				if (c[0].equalsIgnoreCase(n))
					return c[1];
		}
		return n;
	}

	/** Via, Route and Record-Route values may list several entries: keep one per entry. */
	private void addSplit(String name, String value) {
		if (name.equalsIgnoreCase("Via") || name.equalsIgnoreCase("Route")
				|| name.equalsIgnoreCase("Record-Route") || name.equalsIgnoreCase("Contact")) {
			for (String v : splitList(value))
				headers.add(new String[] { name, v });
		} else {
			headers.add(new String[] { name, value });
		}
	}

	/** Splits at commas outside quotes and angle brackets. */
	static List<String> splitList(String s) {
		List<String> r = new ArrayList<String>();
		int depth = 0;
		boolean quoted = false;
		int from = 0;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '"' && (i == 0 || s.charAt(i - 1) != '\\'))
				quoted = !quoted;
			else if (!quoted && ch == '<')
				depth++;
			else if (!quoted && ch == '>')
				depth--;
			else if (!quoted && depth == 0 && ch == ',') {
				r.add(s.substring(from, i).trim());
				from = i + 1;
			}
		}
		String last = s.substring(from).trim();
		if (last.length() > 0)
			r.add(last);
		return r;
	}

	boolean isRequest() {
		return method != null;
	}

	String get(String name) {
		for (String[] h : headers)
			if (h[0].equalsIgnoreCase(name))
				return h[1];
		return null;
	}

	List<String> getAll(String name) {
		List<String> r = new ArrayList<String>();
		for (String[] h : headers)
			if (h[0].equalsIgnoreCase(name))
				r.add(h[1]);
		return r;
	}

	/** Adds above the first header of that name (or at the top when there is none). */
	void addFirst(String name, String value) {
		int i = 0;
		for (; i < headers.size(); i++)
			if (headers.get(i)[0].equalsIgnoreCase(name))
				break;
		if (i == headers.size())
			i = 0;
		headers.add(i, new String[] { name, value });
	}

	void add(String name, String value) {
		headers.add(new String[] { name, value });
	}

	/** Removes the first header of that name; returns its value or null. */
	String removeFirst(String name) {
		for (int i = 0; i < headers.size(); i++)
			if (headers.get(i)[0].equalsIgnoreCase(name))
				return headers.remove(i)[1];
		return null;
	}

	void removeAll(String name) {
		for (int i = headers.size() - 1; i >= 0; i--)
			if (headers.get(i)[0].equalsIgnoreCase(name))
				headers.remove(i);
	}

	/** Replaces the first header of that name, or adds it. */
	void set(String name, String value) {
		for (String[] h : headers)
			if (h[0].equalsIgnoreCase(name)) {
				h[1] = value;
				return;
			}
		add(name, value);
	}

	/** The CSeq method, e.g. "INVITE" (for responses too). */
	String cseqMethod() {
		String c = get("CSeq");
		if (c == null)
			return null;
		String[] p = c.trim().split("\\s+");
		return p.length > 1 ? p[1] : null;
	}

	byte[] toBytes() {
		StringBuilder sb = new StringBuilder(512);
		if (isRequest())
			sb.append(method).append(' ').append(requestUri).append(" SIP/2.0\r\n");
		else
			sb.append("SIP/2.0 ").append(status).append(' ').append(reason).append("\r\n");
		for (String[] h : headers) {
			if (h[0].equalsIgnoreCase("Content-Length"))
				continue;
			sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
		}
		sb.append("Content-Length: ").append(body.length).append("\r\n\r\n");
		ByteArrayOutputStream out = new ByteArrayOutputStream(sb.length() + body.length);
		byte[] hb = sb.toString().getBytes(StandardCharsets.UTF_8);
		out.write(hb, 0, hb.length);
		out.write(body, 0, body.length);
		return out.toByteArray();
	}

	/** A response to this request carrying Via, From, To, Call-ID and CSeq over (RFC 3261 8.2.6). */
	SvMessage response(int code, String phrase, String toTag) {
		SvMessage r = new SvMessage();
		r.status = code;
		r.reason = phrase;
		for (String[] h : headers) {
			String n = h[0];
			if (n.equalsIgnoreCase("Via") || n.equalsIgnoreCase("From") || n.equalsIgnoreCase("Call-ID")
					|| n.equalsIgnoreCase("CSeq"))
				r.add(n, h[1]);
			else if (n.equalsIgnoreCase("To")) {
				String v = h[1];
				if (toTag != null && code > 100 && param(headerParams(v), "tag") == null)
					v = v + ";tag=" + toTag;
				r.add(n, v);
			}
		}
		return r;
	}

	/** The URI inside a name-addr ("Bob <sip:1@h>;tag=x" gives "sip:1@h") or an addr-spec. */
	static String uriOf(String v) {
		if (v == null)
			return null;
		int lt = v.indexOf('<');
		if (lt >= 0) {
			int gt = v.indexOf('>', lt);
			return gt > lt ? v.substring(lt + 1, gt).trim() : v.substring(lt + 1).trim();
		}
		int sc = v.indexOf(';');
		return (sc >= 0 ? v.substring(0, sc) : v).trim();
	}

	/** The header-field parameters after the URI (";tag=x;expires=60"), "" when none. */
	static String headerParams(String v) {
		if (v == null)
			return "";
		int gt = v.indexOf('>');
		String rest;
		if (v.indexOf('<') >= 0)
			rest = gt >= 0 ? v.substring(gt + 1) : "";
		else {
			int sc = v.indexOf(';');
			rest = sc >= 0 ? v.substring(sc) : "";
		}
		return rest.trim();
	}

	/** Value of name in ";a=1;b;c=3" (a flag gives ""), or null. */
	static String param(String params, String name) {
		if (params == null)
			return null;
		for (String p : params.split(";")) {
			p = p.trim();
			if (p.length() == 0)
				continue;
			int eq = p.indexOf('=');
			String n = eq >= 0 ? p.substring(0, eq).trim() : p;
			if (n.equalsIgnoreCase(name))
				return eq >= 0 ? p.substring(eq + 1).trim() : "";
		}
		return null;
	}

	/** Parts of a SIP URI: {user or null, host, port or null, uri-params ("" or ";...")}. */
	static String[] uriParts(String uri) {
		String s = uri;
		int colon = s.indexOf(':');
		if (colon >= 0 && s.regionMatches(true, 0, "sip", 0, 3))
			s = s.substring(colon + 1);
		int q = s.indexOf('?');
		if (q >= 0)
			s = s.substring(0, q);
		String user = null;
		int at = s.lastIndexOf('@');
		if (at >= 0) {
			user = s.substring(0, at);
			int sc = user.indexOf(';'); // user parameters such as ;isub=
			if (sc >= 0)
				user = user.substring(0, sc);
			s = s.substring(at + 1);
		}
		String params = "";
		int sc = s.indexOf(';');
		if (sc >= 0) {
			params = s.substring(sc);
			s = s.substring(0, sc);
		}
		String host = s, port = null;
		if (s.startsWith("[")) {
			int e = s.indexOf(']');
			host = s.substring(1, e);
			if (e + 1 < s.length() && s.charAt(e + 1) == ':')
				port = s.substring(e + 2);
		} else {
			int c = s.lastIndexOf(':');
			if (c >= 0) {
				host = s.substring(0, c);
				port = s.substring(c + 1);
			}
		}
		return new String[] { user, host, port, params };
	}

	/** Host and port of a Via value ("SIP/2.0/UDP h:p;branch=..."): {host, port or null, params}. */
	static String[] viaParts(String via) {
		String v = via.trim();
		int sp = v.indexOf(' ');
		String rest = sp >= 0 ? v.substring(sp + 1).trim() : v;
		String[] p = uriParts("sip:" + rest);
		return new String[] { p[1], p[2], p[3] };
	}
}
