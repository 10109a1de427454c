package com.galvetix.pbx.fw.phase;

import com.galvetix.lite.HMap;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.SystemLog;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.CTIAgentManager;
import com.galvetix.pbx.fw.MediaEx;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.Phase;
import com.galvetix.pbx.fw.PickupRequest;
import com.galvetix.pbx.fw.ResourceMap;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.resource.linestatus.ResourcePublisherInfo;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.Talker.ReferData;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.util.Util;
import java.util.Properties;

public class TalkingPhase extends CallingPhase {
    protected Phase transferInputFinish(PbxEvent e) {
        // When a callee is being cleared the event is re-posted and this phase stays unchanged, so
        // transfer input is handled only after the clear finishes.
        if (rePostIfClearCallee(e)) {
            return this;
        }
        final String number = (String) e.obj;
        Talker talker = e.talker;
        // The concurrent-call limit applies only to a talker with no CTI agent that is not in
        // input type 1, because input type 1 parks the call instead of placing a new one.
        if (talker != null
                && talker.getObject(CTIAgentManager.class) == null
                && (talker.isUser() == false || ((User) talker).getInputType() != 1)
                && r.roomman.canHaveMoreConcurrent() == false) {
            SystemLog.out.warn(SystemLog.OVER_MAX_CONCURRENT
                    + (UserManager.TNT ? " - Tenant:" + r.roomman.tenant : ""));
            return transferInputCancel(e);
        }
        // An empty number cancels the transfer input instead of dialing.
        if (number.length() == 0) {
            return transferInputCancel(e);
        }
        String resource;
        // For a user talker the typed number is mapped through that user's virtual resource map;
        // any other talker dials the number as typed.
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
            // Input type 1 turns the entered number into a park instead of a transfer.
            if (tKey != null && tKey.isUser()
                    && ((User) tKey).getInputType() == 1) {
                // If the number has too many digits only the rightmost digits are kept; with a
                // limit of 3, "12345" becomes "345". A limit of 0 or less leaves the number
                // unchanged.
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
            // In status 301 only the talker already stored in tCallUp may finish the input; any
            // other talker gets null back and the state is left as it is.
            if (getStatus() == 301
                    && this.tCallUp != tKey) {
                if (Dump.DEBUG)
                    Dump.out.debug("transferInputFinish() tCallUp = null");
                return null;
            }
            this.tCallUp = tKey;
            // Every talker in the call-up exchange is removed except tCallUp and the talkers whose
            // top main talker is tCallUp. Those talkers only leave the RTP hook.
            if (mxCallUp != null)
                exitAllTalkerFromMx(mxCallUp, this.tCallUp);
            if (mxCallUp == null)
                mxCallUp = new MediaEx(r, (byte) 2);
            // The exchange is switched to no-RTP mode before tCallUp and its group are moved off
            // the main exchange and onto it.
            mxCallUp.toRtpNoneMode();
            if (this.tCallUp != null) {
                this.mxMain.removeTalkerFromAnywhereAndItsGroup(this.tCallUp);
                this.mxCallUp.addTalkerAndItsGroup(this.tCallUp);
            }
            Talker tCalling = this.mxMain.getMainTalkerChattingIfOnlyOne();
            Talker tTransferOperator = null;
            // With phone-action transfer mode 2 or 3 and one chatting main talker, the user's
            // trans-from setting decides who counts as the operator. If that talker has no user
            // info, the chatting talker is the operator.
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
                // Outside modes 2 and 3, the chatting main talker stands in when there is no key
                // talker.
                if (tTransferOperator == null)
                    tTransferOperator = tCalling;
            }
            this.tTransferOperator = tTransferOperator;
            String to = r.roomman.actionTransferInRoom(r, tTransferOperator, number);
            // A null result means the room manager finished the transfer itself. A success event
            // and REFER notify 200 are raised, the phase returns null, and the call is not cut.
            if (to == null) {
                // 転送成功 発信元企画するターミナルは切断
                if (tKey != null) {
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

            boolean bMusicStartLater = false;

            // 保留中のmusicを止める
            if (tCalling != null) { // calling中はtCallingが取れる

                // Any hold media already playing to the calling talker is stopped before the hold
                // decision below.
                if (tCalling.bOnHoldMedia != 0) {
                    tCalling.musicStop();

                }
                if ("hold".equals(tCalling.soundMusicPlaying) == false) {
                    // In mode 2 hold music waits until the transfer call has actually started, so
                    // it is not played to a call that failed.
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
            // Status 302 is set only after the result of the in-room transfer is known.
            setStatus((short) 302);

            if (this.tCallUp != null) {
                this.tCallUp.backToNormalMode();
                this.tCallUp.musicStop();
            }
            if (this.tCallUp != null) {
                this.tCallUp.updateOnHoldStatus(this);
            }

            String callForward = null;
            // When TRANSFER_CHANGE_FROM is non-zero, a destination of the form "dest&from" is
            // split; "200&100" dials 200 and presents 100 as the caller.
            if (Setting.TRANSFER_CHANGE_FROM != 0) {
                int index = to.indexOf('&');
                if (index >= 0) {
                    callForward = to.substring(index + 1);
                    to = to.substring(0, index);
                }
            }
            // The "&from" part is kept only if it is present and, unless the setting is 2, that
            // user is enabled. Otherwise the caller is taken from the talkers, using trans-from in
            // the same way as for the operator.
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
                    Talker tKeyForForward = tCalling;
                    if (tKeyForForward == null) {
                        tKeyForForward = r.getOneMainTalker();
                        // Without any main talker no caller can be presented, so the transfer is
                        // abandoned.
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
                // Late hold music is started in status 104, or when at least one callee being rung
                // is not a media server.
                if (this.getStatus() == 104) {

                    needHolding = true;

                } else {
                    needHolding = false;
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
        int numOfmains = this.mxMain.countMainTalkerZeroOrOneOrMore();
        return numOfmains > 0;
    }

    public boolean existsDisconnectedParkedTalker() {
        if (r.hMapParking != null) {
            synchronized (Room.parkMapLock) {
                for (int i = 0; i < r.hMapParking.size(); ++i) {
                    final Talker tKey = (Talker) r.hMapParking.getKey(i);
                    // An entry in the park map whose talker has finished counts as a disconnected
                    // parked talker.
                    if (tKey.isFinished()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean existsParking(String number) {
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
        // A null exchange only leaves the group and the room; otherwise the talker is also removed
        // from the exchange in between.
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
        if (mx == null) {
            return;
        }
        // Each call removes element 0 from the exchange, so the loop ends once the talkers list is
        // empty.
        while (mx.talkers.size() > 0) {
            exitTalkerFromMx(mx, (Talker) mx.talkers.get(0));
        }
    }

    protected void exitAllTalkerFromMx(MediaEx mx, Talker talker) {
        if (mx == null) {
            return;
        }
        int i = 0;
        // The index moves forward only for kept talkers, because exitTalkerFromMx takes the
        // removed talker out of the list.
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

    /**
     * Does nothing if either argument is null. Errors are logged and not thrown.
     */
    protected static void leaveConference(MediaEx meConf, Talker t) {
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
        try {
            mx.toRtpNoneMode();
            if (tKey == null) {
                return;
            }
            String userFrom = null;
            // The user the hold music is played "from" is tCallUp when it differs from the held
            // talker. Otherwise it is the conference user, or the only parked talker. If none of
            // these applies, a placeholder name is used.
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
            if (tFrom == null) {
                this.startHoldOnMusic(mxHold, tKey);
                return;
            }
            mxHold.toRtpNoneMode();
            if (tKey == null) {
                return;
            }
            // This compares references, so a "hold" string that is equal but a different object
            // still restarts the music.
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
            tKey.musicStart(r, "input", tKey.getUser());
            tKey.letJoinMyGroupIntoPlayGroup(null);
        } catch (Exception e1) {
            Dump.out.error("", e1);
        }
    }

    protected Phase restartcall(PbxEvent e) {
        // Runs only when a callee exists. Ringing calls are stopped and the same original caller
        // redials the new number; only the destination is rewritten.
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
        // startCall runs before the callee talker is looked up, so callFrom and callTo are set for
        // the queue entry.
        startCall(from, number);
        if (Dump.DEBUG) {
            Dump.out.debug(" from: " + from + "' number" + number);
        }
        Talker tCallee = r.roomman.tm.getTalker(number, from);
        this.callee = tCallee;
        // The REFER data is attached to the new callee so notifications can be sent from it later.
        if (referDataIn != null) {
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
                    // The queue check runs once, and the "enterqueue" property is reset to "false"
                    // afterwards.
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
                        return noanswerForwerd(callFrom);
                    default:
                        if (Dump.DEBUG)
                            Dump.out.debug("Error occured but try to continue");
                    }
                }
            }
            if (enterToQue) {
                
                Properties prop = ui.getProperties();
                // While the call is queued, no-answer forwarding is restored from its "_org" copy,
                // or set to empty if there is none.
                prop.setProperty("noanswerforward", 
                        prop.getProperty("noanswerforward_org", ""));
                
                startQueuing(ui);
                return this;
            } else {
                boolean isConferrence = this.bConference;
                Phase p = this.callto(number, from);
                // If callto turned the call into a conference, the transfer counts as complete,
                // and tCallUp is joined to the talk.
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
                // When the transfer fails, a REFER-driven transfer gets notify 404 and goes back
                // to talking. A key-driven one starts transfer input again.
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
                    // The 200 notify is sent now only if the REFER source asks for an immediate
                    // notify; otherwise referData is kept for a later notify.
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

    static public boolean PARK_WITH_PICKUP_PREFIX = false;

    public Talker tCallUp;
    public Talker tTransferOperator = null; // transfer operator
    public ReferData referData = null;
    public MediaEx mxMain;
    public MediaEx mxCallUp;

    public static long WAIT_AFTER_ACTION = 3 * 1000L;

    @Override
    public Talker getCaller() {
        // This phase reports no caller.
        return null;
    }

    @Override
    public Talker getFromTalker() {
        if (this.tCallUp != null) {
            return this.tCallUp;
        }
        return mxMain.getMainTalkerChattingIfOnlyOne();
    }

    @Override
    public Talker getOperator() {
        return this.tTransferOperator;
    }

    /**
     * Lookup order: the single chatting main talker, then tCallUp, then the first main talker in a
     * snapshot of the room's talkers taken under the lock.
     */
    public Talker getMainTalkerOrSomeone() {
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
                final PickupRequest pr = (PickupRequest) e.obj;
                // A request that was already picked up or cancelled is ignored.
                if (pr.isPicked() || pr.canceled()) {
                    return this;
                }
                Talker to = null;
                Talker fromTarget = null;
                final String piciupMainNumber = pr.getPiciupMainNumber();
                // A pickup of this queue's main number is served at once.
                if (piciupMainNumber.equals(quser)) {
                    to = pr.pickup(r, (short) 2);
                }
                if (to == null) {
                    final String[] pickupNumbers = pr.getPickupNumbers();
                    // With no pickup list, the request matches the resource publisher of the main
                    // number. Only the first matching entry is looked at, and it must be in a
                    // state that can be picked up.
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

                // Only a PBX user may pick up. Any other picked talker is sent out of the room,
                // and the request is ignored.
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
}
