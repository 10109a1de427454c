/* Stand-in for the maker's com.galvetix.sipadmin library (not served by any registry): phone
 * provisioning (files below <sv root>/provisioning served by ProvisioningDownload), on when the
 * server setting sipadmin.provisioning.enabled is true. */
package com.galvetix.sipadmin.web;

import com.galvetix.sipadmin.SipAdminBase;

import java.io.File;

public class Provisioning {
    public static boolean isEnable() {
        return "true".equals(SipAdminBase.getCurrentProperty("sipadmin.provisioning.enabled"));
    }

    static File getDir() {
        return new File(SipAdminBase.getServerRootDir(), "provisioning");
    }
}
