/*
 * Queues an event request on a talker's call in response to a remote-control command. run receives
 * one management packet, feeds its Param header to getResult, replies with the result text and
 * closes with any exception it caught. getResult resolves the tenant and the talker, checks the
 * optional user and the call's handler, then queues a type-3 SendRequestEvent carrying the event
 * name.
 */
package com.galvetix.pbx.plugin.stack.remotecontroll;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.stack.SendRequestEvent;
import com.galvetix.pbx.fw.stack.mediarelay.jni.InviteHandler;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.util.StringUtil;

public class eventnotify extends ManagementThread
{
    public eventnotify()
    {
    }

    public void run()
    {
        log.println("removecontroll.eventnotify: processing.", loglevel, 1);
        Exception err = null;
        SIPpacket req = null;
        String res = null;
        try
        {
            req = receive();
            String param = req.header.get("Param", "param");
            res = getResult(param);
            sendResponseSession(req, null, res);
        }
        catch (Exception e)
        {
            err = e;
        }
        close(err);
    }

    public String getResult(String param) throws Exception
    {
        String[] p = StringUtil.separateToArrayWithTrim(param, ' ');
        if (p.length < 3)
            return "Usage: <talk|hold> <tenant> <tid> [<user>]";
        RoomManager room = FwService.getInstance().getRoomManager(p[1]);
        if (room == null)
            return "failed. 1";
        int tid = StringUtil.toInt(p[2],-1);
        // Only -1 is rejected here, which is also the value a non-numeric tid parses to.
        if (-1 == tid)
            return "failed. 2";
        Talker t = room.getTalker(tid);
        if (t == null)
            return "failed. 3";
        boolean allow = true;
        // If a fourth token is given, it must equal the talker's user exactly, otherwise the
        // result is code 7; without it, no user check is made.
        if (p.length>3)
            allow = p[3].equals(t.getUser());
        if (allow == false)
            return "failed. 7";
        SipTelephone phone = t.phone;
        if (phone == null)
            return "failed .4";
        // A handler of another type makes this cast throw; run catches the exception and passes it
        // to close.
        InviteHandler ivt = (InviteHandler) phone.getSIPhandler();
        if (ivt == null)
            return "failed. 5";
        String event = p[0];
        // The allow-events check runs only when the setting flag is on; otherwise any event name
        // is queued.
        if (Setting.CHECK_ALLOW_EVENTS_FOR_EVENT_NOTIFY 
                && (ivt.containsAllowEvents(event) == false))
            return "failed. 6";
        // request type 3
        ivt.putSendRequest(new SendRequestEvent(3, null, event));
        return "succeeded:";
    }
}
