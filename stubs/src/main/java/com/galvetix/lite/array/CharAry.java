/* Stand-in for the maker's com.galvetix.lite.array library (not served by any registry): a small
 * set of chars in a char array (null is the empty set). Removing clears the slot to '\0'. */
package com.galvetix.lite.array;

public class CharAry {

	public static boolean contains(char[] a, char c) {
		if (a == null) return false;
		for (int i = 0; i < a.length; i++) {
			if (a[i] == c) return true;
		}
		return false;
	}

	/** a with c added (a itself when it already holds c or has a free slot). */
	public static char[] setIfNotContains(char[] a, char c) {
		if (a == null) return new char[] { c };
		if (contains(a, c)) return a;
		for (int i = 0; i < a.length; i++) {
			if (a[i] == 0) {
				a[i] = c;
				return a;
			}
		}
		char[] n = new char[a.length + 1];
		System.arraycopy(a, 0, n, 0, a.length);
		n[a.length] = c;
		return n;
	}

	public static void remove(char[] a, char c) {
		if (a == null) return;
		for (int i = 0; i < a.length; i++) {
			if (a[i] == c) a[i] = 0;
		}
	}
}
