/*
 * Outbound route distributor that carries the call owner, room and reserved route, and picks rules
 * from the manager's outbound rule list. The owner's user class is looked up on first use and
 * cached.
 */
package com.galvetix.pbx.fw.route;

import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.resource.linestatus.ResourcePublisherInfo;
import com.galvetix.util.StringUtil;

public class RouteDistributorOut extends RouteDistributor
{
	private final ResourcePublisherInfo reservedroute;
	private final String callowner;
	private final Room room;

	private String callownerclass = null;

	public static String defaultUserClass = null;

	public RouteDistributorOut(RouteDistributorManager rm,
	String c, String f, String t, String co, ResourcePublisherInfo routeBusy, Room room)
	{
		super(rm, c, f, t);
		this.callowner = co;
		this.reservedroute = routeBusy;
		this.room = room;
	}

	public Room getRoom(){return room;}
	public String getCallOwner()
	{
		return callowner;
	}
	/**
	 * Caches the result. An unknown or non-PBX owner gets "". A PBX user with an empty class gets
	 * the first line of useracc.userclass.options, or "Class 1" when that is blank; this is kept
	 * in the static default shared by all instances.
	 */
	public String getCallOwnerClass()
	{
		if(callownerclass!=null)
			return callownerclass;
			
		UserInfo ui = room.roomman.tm.getUserInfo(callowner);
		if(ui!=null && ui.isPbxUser())
		{
			callownerclass = ui.getUserClass();
			if(callownerclass.length()==0)
			{
				if(defaultUserClass==null)
				{
					String s = room.roomman.sv.getProperties().getProperty("useracc.userclass.options", "");
					s = s.trim();
					s = StringUtil.getLeft(s, '\n').trim();
					if(s.length()==0)
						s = "Class 1";
					defaultUserClass = s;
				}
				callownerclass = defaultUserClass;
			}
		}
		else
			callownerclass = "";
		return callownerclass;
	}

	public ResourcePublisherInfo getReservedRoute(){return reservedroute;}
	public boolean isOut(){return true;}
	protected RouteRule[] getRules(){return rm.routeRuleOut;}

	/**
	 * Returns -1 when no route rule has been chosen.
	 */
	public int getResponseTimeout()
	{
		RouteRule rr = getRouteRule();
		if(rr!=null)
			return rr.responseTimeout();
		return -1;
	}
}
