package com.galvetix.pbx.fw;

import com.galvetix.pbx.fw.resource.linestatus.ResourcePublisherInfo;
import com.galvetix.pbx.fw.talker.Talker;

/**
 * This is the communication tool to notify the picking up request to the infomation to a talker waiting
 */
public class PickupRequest {
	private Talker talker;

	/** User Name of the user who enter Pickup/Intrusion request */
	private final String user;
	/**  Room that a talker who pick up into  */
	public Room room = null;

	private String[] pickupNumbers;
	/**
	 * Park Pickup Number/ Supervisor Pnumber
	 */
	private String pickupMainNumber;

	/**
	 * The user name is taken from the talker once, at construction. Later cancel or pickup calls
	 * clear talker, but getUser still answers with this copy.
	 */
	private PickupRequest(Talker t) {
		talker = t;
		this.user = t.getUser();
	}
	public String getUser(){
		return this.user;
	}

	/**
	 * Set Request for Call Picking Up
	 */
	public static PickupRequest getCallPickupRequest(Talker t, String pnumber, String[] pupNumbers) {
		PickupRequest e = new PickupRequest(t);
		e.pickupMainNumber = pnumber;
		e.pickupNumbers = pupNumbers;
		return e;
	}

	/**
	 * Set Request for Park Pickup Event fire
	 */
	public static PickupRequest getParkPickupRequest(Talker t, String requestpnumber, String[] pupNumbers) {
		PickupRequest e = new PickupRequest(t);
		e.pickupNumbers = pupNumbers;
		e.pickupMainNumber = requestpnumber;

		return e;
	}

	/**
	 * Set request for Intrusion
	 */
	public static PickupRequest getIntrudeRequest(Talker t, String superpnumber) {
		PickupRequest e = new PickupRequest(t);
		e.pickupMainNumber = superpnumber;
		return e;
	}

	public String getSpervisor() {
		return this.pickupMainNumber;
	}

	/** Any pickup request */
	public static PickupRequest getGenericRequest(Talker t) {
		PickupRequest e = new PickupRequest(t);
		return e;
	}

	public static PickupRequest getGenericRequest(Talker t, String phone) {
		PickupRequest e = new PickupRequest(t);
		e.pickupMainNumber = phone;
		return e;
	}

	public String[] getPickupNumbers() {
		return this.pickupNumbers;
	}

	public String getPiciupMainNumber() {
		return this.pickupMainNumber;
	}

	/**
	 * Execute Pickup/ Intrusion etc in order to notify the event to a talker that make the request
	 * @param room room the talker enters
	 * @param jstatus join status set on the talker
	 * @return the talker, or null if the request was canceled or the talker could not enter the room
	 */
	public synchronized Talker pickup(Room room, short jstatus) {
		// The talker is taken out before the work starts, so only one pickup call can ever claim
		// it. A second call, or a call after cancel, finds null and returns null.
		Talker t = talker;
		talker = null;
		if (t != null) {
			t.setJoinStatus(jstatus);
			// A talker that is already in some room skips the enter step. It still gets the join
			// status and still marks this request as picked.
			if (t.getRoom() == null) {
				ResourcePublisherInfo rpiRoute = t.getRouteRPI();
				ResourcePublisherInfo rpiUser = t.getUserRPI();

				if (rpiRoute != null) {
					synchronized (room.rsRoute) {
						room.rsRoute.setNew(rpiRoute);
					}
				}
				if (rpiUser != null) {
					synchronized (room.rsUser) {
						room.rsUser.setNew(rpiUser);
					}
				}

				// The route and user publisher info is registered with the room before enterRoom.
				// If the enter fails, the rollback removes both entries, resets the join status to
				// 0 and restores the talker, so the request can be picked up again.
				if (room.enterRoom(t, -1) == false) {
					// rollback
					t.setJoinStatus((short) 0);
					talker = t;
					if (rpiRoute != null) {
						synchronized (room.rsRoute) {
							room.rsRoute.remove(rpiRoute);
						}
					}
					if (rpiUser != null) {
						synchronized (room.rsUser) {
							room.rsUser.remove(rpiUser);
						}
					}
					return null;
				}
			}

			this.room = room;
			// Notify that pickup has been established
			notify();
		}
		return t;
	}

	public synchronized boolean isPicked() {
		return room != null;
	}

	/** Check whether the process has finished */
	public synchronized boolean canceled() {
		return talker == null;
	}

	/** Cancel the request */
	public synchronized void cancel() {
		talker = null;
	}
}
