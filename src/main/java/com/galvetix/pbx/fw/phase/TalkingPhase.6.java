package com.galvetix.pbx.fw.phase;

import com.galvetix.lite.HMap;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.MediaEx;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.PbxEventResponse;
import com.galvetix.pbx.fw.Phase;
import com.galvetix.pbx.fw.PickupRequest;
import com.galvetix.pbx.fw.ResourceMap;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.resource.linestatus.CallInfoStatusSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.InocovaLineInfoSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.NttCentrexSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.ResourcePublisherInfo;
import com.galvetix.pbx.fw.resource.linestatus.SlaInterface;
import com.galvetix.pbx.fw.stack.PbxInviteHandlerInterface;
import com.galvetix.pbx.fw.stack.mediarelay.jni.InviteHandler;
import com.galvetix.pbx.fw.talker.Recorder;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.util.Util;
import java.util.List;

public class TalkingPhase extends CallingPhase {

	//park
	public static boolean PARK_WITH_PICKUP_PREFIX = false;
	public static boolean NTTCENTREX_LINEKEY_HOLD = true;

	//sca
	public static boolean DISCONNECT_SCA_HOLD = false;
	public static int SCA_HOLD_DELAY_MILLIS = 0;

	//caller side
	public MediaEx mxMain;
	//calleeside
	public MediaEx mxCallUp;
	public Talker tCallUp;

	// reinvite
	protected short resReInviteCounter = 0;
	public static short MAX_REINVITE_EX = 2;

	public Talker.ReferData referData = null;

	protected Phase startringing(PbxEvent e) {

		PbxEventResponse pbxEventRes = (PbxEventResponse) e;
		Talker talker = e.talker;

		if (talker != null) {

			// When the ringing talker has join status 104 and the single lined talker waits in
			// 106, an SDP-carrying response switches that talker to 10 and hooks early media
			// between the two.
			if (talker.getJoinStatus() == 104) {

				Talker linedTalker = mxMain.getMainTalkerChattingIfOnlyOne();
				if (pbxEventRes.bHasSdp && linedTalker != null &&
					 106 == linedTalker.getJoinStatus()) {

					linedTalker.setJoinStatus((short) 10);
					try {
						linedTalker.musicStop();
						MediaEx.earlyDialogRtpHook(r, mxMain.number, linedTalker, talker);

					} catch (Exception exception) {

						Dump.out.error("", exception);

						// Returning null here, unlike the other paths, drops this phase after a
						// failed early-media hook.
						return null;
					}
				}

			}

			//e-1
			if (tCallUp != null && ringingSdpDirect) {

				if (pbxEventRes.bHasSdp) {
					last18x = 0;
				}
			}

			//e-2
			if (last18x != 0) return this;


			//e-3
			if (getStatus() == 302 || quser != null) {

				if (tCallUp != null) {

					last18x = pbxEventRes.rescode;
					try {
						if (referData == null) {

							// Transfer action 3 hooks early media to the lined talker instead of
							// tCallUp.
							if (tCallUp.bPhoneActionTransfer == 3) {

								Talker linedTalker = mxMain.getMainTalkerChattingIfOnlyOne();
								if (pbxEventRes.bHasSdp && linedTalker != null) {

									linedTalker.setJoinStatus((short) 10);
									linedTalker.musicStop();
									MediaEx.earlyDialogRtpHook(r, mxMain.number, linedTalker, talker);
								}
							} else {

								if (talker != null && pbxEventRes.bHasSdp) {

									tCallUp.musicStop();
									talker.musicStop();
									if (mxCallUp == null) {

										// The callee-side exchange is created lazily on the first
										// provisional response with SDP.
										mxCallUp = new MediaEx(r, (byte) 2);
									}
									MediaEx.earlyDialogRtpHook(r, mxCallUp.number, tCallUp, talker);

								} else {

									// Ringback is only restarted when "call" is not already
									// playing, so repeated 18x responses do not restart the tone.
									if (!"call".equals(tCallUp.soundMusicPlaying)) {

										//set ring
										tCallUp.musicStart(r, "call", tCallUp.getUser());
									}
								}
							}
						} else {

							// When a REFER is pending its sender is notified with the provisional
							// code instead of hearing media.
							Talker.raiseReferNotify(referData, pbxEventRes.rescode);

						}
					} catch (Exception exception) {

						Dump.out.error("", exception);
					}
				}
			}
			return this;
		}

		// Reached only with no talker on the event: in status 104, music goes to the transfer
		// source for actions 2 and 3, otherwise to tCallUp or the one lined talker.
		if (getStatus() == 104) {

			Talker musicSendLole = null;

			if (tCallUp != null) {

				if (tCallUp.bPhoneActionTransfer == 2 ||
					 tCallUp.bPhoneActionTransfer == 3) {

					Talker linedTalker = mxMain.getMainTalkerChattingIfOnlyOne();
					if (linedTalker != null) {

						musicSendLole = linedTalker;
					}
				}

				if (musicSendLole == null)
					musicSendLole = tCallUp;

			} else {

				Talker linedTalker = mxMain.getMainTalkerChattingIfOnlyOne();
				if (linedTalker != null) {

					musicSendLole = linedTalker;
				}
			}

			if (musicSendLole != null) {

				if (quserUser != null) {

					musicSendLole.musicStart(r, "hold", quser);

				} else {

					musicSendLole.musicStart(r, "call", musicSendLole.getUser());

				}
			}
		}

		return this;
	}

