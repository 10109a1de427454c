/* Stand-in for the maker's com.galvetix.net.content library (not served by any registry):
 * thrown for an SDP offer that cannot be accepted; it may carry the response to send
 * (e.g. a 488), else the stack answers with its own. */
package com.galvetix.net.content.application.sdp;

import com.galvetix.net.sip.SIPpacket;

public class SdpUnsupportedMediaException extends RuntimeException {
	private final SIPpacket response;

	public SdpUnsupportedMediaException(String msg) {
		super(msg);
		response = null;
	}

	public SdpUnsupportedMediaException(SIPpacket response) {
		super(response == null ? "unsupported media" : response.getStartLine());
		this.response = response;
	}

	/** The response to send, or null. */
	public SIPpacket getResponsePacket() {
		return response;
	}
}
