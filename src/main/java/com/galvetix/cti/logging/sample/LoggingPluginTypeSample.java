/*
 * Plugs the sample logging into the framework: it names its logger and gives each new call its own
 * LogObjectTypeSample.
 */
package com.galvetix.cti.logging.sample;

import com.galvetix.cti.logging.LogObject;
import com.galvetix.cti.logging.LoggingPlugin;

public class LoggingPluginTypeSample extends LoggingPlugin {
	@Override
	public String getLoggerName() {
		return "cti.logging.sample";
	}
	@Override
	public LogObject newLogObject(LoggingPlugin ctip, long callid) {
		return new LogObjectTypeSample(ctip, callid);
	}
}
