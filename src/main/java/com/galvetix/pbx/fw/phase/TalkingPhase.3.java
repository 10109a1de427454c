package com.galvetix.pbx.fw.phase;

import com.galvetix.lite.HMap;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.MediaEx;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.Phase;
import com.galvetix.pbx.fw.PickupRequest;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.resource.linestatus.CallInfoStatusSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.SlaInterface;
import com.galvetix.pbx.fw.stack.PbxInviteHandlerInterface;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.util.TraceMethodCalls;
import com.galvetix.util.Util;

import java.util.ArrayList;

public class TalkingPhase extends CallingPhase
{
	public static boolean PARK_WITH_PICKUP_PREFIX = false;
	public static long DELAY_REFRESH = 300L;

	public MediaEx mxMain;
	public MediaEx mxCallUp;
	public Talker tCallUp;
	public Talker retrieveTalker = null;
	public Talker.ReferData referData = null;

	// true while at least two parties remain for the call
	protected boolean canContinue()
	{
		// Each media group adds its own count of main talkers; a disconnected parked talker or a
		// conference adds one more, because the call keeps going for it.
		int n = mxMain.countMainTalkerZeroOrOneOrMore();
		if(mxCallUp!=null)
		{
			n+= mxCallUp.countMainTalkerZeroOrOneOrMore();
		}
		if(existsDisconnectedParkedTalker()
				|| this.bConference
			)
		{
			n++;
		}

		if(n >= 2)
		{
			return true;
		}
		else if(hasCallee())
		{
			n++;
		}
		else if(r.getMainTalkerCount() >= 2)
		{
			return true;
		}

		if (n >= 2)
		{
			return true;
		}

		// Pending events 14 and 306 each add one party; only one of the two is counted.
		if (r.eventContains(14))
		{
			n ++;
			if (n >= 2)
			{
				return true;
			}
		}
		else if (r.eventContains(306)) {
			n ++;
			if (n >= 2)
			{
				return true;
			}
		}

		// a talker being retrieved still counts
		if(this.retrieveTalker != null && null != this.retrieveTalker.getObject(Talker.CLASS_MARK_TEYRETREIVE))
		{
			n ++;
			if (n >= 2)
			{
				return true;
			}
		}

		// Talkers that are being replaced also count as parties.
		n += r.countReplacingTalker();
		if (Dump.DEBUG && n < 2)
			Dump.out.debug("n="+n, new TraceMethodCalls());
		return (n >= 2);
	}

	protected Phase parkTimeout(PbxEvent event)
	{
		// The retrieve talker timed out, so it is dropped and the call goes back to status 300 if
		// enough parties remain.
		if(this.retrieveTalker == event.talker)
		{
			this.retrieveTalker = null;
			if (!canContinue())
			{
				if(Dump.DEBUG)
					Dump.out.debug("park timeout !!");
				return null;
			}
			setStatus((short) 300);
		}
		else
		{
			if(r.hMapParking!=null)
			{
				// Changes to the parking map are done under Room.parkMapLock, the same lock the
				// pickup paths take.
				synchronized(Room.parkMapLock)
				{
					String num = (String)r.hMapParking.remove(event.talker);
		
					if(r.roomman.pbxplugin != null && num != null)
						r.roomman.pbxplugin.endPark(num, event.talker);
					
					event.talker.removeObjectByInstance(Room.SlaParking.class);
					// With PARK_WITH_PICKUP_PREFIX set, the park resource is only freed for
					// numbers carrying the pickup prefix.
					if(PARK_WITH_PICKUP_PREFIX)
					{
						if(num!=null && num.startsWith(Setting.PREFIX_PARK_PICKUP_RESOURCE))
						{
							FwService.rscman.removePark(r.roomman,event.talker);
						}
					}
					else
					{
						FwService.rscman.removePark(r.roomman,event.talker);
					}
				}
				if(!canContinue())
				{
					if(Dump.DEBUG)
						Dump.out.debug("park timeout !!");
					return null;
				}
			}					
		}
		return this;
	}

	protected Phase transferInputOrParkCancel(PbxEvent event)
	{
		// Mode 2 marks a talker that is parking; any other mode cancels transfer input.
		if(event.talker.getMode() == 2)
		{
			return parkCancel(event);
		}
		else
		{
			return transferInputCancel(event);
		}
	}

