/*
 * Represents one party of a call inside a PBX room and runs as its own event thread. It owns a
 * SipTelephone, places or answers calls, plays prompts and hold music, and turns the phone's SIP
 * callbacks (ringing, talking, hold, REFER, hangup) into numbered PbxEvents posted to its Room.
 * Route settings from a RouteDistributor are read while the phone is initialized to choose RTP
 * relay, SRTP, codecs and video, and later steer Replaces or re-INVITE based identity updates.
 * Talkers can hang under a main talker to share mode and hold music; each keeps a status bitfield,
 * a join status and a per-class object map that also holds event listeners. Call-log bookkeeping
 * is shared with the TalkingRoom through its lockTalkerRef counter, raised when a call starts and
 * lowered once when it ends.
 */
package com.galvetix.pbx.fw.talker;

import com.galvetix.lite.ClassObjectMap;
import com.galvetix.lite.Lst;
import com.galvetix.lite.array.CharAry;
import com.galvetix.net.content.Content;
import com.galvetix.net.content.application.Sdp;
import com.galvetix.net.content.text.Plain;
import com.galvetix.net.sip.SIPheader;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.auth.AuthParam;
import com.galvetix.net.sip.common.SessionPhase;
import com.galvetix.net.sip.ua.PhoneAction;
import com.galvetix.net.sip.ua.RTPsenderBase;
import com.galvetix.net.sip.ua.SIPhandler;
import com.galvetix.pbx.PlayUtil;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.PhoneType;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.CallParameter;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.FwThread;
import com.galvetix.pbx.fw.MediaEx;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.PbxEventResponse;
import com.galvetix.pbx.fw.PbxPlayEvent;
import com.galvetix.pbx.fw.PbxThread;
import com.galvetix.pbx.fw.Phase;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.TalkerManager;
import com.galvetix.pbx.fw.TalkingRoom;
import com.galvetix.pbx.fw.phase.CallingPhase;
import com.galvetix.pbx.fw.phase.TalkingPhase;
import com.galvetix.pbx.fw.resource.EventManager;
import com.galvetix.pbx.fw.resource.linestatus.CallInfoStatusSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.NttCentrexSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.ResourceManager;
import com.galvetix.pbx.fw.resource.linestatus.ResourcePublisherInfo;
import com.galvetix.pbx.fw.resource.linestatus.ResourceStatusSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.SlaInterface;
import com.galvetix.pbx.fw.route.GuidanceAction;
import com.galvetix.pbx.fw.route.RouteAttribute;
import com.galvetix.pbx.fw.route.RouteDistributor;
import com.galvetix.pbx.fw.route.RouteRule;
import com.galvetix.pbx.fw.stack.PbxInviteHandlerInterface;
import com.galvetix.pbx.fw.stack.SendRequestEvent;
import com.galvetix.tel.CallParam;
import com.galvetix.tel.PlayParam;
import com.galvetix.tel.PlayResult;
import com.galvetix.tel.TelUtil;
import com.galvetix.tel.TelephoneEventManager;
import com.galvetix.tel.sip.InviteHandlerAttrib;
import com.galvetix.tel.sip.SIPuri;
import com.galvetix.tel.sip.SipCallInfo;
import com.galvetix.tel.sip.SipCallParam;
import com.galvetix.tel.sip.SipClient;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.tel.sip.stack.InviteHandlerBase;
import com.galvetix.tel.sip.stack.SIPclientEx;
import com.galvetix.tel.sip.stack.jni.InviteHandler;
import com.galvetix.tel.sip.stack.jni.RTPsenderExN;
import com.galvetix.util.ArrayUtil;
import com.galvetix.util.CharUtil;
import com.galvetix.util.NetUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.TraceMethodCalls;
import com.galvetix.util.Util;
import com.galvetix.util.event.EventObj;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * Works as a PbxThread whose own queue carries the talker events handled in processEvent and
 * mediaEvent, while room-level outcomes go to the Room's queue. As a TelephoneEventManager it
 * receives the phone's callbacks, and as an InviteHandlerAttrib it shapes outgoing SIP requests
 * and responses.
 */
public class Talker extends PbxThread implements TelephoneEventManager, InviteHandlerAttrib {

    /**
     * When true, every sendReInvite call logs a debug line with a method-call trace before the
     * request is queued.
     */
    public static boolean DEBUG_SEND_REINVITE = true;

    /**
     * Marker object whose runtime class, kept in CLASS_MARK_TEYRETREIVE, serves as its lookup key
     * in the per-talker object map.
     */
    public static Object MARK_TRYRETREIVE = new Lst();
    public static Class CLASS_MARK_TEYRETREIVE = MARK_TRYRETREIVE.getClass();

    /**
     * Longest time, in milliseconds, the answer event waits for the FwThread to finish its
     * incoming setup before answering anyway.
     */
    public static int INCOMING_WAIT = 5000;
    // replaced mark
    public static Object MARK_REPLACED = Dump.out;
    /**
     * Key class for the MARK_REPLACED object above: postReplaces stores that object with setObject
     * and tests getObject(CLASS_MARK_REPLACED) first, so a talker starts at most one replacement.
     */
    public static Class CLASS_MARK_REPLACED = MARK_REPLACED.getClass();
    /**
     * Delay in milliseconds before a phone-action transfer that arrived while the phase could not
     * transfer is re-posted to this talker and tried again.
     */
    public static long PHONEACTION_RETRY_INTERVAL = 900L;
    /**
     * Delay in milliseconds before event 205 is posted to a room this talker moves into; see
     * entry.
     */
    public static int DELAY_CHENGE_ROOM = 100;
    public static boolean JOINCHAT_DEBUG = false;
    public static boolean REINVITE_ONHOLD = false;
    public static boolean OUTBOUND_DIRECT_MODE = false;
    public static boolean INBAND_DTMF_OF_MS = true;
    /**
     * Pause in milliseconds before a REFER is processed; needsSleepBeforeRefer skips it for
     * park-orbit and park resource targets.
     */
    public static int TIME_SLEEP_BEFORE_REFER = 200;
    public static int MILLISEC_BEFORE_DTMF = 1850;
    /**
     * Hold and resume events from eventHold reach the room only after this many milliseconds.
     */
    public static int WAIT_A_LITTLE_HOLD = 200;

    public static int WAIT_RES_REINVITE = 24 * 1000;

    /**
     * Starting value of the redirect budget sCountRedirect; clones, redirect and replacement
     * talkers inherit the current count instead of this maximum.
     */
    public static short MAX_REDIRECT = 8;

    public static final String SOUND_HOLD = "hold";
    /**
     * Built with new String, so it equals SOUND_HOLD by text but is a distinct object. playSound
     * compares by identity, so passing this constant plays it as an ordinary sound (event 10021)
     * rather than through the hold-flow path (event 10040).
     */
    public static final String SOUND_HOLD_TRANSFER = new String(SOUND_HOLD);
    public static final String SOUND_INPUT = "input";

    public static final String SOUND_CALL = "call";

    public static final String SOUND_CONFIRM = "confirm";

    public static final String SOUND_ANOTHERCALL = "anothercall";

    public static final String SOUND_BUSY = "busy";

    public static final String SOUND_PARK = "park";

    /**
     * Call types: NONE means no TalkingRoom reference is held yet, START (-1) means a reference
     * was taken before a real type was known, and the positive values are the types written to the
     * call log.
     */
    public static final short CALLTYPE_NONE = 0;

    public static final short CALLTYPE_START = -1;

    public static final short CALLTYPE_IN = 1;

    public static final short CALLTYPE_OUT = 2;

    public static final short CALLTYPE_TRANSFER = 3;

    public static final short CALLTYPE_CALLPICKUP = 4;
    public static final short CALLTYPE_PARKPICKUP = 5;
    public static final short CALLTYPE_HOLDPICKUP = 6;

    public static final short CALLTYPE_JOINCONFERENCE = 7;

    public static final short CALLTYPE_SUPERVISE = 8;
    public static final short CALLTYPE_RETRIEVE = 9;
    public static final short CALLTYPE_MISSED_OUT = 10;

    /**
     * Read and written under the TalkingRoom's lockTalkerRef; once a positive value is stored,
     * setCallLog ignores later calls, so the first real type sticks.
     */
    public short calltype = CALLTYPE_NONE;

    /**
     * Set once in eventEndTalking to 1 (disconnect flag set) or -1; any non-zero value means the
     * end of the call was already logged, so setCallLog and later end events return early.
     */
    public short sEndTalking = 0;

    /**
     * Final SIP response code kept for logging; 0 means not yet known, and the negative values -1
     * and -2 are written by callFailed for failures detected locally.
     */
    public short responsecode = 0;
    public short q850code = 0;

    public SipTelephone phone;

    /**
     * room is where the talker sits now; roomorg keeps the first room entered and is what getRtId
     * reports.
     */
    protected Room room = null;
    protected Room roomorg = null;

    private FwThread fwThread = null;

    protected final RoomManager roomman;
    protected final String username;
    protected final String uriuser;
    protected final String sipuri;
    protected String vuriuser;
    protected String vsipuri;

    /**
     * Generation counter for playback. Each play event carries the value current when it was
     * posted, and preventPlay increments it, so queued plays and running play loops from an older
     * generation stop.
     */
    private byte playingCycle = 0;

    /**
     * Route name and resource copied in setRouteDistributor, or null when the distributor has no
     * route rule; matchRoute is passed to call logging.
     */
    public String matchRoute = null;
    public String matchRouteResource = null;

    public Object callingUserPhase = null;

    // mode
    public static final byte MODE_NORMAL = 0;
    public static final byte MODE_INPUT = 1;
    public static final byte MODE_PARKING = 2;
    public static final byte MODE_CONFIRM = 3;
    public static final byte MODE_SENDDTMF = 4;
    /**
     * This talker's own mode; getMode and setMode defer to the top main talker, except that
     * CONFIRM and SENDDTMF are always kept locally.
     */
    private byte mode = MODE_NORMAL;

    public byte mxGroup = 0;

    public static final byte PHONE_ACTION_STATUS_NONE = 0;
    public static final byte PHONE_ACTION_STATUS_TRANSFER = 1;
    public static final byte PHONE_ACTION_STATUS_TRANSFER_AUTO = 2;
    public static final byte PHONE_ACTION_STATUS_TRANSFER_AUTO_EARLY_MEDIA = 3;
    /**
     * One of the PHONE_ACTION_STATUS values; non-zero only while a transfer started by a phone
     * action is running, so the raiseEvent methods report its outcome once and reset it to NONE.
     */
    public byte bPhoneActionTransfer = 0;

    public boolean bOtherUser = false;

    public boolean bInfoDtmf = true;

    /**
     * Starts from Setting and is replaced in initPhone from WebRTC or route settings; value 1
     * makes needsRtpRelay true, canReInvite false and enables isSendRTCP.
     */
    public byte modeRtp = (byte) Setting.getRtpMode();

    public boolean bThruInvite = false;

    public final static short DTMF_NONE = 0;
    public final static short DTMF_RTP = 1;
    public final static short DTMF_INFO = 2;

    /**
     * Remaining redirect budget, starting at MAX_REDIRECT and carried over to derived talkers.
     */
    public short sCountRedirect = MAX_REDIRECT;

    /**
     * RouteDistributor of the matched route; most route-dependent getters fall back to Setting
     * when it is null or has no route rule.
     */
    protected RouteDistributor rd = null;

    /**
     * Makes releaseConnection release the distributor at most once, although it is called from
     * many paths.
     */
    protected boolean rdReleased = false;

    /**
     * The sound currently playing, or the marker text join-playgroup while this talker hears
     * another talker's music through its RTP sender group; null means nothing is playing.
     */
    public Object soundMusicPlaying = null;

    public byte bChatAudioEx = 0;

    // chars
    private char[] functionChars = null;

    // attributes
    public static final short ATTRIB_SPEAK = 1;
    public static final short ATTRIB_LISTEN = 2;
    public static final short ATTRIB_SPEAK_FILTER = 4;

    public long lastKeepAlive = 0;

    // mediaEx
    public MediaEx mediaEx = null;

    /**
     * Outbound call parameters, created lazily by initTscp or newSipCallParam and reused when the
     * talker calls again.
     */
    public SipCallParam tscp = null;

    /**
     * Invite handler of the current dialog, taken from the phone in initPhone or set in
     * eventBeforeCall; many methods return early while it is null.
     */
    public InviteHandlerBase ih = null;

    private boolean bRingingCount = false;

    public boolean bEnterResource = false;

    // Join Status
    public static final short JOINSTATUS_NONE = 0;
    public static final short JOINSTATUS_CALLER = 1;
    public static final short JOINSTATUS_CALLPICKUP = 2;
    public static final short JOINSTATUS_CALLPARK_PICKUP = 3;
    public static final short JOINSTATUS_HOLD_PICKUP = 4;
    public static final short JOINSTATUS_JOINCALL = 5;
    public static final short JOINSTATUS_JOINCALL_ANSWERSUCCESS = 6;
    public static final short JOINSTATUS_JOINCALL_ANSWERPENDDING = 7;
    public static final short JOINSTATUS_JOIN_REFER_REPLACE_ENTER = 8;
    public static final short JOINSTATUS_MOVE_ROOM = 9;

    public static final short JOINSTATUS_TALKING = 10;
    public static final short JOINSTATUS_JOIN_CONFERENCE = 11;
    public static final short JOINSTATUS_RESERVATION = 12;

    public static final short JOINSTATUS_CALLER_KNOCKKNOCK = 15;

    public static final short JOINSTATUS_DISCONNECTING = 16;
    public static final short JOINSTATUS_DISCONNECTED = 17;

    public static final short JOINSTATUS_CALLEE = 100;
    public static final short JOINSTATUS_CONFERENCE_CALLEE = 101;
    public static final short JOINSTATUS_RETRIEVE_CALLEE = 102;
    public static final short JOINSTATUS_SUPERVISOR_CALLEE = 103;
    public static final short JOINSTATUS_CALLBACK_CALLEE = 104;
    public static final short JOINSTATUS_CALLPARK_PICKUP_CALLEE = 105;
    public static final short JOINSTATUS_CALLBACK_MAIN = 106;
    public static final short JOINSTATUS_SUPERVISOR_CALLEE_ANSWERED = 107;
    public static final short JOINSTATUS_RECORDER_CALLEE = 108;
    public static final short JOINSTATUS_RECORDER_ANSWERED = 109;
    public static final short JOINSTATUS_KNOCKKNOCK = 110;
    public static final short JOINSTATUS_RING_DELAY = 111;
    public static final short JOINSTATUS_CONFERENCE_RING_DELAY = 112;
    public static final short JOINSTATUS_CONFERENCE_KNOCKKNOCK = 113;
    public static final short JOINSTATUS_REPLACE_CALL = 114;

    public static final short JOINSTATUS_ONHOLDSPEAKER_CALLEE = 118;
    public static final short JOINSTATUS_ONHOLDSPEAKER_ANSWERED = 119;
    /**
     * Stored as a byte, so setJoinStatus narrows its short argument; every constant above is below
     * 128, and isCalleeOfJoinStatus relies on callee values being 100 or more.
     */
    protected byte sJoinStatus = JOINSTATUS_NONE;

    /**
     * Bitfield behind the setX/isX pairs below: 1 out, 2 in talk, 4 joined, 8 calling, 16 hold
     * from phase thread, 32 reported hold, 64 waiting, 128 media server, 256 do not disconnect
     * after. It starts at 1, so isOut is true until setOut(false).
     */
    private short sStatus = 1;

    public Object oJoinInfo = null;

    protected ResourcePublisherInfo rpi;
    protected ResourcePublisherInfo rpiUser;

    protected String owneruser = null;

    private ClassObjectMap additionalObjects = null;

    /**
     * Id drawn from tidcounter under the class lock in the constructor; appears in logs, getRtId,
     * session info and media server headers.
     */
    public final int tid;
    public static int tidcounter = 0;

    /**
     * Parent in the talker group tree; null marks a main talker, and setMainTalker refuses a
     * parent that would create a cycle.
     */
    protected User mainTalker = null;

    protected SessionPhase sessionphase;

    public Talker takerCalleeNext = null;

    /**
     * Cached answer of replacesSupported: -1 not decided, 0 off, 1 start an INVITE with Replaces,
     * 2 rewrite the identity by re-INVITE; stopReplaces forces 0.
     */
    protected byte supportReplaces = -1;

    /**
     * Set to 1 when replacesTalker rewrites the identity; the next sendReInvite consumes it and
     * queues a request without the link-address flag.
     */
    protected byte sdpUpdated = 0;

    /**
     * Becomes 1 when initPhone keeps payload 18 in the offer because the concurrent G729 limit
     * allowed it; useG729 reads it.
     */
    public byte bG729License = 0;

    // OnHold User File
    public byte bOnHoldMedia = 0;

    /**
     * Talker this one was created to replace; callFailed calls stopReplaces on it so the original
     * tries no further replacement.
     */
    public Talker replacedOriginalTalker = null;

    /**
     * Counterpart recorded by setTheOtherTalkerAndReplace; needReplaceFrom becomes true when the
     * counterpart's URI user differs from the user this talker shows, so an identity update is
     * wanted.
     */
    public Talker theothertalker = null;
    public boolean needReplaceFrom = false;

    public static int DELAY_TRY_REPLACE = 450;
    public static int DELAY_DISCONNECT_AFTER_MERGE = 300;

    /**
     * RTP sender of the talker whose sender group this talker's sender joined in joinPlayGroup;
     * musicStop removes this talker's sender from it again.
     */
    protected RTPsenderExN senderGroup = null;

    // play
    protected long timePlayStart = 0;

    /**
     * Minimum play time in milliseconds before a prompt is stopped: preventPlay and buttIn sleep
     * out whatever is left of this window after timePlayStart before calling phone.prevent.
     */
    protected static int DELAY_PREVENT = 200;

    public static int SLEEP_WHEN_NO_FILE = 500;

    /**
     * Name of the short lead-in file played before DTMF and command playback in mediaEvent.
     */
    public static String PLAY_START_SLEEP = "120ms";

    /**
     * Talker whose invite handler is linked into this one's as main ex handler;
     * pendingTalkerExMain stays true while that link, or its removal, waits for both handlers to
     * be initialized.
     */
    public Talker talkerExMain;
    public boolean pendingTalkerExMain = false;

    public int hcounter = 0;

    /**
     * Reason header value that composeRequestPacket adds to every CANCEL request.
     */
    public static String REASON_CALL_COMPLETED_ELSEWHERE = "SIP ;cause=200 ;text=\"Call completed elsewhere\"";

    /**
     * Example: tid 42 gives 42 before any room is entered, and 7-42 once the first room, id 7, is
     * recorded in roomorg.
     */
    public String getRtId() {
        return (roomorg == null) ? String.valueOf(tid) : String.valueOf(roomorg.roomid) + "-"
                + String.valueOf(tid);
    }

    // ///////////////////////////////////////
    // status
    // ///////////////////////////////////////
    public void setOut(boolean b) {
        // Bit 0 holds the outbound flag. Example: sStatus 3 with b false gives (3 & 0xFFFE) | 0 =
        // 2, leaving the in-talk bit untouched.
        sStatus = (short) ((sStatus & 0xFFFE) | (b ? 1 : 0));
    }

    public boolean isOut() {

        return (sStatus & 1) != 0;
    }

    public void setInTalk(boolean b) {
        // The class-wide lock serializes the read-modify-write of sStatus across all talkers so
        // concurrent setters do not lose each other's bits. Example: sStatus 1 with b true gives
        // (1 & 0xFFFD) | 2 = 3.
        synchronized (Talker.class) {
            sStatus = (short) ((sStatus & 0xFFFD) | (b ? 2 : 0));
        }
    }

    public boolean isInTalk() {
        return (sStatus & 2) != 0;
    }

    public void setPJoined(boolean b) {
        synchronized (Talker.class) {

            // Bit 2 (value 4) records that this talker has joined its main talker's group;
            // isJoinedTalker requires it together with the parent link.
            sStatus = (short) ((sStatus & 0xFFFB) | (b ? 4 : 0));
        }
    }

