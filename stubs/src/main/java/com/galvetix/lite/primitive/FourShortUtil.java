/* Stand-in for the maker's com.galvetix.lite.primitive library (not served by any registry): four
 * 16-bit counters packed in one long, counter 0 in the lowest 16 bits. */
package com.galvetix.lite.primitive;

public class FourShortUtil {

	public static short get(long v, int index) {
		return (short) (v >>> (index * 16));
	}

	/** v with value added to counter index (wrapping within 16 bits). */
	public static long add(long v, int index, short value) {
		int shift = index * 16;
		long cur = (v >>> shift) & 0xffffL;
		long n = (cur + value) & 0xffffL;
		return (v & ~(0xffffL << shift)) | (n << shift);
	}
}
