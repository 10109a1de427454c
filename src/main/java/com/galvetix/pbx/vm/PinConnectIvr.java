/*
 * Connects a second call into a running pinned session: it attaches this call's SIP handler to the
 * PinIvr registered under the call's parameter, holds the call until its status leaves 1, and
 * detaches in the finally block.
 */
package com.galvetix.pbx.vm;

import com.galvetix.pbx.IVRService;
import com.galvetix.tel.SimpleTelephoneEventManager;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;
import com.galvetix.tel.sip.stack.InviteHandlerBase;

import java.util.Properties;

public class PinConnectIvr extends CoreExIvr {

	public void init(IVRSessionInfo ivr, SipTelephoneProvider pvd,
			SipTelephone phone, Properties prop, IVRService service) {
		super.init(ivr, pvd, phone, prop, service);
		phone.setRecvDtmfType((short) 3);
	}

	public int execute() {
		String pin = ivr.parameter;
		InviteHandlerBase handler = phone.getSIPhandler();
		if (handler == null) return -1;
		if (PinIvr.join(pin,this,handler) != 0) return -1;
		try {
			SimpleTelephoneEventManager sevm = (SimpleTelephoneEventManager) phone
					.getTelephoneEventManager();
			// Wakes every EVENT_LOOP_WAIT milliseconds only to recheck the status; the method
			// returns -1 however the loop ends.
			while (true) {
				sevm.waitForEvent(PinIvr.EVENT_LOOP_WAIT);
				if (phone.getStatus() != 1) break;
			}
			return -1;
		} finally {
			PinIvr.leave(pin,this,handler);
		}
	}
}
