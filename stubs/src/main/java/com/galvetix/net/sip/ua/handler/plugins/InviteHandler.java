/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.ua.handler.plugins, not
 * served by any registry): the INVITE dialog of a user agent (RFC 3261 §13-15): as UAC doDial sends
 * the INVITE (401/407 retried with digest credentials from eventAuthRequired), 18x/2xx are reported
 * and the 2xx ACKed; as UAS the INVITE is answered 100, then doRinging/doOffHook/doReject send
 * 18x/200/4xx (the 200 resent on T1 until ACK). CANCEL/487, BYE, re-INVITE (hold), UPDATE, INFO
 * (DTMF and phone actions), PRACK and REFER (answered with NOTIFY message/sipfrag) are handled.
 * Received SDP goes to analyzeSDPcontent, the SDP to send is set with setSDP. */
package com.galvetix.net.sip.ua.handler.plugins;

import com.galvetix.net.AddrPort;
import com.galvetix.net.content.Content;
import com.galvetix.net.content.application.Callcontrol;
import com.galvetix.net.content.application.Sdp;
import com.galvetix.net.content.application.sdp.SdpUnsupportedMediaException;
import com.galvetix.net.ipv6.UnsupportedIPv6Exception;
import com.galvetix.net.sip.SIPaddrPort;
import com.galvetix.net.sip.SIPheader;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.net.sip.auth.AuthParam;
import com.galvetix.net.sip.common.SIP100rel;
import com.galvetix.net.sip.common.SessionPhase;
import com.galvetix.net.sip.common.SessionTimer;
import com.galvetix.net.sip.subscribe.refer.ReferRecord;
import com.galvetix.net.sip.ua.PacketUtil;
import com.galvetix.net.sip.ua.PhoneAction;
import com.galvetix.net.sip.ua.RTPreceiverBase;
import com.galvetix.net.sip.ua.RTPsenderBase;
import com.galvetix.net.sip.ua.SIPhandler;
import com.galvetix.net.sip.ua.register.RegisteredRecordClient;
import com.galvetix.secure.keyring.KeyRecord;
import com.galvetix.telephony.Dtmf;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

public class InviteHandler extends SIPhandler {
	/** 0 = off hook (in a call or calling), 1 = on hook (ended). */
	public int statHook = 0;
	public boolean bOnHold = false;
	/** Branch of the INVITE answered 2xx (to match a CANCEL or ACK). */
	public String brachIdAccept;
	public int cntINVITE = 0;
	/** Send BYE when the 2xx resent on T1 was never ACKed. */
	public boolean flagSendByeAfterResendRes = false;
	public RegisteredRecordClient regrecord;
	public SIP100rel rel100;
	/** 1 while a 2xx sent waits for its ACK. */
	public int responseWaitACK = 0;
	public Sdp sdpContent;
	public int seqInitial = 0;
	public SessionTimer sesstimer;
	public String strAcceptField = "application/sdp";
	public String strAllowRequest = "INVITE, ACK, CANCEL, BYE, OPTIONS, INFO, UPDATE, PRACK, REFER, NOTIFY";

	protected int rejectCode = 486;
	/** Whether the application set the reject code (else a hang-up while ringing answers 480). */
	protected boolean bRejectCodeSet = false;
	protected long abandonTimer = 0;
	protected int dtmfMethod = 0;
	protected String contactUser;
	/** INVITE received and not yet answered finally (UAS), or the re-INVITE to answer. */
	protected SIPpacket inviteReq;
	protected SIPpacket reInviteReq;
	/** Last INVITE sent (initial or re-INVITE). */
	protected SIPpacket inviteSent;
	protected SIPpacket lastProvisional;
	protected boolean bCancelSent = false;
	protected boolean bByeSent = false;
	protected boolean bEndNotified = false;
	protected boolean bAuthTried = false;
	protected int cntAuth = 0;
	protected int seqReInvite = -1;
	/** CSeq of a 2xx whose ACK is held while bACKthrow is set (0 = none). */
	protected int seqAckHeld = 0;
	/** CSeq of the last 2xx ACKed. */
	protected int seqAcked = -1;
	protected long timeSessionRefresh = 0;
	protected long timeSessionExpire = 0;
	protected final Hashtable tblRefer = new Hashtable();

	public InviteHandler() {
	}

	public void init() {
		super.init();
		if (env == null)
			return;
		ssphase = new SessionPhase(new long[] { 0L,
				env.getLong("net.sip.timeout.calling", 0),
				env.getLong("net.sip.timeout.ringing", 20 * 60 * 1000),
				env.getLong("net.sip.timeout.ringing", 20 * 60 * 1000),
				env.getLong("net.sip.timeout.talking", 0), 0L });
		strAllowRequest = env.getStr("net.sip.allow", strAllowRequest);
		if (env.getFlag("net.sip.sesstimer.use", false)) {
			sesstimer = new SessionTimer();
			sesstimer.use = true;
			sesstimer.expires = env.getInt("net.sip.sesstimer.expires", sesstimer.expires);
			sesstimer.periodPreExpire = env.getInt("net.sip.sesstimer.period.pre-expire", sesstimer.periodPreExpire);
			sesstimer.method = "INVITE".equalsIgnoreCase(env.getStr("net.sip.sesstimer.method", "UPDATE"))
					? SIPheader.REQ_INVITE : SIPheader.REQ_UPDATE;
			sesstimer.flagKeepMinSE = env.getFlag("net.sip.sesstimer.keep.minse", false);
		}
	}

	// ================================================================== settings

	public void setUserUrl(String url) {
		if (url == null)
			return;
		urlMine = SIPprotocol.getUri(url);
		String h = url.indexOf('<') >= 0 ? url : "<" + urlMine + ">";
		headerUrlMine = h + ";tag=" + tagMine;
	}

	public String getUserUrl() {
		return urlMine;
	}

	public void setUserContactUrl(String user) {
		contactUser = user;
	}

	public void setMaxForwards(int n) {
		if (n > 0)
			maxForwards = n;
	}

	/** Max-Forwards left in the INVITE received (70 when none). */
	public int getMaxForwardsCallee() {
		SIPpacket p = inviteReq != null ? inviteReq : reInviteReq;
		if (p != null) {
			String s = p.header.get("Max-Forwards", "max-forwards");
			try {
				return Integer.parseInt(s.trim());
			} catch (Exception e) {
			}
		}
		return 70;
	}

