/* Stand-in for the maker's com.galvetix.net.content library (not served by any registry):
 * thrown for an SDP body that breaks RFC 4566. */
package com.galvetix.net.content.application.sdp;

public class SdpInvalidException extends RuntimeException {
	public SdpInvalidException(String msg) {
		super(msg);
	}
}
