/*
 * Drives one inbound call in a room from the moment a callee is dialled until a callee answers,
 * the call is picked up, or the call fails. Each PbxEvent is routed by its numeric type to a
 * handler that returns the next Phase: this object to keep waiting, a TalkingPhase once media is
 * bridged, or null to end the call. startCall stores the caller, works out max-forwards, may put
 * the caller into a call queue, and then dials. Ringing responses are relayed to the caller as
 * 18x. The first main callee to answer becomes r.firstanswerdcallee and is bridged either by
 * exchanging SDP directly or through RTP relay. The caller, the answeredCaller flag and the
 * joined-talker list are shared by every handler, and cleanup runs whenever execute moves to a
 * different phase.
 */
package com.galvetix.pbx.fw.phase;

import com.galvetix.lite.Lst;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.common.SIP100rel;
import com.galvetix.net.sip.ua.SIPhandler;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.MediaEx;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.PbxEventResponse;
import com.galvetix.pbx.fw.Phase;
import com.galvetix.pbx.fw.PickupRequest;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.resource.linestatus.ResourcePublisherInfo;
import com.galvetix.pbx.fw.route.RouteDistributor;
import com.galvetix.pbx.fw.route.RouteRule;
import com.galvetix.pbx.fw.stack.SendRequestEvent;
import com.galvetix.pbx.fw.stack.mediarelay.jni.InviteHandler;
import com.galvetix.pbx.fw.talker.Recorder;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.TalkerUtil;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.pbx.fw.talker.VideoWindow;
import com.galvetix.tel.sip.stack.InviteHandlerBase;
import com.galvetix.telephony.Dtmf;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;

import java.util.List;

/**
 * Extends CallingPhase and reads and resets its callee, callFrom, callTo, hashUriCallees, quser,
 * qcallinguser, maxforwards and bConference state.
 */
public class IncomingPhase extends CallingPhase {
	
	/**
	 * When true, startCall asks the resource manager to post publish updates for this room before
	 * anything else.
	 */
	public static boolean RESOURCE_UPDATE_BEFORE_PROCESS_INCOMING = true;
	
	/**
	 * Delay handed to clearCalleesDelay when the other callees are cancelled after one answers or
	 * after a DTMF send starts. Its unit is whatever clearCalleesDelay uses.
	 */
	public static int SLEEP_BEFORE_CANCEL = 60;

	/**
	 * Delay handed to r.postEventDelay when a ringing event is re-posted because the previous
	 * reliable 18x has not yet been acknowledged by PRACK.
	 */
	public static long TIME_FOR_WAITTING_PRACK = 150L;
	
	
	//Multi caller use route resource force
	public static boolean MULTI_CALLER_USE_ROUTE_RESOURCE = false;

	/**
	 * When true, startringing moves the caller off a route resource held by another talker
	 * whenever the callee is a PBX user.
	 */
	public static boolean ROUTE_RESOURCE_OFF_FOR_PBXUSER_CALLEE = false;

	/**
	 * Set by startCall and cleared by cleanup. Most handlers dereference it without a null check,
	 * so startCall must run before them.
	 */
	protected Talker caller;
	
	/**
	 * Set once caller.answer has been sent. Every path that answers the caller checks it first, so
	 * the caller is never answered twice.
	 */
	protected boolean answeredCaller = false;
	
	/**
	 * Created lazily by getJoinedTalkerList. It holds talkers joined without a supervisor, and
	 * they are answered together with the caller.
	 */
	protected List joinedTalkers = null;

	public IncomingPhase(Room r) {
		super(r);

	}

	/**
	 * If executeSub throws, phase stays null and the call ends. If it returns a different phase,
	 * including null, cleanup releases this phase's state first.
	 */
	public Phase execute(PbxEvent event) {

		Phase phase = null;
		
		try {

			phase = executeSub(event);
			if( this != phase ) {
				cleanup(phase);
			}

		} catch (Exception ex) {

			if (Dump.DEBUG) Dump.out.debug("qcallinguser " + qcallinguser + " : set null " + event);

			Dump.out.error("", ex);

		}

		return phase;
	}

	/**
	 * hashUriCallees is cleared and then nulled, so this object must not handle further events
	 * after cleanup. The queue entry is left when the call ends (newph null) or when quser is set.
	 * clearPending is told whether a successor phase will take over.
	 */
	public void cleanup(Phase newph) {
		preQcallinguser = null;
		hashUriCallees.clear();
		hashUriCallees = null;
		clearPending(true, newph != null);
		caller = null;
		callFrom = null;
		callee = null;
			
		if (newph == null || quser != null) {
			r.roomman.qm.exitEntry(r);
		}
		qcallinguser = null;
		r.rpiSeized = null;	
	}

	public boolean isAnsweredCaller() {
		return answeredCaller;
	}

	/**
	 * Event types 0, 7, 68, 69 and 200 are accepted and ignored. Unknown types are logged and the
	 * phase is kept, so a stray event never ends the call.
	 */
	public Phase executeSub(PbxEvent event) {

		switch(event.type) {
		  
			case 0:
			case 7:
				return this;
			  
		    case 2:
			      return callsuccess(event);
			      
			case 1:
				return incoming(event);
			case 65:
				return startringing(event);

			case 66:
				return reinvite(event);

			case 67:
				return resreinvite(event);				
				
			case 68:	
			case 69:
				return this;
			case 200:
				return this;
				
			case 14:
				return answersuccess(event);

			case 160:
				return rtpstatuschanged(event);
			
			case 74:
				return recordingstart(event);
			
			case 25:
				return stopcalls();
			
			case 3:
			case 4:
			case 5:
			case 6:
				return callfailed(event);	
				
			case 11:
			case 15:
				return disconnect(event);	
			
			case 8:
				return callalltimeout(event);
			case 9:
				return pendingcall(event);
			case 10:
				return checkHasCallee();
			case 43:
			case 44:
				return replacecall(event);		
			case 41:
				return callpickup(event);
			case 76:
				return joincall(event);	
			case 77:
				return refer(event);	
				
			case 78:
				return joinroom(event);

			case 50:
				return queuingcall(event);

			case 51:
				return exitQueueAndTransfer(event);	

			case 82:
				return restartcall(event);
				
			case 93:
				return tryReplace(event);
            case 81:	
                return confirmed(event);
            case 80:	
                return timeoutInputConfirm(event);
                
			case 29:
				return donesendsignal(event);
				
			case 90:
				return dtmfrelay(event);
			case 12:
				// Only talkers carrying a VideoWindow are affected. Event 12 marks them with join
				// status 16 before the room's video clients are refreshed.
				if(null != event.talker.getObject(VideoWindow.class)) {
					event.talker.setJoinStatus((short) 16);
					r.updateVideoClient();
				}
				return this;
			case 35:
			case 36:
			case 202:
				if(null != event.talker.getObject(VideoWindow.class)) {
					r.updateVideoClient();				
				}
				return this;			

			case 204:
				// Any result other than "OK" is logged, and the phase continues regardless.
				String result = r.roomman.tm.callCommandSub(r, event);
				if (result != "OK") {
					Dump.out.error(result);
				}
				return this;
			case 101:
				return playSoundWaiting((String)event.obj);
			case 305:
				return commandPark(event);
			case 205:
				return roomChanged(event);
			case 203:
				// event.obj is an optional Number; when it is absent, 0 is passed as the clear
				// mode.
				return eventClearCallee(event.talker, event.obj == null ? (short) 0 : ((Number)event.obj).shortValue());
			case 33:
			case 34:
				return eventHold(event);
			case 307:
				r.updateVideoClient();				
				return this;

			default:
				Dump.out.error("unexpected event "+ event);
				return this;
		}
		
	}


