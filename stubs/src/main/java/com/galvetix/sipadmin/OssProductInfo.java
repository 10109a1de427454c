/* Stand-in for the maker's com.galvetix.sipadmin library (not served by any registry): version of
 * the SIP-server admin library, shown as the product version (a setting: static field). */
package com.galvetix.sipadmin;

public class OssProductInfo {
    public static String VERSION = "1.0";
}
