/*
 * Keeps SIP subscribe records in lists keyed by a string, and records filed under the key "all"
 * are returned with every lookup. A timer task started in the constructor sweeps expired records
 * one minute after creation and then hourly, while lookups also prune expired records lazily. All
 * map access goes through synchronized methods, including the removal that RemoveSubscriptionEvent
 * performs in processEvent.
 */
package com.galvetix.pbxconsole;

import com.galvetix.net.sip.subscribe.SubscribeRecord;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.util.event.EventRunnerBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

public class SubscriptionManager {
    private Map subscribers = new HashMap();
    /**
     * Milliseconds: 60,000 per minute and 3,600,000 per hour, used as the sweep's first delay and
     * its period.
     */
    private long one_minute = 1000 * 60;
    private long one_hour = one_minute * 60;

    public SubscriptionManager() {
        // Fixed-rate schedule on the shared FwService timer: first sweep after one minute, then
        // once an hour.
        FwService.timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                try {
                    removeSubscription();
                } catch(Throwable t) {
                    try{ Dump.out.error("",t); }catch(Throwable e){}
                }
            }
        }, one_minute, one_hour);
    }

    /**
     * An identical record is moved to the end, an absent one is appended, and an unknown key gets
     * a fresh list; the search also prunes expired records.
     */
    public synchronized boolean addSubscription(String key, SubscribeRecord subrec) {
        boolean ret = false;
        int idx;
        ArrayList entry = (ArrayList)subscribers.get(key);
        if (entry != null) {
            idx = findRecord(entry, subrec);
            if (idx == -1) {
                entry.add(subrec);
            } else {
                entry.remove(idx);
                entry.add(subrec);
            }

	    } else {
            entry = new ArrayList();
            entry.add(subrec);
            subscribers.put(key, entry);
        }
        return ret;
    }

    /**
     * Builds a fresh list of the key's records followed by the "all" records, returning null
     * rather than an empty list.
     */
    public synchronized ArrayList getSubscribers(String key) {
        ArrayList ret = new ArrayList();;
        ArrayList entry = (ArrayList)subscribers.get(key);
        ArrayList all = (ArrayList)subscribers.get("all");
        if (entry != null) ret.addAll(entry);
        if (all != null) ret.addAll(all);
        if (ret.isEmpty())
            ret = null;
        return ret;
    }

    /**
     * Backward scan that drops expired records and returns the index of the record that is ==
     * subrec, or -1; removals happen only above the current index, so the returned index is valid.
     */
    private int findRecord(ArrayList array, SubscribeRecord subrec) {
        for (int cnt = array.size() - 1; cnt >= 0; cnt--) {
            SubscribeRecord c = (SubscribeRecord)array.get(cnt);
            if (isExpired(c)){
                array.remove(cnt);
            } else {
                if (c == subrec) {
                    return cnt;
                }
            }
        }
        return -1;
    }

    /**
     * Expired when expires is not positive or timeExpired is not later than the current time.
     */
    public boolean isExpired(SubscribeRecord subscribeRecord){
        if ((subscribeRecord.expires > 0) &&
                (subscribeRecord.timeExpired - System.currentTimeMillis() > 0)) {
	    } else {
            return true;
        }
        return false;
    }

    /**
     * An emptied list stays in the map; the timer sweep removes such keys.
     */
    public synchronized void removeSubscription(String key, SubscribeRecord subrec) {
        ArrayList entry = (ArrayList)subscribers.get(key);
        if (entry == null) return;
        int idx = findRecord(entry, subrec);
        if (idx >= 0) entry.remove(idx);
    }

    /**
     * Timer sweep: removes expired records from each list and deletes entries whose lists end up
     * empty, using the iterator's remove so the walk can continue.
     */
    public synchronized void removeSubscription() {
        try{
            Iterator it = subscribers.entrySet().iterator();
            while (it.hasNext()){
                Map.Entry element = (Map.Entry)it.next();
                ArrayList array = (ArrayList)element.getValue();
                for (int cnt = array.size() - 1; cnt >= 0; cnt--){
                    SubscribeRecord c = (SubscribeRecord)array.get(cnt);
                    if (isExpired(c)){
                        array.remove(cnt);
                    }
                }
                if (array.size() == 0){
                    it.remove();
                }
            }
        } catch(Exception e){
            Dump.out.error("", e);
        }
    }

    /**
     * Packages a later removal of r under key as an event; the inner class is bound to this
     * manager instance.
     */
    public EventRunnerBase newRemoveSubscriptionEvent(String key, SubscribeRecord r) {
        return new RemoveSubscriptionEvent(key, r);
    }

    public class RemoveSubscriptionEvent extends EventRunnerBase {
        private final String ext;
        private final SubscribeRecord r;

        public RemoveSubscriptionEvent(String ext, SubscribeRecord r) {
            this.ext = ext;
            this.r = r;
        }

        /**
         * Calls the synchronized removeSubscription on the owning manager, so it takes the same
         * lock as direct callers.
         */
        public void processEvent() {
            removeSubscription(ext, r);
        }
    }
}
