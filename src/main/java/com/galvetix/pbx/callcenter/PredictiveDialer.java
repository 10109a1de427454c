/*
 * Runs outbound predictive dialing for an ACD group. startDialing checks the licence and the
 * group, loads the callee ring time and starts a DialAgent thread. That thread pulls contacts from
 * conList and places each one as a talker in a new room while the number of contact legs still
 * ringing stays below a limit scaled from available operators. The same DialAgent listens to every
 * room it creates: event type 2 on a contact leg brings in an operator talker, and on room end it
 * records results, frees calling slots and schedules acdGroup.changeAvailable for that operator
 * after delaySeconds.
 */
package com.galvetix.pbx.callcenter;

import com.galvetix.pbx.callcenter.plugin.Contact;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.UserInfoEx;
import com.galvetix.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TimerTask;

public class PredictiveDialer extends Dialer {
	/**
	 * Maps a room id, as a decimal string, to the extension of the operator added to that room;
	 * eventEnd removes the entry to decide whether to schedule the operator delay task.
	 */
	private HashMap roomTracker = new HashMap();
	protected float multiplier = 1.5f;
	protected int minimumOperators = 4;
	
	// keep track of all Contact Talkers that are calling out and haven't been punched through to the operator
	protected HashSet setTalkerCalling = new HashSet();
	/**
	 * -1 means no override; startDialing sets it from dialer.callee.ringertime only when that
	 * value is zero or more, and the dial loop then applies it to each contact talker.
	 */
	protected int calleeRingerTime = -1;

	public PredictiveDialer() {
	}
	
	public PredictiveDialer(String dialerName) {
		this.dialerName = dialerName;
	}
	
	public void setMultiplier(float multiplier) {
		this.multiplier = multiplier;
	}

	public void setMinimumOperators(int minimumOperators) {
		this.minimumOperators = minimumOperators;
	}
	
	/**
	 * Gives the limit compared against setTalkerCalling.size(). Up to minimumOperators, the limit
	 * equals the available operator count; above it, the excess is scaled by multiplier and
	 * truncated, e.g. 10 operators with 4 and 1.5 gives (10-4)*1.5+4 = 13, and 5 operators gives
	 * 5.5, truncated to 5.
	 */
	protected int getMaxConcurrentCalls() {
		int totalops = acdGroup.totalAvailableOps();
		// operators above the minimum are scaled by the multiplier
		if(totalops > minimumOperators) {
			totalops = (int)((totalops-minimumOperators)*multiplier + minimumOperators);
		}
		
		return totalops;
	}

	public String startDialing() {
		if(!UserManager.isDialer()) {
			Dump.out.debug("Use of Dialer prohibited by license.");
			return "Error: Use of Dialer prohibited by license.";
		}

		if(acdGroup == null) {
			Dump.out.debug("Dialer requires an ACD Group.");
			return "Error: Dialer requires an ACD Group.";
		}

		// The check and the set of isDialing happen under the dialer's lock, so two concurrent
		// calls cannot both start a DialAgent; the second one gets the running error.
		synchronized(this) {
			if(isDialing == true) {
				return "Error: Dialer is currently running.";
			}
			isDialing = true;
		}
		
		// callee ringer time
		String calleeRingTime = aMgr.sb.roomman.tm.prop.getProperty("dialer.callee.ringertime");
		if (calleeRingTime != null) {
			calleeRingTime = calleeRingTime.trim();
			int timeVal = StringUtil.toInt(calleeRingTime, -1);
			if (timeVal >= 0) {
				this.calleeRingerTime = timeVal;
			}
		}

		(new DialAgent()).start();

		return "Success: Dialer started.";
	}

	/**
	 * The DialAgent loop sees the cleared flag at its next check, drops the contact it holds
	 * without dialing it, and calls conList.stop() again on exit.
	 */
	public void stopDialing() {
		isDialing = false;
		conList.stop();
	}