    public boolean isPJoined() {
        return (sStatus & 4) != 0;
    }

    public void setCalling(boolean b) {
        synchronized (Talker.class) {
            // Bit 3 (value 8) is set while an outbound call is being placed and cleared when
            // talking starts or the call fails; disconnected uses it to choose between callFailed
            // and a plain hangup event.
            sStatus = (short) ((sStatus & 0xFFF7) | (b ? 8 : 0));
        }
    }

    public boolean isCalling() {
        return (sStatus & 8) != 0;
    }

    public void setOnHoldWithPhaseThread(boolean b) {
        synchronized (Talker.class) {
            // Bit 4 (value 16) mirrors the phone's onHold flag captured in initPhone;
            // updateOnHoldStatus treats it as on hold whatever the phase.
            sStatus = (short) ((sStatus & 0xFFEF) | (b ? 16 : 0));
        }
    }

    public boolean isOnHoldWithPhaseThread() {
        return (sStatus & 16) != 0;
    }

    public void setOnHoldStatus(boolean b) {
        synchronized (Talker.class) {
            // Bit 5 (value 32) is the hold state last reported to the room, so updateOnHoldStatus
            // posts only when it changes.
            sStatus = (short) ((sStatus & 0xFFDF) | (b ? 32 : 0));
        }
    }

    public boolean isOnHoldStatus() {
        return (sStatus & 32) != 0;
    }

    public void setWaiting(boolean b) {
        synchronized (Talker.class) {
            // Bit 6 (value 64) is true only while event 1010 blocks in waitSpecificEvent.
            sStatus = (short) ((sStatus & 0xFFBF) | (b ? 64 : 0));
        }
    }

    public boolean isWaiting() {
        return (sStatus & 64) != 0;
    }

    // MediaServer
    public void setMediaServer(boolean b) {

        synchronized (Talker.class) {
            // Bit 7 (value 128) is set by newSipCallParam when the target is sent to the media
            // server domain; such legs get SRTP 0 in eventBeforeCall and may be kept out of
            // Replaces by Setting.REPLACE_MEDIASERVER.
            sStatus = (short) ((sStatus & 0xFF7F) | (b ? 128 : 0));
        }

    }

    public boolean isMediaServer() {
        return (sStatus & 128) != 0;
    }

    public void setDontDisconnectAfter(boolean b) {
        synchronized (Talker.class) {
            // Bit 8 (value 256); the mask 0xFEFF keeps every other bit.
            sStatus = (short) ((sStatus & 0xFEFF) | (b ? 256 : 0));
        }
    }

    public boolean isDontDisconnectAfter() {
        return (sStatus & 256) != 0;
    }

    public boolean isCalleeOfJoinStatus() {
        // Callee join statuses are exactly the values from 100 up, so a range test replaces a
        // list.
        return (sJoinStatus >= JOINSTATUS_CALLEE);
    }

    public boolean canPickedJoinStatus() {
        // The literals are JOINSTATUS_CALLEE, CONFERENCE_CALLEE, SUPERVISOR_CALLEE,
        // CALLBACK_CALLEE and CALLPARK_PICKUP_CALLEE; other callee states, such as RETRIEVE_CALLEE
        // (102), cannot be picked.
        switch (sJoinStatus) {
        case 100:
        case 101:
        case 103:
        case 104:
        case 105:
            return true;
        default:
            return false;
        }
    }

    // /////////////////////////////////////////////////
    // Constructer
    // /////////////////////////////////////////////////
    public Talker(RoomManager roomman, String username, String sipuri, String vsipuri) {
        // Takes the next id under the class lock; when the counter overflows to zero or below it
        // restarts at 1, so ids stay positive but can repeat after wrap-around.
        synchronized (Talker.class) {
            tidcounter++;
            if (tidcounter <= 0) {
                tidcounter = 1;
            }
            tid = tidcounter;
        }
        this.roomman = roomman;

        this.sipuri = sipuri;
        // uriuser is the user part of sipuri and becomes the display user when no username is
        // passed.
        this.uriuser = SipUtil.getUserInUri(this.sipuri);

        if (username == null) {
            this.username = uriuser;
        } else {
            this.username = username;
        }

        this.vsipuri = vsipuri;
        this.vuriuser = SipUtil.getUserInUri(this.vsipuri);

        // init runs last, after every final field is assigned.
        init(roomman.sv.etmTalker);
    }

    public Talker cloneTalker() {
        // Copies only identity, owner user and the remaining redirect budget; room, phone, route
        // and status all start fresh.
        Talker tk = new Talker(roomman, username, sipuri, vsipuri);
        tk.owneruser = owneruser;
        tk.sCountRedirect = sCountRedirect;
        return tk;
    }

    public Talker replaceTalker(String newvsipuri) {
        try {
            // Same identity with a new visible URI, a back link in replacedOriginalTalker and the
            // same ex-main talker, so the replacement shares the original's media link; returns
            // null if construction throws.
            Talker tk = new Talker(roomman, username, sipuri, newvsipuri);
            tk.owneruser = owneruser;
            tk.sCountRedirect = sCountRedirect;

            tk.replacedOriginalTalker = this;
            tk.talkerExMain = talkerExMain;

            return tk;
        } catch (Exception e) {
            Dump.out.error("", e);
        }
        return null;
    }

    public Talker redirectTalker(String sipuri) {
        // The target comes from the talker manager; owner user is copied only onto non-user
        // talkers, while the redirect budget always carries over.
        Talker tk = roomman.tm.getTalker(sipuri, vsipuri);
        if (!tk.isUser()) {
            tk.owneruser = owneruser;
        }
        tk.sCountRedirect = sCountRedirect;
        return tk;
    }

    public String getPnumber() {
        return null;
    }

    /**
     * Records tk as the counterpart of this leg and, when the shown identity differs from tk's
     * user, asks the room to replace this leg's identity.
     */
    public void setTheOtherTalkerAndReplace(Talker tk) {

        try {

            SipTelephone p = phone;
            if (p == null) {
                return;
            }

            // Goes further only when the phone status is 1, or 3 with REPLACES_BEFORE_CONNECT; in
            // status 4 tk is still recorded as ex-main talker when the phone has no direct phone,
            // then the method stops. Past the gate the same ex-main rule applies, then
            // replacesSupported, a non-null tk, the media server rule and a non-conference calling
            // phase are required.
            int pstatus = p.getStatus();
            if (!(pstatus == 1 || (Setting.REPLACES_BEFORE_CONNECT
                    && pstatus == 3))) {

                if (pstatus == 4
                        && p.getDirectPhone() == null) {
                    setExMainTalker(tk);
                }

                return;

            }
            if (p.getDirectPhone() == null) {
                setExMainTalker(tk);
            }

            short br = replacesSupported();

            if (br == 0) {
                return;
            }

            if (tk == null) {
                return;
            }

            if (!Setting.REPLACE_MEDIASERVER && tk.isMediaServer()) {
                return;
            }

            theothertalker = tk;

            // ph stays 0 unless tk's room is in a CallingPhase; with REPLACES_ONLY_TALKING_STATUS
            // set, only phase status 300 lets the replace event go out.
            short ph = 0;
            CallingPhase phone = null;
            Room tr = tk.getRoom();

            if (tr instanceof Room) {
                Room room1 = tr;
                phone = (CallingPhase) room1.getCurrentPhase();

                if (phone instanceof CallingPhase
                        && phone.bConference) {
                    // conference status
                    return;
                }
            }

            // An update is needed only when the counterpart's URI user differs from the user this
            // talker currently shows its peer.
            if (false == theothertalker.getUriUser().equals(getVUriUser())) {

                if (Dump.DEBUG) {
                    Dump.out.debug("Replaces the URI this.vuser:" + getVUriUser()
                            + ", theothertalker.user:" + theothertalker.getUriUser());
                    Dump.out.debug("this:" + this);
                    Dump.out.debug("theothertalker:" + theothertalker);
                }
                needReplaceFrom = true;
                if (phone != null) {
                    ph = phone.getStatus();
                }
                if (Setting.REPLACES_ONLY_TALKING_STATUS == false
                        || ph == 300) {
                    // The replace event goes out only after a call type is assigned; before that,
                    // setCallLog posts it when the type arrives, because needReplaceFrom is
                    // already set. bEnterResource chooses the plain try-replace event over the
                    // check-and-try one.
                    if (isCallTypeAssigined()) {
                        if (bEnterResource) {
                            room.postEventTryReplace(PbxEvent.eventTryReplace);
                        } else {
                            room.postEventTryReplace(PbxEvent.eventCheckAndTryReplace);
                        }
                    }
                }

            }
        } catch (Exception e) {
            Dump.out.error("", e);
        }
    }

    public Talker getTheOtherTalker() {
        return theothertalker;
    }

    // ///////////////////////////////////////////
    // Start Control
    // ///////////////////////////////////////////
    public final boolean start(SipTelephone phone) {

        // Binds the phone, prepares it and then lets the subclass initialize; a false initPhone
        // aborts, and any throwable releases the route connection and returns false.
        try {
            this.phone = phone;
            if (false == initPhone()) {
                return false;
            }
            initialize();
            return true;

        } catch (Throwable t) {
            try {
                releaseConnection();
            } catch (Throwable t0) {
            }
            Dump.out.error("", t);
            return false;
        }
    }

    /**
     * Order matters: the invite handler is captured first so setLogStart and the ex-main link can
     * use it, then payload, crypto, codec and video settings are pushed into the phone before
     * initMediaInfo.
     */
    protected boolean initPhone() {
        if (ih == null) {
            ih = phone.getSIPhandler();
            setLogStart();
            if (talkerExMain != null) {
                InviteHandlerBase ieex = talkerExMain.ih;
                if (ih != null && ieex != null
                        && ih.isInitialized() && ieex.isInitialized()) {
                    ih.setMainExHandler(ieex, (short) 0);
                    if (Dump.DEBUG) {
                        Dump.out.debug("setMainExHandler " + talkerExMain.getUser() + " to "
                                + getUser() + " at initPhone");
                    }
                }
            }
        }

        // SET PROPERTY TO PHONE
        phone.setUseRemotePayload(getUseRemotePayload());

        // WebRTC routes force relay mode 1 and fixed SRTP, ICE, DTLS-SRTP and feedback values;
        // other routes take relay mode and SRTP from the route rule, where -1 means fall back to
        // Setting.
        boolean bwebrtc = getWebRTC();
        if (bwebrtc) {
            // for WebRTC
            modeRtp = 1;
            phone.setSrtp((byte) 0);
            phone.setIce((byte) 8);
            phone.setDtlsSrtp((byte) 32);
            phone.setFb((byte) 128);
        } else {
            byte mode = getRtpRelay();
            if (mode == -1) {
                mode = (byte) Setting.getRtpMode();
            }

            byte srtp = getSrtp();
            if (srtp == -1) {
                srtp = (byte) Setting.SRTP;
            }

            // When the global crypto session count has reached its maximum, SRTP setting 1 drops
            // to plain RTP while setting 2 makes initPhone return false.
            if (InviteHandler.cryptoSessionTotal >= InviteHandler.MAX_CRYPTO_SESSION) {
                if (srtp == 1) {
                    srtp = 0;
                } else if (srtp == 2) {
                    return false;
                }
            }
            // Any non-zero SRTP setting forces relay mode 1.
            if (srtp != 0) {
                mode = 1;
            }

            modeRtp = mode;
            phone.setSrtp(srtp);

        }

        // Payload 18 stays in the list only while the room manager allows another concurrent G729
        // session; then bG729License is set and the room's counter refreshed. Example: payloads
        // {0, 8, 18, 101} without capacity become {0, 8, 101}.
        byte[] payloads = getAudioPayload();
        int index = Util.getArrayIndexOf(payloads, (byte) 18);
        if (index >= 0) {
            boolean g729Available = roomman.canHaveMoreConcurrentG729();
            if (!g729Available) {
                payloads = ArrayUtil.removeAt(payloads, index);
            } else {
                bG729License = 1;
                if (room != null) {
                    room.bConcurrentG729CounterChanged = true;
                    room.updateConcurrentG729Counter();
                }
            }
        }

        // A non-zero route or Setting video type gives 7; otherwise a WebRTC leg gets 1 only when
        // the last received SDP contains a video media description.
        byte vtype;
        if (getVideoType() != 0) {
            vtype = 7;
        } else {
            vtype = 0;

            if (bwebrtc) {
                if (ih != null) {
                    Sdp sdp = ih.getLastReceivedSdp();
                    if (sdp != null) {
                        if (null != sdp.takeMediaDesc("video")) {
                            vtype = 1;
                        }
                    }
                }
            }
        }

        phone.initMediaInfo(payloads, vtype);
        initializeRTPResponsePort();

        // From here on the phone reports call events to this talker through the
        // TelephoneEventManager methods.
        phone.setTelephoneEventManager(this);

        bPhoneActionTransfer = 0;
        if (ih != null) {
            // Copies the phone's current hold flag into status bit 16 for updateOnHoldStatus.
            setOnHoldWithPhaseThread(phone.onHold);
        }
        return true;
    }

    /**
     * RTCP is sent only in relay mode 1; there a route rule value 0 or 1 decides, and any other
     * value falls back to Setting.RTCP_SEND.
     */
    public boolean isSendRTCP() {
        if (modeRtp == 1) {
            return getRTCP();
        }
        return false;
    }

    protected boolean getRTCP() {
        if (rd != null) {
            RouteRule rr = rd.getRouteRule();
            if (rr != null) {
                switch (rr.getRtcpSend()) {
                case 0:
                    return false;
                case 1:
                    return true;
                }
            }
        }
        return Setting.RTCP_SEND;
    }

    /**
     * Route environment first: pbx.dtmf.inband.disabled=true sets receive DTMF type 2, and a
     * non-empty rtp.follow.remoteaddr decides directly, only the exact text false turning it off.
     * Otherwise Setting.RTP_RESPONSE_PORT 0 or 1 is used as is and any other value defers to
     * RTP_RESPONSE_PORT_AUTO.
     */
    protected void initializeRTPResponsePort() {

        if (rd != null) {
            if ("true".equals(rd.getEnvVal("pbx.dtmf.inband.disabled"))) {
                phone.setRecvDtmfType((short) 2);
            }

            String rtpFollowRemoteAddr = rd.getEnvVal("rtp.follow.remoteaddr");
            if (rtpFollowRemoteAddr != null && rtpFollowRemoteAddr.length() > 0) {
                if ("false".equals(rtpFollowRemoteAddr)) {
                    phone.setRtpResponsePort(false);
                    return;
                } else {
                    phone.setRtpResponsePort(true);
                    return;
                }
            }
        }

        switch (Setting.RTP_RESPONSE_PORT) {
        case 0:
            phone.setRtpResponsePort(false);
            break;
        case 1:
            phone.setRtpResponsePort(true);
            break;
        default:
            phone.setRtpResponsePort(Setting.RTP_RESPONSE_PORT_AUTO);
            break;
        }
    }

    /**
     * Route rule value -1 means unset; 1 means true and any other value false.
     */
    protected boolean getUseRemotePayload() {
        if (rd != null) {
            RouteRule rr = rd.getRouteRule();
            if (rr != null) {
                short t = rr.useRemotePayload();

                if (t != -1) {
                    return t == 1;
                }
            }
        }
        return Setting.USE_REMOTE_PAYLOAD;
    }

    /**
     * A non-empty payload list from the route rule replaces the system payloads entirely rather
     * than merging with them.
     */
    protected byte[] getAudioPayload() {

        byte[] layfact = null;
        if (rd != null) {
            RouteRule rt = rd.getRouteRule();
            if (rt != null) {
                byte[] bts = rt.getPayload();
                if (bts != null && bts.length > 0) {
                    return bts;
                }
            }
        }

        return Setting.getPayload(roomman.sv);
    }

    protected byte getVideoType() {
        if (rd != null) {
            RouteRule rt = rd.getRouteRule();
            if (rt != null) {
                byte vt = rt.getVideoType();
                if (vt != -1) {
                    return vt;
                }

            }
        }
        return Setting.VIDEO_TYPE;
    }

    /**
     * -1 means the route did not set relay mode, and initPhone then uses Setting.getRtpMode().
     */
    protected byte getRtpRelay() {
        if (rd != null) {
            RouteRule rt = rd.getRouteRule();
            if (rt != null) {
                return rt.getRtpRelay();
            }
        }
        return -1;
    }

    /**
     * -1 means the route did not set SRTP, and initPhone then uses Setting.SRTP.
     */
    protected byte getSrtp() {
        if (rd != null) {
            RouteRule rt = rd.getRouteRule();
            if (rt != null) {
                return rt.getSrtp();
            }
        }
        return -1;
    }

    protected boolean getWebRTC() {
        if (rd != null) {
            return "true".equals(rd.getEnvVal("webrtc"));
        }
        return false;
    }

    /**
     * Route environment value for key, or null when no route is set or the key is missing.
     */
    public String getProp(String key) {
        if (rd != null) {
            String val = rd.getEnvVal(key);
            if (val != null) {
                return val;
            }
        }
        return null;
    }

    /**
     * bInfoDtmf becomes true exactly when modeRtp is not 1; it is recomputed each time a route
     * distributor is set.
     */
    public void initializeRtpAndDtmfMode() {
        bInfoDtmf = (modeRtp != 1);
    }

    public boolean canReInvite() {
        return (modeRtp != 1);
    }

    /**
     * True when media must pass through here: relay mode 1, a call-back leg with no call type yet,
     * speaking or listening off, a speak filter, or an inbound call whose INVITE had no SDP.
     * Example: an inbound leg with mode 0, both directions open, a bound handler and no received
     * SDP returns true from the last check.
     */
    public boolean needsRtpRelay() {
        boolean needMuteHandling = (modeRtp == 1)
                || ((calltype == CALLTYPE_NONE)
                && (sJoinStatus == JOINSTATUS_CALLBACK_CALLEE || sJoinStatus == JOINSTATUS_CALLBACK_MAIN))
                || (!canSpeak()) || (!canListen()) || hasSpeakFilter();

        if (needMuteHandling) {
            return true;
        } else {
            // MediaServer and inbound
            if (phone != null && !phone.isOutbound()) {
                if (ih != null
                        && ih.getLastReceivedSdp() == null) {
                    // INVITE with no sdp
                    return true;
                }

            }
            return false;
        }
    }

    /**
     * Passes the given 18x code through only when already disconnected; otherwise always answers
     * 180.
     */
    public int get18xResponse(int respose18x, boolean disconnected) {
        if (disconnected) {
            return respose18x;
        }
        return 180;
    }

    /**
     * Reports the confirmed state to the resource manager, then makes this talker the owner of its
     * route publisher info when that info belongs to another talker.
     */
    public void startSession() {
        FwService.rscman.stateConfirmed(room.roomman, room, this);

        if (rpi != null && rpi.talker != this) {
            rpi.owner = this;
        }
    }

    public void enterRoomCompleted() {
    }

    /**
     * Takes one TalkingRoom reference when a call first starts: calltype moves from NONE to START
     * under lockTalkerRef, so repeated calls from initPhone, eventBeforeCall and entry count once.
     * Without a room nothing is counted.
     */
    public void setLogStart() {
        TalkingRoom troom = (TalkingRoom) room;

        if (troom == null) {
            return;
        }

        synchronized (troom.lockTalkerRef) {
            if (calltype != CALLTYPE_NONE) {
                return;
            }
            calltype = CALLTYPE_START;
            ((TalkingRoom) room).incTalkerRefCount();
        }
    }

