package com.galvetix.tel;

import com.galvetix.tel.sip.SipTelephone;

/**
 * This interface allows you to implement telephone call events.
 * Telephone Gateway uses this interface when it calls the handleCall method to make a call.
 * 
 *
 */
public interface CallEventListener{
	
	/**
	 * Specify how to handle ringing events.
	 * Telephone Gateway calls this method to control a ringing event if false is returned and
	 * it will then answer the request.
	 * If this method returns true, Telephone calls the dropCall method to terminate the call.
	 * @param ph a SipTelephone instance that received an INVITE request
	 * @param callinfo a <code>CallInfo</code> instance
	 * @return if <b>false</b> specified, Telephone automatically sends a response to the INVITE request
	 * (in other words, a 100-response will not be sent automatically)
	 */
	public boolean eventRinging(SipTelephone ph, CallInfo callinfo );
	
	
	/**
	 * Specify how to change voice codec.
	 * Telephone Gateway calls this method to change voice codec when Telephone receives target OK (talking and suspended call---transfer-----pickup transferred call)
	 * @param ph a SipTelephone instance
	 */
	public void changeTheOtherPartyCodec(SipTelephone ph );
	
}
