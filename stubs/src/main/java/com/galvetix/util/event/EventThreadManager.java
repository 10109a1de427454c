/* Stand-in for the maker's com.galvetix.util.event library (not served by any registry): a pool
 * of daemon threads that runs posted EventRunnerBase jobs and EventRunner queues, plus a shared
 * timer for delayed events. Idle threads end after a minute; a job that throws
 * InterruptedException ends the thread that ran it. */
package com.galvetix.util.event;

import java.util.LinkedList;
import java.util.Timer;

import com.galvetix.util.Dump;

public class EventThreadManager {

	static final long IDLE_TIMEOUT = 60000L;

	private static int seq = 0;

	private final int id;
	private final LinkedList jobs = new LinkedList();
	private int threads = 0;
	private int idle = 0;
	private boolean closed = false;
	private Timer timer;

	public EventThreadManager() {
		synchronized (EventThreadManager.class) {
			id = ++seq;
		}
	}

	/** The timer used for delayed events of the runners on this manager. */
	public synchronized Timer getTimer() {
		if (timer == null) {
			timer = new Timer("EventThreadManager-" + id + "-timer", true);
		}
		return timer;
	}

	public void postRunner(final EventRunnerBase r) {
		execute(new Runnable() {
			public void run() {
				try {
					r.processEvent();
				} catch (InterruptedException e) {
					throw new Interrupted();
				} catch (Throwable t) {
					Dump.getLogger().error("EventThreadManager: " + r, t);
				}
			}
		});
	}

	void execute(Runnable job) {
		synchronized (jobs) {
			if (closed) {
				Dump.getLogger().warn("EventThreadManager-" + id + " is closed; job dropped: " + job);
				return;
			}
			jobs.addLast(job);
			if (idle > 0) {
				jobs.notify();
				return;
			}
			threads++;
		}
		Thread t = new Thread(new Worker(), "EventThreadManager-" + id + "-" + threads);
		t.setDaemon(true);
		t.start();
	}

	public void close() {
		synchronized (jobs) {
			closed = true;
			jobs.clear();
			jobs.notifyAll();
		}
		synchronized (this) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	}

	public String toString() {
		synchronized (jobs) {
			return "EventThreadManager-" + id + "[threads=" + threads + ";idle=" + idle + ";jobs=" + jobs.size() + "]";
		}
	}

	static class Interrupted extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	class Worker implements Runnable {
		public void run() {
			try {
				for (;;) {
					Runnable job;
					synchronized (jobs) {
						long end = System.currentTimeMillis() + IDLE_TIMEOUT;
						while (jobs.isEmpty() && !closed) {
							long rest = end - System.currentTimeMillis();
							if (rest <= 0) return;
							idle++;
							try {
								jobs.wait(rest);
							} catch (InterruptedException e) {
								return;
							} finally {
								idle--;
							}
						}
						if (closed) return;
						job = (Runnable) jobs.removeFirst();
					}
					job.run();
				}
			} catch (Interrupted e) {
				// the job asked this thread to end
			} finally {
				synchronized (jobs) {
					threads--;
				}
			}
		}
	}
}
