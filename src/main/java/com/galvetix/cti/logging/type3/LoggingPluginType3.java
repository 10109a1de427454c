/*
 * Logging plugin variant that supplies type-3 log objects and a type-3 database thread. The thread
 * reads its settings when it is created.
 */
package com.galvetix.cti.logging.type3;

import com.galvetix.cti.logging.LogObject;
import com.galvetix.cti.logging.LoggingPlugin;
import com.galvetix.cti.logging.type1.LoggingPluginType1;
import com.galvetix.cti.logging.type1.UpdateThread1;
import com.galvetix.pbx.fw.RoomManager;

import java.util.Properties;

public class LoggingPluginType3 extends LoggingPluginType1
{
	public String getLoggerName()
	{
		return "cti.logging.type3";
	}
	public void init(RoomManager rman, Properties p)
	{
		initType2();
		super.init(rman, p);
	}
	protected void initType2()
	{
		// do nothing
	}
	protected UpdateThread1 newUpdateThread()
	{
		UpdateDbThreadType3 dt = new UpdateDbThreadType3(this);
		// Settings are read here, before the thread is handed back to the parent plugin.
		dt.initializeDb();
		return dt;
	}
	public LogObject newLogObject(LoggingPlugin ptr, long id)
	{
		return new LogObjectType3(ptr, id);
	}
	public void reinit()
	{
	}
}
