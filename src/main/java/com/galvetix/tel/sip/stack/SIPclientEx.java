/*
 * Extends the SIP client to answer unknown INFO requests with 481. It also refuses MANAGEMENT
 * requests from hosts other than localhost unless tel.sip.remotemanagement is set.
 */
package com.galvetix.tel.sip.stack;

import com.galvetix.common.Envrnmt;
import com.galvetix.common.Logging;
import com.galvetix.net.sip.SIPheader;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.ua.SIPclient;
import com.galvetix.net.sip.ua.handler.HandlerPlugin;
import com.galvetix.net.sip.util.Util;

public abstract class SIPclientEx extends SIPclient {
    public static long T1TIMER_NOTIFY = 1500;

    public SIPclientEx(Envrnmt env, Logging log) throws Exception {
        super(env, log);

        if (env.getFlag("tel.sip.remotemanagement", false)) {
            rejectRemoteManagement = false;
        } else {
            rejectRemoteManagement = true;
        }
    }

    /**
     * The initializer runs right after super(...) and before the constructor body, so the
     * constructor's assignment wins.
     */
    public boolean rejectRemoteManagement = false;

    @Override
    public SIPpacket eventUnknownRequest(HandlerPlugin notImplementHandlerPlugin, SIPpacket ppReq) {
        try {
            if (ppReq.hashrequest == SIPheader.REQ_INFO) {
                return composeResponsePacket(ppReq, 481, null, null);
            } else {
                return super.eventUnknownRequest(notImplementHandlerPlugin, ppReq);
            }
        } catch (Exception e) {
            // A failure to build the response is logged and null is returned.
            Dump.out.error("", e);
            return null;
        }
    }

    @Override
    public boolean handlerMANAGEMENT(SIPpacket ppReq) throws Exception {
        // When rejecting, a non-local sender gets false and the superclass handler is skipped.
        if (rejectRemoteManagement && !Util.isLocalHost(ppReq.apRemote.getInetAddr())) {
            return false;
        }

        return super.handlerMANAGEMENT(ppReq);
    }

    @Override
    public void close() {
        super.close();
    }
}
