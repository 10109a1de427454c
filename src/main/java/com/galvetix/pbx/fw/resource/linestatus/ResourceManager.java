/*
 * Tracks which calls occupy line (route) and user resources for each tenant's room manager, and
 * pushes the resulting status to the subscriptions that watch those resources. Slots are kept per
 * target name in RoomManager lists, where the shared `empty` sentinel marks a free slot. Entry
 * points such as loginTalkerResource, reserveResource, lineSeize and setResource fill slots with
 * ResourcePublisherInfo objects, and the logout and release methods free them again. Each change
 * sets needsUpdate and posts a numbered EventObj, which processEvent later turns into publish
 * calls that collect the affected subscriptions and queue NOTIFY content on their handlers. The
 * shared maps on RoomManager and subscribeUserWatcher are guarded by this object's monitor, while
 * room lists are copied under their own locks before being walked.
 */
package com.galvetix.pbx.fw.resource.linestatus;

import com.galvetix.lite.AryLst;
import com.galvetix.lite.HMap;
import com.galvetix.net.content.Content;
import com.galvetix.net.sip.SIPaddrPort;
import com.galvetix.net.sip.subscribe.SubscribeTable;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.ResourceMap;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.TalkerManager;
import com.galvetix.pbx.fw.TenantAndUser;
import com.galvetix.pbx.fw.resource.EventManager;
import com.galvetix.pbx.fw.resource.PtnWatcher;
import com.galvetix.pbx.fw.resource.SubscribeData;
import com.galvetix.pbx.fw.resource.SubscribeEvenInterface;
import com.galvetix.pbx.fw.resource.VmWatcher;
import com.galvetix.pbx.fw.route.RouteDistributor;
import com.galvetix.pbx.fw.route.RouteDistributorManager;
import com.galvetix.pbx.fw.stack.SendRequestEvent;
import com.galvetix.pbx.fw.stack.mediarelay.jni.InviteHandler;
import com.galvetix.pbx.fw.stack.mediarelay.jni.SubscribeHandler;
import com.galvetix.pbx.fw.talker.Recorder;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.pbx.plugin.stack.dump_obj;
import com.galvetix.pbxconsole.StatusBoard;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.stack.NotifyHandler;
import com.galvetix.util.PropertiesUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.event.EventObj;
import com.galvetix.util.event.EventRunner;

import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Slot changes are recorded at once under this object's monitor, while the notifications they
 * cause are posted as EventObj codes and sent later from processEvent; codes 6000–6008 drive
 * subscription handling and 7000–7020 drive publishing, parking and line-seize expiry.
 */
public class ResourceManager extends EventRunner implements SubscribeEvenInterface {
	/**
	 * Only gates the info logging inside the SWITCH_LINEKEY block of loginTalkerResource.
	 */
	public static boolean DEBUG_SWITCH_LINEKEY = false;	
	/**
	 * When true, manualSubscribe passes an optional fourth value through as the route of the new
	 * manual subscription; when false that value is ignored and null is passed.
	 */
	public static boolean MANUALSUBSCRIBE_DIRECTMODE = true;
	/**
	 * Delay given to postEventDelay for the follow-up 6001 refresh of a manual subscription; one
	 * extended-service subscription type gets a second refresh at twice this value.
	 */
	public static int REFRESH_DELAY = 300;
	/**
	 * Queue limit handed to setMaxQueueEvent, which initialize only reaches when
	 * resource.properties exists.
	 */
	public static int MAX_QUEUE_EVENT = 2000;
	/**
	 * When false, stateConfirmed returns at once and publishers never get state 7 from it.
	 */
	public static boolean PUBLISH_CONFIRMED = true;
	/**
	 * In loginTalkerResource a matched route is dropped unless the talker's route distributor
	 * reports a line key, so ordinary routing yields no route resource while this is true.
	 */
	public static boolean IGNORE_ARS_OF_NON_EXTERNALLINE = true;
	/**
	 * Reservation length: reserveResource passes it to answer and to Object.wait, so it is
	 * milliseconds there, and lineSeize schedules the 7020 expiry event after this delay.
	 */
	public static int LINE_RESERVE_WAIT = 60000;
	/**
	 * assignUserPublisher returns null whenever this is below 1, which switches off user resources
	 * entirely.
	 */
	public static int SHIFT_BUTTON = 6;
	/**
	 * Enables the callee-side re-check in loginTalkerResource that can treat an extra line-key
	 * callee as a single callee with route settings forced on.
	 */
	public static boolean SWITCH_LINEKEY = false;

	/**
	 * Sentinel stored in slot lists for a free slot; every check compares it by identity, so a
	 * String with the same text from elsewhere never counts as free.
	 */
	public final static Object empty = "<empty>";
	
	public final static PbxEvent evAwake = new PbxEvent(1011, null, null);

	public static final Object MARK_RESERVED = new Object();

	/**
	 * When false, subscribe first removes every registered subscription that isSameRecord reports
	 * equal to the new one, so one record keeps one live subscription.
	 */
	public static boolean WATCHER_DUPLICATE = false;

	/**
	 * Queue length above which processEvent drops other queued events with the same code and
	 * object before handling codes 6002, 7000, 7001 and 7010; at 120 the scan starts once 121
	 * events are waiting.
	 */
	public static int QUEUE_CHECK_REMOVE_SAME = 120;

	/**
	 * Calls init with FwService's etm first and then initialize, which reads the rules and sets
	 * the queue limit.
	 */
	public ResourceManager() {
		init(FwService.getInstance().etm);
		initialize();
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder(200);
		sb.append("Resource Rule:");
		sb.append(roomRs.length);
		sb.append("\nSubscribeUser-Watcher:");
		sb.append(subscribeUserWatcher.size());
		sb.append("\n");
		return sb.toString();
	}

	/**
	 * Claims a park key for ti on a first-come basis: if the key already maps to a parking talker
	 * nothing changes and false comes back. The key is added to parkUpdates and event 7010 is
	 * posted while the lock is still held, so publishParkUpdates later tells watchers of the key,
	 * and of its base name, about the new occupant.
	 */
	public boolean park(RoomManager roomman, Room room, Talker ti, String resource, boolean byRefer) {
		
		synchronized (this) {
			if (roomman.resourceParkingTalker.get(resource) != null) {
				return false;
			}
			roomman.resourceParkingTalker.put(resource, ti);
			roomman.parkUpdates.add(resource);
			postPublishParkUpdates(roomman);
		}
		return true;
	}

	/**
	 * Same claim as park, but it only records the key in parkUpdates; the caller must post 7010
	 * itself, for example through postPublishParkUpdatesDelay, or watchers hear nothing until
	 * another park change triggers a publish.
	 */
	public boolean parkWithoutPublishUpdates(RoomManager roomman, Room room, Talker ti, String resource, boolean byRefer) {
		synchronized (this) {
			if (roomman.resourceParkingTalker.get(resource) != null) {
				return false;
			}
			roomman.resourceParkingTalker.put(resource, ti);
			roomman.parkUpdates.add(resource);
			return true;
		}
	}

	/**
	 * Returns the URI user of whoever is parked on the key, or null when the key is free; the
	 * lookup runs under the same lock that park uses.
	 */
	public String getParkingUser(RoomManager roomman, String resource) {
		synchronized (this) {
			Talker ti = (Talker) roomman.resourceParkingTalker.get(resource);
			if (ti != null) {
				return ti.getUriUser();
			}
		}
		return null;
	}

	public Talker getParkingTalker(RoomManager roomman, String resource) {
		Talker ti = null; 
		synchronized (this) {
			ti = (Talker) roomman.resourceParkingTalker.get(resource);
		}
		return ti;
	}

	/**
	 * Frees every park key whose talker appears in room.hMapParking. The index walks downward so
	 * removing entry i does not shift entries still to be visited. Each freed key goes into
	 * parkUpdates, and the 7010 event is posted after the lock is released and only if something
	 * was removed. Rooms without hMapParking return immediately.
	 */
	public void removePark(RoomManager roomman, Room room) {
		boolean bUpdate = false;
		synchronized (this) {
			if (room.hMapParking == null) {
				return;
			}
			for (int i = roomman.resourceParkingTalker.size() - 1; i >= 0; i--) {
				Talker ti = (Talker) roomman.resourceParkingTalker.getValue(i);
				if (room.hMapParking.get(ti) != null) {
					roomman.parkUpdates.add(roomman.resourceParkingTalker.getKey(i));
					roomman.resourceParkingTalker.remove(i);
					bUpdate = true;
				}
			}
		}
		if (bUpdate) {
			postPublishParkUpdates(roomman);
		}
	}

	/**
	 * Same as the room variant, but it matches the parked talker by identity; a talker parked on
	 * several keys loses all of them in one call.
	 */
	public void removePark(RoomManager roomman, Talker ti) {
		boolean bUpdate = false;
		synchronized (this) {
			for (int i = roomman.resourceParkingTalker.size() - 1; i >= 0; i--) {
				Talker ti2 = (Talker) roomman.resourceParkingTalker.getValue(i);
				if (ti2 == ti) {
					roomman.parkUpdates.add(roomman.resourceParkingTalker.getKey(i));
					roomman.resourceParkingTalker.remove(i);
					bUpdate = true;
				}
			}
		}
		if (bUpdate) {
			postPublishParkUpdates(roomman);
		}
	}

	/**
	 * A missing resource.properties leaves an empty rule array, so the roomRs.length checks
	 * elsewhere fall back to a null rule. Rules are numbered from res_rule1, and reading stops at
	 * the first number whose condition_route key is absent: with res_rule1 and res_rule3 defined,
	 * only res_rule1 is loaded.
	 */
	protected void initialize() {
		dump_obj.addDebugObject("rsm", this);
		dump_obj.addDebugObject("rsm-suw", subscribeUserWatcher);
		Properties prop = PropertiesUtil.loadPropertiesNullIfNotExist(UserManager.strDirResource + "/resource.properties");
		if (prop == null) {
			roomRs = new RoomResourceRule[0];
			return;
		}
		AryLst aryRR = new AryLst(prop.size());
		for (int i = 0; true; i++) {
			String header = "res_rule" + (i + 1);
			if (prop.getProperty(header + ".condition_route") == null) {
				break;
			}
			RoomResourceRule rr = new RoomResourceRule(header, prop);
			aryRR.add(rr);				
		}
		roomRs = new RoomResourceRule[aryRR.size()];
		aryRR.toArray(roomRs);
		setMaxQueueEvent(MAX_QUEUE_EVENT);
	}

	/**
	 * The first rule in file order whose match accepts the call wins, so an earlier, broader rule
	 * hides later ones; null when none match.
	 */
	private RoomResourceRule getResourceRule(String targetroute, String targetuser, String line, boolean bToJoinCallee, boolean bLineKey) {
		for (int i = 0; i < roomRs.length; i++) {
			if (roomRs[i].match(targetroute, targetuser, line, bToJoinCallee, bLineKey)) {
				return roomRs[i];
			}
		}
		return null;
	}

	/**
	 * Places ti on a slot of the route target's list. A negative slot reuses the lowest empty slot
	 * whose one-based park key target/(i+1) has no parked talker, or else appends; a requested
	 * slot takes its exact index, padding the list with empties when needed. The finally block
	 * runs after the lock is released and, for any non-null result, flags the publisher, registers
	 * it in room.rsRoute when a room is given and writes the status-board line.
	 */
	protected ResourcePublisherInfo assignRoutePublisher(RoomManager roomman, RoomResourceRule rr, String target, Room room, Talker ti, int slot) {
		ResourcePublisherInfo rpi= null;
		try {
			synchronized (this) {
				List listRPI = (List) roomman.targetRouteResourcePublisher.get(target);
				if (listRPI == null) {
					listRPI = new AryLst(4);
					roomman.targetRouteResourcePublisher.put(target, listRPI);
				}
				if (slot < 0) {
					int size = listRPI.size();
					for (int i = 0; i < size; i++) {
						// Example: list [A, empty, B] with "trunk/2" parked skips index 1, so the
						// new publisher is appended at index 3 and shown as trunk/4.
						if (listRPI.get(i) == empty && roomman.resourceParkingTalker.get(target + '/' + (i + 1)) == null) {
							rpi = new ResourcePublisherInfo(roomman, rr, true, target, i, false, ti);
							listRPI.set(i, rpi);
							return rpi;
						}
					}
					rpi = new ResourcePublisherInfo(roomman, rr, true, target, size, false, ti);
					listRPI.add(rpi);
					return rpi;
				}
				int size = listRPI.size();
				// The requested slot is already in range: a free slot is taken directly, and an
				// occupied one only under the takeover rule below.
				if (slot < size) {
					Object o = listRPI.get(slot);
					if (o != empty) {
						ResourcePublisherInfo rpi3 = (ResourcePublisherInfo) o;
						// only a slot reserved by the same user can be taken over
						if (ti.getJoinStatus() == 12 || rpi3.talker.getJoinStatus() != 12 || false == ti.getUser().equals(rpi3.talker.getUser())) {
							return null;
						}
						// The displaced talker is kept on ti.oJoinInfo, and the old publisher is
						// overwritten without being released, so its later releaseRoutePublisher
						// finds a different occupant and leaves the slot alone.
						ti.oJoinInfo = rpi3.talker;
					}
					rpi = new ResourcePublisherInfo(roomman, rr, true, target, slot, true, ti);
					listRPI.set(slot, rpi);
					return rpi;
				}
				// Pads the gap so the new entry lands exactly at the requested index: size 1 and
				// slot 3 add two empties at indices 1 and 2, then the publisher at index 3.
				for (int i = slot - size; i > 0; i--) {
					listRPI.add(empty);
				}
				rpi = new ResourcePublisherInfo(roomman, rr, true, target, slot, true, ti);
				listRPI.add(rpi);
				return rpi;
			}
		} finally {
			if (rpi != null) {
				synchronized (this) {
					rpi.needsUpdate = true;
				}
				if (room != null) {
					synchronized (room.rsRoute) {
						room.rsRoute.setNew(rpi);
					}
				}
				updateRoutePws(roomman.tenant, rpi, room);
			}
		}
	}

