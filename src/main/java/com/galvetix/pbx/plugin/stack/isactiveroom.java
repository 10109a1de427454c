package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.util.StringUtil;

/**
 * <p>
 * Class implemented as {@link ManagementThread} using short-life thread form,
 * which enables to run an original management plugin in SVS.
 * 
 * 
 * 
 * <hr>
 * <p>
 * Management Plugin classes (such as this class) should be designed as 
 * short-life thread form (implement {@link com.galvetix.net.sip.management.ManagementThread#run() run()}).
 * Please read the design notes shown below, if you have any problem that you cannot compile class file in SVS.
 * 
 * <ul>
 * <li> use sendResponseSession() in run() instead of pluginMain()
 * <li> do not execute any functions from SVS main class
 * <li> do not execute any process (static fields / static initializer / static block ) from SVS main class
 * <li> call <code>close()</code> method as last instruction in run for safe termination. ex)
 * <p>
 * <blockquote>
 * 
 * <pre>
 * long	loglevel = DEBUG;
 * Exception	e = null;
 *  
 * try { 
 *   SIPpacket command = receive(); 
 *   // do job
 *   sendResponseSession(command, null, &quot;succeeded&quot;); 
 * } catch (Exception ex) { 
 *   e = ex; 
 * }
 *  
 * close(e);
 * </pre>
 * 
 * </blockquote>
 * 
 * </ul>
 * 
 * <hr>
 * <p>
 * To execute this plugin, set massage as follows.
 * <blockquote>
 * <pre>
 *   Method: MANAGE
 *   Event: com.galvetix.pbx.plugin.stack.isactiveroom
 *   Content-Type: application/parameter
 *   
 *   Type: WALL
 *   Param: (tenant) (rid)
 *   
 *   [option]
 *   AccessID: xxx
 *   CNonce: xxx
 *   MD5Hash: xxx
 * </pre>
 * </blockquote>
 */
public class isactiveroom extends ManagementThread {
	
	public void run() {

		log.println("isactiveroom: processing.", loglevel, 1);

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

	public String getResult(String paramStr) {
		String[] params = StringUtil.separateToArrayWithTrim(paramStr, " ");

		if (params.length < 2) {
			return "Error: Usage: <tenant> <rid>";
		}

		RoomManager rm = FwService.getInstance().getRoomManager(params[0]);
		if (rm == null) {
			return "failed. 1";
		}

		// An unparsable rid becomes -1 and gets the usage error. Any rid of zero or more is looked
		// up.
		long rid = StringUtil.toLong(params[1], -1);
		if (0 <= rid) {
			Room room = rm.getRoom(rid);
			// A room that is unknown or already finished is both reported as "inactive" rather
			// than as an error.
			if (room == null) {
				return "inactive";
			}
			return room.isFinished() ? "inactive" : "active";	
		} 
		
		return "Error: Usage: <tenant> <rid>";
	}

}
