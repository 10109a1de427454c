/* Stand-in for the maker's com.galvetix.sipadmin library (not served by any registry): import of
 * the SIP server's users; a CSV row username,password,longname,email,desc,uid (the order
 * UserDirectory.export writes) to a UserRecord (null for a row without a user name). */
package com.galvetix.sipadmin.web;

import com.galvetix.net.usrdir.UserRecord;

public class SvUsersImport {
    public static UserRecord toRecord(String[] data, Object unused) {
        if (data == null || data.length == 0 || data[0].trim().length() == 0) return null;
        UserRecord ur = new UserRecord();
        ur.username = data[0].trim();
        ur.password = at(data, 1);
        ur.longname = at(data, 2);
        ur.email = at(data, 3);
        ur.desc = at(data, 4);
        String uid = at(data, 5);
        ur.uid = uid.length() > 0 ? uid : SvUsersEdit.getUid();
        return ur;
    }

    static String at(String[] a, int i) {
        return i < a.length && a[i] != null ? a[i] : "";
    }
}
