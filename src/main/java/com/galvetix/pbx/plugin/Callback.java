/*
 * Turns an incoming call into a callback. configure clears the phone and busy forwards and, for an
 * incoming phase, stores a listener on the room and posts a dummy ringing event. When that calling
 * phase closes, the listener clones the requester into a new talking room and gathers outgoing
 * targets from the user's callback forwards. It then rings the clone after the callback delay.
 * When event 2 arrives for the clone, it enters and calls each target.
 */
package com.galvetix.pbx.plugin;

import com.galvetix.lite.HMap;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.Phase;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.phase.CallingPhase;
import com.galvetix.pbx.fw.phase.IncomingPhase;
import com.galvetix.pbx.fw.phase.event.PhaseClosedEventListener;
import com.galvetix.pbx.fw.talker.Talker;

import java.util.Properties;

/**
 * Callback function (basic)
 */
public class Callback extends UserCallPlugin {

	
	@Override
	protected void configure(int callcount, String caller, String user, UserInfo ui, String uri, Properties props, boolean queue, Room r) {
		// simple
		props.setProperty(PropKeys.PHONE_FORWARD, "");
		
		props.setProperty(PropKeys.BUSY_FORWARD_VOICEMAIL, "false");
		props.setProperty(PropKeys.BUSY_FORWARD, "");
		 
		CallingPhase nw = (CallingPhase) r.getCurrentPhase();
		// Only an incoming phase gets the listener and the ringing event; any other phase keeps
		// the cleared forwards and returns.
		if (nw instanceof IncomingPhase) {
			Object callingPhaseObj = nw.getCallingPhaseObj();
			Talker caller2 = nw.getCaller();
			r.setObject(new CallbackEventListener(caller2, ui, callingPhaseObj));
			r.postEvent(CallingPhase.dummyRingingEvent);
		} else {
			return;
		}
		
	}
	
	
	// for EventListener
	static class CallbackEventListener implements PhaseClosedEventListener, PbxEvent.EventListener {

		protected final Talker requester;
		protected Talker caller = null;
		protected final UserInfo ui;
		protected final Object callingPhase;
		protected HMap hash = null;
		protected Room r = null;
		
		public CallbackEventListener(Talker requester, UserInfo ui, Object callingPhase) {
			this.requester = requester;
			this.callingPhase = callingPhase;
			this.ui = ui;
		}
		
		@Override
		public void eventPhaseClosed(Room room, Phase phase) {
			// check
			if (((CallingPhase) phase).getCallingPhaseObj() != this.callingPhase) {
				// not me
				return;
			}
			
			// The requester's clone becomes the caller in a new talking room of type 310, joining
			// with status 106.
			Talker talker = requester.cloneTalker();
			talker.setRingingCounterOnOff(true);
			talker.setJoinStatus((short) 106);

			//
			// NEW Room
			this.r = room.roomman.createTalkingRoom((short) 310, talker);
			if (r == null) {
				// ABNORMAL
				Dump.out.error("Could not create a new room to call back.");
				return;
			}
			r.addEventListener(this);
			this.caller = talker;
			
			//
			// get talkers
			this.hash = new HMap(4);

			String[] forwards = this.ui.getCallbackForward();
			r.roomman.tm.getTalkersForOutgoing(hash,
					ui.getUserName(), caller.getUser(),
						false, false, requester, r, forwards, true, ui, ui.getUserName());
			// With no targets the new room is finished at once; otherwise the caller enters and
			// event 9 is posted after getCallBackDelay.
			if(hash.size() > 0) {
				// Users enter with their max session count, other talkers with -1.
				if(r.enterRoom(talker, talker.isUser() ? talker.getUserInfo().getMaxSessionCount() : -1, false)) {
					r.postEventDelay(new PbxEvent(9, talker, null), ui.getCallBackDelay());
				}
			} else {
				r.finish();
			}
			
			
		}

		
		// join & call

		@Override
		public void eventAfterExec(Object context, PbxEvent event) {
			// Only event type 2 for the cloned caller starts the outgoing legs; hash is nulled
			// afterwards so this runs once.
			if(event.type != 2 || event.talker != caller) {
				return;
			}
			if(hash == null) {
				return;
			}
			try {
			
				boolean called = false;
				
				for(int ii = 0; ii < hash.size(); ii++){
					Talker outgoing = (Talker) hash.getValue(ii);
					outgoing.setJoinStatus((short) 104);			
					if(r.enterRoom(outgoing, outgoing.isUser() ? outgoing.getUserInfo().getMaxSessionCount() : -1, false)) {
						r.postEvent(new PbxEvent(9, outgoing, null));
						called = true;
					}
				}
	
	
				hash = null;
				
				// If no outgoing talker could enter, or an exception is thrown, the room is
				// finished.
				if(! called) {
					r.finish();
				}
				
			} catch (Exception e) {
				Dump.out.error("", e);
				r.finish();
				return;
			}
			
		}

		@Override
		public boolean eventBeforeExec(Object context, PbxEvent event) {
			return true;
		}

		@Override
		public void eventBegin(Object context) {
		}

		@Override
		public void eventEnd(Object context) {
		}
				
		
	}

	
	
}