	protected void setCallingStatus() {
		setStatus((short) 201);
	}

	protected Phase incoming(PbxEvent event) {

		setStatus((short) 201);
		// event.obj carries the callee Talker, and the status is set before dialling so that the
		// no-answer checks compare against 201.
		return startCall(event.talker, (Talker) event.obj);
	}
	

    /**
     * bACKthrow is cleared on the caller's SIP handler even when the caller was answered earlier.
     * Only the first call actually refreshes the SDP and answers.
     */
    protected void answerCaller() {
        super.answerCaller();
        ( (SIPhandler)(caller.phone.getSIPhandler()) ).bACKthrow = false;
        if(!isAnsweredCaller()) {
            updateSdpInfo(caller, null);
            caller.answer( caller.getNoAnswerTimeout(), this );
            answeredCaller = true;
			
        }else {
        	Dump.out.debug("IncommingPhase.prepareQueuing() already answered!! " + caller);
        }		    	

    }

	/**
	 * Stops every current callee attempt, then looks up a new callee from the URI in event.obj and
	 * dials it. The phase returned by startCall is discarded, so this handler always stays in the
	 * current phase.
	 */
	protected Phase restartcall(PbxEvent event) {
		
		stopcalls();
		
		Talker dt = r.roomman.tm.getTalker((String)event.obj, caller.getUri() );
		startCall(caller, dt);
		return this;
		
	}
	

	protected void startCall(String from, String to) {

		super.startCall(from, to);

		
	}

	/**
	 * Order matters here. The handler check comes before any dialling state is set, and
	 * max-forwards is checked before queueing or dialling, so a looping call is refused without
	 * ringing anyone. Returning null ends the call.
	 */
	protected Phase startCall(Talker caller, Talker callee) {
		if (RESOURCE_UPDATE_BEFORE_PROCESS_INCOMING) {
			FwService.rscman.postPublishUpdates(r);
		}		
	
		this.caller = caller;
	
		SIPhandler csh = (SIPhandler) this.caller.phone.getSIPhandler();
	    if (csh == null) {
	    	if (Dump.DEBUG) {
	    		Dump.out.debug(" start call - caller already closed : "+ caller);
	    	}
	    	
	      return null;
	    }	
	    
	    // Set while callees are being dialled. It is cleared again when the caller is answered, a
	    // pickup happens, or a callee connects.
	    csh.bACKthrow = true;
		
	    // Delegates to the string overload with the callee's URIs. callto further down uses callTo
	    // and callFrom.
	    startCall(callee.getVUri(), callee.getUri());
			
		if (Dump.DEBUG) Dump.out.debug("BEFORE getDummyTalkerForOutgoing " + caller);

		this.callee = callee;
		if (this.callee instanceof User) {
			lastCalleeUser = ((User)this.callee).getUser();
		}
		UserInfo ui = callee.getUserInfo();
		
		this.ucp = r.roomman.tm.getUserCallPlugin(ui);
		// Worked example. With an incoming value of 70 and Setting.MAXFORWARDS 20, the value is
		// capped to 20 and then decremented to 19. If Setting.MAXFORWARDS is 0 or less there is no
		// cap, so 70 becomes 69 and then 68. A negative value, meaning the header was missing,
		// uses Setting.MAXFORWARDS_MISSING. An incoming 1 yields 0 and the call is rejected.
		int rmf = this.caller.phone.getCallInfo().getMaxForwards();
		
		if (rmf < 0) {
			maxforwards = Setting.MAXFORWARDS_MISSING;
		}
		else if (rmf > Setting.MAXFORWARDS && Setting.MAXFORWARDS > 0) {
			maxforwards = Setting.MAXFORWARDS;
		}
		else {
			maxforwards = rmf - 1;
		}
		
		if (maxforwards <= 0) {
			if (Dump.DEBUG) Dump.out.debug("maxforwards!!!! reject :" + caller
					+ " maxforwards=" + maxforwards+";Setting.MAXFORWARDS="+Setting.MAXFORWARDS);

			return null; 
		}
		else {
			--maxforwards;
		}
		
		// Only callees whose call plugin enables queueing reach the queue manager. The cast
		// assumes such a callee is a User.
		if (ucp != null && ucp.callQueue(ui.getProperties())) {
			switch (r.roomman.qm.entryIfNeed(r, this, (User)callee, callFrom, callTo)) {
			// A result of -1 forwards as no-answer. A result of 0 dials normally. A result of 1
			// queues the caller: the status becomes 203 and the caller is answered so they hear
			// the queue, and the phase stays here until answersuccess starts queuing. Any other
			// value is logged and dialling continues.
			case -1:
				return noanswerForwerd(callFrom);
			case 0:
				break;
			case 1:
				try {
					setStatus((short) 203);
					answerCaller();

				} catch (Exception ex) {
					Dump.out.error("", ex);
					return null;
				}
				if (Dump.DEBUG)
					Dump.out.debug("startCall after Prepare Calling ");
				return this;
	
			default:
				if (Dump.DEBUG) Dump.out.debug("Error occured but try to continue");
				break;

			}
		}
		
		if (Dump.DEBUG) Dump.out.debug("EXIT " + "getDummyTalkerForOutgoing " + callee + "; timeout=" + callee.getNoAnswerTimeout());
		
		Phase phase = callto(callTo, callFrom);
		
		// In conference mode, a successful dial answers the caller at once. Pending takers and the
		// callee hash are handed to a new TalkingPhase. pendingCallTaker is copied and cleared
		// under its own lock so no taker is lost or duplicated.
		if (bConference && phase != null) {
			if (false == isAnsweredCaller()) {
				updateSdpInfo(caller, null);				
				caller.answer( caller.getNoAnswerTimeout(), this );
				answeredCaller = true;
			}
			
			caller.startSession();
			TalkingPhase tp = new TalkingPhase(r, bConference);
            synchronized (pendingCallTaker) {
    			for (int i = 0; i < pendingCallTaker.size(); ++i) {
    				tp.pendingCallTaker.add(pendingCallTaker.get(i));
    			}  
        		pendingCallTaker.clear();
             }
			for (int i = hashUriCallees.size()-1; i >= 0; --i) {
				tp.hashUriCallees.put(hashUriCallees.getKey(i), hashUriCallees.getValue(i));						
			}
			return tp;
		}
		
		return phase;
	}

	public Talker getCaller() {
		return this.caller;
		
	}
	/**
	 * getCaller, getFromTalker and getOperator all return the same caller talker.
	 */
	public Talker getFromTalker() {
		return caller;
	}
	public Talker getOperator() {
		return caller;
	}
	
