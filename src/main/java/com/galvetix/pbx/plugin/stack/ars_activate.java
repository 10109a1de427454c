/*
 * Management command that activates a route by name. run reads the packet's Param header, passes
 * it to exec and sends the result back; exec answers 'OK' after activating, or an error text when
 * no route has that name.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.route.Route;

public class ars_activate
    extends com.galvetix.net.sip.management.ManagementThread
        implements DialPluginInterface {

    public void run() {
        log.println("ars_activate : processing.", loglevel, (short)1);
        Exception e = null;
        try {
            com.galvetix.net.sip.SIPpacket ppacket = this.receive();
            String param = ppacket.header.get("Param", "param");
            String result = exec(param);
            // If receive or exec throws, no reply is sent and the exception goes to close instead.
            sendResponseSession(ppacket, null, result);
        } catch (Exception ex) {
           e = ex;
        }
        this.close(e);
    }

    // implements DialPluginInterface
    public String exec(String param) {
        Route route =
            FwService.getInstance().getRouteManager().getRoute(param);
        if (route == null) {
            return "Unknown Route Name";
        } else {
            route.activate();
            return "OK";
        }
    }
}
