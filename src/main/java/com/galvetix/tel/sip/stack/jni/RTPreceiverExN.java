/*
 * Implements the RTP receiver interface as a thin proxy: each call forwards to a native method
 * keyed by the owning handler's sid plus this receiver's index and type, so receive state lives in
 * the native session. Index defaults to 1 and video receivers are set to 2; index and type must be
 * set before init because they are sent with every call. Listener, target, start, toDie and join
 * calls return without action, isReady always reports true, and recordFile translates native
 * result codes.
 */
package com.galvetix.tel.sip.stack.jni;

import com.galvetix.common.Envrnmt;
import com.galvetix.common.Logging;
import com.galvetix.net.AddrPort;
import com.galvetix.net.sip.ua.RTPreceiverBase;
import com.galvetix.net.sip.ua.RTPsenderBase;
import com.galvetix.tel.RecordParam;
import com.galvetix.tel.TelephoneEventManager;
import com.galvetix.thread.MessageableListener;

import java.util.Properties;

public class RTPreceiverExN implements RTPreceiverBase {
	private final InviteHandler ih;
	/**
	 * Native stream slot: 1 by default; InviteHandler sets 2 for video.
	 */
	private short sindex = 1;

	public RTPreceiverExN(InviteHandler ih) {
		this.ih = ih;
	}

	public void setIndex(short index) {
		this.sindex = index;
	}

	/**
	 * Extra selector sent with every native call; 0 unless setType changes it.
	 */
	private short type = 0;
	public void setType(short type) {
		this.type = type;
	}

	/**
	 * Reads ih.sid on each call instead of keeping a copy.
	 */
	public long getSID() {
		return ih.sid;
	}

	private native void init0(long sid, short index, short type, Envrnmt ev) throws Exception;

	public Logging log;

	/**
	 * Keeps log and registers with native using the current index and type; rtpsender is not
	 * passed on.
	 */
	public void init(Envrnmt ev, Logging log,
			RTPsenderBase rtpsender) throws Exception {
		this.log = log;
		init0(ih.sid, sindex, type, ev);
	}

	public void addListener(MessageableListener l) {
		return;
	}

	private native void setPriority0(long sid, short index, short type, int priority);

	public void setPriority(int priority) {
		setPriority0(ih.sid, sindex, type, priority);
	}

	private native int getLocalPort0(long sid, short index, short type);

	public int getLocalPort() {
		return getLocalPort0(ih.sid, sindex, type);
	}

	private native void setPayloadType0(long sid, short index, short type, int payloadType);

	public void setPayloadType(int payloadType) {
		setPayloadType0(ih.sid, sindex, type, payloadType);
	}

	private native void setTarget0(long sid, short index, short type, String ip, int port, boolean originTarget);

	public void setTarget(AddrPort target, boolean originTarget) throws Exception {
		return;
	}

	private native AddrPort getTarget0(long sid, short index, short type);

	/**
	 * The target comes from native state only; setTarget above stores nothing on the Java side.
	 */
	public AddrPort getTarget() {
		return getTarget0(ih.sid, sindex, type);
	}

	public boolean isReady() {
		return true;
	}

	public void start() {
		return;
	}

	public void removeListener(MessageableListener l) {
		return;
	}

	private native void toDie0(long sid, short index, short type);

	public void toDie() {
		return;
	}

	private native void join0(long sid, short index, short type, long millis);

	public void join(long millis) throws InterruptedException {
		return;
	}

	private native void muteOn0(long sid, short index, short type);

	@Override
	public void muteOn() {
		// The debug line appears only when Dump.DEBUG is on; the native mute applies either way.
		if (Dump.DEBUG) {
			Dump.out.debug("muteOn " + ih.sid);
		}
		muteOn0(ih.sid, sindex, type);
	}

	private native void muteOff0(long sid, short index, short type);

	@Override
	public void muteOff() {
		if (Dump.DEBUG) {
			Dump.out.debug("muteOff " + ih.sid);
		}
		muteOff0(ih.sid, sindex, type);
	}

	private native boolean getMute0(long sid, short index, short type);

	@Override
	public boolean getMute() {
		return getMute0(ih.sid, sindex, type);
	}

	private native void setTimeoutSessionTimer0(long sid, short index, short type, long timeoutMillis);

	public void setTimeoutSessionTimer(long timeout) {
		setTimeoutSessionTimer0(ih.sid, sindex, type, timeout);
	}

	private native long getTimeoutSessionInitial0(long sid, short index, short type);

	public long getTimeoutSessionInitial() {
		return getTimeoutSessionInitial0(ih.sid, sindex, type);
	}

	private native void setDtmfListen0(long sid, short index, short type,
									   boolean enable);

	/**
	 * Only the flag reaches native; pd is not passed on.
	 */
	public void setDtmfListener(boolean b, Properties pd) {
		setDtmfListen0(ih.sid, sindex, type, b);
	}

	private native int recordFile0(long sid, short index, short type, RecordParam param, TelephoneEventManager tem);

	/**
	 * Maps native codes to results: -1 and 1 give 2, 0 and 4 give 4, any other code gives 3; e.g.
	 * a native 7 returns 3.
	 */
	public int recordFile(RecordParam param, TelephoneEventManager tem) {
		switch (recordFile0(ih.sid, sindex, type, param, tem)) {
			case -1:
				return 2;
			case 0:
				return 4;
			case 1:
				return 2;
			case 4:
				return 4;
			default:
				return 3;
		}
	}

	private native int preventRecord0(long sid, short index, short type);

	public int preventRecord() {
		// Returns the native result code unchanged, unlike recordFile.
		return preventRecord0(ih.sid, sindex, type);
	}

	private native void setG729License0(long sid, short index, short type, boolean available);

	public void setG729License(boolean available) {
		setG729License0(ih.sid, sindex, type, available);
	}

	private native void setLoopback0(long sid, short index, short type, boolean loopback);

	public void setLoopback(boolean loopback) {
		setLoopback0(ih.sid, sindex, type, loopback);
	}


}
