/*
 * Contract that builds a header string for a call and reports that header's name.
 */
package com.galvetix.pbx.fw.resource.linestatus;

import com.galvetix.pbx.fw.talker.User;
import com.galvetix.tel.sip.SipCallParam;

public interface SlaInterface
{

	public String toExHeader(User inviterObj, ResourcePublisherInfo rpi, boolean isCaller, boolean isCallee, SipCallParam sipCallParam);

	public String getExHeaderName();

}
