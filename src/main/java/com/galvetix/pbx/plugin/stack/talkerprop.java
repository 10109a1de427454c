/*
 * Sets name/value properties on one user talker for a management request. run receives a packet,
 * passes its Param header to getResult and sends back the returned text, handing any exception to
 * close. getResult finds the talker by tenant and tid, optionally checks its user, then decodes
 * each semicolon-separated name=value entry and writes it into the talker's user-info Properties.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.util.NetUtil;
import com.galvetix.util.StringUtil;

import java.util.Properties;

/**
 *
 * set property values to user talker.
 *
 */
public class talkerprop extends ManagementThread {
    /**
     * set property process.
     *
     * @see java.lang.Runnable#run()
     */
    public void run() {
        log.println("talkerprop: processing.", loglevel, 1);
        Exception ex = null;
        SIPpacket pk = null;
        try {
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
     *            param (tenant, tid, properties [, user])
     * @return result message
     */
    public String getResult(String param) {
        String[] arg = StringUtil.separateToArrayWithTrim(param, " ");
        if (arg.length < 3) return "Usage: <tenant> <tid> <properties>";
        RoomManager rm = FwService.getInstance().getRoomManager(arg[0]);
        if (rm == null) return "failed. 1";
        int tid = StringUtil.toInt(arg[1], -1);

        if (-1 == tid) return "failed. 4";

        Talker t = rm.getTalker(tid);
        // A null talker also fails this instanceof test.
        if ((t instanceof User) == false) return "failed. 2";

        // The optional fourth argument must equal t.getUser() exactly; without it any user passes.
        if (!(arg.length > 3 ? arg[3].equals(t.getUser()) : true)) {
            return "failed. 5";
        }

        Properties pr = t.getUserInfo().getProperties();
        String[] aProp = StringUtil.separateToArray(arg[2], ';');
        for (int i = 0; i < aProp.length; i++) {
            String sProp = aProp[i];
            if (sProp.length() == 0) continue;

            int sep = sProp.indexOf("=");
            // Entries without '=' or with it first, such as "=y", are skipped silently; "b=2=3"
            // sets b to 2=3 before decoding.
            if (sep <= 0) continue;

            String name = NetUtil.decodeParam(sProp.substring(0, sep), "UTF8");
            String value = NetUtil.decodeParam(sProp.substring(sep + 1), "UTF8");
            pr.setProperty(name, value);
        }

        return "succeeded:" + t.tid;
    }
}
