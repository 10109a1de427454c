package com.galvetix.pbx.fw.phase;

import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.MediaEx;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.Phase;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.resource.linestatus.ResourcePublisherInfo;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.VideoWindow;

/**
 * Phase of a room whose call has been answered: dispatches the events of a
 * call in progress and handles the disconnect of its talkers.
 */
public class TalkingPhase extends CallingPhase {

    public static boolean PARK_WITH_PICKUP_PREFIX = false;
    public static boolean NTTCENTREX_LINEKEY_HOLD = true;

    public static int WAIT_RECSTOP_BEEP = 800;

    public static long DELAY_REFRESH = 300;

    public static long PARK_REFRESH_DELAY_MILLIS = 120;
    public static boolean PARK_REFRESH_DELAY_DEFAULT = false;

    public static boolean DISCONNECT_HOLD_ON_RETRIEVE_FAIL = true;
    public static short MAX_REINVITE_EX = 2;

    public static int DISCONNECT_PARK_AFTER = 1200;
    public static boolean DISCONNECT_SCA_HOLD = false;
    public static int SCA_HOLD_DELAY_MILLIS = 0;

    public MediaEx mxMain;
    public MediaEx mxCallUp;
    public Talker tCallUp;

    public Talker tTransferOperator = null;
    public Talker retrieveTalker = null;
    protected short statusBefore = 0;
    protected short resReInviteCounter = 0;
    public Talker.ReferData referData = null; 
    public static long WAIT_AFTER_ACTION = 3000;

    public TalkingPhase(Room room) {
        super(room);
        // New talking phases start in status 300; calling status is 302.
        setStatus((short) 300);
        mxMain = new MediaEx(r, (byte) 1);
        maxforwards = Setting.MAXFORWARDS;
    }

    public TalkingPhase(Room room, boolean bConference) {
        this(room);
        this.bConference = bConference;
    }

    public boolean isAnsweredCaller() {
        return true;
    }

    protected void releaseTransfer() {
    }
    
    protected void clearPending(boolean bForce) {
        super.clearPending(bForce);
        // Only a forced clear drops the talker waiting for retrieve.
        if (bForce) {
            this.retrieveTalker = null;
        }
    }

