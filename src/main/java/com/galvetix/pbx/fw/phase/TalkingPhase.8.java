package com.galvetix.pbx.fw.phase;

import com.galvetix.lite.HMap;
import com.galvetix.net.sip.ua.SIPhandler;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.MediaEx;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.Phase;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.TalkingRoom;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;

public class TalkingPhase extends CallingPhase {

	/* 三方会话通信handler */
	public MediaEx mxMain;
	/* 双通话handler */
	public MediaEx mxCallUp;

	public Talker tCallUp;
	
	/**
	 * 保存引导通话时，不可见的callee. 当callee不应答被cancel等情形下的callee可能为null.
	 */
	public Talker retrieveTalker = null;
	
	/**
	 * 合并通话过程处理
	 */
	protected static boolean joinAllTalkersToTalkingRoomAsMx2(Room sBase, Room dBase, short mode){
		// Set before any talker moves so the destination room re-offers media to everyone it
		// receives.
		dBase.checkSendReInvite = true;
		TalkingPhase src = (TalkingPhase) sBase.getCurrentPhase();
		TalkingPhase dst = (TalkingPhase) dBase.getCurrentPhase();
		
		dst.setStatus((short) 303);
		
		src.setStatus((short) 300);
		
		// move the parked calls over to the destination room
        if (sBase.hMapParking != null) {
			dst.prepareMapParking();
			synchronized (Room.parkMapLock) {
				// Parked entries are copied then cleared under the shared park lock, so no parked
				// call is ever listed in both rooms at once.
				dBase.hMapParking.putAll(sBase.hMapParking);
				sBase.hMapParking.clear();
			}
		}
		
		if(Dump.DEBUG){
			Dump.out.debug(dst.hashUriCallees);
		}
		
		// OR keeps conference mode if either room had it; merging never turns a conference off.
		dst.bConference |= src.bConference; 
		
		// The rooms are merged and the conference mapping switched before talkers move, so events
		// raised while talkers change rooms find the destination room.
		sBase.mergeRoom(dBase);	
		dBase.roomman.changeConferenceRoom(sBase, dBase);
		
		Object[] talkerlist  = null;
		int size = 0;
		boolean bRtp_Rrp = true;
		
		TalkingRoom fRoom = (TalkingRoom) sBase;
		
		// Only the reference array and its count are read under the lock; the loops below walk
		// this snapshot, so talkers added to the source afterwards are not moved.
		synchronized(fRoom.talkers){
			talkerlist = fRoom.talkers.getRefer();
			size = fRoom.talkers.referSize();		
		}
		
		Talker doubleCaller,dataTalker = null;
		MediaEx mxCallUpLastCalleeTalker = dst.mxCallUp;
		// When the destination already has a two-party handler, its single chatting talker (if
		// exactly one) becomes the partner for a lone incoming talker.
		if( mxCallUpLastCalleeTalker != null){
			Talker mxCallUpLastCalleeTalker2 = mxCallUpLastCalleeTalker.getMainTalkerChattingIfOnlyOne();	
			dataTalker = mxCallUpLastCalleeTalker2;
		}else{
			dataTalker = null;
			dst.mxCallUp = new MediaEx(dBase, (byte) 2);			
		}
		
		// a single talker in the source room is paired directly with the only chatting talker
		if(dataTalker != null){
			doubleCaller =null;
			// Finds the only non-null talker in the source; a second one resets the pick to null,
			// so pairing happens only for exactly one talker.
			for (int i = 0; i < size; i++) {
				Talker  target  = (Talker) talkerlist[i];
				if (target != null) {
					if(doubleCaller == null){
						doubleCaller = target;
					}else{
						doubleCaller = null;
						break;
					}
				
				}
			}
		}else{
			doubleCaller =null;
		}
		
		if(doubleCaller != null){
			
			// Reference counts are moved only for talkers with a non-zero call type that have not
			// ended talking: decremented here in the source and incremented in the destination
			// after entry, under each room's own lock.
			synchronized(fRoom.lockTalkerRef){
				if( doubleCaller.calltype != 0 && doubleCaller.sEndTalking==0){
					fRoom.decTalkerRefCount(); 
					fRoom.decTalkerRefCountIfStartTalker(doubleCaller);
				}
			}
			
			doubleCaller.leavePlayGroup();
			// Status 9 marks the talker as mid-merge while it is outside both rooms; it is
			// replaced by mode before entry and by 10 once media is set up.
			doubleCaller.setJoinStatus((short) 9); // await merge

			fRoom.exitRoom(doubleCaller, false,false);

			try {
				doubleCaller.setJoinStatus(mode);
				if ( dBase.enterRoom(doubleCaller, -1, false,bRtp_Rrp)) { 
				
					synchronized(((TalkingRoom) dBase).lockTalkerRef){
						if( doubleCaller.calltype != 0 && doubleCaller.sEndTalking==0){
							((TalkingRoom) dBase).incTalkerRefCount();   
					    }
					}
					
					
					doubleCaller.backToNormalMode();
					                                    
					doubleCaller.leavePlayGroup();     
					
					dataTalker.leavePlayGroup(); 

					// The partner is removed first so that adding the pair does not list it twice
					// in the handler.
					dst.mxCallUp.removeTalker(dataTalker); 
					dst.mxCallUp.addFirstTwoTalkers(  doubleCaller, dataTalker,false);	

					doubleCaller.setJoinStatus((short) 10);
				}
			} catch (Exception ex) {
				Dump.out.error("", ex);
				// On failure the talker has already left the source, so it is removed from the
				// destination rather than returned.
				dBase.exitRoom(doubleCaller);
			}
		}else{
			
			for (int i = 0; i < size; i++) {
				Talker  target  = (Talker) talkerlist[i];
				if (target != null) {			
					synchronized(fRoom.lockTalkerRef){
						if( target.calltype != 0 && target.sEndTalking==0){
							fRoom.decTalkerRefCount();   
							fRoom.decTalkerRefCountIfStartTalker(target);
						}
					}
					target.leavePlayGroup();
					target.setJoinStatus((short) 9); // await merge
					
					fRoom.exitRoom(target, false,false);
					
					try {
						target.setJoinStatus(mode);
						if ( dBase.enterRoom(target, -1, false,bRtp_Rrp)) { 
						
							synchronized(((TalkingRoom) dBase).lockTalkerRef){
								if( target.calltype != 0 && target.sEndTalking==0){
									((TalkingRoom) dBase).incTalkerRefCount();   
							    }
							}		
							
							target.backToNormalMode();
							
							dst.joinConference(dst.mxCallUp, target);
							
							target.setJoinStatus((short) 10);
							
						} else {
							// A talker the destination refuses has already left the source room,
							// so it is finished instead of being left without a room.
							target.finish();
						}
					} catch (Exception ex) {
						Dump.out.error("", ex);
						dBase.exitRoom(target);
					}
					
				}
			}
		}

		dBase.postEventTryReplace(PbxEvent.eventCheckAndTryReplace);
		return true;
	}
	
