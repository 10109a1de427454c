/*
 * Base for personal IVRs that send PhoneAction messages to the SIP client and block until a reply
 * arrives at the inner event manager. transfer() sends a type 6636 command and waits for the
 * single 6636 reply kept in evmg.pa. rpc() sends a request with a type taken from a shared
 * 7000–8000 counter and picks out the reply with the same type from the evmg.lPa queue. Both wait
 * on evmg's monitor and are woken by phoneAction() or by disconnected(), which sets bFinished;
 * init() must run first because both use phone.
 */
package com.galvetix.pbx.vm;

import com.galvetix.lite.HashCounter;
import com.galvetix.lite.Lst;
import com.galvetix.net.sip.ua.PhoneAction;
import com.galvetix.pbx.IVRService;
import com.galvetix.tel.PlayParam;
import com.galvetix.tel.SimpleTelephoneEventManager;
import com.galvetix.tel.TelephoneEventManager;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;
import com.galvetix.util.NetUtil;

import java.util.List;
import java.util.Properties;

public abstract class CoreExIvr implements VoiceMailStaticValues,PersonalIvr {
	/**
	 * Set by the event manager on disconnect; transfer and rpc check it to stop waiting.
	 */
	public boolean bFinished = false;
	protected ExTelephoneEventManager evmg = new ExTelephoneEventManager();
	
	public IVRSessionInfo ivr;
	public SipTelephoneProvider pvd;
	public SipTelephone phone;
	public java.util.Properties prop;
	public VmIVRService service;
	
	public HashCounter hcCounterLocal = null;

	/**
	 * return TelephoneEventManager
	 * bFinished is set to true when session is dropped.
	 */
	public TelephoneEventManager getTelephoneEventManager() {
		return evmg;
	}
	
	/**
	 * Default method of PersonalIvr. execute is done within session thread.
	 */
	public abstract int execute();
	
	/**
	 * initial process. always calls this method at first when execute() is executed.
	 */
	public void init(IVRSessionInfo ivr, SipTelephoneProvider pvd, SipTelephone phone, java.util.Properties prop, IVRService service) {
		this.ivr	= ivr;
		this.pvd	= pvd;
		this.phone	= phone;
		this.prop	= prop;
		// The service passed in must be a VmIVRService, or this cast throws ClassCastException.
		this.service = (VmIVRService)service;
	}
	
	/**
	 * Used by transfer for any mode other than 0, 1 or 2; subclasses may override it.
	 */
	public String getTransferCommand() {
		return "transfercall2-";
	}

	/**
	 * sends transfer request to the client.
	 * 
	 * @param mode    0, 1, 2 select the transfer command; other values use getTransferCommand()
	 * 
	 */
	public boolean transfer(String to,int timeout, short mode) {
		PhoneAction send = new PhoneAction();
		send.type = 6636;
		String transferby = "";
		switch (mode) {
		case 0:
			transferby = "transfercall-";
			break;
		case 1:
			transferby = "transfercall2-";
			break;
		case 2:
			transferby = "transfercall3-";
			break;
		default:
			transferby = getTransferCommand();
		}
		// Example: mode 2 with to "201" sends "transfercall3-201".
		send.action = transferby + to;
		// Clears any earlier 6636 reply so that it is not taken as this transfer's answer.
		evmg.initializeDtmfBuffer();
		phone.sendPhoneAction(send);

		long end;
		PhoneAction react = null;
		for (;;) {
			synchronized (evmg) {
				// If the session is already gone, the transfer is cancelled and true is returned.
				if (bFinished) {
					// session ended, cancel the transfer
					send.type = 6636;
					send.action = "transfercancel";
					phone.sendPhoneAction(send);
					phone.clearDTMF();
					return true;
				}
				// timeout is in seconds, with 500 ms held back; for timeout 30 the deadline is
				// 29.5 s from now, and it is reset on each pass.
				end = System.currentTimeMillis() + timeout * 1000 - 500;
				synchronized (evmg) {
					// The loop covers early wakeups and re-checks the remaining time before each
					// wait.
					while (evmg.pa == null && !bFinished) {
						long to2 = end - System.currentTimeMillis();
						if (to2 <= 0) break;
						evmg.waitForEvent(to2);
						if (end <= System.currentTimeMillis()) {
							break;
						}
					}
					// The reply is taken and cleared, so the next pass waits for a new one.
					react = evmg.pa;
					evmg.pa = null;
				}
			}

			// No reply before the deadline or the disconnect: the code falls through to the cancel
			// below and returns false.
			if (react == null) {
				if (Dump.DEBUG) Dump.out.debug("transfer react=null");
				break;
			}
			if (Dump.DEBUG) Dump.out.debug("transfer react.action="+react.action);
			// On success, true is returned without sending a cancel.
			if (react.action.startsWith("transfercallsuccess")) {
				return true;
			} else if (react.action.startsWith("disconnect-root")) {
				// A root-leg disconnect drops this call and reports true.
				phone.dropCall();
				return true;
			} else if (react.action.startsWith("disconnect-new")) {
				// Any other action loops again with a fresh deadline, waiting for a new
				// reply.
				break;
			}
		}

		// Reached on a timeout or on "disconnect-new": the client is told to cancel, and queued
		// DTMF is cleared.
		send.type = 6636;
		send.action = "transfercancel";
		phone.sendPhoneAction(send);
		phone.clearDTMF();
		return false;
	}
	
