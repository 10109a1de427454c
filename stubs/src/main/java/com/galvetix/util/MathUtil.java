/* Stand-in for the maker's com.galvetix.util library (not served by any registry): random numbers in a
 * range, both ends included (the ends may come in either order). */
package com.galvetix.util;

import java.util.concurrent.ThreadLocalRandom;

public class MathUtil {

	public static int random(int a, int b) {
		int lo = Math.min(a, b), hi = Math.max(a, b);
		return (int) ThreadLocalRandom.current().nextLong(lo, (long) hi + 1);
	}

	public static long random(long a, long b) {
		long lo = Math.min(a, b), hi = Math.max(a, b);
		if (hi == Long.MAX_VALUE) return ThreadLocalRandom.current().nextLong(lo, hi);
		return ThreadLocalRandom.current().nextLong(lo, hi + 1);
	}
}
