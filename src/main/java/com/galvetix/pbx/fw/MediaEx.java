/*
 * Manages one numbered media group inside a Room: a list of chatting talkers, a lazily created
 * list of talkers on hold, and an RTP mode (none, relay or direct) that decides how their audio
 * flows. Adding and removing talkers moves them between the two lists and switches the mode. Two
 * chatting talkers that both report no need for relay are joined directly by re-invite. Otherwise
 * each talker is attached to one of the room's two AudioExchanger instances through sendJoinChat
 * and detached through sendLeaveChat. Recording hooks run on each join and leave, and log Recorder
 * talkers in or out by per-user wildcard patterns.
 */
package com.galvetix.pbx.fw;

import com.galvetix.lite.AryLst;
import com.galvetix.lite.Lst;
import com.galvetix.net.sip.ua.SIPhandler;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.route.RouteDistributor;
import com.galvetix.pbx.fw.route.RouteRule;
import com.galvetix.pbx.fw.stack.SendRequestEvent;
import com.galvetix.pbx.fw.stack.mediarelay.jni.InviteHandler;
import com.galvetix.pbx.fw.talker.Recorder;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.tel.sip.stack.AudioExchanger;
import com.galvetix.tel.sip.stack.InviteHandlerBase;
import com.galvetix.tel.sip.stack.jni.RTPsenderExN;
import com.galvetix.telephony.Dtmf;
import com.galvetix.util.StringUtil;
import com.galvetix.util.StringUtilEx;
import com.galvetix.util.TraceMethodCalls;

import java.util.ArrayList;
import java.util.List;

 public class MediaEx
{
	/**
	 * Owner of the shared state used here: the talkers array, the ae1/ae2 exchangers, the event
	 * queue and the checkSendReInvite flag.
	 */
	private final Room room;
	/**
	 * Chatting talkers. Each talker put here gets mxGroup set to number, and each talker taken out
	 * gets mxGroup set back to 0.
	 */
	public final List talkers = new Lst(6);
	/**
	 * Stays null until getHolds creates it, so read-only helpers treat null as an empty list.
	 */
	protected List holds;/*talkers on hold*/
	/**
	 * Appears in toString and is passed as the exchanger selector to sendJoinChat, where 1 picks
	 * room.ae1 and any other value picks room.ae2.
	 */
	public final byte number;
	
	public static final short RTP_NONE = 0;
	public static final short RTP_RELAY = 1;
	public static final short RTP_DIRECT = 2;

	/**
	 * Change this only through setRtpMode, so that the queued event 92 stays in step with the
	 * mode.
	 */
	protected short rtpMode = RTP_NONE;
	/**
	 * Set to true by a successful direct re-invite. No code here sets it back, so unlike
	 * isDirectMode it still reports true after the group falls back to relay.
	 */
	protected boolean bDirectMedia = false;
	
	public MediaEx(Room room, byte number)
	{
		this.room = room;
		this.number = number;
	}

	/**
	 * For example, roomid 7, number 1, three chatting talkers and holds never created gives
	 * "7-1-3-0".
	 */
	public String toString()
	{
		return room.roomid+"-"+number
			+"-" + talkers.size() + "-" + (holds == null ? 0 : holds.size())
		;
	}
	
	///////////talker control//////////////////

	public boolean containsFromAnywhere(Talker t){
		if(t == null){
			return false;
		}
		if(containsChatting(t)){
			return true;
		}
		return containsHolds(t);
	}
	public boolean removeTalkerFromAnywhere(Talker t){
		// A talker found in holds is dropped here, so removeTalker then returns true only if the
		// talker was also chatting.
		if(removeHolds(t)){
		}
		return removeTalker(t);
	}
	public void removeTalkerFromAnywhereAndItsGroup(Talker t){
		removeTalkerFromAnywhere(t);

		Object[] refer;
		int referSize;
		// Copies the room's backing array and its size under the room lock, so the recursive walk
		// below runs without holding the lock. Entries may be null.
		synchronized(room.talkers){
			refer = room.talkers.getRefer();
			referSize = room.talkers.referSize();
		}
		removeTalkerFromAnywhereAndItsGroupSub(t,refer,referSize);
	}
	public void removeTalkerFromAnywhereAndItsGroupSub(Talker t,Object[] refer,int referSize){
		// Walks the snapshot depth first: every talker joined to t is removed, and then that
		// talker's own joined talkers are visited the same way.
		for(int i=0;i<referSize;i++){
			Talker currentRaletionTalker = (Talker)refer[i];
			if (currentRaletionTalker == null){
				continue;
			}

			if(t.isJoinedTalker(currentRaletionTalker)){
				removeTalkerFromAnywhere(currentRaletionTalker);
				//recall for talker's relations
				removeTalkerFromAnywhereAndItsGroupSub(currentRaletionTalker,refer,referSize);
			}
		}
	}
	public void removeTalkersFromAnywhere(List tlist){
		removeTalkers(tlist);
	}

	/////////////////////////////////////////////////////////////

