/*
 * Runs the voicemail retrieval dialogue for one call. It checks the password, announces message
 * counts, offers a menu and plays the new, read, saved and erased messages with per-message keys
 * for skip, rewind, pause, erase, save, forward and callback. Each dialogue method returns the
 * next state code (2500 count, 2501 menu, 2512 review, 2523 options) or -1 to end, and execute
 * loops on that code. The shared VoiceInfos holds the message lists and a crtList/crtIndex cursor
 * that review sets and the per-message methods edit. Prompts are .ul files found under the service
 * work directory by language.
 */
package com.galvetix.pbx.vm;

import com.galvetix.pbx.IVRService;
import com.galvetix.pbx.PlayUtil;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.common.VoiceInfo;
import com.galvetix.pbx.common.VoiceInfos;
import com.galvetix.tel.InputParam;
import com.galvetix.tel.PlayParam;
import com.galvetix.tel.PlayResult;
import com.galvetix.tel.TelUtil;
import com.galvetix.tel.sip.RtpUtil;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.FileUtil;
import com.galvetix.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * Uses ivr, phone, pvd, prop and service from CoreExIvr, as set by init. A '!' key result is
 * treated throughout as a disconnect and ends with -1.
 */
public class MessageCenter extends CoreExIvr implements MessageCenterStaticValues {
   
    /**
     * When true, answering '#' at the erased-message prompt in retreiveMessages deletes every
     * erased message at once.
     */
    public static boolean DELETE_MESSAGE_ONE_ACTION = true;
    /**
     * Put in front of the caller's user part when building the callback transfer target in
     * reviewSub.
     */
    public static String PREFIX_NUMBER_CALLBACK = "";
    /**
     * Passed to transfer as the ringing time for a callback.
     */
    public static int TRANSFER_RINGER_TIME = 30000;
    /**
     * Selects the transfer mode argument: 2 when true, 1 when false.
     */
    public static boolean TRANSFER_EARLYMEDIA = false;
    
    /**
     * Passed with the pause prompt when '8' is pressed during playback.
     */
    public static int PAUSE_TIMEMILLIS = 20000;
    /**
     * Maximum number of password digits collected and compared; longer input is cut to this
     * length.
     */
    public static int PW_MAX = 30;
    /**
     * Converted with RtpUtil.timeToByteCount into the byte step for the '9' and '7' skips.
     */
    public static int SKIP_MILLIS = 10000;
    /**
     * Size in bytes: a voice file no longer than this is not played, and skip or pause is refused
     * within this many bytes of the end.
     */
    public static int OMIT_SIZE = 200;

    /**
     * Created on the first 2523 state and reused for later option visits in the same call.
     */
    public McOption opt;

    public MessageCenter(IVRSessionInfo o, SipTelephoneProvider pvd,
                         SipTelephone phone, Properties prop, IVRService service)
    {
        // All session state is stored by the inherited init.
        this.init(o, pvd, phone, prop, service);
    }

    public void forceExitMessage() {
        // Keys pressed during this prompt are ignored, so the caller always hears it in full
        // before the session ends.
        ivr.ply.playDtmfIgnore(this.playParam("d_force_exit"));
    }

