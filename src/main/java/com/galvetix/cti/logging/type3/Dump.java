/*
 * Holds the package's Log4j logger, which setLogger can replace.
 */
package com.galvetix.cti.logging.type3;

import org.apache.log4j.Logger;

public class Dump
{
	static Logger out = com.galvetix.util.Dump.getLogger();

	static public void setLogger(Logger lg)
	{
		out = lg;
	}
}
