/* Stand-in for the maker's com.galvetix.lite library (not served by any registry): an RSet that
 * compares its objects by identity (==). */
package com.galvetix.lite;

public class IdentifyRSetC extends RSet {

	public IdentifyRSetC(int capacity) {
		super(capacity);
	}

	protected boolean same(Object a, Object b) {
		return a == b;
	}
}
