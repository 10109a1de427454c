/*
 * Registers one named route and waits for the outcome, replying 'OK' on success and 'Timeout'
 * otherwise. run takes the Param header as the route name and sends exec's text back; an exception
 * skips the reply and goes to close.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.route.Route;
import com.galvetix.pbx.fw.route.RouteDistributorManager;

public class ars_reg
    extends com.galvetix.net.sip.management.ManagementThread
        implements DialPluginInterface {

    public void run() {
        log.println("ars_reg : processing.", loglevel, (short)1);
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
        RouteDistributorManager routeMgr = fwService.getRouteManager();
        // getRouteManager is declared as RouteDistributorManager, so this test is false only for a
        // null manager, which yields 'Plugin running.'
        if (false == (routeMgr instanceof RouteDistributorManager)) {
            return "Plugin running.";
        }
        Route route = routeMgr.getRoute(param);
        if (route == null) {
            return "Unknown Route name.";
        } else {
            return route.registerAndWait(fwService) ? "OK" : "Timeout";
        }
    }
}
