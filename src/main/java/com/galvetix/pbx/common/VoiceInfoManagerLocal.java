/*
 * Keeps voice messages as files in the user's mailbox directory. Each message has a ".properties"
 * file holding saved/read flags, and the id is that name without its first character and
 * extension; the audio lives at getMessageFileName. Listing and counting read every matching
 * properties file. Flag updates merge one key through UserManager.faccess, then trigger an MWI
 * update and a "u-ubp" change notification. getFile returns the stored file itself, which is why
 * isTemporaryFile is false.
 */
package com.galvetix.pbx.common;

import com.galvetix.pbx.Setting;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;

import java.io.File;
import java.util.Properties;

public class VoiceInfoManagerLocal extends VoiceInfoManager {
    public VoiceInfoManagerLocal(UserManager vm) {
        super(vm);
    }

    @Override
    short getType() {
        return VoiceInfo.VMTYPE_VM;
    }


    @Override
    public VoiceInfos getAllVoiceInfo(final UserInfo user) {
        String dir = user.getUserMailBoxDir();
        File records = new File(dir);
        // A missing mailbox directory is created, so a new user gets an empty result rather than a
        // null listing.
        if (!records.isDirectory()) {
            records.mkdirs();
        }
        String filenames[] = records.list();
        // list returns null on an I/O error; then an empty VoiceInfos is returned.
        if (filenames != null) {
            final VoiceInfos result = new VoiceInfos();
            for (int i = 0; i < filenames.length; i++) {
                try {
                    String filename = filenames[i];
                    if (!filename.endsWith(".properties")) {
                        continue;
                    }
                    Properties prop = Util.loadProperties(dir + '/' + filename);
                    boolean savedFlag = StringUtil.toBoolean(prop.getProperty("saved", "false"), false);
                    final VoiceInfo info = new VoiceInfo();
                    info.prop = prop;
                    // Example: "r0001.properties" gives id "0001".
                    info.id = filename.substring(1, filename.length() - ".properties".length());
                    // Saved wins over read; messages go to the read list only when MWI_FLAG_TYPE
                    // is 1, otherwise read ones count as new.
                    if (savedFlag) {
                        result.insertSavedInfo(info);
                    } else if (Setting.MWI_FLAG_TYPE == 1 ? StringUtil.toBoolean(prop.getProperty("read", "false"), false)
                            : false) {
                        result.insertReadInfo(info);
                    } else {
                        result.insertNewInfo(info);
                    }
                } catch (Exception e) {
                    // A bad file is logged and skipped, so the other messages are still listed.
                    Dump.out.error("", e);
                }
            }
            return result;
        }
        return new VoiceInfos();
    }


    @Override
    public long getMessageCountsOfTwoStatus(final UserInfo user) {
        // Locks the UserInfo object, so this count cannot overlap other code that synchronizes on
        // the same user.
        synchronized (user) {
            String dir = user.getUserMailBoxDir();
            File records = new File(dir);
            long result = 0;
            if (!records.isDirectory()) {
                return result;
            }
            int cnt = 0;
            String fs[] = records.list();
            if (fs == null) {
                return result;
            }

            for (int i = fs.length - 1; i >= 0; i--) {
                String f = fs[i];
                try {
                    // Counts only names starting with 'r', longer than 24 characters, and ending
                    // ".properties", a narrower set than getAllVoiceInfo lists.
                    if (f.length() > 24
                            && f.charAt(0) == 'r'
                            && false != f.endsWith(".properties")) {
                        Properties prop = Util.loadProperties(records.getAbsolutePath() + '/' + fs[i]);
                        // Only the exact string "true" sets a flag; each file adds one to its
                        // status slot.
                        result = addStatusCounts(result, "true".equals(prop.getProperty("saved")),
                                "true".equals(prop.getProperty("read")),
                                (short) 1);
                    }
                } catch (Exception ee) {
                    Dump.out.error("getSavedMessageCount() fs=" + f, ee);
                }
            }
            return result;
        }
    }


