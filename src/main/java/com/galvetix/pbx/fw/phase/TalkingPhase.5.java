package com.galvetix.pbx.fw.phase;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.SystemLog;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.MediaEx;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.Phase;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.route.RouteDistributor;
import com.galvetix.pbx.fw.talker.Recorder;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.TalkerUtil;
import com.galvetix.pbx.fw.talker.User;

public class TalkingPhase extends CallingPhase
{
	public Talker.ReferData referData = null;

	public Talker retrieveTalker = null;

	protected short statusBefore = 0;

	public MediaEx mxMain, mxCallUp;
	public Talker tCallUp;



	protected Phase callpickup(Talker t, Talker callee)
	{
		try{
			final short jstatus = (callee != null)? callee.getJoinStatus(): 100;
			
			switch (jstatus) 
			{
			case 100:
			{
				Room t_room = t.getRoom();
				if (t_room == r || t_room == null) 
				{
					// t is already in this room. 
					// or t finished already
				}
				else 
				{
					if (callee != null) {
						removeCalleeFromHash(callee);
					}
					Talker orig_tCallUp = tCallUp;
					if (callee != null && tCallUp != null) {
						joincallTransferPickup(t);
					}
					else { // pickup without a callee
						joincall2(t, null);
					}
					// The saved copy is checked here because the join call above may clear
					// tCallUp. The transfer-success event fires whenever the transfer flag is
					// nonzero; the later reset only touches this local variable.
					if (orig_tCallUp != null && orig_tCallUp.bPhoneActionTransfer != 0)
					{
						orig_tCallUp.raiseEventTransCallSuccess();
						if (orig_tCallUp.bPhoneActionTransfer != 1)
						{
							orig_tCallUp = null;
						}
					}
					if (callee != null) {
						r.postEvent(new PbxEvent(11, callee, null));
					}
					return this;
				}
				break;
			}
			case 101:
				if (callee != null) {
					removeCalleeFromHash(callee);
				}
				clearSisters(callee);
				joincall2(t, null);
				if (callee != null) {
					r.postEvent(new PbxEvent(11, callee, null));
				}
				return this;

			case 104:
			case 106:
			{
				if (callee != null) {
					removeCalleeFromHash(callee);
				}
				clearSisters(callee);
				joincall2(t, null);
				if (callee != null) {
					r.postEvent(new PbxEvent(11, callee, null));
				}
				// already notified; continue with the answer below
				callee = null;
				break;
			}

			case 103:
			{
				// This branch calls the callee without a null check, so status 103 requires a
				// non-null callee; a null callee maps to 100, not 103.
				Talker mTalker = callee.getMainTalker();
				removeCalleeFromHash(callee);
				clearSisters(callee);
				joincall2(t, mTalker instanceof User? (User) mTalker: null);
				if (callee != null) {
					r.postEvent(new PbxEvent(11, callee, null));
				}
				return this;
			}
			case 105:
			{
				Room t_room = t.getRoom();
				// If t is already in this room or has already left, the call is handed to the park
				// pickup path instead of being joined again.
				if (t_room == r || t_room == null )
				{
					return parkpickupFromCalleePickup(t,callee);
				}
				if (callee != null) {
					removeCalleeFromHash(callee);
				}
				clearSisters(callee);
				joincall2(t, null);
				if (callee != null) {
					r.postEvent(new PbxEvent(11, callee, null));
				}
				return this;
			}
			// An unrecognised join status is logged and t is removed from the room, so the pickup
			// does not stay half finished.
			default:
				Dump.out.error("TalkingPhase. unknown status for callpickup " + jstatus);
				r.exitRoom(t);
				return this;
			}

			// Only the 104 and 106 branches fall through to here; every other recognised status
			// has already returned, so this answer path is reached only for those two.
			final short final_status = getStatus();
			if (!isQueueStatus(final_status)) {
				if (Dump.DEBUG) Dump.out.debug("Status already changed "+final_status);
				return this;
			}
	
			statusBefore = 0; 

			// Runs after statusBefore is reset but before the status changes to 103; a 104 status
			// means the room still holds a queue entry that must be released first.
			if (getStatus() == 104)
			{
				r.roomman.qm.exitEntry(r);
			}
			// Replacing callingUserPhase with a new object makes earlier events that carry the old
			// object as their token stop matching it.
			r.callingUserPhase = new Object();
			setStatus((short)103);

			Talker ttmp = t;
			// The SDP partner is chosen in this order: none if t relays RTP; the call-up talker if
			// no REFER is pending and it does not relay; otherwise the only main talker still
			// chatting in mxMain, if there is just one.
			if (ttmp.needsRtpRelay())
			{
				updateSdpInfo(ttmp, null);
			}
			else if (referData == null && tCallUp != null)
			{
				if (tCallUp.needsRtpRelay())
				{
					updateSdpInfo(t, null);
				}
				else
				{
					updateSdpInfo(t, tCallUp);
				}
			}
			else
			{
				Talker tChatHalf = mxMain.getMainTalkerChattingIfOnlyOne();
				if (tChatHalf != null && !tChatHalf.needsRtpRelay())
				{
					updateSdpInfo(t, tChatHalf);
				}
				else
				{
					updateSdpInfo(t, null);
				}
			}
			
			clearPending(); 
			clearCallees((short)1);
			FwService.rscman.switchToRouteResourceWhenCallPickup(r.roomman, ttmp, r);
			ttmp.startSession();
			ttmp.answer(ttmp.getNoAnswerTimeout(), this);

			if (callee != null) {
				r.postEvent(new PbxEvent(11, callee, null));
			}
			return this;
		}
		catch (Exception ex) {
			Dump.out.error("", ex);
		}
		return null;
	}