	/**
	 * Counts occupied slots; a list of only empties, or an empty list, yields 0.
	 */
	public static int entryCount(List listRPI) {
		int cnt = 0;
		for (int i = listRPI.size() - 1; i >= 0; i--) {
			if (empty != listRPI.get(i)) {
				cnt++;
			}
		}		
		return cnt;
	}

	/**
	 * Also true for a list with no entries, so a freshly created list counts as all free.
	 */
	public static boolean isAllEmpty(List listRPI) {
		for (int i = listRPI.size() - 1; i >= 0; i--) {
			if (empty != listRPI.get(i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Finds a user-resource slot for target. The policy is forced to 1 when nobody watches target,
	 * or when the room already holds a user resource whose talker is that user; once any slot is
	 * occupied, every policy other than 1 is refused, and policy 0 throws. The finally block flags
	 * the result and registers it in room.rsUser; unlike routes, no status-board line is written.
	 */
	protected ResourcePublisherInfo assignUserPublisher(RoomManager roomman, RoomResourceRule rr, short arg_multiline_user, String target, Room room, Talker ti, boolean bSpecifiedRoute) {
		ResourcePublisherInfo rpi = null;
		try {
			int multiline_user = arg_multiline_user;
			boolean bRoomAssignedResource = false;
			synchronized (this) {
				// The watch check runs under this monitor, but the room scan that follows uses a
				// copy of room.rsUser taken under that list's own lock, so the two locks are never
				// held together here.
				if (roomman.targetResourceWatcher.get(target) == null) {
					multiline_user = 1;
				} else if (room != null) {
					bRoomAssignedResource = true;
				}
			}
			if (bRoomAssignedResource) {
				Object[] refer = null;
				int count = 0;
				synchronized (room.rsUser) { 
					refer = room.rsUser.getRefer();
					count = room.rsUser.referSize();
				}
				for (int i = 0; i < count; i++) {
					ResourcePublisherInfo rpi2 = (ResourcePublisherInfo) refer[i];
					if (rpi2 != null && rpi2.talker.getUser().equals(target)) {
						multiline_user = 1;
					}
				}
			}
			synchronized (this) {
				if (SHIFT_BUTTON < 1) {
					return null;
				}
				List refptr = (List) roomman.targetUserResourcePublisher.get(target);
				if (refptr == null) {
					refptr = new AryLst(4);
					roomman.targetUserResourcePublisher.put(target, refptr);
				}
				boolean bAllEmpty = isAllEmpty(refptr);
				if (!bAllEmpty && multiline_user != 1) {
					if (multiline_user == 0) {
						throw new IllegalStateException("Not implemented.");
					}
					return null;
				}
				// Scans in slot order: an occupied slot held by the same user's talker with join
				// status 12 is taken over, and otherwise the first free slot is used. Example:
				// [X(status 12, user u), empty] with ti of user u reuses index 0; [empty, X(status
				// 12, u)] takes index 0 and also frees index 1.
				int size = refptr.size();
				for (int i = 0; i < size; i++) {
					Object o = refptr.get(i);
					if (o == empty) {
						rpi = new ResourcePublisherInfo(roomman, rr, false, target, i, bSpecifiedRoute, ti);
						refptr.set(i, rpi);
						// free the later slots still reserved by the same user
						for (int j = i + 1; j < size; j++) {
							Object o2 = refptr.get(j);
							if (o2 instanceof ResourcePublisherInfo) {
								ResourcePublisherInfo rpi2 = (ResourcePublisherInfo) o2;
								if (rpi2.talker.getJoinStatus() == 12 && ti.getUser().equals(rpi2.talker.getUser())) {
									refptr.set(j, empty);
								}
							}
						}
						return rpi;
					}
					ResourcePublisherInfo rpi2 = (ResourcePublisherInfo) o;
					if (rpi2.talker.getJoinStatus() == 12 && ti.getUser().equals(rpi2.talker.getUser())) {
						rpi = new ResourcePublisherInfo(roomman, rr, false, target, i, bSpecifiedRoute, ti);
						refptr.set(i, rpi);
						return rpi;
					}
				}
				// Every slot is held by someone else, so the list grows by one.
				rpi = new ResourcePublisherInfo(roomman, rr, false, target, size, bSpecifiedRoute, ti);
				refptr.add(rpi);
				return rpi;
			}
		} finally {
			if (rpi != null) {
				synchronized (this) {
					rpi.needsUpdate = true;
				}
				if (room != null) {
					synchronized (room.rsUser) {
						room.rsUser.setNew(rpi);
					}
				}
			}
		}
	}

	/**
	 * Parked talkers are cleared without recording park keys, so no 7010 publish follows; the
	 * final 7001 event for the room manager marks every watched resource of the tenant and
	 * republishes them all.
	 */
	public void releaseAllResource(RoomManager roomman) {
		synchronized (this) {
			roomman.resourceParkingTalker.clear();
		}
		releaseAllRoutePublisher(roomman);
		releaseAllUserPublisher(roomman);
		postPublishUpdates(roomman);
	}

	/**
	 * Walks every route list of the manager, marks each occupied entry with state 2 and flags it,
	 * frees the slot and writes a status-board removal line. The lists themselves stay in the map,
	 * now holding only empties.
	 */
	private void releaseAllRoutePublisher(RoomManager roomman) {
		synchronized (this) {
			for (int j = roomman.targetRouteResourcePublisher.size() - 1; j >= 0; j--) {
				List refptr = (List) roomman.targetRouteResourcePublisher.getValue(j);
				if (refptr == null) {
					continue;
				}
				for (int i = refptr.size() - 1; i >= 0; i--) {
					Object o = refptr.get(i);
					if (o instanceof ResourcePublisherInfo) {
						((ResourcePublisherInfo)o).state = 2;
						((ResourcePublisherInfo)o).needsUpdate = true;
						// The slot is freed before the status-board line is written, both under
						// the same lock.
						refptr.set(i, empty);
						releaseRoutePws(roomman.tenant, ((ResourcePublisherInfo)o));
					}
				}
			}
		}
	}

	/**
	 * For each route resource in the room, every talker holding it as its route publisher is given
	 * a user resource through replaceToMyResource; the route itself stays allocated here. An
	 * exception for one route is logged and the loop moves on, and the room is marked pending so a
	 * later room-wide publish covers all the changes.
	 */
	public void switchToMyResource(RoomManager roomman, Room room) {
		ResourcePublisherInfo rpi;
		Object[] refer = null;
		int count = 0;
		synchronized (room.rsRoute) { 
			refer = room.rsRoute.getRefer();
			count = room.rsRoute.referSize();
		}
		for (int i = 0; i < count; i++) {
			rpi = (ResourcePublisherInfo) refer[i];
			if (rpi == null) {
				continue;
			}
			try {
				Object[] refer2 = null;
				int count2 = 0;
				synchronized (room.talkers) { 
					refer2 = room.talkers.getRefer();
					count2 = room.talkers.referSize();
				}
				for (int j = 0; j < count2; j++) {
					Talker ti = (Talker) refer2[j];
					if (ti != null && ti.getRouteRPI() == rpi) {
						rpi.needsUpdate = true;
						replaceToMyResource(roomman, ti);
					}
				}
			} catch (Exception e) {
				Dump.out.error("", e);
			}
		}
		room.penddingResourceUpdate = true;
	}

	/**
	 * Marks rpi with state 2 and flags it even when its slot cannot be freed, so watchers still
	 * get a final update. The slot is emptied, and the status board updated, only if it still
	 * holds this very object. A slot holding another publisher is left alone, and the error is
	 * logged unless rpi's talker has join status 12, the takeover case allowed by
	 * assignRoutePublisher.
	 */
	protected void releaseRoutePublisher(RoomManager roomman, ResourcePublisherInfo rpi) {
		synchronized (this) {
			rpi.state = 2;
			rpi.needsUpdate = true;
			List rpli = (List) roomman.targetRouteResourcePublisher.get(rpi.name);
			if (rpli == null) {
				Dump.out.error("can not find ResourcePublisherInfo " + rpi.name);
				return;
			}
			int size = rpli.size();
			if (rpi.index < size) {
				Object o = rpli.get(rpi.index);
				if (o != rpi) {
					if (o != empty) {
						if (rpi.talker == null || rpi.talker.getJoinStatus() != 12) { // error case.
							Dump.out.error("releaseRoutePublisher ... can not release " + rpi);
							Dump.out.error(" assigned="+ o);
						}
					}
				} else {
					rpli.set(rpi.index, empty);
					releaseRoutePws(roomman.tenant, rpi);
				}
			}
		}
	}


	/**
	 * Writes a removal line "tenant J name/slot" with a one-based slot: tenant t1, name trunk and
	 * index 0 give "t1 J trunk/1".
	 */
	public static void releaseRoutePws(String tenant, ResourcePublisherInfo rpi) {
		StringBuilder sb = new StringBuilder(tenant.length() + rpi.name.length() + 8);
		sb.append(tenant);
		sb.append(REMOVE_ROUTE);
		sb.append(rpi.name);
		sb.append('/');
		sb.append(rpi.index + 1);
		StatusBoard.pws(sb.toString());		
	}

	public static void updateRoutePws(String tenant, ResourcePublisherInfo rpi, Room room) {
		// format: "tenant L name/slot room tid user owner-tid"
		StringBuilder sb = new StringBuilder(tenant.length() + rpi.name.length() + 8);
		sb.append(tenant);
		sb.append(UPDATE_ROUTE);
		sb.append(rpi.name);
		sb.append('/');
		sb.append(rpi.index + 1);
		sb.append(' ');
		if (room == null) {
			sb.append('-');
		} else {
			sb.append(room.roomid);
		}
		sb.append(' ');
		Talker ti = rpi.talker;
		if (ti == null) {
			sb.append("- -");
		} else {
			sb.append(ti.tid);
			sb.append(' ');
			sb.append(ti.getUser());
		}
		sb.append(' ');
		ti = rpi.owner;
		if (ti == null) {
			sb.append('-');
		} else {
			sb.append(ti.tid);
		}
		StatusBoard.pws(sb.toString());		
	}

	/**
	 * Appended as char arrays, so each puts a space, its letter and a space between tenant and
	 * name.
	 */
	public final static char UPDATE_ROUTE[] = {' ','L',' '};
	public final static char REMOVE_ROUTE[] = {' ','J',' '};

	/**
	 * The same sweep as releaseAllRoutePublisher, for user lists and without any status-board
	 * output.
	 */
	private void releaseAllUserPublisher(RoomManager roomman) {
		synchronized (this) {

			for (int j = roomman.targetUserResourcePublisher.size() - 1; j >= 0; j--) {
				List refptr = (List) roomman.targetUserResourcePublisher.getValue(j);
				if (refptr == null) {
					continue;
				}
				for (int i = refptr.size() - 1; i >= 0; i--) {
					Object o = refptr.get(i); 
					if (o instanceof ResourcePublisherInfo) {
						((ResourcePublisherInfo)o).state = 2;
						((ResourcePublisherInfo)o).needsUpdate = true;
						refptr.set(i, empty);
					}
				}
			}
		}
	}



	/**
	 * Marks rpi with state 2 and flags it, then frees its slot only when the slot still holds this
	 * object; a mismatch is silent, unlike the route variant.
	 */
	protected void releaseUserPublisher(RoomManager roomman, ResourcePublisherInfo rpi) {
		synchronized (this) {
			rpi.state = 2;
			rpi.needsUpdate = true;
			List rpli = (List) roomman.targetUserResourcePublisher.get(rpi.name);
			if (rpli == null) {
				Dump.out.error("can not find ResourcePublisherInfo " + rpi.name);
				return;
			}
			int size = rpli.size();
			if (rpi.index < size) {
				Object o = rpli.get(rpi.index);
				if (o == rpi) {
					rpli.set(rpi.index, empty);
				}
			}
		}
	}

	/**
	 * Applied after a callee obtains the user resource userpi. Each room route whose relevant
	 * switch is on (the specifiedroute switch when its specified flag is set, the plain one
	 * otherwise) and whose holder is not a callee is handed over. Every talker using it as route
	 * publisher gets userpi, and with ROUTE_REMOVE_USER the route is also released and cleared
	 * from them. userpi.din is set when at least one route qualified.
	 */
	protected void calleeUserOverrideRoute(RoomManager roomman, Room room, Talker ti, ResourcePublisherInfo userpi, boolean callee_user_override_caller_route, boolean callee_user_override_caller_specifiedroute) {
		ResourcePublisherInfo rpi;
		Object[] refer = null;
		int count = 0;
		Object[] refer2 = null;
		int count2 = 0;
		synchronized (room.rsRoute) { 
			refer = room.rsRoute.getRefer();
			count = room.rsRoute.referSize();
		}
		synchronized (room.talkers) { 
			refer2 = room.talkers.getRefer();
			count2 = room.talkers.referSize();
		}
		Talker ti2;
		boolean bOverrideRoute = false;
		for (int i = 0; i < count; i++) {
			rpi = (ResourcePublisherInfo) refer[i];
			if (rpi== null || (rpi.specified?callee_user_override_caller_specifiedroute:callee_user_override_caller_route) == false) {
				continue;
			}
			if (!rpi.talker.isCalleeOfJoinStatus()) {
				if (RoomResourceRule.ROUTE_REMOVE_USER) {
					releaseRoutePublisher(roomman, rpi);
				}
				bOverrideRoute = true;
				for (int j = 0; j < count2; j++) {
					ti2 = (Talker) refer2[j];
					if (ti2 != null && ti2.getRouteRPI() == rpi) {
						ti2.setUserRPI(userpi);
						if (RoomResourceRule.ROUTE_REMOVE_USER) {
							ti2.clearRouteRPI();
						}
					}
				}
			}
		}
		if (bOverrideRoute) {	
			userpi.din=true;
		}
	}

	/**
	 * Applied after a callee obtains a route. Each talker holding the eligible room user resource
	 * as its user publisher is switched to callerRouterpi, and with ROUTE_REMOVE_USER the user
	 * resource is released and cleared from them. Entries whose publisher has its route flag set
	 * are not redirected.
	 */
	protected void calleeRouteOverrideCallerUser(RoomManager roomman, Room room, Talker ti, ResourcePublisherInfo callerRouterpi, boolean callee_route_override_caller_user, boolean callee_route_override_caller_specificuser) {
		ResourcePublisherInfo rpi;
		Object[] refer =  null;
		int count = 0;
		Object[] refer2 = null;
		int count2 = 0;

		synchronized (room.rsUser) { 
			refer = room.rsUser.getRefer();
			count = room.rsUser.referSize();
		}
		synchronized (room.talkers) { 
			refer2 = room.talkers.getRefer();
			count2 = room.talkers.referSize();
		}
		Talker ti2;
		// only the first user resource held by a talker in status 1 or 15 is examined
		for (int i = 0; i < count; i++) {
			rpi = (ResourcePublisherInfo) refer[i];
			if (rpi==null || rpi.talker.getJoinStatus() != 1 && rpi.talker.getJoinStatus() != 15) {
				continue;
			}
			if ((rpi.specified?callee_route_override_caller_specificuser:callee_route_override_caller_user) && !rpi.route) {
				if (RoomResourceRule.ROUTE_REMOVE_USER) {
					releaseUserPublisher(roomman, rpi);
				}
				for (int j = 0; j < count2; j++) {
					ti2 = (Talker) refer2[j];
					if (ti2!=null) {
						if (ti2.getUserRPI() == rpi) {
							ti2.setRouteRPI(callerRouterpi);
							if (RoomResourceRule.ROUTE_REMOVE_USER) {
								ti2.clearUserRPI();
							}
						}
					}
				}
			}
			// Stops after the first eligible entry even when its switch is off, so later entries
			// are never considered.
			break;
		}
	}


	/**
	 * Code 7000 publishes only this publisher's watchers, and only if needsUpdate is still set
	 * when the event is handled.
	 */
	public void postPublishUpdateRpi(ResourcePublisherInfo rpi) {
		postEvent(new EventObj(7000, rpi));
	}

	/**
	 * Code 7001 with a Room publishes every flagged route and user publisher listed in that room.
	 */
	public void postPublishUpdates(Room room) {
		postEvent(new EventObj(7001, room));
	}

	/**
	 * Code 7002 repeats the room publish with bCleanUp true, which is passed on to
	 * makeUpdatesContent.
	 */
	public void postPublishCleanUp(Room room) {
		postEvent(new EventObj(7002, room));
	}

	/**
	 * Code 7001 with a RoomManager marks every entry of every watcher of the tenant, flagged or
	 * not.
	 */
	public void postPublishUpdates(RoomManager roomman) {			
		postEvent(new EventObj(7001, roomman));
	}
	
	public void postPublishParkUpdates(RoomManager roomman) {			
		postEvent(new EventObj(7010, roomman));
	}

	/**
	 * Deferred form of the 7010 event; the handler drains everything parkUpdates holds at that
	 * time, so several park changes are published together.
	 */
	public void postPublishParkUpdatesDelay(RoomManager roomman, long millis) {			
		postEventDelay(new EventObj(7010, roomman), millis);
	}

	/**
	 * Code 7003 resends the subscription's cached content instead of building new content.
	 */
	public void postSendNotifyCached(ResourceStatusSubscribeData rssd, long delay) {
		postEventDelay(new EventObj(7003, rssd), delay);
	}

	/**
	 * Code 7004 builds fresh content for the subscription before sending it.
	 */
	public void postSendNotify(ResourceStatusSubscribeData rssd, long delay) {			
		postEventDelay(new EventObj(7004, rssd), delay);
	}

	/**
	 * Binds ti to an explicit line-key slot taken from a "name/slot" string after mapping it
	 * through the user's virtual resource map. The slot text is one-based: "trunk/3" asks for
	 * index 2, "trunk/0" also gives index 0, and an unparsable slot gives -1, meaning any free
	 * slot. No room or rule is passed, so the publisher is not put in a room list. False comes
	 * back for empty input, a string without '/', a name that is not a line key or a held slot.
	 */
	public boolean setResource(RoomManager roomman, Talker ti, String resource) {
		if (resource == null || resource.length() == 0) {
			if (Dump.DEBUG) {
				Dump.out.debug("could not find resource header " + ti);
			}
			return false;
		}
		UserInfo ui = ti.getUserInfo();
		resource = ResourceMap.toResource(ui.getUserName(), ti.getPnumber(), ui.getVirtualResourceMap(), resource);
		ResourcePublisherInfo rpi = null;
		int slot = -1;
		int index = resource.indexOf('/');
		if (index < 0) {			
			return false;
		}
		slot = StringUtil.substrToInt(resource, index + 1, resource.length(), -1);
		if (slot > 0) {
			slot--;
		}
		String targetRoute = resource.substring(0, index);
		RouteDistributorManager rdistm = roomman.sv.getRouteManager(); 
		if (rdistm.isLinekeyResource(targetRoute)) {
			rpi = assignRoutePublisher(roomman, null, targetRoute, null, ti, slot);
			if (rpi != null) {
				ti.setRouteRPI(rpi);
				return true;
			}
		}
		return false;
	}

	/**
	 * Holds a line for the talker: a wait object is attached to the talker, the route slot (and a
	 * user slot when ROUTE_REMOVE_USER is off) is reserved and published, the call is answered,
	 * and the thread blocks until doNotify or LINE_RESERVE_WAIT runs out. The finally block
	 * releases and republishes both publishers on every exit path, including interruption. When no
	 * route can be reserved, nothing is held and the method returns at once.
	 */
	public void reserveResource(RoomManager roomman, Talker ti) {
		String resource = ti.getResource();
		if (resource == null || resource.length() == 0) {
			if (Dump.DEBUG) {
				Dump.out.debug("could not find resource header " + ti);
			}
			return;
		}
		UserInfo ui = ti.getUserInfo();
		resource = ResourceMap.toResource(ui.getUserName(), ti.getPnumber(), ui.getVirtualResourceMap(), resource);
		ResourcePublisherInfo rpi = null;
		ResourcePublisherInfo rpi2 = null;
		RouteDistributorManager rdistm = roomman.sv.getRouteManager(); 
		SipTelephone phone = ti.phone;
		try {
			ReleaseReserveWaitObject rro = new ReleaseReserveWaitObject();
			ti.setObjectByInstance(ReleaseReserveObject.class, rro);
			rpi = reserveResourceLogin(roomman, resource, ti, rdistm);
			if (rpi == null) {
				return;
			}
			if (!RoomResourceRule.ROUTE_REMOVE_USER) {
				rpi2 = assignUserPublisher(roomman, roomRs.length > 0 ? roomRs[0] : null, (short) 1, ti.getUser(), ti.getRoom(), ti, false);
			}
			postPublishUpdateRpi(rpi);
			if (rpi2 != null) {
				ti.setUserRPI(rpi2);
				postPublishUpdateRpi(rpi2);
			}
			ti.getFwThread().incomingInitialized = true;
			ti.answer(LINE_RESERVE_WAIT);
			// bNotified is checked under the same monitor that doNotify uses, so a release
			// signalled before this point is not missed and the wait is skipped.
			synchronized (rro) {
				if (!rro.bNotified) {
					rro.wait(LINE_RESERVE_WAIT);
				}
			}
		} catch (InterruptedException e) {
			Dump.out.error("", e);
			return;
		} finally {
			if (rpi != null) {
				reserveResourceLogout(roomman, rpi, rdistm);
				postPublishUpdateRpi(rpi);
			}
			if (rpi2 != null) {
				reserveResourceLogout(roomman, rpi2, rdistm);
				postPublishUpdateRpi(rpi2);
			}
		}
	}

	/**
	 * Parses "name/slot" like setResource and assigns a route slot under the first rule, but only
	 * for names that have a route array; here too "x/0" gives index 0 and an unparsable slot gives
	 * -1.
	 */
	protected ResourcePublisherInfo reserveResourceLogin(RoomManager roomman, String resource, Talker ti, RouteDistributorManager rdistm) {
		ResourcePublisherInfo rpi = null;
		int slot = -1;
		int index = resource.indexOf('/');
		if (index < 0) {
			return null;
		}
		slot = StringUtil.substrToInt(resource, index + 1, resource.length(), -1);
		if (slot > 0) {
			slot--;
		}
		String targetRoute = resource.substring(0, index);
		if (rdistm.getRouteArrayByResource(targetRoute) ==  null) {
			return null;
		} else {
			rpi = assignRoutePublisher(roomman, roomRs.length > 0 ? roomRs[0] : null, targetRoute, null, ti, slot);
		}
		return rpi;
	}

	/**
	 * Picks the release path from the publisher's route flag.
	 */
	protected void reserveResourceLogout(RoomManager roomman, ResourcePublisherInfo rpi, RouteDistributorManager rdistm) {
		if (rpi.route) {
			releaseRoutePublisher(roomman, rpi);
		} else {
			releaseUserPublisher(roomman, rpi);
		}
	}
	
	/**
	 * The same dispatch as reserveResourceLogout, for callers outside the reservation flow.
	 */
	public void releasePublisher(RoomManager roomman, ResourcePublisherInfo rpi) {
		if (rpi.route) {
			releaseRoutePublisher(roomman, rpi);
		} else {
			releaseUserPublisher(roomman, rpi);
		}
	}

	public void replaceJoin(Room room) {
		if (room.rrr == null) {
			return;
		}
		boolean bUpdate = false;
		if (room.rrr.refer_replace_turnoff_route) {			
		}
		if (room.penddingResourceUpdate) {
			return;
		}
		if (bUpdate) {
			postPublishUpdates(room);
		}
	}

	public void beforeReferTransfer(Room room) {
		if (room.rrr == null) {
			return;
		}
		if (room.rrr == null) {
			return;
		}
		boolean bUpdate = false;
		if (room.rrr.refer_noreplace_turnoff_route) {
		}
		if (room.penddingResourceUpdate) {
			return;
		}
		if (bUpdate) {
			postPublishUpdates(room);
		}
	}

	/**
	 * Only the main talker sees the room's seized route; every other talker gets null.
	 */
	public static ResourcePublisherInfo getReservedRoute(Room room, Talker ti) {
		if (ti.isMainTalker()) {
			return room.rpiSeized;
		} else {
			return null;
		}
	}

	/**
	 * Gives ti a user resource under the last configured rule with policy 1; the talker's route
	 * publisher is left as it is. The room is marked pending so the change is published with the
	 * rest of the room update.
	 */
	public void replaceToMyResource(RoomManager roomman, Talker ti) {
		ResourcePublisherInfo rpi = assignUserPublisher(roomman, roomRs.length > 0 ? roomRs[roomRs.length-1] : null, (short) 1, ti.getUser(), ti.getRoom(), ti, false);
		if (rpi != null) {
			ti.setUserRPI(rpi);
			Room room = ti.getRoom();
			if (room != null) {
				room.penddingResourceUpdate = true;
			}
		}
	}

	/**
	 * On pickup, moves ti from a user resource to a route already held in the room. Nothing
	 * happens when ti's route publisher has its route flag set, or when the room has more than two
	 * main talkers. The first room route not used by another talker on someone else's behalf is
	 * chosen, and ti's old non-route publisher is released as a user resource before the switch.
	 */
	public void switchToRouteResourceWhenCallPickup(RoomManager roomman, Talker ti, Room room) {
		ResourcePublisherInfo rpi = ti.getRouteRPI();
		if (rpi != null && rpi.route) {
			return;
		}
		Object[] refer =  null;
		int count = 0;
		synchronized (room.talkers) { 
			refer = room.talkers.getRefer();
			count = room.talkers.referSize();
		}
		ResourcePublisherInfo rpi0 = null;
		if (room.getMainTalkerCount() <= 2) {
			Object[] rprefer = null;
			int rpcount = 0;
			synchronized (room.rsRoute) { 
				rprefer = room.rsRoute.getRefer();
				rpcount = room.rsRoute.referSize();
			}
			search: for (int i = 0; i < rpcount; i++) {
				ResourcePublisherInfo rpi1 = (ResourcePublisherInfo) rprefer[i];
				if (rpi1 != null) {
					for (int j = 0; j < count; j++) {
						Talker ti2 = (Talker) refer[j];
						if (ti2 != null && ti2 != ti) {
							ResourcePublisherInfo rpi2 = ti2.getRouteRPI();
							if (rpi2 != null && rpi2 == rpi1 && rpi2.talker != ti2) {
								//Joinpark and replace case.
								continue search;
							}
						}
					}
					rpi0 = rpi1;
					break;
				}
			}
		}
		if (rpi0 != null) {
			if (rpi != null) {
				releaseUserPublisher(roomman, rpi);
			}
			ti.setRouteRPI(rpi0);
			room.penddingResourceUpdate = true;
		}
	}

	/**
	 * Decides at call setup which resources a talker holds, using the room's pinned rule or the
	 * first matching rule. It returns false only when a rule demands disconnection for lack of
	 * resources; it returns true otherwise, including when no rule matches or the talker is
	 * already bound. Callees (join status 100 or above) and callers follow separate branches, and
	 * bMultiTalker selects the callee2_/caller2_ variant of each rule setting.
	 */
	public boolean loginTalkerResource(Talker ti, boolean bMultiTalker) {
		// Already bound: with ROUTE_REMOVE_USER either publisher counts, otherwise only a user
		// publisher does.
		if (RoomResourceRule.ROUTE_REMOVE_USER) {
			if (ti.getRouteRPI() != null || ti.getUserRPI() != null) {
				return true;
			}
		} else {
			if (ti.getUserRPI() != null) {
				return true;
			}
		}
		if (ti instanceof Recorder) {
			return true;
		}
		Room room = ti.getRoom();
		RoomManager roomman = room.roomman;
		String targetroute = "";
		boolean bLineKey = false;
		if (ti.matchRouteResource != null) {
			targetroute = ti.matchRouteResource;
			RouteDistributor rdist = ti.getRouteDistributor();
			if (rdist != null) {
				bLineKey = rdist.isLineKey();
			}
		}
		// The non-short-circuit & evaluates both sides with the same result as &&; the route is
		// cleared unless the distributor is a line key.
		if (IGNORE_ARS_OF_NON_EXTERNALLINE & !bLineKey) {
			targetroute = "";
		}
		String targetuser = "";
		String line = "";
		int slot = -1;
		// Only User talkers supply a user name and a requested line. The line is mapped and split
		// at the first '/': "trunk/2" gives line "trunk" and slot 1, while "trunk/0" or an
		// unparsable slot gives -1. With no '/', slot stays -1 and the whole string is the line.
		if (ti.isUser()) {
			User user = (User) ti;
			targetuser = user.getUser();
			line = user.getResource();
			if (line != null && line.length() > 0) {
				UserInfo ui = ti.getUserInfo();
				line = ResourceMap.toResource(targetuser, ti.getPnumber(), ui.getVirtualResourceMap(), line);
				int index = line.indexOf('/');
				if (index >= 0) {
					slot = StringUtil.substrToInt(line, index + 1, line.length(), 0) - 1;
					line = line.substring(0, index);
				}
			}
		}
		RoomResourceRule rr;
		
		// A rule with apply_after is pinned to the room, so later talkers in the room reuse it
		// even if they would match a different rule.
		if (room.rrr == null) {
			rr = getResourceRule(targetroute, targetuser, line, ti.isCalleeOfJoinStatus(), bLineKey);
			if (rr == null) {
				return true;
			}
			if (rr.apply_after) {
				room.rrr = rr;
			}
		} else {
			rr = room.rrr;
		}
		if (rr == null) {	
			return true;
		}
		short status = ti.getJoinStatus();

		ResourcePublisherInfo rpi = null;	// user resource
		ResourcePublisherInfo rpi2 = null;	// route resource

		boolean bUpdate = false;

		if (status >= 100) {
			// Each callee setting comes from the callee2_ variant for an extra talker in the room
			// and from the callee_ variant otherwise.
			boolean callee_use_another_route = bMultiTalker ? rr.callee2_use_another_route : rr.callee_use_another_route;
			boolean callee_user_override_caller_route = bMultiTalker ? rr.callee2_user_override_caller_route : rr.callee_user_override_caller_route;
			boolean callee_route_enabled = bMultiTalker && rr.callee2_route_enabled || !bMultiTalker && rr.callee_route_enabled;
			
			if (DEBUG_SWITCH_LINEKEY) Dump.out.info("ResourceManager.loginTalkerResource() 1 try switching.. " + ti + ";" + bMultiTalker + ";" + room.rsRoute.objectCount());
			// Special case for an extra user callee whose number has an SLA subscription, in a
			// room that already holds route resources. It becomes a single callee with route
			// settings forced on when some talker has bPhoneActionTransfer 2 or 3 and no other
			// SLA-backed user talker with a phone is in a join status other than 100.
			if (SWITCH_LINEKEY && bMultiTalker && ti.isUser() && room.rsRoute.objectCount() > 0) {
				User ui = (User)ti;
				if (DEBUG_SWITCH_LINEKEY) Dump.out.info("ResourceManager.loginTalkerResource() 2, pnumber="+ui.pnumber);
				if (ui.pnumber != null && FwService.rscman.getSlaInterface(ui.pnumber) !=null) {
					boolean bTalkingFlg = false;
					boolean bAa = false;
					Object[] refer = null;
					int count = 0;
					synchronized (room.talkers) { 
						refer = room.talkers.getRefer();
						count = room.talkers.referSize();
					}
					for (int i = 0; i < count; i++) {
						Talker ti2 = (Talker) refer[i];
						if (ti2 != null) {
							// transfer in progress
							if (ti2.bPhoneActionTransfer == 2 ||
									ti2.bPhoneActionTransfer == 3	) {
								bAa = true;
							}
							if (DEBUG_SWITCH_LINEKEY) Dump.out.info("ResourceManager.loginTalkerResource() 2, ti.bPhoneActionTransfer="+ti2.bPhoneActionTransfer + ";bAa="+bAa);
							if (ti2 != ui && ti2.isUser() && (ti2.phone != null)) {
								short sts = ti2.getJoinStatus();
								if (((User)ti2).pnumber != null && sts != 100 && FwService.rscman.getSlaInterface(((User)ti2).pnumber) != null) {
									bTalkingFlg = true;
									if (DEBUG_SWITCH_LINEKEY) Dump.out.info("ResourceManager.loginTalkerResource() 3, bTalkingFlg=true; sts="+sts);
									break;
								}
							}
						}
					}
					if (!bTalkingFlg && bAa) {
						bMultiTalker = false;
						callee_use_another_route = true;
						callee_user_override_caller_route = false;
						callee_route_enabled = true;
						if (DEBUG_SWITCH_LINEKEY) Dump.out.info("ResourceManager.loginTalkerResource() 4, flag set."+targetroute);
					}
				}
			}
			
			// Read after the special case above, so a cleared bMultiTalker makes these come from
			// the single-callee settings too.
			boolean callee_route_override_caller_user = bMultiTalker ? rr.callee2_route_override_caller_user : rr.callee_route_override_caller_user;
			boolean callee_route_override_caller_specificuser = bMultiTalker ? rr.callee2_route_override_caller_specificuser : rr.callee_route_override_caller_specificuser;
			boolean callee_user_override_caller_specifiedroute = bMultiTalker ? rr.callee2_user_override_caller_specifiedroute : rr.callee_user_override_caller_specifiedroute;
			boolean callee_both_enabled = bMultiTalker ? rr.callee2_both_enabled : rr.callee_both_enabled;
			boolean callee_priority_route = bMultiTalker ? rr.callee2_priority_route : rr.callee_priority_route;
			boolean callee_user_enabled = bMultiTalker ? rr.callee2_user_enabled : rr.callee_user_enabled;
			
			// Only the main talker may get a route; other talkers go straight to the user step.
			if (ti.isMainTalker()) {
				if (callee_route_enabled && targetroute.length() > 0) {
					// With callpark_turnon_route, rpi2 becomes the first non-null entry of
					// room.rsRoute, the route the room already holds.
					if (status == 105) {	// pick up park 
						if (rr.callpark_turnon_route) {
							Object[] refptrTi = null;
							int countTi = 0;
							synchronized (room.talkers) { 
								refptrTi = room.talkers.getRefer();
								countTi = room.talkers.referSize();
							}
							Object[] refer = null;
							int count = 0;
							synchronized (room.rsRoute) { 
								refer = room.rsRoute.getRefer();
								count = room.rsRoute.referSize();
							}
							for (int i = 0; i < count; i++) {
								ResourcePublisherInfo rpi3 = (ResourcePublisherInfo) refer[i];
								if (rpi3 == null) {
									continue;
								}
								for (int j = 0; j < countTi; j++) {
									Talker ti2 = (Talker) refptrTi[j];
									if (ti2 != null) {
										ResourcePublisherInfo rpi4 = ti2.getRouteRPI();
										if (rpi4 != null && rpi4 == rpi3 && rpi4.talker != ti2) {
										}
									}
								}
								rpi2 = rpi3;
								break;
							}
						}
					} else if (callee_priority_route || callee_both_enabled || targetuser.length() == 0) {
						// A room route is reused only when it is specified, its name differs from
						// its holder's own matched route but equals targetroute, and its holder is
						// not a callee; ti then becomes its talker. Every other case falls through
						// to a fresh slot on targetroute.
						Object[] refer = null;
						int count = 0;
						synchronized (room.rsRoute) { 
							refer = room.rsRoute.getRefer();
							count = room.rsRoute.referSize();
						}
						for (int i = 0; i < count; i++) {
							ResourcePublisherInfo rpi3 = (ResourcePublisherInfo) refer[i];
							if (rpi3 == null) {
								continue;
							}
							rpi2 = rpi3;
							if (rpi2.talker.isCalleeOfJoinStatus()) {
								rpi2 = null;
							} else if (rpi2.specified && !rpi2.name.equals(rpi2.talker.matchRouteResource)) {
								if (rpi2.name.equals(targetroute)) {
									rpi2.talker = ti;
									break;
								}
								rpi2 = null;
							} else {
								rpi2 = null;
							}
						}
						if (rpi2 == null) {
							rpi2 = assignRoutePublisher(roomman, rr, targetroute, room, ti, -1);
						}
					}
				}
				if (rpi2 == null) {
					// No route yet: optionally share the first room route held by a non-callee,
					// without changing its talker; failing that, take over a room route named
					// targetroute whose holder is a non-callee that did not match that route
					// itself.
					if (callee_use_another_route) { 
						Object[] refer = null;
						int count = 0;
						synchronized (room.rsRoute) { 
							refer = room.rsRoute.getRefer();
							count = room.rsRoute.referSize();
						}
						for (int i = 0; i < count; i++) {
							ResourcePublisherInfo rpi3 = (ResourcePublisherInfo) refer[i];
							if (rpi3 == null) {
								continue;
							}
							rpi2 = rpi3;
							if (!rpi2.talker.isCalleeOfJoinStatus()) {
								break;
							}
							rpi2 = null;
						}
					}
					if (rpi2 == null && targetroute.length() > 0) {
						Object[] refer = null;
						int count = 0;
						synchronized (room.rsRoute) { 
							refer = room.rsRoute.getRefer();
							count = room.rsRoute.referSize();
						}
						for (int i = 0; i < count; i++) {
							ResourcePublisherInfo rpi3 = (ResourcePublisherInfo) refer[i];
							if (rpi3 == null) {
								continue;
							}
							rpi2 = rpi3;
							if (rpi2.name.equals(targetroute) && false == rpi2.name.equals(rpi2.talker.matchRouteResource)) {
								if (!rpi2.talker.isCalleeOfJoinStatus()) {
									rpi2.talker = ti;
									break;
								}
								rpi2 = null;
							} else {
								rpi2 = null;
							}
						}
					}
				} else if (callee_route_override_caller_specificuser || callee_route_override_caller_user) {
					// The caller's user resource is overridden by the route only for join status
					// exactly 100.
					if (status == 100) {
						calleeRouteOverrideCallerUser(roomman, room, ti, rpi2, callee_route_override_caller_user, callee_route_override_caller_specificuser);
					}
				}
			}
			// A user resource is tried unless route priority already produced a route that will
			// replace it. For example, with callee_priority_route true, callee_both_enabled false,
			// rpi2 found and ROUTE_REMOVE_USER on, this step is skipped.
			if (callee_user_enabled && targetuser.length() > 0 && (!callee_priority_route || callee_both_enabled ||rpi2 == null || !RoomResourceRule.ROUTE_REMOVE_USER)) {
				rpi = assignUserPublisher(roomman, rr, rr.callee_multiline_user_policy, targetuser, room, ti, false);
				if (rpi == null) {
					// With neither resource and disconnect_noresource set, false tells the caller
					// to drop the call, and nothing is published.
					if (rpi2 == null && rr.disconnect_noresource) {
						return false;
					}
				} else if (callee_user_override_caller_specifiedroute || callee_user_override_caller_route) {
					calleeUserOverrideRoute(roomman, room, ti, rpi, callee_user_override_caller_route, callee_user_override_caller_specifiedroute);
				}
			}
			// With ROUTE_REMOVE_USER a talker ends with at most one publisher. The route wins when
			// there is no user resource or routes have priority, the user resource is kept
			// otherwise, and only a bound route triggers the room publish.
			if (RoomResourceRule.ROUTE_REMOVE_USER) {
				if (rpi2 != null) {
					if (rpi == null || callee_priority_route) {
						rpi2.needsUpdate = true;
						ti.setRouteRPI(rpi2);
					}
				}
				if (ti.getRouteRPI() == null && rpi != null) {
					ti.setUserRPI(rpi);
				}
				if (ti.getRouteRPI() != null) {
					bUpdate = true;
				}
			} else {
				// Without ROUTE_REMOVE_USER the route is bound only under route priority, and the
				// user resource is always bound when present, so a talker can hold both.
				if (rpi2 != null && callee_priority_route) {
					rpi2.needsUpdate = true;
					ti.setRouteRPI(rpi2);
				}
				if (rpi != null) {
					ti.setUserRPI(rpi);
				}
				if (ti.getRouteRPI() != null || ti.getUserRPI() != null) {
					bUpdate = true;
				}
			}
		} else {
			boolean caller_route_enabled = bMultiTalker ? rr.caller2_route_enabled : rr.caller_route_enabled;
			boolean caller_priority_route = bMultiTalker ? rr.caller2_priority_route : rr.caller_priority_route;
			boolean caller_both_enabled = bMultiTalker ? rr.caller2_both_enabled : rr.caller_both_enabled;
			boolean caller_priority_route_specified = bMultiTalker ? rr.caller2_priority_route_specified : rr.caller_priority_route_specified;
			boolean caller_user_enabled= bMultiTalker ? rr.caller2_user_enabled : rr.caller_user_enabled;
			boolean caller_priority_user_specified = bMultiTalker ? rr.caller2_priority_user_specified : rr.caller_priority_user_specified ;

			// acceptLine means the requested line is a line-key resource; acceptUser means a line
			// was requested but it names something else, which is then used as a user resource.
			boolean acceptLine = line != null && line.length() > 0 && roomman.sv.getRouteManager().isLinekeyResource(line);
			boolean acceptUser = line != null && line.length() > 0 && !acceptLine;

			if (Dump.DEBUG) {
				Dump.out.debug(caller_route_enabled + ";" + targetroute);
			}
			boolean bUsedReplaceFromFlg = false;
			// Park pickup (status 3) and call pickup (status 2) try to reuse a route the room
			// already holds instead of allocating one; && binds tighter than ||, so each rule flag
			// pairs with its own status.
			if (rr.callpark_turnon_route == true && (status == 3) || rr.callpickup_turnon_route == true && status == 2) {
				InviteHandler siph = (InviteHandler) ti.phone.getSIPhandler();
				boolean releasable = false;

				// Without an SLA flag on the SIP handler, the talker's number decides. A
				// LineStatusSubscribeData subscription always allows reuse, while the other three
				// listed types need stored IncomingInfo or replacesSupported() returning 1. In
				// that last case the talker is marked needReplaceFrom, and a try-replace event is
				// posted at the end.
				if (siph == null || siph.getSlaInterface() == null) {
					SlaInterface sla = FwService.rscman.getSlaInterface(ti.getPnumber());
					if (sla != null) {
						if (sla instanceof LineStatusSubscribeData) {
							releasable = true;
						} else if (sla instanceof CallInfoStatusSubscribeData || sla instanceof NttCentrexSubscribeData || sla instanceof NakayoLineKeyControlSubscribeData) {
							RoomManager.IncomingInfo iinfo = (RoomManager.IncomingInfo)ti.getObjectByInstance(RoomManager.IncomingInfo.class);
							if (iinfo != null) {
								releasable = true;
							} else {
								if (ti.replacesSupported() == 1) {
									((User)ti).needReplaceFrom = true;
									bUsedReplaceFromFlg = true;
									releasable = true;
								}
							}
						}
					}
				} else {
					releasable = true;	
					//siph.getSlaInterface() is used only as flag.
				}
				if (releasable) {
					Object[] refer = null;
					int count = 0;
					synchronized (room.talkers) {
						refer = room.talkers.getRefer();
						count = room.talkers.referSize();
					}
					Object[] rprefer = null;
					int rpcount = 0;
					synchronized (room.rsRoute) { 
						rprefer = room.rsRoute.getRefer();
						rpcount = room.rsRoute.referSize();
					}
					// Picks the first room route that no other talker uses on someone else's
					// behalf; talkers in SLA parking do not count as users, nor, when ti's status
					// is 2, talkers without an assigned call type.
					for (int i = 0; i < rpcount; i++) {
						ResourcePublisherInfo rpi3 = (ResourcePublisherInfo) rprefer[i];
						if (rpi3 == null) {
							continue;
						}
						boolean bInUseByAnother = false;
						for (int j = 0; j < count; j++) {
							Talker ti2 = (Talker) refer[j];
							if (ti2 != null) {
								ResourcePublisherInfo rpi4 = ti2.getRouteRPI();
								if (rpi4 == rpi3 && rpi4.talker != ti2) {
									if (ti2.getObjectByInstance(Room.SlaParking.class) == null 
											&& !(status == 2 && !ti2.isCallTypeAssigined())
											) {
										bInUseByAnother = true;
										break;
									}
								}
							}
						}
						if (!bInUseByAnother) {
							rpi2 = rpi3;
							break;
						}
					}
				}
			} else if (caller_route_enabled && (targetroute.length() > 0 || acceptLine) && (caller_priority_route || caller_both_enabled || 
					(targetuser.length() == 0 && !acceptUser))) {
				
				// Reached only when targetroute is set or acceptLine holds, so an empty
				// targetroute implies an accepted line. The requested line and slot are reused
				// when the room already holds that exact entry, or else that slot is assigned; the
				// plain case takes any free slot on targetroute.
				if (caller_priority_route_specified && acceptLine || targetroute.length() == 0) {
					Object[] refer = null;
					int count = 0;
					synchronized (room.rsRoute) { 
						refer = room.rsRoute.getRefer();
						count = room.rsRoute.referSize();
					}
					for (int i = 0; i < count; i++) {
						ResourcePublisherInfo rpi3 = (ResourcePublisherInfo) refer[i];
						if (rpi3 != null && line.equals(rpi3.name) && rpi3.index == slot)  {
							rpi2 = rpi3;
							break;
						}
					}
					if (rpi2 == null) {
						rpi2 = assignRoutePublisher(roomman, rr, line, room, ti, slot);
					}
				} else {
					rpi2 = assignRoutePublisher(roomman, rr, targetroute, room, ti, -1);
				}
			}
			// Mirrors the callee test: this step is skipped only when route priority already
			// produced a route that will replace it under ROUTE_REMOVE_USER.
			if (caller_user_enabled && (targetuser.length() > 0 || acceptUser) && (!caller_priority_route || caller_both_enabled || rpi2 == null || !RoomResourceRule.ROUTE_REMOVE_USER)) {
				// The requested line is used as the user name, with the specified flag set, when
				// caller_priority_user_specified and acceptUser hold or no target user is known.
				if (caller_priority_user_specified && acceptUser || targetuser.length() == 0) {
					rpi = assignUserPublisher(roomman, rr, rr.caller_multiline_user_policy, line, room, ti, true);
				} else {
					rpi = assignUserPublisher(roomman, rr, rr.caller_multiline_user_policy, targetuser, room, ti, false);
				}
				if (rpi == null && rr.disconnect_noresource) {
					return false;
				}	
			}
			// Binding follows the callee rules, but here either bound publisher triggers the room
			// publish.
			if (RoomResourceRule.ROUTE_REMOVE_USER) {
				if (rpi2 != null && (rpi == null || caller_priority_route)) {
					ti.setRouteRPI(rpi2);
				}
				if (ti.getRouteRPI() == null && rpi != null) {
					ti.setUserRPI(rpi);
				}
			} else {
				if (rpi2 != null && caller_priority_route) {
					ti.setRouteRPI(rpi2);
				}
				if (rpi != null) {
					ti.setUserRPI(rpi);
				}
			}
			if (ti.getRouteRPI() != null || ti.getUserRPI() != null) {
				bUpdate = true;
			}
			// Posted for the needReplaceFrom case set above, after the talker's publishers are
			// bound.
			if (bUsedReplaceFromFlg) {
				room.postEventTryReplace(PbxEvent.eventTryReplace);
			}
		}
		// While the room has a pending update, no event is posted here; the changes stay flagged
		// with needsUpdate for that room-wide publish.
		if (room.penddingResourceUpdate) {
			return true;
		}
		if (bUpdate) {
			postPublishUpdates(room);
		}
		return true;
	}

	/**
	 * Sets state 7 on both of the talker's publishers and publishes each; publishers already in
	 * state 2 keep that state and are not published.
	 */
	public void stateConfirmed(RoomManager roomman, Room room, Talker ti) {
		if (!PUBLISH_CONFIRMED) {
			return;
		}
		boolean bUpdate = false;
		ResourcePublisherInfo rpi = ti.getRouteRPI();
		if (rpi != null) {
			synchronized (this) {
				if (rpi.state != 2) {					
					rpi.state = 7;
					rpi.needsUpdate = true;
					bUpdate = true;
				}
			}
			if (bUpdate) {
				postPublishUpdateRpi(rpi);
			}
		}
		rpi = ti.getUserRPI();
		if (rpi != null) {
			bUpdate = false;
			synchronized (this) {
				if (rpi.state != 2) {
					rpi.state = 7;
					rpi.needsUpdate = true;
					bUpdate = true;
				}
			}
			if (bUpdate) {
				postPublishUpdateRpi(rpi);
			}
		}
	}

	/**
	 * Releases the talker's resources in its room and, when that room has a redirect target, there
	 * too. When the Setting flag checked here is on, a user whose number has a line-info
	 * subscription of the type checked here also gets a fresh notify posted with delay 1 (code
	 * 7004).
	 */
	public void logoutTalkerResource(RoomManager roomman, Talker ti) {
		Room room = ti.getRoom();
		logoutTalkerResource(roomman, ti, room);
		Room room2 = room.redirect;
		if (room2 != null) {
			logoutTalkerResource(roomman, ti, room2);
		}
		if (Setting.INOCOVA) {
			if (ti instanceof User) {
				String pnumber = ((User)ti).pnumber;
				if (pnumber != null) {
					SlaInterface sla = FwService.rscman.getSlaInterface(pnumber);
					if (sla instanceof InocovaLineInfoSubscribeData) {
						postSendNotify(((InocovaLineInfoSubscribeData)sla), 1);
					}
				}
			}
		}
	}

	/**
	 * With RSC_LIFETIME, every route and user publisher in the room whose talker is ti is released
	 * and cleared from all talkers using it. Otherwise only ti's route publisher is handled. When
	 * ti is its talker, it is released and cleared from everyone. When ti only shares it, it is
	 * released and cleared from ti only if no other talker still uses it. In this mode ti's user
	 * publisher is not touched.
	 */
	private void logoutTalkerResource(RoomManager roomman, Talker ti, Room room) {
		Object[] refer = null;
		int count = 0;
		ResourcePublisherInfo rpi = null;

		boolean bUpdate = false;

		Object[] refer2 = null;
		int count2 = 0;

		// The talker list is copied first so both branches can scan it outside the room lock.
		synchronized (room.talkers) { 
			refer2 = room.talkers.getRefer();
			count2 = room.talkers.referSize();
		}

		if (RoomResourceRule.RSC_LIFETIME) {
			synchronized (room.rsRoute) { 
				refer = room.rsRoute.getRefer();
				count = room.rsRoute.referSize();
			}
			for (int i = 0; i < count; i++) {
				rpi = (ResourcePublisherInfo) refer[i];
				if (rpi != null && rpi.talker == ti) {
					bUpdate = true;
					releaseRoutePublisher(roomman, rpi);
					for (int j = 0; j < count2; j++) {
						Talker ti2 = (Talker) refer2[j];
						if (ti2 != null && ti2.getRouteRPI() == rpi) {
							ti2.clearRouteRPI();
						}
					}
				}
			}
			synchronized (room.rsUser) { 
				refer = room.rsUser.getRefer();
				count = room.rsUser.referSize();
			}
			for (int i = 0; i < count; i++) {
				rpi = (ResourcePublisherInfo) refer[i];
				if (rpi != null && rpi.talker == ti) {
					bUpdate = true;
					releaseUserPublisher(roomman, rpi);
					for (int j = 0; j < count2; j++) {
						Talker ti2 = (Talker) refer2[j];
						if (ti2 != null && ti2.getUserRPI() == rpi) {
							ti2.setUserRPI(null);
						}
					}
				}
			}
		} else {
			rpi = ti.getRouteRPI();
			if (rpi != null) {	
				bUpdate = true;
				boolean release = true;
				if (ti != rpi.talker) {
					for (int j = 0; j < count2; j++) {
						Talker ti2 = (Talker) refer2[j];
						if (ti2 !=null && ti2 != ti && ti2.getRouteRPI() == rpi) {
							release = false;
							break;
						}
					}
					if (release) {
						if (rpi.route) {
							releaseRoutePublisher(roomman, rpi);
						} else {
							releaseUserPublisher(roomman, rpi);
						}
						ti.clearRouteRPI();
					}
				} else {
					if (rpi.route) {
						releaseRoutePublisher(roomman, rpi);
					} else {
						releaseUserPublisher(roomman, rpi);
					}
					for (int j = 0; j < count2; j++) {
						Talker ti2 = (Talker) refer2[j];
						if (ti2 != null && ti2.getRouteRPI() == rpi) {
							ti2.clearRouteRPI();
						}
					}
				}
			}
		}

		// A room with a pending update is left to that publish; otherwise a 7001 event is posted
		// only if something was released.
		if (!room.penddingResourceUpdate && bUpdate) {
			postPublishUpdates(room);
		} else {
			Dump.out.debug(ti);
		}
	}

	/**
	 * Frees everything the room holds: parked talkers first (posting 7010 when any), then every
	 * route and user publisher listed in the room. No 7001 event is posted here.
	 */
	public void logoutRoomResource(RoomManager roomman, Room room) {
		removePark(roomman, room);
		Object[] refer = null;
		int count = 0;
		synchronized (room.rsRoute) { 
			refer = room.rsRoute.getRefer();
			count = room.rsRoute.referSize();
		}
		for (int i = 0; i < count; i++) {
			ResourcePublisherInfo rpi = (ResourcePublisherInfo) refer[i];
			if (rpi != null) {
				releaseRoutePublisher(roomman, rpi);
			}
		}
		synchronized (room.rsUser) { 
			refer = room.rsUser.getRefer();
			count = room.rsUser.referSize();
		}
		for (int i = 0; i < count; i++) {
			ResourcePublisherInfo rpi = (ResourcePublisherInfo) refer[i];
			if (rpi != null) {
				releaseUserPublisher(roomman, rpi);
			}
		}
	}

	public void eventSubscribeRefresh(SubscribeData sdt) {	
		try {
			postEvent(new EventObj(6001, sdt));
		} catch (Exception e) {
			Dump.out.error("", e);
		}
	}


	// return false -> 480 release	
	public boolean lineSeize(LineSeizeSubscribeData sdt) {
		// Seizes a line for a subscription. The talker gets join status 12, which lets a later
		// call of the same user take over the seized route slot in assignRoutePublisher, and an
		// unsubscribe release object is attached. A 7020 event posted LINE_RESERVE_WAIT later
		// releases the seize and unsubscribes, so every successful seize ends on its own. Any
		// exception is logged and reported as false.
		try {
			if (sdt.roomman == null) {
				return false;
			}
			TalkerManager tm = sdt.roomman.tm;
			Talker ti = tm.getTalker(sdt.pbxuser, sdt.targetuser, sdt.vPbxUser, tm.getUserInfo(sdt.vPbxUser));
			if (ti == null || !ti.isUser()) {
				return false;
			}
			ti.setJoinStatus((short) 12);
			ReleaseReserveObject rro = new ReleaseReserveUnsubscribeObject(sdt);
			ti.setObjectByInstance(ReleaseReserveObject.class, rro);
			ResourcePublisherInfo rpi = null;

			if (!(sdt instanceof LineSeizeStatusSubscribeData)) {
				NakayoLineSeizeSubscribeData nsdt = (NakayoLineSeizeSubscribeData)sdt;
				nsdt.subscribeInit();
				// Tries each switched-on resource in order and keeps the first that can be
				// reserved; the stored index is zero-based, so 1 is added to form the one-based
				// "name/slot" string.
				for (int i=0; i<nsdt.vresourcename.length; i++) {
					if (nsdt.bOnOff[i]) {
						((User)ti).pnumber = sdt.pbxuser;
						rpi = reserveResourceLogin(sdt.roomman, nsdt.vresourcename[i] + '/' + (nsdt.vresourceindex[i]+1), ti, sdt.roomman.sv.getRouteManager());
						if (rpi != null) {
							break;
						}
					}
				}
				if (rpi == null) {
					nsdt.release();
				}
			} else {
				LineSeizeStatusSubscribeData lsdt = (LineSeizeStatusSubscribeData) sdt;
				rpi = reserveResourceLogin(sdt.roomman, lsdt.vresourcename + '/' + (lsdt.vresourceindex+1), ti, sdt.roomman.sv.getRouteManager());
			}
			if (rpi == null) {
				return false;
			}
			ResourcePublisherInfo rpi2 = null;
			if (!RoomResourceRule.ROUTE_REMOVE_USER) {
				rpi2 = assignUserPublisher(sdt.roomman, roomRs.length > 0 ? roomRs[0] : null, (short) 1, ti.getUser(), ti.getRoom(), ti, false);
			}
			sdt.rpi = rpi;
			sdt.rpiUser = rpi2;
			postPublishUpdateRpi(rpi);
			if (rpi2 != null) {
				ti.setUserRPI(rpi2);
				postPublishUpdateRpi(rpi2);
			}
			postEventDelay(new EventObj(7020, sdt), LINE_RESERVE_WAIT);
			return true;
		} catch(Exception e) {
			Dump.out.error("", e);
		}
		return false;
	}

	/**
	 * Taking and clearing both publishers under the subscription's lock makes the release happen
	 * once: when the expiry event and an unsubscribe both arrive, the second caller finds nulls.
	 */
	public void releaseLineSeize(LineSeizeSubscribeData sdt) {
		ResourcePublisherInfo rpi;
		ResourcePublisherInfo rpiUser;
		synchronized(sdt) {
			rpi = sdt.rpi;
			sdt.rpi = null;
			rpiUser = sdt.rpiUser;
			sdt.rpiUser = null;
		}
		if (rpi != null) {
			reserveResourceLogout(sdt.roomman, rpi, sdt.roomman.sv.getRouteManager());
			postPublishUpdateRpi(rpi);
		}
		if (rpiUser != null) {
			reserveResourceLogout(sdt.roomman, rpiUser, sdt.roomman.sv.getRouteManager());
			postPublishUpdateRpi(rpiUser);
		}
	}


	/**
	 * A LineSeizeStatus seize runs at once and answers 480 when it fails. The other seize type
	 * always answers 200 and returns false. Manual subscriptions answer with their own error code,
	 * and every non-seize subscription gets a 6000 registration event. The return value is true
	 * only for a successful LineSeizeStatus seize or a non-manual subscription; exceptions are
	 * logged and give false.
	 */
	public boolean eventSubscribeRequired(SubscribeData sdt) {
		boolean bManualSubscribe = false;
		try {
			if (sdt.lineseize()) {
				if (sdt instanceof LineSeizeStatusSubscribeData) {
					LineSeizeStatusSubscribeData ls = (LineSeizeStatusSubscribeData)sdt;
					if (false == lineSeize(ls)) {
						ls.frame.env.setStr("net.sip.subscribe.response.reject.subscribe", "480");	//TOO BUSY
						return false;
					}
					return true;
				} else {
					NakayoLineSeizeSubscribeData nls = (NakayoLineSeizeSubscribeData)sdt;
					if (nls.trySeize()) {
						lineSeize(nls);
						postEvent(new EventObj(6001, sdt));
					}
					// trySeize is asked again after the attempt; if it now reports false, every
					// seized subscription of the same pbx user is released one by one, and then
					// this one.
					if (!nls.trySeize()) {
						NakayoLineSeizeSubscribeData seizeq = NakayoLineSeizeSubscribeData.lookupSeized(nls.pbxuser);
						while (seizeq != null) {
							releaseLineSeize(seizeq);
							seizeq.release();
							seizeq = NakayoLineSeizeSubscribeData.lookupSeized(nls.pbxuser);
						}
						nls.release();
					}
					nls.frame.env.setStr("net.sip.subscribe.response.reject.subscribe", "200");
					return false;
				}
			}
			bManualSubscribe = sdt.isManualSubscribe();
			if (bManualSubscribe) {
				sdt.frame.env.setStr("net.sip.subscribe.response.reject.subscribe", sdt.getErrorResponseCode());
			}
			if (sdt instanceof PtnWatcher || sdt instanceof VmWatcher) {
				FwService.evman.eventSubscribeRequired(sdt);
			}
			postEvent(new EventObj(6000, sdt));
			// The delayed 6001 refresh is what sends a manual subscription its first content; one
			// type gets a second refresh, as set by REFRESH_DELAY.
			if (bManualSubscribe) {
				postEventDelay(new EventObj(6001, sdt), REFRESH_DELAY);
				if (sdt instanceof NakayoExtServiceControlSubscribeData) {
					postEventDelay(new EventObj(6001, sdt), REFRESH_DELAY * 2);
				}
			}
		} catch (Exception e) {
			Dump.out.error("", e);
			return false;
		}		
		return !bManualSubscribe;
	}

	/**
	 * The seize is released right away, before the queued 6002 event removes the subscription.
	 */
	public void eventUnsubscribe(SubscribeData sdt) {
		try {
			if (sdt instanceof LineSeizeStatusSubscribeData) {
				releaseLineSeize((LineSeizeStatusSubscribeData)sdt);
			}
			postEvent(new EventObj(6002, sdt));
		} catch (Exception e) {
			Dump.out.error("", e);
		}		
	}

	public void eventChangeVirtualNumber(TenantAndUser tu, String oldnum) {
		postEvent(new EventVirtualNumberChanged(6005, tu, oldnum));
	}

	public void eventResourceChanged(String[] values) {	
		postEvent(new EventObj(6006, values));
	}
	
	public void eventManualSubscribe(String[] values) {	
		postEvent(new EventObj(6007, values));
	}

	/**
	 * Dispatches queued events by code; any Throwable is logged, so one failing event does not
	 * stop the handling of later ones.
	 */
	public void processEvent(EventObj evobj) {
		try {
			switch (evobj.type) {
			case 6001:
				subscriberefresh((ResourceStatusSubscribeData) evobj.obj);
				break;		
			case 6000:
				subscribe((ResourceStatusSubscribeData) evobj.obj);			
				break;		
			case 6002:
				// When the backlog is long, other queued events of this code for the same object
				// are dropped first, so the object is handled once instead of once per queued
				// copy.
				if (evQueue.size() > QUEUE_CHECK_REMOVE_SAME) {
					removeAllSameObjectEventsFromCurrentQueue(evobj.type, evobj.obj);
				}
				unsubscribe((ResourceStatusSubscribeData) evobj.obj);			
				break;
			case 6005:
				changeVirtualNumber((EventVirtualNumberChanged) evobj);
				break;
			case 6006:
				resourceChanged((String[]) evobj.obj);
				break;
			case 6007:
				manualSubscribe((String[]) evobj.obj);
				break;
			case 6008:
				subscriberefreshAndRelease((ResourceStatusSubscribeData) evobj.obj);
				break;
			case 7000:
				if (evQueue.size() > QUEUE_CHECK_REMOVE_SAME) {
					removeAllSameObjectEventsFromCurrentQueue(evobj.type, evobj.obj);
				}
				publishUpdateRpi((ResourcePublisherInfo)evobj.obj);			
				break;
			case 7001:
				if (evQueue.size() > QUEUE_CHECK_REMOVE_SAME) {
					removeAllSameObjectEventsFromCurrentQueue(evobj.type, evobj.obj);
				}
				if (evobj.obj instanceof RoomManager) {
					publishAllUpdates((RoomManager)evobj.obj);			
				} else if (evobj.obj instanceof Room) {
					publishAllUpdates((Room)evobj.obj, false);			
				}
				break;
			case 7002:
				publishAllUpdates((Room)evobj.obj, true);
				break;
			case 7003:
				sendNotifyForManualSubscribe((ResourceStatusSubscribeData)evobj.obj, true);
				break;
			case 7004:
				sendNotifyForManualSubscribe((ResourceStatusSubscribeData)evobj.obj, false);
				break;
			case 7010:
				if (evQueue.size() > QUEUE_CHECK_REMOVE_SAME) {
					removeAllSameObjectEventsFromCurrentQueue(evobj.type, evobj.obj);
				}
				publishParkUpdates((RoomManager)evobj.obj);			
				break;
				
			// Seize expiry or early release: the publishers are freed first, then the subscription
			// is removed and a type-2 request is queued.
			case 7020:
				releaseLineSeize((LineSeizeSubscribeData)evobj.obj);
				unsubscribe((ResourceStatusSubscribeData)evobj.obj);
				break;
			default:
				Dump.out.error("Unknown event (ResourceManager  ) " + evobj);
				break;
			}
		} catch (Throwable t) {
			Dump.out.error("ResourceManager ", t);
		}
	}

	public void processCleanUp() {
	}

	public void changeVirtualNumber(EventVirtualNumberChanged evobj) {
		changeVirtualNumber(evobj.getTu().roomman, evobj.getTu().user, evobj.oldnum);
	}

	/**
	 * Every subscription whose pbx user equals vnumberbefore is dropped from all resource lists,
	 * with lists left empty removed, and gets its names rebuilt. resourceChanged then re-registers
	 * all subscriptions of targetuser's numbers and publishes them. A null or empty old number
	 * skips the removal.
	 */
	public void changeVirtualNumber(RoomManager roomman, String targetuser, String vnumberbefore) {
		List updates =  new AryLst(4);
		synchronized (this) {
			if (vnumberbefore != null && vnumberbefore.length() > 0) {
				// Both indexes walk downward, so removing list entry j, or map entry i once its
				// list is empty, never skips an entry still to be visited.
				for (int i = roomman.targetResourceWatcher.size() - 1; i >= 0; i--) {
					List listRssd = (List)roomman.targetResourceWatcher.getValue(i);
					if (listRssd == null) {
						continue;
					}
					for (int j = listRssd.size() - 1; j >= 0; j--) {
						ResourceStatusSubscribeData rssd = (ResourceStatusSubscribeData) listRssd.get(j);
						if (vnumberbefore.equals(rssd.getPbxUser())) {
							listRssd.remove(j);
							if (listRssd.size() == 0) {
								roomman.targetResourceWatcher.remove(i);
							}
							if (!updates.contains(rssd)) {
								rssd.makeVirtualResourceName();
								updates.add(rssd);
							}
						}
					}
				}
			}
			resourceChanged(roomman, targetuser, updates, false);
		}
	}

	/**
	 * bRemoveOld is true here, so each subscription is removed from all resource lists before it
	 * is registered again.
	 */
	public void resourceChanged(String[] values) {
		// [roomman tenant, user]
		FwService fwService = FwService.getInstance();
		RoomManager roomman = fwService.getRoomManager(values[0]);
		if (roomman == null) {
			return;
		}
		List updates = new AryLst(4);
		resourceChanged(roomman, values[1], updates, true);
	}

	/**
	 * For each number of the user, re-registers the subscriptions filed under that number and
	 * collects them without duplicates, then publishes every collected subscription.
	 */
	private void resourceChanged(RoomManager roomman, String targetuser, List updates, boolean bRemoveOld) {
		FwService.getInstance();
		String[] vNumbers = null;
		if (roomman != null) {
			UserInfo ui = roomman.tm.getUserInfoRef(targetuser);
			if (ui != null) {
				vNumbers = ui.getPnumbers();
			}
		}	
		if (vNumbers == null) {
			if (Dump.DEBUG) {
				Dump.out.debug("ResourceManager.resourceChanged(). pnumber=null; user=" + targetuser);
			}
			if (Dump.DEBUG) {
				Dump.out.debug("roomman.tenant="+roomman.tenant);
			}
			return;
		}
		for (int i = 0; i < vNumbers.length; i++) {
			resourceChangedSub(roomman, vNumbers[i], updates, bRemoveOld);
		}
		resourceChangedUpdatesRefresh(updates);
	}

	/**
	 * Subscriptions are filed by number in subscribeUserWatcher; numbers with none are skipped.
	 */
	private void resourceChangedSub(RoomManager roomman, String pnumber, List updates, boolean bRemoveOld) {
		synchronized (this) {
			List ud_ptr = (List) subscribeUserWatcher.get(pnumber);
			if (ud_ptr == null) {
				return;
			}
			ResourceStatusSubscribeData rssd = null;
			for (int i = ud_ptr.size() - 1; i >= 0; i--) {
				rssd = (ResourceStatusSubscribeData) ud_ptr.get(i);
				resourceAssign(rssd, bRemoveOld);
				if (!updates.contains(rssd)) {
					updates.add(rssd);
				}
			}
		}
	}

	private void resourceChangedUpdatesRefresh(List updates) {
		ResourceStatusSubscribeData rssd;
		for (int i = 0; i < updates.size(); i++) {
			rssd = (ResourceStatusSubscribeData) updates.get(i);
			publishAllUpdates(rssd, false);
		}
	}

	/**
	 * Rebuilds the subscription's names and registers it under each distinct name, after
	 * optionally removing it everywhere; nothing is registered when the virtual number has no user
	 * info. Duplicates keep the last occurrence: names [a, b, a] register a from index 2 and b
	 * from index 1, and index 0 is skipped.
	 */
	private void resourceAssign(ResourceStatusSubscribeData rssd, boolean bRemoveOld) {
		rssd.makeVirtualResourceName();
		String vnumber = rssd.vPbxUser;
		RoomManager roomman = rssd.roomman;
		synchronized (this) {
			if (roomman == null) {
				return;
			}
			if (bRemoveOld) {
				List listRssd;
				for (int i = roomman.targetResourceWatcher.size() - 1; i >= 0; i--) {
					listRssd = (List)roomman.targetResourceWatcher.getValue(i);
					if (listRssd == null) {
						continue;
					}
					for (int j = listRssd.size() - 1; j >= 0; j--) {
						if (rssd == (ResourceStatusSubscribeData) listRssd.get(j)) {
							listRssd.remove(j);
							if (listRssd.size() == 0) {
								roomman.targetResourceWatcher.remove(i);
							}
						}
					}
				}
			}
			if (roomman.tm.getUserInfo(vnumber) == null) {	
				return;
			}
			List list_ptr;
			int count = rssd.resourceCount();
			for (int j = count - 1; j >= 0; j--) {
				// register each resource name only once
				boolean bDuplicate = false;
				for (int i = count - 1; i > j; i--) {
					if (rssd.getVResourceName(j).equals(rssd.getVResourceName(i))) {
						bDuplicate = true;
						break;
					}
				}
				if (bDuplicate) {
					continue;
				}
				list_ptr = (List) roomman.targetResourceWatcher.get(rssd.getVResourceName(j));
				if (list_ptr == null) {
					list_ptr = new AryLst(4);
					roomman.targetResourceWatcher.put(rssd.getVResourceName(j), list_ptr);
				}
				list_ptr.add(rssd);
			}
		}
	}

	/**
	 * values holds the type, a delete flag ("0" deletes), the number and an optional route. Only
	 * two type strings are recognised, and for the second the subscription is also registered
	 * with, or removed from, the event manager. A new subscription is refreshed at once so it
	 * sends its first content.
	 */
	protected void manualSubscribe(String[] values) {
		String type = values[0];
		boolean bDelete = "0".equals(values[1]);
		String pnumber = values[2];
		String route = null;
		if (values.length > 3 && MANUALSUBSCRIBE_DIRECTMODE) {
			route = values[3];
		}
		if (type.equals("nttcentrex")) {
			NttCentrexSubscribeData dt = new NttCentrexSubscribeData(pnumber, route);
			if (bDelete) {
				unsubscribeResource(dt);
			} else {
				subscribe(dt);
				subscriberefresh(dt);
			}
		} else if (type.equals("inocova")) {
			InocovaLineInfoSubscribeData dt = new InocovaLineInfoSubscribeData(pnumber, route);
			if (bDelete) {
				unsubscribeResource(dt);
				FwService.evman.unsubscribe(dt);
			} else {
				subscribe(dt);
				FwService.evman.subscribe(dt);
				subscriberefresh(dt);
			}
		} else {
			Dump.out.error("Unknown type of Subscriber:" + type);
		}
	}

	/**
	 * Files the subscription under its pbx user in every case, so getSlaInterface and
	 * getSubscribeData find it even when the number is not a known user. It is registered under
	 * its resource names only when numbering resolves the number to a room manager that has user
	 * info for it. Duplicate names are skipped as in resourceAssign.
	 */
	public void subscribe(ResourceStatusSubscribeData dt) {
		if (!WATCHER_DUPLICATE) {
			try {
				unsubscribeSameResource(dt);
			} catch (Exception e) {
				Dump.out.error("", e);
			}
		}

		TenantAndUser tuwatch = FwService.getInstance().numbering.getUser(dt.getPbxUser());
		RoomManager roomman = null;
		String targetuser = null;
		if (tuwatch != null) {
			roomman = tuwatch.roomman;
			targetuser = tuwatch.user;
		}
		synchronized (this) {
			List ud_ptr = (List) subscribeUserWatcher.get(dt.getPbxUser());
			if (ud_ptr == null) {
				ud_ptr = new AryLst(4);
				subscribeUserWatcher.put(dt.getPbxUser(), ud_ptr);
			}
			ud_ptr.add(dt);

			if (roomman == null) {
				return;
			}
			if (roomman.tm.getUserInfo(targetuser) == null) {
				return;
			}
			
			int count = dt.resourceCount();
			for (int j = count - 1; j >= 0; j--) {
				// register each resource name only once
				boolean bDuplicate = false;
				for (int i = count - 1; i > j; i--) {
					if (dt.getVResourceName(j).equals(dt.getVResourceName(i))) {
						bDuplicate = true;
						break;
					}
				}
				if (bDuplicate) {
					continue;
				}
				List watchers = (List) roomman.targetResourceWatcher.get(dt.getVResourceName(j));
				if (watchers == null) {
					watchers = new AryLst(4);
					roomman.targetResourceWatcher.put(dt.getVResourceName(j), watchers);
				}
				watchers.add(dt);
			}
		}
		if (dt.vPbxUser != null) {
			publishUpdateUser(dt.roomman, dt.vPbxUser);
		}
	}

	/**
	 * Removes every registered subscription that isSameRecord matches, from the name lists and
	 * from the user index, collecting each one once; those found in the user index are released
	 * there. After the lock is dropped, each non-manual one gets a type-2 send request on its
	 * handler, so requests are never queued while this monitor is held. Lists emptied here stay in
	 * the map.
	 */
	public void unsubscribeSameResource(ResourceStatusSubscribeData rssdr) {
		ResourceStatusSubscribeData rssd;
		List watchers, listRssd;

		RoomManager roomman = rssdr.roomman;
		AryLst ary=null;
		int count = rssdr.resourceCount();

		synchronized (this) {
			if (roomman != null) {
				for (int j = count - 1; j >= 0; j--) {
					watchers = (List) roomman.targetResourceWatcher.get(rssdr.getVResourceName(j));
					if (watchers == null) {
						continue;
					}
					for (int i = watchers.size() - 1; i >= 0; i--) {
						rssd = (ResourceStatusSubscribeData) watchers.get(i);
						if (rssdr.isSameRecord(rssd)) {
							if (ary==null) {
								ary = new AryLst(4);
								ary.add(watchers.get(i));
							} else if (!ary.contains(watchers.get(i))) {
								ary.add(watchers.get(i));
							}
							watchers.remove(i);
						}
					}
				}
			}
			listRssd = (List) subscribeUserWatcher.get(rssdr.getPbxUser());
			if (listRssd != null) {
				for (int i = listRssd.size() - 1; i >= 0; i--) {
					rssd = (ResourceStatusSubscribeData) listRssd.get(i);
					if (rssdr.isSameRecord(rssd)) {
						if (ary==null) {
							ary = new AryLst(4);
							ary.add(listRssd.get(i));
						} else if (!ary.contains(listRssd.get(i))) {
							ary.add(listRssd.get(i));
						}
						((ResourceStatusSubscribeData) listRssd.remove(i)).release();
					}
				}
			}
		}
		if(ary!=null){
			for (int i = ary.size() - 1; i >= 0; i--) {	
				try {
					rssd=(ResourceStatusSubscribeData)ary.get(i);
					if(rssd==null)continue;
					if (!rssd.isManualSubscribe()) {
						((SubscribeHandler) rssd.frame).putSendRequest(new SendRequestEvent(2, rssd, null));
					}
				} catch(Exception e) {
					Dump.out.error("",e);
				}
			}		
		}
	}

	/**
	 * A non-manual subscription whose id is no longer in SubscribeTable is dropped from the
	 * indexes instead of being notified. Otherwise content is built under this monitor, since it
	 * reads the update flags the publish methods set. A single Content goes out via the manual
	 * path or as a type-1 request; each element of a Content array, and a String body, go out as
	 * type-1 requests.
	 */
	public void publishAllUpdates(ResourceStatusSubscribeData rssd, boolean bCleanUp) {
		if (!rssd.isManualSubscribe() && SubscribeTable.get(rssd.srid)==null) {
			unsubscribeResource(rssd);
		} else {
			Content ctt = null;
			Object obj = null;
			synchronized (this) {
				obj = rssd.makeUpdatesContent(bCleanUp);
			}
			if (obj instanceof Content) {
				ctt = (Content) obj;
				if (rssd.isManualSubscribe()) {
					sendNotifyForManualSubscribe(rssd, ctt);
				} else {
					((SubscribeHandler) rssd.frame).putSendRequest(new SendRequestEvent(1, rssd, ctt));
				}
			} else if (obj instanceof Content[]) {
				Content[] ctts = (Content[]) obj;
				for (int i = 0; i < ctts.length; i++) {
					((SubscribeHandler) rssd.frame).putSendRequest(new SendRequestEvent(1, rssd, ctts[i]));
				}
			} else if (obj instanceof String) {
				String body = (String) obj;
				((SubscribeHandler) rssd.frame).putSendRequest(new SendRequestEvent(1, rssd, body));
			}
		}
	}

	/**
	 * The two subscription types checked first resend cached content when bCached is set, or else
	 * build new content, and send nothing when there is none. Other types always build new content
	 * and log anything that is not a Content.
	 */
	public void sendNotifyForManualSubscribe(ResourceStatusSubscribeData rssd, boolean bCached) {
		Content cont;
		Object obj;
		if (rssd instanceof NttCentrexSubscribeData || rssd instanceof InocovaLineInfoSubscribeData) {
			if (bCached) {
				cont = (Content)rssd.getCachedContent();
			} else  {
				obj = rssd.makeContent();
				cont = (Content) obj;
			}
			if (cont != null) {
				sendNotifyForManualSubscribe(rssd, cont);
			}
		} else {
			obj = rssd.makeContent();
			if (obj instanceof Content) {
				cont = (Content) obj;
				sendNotifyForManualSubscribe(rssd, cont);
			} else {                                                                   
				Dump.out.error("ResourceManager.sendNotify() Unknown Content: " + obj);
			}
		}
	}

	/**
	 * Uses the subscription's own notify handler when it has one; otherwise a one-time session is
	 * built from its number, event type and phone address.
	 */
	public static void sendNotifyForManualSubscribe(SubscribeData rssd, Content cont) {
		NotifyHandler notifyHandler = rssd.notifyHandler();
		if (notifyHandler==null) {
			sendNotifyForManualSubscribe(rssd.getPbxUser(), rssd.getNotifyEventType(), cont, rssd.getPhoneAddrPort());
		} else {
			try {
				notifyHandler.sendNOTIFY(cont);
			} catch (Exception e) {
				Dump.out.error("", e);
			}
		}
	}
	
	/**
	 * Sends an out-of-dialog NOTIFY to "sip:" + number + "@" + addrport; number 201 and addrport
	 * host:port give "sip:201@host:port". Without an address, the outbound proxy's text is used in
	 * the URI and apTarget is left as the session set it.
	 */
	public static void sendNotifyForManualSubscribe(String pnumber, String eventtype, Content cont, String addrport) {
		try {
			NotifyHandler notifyHandler = EventManager.makeOnetimeNotifySession(FwService.getInstance().getProvider().scOutbound);
			if (addrport != null) {
				notifyHandler.apTarget = SIPaddrPort.toAddrPort(addrport);
			} else {
				addrport = FwService.getInstance().getProvider().scOutbound.apProxy.toString();
			}
			notifyHandler.sendNOTIFY("sip:"+pnumber+'@'+addrport, eventtype, cont);
		} catch (Exception e) {
			Dump.out.error("", e);
		}
	}

	/**
	 * Sends current content and then releases the subscription object.
	 */
	public void subscriberefreshAndRelease(ResourceStatusSubscribeData rssd) {
		subscriberefresh(rssd);
		rssd.release();
	}

	/**
	 * A line-seize subscription whose seize has already been released (rpi null) is unsubscribed
	 * instead of refreshed. Otherwise full content is built and queued while this monitor is held,
	 * with the same type dispatch as publishAllUpdates.
	 */
	public void subscriberefresh(ResourceStatusSubscribeData rssd) {
		synchronized (this) {
			if (rssd instanceof LineSeizeStatusSubscribeData && ((LineSeizeStatusSubscribeData)rssd).rpi == null) {
				unsubscribe(rssd);
				return;
			}
			Object obj = rssd.makeContent();
			Content ctt;
			if (obj instanceof Content) {
				ctt = (Content) obj;
				if (rssd.isManualSubscribe()) {
					sendNotifyForManualSubscribe(rssd, ctt);
				} else {
					((SubscribeHandler) rssd.frame).putSendRequest(new SendRequestEvent(1, rssd, ctt));
				}
			} else if (obj instanceof Content[]) {
				Content[] ctts = (Content[]) obj;
				for (int i = 0; i < ctts.length; i++) {
					((SubscribeHandler) rssd.frame).putSendRequest(new SendRequestEvent(1, rssd, ctts[i]));
				}
			} else if (obj instanceof String) {
				String body = (String) obj;
				((SubscribeHandler) rssd.frame).putSendRequest(new SendRequestEvent(1, rssd, body));
			}
		}
	}	

	public void unsubscribe(ResourceStatusSubscribeData rssd) {
		// Read before unsubscribeResource, which sets both fields to null.
		String vnumber = rssd.vPbxUser;
		RoomManager roomman = rssd.roomman;
		unsubscribeResource(rssd);		
		((SubscribeHandler) rssd.frame).putSendRequest(new SendRequestEvent(2, rssd, null));

		if (vnumber == null || roomman == null) {
			return;
		}
		publishUpdateUser(roomman, vnumber);
	}

	/**
	 * Removes the subscription from every resource-name list, dropping lists left empty and
	 * logging names that were not registered, then from the user index, and releases it. roomman
	 * and vPbxUser are nulled, so a repeated call skips the name lists.
	 */
	public void unsubscribeResource(ResourceStatusSubscribeData rssd) {
		List watchers;

		RoomManager roomman  = rssd.roomman;
		int count = rssd.resourceCount();
		synchronized (this) {
			if (roomman != null) {
				for (int j = count - 1; j >= 0; j--) {
					watchers = (List) roomman.targetResourceWatcher.get(rssd.getVResourceName(j));
					if (watchers != null) {
						watchers.remove(rssd);
						if (watchers.size() == 0) {
							roomman.targetResourceWatcher.remove(rssd.getVResourceName(j));
						}
					} else {
						Dump.out.error("ResourceManager.unsubscribe() resource not found " + rssd.getVResourceName(j));
					}
				}
			}
			rssd.roomman = null;
			rssd.vPbxUser = null;

			List rssds = (List) subscribeUserWatcher.get(rssd.getPbxUser());
			if (rssds != null) {
				rssds.remove(rssd);
				rssd.release();
				if (rssds.size() == 0) {
					subscribeUserWatcher.remove(rssd.getPbxUser());
				}
			} else {
				Dump.out.error("ResourceManager.unsubscribe() subscribeddata not found " + rssd.requesterUri);
			}
		}
	}

	/**
	 * Turns queued park-key changes into updates. A key such as "trunk/2" marks watchers of the
	 * exact name "trunk/2", plus watchers of "trunk" whose entry index is negative (all slots) or
	 * 1, the zero-based form of 2; a key without '/' only matches exactly. parkUpdates is cleared
	 * under the lock, and the collected subscriptions are published after it is released.
	 */
	public void publishParkUpdates(RoomManager roomman) {
		List subscribers = new AryLst(10);
		synchronized (this) {
			for (int k = 0; k < roomman.parkUpdates.size(); k++) {
				String resource = (String)roomman.parkUpdates.get(k);
				List refptrs = (List) roomman.targetResourceWatcher.get(resource);
				if (refptrs != null) {
					ResourceStatusSubscribeData rssd;
					for (int i = refptrs.size() - 1; i >= 0; i--) {
						rssd = (ResourceStatusSubscribeData) refptrs.get(i);
						for (int j = 0; j < rssd.resourceCount(); j++) {
							if (rssd.getVResourceName(j).equals(resource)) {
								if (false == subscribers.contains(rssd)) {
									subscribers.add(rssd);
								}
								rssd.setUpdate(j, true);
							}
						}
					}
				}

				int index = -1;
				index = resource.lastIndexOf('/');
				if (index >= 0) {
					int slot = StringUtil.substrToInt(resource, index + 1, resource.length(), 0) - 1;
					resource = resource.substring(0, index);
					refptrs = (List) roomman.targetResourceWatcher.get(resource);
					if (refptrs != null) {
						ResourceStatusSubscribeData rssd;
						for (int i = refptrs.size() - 1; i >= 0; i--) {
							rssd = (ResourceStatusSubscribeData) refptrs.get(i);
							for (int j = 0; j < rssd.resourceCount(); j++) {
								if (rssd.getVResourceName(j).equals(resource)) {
									int si = rssd.getVResourceIndex(j);
									if (si < 0 || si == slot) {
										if (false == subscribers.contains(rssd)) {
											subscribers.add(rssd);
										}
										rssd.setUpdate(j, true);
									}
								}
							}
						}
					}
				}					
			}
			roomman.parkUpdates.clear();
		}
		ResourceStatusSubscribeData rssd;
		for (int i = subscribers.size() - 1; i >= 0; i--) {
			rssd = (ResourceStatusSubscribeData) subscribers.get(i);
			publishAllUpdates(rssd, false);
		}
	}

	public void publishUpdateUser(RoomManager roomman, String vnumber) {
	}

	/**
	 * Publishes one publisher's change. needsUpdate is cleared inside the lock after marking, so a
	 * second queued 7000 for the same publisher returns at once. Line-status subscriptions are
	 * marked only for entries whose index is negative or equals the publisher's slot; other types
	 * are marked by name alone. With no watchers the method returns early and needsUpdate stays
	 * set.
	 */
	public void publishUpdateRpi(ResourcePublisherInfo rpi) {
		RoomManager roomman = rpi.roomman;
		List listRssd = null;

		ResourceStatusSubscribeData rssd;
		if (!rpi.needsUpdate) {
			return;
		}
		List subscribers = new AryLst(10);
		synchronized (this) {
			listRssd = (List) roomman.targetResourceWatcher.get(rpi.name);
			if (listRssd == null) {
				return; // no subscriber watches this resource
			}
			for (int i = listRssd.size() - 1; i >= 0; i--) {
				rssd = (ResourceStatusSubscribeData) listRssd.get(i);
				int count = rssd.resourceCount();
				for (int j = 0; j < count; j++) {
					if (rssd.getVResourceName(j).equals(rpi.name)) {
						if (rssd instanceof LineStatusSubscribeData) {
							LineStatusSubscribeData lssd = (LineStatusSubscribeData) rssd;
							if (lssd.vresourceindex[j] < 0 || lssd.vresourceindex[j] == rpi.index) {
								if (false == subscribers.contains(rssd)) {
									subscribers.add(rssd);
								}
								rssd.setUpdate(j, true);
							}
						} else {
							if (false == subscribers.contains(rssd)) {
								subscribers.add(rssd);
							}
							rssd.setUpdate(j, true);
						}
					}
				}
			}
			rpi.needsUpdate = false;
		}
		for (int i = subscribers.size() - 1; i >= 0; i--) {
			rssd = (ResourceStatusSubscribeData) subscribers.get(i);
			publishAllUpdates(rssd, false);
		}
	}

	/**
	 * Publishes every flagged route and user publisher of the room, clearing needsUpdate even when
	 * nobody watches, and removes from the room's lists any publisher whose state isTerminated
	 * accepts. Entries are matched as in publishUpdateRpi, and each collected subscription is then
	 * published once with bCleanUp.
	 */
	public void publishAllUpdates(Room room, boolean bCleanUp) {
		ResourceStatusSubscribeData rssd;
		RoomManager roomman = room.roomman;

		List subscribers = new AryLst(10);
		Object[] refer = null;
		int count = 0;
		synchronized (room.rsRoute) { 
			refer = room.rsRoute.getRefer();
			count = room.rsRoute.referSize();
		}
		ResourcePublisherInfo rpi = null;
		List watchers;
		for (int j = 0; j < count; j++) {
			rpi = (ResourcePublisherInfo) refer[j];
			if (rpi == null) {
				continue;
			}
			synchronized (this) {
				if (!rpi.needsUpdate) {
					continue;
				}
				watchers = (List) roomman.targetResourceWatcher.get(rpi.name);
				if (watchers == null) {
					watchers = Collections.EMPTY_LIST;
				}
				for (int i = watchers.size() - 1; i >= 0; i--) {
					rssd = (ResourceStatusSubscribeData) watchers.get(i);
					for (int k = 0; k < rssd.resourceCount(); k++) {
						if (rssd.getVResourceName(k).equals(rpi.name)) {
							if (rssd instanceof LineStatusSubscribeData) {
								LineStatusSubscribeData lssd = (LineStatusSubscribeData) rssd;
								if (lssd.vresourceindex[k] < 0 || lssd.vresourceindex[k] == rpi.index) {
									if (false == subscribers.contains(rssd)) {
										subscribers.add(rssd);
									}
									rssd.setUpdate(k, true);
								}
							} else {
								if (false == subscribers.contains(rssd)) {
									subscribers.add(rssd);
								}
								rssd.setUpdate(k, true);
							}
						}
					}
				}
			}
			if (ResourcePublisherInfo.isTerminated(rpi.state)) {
				synchronized (room.rsRoute) { 
					room.rsRoute.remove(rpi);
				}
			}
			rpi.needsUpdate = false;
		}
		synchronized (room.rsUser) { 
			refer = room.rsUser.getRefer();
			count = room.rsUser.referSize();
		}
		rpi = null;
		for (int j = 0; j < count; j++) {
			rpi = (ResourcePublisherInfo) refer[j];
			if (rpi == null) {
				continue;
			}
			synchronized (this) {
				if (!rpi.needsUpdate) {
					continue;
				}
				watchers = (List) roomman.targetResourceWatcher.get(rpi.name);
				if (watchers == null) {
					watchers = Collections.EMPTY_LIST;
				}
				for (int i = watchers.size() - 1; i >= 0; i--) {
					rssd = (ResourceStatusSubscribeData) watchers.get(i);
					for (int k = 0; k < rssd.resourceCount(); k++) {
						if (rssd.getVResourceName(k).equals(rpi.name)) {
							if (rssd instanceof LineStatusSubscribeData) {
								LineStatusSubscribeData lssd = (LineStatusSubscribeData) rssd;
								if (lssd.vresourceindex[k] < 0 || lssd.vresourceindex[k] == rpi.index) {
									if (false == subscribers.contains(rssd)) {
										subscribers.add(rssd);
									}
									rssd.setUpdate(k, true);
								}
							} else {
								if (false == subscribers.contains(rssd)) {
									subscribers.add(rssd);
								}
								rssd.setUpdate(k, true);
							}
						}
					}
				}
			}
			if (ResourcePublisherInfo.isTerminated(rpi.state)) {
				synchronized (room.rsUser) { 
					room.rsUser.remove(rpi);
				}
			}
			rpi.needsUpdate = false;
		}
		for (int i = subscribers.size() - 1; i >= 0; i--) {
			rssd = (ResourceStatusSubscribeData) subscribers.get(i);
			publishAllUpdates(rssd, bCleanUp);
		}
	}

	/**
	 * Marks every entry of every subscription watching anything in the tenant, ignoring
	 * needsUpdate, and publishes each subscription once.
	 */
	public void publishAllUpdates(RoomManager rman) {
		ResourceStatusSubscribeData rssd;
		List subscriberes = new AryLst(10);
		synchronized (this) {
			for(int i = rman.targetResourceWatcher.size() -1;   i >= 0;  i--){
				List watchers = (List) rman.targetResourceWatcher.getValue(i);
				if (watchers==null) {
					continue;
				}
				for (int j = watchers.size() - 1; j >= 0; j--) {
					rssd = (ResourceStatusSubscribeData) watchers.get(j);
					if (false == subscriberes.contains(rssd)) {
						subscriberes.add(rssd);
					}
					for (int k = rssd.resourceCount() - 1; k >= 0; k--) {
						rssd.setUpdate(k, true);
					}
				}
			}
		}
		for (int i = subscriberes.size() - 1; i >= 0; i--) {
			rssd = (ResourceStatusSubscribeData) subscriberes.get(i);
			publishAllUpdates(rssd, false);
		}
	}

	/**
	 * Returns the oldest subscription filed under the number, or null when there is none.
	 */
	public ResourceStatusSubscribeData getSubscribeData(String user) {
		ResourceStatusSubscribeData sud = null;
		synchronized (this) {
			List list = (List) subscribeUserWatcher.get(user);
			if (list  == null) {
				return null;
			}
			if (list.size() == 0) {
				return null;
			}
			if (Dump.DEBUG && list.size() > 1) {
				Dump.out.debug("ResourceManager.subscribeUserWatcher list size :" + list.size());
			}
			sud = (ResourceStatusSubscribeData) list.get(0);
		}
		return sud;
	}

	/**
	 * Scans from the end, so the most recently filed subscription that implements SlaInterface is
	 * returned.
	 */
	public SlaInterface getSlaInterface(String user) {
		SlaInterface sid = null;
		synchronized (this) {
			List list = (List) subscribeUserWatcher.get(user);
			if (list  == null) {
				return null;
			}
			if (list.size() == 0) {
				return null;
			}
			for (int i=list.size()-1; i>=0; i--) {
				Object o = list.get(i);
				if (o instanceof SlaInterface) {
					sid = (SlaInterface) o;
					break;
				}
			}
		}
		return sid;
	}


	/**
	 * Maps a number to its subscriptions in filing order; read and written only under this
	 * object's monitor.
	 */
	protected final HMap subscribeUserWatcher = new HMap(30);

	/**
	 * Rules in file order; set by initialize and never null afterwards.
	 */
	private RoomResourceRule[] roomRs;

	// for Reserve
	public static interface ReleaseReserveObject {
		/**
		 * Attached to the talker by reserveResource and lineSeize, and invoked to end the
		 * reservation early.
		 */
		public void doNotify();
	}

	/**
	 * bNotified latches the first call, and notify wakes the thread waiting in reserveResource;
	 * both happen under this object's monitor, which is also the one waited on.
	 */
	private static class ReleaseReserveWaitObject implements ReleaseReserveObject {
		public boolean bNotified = false;

		public ReleaseReserveWaitObject() {
		}

		public void doNotify() {
			synchronized (this) {
				if (!bNotified) {
					bNotified = true;
					notify();
				}
			}
		}
	}

	/**
	 * Ends a line seize early. Only the first doNotify acts: removeAllSameObjectEvents is called
	 * for code 7020 and this subscription, and a new 7020 is then posted at once, whose handler
	 * releases the seize and unsubscribes.
	 */
	private class ReleaseReserveUnsubscribeObject implements ReleaseReserveObject {
		public boolean bNotified = false;
		public final ResourceStatusSubscribeData rssd; 

		public ReleaseReserveUnsubscribeObject(ResourceStatusSubscribeData rssd) {
			this.rssd=rssd;
		}

		public void doNotify() {
			synchronized (this) {
				if (bNotified) {
					return;
				}
				bNotified = true;
			}
			removeAllSameObjectEvents(7020,rssd);
			postEvent(new EventObj(7020, rssd));
		}
	}	
}
