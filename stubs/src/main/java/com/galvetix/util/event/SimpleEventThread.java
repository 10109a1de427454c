/* Stand-in for the maker's com.galvetix.util.event library (not served by any registry): a thread
 * with its own event queue; the subclass's run() takes events with waitEvent(), which returns
 * null once finish() was called. */
package com.galvetix.util.event;

import java.util.Timer;
import java.util.TimerTask;

import com.galvetix.lite.Lst;
import com.galvetix.util.Dump;

public class SimpleEventThread extends Thread {

	private final Lst queue = new Lst();
	private int queueEventMax = 10000;
	private volatile boolean bFinished = false;
	private Timer timer;

	public SimpleEventThread() {
		setDaemon(true);
	}

	public int getQueueEventMax() {
		return queueEventMax;
	}

	public void setQueueEventMax(int max) {
		queueEventMax = max;
	}

	public int countUnprocessedEvent() {
		synchronized (queue) {
			return queue.size();
		}
	}

	public void postEvent(EventObj e) {
		post(e, false);
	}

	public void postFirstPriorityEvent(EventObj e) {
		post(e, true);
	}

	public void postEventDelay(EventObj e, long delay) {
		postDelay(e, delay, false);
	}

	public void postFirstPriorityEventDelay(EventObj e, long delay) {
		postDelay(e, delay, true);
	}

	private void post(EventObj e, boolean first) {
		synchronized (queue) {
			if (bFinished) return;
			if (queue.size() >= queueEventMax) {
				Dump.getLogger().warn(getName() + " queue full (" + queueEventMax + "); event dropped: " + e);
				return;
			}
			if (first) {
				queue.addFirst(e);
			} else {
				queue.add(e);
			}
			queue.notifyAll();
		}
	}

	private void postDelay(final EventObj e, long delay, final boolean first) {
		if (delay <= 0) {
			post(e, first);
			return;
		}
		synchronized (queue) {
			if (bFinished) return;
			if (timer == null) timer = new Timer(getName() + "-timer", true);
			timer.schedule(new TimerTask() {
				public void run() {
					post(e, first);
				}
			}, delay);
		}
	}

	/** Waits for the next event; null once the thread is finished. */
	public EventObj waitEvent() throws InterruptedException {
		synchronized (queue) {
			while (queue.isEmpty() && !bFinished) {
				queue.wait();
			}
			if (bFinished) return null;
			return (EventObj) queue.removeFirst();
		}
	}

	public void finish() {
		synchronized (queue) {
			bFinished = true;
			queue.clear();
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			queue.notifyAll();
		}
	}
}
