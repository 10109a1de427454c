/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.ua.handler.plugins, not
 * served by any registry): the SUBSCRIBE dialog (RFC 6665). As notifier: a SUBSCRIBE makes a record
 * (newRecord), the client accepts it (eventSubscribeRequired) or not; an accepted subscription and
 * each refresh go to eventSubscribeRefresh (which has the client NOTIFY the current state),
 * un-subscribes to eventUnsubscribe; NOTIFYs go out with doSendCurrentStat and
 * doTerminateSubscribe; an expired subscription is terminated. As subscriber (openstart +
 * doSubscription): SUBSCRIBE sent and refreshed before expiry, NOTIFYs handed to
 * eventNotifyReceived, refusals to eventNotifyRejected. Phone actions travel as INFO. */
package com.galvetix.net.sip.ua.handler.plugins;

import com.galvetix.net.AddrPort;
import com.galvetix.net.content.Content;
import com.galvetix.net.sip.SIPaddrPort;
import com.galvetix.net.sip.SIPheader;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.net.sip.auth.AuthParam;
import com.galvetix.net.sip.common.SessionPhase;
import com.galvetix.net.sip.subscribe.SubscribeRecord;
import com.galvetix.net.sip.subscribe.SubscribeTable;
import com.galvetix.net.sip.ua.PacketUtil;
import com.galvetix.net.sip.ua.PhoneAction;
import com.galvetix.net.sip.ua.SIPclient;
import com.galvetix.net.sip.ua.handler.SubscribeFrame;
import com.galvetix.secure.keyring.KeyRecord;

import java.util.List;

public class SubscribeHandler extends SubscribeFrame {
	/** Seconds before expiry a subscriber refreshes. */
	public static int REFRESH_MARGIN = 30;

	/** The subscription this side made (subscriber), or null. */
	protected SubscribeRecord recordMine;
	protected boolean bAutoRefresh = false;
	protected long timeRefresh = 0;
	protected int cntAuth = 0;
	protected SIPpacket lastSubscribe;

	public SubscribeHandler() {
		bAutoClearSent = true;
	}

	public void init() {
		super.init();
		if (env != null) {
			long t = env.getLong("net.sip.subscribe.recv.timeout", 0);
			ssphase = new SessionPhase(new long[] { 0, 64 * T1, 0, 0, t, 0 });
		}
	}

	public void setUserUrl(String url) {
		if (url == null)
			return;
		urlMine = SIPprotocol.getUri(url);
		headerUrlMine = (url.indexOf('<') >= 0 ? url : "<" + urlMine + ">") + ";tag=" + tagMine;
	}

	/** Hook: the record for a new subscription (the project picks the class by Event). */
	public SubscribeRecord newRecord(SIPpacket p) {
		return new SubscribeRecord(this, p);
	}

	/** Hook: a subscription of this side is about to expire; true when the refresh is handled. */
	public boolean eventRequestSubscriptionRefresh(SubscribeRecord r, Content data) {
		return false;
	}

	/** Hook: a phone action arrived in this dialog. */
	public void eventPhoneAction(PhoneAction pa) {
		if (client != null)
			client.eventPhoneAction(this, pa);
	}

	public void putObject(Object o) {
		super.putObject(o);
	}

	// ================================================================== dispatch

	public void dispatch(SIPpacket p) throws Exception {
		boolean received = p.sign == 0;
		int h = p.hashrequest;
		if (!received) {
			String m = PacketUtil.cseqMethod(p.header.get("CSeq", "cseq"));
			h = m == null ? 0 : m.hashCode();
		}
		if (h == SIPheader.REQ_SUBSCRIBE)
			procSUBSCRIBE(received, p);
		else if (h == SIPheader.REQ_NOTIFY)
			procNOTIFY(received, p);
		else if (h == SIPheader.REQ_INFO)
			procINFO(received, p);
		else if (received && h != SIPheader.REQ_ACK) {
			SIPpacket res = client.eventUnknownRequest(this, p);
			if (res == null)
				res = composeResponsePacket(p, 405, null, null);
			sendSipPacket(res, res.apResponsable, false);
		}
	}

	// ================================================================== notifier