	/** Gives up a call unanswered after ms (0 = no limit). */
	public void setAbandonTimer(long ms) {
		abandonTimer = ms;
		if (ssphase != null && ms > 0) {
			ssphase.timeOut[1] = ms;
			ssphase.timeOut[2] = ms;
		}
	}

	public void setDTMFmethod(int m) {
		dtmfMethod = m;
	}

	public void setRejectCode(int code) {
		rejectCode = code;
		bRejectCodeSet = true;
	}

	public Sdp getSDP() {
		return sdpContent;
	}

	public void setSDP(Sdp sdp) {
		sdpContent = sdp;
	}

	public RTPsenderBase getRtpSender() {
		return rtpSender;
	}

	public RTPreceiverBase getRtpReceiver() {
		return rtpReceiver;
	}

	protected RTPsenderBase newRTPsender() {
		return null;
	}

	protected RTPreceiverBase newRTPreceiver() {
		return null;
	}

	/** Creates and opens the media objects (called when the dialog is set up). */
	protected void initMedia() {
		try {
			if (rtpSender == null && (rtpSender = newRTPsender()) != null)
				rtpSender.init(env, log, client == null ? null : client.socket);
			if (rtpReceiver == null && (rtpReceiver = newRTPreceiver()) != null)
				rtpReceiver.init(env, log, rtpSender);
		} catch (Exception e) {
			logln("cannot open the media: " + e, 2);
		}
	}

	public void openUAC(com.galvetix.net.sip.ua.SIPclient c, com.galvetix.common.Envrnmt e) {
		super.openUAC(c, e);
		initMedia();
	}

	public void openUAS(com.galvetix.net.sip.ua.SIPclient c, SIPpacket p) {
		super.openUAS(c, p);
		initMedia();
	}

	// ================================================================== hooks

	/** First INVITE received (UAS): read the settings it asks for. */
	public void setenvUAS(SIPpacket p) {
		String se = p.header.get("Session-Expires", "session-expires");
		if (se != null && (sesstimer != null || env.getFlag("net.sip.sesstimer.use.ifrequired", true))) {
			if (sesstimer == null)
				sesstimer = new SessionTimer();
			sesstimer.use = true;
			sesstimer.bAccepted = true;
			try {
				String v = se.indexOf(';') >= 0 ? se.substring(0, se.indexOf(';')) : se;
				sesstimer.expires = Integer.parseInt(v.trim());
			} catch (Exception ex) {
			}
			String r = SIPprotocol.getParam(se, "refresher");
			sesstimer.refresher = "uas".equalsIgnoreCase(r) ? 1 : 0;
		}
		String sup = p.header.get("Supported", "supported");
		String req = p.header.get("Require", "require");
		if ((req != null && req.indexOf("100rel") >= 0) || (sup != null && sup.indexOf("100rel") >= 0
				&& env.getFlag("net.sip.100rel.use", false))) {
			rel100 = new SIP100rel();
		}
	}

	/** The peer's SDP (offer or answer) arrived; throwing refuses it. */
	public void analyzeSDPcontent(Sdp sdp, SIPpacket p) throws Exception {
		eventAcceptedSDP(sdp);
	}

	public void preCheckSDPcontent(Sdp sdp, SIPpacket p) throws Exception {
	}

	public void checkPayloadInSDPcontent(Sdp sdp, SIPpacket p, String payloads) throws Exception {
	}

	public void throwSdpNoAudioMediaDescription(String msg, SIPpacket p) throws Exception {
	}

	public void throwSdpZeroPortNumber(SIPpacket p) throws Exception {
	}

	public void throwUnsupportedIPv6Exception(String msg, SIPpacket p) throws Exception {
	}

	public void eventAcceptedSDP(Sdp sdp) {
	}

	/** A DTMF digit received in the media (RFC 2833): given to the client as a type 1 phone action. */
	public void eventCatchDtmf(Dtmf dtmf) {
		if (client == null || dtmf == null)
			return;
		PhoneAction pa = new PhoneAction();
		pa.type = 1;
		pa.action = String.valueOf(PacketUtil.dtmfChar(dtmf));
		pa.attrib = "RFC2833";
		client.eventPhoneAction(this, pa);
	}

	public void eventRtpSessionTimeOut() {
		if (client != null)
			client.eventRtpSessionTimeOut(this);
	}

	/** A new call arrived (UAS); the client decides (eventIncoming). */
	public void eventIncoming(String from, SIPpacket p) {
		if (client != null)
			client.eventIncoming(this, from, (Sdp) Content.getContent(p.content, "application/sdp"), p);
	}

	/** Credentials for a 401/407 challenge (null = none). */
	public KeyRecord eventAuth(String realm, String user, String container, String sub, String method) {
		return null;
	}

	/** The call ended; tells the client once (kind = ssphase.result). */
	public void eventEndTalking() {
		synchronized (this) {
			if (bEndNotified)
				return;
			bEndNotified = true;
		}
		statHook = 1;
		if (ssphase.phase < 5)
			changePhase(5);
		doMakeSessionLog();
		if (client != null)
			client.eventEndTalking(this, ssphase.result);
	}

	protected synchronized void doMakeSessionLog() {
		logln("session end: callid=" + callid + " you=" + urlYou + " phase=" + ssphase.phase + " error="
				+ ssphase.error + " result=" + ssphase.result + " talk=" + getTalkLength() + "ms", 1);
	}

	public SIPpacket doModifyACK(SIPpacket p) {
		return p;
	}

	public SIPpacket doModifyCANCEL(SIPpacket p) {
		return p;
	}

	// ================================================================== composing

	public SIPpacket composeRequestPacket(String method) {
		return composeRequestPacket(method, (AuthParam) null);
	}

	public SIPpacket composeRequestPacket(String method, AuthParam auth) {
		SIPpacket p = super.composeRequestPacket(method);
		if ("INVITE".equals(method) || "UPDATE".equals(method)) {
			if (strAllowRequest != null)
				p.header.replace("Allow", "allow", strAllowRequest);
			String sup = "replaces";
			if (sesstimer != null)
				sup += ", timer";
			if (env.getFlag("net.sip.100rel.use", false))
				sup += ", 100rel";
			p.header.replace("Supported", "supported", sup);
		}
		return p;
	}

