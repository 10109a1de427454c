package com.galvetix.pbxadmin.autosync;

import org.apache.log4j.Logger;

/**
 * <pre>
 * Title: Dump of PbxAutoSync
 *  This class is used for logging/debugging. using Logger for log dump.
 * </pre>
 */
public class Dump {

	/** A value to show whether this is debug mode set to Logger or not */
	static boolean DEBUG = false;
	/** Logger used for dump. */
	static Logger out = com.galvetix.util.Dump.getLogger();

	static {
		// DEBUG is cached from the logger level when the class loads.
		DEBUG = out.isDebugEnabled();
	}

	/** Replaces the logger and updates DEBUG from it. */
	public static void setLogger(Logger l){
		// Replacing the logger also refreshes DEBUG so both stay in step.
		out = l;
		DEBUG = out.isDebugEnabled();
	}
}
