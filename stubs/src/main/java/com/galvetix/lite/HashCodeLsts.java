/* Stand-in for the maker's com.galvetix.lite library (not served by any registry): a table of
 * Lsts chosen by the hash code of an object; the same hash code always gives the same Lst. */
package com.galvetix.lite;

import java.util.HashMap;

public class HashCodeLsts {

	private final HashMap lsts;

	public HashCodeLsts(int capacity) {
		lsts = new HashMap(Math.max(4, capacity));
	}

	/** The Lst for o's hash code, made on first use. */
	public Lst getCollectionFor(Object o) {
		Integer h = Integer.valueOf(o.hashCode());
		Lst l = (Lst) lsts.get(h);
		if (l == null) lsts.put(h, l = new Lst(4));
		return l;
	}
}
