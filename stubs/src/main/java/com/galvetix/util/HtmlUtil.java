/* Stand-in for the maker's com.galvetix.util library (not served by any registry): escaping of text
 * for HTML pages and for quoted script strings. */
package com.galvetix.util;

public class HtmlUtil {

	/** Escapes &amp; &lt; &gt; " and ' for HTML text and attributes; null gives "". */
	public static String escape(Object o) {
		if (o == null) return "";
		String s = o.toString();
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String script(Object o, boolean sq) {
		if (o == null) return "";
		String s = o.toString();
		StringBuilder sb = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\'': if (sq) sb.append("\\'"); else sb.append(c); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003c"); break;
			case '>': sb.append("\\u003e"); break;
			case '&': sb.append("\\u0026"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Escapes for a double-quoted script string. */
	public static String escapeDq(Object o) {
		return script(o, false);
	}

	/** Escapes for a single- or double-quoted script string. */
	public static String escapeDqSq(Object o) {
		return script(o, true);
	}

	public static String escapeDqSq(short v) {
		return String.valueOf(v);
	}

	/** HTML-escaped text for a table cell: line breaks become &lt;br&gt;, empty text &amp;nbsp;. */
	public static String toTableString(Object o) {
		String s = o == null ? "" : o.toString();
		if (s.length() == 0) return "&nbsp;";
		return StringUtil.replace(StringUtil.replace(escape(s), "\r\n", "<br>"), "\n", "<br>");
	}

	/** As toTableString(o), the text first cut to max characters with "..." appended. */
	public static String toTableString(Object o, int max) {
		String s = o == null ? "" : o.toString();
		if (max > 0 && s.length() > max) s = s.substring(0, max) + "...";
		return toTableString(s);
	}
}
