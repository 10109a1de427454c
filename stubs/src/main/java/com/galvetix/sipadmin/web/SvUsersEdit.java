/* Stand-in for the maker's com.galvetix.sipadmin library (not served by any registry): the SIP
 * server's user editor; getUid() gives a new unique id for a user of the directory. */
package com.galvetix.sipadmin.web;

import java.util.UUID;

public class SvUsersEdit {
    public static String getUid() {
        return UUID.randomUUID().toString();
    }
}
