/*
 * Base for per-user call plugins. init stores the user name and TalkerManager, which
 * saveProperties needs. The public configure numbers calls and hands them, with the user's
 * properties, to the subclass configure.
 */
package com.galvetix.pbx.plugin;

import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.Phase;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.TalkerManager;

import java.util.Properties;

/**
 * USER Call configure (basic)
 */
public abstract class UserCallPlugin extends PluginBase {

	private String username;

	public String getUser() {
		return username;
	}


	/**
	 * Property names that subclasses read and set in the user's properties.
	 */
	public interface PropKeys {
		String PHONE_FORWARD = "phoneforward";
		String NOANSWER_FORWARD = "noanswerforward";
		String NOANSWER_FORWARD_VOICEMAIL = "noanswerforward.voicemail";
		String BUSY_FORWARD = "busyforward";
		String BUSY_FORWARD_VOICEMAIL = "busyforward.voicemail";
		String VOICEMAIL = ".voicemail";
		String ORIGINAL_NOANSWER_FORWARD = "noanswerforward_org";
		String RINGER_TIME = "ringertime";
		String RINGER_TIMES = "ringertimes";
		String RINGER_TIMES_DEFAULT = "20";
		String JOIN_CONF = "join_conf";
	}

	
	private int callcount = 0;
	
	protected abstract void configure(int callcount, String incomingNumber, String calleeNumber, UserInfo ui, String fromURI, Properties ext, boolean queue, Room r);
	
	/**
	 * The count increments only when b is false; the first counted call gets 0, and calls with b
	 * true always get 0.
	 */
	public final void configure(String incomingNumber,
		String calleeNumber,
		UserInfo userInfo,
		String fromURI,
		boolean b,
		boolean queue,
		Room r) {
		
		int count = 0;
		if(!b) {
			synchronized(this) {
				count = this.callcount++;
			}
		}
		this.configure(count, incomingNumber, calleeNumber, userInfo, fromURI, userInfo.getProperties(), queue, r);
		return;
	}
	
	/**
	 * Saves nothing when tm has no UserInfo for this user.
	 */
	protected void saveProperties(Properties props) {
		UserInfo userInfo = tm.getUserInfo(this.username);
		if(userInfo != null){
			userInfo.saveProperties(tm.getUserPropertiesFileName(this.username),props);
		}
	}
	
	
	protected Phase exPhaseIncomming() {
            return null;
        }
	

	
	public TalkerManager tm;
	
	
	public void init(String user, TalkerManager tm) {
		this.username = user;
		this.tm = tm;
	}

	
	protected void release() {
	}
	
	
	/**
	 * Returns false unless a subclass overrides it.
	 */
	public boolean callQueue(Properties props) {
		return false;
	}
	
	
	


}
