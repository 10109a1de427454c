/* Stand-in for the maker's com.galvetix.lite library (not served by any registry): a cache that
 * keeps at most size entries, dropping the least recently used. Lookups that find nothing are
 * cheap, so count, the number of times an entry is served before it is dropped and read again
 * (0 = no limit), keeps cached data from going stale for ever. Synchronized. */
package com.galvetix.lite;

import java.util.LinkedHashMap;
import java.util.Map;

public class CacheMap {

	private final int size;
	private final int count;
	private final LinkedHashMap map;

	public CacheMap(int size, int count) {
		this.size = Math.max(1, size);
		this.count = count;
		this.map = new LinkedHashMap(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			protected boolean removeEldestEntry(Map.Entry e) {
				return size() > CacheMap.this.size;
			}
		};
	}

	public synchronized Object get(String key) {
		Object[] e = (Object[]) map.get(key);
		if (e == null) return null;
		if (count > 0) {
			int served = ((Integer) e[1]).intValue() + 1;
			if (served > count) {
				map.remove(key);
				return null;
			}
			e[1] = Integer.valueOf(served);
		}
		return e[0];
	}

	public synchronized void put(String key, Object value) {
		map.put(key, new Object[] { value, Integer.valueOf(0) });
	}

	public synchronized void remove(String key) {
		map.remove(key);
	}

	public synchronized int size() {
		return map.size();
	}
}
