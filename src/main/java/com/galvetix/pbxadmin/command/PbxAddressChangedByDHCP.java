/*
 * Handles notice of a DHCP-assigned address by passing the ip parameter to
 * SipAdminBase.updateDHCPAddress and, on success with the PBX running, sending ars_reg_bytype to
 * the PBX; the resulting text is written as one line.
 */
package com.galvetix.pbxadmin.command;

import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.sipadmin.SipAdminBase;

import java.io.IOException;
import java.io.Writer;

/**
 <p style="text-align: left;">IP アドレス変更の通知を受け取った場合のアクション実装</p>
 */
public class PbxAddressChangedByDHCP extends PbxAdminBase {
	public static String PARAMS = "all true true";
	
	@Override
	protected boolean exec() throws IOException {
		String addr = getParam("ip", "").trim();
		// A blank or missing ip gets 404 before any access check.
		if(addr.length() == 0) {
			sendError(404);
			return false;
		}
		if(hasScope("adminscope") == false){
            if (
                false == matchClientIP(getRequest().getRemoteAddr())
                ) {
				sendError(404);
                return false;
            }
        }
		
		try {
			String rv = SipAdminBase.updateDHCPAddress(addr);
			// Only a reply starting with "succeeded" leads to the PBX step; any other reply is
			// written back unchanged, and a stopped PBX yields "OK".
			if (rv.startsWith("succeeded")) {
				if (isServiceActive()) {
					rv = doCommand("ars_reg_bytype", PARAMS, null);
				}
				else {
					rv = "OK";
				}
			}
			
			Writer w = getWriter();
			w.write(rv);
			w.write("\n");
			w.flush();
			w.close();
		}
		catch (Exception e) {
			// On failure the error is only logged and no body is written.
			Dump.out.error("", e);
		}
		
		return false;
	}
	
	public String doCommand(String cmd, String param, String body) throws IOException {
		return sendCommandToPbx(cmd, param, body);
	}
	
}
