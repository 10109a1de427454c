/*
 * Keeps a static registry from name to object, filled by addDebugObject, and replies to a request
 * with the toString of the object registered under the Param name.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;

import java.util.HashMap;

public class dump_obj extends ManagementThread {

  private static final HashMap debugObjects = new HashMap(10);
  public static void addDebugObject(String name, Object o) {
    synchronized(debugObjects) {
      // A repeated name replaces the earlier object.
      debugObjects.put(name, o);
    }
  }

  public void run() {
    log.println("dump_obj: processing." , loglevel, 1);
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
    Object obj = null;
    synchronized(debugObjects) {
      obj = debugObjects.get(param);
    }
    // Also reached for a name registered with a null object.
    if (obj == null)
      return "<object not found>";
    return obj.toString();
  }
}