	/** The INVITE (initial or re-INVITE) with the SDP set by setSDP. */
	public SIPpacket composeInvitePacket(AuthParam auth) throws Exception {
		SIPpacket p = composeRequestPacket("INVITE", auth);
		if (sdpContent != null)
			p.content = sdpContent;
		if (sesstimer != null && sesstimer.use) {
			p.header.replace("Session-Expires", "session-expires", sesstimer.expires
					+ (ssphase.phase >= 4 ? ";refresher=" + (sesstimer.refresher == 0 ? "uac" : "uas") : ""));
		}
		return p;
	}

	public SIPpacket composeResponsePacket(SIPpacket req, int code, String reason, Content content)
			throws Exception {
		SIPpacket res = super.composeResponsePacket(req, code, reason, content);
		if (req.hashrequest == SIPheader.REQ_INVITE && code >= 101 && code < 300) {
			if (strAllowRequest != null)
				res.header.replace("Allow", "allow", strAllowRequest);
			if (code >= 200 && sesstimer != null && sesstimer.use && sesstimer.bAccepted) {
				res.header.replace("Session-Expires", "session-expires",
						sesstimer.expires + ";refresher=" + (sesstimer.refresher == 0 ? "uac" : "uas"));
				res.header.replace("Require", "require", "timer");
			}
		}
		return res;
	}

	public void sendResponse(SIPpacket req, int code, String contact, Callcontrol content, boolean resend)
			throws Exception {
		sendResponse(req, code, contact, (Content) content, resend);
	}

	/** Sends p to ap (the dialog's target when null). */
	public void sendSipPacket(SIPpacket p, AddrPort ap, boolean resend) throws Exception {
		super.sendSipPacket(p, ap, resend);
	}

	// ================================================================== UAC

	public void doDial(String uri, boolean useProxy) throws Exception {
		doDial(uri, useProxy, regrecord);
	}

	/** Calls uri: through net.proxy when useProxy (else to apTarget or the URI's host). */
	public void doDial(String uri, boolean useProxy, RegisteredRecordClient rr) throws Exception {
		regrecord = rr;
		statSide = 0;
		urlYou = SIPprotocol.getUri(uri);
		headerUrlYou = uri.indexOf('<') >= 0 ? uri : "<" + urlYou + ">";
		if (apTarget == null && useProxy)
			apTarget = rr != null && rr.apServer != null ? rr.apServer : client.apProxy;
		if (apTarget == null)
			apTarget = SIPaddrPort.toAddrPort(urlYou);
		apMine = client.getLocalAddrPort(apTarget);
		if (urlMine == null) {
			urlMine = rr != null && rr.urlAlias != null ? SIPprotocol.getUri(rr.urlAlias) : "sip:anonymous@" + apMine;
			headerUrlMine = "<" + urlMine + ">;tag=" + tagMine;
		}
		urlContactMine = composeContact();
		cntINVITE++; // counts the INVITE being composed (the hooks read it)
		SIPpacket p = composeInvitePacket(null);
		seqInitial = p.seqnum;
		inviteSent = p;
		changePhase(1);
		changePhase(2); // the INVITE goes out: the call's start (before any answer can move the phase on)
		bDoINVITE = true;
		try {
			sendSipPacket(p, apTarget, true);
		} finally {
			bDoINVITE = false;
		}
	}

	protected String composeContact() {
		String hp = apMine.toString();
		String u = contactUser;
		if (u == null && urlMine != null)
			u = PacketUtil.uriUser(urlMine);
		if (u == null || u.length() == 0)
			return "sip:" + hp;
		if (u.startsWith("sip:"))
			return u;
		if (u.indexOf('@') >= 0)
			return "sip:" + u;
		return "sip:" + u + "@" + hp;
	}

	/** The INVITE response handling of both sides (received = a request). */
	protected void procINVITE(boolean received, SIPpacket p) throws Exception {
		if (received)
			procInviteRequest(p);
		else
			procInviteResponse(p);
	}

	protected void procInviteResponse(SIPpacket p) throws Exception {
		int code = p.responsecode;
		if (code >= 200 && code < 300 && (p.seqnum == seqAcked || p.seqnum == seqAckHeld)) {
			// a 2xx resent because our ACK was lost (or is held back)
			if (p.seqnum == seqAcked)
				sendACK(code, p.seqnum, tagYou);
			return;
		}
		if (p.seqnum != seqInitial || ssphase.phase >= 4) {
			procReInviteResponse(p);
			return;
		}
		if (ssphase.phase >= 5 && !bCancelSent)
			return;
		if (code < 200) {
			if (code == 100)
				return;
			String tag = p.getToTag();
			if (tag != null)
				tagYou = tag;
			Sdp sdp = (Sdp) Content.getContent(p.content, "application/sdp");
			if (sdp != null) {
				try {
					analyzeSDPcontent(sdp, p);
				} catch (Exception e) {
					logException(e);
				}
			}
			if (ssphase.phase < 3)
				changePhase(3);
			String req = p.header.get("Require", "require");
			String rseq = p.header.get("RSeq", "rseq");
			if (req != null && req.indexOf("100rel") >= 0 && rseq != null)
				sendPRACK(p, rseq.trim());
			client.eventStartRinging(this, urlYou, code, sdp);
			return;
		}
		if (code < 300) {
			tagYou = p.getToTag();
			String contact = p.header.get("Contact", "contact");
			if (contact != null)
				urlContactYou = SIPprotocol.getUri(contact);
			String[] rr = p.header.getArray("Record-Route", "record-route");
			if (rr != null && rr.length > 0)
				routeSet = rr;
			headerUrlYou = stripTag(p.header.get("To", "to"));
			Sdp sdp = (Sdp) Content.getContent(p.content, "application/sdp");
			boolean ok = true;
			if (sdp != null) {
				try {
					analyzeSDPcontent(sdp, p);
				} catch (Exception e) {
					logException(e);
					ok = false;
				}
			}
			if (!bACKthrow)
				sendACK(code, p.seqnum, tagYou);
			else
				seqAckHeld = p.seqnum;
			if (!ok || bCancelSent) {
				ssphase.error = 488;
				sendBYE();
				return;
			}
			readSessionTimer(p);
			changePhase(4);
			scheduleSessionTimer();
			client.eventStartTalking(this, sdp);
			return;
		}
		// final failure: ACK it (same transaction)
		sendNon2xxACK(p);
		if ((code == 401 || code == 407) && !bCancelSent && cntAuth < 2) {
			if (retryWithAuth(p, "INVITE"))
				return;
		}
		ssphase.error = code;
		if (code >= 300 && code < 400) {
			String contact = p.header.get("Contact", "contact");
			if (contact != null) {
				urlContactYou = SIPprotocol.getUri(contact);
				int i = contact.indexOf('>');
				urlParamYou = i >= 0 && i + 1 < contact.length() ? contact.substring(i + 1).trim() : null;
			}
		}
		changePhaseTerminated(5, bCancelSent ? 2 : 3);
		eventEndTalking();
	}

