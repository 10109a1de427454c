/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.common, not served by any
 * registry): a thread with a global session id and a queue of packets and objects. */
package com.galvetix.net.sip.common;

import java.util.LinkedList;

public class SIPthread extends Thread {
	/** Last session id handed out; MiniService resets it. */
	public static long sidLatest = 0;

	public long sid;

	protected final LinkedList queue = new LinkedList();

	public SIPthread() {
		sid = nextSid();
		setDaemon(true);
		setName("SIPthread-" + sid);
	}

	protected static synchronized long nextSid() {
		return ++sidLatest;
	}

	/** Queues an object for this thread (a received packet or an object for eventGetObject). */
	public void putObject(Object o) {
		synchronized (queue) {
			queue.add(o);
			queue.notifyAll();
		}
	}

	public int sizeStackedPacket() {
		synchronized (queue) {
			return queue.size();
		}
	}

	/** Takes the next queued object, waiting at most wait ms (0 = do not wait); null when none. */
	protected Object takeObject(long wait) {
		synchronized (queue) {
			if (queue.isEmpty() && wait > 0) {
				try {
					queue.wait(wait);
				} catch (InterruptedException e) {
					return null;
				}
			}
			return queue.isEmpty() ? null : queue.removeFirst();
		}
	}
}