	protected Phase parkCancel(PbxEvent event)
	{
		if(existsMainTalker()==false)
		{
			if(Dump.DEBUG)
				Dump.out.debug("parkCancel talk does not exist");
			return null;
		}
		if(this.tCallUp==null)
		{
			if(Dump.DEBUG)
				Dump.out.debug("parkCancel tCallUp is null.");
			return null;
		}

		// A user whose input type is 1 was entering a transfer, so the park is dropped and handled
		// as a transfer cancel.
		if(this.tCallUp.isUser() && ((User)this.tCallUp).getInputType()==1)
		{
			removePark(event.talker);
			return transferInputCancel(event);
		}

		this.tCallUp.removeObjectByInstance(CallingPhase.ParkNumber.class);
		try
		{
			Talker holdtalker = this.tCallUp;
			// holdtalker keeps the reference, so its hold status can be updated after joinToTalk,
			// which may clear tCallUp.
			this.tCallUp.backToNormalMode();
			TalkingPhase retp = joinToTalk() ? this : null;
			holdtalker.updateOnHoldStatus(this);
			return retp;
		}
		catch (Exception e)
		{
			Dump.out.error("", e);
		}
		return this;
	}

	protected void musicStopAll(Talker player)
	{
		if(player.isMainTalker())
		{
			player.musicStop();
		}
		else
		{
			try
			{
				player.leavePlayGroup();
			}
			catch(Exception e)
			{
				Dump.out.error("", e);
			}
		}
		player.letLeaveMyGroupIntoPlayGroup();
	}

	public void playOrStopMOH(MediaEx mxTarget, Talker target)
	{
		if(mxTarget==null) return;

		Talker sole = mxTarget.getMainTalkerChattingIfOnlyOne();
		if(sole==null)
		{
			for(int i=mxTarget.talkers.size()-1; 0 <= i ; --i)
			{
				Talker t = (Talker)mxTarget.talkers.get(i);
			}
		}
	}

	protected void joinConference(MediaEx mx0, Talker tpeer)
	{
		if(mx0==null) return;
		Object[] talkers_array;
		int talkers_size;
		// The talker array and its size are copied under the lock; the recursion then walks this
		// snapshot without holding it.
		synchronized(r.talkers)
		{
			talkers_array = r.talkers.getRefer();
			talkers_size = r.talkers.referSize();
		}
		joinConferenceSub(mx0, tpeer, talkers_array, talkers_size);
	}

	private void joinConferenceSub(MediaEx mx0, Talker tpeer, Object[] ta, int tz)
	{
		if(tpeer.isOnHoldWithPhaseThread())
		{
			mx0.addHolds(tpeer);
		}
		else
		{
			if(tpeer.isMainTalker())
			{
				Talker mtchole = mx0.getMainTalkerChattingIfOnlyOne();
				if(mtchole!=null)
				{
					musicStopAll(mtchole);
					mx0.rtpRelay(mtchole);
				}
			}
			mx0.addTalkerRtpRelay(tpeer);
		}

		// talkers attached to tpeer follow it into the conference
		for(int ii=0; ii < tz; ii++)
		{
			Talker talker = (Talker)ta[ii];
			if(talker!=null && talker!=tpeer)
			{
				if(tpeer==talker.getMainTalker())
				{
					joinConferenceSub(mx0, talker, ta, tz);
				}
			}
		}
	}

	protected boolean joinToTalk()
	{
		// One party is enough when a disconnected parked talker or a conference keeps the call
		// alive; otherwise two are needed.
		return joinToTalk(
				(existsDisconnectedParkedTalker() || bConference)? 1 : 2);
	}

