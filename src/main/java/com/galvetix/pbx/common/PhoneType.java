/*
 * Holds one phone type's media and signalling options in final fields, plus properties parsed from
 * a string. Construction forces pbx.header.pinfo to true for WebRTC types. getExType reads the
 * extype property on first call, caches the result and serves the cached value afterwards.
 */
package com.galvetix.pbx.common;

import com.galvetix.util.PropertiesUtil;

import java.util.Properties;

public class PhoneType {
	public final byte sRtpRelay;
	public final byte sSrtp;
	public final byte[] payload;
	public final short sUseRemotePayload;
	public final boolean keypadCommand;
	public final boolean mwiWoSubscribe;
	public final byte videotype;
	public final boolean webrtc;
	public final short displayType;
	public final Properties prop;
	public final byte theOtherUpdate;
	public final byte videoWindow;
	
	public static final int EXTYPE_NONE = 0;
	public static final int EXTYPE_NTT_CENTREX = 1;

	public PhoneType(byte srtprelay, byte srtp, byte[] _payload,
			short usRemotePayload, boolean keypad, boolean mwiWoSub, byte video, boolean webrtc, short displayType, byte theOtherUpdate, byte videoWindow, String properties) {
		this.sRtpRelay = srtprelay;
		this.sSrtp = srtp;
		this.payload = _payload;
		this.videotype = video;
		this.sUseRemotePayload = usRemotePayload;
		this.keypadCommand = keypad;
		this.mwiWoSubscribe = mwiWoSub;
		this.webrtc = webrtc;
		this.displayType = displayType;
		this.theOtherUpdate = theOtherUpdate;
		this.videoWindow = videoWindow;
		this.prop = PropertiesUtil.parse(properties);
		if (this.webrtc) {
			// Set after parsing, so this value overrides any pbx.header.pinfo given in the
			// properties string.
			this.prop.setProperty("pbx.header.pinfo", "true");
		}
	}

	/**
	 * -1 means not yet computed; both possible results are zero or more, so the property is read
	 * at most once.
	 */
	private short extype = -1;

	private synchronized void initPark() {
	}

	/**
	 * Synchronized so the check and the cache update happen together. A value of ntt-centrex gives
	 * 1; any other value, or a missing one, gives 0. Later changes to the extype property are not
	 * seen after the first call.
	 */
	public synchronized short getExType() {
		if(extype >= 0) {
			return extype;
		}

		if("ntt-centrex".equals(prop.getProperty("extype", ""))) {
			extype = EXTYPE_NTT_CENTREX;
		} else {
			extype = EXTYPE_NONE;
		}

		return extype;
	}
}
