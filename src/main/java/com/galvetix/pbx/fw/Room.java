/*
 * Runs one call room: a set of talkers and one phase object that drives the call, executed as a
 * PbxThread that works through queued PbxEvents one chain at a time. enterRoom and exitRoom keep
 * the per-user counts in hInRoom and roomman.tm.hcount in step, log talkers in and out of
 * resources, and raise flags that processEvent turns into concurrent and G.729 counter updates
 * after each event. Talker scans copy the backing array and size of talkers under its lock and
 * read them unlocked, so slots can be null. After mergeRoom sets redirect, events are forwarded to
 * the room this one merged into. processCleanUp tears everything down in a fixed order. Room
 * parameters, attached objects and event listeners live in maps created on first use.
 */
package com.galvetix.pbx.fw;

import com.galvetix.lite.AryLst;
import com.galvetix.lite.ClassObjectMap;
import com.galvetix.lite.HMap;
import com.galvetix.lite.IdentifyRSetC;
import com.galvetix.lite.Lst;
import com.galvetix.lite.RSet;
import com.galvetix.net.content.text.Plain;
import com.galvetix.net.sip.ua.SIPhandler;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.phase.CallingPhase;
import com.galvetix.pbx.fw.phase.TalkingPhase;
import com.galvetix.pbx.fw.phase.event.PhaseClosedEventListener;
import com.galvetix.pbx.fw.resource.linestatus.ResourcePublisherInfo;
import com.galvetix.pbx.fw.resource.linestatus.RoomResourceRule;
import com.galvetix.pbx.fw.talker.Recorder;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.pbx.fw.talker.VideoWindow;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.stack.AudioExchanger;
import com.galvetix.util.IOUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.StringUtilEx;
import com.galvetix.util.TraceMethodCalls;
import com.galvetix.util.Util;
import com.galvetix.util.event.EventObj;
import com.galvetix.util.event.PostTimerTask;

import java.io.File;
import java.util.ArrayList;

/**
 * Builds on the event queue, delayed-task list, post methods and finish handling it inherits from
 * PbxThread; each instance takes its id from initRoomId.
 */
public class Room extends PbxThread {

    /**
     * When true, every postEventTryReplace call logs a debug trace of its callers.
     */
    public static boolean DEBUG_TRYREPLACE = true;

    /**
     * The constructor passes this limit to setMaxQueueEvent; freeIfDeadLocked force-releases a
     * waiting room whose queue reaches queueEventMax.
     */
    public static int MAX_QUEUE_EVENT = 3000;
    /*
     * ********************************************************** status for admin
     ************************************************************
	 */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_FW = 0;

    /**
     * Set to null when processEvent sees the phase end.
     */
    public Object callingUserPhase = null;
    /**
     * RoomManager
     */
    public final RoomManager roomman;

    /**
     * mergeRoom adds this to the target room's count as a short.
     */
    public short vpcount = 0;
    /**
     * Read and written only through isControlled and setControlled.
     */
    protected boolean bControlled = false;

    /**
     * processEvent replaces this with the result of each execute call, and null means the call
     * flow has ended; several methods cast it to CallingPhase.
     */
    protected Phase phase;

    /**
     * Room ID
     */
    public final long roomid;


    /**
     * Shared by all rooms and changed only inside the synchronized initRoomId; it holds the last
     * id handed out.
     */
    public static long nStaticRoomIdCounter = 0;
    /**
     * Instance id whose block the counter is in; initRoomId expects counter /
     * INSTANCEID_MULTIPLIER to equal it.
     */
    public static int nStaticInstanceId = 0;


    /**
     * Per-user entry counts for this room alone, read and changed only while the roomman.tm.hcount
     * lock is held so they stay consistent with that global counter. Null when activation failed
     * in the constructor.
     */
    private final HashTwoCounter hInRoom;
    /**
     * Talkers joined to this room
     */
    public final RSet talkers;

    /**
     * A positive value is the millisecond time the running event started, a negative value is
     * minus the time the last event finished, and zero means starting or cleaned up. Example: an
     * event that ends at 1,000,000 leaves -1,000,000, so at 1,004,000 toString and
     * freeIfDeadLocked see 4,000 ms of waiting.
     */
    public long timeExecStart = 0;

    /**
     * Talker passed to the constructor; initialize refuses to start when it has already stopped
     * talking.
     */
    public Talker startTalker;

    /**
     * Dnis
     */
    public String dnis = "";

    /**
     * Set by mergeRoom to the room this one merged into; the post methods then forward every event
     * whose needsRedirest returns true.
     */
    public Room redirect;

    /**
     * Resource publisher info
     */
    public ResourcePublisherInfo rpiSeized = null;

    /**
     * mergeRoom hands this to the target room when it is not null.
     */
    public RoomResourceRule rrr;

    /**
     * mergeRoom moves the entries one by one into the target room; toString reports only the
     * count.
     */
    public final RSet rsRoute;

    /**
     * Moved entry by entry into the target room by mergeRoom, like rsRoute.
     */
    public final RSet rsUser;

    /**
     * What this room currently contributes to the manager's concurrent counter; updates send only
     * the difference, and cleanup subtracts all of it.
     */
    public int cntConcurrent = 0;

    /**
     * Set when talkers join or leave and when rooms merge; updateConcurrentCounter returns at once
     * until it is true, then clears it.
     */
    public boolean bConcurrentCounterChanged = false;

    /**
     * What this room currently contributes to the manager's G.729 counter, kept in the same way as
     * cntConcurrent.
     */
    protected int countG729 = 0;

    /**
     * Set by enterRoom and exitRoom for licensed talkers and by mergeRoom;
     * updateConcurrentG729Counter acts only when it is true.
     */
    public boolean bConcurrentG729CounterChanged = false;

    /**
     * Pending resource update flag
     */
    public boolean penddingResourceUpdate = true;

    public short defaultTermCode = SipTelephone.DEFAULT_TERM_CODE;

    /**
     * One static lock for every room, held while any room's hMapParking is iterated, so park scans
     * in different rooms run one at a time.
     */
    public static final Object parkMapLock = new Object();

    /**
     * Talker keys with String park names as values, as clearPark reads them; the dump methods
     * consult it only while the phase is a TalkingPhase.
     */
    public HMap hMapParking = null;

    /*
	 * Additional object
     */
    private ClassObjectMap additionalObjects = null;

    /**
     * Created by the first addEventListener; the fire methods step through it by index and lock it
     * only for each get.
     */
    private ClassObjectMap eventObjects = null;


    /**
     * When set, processEvent sends a re-INVITE to every talker once no events are pending, then
     * clears it.
     */
    public boolean checkSendReInvite = false;

    /**
     * Room-level parameters that take precedence over the service properties in getParam; created
     * by the first setParam and guarded by hParamsLock.
     */
    private HMap hParams;


    /**
     * Static, so parameter access in every room shares one lock; this lets mergeRoom move a map
     * between two rooms while holding a single lock.
     */
    private static Object hParamsLock = new Object();


    /**
     * for SipAudioExchange
     */

    public AudioExchanger ae1;
    /**
     * processCleanUp closes both exchangers when they are set.
     */
    public AudioExchanger ae2;


    /**
     * mergeRoom sets this to null in both rooms.
     */
    public Talker firstanswerdcallee;

    /**
     * Talkers covered by the last video client notification; updateVideoClient compares the new
     * set with it to find additions and removals. Null until the first notification.
     */
    private AryLst alTalkerWithVideoClient = null;


    /**
     * Empty marker class; clearPark removes objects of this class from each parked talker.
     */
    public static class SlaParking {
    }

    public static SlaParking PARK_OBJ = new SlaParking();


    public static class NoMoreRetreive {
    }

    public static NoMoreRetreive NOMORE_RETREIVE = new NoMoreRetreive();

    /**
     * Wait settings used while dropping phones
     */
    public static int RETRY_WAIT_PHONE = 7;
    /**
     * exitAllTalkers sleeps this many ms after a drop pass, and retry i of RETRY_WAIT_PHONE sleeps
     * i times this amount. With 7 and 100, a pass waits 100 ms and then up to 100+200+...+700 =
     * 2,800 ms more.
     */
    public static int WAIT_DROP_PHONE = 100;


    /**
     * Prefix of video window parameters
     */
    public static final String VIDEOWINDOW_PARAM_PREFIX = "~vw.";

    /**
     * Event name that updateVideoClient passes to notifyVideoClient.
     */
    public static String EVENT_VIDEOCLIENT = "x-video-client";


    @Override
    public String toString() {
        // Short form; the full dump comes from toString(true).
        return toString(false);
    }

    public long getRoomID() {
        return roomid;
    }

    /**
     * Returns 2 when this user's entry count in the room exceeds its sub-count, 1 when the count
     * is positive but does not exceed the sub-count, and 0 when the user is absent. Example: count
     * 3 with sub-count 1 gives 2; count 2 with sub-count 2 gives 1.
     */
    public int existUserInfo(String name) {
        // This is the same lock enterRoom, exitRoom and exitRinging hold while they change
        // hInRoom.
        synchronized (roomman.tm.hcount) {
            HashTwoCounter.Element e = (HashTwoCounter.Element) hInRoom.get(name);
            if (e == null) {
                return 0;
            } else {
                return (e.count > e.subCount) ? 2 : (e.count > 0) ? 1 : 0;
            }
        }
    }


    public boolean existsUser(String name) {
        synchronized (roomman.tm.hcount) {
            HashTwoCounter.Element e = (HashTwoCounter.Element) hInRoom.get(name);
            if (e == null) {
                return false;
            } else {
                return e.count > 0;
            }
        }
    }

    /**
     * Subtracts the room's whole contribution from the manager total; processCleanUp calls it.
     */
    private void updateConcurrentCounterToZero() {
        roomman.changeConcurrentCounter(-cntConcurrent);
        cntConcurrent = 0;
    }

    /**
     * Recounts this room's contribution and sends the manager only the change. A non-Recorder
     * talker counts one unless its join status is 100; such talkers only record that one exists,
     * and when none exists one is subtracted. Example: a status-100 talker plus two others gives
     * 2; three talkers without status 100 give 3 - 1 = 2. With cntConcurrent at 1, the manager
     * receives +1.
     */
    public void updateConcurrentCounter() {
        if (bConcurrentCounterChanged == false) {
            return;
        }
        bConcurrentCounterChanged = false;

        int cnt = 0;
        boolean existsMain = false;

        Object[] b;
        int size;
        // The array reference and size are copied under the lock and scanned without it, so
        // entries removed in the meantime show up as null slots and are skipped.
        synchronized (talkers) {
            b = talkers.getRefer();
            size = talkers.referSize();
        }

        for (int i = 0; i < size; ++i) {
            Talker t = (Talker) b[i];
            if (t == null) {
                continue;
            }
            if (t instanceof Recorder) {
                continue;
            }


            if (100 == t.getJoinStatus()) {
                existsMain = true;
            } else {
                cnt++;
            }
        }

        // Subtracting only when cnt is positive keeps an empty room at zero.
        if (existsMain == false && cnt > 0) {
            cnt--;
        }

        if (cnt != cntConcurrent) {
            roomman.changeConcurrentCounter(cnt - cntConcurrent);
            cntConcurrent = cnt;
        }

    }




