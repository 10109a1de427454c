/*
 * Exposes an RTP sender whose work is all done in native code. Each public method forwards to a
 * private native counterpart. Every native call receives the owning InviteHandler's sid together
 * with the sindex and type shorts, and these three values pick out the native sender. The Java
 * object keeps only that key and a logger, so all media state lives on the native side. Index and
 * type are read again on every call, so they should be set before init and left unchanged
 * afterwards.
 */
package com.galvetix.tel.sip.stack.jni;

import com.galvetix.common.Envrnmt;
import com.galvetix.common.Logging;
import com.galvetix.net.AddrPort;
import com.galvetix.net.sip.ua.RTPsenderBase;
import com.galvetix.tel.PlayParam;
import com.galvetix.tel.PlayResult;
import com.galvetix.tel.TelephoneEventManager;
import com.galvetix.tel.sip.stack.InviteHandlerBase;
import com.galvetix.telephony.Dtmf;
import com.galvetix.thread.MessageableListener;

import java.net.DatagramSocket;

public class RTPsenderExN implements RTPsenderBase {
	/**
	 * The owner's sid is read on every forwarded call rather than copied into this object. Its
	 * lock also guards changePayload.
	 */
	private final InviteHandler ih;
	public Logging log;
	/**
	 * Together with the owner's sid, sindex (default 1) and type (default 0) make up the key
	 * passed to every native method.
	 */
	private short sindex = 1;
	private short type = 0;

	/**
	 * Only the Java field changes. Any later call goes to whichever native sender the new key
	 * names.
	 */
	public void setIndex(short index) {
		sindex = index;
	}

	public void setType(short type) {
		this.type = type;
	}

	/**
	 * addSenderGroup and removeSenderGroup call this on the other sender to get the id they pass
	 * to native code.
	 */
	public long getSID() {
		return this.ih.sid;
	}

	/**
	 * Shared by all instances. It gates only the trace in setTarget(String, int, boolean).
	 * setRtpResponsePort checks Dump.DEBUG instead.
	 */
	public static boolean DEBUG = false;

	public RTPsenderExN(InviteHandler ih) {
		this.ih = ih;
	}

	/**
	 * The socket argument is never forwarded. init0 gets only the current key and the environment.
	 * The logger is stored before the native call.
	 */
	public void init(Envrnmt env, Logging log, DatagramSocket socket)
			throws Exception {
		this.log = log;
		init0(this.ih.sid, this.sindex, this.type, env);
	}

	private native void init0(long sid, short index, short type, Envrnmt env) throws Exception;

	@Override
	public void setSendSilentPacket(boolean send) {
		setSendSilentPacket0(this.ih.sid, this.sindex, this.type, send);
	}

	private native void setSendSilentPacket0(long sid, short index, short type, boolean send);

	public boolean getSendSilentPacket() {
		return getSendSilentPacket0(this.ih.sid, this.sindex, this.type);
	}

	private native boolean getSendSilentPacket0(long sid, short index, short type);

	public void sendDtmfInBand(Dtmf dtmf) {
		sendDtmfInBand0(this.ih.sid, this.sindex, this.type, dtmf);
	}

	private native void sendDtmfInBand0(long sid, short index, short type, Dtmf dtmf);

	public void sendDtmfRfc2833(Dtmf dtmf) throws Exception {
		sendDtmfRfc28330(this.ih.sid, this.sindex, this.type, dtmf);
	}

	private native void sendDtmfRfc28330(long sid, short index, short type, Dtmf dtmf) throws Exception;

	public void addListener(MessageableListener listener) {
	}

	public void setPriority(int priority) {
		setPriority0(this.ih.sid, this.sindex, this.type, priority);
	}

	private native void setPriority0(long sid, short index, short type, int priority);

	public int getLocalPort() {
		return getLocalPort0(this.ih.sid, this.sindex, this.type);
	}

	private native int getLocalPort0(long sid, short index, short type);

	public void setPayloadType(int payloadType) {
		setPayloadType0(this.ih.sid, this.sindex, this.type, payloadType);
	}

	private native void setPayloadType0(long sid, short index, short type, int payloadType);

	/**
	 * The host string goes to native code unresolved, along with the NAT flag.
	 */
	public void setTarget(String host, int port,
			boolean nat) {
		if (DEBUG) {
			Dump.out.info("setTarget" + this.ih.sid + ";" + host + ":"
					+ port + ";" + nat);
		}
		setTarget0(this.ih.sid, this.sindex, this.type, host, port,
				nat);
	}

	private native void setTarget0(long sid, short index, short type, String host,
			int port, boolean nat);

	public void setTarget(AddrPort target, boolean nat)
			throws Exception {
		throw new Exception(
				"RTPsenderExN.setTarget( ap, bNAT ) is not implemented.");
	}

	public AddrPort getTarget() {
		return getTarget0(this.ih.sid, this.sindex, this.type);
	}

	public boolean isReady() {
		return isReady0(this.ih.sid, this.sindex, this.type);
	}

	private native AddrPort getTarget0(long sid, short index, short type);

	public void start() {
		start0(this.ih.sid, this.sindex, this.type);
	}

	private native boolean isReady0(long sid, short index, short type);

	public void removeListener(MessageableListener listener) {
	}

	private native void start0(long sid, short index, short type);

	public void toDie() {
	}

	private native void toDie0(long sid, short index, short type);

