/*
 * Pair of callbacks for an added or removed forwarding rule, each given username, callerid, rule,
 * event properties and cfuid.
 */
package com.galvetix.pbx.media.plugin;

import java.util.Properties;

public interface CallForwardingAddRemoveListener_mt {
	
	public boolean eventAdded(String username, String callerid,
			String forwardingRule, Properties event_properties, String cfuid);
	
	public boolean eventRemoved(String username, String callerid,
			String forwardingRule, Properties event_properties, String cfuid);
	
}