    @Override

    public void notifyUpdatedAllVoiceInfo(final UserInfo user) {
        String dir = user.getUserMailBoxDir();
        File records = new File(dir);
        String fs[] = records.list();
        if (fs == null) {
            return;
        }
        for (int i = 0; i < fs.length; i++) {
            try {
                String filename = fs[i];
                if (!filename.endsWith(".properties")) {
                    continue;
                }
                String vid = filename.substring(1, filename.length() - ".properties".length());

                // Sends one "u-ubp,tenant,user,id" notification per message file; a failure for
                // one id is logged and the rest continue.
                UserManager.updatedNotify("u-ubp," + um.tenant + ',' + user.getUserName() + ',' + vid);
            } catch (Exception e) {
                Dump.out.error("", e);
            }
        }
    }


    @Override
    public void updateSaved(final UserInfo user, final VoiceInfo voiceInfo, boolean saved) {
        try {
            Properties prop = new Properties();
            prop.setProperty("saved", String.valueOf(saved));
            String pathname = user.getMessagePropertiesFileName(voiceInfo.id);
            // Only the "saved" key is passed, and the file is written before the MWI update and
            // notification go out.
            UserManager.faccess.mergeProperties(pathname, prop, "");
            um.sendUpdateVm(user.getUserName());
            UserManager.updatedNotify("u-ubp," + um.tenant + ',' + user.getUserName() + ',' + voiceInfo.id);
        } catch (Exception e) {
            Dump.out.error("", e);
        }
    }


    @Override
    public void updateRead(final UserInfo user, final VoiceInfo voiceInfo, boolean read) {
        updateRead(user, voiceInfo.id, read);
    }


    @Override
    public void updateRead(final UserInfo user, final String voiceInfo_id, boolean read) {
        try {
            Properties prop = new Properties();
            prop.setProperty("read", String.valueOf(read));
            String pathname = user.getMessagePropertiesFileName(voiceInfo_id);
            UserManager.faccess.mergeProperties(pathname, prop, "");
            um.sendUpdateVm(user.getUserName());
            UserManager.updatedNotify("u-ubp," + um.tenant + ',' + user.getUserName() + ',' + voiceInfo_id);
        } catch (Exception e) {
            Dump.out.error("", e);
        }
    }


    @Override
    public void deleteVoiceInfo(final UserInfo user, final VoiceInfo voiceInfo, boolean notify, boolean mwi) {
        deleteVoiceInfo(user, voiceInfo.id, notify, mwi);
    }


    @Override
    public void deleteVoiceInfo(final UserInfo user, String voiceInfo_id, boolean notify, boolean mwi) {
        try {
            // Both delete results are ignored, so a missing file does not stop the MWI update or
            // notification.
            new File(user.getMessagePropertiesFileName(voiceInfo_id)).delete();
            new File(user.getMessageFileName(voiceInfo_id)).delete();
            if (mwi) {
                um.sendUpdateVm(user.getUserName());
            }
            if (notify) {
                // Deletions notify with "d-ub" rather than the "u-ubp" used for updates.
                UserManager.updatedNotify("d-ub," + um.tenant + ',' + user.getUserName() + ',' + voiceInfo_id);
            }
        } catch (Throwable e) {
            Dump.out.error("", e);
        }
    }

    @Override
    public File getFile(final UserInfo user, final VoiceInfo voiceInfo) {
        return getFile(user, voiceInfo.id);
    }


    @Override
    public File getFile(final UserInfo user, final String voiceInfo_id) {
        String fromFilename = user.getMessageFileName(voiceInfo_id);
        return new File(fromFilename);
    }


    @Override
    public boolean isTemporaryFile() {
        return false;
    }


    @Override
    public long getMessageFileSize(final UserInfo user, final VoiceInfo voiceInfo) {
        String fileName = user.getMessageFileName(voiceInfo.id);
        // File.length returns 0 when the audio file does not exist.
        long file_size = new File(fileName).length();
        return file_size;
    }
}
