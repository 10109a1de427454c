/*
 * Keeps an in-memory view of which pnumbers have live registrations, and pushes register and
 * unregister changes to the PAL info listener and to subscribers of the x-monitor-registrar-board
 * event. Each registration is held in two places: a map from pnumber to a chain of RTalker entries
 * sorted by expiry, and an expiry-ordered queue. The queue's earliest entry is held as
 * currentTask, with one ExpireTalker timer task armed at its expiry time. When that task fires, it
 * drops the entry from both places, publishes an unregistration if the user has nothing left, and
 * arms the next entry. start loads the registrar database, publishes the current state and arms
 * the timer; stop only sets a flag that the next timer run acts on, and most state changes happen
 * under the instance monitor.
 */
package com.galvetix.pbxadmin.management;

import com.galvetix.lite.Lst;
import com.galvetix.net.content.Content;
import com.galvetix.net.content.application.X_monitor_registrar_board;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.net.sip.subscribe.SubscribeRecord;
import com.galvetix.net.sip.subscribe.SubscribeTable;
import com.galvetix.net.sip.sv.registrar.RegisteredRecord;
import com.galvetix.net.sip.ua.handler.HandlerPlugin;
import com.galvetix.net.sip.ua.handler.SubscribeFrame;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.stack.SendRequestEvent;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.PbxUserManager;
import com.galvetix.pbxadmin.management.plugin.PALInfoListener;
import com.galvetix.pbxadmin.management.plugin.SubscribeHandler;
import com.galvetix.pbxadmin.management.plugin.pws;
import com.galvetix.pbxadmin.numberingmanager.NumberingManager;
import com.galvetix.pbxconsole.RegSubscriptionManager;
import com.galvetix.pbxconsole.palstatus.RegistrarBoardData;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.management.SubscribeEventListener;
import com.galvetix.tel.sip.SipUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * RegistrarBoardManager  maintains Registrar Board data for Public Addressbook, and PbxConsole(pws).
 * The data are kept in memory and loaded from the registrar database on start.
 */
public class RegistrarBoardManager implements SubscribeEventListener {

    /**
     * Turns on the debug logging in the register, unregister, publish and expiry paths.
     */
    public static boolean DEBUG = false;

    /**
     * Holds subscriptions keyed by tenant and user, or by tenant and ALL_KEY for whole-tenant
     * subscribers; publishToPAL asks it whom to notify.
     */
    private RegSubscriptionManager sManager = new RegSubscriptionManager();

    /**
     * Action tokens that start each notify body line, followed by a space and the user name;
     * registration publishes ACTION_REG and unregistration publishes ACTION_UNREG.
     */
    public static final String ACTION_REG = "G";
    public static final String ACTION_UNREG = "N";

    /**
     * Maps a pnumber to the head RTalker of a chain linked through next, in ascending expiretime;
     * a pnumber counts as registered exactly when it has a key here.
     */
    private final HashMap hmap = new HashMap();

    /**
     * Static, so every instance shares one timer thread; ExpireTalker tasks run on it, apart from
     * the callers' threads.
     */
    private static final Timer expireTimer = new Timer();

    public final java.util.ArrayList listExpireRTalker = new java.util.ArrayList();

    /**
     * Pending registrations in ascending expiretime order under RTalkerComparator; currentTask has
     * been taken out of it while its timer is armed.
     */
    public final Lst list = new Lst();
    /**
     * The earliest-expiring registration, popped from the head of list; null means no timer task
     * is armed.
     */
    private RTalker currentTask = null;
    /**
     * The timer task armed for currentTask; it is cancelled whenever currentTask is replaced.
     */
    private ExpireTalker expTalker = null;
    /**
     * Read by ExpireTalker.run on the timer thread, where unload resets it to 0.
     */
    private short stop = 0; // 0 - active; 1 - stop and unregister all; 2 - just stop

    /**
     * True from start until a timer run handles a stop; start waits for it to turn false, and the
     * refresh methods do nothing while it is false.
     */
    private boolean running = false;

    // wait up to RETRY_MAX * RETRY_WAIT msec (15 sec) for a previous stop to finish
    public static int RETRY_WAIT = 50;
    public static int RETRY_MAX = 300;

    /**
     * Arms the timer only when nothing is armed: it pops the head of list, the earliest expiry,
     * into currentTask and schedules an ExpireTalker at that absolute time, which java.util.Timer
     * runs at once if the time is past. Callers that replace the current task must set currentTask
     * to null first, or this does nothing.
     */
    public synchronized void startScheduler () {
        try {
            if (currentTask==null && list.size()>0) {
                currentTask = (RTalker)list.remove(0);
                if (currentTask!=null) {
                    expTalker=new ExpireTalker(currentTask);
                    expireTimer.schedule(expTalker, new java.util.Date(currentTask.expiretime));
                }
            }
        } catch (Exception exc) {
            Dump.out.error("Error starting scheduler: ", exc);
        }
    }

