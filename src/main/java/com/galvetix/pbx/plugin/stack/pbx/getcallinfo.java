/*
 * Finds the room manager for the tenant named in the first argument and returns its video-phone
 * info for the user ID in the second argument, or an error string if the tenant is unknown.
 */
package com.galvetix.pbx.plugin.stack.pbx;

import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.RoomManager;

public class getcallinfo extends ManagementThread
{
    public String pluginMain(String[] args) throws Exception
    {
        String tname = args[0];
        RoomManager rm = FwService.getInstance().getRoomManager(tname);
        if (null == rm)
            return "Error: Tenant not found.";
        String userId = args[1];
        return rm.getVideoPhoneInfo(userId);
    }
}
