package com.galvetix.tel.sip;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.str.StrParse;
import com.galvetix.tel.CallInfo;

public class SipCallInfo extends CallInfo
{
	protected SIPpacket sippacket;

	public SipCallInfo()
	{
		super();
	}

	public SipCallInfo(String str_from, String str_to)
	{
		super(str_from, str_to);
	}

	//for Error
	public String getRequest()
	{
		return sippacket.request;
	}

	//TODO SAFE get can be changed by init incoming function
	public SIPpacket getPacket()
	{
		return sippacket;
	}

	public void setPacketInfo(SIPpacket packet)
	{
		this.sippacket = packet;
	}

	/**
	 * The packet is shared with the copy, not duplicated.
	 */
	public Object clone()
	{
		SipCallInfo newobj = new SipCallInfo();
		newobj.strFrom = this.strFrom;
		newobj.strTo = this.strTo;
		newobj.sippacket = this.sippacket;
		newobj.maxforwards = this.maxforwards;
		return newobj;
	}

	/**
	 * @param uri String
	 * @return the uri up to its first parameter semicolon, "" if uri is null
	 */
	public static String beforeSemicolon(String uri)
	{
		if (uri == null)
			return "";
		else
		{
			int lt = StrParse.indexOf(uri, '<', 0);
			// The search starts five characters in, past "sip:" and at least one character, so the
			// scheme's colon and the start of the uri are never cut.
			int search = 5;
			if (lt >= 0)
				search = lt+5;
			int semi = uri.indexOf(';', search);  //  <sip:user@host.example;transport=udp>
			if (semi >= 0)
				uri = uri.substring(0, semi);
			return uri;
		}
	}
}
