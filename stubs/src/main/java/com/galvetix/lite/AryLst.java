/* Stand-in for the maker's com.galvetix.lite library (not served by any registry): an array list
 * on java.util.ArrayList with identity (==) lookups. */
package com.galvetix.lite;

import java.util.ArrayList;

public class AryLst extends ArrayList {

	private static final long serialVersionUID = 1L;

	public AryLst() {
		super();
	}

	public AryLst(int capacity) {
		super(capacity);
	}

	/** Index of the element that is the same object (==), or -1. */
	public int indexOfIdentified(Object o) {
		for (int i = 0, n = size(); i < n; i++) {
			if (get(i) == o) return i;
		}
		return -1;
	}

	public boolean containsIdentified(Object o) {
		return indexOfIdentified(o) >= 0;
	}
}
