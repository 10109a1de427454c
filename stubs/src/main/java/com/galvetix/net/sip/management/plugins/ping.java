/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.management.plugins, not
 * served by any registry): built-in command "ping": answers "ok" while the client runs. */
package com.galvetix.net.sip.management.plugins;

import com.galvetix.net.sip.management.ManagementThread;

public class ping extends ManagementThread {
	public String pluginMain(String[] argv) throws Exception {
		return "ok";
	}
}
