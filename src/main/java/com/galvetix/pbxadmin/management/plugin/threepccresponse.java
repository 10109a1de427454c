/*
 * Relays an outcome string in param[0] to Pbx3PCC.returnResponse, split into an id and a result.
 * Strings without a "succeeded:" or "failed:" prefix are ignored but still answered "succeeded";
 * exceptions are logged and answered "failed".
 */
package com.galvetix.pbxadmin.management.plugin;

import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbxadmin.web.Pbx3PCC;

public class threepccresponse extends ManagementThread {
    @Override
    public String pluginMain(String[] param) throws Exception {
        try {
            if (param == null || param.length <= 0) {
                // nothing to do
                return "succeeded";
            }
            String cmd = param[0];
            if (cmd.startsWith("succeeded:")) {
                // Strips the prefix and its colon: "succeeded:42" gives text "42" and
                // returnResponse("42", "succeeded"). If text holds another colon, the part before
                // it is the id and the part from that colon on is appended to the result.
                String text = cmd.substring("succeeded".length()+1);
                int i = text.indexOf(':');
                if (i >= 0) {
                    Pbx3PCC.returnResponse(text.substring(0, i), "succeeded:"+text.substring(i));
                } else {
                    Pbx3PCC.returnResponse(text, "succeeded");
                }
            } else if (cmd.startsWith("failed:")) {
                String text = cmd.substring("failed".length()+1);
                int i = text.indexOf(':');
                if (i >= 0) {
                    Pbx3PCC.returnResponse(text.substring(0, i), "failed:"+text.substring(i));
                } else {
                    Pbx3PCC.returnResponse(text, "failed");
                }
            }
            return "succeeded";
        } catch (Exception e) {
            Dump.out.error("", e);
            return "failed";
        }
    }
}
