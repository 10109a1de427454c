/*
 * Shares one log4j logger for the rpc package and caches its debug flag, refreshed by setLogger.
 */
package com.galvetix.pbxconsole.rpc;

import org.apache.log4j.Logger;

public class Dump {
	static Logger out = com.galvetix.util.Dump.getLogger();
	static boolean DEBUG = false;

	static {
		DEBUG = out.isDebugEnabled();
	}

	public static void setLogger(Logger logger) {
		out = logger;
		DEBUG = out.isDebugEnabled();
	}
}
