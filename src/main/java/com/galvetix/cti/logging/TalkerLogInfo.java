/*
 * Wraps a talker for one log object and exposes the talker's call data through plain getters. The
 * tenant is read once from the room manager of the talker's room when the object is built, so the
 * talker must already be in a room.
 */
package com.galvetix.cti.logging;

import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.talker.Talker;

public class TalkerLogInfo implements PbxEvent.RoomEventType {

	public final LogObject lo;
	public final Talker talker;
	protected final String tenant;

	public TalkerLogInfo(LogObject lo, Talker talker) {
		this.lo = lo;
		this.talker = talker;

		this.tenant = this.talker.getRoom().roomman.tenant;
	}
	
	public String getUriUser(){
		return talker.getUriUser();
	}
	
	public String getMyUriUser(){
		return talker.getVUriUser();
	}
	
	public String getUser() {
		return talker.getOwnerUser();
	}
	
	public boolean isOutbound() {
		// Outbound means the talker's tscp field is set.
		return talker.tscp != null;
	}
	
	public boolean disconnectedByMe() {
		return talker.sEndTalking == 1;
	}
	
	public short getResponseCode() {
		return talker.responsecode;
	}
	
	public long getTimeInvite() {
		// Reads phase slot 2; the next two getters read slots 4 and 5.
		return talker.getPhaseTime(2);
	}
	
	public long getTimeStartTalking() {
		return talker.getPhaseTime(4);
	}
	
	public long getTimeBye() {
		return talker.getPhaseTime(5);
	}
	
	public short getCallType() {
		return talker.calltype;
	}
	
	public void disconnectTalker() {
		// Posts room event 11 with no argument and leaves the rest to the room's event handling.
		talker.postRoomEvent(11, null); 
	}
	
	public void disconnectRoom() {
		Room room = talker.getRoom();
		// A talker with no room makes this a no-op.
		if (room != null) {
			room.finish();
		}
	}

	public String getTenant() {
		return tenant;
	}

}