	public int countMainTalkerZeroOrOneOrMore(){
		int n;
		if( (n = countMainTalkerChattingZeroOrOneOrMore()) >=2 ){
			return 2;
		}
		
		if( (n+=countMainTalkerOnHoldZeroOrOneOrMore()) >=2 ){
			return 2;
		}
		
		return n;
	}
	public int countMainTalkerChattingZeroOrOneOrMore(){
		int cnt = 0;
		// Scans from the end and stops at the second match, so large groups are not fully counted.
		for(int i=talkers.size()-1; i>=0; i--){
			Talker t = (Talker)talkers.get(i);
			if(t.isMainTalker()){
				cnt++;
				if(cnt >= 2){
					return 2;
				}
			}
		}
		return cnt;
	}
	public Talker getTalkerChattingIfOnlyOne(){
		// Checks the raw size only, so the single talker may or may not be a main talker.
		if(talkers.size() == 1){
			return (Talker)talkers.get(0);
		}
		return null;
	}
	/**
	 * Returns null both when there is no main talker and when there are two or more.
	 */
	public Talker getMainTalkerChattingIfOnlyOne(){
		Talker ret = null;
		for(int i=talkers.size()-1; i>=0; i--){
			Talker t = (Talker)talkers.get(i);
			if(t.isMainTalker()){
				if(ret != null){
					return null;
				}
				ret = t;
			}
		}
		return ret;
	}
	/**
	 * Same as the method above, except that `except` is skipped while counting.
	 */
	public Talker getMainTalkerChattingIfOnlyOne(Talker except){
		Talker ret = null;
		for(int i=talkers.size()-1; i>=0; i--){
			Talker t = (Talker)talkers.get(i);
			if(except == t){
				continue;
			}
			if(t.isMainTalker()){
				if(ret != null){
					return null;
				}
				ret = t;
			}
		}
		return ret;
	}

	public Talker getOneOfMainTalkers()
	{
		// Scans from the end, so the last main talker in list order is the one returned.
		for(int i=talkers.size()-1; i>=0; i--){
			Talker t = (Talker)talkers.get(i);
			if(t.isMainTalker()){
				return t;
			}
		}
		return null;
	}
	public Talker getOneOfMainTalkers(Talker except)
	{
		for(int i=talkers.size()-1; i>=0; i--){
			Talker t = (Talker)talkers.get(i);
			if( t.isMainTalker() &&
				t != except
			){
				return t;
			}
		}
		return null;
	}

	/////////////////////////////////
	
	//////hold management/////////
	
	public List getHolds(){
		if(holds == null){
			holds = new AryLst(4);
		}
		return holds;
	}
	public void addHolds(Talker t){
		// Appends even if t is already held, so callers check containsHolds first. Whether t was
		// chatting is ignored.
		getHolds().add(t);
		if (talkers.remove(t)){
		}
	}
	public int countHolds(){
		if(holds == null){
			return 0;
		}
		return holds.size();
	}
	public boolean containsHolds(Talker t){
		if(holds == null){
			return false;
		}
		return holds.contains(t);
	}
	public boolean removeHolds(Talker t){
		if(holds == null){
			return false;
		}
		return holds.remove(t);
	}

	/////////////////////////////////////////////////////////////////
	
	public void removeAllTalkersFromAnywhere(){
		// Chatting talkers get their media and recording torn down. Held talkers are only dropped
		// from the list.
		removeAllChattingTalkers();

		if(holds != null){
			holds.clear();
		}
	}
	
	/////////////////////////////////////
	
	public void mergeHolds(MediaEx oldM){
		if(oldM == null){
			return;
		}
		// When this group has no hold list, it takes over oldM's list object. Every path that
		// moves entries also sets oldM.holds to null, so the two groups never share a list.
		if(holds == null){
			holds = oldM.holds;
			oldM.holds = null;
			return;
		}
		if(oldM.holds == null){
			return;
		}
		holds.addAll(oldM.holds);
		oldM.holds = null;
	}

	public boolean existsMainTalkerOnHold()
	{
		if(holds == null){
			return false;
		}
		for(int i=holds.size()-1; i>=0; i--){
			Talker h = (Talker)holds.get(i);
			if(h.isMainTalker()){
				return true;
			}
		}
		return false;
	}
	public int countMainTalkerOnHoldZeroOrOneOrMore(){
		if(holds == null){
			return 0;
		}
		int cnt = 0;
		for(int i=holds.size()-1; i>=0; i--){
			Talker h = (Talker)holds.get(i);
			if(h.isMainTalker()){
				cnt++;
				if(cnt >= 2) return 2;
			}
		}
		return cnt;
	}
	public Talker getMainTalkerOnHold()
	{
		if(holds == null){
			return null;
		}
		for(int i=holds.size()-1; i>=0; i--){
			Talker h = (Talker)holds.get(i);
			if(h.isMainTalker()){
				return h;
			}
		}
		return null;
	}

	////////getter///////////////////////
	public boolean isDirectMedia(){
		return bDirectMedia;
	}
	/**
	 * Reflects the current mode, whereas isDirectMedia stays true once direct media has ever
	 * succeeded.
	 */
	public boolean isDirectMode(){
		return rtpMode == RTP_DIRECT;
	}
	public boolean isNotRtpRelayMode(){
		return rtpMode == RTP_NONE ||
			rtpMode == RTP_DIRECT
		;
	}
	public boolean isRtpNone(){
		return rtpMode == RTP_NONE;
	}
	public boolean containsChatting(Talker t){
		return talkers.contains(t);
	}
	
	public void toRtpRelayMode(){
		// A failure on one talker is logged and the loop goes on, so the mode becomes RELAY even
		// if some talkers could not be relayed.
		if(isNotRtpRelayMode()){
			for(int i=talkers.size()-1; i>=0; i--){
				try{
					rtpRelay((Talker)talkers.get(i));
				}catch(Exception e){
					Dump.out.error("",e);
				}
			}
			
			setRtpMode(RTP_RELAY);
		}
	}
	public void toRtpNoneMode(){
		// Each chatting talker is detached from its exchanger and has its recording hook run
		// before the mode drops to NONE.
		if(isRtpNone() == false){
			for(int i=talkers.size()-1; i>=0; i--){
				try{
					Talker t = (Talker)talkers.get(i);
					rtpIdle(t);
					autoStopRecordingWhenTalkerRemoved(t);
				}catch(Exception e){
					Dump.out.error("",e);
				}
			}
			
			setRtpMode(RTP_NONE);
		}
	}
	
