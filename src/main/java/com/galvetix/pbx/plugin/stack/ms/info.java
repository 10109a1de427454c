/*
 * Builds a plain-text status report for the management interface. It lists the IVR provider's
 * inbound and outbound listen ports and the SIP session counters, one "Label:value" pair per line,
 * each ending in CRLF. It only reads values and changes nothing.
 */
package com.galvetix.pbx.plugin.stack.ms;

import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.net.sip.ua.SIPhandler;
import com.galvetix.pbx.vm.VmIVRService;

public class info extends ManagementThread {
	public String pluginMain(String[] args) throws Exception {
		
		VmIVRService ivr = VmIVRService.getInstance();
		
		StringBuilder sb = new StringBuilder(500);
		
		// listen port
		sb.append("Listen port (in):").append(ivr.getProvider().sc.portListen).append("\r\n");
		sb.append("Listen port (out):").append(ivr.getProvider().scOutbound.portListen).append("\r\n");
		
		// sessions
		sb.append("Active sessions:").append(SIPhandler.cntActiveHandler).append("\r\n");
		sb.append("Total sessions:").append(SIPhandler.cntHandler).append("\r\n");
		
		return sb.toString();
	}
}
