/* Stand-in for the maker's com.galvetix.util library (not served by any registry): wildcard
 * matching, version comparison and escaped joining/splitting (a backslash before the separator
 * and before a backslash). */
package com.galvetix.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtilEx {

	/** Compares dotted version numbers part by part as numbers ("3.10" after "3.9"). */
	public static int compareVersionNumber(String a, String b) {
		String[] pa = StringUtil.separateToArrayWithTrim(a == null ? "" : a, '.');
		String[] pb = StringUtil.separateToArrayWithTrim(b == null ? "" : b, '.');
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i] : "0", y = i < pb.length ? pb[i] : "0";
			int nx = StringUtil.parseIntAsLongAsDigit(x, 0), ny = StringUtil.parseIntAsLongAsDigit(y, 0);
			if (nx != ny) return nx < ny ? -1 : 1;
			if (nx == ny && !x.equals(y) && !(isNum(x) && isNum(y))) return x.compareTo(y) < 0 ? -1 : 1;
		}
		return 0;
	}

	private static boolean isNum(String x) {
		return x.length() > 0 && x.chars().allMatch(Character::isDigit);
	}

	/** Whether a[ia..ia+len) equals b[ib..ib+len). */
	public static boolean equalsSubseq(String a, int ia, String b, int ib, int len) {
		if (a == null || b == null || len <= 0) return false;
		return a.regionMatches(ia, b, ib, len);
	}

	/** a when set (not null or empty), else b. */
	public static String getOne(String a, String b) {
		return a != null && a.length() > 0 ? a : b;
	}

	private static String esc(String s, String sep) {
		if (s == null) return "";
		return StringUtil.replace(StringUtil.replace(s, "\\", "\\\\"), sep, "\\" + sep);
	}

	public static String joinEscape(String[] a, String sep) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; a != null && i < a.length; i++) {
			if (i > 0) sb.append(sep);
			sb.append(esc(a[i], sep));
		}
		return sb.toString();
	}

	/** Splits at sep where it is not escaped by a backslash, taking the escapes out. */
	public static String[] separateEscape(String s, String sep) {
		ArrayList l = new ArrayList();
		split(l, s, sep);
		return (String[]) l.toArray(new String[l.size()]);
	}

	public static void separateByCommaAndEscape(List out, String s) {
		split(out, s, ",");
	}

	private static void split(List out, String s, String sep) {
		if (s == null) return;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length();) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				sb.append(s.charAt(i + 1));
				i += 2;
			} else if (s.startsWith(sep, i)) {
				out.add(sb.toString());
				sb.setLength(0);
				i += sep.length();
			} else {
				sb.append(c);
				i++;
			}
		}
		out.add(sb.toString());
	}

	/** Whether s matches the pattern, '*' standing for any run of characters and '?' for one. */
	public static boolean matchWildcardString(String s, String pattern) {
		if (s == null || pattern == null) return false;
		return match(s, 0, pattern, 0, '*', '?');
	}

	/** As matchWildcardString with the SQL wildcards '%' and '_'. */
	public static boolean matchSqlWildcardString(String s, String pattern) {
		if (s == null || pattern == null) return false;
		return match(s, 0, pattern, 0, '%', '_');
	}

	private static boolean match(String s, int i, String p, int j, char many, char one) {
		int star = -1, mark = 0;
		while (i < s.length()) {
			if (j < p.length() && (p.charAt(j) == one || p.charAt(j) == s.charAt(i))) {
				i++;
				j++;
			} else if (j < p.length() && p.charAt(j) == many) {
				star = j++;
				mark = i;
			} else if (star >= 0) {
				j = star + 1;
				i = ++mark;
			} else {
				return false;
			}
		}
		while (j < p.length() && p.charAt(j) == many) j++;
		return j == p.length();
	}

	/** "a:1;b:2" with ':' and ';' gives {{"a","1"},{"b","2"}}; a part without ':' gives {x, x}. */
	public static String[][] toPairArray(String s, char inner, char outer) {
		String[] parts = StringUtil.separateToArrayWithTrimAndExcludeEmpty(s == null ? "" : s, outer);
		String[][] r = new String[parts.length][];
		for (int i = 0; i < parts.length; i++) {
			int k = parts[i].indexOf(inner);
			r[i] = k < 0 ? new String[] { parts[i], parts[i] } : new String[] { parts[i].substring(0, k), parts[i].substring(k + 1) };
		}
		return r;
	}
}
