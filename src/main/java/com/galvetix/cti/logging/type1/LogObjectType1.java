/*
 * Per-call log object for type1 logging: it waits for the shared update thread to start, takes a
 * tenant and a new call id, and numbers talkers 1, 2, 3 as they join. log() routes event codes to
 * hooks, and only logTalking and logCompleted act. Those move a talker's sStatus from INIT to
 * STARTED and then to COMPLETE or CALLFAILED, telling the plugin's dbthread. Subclasses supply
 * getNewId and may override the hooks and createLogIdParameter.
 */
package com.galvetix.cti.logging.type1;

import com.galvetix.cti.logging.LogIdParameter;
import com.galvetix.cti.logging.LogObject;
import com.galvetix.cti.logging.LoggingPlugin;
import com.galvetix.cti.logging.TalkerLogInfo;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.fw.talker.CallInfoParameter;
import com.galvetix.pbx.fw.talker.Talker;

import java.util.ArrayList;
import java.util.regex.Matcher;

public abstract class LogObjectType1 extends LogObject {
	protected final ArrayList tkInfos=new ArrayList();
	public final long cid;
	public final String tenantid;

	public LogObjectType1(LoggingPlugin ctip, long callid) {
		super(ctip, callid);
		// The wait only happens when dbthread is an UpdateThread1. It polls bInitialized, sleeping
		// SLEEP_WAIT_INIT ms between checks. With the defaults 1000 and 10 it gives up after 11
		// sleeps, about 11 seconds. It then leaves cid -1 and tenantid "-1" without calling
		// getNewId.
		if(((LoggingPluginType1)ctip).dbthread instanceof UpdateThread1) {
			int counter=0;
			while(true) {
				UpdateThread1 ut=(UpdateThread1)((LoggingPluginType1)ctip).dbthread;
				if(UpdateThread1.bInitialized) {
					break;
				}
				// An interrupted or failing sleep gives up at once, with the same -1 values.
				try{
					Thread.sleep(SLEEP_WAIT_INIT);
				}catch(Exception e){
					cid=-1;
					tenantid="-1";
					return;
				}
				if(counter >= RETRY_WAIT_INIT){
					cid=-1;
					tenantid="-1";
					return;
				}
				counter++;
			}
		}
		// Setting.TENANT_ID chooses whether the tenant id or the tenant name from the room manager
		// is logged.
		if(Setting.TENANT_ID){
			tenantid=ctip.roomman.tm.tenantid;
		}else{
			tenantid=ctip.roomman.tm.tenant;
		}
		cid=getNewId();
	}
	abstract public long getNewId();
	@Override
	public TalkerLogInfo newTalkerLogInfo(Talker tk) {
		// seq is the list size plus one, so the first talker gets 1 and the second gets 2.
		TalkerLogInfoType1 tkinfo=new TalkerLogInfoType1(this, tk,
				(short)(tkInfos.size()+1));
		tkInfos.add(tkinfo);
		// Only user talkers get the log id attached. It is built through createLogIdParameter, so
		// a subclass can change its form.
		if(tk.isUser()){
			tk.setObject(createLogIdParameter(cid, tkinfo.seq));
		}
		return tkinfo;
	}
	/**
	 * オーバライドしてください
	 */
	public CallInfoParameter createLogIdParameter(long cid, int seq){
		return new LogIdParameter(cid, seq);
	}
	@Override
	public void log(TalkerLogInfo tkinfo, int event) {
		TalkerLogInfoType1 tk=(TalkerLogInfoType1)tkinfo;
		Talker tk2=tkinfo.talker;
		// Codes 7 and 202 both go to logTalking, and codes 0 and 1 reach empty hooks. Any other
		// code is ignored.
		switch(event) {
		case 0:
			logCalling(tk);
			break;
		case 1:
			logIncoming(tk);
			break;
		case 7:
			logTalking(tk);
			break;
		case 12:
			logCompleted(tk);
			break;
		case 202:
			logTalking(tk);
			break;
		}
	}
	public static int SLEEP_WAIT_INIT=1000;
	public static int RETRY_WAIT_INIT=10;
	public void logCalling(TalkerLogInfoType1 tk) {
	}
	public void logIncoming(TalkerLogInfoType1 tk) {
	}
	public void logTalking(TalkerLogInfoType1 tk) {
		// A talker with call type 0 never starts a log. The sStatus check makes a repeat talking
		// event do nothing, so eventStartTalking fires at most once per talker.
		if(tk.talker.calltype==0) {
			return;
		}
		if(tk.sStatus != TalkerLogInfoType1.STATUS_INIT) {
			return;
		}
		// The status is set before the thread is told, so a talking event arriving during the call
		// already sees STARTED.
		tk.sStatus = TalkerLogInfoType1.STATUS_STARTED;
		((LoggingPluginType1)logp).dbthread.eventStartTalking(tk);
	}
	public void logCompleted(TalkerLogInfoType1 tk) {
		Talker tk2 = tk.talker;
		// The database is told about the end only if the talk started, a call type is set, or
		// needsUncompletedLog asks for it. Otherwise only sStatus changes. In both branches,
		// getPhaseTime(4) of 0 picks CALLFAILED and any other value picks COMPLETE.
		if(tk.sStatus == TalkerLogInfoType1.STATUS_STARTED
				|| tk2.calltype!=0
				|| needsUncompletedLog(tk)){
			if(tk2.getPhaseTime(4)==0){
				tk.sStatus = TalkerLogInfoType1.STATUS_CALLFAILED;
				((LoggingPluginType1)logp).dbthread.eventCallFailed(tk);
			}else{
				tk.sStatus = TalkerLogInfoType1.STATUS_COMPLETE;
				((LoggingPluginType1)logp).dbthread.eventComplete(tk);
			}
			if(Dump.out.isDebugEnabled()) {
				Dump.out.debug("LogObjectType1.logCompleted P "+tk.talker.tid);
			}
		}else{
			if(tk2.getPhaseTime(4)==0){
				tk.sStatus = TalkerLogInfoType1.STATUS_CALLFAILED;
			}else{
				tk.sStatus = TalkerLogInfoType1.STATUS_COMPLETE;
			}
			if(Dump.out.isDebugEnabled()) {
				Dump.out.debug("LogObjectType1.logCompleted N "+tk.talker.tid);
			}
		}
	}
	/**
	 * 未処理発着信のログ取得の必要性を判断する。
	 */
	public boolean needsUncompletedLog(TalkerLogInfoType1 tk){
		// Checks in order, and the first success wins. First, dumpAllMissed answers yes. Next,
		// matchRoute is matched against ptnMissedLogARS, with null matched as empty. Last, for
		// user talkers only, the URI user is matched against the outbound pattern when tscp is
		// set, otherwise the inbound one. A missing pattern means no.
		LoggingPluginType1 p = (LoggingPluginType1)logp;
		if(p.dumpAllMissed) {
			return true;
		}
		Talker tk2 = tk.talker;
		if(p.ptnMissedLogARS!=null) {
			String ars=tk2.matchRoute;
			if(ars == null) {
				ars = "";  //ensure non-null
			}
			Matcher m = p.ptnMissedLogARS.matcher(ars);
			if(m.matches()) {
				return true;
			}
		}
		if(tk2.isUser()) {
			String uuser=tk2.getUriUser();
			if(tk2.tscp!=null){ //outbound
				if(p.ptnMissedOutUser == null){
					return false;
				}
				return p.ptnMissedOutUser.matcher(uuser).matches();
			}else{
				if(p.ptnMissedInUser == null){
					return false;
				}
				return p.ptnMissedInUser.matcher(uuser).matches();
			}
		}
		return false;
	}
}