	protected void enterSupervisor(Talker t) 
    {
        try
        {
            Talker mTalker = t.getMainTalker();
            if (mTalker == null || mTalker.isFinished()) // The group is already finished.
            {
                r.exitRoom(t);
            }
            else
            {
            	t.enterGroup();
                startSupervise(t);
            } 
        }
        catch(Exception ex)
        {
            Dump.out.error("", ex);
        }
    }

    protected void startSupervise(Talker t) 
    {
        try
        {
            Talker mTalker = t.getMainTalker();
            boolean status = true;
            // Goes up the main-talker chain until it finds a talker that is playing music, meaning
            // held, and joins t to that talker's media group.
            do
            {
                if(mTalker.isMusicPlaying()) 
                {
                    // Allow the user to join the main talker
                    // if the call is in 'hold' state.
                    t.enterGroup();
                    t.joinPlayGroup();
                    if(this.mxMain.containsFromAnywhere(mTalker))
                        this.mxMain.addTalker(t);
                    else if(this.mxCallUp != null && this.mxCallUp.containsFromAnywhere(mTalker)) 
                        this.mxCallUp.addTalker(t);
                    status = false;
                    break;
                }
                mTalker = mTalker.getMainTalker();
            }
            while(mTalker != null);

            // No held talker was found in the chain, so t joins the group of the top main talker.
            // If that talker is in neither media group, t is given hold music instead; recorders
            // never get it.
            if(status)
            {
                Talker parent = t.getTopMainTalker();
                if(parent == null) 
                { 
                    // can occur with the current implementation.
                    Dump.out.error("startsupervise() .parent=null; " + t);
                    return;
                }
                t.enterGroup();
                if(this.mxMain.containsFromAnywhere(parent))
                    this.mxMain.addTalker(t);
                else if(this.mxCallUp != null && this.mxCallUp.containsFromAnywhere(parent))
                    this.mxCallUp.addTalker(t);
                else
                {
                    try
                    {
                        if(!(t instanceof Recorder))
                            t.musicStart(r, "hold", parent.getUser());
                    }
                    catch(Exception ex){
                	Dump.out.error("", ex);
                    }
                }
            }
        }
        catch(Exception e) {
	    Dump.out.error("", e);
        }
    }

    protected void joinMainChat(Talker t) {
    	joinMainChat(t, true);
    }
    
