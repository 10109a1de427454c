/*
 * Call parameter that is always asynchronous and, once an invite handler is assigned, hands that
 * handler its route distributor's attribute when the attribute is an SdpEx.
 */
package com.galvetix.pbx.fw.talker;

import com.galvetix.pbx.fw.route.RouteAttribute;
import com.galvetix.pbx.fw.route.RouteDistributor;
import com.galvetix.tel.sip.SipCallParam;
import com.galvetix.tel.sip.stack.InviteHandlerBase;
import com.galvetix.tel.sip.stack.SdpEx;

public class TalkerSipCallParam extends SipCallParam
{
    private RouteDistributor r;
    
    public TalkerSipCallParam()
    {
        super();
    }
    
    public TalkerSipCallParam(String toUri, int timeoutSec, RouteDistributor r)
    {
        super(toUri, timeoutSec);
        this.r = r;
    }
    public void setRouteDistributor(RouteDistributor r)
    {
        this.r = r;
    }
    
    public void eventHandlerAssigned(InviteHandlerBase base)
    {
        // With no distributor, for example after the no-argument constructor, the handler is left
        // unchanged.
        if (r == null) return;
        
        RouteAttribute ra = r.getAttribute();
        if (ra instanceof SdpEx)
        {
            base.setSdpEx((SdpEx)ra);
        }
    }
    
    public boolean isCallAsync()
    {
        return true;
    }
}
