/*
 * Shares one log4j logger across the package; setLogger swaps it and recomputes the cached DEBUG
 * flag.
 */
package com.galvetix.pbx.fw.stack;

import org.apache.log4j.Logger;

/* Custom Logger*/

public class Dump {
	
	static Logger out=com.galvetix.util.Dump.getLogger();
	static boolean DEBUG = out.isDebugEnabled();
	
	public static void setLogger(Logger logger_out){
		out=logger_out;
		DEBUG = out.isDebugEnabled();
	}

}
