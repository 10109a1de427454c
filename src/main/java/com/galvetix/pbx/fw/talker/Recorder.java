/*
 * A talker that connects a call to the media server's recorder instead of taking part in the
 * conversation: it never speaks, is never the main talker, uses PCMU audio with no SRTP or video,
 * and needs RTP relay. Recording state and play-group membership are tracked separately, so a join
 * requested before recording starts is carried out later by setRecording. newRecorderCallParam
 * builds the media-server URI and call parameters, getMediaServerExParams fills the X-PBX-MSINFO
 * header, and phoneAction passes recorded file names to the main user talker.
 */
package com.galvetix.pbx.fw.talker;

import com.galvetix.net.sip.ua.PhoneAction;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.CallParameter;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.TalkingRoom;
import com.galvetix.tel.sip.SipCallParam;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.tel.sip.stack.SdpUtil;

public class Recorder extends Talker
{
    public static boolean USE_PROXY = false;

    // RECORD INFO
    private boolean bRecording = false;
    public boolean bManualMode = true;
    public boolean bSuppressBeep = false;

    // play all conversation to Recorded
    private boolean bJoinPlayGroup = false;
    /**
     * True only while super.joinPlayGroup is in effect, whereas bJoinPlayGroup records what was
     * requested.
     */
    private boolean bInPlayGroup = false;
    private final String exparams;

    public Recorder(RoomManager rm, String tid, String serveuri, String usage,
            String exparams)
    {
        super(rm, tid, serveuri, usage);
        this.exparams = exparams;
        setJoinStatus((short) 108);
    }

    public Talker cloneTalker()
    {
        // A clone keeps the owner and the redirect count; replaceTalker below also links the
        // replaced talker and the ex-main talker and uses the given view URI.
        Talker t = new Recorder(roomman, username, sipuri, vsipuri, exparams);
        t.owneruser = this.owneruser;
        t.sCountRedirect = this.sCountRedirect;
        return t;
    }

    public Talker replaceTalker(String replacedViewuri)
    {
        Talker t = new Recorder(roomman, username, sipuri, replacedViewuri,
                exparams);
        t.owneruser = this.owneruser;
        t.sCountRedirect = this.sCountRedirect;
        t.replacedOriginalTalker = this;
        t.talkerExMain = this.talkerExMain;
        return t;
    }

    public boolean isSuppressBeep()
    {
        return bSuppressBeep;
    }

    public void setSuppressBeep(boolean sb)
    {
        bSuppressBeep = sb;
    }

    protected boolean initPhone()
    {
        return super.initPhone();
    }

    public boolean needsRtpRelay()
    {
        return true;
    }

    public boolean isMainTalker()
    {
        return false;
    }

    public boolean canSpeak()
    {
        return false;
    }

    protected byte getSrtp()
    {
        return 0;
    }

    public void exitGroup()
    {
        // With no main talker, nothing is unlinked and the joined flag is left as it is.
        User user = mainTalker;
        if (user != null)
        {
            user.recorder = null;
            setPJoined(false);
        }
    }
    
    public boolean isSendRTCP()
    {
        return Setting.RTCP_SEND_RECORDER;
    }

    protected byte[] getAudioPayload()
    {
        return SdpUtil.PCMU;
    }

    public void joinPlayGroup()
    {
        bJoinPlayGroup = true;
        // The request is remembered, but the actual join waits until recording is on.
        if (bRecording) { super.joinPlayGroup(); bInPlayGroup = true; }
    }

    public void leavePlayGroup()
    {
        bJoinPlayGroup = false;
        if (bInPlayGroup) { super.leavePlayGroup(); bInPlayGroup = false; }
    }

    public boolean inJoinPlayGroup()
    {
        return bJoinPlayGroup;
    }

    public void setRecording(boolean r)
    {
        // Calls repeating the current value return at once. Turning recording on performs any
        // earlier join request; turning it off only clears the flag and leaves group membership to
        // leavePlayGroup.
        if (bRecording)
        {
            if (r) return;

            // FOR leavePlayGroup LAZY
            bRecording = r;
        }
        else
        {
            if (!r) return;

            bRecording = true;
            if (bJoinPlayGroup) { super.joinPlayGroup(); bInPlayGroup = true; }
        }
    }

    public boolean isRecording()
    {
        return bRecording;
    }

    public String getMediaServerExParams()
    {
        TalkingRoom tr = (TalkingRoom) room;
        StringBuffer sb = new StringBuffer();
        // Example: room "r1", tid "7", start date "s" and exparams "x" give "r1;7;s;;x".
        sb.append(tr.roomid).append(';').append(tid).append(';').append(
                tr.startdate).append(";;").append(exparams);
        return sb.toString();
    }

    public void phoneAction(PhoneAction action)
    {
        if (Dump.DEBUG) Dump.out.debug("" + action.action + ":" + action.type);
        if (isFinished()) return;
        // Actions of any other type, or arriving after the talker has finished, are ignored.
        if (action.type != 6636) return;

        /*
         If the number of PhoneAction parameters increase more,
         creating a handler object considering architecture may be better.
         */

        if (action.action.startsWith("recfile-"))
        {
            // Example: "recfile-a.wav" adds "a.wav" to the main user talker's record info.
            String name = action.action.substring("recfile-".length());
            User h = (User) getMainTalker();
            if (h != null)
            {
                h.addRecordInfo(name);
            }
            else
            {
                Dump.out.error("Recorder:phoneAction(). "
                        + "could not file the user talker." + getUser());
            }
            return;
        }
    }

    protected byte getVideoType()
    {
        return 0;
    }

    public SipCallParam newRecorderCallParam(String serveruri, String userphone)
    {
        String target = "";
        String t = "";
        String targetp = "";

        target = SipUtil.getUri(serveruri);
        // Example: a server URI of "sip:rec@host" leaves "rec@host", from which "rec" is kept
        // below.
        if (target.startsWith("sip:")) target = target.substring(4);
        if (UserManager.TNT) t = room.roomman.tenant + '*';
        CallParameter cp = (CallParameter) room
                .getObject(CallParameter.class);
        if (cp != null) targetp = "*" + cp.getParam();
        int n = target.indexOf('@');
        // Without an '@', the whole target is used as the user part.
        if (n < 0) n = target.length();
        String t1 = target.substring(0, n);
        // The capacity is only a size hint for the buffer.
        StringBuffer url = new StringBuffer(5 + t.length() + t1.length()
                + targetp.length() + roomman.sv.msdomain.length());
        url.append(SipUtil.SIP_PREFIX).append(t).append(t1).append(targetp)
                .append('@').append(roomman.sv.msdomain);
        target = url.toString();

        setMediaServer(true);
        phone.setRecvDtmfType((short) 2);

        String myuri;
        myuri = SipUtil.formatSipurlFromEtcForCall(userphone, phone.getSc());
        SipCallParam p = new SipCallParam(target, 10000)
        {
            public boolean needsSendSilentPacket()
            {
                return false;
            }
        };
        p.setExHeader("X-PBX-MSINFO",
                getMediaServerExParams());
        p.setMyAddress(myuri);
        p.setUseProxy(USE_PROXY);
        return p;
    }
}
