/*
 * Asks VmIVROutboundThread to disconnect the outbound call matching a caller ID and a display
 * number or name, replying OK. It returns an error when the media server service is absent.
 */
package com.galvetix.pbx.plugin.stack.ivr;

import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.vm.VmIVROutboundThread;
import com.galvetix.pbx.vm.VmIVRService;

public class outbound_disconnect extends ManagementThread {

	public String pluginMain(String[] arg) throws Exception {
		if (VmIVRService.getInstance() == null) {
			return "Error: Media Server is not running.";
		}
		String callerId = arg[0];
		String displayNumberOrName = arg[1];

		VmIVROutboundThread.disconnect(callerId, displayNumberOrName);
		return "OK";
	}// end method

}// end class
