/*
 * Tracks one logged call: it numbers each talker in the call, keeps the first call parameter found
 * in a talker's room, and hands a talker to the database thread the first time it starts talking.
 * The database thread's usePbxId flag decides whether the call id and talker sequences come from
 * the PBX or from a database counter. The plugin's thread must therefore be an
 * UpdateDbThreadType3. That thread reads and sets calllogInserted, so each call gets at most one
 * call-log row.
 */
package com.galvetix.cti.logging.type3;

import com.galvetix.cti.logging.LogIdParameter;
import com.galvetix.cti.logging.LoggingPlugin;
import com.galvetix.cti.logging.TalkerLogInfo;
import com.galvetix.cti.logging.type1.LogObjectType1;
import com.galvetix.cti.logging.type1.TalkerLogInfoType1;
import com.galvetix.pbx.fw.CallParameter;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.talker.CallInfoParameter;
import com.galvetix.pbx.fw.talker.Talker;

public class LogObjectType3 extends LogObjectType1
{
	/**
	 * Set by the database thread once this call's call-log row has been written.
	 */
	public boolean calllogInserted = false;
	/**
	 * Call parameter string taken from a talker's room; null until a room holding a CallParameter
	 * is seen.
	 */
	public String callparam = null;
	public static final short DBSTATUS_INIT = 0;
	public static final short DBSTATUS_INSERTED = 1;
	public static final short DBSTATUS_DONE = 2;
	public short callerDbStatus = 0;
	public short calleeDbStatus = 0;

	public LogObjectType3(LoggingPlugin lgp, long l)
	{
		super(lgp, l);
	}

	public long getNewId()
	{
		// With usePbxId the PBX's own id (rid) is reused; otherwise the next id comes from the
		// database counter for this tenant.
		if (((UpdateDbThreadType3) ((LoggingPluginType3) logp).dbthread).usePbxId)
		{
			return rid;
		}
		return ((UpdateDbThreadType3) ((LoggingPluginType3) logp).dbthread)
				.getNewCId(tenantid);
	}
	public TalkerLogInfo newTalkerLogInfo(Talker tkr)
	{
		UpdateDbThreadType3 dt = (UpdateDbThreadType3) ((LoggingPluginType3) logp).dbthread;
		// The sequence is the talker's PBX id, or else its 1-based position in tkInfos; for
		// example, the third talker added gets 3.
		int seq = dt.usePbxId ? tkr.tid : tkInfos.size() + 1;
		TalkerLogInfoType1 tmp = new TalkerLogInfoType1(this, tkr, seq);
		tkInfos.add(tmp);
		// Only user talkers get the log id attached, which ties them to this call id and sequence.
		if (tkr.isUser())
		{
			tkr.setObject(createLogIdParameter(cid, tmp.seq));
		}
		return tmp;
	}

	public CallInfoParameter createLogIdParameter(long cid, int seq)
	{
		return new LogIdParameter(cid, seq);
	}

	public void logCalling(TalkerLogInfoType1 tk)
	{
		initTalkerLogInfo(tk);
	}
	public void logIncoming(TalkerLogInfoType1 tk)
	{
		initTalkerLogInfo(tk);
	}
	protected void initTalkerLogInfo(TalkerLogInfoType1 tk)
	{
		Room r = tk.talker.getRoom();
		// The first parameter found is kept, and later talkers don't overwrite it.
		if (this.callparam == null && r != null)
		{
			CallParameter cp = (CallParameter) r
					.getObjectByInstance(CallParameter.class);
			if (cp != null) this.callparam = cp.getParam();
		}
	}
	public void logTalking(TalkerLogInfoType1 tk)
	{
		Talker t = tk.talker;
		// sStatus lets only the first talking event, while the status is still 0, reach the
		// database thread.
		if (tk.sStatus != 0) return;
		tk.sStatus = 1;
		UpdateDbThreadType3 dt = (UpdateDbThreadType3) ((LoggingPluginType3) logp).dbthread;
		dt.eventStartTalking(tk);
	}
}
