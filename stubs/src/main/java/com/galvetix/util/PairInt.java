/* Stand-in for the maker's com.galvetix.util library (not served by any registry): two ints. */
package com.galvetix.util;

public class PairInt {

	public int i1;

	public int i2;

	public PairInt() {
	}

	public String toString() {
		return i1 + "," + i2;
	}
}