    /**
     * Once a positive type is stored, later calls are ignored. After storing it, event 202 is
     * posted unless the end of talk was already logged, and a user waiting to replace its identity
     * gets its replace event now.
     */
    public void setCallLog(short calltype) {
        TalkingRoom troom = (TalkingRoom) room;
        synchronized (troom.lockTalkerRef) {
            if (this.calltype > 0) {
                return;
            }

            this.calltype = calltype;

            if (this.calltype == CALLTYPE_NONE) {
                return;
            }
            if (sEndTalking != 0) {
                return;
            }
            if (room != null) {
                if (this.calltype == CALLTYPE_NONE) {
                    ((TalkingRoom) room).incTalkerRefCount();
                }
                postRoomEvent(new PbxEvent(202, this, null));
                if (isUser()) {
                    User u = (User) this;
                    if (u.needReplaceFrom) {
                        if (u.bEnterResource) {
                            room.postEventTryReplace(PbxEvent.eventTryReplace);
                        } else {
                            room.postEventTryReplace(PbxEvent.eventCheckAndTryReplace);
                        }
                    }
                }
            } else {
                Dump.out.error("Talker.setCallLog() room=null");
            }
        }
    }

    /**
     * Mode 1 starts a new INVITE with Replaces via postReplaces. Mode 2 keeps the dialog and
     * rewrites the shown identity: a Remote-Party-ID value is built from the new user and this
     * leg's own domain and port, stored, the SDP marked updated and the room asked for a
     * re-INVITE. Example: 201 with own domain D and port P gives "201" <sip:201@D:P>;privacy=off.
     */
    public boolean replacesTalker(Room room, String replaceVSipuri) {
        short repT = replacesSupported();
        switch (repT) {
        case 1:
            postReplaces(room, this, ih, replaceVSipuri);
            return true;

        case 2:
            SIPuri suri = null;
            // A value with '@' after its first character is parsed as a URI; otherwise it is a
            // bare user, with text up to the first colon dropped when URI_REMOVE_COLON is set and
            // angle brackets trimmed.
            if (replaceVSipuri.indexOf('@') > 0) {
                suri = SIPuri.toURI(replaceVSipuri);
            }
            SIPuri minesuri = SIPuri.toURI(ih.headerUrlMine);

            String name, user;

            if (suri != null) {
                user = suri.getUser();
                name = suri.getName();
            } else {
                user = replaceVSipuri;
                int colonPos = user.indexOf(':');
                if (colonPos >= 0 && Setting.URI_REMOVE_COLON) {
                    user = user.substring(colonPos + 1);
                }
                user = StringUtil.removeBack(user, ">");
                user = StringUtil.removeHead(user, "<");
                name = user;
            }

            if (name.length() == 0) {
                name = user;
            }

            StringBuffer useruri = new StringBuffer(ih.headerUrlMine.length() + 10);
            useruri.append('\"').append(name).append("\" <sip:").append(user).append('@').append(minesuri.getDomain());
            String sport = minesuri.getPort();
            if (sport.length() > 0) {
                useruri.append(':');
                useruri.append(sport);
            }
            useruri.append(">;privacy=off");

            setVUri(useruri.toString(), user);

            ((com.galvetix.pbx.fw.stack.mediarelay.jni.InviteHandler) ih).setRemotePartyID(useruri
                    .toString());

            sdpUpdated = 1;

            room.checkSendReInvite = true;
            return true;

        default:
            return false;
        }
    }

    /**
     * Builds a Replaces value from the replaced dialog as callid;to-tag=tagYou;from-tag=tagMine
     * and places a new talker carrying it into the room. Does nothing for talkers already marked
     * replaced, without a handler, finished, disconnecting or disconnected.
     */
    public static void postReplaces(Room room, Talker replacedtk, InviteHandlerBase replacedsh,
            String replaceVSipuri) {
        if (null != replacedtk.getObject(CLASS_MARK_REPLACED)) {
            return;
        }
        // Set before the guards below, so the room marks its resources for update even when no
        // replacement starts.
        room.penddingResourceUpdate = true;

        if (replacedsh == null || replacedtk.isFinished() || (replacedtk.getJoinStatus()) == JOINSTATUS_DISCONNECTING
                || (replacedtk.getJoinStatus()) == JOINSTATUS_DISCONNECTED) {
            return;
        }

        String callID_src = replacedsh.callid;

        String tag_to = replacedsh.tagYou;
        String tag_from = replacedsh.tagMine;

        StringBuilder rep = new StringBuilder(callID_src.length() + tag_to.length()
                + tag_from.length() + 18);

        rep.append(callID_src).append(";to-tag=").append(tag_to).append(";from-tag=").append(tag_from);

        // The replacement keeps the replaced talker's route publisher info without taking
        // ownership of it.
        Talker conphone = replacedtk.replaceTalker(replaceVSipuri);
        conphone.setJoinStatus(JOINSTATUS_REPLACE_CALL);

        ResourcePublisherInfo rpi = replacedtk.getRouteRPI();
        if (rpi != null) {
            conphone.setRouteRPIWithoutReplaceingOwner(rpi);
        }
        conphone.initTscp();

        // The replacement's INVITE carries the built Replaces header and rings at most
        // REPLACES_RINGERTIME.
        conphone.tscp.setExHeader("Replaces", rep.toString());
        conphone.tscp.setTimeout(Setting.REPLACES_RINGERTIME);

        // Only after the replacement enters the room is the original marked replaced; a former
        // callee's replacement is also entered in the calling phase's callee table before event 9
        // is posted.
        if (room.enterRoom(conphone, -1, false)) {

            if ((replacedtk.getJoinStatus()) == JOINSTATUS_CALLEE) {
                CallingPhase.putInHash(((CallingPhase) conphone.getRoom()
                        .getCurrentPhase()).hashUriCallees,
                        conphone);
            }
            replacedtk.setObject(MARK_REPLACED);
            room.postEvent(new PbxEvent(9, conphone, null));

        }
    }

    /**
     * Only positive types count, so START (-1) is not an assigned call type.
     */
    public boolean isCallTypeAssigined() {
        return calltype > 0;
    }

    /**
     * Phone statuses 1 to 4 count as active; 0, which is also returned without a phone, and any
     * other value do not.
     */
    public boolean isPhoneActive() {
        int phoneStatus = getPhoneStatus();
        return phoneStatus == 2
                || phoneStatus == 4
                || phoneStatus == 3
                || phoneStatus == 1;
    }

    public int getPhoneStatus() {
        if (phone == null) {
            return 0;
        }
        return phone.getStatus();
    }

    protected Phase getCurrentPhase() {
        if (room != null) {
            return room.getCurrentPhase();
        }
        return null;
    }

    public RouteDistributor getRouteDistributor() {
        return rd;
    }

    public String getDtmf() {
        if (rd != null) {
            String s = rd.getDtmf();
            if (s != null && s.length() > 0) {
                return s;
            }
        }
        return null;
    }

    public GuidanceAction getConfirmAction() {
        if (rd != null) {
            return rd.getConfirmAction();
        }
        return null;
    }

    /**
     * p_rd must not be null because its route rule is read at once. Also recomputes the DTMF mode
     * from the current modeRtp.
     */
    public void setRouteDistributor(RouteDistributor p_rd) {
        this.rd = p_rd;
        if (rd.getRouteRule() != null) {
            matchRoute = rd.getRouteName();
            matchRouteResource = rd.getRouteResource();
        } else {
            matchRoute = null;
            matchRouteResource = null;
        }

        initializeRtpAndDtmfMode();
    }

    /**
     * Synchronizes on the distributor and keeps rdReleased set afterwards, so concurrent or
     * repeated callers release it only once.
     */
    public void releaseConnection() {
        if (rd != null) {
            synchronized (rd) {
                if (!rdReleased) {
                    rdReleased = true;
                    rd.release(0, 0);
                }
            }
        }
    }

    public String getUser() {
        return this.username;
    }

    public String getUriUser() {
        return this.uriuser;
    }

    public String getVUriUser() {
        return this.vuriuser;
    }

    public UserInfo getUserInfo() {
        return null;
    }

    public String getUri() {
        return sipuri;
    }

    public String getUriWithDisplayName() {
        return getUri();
    }

    public String getVUri() {
        return vsipuri;
    }

    /**
     * Changes only the shown URI and user; sipuri and uriuser stay fixed.
     */
    public void setVUri(String vuri_, String vuser_) {
        vsipuri = vuri_;
        vuriuser = vuser_;
    }

    // ////////////////////////////////////////////
    // PbxThread
    // ////////////////////////////////////////////
    protected void postFirstPriorityRoomEvent(int type, Object obj) {
        // Room events are dropped silently while the talker has no room.
        if (room != null) {
            room.postFirstPriorityEvent(new PbxEvent(type, this, obj));
        }
    }

    public void postRoomEvent(PbxEvent eventInfoRoom) {
        if (room != null) {
            room.postEvent(eventInfoRoom);
        }
    }

    public void postRoomEventDelay(PbxEvent eventInfoRoom, long delay) {
        if (room != null) {
            room.postEventDelay(eventInfoRoom, delay);
        }
    }

    public void postRoomEvent(int type, Object obj) {
        postRoomEvent(new PbxEvent(type, this, obj));
    }

    public void postRoomEventDelay(int type, Object obj, long delay) {
        postRoomEventDelay(new PbxEvent(type, this, obj), delay);
    }

    /**
     * Talker events go to this talker's own queue, unlike the room events above.
     */
    public void postTalkerEvent(int type, Object obj) {
        postEvent(new PbxEvent(type, this, obj));
    }

    public void postTalkerEventDelay(int type, Object obj, long delay) {
        postEventDelay(new PbxEvent(type, this, obj), delay);
    }

    public void postFirstPriorityTalkerEvent(int type, Object obj) {
        postFirstPriorityEvent(new PbxEvent(type, this, obj));
    }

    // ///////////////////////////////////////////////////////
    // Event Control
    // ///////////////////////////////////////////////////////
    public void initialize() {
    }

    /**
     * Each event passes the plugin veto and the listener vetoes first; fireAfterEvent then runs
     * even when the handler throws. Any throwable ends the talker thread through finish.
     */
    public void processEvent(EventObj obj) {
        try {
            PbxEvent eventInfo = (PbxEvent) obj;
            if (Dump.DEBUG) {
                Dump.out.debug("RUN >>>>>>>>>>>>>> WAIT EVENT " + eventInfo);
            }
            // A plugin returning false swallows the event before listeners and handlers see it.
            if (roomman.pbxplugin != null) {
                if (false == roomman.pbxplugin.talkerEvent(this, eventInfo)) {
                    return;
                }
            }
            if (!fireBeforeEvent(eventInfo)) {
                return;
            }
            try {
                switch (eventInfo.type) {
                case 1010: {

                    try {

                        // The talker is marked waiting while it blocks up to 5 seconds for event
                        // 1011; the finally clears the flag on every exit.
                        setWaiting(true);

                        waitSpecificEvent(1011, 5000);

                    } finally {
                        setWaiting(false);
                    }

                    break;
                }
                case 10001: {
                    setCalling(true);

                    CallParam cid = (CallParam) eventInfo.obj;

                    // A call timeout is scheduled only when placing the call returns 0, using the
                    // timeout from the call parameters; event 10003 then runs calltimeout.
                    if (phone.call(cid) == 0) {
                        postEventDelay(PbxEvent.eventCallTimeout, cid.getTimeout());
                    }
                    break;
                }
                case 10002: {
                    // Answering waits until notified or INCOMING_WAIT passes for the FwThread's
                    // incoming setup. The flag is checked again under the lock because wait needs
                    // the monitor and the flag may have changed in between.
                    if (fwThread != null) {
                        if (!fwThread.incomingInitialized) {
                            synchronized (fwThread) {
                                if (!fwThread.incomingInitialized) {
                                    fwThread.wait(INCOMING_WAIT);
                                }
                            }
                        }
                    }
                    // waitAnswerCall result 0 posts event 14; 3 posts event 15 and any other value
                    // event 11, both then ending the leg with disconnected(0).
                    int rlt = phone.waitAnswerCall((Integer) eventInfo.obj);
                    switch (rlt) {
                    case 0:
                        postRoomEvent(14, null);
                        break;
                    case 3:
                        postRoomEvent(15, null);
                        disconnected(0);
                        break;
                    default:
                        if (Dump.DEBUG) {
                            Dump.out.debug(" answer return "  + rlt);
                        }
                        postRoomEvent(11, null);
                        disconnected(0);
                    }
                    break;
                }
                case 10003:
                    calltimeout();
                    break;
                case 10009:
                    // Finishes the thread only when the phone is gone or reports status -1 or 0.
                    if (phone == null || phone.getStatus() == -1
                            || phone.getStatus() == 0) {
                        finish();
                    }
                    break;
                case 10013:
                    // Relays the wrapped PbxEvent to the room unchanged.
                    postRoomEvent((PbxEvent) eventInfo.obj);
                    break;
                case 10014:
                {
                    phoneAction((PhoneAction) eventInfo.obj);
                    break;
                }
                default:
                    mediaEvent(eventInfo);
                    break;
                }
            } finally {
                fireAfterEvent(eventInfo);
            }

        } catch (Throwable t) {
            Dump.out.error("", t);
            finish();
        }
    }

    /**
     * Runs when the talker thread ends: wakes waiters, reports event 11 if the room still counts
     * this talker alive, wakes a pending reservation, then either drops the call and returns the
     * phone to its provider's stock or finishes the FwThread instead; finally releases hold media
     * and the route connection.
     */
    public void processCleanUp() {
        synchronized (this) {
            notifyAll();
        }
        Room roo = room;
        try {
            if (roo != null) {
                if (roo.isAliveTalker(this)) {
                    postRoomEvent(11, null);
                }
            } else {
                if (getJoinStatus() != JOINSTATUS_RESERVATION) {
                    Dump.out.error("Room object is null.");
                }
            }
        } catch (Throwable t) {
            Dump.out.error("", t);
        }

        try {
            // A reservation object waiting on this talker, if any, is notified.
            ResourceManager.ReleaseReserveObject reserveobj = (ResourceManager.ReleaseReserveObject) getObjectByInstance(ResourceManager.ReleaseReserveObject.class);
            if (reserveobj != null) {
                reserveobj.doNotify();
            }

            if (Dump.DEBUG) {
                Dump.out.debug("finally");
            }
            if (phone != null) {
                SipTelephoneProvider stp = phone.getProvider();
                if (fwThread == null) {
                    try {
                        phone.dropCall();
                    } catch (Exception e) {
                        if (Dump.DEBUG) {
                            Dump.out.debug("Exception: " + getUser(), e);
                        }
                    }
                    // The phone goes back to its provider's stock after dropCall, whose failure is
                    // only logged.
                    stp.pushStock(phone);
                    if (Dump.DEBUG) {
                        Dump.out.debug("finally dropCall " + getUser());
                    }
                } else {
                    fwThread.finish();
                    fwThread = null;
                }
            }
        } catch (Throwable t) {
            Dump.out.error("", t);
        }

        if (bOnHoldMedia != 0) {
            OnHoldMediaPhone onpho = (OnHoldMediaPhone) getObject(OnHoldMediaPhone.class);
            if (onpho != null) {
                onpho.release();
            }
        }

        try {
            releaseConnection();
        } catch (Throwable t) {
            Dump.out.error("", t);
        }

        // Only talkers without a bound invite handler give back their TalkingRoom references here:
        // a counted call type and any start-talker reference, both under lockTalkerRef.
        if (room != null && ih == null) {
            try {
                TalkingRoom troom = (TalkingRoom) room;
                synchronized (troom.lockTalkerRef) {
                    if (calltype != CALLTYPE_NONE) {
                        troom.decTalkerRefCount();
                    }
                    troom.decTalkerRefCountIfStartTalker(this);
                }
            } catch (Throwable t) {
                Dump.out.error("", t);
            }
        }
    }

    /**
     * Stops current playback first, then queues the play with the current generation. The hold
     * sound is recognized by reference, so only the SOUND_HOLD constant itself takes the hold-flow
     * path.
     */
    public void playSound(String snd, String user_) {
        musicStop();
        soundMusicPlaying = snd;
        if (snd == SOUND_HOLD) {
            postEvent(new PbxPlayEvent(10040, this, snd, playingCycle, user_));
        } else {
            postEvent(new PbxPlayEvent(10021, this, snd, playingCycle, user_));
        }
    }

    /**
     * Queues the park announcement; snd carries the orbit digits read out between the park1 and
     * park2 prompts.
     */
    public void playPark(String snd, String user_) {
        musicStop();
        soundMusicPlaying = SOUND_PARK;
        postEvent(new PbxPlayEvent(10022, this, snd, playingCycle, user_));
    }

    /**
     * Event 10024 plays the command once and then, in CONFIRM mode, posts event 80.
     */
    public void playSound2(String snd, String user_) {
        musicStop();
        soundMusicPlaying = snd;
        postEvent(new PbxPlayEvent(10024, this, snd, playingCycle, user_));
    }

    /**
     * Event 10023 plays the DTMF command once and then posts event 29.
     */
    public void playDtmf(String snd, String user_) {
        musicStop();
        soundMusicPlaying = snd;
        postEvent(new PbxPlayEvent(10023, this, snd, playingCycle, user_));
    }

    /**
     * Runs on the talker thread for the play events queued above and for butt-in sounds; each play
     * checks the event's generation, so stopped requests do nothing.
     */
    protected void mediaEvent(PbxEvent eventInfo) {
        PbxPlayEvent pbpe;
        UserManager tm;
        UserInfo userinfo;

        switch (eventInfo.type) {
        case 10021: {
            PbxPlayEvent pbPlaystr = (PbxPlayEvent) eventInfo;

            if (Dump.DEBUG) {
                Dump.out.debug("play user file:" + pbPlaystr.getSound() + ";user="
                        + ((PbxPlayEvent) eventInfo).user);
            }

            // The sound owner's UserInfo chooses between private and system files; another user's
            // info is looked up through the room's talker manager.
            if (getUser().equals((pbPlaystr).user)) {
                userinfo = getUserInfo();
            } else {
                userinfo = room.roomman.tm.getUserInfo((pbPlaystr).user);
            }

            String sndfile = getSoundFileName(pbPlaystr.getSound(), userinfo);
            PlayParam playParam2 = new PlayParam();
            playParam2.setFileName(sndfile);
            if (!execPlaySound(playParam2, true, userinfo, pbPlaystr.playingCycle)) {
                return;
            }

            break;
        }

        case 10022: {

            pbpe = (PbxPlayEvent) eventInfo;
            tm = room.roomman.tm;
            if (getUser().equals((pbpe).user)) {
                userinfo = getUserInfo();
            } else {
                userinfo = room.roomman.tm.getUserInfo((pbpe).user);
            }

            PlayParam playParam1 = new PlayParam();
            String sndfile1 = getSoundFileName("park1", userinfo);
            playParam1.setFileName(sndfile1);

            PlayParam playParam2 = new PlayParam();
            String sndfile2 = getSoundFileName("park2", userinfo);
            playParam2.setFileName(sndfile2);

            String sLang = UserInfo.DEFAULT_LANGUAGE;
            if (userinfo != null) {
                sLang = userinfo.getLanguage();
            }

            String sDigits = pbpe.getSound();

            // Park playback is park1, the orbit digits spoken one character at a time in the
            // user's language (the default language without user info), then park2, repeated until
            // stopped.
            PlayParam[] playParams = PlayUtil.makeArray(playParam1,
                    room.roomman.sv.nvl.getPlayParam(room.roomman.tm, sLang, "char",
                            sDigits), playParam2);

            if (!execPlaySounds(playParams, true, userinfo, pbpe.playingCycle)) {
                return;
            }
            break;
        }

        case 10024:

        case 10023: {
            tm = room.roomman.tm;
            PlayParam playParam0 = new PlayParam();
            // A short lead-in file is played first, outside any generation check.
            playParam0.setFileName(tm.getSystemCommonPlayFileName(PLAY_START_SLEEP));
            phone.play(playParam0);

            PlayParam playParam = null;

            pbpe = (PbxPlayEvent) eventInfo;

            if (getUser().equals((pbpe).user)) {
                userinfo = getUserInfo();
            } else {
                userinfo = room.roomman.tm.getUserInfo((pbpe).user);
            }

            playParam = new PlayParam();

            String sLang = UserInfo.DEFAULT_LANGUAGE;
            if (userinfo != null) {
                sLang = userinfo.getLanguage();
            }

            PlayParam[] playParams = PlayUtil.playCommand(phone, room.roomman.sv,
                    tm, sLang, pbpe.getSound(), userinfo);
            // The command plays once, and its result is ignored, so the follow-up events below are
            // always posted.
            execPlaySounds(playParams, false, userinfo, pbpe.playingCycle);

            PhoneAction pho = new PhoneAction();
            pho.type = 6636;
            if (eventInfo.type == 10023) {
                postRoomEvent(29, null);
            } else {
                if (getMode() == MODE_CONFIRM) {
                    postRoomEvent(80, null);
                }
            }
            break;
        }
        case 10030: {
            String butt = (String) eventInfo.obj;

            eventButtIn(butt, getUserInfo());
            break;
        }

        case 10040: {
            pbpe = (PbxPlayEvent) eventInfo;
            if (Dump.DEBUG) {
                Dump.out.debug("play user file:" + pbpe.getSound() + ";user="
                        + ((PbxPlayEvent) eventInfo).user);
            }

            if (getUser().equals(pbpe.user)) {
                userinfo = getUserInfo();
            } else {
                userinfo = room.roomman.tm.getUserInfo((pbpe).user);
            }

            String holdflow = null;
            String holdflowparam = null;

            // A non-blank hold.flow.default.destinations selects the default flow; otherwise
            // hold.flow is used, and a blank value means plain music. hold.flow.param is read only
            // when a flow is chosen.
            if (userinfo != null) {
                if (userinfo.getProperty("hold.flow.default.destinations", "").trim()
                        .length() > 0) {
                    holdflow = "default";
                } else {
                    holdflow = userinfo.getProperty("hold.flow");
                }
                if (holdflow != null) {
                    holdflow = holdflow.trim();
                    if (holdflow.length() == 0) {
                        holdflow = null;
                    } else {
                        holdflowparam = userinfo.getProperty("hold.flow.param");
                    }
                }
            }
            // With a flow, an already attached OnHoldMediaPhone ends the handling and a flow that
            // starts replaces the music; if it fails to start, the hold file is played as usual.
            if (holdflow != null) {
                if (null != getObject(OnHoldMediaPhone.class)) {
                    return;
                }

                if (OnHoldMediaPhone
                        .start(room.roomman, this, userinfo, holdflow, holdflowparam)) {
                    break;
                }
            }

            String sndfile = getSoundFileName(pbpe.getSound(), userinfo);

            PlayParam playParam = new PlayParam();
            playParam.setFileName(sndfile);
            if (!execPlaySound(playParam, true, userinfo, pbpe.playingCycle)) {
                return;
            }
            break;
        }

        default:
            break;
        }
    }

