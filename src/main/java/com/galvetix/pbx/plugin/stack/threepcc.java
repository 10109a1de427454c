/*
 * Joins several calls into one new conference room for a management request. run passes the
 * received Param header to getResult and returns its text, and exceptions go to close. getResult
 * decodes the tenant, then for each call-info builds a from URI, gets a talker for the to URI,
 * creates the room from the first talker found and enters each talker, posting an event per entry.
 * The room is kept only when at least two talkers entered; otherwise it is finished.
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

/**
 *
 * 3-party conference call.
 *
 * */
public class threepcc extends ManagementThread {
    /**
     * Charset for every decodeParam call here; public static and non-final, so shared by all
     * instances.
     */
    public static String ENCODE = "UTF8";  // decode url parameter

    /**
     * threepcc process.
     *
     * @see java.lang.Runnable#run()
     *
     */
    public void run() {
        log.println("threepcc: processing.", loglevel, 1);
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
        if (rm == null)   return "failed. 1";
        Room r = null;
        String from = null, days;
        String[] info;
        int joined = 0;
        UserInfo ui;
        Talker tin;
        for (int i = 1, n = arg.length; i < n; i++) {
            info = StringUtil.separateToArray(arg[i], ",");
            if (info.length < 3)   continue;
            // Each entry has its own try, so a failure is logged and the loop moves on.
            try
            {
                from = NetUtil.decodeParam(info[1], ENCODE);
                if (Setting.DISPLAYNAME) {
                    // Example: "100" has no '@' and no space, so it becomes a local-host SIP URI
                    // for user 100; anything with '@' has its URI and user part extracted.
                    if (from.indexOf('@') < 0 && from.indexOf(' ') <= 0)
                    {
                        days = from;
                        from = "sip:" + days + "@127.0.0.1";
                    }
                    else {
                        from = SIPprotocol.getUri(from);
                        days = SipUtil.sipurlToUser(from);
                    }
                    ui = rm.tm.getUserInfo(days);
                    if (ui != null)
                    {
                        // A non-blank persons name X gives "X" <uri>, with X URL-encoded except
                        // spaces.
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

                if (tin != null) {
                    if (r == null){
                        r = rm.createTalkingRoom((short) 310, tin);
                        if (r == null)  return "failed";
                    }
                    if (rm.tm.isUserEnabled(info[0]))
                        tin.setOwnerUser(info[0]);

                    tin.setRingingCounterOnOff(true);

                    // Talkers set while joined is still zero get 106, later ones 104; joined
                    // counts successful entries only.
                    tin.setJoinStatus((joined == 0) ? (short) 106
                            : (short) 104);
                    if(r.enterRoom(tin, tin.isUser() ?
                            tin.getUserInfo().getMaxSessionCount() : -1, false)){
                        r.postEvent(new PbxEvent(9,
                                tin, null));
                        ++joined;
                    }
                }
            }  catch (Exception e) {
                Dump.out.error("", e);
            }
        }
        // Zero or one entries make no conference: any room created is finished.
        if (joined <= 1)
        {
            if (r != null)
                r.finish();
            return "failed";
        }
        // r is non-null here, since joined above one needs successful enterRoom calls on it.
        return "succeeded:" + r.getRoomID();
    }
}
