/*
 * Extends the plugin invite handler with per-call extra SIP headers, received-SDP tracking, RTP
 * mute controls and call-level hooks for the SipClient and SipTelephone. Extra headers in
 * hmExHeaders go into the first outgoing INVITE when statSide is 0. They also go into responses
 * when listed in INVITE_RESPONSE_EX_HEADERS, and are stripped from ACK and CANCEL before sending.
 * Received SDP is recorded and handed to the phone once its media is ready, and the session-timer
 * refresh method comes from attrib or from the peer's Allow header. For wireless callers flagged
 * in X-PBX-Param, setenvUAS rewrites ringing and 1xx settings in env before the superclass UAS
 * setup runs.
 */
package com.galvetix.tel.sip.stack;

import com.galvetix.common.Envrnmt;
import com.galvetix.net.AddrPort;
import com.galvetix.net.content.Content;
import com.galvetix.net.content.application.Sdp;
import com.galvetix.net.content.application.sdp.SdpInvalidException;
import com.galvetix.net.ipv6.UnsupportedIPv6Exception;
import com.galvetix.net.sip.SIPheader;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.auth.AuthParam;
import com.galvetix.net.sip.ua.RTPreceiverBase;
import com.galvetix.net.sip.ua.RTPsenderBase;
import com.galvetix.net.sip.ua.handler.plugins.InviteHandler;
import com.galvetix.secure.keyring.KeyRecord;
import com.galvetix.tel.sip.InviteHandlerAttrib;
import com.galvetix.tel.sip.SipClient;
import com.galvetix.tel.sip.SipClientUtil;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.util.StringUtil;
import com.galvetix.util.TraceMethodCalls;
import com.galvetix.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public abstract class InviteHandlerBase extends InviteHandler {
	/**
	 * When true, setSDP logs every SDP it stores together with a call trace.
	 */
	public boolean DEBUG_SET_SDP = false;

	public static boolean SESSION_LOG = true;
	public static String UNAME = "bk";

	/**
	 * Speak options; here getExSpeak always reports SPEAK_ALL and setExSpeak ignores its argument,
	 * so only overriding classes use the other values.
	 */
	public static final short SPEAK_ALL = 1;
	public static final short SPEAK_FILTER = 2;
	public static final short NOT_SPEAK = 0;

	public static boolean SDP_ADD_TELEPHONE_EVENT = false;

	/**
	 * If true, a 481 response to an INFO request sent by this handler drops
	 * the call.
	 */
	public static boolean CLOSE_RES_INFO_481 = true;

	private KeyRecord authkey;

	/**
	 * Timestamp of the last packet returned by receive(); stays 0 until one arrives.
	 */
	private long timeSIPpacketLastReceived = 0;
	/**
	 * Set together with the packet below in analyzeSDPcontent, only after preCheckSDPcontent
	 * returns without throwing.
	 */
	private Sdp sdpLastReceived = null;
	private SIPpacket sippacketOfLastReceivedSdp = null;

	/**
	 * Raw map of header name to String value; null until the first add, and addExHeaders may adopt
	 * the caller's map itself.
	 */
	public Map hmExHeaders;
	public short sdpIndex = 0;

	public static boolean ONHOLD_SENDONLY = true;
	public static boolean ONHOLD_RETURN_ZERO_ADDRESS = true;
	
	/**
	 * Remaps response codes in composeResponsePacket; while null, codes pass through unchanged.
	 */
	protected ResponseMap responsemap = null;
	public SipTelephone phone;
	public short clienterrorcode = 0;

	public static boolean SRTP_ONLY_SAVP = false;

	/**
	 * SRTP crypto suite codes matching the strings below; typeNotUpdated (-1) is distinct from
	 * typeNone (0).
	 */
	public static final short typeAES_CM_128_HMAC_SHA1_32 = 1;
	public static final short typeAES_CM_128_HMAC_SHA1_80 = 2;
	public static final short typeNone = 0;
	public static final short typeNotUpdated = -1;
	public static final String strAES_CM_128_HMAC_SHA1_32 = "AES_CM_128_HMAC_SHA1_32";
	public static final String strAES_CM_128_HMAC_SHA1_80 = "AES_CM_128_HMAC_SHA1_80";

	public InviteHandlerAttrib attrib = null;
	public SdpEx sdpEx = null;

	public abstract void initialize(boolean audio, boolean bSrtp,
		boolean video, boolean videoSrtp) throws SdpInvalidException;
	public abstract boolean isInitialized();

	public abstract void setExInfo(String exInfo, String exValue);

	public abstract void setMainExHandler(InviteHandlerBase ex, short exId);

	public abstract void setPayloadMappingVideo(final int from,
		final byte[] fromPayload, final byte[] toPayload);

	public abstract void setPayloadMapping(byte from, byte toPayload);

	public long getTimeSIPpacketLastReceived() {
		return timeSIPpacketLastReceived;
	}

	public void setSdpEx(SdpEx sdpEx) {
		this.sdpEx = sdpEx;
	}

	/**
	 * The new attrib is chained to the previous one, then, if an SDP-bearing packet was already
	 * received, session-timer Allow processing is replayed for that packet so the new attrib sees
	 * it.
	 */
	public void setAttrib(InviteHandlerAttrib attrib) {
		if (this.attrib != null) {
			attrib.setPrevAttrib(this.attrib);
		}
		this.attrib = attrib;
		if (this.attrib != null && sippacketOfLastReceivedSdp != null) {
			this.attrib.processAllowForSessionTimerMethod(this,
				sippacketOfLastReceivedSdp);
		}
	}

	/**
	 * Session logging happens only while the static SESSION_LOG switch is on.
	 */
	protected synchronized void doMakeSessionLog() {
		if (SESSION_LOG) {
			super.doMakeSessionLog();
		}
	}

	/**
	 * Turns on the inherited flagSendByeAfterResendRes for every handler of this type.
	 */
	public InviteHandlerBase() {
		flagSendByeAfterResendRes = true;
	}

	public Sdp getLastReceivedSdp() {
		return sdpLastReceived;
	}

	public SIPpacket getSIPpacketOfLastReceivedSdp() {
		return sippacketOfLastReceivedSdp;
	}

	public Sdp getSdpContent() {
		return sdpContent;
	}

	/**
	 * The first call keeps the given map as the store, so later additions through this handler
	 * also appear in it; later calls merge entries, overwriting same keys.
	 */
	public void addExHeaders(Map hm) {
		if (this.hmExHeaders == null) {
			this.hmExHeaders = hm;
		} else {
			this.hmExHeaders.putAll(hm);
		}
	}

	/**
	 * Creates the map lazily on the first single-header add.
	 */
	public void addExHeader(String key, String value) {
		if (this.hmExHeaders == null) {
			this.hmExHeaders = new HashMap();
		}
		this.hmExHeaders.put(key, value);
	}

	public void removeExHeader(String key) {
		if(this.hmExHeaders == null) {
			return;
		}
		this.hmExHeaders.remove(key);
	}

	/**
	 * Returns null both when no extra headers exist and when the key is absent.
	 */
	public String getExHeader(String key) {
		if (this.hmExHeaders == null) {
			return null;
		}
		return (String) this.hmExHeaders.get(key);
	}

	public void setExSpeak(short option) {
	}

	public void setExListen(boolean rcv) {
	}

	public short getExSpeak() {
		return SPEAK_ALL;
	}

	public boolean getExListen() {
		return true;
	}

	public void setTelephone(SipTelephone p) {
		this.phone = p;
	}

	public void setResponseMap(ResponseMap rm) {
		responsemap = rm;
	}

	public void processAllowForSessionTimerMethod(SIPpacket ppacket) {
		if (attrib != null) {
			attrib.processAllowForSessionTimerMethod(this, ppacket);
		} else {
			defaultProcessAllowForSessionTimerMethod(ppacket);
		}
	}

	/**
	 * Chooses re-INVITE for session refresh when the peer allows INVITE but not UPDATE: "INVITE,
	 * ACK, BYE" selects REQ_INVITE, while "INVITE, UPDATE" leaves the method as it was. Matching
	 * is case-sensitive substring search.
	 */
	public void defaultProcessAllowForSessionTimerMethod(SIPpacket ppacket) {
		if (sesstimer == null) {
			return;
		}
		String allow = ppacket.header.get("Allow", "allow");
		if (allow != null && allow.indexOf("INVITE") >= 0 && allow.indexOf("UPDATE") < 0) {
			sesstimer.method = SIPheader.REQ_INVITE;
		}
	}

	/**
	 * Header name for lookups, with the lower-case key used as the alternative lookup name.
	 */
	public static final String SIPHEADER_Replaces = "Replaces";
	public static final String SIPHEADERKEY_Replaces = "replaces";

	protected void procINVITE(boolean receive, SIPpacket p) throws Exception {
		if (receive)
		{
			// A received INVITE's Replaces value is saved as an extra header before the superclass
			// processes the packet.
			String h = p.header.get(SIPHEADER_Replaces, SIPHEADERKEY_Replaces);
			if (h != null)
				addExHeader(SIPHEADER_Replaces, h);
		}
		super.procINVITE(receive, p);
		if (sesstimer != null) {
			processAllowForSessionTimerMethod(p);
		}
		// When receive is false the packet is read as a response (its responsecode is used), so
		// peer capabilities are taken from it.
		if (receive == false) {
			// The Replaces flag is set at most once; a later response without it never clears it.
			if ((supportedFlgs & REPLACES) == 0) {
				String h = p.header.get("Supported", "supported");
				if (h != null && StringUtil.toLowerCase(h).indexOf(SIPHEADERKEY_Replaces) >= 0) {
					supportedFlgs |= REPLACES;
				}
			}
			// Only provisional responses to the initial INVITE above 100 are forwarded: 180 or 183
			// reach event1xxRecvResponse, while 100 and 200 do not.
			if (p.seqnum == seqInitial) {
				if (p.responsecode < 200 && p.responsecode > 100) {
					((SipClient)client).event1xxRecvResponse(this, p);
				}
			}
		}
	}

	public boolean replacesSupported() {
		return (supportedFlgs & REPLACES) != 0;
	}

	/**
	 * Extra headers are written only into the first INVITE (cntINVITE 1) with statSide 0;
	 * re-INVITEs and other requests omit them, and replace overwrites any same-named header.
	 */
	public SIPpacket composeRequestPacket(String req, AuthParam auth) {
		SIPpacket p = super.composeRequestPacket(req, auth);
		if (hmExHeaders != null) {
			if (p.hashrequest == SIPheader.REQ_INVITE) {
				if (statSide == 0) {
					if (cntINVITE == 1) {
						Iterator it = hmExHeaders.entrySet().iterator();
						while (it.hasNext()) {
							Entry entry = (Entry) it.next();
							p.header.replace((String) entry.getKey(), (String) entry.getValue());
						}
					}
				}
			}
		}
		return p;
	}

	public void sendSipPacket(SIPpacket p, AddrPort addrport, boolean isResend)
		throws Exception {
		// Extra headers are removed from ACK and CANCEL packets in place before they are sent.
		if (hmExHeaders != null) {
			if (p.hashrequest == SIPheader.REQ_ACK ||
				p.hashrequest == SIPheader.REQ_CANCEL) {
				Iterator it = hmExHeaders.entrySet().iterator();
				while (it.hasNext()) {
					Entry entry = (Entry) it.next();
					p.header.remove((String) entry.getKey());
				}
			}
		}
		super.sendSipPacket(p, addrport, isResend);
	}

	/**
	 * These three hooks ignore the packet and throw; throwUnsupportedIPv6Exception also ignores
	 * msg and uses a fixed message.
	 */
	public void throwSdpNoAudioMediaDescription(String str, SIPpacket ppacket)
		throws Exception {
		throw new SdpInvalidException(str);
	}

	public void throwSdpZeroPortNumber(SIPpacket ppacket) throws Exception {
		throw new SdpInvalidException("Invalid SDP content: Port number is zero.");
	}

	public void throwUnsupportedIPv6Exception(String msg, SIPpacket ppacket)
		throws Exception {
		throw new UnsupportedIPv6Exception("IPv6 address in SDP is not accepted");
	}

	/**
	 * Default no-op; it runs before the SDP is recorded, so throwing here keeps the previously
	 * received SDP.
	 */
	public void preCheckSDPcontent(Sdp sdp, SIPpacket ppacket)
		throws Exception {
	}

	public void checkPayloadInSDPcontent(Sdp sdp, SIPpacket ppacket, String plt)
		throws Exception {
	}

	/**
	 * The SDP is always recorded, but is applied to the phone and accepted only when a phone is
	 * set and its media is ready.
	 */
	public void analyzeSDPcontent(Sdp sdp, SIPpacket ppacket) throws Exception {
		preCheckSDPcontent(sdp, ppacket);
		this.sdpLastReceived = sdp;
		this.sippacketOfLastReceivedSdp = ppacket;
		if (phone != null && phone.isMediaReady()) {
			phone.analyzeSdp(sdp, ppacket);
			eventAcceptedSDP(sdp);
		}
	}

	public void setSDP(Sdp sdp) {
		sdpContent = sdp;
		if (DEBUG_SET_SDP) {
			Dump.out.debug("*********SET SDP*");
			Dump.out.debug(sdp.toString(), new TraceMethodCalls());
		}
	}

	/**
	 * Drops the call when an INFO request gets a 481 response and
	 * {@link #CLOSE_RES_INFO_481} is true.
	 */
	protected void procINFO(boolean receive, SIPpacket p) throws Exception {
		super.procINFO(receive, p);
		// Only the handler's outgoing side (receive false) is checked for 481.
		if (receive)
			return;

		if (CLOSE_RES_INFO_481 && p.responsecode == 481) {
			SipClientUtil.waitForRequestComplete(this);
			// With a phone attached the client drops the call; otherwise the handler goes on-hook
			// itself.
			if (phone != null) {
				((SipClient) client).dropCall(phone);
			} else {
				doOnHook();
			}
		}
	}

	public void setAuthKeyRecord(KeyRecord auth) {
		authkey = auth;
	}

	/**
	 * Returns whatever setAuthKeyRecord stored, whatever the realm, user, container or method;
	 * null if never set.
	 */
	public KeyRecord eventAuth(String realmName, String authUserPrimaryName,
		String containerPrimaryName, String containerSubName, String method) {
		return authkey;
	}

	public void muteOnRtpSender() {
		if (Dump.DEBUG)
			Dump.out.debug("muteOnRtpSender:" + urlYou + ";" + sid);
        RTPsenderBase sender = getRtpSender();
        if (sender != null) {
            sender.muteOn();
        }
    }

	public void muteOffRtpSender() {
		if (Dump.DEBUG)
			Dump.out.debug("muteOffRtpSender:" + urlYou + ";" + sid);
        RTPsenderBase sender = getRtpSender();
        if (sender != null) {
            sender.muteOff();
        }
    }

	/**
	 * With no sender this reports true, so a missing stream reads as muted.
	 */
	public boolean getMuteRtpSender() {
		RTPsenderBase sender = getRtpSender();
		if (sender != null)
			return sender.getMute();
		else
			return true;
	}

	public void muteOnRtpReceiver() {
		RTPreceiverBase r = getRtpReceiver();
		if (r != null)
			r.muteOn();
	}

	public void muteOffRtpReceiver() {
		RTPreceiverBase r = getRtpReceiver();
		if (r != null)
			r.muteOff();
	}

	/**
	 * Like getMuteRtpSender, a missing receiver reads as muted.
	 */
	public boolean getMuteRtpReceiver() {
		RTPreceiverBase r = getRtpReceiver();
		if (r != null)
			return r.getMute();
		else
			return true;
	}

	/**
	 * Ignored once the handler is not running; the incoming call is logged at level 32, then the
	 * application/sdp part of the packet body is handed to the client.
	 */
	public void eventIncoming(String tel, SIPpacket p) {
		if (isRunning() == false)
			return;

		if (loglevel.Require(32)) {
			StringBuffer sb = new StringBuffer();
			sb.append(strLogPrefix);
			sb.append("CallIncoming: from=");
			sb.append(tel);
			log.println(sb.toString(), loglevel, 32);
		}

		((SipClient)client)
			.eventIncoming(
				this,
				tel,
				(Sdp)Content.getContent(p.content, "application/sdp"),
				p);
	}

	public void doDial(String telno, boolean videoMode) throws Exception {
		// strAllowRequest is refreshed from net.sip.allow before each dial, keeping its current
		// value as the default.
		strAllowRequest = env.getStr("net.sip.allow", strAllowRequest);
		super.doDial(telno, videoMode);
	}

	public SIPpacket composeResponsePacket(SIPpacket p, final int number,
		final String comment, final com.galvetix.net.content.Content content)
		throws Exception {
		int n = number;
		// The code is remapped first, so both the superclass and the env header keys below use the
		// mapped number.
		if (responsemap != null) n = responsemap.toResponse((short)n);
		SIPpacket res = super.composeResponsePacket(p, n, comment, content);
		if (res == null) return null;
		if (p.hashrequest == SIPheader.REQ_INVITE) {
			int cnt = 1;
			// Reads keys sc.INVITE.res<code>.header<n> for n = 1, 2, … until one is missing. For
			// code 180, "sc.INVITE.res180.header1" = "X-Foo: bar" sets X-Foo to " bar" (split at
			// the first colon, leading space kept). Entries with no colon or a leading colon are
			// skipped, but the loop continues.
			do {
				StringBuffer sb = new StringBuffer(25);
				String h = env.getStr(sb.append(C1).append(n).append(C2).append(
					cnt++).toString());
				if (h == null)
					break;
				int i = h.indexOf(':');
				if (i > 0) {
					String header = h.substring(0, i);
					res.header.replace(header, h.substring(i + 1));
				}
			} while (true);
		}
		// Unlike the env headers, this step runs for every response, but only keys listed in
		// INVITE_RESPONSE_EX_HEADERS are copied.
		if (hmExHeaders != null) {
			Iterator it = hmExHeaders.entrySet().iterator();
			while (it.hasNext()) {
				Entry entry = (Entry) it.next();
				String key = (String)entry.getKey();
				if (Util.getArrayIndexOf(INVITE_RESPONSE_EX_HEADERS, key) >= 0)
					res.header.replace(key, (String)entry.getValue());
			}
		}
		return res;
	}

	public static final char[] C1 = "sc.INVITE.res".toCharArray();
	public static final char[] C2 = ".header".toCharArray();

	public static String[] INVITE_RESPONSE_EX_HEADERS = new String[]{
		"X-PBX-Session-Info"
	};

	/**
	 * Bit flags; REPLACES is set from a Supported header containing "replaces" and never cleared
	 * here.
	 */
	public short supportedFlgs = 0x0000;
	public static final short REPLACES = 0x0001;

	/**
	 * No video stream by default.
	 */
	public RTPreceiverBase getRTPVideoReceiver() {
		return null;
	}

	public RTPsenderBase getRTPVideoSender() {
		return null;
	}

	/**
	 * Set to true in setenvUAS when the caller is flagged as wireless.
	 */
	public boolean isAutoSent18x = false;

	public SIPpacket receive() {
		final SIPpacket p = super.receive();
		if (p != null) {
			timeSIPpacketLastReceived = p.timeStamp;
		}
		return p;
	}

	/**
	 * Default rejection code is 486. Wireless detection needs "wireless" as a comma-separated
	 * token in X-PBX-Param. Each net.sip setting is then copied from its wireless1 counterpart,
	 * falling back to the literal default.
	 */
	public void setenvUAS(SIPpacket packet) {
		setRejectCode(486);
		initWireless(env);
		String h = packet.header.get("Supported", "supported");
		if (h != null) {
			h = StringUtil.toLowerCase(h);
			if (h.indexOf(SIPHEADERKEY_Replaces) >= 0) {
				supportedFlgs |= REPLACES;
			}
		}
		String param = packet.header.get(X_PBX_PARAM, KEY_X_PBX_PARAM);
		if (param != null && StringUtil.containsInSeparatedAndTrim(param, KEY_WIRELESS, ',')) {
			isAutoSent18x = true;
			String require = packet.header.get("Require", "require");
			env.setStr("net.sip.foma.use",
				env.getStr("wireless1.net.sip.foma.use", "true"));
			env.setStr(
				"net.sip.100rel.use.ifrequired",
				env.getStr("wireless1.net.sip.100rel.use.ifrequired", "true"));
			env.setStr(
				"net.sip.1xx.resend.max",
				env.getStr("wireless1.net.sip.1xx.resend.max", "200"));
			env.setStr(
				"net.sip.1xx.resend.period",
				env.getStr("wireless1.net.sip.1xx.resend.period", "10000"));

			// Supported is checked lower-cased but Require as received. On a 100rel match the
			// ringing timeout is written to env and read straight back into ssphase.timeOut[3], so
			// the 20-minute (1,200,000 ms) fallback applies only if that write left it unset.
			if ((h != null
				&& h.indexOf("100rel") >= 0)
				|| (require != null && require
					.indexOf("100rel") >= 0)) {
				env.setStr("net.sip.timeout.ringing",
					env.getStr("wireless1.net.sip.timeout.ringing", "30000"));
				ssphase.timeOut[3] = env.getLong(
					"net.sip.timeout.ringing", 20 * 60 * 1000);
			}
		}
		// Runs last, after the wireless overrides are already in env.
		super.setenvUAS(packet);
	}

	public static String KEY_WIRELESS = "wireless";
	public static String X_PBX_Sender = "X-PBX-Sender";
	public static String X_PBX_PARAM = "X-PBX-Param";
	public static String KEY_X_PBX_PARAM = "x-pbx-param";

	private static boolean bInitWireless = false;

	/**
	 * Guarded by the class lock, so only the first caller sets bInitWireless.
	 */
	private static void initWireless(Envrnmt env) {
		synchronized (InviteHandlerBase.class) {
			if (bInitWireless)
				return;
			bInitWireless = true;
		}
	}

	public void dispatch(SIPpacket p) throws Exception {
		// Records the packet before the superclass dispatches it, so code running during dispatch
		// can read dptSipPacket.
		dptSipPacket = p;		
		super.dispatch(p);
	}

	public SIPpacket dptSipPacket = null;	

	/**
	 * Initializes the telephone before the ringing response is sent.
	 */
	public void doRinging(final int ch, final boolean given_try)
		throws Exception {
		// phone is dereferenced without a null check, so a telephone must be set before ringing.
		phone.initializeIfNotInitialized();
		super.doRinging(ch, given_try);
	}

	public void sendSignal(char sig) throws Exception {
		// Forwards the signal character unchanged to doPush.
		doPush(sig);
	}

	public static void main(String[] args) throws Exception {
	}

}