    /**
     * Returns 2500 when access is granted and -1 on hang-up or after GENERAL_REPEAT failed
     * attempts. The greeting plays only on the call's first action, and result code 1 (a key
     * pressed) skips the first password prompt.
     */
    public int greeting(PlayParam pgreeting) {
        boolean bright = false;
        // a key pushed during the last prompt skips the password prompt
        boolean bskip = false;
        // greeting
        if (ivr.bFirstAction) {
            PlayResult ret = phone.play(pgreeting);
            if (TelUtil.isDisconnect(ret.getResultCode())) return -1;
            // Result code 1 is read as a key pressed during playback; only then is the next
            // password prompt skipped.
            bskip = (ret.getResultCode() == 1);
            // Clearing the flag stops the greeting from replaying when the flow comes back here.
            ivr.bFirstAction = false;
        }
        // compare self ivrInfo
        if ((ivr.userinfo.enterPINType() == 1) && 
            ivr.userinfo.getUserName().equals(SipUtil.getSipUser(ivr.sipuri_other))) return 2500;
        // compare no password
        String pw = ivr.userinfo.getPassword();
        // A null password does not get this bypass and can never match later, because the
        // comparison needs pw non-null.
        if ((pw != null) && (pw.length() == 0)) return 2500;

        PlayParam ppw = this.playParam("d_password");
        PlayParam ppwnotmatch = this.playParam("d_pwdnotmatch");

        // Collects up to PW_MAX digits within the general timeout; '#' ends the entry early.
        InputParam input = new InputParam(PW_MAX, VmIVRThread.GENERAL_DTMF_TIMEOUT);
        input.setTerminateChars("#");

        for (int i=0; i<VmIVRThread.GENERAL_REPEAT; i++) {
            // play
            if (!bskip) {
                PlayResult ret = phone.play(ppw);
                if (TelUtil.isDisconnect(ret.getResultCode())) return -1;
            }
            bright = false;
            bskip = false;
            // Only the result code of getInput is used; the digits themselves are taken from the
            // DTMF buffer on the next line.
            PlayResult ret = new PlayResult(phone.getInput(input).getResultCode());
            if (TelUtil.isDisconnect(ret.getResultCode())) return -1;
            // Takes the buffered digits and empties the buffer, so the next attempt starts clean.
            String dtmf =  phone.clearDTMF().toString();
            // An entry is judged only if it contains '#' or reaches PW_MAX digits. A timeout with
            // a short entry like "12" uses up the attempt without playing the mismatch prompt.
            if (dtmf.indexOf("#")>=0 || dtmf.length()>=PW_MAX) {
                // check...
                dtmf = StringUtil.getLeft(dtmf, "#");
                // An entry that is empty after the '#' split counts as no input: no mismatch
                // prompt, but the attempt is still used.
                if (dtmf.length() == 0) {
                    bright = false;
                } else {
                    // Example: with PW_MAX 30, a 35-digit entry is compared on its first 30
                    // digits.
                    if (dtmf.length()>PW_MAX) dtmf = dtmf.substring(0,PW_MAX);
                    if (pw!=null && pw.equals(dtmf)) {
                        // ok, goto next state...
                        return 2500;
                    }
                    bright = false;
                    // Only a non-empty wrong entry sets bright, which plays the mismatch prompt
                    // below.
                    if (dtmf.length()>0) bright = true;
                }
            }
            if (bright) {
                // password not matched
                ret = phone.play(ppwnotmatch);
                // A key pressed during the mismatch prompt skips the password prompt on the next
                // round.
                bskip = (ret.getResultCode() == 1);
            }
        }
        // too many failures, then exit
        forceExitMessage();
        return -1;
    }
    
    public int messageCount(VoiceInfos vis){
        // Erased messages are not part of this announcement.
        Dump.out.debug("messageCount "+vis);
        char dtmf;
        // With MWI type 1, the value names new messages if there are any, otherwise the total.
        // Example: 0 new, 2 read and 1 saved give "total3"; 3 new give "new3". Otherwise the value
        // is "new,saved", for example "3,1".
        if (Setting.MWI_FLAG_TYPE ==1){
            int nc = vis.vecNew.size();
            if(nc>0){
                dtmf = this.playNvlAndGetOneDtmfIfPushed("new_saved_count", "new"+nc);
            }else{
                int nT = vis.vecRead.size()+vis.vecSaved.size();
                dtmf = this.playNvlAndGetOneDtmfIfPushed("new_saved_count", "total"+nT);
            }
        }else{
            dtmf = this.playNvlAndGetOneDtmfIfPushed("new_saved_count", 
                vis.vecNew.size() + "," + vis.vecSaved.size());
        }
        
        // '1' goes to review (2512) and '0' goes to options (2523). Any other key, or none, goes
        // to the menu (2501).
        switch (dtmf) {
            case '!' : return -1;
            case '1' : return 2512;
            case '0' : return 2523;
        }
        return 2501;
    }

    public int erasedMessageCount(int count) {
        // Any result other than a disconnect, including no key, leads to review (2512).
        char dtmf = this.playNvlAndGetOneDtmfIfPushed("erased_count", ""+count);
        switch (dtmf) {
            case '!': return -1;
            default: return 2512;
        }
    }

    /**
     * Returns 2523 for options, 2512 for review, or -1 on hang-up or after GENERAL_REPEAT rounds
     * without a valid key.
     */
    public int selectOperation(VoiceInfos vis) {
        PlayParam pplay = null;

        // no message at all
        if ((vis.vecNew.size() + vis.vecRead.size() + vis.vecSaved.size()) == 0)
            return 2523;

        // A mailbox whose only messages are erased counts as empty above and goes straight to
        // options.
        pplay = this.playParam("rd_2_selectoperation");

        // main enumerate
        int i=0;
        char dtmf=0;
        while (i < VmIVRThread.GENERAL_REPEAT) {
            // A key pressed during the menu prompt is acted on at once; otherwise one more key is
            // awaited after it.
            dtmf = ivr.ply.playAndGetOneDtmfIfPushed(pplay);
            switch (dtmf) {
            case '!' : return -1; 
            case '0' : return 2523;
            case '1' : return 2512;
            default :
                dtmf = ivr.ply.inputOneDtmf(VmIVRThread.GENERAL_DTMF_TIMEOUT);
                switch (dtmf) {
                case '!' : return -1; 
                case '0' : return 2523;
                case '1' : return 2512;
                default : 
                    // A wrong key or a timeout uses one round, and the menu is replayed.
                    i++;
                    continue;
                }
            }
        }

        // too many invalid inputs
        forceExitMessage();
        return -1;
    }

