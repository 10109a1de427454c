/*
 * Appends the user's join_conf list to phoneforward, separated by a comma. For example, "101" and
 * "102,103" give "101,102,103"; an empty phoneforward simply becomes join_conf.
 */
package com.galvetix.pbx.plugin;

import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.Room;

import java.util.Properties;

/**
 * Conference  (basic)
 */
public class Conference extends UserCallPlugin {

	
	@Override
	protected void configure(int callcount, String incomingNumber, String conferenceName, UserInfo ui, String uri, Properties props, boolean queue, Room r) {
		String org = props.getProperty(PropKeys.PHONE_FORWARD, "");
		String fwds = props.getProperty(PropKeys.JOIN_CONF, "");
		if (org.length() == 0) {
			org = fwds;
		} else if (fwds.length() > 0) {
			org = org + "," + fwds;
		}
		// put
		props.setProperty(PropKeys.PHONE_FORWARD, org);
		
	}
	
	
}
