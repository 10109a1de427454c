/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.ua, not served by any
 * registry): the listener of a user-agent client that receives management requests (a
 * ManagementThread's listener is one when it runs in a user agent). */
package com.galvetix.net.sip.ua;

public interface SIPuaListener {
}
