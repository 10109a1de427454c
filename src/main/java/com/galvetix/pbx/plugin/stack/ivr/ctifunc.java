/*
 * Forwards a CTI function call for one session and channel of a tenant to the TalkerManager and
 * returns its reply. It refuses when the tenant is unknown or CTI is not enabled.
 */
package com.galvetix.pbx.plugin.stack.ivr;

import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.TalkerManager;
import com.galvetix.util.NetUtil;

public class ctifunc extends ManagementThread {

	public ctifunc() {
		super();
	}

	public String pluginMain(String[] arg) throws Exception {
		String tenant = arg[0];
		String func_name = arg[1];
		// Session and channel IDs must be numeric; a parse failure throws NumberFormatException
		// out of pluginMain.
		long sessionID = Long.parseLong(arg[2]);
		int channel_id = Integer.parseInt(arg[3]);
		String param = "";
		if (arg.length > 4) {
			param = arg[4];
		}

		FwService serv = FwService.getInstance();
		RoomManager festSvr = serv.getRoomManager(tenant);
		if (festSvr == null) {
			return "Error: Unknown tenant:" + tenant;
		}
		TalkerManager tm = festSvr.tm;
		if (!tm.enableCTI()) {
			return "Error:CTI is not supported with this license.";
		}
		StringBuilder sb = new StringBuilder(40 + param.length());
		// The payload is sessionID,channelID,name,param, e.g. 12,3,play,x=1; only the name is
		// URL-encoded and param is appended as given.
		sb.append(sessionID).append(',')
				.append(channel_id).append(',')
				.append(NetUtil.encodeURLParam(func_name, "UTF8"))
				.append(',').append(param);
		
		return tm.callCTI("func", sb.toString(),
				tm.timeout_cti);
	}// end method
}// end class
