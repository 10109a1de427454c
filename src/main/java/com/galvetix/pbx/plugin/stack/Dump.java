/*
 * Holds this package's logger and a DEBUG flag cached from it; setLogger replaces both together,
 * and the flag does not follow later level changes.
 */
package com.galvetix.pbx.plugin.stack;

import org.apache.log4j.Logger;

public class Dump {
    static Logger  out = com.galvetix.util.Dump.getLogger();
    static boolean DEBUG = false;

    static {
        DEBUG = out.isDebugEnabled();
    }

    public static void setLogger(Logger logger) {
        out = logger;
        DEBUG = logger.isDebugEnabled();
    }

}
