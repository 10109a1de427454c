/*
 * Shared numeric, character and string constants for call direction, media options, response
 * codes, property keys, function flags and header names.
 */
package com.galvetix.pbx.common;

public interface PbxStaticValues {
	/**
	 * DIRECTION_INOUT equals the bitwise OR of DIRECTION_IN and DIRECTION_OUT.
	 */
	short DIRECTION_NONE = 0;
	short DIRECTION_IN = 1;
	short DIRECTION_OUT = 2;
	short DIRECTION_INOUT = 3;
	
	/**
	 * Most option groups follow the same pattern: -1 for default, 0 for off and positive values
	 * for on or stronger modes.
	 */
	byte RTPRELAY_DEFAULT = -1;
	byte RTPRELAY_ON = 1;
	byte RTPRELAY_OFF = 0;

	// Response code define
	int RESPONSE_TIMEOUT = -100;
	/**
	 * RESPONSE_OK and RESPONSEEX_OK share the value 0, so a comparison cannot tell them apart.
	 */
	int RESPONSE_OK = 0;
	int RESPONSEEX_OK = 0;
	int RESPONSE_SYSTEMERROR = -1000;
	
	short RTCP_DEFAULT = -1;
	short RTCP_OFF = 0;
	short RTCP_ON = 1;
	
	byte SRTP_DEFAULT = -1;
	byte SRTP_OFF = 0;
	byte SRTP_OPTIONAL = 1;
	byte SRTP_MANDATORY = 2;
	
	/**
	 * These groups break that pattern: TRANS_SDP uses 0 as its default and -1 for append, and
	 * USE_ALWAYS is 0 while USE_DEFAULT is 1.
	 */
	short TRANS_SDP_DEFAULT = 0;
	short TRANS_SDP_BLOCK = 1;
	short TRANS_SDP_APPEND = -1;
	
	short SESSIONTIMER_ON = 2;
	short SESSIONTIMER_ON_IF_REQUIRED = 1;
	short SESSIONTIMER_OFF = 0;
	
	short V100REL_ON = 2;
	short V100REL_ON_IF_REQUIRED = 1;
	short V100REL_OFF = 0;
	
	byte WEBRTC_NO = 0;
	byte WEBRTC_YES = 1;
	
	// error messages
	String SYSCODE_OVER_MAXCONCURRENT = "You already have maximum concurrent calls.";
	
	byte S_TRUE = 1;
	byte S_FALSE = 0;
	byte S_DEFAULT = -1;
	
	short S_AUTO = 2;
	
	short USE_ALWAYS = 0;
	short USE_NONE = -1;
	short USE_DEFAULT = 1;
	
	short ACCESS_NOWALLOWED = 0;
	short ACCESS_READONLY = 1;
	short ACCESS_READWRITE = 2;

	// main property key.
	String P_MIC_OFF = "mic-off";
	String P_SPEAKER_OFF = "speaker-off";
	String P_TUTOR = "tutor";
	String P_PAGE = "page";


	/**
	 * Each flag letter pairs with the P_ key above it; the dialer reads the page property and then
	 * sets the function char p.
	 */
	char F_MIC_OFF = 'm';
	char F_SPEAKER_OFF = 's'; 
	char F_TUTOR = 't';
	char F_PAGE = 'p';
	
	char F_CALLER_PAGE = '2';
	char F_CALLER_EMERGENCY = '4';

	short VNUM_NOUSE = 0;
	short VNUM_USE = 1;
	short VNUM_PREFIX = 2;

	String PROP_SUBVIDEO = "video.client";
	
	// Header name
	String X_PBX_WAIT_TALK = "X-PBX-WAIT-TALK";
	/**
	 * Each KEY_ constant is the lower-case form of the header name before it.
	 */
	String KEY_X_PBX_WAIT_TALK = "x-pbx-wait-talk";
	
	String X_PBX_PARAM = "X-PBX-Param";
	String KEY_X_PBX_PARAM = "x-pbx-param";
	
	String X_PBX_MSPARAM = "X-PBX-MSINFO";
	String KEY_X_PBX_MSPARAM = "x-pbx-msinfo";
	
	String X_VIDEOCLIENTS = "X-VideoClients";

	byte THEOTHER_UPDATE_NONE = 0;
	byte THEOTHER_UPDATE_REPLACES = 1;
	byte THEOTHER_UPDATE_REINVITE = 2;
	
	byte VIDEOWINDOW_NONE = 0;
	byte VIDEOWINDOW_ON = 1;
	
	String PHONETYPE_WEBPHONE = "Web Phone";
}