	private Phase reinvite(PbxEvent e) {

		// reinvite
		resReInviteCounter = 0;

		if (sendReInvite(e.talker)) {
			return this;
		}

		Talker tempTalker, excludeTalker = e.talker;
		Object[] talkers;
		int size;

		// The refer array and its size are read together under the talkers lock so they match; the
		// loop then runs without the lock held.
		synchronized (r.talkers) {

			talkers = r.talkers.getRefer();
			size = r.talkers.referSize();
		}

		for (int n = 0; n < size; n++) {

			Talker t = (Talker) talkers[n];
			if (t != null) {

				try {

					tempTalker = t;
					// Only talkers whose talkerExMain is the event talker are re-invited, and only
					// when their phone reports the ex-main update as new.
					if (t.talkerExMain == excludeTalker) {

						if (t.phone.setExMainPhoneUpdated()) {

							tempTalker.sendReInvite();
						}
					}

				} catch (Exception exception) {

					Dump.out.error("", exception);

				}
			}

		}
		return this;

	}

	private boolean sendReInvite(Talker vitalker) {

		try {

			boolean rtn;
			// The main media exchange is tried first; mxCallUp is only asked when mxMain did not
			// send, so one re-INVITE goes out at most.
			if (rtn = mxMain.reInviteIfDirectTalker(vitalker)) {

				return rtn;

			} else if (mxCallUp != null) {

				rtn = mxCallUp.reInviteIfDirectTalker(vitalker);
			}

			return rtn;

		} catch (Exception e) {

				if (Dump.DEBUG) {

					Dump.out.debug("", e);
				}

			return false;
		}
	}

	private Phase resreinvite(PbxEvent e) {

		PbxEventResponse pbxEvent = (PbxEventResponse) e;
		if (pbxEvent.rescode != 200) {

			InviteHandler ih = (InviteHandler) e.talker.ih;
			// A failed response while the session timer is in delay mode is left alone here rather
			// than ending the call.
			if (ih != null && ih.disconnectSessionTimerDelayMode()) {

				return this;
			}

			// Only response codes listed in Setting.ERROR_RESPONSE_REINVITE disconnect; other
			// error codes fall through and are retried.
			if (Util.getArrayIndexOf(Setting.ERROR_RESPONSE_REINVITE, pbxEvent.rescode) >= 0) {

				Dump.out.debug("res re-INVITE response:" + pbxEvent.rescode);
				return disconnect(e);

			}
		}

		// Post-increment: with MAX_REINVITE_EX at 2, retries go out while the counter reads 0, 1
		// and 2, giving at most three extra re-INVITEs before the counter is reset by reinvite.
		if (resReInviteCounter++ > MAX_REINVITE_EX) {

			return this;
		}

		sendReInvite(e.talker);

		return this;
	}

