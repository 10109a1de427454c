/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.ua, not served by any
 * registry): a dialog handler with media (RTP sender/receiver objects) and the counters of
 * handlers. The INVITE state machine is in handler.plugins.InviteHandler. */
package com.galvetix.net.sip.ua;

import com.galvetix.net.sip.ua.handler.HandlerPlugin;
import com.galvetix.net.sip.ua.handler.plugins.InviteHandler;

public class SIPhandler extends HandlerPlugin {
	public static int cntHandler = 0;
	public static int cntActiveHandler = 0;
	public static int cntActiveHandlerPeak = 0;

	/** True while the ACK of a 2xx is held back: it goes when cleared, or when the dialog this one listens to (addListener) is ACKed. */
	public boolean bACKthrow = false;
	/** True while an INVITE is being sent. */
	public boolean bDoINVITE = false;
	public RTPsenderBase rtpSender;
	public RTPreceiverBase rtpReceiver;

	/** Handlers whose held ACK (bACKthrow) is sent when this dialog's 2xx is ACKed (addListener). */
	protected InviteHandler[] listeners = new InviteHandler[0];

	private boolean counted = false;

	public SIPhandler() {
		synchronized (SIPhandler.class) {
			cntHandler++;
		}
	}

	public void run() {
		synchronized (SIPhandler.class) {
			counted = true;
			cntActiveHandler++;
			if (cntActiveHandler > cntActiveHandlerPeak)
				cntActiveHandlerPeak = cntActiveHandler;
		}
		super.run();
	}

	public synchronized void close() {
		boolean was = bClosed;
		super.close();
		if (!was) {
			synchronized (SIPhandler.class) {
				if (counted)
					cntActiveHandler--;
				counted = false;
			}
		}
	}

	public void addListener(InviteHandler h) {
		synchronized (this) {
			InviteHandler[] a = new InviteHandler[listeners.length + 1];
			System.arraycopy(listeners, 0, a, 0, listeners.length);
			a[listeners.length] = h;
			listeners = a;
		}
	}

	/** Talk time in ms (0 before talking began). */
	public long getTalkLength() {
		long start = ssphase.timePhase[4];
		if (start == 0)
			return 0;
		long end = ssphase.phase == 5 && ssphase.timePhase[5] >= start ? ssphase.timePhase[5]
				: System.currentTimeMillis();
		return end - start;
	}

	/** Reports the progress of the transfer rrid (a received REFER) to its sender. */
	public void doResponseReferred(int rrid, int code) {
	}

	/** Sends a phone action (DTMF, function key, console command) to the peer. */
	public void sendPhoneAction(PhoneAction pa) throws Exception {
	}
}