    protected void joinMainChat(Talker t, boolean sendReinvite) 
    {
        try
        {
            // If exactly one other main talker is chatting, t is paired with it directly. If none
            // are, t waits alone with music. If more than one are, t joins them as a conference.
            Talker mTalker = mxMain.getMainTalkerChattingIfOnlyOne(t);

            if(mTalker != null)
            {
                r.checkSendReInvite = true;
                musicStopAll(mTalker);
                mTalker.setTheOtherTalkerAndReplace(t);
                t.setTheOtherTalkerAndReplace(mTalker);
                joinTwoTalkers(mTalker, t);
            } 
            else
            {		    
                if ( mxMain.countMainTalkerChattingZeroOrOneOrMore() == 0 )
                {
                    // mxMain holds no chatting talker, so RTP mode is reset before t and its group
                    // are added.
                    mxMain.toRtpNoneMode();
                    
                    mxMain.addTalkerAndItsGroup(t);
                    if(sendReinvite)
                    {
						// Join status 106 plays the "call" music. Status 104 plays no music when
						// PLAY_HOLD_CALLBACK_CALLEE is off. Every other case gets hold music.
						if (t.getJoinStatus() == 106)
						{
							t.musicStart(r, "call", t.getUser());
						}
						else if (t.getJoinStatus() == 104 && false == Setting.PLAY_HOLD_CALLBACK_CALLEE)
						{
							// callback callee: no hold music
						}
						else
						{
							startHoldOnMusic(mxMain,t);
						}
                    }
                }
                else
                {
                    // for conference       
                    r.checkSendReInvite = true;
                    //for sendReinvite
                    t.setTheOtherTalkerAndReplace(mxMain.getOneOfMainTalkers());

                    joinConference(mxMain,t);
                    t.sendReInvite(true);
                }
            }
        }
        catch(Exception ex) {
	    Dump.out.error("", ex);
        }
    }


	protected Phase callsuccess(PbxEvent evt)
	{
		try {
			final Talker t = evt.talker;
			
			t.recInitIfPending(false);
			t.getRouteDistributor();
			final short jstatus = t.getJoinStatus();
			// Status 16 is ignored in this state; callsuccessSub ignores both 16 and 17.
			if (jstatus == 16)
			{
				return this;
			}
			
			String send_dtmf = t.getDtmf();
			// When DTMF digits are still to be sent, the callee is settled first. The rest of the
			// success handling resumes in donesendsignal, after the digits are out.
			if (send_dtmf != null)
			{
				if (jstatus == 101 ||
					jstatus == 106 || jstatus == 104 ||
					jstatus == 105 )
				{
					removeCalleeFromHash(t);
					clearSisters(t);
				}
				else if (t.getConfirmAction() == null)
				{
					clearCalleesDelay(t, IncomingPhase.SLEEP_BEFORE_CANCEL,
						(t.isUser())? (short)1: (short)0);
					r.callingUserPhase = new Object();
				}
				t.sendDtmfStart(send_dtmf);
				r.setObject(SENDING_DTMF);
				return this;
			}
			
			// send a confirm or cancel
			return callsuccessSub(evt);
		}
		catch (Exception e) {
			Dump.out.error("", e);
		}
		return null;
	}

	protected Phase donesendsignal(PbxEvent evt)
	{
		Talker t = evt.talker;
		t.setMode((byte)0);
		
		return callsuccessSub(evt);
	}

	protected Phase confirmed(PbxEvent evt)
	{
		return callsuccessSub(evt);
	}

	protected Phase timeoutInputConfirm(PbxEvent evt)
	{
		if (3 == evt.talker.getMode())
		{
			return callfailed(evt);
		}
		
		return this;
	}	

	protected Phase pendingcall(PbxEvent evt)
	{
		Phase next_phase = super.pendingcall(evt);
		
		return next_phase;
	}
	
