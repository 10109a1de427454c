/*
 * Registration record that extends the SIP register client record with a back-reference to its
 * owning Route. Route.newRegRecord builds it, and register hands it to the register thread.
 */
package com.galvetix.pbx.fw.route;

import com.galvetix.net.AddrPort;
import com.galvetix.net.sip.ua.register.RegisteredRecordClient;

public class RegRecord extends RegisteredRecordClient
{
    /**
     * Lets registration code reach the route that created this record.
     */
    public final Route route;

    public RegRecord(String szUserId,
                    String szFrom,
                    String szTo,
                    long expire,
                    int resend,
                    String szProxy,
                    AddrPort srcTcp,
                    String szDestination,
                    Route route)
    {
        super(szUserId, szFrom, szTo, expire, resend, szProxy, srcTcp);
        this.szDestination = szDestination;
        this.urlAlias = szFrom;
        this.route = route;
    }
}
