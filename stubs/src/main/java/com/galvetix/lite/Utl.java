/* Stand-in for the maker's com.galvetix.lite library (not served by any registry): list helpers. */
package com.galvetix.lite;

import java.util.List;

public class Utl {

	/** Adds to dst the elements of src rotated to begin at index start (wrapping round). */
	public static void shiftStartIndex(List src, int start, List dst) {
		int n = src.size();
		for (int i = 0; i < n; i++) {
			dst.add(src.get((start + i) % n));
		}
	}
}
