/* Stand-in for the maker's com.galvetix.str library (not served by any registry): searching in
 * SIP header text, skipping double-quoted parts (with backslash escapes inside them). */
package com.galvetix.str;

public class StrParse {

	/** Index of c at or after from, outside double quotes; -1 when none. */
	public static int indexOf(String s, char c, int from) {
		boolean quoted = false;
		for (int i = Math.max(0, from); i < s.length(); i++) {
			char x = s.charAt(i);
			if (quoted) {
				if (x == '\\') i++;
				else if (x == '"') quoted = false;
			} else if (x == c) {
				return i;
			} else if (x == '"') {
				quoted = true;
			}
		}
		return -1;
	}
}