	/**
	 * Merges the source room into the talking destination room. An incoming source answers or
	 * relays its caller and carries over callee state; a talking source moves every talker except
	 * excludeTalker and its descendants. transferCaller, if given, is disconnected after a delay.
	 */
	protected static boolean joinAllTalkersToTalkingRoom(Room sBase, Room dBase, Talker transferCaller,Talker excludeTalker, User user ,short mode) {

		dBase.checkSendReInvite = true; 

		CallingPhase srcPhase = (CallingPhase) sBase.getCurrentPhase();
		TalkingPhase dstPhase = (TalkingPhase) dBase.getCurrentPhase();

		IncomingPhase inPhase = null;
		boolean hasCallee = false;

		Object[] talkerlist = null;
		int size = 0;

		boolean bRtp_Rrp = true;

		if (srcPhase instanceof IncomingPhase) {

			srcPhase.setStatus((short) 300);
			
			inPhase = (IncomingPhase) srcPhase;

			hasCallee = inPhase.hasCallee();

			HMap callees = inPhase.hashUriCallees;

			Talker callee = null;
			// Walks every callee chain through takerCalleeNext and clears bACKthrow on each
			// handler that exists.
			for (int i = callees.size() - 1; i >= 0; i--) {
				callee = (Talker) callees.getValue(i);
				while (callee != null) {
					SIPhandler sipHandler = callee.phone.getSIPhandler();
					if (sipHandler != null) {
						sipHandler.bACKthrow = false;
					}
					callee = callee.takerCalleeNext;
				}
			}
		} else {

			// A source room in status 301 has a transfer input pending on the destination; it is
			// cancelled before the status is overwritten with 300.
			if (dstPhase.getStatus() == 301) {
				dstPhase.transferInputCancelSub(null);
			}
			
			dstPhase.setStatus((short) 300); 
			srcPhase.setStatus((short) 300);     
            TalkingPhase sTalkingPahse = (TalkingPhase) srcPhase;

			// move the parked calls over to the destination room
            if (sBase.hMapParking != null) {
				dstPhase.prepareMapParking();
				synchronized (Room.parkMapLock) {
					dBase.hMapParking.putAll(sBase.hMapParking);
					sBase.hMapParking.clear();
				}
			}
		}
		
		if(Dump.DEBUG){
			Dump.out.debug(dstPhase.hashUriCallees);
		}
		
		dstPhase.bConference |= srcPhase.bConference; 

		sBase.mergeRoom(dBase);	
		
		dBase.roomman.changeConferenceRoom(sBase, dBase); 
		
		TalkingRoom fRoom = (TalkingRoom) sBase;

		if ( inPhase != null ){
			try{
				synchronized(fRoom.talkers){ 
					talkerlist = fRoom.talkers.getRefer();
					size = fRoom.talkers.referSize();
				}
				bRtp_Rrp = true;
				for (int i = 0; i < size; i++) {
					Talker  f2jointalker  = (Talker) talkerlist[i];
					if ( f2jointalker != null && excludeTalker != f2jointalker 
							&& !f2jointalker.isAncestor(excludeTalker)){ 

						synchronized(fRoom.lockTalkerRef){
							if( f2jointalker.calltype != 0 && f2jointalker.sEndTalking==0){
								fRoom.decTalkerRefCount(); 
								fRoom.decTalkerRefCountIfStartTalker(f2jointalker);
							}
						}

						// Mode 8 restores the status the talker had before the merge instead of
						// imposing the mode.
						short lastStatus = f2jointalker.getJoinStatus();
						f2jointalker.setJoinStatus((short) 9); // await merge

						fRoom.exitRoom(f2jointalker, false,false);

						if(mode == 8){
							f2jointalker.setJoinStatus(lastStatus);
						}else{
							f2jointalker.setJoinStatus(mode);
						}
						if ( dBase.enterRoom(f2jointalker, -1, false,bRtp_Rrp)) { 
				
							synchronized(((TalkingRoom) dBase).lockTalkerRef){
								if( f2jointalker.calltype != 0 && f2jointalker.sEndTalking==0){
									((TalkingRoom) dBase).incTalkerRefCount();   
								}
							}

						}else{
							f2jointalker.finish();
						}
					}
				}

				bRtp_Rrp = true;
				// The caller is handled here unless it is the transferring or excluded talker: an
				// unanswered caller is answered now, an answered one is relayed into the main
				// mixer.
				if( transferCaller != inPhase.caller && excludeTalker != inPhase.caller){
					if( !inPhase.isAnsweredCaller()){
						inPhase.answeredCaller = true;
						inPhase.updateSdpInfo(inPhase.caller, null);

						inPhase.caller.answer(inPhase.caller.getNoAnswerTimeout(), inPhase);
						inPhase.caller.startSession();
					}else{
						inPhase.caller.setJoinStatus((short) 10);
						
						inPhase.caller.startSession();
						inPhase.caller.leavePlayGroup();
						inPhase.caller.backToNormalMode();
						
						dstPhase.mxMain.addTalkerRtpRelay(inPhase.caller);
						addGroupTalkersMediaEx(dBase, dstPhase.mxMain,inPhase.caller);
					}
				}

				if ( inPhase.joinedTalkers != null ){
					if(user != null){
						Talker temp = null;
						for(int j = 0; j < inPhase.joinedTalkers.size();j++){
							temp = (Talker)inPhase.joinedTalkers.get(j);
							addGroupTalkersMediaEx(dBase, dstPhase.mxMain,temp);
						}
					}else{
						Talker temp = null;
						for(int j = 0; j < inPhase.joinedTalkers.size();j++){
							temp = (Talker)inPhase.joinedTalkers.get(j);
							// In this branch user is always null, so the supervisor path never
							// runs and every joined talker goes to the main chat.
							if(user != null && user != temp && temp.getMainTalker() == null ){
								if( false == temp.setMainTalker(user)){
									temp.finish();
								}else{
									dstPhase.enterSupervisor(temp);
								}
							}else{
								dstPhase.joinMainChat(temp);
							}
						}
					}
				}

				if ( hasCallee ) {
					// Callee state moves to the destination and status 302 is set only when the
					// incoming phase still had a callee ringing.
					dstPhase.callee = srcPhase.callee;
					dstPhase.r.callingUserPhase = srcPhase.r.callingUserPhase; 
					dstPhase.lastCalleeUser = srcPhase.lastCalleeUser; 
					dstPhase.tCallUp = null;
					dstPhase.callFrom = srcPhase.callFrom;
					dstPhase.setStatus((short) 302);
					if( transferCaller !=null && excludeTalker != null ){
						dstPhase.retrieveTalker = transferCaller;
					}
				}
			} catch(Exception ex) {
				Dump.out.error("", ex);
				// Errors are logged and true is returned anyway, skipping the replace join, the
				// delayed disconnect and the replace event.
				return true;
			}
		}else{
			synchronized(fRoom.talkers){
				talkerlist = fRoom.talkers.getRefer();
				size = fRoom.talkers.referSize();	
			}

			// number of main talkers once the merge is done
			int mainChatCount = dBase.getMainTalkerCount();
			for (int i = 0; i < size; i++) {
				Talker  f2jointalker  = (Talker) talkerlist[i];
				if (f2jointalker != null && excludeTalker != f2jointalker 
						&& !f2jointalker.isAncestor(excludeTalker)  ) {
					++ mainChatCount;
				}
			}
			bRtp_Rrp = true;
			for (int i = 0; i < size; i++) {
				Talker  f2jointalker  = (Talker) talkerlist[i];

				if (f2jointalker != null && excludeTalker != f2jointalker 
						&& !f2jointalker.isAncestor(excludeTalker)  ) {

					synchronized(fRoom.lockTalkerRef){
						if( f2jointalker.calltype != 0 && f2jointalker.sEndTalking==0){
							fRoom.decTalkerRefCount(); 
							fRoom.decTalkerRefCountIfStartTalker(f2jointalker);
						}
					}

					f2jointalker.leavePlayGroup();
					
					f2jointalker.setJoinStatus((short) 9); // await merge

					fRoom.exitRoom(f2jointalker, false,false);

					try {
						f2jointalker.setJoinStatus(mode);
						if ( dBase.enterRoom(f2jointalker, -1, false,bRtp_Rrp)) { 

							synchronized(((TalkingRoom) dBase).lockTalkerRef){
								if( f2jointalker.calltype != 0 && f2jointalker.sEndTalking==0){
									((TalkingRoom) dBase).incTalkerRefCount();   
								}
							}

							f2jointalker.backToNormalMode();

							if(user!=null&&user!=f2jointalker&&f2jointalker.getMainTalker()==null){
								if(false==f2jointalker.setMainTalker(user)){
									f2jointalker.finish();
								}else{
									dstPhase.enterSupervisor(f2jointalker);
								}
							}else if(mainChatCount > 3){
								dstPhase.joinConference(dstPhase.mxMain, f2jointalker);
							}else{
								dstPhase.joinMainChat(f2jointalker);
							}

							f2jointalker.setJoinStatus((short) 10);
						} else {
							f2jointalker.finish();
						}
					} catch (Exception ex) {
						Dump.out.error("", ex);
						dBase.exitRoom(f2jointalker);
					}
				}
			}
		}
		if(mode == 8){
			FwService.rscman.replaceJoin(dBase);
		}

		// disconnect the retrieving talker after the merge
		if ( transferCaller != null ){
			try {
				transferCaller.setJoinStatus((short) 16);
				// Status 16 then a delayed event 11 lets the merge settle before the retrieving
				// talker is dropped.
				transferCaller.getRoom().postEventDelay(new PbxEvent(11, transferCaller, null ), Talker.DELAY_DISCONNECT_AFTER_MERGE);

			} catch (Exception ex) {
				Dump.out.error("", ex);
			}
		}

		dBase.postEventTryReplace(PbxEvent.eventCheckAndTryReplace);
		
		return true;
	}

