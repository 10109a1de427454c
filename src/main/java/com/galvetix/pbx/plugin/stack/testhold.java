/*
 * Toggles the hold state of one user talker for a management request. run passes the received
 * Param header to getResult and returns its text, and exceptions go to close. getResult finds the
 * talker by tenant, room id and tid, sets the hold flags on its phone, sends a re-INVITE and
 * raises the talker's hold event.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.util.StringUtil;

/**
 *
 * force to send hold request.
 */
public class testhold extends ManagementThread
{
    /**
     * send hold request process.
     *
     * @see java.lang.Runnable#run()
     *
     */
    public void run()
    {
        log.println("testhold: processing.", loglevel, 1);
        Exception ex = null;
        try
        {
            SIPpacket pk = null;
            pk = receive();
            String s = getResult(pk.header.get("Param", "param"));
            sendResponseSession(pk, null, s);
        }
        catch (Exception e)
        {
            ex = e;
        }
        close(ex);
    }

    /**
     * @param param
     * @return result message
     * @throws Exception
     */
    public String getResult(String param) throws Exception
    {
        String[] arg = StringUtil.separateToArrayWithTrim(param, " ");
        if (arg.length < 3) return "Usage: tenant rid tid";
        RoomManager rm = FwService.getInstance().getRoomManager(arg[0]);
        if (rm == null) return "failed. 6";
        // Unparsable room ids become -1 and are refused; the tid is passed on unchecked.
        long rid = StringUtil.toLong(arg[1], -1);
        if (-1 == rid) return "failed. 1";

        Talker t = rm.getRoom(rid).getTaker(StringUtil.toInt(arg[2], -1));
        if ((t instanceof User) == false) return "failed. 2";

        // toggle the hold state
        boolean onOff = true;
        // If the phone is on hold the new state is false, otherwise true.
        if (t.phone.onHold) onOff = false;

        t.phone.ami.onHoldFromSendOnly = onOff;
        t.phone.ami.onHoldFromZeroAddr = false;

        t.phone.sendReInvite();

        t.eventHold(onOff, null);

        return "failed .5";
    }
}
