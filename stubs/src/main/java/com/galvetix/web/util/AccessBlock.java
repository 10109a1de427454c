/* Stand-in for the maker's com.galvetix.web library (not served by any registry): blocks an
 * address for a while after repeated failed logins. ng(addr) counts a failure, ok(addr) clears the
 * count, canAccess(addr) is false while the address is blocked (MAX_FAILURES failures within
 * PERIOD ms block it for BLOCK_TIME ms). */
package com.galvetix.web.util;

import java.util.HashMap;

public class AccessBlock {
    public static int MAX_FAILURES = 10;
    public static long PERIOD = 10 * 60 * 1000L;
    public static long BLOCK_TIME = 10 * 60 * 1000L;

    static class Entry {
        int count;
        long first;
        long blockedUntil;
    }

    private final HashMap map = new HashMap();

    public synchronized boolean canAccess(String addr) {
        Entry e = (Entry) map.get(addr);
        if (e == null) return true;
        long now = System.currentTimeMillis();
        if (e.blockedUntil > now) return false;
        if (e.blockedUntil != 0 || now - e.first > PERIOD) map.remove(addr);
        return true;
    }

    public synchronized void ng(String addr) {
        long now = System.currentTimeMillis();
        Entry e = (Entry) map.get(addr);
        if (e == null || now - e.first > PERIOD) {
            e = new Entry();
            e.first = now;
            map.put(addr, e);
        }
        e.count++;
        if (e.count >= MAX_FAILURES) e.blockedUntil = now + BLOCK_TIME;
    }

    public synchronized void ok(String addr) {
        map.remove(addr);
    }
}
