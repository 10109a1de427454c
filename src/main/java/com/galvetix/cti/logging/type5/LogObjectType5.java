/*
 * Per-room log object for RADIUS accounting. It creates one talker info per talker and records the
 * room's call parameter the first time a talker starts calling or receiving. On a talker's first
 * move into talking, it hands that talker to the plugin's update thread, which sends an accounting
 * start. The owning plugin must be a LoggingPluginType5, because logTalking casts to it to reach
 * the update thread.
 */
package com.galvetix.cti.logging.type5;

import com.galvetix.cti.logging.LoggingPlugin;
import com.galvetix.cti.logging.TalkerLogInfo;
import com.galvetix.cti.logging.type1.LogObjectType1;
import com.galvetix.cti.logging.type1.TalkerLogInfoType1;
import com.galvetix.pbx.fw.CallParameter;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.talker.Talker;

public class LogObjectType5 extends LogObjectType1
{
	public LogObjectType5(LoggingPlugin logp1, long rid) {
		super(logp1, rid);
	}
	
	public long getNewId()
	{
		// Returns the room id given to the constructor unchanged; no new id is generated.
		return rid;
	}
	
	public TalkerLogInfo newTalkerLogInfo(Talker t)
	{
		// Each talker info is keyed by the talker's tid and kept in tkInfos for later events.
		TalkerLogInfoType1 ti = new TalkerLogInfoType1(this, t, t.tid);
		tkInfos.add(ti);
		return ti;
	}

	public boolean calllogInserted = false;
	public String callparam = null;

	public void logCalling(TalkerLogInfoType1 ti)
	{
		initTalkerLogInfo(ti);
	}
	
	public void logIncoming(TalkerLogInfoType1 ti)
	{
		initTalkerLogInfo(ti);
	}
	
	protected void initTalkerLogInfo(TalkerLogInfoType1 ti)
	{
		Room r = ti.talker.getRoom();
		// The call parameter is captured only once per log object, so talkers that arrive later
		// never overwrite it; a talker with no room leaves it null for the next one.
		if (callparam == null && r != null)
		{
			CallParameter p = (CallParameter)r.getObjectByInstance(CallParameter.class);
			if (p != null)
			{
				callparam = p.getParam();
			}
		}
	}
	
	public void logTalking(TalkerLogInfoType1 ti)
	{
		// only the first transition into talking is reported
		if (ti.sStatus != 0)
		{
			return;
		}
		// Setting the status to 1 makes repeated calls return early, so at most one accounting
		// start is queued per talker info.
		ti.sStatus = 1;
		
		((LoggingPluginType5)logp).dbthread.eventStartTalking(ti);
	}

}
