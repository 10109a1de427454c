/*
 * Backs the extension edit form. read records whether the form is for a new entry and loads the
 * description of the user named by the id parameter. save updates that user or appends a new one,
 * and back returns to the extension list. Database failures are logged and rethrown as
 * IOException.
 */
package com.galvetix.pbxadmin.gw;

import com.galvetix.net.usrdir.UserRecord;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.web.SvUsersEdit;

import java.io.IOException;

public class GwExtEdit extends GwBase {


    /**
     * save passes false as update's second argument when the submitted password equals this
     * placeholder or is absent.
     */
    public static String DISP_PW = "********";

    public String id = "", password = "", desc = "";
    public boolean bNew = false;

    public void read() throws IOException {
        super.read();

        // bNew is true only when the operation parameter is exactly "new".
        bNew = getParam("operation", "").equals("new");

        id = getParam("id", "").trim();

        UserRecord userRecord = null;
        if (id.length() > 0) {
            try {
                userRecord = SipAdminBase.dbUsers.lookup(id, "", "", "");
                if (null != userRecord) {
                    this.desc = userRecord.desc;
                }
            } catch (Throwable e) {
                Dump.out.error("", e);
                throw new IOException(e.getMessage());
            }
        }
    }

    /**
     * Strips one pair of surrounding double quotes, so "\"abc\"" becomes abc; strings shorter than
     * two characters, or without quotes at both ends, come back unchanged.
     */
    public static String escapeDquote(String s) {
        if (s.length() > 1 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    public void save() throws IOException {
        String id = getParam("id");

        // An empty id is rejected before any database access.
        if (id.length() == 0) {
            throw new IOException("id = <empty>");
        }

        String password = getParam("password", null);
        boolean bMakePassword = !DISP_PW.equals(password) && password != null;
        String desc = getParam("desc", "");
        try {
            UserRecord userRecord = SipAdminBase.dbUsers.lookup(id, "", "", "");
            if (null != userRecord) {
                userRecord.password = password;
                userRecord.desc = desc;
                if (SipAdminBase.dbUsers.update(userRecord, bMakePassword) > 0) {
                    message = messageSaved();
                } else {
                    message = "保存に失敗しました。";
                }
            } else {
                // A new record uses the id as both username and longname, takes its uid from
                // SvUsersEdit.getUid(), and leaves email empty.
                UserRecord userRecordNew = new UserRecord();
                userRecordNew.username = id;
                userRecordNew.email = "";
                userRecordNew.longname = "";
                userRecordNew.uid = SvUsersEdit.getUid();
                userRecordNew.email = "";
                userRecordNew.longname = userRecordNew.username;
                userRecordNew.password = password;
                userRecordNew.desc = desc;
                if (SipAdminBase.dbUsers.append(userRecordNew)) {
                    message = messageSaved();
                } else {
                    message = "保存に失敗しました。";
                }
            }
        } catch (Throwable e) {
            Dump.out.error("", e);
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public boolean back() throws IOException {
        go("pbxadmin.gw.GwExt");
        return false;
    }
}
