/*
 * A TenantAndUser that also carries a numeric tid and a nomore flag, both fixed at construction.
 */
package com.galvetix.pbx.fw.resource;

import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.TenantAndUser;

public class TenantUserTid extends TenantAndUser
{
	public final int tid;
	public final boolean nomore;
	public TenantUserTid(RoomManager rm, String user, int tid, boolean nomore)
	{
		super(rm, user);
		this.tid = tid;
		this.nomore = nomore;
	}
}
