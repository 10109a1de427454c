/*
 * Calls publishVm on the listener from pws.getPALInfoListener for the tenant and user in param[0]
 * and param[1]; a third argument is ignored, a null param throws out of pluginMain, and publish
 * errors are logged while still answering "succeeded".
 */
package com.galvetix.pbxadmin.management.plugin;

import com.galvetix.net.sip.management.ManagementThread;

public class updatevm extends ManagementThread {

    @Override
    public String pluginMain(String[] param) throws Exception {

        if (param.length < 2) {
            return "Usage: <tenant> <user> [id]";
        } else {
        	return update(param[0], param[1]);
        }
    }

    public static String update(String tenant, String user) {
    	PALInfoListener il = pws.getPALInfoListener();
        if (il == null) {
            return "Error: pws is not initialized.";
        }
        try {
            il.publishVm(tenant, user);
        } catch (Exception e) {
            Dump.out.error("", e);
        }

        return "succeeded";
    }
}
