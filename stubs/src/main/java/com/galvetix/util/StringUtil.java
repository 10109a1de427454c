/* Stand-in for the maker's com.galvetix.util library (not served by any registry): string
 * splitting (null or "" gives no items), joining, trimming and lenient number parsing. Escaping
 * (escape / the "WithEscape" splits) puts a backslash before '\\', '"' and ',' and writes newline
 * and CR as \n and \r; a double-quoted part keeps separators inside it. */
package com.galvetix.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

	public static final String[] EMPTY_STR_ARRAY = new String[0];

	/** The element at i, or "" when the array is null or shorter. */
	public static String at(String[] a, int i) {
		if (a == null || i < 0 || i >= a.length || a[i] == null) return "";
		return a[i];
	}

	/** The character c repeated n times. */
	public static String charToString(char c, int n) {
		StringBuilder sb = new StringBuilder(Math.max(0, n));
		for (int i = 0; i < n; i++) sb.append(c);
		return sb.toString();
	}

	/** How many times c occurs in s. */
	public static int contains(String s, char c) {
		if (s == null) return 0;
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == c) n++;
		}
		return n;
	}

	/** Whether one of the sep-separated, trimmed items of s equals item. */
	public static boolean containsInSeparatedAndTrim(String s, String item, char sep) {
		if (s == null) return false;
		String[] a = separateToArrayWithTrim(s, sep);
		for (int i = 0; i < a.length; i++) {
			if (a[i].equals(item)) return true;
		}
		return false;
	}

	public static String escape(String s) {
		if (s == null) return "";
		StringBuilder sb = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\':
			case '"':
			case ',':
				sb.append('\\').append(c);
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Index of the first element that starts with prefix, or -1. */
	public static int getIndexOfStartsWith(String[] a, String prefix) {
		if (a == null) return -1;
		for (int i = 0; i < a.length; i++) {
			if (a[i] != null && a[i].startsWith(prefix)) return i;
		}
		return -1;
	}

	/** The first n characters (the whole string when shorter). */
	public static String getLeft(String s, int n) {
		if (s == null) return null;
		return s.length() <= n ? s : s.substring(0, n);
	}

	/** The part before the first sep; the whole string when sep does not occur. */
	public static String getLeft(String s, String sep) {
		if (s == null) return null;
		int i = s.indexOf(sep);
		return i < 0 ? s : s.substring(0, i);
	}

	/** The part before the last sep; the whole string when sep does not occur. */
	public static String getLeftLastOf(String s, String sep) {
		if (s == null) return null;
		int i = s.lastIndexOf(sep);
		return i < 0 ? s : s.substring(0, i);
	}

	/** The part after the first sep; "" when sep does not occur. */
	public static String getRight(String s, String sep) {
		if (s == null) return null;
		int i = s.indexOf(sep);
		return i < 0 ? "" : s.substring(i + sep.length());
	}

	/** The part after the last sep; the whole string when sep does not occur. */
	public static String getRightLastOf(String s, String sep) {
		if (s == null) return null;
		int i = s.lastIndexOf(sep);
		return i < 0 ? s : s.substring(i + sep.length());
	}

	public static String join(List l, String sep) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < l.size(); i++) {
			if (i > 0) sb.append(sep);
			sb.append(l.get(i));
		}
		return sb.toString();
	}

	public static String join(String[] a, String sep) {
		if (a == null) return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.length; i++) {
			if (i > 0) sb.append(sep);
			sb.append(a[i]);
		}
		return sb.toString();
	}

	public static String joinWithConvertingNullToEmptyString(String[] a, String sep) {
		if (a == null) return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.length; i++) {
			if (i > 0) sb.append(sep);
			if (a[i] != null) sb.append(a[i]);
		}
		return sb.toString();
	}

	/** s cut to at most max characters. */
	public static String maxlen(String s, int max) {
		if (s == null) return null;
		return s.length() <= max ? s : s.substring(0, max);
	}

	/** Integer.parseInt of the trimmed string (throws NumberFormatException). */
	public static int parseInt(String s) {
		return Integer.parseInt(s.trim());
	}

	/** Parses the digits starting at index from (stops at the first non-digit); 0 when none. */
	public static int parseIntAsLongAsDigit(String s, int from) {
		int v = 0;
		for (int i = from; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') break;
			v = v * 10 + (c - '0');
		}
		return v;
	}

	/** s without the suffix, when it ends with it. */
	public static String removeBack(String s, String suffix) {
		if (s != null && s.endsWith(suffix)) return s.substring(0, s.length() - suffix.length());
		return s;
	}

	/** s without the prefix, when it starts with it. */
	public static String removeHead(String s, String prefix) {
		if (s != null && s.startsWith(prefix)) return s.substring(prefix.length());
		return s;
	}

	/** s without the leading run of c. */
	public static String removeHeadChars(String s, char c) {
		if (s == null) return null;
		int i = 0;
		while (i < s.length() && s.charAt(i) == c) i++;
		return s.substring(i);
	}

	/** Replaces every occurrence of from by to. */
	public static String replace(CharSequence s, String from, String to) {
		if (s == null) return null;
		if (from == null || from.length() == 0) return s.toString();
		return s.toString().replace(from, to == null ? "" : to);
	}

	/** Replaces every occurrence of from by to in sb itself. */
	public static void replace(StringBuilder sb, String from, String to) {
		replace(sb, from, to, 0);
	}

	/** Replaces every occurrence of from by to in sb, starting the search at index start. */
	public static void replace(StringBuilder sb, String from, String to, int start) {
		if (from == null || from.length() == 0) return;
		int i = sb.indexOf(from, start);
		while (i >= 0) {
			sb.replace(i, i + from.length(), to);
			i = sb.indexOf(from, i + to.length());
		}
	}

	/** s padded on the left with c to width characters. */
	public static String rightAlignment(String s, int width, char c) {
		StringBuilder sb = new StringBuilder(width);
		for (int i = s.length(); i < width; i++) sb.append(c);
		return sb.append(s).toString();
	}

	/** Splits s at sep; null or "" gives no items. */
	private static void split(List out, String s, String sep, boolean trim, boolean excludeEmpty) {
		if (s == null || s.length() == 0) return;
		int from = 0;
		for (;;) {
			int i = sep.length() == 0 ? -1 : s.indexOf(sep, from);
			String item = i < 0 ? s.substring(from) : s.substring(from, i);
			if (trim) item = item.trim();
			if (!excludeEmpty || item.length() > 0) out.add(item);
			if (i < 0) break;
			from = i + sep.length();
		}
	}

	public static void separate(List out, String s, char sep) {
		split(out, s, String.valueOf(sep), false, false);
	}

	public static void separate(List out, String s, String sep) {
		split(out, s, sep, false, false);
	}

	public static void separateWithTrim(List out, String s, char sep) {
		split(out, s, String.valueOf(sep), true, false);
	}

	public static void separateWithTrimAndExcludeEmpty(List out, String s, char sep) {
		split(out, s, String.valueOf(sep), true, true);
	}

	private static String[] toArray(String s, String sep, boolean trim, boolean excludeEmpty) {
		if (s == null) return EMPTY_STR_ARRAY;
		ArrayList l = new ArrayList();
		split(l, s, sep, trim, excludeEmpty);
		return (String[]) l.toArray(new String[l.size()]);
	}

	public static String[] separateToArray(String s, char sep) {
		return toArray(s, String.valueOf(sep), false, false);
	}

	public static String[] separateToArray(String s, String sep) {
		return toArray(s, sep, false, false);
	}

	public static String[] separateToArrayWithTrim(String s, char sep) {
		return toArray(s, String.valueOf(sep), true, false);
	}

	public static String[] separateToArrayWithTrim(String s, String sep) {
		return toArray(s, sep, true, false);
	}

	public static String[] separateToArrayWithTrimAndExcludeEmpty(String s, char sep) {
		return toArray(s, String.valueOf(sep), true, true);
	}

	public static String[] separateToArrayWithTrimAndExcludeEmpty(String s, String sep) {
		return toArray(s, sep, true, true);
	}

	/**
	 * Splits at sep outside double quotes and not after a backslash. With unescape the quotes and
	 * backslashes are taken out (\n and \r become newline and CR); with trim each item is trimmed.
	 */
	public static String[] separateToArrayWithEscape(String s, char sep, boolean unescape, boolean trim) {
		if (s == null || s.length() == 0) return EMPTY_STR_ARRAY;
		ArrayList l = new ArrayList();
		StringBuilder sb = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				if (unescape) {
					sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
				} else {
					sb.append(c).append(n);
				}
			} else if (c == '"') {
				quoted = !quoted;
				if (!unescape) sb.append(c);
			} else if (c == sep && !quoted) {
				l.add(trim ? sb.toString().trim() : sb.toString());
				sb.setLength(0);
			} else {
				sb.append(c);
			}
		}
		l.add(trim ? sb.toString().trim() : sb.toString());
		return (String[]) l.toArray(new String[l.size()]);
	}

	/** Trimmed items parsed as bytes; items that are not numbers are skipped. */
	public static byte[] separateToByteArray(String s, char sep) {
		int[] a = separateToIntArray(s, String.valueOf(sep));
		byte[] b = new byte[a.length];
		for (int i = 0; i < a.length; i++) b[i] = (byte) a[i];
		return b;
	}

	public static int[] separateToIntArray(String s, char sep) {
		return separateToIntArray(s, String.valueOf(sep));
	}

	/** Trimmed items parsed as ints; items that are not numbers are skipped. */
	public static int[] separateToIntArray(String s, String sep) {
		String[] a = toArray(s, sep, true, true);
		int[] r = new int[a.length];
		int n = 0;
		for (int i = 0; i < a.length; i++) {
			try {
				r[n] = Integer.parseInt(a[i]);
				n++;
			} catch (NumberFormatException e) {
			}
		}
		if (n == r.length) return r;
		int[] t = new int[n];
		System.arraycopy(r, 0, t, 0, n);
		return t;
	}

	/** Trimmed items parsed as ints, an item that is not a number giving def. */
	public static int[] separateToIntArray(String s, char sep, int def) {
		String[] a = toArray(s, String.valueOf(sep), true, true);
		int[] r = new int[a.length];
		for (int i = 0; i < a.length; i++) r[i] = toInt(a[i], def);
		return r;
	}

	/** Integer.parseInt of s.substring(begin, end) (throws NumberFormatException). */
	public static int substrParseInt(String s, int begin, int end) {
		return Integer.parseInt(s.substring(begin, end).trim());
	}

	/** s.substring(begin, end) as an int, def when it is not a number or out of range. */
	public static int substrToInt(String s, int begin, int end, int def) {
		if (s == null || begin < 0 || end > s.length() || begin > end) return def;
		return toInt(s.substring(begin, end), def);
	}

	public static String substrTrim(String s, int begin, int end) {
		return s.substring(begin, end).trim();
	}

	/** "true"/"on"/"yes"/"1" give true, "false"/"off"/"no"/"0" false, anything else def. */
	public static boolean toBoolean(String s, boolean def) {
		if (s == null) return def;
		s = s.trim();
		if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("on") || s.equalsIgnoreCase("yes") || s.equals("1")) return true;
		if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("off") || s.equalsIgnoreCase("no") || s.equals("0")) return false;
		return def;
	}

	public static byte toByte(String s, byte def) {
		if (s == null) return def;
		try {
			return Byte.parseByte(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static short toShort(String s, short def) {
		if (s == null) return def;
		try {
			return Short.parseShort(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static int toInt(String s, int def) {
		if (s == null) return def;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static long toLong(String s, long def) {
		if (s == null) return def;
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The trimmed string when it is a whole number, else def. */
	public static String toNumStr(String s, String def) {
		if (s == null) return def;
		s = s.trim();
		try {
			Long.parseLong(s);
			return s;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static String toLowerCase(String s) {
		return s == null ? null : s.toLowerCase(java.util.Locale.ENGLISH);
	}
}
