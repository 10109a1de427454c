/*
 * Runs one caller's voicemail session on a SIP call. execute checks the user, takes a slot in the
 * shared VmIVRThread.countConcurrentRecording counter under the VmIVRThread class lock, then
 * checks the mailbox and disk before playing the greeting. After the greeting the caller is routed
 * by DTMF (digits 0–4 through the user's DTMF map, '*', fax) or a message is recorded to a temp
 * file and passed to sendMessages for the user and their forward targets. Users of vm type
 * "checker" take executeChecker, a shorter path with no routing or slot counting. The other
 * methods build PlayParam file paths for system prompts, private greetings and recorded names.
 */
package com.galvetix.pbx.vm;

import com.galvetix.pbx.IVRService;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.SystemLog;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.tel.PlayParam;
import com.galvetix.tel.PlayResult;
import com.galvetix.tel.RecordParam;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;
import com.galvetix.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Properties;

public class Voicemail extends CoreExIvr implements VoiceMailStaticValues {

    /**
     * Ring time for transfers in milliseconds: 30 * 1000 = 30000.
     */
    public static int TRANSFER_RINGER_TIME = 30 * 1000;
    /**
     * When true, transfers pass 2 as the short mode argument instead of 1.
     */
    public static boolean TRANSFER_EARLYMEDIA = false;

    /**
     * Default byte threshold given to getVmMinFilesize; a recording whose length is at or below
     * the returned value is discarded instead of sent.
     */
    public static int VALID_FILESIZE = 16000;

    /**
     * Whether to log when the max stored messages are exceeded.
     * <p> true : log out
     * <p> false : not log out
     * <p> default(true)
     */
    public static boolean LOG_MAXFILES_EXCEEDED = true;

    /**
     * Priority the thread drops to while sendMessages runs; the earlier priority is restored in a
     * finally.
     */
    protected static int THREAD_PRIORITY = Thread.MIN_PRIORITY;

    /**
     * constructor
     */
    public Voicemail(IVRSessionInfo ivr
                    , SipTelephoneProvider pvd
                    , SipTelephone phone
                    , Properties prop
                    , IVRService service
                    ) {
        // The cast happens before init, so an IVRService that is not a VmIVRService throws
        // ClassCastException here.
        this.service = (VmIVRService)service;
        init(ivr, pvd, phone, prop, service);
    }

    /**
     * With greetingOnly the greeting plays ignoring DTMF and '!' is returned, which makes execute
     * end the session; otherwise the result of playAndGetOneDtmfIfPushed is returned.
     */
    public char greeting(boolean greetingOnly){
        PlayParam pp = playParamGreeting(greetingOnly);
        if (greetingOnly) {
            ivr.ply.playDtmfIgnore(pp);
            return '!'; // vm_greetingonly?
        }else{
            return ivr.ply.playAndGetOneDtmfIfPushed(pp);
        }
    }

