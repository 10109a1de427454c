/* Stand-in for the maker's com.galvetix.net.content library (not served by any registry):
 * the body of a SIP message, typed by its MIME type (RFC 3261 §20.15). A received body is
 * turned into the class named after its type: "application/x-monitor-status-board" →
 * com.galvetix.net.content.application.X_monitor_status_board, "text/plain" →
 * com.galvetix.net.content.text.Plain; other types stay a plain Content holding the bytes. */
package com.galvetix.net.content;

import java.nio.charset.StandardCharsets;

public class Content {
	/** MIME type in lower case, e.g. "application/sdp". */
	protected String mimetype;
	/** Content-Type parameters as written after the type (e.g. ";charset=UTF-8"), or "". */
	protected String params = "";
	/** The bytes of a body no subclass parses. */
	protected byte[] raw = new byte[0];
	/** Content-Type as received, written back unchanged while params stay as read. */
	protected String written;

	public Content() {
		this("application/octet-stream");
	}

	protected Content(String mimetype) {
		this.mimetype = mimetype;
	}

	/** A body of the given Content-Type header value holding these bytes. */
	public Content(String contentType, byte[] data) {
		setContentType(contentType);
		setData(data);
	}

	public void setContentType(String contentType) {
		String s = contentType == null ? "" : contentType.trim();
		int sc = s.indexOf(';');
		mimetype = (sc < 0 ? s : s.substring(0, sc)).trim().toLowerCase();
		params = sc < 0 ? "" : s.substring(sc);
		written = s;
	}

	/** The Content-Type header value. */
	public String getContentType() {
		String t = mimetype + params;
		return written != null && written.equalsIgnoreCase(t) ? written : t;
	}

	public String getMimeType() {
		return mimetype;
	}

	/** The hash of the MIME type, e.g. "application/sdp".hashCode(). */
	public int getContentCode() {
		return mimetype.hashCode();
	}

	/** Replaces the body with these bytes (subclasses parse them). */
	public void setData(byte[] data) {
		raw = data == null ? new byte[0] : data;
	}

	/** The body as sent. */
	public byte[] getBytes() {
		return raw;
	}

	public int getSize() {
		return getBytes().length;
	}

	public String toString() {
		return new String(getBytes(), StandardCharsets.UTF_8);
	}

	/** Class name for a MIME type by the naming rule of this package. */
	static String className(String mimetype) {
		int sl = mimetype.indexOf('/');
		if (sl <= 0 || sl == mimetype.length() - 1)
			return null;
		String type = mimetype.substring(0, sl);
		String sub = mimetype.substring(sl + 1);
		StringBuilder sb = new StringBuilder();
		for (char c : sub.toCharArray())
			sb.append(Character.isLetterOrDigit(c) ? c : '_');
		if (!type.matches("[a-z]+") || sb.length() == 0)
			return null;
		sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
		return "com.galvetix.net.content." + type + "." + sb;
	}

	/** A body built from received bytes: the class of its MIME type, else a plain Content. */
	public static Content newContent(String contentType, byte[] buf, int off, int len) {
		byte[] data = new byte[len];
		System.arraycopy(buf, off, data, 0, len);
		Content c = null;
		String probe = contentType == null ? "" : contentType.trim().toLowerCase();
		if (probe.indexOf(';') >= 0)
			probe = probe.substring(0, probe.indexOf(';')).trim();
		String cn = className(probe);
		if (probe.startsWith("multipart/"))
			c = new Multipart();
		else if (cn != null) {
			try {
				Class<?> cls = Class.forName(cn);
				if (Content.class.isAssignableFrom(cls))
					c = (Content) cls.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException | LinkageError e) {
				c = null;
			}
		}
		if (c == null)
			c = new Content();
		c.setContentType(contentType);
		c.setData(data);
		return c;
	}

	/**
	 * The body of this MIME type: content itself when it is of that type, the first such part of
	 * a multipart body, else null.
	 */
	public static Content getContent(Content content, String mimetype) {
		if (content == null || mimetype == null)
			return null;
		String m = mimetype.trim().toLowerCase();
		if (m.equals(content.mimetype))
			return content;
		if (content instanceof Multipart) {
			for (Content p : ((Multipart) content).parts) {
				Content r = getContent(p, m);
				if (r != null)
					return r;
			}
		}
		return null;
	}
}