	protected Phase callsuccessSub(PbxEvent evt)
	{
		Talker t_callee = evt.talker;
		try {
			Talker t = evt.talker;
			final short join_status = t.getJoinStatus();

			if (Dump.DEBUG) Dump.out.debug("TalkingPhase.callsuccessSub t="+t+"; jstatus="+join_status);

			if (join_status == 16 || 
				join_status == 17)
			{
				return this;
			}

			if (t.getConfirmAction() != null)
			{
				// Mode 3 means the confirm input has already been rejected or finished, so the
				// confirm step is skipped and processing continues as a plain success.
				if (3 != t.getMode())
				{
					t.setCallLog((short)2);
					t.confirm();
					r.setObject(SENDING_CONFIRM);
					return this;
				}
				else
				{
					// discard confirm
					t.setMode((byte)0);
					t.musicStop();
				}
			}

			RouteDistributor rd = t.getRouteDistributor();
			if (rd != null)
			{
				rd.connected(t);
			}

			// A talker that is not a main talker joins as a supervisor of its group and does not
			// take part in the main chat. Status 108 becomes 109 before it joins.
			if (!t.isMainTalker())
			{
				if (t.getJoinStatus() == 108) {
					t.setJoinStatus((short)109);
				}
				removeCalleeFromHash(t);
				clearSisters(t);
				enterSupervisor(t);
				TalkerUtil.answerAll(r, t, this);
				t.setCallLog((short)2);
				if(Talker.JOINCHAT_DEBUG && t instanceof Recorder)
					Dump.out.info("TalkingPhase callsuccess()  rid=" + r.roomid);
				return this;
			}

			final short join_status_now = t_callee.getJoinStatus();
			if (join_status_now == 101 ||
				join_status_now == 106 || join_status_now == 104 ||
				join_status_now == 105 )
			{
				// For status 105 the park slot named by oJoinInfo must still be present. If it is
				// not, the callee leaves the room instead of joining.
				if (join_status_now == 105 && !pickupParkCall(t_callee))
				{
					r.exitRoom(t_callee);
					return this;
				}
				removeCalleeFromHash(t_callee);
				clearSisters(t_callee);
				r.exitRinging(t_callee); 
				t_callee.startSession();

				boolean do_hold = true;
				// A 106 callee that answers while no one is chatting and exactly one 104 callee
				// remains with SDP is linked to it by an early-dialog RTP hook, with no hold
				// music.
				if (join_status_now == 106 &&
					mxMain.getMainTalkerChattingIfOnlyOne() == null &&
					hashUriCallees.size() == 1)
				{
					Talker remain_user = (Talker) hashUriCallees.getValue(0); 
					if (remain_user.getJoinStatus() == 104 &&
						remain_user.phone.receivedSdp())
					{
						Talker tPhoneUser = t_callee;
						MediaEx.earlyDialogRtpHook(r, (byte)1,
							t_callee, remain_user); 
						do_hold = false;
					}
				}
				// When hold music will play for a 106 callee, the status stays at 106 through
				// joinMainChat so the "call" music is chosen. In every other case it is set to 10
				// before and after the join.
				if (join_status_now != 106 || !do_hold) {
					t_callee.setJoinStatus((short)10); 
				}
				t_callee.setCallLog((short)2);
				joinMainChat(t_callee, do_hold);
				if (join_status_now != 106) {
					t_callee.setJoinStatus((short)10); 
				}
				return this;
			}
			else if (this.tCallUp != null && tCallUp.bPhoneActionTransfer != 0)
			{
				tCallUp.raiseEventTransCallSuccess();
				if (tCallUp.bPhoneActionTransfer != 1)
				{
					tCallUp = null;
				}
			}
			
			if (this.tCallUp != null)
			{
				// If t did not replace the call-up talker, it is a new answer: pending and other
				// callees are cleared. If it did replace it, only its hash entry is dropped.
				if (t.replacedOriginalTalker != tCallUp)
				{
					clearPending();
					this.r.callingUserPhase = new Object();					
					this.retrieveTalker = null;
					this.r.exitRinging(t);
					t.startSession();
					clearCallees(t, (t.isUser())? (short)1: (short)0);
					t.setJoinStatus((short)10);

					t.setCallLog((short)3);
				}
				else
				{
					t.setJoinStatus((short)10);
					removeCalleeFromHash(t);
					t.setCallLog((short)2);
				}

				// With no main talker left, the call-up talker is taken off hold, removed from its
				// conference and joined straight to t. tCallUp is cleared before the join.
				if (!this.existsMainTalker())
				{
					if (Dump.DEBUG) Dump.out.debug("new talking phase 1("+tCallUp+")");

					unholdPhone(tCallUp);
					leaveConference(mxCallUp, tCallUp);
					Talker t_operator_backup = tCallUp;
					tCallUp = null;
					joinTwoTalkers(t_operator_backup, t);
					t_operator_backup.raiseEventTransCallSuccess();
					if (referData != null)
					{
						Talker.raiseReferNotify(referData, 200);
						referData = null;
					}

					t_operator_backup.updateOnHoldStatus(this);

					return this;
				}
				else
				{
					this.joinToTalkOperatorAndTransferCallee(t);
					if (referData != null)
					{
						Talker.raiseReferNotify(referData, 200);
						referData = null;						
					}
					return this;
				}
			}
			else
			{ 
				try {
					if (referData != null)
					{
						referData.talkerSrc.setObject(Room.NOMORE_RETREIVE);			
						Talker.raiseReferNotify(referData, 200);
						referData = null;
					}
					this.r.callingUserPhase = null;
					this.r.exitRinging(t_callee);
					t_callee.startSession();
	
					if (Dump.DEBUG) Dump.out.debug("new talking phase 2("+evt.talker+")");
	
					this.retrieveTalker = null;
					if (join_status == 102) {
						joinMainChat(t_callee);
						t_callee.setCallLog((short)9);
					}
					else if (join_status == 114) {
						removeCalleeFromHash(t_callee);
						joinMainChat(t_callee);
						t_callee.setCallLog((short)2);
					}
					else 
					{
						// Only the first callee answering with status 100 joins. A later 100
						// answer gets event 11 at first priority and is not connected.
						if (r.firstanswerdcallee != null && join_status == 100) 
						{
							r.postFirstPriorityEvent(new PbxEvent(11, t, null));

							return this;
						}
						
						joinMainChat(t_callee);
						if ( join_status == 100 && r.firstanswerdcallee == null )
						{
							r.firstanswerdcallee = t_callee;
						}
						// Other callees are cancelled after a delay; the cancel type depends on
						// whether the first answering callee is a user.
						clearCalleesDelay(t_callee, IncomingPhase.SLEEP_BEFORE_CANCEL,
							(r.firstanswerdcallee != null && r.firstanswerdcallee.isUser())?
							(short)1: (short)0);
						t_callee.setCallLog((short)3);
						clearPending();  
						r.callingUserPhase = new Object();
					}
				t_callee.setJoinStatus((short)10);

				this.setStatus((short)300);
				}
				catch(Exception e) {
					Dump.out.error("", e);
					return null;
				}
			}
		}
		catch(Exception e) {
			Dump.out.error("", e);
			t_callee.setJoinStatus((short)10);
		}
		return this;
	}


