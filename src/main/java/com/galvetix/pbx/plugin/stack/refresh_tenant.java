package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;

/**
 * refresh tenant. : dialplans and others.
 * usage: sip exec -p refresh_tenant -t [tenant_name]
 */
public class refresh_tenant extends ManagementThread implements DialPluginInterface {
	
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

		FwService fw = FwService.getInstance();
		try {
			fw.refreshTenant(paramStr);
		} catch(Exception e ) {
			return "Error:" + e.getMessage();
		}

		return "OK";
	}
}
