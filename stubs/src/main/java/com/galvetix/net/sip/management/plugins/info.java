/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.management.plugins, not
 * served by any registry): built-in command "info": the product's version ("ver:version/revision",
 * see ProductInfo), the client's port, dialogs and memory. */
package com.galvetix.net.sip.management.plugins;

import com.galvetix.common.ProductInfo;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.net.sip.ua.SIPhandler;

public class info extends ManagementThread {
	public String pluginMain(String[] argv) throws Exception {
		Runtime rt = Runtime.getRuntime();
		StringBuilder sb = new StringBuilder();
		sb.append("ver:").append(ProductInfo.getVersion()).append('/').append(ProductInfo.getRevision()).append("\r\n");
		sb.append("Port:").append(client.portListen).append("\r\n");
		sb.append("Dialogs:").append(client.tblSIPthread.size()).append("\r\n");
		sb.append("Active sessions:").append(SIPhandler.cntActiveHandler).append("\r\n");
		sb.append("Peak sessions:").append(SIPhandler.cntActiveHandlerPeak).append("\r\n");
		sb.append("Memory:").append(rt.totalMemory() - rt.freeMemory()).append('/').append(rt.maxMemory())
				.append("\r\n");
		return sb.toString();
	}
}
