/* Stand-in for the maker's com.galvetix.str library (not served by any registry): backslash
 * escaping as used in the call logs ("a\,b") and in quoted command arguments. */
package com.galvetix.str;

import java.util.ArrayList;

public class StrEscape {

	/** s with a backslash put before each '\\' and '"', for use inside double quotes. */
	public static String escape(String s) {
		if (s == null) return "";
		StringBuilder sb = new StringBuilder(s.length() + 4);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '"') sb.append('\\');
			sb.append(c);
		}
		return sb.toString();
	}

	/** s with the escaping backslashes taken out. */
	public static String remind(String s) {
		if (s == null || s.indexOf('\\') < 0) return s;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) c = s.charAt(++i);
			sb.append(c);
		}
		return sb.toString();
	}

	/** Splits at each sep not escaped by a backslash; the parts keep their escapes. */
	public static String[] split(String s, char sep) {
		ArrayList l = new ArrayList();
		int from = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				i++;
			} else if (c == sep) {
				l.add(s.substring(from, i));
				from = i + 1;
			}
		}
		l.add(s.substring(from));
		return (String[]) l.toArray(new String[l.size()]);
	}
}
