/* Stand-in for the maker's com.galvetix.lite library (not served by any registry): a small list
 * holding at most one object per class: put replaces the object of the same class. Look-ups go
 * by exact class (getByClass) or by instanceof (getByInstance). Not synchronized. */
package com.galvetix.lite;

import java.util.ArrayList;

public class ClassObjectMap {

	private final ArrayList list;

	public ClassObjectMap(int capacity) {
		list = new ArrayList(capacity);
	}

	public int size() {
		return list.size();
	}

	/** The object at index i, null when out of range. */
	public Object get(int i) {
		return i >= 0 && i < list.size() ? list.get(i) : null;
	}

	public void put(Object o) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getClass() == o.getClass()) {
				list.set(i, o);
				return;
			}
		}
		list.add(o);
	}

	/** Replaces every object that is an instance of cls by o. */
	public void putByInstance(Class cls, Object o) {
		removeByInstance(cls);
		list.add(o);
	}

	public Object getByClass(Class cls) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getClass() == cls) return list.get(i);
		}
		return null;
	}

	public Object getByInstance(Class cls) {
		for (int i = 0; i < list.size(); i++) {
			if (cls.isInstance(list.get(i))) return list.get(i);
		}
		return null;
	}

	public void removeByClass(Class cls) {
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getClass() == cls) list.remove(i);
		}
	}

	public void removeByInstance(Class cls) {
		for (int i = list.size() - 1; i >= 0; i--) {
			if (cls.isInstance(list.get(i))) list.remove(i);
		}
	}
}