	/**
	 * Shared by all instances and advanced under the class lock in rpc, so concurrent calls get
	 * different types.
	 */
	public static int sRtpType = 7000;
	
	public String rpc(String method,String[] params,int timeout) throws Exception {
		PhoneAction send = new PhoneAction();
		synchronized (CoreExIvr.class) {
			// The range wraps from 7000 to 8000 inclusive: after 8000 is used the counter reaches
			// 8001 and resets to 7000, matching phoneAction's queue filter.
			send.type = sRtpType;
			++sRtpType;
			if (sRtpType > 8000) sRtpType = 7000;
		}
		// Wire format is the method alone, or "method:" followed by the UTF8 URL-encoded params
		// joined with '|'.
		if (params == null || params.length == 0) {
			send.action = method;
		} else {
			StringBuffer sb = new StringBuffer();
			for (int i=0;i < params.length; ++i) {
				if (i != 0) sb.append('|');
				sb.append(NetUtil.encodeURLParam(params[i],"UTF8"));
			}
			send.action = method+":"+sb.toString();
		}
		
		// This clears pa but not lPa; replies are matched by type, so other pending rpc replies
		// stay queued.
		evmg.initializeDtmfBuffer();
		phone.sendPhoneAction(send);
		
		PhoneAction react = null;
		if (bFinished) {
			return null;
		}
		// Unlike transfer, the timeout here is in milliseconds.
		long end = System.currentTimeMillis() + timeout;
		synchronized (evmg) {
			search: for (;;) {
				if (bFinished) break;
				// Only the entry with this request's type is removed; other entries stay for their
				// own callers.
				if (evmg.lPa != null) {
					for (int i=0;i < evmg.lPa.size();++i) {
						if (((PhoneAction)evmg.lPa.get(i)).type == send.type) {
							react = (PhoneAction)evmg.lPa.remove(i);
							break search;
						}
					}
				}

				long to = end - System.currentTimeMillis();
				if (to <= 0) break;
				// wait releases evmg's monitor, letting the synchronized phoneAction queue the
				// reply and notify.
				evmg.wait(to);
				if (end <= System.currentTimeMillis()) {
					break;
				}
			}
		}

		// null means a timeout or the end of the session; the earlier bFinished check also returns
		// null.
		if (react == null) {
			return null;
		}
		
		// The decoded action text is returned when attrib contains "status=ok"; otherwise it
		// becomes the message of the thrown exception.
		String status = NetUtil.decodeParam(react.action,"UTF8");
		if (react.attrib.indexOf("status=ok") < 0) {
			throw new Exception(status);
		}
		return status;
	}

	/**
	 * Sends the same cancel message that transfer sends on failure.
	 */
	public void cancelTransfer() {
		PhoneAction send = new PhoneAction();
		send.type = 6636;
		send.action = "transfercancel";
		phone.sendPhoneAction(send);
		phone.clearDTMF();
	}
	
	public PlayParam playParam(String key) {
		PlayParam par = new PlayParam();
		par.setFileName(ivr.userinfo.getPrivateOrSystemPlayFileName(key));
		return par;
	}
	
	/**
	 * Non-static inner class, so disconnected() can set the enclosing IVR's bFinished.
	 */
	class ExTelephoneEventManager extends SimpleTelephoneEventManager {
		public PhoneAction pa = null;
		public List lPa = null;

		/**
		 * When setup new call, must call this method and initialize the buffer
		 * Otherwise, old value alive
		 */
		public StringBuffer initializeDtmfBuffer() {
			pa = null;
			return super.initializeDtmfBuffer();
		}

		/**
		 * Synchronized on this manager, the same monitor that transfer and rpc wait on, so
		 * notifyAll wakes them.
		 */
		public synchronized void phoneAction(PhoneAction pa) {
			if (pa == null) return;
			
			// A 6636 reply replaces pa, so only the latest is kept; types 7000–8000 are queued in
			// arrival order; any other type is ignored.
			if (pa.type == 6636) {
				this.pa = pa;
				bStop = true;
				if (Dump.DEBUG) Dump.out.debug(pa);
				notifyAll();
			} else if (pa.type >= 7000 && pa.type <= 8000) {
				if (lPa == null) lPa = new Lst(4);
				lPa.add(pa);
				notifyAll();
			}
		}
		
		/**
		 * notify() wakes a single waiter; that waiter then sees bFinished and stops waiting.
		 */
		public synchronized void disconnected(int rootLeg) {
			bStop = true;
			CoreExIvr.this.bFinished = true;
			if (Dump.DEBUG) Dump.out.debug(CoreExIvr.this.phone);
			notify();
		}
		
		public boolean useG729() {
			return true;
		}
	}
}
