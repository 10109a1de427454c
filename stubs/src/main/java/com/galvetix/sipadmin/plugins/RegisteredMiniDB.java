/* Stand-in for the maker's com.galvetix.sipadmin library (not served by any registry): the default
 * store of the SIP server's registrar, in memory (net.registrar.plugins names it; the PBX's
 * RegisteredDBPAL wraps it). Follows the RegisteredDB contract: (urlAlias, urlOriginal) is a
 * binding; lookup by alias is case-insensitive and gives the most recently updated binding. */
package com.galvetix.sipadmin.plugins;

import com.galvetix.common.LogLevel;
import com.galvetix.common.Logging;
import com.galvetix.net.sip.sv.registrar.RegisteredDB;
import com.galvetix.net.sip.sv.registrar.RegisteredRecord;
import com.galvetix.net.sip.sv.registrar.keepalive.KeepAliverDatabase;

import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

public class RegisteredMiniDB implements RegisteredDB {
    private final ArrayList list = new ArrayList();

    public RegisteredMiniDB() {
    }

    public void init(Properties prop, Logging log, LogLevel loglevel) {
    }

    static boolean same(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    private int indexOf(RegisteredRecord r) {
        for (int i = 0; i < list.size(); i++) {
            RegisteredRecord e = (RegisteredRecord) list.get(i);
            if (same(e.urlAlias, r.urlAlias) && same(e.urlOriginal, r.urlOriginal)) return i;
        }
        return -1;
    }

    public synchronized boolean append(RegisteredRecord r) {
        int i = indexOf(r);
        if (i >= 0) list.set(i, r);
        else list.add(r);
        return true;
    }

    public synchronized boolean remove(RegisteredRecord r) {
        int i = indexOf(r);
        if (i < 0) return false;
        list.remove(i);
        return true;
    }

    public synchronized void clear() {
        list.clear();
    }

    public synchronized void close() {
        list.clear();
    }

    public synchronized int getCount() {
        return list.size();
    }

    public synchronized RegisteredRecord lookup(String aor) {
        RegisteredRecord best = null;
        for (int i = 0; i < list.size(); i++) {
            RegisteredRecord e = (RegisteredRecord) list.get(i);
            if (same(e.urlAlias, aor) && (best == null || e.timeUpdate >= best.timeUpdate)) best = e;
        }
        return best;
    }

    public synchronized RegisteredRecord[] lookupArry(String aor) {
        ArrayList l = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            RegisteredRecord e = (RegisteredRecord) list.get(i);
            if (same(e.urlAlias, aor)) l.add(e);
        }
        return (RegisteredRecord[]) l.toArray(new RegisteredRecord[l.size()]);
    }

    public synchronized RegisteredRecord lookupByContact(String contact) {
        for (int i = 0; i < list.size(); i++) {
            RegisteredRecord e = (RegisteredRecord) list.get(i);
            if (e.urlOriginal != null && e.urlOriginal.equals(contact)) return e;
        }
        return null;
    }

    public synchronized void read(Vector v, int from, int count) {
        for (int i = Math.max(from, 0); i < list.size() && i < from + count; i++) v.add(list.get(i));
    }

    public synchronized void readAll(Vector v) {
        v.addAll(list);
    }

    public synchronized void refresh(KeepAliverDatabase kadb) {
        for (int i = 0; i < list.size(); i++) kadb.add((RegisteredRecord) list.get(i));
    }
}
