/*
 * Acts as the SIP client behind the operator console: it subscribes to PBX status boards,
 * registrar boards and per-user message summaries, then turns incoming NOTIFY bodies into state
 * and events. Status and registrar subscriptions go out in batches of twenty names, and
 * message-summary subscriptions go out one per user; each returns a list of srids that the
 * matching unsubscribe method walks in the same order. eventNotifyReceived dispatches each
 * notification line on its first letter and, while saveStateFlag is set, updates switchBoard
 * (calls), switchBoard2 (parks) or vmailBoard. It then either calls the PALEventListener, if one
 * is set, or queues a line for the emit_ methods to drain as tab-separated text. Subscription
 * failures and timeouts stop the handler, clear a matching CTIBean rpcRecord and report an ERROR_
 * text through the same listener-or-queue choice.
 */
package com.galvetix.pbxconsole.control;

import com.galvetix.common.Envrnmt;
import com.galvetix.common.Logging;
import com.galvetix.lite.IntList;
import com.galvetix.net.content.Content;
import com.galvetix.net.content.application.Simple_message_summary;
import com.galvetix.net.content.application.X_monitor_registrar_board;
import com.galvetix.net.content.application.X_monitor_status_board;
import com.galvetix.net.sip.subscribe.SubscribeRecord;
import com.galvetix.net.sip.subscribe.SubscribeTable;
import com.galvetix.net.sip.ua.SIPclient;
import com.galvetix.net.sip.ua.handler.HandlerPlugin;
import com.galvetix.pbxconsole.control.handler.SubscribeHandler;
import com.galvetix.sipadmin.management.DummyLogging;
import com.galvetix.util.SimpleQ;
import com.galvetix.util.StringUtil;

import java.util.StringTokenizer;

public class WSIPClient extends SIPclient {
	/**
	 * Call state fed by UPDATE, REMOVE_TALK and CLEAN_ALL lines; the talker, room, log-id and
	 * display getters below all read from it.
	 */
	private StatusTable switchBoard = new StatusTable();

	/**
	 * Park state fed only by UPDATE_PARK and REMOVE_PARK lines; the park and parker getters read
	 * from it.
	 */
	private StatusTable switchBoard2 = new StatusTable();

	private VmailTable vmailBoard = new VmailTable();

	/**
	 * When this is null, events are queued for polling through the emit_ methods; once set, events
	 * go to it directly and the queues stay empty.
	 */
	private PALEventListener plistener = null;

	/**
	 * Passed to removeHead on the account parsed from a message-summary body, so the user key in
	 * vmailBoard is the account without this prefix.
	 */
	private String pbxPrefix = "";

	/**
	 * Static, so every instance shares the last notify, reject or subscribe text, and showNotify
	 * returns whichever came last.
	 */
	private static String debugNotify = "None.";

	/**
	 * Static counter that numbers each debugNotify text; it increments once per received or
	 * rejected notification, across all instances.
	 */
	private static int notify_index = 0;

	/**
	 * The five queues below are filled only while plistener is null and are drained one entry per
	 * call by the matching emit_ method.
	 */
	private final SimpleQ registeredeventQ = new SimpleQ();

	private final SimpleQ statuseventQ = new SimpleQ();

	private final SimpleQ vmaileventQ = new SimpleQ();

	private final SimpleQ erroreventQ = new SimpleQ();

	private final SimpleQ queueQ = new SimpleQ();

	/**
	 * When false, notifications still raise or queue events but leave the status tables untouched.
	 */
	private boolean saveStateFlag = true;

	private final OperatorBean operatorBean;

	void setEventListener(PALEventListener pl) {
		plistener = pl;
	}

	public void openSocket(int port) throws Exception {

		// A non-zero range opens on a span of ports instead of one; for example port 5060 with
		// range 10 passes 5060 and 5070 to the two-argument openSocket.
		int range = env.getInt("net.sip.port.local.range", 0);

		if (0 == range) {
			super.openSocket(port);
		} else {
			openSocket(port, port + range);
		}

	}

	/**
	 * Starts the client thread inside the constructor, before operatorBean is assigned.
	 */
	public WSIPClient(Envrnmt env, Logging log, OperatorBean operatorBean)
			throws Exception {
		super(env, log);
		this.start();
		this.operatorBean = operatorBean;
	}

