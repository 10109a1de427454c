/* Stand-in for the maker's com.galvetix.lite.array library (not served by any registry). */
package com.galvetix.lite.array;

public class LongAryUtil {

	public static final long[] EMPTY_ARY = new long[0];
}
