/*
 * Frees one publisher slot of a tenant's named route. The entry at the given 1-based index is
 * marked state 2 with needsUpdate set, then replaced by ResourceManager.empty, and the tenant's
 * publish updates are posted.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.resource.linestatus.ResourceManager;
import com.galvetix.pbx.fw.resource.linestatus.ResourcePublisherInfo;
import com.galvetix.util.StringUtil;

import java.util.List;

public class clearrouters extends ManagementThread implements DialPluginInterface {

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
    if (args.length < 3) {
      return "Usage: <tenant> <resourcename> <index>";
    }
    FwService fwsvc = FwService.getInstance();
    RoomManager rm = fwsvc.getRoomManager(args[0]);
    if (rm == null) {
      return "Tenant not found";
    }
    
    // Converts to 0-based, so "1" picks the first entry; a non-numeric index throws from parseInt
    // and run closes without replying.
    int n = Integer.parseInt(args[2]) - 1;
    return releaseRoutePublisher(rm, args[1], n);
  }
  
  protected String releaseRoutePublisher(RoomManager rm, String routeName, int n) {
    // Locks the shared resource manager so the list read and edit do not interleave with other
    // code holding that monitor.
    synchronized (FwService.rscman) {
      List list = (List) rm.targetRouteResourcePublisher.get(routeName);
      if (list == null)
        return "Route not found. " + routeName;
      // Index "0" gives n = -1 and falls to the not-found reply, which prints n + 1 back as given.
      if (n >= 0 && n < list.size()) {
        Object temp = list.get(n);
        // Entries that are not publishers are still overwritten and updates still posted.
        if (temp instanceof ResourcePublisherInfo) {
          ResourcePublisherInfo pinfo = (ResourcePublisherInfo) temp;
          pinfo.state = 2;
          pinfo.needsUpdate = true;
        }
        list.set(n, ResourceManager.empty);
        FwService.rscman.postPublishUpdates(rm);
        return "succeeded";
      } else {
        return "Route not found." + routeName + "/" + (n + 1);
      }
    }
  }
}
