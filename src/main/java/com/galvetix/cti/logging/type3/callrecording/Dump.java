/*
 * Holds this package's shared log4j logger, which starts as the utility logger and can be replaced
 * through setLogger.
 */
package com.galvetix.cti.logging.type3.callrecording;

import org.apache.log4j.Logger;

public class Dump {

	static Logger out = com.galvetix.util.Dump.getLogger();

	public static void setLogger(Logger logger) {
		out = logger;
	}
}
