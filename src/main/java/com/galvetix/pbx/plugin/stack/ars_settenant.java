/*
 * Assigns a tenant to a route: args[0] is the route name, args[1] the tenant, and further
 * arguments are ignored. Replies 'succeeded' or 'failed'; any exception, including one from null
 * args, also gives 'failed'.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.pbx.fw.FwService;

public class ars_settenant
    extends com.galvetix.net.sip.management.ManagementThread {

    public String pluginMain(String[] args) throws Exception {
        try {
            if (args.length < 2) {
                return "Error: Usage: <route name> <tenant>";
            }
            String routeName = args[0];
            String tenant = args[1];
            if (FwService.getInstance().getRouteManager().
                setTenant(routeName, tenant) == false) {
                return "failed";
            }
            return "succeeded";
        } catch (Exception e) {
            return "failed";
        }
    }
}
