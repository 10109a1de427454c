/*
 * Holds a shared log4j logger and caches whether debug is enabled; setLogger swaps both together.
 */
package com.galvetix.pbxconsole.palstatus;

import org.apache.log4j.Logger;

public class Dump {
	static Logger out = com.galvetix.util.Dump.getLogger();
	static boolean DEBUG = false;

	static {
		DEBUG = out.isDebugEnabled();
	}
	public static void setLogger(Logger logger){
		out = logger;
		DEBUG = out.isDebugEnabled();
	}

}
