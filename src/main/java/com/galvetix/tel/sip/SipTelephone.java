/*
 * Binds the generic CoreTelephone call model to a SIP invite handler (ihb) and its RTP sender and
 * receiver for one call session at a time. initSession resets per-session state and
 * setInviteHandler attaches the handler; initMediaInfo creates the audio and video media state,
 * and uninitCall tears all of it down, guarded by bInit so teardown runs once. Remote SDP goes
 * through analyzeSdp and local SDP is rebuilt by updateSdp/newSDP according to the sdpNeedUpdated
 * byte, all under lockMedia. DTMF can arrive in-band (catchDTMFfromInband) or out-of-band
 * (catchDTMFfromOutband, catchPhoneAction); both feed setDTMF, which buffers digits in the event
 * manager tm that getInput0 waits on. Two phones can be paired in direct mode, where each mutes
 * its own RTP and advertises its peer's remote media address.
 */
package com.galvetix.tel.sip;

import com.galvetix.net.content.application.Sdp;
import com.galvetix.net.content.application.sdp.MediaDescription;
import com.galvetix.net.content.application.sdp.SdpDescription;
import com.galvetix.net.content.application.sdp.SdpTableMediaDescription;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.ua.PhoneAction;
import com.galvetix.net.sip.ua.RTPreceiverBase;
import com.galvetix.net.sip.ua.RTPsenderBase;
import com.galvetix.net.sip.ua.SIPhandler;
import com.galvetix.secure.keyring.KeyRecord;
import com.galvetix.tel.CallEventListener;
import com.galvetix.tel.CallInfo;
import com.galvetix.tel.CallParam;
import com.galvetix.tel.CoreTelephone;
import com.galvetix.tel.FileCache;
import com.galvetix.tel.Grammar;
import com.galvetix.tel.InputParam;
import com.galvetix.tel.InputResult;
import com.galvetix.tel.PlayParam;
import com.galvetix.tel.PlayResult;
import com.galvetix.tel.Provider;
import com.galvetix.tel.RecognitionParam;
import com.galvetix.tel.RecordParam;
import com.galvetix.tel.sip.stack.InviteHandlerBase;
import com.galvetix.tel.sip.stack.SdpUtil;
import com.galvetix.tel.sip.stack.jni.RTPreceiverExN;
import com.galvetix.tel.sip.stack.jni.RTPsenderExN;
import com.galvetix.util.IOUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.TraceMethodCalls;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Properties;

/**
 * Most call-state fields are per session: initSession sets them and uninitCall or dropCall clears
 * them, so one instance can be reused across successive calls.
 */
public class SipTelephone extends CoreTelephone {

	/**
	 * When true, updateSdp logs every SDP it installs on the handler, together with a trace of the
	 * calling methods.
	 */
	public boolean DEBUG_SDP = false;

	/**
	 * setDTMF drops any character not in this string, so only upper-case A-D are accepted even
	 * though getDtmfFileName also maps lower-case a-d.
	 */
	public static String DTMFCHARS = "0123456789#*ABCD";
	public static boolean AUTO_EX_CODEC = false;
	/**
	 * dropCall waits on lockFinish up to this many milliseconds for finishTalk; after that it logs
	 * that cleanup did not finish and continues anyway.
	 */
	public static int TIME_GIVEUP_CLEANUP = 70000; //ms
	//
	public static boolean DTMF_DETECTOR_OFF_IF_RECEIVE_OUTBAND = true;
	/**
	 * setDTMF discards digits that arrive within this many milliseconds of lConnectStartTime; with
	 * 150, a digit 100 ms after connect is dropped.
	 */
	public static int MSEC_CALL_START_DTMF_IGNORE = 150;
	/**
	 * Bytes cut from the end of a recording that a DTMF digit stopped, so the recording does not
	 * keep the tone; a 5000-byte file becomes 3800 bytes, and a file of 1000 bytes is cut to 0.
	 */
	public static int DTMF_CUTSIZE = 1200;

	//
	public static String RECV_DTMF_TYPE = "auto";//NONE,OUTBAND,INBAND,AUTO
	/**
	 * Read by getSendDtmfType when a session starts; play0 also sends type-1 text as signals when
	 * this starts with "info", and sendSignals0 plays tone files only when it is exactly
	 * "in-band".
	 */
	public static String SEND_DTMF_TYPE = "in-band";//none,in-band,out-band,info:dtmf-relay, info:vegastream, info:teledex
	/**
	 * Pause after each signal that sendSignals0 sends, in both in-band and signalling mode.
	 */
	public static int SEND_DTMF_INTERVAL = 100; //ms
	/**
	 * When positive, play0 sleeps this long in its finally block after every play attempt.
	 */
	public static int SLEEP_AFTER_PLAYFILE = 0; //ms

	/**
	 * Receive modes: AUTO starts with in-band detection and switches the session to OUTBAND the
	 * first time an out-of-band digit arrives; NONE accepts no digits in the shown paths.
	 */
	public static final short RECV_DTMF_TYPE_AUTO = 0;
	public static final short RECV_DTMF_TYPE_INBAND = 1;
	public static final short RECV_DTMF_TYPE_OUTBAND = 2;
	public static final short RECV_DTMF_TYPE_NONE = 3;
	/**
	 * uninitCall restores nSettingRecvDtmfType to this value, so setRecvDtmfType lasts for a
	 * single session.
	 */
	public static short RECV_DTMF_TYPE_DEFAULT = RECV_DTMF_TYPE_AUTO;
	//
	public static long IGNORE_INBAND_TIMEMILLIS = 600;
	/**
	 * Configured receive mode, copied into nRecvDtmfType by initDtmf when a session starts.
	 */
	private short nSettingRecvDtmfType = RECV_DTMF_TYPE_DEFAULT;
	/**
	 * Effective mode for the current session; catchDTMFfromOutband changes it from AUTO to
	 * OUTBAND.
	 */
	private short nRecvDtmfType;

	/**
	 * initSession takes a new instance from the provider for each session, and incomingEvent fills
	 * it from the INVITE.
	 */
	protected SipCallInfo callInfo = null;

	/**
	 * Upper bound for both timeouts in getInput0, and the overall timeout used when the caller's
	 * value is negative.
	 */
	public static int DTMF_MAX_TIMEOUT = 600000;
	/**
	 * Inter-digit wait that getInput0 uses when the parameter's one-more timeout is negative.
	 */
	public static int DTMF_ONE_MORE_WAIT = 15000;

	/**
	 * waitSpeak0 waits this long for the ACK unless bRecvACK is already set.
	 */
	protected static int WAIT_ACK_MILLIS = 20000;
	
	//
	protected SipTelephone directPhone = null;
	/**
	 * Reverse link of directPhone: when A.directPhone is B, B.phoneDirected is A, and
	 * setDirectPhone and uninitCall keep both sides in step.
	 */
	protected SipTelephone phoneDirected = null;
	protected boolean directRtpUpdated = false;

	/**
	 * Local SDP state: 0 means the SDP is current; any value above 1 makes updateSdp raise the o=
	 * version. 2 also makes needsSendReInviteForSdpUpdate true, while 3, set by analyzeSdp after a
	 * hold change, does not. The field starts at 2, and uninitCall puts it back to 2.
	 */
	private byte sdpNeedUpdated = 2;
	/**
	 * When true, setAudioCurrentPayloadIfOK copies the peer's current payload into this phone's
	 * audio state instead of only checking that the two match.
	 */
	public static boolean AUDIO_PAYLOAD_DIRECT = false;
	
	/**
	 * Null between sessions and cleared by uninitCall, so most methods copy it into a local before
	 * testing and using it, which avoids reading the field twice.
	 */
	protected InviteHandlerBase ihb = null;

	protected KeyRecord authkey = null; // put authkey that authentication is succeeded.

	/**
	 * Time of the last accepted digit; getInput0 measures the inter-digit timeout from it.
	 */
	protected long timeLastDtmf = 0;

	protected boolean bPriventedRecord = false;

	protected static String workpath = null;

	/**
	 * True while no session is active: the constructor and finishTalk set it, and initSession
	 * clears it. finishTalk also wakes dropCall, which waits on lockFinish.
	 */
	protected boolean bFinished;
	/**
	 * Set under lockFinish so that eventEndTalking is raised at most once per session.
	 */
	protected boolean bEventEndRaised = false;
	/**
	 * 0 while connected, 1 after a local dropCall, -1 after a remote or passive disconnectNotify.
	 * Only the first of these writes, made under the tm lock, takes effect. Result paths map 1 to
	 * -2 and -1 to -1.
	 */
	protected short sDisconnected = 0;
	/**
	 * Guards bInit, bFinished, bEventEndRaised and the status change in raiseDisconnected.
	 */
	protected Object lockFinish = new Object();
	/**
	 * Guards ami, vmi, the session address, the hold flags, SDP building and the direct-mode
	 * links.
	 */
	public Object lockMedia = new Object();
	protected boolean bConnectStart = false;
	protected boolean bTalkStart = false;
	protected boolean bRecvACK = false;
	/**
	 * Code of the last provisional response; 0 means none has arrived, which lets
	 * eventStartRinging spot the first one.
	 */
	public short sRecv18x = 0;
	protected boolean bOutbound = false;
	/**
	 * True only while sendReInvite is inside ihb.sendINVITE.
	 */
	protected boolean bInviting = false;

	/**
	 * Time and digit of the last in-band detection, used by catchDTMFfromOutband to drop the same
	 * digit when it also arrives out-of-band shortly afterwards.
	 */
	public long lastInbandTime = 0;
	protected char lastInbandChar = 0;

	/**
	 * Number of play0 calls running in every instance, changed only through the synchronized
	 * static helpers.
	 */
	protected static int playcount = 0;
	
	/**
	 * When set, incomingEvent lets this listener decide whether to accept the ringing call.
	 */
	protected CallEventListener callEventListener = null;

