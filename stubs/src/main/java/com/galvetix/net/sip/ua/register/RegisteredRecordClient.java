/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.ua.register, not served by
 * any registry): one registration this user agent keeps at a registrar (RFC 3261 §10), refreshed by
 * registerClientThread. result after each answer: 0 unregistered, 1 registered, 2 time-out,
 * 3 refused (response = the status), 4 authentication failed, 5 expired. */
package com.galvetix.net.sip.ua.register;

import com.galvetix.net.AddrPort;
import com.galvetix.net.sip.SIPheaderTable;

public class RegisteredRecordClient {
	public String szUserId;
	/** Address of record registered (From/To). */
	public String urlAlias;
	/** Contact registered; "sip:<user>@<local address>" when null. */
	public String urlOriginal;
	/** The registrar ("sip:host[:port]"), the Request-URI of the REGISTER. */
	public String urlServer;
	/** Where the REGISTER is sent ("host:port"), when not the registrar itself. */
	public String szDestination;
	/** Resolved destination of the REGISTER. */
	public AddrPort apServer;
	/** Local address used towards the registrar. */
	public AddrPort apInterface;
	public String szTo;
	public int expires;
	/** Refresh after this percent of the granted expiry. */
	public int resend;
	public String fromtag;
	public String callid;
	public int cseq = 0;
	public short maxForwards = 70;
	public String param;
	public String strAllowHeader;
	public String strSupportedHeader;
	public SIPheaderTable tblHeaders;
	public boolean bExpiresParam = true;
	public boolean bQparam = false;
	public boolean bRandomOverResend = false;
	public boolean bUseDefExpires = false;
	public boolean bUseWildCardUnReg = false;
	public boolean bUseWildCardUnRegEx = false;
	public long lenRandomRange = 0;
	/** Wait (ms) before retrying after a 5xx/6xx or 423 answer. */
	public long periodCongestion = 60000;
	/** Wait (ms) before retrying after a time-out or other failure. */
	public long periodErrorResend = 60000;
	/** Wait (ms) before retrying after authentication failed. */
	public long periodAuthFailResend = 300000;
	public long periodOverResend = 0;
	public long timeNextSent = 0;
	public int response = 0;
	public int result = 0;
	/** True while the record is to be kept registered (false once removed). */
	public boolean bActive = true;
	/** Credentials tried for the last challenge. */
	public int cntAuth = 0;
	/** Authorization header of the next REGISTER (after a challenge). */
	public String authName;
	public String authValue;
	public int lastExpiresSent;
	public com.galvetix.net.sip.SIPpacket lastRegister;

	public RegisteredRecordClient(String userId, String from, String to, long expire, int resend, String proxy,
			AddrPort apProxy) {
		this.szUserId = userId;
		this.urlAlias = from;
		this.szTo = to;
		this.expires = (int) expire;
		this.resend = resend > 0 && resend <= 100 ? resend : 90;
		if (proxy != null && proxy.length() > 0) {
			String p = proxy.trim();
			if (p.startsWith("<"))
				p = p.substring(1, p.indexOf('>') > 0 ? p.indexOf('>') : p.length());
			this.urlServer = p.startsWith("sip:") ? p : "sip:" + p;
		}
		this.apServer = apProxy;
	}

	/** Hook: the REGISTER of this record is about to be sent. */
	public void eventBeforeRegister(registerClientThread th) {
	}

	/** Hook: the answer to the REGISTER arrived (or timed out); result as in the class comment. */
	public void eventRegisterResult(registerClientThread th, int result) {
	}

	public String toString() {
		return "RegisteredRecordClient[" + urlAlias + "@" + urlServer + ",result=" + result + ",response=" + response
				+ ",expires=" + expires + "]";
	}
}
