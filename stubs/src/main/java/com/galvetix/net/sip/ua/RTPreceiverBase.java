/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.ua, not served by any
 * registry): what the dialog needs of an RTP receiver (the project's JNI receiver implements it). */
package com.galvetix.net.sip.ua;

public interface RTPreceiverBase {
	/** Opens the receiver when its dialog is set up, after the sender. */
	void init(com.galvetix.common.Envrnmt env, com.galvetix.common.Logging log, RTPsenderBase sender) throws Exception;

	void muteOn();

	void muteOff();

	boolean getMute();
}