	/**
	 * Returned by getTerminateCode when no code has been stored; dropCall sends it as the reject
	 * code while an incoming call is still ringing.
	 */
	public static short DEFAULT_TERM_CODE = 486;
	/**
	 * Short.MIN_VALUE means no code is set. The first positive setTerminateCode wins, and
	 * setTerminateCodeConnected stores 0, which blocks any later code.
	 */
	private short terminatecode = Short.MIN_VALUE;
	protected short q850code = 0;
	/**
	 * Set by initSession and cleared under lockFinish by uninitCall, so teardown runs once per
	 * session.
	 */
	protected boolean bInit = false;
	protected boolean bInitDtmf = false;
	/**
	 * Set by the first initMediaInfo of a session; until then updateSdp does nothing.
	 */
	protected boolean bMediaInfoInit = false;

	/**
	 * Null when initMediaInfo got no audio payloads; vmi is null when it got video type 0.
	 */
	public AudioMediaInfo ami = null;
	public VideoMediaInfo vmi = null;
	/**
	 * Remote media address taken from the last analysed SDP. newSDP of a paired phone advertises
	 * it.
	 */
	protected String addrSdpSession = null;
	protected boolean bSessionZeroHold = false;
	public boolean onHold = false;
	protected boolean useRemotePayload = false;
	/**
	 * Local address written into SDP; initMyAddress resolves it when first needed and uninitCall
	 * clears it.
	 */
	protected String myaddr = null;
	/**
	 * True after a non-200 re-INVITE response, or when sendReInvite held back an INVITE because
	 * the handler was on hold.
	 */
	public boolean failReInvite = false;
	public String resultinfo = "";
	
	/**
	 * Kept here so that setInviteHandler can apply it to handlers attached later as well.
	 */
	private boolean rtpResponsePort = false;

	public static boolean DETECT_FAX_TONE = false;
	/**
	 * Per-session copy of DETECT_FAX_TONE, reset by uninitCall. Once bFaxTone is set, play0,
	 * record0 and getInput0 return 8.
	 */
	protected boolean bDetectFaxTone = DETECT_FAX_TONE;
	protected boolean bFaxTone = false;

	/**
	 * Passed as bChkHold by both no-argument re-INVITE helpers, so they hold back the INVITE while
	 * the handler is on hold.
	 */
	public static boolean HOLD_REINVITE_PENDING = true;

	public boolean getRtpResponsePort() {
		return rtpResponsePort;
	}

	/**
	 * Applies the flag at once to the current handler's RTP sender, if there is one;
	 * setInviteHandler applies it to later handlers.
	 */
	public void setRtpResponsePort(boolean enabled) {
		rtpResponsePort = enabled;

		InviteHandlerBase ihb = this.ihb;
		if (ihb != null) {
			RTPsenderExN rtpSender = (RTPsenderExN)ihb.getRtpSender();
			if (rtpSender != null)
				rtpSender.setRtpResponsePort(enabled);
		}
	}

    // --------------------------------------------------
	// srtp, media description
    // --------------------------------------------------
	public byte rtpSwitch = 0;
	/**
	 * rtpSwitch packs four 2-bit fields, one each for SRTP, ICE, DTLS-SRTP and feedback; each
	 * field is 0 (not used), its OPTIONAL bit or its REQUIRED bit.
	 */
	public static final byte RS_SRTP_SWITCH 		= 0x03;
	public static final byte RS_SRTP_FLAG_NOTUSE 	= 0x00;	// 0000 0000
	public static final byte RS_SRTP_FLAG_OPTIONAL 	= 0x01;	// 0000 0001	// optional
	public static final byte RS_SRTP_FLAG_REQUIRED	= 0x02;	// 0000 0010	// require
//	(rtpSwitch & 0x03) == 0x00	0000 0000	: srtp-not use
//	(rtpSwitch & 0x03) == 0x01	0000 0001	: srtp optional (have a surplus)
//	(rtpSwitch & 0x03) == 0x02	0000 0010	: srtp require (have a surplus)
	
	public static final byte RS_ICE_SWITCH			= 0x0c;
	public static final byte RS_ICE_FLAG_NOTUSE		= 0x00;	// 0000 0000
	public static final byte RS_ICE_FLAG_OPTIONAL		= 0x04;	// 0000 0100	// optional
	public static final byte RS_ICE_FLAG_REQUIRED		= 0x08;	// 0000 1000	// require
//	(rtpSwitch & 0x0c) == 0x00	0000 0000	: ice-not use
//	(rtpSwitch & 0x0c) == 0x04	0000 0100	: ice optional (have a surplus)
//	(rtpSwitch & 0x0c) == 0x08	0000 1000	: ice require (have a surplus)

	public static final byte RS_DTLSSRTP_SWITCH 		= 0x30;
	public static final byte RS_DTLSSRTP_FLAG_NOTUSE 	= 0x00;	// 0000 0000
	public static final byte RS_DTLSSRTP_FLAG_OPTIONAL 	= 0x10;	// 0001 0000	// optional
	public static final byte RS_DTLSSRTP_FLAG_REQUIRED	= 0x20;	// 0010 0000	// require
//	(rtpSwitch & 0x30) == 0x00	0000 0000	: dtls-srtp-not use
//	(rtpSwitch & 0x30) == 0x10	0001 0000	: dtls-srtp optional (have a surplus)
//	(rtpSwitch & 0x30) == 0x20	0010 0000	: dtls-srtp require (have a surplus)

	public static final byte RS_FB_SWITCH 			= (byte)0xC0;
	public static final byte RS_FB_FLAG_NOTUSE     	= 0x00;	// 0000 0000
	public static final byte RS_FB_FLAG_OPTIONAL	= 0x40;	// 0100 0000	// optional
	public static final byte RS_FB_FLAG_REQUIRED	= (byte)0x80;	// 1000 0000	// require
//	(rtpSwitch & c0) == 0x00	0000 0000	: fb-not use
//	(rtpSwitch & c0) == 0x40	0100 0000	: fb optional (have a surplus)
//	(rtpSwitch & c0) == 0x80	1000 0000	: fb require (have a surplus)

	public void setSrtp(byte flag) {
		// Clears the two SRTP bits and adds the flag, so the flag must be one of this field's own
		// values. With rtpSwitch 0x05 (SRTP and ICE optional), setSrtp(0x02) gives (0x05 & ~0x03)
		// + 0x02 = 0x06.
		rtpSwitch = (byte)((rtpSwitch & ~RS_SRTP_SWITCH) + flag);
	}
	/**
	 * True for either optional or required, because both bits fall inside the mask.
	 */
	public boolean isSrtpAvailable() {
		return (rtpSwitch & RS_SRTP_SWITCH) != 0;
	}
	public boolean isSrtpOptional() {
		return (rtpSwitch & RS_SRTP_FLAG_OPTIONAL) != 0;
	}
	public boolean isSrtpRequired() {
		return (rtpSwitch & RS_SRTP_FLAG_REQUIRED) != 0;
	}

	public void setIce(byte flag) {
		rtpSwitch = (byte)((rtpSwitch & ~RS_ICE_SWITCH) + flag);
	}
	public boolean isIceAvailable() {
		return (rtpSwitch & RS_ICE_SWITCH) != 0;
	}
	public boolean isIceOptional() {
		return (rtpSwitch & RS_ICE_FLAG_OPTIONAL) != 0;
	}
	public boolean isIceRequired() {
		return (rtpSwitch & RS_ICE_FLAG_REQUIRED) != 0;
	}

	public void setDtlsSrtp(byte flag) {
		rtpSwitch = (byte)((rtpSwitch & ~RS_DTLSSRTP_SWITCH) + flag);
	}
	public boolean isDtlsSrtpAvailable() {
		return (rtpSwitch & RS_DTLSSRTP_SWITCH) != 0;
	}
	public boolean isDtlsSrtpOptional() {
		return (rtpSwitch & RS_DTLSSRTP_FLAG_OPTIONAL) != 0;
	}
	public boolean isDtlsSrtpRequired() {
		return (rtpSwitch & RS_DTLSSRTP_FLAG_REQUIRED) != 0;
	}

	public void setFb(byte flag) {
		// Same pattern as setSrtp; the byte cast keeps the 0x80 and 0xC0 values valid in the
		// signed byte.
		rtpSwitch = (byte)((rtpSwitch & ~RS_FB_SWITCH) + flag);
	}
	public boolean isFbAvailable() {
		return (rtpSwitch & RS_FB_SWITCH) != 0;
	}
	public boolean isFbOptional() {
		return (rtpSwitch & RS_FB_FLAG_OPTIONAL) != 0;
	}
	public boolean isFbRequired() {
		return (rtpSwitch & RS_FB_FLAG_REQUIRED) != 0;
	}

	/**
	 * Returns 0, 1 or -1 with the meaning described at sDisconnected.
	 */
	public short disconnectflag() {
		return sDisconnected;
	}
	
	public boolean isMediaReady() {
		return bMediaInfoInit;
	}
	
	/**
	 * The first call in a session wins; later calls only log. A null or empty allow array leaves
	 * ami null, so the session has no audio media.
	 */
	public void initMediaInfo(byte[] allow, byte videoType){
		synchronized (lockMedia) {
			if(bMediaInfoInit) {
				Dump.out.debug("SipTelephone.setInitMediaInfo() already initialized.");
				return;
			}
			bMediaInfoInit = true;
			if(allow!=null && allow.length>0) {
				ami = new AudioMediaInfo(allow);
			}
			if(videoType != 0) {
				vmi = new VideoMediaInfo(videoType);
			}
		}
	}

	public boolean isVideoEnabled(){
		return (vmi != null);
    }
    /**
     * Uses PCMU audio and no video; if media info is already set up, initMediaInfo returns without
     * changes.
     */
    public void initializeIfNotInitialized() {
    	initMediaInfo(SdpUtil.PCMU, (byte)0);
    }

