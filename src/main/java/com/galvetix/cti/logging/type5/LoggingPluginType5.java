/*
 * Logging plugin that sends call accounting to RADIUS. It builds a LogObjectType5 per room and an
 * UpdateThreadType5 whose settings are loaded when that thread is created. init runs the initType2
 * hook before the parent initialisation, then clears the room manager's call-parameter check flag.
 */
package com.galvetix.cti.logging.type5;

import com.galvetix.cti.logging.LogObject;
import com.galvetix.cti.logging.LoggingPlugin;
import com.galvetix.cti.logging.UpdateThread;
import com.galvetix.cti.logging.type1.LoggingPluginType1;
import com.galvetix.pbx.fw.RoomManager;

import java.util.Properties;

public class LoggingPluginType5 extends LoggingPluginType1
{

	public String getLoggerName()
	{
		return "cti.logging.type5";
	}
	
	public void init(RoomManager manager, Properties pr)
	{
		// Empty hook that runs before the parent init.
		initType2();
		super.init(manager, pr);

		// Set after super.init so it overrides whatever value the parent left.
		roomman.needsCheckCallParameter = 0;
	}

	protected void initType2()
	{
	}
	
	protected UpdateThread newUpdateThread()
	{
		UpdateThreadType5 ut = new UpdateThreadType5(this);
		// The settings are static, so only the first initializeDb in the process reads properties;
		// later plugins reuse them.
		ut.initializeDb();
		return ut;
	}
	
	public LogObject newLogObject(LoggingPlugin logp1, long rid)
	{
		return new LogObjectType5(logp1, rid);
	}

	/**
	 * Because this does nothing, property changes made after startup are not picked up.
	 */
	public void reinit()
	{
		//Do Nothing !
	}
	
}
