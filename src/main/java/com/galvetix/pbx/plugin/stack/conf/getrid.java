/*
 * Looks up a tenant's conference by ID and returns its room ID as text. It returns an Error:
 * message when the tenant is unknown or the conference is missing or finished.
 */
package com.galvetix.pbx.plugin.stack.conf;

import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.RoomManager;

public class getrid extends ManagementThread {

	public getrid() {
		super();
	}

	public String pluginMain(String[] arg) throws Exception {
		log.println("getrid: processing.", loglevel, 1);
		String tenant = arg[0];
		String conf_id = arg[1];

		FwService serv = FwService.getInstance();
		RoomManager svr = serv.getRoomManager(tenant);
		if (svr == null) {
			return "Error: Unknown tenant:" + tenant;
		}
		Room r = svr.getConferenceRoom(conf_id);
		if (r == null || r.isFinished()) {
			return "Error:No conference found.";
		}
		// The numeric room ID is turned into text for the reply.
		return String.valueOf(r.getRoomID());

	}// end method

}// end class