	// joins the talkers of mxMain, mxCallUp and tCallUp into one talk;
	// held talkers included, at least n are needed
	protected boolean joinToTalk(final int n)
	{
		try
		{
			if(Dump.DEBUG) Dump.out.debug("joinToTalk() tCallUp:" + tCallUp);
			// a tCallUp on hold is only kept among the holds
			Talker tOnHoldIn = null;
			// A held tCallUp is detached here so it is not counted or wired as a live talker; it
			// is added back among the holds once the talk is rebuilt.
			if(tCallUp!=null
					&& tCallUp.isOnHoldWithPhaseThread()
				)
			{
				tOnHoldIn = tCallUp;
				tCallUp = null;
			}

			int mtcu2size = mxMain.talkers.size();
			int onholdcu2size = mxMain.countHolds();
			if(mxCallUp!=null)
			{
				mtcu2size += mxCallUp.talkers.size();
				onholdcu2size+= mxCallUp.countHolds();
				// tCallUp is counted separately only when mxCallUp does not already hold it, so it
				// is never counted twice.
				if(tCallUp!=null && mxCallUp.talkers.contains(tCallUp)==false)
				{
					mtcu2size ++;
				}
			}
			else if(tCallUp!=null)
			{
				mtcu2size ++;
			}

			// The held tCallUp counts once, unless mxCallUp already lists it among its holds.
			if(tOnHoldIn!=null
					&& (mxCallUp==null || mxCallUp.containsHolds(tOnHoldIn)==false)
				)
			{
				++onholdcu2size;
			}

			// Held talkers count toward the minimum, so a call with one live party and one held
			// party still passes when n is 2.
			if(onholdcu2size+mtcu2size < n)
			{
				return false;
			}

			// exactly two talkers: plain two-party talk
			if(mtcu2size==2)
			{
				ArrayList al = new ArrayList(2);

				while(mxMain.talkers.size()>0)
					al.add(mxMain.talkers.remove(0));		// OP0
				if(mxCallUp!=null)
				while(mxCallUp.talkers.size()>0)
				{
					Talker remv = (Talker)mxCallUp.talkers.remove(0);
					// Talkers leaving mxCallUp have their mxGroup reset to 0 before joining
					// mxMain.
					remv.mxGroup = 0;
					al.add(remv);						// OP1
				}

				// tCallUp is only appended when it was not already among the talkers moved out of
				// mxMain and mxCallUp, which keeps the pair at exactly two.
				if(al.size()==1 && tCallUp!=null)
				{
					al.add(tCallUp);
				}
				else if(al.size()!=2)
				{
					Dump.out.error("joinToTalk() al != 2; ");
					return false;
				}

				setStatus((short) 300);
				Talker tx = (Talker)al.get(0);
				Talker ty = (Talker)al.get(1);

				tx.musicStop();
				ty.musicStop();

				mxMain.addFirstTwoTalkers(tx, ty, false);
				mxMain.mergeHolds(mxCallUp);		// merge

				if(tOnHoldIn!=null
						&& (mxMain.containsHolds(tOnHoldIn)==false)
					)
				{
					mxMain.addHolds(tOnHoldIn);
				}

				if(tCallUp!=null)
				{
					Talker hodlcu2 = tCallUp;
					tCallUp = null;
					hodlcu2.updateOnHoldStatus(this);
				}
				return true;
			}

			ArrayList mtall = new ArrayList();
			mtall.addAll(mxMain.talkers);
			if(mxCallUp!=null)
			{
				mtall.addAll(mxCallUp.talkers);
			}
			if(tCallUp!=null && mtall.contains(tCallUp)==false)
			{
				mtall.add(tCallUp);
			}

			// count the main talkers; once there is more than one, stop their music
			Talker alonetalk = null;
			int alonecnt = 0;
			// Music is stopped for every main talker once a second one is seen; the first is
			// stopped only at that point, so a lone main talker keeps its music.
			for(int z=mtall.size()-1; z>=0; --z)
			{
				Talker mt = (Talker)mtall.get(z);
				if(mt.isMainTalker())
				{
					if(alonecnt > 0)
					{
						musicStopAll(mt);
						if(alonecnt==1)
							musicStopAll(alonetalk);
					}
					alonecnt++;
					alonetalk = mt;
				}
			}
			// With no main talker, no one can talk, so nothing is rewired.
			if(alonecnt==0)
			{
				return false;
			}

			// Chatting talkers are cleared from both media groups before all of them are re-added
			// to mxMain as one group.
			mxMain.removeAllChattingTalkers();
			if(mxCallUp!=null) mxCallUp.removeAllChattingTalkers();

			setStatus((short) 300);

			// tCallUp is cleared before its hold status is updated, so the update sees it as no
			// longer the call-up talker.
			if(tCallUp!=null)
			{
				Talker hodlcu2 = tCallUp;
				tCallUp = null;
				hodlcu2.updateOnHoldStatus(this);
			}

			mxMain.addTalkersRtpHook(mtall);

			mxMain.mergeHolds(mxCallUp);		// merge
			if(tOnHoldIn!=null
					&& (mxMain.containsHolds(tOnHoldIn)==false)
				)
			{
				mxMain.addHolds(tOnHoldIn);
			}

			// a single main talker hears music on hold
			if(alonecnt==1)
			{
				if(mxMain.containsChatting(alonetalk))
				{
					startHoldOnMusic(mxMain, alonetalk);
				}
				else
				{
					startHoldOnMusic(mxCallUp, alonetalk);
				}
			}
			return true;
		}
		catch (Exception e)
		{
			Dump.out.error("", e);
		}
		return false;
	}

