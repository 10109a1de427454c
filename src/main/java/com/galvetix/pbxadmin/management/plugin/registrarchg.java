/*
 * Applies registration changes sent as management requests: param[0] names the command and the
 * request body carries its data, which is passed on to PbxAdminBase.rbm. Any exception, such as a
 * null body for register or unregister or a bad expiry number, turns the reply into "failed".
 * Unknown or malformed input is only logged and still answered "succeeded".
 */
package com.galvetix.pbxadmin.management.plugin;

import com.galvetix.net.content.Content;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbxadmin.PbxAdminBase;

public class registrarchg extends ManagementThread {

    @Override
    public String pluginMain(String[] param) throws Exception {
        try {
            // the inherited param field is checked, the argument is used below
            if (this.param == null || this.param.length <= 0) {
                return "succeeded";
            }
            String str = null;
            Content cont = getContent();
            if (cont != null) {
                str = cont.toString();
            }
            String cmd = param[0];
            if (cmd.equals("register")) {
                // The body is tenant#name#expires, e.g. "t1#alice#3600" gives tenant t1, name
                // alice and expires 3600; the i > 0 checks require a non-empty tenant and name.
                int i = str.indexOf('#');
                if (i > 0) {
                    String tenant = str.substring(0, i);
                    str = str.substring(i + 1);
                    i = str.indexOf('#');
                    if (i > 0) {
                        String name = str.substring(0, i);
                        long expires = Long.parseLong(str.substring(i + 1));
                        PbxAdminBase.rbm.register(tenant, name, expires);
                    } else {
                        Dump.out.error("registrarchg: Bad param:" + cmd + "; text:" + str);
                    }
                } else {
                    Dump.out.error("registrarchg: Bad param:" + cmd + "; text:" + str);
                }
            } else if (cmd.equals("unregister")) {
                // A body of "t1#alice" unregisters alice in t1; with no '#', or a leading one, the
                // whole body goes as the first argument with null as the second.
                int i = str.indexOf('#');
                if (i > 0) {
                    PbxAdminBase.rbm.unregister(str.substring(0, i), str.substring(i + 1));
                } else {
                    PbxAdminBase.rbm.unregister(str, null);
                }
            } else if (cmd.equals("unregisterall")) {
                PbxAdminBase.rbm.unregisterAll();
            } else {
                Dump.out.error("registrarchg: Unknown param:" + cmd + "; text:" + str);
            }
            return "succeeded";
        } catch (Exception exception) {
            return "failed";
        }
    }
}
