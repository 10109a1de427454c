/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.subscribe, not served by
 * any registry): every subscription of the process (served or made) by its id (srid). */
package com.galvetix.net.sip.subscribe;

import java.util.Enumeration;
import java.util.Hashtable;

public class SubscribeTable {
	private static final Hashtable tbl = new Hashtable();
	private static final Object lock = new Object();
	private static int lastId = 0;

	static int newId() {
		synchronized (lock) {
			return ++lastId;
		}
	}

	public static Object getLock() {
		return lock;
	}

	public static SubscribeRecord get(int srid) {
		return (SubscribeRecord) tbl.get(Integer.valueOf(srid));
	}

	public static void put(SubscribeRecord r) {
		synchronized (lock) {
			tbl.put(Integer.valueOf(r.srid), r);
		}
	}

	public static void remove(SubscribeRecord r) {
		synchronized (lock) {
			if (tbl.get(Integer.valueOf(r.srid)) == r)
				tbl.remove(Integer.valueOf(r.srid));
		}
	}

	public static Enumeration elements() {
		return tbl.elements();
	}

	public static int size() {
		return tbl.size();
	}
}
