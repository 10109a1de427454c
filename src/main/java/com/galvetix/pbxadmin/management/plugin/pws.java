/*
 * Passes the text body of a management request to a listener loaded by reflection, and always
 * answers "succeeded", even with no body, no listener or a listener error. getPALInfoListener,
 * also used by updatevm, creates the listener once, calls initStatic and caches it in il; after a
 * failed load, bFailedToLoad makes every later call return null without trying again.
 */
package com.galvetix.pbxadmin.management.plugin;

import com.galvetix.net.content.Content;
import com.galvetix.net.sip.management.ManagementThread;

public class pws extends ManagementThread {

    public static PALInfoListener il = null;
    public static boolean bFailedToLoad = false;

    @Override
    public String pluginMain(String[] param) throws Exception {

        String str = null;
        Content content = getContent();
        if (content != null) {
            str = content.toString();
        }
        if (str == null) {
            return "succeeded";
        }
        PALInfoListener listener = getPALInfoListener();
        if (listener == null) {
            return "succeeded";
        }
        try {
            listener.recvInfoFromPBX(str);
        } catch (Exception e) {
            Dump.out.error("", e);
        }

        return "succeeded";
    }

    public static synchronized PALInfoListener getPALInfoListener() {
        try {
            if (il == null) {
                if (bFailedToLoad) {
                    // don't load again
                    return null;
                }
                // Needs a public no-argument constructor; a missing class or a failed cast lands
                // in the catch below.
                il = (PALInfoListener) Class.forName("com.galvetix.pbxadmin.websocket.WsPALInfoListener").newInstance();
                il.initStatic();
            }
            return il;
        } catch (Exception e) {
            bFailedToLoad = true;
            Dump.out.error("", e);
            return null;
        }
    }
}
