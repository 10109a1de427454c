/*
 * Keeps, per tenant and user, a list of registrar board records that want notifications, with a
 * tenant-wide list filed under the user name "<all>". Every public method that touches the map is
 * synchronized on the manager, so the lists are only read or changed under that lock. Records are
 * matched by object identity, and expired ones are pruned lazily whenever findRecord walks a list.
 * getSubscribers hands out copies so callers can iterate them outside the lock.
 */
package com.galvetix.pbxconsole;

import com.galvetix.pbxconsole.palstatus.RegistrarBoardData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RegSubscriptionManager {
    /**
     * Maps TenantUser to an ArrayList of RegistrarBoardData; removeSubscription and
     * removeAllSubscription drop a key once its list empties.
     */
    private Map subscribers = new HashMap();
    /**
     * User name of the tenant-wide list; getSubscribers adds its records to every lookup in the
     * same tenant.
     */
    public static String ALL_KEY = "<all>";

    public RegSubscriptionManager() {
    }

    /**
     * Appends rec, or, when the same object is already listed, removes it and appends it again so
     * it moves to the end; the search also drops expired records from that list.
     */
    public synchronized boolean addSubscription(TenantUser user, RegistrarBoardData rec) {
        boolean ret = false;
        int idx;
        ArrayList entry = (ArrayList)subscribers.get(user);
        if (entry != null) {
            idx = findRecord(entry, rec);
            if (idx == -1) {
                entry.add(rec);
            } else {
                entry.remove(idx);
                entry.add(rec);
            }

        } else {
            entry = new ArrayList();
            entry.add(rec);
            subscribers.put(user, entry);
        }
        return ret;
    }

    /**
     * Returns a copy when the user has its own list, with the tenant's "<all>" list appended; when
     * only "<all>" exists, a copy of that list is returned. Empty results come back
     * as null.
     */
    public synchronized ArrayList getSubscribers(TenantUser user) {
        ArrayList toKey = null;
        // A fresh instance finds the stored key because TenantUser equality compares the tenant
        // and user strings.
        TenantUser allUser = new TenantUser(user.tenant, ALL_KEY);

        ArrayList toKeyList = (ArrayList)subscribers.get(user);
        ArrayList toAllList = (ArrayList)subscribers.get(allUser);

        if (toKeyList != null){
            toKey = new ArrayList(toKeyList);
            if (toAllList != null){
                toKey.addAll(toAllList);
            }           
            if (toKey.size() == 0){
                toKey = null;
            }
            return toKey;
        }
        if (toAllList == null){
            return null;
        }
        if(toAllList.size() == 0){
            return null;
        }
        return new ArrayList(toAllList);
    }

    /**
     * Scans from the end so removing an expired record does not shift indices still to visit; the
     * returned index stays valid because all removals happened above it. Matching is by ==, not
     * equals, and records below a match are not checked for expiry. Returns -1 when absent.
     */
    private int findRecord(ArrayList array, RegistrarBoardData rec) {
        for (int cnt = array.size() - 1; cnt >= 0; cnt--) {
            RegistrarBoardData c = (RegistrarBoardData)array.get(cnt);
            if (isExpired(c)) {
                array.remove(cnt);
            } else {
                if (c == rec) {
                    return cnt;
                }
            }
        }
        return -1;
    }

    /**
     * Expired when expires is zero or negative, or when timeExpired is not later than
     * System.currentTimeMillis. Example: expires 3600 with timeExpired now plus 5000 ms is live;
     * expires 0 is expired whatever timeExpired holds.
     */
    public boolean isExpired(RegistrarBoardData registrarBoardData){
        if ((registrarBoardData.expires > 0) && (registrarBoardData.timeExpired - System.currentTimeMillis() > 0)) {
        } else {
            return true;
        }
        return false;
    }

    /**
     * Removes the identical record and drops the user key once the list is empty; when the record
     * is missing, only the expiry pruning in findRecord takes place.
     */
    public synchronized void removeSubscription(TenantUser user, RegistrarBoardData subrec) {
        ArrayList entry = (ArrayList)subscribers.get(user);
        if (entry == null) return;
        int idx = findRecord(entry, subrec);
        if (idx >= 0) {
            entry.remove(idx);
            if (entry.size() == 0) {
                subscribers.remove(user);
            }
        }
    }

    // Remove one RegistrarBoardData from all managerment table
    public synchronized void removeAllSubscription(RegistrarBoardData registrarBoardData) {
        // Iterator.remove deletes an emptied entry during the walk; calling subscribers.remove
        // here would make the HashMap iterator throw ConcurrentModificationException.
        Iterator it = subscribers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry element = (Map.Entry) it.next();
            ArrayList array = (ArrayList) element.getValue();
            // Walking backwards keeps indices right after a removal, and every identical
            // occurrence is removed, not just the first.
            for (int cnt = array.size() - 1; cnt >= 0; cnt--) {
                RegistrarBoardData c = (RegistrarBoardData) array.get(cnt);
                if (c == registrarBoardData) {
                    array.remove(cnt);
                }
            }
            if (array.size() == 0){
                it.remove();
            }
        }
    }

    /**
     * Map key pairing a tenant with a user; equals and hashCode both use the two strings, so equal
     * pairs hash alike.
     */
    public static class TenantUser {
        public final String tenant;
        public final String user;

        public TenantUser(String tenant, String user) {
            this.tenant = tenant;
            this.user = user;
        }

        public int hashCode() {
            return tenant.hashCode() + user.hashCode();
        }

        /**
         * A null rhs fails on obj.tenant and any other type fails the cast; both end in the catch
         * and yield false.
         */
        public boolean equals(Object rhs) {
            try {
                TenantUser obj = (TenantUser) rhs;
                return tenant.equals(obj.tenant) && user.equals(obj.user);
            } catch (Exception ex) {
            }
            return false;
        }

        /**
         * Formats as [tenant/user], e.g. [t1/201].
         */
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("[");
            sb.append(tenant);
            sb.append('/');
            sb.append(user);
            sb.append("]");
            return sb.toString();
        }
    }
}