	/** Resends the request with digest credentials for the challenge in p; false when none. */
	protected boolean retryWithAuth(SIPpacket p, String method) throws Exception {
		AuthParam chal = AuthParam.fromChallenge(p);
		if (chal == null)
			return false;
		String uri = urlContactYou != null ? urlContactYou : urlYou;
		KeyRecord kr = client.eventAuthRequired(this, chal.realm, PacketUtil.uriUser(urlMine), method, uri, chal.nonce);
		if (kr == null)
			return false;
		cntAuth++;
		authHeaderName = chal.getHeaderName();
		authHeaderValue = chal.composeAuthorization(method, uri, kr);
		if ("INVITE".equals(method)) {
			cntINVITE++;
			SIPpacket q = composeInvitePacket(null);
			if (ssphase.phase < 4) {
				seqInitial = q.seqnum;
				inviteSent = q;
			} else {
				seqReInvite = q.seqnum;
			}
			sendSipPacket(q, apTarget, true);
		} else {
			sendSipPacket(composeRequestPacket(method), apTarget, true);
		}
		return true;
	}

	protected void procReInviteResponse(SIPpacket p) throws Exception {
		int code = p.responsecode;
		if (code < 200)
			return;
		if (code < 300) {
			sendACK(code, p.seqnum, tagYou);
			Sdp sdp = (Sdp) Content.getContent(p.content, "application/sdp");
			if (sdp != null) {
				try {
					analyzeSDPcontent(sdp, p);
				} catch (Exception e) {
					logException(e);
				}
			}
			readSessionTimer(p);
			scheduleSessionTimer();
			client.eventResReINVITE(this, code, sdp);
			return;
		}
		sendNon2xxACK(p);
		if ((code == 401 || code == 407) && cntAuth < 2 && retryWithAuth(p, "INVITE"))
			return;
		client.eventResReINVITE(this, code, null);
		if (code == 481 || code == 408) {
			ssphase.error = code;
			sendBYE();
		}
	}

	protected static String stripTag(String h) {
		if (h == null)
			return null;
		int i = h.toLowerCase().indexOf(";tag=");
		if (i < 0)
			return h;
		int e = h.indexOf(';', i + 1);
		return e < 0 ? h.substring(0, i) : h.substring(0, i) + h.substring(e);
	}

	/** ACK of a 2xx (a new transaction to the peer's Contact). */
	public void sendACK(int code, int cseq, String tag) throws Exception {
		if (tag != null)
			tagYou = tag;
		SIPpacket ack = composeRequestPacket("ACK");
		ack.putCSeq(cseq, "ACK");
		ack = doModifyACK(ack);
		bACKthrow = false;
		seqAcked = cseq;
		sendSipPacket(ack, apTarget, false);
	}

	/** ACK of a failure response: same branch, Request-URI and From as the INVITE, To of p. */
	protected void sendNon2xxACK(SIPpacket p) throws Exception {
		SIPpacket inv = inviteSent;
		if (inv == null)
			return;
		SIPpacket ack = doModifyACK(inInviteTransaction(inv, "ACK", p.header.get("To", "to"), p.seqnum));
		sendSipPacket(ack, apTarget, false);
	}

	/** A request in the INVITE's own transaction (ACK of a failure, CANCEL): its Request-URI, Via, From, Call-ID and Route. */
	private SIPpacket inInviteTransaction(SIPpacket inv, String method, String to, int seq) {
		SIPpacket p = PacketUtil.newRequest(method, inv.request);
		p.header.add("Via", "via", inv.header.get("Via", "via"));
		p.header.add("Max-Forwards", "max-forwards", Integer.toString(maxForwards));
		p.header.add("From", "from", inv.header.get("From", "from"));
		p.header.add("To", "to", to);
		p.header.add("Call-ID", "call-id", callid);
		p.putCSeq(seq, method);
		String[] route = inv.header.getArray("Route", "route");
		if (route != null)
			p.header.add("Route", "route", route);
		return p;
	}

	protected void sendPRACK(SIPpacket p, String rseq) throws Exception {
		String tag = p.getToTag();
		if (tag != null)
			tagYou = tag;
		String contact = p.header.get("Contact", "contact");
		if (contact != null)
			urlContactYou = SIPprotocol.getUri(contact);
		SIPpacket pr = composeRequestPacket("PRACK");
		pr.header.add("RAck", "rack", rseq + " " + p.seqnum + " INVITE");
		sendSipPacket(pr, apTarget, true);
	}

	// ================================================================== UAS

