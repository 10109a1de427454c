/*
 * Callbacks a PBX plugin receives: init with the RoomManager and properties, reinit, begin and end
 * notices for talkers, rooms, queuing and parking, and two boolean event hooks whose false result
 * stops MultiplePbxEventPlugin's chain.
 */
package com.galvetix.pbx.fw;

import com.galvetix.pbx.fw.talker.Talker;

import java.util.Properties;

public interface PbxEventPlugin {
	public void init(RoomManager roomMgr, Properties props);
	public void reinit();
	
	public void beginTalker(Talker talker);
	public void beginRoom(Room room);
	public void endTalker(Talker talker);
	public void endRoom(Room room);

	public boolean talkerEvent(Talker talker, PbxEvent event);
	public boolean roomEvent(Room room, PbxEvent event);

	public void beginQueuing(Room room, long timeout);
	public void endQueuing(Room room, long timeout);

	public void beginPark(Talker caller, String string);
	public void endPark(String dn, Talker talker);
}