	protected boolean pickupParkCall(Talker t)
	{
		if (!(t.oJoinInfo instanceof String)) return false;

		return removePark((String) t.oJoinInfo);
	}

	protected Phase answersuccess(PbxEvent evt)
	{
		Talker t = evt.talker;
		try {
			try {
				RouteDistributor rd = t.getRouteDistributor();
				if (rd != null)
				{
					rd.connected(t);
				}
				
				if (Dump.DEBUG) Dump.out.debug("answersuccess 1"+t);

				t.phone.waitSpeak();

				if (Dump.DEBUG) Dump.out.debug("answersuccess 2"+t);


				getStatus();
				switch (t.getJoinStatus() )
				{
					case 1:
					case 15:
						joinMainChat(t);
						t.setCallLog((short)1);					
						r.updateConcurrentCounter();
						return this;

				case 2:
					if (tCallUp == null)
					{
						try {
							joinMainChat(t);
							t.setCallLog((short)4);					
							r.updateConcurrentCounter();
							if (referData != null) 
							{
								Talker.raiseReferNotify(referData, 200);
								referData = null;
							}

							// Going over the concurrent-call limit after counting this call raises
							// event 11 for t at top priority.
							if (r.roomman.hasOverMaxConcurrent())
							{
								SystemLog.out.warn(SystemLog.OVER_MAX_CONCURRENT);
								r.postFirstPriorityEvent(new PbxEvent(11, t, null));
							}
						}
						catch(Exception e) {
							Dump.out.error("", e);
							
							return null;
						}
					}
					else
					{
						t.setCallLog((short)4);					
						joinToTalkOperatorAndTransferCallee(t);
						tCallUp.raiseEventTransCallSuccess();
						if (referData != null) 
						{
							Talker.raiseReferNotify(referData, 200);
							referData = null;
						}
						r.updateConcurrentCounter();
						if (r.roomman.hasOverMaxConcurrent())
						{
							r.postFirstPriorityEvent(new PbxEvent(11, t, null));
						}
					}
					return this;
					case 3:
						joinMainChat(t);
						t.setCallLog((short)5);					
						r.updateConcurrentCounter();
						if (r.roomman.hasOverMaxConcurrent())
						{
							r.postFirstPriorityEvent(new PbxEvent(11, t, null));
						}
						return this;

					case 4:
						joinMainChat(t);
						t.setCallLog((short)6); 
						r.updateConcurrentCounter();
						if (r.roomman.hasOverMaxConcurrent())
						{
							r.postFirstPriorityEvent(new PbxEvent(11, t, null));
						}
						return this;
					case 5:
						if (t.isMainTalker())
						{
							joinMainChat(t);
							t.setCallLog((short)7); 
						}
						else
						{
							enterSupervisor(t);
							t.setCallLog((short)8); 
						}
						r.updateConcurrentCounter();
						if (r.roomman.hasOverMaxConcurrent())
						{
							SystemLog.out.warn(
								UserManager.TNT? SystemLog.OVER_MAX_CONCURRENT +
								" - Tenant:" + r.roomman.tenant: SystemLog.OVER_MAX_CONCURRENT );
							r.postFirstPriorityEvent(new PbxEvent(11, t, null));
						}
						return this;
					default:						
						joinMainChat(t);
						t.setCallLog((short)7); 
						r.updateConcurrentCounter();
						if (r.roomman.hasOverMaxConcurrent())
						{
							r.postFirstPriorityEvent(new PbxEvent(11, t, null));
						}
						return this;
				}
			}
			catch(Exception e) 
			{
				Dump.out.error("", e);
				return null;
			}
		}
		finally
		{
			// The finally block runs on every path, including null returns, so the join status
			// always ends at 10.
			t.setJoinStatus((short)10);
		}
	}

	
	public boolean canTransfer(Talker t) {
		// A transfer is allowed only in status 300, the state callsuccessSub sets after a normal
		// answer.
		return (this.getStatus() == 300);
	}
	
