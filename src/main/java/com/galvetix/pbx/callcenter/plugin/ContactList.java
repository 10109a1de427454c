package com.galvetix.pbx.callcenter.plugin;

import com.galvetix.pbx.callcenter.Dialer;

/**
 * This interface is for getting next contact information from the list
 * by its Dialer object, and setting the call result to the list.
 */
public interface ContactList {
	/**
	 * Dialer object calls this method for initializing the object.
	 * @param dialer Dialer object
	 * @param parameters optional parameter strings
	 */
	void initialize( Dialer dialer, String[] parameters );
	
	/**
	 * Dialer object calls this method, and gets a next {@link Contact} object from the list.
	 * @return next contact information
	 */
	Contact getNext();
	
	/**
	 * Dialer object calls this method for setting the call result.
	 * This method is called by Dialer's internal thread.
	 * Synchronization must be made by the implementation class if necessary
	 * @param contact contact information
	 * @param isBeforeTalking flag means whether the call was done before call-setup
	 * @param isOtherDisconnect flag means whether the call is disconnected by the outbound side
	 * @param responseCode SIP error code if the call was not done
	 */
	void setResult(Contact contact, boolean isBeforeTalking, boolean isOtherDisconnect, short responseCode);
	
	/**
	 * Dialer object calls this method for stop the dialing operation.
	 * This method is called when Dialer is terminated.
	 * @see Dialer
	 */
	void stop();
}
