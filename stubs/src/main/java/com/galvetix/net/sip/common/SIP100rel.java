/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.common, not served by any
 * registry): state of a reliable provisional response (RFC 3262). */
package com.galvetix.net.sip.common;

public class SIP100rel {
	public int rseq = 1;
	public boolean bAcknowledged = false;
}
