/* Stand-in for the maker's com.galvetix.util.event library (not served by any registry): an event
 * through which the processing thread hands a result back to the thread that posted it. */
package com.galvetix.util.event;

public class ReturnEventObj extends EventObj {

	/** Result set when processing failed. */
	public static final Object ERROR = new Object() {
		public String toString() {
			return "ReturnEventObj.ERROR";
		}
	};

	private Object ret;
	private boolean bReturn;

	public ReturnEventObj(int type, Object obj) {
		super(type, obj);
	}

	public synchronized void setReturn(Object o) {
		ret = o;
		bReturn = true;
		notifyAll();
	}

	public synchronized boolean hasReturn() {
		return bReturn;
	}

	/** Waits up to timeout ms for the result; null when none came in time. */
	public synchronized Object waitReturn(int timeout) {
		long end = System.currentTimeMillis() + timeout;
		while (!bReturn) {
			long rest = end - System.currentTimeMillis();
			if (rest <= 0) return null;
			try {
				wait(rest);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return ret;
	}
}
