/*
 * Reloads phone types through TalkerManager.loadPhoneType and returns "OK" once that call finishes
 * without throwing.
 */
package com.galvetix.pbx.plugin.stack.phones;

import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.TalkerManager;

public class update_phonetype extends ManagementThread
{

    @Override
    public String pluginMain(String[] args) throws Exception 
    {
        TalkerManager.loadPhoneType();
        return "OK";
    }

}
