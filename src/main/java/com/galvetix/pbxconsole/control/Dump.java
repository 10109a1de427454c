/*
 * Holds the package logger and its cached debug flag; setLogger replaces both together.
 */
package com.galvetix.pbxconsole.control;

public class Dump {
	static org.apache.log4j.Logger out = com.galvetix.util.Dump.getLogger();

    static boolean DEBUG = out.isDebugEnabled();

    public static void setLogger(org.apache.log4j.Logger logger) {
        out=logger;
        DEBUG=out.isDebugEnabled();
    }

}
