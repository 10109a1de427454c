/* Stand-in for the maker's com.galvetix.net.sip library (not served by any registry):
 * one SIP message (RFC 3261 §7): start line, header fields, body. parse() reads it from the
 * bytes of a UDP datagram (parseRaw() as a proxy forwards it, body bytes untouched), toBytes()
 * writes it back; composeResponse() builds the response to a request as a UAS does (§8.2.6),
 * composeVia()/calcBranchID() the Via of a new client transaction (§8.1.1.7). */
package com.galvetix.net.sip;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import com.galvetix.net.AddrPort;
import com.galvetix.net.content.Content;

public class SIPpacket {
	public static final String VERSION = "SIP/2.0";
	public static final String BRANCH_MAGIC = "z9hG4bK";

	/** 0 for a request, 1 for a response. */
	public int sign;
	/** Method of a request; CSeq method of a response. */
	public String method;
	/** Request-URI (requests). */
	public String request;
	/** Method code ("METHOD".hashCode(), see SIPheader.REQ_*) of method. */
	public int hashrequest;
	/** Status code (responses), 0 for a request. */
	public int responsecode;
	/** Reason phrase (responses). */
	public String reason;
	public String version = VERSION;
	/** CSeq number. */
	public int seqnum;
	public SIPheaderTable header = new SIPheaderTable();
	/** Body, or null. */
	public Content content;
	/** Sender of a received message. */
	public AddrPort apRemote;
	/** Where the response to a received request goes (§18.2.2: top Via, received/rport). */
	public AddrPort apResponsable;
	/** Time received (ms), or built. */
	public long timeStamp = System.currentTimeMillis();
	/** Set by the stack when sending or handling this packet failed. */
	public Exception exception;

	public SIPpacket() {
	}

	/** A request "method requestUri SIP/2.0" with no header fields yet. */
	public SIPpacket(String method, String requestUri) {
		this.sign = 0;
		setMethod(method);
		this.request = requestUri;
	}

	/** A response "SIP/2.0 code reason"; a null reason takes the standard phrase. */
	public SIPpacket(int code, String reason) {
		this.sign = 1;
		this.responsecode = code;
		this.reason = reason == null ? SIPheader.getResponsePhrase(code) : reason;
	}

	private void setMethod(String m) {
		method = m;
		hashrequest = m == null ? 0 : m.hashCode();
	}

	public boolean isRequest() {
		return sign == 0;
	}

	// ---- parse ----

	/** Parses a message; throws IllegalArgumentException when it is not a SIP message. */
	public static SIPpacket parse(byte[] buf, int off, int len) {
		return parse(buf, off, len, false);
	}

	/**
	 * raw: the body stays a plain Content holding the bytes as received, whatever its type (an
	 * empty one when only Content-Type is there), so that toBytes() writes it back unchanged.
	 */
	private static SIPpacket parse(byte[] buf, int off, int len, boolean raw) {
		SIPpacket p = new SIPpacket();
		int end = off + len;
		int i = off;
		// leading CRLFs (keep-alives) before the start line are ignored (§7.5)
		while (i < end && (buf[i] == '\r' || buf[i] == '\n'))
			i++;
		// header part ends at the first empty line
		int hdrEnd = -1, bodyStart = end;
		for (int j = i; j < end; j++) {
			if (buf[j] == '\n') {
				if (j + 1 < end && buf[j + 1] == '\n') {
					hdrEnd = j;
					bodyStart = j + 2;
					break;
				}
				if (j + 2 < end && buf[j + 1] == '\r' && buf[j + 2] == '\n') {
					hdrEnd = j;
					bodyStart = j + 3;
					break;
				}
			}
		}
		if (hdrEnd < 0)
			hdrEnd = end;
		String head = new String(buf, i, hdrEnd - i, StandardCharsets.UTF_8);
		String[] lines = head.split("\r?\n", -1);
		if (lines.length == 0 || lines[0].trim().length() == 0)
			throw new IllegalArgumentException("empty SIP message");
		p.parseStartLine(lines[0].trim());
		String name = null;
		StringBuilder val = null;
		for (int k = 1; k < lines.length; k++) {
			String l = lines[k];
			if (l.length() == 0)
				continue;
			if ((l.charAt(0) == ' ' || l.charAt(0) == '\t') && name != null) { // folded line
				val.append(' ').append(l.trim());
				continue;
			}
			if (name != null)
				p.header.add(name, SIPheaderTable.toKey(name), val.toString().trim());
			int c = l.indexOf(':');
			if (c <= 0)
				throw new IllegalArgumentException("bad header line: " + l);
			name = l.substring(0, c).trim();
			val = new StringBuilder(l.substring(c + 1));
		}
		if (name != null)
			p.header.add(name, SIPheaderTable.toKey(name), val.toString().trim());

		String cseq = p.header.get("CSeq", "cseq");
		if (cseq != null) {
			String[] a = cseq.trim().split("\\s+");
			try {
				p.seqnum = Integer.parseInt(a[0]);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("bad CSeq: " + cseq);
			}
			if (p.sign != 0 && a.length > 1)
				p.setMethod(a[1]);
		}

		int blen = end - bodyStart;
		String cl = p.header.get("Content-Length", "content-length");
		if (cl != null) {
			try {
				int n = Integer.parseInt(cl.trim());
				if (n >= 0 && n < blen)
					blen = n;
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("bad Content-Length: " + cl);
			}
		}
		String ct = p.header.get("Content-Type", "content-type");
		if (raw) {
			if (blen > 0 || ct != null)
				p.content = new Content(ct, Arrays.copyOfRange(buf, bodyStart, bodyStart + blen));
		} else if (blen > 0) {
			p.content = Content.newContent(ct == null ? "application/octet-stream" : ct, buf, bodyStart, blen);
		}
		return p;
	}

