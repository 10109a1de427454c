/*
 * Runs a low-priority background thread that keeps an ordered queue of rooms whose calling phase
 * waits on a busy user, and keeps trying to ring a free forward target of that user for each one.
 * Rooms join through entryIfNeed or entryRoom and leave through exitEntry. The worker in run wakes
 * on a logout notice, a new entry, a timeout, or straight after a pass that posted a call, and
 * then calls execute. Every method here touches qroom under this object's monitor, so callers and
 * the worker share one view of the queue. The thread starts inside the constructor, so roomman
 * must be ready when it is passed in.
 */
package com.galvetix.pbx.fw.phase;

import com.galvetix.lite.AryLst;
import com.galvetix.lite.HMap;
import com.galvetix.lite.Lst;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.Phase;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.TalkingRoom;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.util.StringUtil;
import com.galvetix.util.TraceMethodCalls;
import com.galvetix.util.Util;

/**
 * QueuingManager
 * 
 * Thread that places calls for rooms waiting in the queue.
 */
public class QueuingManager extends Thread {

	protected Talker caller;

	protected Talker firstanswerdcallee;

	final protected RoomManager roomman;

	/**
	 * Queued rooms in callee-tid order, as computed by entryRoom; entryRoom never adds a room that
	 * is already present.
	 */
	protected Lst qroom = new Lst(20);

	/**
	 * Names passed to eventUserLogout, kept without duplicates; the worker removes one name per
	 * loop.
	 */
	protected Lst logoutUsers = new Lst(6);

	/**
	 * Longest idle wait, in milliseconds, before the worker runs a pass without being notified.
	 */
	protected static int WAIT_INTERVAL = 10000;

	/**
	 * Pause in milliseconds after each worker loop; it is taken outside the monitor, so entries
	 * and exits can proceed meanwhile.
	 */
	public static int SLEEP_BTW_PROCESS = 100;

	/**
	 * Pause in milliseconds before each room in execute; it is taken while holding the monitor.
	 */
	public static int SLEEP_IN_PROCESS = 0;

	public QueuingManager(RoomManager roomman) {
		this.roomman = roomman;
		start();
	}

	/**
	 * Notifies the worker so that a pass runs without waiting for WAIT_INTERVAL.
	 */
	synchronized public void eventUserLogout(String user) {
		if (false == logoutUsers.contains(user)) {
			logoutUsers.add(user);
		}
		this.notify();
	}

	public void run() {
		try {
			setPriority(Thread.MIN_PRIORITY);

			boolean q = false;

			while (true) {
				try {
					synchronized (this) {
						// The worker waits only when no logout is pending and the last pass posted
						// no call, so a productive pass is followed by another after just
						// SLEEP_BTW_PROCESS.
						if (logoutUsers.isEmpty() && false == q) {
							wait(WAIT_INTERVAL);
						}
						q = false;
						String one = (String) logoutUsers.removeFirst();
					}
					// The check comes after the wait, so shutdown is noticed within one interval.
					if (roomman.isFinished()) {
						return;
					}
					q = execute();
				} catch (Exception ex) {
					Dump.out.error("", ex);
				}
				try {
					sleep(SLEEP_BTW_PROCESS);
				} catch (Exception ex) {
				}
			}
		} catch (Throwable ex) {
			Dump.out.error("", ex);
		}

	}

	/**
	 * Returns a snapshot of the queue in its current order, copied under the monitor so that size
	 * and contents agree.
	 */
	synchronized public Room[] getAll() {
		Room[] all = new Room[qroom.size()];
		qroom.toArray(all);
		return all;
	}

