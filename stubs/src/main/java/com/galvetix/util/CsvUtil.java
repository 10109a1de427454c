/* Stand-in for the maker's com.galvetix.util library (not served by any registry): CSV reading
 * and writing in the usual form (comma separated, fields with a comma, quote or line break in
 * double quotes, a quote doubled inside them). */
package com.galvetix.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class CsvUtil {

	public interface ParseInterface {
		/** Called for each record, in order. */
		void eventLine(String[] fields);
	}

	/** The records of the text, each a String[]; null gives an empty list. */
	public static List parse(String text) {
		final ArrayList l = new ArrayList();
		if (text == null) return l;
		parse(new BufferedReader(new StringReader(text)), true, new ParseInterface() {
			public void eventLine(String[] fields) {
				l.add(fields);
			}
		});
		return l;
	}

	/** Reads records to the end of the reader (not closed); skipEmpty leaves out empty lines. */
	public static void parse(BufferedReader br, boolean skipEmpty, ParseInterface pi) {
		try {
			String line;
			while ((line = br.readLine()) != null) {
				if (skipEmpty && line.length() == 0) continue;
				ArrayList fields = new ArrayList();
				StringBuilder sb = new StringBuilder();
				boolean quoted = false;
				int i = 0;
				for (;;) {
					if (i >= line.length()) {
						if (quoted) {
							String next = br.readLine();
							if (next == null) break;
							sb.append('\n');
							line = next;
							i = 0;
							continue;
						}
						break;
					}
					char c = line.charAt(i++);
					if (quoted) {
						if (c == '"') {
							if (i < line.length() && line.charAt(i) == '"') {
								sb.append('"');
								i++;
							} else {
								quoted = false;
							}
						} else {
							sb.append(c);
						}
					} else if (c == '"') {
						quoted = true;
					} else if (c == ',') {
						fields.add(sb.toString());
						sb.setLength(0);
					} else {
						sb.append(c);
					}
				}
				fields.add(sb.toString());
				pi.eventLine((String[]) fields.toArray(new String[fields.size()]));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Writes one record and a CRLF. */
	public static void writeLine(Writer w, String[] fields) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) sb.append(',');
			String f = fields[i] == null ? "" : fields[i];
			if (f.indexOf(',') >= 0 || f.indexOf('"') >= 0 || f.indexOf('\n') >= 0 || f.indexOf('\r') >= 0) {
				sb.append('"').append(StringUtil.replace(f, "\"", "\"\"")).append('"');
			} else {
				sb.append(f);
			}
		}
		sb.append("\r\n");
		w.write(sb.toString());
	}
}