	@Override
	public Phase eventHold(PbxEvent pbxevent) {

		try {

			super.eventHold(pbxevent);

			Talker talker = pbxevent.talker;
			// Hold from the callee-side talker cancels the call-up: its exchange is emptied,
			// callees cleared and any pending REFER is answered with 487.
			if (talker == this.tCallUp) {

				exitAllTalkerFromMx(mxCallUp, this.tCallUp);
				this.tCallUp.backToNormalMode();
				clearCallees((short) 0);
				// joinToTalk failing returns null, which ends this phase.
				TalkingPhase phase = (joinToTalk() ? this : null);
				if (referData != null) {
					Talker.raiseReferNotify(referData, 487);
					referData = null;
				}
				return phase;

			} else if (mxMain.containsFromAnywhere(talker)) {

				processHold(mxMain, talker);

			} else if (mxCallUp != null && mxCallUp.containsFromAnywhere(talker)) {

				processHold(mxCallUp, talker);
			}

			PbxInviteHandlerInterface handler = (PbxInviteHandlerInterface) talker.phone.getSIPhandler();

			// With no SIP handler there is no line-status subscription, so only an existing SCA
			// park is cleaned up.
			if (handler == null) {

				if (talker.getObjectByInstance(Room.SlaParking.class) != null) {

					removePark(talker);
				}

				return this;
			}

			SlaInterface slaInterface = handler.getSlaInterface();

			// SCA
			if (slaInterface instanceof CallInfoStatusSubscribeData) {

			} else // NTT Centrex line key hold
			if (slaInterface instanceof NttCentrexSubscribeData &&
				false != NTTCENTREX_LINEKEY_HOLD) {

			} else // other line status subscriptions: publish an update of the route
			if (slaInterface instanceof InocovaLineInfoSubscribeData ||
				slaInterface instanceof NttCentrexSubscribeData

			 ) {

				ResourcePublisherInfo rpi = pbxevent.talker.getRouteRPI();
				if (rpi != null) {

					rpi.needsUpdate = true;
					FwService.rscman.postPublishUpdateRpi(rpi);
				}
				return this;
			}
			else {

				return this;
			}

			// Reached only for a CallInfoStatusSubscribeData or an NttCentrexSubscribeData with
			// NTTCENTREX_LINEKEY_HOLD set; every other interface has already returned above.
			SIPpacket resSipPkt = (SIPpacket) pbxevent.obj;
			// Only Call-Info of the SCA
			if (resSipPkt != null && slaInterface instanceof CallInfoStatusSubscribeData) {

				// Verify if SCA Hold (appearance-state=held-private)
				String callInfoHeader = resSipPkt.header.get("Call-info", "call-info");

				// A Call-Info header marking appearance-state=held-private leaves the call
				// unparked, so other appearances are not offered a pickup.
				if (callInfoHeader != null && callInfoHeader.length() > 0 &&
					0 <= callInfoHeader.indexOf("appearance-state=held-private")) {

					return this;
				}
			}

			Talker talkerHeld = talker;

			String pbxlineKeyResource = talkerHeld.getResource(slaInterface);
			UserInfo userInfo = ((User) talkerHeld).getUserInfo();
			pbxlineKeyResource = ResourceMap.toResource(userInfo.getUserName(),
														talkerHeld.getPnumber(),
														userInfo.getVirtualResourceMap(),
														pbxlineKeyResource);

			// The park is only placed when the talker is still on hold as seen from the phase
			// thread; on unhold an existing SCA park entry is removed instead.
			if (!pbxevent.talker.isOnHoldWithPhaseThread()) {
				if (talker.getObjectByInstance(Room.SlaParking.class) != null) {

					removePark(talkerHeld);
				}

				return this;
			}


			// With a positive delay the park is stored without publishing, and one delayed publish
			// is posted after the park map and flags are set.
			if (SCA_HOLD_DELAY_MILLIS > 0) {
				// A failed park returns at once, so neither hMapParking nor the SlaParking marker
				// is set for this talker.
				if (!FwService.rscman.parkWithoutPublishUpdates(r.roomman, r, talkerHeld, pbxlineKeyResource, false)) {
					return this;
				}

				if (PARK_WITH_PICKUP_PREFIX) {

					addPark(talkerHeld, Setting.PREFIX_PARK_PICKUP_RESOURCE + pbxlineKeyResource);

				} else {

					addPark(talkerHeld, pbxlineKeyResource);
				}

				// The SlaParking marker is what later eventHold calls test before calling
				// removePark on unhold.
				talkerHeld.setObjectByInstance(Room.SlaParking.class, Room.PARK_OBJ);
				if (DISCONNECT_SCA_HOLD) {

					// Event type 11 is posted at first priority so it runs before any other queued
					// event for the held talker.
					r.postFirstPriorityEvent(new PbxEvent(11, talkerHeld, null));
				}
				FwService.rscman.postPublishParkUpdatesDelay(r.roomman, SCA_HOLD_DELAY_MILLIS);

				return this;
			}
			else {

				if (!FwService.rscman.park(r.roomman, r, talkerHeld, pbxlineKeyResource, false)) {
					return this;
				}

				if (PARK_WITH_PICKUP_PREFIX) {

					addPark(talkerHeld, Setting.PREFIX_PARK_PICKUP_RESOURCE + pbxlineKeyResource);

				} else {

					addPark(talkerHeld, pbxlineKeyResource);
				}

				talkerHeld.setObjectByInstance(Room.SlaParking.class, Room.PARK_OBJ);
				if (DISCONNECT_SCA_HOLD) {

					r.postFirstPriorityEvent(new PbxEvent(11, talkerHeld, null));
				}

				return this;
			}

		} catch (Exception e) {

			Dump.out.error("", e);
		}
		return this;
	}