	class DialAgent extends Thread implements PbxEvent.EventListener {
		public void run() {
			if(!UserManager.isDialer()) {
				Dump.out.debug("Use of Dialer prohibited by license.");
				return;
			}

			Dump.out.debug("Spawned new DialAgent Thread.");
			Contact contact = null;
			Talker cttalker = null;

			// Each outer pass takes one contact, and the inner loop polls every 500 ms,
			// recomputing the limit, until a slot is free or dialing stops. continue nextContact
			// moves on whether or not the call was placed. A break from the inner loop (dialer no
			// longer registered with aMgr, or sleep interrupted) reaches the break after it and
			// ends the thread.
			nextContact:
			while(isDialing && ((contact = conList.getNext()) != null)) {

				/*
				 * Wait until the number of calls in progress is below the maximum, then dial the contact
				 */
				int maxconcurrentcalls = getMaxConcurrentCalls();
				Dump.out.debug("Max Concurrent Calls for dial agent is "+maxconcurrentcalls);
				while(true) {
					if(!isDialing || (setTalkerCalling.size() < maxconcurrentcalls)) {
						if(!aMgr.checkHasDialer(PredictiveDialer.this)) {
							break;
						}
						if(isDialing) {
							// place a simulated 3-way call
							try {
							// create and setup the new talker
								cttalker = aMgr.sb.roomman.tm.getTalkerWithAttrib(contact.getTo(), contact.getFrom());
								cttalker.setOwnerUser(contact.getFrom());
								cttalker.setRingingCounterOnOff(true);
								// Join status 104 marks this talker as a contact leg;
								// eventBeforeExec connects an operator only for event type 2 on a
								// talker with that status.
								cttalker.setJoinStatus((short)104);
								Room room = aMgr.sb.roomman.createTalkingRoom((short)310, cttalker);
								room.addEventListener(DialAgent.this);
								// The Contact and call parameter go on both the room and the
								// talker, so the handlers can fetch the Contact by class from
								// either one.
								room.setObject(contact.getCallParameter());
								cttalker.setObject(contact.getCallParameter());
								cttalker.setObject(contact);
								room.setObject(contact);
								
								// When the talker has user info, the ring time is set there;
								// otherwise it travels as a UserInfoEx attached to the talker.
								if(calleeRingerTime >= 0) {
									UserInfo uf = cttalker.getUserInfo();
									if(uf != null) {
										uf.setRingerTime(calleeRingerTime, false);
										
									} else {
										UserInfoEx ufex = new UserInfoEx();
										ufex.ringertime = String.valueOf(calleeRingerTime);
										cttalker.setObject(ufex);
									}
								}
								
								// Only a successful entry counts the call and occupies a slot in
								// setTalkerCalling; a failed entry or an exception still moves on
								// to the next contact.
								if(room.enterRoom(cttalker, (cttalker.isUser()) ? cttalker.getUserInfo().getMaxSessionCount() : -1, true)) {
									synchronized(this) {
										concurrentCnt++;
										setTalkerCalling.add(cttalker);
									}
									room.postEvent(new PbxEvent(9, cttalker, null));
								}
							} catch (Exception e) {
								Dump.out.error(e.toString());
							} 
						}
						continue nextContact;
					}

					// wait a while
					try {
						Thread.sleep(500L);
						maxconcurrentcalls = getMaxConcurrentCalls();
					} catch (InterruptedException e) {
						Dump.out.error(e.toString());
						break;
					}
				} // end while
				break;
			} // end while

			conList.stop();

		} // end run()

