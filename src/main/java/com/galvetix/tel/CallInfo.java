package com.galvetix.tel;

/**
 * This object holds call information.
 * @see TelephoneInterface#getCallInfo()
 * 
 */
public class CallInfo
{
	protected String strFrom;
	protected String strTo;
	/**
	 * Zero until set; clone() carries it over together with From and To.
	 */
	protected int maxforwards=0;

	/**
	 * Creates a new instance of <code>CallInfo</code>.
	 */
	public CallInfo()
	{
		//EMPTY
	}
	
	/**
	 * Creates a new instance of <code>CallInfo</code>.
	 * @param strFrom Originator (sender)
	 * @param strTo Receiver (destination)
	 */
	public CallInfo(String strFrom, String strTo)
	{
		this.strFrom = strFrom;
		this.strTo = strTo;
	}

	/**
	 * Sets the originator information (From field).
	 * @param strFrom Originator (sender).
	 */
	public void setFrom(String strFrom){
	    this.strFrom=strFrom;
	}
	/**
	 * Returns the originator information.
	 * @return the value of the From field
	 */
	public String getFrom(){
	    return strFrom;
	}
	/**
	 * Sets the receiver information.(To field)
	 * @param strTo Receiver(destination).
	 */
	public void    setTo(String strTo){
	    this.strTo=strTo;
	}
	/**
	 * Returns the information about the receiver (To field)
	 * @return the value of the To field
	 */
	public String getTo(){
	    return strTo;
	}

	/**
	 * Returns a copy of this object.
	 */
	public Object clone(){
		// Builds a fresh instance through the setters rather than super.clone(), so a subclass's
		// fields are not copied and the result is always a plain CallInfo.
		CallInfo info=new CallInfo();
		info.setFrom(strFrom);
		info.setTo(strTo);
		info.setMaxForwards(maxforwards);
		return info;
	}

	/**
	 * Sets the Max-Forwards information.
	 * (valid only when certain TelephoneCallTypes are specified)
	 * @param num Max-Forwards Value.
	 */
	public void    setMaxForwards(int num){
	    this.maxforwards=num;
	}
	/**
	 * Returns the Max-Forwards information.
	 * (valid only when certain TelephoneCallTypes are specified)
	 * @return the value of the Max-Forwards field
	 */
	public int getMaxForwards(){
	    return maxforwards;}
}