	/** Parses a received datagram: sets apRemote, the receive time and apResponsable. */
	public static SIPpacket parse(byte[] buf, int off, int len, AddrPort from) {
		return received(parse(buf, off, len, false), from);
	}

	/**
	 * Parses a received datagram as a proxy forwards it: every header field and the body bytes
	 * are written back by toBytes() as they came (the body is not parsed by its type).
	 */
	public static SIPpacket parseRaw(byte[] buf, int off, int len, AddrPort from) {
		return received(parse(buf, off, len, true), from);
	}

	private static SIPpacket received(SIPpacket p, AddrPort from) {
		p.apRemote = from;
		p.timeStamp = System.currentTimeMillis();
		if (p.sign == 0)
			p.apResponsable = p.responseAddress();
		return p;
	}

	public static SIPpacket parse(String text) {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		return parse(b, 0, b.length);
	}

	private void parseStartLine(String l) {
		if (l.regionMatches(true, 0, "SIP/", 0, 4)) {
			String[] a = l.split("\\s+", 3);
			if (a.length < 2)
				throw new IllegalArgumentException("bad status line: " + l);
			sign = 1;
			version = a[0];
			try {
				responsecode = Integer.parseInt(a[1]);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("bad status line: " + l);
			}
			reason = a.length > 2 ? a[2] : "";
		} else {
			String[] a = l.split("\\s+");
			if (a.length != 3 || !a[2].regionMatches(true, 0, "SIP/", 0, 4))
				throw new IllegalArgumentException("bad request line: " + l);
			sign = 0;
			setMethod(a[0]);
			request = a[1];
			version = a[2];
		}
	}

	/**
	 * The address a response to this request is sent to (§18.2.2, RFC 3581): the source address
	 * of the request (the "received" host), at the rport value when the Via asks for it, else
	 * at the sent-by port (5060 when absent).
	 */
	public AddrPort responseAddress() {
		String via = header.get("Via", "via");
		if (via == null)
			return apRemote;
		via = SIPheaderTable.splitList(via).get(0);
		String sentBy = via;
		int sp = via.indexOf(' ');
		if (sp >= 0)
			sentBy = via.substring(sp + 1).trim();
		int sc = sentBy.indexOf(';');
		if (sc >= 0)
			sentBy = sentBy.substring(0, sc).trim();
		SIPaddrPort ap = new SIPaddrPort(sentBy);
		String received = SIPprotocol.getParam(via, "received");
		String rport = SIPprotocol.getParam(via, "rport");
		String host = received != null && received.length() > 0 ? received
				: apRemote != null && apRemote.szAddr != null ? apRemote.szAddr : ap.szAddr;
		int port = ap.port;
		if (rport != null) {
			try {
				port = rport.length() > 0 ? Integer.parseInt(rport) : apRemote != null ? apRemote.port : port;
			} catch (NumberFormatException e) {
				// keep the sent-by port
			}
		}
		return new AddrPort(host, port);
	}

	// ---- write ----

	/** The start line without CRLF. */
	public String getStartLine() {
		if (sign == 0)
			return method + " " + request + " " + version;
		return version + " " + responsecode + " " + (reason == null ? "" : reason);
	}