	/**
	 * Makes up to two passes over the queue. For each calling room that is not already ringing
	 * someone, it posts a call to the first forward target that is free and returns true if any
	 * call was posted. The second pass runs only when the first pass passed over a previously rung
	 * target.
	 */
	protected synchronized boolean execute() throws InterruptedException {
		boolean q = false;

		boolean retry = false;
		for (int t = 0; t < 2; t++) {
			for (int i = 0; i < qroom.size(); i++) {
				int roomExitCounter = 0;
				sleep(SLEEP_IN_PROCESS);
				final Room r = (Room) qroom.get(i);
				Phase ccp = r.getCurrentPhase();
				if (ccp instanceof CallingPhase == false) {
					if (Dump.DEBUG)
						Dump.out.debug("queuing request. phase not calling.. ");
					exitEntry(r); // unqueue room r
					i--; // the next room has moved to index i
					continue;
				}
				CallingPhase cp = (CallingPhase) ccp;
				// A non-null qcallinguser means a call for this room is already posted, so the
				// room waits until that field is cleared.
				if (cp.qcallinguser != null) {
					if (Dump.DEBUG)
						Dump.out.debug("already calling cp.qcallinguser " + cp.qcallinguser);
				} else {
					String from = cp.callFrom;
					String dialto = cp.callTo;

					String quser = cp.quser;
					final UserInfo u = r.roomman.tm.getUserInfo(quser);

					if (u == null) {
						if (Dump.DEBUG)
							Dump.out.debug("userinfo = null");
					} else {
						r.roomman.tm.execPlugin(dialto, from, false, true, u, null);
						String[] as = u.getPhoneForward();
						if (Dump.DEBUG)
							Dump.out.debug("as: " + StringUtil.join(as, "|"));

						// A target is rejected if it is empty, starts with % or !, has a nonzero
						// hcount, or is already qcallinguser of any queued room (continue ll);
						// this keeps one target from going to two queued rooms.
						ll: for (int j = 0; j < as.length; j++) {
							String asx = as[j];

							if (asx.length() == 0) {
								continue;
							}

							if (asx.charAt(0) == '%' || asx.charAt(0) == '!') {
								continue;
							}
							if (0 != roomman.tm.hcount.getCount(asx)) {
								if (Dump.DEBUG)
									Dump.out.debug("same target in use " + asx + "||" + roomman.tm.hcount);
								continue;
							}
							// linear search
							for (int k = 0; k < qroom.size(); k++) {
								Room tn = (Room) qroom.get(k);
								Phase pn = tn.getCurrentPhase();
								if (pn instanceof CallingPhase == false) {
									continue;
								}
								CallingPhase cpn = (CallingPhase) pn;

								if (asx.equals(cpn.qcallinguser)) {
									if (Dump.DEBUG)
										Dump.out.debug("same entry found ||" + asx + roomman.tm.hcount);
									continue ll;
								}
							}
							// On the first pass the target rung last time is skipped once; setting
							// retry and clearing preQcallinguser lets the second pass choose it.
							// Example: forwards [a, b], a rung last, b busy: pass 0 posts nothing,
							// pass 1 rings a.
							if (t == 0 && (asx.equals(cp.preQcallinguser))) {
								if (Dump.DEBUG)
									Dump.out.debug(" avoid call same user " + asx);
								retry = true;
								cp.preQcallinguser = null;
								continue;
							}
							if (Dump.DEBUG)
								Dump.out.debug("f" + t + ";asx:" + asx + ";preQcallinguser:" + cp.preQcallinguser);
							if (Dump.DEBUG)
								Dump.out.debug("same entry not found " + asx + "||" + roomman.tm.hcount);
							HMap users = new HMap(6);
							roomman.tm.getTalkersForOutgoing(users, asx, from, false, true, null, cp.quserUser, r);

							boolean to = false;
							AryLst tl = new AryLst(4);
							// Talkers with a zero no-answer timeout are dropped. A user talker is
							// kept only if idle by hcount and not being rung for a queued room,
							// and only such a talker sets to; non-user talkers are kept but cannot
							// justify a call alone.
							kk: for (int j1 = 0; j1 < users.size(); j1++) {
								Talker ku = (Talker) users.getValue(j1);
								if (ku.getNoAnswerTimeout() == 0) {
									continue kk;
								}
								if (ku.isUser()) {
									String u1 = ku.getUser();
									if (0 != roomman.tm.hcount.getCount(u1)) {
										continue kk;
									}
									// linear search
									for (int k = 0; k < qroom.size(); k++) {
										Room tn = (Room) qroom.get(k);
										Phase pn = tn.getCurrentPhase();
										if (pn instanceof CallingPhase == false) {
											continue;
										}
										CallingPhase cpn = (CallingPhase) pn;
										if (u1.equals(cpn.qcallinguser)) {
											continue kk;
										}
									}
									to = true;
									tl.add(ku);
								} else {
									tl.add(ku);
								}
							}
							// With no eligible user talker this target is abandoned and the next
							// forward entry is tried.
							if (to == false) {
								continue;
							}

							if (cp.qcallinguser != null)
								cp.preQcallinguser = cp.qcallinguser;
							cp.qcallinguser = asx;
							// Marks the room as ringing asx and posts event 50 with tl after the
							// user's queuing call interval; break limits each room to one target
							// per pass.
							cp.bposted = true;
							if (Dump.DEBUG)
								Dump.out.debug("queuing call!! cp.qcallinguser :" + cp.qcallinguser);

							r.postEventDelay(new PbxEvent(50, null, tl), u.getQueuingCallInterval());
							q = true;
							break;

						}
					}
				}
			}
			if (!retry) {
				break;
			}
		}
		return q;
	}

