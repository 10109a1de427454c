/*
 * Tracks room and talker events and keeps one log object per room, creating it on the first event
 * that needs it. beginRoom attaches an empty RoomInfo to each room, and roomEvent fills in its log
 * object, attaches a TalkerLogInfo to the event's talker and forwards the event type to that log
 * object. Users are counted across talkers only when the user hook returns true. This lets one
 * room share another active room's log object when the same user is in both. The synchronized
 * methods serialize changes to the counter and the room info.
 */
package com.galvetix.cti.logging;

import com.galvetix.lite.HashCounter;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.PbxEventPlugin;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.talker.Recorder;
import com.galvetix.pbx.fw.talker.Talker;

import java.util.Properties;

public class LoggingPlugin implements PbxEventPlugin {
	/**
	 * When true, rooms with a user already counted more than once may share a log object; see
	 * event type 1 in roomEvent.
	 */
	public static boolean	MERGE_LOG_TRANSFER_CALL	= true;

	/**
	 * Login and logout counts per user name, changed only by beginTalker and endTalker.
	 */
	public final HashCounter userCount = new HashCounter();
	public RoomManager roomman;
	protected Properties prop;

	@Override
	public void init(RoomManager roomman, Properties prop) {
		this.roomman = roomman;
		this.prop = prop;
	}

	public Properties getProperties() {
		return prop;
	}

	public String getProp(String key) {
		// Keys are prefixed with the logger name, so getProp("url") reads "cti.logging.url"; prop
		// is set only by init, so init must run first.
		return prop.getProperty(getLoggerName() + '.' + key);
	}	

	public String getProp(String key, String defaultValue) {
		return prop.getProperty(getLoggerName() + '.' + key, defaultValue);
	}	

	public String getLoggerName() {
		return "cti.logging";
	}

	@Override
	public void beginPark(Talker talker, String objid) {
	}

	@Override
	public void beginQueuing(Room room, long acdGroupId) {
	}

	@Override
	public void endPark(String objid, Talker talker) {
	}

	@Override
	public void endQueuing(Room room, long acdGroupId) {
	}

	public RoomInfo newRoomInfo() {
		return new RoomInfo();
	}

	@Override
	public synchronized void beginRoom(Room room) {
		room.setObject(newRoomInfo());
	}

	@Override
	public synchronized void endRoom(Room room) {
		// When the room manager reports no rooms but counts remain, the leftovers are logged and
		// cleared so they cannot trigger merging on later calls.
		if (roomman.getRoomCount() == 0 && userCount.size() > 0) {
			Dump.out.error("CtiPlugin user count is not zero when all calls are disconnected.");
			Dump.out.error(userCount.toString());
			userCount.clear();
		}
	}

	@Override
	public synchronized void beginTalker(Talker talker) {
		if (talker.isUser() == false) {
			return;
		}

		String user = talker.getUser();
		// Returns false in this class, so the counter stays empty unless a subclass overrides the
		// hook.
		if (isUserForGetSameLogIdWhenAttendedTransfer(user)) {
			userCount.login(user);
		}
	}

	@Override
	public synchronized void endTalker(Talker talker) {
		if (talker.isUser() == false) {
			return;
		}

		String user = talker.getUser();
		if (isUserForGetSameLogIdWhenAttendedTransfer(user)) {
			userCount.logout(user);
		}
	}

	public boolean isUserForGetSameLogIdWhenAttendedTransfer(String user) {
		return false;
	}

	public boolean roomEventForRecorder(Room room, PbxEvent event) {
		return true;
	}

	@Override
	public synchronized boolean roomEvent(Room room, PbxEvent event) {
		// Events with no talker, and events whose talker is a Recorder, are ignored and still
		// return true.
		if (event.talker == null) {
			return true;
		}

		if (event.talker instanceof Recorder) {
			return true;
		}

		if (Dump.out.isDebugEnabled()) {
			Dump.out.debug("LoggingPlugin.roomEvent rid:" + room.roomid + "; " + event.type + ";" + event.talker);
		}
		Room oldRoom;

		RoomInfo roomInfo;
		TalkerLogInfo li;
		String user;

		// Event types other than 0, 1, 7, 12 and 202 fall through with no action. Each case casts
		// the room's RoomInfo, so it relies on beginRoom having attached one to the room.
		switch (event.type) {
			case 0:
				roomInfo = (RoomInfo) room.getObjectByInstance(RoomInfo.class);
				if (roomInfo.lo == null) {
					roomInfo.lo = newLogObject(this, room.roomid);
				}
				li = roomInfo.lo.newTalkerLogInfo(event.talker);
				event.talker.setObjectByInstance(TalkerLogInfo.class, li);
				roomInfo.lo.log(li, 0);
				break;

			case 1:
				user = event.talker.getUser();
				oldRoom = null;
				// A count above 1 means the user is counted for more than one talker, so another
				// room may hold the same user.
				if (MERGE_LOG_TRANSFER_CALL && userCount.getCount(user) > 1) {
					oldRoom = roomman.getRoomHasTalker(user, room);
				}

				roomInfo = (RoomInfo) room.getObjectByInstance(RoomInfo.class);
				// Merging is checked only while this room has no log object yet; once one exists,
				// every later talker in the room reuses it.
				if (roomInfo.lo == null) {
					if (oldRoom != null && oldRoom.isActive()) {
						RoomInfo oldRoomInfo = (RoomInfo) oldRoom.getObjectByInstance(RoomInfo.class);

						if (oldRoomInfo.lo != null) {
							// the user is in another active room too:
							// share that room's log object
							roomInfo.lo = oldRoomInfo.lo;
						} else {
							roomInfo.lo = newLogObject(this, room.roomid);
						}
					} else {
						roomInfo.lo = newLogObject(this, room.roomid);
					}

				}
				li = roomInfo.lo.newTalkerLogInfo(event.talker);
				event.talker.setObjectByInstance(TalkerLogInfo.class, li);
				roomInfo.lo.log(li, 1);
				break;

			case 12:
				li = (TalkerLogInfo) event.talker.getObjectByInstance(TalkerLogInfo.class);
				// Only talkers that already have log info from an earlier event are logged; for
				// others this event is dropped.
				if (li != null) {
					li.lo.log(li, 12);
				}
				break;

			case 7:
			case 202:
				li = (TalkerLogInfo) event.talker.getObjectByInstance(TalkerLogInfo.class);
				// If no earlier event attached log info to this talker, it goes through the same
				// create path as type 0 and is logged with its own type, 7 or 202.
				if (li == null) {
					roomInfo = (RoomInfo) room.getObjectByInstance(RoomInfo.class);
					if (roomInfo.lo == null) {
						roomInfo.lo = newLogObject(this, room.roomid);
					}
					li = roomInfo.lo.newTalkerLogInfo(event.talker);
					event.talker.setObjectByInstance(TalkerLogInfo.class, li);
					roomInfo.lo.log(li, event.type);
				} else {
					li.lo.log(li, event.type);
				}
				break;
		}

		return true;
	}

	@Override
	public boolean talkerEvent(final Talker talker, final PbxEvent event) {

		return true;
	}

	public static void main(String[] args) {
	}

	/**
	 * Factory hook that subclasses override to supply their own LogObject type; the plugin
	 * argument is passed through unchanged.
	 */
	public LogObject newLogObject(LoggingPlugin loggingPlugin, long roomId) {
		return new LogObject(loggingPlugin, roomId);
	}

	@Override
	public void reinit() {
	}
}
