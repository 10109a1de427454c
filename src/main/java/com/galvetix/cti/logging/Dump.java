/*
 * Holds the logger that this package's logging code writes through, replaceable at runtime via
 * setLogger.
 */
package com.galvetix.cti.logging;

import org.apache.log4j.Logger;

public class Dump {

	static Logger out = com.galvetix.util.Dump.getLogger();

	public static void setLogger(Logger out) {
		Dump.out = out;
	}

}
