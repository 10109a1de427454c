/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.common, not served by any
 * registry): marks an object that owns a SIP dialog (handlers pass themselves to SubscribeRecord). */
package com.galvetix.net.sip.common;

public interface SIPsession {
}