    /**
     * The recorded introduction (fembed) is joined in front of the original voice, and the
     * combined temporary file is sent to the recipients. The voice file is deleted afterwards only
     * when the user manager marks it as temporary. Errors are logged and passed on as an unchecked
     * exception.
     */
    public void forwardExec(HashMap mapexist, HashMap mapnonexist,
                            UserInfo user, VoiceInfo vi,
                            File fembed){
        File file = null;
        File vfile = null;
        try {
            // If the user manager has no file for this message, nothing is sent and no error is
            // raised.
            vfile = ivr.userinfo.getVoiceFile(vi);
            if (vfile==null) return;
            // The combined file goes to the user manager's temp directory and is always removed in
            // the finally block.
            file = File.createTempFile("fwd", "tmp", UserManager.getTempDir());
            // Order matters: the spoken introduction is heard before the forwarded message.
            FileUtil.joinFile(file, new File[]{fembed, vfile});
            
            // Requires the mailbox's user manager to be a MediaServerUserManager. A false result
            // becomes an IOException so it takes the same error path as the other failures.
            if (!((MediaServerUserManager)ivr.userinfo.um).sendMessages
                (ivr, file, vi.prop, mapexist, mapnonexist,
                 ivr.userinfo.getUserName(), user.getUserName())) {
                throw new IOException("forward failed");
            }
        } catch (Exception ex) {
            Dump.out.error("", ex);
            throw new IllegalStateException(ex);
        } finally {
            if (file!=null) file.delete();
            if (vfile!=null && ivr.userinfo.isVoiceFileTemporary()) vfile.delete();
        }
    }

