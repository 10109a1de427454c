/*
 * Callback notified when a number is added to or removed from a user's forward list.
 */
package com.galvetix.pbx.vm;

import java.util.Properties;

public interface CallForwardingAddRemoveListener {
	public boolean eventAdded(String fromNumber, String usernumber, Properties userProp, String forward);
	public boolean eventRemoved(String fromNumber, String usernumber, Properties userProp, String forward);
}
