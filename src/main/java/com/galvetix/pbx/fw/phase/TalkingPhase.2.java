package com.galvetix.pbx.fw.phase;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.MediaEx;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.Phase;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.talker.Recorder;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;

/**
 * Phase of a talking call: handles talker disconnects, failed pending calls,
 * transfer input and parking.
 */
public class TalkingPhase extends CallingPhase {
    public static boolean PARK_WITH_PICKUP_PREFIX = false;
    public static int WAIT_RECSTOP_BEEP = 800;

    public static boolean DISCONNECT_HOLD_ON_RETRIEVE_FAIL = true;

    public MediaEx mxMain, mxCallUp;


    public Talker tCallUp;


    public Talker retrieveTalker = null;
    protected short statusBefore = 0;
    public Talker.ReferData referData = null;


    /**
     * Handles a talker leaving the room and returns the phase to keep running, or null to end the
     * call. The branch taken depends on the phase status and on whether the talker is tCallUp, in
     * mxCallUp or in mxMain.
     */
    protected Phase disconnectSub(PbxEvent evt) {
        // Set before any early return, so a resource update stays pending even when the event is
        // ignored.
        r.penddingResourceUpdate = true;

        final Talker evtalker = evt.talker;
        //if talker is not in this room. ignore and pass.
        if (! r.isAliveTalker(evtalker)) return this;
        // The base disconnect runs before the status is read, so getStatus() below sees the state
        // after it.
        super.disconnect(evt);

        try {

            final short status = getStatus();
            if (Dump.DEBUG) Dump.out.debug(" disconnect !!!!!!" + this + evt + ":tCallUp:" + tCallUp);

            // A talker that is not a main talker, such as a recorder, never ends the phase; it is
            // only taken out of both media groups.
            if (evtalker.isMainTalker() == false) {
                // recorder
                this.removeCalleeFromHash(evtalker);
                if (evtalker instanceof Recorder) {
                    final Recorder recorder = (Recorder)evtalker;

                    // main talker
                    Talker user = recorder.getMainTalker();
                    // A recorder without a main talker may still carry its user as an attached
                    // object.
                    if (user == null) user = (User)recorder.getObject(User.class);

                    if (user != null) {
                        FwService.evman.logoutRecorder(recorder);

                        if (! user.isFinished()) {
                            // A null evt.obj means nothing else requested the stop, so the user is
                            // told that recording stops.
                            if (evt.obj == null) {
                                // record stopping request
                                ((User)user).buttInRecordStop();
                            }
                            recorder.exitGroup();
                            // Blocks this thread for WAIT_RECSTOP_BEEP milliseconds, 800 by
                            // default, after the recorder has left its group and before the media
                            // change.
                            Thread.sleep(WAIT_RECSTOP_BEEP);
                        }
                        ((User)user).recPrepareState = 0;
                    }
                } else {
                    evtalker.exitGroup();
                }
                exitTalkerFromMx(mxMain, evtalker);

		// After a talker leaves, mxMain may be able to return to direct mode.
		mxMain.switchDirectModeIfPossible();


                // talker may be in mxCallUp
                exitTalkerFromMx(mxCallUp, evtalker);

                return this;
            }
            // Read here because the room exit further down can change the join status.
            final short statusTalker = evtalker.getJoinStatus();

            if (tCallUp == evtalker) {
                tCallUp.musicStop();
                if (Dump.DEBUG) Dump.out.debug("evtalker==tCallUp :" + tCallUp + " st=" + status);
                // With status 303 the caller drops back into the main talk, and the phase ends
                // only if that rejoin fails.
                if (status == 303) {


                    exitTalkerFromMx(mxCallUp, evtalker);
                    tCallUp = null;
                    if (joinToTalk() == true) return this;
                    return null;

                } else if (  (status == 302 || status == 103 || status == 104)
                  && existsMainTalker() == true) {




                    // Only status 302 keeps the caller as retrieveTalker, so it can be called back
                    // when the transfer target fails.
                    if (status == 302) {
                        retrieveTalker = tCallUp;
                    }

                    tCallUp = null;

                    exitTalkerFromMx(mxCallUp, evtalker);

                    return this;
                } else if (status == 301  && existsMainTalker() == true) {


                    // NoMoreRetreive on the talker turns off the call-back, and the talker is only
                    // released.
                    if (evtalker.getObjectByInstance(Room.NoMoreRetreive.class) == null) {
                        // retrieve

                        retrieveTalker = tCallUp;
                        tCallUp = null;

                        // A new token makes earlier event 31 timeouts stale, because they carry
                        // the old callingUserPhase object.
                        r.callingUserPhase = new Object();
                        PbxEvent pe = new PbxEvent(31, retrieveTalker, r.callingUserPhase);
                        r.postFirstPriorityEventDelay(pe, Setting.TRANSFER_HOLD_TIMEOUT);
                        Talker clone = retrieveTalker.cloneTalker();
                        clone.setRingingCounterOnOff(true);

                        // The clone joins with status 102, so a later failure of this call-back is
                        // told apart from a normal callee failure.
                        clone.setJoinStatus((short) 102);


                        // A user clone is limited by its own max session count; any other talker
                        // passes -1.
                        if (r.enterRoom(clone, clone.isUser() ? clone.getUserInfo().getMaxSessionCount() : -1, false )) {
                            pe = new PbxEvent(9, clone, null);
                            r.postFirstPriorityEventDelay(pe, Setting.CALL_INTERVAL);

                            // Status 308 marks a call-back in progress, and statusBefore is reset
                            // so pendingcallfailed does not take it for an earlier 308.
                            statusBefore = 0;
                            setStatus((short) 308);
                        }

                    }


                    // release
                    exitTalkerFromMx(mxCallUp, evtalker);


                    return this;

                } else if (evtalker.getMode() == 2 && existsMainTalker()) {
                    // Parking needs a ParkNumber already attached by parkStart; without one the
                    // talker is left where it is.
                    ParkNumber pnp = (ParkNumber)tCallUp.getObjectByInstance(ParkNumber.class);
                    if (pnp != null) {
                        addPark(tCallUp, pnp.number);
                        tCallUp = null;

                        // Event 31 fires after PARK_TIMEOUT with the current callingUserPhase
                        // token, so a later token change cancels it.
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

                    tCallUp = null;
                    if (Dump.DEBUG) Dump.out.debug("disconnect talker1 .." + evt.talker.getUser());

                    if (existsMainTalker()) return this;

                    return null;
                }
            } else if (mxCallUp != null && mxCallUp.containsFromAnywhere(evtalker)) {


                if (Dump.DEBUG) Dump.out.debug(" disconnect mxCallUp !!!!!!1 ");

                exitTalkerFromMx(mxCallUp, evtalker);

                if (tCallUp != null) {
                    // A count of 0, or 1 where that one is tCallUp itself, means the transfer
                    // target has left, so tCallUp returns to transfer input.
                    int count = mxCallUp.countMainTalkerZeroOrOneOrMore();
                    if (count == 0 || (count == 1 && mxCallUp.containsFromAnywhere(tCallUp) == true)
                    ) {

                        tCallUp.raiseEventDisconnected(3);

                        // A transfer started by REFER is answered with a 404 notify and ends the
                        // phase instead of returning to input.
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

                // In status 303 an empty mxMain with an mxCallUp means the held party left, so the
                // caller rejoins and hears a disconnect notice.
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
                    if (Dump.DEBUG) Dump.out.debug("trans2 disconnected 3 !!!!" + status);

                    // a user on hold (not parked) while one other talker is chatting is called back
                    if (evtalker.isUser() && evtalker.getObjectByInstance(Room.NoMoreRetreive.class) == null
                    && (evtalker.isOnHoldWithPhaseThread() && this.isParking(evtalker) == false && mxMain.containsHolds(evtalker)
                      && mxMain.getMainTalkerChattingIfOnlyOne() != null)
                    ) {

                        // MARK_TRYRETREIVE is set on the first call-back, so a second hang-up
                        // during that call-back does not call back again.
                        if (evtalker.getObjectByInstance(Talker.CLASS_MARK_TEYRETREIVE) == null) {
                            // retrieve
                            retrieveTalker = evtalker;
                            tCallUp = null;

                            r.callingUserPhase = new Object();
                            PbxEvent pe = new PbxEvent(31, retrieveTalker, r.callingUserPhase);
                            r.postFirstPriorityEventDelay(pe, Setting.TRANSFER_HOLD_TIMEOUT);
                            Talker clone = retrieveTalker.cloneTalker();

                            // Both branches give -1, and max is not read afterwards.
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
                        // When a call-back was already tried, the talker is still kept as
                        // retrieveTalker if none is set.
                        if (retrieveTalker == null) retrieveTalker = evtalker;
                    }



                    //finish hold
                    exitTalkerFromMx(mxMain, evtalker);

                    if (this.canContinue() == false) return null;

                    // Counts chatting talkers only; one left means that one gets hold music.
                    int c = mxMain.countMainTalkerChattingZeroOrOneOrMore();
                    if (c == 1) {
                        startHoldOnMusic(mxMain, mxMain.getMainTalkerChattingIfOnlyOne());
                        return this;
                    }



                    if (this.canContinue() == false) return null;
                    return this;
                }
            } else {
                if (Dump.DEBUG) Dump.out.debug("**********************************************************");
                if (Dump.DEBUG) Dump.out.debug(hashUriCallees);

                // A talker found in neither media group is a pending callee, so it leaves the room
                // and the callee table.
                r.exitRoom(evtalker);
                if (this.removeCalleeFromHash(evtalker)) {
                    if (Dump.DEBUG) Dump.out.debug(hashUriCallees);
                    if (Dump.DEBUG) Dump.out.debug("size=" + hashUriCallees.size());

                    // The last callee failed during a transfer, status 302, so its terminate code
                    // becomes the call's response code.
                    if (!this.hasCallee() && getStatus() == 302) {
                        // response code of the last callee
                        callee.responsecode = toResponseCode(evtalker.phone.getTerminateCode(r.defaultTermCode));


                        // Join status 102 means the failed callee was a call-back clone, so the
                        // call returns to talking with status 300.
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

                            // Conferences never forward; otherwise events 3 and 8 forward without
                            // the flag and other events forward with it.
                            if (!bConference) {

                                if (evt.type == 3 || evt.type == 8) {
                                    np = noanswerForwerd(callFrom, false);
                                } else {

                                    np = noanswerForwerd(callFrom, true);
                                }
                            } else // no forwarding in a conference
                                np = null;

                            if (np == null) {


                                if (tCallUp != null) {

                                    // Without REFER data, tCallUp is told the target is gone and
                                    // returns to transfer input. With REFER data, the referrer
                                    // gets the terminate code and tCallUp rejoins the talk.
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


                                if (retrieveTalker != null) {
                                    // A call-back already in progress keeps the phase alive and is
                                    // not started again.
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
                                        // This call-back event is posted at once, while the other
                                        // call-back paths wait CALL_INTERVAL.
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

                        // With no callees left and nothing posted, qcallinguser is cleared; its
                        // last non-null value is kept in preQcallinguser.
                        if (hashUriCallees.size() == 0 && !bposted) {
                            if (Dump.DEBUG) Dump.out.debug("qcallinguser " + qcallinguser + " : set null ");
                            if (qcallinguser != null) preQcallinguser = qcallinguser;
                            qcallinguser = null;
                        }

                        if (this.canContinue() == false) {

                            // With RESPONSE_THRU_3PCC, the failed 104 callee's codes are copied to
                            // the one chatting talker in status 106. Its q850code is set only
                            // while it is still 0.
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

    /**
     * Called when a pending callee fails. Returns null to end the phase, a transfer input phase,
     * or this to keep going.
     */
    @Override
    protected Phase pendingcallfailed(Talker t, boolean forward) {
        final short joinstatus = t.getJoinStatus();
        // A failed callee in join status 101, 106 or 104 ends the phase when nothing else can
        // continue.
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


        if (!this.hasCallee() && getStatus() == 302) {

            if (Dump.DEBUG) Dump.out.debug("pendingcallfailed:");
            // A status of 308 before this transfer means a call-back failed, and the call ends
            // without forwarding.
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
                    // A REFER transfer that found no answer is reported to the referrer as 486.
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
            // A talker that may not transfer leaves the phase unchanged.
            if (evt.talker.canTransfer(this) == false) return this;
            return executeTransferInputStart(evt.talker);
        } finally {
            // A non-null evt.obj is a monitor that a waiting thread blocks on. It is notified even
            // when the transfer fails or throws, after a 10 ms pause.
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


    /**
     * Moves t1 out of the main talk into mxCallUp for digit input and sets status 301. Only one
     * talker can be tCallUp at a time, and a different t1 leaves the phase unchanged.
     */
    protected Phase executeTransferInputStart(Talker t1) {

        if (t1 == null) {
            if (Dump.DEBUG) Dump.out.debug("executeTransferInputStart:\nt1=" + t1 + "\nstatus:" + getStatus());
            return null;
        }
        // A second talker cannot start a transfer while another tCallUp is active.
        if (null != tCallUp && t1 != tCallUp) {
            if (Dump.DEBUG) Dump.out.debug("tCallUp is not null at executeTransferInputStart() ");
            return this;
        }

        // t1 is first removed from mxCallUp, so it is not added twice when it is added back below.
        exitAllTalkerFromMx(mxCallUp, t1);

        tCallUp = t1;

        leaveConference(mxMain, tCallUp);

        Talker t = mxMain.getMainTalkerChattingIfOnlyOne();
        // Hold music starts only when it is not already playing for the one chatting talker.
        if (t != null && false == "hold".equals(t.soundMusicPlaying)) {
            startHoldOnMusic(mxMain, t, tCallUp);
        }

        // mxCallUp is created on first use and reused afterwards.
        if (mxCallUp == null) mxCallUp = new MediaEx(r, (byte) 2);
        mxCallUp.toRtpNoneMode();
        mxCallUp.addTalkerAndItsGroup(tCallUp);
        tCallUp.backToInputMode();

        startInputMusic(tCallUp);

        setStatus((short) 301);

        tCallUp.updateOnHoldStatus(this);

        return this;
    }


    protected Phase parkStart(PbxEvent evt) {

        // Parking by event is only accepted in status 300.
        if (300 != getStatus()) {
            if (Dump.DEBUG) Dump.out.debug("not talking.");
            return this;
        }
        return parkStart(evt.talker, (String)evt.obj, null);
    }

    /**
     * parkcall set with no parknumber parks on that resource and hands tCallUp back at once. With
     * parknumber it parks on that number and keeps tCallUp in park mode. With neither, a park
     * number is taken from the room manager.
     */
    protected Phase parkStart(Talker t1, String parkcall, String parknumber) {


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
                // With PARK_WITH_PICKUP_PREFIX, the pickup prefix is put in front of parkcall
                // before parking.
                if (PARK_WITH_PICKUP_PREFIX) {
                    parkcall = Setting.PREFIX_PARK_PICKUP_RESOURCE + parkcall;
                }

                // addPark runs only when the park succeeds, but event 11 is posted and tCallUp
                // cleared in either case.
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


                // A failed park leaves tCallUp in mxCallUp and returns unchanged.
                if (!FwService.rscman.park(r.roomman, r, tCallUp, parknumber, true)) {
                    return this;
                }
                addPark(tCallUp, parknumber);
                key = parknumber;

            }
        } else {
            key = r.roomman.getParkNumber();

        }

        // A null key means no park number was found; tCallUp stays set and the phase is unchanged.
        if (key == null) {
            if (Dump.DEBUG) Dump.out.debug("could not get a parknumber.");
            return this;
        }

        ParkNumber pn = new ParkNumber(key);
        try {
            Talker t = mxMain.getMainTalkerChattingIfOnlyOne();
            if (t != null) {
                startHoldOnMusic(mxMain, t, tCallUp);
            }

            tCallUp.parkMusicStart(r, key, tCallUp. getUser());

            tCallUp.letJoinMyGroupIntoPlayGroup(null);
            tCallUp.parkingMode();

            setStatus((short) 300);

            tCallUp.updateOnHoldStatus(this);

            // The ParkNumber attached here is what the disconnect handler reads when a talker in
            // mode 2 leaves.
            tCallUp.setObject(pn);
        } catch (Exception e) {
            // A failure here is only logged, and the phase is kept.
            Dump.out.error("", e);
        }

        return this;
    }



}
