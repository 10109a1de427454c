package com.galvetix.pbx.plugin;

import com.galvetix.lite.AryLst;
import com.galvetix.lite.Utl;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.Room;
import com.galvetix.util.StringUtil;

import java.util.Properties;

/**
 * ForwardSwitch  (basic)
 */
public class ForwardSwitch extends UserCallPlugin {
	
	/**
	 * Offset added to callcount for cyclic selection. It grows each time a busy destination is
	 * skipped, so later calls shift too.
	 */
	protected int inc = 0;
	
	@Override
	public boolean callQueue(java.util.Properties props) {
		
		// Queuing applies only when both queuing and round robin are enabled and queuingtime is
		// positive.
		if(tm.tnt_CALL_QUEUING){

			if(tm.tnt_ROUNDROBIN_TOPDOWN){
				// valid or not ?
				return StringUtil.toInt(props.getProperty("queuingtime"), 0) > 0;
			}else{
				return false; 
			}
			
		}else{
			return false; 
		}
		
	}
	
	
	@Override
	protected void configure(int callcount, String incomingNumber, String calleeNumber, UserInfo ui, String fromURI, Properties props, boolean queue, Room r) {
		// simply
		//
		// properties are overwritten in case of call queuing patterns.
		//

		if (!this.tm.tnt_ROUNDROBIN_TOPDOWN) {
			props.setProperty(PropKeys.PHONE_FORWARD, "!");
			
			props.setProperty(PropKeys.NOANSWER_FORWARD_VOICEMAIL, "false");
			props.setProperty(PropKeys.NOANSWER_FORWARD, "");
			props.setProperty(PropKeys.BUSY_FORWARD_VOICEMAIL, "false");
			props.setProperty(PropKeys.BUSY_FORWARD, "");
			
			props.setProperty("checkqueue", "false");
			props.setProperty("enterqueue", "false");
			return;
		}
		
		

		int mode = configureSub(callcount, incomingNumber, calleeNumber, ui, props, queue, r);
		
		// if check queue is not necessary ...
		int ringtime = StringUtil.toInt(props.getProperty("queuingtime"), 0);
		// With queuingtime 0, or with queuing disabled, both queue flags are forced off. A
		// positive time then overrides them by mode.
		if(ringtime == 0 || !tm.tnt_CALL_QUEUING) {
			props.setProperty("checkqueue", "false");
			props.setProperty("enterqueue", "false");
		} 
		if(ringtime > 0) {
			switch(mode) {
				case -1:
					// forward
					props.setProperty("checkqueue", "false");
					props.setProperty("enterqueue", "true");
					break;
				case 0:
					// no, forward
					props.setProperty("checkqueue", "true");
					props.setProperty("enterqueue", "false");
					break;
				default:
					// NG
					props.setProperty("checkqueue", "false");
					props.setProperty("enterqueue", "false");
					break;
			}

		}

		// Busy handling copies whatever no-answer forwarding configureSub left in place.
		props.setProperty(PropKeys.BUSY_FORWARD_VOICEMAIL, props.getProperty(PropKeys.NOANSWER_FORWARD_VOICEMAIL, "false"));
		props.setProperty(PropKeys.BUSY_FORWARD, props.getProperty(PropKeys.NOANSWER_FORWARD, ""));
		
	}
	

