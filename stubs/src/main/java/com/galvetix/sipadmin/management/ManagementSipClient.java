/* Stand-in for the maker's com.galvetix.sipadmin library (not served by any registry): the admin's
 * management receiver, a SIP user agent on MANAGE_PORT. The PBX processes (and the SIP server's
 * registrar plugin) send MANAGEMENT requests to it; each runs management plugin
 * <mng.plugins.pkg>.<command> (default com.galvetix.pbxadmin.management.plugin). SUBSCRIBE
 * requests (registrar board of the operator consoles) get <net.sip.handler.plugins.pkg>.SubscribeHandler
 * (same default package) and their events go to the SubscribeEventListener. */
package com.galvetix.sipadmin.management;

import com.galvetix.common.Envrnmt;
import com.galvetix.common.Logging;
import com.galvetix.net.content.Content;
import com.galvetix.net.sip.SIPheader;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.ua.SIPclient;
import com.galvetix.net.sip.ua.handler.HandlerPlugin;

public class ManagementSipClient extends SIPclient {
    public static final String PLUGIN_PKG = "com.galvetix.pbxadmin.management.plugin";

    private volatile SubscribeEventListener listener = null;

    public ManagementSipClient(Envrnmt env, Logging log) throws Exception {
        super(defaults(env), log);
        start();
    }

    static Envrnmt defaults(Envrnmt env) {
        if (env.getStr("mng.plugins.pkg") == null) env.setStr("mng.plugins.pkg", PLUGIN_PKG);
        if (env.getStr("net.sip.handler.plugins.pkg") == null) env.setStr("net.sip.handler.plugins.pkg", PLUGIN_PKG);
        return env;
    }

    public void setSubscribeEventListener(SubscribeEventListener l) {
        listener = l;
    }

    protected HandlerPlugin loadHandler(SIPpacket p) {
        if (p.hashrequest == SIPheader.REQ_SUBSCRIBE) {
            String cls = env.getStr("net.sip.handler.plugins.pkg") + ".SubscribeHandler";
            try {
                return (HandlerPlugin) Class.forName(cls).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                log.println("ManagementSipClient: " + cls + ": " + e);
            }
        }
        return super.loadHandler(p);
    }

    public boolean eventSubscribeRequired(HandlerPlugin h, int srid, String id, String publisher, String subscriber, Content c) {
        SubscribeEventListener l = listener;
        return l != null && l.eventSubscribeRequired(h, srid, id, publisher, subscriber, c);
    }

    public void eventSubscribeRefresh(HandlerPlugin h, int srid, Content c) {
        SubscribeEventListener l = listener;
        if (l != null) l.eventSubscribeRefresh(h, srid, c);
    }

    public void eventUnsubscribe(HandlerPlugin h, int srid, Content c) {
        SubscribeEventListener l = listener;
        if (l != null) l.eventUnsubscribe(h, srid, c);
    }
}
