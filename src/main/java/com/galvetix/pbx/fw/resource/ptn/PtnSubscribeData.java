/*
 * Subscription data for the call-forwarding event packages. parseContent resolves the subscribing
 * user through the numbering service to a room manager and user info, then maps the target to a
 * virtual target name and a publisher name. makeContent looks both users up again and answers yes
 * when the publisher's setting index equals the target's ptn index minus one. Bodies for the
 * "x-tthd-call-forwarding" event are shared static instances, the "x-tthd-call-fowarding" spelling
 * gets a fresh body on each call, and any other event is logged and yields null.
 */
package com.galvetix.pbx.fw.resource.ptn;

import com.galvetix.net.content.Content;
import com.galvetix.net.content.application.X_tthd_call_forwarding;
import com.galvetix.net.content.application.X_tthd_call_fowarding;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.common.SIPsession;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.ResourceMap;
import com.galvetix.pbx.fw.TenantAndUser;
import com.galvetix.pbx.fw.resource.SubscribeData;
import com.galvetix.pbx.fw.resource.SubscribeEvenInterface;

public class PtnSubscribeData extends SubscribeData
{

    public String vPublisherUser;
    public String vTargetUser;

    /**
     * Built once in the static block below and returned to every subscription that asks for a yes
     * or no body.
     */
    private static final X_tthd_call_forwarding tyes = new X_tthd_call_forwarding();
    private static final X_tthd_call_forwarding tno  = new X_tthd_call_forwarding();
    static
    {
        tyes.add("Call-Forwarding: yes\r\n");
        tno .add("Call-Forwarding: no\r\n");
    }

    public PtnSubscribeData(SIPsession inSession, SIPpacket req)
    {
        super(inSession, req);
    }
    
    public SubscribeEvenInterface getSubscribeEventInterface()
    {
        return FwService.evman;
    }

    // override
    public void parseContent()
    {
        makeVirtualResourceName();
    }

    // override
    public void makeVirtualResourceName()
    {
        TenantAndUser tu = FwService.getInstance().numbering.getUser(pbxuser);
        String user;
        if (tu != null) {
            roomman = tu.roomman;
            user    = tu.user;
        } else {
            roomman = null;
            user    = null;
        }
        UserInfo userinfo = null;
        if (roomman != null) {
            userinfo = roomman.tm.getUserInfo(user);
            if (userinfo != null)
            {
                vPbxUser = user;
                // Subscribing to oneself skips the resource map, so the target is the subscriber's
                // own virtual name.
                if (pbxuser.equals(targetuser))
                {
                    vTargetUser = vPbxUser;
                }
                else
                {
                    vTargetUser = ResourceMap.toResource(user, pbxuser, userinfo.getVirtualResourceMap(), targetuser);
                }
                // A mapped value of the form "target&publisher" splits into both names, e.g.
                // "201&305" gives target 201 and publisher 305; without '&' the subscriber is also
                // the publisher.
                int tdx = vTargetUser.indexOf('&');
                if (tdx >= 0)
                {
                    vPublisherUser = vTargetUser.substring(tdx+1);
                    vTargetUser = vTargetUser.substring(0, tdx);
                }
                else
                {
                    vPublisherUser = vPbxUser;
                }
            }
        }
        if (userinfo == null)
        {
            roomman = null;
            vPbxUser = null;
            vTargetUser = null;
        }
    }
    
    public Object makeContent()
    {
        if (roomman == null)
        {
            return makeContent(false);
        }

        UserInfo publisherinfo = roomman.tm.getUserInfo(vPublisherUser);
        if (publisherinfo == null)
        {
            return makeContent(false);
        }

        UserInfo targetinfo = roomman.tm.getUserInfo(vTargetUser);
        if (targetinfo == null)
        {
            return makeContent(false);
        }
        // For example, a publisher setting index of 2 matches a target whose ptn index is 3.
        return makeContent(publisherinfo.getSettingIndex() == (targetinfo.getPtnIndex()-1));
    }
    

    public Content makeContent(boolean yes)
    {
        if ("x-tthd-call-forwarding".equals(event))
        {
            if (yes) {
                return tyes;
            } else {
                return tno;
            }
        }
        else if ("x-tthd-call-fowarding".equals(event))
        {
            X_tthd_call_fowarding body = new X_tthd_call_fowarding();
            if (yes) {
                body.add("Call-Fowarding: yes\r\n");
            } else {
                body.add("Call-Fowarding: no\r\n");
            }
            return body;
        }
        else
        {
            Dump.out.error(getClass().getName() + ": event=" + event);
            return null;
        }
    }
}
