/* Stand-in for the maker's com.galvetix.sipadmin library (not served by any registry): filter of
 * the SIP server's session list (SipAdminBase.sessionlistcountStatic). Empty from/to filters match
 * all; times are "hhmm" of the session start; statusFilter "All" matches every state. */
package com.galvetix.sipadmin;

public class SessionListFilter {
    public String fromFilter = "";
    public String toFilter = "";
    public String startTime = "0000";
    public String endTime = "2400";
    public String statusFilter = "All";
    public String method = "INVITE";
}
