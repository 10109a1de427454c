/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.ua.management.plugins, not
 * served by any registry): built-in command "extipchg <new-address>": tells the client that the
 * external address changed (eventExtIPchanged, "-" = none). */
package com.galvetix.net.sip.ua.management.plugins;

import com.galvetix.net.sip.management.ManagementThread;

public class extipchg extends ManagementThread {
	private static String current = "-";

	public String pluginMain(String[] argv) throws Exception {
		if (argv.length == 0)
			return "Usage: extipchg <address|->";
		String before;
		synchronized (extipchg.class) {
			before = current;
			current = argv[0];
		}
		client.eventExtIPchanged(before, argv[0]);
		return "succeeded";
	}
}
