/*
 * Keeps a pinned call open and lets at most one other call share its audio. Each running PinIvr
 * registers itself in hmPhoneIdIvr under its remote URI. The join and leave methods, called from
 * another call's session, find it there, attach or detach that call's handler on the
 * AudioExchanger, and play a tone. When the pinned call ends, execute redials the same URI and
 * sets the session up again.
 */
package com.galvetix.pbx.vm;

import com.galvetix.pbx.IVRService;
import com.galvetix.tel.PlayParam;
import com.galvetix.tel.SimpleTelephoneEventManager;
import com.galvetix.tel.sip.SipCallParam;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;
import com.galvetix.tel.sip.stack.AudioExchanger;
import com.galvetix.tel.sip.stack.InviteHandlerBase;

import java.util.HashMap;
import java.util.Properties;

public class PinIvr extends CoreExIvr {
	public static boolean TONE = true;

	public static long EVENT_LOOP_WAIT = 20 * 1000L;

	public AudioExchanger aex;

	public CoreExIvr anotherIvr = null;
	
	public static short MAX_RETRY=2; 

	public void init(IVRSessionInfo ivr, SipTelephoneProvider pvd,
			SipTelephone phone, Properties prop, IVRService service) {
		super.init(ivr, pvd, phone, prop, service);
		phone.setRecvDtmfType((short) 3);
	}

	/**
	 * Shared registry from remote SIP URI to the running PinIvr; every lookup, insert and removal
	 * holds its monitor.
	 */
	public final static HashMap hmPhoneIdIvr=new HashMap();

	/**
	 * Returns 0 once ivr2 is attached, 1 when no pinned session exists under tp, and 2 when
	 * another call already occupies it.
	 */
	public static short join(String tp,CoreExIvr ivr2,InviteHandlerBase handler){
		synchronized (hmPhoneIdIvr) {
			PinIvr pin =(PinIvr) hmPhoneIdIvr.get(tp);
			if (pin==null) return 1;
			if (pin.anotherIvr!=null) return 2;
			if (TONE) {
				PlayParam tone=pin.playParam("on");
				pin.ivr.ply.playDtmfIgnore(tone);
			}
			pin.anotherIvr=ivr2;
			synchronized (VmIVRService.lockAudioEx) {
				pin.aex.addHandler(handler);
			}
			return 0;
		}
	}

	public static boolean leave(String tp,CoreExIvr ivr2,InviteHandlerBase handler){
		synchronized (hmPhoneIdIvr) {
			PinIvr pin =(PinIvr) hmPhoneIdIvr.get(tp);
			if (pin==null)return false;
			// Only the call that joined may detach; a mismatched ivr2 leaves the session untouched
			// and returns false.
			if (pin.anotherIvr==ivr2) {
				pin.anotherIvr=null;
				
				synchronized (VmIVRService.lockAudioEx) {
					pin.aex.removeHandler(handler);
				}
				if (TONE) {
					PlayParam tone=pin.playParam("off");
					pin.ivr.ply.playDtmfIgnore(tone);
				}
				return true;
			} else {
					Dump.out.error("AnotherIvrSession is assigned. :"+pin.phone);
			}
			return false;
		}
	}

	public int execute() {
		// With MAX_RETRY 2, limit goes 2 to 1 to 0 across two redials, so the third ended session
		// stops: three sessions at most.
		int limit = MAX_RETRY;
		for(;;){
			boolean b=executeSub();
			// a negative MAX_RETRY retries without limit
			if ((MAX_RETRY >= 0 && limit <= 0) || !b || ivr.outThd.bDisconnected) {
				ivr.outThd.event("Disconnected");
				return -1;
			}
			limit--;
			ivr.outThd.event("Disconnected-Retry");
			SipCallParam pm;
			int ret;
			// Clears the previous handler before placing the new outgoing call to the same remote
			// URI.
			phone.setInviteHandler(null);
			pm = new SipCallParam(ivr.sipuri_other,VmIVROutboundThread.RING_TIMEOUT);
			pm.setExHeader("X-PBX-Param", "pin");
			pm.setMyAddress(ivr.sipuri_mine);
			ret = phone.call(pm);
			if (ret != 0) {
				ivr.outThd.event("RetryFailed:"+ret);
				return -1;
			}
			ivr.outThd.event("Connected");
		}
	}

	public boolean executeSub() {
		PlayParam tone=playParam("pinned");
		ivr.ply.playDtmfIgnore(tone);
		boolean b = false;
		aex = AudioExchanger.getInstance();
		synchronized (VmIVRService.lockAudioEx) {
			aex.addHandler(phone.getSIPhandler());
		}
		try {

			// A PinIvr already registered for the same remote URI takes precedence: this one drops
			// its joined peer and returns false, which stops execute from retrying, and since b
			// stays false it leaves that entry in the map.
			synchronized (hmPhoneIdIvr) {
				PinIvr p2=(PinIvr) hmPhoneIdIvr.get(ivr.sipuri_other);
				if (p2!=null) {
					if (anotherIvr!=null) anotherIvr.phone.dropCall();
					return false;
				}
				// A peer whose call is no longer at status 1 is forgotten.
				if (anotherIvr!=null && anotherIvr.phone.getStatus() != 1) anotherIvr=null;
				if (anotherIvr!=null) {
					// A peer that joined before this (re)connect and is still connected is
					// attached again to the new exchanger.
					synchronized (VmIVRService.lockAudioEx) {
						aex.addHandler(anotherIvr.phone.getSIPhandler());
					}
				}
				hmPhoneIdIvr.put(ivr.sipuri_other,this);
				b=true;
			}
			SimpleTelephoneEventManager sevm = (SimpleTelephoneEventManager) phone
					.getTelephoneEventManager();
			while (true) {
				sevm.waitForEvent(EVENT_LOOP_WAIT);
				if (phone.getStatus() != 1) break;
			}
			return true;
		} finally {
			try {
				// b records that this instance put the entry, so a session refused above never
				// removes the other PinIvr's entry.
				if (b){
				synchronized (hmPhoneIdIvr) {
						hmPhoneIdIvr.remove(ivr.sipuri_other);
				}
				}
				synchronized (VmIVRService.lockAudioEx) {
					InviteHandlerBase hdr=phone.getSIPhandler();
					if (hdr!=null)aex.removeHandler(hdr);
					if (anotherIvr!=null) {
						SipTelephone tel=anotherIvr.phone;
						if (tel!=null) {
							hdr=tel.getSIPhandler();
							if (hdr!=null) aex.removeHandler(hdr);
						}
					}
				}
			} finally {
				aex.close();
			}

			phone.dropCall();
		}
	}
}