	public boolean canTransferCancel(Talker t) {
		if (tCallUp != t) return false;
		
		short status = getStatus();
		return (status == 302 || 
			    status == 303 ||
				status == 308 ||
				status == 203 ||
				status == 104 );
	}

	
    protected Phase callalltimeout(PbxEvent evt)
    {
    	if (Dump.DEBUG) Dump.out.debug(evt+" ; tOperator="+tCallUp+" ; retrieveTalker="+retrieveTalker);
    	Phase phs_new = super.callalltimeout(evt);
    	if (phs_new == null)
    	{
		if (tCallUp == null)
		{
		    
		    if (retrieveTalker != null)
		    {
				// hold_music ends. and transferer tries to retrieve original call 
				if ( retrieveTalker.getObjectByInstance(Talker.CLASS_MARK_TEYRETREIVE) != null )
				{
					// already tried to retrieve. so ignore.
					return this;
				}
				
				if (r.callingUserPhase == evt.obj)
				{
					r.callingUserPhase = new Object();
				}
				
				// schedule the hold timeout for the retrieve attempt
				PbxEvent evt_new = new PbxEvent(31, retrieveTalker, r.callingUserPhase);
				r.postFirstPriorityEventDelay(evt_new, Setting.TRANSFER_HOLD_TIMEOUT);

				
				Talker retry_user = retrieveTalker.cloneTalker();
				UserInfo info = retry_user.getUserInfo();
				mxMain.getMainTalkerChattingIfOnlyOne();
				info.getMaxSessionCount();
				
				retry_user.setRingingCounterOnOff(true);
				retry_user.setJoinStatus((short)102);
				
				// The retry talker is a clone with status 102. A user is limited to its max
				// session count; a non-user passes -1. Status 308 is set only if it enters the
				// room.
				if(r.enterRoom(
					retry_user, (retry_user.isUser())? retry_user.getUserInfo().getMaxSessionCount(): -1, false))
				{
					r.postEvent(new PbxEvent(9, retry_user, null));
					statusBefore = 0;
					retrieveTalker.setObject(Talker.MARK_TRYRETREIVE);
					
					this.setStatus((short)308);
				}
				return this;
		    }
		    else
		    {
				return null;
		    }
		}
		else
		{
			// Both branches disconnect the call-up talker with reason 3. A pending REFER is also
			// answered with 404 and cleared before the transfer is cancelled.
			if (referData == null)
			{
				tCallUp.raiseEventDisconnected(3);
			}
			else
			{
				tCallUp.raiseEventDisconnected(3);
				Talker.raiseReferNotify(referData, 404);
				referData = null;						
			}
			
		    return transferCancel(evt);
		}
    	}
    	return phs_new;
    }
    
}