    public void eventInitialized() {
    	tm.eventInitialized();
    }
    /**
     * Runs the handler's sdpEx hook first. Under lockMedia it then takes the remote session
     * address and hold state and feeds the audio and video descriptions to ami and vmi. A hold
     * change raises eventHold and flags the SDP for a new version. ihb must be non-null here.
     */
    public void analyzeSdp(Sdp sdp, com.galvetix.net.sip.SIPpacket ppacket) throws Exception {
    	SdpDescription desc;
    	boolean bNeedUpdate = false, bSessionHold = false;

    	if (ihb.sdpEx != null)
    		ihb.sdpEx.analyzeSdp(sdp, ppacket, ihb);

    	SipTelephone dp = null;
    	synchronized (lockMedia) {
    		desc = sdp.takeSessionDesc();

    		if (!isIceRequired()) {
    			String value = desc.getValue('o');
    			int n = value.lastIndexOf(' ');
    			String address = value.substring(n + 1);
    			if (address.equals("0.0.0.0") || address.endsWith(".invalid")) {
    				address = null;
    				bSessionHold = true;
    			}

    			value = desc.getValue('c');
    			if (value != null) {
    				n = value.lastIndexOf(' ');
    				String address2 = value.substring(n + 1);
    				n = address2.indexOf('/');
    				if (n > 0)
    					address2 = address2.substring(0, n);
    				if (!address2.equals("0.0.0.0") && !address2.endsWith(".invalid")) {
    					address = address2;
    					bSessionHold = false;
    				} else
    					bSessionHold = true;
    			}

    			// When both o= and c= signal hold, the previous addrSdpSession is kept.
    			if (address != null)
    				addrSdpSession = address;
    		} else {		// ICE required: use the default address
        		addrSdpSession = MediaInfo.DEFAULT_IPADDR;
    		}

    		dp = this.directPhone;
    		MediaDescription mediaDesc;
    		if (ami != null) {
    			mediaDesc = sdp.takeMediaDesc("audio");
    			if (mediaDesc != null) {
    				// Hold flags are saved before analysis so that only a change triggers an SDP
    				// update and a hold event.
    				boolean bOldHold1 = ami.onHoldFromZeroAddr, bOldHold2 = ami.onHoldFromSendOnly;
    				ami.analyzeSdp(this, ihb, desc, mediaDesc, addrSdpSession);
    				if (bOldHold1 != ami.onHoldFromZeroAddr || bOldHold2 != ami.onHoldFromSendOnly)
    					bNeedUpdate = true;
    			}
    		}
    		if (vmi != null) {
    			mediaDesc = sdp.takeMediaDesc("video");
    			if (mediaDesc != null)
    				vmi.analyzeSdp(this, ihb, desc, mediaDesc, addrSdpSession);
    		}
    		if (bSessionHold != bSessionZeroHold) {
    			bSessionZeroHold = bSessionHold;
    			bNeedUpdate = true;
    		}
    		// dp stays non-null only if the direct link changed while the media was being
    		// analysed; that former peer is then unlinked and both phones are told direct mode
    		// failed.
    		if (dp != null && dp == directPhone)
    			dp = null;
    	}

		if(bNeedUpdate) {
			// bNeedUpdate can be set by the session-level hold check even when ami is null, so the
			// audio hold flags are read only when audio media exists.
			onHold = ((ami != null && (ami.onHoldFromZeroAddr || ami.onHoldFromSendOnly)) || bSessionZeroHold);
			this.eventHold(onHold, ppacket);
			// Value 3 makes the next updateSdp raise the version, but
			// needsSendReInviteForSdpUpdate stays false.
			this.setSdpNeedUpdated((byte)3);
			if (vmi != null)
				vmi.setNeedUpdate();			
		}

		if (dp != null) {
			dp.setDirectPhone(null);
			dp.couldNotMakeDirectMode();
			couldNotMakeDirectMode();
		}
    }

    /**
     * Returns false until media info is set up. With bNextVersion it always rebuilds the SDP and
     * raises the version. Otherwise it rebuilds only when sdpNeedUpdated is non-zero, raising the
     * version for values above 1, and clears the flag under lockMedia. It returns true whenever a
     * new SDP was installed on ihb.
     */
    public boolean updateSdp(boolean bNextVersion) {
    	if(bMediaInfoInit == false) {
    		return false;
    	}
    	if (bNextVersion) {
    		synchronized (lockMedia) {
    			setSdpNeedUpdated((byte)0);
    			Sdp s = newSDP(true);
    			ihb.setSDP(s);
    			if(DEBUG_SDP) {
    				Dump.out.debug("updateSDP " + ihb.urlYou + ";" + s, new TraceMethodCalls());
    			}
    		}
    		return true;
    	}
    	synchronized (lockMedia) {
    		byte sdpNeedUpdated = this.sdpNeedUpdated;
    		if (sdpNeedUpdated != 0) {
    			this.setSdpNeedUpdated((byte)0);
    			Sdp s = newSDP(sdpNeedUpdated > 1);
    			ihb.setSDP(s);
    			if(DEBUG_SDP) {
    				Dump.out.debug("updateSDP " + ihb.urlYou + ";" + s, new TraceMethodCalls());
    			}
    			return true;
    		}
    		return false;
    	}
    }

    public void doRinging() throws Exception {
    	this.updateSdp();
		ihb.doRinging();
    }

    /**
     * Also runs initDtmf, so the send method and the in-band listener are set before the
     * provisional response goes out.
     */
    public void doRinging(int code, boolean full) throws Exception {
    	this.updateSdp();
    	initDtmf();
		ihb.doRinging(code, full);
    }

    private void couldNotMakeDirectMode() {
    	tm.couldNotMakeDirectMode();
    }

    public boolean updateSdp() {
    	return updateSdp(false);
    }
	public void setMyInterface(String addr) {
		myaddr = addr;
	}
	/**
	 * Resolves the address in this order: an existing value, the provider's same-machine tag, the
	 * handler's own address, then the local interface toward the target or else toward the proxy;
	 * any failure falls back to 127.0.0.1.
	 */
	private void initMyAddress() {
		if (myaddr != null)
			return;

		if (((SipTelephoneProvider)pvd).useBssOnTheSameMachine()) {
			myaddr = MediaInfo.TAG_INTERFACE;
		} else {
			if (ihb.apMine != null) {
				myaddr = ihb.apMine.szAddr;
			} else {
				try {
					if (ihb.apTarget != null)
						myaddr = ((SipTelephoneProvider) pvd).sc.util.getLocalInterface(ihb.apTarget.getInetAddr()).getHostAddress();
					else
						myaddr = ((SipTelephoneProvider) pvd).sc.util.getLocalInterface(((SipTelephoneProvider) pvd).sc.apProxy.getInetAddr()).getHostAddress();
				} catch (Exception e) {
					Dump.out.error("", e);
					myaddr = "127.0.0.1";
				}
			}
		}		
	}
	/**
	 * Builds the v=, o=, s=, optional c=, t= and media lines, then lets sdpEx adjust the result;
	 * returns null without a handler. In direct mode the addresses and media come from the peer,
	 * so the remote side is pointed at the peer's media endpoint.
	 */
	private Sdp newSDP(boolean bNewSession) {
		if(ihb == null) {
			return null;
		}
		boolean bReInvite = ihb.getLastReceivedSdp() != null;

		initMyAddress();

		Sdp s = new Sdp();
		SdpDescription sdpd = new SdpDescription();
		s.descSession = sdpd;

		/*--------------------------------------------------*
		 *  SDP Description
		 *--------------------------------------------------*/
		String addr = myaddr;
		sdpd.add("v=0");
		StringBuilder sb = new StringBuilder(50);
		// o
		sb.append("o=");
		sb.append(pvd.getProperties().getProperty("sc.sdp.o.username", InviteHandlerBase.UNAME));
		sb.append(' ');
		sb.append(ihb.sid);
		sb.append(' ');
		// The o= version rises only for a new session version; with sdpIndex 3 the line carries 4.
		if (bNewSession)
			ihb.sdpIndex++;
		sb.append(ihb.sdpIndex);
		sb.append(" IN IP4 ");
		SipTelephone dp = this.directPhone;
		AudioMediaInfo dpAmi = null;
		VideoMediaInfo dpVmi = null;
		if(dp!=null) {
			String addrDirect = dp.addrSdpSession;
			// If the peer has no SDP address yet, its handler's target address is used instead.
			if(addrDirect==null || addrDirect.length()==0){
				addrDirect = dp.ihb.apTarget.szAddr;
			}
			addr = addrDirect;
			dpAmi = dp.ami;
			dpVmi = dp.vmi;
		}
        // o
		sb.append(addr);
        sdpd.add(sb.toString());
        // s
        sdpd.add("s=-");

        /*--------------------------------------------------*
         *  Connection Data (run time)
         *--------------------------------------------------*/
		if(SdpUtil.SESSION_C) {
			if(InviteHandlerBase.ONHOLD_RETURN_ZERO_ADDRESS == false || bSessionZeroHold==false) {
	            sdpd.add("c=IN IP4 " + addr);
			} else {
	            sdpd.add("c=IN IP4 0.0.0.0");
			}
		}
        /*--------------------------------------------------*
         *  Time for active session
         *--------------------------------------------------*/
        sdpd.add("t=0 0");
        /*--------------------------------------------------*
         *  Media Description
         *--------------------------------------------------*/
        SdpTableMediaDescription table = new SdpTableMediaDescription();
        s.tblDescMedia = table;
        if (ami != null) {
			table.add(ami.newMediaDesc(this, dpAmi, null, null, null));
        }
        if (vmi != null) {
			try {
				MediaDescription m = vmi.newMediaDesc(this, dpVmi);
				if (m != null)
					table.add(m);
			} catch(IllegalStateException e) {
				Dump.out.error("", e);
			}
        }
		if (ihb.sdpEx != null)
			ihb.sdpEx.arrangeSdp(s, ihb);

		return s;
	}