	/**
	 * Relays DTMF typed by the caller before the call is answered, but only when
	 * Setting.DTMF_RELAY_BEFORE_200 allows it. Digits from any other talker, and characters
	 * outside 0-9, A-D, * and #, are dropped.
	 */
	public Phase dtmfrelay(PbxEvent event) {

		if (!Setting.DTMF_RELAY_BEFORE_200) {
			return this;
		}

		Talker me = event.talker;
		if (me != getCaller()) {
			return this;
		}

		char ds = ((Character) event.obj).charValue();
		if ("0123456789ABCD*#".indexOf(ds) < 0) {
			return this;
		}

		Dtmf dtmf = new Dtmf(Dtmf.toDtmfCode(ds), Setting.DTMF_DURATION);

		// The talker array and its size are read together under the lock, and the loop then runs
		// outside it so that sending does not hold r.talkers.
		Object[] tpos;
		int tps;
		synchronized (r.talkers) {
			tpos = r.talkers.getRefer();
			tps = r.talkers.referSize();
		}

		for (int ti = 0; ti < tps; ++ti) {
			Talker tp = (Talker) tpos[ti];
			try {
				if ( tp == null || tp == me) {
					continue;
				}
				
				RouteDistributor rd = tp.getRouteDistributor();
				if (rd != null) {
					RouteRule rr = rd.getRouteRule();
					// A talker whose route rule blocks DTMF relay is skipped. A failure on one
					// talker is logged and does not stop the rest.
					if (rr != null && rr.blockDtmfRelay()) {
						continue;
					}
				}
				
				InviteHandlerBase h = tp.phone.getSIPhandler();


				if (h != null) {
					((InviteHandler) h).putSendRequest(new SendRequestEvent(
							2, h, dtmf));
				}
			} catch (Exception e) {
				Dump.out.debug("DTMF-RELAY failed." + ti + ":" + tp, e);
			}
		}
		return this;
	}

	/**
	 * A pickup is ignored once the request is already picked or a callee has already answered. An
	 * exception returns null, which ends the call.
	 */
	protected Phase callpickup(PbxEvent event) {
		try {
			PickupRequest pr = (PickupRequest) event.obj;
			Talker t = null;
			if (pr.isPicked()) {
				return this;
			}
			if (r.firstanswerdcallee != null) {
				return this;
			}
			String pi = pr.getPiciupMainNumber();
			// The request matches this call in one of three ways. First, its main number can equal
			// quser. Second, when it has no explicit number list, the main number can name a user
			// resource, or a route resource written as name plus "/" plus its one-based index, so
			// index 0 of route "line" matches "line/1". Third, any ringing callee's user can
			// appear in the pickup number list.
			if (pi.equals(quser)) {
				t = pr.pickup(r, (short) 2);
			}
			
			if (t == null) {
				String[] pis = pr.getPickupNumbers();
				if (pis == null) {
					boolean tr = false;
					Object[] urpi;
					int uc;
					synchronized (r.rsUser) {
						urpi = r.rsUser.getRefer();
						uc = r.rsUser.referSize();
					}
					for (int u = 0 ; u < uc; ++u) {
						ResourcePublisherInfo rpi = (ResourcePublisherInfo) urpi[u];
						if (rpi != null && pi.equals(rpi.name)) {
							tr = true;
							break;
						}
					}
					
					if (!tr) {
						Object[] rrpi;
						int rc;
						synchronized (r.rsRoute) {
							rrpi = r.rsRoute.getRefer();
							rc = r.rsRoute.referSize();
						}
						for (int l = 0 ; l < rc; ++l) {
							ResourcePublisherInfo lrpi = (ResourcePublisherInfo) rrpi[l];
							if (lrpi != null && pi.equals(lrpi.name + '/' + (lrpi.index +1))) {
								tr = true;
								break;
							}
						}						
					}
		
					if (tr) {
						t = pr.pickup(r, (short) 2);
					}
				}
				else {
					for (int i = 0; i < hashUriCallees.size(); ++i) {
						Talker tk = (Talker)hashUriCallees.getValue(i);
						String miss = tk.getUser();

						if (Dump.DEBUG) Dump.out.debug("try to pickup ! " + miss + "-" + StringUtil.join(pis, ","));
						if (Util.getArrayIndexOf(pis, miss) >= 0) {
							t = pr.pickup(r, (short) 2);
							break;
						}
					}
				}
			}
			
			if (t == null) {
				return this;
			}
			// pickup returned nothing, or the picking phone is no longer active, so the call keeps
			// ringing.
			if (false == t.isPhoneActive()) {
				return this;
			}
			
			return callpickup(t, null);

		} catch (Exception ex) {
			Dump.out.error("", ex);
			return null;
		}
	}

	/**
	 * The picker becomes the answered callee. tstatus stays 100 when there is no taker, and
	 * otherwise takes the taker's join status to choose the cross-room path further down.
	 */
	public Phase callpickup(Talker talker, Talker taker) {
		try {

			r.firstanswerdcallee = talker;
			Room froom = talker.getRoom();

			short tstatus = 100;
			if (taker != null) {
				tstatus = taker.getJoinStatus();
			}
			// Same-room pickup. The remaining callees are cleared first so they stop ringing
			// before media is set up.
			if (froom == r || froom == null ) {
				clearPending();
				clearCallees((short) 1);
				// In status 104, the queue entry is left and the caller's music is stopped. SDP
				// goes through relay when either side needs RTP relay or joined talkers exist;
				// otherwise it is paired directly between caller and picker.
				if (getStatus() == 104) {
					r.roomman.qm.exitEntry(r);					
					caller.musicStop();

					((SIPhandler) caller.phone.getSIPhandler()).bACKthrow = false;
					r.firstanswerdcallee.phone.getSIPhandler();
					if (caller.needsRtpRelay()
							|| r.firstanswerdcallee.needsRtpRelay() || existsJoinedTalkers()) {
						updateSdpInfo(r.firstanswerdcallee, null);
					} else {
						updateSdpInfo(r.firstanswerdcallee, caller);
					}
	
					FwService.rscman.switchToRouteResourceWhenCallPickup(r.roomman, r.firstanswerdcallee, r);
					
					r.firstanswerdcallee.answer(r.firstanswerdcallee
							.getNoAnswerTimeout(), this);

					caller.startSession();
					r.firstanswerdcallee.startSession();
					TalkerUtil.answerAll(joinedTalkers, this);
					
				} else {

					r.firstanswerdcallee.phone.getSIPhandler();
					((SIPhandler) caller.phone.getSIPhandler()).bACKthrow = false;
					if (caller.needsRtpRelay()
							|| r.firstanswerdcallee.needsRtpRelay() || existsJoinedTalkers()) {
							// Outside status 104, the caller is answered here unless that already
							// happened, for example while queued, in which case only an error is
							// logged.
							if (false == answeredCaller) { 
								updateSdpInfo(caller, null);
							}
							updateSdpInfo(r.firstanswerdcallee, null);						
					}else {
							if (false == answeredCaller) { 
								updateSdpInfo(caller, r.firstanswerdcallee);
							}
							updateSdpInfo(r.firstanswerdcallee, caller);
					}

					if (false == answeredCaller) { 
						caller.answer( caller.getNoAnswerTimeout(), this );				
						caller.startSession();
						answeredCaller = true;
					}else {
						Dump.out.error("IncommingPhase.callpickup() already answered!! " + caller + ":" 
								+ talker);				
					}
					
					FwService.rscman.switchToRouteResourceWhenCallPickup(r.roomman, r.firstanswerdcallee, r);
					
					r.firstanswerdcallee.startSession();
					r.firstanswerdcallee.answer(r.firstanswerdcallee
							.getNoAnswerTimeout(), this);
					
					TalkerUtil.answerAll(joinedTalkers, this);
					
				}

				// Status 103 marks the call as picked up; answersuccess then waits for both phones
				// before entering TalkingPhase. The taker whose call was picked is sent event 11
				// so it disconnects.
				setStatus((short) 103);

				if (taker != null) {
					r.postEvent(new PbxEvent(11, taker, null));
				}
				r.firstanswerdcallee.setTheOtherTalkerAndReplace(caller);
				caller.setTheOtherTalkerAndReplace(r.firstanswerdcallee);
				return this;

			}
			
			
			// Picker in another room. With tstatus 100 the caller is answered and the callees
			// cleared before joincall pulls the other room's talkers in. Otherwise joincall runs
			// directly without touching the caller.
			if (tstatus == 100) {

				r.callingUserPhase = new Object();
				if (taker != null) {
					removeCalleeFromHash(taker);
				}
				if (!answeredCaller) {
					updateSdpInfo(caller, null);
					caller.answer( caller.getNoAnswerTimeout(), this );				
					answeredCaller = true;
				}
				caller.startSession();

				clearPending();
				clearCallees((short) 1);	
	
				joincall(talker, null);

				if (taker != null) {
					r.postEvent(new PbxEvent(11, taker, null));
				}			
				TalkerUtil.answerAll(joinedTalkers, this);				
				talker.setTheOtherTalkerAndReplace(caller);
				caller.setTheOtherTalkerAndReplace(talker);
				return this;

			} else {

				joincall(talker, null);
				if (taker != null) {
					r.postEvent(new PbxEvent(11, taker, null));
				}
				talker.setTheOtherTalkerAndReplace(caller);
				caller.setTheOtherTalkerAndReplace(talker);					
				return this;			
			}			

		} catch (Exception ex) {
			Dump.out.error("", ex);
			return null;
		}
	}
	
