/* Stand-in for the maker's com.galvetix.lite library (not served by any registry): a light list
 * on java.util.ArrayList with queue-style and identity (==) lookups. */
package com.galvetix.lite;

import java.util.ArrayList;

public class Lst extends ArrayList {

	private static final long serialVersionUID = 1L;

	public Lst() {
		super();
	}

	public Lst(int capacity) {
		super(capacity);
	}

	public void addFirst(Object o) {
		add(0, o);
	}

	/** Removes and returns the first element, null when empty. */
	public Object removeFirst() {
		return isEmpty() ? null : remove(0);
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

	public boolean removeIdentified(Object o) {
		int i = indexOfIdentified(o);
		if (i < 0) return false;
		remove(i);
		return true;
	}
}
