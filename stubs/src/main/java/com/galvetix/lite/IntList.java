/* Stand-in for the maker's com.galvetix.lite library (not served by any registry): a growable
 * list of primitive ints. */
package com.galvetix.lite;

public class IntList {

	private int[] data;
	private int size;

	public IntList() {
		this(8);
	}

	public IntList(int capacity) {
		data = new int[Math.max(1, capacity)];
	}

	public void addInt(int v) {
		if (size == data.length) {
			int[] n = new int[data.length * 2];
			System.arraycopy(data, 0, n, 0, size);
			data = n;
		}
		data[size++] = v;
	}

	public int getInt(int i) {
		if (i < 0 || i >= size) throw new IndexOutOfBoundsException("index " + i + ", size " + size);
		return data[i];
	}

	public int size() {
		return size;
	}

	public int[] toIntArray() {
		int[] a = new int[size];
		System.arraycopy(data, 0, a, 0, size);
		return a;
	}

	public short[] toShortArray() {
		short[] a = new short[size];
		for (int i = 0; i < size; i++) a[i] = (short) data[i];
		return a;
	}

	public byte[] toByteArray() {
		byte[] a = new byte[size];
		for (int i = 0; i < size; i++) a[i] = (byte) data[i];
		return a;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < size; i++) {
			if (i > 0) sb.append(',');
			sb.append(data[i]);
		}
		return sb.append(']').toString();
	}
}
