/*
 * PbxEvent whose payload is a file name string, together with a cycle byte and a user string;
 * getSound casts the payload back to String.
 */
package com.galvetix.pbx.fw;

import com.galvetix.pbx.fw.talker.Talker;

public class PbxPlayEvent extends PbxEvent {
	
	public final byte playingCycle;
	public final String user;
	
	public PbxPlayEvent(int type, Talker talker, String file, byte cycle, String user) {
		super(type, talker, file);
		this.playingCycle = cycle;
		this.user = user;
	}
	
	public String getSound() {
		return (String)obj;
	}
}
