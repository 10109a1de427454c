/*
 * Shared package logger plus a cached debug flag; setLogger swaps the logger and refreshes the
 * flag together.
 */
package com.galvetix.tel.sip.stack;

import org.apache.log4j.Logger;

public class Dump {
	static Logger out = com.galvetix.util.Dump.getLogger();
	static boolean DEBUG = out.isDebugEnabled();

	public static void setLogger(Logger logger) {
		Dump.out = logger;
		Dump.DEBUG = out.isDebugEnabled();
	}
}
