/*
 * Serves a start, stop, restart or backup request for the PBX and writes the outcome as one text
 * line. exec checks access, then action performs the step and returns "OK" or an "Error: ..."
 * string, which exec writes and then closes the writer.
 */
package com.galvetix.pbxadmin.command;

import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.web.ManageUtil;
import com.galvetix.sipadmin.SipAdminBase;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

public class PbxAction extends PbxAdminBase {
	/**
	 * Pause in milliseconds between the stop half and the start half of a restart.
	 */
	public static int WAIT_CLEANUP = 2000;
	
	protected boolean exec() throws IOException {
		String action = getParam("action", "").trim();
		// Without the admin scope the session user is loaded and the client address must match;
		// otherwise the caller gets 404 and no body.
		if(hasScope("adminscope") == false){
			getSessionUserInfo();
            if (
                false == matchClientIP(getRequest().getRemoteAddr())
                ) {
                sendError(404);
                return false;
            }
        }
		String result = action(action);
		Writer w = getWriter();
		w.write(result);
		w.write("\n");
		w.flush();
		w.close();

		return false;
	}

	protected String action(String action){
		// restart also runs this stop block but does not return here, so the same request goes on
		// to sleep and then start.
		if("stop".equals(action) || "restart".equals(action)){
			if(UserManager.memoryModel() == 1) {
				stopAll(false);
			}else{
				// When memoryModel is not 1, the SIP server is also stopped if it is running.
				stopAll(false);
				if(SipAdminBase.isServerActive()) {
					SipAdminBase.stopServer(false);
				}
			}
			if("stop".equals(action)){
				return "OK";
			}
		}
		if("restart".equals(action)){
			// An interrupt during the pause is ignored and the start still follows.
			try{ Thread.sleep(WAIT_CLEANUP); }catch(Exception e2){}
		}
		if("start".equals(action) || "restart".equals(action)){
			if(UserManager.memoryModel() == 1) {
				startAll();
				if(isServiceActive() == false){
					return "Error: PBX could not run.";
				}
				return "OK";
			}else{
				if(sipserver_inside){
					// The SIP server is started only when it runs inside and is not yet active; if
					// that start fails, the PBX is not started.
					if(SipAdminBase.isServerActive() == false && false == startSIPServerForPBX()){
						return "Error: SIP Server could not run";
					}
				}
				startAll();
				if(isServiceActive() == false){
					return "Error: PBX could not run.";
				}
				return "OK";
			}
		}else if("backup".equals(action)){
        	String fn = propConfig.getProperty("pbx.backup.file","").trim();
        	if(fn.length() == 0)
        		return "Error: No file specified.";
        	try{
        		// An absent recfile counts as true; any other value than "true" turns it off.
        		boolean recfile = getParam("recfile", "true").equals("true");
        		ManageUtil.backup(new File(fn), recfile);
           		return "OK";
        	}catch(Exception e){
				Dump.out.error("", e);
        		return "Error: "+e.getMessage();
        	}
		}
		return "Error: Unknown Action. :"+action;
	}

}