	// returns false if the queue limit for this user is reached
	public boolean entryRoom(Room r, CallingPhase cp, String quser, User quserUser, int max) {
		// Places r after the last queued calling room whose loopOrderNoNegative comparison with cp
		// is negative, while counting rooms queued for the same quser. A negative max means no
		// limit. Example: with max 2 and two such rooms queued, the count reaches 2 at the second
		// and the method returns false. With max 0 the first room is still admitted, because the
		// limit check only runs when a matching room is found.
		int sameUserCount = 0;
		int index = 0;
		synchronized (this) {
			for (int i = 0; i < qroom.size(); i++) {
				Room tr = (Room) qroom.get(i);
				// An already-queued room counts as success, with its position and fields left
				// unchanged.
				if (tr == r) {
					if (Dump.DEBUG)
						Dump.out.debug("entry Room 1 " + quser);
					return true;
				}
				final Phase tph = tr.getCurrentPhase();
				final CallingPhase tcp = tph instanceof CallingPhase ? (CallingPhase) tph : null;
				if (tcp != null) {
					if (Util.loopOrderNoNegative(tcp.getCalleeTid(), cp.getCalleeTid()) < 0) {
						index = i + 1;
						if (Dump.DEBUG)
							Dump.out.debug("entry Room !!! index add" + index);
					}
					if (quser.equals(tcp.quser)) {
						sameUserCount++;
						if (max >= 0 && sameUserCount >= max) {
							if (Dump.DEBUG)
								Dump.out.debug("can not entry Room 2 " + quser);
							return false;
						}
					}
				}
			}
			cp.r.callingUserPhase = new Object();
			cp.quser = quser;
			cp.quserUser = quserUser;
			qroom.add(index, r);
			long now = System.currentTimeMillis();
			// Start of queuing is reported to the plugin and logged as action 'Q', paired with 'q'
			// in exitEntry.
			if (roomman.pbxplugin != null) {
				roomman.pbxplugin.beginQueuing(r, now);
			}
			if (TalkingRoom.LOG_QUEUING) {
				((TalkingRoom) r).setAction('Q', quser, now);
			}
			notify();
		}
		if (Dump.DEBUG)
			Dump.out.debug("entry Room 3 " + quser + ":" + index + "\n" + r, new TraceMethodCalls());
		return true;
	}

	/**
	 * Plugin and log events fire only if r was actually queued, but the phase's queue fields are
	 * cleared in every case. Returns whether r was removed.
	 */
	synchronized public boolean exitEntry(Room r) {
		boolean b = qroom.remove(r);
		if (Dump.DEBUG)
			Dump.out.debug("exitEntry rid=" + r.roomid + "; b=" + b);
		
		long now = System.currentTimeMillis();
		if (b && roomman.pbxplugin != null) {
			roomman.pbxplugin.endQueuing(r, now);
		}
		
		final Phase tcp = r.getCurrentPhase();
		if (tcp instanceof CallingPhase) {
			if (b && TalkingRoom.LOG_QUEUING) {
				((TalkingRoom) r).setAction('q', ((CallingPhase) tcp).quser, now);
			}
			((CallingPhase) tcp).quser = null;
			if (Dump.DEBUG)
				Dump.out.debug("exitEntry qcallinguser " + ((CallingPhase) tcp).qcallinguser + " : set null ");
			((CallingPhase) tcp).preQcallinguser = null;
			((CallingPhase) tcp).qcallinguser = null;
		}
		return b;
	}

