package com.galvetix.cti.logging.type4;

import com.galvetix.cti.logging.LogObject;
import com.galvetix.cti.logging.LoggingPlugin;
import com.galvetix.cti.logging.type1.LoggingPluginType1;
import com.galvetix.cti.logging.type1.UpdateThread1;
import com.galvetix.pbx.fw.RoomManager;

import java.util.Properties;

/**
 * Type-1 logging plugin that builds LogObjectType4 objects and a UpdateThreadType4 whose database
 * is initialized at creation, and logs under "cti.logging.type4".
 */
public class LoggingPluginType4 extends LoggingPluginType1 {
	
	@Override
	public String getLoggerName() {
		return "cti.logging.type4";
	}

	@Override
	public void init(RoomManager rm, Properties props) {
		// initType2 is a hook that runs before super.init, and its body here is empty.
		initType2();
		super.init(rm, props);
		// Set after super.init, so any value super.init left in needsCheckCallParameter is
		// overridden with 0.
		roomman.needsCheckCallParameter = 0;
	}

	protected void initType2() {
	}

	@Override
	public void reinit() {
		
	}

	@Override
	protected UpdateThread1 newUpdateThread() {
		UpdateThreadType4 th = new UpdateThreadType4(this);
		// The database is initialized before the thread is returned to the caller.
		th.initializeDb();
		return th;
	}

	@Override
	public LogObject newLogObject(LoggingPlugin lp, long id) {
		return new LogObjectType4(lp,id);
	}

}
