/*
 * Per-room holder for the log object; the field stays null until roomEvent first needs it, and may
 * hold the same object as another room.
 */
package com.galvetix.cti.logging;

public class RoomInfo {
	public LogObject lo;
}