	/**
	 * Returns a DummyLogging whatever the arguments.
	 */
	public Logging newLogging(String name, String sysName, boolean logWithLF)
			throws Exception {
		return new DummyLogging();
	}

	public String getStatus(String usr) {
		return switchBoard.getStatus(usr);
	}

	public String getStatusTime(String usr) {
		return switchBoard.getStatusTime(usr);
	}

	public String getStatus(String usr, int tid) {
		return "Error: failed to getStatus for user:" + usr
				+ " with tid:" + tid;
	}

	public String getParkNumber(String tNumber, int tid) {
		return switchBoard2.getParkNumber(tNumber, tid);
	}

	public String getParkNumbers(String tNumber) {
		return switchBoard2.getParkNumbers(tNumber);
	}

	public String getAllParkNumbers() {
		return switchBoard2.getAllParkNumbers();
	}

	public String getParkNumberByIndex(String tNumber, int index) {
		return switchBoard2.getParkNumberByIndex(tNumber, index);
	}

	public String showNotify() {
		return debugNotify;
	}

	public int vmailCount(String usr) {
		return vmailBoard.messageCount(usr);
	}

	public void setPbxPrefix(String str) {
		pbxPrefix = str;
	}

	
	/**
	 * Turns "%20" into a space and "%25" into "%", in that order, so "%2520" decodes to the
	 * literal text "%20" rather than a space.
	 */
	public static String decodeString(String eline) {
		// a lone '%' or '~' stands for an empty value
		if (eline.length() == 1 && (eline.charAt(0) == '%' || eline.charAt(0) == '~'))
			return "";
		return StringUtil.replace(StringUtil.replace(eline, "%20", " "), "%25", "%");
	}