	protected void joinTwoTalkers(Talker tx, Talker ty) throws Exception
	{
		joinTwoTalkers(tx, ty, false);
	}

	protected void joinTwoTalkers(Talker tx, Talker ty, boolean autoanswer) throws Exception
	{
		Dump.out.debug("joinTwoTalkers 2");
		if(tx.hasGroup() || ty.hasGroup())
		{
			musicStopAll(tx);
			musicStopAll(ty);
			joinConference(mxMain, tx);
			joinConference(mxMain, ty);
		}
		else
		{
			Dump.out.debug("joinTwoTalkers 11");
			tx.musicStop();
			Dump.out.debug("joinTwoTalkers 12");
			ty.musicStop();
			Dump.out.debug("joinTwoTalkers 13");

			mxMain.addFirstTwoTalkers(tx,ty, autoanswer);
			Dump.out.debug("joinTwoTalkers 14");
		}

		// The status only becomes 300 when no call-up talker is pending.
		if(tCallUp==null)
		{
			setStatus((short) 300);
		}
	}

	protected void unholdPhone(Talker tt)
	{
		tt.musicStop();
		if(tt.isOnHoldWithPhaseThread())
		{
			tt.setOnHoldWithPhaseThread(false);
			tt.updateOnHoldStatus(this);
		}
	}

	private void joinToTalkOperatorAndTransferCallee(Talker tCallee) throws Exception
	{
		unholdPhone(tCallUp);
		unholdPhone(tCallee);

		// The call-up media group is created on first use with type 2.
		if(mxCallUp==null)
		{
			mxCallUp = new MediaEx(r, (byte) 2);
		}

		if(tCallUp.hasGroup() || tCallee.hasGroup())
		{
			joinConference(mxCallUp, tCallUp);
			joinConference(mxCallUp, tCallee);
		}
		else
		{
			mxCallUp.addFirstTwoTalkers(tCallUp, tCallee, false);
		}

		setStatus((short) 303);
	}

	protected Phase parkpickupFromCalleePickup(Talker putpick, Talker take)
	{
		try
		{
			// The taking talker must carry its park number as a String; otherwise putpick leaves
			// the room and the pickup is not done.
			if(take.oJoinInfo instanceof String == false)
			{
				r.exitRoom(putpick);
				return this;
			}
			else if(removePark((String)take.oJoinInfo)==false)
			{
				r.exitRoom(putpick);
				return this;
			}
			r.exitRoom(take);

			Talker tmtch = mxMain.getTalkerChattingIfOnlyOne();
			// The session is relayed, with no peer SDP, when either side needs RTP relay or there
			// is not exactly one chatting talker.
			if(putpick.needsRtpRelay()||tmtch==null||tmtch.needsRtpRelay())
			{
				updateSdpInfo(putpick,null);
			}
			else
			{
				updateSdpInfo(putpick,tmtch);
			}
			putpick.setJoinStatus((short) 3);
			putpick.startSession();
			putpick.answer(putpick.getNoAnswerTimeout(), this);
			return this;
		}
		catch(Exception e)
		{
			Dump.out.error("", e);
		}
		return null;
	}

