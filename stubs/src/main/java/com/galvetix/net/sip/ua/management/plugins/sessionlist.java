/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.ua.management.plugins, not
 * served by any registry): built-in command "sessionlist": one line per dialog of the client
 * (sid, class, phase, Call-ID, peer). */
package com.galvetix.net.sip.ua.management.plugins;

import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.net.sip.ua.handler.HandlerPlugin;

import java.util.List;

public class sessionlist extends ManagementThread {
	public String pluginMain(String[] argv) throws Exception {
		List l = client.tblSIPthread.list();
		StringBuilder sb = new StringBuilder();
		sb.append("sessions: ").append(l.size()).append("\r\n");
		for (int i = 0; i < l.size(); i++) {
			HandlerPlugin h = (HandlerPlugin) l.get(i);
			sb.append(h.sid).append(' ').append(h.getClass().getName()).append(" phase=").append(h.ssphase.phase)
					.append(" callid=").append(h.callid).append(" you=").append(h.urlYou).append("\r\n");
		}
		return sb.toString();
	}
}
