/* Stand-in for the maker's com.galvetix.admintool library (not served by any registry): a pool of
 * UDP sockets (any free local port) for management commands; getSocket() takes one (or opens a new
 * one), closeSocket() gives it back (null is ignored). */
package com.galvetix.admintool.util;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.LinkedList;

public class DatagramSocketCache {
    public static int MAX_IDLE = 8;

    private final LinkedList idle = new LinkedList();

    public DatagramSocket getSocket() {
        synchronized (idle) {
            while (!idle.isEmpty()) {
                DatagramSocket s = (DatagramSocket) idle.removeFirst();
                if (!s.isClosed()) return s;
            }
        }
        try {
            return new DatagramSocket();
        } catch (SocketException e) {
            return null;
        }
    }

    public void closeSocket(DatagramSocket s) {
        if (s == null || s.isClosed()) return;
        try {
            s.setSoTimeout(0);
        } catch (SocketException e) {
            s.close();
            return;
        }
        synchronized (idle) {
            if (idle.size() < MAX_IDLE) {
                idle.addLast(s);
                return;
            }
        }
        s.close();
    }
}
