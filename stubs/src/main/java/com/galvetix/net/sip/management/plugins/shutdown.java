/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.management.plugins, not
 * served by any registry): built-in command "shutdown": answers, then closes the client that
 * received it (its eventClose decides whether the process ends). */
package com.galvetix.net.sip.management.plugins;

import com.galvetix.net.sip.management.ManagementThread;

public class shutdown extends ManagementThread {
	public void run() {
		Exception x = null;
		try {
			sendResponseSession(receive(), null, "succeeded");
		} catch (Exception e) {
			x = e;
		}
		close(x);
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}
		client.toDie();
	}
}
