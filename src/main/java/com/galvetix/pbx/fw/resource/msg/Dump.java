/*
 * Holds a package-wide log4j Logger, with a DEBUG flag that is refreshed whenever setLogger
 * replaces it.
 */
package com.galvetix.pbx.fw.resource.msg;

import org.apache.log4j.Logger;

public class Dump
{

	static Logger out = com.galvetix.util.Dump.getLogger();
	static boolean DEBUG = false;

	static
	{
		DEBUG = out.isDebugEnabled();
	}

	public static void setLogger(Logger log)
	{
		out = log;
		DEBUG = out.isDebugEnabled();
	}

}
