/*
 * Holds the package's shared log4j logger and a DEBUG flag caching whether it logs debug output,
 * set at class load and again by setLogger.
 */
package com.galvetix.pbx.fw.phase;

import org.apache.log4j.Logger;

public class Dump {

	static Logger out;
	static boolean DEBUG = false;

	static {
		out = com.galvetix.util.Dump.getLogger();
		if (out.isDebugEnabled()) {
			DEBUG = true;
		} else {
			DEBUG = false;
		}
	}
	 static public void setLogger(Logger theOut) {
     	out = theOut;
     	if (out.isDebugEnabled()) {
     		DEBUG = true;
     	} else {
     		DEBUG = false;
     	}
     }
}
