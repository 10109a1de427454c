/*
 * Stores call recordings remotely through RecordingFileHttpUploader, keyed by tenant, user name
 * and a record reference. That reference is getRfsRd or '#'+id. Listing and counting pass "*" when
 * RECORD_IN_MAILBOX is set, and "1" otherwise. Flag changes become "save_status"/"play_status"
 * values of "1" or "0". getFile downloads into a new temp file, so isTemporaryFile is true.
 */
package com.galvetix.pbx.common;

import com.galvetix.pbx.Setting;
import com.galvetix.pbx.plugin.recording.RecordingFileHttpUploader;
import com.galvetix.util.StringUtil;

import java.io.File;

public class VoiceInfoManagerRfs extends VoiceInfoManager {

    public VoiceInfoManagerRfs(UserManager vm) {
        super(vm);
    }

    @Override
    short getType() {
        return VoiceInfo.VMTYPE_CALLRECORDING;
    }


    @Override
    public VoiceInfos getAllVoiceInfo(final UserInfo user) {
        // The third argument is "*" when RECORD_IN_MAILBOX is set and "1" otherwise; count_status
        // below uses the same value.
        return RecordingFileHttpUploader.listVoiceInfo(um.tenant, user.getUserName(),
                Setting.RECORD_IN_MAILBOX ? "*" : String
                        .valueOf(1));
    }


    @Override
    public long getMessageCountsOfTwoStatus(final UserInfo user) {
        return RecordingFileHttpUploader.count_status(um.tenant, user.getUserName(),
                Setting.RECORD_IN_MAILBOX ? "*" : String
                        .valueOf(1));
    }


    @Override
    public void notifyUpdatedAllVoiceInfo(final UserInfo user) {
    }


    @Override
    public void updateSaved(final UserInfo user, final VoiceInfo voiceInfo, boolean saved) {
        try {
            // Saved maps to save_status "1"/"0"; the remote update comes before the MWI update and
            // the "u-ubp" notification.
            RecordingFileHttpUploader.update_status(um.tenant, user.getUserName(), voiceInfo.getRfsRd(), "save_status",
                    saved ? "1" : "0");
            um.sendUpdateVm(user.getUserName());
            UserManager.updatedNotify("u-ubp," + um.tenant + ',' + user.getUserName() + ',' + voiceInfo.id);
        } catch (Exception e) {
            Dump.out.error("", e);
        }
    }


    @Override
    public void updateRead(final UserInfo user, final VoiceInfo voiceInfo, boolean read) {
        // Unlike updateSaved, read changes send only the MWI update and no updatedNotify.
        try {
            RecordingFileHttpUploader.update_status(um.tenant, user.getUserName(), voiceInfo.getRfsRd(), "play_status",
                    read ? "1" : "0");
            um.sendUpdateVm(user.getUserName());
        } catch (Exception e) {
            Dump.out.error("", e);
        }
    }


    @Override
    public void updateRead(final UserInfo user, final String voiceInfo_id, boolean read) {
        try {
            // '#'+id matches the reference getRfsRd builds when a message has no rid.
            RecordingFileHttpUploader.update_status(um.tenant, user.getUserName(), '#' + voiceInfo_id, "play_status",
                    read ? "1" : "0");
            um.sendUpdateVm(user.getUserName());
        } catch (Exception e) {
            Dump.out.error("", e);
        }
    }


    @Override
    public void deleteVoiceInfo(final UserInfo user, final VoiceInfo voiceInfo, boolean notify, boolean mwi) {
        try {
            RecordingFileHttpUploader.delete(um.tenant, user.getUserName(), voiceInfo.getRfsRd());
            if (mwi) {
                um.sendUpdateVm(user.getUserName());
            }
        } catch (Exception e) {
            Dump.out.error("", e);
        }
    }

    @Override
    public void deleteVoiceInfo(final UserInfo user, final String voiceInfo_id, boolean notify, boolean mwi) {
        try {
            RecordingFileHttpUploader.delete(um.tenant, user.getUserName(), '#' + voiceInfo_id);
            if (mwi) {
                um.sendUpdateVm(user.getUserName());
            }
        } catch (Exception e) {
            Dump.out.error("", e);
        }
    }

    @Override
    public File getFile(final UserInfo user, final VoiceInfo voiceInfo) {
        File f = null;
        try {
            // Downloads into a fresh temp file in the record temp directory.
            f = File.createTempFile("rfsdll", ".tmp", UserManager.getRecordTempDir());
            RecordingFileHttpUploader.read(um.tenant, user.getUserName(), voiceInfo.getRfsRd(), f);
            // An empty or absent download is deleted and reported as null, so callers get either a
            // non-empty file or null.
            if (f.isFile() && f.length() > 0) {
                return f;
            }
            f.delete();
            return null;
        } catch (Exception e) {
            Dump.out.error("", e);
            return null;
        }
    }


    @Override
    public File getFile(final UserInfo user, final String voiceInfo_id) {
        File f = null;
        try {
            f = File.createTempFile("rfsdll", ".tmp", UserManager.getRecordTempDir());
            RecordingFileHttpUploader.read(um.tenant, user.getUserName(), '#' + voiceInfo_id, f);
            if (f.isFile() && f.length() > 0) {
                return f;
            }
            f.delete();
            return null;
        } catch (Exception e) {
            Dump.out.error("", e);
            return null;
        }
    }


    @Override
    public boolean isTemporaryFile() {
        return true;
    }


    @Override
    public long getMessageFileSize(final UserInfo user, final VoiceInfo voiceInfo) {
        long file_size;
        // The size comes from the listed "file_size" property, with 0 as the default, not from a
        // download.
        file_size = StringUtil.toLong(voiceInfo.prop.getProperty("file_size"), 0);
        return file_size;
    }
}
