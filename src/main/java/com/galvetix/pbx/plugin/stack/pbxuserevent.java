package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.util.StringUtil;

/**
 * Class implemented as {@link ManagementThread} using short-life thread form,
 * which enables to run an original management plugin in SVS.
 * 
 * pbxuserevent : post a user event through the room manager of the tenant.<br/>
 * <br/>
 * <hr>
 * <p>
 * Management Plugin classes (such as this class) should be designed as
 * short-life thread form (implement {@link com.galvetix.net.sip.management.ManagementThread#run() run()}). Please
 * read the design notes shown below, if you have any problem that you cannot
 * compile class file in SVS.
 * 
 * 
 * <ul>
 * <li>use sendResponseSession() in run() instead of pluginMain()
 * <li>do not execute any functions from SVS main class
 * <li>do not execute any process (static fields / static initializer / static
 * block ) from SVS main class
 * <li>call <code>close()</code> method as last instruction in run for safe
 * termination. ex)
 * <p>
 * <blockquote>
 * 
 * <pre>
 * long	loglevel	= DEBUG;
 * Exception	e	= null;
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
 * 
 * </pre>  
 * 
 * </blockquote>
 * 
 * </ul>
 * 
 * <hr>
 * <p>
 * To execute this plugin, set massage as follows.
 * 
 * <blockquote>
 * 
 * <pre>
 * Method: MANAGE
 * Event: com.galvetix.pbx.plugin.stack.pbxuserevent
 * Content-Type: application/parameter
 * 
 * Type: WALL
 * Param: (tenant) (user) (event) [(param)] [(delay)]
 * 
 * [option]
 * AccessID: xxx
 * CNonce: xxx
 * MD5Hash: xxx
 * </pre>
 * 
 * </blockquote> "Param:" returns the result of posting the user event.
 * <p>
 * 
 */
public class pbxuserevent extends ManagementThread implements DialPluginInterface {
	public void run() {
        log.println ("dump_obj: processing.", loglevel, 1) ;
        Exception e = null;

		try {
			// Receive management'ed SIP package
			SIPpacket command = receive();
			sendResponseSession(command, null, exec(command.header.get("Param", "param")));
		} catch (Exception ex) {
			e = ex;
		}

		close(e);
	}

	@Override
	public String exec(String paramStr) {
		String[] params = StringUtil.separateToArrayWithTrim(paramStr, " ");

		if (params.length < 3) {
			return "Error: Usage: <tenant> <user> <event> [<param>] [<dilay>]";
		}

		RoomManager rm = FwService.getInstance().getRoomManager(params[0]);
		if (rm == null) {
			// An unknown tenant returns "failed. 1".
			return "failed. 1";
		}

		return rm.postUserEventString(params);
	}
}
