package com.galvetix.tel;

/**
 * Provides the data necessary for SipTelephone.call().
 * @see TelephoneInterface#call(CallParam)
 * 
 *
 */
public class CallParam
{
    protected String strAddress;
    /**
     * Holds whatever value the constructor or setTimeout() is given; despite the name, the
     * parameter docs describe it in seconds.
     */
    protected int nWaitTimeMills;
    protected String strMyAddress;

    /**
     * Creates a new instance of <code>CallParam</code>.
     */
    public CallParam()
    {
        // EMPTY
    }
    
    /**
     * Creates a new instance of <code>CallParam</code>.
     * @param address SIP phone number, IP address, host name, etc.
     * @param timeout Seconds until the RTP packet can be sent.
     */
    public CallParam(String address, int timeout)
    {
        this.strAddress = address;
        this.nWaitTimeMills = timeout;
    }

    /**
     * Returns the dialing number set by this instance.
     * @return Dialing number
     */
    public String getDialNumber()
    {
        // Only the first colon counts: for "sip:100@host" the dial number is "100@host". A null
        // address throws NullPointerException here.
        int i = strAddress.indexOf(":");
        if(i < 0)
        {
            return strAddress;
        }
        else
        {
            return strAddress.substring(i+1);
        }
    }
    
    /**
     * Returns the entire address set by this instance.
     * @return address
     */
    public String getAddress()
    {
        return strAddress;
    }
    
    /**
     * Sets the entire address set by this instance.
     * @param address address
     */
    public void setAddress(String address)
    {
        strAddress = address;
    }
    
	/**
	 * Returns the value set for Timeout.
	 * @return Timeout
	 */
    public int getTimeout()
    {
        return nWaitTimeMills;
    }
    
	/**
	 * Sets the value set for Timeout.
     * @param timeout seconds until the RTP packet can be sent.
	 */
    public void setTimeout(int timeout)
    {
        nWaitTimeMills = timeout;
    }
    
	/**
	 * Sets the address of the call originator (SIP phone number, IP address, host name, etc.)
	 * @param myaddress (SIP phone number, IP address, host name, etc.)
	 */
    public void setMyAddress(String myaddress)
    {
        strMyAddress = myaddress;
    }
    
	/**
	 * Returns the address of the call originator (SIP phone number, IP address, host name, etc.)
	 * @return address
	 */
    public String getMyAddress()
    {
        return strMyAddress;
    }
	
	/**
	 * Returns if the remote party should return the response immediately or not.
	 * @return if isCallAsync returns a false value, the remote party will return
	 * the response after completion of its internal process.
	 * If it returns a true value, the remote party will return the response immediately.
	 */
	public boolean isCallAsync()
	{
		// Always false in this class, so CoreTelephone.call() starts connect-time tracking as soon
		// as call0() succeeds.
		return false;
	}

}