	protected void processHold(MediaEx mx, Talker held_talker) {
		if (mx == null) {
			return;
		}
		this.leaveConference(mx, held_talker);
		this.musicStopAll(held_talker);

		// the only other talker chatting in mx
		Talker talker2 = mx.getTalkerChattingIfOnlyOne();


		// talker is off hold while one other talker is chatting
		if (!held_talker.isOnHoldStatus() && talker2 != null) {
			talker2.musicStop();
			if (!held_talker.needsRtpRelay()) {
				mx.setRtpMode((short) 2);
				mx.addTalker(held_talker);
			} else {
				joinConference(mx, held_talker);
			}
			return;
		}
		joinConference(mx, held_talker);
		// if only one main talker is still chatting
		Talker maintalker = mx.getMainTalkerChattingIfOnlyOne();
		if (maintalker != null) {
			// hold music
			startHoldOnMusic(mx, maintalker, held_talker);
		} else {
			mx.switchDirectModeIfPossible();
		}


		if (held_talker.isOnHoldStatus()) {

			UserInfo ui = held_talker.getUserInfo();
			boolean bHasInputMusic = false;
			// A talker with no UserInfo falls back to the global REINVITE_HOLD_INPUT_SOUND
			// setting.
			if(ui != null) {

				bHasInputMusic = ui.needsInputMusicForOnReferHold();
			} else {

				bHasInputMusic = Setting.REINVITE_HOLD_INPUT_SOUND;
			}

			if (bHasInputMusic) {

				startInputMusic(held_talker);

			} else {

				if (Setting.HOLD_TALKER_MEDIA_CHANGE) {

					mx.rtpIdle(held_talker);

				} else {

					held_talker.musicStop();
				}
			}
		}
	}

	public Phase joinconference(PbxEvent pbxevent) {

		/*for join conference transfer */
		if (getStatus() != 303) {

			if (Dump.DEBUG) {

				Dump.out.debug("joinconference Status is not transfer talking " + getStatus());
			}
			return this;
		}
		// For event type 71 every other callee-side talker is muted before the join.
		if (pbxevent.type == 71 && mxCallUp != null &&
			mxCallUp.talkers.size() > 0) {

			for (int ix = 0; ix < mxCallUp.talkers.size(); ix++) {

				Talker t = (Talker) mxCallUp.talkers.get(ix);
				if (t != pbxevent.talker) {

					t.setCanSpeak(false);
				}
			}
		}

		if (joinToTalk()) {
			pbxevent.talker.updateOnHoldStatus(this);
			return this;
		}
		return null;
	}

	public Phase recording(PbxEvent e) {

		if (!e.talker.isUser()) {

			return this;
		}

		User user = (User) e.talker;
		Recorder recorder = user.recorder;


		if (recorder != null && recorder.isRecording()) {

			endRecording(user, (e.obj == null));

		} else {

			// e.obj Boolean.TRUE suppresses the start tone; the same object is passed on as the
			// audio argument.
			startRecording(user, !(e.obj == Boolean.TRUE), e.obj);
		}
		return this;
	}

	public Phase recordingstart(PbxEvent e) {

		if (!e.talker.isUser()) {

			return this;
		}

		User user = (User) e.talker;
		Recorder recorder = user.recorder;
		if (recorder == null || !recorder.isRecording()) {

			// The start tone is also suppressed when e.obj is the user itself.
			startRecording(user, e.obj != Boolean.TRUE && e.obj != user, e.obj);
		}
		return this;
	}

	public Phase recordingstop(PbxEvent e) {

		if (!e.talker.isUser()) {

			return this;
		}

		User user = (User) e.talker;
		if (user.recorder != null) {

			endRecording(user, (e.obj == null));
		}
		return this;
	}


