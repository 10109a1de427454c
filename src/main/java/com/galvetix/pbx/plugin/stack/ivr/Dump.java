/*
 * Holds this package's logger and caches its debug flag, refreshed whenever setLogger replaces the
 * logger.
 */
package com.galvetix.pbx.plugin.stack.ivr;

import org.apache.log4j.Logger;

public class Dump {
	static Logger out = com.galvetix.util.Dump.getLogger();
	static boolean DEBUG = false;
	static {
		DEBUG = out.isDebugEnabled();
	}

	public static void setLogger(Logger log) {
		out = log;
		DEBUG = out.isDebugEnabled();
	}
}
