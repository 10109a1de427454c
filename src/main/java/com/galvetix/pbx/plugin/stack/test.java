package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.management.ManagementThread;

/**
 *
 * plugin test.
 */
public class test extends ManagementThread {
    /**
     * test process.
     *
     * @param args
     * @throws Exception
     *
     */
    public String pluginMain(String[] args) throws Exception {
        try {
            // Any exception from building the request text is swallowed so the caller gets
            // "failed" instead of an error.
            String xxx = contentRequest.toString();
            return xxx;
        } catch (Exception e) {
            // falls through to the failure result
        }
        return "failed";
    }
}