	/** merge into the talking room */
	protected static boolean joinroom(Room sBase, Room dBase,
			Talker transferCaller, Talker excludeTalker,short mode) {

		dBase.checkSendReInvite = true; 

		CallingPhase srcPhase = (CallingPhase) sBase.getCurrentPhase();
		TalkingPhase dstPhase = (TalkingPhase) dBase.getCurrentPhase();
		
		IncomingPhase inPhase = null; 
		boolean hasCallee = false;
		
		Object[] f2jointalkerlist = null;
		int f2jointalkersize = 0;

		boolean bRtp_Rrp = true;
		
		if (srcPhase instanceof IncomingPhase) {

			int srcPhaseStatus = srcPhase.getStatus();
			// Statuses 104 and 203 of the incoming phase are kept; any other is set to 300.
			if ( srcPhaseStatus != 104 ) {				
				if ( srcPhaseStatus != 203 ) {				
					srcPhase.setStatus((short) 300);
				}
			}    		
			
			inPhase = (IncomingPhase) srcPhase;

			hasCallee = inPhase.hasCallee();

			HMap callees = inPhase.hashUriCallees;

			Talker callee = null;
			for (int i = callees.size() - 1; i >= 0; i--) {
				callee = (Talker) callees.getValue(i);
				while (callee != null) {
					SIPhandler sipHandler = callee.phone.getSIPhandler();
					if (sipHandler != null) {
						sipHandler.bACKthrow = false;
					}
					callee = callee.takerCalleeNext;
				}
			}
		} else {
			int dstPhaseStatus = dstPhase.getStatus();
			if (dstPhaseStatus == 301) {
				dstPhase.transferInputCancelSub(null);
			}
			dstPhase.setStatus((short) 300); 
			
			srcPhase.setStatus((short) 300);     

			TalkingPhase sTalkingPahse = (TalkingPhase) srcPhase;

			// move the parked calls over to the destination room
			if (sBase.hMapParking != null) {
				dstPhase.prepareMapParking();
				synchronized (Room.parkMapLock) {
					dBase.hMapParking.putAll(sBase.hMapParking);
					sBase.hMapParking.clear();
				}
			}

		}

		if(Dump.DEBUG){
			Dump.out.debug(dstPhase.hashUriCallees);
		}
		
		dstPhase.bConference |= srcPhase.bConference; 
		
		sBase.mergeRoom(dBase);	
		
		dBase.roomman.changeConferenceRoom(sBase, dBase); 
		
		TalkingRoom fRoom = (TalkingRoom) sBase;
		
		if ( inPhase != null ){
			try{
				synchronized(fRoom.talkers){ 
					f2jointalkerlist = fRoom.talkers.getRefer();
					f2jointalkersize = fRoom.talkers.referSize();
				}
				bRtp_Rrp = true;
				for (int i = 0; i < f2jointalkersize; i++) {
					Talker  f2jointalker  = (Talker) f2jointalkerlist[i];
					if ( f2jointalker != null && excludeTalker != f2jointalker 
							&& !f2jointalker.isAncestor(excludeTalker)  ){ 

						synchronized(fRoom.lockTalkerRef){
							if( f2jointalker.calltype != 0 && f2jointalker.sEndTalking==0){
								fRoom.decTalkerRefCount(); 
								fRoom.decTalkerRefCountIfStartTalker(f2jointalker);
							}
						}

						short  lastStatus = f2jointalker.getJoinStatus();
						f2jointalker.setJoinStatus((short) 9); // await merge

						fRoom.exitRoom(f2jointalker, false,false);

						if(mode == 8){
							f2jointalker.setJoinStatus(lastStatus);
						}else{
							f2jointalker.setJoinStatus(mode);
						}
						if ( dBase.enterRoom(f2jointalker, -1, false,bRtp_Rrp)) { 

							synchronized(((TalkingRoom) dBase).lockTalkerRef){
								if( f2jointalker.calltype != 0 && f2jointalker.sEndTalking==0){
									((TalkingRoom) dBase).incTalkerRefCount();   
								}
							}

							f2jointalker.updateOnHoldStatus(dstPhase);
						}else{
							f2jointalker.finish();
						}
					}
				}

				bRtp_Rrp = true;
				if( transferCaller != inPhase.caller && excludeTalker != inPhase.caller){
					if( !inPhase.isAnsweredCaller()){
						inPhase.answeredCaller = true;
						inPhase.updateSdpInfo(inPhase.caller, null);

						inPhase.caller.answer(inPhase.caller.getNoAnswerTimeout(), inPhase);
						inPhase.caller.startSession();
					}else{
						inPhase.caller.setJoinStatus((short) 10);
						inPhase.caller.leavePlayGroup();
						inPhase.caller.backToNormalMode();
						dstPhase.mxMain.addTalkerRtpRelay(inPhase.caller);
						
						addGroupTalkersMediaEx(dBase, dstPhase.mxMain,inPhase.caller);
					}
				}

				if ( inPhase.joinedTalkers != null ){
					Talker temp = null;
					for(int j=0;j<inPhase.joinedTalkers.size();j++){
						temp = (Talker)inPhase.joinedTalkers.get(j);
						addGroupTalkersMediaEx(dBase, dstPhase.mxMain,temp);
					}
				}

				if ( hasCallee ) {
					dstPhase.callee = srcPhase.callee;
					dstPhase.r.callingUserPhase = srcPhase.r.callingUserPhase; 
					dstPhase.lastCalleeUser = srcPhase.lastCalleeUser; 
					dstPhase.tCallUp = null;
					dstPhase.callFrom = srcPhase.callFrom;
					dstPhase.setStatus((short) 302);
					if( transferCaller !=null && excludeTalker != null ){
						dstPhase.retrieveTalker = transferCaller;
					}
				}
			} catch(Exception ex) {
				Dump.out.error("", ex);
				return true;
			}
		}else{
			synchronized(fRoom.talkers){
				f2jointalkerlist = fRoom.talkers.getRefer();
				f2jointalkersize = fRoom.talkers.referSize();	
			}

			// number of main talkers once the merge is done
			int mainChatCount = dBase.getMainTalkerCount();
			for (int i = 0; i < f2jointalkersize; i++) {
				Talker  f2jointalker  = (Talker) f2jointalkerlist[i];
				if (f2jointalker != null && excludeTalker != f2jointalker 
						&& !f2jointalker.isAncestor(excludeTalker)  ) {
					++ mainChatCount;
				}
			}
			bRtp_Rrp = true;
			for (int i = 0; i < f2jointalkersize; i++) {
				Talker  f2jointalker  = (Talker) f2jointalkerlist[i];

				if (f2jointalker != null && excludeTalker != f2jointalker 
						&& !f2jointalker.isAncestor(excludeTalker)  ) {

					synchronized(fRoom.lockTalkerRef){
						if( f2jointalker.calltype != 0 && f2jointalker.sEndTalking==0){
							fRoom.decTalkerRefCount(); 
							fRoom.decTalkerRefCountIfStartTalker(f2jointalker);
						}
					}

					f2jointalker.leavePlayGroup();
					
					f2jointalker.setJoinStatus((short) 9); // await merge

					fRoom.exitRoom(f2jointalker, false,false);

					try {
						f2jointalker.setJoinStatus(mode);
						if ( dBase.enterRoom(f2jointalker, -1, false,bRtp_Rrp)) { 

							synchronized(((TalkingRoom) dBase).lockTalkerRef){
								if( f2jointalker.calltype != 0 && f2jointalker.sEndTalking==0){
									((TalkingRoom) dBase).incTalkerRefCount();   
								}
							}

							f2jointalker.backToNormalMode();
						
							f2jointalker.updateOnHoldStatus(dstPhase);
							if(mainChatCount > 3){
								dstPhase.joinConference(dstPhase.mxMain, f2jointalker);
							}else{
								dstPhase.joinMainChat(f2jointalker);
							}
							f2jointalker.setJoinStatus((short) 10);

						} else {
							f2jointalker.finish();
						}
					} catch (Exception ex) {
						Dump.out.error("", ex);
						dBase.exitRoom(f2jointalker);
					}
				}
			}

		}
		if(mode == 8){
			FwService.rscman.replaceJoin(dBase);
		}

		// disconnect the retrieving talker after the merge
		if ( transferCaller != null ){
			try {
				transferCaller.setJoinStatus((short) 16);
				transferCaller.getRoom().postEventDelay(new PbxEvent(11, transferCaller, null ), Talker.DELAY_DISCONNECT_AFTER_MERGE);

			} catch (Exception ex) {
				Dump.out.error("", ex);
			}
		}
		dBase.postEventTryReplace(PbxEvent.eventCheckAndTryReplace);

		return true;
	}
	
	protected Phase videoCtrl( PbxEvent evt )
	{
		Talker ctrl = evt.talker;
		// mxMain is checked first and must not be null; mxCallUp is optional.
		if ( mxMain.containsChatting(ctrl) )
		{
			mxMain.videoCtrl(ctrl, (Short)evt.obj);
		}
		else if ( mxCallUp != null && mxCallUp.containsChatting(ctrl) )
		{
			mxCallUp.videoCtrl(ctrl, (Short)evt.obj);
		}
		return this;
	}
}
