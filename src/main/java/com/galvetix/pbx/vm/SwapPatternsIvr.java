/*
 * Switches which numbered setting pattern a user account uses, then tells the caller by voice. The
 * target account is the session's configured pattern target, or the user part of the other party's
 * SIP URI when that target is blank. Only accounts of type "user" or "conditional" are changed.
 * Pattern number ptnIndex is stored as setting index ptnIndex - 1. With toggling on, choosing the
 * pattern that is already active resets it to 0. Each change is pushed through the user manager's
 * sendUpdatePtn, and execute returns -1 on every path.
 */
package com.galvetix.pbx.vm;

import com.galvetix.pbx.IVRService;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.tel.PlayParam;
import com.galvetix.tel.TelephoneEventManager;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;
import com.galvetix.tel.sip.SipUtil;

import java.io.File;
import java.util.Properties;

public class SwapPatternsIvr implements VoiceMailStaticValues, PersonalIvr {
    /**
     * Pause in milliseconds before the announcement is played.
     */
    public static int SLEEP_BEFORE_PLAY = 800;
    protected IVRSessionInfo ivr;
    protected SipTelephoneProvider pvd;
    protected SipTelephone phone;
    protected Properties prop;
    protected VmIVRService service;

    public TelephoneEventManager getTelephoneEventManager() {
        return null;
    }

    public void init(IVRSessionInfo ivr, SipTelephoneProvider pvd,
            SipTelephone phone, Properties prop, IVRService service) {
        this.ivr = ivr;
        this.pvd = pvd;
        this.phone = phone;
        this.prop = prop;
        // The cast requires that service passed to init is a VmIVRService.
        this.service = (VmIVRService) service;
    }

    public int execute() {
        final short ptnIndex = this.ivr.userinfo.getPtnIndex();
        // A blank target after trimming falls back to the calling party's SIP user.
        String usr = this.ivr.userinfo.getPtnTarget().trim();

        if (usr.length() == 0) {
            usr = SipUtil.getUserInUri(this.ivr.sipuri_other);
        }

        final UserInfo info = this.ivr.userinfo.um.getUserInfo(usr);

        if (info == null) {
            if (Dump.DEBUG) {
                Dump.out.debug("caller is not user " + this.ivr.sipuri_other);
            }

            return -1;
        }

        final String type = info.getType();

        if (false == "user".equals(type)
                && false == "conditional".equals(type)) {
            if (Dump.DEBUG) {
                Dump.out.debug("caller is not user or conditional "
                        + this.ivr.sipuri_other);
            }

            return -1;
        }

        final int settingIndex = info.getSettingIndex();
        final String language = this.ivr.userinfo.getLanguage();
        PlayParam msg;

        // Example with ptnIndex 3 and toggling on: if the current index is 2, it is set to 0 and
        // ptnset1 (or fwdstop) is played. If the current index is anything else, it is set to 2
        // and ptnset3 (or fwdstart) is played.
        if ((false != this.ivr.userinfo.getPtnToggle())
                && (settingIndex == ptnIndex - 1)) {
            info.setSettingIndex((short) 0); // off
            ((MediaServerUserManager) this.ivr.userinfo.um)
                    .sendUpdatePtn(usr);

            final File f1 = new File(this.ivr.userinfo
                    .getPrivateOrSystemPlayFileName(language, "ptnset1"));

            // A recorded ptnset1 file for the language is used if it exists. Otherwise the fwdstop
            // prompt is used.
            if (f1.isFile()) {
                msg = new PlayParam();
                msg.setFileName(f1.getAbsolutePath());
            } else {
                msg = playParam(language, "fwdstop");
            }

            // An interrupted sleep is ignored and the announcement still plays.
            try {
                Thread.sleep(SwapPatternsIvr.SLEEP_BEFORE_PLAY);
            } catch (Exception e) { /* ignore */
            }

            this.ivr.ply.playDtmfIgnore(msg);
        } else {
            info.setSettingIndex((short) (ptnIndex - 1));
            ((MediaServerUserManager) this.ivr.userinfo.um)
                    .sendUpdatePtn(usr);

            final File f2 = new File(this.ivr.userinfo
                    .getPrivateOrSystemPlayFileName(language, "ptnset" +
                            ptnIndex));

            if (f2.isFile()) {
                msg = new PlayParam();
                msg.setFileName(f2.getAbsolutePath());
            } else {
                msg = playParam(language, "fwdstart");
            }

            try {
                Thread.sleep(SwapPatternsIvr.SLEEP_BEFORE_PLAY);
            } catch (Exception e) { /* ignore */
            }

            this.ivr.ply.playDtmfIgnore(msg);
        }

        return -1;
    }

    /**
     * Resolves the file name for the language and key without checking whether the file exists.
     */
    public PlayParam playParam(final String language, final String key) {
        final PlayParam msg = new PlayParam();

        msg.setFileName(this.ivr.userinfo.getPrivateOrSystemPlayFileName(
                language, key));

        return msg;
    }
}
