/*
 * Supplies a ContactList whose getNext always yields a new contact built from the same two fixed
 * strings and whose setResult stores the outcome on that contact.
 */
package com.galvetix.pbx.callcenter.plugin;

import com.galvetix.pbx.callcenter.Dialer;

/**
 * Temporary test implementation for ContactList.
 * This provides same number for "From"
 */
public class TestList implements ContactList {
	private int counter = 100;

	public void initialize(Dialer dialer, String[] params ) {
	}

	public Contact getNext() {
		String n = ""+(++counter);
		if(counter >= 112) {
			counter = 100;
		}
		
		// getNext never returns null, so a dialer loop driven by this list ends only when dialing
		// is stopped.
		return new TestContact("127", "125"); 
	}

	public long getCount() {
		return 1;
	}

	/**
	 * Any Contact not created by getNext fails the cast with a ClassCastException.
	 */
	public void setResult(Contact contact, boolean isBeforeTalking, boolean isOtherDisconnect, short responseCode) {
	 ((TestContact)contact).responseCode = responseCode;
	 ((TestContact)contact).isBeforeTalking = isBeforeTalking;
	 ((TestContact)contact).isOtherDisconnect = isOtherDisconnect;  
	}
	
	public void stop() {
	}
}