	public void setUseRemotePayload(boolean bUseRemotePayload) {
		useRemotePayload = bUseRemotePayload;
	}

    /**
     * Starts at construction time; initCall resets it for each call.
     */
    private long lastSessionStart = System.currentTimeMillis();
    public long getLastSessionStart() {
    	return lastSessionStart;
    }

    public static int getPlayCount() {
    	return playcount;
    }

    private static synchronized void incrimentPlayCount() {
    	playcount++;
    }

    private static synchronized void decrimentPlayCount() {
    	playcount--;
    }

    // ------------------------------------------------------------------------
    // Call Event
    // ------------------------------------------------------------------------
	public void setCallEventListener(CallEventListener callEventListener) {
		this.callEventListener = callEventListener;
	}
    // ------------------------------------------------------------------------
	// DTMF
    // ------------------------------------------------------------------------
	public int getRecvDtfmType() {
		return nSettingRecvDtmfType;
	}

	public void setRecvDtmfType(short t) {
		nSettingRecvDtmfType = t;
	}

	public void setCurrentSessionRecvDtmfType(short t) {
		nRecvDtmfType = t;
	}

	public int getCurrentSessionRecvDtmfType() {
		return nRecvDtmfType;
	}
	public InviteHandlerBase getSIPhandler() {
		return ihb;
	}
	public void event(char cDTMFInband) {
		catchDTMFfromInband(cDTMFInband);
	}
	public int getLastResult() {
		return lastresult;
	}
	public void setConnectStart(boolean bConnectStart ) {
		this.bConnectStart = bConnectStart;
	}
	public boolean getConnectStart() {
		return bConnectStart;
	}
	public void setTalkStart(boolean bTalkStart ) {
		this.bTalkStart = bTalkStart;
		if(this.bTalkStart){
			this.tm.eventStartTalking();
		}
	}
	public boolean getTalkStart() {
		return bTalkStart;
	}
	public void setRecvACK(boolean bACK) {
		bRecvACK = bACK;
	}
	public boolean getRecvACK() {
		return bRecvACK;
	}

	public SipTelephone() {
		bFinished = true;
		sDisconnected = 0;
	}
	
	/**
	 * Matches the trimmed, lower-cased name: " INFO:Teledex " gives 3 and "in-band" gives 4. Any
	 * other name, such as "out-band" or "none", gives 0.
	 */
	public static int getSendDtmfType(String type) {
		String t = StringUtil.toLowerCase(type.trim());
		int nSendType = 0;
		
		if(t.equals("in-band")){
			nSendType = 4;
		}else if(t.equals("info:dtmf-relay")) {
			nSendType = 1;
		}else if(t.equals("info:vegastream")) {
			nSendType = 2;
		}else if(t.equals("info:teledex")) {
			nSendType = 3;
		}else if(t.equals("info:dtmf")) {
			nSendType = 5;
		}else if(t.equals("info:dtmf2")) {
			nSendType = 6;
		}
		//else, not send or send Rfc2833
		return nSendType;
	}
	/**
	 * Clears the digit buffer on every call. The rest runs once per handler-bearing session: it
	 * sets the send method on ihb and, for INBAND or AUTO, enables the receiver's DTMF listener.
	 * With no handler bInitDtmf stays false, so a later call can still configure.
	 */
	protected void initDtmf(){
		clearDTMF();
		InviteHandlerBase ihb = this.ihb;
		if(ihb == null) {
			return;
		}
		if (bInitDtmf)
			return;
		bInitDtmf = true;

		ihb.setDTMFmethod(getSendDtmfType(SEND_DTMF_TYPE));

		nRecvDtmfType = nSettingRecvDtmfType;
		try {
			if(nRecvDtmfType == RECV_DTMF_TYPE_INBAND || nRecvDtmfType == RECV_DTMF_TYPE_AUTO) {
				RTPreceiverExN r = (RTPreceiverExN)ihb.getRtpReceiver();
				if (r != null)
					r.setDtmfListener(true, null);
			}
		}
		catch (Exception e) {Dump.out.error("", e);}
	}
	
	/**
	 * Resets the session start time, then initialises DTMF before the start-talking hook runs.
	 */
	protected void initCall() {
    	super.initCall();

    	lastSessionStart = System.currentTimeMillis();
    	initDtmf();
		eventStartTalking();
	}

	/*
	 * called at disconnect
	 */
	public void uninitCall() {
		synchronized(lockFinish) {
			if (!bInit)
				return;
			bInit = false;
		}

		raseEventEndTalking();

		ihb = null;
		// A status of -1 is kept; any other status becomes 0.
		if(status!=-1)
			status = 0;
		rtpSwitch = 0;
		authkey = null;
		if (ami != null)
			ami.close(this);
		if (vmi != null)
			vmi.close(this);
		bInitDtmf = false;
		bMediaInfoInit = false;
		rtpResponsePort = false;
		bFaxTone = false;
		bDetectFaxTone = DETECT_FAX_TONE;
		nSettingRecvDtmfType = RECV_DTMF_TYPE_DEFAULT;
		ami = null;
		vmi = null;
		addrSdpSession = null;
        useRemotePayload = false;
		myaddr = null;
        lastInbandTime = 0;
        lastInbandChar = 0;
        setSdpNeedUpdated((byte)2);
		SipTelephone pd;
		// Only this phone's lock is held while its links are cleared; the former peer is released
		// afterwards, so its lockMedia is not taken while this one is held.
		synchronized (lockMedia) {
			if (directPhone != null) {
				directPhone.phoneDirected = null;
				directPhone = null;
			}
			pd = phoneDirected;
			phoneDirected = null;
		}
		if (pd != null) {
			pd.setDirectPhone(null);
		}
		directRtpUpdated = false;

		super.uninitCall();

		if(Dump.DEBUG){
			Dump.out.debug("************* uninitCall ");
		}
	}
	/**
	 * Wakes dropCall, which waits on lockFinish for bFinished.
	 */
	public void finishTalk() {
		if(Dump.DEBUG) {
			Dump.out.debug("finish talk " + bFinished + " ; " + getSessionId(), new TraceMethodCalls());
		}
		synchronized(lockFinish) {
			bFinished = true;
			lockFinish.notifyAll();
		}
	}
	public long getSessionId() {
		InviteHandlerBase ihb = this.ihb;
		if (ihb == null)
			return 0;
		return ihb.sid;
	}
	/**
	 * Replacing one handler with another is logged as an error but still done. The new handler is
	 * bound to this phone, gets the response-port setting, and is muted if direct mode is already
	 * set.
	 */
	public void setInviteHandler(InviteHandlerBase ihb) {
		if (this.ihb != null && ihb != null)
			Dump.out.error("setInviteHandler. ihb != null ", new Exception());

		this.ihb = ihb;
		if (this.ihb != null) {
			this.ihb.setTelephone(this);
			if (rtpResponsePort) {
				RTPsenderExN r = (RTPsenderExN)ihb.getRtpSender();
				if (r != null)
					r.setRtpResponsePort(true);
			}
			if (directPhone != null) {
				ihb.muteOnRtpReceiver();
				ihb.muteOnRtpSender();				
			}
		}
	}
	/**
	 * Fills callInfo from the INVITE, passing portFrom to setMaxForwards as given, and sets status
	 * 4, which dropCall reads as a ringing incoming call. Returns the listener's decision, or true
	 * after eventIncomingCall when no listener is set.
	 */
	public boolean incomingEvent(String from, String to, int portFrom, com.galvetix.net.sip.SIPpacket ppacket) {
		if(Dump.DEBUG) {
			Dump.out.debug("ringingEvnet !!!" + portFrom);
		}
		callInfo.setFrom(from);
		callInfo.setTo(to);
		callInfo.setPacketInfo(ppacket);
		callInfo.setMaxForwards(portFrom);
		status = 4;
		
		if(callEventListener!=null) {
			return callEventListener.eventRinging(this, callInfo);
		} else {
			eventIncomingCall(from, to);
		}

		return true;
	}
	/*
	 * 有効データをチェックし、設定できるものは設定する。
	 * @param prop
	 * @param pvd このCallingPaneを管理するProviderオブジェクト
	 */
	public synchronized void init(Properties prop, Provider pvd) {
    	super.init(prop, pvd);
	}
	public SipTelephoneProvider getProvider() {
		return (SipTelephoneProvider)pvd;
	}

	protected boolean open0() {
		return true;
	}
	/**
	 * ihb is cleared here and set again by setInviteHandler once the session's handler exists.
	 */
	public void initSession() {
		bInit = true;
		super.initSession();
		initTerminateCode();
		q850code = 0;
		resultinfo = "";
		ihb = null;

		bEventEndRaised = false;
    	callInfo = ((SipTelephoneProvider)pvd).newSipCallInfo();
    	bFinished = false;
		sDisconnected = 0;
		sRecv18x = 0;
		bConnectStart = false;
		bTalkStart = false;
		bRecvACK = false;
		failReInvite = false;
		bSessionZeroHold = false;
		onHold = false;
	}
	/**
	 * Outbound calls use the provider's outbound client and all other sessions use the default
	 * one, so bOutbound must be set before any getSc call.
	 */
	public SipClient getSc(){
		return bOutbound ? ((SipTelephoneProvider)pvd).scOutbound : ((SipTelephoneProvider)pvd).sc;
	}
	/*
	* 指定されたSIP-Uri宛に発信します。
	*/
	protected int call0(CallParam prop){
		bOutbound = true;
		int result = getSc().call(this, prop);
		if(lastresult == -2) {
			if(Dump.DEBUG) {
				Dump.out.debug("call0 result ignored !!!!!! " + lastresult);
			}
			return lastresult;//already finished this session
		} else {
			lastresult = result;
		}
		if(Dump.DEBUG) {
			Dump.out.debug("call0 result !@@@@@@@@@@@" + lastresult);
		}
		return lastresult;//if lastresult==-2, return -2
	}

