/* Stand-in for the maker's com.galvetix.siptool library (not served by any registry): what runs
 * when a standby (secondary) server takes over as primary: the application registers its own step
 * in secondaction, and run() performs it with the settings and a log stream. */
package com.galvetix.siptool.haman;

import java.io.PrintStream;
import java.util.Properties;

public class HaActionToPrimary {

    public interface ToPrimaryInterface {
        void switchToPrimary(Properties prop, PrintStream logout) throws Exception;
    }

    public static ToPrimaryInterface secondaction = null;

    /** Switches this server to primary; false when the registered step failed. */
    public static boolean run(Properties prop, PrintStream logout) {
        ToPrimaryInterface a = secondaction;
        if (a == null) return true;
        try {
            a.switchToPrimary(prop, logout);
            return true;
        } catch (Exception e) {
            synchronized (logout) {
                logout.println("switch to primary failed: " + e);
            }
            return false;
        }
    }
}