	////////////////////////////////////////////
	
	/**
	  Relays a DTMF digit from one talker to the other chatting talkers.
	*/
	public void execDtmfRelay(Talker from, char dtmf)
	{
		// Only a talker that is currently chatting can relay digits. Held talkers and strangers
		// are ignored.
		if(talkers.contains(from) == false){
			return;
		}
		// One Dtmf object is built, with the configured duration, and shared by every recipient.
		Dtmf sip_dtmf = new Dtmf(Dtmf.toDtmfCode(dtmf),Setting.DTMF_DURATION);
		
		Talker t = null;
		try{
			for(int i=talkers.size()-1; i>=0; i--){
				t = null;
				try{
					t = (Talker)talkers.get(i);
					if(t != from){
						// A recipient whose route rule blocks DTMF relay is skipped. A missing
						// distributor or rule means the digit is sent.
						RouteDistributor rd = t.getRouteDistributor();
						if(rd != null){
							RouteRule rule = rd.getRouteRule();
	
							if(rule != null){
								if(rule.blockDtmfRelay()){
									//nothing to do.
									continue;
								}
							}
						}
						
						// Queues a SendRequestEvent with code 2 on the recipient's handler. A
						// failure for one recipient is logged at debug level and does not stop the
						// others.
						InviteHandlerBase h = t.phone.getSIPhandler();
						
						if(h != null){
							((InviteHandler)h).putSendRequest(new SendRequestEvent(
								2,
								h,
								sip_dtmf
							));
						}
					}
				}catch(Exception e){
					Dump.out.debug("no problem " +i+":"+t, e);
				}
			}
		}catch(Exception e){
			Dump.out.error("", e);
		}
	}

	
	public void keepalive()
	{
		// Acts only in direct mode. Each talker whose handler has no session timer gets a
		// re-invite. A missing handler throws, and that exception is caught and logged at debug
		// level.
		if(isDirectMode() == false){
			return;
		}
	
		for(int i=talkers.size()-1; i>=0; i--){
			try{
				Talker t = (Talker)talkers.get(i);
				InviteHandler h = (InviteHandler)t.phone.getSIPhandler();
				if(h.sesstimer == null){
					/*no session timer*/
					t.sendReInvite();
				}
			}catch(Exception e){
				Dump.out.debug("",e);
			}
		}
	}

	public boolean reInviteIfDirectTalker(Talker one) throws Exception
	{
		if(isDirectMode() == false){
			return false;
		}
		// Direct mode is expected to hold exactly two chatting talkers. t ends up as the one that
		// is not `one`; for example, with talkers [A, B] and one = B, t = A.
		if(talkers.size() != 2){
			Dump.out.error("direct mode.. but talker count="+talkers.size());
			return false;
		}
		Talker t = (Talker)talkers.get(0);
		if(t == one){
			t = (Talker)talkers.get(1);
		}else if(one != talkers.get(1)){
			Dump.out.error("direct mode.. but does not contain the talker ="+one);
			return false;
		}
		reinviteDirectTwoTalkers(t,one);
		return true;
	}

	public void addFirstTwoTalkers(
		Talker one,
		Talker two,
		boolean needWaitSpeak
	) throws Exception
	{
		// Direct media is chosen only when neither talker needs relay and neither is on hold with
		// a phase thread.
		if(
			one.needsRtpRelay() == false &&
			two.needsRtpRelay() == false &&

			one.isOnHoldWithPhaseThread() == false &&
			two.isOnHoldWithPhaseThread() == false
		){
			Dump.out.debug("addFirstTwoTalkers 9");
			if(needWaitSpeak){
				one.phone.waitSpeak();
				
				SIPhandler h = two.phone.getSIPhandler();
				if(h == null){
					// With no handler for two, the method returns before either talker is put into
					// any list.
					return;
				}

				// Polls the handler's bACKthrow flag at most three times, 20 ms apart, so the wait
				// is about 60 ms at most.
				for(int i=0;h.bACKthrow && i<3; i++){
					Thread.sleep(20);
				}
				Dump.out.debug("addFirstTwoTalkers 10 "+h.bACKthrow);
			}
			joinDirectTwoTalkers(one,two);
		}else{
			// Relay path: each talker is paired with the other as its main partner, and then both
			// are attached to this group's exchanger.
			room.checkSendReInvite = true;
			setRtpMode(RTP_RELAY);
			Dump.out.debug("addFirstTwoTalkers 3");
			
			one.setTheOtherTalkerAndReplace(two);
			two.setTheOtherTalkerAndReplace(one);

			sendJoinChat(room,number,one,false);
			sendJoinChat(room,number,two,false);

			Dump.out.debug("addFirstTwoTalkers 5");
			if(needWaitSpeak){
				one.phone.waitSpeak();
				
				SIPhandler h = two.phone.getSIPhandler();
				if(h == null){
					return;
				}

				for(int i=0;h.bACKthrow && i<3; i++){
					Thread.sleep(20);
				}
			}
		}

		// Whichever media path was taken, each talker then goes to holds if it is on hold, or to
		// the chatting list otherwise, and is not added twice.
		if(one.isOnHoldWithPhaseThread()){
			if(containsHolds(one) == false){
				addHolds(one);
			}
		}else{
			if(talkers.contains(one) == false){
				one.mxGroup = number;
				talkers.add(one);
				if(containsHolds(one)){
					removeHolds(one);
				}
			}
		}

		if(two.isOnHoldWithPhaseThread()){
			if(containsHolds(two) == false){
				addHolds(two);
			}
		}else{
			if(talkers.contains(two) == false){
				two.mxGroup = number;
				talkers.add(two);
				if(containsHolds(two)){
					removeHolds(two);
				}
			}
		}
	}
	
