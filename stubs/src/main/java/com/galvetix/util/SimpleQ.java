/* Stand-in for the maker's com.galvetix.util library (not served by any registry): a small
 * thread-safe FIFO queue of strings. */
package com.galvetix.util;

import java.util.LinkedList;

public class SimpleQ {

	private final LinkedList q = new LinkedList();

	public SimpleQ() {
	}

	public synchronized void enqueue(String s) {
		q.addLast(s);
	}

	/** The oldest entry, null when empty. */
	public synchronized String dequeue() {
		return q.isEmpty() ? null : (String) q.removeFirst();
	}

	public synchronized void remove(String s) {
		q.remove(s);
	}

	public synchronized int size() {
		return q.size();
	}
}
