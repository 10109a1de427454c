/*
 * Holds the pbx package logger and a cached DEBUG flag. The flag is read at class load and again
 * only in setLogger, so a later level change on the logger is not seen until setLogger runs.
 */
package com.galvetix.pbx;

import org.apache.log4j.Logger;

public class Dump {
	
	static boolean DEBUG = false;

	static Logger out = com.galvetix.util.Dump.getLogger();

    static {
    	DEBUG = out.isDebugEnabled();
    }
	
	public static void setLogger(Logger l) {
		out = l;
		DEBUG = out.isDebugEnabled();
	}

}
