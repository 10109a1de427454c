/*
 * Tracks live call sessions per user, keyed by the user part of each talker's URI, and renders
 * them as space-separated text lines for a status display. update and update_parknumber create or
 * refresh a CallSession found by talker tid, removeTalker and removeParker drop or clear it, and
 * getStatus, getContent and getContentEx read it back. Every access to the map synchronizes on
 * hmap itself. update never removes finished talkers; the getContentEx methods prune them while
 * packing lines into chunks sized by CONTENT_SIZE.
 */
package com.galvetix.pbxconsole;

import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.pbx.fw.talker.Talker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TalkerTable {
    /**
     * When true, a park update for an unknown tid creates a session; otherwise such updates are
     * ignored.
     */
    public static boolean CREATE_ON_UPDATE_PARK = false;
    /**
     * Target length in characters of each chunk built by getContentEx.
     */
    public static int CONTENT_SIZE = 500;
    /**
     * User name to ArrayList of CallSession, guarded by synchronizing on this map; removeTalker
     * and getContentEx drop users whose lists become empty.
     */
    private Map hmap = new HashMap();

    /**
     * One line per session across all users, in HashMap order.
     */
    public String toString() {
        String ret = "";
        synchronized(hmap){
            Iterator it = hmap.keySet().iterator();
            while (it.hasNext()) {
                String key = (String)it.next();
                ArrayList array = (ArrayList)hmap.get(key);
                for (int cnt = 0; cnt < array.size(); cnt++) {
                    CallSession callSession = (CallSession)array.get(cnt);
                    ret += callSession.toString() + "\n";
                }
            }
        }
        return ret;
    }

    /**
     * User name from the talker's URI, or "~" when it is empty so the display field is never
     * blank.
     */
    public static String getTalkerDisplay(Talker talker) {
        String ret = SIPprotocol.getUserName(talker.getUri());
        if (ret.length() == 0) {
            ret = "~";
        }
        return ret;
    }

    /**
     * Same as getTalkerDisplay, but for the URI from getVUri.
     */
    public static String getOtherDisplay(Talker talker) {
        String ret = SIPprotocol.getUserName(talker.getVUri());
        if (ret.length() == 0) {
            ret = "~";
        }
        return ret;
    }

    public static String getUser(Talker talker) {
        return talker.getUriUser();
    }

    public static String getVUser(Talker talker) {
        return talker.getVUriUser();
    }

    public static long getRoomId(Talker talker) {
        return talker.getRoom().roomid;
    }

    /**
     * Removes the session with the talker's tid and drops the user once the list empties, which
     * makes getStatus report Available again.
     */
    public void removeTalker(Talker talker) {
        String user = getUser(talker);
        synchronized(hmap){
            ArrayList array = (ArrayList)hmap.get(user);
            if (array != null) {
                int idx = findListByTid(array, talker.tid);
                if (idx != -1) {
                    array.remove(idx);
                    if (array.isEmpty()) {
                        hmap.remove(user);
                    }
                }
            }
        }
    }

    /**
     * Clears only the park number; the session itself stays listed.
     */
    public void removeParker(Talker talker) {
        String user = getUser(talker);
        synchronized (hmap){
            ArrayList array = (ArrayList)hmap.get(user);
            if (array != null) {
                int idx = findListByTid(array, talker.tid);
                if (idx != -1) {
                    CallSession call = (CallSession)array.get(idx);
                    if (call != null){
                        call.parkNumber = "";
                    }
                }
            }
        }
    }

    /**
     * Linear search by tid; returns the first match or -1.
     */
    private int findListByTid(ArrayList array, int tid) {
        for (int cnt = 0; cnt < array.size(); cnt++) {
            if (((CallSession)array.get(cnt)).getTid() == tid) {
                return cnt;
            }
        }
        return -1;
    }

    /**
     * Available with no sessions, Busy otherwise, and Ringing plus the callee only when the user
     * has exactly one session and its status is 65. Example: two sessions, one at 65, still give
     * Busy.
     */
    public String getStatus(String user) {
        String ret = "Available";
        synchronized(hmap){
            ArrayList array = (ArrayList)hmap.get(user);
            if (array != null) {
                ret = "Busy";
                if (array.size() == 1){
                    CallSession callSession = (CallSession)array.get(0);
                    if (callSession.status == 65) {
                        ret = "Ringing " + callSession.getCallee();
                    }
                }
            }
        }
        return ret;
    }

    public String getContent(String user) {
        return getContent(user, "");
    }

    /**
     * Prefixes each session line with mark and a space; an empty mark adds nothing, so
     * getContent(user) yields bare lines.
     */
    public String getContent(String user, String mark) {
        String ret = "";
        if (mark.length() > 0) {
            mark += " ";
        }
        synchronized(hmap){
            ArrayList array = (ArrayList)hmap.get(user);
            if (array != null) {
                for (int cnt = 0; cnt < array.size(); cnt++) {
                    CallSession callSession = (CallSession)array.get(cnt);
                    ret += mark + callSession.toString() + "\n";
                }
            }
        }
        return ret;
    }

    /**
     * Builds display chunks for all users: each live session becomes c, a space, its text and a
     * newline, while finished sessions are removed on the way, along with users left without any.
     */
    public ArrayList getContentEx(char c) {
       ArrayList result = new ArrayList();
        synchronized(hmap){
            Iterator iter = hmap.entrySet().iterator();
            StringBuffer sb = new StringBuffer(CONTENT_SIZE);
            while (iter.hasNext()) {
                Map.Entry element = (Map.Entry)iter.next();
                ArrayList array = (ArrayList)element.getValue();
                for (int cnt = 0; cnt < array.size(); cnt++) {
                    CallSession callSession = (CallSession)array.get(cnt);
                    // After a removal the next element shifts into cnt, so cnt-- makes the loop
                    // look at it; once the list is empty its map entry is removed and break ends
                    // that user's loop.
                    if (callSession.talker.isFinished()){
                        array.remove(cnt);
                        cnt--;
                        if (array.isEmpty()) {
                            iter.remove();
                            break;
                        }
                    } else {
                        String ret2 = new StringBuffer().append(c).append(' ').append(callSession.toString()).append('\n').toString();
                        // Stores the current chunk before a line that would push it past
                        // CONTENT_SIZE. Example: 450 buffered characters plus a 60-character line
                        // give 510 > 500, so the 450-character chunk is stored and the line starts
                        // a new one. Lines are never split.
                        if (ret2.length() + sb.length() > CONTENT_SIZE){
                            result.add(sb.toString());
                            sb.setLength(0);
                        }
                        sb.append(ret2);
                    }
                }
            }
            // Keeps the trailing partial chunk.
            if (sb.length() > 0){
                result.add(sb.toString());
            }
        }
        return result;
    }

    /**
     * Per-user variant that adds to result: the last chunk already in result is taken back and
     * refilled, so calls for several users pack into shared chunks. result is left untouched when
     * the user has no sessions.
     */
    public void getContentEx(String user, char c, ArrayList result) {
        synchronized(hmap){
            ArrayList array = null;
            if ((array = (ArrayList)hmap.get(user)) != null){
                StringBuffer sb = new StringBuffer(CONTENT_SIZE);
                if (result.size() > 0)
                    sb.append((String)result.remove(result.size() -1));
                for (int cnt = 0; cnt < array.size(); cnt++) {
                    CallSession callSession = (CallSession)array.get(cnt);
                    if (callSession.talker.isFinished()){
                        array.remove(cnt);
                        cnt--;
                        if (array.isEmpty()) {
                            // Pruning emptied the list, so the user key goes too.
                            hmap.remove(user);
                            break;
                        }
                    } else {
                        String ret = new StringBuffer().append(c).append(' ').append(callSession.toString()).append('\n').toString();
                        if (ret.length() + sb.length() > CONTENT_SIZE){
                            result.add(sb.toString());
                            sb.setLength(0);
                        }
                        sb.append(ret);
                    }
                }
                if (sb.length() > 0){
                    result.add(sb.toString());
                }
            }
        }
    }
    /**
     * Only these status codes let update create a session for a tid not yet listed; any other code
     * only refreshes an existing one.
     */
    public static boolean isNewStatus(int status) {
        switch (status) {
            case 0:
            case 1:
            case 2:
            case 7:
            case 14:
                return true;
            default:
                return false;
        }
    }

    /**
     * Uses the current time and the log id "~", which leaves logId unchanged.
     */
    public void update(Talker talker, int status) {
        update(talker, status, System.currentTimeMillis());
    }

    public void update(Talker talker, int status, long timestamp) {
        update(talker, status, timestamp, "~");
    }

    /**
     * With a session for this tid, status, timestamp and, unless session_logid is "~", logId are
     * overwritten even for a finished talker. Without one, a session is created only if the talker
     * is not finished and isNewStatus(status) holds; otherwise the call has no effect.
     */
    public void update(Talker talker, int status, long timestamp, String session_logid) {
        if (talker == null){
            return;
        }
        synchronized(hmap){
            ArrayList array = null;
            if ((array = (ArrayList)hmap.get(getUser(talker))) != null) {
                int idx = findListByTid(array, talker.tid);
                if (idx == -1) {
                    if (!talker.isFinished() && isNewStatus(status)) {
                        CallSession callSession = new CallSession();
                        callSession.talker = talker;
                        callSession.status = status;
                        callSession.timestamp = timestamp;
                        // "~" means no log id, so a new session keeps its default "%".
                        if (!(session_logid.equals("~"))){
                            callSession.logId = session_logid;
                        }
                        array.add(callSession);
                    }
                } else {
                    CallSession callSession = (CallSession)array.get(idx);
                    if (callSession != null) {
                        callSession.status = status;
                        callSession.timestamp = timestamp;
                        if (!(session_logid.equals("~"))){
                            callSession.logId = session_logid;
                        }
                    }
                }
            } else if (!talker.isFinished() && isNewStatus(status)) {
                CallSession callSession = new CallSession();
                callSession.talker = talker;
                callSession.status = status;
                callSession.timestamp = timestamp;
                if (!(session_logid.equals("~"))){
                    callSession.logId = session_logid;
                }
                array = new ArrayList();
                array.add(callSession);
                hmap.put(getUser(talker), array);
            }
        }
    }

    /**
     * Sets the park number on the talker's session, with the current time as its timestamp.
     */
    public void update_parknumber(Talker talker, String parkNumber) {
        update_parknumber(talker, parkNumber, System.currentTimeMillis());
    }

    public void update_parknumber(Talker talker, String parkNumber, long timestamp) {
        synchronized(hmap){
            ArrayList array = null;
            if ((array = (ArrayList)hmap.get(getUser(talker))) != null) {
                int idx = findListByTid(array, talker.tid);
                // Unknown tid: a session is added only when CREATE_ON_UPDATE_PARK is set, with its
                // status left at 0.
                if (idx == -1) {
                    if (CREATE_ON_UPDATE_PARK) {
                        CallSession callSession = new CallSession();
                        callSession.talker = talker;
                        callSession.parkNumber = parkNumber;
                        callSession.timestamp = timestamp;
                        array.add(callSession);
                    }
                } else {
                    CallSession callSession = (CallSession)array.get(idx);
                    if (callSession != null) {
                        callSession.parkNumber = parkNumber;
			            callSession.timestamp = timestamp;                    
                    }
                }
            } else if (CREATE_ON_UPDATE_PARK) {
                CallSession callSession = new CallSession();
                callSession.talker = talker;
                callSession.parkNumber = parkNumber;
                array = new ArrayList();
                array.add(callSession);
                hmap.put(getUser(talker), array);
            }
        }
    }

    /**
     * One tracked call of a user: the talker plus the last status, park number, timestamp and log
     * id reported for it, where "%" stands for no log id.
     */
    class CallSession {
        Talker talker = null;
        int status = 0;
        String parkNumber = "";
        long timestamp = 0;
        String logId = "%";

        public int getTid() {
            return talker.tid;
        }

        public String getCallee() {
            return TalkerTable.getVUser(talker);
        }

        public long getTimestamp() {
            return timestamp;
        }

        /**
         * Renders ten space-separated fields: user, other user, status, room id, tid, park number,
         * encoded own display, encoded other display, timestamp and log id. An empty park number
         * is replaced in the field itself by "%", which stays until removeParker or
         * update_parknumber sets it again.
         */
        public String toString() {
            if ("".equals(parkNumber)){
                parkNumber = "%";
            }
            return "" + getUser(talker) + " " + getVUser(talker) + " " + status
                    + " " + getRoomId(talker) + " " + talker.tid + " "
                    + parkNumber + " "
                    + StatusBoard.encodeString(getTalkerDisplay(talker)) + " "
                    + StatusBoard.encodeString(getOtherDisplay(talker)) + " "
                    + timestamp + " " + logId;
        }
    }
}
