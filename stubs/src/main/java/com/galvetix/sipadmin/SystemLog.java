/* Stand-in for the maker's com.galvetix.sipadmin library (not served by any registry): the SIP
 * admin's system log (log4j logger "sipadmin.SystemLog") and its message texts ($IPADDR$, $SIPURI$,
 * $CODE$ are filled in by the caller). */
package com.galvetix.sipadmin;

import org.apache.log4j.Logger;

public class SystemLog {
    public static String UA_RAGISTER_FAILED = "UA REGISTER failed: $SIPURI$ from $IPADDR$, response $CODE$";
    public static String UA_SUBSCRIBE_FAILED = "UA SUBSCRIBE failed: $SIPURI$ from $IPADDR$, response $CODE$";

    public static final Logger out = Logger.getLogger("sipadmin.SystemLog");
}
