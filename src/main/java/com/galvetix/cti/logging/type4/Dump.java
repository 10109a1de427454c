/*
 * Holds this package's replaceable log4j logger, which defaults to the utility logger.
 */
package com.galvetix.cti.logging.type4;

import org.apache.log4j.Logger;

public class Dump {

	static Logger out = com.galvetix.util.Dump.getLogger();

	public static void setLogger(Logger logger) {
		out = logger;
	}
}
