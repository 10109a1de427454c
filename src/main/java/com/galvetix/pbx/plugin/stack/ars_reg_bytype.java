/*
 * Starts registration of all routes or of one route type from a space-separated Param. It replies
 * 'OK' after the call returns, without reporting the outcome; an exception skips the reply in run
 * and goes to close.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.route.RouteDistributorManager;

public class ars_reg_bytype
    extends com.galvetix.net.sip.management.ManagementThread
        implements DialPluginInterface {

    public static int REG_CHECK_RETRY = 5;
    public static int REG_SLEEP_CHECK = 100;

    public void run() {
        log.println("ars_reg_bytype : processing.", loglevel, (short)1);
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
        // type, bRetry, bTerminate
        String[] array= com.galvetix.util.StringUtil.separateToArrayWithTrim(param, ' ');
        // Both flags default to true and only the exact word 'false' clears one, so 'sip false'
        // gives type 'sip', retry off and terminate on.
        boolean bRetry = true; // retry
        if (array.length >= 2) {
            bRetry = !"false".equals(array[1]);
        }
        boolean bTerminate = true;
        if (array.length >= 3) {
            bTerminate = !"false".equals(array[2]);
        }
        String type = array[0]; // type

        RouteDistributorManager routeMgr =
            FwService.getInstance().getRouteManager();

        // The literal type 'all' selects registerAll; every other word is passed on as a type
        // name.
        if ("all".equals(type)) {
            routeMgr.registerAll(bRetry, bTerminate);
        } else {
            routeMgr.registerOfType(bRetry, bTerminate, type);
        }

        return "OK";
    }

}