    /**
     * Asks for a target extension, confirms it by name, checks mailbox space, records an
     * introduction and forwards it with the message. It returns 2512 to go on reviewing, or -1.
     */
    protected int forwardMessage(VoiceInfos vis, VoiceInfo vi){
        PlayParam[] ppary = null;
        UserInfo redirectOtherInfo = null;
        HashMap fowardExistMap = null;
        HashMap fowardNonExistMap = null;

        // forward message
        PlayParam rf_1_ext = this.playParam("rf_1_ext");
        PlayParam rf_2_chosen = this.playParam("rf_2_chosen");
        PlayParam rf_3_confirmext = this.playParam("rf_3_confirmext");
        PlayParam rf_4_beginrecord = this.playParam("rf_4_beginrecord");
        PlayParam rf_10_afterrecord = this.playParam("rf_10_afterrecord");
        PlayParam rf_10_finishrecord = this.playParam("rf_10_finishrecord");
        PlayParam rf_9_erased = this.playParam("rf_9_erased");
        PlayParam rf_5_confirmrecord1 = this.playParam("rf_5_confirmrecord1");
        PlayParam rf_6_confirmrecord2 = this.playParam("rf_6_confirmrecord2");
        PlayParam rf_7_forwarded1 = this.playParam("rf_7_forwarded1");
        PlayParam rf_7_forwarded2 = this.playParam("rf_7_forwarded2");
        PlayParam rf_8_invalidex = this.playParam("rf_8_invalidex");
        // Up to 30 digits within the general timeout; '#' or '*' ends the entry.
        InputParam input = new InputParam(30, VmIVRThread.GENERAL_DTMF_TIMEOUT);
        input.setTerminateChars("#*");

        // a key pushed during the last prompt skips the extension prompt
        boolean bskip = false;
        // redirectOtherInfo stays non-null after this loop only when '#' confirmed a target with
        // room. Every other path sets it back to null.
        for (int i1=0; i1<VmIVRThread.GENERAL_REPEAT; i1++) {
            // inputOneDtmf to forward
            if (!bskip) {
                PlayResult ret = phone.play(rf_1_ext);
                if (TelUtil.isDisconnect(ret.getResultCode())) return -1;
            }
            bskip = false;
            PlayResult ret = new PlayResult(phone.getInput(input).getResultCode());
            if (TelUtil.isDisconnect(ret.getResultCode())) return -1;
            String dtmf =  phone.clearDTMF().toString();
            dtmf = StringUtil.getLeft(dtmf, "#");
            if (dtmf.length()==0){
                bskip = false;
            } else {
                // play redirect other info
                redirectOtherInfo = ivr.userinfo.um.getUserInfo(dtmf);
                if (redirectOtherInfo==null){
                    ret = phone.play(rf_8_invalidex);
                    bskip = (ret.getResultCode() == 1);
                }else{
                    ppary = ivr.inThd.voicemail().getNamePlayParam(redirectOtherInfo);
                    PlayParam[] ppconfirm = PlayUtil.makeArray(rf_2_chosen,ppary,rf_3_confirmext);
                    // Plays "chosen", the target's name prompts and "confirm", then waits for '#'
                    // (accept) or '*' (re-enter).
                    char c = ivr.ply.inputOneDtmf(ppconfirm, VmIVRThread.GENERAL_DTMF_TIMEOUT, "#*", VmIVRThread.GENERAL_REPEAT);
                    switch(c){
                        case '*' : 
                            // change redirectOtherInfo to null
                            redirectOtherInfo = null;
                            bskip = false;
                            break;
                        case '#' :
                            // check forward max
                            fowardExistMap = new HashMap();
                            fowardNonExistMap = new HashMap();
                            // Fills the two maps for the target's user name. setMessageFullFlag
                            // then decides whether forwarding may go ahead.
                            redirectOtherInfo.um.getForwardMessageUserInfos
                                (fowardExistMap, fowardNonExistMap,  redirectOtherInfo.getUserName());
                            if (!((MediaServerUserManager)ivr.userinfo.um).setMessageFullFlag(fowardNonExistMap)){
                                // mailbox full, ask again
                                ivr.ply.playDtmfIgnore(ivr.inThd.voicemail().playParam("vm_full"));
                                redirectOtherInfo = null;
                                // Resets the attempt count after a full-mailbox notice; the loop's
                                // increment then resumes it at 1.
                                i1=0;
                                bskip = false;
                                break;
                            }
                            // OK! break...
                            i1=VmIVRThread.GENERAL_REPEAT; break;
                        default : 
                            // do nothing, repeat...
                            redirectOtherInfo = null;
                            bskip = false;
                    }
                }
            }
        }
        // not register, exec next vstate
        if (redirectOtherInfo==null){
            // No confirmed target: the message is left as it is and review continues.
            return 2512;
        }
        // forward message entry...
        if (false == VmIVRThread.hasEnoughDiskSpace(3)){
            // failed no space
            return 2512;
        }
        phone.play(rf_4_beginrecord);
        // Discards keys pressed during the begin-record prompt so they do not affect the
        // recording.
        phone.clearDTMF();
        File fembed = null;
        try {
            fembed = File.createTempFile("fwmsg", ".ul", UserManager.getRecordTempDir());
            // Records the introduction with re-confirmation. '!' means hang-up, '*' means cancel,
            // and '-' means too many failures. Any other returned key continues, and '1' keeps the
            // original message.
            char dtmf = ivr.rec.recordAndReconfirm(ivr.userinfo.getVmRecordTimeout(),
                fembed, rf_10_afterrecord, rf_10_finishrecord, rf_9_erased, 
                rf_5_confirmrecord1, rf_6_confirmrecord2, 
                this.playParam("tone"), 
                "#1", VmIVRThread.GENERAL_DTMF_TIMEOUT, VmIVRThread.GENERAL_REPEAT);
            switch(dtmf) {
                case '!'                : return -1;
                case '*'                : return 2512;
                case '-'                : forceExitMessage();
                                          return -1;
            }

            //
            // success forward message
            //
            ppary = PlayUtil.makeArray(rf_7_forwarded1, ppary, rf_7_forwarded2);
            forwardExec(fowardExistMap, fowardNonExistMap, redirectOtherInfo, 
                        vi, fembed);
            // Except after '1', the original is deleted and removed from the current list.
            // crtIndex steps back so review's increment lands on the next entry. Example: removing
            // index 2 sets crtIndex to 1, and the increment makes it 2, the old index 3.
            if (dtmf != '1') {
                // delete original message
                ivr.userinfo.deleteVoiceInfo(vi);
                vis.crtList.remove(vis.crtIndex);
                vis.crtIndex--;
            }
            // play forwarded message
            ivr.ply.playAndGetOneDtmfIfPushed(ppary);
            // Waits one second, then drops keys pressed during the confirmation.
            Thread.sleep(1000L);
            phone.clearDTMF();
        } catch (IOException ex) {
            Dump.out.error("", ex);
            throw new IllegalStateException();
        } catch (InterruptedException ex) {
            Dump.out.error("", ex);
            return -1;
        } finally {
            // The recorded introduction is removed on every exit path, including errors.
            if (fembed!=null) fembed.delete();
        }
        return 2512;
    }

