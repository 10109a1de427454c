/*
 * Java handle for a native audio exchanger. Each instance takes a unique id from a shared counter,
 * and close, isActive and handler add/remove forward that id, plus the handler's sid, to native
 * methods.
 */
package com.galvetix.tel.sip.stack.jni;

import com.galvetix.tel.sip.stack.AudioExchanger;
import com.galvetix.tel.sip.stack.InviteHandlerBase;

public class AudioExchangerN extends AudioExchanger {
	private static int indexExId = 1;
	public static boolean DEBUG = false;

	public final int exid;

	public AudioExchangerN() {
		// The counter is guarded by the AudioExchanger class lock and wraps to 1 once it
		// overflows, so ids stay positive.
		synchronized (AudioExchanger.class) {
			exid = indexExId;
			indexExId++;
			if (indexExId < 0)
				indexExId = 1;
		}
	}

	@Override
	public int getExId() {
		return exid;
	}

	@Override
	public void close() {
		close0(exid);
	}

	public native void close0(int exid);

	@Override
	public boolean isActive() {
		return isActive0(exid);
	}

	public native boolean isActive0(int exid);

	@Override
	public void addHandler(InviteHandlerBase h) {
		if (DEBUG) {
			Dump.out.info("AudioExchanger.addHandler(). " + exid + ";" + h.sid);
		}
		addHandler0(exid,h.sid);
	}

	@Override
	public void removeHandler(InviteHandlerBase h) {
		if (DEBUG) {
			Dump.out.info("AudioExchanger.removeHandler(). " + exid + ";" + h.sid);
		}
		removeHandler0(exid,h.sid);
	}

	public native void addHandler0(int exid, long sid);
	public native void removeHandler0(int exid, long sid);

}
