/* Stand-in for the maker's com.galvetix.sipadmin library (not served by any registry): management
 * command "alert <level> [message]" (message also as the text body): records an alert of the
 * given level in the admin's system log (SipAdminBase.alert). */
package com.galvetix.sipadmin.management.plugin;

import com.galvetix.net.content.Content;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.sipadmin.SipAdminBase;

public class alert extends ManagementThread {
    public alert() {
    }

    public String pluginMain(String[] args) throws Exception {
        if (args == null || args.length == 0) return "Usage: alert <level> [message]";
        int level;
        try {
            level = Integer.parseInt(args[0].trim());
        } catch (NumberFormatException e) {
            return "Usage: alert <level> [message]";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < args.length; i++) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(args[i]);
        }
        Content c = getContent();
        if (c != null && c.getBytes() != null && c.getBytes().length > 0) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(new String(c.getBytes(), "UTF-8"));
        }
        SipAdminBase.alert(level, sb.toString());
        return "succeeded";
    }
}