	/**
	 * Synchronized, so notifications are parsed one at a time and table updates don't interleave.
	 * It returns true on every path; any exception, such as a bad number, is logged and stops the
	 * processing of the remaining lines in that body.
	 */
	public synchronized boolean eventNotifyReceived(
		HandlerPlugin subhandler, int srid, Content contentIn) {

		String eUser = "";
		boolean processed = false;
		try {
			
			// ignore notifications for records that are no longer active
			if(!operatorBean.isActiveRecord(subhandler, srid)) return true;

			if (contentIn == null) {
				return true;
			}
			if (contentIn instanceof Simple_message_summary) {
				int pvr = 0;

				StringTokenizer st = new StringTokenizer(contentIn.toString());
				String str;
				while (st.hasMoreTokens()) {
					// Passing "\n" switches the tokenizer's delimiters, so each token is a whole
					// line of the body rather than a word.
					str = st.nextToken("\n");

					if (str.indexOf("Message-Account:") >= 0) {
						// parse the account after stripping the PBX prefix
						String account = StringUtil.removeHead(str, "Message-Account:").trim();
						// Keeps the text between "sip:" and the first "@" and runs it through
						// removeHead with pbxPrefix. An account line with no "sip:" or "@" throws
						// and ends the whole notification through the catch.
						str =
							StringUtil.removeHead(
								account.substring(
									account.indexOf("sip:") + 4,
									account.indexOf("@")),
								pbxPrefix)
								.trim();
						eUser = str;
					}
					if (str.indexOf("Voice-Message") >= 0) {
						str = StringUtil.removeHead(str, "Voice-Message:").trim();
						// Takes the count before the slash: "Voice-Message: 3/5" gives pvr 3. If
						// no line matches, pvr stays 0 and eUser stays empty, and the update still
						// runs.
						pvr =
							Integer.parseInt(
								str.substring(0, str.indexOf("/")));
					}

				}
				debugNotify =
					"" + notify_index++ + ". VMsg Received: " + eUser + "<--->" + pvr;

				vmailBoard.update(eUser, pvr);
				if (plistener == null) {
					vmaileventQ.enqueue(eUser);
				} else
					plistener.eventVoiceMail(eUser);
				return true;

			} 

			// Every non-message-summary body is dispatched line by line. Each line is split on
			// single spaces, and its first character picks the event type.
			if (contentIn != null)
				debugNotify =
					"" + notify_index++ + ". Received: " + contentIn.toString();
			int tid;
			StringTokenizer st = new StringTokenizer(contentIn.toString());

			String eline;
			while (st.hasMoreTokens()) {
				processed = false;
				eline = st.nextToken("\n");

				if (operatorBean.getSIPLog()) {
					log.println(
						"------------------------------------ Notifi Received ------------------------------------");
					log.println(eline, loglevel, 64);
				}

				// Fields are positional: t[0] is the type letter and t[1] the user; later indexes
				// mean different things per case.
				String t[] = StringUtil.separateToArray(eline, ' ');

				if (t.length == 0 || t[0].length() == 0)
					continue;

				switch (t[0].charAt(0)) {
					case 'U' : // UPDATE
						// Eleven or more fields add a tenth value from t[10] to the update;
						// exactly ten fields update without it, and any other count falls through
						// as unprocessed. The listener receives t[5] as the status and t[9] as the
						// last number, then the whole token array.
						if (t.length >= 11) {
							// t[3] is the tid: in "U alice bob 12 ...", tid is 12.
							tid = Integer.parseInt(t[3].trim());

							if (saveStateFlag) {
								switchBoard.update(
									t[1],
									t[2],
									tid,
									Long.parseLong(t[4].trim()),
									Integer.parseInt(t[5].trim()),
									decodeString(t[6].trim()),
									decodeString(t[7].trim()),
									decodeString(t[8].trim()),
									Long.parseLong(t[9]),
									decodeString(t[10].trim()));
							}
							if (plistener == null)
								statuseventQ.enqueue(eline);
							else {
								plistener.eventStatus(
									t[1],
									t[5],
									tid,
									Long.parseLong(t[9]));
								plistener.eventStatus(t);
							}
							processed = true;
						} else if (t.length == 10) {
							tid = Integer.parseInt(t[3].trim());

							if (saveStateFlag)
								switchBoard.update(
									t[1],
									t[2],
									tid,
									Long.parseLong(t[4].trim()),
									Integer.parseInt(t[5].trim()),
									decodeString(t[6].trim()),
									decodeString(t[7].trim()),
									decodeString(t[8].trim()),
									Long.parseLong(t[9]));
							if (plistener == null)
								statuseventQ.enqueue(eline);
							else {
								plistener.eventStatus(
									t[1],
									t[5],
									tid,
									Long.parseLong(t[9]));
								plistener.eventStatus(t);
							}
							processed = true;

						}
						break;

					case 'R' : // REMOVE_TALK
						// Any line with four or more fields does the same work in either branch.
						// It removes talker t[2] of user t[1] and reports t[2] as the status, with
						// tid -1 and t[3] as the number.
						if (t.length >= 8) {
							if (saveStateFlag)
								switchBoard.removeTalker(t[1], Integer.parseInt(t[2].trim()));
							if (plistener == null)
								statuseventQ.enqueue(eline);
							else {
								plistener.eventStatus(
									t[1],
									t[2],
									-1,
									Long.parseLong(t[3]));
								plistener.eventStatus(t);
							}
							processed = true;

						} else if (t.length >= 4) {
							if (saveStateFlag)
								switchBoard.removeTalker(t[1], Integer.parseInt(t[2].trim()));
							if (plistener == null)
								statuseventQ.enqueue(eline);
							else {
								plistener.eventStatus(
									t[1],
									t[2],
									-1,
									Long.parseLong(t[3]));
								plistener.eventStatus(t);
							}
							processed = true;

						}
						break;
					case 'P' : // UPDATE_PARK

						// Seven or more fields store t[6] as given, without decodeString; exactly
						// six store an empty string, and fewer fall through as unprocessed. The
						// listener receives -1L in place of a time.
						if (t.length >= 9) {
							tid = Integer.parseInt(t[3].trim());

							if (saveStateFlag)
								switchBoard2.update(
									t[1],
									t[2],
									tid,
									Long.parseLong(t[4].trim()),
									Integer.parseInt(t[5].trim()),
									t[6]);
							if (plistener == null)
								statuseventQ.enqueue(eline);
							else
								plistener.eventStatus(
									t[1],
									t[5],
									tid,
									-1L);
							processed = true;

						} else if (t.length >= 7) {
							tid = Integer.parseInt(t[3].trim());
							if (saveStateFlag)
								switchBoard2.update(
									t[1],
									t[2],
									tid,
									Long.parseLong(t[4].trim()),
									Integer.parseInt(t[5].trim()),
									t[6]);
							if (plistener == null)
								statuseventQ.enqueue(eline);
							else
								plistener.eventStatus(
									t[1],
									t[5],
									tid,
									-1L);
							processed = true;

						} else if (t.length == 6) {
							tid = Integer.parseInt(t[3].trim());

							if (saveStateFlag)
								switchBoard2.update(
									t[1],
									t[2],
									tid,
									Long.parseLong(t[4].trim()),
									Integer.parseInt(t[5].trim()),
									"");
							if (plistener == null)
								statuseventQ.enqueue(eline);
							else
								plistener.eventStatus(
									t[1],
									t[5],
									tid,
									-1L);
							processed = true;

						}
						break;
					case 'Z' : // REMOVE_PARK
						// Removes park entry t[2] from switchBoard2. The listener gets t[2] as the
						// status with -1 for both tid and number.
						if (t.length >= 3) {
							if (saveStateFlag)
								switchBoard2.removeTalker(t[1], Integer.parseInt(t[2].trim()));

							if (plistener == null)
								statuseventQ.enqueue(eline);
							else
								plistener.eventStatus(
									t[1],
									t[2],
									-1,
									-1L);
							processed = true;

						}
						break;
					case 'N' : // UNREG_USER

						// Needs exactly two fields. Text up to and including a '*' past position 0
						// is dropped: "12*3001" becomes "3001", which is queued as "3001 0"; a
						// leading '*' is kept.
						if (t.length == 2) {
							int cindx = t[1].indexOf("*");
							if (cindx > 0)
								t[1] = t[1].substring(cindx + 1);
							if (plistener == null)
								registeredeventQ.enqueue(t[1] + " " + "0");
							else
								plistener.eventRegister(t[1], "0");
							processed = true;

						}
						break;
					case 'G' : // REG_USER
						// Same '*' trimming as UNREG_USER but accepts two or more fields and
						// reports "1" for registered.
						if (t.length >= 2) {
							int cindx = t[1].indexOf("*");
							if (cindx > 0)
								t[1] = t[1].substring(cindx + 1);
							if (plistener == null)
								registeredeventQ.enqueue(t[1] + " " + "1");
							else
								plistener.eventRegister(t[1], "1");
							processed = true;

						}
						break;
					case 'O' : // CLEAN_ALL
						// Clears every talker of t[1] and reports the fixed status -100, queued as
						// "user -100".
						if (t.length >= 2) {

							if (saveStateFlag)
								switchBoard.removeTalkers(t[1]);

							if (plistener == null)
								statuseventQ.enqueue(t[1] + " -100");
							else
								plistener.eventStatus(
									t[1],
									"-100",
									-1,
									-1L);
							processed = true;

						}
						break;
					case 'Q' : // QUEUE_CALL
						// Queue-call lines reach only the listener; with no listener they are
						// dropped but still count as processed, so nothing is logged.
						if (plistener != null)
							plistener.eventStatus(t);
						processed = true;
						break;
					case 'D' : // QUEUE_CALL Delete
						if (plistener != null)
							plistener.eventStatus(t);
						processed = true;
						break;
					default :
						processed = false;
				}
				// Logs the whole body, not just the failing line, once for every line that matched
				// no case.
				if (!processed)
					// notification not processed
					log.println(
						"Failed to process notification: "
							+ contentIn.toString(),
						loglevel,
						2);
			}

		} catch (Exception e) {

			log.print("WSIPClient.eventNotifyReceived");
			log.print(e);
		}
		return true;

	}

