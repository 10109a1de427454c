/*
 * Holds a package-visible log4j logger and cached debug flag; setLogger swaps both at once.
 */
package com.galvetix.pbxadmin.webservice;

import org.apache.log4j.Logger;

public class Dump {
	static Logger out = com.galvetix.util.Dump.getLogger();
	static boolean DEBUG = out.isDebugEnabled();

	public static void setLogger(Logger logger) {
		out = logger;
		DEBUG = logger.isDebugEnabled();
	}
}
