/*
 * Refuses a second dial of the same destination within a set number of milliseconds. Each accepted
 * dial is stored as a NumberAndTime, and entries older than the interval are pruned from the front
 * of the list before each check.
 */
package com.galvetix.cti.util;

import com.galvetix.lite.HashCodeLsts;
import com.galvetix.lite.Lst;

public class DestinationIntervalChecker implements DestinationChecker {
	
	/**
	 * Window length in milliseconds. A destination dialed less than this long ago is refused.
	 */
	protected final int interval;
	protected final HashCodeLsts lst;

	public DestinationIntervalChecker(int interval) {
		this(interval, 6);
	}

	public DestinationIntervalChecker(int interval, int initsize) {
		this.interval = interval;
		this.lst = new HashCodeLsts(initsize);
	}

	/**
	 * Synchronized because the pruning, the check and the add must act as one step on the shared
	 * lists. Otherwise two threads could both accept the same number.
	 */
	public synchronized boolean dial(String destination) {
		final long now = System.currentTimeMillis();
		final long checktime = now - interval;
		final NumberAndTime number = new NumberAndTime(destination, now);
		final Lst l = (Lst) lst.getCollectionFor(number);

		// Pruning stops at the first entry still inside the window. This relies on entries being
		// appended in time order, so the oldest are at the head.
		while (!l.isEmpty()) {
			final NumberAndTime num = (NumberAndTime) l.get(0);
			if (num.time >= checktime)
				break;
			l.removeFirst();
		}

		// NumberAndTime.equals compares only the number, so this finds an earlier dial of the
		// destination whatever its time.
		if (l.contains(number)) {
			return false;
		}
		l.add(number);
		return true;
	}

	/**
	 * Sixteen dials 300 ms apart take about 5 s, well inside the 40000 ms window. So every
	 * repeated number in the run should print false.
	 */
	public static void main(String args[]) throws Exception {
		final String[] dest = { "551211", "551111", "551211", "5513311",
				"551111", "551411", "5512211", "5513311", "551211", "551111",
				"551211", "5513311", "551111", "551411", "5512211", "5513311" };
		final DestinationIntervalChecker didck = new DestinationIntervalChecker(
				40000);
		for (int i = 0; i < dest.length; i++) {
			System.out.print(dest[i]);
			System.out.println("=" + didck.dial(dest[i]));
			Thread.sleep(300);
		}
		System.out.println(didck.lst);
	}

	/**
	 * Equality and hash code depend only on number, so entries with different times still match
	 * the same destination.
	 */
	public static class NumberAndTime {
		public final String number;
		public final long time;

		public NumberAndTime(String number, long time) {
			this.number = number;
			this.time = time;
		}

		public int hashCode() {
			return number.hashCode();
		}

		public boolean equals(Object a) {
			if (!(a instanceof NumberAndTime)) {
				return false;
			}
			NumberAndTime num = (NumberAndTime)a;
			return number.equals(num.number);
		}

		public String toString() {
			return number + ':' + time;
		}
		
	}
}
