/* Stand-in for the maker's com.galvetix.net.content library (not served by any registry):
 * a multipart body (RFC 2046 §5.1), split into its parts so that Content.getContent can pick
 * one, e.g. the SDP of a multipart/mixed INVITE. */
package com.galvetix.net.content;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Multipart extends Content {
	public final List<Content> parts = new ArrayList<Content>();

	public Multipart() {
		super("multipart/mixed");
	}

	private String boundary() {
		String b = null;
		for (String p : params.split(";")) {
			int eq = p.indexOf('=');
			if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase("boundary")) {
				b = p.substring(eq + 1).trim();
				if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1)
					b = b.substring(1, b.length() - 1);
			}
		}
		return b;
	}

	public void setData(byte[] data) {
		super.setData(data);
		parts.clear();
		String b = boundary();
		if (b == null)
			return;
		String text = new String(raw, StandardCharsets.ISO_8859_1);
		String delim = "--" + b;
		int i = text.indexOf(delim);
		while (i >= 0) {
			int start = text.indexOf('\n', i);
			if (start < 0 || text.startsWith(delim + "--", i))
				break;
			start++;
			int next = text.indexOf("\n" + delim, start);
			if (next < 0)
				break;
			int end = next > start && text.charAt(next - 1) == '\r' ? next - 1 : next;
			String part = text.substring(start, end);
			int sep = part.indexOf("\r\n\r\n");
			int skip = 4;
			if (sep < 0) {
				sep = part.indexOf("\n\n");
				skip = 2;
			}
			String ctype = "text/plain";
			String head = sep < 0 ? "" : part.substring(0, sep);
			for (String line : head.split("\r?\n")) {
				int c = line.indexOf(':');
				if (c > 0 && line.substring(0, c).trim().equalsIgnoreCase("Content-Type"))
					ctype = line.substring(c + 1).trim();
			}
			byte[] body = (sep < 0 ? part : part.substring(sep + skip)).getBytes(StandardCharsets.ISO_8859_1);
			parts.add(Content.newContent(ctype, body, 0, body.length));
			i = next + 1;
		}
	}
}
