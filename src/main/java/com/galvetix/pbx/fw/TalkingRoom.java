/*
 * Extends Room with per-call logging and a talker reference count that delays cleanup. logging()
 * adds one CallTakerLogInfo per talker to lstLog, kept sorted by start time, with each line built
 * by toLogString. setAction() builds an action trace, but only when LOG_INIT was true when the
 * room was constructed. cleanup() sleeps, waits under lockTalkerRef until the reference count
 * drops or TIMEOUT_LOGWAIT runs out, then passes lstLog, starttime, startdate, lasttime and
 * sbAction to roomman.tm.logging. The constructor counts the start talker as the first reference,
 * and decTalkerRefCountIfStartTalker releases that reference at most once.
 */
package com.galvetix.pbx.fw;

import com.galvetix.lite.Lst;
import com.galvetix.net.sip.ua.SIPhandler;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.tel.sip.SipCallInfo;

import java.util.ArrayList;
import java.util.Date;

/**
 * talking room
 */
public class TalkingRoom extends Room {
	// ---- ROOM Cleanup
	public static int SLEEP_CLEANUP_ROOM = 800;

	/**
	 * These flags act only through initActionSettings, which ORs them into LOG_INIT, so changing
	 * them affects only rooms created after that method runs again.
	 */
	public static boolean LOG_QUEUING = false;
	public static boolean LOG_USER = false;
	public static boolean LOG_PARKING = false;
	public static boolean LOG_HOLD = false;
	public static boolean LOG_REVENT = false;
	public static boolean LOG_TEVENT = false;
	public static boolean LOG_INIT;
	/**
	 * sbAction starts with a capacity of this value times 5, so 20 gives 100 characters.
	 */
	public static int ACTION_INIT_CAP = 20;
	public static boolean LOG_DETAIL = false;
	public static boolean LOG = true;

	/**
	 * action log
	 */
	public static interface Action {
		/** start of queuing */
		public static final char START_QUEUING = 'Q';
		/** end of queuing */
		public static final char END_QUEUING = 'q';
		/** start of use */
		public static final char START_USER = 'U';
		/** end of use */
		public static final char END_USER = 'u';
		/** start of parking */
		public static final char START_PARKING = 'P';
		/** end of parking */
		public static final char END_PARKING = 'p';
		/** start of hold */
		public static final char START_HOLD = 'H';
		/** end of hold */
		public static final char END_HOLD = 'h';

		/** read event */
		public static final char REVENT = 'R';
		/** translated event */
		public static final char TEVENT = 'T';
	}

	/**
	 * Created lazily in logging(), so it stays null when no talker was logged, and cleanup() then
	 * passes nothing on.
	 */
	public Lst lstLog;
	public final String startdate;
	/**
	 * Latest end time seen by logging(): talktime plus waittime, or starttime when waittime is
	 * zero or less.
	 */
	private long lasttime;
	private long starttime;
	/**
	 * Starts at 1 because the constructor counts the start talker; cleanup() waits for it to drop.
	 */
	private int talkerref = 0;
	public final Object lockTalkerRef = new Object();

	/**
	 * Must run before rooms are constructed, because the constructor reads LOG_INIT to decide
	 * whether to allocate sbAction.
	 */
	public static void initActionSettings() {
		LOG_INIT = LOG_QUEUING || LOG_USER || LOG_PARKING || LOG_HOLD
				|| LOG_REVENT || LOG_TEVENT;
	}

	public StringBuffer sbAction;

	public static long TIMEOUT_LOGWAIT = 120000;

	public TalkingRoom(RoomManager roomman, Talker carg) {
		super(roomman, carg);
		this.incTalkerRefCount();
		if (LOG_INIT) {
			// When no LOG_* flag was set, sbAction stays null and setAction() returns at once.
			sbAction = new StringBuffer(ACTION_INIT_CAP * 5);
		}
		starttime = System.currentTimeMillis();
		startdate = UserManager.dateUtil.toYYYYMMDD(new Date(starttime));
	}
	/**
	 * Appends one record of the form type:time:id; to sbAction, so ('Q', "u1", 1000) gives
	 * "Q:1000:u1;". A time of zero or less drops the time field, giving "Q:u1;".
	 */
	public void setAction(char tipo, String id, long time) {
		if(sbAction==null) return;
		synchronized (sbAction) {
			sbAction.append(tipo);
			if (time > 0) {
				sbAction.append(':');
				sbAction.append(time);
			}
			sbAction.append(':');
			sbAction.append(id);
			sbAction.append(';');
		}
	}

