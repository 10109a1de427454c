/*
 * After the admin-scope or client-address check, calls SipAdminBase.sendCommand with two empty
 * strings and writes its reply as one line.
 */
package com.galvetix.pbxadmin.command;

import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.sipadmin.SipAdminBase;

import java.io.IOException;
import java.io.Writer;

/**
 <p style="text-align: left;">IP アドレス変更の通知を受け取った場合のアクション実装</p>
 */
public class PbxChangeInterfaceAddress extends PbxAdminBase {

	@Override
	protected boolean exec() throws IOException {
		String cmd = getParam("cmd", "").trim();
		String param = getParam("param", "").trim();
		String text = getParam("text", "").trim();
		// Without the admin scope the session user is loaded first; an unmatched client address
		// ends with 404.
		if(hasScope("adminscope") == false){
			getSessionUserInfo();
            if (
                false == matchClientIP(getRequest().getRemoteAddr())
                ) {
                sendError(404);
                return false;
            }
        }
		
		try {
			String result = SipAdminBase.sendCommand("", "");
			Writer w = getWriter();
			w.write(result);
			w.write("\n");
			w.flush();
			w.close();
		}catch(Exception e){
			// A failure is logged and reported to the caller as "Error:" followed by the exception
			// message.
			Dump.out.error("", e);
			Writer w = getWriter();
			w.write("Error:");
			w.write(e.getMessage());
			w.write("\n");
			w.flush();
			w.close();
		}

		return false;
	}

	
}
