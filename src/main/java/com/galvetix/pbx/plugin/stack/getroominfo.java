/*
 * Replies with the detail dump of one room, chosen by tenant and room id; an unknown tenant gives
 * "failed. 1".
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.util.StringUtil;

public class getroominfo  extends ManagementThread {
  
  public void run() {
    log.println("getroominfo: processing." , loglevel, 1);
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
    // Extra tokens beyond the second are ignored.
    if (args.length < 2) {
      return "Error: Usage: <tenant> <rid>";
    }
    FwService fwsvc = FwService.getInstance();
    RoomManager rm = fwsvc.getRoomManager(args[0]);
    if (rm == null) {
      return "failed. 1";
    }
    long rid = StringUtil.toLong(args[1], -1);
    // A negative or unparsable id and a missing room both fall through to an empty reply, so the
    // caller cannot tell them apart.
    if (0 <= rid) {
      Room r = rm.getRoom(rid);
      if (r != null) {
        return r.dumpRoomDetailString();
      }
    }
    return "";
  }

}