    /**
     * Removes and returns the first queued butt-in event (10030), or null; the play loops use it
     * to splice a sound into the running prompt.
     */
    public PbxEvent getButtInEvent() {
        synchronized (evQueue) {
            for (int i = 0; i < evQueue.size(); i++) {
                EventObj eventObj = (EventObj) evQueue.get(i);
                if (eventObj.type == 10030) {
                    evQueue.remove(i);
                    return (PbxEvent) eventObj;
                }
            }
            return null;
        }
    }

    /**
     * Drops queued sound and park plays (10021, 10022); i is stepped back after each removal so
     * the element shifted into slot i is not skipped.
     */
    public void removeAllPlayAction() {
        synchronized (evQueue) {
            for (int i = 0; i < evQueue.size(); i++) {
                EventObj eventObj = (EventObj) evQueue.get(i);
                if (eventObj.type == 10021
                        || eventObj.type == 10022) {
                    evQueue.remove(i);
                    i--;
                }
            }
            return;
        }
    }

    /**
     * First entry records the room in both room and roomorg and starts the plugin, listeners and
     * call-log reference; a later entry only switches room and posts event 205 to it after
     * DELAY_CHENGE_ROOM.
     */
    public void entry(Room r) {
        if (room == null) {
            room = r;
            roomorg = room;
            if (roomman.pbxplugin != null) {
                roomman.pbxplugin.beginTalker(this);
            }
            fireEventBegin();
            setLogStart();

        } else {
            room = r;
            postRoomEventDelay(205, null, DELAY_CHENGE_ROOM);
        }
    }

    /**
     * Leaving the room drops a call still being placed, otherwise stops playback, and then
     * finishes the thread.
     */
    public void goodbye(Room r) {
        if (roomman.pbxplugin != null) {
            roomman.pbxplugin.endTalker(this);
        }

        fireEventEnd();

        if (phone != null) {
            int pstatus = phone.getStatus();
            if (isCalling()) {
                phone.dropCall();
            } else {
                phone.prevent();
            }
        }
        finish();
    }

    /**
     * Ends the thread first, then stops playback and releases the route connection.
     */
    @Override
    public void finish() {
        if (Dump.DEBUG) {
            Dump.out.debug(this + ".finish !!!", new TraceMethodCalls());
        }
        super.finish();
        preventPhone();
        releaseConnection();
    }

    public void setFwThread(FwThread th) {
        fwThread = th;
    }

    public FwThread getFwThread() {
        return fwThread;
    }

    // dtmf impl

    public StringBuffer initializeDtmfBuffer() {
        return new StringBuffer(2);
    }

    /**
     * All sixteen DTMF symbols are non-stop by default.
     */
    public String getNonStopDtmfs() {
        return "0123456789#*ABCD";
    }

    public void setNonStopDtmfs(String nonStopDtmfs, boolean outbound) {
    }

    public char popOneDtmf() {
        return '\0';
    }

    public void addDtmfFromRtp(char c) {
    }

    /**
     * Only SIP-signalled digits reach the room, as event 90 with the character; the method always
     * returns false.
     */
    public boolean addDtmf(char dtmf, String src) {
        if ("SIP".equals(src)) {
            postRoomEvent(90, new Character(dtmf));
        }
        return false;
    }

    public StringBuffer getDtmfBuffer() {

        return new StringBuffer(8);
    }

    public int waitForEvent(long timeout) {
        return 0;
    }

    public boolean isStop() {
        return false;
    }

    public int getResult() {
        return 0;
    }

    /**
     * Answers an RPC phone action using the request's type as id, with the message URL-encoded as
     * UTF8 and the status in attrib.
     */
    private void rpcReturn(String response, String status, int id) {
        PhoneAction pho = new PhoneAction();
        pho.type = id;
        pho.action = NetUtil.encodeURLParam(response, "UTF8");
        pho.attrib = "status=" + status;
        phone.sendPhoneAction(pho);
    }

    /**
     * Only the cti method is known. Text before the first colon is the method; cti alone sends the
     * room id, cti with a message sends roomid|message. Example: cti:hello in room 12 calls the
     * CTI script with 12|hello and returns its answer with status ok.
     */
    private void rpc(PhoneAction pho) {
        Room r = room;

        if (r == null) {
            rpcReturn("Error:The session has been already closed.", "error",
                    pho.type);
            return;
        }

        int n = pho.action.indexOf(':');
        String cmd;
        if (n < 0) {
            cmd = pho.action;
        } else {
            cmd = pho.action.substring(0, n);
        }

        try {
            if ("cti".equals(cmd)) {

                TalkerManager tm = r.roomman.tm;

                if (tm.enableCTI()) {

                    boolean noMsg = (n < 0);

                    String param;
                    if (noMsg) {
                        param = String.valueOf(r.getRoomID());
                    } else {
                        param = r.getRoomID() + "|" + pho.action.substring(n + 1);
                    }
                    param = tm.callCTI("script", param, tm.timeout_cti);
                    rpcReturn(param, "ok", pho.type);

                } else {
                    rpcReturn("Error:CTI is not supported with this license." + cmd,
                            "error", pho.type);
                }
            } else {
                rpcReturn("Error:Unknown Method." + cmd, "error", pho.type);
            }
        } catch (Exception e) {
            Dump.out.error("", e);
            rpcReturn("Error:Caught an exception." + e.getMessage(), "error", pho.type);
        }
    }

    // Implements method for TelephoneEventManager
    public void phoneAction(PhoneAction pho) {
        // Types 7000 to 8000 are RPC calls and 6636 carries transfer and recording controls; other
        // types are ignored, as are all actions after the talker finished or while the room has no
        // phase.
        if (Dump.DEBUG) {
            Dump.out.debug(pho.action + ":" + pho.type);
        }
        if (isFinished()) {
            return;
        }
        Phase currentPhase = room.getCurrentPhase();
        if (currentPhase == null) {
            return;
        }
        if (pho.type >= 7000 && pho.type <= 8000) {
            rpc(pho);
            return;
        } else if (pho.type != 6636) {
            return;
        }

        if (Dump.DEBUG) {
            Dump.out.debug(getMode() + "");
        }
        // The three transfercall prefixes differ only in the transfer status recorded (manual,
        // auto, auto with early media); the target after the prefix goes to the room as event 22.
        // If the phase cannot transfer yet, the same action is re-posted to this talker after
        // PHONEACTION_RETRY_INTERVAL and retried through processEvent.
        if (pho.action.startsWith("transfercall-")) {
            if (currentPhase.canTransfer(this)) {
                bPhoneActionTransfer = PHONE_ACTION_STATUS_TRANSFER;
                if (Dump.DEBUG) {
                    Dump.out.debug("transfer");
                }
                if (isUser()) {
                    ((User) this).inputtype = 0;
                }
                postRoomEvent(22, pho.action.substring(
                        "transfercall-".length(), pho.action.length()));
            } else {
                postTalkerEventDelay(10014, pho,
                        PHONEACTION_RETRY_INTERVAL);
            }
        } else if (pho.action.startsWith("transfercall2-")) {
            if (currentPhase.canTransfer(this)) {
                bPhoneActionTransfer = PHONE_ACTION_STATUS_TRANSFER_AUTO;
                if (Dump.DEBUG) {
                    Dump.out.debug("transfer");
                }
                if (isUser()) {
                    ((User) this).inputtype = 0;
                }
                postRoomEvent(22, pho.action.substring(
                        "transfercall2-".length(), pho.action.length()));
            } else {
                postTalkerEventDelay(10014, pho,
                        PHONEACTION_RETRY_INTERVAL);
            }
        } else if (pho.action.startsWith("transfercall3-")) {
            if (currentPhase.canTransfer(this)) {
                bPhoneActionTransfer = PHONE_ACTION_STATUS_TRANSFER_AUTO_EARLY_MEDIA;
                if (Dump.DEBUG) {
                    Dump.out.debug("transfer");
                }
                if (isUser()) {
                    ((User) this).inputtype = 0;
                }
                postRoomEvent(22, pho.action.substring(
                        "transfercall3-".length(), pho.action.length()));
            } else {
                postTalkerEventDelay(10014, pho,
                        PHONEACTION_RETRY_INTERVAL);
            }
        } else if (pho.action.startsWith("transfercancel")) {
            // Cancelling clears the transfer status and posts events 23 and then 21, in that
            // order.
            bPhoneActionTransfer = PHONE_ACTION_STATUS_NONE;
            if (Dump.DEBUG) {
                Dump.out.debug("canceltransfer");
            }
            if (isUser()) {
                ((User) this).inputtype = 0;
            }
            postRoomEvent(23, null);
            postRoomEvent(21, null);

        } else if (pho.action.equalsIgnoreCase("function-call-recording")) {
            postRoomEvent(73, null);
        }

    }

    public boolean commandPark(String strTarget) {
        return false;
    }

    /**
     * Carries one REFER from eventRefer to the room: source talker and dialog, target URI and its
     * parameters, a talker to replace or rebuilt headers, and the final response.
     * waitFinalNotifySent and notifyFinalNotifySent hand off between the requesting thread and the
     * one sending the final NOTIFY.
     */
    public static class ReferData {
        public Talker talkerSrc;
        public SIPhandler sh;
        public int rrid;
        public String uri;
        public String uriParam;
        public Talker replaceTalker;
        public int responsecode;

        /**
         * Example: uriParam orbit=701;x=1 gives 701; with no ';' after it the rest of the string
         * is the orbit; null when there is no orbit= at all.
         */
        public String getOrbitNumber() {
            if (uriParam == null) {
                return null;
            }
            int start = uriParam.indexOf("orbit=");
            if (start < 0) {
                return null;
            }
            int end = uriParam.indexOf(';', start + 6);
            if (end >= 0) {
                return uriParam.substring(start + 6, end);
            } else {
                return uriParam.substring(start + 6);
            }
        }

        public String headers = null;

        /**
         * The flag is set before notify, so a waiter that arrives later sees it and does not
         * block.
         */
        public void notifyFinalNotifySent() {
            try {
                synchronized (this) {
                    sentFinalNotify = true;
                    this.notify();
                }
            } catch (Exception e) {
            }
        }

        /**
         * Waits at most 5 seconds; interruptions and timeouts are swallowed, so the caller
         * continues either way.
         */
        public void waitFinalNotifySent() {
            try {
                synchronized (this) {
                    if (!sentFinalNotify) {
                        this.wait(5000);
                    }
                }
            } catch (Exception e) {
            }
        }

        private boolean sentFinalNotify = false;
    }

    /**
     * Queues a type 4 send request with the REFER data on the source dialog's handler, then blocks
     * up to 5 seconds until the final NOTIFY is reported sent.
     */
    public static void raiseReferNotify(ReferData rd, int response) {
        if (rd == null) {
            return;
        }
        try {
            rd.responsecode = response;
            ((com.galvetix.pbx.fw.stack.mediarelay.jni.InviteHandler) rd.sh).putSendRequest(new SendRequestEvent(
                    4,
                    null, rd));
            rd.waitFinalNotifySent();
        } catch (Exception e) {
            Dump.out.error("", e);
        }
    }

    public boolean raiseImmediateNotify() {
        return Setting.REFER_WO_REPLACES_IMMEDIATE_NOTIFY;
    }

    /**
     * The three raiseEvent methods report an outcome only for a transfer started by a phone
     * action, then clear the status so it is sent once.
     */
    public void raiseEventTransCallSuccess() {
        if (bPhoneActionTransfer == PHONE_ACTION_STATUS_NONE) {
            return;
        }
        PhoneAction pho = new PhoneAction();
        pho.type = 6636;
        pho.action = "transfercallsuccess";
        phone.sendPhoneAction(pho);
        bPhoneActionTransfer = PHONE_ACTION_STATUS_NONE;
    }

    public void raiseEventTransCallFailed() {
        if (bPhoneActionTransfer == PHONE_ACTION_STATUS_NONE) {
            return;
        }
        PhoneAction pho = new PhoneAction();
        pho.type = 6636;
        pho.action = "transfercallfailed";
        phone.sendPhoneAction(pho);
        bPhoneActionTransfer = PHONE_ACTION_STATUS_NONE;
    }

    public void raiseEventDisconnected(int reason) {
        if (bPhoneActionTransfer == PHONE_ACTION_STATUS_NONE) {
            return;
        }
        PhoneAction pho = new PhoneAction();
        pho.type = 6636;

        // Reason 2 reports disconnect-root, any other reason disconnect-new.
        if (reason == 2) {
            pho.action = "disconnect-root";
        } else {
            pho.action = "disconnect-new";
        }
        phone.sendPhoneAction(pho);
        bPhoneActionTransfer = PHONE_ACTION_STATUS_NONE;
    }

    /**
     * A timeout matters only while still calling; mode 3 makes callFailed record response code -1
     * and post event 3.
     */
    public void calltimeout() {
        if (isCalling()) {
            disconnected(3);
        }
    }

    /**
     * Releases the route connection first. A talker the room still counts alive reports a failed
     * call while calling and event 11 otherwise; one the room no longer holds just finishes its
     * thread.
     */
    public void disconnected(int responsecode0) {
        if (Dump.DEBUG) {
            Dump.out.debug("Talker.disconnected " + this, new TraceMethodCalls());
        }
        releaseConnection();
        if (Dump.DEBUG) {
            Dump.out.debug("Talker.disconnected 2 " + this);
        }
        if (room != null && room.isAliveTalker(this)) {
            if (isCalling()) {
                callFailed(responsecode0);
            } else {
                postRoomEvent(11, null);
            }
        } else {
            finish();
        }
        if (Dump.DEBUG) {
            Dump.out.debug("Talker.disconnected 3 " + this);
        }
    }

    /**
     * Fetches and caches the session phase on first use and returns 0 when none exists; phase
     * indexes timePhase, so it must be a valid index there.
     */
    public long getPhaseTime(int phase) {
        if (sessionphase == null) {
            synchronized (Talker.class) {
                if (ih != null) {
                    sessionphase = ih.getSessionPhase();
                }
            }
            if (sessionphase == null) {
                Dump.out.error("getPhaseTime(). sessionphase = null");
                return 0;
            }
        }
        return sessionphase.timePhase[phase];
    }

    // implements method for TelephoneEventManager
    public void eventEndTalking(SIPhandler sh, boolean disconnectflag) {

        if (Dump.out.isDebugEnabled()) {
            Dump.out.debug("Talker.eventEndTalking() " + username);
        }

        // A response code set earlier, for example by callFailed, is kept; otherwise the phone's
        // terminate code is used, with the room's default, or the global default without a room,
        // as fallback.
        if (phone != null) {
            if (responsecode == 0) {
                short terminateCodeOnFailure = (room == null ? SipTelephone.DEFAULT_TERM_CODE
                        : room.defaultTermCode);
                if (phone instanceof SipTelephone) {
                    responsecode = phone.getTerminateCode(terminateCodeOnFailure);
                } else {
                    responsecode = terminateCodeOnFailure;
                }
            }
            if (q850code == 0) {
                q850code = phone.getQ850Code();
            }
        } else {
            responsecode = SipTelephone.DEFAULT_TERM_CODE;
        }

        try {
            SessionPhase sp = sh.getSessionPhase();
            // Caches the handler's session phase for getPhaseTime unless one was cached already.
            synchronized (Talker.class) {
                if (sessionphase == null) {
                    sessionphase = sp;
                }
            }
            postRoomEvent(12, null);

            // When recordings are not logged, a recorder only gives back its call-type reference
            // and skips logging.
            if (this instanceof Recorder && Setting.CALLLOG_REC == false) {
                TalkingRoom troom = (TalkingRoom) room;
                synchronized (troom.lockTalkerRef) {
                    if (calltype != CALLTYPE_NONE) {
                        troom.decTalkerRefCount();
                    }
                }
                return;
            }

            if (room != null) {
                TalkingRoom troom = (TalkingRoom) room;

                short rlt_r;
                // sEndTalking is tested and set under the same lock, so only the first end event
                // logs and releases references; later ones return here.
                synchronized (troom.lockTalkerRef) {
                    rlt_r = calltype;
                    if (this.sEndTalking != 0) {
                        return;
                    }
                    this.sEndTalking = (short) (disconnectflag ? 1 : -1);
                }

                // Typed calls log with timePhase 2 and 4 and the talk length; untyped ones log
                // only for the room's start talker or with LOG_DETAIL, as type 10 when outbound
                // and 0 otherwise, with timePhase 2 and 5 and zero length.
                if (rlt_r > CALLTYPE_NONE) {

                    try {
                        troom.logging((this instanceof User) ? getUser() : null, matchRoute,
                                rlt_r, this, sh, sp.timePhase[2],
                                sp.timePhase[4], sh.getTalkLength());
                    } catch (Throwable t) {
                        Dump.out.error("", t);
                    }

                } else {

                    if (troom.isStartTalker(this) || TalkingRoom.LOG_DETAIL) {
                        try {
                            troom.logging(
                                    (this instanceof User) ? getUser() : null,
                                    matchRoute,
                                    (isOut() ? (short) 10 : (short) 0), this,
                                    sh,
                                    sp.timePhase[2],
                                    sp.timePhase[5], 0);
                        } catch (Throwable t) {
                            Dump.out.error("", t);
                        }
                    }
                }

                // Gives back the call-type reference taken in setLogStart or setCallLog and any
                // start-talker reference.
                synchronized (troom.lockTalkerRef) {
                    if (rlt_r != CALLTYPE_NONE) {
                        troom.decTalkerRefCount();
                    }
                    troom.decTalkerRefCountIfStartTalker(this);
                }

            }

        } finally {
            // The route's phases are closed with the handler's final timings even when the code
            // above returned early.
            if (rd != null && sh != null) {
                SessionPhase sp = sh.getSessionPhase();
                rd.endAllPhase(sp.timePhase);
            }
        }
    }

