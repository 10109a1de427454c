/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.ua, not served by any
 * registry): an action sent or received in a dialog. type 1 = DTMF digits with attrib, 3 = DTMF
 * from SIP INFO, other values are the application's (6636 function key, RPC ...). */
package com.galvetix.net.sip.ua;

public class PhoneAction {
	public int type;
	public String action;
	public String attrib;

	public PhoneAction() {
	}

	public String toString() {
		return "PhoneAction[" + type + "," + action + "," + attrib + "]";
	}
}
