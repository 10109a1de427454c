/* Stand-in for the maker's com.galvetix.util library (not served by any registry): small array
 * helpers. */
package com.galvetix.util;

public class ArrayUtil {

	public static byte[] addLast(byte[] a, byte b) {
		byte[] n = new byte[a == null ? 1 : a.length + 1];
		if (a != null) System.arraycopy(a, 0, n, 0, a.length);
		n[n.length - 1] = b;
		return n;
	}

	public static int[] addLast(int[] a, int v) {
		int[] n = new int[a == null ? 1 : a.length + 1];
		if (a != null) System.arraycopy(a, 0, n, 0, a.length);
		n[n.length - 1] = v;
		return n;
	}

	/** Same length and equal elements (two nulls are equal). */
	public static boolean equals(String[] a, String[] b) {
		return java.util.Arrays.equals(a, b);
	}

	public static int indexOf(byte[] a, byte b) {
		return Util.getArrayIndexOf(a, b);
	}

	public static byte[] removeAt(byte[] a, int i) {
		byte[] n = new byte[a.length - 1];
		System.arraycopy(a, 0, n, 0, i);
		System.arraycopy(a, i + 1, n, i, a.length - i - 1);
		return n;
	}

	/** The elements of a, in order, without repeats and without those absent from known. */
	public static byte[] removeDuplicateAndRemoveUnknown(byte[] a, byte[] known) {
		byte[] r = new byte[a.length];
		int n = 0;
		for (int i = 0; i < a.length; i++) {
			if (Util.getArrayIndexOf(known, a[i]) < 0) continue;
			if (Util.getArrayIndexOf(r, a[i], 0, n) >= 0) continue;
			r[n++] = a[i];
		}
		byte[] t = new byte[n];
		System.arraycopy(r, 0, t, 0, n);
		return t;
	}

	/** "1,2,3" for {1,2,3}. */
	public static String toStringWithoutCurlyBracket(byte[] a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; a != null && i < a.length; i++) {
			if (i > 0) sb.append(',');
			sb.append(a[i]);
		}
		return sb.toString();
	}
}