    /**
     * Plays one message and handles keys during playback, then plays the end-of-message prompt and
     * the action menu. bErased selects permanent deletion on '3'. It returns 2501, 2512, -1 or the
     * result of forwardMessage.
     */
    private int reviewSub(VoiceInfos vis, VoiceInfo vi, boolean bErased) {
        File file = null;
        char dtmf;
        PlayParam rendofmsg = this.playParam("rd_3_endofmsg");
        // The menu variant that includes forwarding is used only when forwarding from the phone is
        // enabled.
        PlayParam rmenu = (Setting.MESSAGE_FORWARD_FROM_PHONE) ? 
            playParam("rd_6_menu"): playParam("rd_6_menu_sx");

        try {
            file = ivr.userinfo.getVoiceFile(vi);
            String filename = file.getAbsolutePath();
            PlayParam pp = new PlayParam();
        
            pp.setFileName(filename);
            pp.setPointer(0);
            // Every continue to this label replays the file from the pointer currently set in pp.
            replay:
            while(true){
                dtmf        = '-';
                Dump.out.debug(""+filename);
                // play
                if (Setting.MWI_FLAG_TYPE == 1) ivr.userinfo.updateRead(vi, true);
                // Files of OMIT_SIZE bytes or less are not played; the flow goes straight to the
                // end-of-message prompt.
                if (file.length()>OMIT_SIZE){
                    PlayResult ret = phone.play(pp);
                    if (TelUtil.isDisconnect(ret.getResultCode())) return -1;
                    
                    // key pushed during playback
                    try {
                        if (ret.getResultCode() == 1) {
                            // A '\0' key, or an exception while popping, is treated as no key
                            // ('-').
                            dtmf = phone.popOneDTMF();
                            if (dtmf == '\0') dtmf = '-';
                        }
                    } catch (Exception e) {
                    }

                    switch (dtmf) {
                    // Example: at pointer 16000 with a skip of N bytes, playback resumes at
                    // 16000+N. The skip is refused if that plus OMIT_SIZE reaches the file length.
                    // A refused skip leaves '9' pending, so the end-of-message prompt is skipped
                    // and the first menu round is used up.
                    case '9' :
                        int ptr = ret.getPointer();
                        if (ptr == PlayResult.POINTER_END) break;
                        int aftersize = ptr+RtpUtil.timeToByteCount(SKIP_MILLIS);
                        if ((aftersize + OMIT_SIZE) >= file.length() ) break;
                        pp.setPointer(aftersize);
                        continue;
                    case '7' :
                        ptr = ret.getPointer();
                        // At the end of the file, rewinding is measured back from the file length;
                        // the result is held at 0 or above.
                        if (ptr == PlayResult.POINTER_END) ptr=(int)file.length();
                        pp.setPointer(Math.max(0, ptr-RtpUtil.timeToByteCount(SKIP_MILLIS)));
                        continue;
                    case '8' :
                        ptr = ret.getPointer();
                        if (ptr == PlayResult.POINTER_END) break;
                        if ((ptr+OMIT_SIZE) >= file.length() ) break;
                        // The pause prompt gets the key list and PAUSE_TIMEMILLIS. Keys pressed
                        // then are cleared, and playback resumes at the same pointer.
                        ivr.ply.playDtmfIgnore
                            (this.playParam("rd_pause"),"012345679#*",
                             PAUSE_TIMEMILLIS);
                        phone.clearDTMF();
                        pp.setPointer(ptr);
                        continue;
                    // '*' leaves review for the menu; '#' moves on to the next message.
                    case '*' : return 2501;
                    case '#' : return 2512;
                    }
                }
                // endplay...
                if (dtmf == '-') dtmf = ivr.ply.playAndGetOneDtmfIfPushed(rendofmsg);
                // Each round plays the menu and then waits for a key, unless a key is already
                // pending. After GENERAL_REPEAT rounds without a handled key, the session ends.
                for (int i=0; i<VmIVRThread.GENERAL_REPEAT; i++){
                    if (dtmf == '-') dtmf = ivr.ply.playAndGetOneDtmfIfPushed(rmenu);
                    if (dtmf == '-') dtmf = ivr.ply.inputOneDtmf(VmIVRThread.GENERAL_DTMF_TIMEOUT);
                    switch (dtmf) {
                    case '!' : return -1; 
                    case '*' : return 2501;
                    case '#' : return 2512;
                    // Restarts playback of the same message from the start.
                    case '1' :
                        pp.setPointer(0);
                        continue replay;
                    // With forwarding disabled, '4' falls through to the '5' case.
                    case '4' :
                        if (Setting.MESSAGE_FORWARD_FROM_PHONE) {
                            return forwardMessage(vis, vi);
                        }
                    case '5' :
                        if (Setting.MESSAGE_CALLBACK) {
                            // Example: from user 2001, mailbox 1002 and an empty prefix give the
                            // target "2001&1002". Without a from user, the key counts as invalid.
                            String from = SipUtil.sipurlToUser(vi.prop.getProperty("from",""));
                            if (from.length()>0) {
                                transfer(PREFIX_NUMBER_CALLBACK+from+'&'+ivr.userinfo.getUserName(), 
                                         TRANSFER_RINGER_TIME, 
                                         (short)((TRANSFER_EARLYMEDIA) ? 2 : 1));
                                // The session ends after handing the call to the transfer.
                                return -1;
                            }
                        }
                        dtmf = '-'; break;
                    case '3' :
                        // erase
                        vis.crtList.remove(vis.crtIndex);
                        vis.crtIndex--;
                        if (bErased) {
                            // delete message
                            ivr.userinfo.deleteVoiceInfo(vi);
                        } else {
                            // move to erased list
                            vis.insertErasedInfo(vi);
                        }
                        this.play("re_1_erasemsg");
                        return 2512;
                    case '2' :
                        ivr.userinfo.updateSaved(vi, true);
                        // A message already in the saved list stays in place; otherwise it moves
                        // from the current list to the saved list.
                        if (vis.crtList != vis.vecSaved) {
                            vis.crtList.remove(vis.crtIndex);
                            vis.crtIndex--;
                            vis.insertSavedInfo(vi);
                        }
                        // play saved
                        vi.bNowSaved = true;
                        this.play("rs_1_savemsg");
                        ((MediaServerUserManager)ivr.userinfo.um).sendUpdateVm(ivr.userinfo.getUserName());
                        return 2512;
                    default : dtmf = '-'; break;
                    }
                }
                // too many failures, then exit
                forceExitMessage();
                return -1;
            }
        } finally {
            // The voice file is deleted only when the user manager marks such files as temporary.
            if (file!=null && ivr.userinfo.isVoiceFileTemporary()) file.delete();
        }
    }

