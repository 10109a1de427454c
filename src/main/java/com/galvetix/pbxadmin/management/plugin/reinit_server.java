/*
 * Regenerates route properties for every running tenant web, then sends the PBX "ars_update" with
 * "re-reg" followed by "reinit_tenants", logging each reply. Any exception stops the remaining
 * steps and answers "failed".
 */
package com.galvetix.pbxadmin.management.plugin;

import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.web.PbxRoute;

public class reinit_server extends ManagementThread {
    @Override
    public String pluginMain(String[] param) throws Exception {
        try {
            // make new route.properties for all web of tenants
            String ret;

            PbxRoute.makeAllRunningRouteProperties();
            // notify to PBX 
            ret = PbxAdminBase.sendCommandToPbx("ars_update", "re-reg");
            Dump.out.debug(ret);
            ret = PbxAdminBase.sendCommandToPbx("reinit_tenants", "");
            Dump.out.debug(ret);

            return "succeeded";
        } catch (Exception exception) {
            return "failed";
        }
    }

}