    /**
     * True as soon as one non-Recorder talker with join status 100 has a nonzero bG729License;
     * false for an empty room.
     */
    public boolean hasG729Callee() {

        Object[] b;
        int size;
        synchronized (talkers) {
            b = talkers.getRefer();
            size = talkers.referSize();
        }

        for (int i = 0; i < size; ++i) {
            Talker t = (Talker) b[i];
            if (t == null) {
                continue;
            }
            if (t instanceof Recorder) {
                continue;
            }


            if (100 == t.getJoinStatus() && 0 != t.bG729License) {
                return true;
            }
        }

        return false;
    }

    /**
     * Subtracts the room's whole G.729 contribution; processCleanUp calls it before
     * updateConcurrentCounterToZero.
     */
    private void updateConcurrentG729CounterToZero() {
        roomman.changeConcurrentG729Counter(-countG729);
        countG729 = 0;
    }

    /**
     * Counts each non-Recorder talker with a nonzero bG729License as one, whatever its join
     * status, and sends the manager only the difference. Example: two licensed talkers plus a
     * licensed Recorder give 2; with countG729 at 3 the manager receives -1.
     */
    public void updateConcurrentG729Counter() {
        if (bConcurrentG729CounterChanged == false) {
            return;
        }
        bConcurrentG729CounterChanged = false;

        int cnt = 0;

        Object[] b;
        int size;
        synchronized (talkers) {
            b = talkers.getRefer();
            size = talkers.referSize();
        }

        for (int i = 0; i < size; ++i) {
            Talker t = (Talker) b[i];
            if (t == null) {
                continue;
            }

            if (0 == t.bG729License) {
                continue;
            }

            boolean bExistsMain = false;
            if (t instanceof Recorder) {
            } else {
                if (100 == t.getJoinStatus()) {
                    bExistsMain = true;
                } else {
                    cnt++;
                }
            }

            if (bExistsMain) {
                cnt++;
            }
        }

        if (cnt != countG729) {
            roomman.changeConcurrentG729Counter(cnt - countG729);
            countG729 = cnt;
        }
    }


    /**
     * Dump output USER-URI-ARS-CONF-PARK
     */
    public boolean dumpRoomStringIfMatch(StringBuffer sb, String type, String key) {

        // Matches key with wildcards against one field chosen by type (user, uri, ars, conf or
        // park). Only on a match does it append 'roomid,t' or 'roomid,c', where t marks a
        // TalkingPhase, followed by a comma and each talker's dumpNumber output. An unknown type
        // matches nothing and leaves sb untouched. The output reuses this snapshot.
        Object[] b;
        int size;
        synchronized (talkers) {
            b = talkers.getRefer();
            size = talkers.referSize();
        }

        boolean bExist = false;

        if ("user".equals(type)) {
            for (int i = 0; i < size; ++i) {
                Talker t = (Talker) b[i];
                if (t == null) {
                    continue;
                }

                String user = t.getUser();
                if (StringUtilEx.matchWildcardString(user, key)) {
                    bExist = true;
                    break;
                }
            }
        } else if ("uri".equals(type)) {
            for (int i = 0; i < size; ++i) {
                Talker t = (Talker) b[i];
                if (t == null) {
                    continue;
                }
                SipTelephone p = t.phone;
                if (p == null) {
                    continue;
                }
                SIPhandler sip = p.getSIPhandler();
                if (sip == null) {
                    continue;
                }

                // Compares with headerUrlYou of the talker's SIP handler; talkers without a phone
                // or handler are skipped.
                if (StringUtilEx.matchWildcardString(sip.headerUrlYou, key)) {
                    bExist = true;
                    break;
                }
            }
        } else if ("ars".equals(type)) {
            for (int i = 0; i < size; ++i) {
                Talker t = (Talker) b[i];
                if (t == null) {
                    continue;
                }
                // A talker whose matchRoute is null or empty never matches, whatever the key.
                if (null == t.matchRoute) {
                    continue;
                }
                if (0 == t.matchRoute.length()) {
                    continue;
                }


                if (StringUtilEx.matchWildcardString(t.matchRoute, key)) {
                    bExist = true;
                    break;
                }
            }
        } else if ("conf".equals(type)) {
            String confuser = roomman.getConferenceUser(this);
            // A conference user that starts with %conference% is not matched.
            if (confuser != null && false == confuser.startsWith("%conference%")) {
                if (StringUtilEx.matchWildcardString(confuser, key)) {
                    bExist = true;
                }
            }
        } else if ("park".equals(type)) {
            CallingPhase p = (CallingPhase) phase;
            // Parking names are searched only while the phase is a TalkingPhase; hMapParking is
            // copied to a local before the null check.
            if (p instanceof TalkingPhase) {
                HMap hm = hMapParking;

                if (hm != null) {
                    synchronized (parkMapLock) {
                        for (int i = 0; i < hm.size(); i++) {
                            String name = (String) hm.getValue(i);
                            if (StringUtilEx.matchWildcardString(name, key)) {
                                bExist = true;
                                break;
                            }
                        }
                    }
                }
            }
        }


        if (bExist == false) {
            return false;
        }


        sb.append(roomid);
        sb.append(',');
        sb.append((phase instanceof TalkingPhase) ? 't' : 'c');


        for (int i = 0; i < size; ++i) {
            Talker t = (Talker) b[i];
            if (t == null) {
                continue;
            }
            sb.append(',');
            t.dumpNumber(sb);
        }


        return true;
    }

    /**
     * Dump output talker info
     *
     * @return talker info
     */
    public String dumpRoomDetailString() {
        // 300 is only the starting capacity; the buffer grows as talker lines are added.
        StringBuffer sb = new StringBuffer(300);
        dumpRoomDetailString(sb);
        return sb.toString();
    }

    /**
     * Dump output talker info
     *
     * @param sb
     */
    public void dumpRoomDetailString(StringBuffer sb) {

        // Writes the header 'roomid,confuser,park1|park2,status' ended by CRLF, then one
        // CRLF-ended line per talker from dumpTalkerInfo. The conference and parking fields are
        // left empty when absent, and status is 0 when there is no phase. Example: room 7 in a
        // TalkingPhase with parked names a and b and status 3 gives '7,,a|b,3'.
        sb.append(roomid);

        CallingPhase p = (CallingPhase) phase;
        sb.append(',');
        {
            String confuser = roomman.getConferenceUser(this);
            if (confuser != null && false == confuser.startsWith("%conference%")) {
                sb.append(confuser);
            }
        }

        sb.append(',');
        // Parking
        if (p instanceof TalkingPhase) {
            HMap hm = hMapParking;

            if (hm != null) {
                synchronized (parkMapLock) {
                    String parkuser;
                    for (int i = 0, len = hm.size(); i < len; i++) {
                        if (i != 0) {
                            sb.append("|");
                        }
                        parkuser = (String) hm.getValue(i);
                        sb.append(parkuser);
                    }
                }
            }
        }

        sb.append(',');
        sb.append((p != null) ? p.getStatus() : 0);


        Object[] b;
        int size;
        synchronized (talkers) {
            b = talkers.getRefer();
            size = talkers.referSize();
        }

        sb.append("\r\n");

        for (int i = 0; i < size; ++i) {
            Talker t = (Talker) b[i];
            if (t == null) {
                continue;
            }
            t.dumpTalkerInfo(sb);
            sb.append("\r\n");
        }

    }

