/*
 * Subscription data for the call-recording event. parseContent resolves the subscribing user
 * through the numbering service to its room manager and virtual user name. makeContent scans that
 * room's recorders and answers yes when an active recorder's main talker is this user. The yes and
 * no bodies are two shared static instances built once.
 */
package com.galvetix.pbx.fw.resource.recording;

import com.galvetix.lite.Lst;
import com.galvetix.net.content.Content;
import com.galvetix.net.content.application.X_tthd_call_recording;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.common.SIPsession;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.TenantAndUser;
import com.galvetix.pbx.fw.resource.SubscribeData;
import com.galvetix.pbx.fw.resource.SubscribeEvenInterface;
import com.galvetix.pbx.fw.talker.Recorder;
import com.galvetix.pbx.fw.talker.Talker;

public class CallRecordingSubscribeData extends SubscribeData
{
    private static final X_tthd_call_recording ryes = new X_tthd_call_recording();
    private static final X_tthd_call_recording rno  = new X_tthd_call_recording();
    static
    {
        ryes.add("Call-Recording: yes\r\n");
        rno .add("Call-Recording: no\r\n");
    }

    public CallRecordingSubscribeData(SIPsession inSession, SIPpacket req)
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
            }
        }
        if (userinfo == null)
        {
            roomman = null;
            vPbxUser = null;
        }
    }
    
    public Object makeContent()
    {
        if (roomman == null)
        {
            return makeContent(false);
        }
        // search all recorder and check whether vPbxUser is recording.
        boolean yes = false;
        Lst recorder = roomman.recorder;
        // Scans from the last recorder to the first and stops at the first match; recorders
        // without a main talker are skipped.
        for (int i = recorder.size()-1 ; i >= 0 ; i--)
        {
            Recorder route = (Recorder)recorder.get(i);
            if (route.isRecording())
            {
                Talker talker = route.getMainTalker();
                if (talker != null)
                {
                    // After makeVirtualResourceName, a non-null roomman means the user info was
                    // found, so vPbxUser is set here.
                    if (vPbxUser.equals(talker.getUser()))
                    {
                        yes = true;
                        break;
                    }
                }
            }
        }
        return makeContent(yes);
    }
    

    public Content makeContent(boolean yes)
    {
        if (yes) {
            return ryes;
        } else {
            return rno;
        }
    }

}