    public Phase execute(PbxEvent pe) {
        Phase resultphase = null;
        try {
            resultphase = executeSub(pe);
            // Any change of phase, including null, releases this phase's transfer, pending calls,
            // callee map and calling user before the new phase takes over.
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
        preQcallinguser = null;
        releaseTransfer();
        hashUriCallees.clear();
        clearPending();
        // The map is cleared and then dropped, so this phase must not be reused after cleanup.
        hashUriCallees = null;
        // The room leaves the queue when it ends with no next phase, or when a queued user is
        // still attached.
        if (resultphase == null || quser != null) {
            r.roomman.qm.exitEntry(r);
        }
        qcallinguser = null;
    }

    public Phase executeSub(PbxEvent pe) {
        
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
                // Only talkers holding a video window change join status and refresh the video
                // client.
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
                    Phase resultphase = joinconference(pe);
                    // The video client is refreshed after a delay whatever phase the join returns.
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
                // A missing object is read as code 0.
                return eventClearCallee(pe.talker, ((pe.obj == null) ? (short)0 : ((Number)pe.obj).shortValue()));
            case 204:
                {
                    // run a call command in this room and log any result other than "OK"
                    String s = r.roomman.tm.callCommandSub(r, pe);
                    // The comparison is by reference, so only the exact "OK" instance returned by
                    // callCommandSub counts as success; an equal string built elsewhere is logged
                    // as an error.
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
        setStatus((short) 302);
    }

    protected boolean startQueuing(UserInfo uinfo) throws Exception {
	    // The dummy ringing event is scheduled before queuing starts, so it is posted even if
	    // queuing fails.
	    r.postEventDelay(dummyRingingEvent, Setting.DUMMY_RINGING_QUEUING);	    
	    if (super.startQueuing(uinfo)) {
	        return true;
	    }
	    return false;
    }
    
    protected Phase checkHasCallee() {
        if (false == hasCallee()) {
           // Only a room in calling status 302 acts on losing its last callee; other statuses keep
           // the phase.
           if(this.getStatus()==302) {
               if (Dump.DEBUG)
                   Dump.out.debug("TalkingPhase checkHasCallee 1");
               // Status 308 means a retrieve retry is already ringing, so no new fallback is
               // started.
               if(statusBefore == 308) {
                   if (Dump.DEBUG)
                       Dump.out.debug("TalkingPhase checkHasCallee 2");
                   return this;
               }
               r.callingUserPhase = null;
               // A null result means no no-answer forward was placed, so the fallback below
               // decides the room's fate.
               if(noanswerForwerd(this.callFrom,true)==null) {
                   if (tCallUp != null) {
                       // Without refer data the caller goes back to transfer input; with it, the
                       // referrer is sent 486 and the room rejoins the talk or ends.
                       if (this.referData == null) {
                           tCallUp.raiseEventDisconnected(3);
                           return executeTransferInputStart(tCallUp);
                       }
                       else {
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
                           // A talker already marked for retry is not retried again, which limits
                           // the retry to one attempt.
                           if (retrieveTalker.getObjectByInstance(Talker.CLASS_MARK_TEYRETREIVE) != null) {
                               return this;
                           }
                           else {
                               // marks the retry so that it is started only once
                               r.callingUserPhase = new Object();
                               // The fresh object passed with event 31 identifies this retry, so a
                               // later timeout can tell whether it still belongs to the current
                               // attempt.
                               PbxEvent rtry = new PbxEvent(31, retrieveTalker, r.callingUserPhase);
                               r.postFirstPriorityEventDelay(rtry, Setting.TRANSFER_HOLD_TIMEOUT * 1);
                               // A clone rings again so the original held talker stays untouched
                               // until the retry is answered.
                               Talker t = retrieveTalker.cloneTalker();
                               t.getUserInfo();
                               t.setRingingCounterOnOff(true);
                               t.setJoinStatus((short) 102);
                               // A user talker is limited by its own maximum session count; -1 is
                               // passed for other talkers.
                               if(r.enterRoom(t, t.isUser() ? t.getUserInfo().getMaxSessionCount(): -1, false)) {
                                   r.postEvent(new PbxEvent(9, t, null));
                                   statusBefore = 0;
                                   retrieveTalker.setObject(Talker.MARK_TRYRETREIVE);
                                   // Status 308 and the mark are set only when the clone entered
                                   // the room; otherwise the phase stays as it was.
                                   this.setStatus((short) 308);
                               }
                               return this;
                           }
                       }
                       else {
                           // With no one left to retrieve, a plain call ends and a conference
                           // continues.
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
        return canContinue() ? this : null;
    }

    protected Phase disconnect(PbxEvent pe) {
        Talker t = pe.talker;
        Phase r2;
        short joinStatus = t.getJoinStatus();
        // A talker already marked 17 has been disconnected once; repeating the handling would
        // reassign its route owner twice.
        if (joinStatus == 17)
            return this;
        // A talker that must not disconnect the room and has no assigned call type schedules a
        // pending disconnect, which later ends the room unless canContinue() holds.
        if (t.isDontDisconnectAfter() && ! t.isCallTypeAssigined()) {
            r.postFirstPriorityEventDelay(PbxEvent.eventDisconnectPending, Setting.DELAY_ROOM_DISCONNECT);
        }
        // When disconnectSub ends the room, the route hand-over below is skipped.
        if ((r2 = disconnectSub(pe)) == null) {
            return null;
        }
		ResourcePublisherInfo rpi = null;
		try {
			rpi = t.getRouteRPI();
			// The route is handed over only while its talker is still live and the disconnecting
			// talker owns it or nobody does.
			if (rpi != null && rpi.talker != null && rpi.talker.isFinished() == false) {
				if (rpi.owner == t || rpi.owner == null) {
					Object rfs[] ;
					int sid;
					// The refer list and its size are read under one lock so the loop bound
					// matches the array taken.
					synchronized (r.talkers) {
						rfs = r.talkers.getRefer();
						sid = r.talkers.referSize();
					}
					Talker cand = null;
					// First choice is another talker already on the same route; failing that, a
					// main talker with no route adopts it and is paired with the route's talker.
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
			// Runs even when the hand-over throws, so the disconnected talker's peers are always
			// replaced.
			replacesTheOtherOfDisconnected(t);
		}
        // Marked after the hand-over so candidates above never see this talker as finished.
        t.setJoinStatus((short) 17);
        return r2;
    }

}
