/*
 * Shares one log4j logger across this package, which setLogger can replace, and caches whether
 * debug output is enabled.
 */
package com.galvetix.pbx.vm.designer;

import org.apache.log4j.Logger;

public class Dump {

	static Logger out;
	static boolean DEBUG = false;
	static {
		out = com.galvetix.util.Dump.getLogger();
		DEBUG = out.isDebugEnabled();
	}
	
	public static void setLogger(Logger logger){
		out = logger;
		DEBUG = out.isDebugEnabled();
	}
}
