/*
 * Relays a command, its parameter and body text to the PBX, the media server, the SIP proxy or a
 * numeric port, and returns the reply as plain text. exec reads the request and checks the client
 * address, and doCommand picks the destination.
 */
package com.galvetix.pbxadmin.command;

import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.util.StringUtil;

import java.io.IOException;
import java.io.Writer;

/**
	<p style="text-align: left;">PBX, proxyに対して、コマンドの送信</p>
*/
public class PbxCommand extends PbxAdminBase {

	public String doCommand(String target, String cmd, String param, String body){
        try {
        	if("ms".equals(target)){
        		return sendCommandAsync(cmd, param, body, getCurrentMediaServerPort());
        	}else if("proxy".equals(target)){
        		return SipAdminBase.sendCommandAsync(cmd, param, body);
        	}else if(target.length() == 0 || "pbx".equals(target)){
        		return sendCommandAsync(cmd, param, body, getCurrentPbxPort());
        	}else{
        		// Any other target must parse to a positive port; with 0 as toInt's fallback, a
        		// target such as "abc" ends in 404 and null.
        		int port = StringUtil.toInt(target,0);
        		if(port > 0) {
        			return sendCommandAsync(cmd, param, body, port);
        		}
        		sendError(404);
            	return null;
        	}
        } catch (Exception e) {
            // Exceptions are logged and give null, so exec writes nothing.
            Dump.out.error("", e);
        }
		return null;
	}
	
	protected boolean exec() throws IOException {
		String cmd = getParam("cmd", "").trim();
		String param = getParam("param", "").trim();
		String body = getParam("text", "").trim();
		String target = getParam("target", "pbx").trim();
		// A port parameter replaces target, so port=5070 sends to port 5070 whatever target says.
		String port = getParam("port", null);
		if(port != null)
			target = port.trim();

        // This address check applies even to callers with the admin scope.
        if (
            false == matchClientIP(getRequest().getRemoteAddr())
            ) {
            sendError(404);
            return false;
        }

        String result = doCommand(target, cmd, param, body);
        // Null means a 404 was already sent or the command failed, so no body follows.
        if(result == null){
        	return false;
        }

        getResponse().setContentType("text/plain");
        
       	Writer w = getWriter();
       	w.write(result);
       	w.write("\n");
       	w.flush();
       	w.close();

       	return false;
	}
	
	
}