	public void incTalkerRefCount() {
		synchronized (this.lockTalkerRef) {
			talkerref++;
		}
		Dump.out.debug("incTalkerRefCount() " + roomid + " : " + talkerref);
	}

	/**
	 * The notify wakes cleanup() if it is waiting for the count to fall.
	 */
	public void decTalkerRefCount() {
		synchronized (this.lockTalkerRef) {
			talkerref--;
			this.lockTalkerRef.notify();
		}
		Dump.out.debug("decTalkerRefCount() " + roomid + " : " + talkerref);
	}

	/**
	 * decrement talker reference count if tal is room's startTalker.else, do
	 * nothing
	 */
	public void decTalkerRefCountIfStartTalker(Talker tal) {
		// startTalker is cleared in the same step, so a second call with the same talker does not
		// decrement again.
		synchronized (this.lockTalkerRef) {
			if (this.startTalker == tal && tal!=null) {
				talkerref--;
				this.lockTalkerRef.notify();
				this.startTalker = null;
				Dump.out.debug("decTalkerRefCountIfStartTalker() " + roomid
						+ " : " + talkerref);
			}
		}
	}

	public boolean isStartTalker(Talker tal) {
		synchronized (this.lockTalkerRef) {
			return this.startTalker == tal;
		}
	}

	/** serialize logging */
	public void logging(String user, String vuser, short readcall,
			Talker talker, SIPhandler eas, long starttime, long talktime,
			long waittime ) {
		// With LOG off, nothing is recorded and lstLog stays null.
		if( false==TalkingRoom.LOG ) return;
		// Locks on the class, not the room, so logging is serialized across every room.
		synchronized (TalkingRoom.class) {
			if (lstLog == null) {
				lstLog = new Lst(4);
			}
			int i = -1;
			// The first entry sets lasttime. When waittime is not positive, talktime is forced to
			// 0 here and again in the loop, so the logged talktime is 0 in that case.
			if (lstLog.size() == 0) {
				if (waittime > 0) {
					lasttime = talktime + waittime;
				} else {
					lasttime = starttime;
					talktime = 0;
				}
			}
			// Finds the insertion index: the first entry whose starttime is strictly larger. With
			// entries starting at 100 and 300, a new start of 200 gets index 1. An equal start
			// goes after the existing entries, and i = -1 means append.
			for (int x = 0; x < lstLog.size(); x++) {
				CallTakerLogInfo ctli = ((CallTakerLogInfo) lstLog.get(x));
				long ntime;
				if (waittime > 0) {
					ntime = talktime + waittime;
				} else {
					ntime = starttime;
					talktime = 0;
				}
				if (ntime > lasttime)
					this.lasttime = ntime;
				if (ctli.starttime > starttime) {
					// start is smaller. enter to index of x
					i = x;
					break;
				}
			}
			// end of searching insert point
			String myLog = toLogString(user, vuser, readcall, talker, eas,
					starttime, talktime, waittime );
			// talker is dereferenced here and in toLogString, so it must not be null.
			CallTakerLogInfo ctirlog = new CallTakerLogInfo(talker.isUser2(),
					talker.tid, starttime, myLog, talker.getRecInfo());
			if (i < 0) {
				lstLog.add(ctirlog);
			} else {
				lstLog.add(i, ctirlog);
			}

		}
	}
	/**
	 * Builds eight comma-separated fields, [0] to [7]; a null user or vuser leaves its field
	 * empty.
	 */
	public static String toLogString(String user, String vuser, short readcall,
			Talker talker, SIPhandler eas, long starttime, long talktime,
			long waittime) {
		StringBuilder sb = new StringBuilder(160);
		// [0]
		if (user != null)
			sb.append(user);
		sb.append(',');
		// [1]
		if (vuser != null)
			sb.append(vuser);
		sb.append(',');
		// [2]
		sb.append(readcall);
		sb.append(',');
		// Fields [3] and [4] depend on CALLLOG_TYPE. Type 0 writes only the two header URLs, and
		// type 1 writes only the two URI users. Any other type writes
		// uriUser(headerUrlYou),vUriUser(headerUrlMine).
		switch (Setting.CALLLOG_TYPE) {
		default:{
			// [3]-[4]
			escape(sb, talker.getUriUser());
			sb.append('(');
			escape(sb, SipCallInfo.beforeSemicolon(eas.headerUrlYou));
			sb.append("),");
			escape(sb, talker.getVUriUser());
			sb.append('(');
			escape(sb, SipCallInfo.beforeSemicolon(eas.headerUrlMine));
			sb.append(')');
			break;
		}case 1:{
			// [3]-[4]
			escape(sb, talker.getUriUser());
			sb.append(',');
			escape(sb, talker.getVUriUser());
			
			break;
		}case 0:{
			// [3]-[4]
			escape(sb, SipCallInfo.beforeSemicolon(eas.headerUrlYou));
			sb.append(',');
			escape(sb, SipCallInfo.beforeSemicolon(eas.headerUrlMine));
			break;
		}
		}
		sb.append(',');
		// [5]
		sb.append(starttime);
		sb.append(',');
		// [6]
		sb.append(talktime);
		sb.append(',');
		// [7]
		sb.append(waittime);
		return sb.toString();
	}