	/**
	 * @return -2: not switched (no forwards or call queuing)
	 *         -1: last or single destination
	 *         otherwise: index of the selected destination
	 */
	protected int configureSub(int callcount, String incomingNumber, String calleeNumber, UserInfo ui, Properties props, boolean queue, Room r) {
		// Selects one destination from the comma list in phoneforward and rewrites phoneforward
		// and ringertime. Empty entries and entries starting with '!' are ignored.
		if (Dump.DEBUG)Dump.out.debug(""+callcount+";"+incomingNumber+"'"+calleeNumber);
		String fwds = props.getProperty(PropKeys.PHONE_FORWARD);
		String mode = props.getProperty("switchmode", "cyclic");
		
		if (fwds == null || fwds.length() == 0) {
			// none
			return -2;
		}
		
		if (Dump.DEBUG)Dump.out.debug(""+fwds+":"+r);
		//	now
		
		
		AryLst alfwds = new AryLst(6);
		StringUtil.separate(alfwds, fwds, ",");
		// NG items
		for(int ii = 0; ii < alfwds.size(); ii++) {
			String test = ((String) alfwds.get(ii)).trim();
			if (test.length() == 0 || test.charAt(0) == '!') {
				// The index is stepped back after a removal so the next item is not skipped.
				alfwds.remove(ii--);
			}
			
		}
			
		//

		
		
		if(queue) {
			// call queuing
			
			if(!"ascending".equals(mode) && alfwds.size() > 1) {
				// discard the first one
				AryLst alNext = new AryLst(alfwds.size());
				// In queuing mode, the list is rotated so it starts at (callcount + inc) % size.
				// For example, with 3 entries and callcount 4, it starts at index 1.
				Utl.shiftStartIndex(alfwds, (callcount + inc) % alfwds.size(), alNext);
				if (Dump.DEBUG)Dump.out.debug(""+callcount+"||"+StringUtil.join(alfwds, ",") + "|" + StringUtil.join(alNext, ","));
				// left items --> forward
				props.setProperty(PropKeys.PHONE_FORWARD, StringUtil.join(alNext, ","));
			}
			// NO, yet
			return -2;
			
		}
		
		if(alfwds.size() <= 1) {
			return -1;
		}
		
				
		// The room's stored Integer is the last index tried. Each new configure call on the same
		// room moves on by one and wraps to 0.
		String[] fws = new String[alfwds.size()];
		alfwds.toArray(fws);
		
		
		String[] times = StringUtil.separateToArrayWithTrim(props.getProperty(PropKeys.RINGER_TIMES), ',');
		int limit = 0;
		int start = 0;

		
		if(r != null) {
			Integer iidx = (Integer) r.getObject(Integer.class);
			if (Dump.DEBUG)Dump.out.debug(""+iidx);
			if(iidx != null) {
				start = iidx.intValue();
				start++;
				if(fws.length <= start) {
					start = 0;
				}
			}
			r.setObject(new Integer(start));
		}
		
		for(int ii = 0; ii < fws.length; ii++) {
			limit = start;
			
			if("ascending".equals(mode)) {
			
				// f(callcount) = callcount
				
				if(start < fws.length) {
					// SKIP ?
					synchronized (r.roomman.tm.hcount) {
						// Destinations with a non-zero hcount are treated as busy and skipped.
						if(0 != r.roomman.tm.hcount.getCount(fws[start])) {
							start++;
							continue;
						}
					}
					
					//also
					r.setObject(new Integer(start));
	
					// put forward
					props.setProperty(PropKeys.PHONE_FORWARD, fws[start]);
					
					// Every destination but the last forwards no answer back to this plugin's
					// user, so the next call tries the next entry. The last one returns -1 and
					// keeps the user's own no-answer forwarding.
					if(start != fws.length - 1) {
						// not the last
						props.setProperty(PropKeys.NOANSWER_FORWARD_VOICEMAIL, "false");
						props.setProperty(PropKeys.NOANSWER_FORWARD, this.getUser());
					} else {
						limit = -1;
					}
					
					// Ringer time is taken per index, falls back to the last listed value, and
					// otherwise uses the default of 20.
					if (times != null && times.length > start) {
						props.setProperty(PropKeys.RINGER_TIME, times[start]);
						return limit;
					} else if (times != null && times.length > 0) {
						props.setProperty(PropKeys.RINGER_TIME, times[times.length - 1]);
						return limit;
					} else {
						props.setProperty(PropKeys.RINGER_TIME, PropKeys.RINGER_TIMES_DEFAULT);
						return limit;
					}
				} else {
					
					if (times != null && times.length > start) {
						props.setProperty(PropKeys.RINGER_TIME, times[start]);
					} else if (times != null && times.length > 0) {
						props.setProperty(PropKeys.RINGER_TIME, times[times.length - 1]);
					} else {
						props.setProperty(PropKeys.RINGER_TIME, PropKeys.RINGER_TIMES_DEFAULT);
					}
					return -1;
				}
				
			} else {
				// f(callcount) = (callcount + inc) % fws.length
				int next = (callcount + inc) % fws.length;
				if(start < fws.length) {
					// SKIP ?
					synchronized (r.roomman.tm.hcount) {
						if(0 != r.roomman.tm.hcount.getCount(fws[next])) {
							start++;
							inc++; // next call
							continue;
						}
					}
				
					//also
					r.setObject(new Integer(start));
					
					// put forward
					props.setProperty(PropKeys.PHONE_FORWARD, fws[next]);
					
	
					if(start != fws.length - 1) {
						// not the last
						props.setProperty(PropKeys.NOANSWER_FORWARD_VOICEMAIL, "false");
						props.setProperty(PropKeys.NOANSWER_FORWARD, this.getUser());
					} else {
						limit = -1;
					}
					
					if (times != null && times.length > next) {
						props.setProperty(PropKeys.RINGER_TIME, times[next]);
						if (Dump.DEBUG)Dump.out.debug("ringertime"+times[next]);
						return limit;
					} else if (times != null && times.length > 0) {
						props.setProperty(PropKeys.RINGER_TIME, times[times.length - 1]);
						if (Dump.DEBUG)Dump.out.debug("ringertime"+times[times.length - 1]);
						return limit;
					} else {
						props.setProperty(PropKeys.RINGER_TIME, PropKeys.RINGER_TIMES_DEFAULT);
						if (Dump.DEBUG)Dump.out.debug("ringertime"+PropKeys.RINGER_TIMES_DEFAULT);
						return limit;
					}

				} else {
					
					if (times != null && times.length > next) {
						props.setProperty(PropKeys.RINGER_TIME, times[next]);
						if (Dump.DEBUG)Dump.out.debug("ringertime"+times[next]);
					} else if (times != null && times.length > 0) {
						props.setProperty(PropKeys.RINGER_TIME, times[times.length - 1]);
						if (Dump.DEBUG)Dump.out.debug("ringertime"+times[times.length - 1]);
					} else {
						props.setProperty(PropKeys.RINGER_TIME, PropKeys.RINGER_TIMES_DEFAULT);
						if (Dump.DEBUG)Dump.out.debug("ringertime"+PropKeys.RINGER_TIMES_DEFAULT);
					}
					return -1;
				}
			}
		}
			
		// NG
		props.setProperty(PropKeys.PHONE_FORWARD, "!");
		return -1;
	}

}
