package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;

import java.util.ArrayList;

/**
 * This service is for debugging. User can send an event text to a specific listener
 * very easily, without modifying the source code.
 * To register a listener, call static addListener with a class implementing
 * the event method (form of Event listener), and give a unique name.
 * To send and event, you can directly call the registered listerers or use
 * plugin service 'event <name> <param>', with the name given by the caller.
 */
public class event extends ManagementThread {

  public interface Listener {
    public void event(String param);
  }
  
  private static final ArrayList listeners = new ArrayList();
  private static final ArrayList listenerNames = new ArrayList();
  
  /**
   * Names and listeners are kept as parallel lists under one lock; duplicate names are allowed,
   * and every listener with that name receives the event.
   */
  public static void addListener(Listener listener, String name) {
    synchronized (listeners) {
      listeners.add(listener);
      listenerNames.add(name);
    }
  }

  public void run() {
    log.println("event: processing.", loglevel, 1);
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
    // Text up to the first space is the listener name and the rest is passed through unchanged;
    // with no space the text is empty. A null param throws before the null check is reached.
    int idx = param.indexOf(' ');
    String name, text;
    if (idx >= 0) {
      name = param.substring(0, idx);
      text = param.substring(name.length() + 1);
    } else {
      name = param;
      text = "";
    }
    if (name == null)
      return "Usage: event <param>";
    synchronized (listeners) {
      for (int i = 0; i < listeners.size(); i++) {
        if (name.equals(listenerNames.get(i)))
          ((Listener) listeners.get(i)).event(text);
      }
    }
    return "succeeded";
  }
}
