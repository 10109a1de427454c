/*
 * Holds the package's shared log4j logger and a cached debug flag, which setLogger refreshes
 * whenever the logger is replaced.
 */
package com.galvetix.pbx.fw;

import org.apache.log4j.Logger;

public class Dump {
	static Logger out;
	static boolean DEBUG = false;

	static {
		out = com.galvetix.util.Dump.getLogger();
		DEBUG = out.isDebugEnabled();
	}

	static public void setLogger(Logger logger) {
		out = logger;
		DEBUG = out.isDebugEnabled();
	}
}
