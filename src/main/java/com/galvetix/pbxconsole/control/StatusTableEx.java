/*
 * Tracks each caller's call sessions in memory. hmap maps a caller string to an ArrayList of
 * CallSession entries, one entry per tid. update inserts or refreshes a session, and the
 * removeTalker overloads delete one, dropping the caller's key once its list is empty. The getters
 * scan that list by tid, callee or position to build status text, ID strings and counts. A caller
 * with no key reads as empty in every getter: "Available", "Empty", "", 0 or -1.
 */
package com.galvetix.pbxconsole.control;

import java.util.ArrayList;
import java.util.HashMap;

public class StatusTableEx
{
    /**
     * Maps a caller to an ArrayList of CallSession. A mapped list is never empty, because the
     * removals delete the key with the last session, so a present key means at least one session.
     */
    private HashMap hmap = new HashMap ();
    private HashMap talkerList = new HashMap ();

    // remove list by tid
    public void removeTalker (String caller, int tid)
    {
        // Removes only the first session with this tid. An unknown caller or tid leaves the table
        // unchanged.
        ArrayList list = (ArrayList) hmap.get (caller);
        if (list != null)
        {
            int i = findListByTid (list, tid);
            if (i != -1)
            {
                list.remove (i);
                // Dropping the emptied list is what makes getStatus fall back to Available and the
                // counters return 0 for this caller.
                if (list.isEmpty ())
                    hmap.remove (caller);
                else
                    hmap.put (caller, list);
            }
        }
    }

    // remove list by callee
    public void removeTalker (String caller, String callee)
    {
        ArrayList list = (ArrayList) hmap.get (caller);
        if (list != null)
        {
            // Compares callee with String.equals, which is case-sensitive, and removes the first
            // session that matches.
            int i = findListByCallee (list, callee);
            if (i != -1)
            {
                list.remove (i);
                if (list.isEmpty ())
                    hmap.remove (caller);
                else
                    hmap.put (caller, list);
            }
        }
    }

    // remove parked list
    public void removeParker (String caller, int tid)
    {
        ArrayList list = (ArrayList) hmap.get (caller);
        if (list != null)
        {
            int i = findListByTid (list, tid);
            if (i != -1)
            {
                // Clears only the park number. The session stays in the list, so counts, tids and
                // room IDs are unchanged.
                CallSession ca = (CallSession) list.get (i);
                if (ca != null)
                {
                    ca.parkNumber = "";
                }
            }
        }

    }

    // find CallSession: return index
    private int findListByTid (ArrayList list, int tid)
    {
        // Scans from the front and stops at the first matching tid. For tids [7, 12], tid 12
        // yields 1, while tid 5 runs i up to 2, which the size check below turns into -1.
        int i = 0;
        try
        {
            while (i < list.size ())
            {
                if (((CallSession) list.get (i)).tid == tid)
                    break;
                else
                    i++;
            }
        }
        catch (Exception ex)
        {
            // Any exception during the scan, such as an element that is not a CallSession, sets i
            // to -1. That value passes the size check and is returned as not found.
            i = -1;
        }

        // return -1 if index is out of range
        if (i >= list.size ())
            return -1;
        else
            return i;
    }

    private int findListByCallee (ArrayList list, String callee)
    {
        int i = 0;
        try
        {
            // Works the same way as findListByTid, but compares callee with equals instead of tid.
            while (i < list.size ())
            {
                if ( ((CallSession) list.get (i)).callee.equals (callee) )
                    break;
                else
                    i++;
            }
        }
        catch (Exception ex)
        {
            i = -1;
        }

        // return -1 if index is out of rang
        if (i >= list.size ())
            return -1;
        else
            return i;
    }

    public String getStatus (String caller)
    {
        String status = "Available";

        ArrayList list = (ArrayList) hmap.get (caller);
        if (list != null)
        {
            // With several sessions the text is just Talking, with no callee. With exactly one
            // session the prefix comes from its status code and the callee is appended. For
            // example, status 65 with callee 201 gives Ringing 201, and status 3 keeps the prefix
            // and gives Talking 201.
            status = "Talking ";
            if (list.size () == 1)
            {
                CallSession ca = (CallSession) list.get (0);
                if (ca.status == 65 )
                    status = "Ringing ";
                else if (ca.status == 1)
                    status = "Connecting ";
                else if (ca.status == 9)
                    status = "Connecting ";
                status = status + ca.callee;
            }
        }
        return status;
    }

    public String getParkNumber (String caller, int tid)
    {
        String num = "";
        ArrayList list = (ArrayList) hmap.get (caller);
        if (list != null)
        {
            int i = findListByTid (list, tid);
            if (i != -1)
            {
                num = ((CallSession) list.get (i)).parkNumber ;
            }
        }
        return num;
    }

    public String getParkNumberByIndex (String caller, int index)
    {
        String num = "";
        ArrayList list = (ArrayList) hmap.get (caller);
        if (list != null)
        {
            // An index outside 0..size-1 throws IndexOutOfBoundsException from the list. Only an
            // unknown caller returns the empty string.
            CallSession ca = (CallSession) list.get (index);
            if (ca != null)
            {
                num = ca.parkNumber;
            }
        }
        return num;
    }

    public String getContent (String caller)
    {
        return getContent (caller, "");
    }

