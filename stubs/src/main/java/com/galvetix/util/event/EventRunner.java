/* Stand-in for the maker's com.galvetix.util.event library (not served by any registry): an event
 * queue processed one event at a time on a thread of an EventThreadManager. Posting wakes the
 * runner; processEvent(EventObj) runs for each event in order; finish() (or posting TERMINATER)
 * ends the runner: processCleanUp() runs once on the runner's thread with the queue as it is (it
 * may take events out with removeEvent; posts are still queued until it has run), then what is
 * left is dropped. evQueue is the lock for the queue and for lstDelay (the pending delayed posts). */
package com.galvetix.util.event;

import java.util.Timer;

import com.galvetix.lite.Lst;
import com.galvetix.util.Dump;

public abstract class EventRunner {

	/** Posting this event finishes the runner. */
	public static final EventObj TERMINATER = new EventObj(Integer.MIN_VALUE, null) {
		public String toString() {
			return "EventRunner.TERMINATER";
		}
	};

	private static EventThreadManager defaultManager;

	public final Lst evQueue = new Lst();

	/** Pending PostTimerTasks of postEventDelay; created on first use. */
	public Lst lstDelay;

	/** The thread that is processing this runner's events, null when idle. */
	public volatile Thread ert;

	public volatile EventObj lastevent;

	public int queueEventMax = 10000;

	protected EventThreadManager etm;

	private boolean abandonFirst = false;
	private volatile boolean bFinished = false;
	private boolean bCleaned = false;
	private boolean bCleanupDone = false;
	private boolean bScheduled = false;

	private final Runnable drain = new Runnable() {
		public void run() {
			runEvents();
		}

		public String toString() {
			return EventRunner.this.toString();
		}
	};

	public EventRunner() {
	}

	public abstract void processEvent(EventObj ev);

	public abstract void processCleanUp();

	public void init(EventThreadManager etm) {
		this.etm = etm;
	}

	private EventThreadManager manager() {
		if (etm != null) return etm;
		synchronized (EventRunner.class) {
			if (defaultManager == null) defaultManager = new EventThreadManager();
			return defaultManager;
		}
	}

	public void setAbandonFirst(boolean b) {
		abandonFirst = b;
	}

	public void setMaxQueueEvent(int max) {
		queueEventMax = max;
	}

	public boolean isFinished() {
		return bFinished;
	}

