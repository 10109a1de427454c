/*
 * Holds the logger used by the type1 classes; setLogger replaces it for every later caller.
 */
package com.galvetix.cti.logging.type1;

import org.apache.log4j.Logger;

public class Dump {
	static Logger out=com.galvetix.util.Dump.getLogger();

	public static void setLogger(Logger newLogger) {
		out=newLogger;
	}
}
