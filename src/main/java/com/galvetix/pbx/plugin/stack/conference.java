/*
 * Posts events 70 and then 34 for one user talker into its room, after resolving the tenant,
 * talker id and user name, and replies with the talker's id.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.util.StringUtil;

public class conference extends ManagementThread {
  
  public void run() {
    log.println("conf: processing." , loglevel, 1);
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
    String args[] = StringUtil.separateToArrayWithTrim(param, " ");
    // Three tokens are needed, e.g. "t 12 alice"; args[2] therefore always exists and the
    // user-name check below always applies.
    if (args.length < 3) {
      return "Usage: <tenant> <tid>";
    }
    FwService fwsvc = FwService.getInstance();
    RoomManager rm = fwsvc.getRoomManager(args[0]);
    if (rm == null) {
      return "failed. 1";
    }
    int tid = StringUtil.toInt(args[1], -1);
    // Only the parse default -1 is rejected.
    if (-1 == tid) {
      return "failed. 4";
    }
    Talker t = rm.getTalker(tid);
    // A null talker fails here too.
    if ((t instanceof User) == false) {
      return "failed. 2";
    }
    Room r = t.getRoom();
    if (r == null) {
      return "failed. 3";
    }
 
    boolean isvalid = args.length > 2 ? args[2].equals(t.getUser()) : true;
    if (!isvalid) {
      return "failed. 5";
    }
    r.postEvent(new PbxEvent(70, t, null));
    r.postEvent(new PbxEvent(34, t, null));
    // Returns without waiting for either event; the text carries tid, e.g. "succeeded:12".
    return "succeeded:" + t.tid;
  }

}