	protected int waitCall0(int timeout) {
		bOutbound = false;
		int ret = getSc().waitForRingingSession(this, timeout);
		if(lastresult == -2) {
			return lastresult;//already finished this session
		} else {
			lastresult = ret;
		}

		return lastresult;
	}
	/**
	 * Only queues this phone on the client and returns lastresult unchanged.
	 */
	protected int waitCallAsync0() {
		bOutbound = false;
		getSc().pushWaitRingingPhone(this);
		return lastresult;
	}

	/**
	 * Brings the SDP up to date before going off-hook, so the answer carries current media.
	 */
	protected int waitAnswerCall0(int timeout) {
		updateSdp();
		int ret = getSc().offHookAndWaitAnswer(this, timeout);
		if(lastresult == -2) {
			return lastresult;//already finished this session
		} else {
			lastresult = ret;
		}

		return lastresult;//if lastresult==-2, return -2
	}
	protected void rejectAnswer0() {
		getSc().rejectAnswer(this);
	}
	public int waitSpeak0() {
		return getRecvACK() ? 0 : getSc().waitACK(this, WAIT_ACK_MILLIS);
	}
	/*
	 * Records the received audio into the file given by the record parameter.
	 */
	protected int record0(RecordParam record){
		if (bFaxTone)
			return 8;			
		
		try {
			RTPreceiverExN r = (RTPreceiverExN)ihb.getRtpReceiver();
			if(r == null){
				return -1;
			}

			int ret = r.recordFile(record, tm);
			if(Dump.DEBUG) {
				Dump.out.debug("record0 2 " + ret);
			}

			if (tm.isStop()) {
				ret = tm.getResult();
				if(Dump.DEBUG) {
					Dump.out.debug("record0 3 " + ret);
				}

				if(ret == 1) {
					File file = new File(record.getRecordFileName());
					RandomAccessFile raf = null; 
					try {
						int cutlen = (int)file.length() - DTMF_CUTSIZE;
						if(cutlen < 0) {
							cutlen = 0;
						}
						raf = new RandomAccessFile(file, "rw");
						raf.setLength(cutlen);
					} catch (IOException e1) {
					} finally {
						IOUtil.close(raf);
					}
				}
			} else {
				// When tm did not stop the recording, the recorder's code is mapped: 2
				// (disconnect) follows sDisconnected, and 4 (end of file) and any unknown code
				// become 0.
				switch(ret) {
				case 2:
					if(sDisconnected == 1) {
						ret = -2;
					} else if(sDisconnected == -1) {
						ret = -1;
					} else {
						ret = 0;
					}
					break;
				case 3: // time out
					if(ret == -1) {
						if(sDisconnected == 1) {
							return -2;
						}
						return -1;
					} else {
						return -10;
					}
				case 4: // file end
					ret = 0;
					break;
				default:
					ret = 0;
					break;
				}
			}

			if(ret == -1){
				if(sDisconnected == 1) {
					return -2;
				}
				return -1;
			}
			if (bFaxTone) {
				return 8;			
			}
			if(ret != 0) {
				return ret;
			}
			// Status -1 or 0 means the call has ended; lastresult then holds the code set by the
			// disconnect path.
			if(status == -1 || status == 0 ) {
				if (Dump.DEBUG) {
					Dump.out.debug("check record disconenct result " + lastresult);
				}
				return lastresult;
			}
			if(sDisconnected == 1) {
				return -2;
			} else if(sDisconnected == -1) {
				return -1;
			}

			return 0;//return 0, if stopped by prevent.
		} catch (Exception e) {
			Dump.out.error("", e);
			return -1;
		}
	}
	public void preventPlay() {
			InviteHandlerBase ihb = this.ihb;
			if(ihb==null) {
				return;
			}
			RTPsenderBase sender = ihb.getRtpSender();
			if (sender instanceof RTPsenderExN) {
				((RTPsenderExN)sender).preventPlay();
			}
	}
	public void preventRecord() {
			InviteHandlerBase ihb = this.ihb;
			if(ihb==null) {
				return;
			}
			RTPreceiverBase receiver = ihb.getRtpReceiver();
			if (receiver instanceof RTPreceiverExN) {
				((RTPreceiverExN)receiver).preventRecord();
			}
	}
	/**
	 * Stops recording and playback only for the RTPreceiverExN and RTPsenderExN types, then tells
	 * tm to stop waiting.
	 */
	public void prevent() {
		InviteHandlerBase ihb = this.ihb;
		if(Dump.DEBUG) {
			Dump.out.debug("SipTelephone.prevent() 1 " +
					 this + ";" + Thread.currentThread().toString() + " ; " + ihb);
		}
		if(ihb!=null) {
			RTPreceiverBase receiver = ihb.getRtpReceiver();
			if (receiver instanceof RTPreceiverExN) {
				((RTPreceiverExN)receiver).preventRecord();
			}
			RTPsenderBase sender = ihb.getRtpSender();
			if (sender instanceof RTPsenderExN) {
				((RTPsenderExN)sender).preventPlay();
			}
		}
		tm.prevent();
		if(Dump.DEBUG) {
			Dump.out.debug("SipTelephone.prevent() 2 " +
					 this + ";" + Thread.currentThread().toString());
		}
	}

	public void eventHold(boolean bHold, com.galvetix.net.sip.SIPpacket ppacket) {
		tm.eventHold(bHold, ppacket);
	}

	public void callingEvent() {
		tm.eventStartCalling();
	}
	/**
	 * Whether this is the first provisional response is decided before sRecv18x is overwritten
	 * with the new code.
	 */
	public void eventStartRinging(com.galvetix.net.sip.SIPpacket ppacket) {
		Sdp s = null;
		if(ppacket.content instanceof Sdp){
			s = (Sdp)ppacket.content;
		}
		boolean bWithSDP = (s != null);
		int code = ppacket.responsecode;
		boolean bFirstResponse = sRecv18x == 0;
		sRecv18x = (short)code;
		InviteHandlerBase ihb = this.ihb;

		tm.eventStartRinging(bFirstResponse, code, bWithSDP, ppacket);
		eventRingingResponse(code);
	}
	/**
	 * When tm accepts the re-INVITE, the local SDP is refreshed so that the response carries it.
	 */
	public boolean eventReINVITE() {
		boolean bAccept = tm.eventReINVITE();
		if (bAccept)
    		updateSdp();
		return bAccept;
	}
	public void eventResReINVITE(int responseCode, boolean bWithSdp) {
		if (responseCode != 200)
			failReInvite = true;
		else
			failReInvite = false;
		tm.eventResReINVITE(responseCode, bWithSdp);
	}
	public boolean eventBeforeCall(SIPhandler ihb, CallParam callparam) {
		if(tm.eventBeforeCall(ihb, callparam)) {
			return true;
		}
		return false;//false(no acceptable) and not save dtmf
	}
	public void initTerminateCode(){
		terminatecode = Short.MIN_VALUE;
	}
	void setTerminateCodeConnected(){
		terminatecode = 0;
	}
	public void setTerminateCode(short s) {
		this.setTerminateCode(s, "", null);
	}
	
	/**
	 * Ignores codes of 0 or below and any code after the first one. resultinfo becomes
	 * "info;progress" when progress is given, so (404, "Not Found", "183") stores "Not Found;183".
	 */
	public void setTerminateCode(short s, String info, String progress) {
		if(s <= 0) {
			return;
		}
		if(terminatecode != Short.MIN_VALUE) {
			return;
		}
		terminatecode = s;
		if (progress == null)
			this.resultinfo = info;
		else
			this.resultinfo = info + ";" + progress;
	}

	public short getTerminateCode(){
		return getTerminateCode(DEFAULT_TERM_CODE);
	}
	/**
	 * Returns s while no code has been set.
	 */
	public short getTerminateCode(short s){
		if(terminatecode == Short.MIN_VALUE) {
			return s;
		}
		return terminatecode;
	}
	public short getQ850Code(){
		return q850code;
	}
	public void setQ850Code(short s) {
		q850code = s;
	}

	/**
	 * Moves status to 0 under lockFinish and returns true only for the first caller.
	 * tm.disconnected runs outside the lock.
	 */
	private boolean raiseDisconnected(int result) {
		boolean bEventDisconnect0 = false;
		synchronized(lockFinish) {
			boolean bJustFinished = (status == -1 || status == 0);
			if (!bJustFinished) {
				status = 0;
			}
			bEventDisconnect0 = !bJustFinished;
		}
		if(bEventDisconnect0) {
			tm.disconnected(result);
			return true;
		}
		return false;
	}

