/*
 * Posts event 11 to the room of one user talker, chosen by tenant and talker id, after checking
 * each lookup in turn. run reads the request packet, hands its Param header to getResult, replies
 * with the returned text, and always finishes with close, passing along any exception raised on
 * the way.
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

public class callend extends ManagementThread {
  
  public void run() {
    log.println("callend: processing." , loglevel, 1);
    Exception ex = null;
    try {
      SIPpacket packet = receive();
      sendResponseSession(packet, null, getResult(packet.header.get("Param", "param")));
    } catch (Exception e) {
      ex = e;
    }
    close(ex);
  }
  
  public String getResult(String param) throws Exception {
    String args[] = StringUtil.separateToArrayWithTrim(param, " ");
    if (args.length < 2) {
      return "Usage: tenant tid";
    }
    FwService fwsvc = FwService.getInstance();
    // Unparsable ids become -1 and fail as 1; the tenant is only checked after this.
    int tid = StringUtil.toInt(args[1], -1);
    if (tid < 0) {
      return "failed. 1";
    }
    RoomManager rm = fwsvc.getRoomManager(args[0]);
    if (rm == null) {
      return "failed. 4";
    }
    Talker t = rm.getTalker(tid);
    // A null talker also fails here, since instanceof is false for null.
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
    r.postEvent(new PbxEvent(11, t, null));
    return "succeeded";
  }

}