	/**
	 * Records the rejection in debugNotify and the log before handing it to the superclass.
	 */
	public void eventNotifyRejected(
		HandlerPlugin subhandler,
		int srid,
		int status,
		Content contentIn) {
		// contentIn may be null, in which case it is shown as "null".
		debugNotify =
			"" + notify_index++ + ". Rejected: " + contentIn;
		log.println(debugNotify, loglevel, 2);

		super.eventNotifyRejected(subhandler, srid, status, contentIn);
	}

	/**
	 * Sends one x-monitor-status-board subscription per twenty rooms. Each body holds the room
	 * names separated by spaces, and the body is sent as its bytes. For example, 45 rooms give
	 * batches of 20, 20 and 5, so three srids come back in that order. timeOut is in seconds and
	 * becomes milliseconds. An empty list returns an empty IntList.
	 */
	public Object roomSubscribe(String caller, String[] roomList, int timeOut)
		throws Exception {
		IntList sridList = new IntList();
		final String requestStrType = "x-monitor-status-board";
		String requestStr = "";
		int scount = 0;
		// subscribe in batches of 20 rooms
		for (int i = 1; i <= roomList.length; i++) {
			requestStr += roomList[i - 1] + " ";
			// Only every twentieth room flushes a batch; the remainder goes out after the loop.
			if (i % 20 != 0)
				continue;
			X_monitor_status_board cnt = new X_monitor_status_board();
			// Each batch gets its own SubscribeHandler, opened for caller, so each srid can be
			// unsubscribed separately.
			SubscribeHandler subs = new SubscribeHandler(10);
			subs.openstart(this, caller);
			cnt.setData(requestStr.getBytes());
			sridList.addInt(
				subs.doSubscription(
					requestStrType,
					null,
					timeOut * 1000,
					cnt,
					true));
			requestStr = "";
		}

		if (!requestStr.equals("")) {
			X_monitor_status_board cnt = new X_monitor_status_board();
			SubscribeHandler subs = new SubscribeHandler(10);
			subs.openstart(this, caller);
			cnt.setData(requestStr.getBytes());
			sridList.addInt(
				subs.doSubscription(
					requestStrType,
					null,
					timeOut * 1000,
					cnt,
					true));
		}

		return sridList;

	}

