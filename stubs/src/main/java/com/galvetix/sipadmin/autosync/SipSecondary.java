/* Stand-in for the maker's com.galvetix.sipadmin library (not served by any registry): auto-sync of
 * the SIP server's user directory on a secondary: when enabled, the notice "u-sv,users" makes it
 * fetch the primary's directory (SipPrimaryGetData) and take it over. */
package com.galvetix.sipadmin.autosync;

import com.galvetix.admintool.autosync.SecondarySite;
import com.galvetix.net.usrdir.UserRecord;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.UserDirectory;
import com.galvetix.sipadmin.web.SvUsersImport;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class SipSecondary implements SecondarySite.SecondaryUpdateInterface {
    public static final String USERS = "sv,users";

    private volatile boolean enabled = false;

    public void setEnabled(boolean b) {
        enabled = b;
    }

    public boolean primaryUpdated(String udid) {
        if (!udid.endsWith("-" + USERS)) return false;
        if (!enabled || SipAdminBase.secondarysite == null) return true;
        UserDirectory d = SipAdminBase.dbUsers;
        if (d == null) return true;
        File f = SipAdminBase.secondarysite.downloadFile(USERS, "");
        if (f == null) return true;
        try {
            List lines = Files.readAllLines(f.toPath(), java.nio.charset.StandardCharsets.UTF_8);
            d.removeAll();
            for (int i = 0; i < lines.size(); i++) {
                String line = (String) lines.get(i);
                if (line.trim().length() == 0) continue;
                UserRecord ur = SvUsersImport.toRecord(UserDirectory.parseCsvLine(line), null);
                if (ur != null) d.append(ur);
            }
        } catch (Exception e) {
            System.err.println("SipSecondary: " + e);
        } finally {
            f.delete();
        }
        return true;
    }
}