	/**
	 * The sDisconnected check under the tm lock makes only the first of dropCall and
	 * disconnectNotify send the disconnect. The handler disconnects with the reject code when
	 * ringing, and lastresult becomes -2. dropCall then waits up to TIME_GIVEUP_CLEANUP for
	 * finishTalk, calls dropCall0 and always ends with uninitCall.
	 */
	public void dropCall(){
		if(Dump.DEBUG) {
			Dump.out.debug("dropCall !@@@@@@@@@@@@@" + status);
		}
		try {
			boolean bSendDisconnect = false;
			synchronized(tm) {
				if(sDisconnected == 0) {
					bSendDisconnect = true;
					sDisconnected = 1;
				}
			}
			boolean bDropCall0 = false;
			if(bSendDisconnect) {
				prevent();
				InviteHandlerBase ihb = this.ihb;
				if(ihb!=null) {
					if (status == 4) {
						ihb.setRejectCode(getTerminateCode());
					}
					ihb.doDisconnect();
				}
				lastresult = -2;
				boolean bEventDisconnect0 = raiseDisconnected(-2);
				// With a handler present, the early dropCall0 is skipped and only the call after
				// the wait remains.
				if(ihb!=null){
					bEventDisconnect0 = false;
				}
				if(bEventDisconnect0) {
					dropCall0();
				}
			}

			synchronized(lockFinish) {
				if(bFinished == false) {
					try {
						lockFinish.wait(TIME_GIVEUP_CLEANUP);
					}
					catch (Throwable t) {
					}
					if(bFinished == false) {
						Dump.out.error("drop call can not clean up");
					}
				}
			}
			dropCall0();
		}
		catch (Exception e) {
			Dump.out.debug("", e);
		}finally {
			try{uninitCall();}catch(Throwable t){}
		}
	}
	protected void dropCall0() {
		getSc().dropCall(this);
	}
	/**
	 * Runs once per session. Normal end is reported unless the remote side disconnected
	 * (sDisconnected -1). tm is then reset to defaultEventManager, so later events go to the
	 * default manager.
	 */
	public void raseEventEndTalking(){
		InviteHandlerBase ihb = this.ihb;
		boolean b = false;
		synchronized(lockFinish) {
			b = bEventEndRaised;
			bEventEndRaised = true;
		}
		if(b) {
			return;
		}
		tm.eventEndTalking(ihb, sDisconnected == -1 ? false : true);
		tm = defaultEventManager;
	}
	public boolean eventEndRaised() {
		return bEventEndRaised;
	}
	/**
	 * Does nothing if a disconnect is already recorded. lastresult keeps -2 when dropCall got
	 * there first, so a local drop is not reported as a remote one.
	 */
	public void disconnectNotify(int result) {
		/* *
		 * Notifies the disconnect passively.
		 * (socket maybe disconnected)
		 * @param result  Returned result code of method 'OK 200','Server error'
		 */
		try{
			synchronized(tm) {
				if(sDisconnected != 0) {
					return;
				}
				sDisconnected = -1;
			}

			prevent();
			raiseDisconnected(result);

			if(Dump.DEBUG){
				Dump.out.debug("tmp!!  disconnectNotify 2 " + tm);
			}
			if(lastresult != -2) {//local event(dropCall) was not received
				lastresult = result;
			}
		}
		catch (Exception e) {
			Dump.out.error("", e);
		}
	}
	protected StringBuffer clearDTMF0(){
		if(Dump.DEBUG){
			Dump.out.debug("clear DTMF!! ");
		}
		return this.tm.initializeDtmfBuffer();
	}
    public char popOneDTMF(){
		return this.tm.popOneDtmf();
    }
	/**
	 * Checks the digit, ignores it inside the start-up window and stores it through tm; when
	 * addDtmf returns true, playback and recording are stopped. timeLastDtmf restarts getInput0's
	 * inter-digit timer.
	 */
	public void setDTMF(char cDTMF, String digitsOriginal){
		if(DTMFCHARS.indexOf(cDTMF) < 0) {
			Dump.out.error("Got invalid DTMF char :" + cDTMF + "; type="+digitsOriginal);
			return;
		}
		if(System.currentTimeMillis() - lConnectStartTime < MSEC_CALL_START_DTMF_IGNORE) {
			if(Dump.DEBUG){
				Dump.out.debug("Ignore setDTMF ------- " + cDTMF + " ------------- ");
			}
			return;
		}
		if(Dump.DEBUG){
			Dump.out.debug("setDTMF ------- " + cDTMF + " -------------");
		}

		if(tm.addDtmf(cDTMF, digitsOriginal)) {
			prevent();
		}
		timeLastDtmf = System.currentTimeMillis();
	}

	/**
	 * 'X' marks a fax tone, handled once when detection is on; other characters count as digits
	 * only in AUTO or INBAND mode, and their time and value are kept for duplicate suppression.
	 */
	public void catchDTMFfromInband(char cDTMF) {
		if(Dump.DEBUG){
			Dump.out.debug("catchDTMFfromInband ------- " + cDTMF + " -------------");
		}
		synchronized (tm) {
			if(cDTMF == 'X') {
				if(bDetectFaxTone && !bFaxTone) {
					bFaxTone = true;
					tm.eventFaxTone();
					prevent();
				}
			} else if(nRecvDtmfType == RECV_DTMF_TYPE_AUTO || nRecvDtmfType == RECV_DTMF_TYPE_INBAND) {
				lastInbandTime = System.currentTimeMillis();
				lastInbandChar = cDTMF;
				setDTMF(cDTMF, "INBAND");
			}
		}
	}

	/**
	 * Upper-cases the action text. Type 1 passes each character as a digit with the action's
	 * attrib, type 3 tags each one "SIP", and any other type goes to tm.
	 */
	public void catchPhoneAction(PhoneAction action) {
		String c = action.action;
		c = c.toUpperCase();
		if(Dump.out.isDebugEnabled()) {
			Dump.out.debug("catchPhoneAction ------- " + c + " -------------");
		}
		if (action.type == 1) {
			for (int i = 0; i < c.length(); i++) {
				catchDTMFfromOutband(c.charAt(i), action.attrib);
			}
		} else if (action.type == 3) {
			for (int i = 0; i < c.length(); i++) {
				catchDTMFfromOutband(c.charAt(i), "SIP");
			}			
		} else {
			tm.phoneAction(action);
		}
	}

