/*
 * Holds the package logger, together with a cached flag saying whether its debug level is enabled.
 */
package com.galvetix.pbx.plugin.recording;

import org.apache.log4j.Logger;

/**
 * inner usage.<br>
 *
 */
public class Dump
{
	static Logger out = com.galvetix.util.Dump.getLogger();
	static boolean DEBUG = false;

	static
	{
		// DEBUG is a snapshot: later level changes are seen only after setLogger is called.
		DEBUG = out.isDebugEnabled();
	}

	public static void setLogger(Logger lgg)
	{
		out = lgg;
		DEBUG = out.isDebugEnabled();
	}
}
