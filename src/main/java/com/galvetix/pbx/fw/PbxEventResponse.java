/*
 * PbxEvent that also carries a short response code and a boolean sdp flag, both public and set by
 * the constructor.
 */
package com.galvetix.pbx.fw;

import com.galvetix.pbx.fw.talker.Talker;

public class PbxEventResponse extends PbxEvent {
	public short rescode;
	public boolean bHasSdp;
	
	public PbxEventResponse(int type, Talker talker, Object o, short rescode, boolean sdp) {
		super(type, talker, o);
		this.rescode = rescode;
		this.bHasSdp = sdp;
	}
}
