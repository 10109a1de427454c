/* Stand-in for the maker's com.galvetix.util library (not served by any registry): checks that a
 * name holds only ASCII letters, digits and the named punctuation (false for null or empty). */
package com.galvetix.util;

public class CharUtilEx {

	private static boolean only(String s, String extra) {
		if (s == null || s.length() == 0) return false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_') continue;
			if (extra.indexOf(c) >= 0) continue;
			return false;
		}
		return true;
	}

	public static boolean isHalfLetterOrDigitOrUnderScore(String s) {
		return only(s, "");
	}

	public static boolean isHalfLetterOrDigitOrUnderScoreOrDot(String s) {
		return only(s, ".");
	}

	public static boolean isHalfLetterOrDigitOrUnderScoreOrHyphen(String s) {
		return only(s, "-");
	}

	public static boolean isHalfLetterOrDigitOrUnderScoreOrSpaceOrHyphen(String s) {
		return only(s, " -");
	}

	public static boolean isHalfLetterOrDigitOrUnderScoreOrSpaceOrHyphenOrDot(String s) {
		return only(s, " -.");
	}

	public static boolean isHalfLetterOrDigitOrUnderScoreOrSpaceOrHyphenOrDotOrSlash(String s) {
		return only(s, " -./");
	}
}
