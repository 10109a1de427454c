/*
 * Declares getter/setter pairs for an extra resource header string and an SlaInterface, plus the
 * transfer-target header name.
 */
package com.galvetix.pbx.fw.stack;

import com.galvetix.pbx.fw.resource.linestatus.SlaInterface;

public interface PbxInviteHandlerInterface {
	//Call transfer target
	public static final String SIPHEADER_TARGET = "X-Destination";

	public void setResourceExHeader(String cid);
	public String getResourceExHeader();
	public void setSlaInterface(SlaInterface sla);
	public SlaInterface getSlaInterface();
}
