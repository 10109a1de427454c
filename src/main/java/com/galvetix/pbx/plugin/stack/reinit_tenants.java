package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.TalkerManager;

/**
 * reloads the phone types and reinitializes the room managers of the tenants.
 * usage: sip exec -p reinit_tenants
 */
public class reinit_tenants extends ManagementThread {

	/**
	 * The phone types are loaded before the room managers are reinitialised. Any exception gives
	 * "failed" and hides its cause.
	 */
	public String pluginMain(String[] params) throws Exception {

		try {
			FwService fws = FwService.getInstance() ;

			TalkerManager.loadPhoneType();		
			fws.initRoomManager() ;
			return "succeeded";
		} catch( Exception e){
			return "failed";
		}
	}
}