	/**
	 * Adds t and then, using a snapshot of room.talkers taken under its lock, every talker
	 * reachable through isJoinedTalker.
	 */
	public void addTalkerAndItsGroup(Talker t){	   
		//add talker
		addTalker(t);

		Object[] refer;
		int referSize;
		synchronized(room.talkers){
			refer = room.talkers.getRefer();
			referSize = room.talkers.referSize();
		}
		addTalkerAndItsGroupSub(t,refer,referSize);
	}
	public void addTalkerAndItsGroupSub(Talker t,Object[] refer,int referSize){
		for(int i=0;i<referSize;i++){
			Talker currentRaletionTalker = (Talker)refer[i];
			if (currentRaletionTalker == null){
				continue;
			}

			if(t.isJoinedTalker(currentRaletionTalker)){
				addTalker(currentRaletionTalker);
				//recall for talker's relations
				addTalkerAndItsGroupSub(currentRaletionTalker,refer,referSize);
			}
		}
	}

	/**
	 * Checks run in a fixed order: already chatting, on hold, NONE mode, a possible direct pair,
	 * and finally relay.
	 */
	public void addTalker(Talker t)
	{
		if(talkers.contains(t)){//already exist
			if(Dump.DEBUG){
				Dump.out.debug("already exists",new TraceMethodCalls());
			}
			return;
		}
		if(t.isOnHoldWithPhaseThread()){
			if(containsHolds(t) == false){
				addHolds(t);
			}
			return;
		}

		// In NONE mode a talker is only listed and given its recording hook, with no exchanger
		// attachment.
		if(isRtpNone()){
			t.mxGroup = number;
			talkers.add(t);

			if(containsHolds(t)){
				removeHolds(t);
			}
			if(t instanceof Recorder){
				autoStartRecordingWhenNewRecorder((Recorder)t);
			}else{
				autoStartRecordingWhenTalkerAdded(t);
			}
			return;
		}
		// With exactly one chatting talker, the newcomer and that talker become a direct pair if
		// neither needs relay. The join happens before the newcomer is listed.
		if(talkers.size() == 1){
			Talker ot = (Talker)talkers.get(0);
			if( t.needsRtpRelay() == false &&
				ot.needsRtpRelay() == false
			){
				joinDirectTwoTalkers(t,ot);
			
				t.mxGroup = number;
				talkers.add(t);
				
				if(containsHolds(t)){
					removeHolds(t);
				}
				return;
			}
		}

		// A third talker in direct mode forces every current talker to relay and drops the pending
		// event 92 from the room's current queue.
		if(isDirectMode()){
			toRtpRelayMode();
			room.removeAllEventsFromCurrentQueue(92);
		}
		rtpRelay(t);

		t.mxGroup = number;
		talkers.add(t);
		
		if(containsHolds(t)){
			removeHolds(t);
		}
	}
	public void setRtpMode(short newMode){
		// Leaving DIRECT removes this group's queued event 92. Entering DIRECT replaces it with
		// one event delayed by KEEPALIVE_SEC * 1000 ms, so 30 seconds gives 30000 ms. Setting the
		// mode it already has does nothing.
		if(newMode != rtpMode){
			if(rtpMode == RTP_DIRECT){
				room.removeAllSameObjectEvents(92,this);
			}else if(newMode == RTP_DIRECT){
				room.removeAllSameObjectEvents(92,this);
				room.postEventDelay(new PbxEvent(92,null,this),Setting.KEEPALIVE_SEC * 1000);
			}
		}
		rtpMode = newMode;
	}
	public void addTalkerRtpRelay(Talker t)
	{
		// A talker that is already chatting is relayed again but not added a second time.
		if(talkers.contains(t)){
			if(Dump.DEBUG){
				Dump.out.debug("already exists",new TraceMethodCalls());
			}
			rtpRelay(t);
			return;
		}

		// Forces relay mode before the hold check, so the mode changes even when t only goes to
		// holds.
		toRtpRelayMode();
		
		if(t.isOnHoldWithPhaseThread()){
			if(false == containsHolds(t)){
				addHolds(t);
			}
			return;
		}
		
		rtpRelay(t);

		t.mxGroup = number;
		talkers.add(t);

		if(containsHolds(t)){
			removeHolds(t);
		}
	}

	/**
	 * The parameter shadows the field, so this.talkers is this group's list. Every listed talker
	 * is relayed and appended without a hold-state check or a duplicate check.
	 */
	public void addTalkersRtpHook(List talkers)
	{
		if(talkers == null || talkers.size() == 0){
			return;
		}

		toRtpRelayMode();

		for(int i=0; i<talkers.size(); i++){
			Talker t = (Talker)talkers.get(i);

			rtpRelay(t);

			t.mxGroup = number;
			this.talkers.add(t);

			if(containsHolds(t)){
				removeHolds(t);
			}
		}
	}

