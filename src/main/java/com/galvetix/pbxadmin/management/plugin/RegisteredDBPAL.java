/*
 * Wraps a registration database so that registrar changes are also sent over UDP to a management
 * port. init loads the class named in the properties, or falls back to RegisteredMiniDB, and the
 * query methods simply delegate to it. append, remove and clear also put a RegInfo on the static
 * queue al before delegating. One SendCommandThread, shared by all instances, takes entries off
 * that queue in order and sends each as a "registrarchg" management packet to CLIENT_IP. The
 * client address and the thread are created once, by the first init, under the class lock. init
 * must run before any other method.
 */
package com.galvetix.pbxadmin.management.plugin;

import com.galvetix.common.LogLevel;
import com.galvetix.common.Logging;
import com.galvetix.net.AddrPort;
import com.galvetix.net.content.text.Plain;
import com.galvetix.net.sip.sv.management.plugins.dbinfo;
import com.galvetix.net.sip.sv.registrar.RegisteredDB;
import com.galvetix.net.sip.sv.registrar.RegisteredRecord;
import com.galvetix.net.sip.sv.registrar.keepalive.KeepAliverDatabase;
import com.galvetix.net.sip.ua.management.ManagementClient;
import com.galvetix.sipadmin.plugins.RegisteredMiniDB;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

public class RegisteredDBPAL implements dbinfo.RegisteredDB2 {
    public static String COMMAND_CHARSET = "UTF8";
    /**
     * First local UDP port the sender tries to bind. The sender thread raises it by 2 after each
     * failed bind.
     */
    public static int LOCAL_PORT = 9930;
    public static String CLIENT_IP = "127.0.0.1";
    /**
     * Caps the queue only for append; clear and remove always enqueue.
     */
    public static int MAX_EVENT_QUEUE_SIZE = 2000;
    /**
     * Static, so an init call whose log level requires 64 turns on debug logging for every
     * instance. Nothing here sets it back to false.
     */
    public static boolean DEBUG = false;

    private RegisteredDB db = null;
    private static AddrPort apClient = null;
    private static SendCommandThread scThread;
    /**
     * Queue of RegInfo events in the order they were made. It is also the lock and monitor used
     * between the callers and the sender thread.
     */
    public static ArrayList al = new ArrayList();
    public Logging log = null;

    /**
     * Integer.parseInt throws if "sipadmin.mng.port" is missing or not a number, and that error
     * leaves init. The port is read only by the first init; later calls keep the first address.
     */
    public void init(Properties prop, Logging plog, LogLevel loglevel) throws Exception {
        this.log = plog;
        if (loglevel.Require(64)) {
            this.DEBUG = true;
        }

        synchronized (RegisteredDBPAL.class) {
            if (apClient == null) {
                String portClient;
                portClient = prop.getProperty("sipadmin.mng.port");
                apClient = new AddrPort(this.CLIENT_IP, Integer.parseInt(portClient));
                if (scThread == null) {
                    scThread = new SendCommandThread();
                    scThread.start();
                }
            }
        }


        String cls;
        cls = prop.getProperty("pal.reg.notification.class");

        if (cls != null) {
            try {
                // If the named class cannot be created, the failure is logged at level 8 and the
                // RegisteredMiniDB fallback below is used.
                this.db = (RegisteredDB) Class.forName(cls).newInstance();
            } catch (Exception e) {

                if (log != null)
                    log.println("RegisteredDBPAL initialize failed " + e.getMessage() + "; class name:" + cls,
                            loglevel, 8);
            }
        }

        if (this.db == null) {
            this.db = new RegisteredMiniDB();
        }

        db.init(prop, this.log, loglevel);
    }

    /**
     * Expiry is absolute in milliseconds. For example, timeUpdate 1,000,000 with expires 3600
     * gives 1,000,000 + 3,600,000 = 4,600,000. When 2000 events are already queued, the event is
     * only logged and dropped, but the record is still stored in db.
     */
    public boolean append(RegisteredRecord r) throws Exception {
        RegInfo ri = new RegInfo();
        ri.expiretime = r.timeUpdate + 1000L * r.expires;
        ri.uriAlias = r.urlAlias;
        ri.uriOriginal = r.urlOriginal;

        if (this.DEBUG && log != null)
            log.println("RegisteredDBPAL.append() 1 uri=" + r.urlAlias + "; " + "expires=" + r.expires
                    + ";timeUpdate=" + r.timeUpdate + ";now=" + System.currentTimeMillis());

        synchronized (al) {
            if (this.MAX_EVENT_QUEUE_SIZE > al.size()) {
                al.add(ri);

                al.notify();
            } else {
                if (log != null)
                    log.println("RegisteredDBPAL.append() could not add to the event queue. size=" + al.size()
                            + ";  uri=" + r.urlAlias + "; " + "expires=" + r.expires + ";timeUpdate="
                            + r.timeUpdate + ";now=" + System.currentTimeMillis());
            }
        }

        if (this.DEBUG && log != null)
            log.println("RegisteredDBPAL.append() 2  uri=" + r.urlAlias + "; " + "expires=" + r.expires
                    + ";timeUpdate=" + r.timeUpdate + ";now=" + System.currentTimeMillis());

        return db.append(r);
    }

