/*
 * Joins several calls into one conference room like threepcc2, and later reports the outcome to
 * the admin tool under a caller-supplied response id. getResult reads the tenant, response id and
 * talk length, enters the first call-info's talker, queues the rest and registers this object as
 * the room's listener. In eventAfterExec a type 2 event for the caller enters the queued talkers,
 * a type 2 for a queued talker schedules a delayed type 200, and that 200 reports success; types 3
 * to 6 from a tracked talker, and the end of events, report failure. The responded flag lets only
 * the first report through.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.NetUtil;
import com.galvetix.util.StringUtil;

import java.util.ArrayList;

/**
 *
 * 3-party conference call.
 *
 * */
public class threepcc3 extends ManagementThread implements
        PbxEvent.EventListener {
    public static String ENCODE = "UTF8";

    protected Room r = null;

    /**
     * Queued talkers; together with caller it decides whose events count, and unlike threepcc2 it
     * is not cleared after use.
     */
    protected ArrayList alTks = null;

    /**
     * Delay for the type 200 event; 5000 unless the third argument parses as a long.
     */
    protected long timeTalkLength = 5000;

    /**
     * Taken verbatim from the second argument, without decoding, and echoed in the report.
     */
    protected String responseId;

    /**
     * Set by the first sendResponse call; later calls return without sending.
     */
    protected boolean responded = false;

    protected Talker caller = null;

    /**
     * threepcc3 process.
     *
     * @see java.lang.Runnable#run()
     *
     */
    public void run() {
        log.println("threepcc3: processing.", loglevel, 1);
        Exception ex = null;
        try {
            SIPpacket pk = null;
            pk = receive();
            String s = getResult(pk.header.get("Param", "param"));
            sendResponseSession(pk, null, s);
        } catch (Exception e) {
            ex = e;
        }
        close(ex);
    }

    /**
     * conference call started.
     *
     * @param param
     *            param (tenant, response-id, sec, call-info 1, call-info2, ...)
     *            each of call-info: <callee-user>,<from-uri>,<to-uri>
     * @return "succeeded:" with the Id of the conference room, or a failure message
     */
    public String getResult(String param) {
        String[] arg = StringUtil.separateToArrayWithTrim(param, " ");
        // Needs tenant, response id, talk length and at least two call-infos.
        if (arg.length < 5)
            return "Usage: <tenant> <response-id> <sec> <call-info> <call-info> [call-info] ...\n   <call-info>=<calleeowner>,<from-url>,<to-url>";
        RoomManager rm = FwService.getInstance().getRoomManager(
                NetUtil.decodeParam(arg[0], ENCODE));
        if (rm == null)
            return "failed. 1";
        responseId = arg[1];
        // Example: "30" sets 30, while "abc" keeps the current value.
        timeTalkLength = StringUtil.toLong(arg[2], timeTalkLength);
        alTks = new ArrayList(arg.length - 1);
        String from = null, days;
        String[] info;
        int joined = 0;
        UserInfo ui;
        Talker tin;
        for (int i = 3, n = arg.length; i < n; i++) {
            info = StringUtil.separateToArray(arg[i], ",");
            if (info.length < 3)
                continue;
            try
            {
                from = NetUtil.decodeParam(info[1], ENCODE);
                if (Setting.DISPLAYNAME)
                {
                    if (from.indexOf('@') < 0 && from.indexOf(' ') <= 0)
                    {
                        days = from;
                        from = "sip:" + days + "@127.0.0.1";
                    } else
                    {
                        from = SIPprotocol.getUri(from);
                        days = SipUtil.sipurlToUser(from);
                    }
                    ui = rm.tm.getUserInfo(days);
                    if (ui != null)
                    {
                        days = ui.getPersonsName().trim();
                        if (days.length() > 0)
                            from = new StringBuilder(days.length()
                                    + from.length() + 8).append('"')
                                    .append(NetUtil.encodeURLParamExceptSpace(
                                            days, "UTF8"))
                                    .append("\" <").append(from).append('>').toString();
                    }
                }
                tin = rm.tm.getTalkerWithAttrib(NetUtil.decodeParam(info[2], ENCODE),
                                from);
                if (tin != null)
                {
                    if (rm.tm.isUserEnabled(info[0]))
                        tin.setOwnerUser(info[0]);
                    tin.setRingingCounterOnOff(true);
                    // Call-infos start at index 3, so only that argument can become the caller.
                    if (i == 3)
                    {
                        tin.setJoinStatus((short) 106);
                        if (r == null)
                        {
                            r = rm.createTalkingRoom((short) 310,
                                    tin);
                            if (r == null)
                                return "failed";
                            r.addEventListener(this);
                        }
                        if (r.enterRoom(tin, tin.isUser() ? tin.getUserInfo()
                                .getMaxSessionCount() : -1, false)
                                )
                        {
                            r
                                    .postEvent(new PbxEvent(
                                            9,
                                            tin, null));
                            ++joined;
                            caller = tin;
                        } else
                            break;
                    } else
                    {
                        // the others enter the room once the caller has entered
                        tin.setJoinStatus((short) 104);
                        ++joined; // the room may be full, but we ignore it.
                        alTks.add(tin);
                    }
                }
            } catch (Exception e)
            {
                Dump.out.error("", e);
            }
        }
        // Checks r rather than caller; r exists only if the argument at index 3 gave a talker.
        if (joined < 1 || r == null)
        {
            if (r != null)
                r.finish();
            return "failed";
        }
        return "succeeded:" + r.getRoomID();
    }

    public void eventAfterExec(Object source, PbxEvent e)
    {
        // Events of any other type are ignored before any state is checked.
        if ((e.type != 2)
                && (e.type != 5)
                && (e.type != 6)
                && (e.type != 3)
                && (e.type != 4)
                && (e.type != 200)
                )
            return;

        // Without a queue, any listed event is reported as failure.
        if (alTks == null)
        {
            sendResponse(false);
            return;
        }

        // Events for talkers other than the caller and the queued ones are ignored.
        if ((caller != e.talker) && (alTks.contains(e.talker) == false))
            return;

        try
        {
            // 200 is the delayed event posted after the talk length has passed
            if (e.type == 200)
            {
                sendResponse(true);
                return;
            }

            if (e.type == 2)
            {
                Talker tk = e.talker;
                // The caller's type 2 enters every queued talker, with the same session limit and
                // event as the caller.
                if (tk == caller)
                {
                    Talker tk2;
                    int joined = 0;
                    for (int i = 0; i < alTks.size(); ++i)
                    {
                        tk2 = (Talker) alTks.get(i);
                        if (r.enterRoom(tk2, tk2.isUser() ? tk2.getUserInfo()
                                .getMaxSessionCount() : -1, false)
                                )
                        {
                            r
                                    .postEvent(new PbxEvent(
                                            9, tk2,
                                            null));
                            ++joined;
                        }
                    }
                    // If no queued talker got in, the room is finished and failure reported
                    // straight away.
                    if (joined == 0)
                    {
                        r.finish();
                        sendResponse(false);
                    }
                } else
                {
                    // Each such event schedules its own type 200; the first to run reports success
                    // and later ones find responded set.
                    r.postEventDelay(new PbxEvent(200, tk, null),
                            timeTalkLength);
                }
            } else
            {
                // Types 3 to 6 report failure; the lock on this object is shared with eventEnd.
                synchronized (this)
                {
                    sendResponse(false);
                }
            }
        } catch (Exception ex)
        {
            // Any exception finishes the room and reports failure, unless a report was already
            // sent.
            Dump.out.error("", ex);
            r.finish();
            sendResponse(false);
        }
    }

    public boolean eventBeforeExec(Object source, PbxEvent e)
    {
        return true;
    }

    public void eventBegin(Object source)
    {
    }

    public void eventEnd(Object source)
    {
        // After a success report, responded turns this into a no-op.
        synchronized (this)
        {
            sendResponse(false);
        }
    }

    /**
     * Sends succeeded or failed with the response id as the threepccresponse command; a reply not
     * starting with succeeded, or an exception, is only logged.
     */
    private void sendResponse(boolean ok)
    {
        try
        {
            if (responded)
                return;
            // The flag is set before sending, so a failed send is never retried.
            responded = true;

            String ret = FwService.getInstance().sendCommandToAdminTool(
                    "threepccresponse",
                    ((ok) ? "succeeded" : "failed") + ":" + responseId, "");
            if (ret.startsWith("succeeded") == false)
                Dump.out
                        .error("threepcc3 could not send response : " + ret);
        }
        catch (Exception ex)
        {
            Dump.out.error(
                "threepcc3 could not send response", ex);
        }
    }
}
