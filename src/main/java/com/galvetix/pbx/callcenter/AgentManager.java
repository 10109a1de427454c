/*
 * Loads ACD groups and dialers from indexed properties at startup and keeps them, plus logged-in
 * operators, in three synchronized maps keyed by name or extension. Login and logout move
 * operators between groups through those maps, assignGroup links a stopped dialer to a group in
 * both directions, and command answers text queries about groups. init must run before the other
 * methods, since it sets the status board that new operators are built with.
 */
package com.galvetix.pbx.callcenter;

import com.galvetix.pbx.callcenter.plugin.ContactList;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.plugin.stack.dump_obj;
import com.galvetix.pbxconsole.StatusBoard;
import com.galvetix.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class AgentManager
{
    // hash maps for the global status.
    private Map dialerMap = Collections.synchronizedMap(new HashMap());
    /**
     * Group name to ACDGroup; filled by init and addACDGroup, where a repeated name replaces the
     * earlier group.
     */
    private Map acdGroupMap = Collections.synchronizedMap(new HashMap());
    /**
     * Keyed by extension, not operator name; an entry stays across group changes until logout
     * removes it.
     */
    private Map operatorMap = Collections.synchronizedMap(new HashMap());
    public StatusBoard sb;
    
    
    /**
     * This text is what the debug registry shows for the object registered at the end of init.
     */
    public String toString()
    {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("<AgentManager> " + this.getClass().getName() + "\n");
        strBuf.append("acdGroupMap:"+acdGroupMap);
        strBuf.append("dialerMap:"+dialerMap);
        strBuf.append("operatorMap:" + operatorMap);
        return strBuf.toString();
    }
    
    /**
     * The AgentManager class will create dialer and acdgroup
     * class, set Properties and enqueue into global hash maps.
     * 
     * @param p
     * @param sb
     */
    public void init(Properties p, StatusBoard sb)
    {
        int i = 0;
        this.sb = sb;
        try
        {
            Class cls;

            // The class must extend ACDGroup and have a public no-argument constructor, otherwise
            // the exception ends init's loading.
            cls = Class.forName(p.getProperty("acdgroup" + i + ".class", "com.galvetix.pbx.callcenter.ACDGroup"));
            ACDGroup grp = (ACDGroup) cls.newInstance();
            while (grp != null)
            {
                Properties prop = new Properties();
                // Prefix stripping copies each "acdgroupN.*" entry under its short key: with pfix
                // "acdgroup0." (length 10), "acdgroup0.name" is stored as "name".
                String pfix = "acdgroup" + i + ".";
                int l = pfix.length();
                Set set = p.entrySet();
                Map.Entry me;
                for(Iterator it = set.iterator();it.hasNext();)
                {
                    me = (Map.Entry)it.next();
                    String key = (String)me.getKey();
                    if (key.startsWith(pfix))
                        prop.setProperty(key.substring(l), (String)me.getValue());
                }
                grp.setProperties(prop);

                // Scanning stops at the first index without a name, so indexes must run from 0
                // without gaps: with only acdgroup0 and acdgroup2 set, acdgroup2 is never read.
                // The instance already built for that index is dropped.
                String name = p.getProperty("acdgroup" + i + ".name", "");
                if (name.length() == 0)
                    break;
                grp.setName(name);
                acdGroupMap.put(grp.getName(), grp);

                i++;
                cls = Class.forName(p.getProperty("acdgroup" + i + ".class",
                        "com.galvetix.pbx.callcenter.ACDGroup"));
                grp = (ACDGroup) cls.newInstance();
            }

            // Groups are loaded first so each dialer's ".group" lookup below can find them.
            i = 0;
            cls = Class
                    .forName(p.getProperty("dialer" + i + ".class", "com.galvetix.pbx.callcenter.PredictiveDialer"));
            Dialer dailer = (Dialer) cls.newInstance();
            while (dailer != null)
            {
                Properties prop = new Properties();

                String pfix = "dialer" + i + ".";
                // A contact list class is required; the first index without one ends the dialer
                // loop, so dialer indexes must also be contiguous.
                String cl = p.getProperty("dialer" + i + ".contactlist.class", "");
                if (cl.length() == 0)
                    break;
                int l = pfix.length();
                Set set = p.entrySet();
                Map.Entry me;
                for(Iterator it = set.iterator();it.hasNext();)
                {
                    me = (Map.Entry)it.next();
                    String key = (String)me.getKey();
                    if (key.startsWith(pfix))
                        prop.setProperty(key.substring(l), (String)me.getValue());
                }
                dailer.setProperties(prop);

                // Without a configured name the dialer is called "galvetix" plus its index, e.g.
                // "galvetix0".
                dailer.setDialerName(p.getProperty("dialer" + i + ".name", "galvetix" + i));

                // A non-numeric delay throws NumberFormatException, which ends loading at the
                // outer catch; groups and dialers registered earlier stay in the maps.
                dailer.setDelay(Integer.parseInt(p.getProperty("dialer" + i + ".delay", "60")));
                boolean autostart = StringUtil.toBoolean(p.getProperty("dialer" + i + ".autostart", "false"), false);
                dailer.setAutoStart(autostart);

                dailer.setAgentManager(this);
                // An unknown or missing group name leaves the dialer without a group. Unlike
                // assignGroup, this does not record the dialer's name on the group.
                grp = (ACDGroup) acdGroupMap.get(p.getProperty("dialer" + i + ".group", ""));
                if (grp != null)
                    dailer.setACDGroup(grp);

                // The contact list is initialized with its dialer and no arguments before being
                // attached.
                ContactList conList = (ContactList) Class.forName(cl).newInstance();
                conList.initialize(dailer, new String[] {});
                dailer.setContactList(conList);
                // A dialer with an existing name replaces the old entry here without stopping it,
                // unlike addDialer.
                dialerMap.put(dailer.getDialerName(), dailer);

                // Dialing starts only after the dialer is registered, with its group and contact
                // list set.
                if (dailer.isAutoStart())
                    dailer.startDialing();

                i++;
                cls = Class.forName(p.getProperty("dialer" + i + ".class",
                        "com.galvetix.pbx.callcenter.PredictiveDialer"));
                dailer = (Dialer) cls.newInstance();
            }

        } catch (Exception e)
        {
            // Any failure in class loading, instantiation, casting or parsing ends both loops;
            // whatever was already registered is kept.
            Dump.out.error("", e);
        }
        
        // Registration runs even after a loading failure; in tenant mode the key carries the
        // tenant so each tenant's manager is kept apart.
        if(UserManager.TNT)
            dump_obj.addDebugObject("am." + sb.roomman.tenant, this);
        else
            dump_obj.addDebugObject("am", this);
    }

    /**
     * Returns dialer by the dialer name.
     * 
     * @param dialName
     * @return Dialer dialer
     */
    public Dialer getDialer(String dialName)
    {
        return (Dialer) dialerMap.get(dialName);
    }

    /**
     * 
     * @param dialer
     */
    public void addDialer(Dialer dialer)
    {
        // The swap happens under the map lock, but stopDialing on the replaced dialer runs after
        // the lock is released, so the map is not locked while it stops.
        Dialer odialer = null;
        synchronized (dialerMap)
        {
            String name = dialer.getDialerName();
            odialer = (Dialer) dialerMap.get(name);
            dialerMap.put(name, dialer);
        }
        
        if(odialer != null)
        {
            odialer.stopDialing();
        }
        
    }

    /**
     * Checks whether the given dialer is the one registered under its name.
     * 
     * @param dialer
     * @return
     */
    public boolean checkHasDialer(Dialer dialer)
    {
        boolean has = false;
        
        synchronized (dialerMap)
        {
            // Identity, not equals: a dialer that has been replaced under the same name returns
            // false. getDialer takes the same map lock again, which Java allows for the owning
            // thread.
            has = getDialer(dialer.dialerName) == dialer;
        }
        
        return has;
    }
       
    public void removeDialer(String dialerName)
    {
        dialerMap.remove(dialerName);
    }

    /**
     * Returns ACDgroup by the acdgroup name.
     * 
     * @param acdGroupNm
     * @return
     */
    public ACDGroup getACDGroup(String acdGroupNm)
    {
        return (ACDGroup) acdGroupMap.get(acdGroupNm);
    }

    /**
     * Enqueue ACD group instance to global hash map.
     * 
     * @param acdGroup
     */
    public void addACDGroup(ACDGroup acdGroup)
    {
        acdGroupMap.put(acdGroup.getName(), acdGroup);
    }

    public void removeACDGroup(String acdGroupName)
    {
        acdGroupMap.remove(acdGroupName);
    }

    /**
     * Notifies all dialer DIALING window for handling the replies
     */
    public void notifyToAllDialer()
    {
        Dialer dialer;
        
        // The map lock is held while iterating, as a synchronized map requires. Each dialer's own
        // monitor must be held for notify, or it throws IllegalMonitorStateException; notify wakes
        // one thread waiting on that dialer.
        synchronized (dialerMap)
        {
            Set set = dialerMap.entrySet();
            Map.Entry me;
            for(Iterator it = set.iterator();it.hasNext();)
            {
                me = (Map.Entry)it.next();
                dialer = (Dialer)(me.getValue());
                
                synchronized (dialer)
                {
                    dialer.notify();
                }
            }
        }
    }

    /**
     * Returns ACD group names.
     * 
     * @return
     */
    public String showGroupNames()
    {
        // TODO: add.

        return "Not yet implemented.";
    }

    /**
     * Adds Operator to operatorMap. The method will assign Operator to specified ACDGroup.
     * 
     * @param grpName
     * @param opName
     * @param ext
     * @return
     */
    public String login(String grpName, String opName, String ext)
    {
        // Results are status strings starting with "fail:" or "success:" rather than exceptions.
        ACDGroup acdGroup = (ACDGroup) acdGroupMap.get(grpName);
        if (acdGroup == null)
            return "fail: ACD Group does not exist";

        // An operator already known by this extension is reused, keeping its object, and is first
        // removed from its old group.
        Operator op = (Operator) operatorMap.get(ext);
        if (op != null)
        {
            String group = op.getGroup();
            // The operator leaves its old group before joining the new one, and its stored group
            // name is updated to the new one.
            if (!group.equals(""))
            {
                ACDGroup oldGroup = (ACDGroup) acdGroupMap.get(group);
                if (oldGroup != null)
                    oldGroup.removeOperator(ext);
            }
            op.setGroup(grpName);
            // Maybe unnecessary to update the operatorMap.
        } else
        {
            // New operators share the status board set in init, which their availability check
            // reads.
            op = new Operator(opName, ext, sb);
            op.setGroup(grpName);
            operatorMap.put(ext, op);
        }

        // The group files the operator as available or busy from its current status and returns
        // its total count, e.g. "success: 3" for a third operator.
        return "success: " + acdGroup.addOperator(ext, op);
    }

    /**
     * Removes Operator from operatorMap. 
     * 
     * @param grpName
     * @param ext
     * @return
     */
    public String logout(String grpName, String ext)
    {
        // An extension that is not logged in changes nothing, but the call still reports success
        // with the group's current count.
        ACDGroup acdGroup = (ACDGroup) acdGroupMap.get(grpName);
        if (acdGroup == null)
            return "fail: ACD Group does not exist";

        Operator op = (Operator) operatorMap.get(ext);
        if (op != null)
        {
            acdGroup.removeOperator(ext);
            operatorMap.remove(ext);
            // Maybe unnecessary to update the operatorMap.
        }
        return "success: " + acdGroup.totalOperators();
    }

    /**
     * A method for assigning dialer to ACD group.
     * 
     * @param groupName
     * @param dialerName
     * @return
     */
    public String assignGroup(String groupName, String dialerName)
    {
        // Returns "Success" or a message starting with "Error:".
        String ret = "Success";
        

        Dialer dialer = (Dialer) dialerMap.get(dialerName);

        if (dialer != null)
        {
            // A running dialer cannot be moved to another group.
            if (dialer.isRunning())
            {
                ret = "Error: dialer is currently running.";
                return ret;
            }

            ACDGroup acdGroup = (ACDGroup) acdGroupMap.get(groupName);

            // The group counts as taken only when the dialer it names exists, is running and still
            // points at this group. A stale name or a stopped dialer lets this dialer take the
            // group over.
            if (acdGroup != null && acdGroup.getDialerName().length() > 0)
            {
                Dialer ddd = (Dialer) dialerMap.get(acdGroup.getDialerName());
                if (ddd != null && ddd.isRunning())
                {
                    if (ddd.getACDGroupName().equals(groupName))
                    {
                        ret = "Error: ACD Group already in use in another dialer";
                        return ret;
                    }
                }
            }

            // The group name is checked only after the running-dialer test, so a running dialer
            // reports that error even for an unknown group.
            if (acdGroup == null)
            {
                ret = "Error: invalid acd group name.";
            } else
            {
                // The link is set in both directions so a later assignGroup can see which dialer
                // holds the group.
                dialer.setACDGroup(acdGroup);
                acdGroup.setDialerName(dialer.getDialerName());
            }

        } else
        {
            ret = "Error: invalid dialer name.";
        }
        return ret;
    }

    /**
     * Updates the operator's status.
     * 
     * @param trkr
     */
    public void updateStatus(Talker trkr)
    {
        // Operators are keyed by extension, so the user part of the talker's URI serves as the
        // key.
        String ext = trkr.getUriUser();
        Operator op;

        op = (Operator) operatorMap.get(ext);
        if (op != null)
        {
            // TODO: add error handling code.
        }
    }

    /**
     * The method to handle the command from the other process.
     * 
     * @param cmd
     * @param caller
     * @return
     */
    public String command(String[] cmd, String caller)
    {
        // cmd[0] is not read and cmd must have at least two elements. "show_acd" alone lists all
        // group names joined by commas; with a group name it lists that group's operator
        // extensions.
        if (cmd[1].equals("show_acd"))
        {
            if (cmd.length <= 2)
            {
                ArrayList names = new ArrayList();
                Set st = this.acdGroupMap.entrySet();
                Map.Entry me;
                for(Iterator it=st.iterator();it.hasNext();)
                {
                    me = (Map.Entry)it.next();
                    names.add(me.getKey());
                }
                String[] ret = new String[names.size()];
                names.toArray(ret);
                    return StringUtil.join(ret,",");
            }
            

            ACDGroup group = (ACDGroup) acdGroupMap.get(cmd[2]);

            // TODO: add

            if (group == null)
            {
                return "Unknown ACD group";
            }
            return StringUtil.join(group.getAllOperatorNames(),",");
        }
        // TODO: add command ..

        Dump.out.error("AgentManaer.command() unkonwn command" + StringUtil.join(cmd, ","));
        // Unknown commands are logged and answered with an empty string.
        return "";
    }
}