    public int reviewOneMessage(VoiceInfos vis, PlayParam ppFirstplay/*null or set*/,
                                boolean bErased)
    {
        phone.clearDTMF();
        // Relies on review or retreiveReview having set crtList and crtIndex to a valid entry.
        VoiceInfo vi = (VoiceInfo)(vis.crtList.get(vis.crtIndex));
        char dtmf; 
        // play firstplay
        if ( ppFirstplay != null) {
            // ppFirstplay is given only before the first message of a list; '#' and '*' there act
            // as in the menu.
            dtmf = ivr.ply.playAndGetOneDtmfIfPushed(ppFirstplay);
            switch ( dtmf) {
            case '!' : return -1; 
            case '#' : return 2512;
            case '*' : return 2501;
            }
        }

        // message from remoteuser and timestamp
        String fromremoteuser = SipUtil.sipurlToUser(vi.prop.getProperty("from",""));
        if(!ivr.userinfo.getReadCallerIDVoicemail()){
            // With caller-ID reading off, the empty user makes paramFromTime leave out the name
            // part.
            fromremoteuser ="";
        }
        // The message id is the source for the spoken date and time.
        PlayParam[] ppary = paramFromTime(fromremoteuser, vi.id, 
                                          this.playParam("r_10_from1"),
                                          this.playParam("r_11_from2"),
                                          this.playParam("r_12_time1"),
                                          this.playParam("r_13_time2"));
        dtmf = ivr.ply.playAndGetOneDtmfIfPushed(ppary); 
        switch (dtmf) {
        case '!' : return -1; 
        case '#' : return 2512;
        case '*' : return 2501;
        default   : 
            // Any other key, or none, starts playback.
            return reviewSub(vis, vi, bErased);
        }
    }

    /**
     * Builds the sequence first, name prompts, from1, last, date-time prompts, till1. Null prompts
     * are left out. The first three are added only when remoteuser is non-empty and at least one
     * name prompt file exists. Example: with no recorded name, the result is last, date-time
     * prompts, till1.
     */
    public PlayParam[] paramFromTime(String remoteuser, String vistmp,
                                     PlayParam first, PlayParam from1,
                                     PlayParam last, PlayParam till1
                                     )
    {
        ArrayList<PlayParam> list = new ArrayList();
        PlayParam[] ppa = null;
        boolean bNameExists = false;
        
        if (remoteuser.length()>0) {
            ppa = ivr.inThd.voicemail().getNamePlayParam(remoteuser);
            if (ppa!=null){
                for (int i=0; i<ppa.length; i++){
                    File file = new File(ppa[i].getFileName());
                    if (file.isFile()){
                        bNameExists=true;
                        break;
                    }
                }
            }
            if (bNameExists){
                if (first!=null) list.add(first);
                for (int i=0; i<ppa.length; i++){
                    list.add(ppa[i]);
                }
                if (from1!=null) list.add(from1);
            }
        }
        if (last!=null) list.add(last);
        String lang = ivr.userinfo.getLanguage();
        // The date-time prompts come from the nvl lookup in the user's language, for the time
        // string made from vistmp.
        PlayParam[] ppary = service.nvl.getPlayParam(ivr.userinfo.um, lang, "datetime1", 
                                                     UserInfo.toTimeString(vistmp));
        for (int j=0; j<ppary.length; j++) list.add(ppary[j]);
        if (till1!=null) list.add(till1);
        return list.toArray(new PlayParam[list.size()]);
    }

