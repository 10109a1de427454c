/*
 * An event whose payload is the new tenant-and-user, carrying the previous virtual number
 * alongside; getTu casts the base event object back to that payload.
 */
package com.galvetix.pbx.fw.resource.linestatus;

import com.galvetix.pbx.fw.TenantAndUser;
import com.galvetix.util.event.EventObj;

/**
 * 仮想番号が変化した、ことを伝えるEvent
 *
 */
public class EventVirtualNumberChanged extends EventObj
{
    public final String oldnum;
    
    public EventVirtualNumberChanged(int eventCode, TenantAndUser newTu, String oldVirtualNumber)
    {
        super(eventCode, newTu);
        oldnum = oldVirtualNumber;
    }
    
    public TenantAndUser getTu()
    {
        return (TenantAndUser)obj;
    }
}