	protected Phase playSoundToOthers(PbxEvent e) {
		// play to others
		if (mxMain.countMainTalkerChattingZeroOrOneOrMore() > 1) {
			if (mxMain.isNotRtpRelayMode()) {
				// need relay
				mxMain.toRtpRelayMode();
			}
			List talkerlist = mxMain.talkers;
			String audio = (String) e.obj;
			for (int n = 0; n < talkerlist.size(); n++) {
				Talker t = (Talker) (talkerlist.get(n));
				if (e.talker != t) {
					t.buttIn(audio);
				}
			}
		}
		return this;
	}

	protected void startRecording(User user, boolean bUseToneStart, Object audio) {

		// in case of talking between main talkers
		MediaEx mx = null;
		if (mxMain.containsFromAnywhere(user)) {
			mx = mxMain;

		} else if (mxCallUp != null && mxCallUp.containsFromAnywhere(user)) {
			mx = mxCallUp;
		}

		// Recording needs the media to pass through the relay, so a direct-mode exchange is
		// switched first.
		if (mx != null && mx.isDirectMode()) {

			mx.toRtpRelayMode();
		}
		Recorder recorder = user.recorder;

		if (recorder == null) {

			if (user.createRecorder(true, audio)) {

				if (bUseToneStart) {
					user.buttInRecordStart();
				}
			}

		} else {

			if (!recorder.isRecording() && mx != null) {

				// wait briefly until the recorder is ready
				boolean isStandby = false;
				// Waits up to five 20 ms tries, about 100 ms, for the recorder phone and invite
				// handler; an interrupt stops the wait early.
				for (int i = 0; i < 5; i++) {

					if (recorder.phone != null && recorder.ih != null &&
						recorder.ih.isInitialized()) {

						isStandby = true;
						break;

					} else {

						try {

							Thread.sleep(20);

						} catch (Exception e) {

							break;
						}
					}
				}

				if (isStandby) {

					mx.manualRecording(user, true);
					if (recorder.isRecording() && bUseToneStart) {
						user.buttInRecordStart();
					}

				} else {

					Dump.out.error("Could not start recording " + user);
				}
			}
		}
		return;
	}

	protected void endRecording(User user, boolean isNullObj) {

		Recorder recorder = user.recorder;

		if (recorder != null) {

			// Stopping posts event 11 for the recorder; passing the recorder as obj instead of
			// null marks the stop as not coming from a null request.
			r.postFirstPriorityEvent(new PbxEvent(11, recorder,
				(isNullObj ? null : recorder)));
		}
		return;
	}

	// send dtmf
	public Phase dtmfrelay(PbxEvent e) {

		char dtmf = ((Character) (e.obj)).charValue();

		// is DTMF ?
		if ("0123456789ABCD*#".indexOf(dtmf) < 0) {
			// no, ignore
			return this;
		}
		mxMain.execDtmfRelay(e.talker, dtmf);

		if (mxCallUp != null) {

			mxCallUp.execDtmfRelay(e.talker, dtmf);
		}
		return this;
	}

	public Phase keepalive(PbxEvent e) {

		try {

			if (e.obj == mxMain) {

				mxMain.keepalive();

			} else if (e.obj == mxCallUp) {

				mxCallUp.keepalive();
			}

		} catch (Exception exception) {

			Dump.out.error("", exception);

		}

		// The event re-posts itself every KEEPALIVE_SEC seconds, even after a failed keepalive,
		// for as long as this phase handles it.
		r.postEventDelay(e, Setting.KEEPALIVE_SEC * 1000);

		return this;
	}

	protected Phase joincall(PbxEvent e) {

		return this.joincall(e.talker, (PickupRequest) e.obj);
	}

	@Override
	public Phase joincall(Talker talker,
						  PickupRequest pickup) {


		try {
			Room room = talker.getRoom();
			String superVisorNumber = null;
			if (pickup != null) {
				superVisorNumber = pickup.getSpervisor();
			}
			Object superVisor = (superVisorNumber == null) ? null : r.getUser(superVisorNumber);

			// A named supervisor that does not resolve to a User cancels the pickup; a talker
			// without a room is also taken out of r.
			if (superVisorNumber != null && superVisor instanceof User == false) {

				if (Dump.DEBUG) {
					Dump.out.debug("joincall(). could not find supervisor." + r);
				}

				if (room == null) {

					r.exitRoom(talker);
				}

				pickup.cancel();
				return this;
			}

			if (room != r && room != null) {
				if (joinAllTalkersToTalkingRoom(room, r, null, null, (User) superVisor, (short) 5)) {
					if (pickup != null && pickup.isPicked() == false) {
						pickup.pickup(r, (short) 5);
					}
					return this;
				} else {
					if (pickup != null && pickup.isPicked() == false) {
						pickup.cancel();
					}
					return this;
				}
			}


			if (pickup != null && pickup.isPicked() == false) {
				// A pickup that returns null stops the join here.
				if (null == pickup.pickup(r, (short) 5)) {
					return this;
				}
			}

			return joincallSub(talker, (User) superVisor);

		} catch (Exception exception) {

			Dump.out.error("", exception);
			return this;
		}
	}

