/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.ua.handler, not served by
 * any registry): a dialog that carries event notifications (RFC 6665): the subscriptions it serves
 * (SubscribeTable records whose hRequester is this frame) and the NOTIFYs it sends for them. */
package com.galvetix.net.sip.ua.handler;

import com.galvetix.net.content.Content;
import com.galvetix.net.sip.SIPheader;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.common.SessionPhase;
import com.galvetix.net.sip.subscribe.SubscribeRecord;
import com.galvetix.net.sip.subscribe.SubscribeTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class SubscribeFrame extends HandlerPlugin {
	/** Send the same body to every subscription of the frame. */
	public boolean bSendSameContentInAll = false;

	public SubscribeFrame() {
		bAutoClearSent = false;
		ssphase = new SessionPhase(new long[] { 0, 60000, 0, 0, 0, 0 });
	}

	/**
	 * The dialog gets its own copy of the client's settings: callers set per-dialog values in
	 * frame.env (the refusal code net.sip.subscribe.response.reject.subscribe, extra NOTIFY headers).
	 */
	public void init() {
		super.init();
		if (env != null && client != null && env == client.env)
			env = env.duplicate();
	}

	/** The frame serving (or holding) subscription srid, or null. */
	public static SubscribeFrame getSubscribeHandler(int srid) {
		SubscribeRecord r = SubscribeTable.get(srid);
		if (r != null && r.hRequester instanceof SubscribeFrame)
			return (SubscribeFrame) r.hRequester;
		return null;
	}

	/** The subscriptions of this frame. */
	public List getRecords() {
		List l = new ArrayList();
		synchronized (SubscribeTable.getLock()) {
			for (Enumeration e = SubscribeTable.elements(); e.hasMoreElements();) {
				SubscribeRecord r = (SubscribeRecord) e.nextElement();
				if (r.hRequester == this)
					l.add(r);
			}
		}
		return l;
	}

	public void dispatch(SIPpacket p) throws Exception {
		if (p.sign == 0 && p.hashrequest != SIPheader.REQ_ACK) {
			// a request in a notifying dialog is answered; nothing else is done with it
			sendResponse(p, p.hashrequest == SIPheader.REQ_NOTIFY || p.hashrequest == SIPheader.REQ_INFO ? 200 : 481,
					null, null, false);
		}
	}

	/** A NOTIFY of the state of r: Event, Subscription-State and the body. */
	protected SIPpacket composeNotify(SubscribeRecord r, String state, Content c) {
		SIPpacket p = composeRequestPacket("NOTIFY");
		p.header.replace("Event", "event", r.event != null ? r.event : "presence");
		p.header.replace("Subscription-State", "subscription-state", state);
		p.content = c;
		return p;
	}

	/** Ends subscription r: NOTIFY "terminated" with content, then the record is dropped. */
	public void doTerminateSubscribe(SubscribeRecord r, Content c) {
		if (r == null)
			return;
		if (!"terminated".equals(r.substate)) {
			r.substate = "terminated";
			if (!r.bSubscriber) {
				try {
					SIPpacket p = composeNotify(r, "terminated;reason=" + (r.remaining() == 0 ? "timeout" : "noresource"), c);
					sendSipPacket(p, apTarget, true);
				} catch (Exception e) {
					logException(e);
				}
			}
		}
		removeSubscribe(r);
	}

	public void doTerminateSubscribe(int srid, Content c) {
		doTerminateSubscribe(SubscribeTable.get(srid), c);
	}

	/** Drops subscription r without a NOTIFY; the dialog ends with its last subscription. */
	public void removeSubscribe(SubscribeRecord r) {
		if (r == null)
			return;
		r.substate = "terminated";
		SubscribeTable.remove(r);
		if (getRecords().isEmpty() && ssphase.phase >= 2 && ssphase.phase < 5)
			changePhase(5);
	}

	public synchronized void close() {
		if (bClosed)
			return;
		List l = getRecords();
		for (int i = 0; i < l.size(); i++) {
			SubscribeRecord r = (SubscribeRecord) l.get(i);
			r.substate = "terminated";
			SubscribeTable.remove(r);
		}
		super.close();
	}
}
