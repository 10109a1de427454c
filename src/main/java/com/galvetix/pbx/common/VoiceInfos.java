/*
 * Groups one user's messages into new, read, saved and erased lists. Each list is kept in
 * ascending id order by insert. crtList and crtIndex are public fields for callers to track a
 * current list and position.
 */
package com.galvetix.pbx.common;

import com.galvetix.lite.AryLst;
import com.galvetix.pbx.Setting;

import java.util.List;

public class VoiceInfos {
    /**
     * When set and UserManager.RFS is on, insert drops a message whose rid and type match an entry
     * it meets.
     */
    public static boolean REMOVE_DUPLICATED = true;

    public final AryLst vecNew = new AryLst();
    public final AryLst vecRead = new AryLst();
    public final AryLst vecSaved = new AryLst();
    public final AryLst vecErased = new AryLst();

    public AryLst crtList = null;
    public int crtIndex = 0;


    /**
     * Clears bNowSaved on every message in all four lists.
     */
    public void clearNowReadedFlag() {
        int i;

        for (i = 0; i < vecNew.size(); i++) {
            ((VoiceInfo) vecNew.get(i)).bNowSaved = false;
        }
        for (i = 0; i < vecRead.size(); i++) {
            ((VoiceInfo) vecRead.get(i)).bNowSaved = false;
        }
        for (i = 0; i < vecSaved.size(); i++) {
            ((VoiceInfo) vecSaved.get(i)).bNowSaved = false;
        }
        for (i = 0; i < vecErased.size(); i++) {
            ((VoiceInfo) vecErased.get(i)).bNowSaved = false;
        }
    }


    public void insertNewInfo(final VoiceInfo info) {
        insert(vecNew, info);
    }


    public void insertReadInfo(final VoiceInfo info) {
        insert(vecRead, info);
    }


    public void insertSavedInfo(final VoiceInfo info) {
        insert(vecSaved, info);
    }


    public void insertErasedInfo(final VoiceInfo info) {
        insert(vecErased, info);
    }


    // keeps the list sorted by id; skips duplicates by rid when RFS is used
    private static void insert(final List vec, final VoiceInfo voiceInfo) {
        // Scans linearly and inserts before the first id that compares greater as a string; e.g.
        // "0002" into ["0001","0003"] lands at index 1, and a new largest id is appended.
        String rid = voiceInfo.getProp("rid");

        for (int i = 0; i < vec.size(); i++) {
            VoiceInfo e = (VoiceInfo) vec.get(i);

            if (UserManager.RFS && REMOVE_DUPLICATED && rid != null) {
                if (rid.equals(e.getProp("rid")) && voiceInfo.getType().equals(e.getType())) {
                    return;
                }
            }
            if (voiceInfo.id.compareTo(e.id) < 0) {
                vec.add(i, voiceInfo);
                return;
            }
        }
        vec.add(voiceInfo);
    }


    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(31);

        sb.append("New:");
        sb.append(vecNew.size());

        // "Opened" is shown only when MWI_FLAG_TYPE is 1, the same condition under which the local
        // manager fills vecRead.
        if (Setting.MWI_FLAG_TYPE == 1) {
            sb.append(";Opened:");
            sb.append(vecRead.size());
        }

        sb.append(";Saved:");
        sb.append(vecSaved.size());
        sb.append(";Erased:");
        sb.append(vecErased.size());
        sb.append(";\n");

        return sb.toString();
    }
}
