/*
 * Writes one UA-log row per talker and at most one call-log row per call. initializeDb reads
 * settings keyed by the plugin's logger name plus a suffix such as .pbxid, then lets the base
 * class set up the database and SQL formatter. eventStartTalking inserts a talker's row when
 * talking starts, and eventComplete later updates that row with the result and end time.
 * eventCallFailed inserts a complete row in one step. The call-log row comes from whichever insert
 * path first meets a PSTN-length user number.
 */
package com.galvetix.cti.logging.type3;

import com.galvetix.cti.logging.LoggingPlugin;
import com.galvetix.cti.logging.type1.TalkerLogInfoType1;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.util.StringUtil;
import com.galvetix.util.event.EventObj;

import java.util.Properties;

public class UpdateDbThreadType3 extends UpdateDbThreadType3Base
{
	/**
	 * Minimum user-number length counted as PSTN; defaults to 10 and can be overridden with
	 * .pstn.length.
	 */
	protected int pstnNumberLength = 10;

	public UpdateDbThreadType3(LoggingPlugin lg)
	{
		super(lg);
	}
	public boolean initializeDb()
	{
		Properties p = logp.getProperties();
		this.pstnNumberLength = StringUtil
				.toInt(p.getProperty(logp.getLoggerName() + ".pstn.length"),
						this.pstnNumberLength);
		this.usePhoneId = StringUtil.toBoolean(p.getProperty(logp
				.getLoggerName()
				+ ".phoneid"), this.usePhoneId);
		this.pbxUaLog = StringUtil.toBoolean(p.getProperty(logp.getLoggerName()
				+ ".ualog"), this.pbxUaLog);
		this.pbxCallLog = StringUtil.toBoolean(p.getProperty(logp
				.getLoggerName()
				+ ".calllog"), this.pbxCallLog);
		this.bRescode = StringUtil.toBoolean(
				p.getProperty(logp.getLoggerName() + ".rescode"), this.bRescode);
		this.bQ850code = StringUtil.toBoolean(p.getProperty(logp.getLoggerName()
				+ ".q850code"), this.bQ850code);
		this.usePbxId = StringUtil.toBoolean(
				p.getProperty(logp.getLoggerName() + ".pbxid"), this.usePbxId);
		this.useRealNumber = StringUtil.toBoolean(p.getProperty(logp
				.getLoggerName()
				+ ".real_number"), this.useRealNumber);
		this.bOriginalSeq = StringUtil.toBoolean(p.getProperty(logp
				.getLoggerName()
				+ ".original_seq"), this.bOriginalSeq);
		this.bInstanceId = StringUtil.toBoolean(p.getProperty(logp
				.getLoggerName()
				+ ".instanceid"), this.bInstanceId);
		this.bTag = StringUtil.toBoolean(
				p.getProperty(logp.getLoggerName() + ".tag"), this.bTag);

		// Table names change only for non-blank values; a blank or missing setting keeps the
		// default.
		String tmp = p.getProperty(logp.getLoggerName() + ".table_ua_log", "")
				.trim();
		if (tmp.length() > 0)
		{
			this.table_ua_log = tmp;
		}
		tmp = p.getProperty(logp.getLoggerName() + ".table_call_log", "")
				.trim();
		if (tmp.length() > 0)
		{
			this.table_call_log = tmp;
		}
		if (!super.initializeDb()) { return false; }
		return true;
	}

