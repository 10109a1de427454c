/*
 * A type-4 logging plugin that reads its settings under its own logger name and supplies a DTH
 * update thread.
 */
package com.galvetix.cti.logging.dth;

import com.galvetix.cti.logging.type1.UpdateThread1;
import com.galvetix.cti.logging.type4.LoggingPluginType4;

public class LoggingPluginDTH extends LoggingPluginType4 {

	@Override
	public String getLoggerName() {
		return "cti.logging.dth";
	}

	@Override
	protected UpdateThread1 newUpdateThread() {
		// The database is initialized on the new thread before it is returned to the caller.
		UpdateThread1 ut = new UpdateThreadDTH(this);
		
		// initialize DB
		UpdateThreadDTH _ut = (UpdateThreadDTH) ut;
		_ut.initializeDb();
		
		return ut;
	} 
		
}
