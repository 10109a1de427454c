package com.galvetix.tel;

/**
 * This is a debug class for log4j output.
 * 
 *
 */
public class Dump {
	/**
	 * Copied once from the logger; a later level change takes effect only through setLogger().
	 */
	static boolean DEBUG=false;
	static org.apache.log4j.Logger out = com.galvetix.util.Dump.getLogger();
	static{
		DEBUG = out.isDebugEnabled();
	}
	/**
	 * Sets the logger instance.
	 * @param log a Logger instance
	 */
	public static void setLogger(org.apache.log4j.Logger log){
		out = log;
		// The flag is refreshed here so it follows the new logger's level.
		Dump.DEBUG = log.isDebugEnabled();
	}
}