	public boolean removeTalker(Talker talker)
	{
		// A held talker is simply dropped from holds and true is returned, with no media or
		// recording changes.
		if(removeHolds(talker)){
			return true;
		}
		if(talkers.remove(talker) == false){
			return false;
		}
		talker.mxGroup = 0;
		autoStopRecordingWhenTalkerRemoved(talker);
		
		if(isRtpNone()){
			return true;
		}

		int tc = talkers.size();
		// If exactly two relay-free talkers remain, the leaver is detached and the remaining pair
		// switches to direct media.
		if(tc == 2){
			Talker one = (Talker)talkers.get(0);
			Talker two = (Talker)talkers.get(1);

			if( one.needsRtpRelay() == false &&
				false == two.needsRtpRelay()
			){
				leaveRtpHook(talker);
				joinDirectTwoTalkers(one,two);
				return true;
			}
		}

		if(tc >= 2){
			toRtpRelayMode();
		}

		leaveRtpHook(talker);
		// Each remaining talker whose main partner was the leaver, or was unset, is re-pointed to
		// another chatting main talker. If no other main talker remains, its partner is cleared.
		for(int i=talkers.size()-1; i>=0; i--){
			Talker t = (Talker)talkers.get(i);
			Talker et = t.talkerExMain;
			if(et != null && et != talker){
				continue;
			}
			et = getOneOfMainTalkers(t);
			if(et != null){
				t.setTheOtherTalkerAndReplace(et);
			}else{
				t.setExMainTalker(null);
			}
		}
		room.checkSendReInvite = true;
		return true;
	}
	public void removeTalkers(List tlist)
	{
		List actual = null;
		// The first pass drops held talkers. Only the rest are looked for in the chatting list.
		for(int i=tlist.size()-1; i>=0; i--){
			Talker t = (Talker)tlist.get(i);
			if(removeHolds(t) == false){
				if(actual == null){
					actual = new ArrayList(tlist.size());
				}
				actual.add(t);
			}
		}
		if(actual == null){
			return;
		}
	
		ArrayList removed = new ArrayList(8);

		for(int i=actual.size()-1; i>=0; i--){
			Talker t = (Talker)actual.get(i);
			if(talkers.remove(t)){
				t.mxGroup = 0;
				removed.add(t);
				autoStopRecordingWhenTalkerRemoved(t);
			}
		}
		
		if(isRtpNone()){
			return;
		}
		for(int i=0; i<removed.size(); i++){
			Talker t = (Talker)removed.get(i);
			rtpIdle(t);
		}

		// Direct mode survives only if exactly two talkers remain. For example, removing B from a
		// direct pair A and B leaves one talker, and the group moves to relay.
		if(isDirectMode()){
			if(talkers.size() != 2){
				toRtpRelayMode();
			}
			return;
		}
		
		// In relay mode, a remaining pair that can both go direct is switched to direct media.
		if(talkers.size() == 2){
			Talker one = (Talker)talkers.get(0);
			Talker two = (Talker)talkers.get(1);

			if( one.needsRtpRelay() == false &&
				false == two.needsRtpRelay()
			){
				joinDirectTwoTalkers(one,two);
			}
		}
	}
	public void removeAllChattingTalkers()
	{
		// Media and recording are torn down while the list is still intact, because the recording
		// hook reads the other chatting talkers.
		for(int i=talkers.size()-1; i>=0; i--){
			Talker t = (Talker)talkers.get(i);
			rtpIdle(t);
			autoStopRecordingWhenTalkerRemoved(t);
		}
		// Direct mode falls back to RELAY, not NONE. Setting RELAY still cancels the queued event
		// 92.
		if(isDirectMode()){
			setRtpMode(RTP_RELAY);
		}
		for(int i=talkers.size()-1; i>=0; i--){
			Talker t = (Talker)talkers.get(i);
			t.mxGroup = 0;
		}
		talkers.clear();
	}
	
	protected void leave(Talker talker)
	{
	}
	
	////////////////////
	
	public void leaveRtpHook(Talker talker)
	{
		if(Dump.DEBUG){
			Dump.out.debug("leaveRtpHook "+talker);
		}
		// Clears the main partner and the direct peer before detaching the talker from its
		// exchanger.
		talker.setExMainTalker(null);
		talker.phone.setDirectPhone(null);
		sendLeaveChat(room,talker);
	}
	
	/**caution: it is directMode -after- success*/
	protected void reinviteDirectTwoTalkers(Talker t,Talker one) {
		room.checkSendReInvite = true;

		// Both phones must accept each other as direct peers. If the first call fails, the second
		// is not made, and both are then cleared.
		if(
			t.phone.setDirectPhone(one.phone) == false ||
			one.phone.setDirectPhone(t.phone) == false
		){
			t.phone.setDirectPhone(null);
			one.phone.setDirectPhone(null);
			
			//failed
			t.setTheOtherTalkerAndReplace(one);
			one.setTheOtherTalkerAndReplace(t);
			setRtpMode(RTP_RELAY);
			
			sendJoinChat(room,number,t,false);
			sendJoinChat(room,number,one,false);
			return;
		}
		t.setExMainTalker(null);
		one.setExMainTalker(null);

		bDirectMedia = true;
		setRtpMode(RTP_DIRECT);
	}

	public void switchDirectModeIfPossible() {
		if ( talkers.size() == 2 ) {
			Talker one = (Talker)talkers.get(0);
			Talker two = (Talker)talkers.get(1);
			if ( one.needsRtpRelay() == false && two.needsRtpRelay() == false ) {
				joinDirectTwoTalkers(one,two);
			}
		}
	}

	/**
	 * Both talkers leave their exchangers before the re-invite. On success they stay detached,
	 * because direct media bypasses the exchangers.
	 */
	protected void joinDirectTwoTalkers(Talker t,Talker one){
Dump.out.debug("joinDirectTwoTalkers 1");
		sendLeaveChat(room,t);
		sendLeaveChat(room,one);
		reinviteDirectTwoTalkers(t,one);
	}
	
