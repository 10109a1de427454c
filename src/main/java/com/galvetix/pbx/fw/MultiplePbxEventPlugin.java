/*
 * Composite plugin that passes each callback to every plugin in the array, in index order. The
 * array is stored as given, so changes the caller makes to it are seen here, and a null array
 * throws on the first call. The two boolean hooks stop at the first plugin that returns false and
 * report false; an empty array reports true.
 */
package com.galvetix.pbx.fw;

import com.galvetix.pbx.fw.talker.Talker;

import java.util.Properties;

/**
 * Forwards each call to all of the given plugins in order.
 */
public class MultiplePbxEventPlugin implements PbxEventPlugin {
	private final PbxEventPlugin[] plugins;
	
	public MultiplePbxEventPlugin(PbxEventPlugin[] plugins) {
		this.plugins = plugins;
	}
	
	/**
	 * Plugins are initialized in array order with the same RoomManager and Properties.
	 */
	public void init(RoomManager roomMgr, Properties props) {
		for(int i=0; i<plugins.length; i++){
			plugins[i].init(roomMgr, props);
		}
	}
	public void reinit() {
		for(int i=0; i<plugins.length; i++){
			plugins[i].reinit();
		}		
	}
	public void beginTalker(Talker talker) {
		for(int i=0; i<plugins.length; i++){
			plugins[i].beginTalker(talker);
		}		
	}
	public void beginRoom(Room room) {
		for(int i=0; i<plugins.length; i++){
			plugins[i].beginRoom(room);
		}		
	}
	public void endTalker(Talker talker) {
		for(int i=0; i<plugins.length; i++){
			plugins[i].endTalker(talker);
		}		
	}
	public void endRoom(Room room) {
		for(int i=0; i<plugins.length; i++){
			plugins[i].endRoom(room);
		}
	}

	/**
	 * With results true, false, the third plugin is never called and false is returned.
	 */
	public boolean talkerEvent(Talker talker, PbxEvent event) {
		for(int i=0; i<plugins.length; i++){
			if(!plugins[i].talkerEvent(talker, event)){
				return false;
			}
		}
		return true;
	}
	/**
	 * Same short-circuit as talkerEvent: plugins after the first false are not told of the event.
	 */
	public boolean roomEvent(Room room, PbxEvent event) {
		for(int i=0; i<plugins.length; i++){
			if(!plugins[i].roomEvent(room, event)){
				return false;
			}
		}
		return true;
	}

	public void beginQueuing(Room room, long timeout) {
		for(int i=0; i<plugins.length; i++){
			plugins[i].beginQueuing(room, timeout);
		}
	}	
	public void endQueuing(Room room, long timeout) {
		for(int i=0; i<plugins.length; i++){
			plugins[i].endQueuing(room, timeout);
		}
	}
	
	public void beginPark(Talker caller, String target) {
		for(int i=0; i<plugins.length; i++){
			plugins[i].beginPark(caller, target);
		}		
	}
	public void endPark(String dn, Talker talker) {
		for(int i=0; i<plugins.length; i++){
			plugins[i].endPark(dn, talker);
		}		
	}
}