    @Override
    public int execute() {
        // Non-PBX users get -1 without any prompt.
        if (!ivr.userinfo.isPbxUser()) return -1;
        if ("checker".equals(ivr.userinfo.getVmType())) return executeChecker();

        // doDec records whether this call incremented the counter, so the outer finally decrements
        // only what this call added.
        boolean doDec = false;
        boolean isFull = false;
        try{
            // Check and increment share the lock used by the decrement, so two sessions cannot
            // both take the last slot: with a max of 4 and a count of 3, the first makes it 4 and
            // the second sees 4 > 4 false and gets isFull.
            synchronized(VmIVRThread.class){
                // With this setting off no slot is counted and isFull stays false.
                if (Setting.CONCURRENT_RECORDING_COUNT_VOICEMAIL){
                    if (Setting.MAX_CONCURRENT_RECORDING > VmIVRThread.countConcurrentRecording){
                        VmIVRThread.countConcurrentRecording++;
                        doDec = true;
                    }else{
                        isFull = true;
                    }
                }
            }

            if (isFull){
                // "Unfortunately, there is no empty line available,
                //  please try again later."
                ivr.ply.playDtmfIgnore(playParam("vm_diskfull"));
                if (LOG_MAXFILES_EXCEEDED) {
                    // rid is the first ';'-separated field of exparam, or "---" when the split
                    // yields no fields.
                    String[] rids = StringUtil.separateToArray(ivr.exparam,';');
                    String rid = rids.length>0 ? rids[0] : "---";
                    Dump.out.info("Max stored messages exceeded.(voicemail) rid=" + rid
                                        + ", time=" + System.currentTimeMillis() + ", user=" + ivr.userinfo.getUserName());
                }
                return -1;
            }

            HashMap<String, Boolean> forwardFlags = new HashMap<>();
            HashMap<String, UserInfo> forwardUserInfos = new HashMap<>();
            // Fills both maps for this user; they are reused by setMessageFullFlag here and by
            // sendMessages after recording.
            ivr.userinfo.um.getForwardMessageUserInfos(forwardUserInfos, forwardFlags, ivr.userinfo.getUserName());

            // A false result ends the session with the same prompt as the slot limit, plus a
            // VM_FULL warning.
            if (!((MediaServerUserManager)ivr.userinfo.um).setMessageFullFlag(forwardFlags)) {
                // "User mailbox is full";
                // "Means No disk space are available." つまりディスクが圧迫してるという
                ivr.ply.playDtmfIgnore(playParam("vm_diskfull"));
                SystemLog.out.warn( SystemLog.VM_FULL +" (" + ivr.userinfo.getUserName() + ")");
                if (LOG_MAXFILES_EXCEEDED) {
                    String[] rids = StringUtil.separateToArray(ivr.exparam,';');
                    String rid = rids.length>0 ? rids[0] : "---";
                    Dump.out.info("Max stored messages exceeded.(voicemail) rid=" + rid
                                        + ", time=" + System.currentTimeMillis() + ", user=" + ivr.userinfo.getUserName());
                }
                return -1;
            }

            // Checked before any recording; too little space ends the call with -1.
            if (!VmIVRThread.hasEnoughDiskSpace(1)) {

                ivr.ply.playDtmfIgnore(playParam("vm_diskfull"));

                String msg = SystemLog.NO_DISK_SPACE
                        + " (Voicemail," + ivr.userinfo.getUserName() + ")";
                SystemLog.out.warn(msg);
                Dump.out.error(msg);
                return -1;
            }

            // A non-empty fax destination turns on fax-tone detection; the outer finally resets it
            // to SipTelephone.DETECT_FAX_TONE on every exit.
            if (0 != ivr.userinfo.getFaxTransfer().length()) {
                phone.setDetectFaxTone(true);
            }

            // vmdtype becomes the digits 0–4 whose map entries are non-empty, e.g. "a,,b" gives
            // "02"; it stays null if all those entries are empty and is "" when no map is set.
            String vmdtype = null;
            String vdtmfmap = ivr.userinfo.getVmDtmfMap();
            String []s = null;
            if (0 == vdtmfmap.length()) {
                vmdtype = "";
                s = StringUtil.EMPTY_STR_ARRAY;
            } else {
                s = StringUtil.separateToArrayWithTrim(vdtmfmap, ',');
                StringBuilder ksbb = new StringBuilder(s.length);
                // Only positions 0 to 4 are checked, matching the digits accepted after the
                // greeting; later entries are ignored.
                for (int i = 0; (i < s.length) && (i <= 4); i++) {
                    if (0 < s[i].length()) {
                        ksbb.append((char) ('0' + i));
                    }
                }
                if (0 < ksbb.length()) {
                    vmdtype = ksbb.toString();
                }
            }

            char input = 0;

            int timeout = ivr.userinfo.getVmRecordTimeout();
            /** greeting **/
            input = greeting(timeout <= 0);
            switch (input) {
            case '!' : return -1; // vm_greetingonly?
            case '*': return 2; // "go to extension";
            case 'x':
                // fax transfer
                transferToFax();
                return -1;
            default:
                // Digit n transfers to s[n] with '&' and the user name appended, e.g. s = {"200"},
                // user "101", key '0' gives "200&101"; a digit with no entry is logged and the
                // code goes on to recording.
                if (('0' <= input) && (input <= '4')) {
                    int num = input - '0';
                    if ((s.length > num) && (0 != s[num].length())) {
                        transfer(s[num] + '&' + ivr.userinfo.getUserName(), TRANSFER_RINGER_TIME, (short)(TRANSFER_EARLYMEDIA ? 2 : 1));
                        return -1;
                    } else {
                        Dump.out.error("Voicemial. dtmfMap " + vdtmfmap + ";g=" + input);
                    }
                }
            }

            if (0 == timeout) return -1;

            File f = null;
            try {
                // The temp file lives in the record temp dir and is deleted by the inner finally
                // whatever happens.
                f = File.createTempFile("vmail", ".tmp", UserManager.getRecordTempDir());
                int mil = 0;
                // Mode 2 uses recordOnce without a review step; other modes use record with "#",
                // confirm prompts, and VM_ERASE_EXIT choosing the erase prompt and being passed
                // through.
                if (Setting.VM_RECORDING_MODE == 2) {
                    input = ivr.rec.recordOnce(f, timeout
                                    , playParam("finishrecord"), playParam("messageerased_goodbye")
                                    , playParam("tone")
                                    , VmIVRThread.GENERAL_DTMF_TIMEOUT, VmIVRThread.GENERAL_REPEAT, false);
                } else {
                    input = ivr.rec.record(timeout, f
                                    , playParam("afterrecord"), playParam("finishrecord")
                                    , Setting.VM_ERASE_EXIT ? playParam("messageerased_goodbye") : playParam("messageerased")
                                    , playParam("beforeconfirm"), playParam("afterconfirm")
                                    , playParam("tone")
                                    , "#", VmIVRThread.GENERAL_DTMF_TIMEOUT, VmIVRThread.GENERAL_REPEAT, Setting.VM_ERASE_EXIT);
                }
                if (input == 'x') {
                    // fax transfer
                    transferToFax();
                    return -1;
                } else if (('0' <= input) && (input <= '4')) {
                    int num = input - '0';
                    if ((s.length > num) && (0 != s[num].length())) {
                        String dest = s[num] + '&' + ivr.userinfo.getUserName();
                        transfer(s[num], TRANSFER_RINGER_TIME, (short)(TRANSFER_EARLYMEDIA ? 2 : 1));
                        return -1;
                    } else {
                        Dump.out.error("Voicemial. dtmfMap " + vdtmfmap + ";c=" + input);
                    }
                }
                // "messagesent" plays after '#', or on every outcome when VM_ANYTIME_GOODBYE is
                // set, before the call is dropped.
                if ((input == '#') || Setting.VM_ANYTIME_GOODBYE) {
                    ivr.ply.playDtmfIgnore(playParam("messagesent"));
                }

                // The call is dropped before the size check and delivery, so the caller is not
                // held while messages are sent.
                phone.dropCall();

                // If getVmMinFilesize returns the 16000 default, a 16000-byte file is dropped and
                // a 16001-byte file is sent.
                if (f.length() <= ivr.userinfo.getVmMinFilesize(VALID_FILESIZE)) {
                    return -1;
                }

                Thread t = Thread.currentThread();
                int currentPri = t.getPriority();
                try{
                    // Delivery runs at THREAD_PRIORITY; the finally restores the caller's priority
                    // even if sendMessages throws.
                    t.setPriority(THREAD_PRIORITY);
                    ((MediaServerUserManager)ivr.userinfo.um).sendMessages(ivr, f, null, forwardUserInfos, forwardFlags, ivr.sipuri_other, ivr.sipuri_mine);
                }finally{
                    t.setPriority(currentPri);
                }
            } catch (Exception e) {
                Dump.out.debug("", e);
            } finally {
                if (f != null) {
                    f.delete();
                    f = null;
                }
            }
        }finally{
            // Runs on every exit after the try begins, including the early returns for full
            // mailbox, disk space and transfers.
            synchronized(VmIVRThread.class){
                if (doDec) VmIVRThread.countConcurrentRecording--;
            }
            phone.setDetectFaxTone(SipTelephone.DETECT_FAX_TONE);
        }
        return -1;
    }