    public void clear() throws Exception {
        // A null alias marks this event as "unregister all" for the sender.
        RegInfo ri = new RegInfo();
        ri.expiretime = 0;
        ri.uriAlias = null;
        ri.uriOriginal = null;

        if (this.DEBUG && log != null)
            log.println("RegisteredDBPAL.clear()");

        synchronized (al) {
            al.add(ri);

            al.notify();
        }

        db.clear();
    }

    public void close() throws Exception {
        db.close();
    }

    public int getCount() throws Exception {
        return db.getCount();
    }

    public RegisteredRecord lookup(String s) throws Exception {
        return db.lookup(s);
    }

    public RegisteredRecord[] lookupArry(String s) throws Exception {
        return db.lookupArry(s);
    }

    public RegisteredRecord lookupByContact(String s) throws Exception {
        return db.lookupByContact(s);
    }

    public void read(Vector v, int i, int j) throws Exception {
        db.read(v, i, j);
    }

    public void readAll(Vector v) throws Exception {
        db.readAll(v);
    }

    public boolean remove(RegisteredRecord r) throws Exception {
        // An expiry of 0 marks this event as a single unregister for the sender.
        RegInfo ri = new RegInfo();
        ri.expiretime = 0;
        ri.uriAlias = r.urlAlias;
        ri.uriOriginal = r.urlOriginal;

        if (this.DEBUG && log != null)
            log.println("RegisteredDBPAL.remove() 1  uri=" + r.urlAlias + "; " + "expires=" + r.expires
                    + ";timeUpdate=" + r.timeUpdate + ";now=" + System.currentTimeMillis());

        synchronized (al) {
            al.add(ri);

            al.notify();
        }

        return db.remove(r);
    }

    /**
     * The four status methods pass through when the wrapped database supports RegisteredDB2.
     * Otherwise they report running, no error text, zero errors and in-process.
     */
    public boolean isRunning() {
        if (db instanceof dbinfo.RegisteredDB2)
            return ((dbinfo.RegisteredDB2) db).isRunning();
        else
            return true;
    }

    public String getError() {
        if (db instanceof dbinfo.RegisteredDB2)
            return ((dbinfo.RegisteredDB2) db).getError();
        else
            return "";
    }

    public int getErrorCount() {
        if (db instanceof dbinfo.RegisteredDB2)
            return ((dbinfo.RegisteredDB2) db).getErrorCount();
        else
            return 0;
    }

    public boolean isOutprocess() {
        if (db instanceof dbinfo.RegisteredDB2)
            return ((dbinfo.RegisteredDB2) db).isOutprocess();
        else
            return false;
    }

    /**
     * How the sender reads an entry: a null uriAlias means unregisterall, an expiretime of 0 means
     * unregister, and anything else means register.
     */
    public static class RegInfo {
        public String uriAlias;
        public String uriOriginal;
        public long expiretime;
    }

    public void refresh(KeepAliverDatabase kadb) throws Exception {
        db.refresh(kadb);
    }

    public static class SendCommandThread extends Thread {
        /**
         * param starts as "" and is never null here, so a body is always attached, empty for
         * unregisterall. For example, alias "sip:100@a" and original "sip:100@b" give
         * "sip:100@a#sip:100@b" for unregister, and "sip:100@a#sip:100@b#4600000" for register.
         * Errors are swallowed, so a failed send loses that event.
         */
        public void sendCommand(DatagramSocket sock, RegInfo ri) {
            String command = "";
            String param = "";
            try {
                if (ri.uriAlias == null) {
                    command = "unregisterall";
                } else if (ri.expiretime == 0) {
                    command = "unregister";
                    if (ri.uriOriginal == null || ri.uriOriginal.length() == 0)
                        param = ri.uriAlias;
                    else
                        param = ri.uriAlias + '#' + ri.uriOriginal;
                } else {
                    command = "register";
                    param = ri.uriAlias + '#' + ri.uriOriginal + '#' + ri.expiretime;
                }

                Plain pl = null;
                if (param != null) {
                    pl = new Plain();
                    pl.setData(param, COMMAND_CHARSET);
                }

                ManagementClient.invokeManagementPacket(sock, apClient, "registrarchg", command, pl, true);
            } catch (Exception e) {
            }
        }

        public void run() {
            DatagramSocket sock = null;

            for (;;) {
                try {
                    RegInfo ri = null;
                    boolean found = false;

                    synchronized (al) {
                        if (al.size() > 0) {
                            ri = (RegInfo) al.remove(0);
                            found = true;
                        }
                    }

                    // queue empty: poll again later
                    if (!found) {
                        // Polls every 200 ms instead of waiting on al, so an event may wait up to
                        // that long before it is sent.
                        sleep(200);
                        continue;
                    }

                    if (ri == null) {
                        synchronized (al) {
                            while (al.size() == 0) {
                                al.wait();
                            }
                        }
                    } else {
                        // The socket is bound once and reused for every later send. If port 9930
                        // is taken, it tries 9932, then 9934, and so on until a bind succeeds.
                        if (sock == null) {
                            for (;;) {
                                try {
                                    sock = new DatagramSocket(RegisteredDBPAL.LOCAL_PORT);
                                    break;
                                } catch (Exception e) {
                                    RegisteredDBPAL.LOCAL_PORT += 2;
                                }
                            }
                        }

                        sendCommand(sock, ri);
                    }
                } catch (Throwable e) {
                }
            }
        }
    }
}
