/*
 * Lists, creates and deletes extension user records in the user directory for the gateway admin
 * page. read fills al with up to MAX_READ users sorted by username and attaches each user's
 * registration record with its transport resolved. create validates a new ID and moves to the edit
 * page, and del removes each user whose "sel_" checkbox was ticked. Errors are logged and reported
 * through message rather than thrown.
 */
package com.galvetix.pbxadmin.gw;

import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.net.sip.sv.registrar.RegisteredRecord;
import com.galvetix.net.usrdir.UserRecord;
import com.galvetix.sipadmin.SipAdminBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GwExt extends GwBase {


    /** the maximum number of extensions which are read for one page. */
    public static int MAX_READ = 100;

    /** max number length of extension. If exceeds, error is shown */
    public static int MAX_EXT_LENGTH = 40;

    /** max number of Extension */
    public static int MAX_EXT = 20;

    /**
     * Holds the UserRecord objects from the last read; it is cleared at the start of each read.
     */
    public ArrayList al = new ArrayList();

    @Override
    protected void del() throws IOException {
        Set s = getParams().entrySet();
        for (Iterator i = s.iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            String name = (String) e.getKey();
            // Checkbox parameters are named "sel_" plus the username, and the four-character
            // prefix is stripped below; for example "sel_1001" with value "on" removes user
            // "1001".
            if (false == name.startsWith("sel_")) continue;
            Object v = e.getValue();
            if (v instanceof String[]) {
                String[] sv = (String[]) v;
                // For a multi-valued parameter only the first value is tested against "on".
                if (sv.length > 0) v = sv[0]; // only one
            }
            if (false == "on".equals(v)) continue;

            String rm = name.substring(4);
            try {
                SipAdminBase.dbUsers.remove(rm);
            } catch (Exception e1) {
                Dump.out.error("", e1);
            }
        }
    }

    public boolean create() throws IOException {
        String id = getParam("id").trim();
        // Each early return of true leaves message set for the current page; false is returned
        // only after go() has moved to the edit page.
        if (id.length() == 0 || id.length() > MAX_EXT_LENGTH) {
            message = "Invalid Phone ID.";
            return true;
        }
        try {
            // A non-null lookup means the ID is already registered, so the duplicate message is
            // shown instead of opening the editor.
            if (SipAdminBase.dbUsers.lookup(id, "", "", "") != null) {
                message = "その端末IDはすでに登録されています。";
                return true;
            } else {
                go("pbxadmin.gw.GwExtEdit");
            }
        } catch (Throwable e) {
            Dump.out.error("", e);
            message = "エラーが発生しました。" + e.getMessage();
            return true;
        }
        return false;
    }

    public void read() throws IOException {
        al.clear();
        int atmost = MAX_READ;
        String sortkey = "username";
        int descend = 0;
        try {
            if (SipAdminBase.dbUsers != null) {
                SipAdminBase.dbUsers.readByUserLike3(al, "%", sortkey, null, descend, atmost);
                for (int i = 0; i < al.size(); i++) {
                    UserRecord ur = (UserRecord) al.get(i);
                    // Registrations are keyed as "sip:" plus the username; ur.ext stays null for
                    // users that are not registered.
                    RegisteredRecord e = SipAdminBase.dbReg.lookup("sip:" + ur.username);
                    ur.ext = e;
                    if (e != null) {
                        // Transport is taken from the registration's param first, then from its
                        // acceptpattern, else "UDP"; for example a param "transport=tcp" gives
                        // "TCP".
                        String transport = SIPprotocol.getParam(e.param, "transport");
                        if (transport != null) {
                            e.transport = transport.toUpperCase();
                        } else {
                            transport = SIPprotocol.getParam(e.acceptpattern, "transport");
                            if (transport != null) {
                                e.transport = transport.toUpperCase();
                            } else {
                                e.transport = "UDP";
                            }
                        }
                    }
                }
            } else {
                message = "データベースエラー";
            }
        } catch (Exception e) {
            Dump.out.error("", e);
            message = "エラーが発生しました。" + e.getMessage();
        }
    }
}