	/**
	 * Join status 16 or 17 means the success is ignored. A talker with DTMF to send first cancels
	 * the other callees if it is a main talker with no confirm action, then sends the digits.
	 * Completion arrives as event 29, which resumes in callsuccessSub through donesendsignal.
	 */
	protected Phase callsuccess(PbxEvent event) {
		Talker tkr = event.talker;
		short jstatus = tkr.getJoinStatus();
		if (Dump.DEBUG) Dump.out.debug("IncomingPhase.callsuccessSub t=" + tkr + "; jstatus=" + jstatus);
		if (jstatus == 16
				|| jstatus == 17) { 
			return this;
		}
		else {
			try {
				tkr.recInitIfPending(false);
				final String dtmf = tkr.getDtmf();
				if (dtmf != null) {
					if (tkr.getConfirmAction() == null 
							&& tkr.isMainTalker()) {
						clearCalleesDelay(tkr, SLEEP_BEFORE_CANCEL, (short) 1);
					}					
					tkr.sendDtmfStart(dtmf);
					r.setObject(SENDING_DTMF);
					return this;
				}
				
				return callsuccessSub(event);
			} catch (Exception ex) {
				Dump.out.error("", ex);
				return null;
			} 
		}
	}
	
	protected Phase donesendsignal(PbxEvent event) {
		// Resets the talker's mode before continuing the normal success path.
		event.talker.setMode((byte) 0);
		return callsuccessSub(event);
	}
	
	protected Phase confirmed(PbxEvent event) {
		return callsuccessSub(event);
	}
	/**
	 * The confirm timeout counts as a failure only while the talker is in mode 3; otherwise it is
	 * ignored.
	 */
	protected Phase timeoutInputConfirm(PbxEvent event) {
		if (3 == event.talker.getMode()) {
			return callfailed(event);
		} else {
			return this;
		}
	}
	

	
	/**
	 * Moves the room's talkers into the new TalkingPhase mixer and sets each added one to join
	 * status 10. With exactly two main talkers and no groups, the pair is added directly.
	 * Otherwise each talker is checked by join status and type.
	 */
	public void initTalkingPhase(TalkingPhase tp, Talker talker, Talker taker) throws Exception {
	
		Object[] tpos;
		int tps;
		synchronized (r.talkers) {
			tpos = r.talkers.getRefer();
			tps = r.talkers.referSize();
		}
		
		if (r.getMainTalkerCount() == 2 && false == talker.hasGroup() && false == taker.hasGroup()) {
			tp.mxMain.addFirstTwoTalkers(talker, taker, true);
			talker.setJoinStatus((short) 10);
			taker.setJoinStatus((short) 10);									
			
		} else {
			
			for (int i = 0; i < tps; ++i) {
				Talker tk = (Talker)tpos[i];
				if (tk == null  
						|| tk.isFinished()) continue;
				// The caller and the answerer are always added. Talkers with status 16 are
				// skipped. Status 6 and 107 are added unless in mode 3 or 4. Recorders are added
				// only at status 109 with a main talker not at 16. Other status-5 talkers are
				// added only when they have no main talker.
				if (tk != talker && tk != taker) {
					short jst = tk.getJoinStatus();
					if ( jst == 16) {
						continue;
					} else {
						if ( jst != 6  
								&& jst != 107) {
 							if(tk instanceof Recorder) {			
 								try {
 									Talker rectalker = tk.getMainTalker();
 									if(rectalker != null && rectalker.getJoinStatus() != 16
 											&& jst == 109) {
										byte mode = tk.getMode();
										if(mode != 3 && mode != 4)
 											tp.mxMain.addTalkerRtpRelay(tk);
										else
											continue;
										tk.setJoinStatus((short) 10);
 									}else {
 										continue;
 									}
 								} catch (Exception ex) { 									
 									Dump.out.error("", ex);
 								} 			
 							} else {
									try {
										if ( jst == 5) {
											if (tk.getMainTalker() == null) {
												tp.mxMain.addTalkerRtpRelay(tk);
												tk.setJoinStatus((short) 10);									
											}									
										}
									} 
									catch (Exception ex) { 									
										Dump.out.error("", ex);
									}
 							}
						} else {
							try {
								byte mode = tk.getMode();
								
								if (mode == 3 || mode == 4) {
									continue;
								}
								tp.mxMain.addTalkerRtpRelay(tk);
								tk.setJoinStatus((short) 10);										
							} 
							catch (Exception ex) { 									
								Dump.out.error("", ex);
							}
						}
						
					}
				} else {
					tp.mxMain.addTalkerRtpRelay(tk);
					tk.setJoinStatus((short) 10);					
				}
				
			}
			
			// A second pass turns status-5 talkers that do have a main talker into supervisors.
			// This runs after the first pass so the talkers they supervise are already in the
			// mixer.
			for (int i = 0; i < tps; ++i) {
				Talker tk = (Talker)tpos[i];
				if (tk == null  
						|| tk.isFinished()) continue;
								
				if (tk.getJoinStatus() == 5) {
					try {
						Talker tkprepk = tk.getMainTalker();
						if (tkprepk != null) {
							tp.enterSupervisor(tk);
						}
					} catch (Exception ex) {
						Dump.out.error("", ex);
					}					
				}
			}
		}		
		
		// For every live user not at status 16, an attached Recorder is bound to its user and sent
		// event 11, the type this phase routes to disconnect.
		for (int i = 0; i < tps; ++i) {
			Talker tk = (Talker)tpos[i];
			if (tk == null  
					|| tk.isFinished() 
				|| tk.getJoinStatus() == 16
				||(false == tk.isUser())){
				continue;
			} else {
				User user = (User)tk;
				Recorder rec = (Recorder)user.getObject(Recorder.class);
				if (rec != null) {
					rec.setObject(user);
					r.postEvent(new PbxEvent(11, rec, null));
				}
			}	
			
		}
		
		// Copies the callee hash in reverse index order into the new phase.
		for (int i = hashUriCallees.size()-1; i >= 0; --i) {
			tp.hashUriCallees.put(hashUriCallees.getKey(i), hashUriCallees.getValue(i));						
		}	
	
	}

