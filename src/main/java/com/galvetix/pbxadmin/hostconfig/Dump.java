/*
 * Holds this package's shared log4j logger and a debug flag that is cached when the class loads
 * and again on each setLogger call.
 */
package com.galvetix.pbxadmin.hostconfig;

import org.apache.log4j.Logger;

public class Dump {
	static Logger out = com.galvetix.util.Dump.getLogger();
	static boolean DEBUG = false;
	static {
		DEBUG = out.isDebugEnabled();
	}

	public static void setLogger(Logger o) {
		out = o;
		DEBUG = out.isDebugEnabled();
	}

}
