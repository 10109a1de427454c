/*
 * Holds the socket classes' shared logger and caches its debug-enabled flag, refreshed whenever
 * setLogger replaces the logger.
 */
package com.galvetix.pbxconsole.socket;

import org.apache.log4j.Logger;

public class Dump {
	static Logger out = com.galvetix.util.Dump.getLogger();
	static boolean DEBUG = false;
	
	static{
		DEBUG = out.isDebugEnabled();
	}
	
	
	public static void setLogger(Logger log){
		out = log;
		DEBUG = out.isDebugEnabled();
	}
	
}