	protected void procInviteRequest(SIPpacket p) throws Exception {
		if (ssphase.phase == 0) {
			seqRemoteLast = p.seqnum;
			inviteReq = p;
			changePhase(1);
			sendResponse(p, 100, null, null, false);
			changePhase(2);
			Sdp sdp = (Sdp) Content.getContent(p.content, "application/sdp");
			if (sdp != null) {
				try {
					analyzeSDPcontent(sdp, p);
				} catch (SdpUnsupportedMediaException e) {
					SIPpacket res = e.getResponsePacket();
					if (res == null)
						res = composeResponsePacket(p, 488, null, null);
					failIncoming(p, res);
					return;
				} catch (UnsupportedIPv6Exception e) {
					failIncoming(p, composeResponsePacket(p, 488, null, null));
					return;
				} catch (Exception e) {
					logException(e);
					failIncoming(p, composeResponsePacket(p, 488, null, null));
					return;
				}
			}
			eventIncoming(urlYou, p);
			return;
		}
		if (p.seqnum <= seqRemoteLast) {
			// retransmission: the last answer goes again
			if (lastProvisional != null && ssphase.phase < 4)
				client.send(PacketUtil.toBytes(lastProvisional), p.apResponsable);
			return;
		}
		// re-INVITE
		seqRemoteLast = p.seqnum;
		if (ssphase.phase != 4 || reInviteReq != null || inviteSent != null && tblSentMethod.size() > 0
				&& seqReInvite > 0 && tblSentMethod.containsKey(seqReInvite + " INVITE")) {
			sendResponse(p, ssphase.phase == 4 ? 491 : 500, null, null, false);
			return;
		}
		reInviteReq = p;
		String contact = p.header.get("Contact", "contact");
		if (contact != null)
			urlContactYou = SIPprotocol.getUri(contact);
		Sdp sdp = (Sdp) Content.getContent(p.content, "application/sdp");
		if (sdp != null) {
			try {
				analyzeSDPcontent(sdp, p);
			} catch (Exception e) {
				logException(e);
				reInviteReq = null;
				sendResponse(p, 488, null, null, false);
				return;
			}
			boolean held = isHoldSdp(sdp);
			if (held != bOnHold) {
				bOnHold = held;
				client.eventHold(this, held, p);
			}
		}
		readSessionTimerRequest(p);
		client.eventReINVITE(this, sdp);
	}

	/** A refused incoming call: the response is sent (resent until ACK) and the dialog ends. */
	protected void failIncoming(SIPpacket req, SIPpacket res) throws Exception {
		ssphase.error = res.responsecode;
		sendSipPacket(res, res.apResponsable != null ? res.apResponsable : req.apRemote, true);
		inviteReq = null;
		changePhaseTerminated(5, 1);
		eventEndTalking();
	}

	/** True when the SDP puts this side on hold (sendonly/inactive or a 0.0.0.0 address). */
	protected static boolean isHoldSdp(Sdp sdp) {
		String s = sdp.toString();
		return s.indexOf("a=sendonly") >= 0 || s.indexOf("a=inactive") >= 0 || s.indexOf("c=IN IP4 0.0.0.0") >= 0;
	}

	public void doRinging() throws Exception {
		doRinging(180, false);
	}

	/** Sends a provisional response code (180/183) to the INVITE, with the SDP when full. */
	public void doRinging(int code, boolean full) throws Exception {
		SIPpacket req = inviteReq;
		if (req == null || ssphase.phase >= 4)
			return;
		if (code < 101 || code > 199)
			code = 180;
		SIPpacket res = composeResponsePacket(req, code, null, full || code == 183 ? (Content) sdpContent : null);
		if (res == null)
			return;
		if (res.header.get("Contact", "contact") == null)
			res.header.add("Contact", "contact", "<" + urlContactMine + ">");
		boolean reliable = false;
		if (rel100 != null && !rel100.bAcknowledged) {
			res.header.replace("Require", "require", "100rel");
			res.header.replace("RSeq", "rseq", Integer.toString(rel100.rseq++));
			reliable = true;
		}
		lastProvisional = res;
		changePhase(3);
		sendSipPacket(res, res.apResponsable, reliable);
	}

	/** Answers the INVITE with 200 and the SDP set by setSDP. */
	public void doOffHook() throws Exception {
		SIPpacket req = inviteReq;
		if (req == null || ssphase.phase >= 4)
			return;
		SIPpacket res = composeResponsePacket(req, 200, null, sdpContent);
		if (res == null)
			return;
		if (res.header.get("Contact", "contact") == null)
			res.header.add("Contact", "contact", "<" + urlContactMine + ">");
		brachIdAccept = req.getBranch();
		responseWaitACK = 1;
		inviteReq = null;
		stopResend(PacketUtil.normCSeq(req.header.get("CSeq", "cseq")), true);
		changePhase(4);
		sendSipPacket(res, res.apResponsable, true);
		scheduleSessionTimer();
		client.eventStartTalking(this, (Sdp) Content.getContent(req.content, "application/sdp"));
	}

	/** Refuses the INVITE with the code set by setRejectCode. */
	public void doReject() throws Exception {
		SIPpacket req = inviteReq;
		if (req == null || ssphase.phase >= 4)
			return;
		SIPpacket res = composeResponsePacket(req, rejectCode, null, null);
		failIncoming(req, res);
	}

	/** Answers the pending re-INVITE with 200 and the current SDP. */
	public void doRespondReInvite() throws Exception {
		SIPpacket req = reInviteReq;
		if (req == null)
			return;
		reInviteReq = null;
		SIPpacket res = composeResponsePacket(req, 200, null, sdpContent);
		if (res.header.get("Contact", "contact") == null)
			res.header.add("Contact", "contact", "<" + urlContactMine + ">");
		responseWaitACK = 1;
		sendSipPacket(res, res.apResponsable, true);
		scheduleSessionTimer();
	}

	/** Sends a re-INVITE with the current SDP (hold/unhold, media change, refresh). */
	public void sendINVITE() throws Exception {
		if (ssphase.phase != 4)
			return;
		bDoINVITE = true;
		try {
			cntINVITE++;
			SIPpacket p = composeInvitePacket(null);
			seqReInvite = p.seqnum;
			inviteSent = p;
			sendSipPacket(p, apTarget, true);
		} finally {
			bDoINVITE = false;
		}
	}

	// ================================================================== dispatch

