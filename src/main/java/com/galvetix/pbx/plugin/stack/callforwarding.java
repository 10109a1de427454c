/*
 * Rings one or more targets into an existing room. It posts events 25 and 200, reads the caller
 * from the room's CallingPhase and waits for event 200 to leave the queue. It then queues a status
 * change to 201 and enters each target talker, posting event 9 for it.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.phase.CallingPhase;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.util.StringUtil;

public class callforwarding extends ManagementThread {

  public static String CALLER_UNKNOWN = "unknown";
  
  public void run() {
    log.println("callforwarding: processing." , loglevel, 1);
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
    // At least three tokens are needed, e.g. "t 5 alice"; "t 5" yields the usage text.
    if (args == null || args.length <= 2) {
      return "Usage: tenant roomid user1 [user2] ...";
    }
    FwService fwsvc = FwService.getInstance();
    RoomManager rm = fwsvc.getRoomManager(args[0]);
    if (rm == null) {
      return "failed. 3";
    }
    long rid = StringUtil.toLong(args[1], -1);
    if (0 > rid) {
      return "failed. 1";
    }
    Room r = rm.getRoom(rid);
    if (r == null) {
      return "failed. 2";
    }
    r.postEvent(new PbxEvent(25, null, null));
    r.postEvent(new PbxEvent(200, null, null));
    
    // Precondition: the current phase must be a CallingPhase; otherwise the cast throws and run
    // passes the exception to close without replying.
    Talker ft = ((CallingPhase) r.getCurrentPhase()).getFromTalker();
    
    String callingNumber = CALLER_UNKNOWN;
    if( ft != null )
      callingNumber = ft.getUri();
    
    // wait until the queued events have been handled
    int i = 200;
    // Polls every 22 ms while event 200 is queued, at most 201 sleeps or about 4.4 s, and
    // continues the same way after a timeout.
    do { Thread.sleep(22); } while(r.eventContains(200) && i-->0);
    r.postEvent(new ChangeStatusEvent(r, (short) 201));
    
    for (int idx = 2; idx < args.length; idx++) {
      Talker t = rm.tm.getTalkerWithAttrib(args[idx], callingNumber);
      // Owner is the target's own user, else the caller's user when the caller is a user, else
      // left unchanged.
      if (t.isUser()) {
        t.setOwnerUser(t.getUser());
      }else if ( ft != null && ft.isUser() ){
        t.setOwnerUser(ft.getUser());
      }
      t.setRingingCounterOnOff(true);
      t.setJoinStatus((short) 100);
      if (r.enterRoom(t, (t.isUser() ? t.getUserInfo().getMaxSessionCount() : -1), false)) {
        r.postEvent(new PbxEvent(9, t, null));
      }
    }
    return "succeeded";
  }
  
  /**
   * Code-0 event that is always executable; when run it sets the status on whatever CallingPhase
   * the room holds at that moment, doing nothing if there is none.
   */
  static class ChangeStatusEvent extends PbxEvent {
    short status;
    Room r;
    
    public ChangeStatusEvent(Room r, short status) {
      super(0, null, r);
      this.r = r;
      this.status = status;
    }

    public boolean isExecutable() {
      return true;
    }

    public void execute() {
      CallingPhase cp = (CallingPhase) r.getCurrentPhase();
      if (cp != null) {
        cp.setStatus(status);
      }
    }
  }
}
