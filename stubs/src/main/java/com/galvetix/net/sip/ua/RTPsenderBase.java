/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.ua, not served by any
 * registry): what the dialog needs of an RTP sender (the project's JNI sender implements it). */
package com.galvetix.net.sip.ua;

public interface RTPsenderBase {
	void muteOn();

	void muteOff();

	boolean getMute();

	void setSendSilentPacket(boolean send);
}
