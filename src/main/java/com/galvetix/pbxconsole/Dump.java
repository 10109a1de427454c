/*
 * Holds the shared log4j logger and a cached debug flag; setLogger swaps the logger and refreshes
 * the flag.
 */
package com.galvetix.pbxconsole;

import org.apache.log4j.Logger;

public class Dump {
    static Logger out = com.galvetix.util.Dump.getLogger();
    static boolean DEBUG = false;

    static{
        DEBUG = out.isDebugEnabled();
    }

    public static void setLogger(Logger logger) {
        out = logger;
        DEBUG = out.isDebugEnabled();
    }
}