    /**
     * With isUnregister, it cancels the armed task and publishes an unregistration for the current
     * task's pnumber and for every queued one; the map is cleared first. A pnumber with several
     * queued entries is published once per entry. In both modes, every structure is emptied and
     * stop goes back to 0.
     */
    private synchronized void unload (boolean isUnregister) {
        RTalker r = null;

        if (isUnregister) {
            hmap.clear();
            if (expTalker!=null) {
                expTalker.cancel();
                expTalker=null;
            }

            if (currentTask!=null) {
                forceUnregister(currentTask.pnumber);
            }

            while (list.size()>0) {
                r = (RTalker)list.remove(0);
                if (r!=null) {
                    forceUnregister(r.pnumber);
                }
            }
        }

        expTalker=null;
        currentTask = null;
        list.clear();
        hmap.clear();
        stop = 0;
    }

    private synchronized void loadList (RTalker talker) {
        // Binary search keeps the queue sorted: a hit inserts at the found index, among the
        // entries with equal time; a miss returns -(insertionPoint)-1, so -3 becomes index 2. The
        // list must already be sorted for this to hold.
        int i = Collections.binarySearch(list, talker, new RTalkerComparator());
        if (i>=0) {
            list.add(i, talker);
        } else {
            i = - i - 1;
            list.add(i, talker);
        }
    }

    private synchronized void unloadList (RTalker talker) {
        // Binary search lands on just some entry with the same expiretime, so the code scans
        // forward and then backward from that index through the run of equal times, and removes
        // the first entry equal to talker. An entry that is not found leaves the list unchanged.
        int i = Collections.binarySearch(list, talker, new RTalkerComparator());
        if (i>=0) {
            {
                RTalker r = null;
                for (int k=i; k<list.size(); k++) {
                    r = (RTalker)list.get(k);
                    // The list is sorted, so the first different expiretime ends the run of
                    // candidates.
                    if (talker.expiretime != r.expiretime) {
                        break;
                    } else {
                        if (talker.equals(r)) {
                            list.remove(k);
                            return;
                        }
                    }
                }
            }
            {
                RTalker r = null;
                for (int k=i-1; k>=0; k--) {
                    r = (RTalker)list.get(k);
                    if (talker.expiretime != r.expiretime) {
                        break;
                    } else {
                        if (talker.equals(r)) {
                            list.remove(k);
                            return;
                        }
                    }
                }
            }
        }
    }

    private synchronized void insertList (RTalker talker) {
        // If no timer is armed, the entry is queued and the timer is armed. If the entry expires
        // before currentTask, both go to the head with the new one first, the armed task is
        // cancelled and startScheduler re-arms on the new entry. For example, currentTask at 5000
        // and a new entry at 3000 end with currentTask at 3000 and 5000 at the head of list.
        if (currentTask==null) {
            loadList(talker);
            startScheduler();
        } else {
            if (talker.expiretime < currentTask.expiretime) {
                list.add(0, currentTask);
                list.add(0, talker);

                expTalker.cancel();
                expTalker = null;

                currentTask = null;
                startScheduler();
            } else {
                loadList(talker);
            }
        }
    }

    private synchronized void removeList (RTalker talker) {
        // Removing currentTask cancels its timer and promotes the next queued entry, which relies
        // on expTalker being set whenever currentTask is; any other entry is searched out of the
        // queue.
        if (currentTask!=null && currentTask.equals(talker)) {
            expTalker.cancel();
            expTalker = null;

            currentTask = null;
            startScheduler();
        } else {
            unloadList (talker);
        }
    }

    public void start () {
        // Polls up to RETRY_MAX times, RETRY_WAIT ms apart, for running to turn false, so that a
        // pending stop can finish unloading on the timer thread before the reload. After about 15
        // s it goes on anyway, and an interrupt abandons start altogether.
        for (int i = 0; i < RETRY_MAX; i++) {
            if (false == running) {
                break;
            }
            try {
                Thread.sleep(RETRY_WAIT);
            } catch (InterruptedException e) {
                return;
            }
        }
        running = true;
        stop = 0;
        // Loading has to come before refreshAll and startScheduler: the first fills the map that
        // refreshAll publishes from, and the second fills the queue that startScheduler arms from.
        loadRegTable();
        refreshAll();
        startScheduler();
    }

    public void stop (boolean isUnregister) {
        // Only the flag is set here; the unloading happens in ExpireTalker.run. With isUnregister,
        // a task with no talker is scheduled 20 ms ahead so that the unload runs soon; otherwise
        // the stop waits for the next armed expiry to fire.
        stop = (short)(isUnregister ? 1 : 2);
        if (isUnregister) {
            ExpireTalker taskNew = new ExpireTalker(null);
            expireTimer.schedule (taskNew, 20); // 20msec
        }
    }

