/* Stand-in for the maker's com.galvetix.util.str library (not served by any registry): reads the
 * numbers of a delimited string one by one. */
package com.galvetix.util.str;

import java.util.StringTokenizer;

public class StringNumberTokenizer {

	private final StringTokenizer st;

	public StringNumberTokenizer(String s, String delims) {
		st = new StringTokenizer(s == null ? "" : s, delims);
	}

	public boolean hasMoreTokens() {
		return st.hasMoreTokens();
	}

	/** The next token as an int, def when it is not a number. */
	public int nextInt(int def) {
		String t = st.nextToken().trim();
		try {
			return Integer.parseInt(t);
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
