/* Stand-in for the maker's com.galvetix.sipadmin library (not served by any registry): folders of
 * the SIP server's settings (a setting: static field; null = SipAdminBase.getServerRootDir()). */
package com.galvetix.sipadmin;

public class Dirs {
    public static String SIPSV_SETTING_ROOT = null;
}
