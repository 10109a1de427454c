/*
 * Plugin that handles a change of external address or port. It forwards the event text to the PBX
 * unless the text mentions RTP, and writes the event, with any given address, to the system log
 * with a "UPnP:" prefix.
 */
package com.galvetix.pbxadmin.management.plugin;

import com.galvetix.net.content.Content;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.sipadmin.SystemLog;
import com.galvetix.util.StringUtil;

public class extipchg extends ManagementThread {
	public String pluginMain(String[] argv) throws Exception {



		try {
			// With no arguments, nothing is done and the result is still "succeeded".
			if (argv == null || argv.length <= 0) {
			}
			else {
				String event = null;
				Content cont = this.getContent();
				if (cont != null) {
					event = cont.toString();
				}
				if(event != null && event.indexOf("RTP") < 0){
					// The event is forwarded only when the content contains no "RTP". It is still
					// logged either way.
					PbxAdminBase.sendCommandToPbx("extipchg", StringUtil.join(argv, " "), event);
				}

				String exip = argv[0];
				String sysevent = (event != null ? event : "");
				String s;
				// An argument of "-" means no address is known, so only the event text is logged.
				if ("-".equals(exip)) {
					s = sysevent;
				} else {
					s = sysevent + " (External IP address: " + exip + ")";
				}
				if (sysevent.startsWith("mapping-port was changed") || 
					sysevent.startsWith("external IP address was changed") ||
					sysevent.startsWith("mapping-port was assigned") ||
					sysevent.startsWith("")) {
					SystemLog.out.info("UPnP:" + s);
				} else {
					SystemLog.out.error("UPnP:" + s);
				}
			}
		} catch (Exception e) {
			// Any error here, including failure to forward or to log, returns "failed" instead of
			// throwing.
			return "failed";
		}
		return "succeeded";
	}
}