    /**
     * Walks the new list, then the read list (MWI type 1 only), then the saved list, and finally
     * offers the erased list. bWasPlayedNation is true when state 2500 has just announced the
     * counts, and then they are not repeated.
     */
    public int review(VoiceInfos vis, boolean bWasPlayedNation) {
        phone.clearDTMF();
        // no message
        if (bWasPlayedNation) {
            if ((vis.vecNew.size() + vis.vecRead.size() + vis.vecSaved.size()) == 0){
                // With only erased messages present, they are reviewed at once. The result of that
                // review is not used, and "no more messages" follows.
                if (vis.vecErased.size()>0){
                    retreiveReview(vis, true);
                    this.play("rd_5_nomoremsg");
                    phone.clearDTMF();
                } else {
                    this.play("rd_1_nomoremsg");
                    phone.clearDTMF();
                }
                return 2501;
            }
        }else{
            if ((vis.vecNew.size() + vis.vecRead.size() + vis.vecSaved.size()) == 0){
                if (vis.vecErased.size()>0){
                    retreiveReview(vis, true);
                    this.play("rd_5_nomoremsg");
                    phone.clearDTMF();
                } else {
                    this.play("rd_1_nomoremsg");
                    phone.clearDTMF();
                }
                return 2501;
            }
            
            // play message count
            int vs = messageCount(vis);
            phone.clearDTMF();
            if (vs == -1) return vs;
        }

        int vs = -1;
        // new message
        boolean bNewMessage = false;
        // Each pass sets the shared cursor that reviewOneMessage reads and the per-message actions
        // edit.
        vis.crtList = vis.vecNew;
        vis.crtIndex = 0;
        PlayParam firstplay = this.playParam("r_d1_firstnewmsg");
        while (vis.crtIndex < vis.crtList.size()) {
            bNewMessage = true;
            vs = reviewOneMessage(vis, firstplay, false);
            // The list's intro prompt plays only before its first message.
            firstplay = null;
            if (vs == -1) return vs;
            // 2501 leaves review for the menu; 2512 goes on to the next entry.
            if (vs == 2501) {
                phone.clearDTMF();
                return vs;
            }
            vis.crtIndex++;
        }
        // read message
        if (Setting.MWI_FLAG_TYPE ==1){
            vis.crtList = vis.vecRead;
            vis.crtIndex = 0;
            firstplay = this.playParam("r_d8_firstmsg");
            while (vis.crtIndex < vis.crtList.size()) {
                // "No more new messages" plays once, and only if at least one new message was
                // reviewed first.
                if (bNewMessage){
                    bNewMessage = false;
                    this.play("r_d9_nomorenewmsg");
                }
                vs = reviewOneMessage(vis, firstplay, false);
                firstplay = null;
                if (vs == -1) return vs;
                if (vs == 2501) {
                    phone.clearDTMF();
                    return vs;
                }
                vis.crtIndex++;
            }
        }

        // saved message
        vis.crtList = vis.vecSaved;
        vis.crtIndex = 0;
        firstplay = this.playParam("r_d7_firstsavedmsg");
        while (vis.crtIndex < vis.crtList.size()) {
            // Skips messages saved earlier in this review so they are not played again.
            if (!((VoiceInfo)vis.crtList.get(vis.crtIndex)).bNowSaved) {
                if (bNewMessage ){
                    bNewMessage  = false;
                    this.play("r_d9_nomorenewmsg");
                }
                vs = reviewOneMessage(vis, firstplay, false);
                firstplay = null;
                if (vs == -1) return vs;
                if (vs == 2501) {
                    phone.clearDTMF();
                    return vs;
                }
            }
            vis.crtIndex++;
        }
        
        // After the three lists, the erased messages are offered; any result other than -1 leads
        // to the closing prompt.
        vs = retreiveMessages(vis);
        if (vs == -1) return vs;
        this.play("rd_5_nomoremsg");
        phone.clearDTMF();
        return 2501;
    }

    /**
     * Walks the erased list with bErased true, so '3' deletes permanently. The erased count is
     * announced first only when bShowCount is true.
     */
    public int retreiveReview(VoiceInfos vis, boolean bShowCount) {
        int vs = -1;
        if (bShowCount) {
            phone.clearDTMF();
            vs = erasedMessageCount(vis.vecErased.size());
            phone.clearDTMF();
            if (vs == -1) return vs;
        }

        vis.crtList = vis.vecErased;
        vis.crtIndex = 0;
        PlayParam firstplay = this.playParam("re_3_firsterasedmsg");
        while (vis.crtIndex < vis.crtList.size()) {
            vs = reviewOneMessage(vis, firstplay, true);
            firstplay = null;
            if (vs == -1) return vs;
            if (vs == 2501) {
                phone.clearDTMF();
                return vs;
            }
            vis.crtIndex++;
        }

        phone.clearDTMF();
        return 2501;
    }

