/*
 * Answers a management request by passing its Param header text to InviteHandler.getInfo and
 * sending back the string that returns; a missing Param becomes an empty string, and any exception
 * from the lookup is sent back as its stack text instead.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.tel.sip.stack.jni.InviteHandler;
import com.galvetix.util.Util;

/**
 * Returns the information of {@link InviteHandler} for the given parameter.
 *
 */
public class ninfo extends ManagementThread {

	/**
	 * 管理システムでの処理をする
	 */
	public void run() {
		
        log.println ("ninfo : processing.", loglevel, 1) ;

		Exception e = null;

		try {
			// Receive management'ed SIP package
			SIPpacket command = receive() ;

			sendResponseSession(command, null, ipaddr(command.header.get("Param", "param"))) ;
			
		} catch (Exception ex) {
        	e = ex;
		}

		close(e) ;
	}

	public String ipaddr(String param) {

		if (param == null)
			param = "";
		try {
			return InviteHandler.getInfo(param);
		} catch (Exception e) {
			return Util.getStackString(e);
		}
	}

}