	/** The message as sent: Content-Type and Content-Length follow the body. */
	public byte[] toBytes() {
		byte[] body = content == null ? new byte[0] : content.getBytes();
		String ct = content == null ? "" : content.getContentType();
		if (ct.length() > 0)
			header.replace("Content-Type", "content-type", ct);
		else
			header.remove("Content-Type", "content-type");
		header.replace("Content-Length", "content-length", Integer.toString(body.length));
		StringBuilder sb = new StringBuilder(512);
		sb.append(getStartLine()).append("\r\n");
		header.write(sb);
		sb.append("\r\n");
		byte[] h = sb.toString().getBytes(StandardCharsets.UTF_8);
		byte[] all = new byte[h.length + body.length];
		System.arraycopy(h, 0, all, 0, h.length);
		System.arraycopy(body, 0, all, h.length, body.length);
		return all;
	}

	public String toString() {
		return new String(toBytes(), StandardCharsets.UTF_8);
	}

	public SIPpacket duplicate() {
		SIPpacket p = new SIPpacket();
		p.sign = sign;
		p.method = method;
		p.request = request;
		p.hashrequest = hashrequest;
		p.responsecode = responsecode;
		p.reason = reason;
		p.version = version;
		p.seqnum = seqnum;
		p.header = header.duplicate();
		p.content = content;
		p.apRemote = apRemote;
		p.apResponsable = apResponsable;
		p.timeStamp = timeStamp;
		return p;
	}

	// ---- build ----

	/**
	 * The response to this request (§8.2.6.2): Via, From, To, Call-ID and CSeq copied, and
	 * Record-Route for a 101-299 that may set up a dialog (§12.1.1). A null reason takes the
	 * standard phrase; contact (an address or URI) becomes the Contact; content the body. The To
	 * tag is left to the caller.
	 */
	public SIPpacket composeResponse(int code, String reason, String contact, Content content) {
		SIPpacket r = new SIPpacket(code, reason);
		String[] copy = { "Via", "From", "To", "Call-ID", "CSeq" };
		for (String n : copy) {
			String k = n.toLowerCase();
			for (int i = 0; i < header.size(); i++) {
				SIPheaderTable.Field f = header.getField(i);
				if (f.key.equals(k))
					r.header.add(f.name, f.key, f.value);
			}
		}
		if (code > 100 && code < 300) {
			String[] rr = header.getArray("Record-Route", "record-route");
			if (rr != null)
				r.header.add("Record-Route", "record-route", rr);
		}
		if (contact != null && contact.length() > 0)
			r.header.add("Contact", "contact", contact.indexOf('<') >= 0 ? contact : "<" + contact + ">");
		r.content = content;
		r.method = method;
		r.hashrequest = hashrequest;
		r.seqnum = seqnum;
		r.apRemote = apRemote;
		r.apResponsable = apResponsable != null ? apResponsable : responseAddress();
		return r;
	}

	/** Sets the CSeq header field and number. */
	public void putCSeq(int seq, String method) {
		seqnum = seq;
		header.replace("CSeq", "cseq", seq + " " + method);
		if (sign != 0)
			setMethod(method);
	}

	private static final String SALT = Long.toHexString(new SecureRandom().nextLong());

	/**
	 * A branch for the Via of this request (§8.1.1.7): the magic cookie and a digest of what
	 * tells this transaction from others (Request-URI, Call-ID, From tag, CSeq), so a new CSeq
	 * gives a new branch.
	 */
	public String calcBranchID() {
		String s = SALT + '|' + request + '|' + header.get("Call-ID", "call-id") + '|'
				+ SIPprotocol.getParam(header.get("From", "from"), "tag") + '|' + header.get("CSeq", "cseq");
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(BRANCH_MAGIC);
			for (int i = 0; i < 8; i++)
				sb.append(Character.forDigit((d[i] >> 4) & 15, 16)).append(Character.forDigit(d[i] & 15, 16));
			return sb.toString();
		} catch (Exception e) {
			return BRANCH_MAGIC + Integer.toHexString(s.hashCode());
		}
	}

	/** A Via value for UDP from ap: "SIP/2.0/UDP host:port;branch=...". */
	public static String composeVia(AddrPort ap, String branch) {
		return VERSION + "/UDP " + ap.getAddrPortStr() + ";branch=" + branch;
	}

	// ---- read helpers ----

	public String getCallID() {
		return header.get("Call-ID", "call-id");
	}

	public String getFromTag() {
		return SIPprotocol.getParam(header.get("From", "from"), "tag");
	}

	public String getToTag() {
		return SIPprotocol.getParam(header.get("To", "to"), "tag");
	}

	/** Branch of the top Via. */
	public String getBranch() {
		String v = header.get("Via", "via");
		return v == null ? null : SIPprotocol.getParam(SIPheaderTable.splitList(v).get(0), "branch");
	}
}