		/*
		 * PbxEvent.EventListener overrides begin
		 */
		public boolean eventBeforeExec(Object obj, PbxEvent evt) {
			Room room = null;
			try {
				Operator operator = null;
				Talker cttalker = null;
				room = (Room)obj;

				// when the contact talker finishes, record the call result
				if(evt.type == 12) {
					synchronized(this) {
						setTalkerCalling.remove(evt.talker);
					}
					Contact contact = (Contact)room.getObjectByInstance(Contact.class);
					// A zero phase time 4 is passed as isBeforeTalking, and an sEndTalking of -1
					// as isOtherDisconnect. Removing the Contact afterwards keeps eventEnd from
					// reporting the same contact a second time.
					boolean isBeforeTalking = evt.talker.getPhaseTime(4) == 0L;
					boolean isOtherDisconnect = evt.talker.sEndTalking == -1; 
					if (contact != null) {
						conList.setResult(contact, isBeforeTalking, isOtherDisconnect, evt.talker.responsecode);
						room.removeObject(contact.getClass());
					}
				}

				// Connect any talker status calls to the operator and page if turned on
				if(evt.type != 2 || evt.talker.getJoinStatus() != 104) {
					return true;
				}

				// Removing the leg here frees a dialing slot as soon as the operator is being
				// connected, not when the call ends.
				synchronized(this) {
					setTalkerCalling.remove(evt.talker);
				}
				operator = acdGroup.getOperator();
	 
				// The operator talker targets the operator's extension with the contact's URI user
				// as the other attribute. Join status 106 keeps it from being treated as a contact
				// leg, and it carries this DialAgent and the Contact.
				cttalker = aMgr.sb.roomman.tm.getTalkerWithAttrib(operator.getExtension(), evt.talker.getUriUser());
				cttalker.setJoinStatus((short)106);
				cttalker.setObject(DialAgent.this);
				
				Contact contact = (Contact)evt.talker.getObjectByInstance(Contact.class);
				if (contact != null) {
					cttalker.setObject(contact);
				}

				// Paging is on unless the page property is set to something other than true.
				if(prop.getProperty("page", "true").equals("true")) {
					// Set page on
					cttalker.setFunctionChar('p');
				}

				if(room.enterRoom(cttalker, (cttalker.isUser()) ? cttalker.getUserInfo().getMaxSessionCount() : -1, false)) {
					room.postEvent(new PbxEvent(9, cttalker, null));
				}

				// Recorded after the operator joins, keyed by room id, so eventEnd can hand the
				// extension to DelayTimerTask.
				roomTracker.put(""+room.roomid, operator.getExtension());
			} catch (Exception e) {
				Dump.out.error("", e);
				// Any exception is logged and the room is finished; the method still returns true.
				room.finish();
			}

			return true;
		}

		public void eventAfterExec(Object obj, PbxEvent evt) {
		}
		
		public void eventEnd(Object obj) {
			Room room = (Room) obj;

			Contact contact = (Contact)room.getObjectByInstance(Contact.class);
			boolean isBeforeTalking = true;
			boolean isOtherDisconnect = false;
			if (contact != null) {
				// A Contact still on the room means no type-12 result was recorded, so the call is
				// reported as ended before talking, with response code 487.
				conList.setResult(contact, isBeforeTalking, isOtherDisconnect, (short)487);
				room.removeObject(contact.getClass());
			}

			long roomid = room.roomid;
			
			synchronized(this) {
				// Drops every leg that belonged to this room or has finished, so slots are not
				// held by legs that never produced event 2 or 12.
				for(Iterator it = setTalkerCalling.iterator(); it.hasNext();) {
					Talker t = (Talker)it.next();
					if(t.getRoom() == obj || t.isFinished() == true) {
						it.remove();
					}
				}
			}

			// With an operator entry, concurrentCnt is decremented only when the delay task runs;
			// without one, it is decremented here right away.
			String opExtension = (String)roomTracker.remove(""+roomid);
			if(opExtension != null) {
				// For example, a delaySeconds of 5 schedules the task 5000 ms from now.
				long mstimeout = delaySeconds*1000L;
				Date delay = new Date(System.currentTimeMillis() + mstimeout);
				TimerTask task = new DelayTimerTask(opExtension);
				room.roomman.sv.timer.schedule(task, delay);
			} else {
				synchronized(this) {
					concurrentCnt--;
				}
			}
		}

		public void eventBegin(Object obj) {
		}
		/*
		 * PbxEvent.EventListener overrides end
		 */

		class DelayTimerTask extends TimerTask {
			String extension = "";
			public DelayTimerTask(String opExtension) {
				this.extension = opExtension;
			}
			
			/**
			 * Makes the operator's extension available through acdGroup and then decrements
			 * concurrentCnt; any Throwable, even one from logging, is swallowed so that nothing
			 * escapes run.
			 */
			public void run() {
				try {
					acdGroup.changeAvailable(extension);
					synchronized(this) {
						concurrentCnt--;
					}
				} catch (Throwable e) {
					try { Dump.out.error("", e); } catch (Throwable ee) {}
				}
			}
		}

	}
}
