/* Stand-in for the maker's com.galvetix.lite library (not served by any registry): a growable
 * list of primitive longs. */
package com.galvetix.lite;

public class LongList {

	private long[] data;
	private int size;

	public LongList() {
		this(8);
	}

	public LongList(int capacity) {
		data = new long[Math.max(1, capacity)];
	}

	public void addLong(long v) {
		if (size == data.length) {
			long[] n = new long[data.length * 2];
			System.arraycopy(data, 0, n, 0, size);
			data = n;
		}
		data[size++] = v;
	}

	public long getLong(int i) {
		if (i < 0 || i >= size) throw new IndexOutOfBoundsException("index " + i + ", size " + size);
		return data[i];
	}

	/** Removes the element at index i. */
	public void remove(int i) {
		if (i < 0 || i >= size) throw new IndexOutOfBoundsException("index " + i + ", size " + size);
		System.arraycopy(data, i + 1, data, i, size - i - 1);
		size--;
	}

	/** Removes the first element equal to v. */
	public void removeLong(long v) {
		for (int i = 0; i < size; i++) {
			if (data[i] == v) {
				remove(i);
				return;
			}
		}
	}

	public int size() {
		return size;
	}

	public void clear() {
		size = 0;
	}

	public long[] toLongArray() {
		long[] a = new long[size];
		System.arraycopy(data, 0, a, 0, size);
		return a;
	}
}
