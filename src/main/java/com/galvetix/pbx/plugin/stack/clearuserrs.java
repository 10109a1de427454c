/*
 * Empties every publisher slot listed for one user name in a tenant. Publishers are marked state 2
 * with needsUpdate set, each slot becomes ResourceManager.empty, and publish updates are posted
 * once.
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

public class clearuserrs extends ManagementThread implements DialPluginInterface {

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
    if (args.length < 2) {
      return "Usage: <tenant> <resourcename>";
    }
    FwService fwsvc = FwService.getInstance();
    RoomManager rm = fwsvc.getRoomManager(args[0]);
    if (rm == null) {
      return "Tenant not found";
    }
    
    return releaseUserPublisher(rm, args[1]);
  }
  
  protected String releaseUserPublisher(RoomManager rm, String username) {
    // Same monitor as the route command, so both kinds of edit are serialized.
    synchronized (FwService.rscman) {
      // An unknown name returns the same "Route not found." text the route command uses.
      List list = (List) rm.targetUserResourcePublisher.get(username);
      if (list == null)
        return "Route not found. " + username;
      // Slots are overwritten, not removed, so the size read once stays valid and the list keeps
      // its length.
      int size = list.size();
      for (int i = 0; i < size; i++) {
        Object temp = list.get(i);
        if (temp instanceof ResourcePublisherInfo) {
          ResourcePublisherInfo pinfo = (ResourcePublisherInfo) temp;
          pinfo.state = 2;
          pinfo.needsUpdate = true;
        }
        list.set(i, ResourceManager.empty);
      }
      // Posted once after the loop, also when the list was empty.
      FwService.rscman.postPublishUpdates(rm);
      return "succeeded";
    }
  }
}