    private synchronized void putToHmap (String pnumber, RTalker r) {
        // Inserts r into the pnumber's chain in ascending expiretime. If r expires no later than
        // the head, it becomes the new head; otherwise the code walks until the next entry expires
        // at or after r. For example, chain 100→300 with r at 200 gives 100→200→300.
        RTalker prev = (RTalker)hmap.get(pnumber);
        if (prev!= null) {
            if (r.expiretime > prev.expiretime) {
                while (true) {
                    RTalker next = prev.next;
                    if (next==null) {
                        prev.next = r;
                        break;
                    } else if (r.expiretime <= next.expiretime) {
                        prev.next = r;
                        r.next = next;
                        break;
                    } else {
                        prev = next;
                    }
                }
            } else {
                hmap.put (pnumber, r);
                r.next = prev;
            }

        } else {
            hmap.put(pnumber, r);
        }
    }

    public boolean equals (RTalker t, String url1, String url2) {
        // With url2 null, only the alias URL must match; otherwise both URLs must. Both
        // comparisons are case-sensitive, unlike RTalker.equals, which ignores case on the alias.
        if (url2==null) {
            return t.urlAlias.equals(url1);
        } else {
            return t.urlAlias.equals(url1) && t.urlOriginal.equals(url2);
        }
    }

    private synchronized void removeFromHmapAndList (RTalker r) {
        // Unlinks this exact instance, by identity, from its pnumber's chain: the key is dropped
        // when it was the only entry, and its successor is promoted when it was the head.
        // removeList then takes it off the queue or the timer.
        RTalker prev = null;
        RTalker curr = (RTalker)hmap.get(r.pnumber);
        while (curr!=null) {
            if (r==curr) {
                if (prev==null) {
                    if (r.next==null) {
                        hmap.remove (r.pnumber);
                    } else {
                        hmap.put(r.pnumber, r.next);
                    }
                } else {
                    prev.next = r.next;
                }
                break;
            } else {
                prev = curr;
                curr = curr.next;
            }
        }
        removeList(r);
    }

    private synchronized void removeFromHmapAndList (String pnumber, String urlAlias, String urlOriginal) {
        // Splits the pnumber's chain into entries matching the URLs and all the rest; the rest are
        // re-linked under the key in their old order, so the chain stays sorted. An unknown
        // pnumber returns at once, and if every entry matches, the key stays removed.
        RTalker talker = (RTalker)hmap.remove(pnumber);
        if (talker==null) {
            return;
        }

        RTalker rList = null;
        RTalker tail = null;

        RTalker rMap  = null;
        RTalker rTail = null;
        RTalker r=talker;
        while (r != null) {
            if (equals (r, urlAlias, urlOriginal)) {
                if (rList == null) {
                    rList = r;
                    tail  = r;
                } else {
                    tail.next = r;
                    tail = r;
                }
            } else {
                if (rMap==null) {
                    rMap=r;
                    rTail=r;
                    // The first non-matching entry becomes the new head, putting back the key
                    // removed above.
                    hmap.put(pnumber, r);
                } else {
                    rTail.next = r;
                    rTail = r;
                }
            }
            // The successor is read before the node's next is cut, so each node is linked only
            // through the new chain it joins.
            RTalker done = r;
            r = r.next;
            done.next = null;
        }
        if (tail!=null) tail.next=null;
        if (rTail !=null) rTail.next =null;

        r = rList;
        // Each matched entry is taken off the queue, or off the timer if it is currentTask.
        while (r!=null) {
            removeList(r);
            r = r.next;
        }
    }

    /**
     * Loads all registrations from the registrar database.
     */
    private void loadRegTable() {
        java.util.Vector v = new java.util.Vector();
        RegisteredRecord r = null;
        RTalker t = null;
        String key=null;
        String aor=null;
        int i=0;
        int size=0;

        try {
            if(SipAdminBase.dbReg==null){
                return;
            }

            // The database is read under its own lock, and the records are indexed later under
            // this object's lock, so the two locks are never held together.
            synchronized (SipAdminBase.dbReg) {
                SipAdminBase.dbReg.readAll(v);
            }

            synchronized (this) {
                size = v.size();
                for (i=0; i<size; i++) {
                    r = (RegisteredRecord)v.get(i);
                    key = SIPprotocol.getUri(r.urlAlias);
                    // The user part of the alias URI becomes the pnumber key, derived the same way
                    // as in register and unregister.
                    aor = SipUtil.sipurlToUser(key);
                    // Expiry is the last update time plus expires times 1000, in absolute
                    // milliseconds; for example, an update at 1,000,000 with expires 60 gives
                    // 1,060,000.
                    t = new RTalker(aor, r.urlAlias, r.urlOriginal, r.timeUpdate+(r.expires*1000L));
                    putToHmap(aor, t);
                    // Entries are only queued here; start arms the first one afterwards through
                    // startScheduler.
                    loadList(t);
                }
            }

        } catch (Exception e) {
            Dump.out.error("Error loading Register Table for Subscribe/Notify: ", e);
        }
    }

