/*
 * Holds this package's logger and caches whether debug is enabled; setLogger replaces both.
 */
package com.galvetix.tel.sip.stack.jni;

import org.apache.log4j.Logger;

public class Dump {
    static Logger out;
    static boolean DEBUG = false;
    static {
        out = com.galvetix.util.Dump.getLogger();
        DEBUG = out.isDebugEnabled();
    }
    public static void setLogger(Logger logger) {
        out = logger;
        DEBUG = out.isDebugEnabled();
    }
}
