/*
 * Event runner for PBX events. In debug mode it logs each posted event, plus a TraceMethodCalls
 * for DISCONNECTED or ENDTALKING, before passing the event to EventRunner.
 */
package com.galvetix.pbx.fw;

import com.galvetix.util.TraceMethodCalls;
import com.galvetix.util.event.EventRunner;

public abstract class PbxThread extends EventRunner {

	public void postEvent(PbxEvent e) {
		if(Dump.DEBUG) {
			Dump.out.debug(this + ".postEvent << " + e);
			if(e.type == PbxEvent.RoomEventType.DISCONNECTED || e.type == PbxEvent.RoomEventType.ENDTALKING)
				Dump.out.debug("", new TraceMethodCalls());
		}
		super.postEvent(e);
	}
}