    public SubscribeRecord newRecord(SubscribeFrame frame, SIPpacket packet) {
        // Only a SUBSCRIBE whose Event header matches the registrar-board event, ignoring case,
        // gets a RegistrarBoardData record; any other event, or no Event header, yields null.
        String ev = packet.header.get("Event", "event");
        if (ev!=null && RegistrarBoardData.EVENT_X_MONITOR_REGISTRAR_BOARD.equalsIgnoreCase(ev)) {
            return (new RegistrarBoardData(frame, packet));
        }
        return null;
    }

    /**
     * Refresh for All the Registered Users.
     */
    private synchronized void refreshAll() {
        // Publishes a registration for the user behind each pnumber in the map, skipping pnumbers
        // the numbering manager cannot resolve; a user with several registered pnumbers is
        // published once for each of them.
        Iterator itr = hmap.entrySet().iterator();
        Map.Entry entry = null;
        String pnumber = null;
        NumberingManager.PTU ptu = null;
        while (itr.hasNext()) {
            entry = (Map.Entry)itr.next();
            pnumber = (String)entry.getKey();

            ptu = null;
            ptu = PbxAdminBase.nm.getByPnumber(pnumber);
            if (ptu!=null) {
                refresh (ptu.tenant, ptu.user, ptu.pnumber);
            }
        }
    }

    /**
     * Refresh the status for the specified User.
     */
    public void refresh(String tenant, String user) {
        // Ignored while not running; the user is resolved to its pnumbers and the three-argument
        // refresh picks the action.
        if (false == running) {
            return;
        }
        NumberingManager.PTU ptu = PbxAdminBase.nm.getByTenantAndUser(tenant, user);
        if (ptu!=null) {
            refresh (tenant, user, ptu.pnumber);
        }
    }

    /**
     * @param pnumber Array of Dummy Numbers for which all AORs belonging to the user
     */
    public synchronized void refresh (String tenant, String user, String[] pnumber) {
        if (false == running) {
            return;
        }
        // Counts as registered if any non-empty pnumber of the user has a key in the map.
        if (isRegistered(pnumber)) {
            publishReg (tenant, user);
        } else {
            publishUnreg (tenant, user);
        }
    }

    /**
     * If this method needs to sends only to one subscriber as NOTIFY request,
     * this method implementation should be overrided.
     */
    public void eventSubscribeRefresh(HandlerPlugin hp, int id, Content c) {
        // The initial state goes out once per subscription; later refreshes send a notify with
        // null content. A whole-tenant subscriber gets every user that the user manager finds in
        // the map, and a user-list subscriber gets each listed user that is registered. Lines of
        // "G user" build up, and a notify is queued each time the body passes 700 characters, plus
        // one for the rest. bSent turns true only if something was sent, so with no registered
        // users nothing goes out and the next refresh tries again.
        try {

            SendRequestEvent event = null;
            SubscribeRecord sbd = SubscribeTable.get(id);
            RegistrarBoardData srd = (RegistrarBoardData)sbd;

            // send empty notify if the data has already been sent
            if (srd.bSent) {
                event = new SendRequestEvent(1, sbd, null);
                ((SubscribeHandler)srd.frame).putSendRequest(event);
                return;
            }

            // send empty notify if the tenant of subscribe target doesn't exist
            PbxUserManager pbxUm = PbxAdminBase.getUserManager(srd.tenant);
            // An unknown tenant gets a notify with null content and a log entry, and bSent stays
            // false.
            if (pbxUm == null) {
                event = new SendRequestEvent(1, sbd, null);
                ((SubscribeHandler)srd.frame).putSendRequest(event);
                Dump.out.error("Tenant not found. tenant="+srd.tenant + ";uri="+srd.targetUri);
                return;
            }

            if (srd.users==null) { // target: all users in the tenant
                X_monitor_registrar_board cont = new X_monitor_registrar_board();
                StringBuffer data = cont.data;

                synchronized (this) {
                    // The user manager is handed the map itself, so the lock is held while it
                    // reads the keys.
                    final ArrayList arrUserName = pbxUm.getAllUsersPnumberInHashKey(hmap);

                    for (int i = 0; i < arrUserName.size(); i++) {
                        data.append(ACTION_REG).append(' ').append(arrUserName.get(i)).append('\n');

                        // Flushing once the body passes 700 characters keeps each NOTIFY body near
                        // that size; the last line added can take it a little past.
                        if (data.length() > 700) {
                            event = new SendRequestEvent(1, sbd, cont);
                            ((SubscribeHandler)srd.frame).putSendRequest(event);
                            srd.bSent = true;
                            cont = new X_monitor_registrar_board();
                            data = cont.data;
                        }
                    }
                    if (data.length()>0) {
                        event = new SendRequestEvent(1, sbd, cont);
                        ((SubscribeHandler)srd.frame).putSendRequest(event);
                        srd.bSent = true;
                        cont = new X_monitor_registrar_board();
                        data = cont.data;
                    }
                }
            } else {
                X_monitor_registrar_board cont = new X_monitor_registrar_board();
                StringBuffer data = cont.data;

                synchronized (this) {
                    for (int i=0; i < srd.users.length; i++) {
                        String user = srd.users[i];
                        // A user that does not resolve gives isRegistered(null), which is false,
                        // so the user is left out.
                        if (isRegistered(PbxAdminBase.nm.getByTenantAndUser(srd.tenant, user))) {
                            data.append(ACTION_REG).append(' ').append(user).append('\n');
                        }

                        if (data.length() > 700) {
                            event = new SendRequestEvent(1, sbd, cont);
                            ((SubscribeHandler)srd.frame).putSendRequest(event);
                            srd.bSent = true;
                            cont = new X_monitor_registrar_board();
                            data = cont.data;
                        }
                    }
                    if (data.length()>0) {
                        event = new SendRequestEvent(1, sbd, cont);
                        ((SubscribeHandler)srd.frame).putSendRequest(event);
                        srd.bSent = true;
                        cont = new X_monitor_registrar_board();
                        data = cont.data;
                    }
                }
            }

        } catch (Exception exc) {
            Dump.out.error("Error:  Exception in eventSubscribeRefresh: ", exc);
        }
    }