    /**
     * Plays the greeting ignoring DTMF and stops if that returns false, then records straight into
     * a temp file in the general temp dir with no prompts, routing, disk check or slot counting
     * before sending.
     */
    public int executeChecker() {
        int timeout = ivr.userinfo.getVmRecordTimeout();
        PlayParam pp = playParamGreeting(false);
        if (false == ivr.ply.playDtmfIgnore(pp)) return -1;
        if (0 == timeout) return -1;

        HashMap<String, Boolean> forwardFlags = new HashMap<>();
        HashMap<String, UserInfo> forwardUserInfos = new HashMap<>();
        ivr.userinfo.um.getForwardMessageUserInfos(forwardUserInfos, forwardFlags, ivr.userinfo.getUserName());

        if (!((MediaServerUserManager)ivr.userinfo.um).setMessageFullFlag(forwardFlags)) {

            SystemLog.out.warn( SystemLog.VM_FULL +" (" + ivr.userinfo.getUserName() + ")");
            return -1;
        }

        File f = null;
        try {
            f = File.createTempFile("vmail", ".tmp", UserManager.getTempDir());
            RecordParam rp = new RecordParam(f.getAbsolutePath(), timeout);
            phone.record(rp);
            ((MediaServerUserManager)ivr.userinfo.um).sendMessages(ivr, f, null, forwardUserInfos, forwardFlags, ivr.sipuri_other, ivr.sipuri_mine);
        } catch (Exception e) {
            Dump.out.debug("", e);
        } finally {
            if (f != null) {
                f.delete();
                f = null;
            }
        }
        return -1;
    }

    /**
     * The path is the user's dir + "/play/" + msgName + ".ul"; existence is not checked here.
     */
    public PlayParam privatePlayParam(String msgName, UserInfo ui) {
        PlayParam pp = new PlayParam();
        pp.setFileName(ui.getUserDir() + "/play/" + msgName + ".ul");
        return pp;
    }

