/*
 * Keeps a count and a sub-count per key in a synchronized map, creating the entry on first login
 * or subStatusOn. login adds one to the count and, when asked, to the sub-count; the bounded form
 * refuses once the count reaches the maximum or when the maximum is 0. logout drops the entry when
 * its count reaches zero, and a missing key on logout or subStatusOff is only logged.
 */
package com.galvetix.pbx.fw;

import com.galvetix.lite.HMap;

public class HashTwoCounter extends HMap {

    /**
     * Mutable map value; toString prints count/subCount, for example 3/1.
     */
    static public class Element {
        int count, subCount;
        public String toString() {
            return count + "/" + subCount;
        }
    }
    
    public HashTwoCounter(int cap) {
        super(cap);
    }
    public HashTwoCounter() {
        super();
    }
    synchronized public void login(Object key, boolean subscribe) {
        Element e = (Element) get(key);
        if (e == null) {
            e = new Element();
            put(key, e);
        }
        e.count++;
        if (subscribe)
            e.subCount++;
    }
    /**
     * With maximum 2 and a count already 2 this returns false and changes nothing, although a
     * missing entry is still created first.
     */
    synchronized public boolean login(Object key, int maximum, boolean subscribe) {
        if (maximum==0)
            return false;

        Element e = (Element) get(key);
        if (e == null) {
            e = new Element();
            put(key, e);
        }
        if (e.count < maximum) {
            e.count++;
            if (subscribe)
                e.subCount++;
            return true;
        } else
            return false;
    }
    /**
     * At count zero the entry is removed whatever subCount holds; otherwise subCount drops only
     * when subscribe is true.
     */
    synchronized public void logout(Object key, boolean subscribe) {
        Element e = (Element) get(key);
        if (e == null) {
            Dump.out.error("HashTwoCounter counter mismatch !!!!!!!!!!");
        } else {
            e.count--;
            if (e.count == 0)
                remove(key);
            else if (subscribe)
                e.subCount--;
        }
    }
    synchronized public void subStatusOff(Object key) {
        Element e = (Element) get(key);
        if (e == null) {
            Dump.out.error("HashTwoCounter counter mismatch subStatusOff() !!!!!!!!!!");
        } else {
            e.subCount--;
        }
    }
    synchronized public void subStatusOn(Object key) {
        Element e = (Element) get(key);
        if (e == null) {
            e = new Element();
            put(key, e);
        }
        e.subCount++;
    }
    synchronized public int getCount(Object key) {
        Element e = (Element) get(key);
        return (e == null) ? 0 : e.count;
    }
    synchronized public int getSubCount(Object key) {
        Element e = (Element) get(key);
        return (e == null) ? 0 : e.subCount;
    }

}
