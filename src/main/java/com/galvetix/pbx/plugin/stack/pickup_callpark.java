/*
 * Picks up a parked call. The Param text gives tenant, park number and picking-up user. The parked
 * talker is found for that number, its room must be in a talking phase, and a talker for the user
 * is then set up and entered into that room. Each failed check returns its own "failed" code;
 * otherwise "succeeded" is returned.
 */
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
import com.galvetix.util.StringUtil;

/**
 * pickup a parked call.
 * usage is <span style="font-size:120%">:</span><br/>
 * <blockquote>sip exec -p pickup_callpark -s "tenant call_park_number user"</blockquote><br/>
 */
public class pickup_callpark extends ManagementThread {

	public static String CALLER_UNKNOWN = "unknown";
	
		public void run() {
	    log.println ("pickup_callpark: processing.", loglevel, 1) ;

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

		public String getResult(String paramStr) throws Exception {

			Room room = null ;

			String[] params = StringUtil.separateToArrayWithTrim(paramStr, " ") ;
			
			if (params.length < 3 ) {
				return "Error: Usage: <tenant> <number> <user>" ;
			}

			RoomManager rm = FwService.getInstance().getRoomManager(params[0]);
			if( rm == null ){
				return "failed. 1" ;
			}		

			// Looks up the talker parked under the given number for this tenant; null means
			// nothing is parked there.
			Talker toTalker = FwService.rscman.getParkingTalker(rm, params[1]);
			
			if (toTalker == null) return "failed.1" ;
			
			room = toTalker.getRoom();
			
			if (room == null) return "failed.2" ;
			Phase phase = room.getCurrentPhase() ;
			if( false == ( phase instanceof TalkingPhase)){
				return "failed.3";
			}
			
			TalkingPhase tp = (TalkingPhase)phase ;
			Talker toMainTalker = tp.getMainTalkerOrSomeone();
			
			// The user's talker is looked up with the URI of the room's main talker, or of someone
			// else in it, when one exists; otherwise the user string itself is passed as the URI.
			String toUri = params[2];

			
			if( toMainTalker != null ){
				toUri = toMainTalker.getUri();
			}				

			// メインpickup ユーザ。
			Talker mainTalker = rm.tm.getTalkerWithAttrib(params[2], toUri);
									
			// set owner user
			if (mainTalker.isUser()) {
				// A user talker owns itself; otherwise ownership goes to the room's main talker,
				// but only when that talker is a user.
				mainTalker.setOwnerUser(mainTalker.getUser()) ;
			} else {
				// set owner of talker who try to pickup.
				if (toMainTalker != null && toMainTalker.isUser()) {
					mainTalker.setOwnerUser(toMainTalker.getUser()) ;
				}
			}
			
			// The park number is kept on the new talker as its join info, and ringing is switched
			// on before it enters the room.
			mainTalker.oJoinInfo = params[1] ;
			
			mainTalker.setRingingCounterOnOff(true);
			mainTalker.setJoinStatus((short) 105);					
			
			// A user talker is entered with the maximum session count from its user info, any
			// other with -1. Event 9 is posted only when enterRoom accepts the talker, yet
			// "succeeded" is returned either way.
			if (room.enterRoom(mainTalker, mainTalker.isUser()? mainTalker.getUserInfo().getMaxSessionCount(): -1, false))
				room.postEvent(new PbxEvent(9, mainTalker, null));
			
			return "succeeded";
		}
}
