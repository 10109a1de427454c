/* Stand-in for the maker's SIP server library (com.galvetix.net.sip.sv, not served by any registry):
 * one request the server handles itself through a session plugin (see InviteSession). */
package com.galvetix.net.sip.sv;

public class SIPsvSession {
	public String callid;
	/** text the plugins put before their log lines */
	public String prefixLog;
	Thread thread;

	public SIPsvSession(String callid) {
		this.callid = callid;
		this.prefixLog = "sv[" + callid + "]";
	}
}
