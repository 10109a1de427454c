/*
 * Handles the events a room receives once its call is answered and decides after each one whether
 * the phase goes on: executeSub hands every event type to one handler, which returns this phase to
 * stay, another phase, or null to end it, and execute runs cleanup whenever the result is not this
 * phase. Audio runs through two media exchanges: mxMain carries the established talk, and mxCallUp
 * carries tCallUp, the talker who started a transfer or park, together with the party it is
 * calling. Handlers move talkers between the two, start hold, input or park music for a talker
 * left alone, and call joinToTalk to put everyone back together when a transfer ends or fails.
 * When a transfer target is lost, retrieveTalker is cloned and called again, with event 31 posted
 * as its timeout and tied to a fresh r.callingUserPhase token. Parked talkers are kept in
 * r.hMapParking under Room.parkMapLock, and the static join methods move every talker of one room
 * into another.
 */
package com.galvetix.pbx.fw.phase;

import com.galvetix.lite.HMap;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.ua.SIPhandler;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.SystemLog;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.CTIAgentManager;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.MediaEx;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.PbxEventResponse;
import com.galvetix.pbx.fw.Phase;
import com.galvetix.pbx.fw.PickupRequest;
import com.galvetix.pbx.fw.ResourceMap;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.TalkingRoom;
import com.galvetix.pbx.fw.resource.linestatus.CallInfoStatusSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.InocovaLineInfoSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.NttCentrexSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.ResourcePublisherInfo;
import com.galvetix.pbx.fw.resource.linestatus.SlaInterface;
import com.galvetix.pbx.fw.route.RouteDistributor;
import com.galvetix.pbx.fw.stack.PbxInviteHandlerInterface;
import com.galvetix.pbx.fw.stack.mediarelay.jni.InviteHandler;
import com.galvetix.pbx.fw.talker.Recorder;
import com.galvetix.pbx.fw.talker.Talker.ReferData;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.TalkerUtil;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.pbx.fw.talker.VideoWindow;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.TraceMethodCalls;
import com.galvetix.util.Util;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Phase of a room whose call has been answered: dispatches the events of a
 * call in progress and handles the disconnect of its talkers.
 */
public class TalkingPhase extends CallingPhase {

    /**
     * When true, addPark stores park tags with Setting.PREFIX_PARK_PICKUP_RESOURCE in front, and
     * parkTimeout releases the rscman park only for tags that start with that prefix.
     */
    public static boolean PARK_WITH_PICKUP_PREFIX = false;
    /**
     * When true, a hold on a line of the second subscription type that eventHold checks goes on to
     * the line-key park path; when false, that hold only refreshes the route publisher, as for the
     * other line types.
     */
    public static boolean NTTCENTREX_LINEKEY_HOLD = true;

    /**
     * Milliseconds that disconnectSub sleeps after a recorder leaves a live user's group, so that
     * the stop beep it asked for can play; the sleep blocks the thread that runs this phase.
     */
    public static int WAIT_RECSTOP_BEEP = 800;

    /**
     * Delay in milliseconds before parkpickup posts event 102 (refreshsubscribe) for a picked-up
     * parked talker whose SIP handler has a CallInfoStatusSubscribeData line.
     */
    public static long DELAY_REFRESH = 300;

    /**
     * Delay passed to postPublishParkUpdatesDelay after commandPark, or after a mode 1 park from
     * refer, has parked without publishing at once.
     */
    public static long PARK_REFRESH_DELAY_MILLIS = 120;
    /**
     * When true, refer parks a mode 0 orbit with parkWithoutPublishUpdates and a delayed publish
     * as well, instead of publishing at once.
     */
    public static boolean PARK_REFRESH_DELAY_DEFAULT = false;

    /**
     * Read by disconnectSub when the last callee of a transfer call was a retrieve clone (join
     * status 102): when true, the phase ends if canContinue fails; either way, if it goes on, the
     * status returns to 300.
     */
    public static boolean DISCONNECT_HOLD_ON_RETRIEVE_FAIL = true;
    /**
     * Cap for resreinvite's resends. The counter is compared before it is incremented, so with 2 a
     * resend happens at counts 0, 1 and 2 and stops at 3, until the next reinvite event resets it.
     */
    public static short MAX_REINVITE_EX = 2;

    public static int DISCONNECT_PARK_AFTER = 1200;
    /**
     * When true, eventHold posts a disconnect (event 11) for the talker right after parking it on
     * its line key.
     */
    public static boolean DISCONNECT_SCA_HOLD = false;
    /**
     * Above zero, eventHold parks with parkWithoutPublishUpdates and publishes after this many
     * milliseconds; at zero it parks through rscman.park directly.
     */
    public static int SCA_HOLD_DELAY_MILLIS = 0;

    /**
     * Exchange for the main talk, created in the constructor with (byte) 1; no code in this class
     * sets it to null, so the methods here use it without a check.
     */
    public MediaEx mxMain;
    /**
     * Second exchange, created with (byte) 2 only when a transfer, park, pickup or early media
     * first needs it, which is why every use checks it for null; it holds tCallUp and the party
     * tCallUp calls.
     */
    public MediaEx mxCallUp;
    /**
     * Talker that started the current transfer or park. It is set by executeTransferInputStart,
     * parkStart and transferInputFinish and cleared when that talker leaves or is joined back;
     * while it is set, the same steps started by a different talker are refused.
     */
    public Talker tCallUp;

    /**
     * Talker handed to actionTransferInRoom as the transferring party; getOperator returns it, and
     * transferInputFinish clears it again when the room manager completes the transfer itself or
     * finds no target.
     */
    public Talker tTransferOperator = null;
    /**
     * Talker to call back when a transfer target is lost; checkHasCallee, disconnectSub and
     * callalltimeout call a clone of it, and parkTimeout clears it when its event 31 arrives.
     */
    public Talker retrieveTalker = null;
    /**
     * Reset to 0 whenever a retrieve clone is entered; when it equals 308, checkHasCallee keeps
     * the phase after losing the callee while pendingcallfailed ends it.
     */
    protected short statusBefore = 0;
    /**
     * Number of re-INVITE resends since the last reinvite event; see MAX_REINVITE_EX.
     */
    protected short resReInviteCounter = 0;
    /**
     * REFER whose outcome is still owed. Every path that settles the transfer sends its NOTIFY
     * through raiseReferNotify and sets this back to null, and refer answers a second REFER with
     * 480 while this one is still set.
     */
    public Talker.ReferData referData = null; 
    /**
     * Milliseconds that transferInputFinish sleeps after actionTransferInRoom completes or finds
     * no target, before it returns.
     */
    public static long WAIT_AFTER_ACTION = 3000;

    public TalkingPhase(Room room) {
        // The phase starts in status 300 with its own main exchange; maxforwards comes from
        // Setting.MAXFORWARDS.
        super(room);
        setStatus((short) 300);
        mxMain = new MediaEx(r, (byte) 1);
        maxforwards = Setting.MAXFORWARDS;
    }

    public TalkingPhase(Room room, boolean bConference) {
        // Same start as the one-argument constructor, but flags a conference: canContinue and
        // joinToTalk then count the conference as one more party, and disconnectSub does not try
        // no-answer forwarding.
        this(room);
        this.bConference = bConference;
    }

    public boolean isAnsweredCaller() {
        // Always true in this phase, since the call has already been answered.
        return true;
    }

    protected void releaseTransfer() {
    }
    
    /**
     * A forced clear also forgets retrieveTalker, so no callback is started later for a transfer
     * that is being torn down.
     */
    protected void clearPending(boolean bForce) {
        super.clearPending(bForce);
        if (bForce) {
            this.retrieveTalker = null;
        }
    }

    public Phase execute(PbxEvent pe) {
        // Runs executeSub and calls cleanup whenever the result is not this phase, whether it is
        // another phase or null. An exception is logged and null is returned without cleanup,
        // which ends the phase.
        Phase resultphase = null;
        try {
            resultphase = executeSub(pe);
            if (this != resultphase) {
                if (Dump.DEBUG) 
                    Dump.out.debug("qcallinguser " + qcallinguser + " : set null " + pe);
                cleanup(resultphase);
            }
        }
        catch (Exception e) {
            Dump.out.error("", e);
        }
        return resultphase;
    }

    public void cleanup(Phase resultphase) {
        // Clears the per-call state once the phase is being left. hashUriCallees is cleared and
        // then set to null, so nothing in this phase may use it afterwards. exitEntry is called
        // when the room ends (result null) or a queue user is still set.
        preQcallinguser = null;
        releaseTransfer();
        hashUriCallees.clear();
        clearPending();
        hashUriCallees = null;
        if (resultphase == null || quser != null) {
            r.roomman.qm.exitEntry(r);
        }
        qcallinguser = null;
    }

    public Phase executeSub(PbxEvent pe) {
        
        // Every branch returns what its handler returns, so execute can decide whether to clean
        // up. Types 0, 7, 68, 69 and 200 are accepted with no action, and an unknown type is
        // logged only in debug mode.
        if (Dump.DEBUG) 
            Dump.out.debug("execute " + this + ":" + r + ":" + pe + ";tCallUp:" + tCallUp);
        
        switch (pe.type) {
            case 0:
            case 7:
                return this;
            case 2:
                return callsuccess(pe);
            case 3:
            case 4:
            case 5:
            case 6:
                return callfailed(pe);
            case 8:
                return callalltimeout(pe);
            case 9:
                return pendingcall(pe);
            case 10:
                return checkHasCallee();
            case 11:
                return disconnect(pe);
            case 12:
                // Only a talker carrying a VideoWindow object is affected: it gets join status 16
                // and the video clients are updated.
                if(null != pe.talker.getObject(VideoWindow.class)) {
                    pe.talker.setJoinStatus((short) 16);
                    r.updateVideoClient();
                }
                return this;
            case 14:
                return answersuccess(pe);
            case 20:
                return transferInputStart(pe);
            case 21:
                return transferInputOrParkCancel(pe);
            case 22:
                return transferInputFinish(pe);
            case 23:
                return transferCancel(pe);
            case 25:
                return stopcalls();
            case 29:
                return donesendsignal(pe);
            case 30:
                return parkStart(pe);
            case 31:
                return parkTimeout(pe);
            case 33:
            case 34:
                return eventHold(pe);
            case 35:
            case 36:
                // Events 35 and 36 only refresh the video clients, and only for a talker that has
                // a VideoWindow.
                if(null != pe.talker.getObject(VideoWindow.class)) {
                    r.updateVideoClient();
                }
                return this;
            case 41:
                return callpickup(pe);
            case 42:
                return parkpickup(pe);
            case 43:
            case 44:
                return replacecall(pe);
            case 50:
                return queuingcall(pe);
            case 51:
                return exitQueueAndTransfer(pe);
            case 65:
                return startringing(pe);
            case 66:
                return reinvite(pe);
            case 67:
                return resreinvite(pe);
            case 68:
            case 69:
                return this;
            case 70:
            case 71:
                {
                    // The delayed video-client update is posted after every conference join,
                    // whatever joinconference returned.
                    Phase resultphase = joinconference(pe);
                    r.postEventDelay(PbxEvent.eventUpdateVideoClient, PbxEvent.DELAY_UPDATE_VIDEOCLIENT);
                    return resultphase;
                }
            case 73:
                return recording(pe);
            case 74:
                return  recordingstart(pe);
            case 75:
                return recordingstop(pe);
            case 76:
                return joincall(pe);
            case 77:
                return refer(pe);
            case 78:
                return joinroom(pe);
            case 79:
                return joinconferenceroom(pe);
            case 80:
                return timeoutInputConfirm(pe);
            case 81:
                return confirmed(pe);
            case 82:
                return restartcall(pe);
            case 90:
                return dtmfrelay(pe);
            case 92:
                return keepalive(pe);
            case 93:
                return tryReplace(pe);
            case 100:
                return playSoundToOthers(pe);
            case 101:
                return playSoundWaiting((String)pe.obj);
            case 102:
                return refreshsubscribe(pe);
            case 160:
                return rtpstatuschanged(pe);
            case 170:
                return videoCtrl(pe);
            case 200:
                return this;
            case 202:
                if(null != pe.talker.getObject(VideoWindow.class)) {
                    r.updateVideoClient();
                }
                return this;
            case 203:
                // The event's obj may carry a Number giving the clear mode; when it is absent,
                // mode 0 is used. Example: obj Integer 1 becomes (short) 1.
                return eventClearCallee(pe.talker, ((pe.obj == null) ? (short)0 : ((Number)pe.obj).shortValue()));
            case 204:
                {
                    // run a call command in this room and log any result other than "OK"
                    String s = r.roomman.tm.callCommandSub(r, pe);
                    if (s != "OK") {
                        Dump.out.error(s);
                    }
                    return this;
                }
            case 205:
                return roomChanged(pe);
            case 305:
                 return commandPark(pe);
            case 306:
                return disconnectPending(pe);
            case 307:
                r.updateVideoClient();
                return this;
            default:
                if (Dump.DEBUG) {
                    Dump.out.error("unexpected event " + pe.type);
                }
                return this;
        }
    }

    protected void setCallingStatus() {
        // Status 302 means a transfer call is out; disconnectSub, checkHasCallee,
        // pendingcallfailed, transferCancel and startringing test for it.
        setStatus((short) 302);
    }

    protected boolean startQueuing(UserInfo uinfo) throws Exception {
	    // The dummy ringing event is posted before the superclass decides on the queue entry, so
	    // it goes out even when queuing is refused.
	    r.postEventDelay(dummyRingingEvent, Setting.DUMMY_RINGING_QUEUING);	    
	    if (super.startQueuing(uinfo)) {
	        return true;
	    }
	    return false;
    }
    
    protected Phase checkHasCallee() {
        // Acts only when no callee is left and a transfer call was out (status 302); in every
        // other case the phase simply goes on. A forward is tried first; without one, the
        // initiator returns to transfer input, a REFER is answered with 486, or retrieveTalker is
        // called back once.
        if (false == hasCallee()) {
           if(this.getStatus()==302) {
               if (Dump.DEBUG)
                   Dump.out.debug("TalkingPhase checkHasCallee 1");
               // 308 is set when a retrieve clone was entered, so losing that callee does not end
               // the phase here.
               if(statusBefore == 308) {
                   if (Dump.DEBUG)
                       Dump.out.debug("TalkingPhase checkHasCallee 2");
                   return this;
               }
               // Dropping the token means a callalltimeout event carrying the old
               // r.callingUserPhase no longer matches it.
               r.callingUserPhase = null;
               // A non-null result from noanswerForwerd means a forward is under way, so the phase
               // stays as it is.
               if(noanswerForwerd(this.callFrom,true)==null) {
                   if (tCallUp != null) {
                       // Without a REFER, the initiator gets disconnect tone 3 and is put back
                       // into transfer input so that it can dial again.
                       if (this.referData == null) {
                           tCallUp.raiseEventDisconnected(3);
                           return executeTransferInputStart(tCallUp);
                       }
                       else {
                           // With a REFER, the transferor is told 486 and the remaining parties
                           // are joined back together; the phase ends if joinToTalk finds too few
                           // of them.
                           tCallUp.raiseEventDisconnected(3); 
                           Talker.raiseReferNotify(referData, 486);
                           referData = null;
                        	if (!joinToTalk()) {
                        		return null;

                        	}
                        	else {
                        		return this;
                        	}
                       } 
                   }
                   else {
                	   if (this.referData != null) {
                           Talker.raiseReferNotify(referData, 486);
                           referData = null;                	   
                	   }
                       if (Dump.DEBUG) {
                           Dump.out.debug("TalkingPhase disconnect 2.2 checkHasCallee" + retrieveTalker);
                       }
                       // try the retrieve again
                       if (retrieveTalker != null) {
                           // A retrieveTalker that already carries the try-retrieve mark has been
                           // called back once, so no second attempt is made.
                           if (retrieveTalker.getObjectByInstance(Talker.CLASS_MARK_TEYRETREIVE) != null) {
                               return this;
                           }
                           else {
                               // marks the retry so that it is started only once
                               r.callingUserPhase = new Object();
                               // Event 31 reaches parkTimeout after Setting.TRANSFER_HOLD_TIMEOUT;
                               // it carries the new token created for this attempt.
                               PbxEvent rtry = new PbxEvent(31, retrieveTalker, r.callingUserPhase);
                               r.postFirstPriorityEventDelay(rtry, Setting.TRANSFER_HOLD_TIMEOUT * 1);
                               // A clone is called instead of the held talker itself; join status
                               // 102 lets disconnectSub recognise the retrieve call if it fails.
                               Talker t = retrieveTalker.cloneTalker();
                               t.getUserInfo();
                               t.setRingingCounterOnOff(true);
                               t.setJoinStatus((short) 102);
                               // The session limit is the user's max session count, or -1 for a
                               // talker that is not a user. Only when the clone enters the room is
                               // event 9 posted to start it, retrieveTalker marked and the status
                               // set to 308.
                               if(r.enterRoom(t, t.isUser() ? t.getUserInfo().getMaxSessionCount(): -1, false)) {
                                   r.postEvent(new PbxEvent(9, t, null));
                                   statusBefore = 0;
                                   retrieveTalker.setObject(Talker.MARK_TRYRETREIVE);
                                   this.setStatus((short) 308);
                               }
                               return this;
                           }
                       }
                       else {
                           // No retrieve is possible: a two-party call ends, a conference stays.
                           if (bConference == false) {
                               return null;
                           }
                           else {
                               return this;
                           }
                       }
                   }
               }
               else {
                   // this is forward case
                   return this;
               }
           }
           else {
               return this;
           }
        }
        else {
            return this;
        }
    }

    protected Phase disconnectPending(PbxEvent pe) {
        // Handles event 306, posted by disconnect: the phase ends unless canContinue still finds
        // two parties.
        return canContinue() ? this : null;
    }

