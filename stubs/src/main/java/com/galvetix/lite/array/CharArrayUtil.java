/* Stand-in for the maker's com.galvetix.lite.array library (not served by any registry): writes
 * numbers as ASCII digits into byte buffers without making strings. */
package com.galvetix.lite.array;

public class CharArrayUtil {

	/** Writes the decimal digits of v into b from index at; returns the index after them. */
	public static int longToBytes(byte[] b, long v, int at) {
		String s = Long.toString(v);
		for (int i = 0; i < s.length(); i++) {
			b[at++] = (byte) s.charAt(i);
		}
		return at;
	}
}
