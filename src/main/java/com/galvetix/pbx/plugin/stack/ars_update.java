/*
 * Reloads the route configuration through FwService.reInitRouteManager, driven by a Param of the
 * form '[mode] [file]'. run sends the result text back to the requester.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.pbx.fw.FwService;

public class ars_update
    extends com.galvetix.net.sip.management.ManagementThread
        implements DialPluginInterface {

    public void run() {
        log.println("ars_update : processing.", loglevel, (short)1);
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
        try {
             boolean bReregister = false;
             String[] array =
                 com.galvetix.util.StringUtil.separateToArrayWithTrim(param,
                     ' ');
             // Only the exact first word 're-reg' turns on re-registration, so 're-reg' alone
             // passes true and an empty file name; a second word is decoded as a UTF8 file name.
             if (array.length > 0 && array[0].equals("re-reg")) {
                 bReregister = true;
             }
             String filename = "";
             if (array.length > 1) {
                 filename = com.galvetix.util.FileUtil.decodeFileName(array[1], "UTF8");
             }
             fwService.reInitRouteManager(bReregister, filename);
             return "OK";
        } catch (Exception e) {
            return "Error:" + e.getMessage();
        }
    }
}