	protected Phase callsuccessSub(PbxEvent event) {
		try {
			Talker talker = event.talker;

			if (Dump.DEBUG) Dump.out.debug("IncomingPhase.callsuccessSub  t=" + talker + "; firstanswerdcallee=" + r.firstanswerdcallee);

			// A callee that connects after another has already answered is dropped with a
			// first-priority event 11. A failure to post, for example on a closed room, is
			// ignored.
			if (talker.isMainTalker () && r.firstanswerdcallee != null) {
				try {
					r.postFirstPriorityEvent(new PbxEvent(11, talker, null));
				} catch (Exception rejectClosed) {
				}
				return this;
			} 
			
			// A talker with a confirm action is first asked to confirm and the phase waits. When
			// it comes back in mode 3, the confirmation is over, so its music stops and the
			// connection continues.
			if (talker.getConfirmAction() != null) {
				if(3 == talker.getMode()) {
					talker.setMode((byte) 0);
					talker.musicStop();
				} else {
					talker.confirm();
					r.setObject(SENDING_CONFIRM);
					return this;
				}
			}
			
			RouteDistributor rd = talker.getRouteDistributor();
			if (rd != null) {
				rd.connected(talker);
			}
			
			// A non-main talker belongs to a group. It joins the group, leaves the callee hash and
			// has its sister attempts cleared. A recorder moves from status 108 to 109. Other
			// talkers share an ancestor's music, or start hold music named after the top main
			// talker's user.
			if (talker.isMainTalker () == false) {
				Talker prepk = talker.getMainTalker();
				talker.enterGroup();
				removeCalleeFromHash(talker);
				clearSisters(talker);
				if(talker instanceof Recorder) {
					TalkerUtil.answerAll(r, talker, this);
					if(talker.getJoinStatus() == 108)
						talker.setJoinStatus((short) 109);
					if (Talker.JOINCHAT_DEBUG) Dump.out.info("IncomingPhase callsuccess()  rid=" + r.roomid);
					return this;
				} else {
					boolean played = false;
					
					// Climbs the main-talker chain until an ancestor is playing music. The loop
					// assumes the first main talker is not null.
					do {
						if (prepk.isMusicPlaying()) {
							try {
							 talker.joinPlayGroup();
							} catch (Exception e) {
								Dump.out.error("", e);
							}
							talker.setCallLog((short) 2);
							TalkerUtil.answerAll(r, talker, this);
							if (103 == talker.getJoinStatus()) {
								talker.setJoinStatus((short) 107);
							}
							return this;
						} else {
							prepk = prepk.getMainTalker();
						}
					} while (prepk != null);

					Talker top = talker.getTopMainTalker();
					if (top != null && !played) {
						try {
							talker.musicStart(r, "hold", top.getUser());
						} catch (Exception e) {
							Dump.out.error("", e);
						}
					}

				}
				talker.setCallLog((short) 2);
				TalkerUtil.answerAll(r, talker, this);
				if (103 == talker.getJoinStatus()) {
					talker.setJoinStatus((short) 107);
				}				
				return this;	
				
			} else {

				// First main callee to answer: it becomes r.firstanswerdcallee.
				clearPending();

				if (Dump.DEBUG) {
					Dump.out.debug("callsuccessSub set firstanswercallee. old="
							+ r.firstanswerdcallee + "; " + talker);
				}
				r.firstanswerdcallee = talker;
				// When the caller was already answered, for example through the queue, the bridge
				// is completed at once. bACKthrow is cleared on every ringing callee, including
				// those chained through takerCalleeNext, the other callees are cancelled after
				// SLEEP_BEFORE_CANCEL, and a TalkingPhase is returned.
				if (answeredCaller) {
					r.roomman.qm.exitEntry(r);
					Talker taker = null;					
					for (int i = 0; i < hashUriCallees.size(); ++i) {
						taker = (Talker ) hashUriCallees.getValue(i);
						for (; taker != null ; taker = taker.takerCalleeNext) {											
							SIPhandler t = (SIPhandler) taker.phone.getSIPhandler();
							if (t != null) {
								t.bACKthrow = false;
							}						
						}
					}
					
					
					r.exitRinging(r.firstanswerdcallee);
					r.firstanswerdcallee.setTheOtherTalkerAndReplace(caller);
					caller.setTheOtherTalkerAndReplace(r.firstanswerdcallee);
					SIPhandler csh = (SIPhandler) caller.phone.getSIPhandler();
					csh.bACKthrow = false;
					
					caller.musicStop();
					
					r.callingUserPhase = new Object(); 
					// The clear mode passed is 1 when the answerer is a user and 0 otherwise.
					clearCalleesDelay(r.firstanswerdcallee, SLEEP_BEFORE_CANCEL, r.firstanswerdcallee.isUser() ? (short) 1 : (short) 0);				
					caller.startSession();

					r.firstanswerdcallee.startSession();
					TalkingPhase tp = new TalkingPhase(r);
					initTalkingPhase(tp, caller, r.firstanswerdcallee);				
					caller.setCallLog((short) 1);
					r.firstanswerdcallee.setCallLog((short) 2);
					TalkerUtil.answerAll(r, caller, this);		
					TalkerUtil.answerAll(r, r.firstanswerdcallee, this);
					TalkerUtil.answerAll(joinedTalkers, this);					
					return tp;

				} else {
					
					// Caller not yet answered. The status becomes 202 and the caller is answered
					// now, but the phase stays here until answersuccess, event 14, builds the
					// TalkingPhase.
					setStatus((short) 202);				
					r.callingUserPhase = new Object();

					InviteHandlerBase ansh = r.firstanswerdcallee.phone.getSIPhandler();
					SIPhandler csh = (SIPhandler) caller.phone.getSIPhandler();
					if (csh == null) {
						if (Dump.DEBUG) Dump.out.debug("callsuccessSub csh=null");
						return null;
					}
														
					// Direct media is used only when neither side needs RTP relay and no talker
					// has joined. The phones point at each other and exchange SDP. Otherwise the
					// caller gets local SDP and early-dialog RTP is hooked.
					if (false == caller.needsRtpRelay() 
						&& false == r.firstanswerdcallee.needsRtpRelay() 
						&& false == existsJoinedTalkers()) {

						caller.phone.setDirectPhone(r.firstanswerdcallee.phone);
						r.firstanswerdcallee.phone.setDirectPhone(caller.phone);
						r.firstanswerdcallee.setTheOtherTalkerAndReplace(caller);
						caller.setTheOtherTalkerAndReplace(r.firstanswerdcallee);
						
						updateSdpInfo(caller, r.firstanswerdcallee);						
						updateSdpInfo(r.firstanswerdcallee, caller);
						caller.phone.updateSdp();
						
					} else {
						// joinedTalkers
						updateSdpInfo(caller, null);	
						MediaEx.earlyDialogRtpHook(r, (byte)1, caller, r.firstanswerdcallee);
						r.firstanswerdcallee.setTheOtherTalkerAndReplace(caller);
						caller.setTheOtherTalkerAndReplace(r.firstanswerdcallee);

					}
					
					// A route resource held by a third talker is reclaimed for the caller before
					// answering.
					ResourcePublisherInfo rpi = caller.getRouteRPI();
					if (rpi != null && rpi.talker != caller && rpi.talker != r.firstanswerdcallee) {
						FwService.rscman.replaceToMyResource(r.roomman, caller);
					}
			
					// The caller's handler starts listening to the answerer's handler before the
					// caller is answered.
					csh.addListener(ansh);
										
					caller.answer( caller.getNoAnswerTimeout(), this );	
					caller.startSession();
					answeredCaller = true;
					TalkerUtil.answerAll(r, r.firstanswerdcallee, this);
					TalkerUtil.answerAll(joinedTalkers, this);

					clearCalleesDelay(r.firstanswerdcallee, SLEEP_BEFORE_CANCEL, r.firstanswerdcallee.isUser() ? (short) 1 : (short) 0);
					
					r.exitRinging(r.firstanswerdcallee);

					r.firstanswerdcallee.startSession();			
					return this;
				}
			}
		} catch (Exception ex) {
			Dump.out.error("", ex);
			return null;
		}

	}

