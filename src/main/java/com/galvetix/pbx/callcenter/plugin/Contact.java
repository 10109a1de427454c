package com.galvetix.pbx.callcenter.plugin;

import com.galvetix.pbx.fw.CallParameter;

/**
 * This interface represents the contact information for the outbound call,
 * used by {@link ContactList} object.
 * <div>This interface is used SimpleContact class in current release.</div>
 */
public interface Contact {
	/**
	 * Destination address that the dialer calls.
	 */
	String getTo();
	/**
	 * Caller address, also used as the owner user of the outbound talker.
	 */
	String getFrom();
	CallParameter getCallParameter();
}
