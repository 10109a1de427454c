/*
 * Holds a fixed vphoneid, plus a hold flag and an mxGroup byte.
 */
package com.galvetix.pbx.fw.talker;

public class VideoWindow {
	
	public final String vphoneid;
	public boolean hold = false;
	public byte mxGroup = 0;

	
	public VideoWindow(String vphoneid) {
		this.vphoneid = vphoneid;
	}

}
