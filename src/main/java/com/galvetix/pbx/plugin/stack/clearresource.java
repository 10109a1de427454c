/*
 * Releases every resource held for one tenant through the shared resource manager and replies
 * "succeeded". Only the tenant name is read. run replies with exec's text, and exec also serves
 * callers through DialPluginInterface.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.util.StringUtil;

public class clearresource extends ManagementThread implements DialPluginInterface {

  public void run() {
    log.println("dump_obj: processing." , loglevel, 1);
    Exception ex = null;
    try {
      SIPpacket packet = receive();
      sendResponseSession(packet, null, exec(packet.header.get("Param", "param")));
    } catch (Exception e) {
      ex = e;
    }
    close(ex);
  }
  
  @Override
  public String exec(String param) {
    String args[] = StringUtil.separateToArrayWithTrim(param, " ");
    // An empty Param leaves no tokens and gets the usage text; extra tokens are ignored.
    if (args.length < 1) {
      return "Usage: tenant";
    }
    FwService fwsvc = FwService.getInstance();
    RoomManager rm = fwsvc.getRoomManager(args[0]);
    if (rm == null) {
      return "Tenant not found";
    }
    
    // release all resources of the tenant
    FwService.rscman.releaseAllResource(rm);

    return "succeeded";
  }
}
