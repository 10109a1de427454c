/*
 * Handles user-change notices in param[0]: for a "u-u," or "d-u," notice it first looks the user
 * up in the named tenant's user manager, then every non-empty notice goes whole to
 * UserManager.updatedNotify. Exceptions give "failed".
 */
package com.galvetix.pbxadmin.management.plugin;

import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.util.StringUtil;

public class udmirror extends ManagementThread
{
    @Override
    public String pluginMain(String[] param) throws Exception
    {
        try
        {
            if (param != null && param.length > 0)
            {
                if (param[0].startsWith("u-u,") ||
                    param[0].startsWith("d-u,"))
                {
                    // U-U or D-U
                    String[] s = StringUtil
                            .separateToArrayWithTrim(param[0], ',');
                    // u-u,tenant,user
                    // u-u,tenant,user,domain,pnumbers
                    // d-u,[domain/tenant]

                    if (s.length > 2)
                    {
                        String tenant = s[1];
                        UserManager udm = PbxAdminBase.getUserManager(tenant);
                        if (udm != null)
                        {
                            // The returned info is discarded.
                            udm.getUserInfo(s[2]);
                        }
                    }
                    else
                    {
                        // Prefixed notices with fewer than three fields, such as "u-u,t1", only
                        // log this and still reach updatedNotify below.
                        Dump.out.error("udmirror:unknown format;param=" + param[0]);
                    }
                }

                UserManager.updatedNotify(param[0]);
            }
            return "succeeded";
        }
        catch (Exception exception)
        {
            return "failed";
        }
    }

}
