/*
 * Talker that collects DTMF digits from RTP telephone events or SIP messages. In mode 3 it checks
 * whether the digits so far end with the confirm action's DTMF string, and posts room event 81
 * when they do. SIP digits also post room event 90. lastRtpDtmf and lastrtpdtmftime let a SIP
 * digit that repeats a recent RTP digit be skipped. bInfoDtmf makes RTP digits be ignored once SIP
 * has delivered one.
 */
package com.galvetix.pbx.fw.talker;

import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.route.GuidanceAction;

import java.util.ArrayList;
import java.util.List;

public class Visitor extends Talker {
	
	/**
	 * Created on the first digit under the Visitor.class lock, then used as the monitor for each
	 * digit; execDtmf appends to it only in mode 3.
	 */
	public List alDtmf = null;
	public char lastRtpDtmf = 0;
	public long lastrtpdtmftime = 0L;
	
	public Visitor(RoomManager roomman, String user, String localsipid, String vsipuri) {
		super(roomman, user, localsipid, vsipuri);
	}
	
	
	@Override
	public Talker cloneTalker() {
		Talker talker = new Visitor(roomman, username, sipuri, vsipuri);
		talker.sCountRedirect = sCountRedirect;
		talker.owneruser = owneruser;
		return talker;
	}
	
	
	@Override
	public Talker replaceTalker(String vsipuri) {
		// Copies the same fields as cloneTalker, and also links back to this talker and shares
		// talkerExMain.
		Talker talker = new Visitor(roomman, username, sipuri, vsipuri);
		talker.sCountRedirect = sCountRedirect;
		talker.owneruser = owneruser;

		talker.replacedOriginalTalker = this;
		talker.talkerExMain = talkerExMain;
		
		return talker;
	}	
	
	
	@Override
	protected boolean initPhone() {
		if(false == super.initPhone()) {
			return false;
		}
		// receive DTMF as RTP telephone events
		if (getConfirmAction() != null) {
			if (this.roomman.sv.userMediaAgent) {
				this.phone.setRecvDtmfType((short) 2);
			}
		} else {
			// not filter
			this.phone.setRecvDtmfType((short) 2);
		}
		return true;
	}
	
	
	protected boolean execDtmf(char dtmf) {
		if (isFinished()) {
			return false;
		}
		// confirm mode
		if (getMode() == 3) {
			this.alDtmf.add(new Character(dtmf));
			return execConfirmDtmf(this.alDtmf);
		}
		return false;
	}
	
	
	/**
	 * Compares from the end: action dtmf "1#" against [5, 1, #] gives offset 1 and matches, so
	 * event 81 is posted; every path returns false.
	 */
	protected boolean execConfirmDtmf(List alDtmf) {
		GuidanceAction action = getConfirmAction();
		if (action.dtmf.length() > alDtmf.size()) {
			return false;
		}
		int offset = alDtmf.size() - action.dtmf.length();
		for (int ii = action.dtmf.length() - 1; ii >= 0; ii--) {
			if (action.dtmf.charAt(ii) != ((Character) alDtmf.get(ii + offset))
				.charValue()) {
				return false;
			}
		}
		// the entered digits end with the confirmation DTMF
		postRoomEvent(81, null);
		return false;
	}
	
	
	@Override
	public void addDtmfFromRtp(char dtmf) {
		if (getConfirmAction() == null) {
			return;
		}
		// if necessary
		synchronized (Visitor.class) {
			if (this.alDtmf == null) {
				this.alDtmf = new ArrayList();
			}
		}
		synchronized (this.alDtmf) {
			// Once any SIP digit has arrived, RTP digits are dropped here.
			if (this.bInfoDtmf) {
				return;
			}
			this.lastRtpDtmf = dtmf;
			execDtmf(dtmf);
			this.lastrtpdtmftime = System.currentTimeMillis();
		}
	}

	
	@Override
	public boolean addDtmf(char dtmf, String type) {
		if (getConfirmAction() == null) {
			if ("SIP".equals(type)) {
				postRoomEvent(90, new Character(dtmf));
			}
			return false;
		}
		// if necessary
		synchronized (Visitor.class) {
			if (this.alDtmf == null) {
				this.alDtmf = new ArrayList();
			}
		}
		synchronized (this.alDtmf) {
			if (!"SIP".equals(type)) {
				if (roomman.sv.userMediaAgent) {
					if (Dump.DEBUG) Dump.out.debug("no SIP DTMF ?? " + type);
					return false;
				}
				// rtp
				this.lastRtpDtmf = dtmf;
				this.lastrtpdtmftime = System.currentTimeMillis();
			} else {
				// sip
				this.bInfoDtmf = true;
				postRoomEvent(90, new Character(dtmf));
				// A SIP digit equal to an RTP digit seen within DTMF_FROM_RTP_DELAY is not
				// executed twice. With RTP '5' at 1000 ms and SIP '5' at 1300 ms, 1000 >= 800, so
				// it is skipped.
				if (lastRtpDtmf == dtmf
					&& lastrtpdtmftime >= System.currentTimeMillis()
						- DTMF_FROM_RTP_DELAY) {
					lastRtpDtmf = 0;
					return false;
				}
			}
			return execDtmf(dtmf);
		}
	}
	

	public static long DTMF_FROM_RTP_DELAY = 500;	// milliseconds
	
	
	
}