    /**
     * Returns a printable string.
     */
    public String toString(boolean bFull) {
        // Builds a diagnostic dump with these parts: id, finish flag, queue size, running or
        // waiting time taken from timeExecStart, park count, talker count, phase status with
        // callee and pending count, last event, set sizes, and one line per talker. A talker held
        // in the phase's pendingCallTaker is marked [pending]. releaseDeadLockedRoom logs this
        // output.
        StringBuffer sb = new StringBuffer(50);

        sb.append("<Room>id:");
        sb.append(roomid);
        sb.append(";finish:");
        sb.append(isFinished());
        sb.append(";queue count:");
        sb.append(evQueue.size());

        long tmp = 0;
        if (timeExecStart > 0) {
            sb.append(";event processing time:");
            tmp = System.currentTimeMillis();
            tmp -= timeExecStart;
            sb.append(tmp);
        } else if (timeExecStart < 0) {
            sb.append(";event waiting time:");
            tmp = System.currentTimeMillis();
            tmp += timeExecStart;
            sb.append(tmp);
        } else {
            sb.append(";event processing time:0");
        }
        // lock & count
        {
            CallingPhase p = (CallingPhase) phase;
            {
                int size = 0;
                // Parking
                if (p instanceof TalkingPhase) {
                    HMap hm = hMapParking;

                    if (hm != null) {
                        size = hm.size();
                    }
                }
                sb.append(";park:");
                sb.append(size);
            }


            if (Dump.DEBUG) {
                Dump.out.debug(" Room.toString  talkers lock?");
            }

            sb.append(";talkers:");
            sb.append(talkers.objectCount());

            if (Dump.DEBUG) {
                Dump.out.debug(" Room.toString  talkers non-locked");
            }


            if (p != null) {
                sb.append(p.getStatus());
                sb.append(":callee=");
                sb.append(p.callee);
                sb.append("\n");
                sb.append("pending: ");
                sb.append(p.pendingCallTaker.size());
                sb.append("\n");
            } else {
                sb.append("no phase");
            }
            sb.append(";lastevent:");
            sb.append(lastevent);

            Object[] b;
            int size;
            synchronized (talkers) { // separation for dead locks
                b = talkers.getRefer();
                size = talkers.referSize();
            }

            sb.append(";\ntalkers:");
            sb.append(talkers.objectCount());
            sb.append("\nrsRoute:");
            sb.append((rsRoute == null) ? 0 : rsRoute.objectCount());
            sb.append("\nrsUser:");
            sb.append((rsUser == null) ? 0 : rsUser.objectCount());
            sb.append("\n");

            for (int i = 0; i < size; ++i) {
                Talker t = (Talker) b[i];
                if (t == null) {
                    continue;
                }
                sb.append(t);

                if (p != null) {
                    // pendingCallTaker is locked separately for each contains check, while the
                    // talker array is read without a lock.
                    synchronized (p.pendingCallTaker) {
                        if (p.pendingCallTaker.contains(t)) {
                            sb.append(" [pending]");
                        }
                    }

                }
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    /**
     * Room ID factory
     */
    private static synchronized long initRoomId() {
        // Hands out ids in blocks of INSTANCEID_MULTIPLIER per instance id. If the increment gives
        // a quotient that differs from nStaticInstanceId, a new instance id is taken from
        // UserManager, the counter restarts at that block's first id, and the id is written to
        // iid_p.dat; a failed write is only logged. Example with a multiplier of 1000 and instance
        // 3: ids 3001 to 3999, then 4000 has quotient 4, so a new instance id is fetched.
        nStaticRoomIdCounter += 1;
        if ((nStaticRoomIdCounter / FwService.INSTANCEID_MULTIPLIER) != nStaticInstanceId) {
            nStaticInstanceId = UserManager.getNextInstanceId(nStaticInstanceId, FwService.getInstance().getProperties());
            nStaticRoomIdCounter = FwService.INSTANCEID_MULTIPLIER * nStaticInstanceId + 1;
            try {
                IOUtil.writeStringToFile(new File(UserManager.getSettingRootDir() + "/iid_p.dat"), String.valueOf(nStaticInstanceId), "UTF8");
            } catch (Exception e) {
                Dump.out.error(UserManager.getSettingRootDir() + "/iid_p.dat", e);
            }
        }
        return nStaticRoomIdCounter;
    }

    /**
     * Constructor
     *
     * @param roomman Room manager object
     */
    public Room(RoomManager roomman, Talker start) {
        // An id is used up even if activation fails. If activateRoom refuses, roomid stays 0 and
        // hInRoom and the three sets stay null, so isInitialized returns false; init and
        // setMaxQueueEvent run either way.
        long roomidTmp = initRoomId();
        this.roomman = roomman;
        this.startTalker = start;

        if (this.roomman.activateRoom(this)) {
            this.roomid = roomidTmp;
            hInRoom = new HashTwoCounter(10);
            talkers = new IdentifyRSetC(4);
            rsRoute = new IdentifyRSetC(4);
            rsUser = new IdentifyRSetC(4);
        } else {
            this.roomid = 0; // not initialized
            hInRoom = null;
            talkers = null;
            rsUser = null;
            rsRoute = null;
        }
        init(roomman.sv.etmRoom);
        setMaxQueueEvent(MAX_QUEUE_EVENT);
    }


    /**
     * Zero is the constructor's marker for a room whose activation was refused.
     */
    public boolean isInitialized() {
        return roomid != 0;
    }


    /**
     * Runs initialize; if that returns false or throws anything, the room is removed from the
     * manager's active rooms and every talker is exited before false is returned.
     */
    public boolean startThread() {
        try {
            if (this.initialize() == false) {
                this.roomman.inactivateRoom(this);
                this.exitAllTalkers();
                return false;
            }
            return true;
        } catch (Throwable e) {
            this.roomman.inactivateRoom(this);
            this.exitAllTalkers();
            return false;
        }
    }

    public boolean isActive() {
        return this.roomman.isActiveRoom(this);
    }


    /**
     * Returns the first talker with this user id, other than not, that is a main talker, is not
     * finished and whose join status is not 16; null if there is none. The other main-talker
     * lookups and event checks below use the same three-part test.
     */
    public Talker getNotChildTalkerExceptOne(String userid, Talker not) {
        Object[] b;
        int size;
        synchronized (talkers) {
            b = talkers.getRefer();
            size = talkers.referSize();
        }

        for (int i = 0; i < size; i++) {
            Talker t = (Talker) b[i];
            if (t == null) {
                continue;
            }

            if (userid.equals(t.getUser())
                    && t != not
                    && true == t.isMainTalker()
                    && false == t.isFinished()
                    && 16 != t.getJoinStatus()
                    ) {
                return t;
            }
        }
        return null;
    }

    /**
     * Returns the first talker with this tid in array order, finished or not.
     */
    public Talker getTaker(int tid) {
        Object[] b;
        int size;
        synchronized (talkers) {
            b = talkers.getRefer();
            size = talkers.referSize();
        }

        for (int i = 0; i < size; i++) {
            Talker t = (Talker) b[i];
            if (t == null) {
                continue;
            }

            if (t.tid == tid) {
                return t;
            }
        }
        return null;
    }

    /**
     * Get a talker by id
     *
     * @param id ID
     * @return Talker
     */
    public Talker getTalker(String id) {
        // Compares only the user id, so a finished talker can be returned; the first match in
        // array order is returned.
        Object[] b;
        int size;
        synchronized (talkers) {
            b = talkers.getRefer();
            size = talkers.referSize();
        }

        for (int i = 0; i < size; i++) {
            Talker t = (Talker) b[i];
            if (t == null) {
                continue;
            }

            if (id.equals(t.getUser())) {
                return t;
            }
        }
        return null;
    }

    /**
     * First talker that passes the main-talker test: main talker, not finished, join status not
     * 16.
     */
    public Talker getOneMainTalker() {
        Object[] b;
        int size;
        synchronized (talkers) {
            b = talkers.getRefer();
            size = talkers.referSize();
        }

        for (int i = 0; i < size; i++) {
            Talker t = (Talker) b[i];
            if (t == null) {
                continue;
            }

            if (true == t.isMainTalker() && false == t.isFinished()
                    && 16 != t.getJoinStatus()
                    ) {
                return t;
            }
        }
        return null;
    }

    /**
     * Same test as getOneMainTalker, skipping not.
     */
    public Talker getOneMainTalkerExcept(Talker not) {
        Object[] b;
        int size;
        synchronized (talkers) {
            b = talkers.getRefer();
            size = talkers.referSize();
        }

        for (int i = 0; i < size; i++) {
            Talker t = (Talker) b[i];
            if (t == null) {
                continue;
            }
            if (t == not) {
                continue;
            }

            if (true == t.isMainTalker() && false == t.isFinished()
                    && 16 != t.getJoinStatus()
                    ) {
                return t;
            }
        }
        return null;
    }

    /**
     * Also skips caller and any talker whose bPhoneActionTransfer is nonzero.
     */
    public Talker getOneMainTalkerOfTransferStateNoneExcept(Talker caller, Talker not) {
        Object[] b;
        int size;
        synchronized (talkers) {
            b = talkers.getRefer();
            size = talkers.referSize();
        }

        for (int i = 0; i < size; i++) {
            Talker t = (Talker) b[i];
            if (t == null) {
                continue;
            }
            if (t == caller) {
                continue;
            }
            if (t == not) {
                continue;
            }
            if (0 != t.bPhoneActionTransfer) {
                continue;
            }

            if (true == t.isMainTalker() && false == t.isFinished()
                    && 16 != t.getJoinStatus()
                    ) {
                return t;
            }
        }
        return null;
    }

    /**
     * Get the number of main talkers
     *
     * @return Number of main talkers
     */
    public int getMainTalkerCount() {
        // Counts talkers that pass the main-talker test.
        int count = 0;
        Object[] b;
        int size;
        synchronized (talkers) {
            b = talkers.getRefer();
            size = talkers.referSize();
        }

        for (int i = 0; i < size; i++) {
            Talker t = (Talker) b[i];
            if (t == null) {
                continue;
            }
            if (true == t.isMainTalker() && false == t.isFinished()
                    && 16 != t.getJoinStatus()
                    ) {
                ++count;
            }
        }
        return count;
    }

    /**
     * count of replacing talker
     *
     * @return Number of talkers
     */
    public int countReplacingTalker() {
        // Counts unfinished main talkers that are outgoing, hold a replacedOriginalTalker and have
        // no call type assigned yet.
        int count = 0;
        Object[] b;
        int size;
        synchronized (talkers) {
            b = talkers.getRefer();
            size = talkers.referSize();
        }

        for (int i = 0; i < size; i++) {
            Talker t = (Talker) b[i];
            if (t == null) {
                continue;
            }
            if (true == t.isFinished()) {
                continue;
            }

            if (false != t.isMainTalker() && t.isOut() && t.replacedOriginalTalker != null && (!t.isCallTypeAssigined())) {
                count++;
            }

        }
        return count;
    }


    /**
     * Get a User object by userid
     *
     * @param id ID
     * @return User object
     */
    public User getUser(String id) {
        // Unlike getTalker, compares only User instances.
        Object[] b;
        int size;
        synchronized (talkers) {
            b = talkers.getRefer();
            size = talkers.referSize();
        }

        for (int i = 0; i < size; i++) {
            Talker t = (Talker) b[i];
            if (t == null) {
                continue;
            }
            if (t instanceof User) {
                if (id.equals(t.getUser())) {
                    return (User) t;
                }
            }
        }
        return null;
    }

    /**
     * First talker whose join status equals the argument, finished or not.
     */
    public Talker getTalkerWithJoinStatus(short joinstatus) {
        Object[] b;
        int size;
        synchronized (talkers) {
            b = talkers.getRefer();
            size = talkers.referSize();
        }

        for (int i = 0; i < size; i++) {
            Talker t = (Talker) b[i];
            if (t == null) {
                continue;
            }
            if (t.getJoinStatus() == joinstatus) {
                return t;
            }
        }
        return null;
    }

    /**
     * True if any talker in the snapshot reports this mode.
     */
    public boolean existsTakerOfMode(byte mode) {
        Object[] b;
        int size;
        synchronized (talkers) {
            b = talkers.getRefer();
            size = talkers.referSize();
        }

        for (int i = 0; i < size; i++) {
            Talker t = (Talker) b[i];
            if (t == null) {
                continue;
            }

            if (t.getMode() == mode) {
                return true;
            }
        }
        return false;
    }

    /**
     * False as soon as one User's settings forbid joining; non-User talkers and an empty room give
     * true.
     */
    public boolean isAllowJoin() {
        Object[] b;
        int size;
        synchronized (talkers) {
            b = talkers.getRefer();
            size = talkers.referSize();
        }

        for (int i = 0; i < size; i++) {
            Talker t = (Talker) b[i];
            if (t == null) {
                continue;
            }
            if (t instanceof User) {
                if (((User) t).getUserInfo().allowJoin() == false) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Appends this room's video window entries only when room parameter key holds the tid of a
     * live talker here. It then walks the '~vw.' parameters from last to first, reads each value
     * as a tid, and for the first live talker with that tid and a VideoWindow appends
     * '#user|vphoneid|tid', plus '|h' when on hold. The room id comes before the first entry, with
     * a comma when sb is not empty. Example: room 42 with ~vw.a=5 then ~vw.b=7 gives
     * '42#u7|p7|7#u5|p5|5'.
     */
    public void appendIfCanUseVideoPhones(StringBuilder sb, String key) {
        try {

            // Reads only the room map, without falling back to service properties; if the value is
            // missing, nothing is appended.
            String value = getParamOfRoom(key);
            if (value == null) {
                return;
            }

            int cnt = 0;

            // A value that is not a number throws here, and the outer catch logs it.
            int tid = Integer.parseInt(value);
            boolean bFound;
            Object[] b;
            int size;
            synchronized (talkers) {
                b = talkers.getRefer();
                size = talkers.referSize();
            }

            bFound = false;
            for (int i = 0; i < size; i++) {
                Talker t = (Talker) b[i];
                if (t == null) {
                    continue;
                }
                if (t.tid == tid) {
                    // An outgoing talker that is still calling is skipped just like a finished
                    // one.
                    if (t.isFinished() || (t.isOut() && t.isCalling())) {
                        continue;
                    }
                    bFound = true;
                    break;
                }
            }

            if (bFound == false) {
                return;
            }


            // The talker snapshot was taken before this lock, so the array is scanned under
            // hParamsLock without the talkers lock.
            synchronized (hParamsLock) {
                // check tid
                for (int index = hParams.size() - 1; index >= 0; index--) {
                    key = (String) hParams.getKey(index);
                    if (key == null || key.startsWith(VIDEOWINDOW_PARAM_PREFIX) == false) {
                        continue;
                    }

                    value = (String) hParams.getValue(index);

                    try {
                        // A window value that is not a number skips that parameter and does not
                        // stop the scan.
                        tid = Integer.parseInt(value);
                    } catch (Exception ee) {
                        continue;
                    }

                    for (int i = 0; i < size; i++) {
                        Talker t = (Talker) b[i];
                        if (t == null) {
                            continue;
                        }
                        if (t.tid != tid || t.isFinished() || (t.isOut() && t.isCalling())) {
                            continue;
                        }

                        VideoWindow obj = (VideoWindow) t.getObject(VideoWindow.class);
                        if (obj == null) {
                            continue;
                        }
                        if (cnt == 0) {
                            if (sb.length() > 0) {
                                sb.append(',');
                            }
                            sb.append(roomid);
                        }
                        sb.append('#').append(t.getUser()).append('|').append(obj.vphoneid).append('|').append(t.tid);
                        if (t.isOnHoldWithPhaseThread()) {
                            sb.append("|h");
                        }

                        cnt++;
                        // Each parameter adds at most one entry.
                        break;
                    }
                }
            }
        } catch (Exception ee) {
            Dump.out.error("", ee);
        }
    }

    /**
     * Uses resources and allows automatic monitoring.
     */
    public final boolean enterRoom(Talker talker, int noSessionAllowed) {
        return enterRoom(talker, noSessionAllowed, true, false);
    }

    /**
     * Allows automatic monitoring.
     */
    public final boolean enterRoom(Talker talker, int noSessionAllowed, boolean useResource) {
        return enterRoom(talker, noSessionAllowed, useResource, false);
    }

    /**
     * Adds a talker and returns whether it stayed in. The steps run in this order: refuse if
     * finished, let an attached ConferenceInfo refuse, count the user, add to talkers and raise
     * the counter flags, call entry, log in to resources, refuse if the room finished meanwhile,
     * add automatic monitors. Any failure after the talker was added goes through exitRoom, so its
     * counts and resources are undone.
     */
    public final boolean enterRoom(Talker talker, int noSessionAllowed, boolean useResource, boolean noAutomaticMonitor) {
        if (Dump.DEBUG) {
            Dump.out.debug("enterRoom " + talker);
        }
        if (isFinished()) {
            if (Dump.DEBUG) {
                Dump.out.debug("enterRoom " + talker);
            }
            return false;
        }

        {
            // An attached ConferenceInfo may refuse the talker; in that case event 11 for the
            // talker is posted to this room.
            ConferenceInfo conf = (ConferenceInfo) getObjectByInstance(ConferenceInfo.class);
            if (null != conf && false == conf.join(talker)) {
                Dump.out.debug("Could not enter conference " + talker);
                postEvent(new PbxEvent(11, talker, null));
                return false;
            }
        }

        String userid = talker.getUser();

        if (talker.isUser()) {
            // A non-negative noSessionAllowed is a session limit, checked by the global login only
            // when the user is not yet counted in this room; later entries of that user here skip
            // the check. In that case a talker with the ringing counter on turns on the global
            // sub-status if the room's sub-count is zero.
            if (noSessionAllowed >= 0) {
                synchronized (roomman.tm.hcount) {
                    if (hInRoom.getCount(userid) == 0) {
                        if (roomman.tm.hcount.login(userid, noSessionAllowed,
                                talker.getRingingCounterOnOff()) == false) {
                            // Refused before anything was counted in this room, so nothing needs
                            // undoing.
                            return false;
                        }
                    } else {
                        int rc = hInRoom.getSubCount(userid);
                        if (talker.getRingingCounterOnOff() == true && rc == 0) {
                            roomman.tm.hcount.subStatusOn(userid);
                        }
                    }
                    hInRoom.login(userid, talker.getRingingCounterOnOff());
                    // hcounter records how often this talker was counted; exitRoom decrements it.
                    talker.hcounter++;
                }
            } else {
                // A negative limit logs the user in globally without a limit check.
                synchronized (roomman.tm.hcount) {
                    if (hInRoom.getCount(userid) == 0) {
                        roomman.tm.hcount.login(userid, talker.getRingingCounterOnOff());
                    } else {
                        int rc = hInRoom.getSubCount(userid);
                        if (talker.getRingingCounterOnOff() == true && rc == 0) {
                            roomman.tm.hcount.subStatusOn(userid);
                        }
                    }
                    hInRoom.login(userid, talker.getRingingCounterOnOff());
                    talker.hcounter++;
                }
            }
        }

        synchronized (talkers) {
            // Both flags take effect when processEvent recalculates the counters after the next
            // event.
            talkers.setNew(talker);

            bConcurrentCounterChanged = true;
            talkers.objectCount();
            if (0 != talker.bG729License) {
                bConcurrentG729CounterChanged = true;
            }
        }

        talker.entry(this);

        // With useResource false the login is skipped; enterResource can perform it later.
        if (useResource && talker.bEnterResource == false) {
            if (FwService.rscman.loginTalkerResource(talker, phase instanceof TalkingPhase) == false) {
                exitRoom(talker);
                return false;
            }
            talker.bEnterResource = true;
        }

        // The room can finish on another thread during this entry; checking again after the add
        // lets exitRoom undo the counts and resources.
        if (isFinished()) {
            exitRoom(talker);
            return false;
        }


        TalkerManager tm = roomman.tm;

        // For a User, the talkers named in its automatic monitor setting are built through
        // getTalkersForOutgoing and entered as followers of this talker.
        if (!noAutomaticMonitor
                && tm.tnt_AUTO_MONITORING && talker.isUser()) {
            String automonitor = talker.getUserInfo().getAutomaticMonitor();

            if (0 != automonitor.length()) {
                String[] res = StringUtil.separateToArrayWithTrim(automonitor, ',');
                HMap event = new HMap(4);
                tm.getTalkersForOutgoing(event, talker.getUser(), talker.getUri(), false, false, talker, this, res, true, talker.getUserInfo(), talker.getUser());

                for (int i = 0; i < event.size(); i++) {
                    Talker tk = (Talker) event.getValue(i);

                    // A user already in the room is skipped, so the same monitor is not added
                    // twice. Each new monitor gets this talker as main talker, the ringing counter
                    // on and join status 103; it enters without resource login, and event 9 is
                    // posted for it when the entry succeeds.
                    if (getTalker(tk.getUser()) == null) {
                        tk.setMainTalker((User) talker);
                        tk.setRingingCounterOnOff(true);
                        tk.setJoinStatus((short) 103);

                        // Recursive entry; a monitor that is a User is limited by its own max
                        // session count, any other by -1, which means no limit.
                        if (enterRoom(tk, (tk.isUser()) ? tk.getUserInfo().getMaxSessionCount() : -1, false)) {
                            postEvent(new PbxEvent(9, tk, null));
                        }
                    }
                }
            }
        }

        // Reached only when the talker stayed in the room.
        talker.enterRoomCompleted();
        return true;
    }

    /**
     * Returns true at once when bEnterResource is already set. If the login fails, the talker
     * leaves the room with a full goodbye and false is returned.
     */
    public boolean enterResource(Talker t) {
        if (t.bEnterResource) {
            return true;
        }

        if (FwService.rscman.loginTalkerResource(t, (phase instanceof TalkingPhase))) {
            t.bEnterResource = true;
            return true;
        }
        exitRoom(t);
        return false;
    }

    /**
     * Membership test on the live set under its lock, unlike the snapshot scans.
     */
    public boolean isAliveTalker(Talker t) {
        synchronized (talkers) {
            return talkers.contains(t);
        }
    }

    /**
     * Full exit: goodbye and finishing the room when it becomes empty.
     */
    public final void exitRoom(Talker t) {
        exitRoom(t, true, true);
    }

    public final void exitRoom(Talker t, boolean bNeedGoodbye) {
        exitRoom(t, bNeedGoodbye, true);
    }

    /**
     * Removes the talker and undoes what enterRoom counted. Only when it was really present are
     * the flags raised and the per-user counts lowered; with bNeedGoodbye it also sends goodbye,
     * releases resources and posts event 11 for each talker whose main talker it was.
     * sendLeaveChat and the empty-room finish run in every case.
     */
    public final void exitRoom(Talker t, boolean bNeedGoodbye, boolean finishIfEmpty) {
        boolean b = false;
        String userid = null;

        synchronized (talkers) {
            b = talkers.remove(t);
        }

        // for ms-client
        MediaEx.sendLeaveChat(this, t);

        if (b) {
            if (bNeedGoodbye) {
                if (Dump.DEBUG) {
                    Dump.out.debug("exitRoom " + t + " ' size=" + talkers.objectCount(), new TraceMethodCalls());
                }
                t.goodbye(this);
            }


            bConcurrentCounterChanged = true;

            if (0 != t.bG729License) {
                bConcurrentG729CounterChanged = true;
                // With bNeedGoodbye the license field is reset to 1, which is still nonzero.
                if (bNeedGoodbye) {
                    t.bG729License = 1;
                }
            }

            if (t.isUser()) {
                userid = t.getUser();
            }

            // Stays -1 unless this was the user's last entry in the room; then it holds the user's
            // global count after logout.
            int subcount = -1;
            if (userid != null) {
                synchronized (roomman.tm.hcount) {
                    // The sub-count is read before logout so that the global logout and the
                    // sub-status change can tell whether the user was ringing here.
                    int rcnt = hInRoom.getSubCount(userid);

                    hInRoom.logout(userid, t.getRingingCounterOnOff());
                    t.hcounter--;

                    // When the user's last entry in this room is gone, the user is logged out
                    // globally. If entries remain and this exit took the room's sub-count from
                    // positive to zero, the global sub-status is turned off; for example,
                    // sub-count 1 before and 0 after, with entries left, calls subStatusOff.
                    if (hInRoom.getCount(userid) == 0) {
                        roomman.tm.hcount.logout(userid, rcnt > 0);
                        subcount = roomman.tm.hcount.getCount(userid);
                    } else {
                        int rc = hInRoom.getSubCount(userid);
                        if (rc == 0 && rcnt > 0) {
                            roomman.tm.hcount.subStatusOff(userid);
                        }
                    }
                }

                if (subcount >= 0) {
                    // Posted to roomman.tm.eventThread rather than this room, after the counter
                    // lock is released.
                    roomman.tm.eventThread.postEvent(new PbxEvent(20001, t, subcount));
                }

            }

            if (bNeedGoodbye) {
                if (t instanceof Recorder) {
                    FwService.evman.logoutRecorder((Recorder) t);
                } else {
                    if (t.bEnterResource) {
                        FwService.rscman.logoutTalkerResource(roomman, t);
                    }
                }

                Object[] b2;
                int size;
                synchronized (talkers) {
                    b2 = talkers.getRefer();
                    size = talkers.referSize();
                }

                Talker t2;
                for (int i = 0; i < size; ++i) {
                    t2 = (Talker) b2[i];
                    if (t2 == null) {
                        continue;
                    }

                    // Monitors entered by enterRoom name the leaving talker as their main talker;
                    // event 11 lets the room deal with each of them.
                    if (t == t2.getMainTalker()) {
                        postEvent(new PbxEvent(11, t2, null));
                    }
                }
            }

        }
        // Runs even when the talker was not in the room, so a room that is already empty finishes
        // here.
        if (finishIfEmpty && talkers.objectCount() == 0) {
            finish();
        }
    }

    /**
     * Stops counting this talker as ringing. The flag is cleared under the lock, so a second call
     * does nothing. When the room's sub-count for the user reaches zero the global sub-status is
     * turned off, and if the global sub-count is then zero, event 20002 is posted to
     * roomman.tm.eventThread.
     */
    public void exitRinging(Talker t) {
        if (t.isUser()) {
            String userid = t.getUser();
            int subcount = -1;
            boolean b = false;
            synchronized (roomman.tm.hcount) {
                b = t.getRingingCounterOnOff();
                if (false != b) {
                    t.setRingingCounterOnOff(false);

                    hInRoom.subStatusOff(userid);
                    if (hInRoom.getSubCount(userid) == 0) {
                        roomman.tm.hcount.subStatusOff(userid);
                        subcount = roomman.tm.hcount.getSubCount(userid);
                    }

                }

            }
            if (b && subcount == 0) {
                roomman.tm.eventThread.postEvent(new PbxEvent(20002, t, userid));
            }
        }
    }

    /**
     * Asks the global counter, so ringing in any room counts, not only in this one.
     */
    public boolean existsRinging(Talker t) {
        return roomman.tm.hcount.getSubCount(t.getUser()) > 0;
    }


    /**
     * Delegates to the room manager; the count is not limited to this room.
     */
    public int getTalkerCountInTenant(String tenant) {
        return roomman.getTalkerCount(tenant);
    }


    public Phase getCurrentPhase() {
        return phase;
    }


    /**
     * Hook that processCleanUp calls between the two plugin event flushes; it does nothing here.
     */
    protected void cleanup() {
    }

    /**
     * Watchdog check called with the current time. An event running for Setting.DEADLOCK_TIME or
     * longer forces a release. After waiting for Setting.EVENT_WAITING_TIME or longer, each talker
     * is checked: a full queue forces a release, a finished talker gets event 11, and a talker
     * whose phone is missing or has status -1 or 0 gets event 10009 after 10 seconds. Example:
     * timeExecStart -1,000,000 and now 1,030,000 means 30,000 ms of waiting.
     */
    public void freeIfDeadLocked(long now) {
        if (0 == timeExecStart) {
            if (Dump.DEBUG) {
                Dump.out.debug("freeIfDeadLocked." + roomid + ": starting or finished");
            }
        } else if (0 < timeExecStart) {
            long t = now - timeExecStart;
            if (Dump.DEBUG) {
                Dump.out.debug("freeIfDeadLocked " + roomid + ": lock time:" + t);
            }
            if (t >= Setting.DEADLOCK_TIME) {
                Dump.out.error("$$$$$$$$$$$$$DEAD LOCK Detected!! force clear :" + t + ";" + Setting.DEADLOCK_TIME);
                releaseDeadLockedRoom();
            }
        } else {
            if (Dump.DEBUG) {
                Dump.out.debug("freeIfDeadLocked " + roomid + ": waiting time:" + (now + timeExecStart));
            }
            if ((now + timeExecStart) >= Setting.EVENT_WAITING_TIME) {

                Object[] b;
                int size;
                synchronized (talkers) {
                    b = talkers.getRefer();
                    size = talkers.referSize();
                }

                Talker t2;
                for (int i = 0; i < size; ++i) {
                    t2 = (Talker) b[i];
                    if (t2 == null) {
                        continue;
                    }

                    // Checked for each talker because the events posted in this loop fill the
                    // queue; reaching queueEventMax releases the room and returns.
                    if (evQueue.size() >= queueEventMax) {
                        Dump.out.error("$$$$$$$$$$$$$DEAD LOCK Detected!! force clear : max queue size:" + evQueue.size() + ";" + Setting.DEADLOCK_TIME);
                        releaseDeadLockedRoom();
                        return;
                    }


                    if (t2.isFinished()) {
                        postEvent(new PbxEvent(11, t2, null));
                    } else {
                        // The phone status is read and the delayed event posted while the talker's
                        // own queue lock is held.
                        synchronized (t2.evQueue) {
                            SipTelephone ph = t2.phone;
                            // phone status
                            if (ph == null || ph.getStatus() == -1 || ph.getStatus() == 0) {
                                t2.postEventDelay(new PbxEvent(10009, null, null), 10000L);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Logs the full state and the stack trace of the thread in ert, then removes the room from the
     * manager and exits every talker. Each step catches and logs its own errors so the later steps
     * still run.
     */
    protected void releaseDeadLockedRoom() {
        Dump.out.error(toString(true));

        try {
            Thread tmp = ert;
            if (tmp != null) {
                final String str = Util.toStringFromArray(tmp.getStackTrace());

                Dump.out.error("-----------------------------------");
                Dump.out.error(str);
                Dump.out.error("-----------------------------------");
            }
        } catch (Exception ee) {
            Dump.out.error("", ee);
        }

        Dump.out.error("Try stopping this room.");
        try {
            roomman.inactivateRoom(this);
        } catch (Exception e2) {
            Dump.out.error("", e2);
        }

        Dump.out.error("Try stopping all talkers.");
        // stop all talker
        exitAllTalkers();


        Dump.out.error("Finish to clean up.");
    }

    /**
     * Exits every talker, then waits for their phones to stop talking. Each pass calls exitRoom on
     * the snapshot, collects the talkers in alWait, sleeps WAIT_DROP_PHONE and polls up to
     * RETRY_WAIT_PHONE times. The loop ends when talkers is empty or after 11 passes, since iLoop
     * counts down from 10 and breaks only once it is below zero.
     */
    protected void exitAllTalkers() {
        try {

            ArrayList<Talker> alWait = null;
            Object[] b;
            int size;
            int iLoop = 10;
            while (talkers.objectCount() != 0) {
                if(iLoop-- < 0){
                    break;
                }
                synchronized (talkers) {
                    b = talkers.getRefer();
                    size = talkers.referSize();
                }

                // On the first pass, before alWait exists, an empty array returns at once.
                if (size == 0 && alWait == null) {
                    // might have another thread
                    return;
                }

                if (alWait == null) {
                    alWait = new ArrayList<Talker>();
                }

                boolean doExit = false;
                for (int i = 0; i < size; ++i) {
                    Talker t = (Talker) b[i];
                    if (t == null) {
                        continue;
                    }

                    if (alWait.contains(t) == false) {
                        alWait.add(t);
                    }

                    exitRoom(t);
                    doExit = true;
                }

                if (talkers.objectCount() > 0) {
                    Dump.out.error("Could not exit talkers by one try:" + talkers.objectCount());

                }

                // If a pass found only null slots, the waiting is skipped and the loop tries
                // again, using up one pass.
                if (doExit == false) {
                    continue;
                }

                Thread.sleep(WAIT_DROP_PHONE);

                boolean bFound = true;
                String uid = null;
                // Each retry scans alWait from the end. It removes talkers whose sEndTalking is
                // set and skips those without a phone or SIP handler; the first one still talking
                // makes the thread sleep WAIT_DROP_PHONE times the retry number before the next
                // retry. A scan that finds none still talking clears bFound; if every retry found
                // one, that user is logged.
                LOOP:
                for (int i = 1; i <= RETRY_WAIT_PHONE; ++i) {
                    for (int idx = alWait.size() - 1; idx >= 0; --idx) {
                        Talker t = alWait.get(idx);
                        SipTelephone p = t.phone;
                        if (p == null) {
                            continue;
                        }
                        // check end talk
                        if (t.sEndTalking != 0) {
                            alWait.remove(idx);
                            continue;
                        }

                        // dead
                        if (p.getSIPhandler() == null) {
                            continue;
                        }

                        uid = t.getUser();
                        Thread.sleep(WAIT_DROP_PHONE * i);
                        continue LOOP;
                    }
                    bFound = false;
                    break;
                }

                if (bFound) {
                    Dump.out.error("Could not wait until end talkng event." + uid);
                }
            }
        } catch (Exception e) {
            Dump.out.error("", e);
        }
    }

    /**
     * Refuses to start when the start talker already has a nonzero sEndTalking; that talker is
     * finished and any error from finishing it is ignored.
     */
    public boolean initialize() {
        // check start taker is refused
        if (startTalker != null && 0 != startTalker.sEndTalking) {
            try {
                startTalker.finish();
            } catch (Throwable ee) {
            }
            return false;
        } else {
            return true;
        }
    }


    /**
     * Passes the phase that ended to each attached object that implements
     * PhaseClosedEventListener. The size is read once and each element is fetched under the map
     * lock; an exception from one listener is logged and the others are still called.
     */
    public void fireEventPhaseCalosedEvent(Phase phase) {
        if (additionalObjects == null) {
            return;
        }

        int size = additionalObjects.size();
        for (int i = 0; i < size; i++) {
            try {
                Object obj = null;
                synchronized (additionalObjects) {
                    obj = additionalObjects.get(i);
                }
                if (obj instanceof PhaseClosedEventListener) {
                    ((PhaseClosedEventListener) obj).eventPhaseClosed(this, phase);
                }
            } catch (Exception exc) {
                Dump.out.error("", exc);
            }
        }
    }

    /**
     * Handles one event and then each event chained to it through getNextEvent. For every event
     * the plugin and then the before-listeners may stop processing, and that return ends the whole
     * chain. The phase executes the event and returns the next phase, and null closes the room.
     * timeExecStart gets the start time before the work and minus the end time after it.
     */
    public void processEvent(EventObj event) {
        try {
            PbxEvent pbxevent = (PbxEvent) event;
            do {

                timeExecStart = System.currentTimeMillis();

                pbxevent.setUseNext(true);

                // With no plugin this check passes; a false result from roomEvent stops the chain.
                if (false == (roomman.pbxplugin == null || roomman.pbxplugin.roomEvent(this, pbxevent))) {
                    timeExecStart = -System.currentTimeMillis();
                    return;
                }

                // Also reached by chained events after an earlier event in the same chain ended
                // the phase.
                if (phase == null) {
                    timeExecStart = -System.currentTimeMillis();
                    return;
                }

                if (false == fireBeforeEvent(pbxevent)) {
                    timeExecStart = -System.currentTimeMillis();
                    return;
                }

                // The old phase is kept so the phase-closed listeners can be told which phase
                // ended.
                Phase ph = phase;
                phase = phase.execute(pbxevent);
                timeExecStart = -System.currentTimeMillis();

                if (null == phase) {
                    if (Dump.DEBUG) {
                        Dump.out.debug("exit room (phase return null)!!!!" + phase + ";" + pbxevent);
                    }

                    fireEventPhaseCalosedEvent(ph);

                    callingUserPhase = null;

                    finish();
                } else {
                    // Re-INVITEs are held back until no event is pending, so a run of changes
                    // produces one round; the flag stays set until then.
                    if (checkSendReInvite && hasMoreEventToProcess() == false) {
                        Object[] b;
                        int size;
                        synchronized (talkers) {
                            b = talkers.getRefer();
                            size = talkers.referSize();
                        }

                        for (int i = 0; i < size; ++i) {
                            Talker t = (Talker) b[i];
                            if (t == null) {
                                continue;
                            }
                            t.sendReInvite(true);
                        }
                        checkSendReInvite = false;
                    }
                    fireAfterEvent(pbxevent);
                    // The counters are only recalculated here, after an event, and only when
                    // enterRoom, exitRoom or mergeRoom raised their flags.
                    updateConcurrentCounter();
                    updateConcurrentG729Counter();

                    // The flag starts as true, so the first event processed publishes the resource
                    // state.
                    if (penddingResourceUpdate) {
                        penddingResourceUpdate = false;
                        FwService.rscman.postPublishUpdates(this);
                    }

                    if (Dump.DEBUG) {
                        Dump.out.debug("execute phase!!!!" + phase + ";" + pbxevent);
                    }
                }

                pbxevent = pbxevent.getNextEvent();
            } while (pbxevent != null);
        } catch (Throwable th) {
            // Any error marks the room as waiting, is logged, and finishes the room.
            timeExecStart = -System.currentTimeMillis();

            Dump.out.error("phase=" + phase + ";roomman=" + roomman + ";FwService.rscman=" + FwService.rscman, th);

            finish();
        }
    }

    /**
     * Tears the room down in this order: phase cleanup, timeExecStart back to zero for the
     * watchdog, finish, both counters zeroed, removal from the manager, a 100 ms pause, exit of
     * remaining talkers, resource publish and logout, park release, plugin event flushes around
     * the cleanup hook, plugin end, and closing of the audio exchangers. Each group catches its
     * own errors so the rest still runs.
     */
    public void processCleanUp() {
        try {
            if (phase != null) {
                phase.cleanup(null);
                phase = null;
            }
        } catch (Exception e) {
            Dump.out.error("", e);
        }

        timeExecStart = 0;

        try {
            finish();
        } catch (Throwable ee) {
            Dump.out.error("*****************************************", ee);
        }

        // Removes this room's whole contribution from the manager's G.729 and concurrent totals.
        updateConcurrentG729CounterToZero();
        updateConcurrentCounterToZero();
        try {
            roomman.inactivateRoom(this);

            try {
                Thread.sleep(100);
            } catch (Exception ee) {
            }

            try {
                // Talkers that are still present will change resource state when they exit, so a
                // cleanup publish is requested.
                if (talkers.objectCount() > 0) {
                    penddingResourceUpdate = true;
                }

                // logout
                exitAllTalkers();
            } catch (Exception e) {
                Dump.out.error("", e);
            }

            if (penddingResourceUpdate) {
                penddingResourceUpdate = false;
                FwService.rscman.postPublishCleanUp(this);
            }

            // for resource.
            FwService.rscman.logoutRoomResource(this.roomman, this);

            // clear park
            clearPark();

            // Flushed before and after cleanup, so plugin events queued by the hook are still
            // delivered.
            cleanupPluginEvent();

            cleanup();

            cleanupPluginEvent();

            roomman.endPlugin(this);

            if (ae1 != null) {
                ae1.close();
            }
            if (ae2 != null) {
                ae2.close();
            }
        } catch (Throwable e2) {
            Dump.out.error("", e2);
        }

        if (Dump.DEBUG) {
            Dump.out.debug("fin. room");
        }

        // exitAllTalkers gives up after its pass limit, so talkers can remain; this is only
        // logged.
        if (talkers.objectCount() > 0) {
            Dump.out.error("Talkers list is not empty.");
        }
    }

    /**
     * Clear Plugin event
     */
    private void cleanupPluginEvent() {
        // flush
        cleanupPluginEvent(0);
        // Each of the types 0, 1, 7 and 12 is drained completely, in that order.
        cleanupPluginEvent(1);
        cleanupPluginEvent(7);
        cleanupPluginEvent(12);
    }

    /**
     * Clear plugin event
     *
     * @param type Event type
     */
    private void cleanupPluginEvent(int type) {
        // Removes events of this type one at a time until removeEvent returns something that is
        // not a PbxEvent, such as null. Each one goes to the plugin, whose result is ignored here,
        // and then to the before-listeners; the after-listeners are called only when none of them
        // vetoes. The phase never executes these events.
        PbxEvent pev;
        EventObj event;
        while (true) {
            event = removeEvent(type);

            if (event instanceof PbxEvent) {
                pev = (PbxEvent) event;

            } else {
                break;
            }

            if (roomman.pbxplugin != null) {
                roomman.pbxplugin.roomEvent(this, pev);
            }
            if (false == fireBeforeEvent(pev)) {
                continue;
            }

            fireAfterEvent(pev);
        }
    }

    /**
     * Clear park
     */
    private void clearPark() {
        // clear park
        if (hMapParking != null) {
            // Only when a plugin exists: for each entry the SlaParking marker is removed from the
            // parked talker, and endPark receives the park name and the talker.
            if (roomman.pbxplugin != null) {
                synchronized (parkMapLock) {
                    for (int i = 0; i < hMapParking.size(); i++) {
                        Talker tk = (Talker) hMapParking.getKey(i);
                        tk.removeObjectByInstance(SlaParking.class);
                        roomman.pbxplugin.endPark((String) hMapParking.getValue(i), tk);
                    }
                }
            }
        }
    }

    /**
     * Once the room has merged, an event whose needsRedirest is true goes to the target room's
     * postEvent, which forwards again if that room has merged too. The three post variants below
     * follow the same rule.
     */
    @Override
    public void postEvent(PbxEvent event) {
        if (redirect != null && event.needsRedirest()) {
            redirect.postEvent(event);
        } else {
            super.postEvent(event);
        }
    }

    public void postFirstPriorityEvent(PbxEvent event) {
        if (redirect != null && event.needsRedirest()) {
            redirect.postFirstPriorityEvent(event);
        } else {
            super.postFirstPriorityEvent(event);
        }
    }

    /**
     * The delay is passed unchanged to the target room.
     */
    public void postEventDelay(PbxEvent event, long delay) {
        if (redirect != null && event.needsRedirest()) {
            redirect.postEventDelay(event, delay);
        } else {
            super.postEventDelay(event, delay);
        }
    }

    public void postFirstPriorityEventDelay(PbxEvent event, long delay) {
        if (redirect != null && event.needsRedirest()) {
            redirect.postFirstPriorityEventDelay(event, delay);
        } else {
            super.postFirstPriorityEventDelay(event, delay);
        }
    }


    /**
     * Searches only the immediate queue, not the delayed tasks, for an event whose talker is this
     * exact object.
     */
    public boolean hasEvents(Talker taker) {
        boolean b = false;

        synchronized (evQueue) {
            for (int i = evQueue.size() - 1; i >= 0; --i) {
                EventObj o = (EventObj) evQueue.get(i);
                if (false != o instanceof PbxEvent) {
                    PbxEvent ev = (PbxEvent) o;
                    if (ev.talker == taker) {
                        b = true;
                        break;
                    }
                }
            }
        }
        return b;
    }

    /**
     * Matches any event of this type, queued or delayed, while holding the queue lock.
     */
    public boolean hasEvents(int eventtype) {

        synchronized (evQueue) {
            for (int i = evQueue.size() - 1; i >= 0; --i) {
                EventObj o = (EventObj) evQueue.get(i);
                if (o.type == eventtype) {
                    return true;
                }
            }
            if (lstDelay != null) {

                for (int i = lstDelay.size() - 1; i >= 0; --i) {
                    PostTimerTask t = (PostTimerTask) lstDelay.get(i);
                    if (t.ev.type == eventtype) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        }
    }


    /**
     * Needs both the type and the talker object to match; delayed tasks are checked only if the
     * queue held no match.
     */
    public boolean hasEvents(int eventtype, Talker taker) {
        boolean b = false;

        synchronized (evQueue) {
            for (int i = evQueue.size() - 1; i >= 0; --i) {
                EventObj o = (EventObj) evQueue.get(i);
                if (false != o instanceof PbxEvent) {
                    PbxEvent ev = (PbxEvent) o;
                    if (ev.type == eventtype && ev.talker == taker) {
                        b = true;
                        break;
                    }
                }
            }
            if (b == false && lstDelay != null) {

                for (int i = lstDelay.size() - 1; i >= 0; --i) {
                    PostTimerTask t = (PostTimerTask) lstDelay.get(i);
                    if (false != t.ev instanceof PbxEvent) {
                        PbxEvent ev = (PbxEvent) t.ev;
                        if (ev.type == eventtype && ev.talker == taker) {
                            b = true;
                            break;
                        }
                    }
                }
            }
        }
        return b;
    }

    /**
     * Removes matching events from the queue and the delayed list and returns how many were
     * removed; delayed tasks are cancelled before removal so they do not fire. Scanning from the
     * end keeps the indexes valid after each remove.
     */
    public int removeAllEvents(int eventtype, Talker taker) {
        int retcnt = 0;
        synchronized (evQueue) {
            for (int i = evQueue.size() - 1; i >= 0; --i) {
                EventObj o = (EventObj) evQueue.get(i);
                if (false != o instanceof PbxEvent) {
                    PbxEvent ev = (PbxEvent) o;
                    if (ev.type == eventtype && ev.talker == taker) {
                        evQueue.remove(i);
                        retcnt++;
                    }
                }
            }
            if (lstDelay != null) {
                for (int i = lstDelay.size() - 1; i >= 0; --i) {
                    PostTimerTask t = (PostTimerTask) lstDelay.get(i);
                    if (false != t.ev instanceof PbxEvent) {
                        PbxEvent ev = (PbxEvent) t.ev;
                        if (ev.type == eventtype && ev.talker == taker) {
                            t.cancel();
                            lstDelay.remove(i);
                            retcnt++;
                        }
                    }
                }
            }
        }
        return retcnt;
    }

    /**
     * True if a queued or delayed event of this type names a talker that passes the main-talker
     * test: main talker, not finished, join status not 16.
     */
    public boolean eventContainsMainTalker(int eventtype) {
        synchronized (evQueue) {
            for (int i = evQueue.size() - 1; i >= 0; --i) {
                EventObj o = (EventObj) evQueue.get(i);
                if (false != o instanceof PbxEvent) {
                    PbxEvent ev = (PbxEvent) o;
                    if (ev.type == eventtype) {
                        if (ev.talker != null
                                && true == ev.talker.isMainTalker()
                                && false == ev.talker.isFinished()
                                && 16 != ev.talker.getJoinStatus()
                                ) {
                            return true;
                        }
                    }
                }
            }
            if (lstDelay != null) {
                for (int i = lstDelay.size() - 1; i >= 0; --i) {
                    PostTimerTask t = (PostTimerTask) lstDelay.get(i);
                    EventObj tmpev = t.ev;
                    if (false != tmpev instanceof PbxEvent) {
                        PbxEvent ev = (PbxEvent) tmpev;
                        if (ev.type == eventtype) {
                            if (ev.talker != null
                                    && true == ev.talker.isMainTalker()
                                    && false == ev.talker.isFinished()
                                    && 16 != ev.talker.getJoinStatus()
                                    ) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Counts queued and delayed events of type 9 whose talker passes the main-talker test; each
     * event counts on its own, so two events for one talker give 2.
     */
    public int eventContainsPendingTalkerCount() {
        synchronized (evQueue) {
            int count = 0;
            for (int i = evQueue.size() - 1; i >= 0; --i) {
                EventObj o = (EventObj) evQueue.get(i);
                if (false != o instanceof PbxEvent) {
                    PbxEvent ev = (PbxEvent) o;
                    if (ev.type == 9) {
                        if (true == ev.talker.isMainTalker()
                                && false == ev.talker.isFinished()
                                && 16 != ev.talker.getJoinStatus()
                                ) {
                            count++;
                        }
                    }
                }
            }
            if (lstDelay != null) {
                for (int i = lstDelay.size() - 1; i >= 0; --i) {
                    PostTimerTask t = (PostTimerTask) lstDelay.get(i);
                    EventObj tmpev = t.ev;
                    if (false != tmpev instanceof PbxEvent) {
                        PbxEvent ev = (PbxEvent) tmpev;
                        if (ev.type == 9) {
                            if (true == ev.talker.isMainTalker()
                                    && false == ev.talker.isFinished()
                                    && 16 != ev.talker.getJoinStatus()
                                    ) {
                                count++;
                            }
                        }
                    }
                }
            }
            return count;
        }
    }

    /**
     * Applies the main-talker test to queued and delayed events of this type.
     */
    public boolean eventOfMainTalkerContains(int eventtype) {
        synchronized (evQueue) {
            for (int i = evQueue.size() - 1; i >= 0; --i) {
                EventObj o = (EventObj) evQueue.get(i);
                if (false != o instanceof PbxEvent) {
                    PbxEvent ev = (PbxEvent) o;
                    if (ev.type == eventtype) {
                        if (ev.talker != null
                                && false == ev.talker.isFinished()
                                && true == ev.talker.isMainTalker()
                                && 16 != ev.talker.getJoinStatus()
                                ) {
                            return true;
                        }
                    }
                }
            }
            if (lstDelay != null) {

                for (int i = lstDelay.size() - 1; i >= 0; --i) {
                    PostTimerTask t = (PostTimerTask) lstDelay.get(i);
                    EventObj tmpev = t.ev;
                    if (false != tmpev instanceof PbxEvent) {
                        PbxEvent ev = (PbxEvent) tmpev;
                        if (ev.type == eventtype) {
                            if (ev.talker != null
                                    && false == ev.talker.isFinished()
                                    && true == ev.talker.isMainTalker()
                                    && 16 != ev.talker.getJoinStatus()
                                    ) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Moves every queued event and delayed task from this room to tmpRoom and leaves both of this
     * room's lists empty. The two queue locks are taken one after the other, never together.
     * Delayed tasks are switched to run against tmpRoom, which gets a delayed list if it had none,
     * and moved events are placed behind tmpRoom's own queued events.
     */
    public void mergeEvent(Room tmpRoom) {
        PbxEvent[] tmpevs = null;
        PostTimerTask[] tmppt = null;
        synchronized (evQueue) {
            tmpevs = new PbxEvent[evQueue.size()];
            evQueue.toArray(tmpevs);

            if (lstDelay != null) {
                tmppt = new PostTimerTask[lstDelay.size()];
                lstDelay.toArray(tmppt);
                lstDelay.clear();
            }
            evQueue.clear();
        }

        synchronized (tmpRoom.evQueue) {
            for (int i = 0; i < tmpevs.length; i++) {
                tmpRoom.evQueue.add(tmpevs[i]);
            }

            if (tmppt != null) {
                if (tmppt.length > 0 && tmpRoom.lstDelay == null) {
                    tmpRoom.lstDelay = new Lst(4);
                }
                for (int i = 0; i < tmppt.length; i++) {
                    tmppt[i].switchRunner(tmpRoom);
                    tmpRoom.lstDelay.add(tmppt[i]);
                }
            }
        }
    }

    /**
     * Merges this room into tmpRoom: counter and resource flags are raised, redirect is set, and
     * events, resource rule, parameters, vpcount and the route and user sets move across. A queue
     * entry may move too, and this phase's callees and pending talkers go into tmpRoom's phase.
     * Both phases are cast to CallingPhase. Finally tmpRoom is asked to refresh its video clients.
     */
    public void mergeRoom(Room tmpRoom) {
        // concurrent counter
        bConcurrentCounterChanged = true;
        tmpRoom.bConcurrentCounterChanged = true;

        // concurrent G.729 counter
        tmpRoom.bConcurrentG729CounterChanged = true;

        tmpRoom.penddingResourceUpdate = true;

        tmpRoom.firstanswerdcallee = null;
        this.firstanswerdcallee = null;

        // redirect is set before the events move, so anything posted from now on also ends up in
        // tmpRoom.
        redirect = tmpRoom;
        mergeEvent(redirect);
        // hand the resource rule over to the other room
        if (rrr != null) {
            tmpRoom.rrr = rrr;
        }

        // If tmpRoom has no map, both rooms now share this room's map. Otherwise the two are
        // combined by putHMap on this room's map, tmpRoom takes the combined map and this room's
        // reference is cleared.
        synchronized (hParamsLock) {
            if (tmpRoom.hParams == null) {
                tmpRoom.hParams = hParams;
            } else {
                if (hParams != null) {
                    hParams.putHMap(tmpRoom.hParams);
                    tmpRoom.hParams = hParams;
                    hParams = null;
                }
            }
        }

        // The sum is cast to short, so it wraps past 32767.
        tmpRoom.vpcount = (short) (vpcount + tmpRoom.vpcount);

        Object rsObj = null;
        do {
            // Entries move one at a time, and each room's lock is held only for its own step.
            synchronized (rsRoute) {
                rsObj = rsRoute.removeFirst();
            }
            if (rsObj != null) {
                synchronized (tmpRoom.rsRoute) {
                    tmpRoom.rsRoute.setNew(rsObj);
                }
            }
        } while (rsObj != null);

        do {
            synchronized (rsUser) {
                rsObj = rsUser.removeFirst();
            }
            if (rsObj != null) {
                synchronized (tmpRoom.rsUser) {
                    tmpRoom.rsUser.setNew(rsObj);
                }
            }
        } while (rsObj != null);

        CallingPhase p1 = (CallingPhase) tmpRoom.getCurrentPhase();
        CallingPhase p2 = (CallingPhase) getCurrentPhase();
        // Only when the target phase has no queue entry: if this phase has one with status 104 or
        // 203 and tmpRoom is still running, the entry is moved with exitEntry and entryRoom, and
        // the target phase takes that status when entryRoom succeeds.
        if (p1.quser == null) {
            short s2 = p2.getStatus();
            if (false == tmpRoom.isFinished() && p2.quser != null) {
                if (s2 == 104 || s2 == 203) {
                    String ct1 = p2.quser;
                    User t2 = p2.quserUser;
                    roomman.qm.exitEntry(this);
                    if (roomman.qm.entryRoom(tmpRoom, p1, ct1, t2, -1)) {
                        p1.setStatus(s2);
                    }
                }
            }
        }

        HMap m1 = p1.hashUriCallees;
        HMap m2 = p2.hashUriCallees;

        // Callees are added to tmpRoom's phase through putInHash; this phase then loses its
        // callees and pending talkers.
        for (int i = m2.size() - 1; i >= 0; --i) {
            CallingPhase.putInHash(m1, (Talker) m2.getValue(i));
        }
        for (int i = 0; i < p2.pendingCallTaker.size(); i++) {
            p1.pendingCallTaker.add(p2.pendingCallTaker.get(i));
        }
        p2.pendingCallTaker.clear();
        m2.clear();

        tmpRoom.postEventDelay(PbxEvent.eventUpdateVideoClient, PbxEvent.DELAY_UPDATE_VIDEOCLIENT);
    }


    /**
     * The map is created under this room's lock. It is a ClassObjectMap, so removeEventlistener
     * removes by the listener's class.
     */
    public void addEventListener(PbxEvent.EventListener listener) {
        synchronized (this) {
            if (eventObjects == null) {
                eventObjects = new ClassObjectMap(4);
            }
        }
        synchronized (eventObjects) {
            eventObjects.put(listener);
        }
    }

    /**
     * Removes by the listener's class rather than by the instance passed.
     */
    public void removeEventlistener(PbxEvent.EventListener listener) {
        if (eventObjects == null) {
            return;
        }

        synchronized (eventObjects) {
            eventObjects.removeByClass(listener.getClass());
        }
    }

    /**
     * The map is created under this room's lock; getObject, getObjectByInstance and removeObject
     * find objects by class.
     */
    public void setObject(Object obj) {
        synchronized (this) {
            if (additionalObjects == null) {
                additionalObjects = new ClassObjectMap(4);
            }
        }
        synchronized (additionalObjects) {
            additionalObjects.put(obj);
        }
    }


    /**
     * The default replaces only a missing value, not an empty one.
     */
    public String getParam(String key, String defvalue) {
        String ret = getParam(key);
        return (ret == null) ? defvalue : ret;
    }

    /**
     * Reads only the room map, without the service property fallback.
     */
    public String getParamOfRoom(String key) {
        if (hParams == null) {
            return null;
        } else {
            synchronized (hParamsLock) {
                return (String) hParams.get(key);
            }
        }
    }

    /**
     * Checks the room value first, then roomman.tm.prop; an empty string stored in the room still
     * wins over the property.
     */
    public String getParam(String key) {
        if (hParams == null) {
            return roomman.tm.prop.getProperty(key);
        } else {
            synchronized (hParamsLock) {
                String val = (String) hParams.get(key);
                if (val != null) {
                    return val;
                } else {
                    return roomman.tm.prop.getProperty(key);
                }
            }
        }
    }

    /**
     * A null value removes the key. Otherwise key and value are trimmed and stored; on first use
     * the map is created with a second check under the lock, so two callers cannot both create it.
     */
    public void setParam(String key, String value) {
        if (value == null) {
            if (hParams != null) {
                synchronized (hParamsLock) {
                    hParams.remove(key);
                }
            }
        } else {
            key = key.trim();
            value = value.trim();

            if (hParams == null) {
                synchronized (hParamsLock) {
                    if (hParams == null) {
                        hParams = new HMap(4);
                    }
                    hParams.put(key, value);
                }
            } else {
                synchronized (hParamsLock) {
                    hParams.put(key, value);
                }
            }
        }
    }

    /**
     * Reads lines of the form '&key=value', drops the '&', keeps a line only when its starting
     * with needspace matches bHasSpace, and splits at the first '='. Example: '&~vw.a=5' with
     * needspace '~vw.' and bHasSpace true sets '~vw.a' to '5'; with bHasSpace false that line is
     * skipped.
     */
    public void setParams(String[] lines, String needspace, boolean bHasSpace) {

        String tmp;
        int idx;
        for (int i = 0; i < lines.length; ++i) {
            tmp = lines[i];
            if (tmp.length() == 0 || '&' != tmp.charAt(0)) {
                continue;
            }
            tmp = tmp.substring(1);

            if (tmp.startsWith(needspace) != bHasSpace) {
                continue;
            }

            idx = tmp.indexOf('=');

            if (idx < 0) {
                continue;
            }

            setParam(tmp.substring(0, idx), tmp.substring(idx + 1));
        }

    }

    /**
     * No prefix filter here; the search for '=' starts after the '&' and only the first '='
     * splits, so '&a=b=c' sets a to 'b=c'.
     */
    public void setParams(String[] lines) {

        String tmp;
        int idx;
        for (int i = 0; i < lines.length; ++i) {
            tmp = lines[i];
            if (tmp.length() == 0 || '&' != tmp.charAt(0)) {
                continue;
            }

            idx = tmp.indexOf('=', 1);
            if (idx < 0) {
                continue;
            }

            setParam(tmp.substring(1, idx), tmp.substring(idx + 1));
        }

    }

    /**
     * Null when nothing has been attached yet.
     */
    public Object getObject(Class cls) {
        if (additionalObjects == null) {
            return null;
        }
        synchronized (additionalObjects) {
            return additionalObjects.getByClass(cls);
        }
    }

    /**
     * is the same instance
     */
    public Object getObjectByInstance(Class cls) {
        if (additionalObjects == null) {
            return null;
        }
        synchronized (additionalObjects) {
            return additionalObjects.getByInstance(cls);
        }
    }

    /**
     * Does nothing when no objects have been attached.
     */
    public void removeObject(Class cls) {
        if (additionalObjects == null) {
            return;
        }
        synchronized (additionalObjects) {
            additionalObjects.removeByClass(cls);
        }
    }

    /**
     * Asks each listener in order; the first one that returns false ends the loop and vetoes the
     * event. A listener that throws is logged and counts as not vetoing. With no listeners the
     * result is true.
     */
    public boolean fireBeforeEvent(PbxEvent event) {
        if (eventObjects == null) {
            return true;
        }

        int size = eventObjects.size();
        for (int i = 0; i < size; i++) {
            try {
                Object obj = null;
                synchronized (eventObjects) {
                    obj = eventObjects.get(i);
                }

                if (obj instanceof PbxEvent.EventListener) {
                    if (false == ((PbxEvent.EventListener) obj).eventBeforeExec(this, event)) {
                        return false;
                    }
                }
            } catch (Exception exc) {
                Dump.out.error("", exc);
            }
        }

        return true;
    }

    /**
     * Every listener is called, even if some throw.
     */
    public void fireAfterEvent(PbxEvent event) {
        if (eventObjects == null) {
            return;
        }

        int size = eventObjects.size();
        for (int i = 0; i < size; i++) {
            try {
                Object obj = null;
                synchronized (eventObjects) {
                    obj = eventObjects.get(i);
                }

                if (obj instanceof PbxEvent.EventListener) {
                    ((PbxEvent.EventListener) obj).eventAfterExec(this, event);
                }
            } catch (Exception exc) {
                Dump.out.error("", exc);
            }
        }
    }

    /**
     * Same iteration as fireAfterEvent, calling eventBegin.
     */
    public void fireEventBegin() {
        if (eventObjects == null) {
            return;
        }

        int size = eventObjects.size();
        for (int i = 0; i < size; i++) {
            try {
                Object obj = null;
                synchronized (eventObjects) {
                    obj = eventObjects.get(i);
                }

                if (obj instanceof PbxEvent.EventListener) {
                    ((PbxEvent.EventListener) obj).eventBegin(this);
                }
            } catch (Exception exc) {
                Dump.out.error("", exc);
            }
        }
    }

    /**
     * Same iteration as fireAfterEvent, calling eventEnd.
     */
    public void fireEventEnd() {
        if (eventObjects == null) {
            return;
        }

        int size = eventObjects.size();
        for (int i = 0; i < size; i++) {
            try {
                Object obj = null;
                synchronized (eventObjects) {
                    obj = eventObjects.get(i);
                }

                if (obj instanceof PbxEvent.EventListener) {
                    ((PbxEvent.EventListener) obj).eventEnd(this);
                }
            } catch (Exception exc) {
                Dump.out.error("", exc);
            }
        }
    }

    public boolean isControlled() {
        return bControlled;
    }

    public void setControlled(boolean b) {
        bControlled = b;
    }


    /**
     * With an object attached, all type 93 events are dropped and this event is posted after
     * Talker.DELAY_TRY_REPLACE. Without one, pending eventCheckAndTryReplace instances are
     * dropped; if no type 93 event was removed, eventCheckAndTryReplace is posted, otherwise
     * eventTryReplace, both after the same delay.
     */
    public void postEventTryReplace(PbxEvent ev) {
        if (DEBUG_TRYREPLACE) {
            Dump.out.debug("Room.postEventTryReplace()", new TraceMethodCalls());
        }

        if (ev.obj != null) {
            removeAllEvents(93);
            postEventDelay(ev, Talker.DELAY_TRY_REPLACE);
        } else {
            removeAllEventsInstanceOf(PbxEvent.eventCheckAndTryReplace);

            if (removeAllEvents(93) == 0) {
                postEventDelay(PbxEvent.eventCheckAndTryReplace, Talker.DELAY_TRY_REPLACE);
            } else {
                postEventDelay(PbxEvent.eventTryReplace, Talker.DELAY_TRY_REPLACE);
            }
        }
    }

    /**
     * Like hasEvents(int), but counts only events whose talker holds a VideoWindow.
     */
    public boolean hasEventsWhoHasVideoWindow(int eventtype) {
        synchronized (evQueue) {
            for (int i = evQueue.size() - 1; i >= 0; --i) {
                EventObj o = (EventObj) evQueue.get(i);
                if (false != o instanceof PbxEvent) {
                    PbxEvent ev = (PbxEvent) o;
                    if (ev.type == eventtype && null != ev.talker.getObject(VideoWindow.class)) {
                        return true;
                    }
                }
            }
            if (lstDelay != null) {
                for (int i = lstDelay.size() - 1; i >= 0; --i) {
                    PostTimerTask t = (PostTimerTask) lstDelay.get(i);
                    EventObj tmpev = t.ev;
                    if (false != tmpev instanceof PbxEvent) {
                        PbxEvent ev = (PbxEvent) tmpev;
                        if (ev.type == eventtype && null != ev.talker.getObject(VideoWindow.class)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Notifies the video clients of the talkers in this room when their set changes.
     */
    public void updateVideoClient() {
        // Nothing is sent while an event of type 307, or of type 202 from a talker with a video
        // window, is queued or delayed. A talker qualifies when it is unfinished, not a Recorder,
        // has a call type assigned, has a VideoWindow, and its join status is neither 16 nor 17.
        try {
            if (hasEvents(307)) {
                return;
            }

            if (hasEventsWhoHasVideoWindow(202)) {
                return;
            }

            Object[] b;
            int size;
            boolean bChanged = false;
            int totalcount = 0;

            synchronized (talkers) {
                b = talkers.getRefer();
                size = talkers.referSize();
            }

            for (int i = 0; i < size; ++i) {
                Talker t = (Talker) b[i];
                if (t == null) {
                    continue;
                }

                short st = t.getJoinStatus();
                if (t.isFinished() || st == 16 || st == 17) {
                    continue;
                }

                if (t instanceof Recorder) {
                    continue;
                }

                if (t.isCallTypeAssigined() == false) {
                    continue;
                }

                VideoWindow obj = (VideoWindow) t.getObject(VideoWindow.class);
                if (obj != null) {
                    totalcount++;
                    if (alTalkerWithVideoClient == null) {
                        bChanged = true;
                    } else if (alTalkerWithVideoClient.containsIdentified(t) == false) {
                        bChanged = true;
                    }

                    // Hold state and mxGroup are copied into the window object, so a later call
                    // sees a change only if they move again.
                    if (obj.hold != t.isOnHoldWithPhaseThread()) {
                        obj.hold = t.isOnHoldWithPhaseThread();
                        bChanged = true;
                    }

                    if (obj.mxGroup != t.mxGroup) {
                        obj.mxGroup = t.mxGroup;
                        bChanged = true;
                    }
                }
            }

            // No flagged change and the same number of qualifying talkers mean the previous
            // notification still holds; comparing sizes catches talkers that left.
            if (bChanged == false && alTalkerWithVideoClient != null) {
                if (alTalkerWithVideoClient.size() == totalcount) {
                    return;
                }
            }


            // No earlier notification and no qualifying talkers leave nothing to send or withdraw.
            if (alTalkerWithVideoClient == null && totalcount == 0) {
                return;
            }

            AryLst al = new AryLst(totalcount + 4);
            for (int i = 0; i < size; ++i) {
                Talker t = (Talker) b[i];
                if (t == null) {
                    continue;
                }

                short st = t.getJoinStatus();
                if (t.isFinished() || st == 16 || st == 17) {
                    continue;
                }

                if (t instanceof Recorder) {
                    continue;
                }

                if (t.isCallTypeAssigined() == false) {
                    continue;
                }

                VideoWindow obj = (VideoWindow) t.getObject(VideoWindow.class);
                if (obj == null) {
                    continue;
                }

                al.add(t);
            }

            Plain html = null;


            // A talker in the previous set that no longer qualifies but still has a window
            // receives a body holding only the room id.
            if (alTalkerWithVideoClient != null) {
                for (int i = alTalkerWithVideoClient.size() - 1; i >= 0; --i) {
                    Talker t = (Talker) alTalkerWithVideoClient.get(i);
                    VideoWindow obj = (VideoWindow) t.getObject(VideoWindow.class);

                    if (al.indexOfIdentified(t) < 0 && obj != null) {
                        // removed
                        if (html == null) {
                            html = new Plain();
                            html.data.append(roomid);
                        }

                        t.notifyVideoClient(obj.vphoneid, EVENT_VIDEOCLIENT, html);
                    }
                }
            }

            if (al.size() > 0) {
                if (html == null) {
                    html = new Plain();
                } else {
                    // The same Plain object is reused, so its body is cleared before the current
                    // list is written.
                    html.data.setLength(0);
                }

                StringBuffer sb = html.data;
                sb.append(roomid);
                // Entries are written only when two or more talkers qualify; a single talker
                // receives just the room id. Each entry is '#user|vphoneid|tid|group', with '|h'
                // when on hold, starting from the last talker.
                if (al.size() >= 2) {
                    for (int i = al.size() - 1; i >= 0; --i) {
                        Talker t = (Talker) al.get(i);
                        VideoWindow obj = (VideoWindow) t.getObject(VideoWindow.class);


                        // id + vphoneid + tid + group
                        sb.append('#').append(t.getUser()).append('|').append(obj.vphoneid).append('|').append(t.tid).append('|').append(t.mxGroup);
                        if (t.isOnHoldWithPhaseThread()) {
                            sb.append("|h");
                        }
                    }
                }

                for (int i = al.size() - 1; i >= 0; --i) {
                    Talker t = (Talker) al.get(i);
                    VideoWindow vw = (VideoWindow) t.getObject(VideoWindow.class);

                    t.notifyVideoClient(vw.vphoneid, EVENT_VIDEOCLIENT, html);
                }
            }

            // Stored so that the next call can detect removals.
            alTalkerWithVideoClient = al;
        } catch (Exception exc) {
            Dump.out.error("", exc);
        }
    }
}
