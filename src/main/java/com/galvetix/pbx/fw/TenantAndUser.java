/*
 * Pairs a RoomManager with a user name as the owner stored for each phone number in
 * VirtualNumbering. Equality compares roomman by identity and user by content.
 */
package com.galvetix.pbx.fw;

public class TenantAndUser {
	public final RoomManager roomman;
	public final String user;

	public TenantAndUser(RoomManager roomman, String user) {
		this.roomman = roomman;
		this.user = user;
	}

	public boolean equals(TenantAndUser tu) {
		return tu.roomman == this.roomman && tu.user.equals(this.user);
	}

	public int hashCode() {
		return roomman.hashCode() + user.hashCode();
	}
	public String toString(){
		return roomman.tenant+'/'+user;
	}
}
