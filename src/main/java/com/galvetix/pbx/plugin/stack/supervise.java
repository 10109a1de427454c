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
 * 
 * Class implemented as {@link ManagementThread} using short-life thread form,
 * which enables to run an original management plugin in SVS.
 * 
 * supervise : supervisor joins the room.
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
 * Event: com.galvetix.pbx.plugin.stack.supervise
 * Content-Type: application/parameter
 * 
 * Type: WALL
 * Param: (tenant) (tid) (user) [(true/false):can_listen] [(true/false/tutor):can_speak]
 * 
 * [option]
 * AccessID: xxx
 * CNonce: xxx
 * MD5Hash: xxx
 * </pre>
 * 
 * </blockquote> If completed successfully, "Param:" returns "succeeded:" with
 * the talker id of the supervisor. If failed, it returns "failed." with a number
 * of the failed step.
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
public class supervise extends ManagementThread {

	public void run() {
	    log.println ("supervise: processing.", loglevel, 1) ;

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
	 * Fields are tenant, tid, supervisor user, can_listen and can_speak. Returns "succeeded:" with
	 * the supervisor's tid.
	 */
	public String getResult(String paramStr) {

		Talker talker = null;
		Room room = null;

		String[] params = StringUtil.separateToArrayWithTrim(paramStr, " ");

		if (params.length < 3) {
			return "Error: Usage: <tenant> <tid> <user> [true/false] [true/false/tutor]";
		}

		RoomManager rm = FwService.getInstance().getRoomManager(params[0]);
		if (rm == null) {
			return  "failed. 1" ;
		}
		
		// get talker
		int tid = StringUtil.toInt(params[1], -1);
		if (-1 == tid) {
			return "failed. 1";
		}

		talker = rm.getTalker(tid);
		if (false == (talker instanceof User)) {
			return "failed. 2";
		}

		// prepare user (access)
		Talker user = rm.tm.getTalkerWithAttrib(params[2], talker.getUri());
		if (false == (user instanceof User)) {
			return "failed. 2.5";
		}
		
		String toS = (params.length > 3)? params[3]:null;
		// Only an exact "false" changes the listen setting. Any other value leaves the default in
		// place.
		if ("false".equals(toS)) {
			user.setCanListen(false);
		}
		
		// For the fifth field, "false" mutes the supervisor and "tutor" turns on the speak filter.
		// Other values leave speaking unchanged.
		if (params.length > 4) {
			toS = params[4]; 
			if ("false".equals(toS)) {
				user.setCanSpeak(false);
			} else if ("tutor".equals(toS)) {
				user.setSpeakFilter(true);
			}
		}

		// get room
		room = talker.getRoom();
		// The listen and speak flags have already been set on the supervisor talker when this
		// check fails.
		if (room == null) {
			return "failed. 3";
		}
		user.setOwnerUser(user.getUser()) ;
		user.setMainTalker((User)talker);
		user.setRingingCounterOnOff(true);
		user.setJoinStatus((short) 103);
		
		// Event 9 is posted only if entering the room succeeds, but "succeeded" is returned either
		// way.
		if (room.enterRoom(user, user.isUser()? user.getUserInfo().getMaxSessionCount(): -1, false))
			room.postEvent(new PbxEvent(9, user, null));
		
		return "succeeded:" + user.tid;
	}

}