    /**
     * Returns 2501 at once when nothing is erased. Otherwise it announces the count and waits for
     * '1' (review them) or '#' (delete them when DELETE_MESSAGE_ONE_ACTION is set).
     */
    private int retreiveMessages(VoiceInfos vis) {
        // no erased message
        if(vis.vecErased.size()==0){
            return 2501;
        }

        // message count
        phone.clearDTMF();
        int vs = erasedMessageCount(vis.vecErased.size());
        phone.clearDTMF();
        if (vs == -1) return vs;

        char dtmf = ivr.ply.inputOneDtmf
            (this.playParam("re_2_retrivemsg"),VmIVRThread.GENERAL_DTMF_TIMEOUT,
             "1#", VmIVRThread.GENERAL_REPEAT);
        switch (dtmf) {
        case '!': return -1;
        case '1' : return retreiveReview(vis, false);
        case '#' :
            // if DELETE_MESSAGE_ONE_ACTION==true, auto delete
            if (DELETE_MESSAGE_ONE_ACTION) this.deleteMessages(vis);
            return 2501;
        // '-' is read as too many rounds without a valid key, so the session ends.
        case '-' :
            forceExitMessage();
            return -1;
        default :
            return 2501;
        }
    }

    private void deleteMessages(VoiceInfos vis) {
        List vec = vis.vecErased;
        // Deletes each erased message, then empties the list, so a second call does nothing.
        for (int i=0; i<vec.size(); i++) {
            ivr.userinfo.deleteVoiceInfo((VoiceInfo)(vec.get(i)));
        }
        vec.clear();
    }

    /**
     * execbusy
     * @return vstate -1
     */
    public int executebusy(){
        // Saves the current non-stop key set so the finally block can restore it.
        String current = phone.getNonStopDtmfs();
        try {
            // All sixteen DTMF symbols are set as non-stop while the error prompt plays.
            phone.setNonStopDtmfs("0123456789ABCD*#");
            this.play("d_error");
        } finally {
            phone.setNonStopDtmfs(current);
        }
        return -1;
    }

    /**
     *extend execute
     */
    @Override
    public int execute() {
        // check pbxuser ?
        if (!ivr.userinfo.isPbxUser()) return -1;

        // Greeting
        boolean bWasPlayedNation = false; // message count already played
        // The greeting result (2500 on success, -1 otherwise) is the first state.
        int vs = greeting(this.playParam("d_greeting"));

        // vis is the message snapshot shared by every state until review refreshes it.
        VoiceInfos vis = ivr.userinfo.getAllVoiceInfo();
        try {
        while (true) {
            // -1, or any other unknown code, leaves the loop and ends with -1.
            switch (vs) {
            case 2523 : 
                if (opt == null) {
                    opt = new McOption(ivr, pvd, phone, prop, service);
                }
                // The options dialogue returns the next state code.
                vs = opt.option();
                bWasPlayedNation = false;
                continue;
            case 2501 :
                vs = selectOperation(vis); continue;
            case 2500 :
                vs = messageCount(vis);
                // Tells the following review that the counts have already been announced.
                bWasPlayedNation = true;
                continue;
            case 2512 :
                vs = review(vis, bWasPlayedNation);
                bWasPlayedNation = false;
                vis.clearNowReadedFlag();
                // After a review that did not hang up, the lists are reloaded so the next review
                // sees the changes.
                if (vs != -1) vis = ivr.userinfo.getAllVoiceInfo();
                continue;
            default :
                break;
            }
            break;
        }
        return -1;
        } finally {
            // Erased messages still pending in the current snapshot are deleted when the session
            // ends, even after a hang-up or an exception.
            if (vis!=null) deleteMessages(vis);
        }
    }

    public PlayResult play(String filename) {
        // Resolves the name in the user's language, plays it, and returns the result without
        // checking for disconnect.
        PlayParam pp = this.playParam(filename);
        return phone.play(pp);
    }

    @Override
    public PlayParam playParam(String filename){
        PlayParam pp = new PlayParam();
        // Example: with work dir "/srv/ivr" and language "en", "d_error" becomes
        // "/srv/ivr/en/play/d_error.ul".
        pp.setFileName(service.getWorkDir() + "/" + ivr.userinfo.getLanguage() + "/play/"+filename+".ul");
        return pp;
    }

    public PlayParam playParam(String filename, String lang){
        PlayParam pp = new PlayParam();
        // Same layout as the one-argument form, but with the language given by the caller.
        pp.setFileName(service.getWorkDir() + "/" + lang + "/play/"+filename+".ul");
        return pp;
    }

    public PlayParam playParamCommon(String filename){
        PlayParam pp = new PlayParam();
        // Prompts that do not depend on language come from the "common" directory instead of a
        // language one.
        pp.setFileName(service.getWorkDir() + "/common/play/"+filename+".ul");
        return pp;
    }

    public char playNvlAndGetOneDtmfIfPushed(String name, String value) {
        String lang = ivr.userinfo.getLanguage();
        // Builds the prompt list for the name and value in the user's language; the pushed key, or
        // a marker such as '!', is returned.
        PlayParam[] ppary = service.nvl.getPlayParam(ivr.userinfo.um, lang, name, value);
        return ivr.ply.playAndGetOneDtmfIfPushed(ppary);
    }

    public static void main(String[] args) {
    }

}
