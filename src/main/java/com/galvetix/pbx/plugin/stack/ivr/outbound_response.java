/*
 * Routes an outbound IVR result to the ResponseListener that addResponseMap registered under its
 * request ID. The static map is shared by all instances and every access synchronizes on it.
 */
package com.galvetix.pbx.plugin.stack.ivr;

import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;

import java.util.HashMap;

public class outbound_response extends ManagementThread {

	public String pluginMain(String[] arg) throws Exception {
	
		if (FwService.getInstance()==null) {
			return "Error: PBX is not running.";
		}
		String tenant=arg[0];
		String requestId=arg[1];
		String code=arg[2];
		String id=arg[3];
		
		ResponseListener rl;
		synchronized (hmIvrNameRes) {
			rl=(ResponseListener)hmIvrNameRes.get(requestId);
		}
		// An unregistered ID is only logged, and the reply is still OK.
		if (rl==null) {
			Dump.out.error("ivr.outbound_response: Unknown IVR name:"+requestId);
		} else {
			rl.response(tenant, requestId, code, id);
		}
		return "OK";
	}//end method

	public static interface ResponseListener{
		public void response(String tenant, String ivnName, String code, String log_id);
	}//end interface
	
	private static HashMap hmIvrNameRes=new HashMap();
	
	public static void addResponseMap(String ivrname,
	                                         ResponseListener l) {
		synchronized(hmIvrNameRes) {
			// Registering the same name again replaces the earlier listener.
			hmIvrNameRes.put(ivrname, l);
		}
	}

}//end class
