/*
 * Management plugin whose pluginMain ignores its arguments and always answers 'failed'.
 */
package com.galvetix.pbx.plugin.stack;

public class acd_logout extends com.galvetix.net.sip.management.ManagementThread {

    public String pluginMain(String[] args) throws Exception {
        return "failed";
    }
}
