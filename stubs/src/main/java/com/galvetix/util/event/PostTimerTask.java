/* Stand-in for the maker's com.galvetix.util.event library (not served by any registry): the timer
 * task behind EventRunner.postEventDelay; when it fires it posts its event to its runner. */
package com.galvetix.util.event;

import java.util.TimerTask;

public class PostTimerTask extends TimerTask {

	public final EventObj ev;

	private EventRunner runner;
	private final boolean firstPriority;

	public PostTimerTask(EventRunner runner, EventObj ev, boolean firstPriority) {
		this.runner = runner;
		this.ev = ev;
		this.firstPriority = firstPriority;
	}

	/** Makes the event go to another runner when the task fires. */
	public synchronized void switchRunner(EventRunner r) {
		runner = r;
	}

	synchronized EventRunner getRunner() {
		return runner;
	}

	public void run() {
		EventRunner r;
		for (;;) {
			r = getRunner();
			synchronized (r.evQueue) {
				if (r != getRunner()) continue;
				if (r.lstDelay != null) r.lstDelay.removeIdentified(this);
			}
			break;
		}
		if (firstPriority) {
			r.postFirstPriorityEvent(ev);
		} else {
			r.postEvent(ev);
		}
	}
}
