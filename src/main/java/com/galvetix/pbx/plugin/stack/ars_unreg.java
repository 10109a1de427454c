/*
 * Unregisters a named route and waits for it, replying 'OK' whenever the route exists and 'Unknown
 * Route name.' otherwise. run reads the route name from the Param header and sends that text back.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.route.Route;

public class ars_unreg
    extends com.galvetix.net.sip.management.ManagementThread
        implements DialPluginInterface {

    public void run() {
        log.println("ars_unreg : processing.", loglevel, (short)1);
        Exception e = null;
        try {
            com.galvetix.net.sip.SIPpacket ppacket = this.receive();
            String param = ppacket.header.get("Param", "param");
            String result = exec(param);
            sendResponseSession(ppacket, null, result);
        } catch (Exception ex) {
           e = ex;
        }
        this.close(e);
    }

    // implements DialPluginInterface
    public String exec(String param) {
        FwService fwService = FwService.getInstance();
        Route route =
            fwService.getRouteManager().getRoute(param);
        if (route == null) {
            return "Unknown Route name.";
        } else {
            // The reply does not depend on how the wait ends; an exception here skips the reply in
            // run and is passed to close.
            route.unregisterAndWait(fwService);
            return "OK";
        }
    }
}
