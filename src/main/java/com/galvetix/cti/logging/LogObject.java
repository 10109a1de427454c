/*
 * Binds one logging plugin to one room id and hands out per-talker info objects that point back to
 * it.
 */
package com.galvetix.cti.logging;

import com.galvetix.pbx.fw.talker.Talker;

public class LogObject {
	public final LoggingPlugin logp;
	public final long rid;

	public LogObject(LoggingPlugin logp, long rid) {
		this.logp = logp;
		this.rid = rid;
	}

	/**
	 * Does nothing here; subclasses override it to record each event.
	 */
	public void log(TalkerLogInfo talkerLogInfo, final int eventType) {
		// do nothing
	}
	

	public TalkerLogInfo newTalkerLogInfo(Talker talker) {
		return new TalkerLogInfo(this, talker);
	}

}
