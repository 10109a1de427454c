/*
 * Plugin that returns the PBX property named by its first argument, or "" when that property is
 * not set.
 */
package com.galvetix.pbxadmin.management.plugin;

import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbxadmin.PbxAdminBase;

public class getsysprop extends ManagementThread {
    public String pluginMain(String[] argv) throws Exception {
        if (argv.length < 1) {
            return "Usage: <key>";
        }
        return getsysprop(argv[0]);
    }

    /**
     * Can be called directly without a plugin instance.
     */
    public static String getsysprop(String key) {
        return PbxAdminBase.getPbxProperties().getProperty(key, "");
    }
}
