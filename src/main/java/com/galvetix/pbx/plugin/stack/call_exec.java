/*
 * Dispatches a text command to a handler chosen from a static, lock-guarded map. run reads the
 * Param header and replies with the handler's text, or with 'null' when no handler matches.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.SIPpacket;

import java.util.HashMap;

public class call_exec
    extends com.galvetix.net.sip.management.ManagementThread {

    /**
     * Shared by all instances; every read and write locks the map itself.
     */
    private static final HashMap handlers = new HashMap(10);

    static {
        synchronized(handlers) {
            // The built-in 'test' handler echoes its parameter, so 'test hello' returns 'hello'.
            add("test", new ExecInterface() {
                    public  String exec(String param) {
                        return param;
                    }
                }
            );
        }
    }

    /**
     * A second registration under the same item replaces the earlier handler.
     */
    public static void add(String item, ExecInterface handler) {
        synchronized(handlers) {
            handlers.put(item, handler);
        }
    }

    public void run() {
        log.println("call_exec: processing.", loglevel, (short)1);
        Exception e = null;
        try {
            SIPpacket ppacket = this.receive();
            String param = ppacket.header.get("Param", "param");
            String result = getResult(param);
            sendResponseSession(ppacket, null, result);
        } catch (Exception ex) {
           e = ex;
        }
        this.close(e);
    }

    // the first word selects the handler, the rest is passed to it
    public String getResult(String param) {
        ExecInterface handler = null;
        synchronized(handlers) {
            handler = (ExecInterface)handlers.get(
                com.galvetix.util.StringUtil.getLeft(param, " "));
        }
        // The handler runs outside the lock, so a slow handler does not hold up lookups or
        // registrations.
        return (handler == null ?
            "null" : handler.exec(com.galvetix.util.StringUtil.getRight(param, " ")));
    }
}
