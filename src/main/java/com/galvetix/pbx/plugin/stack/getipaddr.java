/*
 * Text from the Param header is passed to InetAddress.getByName, and the resolved address is sent
 * back in textual form.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.util.Util;

import java.net.InetAddress;

/**
 * Resolves a host name to its IP address.
 */
public class getipaddr extends ManagementThread {

  public void run() {
    log.println("changeval : processing." , loglevel, 1);
    Exception ex = null;
    try {
      SIPpacket packet = receive();
      sendResponseSession(packet, null, ipaddr(packet.header.get("Param", "param")));
    } catch (Exception e) {
      ex = e;
    }
    close(ex);
  }
  
  public String ipaddr(String param) {
    if (param == null)
      return "Usage: <hostname>";

    try {
      InetAddress addr = InetAddress.getByName(param);
      return addr.getHostAddress();
    } catch (Exception e) {
      // Failures, such as an unknown host, reply with the full stack trace text instead of an
      // address.
      return Util.getStackString(e);
    }
  }
}