    private boolean isValidClient(String ip){
        return PbxAdminBase.matchClientIP(ip);
    }

    /**
     * Add subscription on Memory database
     * @return if the subscription is successful, this method returns true.
     * Otherwise it returns false.
     */
    public boolean eventSubscribeRequired(HandlerPlugin hp, int id, String requester, String target, String callId, Content c) {
        // A subscription is accepted only if the event is x-monitor-registrar-board, PAL is
        // licensed, it is the first SUBSCRIBE of its frame, the subscriber IP passes
        // matchClientIP, and the content initializes the record. It is then filed under
        // tenant+ALL_KEY, or under each listed user. Any exception is logged and gives false.
        try {
            SubscribeRecord sbd = null;

            sbd = SubscribeTable.get(id);
            if (!sbd.event.equalsIgnoreCase("x-monitor-registrar-board")) {
                return false;
            }

            if(!UserManager.isPALEnabled()){
                if(Dump.DEBUG){
                    Dump.out.debug("Use of PAL is prohibited by license.");
                }
                return false;
            }

            RegistrarBoardData ex = (RegistrarBoardData)sbd;
            // Later SUBSCRIBEs of an existing frame return false here, before anything reaches
            // addSubscription.
            if (ex.frame!=null && false==((SubscribeHandler)ex.frame).isFirstSubscribe()) {
                return false;
            }

            ex.getSubscriberIP();
            if(!isValidClient(ex.getSubscriberIP())){
                if (Dump.DEBUG) {
                    Dump.out.debug("Debug: Invalid Register Subscriber IP: "+ex.getSubscriberIP());
                }
                return false;
            }

            if (false == ex.initialize(c)) {
                return false;
            }

            synchronized (this) {
                if (ex.users ==null) {
                    sManager.addSubscription(new RegSubscriptionManager
                            .TenantUser(ex.tenant, RegSubscriptionManager.ALL_KEY), ex);
                } else {
                    for (int i=0; i<ex.users.length; i++) {
                        sManager.addSubscription(new RegSubscriptionManager
                                .TenantUser(ex.tenant, ex.users[i]), ex);
                    }
                }
            }

            return true;
        } catch (Exception ex) {
            Dump.out.error("", ex);
        }

        return false;
    }

    /**
     * Remove subscription from Memory database.
     */
    public void eventUnsubscribe(HandlerPlugin hp, int id, Content c) {
        // Records of other types are ignored. With no content, every key of the record is dropped;
        // with content, only the keys made from the record's tenant and user list are removed.
        SubscribeRecord sbd = null;
        sbd = SubscribeTable.get(id);
        if (!(sbd instanceof RegistrarBoardData)) {
            return;
        }

        RegistrarBoardData ex = (RegistrarBoardData)sbd;
        if (c==null) {
            synchronized (this) {
                sManager.removeAllSubscription(ex);
            }
        } else {
            synchronized (this) {
                synchronized (this) {
                    if (ex.users ==null) {
                        sManager.removeSubscription(new RegSubscriptionManager
                                .TenantUser(ex.tenant, RegSubscriptionManager.ALL_KEY), ex);
                    } else {
                        for (int i=0; i<ex.users.length; i++) {
                            sManager.removeSubscription(new RegSubscriptionManager
                                    .TenantUser(ex.tenant, ex.users[i]), ex);
                        }
                    }
                }
            }
        }
    }