	public void dispatch(SIPpacket p) throws Exception {
		int h;
		boolean received = p.sign == 0;
		if (received) {
			h = p.hashrequest;
			if (h == SIPheader.REQ_INVITE && ssphase.phase == 0 && statSide == 1)
				setenvUAS(p);
		} else {
			String m = PacketUtil.cseqMethod(p.header.get("CSeq", "cseq"));
			h = m == null ? 0 : m.hashCode();
		}
		if (h == SIPheader.REQ_INVITE)
			procINVITE(received, p);
		else if (h == SIPheader.REQ_ACK)
			procACK(received, p);
		else if (h == SIPheader.REQ_BYE)
			procBYE(received, p);
		else if (h == SIPheader.REQ_CANCEL)
			procCANCEL(received, p);
		else if (h == SIPheader.REQ_INFO)
			procINFO(received, p);
		else if (h == SIPheader.REQ_UPDATE)
			procUPDATE(received, p);
		else if (h == SIPheader.REQ_PRACK)
			procPRACK(received, p);
		else if (h == SIPheader.REQ_REFER)
			procREFER(received, p);
		else if (h == SIPheader.REQ_NOTIFY)
			procNOTIFY(received, p);
		else if (received) {
			if (h == SIPheader.REQ_OPTIONS)
				sendResponse(p, 200, urlContactMine, null, false);
			else if (h == SIPheader.REQ_MESSAGE) {
				client.eventReceiveStrMessage(this, "MESSAGE", p.content == null ? "" : p.content.toString(), false);
				sendResponse(p, 200, null, null, false);
			} else {
				SIPpacket res = client.eventUnknownRequest(this, p);
				if (res == null)
					res = composeResponsePacket(p, 405, null, null);
				sendSipPacket(res, res.apResponsable, false);
			}
		}
	}

	protected void procACK(boolean received, SIPpacket p) throws Exception {
		if (!received)
			return;
		if (responseWaitACK != 0) {
			responseWaitACK = 0;
			Sdp sdp = (Sdp) Content.getContent(p.content, "application/sdp");
			if (sdp != null) {
				try {
					analyzeSDPcontent(sdp, p);
				} catch (Exception e) {
					logException(e);
				}
			}
			client.eventRecvACK(this, 0);
			// the other legs' ACKs held for this one (bACKthrow) go now
			InviteHandler[] l = listeners;
			for (int i = 0; i < l.length; i++) {
				l[i].bACKthrow = false;
				l[i].putObject(TICK);
			}
		}
	}

	protected void procBYE(boolean received, SIPpacket p) throws Exception {
		if (received) {
			sendResponse(p, 200, null, null, false);
			if (ssphase.phase >= 5 && bEndNotified)
				return;
			if (inviteReq != null) { // BYE before the answer (RFC 3261 §15.1.2)
				SIPpacket res = composeResponsePacket(inviteReq, 487, null, null);
				sendSipPacket(res, res.apResponsable, true);
				inviteReq = null;
			}
			changePhaseTerminated(5, 0);
			eventEndTalking();
			return;
		}
		if (p.responsecode >= 200) {
			if ((p.responsecode == 401 || p.responsecode == 407) && cntAuth < 2 && retryWithAuth(p, "BYE"))
				return;
			if (ssphase.phase < 5)
				changePhaseTerminated(5, ssphase.result);
			eventEndTalking();
		}
	}

	protected void procCANCEL(boolean received, SIPpacket p) throws Exception {
		if (!received)
			return;
		SIPpacket req = inviteReq;
		if (req == null || ssphase.phase >= 4) {
			sendResponse(p, req == null && ssphase.phase < 4 ? 481 : 200, null, null, false);
			return;
		}
		sendResponse(p, 200, null, null, false);
		SIPpacket res = composeResponsePacket(req, 487, null, null);
		ssphase.error = 487;
		inviteReq = null;
		sendSipPacket(res, res.apResponsable, true);
		changePhaseTerminated(5, 1);
		eventEndTalking();
	}

	protected void procINFO(boolean received, SIPpacket p) throws Exception {
		if (!received)
			return;
		if (p.seqnum > seqRemoteLast)
			seqRemoteLast = p.seqnum;
		PhoneAction pa = toPhoneAction(p);
		sendResponse(p, 200, null, null, false);
		if (pa != null)
			client.eventPhoneAction(this, pa);
	}

	/** The phone action an INFO or NOTIFY carries (DTMF relay or application/x-phone-action). */
	protected static PhoneAction toPhoneAction(SIPpacket p) {
		Content c = p.content;
		if (c == null)
			return null;
		int code = c.getContentCode();
		String body = c.toString();
		if (code == "application/dtmf-relay".hashCode() || code == "application/dtmf".hashCode()) {
			String sig = body.trim();
			for (String line : body.split("\r?\n")) {
				int i = line.indexOf('=');
				if (i > 0 && line.substring(0, i).trim().equalsIgnoreCase("signal"))
					sig = line.substring(i + 1).trim();
			}
			if (sig.length() == 0)
				return null;
			if (sig.equals("10"))
				sig = "*";
			else if (sig.equals("11"))
				sig = "#";
			PhoneAction pa = new PhoneAction();
			pa.type = 3;
			pa.action = sig;
			pa.attrib = "SIP";
			return pa;
		}
		if (code == PHONE_ACTION_TYPE.hashCode()) {
			PhoneAction pa = new PhoneAction();
			for (String line : body.split("\r?\n")) {
				int i = line.indexOf('=');
				if (i <= 0)
					continue;
				String k = line.substring(0, i);
				String v = unescape(line.substring(i + 1));
				if (k.equals("type")) {
					try {
						pa.type = Integer.parseInt(v.trim());
					} catch (NumberFormatException e) {
					}
				} else if (k.equals("action"))
					pa.action = v;
				else if (k.equals("attrib"))
					pa.attrib = v;
			}
			return pa;
		}
		return null;
	}

	public static final String PHONE_ACTION_TYPE = "application/x-phone-action";