    // implement method for TelephoneEventManager
    public void eventStartCalling() {
        postRoomEvent(new PbxEvent(0, this, null));
    }

    // implements method for TelephoneEventManager
    public void eventStartTalking() {
        // Only outbound legs react: calling ends, RTCP is configured on the relay sender and event
        // 2 posted; if that fails the route is released and event 5 posted instead. Event 7 is
        // posted in every case from the finally.
        try {
            if (isOut()) {
                setCalling(false);

                if (JOINCHAT_DEBUG && this instanceof Recorder) {
                    Dump.out.info("Talker.processEvent () recorder call_success  rid="
                            + room.roomid);
                }

                try {
                    ((RTPsenderExN) ih.getRtpSender()).setRTCP(isSendRTCP());
                    postRoomEvent(2, null);
                } catch (Exception e) {
                    Dump.out.error("call ", e);
                    releaseConnection();
                    postRoomEvent(5, null);
                }

            }
        } finally {
            postRoomEvent(new PbxEvent(7, this, null));
        }
    }

    /**
     * mode picks the failure event: 3 posts 3 with code -1, 5 posts 4 with the phone's terminate
     * code, 6 posts 6 with code -2, 0 does nothing more, and any other value posts 5, using the
     * terminate code only when the phone's disconnect flag is negative. An original talker being
     * replaced stops further Replaces.
     */
    protected void callFailed(int mode) {
        setCalling(false);
        if (replacedOriginalTalker != null) {
            replacedOriginalTalker.stopReplaces();
        }
        switch (mode) {
        case 0:
            break;
        case 3:
            responsecode = -1;
            q850code = phone.getQ850Code();
            releaseConnection();
            postRoomEvent(3, null);
            break;
        case 5:
            responsecode = phone.getTerminateCode(room.defaultTermCode);
            q850code = phone.getQ850Code();
            releaseConnection();
            postRoomEvent(4, null);
            break;
        case 6:
            responsecode = -2;
            q850code = phone.getQ850Code();
            releaseConnection();
            postRoomEvent(6, null);
            break;
        default:
            if (phone.disconnectflag() < 0) {
                responsecode = phone.getTerminateCode(room.defaultTermCode);
            } else {
                responsecode = -1;
            }
            q850code = phone.getQ850Code();
            releaseConnection();
            postRoomEvent(5, null);
        }
    }

    // implements method for TelephoneEventManager
    public void eventStartRinging(boolean isisinitialinvite, int sscode, boolean isreliablesscode,
            SIPpacket srp) {
        try {

            // On the initial INVITE, RTCP is configured once a relay sender exists; without
            // handler or sender the event is dropped.
            if (isisinitialinvite) {

                if (ih == null) {
                    return;
                }

                RTPsenderBase rspb = ih.getRtpSender();
                if (rspb == null) {
                    return;
                }
                ((RTPsenderExN) rspb).setRTCP(isSendRTCP());

            }

            // Only a main talker reports ringing to the room, with the status code and reliability
            // flag.
            if (isMainTalker()) {
                postRoomEvent(new PbxEventResponse(65, this, srp, (short) sscode,
                        isreliablesscode));
            }

        } catch (Exception e) {
            Dump.out.error("", e);
        }
    }

    // implements method for TelephoneEventManager
    public boolean eventReINVITE() {
        postRoomEvent(new PbxEvent(66, this, null));
        return true;
    }

    // implements method for TelephoneEventManager
    public void eventResReINVITE(int sscode, boolean isreliablesscode) {
        postRoomEvent(new PbxEventResponse(67, this, null, (short) sscode,
                isreliablesscode));
    }

    public Room getRoom() {
        return room;
    }

    // implements method for TelephoneEventManager
    public void eventHold(boolean holdflag, SIPpacket srp) {

        // The user's setting overrides REINVITE_HOLD_MUSIC. Without re-INVITE hold music the room
        // gets event 160 at once; otherwise hold (33) or resume (34) with the packet after
        // WAIT_A_LITTLE_HOLD milliseconds.
        UserInfo userinfo = getUserInfo();

        boolean useREINVITE = Setting.REINVITE_HOLD_MUSIC;

        if (userinfo != null) {
            useREINVITE = userinfo.getReInviteHoldMusic();
        }

        if (!useREINVITE) {
            postRoomEvent(160, null);
            return;
        }
        postRoomEventDelay(holdflag ? 33 : 34, srp,
                WAIT_A_LITTLE_HOLD);
    }

    /**
     * Park targets skip the pause: an orbit parameter or a target user starting with the park or
     * park-pickup prefix.
     */
    private boolean needsSleepBeforeRefer(ReferData rd) {
        String user = SipUtil.getUserInUri(rd.uri);

        // no sleep for park orbits
        if (rd.getOrbitNumber() != null
                || user.startsWith(Setting.PREFIX_PARK_RESOURCE)
                || user.startsWith(Setting.PREFIX_PARK_PICKUP_RESOURCE)) {
            return false;
        }
        return true;
    }

    // implements method for TelephoneEventManager
    public boolean eventRefer(int rrid, String dialogid, String uri, String headers, String monitor) {
        // A REFER is accepted only in a talking phase with no REFER pending and when the user, or
        // ALLOW_REFER for non-users, allows it; otherwise false is returned and nothing is posted.
        Phase p = room.getCurrentPhase();

        if (false == (p instanceof TalkingPhase)) {
            return false;
        }

        if (((TalkingPhase) p).referData != null) {
            return false;
        }

        UserInfo ui = getUserInfo();
        if (ui == null) {
            if (false == Setting.ALLOW_REFER) {
                return false;
            }
        } else {
            if (false == ui.allowRefer()) {
                return false;
            }
            ((User) this).inputtype = 0;
        }

        try {
            Dump.out.error("refer recieved." + tid + ", This is not an error message.");

            if (false == canTransfer(room.getCurrentPhase())) {
                if (getMode() == MODE_INPUT) {
                }
            }

            ReferData rd = new ReferData();
            rd.talkerSrc = this;
            rd.sh = ih;
            rd.rrid = rrid;
            rd.uri = uri;

            String replaces = null;

            String ftag = null;
            String ttag = null;
            String strReplaceAndOthers = "";

            // The monitor text is trimmed and one leading ';' removed before it becomes uriParam.
            if (monitor != null) {
                monitor = monitor.trim();
                if (monitor.charAt(0) == ';') {
                    monitor = monitor.substring(1);
                }
            }
            rd.uriParam = monitor;

            // Sleeps TIME_SLEEP_BEFORE_REFER unless the target is a park target.
            if (needsSleepBeforeRefer(rd)) {
                Thread.sleep(Talker.TIME_SLEEP_BEFORE_REFER);
            }

            // Headers are '&'-separated and URL-decoded one at a time. The first replaces=,
            // from-tag= and to-tag= entries, matched case-insensitively, are taken out, the
            // replaces value being decoded once more; every other entry is kept in raw form and
            // rejoined with '&'.
            if (headers != null && headers.length() > 0) {
                String[] dis = StringUtil.separateToArray(headers, '&');
                for (int i = 0; i < dis.length; i++) {
                    String str = NetUtil.decodeParam(dis[i], "UTF8");
                    String str_lower = str.toLowerCase();
                    if (replaces == null) {
                        if (str_lower.startsWith("replaces=")) {
                            replaces = NetUtil
                                    .decodeParam(str.substring("replaces=".length()), "UTF8");
                            continue;
                        }
                    }
                    if (ftag == null) {
                        if (str_lower.startsWith("from-tag=")) {
                            ftag = str.substring("from-tag=".length());
                            continue;
                        }
                    }
                    if (ttag == null) {
                        if (str_lower.startsWith("to-tag=")) {
                            ttag = str.substring("to-tag=".length());
                            continue;
                        }
                    }

                    if (strReplaceAndOthers.length() == 0) {
                        strReplaceAndOthers = dis[i];
                    } else {
                        strReplaceAndOthers += "&" + dis[i];
                    }
                }
                // If a tag is still missing, the Replaces value is split on ';' to find from-tag
                // and to-tag; when both turn up only its first segment is kept for the lookup. No
                // matching talker fails the REFER.
                if (replaces != null) {
                    if (ttag == null || ftag == null) {
                        String[] dis2 = StringUtil.separateToArray(replaces, ';');
                        for (int i = 0; i < dis2.length; i++) {
                            String str_lower = dis2[i].toLowerCase();
                            if (ftag == null) {
                                if (str_lower.startsWith("from-tag=")) {
                                    ftag = dis2[i].substring("from-tag=".length());
                                    continue;
                                }
                            }
                            if (ttag == null) {
                                if (str_lower.startsWith("to-tag=")) {
                                    ttag = dis2[i].substring("to-tag=".length());
                                    continue;
                                }
                            }
                        }
                        if (ttag != null && ftag != null) {
                            replaces = dis2[0];
                        }
                    }
                    rd.replaceTalker = roomman.getTalkerFromCallID_ToFromTag(replaces, ftag, ttag);

                    if (rd.replaceTalker == null) {
                        Dump.out.error("Could not find a talker to be replaced 1. header=" + headers);
                        return false;
                    }
                }
            }

            // With REFER_SEND_INVITE 2 the Replaces header is rebuilt from the dialog of the
            // talker, in the replaced talker's room, whose user matches the REFER target: its
            // callid, tagYou as to-tag and tagMine as from-tag, joined with %3B and followed by
            // the kept headers. The result goes to rd.headers and the talker reference is cleared.
            if (rd.replaceTalker != null && Setting.REFER_SEND_INVITE == 2) {

                String replacedUser = SipUtil.getUserInUri(rd.uri);

                Talker replacedTalker = rd.replaceTalker.getRoom()
                        .getTalker(replacedUser);

                if (replacedTalker == null || replacedTalker.phone == null) {
                    Dump.out.error("Could not find a talker to be replaced 2. header=" + headers);
                    return false;
                }

                InviteHandlerBase replaceihb = replacedTalker.phone.getSIPhandler();

                if (replaceihb == null) {
                    Dump.out.error("Could not find a talker to be replaced 3. header=" + headers);
                    return false;
                }

                String tmp = "Replaces="
                        + NetUtil.encodeURLParam(replaceihb.callid, "UTF8")
                        + "%3Bto-tag="
                        + NetUtil.encodeURLParam(replaceihb.tagYou, "UTF8")
                        + "%3Bfrom-tag="
                        + NetUtil.encodeURLParam(replaceihb.tagMine, "UTF8");

                if (strReplaceAndOthers.length() > 0) {
                    tmp += "&" + strReplaceAndOthers;
                }
                if (tmp == null) {
                    Dump.out.error("Could not find a talker to be replaced 4. header=" + headers);
                    return false;
                }
                tmp = tmp.trim();
                if (tmp.length() <= 0) {
                    Dump.out.error("Could not find a talker to be replaced 4. header=" + headers);
                    return false;
                }
                rd.headers = tmp;
                rd.replaceTalker = null;
            }

            // The room handles the REFER as event 77.
            postRoomEvent(77, rd);
            return true;
        } catch (Exception e) {
            Dump.out.error("", e);
            return false;
        }
    }

    public void call(CallParam paramCall) {
        postTalkerEvent(10001, paramCall);
    }

    /**
     * Stops music before answering; the answer itself runs on the talker thread.
     */
    public void answer(int waitTime) {
        musicStop();
        postTalkerEvent(10002, new Integer(waitTime));
    }

    public void answer(int waitTime, CallingPhase dstPhase) {
        musicStop();
        postTalkerEvent(10002, new Integer(waitTime));
        // Also answers the related talkers of the room for the destination phase through
        // TalkerUtil.
        TalkerUtil.answerAll(room, this, dstPhase);
    }

    public void preventPhone() {
        if (Dump.DEBUG) {
            Dump.out.debug("@@@@@@@@@@@PRIVENT " + this);
        }

        preventPlay();

        if (Dump.DEBUG) {
            Dump.out.debug("@@@@@@@@@@@PRIVENT EXIT" + this);
        }
    }

    public void prevent() {
    }

    /**
     * A user's private file is preferred over the system one; without user info only the system
     * common file is used.
     */
    public String getSoundFileName(String snd, UserInfo userinfo) {
        if (userinfo != null) {
            return userinfo.getPrivateOrSystemPlayFileName(snd);
        }
        return roomman.tm.getSystemCommonPlayFileName(snd);
    }

    /**
     * ringertime is in seconds: 30 gives 30000 ms. A missing, empty, unparsable or negative value
     * falls back to MAX_RINGING_MILLIS_NONE_USER.
     */
    public int getNoAnswerTimeout() {
        UserInfoEx infoEx = (UserInfoEx) getObject(UserInfoEx.class);

        if (infoEx != null) {
            String rt = infoEx.ringertime;
            if (rt != null && rt.length() > 0) {
                int rs = StringUtil.toInt(rt, -1);
                if (rs >= 0) {
                    return rs * 1000;
                }
            }
        }
        return Setting.MAX_RINGING_MILLIS_NONE_USER;
    }

    /**
     * Same rule as getNoAnswerTimeout, written with explicit branches.
     */
    public int getRingingTimeout() {
        int toall;
        UserInfoEx infoEx = (UserInfoEx) getObject(UserInfoEx.class);

        if (infoEx != null) {
            String rt = infoEx.ringertime;
            if (rt != null && rt.length() > 0) {
                int rs = StringUtil.toInt(rt, -1);
                if (rs >= 0) {
                    toall = rs * 1000;
                } else {
                    toall = Setting.MAX_RINGING_MILLIS_NONE_USER;
                }
            } else {
                toall = Setting.MAX_RINGING_MILLIS_NONE_USER;
            }
        } else {
            toall = Setting.MAX_RINGING_MILLIS_NONE_USER;
        }
        return toall;
    }

    public int getRingDelay() {
        return 0;
    }

    public boolean isUser() {
        return false;
    }

    public boolean isAgent() {
        return false;
    }

    public boolean isUser2() {
        return false;
    }

    /**
     * Example: <u>201(U-V):42:sid:handler;RTPrelay:1;speak:on;listen:on; where the prefix is <u>
     * for users, <r> for recorders and <v> otherwise.
     */
    public String toString() {
        StringBuffer r = new StringBuffer(30);
        r.append((isUser() ? "<u>" : ((this instanceof Recorder) ? "<r>" : "<v>")));
        r.append(getUser());
        r.append("(");
        r.append(sipuri);
        r.append("-");
        r.append(vsipuri);
        r.append("):");
        r.append(tid);
        r.append(':');

        if (phone != null) {
            r.append(phone.getSessionId());
            r.append(":");
            r.append(ih);
        } else {
            r.append("no phone");
        }

        r.append(";RTPrelay:" + modeRtp);

        if (canSpeak()) {
            if (hasSpeakFilter()) {
                r.append(";speak(tutor):on");
            } else {
                r.append(";speak:on");
            }
        } else {
            r.append(";speak:off");
        }

        if (canListen()) {
            r.append(";listen:on;");
        } else {
            r.append(";listen:off;");
        }

        return r.toString();
    }

    /**
     * Appends user, route, peer URL, session id and timePhase 0 and 4 separated by commas; without
     * a phone or handler the last fields become ,0,0,0.
     */
    public void dumpTalkerInfo(StringBuffer buf) {
        buf.append(getUser());
        buf.append(',');

        if (matchRoute != null) {
            buf.append(matchRoute);
        }
        buf.append(',');

        if (phone != null) {
            InviteHandlerBase sh = ih;
            if (sh != null) {
                if (sh.headerUrlYou != null) {
                    buf.append(SipCallInfo.beforeSemicolon(sh.headerUrlYou));
                }
                buf.append(',');
                buf.append(sh.sid);

                SessionPhase sp = sh.getSessionPhase();
                buf.append(',');
                buf.append(sp.timePhase[0]);
                buf.append(',');
                buf.append(sp.timePhase[4]);
            } else {
                buf.append(",0,0,0");
            }
        } else {

            buf.append(",0,0,0");
        }
    }

    /**
     * Prefers the user of the remote header URL and falls back to this talker's user.
     */
    public void dumpNumber(StringBuffer buf) {
        if (phone != null) {
            InviteHandlerBase sh = ih;
            if (sh != null && sh.headerUrlYou != null) {
                buf.append(SIPuri.toURI(sh.headerUrlYou).getUser());
                return;
            }
        }
        buf.append(getUser());
    }

    public void backToInputMode() {
        if (Dump.DEBUG) {
            Dump.out.debug("backToInputMode " + this);
        }
        setMode(MODE_INPUT);
    }

    public void backToNormalMode() {
        if (Dump.DEBUG) {
            Dump.out.debug("backToNormalMode " + this);
        }
        setMode(MODE_NORMAL);
    }

    public void parkingMode() {
        if (Dump.DEBUG) {
            Dump.out.debug("parkingMode " + this);
        }
        setMode(MODE_PARKING);
    }

    // set the mode on this talker and, recursively, on its joined talkers
    protected void backToModeSub(byte mode, Object[] talkerlist, int s) {
        // Mode is pushed down the group tree: each talker in the list whose main talker is this
        // one and that has joined is updated recursively; s bounds the part of the list read.
        setMode(mode);
        for (int i = 0; i < s; i++) {
            Talker m = (Talker) talkerlist[i];
            if (m != null && m != this) {
                if (isJoinedTalker(m)) {
                    m.backToModeSub(mode, talkerlist, s);
                }
            }
        }
    }

    // playsound related grpup members
    public void musicStart(Room t, String snd, String user) {
        // Talkers that cannot listen get no hold or park music.
        if (!canListen()) {
            return;
        }
        playSound(snd, user);
    }

    // playsound related grpup members
    public void parkMusicStart(Room t, String snd, String user) {
        if (!canListen()) {
            return;
        }
        playPark(snd, user);
    }

    /**
     * SENDDTMF is kept locally by setMode, so getMode reports it even inside a group.
     */
    public void sendDtmfStart(String dtmf) {
        setMode(MODE_SENDDTMF);
        playDtmf(dtmf, getUser());
    }

    /**
     * Needs a confirm action from the route; a non-user talker plays it for its owner user when
     * one is set. The talker leaves chat mixing and enters CONFIRM mode before the prompt is
     * queued.
     */
    public void confirm() {
        GuidanceAction ra = getConfirmAction();
        if (ra == null) {
            return;
        }
        String user = getUser();
        if (this instanceof User == false) {
            String ownerUser = getOwnerUser();
            if (ownerUser != null && ownerUser.length() > 0) {
                user = ownerUser;
            }
        }
        MediaEx.sendLeaveChat(room, this);

        setMode(MODE_CONFIRM);

        this.playSound2(ra.play, user);
    }

    /**
     * Function characters: 's' disables listening, 'm' disables speaking, 't' sets the speak
     * filter, 'p' paging and '2' a page request from the caller. All access locks on
     * CharAry.class, shared by every talker.
     */
    public boolean canListen() {
        synchronized (CharAry.class) {
            return !(CharAry.contains(functionChars, 's'));
        }
    }

    public boolean canSpeak() {
        synchronized (CharAry.class) {
            return !(CharAry.contains(functionChars, 'm'));
        }
    }

    public boolean hasSpeakFilter() {
        synchronized (CharAry.class) {
            return CharAry.contains(functionChars, 't');
        }
    }

    public boolean page() {
        synchronized (CharAry.class) {
            return CharAry.contains(functionChars, 'p');
        }
    }

    public boolean hasPageReqCaller() {
        synchronized (CharAry.class) {
            return CharAry.contains(functionChars, '2');
        }
    }

    public boolean isMusicPlaying() {
        return (soundMusicPlaying != null);
    }

