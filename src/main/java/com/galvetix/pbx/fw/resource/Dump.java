/*
 * Holds a shared logger together with a debug flag cached from it. setLogger replaces both at once
 * so they stay consistent.
 */
package com.galvetix.pbx.fw.resource;

import org.apache.log4j.Logger;

public class Dump {
    static Logger out;
    static boolean DEBUG = false;
    static {
        out = com.galvetix.util.Dump.getLogger();
        DEBUG = out.isDebugEnabled();
    }

    public static void setLogger(Logger l){
	out = l;
        DEBUG = out.isDebugEnabled();
    }

}
