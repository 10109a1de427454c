/*
 * Holds the plugins' logger and caches its debug flag; setLogger swaps the logger and refreshes
 * the flag.
 */
package com.galvetix.pbx.plugin;

import org.apache.log4j.Logger;

/**
 * Logger holder for the plugins.
 */
public class Dump {
	static Logger out = com.galvetix.util.Dump.getLogger();
	
	static boolean DEBUG = false;

	
	public static void setLogger(Logger _out) {
		out = _out;
		DEBUG = out.isDebugEnabled();
	}

	
	static {
		DEBUG = out.isDebugEnabled();
	}

}