	/**
	 * vsi must be the IntList returned by roomSubscribe, and rooms must be the same list in the
	 * same order. Batch k is unsubscribed through srid k, so a different list size uses the wrong
	 * srid or runs past the list.
	 */
	public void roomUnSubscribe(String caller, String rooms[], Object vsi)
		throws Exception {
		IntList sridList = (IntList) vsi;
		int sridCount = 0;
		String requestStr = "";

		for (int i = 1; i <= rooms.length; i++) {
			requestStr += rooms[i - 1] + " ";

			if (i % 20 != 0)
				continue;

			X_monitor_status_board cnt = new X_monitor_status_board();
			cnt.setData(requestStr.getBytes());
			SubscribeRecord vs =
				SubscribeTable.get(sridList.getInt(sridCount++));
			((SubscribeHandler) vs.hRequester).doUnSubscription(vs, cnt);

			requestStr = "";
		}

		if (!requestStr.equals("")) {
			X_monitor_status_board cnt = new X_monitor_status_board();
			cnt.setData(requestStr.getBytes());
			SubscribeRecord vs =
				SubscribeTable.get(sridList.getInt(sridCount++));
			((SubscribeHandler) vs.hRequester).doUnSubscription(vs, cnt);
		}
	}

	/**
	 * Sends one message-summary subscription per user, with no body. The caller's text from "@"
	 * onward is appended to each user; a caller without "@" makes substring(-1) throw before
	 * anything is sent. The srids come back in user order.
	 */
	public Object msgSubscribe(String caller, String[] userList, int timeOut)
		throws Exception {
		IntList sridList = new IntList(userList.length);
		String domain =
			caller.substring(caller.indexOf("@"));
		final String eventType = "message-summary";
		Content cnt = null;
		for (int i = 0; i < userList.length; i++) {
			SubscribeHandler subHandler = new SubscribeHandler(30);
			subHandler.setUserUrl("sip:" + userList[i] + domain);
			subHandler.openstart(this, "sip:" + userList[i] + domain);
			int res =
				subHandler.doSubscription(
					eventType,
					null,
					timeOut * 1000,
					cnt,
					true);
			sridList.addInt(res);
			// Overwrites debugNotify on each pass, so it ends up holding only the last srid.
			debugNotify = "Message-Summary subscribed: " + res;
		}
		return sridList;

	}

