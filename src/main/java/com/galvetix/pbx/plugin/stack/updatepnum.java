/*
 * Reloads the numbering entry for one user of one tenant when a management request asks for it,
 * replying "succeeded" or an error string.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.util.StringUtil;

/**
 * Update pnum
 */
public class updatepnum extends ManagementThread {

	public void run() {
		log.println("updatepnum: processing.", loglevel, 1);

		SIPpacket p = null;
		Exception x = null;
		try {
			p = receive();
			String param = p.header.get("Param", "param");
			sendResponseSession(p, null, getResult(param));
		}
		catch (Exception ex) {
			x = ex;
		}
		close(x);
	}

	public String getResult(String p) throws Exception {
		String[] s = StringUtil.separateToArrayWithTrim(p, " ");
		if (s.length < 2) {
			return "Usage: <tenant> <user>";
		}
		RoomManager rm = FwService.getInstance().getRoomManager(s[0]);
		// An unknown tenant returns "failed. 1" without touching numbering.
		if (rm == null) return "failed. 1";

		// An exception here skips the response and is handed to close by run.
		rm.sv.numbering.loadUser(rm, s[1]);
		return "succeeded";
	}


}