	public boolean isPstnNumber(String s)
	{
		// Only length counts: with the default of 10, a 10-digit number qualifies while a 4-digit
		// extension does not.
		return (s.length() >= pstnNumberLength) ? true : false;
	}
	public void eventStartTalking(TalkerLogInfoType1 tk)
	{
		LogObjectType3 lo = (LogObjectType3) tk.lo;
		Talker t = tk.talker;
		// 1: no calling side set, 2: calling side set
		short dir = (short) (t.tscp == null ? 1 : 2);
		String user = t.getUriUser();
		String phoneid = "";
		// With phone ids on, users contribute their pnumber; non-users, and users without one,
		// fall back to the URI user.
		if (usePhoneId)
		{
			if (t.isUser())
			{
				phoneid = ((User) t).pnumber;
			}
			if (phoneid == null || phoneid.length() == 0)
				phoneid = user;
		}
		String number = t.getVUriUser();
		String pbx = t.getOwnerUser();
		// The owner user fills the PBX column, falling back to the talker's own user when it is
		// empty.
		if (pbx == null || pbx.length() == 0)
		{
			pbx = t.getUser();
		}
		// getCallResult(t,false,false) always yields 0 here, and the stop phase time goes in as
		// recorded; if it is 0, the insert leaves c_end out.
		insertPbxUaLog(lo.tenantid,lo.cid,tk.seq,dir,
					   t.calltype,
					   t.isUser()?(short)1:(short)0,
					   getCallResult(t,false,false),
					   t.matchRoute==null?"":t.matchRoute,
					   phoneid,
					   user,
					   tk.getRealNumber(),
					   number,
					   tk.getRealPbxNumber(),
					   pbx,
					   t.getPhaseTime(2),
					   t.getPhaseTime(4),
					   t.getPhaseTime(5),
					   t.responsecode,
					   t.q850code,
					   (bTag?t.getGroupTag():null)
		);
		// The call-log row is written once per call, and only when this talker's number is
		// PSTN-length; a missing room gives room id 0.
		if (isPstnNumber(user) && !lo.calllogInserted)
		{
			lo.calllogInserted = true;
			Room r = t.getRoom();
			insertPbxCallLog(lo.tenantid,lo.cid,tk.seq,lo.callparam,0,0,(r==null?0:r.roomid));
		}
	}
	public void eventComplete(TalkerLogInfoType1 tk)
	{
		LogObjectType3 lo = (LogObjectType3) tk.lo;
		Talker t = tk.talker;
		// Passing onlyFailed=false and disconnectTalker=true gives result 1.
		short res = getCallResult(t,false,true);
		short calltype = t.calltype;

		long stopTime = t.getPhaseTime(5);
		// A stop phase of 0 is replaced by the current time, so the update always sets c_end.
		if (stopTime == 0)
		{
			stopTime = System.currentTimeMillis();
		}
		// updatePbxUaLog does not use progress or stat; rescode is sent as 0, so with .rescode on,
		// c_rescode is written as 0.
		updatePbxUaLog(lo.tenantid,stopTime,lo.cid,tk.seq,calltype,res,(short)0,0,(short)0,t.q850code);
	}
	public void eventCallFailed(TalkerLogInfoType1 tk)
	{
		LogObjectType3 lo = (LogObjectType3) tk.lo;
		Talker t = tk.talker;

		// 1: no calling side set, 2: calling side set
		short dir = (short) (t.tscp == null ? 1 : 2);
		String user = t.getUriUser();
		String phoneid = "";
		if (usePhoneId)
		{
			if (t.isUser())
			{
				phoneid = ((User) t).pnumber;
			}
			if (phoneid == null || phoneid.length() == 0)
				phoneid = user;
		}
		String number = t.getVUriUser();
		String pbx = t.getOwnerUser();
		if (pbx == null || pbx.length() == 0)
		{
			pbx = t.getUser();
		}
		// Unlike the talking path, this insert always carries an end time, and its result comes
		// from the failure branch of getCallResult.
		long stopTime = t.getPhaseTime(5);
		
		if (stopTime == 0)
		{
			stopTime = System.currentTimeMillis();
		}
		insertPbxUaLog(
					   lo.tenantid,
					   lo.cid,
					   tk.seq,
					   dir,
					   t.calltype,
					   t.isUser()?(short)1:(short)0,
					   getCallResult(t,true,true),
					   t.matchRoute==null?"":t.matchRoute,
					   phoneid,
					   user,
					   tk.getRealNumber(),
					   number,
					   tk.getRealPbxNumber(),
					   pbx,
					   t.getPhaseTime(2),
					   t.getPhaseTime(4),
					   stopTime,
					   t.responsecode,t.q850code,
					   (bTag?t.getGroupTag():null)
					  );

		if (isPstnNumber(user) && !lo.calllogInserted)
		{
			lo.calllogInserted = true;
			Room r = t.getRoom();
			insertPbxCallLog(lo.tenantid,lo.cid,tk.seq,lo.callparam,0,0,(r==null?0:r.roomid));
		}
	}
	protected void otherEvent(EventObj evo)
	{
		switch (evo.type)
		{
		default:
			// No extra event types are handled, so each one that reaches this point is logged as
			// unknown.
			Dump.out.error("Unknown event (UpdateDbThread) " + evo);
			break;
		}
	}
}
