package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.util.StringUtil;

/**
 * This stops the calls in the specified room.
 * 
 * <blockquote>
 * 
 * <pre>
 * sip exec -p stopcalls -s "&lt;tenant&gt; &lt;roomid&gt;"
 * </pre>  
 * 
 * </blockquote>
 * <p>
 * 
 */
public class stopcalls extends ManagementThread {

	public void run() {
	    log.println ("stopcalls: processing.", loglevel, 1) ;

		Exception e = null;
	
		try {
			// Receive management'ed SIP package
			SIPpacket command = receive();
			// send the response
			sendResponseSession(command, null, getResult(command.header.get("Param", "param")));

		} catch (Exception ex) {
			e = ex;
		}

		close(e);

	}

	/**
	 * Fields are tenant and room id. Event 25 carries no talker, so it applies to the room as a
	 * whole.
	 */
	public String getResult(String paramStr) {

		Room room = null ;
		RoomManager rm = null;
		String[] params = StringUtil.separateToArrayWithTrim(paramStr, " ") ;
		
		if (params.length < 2 ) {
			return "Error: Usage: <tenant> <roomid>";
		}
				
		// tenant
		rm = FwService.getInstance().getRoomManager(params[0]);
		if (rm == null) {
			return  "failed. 1" ;
		}
		
		// parse rid
		long rid = StringUtil.toLong(params[1], -1);
		
		// An unparsable rid becomes -1 and returns "failed. 1", the same as an unknown tenant.
		if (0 > rid) {
			return "failed. 1";
		} 
	
		room = rm.getRoom(rid);
		
		if (room == null) {
			return  "failed. 2";
		}
		
		room.postEvent(new PbxEvent(25, null, null));

		return "succeeded";
	}
}
