/* Stand-in for the maker's com.galvetix.util library (not served by any registry): an exception
 * that is never thrown, only logged to show the calling stack. */
package com.galvetix.util;

public class TraceMethodCalls extends Exception {

	private static final long serialVersionUID = 1L;

	public TraceMethodCalls() {
		super("trace of method calls");
	}
}
