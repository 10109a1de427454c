/* Stand-in for the maker's com.galvetix.util library (not served by any registry): character-class
 * checks over strings. */
package com.galvetix.util;

public class CharUtil {

	public interface CharCheck {
		boolean check(char c);
	}

	/** ASCII letters and digits. */
	public static class CharCheckHalfLetterOrDigit implements CharCheck {
		public boolean check(char c) {
			return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
		}
	}

	/** The characters of the given string. */
	public static class CharCheckInclude implements CharCheck {
		private final String chars;

		public CharCheckInclude(String chars) {
			this.chars = chars;
		}

		public boolean check(char c) {
			return chars.indexOf(c) >= 0;
		}
	}

	/** Characters from first to last, both included. */
	public static class CharCheckRange implements CharCheck {
		private final char first, last;

		public CharCheckRange(char first, char last) {
			this.first = first;
			this.last = last;
		}

		public boolean check(char c) {
			return c >= first && c <= last;
		}
	}

	/** Whether every character passes (true for an empty string). */
	public static boolean checkAllTrue(String s, CharCheck cc) {
		for (int i = 0; i < s.length(); i++) {
			if (!cc.check(s.charAt(i))) return false;
		}
		return true;
	}

	/** Whether some character passes. */
	public static boolean checkContainsTrue(String s, CharCheck cc) {
		for (int i = 0; i < s.length(); i++) {
			if (cc.check(s.charAt(i))) return true;
		}
		return false;
	}

	/** The leading run of digits. */
	public static String getDigitsUntilNotDigit(String s) {
		int i = 0;
		while (i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '9') i++;
		return s.substring(0, i);
	}

	/** The characters that pass, in order. */
	public static StringBuilder retainChars(String s, CharCheck cc) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (cc.check(c)) sb.append(c);
		}
		return sb;
	}
}