	protected Phase parkpickup(PbxEvent event)
	{
		try
		{
			if(Dump.DEBUG) Dump.out.debug("enter parkpickup()");
			boolean dieRetrieve = false;
			getStatus();

			Talker mt = null;
			PickupRequest prq = (PickupRequest)event.obj;
			if(prq.isPicked() || prq.canceled())
			{
				return this;
			}
			String mainnum = prq.getPiciupMainNumber();
			// A hold pickup by a user other than the retriever searches finished parked talkers of
			// the same user; otherwise the retriever takes the call back.
			if(Setting.PICKUP_HOLD.equals(mainnum))
			{
				if(retrieveTalker==null
						|| !retrieveTalker.getUser().equals(prq.getUser())
					)
				{
					HMap parkingmap = r.hMapParking;
					if(parkingmap!=null)
					{
						synchronized(Room.parkMapLock)
						{
							// Only the first match is picked up; the loop breaks either way.
							for(int ii=0; ii < parkingmap.size(); ii++)
							{
								Talker pt = (Talker)parkingmap.getKey(ii);
								if(pt.isFinished()
										&& pt.getUser().equals(prq.getUser())
									)
								{
									mt = prq.pickup(r, (short) 3);
									if(mt!=null)
									{
										String num = (String)parkingmap.getValue(ii);

										Talker pt2 = (Talker)parkingmap.getKey(ii);
										FwService.rscman.removePark(r.roomman,pt2);
										if(r.roomman.pbxplugin != null)
											r.roomman.pbxplugin.endPark(num, pt2);
										pt2.removeObjectByInstance(Room.SlaParking.class);
										parkingmap.remove(ii);

										// The picked-up talker takes over the parked talker's live
										// peer; when no live peer exists it replaces the other
										// party of the new talker instead.
										Talker pnext = pt2.theothertalker;
										if(pnext!=null && pnext.isFinished()==false)
										{
											mt.setTheOtherTalkerAndReplace(pnext);
											if(pnext.theothertalker==null)
											{
												pnext.setTheOtherTalkerAndReplace(mt);
											}
										}
										else
										{
											replacesTheOtherOfNew(mt);
										}
									}
									else if(Dump.DEBUG)
										Dump.out.debug("####### parkpickup 1 null");
									break;
								}
							}
						}
					}
				}
				else
				{
					mt = prq.pickup(r, (short) 4);
					if(mt==null)
					{
						if(Dump.DEBUG)
							Dump.out.debug("####### parkpickup holdpickup null");
						return this;
					}

					clearPending();
					clearCallees((short) 1);
					dieRetrieve=true;
				}
			}
			else
			{
				String[] pickupnums = prq.getPickupNumbers();
				
				HMap parkingmap = r.hMapParking;
				if(pickupnums == null)
				{
					if(parkingmap!=null)
					{
						synchronized(Room.parkMapLock)
						{
							for(int ii=0; ii < parkingmap.size(); ii++)
							{
								String num = (String)parkingmap.getValue(ii);
								if(Dump.DEBUG)
									Dump.out.debug("####### picknum:"+num+"; num:"+mainnum);
								
								if(mainnum.equals(num))
								{
									mt = prq.pickup(r, (short) 3);
									if(mt!=null)
									{
										Talker pt2 = (Talker)parkingmap.getKey(ii);
										FwService.rscman.removePark(r.roomman,pt2);
										if(r.roomman.pbxplugin != null)
											r.roomman.pbxplugin.endPark(num, pt2);
										pt2.removeObjectByInstance(Room.SlaParking.class);
										// NOMORE_RETREIVE keeps the parked talker from being
										// retrieved again after someone picks it up.
										pt2.setObject(Room.NOMORE_RETREIVE);
										parkingmap.remove(ii);

										try
										{
											PbxInviteHandlerInterface siphandler =(PbxInviteHandlerInterface)pt2.phone.getSIPhandler();

											// May wait , but ...
											if(false == pt2.isFinished())
											{
												pt2.backToNormalMode();
												r.postEvent(new PbxEvent(11, pt2, null));
											}
											if ( siphandler != null )
											{
												SlaInterface sla = siphandler.getSlaInterface();
												if ( sla instanceof CallInfoStatusSubscribeData )
												{
													// The refresh is posted DELAY_REFRESH ms later, 300
													// by default, for subscribe-based line status.
													r.postEventDelay(new PbxEvent(102,pt2,sla), DELAY_REFRESH);												
												}
											}

											Talker pnext = pt2.theothertalker;
											if(pnext!=null && pnext.isFinished()==false)
											{
												mt.setTheOtherTalkerAndReplace(pnext);;
												if(pnext.theothertalker==null)
												{
													pnext.setTheOtherTalkerAndReplace(mt);
												}
											}
											else
											{
												replacesTheOtherOfNew(mt);
											}
										}
										catch(Exception e)
										{
											Dump.out.error("", e);
										}
									}
									else if(Dump.DEBUG)
										Dump.out.debug("####### parkpickup 2 null");
									break;
								}
							}
						}
					}
				}
				else if(parkingmap!=null)
				{
					synchronized(Room.parkMapLock)
					{
						for(int ii=0; ii < parkingmap.size(); ii++)
						{
							Talker pt = (Talker)parkingmap.getKey(ii);
							if(pt.isFinished()
					    			&& Util.getArrayIndexOf(pickupnums, pt.getUser()) >= 0
							)
							{
								mt = prq.pickup(r, (short) 3);
								if(mt!=null)
								{
									Talker pt2 = (Talker)parkingmap.getKey(ii);
									FwService.rscman.removePark(r.roomman,pt2);
									if(r.roomman.pbxplugin != null)
										r.roomman.pbxplugin.endPark((String)parkingmap.getValue(ii), pt);
									pt2.removeObjectByInstance(Room.SlaParking.class);
									parkingmap.remove(ii);
	
									Talker pnext = pt2.theothertalker;
									if(pnext!=null && pnext.isFinished()==false)
									{
										mt.setTheOtherTalkerAndReplace(pnext);;
										if(pnext.theothertalker==null)
										{
											pnext.setTheOtherTalkerAndReplace(mt);
										}
									}
									else
									{
										replacesTheOtherOfNew(mt);
									}
								}
								else if(Dump.DEBUG)
									Dump.out.debug("####### parkpickup 3 null");
								break;
							}
						}
					}
				}
			}

			// if pickup is failed , return -----
			if(mt==null || false==mt.isPhoneActive())
				return this;

			Room troom = mt.getRoom();
			// A talker from another room is joined by joincall2 instead of being answered here.
			if(troom!=r && troom!=null)
			{
				joincall2(mt, null);
				mt.updateOnHoldStatus(this);
				return this;
			}

			mt.phone.getSIPhandler();
			Talker mtch = mxMain.getMainTalkerChattingIfOnlyOne();
			if(mt.needsRtpRelay() || mtch==null || mtch.needsRtpRelay())
			{
				updateSdpInfo(mt,null);
			}
			else
			{
				updateSdpInfo(mt,mtch);
			}

			mt.startSession();
			mt.answer(mt.getNoAnswerTimeout(), this);

			// Status 300 is set only after a hold retrieve, which cleared the callees.
			if(dieRetrieve)
			{
				setStatus((short) 300);
			}
			return this;
		}
		catch(Exception e)
		{
			Dump.out.error("", e);
		}
		return null;
	}

