/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.ua, not served by any
 * registry): what the dialog needs of an RTP sender (the project's JNI sender implements it). */
package com.galvetix.net.sip.ua;

public interface RTPsenderBase {
	/** Opens the sender when its dialog is set up (socket: the client's, which a sender may ignore). */
	void init(com.galvetix.common.Envrnmt env, com.galvetix.common.Logging log, java.net.DatagramSocket socket)
			throws Exception;

	void muteOn();

	void muteOff();

	boolean getMute();

	void setSendSilentPacket(boolean send);
}