	public boolean hasCallee() {

		// Also counts a callee that has already answered, so no-answer forwarding is not triggered
		// after an answer.
		return super.hasCallee() || r.firstanswerdcallee != null;
	}
	/**
	 * Event 10. Forwards as no-answer only when no callee remains and the call is still in the
	 * dialling status 201.
	 */
	protected Phase checkHasCallee() {
		if (hasCallee() == false && getStatus() == 201) {
			r.callingUserPhase = new Object();

			return noanswerForwerd( callFrom, true);
		}
		return this;
	}
	

	 protected Phase disconnect(PbxEvent event){
		super.disconnect(event);

		Talker talker = event.talker;


		// The caller hanging up ends the call at once.
		if (talker == caller) {
			talker.exitGroup();
			r.exitRoom( talker );

			if (Dump.DEBUG) Dump.out.debug("CallStartingPhase disconnect 1:" + talker);
			return null;//finished
		} else {

			try {
				removeCalleeFromHash(talker);

				// A non-main talker leaving only affects itself. A departing recorder is attached
				// to its main user with recPrepareState 2 before leaving.
				if (!talker.isMainTalker()) {
					if (talker instanceof Recorder) {
						User u = (User)talker.getMainTalker();
						if (u != null) {
							u.setObject(talker);
							u.recPrepareState = 2;
						}
					}
					
					talker.exitGroup();

					r.exitRoom( talker );
					return this;
				} else {

					// A joined talker leaving is removed from the joined list, and the call
					// continues.
					if (isJoinedTalker(talker)) {

						r.exitRoom( talker );

						removeJoinedTalkerList(talker);
						
						return this;
					}
				}

				r.exitRoom( talker );

				short status = getStatus();
				// The last main callee failed while still dialling. Its terminate response code
				// and Q.850 cause are copied to the caller and the callee so forwarding and the
				// final response reflect them. Event types 3 and 8 pass false as the retry flag to
				// noanswerForwerd; all others pass true.
				if ( hasCallee() == false 						
						&& status == 201 ) {
					if (Dump.DEBUG) Dump.out.debug("CallStartingPhase disconnect 2:" + talker);

					caller.phone.setTerminateCode(toResponseCode(talker.phone.getTerminateCode( r.defaultTermCode )));
					caller.responsecode = caller.phone.getTerminateCode(r.defaultTermCode);
					callee.responsecode = caller.responsecode;
					caller.phone.setQ850Code(talker.phone.getQ850Code());
					if (caller.q850code == 0) {
						caller.q850code = caller.phone.getQ850Code();
					}
					
					if (event.type == 3 || event.type == 8) {
						return noanswerForwerd( callFrom, false );
					} 
					
					return noanswerForwerd( callFrom, true );
					
				} else {

					// No callee is left in the hash. The call ends only if the answered callee
					// itself left. Otherwise, unless something has been posted, qcallinguser is
					// cleared and the old value kept in preQcallinguser.
					if (hashUriCallees.size() == 0) {
						if (hasCallee() == false && talker == r.firstanswerdcallee) {
							if (Dump.DEBUG) Dump.out.debug("CallStartingPhase disconnect 2.2:" + talker);
							return null;
						}
						if (bposted == false) {
							if (Dump.DEBUG) Dump.out.debug("qcallinguser " + qcallinguser + " : set null ");
							if (qcallinguser != null) {
								preQcallinguser = qcallinguser;
							}
							qcallinguser = null;
						}
					}

				}

				if (Dump.DEBUG) Dump.out.debug("CallStartingPhase disconnect 3:" + talker);
				return this;
			} finally {
				// Runs on every non-caller path, including when an exception is thrown above.
				replacesTheOtherOfDisconnected(talker);
			}

		}
	 }

	 /**
	  * Forwards as no-answer only when no callee remains and the status is neither 203 nor 104.
	  */
	 protected Phase pendingcallfailed(Talker pendingcallee, boolean trythisagain) {

		short status = getStatus();

		if ( hasCallee() == false 
				&& status != 203 
				&& status != 104) {
			r.callingUserPhase = new Object(); 
			if (Dump.DEBUG) Dump.out.debug("pendingcallfailed 1" );
			return noanswerForwerd(callFrom, trythisagain);
		} else {
			if (Dump.DEBUG) Dump.out.debug("pendingcallfailed 2" );
			return this;
		}

	    
	  }

	/**
	 * Event 14, a talker's answer has completed. A connected talker's route distributor is
	 * notified before any branch, so queued and joined cases count as connected too.
	 */
	protected Phase answersuccess(PbxEvent event) {
		try {

			Talker talker = event.talker;
			 
			
			RouteDistributor rd = talker.getRouteDistributor();
			if (rd != null) {
				rd.connected(talker);
			}			
			
			if (isJoinedTalker(talker)) {
				talker.setJoinStatus((short) 6);				
				return this;
			}

			// A non-main talker is set to status 6 and then either joins an ancestor's music or
			// starts hold music. It never changes the phase.
			if (talker.isMainTalker() == false) {
			
				talker.setJoinStatus((short) 6);
				Talker prepk = talker.getMainTalker();
				
				do {
					if (prepk.isMusicPlaying()) {
						try {				
						 talker.joinPlayGroup();
						} catch (Exception e) {
							Dump.out.error("", e);
						}
						
						return this;
					} else {
						prepk = prepk.getMainTalker();
					}
				} while (prepk != null);

				Talker top = talker.getTopMainTalker();
				if (top != null  ) {
					try {
						talker.musicStart(r, "hold", top.getUser());
					} catch (Exception e) {
						Dump.out.error("", e);
					}
				}
			
				return this;	

			}

			short status = getStatus();
			if (Dump.DEBUG) Dump.out.debug("answer success " + status );
			
			// In status 203, set by startCall when queueing, the caller's completed answer starts
			// hold music and the queue. A null UserInfo ends the call. If the callee finishes
			// first, the status becomes 202 so a later answer can build the TalkingPhase.
			if (status == 203) { 				
				if (talker == caller) {
					caller.phone.waitSpeak();

					
					caller.musicStart(r, "hold", callee.getUser());
			
					UserInfo userinfo = callee.getUserInfo();
					if (userinfo == null) {
						Dump.out.error("queueing start and answer user:"
								+ callee);
						return null;
					}
					
					startQueuing(userinfo);
					return this;
				} else {// callee
					if (Dump.DEBUG) Dump.out.debug("answer callee first before queue :" + callee + ";" + event.talker );
					setStatus((short) 202);	
					return this;
				}
			} 
			else if (status == 103) { // after answering
				if (false == (caller.getPhoneStatus() == 1
						&& r.firstanswerdcallee.getPhoneStatus() == 1)) {
					return this;
				}
			}
				

			// A talker at join status 15 gets busy music played to the caller instead of a bridge.
			if (talker.getJoinStatus() == 15) {
				caller.phone.waitSpeak();
				caller.musicStart(r, "busy", callee.getUser());								
			
			} else {
			
					r.callingUserPhase = new Object();
					TalkingPhase tp = new TalkingPhase(r);
					initTalkingPhase(tp, caller, r.firstanswerdcallee);				
					caller.setCallLog((short) 1);
					if (Dump.DEBUG) Dump.out.debug("3 answer success " );
					// Call-log type 4 marks a picked-up call (status 103); otherwise it is 2.
					r.firstanswerdcallee.setCallLog(getStatus() == 103 ? (short) 4 : (short) 2);
					if (Dump.DEBUG) Dump.out.debug("4 answer success " );

				return tp;
			}
			return this;
		} catch (Exception ex) {
			Dump.out.error("", ex);
			return null;
		}
	}

