/*
 * Starts an outbound IVR call on a new VmIVROutboundThread from six positional arguments and
 * replies OK. It returns an error instead when the media server service is absent.
 */
package com.galvetix.pbx.plugin.stack.ivr;

import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.vm.VmIVROutboundThread;
import com.galvetix.pbx.vm.VmIVRService;

public class outbound extends ManagementThread {

	public String pluginMain(String[] arg) throws Exception {
		if (VmIVRService.getInstance() == null) {
			return "Error: Media Server is not running.";
		}

		VmIVROutboundThread obt = new VmIVROutboundThread();

		String cmgNumber = arg[0];
		String requestId = arg[1];
		String callerID = arg[2];
		String disp = arg[3];
		String displayNumberOrName = arg[4];
		String nodeId = arg[5];

		// The optional seventh argument turns on force_invite only when it is exactly true.
		boolean force_invite = arg.length > 6 ? "true".equals(arg[6]) : false;

		obt.go(callerID, cmgNumber, disp,
				displayNumberOrName, requestId, nodeId,
				force_invite);

		return "OK";
	}// end method

}// end class