	/** A SUBSCRIBE received (received = true) or the response to one sent. */
	public void procSUBSCRIBE(boolean received, SIPpacket p) throws Exception {
		if (!received) {
			procSubscribeResponse(p);
			return;
		}
		if (p.seqnum <= seqRemoteLast) {
			sendResponse(p, 200, urlContactMine, null, false);
			return;
		}
		seqRemoteLast = p.seqnum;
		int expires = SubscribeRecord.DEFAULT_EXPIRES;
		String ex = p.header.get("Expires", "expires");
		if (ex != null) {
			try {
				expires = Integer.parseInt(ex.trim());
			} catch (NumberFormatException e) {
			}
		}
		String contact = p.header.get("Contact", "contact");
		if (contact != null)
			urlContactYou = SIPprotocol.getUri(contact);
		List mine = getRecords();
		SubscribeRecord r = mine.isEmpty() ? null : (SubscribeRecord) mine.get(0);
		if (r != null) {
			// refresh or un-subscribe of the dialog's subscription
			if (expires <= 0) {
				sendResponse(p, 200, urlContactMine, null, false);
				client.eventUnsubscribe(this, r.srid, p.content);
				r.setExpires(0);
				doTerminateSubscribe(r, null);
				return;
			}
			r.setExpires(expires);
			SIPpacket res = composeResponsePacket(p, 200, null, null);
			res.header.replace("Expires", "expires", Integer.toString(expires));
			res.header.replace("Contact", "contact", "<" + urlContactMine + ">");
			sendSipPacket(res, res.apResponsable, false);
			client.eventSubscribeRefresh(this, r.srid, p.content);
			return;
		}
		if (ssphase.phase < 1)
			changePhase(1);
		r = newRecord(p);
		r.hRequester = this;
		r.setExpires(expires);
		SubscribeTable.put(r);
		boolean ok = false;
		try {
			ok = client.eventSubscribeRequired(this, r.srid, r.id, r.requesterUri, r.targetUri, p.content);
		} catch (Exception e) {
			logException(e);
		}
		if (!ok || expires <= 0) {
			// refused (code net.sip.subscribe.response.reject.subscribe), or a fetch (Expires 0)
			int code = ok ? 200 : env.getInt("net.sip.subscribe.response.reject.subscribe", 403);
			ssphase.error = code;
			sendResponse(p, code, urlContactMine, null, false);
			if (code < 300)
				doTerminateSubscribe(r, null);
			else
				SubscribeTable.remove(r);
			changePhaseTerminated(5, ok ? 0 : 3);
			return;
		}
		r.bEstablished = true;
		r.substate = "active";
		SIPpacket res = composeResponsePacket(p, 200, null, null);
		res.header.replace("Expires", "expires", Integer.toString(expires));
		res.header.replace("Contact", "contact", "<" + urlContactMine + ">");
		changePhase(4);
		sendSipPacket(res, res.apResponsable, false);
		// the first NOTIFY (current state) is the client's, as for a refresh
		client.eventSubscribeRefresh(this, r.srid, p.content);
	}

	/** NOTIFY of the current state of r with content c. */
	public void doSendCurrentStat(SubscribeRecord r, Content c) throws Exception {
		if (r == null || "terminated".equals(r.substate))
			return;
		SIPpacket p = composeNotify(r, r.substate + ";expires=" + r.remaining(), c);
		sendSipPacket(p, apTarget, true);
	}

	protected void checkTimers(long now) {
		List l = getRecords();
		for (int i = 0; i < l.size(); i++) {
			SubscribeRecord r = (SubscribeRecord) l.get(i);
			if (r.bSubscriber || "terminated".equals(r.substate) || r.timeExpired == 0 || now < r.timeExpired)
				continue;
			client.eventUnsubscribe(this, r.srid, null);
			doTerminateSubscribe(r, null);
		}
		SubscribeRecord m = recordMine;
		if (m != null && timeRefresh > 0 && now >= timeRefresh && !"terminated".equals(m.substate)) {
			timeRefresh = 0;
			if (!eventRequestSubscriptionRefresh(m, null)) {
				doSubscriptionRefresh(m, null);
			}
		}
	}

	// ================================================================== subscriber

	/** Sets this handler up to subscribe to uri through the client's proxy and starts it. */
	public void openstart(SIPclient c, String uri) throws Exception {
		openUAC(c, null);
		urlYou = SIPprotocol.getUri(uri);
		headerUrlYou = uri.indexOf('<') >= 0 ? uri : "<" + urlYou + ">";
		if (urlMine == null) {
			urlMine = urlYou;
			headerUrlMine = "<" + urlMine + ">;tag=" + tagMine;
		}
		apTarget = c.apProxy != null ? c.apProxy : SIPaddrPort.toAddrPort(urlYou);
		apMine = c.getLocalAddrPort(apTarget);
		urlContactMine = "sip:" + apMine.toString();
		tblSIPthread.put(callid, this);
		start();
	}

	/**
	 * Subscribes to event for timeout ms with the body c; refresh = renew before expiry. Returns
	 * the id of the subscription (its record is in SubscribeTable).
	 */
	public int doSubscription(String event, Object accept, int timeout, Content c, boolean refresh) throws Exception {
		SubscribeRecord r = new SubscribeRecord();
		r.bSubscriber = true;
		r.hRequester = this;
		r.event = event;
		r.requesterUri = urlMine;
		r.targetUri = urlYou;
		r.content = c;
		r.setExpires(timeout > 0 ? Math.max(1, timeout / 1000) : SubscribeRecord.DEFAULT_EXPIRES);
		recordMine = r;
		bAutoRefresh = refresh;
		SubscribeTable.put(r);
		if (ssphase.phase < 1)
			changePhase(1);
		sendSubscribe(r, r.expires, c, accept);
		return r.srid;
	}