	public void rtpRelay(Talker t)
	{
		t.musicStop();
		// A Recorder is attached only while it is recording, and its main partner is left
		// untouched.
		if(t instanceof Recorder){
			if(((Recorder)t).isRecording()){
				sendJoinChat(room,number,t,false);
			}
		}else{
			Talker et = t.talkerExMain;
			
			if(et != null && false == talkers.contains(et)){
				et = null;
			}

			if(et == null){
				// A main talker is paired with another chatting main talker. That talker is paired
				// back, or to a third main talker, only if it lacks a valid partner itself.
				if(t.isMainTalker()){
					Talker tm = getOneOfMainTalkers(t);
					if(tm != null){
						t.setTheOtherTalkerAndReplace(tm);
						Talker tmm = tm.talkerExMain;
						if(tmm != null && false == talkers.contains(tmm)){
							tmm = null;
						}
						if(tmm == null){
							Talker oth = getOneOfMainTalkers(tm);
							if(oth != null){
								tm.setTheOtherTalkerAndReplace(oth);
							}else{
								tm.setTheOtherTalkerAndReplace(t);
							}
						}
					}
				}else{
					// A non-main talker copies the main partner of its top main talker.
					et = t.getTopMainTalker().talkerExMain;
					if(et != null){
						t.setExMainTalker(et);
					}
				}
			}

			t.phone.setDirectPhone(null);
			
			room.checkSendReInvite = true;
			sendJoinChat(room,number,t,false);
		}
		if(t instanceof Recorder){
			autoStartRecordingWhenNewRecorder((Recorder)t);
		}else{
			autoStartRecordingWhenTalkerAdded(t);
		}
	}
	public void rtpIdle(Talker t)
	{
		t.musicStop();

		leaveRtpHook(t);
	}
	
	//////////////////
	
	private static void sendJoinChat(Room room,byte bChatAudioEx,Talker t,boolean needSendStart_forEarly){
// Reads the talker's current exchanger number, where 0 means not attached.
if(Dump.DEBUG) Dump.out.debug("sendJoinChat t 1 " + t);

		// A talker already on the requested exchanger is left alone. A talker on the other
		// exchanger leaves it first.
		if(t.bChatAudioEx != 0){
			if(t.bChatAudioEx == bChatAudioEx){
				//already talking
				if(Dump.DEBUG) Dump.out.debug("sendJoinChat t is already talking " + t);
				return;
			}
			sendLeaveChat(room,t);
		}
		
		AudioExchanger ae;
		// The room's exchanger is created lazily under a class-wide lock, so two rooms or threads
		// racing here never create two exchangers for one slot.
		synchronized(MediaEx.class){
			if(bChatAudioEx == 1){
				if(room.ae1 == null){
					room.ae1 = AudioExchanger.getInstance();
				}
				ae = room.ae1;
			}else{
				if(room.ae2 == null){
					room.ae2 = AudioExchanger.getInstance();
				}
				ae = room.ae2;
			}
		}
	
		InviteHandlerBase h = t.phone.getSIPhandler();
		if(h == null){
			return;
		}
		h.muteOffRtpSender();
		h.muteOffRtpReceiver();

		h.setExListen(t.canListen());
		// The speak level is 0 when the talker cannot speak, 2 when it has a speak filter, and 1
		// otherwise.
		if(t.canSpeak()){
			if(t.hasSpeakFilter()){
				h.setExSpeak((short)2);
			}else{
				h.setExSpeak((short)1);
			}
		}else{
			h.setExSpeak((short)0);
		}
		
		// When needSendStart_forEarly is true, the sender start flag is left alone. When it is
		// false and there is no RTP sender, the method returns before the talker is attached or
		// marked.
		if(needSendStart_forEarly == false){
			RTPsenderExN p = (RTPsenderExN)h.getRtpSender();
			if(p == null){
				return;
			}
			p.setSendStart(true);
		}
		
if(Dump.DEBUG){
	Dump.out.debug("before add AudioExchanger="+ae.getExId()+";tid="+t.tid+";sid="+h.sid);
}

		ae.addHandler(h);
		
		// Marked only after addHandler, so a nonzero value means the handler was actually added.
		t.bChatAudioEx = bChatAudioEx;
	}
	
	public static void sendLeaveChat(Room room,Talker t) {
		// The marker decides which exchanger to leave. A talker with marker 0 is treated as
		// already detached.
		byte bChatAudioEx = t.bChatAudioEx;
		if(bChatAudioEx == 0){
			return;
		}
if(Dump.DEBUG) Dump.out.debug("sendLeaveChat t "+t);
		
		AudioExchanger ae;
		synchronized(MediaEx.class){
			if(bChatAudioEx == 1){
				ae = room.ae1;
			}else{
				ae = room.ae2;
			}
		}
		
		InviteHandlerBase h = t.phone.getSIPhandler();
		
		if(h != null){
			// Only a Recorder also mutes its sender. Other talkers only have their receiver muted.
			if(t instanceof Recorder){
				h.muteOnRtpSender();
			}
			h.muteOnRtpReceiver();
		}
		
		if(ae == null){
			Dump.out.error("could not find media exchanger!! :"+t.tid);
		}else if(h != null){
if(Dump.DEBUG){
	Dump.out.debug("before remove AudioExchanger="+ae.getExId()+";tid="+t.tid);
}
			ae.removeHandler(h);
if(Dump.DEBUG){
	Dump.out.debug("after remove handler2 "+ae);
}
		}
		
		// Reset even when no exchanger or handler was found, so a later join starts cleanly.
		t.bChatAudioEx = 0;
	}

	public void manualRecording(User u,boolean isOn) {
		Recorder recorder = u.recorder;
		if(recorder == null){
			return;
		}
		// Set before the early return, so even an unchanged on or off request switches the
		// recorder to manual and the automatic hooks then leave it alone.
		recorder.bManualMode = true;/*before if*/

		if(recorder.isRecording() == isOn){
			return;
		}
		if(isOn){
			// Recording starts only if the login succeeds. A recorder in a join-play group is
			// marked as recording but not attached here.
			if(FwService.evman.loginRecorder(recorder)){
				recorder.setRecording(true);
				if(!recorder.inJoinPlayGroup()) {
					sendJoinChat(room,number,recorder,false);
				}
			}
		}else{
			FwService.evman.logoutRecorder(recorder);
			recorder.setRecording(false);
			if(!recorder.inJoinPlayGroup()) {
				sendLeaveChat(room,recorder);
			}
		}
	}

