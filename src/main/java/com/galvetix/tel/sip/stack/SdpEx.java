/*
 * Lets an invite handler adjust outgoing SDP and inspect incoming SDP together with its packet.
 */
package com.galvetix.tel.sip.stack;

import com.galvetix.net.content.application.Sdp;
import com.galvetix.net.sip.SIPpacket;

public interface SdpEx {
	public void arrangeSdp(Sdp sdp, InviteHandlerBase ihb);
	public void analyzeSdp(Sdp sdp, SIPpacket ppack, InviteHandlerBase ihb) throws Exception;
}