    /**
     * Prefers the user's recorded name.ul; without it, getPlayParam builds prompts of type "char"
     * from the user name in the caller's language.
     */
    public PlayParam[] getNamePlayParam(UserInfo tui) {
        String lang = ivr.userinfo.getLanguage();

        File ul = new File(tui.getUserDir() + "/play/name.ul");
        if (ul.isFile()) {
            return new PlayParam[] {
                    privatePlayParam("name", tui),
            };
        } else {
            PlayParam[] play = service.nvl.getPlayParam(
                    ivr.userinfo.um
                    , lang
                    , "char"
                    , tui.getUserName()
                    );
            return play;
        }
    }

    /**
     * Same choice by user name; an unknown user also falls back to getPlayParam on the given
     * string.
     */
    public PlayParam[] getNamePlayParam(String user) {
        String lang = ivr.userinfo.getLanguage();

        UserInfo tui = ivr.userinfo.um.getUserInfo(user);
        if (tui != null) {
            File ul = new File( tui.getUserDir() + "/play/name.ul");
            if(ul.isFile()){
                return new PlayParam[] {
                        privatePlayParam("name", tui),
                };
            }
        }
        PlayParam[] play = service.nvl.getPlayParam(
                ivr.userinfo.um
                , lang
                , "char"
                , user
                );
        return play;
    }

    /**
     * Returns null when the user is unknown or has no name.ul, so callers can tell a recorded name
     * from none.
     */
    public PlayParam getNamePlayParamIfNameRecorded(String user) {
        String lang = ivr.userinfo.getLanguage();

        UserInfo tui = ivr.userinfo.um.getUserInfo(user);
        if (tui != null) {
            File ul = new File( tui.getUserDir() + "/play/name.ul");
            if(ul.isFile()){
                return privatePlayParam("name", tui);
            }
        }
        return null;
    }

    public PlayParam getNamePlayParamIfNameRecorded(UserInfo tui) {
        if (tui != null) {
            File ul = new File( tui.getUserDir() + "/play/name.ul");
            if(ul.isFile()){
                return privatePlayParam("name", tui);
            }
        }
        return null;
    }

    /**
     * Deletes name.ul and then sends an update of the form "d-pu,<tenant>,<user>,name"; null does
     * nothing.
     */
    public void deleteNameFile(UserInfo tui) {
        if (tui != null) {
            new File( tui.getUserDir() + "/play/name.ul").delete();
            UserManager.updatedNotify("d-pu," + tui.um.tenant + ',' + tui.getUserName() + ",name");
        }
    }

    /**
     * Resolves a system prompt file in the caller's language.
     */
    @Override
    public PlayParam playParam(String name) {
        PlayParam play = new PlayParam();
        play.setFileName(ivr.userinfo.um.getSystemPlayFileName(ivr.userinfo.getLanguage(), name));
        return play;
    }

    public PlayResult play(String name) {
        return phone.play(playParam(name));
    }

    private PlayParam playParamGreeting(boolean greetingOnly){
        return playParamGreeting(ivr.userinfo.getGreetingType(), greetingOnly);
    }

    /**
     * A type strictly between 0 and SYSTEM_GREETING uses the private file "greeting<type>" if it
     * exists; otherwise the system "vm_greetingonly" or "greeting" prompt is used, e.g. type 2
     * with no greeting2 file falls back to the system prompt.
     */
    private PlayParam playParamGreeting(int type, boolean greetingOnly){
        PlayParam play = null;

        if((0 < type) && (type < UserInfo.SYSTEM_GREETING)) {
            // private greeting
            String gfn = getPrivateGreetingFileName(type);
            if(new File(gfn).isFile()){
                play = new PlayParam();
                play.setFileName(gfn);
            }
        }
        if(play == null) {
            play = new PlayParam();
            if (greetingOnly) {
                play.setFileName(ivr.userinfo.getSystemPlayFileName("vm_greetingonly"));
            }else{
                play.setFileName(ivr.userinfo.getSystemPlayFileName("greeting"));
            }
        }
        return play;
    }

    public String getPrivateGreetingFileName(int type){
        String gfn = "greeting" + type;
        return ivr.userinfo.getPrivatePlayFileName(gfn);
    }

    /**
     * Runs a TransferIvr to the fax destination on this same call, initialised with this session's
     * fields; errors are logged and -1 is returned either way.
     */
    public int transferToFax() {
        try {
            TransferIvr fax = new TransferIvr(this.ivr.userinfo.getFaxTransfer());
            fax.init(this.ivr, pvd, phone, prop, service);
            fax.execute();
        } catch (Exception e) {
            Dump.out.error("", e);
        }
        return -1;
    }
}
