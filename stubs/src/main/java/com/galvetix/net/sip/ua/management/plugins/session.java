/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.ua.management.plugins, not
 * served by any registry): built-in command "session <sid|call-id>" (details of one dialog) and
 * "session kill <sid|call-id>" (ends it). */
package com.galvetix.net.sip.ua.management.plugins;

import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.net.sip.ua.handler.HandlerPlugin;

public class session extends ManagementThread {
	protected HandlerPlugin find(String id) {
		HandlerPlugin h = client.getSession(id);
		if (h == null) {
			try {
				h = client.getHandler(Long.parseLong(id));
			} catch (NumberFormatException e) {
			}
		}
		return h;
	}

	public String pluginMain(String[] argv) throws Exception {
		if (argv.length == 0)
			return "Usage: session <sid|call-id> | session kill <sid|call-id>";
		boolean kill = argv[0].equals("kill");
		if (kill && argv.length < 2)
			return "Usage: session kill <sid|call-id>";
		HandlerPlugin h = find(kill ? argv[1] : argv[0]);
		if (h == null)
			return "failed. no session";
		if (kill) {
			client.doOnHook(h.sid);
			return "succeeded";
		}
		return "sid=" + h.sid + "\r\nclass=" + h.getClass().getName() + "\r\ncallid=" + h.callid + "\r\nside="
				+ h.statSide + "\r\nphase=" + h.ssphase.phase + "\r\nmine=" + h.headerUrlMine + "\r\nyou="
				+ h.headerUrlYou + "\r\ntarget=" + h.apTarget + "\r\nerror=" + h.ssphase.error + "\r\n";
	}
}