	protected Phase transferInputCancel(PbxEvent trigger)
	{
		return transferInputCancelSub(trigger.talker);
	}

	protected Phase transferInputCancelSub(Talker mtloser)
	{
		try
		{
			if(Dump.DEBUG)
				Dump.out.debug("transferInputCancelSub tCallUp:" + tCallUp);
			clearPending();
			clearCallees((short) 0);

			Talker holdtalker = tCallUp;

			if(tCallUp!=null)
				tCallUp.backToNormalMode();

			if(mtloser!=null)
			{
				// The losing talker is told it was disconnected, and a pending REFER is answered
				// with 404 before the talk is rebuilt.
				mtloser.raiseEventDisconnected(3);

				if(referData!=null)
				{
					Talker.raiseReferNotify(referData, 404);
					referData = null;
				}
			}

			if(joinToTalk()==false)
			{
				if(holdtalker!=null)
				{
					holdtalker.updateOnHoldStatus(this);
				}
				return null;
			}
			else
			{
				if(holdtalker!=null)
				{
					holdtalker.updateOnHoldStatus(this);
				}
				return this;
			}
		}
		catch (Exception e)
		{
			Dump.out.error("", e);
		}
		return this;
	}

	protected Phase transferCancel(PbxEvent event)
	{
		// A new object replaces callingUserPhase, so earlier holders of the old value no longer
		// match it.
		r.callingUserPhase = new Object();
		short status = getStatus();
		// The cancel only applies in statuses 302, 303, 203 and 104; in any other status it has
		// already been handled.
		if(status == 302
				|| 303 == status
				|| 203 == status
				|| 104 == status
			)
		{
			clearPending();
			setStatus((short) 301);
			clearCallees((short) 0);
			return executeTransferInputStart(tCallUp);
		}
		else
		{
			if(Dump.DEBUG)
				Dump.out.debug("Status already changed "+status);
			return this;
		}
	}

}
