/*
 * Holds the package's shared log4j logger and caches whether its debug level is enabled.
 */
package com.galvetix.pbx.vm;

import org.apache.log4j.Logger;

public class Dump {

	static Logger out = com.galvetix.util.Dump.getLogger();
	static boolean DEBUG = false;

	static {
		DEBUG = out.isDebugEnabled();
	}

	/**
	 * Replacing the logger re-reads its debug level, so DEBUG follows whichever logger is
	 * installed last.
	 */
	public static void setLogger(Logger logger) {
		out = logger;
		DEBUG = out.isDebugEnabled();
	}

}
