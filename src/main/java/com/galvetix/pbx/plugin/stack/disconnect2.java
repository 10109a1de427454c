/*
 * Sends on-hook for one talker id to both the inbound and the outbound side of the provider and
 * replies "OK".
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.util.StringUtil;

/**
 * Hangup call leg.
 */
public class disconnect2 extends ManagementThread {

  public void run() {
    log.println("disconnect2: processing." , loglevel, 1);
    Exception ex = null;
    try {
      SIPpacket packet = receive();
      sendResponseSession(packet, null, getResult(packet.header.get("Param", "param")));
    } catch (Exception e) {
      ex = e;
    }
    close(ex);
  }

  public String getResult(String param) {
    try {
      // Unparsable text yields 0, which is still passed on.
      int tid = StringUtil.toInt(param, 0);
      // Separate try blocks so a failure on the inbound side does not skip the outbound one; both
      // failures are discarded and the reply stays "OK".
      try {
        // Call-IN handling
        FwService.getInstance().getProvider().sc.doOnHook(tid);
      } catch (Exception ee) {
      }
      try {
        // Call-OUT handling
        FwService.getInstance().getProvider().scOutbound.doOnHook(tid);
      } catch (Exception ee) {
      }
      return "OK";
    } catch (Exception ex) {
      return "Error: " + ex.getMessage();
    }
  }
}
