/*
 * Posts a ThreadTermEvent to one of FwService's three event runners, chosen by the first argument,
 * and replies OK. An unrecognised type posts nothing and still replies OK.
 */
package com.galvetix.pbx.plugin.stack.debug;

import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.util.event.EventRunnerBase;

public class free_event_thread extends ManagementThread {

	public String pluginMain(String[] args) throws Exception {
		try {
			if (args.length == 0) {
				return "Usage: <etm|etmrm|etmtk>";
			}
			String type = args[0];
			if ("etm".equals(type)) {
				FwService fw = FwService.getInstance();
				if (fw != null) {
					fw.etm.postRunner(new ThreadTermEvent());
				}
			} else if ("etmrm".equals(type)) {
				FwService fw = FwService.getInstance();
				if (fw != null) {
					fw.etmRoom.postRunner(new ThreadTermEvent());
				}
			} else if ("etmtk".equals(type)) {
				FwService fw = FwService.getInstance();
				if (fw != null) {
					fw.etmTalker.postRunner(new ThreadTermEvent());
				}
			}
			return "OK";
		} catch (Exception e) {
			return "failed";
		}
	}

	public static class ThreadTermEvent extends EventRunnerBase {
		public ThreadTermEvent() {
		}

		@Override
		public void processEvent() throws Exception {
			// Throwing InterruptedException is this event's entire effect; what follows depends on
			// how the runner handles it.
			throw new InterruptedException();
		}
	}
}