    //----------------------------------------------------------------------------
    // Methods for PBX Registrar (RegistrarHandler)
    //----------------------------------------------------------------------------

    //For PBX Registrar
    public void register (String uri, String uriOriginal, long time_expire) {
        // Files the binding under the user part of its URI, queues its expiry, which can pre-empt
        // the armed timer, and then publishes a registration to the owning user's subscribers even
        // if that user was already registered; time_expire is an absolute time in milliseconds.
        String key = SIPprotocol.getUri(uri);
        String aor = SipUtil.sipurlToUser(key);
        if (DEBUG) {
            Dump.out.debug("RegistrarBoardManager.register() uri="+uri+";pnumber="+aor);
        }
        RTalker r = new RTalker(aor, uri, uriOriginal, time_expire);
        putToHmap(aor,r);
        insertList(r);

        NumberingManager.PTU ptu = null;
        ptu = PbxAdminBase.nm.getByPnumber(aor);
        if (ptu!=null) {
            publishReg (ptu.tenant, ptu.user);
        }
    }

    //For PBX Registrar
    public void unregister (String uri, String uriOriginal) {
        if (DEBUG) {
            Dump.out.debug("RegistrarBoardManager.unregister() uri="+uri+";pnumber="+SipUtil.sipurlToUser(SIPprotocol.getUri(uri)));
            Dump.out.debug(com.galvetix.util.Util.getStackString(new Exception(), 3));
        }
        // Removes the entries whose alias and original URL match from both the map and the queue,
        // then publishes an unregistration only if no pnumber of the owning user is still
        // registered.
        String key = SIPprotocol.getUri(uri);
        String aor = SipUtil.sipurlToUser(key);
        // A null uriOriginal removes every binding with that alias.
        removeFromHmapAndList(aor, uri, uriOriginal);
        unregister (aor);
    }

    //for unload
    //publishes the unregistration regardless of other registrations of the user.
    private synchronized void forceUnregister (String aor) {
        // Pnumbers the numbering manager cannot resolve publish nothing.
        NumberingManager.PTU ptu = null;
        ptu = PbxAdminBase.nm.getByPnumber(aor);
        if (ptu!=null) {
            publishUnreg (ptu.tenant, ptu.user);
        }
    }

    //for Register/Unregister
    private synchronized void unregister (String aor) {
        NumberingManager.PTU ptu = null;
        // For example, for a user with pnumbers 201 and 202, removing 201's binding publishes
        // nothing while 202 still has a key in the map.
        ptu = PbxAdminBase.nm.getByPnumber(aor);
        if (ptu!=null) {
            if (false==isRegistered(ptu)) { // no AOR of the User is registered any more
                publishUnreg (ptu.tenant, ptu.user);
            }
        }
    }

    //----------------------------------------------------------------------------
    // Methods for Register/Unregister
    //----------------------------------------------------------------------------

    /**
     * @return True if any pnumber of the user is registered.
     */
    public synchronized boolean isRegistered (NumberingManager.PTU ptu) {
        if (ptu==null || ptu.pnumber==null) {
            return false;
        } else {
            return isRegistered(ptu.pnumber);
        }
    }