	/**
	 * The first out-of-band digit in AUTO mode switches the session to OUTBAND and may turn off
	 * the in-band detector. It also drops that digit if in-band reported the same digit recently:
	 * with an in-band '5' at t=1000 and an out-of-band '5' at t=1300, 300 < 600 so it is ignored.
	 * ihb must be non-null.
	 */
	public void catchDTMFfromOutband(char cDTMFOutband, String digitsSetup){
		synchronized (tm) {
			if(nRecvDtmfType == RECV_DTMF_TYPE_AUTO){// first OUTBAND event
				nRecvDtmfType = RECV_DTMF_TYPE_OUTBAND;
				RTPreceiverExN r = (RTPreceiverExN)ihb.getRtpReceiver();
				if(DTMF_DETECTOR_OFF_IF_RECEIVE_OUTBAND && r != null) {
					r.setDtmfListener(false, null);
				}
				if(cDTMFOutband == lastInbandChar && lastInbandTime > System.currentTimeMillis() - IGNORE_INBAND_TIMEMILLIS) {
					if(Dump.DEBUG){
						Dump.out.debug("Ignore Outband ------- " + cDTMFOutband + " -------------");
					}
					lastInbandTime = 0;
					return;
				}
			}
			if(nRecvDtmfType == RECV_DTMF_TYPE_OUTBAND) {
				setDTMF(cDTMFOutband, digitsSetup);
			}
		}
	}
	protected int startRecognition0(RecognitionParam param) {
		return 0;
	}
	/*
	 * Gets the DTMF(s) from user's telephone.<br/>
	 * The term for input DTMF(s) according to various parameters is :<br/>
	 * <li/> strings should be collected till 'countDtmfs' characters<br/>
	 * <li/> strings may be collected till 'Terminate character' received between <br/>
	 * <li/> telephone holder terminated its Telephone-set <br/>
	 * <li/> the 'timeoutMillis' is expired. The timeout is calculated with two timeout values, 'timeoutMillis' and 'timeoutFirstNumberMillis'
	 */
	protected InputResult getInput0(InputParam param) {
		if (bFaxTone)
			return new InputResult(8);
		
		// A timeout of -1 or 900000 becomes 600000.
		int timeoutMillis = param.getTimeout(); 		//If timeoutMillis < 0 or over the max, use DTMF_MAX_TIMEOUT
		if (timeoutMillis < 0 || timeoutMillis > DTMF_MAX_TIMEOUT)
			timeoutMillis = DTMF_MAX_TIMEOUT;
		int timeoutFirstNumberMillis = param.getOneMoreTimeout();
		if (timeoutFirstNumberMillis < 0)
			timeoutFirstNumberMillis = DTMF_ONE_MORE_WAIT;
		if (timeoutFirstNumberMillis > DTMF_MAX_TIMEOUT)
			timeoutFirstNumberMillis = DTMF_MAX_TIMEOUT;
		//terminate char
		String old;
		long wt = timeoutMillis;
		String termChar;
		int countDtmfs;//if countDtmfs is set,  the digits are more important
		StringBuffer dtmfsForPhoneBook;
		
		old = tm.getNonStopDtmfs();
		tm.setNonStopDtmfs("", false);
		try {
			// Overall deadline, used while the buffer is still empty.
			long gotLastDtmf = System.currentTimeMillis() + wt;
			boolean bCollectedBySpecifiedLength = false;
			boolean bCollectedByTimeout = false;
			boolean bCollectedByTerminateChar = false;

			countDtmfs = param.getDTMFMaxCount();
			dtmfsForPhoneBook = tm.getDtmfBuffer();
			int oldlen = dtmfsForPhoneBook.length();
			termChar = param.getTerminateChars();
			// A terminator already in the buffer ends input at once, before the count is checked.
			for(int j=0; j<termChar.length(); ++j){
				char tc = termChar.charAt(j);
				for(int i=0; i<oldlen; ++i){
					if(tc == dtmfsForPhoneBook.charAt(i)){
						if(Dump.DEBUG){
							Dump.out.debug("getInput -1 " + tc);
						}
						return new InputResult(1);
					}
				}
			}

			long rest = 0;
			if (countDtmfs <= oldlen) {
				if(Dump.DEBUG){
					Dump.out.debug("getInput 2 " + countDtmfs + ":" + oldlen);
				}
				bCollectedBySpecifiedLength = true;
			} else {
				do{
					long d = System.currentTimeMillis();
					// An empty buffer waits toward the overall deadline; otherwise the wait counts
					// from the last digit. With timeLastDtmf 10000, a wait of 15000 and the time
					// 20000, rest is 5000.
					if (oldlen == 0) {//maybe this phone was operated a long long time ago...
						rest = gotLastDtmf - d;
					} else {
						rest = timeLastDtmf + timeoutFirstNumberMillis - d;
					}
					if(rest <= 0) {
						bCollectedByTimeout = true;
						if(Dump.DEBUG){
							Dump.out.debug("getInput 3 " + rest);
						}
						break;
					}
					if(Dump.DEBUG){
						Dump.out.debug("getInput ?? " + rest + ":" + tm.isStop());
					}
					StringBuffer newbuf;
					int newlen;
					// Waits and reads the buffer under the tm lock, so the length matches the
					// contents read afterwards.
					synchronized(tm) {
						tm.waitForEvent(rest);
						newbuf = tm.getDtmfBuffer();
						newlen = newbuf.length();
					}
					if(countDtmfs <= newlen) {
						if(Dump.DEBUG){
							Dump.out.debug("getInput 4 " + countDtmfs + ":" + newlen);
						}
						bCollectedBySpecifiedLength = true;
						break;
					}
					if(status == -1 || status == 0) {
						if(Dump.DEBUG){
							Dump.out.debug("getInput 5 " + status);
						}
						return new InputResult(lastresult);
					}
					if(sDisconnected == 1) {
						if(Dump.DEBUG){
							Dump.out.debug("getInput 6 " + status);
						}
						return new InputResult(-2);
					} else if(sDisconnected == -1) {
						if(Dump.DEBUG){
							Dump.out.debug("getInput 7 " + status);
						}
						return new InputResult(-1);
					}
					if (bFaxTone) {
						return new InputResult(8);
					}
					
					// A wake-up with no new digits is treated as a timeout.
					if (newlen == oldlen) {
						if(Dump.DEBUG){
							Dump.out.debug("getInput 8 " + oldlen);
						}
						bCollectedByTimeout = true;
						break;
					}
					// Only the digits added since the last pass are searched for a terminator.
					for(int j=0; j<termChar.length(); ++j){
						char tc = termChar.charAt(j);
						for(int i=oldlen; i<newlen; ++i){
							if(tc == newbuf.charAt(i)){
								if(Dump.DEBUG){
									Dump.out.debug("getInput 9 " + newbuf.toString());
								}
								bCollectedByTerminateChar = true;
								break;
							}
						}
						if (bCollectedByTerminateChar)
							break;
					}
					if (bCollectedByTerminateChar)
						break;
					
					oldlen = newlen;
				}while(true);
			}
			// A timeout returns 3 even when some digits were collected; every other way out
			// returns 1.
			if(bCollectedByTimeout) {
				return new InputResult(3);
			}
			if(bCollectedBySpecifiedLength) {
				return new InputResult(1);
			}
			if(bCollectedByTerminateChar) {
				return new InputResult(1);
			}

			return new InputResult(1);
		}
		finally {
			if(Dump.DEBUG){
				Dump.out.debug("getInput 11  " + tm.getDtmfBuffer().toString());
			}

			tm.setNonStopDtmfs(old, false);
		}
	}
	protected void close0(){
		dropCall();
	}
	/**
	 * Returns 8 on fax tone. Type-1 text with an "info" send method goes out as signals instead of
	 * audio. A null result from the sender is mapped from sDisconnected, and a stop caused by a
	 * digit (tm result 1) gives 1.
	 */
	protected PlayResult play0(PlayParam pp){
		if (bFaxTone)
			return new PlayResult(8, 0);			
		
		if(pp.getType() == 1 && SEND_DTMF_TYPE.startsWith("info")) {
			sendSignals0(pp.getText());
			return new PlayResult(0, -1);
		}

		try {
			incrimentPlayCount();
			if(Dump.DEBUG) {
				Dump.out.debug("SipTelephone.play0() start " + pp.getFileName());
			}
			PlayResult pres;
			RTPsenderExN s = (RTPsenderExN)ihb.getRtpSender();
			pres = s.playFile(pp, tm);
			if(pres == null) {
				if(sDisconnected == 1) {
					return new PlayResult(-2, -1);
				} else if(sDisconnected == -1) {
					return new PlayResult(-1, -1);
				} else {
					return new PlayResult(0, -1);
				}
			}
			// -10 for a file that does not exist is reported as 0.
			if(pres.getResultCode() == -10) {
				File file = new File(pp.getFileName());
				if(!file.isFile()){//cannot play
					pres.setResultCode(0);
				}
			}
			if (bFaxTone)
				return new PlayResult(8, 0);
			
			if(tm.isStop()) {
				int code = tm.getResult();
				if(Dump.DEBUG) {
					Dump.out.debug("play 3 " + pres);
				}
				if(code == 1) {
					pres.setResultCode(1);
				}
			}
			return pres;
		}
		catch (Exception e) {
			Dump.out.error("", e);
			return new PlayResult(-1, -1);
		}
		finally {
			decrimentPlayCount();
			try{
				if(SLEEP_AFTER_PLAYFILE > 0){
					Thread.sleep(SLEEP_AFTER_PLAYFILE);
				}
			}catch(Throwable t){}

			if(Dump.DEBUG) {
				Dump.out.debug("SipTelephone.play0() exit " +
						 this + ";" + Thread.currentThread().toString());
			}
		}
	}

	protected CallInfo getCallInfo0() {
		return callInfo;
	}

	/**
	 * Builds workpath + "play/" + name + ".ul"; "beep" gives ".../play/beep.ul".
	 */
	private String getPlayFileName(String n) {
		return ((SipTelephoneProvider)pvd).getWorkPath() + "play/" + n + ".ul";
	}
	/**
	 * '#' maps to pound.ul, '*' to star.ul and 'B' or 'b' to b.ul; any other character gives null,
	 * and sendSignals0 skips it.
	 */
	public String getDtmfFileName(char c) {
		String workpath = ((SipTelephoneProvider)pvd).getWorkPath();
		
		if ('0' <= c && c <= '9')
			return workpath + "play/dtmf/" + c + ".ul";
		else if ('#' == c)
			return workpath + "play/dtmf/pound.ul";
		else if ('*' == c)
			return workpath + "play/dtmf/star.ul";
		else if ('A' <= c && c <= 'D')
			return workpath + "play/dtmf/" + Character.toLowerCase(c) + ".ul";
		else if ('a' <= c && c <= 'd')
			return workpath + "play/dtmf/" + c + ".ul";
		
		return null;
	}

	/**
	 * An ended call gives -10, unless lastresult is already -1. Past the maximum connection time
	 * the call is dropped and 12 is returned; a send result of -1 also drops the call.
	 */
	public int sendPhoneAction(PhoneAction action) {
		if(status == -1 || status == 0) {
			if(lastresult == -1) {
				return lastresult;
			}
			lastresult = -10;
			return lastresult;
		}
		if(isOverMaxConnectineTime()) {
			dropCall();
			lastresult = 12;
			return lastresult;
		}
		//
		lastresult = sendPhoneAction0(action);
		if(lastresult == -1) {
			dropCall();
		}

		return lastresult;
	}
	
	/**
	 * Waits for the handler's pending request to finish before sending, and reports -10 for a
	 * missing handler or any exception.
	 */
	protected int sendPhoneAction0(PhoneAction action){
		try{
			SIPhandler ihb = getSIPhandler();
			if(ihb == null) {
				return -10;
			}
			if(Dump.DEBUG) {
				Dump.out.debug("sendPhoneAction0 1");
			}
			SipClientUtil.waitForRequestComplete(ihb);
			if(Dump.DEBUG) {
				Dump.out.debug("sendPhoneAction0 2");
			}
			ihb.sendPhoneAction(action);
		}catch(Exception e){
			return -10;
		}
		return 0;
	}
	
	/**
	 * In "in-band" mode each character plays its tone file, and "{name}" plays play/name.ul:
	 * "12{beep}#" plays 1.ul, 2.ul, beep.ul, pound.ul. An unclosed '{' stops the loop. Other modes
	 * send each character through the handler.
	 */
	protected int sendSignals0(String signals){
		int len = signals.length();
		try {
			if (SEND_DTMF_TYPE.equals("in-band")) {
				PlayParam pp = new PlayParam();
				for (int i = 0; i < len; i++) {
					String filename;
					char c = signals.charAt(i);
					if (c == '{') {
						int ei = signals.indexOf('}', i + 1);
						if (ei <= 0)
							break;
						filename = getPlayFileName(signals.substring(i + 1, ei));
						i = ei;
					}
					else
						filename = getDtmfFileName(c);
					if (filename != null) {
						pp.setFileName(filename);
						if(Dump.DEBUG) {
							Dump.out.debug("send Signal : " + filename);
						}
						play(pp);
						try{Thread.sleep(SEND_DTMF_INTERVAL);}catch(Throwable t){}
					}
				}
			}
			else {
				for (int i = 0; i < len; i++) {
					ihb.sendSignal(signals.charAt(i));
					try{Thread.sleep(SEND_DTMF_INTERVAL);}catch(Throwable t){}
				}
			}
			// After sending, the result follows the disconnect state, the same way as at the end
			// of record0.
			if(status == -1 || status == 0 ) {
				if (Dump.DEBUG) {
					Dump.out.debug("check sendSignals0 disconenct result " + lastresult);
				}
				return lastresult;
			}
			if(sDisconnected == 1) {
				return -2;
			} else if(sDisconnected == -1) {
				return -1;
			}
			return 0;
		}catch(Exception e){
			Dump.out.error("", e);
			return -10;
		}
	}

	 public Grammar createGrammar(List lstIn) {
	     return null;
	 }