	public void autoStartRecordingWhenNewRecorder(Recorder r){
if(Dump.out.isDebugEnabled()) Dump.out.debug("MediaEx.autoStartRecordingWhenNewRecorder() r="+r);
		if(r.isRecording()){
			return;
		}

		// With always-on recording or manual mode, the recorder starts unconditionally, subject
		// only to the login.
		if(Setting.CALL_RECORDING_ALWAYS || r.bManualMode){
			if(FwService.evman.loginRecorder(r)){
				r.setRecording(true);
				if(!r.inJoinPlayGroup()) {
					sendJoinChat(room,number,r,false);
				}
			}
if(Dump.out.isDebugEnabled()) Dump.out.debug("MediaEx.autoStartRecordingWhenNewRecorder() 2");
			return;
		}

		// Otherwise the owner's recording pattern is tested against every other chatting main
		// talker, and the first match starts recording.
		Talker ot = r.getMainTalker();
		if(ot == null){
if(Dump.out.isDebugEnabled()) Dump.out.debug("MediaEx.autoStartRecordingWhenNewRecorder() 3");
			return;
		}
		UserInfo oui = ot.getUserInfo();
		if(oui == null){
			Dump.out.error("User:"+ot.getUser()+" does not have her user info.");
			return;
		}
		String rec = oui.getRecordingPattern();

		int size = talkers.size();
		for(int i=0; i<size; i++){
			Talker t = (Talker)talkers.get(i);
			if(
				t.isMainTalker() &&
				t != ot &&
				shouldRecord(rec,t.getUriUser(),(t).isMediaServer())
			){
				if(FwService.evman.loginRecorder(r)){
					r.setRecording(true);
					if(!r.inJoinPlayGroup()) {
	if(Dump.out.isDebugEnabled()) Dump.out.debug("MediaEx.autoStartRecordingWhenNewRecorder() 4");
						sendJoinChat(room,number,r,false);
					}
				}
	if(Dump.out.isDebugEnabled()) Dump.out.debug("MediaEx.autoStartRecordingWhenNewRecorder() 5");
				return;
			}
		}
if(Dump.out.isDebugEnabled()) Dump.out.debug("MediaEx.autoStartRecordingWhenNewRecorder() 6");
	}
	public void autoStartRecordingWhenTalkerAdded(Talker t){
		// Always-on recording is started by the new-recorder hook, so this hook does nothing in
		// that case.
		if(Setting.CALL_RECORDING_ALWAYS){
			return;
		}
		if(t.isMainTalker() == false){
			return;
		}
		int size = talkers.size();
		String uuser = t.getUriUser();
		boolean isms = t.isMediaServer();
		
		// Each chatting recorder that is idle starts if it is manual, or if the new main talker
		// matches its owner's pattern.
		for(int i=0; i<size; i++){
			Talker rt = (Talker)talkers.get(i);
			if(!(rt instanceof Recorder)){
				continue;
			}
			Recorder r = (Recorder)rt;
			if(r.isRecording()){
				continue;
			}
			Talker ot = r.getMainTalker();
			if(ot == null){
				continue;
			}
			UserInfo oui = ot.getUserInfo();
			if(oui == null){
				Dump.out.error("User:"+ot.getUser()+" does not have her user info.");
				continue;
			}
			boolean doIt = r.bManualMode;
			if(doIt == false){
				doIt = shouldRecord(oui.getRecordingPattern(),uuser,isms);
			}
			if(doIt){
				if(FwService.evman.loginRecorder(r)){
					r.setRecording(true);
					if(!r.inJoinPlayGroup()) {
						sendJoinChat(room,number,r,false);
					}
				}
			}
		}
	}
	public void autoStopRecordingWhenTalkerRemoved(Talker t){
		// Under always-on recording, recorders are not stopped when talkers leave.
		if(Setting.CALL_RECORDING_ALWAYS){
			return;
		}
		if(t instanceof Recorder){
			return;
		}
		
		// A leaving user's own recorder stops unless it is manual.
		if(t.isUser()){
			Recorder r = ((User)t).recorder;
			if(r != null && r.bManualMode == false){
				if(r.isRecording()){
					FwService.evman.logoutRecorder(r);
					r.setRecording(false);
					if(false == r.inJoinPlayGroup()) {
						sendLeaveChat(room,r);
					}
				}
			}
		}
		int size = talkers.size();
		for(int i=0; i<size; i++){
			Talker rt = (Talker)talkers.get(i);
			if(!(rt instanceof Recorder)){
				continue;
			}
			Recorder r = (Recorder)rt;
			if(r.isRecording() == false){
				continue;
			}
			if(r.bManualMode){
				continue;
			}

			Talker ot = r.getMainTalker();
			if(ot == null){
				continue;
			}
			UserInfo oui = ot.getUserInfo();
			if(oui == null){
				Dump.out.error("User:"+ot.getUser()+" does not have her user info.");
				continue;
			}
			
			String rec = oui.getRecordingPattern();
	
			// Each other non-manual recorder keeps running only if some main talker other than the
			// leaver and the recorder's owner still matches the owner's pattern.
			boolean remained = false;
	
			for(int j=0; j<size; j++){
				Talker t2 = (Talker)talkers.get(j);
				if(
					t2.isMainTalker() &&
					t2 != t &&
					t2 != ot &&
					shouldRecord(rec,t2.getUriUser(),(t2).isMediaServer())
				){
					remained = true;
					continue;
				}
			}
			if(remained == false){
				FwService.evman.logoutRecorder(r);
				r.setRecording(false);
				if(false == r.inJoinPlayGroup()) {
					sendLeaveChat(room,r);
				}
			}
		}
	}

