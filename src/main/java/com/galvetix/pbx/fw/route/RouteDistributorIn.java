/*
 * Inbound route distributor that carries the received SIP request and picks rules from the
 * manager's inbound rule list.
 */
package com.galvetix.pbx.fw.route;

import com.galvetix.net.sip.SIPpacket;

public class RouteDistributorIn extends RouteDistributor
{
	private final SIPpacket sippacket;

	public RouteDistributorIn(RouteDistributorManager rm,
	String c, String f, String t, SIPpacket sip)
	{
		super(rm, c, f, t);
		this.sippacket = sip;
	}
	public SIPpacket getSIPpacket(){return sippacket;}
	public boolean isOut(){return false;}
	protected RouteRule[] getRules(){return rm.routeRuleIn;}
}
