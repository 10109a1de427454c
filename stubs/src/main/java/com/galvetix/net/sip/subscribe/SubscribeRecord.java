/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.subscribe, not served by
 * any registry): one subscription (RFC 6665), served (made from a received SUBSCRIBE) or made by
 * this side (bSubscriber). substate is "pending", "active" or "terminated". */
package com.galvetix.net.sip.subscribe;

import com.galvetix.net.content.Content;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.net.sip.common.SIPsession;
import com.galvetix.net.sip.ua.handler.HandlerPlugin;

public class SubscribeRecord {
	public static int DEFAULT_EXPIRES = 3600;

	public int srid;
	/** The id parameter of the Event header, or null. */
	public String id;
	/** The Event header value (package and parameters). */
	public String event;
	public HandlerPlugin hRequester;
	public String requesterUri;
	public String targetUri;
	public String substate = "pending";
	/** Expiry in seconds, as last granted. */
	public int expires = DEFAULT_EXPIRES;
	/** Time (ms) the subscription expires. */
	public long timeExpired;
	public boolean bEstablished = false;
	public boolean bSubscriber = false;
	/** The body of the last SUBSCRIBE. */
	public Content content;

	public SubscribeRecord() {
		srid = SubscribeTable.newId();
	}

	/** A record of the SUBSCRIBE p received by session (a handler). */
	public SubscribeRecord(SIPsession session, SIPpacket p) {
		this();
		hRequester = (HandlerPlugin) session;
		event = p.header.get("Event", "event");
		if (event != null) {
			event = event.trim();
			id = SIPprotocol.getParam(event, "id");
		}
		requesterUri = SIPprotocol.getUri(p.header.get("From", "from"));
		targetUri = p.request != null ? SIPprotocol.getUri(p.request) : SIPprotocol.getUri(p.header.get("To", "to"));
		String ex = p.header.get("Expires", "expires");
		if (ex != null) {
			try {
				expires = Integer.parseInt(ex.trim());
			} catch (NumberFormatException e) {
			}
		}
		setExpires(expires);
		content = p.content;
	}

	public void setExpires(int sec) {
		expires = sec;
		timeExpired = System.currentTimeMillis() + sec * 1000L;
	}

	/** Seconds left before expiry (0 when expired). */
	public int remaining() {
		long r = (timeExpired - System.currentTimeMillis()) / 1000;
		return r > 0 ? (int) r : 0;
	}

	public String toString() {
		return "SubscribeRecord[" + srid + "," + event + "," + requesterUri + "->" + targetUri + "," + substate + "]";
	}
}
