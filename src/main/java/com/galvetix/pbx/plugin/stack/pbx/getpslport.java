/*
 * Returns the PSL listening port reported by the status board as a decimal string.
 */
package com.galvetix.pbx.plugin.stack.pbx;

import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbxconsole.StatusBoard;

public class getpslport extends ManagementThread
{
    public String pluginMain(String[] args) throws Exception
    {
        return String.valueOf(StatusBoard.getPslListeningPort());
    }
}