	protected void sendSubscribe(SubscribeRecord r, int expires, Content c, Object accept) throws Exception {
		SIPpacket p = composeRequestPacket("SUBSCRIBE");
		p.header.replace("Event", "event", r.event);
		p.header.replace("Expires", "expires", Integer.toString(expires));
		if (accept != null)
			p.header.replace("Accept", "accept", accept.toString());
		if (c != null)
			p.content = c;
		lastSubscribe = p;
		sendSipPacket(p, apTarget, true);
	}

	public void doSubscriptionRefresh(SubscribeRecord r, Content c) {
		if (r == null || "terminated".equals(r.substate))
			return;
		try {
			sendSubscribe(r, r.expires, c != null ? c : r.content, null);
		} catch (Exception e) {
			logException(e);
		}
	}

	/** Ends subscription r of this side (SUBSCRIBE with Expires 0). */
	public void doUnSubscription(SubscribeRecord r, Content c) {
		if (r == null)
			return;
		timeRefresh = 0;
		if (!"terminated".equals(r.substate)) {
			try {
				sendSubscribe(r, 0, c, null);
			} catch (Exception e) {
				logException(e);
			}
		}
		r.substate = "terminated";
		SubscribeTable.remove(r);
		if (r == recordMine && ssphase.phase < 5)
			changePhase(5);
	}

	protected void procSubscribeResponse(SIPpacket p) throws Exception {
		SubscribeRecord r = recordMine;
		int code = p.responsecode;
		if (code < 200 || r == null)
			return;
		if (code < 300) {
			if (tagYou == null)
				tagYou = p.getToTag();
			String contact = p.header.get("Contact", "contact");
			if (contact != null)
				urlContactYou = SIPprotocol.getUri(contact);
			if ("terminated".equals(r.substate))
				return;
			int expires = r.expires;
			String ex = p.header.get("Expires", "expires");
			if (ex != null) {
				try {
					expires = Integer.parseInt(ex.trim());
				} catch (NumberFormatException e) {
				}
			}
			boolean refreshed = r.bEstablished;
			r.setExpires(expires);
			r.bEstablished = true;
			if (ssphase.phase < 4)
				changePhase(4);
			if (bAutoRefresh && expires > 0)
				timeRefresh = System.currentTimeMillis() + Math.max(expires / 2, expires - REFRESH_MARGIN) * 1000L;
			if (refreshed)
				client.eventSubscribeRefresh(this, r.srid, p.content);
			return;
		}
		if ((code == 401 || code == 407) && cntAuth < 2 && lastSubscribe != null) {
			AuthParam chal = AuthParam.fromChallenge(p);
			KeyRecord kr = chal == null ? null
					: client.eventAuthRequired(this, chal.realm, PacketUtil.uriUser(urlMine), "SUBSCRIBE", urlYou,
							chal.nonce);
			if (kr != null) {
				cntAuth++;
				authHeaderName = chal.getHeaderName();
				authHeaderValue = chal.composeAuthorization("SUBSCRIBE", urlContactYou != null ? urlContactYou
						: urlYou, kr);
				sendSubscribe(r, r.expires, r.content, null);
				return;
			}
		}
		if (r.bEstablished)
			client.eventSubRefreshFailure(this, r.srid);
		else
			client.eventNotifyRejected(this, r.srid, code, p.content);
		r.substate = "terminated";
		SubscribeTable.remove(r);
		changePhaseTerminated(5, 3);
	}

	protected void procNOTIFY(boolean received, SIPpacket p) throws Exception {
		if (!received)
			return;
		SubscribeRecord r = recordMine;
		if (r == null) {
			sendResponse(p, 481, null, null, false);
			return;
		}
		if (tagYou == null)
			tagYou = SIPprotocol.getParam(p.header.get("From", "from"), "tag");
		String contact = p.header.get("Contact", "contact");
		if (contact != null)
			urlContactYou = SIPprotocol.getUri(contact);
		String state = p.header.get("Subscription-State", "subscription-state");
		sendResponse(p, 200, null, null, false);
		if (state != null && state.trim().toLowerCase().startsWith("terminated")) {
			r.substate = "terminated";
			timeRefresh = 0;
			client.eventSubStateTerminate(this, r.srid, p.content);
			SubscribeTable.remove(r);
			changePhase(5);
			return;
		}
		if (state != null)
			r.substate = state.trim().toLowerCase().startsWith("active") ? "active" : "pending";
		client.eventNotifyReceived(this, r.srid, p.content);
	}

	protected void procINFO(boolean received, SIPpacket p) throws Exception {
		if (!received)
			return;
		PhoneAction pa = InviteHandler.toPhoneAction(p);
		sendResponse(p, 200, null, null, false);
		if (pa != null)
			eventPhoneAction(pa);
	}

	/** Sends a phone action to the peer of this dialog (an INFO). */
	public void sendPhoneAction(PhoneAction pa) throws Exception {
		SIPpacket p = composeRequestPacket("INFO");
		p.content = InviteHandler.toContent(pa);
		sendSipPacket(p, apTarget, true);
	}

	public void sendSipPacket(SIPpacket p, AddrPort ap, boolean resend) throws Exception {
		super.sendSipPacket(p, ap, resend);
	}
}