	// 0: call can be placed now, 1: queued, -1: queue limit reached
	synchronized public int entryIfNeed(Room r, CallingPhase cp, User quserUser, String from, String to) {
		// A room already queued for this user stays queued. The scan also prunes dead entries. If
		// any queued room waits for the same user, r queues behind it regardless of free targets;
		// only when none does, canCall chooses between 0 and queuing.
		final UserInfo u = quserUser.getUserInfo();
		String quser = u.getUserName();
		if (qroom.contains(r) && cp.quser != null && cp.quser.equals(quser)) {
			if (Dump.DEBUG)
				Dump.out.debug("entryIfNeed already entried " + quser);
			return 1;
		}
		for (int i = 0; i < qroom.size(); i++) {
			Room tr = (Room) qroom.get(i);

			final Phase tph = tr.getCurrentPhase();
			if (tph instanceof CallingPhase == false) {
				exitEntry(tr); // unqueue room tr
				i--; // the next room has moved to index i
				continue;
			}
			final CallingPhase tcp = (CallingPhase) tph;
			if (tcp.quser == null) {
				// Removed directly, so no endQueuing or 'q' log is produced for this room.
				qroom.remove(i);
				i--;
				continue;
			}
			if (Dump.DEBUG)
				Dump.out.debug("entryIfNeed already entried ???" + tcp.quser + ":" + quser);
			if (tcp.quser.equals(quser)) {
				if (entryRoom(r, cp, quser, quserUser, u.getQueuingMax())) {
					return 1;
				} else {
					return -1;
				}
			}
			if (Dump.DEBUG)
				Dump.out.debug("entryIfNeed 22 already entried ???" + tcp.quser + ":" + quser);
		}
		if (canCall(r, u, from, to)) {
			return 0;
		} else {
			if (entryRoom(r, cp, quser, quserUser, u.getQueuingMax())) {
				return 1;
			} else {
				return -1;
			}
		}
	}

	// check if the user can place call
	synchronized private boolean canCall(Room r, UserInfo u, String from, String to) {
		String quser = u.getUserName();

		final UserInfo u2 = r.roomman.tm.getUserInfo(quser);

		if (u2 == null) {
			if (Dump.DEBUG)
				Dump.out.debug("canCall userinfo = null");
			return true;
		}
		String[] as = u2.getPhoneForward();
		if (Dump.DEBUG)
			Dump.out.debug("canCall as: " + StringUtil.join(as, "|"));
		// linearsearch
		ll: for (int j = 0; j < as.length; j++) {
			String asx = as[j];
			if (asx.length() == 0) {
				continue;
			}

			if (asx.charAt(0) == '!') {
				continue;
			}

			if (asx.charAt(0) == '%') {
				continue;
			}
			// Unlike execute, this test rejects targets that have no UserInfo of their own.
			final UserInfo u3 = r.roomman.tm.getUserInfo(asx);
			if (u3 == null) {
				continue;
			}

			if (0 != roomman.tm.hcount.getCount(asx)) {
				continue;
			}
			// linear search
			for (int k = 0; k < qroom.size(); k++) {
				Room tn = (Room) qroom.get(k);
				Phase pn = tn.getCurrentPhase();
				if (pn instanceof CallingPhase == false) {
					continue;
				}
				CallingPhase cpn = (CallingPhase) pn;
				if (asx.equals(cpn.qcallinguser)) {
					continue ll;
				}
			}

			if (Dump.DEBUG)
				Dump.out.debug("canCall true " + quser + ":" + asx);
			return true;
		}
		if (Dump.DEBUG)
			Dump.out.debug("canCall false " + quser);
		return false;
	}

	// leave a queuing room temporarily
	synchronized public boolean leaveTemporary() {
		return false;
	}

} // QueuingManager
