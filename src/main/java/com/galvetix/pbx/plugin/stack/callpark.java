/*
 * Parks the call of one user talker. It requires the room to be in a TalkingPhase, posts event 30
 * with an optional park number, waits for the room to drain event 200, confirms the park, then
 * posts event 11 and waits again. The reply is the requested number, or the number the room's
 * parking map holds for the talker. Tokens are tenant, talker id, optional number and optional
 * user name.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.lite.HMap;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.Phase;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.phase.CallingPhase;
import com.galvetix.pbx.fw.phase.TalkingPhase;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.util.StringUtil;

public class callpark extends ManagementThread {
  
  public void run() {
    log.println("callpark: processing." , loglevel, 1);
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
      return "Usage: tenant tid [number]";
    }
    FwService fwsvc = FwService.getInstance();
    RoomManager rm = fwsvc.getRoomManager(args[0]);
    if (rm == null) {
      return "failed. 6";
    }
    // Only -1, the parse default, is rejected; another negative id still goes to getTalker.
    int tid = StringUtil.toInt(args[1], -1);
    if (-1 == tid) {
      return "failed. 1";
    }
    Talker t = rm.getTalker(tid);
    if ((t instanceof User) == false) {
      return "failed. 2";
    }
    Room r = t.getRoom();
    if (r == null) {
      return "failed. 3";
    }

    // The user name is the fourth token, so checking it needs a number too, e.g. "t 7 800 alice".
    boolean isvalid = args.length > 3 ? args[3].equals(t.getUser()) : true;
    if (!isvalid) {
      return "failed. 5";
    }

    Phase p = r.getCurrentPhase();
    if (!(p instanceof TalkingPhase)) {
      return "failed. 4";
    }

    TalkingPhase tp = (TalkingPhase) p;
    String parknumber = null;
    if (args.length > 2) {
      parknumber = args[2];
    }

    r.postEvent(new PbxEvent(30, t, parknumber));
    r.postEvent(new PbxEvent(200, null, null));
    
    // wait completing callpark process
    int i = 200;
    // At most 201 sleeps of 12 ms, about 2.4 s; the check below runs whether or not event 200
    // cleared.
    do {
      Thread.sleep(12);
    } while (r.eventContains(200) && i-- > 0);

    if (parknumber != null) {
      // Identity comparison: the slot must now hold this very talker object.
      if (t != FwService.rscman.getParkingTalker(rm, parknumber)) {
        return "failed. 5";
      }
    } else if (t.getObjectByInstance(CallingPhase.ParkNumber.class) == null) {
      // Without a slot, parking counts as done only if parkStart gave this talker a park number;
      // the talker enters the room's parking map only when its leg ends below.
      return "failed .5";
    }
    
    r.postEvent(new PbxEvent(11, t, null));
    r.postEvent(new PbxEvent(200, null, null));
    i = 200;
    do {
      Thread.sleep(22);
    } while (r.eventContains(200) && i-- > 0);

    if (parknumber != null)
      return parknumber;

    HMap hmapParking = r.hMapParking;
    if (hmapParking != null) {
      // Scanned under Room.parkMapLock; keys are compared by identity and the matching value is
      // returned as the park number.
      synchronized (Room.parkMapLock) {
        for (int idx = 0; idx < hmapParking.size(); idx++){
          if (hmapParking.getKey(idx) == t){
            return (String) hmapParking.getValue(idx);
          }
        }
        return "failed .5";
      }
    }
    return "failed .5";
  }
}
