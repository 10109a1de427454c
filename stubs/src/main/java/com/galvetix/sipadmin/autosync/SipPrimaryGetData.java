/* Stand-in for the maker's com.galvetix.sipadmin library (not served by any registry): the
 * primary's answer for the SIP server's data in auto-sync: udid "sv,users" is the user directory
 * (CSV, as UserDirectory.export writes it). */
package com.galvetix.sipadmin.autosync;

import com.galvetix.admintool.autosync.PrimaryGetDataBean;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.UserDirectory;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class SipPrimaryGetData implements PrimaryGetDataBean.PrimaryReturnDataInterface {
    public boolean returnData(String udid, String type, PrimaryGetDataBean resource) throws IOException {
        if (!SipSecondary.USERS.equals(udid)) return false;
        UserDirectory d = SipAdminBase.dbUsers;
        if (d == null) {
            resource.sendError(404);
            return true;
        }
        resource.getResponse().setContentType("text/plain; charset=UTF-8");
        PrintWriter out = new PrintWriter(new OutputStreamWriter(resource.getOutputStream(), "UTF-8"));
        d.export(out);
        out.flush();
        return true;
    }
}
