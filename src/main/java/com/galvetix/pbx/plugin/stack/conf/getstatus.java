/*
 * Reports whether a tenant's conference is active or inactive, or returns an Error: message for an
 * unknown tenant. RoomManager makes the actual check.
 */
package com.galvetix.pbx.plugin.stack.conf;

import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.RoomManager;

public class getstatus extends ManagementThread {

	public String pluginMain(String[] arg) throws Exception {
		
		String tenant=arg[0];
		String conf_id=arg[1];
		
		RoomManager festSvr=FwService.getInstance().getRoomManager(tenant);
		if (festSvr==null) {
			return "Error: Unknown tenant:"+tenant;
		}
		return festSvr.isConferenceActive(conf_id)? "active": "inactive";
	}

}
