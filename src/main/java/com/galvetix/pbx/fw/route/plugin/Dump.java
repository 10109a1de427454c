package com.galvetix.pbx.fw.route.plugin;

import org.apache.log4j.Logger;

/**
 * <b><u>com.galvetix.pbx.fw.route.plugin</u></b><br>
 * デバッグ用クラス<br>
 */
public class Dump
{
	static Logger out = com.galvetix.util.Dump.getLogger();		//Logger

	static boolean DEBUG = false;

	/**
	 * Initializes the debug flag from the logger
	 */
	static
	{
		// DEBUG mirrors the logger's debug level. It is set at class load and again whenever
		// setLogger replaces the logger.
		DEBUG = out.isDebugEnabled();
	}
	
	/**
	 * ロガーを置き換えます。
	 */
	public static void setLogger(Logger log) {
		Dump.out = log;
        DEBUG = Dump.out.isDebugEnabled();
	}
}
