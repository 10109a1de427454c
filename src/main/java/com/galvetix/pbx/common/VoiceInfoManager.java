/*
 * Abstract per-user message store bound to a UserManager. Implementations list, count, flag,
 * delete and fetch messages for a UserInfo. The static helpers pack four 16-bit status counters
 * into one long through FourShortUtil, and the getters read sums of those slots back out.
 */
package com.galvetix.pbx.common;

import com.galvetix.lite.primitive.FourShortUtil;

import java.io.File;

public abstract class VoiceInfoManager {
    public VoiceInfoManager(final UserManager vm) {
        um = vm;
    }

    public final UserManager um;

    /**
     * Package-private, so only classes in this package can ask which VoiceInfo type code a manager
     * serves.
     */
    abstract short getType();

    public abstract VoiceInfos getAllVoiceInfo(UserInfo user);


    public abstract long getMessageCountsOfTwoStatus(UserInfo user);


    public abstract void notifyUpdatedAllVoiceInfo(UserInfo user);


    public abstract void updateSaved(UserInfo user, VoiceInfo voiceInfo, boolean saved);


    public abstract void updateRead(UserInfo user, VoiceInfo voiceInfo, boolean read);


    public abstract void updateRead(UserInfo user, String voiceInfo_id, boolean read);


    public abstract void deleteVoiceInfo(UserInfo user, VoiceInfo voiceInfo, boolean notify, boolean mwi);


    public abstract void deleteVoiceInfo(UserInfo user, String voiceInfo_id, boolean notify, boolean mwi);


    /**
     * @return A temporary file (instance.isTemporaryFile()==true) or An actual file (instance.isTemporaryFile()==false)
     */
    public abstract File getFile(UserInfo user, VoiceInfo voiceInfo);


    /**
     * @return A temporary file (instance.isTemporaryFile()==true) or An actual file (instance.isTemporaryFile()==false)
     */
    public abstract File getFile(UserInfo user, String voiceInfo_id);


    public abstract boolean isTemporaryFile();


    public abstract long getMessageFileSize(UserInfo user, VoiceInfo voiceInfo);


    // slot index: 0 unread/unsaved, 1 read/unsaved, 2 unread/saved, 3 read/saved
    public static long addStatusCounts(final long counts, final boolean saved, final boolean read, final short value) {
        int index = 0;
        if (saved) {
            index += 2;
        }
        if (read) {
            index += 1;
        }
        return FourShortUtil.add(counts, index, value);
    }


    public static short getTotalCount(final long counts) {
        // Sums all four slots and narrows the result to short.
        return (short) (FourShortUtil.get(counts, 0) + FourShortUtil.get(counts, 1) + FourShortUtil.get(counts, 2)
                + FourShortUtil.get(counts, 3));
    }


    public static short getSavedCount(final long counts) {
        // Saved count is slots 2 and 3; unsaved, below, is slots 0 and 1.
        return (short) (FourShortUtil.get(counts, 2) + FourShortUtil.get(counts, 3));
    }


    public static short getUnsavedCount(final long counts) {
        return (short) (FourShortUtil.get(counts, 0) + FourShortUtil.get(counts, 1));
    }


    public static short getReadUnsavedCount(final long counts) {
        return FourShortUtil.get(counts, 1);
    }


    public static short getUnreadUnsavedCount(final long counts) {
        return FourShortUtil.get(counts, 0);
    }


    public static short getUnreadCount(final long counts) {
        // Unread means slots 0 and 2, whether saved or not.
        return (short) (FourShortUtil.get(counts, 0) + FourShortUtil.get(counts, 2));
    }
}
