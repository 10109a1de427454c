/*
 * Joins several calls into one conference room, but only the first call-info's talker enters at
 * once; the rest are queued and enter when the room reports a type 2 event for that caller.
 * getResult stores the room, caller and queue in fields, registers this object as the room's
 * listener and reports success once the caller has entered. eventAfterExec then enters each queued
 * talker and finishes the room if none got in. The fields hold one request's state, so each
 * instance serves a single request.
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
public class threepcc2 extends ManagementThread implements
        PbxEvent.EventListener {
    public static String ENCODE = "UTF8";

    /**
     * Kept so the listener can add the queued talkers to the same room.
     */
    protected Room r = null;

    /**
     * Set only when the first call-info's talker entered; events are matched against it by
     * reference.
     */
    protected Talker caller = null;

    /**
     * Queued talkers; null before getResult and after the queue has been processed, which limits
     * the listener to one run.
     */
    protected ArrayList alTks = null;

    /**
     * threepcc2 process.
     *
     * @see java.lang.Runnable#run()
     *
     */
    public void run() {
        log.println("threepcc2: processing.", loglevel, 1);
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
     *            param (tenant, call-info 1, call-info2, ...) each of call-info:
     *            <callee-user>,<from-uri>,<to-uri>
     * @return "succeeded:" with the Id of the conference room, or a failure message
     */
    public String getResult(String param) {
        String[] arg = StringUtil.separateToArrayWithTrim(param, " ");
        if (arg.length < 3)
            return "Usage: <tenant> <call-info> <call-info> [call-info] ...\n   <call-info>=<calleeowner>,<from-url>,<to-url>";
        RoomManager rm = FwService.getInstance().getRoomManager(
                NetUtil.decodeParam(arg[0], ENCODE));
        if (rm == null)
            return "failed. 1";
        alTks = new ArrayList(arg.length - 1);
        String from = null, days;
        String[] info;
        int joined = 0;
        UserInfo ui;
        Talker tin;
        for (int i = 1, n = arg.length; i < n; i++) {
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
                    // Only the argument at index 1 can become the caller; if it gives no talker,
                    // caller stays null and the request fails.
                    if (i == 1)
                    {
                        tin.setJoinStatus((short) 106);
                        // The listener is registered before the caller enters, so it is in place
                        // for events from that entry.
                        if (r == null)
                        {
                            r = rm.createTalkingRoom((short) 310,
                                    tin);
                            if (r == null)
                                return "failed";
                            r.addEventListener(this);
                        }
                        // If the caller cannot enter, the loop stops and later call-infos are
                        // never examined.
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
                        // Later talkers are only queued here; eventAfterExec enters them.
                        alTks.add(tin);
                    }
                }
            } catch (Exception e)
            {
                Dump.out.error("", e);
            }
        }
        // Example: the caller enters and the other entries give no talker, so joined is 1 and
        // success is returned; the later event finds an empty queue and finishes the room.
        if (joined < 1 || caller == null)
        {
            if (r != null)
                r.finish();
            return "failed";
        }
        return "succeeded:" + r.getRoomID();
    }

    public void eventAfterExec(Object source, PbxEvent e)
    {
        // Acts only on a type 2 event for the caller, and only while the queue is set.
        if (e.type != 2 || e.talker != caller)
            return;
        if (alTks == null)
            return;
        try
        {
            Talker tk;
            int joined = 0;
            for (int i = 0; i < alTks.size(); ++i)
            {
                tk = (Talker) alTks.get(i);
                // Queued talkers get the same session limit and event as the caller; any that
                // cannot enter are skipped.
                if (r.enterRoom(tk, tk.isUser() ? tk.getUserInfo()
                        .getMaxSessionCount() : -1, false)
                        )
                {
                    r.postEvent(new PbxEvent(9, tk,
                            null));
                    ++joined;
                }
            }
            if (joined == 0)
                r.finish();

            // Clearing the queue makes later type 2 events for the caller return early.
            alTks = null;
        } catch (Exception ex)
        {
            Dump.out.error("", ex);
            r.finish();
        }
    }

    /**
     * Never vetoes an event.
     */
    public boolean eventBeforeExec(Object source, PbxEvent e)
    {
        return true;
    }

    public void eventBegin(Object source)
    {
    }

    public void eventEnd(Object source)
    {
    }
}
