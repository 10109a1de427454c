/*
 * Answers a management request with the user name of a conference's host, given a tenant and
 * conference ID. It returns an Error: message at the first lookup that fails.
 */
package com.galvetix.pbx.plugin.stack.conf;

import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.ConferenceInfo;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.talker.Talker;

/**
 * 
 * &lt;TenantName&gt; &lt;Conference-ID&gt; -> (host user|Error)
 * 
 */
public class gethost extends ManagementThread {

	public gethost() {
		super();
	}

	public String pluginMain(String[] arg) throws Exception {
		log.println("gethost: processing.", loglevel, 1);
		// Needs at least two arguments; fewer throw out of pluginMain.
		String tenant = arg[0];
		String conf_id = arg[1];

		FwService serv = FwService.getInstance();
		RoomManager svr = serv.getRoomManager(tenant);
		if (svr == null) {
			return "Error:Unknown tenant:" + tenant;
		}
		Room r = svr.getConferenceRoom(conf_id);
		// A room that exists but has finished counts as no conference.
		if (r == null || r.isFinished()) {
			return "Error:No conference found.";
		}

		// The host comes from the ConferenceInfo object attached to the room, which may be absent.
		ConferenceInfo ci = (ConferenceInfo) r
				.getObjectByInstance(ConferenceInfo.class);
		if (ci == null) {
			return "Error:Could not get conference information. conf="
					+ conf_id;
		}
		Talker host = ci.host;
		if (host == null) {
			return "Error:No host in the conference.";
		}
		return host.getUser();

	}// end method
}// end class
