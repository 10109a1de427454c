/*
 * Package-wide log4j logger plus a cached debug flag, recomputed whenever setLogger installs a
 * logger.
 */
package com.galvetix.pbx.fw.talker;

import org.apache.log4j.Logger;

public class Dump
{
	static Logger out = com.galvetix.util.Dump.getLogger();
	static boolean DEBUG = false;
	static
    {
    	DEBUG = out.isDebugEnabled();
    }

	public static void setLogger(Logger l)
	{
		out = l;
		DEBUG = out.isDebugEnabled();
	}
}