	/**
	 * Pairs userList[i] with the srid at index i from msgSubscribe, so both must keep the same
	 * order and length. The unsubscribe carries no body.
	 */
	public void msgUnSubscribe(String caller, String[] userList, Object vsi)
		throws Exception {
		IntList sridList = (IntList) vsi;
		String domain =
			caller.substring(caller.indexOf("@"));
		for (int i = 0; i < userList.length; i++) {
			SubscribeRecord vs =
				SubscribeTable.get(sridList.getInt(i));
			Content cnt = null;
			((SubscribeHandler) vs.hRequester).doUnSubscription(vs, cnt);
		}
	}

	/**
	 * Same twenty-per-batch scheme as roomSubscribe, but with x-monitor-registrar-board bodies and
	 * SubscribeHandler(20). Registration changes then arrive as REG_USER and UNREG_USER lines.
	 */
	public Object registeredSubscribe(String user, String[] usr, int timeOut)
		throws Exception {

		IntList sridList = new IntList();
		final String requestStrType = "x-monitor-registrar-board";
		String requestStr = "";
		int scount = 0;
		// subscribe in batches of 20 users
		for (int i = 1; i <= usr.length; i++) {
			requestStr += usr[i - 1] + " ";
			if (i % 20 != 0)
				continue;
			X_monitor_registrar_board cnt =
				new X_monitor_registrar_board();
			SubscribeHandler subs = new SubscribeHandler(20);
			subs.openstart(this, user);
			cnt.setData(requestStr.getBytes());
			sridList.addInt(
				subs.doSubscription(
					requestStrType,
					null,
					timeOut * 1000,
					cnt,
					true));
			requestStr = "";
		}

		if (!requestStr.equals("")) {
			X_monitor_registrar_board cnt =
				new X_monitor_registrar_board();
			SubscribeHandler subs = new SubscribeHandler(20);
			subs.openstart(this, user);
			cnt.setData(requestStr.getBytes());
			sridList.addInt(
				subs.doSubscription(
					requestStrType,
					null,
					timeOut * 1000,
					cnt,
					true));
		}

		return sridList;
	}

	/**
	 * Mirror of roomUnSubscribe for registrar subscriptions; vsi must come from
	 * registeredSubscribe with the same names in the same order.
	 */
	public void registeredUnSubscribe(
		String caller,
		String rooms[],
		Object vsi)
		throws Exception {
		IntList sridList = (IntList) vsi;
		int sridCount = 0;
		String requestStr = "";

		for (int i = 1; i <= rooms.length; i++) {
			requestStr += rooms[i - 1] + " ";

			if (i % 20 != 0)
				continue;

			X_monitor_registrar_board cnt =
				new X_monitor_registrar_board();
			cnt.setData(requestStr.getBytes());
			SubscribeRecord vs =
				SubscribeTable.get(sridList.getInt(sridCount++));
			((SubscribeHandler) vs.hRequester).doUnSubscription(vs, cnt);

			requestStr = "";
		}

		if (!requestStr.equals("")) {
			X_monitor_registrar_board cnt =
				new X_monitor_registrar_board();
			cnt.setData(requestStr.getBytes());
			SubscribeRecord vs =
				SubscribeTable.get(sridList.getInt(sridCount++));
			((SubscribeHandler) vs.hRequester).doUnSubscription(vs, cnt);
		}

	}

	public int totalTalkerIDs(String tNumber) {

		return switchBoard.totalTalkerIDs(tNumber);
	}
	public String getTalkerIDs(String tNumber) {
		return switchBoard.getTalkerIDs(tNumber);
	}
	public int getTalkerID(String tNumber, int index) {

		return switchBoard.getTalkerID(tNumber, index);
	}
	public int getTalkerIDbyCallee(String tNumber, String calleePA) {

		return switchBoard.getTalkerIDbyCallee(tNumber, calleePA);
	}

