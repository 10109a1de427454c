/* Stand-in for the maker's com.galvetix.lite library (not served by any registry): counts logins
 * per key; a key goes away when its count drops to zero. Not synchronized. */
package com.galvetix.lite;

import java.util.HashMap;

public class HashCounter {

	private final HashMap counts = new HashMap();

	public HashCounter() {
	}

	public void login(String key) {
		int[] c = (int[]) counts.get(key);
		if (c == null) counts.put(key, c = new int[1]);
		c[0]++;
	}

	public void logout(String key) {
		int[] c = (int[]) counts.get(key);
		if (c == null) return;
		if (--c[0] <= 0) counts.remove(key);
	}

	public int getCount(String key) {
		int[] c = (int[]) counts.get(key);
		return c == null ? 0 : c[0];
	}

	/** The number of keys counted. */
	public int size() {
		return counts.size();
	}

	public void clear() {
		counts.clear();
	}
}
