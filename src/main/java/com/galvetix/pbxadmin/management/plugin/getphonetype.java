/*
 * Plugin that returns the phone type for a phone number. It maps the number to a tenant and user,
 * finds the number's position in that user's number list, and reads the type stored for that
 * position.
 */
package com.galvetix.pbxadmin.management.plugin;

import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.PbxUserManager;
import com.galvetix.pbxadmin.numberingmanager.NumberingManager;

public class getphonetype extends ManagementThread {
    public String pluginMain(String[] argv) throws Exception
    {
        try {
            // A missing argument throws here and results in "failed".
            String pnumber = argv[0];

            NumberingManager.PTU ptu = PbxAdminBase.nm
                .getByPnumber(pnumber);
            // Returns an empty string as soon as the number, user manager, user or number list
            // cannot be found.
            if (ptu == null) {
                return "";
            }

            PbxUserManager um = PbxAdminBase.getUserManager(ptu.tenant);
            if (um == null) {
                return "";
            }

            UserInfo ui = um.getUserInfo(ptu.user);
            if (ui == null) {
                return "";
            }

            String[] pnumbers = ui.getPnumbers();
            if (pnumbers == null) {
                return "";
            }
            // Phone types are numbered from 1. For example, with numbers {"201","202"} and "202"
            // asked for, i is 1 and getPhoneType(2) is read. A blank type falls back to the first
            // running phone type.
            for (int i=0; i<pnumbers.length; i++) {
                if (pnumber.equals(pnumbers[i])) {
                    String phoneType = ui.getPhoneType(i+1);
                    if (phoneType == null || phoneType.length() == 0) {
                        String[] runningPhoneTypes = PbxAdminBase.runningPhoneType;
                        if (runningPhoneTypes.length > 0) {
                            return runningPhoneTypes[0];
                        }
                    } else {
                        return phoneType;
                    }
                }
            }
        } catch (Exception e) {
            return "failed";
        }
        // Reached when the number is not in the user's list, or when the type is blank and no
        // phone types are running.
        return "succeeded";
    }
}
