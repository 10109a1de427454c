/*
 * Holds the shared log4j logger and a debug flag cached from it; setLogger replaces both together.
 */
package com.galvetix.pbxadmin.web;

import org.apache.log4j.Logger;

public class Dump {

	static Logger out;

	static boolean DEBUG = false;

	static {
		out = com.galvetix.util.Dump.getLogger();
		DEBUG = out.isDebugEnabled();
	}

	public static void setLogger(Logger logger) {
		out = logger;
		DEBUG = out.isDebugEnabled();
	}
}
