/*
 * SIP header builder that satisfies SlaInterface and carries only the header name fixed at
 * construction. toExHeader here always returns null, so this class produces no header value by
 * itself.
 */
package com.galvetix.pbx.fw.resource;

import com.galvetix.pbx.fw.resource.linestatus.ResourcePublisherInfo;
import com.galvetix.pbx.fw.resource.linestatus.SlaInterface;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.tel.sip.SipCallParam;

public class ExSipHeader implements SlaInterface
{
	public final String headerName;

	public ExSipHeader(String name)
	{
		this.headerName = name;
	}

	/**
	 * Ignores every argument and returns null.
	 */
	public String toExHeader(
		User refuser, 
		ResourcePublisherInfo publisherInfo, 
		boolean isVline, 
		boolean isNeedNotify, 
		SipCallParam callParam)
	{
		return null;
	}

	public String getExHeaderName()
	{
		return this.headerName;
	}

}
