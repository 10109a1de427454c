/*
 * Queued event for the shared update thread: the type and payload go to the base event, and th is
 * the UpdateThread1 whose execUpdate runs it.
 */
package com.galvetix.cti.logging.type1;

import com.galvetix.util.event.EventObj;

public class LogEventObj extends EventObj {
	public final UpdateThread1 th;

	public LogEventObj(int dbtype, Object obj, UpdateThread1 th) {
		super(dbtype, obj);
		this.th=th;
	}
	public static final int EVENTTYPE_EXECDB=1;
	public static final int EVENTTYPE_EXECPOST=2;
	public static final int EVENTTYPE_START=3;
	public static final int EVENTTYPE_END=4;

	/**
	 * Maps the four type constants to their names; any other value gives a fallback, e.g. 9 gives
	 * "unknownevent(9)".
	 */
	public String getEventString(int type) {
		switch (type) {
		case EVENTTYPE_EXECDB:
			return "EVENTTYPE_EXECDB";
		case EVENTTYPE_EXECPOST:
			return "EVENTTYPE_EXECPOST";
		case EVENTTYPE_START:
			return "EVENTTYPE_START";
		case EVENTTYPE_END:
			return "EVENTTYPE_END";
		}
		return "unknownevent("+type+")";
	}
}