	private static String escape(String s) {
		if (s == null)
			return "";
		return s.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			} else
				sb.append(c);
		}
		return sb.toString();
	}

	/** The body of a phone action request. */
	public static Content toContent(PhoneAction pa) {
		String s = "type=" + pa.type + "\r\naction=" + escape(pa.action) + "\r\nattrib=" + escape(pa.attrib) + "\r\n";
		return new Content(PHONE_ACTION_TYPE, s.getBytes(StandardCharsets.UTF_8));
	}

	protected void procUPDATE(boolean received, SIPpacket p) throws Exception {
		if (!received)
			return;
		Sdp sdp = (Sdp) Content.getContent(p.content, "application/sdp");
		if (sdp != null) {
			try {
				analyzeSDPcontent(sdp, p);
			} catch (Exception e) {
				logException(e);
				sendResponse(p, 488, null, null, false);
				return;
			}
		}
		readSessionTimerRequest(p);
		sendResponse(p, 200, urlContactMine, sdp != null ? sdpContent : null, false);
		scheduleSessionTimer();
	}

	protected void procPRACK(boolean received, SIPpacket p) throws Exception {
		if (!received)
			return;
		sendResponse(p, 200, null, null, false);
		if (rel100 != null)
			rel100.bAcknowledged = true;
		if (lastProvisional != null)
			stopResend(PacketUtil.normCSeq(lastProvisional.header.get("CSeq", "cseq")), true);
	}

	protected void procNOTIFY(boolean received, SIPpacket p) throws Exception {
		if (received)
			sendResponse(p, 200, null, null, false);
	}

	/**
	 * A REFER: accepted with 202 when the client takes it (eventReferRequired), else refused 603.
	 * The client gets the record id, the dialog id, the Refer-To URI, its ?headers and its
	 * ;parameters.
	 */
	protected void procREFER(boolean received, SIPpacket p) throws Exception {
		if (!received)
			return;
		String referTo = p.header.get("Refer-To", "refer-to");
		if (referTo == null) {
			sendResponse(p, 400, null, null, false);
			return;
		}
		String referredBy = p.header.get("Referred-By", "referred-by");
		String inner = referTo.trim();
		int lt = inner.indexOf('<');
		int gt = inner.lastIndexOf('>');
		if (lt >= 0 && gt > lt)
			inner = inner.substring(lt + 1, gt);
		String headers = null;
		int q = inner.indexOf('?');
		if (q >= 0) {
			headers = inner.substring(q + 1);
			inner = inner.substring(0, q);
		}
		String params = null;
		int sc = inner.indexOf(';');
		if (sc >= 0) {
			params = inner.substring(sc);
			inner = inner.substring(0, sc);
		}
		ReferRecord r = new ReferRecord(p.seqnum, referTo, referredBy);
		tblRefer.put(Integer.valueOf(r.rrid), r);
		sendResponse(p, 202, urlContactMine, null, false);
		boolean ok = client.eventReferRequired(this, r.rrid, callid, inner, headers, params);
		if (!ok)
			doResponseReferred(r, 603);
	}

	public void doResponseReferred(int rrid, int code) {
		ReferRecord r = (ReferRecord) tblRefer.get(Integer.valueOf(rrid));
		if (r != null)
			doResponseReferred(r, code);
	}

	/** NOTIFY of the transfer's progress ("SIP/2.0 code phrase"); a final code ends it. */
	public void doResponseReferred(ReferRecord r, int code) {
		if (r == null || r.bTerminated)
			return;
		try {
			SIPpacket n = composeRequestPacket("NOTIFY");
			n.header.add("Event", "event", "refer;id=" + r.cseq);
			if (code >= 200) {
				r.bTerminated = true;
				tblRefer.remove(Integer.valueOf(r.rrid));
				n.header.add("Subscription-State", "subscription-state", "terminated;reason=noresource");
			} else {
				n.header.add("Subscription-State", "subscription-state", "active;expires=60");
			}
			String frag = "SIP/2.0 " + code + " " + SIPheader.getResponsePhrase(code) + "\r\n";
			n.content = new Content("message/sipfrag;version=2.0", frag.getBytes(StandardCharsets.UTF_8));
			sendSipPacket(n, apTarget, true);
		} catch (Exception e) {
			logException(e);
		}
	}

	// ================================================================== hang-up

	public void doOnHook() {
		try {
			doOnHook(false);
		} catch (Exception e) {
			logException(e);
		}
	}

	/**
	 * Hangs up: BYE when talking, CANCEL while calling, the reject code while ringing. The call's
	 * end is reported (eventEndTalking) when the peer answered the BYE/CANCEL.
	 */
	public void doOnHook(boolean force) throws Exception {
		if (statHook == 1 && !force)
			return;
		statHook = 1;
		int ph = ssphase.phase;
		if (ph >= 5) {
			if (force)
				toDie();
			return;
		}
		if (ph == 4) {
			sendBYE();
		} else if (statSide == 0) {
			if (ph == 0) {
				changePhaseTerminated(5, 2);
				eventEndTalking();
			} else {
				sendCANCEL();
			}
		} else {
			if (inviteReq != null) {
				SIPpacket res = composeResponsePacket(inviteReq, bRejectCodeSet ? rejectCode : 480, null, null);
				failIncoming(inviteReq, res);
			} else {
				changePhaseTerminated(5, 0);
				eventEndTalking();
			}
		}
	}

	public void doDisconnect() {
		try {
			if (ssphase.phase < 5 && statHook == 0)
				doOnHook(false);
		} catch (Exception e) {
			logException(e);
		}
		if (ssphase.phase < 5)
			changePhaseTerminated(5, ssphase.result);
		eventEndTalking();
		toDie();
	}

	public void sendBYE() throws Exception {
		if (bByeSent)
			return;
		bACKthrow = false;
		flushHeldAck();
		bByeSent = true;
		statHook = 1;
		SIPpacket p = composeRequestPacket("BYE");
		sendSipPacket(p, apTarget, true);
		changePhase(5);
	}

	/** CANCEL of the INVITE sent (same Request-URI, Via branch, From, To and CSeq number). */
	protected void sendCANCEL() throws Exception {
		SIPpacket inv = inviteSent;
		if (inv == null || bCancelSent)
			return;
		bCancelSent = true;
		SIPpacket p = doModifyCANCEL(inInviteTransaction(inv, "CANCEL", inv.header.get("To", "to"), inv.seqnum));
		sendSipPacket(p, apTarget, true);
	}

	public void close() {
		super.close();
	}

	public void toDie() {
		super.toDie();
	}

	protected void eventPhaseTimeOut() {
		int ph = ssphase.phase;
		if (ph >= 5) {
			toDie();
			return;
		}
		client.eventPacketReceivingTimeOut(this, ph);
		ssphase.error = 408;
		try {
			if (ph < 4 && statSide == 0) {
				ssphase.result = 4;
				sendCANCEL();
				changePhaseTerminated(5, 4);
				eventEndTalking();
			} else if (ph < 4) {
				if (inviteReq != null)
					failIncoming(inviteReq, composeResponsePacket(inviteReq, 408, null, null));
			} else {
				ssphase.result = 4;
				sendBYE();
			}
		} catch (Exception e) {
			logException(e);
		}
		if (ssphase.phase < 5) {
			changePhaseTerminated(5, 4);
			eventEndTalking();
		}
	}

	protected void eventSendingTimeOut(SIPpacket p, boolean response) {
		if (response) {
			if (responseWaitACK != 0) { // 2xx never ACKed
				responseWaitACK = 0;
				ssphase.error = 408;
				try {
					if (flagSendByeAfterResendRes)
						sendBYE();
				} catch (Exception e) {
					logException(e);
				}
				changePhaseTerminated(5, 4);
				eventEndTalking();
			}
			return;
		}
		client.eventPacketSendingTimeOut(this, p);
		if (p.hashrequest == SIPheader.REQ_INVITE && ssphase.phase < 4) {
			ssphase.error = 408;
			changePhaseTerminated(5, 3);
			eventEndTalking();
		} else if (p.hashrequest == SIPheader.REQ_BYE || p.hashrequest == SIPheader.REQ_CANCEL) {
			changePhaseTerminated(5, ssphase.result);
			eventEndTalking();
		}
	}

	// ================================================================== DTMF and phone actions

	/** Sends one DTMF digit: method 0 = RFC 2833 through the RTP sender, others = SIP INFO. */
	public void doPush(Character c) throws Exception {
		Dtmf d = new Dtmf(Dtmf.toDtmfCode(c.charValue()), 160);
		if (dtmfMethod == 0 || dtmfMethod == 4) {
			if (rtpSender != null) {
				try {
					rtpSender.getClass().getMethod(dtmfMethod == 0 ? "sendDtmfRfc2833" : "sendDtmfInBand", Dtmf.class)
							.invoke(rtpSender, d);
					return;
				} catch (NoSuchMethodException e) {
				}
			}
		}
		sendInfoDtmf(c.charValue(), 160);
	}

	public void doPush(char c) throws Exception {
		doPush(Character.valueOf(c));
	}

	/** Sends a DTMF digit by SIP INFO (application/dtmf-relay). */
	public void sendDTMF(Dtmf d, int method) throws Exception {
		sendInfoDtmf(PacketUtil.dtmfChar(d), 160);
	}

	protected void sendInfoDtmf(char c, int duration) throws Exception {
		if (ssphase.phase != 4)
			return;
		SIPpacket p = composeRequestPacket("INFO");
		String body = dtmfMethod == 5 ? String.valueOf(c) : "Signal=" + c + "\r\nDuration=" + duration + "\r\n";
		p.content = new Content(dtmfMethod == 5 ? "application/dtmf" : "application/dtmf-relay",
				body.getBytes(StandardCharsets.US_ASCII));
		sendSipPacket(p, apTarget, true);
	}

	public void sendPhoneAction(PhoneAction pa) throws Exception {
		if (pa.type == 3 && pa.action != null) {
			for (int i = 0; i < pa.action.length(); i++)
				sendInfoDtmf(pa.action.charAt(i), 160);
			return;
		}
		SIPpacket p = composeRequestPacket("INFO");
		p.content = toContent(pa);
		sendSipPacket(p, apTarget, true);
	}

	// ================================================================== session timer (RFC 4028)

	protected void readSessionTimer(SIPpacket res) {
		String se = res.header.get("Session-Expires", "session-expires");
		if (se == null || sesstimer == null)
			return;
		try {
			String v = se.indexOf(';') >= 0 ? se.substring(0, se.indexOf(';')) : se;
			sesstimer.expires = Integer.parseInt(v.trim());
		} catch (Exception e) {
		}
		String r = SIPprotocol.getParam(se, "refresher");
		if (r != null)
			sesstimer.refresher = "uas".equalsIgnoreCase(r) ? 1 : 0;
		sesstimer.bAccepted = true;
	}

	protected void readSessionTimerRequest(SIPpacket req) {
		if (req.header.get("Session-Expires", "session-expires") != null && sesstimer != null)
			readSessionTimer(req);
	}

	/** True when this side refreshes the session. */
	protected boolean isRefresher() {
		return sesstimer != null && (sesstimer.refresher == 0) == (statSide == 0);
	}

	protected void scheduleSessionTimer() {
		if (sesstimer == null || !sesstimer.use || !sesstimer.bAccepted || sesstimer.expires <= 0) {
			timeSessionRefresh = timeSessionExpire = 0;
			return;
		}
		long now = System.currentTimeMillis();
		if (isRefresher()) {
			timeSessionRefresh = now + sesstimer.expires * 500L;
			timeSessionExpire = 0;
		} else {
			timeSessionRefresh = 0;
			timeSessionExpire = now + Math.max(1, sesstimer.expires - sesstimer.periodPreExpire) * 1000L;
		}
	}

	/** Sends the ACK held back by bACKthrow once it is cleared. */
	protected void flushHeldAck() {
		if (seqAckHeld > 0 && !bACKthrow) {
			int s = seqAckHeld;
			seqAckHeld = 0;
			try {
				sendACK(200, s, tagYou);
			} catch (Exception e) {
				logException(e);
			}
		}
	}

	protected void checkTimers(long now) {
		flushHeldAck();
		if (ssphase.phase != 4)
			return;
		if (timeSessionRefresh > 0 && now >= timeSessionRefresh) {
			timeSessionRefresh = 0;
			eventSessionTimerRefresh(sesstimer.expires);
		}
		if (timeSessionExpire > 0 && now >= timeSessionExpire) {
			timeSessionExpire = 0;
			eventSessionTimerExpired();
		}
	}

	public void eventSessionTimerRefresh(int expires) {
		sendRefreshRequest();
	}

	/** Refreshes the session with a re-INVITE or UPDATE carrying the current SDP. */
	public void sendRefreshRequest() {
		try {
			if (sesstimer != null && sesstimer.method == SIPheader.REQ_INVITE) {
				sendINVITE();
			} else {
				SIPpacket p = composeRequestPacket("UPDATE");
				if (sesstimer != null)
					p.header.replace("Session-Expires", "session-expires", sesstimer.expires + ";refresher="
							+ (sesstimer.refresher == 0 ? "uac" : "uas"));
				sendSipPacket(p, apTarget, true);
			}
			scheduleSessionTimer();
		} catch (Exception e) {
			logException(e);
		}
	}

	/** The session expired without refresh: BYE (RFC 4028 §10). */
	public void eventSessionTimerExpired() {
		try {
			ssphase.error = 408;
			ssphase.result = 4;
			sendBYE();
		} catch (Exception e) {
			logException(e);
		}
	}
}
