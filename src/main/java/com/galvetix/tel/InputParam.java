package com.galvetix.tel;

public class InputParam{

	protected int nMaxCount;
	protected int nTimeoutMillis;
	/**
	 * -1 by default; its use is left to the implementation.
	 */
	protected int nOneMoreInputTimeoutMillis = -1;
	/**
	 * "#" ends input by default.
	 */
	protected String strTerminatChars = "#";
	
	public InputParam(int nMaxCount, int nTimeoutSec){
		this.nMaxCount = nMaxCount;
		// The value is stored as given, though the parameter name says seconds and the field name
		// says milliseconds.
		this.nTimeoutMillis = nTimeoutSec;
	}
	
	/**
	 * Retrieves the number of DTMF signals allowed to be entered when using getDTMF().
	 */
	public int getDTMFMaxCount(){
		return this.nMaxCount;
	}
	
	/**
	 *Retrieves the maximum time interval allowed to elapse between pressing keys
	 * when using getDTMF().
	 */
	public int getTimeout(){
		return this.nTimeoutMillis;
	}
	
	public int getOneMoreTimeout()
	{
		return nOneMoreInputTimeoutMillis;
	}
	public void setOneMoreTimeout(int val)
	{
		nOneMoreInputTimeoutMillis = val;
	}
	
	public void setTerminateChars(String charset)
	{
		strTerminatChars = charset;
	}
	
	public String getTerminateChars()
	{
		return strTerminatChars;
	}

}