	public int totalRoomIDs(String usr) {
		return switchBoard.totalRoomIDs(usr);
	}
	public String getRoomIDs(String usr) {
		return switchBoard.getRoomIDs(usr);
	}
	public long getRoomID(String usr, int index) {
		return switchBoard.getRoomID(usr, index);
	}
	public long getRoomIDbyTid(int tid) {
		return switchBoard.getRoomIDbyTid(tid);
	}
	public long getRoomIDbyCallee(String tNumber, String calleePA) {
		return switchBoard.getRoomIDbyCallee(tNumber, calleePA);
	}

	public String getLogID(String tNumber, int index) {
		return switchBoard.getLogID(tNumber, index);
	}
	public String getLogIDbyTid(int tid) {
		return switchBoard.getLogIDbyTid(tid);
	}
	public String getLogIDbyCallee(String tNumber, String calleePA) {
		return switchBoard.getLogIDbyCallee(tNumber, calleePA);
	}
	public String showKeys() {
		return switchBoard.showKeys();
	}
	public String showValues() {
		return switchBoard.showValues();
	}

	/**
	 * The parker methods read switchBoard2 through the same talker methods that the talker methods
	 * use on switchBoard.
	 */
	public int totalParkerIDs(String tNumber) {
		return switchBoard2.totalTalkerIDs(tNumber);
	}
	public String getParkerIDs(String tNumber) {
		return switchBoard2.getTalkerIDs(tNumber);
	}
	public int getParkerID(String tNumber, int index) {
		return switchBoard2.getTalkerID(tNumber, index);
	}
	public int getParkerIDbyCallee(String tNumber, String calleePA) {

		return switchBoard2.getTalkerIDbyCallee(tNumber, calleePA);
	}

	/**
	 * Splits on spaces, decodes each token, turns any tab inside a token into a space and joins
	 * the tokens with tabs. "U alice bob" becomes "U\talice\tbob", and a lone "%" token becomes an
	 * empty field. Null, as from an empty queue, gives "".
	 */
	static public String toNetString(String eline) {
		if (eline == null)
			return "";
		StringBuffer buf = new StringBuffer(eline.length() + 10);
		StringTokenizer st = new StringTokenizer(eline, " ");
		String s;
		while (st.hasMoreTokens()) {
			s = decodeString(st.nextToken());
			s = s.replace('\t', ' ');
			if (buf.length() != 0)
				buf.append('\t');
			buf.append(s);
		}
		return buf.toString();
	}

	/**
	 * Each emit call takes at most one entry from its queue.
	 */
	public String emit_statuseventEx() {

		return toNetString((String) statuseventQ.dequeue());
	}

	public String emit_statusevent() {
		return toNetString((String) statuseventQ.dequeue());
	}

	public String emit_vmailevent() {
		return toNetString((String) vmaileventQ.dequeue());
	}

	public String emit_registeredevent() {

		return toNetString((String) registeredeventQ.dequeue());
	}
	public String emit_errorevent() {

		return toNetString((String) erroreventQ.dequeue());
	}

	public String getDisplayName(String usr){
		return switchBoard.getDisplayName(usr);
	}
	public String getDisplayOther(String other){
		return switchBoard.getDisplayOther(other);
	}
	public String getSipUri(String usr){
		return switchBoard.getSipUri(usr);
	}
	public String getSipUriOther(String other){
		return switchBoard.getSipUriOther(other);
	}

	/**
	 * Looks the record up by srid and stops its handler; a failure there is logged and the rest
	 * still runs. The CTIBean rpcRecord is cleared only when its srid matches, under act.rpc, and
	 * the error is queued with a trailing " -1" or sent to the listener.
	 */
	public void eventSubRefreshFailure(HandlerPlugin hilo, int srid) {
		SubscribeRecord sr = SubscribeTable.get(srid);
		int sType = ((SubscribeHandler) sr.hRequester).contentType;
		try {
			((SubscribeHandler) sr.hRequester).toDie();
		} catch (Exception ex) {
			log.println(ex, loglevel, 8);
		}

		if (operatorBean instanceof CTIBean) {
			CTIBean act = (CTIBean) operatorBean;
			synchronized (act.rpc) {
				SubscribeRecord rpc = act.rpcRecord;
				if (rpc != null && (rpc.srid == srid))
					act.rpcRecord = null;
			}
		}
		if (plistener == null) {
			erroreventQ.enqueue("ERROR_REFRESH_" + String.valueOf(sType) + " -1");
			log.println("queuing: ERROR_REFRESH_" + String.valueOf(sType), loglevel, 2);
		}
		else {
			plistener.eventError("ERROR_REFRESH_" + String.valueOf(sType));
			log.println("raising event: ERROR_REFRESH_" + String.valueOf(sType), loglevel, 2);
		}
	}

