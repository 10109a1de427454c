package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.Phase;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.phase.TalkingPhase;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.util.StringUtil;

/**
 * Class implemented as {@link ManagementThread} using short-life thread form,
 * which enables to run an original management plugin in SVS.
 * 
 * hold : call hold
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
 * Event: com.galvetix.pbx.plugin.stack.hold
 * Content-Type: application/parameter
 * 
 * Type: WALL
 * Param: (tenant) (tid) (h/u) [&lt;check user&gt;]
 * 
 * [option]
 * AccessID: xxx
 * CNonce: xxx
 * MD5Hash: xxx
 * </pre>
 * 
 * </blockquote> If completed successfully, "Param:" returns "OK". If
 * failed, it returns "failed." with a number of the failed step.
 * <p>
 * 
 * <blockquote>
 * 
 * <pre>
 * SIP/2.0 200 OK
 * Type: WALL
 * Param: OK
 * </pre>  
 * 
 * </blockquote>
 * <p>
 * 
 */
public class hold extends ManagementThread {

	public void run() {

		log.println("hold: processing.", loglevel, 1);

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
	 * Returns "OK", or "failed. N" naming the step that failed. Fields are tenant, tid, h/u, and
	 * an optional check user in the fourth field.
	 */
	public String getResult(String paramStr) throws Exception{

		Talker talker = null;
		Room room = null;

		String[] params = StringUtil.separateToArrayWithTrim(paramStr, " ");

		if (params.length < 2) {
			return "Usage: tenant tid [h/u] [<check user>] ";
		}

		RoomManager rm = FwService.getInstance().getRoomManager(params[0]);
		if (rm == null) {
			return "failed. 6";
		}

		// get talker
		int tid = StringUtil.toInt(params[1], -1);
		// A tid that cannot be parsed becomes -1 and is rejected here.
		if (-1 == tid) {
			return "failed. 1";
		}

		talker = rm.getTalker(tid);
		// A null talker also fails this test, so a missing tid and a talker that is not a User
		// both give "failed. 2".
		if (false == (talker instanceof User)) {
			return "failed. 2";
		}

		// get room
		room = talker.getRoom();
		if (room == null) {
			return "failed. 3";
		}

		// check user
		{
			boolean check = true;
			// The user check reads the fourth field, so it applies only when that field is
			// present.
			if (params.length > 3) {
				check = params[3].equals(talker.getUser());
			}

			if (check == false) {
				return "failed. 5";
			}

		}

		// check phase
		Phase phase = room.getCurrentPhase();
		// Hold and unhold are only posted while the room is in a talking phase.
		if (false == (phase instanceof TalkingPhase)) {
			return "failed. 4";
		}

		Object eventParam = null;
		// Only an exact "u" unholds, and any other or missing third field means hold. Unhold posts
		// three events in this order.
		if (params.length > 2 && "u".equals(params[2])) {
			// unhold										
			room.postEvent(new PbxEvent(23, talker, null));
			room.postEvent(new PbxEvent(21, talker, null));
			room.postEvent(new PbxEvent(34, talker, null));
		} else {
			// hold
			room.postEvent(new PbxEvent(33, talker, null));
		}

		return "OK";

	}
}