    /**
     * A talker attached to another's music leaves that sender group; any other sound is stopped
     * through preventPlay. Both paths clear soundMusicPlaying.
     */
    public void musicStop() {
        if (Dump.DEBUG) {
            Dump.out.debug("musicStop() " + this);
        }
        if ("join-playgroup".equals(soundMusicPlaying)) {

            try {
                if (senderGroup != null) {
                    RTPsenderExN rs = (RTPsenderExN) ih.getRtpSender();
                    if (rs != null) {
                        senderGroup.removeSenderGroup(rs);
                    }
                    senderGroup = null;
                }
            } catch (Exception e) {
                Dump.out.error("", e);
                senderGroup = null;
            }

        } else if (soundMusicPlaying != null) {
            preventPlay();
        }
        soundMusicPlaying = null;
    }

    /**
     * With hold media active only the OnHoldMediaPhone is released and the generation stays.
     * Otherwise the generation is bumped and queued plays removed, and a play begun less than
     * DELAY_PREVENT ms ago runs out its window first. Example: started 50 ms ago, it sleeps 150 ms
     * before phone.prevent.
     */
    protected void preventPlay() {
        if (bOnHoldMedia != 0) {
            OnHoldMediaPhone onpho = (OnHoldMediaPhone) getObject(OnHoldMediaPhone.class);
            if (onpho != null) {
                onpho.release();
            }
            return;
        }

        playingCycle++;
        removeAllPlayAction();

        if (timePlayStart <= 0) {
            return;
        }

        long playtime = System.currentTimeMillis() - timePlayStart;
        if (playtime < DELAY_PREVENT && playtime > 0) {
            long sltime = DELAY_PREVENT - playtime;
            if (sltime > 0) {
                try {
                    Thread.sleep(sltime);
                } catch (Exception e) {
                }
            }
        }

        if (phone != null) {
            phone.prevent();
        }

    }

    public void setMediaEx(MediaEx mediaEx) {
        this.mediaEx = mediaEx;
    }

    public MediaEx getMediaEx() {
        return mediaEx;
    }

    public Talker getMainTalker() {
        return mainTalker;
    }

    public boolean isMainTalker() {
        // A talker without a parent is its own main talker, including one that has left its group.
        return mainTalker == null;
    }

    public boolean hasGroup() {
        return false;
    }

    /**
     * p must have this talker as its direct parent and have its joined bit set.
     */
    public boolean isJoinedTalker(Talker p) {
        return ((this == p.mainTalker) && p.isPJoined());
    }

    public void exitGroup() {
        if (mainTalker != null) {
            mainTalker = null;
            setPJoined(false);
        }
    }

    public void enterGroup() {
        if (mainTalker != null) {
            setPJoined(true);
        }
    }

    /**
     * CONFIRM and SENDDTMF are always local. Otherwise the top main talker's mode is reported,
     * unless that talker is itself in CONFIRM or SENDDTMF, in which case this talker's own mode is
     * returned.
     */
    public byte getMode() {
        if (mode == MODE_CONFIRM || mode == MODE_SENDDTMF) {
            return mode;
        }

        Talker mainTalker = getTopMainTalker();
        if (mainTalker != null) {
            byte mainmode = mainTalker.getMode();
            if (mainmode == MODE_CONFIRM || mainmode == MODE_SENDDTMF) {
                return mode;
            }
            return mainmode;
        }
        return mode;
    }

    public void setModeToMine(short type) {

    }

    /**
     * Other modes set inside a group go to the top main talker, except when this talker is leaving
     * its own CONFIRM or SENDDTMF, which is reset locally. Example: a member in CONFIRM calling
     * setMode(MODE_NORMAL) changes only itself; a member in NORMAL calling setMode(MODE_INPUT)
     * changes the top main talker.
     */
    public void setMode(byte mode) {
        Talker mainTalker = getTopMainTalker();
        if (mainTalker != null && mode != MODE_SENDDTMF
                && mode != MODE_CONFIRM) {
            if (this.mode == MODE_SENDDTMF || this.mode == MODE_CONFIRM) {
                this.mode = mode;
            } else {
                mainTalker.setMode(mode);
            }
        } else {
            this.mode = mode;
        }
    }

    public void setRingingCounterOnOff(boolean on) {
        bRingingCount = on;
    }

    public boolean getRingingCounterOnOff() {
        return bRingingCount;
    }

    /**
     * Copies the room's talker list under its lock and walks the copy after releasing it.
     */
    public void letJoinMyGroupIntoPlayGroup(MediaEx mx) {
        Object[] refer;
        int rfS;
        synchronized (room.talkers) {
            refer = room.talkers.getRefer();
            rfS = room.talkers.referSize();
        }
        letJoinMyGroupIntoPlayGroupSub(this, refer, rfS, mx);
    }

    /**
     * Depth first over descendants: each direct child leaves the media hook, joins the play group,
     * then its own children are handled.
     */
    private void letJoinMyGroupIntoPlayGroupSub(Talker p, Object[] talkers, int s, MediaEx mx) {
        for (int i = 0; i < s; i++) {
            Talker m = (Talker) talkers[i];
            if (m != null && m != p) {
                if (p == m.getMainTalker()) {
                    if (mx != null) {
                        mx.leaveRtpHook(m);
                    }
                    m.joinPlayGroup();
                    letJoinMyGroupIntoPlayGroupSub(m, talkers, s, mx);
                }
            }
        }
    }

    /**
     * Walks up from the direct main talker to the first ancestor playing music and adds this
     * talker's RTP sender to that ancestor's sender group, leaving any previous group; nothing
     * changes when no ancestor plays or no sender exists.
     */
    public void joinPlayGroup() {
        if (!canListen()) {
            return;
        }
        RTPsenderExN rs;

        Talker m = getMainTalker();

        while (true) {
            if (m.isMusicPlaying()) {

                rs = (RTPsenderExN) ih.getRtpSender();
                if (rs == null) {
                    return;
                }

                InviteHandlerBase ssh = m.phone.getSIPhandler();
                try {
                    RTPsenderExN newsenderGroup = (RTPsenderExN) ssh.getRtpSender();
                    if (senderGroup != null) {
                        senderGroup.removeSenderGroup(rs);
                    }
                    senderGroup = newsenderGroup;
                    senderGroup.addSenderGroup(rs);
                    soundMusicPlaying = "join-playgroup";
                } catch (Exception e) {
                    Dump.out.error("", e);
                }
                return;
            }

            m = m.getMainTalker();
            if (m == null) {
                return;
            }
        }
    }

    public void leavePlayGroup() {
        musicStop();
    }

    /**
     * Lets the current prompt finish its DELAY_PREVENT window, stops it, and queues a butt-in play
     * of digits; a running play loop picks it up with getButtInEvent and resumes after it.
     */
    public void buttIn(String digits) {
        if (!canListen()) {
            return;
        }

        long playtime = System.currentTimeMillis() - timePlayStart;
        if (playtime < DELAY_PREVENT && playtime > 0) {
            long sltime = DELAY_PREVENT - playtime;
            if (sltime > 0) {
                try {
                    Thread.sleep(sltime);
                } catch (Exception e) {
                }
            }
        }
        if (phone != null) {
            phone.prevent();
        }

        postEvent(new PbxEvent(10030, this, digits));
    }

    public void buttIn(PbxEvent pbevent) {
        if (!canListen()) {
            return;
        }

        long playtime = System.currentTimeMillis() - timePlayStart;
        if (playtime < DELAY_PREVENT && playtime > 0) {
            long sltime = DELAY_PREVENT - playtime;
            if (sltime > 0) {
                try {
                    Thread.sleep(sltime);
                } catch (Exception e) {
                }
            }
        }
        if (phone != null) {
            phone.prevent();
        }
        postEvent(pbevent);
    }

    /**
     * Plays one file, repeating while continuously is set, until the generation changes or the
     * call disconnects. A queued butt-in is played inside the loop and the file resumes past it.
     * Returns false on a stale generation, disconnect or failed butt-in, true otherwise.
     */
    protected boolean execPlaySound(PlayParam playParam, boolean continuously, UserInfo userinfo, byte playingCycle_) {
        if (this.playingCycle != playingCycle_) {
            return false;
        }
        ih.muteOffRtpSender();
        ih.muteOffRtpReceiver();

        if (Dump.DEBUG) {
            Dump.out.debug("Talker=" + tid + ";playsound ");
        }
        // preventPlay's generation bump ends the loop once the current play returns.
        while (this.playingCycle == playingCycle_) {
            if (Dump.DEBUG) {
                Dump.out.debug("Talker=" + tid + ";PLAY SOUND !!!!!!!!##############"
                        + playParam.getFileName());
            }
            timePlayStart = System.currentTimeMillis();
            PlayResult result = phone.play(playParam);
            if (Dump.DEBUG) {
                Dump.out.debug("Talker=" + tid + ";PLAY SOUND EXIT !!!!!!!!##############"
                        + playParam.getFileName());
            }
            // Resume point is old position plus butt-in file size plus 1600. Example: stopped at
            // 8000 with a 3200 byte butt-in, play resumes at 12800.
            if (result.getPointer() >= 0) {
                PbxEvent pbEvent = getButtInEvent();
                if (pbEvent != null) {
                    int totalbytes = eventButtIn((String) pbEvent.obj, userinfo);
                    if (totalbytes < 0) {
                        return false;
                    }
                    // resume after the butt-in sound
                    playParam.setPointer(result.getPointer() + totalbytes + 1600);
                    continue;
                }
            }
            // A normal end rewinds the file for the next round.
            playParam.setPointer(0);
            int result_code = result.getResultCode();
            if (TelUtil.isDisconnect(result_code)) {
                return false;
            }
            if (!continuously) {
                break;
            }
        }
        return true;
    }

    /**
     * Same as execPlaySound over a list; a generation change mid-list returns true, and a butt-in
     * replays the same entry from its resume point by stepping i back.
     */
    protected boolean execPlaySounds(PlayParam[] playParams, boolean continuously, UserInfo userinfo,
            byte playingCycle_) {
        if (this.playingCycle != playingCycle_) {
            return false;
        }
        boolean bReplay = false;

        if (Dump.DEBUG) {
            Dump.out.debug("Talker=" + tid + ";playsounds " + playParams.length);
        }

        ih.muteOffRtpSender();
        ih.muteOffRtpReceiver();

        do {
            for (int i = 0; i < playParams.length; i++) {
                if (this.playingCycle != playingCycle_) {
                    return true;
                }
                if (Dump.DEBUG) {
                    Dump.out.debug("Talker=" + tid + ";PLAY SOUNDS !!!!!!!!##############"
                            + playParams[i].getFileName());
                }
                // Recorded before each play so preventPlay and buttIn can honour DELAY_PREVENT.
                timePlayStart = System.currentTimeMillis();
                PlayResult result = phone.play(playParams[i]);
                if (Dump.DEBUG) {
                    Dump.out.debug("Talker=" + tid + ";PLAY SOUNDS EXIT !!!!!!!!##############"
                            + playParams[i].getFileName());
                }
                int pointer = result.getPointer();

                if (pointer >= 0) {
                    if (pointer > 0) {
                        bReplay = true;
                    }
                    PbxEvent pbEvent = getButtInEvent();
                    if (pbEvent != null) {
                        int totalbytes = eventButtIn((String) pbEvent.obj, userinfo);
                        if (totalbytes < 0) {
                            return false;
                        }
                        playParams[i].setPointer(result.getPointer()
                                + totalbytes + 1600);
                        // replay the same file from the new position
                        i--;
                        continue;
                    }
                }
                playParams[i].setPointer(0);
                int result_code = result.getResultCode();
                if (TelUtil.isDisconnect(result_code)) {
                    return false;
                }
            }
        } while (continuously);
        return true;
    }

    /**
     * Plays a butt-in sound to completion and returns the file's size in bytes as the resume
     * offset, -1 on disconnect, or 0 without a phone. A missing file has length 0.
     */
    protected int eventButtIn(String butt, UserInfo userinfo) {
        if (phone == null) {
            return 0;
        }
        String buttFileName = getSoundFileName(butt, userinfo);
        PlayParam playParamButt = new PlayParam();
        playParamButt.setFileName(buttFileName);
        int totalbytes = (int) (new File(buttFileName)).length();

        PlayResult resultButt = phone.play(playParamButt);
        int buttResult = resultButt.getResultCode();
        if (TelUtil.isDisconnect(buttResult)) {
            return -1;
        }
        return totalbytes;
    }

    public void rtpStatusChanged() {
        if (phone == null) {
            return;
        }
        if (ih.getRtpReceiver() == null) {
            return;
        }
    }

    public void letLeaveMyGroupIntoPlayGroup() {
        Object[] refer;
        int rfS;
        synchronized (room.talkers) {
            refer = room.talkers.getRefer();
            rfS = room.talkers.referSize();
        }
        letLeaveMyGroupIntoPlayGroupSub(this, refer, rfS);
    }

    private void letLeaveMyGroupIntoPlayGroupSub(Talker p, Object[] talkers, int s) {
        for (int i = 0; i < s; i++) {
            Talker m = (Talker) talkers[i];
            if (m != null && m != p) {
                if (p == m.getMainTalker()) {
                    m.leavePlayGroup();
                    letLeaveMyGroupIntoPlayGroupSub(m, talkers, s);
                }
            }
        }
    }

    /**
     * Follows parent links to the root; returns null when this talker has no parent.
     */
    public Talker getTopMainTalker() {
        Talker p = getMainTalker();
        if (p == null) {
            return null;
        }
        for (;;) {
            Talker r = p.getMainTalker();
            if (r == null) {
                return p;
            }
            p = r;
        }
    }

    /**
     * True when p is any ancestor, not counting this talker itself.
     */
    public boolean isAncestor(Talker p) {
        Talker temp = getMainTalker();
        if (temp == null) {
            return false;
        }
        for (;;) {
            if (temp == p) {
                return true;
            }
            Talker t = temp.getMainTalker();
            if (t == null) {
                return false;
            }
            temp = t;
        }
    }

    /**
     * Refuses a parent whose chain already contains this talker. Example: with A under B,
     * B.setMainTalker(A) walks A then B, finds itself and returns false.
     */
    public boolean setMainTalker(User rm) {
        Talker temp = rm;

        while (temp != null) {
            if (temp == this) {
                return false;
            }
            temp = temp.mainTalker;
        }
        mainTalker = rm;
        return true;
    }

    /**
     * Scans up to pfxLength_p characters for leading flags, stopping at any other character. '^'
     * turns listening off; a first '~' turns speaking off and a second restores it with the speak
     * filter. Example: ~~^ gives speak on, filter on, listen off. Text after pfxLength, skipping
     * the character at pfxLength and a trailing }, is parsed as parameters.
     */
    public void applyParams(String prefix, int pfxLength_p, int pfxLength) {
        if (prefix.length() == 0) {
            return;
        }

        char c;
        boolean ca = true;
        boolean cl = true;
        boolean cf = false;

        for (int i = 0; i < pfxLength_p; i++) {
            c = prefix.charAt(i);

            if (c == '~') {
                if (ca && (!cf)) {
                    ca = false;
                } else {
                    ca = true;
                    cf = true;
                }
            } else if (c == '^') {
                cl = false;
            } else {
                break;
            }
        }
        setCanListen(cl);
        setCanSpeak(ca);
        setSpeakFilter(cf);

        if (pfxLength < prefix.length()) {
            applyParams(StringUtil.removeBack(StringUtil.substrTrim(prefix, pfxLength + 1,
                    prefix.length()), "}"));
        }
    }

    /**
     * Entries are ';'-separated and handled last to first. key:value entries become user
     * properties when user info exists and are skipped otherwise; p or page, s or speaker-off, m
     * or mic-off and t or tutor set paging, listen off, speak off and the speak filter. Example:
     * s;lang:en sets lang=en and turns listening off.
     */
    private void applyParams(String params) {
        if (params == null || params.length() == 0) {
            return;
        }

        ArrayList openprops = new ArrayList();
        StringUtil.separate(openprops, params, ";");
        UserInfo uInfo = getUserInfo();
        if (uInfo != null) {

            Properties props = uInfo.getProperties();

            for (int i = openprops.size() - 1; i >= 0; i--) {
                String openprop = (String) openprops.get(i);
                if (openprop.length() == 0) {
                    continue;
                }
                int eqpos = openprop.indexOf(":");
                if (eqpos > 0) {
                    props.setProperty(StringUtil.substrTrim(openprop, 0, eqpos), StringUtil
                            .substrTrim(openprop, eqpos + 1, openprop.length()));
                    continue;
                }
                if (openprop.charAt(0) == 'p') {
                    if (openprop.length() == 1) {
                        setPage(true);
                        continue;
                    }
                    if ("page".equals(openprop)) {
                        setPage(true);
                    }
                } else if (openprop.charAt(0) == 's') {
                    if (openprop.length() == 1) {
                        setCanListen(false);
                        continue;
                    }
                    if ("speaker-off".equals(openprop)) {
                        setCanListen(false);
                    }
                } else if (openprop.charAt(0) == 'm') {
                    if (openprop.length() == 1) {
                        setCanSpeak(false);
                        continue;
                    }
                    if ("mic-off".equals(openprop)) {
                        setCanSpeak(false);
                    }
                } else if (openprop.charAt(0) == 't') {
                    if (openprop.length() == 1) {
                        setSpeakFilter(true);
                        continue;
                    }
                    if ("tutor".equals(openprop)) {
                        setSpeakFilter(true);
                    }
                }
            }
        } else {
            for (int i = openprops.size() - 1; i >= 0; i--) {
                String openprop = (String) openprops.get(i);
                if (openprop.length() == 0) {
                    continue;
                }
                int eqpos = openprop.indexOf(":");
                if (eqpos > 0) {
                    continue;
                }
                if (openprop.charAt(0) == 'p') {
                    if (openprop.length() == 1) {
                        setPage(true);
                        continue;
                    }
                    if ("page".equals(openprop)) {
                        setPage(true);
                    }
                } else if (openprop.charAt(0) == 's') {
                    if (openprop.length() == 1) {
                        setCanListen(false);
                        continue;
                    }
                    if ("speaker-off".equals(openprop)) {
                        setCanListen(false);
                    }
                } else if (openprop.charAt(0) == 'm') {
                    if (openprop.length() == 1) {
                        setCanSpeak(false);
                        continue;
                    }
                    if ("mic-off".equals(openprop)) {
                        setCanSpeak(false);
                    }
                } else if (openprop.charAt(0) == 't') {
                    if (openprop.length() == 1) {
                        setSpeakFilter(true);
                        continue;
                    }
                    if ("tutor".equals(openprop)) {
                        setSpeakFilter(true);
                    }
                }
            }
        }
    }

    /**
     * Adds c only when missing, so repeated calls leave one copy.
     */
    public void setFunctionChar(char c) {
        synchronized (CharAry.class) {
            functionChars = CharAry.setIfNotContains(functionChars, c);
        }
    }

    public void removeFunctionChar(char c) {
        synchronized (CharAry.class) {
            CharAry.remove(functionChars, c);
        }
    }

    /**
     * Returns a copy, so callers cannot change the array outside the lock.
     */
    public char[] getAllFunctionChars() {
        synchronized (CharAry.class) {
            return functionChars == null ? null : functionChars.clone();
        }
    }

    public void setCanListen(boolean b) {
        if (b) {
            removeFunctionChar('s');
        } else {
            setFunctionChar('s');
        }
    }

    public void setCanSpeak(boolean b) {
        if (b) {
            removeFunctionChar('m');
        } else {
            setFunctionChar('m');
        }
    }

    public void setSpeakFilter(boolean b) {
        if (b) {
            setFunctionChar('t');
        } else {
            removeFunctionChar('t');
        }
    }

    public void setPage(boolean b) {
        if (b) {
            setFunctionChar('p');
        } else {
            removeFunctionChar('p');
        }
    }

    public void setPageReqCaller() {
        setFunctionChar('2');
    }

    /**
     * The short is narrowed into the byte field; all constants fit.
     */
    public void setJoinStatus(short stat) {
        sJoinStatus = (byte) stat;
    }

    public short getJoinStatus() {
        return (short) sJoinStatus;
    }