	/**
	 * Event 65 relays a callee's 18x to the caller. A null talker means locally generated ringing.
	 * Once the caller is answered, or its dialog is past phase 3, further 18x are ignored.
	 * Exceptions are logged and the phase is kept.
	 */
	protected Phase startringing(PbxEvent event) {

		PbxEventResponse rponse = (PbxEventResponse)event;
		Talker tk = event.talker;
		// After the first 18x, further ones are dropped when the caller blocks multiple 18x and
		// ringing is not direct. Local ringing with no talker is also dropped.
		if (last18x != 0) {			
			if (!ringingSdpDirect && caller.getBlockMulti18x()) {
				return this;
			}					
			if (tk == null) {
				return this;
			}
		}


		
		if (isAnsweredCaller()) {
			return this;
		}
		
		try {

			if (tk == null) {
				ringingSdpDirect = false;
				last18x = rponse.rescode;
				caller.phone.doRinging(last18x, rponse.bHasSdp);

				return this;				

			} else {
				InviteHandlerBase csh = caller.phone.getSIPhandler();
				if (csh == null) {
					return this;
				}
				if (csh.ssphase.phase > 3) {
					if (Dump.DEBUG) Dump.out.debug("startringing ..  sh=null or phase > RINGING");
					return this;
				}
				
				// The handler flag pbx.18x.single allows only one 18x toward the caller.
				boolean dr = csh.env.getFlag("pbx.18x.single", false);
				if (last18x != 0 && dr) {
					return this;
				} else {
					
					short rc = (short) caller.get18xResponse(rponse.rescode, ringingSdpDirect);
					
					SIP100rel rel100 = csh.rel100;

					// With auto-sent 18x, a repeat of the same code is dropped. If the previous
					// reliable 18x has not been PRACKed, this event is re-posted after
					// TIME_FOR_WAITTING_PRACK. Once it has been acknowledged, rseq is decremented
					// before sending the next one.
					if ( csh.isAutoSent18x ) {
						if (last18x == rc) {
							return this;
						}
						if (last18x != 0 ) {			
							// wait for the PRACK of the previous reliable 18x
							if (!rel100.bAcknowledged ) {
								r.postEventDelay(event, TIME_FOR_WAITTING_PRACK);
								return this;
							} else {
								rel100.rseq--;
							}
						}
						
					} else {
						if (rel100 != null
								&& last18x != 0 
								&& !rel100.bAcknowledged) {
							r.postEventDelay(event, TIME_FOR_WAITTING_PRACK);
							return this;
							
						}
					}
					
					
					// A non-zero pbx.18x.code setting overrides the mapped code, and last18x
					// records what is finally sent.
					int py = csh.env.getInt("pbx.18x.code", 0);
					if (py != 0) {
						rc = (short)py;
					}
					last18x = rc;
					
					
					if (MULTI_CALLER_USE_ROUTE_RESOURCE == false &&  ringingSdpDirect == false) {
						ResourcePublisherInfo rpi = caller.getRouteRPI();
						if (rpi != null && rpi.talker != caller && rpi.talker != r.firstanswerdcallee) {
							FwService.rscman.replaceToMyResource(r.roomman, caller);
						}			
					}
					if (ROUTE_RESOURCE_OFF_FOR_PBXUSER_CALLEE && callee != null && callee.isUser()) {
						ResourcePublisherInfo rpi = caller.getRouteRPI();
						if (rpi != null && rpi.talker != caller) {
							FwService.rscman.replaceToMyResource(r.roomman, caller);
						}
					}				
					
					// transsdp comes from the caller's route rule. The caller env flag
					// pbx.18x.trans.sdp set to "true" forces -1, which always sends local SDP.
					short transsdp = 0;
					RouteDistributor rd = caller.getRouteDistributor();
					if (rd != null ) {
						RouteRule rr = rd.getRouteRule();
						if (rr != null) {
							transsdp = rr.transSDP();
						}
					}
					
					if ("true".equals(csh.env.getStr("pbx.18x.trans.sdp"))) {
						transsdp = -1;
					}
					
					InviteHandlerBase ansh = tk.phone.getSIPhandler();
					String beep = null;

					if (transsdp != 1) {
						if (ansh == null) {
							return this;
						}
						
						// The pbx.18x.trans.nttcom flag on the callee's handler runs a small state
						// machine. On "true", an 18x without SDP other than 180 moves it to
						// "pendingbeep". An 18x with SDP or a 180 moves it to "noneedanymore" and
						// may choose a beep name from the P-N-UAType header.
						String ec = ansh.env.getStr("pbx.18x.trans.nttcom");
						if ( "true".equals(ec) ) {
							csh.env.setStr("pbx.18x.trans.sdp", "true");
							transsdp = -1;
							if (!rponse.bHasSdp && rponse.rescode != 180) {
								ansh.env.setStr("pbx.18x.trans.nttcom", "pendingbeep");
							} else {
								ansh.env.setStr("pbx.18x.trans.nttcom", "noneedanymore");
								SIPpacket p = (SIPpacket)event.obj;
								if (Setting.TYPE_D_P_N_UATYPE) {
									beep = "ip".equalsIgnoreCase(p.header.get( "P-N-UAType","p-n-uatype")) ? "ceg" : "ce";
								}
							}
						} else if ("pendingbeep".equals(ec) && (rponse.bHasSdp || rponse.rescode == 180)) {
							ansh.env.setStr("pbx.18x.trans.nttcom", "noneedanymore");
							SIPpacket p = (SIPpacket)event.obj;
							if (Setting.TYPE_D_P_N_UATYPE ) {
								beep = "ip".equalsIgnoreCase(p.header.get( "P-N-UAType","p-n-uatype")) ? "ceg" : "ce";
							}
						}
					}
					// With pbx.18x.earlymedia.relay set, an 18x without SDP is still sent to the
					// caller as a ringing with SDP.
					if ("true".equals(ansh.env.getStr("pbx.18x.earlymedia.relay")) && false == rponse.bHasSdp) {							
						caller.phone.doRinging(last18x, true);
						return this;							
					}
					boolean sdpwithsdp = ringingSdpDirect
							&& transsdp != 1
							&& rponse.bHasSdp;
					
					// Direct ringing with callee SDP. Ringback music is stopped and early-dialog
					// RTP is hooked; media is relayed when forced or needed, and otherwise the
					// phones are paired directly. pbx.18x.earlymedia.keep then switches on
					// earlymedia.relay for later 18x.
					if (sdpwithsdp) {
						if ("call".equals(caller.soundMusicPlaying)) {
							caller.musicStop();
							MediaEx.earlyDialogRtpHook(r, (byte)1, caller, tk);
						}
						
						if (transsdp == -1
								|| caller.needsRtpRelay() 
								|| tk.needsRtpRelay() || existsJoinedTalkers()) {

							updateSdpInfo(caller, null);	
							MediaEx.earlyDialogRtpHook(r, (byte)1, caller, tk);

						} else {
							caller.phone.setDirectPhone(tk.phone);
						}

						caller.phone.doRinging(last18x, true);
						
						if (beep != null) {
							caller.buttIn(beep);
						}
						
						if ("true".equals(ansh.env.getStr("pbx.18x.earlymedia.keep") ) ) {
							ansh.env.setStr("pbx.18x.earlymedia.relay", "true");
						}
						return this;
					}
					
					// Local SDP is sent when the caller has received none yet or when transsdp is
					// -1.
					boolean sendsdp = csh.getLastReceivedSdp() == null;	
					if (false == sendsdp && transsdp == -1) {
						sendsdp = true;
					}
					if (sendsdp) {
						updateSdpInfo(caller, null);
					}
					
					caller.phone.doRinging(last18x, sendsdp);
					

					
					if (sendsdp) {					
						// Ringback starts only when it is not already playing and pbx.rbt.<code>
						// is not "false"; for example, pbx.rbt.183 set to "false" keeps the caller
						// silent on a 183.
						boolean keeping = false == "call".equals(caller.soundMusicPlaying); 
						if (keeping) {
							if (beep != null) {
								caller.buttIn(beep);
							}
							//needs to play ringback
							if (false == "false".equals(ansh.env.getStr("pbx.rbt." + rponse.rescode))) {
								MediaEx.sendLeaveChat(r, caller);
								caller.musicStart(r, "call", callee.getUser());
							}
						}
					}
					return this;
				}

			}
	
		} catch (Exception ex) {
			Dump.out.error("", ex);
			return this;
		}

	}
	
	
	

