/*
 * Integer event codes for subscription lifecycle changes, virtual number and resource changes,
 * voicemail, pattern and entry refreshes, and recording on and off. Interface constants are
 * implicitly public static final, so each code is a compile-time int that callers can use in
 * switch cases.
 */
package com.galvetix.pbx.fw.resource;

public interface EventType
{
	static final int SUBSCRIBE = 6000;
	
	static final int SUBSCRIBE_REFRESH = 6001;
	
	static final int UNSUBSCRIBE = 6002;	

	static final int CHANGE_VIRTUALNUMBER = 6005;
	
	static final int RSC_CHANGED = 6006;

	// force subscribe
	static final int MANUAL_SUBSCRIBE = 6007;
	
	// DialogInfoSubscribeData のみの状況で Portable を制御している時に
	// Portable が生きていることを示す
	static final int SUBSCRIBE_REFRESH_AND_RELEASE = 6008;
	
	static final int REFRESH_BY_PNUMBER = 6010;

	static final int PHONETYPE_SUBSCRIBE = 6020;
	
	static final int PHONETYPE_SUBSCRIBE_TENANT = 6021;

	static final int UPDATE_VOICEMAIL = 6101;
	
	// ptn, userをPublisherとするsubscribeDataをリフレッシュさせる
	static final int UPDATE_PTN = 6102;

	// entry, userをPublisherとするsubscribeDataをリフレッシュさせる
	static final int UPDATE_ENTRY = 6105;
	
	// 録音開始
	static final int RECORDING_ON = 6200;
	
	// 録音終了
	static final int RECORDING_OFF = 6201;
	
	
}
