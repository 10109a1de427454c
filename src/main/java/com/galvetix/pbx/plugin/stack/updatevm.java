/*
 * Forwards a voicemail update for a tenant and user, with an optional id, to the event manager and
 * replies "succeeded".
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.util.StringUtil;

/**
 * Update Voicemail
 */
public class updatevm extends ManagementThread {

	public void run() {
		log.println("updatevm: processing.", loglevel, 1);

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
			return "Usage: <tenant> <user> [id]";
		}
		// The optional third token reaches updateVoicemail inside the same array.
		FwService.evman.updateVoicemail(s);
		return "succeeded";
	}
}