    protected Phase disconnect(PbxEvent pe) {
        // Wraps disconnectSub. If the leaving talker owned the route publisher of a talker that is
        // still live, ownership passes to another talker, and the leaver's partner link is
        // replaced. The talker is marked 17 at the end, so a repeat event for it is ignored.
        Talker t = pe.talker;
        Phase r2;
        short joinStatus = t.getJoinStatus();
        if (joinStatus == 17)
            return this;
        // A talker flagged not to be disconnected afterwards and with no call type assigned yet
        // gets a later check: event 306 after Setting.DELAY_ROOM_DISCONNECT runs
        // disconnectPending.
        if (t.isDontDisconnectAfter() && ! t.isCallTypeAssigined()) {
            r.postFirstPriorityEventDelay(PbxEvent.eventDisconnectPending, Setting.DELAY_ROOM_DISCONNECT);
        }
        // When disconnectSub ends the phase, the handover below and join status 17 are both
        // skipped.
        if ((r2 = disconnectSub(pe)) == null) {
            return null;
        }
		ResourcePublisherInfo rpi = null;
		try {
			rpi = t.getRouteRPI();
			if (rpi != null && rpi.talker != null && rpi.talker.isFinished() == false) {
				if (rpi.owner == t || rpi.owner == null) {
					Object rfs[] ;
					int sid;
					// The array and its size are read together under the lock so that they match;
					// the loops below read them without holding it.
					synchronized (r.talkers) {
						rfs = r.talkers.getRefer();
						sid = r.talkers.referSize();
					}
					Talker cand = null;
					// The handover runs only with Setting.REPLACE_FROM and when the leaver was at
					// join status 10 or 16. First choice is another talker that already shares
					// this publisher; example: A leaves, B has the same rpi and is not rpi.talker,
					// so B becomes the owner.
					if (Setting.REPLACE_FROM && (joinStatus == 10 || joinStatus == 16) && rpi != null) {
						for (int ti = 0; ti < sid; ti++) {
			    			Talker cand0 = (Talker) rfs[ti];
							if (cand0 != null && cand0 != t && cand0.getRouteRPI() == rpi && rpi.talker != cand0) {
								cand = cand0;
								break;
							}
			    		}
						if (cand != null) {
							rpi.owner = cand;
						}
						else {
							// If there is no such talker, the first other main talker that has no
							// route publisher adopts this one and is paired with rpi.talker.
							for (int ti = 0; ti < sid; ti++) {
								Talker cand0 = (Talker) rfs[ti];
								if (cand0 != null && cand0 != t && cand0.isMainTalker() && cand0.getRouteRPI() == null
										&& rpi.talker != cand0) {
									cand0.setRouteRPI(rpi);
									cand0.setTheOtherTalkerAndReplace(rpi.talker);
									cand = cand0;
									break;
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			Dump.out.error("", e);
		}
		finally {
			// Runs even when the handover threw, so the leaver's partner link is always handled.
			replacesTheOtherOfDisconnected(t);
		}
        t.setJoinStatus((short) 17);
        return r2;
    }


    protected Phase disconnectSub(PbxEvent evt) {
        // Set before the check for a live talker, so it is raised even for a talker that turns out
        // not to be in the room.
        r.penddingResourceUpdate = true;

        final Talker evtalker = evt.talker;
        //if talker is not in this room. ignore and pass.
        if (! r.isAliveTalker(evtalker)) return this;
        // The superclass disconnect runs before any exchange bookkeeping below.
        super.disconnect(evt);

        try {

            final short status = getStatus();
            if (Dump.DEBUG) Dump.out.debug(" disconnect !!!!!!" + this + evt + ":tCallUp:" + tCallUp);

            // A non-main talker such as a recorder never decides whether the call goes on; this
            // branch always returns this.
            if (evtalker.isMainTalker() == false) {
                // recorder
                this.removeCalleeFromHash(evtalker);
                if (evtalker instanceof Recorder) {
                    final Recorder recorder = (Recorder)evtalker;

                    // main talker
                    Talker user = recorder.getMainTalker();
                    // Falls back to the User stored on the recorder when the recorder has no main
                    // talker.
                    if (user == null) user = (User)recorder.getObject(User.class);

                    if (user != null) {
                        FwService.evman.logoutRecorder(recorder);

                        if (! user.isFinished()) {
                            // A null obj asks for the stop beep; endRecording passes the recorder
                            // itself as obj when no beep is wanted.
                            if (evt.obj == null) {
                                // record stopping request
                                ((User)user).buttInRecordStop();
                            }
                            recorder.exitGroup();
                            // Blocks this thread for WAIT_RECSTOP_BEEP ms so the beep can play
                            // before the recorder is removed.
                            Thread.sleep(WAIT_RECSTOP_BEEP);
                        }
                        ((User)user).recPrepareState = 0;
                    }
                } else {
                    evtalker.exitGroup();
                }
                exitTalkerFromMx(mxMain, evtalker);

		// With the recorder or member gone, the main exchange may be able to switch back to direct
		// mode.
		mxMain.switchDirectModeIfPossible();


                // talker may be in mxCallUp
                exitTalkerFromMx(mxCallUp, evtalker);

                return this;
            }
            final short statusTalker = evtalker.getJoinStatus();

            // tCallUp itself left; what happens next depends on the phase status.
            if (tCallUp == evtalker) {
                tCallUp.musicStop();
                if (Dump.DEBUG) Dump.out.debug("evtalker==tCallUp :" + tCallUp + " st=" + status);
                // 303 is set once tCallUp has been joined with its transfer target; the rest are
                // joined back together, and the phase ends if too few are left.
                if (status == 303) {


                    exitTalkerFromMx(mxCallUp, evtalker);
                    tCallUp = null;
                    if (joinToTalk() == true) return this;
                    return null;

                } else if (  (status == 302 || status == 103 || status == 104)
                  && existsMainTalker() == true) {




                    if (status == 302) {
                        retrieveTalker = tCallUp;
                    }

                    tCallUp = null;

                    exitTalkerFromMx(mxCallUp, evtalker);

                    return this;
                } else if (status == 301  && existsMainTalker() == true) {


                    // In status 301, set by executeTransferInputStart, the leaver is called back
                    // at once unless it carries the NoMoreRetreive mark.
                    if (evtalker.getObjectByInstance(Room.NoMoreRetreive.class) == null) {
                        // retrieve

                        retrieveTalker = tCallUp;
                        tCallUp = null;

                        r.callingUserPhase = new Object();
                        PbxEvent pe = new PbxEvent(31, retrieveTalker, r.callingUserPhase);
                        r.postFirstPriorityEventDelay(pe, Setting.TRANSFER_HOLD_TIMEOUT);
                        Talker clone = retrieveTalker.cloneTalker();
                        clone.setRingingCounterOnOff(true);

                        clone.setJoinStatus((short) 102);


                        if (r.enterRoom(clone, clone.isUser() ? clone.getUserInfo().getMaxSessionCount() : -1, false )) {
                            pe = new PbxEvent(9, clone, null);
                            // Unlike checkHasCallee, this retrieve call is started as a
                            // first-priority event after Setting.CALL_INTERVAL.
                            r.postFirstPriorityEventDelay(pe, Setting.CALL_INTERVAL);

                            statusBefore = 0;
                            setStatus((short) 308);
                        }

                    }


                    // release
                    exitTalkerFromMx(mxCallUp, evtalker);


                    return this;

                } else if (evtalker.getMode() == 2 && existsMainTalker()) {
                    ParkNumber pnp = (ParkNumber)tCallUp.getObjectByInstance(ParkNumber.class);
                    if (pnp != null) {
                        addPark(tCallUp, pnp.number);
                        tCallUp = null;

                        PbxEvent pe = new PbxEvent(31, evtalker, r.callingUserPhase);
                        r.postFirstPriorityEventDelay(pe, Setting.PARK_TIMEOUT);

                        exitTalkerFromMx(mxCallUp, evtalker);
                    }
                    return this;
                } else if (mxCallUp != null && mxCallUp.containsFromAnywhere(evtalker)) {

                    exitTalkerFromMx(mxCallUp, evtalker);

                    tCallUp = null;

                    if (existsMainTalker()) return this;
                    return null;

                } else {

                    // tCallUp was in neither exchange: it is dropped, and the phase goes on only
                    // if the main talk still has a main talker.
                    tCallUp = null;
                    if (Dump.DEBUG) Dump.out.debug("disconnect talker1 .." + evt.talker.getUser());

                    if (existsMainTalker()) return this;

                    return null;
                }
            } else if (mxCallUp != null && mxCallUp.containsFromAnywhere(evtalker)) {


                if (Dump.DEBUG) Dump.out.debug(" disconnect mxCallUp !!!!!!1 ");

                // A member of mxCallUp other than tCallUp left.
                exitTalkerFromMx(mxCallUp, evtalker);

                if (tCallUp != null) {
                    // countMainTalkerZeroOrOneOrMore reports zero, one or more. If nobody is left
                    // in mxCallUp, or only tCallUp, the target is gone. Example: tCallUp and
                    // target B are in mxCallUp and B hangs up; the count is 1 and that talker is
                    // tCallUp, so tCallUp goes back to input.
                    int count = mxCallUp.countMainTalkerZeroOrOneOrMore();
                    if (count == 0 || (count == 1 && mxCallUp.containsFromAnywhere(tCallUp) == true)
                    ) {

                        tCallUp.raiseEventDisconnected(3);

                        // With a REFER, the transferor is told 404 and the phase ends at once.
                        if (referData != null) {
                            Talker.raiseReferNotify(referData, 404);
                            referData = null;
                            return null;
                        }
                        setStatus((short) 301);
                        r.callingUserPhase = new Object();

                        clearCallees((short)0);

                        return executeTransferInputStart(tCallUp);
                    } else {
                        // More parties remain in mxCallUp: if exactly one main talker still chats
                        // there, it gets hold music naming the one on hold.
                        Talker talker1, talker2;
                        if ((talker1 = mxCallUp.getMainTalkerChattingIfOnlyOne()) != null) {
                            talker2 = mxCallUp.getMainTalkerOnHold();
                            startHoldOnMusic(mxCallUp, talker1, talker2);
                        }

                        return this;
                    }
                } else {
                    if (this.canContinue()) return this;
                    return null;
                }
            } else if (mxMain.containsFromAnywhere(evtalker)) {

                // A member of the main talk left. At 303 the main side was on hold while tCallUp
                // talked to its target; if the main side is now empty, joinToTalk joins what
                // remains and tCallUp hears tone 2.
                if (status == 303) {
                    exitTalkerFromMx(mxMain, evtalker);
                    if (this.canContinue() == false) return null;
                    int c = mxMain.countMainTalkerZeroOrOneOrMore();
                    if (c == 0 && mxCallUp != null) {
                        // other party disconnected maybe
                        if (joinToTalk() == true) {
                            // notify to callup user by play playback
                            if (tCallUp != null)
                                tCallUp.raiseEventDisconnected(2);
                            return this;
                        }
                        return null;
                    } else if (c == 1) {
                        startHoldOnMusic(mxMain, mxMain.getMainTalkerChattingIfOnlyOne());
                    }
                    return this;
                } else if (status == 302
                  || status == 103
                  || status == 104
                  || status == 308
                 ) {

                    // In the transfer statuses 302, 103, 104 and 308 the leaver is only removed;
                    // tCallUp hears tone 2 when the main side empties, and a lone talker gets hold
                    // music.
                    if (Dump.DEBUG) Dump.out.debug("trans2 disconnected 2 !!!!" + status);
                    // hold playings
                    exitTalkerFromMx(mxMain, evtalker);

                    if (this.canContinue() == false) return null;
                    int c = mxMain.countMainTalkerZeroOrOneOrMore();
                    if (c == 0) {
                        // maybe other party disconnected
                        if (tCallUp != null) {
                            tCallUp.raiseEventDisconnected(2);
                        }
                    }
                    if (c == 1) {
                        startHoldOnMusic(mxMain, mxMain.getMainTalkerChattingIfOnlyOne());
                    }
                    return this;
                } else {
                    // Any other status, usually 300, the plain talk.
                    if (Dump.DEBUG) Dump.out.debug("trans2 disconnected 3 !!!!" + status);

                    // a user on hold (not parked) while one other talker is chatting is called back
                    if (evtalker.isUser() && evtalker.getObjectByInstance(Room.NoMoreRetreive.class) == null
                    && (evtalker.isOnHoldWithPhaseThread() && this.isParking(evtalker) == false && mxMain.containsHolds(evtalker)
                      && mxMain.getMainTalkerChattingIfOnlyOne() != null)
                    ) {

                        // Only the first time: a talker that already carries the try-retrieve mark
                        // is not called back again, and it is kept as retrieveTalker only if none
                        // is set.
                        if (evtalker.getObjectByInstance(Talker.CLASS_MARK_TEYRETREIVE) == null) {
                            // retrieve
                            retrieveTalker = evtalker;
                            tCallUp = null;

                            r.callingUserPhase = new Object();
                            PbxEvent pe = new PbxEvent(31, retrieveTalker, r.callingUserPhase);
                            r.postFirstPriorityEventDelay(pe, Setting.TRANSFER_HOLD_TIMEOUT);
                            Talker clone = retrieveTalker.cloneTalker();

                            int max = mxMain != null
                                ? -1
                                : -1;
                            clone.setRingingCounterOnOff(true);
                            clone.setJoinStatus((short) 102);

                            if (r.enterRoom(clone, clone.isUser() ? (clone.getUserInfo().getMaxSessionCount()) : -1, false )) {
                                r.postFirstPriorityEventDelay(new PbxEvent(9, clone, null), Setting.CALL_INTERVAL);

                                statusBefore = 0;
                                retrieveTalker.setObject(Talker.MARK_TRYRETREIVE);
                                setStatus((short) 308);
                            }

                            exitTalkerFromMx(mxMain, evtalker);
                            return this;
                        }
                        if (retrieveTalker == null) retrieveTalker = evtalker;
                    }



                    //finish hold
                    exitTalkerFromMx(mxMain, evtalker);

                    if (this.canContinue() == false) return null;

                    // Only main talkers that are chatting are counted here, so one chatter left
                    // next to held talkers hears music.
                    int c = mxMain.countMainTalkerChattingZeroOrOneOrMore();
                    if (c == 1) {
                        startHoldOnMusic(mxMain, mxMain.getMainTalkerChattingIfOnlyOne());
                        return this;
                    }



                    if (this.canContinue() == false) return null;
                    return this;
                }
            } else {
                // The leaver is in neither exchange, so it was a callee that was still being
                // called.
                if (Dump.DEBUG) Dump.out.debug("**********************************************************");
                if (Dump.DEBUG) Dump.out.debug(hashUriCallees);

                // The talker leaves the room first; removeCalleeFromHash then reports whether it
                // was a listed callee.
                r.exitRoom(evtalker);
                if (this.removeCalleeFromHash(evtalker)) {
                    if (Dump.DEBUG) Dump.out.debug(hashUriCallees);
                    if (Dump.DEBUG) Dump.out.debug("size=" + hashUriCallees.size());

                    // The last callee of a transfer call is gone: its terminate code, converted by
                    // toResponseCode, becomes callee.responsecode.
                    if (!this.hasCallee() && getStatus() == 302) {
                        // response code of the last callee
                        callee.responsecode = toResponseCode(evtalker.phone.getTerminateCode(r.defaultTermCode));


                        // Join status 102 marks a retrieve clone. Its failure returns the phase to
                        // 300, except that with DISCONNECT_HOLD_ON_RETRIEVE_FAIL the phase ends
                        // when too few parties remain.
                        if (statusTalker == 102) {

                            if (Dump.DEBUG) Dump.out.debug("TalkingPhase disconnect 2:" + evt.talker);

                            if (DISCONNECT_HOLD_ON_RETRIEVE_FAIL) {
                                if (this.canContinue() == false) return null;

                                setStatus((short) 300);
                                return this;
                            }

                            setStatus((short) 300);
                            return this;
                        } else {

                            if (Dump.DEBUG)
                                Dump.out.debug("TalkingPhase disconnect 2:" + evt.talker + " --- tCallUp " + tCallUp);


                            final Phase np;

                            if (!bConference) {

                                // Event types 3 and 8 pass forward=false to noanswerForwerd and
                                // every other type passes true; a conference never forwards.
                                if (evt.type == 3 || evt.type == 8) {
                                    np = noanswerForwerd(callFrom, false);
                                } else {

                                    np = noanswerForwerd(callFrom, true);
                                }
                            } else // no forwarding in a conference
                                np = null;

                            // No forward: handled as in checkHasCallee, except that the REFER
                            // NOTIFY carries the callee's terminate code instead of 486.
                            if (np == null) {


                                if (tCallUp != null) {

                                    if (referData == null) {
                                        tCallUp.raiseEventDisconnected(3);

                                        return executeTransferInputStart(tCallUp);
                                    }


                                    Talker.raiseReferNotify(referData, evtalker.phone.getTerminateCode(r.defaultTermCode));
                                    referData = null;

                                    if (joinToTalk() == true) return this;
                                    return null;
                                }

                                if (referData != null) {
                                    Talker.raiseReferNotify(referData, evtalker.phone.getTerminateCode(r.defaultTermCode));
                                    referData = null;
                                }


                                // The retrieve is started as in checkHasCallee, with event 9
                                // posted without delay.
                                if (retrieveTalker != null) {
                                    if (retrieveTalker.getObjectByInstance(Talker.CLASS_MARK_TEYRETREIVE) != null)
                                        return this;

                                    if (Dump.DEBUG) Dump.out.debug("TalkingPhase disconnect 2.2 retrieveTalker " + retrieveTalker);

                                    r.callingUserPhase = new Object();
                                    PbxEvent pe = new PbxEvent(31, retrieveTalker, r.callingUserPhase);
                                    r.postFirstPriorityEventDelay(pe, Setting.TRANSFER_HOLD_TIMEOUT);
                                    Talker clone = retrieveTalker.cloneTalker();

                                    int max = clone.getUserInfo().getMaxSessionCount();
                                    clone.setRingingCounterOnOff(true);
                                    clone.setJoinStatus((short) 102);

                                    if (Dump.DEBUG) Dump.out.debug("RETRIEVE " + clone);
                                    if (r.enterRoom(clone, clone.isUser() ? clone.getUserInfo().getMaxSessionCount() : -1, false )) {
                                        r.postEvent(new PbxEvent(9, clone, null));

                                        statusBefore = 0;
                                        retrieveTalker.setObject(Talker.MARK_TRYRETREIVE);
                                        setStatus((short) 308);
                                    }


                                    return this;
                                }
                                return null;
                            }

                            return this;
                        }
                    } else {

                        // Not the last callee, or no transfer call. When no callee is left and
                        // nothing has been posted, the queue user moves to preQcallinguser and
                        // qcallinguser is cleared.
                        if (hashUriCallees.size() == 0 && !bposted) {
                            if (Dump.DEBUG) Dump.out.debug("qcallinguser " + qcallinguser + " : set null ");
                            if (qcallinguser != null) preQcallinguser = qcallinguser;
                            qcallinguser = null;
                        }

                        if (this.canContinue() == false) {

                            // With Setting.RESPONSE_THRU_3PCC, a callee that failed at join status
                            // 104 passes its response and Q.850 cause to the one chatting talker
                            // at join status 106 before the phase ends; that talker's own q850code
                            // is kept if already set.
                            if (Setting.RESPONSE_THRU_3PCC && statusTalker == 104) {
                                Talker talker = mxMain.getMainTalkerChattingIfOnlyOne();
                                if (talker != null && 106 == talker.getJoinStatus()) {
                                    talker.phone.setTerminateCode(toResponseCode(evtalker.phone.getTerminateCode()));
                                    talker.responsecode = talker.phone.getTerminateCode();
                                    talker.phone.setQ850Code(evtalker.phone.getQ850Code());
                                    if (talker.q850code ==0) {
                                        talker.q850code = talker.phone.getQ850Code();
                                    }
                                    return null;
                                }
                            }
                            return null;
                        } else
                            return this;
                    }
                } else {

                    if (canContinue() == false)
                        return null;
                    return this;

                }
            }

        } catch (Exception e) {
            Dump.out.error("", e);
            return null;
        }
    }

    @Override
    protected Phase pendingcallfailed(Talker t, boolean forward) {
        // Called when a pending call fails. A callee at join status 101, 106 or 104 ends the phase
        // when fewer than two parties remain, passing the failure code on as disconnectSub does.
        final short joinstatus = t.getJoinStatus();
        if ((joinstatus == 101
            || joinstatus == 106
            || joinstatus == 104)
            && this.canContinue() == false) {

            if (Setting.RESPONSE_THRU_3PCC && joinstatus == 104) {
                Talker talker = mxMain.getMainTalkerChattingIfOnlyOne();
                if (talker != null
                  && 106 == talker.getJoinStatus()
                  && talker.phone != null && t.phone != null
                ) {
                    talker.phone.setTerminateCode(toResponseCode(t.phone.getTerminateCode(r.defaultTermCode)));
                    talker.responsecode = talker.phone.getTerminateCode(r.defaultTermCode);
                    talker.phone.setQ850Code(t.phone.getQ850Code());
                    if (talker.q850code ==0) {
                        talker.q850code = talker.phone.getQ850Code();
                    }
                }
            }

            return null;
        }


        // When the last callee of a transfer call (302) failed, the transfer is undone much as in
        // checkHasCallee, but with every REFER answered 486.
        if (!this.hasCallee() && getStatus() == 302) {

            if (Dump.DEBUG) Dump.out.debug("pendingcallfailed:");
            // At 308 the failed call was the retrieve itself, so here the phase ends instead of
            // staying.
            if (308 == statusBefore) {

                if (Dump.DEBUG) Dump.out.debug("pendingcallfailed: 2");

                return null;
            }


            final Phase np = noanswerForwerd(callFrom, forward);
            if (np == null) {

                if (tCallUp != null) {

                    if (referData == null) {
                        // notify user gone
                        tCallUp.raiseEventDisconnected(3);
                        return executeTransferInputStart(tCallUp);
                    }


                    tCallUp.raiseEventDisconnected(3);
                    Talker.raiseReferNotify(referData, 486);

                    referData = null;

                    //back to current talking
                    if (joinToTalk() == true) return this;
                    return null;
                }

                if (referData != null) {
                    Talker.raiseReferNotify(referData, 486);
                    referData = null;
                }

                return null;
            }
        }

        return this;
    }

    protected Phase transferInputStart(PbxEvent evt) {
        try {
            // A talker whose canTransfer refuses leaves the phase unchanged.
            if (evt.talker.canTransfer(this) == false) return this;
            return executeTransferInputStart(evt.talker);
        } finally {
            // A non-null obj is a monitor that another thread waits on; after a 10 ms pause it is
            // notified in the finally block, whatever the outcome.
            if (evt.obj != null) {
                try {
                    Thread.sleep(10);
                } catch (Exception ex) {
                }
                synchronized (evt.obj) {
                    evt.obj.notify();
                }
            }
        }
    }


    protected Phase executeTransferInputStart(Talker t1) {

        // Puts t1 into transfer input (status 301): it leaves the main talk for mxCallUp, the lone
        // main talker gets hold music, and t1 hears the input tone. A null t1 ends the phase, and
        // another talker holding tCallUp makes this a refusal.
        if (t1 == null) {
            if (Dump.DEBUG) Dump.out.debug("executeTransferInputStart:\nt1=" + t1 + "\nstatus:" + getStatus());
            return null;
        }
        if (null != tCallUp && t1 != tCallUp) {
            if (Dump.DEBUG) Dump.out.debug("tCallUp is not null at executeTransferInputStart() ");
            return this;
        }

        // Everyone in mxCallUp except t1 and the talkers under it is removed from the room; see
        // exitAllTalkerFromMx.
        exitAllTalkerFromMx(mxCallUp, t1);

        tCallUp = t1;

        leaveConference(mxMain, tCallUp);

        Talker t = mxMain.getMainTalkerChattingIfOnlyOne();
        // Hold music starts only if hold is not already playing, so starting input again does not
        // restart it.
        if (t != null && false == "hold".equals(t.soundMusicPlaying)) {
            startHoldOnMusic(mxMain, t, tCallUp);
        }

        // mxCallUp is created on first use and set to RTP-none mode before t1 joins, because t1
        // talks to nobody while entering digits.
        if (mxCallUp == null) mxCallUp = new MediaEx(r, (byte) 2);
        mxCallUp.toRtpNoneMode();
        mxCallUp.addTalkerAndItsGroup(tCallUp);
        tCallUp.backToInputMode();

        startInputMusic(tCallUp);

        setStatus((short) 301);

        // Runs last, after the status has changed to 301.
        tCallUp.updateOnHoldStatus(this);

        return this;
    }


    protected Phase parkStart(PbxEvent evt) {

        // Parking starts only from status 300; obj carries the parkcall string.
        if (300 != getStatus()) {
            if (Dump.DEBUG) Dump.out.debug("not talking.");
            return this;
        }
        return parkStart(evt.talker, (String)evt.obj, null);
    }

    protected Phase parkStart(Talker t1, String parkcall, String parknumber) {


        // Three cases: a parkcall without parknumber parks on that resource and disconnects
        // tCallUp at once; a parkcall with parknumber parks there and plays park music; no
        // parkcall takes r.roomman.getParkNumber and plays park music.
        if (null != tCallUp && t1 != tCallUp) {
            if (Dump.DEBUG) Dump.out.debug("tCallUp is not null at parkStart() ");
            return this;
        }

        tCallUp = t1;

        leaveConference(mxMain, tCallUp);

        if (mxCallUp == null) mxCallUp = new MediaEx(r, (byte) 2);
        mxCallUp.toRtpNoneMode();
        mxCallUp.addTalkerAndItsGroup(tCallUp);

        String key = null;
        if (parkcall != null) {
            if (parknumber == null) {
                // Example: with the prefix on and parkcall "5", the resource parked is the pickup
                // prefix followed by "5".
                if (PARK_WITH_PICKUP_PREFIX) {
                    parkcall = Setting.PREFIX_PARK_PICKUP_RESOURCE + parkcall;
                }

                // addPark is recorded only when rscman accepts the park, but the disconnect below
                // is posted either way.
                if (FwService.rscman.park(r.roomman, r, tCallUp, parkcall, true)) {
                    addPark(tCallUp, parkcall);
                }

                Talker t = mxMain.getMainTalkerChattingIfOnlyOne();
                if (t != null) {
                    startHoldOnMusic(mxMain, t, tCallUp);
                }

                r.postEvent(new PbxEvent(11, tCallUp, null));
                tCallUp = null;

                return this;
            } else {


                // A refused park on the given number leaves tCallUp in mxCallUp and the status
                // unchanged.
                if (!FwService.rscman.park(r.roomman, r, tCallUp, parknumber, true)) {
                    return this;
                }
                addPark(tCallUp, parknumber);
                key = parknumber;

            }
        } else {
            // Without parkcall, nothing is parked in rscman here; the number is registered with
            // addPark only when tCallUp hangs up (see disconnectSub).
            key = r.roomman.getParkNumber();

        }

        if (key == null) {
            if (Dump.DEBUG) Dump.out.debug("could not get a parknumber.");
            return this;
        }

        // disconnectSub and parkCancel read this ParkNumber later.
        ParkNumber pn = new ParkNumber(key);
        try {
            Talker t = mxMain.getMainTalkerChattingIfOnlyOne();
            if (t != null) {
                startHoldOnMusic(mxMain, t, tCallUp);
            }

            // Park music names the park key, so the parked talker hears which number to pick up
            // from.
            tCallUp.parkMusicStart(r, key, tCallUp. getUser());

            tCallUp.letJoinMyGroupIntoPlayGroup(null);
            tCallUp.parkingMode();

            // Status returns to 300 while tCallUp stays set, so a new transfer by another talker
            // is still refused.
            setStatus((short) 300);

            tCallUp.updateOnHoldStatus(this);

            tCallUp.setObject(pn);
        } catch (Exception e) {
            Dump.out.error("", e);
        }

        return this;
    }

	// true while at least two parties remain for the call
	protected boolean canContinue()
	{
		// Adds parties step by step and returns as soon as the total reaches two: main talkers in
		// both exchanges, one for a finished parked talker or a conference, one for a callee still
		// being called, a pending event 14 or 306, a retrieve in progress, and replacing talkers.
		// Example: one talker in mxMain plus a ringing callee gives 2.
		int n = mxMain.countMainTalkerZeroOrOneOrMore();
		if(mxCallUp!=null)
		{
			n+= mxCallUp.countMainTalkerZeroOrOneOrMore();
		}
		if(existsDisconnectedParkedTalker()
				|| this.bConference
			)
		{
			n++;
		}

		if(n >= 2)
		{
			return true;
		}
		else if(hasCallee())
		{
			n++;
		}
		else if(r.getMainTalkerCount() >= 2)
		{
			// Without a callee, two main talkers anywhere in the room are enough.
			return true;
		}

		if (n >= 2)
		{
			return true;
		}

		// A queued answersuccess (14) or disconnectPending (306) counts as one party still to
		// come; only one of the two is counted.
		if (r.eventContains(14))
		{
			n ++;
			if (n >= 2)
			{
				return true;
			}
		}
		else if (r.eventContains(306)) {
			n ++;
			if (n >= 2)
			{
				return true;
			}
		}

		// a talker being retrieved still counts
		if(this.retrieveTalker != null && null != this.retrieveTalker.getObject(Talker.CLASS_MARK_TEYRETREIVE))
		{
			n ++;
			if (n >= 2)
			{
				return true;
			}
		}

		// Replacing talkers are added last; the debug trace is written only when the result is
		// false.
		n += r.countReplacingTalker();
		if (Dump.DEBUG && n < 2)
			Dump.out.debug("n="+n, new TraceMethodCalls());
		return (n >= 2);
	}

	protected Phase parkTimeout(PbxEvent event)
	{
		// Event 31 serves two purposes. For retrieveTalker it is the retrieve timeout:
		// retrieveTalker is dropped and the phase returns to 300 or ends. For any other talker it
		// ends a park.
		if(this.retrieveTalker == event.talker)
		{
			this.retrieveTalker = null;
			if (!canContinue())
			{
				if(Dump.DEBUG)
					Dump.out.debug("park timeout !!");
				return null;
			}
			setStatus((short) 300);
		}
		else
		{
			if(r.hMapParking!=null)
			{
				synchronized(Room.parkMapLock)
				{
					// The park entry is removed under Room.parkMapLock, the plugin is told with
					// the tag, and the SlaParking mark is cleared.
					String num = (String)r.hMapParking.remove(event.talker);
		
					if(r.roomman.pbxplugin != null && num != null)
						r.roomman.pbxplugin.endPark(num, event.talker);
					
					event.talker.removeObjectByInstance(Room.SlaParking.class);
					// With the pickup prefix on, tags without it are left alone in rscman.
					if(PARK_WITH_PICKUP_PREFIX)
					{
						if(num!=null && num.startsWith(Setting.PREFIX_PARK_PICKUP_RESOURCE))
						{
							FwService.rscman.removePark(r.roomman,event.talker);
						}
					}
					else
					{
						FwService.rscman.removePark(r.roomman,event.talker);
					}
				}
				if(!canContinue())
				{
					if(Dump.DEBUG)
						Dump.out.debug("park timeout !!");
					return null;
				}
			}					
		}
		return this;
	}

	protected Phase transferInputOrParkCancel(PbxEvent event)
	{
		// A talker in mode 2 goes to parkCancel; any other goes to transferInputCancel.
		if(event.talker.getMode() == 2)
		{
			return parkCancel(event);
		}
		else
		{
			return transferInputCancel(event);
		}
	}

	protected Phase parkCancel(PbxEvent event)
	{
		// Ends the phase when no main talker or no tCallUp is left. A user that was typing a park
		// number (input type 1) has its park entry removed and goes through transferInputCancel.
		if(existsMainTalker()==false)
		{
			if(Dump.DEBUG)
				Dump.out.debug("parkCancel talk does not exist");
			return null;
		}
		if(this.tCallUp==null)
		{
			if(Dump.DEBUG)
				Dump.out.debug("parkCancel tCallUp is null.");
			return null;
		}

		if(this.tCallUp.isUser() && ((User)this.tCallUp).getInputType()==1)
		{
			removePark(event.talker);
			return transferInputCancel(event);
		}

		// Otherwise the ParkNumber is dropped, tCallUp returns to normal mode and everyone is
		// joined back together.
		this.tCallUp.removeObjectByInstance(CallingPhase.ParkNumber.class);
		try
		{
			Talker holdtalker = this.tCallUp;
			this.tCallUp.backToNormalMode();
			TalkingPhase retp = joinToTalk() ? this : null;
			// joinToTalk may already have cleared tCallUp, so the saved reference is used to
			// refresh the hold status.
			holdtalker.updateOnHoldStatus(this);
			return retp;
		}
		catch (Exception e)
		{
			Dump.out.error("", e);
		}
		return this;
	}

	protected void musicStopAll(Talker player)
	{
		// A main talker stops its own music, any other leaves the play group; in both cases the
		// talker's group members leave the play group too.
		if(player.isMainTalker())
		{
			player.musicStop();
		}
		else
		{
			try
			{
				player.leavePlayGroup();
			}
			catch(Exception e)
			{
				Dump.out.error("", e);
			}
		}
		player.letLeaveMyGroupIntoPlayGroup();
	}

	public void playOrStopMOH(MediaEx mxTarget, Talker target)
	{
		if(mxTarget==null) return;

		Talker sole = mxTarget.getMainTalkerChattingIfOnlyOne();
		if(sole==null)
		{
			for(int i=mxTarget.talkers.size()-1; 0 <= i ; --i)
			{
				Talker t = (Talker)mxTarget.talkers.get(i);
			}
		}
	}

	protected void joinConference(MediaEx mx0, Talker tpeer)
	{
		// Adds tpeer and, recursively, every talker whose main talker is tpeer, using one snapshot
		// of the room's talkers for all levels.
		if(mx0==null) return;
		Object[] talkers_array;
		int talkers_size;
		synchronized(r.talkers)
		{
			talkers_array = r.talkers.getRefer();
			talkers_size = r.talkers.referSize();
		}
		joinConferenceSub(mx0, tpeer, talkers_array, talkers_size);
	}

	private void joinConferenceSub(MediaEx mx0, Talker tpeer, Object[] ta, int tz)
	{
		// A talker on hold joins only as a hold, without media.
		if(tpeer.isOnHoldWithPhaseThread())
		{
			mx0.addHolds(tpeer);
		}
		else
		{
			if(tpeer.isMainTalker())
			{
				// When a main talker joins, the one main talker that was chatting alone has its
				// music stopped and is switched to RTP relay so that three can talk.
				Talker mtchole = mx0.getMainTalkerChattingIfOnlyOne();
				if(mtchole!=null)
				{
					musicStopAll(mtchole);
					mx0.rtpRelay(mtchole);
				}
			}
			mx0.addTalkerRtpRelay(tpeer);
		}

		// talkers attached to tpeer follow it into the conference
		for(int ii=0; ii < tz; ii++)
		{
			Talker talker = (Talker)ta[ii];
			if(talker!=null && talker!=tpeer)
			{
				// Children use the same array, so the children of a child are reached as well.
				if(tpeer==talker.getMainTalker())
				{
					joinConferenceSub(mx0, talker, ta, tz);
				}
			}
		}
	}

	protected boolean joinToTalk()
	{
		// One talker is enough when a finished talker is parked or the call is a conference, since
		// either counts as the other party; otherwise two are needed.
		return joinToTalk(
				(existsDisconnectedParkedTalker() || bConference)? 1 : 2);
	}

	// joins the talkers of mxMain, mxCallUp and tCallUp into one talk;
	// held talkers included, at least n are needed
	protected boolean joinToTalk(final int n)
	{
		// A false result means nothing could be joined, and the callers then end the phase; a
		// caught exception also gives false.
		try
		{
			if(Dump.DEBUG) Dump.out.debug("joinToTalk() tCallUp:" + tCallUp);
			// a tCallUp on hold is only kept among the holds
			Talker tOnHoldIn = null;
			if(tCallUp!=null
					&& tCallUp.isOnHoldWithPhaseThread()
				)
			{
				tOnHoldIn = tCallUp;
				tCallUp = null;
			}

			// mtcu2size counts talkers in both exchanges plus tCallUp if it is not already in
			// mxCallUp; onholdcu2size counts holds, including a held tCallUp. Example: one talker
			// in mxMain and tCallUp outside mxCallUp, not held: 1+1 = 2, enough for n = 2.
			int mtcu2size = mxMain.talkers.size();
			int onholdcu2size = mxMain.countHolds();
			if(mxCallUp!=null)
			{
				mtcu2size += mxCallUp.talkers.size();
				onholdcu2size+= mxCallUp.countHolds();
				if(tCallUp!=null && mxCallUp.talkers.contains(tCallUp)==false)
				{
					mtcu2size ++;
				}
			}
			else if(tCallUp!=null)
			{
				mtcu2size ++;
			}

			if(tOnHoldIn!=null
					&& (mxCallUp==null || mxCallUp.containsHolds(tOnHoldIn)==false)
				)
			{
				++onholdcu2size;
			}

			// Too few: nothing is moved and false is returned.
			if(onholdcu2size+mtcu2size < n)
			{
				return false;
			}

			// exactly two talkers: plain two-party talk
			if(mtcu2size==2)
			{
				// Both exchanges are emptied into al, and mxCallUp members get mxGroup reset to 0.
				// If only one talker was found, tCallUp completes the pair; any count other than
				// two is an error.
				ArrayList al = new ArrayList(2);

				while(mxMain.talkers.size()>0)
					al.add(mxMain.talkers.remove(0));		// OP0
				if(mxCallUp!=null)
				while(mxCallUp.talkers.size()>0)
				{
					Talker remv = (Talker)mxCallUp.talkers.remove(0);
					remv.mxGroup = 0;
					al.add(remv);						// OP1
				}

				if(al.size()==1 && tCallUp!=null)
				{
					al.add(tCallUp);
				}
				else if(al.size()!=2)
				{
					Dump.out.error("joinToTalk() al != 2; ");
					return false;
				}

				setStatus((short) 300);
				Talker tx = (Talker)al.get(0);
				Talker ty = (Talker)al.get(1);

				tx.musicStop();
				ty.musicStop();

				// The pair becomes the first two talkers of mxMain and mxCallUp's holds move over,
				// which leaves mxCallUp empty.
				mxMain.addFirstTwoTalkers(tx, ty, false);
				mxMain.mergeHolds(mxCallUp);		// merge

				if(tOnHoldIn!=null
						&& (mxMain.containsHolds(tOnHoldIn)==false)
					)
				{
					mxMain.addHolds(tOnHoldIn);
				}

				// tCallUp is cleared first, then its hold status is refreshed against this phase.
				if(tCallUp!=null)
				{
					Talker hodlcu2 = tCallUp;
					tCallUp = null;
					hodlcu2.updateOnHoldStatus(this);
				}
				return true;
			}

			// Three or more: every talker goes into one list, the music stops for each main talker
			// once a second one is found, then all are hooked into mxMain together.
			ArrayList mtall = new ArrayList();
			mtall.addAll(mxMain.talkers);
			if(mxCallUp!=null)
			{
				mtall.addAll(mxCallUp.talkers);
			}
			if(tCallUp!=null && mtall.contains(tCallUp)==false)
			{
				mtall.add(tCallUp);
			}

			// count the main talkers; once there is more than one, stop their music
			Talker alonetalk = null;
			int alonecnt = 0;
			for(int z=mtall.size()-1; z>=0; --z)
			{
				Talker mt = (Talker)mtall.get(z);
				if(mt.isMainTalker())
				{
					// The first main talker found is remembered in alonetalk, and its music is
					// stopped only when a second one appears (alonecnt 1). Example: scan order C,
					// B, A: C counted, then B stops B and C, then A stops A.
					if(alonecnt > 0)
					{
						musicStopAll(mt);
						if(alonecnt==1)
							musicStopAll(alonetalk);
					}
					alonecnt++;
					alonetalk = mt;
				}
			}
			// No main talker at all, so there is nobody to join.
			if(alonecnt==0)
			{
				return false;
			}

			mxMain.removeAllChattingTalkers();
			if(mxCallUp!=null) mxCallUp.removeAllChattingTalkers();

			setStatus((short) 300);

			if(tCallUp!=null)
			{
				Talker hodlcu2 = tCallUp;
				tCallUp = null;
				hodlcu2.updateOnHoldStatus(this);
			}

			mxMain.addTalkersRtpHook(mtall);

			mxMain.mergeHolds(mxCallUp);		// merge
			if(tOnHoldIn!=null
					&& (mxMain.containsHolds(tOnHoldIn)==false)
				)
			{
				mxMain.addHolds(tOnHoldIn);
			}

			// a single main talker hears music on hold
			if(alonecnt==1)
			{
				// Music starts on mxMain if alonetalk chats there, otherwise on mxCallUp.
				if(mxMain.containsChatting(alonetalk))
				{
					startHoldOnMusic(mxMain, alonetalk);
				}
				else
				{
					startHoldOnMusic(mxCallUp, alonetalk);
				}
			}
			return true;
		}
		catch (Exception e)
		{
			Dump.out.error("", e);
		}
		return false;
	}

	protected void joinTwoTalkers(Talker tx, Talker ty) throws Exception
	{
		joinTwoTalkers(tx, ty, false);
	}

	protected void joinTwoTalkers(Talker tx, Talker ty, boolean autoanswer) throws Exception
	{
		// Talkers with a group join through joinConference so that their group members follow;
		// plain talkers become the first two of mxMain. The status becomes 300 only when no
		// transfer is in progress.
		Dump.out.debug("joinTwoTalkers 2");
		if(tx.hasGroup() || ty.hasGroup())
		{
			musicStopAll(tx);
			musicStopAll(ty);
			joinConference(mxMain, tx);
			joinConference(mxMain, ty);
		}
		else
		{
			Dump.out.debug("joinTwoTalkers 11");
			tx.musicStop();
			Dump.out.debug("joinTwoTalkers 12");
			ty.musicStop();
			Dump.out.debug("joinTwoTalkers 13");

			mxMain.addFirstTwoTalkers(tx,ty, autoanswer);
			Dump.out.debug("joinTwoTalkers 14");
		}

		if(tCallUp==null)
		{
			setStatus((short) 300);
		}
	}

	protected void unholdPhone(Talker tt)
	{
		// Stops the music and, only if the phase thread had marked the talker on hold, clears that
		// mark and refreshes its hold status.
		tt.musicStop();
		if(tt.isOnHoldWithPhaseThread())
		{
			tt.setOnHoldWithPhaseThread(false);
			tt.updateOnHoldStatus(this);
		}
	}

	private void joinToTalkOperatorAndTransferCallee(Talker tCallee) throws Exception
	{
		// Joins tCallUp and the transfer callee in mxCallUp and sets 303; mxMain is not touched,
		// so the parties there stay on hold.
		unholdPhone(tCallUp);
		unholdPhone(tCallee);

		if(mxCallUp==null)
		{
			mxCallUp = new MediaEx(r, (byte) 2);
		}

		if(tCallUp.hasGroup() || tCallee.hasGroup())
		{
			joinConference(mxCallUp, tCallUp);
			joinConference(mxCallUp, tCallee);
		}
		else
		{
			mxCallUp.addFirstTwoTalkers(tCallUp, tCallee, false);
		}

		setStatus((short) 303);
	}

	protected Phase parkpickupFromCalleePickup(Talker putpick, Talker take)
	{
		// Answers putpick in place of the parked call it picked up. take.oJoinInfo must be a park
		// tag that removePark can remove; otherwise only putpick leaves the room.
		try
		{
			if(take.oJoinInfo instanceof String == false)
			{
				r.exitRoom(putpick);
				return this;
			}
			else if(removePark((String)take.oJoinInfo)==false)
			{
				r.exitRoom(putpick);
				return this;
			}
			r.exitRoom(take);

			Talker tmtch = mxMain.getTalkerChattingIfOnlyOne();
			// Direct media only when neither side needs relay and exactly one talker chats;
			// otherwise updateSdpInfo gets null.
			if(putpick.needsRtpRelay()||tmtch==null||tmtch.needsRtpRelay())
			{
				updateSdpInfo(putpick,null);
			}
			else
			{
				updateSdpInfo(putpick,tmtch);
			}
			// Join status 3 leads answersuccess to join putpick to the main talk with call log 5.
			putpick.setJoinStatus((short) 3);
			putpick.startSession();
			putpick.answer(putpick.getNoAnswerTimeout(), this);
			return this;
		}
		catch(Exception e)
		{
			Dump.out.error("", e);
		}
		return null;
	}

	protected Phase parkpickup(PbxEvent event)
	{
		// Event 42 from a pickup request. Setting.PICKUP_HOLD takes a held call: a finished parked
		// talker of the requester's user, or the retrieve itself when retrieveTalker belongs to
		// that user. Any other main number is matched against park tags, or, with pickup numbers,
		// against the users of finished parked talkers.
		try
		{
			if(Dump.DEBUG) Dump.out.debug("enter parkpickup()");
			boolean dieRetrieve = false;
			getStatus();

			Talker mt = null;
			PickupRequest prq = (PickupRequest)event.obj;
			// A request that is already picked or canceled is ignored.
			if(prq.isPicked() || prq.canceled())
			{
				return this;
			}
			String mainnum = prq.getPiciupMainNumber();
			if(Setting.PICKUP_HOLD.equals(mainnum))
			{
				if(retrieveTalker==null
						|| !retrieveTalker.getUser().equals(prq.getUser())
					)
				{
					HMap parkingmap = r.hMapParking;
					if(parkingmap!=null)
					{
						synchronized(Room.parkMapLock)
						{
							for(int ii=0; ii < parkingmap.size(); ii++)
							{
								Talker pt = (Talker)parkingmap.getKey(ii);
								if(pt.isFinished()
										&& pt.getUser().equals(prq.getUser())
									)
								{
									// pickup with 3 returns the new talker; the parked entry is
									// then removed, rscman released and the plugin told, and the
									// new talker takes over the parked talker's live partner or
									// gets one through replacesTheOtherOfNew.
									mt = prq.pickup(r, (short) 3);
									if(mt!=null)
									{
										String num = (String)parkingmap.getValue(ii);

										Talker pt2 = (Talker)parkingmap.getKey(ii);
										FwService.rscman.removePark(r.roomman,pt2);
										if(r.roomman.pbxplugin != null)
											r.roomman.pbxplugin.endPark(num, pt2);
										pt2.removeObjectByInstance(Room.SlaParking.class);
										parkingmap.remove(ii);

										Talker pnext = pt2.theothertalker;
										if(pnext!=null && pnext.isFinished()==false)
										{
											mt.setTheOtherTalkerAndReplace(pnext);
											// The partner is linked back only if it has no partner
											// of its own.
											if(pnext.theothertalker==null)
											{
												pnext.setTheOtherTalkerAndReplace(mt);
											}
										}
										else
										{
											replacesTheOtherOfNew(mt);
										}
									}
									else if(Dump.DEBUG)
										Dump.out.debug("####### parkpickup 1 null");
									break;
								}
							}
						}
					}
				}
				else
				{
					// A request by retrieveTalker's user: pickup with 4 takes the retrieve over,
					// so pending calls and callees are cleared and status 300 is set once the
					// talker is answered.
					mt = prq.pickup(r, (short) 4);
					if(mt==null)
					{
						if(Dump.DEBUG)
							Dump.out.debug("####### parkpickup holdpickup null");
						return this;
					}

					clearPending();
					clearCallees((short) 1);
					dieRetrieve=true;
				}
			}
			else
			{
				String[] pickupnums = prq.getPickupNumbers();
				
				HMap parkingmap = r.hMapParking;
				if(pickupnums == null)
				{
					if(parkingmap!=null)
					{
						synchronized(Room.parkMapLock)
						{
							for(int ii=0; ii < parkingmap.size(); ii++)
							{
								String num = (String)parkingmap.getValue(ii);
								if(Dump.DEBUG)
									Dump.out.debug("####### picknum:"+num+"; num:"+mainnum);
								
								// mainnum is compared with the stored tag, which may include the
								// pickup prefix.
								if(mainnum.equals(num))
								{
									mt = prq.pickup(r, (short) 3);
									if(mt!=null)
									{
										Talker pt2 = (Talker)parkingmap.getKey(ii);
										FwService.rscman.removePark(r.roomman,pt2);
										if(r.roomman.pbxplugin != null)
											r.roomman.pbxplugin.endPark(num, pt2);
										pt2.removeObjectByInstance(Room.SlaParking.class);
										// The parked talker is marked NoMoreRetreive so that
										// leaving does not start a callback; if it is still live
										// it returns to normal mode and is disconnected through
										// event 11.
										pt2.setObject(Room.NOMORE_RETREIVE);
										parkingmap.remove(ii);

										try
										{
											PbxInviteHandlerInterface siphandler =(PbxInviteHandlerInterface)pt2.phone.getSIPhandler();

											// May wait , but ...
											if(false == pt2.isFinished())
											{
												pt2.backToNormalMode();
												r.postEvent(new PbxEvent(11, pt2, null));
											}
											if ( siphandler != null )
											{
												SlaInterface sla = siphandler.getSlaInterface();
												// Only a CallInfoStatusSubscribeData line gets the
												// delayed refresh (event 102).
												if ( sla instanceof CallInfoStatusSubscribeData )
												{
													r.postEventDelay(new PbxEvent(102,pt2,sla), DELAY_REFRESH);												
												}
											}

											Talker pnext = pt2.theothertalker;
											if(pnext!=null && pnext.isFinished()==false)
											{
												mt.setTheOtherTalkerAndReplace(pnext);;
												if(pnext.theothertalker==null)
												{
													pnext.setTheOtherTalkerAndReplace(mt);
												}
											}
											else
											{
												replacesTheOtherOfNew(mt);
											}
										}
										catch(Exception e)
										{
											Dump.out.error("", e);
										}
									}
									else if(Dump.DEBUG)
										Dump.out.debug("####### parkpickup 2 null");
									break;
								}
							}
						}
					}
				}
				else if(parkingmap!=null)
				{
					synchronized(Room.parkMapLock)
					{
						for(int ii=0; ii < parkingmap.size(); ii++)
						{
							Talker pt = (Talker)parkingmap.getKey(ii);
							if(pt.isFinished()
					    			&& Util.getArrayIndexOf(pickupnums, pt.getUser()) >= 0
							)
							{
								mt = prq.pickup(r, (short) 3);
								if(mt!=null)
								{
									Talker pt2 = (Talker)parkingmap.getKey(ii);
									FwService.rscman.removePark(r.roomman,pt2);
									if(r.roomman.pbxplugin != null)
										r.roomman.pbxplugin.endPark((String)parkingmap.getValue(ii), pt);
									pt2.removeObjectByInstance(Room.SlaParking.class);
									parkingmap.remove(ii);
	
									Talker pnext = pt2.theothertalker;
									if(pnext!=null && pnext.isFinished()==false)
									{
										mt.setTheOtherTalkerAndReplace(pnext);;
										if(pnext.theothertalker==null)
										{
											pnext.setTheOtherTalkerAndReplace(mt);
										}
									}
									else
									{
										replacesTheOtherOfNew(mt);
									}
								}
								else if(Dump.DEBUG)
									Dump.out.debug("####### parkpickup 3 null");
								break;
							}
						}
					}
				}
			}

			// if pickup is failed , return -----
			if(mt==null || false==mt.isPhoneActive())
				return this;

			// A talker that sits in another room is merged in by joincall2 instead of being
			// answered here.
			Room troom = mt.getRoom();
			if(troom!=r && troom!=null)
			{
				joincall2(mt, null);
				mt.updateOnHoldStatus(this);
				return this;
			}

			mt.phone.getSIPhandler();
			// SDP goes direct only when neither the new talker nor the lone chatter needs relay.
			Talker mtch = mxMain.getMainTalkerChattingIfOnlyOne();
			if(mt.needsRtpRelay() || mtch==null || mtch.needsRtpRelay())
			{
				updateSdpInfo(mt,null);
			}
			else
			{
				updateSdpInfo(mt,mtch);
			}

			mt.startSession();
			mt.answer(mt.getNoAnswerTimeout(), this);

			if(dieRetrieve)
			{
				setStatus((short) 300);
			}
			return this;
		}
		catch(Exception e)
		{
			Dump.out.error("", e);
		}
		return null;
	}

	protected Phase transferInputCancel(PbxEvent trigger)
	{
		// Event 21 for a talker not parking.
		return transferInputCancelSub(trigger.talker);
	}

	protected Phase transferInputCancelSub(Talker mtloser)
	{
		// Undoes a transfer: pending calls and callees are cleared, tCallUp returns to normal
		// mode, the loser (if any) hears tone 3 and a REFER is answered 404, then everyone is
		// joined back together. joinroom calls this with null before merging rooms.
		try
		{
			if(Dump.DEBUG)
				Dump.out.debug("transferInputCancelSub tCallUp:" + tCallUp);
			clearPending();
			clearCallees((short) 0);

			Talker holdtalker = tCallUp;

			if(tCallUp!=null)
				tCallUp.backToNormalMode();

			if(mtloser!=null)
			{
				mtloser.raiseEventDisconnected(3);

				if(referData!=null)
				{
					Talker.raiseReferNotify(referData, 404);
					referData = null;
				}
			}

			if(joinToTalk()==false)
			{
				// The hold status is refreshed on both paths, after joinToTalk has settled
				// tCallUp.
				if(holdtalker!=null)
				{
					holdtalker.updateOnHoldStatus(this);
				}
				return null;
			}
			else
			{
				if(holdtalker!=null)
				{
					holdtalker.updateOnHoldStatus(this);
				}
				return this;
			}
		}
		catch (Exception e)
		{
			Dump.out.error("", e);
		}
		return this;
	}

	protected Phase transferCancel(PbxEvent event)
	{
		// The token is renewed on every call, so timeouts from the old attempt stop matching even
		// when the status check below fails.
		r.callingUserPhase = new Object();
		short status = getStatus();
		// Only in 302, 303, 203 or 104: calls are dropped and tCallUp goes back to transfer input.
		if(status == 302
				|| 303 == status
				|| 203 == status
				|| 104 == status
			)
		{
			clearPending();
			setStatus((short) 301);
			clearCallees((short) 0);
			return executeTransferInputStart(tCallUp);
		}
		else
		{
			if(Dump.DEBUG)
				Dump.out.debug("Status already changed "+status);
			return this;
		}
	}

    protected Phase transferInputFinish(PbxEvent e) {
        // When rePostIfClearCallee takes the event, nothing more happens now.
        if (rePostIfClearCallee(e)) {
            return this;
        }
        final String number = (String) e.obj;
        Talker talker = e.talker;
        // The transfer is refused and undone when the room is at its concurrent limit, unless the
        // talker carries a CTIAgentManager object or is a user typing a park number (input type
        // 1).
        if (talker != null
                && talker.getObject(CTIAgentManager.class) == null
                && (talker.isUser() == false || ((User) talker).getInputType() != 1)
                && r.roomman.canHaveMoreConcurrent() == false) {
            SystemLog.out.warn(SystemLog.OVER_MAX_CONCURRENT
                    + (UserManager.TNT ? " - Tenant:" + r.roomman.tenant : ""));
            return transferInputCancel(e);
        }
        // An empty number cancels the input as well.
        if (number.length() == 0) {
            return transferInputCancel(e);
        }
        String resource;
        // A user's digits are mapped through its virtual resource map before the transfer; for any
        // other talker they are used as they are.
        if (talker != null && talker.isUser()) {
            UserInfo userinfo = ((User)talker).getUserInfo();
            resource = ResourceMap.toResource(
                    userinfo.getUserName(), talker.getPnumber(),
                    userinfo.getVirtualResourceMap(), number);
        } else {
            resource = number;
        }
        return transferInputFinish(talker, resource);
    }

    protected Phase transferInputFinish(Talker tTransferOperator, String number) {
        return transferInputFinish(tTransferOperator, number, (ReferData) null);
    }

    protected Phase transferInputFinish(Talker tKey, String number, ReferData referData) {
        try {
            // Input type 1 means the digits are a park number, so they go to parkStart instead of
            // a transfer.
            if (tKey != null && tKey.isUser()
                    && ((User) tKey).getInputType() == 1) {
                // Example: with MAX_PARK_INPUT_DIGIT 3 and input "12345", only the last three
                // digits "345" are used.
                if (Setting.MAX_PARK_INPUT_DIGIT > 0
                        && number.length() > Setting.MAX_PARK_INPUT_DIGIT) {
                    number = number.substring(number.length() - Setting.MAX_PARK_INPUT_DIGIT);
                }
                return parkStart(tKey,
                        PARK_WITH_PICKUP_PREFIX ? Setting.PREFIX_PARK_PICKUP_RESOURCE + number
                                : number, number);
            }
            if (Dump.DEBUG)
                Dump.out.debug("transferInputFinish : status " + getStatus()
                        + " tCallUp=" + tCallUp);
            // During input (301) only tCallUp may finish; another talker ends the phase.
            if (getStatus() == 301
                    && this.tCallUp != tKey) {
                if (Dump.DEBUG)
                    Dump.out.debug("transferInputFinish() tCallUp = null");
                return null;
            }
            // tCallUp and its group move from the main talk to mxCallUp, and any other mxCallUp
            // member is removed.
            this.tCallUp = tKey;
            if (mxCallUp != null)
                exitAllTalkerFromMx(mxCallUp, this.tCallUp);
            if (mxCallUp == null)
                mxCallUp = new MediaEx(r, (byte) 2);
            mxCallUp.toRtpNoneMode();
            if (this.tCallUp != null) {
                this.mxMain.removeTalkerFromAnywhereAndItsGroup(this.tCallUp);
                this.mxCallUp.addTalkerAndItsGroup(this.tCallUp);
            }
            Talker tCalling = this.mxMain.getMainTalkerChattingIfOnlyOne();
            Talker tTransferOperator = null;
            // With bPhoneActionTransfer 2 or 3 and someone chatting, the operator is that chatter
            // when the key talker's user info is missing or has TransFrom set, and the key talker
            // otherwise.
            if (tKey != null
                    && (tKey.bPhoneActionTransfer == 2 || tKey.bPhoneActionTransfer == 3)) {
                if (tCalling != null) {
                    UserInfo ui = tKey.getUserInfo();
                    if (ui == null) {
                        tTransferOperator = tCalling;
                    } else if (ui.getTransFrom()) {
                        tTransferOperator = tCalling;
                    } else {
                        tTransferOperator = tKey;
                    }
                } else {
                    tTransferOperator = tKey;
                }
            } else {
                tTransferOperator = tKey;
                if (tTransferOperator == null)
                    tTransferOperator = tCalling;
            }
            this.tTransferOperator = tTransferOperator;
            // actionTransferInRoom returns null when it has carried out the transfer itself, the
            // empty string when no target exists, and otherwise the address to call, optionally
            // followed by '&' and a From.
            String to = r.roomman.actionTransferInRoom(r, tTransferOperator, number);
            if (to == null) {
                // 転送成功 発信元企画するターミナルは切断
                if (tKey != null) {
                    // The room manager's transfer counts as success: the key talker is told, a
                    // REFER gets 200, and after WAIT_AFTER_ACTION ms the phase ends.
                    tKey.raiseEventTransCallSuccess();
                }
                if (this.referData != null) {
                    Talker.raiseReferNotify(this.referData, 200);
                    this.referData = null;
                }
                this.tTransferOperator = null;
                Thread.sleep(WAIT_AFTER_ACTION);
                // そのまま切らないでおく
                return null;
            } else if (to.length() == 0) {
                // 転送先が存在しないと判った
                if (tKey != null) {
                    // No target: the key talker hears tone 3, a REFER gets 486, and the phase
                    // stays after the wait.
                    tKey.raiseEventDisconnected(3);
                }
                if (this.referData != null) {
                    Talker.raiseReferNotify(this.referData, 486);
                    this.referData = null;
                }
                this.tTransferOperator = null;
                Thread.sleep(WAIT_AFTER_ACTION);
                // 着信状態に戻す
                return this;
            }

            // With bPhoneActionTransfer 2, hold music waits until the transfer call is known to
            // reach a callee that is not a media server, or the status is 104.
            boolean bMusicStartLater = false;

            // 保留中のmusicを止める
            if (tCalling != null) { // calling中はtCallingが取れる

                // A chatter whose media is on hold has its music stopped first.
                if (tCalling.bOnHoldMedia != 0) {
                    tCalling.musicStop();

                }
                if ("hold".equals(tCalling.soundMusicPlaying) == false) {
                    if (tKey != null
                            && tKey.bPhoneActionTransfer == 2) {
                        bMusicStartLater = true;
                    } else {
                        // calling状態のまま転送操作されたらそのときに初めて
                        this.startHoldOnMusic(this.mxMain, tCalling,
                                this.tCallUp, true);
                    }
                }
            }
            if (Dump.DEBUG)
                Dump.out.debug("transferInputFinish 2: status " + getStatus());
            // From here on the transfer call is out, which disconnectSub and checkHasCallee read
            // as status 302.
            setStatus((short) 302);

            if (this.tCallUp != null) {
                this.tCallUp.backToNormalMode();
                this.tCallUp.musicStop();
            }
            if (this.tCallUp != null) {
                this.tCallUp.updateOnHoldStatus(this);
            }

            String callForward = null;
            // A nonzero TRANSFER_CHANGE_FROM lets the target carry a From after '&'. Example:
            // "200&101" calls 200 with From 101.
            if (Setting.TRANSFER_CHANGE_FROM != 0) {
                int index = to.indexOf('&');
                if (index >= 0) {
                    callForward = to.substring(index + 1);
                    to = to.substring(0, index);
                }
            }
            // The From is chosen here when none came with the target, or, unless
            // TRANSFER_CHANGE_FROM is 2, when the given user is not enabled: tCallUp's URI, or the
            // chatter's when tCallUp's user info is missing or has TransFrom set.
            if (callForward == null
                    || (Setting.TRANSFER_CHANGE_FROM == 2 ? false : !r.roomman.tm
                            .isUserEnabled(callForward))) {
                if (tCallUp != null) {
                    if (tCalling == null) {
                        callForward = tCallUp.getUri();
                    } else {
                        final UserInfo ui = tCallUp.getUserInfo();
                        if (ui == null) {
                            callForward = tCalling.getUri();
                        } else if (ui.getTransFrom()) {
                            callForward = tCalling.getUri();
                        } else {
                            callForward = tCallUp.getUri();
                        }
                    }
                } else {
                    // Without tCallUp, the From is the chatter or any main talker; a room with no
                    // main talker ends the phase.
                    Talker tKeyForForward = tCalling;
                    if (tKeyForForward == null) {
                        tKeyForForward = r.getOneMainTalker();
                        if (tKeyForForward == null) {
                            Dump.out
                                    .error("No talker in this room: " + r.roomid);
                            return null;
                        }
                    }
                    callForward = tKeyForForward.getUri();
                }
            }

            final Phase p = startTransferCall(to, callForward, referData);
            if (bMusicStartLater && p != null) {
                boolean needHolding;
                if (this.getStatus() == 104) {

                    needHolding = true;

                } else {
                    needHolding = false;
                    // Scans every callee chain; one callee that is not a media server is enough to
                    // start hold music.
                    search_loop: for (int i = hashUriCallees.size() - 1; i >= 0; --i) {
                        for (Talker t = (Talker) hashUriCallees.getValue(i); t != null; t = t.takerCalleeNext) {
                            if (t.isMediaServer() == false) {
                                needHolding = true;
                                break search_loop;
                            }
                        }
                    }
                }
                if (needHolding)
                    startHoldOnMusic(this.mxMain, tCalling, this.tCallUp);
            }
            return p;
        } catch (Exception e) {
            Dump.out.error("", e);
        }
        return null;
    }

    private boolean existsMainTalker() {
        // Counts main talkers in mxMain only; mxCallUp is not included.
        int numOfmains = this.mxMain.countMainTalkerZeroOrOneOrMore();
        return numOfmains > 0;
    }

    public boolean existsDisconnectedParkedTalker() {
        // True when a parked talker has already finished its own leg; canContinue and joinToTalk
        // count that as a party still in the call.
        if (r.hMapParking != null) {
            synchronized (Room.parkMapLock) {
                for (int i = 0; i < r.hMapParking.size(); ++i) {
                    final Talker tKey = (Talker) r.hMapParking.getKey(i);
                    if (tKey.isFinished()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean existsParking(String number) {
        // Matches whole tags, so a prefixed tag matches only a prefixed number.
        if (r.hMapParking != null) {
            synchronized (Room.parkMapLock) {
                for (int i = 0; i < r.hMapParking.size(); ++i) {
                    if (r.hMapParking.getValue(i).equals(number)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean existsParkingByUser(String user) {
        if (r.hMapParking != null) {
            synchronized (Room.parkMapLock) {
                for (int i = 0; i < r.hMapParking.size(); ++i) {
                    if (((Talker) r.hMapParking.getKey(i)).getUser().equals(
                            user)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    protected void exitTalkerFromMx(MediaEx mx, Talker t) {
        // The talker leaves its group, and, when mx is given, also mx together with its group; it
        // is then handed to r.exitRoom in both cases.
        if (mx == null) {
            t.exitGroup();
            this.r.exitRoom(t);
        } else {
            t.exitGroup();
            mx.removeTalkerFromAnywhereAndItsGroup(t);
            this.r.exitRoom(t);
        }
    };

    protected void exitAllTalkerFromMx(MediaEx mx) {
        // Always removes element 0, since each exitTalkerFromMx call shortens the list.
        if (mx == null) {
            return;
        }
        while (mx.talkers.size() > 0) {
            exitTalkerFromMx(mx, (Talker) mx.talkers.get(0));
        }
    }

    protected void exitAllTalkerFromMx(MediaEx mx, Talker talker) {
        // Keeps talker itself and talkers whose top main talker is talker, only unhooking them
        // from RTP; every other member is removed. A null talker removes everyone. The index moves
        // only past kept members because a removal shifts the list.
        if (mx == null) {
            return;
        }
        int i = 0;
        while (mx.talkers.size() > i) {
            final Talker tK = (Talker) mx.talkers.get(i);
            if (talker == null
                    || (tK != talker && talker != tK.getTopMainTalker())) {
                exitTalkerFromMx(mx, tK);
            } else {
                mx.leaveRtpHook(tK);
                ++i;
            }
        }
    };

    protected static void leaveConference(MediaEx meConf, Talker t) {
        // Does nothing for a null talker or exchange; a failure to remove is logged and dropped.
        if (t == null || meConf == null) {
            return;
        }
        try {
            meConf.removeTalkerFromAnywhereAndItsGroup(t);
        } catch (Exception e) {
            Dump.out.error("", e);
        }
    }

    protected void startHoldOnMusic(MediaEx mx, Talker tKey) {
        // Plays hold music to tKey naming who holds it: tCallUp if that is someone else, the
        // conference user in a conference, or the only parked talker. With none of these the name
        // is "<unknown user>". The exchange switches to RTP-none mode even when tKey is null.
        try {
            mx.toRtpNoneMode();
            if (tKey == null) {
                return;
            }
            String userFrom = null;
            if (this.tCallUp != null && this.tCallUp != tKey) {
                userFrom = this.tCallUp.getUser();
            } else {
                if (this.bConference) {
                    userFrom = r.roomman.getConferenceUser(r);
                } else {
                    final HMap hm = r.hMapParking;
                    if (hm != null) {
                        synchronized (Room.parkMapLock) {
                            if (hm.size() == 1) {
                                userFrom = ((Talker) hm.getKey(0)).getUser();
                            }
                        }
                    }
                }
            }
            if (userFrom == null) {
                Dump.out.error("startHoldOnMusic user=null");
                userFrom = "<unknown user>";
            }
            // Skipped when hold music is already playing, so repeated calls do not restart it.
            if (false == "hold".equals(tKey.soundMusicPlaying)) {
                if (mx != null) {
                    mx.leaveRtpHook(tKey);
                }
                tKey.musicStart(r, "hold", userFrom);
                tKey.letJoinMyGroupIntoPlayGroup(mx);
            }
        } catch (Exception e1) {
            Dump.out.error("", e1);
        }
    };

    protected void startHoldOnMusic(MediaEx mxHold, Talker tKey, Talker tFrom) {
        this.startHoldOnMusic(mxHold, tKey, tFrom, false);
    }

    protected void startHoldOnMusic(MediaEx mxHold, Talker tKey, Talker tFrom,
            boolean bTransferFlow) {
        try {
            // A null tFrom falls back to the two-argument form. bTransferFlow picks
            // Talker.SOUND_HOLD_TRANSFER instead of the plain hold sound, and tFrom's user is the
            // name played.
            if (tFrom == null) {
                this.startHoldOnMusic(mxHold, tKey);
                return;
            }
            mxHold.toRtpNoneMode();
            if (tKey == null) {
                return;
            }
            if ("hold" != tKey.soundMusicPlaying) {
                if (mxHold != null) {
                    mxHold.leaveRtpHook(tKey);
                }
                tKey.musicStart(r, bTransferFlow ? Talker.SOUND_HOLD_TRANSFER
                        : "hold", tFrom.getUser());
                tKey.letJoinMyGroupIntoPlayGroup(mxHold);
            }
        } catch (Exception e1) {
            Dump.out.error("", e1);
        }
    }

    protected void startInputMusic(Talker tKey) {
        try {
            // The input sound is played under tKey's own user name, and its group joins the play
            // group.
            tKey.musicStart(r, "input", tKey.getUser());
            tKey.letJoinMyGroupIntoPlayGroup(null);
        } catch (Exception e1) {
            Dump.out.error("", e1);
        }
    }

    protected Phase restartcall(PbxEvent e) {
        // Event 82: with a callee outstanding, the calls stop and obj is dialled instead, keeping
        // the callee's virtual URI as the From.
        if (hasCallee() && this.callee != null) {
            if (rePostIfClearCallee(e)) {
                return this;
            }
            final Talker callee = this.callee;
            // 転送先で応答中？
            stopcalls();
            String number = (String) e.obj;
            // 読み替えは発信先だけ
            this.startTransferCall(number, callee.getVUri());
        }
        return this;
    }

    
    protected Phase startTransferCall(String number, String from) {
        return this.startTransferCall(number, from, (ReferData) null);
    }

    
    /**
     * 転送実行処理
     */
    protected Phase startTransferCall(String number, String from, ReferData referDataIn) {
        // Places the transfer call: looks up the callee, asks its call plugin whether to queue,
        // then queues, calls or undoes the transfer. A REFER is answered 200 when the call becomes
        // a conference or the source wants an immediate NOTIFY, and 404 when no call could be
        // made.
        startCall(from, number);
        if (Dump.DEBUG) {
            Dump.out.debug(" from: " + from + "' number" + number);
        }
        Talker tCallee = r.roomman.tm.getTalker(number, from);
        this.callee = tCallee;
        if (referDataIn != null) {
            // The REFER data is attached to the callee talker.
            callee.setObject(referDataIn);
        }
        if (callee instanceof User) {
            lastCalleeUser = callee.getUser();
        } else {
            lastCalleeUser = null;
        }
        try {
            final UserInfo ui = callee.getUserInfo();
            boolean enterToQue = false;
            if (ui != null) {
                ucp = r.roomman.tm.getUserCallPlugin(ui);
                if (ucp != null && ucp.callQueue(ui.getProperties())) {
                    // ここでqueueに入れるかを決める。
                    int entryQueue = r.roomman.qm.entryIfNeed(r, this,
                            (User) callee, callFrom, callTo);
                    // enterqueue is set to false on the user info after the queue decision.
                    ui.setProperty("enterqueue", "false", false);
                    // 0：変化なし、1：queueのentry、-1：entry数超過
                    switch (entryQueue) {
                    case 0:
                        break;
                    case 1:
                        enterToQue = true;
                        break;
                    case -1:
                        if (Dump.DEBUG)
                            Dump.out.debug("queue too many entries exist ");
                        // A full queue forwards the caller as on no answer.
                        return noanswerForwerd(callFrom);
                    default:
                        if (Dump.DEBUG)
                            Dump.out.debug("Error occured but try to continue");
                    }
                }
            }
            if (enterToQue) {
                
                // A queued call restores noanswerforward from noanswerforward_org (empty if that
                // is missing) before queuing.
                Properties prop = ui.getProperties();
                prop.setProperty("noanswerforward", 
                        prop.getProperty("noanswerforward_org", ""));
                
                startQueuing(ui);
                return this;
            } else {
                boolean isConferrence = this.bConference;
                Phase p = this.callto(number, from);
                // callto turned the room into a conference: the transfer is complete, tCallUp is
                // told of success and everyone is joined back together.
                if (isConferrence == false && this.bConference) {
                    if (tCallUp != null) {
                        tCallUp.raiseEventTransCallSuccess();
                    }
                    if (referData != null) {
                        Talker.raiseReferNotify(referData, 200);
                        referData = null;
                    }
                    //callUp resume
                    if (p != null) {
                        if (joinToTalk()) {
                            return this;
                        }
                        return null;
                    } else {
                        return null;
                    }
                }
                // No call or no callee: tCallUp goes back to input, or for a REFER gets 404 and
                // everyone is joined again; without tCallUp the phase ends.
                if (p == null || hasCallee() == false) {
                    if (p == null) {
                        clearCallees((short) 0);
                    }
                    // transfer先につながらなかった場合に戻る先によって処理を変える。
                    if (tCallUp != null) {
                        tCallUp.backToInputMode();
                        if (referData == null) {
                            tCallUp.raiseEventDisconnected(3);
                            return this.executeTransferInputStart(tCallUp);
                        } else {
                            tCallUp.raiseEventDisconnected(3);
                            Talker.raiseReferNotify(referData, 404);
                            referData = null;
                            return joinToTalk() ? this : null;
                        }
                    }
                    if (referData != null) {
                        Talker.raiseReferNotify(referData, 404);
                        referData = null;
                    }
                    return null;
                } else if (p != null && referData != null) {
                    if (referData.talkerSrc.raiseImmediateNotify()) {
                        Talker.raiseReferNotify(referData, 200);
                        referData = null;
                    }
                }
                return p;
            }
        } catch (Exception e1) {
            Dump.out.error("", e1);
        }
        return null;
    }

    @Override
    public Talker getCaller() {
        // Always null in this phase.
        return null;
    }

    @Override
    public Talker getFromTalker() {
        // tCallUp while a transfer is in progress, otherwise the one main talker chatting, or
        // null.
        if (this.tCallUp != null) {
            return this.tCallUp;
        }
        return mxMain.getMainTalkerChattingIfOnlyOne();
    }

    @Override
    public Talker getOperator() {
        return this.tTransferOperator;
    }

    public Talker getMainTalkerOrSomeone() {
        // Tries in order: the lone chatting main talker, tCallUp, then the first main talker found
        // in the room.
        Talker tMain = mxMain.getMainTalkerChattingIfOnlyOne();
        if ((tMain) != null) {
            return tMain;
        }
        Talker tUp1 = tCallUp;
        if (tUp1 != null) {
            return tUp1;
        }
        Object rhs2[];
        int tSize;
        synchronized (r.talkers) {
            rhs2 = r.talkers.getRefer();
            tSize = r.talkers.referSize();
        }
        for (int i = 0; i < tSize; ++i) {
            Talker tTK = (Talker) rhs2[i];
            if (tTK != null && tTK.isMainTalker()) {
                return tTK;
            }
        }
        return null;
    }

    protected Phase callpickup(PbxEvent e) {
        try {
            getStatus();
                // Event 41: finds which ringing callee the pickup takes. A main number equal to
                // quser picks the queued call; without pickup numbers, the route publisher of that
                // name is tried; with pickup numbers, the callee chains are searched.
                final PickupRequest pr = (PickupRequest) e.obj;
                if (pr.isPicked() || pr.canceled()) {
                    return this;
                }
                Talker to = null;
                Talker fromTarget = null;
                final String piciupMainNumber = pr.getPiciupMainNumber();
                if (piciupMainNumber.equals(quser)) {
                    to = pr.pickup(r, (short) 2);
                }
                if (to == null) {
                    final String[] pickupNumbers = pr.getPickupNumbers();
                    if (pickupNumbers == null) {
                        Object rhs1[];
                        int tSize;
                        boolean bJoined = false;
                        synchronized (r.rsUser) {
                            rhs1 = r.rsUser.getRefer();
                            tSize = r.rsUser.referSize();
                        }
                        for (int i = 0; i < tSize; ++i) {
                            final ResourcePublisherInfo pri = (ResourcePublisherInfo) rhs1[i];
                            if (pri == null) {
                                continue;
                            }
                            if (!piciupMainNumber.equals(pri.name)) {
                                continue;
                            }
                            final Talker tPick = pri.talker;
                            // Only a talker whose join status allows pickup is taken; the search
                            // stops at the first publisher with the name either way.
                            if (tPick.canPickedJoinStatus()) {
                                fromTarget = tPick;
                                bJoined = true;
                            }
                            break;
                        }
                        if (bJoined) {
                            to = pr.pickup(r, (short) 2);
                        }
                    } else {
                        search_pickup: for (int i = hashUriCallees.size() - 1; i >= 0; --i) {
                            for (Talker t = (Talker) hashUriCallees.getValue(i); t != null; t = t.takerCalleeNext) {
                                final String user = t.getUser();
                                if (t.canPickedJoinStatus()
                                        && (Util.getArrayIndexOf(pickupNumbers,
                                                user) >= 0)) {
                                    fromTarget = t;
                                    to = pr.pickup(r, (short) 2);
                                    break search_pickup;
                                }
                            }
                        }
                    }
                }

                // Only a User may pick up; any other picked talker leaves the room.
                if (!(to instanceof User)) {
                    if (to != null) {
                        r.exitRoom(to);
                        Dump.out.error("only pbx user can pickup " + to);
                    }
                    return this;
                }
                if (to == null) {
                    return this;
                }
                if (false == to.isPhoneActive()) {
                    return this;
                }
                final Phase nextPhase = callpickup(to, fromTarget);
                return nextPhase;
        } catch (Exception e1) {
            Dump.out.error("", e1);
        }
        return null;
    }



	protected Phase callpickup(Talker t, Talker callee)
	{
		try{
			// Completes a pickup by the callee's join status (100 when there is no callee). Most
			// statuses merge t in with joincall2 and disconnect the callee through event 11. 104,
			// 106, and 100 for a t that is already here or finished, go on to the answer path
			// below.
			final short jstatus = (callee != null)? callee.getJoinStatus(): 100;
			
			switch (jstatus) 
			{
			case 100:
			{
				Room t_room = t.getRoom();
				// Nothing to merge: t is already here or has finished, so it is answered below.
				if (t_room == r || t_room == null) 
				{
					// t is already in this room. 
					// or t finished already
				}
				else 
				{
					if (callee != null) {
						removeCalleeFromHash(callee);
					}
					Talker orig_tCallUp = tCallUp;
					// With a transfer running, the picker joins tCallUp in mxCallUp through
					// joincallTransferPickup.
					if (callee != null && tCallUp != null) {
						joincallTransferPickup(t);
					}
					else { // pickup without a callee
						joincall2(t, null);
					}
					if (orig_tCallUp != null && orig_tCallUp.bPhoneActionTransfer != 0)
					{
						orig_tCallUp.raiseEventTransCallSuccess();
						if (orig_tCallUp.bPhoneActionTransfer != 1)
						{
							orig_tCallUp = null;
						}
					}
					if (callee != null) {
						r.postEvent(new PbxEvent(11, callee, null));
					}
					return this;
				}
				break;
			}
			case 101:
				if (callee != null) {
					removeCalleeFromHash(callee);
				}
				clearSisters(callee);
				joincall2(t, null);
				if (callee != null) {
					r.postEvent(new PbxEvent(11, callee, null));
				}
				return this;

			case 104:
			case 106:
			{
				if (callee != null) {
					removeCalleeFromHash(callee);
				}
				clearSisters(callee);
				joincall2(t, null);
				if (callee != null) {
					r.postEvent(new PbxEvent(11, callee, null));
				}
				// already notified; continue with the answer below
				callee = null;
				break;
			}

			case 103:
			{
				// The picked callee's main talker, if it is a User, becomes the picker's
				// supervisor in joincall2.
				Talker mTalker = callee.getMainTalker();
				removeCalleeFromHash(callee);
				clearSisters(callee);
				joincall2(t, mTalker instanceof User? (User) mTalker: null);
				if (callee != null) {
					r.postEvent(new PbxEvent(11, callee, null));
				}
				return this;
			}
			case 105:
			{
				Room t_room = t.getRoom();
				if (t_room == r || t_room == null )
				{
					// A picker that is already in this room, or finished, takes the parked call in
					// place.
					return parkpickupFromCalleePickup(t,callee);
				}
				if (callee != null) {
					removeCalleeFromHash(callee);
				}
				clearSisters(callee);
				joincall2(t, null);
				if (callee != null) {
					r.postEvent(new PbxEvent(11, callee, null));
				}
				return this;
			}
			default:
				Dump.out.error("TalkingPhase. unknown status for callpickup " + jstatus);
				r.exitRoom(t);
				return this;
			}

			final short final_status = getStatus();
			// The answer path runs only in a status that isQueueStatus accepts; if the status has
			// changed meanwhile, t is not answered.
			if (!isQueueStatus(final_status)) {
				if (Dump.DEBUG) Dump.out.debug("Status already changed "+final_status);
				return this;
			}
	
			statusBefore = 0; 

			// At 104 the queue entry is left before the status becomes 103.
			if (getStatus() == 104)
			{
				r.roomman.qm.exitEntry(r);
			}
			r.callingUserPhase = new Object();
			setStatus((short)103);

			Talker ttmp = t;
			// SDP choice: relay if t needs it; otherwise pair with tCallUp when a transfer without
			// REFER is running, else with the lone chatting main talker if that one allows direct
			// media.
			if (ttmp.needsRtpRelay())
			{
				updateSdpInfo(ttmp, null);
			}
			else if (referData == null && tCallUp != null)
			{
				if (tCallUp.needsRtpRelay())
				{
					updateSdpInfo(t, null);
				}
				else
				{
					updateSdpInfo(t, tCallUp);
				}
			}
			else
			{
				Talker tChatHalf = mxMain.getMainTalkerChattingIfOnlyOne();
				if (tChatHalf != null && !tChatHalf.needsRtpRelay())
				{
					updateSdpInfo(t, tChatHalf);
				}
				else
				{
					updateSdpInfo(t, null);
				}
			}
			
			clearPending(); 
			clearCallees((short)1);
			// The route resource switches to the picker before its session starts.
			FwService.rscman.switchToRouteResourceWhenCallPickup(r.roomman, ttmp, r);
			ttmp.startSession();
			ttmp.answer(ttmp.getNoAnswerTimeout(), this);

			if (callee != null) {
				r.postEvent(new PbxEvent(11, callee, null));
			}
			return this;
		}
		catch (Exception ex) {
			Dump.out.error("", ex);
		}
		return null;
	}



	protected void enterSupervisor(Talker t) 
    {
        try
        {
            // A member whose main talker has finished leaves the room; otherwise it joins the
            // group and startSupervise places it.
            Talker mTalker = t.getMainTalker();
            if (mTalker == null || mTalker.isFinished()) // The group is already finished.
            {
                r.exitRoom(t);
            }
            else
            {
            	t.enterGroup();
                startSupervise(t);
            } 
        }
        catch(Exception ex)
        {
            Dump.out.error("", ex);
        }
    }

    protected void startSupervise(Talker t) 
    {
        try
        {
            // Walks up the main-talker chain. At the first talker playing music, t joins its play
            // group and the exchange holding it. If none plays, t joins the exchange of its top
            // main talker, or, if that is in neither, hears hold music unless it is a Recorder.
            Talker mTalker = t.getMainTalker();
            boolean status = true;
            do
            {
                if(mTalker.isMusicPlaying()) 
                {
                    // Allow the user to join the main talker
                    // if the call is in 'hold' state.
                    t.enterGroup();
                    t.joinPlayGroup();
                    if(this.mxMain.containsFromAnywhere(mTalker))
                        this.mxMain.addTalker(t);
                    else if(this.mxCallUp != null && this.mxCallUp.containsFromAnywhere(mTalker)) 
                        this.mxCallUp.addTalker(t);
                    status = false;
                    break;
                }
                mTalker = mTalker.getMainTalker();
            }
            while(mTalker != null);

            if(status)
            {
                Talker parent = t.getTopMainTalker();
                if(parent == null) 
                { 
                    // can occur with the current implementation.
                    Dump.out.error("startsupervise() .parent=null; " + t);
                    return;
                }
                t.enterGroup();
                if(this.mxMain.containsFromAnywhere(parent))
                    this.mxMain.addTalker(t);
                else if(this.mxCallUp != null && this.mxCallUp.containsFromAnywhere(parent))
                    this.mxCallUp.addTalker(t);
                else
                {
                    try
                    {
                        if(!(t instanceof Recorder))
                            t.musicStart(r, "hold", parent.getUser());
                    }
                    catch(Exception ex){
                	Dump.out.error("", ex);
                    }
                }
            }
        }
        catch(Exception e) {
	    Dump.out.error("", e);
        }
    }

    protected void joinMainChat(Talker t) {
    	// Defaults to sending the re-INVITE.
    	joinMainChat(t, true);
    }

    
    protected void joinMainChat(Talker t, boolean sendReinvite) 
    {
        try
        {
            // With exactly one main talker chatting, as getMainTalkerChattingIfOnlyOne(t) reports,
            // the two become partners and are paired.
            Talker mTalker = mxMain.getMainTalkerChattingIfOnlyOne(t);

            if(mTalker != null)
            {
                // checkSendReInvite is raised on each path where the media pairing changes.
                r.checkSendReInvite = true;
                musicStopAll(mTalker);
                mTalker.setTheOtherTalkerAndReplace(t);
                t.setTheOtherTalkerAndReplace(mTalker);
                joinTwoTalkers(mTalker, t);
            } 
            else
            {		    
                // Nobody chatting: t waits alone and hears the call sound (join status 106),
                // nothing (104 with PLAY_HOLD_CALLBACK_CALLEE off), or hold music; sendReinvite
                // false skips all of this.
                if ( mxMain.countMainTalkerChattingZeroOrOneOrMore() == 0 )
                {
                    mxMain.toRtpNoneMode();
                    
                    mxMain.addTalkerAndItsGroup(t);
                    if(sendReinvite)
                    {
						if (t.getJoinStatus() == 106)
						{
							t.musicStart(r, "call", t.getUser());
						}
						else if (t.getJoinStatus() == 104 && false == Setting.PLAY_HOLD_CALLBACK_CALLEE)
						{
							// callback callee: no hold music
						}
						else
						{
							startHoldOnMusic(mxMain,t);
						}
                    }
                }
                else
                {
                    // for conference       
                    r.checkSendReInvite = true;
                    //for sendReinvite
                    t.setTheOtherTalkerAndReplace(mxMain.getOneOfMainTalkers());

                    joinConference(mxMain,t);
                    t.sendReInvite(true);
                }
            }
        }
        catch(Exception ex) {
	    Dump.out.error("", ex);
        }
    }


	protected Phase callsuccess(PbxEvent evt)
	{
		try {
			// A callee answered. Join status 16 is ignored. A talker with DTMF to send starts
			// sending first, and event 29 later continues in callsuccessSub; otherwise
			// callsuccessSub runs now.
			final Talker t = evt.talker;
			
			t.recInitIfPending(false);
			t.getRouteDistributor();
			final short jstatus = t.getJoinStatus();
			if (jstatus == 16)
			{
				return this;
			}
			
			String send_dtmf = t.getDtmf();
			if (send_dtmf != null)
			{
				// Callees in 101, 104, 105 or 106 are taken off the lists; any other talker
				// without a confirm action cancels the other callees after
				// IncomingPhase.SLEEP_BEFORE_CANCEL.
				if (jstatus == 101 ||
					jstatus == 106 || jstatus == 104 ||
					jstatus == 105 )
				{
					removeCalleeFromHash(t);
					clearSisters(t);
				}
				else if (t.getConfirmAction() == null)
				{
					clearCalleesDelay(t, IncomingPhase.SLEEP_BEFORE_CANCEL,
						(t.isUser())? (short)1: (short)0);
					r.callingUserPhase = new Object();
				}
				t.sendDtmfStart(send_dtmf);
				r.setObject(SENDING_DTMF);
				return this;
			}
			
			// send a confirm or cancel
			return callsuccessSub(evt);
		}
		catch (Exception e) {
			Dump.out.error("", e);
		}
		return null;
	}

	protected Phase donesendsignal(PbxEvent evt)
	{
		Talker t = evt.talker;
		// Sending is done: the mode goes back to 0 and handling continues as for an answer.
		t.setMode((byte)0);
		
		return callsuccessSub(evt);
	}

	protected Phase confirmed(PbxEvent evt)
	{
		return callsuccessSub(evt);
	}

	protected Phase timeoutInputConfirm(PbxEvent evt)
	{
		// Only a talker still in mode 3 is treated as a failed call when the confirm times out.
		if (3 == evt.talker.getMode())
		{
			return callfailed(evt);
		}
		
		return this;
	}	

	protected Phase pendingcall(PbxEvent evt)
	{
		Phase next_phase = super.pendingcall(evt);
		
		return next_phase;
	}

	
	protected Phase callsuccessSub(PbxEvent evt)
	{
		// Joins an answering callee into the right talk. Non-main talkers become supervised
		// members, callees at 101, 104, 105 and 106 join the main talk, and during a transfer the
		// target joins tCallUp. Otherwise it is a retrieve (102), a listed joiner (114) or a
		// normal callee, where the first answer wins.
		Talker t_callee = evt.talker;
		try {
			Talker t = evt.talker;
			final short join_status = t.getJoinStatus();

			if (Dump.DEBUG) Dump.out.debug("TalkingPhase.callsuccessSub t="+t+"; jstatus="+join_status);

			// 16 and 17 mark talkers that are leaving.
			if (join_status == 16 || 
				join_status == 17)
			{
				return this;
			}

			// A talker with a confirm action confirms first, and event 81 comes back here. In mode
			// 3 the confirm is dropped and its music stopped.
			if (t.getConfirmAction() != null)
			{
				if (3 != t.getMode())
				{
					t.setCallLog((short)2);
					t.confirm();
					r.setObject(SENDING_CONFIRM);
					return this;
				}
				else
				{
					// discard confirm
					t.setMode((byte)0);
					t.musicStop();
				}
			}

			RouteDistributor rd = t.getRouteDistributor();
			// The route distributor, if any, is told of the connect before the talker is placed.
			if (rd != null)
			{
				rd.connected(t);
			}

			// A non-main talker is placed as a member and answered together with the rest of its
			// group.
			if (!t.isMainTalker())
			{
				if (t.getJoinStatus() == 108) {
					t.setJoinStatus((short)109);
				}
				removeCalleeFromHash(t);
				clearSisters(t);
				enterSupervisor(t);
				TalkerUtil.answerAll(r, t, this);
				t.setCallLog((short)2);
				if(Talker.JOINCHAT_DEBUG && t instanceof Recorder)
					Dump.out.info("TalkingPhase callsuccess()  rid=" + r.roomid);
				return this;
			}

			final short join_status_now = t_callee.getJoinStatus();
			if (join_status_now == 101 ||
				join_status_now == 106 || join_status_now == 104 ||
				join_status_now == 105 )
			{
				// A 105 callee must match a parked call; if its park tag cannot be removed, the
				// callee leaves.
				if (join_status_now == 105 && !pickupParkCall(t_callee))
				{
					r.exitRoom(t_callee);
					return this;
				}
				removeCalleeFromHash(t_callee);
				clearSisters(t_callee);
				r.exitRinging(t_callee); 
				t_callee.startSession();

				boolean do_hold = true;
				// Early media: a 106 callee with nobody chatting and one remaining callee at 104
				// that has already received SDP is hooked to it directly, and hold music is
				// skipped.
				if (join_status_now == 106 &&
					mxMain.getMainTalkerChattingIfOnlyOne() == null &&
					hashUriCallees.size() == 1)
				{
					Talker remain_user = (Talker) hashUriCallees.getValue(0); 
					if (remain_user.getJoinStatus() == 104 &&
						remain_user.phone.receivedSdp())
					{
						Talker tPhoneUser = t_callee;
						MediaEx.earlyDialogRtpHook(r, (byte)1,
							t_callee, remain_user); 
						do_hold = false;
					}
				}
				// A 106 callee that gets hold music keeps join status 106 through joinMainChat,
				// which then plays it the call sound, and stays 106 afterwards; every other callee
				// is at 10.
				if (join_status_now != 106 || !do_hold) {
					t_callee.setJoinStatus((short)10); 
				}
				t_callee.setCallLog((short)2);
				joinMainChat(t_callee, do_hold);
				if (join_status_now != 106) {
					t_callee.setJoinStatus((short)10); 
				}
				return this;
			}
			else if (this.tCallUp != null && tCallUp.bPhoneActionTransfer != 0)
			{
				// A nonzero bPhoneActionTransfer tells tCallUp the transfer succeeded; unless it
				// is 1, tCallUp is dropped so the answer below is treated as a normal callee.
				tCallUp.raiseEventTransCallSuccess();
				if (tCallUp.bPhoneActionTransfer != 1)
				{
					tCallUp = null;
				}
			}
			
			if (this.tCallUp != null)
			{
				// If t does not replace tCallUp's own leg, every other call is cleared and the
				// retrieve forgotten; otherwise only t's callee entry is removed.
				if (t.replacedOriginalTalker != tCallUp)
				{
					clearPending();
					this.r.callingUserPhase = new Object();					
					this.retrieveTalker = null;
					this.r.exitRinging(t);
					t.startSession();
					clearCallees(t, (t.isUser())? (short)1: (short)0);
					t.setJoinStatus((short)10);

					t.setCallLog((short)3);
				}
				else
				{
					t.setJoinStatus((short)10);
					removeCalleeFromHash(t);
					t.setCallLog((short)2);
				}

				// Nobody is left on the main side: tCallUp and the target become the new main talk
				// and the transfer is reported as done.
				if (!this.existsMainTalker())
				{
					if (Dump.DEBUG) Dump.out.debug("new talking phase 1("+tCallUp+")");

					unholdPhone(tCallUp);
					leaveConference(mxCallUp, tCallUp);
					Talker t_operator_backup = tCallUp;
					tCallUp = null;
					joinTwoTalkers(t_operator_backup, t);
					t_operator_backup.raiseEventTransCallSuccess();
					if (referData != null)
					{
						Talker.raiseReferNotify(referData, 200);
						referData = null;
					}

					t_operator_backup.updateOnHoldStatus(this);

					return this;
				}
				else
				{
					// Otherwise tCallUp and the target talk in mxCallUp (303) while the main side
					// stays on hold.
					this.joinToTalkOperatorAndTransferCallee(t);
					if (referData != null)
					{
						Talker.raiseReferNotify(referData, 200);
						referData = null;						
					}
					return this;
				}
			}
			else
			{ 
				try {
					if (referData != null)
					{
						referData.talkerSrc.setObject(Room.NOMORE_RETREIVE);			
						Talker.raiseReferNotify(referData, 200);
						referData = null;
					}
					this.r.callingUserPhase = null;
					this.r.exitRinging(t_callee);
					t_callee.startSession();
	
					if (Dump.DEBUG) Dump.out.debug("new talking phase 2("+evt.talker+")");
	
					this.retrieveTalker = null;
					// 102 is the retrieve callback, which rejoins the main talk.
					if (join_status == 102) {
						joinMainChat(t_callee);
						t_callee.setCallLog((short)9);
					}
					else if (join_status == 114) {
						removeCalleeFromHash(t_callee);
						joinMainChat(t_callee);
						t_callee.setCallLog((short)2);
					}
					else 
					{
						// A first answer was already taken, so this later answer at 100 is
						// disconnected at once.
						if (r.firstanswerdcallee != null && join_status == 100) 
						{
							r.postFirstPriorityEvent(new PbxEvent(11, t, null));

							return this;
						}
						
						joinMainChat(t_callee);
						// The first callee at 100 to answer is remembered, and the other callees
						// are cancelled after IncomingPhase.SLEEP_BEFORE_CANCEL.
						if ( join_status == 100 && r.firstanswerdcallee == null )
						{
							r.firstanswerdcallee = t_callee;
						}
						clearCalleesDelay(t_callee, IncomingPhase.SLEEP_BEFORE_CANCEL,
							(r.firstanswerdcallee != null && r.firstanswerdcallee.isUser())?
							(short)1: (short)0);
						t_callee.setCallLog((short)3);
						clearPending();  
						r.callingUserPhase = new Object();
					}
				t_callee.setJoinStatus((short)10);

				this.setStatus((short)300);
				}
				catch(Exception e) {
					Dump.out.error("", e);
					return null;
				}
			}
		}
		catch(Exception e) {
			Dump.out.error("", e);
			// Even after an error the callee ends at join status 10.
			t_callee.setJoinStatus((short)10);
		}
		return this;
	}


	protected boolean pickupParkCall(Talker t)
	{
		// True only when the talker's oJoinInfo is a park tag that removePark removed.
		if (!(t.oJoinInfo instanceof String)) return false;

		return removePark((String) t.oJoinInfo);
	}

	protected Phase answersuccess(PbxEvent evt)
	{
		// Our answer to a talker completed. waitSpeak runs before the talker is placed by its join
		// status with a call log kind; most statuses then update the concurrent count and
		// disconnect the talker at once if over the limit. The finally block sets join status 10
		// on every path.
		Talker t = evt.talker;
		try {
			try {
				RouteDistributor rd = t.getRouteDistributor();
				if (rd != null)
				{
					rd.connected(t);
				}
				
				if (Dump.DEBUG) Dump.out.debug("answersuccess 1"+t);

				t.phone.waitSpeak();

				if (Dump.DEBUG) Dump.out.debug("answersuccess 2"+t);


				getStatus();
				switch (t.getJoinStatus() )
				{
					// Statuses 1 and 15 update the count but never check the limit.
					case 1:
					case 15:
						joinMainChat(t);
						t.setCallLog((short)1);					
						r.updateConcurrentCounter();
						return this;

				case 2:
					// Join status 2 with a transfer running joins tCallUp and the talker in
					// mxCallUp as for a transfer answer.
					if (tCallUp == null)
					{
						try {
							joinMainChat(t);
							t.setCallLog((short)4);					
							r.updateConcurrentCounter();
							if (referData != null) 
							{
								Talker.raiseReferNotify(referData, 200);
								referData = null;
							}

							if (r.roomman.hasOverMaxConcurrent())
							{
								SystemLog.out.warn(SystemLog.OVER_MAX_CONCURRENT);
								r.postFirstPriorityEvent(new PbxEvent(11, t, null));
							}
						}
						catch(Exception e) {
							Dump.out.error("", e);
							
							return null;
						}
					}
					else
					{
						t.setCallLog((short)4);					
						joinToTalkOperatorAndTransferCallee(t);
						tCallUp.raiseEventTransCallSuccess();
						if (referData != null) 
						{
							Talker.raiseReferNotify(referData, 200);
							referData = null;
						}
						r.updateConcurrentCounter();
						if (r.roomman.hasOverMaxConcurrent())
						{
							r.postFirstPriorityEvent(new PbxEvent(11, t, null));
						}
					}
					return this;
					case 3:
						joinMainChat(t);
						t.setCallLog((short)5);					
						r.updateConcurrentCounter();
						if (r.roomman.hasOverMaxConcurrent())
						{
							r.postFirstPriorityEvent(new PbxEvent(11, t, null));
						}
						return this;

					case 4:
						joinMainChat(t);
						t.setCallLog((short)6); 
						r.updateConcurrentCounter();
						if (r.roomman.hasOverMaxConcurrent())
						{
							r.postFirstPriorityEvent(new PbxEvent(11, t, null));
						}
						return this;
					case 5:
						// Status 5, set by joincall2 and the merges, places non-main talkers as
						// supervised members.
						if (t.isMainTalker())
						{
							joinMainChat(t);
							t.setCallLog((short)7); 
						}
						else
						{
							enterSupervisor(t);
							t.setCallLog((short)8); 
						}
						r.updateConcurrentCounter();
						if (r.roomman.hasOverMaxConcurrent())
						{
							SystemLog.out.warn(
								UserManager.TNT? SystemLog.OVER_MAX_CONCURRENT +
								" - Tenant:" + r.roomman.tenant: SystemLog.OVER_MAX_CONCURRENT );
							r.postFirstPriorityEvent(new PbxEvent(11, t, null));
						}
						return this;
					default:						
						joinMainChat(t);
						t.setCallLog((short)7); 
						r.updateConcurrentCounter();
						if (r.roomman.hasOverMaxConcurrent())
						{
							r.postFirstPriorityEvent(new PbxEvent(11, t, null));
						}
						return this;
				}
			}
			catch(Exception e) 
			{
				Dump.out.error("", e);
				return null;
			}
		}
		finally
		{
			t.setJoinStatus((short)10);
		}
	}

	
	public boolean canTransfer(Talker t) {
		// Transfers start only from status 300, so only one runs at a time.
		return (this.getStatus() == 300);
	}

	
	public boolean canTransferCancel(Talker t) {
		// Only tCallUp may cancel, and only in a transfer status.
		if (tCallUp != t) return false;
		
		short status = getStatus();
		return (status == 302 || 
			    status == 303 ||
				status == 308 ||
				status == 203 ||
				status == 104 );
	}

	
    protected Phase callalltimeout(PbxEvent evt)
    {
    	// When the superclass ends the phase on timeout, a running transfer is undone (tone 3, a
    	// REFER gets 404, transferCancel), or, with no tCallUp, retrieveTalker is called back
    	// once; the phase ends only when neither applies.
    	if (Dump.DEBUG) Dump.out.debug(evt+" ; tOperator="+tCallUp+" ; retrieveTalker="+retrieveTalker);
    	Phase phs_new = super.callalltimeout(evt);
    	if (phs_new == null)
    	{
		if (tCallUp == null)
		{
		    
		    if (retrieveTalker != null)
		    {
				// hold_music ends. and transferer tries to retrieve original call 
				if ( retrieveTalker.getObjectByInstance(Talker.CLASS_MARK_TEYRETREIVE) != null )
				{
					// already tried to retrieve. so ignore.
					return this;
				}
				
				// A new token is made only when the timed-out event carried the current one.
				if (r.callingUserPhase == evt.obj)
				{
					r.callingUserPhase = new Object();
				}
				
				// schedule the hold timeout for the retrieve attempt
				PbxEvent evt_new = new PbxEvent(31, retrieveTalker, r.callingUserPhase);
				r.postFirstPriorityEventDelay(evt_new, Setting.TRANSFER_HOLD_TIMEOUT);

				
				Talker retry_user = retrieveTalker.cloneTalker();
				UserInfo info = retry_user.getUserInfo();
				mxMain.getMainTalkerChattingIfOnlyOne();
				info.getMaxSessionCount();
				
				retry_user.setRingingCounterOnOff(true);
				retry_user.setJoinStatus((short)102);
				
				if(r.enterRoom(
					retry_user, (retry_user.isUser())? retry_user.getUserInfo().getMaxSessionCount(): -1, false))
				{
					r.postEvent(new PbxEvent(9, retry_user, null));
					statusBefore = 0;
					retrieveTalker.setObject(Talker.MARK_TRYRETREIVE);
					
					this.setStatus((short)308);
				}
				return this;
		    }
		    else
		    {
				return null;
		    }
		}
		else
		{
			if (referData == null)
			{
				tCallUp.raiseEventDisconnected(3);
			}
			else
			{
				tCallUp.raiseEventDisconnected(3);
				Talker.raiseReferNotify(referData, 404);
				referData = null;						
			}
			
		    return transferCancel(evt);
		}
    	}
    	return phs_new;
    }

	protected Phase startringing(PbxEvent e) {

		// A provisional response arrived. A 104 callee answering with SDP while the lone chatter
		// is at 106 is hooked to it for early media. For a transfer call or queue user, the first
		// 18x sets up early media or ringing for tCallUp, or is passed on in a REFER NOTIFY.
		PbxEventResponse pbxEventRes = (PbxEventResponse) e;
		Talker talker = e.talker;

		if (talker != null) {

			if (talker.getJoinStatus() == 104) {

				Talker linedTalker = mxMain.getMainTalkerChattingIfOnlyOne();
				if (pbxEventRes.bHasSdp && linedTalker != null &&
					 106 == linedTalker.getJoinStatus()) {

					linedTalker.setJoinStatus((short) 10);
					try {
						linedTalker.musicStop();
						MediaEx.earlyDialogRtpHook(r, mxMain.number, linedTalker, talker);

					} catch (Exception exception) {

						Dump.out.error("", exception);

						return null;
					}
				}

			}

			//e-1
			if (tCallUp != null && ringingSdpDirect) {

				// With ringingSdpDirect, an 18x carrying SDP clears last18x so that the early
				// media is hooked again.
				if (pbxEventRes.bHasSdp) {
					last18x = 0;
				}
			}

			//e-2
			if (last18x != 0) return this;


			//e-3
			if (getStatus() == 302 || quser != null) {

				if (tCallUp != null) {

					// last18x stays nonzero after this, so later 18x responses are skipped until
					// one with SDP clears it.
					last18x = pbxEventRes.rescode;
					try {
						if (referData == null) {

							// bPhoneActionTransfer 3 hooks the chatting main talker, not tCallUp,
							// to the target's early media.
							if (tCallUp.bPhoneActionTransfer == 3) {

								Talker linedTalker = mxMain.getMainTalkerChattingIfOnlyOne();
								if (pbxEventRes.bHasSdp && linedTalker != null) {

									linedTalker.setJoinStatus((short) 10);
									linedTalker.musicStop();
									MediaEx.earlyDialogRtpHook(r, mxMain.number, linedTalker, talker);
								}
							} else {

								if (talker != null && pbxEventRes.bHasSdp) {

									tCallUp.musicStop();
									talker.musicStop();
									if (mxCallUp == null) {

										mxCallUp = new MediaEx(r, (byte) 2);
									}
									MediaEx.earlyDialogRtpHook(r, mxCallUp.number, tCallUp, talker);

								} else {

									if (!"call".equals(tCallUp.soundMusicPlaying)) {

										//set ring
										tCallUp.musicStart(r, "call", tCallUp.getUser());
									}
								}
							}
						} else {

							Talker.raiseReferNotify(referData, pbxEventRes.rescode);

						}
					} catch (Exception exception) {

						Dump.out.error("", exception);
					}
				}
			}
			return this;
		}

		// With no talker in the event and status 104, the waiting side hears hold music naming
		// quser when quserUser is set, otherwise the call sound.
		if (getStatus() == 104) {

			Talker musicSendLole = null;

			if (tCallUp != null) {

				if (tCallUp.bPhoneActionTransfer == 2 ||
					 tCallUp.bPhoneActionTransfer == 3) {

					Talker linedTalker = mxMain.getMainTalkerChattingIfOnlyOne();
					if (linedTalker != null) {

						musicSendLole = linedTalker;
					}
				}

				if (musicSendLole == null)
					musicSendLole = tCallUp;

			} else {

				Talker linedTalker = mxMain.getMainTalkerChattingIfOnlyOne();
				if (linedTalker != null) {

					musicSendLole = linedTalker;
				}
			}

			if (musicSendLole != null) {

				if (quserUser != null) {

					musicSendLole.musicStart(r, "hold", quser);

				} else {

					musicSendLole.musicStart(r, "call", musicSendLole.getUser());

				}
			}
		}

		return this;
	}

	private Phase reinvite(PbxEvent e) {

		// reinvite
		resReInviteCounter = 0;

		if (sendReInvite(e.talker)) {
			return this;
		}

		Talker tempTalker, excludeTalker = e.talker;
		Object[] talkers;
		int size;

		synchronized (r.talkers) {

			talkers = r.talkers.getRefer();
			size = r.talkers.referSize();
		}

		for (int n = 0; n < size; n++) {

			Talker t = (Talker) talkers[n];
			if (t != null) {

				try {

					tempTalker = t;
					if (t.talkerExMain == excludeTalker) {

						if (t.phone.setExMainPhoneUpdated()) {

							tempTalker.sendReInvite();
						}
					}

				} catch (Exception exception) {

					Dump.out.error("", exception);

				}
			}

		}
		return this;

	}

	private boolean sendReInvite(Talker vitalker) {

		// Tries mxMain first, then mxCallUp; true when one of them re-invited the talker, and
		// false on any exception.
		try {

			boolean rtn;
			if (rtn = mxMain.reInviteIfDirectTalker(vitalker)) {

				return rtn;

			} else if (mxCallUp != null) {

				rtn = mxCallUp.reInviteIfDirectTalker(vitalker);
			}

			return rtn;

		} catch (Exception e) {

				if (Dump.DEBUG) {

					Dump.out.debug("", e);
				}

			return false;
		}
	}

	private Phase resreinvite(PbxEvent e) {

		// Answer to our re-INVITE. A failure code listed in Setting.ERROR_RESPONSE_REINVITE
		// disconnects the talker unless its invite handler defers that for the session timer;
		// otherwise the re-INVITE is sent again up to the cap.
		PbxEventResponse pbxEvent = (PbxEventResponse) e;
		if (pbxEvent.rescode != 200) {

			InviteHandler ih = (InviteHandler) e.talker.ih;
			if (ih != null && ih.disconnectSessionTimerDelayMode()) {

				return this;
			}

			if (Util.getArrayIndexOf(Setting.ERROR_RESPONSE_REINVITE, pbxEvent.rescode) >= 0) {

				Dump.out.debug("res re-INVITE response:" + pbxEvent.rescode);
				return disconnect(e);

			}
		}

		if (resReInviteCounter++ > MAX_REINVITE_EX) {

			return this;
		}

		sendReInvite(e.talker);

		return this;
	}

	/**
	 * Hold or unhold (events 33, 34). tCallUp going on hold cancels its transfer, joins everyone
	 * back and answers a REFER with 487. Other talkers have their exchange updated by processHold.
	 * Then, depending on the line's subscription type, the hold parks the talker on its line key,
	 * for later pickup, or only refreshes its route publisher.
	 */
	@Override
	public Phase eventHold(PbxEvent pbxevent) {

		try {

			super.eventHold(pbxevent);

			Talker talker = pbxevent.talker;
			if (talker == this.tCallUp) {

				exitAllTalkerFromMx(mxCallUp, this.tCallUp);
				this.tCallUp.backToNormalMode();
				clearCallees((short) 0);
				TalkingPhase phase = (joinToTalk() ? this : null);
				if (referData != null) {
					Talker.raiseReferNotify(referData, 487);
					referData = null;
				}
				return phase;

			} else if (mxMain.containsFromAnywhere(talker)) {

				processHold(mxMain, talker);

			} else if (mxCallUp != null && mxCallUp.containsFromAnywhere(talker)) {

				processHold(mxCallUp, talker);
			}

			// Without a SIP handler, only an existing line-key park is released.
			PbxInviteHandlerInterface handler = (PbxInviteHandlerInterface) talker.phone.getSIPhandler();

			if (handler == null) {

				if (talker.getObjectByInstance(Room.SlaParking.class) != null) {

					removePark(talker);
				}

				return this;
			}

			SlaInterface slaInterface = handler.getSlaInterface();

			// SCA
			if (slaInterface instanceof CallInfoStatusSubscribeData) {

			} else // NTT Centrex line key hold
			if (slaInterface instanceof NttCentrexSubscribeData &&
				false != NTTCENTREX_LINEKEY_HOLD) {

			} else // other line status subscriptions: publish an update of the route
			if (slaInterface instanceof InocovaLineInfoSubscribeData ||
				slaInterface instanceof NttCentrexSubscribeData

			 ) {

				ResourcePublisherInfo rpi = pbxevent.talker.getRouteRPI();
				if (rpi != null) {

					rpi.needsUpdate = true;
					FwService.rscman.postPublishUpdateRpi(rpi);
				}
				return this;
			}
			else {

				return this;
			}

			// Reached only for a CallInfoStatusSubscribeData line, or the line-key type with
			// NTTCENTREX_LINEKEY_HOLD on.
			SIPpacket resSipPkt = (SIPpacket) pbxevent.obj;
			// Only Call-Info of the SCA
			if (resSipPkt != null && slaInterface instanceof CallInfoStatusSubscribeData) {

				// Verify if SCA Hold (appearance-state=held-private)
				String callInfoHeader = resSipPkt.header.get("Call-info", "call-info");

				// A held-private hold is not parked.
				if (callInfoHeader != null && callInfoHeader.length() > 0 &&
					0 <= callInfoHeader.indexOf("appearance-state=held-private")) {

					return this;
				}
			}

			Talker talkerHeld = talker;

			// The line's resource is mapped through the user's virtual resource map; talkerHeld is
			// cast to User, so this path expects a User.
			String pbxlineKeyResource = talkerHeld.getResource(slaInterface);
			UserInfo userInfo = ((User) talkerHeld).getUserInfo();
			pbxlineKeyResource = ResourceMap.toResource(userInfo.getUserName(),
														talkerHeld.getPnumber(),
														userInfo.getVirtualResourceMap(),
														pbxlineKeyResource);

			// An unhold releases the line-key park instead.
			if (!pbxevent.talker.isOnHoldWithPhaseThread()) {
				if (talker.getObjectByInstance(Room.SlaParking.class) != null) {

					removePark(talkerHeld);
				}

				return this;
			}


			// With a delay, the park skips the immediate publish and publishes after
			// SCA_HOLD_DELAY_MILLIS.
			if (SCA_HOLD_DELAY_MILLIS > 0) {
				if (!FwService.rscman.parkWithoutPublishUpdates(r.roomman, r, talkerHeld, pbxlineKeyResource, false)) {
					return this;
				}

				if (PARK_WITH_PICKUP_PREFIX) {

					addPark(talkerHeld, Setting.PREFIX_PARK_PICKUP_RESOURCE + pbxlineKeyResource);

				} else {

					addPark(talkerHeld, pbxlineKeyResource);
				}

				// The SlaParking mark is what a later unhold, refer or parkTimeout checks to
				// release this park.
				talkerHeld.setObjectByInstance(Room.SlaParking.class, Room.PARK_OBJ);
				if (DISCONNECT_SCA_HOLD) {

					r.postFirstPriorityEvent(new PbxEvent(11, talkerHeld, null));
				}
				FwService.rscman.postPublishParkUpdatesDelay(r.roomman, SCA_HOLD_DELAY_MILLIS);

				return this;
			}
			else {

				if (!FwService.rscman.park(r.roomman, r, talkerHeld, pbxlineKeyResource, false)) {
					return this;
				}

				if (PARK_WITH_PICKUP_PREFIX) {

					addPark(talkerHeld, Setting.PREFIX_PARK_PICKUP_RESOURCE + pbxlineKeyResource);

				} else {

					addPark(talkerHeld, pbxlineKeyResource);
				}

				talkerHeld.setObjectByInstance(Room.SlaParking.class, Room.PARK_OBJ);
				if (DISCONNECT_SCA_HOLD) {

					r.postFirstPriorityEvent(new PbxEvent(11, talkerHeld, null));
				}

				return this;
			}

		} catch (Exception e) {

			Dump.out.error("", e);
		}
		return this;
	}

	protected void processHold(MediaEx mx, Talker held_talker) {
		// Re-seats held_talker in mx after a hold change. Coming off hold while one other talker
		// chats puts the two back into talk (RTP mode 2) or relays them. Otherwise it joins as a
		// hold and the lone chatter gets hold music.
		if (mx == null) {
			return;
		}
		this.leaveConference(mx, held_talker);
		this.musicStopAll(held_talker);

		// the only other talker chatting in mx
		Talker talker2 = mx.getTalkerChattingIfOnlyOne();


		// talker is off hold while one other talker is chatting
		if (!held_talker.isOnHoldStatus() && talker2 != null) {
			talker2.musicStop();
			if (!held_talker.needsRtpRelay()) {
				mx.setRtpMode((short) 2);
				mx.addTalker(held_talker);
			} else {
				joinConference(mx, held_talker);
			}
			return;
		}
		joinConference(mx, held_talker);
		// if only one main talker is still chatting
		Talker maintalker = mx.getMainTalkerChattingIfOnlyOne();
		if (maintalker != null) {
			// hold music
			startHoldOnMusic(mx, maintalker, held_talker);
		} else {
			mx.switchDirectModeIfPossible();
		}


		// A talker on hold hears input music if its user wants it, or per
		// Setting.REINVITE_HOLD_INPUT_SOUND for a talker without user info; otherwise its RTP is
		// idled or its music stopped, per Setting.HOLD_TALKER_MEDIA_CHANGE.
		if (held_talker.isOnHoldStatus()) {

			UserInfo ui = held_talker.getUserInfo();
			boolean bHasInputMusic = false;
			if(ui != null) {

				bHasInputMusic = ui.needsInputMusicForOnReferHold();
			} else {

				bHasInputMusic = Setting.REINVITE_HOLD_INPUT_SOUND;
			}

			if (bHasInputMusic) {

				startInputMusic(held_talker);

			} else {

				if (Setting.HOLD_TALKER_MEDIA_CHANGE) {

					mx.rtpIdle(held_talker);

				} else {

					held_talker.musicStop();
				}
			}
		}
	}

	public Phase joinconference(PbxEvent pbxevent) {

		/*for join conference transfer */
		if (getStatus() != 303) {

			if (Dump.DEBUG) {

				Dump.out.debug("joinconference Status is not transfer talking " + getStatus());
			}
			return this;
		}
		if (pbxevent.type == 71 && mxCallUp != null &&
			mxCallUp.talkers.size() > 0) {

			for (int ix = 0; ix < mxCallUp.talkers.size(); ix++) {

				Talker t = (Talker) mxCallUp.talkers.get(ix);
				if (t != pbxevent.talker) {

					t.setCanSpeak(false);
				}
			}
		}

		if (joinToTalk()) {
			pbxevent.talker.updateOnHoldStatus(this);
			return this;
		}
		return null;
	}

	public Phase recording(PbxEvent e) {

		// Toggles recording for a user. A null obj asks for tones; obj Boolean.TRUE starts without
		// the start tone.
		if (!e.talker.isUser()) {

			return this;
		}

		User user = (User) e.talker;
		Recorder recorder = user.recorder;


		if (recorder != null && recorder.isRecording()) {

			endRecording(user, (e.obj == null));

		} else {

			startRecording(user, !(e.obj == Boolean.TRUE), e.obj);
		}
		return this;
	}

	public Phase recordingstart(PbxEvent e) {

		if (!e.talker.isUser()) {

			return this;
		}

		User user = (User) e.talker;
		Recorder recorder = user.recorder;
		// Starts only if not already recording; the tone is skipped when obj is Boolean.TRUE or
		// the user itself.
		if (recorder == null || !recorder.isRecording()) {

			startRecording(user, e.obj != Boolean.TRUE && e.obj != user, e.obj);
		}
		return this;
	}

	public Phase recordingstop(PbxEvent e) {

		if (!e.talker.isUser()) {

			return this;
		}

		User user = (User) e.talker;
		// Stops by disconnecting the recorder; a null obj asks for the stop beep.
		if (user.recorder != null) {

			endRecording(user, (e.obj == null));
		}
		return this;
	}


	protected Phase playSoundToOthers(PbxEvent e) {
		// play to others
		if (mxMain.countMainTalkerChattingZeroOrOneOrMore() > 1) {
			if (mxMain.isNotRtpRelayMode()) {
				// need relay
				mxMain.toRtpRelayMode();
			}
			List talkerlist = mxMain.talkers;
			String audio = (String) e.obj;
			for (int n = 0; n < talkerlist.size(); n++) {
				Talker t = (Talker) (talkerlist.get(n));
				if (e.talker != t) {
					t.buttIn(audio);
				}
			}
		}
		return this;
	}

	protected void startRecording(User user, boolean bUseToneStart, Object audio) {

		// in case of talking between main talkers
		MediaEx mx = null;
		// Recording needs relayed media, so a direct exchange holding the user is switched to
		// relay.
		if (mxMain.containsFromAnywhere(user)) {
			mx = mxMain;

		} else if (mxCallUp != null && mxCallUp.containsFromAnywhere(user)) {
			mx = mxCallUp;
		}

		if (mx != null && mx.isDirectMode()) {

			mx.toRtpRelayMode();
		}
		Recorder recorder = user.recorder;

		// A missing recorder is created, with the start tone if asked; an idle existing one is
		// started once ready, polling up to 5 times at 20 ms, about 100 ms in all.
		if (recorder == null) {

			if (user.createRecorder(true, audio)) {

				if (bUseToneStart) {
					user.buttInRecordStart();
				}
			}

		} else {

			if (!recorder.isRecording() && mx != null) {

				// wait briefly until the recorder is ready
				boolean isStandby = false;
				for (int i = 0; i < 5; i++) {

					if (recorder.phone != null && recorder.ih != null &&
						recorder.ih.isInitialized()) {

						isStandby = true;
						break;

					} else {

						try {

							Thread.sleep(20);

						} catch (Exception e) {

							break;
						}
					}
				}

				if (isStandby) {

					mx.manualRecording(user, true);
					if (recorder.isRecording() && bUseToneStart) {
						user.buttInRecordStart();
					}

				} else {

					Dump.out.error("Could not start recording " + user);
				}
			}
		}
		return;
	}

	protected void endRecording(User user, boolean isNullObj) {

		Recorder recorder = user.recorder;

		if (recorder != null) {

			// Posts event 11 for the recorder; disconnectSub plays the stop beep when obj is null.
			r.postFirstPriorityEvent(new PbxEvent(11, recorder,
				(isNullObj ? null : recorder)));
		}
		return;
	}

	// send dtmf
	public Phase dtmfrelay(PbxEvent e) {

		// Relays one digit through both exchanges; characters outside 0-9, A-D, * and # are
		// dropped.
		char dtmf = ((Character) (e.obj)).charValue();

		// is DTMF ?
		if ("0123456789ABCD*#".indexOf(dtmf) < 0) {
			// no, ignore
			return this;
		}
		mxMain.execDtmfRelay(e.talker, dtmf);

		if (mxCallUp != null) {

			mxCallUp.execDtmfRelay(e.talker, dtmf);
		}
		return this;
	}

	public Phase keepalive(PbxEvent e) {

		try {

			// Keeps the exchange named in obj alive and reposts the same event every
			// Setting.KEEPALIVE_SEC seconds, so it repeats while the phase runs, even when obj
			// matches neither exchange.
			if (e.obj == mxMain) {

				mxMain.keepalive();

			} else if (e.obj == mxCallUp) {

				mxCallUp.keepalive();
			}

		} catch (Exception exception) {

			Dump.out.error("", exception);

		}

		r.postEventDelay(e, Setting.KEEPALIVE_SEC * 1000);

		return this;
	}

	protected Phase joincall(PbxEvent e) {

		return this.joincall(e.talker, (PickupRequest) e.obj);
	}

	/**
	 * Joins talker into this call, optionally under a supervisor named in the pickup. An unknown
	 * supervisor cancels the pickup. A talker from another room brings its whole room; a talker
	 * here is picked with status 5 and answered through joincallSub.
	 */
	@Override
	public Phase joincall(Talker talker,
						  PickupRequest pickup) {


		try {
			Room room = talker.getRoom();
			String superVisorNumber = null;
			if (pickup != null) {
				superVisorNumber = pickup.getSpervisor();
			}
			Object superVisor = (superVisorNumber == null) ? null : r.getUser(superVisorNumber);

			if (superVisorNumber != null && superVisor instanceof User == false) {

				if (Dump.DEBUG) {
					Dump.out.debug("joincall(). could not find supervisor." + r);
				}

				if (room == null) {

					r.exitRoom(talker);
				}

				pickup.cancel();
				return this;
			}

			if (room != r && room != null) {
				if (joinAllTalkersToTalkingRoom(room, r, null, null, (User) superVisor, (short) 5)) {
					if (pickup != null && pickup.isPicked() == false) {
						pickup.pickup(r, (short) 5);
					}
					return this;
				} else {
					if (pickup != null && pickup.isPicked() == false) {
						pickup.cancel();
					}
					return this;
				}
			}


			if (pickup != null && pickup.isPicked() == false) {
				if (null == pickup.pickup(r, (short) 5)) {
					return this;
				}
			}

			return joincallSub(talker, (User) superVisor);

		} catch (Exception exception) {

			Dump.out.error("", exception);
			return this;
		}
	}

	public Phase joincallTransferPickup(Talker talker) {
		// Merges the picker's room into this room's mxCallUp with join status 5; this phase stays
		// either way.
		if (joinAllTalkersToTalkingRoomAsMx2(talker.getRoom(), r, (short) 5)) {
			return this;
		} else {
			return this;
		}
	}

	public Phase joincall2(Talker talker, User callPickupSupervisor) {


		try {

			// A talker from another room brings that room along; one already here gets status 5
			// and is answered.
			Room room = talker.getRoom();
			if (room != r && room != null) {
				if (joinAllTalkersToTalkingRoom(room, r, null, null, callPickupSupervisor, (short) 5)) {
					return this;
				} else {
					return this;
				}
			}
			talker.setJoinStatus((short) 5);

			return joincallSub(talker, callPickupSupervisor);

		} catch (Exception exception) {

			Dump.out.error("", exception);
			return this;
		}
	}

	protected Phase joincallSub(Talker talker, User callPickupSupervisor) {

		try {

			// Without a supervisor, the talker rings, takes the lone chatter or any main talker as
			// its partner, and is answered; with one it becomes that user's member, or leaves if
			// that fails.
			if (callPickupSupervisor == null) {


				Talker linedTalker = mxMain.getMainTalkerChattingIfOnlyOne();

				if (talker.needsRtpRelay() || linedTalker == null || linedTalker.needsRtpRelay()) {
					updateSdpInfo(talker, null);
				} else {
					updateSdpInfo(talker, linedTalker);
				}


				talker.phone.getSIPhandler().doRinging();
				talker.startSession();

				if (linedTalker == null) {

					Talker anothertalker = mxMain.getOneOfMainTalkers();
					if (anothertalker == null) {

						replacesTheOtherOfNew(talker);

					} else {

						if (anothertalker.theothertalker == null) {

							anothertalker.setTheOtherTalkerAndReplace(talker);
						}
						talker.setTheOtherTalkerAndReplace(anothertalker);
					}

				} else {
					if (linedTalker.theothertalker == null) {
						linedTalker.setTheOtherTalkerAndReplace(talker);
					}
					talker.setTheOtherTalkerAndReplace(linedTalker);
				}
				talker.answer(talker.getNoAnswerTimeout(), this);
			} else {

				updateSdpInfo(talker, null);
				if (false != talker.setMainTalker(callPickupSupervisor)) {

					{
						talker.phone.getSIPhandler().doRinging();
						talker.startSession();

						talker.answer(talker.getNoAnswerTimeout(), this);
					}
				} else {

					r.exitRoom(talker);
				}
			}

		} catch (Exception exception) {

			Dump.out.error("", exception);
		}

		return this;
	}

	protected void addPark(Talker tBeParked, String tag) {

		// Records tBeParked under tag, creating the map with size 6 on first use, and tells the
		// plugin, all under Room.parkMapLock.
		synchronized (Room.parkMapLock) {

			if (r.hMapParking == null) {

				r.hMapParking = new HMap(6);
			}

			r.hMapParking.put(tBeParked, tag);

			if (r.roomman.pbxplugin != null) {

				r.roomman.pbxplugin.beginPark(tBeParked, tag);
			}
		}
	}

	protected boolean removePark(String tag) {

		// Removes the first entry whose tag equals tag, releases rscman's park, tells the plugin
		// and clears SlaParking; false for a null or empty tag or no match.
		HMap hMapParking = r.hMapParking;

		if (hMapParking == null || tag == null || tag.length() == 0) {
			return false;
		}

		synchronized (Room.parkMapLock) {

			for (int n = 0; n < hMapParking.size(); n++) {

				String t = (String) hMapParking.getValue(n);
				if (tag.equals(t)) {

					Talker talker = (Talker) hMapParking.getKey(n);
					FwService.rscman.removePark(r.roomman, talker);

					if (r.roomman.pbxplugin != null) {

						r.roomman.pbxplugin.endPark(t, talker);
					}

					talker.removeObjectByInstance(Room.SlaParking.class);

					hMapParking.remove(n);

					return true;
				}
			}
			return false;
		}
	}

  /*
   * parking work
   */
  protected String removePark(Talker tDevice)
  {
    // Returns the tag the talker was parked under, or null; rscman.removePark is called even when
    // the talker has no entry.
    HMap hMapParking = r.hMapParking;
    if (hMapParking == null)
    {
      return null;
    }

    String sRscRet = null;
    synchronized (Room.parkMapLock)
    {
      FwService.rscman.removePark(r.roomman, tDevice);
      sRscRet = (String)hMapParking.remove(tDevice);
      if (r.roomman.pbxplugin != null && sRscRet != null)
      {
        r.roomman.pbxplugin.endPark(sRscRet, tDevice);
      }
      tDevice.removeObjectByInstance(Room.SlaParking.class);
    }
    return sRscRet;
  }

  /*
   * parked?
   */
  protected boolean isParking(Talker tDevice)
  {
    // True when the talker has any entry in the park map.
    HMap hMapParking = r.hMapParking;
    if (hMapParking == null)
    {
      return false;
    }

    boolean bRscRet = false;
    synchronized (Room.parkMapLock)
    {
      Object o = hMapParking.get(tDevice);
      if (o != null)
      {
        bRscRet = true;
      }
    }
    return bRscRet;
  }

  /*
   * internal park command
   */
  protected Phase commandPark(PbxEvent pe)
  {
    // Event 305 from a thread waiting on obj. Out of status 300 it reports failure; otherwise obj
    // is a record code, which toggles recording, or a park key, which parks and disconnects the
    // talker. The talker is set to null before notify, the signal the waiter looks for.
    if (300 != getStatus())
    {
      if (Dump.DEBUG)
      {
        Dump.out.debug("oemPark ..not talking.");
      }
      synchronized (pe.obj)
      {
        pe.talker = null;
        pe.obj.notify();
      }
      return this;
    }

    Talker tDevice = pe.talker;
    boolean bSuccess = false;
    UserInfo user = ((User) tDevice).getUserInfo();
    String sParkRsc;
    if (user != null)
    {
      // A record code starts or stops recording; only a start counts as success.
      if (Setting.PREFIX_REC.equals(pe.obj)
          || Setting.PREFIX_REC_RESOURCE.equals(pe.obj))
      {
        User uMySelf = (User)pe.talker;
        Recorder recorder = uMySelf.recorder;
        if (recorder != null && recorder.isRecording())
        {
          endRecording(uMySelf, true);
        }
        else
        {
          startRecording(uMySelf, true, null);
          bSuccess = true;
        }
      }
      else
      {
        sParkRsc = ResourceMap.toResource(user.getUserName(), tDevice.getPnumber(), user
            .getVirtualResourceMap(), (String)pe.obj);

        boolean bPublishImmdtly = true;
        bSuccess = FwService.rscman.parkWithoutPublishUpdates(r.roomman, r, tDevice, sParkRsc, bPublishImmdtly);

        if (bSuccess && PARK_WITH_PICKUP_PREFIX)
        {
          addPark(tDevice, Setting.PREFIX_PARK_PICKUP_RESOURCE + sParkRsc);
        }
        else if (bSuccess)
        {
          addPark(tDevice, sParkRsc);
        }
        if (bSuccess)
        {
          r.postFirstPriorityEvent(new PbxEvent(11, tDevice, null));
        }
      }
    } // if (user != null)
    synchronized (pe.obj)
    {
      if (bSuccess)
      {
        // On success the event itself is stored on the talker before the waiter is released.
        pe.talker.setObject(pe);
      }
      pe.talker = null; // Notify
      pe.obj.notify();
    }
    // Execute after notifying.
    if (bSuccess)
    {
      // Publishing waits until after the waiter has been notified.
      FwService.rscman.postPublishParkUpdatesDelay(r.roomman, PARK_REFRESH_DELAY_MILLIS);
    }

    return this;
  }

  /*
   * Refer
   *   -- r[error]
   *   -- r[parking]
   *   -- r[transferring]
   */
  protected Phase refer(PbxEvent pe)
  {
    // When rePostIfClearCallee takes the event, nothing more happens now.
    if (rePostIfClearCallee(pe))
    {
      return this;
    }

    Talker tDevice = pe.talker;
    // Only one REFER at a time: a second one gets 480 and the first stays pending.
    if (referData != null)
    {
      if (pe.obj != null)
      {
        Talker.raiseReferNotify((Talker.ReferData)pe.obj, 480);
      }
      return this;
    }
    referData = (Talker.ReferData)pe.obj;
    if (referData == null)
    {
      Dump.out.error("could not find refer data.");
      return this;
    }

    // Without Replaces, the target decides: a record code toggles recording, a hold resource parks
    // on hold, a park prefix or orbit parks, and anything else is a blind transfer.
    if (referData.replaceTalker == null)
    {
      String adr = SipUtil.getUserInUri(referData.uri);
      String sOrbit = referData.getOrbitNumber();
      if (sOrbit == null && !adr.startsWith(Setting.PREFIX_PARK_RESOURCE) && !adr.startsWith(Setting.PREFIX_PARK_PICKUP_RESOURCE) && !adr.startsWith(Setting.PREFIX_PARK) && !adr.startsWith(Setting.PREFIX_PARK2))
      {
        if (adr.equals(Setting.PREFIX_REC) || adr.equals(Setting.PREFIX_REC_RESOURCE))
        {
          if (tDevice.isUser())
          {
            User u = (User) tDevice;
            Recorder recorder = u.recorder;
            if (recorder != null && recorder.isRecording())
            {
              endRecording(u, true);
            }
            else
            {
              startRecording(u, true, null);
            }
          }
          Talker.raiseReferNotify(referData, 480); // KillRefer
          referData = null;
        }
        else if (adr.startsWith(Setting.PREFIX_HOLD_RESOURCE))
        {
          int nCallSize = mxMain.countMainTalkerChattingZeroOrOneOrMore();
          // Parking on hold needs at least two main talkers chatting.
          if (nCallSize <= 1)
          {
            Talker.raiseReferNotify(referData, 480); // KillRefer
            referData = null;
          }
          else
          {
            String sRscRet = null;
            ResourcePublisherInfo rpi = tDevice.getRouteRPI();
            // The park resource is the route publisher's indexed name, or the hold resource's
            // suffix mapped for the user.
            if (rpi == null)
            {
              String sHoldResource = adr.substring(Setting.PREFIX_HOLD_RESOURCE.length());
              UserInfo user = ((User)tDevice).getUserInfo();
              sRscRet = ResourceMap.toResource(user.getUserName(), tDevice.getPnumber(), user.getVirtualResourceMap(), sHoldResource);
            }
            else
            {
              sRscRet = rpi.getRouteNameWithIndex();
            }
            if (FwService.rscman.park(r.roomman, r, tDevice, sRscRet, false))
            {
              addPark(tDevice,
                PARK_WITH_PICKUP_PREFIX ? (Setting.PREFIX_PARK_PICKUP_RESOURCE + sRscRet) : sRscRet);
              Talker.raiseReferNotify(referData, 200);
              referData = null;
              // Status 16 and a disconnect: the referring talker leaves once parked.
              tDevice.setJoinStatus((short) 16);
              r.postFirstPriorityEvent(new PbxEvent(11, tDevice, null));
            }
            else
            {
              Talker.raiseReferNotify(referData, 480); // KillRefer
              referData = null;
            }
          }
        }
        else
        {
          // A blind transfer first releases any line-key park the referrer holds.
          if (tDevice.getObjectByInstance(Room.SlaParking.class) != null)
          {
            removePark(tDevice);
          }
          UserInfo user = tDevice.getUserInfo();
          String tmp;
          if (user != null)
          {
            tmp = ResourceMap.toResourceFromUri(
                user.getUserName(), tDevice.getPnumber(), user.getVirtualResourceMap(), referData.uri);
          }
          else tmp = referData.uri;
          boolean bHasUriParam =
            referData.uriParam != null && referData.uriParam.length() > 0 &&
            tmp.indexOf('@') >= 0;
          adr = tmp;
          // Append the uri parameter when the target is still the raw refer uri.
          if (referData.uriParam != null && adr == referData.uri)
          {
            String sParam = StringUtil.getLeft(referData.uriParam, ',');
            adr += ';' + sParam;
          }
          Phase p = transferInputFinish(tDevice, adr, referData);
          // beforeReferTransfer runs after the transfer call has been started.
          FwService.rscman.beforeReferTransfer(r);
          return p;
        }
      }
      else
      {
        // Parking by REFER needs someone else left: with exactly one chatter, that chatter must
        // not be the referrer.
        int n = mxMain.countMainTalkerChattingZeroOrOneOrMore();
        if (n <= 1)
        {
          if (n != 1)
          {
            Talker.raiseReferNotify(referData, 480); // KillRefer
            referData = null;
            return this;
          }
          if (tDevice == mxMain.getMainTalkerChattingIfOnlyOne())
          {
            Talker.raiseReferNotify(referData, 480); // KillRefer
            referData = null;
            return this;
          }
        }
        int nMode = 0; // 0:r[parking] 1:r[retrieve]
        if (sOrbit == null)
        {
          // Example: target PREFIX_PARK_RESOURCE followed by "7" gives orbit "7" in mode 0; a
          // pickup-prefix or bare target uses mode 1.
          if (adr.startsWith(Setting.PREFIX_PARK_RESOURCE))
          {
            sOrbit = adr.substring(Setting.PREFIX_PARK_RESOURCE.length());
          }
          else
          // PICKUP_PREFIX
          if (adr.startsWith(Setting.PREFIX_PARK_PICKUP_RESOURCE))
          {
            sOrbit = adr.substring(Setting.PREFIX_PARK_PICKUP_RESOURCE.length());
            nMode = 1;
          }
          else
          {
            sOrbit = adr;
            nMode = 1;
          }
        }
        if (tDevice.isUser() == false)
        {
          Talker.raiseReferNotify(referData, 403); // KillRefer
          referData = null;
          return this;
        }
        UserInfo user = ((User) tDevice).getUserInfo();
        String sParkRsc = ResourceMap.toResource(user.getUserName(), tDevice.getPnumber(), user.getVirtualResourceMap(), sOrbit);
        // An orbit that resolves to a real user is refused with 404.
        if (r.roomman.tm.getUserInfo(sParkRsc) != null)
        {
          Talker.raiseReferNotify(referData, 404); // KillRefer
          referData = null;
          return this;
        }
        boolean bSuccess = false;
        boolean bPublishImmdtly = false;
        // Mode 0 publishes at once unless PARK_REFRESH_DELAY_DEFAULT is set; otherwise publishing
        // waits PARK_REFRESH_DELAY_MILLIS.
        if (nMode == 0 && !PARK_REFRESH_DELAY_DEFAULT)
        {
          bSuccess = FwService.rscman.park(r.roomman, r, tDevice, sParkRsc, true);
          bPublishImmdtly = true;
        }
        else
        {
          bSuccess = FwService.rscman.parkWithoutPublishUpdates(r.roomman, r, tDevice, sParkRsc, true);
        }
        if (bSuccess)
        {
          if (PARK_WITH_PICKUP_PREFIX)
          {
            addPark(tDevice, Setting.PREFIX_PARK_PICKUP_RESOURCE + sParkRsc);
          }
          else
          {
            addPark(tDevice, sParkRsc);
          }
          Talker.raiseReferNotify(referData, 200); // OK
          referData = null;
          r.postFirstPriorityEvent(new PbxEvent(11, tDevice, null));
          if (bPublishImmdtly == false)
          {
            FwService.rscman.postPublishParkUpdatesDelay(r.roomman, PARK_REFRESH_DELAY_MILLIS);
          }
        }
        else
        {
          Talker.raiseReferNotify(referData, 480); // KillRefer
          referData = null;
          return this;
        }
      } // else sOrbit == null
    }
    else // referData.replaceTalker != null
    {
      // With Replaces, the referrer is marked NoMoreRetreive and set to 16, and replaceTalker's
      // room is asked through event 78 to take this room in.
      tDevice.setObject(Room.NOMORE_RETREIVE);
      tDevice.setJoinStatus((short) 16);
      Talker other = referData.replaceTalker;
      Room r2 = other.getRoom();
      if (r2 != null && r != r2)
      {
        try
        {
          if (tDevice.getObjectByInstance(Room.SlaParking.class) != null)
          {
            removePark(tDevice);
          }
          if (referData.replaceTalker.getObjectByInstance(Room.SlaParking.class) != null)
          {
            removePark(referData.replaceTalker);
          }

          // when refer conf resource
          if (SipUtil.getUserInUri(referData.uri).startsWith(Setting.PREFIX_CONF_RESOURCE))
          {
            FwService.rscman.switchToMyResource(r.roomman, r);
            FwService.rscman.switchToMyResource(r.roomman, referData.replaceTalker.getRoom());
          }

          if (r2.isFinished())
          {
            if (Dump.DEBUG)
            {
              Dump.out.debug("TalkingPhase.refer() isFinished()");
            }
            Talker.raiseReferNotify(referData, 404); // KillRefer
            referData = null;
            return this;
          }

          PbxEvent pe2 = new PbxEvent(78, tDevice, r);

          r2.postEvent(pe2);
          // Blocks up to 5000 ms for event 1011; no reply ends the phase, and a reply with null
          // obj means the replace failed.
          pe2 = (PbxEvent)r.waitSpecificEvent(1011, 5000);
          if (pe2 == null)
          {
            if (Dump.DEBUG)
            {
              Dump.out.debug("TalkingPhase.refer() pe=null");
            }
            Talker.raiseReferNotify(referData, 404); // KillRefer
            referData = null;
            return null;
          }
          else if (pe2.obj == null)
          {
            if (Dump.DEBUG)
            {
              Dump.out.debug("TalkingPhase.refer() pe.obj=null");
            }
            // fails to replace.
            Talker.raiseReferNotify(referData, 404); // KillRefer
            referData = null;
            return this;
          }
          Talker.raiseReferNotify(referData, 200); // OK
          referData = null;
          return this;
        }
        catch (Exception e)
        {
          Dump.out.error("", e);
        }
        return null;
      } // if (r2 != null)
      if (Dump.DEBUG)
      {
        Dump.out.debug("TalkingPhase.refer() r2=" + r2);
      }
      // fails to replace.
      Talker.raiseReferNotify(referData, 404); // KillRefer
      referData = null;
    }
    return this;
  }

  /*
   * conferencing
   */
  public Phase joinconferenceroom(PbxEvent pe)
  {
    // Event 79: merges this room into the conference room in obj with join status 11 and tells
    // that room whether it worked.
    Room conf = (Room)pe.obj;
    if (joinroom(conf, r, null, null, (short) 11))
    {
      conf.postFirstPriorityEvent(evJoinRoomSucceed);
    }
    else
    {
      conf.postFirstPriorityEvent(evJoinRoomFailed);
    }
    return this;
  }

  /*
   * Moves the talkers of r0 into the incoming room r.
   */
  protected static boolean joinAllTalkersToIncomingRoom(Room r0, Room r, Talker exceptRetrieve, Talker exceptJoin,
      User tHost, short joinstatus)
  {
    // r0's phase is an IncomingPhase, whose callees have bACKthrow cleared, or a TalkingPhase,
    // whose parks move over. Then the rooms merge and each talker moves except exceptJoin and its
    // descendants; exceptRetrieve is disconnected after the merge.
    r.checkSendReInvite = true;
    CallingPhase p0 = (CallingPhase)r0.getCurrentPhase();
    IncomingPhase pm = (IncomingPhase)r.getCurrentPhase();
    IncomingPhase pi = null;

    if (p0 instanceof IncomingPhase)
    {
      p0.setStatus((short) 300);
      pi = (IncomingPhase)p0;
      HMap hashUriCallees = pi.hashUriCallees;
      for (int ihash = hashUriCallees.size() - 1; ihash >= 0; ihash--)
      {
        Talker first = (Talker)hashUriCallees.getValue(ihash);
        for (Talker t = first; t != null; t = t.takerCalleeNext)
        {
          SIPhandler sih = t.phone.getSIPhandler();
          if (sih != null)
          {
            sih.bACKthrow = false;
          }
        }
      }
    } // end if
    else if (r0.hMapParking != null)
    {
      pm.prepareMapParking();
      synchronized (Room.parkMapLock)
      {
        r.hMapParking.putAll(r0.hMapParking);
        r0.hMapParking.clear();
      }
    }

    if (Dump.DEBUG)
    {
      Dump.out.debug(pm.hashUriCallees);
    }
    pm.bConference |= p0.bConference;
    r0.mergeRoom(r);
    r.roomman.changeConferenceRoom(r0, r);
    TalkingRoom mTalkingroom = (TalkingRoom)r0;
    if (pi != null)
    {
      try
      {
        Object objs[];
        int nCount;
        synchronized (mTalkingroom.talkers)
        {
          objs = mTalkingroom.talkers.getRefer();
          nCount = mTalkingroom.talkers.referSize();
        }
        for (int i = 0; i < nCount; i++)
        {
          Talker t = (Talker)objs[i];
          if (t == null || exceptJoin == t)
          {
            continue;
          }
          if (t.isAncestor(exceptJoin))
          {
            continue;
          }

          // Reference counts follow the talker: decremented in the old room and incremented in the
          // new one, only for talkers with a call type that have not ended talking.
          synchronized (mTalkingroom.lockTalkerRef)
          {
            if (t.calltype != 0 && t.sEndTalking == 0)
            {
              mTalkingroom.decTalkerRefCount();
              mTalkingroom.decTalkerRefCountIfStartTalker(t);
            }
          }
          short sBfrJoinstat = t.getJoinStatus();
          t.setJoinStatus((short) 9);
          mTalkingroom.exitRoom(t, false, false);
          // Mode 8 restores each talker's earlier join status; any other mode replaces it.
          if (joinstatus == 8)
          {
            t.setJoinStatus(sBfrJoinstat);
          }
          else
          {
            t.setJoinStatus(joinstatus);
          }
          boolean bSuccess = r.enterRoom(t, -1, false, true);
          if (bSuccess)
          {
            synchronized (((TalkingRoom)r).lockTalkerRef)
            {
              if (t.calltype != 0 && t.sEndTalking == 0)
              {
                ((TalkingRoom)r).incTalkerRefCount();
              }
            }
            // Talkers with no host, the host itself, or ones already under a main talker join r's
            // joined list; the rest are placed under tHost or finished.
            if (tHost == null || tHost == t || t.getMainTalker() != null)
            {
              pm.getJoinedTalkerList().add(t);
            }
            else
            {
              if (false == t.setMainTalker(tHost))
              {
                t.finish();
              }
              else
              {
                t.enterGroup();
                t.joinPlayGroup();
              }
            }
          }
          else
          {
            t.finish();
          }
        }
      }
      catch (Exception ex)
      {
        Dump.out.error("", ex);
        return true;
      }
    }
    else
    {
      TalkingPhase pt = (TalkingPhase)p0;
      if (pt.mxCallUp != null)
      {
        pt.mxCallUp.removeAllTalkersFromAnywhere();
      }
      pt.mxMain.removeAllTalkersFromAnywhere();

      Object objs[];
      int nCount;
      synchronized (mTalkingroom.talkers)
      {
        objs = mTalkingroom.talkers.getRefer();
        nCount = mTalkingroom.talkers.referSize();
      }
      int nCountLocal = r.getMainTalkerCount();
      for (int i = 0; i < nCount; i++)
      {
        Talker t = (Talker)objs[i];
        if (t == null || exceptJoin == t)
        {
          continue;
        }
        if (t.isAncestor(exceptJoin))
        {
          continue;
        }
        ++nCountLocal;    
      }

      for (int i = 0; i < nCount; i++)
      {
        Talker t = (Talker)objs[i];
        if (t == null || exceptJoin == t)
        {
          continue;
        }
        if (t.isAncestor(exceptJoin))
        {
          continue;
        }

        synchronized (mTalkingroom.lockTalkerRef)
        {
          if (t.calltype != 0 && t.sEndTalking == 0)
          {
            mTalkingroom.decTalkerRefCount();
            mTalkingroom.decTalkerRefCountIfStartTalker(t);
          }
        }

        t.leavePlayGroup();

        t.setJoinStatus((short) 9);
        mTalkingroom.exitRoom(t, false, false);
        try
        {
          t.setJoinStatus(joinstatus);
          boolean bSuccess = r.enterRoom(t, -1, false, true);
          if (bSuccess)
          {
            synchronized (((TalkingRoom)r).lockTalkerRef)
            {
              if (t.calltype != 0 && t.sEndTalking == 0)
              {
                ((TalkingRoom)r).incTalkerRefCount();
              }
            }
            t.backToNormalMode();
            if (tHost == null || tHost == t || t.getMainTalker() != null)
            {
              pm.getJoinedTalkerList().add(t);
            }
            else
            {
              if (false == t.setMainTalker(tHost))
              {
                t.finish();
              }
              else
              {
                t.enterGroup();
                t.joinPlayGroup();
              }
            }
          }
          else
          {
            t.finish();
          }
        }
        catch (Exception ex)
        {
          Dump.out.error("", ex);
          r.exitRoom(t);
        }
      }
    }

    // Mode 8 also re-joins resources through rscman.replaceJoin.
    if (joinstatus == 8)
    {
      FwService.rscman.replaceJoin(r);
    }
    if (exceptRetrieve != null)
    {
      try
      {
        exceptRetrieve.setJoinStatus((short) 16);
        exceptRetrieve.getRoom().postEventDelay(new PbxEvent(11, exceptRetrieve, null), Talker.DELAY_DISCONNECT_AFTER_MERGE);
      }
      catch (Exception ex)
      {
        Dump.out.error("", ex);
      }
    }
    r.postEventTryReplace(PbxEvent.eventCheckAndTryReplace);
    return true;
  }

	
	/**
	 * 合并通话过程处理
	 */
	protected static boolean joinAllTalkersToTalkingRoomAsMx2(Room sBase, Room dBase, short mode){
		// Merges a talking room into the transfer side of another: dst goes to 303 and src to 300,
		// parks move and the rooms merge. If dst's mxCallUp has one chatter and src holds exactly
		// one talker, the two are paired there; otherwise each src talker joins mxCallUp as a
		// conference.
		dBase.checkSendReInvite = true;
		TalkingPhase src = (TalkingPhase) sBase.getCurrentPhase();
		TalkingPhase dst = (TalkingPhase) dBase.getCurrentPhase();
		
		dst.setStatus((short) 303);
		
		src.setStatus((short) 300);
		
		// move the parked calls over to the destination room
        if (sBase.hMapParking != null) {
			dst.prepareMapParking();
			synchronized (Room.parkMapLock) {
				dBase.hMapParking.putAll(sBase.hMapParking);
				sBase.hMapParking.clear();
			}
		}
		
		if(Dump.DEBUG){
			Dump.out.debug(dst.hashUriCallees);
		}
		
		dst.bConference |= src.bConference; 
		
		sBase.mergeRoom(dBase);	
		dBase.roomman.changeConferenceRoom(sBase, dBase);
		
		Object[] talkerlist  = null;
		int size = 0;
		boolean bRtp_Rrp = true;
		
		TalkingRoom fRoom = (TalkingRoom) sBase;
		
		synchronized(fRoom.talkers){
			talkerlist = fRoom.talkers.getRefer();
			size = fRoom.talkers.referSize();		
		}
		
		Talker doubleCaller,dataTalker = null;
		MediaEx mxCallUpLastCalleeTalker = dst.mxCallUp;
		if( mxCallUpLastCalleeTalker != null){
			Talker mxCallUpLastCalleeTalker2 = mxCallUpLastCalleeTalker.getMainTalkerChattingIfOnlyOne();	
			dataTalker = mxCallUpLastCalleeTalker2;
		}else{
			dataTalker = null;
			dst.mxCallUp = new MediaEx(dBase, (byte) 2);			
		}
		
		// a single talker in the source room is paired directly with the only chatting talker
		if(dataTalker != null){
			doubleCaller =null;
			// doubleCaller stays non-null only when exactly one non-null talker is in the list.
			// Example: [A, null] gives A; [A, B] gives null.
			for (int i = 0; i < size; i++) {
				Talker  target  = (Talker) talkerlist[i];
				if (target != null) {
					if(doubleCaller == null){
						doubleCaller = target;
					}else{
						doubleCaller = null;
						break;
					}
				
				}
			}
		}else{
			doubleCaller =null;
		}
		
		if(doubleCaller != null){
			
			synchronized(fRoom.lockTalkerRef){
				if( doubleCaller.calltype != 0 && doubleCaller.sEndTalking==0){
					fRoom.decTalkerRefCount(); 
					fRoom.decTalkerRefCountIfStartTalker(doubleCaller);
				}
			}
			
			doubleCaller.leavePlayGroup();
			doubleCaller.setJoinStatus((short) 9); // await merge

			fRoom.exitRoom(doubleCaller, false,false);

			try {
				doubleCaller.setJoinStatus(mode);
				if ( dBase.enterRoom(doubleCaller, -1, false,bRtp_Rrp)) { 
				
					synchronized(((TalkingRoom) dBase).lockTalkerRef){
						if( doubleCaller.calltype != 0 && doubleCaller.sEndTalking==0){
							((TalkingRoom) dBase).incTalkerRefCount();   
					    }
					}
					
					
					doubleCaller.backToNormalMode();
					                                    
					doubleCaller.leavePlayGroup();     
					
					dataTalker.leavePlayGroup(); 

					// dataTalker is removed and then added back as one of the first two, next to
					// the new talker.
					dst.mxCallUp.removeTalker(dataTalker); 
					dst.mxCallUp.addFirstTwoTalkers(  doubleCaller, dataTalker,false);	

					doubleCaller.setJoinStatus((short) 10);
				}
			} catch (Exception ex) {
				Dump.out.error("", ex);
				dBase.exitRoom(doubleCaller);
			}
		}else{
			
			for (int i = 0; i < size; i++) {
				Talker  target  = (Talker) talkerlist[i];
				if (target != null) {			
					synchronized(fRoom.lockTalkerRef){
						if( target.calltype != 0 && target.sEndTalking==0){
							fRoom.decTalkerRefCount();   
							fRoom.decTalkerRefCountIfStartTalker(target);
						}
					}
					target.leavePlayGroup();
					target.setJoinStatus((short) 9); // await merge
					
					fRoom.exitRoom(target, false,false);
					
					try {
						target.setJoinStatus(mode);
						if ( dBase.enterRoom(target, -1, false,bRtp_Rrp)) { 
						
							synchronized(((TalkingRoom) dBase).lockTalkerRef){
								if( target.calltype != 0 && target.sEndTalking==0){
									((TalkingRoom) dBase).incTalkerRefCount();   
							    }
							}		
							
							target.backToNormalMode();
							
							dst.joinConference(dst.mxCallUp, target);
							
							target.setJoinStatus((short) 10);
							
						} else {
							target.finish();
						}
					} catch (Exception ex) {
						Dump.out.error("", ex);
						dBase.exitRoom(target);
					}
					
				}
			}
		}

		dBase.postEventTryReplace(PbxEvent.eventCheckAndTryReplace);
		return true;
	}

	
	protected static boolean joinAllTalkersToTalkingRoom(Room sBase, Room dBase, Talker transferCaller,Talker excludeTalker, User user ,short mode) {

		// Moves sBase's talkers into dBase's talking phase. From an incoming phase they keep their
		// statuses, the caller is answered or relayed in, and a running callee carries over at
		// 302. From a talking phase, each talker goes under user, into the conference when more
		// than three result, or into the main talk.
		dBase.checkSendReInvite = true; 

		CallingPhase srcPhase = (CallingPhase) sBase.getCurrentPhase();
		TalkingPhase dstPhase = (TalkingPhase) dBase.getCurrentPhase();

		IncomingPhase inPhase = null;
		boolean hasCallee = false;

		Object[] talkerlist = null;
		int size = 0;

		boolean bRtp_Rrp = true;

		if (srcPhase instanceof IncomingPhase) {

			srcPhase.setStatus((short) 300);
			
			inPhase = (IncomingPhase) srcPhase;

			hasCallee = inPhase.hasCallee();

			HMap callees = inPhase.hashUriCallees;

			Talker callee = null;
			for (int i = callees.size() - 1; i >= 0; i--) {
				callee = (Talker) callees.getValue(i);
				while (callee != null) {
					SIPhandler sipHandler = callee.phone.getSIPhandler();
					if (sipHandler != null) {
						sipHandler.bACKthrow = false;
					}
					callee = callee.takerCalleeNext;
				}
			}
		} else {

			// Transfer input in dBase is cancelled first, so tCallUp is back in the main talk.
			if (dstPhase.getStatus() == 301) {
				dstPhase.transferInputCancelSub(null);
			}
			
			dstPhase.setStatus((short) 300); 
			srcPhase.setStatus((short) 300);     
            TalkingPhase sTalkingPahse = (TalkingPhase) srcPhase;

			// move the parked calls over to the destination room
            if (sBase.hMapParking != null) {
				dstPhase.prepareMapParking();
				synchronized (Room.parkMapLock) {
					dBase.hMapParking.putAll(sBase.hMapParking);
					sBase.hMapParking.clear();
				}
			}
		}
		
		if(Dump.DEBUG){
			Dump.out.debug(dstPhase.hashUriCallees);
		}
		
		dstPhase.bConference |= srcPhase.bConference; 

		sBase.mergeRoom(dBase);	
		
		dBase.roomman.changeConferenceRoom(sBase, dBase); 
		
		TalkingRoom fRoom = (TalkingRoom) sBase;

		if ( inPhase != null ){
			try{
				synchronized(fRoom.talkers){ 
					talkerlist = fRoom.talkers.getRefer();
					size = fRoom.talkers.referSize();
				}
				bRtp_Rrp = true;
				for (int i = 0; i < size; i++) {
					Talker  f2jointalker  = (Talker) talkerlist[i];
					if ( f2jointalker != null && excludeTalker != f2jointalker 
							&& !f2jointalker.isAncestor(excludeTalker)){ 

						synchronized(fRoom.lockTalkerRef){
							if( f2jointalker.calltype != 0 && f2jointalker.sEndTalking==0){
								fRoom.decTalkerRefCount(); 
								fRoom.decTalkerRefCountIfStartTalker(f2jointalker);
							}
						}

						short lastStatus = f2jointalker.getJoinStatus();
						f2jointalker.setJoinStatus((short) 9); // await merge

						fRoom.exitRoom(f2jointalker, false,false);

						if(mode == 8){
							f2jointalker.setJoinStatus(lastStatus);
						}else{
							f2jointalker.setJoinStatus(mode);
						}
						if ( dBase.enterRoom(f2jointalker, -1, false,bRtp_Rrp)) { 
				
							synchronized(((TalkingRoom) dBase).lockTalkerRef){
								if( f2jointalker.calltype != 0 && f2jointalker.sEndTalking==0){
									((TalkingRoom) dBase).incTalkerRefCount();   
								}
							}

						}else{
							f2jointalker.finish();
						}
					}
				}

				bRtp_Rrp = true;
				// The caller joins unless it is the transferring or excluded talker; an unanswered
				// caller is answered now, an answered one relayed straight into mxMain.
				if( transferCaller != inPhase.caller && excludeTalker != inPhase.caller){
					if( !inPhase.isAnsweredCaller()){
						inPhase.answeredCaller = true;
						inPhase.updateSdpInfo(inPhase.caller, null);

						inPhase.caller.answer(inPhase.caller.getNoAnswerTimeout(), inPhase);
						inPhase.caller.startSession();
					}else{
						inPhase.caller.setJoinStatus((short) 10);
						
						inPhase.caller.startSession();
						inPhase.caller.leavePlayGroup();
						inPhase.caller.backToNormalMode();
						
						dstPhase.mxMain.addTalkerRtpRelay(inPhase.caller);
						addGroupTalkersMediaEx(dBase, dstPhase.mxMain,inPhase.caller);
					}
				}

				if ( inPhase.joinedTalkers != null ){
					if(user != null){
						Talker temp = null;
						for(int j = 0; j < inPhase.joinedTalkers.size();j++){
							temp = (Talker)inPhase.joinedTalkers.get(j);
							addGroupTalkersMediaEx(dBase, dstPhase.mxMain,temp);
						}
					}else{
						// Without a user, each joined talker goes through joinMainChat.
						Talker temp = null;
						for(int j = 0; j < inPhase.joinedTalkers.size();j++){
							temp = (Talker)inPhase.joinedTalkers.get(j);
							if(user != null && user != temp && temp.getMainTalker() == null ){
								if( false == temp.setMainTalker(user)){
									temp.finish();
								}else{
									dstPhase.enterSupervisor(temp);
								}
							}else{
								dstPhase.joinMainChat(temp);
							}
						}
					}
				}

				// A callee still being called carries over: the callee, timeout token, last callee
				// user and From move to dstPhase, which enters status 302 with no tCallUp.
				if ( hasCallee ) {
					dstPhase.callee = srcPhase.callee;
					dstPhase.r.callingUserPhase = srcPhase.r.callingUserPhase; 
					dstPhase.lastCalleeUser = srcPhase.lastCalleeUser; 
					dstPhase.tCallUp = null;
					dstPhase.callFrom = srcPhase.callFrom;
					dstPhase.setStatus((short) 302);
					if( transferCaller !=null && excludeTalker != null ){
						dstPhase.retrieveTalker = transferCaller;
					}
				}
			} catch(Exception ex) {
				Dump.out.error("", ex);
				return true;
			}
		}else{
			synchronized(fRoom.talkers){
				talkerlist = fRoom.talkers.getRefer();
				size = fRoom.talkers.referSize();	
			}

			// number of main talkers once the merge is done
			int mainChatCount = dBase.getMainTalkerCount();
			for (int i = 0; i < size; i++) {
				Talker  f2jointalker  = (Talker) talkerlist[i];
				if (f2jointalker != null && excludeTalker != f2jointalker 
						&& !f2jointalker.isAncestor(excludeTalker)  ) {
					++ mainChatCount;
				}
			}
			bRtp_Rrp = true;
			for (int i = 0; i < size; i++) {
				Talker  f2jointalker  = (Talker) talkerlist[i];

				if (f2jointalker != null && excludeTalker != f2jointalker 
						&& !f2jointalker.isAncestor(excludeTalker)  ) {

					synchronized(fRoom.lockTalkerRef){
						if( f2jointalker.calltype != 0 && f2jointalker.sEndTalking==0){
							fRoom.decTalkerRefCount(); 
							fRoom.decTalkerRefCountIfStartTalker(f2jointalker);
						}
					}

					f2jointalker.leavePlayGroup();
					
					f2jointalker.setJoinStatus((short) 9); // await merge

					fRoom.exitRoom(f2jointalker, false,false);

					try {
						f2jointalker.setJoinStatus(mode);
						if ( dBase.enterRoom(f2jointalker, -1, false,bRtp_Rrp)) { 

							synchronized(((TalkingRoom) dBase).lockTalkerRef){
								if( f2jointalker.calltype != 0 && f2jointalker.sEndTalking==0){
									((TalkingRoom) dBase).incTalkerRefCount();   
								}
							}

							f2jointalker.backToNormalMode();

							if(user!=null&&user!=f2jointalker&&f2jointalker.getMainTalker()==null){
								if(false==f2jointalker.setMainTalker(user)){
									f2jointalker.finish();
								}else{
									dstPhase.enterSupervisor(f2jointalker);
								}
							}else if(mainChatCount > 3){
								dstPhase.joinConference(dstPhase.mxMain, f2jointalker);
							}else{
								dstPhase.joinMainChat(f2jointalker);
							}

							f2jointalker.setJoinStatus((short) 10);
						} else {
							f2jointalker.finish();
						}
					} catch (Exception ex) {
						Dump.out.error("", ex);
						dBase.exitRoom(f2jointalker);
					}
				}
			}
		}
		if(mode == 8){
			FwService.rscman.replaceJoin(dBase);
		}

		// disconnect the retrieving talker after the merge
		if ( transferCaller != null ){
			try {
				transferCaller.setJoinStatus((short) 16);
				transferCaller.getRoom().postEventDelay(new PbxEvent(11, transferCaller, null ), Talker.DELAY_DISCONNECT_AFTER_MERGE);

			} catch (Exception ex) {
				Dump.out.error("", ex);
			}
		}

		dBase.postEventTryReplace(PbxEvent.eventCheckAndTryReplace);
		
		return true;
	}

	/** merge into the talking room */
	protected static boolean joinroom(Room sBase, Room dBase,
			Talker transferCaller, Talker excludeTalker,short mode) {

		// Same merge as joinAllTalkersToTalkingRoom without a supervisor, except that an incoming
		// source in status 104 or 203 keeps its status, moved talkers refresh their hold status
		// against dstPhase, and joined talkers always go into mxMain with their groups.
		dBase.checkSendReInvite = true; 

		CallingPhase srcPhase = (CallingPhase) sBase.getCurrentPhase();
		TalkingPhase dstPhase = (TalkingPhase) dBase.getCurrentPhase();
		
		IncomingPhase inPhase = null; 
		boolean hasCallee = false;
		
		Object[] f2jointalkerlist = null;
		int f2jointalkersize = 0;

		boolean bRtp_Rrp = true;
		
		if (srcPhase instanceof IncomingPhase) {

			int srcPhaseStatus = srcPhase.getStatus();
			if ( srcPhaseStatus != 104 ) {				
				if ( srcPhaseStatus != 203 ) {				
					srcPhase.setStatus((short) 300);
				}
			}    		
			
			inPhase = (IncomingPhase) srcPhase;

			hasCallee = inPhase.hasCallee();

			HMap callees = inPhase.hashUriCallees;

			Talker callee = null;
			for (int i = callees.size() - 1; i >= 0; i--) {
				callee = (Talker) callees.getValue(i);
				while (callee != null) {
					SIPhandler sipHandler = callee.phone.getSIPhandler();
					if (sipHandler != null) {
						sipHandler.bACKthrow = false;
					}
					callee = callee.takerCalleeNext;
				}
			}
		} else {
			int dstPhaseStatus = dstPhase.getStatus();
			if (dstPhaseStatus == 301) {
				dstPhase.transferInputCancelSub(null);
			}
			dstPhase.setStatus((short) 300); 
			
			srcPhase.setStatus((short) 300);     

			TalkingPhase sTalkingPahse = (TalkingPhase) srcPhase;

			// move the parked calls over to the destination room
			if (sBase.hMapParking != null) {
				dstPhase.prepareMapParking();
				synchronized (Room.parkMapLock) {
					dBase.hMapParking.putAll(sBase.hMapParking);
					sBase.hMapParking.clear();
				}
			}

		}

		if(Dump.DEBUG){
			Dump.out.debug(dstPhase.hashUriCallees);
		}
		
		dstPhase.bConference |= srcPhase.bConference; 
		
		sBase.mergeRoom(dBase);	
		
		dBase.roomman.changeConferenceRoom(sBase, dBase); 
		
		TalkingRoom fRoom = (TalkingRoom) sBase;
		
		if ( inPhase != null ){
			try{
				synchronized(fRoom.talkers){ 
					f2jointalkerlist = fRoom.talkers.getRefer();
					f2jointalkersize = fRoom.talkers.referSize();
				}
				bRtp_Rrp = true;
				for (int i = 0; i < f2jointalkersize; i++) {
					Talker  f2jointalker  = (Talker) f2jointalkerlist[i];
					if ( f2jointalker != null && excludeTalker != f2jointalker 
							&& !f2jointalker.isAncestor(excludeTalker)  ){ 

						synchronized(fRoom.lockTalkerRef){
							if( f2jointalker.calltype != 0 && f2jointalker.sEndTalking==0){
								fRoom.decTalkerRefCount(); 
								fRoom.decTalkerRefCountIfStartTalker(f2jointalker);
							}
						}

						short  lastStatus = f2jointalker.getJoinStatus();
						f2jointalker.setJoinStatus((short) 9); // await merge

						fRoom.exitRoom(f2jointalker, false,false);

						if(mode == 8){
							f2jointalker.setJoinStatus(lastStatus);
						}else{
							f2jointalker.setJoinStatus(mode);
						}
						if ( dBase.enterRoom(f2jointalker, -1, false,bRtp_Rrp)) { 

							synchronized(((TalkingRoom) dBase).lockTalkerRef){
								if( f2jointalker.calltype != 0 && f2jointalker.sEndTalking==0){
									((TalkingRoom) dBase).incTalkerRefCount();   
								}
							}

							f2jointalker.updateOnHoldStatus(dstPhase);
						}else{
							f2jointalker.finish();
						}
					}
				}

				bRtp_Rrp = true;
				if( transferCaller != inPhase.caller && excludeTalker != inPhase.caller){
					if( !inPhase.isAnsweredCaller()){
						inPhase.answeredCaller = true;
						inPhase.updateSdpInfo(inPhase.caller, null);

						inPhase.caller.answer(inPhase.caller.getNoAnswerTimeout(), inPhase);
						inPhase.caller.startSession();
					}else{
						inPhase.caller.setJoinStatus((short) 10);
						inPhase.caller.leavePlayGroup();
						inPhase.caller.backToNormalMode();
						dstPhase.mxMain.addTalkerRtpRelay(inPhase.caller);
						
						addGroupTalkersMediaEx(dBase, dstPhase.mxMain,inPhase.caller);
					}
				}

				if ( inPhase.joinedTalkers != null ){
					Talker temp = null;
					for(int j=0;j<inPhase.joinedTalkers.size();j++){
						temp = (Talker)inPhase.joinedTalkers.get(j);
						addGroupTalkersMediaEx(dBase, dstPhase.mxMain,temp);
					}
				}

				if ( hasCallee ) {
					dstPhase.callee = srcPhase.callee;
					dstPhase.r.callingUserPhase = srcPhase.r.callingUserPhase; 
					dstPhase.lastCalleeUser = srcPhase.lastCalleeUser; 
					dstPhase.tCallUp = null;
					dstPhase.callFrom = srcPhase.callFrom;
					dstPhase.setStatus((short) 302);
					if( transferCaller !=null && excludeTalker != null ){
						dstPhase.retrieveTalker = transferCaller;
					}
				}
			} catch(Exception ex) {
				Dump.out.error("", ex);
				return true;
			}
		}else{
			synchronized(fRoom.talkers){
				f2jointalkerlist = fRoom.talkers.getRefer();
				f2jointalkersize = fRoom.talkers.referSize();	
			}

			// number of main talkers once the merge is done
			int mainChatCount = dBase.getMainTalkerCount();
			for (int i = 0; i < f2jointalkersize; i++) {
				Talker  f2jointalker  = (Talker) f2jointalkerlist[i];
				if (f2jointalker != null && excludeTalker != f2jointalker 
						&& !f2jointalker.isAncestor(excludeTalker)  ) {
					++ mainChatCount;
				}
			}
			bRtp_Rrp = true;
			for (int i = 0; i < f2jointalkersize; i++) {
				Talker  f2jointalker  = (Talker) f2jointalkerlist[i];

				if (f2jointalker != null && excludeTalker != f2jointalker 
						&& !f2jointalker.isAncestor(excludeTalker)  ) {

					synchronized(fRoom.lockTalkerRef){
						if( f2jointalker.calltype != 0 && f2jointalker.sEndTalking==0){
							fRoom.decTalkerRefCount(); 
							fRoom.decTalkerRefCountIfStartTalker(f2jointalker);
						}
					}

					f2jointalker.leavePlayGroup();
					
					f2jointalker.setJoinStatus((short) 9); // await merge

					fRoom.exitRoom(f2jointalker, false,false);

					try {
						f2jointalker.setJoinStatus(mode);
						if ( dBase.enterRoom(f2jointalker, -1, false,bRtp_Rrp)) { 

							synchronized(((TalkingRoom) dBase).lockTalkerRef){
								if( f2jointalker.calltype != 0 && f2jointalker.sEndTalking==0){
									((TalkingRoom) dBase).incTalkerRefCount();   
								}
							}

							f2jointalker.backToNormalMode();
						
							f2jointalker.updateOnHoldStatus(dstPhase);
							if(mainChatCount > 3){
								dstPhase.joinConference(dstPhase.mxMain, f2jointalker);
							}else{
								dstPhase.joinMainChat(f2jointalker);
							}
							f2jointalker.setJoinStatus((short) 10);

						} else {
							f2jointalker.finish();
						}
					} catch (Exception ex) {
						Dump.out.error("", ex);
						dBase.exitRoom(f2jointalker);
					}
				}
			}

		}
		if(mode == 8){
			FwService.rscman.replaceJoin(dBase);
		}

		// disconnect the retrieving talker after the merge
		if ( transferCaller != null ){
			try {
				transferCaller.setJoinStatus((short) 16);
				transferCaller.getRoom().postEventDelay(new PbxEvent(11, transferCaller, null ), Talker.DELAY_DISCONNECT_AFTER_MERGE);

			} catch (Exception ex) {
				Dump.out.error("", ex);
			}
		}
		dBase.postEventTryReplace(PbxEvent.eventCheckAndTryReplace);

		return true;
	}

	
	protected Phase videoCtrl( PbxEvent evt )
	{
		// Passes the Short in obj to whichever exchange the talker chats in; a talker chatting in
		// neither is ignored.
		Talker ctrl = evt.talker;
		if ( mxMain.containsChatting(ctrl) )
		{
			mxMain.videoCtrl(ctrl, (Short)evt.obj);
		}
		else if ( mxCallUp != null && mxCallUp.containsChatting(ctrl) )
		{
			mxCallUp.videoCtrl(ctrl, (Short)evt.obj);
		}
		return this;
	}

}