	 public Grammar createGrammar(String inline, FileCache cache) {
	     return null;
	 }
	 public static void main(String args[]){
	 }
	 protected void setCallProperty0(String key, String value) {
	 }
	 public void setAuthKeyRecord(KeyRecord kr) {
		 InviteHandlerBase ihb = getSIPhandler();
		 if(ihb!=null)
			 ihb.setAuthKeyRecord(kr);
	     authkey = kr;
	 }
	 /**
	  * Returns the key from setAuthKeyRecord whatever the challenge's arguments are.
	  */
	 public KeyRecord eventAuth(String scheme, String realm, String user, String uri, String method) {
		return authkey;
	}
	/**
	 * Refreshes the SDP, then sends; only the -1 failure code gives false.
	 */
	public boolean sendReInvite() {
		updateSdp();
		if(Dump.DEBUG) {
			Dump.out.debug("" + ihb.urlYou, new TraceMethodCalls());
		}
		int res = sendReInvite(HOLD_REINVITE_PENDING);
		return res >= 0;
	}
	/**
	 * Sends only when status is 1 and updateSdp produced a new SDP. It also returns true when
	 * nothing changed, and false with no handler or another status.
	 */
	public boolean sendReInviteIfNeeded() {
		if(ihb == null) {
			return false;
		}
		int ret = status;
		if(ret == 1) {
			if(updateSdp()) {
				if(Dump.DEBUG) {
					Dump.out.debug("" + ihb.urlYou, new TraceMethodCalls());
				}
				int res = sendReInvite(HOLD_REINVITE_PENDING);
				return res >= 0;
			}
			return true;
		}
		return false;
	}
    /**
     * Returns -1 with no handler, a status other than 1, a recorded disconnect or an exception.
     * Returns 0 and sets failReInvite when the handler is on hold and bChkHold asks for a
     * deferral, and 1 once the INVITE is sent.
     */
    public short sendReInvite(boolean bChkHold) {
    	try {
    		InviteHandlerBase ihb = this.ihb;
    		if(ihb == null || status != 1) {
    			return -1;
    		}
    		if(sDisconnected != 0) {
    			if(Dump.DEBUG) {
    				Dump.out.debug("sendReInvite 0 ", new TraceMethodCalls());
    			}
    			return -1;
    		}
    		if(ihb.bOnHold == true && bChkHold) {
    			failReInvite = true;
    			return 0;//waiting for unhold
    		}
			bInviting = true;
		    ihb.sendINVITE();
			bInviting = false;
			return 1;
    	} catch(Exception e){
			bInviting = false;
    		Dump.out.error(this.toString(), e);
    		return -1;
    	}
	}
    public boolean isOutbound() {
    	return bOutbound;
    }

	public boolean eventRefer(int method, String from, String to, String refto, String referblind) {
		return tm.eventRefer(method, from, to, refto, referblind);
	}

	public void doResponseReferred(int code, int cseq) {
		try {
			SIPhandler h = getSIPhandler();
			if(Dump.DEBUG) {
				Dump.out.debug("doResponseRefer 1");
			}
			h.doResponseReferred(code, cseq);
		} catch(Exception e){
    		Dump.out.error(this.toString(), e);
    	}
	}
	public void eventRingingDst(){
	}
	public void eventEndTalking(){
	}
	public void eventIncomingCall(String from, String to){
	}
	public void eventRingingResponse(int code){
	}
	public void eventStartTalking(){
	}
	public String toString(){
		InviteHandlerBase ihb = this.ihb;
		if(ihb != null) {
			return super.toString() + "-" + ihb.sid;
		}
		return super.toString() + "-" + 0;
	}

	
	public void setDetectFaxTone(boolean bDetectFaxTone) {
		this.bDetectFaxTone = bDetectFaxTone;
	}

	public boolean isEnableRtpTimeout() {
		InviteHandlerBase ihb = this.ihb;
		if (ihb == null)
			return true;
		return !ihb.env.getFlag("net.rtp.timeout.disabled", false);
	}
	public boolean receivedSdp() {
		InviteHandlerBase ihb = this.ihb;
		if (ihb == null)
			return false;
		return ihb.getLastReceivedSdp() != null;
	}
	public SipTelephone getDirectPhone() {
		return directPhone;
	}
	/**
	 * Re-linking the same phone returns true without changes. Any old peer is unlinked first, and
	 * oldDp.setDirectPhone(null) clears that peer's own link. Returns false, leaving this phone
	 * unlinked, when the audio payloads do not fit. Otherwise this phone's RTP is muted while
	 * linked and unmuted when unlinked, and the SDP is flagged 2 so a re-INVITE is needed.
	 */
	public boolean setDirectPhone(SipTelephone p) {
		synchronized (lockMedia) {
			if (directPhone == p)
				return true;

			SipTelephone oldDp = directPhone;
			if (directPhone != null) {
				directPhone.phoneDirected = null;
				directPhone = null;
				oldDp.setDirectPhone(null);
			}
			InviteHandlerBase ihb = this.ihb;
			if(Dump.DEBUG) {
				Dump.out.debug("setDirectPhone " + (ihb == null ? "null" : ihb.urlYou + ";" + ihb.sid) +
					" ; dp=" + (p == null ? "dp=null" : (p.ihb == null ? "dp.ihb=null" : p.ihb.urlYou) ));
			}
			if (p != null) {
				if (false == setAudioCurrentPayloadIfOK(ami, p.ami))
					return false;
				setVideoCurrentPayloadIfOK(vmi, p.vmi);
				if (ihb != null) {
					ihb.muteOnRtpReceiver();
					ihb.muteOnRtpSender();				
				}
				
				directPhone = p;
				directPhone.phoneDirected = this;
			} else if (ihb != null) {
				ihb.muteOffRtpReceiver();
				ihb.muteOffRtpSender();									
			}
			if (vmi != null)
				vmi.setNeedUpdate();
			this.setSdpNeedUpdated((byte)2);
			return true;
		}
	}
	/**
	 * Returns false if either side has no audio. With this side not yet negotiated (negative
	 * current payload) it returns true, taking the peer's payload when usable and
	 * AUDIO_PAYLOAD_DIRECT is on. Equal payloads give true. With differing payloads it returns
	 * true only if the peer is not negotiated and lists this payload: this 8 against peer -1 with
	 * 8 usable gives true.
	 */
	private boolean setAudioCurrentPayloadIfOK(AudioMediaInfo ami1, AudioMediaInfo ami2) {
		if (ami1 == null || ami2 == null) return false;
		if (ami1.payloadCurrent < 0) {
			if (ami2.payloadCurrent >= 0) {
				if (com.galvetix.util.Util.getArrayIndexOf(ami1.usablePayload, ami2.payloadCurrent) >= 0) {
					if (AUDIO_PAYLOAD_DIRECT) {
						ami1.payloadCurrent = ami2.payloadCurrent;
						// The mapped payload sits at the same index in actualPayload as the
						// current payload in internalPayload; if it is not found, the current
						// payload itself is used.
						int index = com.galvetix.util.Util.getArrayIndexOf(ami1.internalPayload, ami1.payloadCurrent);
						if (index >= 0) {
							ami1.actualPayloadCurrent = ami1.actualPayload[index];
						} else {
							ami1.actualPayloadCurrent = ami1.payloadCurrent;
							Dump.out.error("mapped payload cannot be found. " + ami1.payloadCurrent);
						}
						ami1.updateNativeCurrentPayload(this);
					}
					return true;
				}
				// phone2 is prior than phone1.
			}
			return true;
		} else if (ami1.payloadCurrent == ami2.payloadCurrent) {
			return true;
		} else {
			if (ami2.payloadCurrent < 0) {
				if (com.galvetix.util.Util.getArrayIndexOf(ami2.usablePayload, ami1.payloadCurrent) >= 0) {
					return true;
				}
				// phone1 is prior than phone2
			}
			return false;
		}
	}
	/**
	 * Applies the same rules as setAudioCurrentPayloadIfOK without changing either side, locking
	 * only p1's lockMedia.
	 */
	public static boolean checkAudioDirect(SipTelephone p1, SipTelephone p2) {
		
		if (p1 == null || p2 == null)
			return false;

		synchronized (p1.lockMedia) {
			AudioMediaInfo a1 = p1.ami;
			AudioMediaInfo a2 = p2.ami;		
			
			if (a1.payloadCurrent < 0) {
				if (a2.payloadCurrent >= 0) {
					if (com.galvetix.util.Util.getArrayIndexOf(a1.usablePayload, a2.payloadCurrent) >= 0) {
						return true;
					}
					// phone2 is prior than phone1.
				}
				return true;
			} else if (a1.payloadCurrent == a2.payloadCurrent) {
				return true;
			} else {
				if (a2.payloadCurrent < 0) {
					if (com.galvetix.util.Util.getArrayIndexOf(a2.usablePayload, a1.payloadCurrent) >= 0) {
						return true;
					}
					// phone1 is prior than phone2.
				}
				return false;
			}
		}
	}
	private void setVideoCurrentPayloadIfOK(MediaInfo vmi, MediaInfo vmi2) {
		//do nothing
	}
	/**
	 * True only for value 2; the value 3 set by analyzeSdp rebuilds the SDP without asking for a
	 * re-INVITE.
	 */
	public boolean needsSendReInviteForSdpUpdate() {
		return sdpNeedUpdated == 2; 
	}
	public boolean needsSdpUpdate() {
		return sdpNeedUpdated != 0; 
	}
	void setSdpNeedUpdated(byte v) {
		sdpNeedUpdated = v;
	}
	public SipTelephone getExMainPhone() {
		return tm.getExMainPhone();
	}
	/**
	 * Only a phone with video is flagged; it then needs both a video update and a re-INVITE.
	 */
	public boolean setExMainPhoneUpdated() {
		if (vmi != null) {
			vmi.setNeedUpdate();
			setSdpNeedUpdated((byte)2);
			return true;
		}
		return false;
	}
}
