/*
 * Forwards an agent command to a tenant's agent manager. args[0] names the tenant, and the whole
 * args array, tenant included, is passed to AgentManager.command together with any request content
 * as text. The numbered failures tell which lookup came back empty: 1 for the room manager, 2 for
 * the status board, 3 for the agent manager. Any exception gives plain 'failed'.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.pbx.fw.RoomManager;

public class am_command extends com.galvetix.net.sip.management.ManagementThread {

    public String pluginMain(String[] args) throws Exception {
        try {
            if (args == null || args.length < 2) {
                return "Usage: <tenant> <command> [<param1> <param2> ...]";
            }
            RoomManager roomManager =
                com.galvetix.pbx.fw.FwService.getInstance().
                    getRoomManager(args[0]);
            if (roomManager == null) {
                return "failed. 1";
            } else if (roomManager.statusboard == null) {
                return "failed. 2";
            }
            com.galvetix.pbx.callcenter.AgentManager mgr;
            mgr = roomManager.statusboard.getAgentManager();
            if (mgr == null) {
                return "failed. 3";
            }
            return mgr.command(args, contentRequest==null?null:contentRequest.toString());
        } catch (Exception ex) {
            return "failed";
        }
    }
}