	public void join(long millis) throws InterruptedException {
	}

	private native void join0(long sid, short index, short type, long millis)
			throws InterruptedException;

	@Override
	public void muteOn() {
		muteOn0(this.ih.sid, this.sindex, this.type);
	}

	private native void muteOn0(long sid, short index, short type);

	@Override
	public void muteOff() {
		muteOff0(this.ih.sid, this.sindex, this.type);
	}

	private native void muteOff0(long sid, short index, short type);

	@Override
	public boolean getMute() {
		return getMute0(this.ih.sid, this.sindex, this.type);
	}

	private native boolean getMute0(long sid, short index, short type);

	public void setTimeoutSessionTimer(long timeout) {
		setTimeoutSessionTimer0(this.ih.sid, this.sindex, this.type, timeout);
	}

	private native void setTimeoutSessionTimer0(long sid, short index, short type, long timeout);

	public long getTimeoutSessionInitial() {
		return getTimeoutSessionInitial0(this.ih.sid, this.sindex, this.type);
	}

	private native long getTimeoutSessionInitial0(long sid, short index, short type);

	/**
	 * Only the other sender's sid is forwarded, not its index or type. Two senders sharing one sid
	 * but differing in index or type therefore look the same to addSenderGroup0.
	 */
	public void addSenderGroup(RTPsenderExN sender) {
		addSenderGroup0(this.ih.sid, this.sindex, this.type, sender.getSID());
	}

	private native void addSenderGroup0(long sid, short index, short type, long otherSid);

	/**
	 * Like addSenderGroup, this identifies the other sender by its sid alone.
	 */
	public void removeSenderGroup(RTPsenderExN sender) {
		removeSenderGroup0(this.ih.sid, this.sindex, this.type,	sender.getSID());
	}

	private native void removeSenderGroup0(long sid, short index, short type, long otherSid);

	public void setButtIn(boolean buttIn) {
		setButtIn0(this.ih.sid, this.sindex, this.type, buttIn);
	}

	private native void setButtIn0(long sid, short index, short type, boolean buttIn);

	public boolean isButtIn() {
		return isButtIn0(this.ih.sid, this.sindex, this.type);
	}

	private native boolean isButtIn0(long sid, short index, short type);

	public int getCurrentPayload() {
		return getCurrentPayload0(this.ih.sid, this.sindex, this.type);
	}

	private native int getCurrentPayload0(long sid, short index, short type);

	public void setSendStart(boolean sendStart) {
		setSendStart0(this.ih.sid, this.sindex, this.type, sendStart);
	}

	private native void setSendStart0(long sid, short index, short type, boolean sendStart);

	public void changePayload(int payloadType, short option, byte[] data,
			boolean flag1, String value1, String value2,
			String value3, boolean flag2, String[] values) {
		// Holding the owner's lock means this native call cannot overlap any other block that
		// synchronizes on the same InviteHandler's lock. The handler itself is also passed down,
		// so native code can reach it during the change.
		synchronized (this.ih.lock) {
			changePayload0(this.ih.sid, this.sindex, this.ih, this.type, payloadType,
					option, data, flag1, value1,
					value2, value3, flag2, values);
		}
	}

	private native void changePayload0(long sid, short index,
			InviteHandlerBase handler, short type, int payloadType, short option,
			byte[] data, boolean flag1, String value1,
			String value2, String value3, boolean flag2,
			String[] values);

	public void preventPlay() {
		preventPlay0(this.ih.sid, this.sindex, this.type);
	}

	private native void preventPlay0(long sid, short index, short type);

	public PlayResult playFile(PlayParam param,
			TelephoneEventManager manager) throws Exception {

		// The native layer builds the PlayResult. This method only rewrites its code afterwards.
		PlayResult pr = playFile0(this.ih.sid, this.sindex, this.type, param,
				manager);

		// A null result from native code is returned as is, with no mapping.
		if (pr == null) {
			return null;
		}
		// map the native result code; 1 is reported as 0, unknown codes as -10
		switch (pr.getResultCode()) {
		// The same result object is changed in place. For example, native code 1 leaves as 0, 5
		// leaves as -10, and -1 and 0 are unchanged.
		case -1: {
			pr.setResultCode(-1);
			break;
		}
		case 0: {
			pr.setResultCode(0);
			break;
		}
		case 1: {
			pr.setResultCode(0);
			break;
		}
		default: {
			pr.setResultCode(-10);
			break;
		}
		}
		return pr;
	}

	private native PlayResult playFile0(long sid, short index, short type,
			PlayParam param, TelephoneEventManager manager)
			throws Exception;

	public void setRTCP(boolean rtcp) {
		setRTCP0(this.ih.sid, this.sindex, this.type, rtcp);
	}

	private native void setRTCP0(long sid, short index, short type, boolean rtcp);

	
    public  void setRtpResponsePort(boolean rtpResp){
        // This trace uses Dump.DEBUG, not this class's DEBUG flag, so the two are switched
        // separately.
        if (Dump.DEBUG)Dump.out.debug("setRtpResponsePort"+ih.sid+";"+rtpResp	);
        setRtpResponsePort0(ih.sid, sindex, type, rtpResp);
    }

    /**
     * Unlike the other native methods this one is public, so callers can invoke it directly with
     * any key and skip the debug trace.
     */
    public native void    setRtpResponsePort0(long sid, short sindex, short type, boolean rtpResp);

}