	/**
	 * escape '=', ';', ',', '#', '$', '%' and the backslash with a preceding backslash.
	 */
	public static void escape(StringBuilder sb, String uri) {
		// A null uri appends nothing. Each listed character gets a backslash in front, so "a,b"
		// becomes "a\,b".
		if (uri == null)
			return;
		for (int i = 0; i < uri.length(); i++) {
			char c = uri.charAt(i);
			switch (c) {
			case '=':
			case ';':
			case ',':
			case '#':
			case '$':
			case '\\':
			case '%':
				sb.append('\\');
				break;
			}
			sb.append(c);
		}
	}

	/**
	 * One logged talker; starttime is the key that keeps lstLog in order.
	 */
	public static class CallTakerLogInfo {
		public final boolean bPbxUser;
		public final int tid;
		public final long starttime;
		public final String log;
		public final ArrayList alRec;

		public CallTakerLogInfo(boolean bpbxuser, int tid, long logtime,
				String log, ArrayList alRec) {
			this.bPbxUser = bpbxuser;
			this.tid = tid;
			this.starttime = logtime;
			this.log = log;
			this.alRec = alRec;
		}
	}

	/**
	 * The fixed sleep gives talkers time to log before the reference count is checked.
	 */
	protected void cleanup() {
		try {
			Thread.sleep(TalkingRoom.SLEEP_CLEANUP_ROOM);
		} catch (Exception e) {
		}

		if (this.talkerref > 0) {
			// sleep until log the talking.
			try {
				long endWaitLogTime = System.currentTimeMillis()
						+ TalkingRoom.TIMEOUT_LOGWAIT;
				synchronized (this.lockTalkerRef) {
					while (this.talkerref > 0) {
						// When only the start talker's reference is left, waits 3 seconds. It then
						// stops waiting if the count reached 0 or the start talker still holds the
						// last reference, so that reference alone never holds cleanup for the full
						// timeout.
						if (talkerref == 1 && startTalker != null) {
							this.lockTalkerRef.wait(3000);
							if (talkerref == 0 || (talkerref == 1&&startTalker!=null) ) {
								break;
							}
						}

						if (Dump.DEBUG) {
							Dump.out.debug("wait log..." + talkerref);
						}
						// Each wait is bounded by the time left before the deadline. On timeout,
						// an error is logged and cleanup goes on with whatever was collected.
						long timewait = endWaitLogTime
								- System.currentTimeMillis();
						if (timewait <= 0) {
							Dump.out.error("log..waiting timeout" + this
									+ " logcount:" + talkerref);
							break;
						}
						if (timewait > TalkingRoom.TIMEOUT_LOGWAIT) {
							timewait = TalkingRoom.TIMEOUT_LOGWAIT;
						}
						this.lockTalkerRef.wait(timewait);
						if (Dump.DEBUG) {
							Dump.out.debug("exit wait log..." + talkerref);
						}
					}
				}
			} catch (Exception ei) {
				Dump.out.error("", ei);
			}
		}

		if (Dump.DEBUG) {
			Dump.out.debug("lstlog... exist?" + (lstLog != null));
		}
		if (this.lstLog != null) {
			// hand the collected log over to the talker manager
			this.roomman.tm.logging(roomid, lstLog, starttime, startdate,
					lasttime,sbAction);
		}
		if (Dump.DEBUG) {
			Dump.out.debug("lstlog... 2");
		}
	}
}