	/**
	 * Media servers never match unless CALL_RECORDING_MEDIA is set. An empty or null user never
	 * matches.
	 */
	protected static boolean shouldRecord(String recording,String fromUser,boolean isms){
		if(Setting.CALL_RECORDING_MEDIA == false  &&  isms){
			return false;
		}
		
		if(fromUser == null || fromUser.length() == 0){
			return false;
		}
		// Comma lists are checked in order and the first match decides, with a "!" prefix
		// excluding. For example, "!12*,1*" gives false for 123 and true for 145, while "1*,!12*"
		// gives true for 123.
		if(recording.indexOf(',') >= 0){
			String[] ptn_a = StringUtil.separateToArrayWithTrim(recording,',');
			for(int i=0; i<ptn_a.length; i++){
				if(ptn_a[i].startsWith("!")){
					if(StringUtilEx.matchWildcardString(fromUser,ptn_a[i].substring(1))){
						return false;
					}
				}else{
					if(StringUtilEx.matchWildcardString(fromUser,ptn_a[i])){
						return true;
					}
				}
			}
			return false;
		}
		// A single pattern that starts with "!" never matches anything.
		recording = recording.trim();
		if(recording.startsWith("!")){
			return false;
		}
		return StringUtilEx.matchWildcardString(fromUser,recording);
	}

	//////////////////
	
	public static void dialogRtpHook(Room room,byte media,Talker one,Talker two) throws Exception{
		sendJoinChat(room,media,one,false);
		sendJoinChat(room,media,two,false);
	}
	public static void earlyDialogRtpHook(Room room,byte media,Talker one,Talker two) throws Exception{
		// The first talker skips the sender start flag, which suits an early dialog.
		sendJoinChat(room,media,one,true);
		sendJoinChat(room,media,two,false);
	}
	public static void earlyDialogRtpHook(Room room,byte media,Talker one) throws Exception{
		// Skips the sender start flag when the phone is not outbound.
		sendJoinChat(room,media,one,one.phone.isOutbound() == false);
	}

	public void videoCtrl(Talker fromTalker,short subCmnd){
		// In direct mode the pair is split and re-paired according to subCmnd, then rejoined
		// through the exchanger in relay mode. Exactly two chatting talkers are assumed.
		if(isDirectMode()){
			Talker one = (Talker)talkers.get(0);
			if(one == fromTalker){
				one = (Talker)talkers.get(1);
			}
			fromTalker.phone.setDirectPhone(null);
			one.phone.setDirectPhone(null);
			switch(subCmnd){
			case 8:
			case 9:
				fromTalker.setTheOtherTalkerAndReplace(fromTalker);
				one.setTheOtherTalkerAndReplace(fromTalker);
				break;
			case 10:
				one.setTheOtherTalkerAndReplace(one);
				fromTalker.setTheOtherTalkerAndReplace(one);
				break;
			case 11:
				fromTalker.setTheOtherTalkerAndReplace(fromTalker);
				one.setTheOtherTalkerAndReplace(fromTalker);
				break;
			}
			room.checkSendReInvite = true;
			
			sendJoinChat(room,number,fromTalker,false);
			sendJoinChat(room,number,one,false);
			setRtpMode(RTP_RELAY);
			
			return;
		}
		if(talkers.size() <= 1){
			return;
		}
		switch(subCmnd){
		case 8:
		case 9:
			{
				// cget is the index of fromTalker's current partner in this list. When fromTalker
				// has no partner, cget stays -1 and nothing changes.
				int cget = -1;
				Talker oldSpkr = fromTalker.talkerExMain;
				if(oldSpkr == null){
					Talker acmrm = getOneOfMainTalkers(fromTalker);
					if(acmrm != null){
						oldSpkr = fromTalker;
					}
				}else{
					cget = talkers.indexOf(oldSpkr);
				}
				if(cget >= 0){
					Talker nextFrom = null;
					// Steps forward for 8 or backward for 9, wrapping around, and stops at the
					// first main talker. For example, with talkers [A, B, C], a partner at index 1
					// and code 8, index 2 is checked first, then 0.
					for(int i=0; i<talkers.size(); i++){
						if(subCmnd == 9){
							cget--;
							if(cget < 0){
								cget = talkers.size()-1;
							}
						}else{
							cget++;
							if(cget >= talkers.size()){
								cget = 0;
							}
						}
						Talker prevCandidate = (Talker)talkers.get(cget);
						if(prevCandidate.isMainTalker()){
							nextFrom = prevCandidate;
							break;
						}
					}

					if(nextFrom != null){
						fromTalker.setTheOtherTalkerAndReplace(nextFrom);
						room.checkSendReInvite = true;
					}
				}
			}
			break;
		case 10:
		case 11:
			{
				Talker nextFrom;
				// Code 10 points every other talker at fromTalker's partner, and code 11 points
				// them at fromTalker itself.
				if(subCmnd == 10){
					nextFrom = fromTalker.talkerExMain;
				}else{
					nextFrom = fromTalker;
				}
				for(int i=0; i<talkers.size(); i++){
					Talker tlkrt = (Talker)talkers.get(i);
					if(tlkrt != fromTalker){
						tlkrt.setTheOtherTalkerAndReplace(nextFrom);
						room.checkSendReInvite = true; 
					}
				}
			}
			break;
		}
	}
}
