/*
 * Holds the log4j logger that the RADIUS accounting classes in this package write errors to;
 * setLogger replaces it for all of them.
 */
package com.galvetix.cti.logging.type5;

import org.apache.log4j.Logger;

public class Dump
{
	static Logger out = com.galvetix.util.Dump.getLogger();

	public static void setLogger(final Logger logger)
	{
		out = logger;
	}
	
}