	protected Phase joincall(PbxEvent event) {

		 return joincall(event.talker, (PickupRequest)event.obj);
	}
	
	/**
	 * A supervisor named in the request must be a user in this room; otherwise the talker is
	 * removed. An exception also removes the talker but keeps the phase.
	 */
	public Phase joincall(Talker talker, PickupRequest pr) {
		try {
			Room froom = talker.getRoom();				

			String supervisorname = null;
			if ( pr != null) {
				supervisorname = pr.getSpervisor();
			}
			
			User supervisor = supervisorname == null ? null : r.getUser(supervisorname);
			if (supervisorname != null && (supervisor instanceof User) == false ) {
				if (Dump.DEBUG) Dump.out.debug("joincall(). could not find supervisor." + r + "\n" + supervisorname + ":" + supervisor );
				r.exitRoom( talker );
				return this;
			}
			

			// Same-room join. The talker enters at join status 5 and rings. It is answered at once
			// if the call has already connected (status 202 or 103); otherwise it is parked at
			// status 7.
			if (froom == r || r == null ) {
				talker.setJoinStatus((short) 5);
				
				if(r.enterRoom( talker, -1) == false) {
					return this;
				}

				short status = getStatus();
				
				if (supervisorname == null) {
					
					getJoinedTalkerList().add(talker);
					updateSdpInfo(talker, null);
					talker.phone.doRinging();		
					if ( status == 202
							|| status == 103 )  {
						

						talker.answer( talker.getNoAnswerTimeout(), this  );
						talker.startSession();

					} else {
						talker.setJoinStatus((short) 7);
					}

				} else {
					
					if(false != talker.setMainTalker( supervisor )) {

						talker.enterGroup();
								
						updateSdpInfo(talker, null);
						talker.phone.getSIPhandler().doRinging();			
							// && binds tighter than ||, so the answer happens when the supervisor
							// is the already-answered caller, or when the supervisor is the
							// answered callee while the status is 202 or 103.
							if ( caller == supervisor && answeredCaller
									|| r.firstanswerdcallee == supervisor
									&& ( status == 202	|| status == 103  ) ) {

							talker.answer( talker.getNoAnswerTimeout(), this  );			

							talker.startSession();						
						} else {

							talker.setJoinStatus((short) 7);					
						}
					} else {
						r.exitRoom(talker);
					}
				}
				return this;

			} else {
				// Talker in another room. All of that room's talkers are moved in. An unpicked
				// request is then completed with mode 5 on success, or cancelled on failure.
				if (TalkingPhase.joinAllTalkersToIncomingRoom (froom, r, null, null, supervisor, (short) 5)) {
					if (pr != null && pr.isPicked() == false) {
						pr.pickup(r, (short) 5);
					}
				} else {
					if (pr != null && pr.isPicked() == false) {
						pr.cancel();
					}					
				}
				return this;
			}

		} catch (Exception ex) {
			Dump.out.error("no problem.", ex);	

			r.exitRoom( talker );

			return this;
		}
	}	
	
	
	
	/**
	 * Event 66. Every talker whose talkerExMain is the re-inviting talker, and whose phone accepts
	 * the update, sends its own re-INVITE. A failure on one talker is logged and does not stop the
	 * rest.
	 */
	private Phase reinvite(PbxEvent event) {

		Talker me = event.talker;
		
		Object[] tpos;
		int tps;
		synchronized (r.talkers) {
			tpos = r.talkers.getRefer();
			tps = r.talkers.referSize();
		}	

		
		for (int i = 0; i < tps; ++i) {
			Talker tkr = (Talker) tpos[i];
			if (tkr == null) continue;
			try {
			
				if (tkr.talkerExMain == me 
						&& tkr.phone.setExMainPhoneUpdated()) {
					tkr.sendReInvite();
				}
			}catch (Exception a) {
				Dump.out.error("",a);
			}

		}
		return this;
	}	
	

	public List getJoinedTalkerList() {
		if (joinedTalkers == null) {
			// Created lazily with an initial capacity of 6.
			joinedTalkers = new Lst(6);
		}
		return joinedTalkers;
	}
	public boolean existsJoinedTalkers() { 
		return joinedTalkers != null && joinedTalkers.size() > 0; 
	}
	protected boolean isJoinedTalker(Talker talker) {
		return joinedTalkers == null ? false : joinedTalkers.contains(talker);
	}
	protected void removeJoinedTalkerList(Talker talker) {
		if (joinedTalkers != null) {
			joinedTalkers.remove(talker);
		}
	}

	/**
	 * Event 77 is accepted and ignored in this phase.
	 */
	protected Phase refer(PbxEvent event) {

		return this;
	}
	
	/**
	 * Only users can record. A new recorder is created, with event.obj passed through, unless one
	 * is already recording.
	 */
	public Phase recordingstart(PbxEvent event) {
		//start recording
		Talker tkr = event.talker;
		if (false == tkr.isUser()) {
			return this;
		} 
		
		User user = (User)tkr;
		Recorder rec = user.recorder;
		if (rec == null || false == rec.isRecording()) {
			user.createRecorder(false,  event.obj);
		}
		return this;
	}
	
	
	//for call park	
	protected Phase commandPark(PbxEvent event) {
		if (Dump.DEBUG) Dump.out.debug("commandPark 0..not talking." );
		synchronized (event.obj) {
			event.talker = null;
			event.obj.notify();
		}
		
		return this;
	}
	/**
	 * For a non-200 response to a re-INVITE, the handler's session-timer delay mode is consulted.
	 * The phase is kept in every case.
	 */
	private Phase resreinvite(PbxEvent event) {
		if ( ((PbxEventResponse) event).rescode != 200 ) {
			InviteHandler ih = (InviteHandler)event.talker.ih;
			if (ih != null && ih.disconnectSessionTimerDelayMode()) {
				return this;
			}
		}
		return this;
	}	
	
}
