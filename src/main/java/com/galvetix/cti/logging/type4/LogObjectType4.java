/*
 * Type-1 log object that takes the rid it was given as its id and records each talker with its own
 * tid. On the first calling or incoming event, it copies the call parameter string from the
 * talker's room. logTalking reports each talker's start once to the owning plugin's database
 * thread. That requires logp to be a LoggingPluginType4.
 */
package com.galvetix.cti.logging.type4;

import com.galvetix.cti.logging.LoggingPlugin;
import com.galvetix.cti.logging.TalkerLogInfo;
import com.galvetix.cti.logging.type1.LogObjectType1;
import com.galvetix.cti.logging.type1.TalkerLogInfoType1;
import com.galvetix.pbx.fw.CallParameter;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.talker.Talker;

public class LogObjectType4 extends LogObjectType1 {

	public boolean calllogInserted = false;
	public String callparam;
	
	public LogObjectType4(LoggingPlugin lp, long rid) {
		super(lp,rid);
		callparam = null;
	}

	@Override
	public long getNewId() {
		return this.rid;
	}
	
	@Override
	public TalkerLogInfo newTalkerLogInfo( Talker tk ) {
		TalkerLogInfoType1 inst = new TalkerLogInfoType1(this,tk,tk.tid);
		tkInfos.add(inst);
		return inst;
	}
	
	@Override
	public void logCalling( TalkerLogInfoType1 tinfo ) {
		initTalkerLogInfo(tinfo);
	}
	
	@Override
	public void logIncoming( TalkerLogInfoType1 tinfo ) {
		initTalkerLogInfo(tinfo);
	}

	protected void initTalkerLogInfo(TalkerLogInfoType1 tinfo) {
		Room room = tinfo.talker.getRoom();
		// Only the first talker whose room holds a CallParameter sets callparam. Later talkers do
		// not overwrite it.
		if( callparam == null ) {
			if( room != null ) {
				CallParameter cparam = (CallParameter)room.getObjectByInstance(CallParameter.class);
				if( cparam != null ) {
					callparam = cparam.getParam();
				}
			}
		}
	}
	
	
	@Override
	public void logTalking( TalkerLogInfoType1 tinfo ) {
		// Only a talker with sStatus 0 is reported. Setting it to 1 before posting turns any
		// repeat talking event for that talker into a no-op.
		if( tinfo.sStatus != 0 ) {
			return;
		}
		
		tinfo.sStatus = 1;
		
		((LoggingPluginType4)logp).dbthread.eventStartTalking( tinfo );
	}	
}
