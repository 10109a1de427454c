/* Stand-in for the maker's com.galvetix.str library (not served by any registry): searching for
 * any one of several characters. */
package com.galvetix.str;

public class StrUtil {

	/** Index of the first character of s that occurs in chars; -1 when none. */
	public static int indexOfOneOf(String s, String chars) {
		for (int i = 0; i < s.length(); i++) {
			if (chars.indexOf(s.charAt(i)) >= 0) return i;
		}
		return -1;
	}

	/** Index, at or after from, of the first character of s that is in chars; -1 when none. */
	public static int indexOfOneOf(String s, char[] chars, int from) {
		for (int i = Math.max(0, from); i < s.length(); i++) {
			char c = s.charAt(i);
			for (int j = 0; j < chars.length; j++) {
				if (chars[j] == c) return i;
			}
		}
		return -1;
	}
}
