/* Stand-in for the maker's com.galvetix.common library (not served by any registry): the number
 * of recent errors the server keeps for display (set by init). */
package com.galvetix.common;

public class ErrorInfo {

	private static int max = 5;

	public static synchronized void init(int size) {
		max = Math.max(0, size);
	}
}