    public boolean canCtrlVideoWithPhase(Phase p) {
        if (p instanceof TalkingPhase) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Transfer rights are checked for the main talker when there is one, otherwise for this
     * talker.
     */
    public boolean canTransfer(Phase oPhase) {
        if (oPhase == null) {
            return false;
        }
        Talker recs = getMainTalker();
        if (recs != null) {
            return oPhase.canTransfer(recs);
        } else {
            return oPhase.canTransfer(this);
        }
    }

    public boolean canTransferCancel(Phase oPhase) {
        if (oPhase == null) {
            return false;
        }
        Talker recs = getMainTalker();
        if (recs != null) {
            return oPhase.canTransferCancel(recs);
        } else {
            return oPhase.canTransferCancel(this);
        }
    }

    /**
     * Ownership passes to this talker unless it is a callee or the info already belongs to it; a
     * bound handler's resource header is refreshed and the route's publisher status updated.
     */
    public void setRouteRPI(ResourcePublisherInfo psi) {
        if (Dump.DEBUG) {
            Dump.out.debug("setRouteRPI " + this + " ==== " + psi);
        }
        if (rpi != null) {
            Dump.out.error("setRouteRPI: rpi already exists: " + this + " ==== " + rpi + ";" + psi);
        }
        rpi = psi;
        if (sJoinStatus != JOINSTATUS_CALLEE
                && rpi.talker != null && rpi.talker != this) {
            rpi.owner = this;
        }

        if (phone != null) {
            PbxInviteHandlerInterface ihb = (PbxInviteHandlerInterface) ih;
            if (ihb != null) {
                setRPIHeader(ihb, psi, null);
            }
        }

        ResourceManager.updateRoutePws(roomman.tenant, psi, room);
    }

    /**
     * Same as setRouteRPI but never takes ownership; postReplaces uses it so the replacement
     * inherits the original's info.
     */
    public void setRouteRPIWithoutReplaceingOwner(ResourcePublisherInfo psi) {
        if (Dump.DEBUG) {
            Dump.out.debug("setRouteRPI " + this + " ==== " + psi);
        }
        if (rpi != null) {
            Dump.out.error("setRouteRPI: rpi already exists: " + this + " ==== " + rpi + ";" + psi);
        }
        rpi = psi;

        if (phone != null) {
            PbxInviteHandlerInterface ihb = (PbxInviteHandlerInterface) ih;
            if (ihb != null) {
                setRPIHeader(ihb, psi, null);
            }
        }
        ResourceManager.updateRoutePws(roomman.tenant, psi, room);
    }

    public void setUserRPI(ResourcePublisherInfo psi) {
        if (rpiUser != null) {
            Dump.out.error("setUserRPI: rpiUser already exists: " + this + " ==== " + rpiUser
                    + ";" + psi);
        }
        rpiUser = psi;
    }

    /**
     * The base implementation clears the resource header on the handler.
     */
    public void setRPIHeader(PbxInviteHandlerInterface ihb, ResourcePublisherInfo psi,
            SipCallParam tscp) {
        ihb.setResourceExHeader(null);
    }

    public ResourcePublisherInfo getRouteRPI() {
        return rpi;
    }

    public ResourcePublisherInfo getUserRPI() {
        return rpiUser;
    }

    public void clearRouteRPI() {
        rpi = null;
    }

    public void clearUserRPI() {
        rpiUser = null;
    }

    /**
     * Call-info subscriptions: appearance-index=3 gives line/3, and an index without digits gives
     * line/1. The other subscription type returns the header's first three characters. Anything
     * else returns an empty string.
     */
    public String getResource(SlaInterface sid) {
        if (sid instanceof CallInfoStatusSubscribeData) {
            String rs = ((PbxInviteHandlerInterface) ih).getResourceExHeader();
            if (rs != null) {
                String keyword = "appearance-index=";
                int pos = rs.indexOf(keyword);
                if (pos >= 0) {
                    String p1 = CharUtil.getDigitsUntilNotDigit(rs.substring(pos
                            + keyword.length()));
                    if (p1.length() == 0) {
                        p1 = "1";
                    }
                    return "line/" + p1;
                }
            }
        } else if (sid instanceof NttCentrexSubscribeData) {
            String rs = ((PbxInviteHandlerInterface) ih).getResourceExHeader();
            if (rs.length() > 2) {
                return rs.substring(0, 3);
            }
        }
        return "";
    }

    /**
     * Tries in order: appearance-index as line/N, text before the first comma, text before the
     * first '=', then the whole header; empty without a bound handler or header. Example: 101,abc
     * gives 101.
     */
    public String getResource() {

        if (phone != null) {
            PbxInviteHandlerInterface ihb = (PbxInviteHandlerInterface) ih;
            if (ihb != null) {
                String rs = ihb.getResourceExHeader();
                if (rs != null) {
                    String keyword = "appearance-index=";
                    int pos = rs.indexOf(keyword);
                    if (pos >= 0) {
                        String p1 = CharUtil.getDigitsUntilNotDigit(rs.substring(pos
                                + keyword.length()));
                        if (p1.length() == 0) {
                            p1 = "1";
                        }
                        return "line/" + p1;
                    }
                    // for NTTCentrex
                    int comma = rs.indexOf(',');
                    if (comma >= 0) {
                        return rs.substring(0, comma);
                    }
                    int asin = rs.indexOf('=');
                    if (asin >= 0) {
                        return rs.substring(0, asin);
                    }
                    return rs;
                }
            }
        }
        return "";
    }

    // implements method for TelephoneEventManager
    public boolean eventBeforeCall(SIPhandler sh, CallParam cp) {
        // Runs just before the INVITE goes out: binds the handler, counts the call start, links
        // the ex-main handler and fills headers on the outgoing call parameters.
        ih = (InviteHandlerBase) sh;
        setLogStart();

        if (talkerExMain != null) {
            InviteHandlerBase ieex = talkerExMain.ih;
            if (ih != null && ieex != null
                    && ih.isInitialized() && ieex.isInitialized()) {
                ih.setMainExHandler(ieex, (short) 0);
                if (Dump.DEBUG) {
                    Dump.out.debug("setMainExHandler " + talkerExMain.getUser() + " to "
                            + getUser() + " at eventBeforeCall");
                }
            }
        }

        // Route publisher info wins over user publisher info. For a route entry on a call-info
        // subscription the request address is rewritten to the subscription's target user at the
        // proxy.
        ResourcePublisherInfo psi = rpi == null ? rpiUser : rpi;
        SipCallParam phoneScp = ((SipCallParam) cp);

        if (psi != null) {
            PbxInviteHandlerInterface ihb = (PbxInviteHandlerInterface) sh;
            setRPIHeader(ihb, psi, phoneScp);

            SlaInterface sID = ihb.getSlaInterface();

            if (psi.route && sID instanceof CallInfoStatusSubscribeData) {
                CallInfoStatusSubscribeData ciss = (CallInfoStatusSubscribeData) sID;
                // for Auth
                cp.setAddress("sip:" + ciss.targetuser + "@"
                        + room.roomman.sv.proxy);
            }

        }

        if (Setting.ADD_TENANT_HEADER) {
            phoneScp.setExHeader("X-Tenant", roomman.tenant);
        }

        // for PbxSession Info
        if (sh.env.getFlag("mediaex.plugin.enabled", false)) {
            phoneScp.setUsePlugin(true);
            phoneScp.setExInfo(getPbxSessionInfo());
        } else if (sh.env.getFlag("pbx.header.pinfo", false)) {
            phoneScp.setExInfo(getPbxSessionInfo());
        }

        if (isMediaServer()) {
            phone.setSrtp((byte) 0);
        } else {
            // In re-INVITE replace mode a main talker sends its own address as Remote-Party-ID,
            // built as in replacesTalker but using the proxy host and no port when the address has
            // no '@'.
            if (isMainTalker()) {
                if (replacesSupported() == 2) {
                    SIPuri minesuri = null;

                    String myphone = cp.getMyAddress();
                    if (myphone.indexOf('@') > 0) {
                        minesuri = SIPuri.toURI(myphone);
                    }

                    String name, user, host, sport;
                    if (minesuri != null) {
                        user = minesuri.getUser();
                        name = minesuri.getName();
                        host = minesuri.getDomain();
                        sport = minesuri.getPort();
                    } else {
                        user = myphone;
                        int colonPos = user.indexOf(':');
                        if (colonPos >= 0 && Setting.URI_REMOVE_COLON) {
                            user = user.substring(colonPos + 1);
                        }
                        user = StringUtil.removeBack(user, ">");
                        user = StringUtil.removeHead(user, "<");
                        name = user;
                        host = roomman.sv.getProvider().sc.uriProxy;
                        sport = "";
                    }

                    if (name.length() == 0) {
                        name = user;
                    }

                    StringBuffer useruri = new StringBuffer(myphone.length() + 10);
                    useruri.append('\"').append(name).append("\" <sip:").append(user)
                            .append('@').append(host);
                    if (sport.length() > 0) {
                        useruri.append(':');
                        useruri.append(sport);
                    }
                    useruri.append(">;privacy=off");

                    ((com.galvetix.pbx.fw.stack.mediarelay.jni.InviteHandler) ih)
                            .setRemotePartyID(useruri.toString());

                }
            }
        }
        return true;
    }

    /**
     * Format tenant;roomid;tid;user.
     */
    public String getPbxSessionInfo() {
        return (new StringBuilder(room.roomman.tenant.length() + getUser().length() + 25))
                .append(room.roomman.tenant).append(';').append(room.getRoomID()).append(';')
                .append(tid).append(';').append(getUser()).toString();
    }

    public boolean getBlockMulti18x() {
        return Setting.BLOCK_MULTI_18x;
    }

    public void setOwnerUser(String user) {
        owneruser = user;
    }

    public String getOwnerUser() {
        return owneruser;
    }

    /**
     * The map is created lazily under the class-wide lock and then used under its own lock;
     * readers return null until the first object is stored.
     */
    public void setObject(Object obj) {
        synchronized (Talker.class) {
            if (additionalObjects == null) {
                additionalObjects = new ClassObjectMap(4);
            }
        }
        synchronized (additionalObjects) {
            additionalObjects.put(obj);
        }
    }

    public void setObjectByInstance(Class cls, Object obj) {
        synchronized (Talker.class) {
            if (additionalObjects == null) {
                additionalObjects = new ClassObjectMap(4);
            }
        }
        synchronized (additionalObjects) {
            additionalObjects.putByInstance(cls, obj);
        }
    }

    public Object getObject(Class cls) {
        if (additionalObjects == null) {
            return null;
        }
        synchronized (additionalObjects) {
            return additionalObjects.getByClass(cls);
        }
    }

    public Object getObjectByInstance(Class cls) {
        if (additionalObjects == null) {
            return null;
        }
        synchronized (additionalObjects) {
            return additionalObjects.getByInstance(cls);
        }
    }

    public void removeObject(Class cls) {
        if (additionalObjects == null) {
            return;
        }
        synchronized (additionalObjects) {
            additionalObjects.removeByClass(cls);
        }
    }

    public void removeObjectByInstance(Class cls) {
        if (additionalObjects == null) {
            return;
        }
        synchronized (additionalObjects) {
            additionalObjects.removeByInstance(cls);
        }
    }

    /**
     * Listeners live in the same object map and are removed by their class.
     */
    public void addEventListener(PbxEvent.EventListener pel) {
        setObject(pel);
    }

    public void removeEventlistener(PbxEvent.EventListener pel) {
        removeObject(pel.getClass());
    }

    /**
     * Size is read once and each entry fetched under the map lock; the first listener returning
     * false vetoes the event, and a listener that throws is logged and skipped.
     */
    public boolean fireBeforeEvent(PbxEvent pe) {
        if (additionalObjects == null) {
            return true;
        }
        int size = additionalObjects.size();
        Object obj = null;
        for (int i = 0; i < size; i++) {
            try {
                synchronized (additionalObjects) {
                    obj = additionalObjects.get(i);
                }
                if (obj instanceof PbxEvent.EventListener) {
                    if (false == ((PbxEvent.EventListener) obj).eventBeforeExec(this, pe)) {
                        return false;
                    }
                }
            } catch (Exception e) {
                Dump.out.error("", e);
            }
        }
        return true;
    }

    public void fireAfterEvent(PbxEvent pe) {
        if (additionalObjects == null) {
            return;
        }
        int size = additionalObjects.size();
        Object obj = null;
        for (int i = 0; i < size; i++) {
            try {
                synchronized (additionalObjects) {
                    obj = additionalObjects.get(i);
                }
                if (obj instanceof PbxEvent.EventListener) {
                    ((PbxEvent.EventListener) obj).eventAfterExec(this, pe);
                }
            } catch (Exception e) {
                Dump.out.error("", e);
            }
        }
    }

    public void fireEventBegin() {
        if (additionalObjects == null) {
            return;
        }
        int size = additionalObjects.size();
        Object obj = null;
        for (int i = 0; i < size; i++) {
            try {
                synchronized (additionalObjects) {
                    obj = additionalObjects.get(i);
                }
                if (obj instanceof PbxEvent.EventListener) {
                    ((PbxEvent.EventListener) obj).eventBegin(this);
                }
            } catch (Exception e) {
                Dump.out.error("", e);
            }
        }
    }

    public void fireEventEnd() {
        if (additionalObjects == null) {
            return;
        }
        int size = additionalObjects.size();
        Object obj = null;
        for (int i = 0; i < size; i++) {
            try {
                synchronized (additionalObjects) {
                    obj = additionalObjects.get(i);
                }
                if (obj instanceof PbxEvent.EventListener) {
                    ((PbxEvent.EventListener) obj).eventEnd(this);
                }
            } catch (Exception e) {
                Dump.out.error("", e);
            }
        }
    }

    // must do initialize before use this method.
    public boolean useG729() {
        return bG729License != 0;
    }

    /**
     * Creates the call parameters once; postReplaces calls it before setting headers on them.
     */
    public void initTscp() {
        if (tscp == null) {
            tscp = new TalkerSipCallParam();
        }
    }

    public SipCallParam newSipCallParam(String user, String from, int ringertime,
            RouteDistributor rd_, Talker fromTalker) {

        // tuser_ is the target without a leading sip:.
        String tuser_ = SipUtil.getUri(user);
        if (tuser_.startsWith("sip:")) {
            tuser_ = tuser_.substring(4);
        }

        String sTnt = "";

        if (UserManager.TNT) {
            sTnt = room.roomman.tenant + '*';
        }
        String wMsgParm = "";
        // A room CallParameter becomes the *param suffix; bGotParam also counts a '*' already in
        // the target, and then no parameter is copied from the calling talker.
        CallParameter cp_ = (CallParameter) room.getObject(CallParameter.class);
        if (cp_ != null) {
            wMsgParm = "*" + cp_.getParam();
        }

        boolean bGotParam = (wMsgParm.length() > 0 || user.indexOf('*') >= 0) ? true : false;

        boolean needsOutboundHandling = true;

        String ex = null;

        if (tuser_.startsWith(Setting.VM_PREFIX)) {
            int atPos = tuser_.indexOf('@');
            if (atPos < 0) {
                atPos = tuser_.length();
            }
            // The user after the prefix must be within MAX_USER_LENGTH, a negative limit meaning
            // no limit; a longer target falls through to outbound handling.
            if (atPos - Setting.VM_PREFIX.length() <= Setting.MAX_USER_LENGTH
                    || Setting.MAX_USER_LENGTH < 0) {
                needsOutboundHandling = false;
                String realuser_ = tuser_.substring(0, atPos);
                StringBuffer buf = new StringBuffer(5 + sTnt.length() + realuser_.length()
                        + wMsgParm.length() + roomman.sv.msdomain.length());
                buf.append(SipUtil.SIP_PREFIX);
                buf.append(sTnt);
                buf.append(realuser_);
                buf.append(wMsgParm);
                buf.append('@').append(roomman.sv.msdomain);
                user = buf.toString();
            }

        } else if (tuser_.startsWith(Setting.QUEUE_PREFIX)) {
            int atPos = tuser_.indexOf('@');
            if (atPos < 0) {
                atPos = tuser_.length();
            }
            // Example: a calling talker with URI user 300*abc gives the parameter *abc; no '*'
            // after the first character, or nothing after it, gives none.
            if (!bGotParam) { // an explicit parameter takes precedence
                if (fromTalker != null) {
                    String usp = fromTalker.getUriUser();
                    int prePos = usp.indexOf('*');
                    if (prePos > 0) {
                        wMsgParm = usp.substring(prePos + 1);
                        if (wMsgParm.length() > 0) {
                            wMsgParm = "*" + wMsgParm;
                        }
                    }
                }
            }
            needsOutboundHandling = false;
            String realuser_ = tuser_.substring(0, atPos);
            StringBuffer buf = new StringBuffer(5 + sTnt.length() + realuser_.length()
                    + wMsgParm.length() + roomman.sv.msdomain.length());
            buf.append(SipUtil.SIP_PREFIX);
            buf.append(sTnt);
            buf.append(realuser_);
            buf.append(wMsgParm);
            buf.append('@').append(roomman.sv.msdomain);
            user = buf.toString();
        } else if (tuser_.startsWith(Setting.CHECK_MY_MSG_NUMBER + '@')) {
            String realuser_ = SipUtil.getUserInUri(from);
            needsOutboundHandling = false;
            StringBuffer buf = new StringBuffer(5 + sTnt.length() + Setting.MC_PREFIX.length()
                    + realuser_.length() + wMsgParm.length() + roomman.sv.msdomain.length());
            buf.append(SipUtil.SIP_PREFIX);
            buf.append(sTnt);
            buf.append(Setting.MC_PREFIX).append(realuser_);
            buf.append(wMsgParm);
            buf.append('@').append(roomman.sv.msdomain);
            user = buf.toString();
        } else if (tuser_.startsWith(Setting.MC_PREFIX)) {
            int atPos = tuser_.indexOf('@');
            if (atPos < 0) {
                atPos = tuser_.length();
            }
            if (atPos - Setting.MC_PREFIX.length() <= Setting.MAX_USER_LENGTH
                    || Setting.MAX_USER_LENGTH < 0) {
                String realuser_ = tuser_.substring(0, atPos);
                needsOutboundHandling = false;
                // A bare message prefix is completed with the caller's user.
                if (realuser_.length() == Setting.MC_PREFIX.length()) {
                    realuser_ = realuser_ + SipUtil.getUserInUri(from);
                }
                StringBuffer buf = new StringBuffer(5 + sTnt.length() + realuser_.length()
                        + wMsgParm.length() + roomman.sv.msdomain.length());
                buf.append(SipUtil.SIP_PREFIX);
                buf.append(sTnt);
                buf.append(realuser_);
                buf.append(wMsgParm);
                buf.append('@').append(roomman.sv.msdomain);
                user = buf.toString();
            }
        } else if (tuser_.startsWith(Setting.EX_PREFIX)) {
            int atPos = tuser_.indexOf('@');
            if (atPos < 0) {
                atPos = tuser_.length();
            }
            if (atPos - Setting.EX_PREFIX.length() <= Setting.MAX_USER_LENGTH
                    || Setting.MAX_USER_LENGTH < 0) {
                if (!bGotParam) { // an explicit parameter takes precedence
                    if (fromTalker != null) {
                        String usp = fromTalker.getUriUser();
                        int prePos = usp.indexOf('*');
                        if (prePos > 0) {
                            wMsgParm = usp.substring(prePos + 1);
                            if (wMsgParm.length() > 0) {
                                wMsgParm = "*" + wMsgParm;
                            }
                        }
                    }
                }
                needsOutboundHandling = false;
                String realuser_ = tuser_.substring(0, atPos);
                StringBuffer buf = new StringBuffer(5 + sTnt.length() + realuser_.length()
                        + wMsgParm.length() + roomman.sv.msdomain.length());
                buf.append(SipUtil.SIP_PREFIX);
                buf.append(sTnt);
                buf.append(realuser_);
                buf.append(wMsgParm);
                buf.append('@').append(roomman.sv.msdomain);
                user = buf.toString();
            }
        } else if (tuser_.startsWith("media")) {
            int atPos = tuser_.indexOf('@');
            if (atPos < 0) {
                atPos = tuser_.length();
            }
            if (atPos - "media".length() <= Setting.MAX_USER_LENGTH
                    || Setting.MAX_USER_LENGTH < 0) {
                needsOutboundHandling = false;
                String realuser_ = tuser_.substring(0, atPos);
                StringBuffer buf = new StringBuffer(5 + sTnt.length() + realuser_.length()
                        + wMsgParm.length() + roomman.sv.msdomain.length());
                buf.append(SipUtil.SIP_PREFIX);
                buf.append(sTnt);
                buf.append(realuser_);
                buf.append(wMsgParm);
                buf.append('@').append(roomman.sv.msdomain);
                user = buf.toString();
            }
        }
        if (needsOutboundHandling) {
            // Direct mode, for users only, calls the phone at the address published in its
            // resource subscription and keeps that subscription data on the talker; without an
            // address the proxy is used.
            if (OUTBOUND_DIRECT_MODE && isUser()) {
                String sUser = SipUtil.getSipUser(tuser_);
                ResourceStatusSubscribeData subData = (ResourceStatusSubscribeData) FwService.rscman
                        .getSlaInterface(sUser);
                String remotesplit = null;
                if (subData != null) {
                    remotesplit = subData.getPhoneAddrPort();
                }
                if (remotesplit != null) {
                    user = SipUtil.formatSipurlToEtcForCall(sUser, remotesplit);
                    needsOutboundHandling = false;
                    setObject(subData);
                } else {
                    user = SipUtil.formatSipurlToEtcForCall(user, phone.getSc().uriProxy);
                }
            } else {
                user = SipUtil.formatSipurlToEtcForCall(user, phone.getSc().uriProxy);
            }

            // Headers stored in a ReferData object on the calling talker are copied onto this
            // INVITE below.
            if (fromTalker != null) {
                ReferData rd = (ReferData) fromTalker.getObject(ReferData.class);
                if (rd != null && rd.headers != null) {
                    ex = rd.headers;
                }
            }

            // A video window is created when the user's phone type asks for one, or else when the
            // route sets video.client to true; the room records the talker id under ~vw. plus the
            // user.
            boolean createdvwindow = false;
            if (isUser()) {
                PhoneType pt = ((User) this).getPhoneType();
                if (pt != null) {
                    if (pt.videoWindow == 1) {
                        setObject(new VideoWindow(SipUtil.getSipUser(user)
                                + Setting.VIDEOWINDOW_SUFFIX));
                        room.setParam("~vw."
                                + SipUtil.getSipUser(user), String.valueOf(tid));
                        createdvwindow = true;
                    }
                }
            }

            if (!createdvwindow) {
                String vwinfo = rd_.getEnvVal("video.client");
                if (vwinfo != null && "true".equalsIgnoreCase(vwinfo) && vwinfo.trim().length() > 0) {
                    setObject(new VideoWindow(SipUtil.getSipUser(user)
                            + Setting.VIDEOWINDOW_SUFFIX));
                    room.setParam("~vw." + SipUtil.getSipUser(user),
                            String.valueOf(tid));
                }
            }
        } else {
            // Media server legs also cancel the route's confirm prompt and, with
            // INBAND_DTMF_OF_MS, set receive DTMF type 2.
            setMediaServer(true);
            if (rd_ != null) {
                rd_.cancelConfirmAction();
            }

            if (INBAND_DTMF_OF_MS) {
                phone.setRecvDtmfType((short) 2);
            }
        }

        String localAddr = SipUtil.formatSipurlFromEtcForCall(from, phone.getSc());

        // A negative ringertime means use getRingingTimeout.
        if (tscp == null) {
            tscp = new TalkerSipCallParam(user, (ringertime < 0) ? getRingingTimeout()
                    : ringertime, rd_);
        } else {
            tscp.setAddress(user);
            tscp.setTimeout((ringertime < 0) ? getRingingTimeout() : ringertime);
            ((TalkerSipCallParam) tscp).setRouteDistributor(rd_);
        }

        if (isMediaServer()) {
            String msHeaderParam = this.getMediaServerExParams();

            tscp.setExHeader("X-PBX-MSINFO", msHeaderParam);
        }

        // Parses key=value&key=value into extra headers, lowercasing keys and URL-decoding values.
        // A from-tag or to-tag value is appended to an existing replaces header after ';' instead
        // of being added alone. Example: Replaces=C&to-tag=T gives replaces C;T.
        if (ex != null) {
            int pos_e;
            int pos_d = 0;
            int pos_d2 = 0;
            String tmpEx, tmpValue;

            while (true) {
                pos_e = ex.indexOf('=', pos_d);

                if (pos_e < 0) {
                    break;
                }
                pos_d2 = ex.indexOf('&', pos_e + 1); // Search next split
                                                      // position

                if (pos_d2 < 0) {
                    tmpEx = ex.substring(pos_d, pos_e).toLowerCase();
                    tmpValue = NetUtil.decodeParam(ex.substring(pos_e + 1), "UTF8");

                    // separate for replace
                    if (tmpEx.equalsIgnoreCase("from-tag")
                            || tmpEx.equalsIgnoreCase("to-tag")) {
                        String oldReplace = tscp.getExHeader("replaces");
                        if (oldReplace != null) {
                            tmpValue = oldReplace + ";" + tmpValue;
                            tscp.setExHeader("replaces", tmpValue);
                        } else {
                            tscp.setExHeader(tmpEx, tmpValue);
                        }
                    } else {
                        tscp.setExHeader(tmpEx, tmpValue);
                    }

                    break;
                }
                tmpEx = ex.substring(pos_d, pos_e).toLowerCase();
                tmpValue = NetUtil.decodeParam(ex.substring(pos_e + 1, pos_d2), "UTF8");

                // separate for replace
                if (tmpEx.equalsIgnoreCase("from-tag")
                        || tmpEx.equalsIgnoreCase("to-tag")) {
                    String oldReplace = tscp.getExHeader("replaces");
                    if (oldReplace != null) {
                        tmpValue = oldReplace + ";" + tmpValue;
                        tscp.setExHeader("replaces", tmpValue);
                    } else {
                        tscp.setExHeader(tmpEx, tmpValue);
                    }
                } else {
                    tscp.setExHeader(tmpEx, tmpValue);
                }
                // Continues after the '&'; the last pair is handled in the branch above, which
                // ends the loop.
                pos_d = pos_d2 + 1; // pos_d is starting split position
            }
        }

        tscp.setMyAddress(localAddr);

        // Only targets not sent to the media server or a direct phone address use the proxy.
        tscp.setUseProxy(needsOutboundHandling);

        return tscp;
    }

    // implements method for TelephoneEventManager
    public void eventFaxTone() {

    }

    /**
     * Returns 0 when there is no phone or the lookup throws.
     */
    public long getSid() {

        try {
            return phone.getSessionId();
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * A leg counts as on hold when the phone's hold flag bit is set, or when the talking phase's
     * call-up talker is this one or its call-up mix contains it. Events 35 and 36 are posted only
     * on changes.
     */
    public void updateOnHoldStatus(Phase p) {

        boolean onh;

        if (isOnHoldWithPhaseThread()) {

            onh = true;

        } else {
            if (p instanceof TalkingPhase) {
                TalkingPhase tp = (TalkingPhase) p;

                if (tp.tCallUp == this) {

                    onh = true;
                } else if (tp.mxCallUp != null
                        && tp.mxCallUp.containsFromAnywhere(this)) {
                    // mixing
                    onh = true;
                } else {
                    onh = false;
                }
            } else {
                onh = false;
            }
        }
        if (onh == isOnHoldStatus()) {
            return;
        }

        setOnHoldStatus(onh);
        if (onh) {
            postRoomEvent(35, null);
        } else {
            postRoomEvent(36, null);
        }
    }

    public void recInitIfPending(boolean joinRec) {
    }

    public Talker[] getSisters() {
        return null;
    }

    public boolean sendReInvite() {
        return sendReInvite(false);
    }

    /**
     * Refused while disconnecting, finished, without handler, or on hold unless REINVITE_ONHOLD.
     * With linkAddr it is also refused when the SDP was not updated and the phone needs no update.
     * A pending SDP update is consumed and sent without the link-address flag; otherwise the flag
     * goes as a Boolean in a type 1 request.
     */
    public boolean sendReInvite(boolean linkAddr) {
        if ((getJoinStatus()) != JOINSTATUS_DISCONNECTING && !isFinished()) {
            if (ih == null) {
                return false;
            }

            if (ih.bOnHold) {
                if (REINVITE_ONHOLD == false) {
                    return false;
                }
            }

            // OK
        } else {
            return false;
        }

        boolean bpendingsession = false;
        if (linkAddr && sdpUpdated == 0 && !phone.needsSendReInviteForSdpUpdate()) {
            return false;
        }
        if (sdpUpdated != 0) {
            bpendingsession = true;
            sdpUpdated = 0;
        }

        if (DEBUG_SEND_REINVITE) {
            Dump.out.debug("Talker.sendReInvite():" + this, new TraceMethodCalls());
        }
        ((com.galvetix.pbx.fw.stack.mediarelay.jni.InviteHandler) ih).putSendRequest(new SendRequestEvent(
                1, bpendingsession ? null
                        : Boolean.valueOf(linkAddr), null));
        return true;
    }

    /**
     * Format roomid;tid;startdate;callinfo; where callinfo is empty unless call parameters are
     * checked and present; the trailing value is always empty.
     */
    public String getMediaServerExParams() {
        StringBuffer buff = new StringBuffer();
        String tvalue;

        String orititem = "";

        if (roomman.needsCheckCallParameter > 0) {
            CallInfoParameter cl = (CallInfoParameter) getObjectByInstance(CallInfoParameter.class);

            if (cl != null) {
                orititem = cl.toString();
            }
        }

        buff.append(room.roomid).append(';').append(tid).append(';');
        tvalue = ((TalkingRoom) room).startdate;
        buff.append(tvalue).append(';');
        buff.append(orititem).append(';');

        tvalue = "";
        buff.append(tvalue);

        return buff.toString();
    }

    public ArrayList getRecInfo() {
        return null;

    }

    /**
     * Forces 0, which replacesSupported then returns from its cache.
     */
    public void stopReplaces() {
        supportReplaces = 0;
    }

    public byte replacesSupported() {
        return replacesSupported(false);
    }

    /**
     * Decided once and cached in supportReplaces. The first route extra starting
     * &pbx.replace.from= decides: replaces 1, reinvite 2, replaces.ifsupported defers to the peer,
     * anything else 0; no such extra gives 0. The deferred case gives 0 on a first call or without
     * a phone, otherwise asks the handler, caching only after a call type is assigned.
     */
    public byte replacesSupported(boolean firstCall) {
        if (supportReplaces >= 0) { // already Set
            return supportReplaces;
        }
        boolean bAutoSupport = false;
        if (rd != null) {
            String[] ex = rd.getEx();
            if (ex != null && ex.length > 0) {
                for (int i = 0; i < ex.length; i++) {
                    if (ex[i].startsWith("&pbx.replace.from=")) {
                        String substr = ex[i].substring("&pbx.replace.from=".length()).trim();
                        if ("replaces".equals(substr)) {
                            supportReplaces = 1;
                            return supportReplaces;
                        } else if ("replaces.ifsupported".equals(substr)) {
                            bAutoSupport = true;
                            break;
                        } else if ("reinvite".equals(substr)) {
                            supportReplaces = 2;
                            return supportReplaces;
                        } else {
                            supportReplaces = 0;
                            return supportReplaces;
                        }
                    }
                }
            }
        }
        if (!bAutoSupport) {
            supportReplaces = 0;
            return supportReplaces;
        }

        if (firstCall) {
            return 0;
        }

        if (phone == null) {
            return 0;
        }
        if (isCallTypeAssigined()) {
            supportReplaces = (byte) (ih.replacesSupported() ? 1 : 0);
            return supportReplaces;
        } else {
            return (byte) (ih.replacesSupported() ? 1 : 0);
        }
    }

    /**
     * Posts the same event 66 as a received re-INVITE.
     */
    public void couldNotMakeDirectMode() {
        postRoomEvent(new PbxEvent(66, this, null));
    }

    public SipTelephone getExMainPhone() {
        Talker ex = talkerExMain;
        return ex == null ? null : ex.phone;
    }

    /**
     * Check and set share the class-wide lock, so only the first caller's talker is kept.
     */
    public void setExMainTalkerIfNobody(Talker tk) {
        synchronized (Talker.class) {
            if (talkerExMain == null) {
                setExMainTalker(tk);
            }
        }
    }

    /**
     * Links or clears the handler chain at once when the handlers are initialized, otherwise marks
     * it pending for updateExMainTalker; the phone is told about the change after the lock is
     * released.
     */
    public void setExMainTalker(Talker tk) {
        synchronized (Talker.class) {
            if (talkerExMain == tk) {
                return;
            }
            talkerExMain = tk;

            if (Dump.DEBUG) {
                Dump.out.debug("setExMainTalker "
                        + (tk == null ? "null" : tk.getUser()) + " to " + getUser());
            }

            if (tk == null) {
                InviteHandlerBase ih = this.ih;
                if (ih != null && ih.isInitialized()) {
                    ih.setMainExHandler(null, (short) 0);
                    if (Dump.DEBUG) {
                        Dump.out.debug("setMainExHandler null to " + getUser()
                                + " at setExMainTalker 1");
                    }
                    pendingTalkerExMain = false;
                } else {
                    pendingTalkerExMain = true;
                }
            } else {
                InviteHandlerBase ih = this.ih;
                InviteHandlerBase ieex = tk.ih;
                if (ih != null && ieex != null
                        && ih.isInitialized() && ieex.isInitialized()) {
                    ih.setMainExHandler(ieex, (short) 0);
                    if (Dump.DEBUG) {
                        Dump.out.debug("setMainExHandler " + tk.getUser() + " to "
                                + getUser() + " at setExMainTalker");
                    }
                    pendingTalkerExMain = false;
                } else {
                    pendingTalkerExMain = true;
                }
            }
        }

        phone.setExMainPhoneUpdated();
    }

    /**
     * Completes a pending link or removal once the handlers are ready and leaves the flag set
     * otherwise.
     */
    public void updateExMainTalker() {

        if (pendingTalkerExMain) {
            Talker ex = talkerExMain;

            if (ex != null) {
                InviteHandlerBase ih = this.ih;
                InviteHandlerBase ieex = ex.ih;
                if (ih != null && ieex != null
                        && ih.isInitialized() && ieex.isInitialized()) {
                    ih.setMainExHandler(ieex, (short) 0);
                    if (Dump.DEBUG) {
                        Dump.out.debug("setMainExHandler " + ex.getUser() + " to "
                                + getUser() + " at updateExMainTalker");
                    }
                    pendingTalkerExMain = false;
                }

            } else {
                InviteHandlerBase ih = this.ih;
                if (ih != null && ih.isInitialized()) {
                    ih.setMainExHandler(null, (short) 0);
                    if (Dump.DEBUG) {
                        Dump.out.debug("setMainExHandler null to " + getUser()
                                + " at updateExMainTalker");
                    }
                    pendingTalkerExMain = false;
                }
            }
        }
    }

    // implements method for TelephoneEventManager
    public void eventInitialized() {
        // Called when a handler becomes initialized: finishes pending links on this talker and on
        // its ex-main talker, since either may have been waiting for the other.
        updateExMainTalker();
        Talker tk = talkerExMain;
        if (tk != null) {
            tk.updateExMainTalker();
        }
    }

    public void setGroupTag(String tag) {
    }

    public String getGroupTag() {
        return null;
    }

    /**
     * The From address for received calls is the shown URI, formatted by the SIP client.
     */
    public String modifyFromForRecv(SipClient sc) {
        return sc.toSipAddress(getVUri());
    }

    /**
     * A route attribute attached to the talker may rewrite the response; without one the packet
     * stays as built.
     */
    public void composeResponsePacket(InviteHandlerBase ih, SIPpacket inp, SIPpacket outp, int response, String ex, Content content) throws Exception {
        RouteAttribute rpha = (RouteAttribute) getObjectByInstance(RouteAttribute.class);
        if (rpha != null) {
            rpha.composeResponsePacket(ih, inp, outp, response, ex, content);
        }
    }

    public void composeRequestPacket(InviteHandlerBase ih, SIPpacket packet, String ex, AuthParam ap) {
        RouteAttribute rpha = (RouteAttribute) getObjectByInstance(RouteAttribute.class);
        if (rpha != null) {
            rpha.composeRequestPacket(ih, packet, ex, ap);
        }
        // Every CANCEL from this talker carries the Reason header with SIP cause 200 and the text
        // Call completed elsewhere.
        if (packet.hashrequest == SIPheader.REQ_CANCEL) {
            packet.header.add("Reason", "reason",
                    REASON_CALL_COMPLETED_ELSEWHERE);
        }
    }

    /**
     * The previous attribute object is kept in the object map under its class.
     */
    public void setPrevAttrib(InviteHandlerAttrib ihb) {
        setObject(ihb);
    }

    /**
     * Sends a single NOTIFY to address at the outbound proxy with the given event name and text
     * body; failures are only logged.
     */
    public void notifyVideoClient(String address, String appName, Plain data) {
        try {
            SIPclientEx scex = roomman.sv.getProvider().scOutbound;
            com.galvetix.tel.sip.stack.NotifyHandler em_ = EventManager.makeOnetimeNotifySession(scex);
            em_.sendNOTIFY("sip:" + address + '@' + scex.apProxy, appName,
                    data);
        } catch (Exception e) {
            Dump.out.error("", e);
        }
    }

    /**
     * Runs the header parser of newSipCallParam on a fixed header string with a map in place of
     * call parameters, prints the map and exits the JVM.
     */
    public static void main(String arg[]) {
        String headers = "Require=replaces&Replaces=fffe42b565c54ea6a400a1be8cda2b53%3Bto-tag%3Db69448a75p%3Bfrom-tag%3Da4ba5d465154423786b53939999c3295";
        if (headers != null) {
            int pos_e;
            int pos_d = 0;
            int pos_d2 = 0;
            HashMap map = new HashMap();
            for (;;) {
                pos_e = headers.indexOf('=', pos_d);
                if (pos_e < 0) {
                    break;
                }
                pos_d2 = headers.indexOf('&', pos_e + 1);
                if (pos_d2 < 0) {
                    String tmp = headers.substring(pos_d, pos_e).toLowerCase();
                    String tmpValue = NetUtil.decodeParam(headers.substring(
                            pos_e + 1), "UTF8");
                    // separate for replace
                    if (tmp.equalsIgnoreCase("from-tag")
                            || tmp.equalsIgnoreCase("to-tag")) {
                        String oldReplace = (String) map.get("replaces");
                        if (oldReplace != null) {
                            tmpValue = oldReplace + ";" + tmpValue;
                            map.put("replaces", tmpValue);
                        } else {
                            map.put(tmp, tmpValue);
                        }
                    } else {
                        map.put(tmp, tmpValue);
                    }
                    break;
                }
                String tmp = headers.substring(pos_d, pos_e).toLowerCase();
                String tmpValue = NetUtil.decodeParam(headers.substring(pos_e + 1,
                        pos_d2), "UTF8");
                // separate for replace
                if (tmp.equalsIgnoreCase("from-tag")
                        || tmp.equalsIgnoreCase("to-tag")) {
                    String oldReplace = (String) map.get("replaces");
                    if (oldReplace != null) {
                        tmpValue = oldReplace + ";" + tmpValue;
                        map.put("replaces", tmpValue);
                    } else {
                        map.put(tmp, tmpValue);
                    }
                } else {
                    map.put(tmp, tmpValue);
                }
                pos_d = pos_d2 + 1;
            }
            System.out.println(map);
        }

        System.out.println("fin.");
        System.exit(0);

    }

    /**
     * Hands the session-timer Allow processing to an attached route attribute, if there is one.
     */
    public void processAllowForSessionTimerMethod(InviteHandlerBase ih, SIPpacket inp) {
        RouteAttribute rpha = (RouteAttribute) getObjectByInstance(RouteAttribute.class);
        if (rpha != null) {
            rpha.processAllowForSessionTimerMethod(ih, inp);
        }
    }
}