	public void finish() {
		synchronized (evQueue) {
			if (bFinished) return;
			bFinished = true;
			if (lstDelay != null) {
				for (int i = 0; i < lstDelay.size(); i++) {
					((PostTimerTask) lstDelay.get(i)).cancel();
				}
				lstDelay.clear();
			}
			evQueue.notifyAll();
			schedule();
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
		synchronized (evQueue) {
			if (bCleanupDone) {
				if (Dump.getLogger().isDebugEnabled()) Dump.getLogger().debug(this + " finished; event dropped: " + e);
				return;
			}
			if (evQueue.size() >= queueEventMax) {
				if (abandonFirst) {
					Object old = evQueue.removeFirst();
					Dump.getLogger().warn(this + " queue full (" + queueEventMax + "); oldest event dropped: " + old);
				} else {
					Dump.getLogger().warn(this + " queue full (" + queueEventMax + "); event dropped: " + e);
					return;
				}
			}
			if (first) {
				evQueue.addFirst(e);
			} else {
				evQueue.add(e);
			}
			evQueue.notifyAll();
			schedule();
		}
	}

	private void postDelay(EventObj e, long delay, boolean first) {
		if (delay <= 0) {
			post(e, first);
			return;
		}
		synchronized (evQueue) {
			if (bFinished) return;
			PostTimerTask t = new PostTimerTask(this, e, first);
			if (lstDelay == null) lstDelay = new Lst(4);
			lstDelay.add(t);
			Timer timer = manager().getTimer();
			try {
				timer.schedule(t, delay);
			} catch (IllegalStateException ex) {
				lstDelay.removeIdentified(t);
				Dump.getLogger().warn(this + " timer cancelled; delayed event dropped: " + e);
			}
		}
	}

	/** Called with evQueue held. */
	private void schedule() {
		if (bScheduled) return;
		if (evQueue.isEmpty() && !(bFinished && !bCleaned)) return;
		bScheduled = true;
		manager().execute(drain);
	}

	private void runEvents() {
		ert = Thread.currentThread();
		try {
			for (;;) {
				EventObj e;
				boolean cleanup = false;
				synchronized (evQueue) {
					if (bFinished) {
						if (bCleaned) {
							evQueue.clear();
							bScheduled = false;
							return;
						}
						bCleaned = true;
						cleanup = true;
						e = null;
					} else if (evQueue.isEmpty()) {
						bScheduled = false;
						return;
					} else {
						e = (EventObj) evQueue.removeFirst();
					}
				}
				if (cleanup) {
					try {
						processCleanUp();
					} catch (Throwable t) {
						Dump.getLogger().error(this + ".processCleanUp()", t);
					}
					synchronized (evQueue) {
						bCleanupDone = true;
					}
					continue;
				}
				if (e == TERMINATER) {
					finish();
					continue;
				}
				lastevent = e;
				try {
					processEvent(e);
				} catch (Throwable t) {
					Dump.getLogger().error(this + ".processEvent(" + e + ")", t);
				}
			}
		} finally {
			ert = null;
		}
	}

	public boolean hasMoreEventToProcess() {
		synchronized (evQueue) {
			return !evQueue.isEmpty();
		}
	}

	/** Whether an event of this type waits in the queue. */
	public boolean eventContains(int type) {
		synchronized (evQueue) {
			for (int i = 0; i < evQueue.size(); i++) {
				if (((EventObj) evQueue.get(i)).type == type) return true;
			}
			return false;
		}
	}

	/** Removes and returns the first queued event of this type, null when none. */
	public EventObj removeEvent(int type) {
		synchronized (evQueue) {
			for (int i = 0; i < evQueue.size(); i++) {
				EventObj e = (EventObj) evQueue.get(i);
				if (e.type == type) {
					evQueue.remove(i);
					return e;
				}
			}
			return null;
		}
	}

	/**
	 * Waits on the runner's own thread, up to timeout ms, for an event of this type to be queued,
	 * and takes it out of the queue. Null when none came in time.
	 */
	public EventObj waitSpecificEvent(int type, int timeout) {
		long end = System.currentTimeMillis() + timeout;
		synchronized (evQueue) {
			for (;;) {
				EventObj e = removeEvent(type);
				if (e != null) return e;
				long rest = end - System.currentTimeMillis();
				if (rest <= 0 || bFinished) return null;
				try {
					evQueue.wait(rest);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					return null;
				}
			}
		}
	}

	/** Removes the queued and the delayed events of this type; returns how many. */
	public int removeAllEvents(int type) {
		return remove(type, null, false, null, true);
	}

	public void removeAllEventsFromCurrentQueue(int type) {
		remove(type, null, false, null, false);
	}

	/** Removes the queued and delayed events of this type whose obj is the given object. */
	public void removeAllSameObjectEvents(int type, Object obj) {
		remove(type, obj, true, null, true);
	}

	public void removeAllSameObjectEventsFromCurrentQueue(int type, Object obj) {
		remove(type, obj, true, null, false);
	}

	/** Removes every queued or delayed posting of this very event object. */
	public void removeAllEventsInstanceOf(EventObj ev) {
		remove(0, null, false, ev, true);
	}

	private int remove(int type, Object obj, boolean sameObj, EventObj inst, boolean delayed) {
		int n = 0;
		synchronized (evQueue) {
			for (int i = evQueue.size() - 1; i >= 0; i--) {
				if (matches((EventObj) evQueue.get(i), type, obj, sameObj, inst)) {
					evQueue.remove(i);
					n++;
				}
			}
			if (delayed && lstDelay != null) {
				for (int i = lstDelay.size() - 1; i >= 0; i--) {
					PostTimerTask t = (PostTimerTask) lstDelay.get(i);
					if (matches(t.ev, type, obj, sameObj, inst)) {
						t.cancel();
						lstDelay.remove(i);
						n++;
					}
				}
			}
		}
		return n;
	}

	private static boolean matches(EventObj e, int type, Object obj, boolean sameObj, EventObj inst) {
		if (inst != null) return e == inst;
		if (e.type != type) return false;
		return !sameObj || e.obj == obj;
	}
}