    /**
     * @return True if any number of the specified Dummy Numbers is registered
     * @param pnumber Array of Dummy Numbers for which all AORs belonging to the user
     */
    private boolean isRegistered (String[] pnumber) {
        for (int i=0; i<pnumber.length; i++) {
            // Empty entries in the pnumber array are skipped.
            if (pnumber[i].length()>0) {
                if (isRegistered(pnumber[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return True if a Dummy Number is registered
     * @param pnumber Dummy Number for which AOR
     */
    private boolean isRegistered(String pnumber) {
        try {
            // Presence of the key is the whole test; the removal paths delete a key once its chain
            // is empty, so an empty chain never stays behind.
            return ((RTalker)hmap.get(pnumber)!=null);
        } catch (Exception exc) {
            Dump.out.error("Error when checking if extension is registered: ", exc);
            return false;
        }
    }

    public synchronized boolean isRegistered (String tenant, String user) {
        return isRegistered(PbxAdminBase.nm.getByTenantAndUser(tenant, user));
    }

    public synchronized void unregisterAll() {
        // Clears all state without publishing anything, unlike stop(true), which publishes an
        // unregistration for each queued entry.
        unload (false);
    }

    //----------------------------------------------------------------------------
    // Methods for Publication
    //----------------------------------------------------------------------------

    protected synchronized void publishReg (String tenant, String user) {
        // The PAL info listener, when set, is told first, and then the event subscribers for this
        // tenant and user.
        PALInfoListener pl = pws.getPALInfoListener();
        if (pl!=null) pl.publishReg(tenant, user, true);
        publishToPAL (tenant, user, ACTION_REG);
    }

    protected synchronized void publishUnreg (String tenant, String user) {
        PALInfoListener pl = pws.getPALInfoListener();
        if (pl!=null) pl.publishReg(tenant, user, false);
        publishToPAL (tenant, user, ACTION_UNREG);
    }

    /**
     * Construct String as <action>SP<user> to Notify for Subscribers
     * of "x-monitor-registrar-board" Event package.
     *
     * <action> "G" or "N"
     */
    protected synchronized void publishToPAL (String tenant, String user, String action) {
        // Sends a single line, "action user" with no trailing newline, to each subscriber found
        // for the tenant and user. Expired subscribers are collected instead of notified; after
        // the loop, their frames are torn down and all their keys removed. A failure for one
        // subscriber is logged at debug level, and the others are still notified.
        if(!UserManager.isPALEnabled()){
            Dump.out.debug("Use of PAL is prohibited by license.");
            return;
        }

        if (DEBUG) {
            Dump.out.debug("RegistrarBoardManager.publish() user="+user+"("+tenant+");action="+action);
        }

        // For example, a registration of user 100 gives the body "G 100".
        String stackey = action + " " + user;
        X_monitor_registrar_board cont = new X_monitor_registrar_board();
        cont.setData(stackey.getBytes());

        ArrayList arrSbd = sManager.getSubscribers(new RegSubscriptionManager
                .TenantUser(tenant, user));
        if (arrSbd==null) return;

        ArrayList arrExpiredSbd = null;
        for (int i = 0; i < arrSbd.size(); i++) {
            RegistrarBoardData sbd = (RegistrarBoardData)arrSbd.get(i);
            try {
                // remove expired subscribers
                if (sManager.isExpired(sbd)) {
                    if (arrExpiredSbd==null) {
                        arrExpiredSbd = new ArrayList();
                        arrExpiredSbd.add(sbd);
                    } else {
                        // A subscriber found more than once is torn down only once.
                        if (false==arrExpiredSbd.contains(sbd)) {
                            arrExpiredSbd.add(sbd);
                        }
                    }
                    continue;
                }
                if (DEBUG) Dump.out.debug("RegistrarBoardManager.publish() sbd.requesterUri="+sbd.requesterUri+";ncont="+cont);
                SendRequestEvent event = new SendRequestEvent(1, sbd, cont);
                ((SubscribeHandler)sbd.frame).putSendRequest(event);
            } catch (Throwable exc) {
                Dump.out.debug("Error sending Notification.");
            }
        }

        // remove expired subscribers
        if (arrExpiredSbd!=null) {
            RegistrarBoardData sbd = null;
            for (int i = 0; i < arrExpiredSbd.size(); i++) {
                sbd = (RegistrarBoardData)arrExpiredSbd.get(i);
                try {sbd.frame.toDie();} catch (Exception e) {}
                sManager.removeAllSubscription(sbd);
            }
        }
    }

    /**
     * @param phoneId pnumber or tenant*user
     */
    protected String toTenantUserFromPnumber (String phoneId) {
        // An identifier containing '*' is already tenant*user and is returned as is. Otherwise the
        // pnumber is resolved: the single tenant gives the bare user, and any other tenant gives
        // tenant*user, such as "t1*100". Input that cannot be resolved, or a missing numbering
        // manager, returns the input unchanged.
        if (phoneId.indexOf("*") >= 0) {
            return phoneId;
        }

        if (PbxAdminBase.nm == null) {
            return phoneId;
        }

        NumberingManager.PTU pinfo = PbxAdminBase.nm.getByPnumber(phoneId);
        if (pinfo == null) {
            return phoneId;
        }

        if (pinfo.tenant.equals(UserManager.SINGLE_TENANT)) {
            return pinfo.user;
        }

        return pinfo.tenant+"*"+pinfo.user;
    }

    /**
     * @param  arg pnumber or tenant*user
     */
    protected String toPhoneId(String arg) {
        // Outside virtual number mode, the argument is returned unchanged. Otherwise "t1*100" is
        // split at the '*' when TNT is set (no '*' gives null), or taken whole as a user of the
        // single tenant, and the user's first pnumber is returned; an unknown tenant or user gives
        // null.
        if(false==PbxAdminBase.nm.isVirtualNumberMode()) {
            return arg;
        }

        int IDX;
        String tenant;
        String user;
        if(UserManager.TNT){
            IDX = arg.indexOf("*");
            if(IDX < 0){
                Dump.out.debug("Registerboard.toPhoneId Tenant not found."+arg);
                return null;
            }
            tenant = arg.substring(0,IDX);
            user = arg.substring(IDX+1);
        }
        else{
            tenant = UserManager.SINGLE_TENANT;
            user = arg;
        }

        UserManager pbxUm = PbxAdminBase.getUserManager(tenant);
        if(pbxUm!=null){
            UserInfo ui = pbxUm.getUserInfo(user);
            if(ui!=null){
                return UserInfo.getFirstPnumber(ui.getPnumbers());
            }else{
                return null;
            }
        }else{
            return null;
        }
    }

    public static void main (String[] args) {

    }

    /**
     * The same sorted insert as loadList, but on a list the caller supplies and without taking
     * this object's lock.
     */
    public static void addToList (Lst list, RTalker t) {
        int i = Collections.binarySearch(list, t, new RTalkerComparator());
        if (i>=0) {
            list.add(i, t);
        } else {
            i = - i - 1;
            list.add(i, t);
        }
    }

    /**
     * @return list of users for which at least one of the AORs is registered.
     * Returns null if the specified tenant doesn't exists.
     */
    public ArrayList getRegisteredUsers(String tenant, String[] users){
        // Returns null only for an unknown tenant. With users null, the user manager checks the
        // whole map; otherwise the given names are filtered by registration and keep their order.
        final PbxUserManager pbxum = PbxAdminBase.getUserManager(tenant);
        if(pbxum==null){
            return null;
        }

        ArrayList arr = null;
        if(users==null){
            synchronized (this) {
                arr = pbxum.getAllUsersPnumberInHashKey(hmap);
            }
        }else{
            String user=null;
            arr = new ArrayList();
            synchronized(this){
                for(int i=0; i<users.length; i++){
                    user = users[i];
                    if(isRegistered(PbxAdminBase.nm.getByTenantAndUser(tenant, user))){
                        arr.add(user);
                    }
                }
            }
        }
        return arr;
    }

    /**
     * One registration binding: the pnumber key, the alias and original URLs, the absolute expiry
     * in milliseconds, and the next link for its chain in the map; the queue holds the same
     * instances.
     */
    static class RTalker {
        public final String pnumber;
        public final String urlAlias;
        public final String urlOriginal;
        public final long expiretime; // System.currentTimeMillis()
        public RTalker next=null;

        public RTalker (final String pnumber, final String urlAlias, final String urlOriginal, final long expiretime) {
            this.pnumber=pnumber;
            this.urlAlias=urlAlias;
            this.urlOriginal=urlOriginal;
            this.expiretime=expiretime;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof RTalker)) {
                return false;
            }
            RTalker data = (RTalker)obj;
            if (expiretime != data.expiretime) {
                return false;
            }
            if (false == urlAlias.equalsIgnoreCase(data.urlAlias)) {
                return false;
            }
            if (false == urlOriginal.equals(data.urlOriginal)) { // URI is case-sensitive
                return false;
            }
            return true;
        }
    }

    /**
     * Orders by expiretime alone, so entries with the same time form the runs that unloadList
     * scans.
     */
    static public class RTalkerComparator implements java.util.Comparator {
        public int compare (Object o1, Object o2) {
            return (int) (((RTalker)o1).expiretime - ((RTalker)o2).expiretime);
        }
    }

    /**
     * Runs on the shared timer thread. A pending stop comes first: it unloads, publishing
     * unregistrations only for stop(true), and clears running, which start waits on. Otherwise it
     * drops its entry, publishes an unregistration if the user has nothing left, and arms the
     * next-earliest entry. The null-talker instance from stop(true) exists only to trigger the
     * stop branch.
     */
    class ExpireTalker extends TimerTask {
        private RTalker talker;
        public ExpireTalker(RTalker r) {
            this.talker=r;
        }
        @Override
        public void run() {
            try {
                if (stop != 0) {
                    unload(stop==1);
                    running = false;
                    return;
                }
                if (talker==null) return;
                if (DEBUG) {
                    Dump.out.debug("RegistrarBoardManager.ExpireTalker.run() r.pnumber="+talker.pnumber+";r.expiretime="+talker.expiretime);
                }
                removeFromHmapAndList(talker);
                // for register/unregister
                unregister(talker.pnumber);
                startScheduler();
            } catch (Throwable e) {
                // Every throwable is caught, so none escapes to java.util.Timer, whose thread
                // would otherwise end.
                try {Dump.out.error("", e);} catch (Throwable th) {}
            }
        }
    }
}
