package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.vm.VmIVRService;

/**
 * refresh tenant : means the running VmIVRService only.
 * usage: sip exec -p refresh_tenant_ms -t [tenant_name]
 */
public class refresh_tenant_ms extends ManagementThread implements DialPluginInterface {
	
	public void run() {

	    log.println ("refresh_tenant : processing.", loglevel, 1) ;
		Exception e = null;

		try {
			// Receive management'ed SIP package
			SIPpacket command = receive();
			// send the response
			sendResponseSession(command, null, exec(command.header.get("Param", "param")));
		} catch (Exception ex) {
			e = ex;
		}

		close(e);
	}

	@Override
	public String exec(String paramStr) {

		VmIVRService ms = VmIVRService.getInstance() ;
		try {
			ms.refreshTenant(paramStr);
		} catch(Exception e) {
			return "Error:" + e.getMessage();
		}
		
		return "OK";
	}
}
