/* Stand-in for the maker's com.galvetix.sipadmin library (not served by any registry): which
 * SIP-server admin features are offered (the PBX switches some off by licence). */
package com.galvetix.sipadmin;

public class SipAdminSetting {
    public static boolean ADVANCED = true;
    public static boolean AUTOSYNC = true;
    public static boolean DATABASE = true;
    public static boolean HELP = true;
    public static boolean HERTBEAT = true;
    public static boolean MIRRORING = true;
}
