/* Stand-in for the maker's com.galvetix.util library (not served by any registry): a mutable int
 * passed to a method that counts. */
package com.galvetix.util;

public class IntCounter {

	public int count;

	public IntCounter() {
	}

	public String toString() {
		return String.valueOf(count);
	}
}
