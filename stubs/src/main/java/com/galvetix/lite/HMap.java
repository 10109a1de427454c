/* Stand-in for the maker's com.galvetix.lite library (not served by any registry): a hash map that
 * keeps its entries in insertion order and can be read and changed by index. */
package com.galvetix.lite;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class HMap extends AbstractMap implements Map, Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList keys;
	private ArrayList values;
	private HashMap index;

	public HMap() {
		this(8);
	}

	public HMap(int capacity) {
		keys = new ArrayList(capacity);
		values = new ArrayList(capacity);
		index = new HashMap(Math.max(4, capacity * 4 / 3 + 1));
	}

	public int size() {
		return keys.size();
	}

	public boolean containsKey(Object key) {
		return index.containsKey(key);
	}

	public Object get(Object key) {
		Integer i = (Integer) index.get(key);
		return i == null ? null : values.get(i.intValue());
	}

	public Object put(Object key, Object value) {
		Integer i = (Integer) index.get(key);
		if (i != null) {
			return values.set(i.intValue(), value);
		}
		index.put(key, Integer.valueOf(keys.size()));
		keys.add(key);
		values.add(value);
		return null;
	}

	public Object remove(Object key) {
		Integer i = (Integer) index.get(key);
		if (i == null) return null;
		Object old = values.get(i.intValue());
		remove(i.intValue());
		return old;
	}

	/** Index of the key, -1 when absent. */
	public int getIndex(Object key) {
		Integer i = (Integer) index.get(key);
		return i == null ? -1 : i.intValue();
	}

	public Object getKey(int i) {
		return keys.get(i);
	}

	public Object getValue(int i) {
		return values.get(i);
	}

	public void setValue(int i, Object value) {
		values.set(i, value);
	}

	/** Removes the entry at index i; later entries move down by one. */
	public void remove(int i) {
		Object key = keys.remove(i);
		values.remove(i);
		index.remove(key);
		for (int j = i, n = keys.size(); j < n; j++) {
			index.put(keys.get(j), Integer.valueOf(j));
		}
	}

	public void putHMap(HMap m) {
		for (int i = 0, n = m.size(); i < n; i++) {
			put(m.getKey(i), m.getValue(i));
		}
	}

	public void clear() {
		keys.clear();
		values.clear();
		index.clear();
	}

	public void trimToSize() {
		keys.trimToSize();
		values.trimToSize();
	}

	public Object clone() {
		HMap m = new HMap(size());
		m.putHMap(this);
		return m;
	}

	public Set entrySet() {
		return new AbstractSet() {
			public int size() {
				return keys.size();
			}

			public Iterator iterator() {
				return new Iterator() {
					int next = 0;
					int last = -1;

					public boolean hasNext() {
						return next < keys.size();
					}

					public Object next() {
						if (next >= keys.size()) throw new NoSuchElementException();
						last = next++;
						final int at = last;
						return new Map.Entry() {
							public Object getKey() {
								return keys.get(at);
							}

							public Object getValue() {
								return values.get(at);
							}

							public Object setValue(Object v) {
								return values.set(at, v);
							}
						};
					}

					public void remove() {
						if (last < 0) throw new IllegalStateException();
						HMap.this.remove(last);
						next = last;
						last = -1;
					}
				};
			}
		};
	}
}