    public String getContent (String caller, String rec_no )
    {
        String ret = "";
        // A non-empty record number is followed by a space and prefixed to every line. For
        // example, rec_no 3 and a session with caller 100, callee 201, status 1, room 4, tid 17
        // and an empty park number give "3 100 201 1 4 17 " plus a newline.
        if (!rec_no.equals(""))
        {
            rec_no = rec_no + " ";
        }

        ArrayList list = (ArrayList) hmap.get (caller);
        if (list != null)
        {
            for (int i = 0; i < list.size (); i++)
            {
                CallSession ca = (CallSession) list.get (i);
                ret = ret + rec_no + ca.toString () + "\n";
            }
        }
        // Reached only for a caller with no key, since a mapped list always yields at least one
        // line.
        if (ret.equals (""))
        {
            ret = "Empty";
        }
        return (ret);
    }

    // IDs
    public String getTalkerIDs (String caller)
    {
        String ret = "";
        ArrayList list = (ArrayList) hmap.get (caller);
        if (list != null)
        {
            for (int i = 0; i < list.size (); i++)
            {
                CallSession ca = (CallSession) list.get (i);
                // Joins the tids with single spaces, and the substring below cuts the trailing
                // space. Tids 7 and 12 give "7 12"; no sessions give the empty string.
                ret = ret + ca.tid + " " ;
            }
        }
        if (!ret.equals (""))
        {
            ret = ret.substring (0, ret.length () - 1);
        }
        return ret;
    }

    public int totalTalkerIDs (String caller)
    {
        int ret = 0;
        ArrayList list = (ArrayList) hmap.get (caller);
        if (list != null)
        {
            // Equals the caller's number of sessions, the same value totalRoomIDs returns.
            ret = list.size ();
        }
        return ret;
    }

    public int getTalkerID (String caller, int index)
    {
        int ret = -1;
        ArrayList list = (ArrayList) hmap.get (caller);
        if (list != null)
        {
            // Follows the same index rule as getParkNumberByIndex: an out-of-range index throws
            // instead of returning -1.
            CallSession ca = (CallSession) list.get (index);
            if (ca != null)
            {
                ret = ca.tid;
            }
        }
        return ret;
    }

    public int getTalkerIDbyCallee (String caller, String callee)
    {
        int ret = -1;
        ArrayList list = (ArrayList) hmap.get (caller);
        if (list != null)
        {
            // Returns the tid of the first session whose callee matches, or -1 when no session
            // does.
            int i = findListByCallee (list, callee);
            if (i != -1)
            {
                CallSession ca = (CallSession) list.get (i);
                if (ca != null)
                    ret = ca.tid;
            }
        }
        return ret;
    }

    // room IDs
    public String getRoomIDs (String caller)
    {
        String ret = "";
        ArrayList list = (ArrayList) hmap.get (caller);
        if (list != null)
        {
            for (int i = 0; i < list.size (); i++)
            {
                CallSession ca = (CallSession) list.get (i);
                // Room IDs are not deduplicated, so two sessions in room 4 give "4 4".
                ret = ret + ca.roomId + " " ;
            }
        }
        if (!ret.equals (""))
        {
            ret = ret.substring (0, ret.length () - 1);
        }
        return ret;
    }

    public int totalRoomIDs (String caller)
    {
        int ret = 0;
        ArrayList list = (ArrayList) hmap.get (caller);
        if (list != null)
        {
            ret = list.size ();
        }
        return ret;
    }

    public int getRoomID (String caller, int index)
    {
        int ret = -1;
        ArrayList list = (ArrayList) hmap.get (caller);
        if (list != null)
        {
            CallSession ca = (CallSession) list.get (index);
            if (ca != null)
                ret = ca.roomId;
        }
        return ret;
    }

    public int getRoomIDbyCallee (String caller, String callee)
    {
        int ret = -1;
        ArrayList list = (ArrayList) hmap.get (caller);
        if (list != null)
        {
            int i = findListByCallee (list, callee);
            if (i != -1)
            {
                CallSession ca = (CallSession) list.get (i);
                if (ca != null)
                    ret = ca.roomId;
            }
        }
        return ret;
    }

    // update
    public void update (
        String caller, String callee, int status, int roomId, int tid, String parkNumber )
    {
        ArrayList list = (ArrayList) hmap.get (caller);
        if (list != null)
        {
            // Sessions are keyed by tid within a caller. An unknown tid appends a new session. A
            // known tid refreshes only status and parkNumber, keeping the callee and roomId first
            // recorded.
            int index = findListByTid (list, tid);
            if (index == -1)
            {
                CallSession ca = new CallSession ();
                ca.callee = callee;
                ca.caller = caller;
                ca.status = status;
                ca.roomId = roomId;
                ca.tid = tid;
                ca.parkNumber = parkNumber;
                list.add (ca);

                hmap.put (caller, list);
            }
            else
            {
                CallSession ca = (CallSession) list.get (index);
                if (ca != null)
                {
                    ca.status = status;
                    ca.parkNumber = parkNumber;
                }
            }
        }
        else
        {
            // The first session for a caller creates that caller's list.
            CallSession ca = new CallSession ();
            ca.callee = callee;
            ca.caller = caller;
            ca.status = status;
            ca.roomId = roomId;
            ca.tid = tid;
            ca.parkNumber = parkNumber;

            list = new ArrayList ();
            list.add (ca);
            hmap.put (caller, list);
        }
    }

    static class CallSession
    {
        String caller;
        String callee;
        int status;
        int tid;
        int roomId;
        /**
         * Starts empty. update overwrites it with whatever value is passed, and removeParker
         * resets it to empty.
         */
        String parkNumber ="";

        public String toString ()
        {
            // Fields appear in the order caller, callee, status, roomId, tid, parkNumber,
            // separated by single spaces. getContent writes one such line per session.
            return caller + " " + callee + " " + status + " " + roomId + " " + tid + " " + parkNumber;
        }
    }
}
