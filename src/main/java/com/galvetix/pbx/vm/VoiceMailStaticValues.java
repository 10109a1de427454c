/*
 * Integer action codes for IVR flow steps, made available to classes that implement this
 * interface. The second block gives other names for the same values, so ACTION_CALL equals
 * ACTION_MEDIA.
 */
package com.galvetix.pbx.vm;

import com.galvetix.pbx.InputValue;

public interface VoiceMailStaticValues extends InputValue {

	/**
	 * Only ACTION_BYE is negative.
	 */
	public static final int ACTION_BYE        = -1;
	public static final int ACTION_NONE       =  0;
	public static final int ACTION_VM         =  1;
	public static final int ACTION_MC         =  2;
	public static final int ACTION_EX         =  3;
	public static final int ACTION_OPERATOR   =  4;

	public static final int ACTION_MEDIA      =  5;
	public static final int ACTION_RECORD     =  6;
	/**
	 * No code 7 is defined between RECORD and HOLD.
	 */
	public static final int ACTION_HOLD       =  8;
	public static final int ACTION_QUEUE      =  9;
    public static final int ACTION_NWC        = 10;

	// the names VmIVRThread reads these codes by
	public static final int ACTION_UNKNOWN       = ACTION_NONE;
	public static final int ACTION_VOICEMAIL     = ACTION_VM;
	public static final int ACTION_MESSAGECENTER = ACTION_MC;
	public static final int ACTION_PERSONALIVR   = ACTION_EX;
	public static final int ACTION_CALL          = ACTION_MEDIA;
	public static final int ACTION_RECORDING     = ACTION_RECORD;
}
