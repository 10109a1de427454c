/*
 * Ends one room of a tenant, either at once through finish or by posting EventRunner.TERMINATER
 * with a delay. The work is done in pluginMain, which receives the already split arguments.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.util.StringUtil;
import com.galvetix.util.event.EventRunner;

public class closeroom extends ManagementThread {

  public String pluginMain(String[] args) throws Exception {
    log.println("closeroom: processing." , loglevel, 1);
    if (args.length < 2) {
      return "Usage: tenant rid <delay>";
    }
    FwService fwsvc = FwService.getInstance();
    RoomManager rm = fwsvc.getRoomManager(args[0]);
    if (rm == null) {
      return "Tenant not found";
    }
    long rid = StringUtil.toLong(args[1], -1);
    if (rid < 0) {
      return "Error:rid is invalid.";
    }
    Room r = rm.getRoom(rid);
    if (r != null) {
      // A missing, non-numeric, zero or negative delay gives 0 or less, so the room finishes
      // immediately.
      long delay = args.length > 2 ? StringUtil.toLong(args[2], 0) : 0;
      if (delay > 0) {
        r.postEventDelay(EventRunner.TERMINATER, delay);
      } else {
        r.finish();
      }
      // Returns as soon as the event is posted or finish returns.
      return "OK";
    } else {
      return "Error:No room found.";
    }
  }
}
