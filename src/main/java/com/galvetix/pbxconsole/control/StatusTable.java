/*
 * Tracks call sessions per extension in two maps: hmap maps each extension to an ArrayList of
 * CallSession, and TidTable maps the decimal string of each session's tid to the same CallSession
 * object. update adds a session or refreshes the one with the same tid, the remove methods drop
 * sessions from both maps and delete an extension's key once its list empties, and the getters
 * read by list index, by callee, or by tid through TidTable. Every method that reads or changes
 * the maps is synchronized on the instance; the unsynchronized overloads only delegate to
 * synchronized ones. These methods never leave an empty list in hmap, and the index-0 reads in
 * getStatus rely on that.
 */
package com.galvetix.pbxconsole.control;

import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.tel.sip.SipUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StatusTable {

    /**
     * One call of an extension; update sets caller to the extension key the session is filed
     * under, and status holds the code passed to update.
     */
    static class CallSession {
        String caller;
        String callerDisplay = "";
        int status;
        String callee;
        String calleeDisplay = "";
        long roomId;
        int tid;
        String parkNumber = "";
        long timestamp = 0;
        String logId = "~";

        /**
         * Example: caller 201, callee 202, status 2, roomId 5, tid 7 and an empty parkNumber print
         * as "201 202 2 5 7 ", with a trailing space.
         */
        public String toString() {
            return caller + " " + callee + " " + status + " " + roomId + " " + tid + " " + parkNumber;
        }
    }

    // extension -> list of CallSession
    private HashMap hmap = new HashMap();
    //tid(status) table
    private HashMap TidTable = new HashMap();

    public StatusTable() {
    }
    
    /************************************************************************
     * Talker IDs held in TidTable.
     *
     * @return
     *************************************************************************/
    public synchronized String showKeys(){
        // Prints in collection format, e.g. [7, 9], in HashMap iteration order, which is not
        // sorted.
        return (TidTable.keySet().toString());
    }

    /************************************************************************
     * CallSessions held in TidTable.
     *
     * @return
     *************************************************************************/
    public synchronized String showValues(){
        // Each session prints through CallSession.toString inside the collection brackets, in
        // HashMap iteration order.
        return (TidTable.values().toString());
    }            
    
    /************************************************************************
     * Removes all sessions of the extension from hmap and TidTable.
     *
     * @param extension
     *************************************************************************/
    public synchronized void removeTalkers(String extension){
        // hmap.remove detaches the list and returns it in one step; each session's tid string is
        // then removed from TidTable. An unknown extension gives null and nothing changes. Because
        // TidTable is keyed by tid alone, this also drops an entry that another extension stored
        // later under the same tid.
        ArrayList list = (ArrayList) hmap.remove(extension);	
        if (list != null) {
            for (int idx = 0; idx < list.size(); idx++) {
                CallSession bean = (CallSession) list.get(idx);
                TidTable.remove(Integer.toString(bean.tid));
            }
        }
    }

    /************************************************************************
     * Removes the session with the given tid.
     *
     * @param extension
     * @param tid
     *************************************************************************/
    public synchronized void removeTalker(String extension, int tid) {
        ArrayList list;

        // Only the first session with this tid is removed, and the extension's key is dropped once
        // its list is empty, which keeps hmap free of empty lists.
        if ((list = (ArrayList) hmap.get(extension)) != null) {
            int idx = findListByTid(list, tid);
            if (idx != -1) {
                // idx is an int, so ArrayList.remove(int) removes by position and shifts later
                // sessions down by one.
                list.remove(idx);
                TidTable.remove(Integer.toString(tid));
                if (list.isEmpty()) {
                    hmap.remove(extension);
                } else {
                    // Stores the same list object again under the same key.
                    hmap.put(extension, list);
                }
            }
        }
    }

    /************************************************************************
     * Removes the session with the given callee.
     *
     * @param extension 
     * @param callee
     *************************************************************************/
    public synchronized void removeTalker(String extension, String callee) {
        ArrayList list;

        if ((list = (ArrayList) hmap.get(extension)) != null) {
            // The first session whose callee equals the argument is chosen; it is read before
            // removal so its tid can be cleared from TidTable.
            int idx = findListByCallee(list, callee);
            if (idx != -1) {
                CallSession bean = (CallSession) list.get(idx);
                TidTable.remove(Integer.toString(bean.tid));
                list.remove(idx);
                if (list.isEmpty()) {
                    hmap.remove(extension);
                } else {
                    hmap.put(extension, list);
                }
            }
        }
    }

    /************************************************************************
     * Clears the park number of the session with the given tid.
     *
     * @param extension
     * @param tid
     *************************************************************************/
    public synchronized void removeParker(String extension, int tid) {
        ArrayList list;

        // The session stays in both maps and only parkNumber is blanked; TidTable holds the same
        // object, so a lookup by tid also sees the empty park number.
        if ((list = (ArrayList) hmap.get(extension)) != null) {
            int idx = findListByTid(list, tid);
            if (idx != -1) {
                CallSession bean = (CallSession) list.get(idx);
                if (bean != null)
                    bean.parkNumber = "";
            }
        }
    }

    /************************************************************************
     * Position of the session with the given tid in the list.
     *
     * @param list
     * @param tid
     * @return position, or -1 if not found
     *************************************************************************/
    private synchronized int findListByTid(ArrayList list, int tid) {
        // Linear scan that returns the first match; called only from synchronized methods, where
        // the lock is already held.
        for (int idx = 0; idx < list.size(); idx++) {
            CallSession bean = (CallSession) list.get(idx);
            if (bean.tid == tid)
                return idx;
        }
        return -1;
    }

    /************************************************************************
     * Position of the session with the given callee in the list.
     *
     * @param list
     * @param callee
     * @return position, or -1 if not found
     *************************************************************************/
    private synchronized int findListByCallee(ArrayList list, String callee) {
        for (int idx = 0; idx < list.size(); idx++) {
            CallSession bean = (CallSession) list.get(idx);
            // bean.callee.equals needs every stored callee to be non-null; a null argument never
            // matches and gives -1.
            if (bean.callee.equals(callee))
                return idx;
        }
        return -1;
    }

    /************************************************************************
     * Display name taken from callerDisplay of the first session.
     *
     * @param extension
     * @return
     *************************************************************************/
    public String getDisplayName(String extension) {
        // update appends with list.add, so index 0 is the earliest-added session still present.
        return getDisplayName(extension, 0);
    }

    /************************************************************************
     * Display name taken from callerDisplay; falls back to the user part
     * of the URI.
     *
     * @param extension
     * @param idx
     * @return 
     *************************************************************************/
    public synchronized String getDisplayName(String extension, int idx) {
        ArrayList list;
        if ((list = (ArrayList)hmap.get(extension)) != null) {
            // idx must be between 0 and size-1, or ArrayList.get throws IndexOutOfBoundsException;
            // the null check covers only a null element.
            CallSession bean = (CallSession)list.get(idx);
            if (bean == null) return "";
            String dispName = SIPprotocol.getUserName(bean.callerDisplay);
	    // "".equals also accepts a null from getUserName, in which case that null is returned
	    // unchanged.
	    if("".equals(dispName))	dispName = SipUtil.sipurlToUser(SIPprotocol.getUri(bean.callerDisplay));
	    return dispName;
        }
        return "";
    }

    /************************************************************************
     * URI taken from callerDisplay of the first session.
     *
     * @param extension
     * @return
     *************************************************************************/
    public String getSipUri(String extension) {
        // Same index-0 rule as getDisplayName(String).
        return getSipUri(extension, 0);
    }

    /************************************************************************
     * URI taken from callerDisplay.
     *
     * @param extension
     * @param idx
     * @return
     *************************************************************************/
    public synchronized String getSipUri(String extension, int idx) {
        ArrayList list;
        if ((list = (ArrayList)hmap.get(extension)) != null) {
            CallSession bean = (CallSession)list.get(idx);
            if (bean == null) return "";
            // callerDisplay is passed as stored, and the six-argument update stores it as an empty
            // string.
            return SIPprotocol.getUri(bean.callerDisplay);
        }
        return "";
    }

    /************************************************************************
     * Display name taken from calleeDisplay of the first session.
     *
     * @param extension
     * @return
     *************************************************************************/
    public String getDisplayOther(String extension) {
        return getDisplayOther(extension, 0);
    }

    /************************************************************************
     * Display name taken from calleeDisplay; falls back to the user part
     * of the URI.
     *
     * @param extension
     * @param idx
     * @return
     *************************************************************************/
    public synchronized String getDisplayOther(String extension, int idx) {
        ArrayList list;
        if ((list = (ArrayList)hmap.get(extension)) != null) {
            CallSession bean = (CallSession)list.get(idx);
            if (bean == null) return "";
            String dispName = SIPprotocol.getUserName(bean.calleeDisplay);
	    // length() needs a non-null result from getUserName, unlike the "".equals test in
	    // getDisplayName.
	    if(dispName.length() == 0) {
		dispName = SipUtil.sipurlToUser(SIPprotocol.getUri(bean.calleeDisplay));
	    }
	    return dispName;
        }
        return "";
    }

    /************************************************************************
     * URI taken from calleeDisplay of the first session.
     *
     * @param extension
     * @return
     *************************************************************************/
    public String getSipUriOther(String extension) {
        return getSipUriOther(extension, 0);
    }

    /************************************************************************
     * URI taken from calleeDisplay.
     *
     * @param extension
     * @param idx
     * @return
     *************************************************************************/
    public synchronized String getSipUriOther(String extension, int idx) {
        ArrayList list;
        if ((list = (ArrayList)hmap.get(extension)) != null) {
            CallSession bean = (CallSession)list.get(idx);
            if (bean == null) return "";
            // Same index precondition as getSipUri; reads calleeDisplay instead of callerDisplay.
            return SIPprotocol.getUri(bean.calleeDisplay);
        }
        return "";
    }

    /************************************************************************
     * Status of the extension:
     *<ul>
     *<li><b>Available</b>
     *<li><b>Talking</b> callee
     *<li><b>Connecting</b> callee
     *<li><b>Ringing</b> callee
     *</ul>
     * 
     * @param extension
     * @return
     *************************************************************************/
    public synchronized String getStatus(String extension) {
        ArrayList list;
        if ((list = (ArrayList) hmap.get(extension)) != null) {
            // Only the first session is inspected; the list is never empty here, so get(0)
            // succeeds.
            CallSession bean = (CallSession) list.get(0);
            if (bean == null) return "Available";

            String stat = "Talking ";
            // With two or more sessions the label is always Talking. With one session, 65 gives
            // Ringing and 0, 1 or 9 give Connecting (65, 0 and 1 match STARTRINGING, CALLING and
            // INCOMING in PALEventListener.EventType); any other code stays Talking. Example: one
            // session with status 2 and callee 202 returns "Talking 202".
            if (list.size() == 1) {
                if (bean.status == 65)
                    stat = "Ringing ";
                else if (bean.status == 0)
                    stat = "Connecting ";
                else if (bean.status == 1)
                    stat = "Connecting ";
                else if (bean.status == 9)
                    stat = "Connecting ";
            }


            // Each label already ends in a space, so no separator is added before the callee.
            return stat + bean.callee;
        }
        return "Available";
    }

   /************************************************************************
    * Status of the extension followed by the session timestamp.
    * 
    * @param extension
    * @return
    *************************************************************************/
    public synchronized String getStatusTime(String extension) {
        ArrayList list;
        if ((list = (ArrayList) hmap.get(extension)) != null) {
            CallSession bean = (CallSession) list.get(0);
            if (bean == null)
                return "Available";
            String stat = "Talking ";
            // The same codes as getStatus.
            if (list.size() == 1) {
                if (bean.status == 65)
                    stat = "Ringing ";
                else if (bean.status == 0)
                    stat = "Connecting ";
                else if (bean.status == 1)
                    stat = "Connecting ";
                else if (bean.status == 9)
                    stat = "Connecting ";
            }
            // Example: a single session with status 65, callee 202 and timestamp 0 gives "Ringing
            // 202 0".
            return stat + bean.callee + " " + bean.timestamp;
        }
        return "Available";
    }

    /************************************************************************
     * Park number of the session with the given tid.
     * 
     * @param extension
     * @param tid
     * @return
     *************************************************************************/
    public synchronized String getParkNumber(String extension, int tid) {
        ArrayList list;
        String tmp = "";
        if ((list = (ArrayList)hmap.get(extension)) != null) {
            // Returns "" both when no session has this tid and when removeParker has cleared its
            // park number, so the two cases cannot be told apart.
            int idx = findListByTid(list, tid);
            if (idx != -1) {
                CallSession bean = (CallSession)list.get(idx);
                tmp = bean.parkNumber;
            }
        }
        return tmp;
    }

    /************************************************************************
     * Park number of the session at the given index.
     * 
     * @param extension
     * @param idx
     * @return
     *************************************************************************/
    public synchronized String getParkNumberByIndex(
            String extension, int idx) {
        ArrayList list;
        String tmp = "";
        if ((list = (ArrayList)hmap.get(extension)) != null) {
            // idx has the same 0 to size-1 precondition as the other index getters.
            CallSession bean = (CallSession)list.get(idx);
            if (bean != null)
                tmp = bean.parkNumber;
        }
        return tmp;
    }

    /************************************************************************
     * Park numbers of all sessions, separated by spaces.
     * @return
     *************************************************************************/
    public synchronized String getAllParkNumbers() {
        StringBuilder tmp = new StringBuilder();
        // Extensions come in HashMap iteration order, which is unspecified. The separator depends
        // on the buffer length: park numbers "", "12", "" give "12 ", because the leading empty
        // string leaves the buffer empty and "12" then gets no space.
        for (Iterator it = hmap.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry)it.next();
            ArrayList list = (ArrayList) e.getValue();
            for (int idx = 0; idx < list.size(); idx++) {
                CallSession bean = (CallSession) list.get(idx);
                if (tmp.length() == 0) {
                    tmp.append(bean.parkNumber);
                } else {
                    tmp.append(' ');
                    tmp.append(bean.parkNumber);
                }
            }
        }
        return tmp.toString();
    }

    /************************************************************************
     * Park numbers of the extension's sessions, separated by spaces.
     * 
     * @param extension
     * @return
     *************************************************************************/
    public synchronized String getParkNumbers(String extension) {
        StringBuilder tmp = new StringBuilder();
        ArrayList list;
        if ((list = (ArrayList) hmap.get(extension)) != null) {
            for (int idx = 0; idx < list.size(); idx++) {
                CallSession bean = (CallSession) list.get(idx);
                // The separator depends on position, unlike getAllParkNumbers: park numbers "",
                // "12", "" give " 12 ".
                if (idx == 0) {
                    tmp.append(bean.parkNumber);
                } else {
                    tmp.append(' ');
                    tmp.append(bean.parkNumber);
                }
            }
        }
        return tmp.toString();
    }

    /************************************************************************
     * One line per session of the extension, or "Empty".
     * 
     * @param extension
     * @return
     *************************************************************************/
    public String getContent(String extension) {
        // An empty cmd adds no prefix and no space.
        return getContent(extension, "");
    }

    /************************************************************************
     * One line per session of the extension, each prefixed by cmd,
     * or "Empty".
     * 
     * @param extension
     * @param cmd
     * @return
     *************************************************************************/
    public synchronized String getContent(String extension, String cmd) {
        String tmp = "";
        // cmd must be non-null; a non-empty cmd gets a trailing space so it stays apart from the
        // session text.
        if (!cmd.equals(""))
            cmd += " ";
        ArrayList list;
        if ((list = (ArrayList) hmap.get(extension)) != null) {
            for (int i = 0; i < list.size(); i++) {
                CallSession session = (CallSession) list.get(i);
                // Example: cmd "show" and the session 201, 202, 2, 5, 7 with no park number give
                // the line "show 201 202 2 5 7 " followed by a newline.
                tmp += cmd + session.toString() + "\n";
            }
        }
        // Lists are never empty, so "Empty" means only that the extension has no sessions.
        if (tmp.equals(""))
            tmp = "Empty";
        return tmp;
    }

    /*******************************************************
    * Talker IDs of the extension, separated by spaces.
    * 
    * @param extension
    * @return */
    public synchronized String getTalkerIDs(String extension) {
        String tmp = "";
        ArrayList list;
        if ((list = (ArrayList) hmap.get(extension)) != null) {
            for (int i = 0; i < list.size(); i++) {
                CallSession session = (CallSession) list.get(i);
                // Example: tids 7 and 9 build "7 9 ", and the trailing space is cut below to give
                // "7 9".
                tmp += session.tid + " ";
            }
        }
        if (!tmp.equals(""))
            tmp = tmp.substring(0, tmp.length() - 1);
        return tmp;
    }

    /*******************************************************
    * @param extension
    * @return */
    public synchronized int totalTalkerIDs(String extension) {
        int tmp = 0;
        ArrayList list;
        if ((list = (ArrayList) hmap.get(extension)) != null) {
            // Each session has one tid and one room ID, so this equals totalRoomIDs.
            tmp = list.size();
        }
        return tmp;
    }

    /*******************************************************
     * @param extension
     * @param idx
     * @return */
    public synchronized int getTalkerID(String extension, int idx) {
        // -1 means the extension has no sessions; an out-of-range idx throws rather than returning
        // -1.
        int tmp = -1;
        ArrayList list;
        if ((list = (ArrayList) hmap.get(extension)) != null) {
            CallSession session = (CallSession) list.get(idx);
            if (session != null)
                tmp = session.tid;
        }
        return tmp;
    }

    /*******************************************************
     * @param extension
     * @param callee
     * @return*/
    public synchronized int getTalkerIDbyCallee(
                                                  String extension,
                                                  String callee) {
        int tmp = -1;
        ArrayList list;
        if ((list = (ArrayList) hmap.get(extension)) != null) {
            // Uses the first session whose callee matches, as removeTalker(String, String) does.
            int idx = findListByCallee(list, callee);
            if (idx != -1) {
                CallSession session = (CallSession) list.get(idx);
                if (session != null)
                    tmp = session.tid;
            }
        }
        return tmp;
    }

    /*******************************************************
     * Room IDs of the extension, separated by spaces.
     * @param extension
     * @return*/
    public synchronized String getRoomIDs(String extension) {
        String tmp = "";
        ArrayList list;
        if ((list = (ArrayList)hmap.get(extension)) != null) {
            for (int i = 0; i < list.size(); i++) {
                CallSession session = (CallSession)list.get(i);
                // Example: room IDs 5 and 8 build "5 8 ", trimmed below to "5 8".
                tmp += session.roomId + " ";
            }
        }
        if (!tmp.equals(""))
            tmp = tmp.substring(0, tmp.length() - 1);
        return tmp;
    }

    /*****************************************************
     * @param extension
     * @return*/
    public synchronized int totalRoomIDs(String extension) {
        int tmp = 0;
        ArrayList list;
        if ((list = (ArrayList)hmap.get(extension)) != null) {
            tmp = list.size();
        }
        return tmp;
    }

    /*****************************************************
     * list[idx]
     * @param extension
     * @param idx
     * @return*/
    public synchronized long getRoomID(String extension, int idx) {
        // Same -1 and index rules as getTalkerID, widened to long.
        long tmp = -1;
        ArrayList list;
        if ((list = (ArrayList)hmap.get(extension)) != null) {
            CallSession session = (CallSession)list.get(idx);
            if (session != null)
                tmp = session.roomId;
        }
        return tmp;
    }

    /************************************************************************
     * Room ID of the session with the given callee.
     *
     * @param extension
     * @param callee
     * @return room ID, or -1 if not found */
    public synchronized long getRoomIDbyCallee(
                                                 String extension,
                                                 String callee) {
        long tmp = -1;
        ArrayList list;
        if ((list = (ArrayList)hmap.get(extension)) != null) {
            int idx = findListByCallee(list, callee);
            if (idx != -1) {
                CallSession session = (CallSession)list.get(idx);
                if (session != null)
                    tmp = session.roomId;
            }
        }
        return tmp;
    }

    /**
     * Room ID of the session with the given tid.
     * 
     * @param tid
     * @return room ID, or -1 if not found
     */
    public synchronized long getRoomIDbyTid(int tid) {
        long tmp = -1;
        // Looks up by tid alone, with no extension; the key is the decimal string, so tid 7 is
        // looked up as "7".
        CallSession session = (CallSession) TidTable.get(Integer.toString(tid));
        if (session != null)
            tmp = session.roomId;
        return tmp;
    }

    /************************************************************************
     * logID specified by (extension, index)
     * @param extension
     * @param idx
     * @return
     *************************************************************************/
    public synchronized String getLogID(String extension, int idx) {
        ArrayList list;
        // An unknown extension gives "", while a session stored without a log ID holds "~", so the
        // two cases can be told apart.
        String tmp = "";
        if ((list = (ArrayList)hmap.get(extension)) != null) {
            CallSession bean = (CallSession)list.get(idx);
            if (bean != null)
                tmp = bean.logId;
        }
        return tmp;
    }

    /************************************************************************
     * logID specified by (extension, callee)
     * @param extension
     * @param callee
     * @return
     *************************************************************************/
    public synchronized String getLogIDbyCallee(
        String extension,
        String callee) {
        ArrayList list;
        String tmp = "";
        if ((list = (ArrayList)hmap.get(extension)) != null) {
            int idx = findListByCallee(list, callee);
            if (idx != -1) {
                CallSession bean = (CallSession)list.get(idx);
                if (bean != null)
                    tmp = bean.logId;
            }
        }
        return tmp;
    }

    /************************************************************************
     * logID specified by (tid)
     * @return
     *************************************************************************/
    public synchronized String getLogIDbyTid(int tid) {
        String tmp = "";
        // Same "" for a missing tid and "~" default for a session stored without a log ID, read
        // through TidTable.
        CallSession session = (CallSession) TidTable.get(Integer.toString(tid));
        if (session != null)
            tmp = session.logId;
        return tmp;
    }

    public void update(String extension, String callee, int point, long roomId, int tid, String parkNumber) {
        // The displays become empty strings and timestamp 0, and the nine-argument form then
        // supplies logId "~".
        update(extension, callee, point, roomId, tid, parkNumber, "", "", 0);
    }
     
    public void update(String extension,
                                                String callee,
                                                int status,
                                                long roomId,
                                                int tid,
                                                String parkNumber,
                                                String callerDisplay,
                                                String calleeDisplay,
                                                long timestamp) 
    {
    	// "~" matches the initial logId of CallSession.
    	update(extension, callee, status, roomId, tid, parkNumber, callerDisplay, calleeDisplay, timestamp, "~");
    }
     
    /************************************************************************
     * Adds a session for the extension, or updates the one with the same tid.
     *************************************************************************/
    public synchronized void update(String extension,
                                                String callee,
                                                int status,
                                                long roomId,
                                                int tid,
                                                String parkNumber,
                                                String callerDisplay,
                                                String calleeDisplay,
                                                long timestamp,
                                                String logId) 
    {
    	
        ArrayList list;
        // The extension already has sessions, so this either appends a new one or refreshes the
        // one whose tid matches.
        if ((list = (ArrayList)hmap.get(extension)) != null) {
            int idx = findListByTid(list, tid);
            if (idx == -1) {
                CallSession bean = new CallSession();
                bean.callee = callee;
                bean.calleeDisplay = calleeDisplay;
                bean.caller = extension;
                bean.callerDisplay = callerDisplay;
                bean.status = status;
                bean.roomId = roomId;
                bean.tid = tid;
                bean.parkNumber = parkNumber;
                bean.timestamp = timestamp;
                bean.logId = logId;

                // list.add appends, so index order follows arrival; TidTable gets the same object,
                // so both maps share one session. If TidTable already held this tid for another
                // extension, that entry is replaced.
                list.add(bean);
                hmap.put(extension, list);
                TidTable.put(Integer.toString(tid), bean);
            } else {
                // For an existing tid, status, parkNumber, both displays, timestamp and logId are
                // overwritten, while callee, caller and roomId keep the values from the first
                // update.
                CallSession bean = (CallSession)list.get(idx);
                if (bean != null) {
                    bean.status = status;
                    bean.parkNumber = parkNumber;
                    bean.callerDisplay = callerDisplay;
                    bean.calleeDisplay = calleeDisplay;
                    bean.timestamp = timestamp;
                    bean.logId = logId;
                }
                // TidTable normally holds the object found in the list, so these writes land on
                // the same session; if the tid was stored later for another extension, that
                // session's status, park number and timestamp change instead.
                CallSession tidSession =
                    (CallSession)TidTable.get(Integer.toString(tid));
                if (tidSession != null) {
                    tidSession.status = status;
                    tidSession.parkNumber = parkNumber;
                    tidSession.timestamp = timestamp;
                }
            }
        } else {
            // First session for the extension: a one-element list is created and stored, so hmap
            // never holds an empty list.
            CallSession bean = new CallSession();
            bean.callee = callee;
            bean.caller = extension;
            bean.status = status;
            bean.roomId = roomId;
            bean.tid = tid;
            bean.parkNumber = parkNumber;
            bean.callerDisplay = callerDisplay;
            bean.calleeDisplay = calleeDisplay;
            bean.timestamp = timestamp;
            bean.logId = logId;
            ArrayList alist = new ArrayList();
            alist.add(bean);
            hmap.put(extension, alist);
            TidTable.put(Integer.toString(tid), bean);
        }
    }

}