	public Phase joincallTransferPickup(Talker talker) {
		if (joinAllTalkersToTalkingRoomAsMx2(talker.getRoom(), r, (short) 5)) {
			return this;
		} else {
			return this;
		}
	}

	public Phase joincall2(Talker talker, User callPickupSupervisor) {


		try {

			Room room = talker.getRoom();
			if (room != r && room != null) {
				if (joinAllTalkersToTalkingRoom(room, r, null, null, callPickupSupervisor, (short) 5)) {
					return this;
				} else {
					return this;
				}
			}
			talker.setJoinStatus((short) 5);

			return joincallSub(talker, callPickupSupervisor);

		} catch (Exception exception) {

			Dump.out.error("", exception);
			return this;
		}
	}

	protected Phase joincallSub(Talker talker, User callPickupSupervisor) {

		try {

			if (callPickupSupervisor == null) {


				Talker linedTalker = mxMain.getMainTalkerChattingIfOnlyOne();

				// Without exactly one lined talker, or when either side needs relay, SDP is built
				// with no peer so media goes through the server.
				if (talker.needsRtpRelay() || linedTalker == null || linedTalker.needsRtpRelay()) {
					updateSdpInfo(talker, null);
				} else {
					updateSdpInfo(talker, linedTalker);
				}


				talker.phone.getSIPhandler().doRinging();
				talker.startSession();

				if (linedTalker == null) {

					Talker anothertalker = mxMain.getOneOfMainTalkers();
					if (anothertalker == null) {

						replacesTheOtherOfNew(talker);

					} else {

						// An existing other-talker link on the lined side is kept; only the new
						// talker is always linked back.
						if (anothertalker.theothertalker == null) {

							anothertalker.setTheOtherTalkerAndReplace(talker);
						}
						talker.setTheOtherTalkerAndReplace(anothertalker);
					}

				} else {
					if (linedTalker.theothertalker == null) {
						linedTalker.setTheOtherTalkerAndReplace(talker);
					}
					talker.setTheOtherTalkerAndReplace(linedTalker);
				}
				talker.answer(talker.getNoAnswerTimeout(), this);
			} else {

				updateSdpInfo(talker, null);
				// With a supervisor the talker is answered only if it becomes that supervisor's
				// main talker; otherwise it leaves the room.
				if (false != talker.setMainTalker((User) callPickupSupervisor)) {

					{
						talker.phone.getSIPhandler().doRinging();
						talker.startSession();

						talker.answer(talker.getNoAnswerTimeout(), this);
					}
				} else {

					r.exitRoom(talker);
				}
			}

		} catch (Exception exception) {

			Dump.out.error("", exception);
		}

		return this;
	}

	protected void addPark(Talker tBeParked, String tag) {

		// The map is created lazily and written under the shared park lock, so creation and insert
		// are seen together.
		synchronized (Room.parkMapLock) {

			if (r.hMapParking == null) {

				r.hMapParking = new HMap(6);
			}

			r.hMapParking.put(tBeParked, tag);

			if (r.roomman.pbxplugin != null) {

				r.roomman.pbxplugin.beginPark(tBeParked, tag);
			}
		}
	}

	protected boolean removePark(String tag) {

		HMap hMapParking = r.hMapParking;

		// A null map, null tag or empty tag matches nothing and returns false.
		if (hMapParking == null || tag == null || tag.length() == 0) {
			return false;
		}

		synchronized (Room.parkMapLock) {

			for (int n = 0; n < hMapParking.size(); n++) {

				String t = (String) hMapParking.getValue(n);
				if (tag.equals(t)) {

					Talker talker = (Talker) hMapParking.getKey(n);
					FwService.rscman.removePark(r.roomman, talker);

					if (r.roomman.pbxplugin != null) {

						r.roomman.pbxplugin.endPark(t, talker);
					}

					talker.removeObjectByInstance(Room.SlaParking.class);

					// Only the first entry with a matching tag is removed.
					hMapParking.remove(n);

					return true;
				}
			}
			return false;
		}
	}
}
