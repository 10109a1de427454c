package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.util.StringUtil;

/**
 * <p>
 * Class implemented as {@link ManagementThread} using short-life thread form,
 * which enables to run an original management plugin in SVS.
 * 
 * <p>
 * This class gets the number of rooms or a list of rooms in this stack.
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
 * long loglevel = DEBUG;
 * Exception e = null;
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
 *   Event: com.galvetix.pbx.plugin.stack.getrooms
 *   Content-Type: application/parameter
 *   
 *   Type: WALL
 *   Param: (tenant) (type) (filter) / (tenant) count
 *   
 *   [option]
 *   AccessID: xxx
 *   CNonce: xxx
 *   MD5Hash: xxx
 * </pre>
 * </blockquote>
 * There are two forms. 
 * <ul>
 * <li>get count</li>
 * </ul>
 * <blockquote>
 * <pre>
 * Type: WALL
 * Param: (tenant) count
 * </pre>
 * </blockquote>
 * <ul>
 * <li>get rooms</li>
 * </ul>
 * <blockquote>
 * <pre>
 * Type: WALL
 * Param: (tenant) (type) (filter)
 * </pre>
 * </blockquote>
 * Parameters for the request are as follows. 
 * <ul>
 * <li>tenant : name of tenant. This is requested parameter.</li>
 * <li>type, filter : passed to the room manager of the tenant to select the rooms.</li>
 * </ul>
 * <p>
 * If completed successfully, "Param:" returns the room count or the list of rooms.
 * If failed, "Param:" returns a reason of the failure starting with "Error:".
 * <p>
 * If this management plugin is processed, it always returns "200 OK".
 * Therefor, you have to check the result by the "Param:" value.
 */
public class getrooms extends ManagementThread {
	public void run() {
		log.println("getrooms: processing.", loglevel, 1);
		Exception e = null;
		try {
			SIPpacket command = receive();
			sendResponseSession(command, null, getResult(command.header.get("Param", "param")));
		} catch (Exception ex) {
			e = ex;
		}
		close(e);
	}
		
	/**
	 * Splits the Param value on spaces into tenant and arguments. Three or more fields list rooms,
	 * while exactly two fields with "count" return the room count.
	 */
	public String getResult(String paramStr) {
		String[] params = StringUtil.separateToArrayWithTrim(paramStr, " ");

		// At least a tenant and one argument are required. A usage error is returned as the Param
		// text, since the response status is 200 either way.
		if (params.length < 2) {
			return "Error: Usage: <tenant> <type> <filter> or <tenant> count";
		}

		RoomManager rm = FwService.getInstance().getRoomManager(params[0]);
		if (rm == null) {
			// The tenant name is appended straight after the period, with no space between them.
			return "Error: Unknown tenant." + params[0];
		}

		// Any fields after the third are ignored, and type and filter are passed on unchanged.
		if (params.length >= 3) {
			return rm.getRoomsString(params[1], params[2]);
		} 
		
		// Two fields whose second one is not "count" fall through to the usage error below.
		if (params.length == 2 && "count".equals(params[1])) {
			return String.valueOf(rm.getRoomCount());
		}
				
		return "Error: Usage: <type> <filter>";
	}
}
