/* Stand-in for the maker's com.galvetix.lite library (not served by any registry): a set of
 * references kept in an array with holes. getRefer() hands out the array itself so that a caller
 * can scan it (up to referSize(), skipping nulls) after leaving the lock: removal only clears a
 * slot and growth makes a new array, so a scanned array never shifts under the caller. Equality
 * is equals(); IdentifyRSetC uses ==. */
package com.galvetix.lite;

public class RSet {

	protected Object[] refer;
	protected int referSize = 0;
	protected int count = 0;

	public RSet() {
		this(8);
	}

	public RSet(int capacity) {
		refer = new Object[Math.max(1, capacity)];
	}

	protected boolean same(Object a, Object b) {
		return a == b || a != null && a.equals(b);
	}

	protected int indexOf(Object o) {
		for (int i = 0; i < referSize; i++) {
			if (refer[i] != null && same(refer[i], o)) return i;
		}
		return -1;
	}

	public Object[] getRefer() {
		return refer;
	}

	public int referSize() {
		return referSize;
	}

	public int objectCount() {
		return count;
	}

	public boolean contains(Object o) {
		return indexOf(o) >= 0;
	}

	/** Adds the object in the first free slot. */
	public void setNew(Object o) {
		for (int i = 0; i < referSize; i++) {
			if (refer[i] == null) {
				refer[i] = o;
				count++;
				return;
			}
		}
		if (referSize == refer.length) {
			Object[] n = new Object[refer.length * 2];
			System.arraycopy(refer, 0, n, 0, referSize);
			refer = n;
		}
		refer[referSize++] = o;
		count++;
	}

	private void clearAt(int i) {
		refer[i] = null;
		count--;
		while (referSize > 0 && refer[referSize - 1] == null) referSize--;
	}

	public boolean remove(Object o) {
		int i = indexOf(o);
		if (i < 0) return false;
		clearAt(i);
		return true;
	}

	/** Removes and returns the first object, null when empty. */
	public Object removeFirst() {
		for (int i = 0; i < referSize; i++) {
			if (refer[i] != null) {
				Object o = refer[i];
				clearAt(i);
				return o;
			}
		}
		return null;
	}

	/** Copies the objects, in slot order, into a (which must hold objectCount() of them). */
	public Object[] toArray(Object[] a) {
		int n = 0;
		for (int i = 0; i < referSize && n < a.length; i++) {
			if (refer[i] != null) a[n++] = refer[i];
		}
		return a;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < referSize; i++) {
			if (refer[i] == null) continue;
			if (sb.length() > 1) sb.append(',');
			sb.append(refer[i]);
		}
		return sb.append(']').toString();
	}
}
