/*
 * Extends the SIP INVITE handler so that, while REJECT_OTHER_THAN_PBX is set, inbound INVITEs from
 * a non-local host or from a port other than pbxport get error code 603 (SIP Decline). It also
 * pins inbound telephones to VmIVRService.PBXIPADDR.
 */
package com.galvetix.pbx.vm.stack;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.util.Util;
import com.galvetix.pbx.vm.VmIVRService;
import com.galvetix.tel.sip.SipTelephone;

public class InviteHandler extends com.galvetix.tel.sip.stack.jni.InviteHandler{
	/**
	 * Stays 0 until setAcceptablePort is called, so until then any inbound INVITE that reaches the
	 * check below with a nonzero source port gets 603.
	 */
	protected static int pbxport =0;
	public static boolean REJECT_OTHER_THAN_PBX = true;
	
	public static void setAcceptablePort(int port){
		pbxport = port;
	}
	
	protected void procINVITE(boolean inbound, SIPpacket ppacket) throws Exception {
		// Both checks run independently and either can set 603; super.procINVITE runs in every
		// case and receives whatever clienterrorcode holds.
		if(inbound && (ssphase.phase<4) && (statSide == 1) && REJECT_OTHER_THAN_PBX){
			if(!Util.isLocalHost(ppacket.apRemote.getInetAddr())){
				if(Dump.DEBUG)Dump.out.debug("Reject INVITE comes from "+ppacket.apRemote.getInetAddr());	
				clienterrorcode = 603;
			}
			if(ppacket.apRemote.port != pbxport ){
				if(Dump.DEBUG)Dump.out.debug("Reject INVITE comes from "+ppacket.apRemote.port);	
				clienterrorcode = 603;
			}				
		}
		super.procINVITE(inbound,ppacket);
	}
	public void setTelephone(SipTelephone tel)
	{
		this.phone = tel;
		
		//for inbound calls
		if(false == this.phone.isOutbound()){
			this.phone.setMyInterface(VmIVRService.PBXIPADDR);
		}
	}	
}
