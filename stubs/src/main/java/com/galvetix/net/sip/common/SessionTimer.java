/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.common, not served by any
 * registry): session timer settings of a dialog (RFC 4028). refresher 0 = uac, 1 = uas; method is
 * the SIPheader.REQ_* code of the refresh request. */
package com.galvetix.net.sip.common;

public class SessionTimer {
	public boolean use = false;
	public int expires = 1800;
	public int expiresMin = 90;
	public int refresher = 0;
	public int method;
	public int period;
	public int periodPreExpire = 32;
	public boolean keep = true;
	public boolean disconnect = true;
	public boolean bAccepted = false;
	public boolean bSetMinSE = false;
	public boolean flagKeepMinSE = false;

	public void setRefresher(String s) {
		refresher = (s != null && s.trim().equalsIgnoreCase("uas")) ? 1 : 0;
	}
}