	public void eventPacketReceivingTimeOut(HandlerPlugin hilo, int srid) {
		// contentType is read before toDie, so the error text still names the subscription's type.
		int sType = ((SubscribeHandler) hilo).contentType;
		try {
			((SubscribeHandler) hilo).toDie();
		} catch (Exception ex) {
			log.println(ex, loglevel, 8);
		}

		if (operatorBean instanceof CTIBean) {
			CTIBean act = (CTIBean) operatorBean;
			synchronized (act.rpc) {
				SubscribeRecord rpc = act.rpcRecord;
				// Matches by handler identity instead of srid, since this callback uses the
				// handler it was given.
				if (rpc != null && (rpc.hRequester == hilo))
					act.rpcRecord = null;
			}
		}
		if (plistener == null) {
			erroreventQ.enqueue("ERROR_RECEIVING_" + String.valueOf(sType) + " -1");
			log.println("queuing: ERROR_RECEIVING_" + String.valueOf(sType), loglevel, 2);
		}
		else {
			plistener.eventError("ERROR_RECEIVING_" + String.valueOf(sType));
			log.println("raising event: ERROR_RECEIVING_" + String.valueOf(sType), loglevel, 2);
		}
	}

	/**
	 * Same cleanup as the receiving timeout but reports ERROR_SENDING_, and it has no srid to
	 * match on.
	 */
	public void eventPacketSendingTimeOut(HandlerPlugin hilo) {
		int sType = ((SubscribeHandler) hilo).contentType;
		try {
			((SubscribeHandler) hilo).toDie();
		} catch (Exception ex) {
			log.println(ex, loglevel, 8);
		}
 
		if (operatorBean instanceof CTIBean) {
			CTIBean act = (CTIBean) operatorBean;
			synchronized (act.rpc) {
				SubscribeRecord rpc = act.rpcRecord;
				if (rpc != null && (rpc.hRequester == hilo))
					act.rpcRecord = null;
			}
		}
		if (plistener == null) {
			erroreventQ.enqueue("ERROR_SENDING_" + String.valueOf(sType) + " -1");
			log.println("queuing: ERROR_SENDING_" + String.valueOf(sType), loglevel, 2);
		}		
		else {
			plistener.eventError("ERROR_SENDING_" + String.valueOf(sType));
			log.println("raising event: ERROR_SENDING_" + String.valueOf(sType), loglevel, 2);
		}
	}

	/**
	 * Controls whether eventNotifyReceived writes to the status tables; events are raised or
	 * queued either way.
	 */
	public void setSaveStateFlag(boolean flag) {
		saveStateFlag = flag;
	}

	@Override
	public void eventSubStateTerminate(HandlerPlugin subhandler, int sessid, Content contentIn) {
		int sType = ((SubscribeHandler) subhandler).contentType;
		try
        {
            ((SubscribeHandler) subhandler).toDie();
        }
        catch (Exception ex)
        {
            log.println(ex, loglevel, 8);
        }

		if (operatorBean instanceof CTIBean) {
			CTIBean act = (CTIBean) operatorBean;
			synchronized (act.rpc) {
				SubscribeRecord rpc = act.rpcRecord;
				if (rpc != null && (rpc.hRequester == subhandler))
					act.rpcRecord = null;
			}
		}
		
		if (plistener == null) {
			erroreventQ.enqueue("ERROR_REFRESH_" + String.valueOf(sType) + " -1");
			log.println("queuing: ERROR_REFRESH_" + String.valueOf(sType), loglevel, 2);
		}
		else {
			plistener.eventError("ERROR_REFRESH_" + String.valueOf(sType));
			log.println("raising event: ERROR_REFRESH_" + String.valueOf(sType), loglevel, 2);
		}
	}

}
