package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.util.StringUtil;

/**
 * Class implemented as {@link ManagementThread} using short-life thread form,
 * which enables to run an original management plugin in SVS.
 * 
 * recording : turn on/off recording
 * 
 * <hr>
 * <p>
 * Management Plugin classes (such as this class) should be designed as
 * short-life thread form (implement {@link com.galvetix.net.sip.management.ManagementThread#run() run()}). Please
 * read the design notes shown below, if you have any problem that you cannot
 * compile class file in SVS.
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
 * Event: com.galvetix.pbx.plugin.stack.recording
 * Content-Type: application/parameter
 * 
 * Type: WALL
 * Param: (tenant) (tid) (on / off) [(user name)]
 * 
 * [option]
 * AccessID: xxx
 * CNonce: xxx
 * MD5Hash: xxx
 * </pre>
 * 
 * </blockquote> If completed successfully, "Param:" returns "succeeded:" with
 * the talker id. If failed, it returns "failed." with a number of the failed step.
 * <p>
 * 
 * <blockquote>
 * 
 * <pre>
 * SIP/2.0 200 OK
 * Type: WALL
 * Param: succeeded:(tid)
 * </pre>  
 * 
 * </blockquote>
 * <p>
 * 
 */
public class recording extends ManagementThread {

	public void run() {
	    log.println ("recording: processing.", loglevel, 1) ;

		Exception e = null;

		try {
			// Receive management'ed SIP package
			SIPpacket command = receive();

			// send the response
			sendResponseSession(command, null, getResult(command.header.get("Param", "param") ));

		} catch (Exception ex) {
			e = ex;
		}

		close(e);
	}

	/**
	 * Fields are tenant, tid, on/off and an optional owner user. Returns "succeeded:" with the
	 * tid, or "failed. N".
	 */
	public String getResult(String paramStr) {

		Talker talker = null;
		Room room = null;

		String[] params = StringUtil.separateToArrayWithTrim(paramStr, " ");

		if (params.length < 3) {
			return "Error: Usage: <tenant> <tid> <on/off>";
		}
		
		// tenant
		RoomManager rm = FwService.getInstance().getRoomManager(params[0]);
		if (rm == null) {
			return  "failed. 1" ;
		} 
		
		// get talker
		int tid = StringUtil.toInt(params[1], -1);
		// A tid that cannot be parsed becomes -1. It returns the same "failed. 1" as an unknown
		// tenant.
		if (-1 == tid) {
			return "failed. 1";
		}

		talker = rm.getTalker(tid);
		if (false == (talker instanceof User)) {
			return "failed. 2";
		}

		// check owner.
		// for security, check owner user of talker ("=" skips the check).
		boolean check = true;
		// An empty or missing fourth field skips the owner check. "=" passes any owner, and any
		// other value must equal the talker's user.
		if( params.length > 3 && params[3].length() > 0 ) {
			check = "=".equals(params[3]);
			check |= params[3].equals(talker.getUser());
			if (false == check ) {
				return "failed. 4";
			}
		}

		// get room
		room = talker.getRoom();
		// The owner is checked before the room lookup, so an owner mismatch gives "failed. 4" even
		// when the talker has no room.
		if (room == null) {
			return  "failed. 3";
		}
		
		// Only "on" or "off" post an event. Any other value returns "failed. 4", the same as an
		// owner mismatch.
		if( params[2].equals("on") ) {
			room.postEvent( new PbxEvent( 74,talker, null)) ;
		}
		else if( params[2].equals("off") ) {
			room.postEvent( new PbxEvent( 75,talker, null)) ;
		}
		else {
			return "failed. 4" ;
		}
		return "succeeded:" + talker.tid;
	}
}
