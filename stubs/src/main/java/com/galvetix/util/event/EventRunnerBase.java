/* Stand-in for the maker's com.galvetix.util.event library (not served by any registry): a unit of
 * work that EventThreadManager runs once on one of its pooled threads. */
package com.galvetix.util.event;

public abstract class EventRunnerBase {

	/** Runs on a pooled thread. Throwing InterruptedException ends that pooled thread. */
	public abstract void processEvent() throws Exception;
}
