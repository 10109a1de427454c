package com.galvetix.pbx.callcenter;

import com.galvetix.util.SimpleQ;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

//! Synchronized ACDGroup class.
/**
 * Synchronized ACDGroup class. This class will be initialized by AgentManager class. Handle the methods of changing
 * available Agents and Operator list.
 * 
 * 
 */
public class ACDGroup
{
    // linked list for the available Agents.
    private SimpleQ availableOps = new SimpleQ();
    // linked list for the busy Agents.
    private SimpleQ busyOps = new SimpleQ();
    // hash map for the registered Operators.
    private HashMap operatorMap = new HashMap();
    // ACDGroup instance variables.
    private String name;
    private Properties prop;
    
    private String dialerName = new String("");
    
    
    public ACDGroup()
    {
        // The default name joins two random ints, so a group that is never named is unlikely to
        // collide with another in a map keyed by name; AgentManager.init replaces it with the
        // configured name.
        name = "group" + (new Random().nextInt()) + "-" + (new Random().nextInt());
    }
    

    public void setDialerName(String dialerName)
    {
        this.dialerName = dialerName;
    }    
        
    public String getDialerName()
    {
        return this.dialerName;        
    }          
    
    
    
    /**
     * Returns group name.
     * 
     * @return
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * Sets group name.
     * 
     * @param name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Sets ACDGroup plugin Properties.
     * 
     * @param prop
     */
    public void setProperties(Properties prop)
    {
        this.prop = prop;
    }

    /**
     * Returns ACDGroup plugin Properties.
     * 
     * @return
     */
    public Properties getProperties()
    {
        return prop;
    }

    /**
     * Moves the given Operator name from busy to available list. returns number of available Operators in linked-list.
     * 
     * @param operatorID
     * @return
     */
    synchronized public int changeAvailable(String operatorID)
    {
        busyOps.remove(operatorID);
        // Only registered operators re-enter the available queue, so an id freed after
        // removeOperator is dropped rather than handed out again.
        if (operatorMap.containsKey(operatorID))
            availableOps.enqueue(operatorID);
        return availableOps.size();
    }

    /**
     * Moves the given Operator name from available to busy list. returns number of busy Operators in linked-list.
     * 
     * @param operatorID
     * @return
     */
    synchronized public int changeBusy(String operatorID)
    {
        availableOps.remove(operatorID);
        // Nothing is checked against operatorMap here, so any id can be placed in the busy queue.
        busyOps.enqueue(operatorID);
        return busyOps.size();
    }

    /**
     * Move the first Operator named from available to busy list.
     * 
     * @return
     */
    synchronized private String getNextAvailableOps()
    {
        String id = (String) availableOps.dequeue();
        // Operators whose board status is not "Available" are moved to the busy queue while
        // searching, so one call can drain several stale entries from the available queue.
        while (id != null && !(((Operator) operatorMap.get(id)).isAvailable()))
        {
            busyOps.enqueue(id);
            id = (String) availableOps.dequeue();
        }
        // The chosen operator also goes to busy, so each id is handed out once until
        // changeAvailable puts it back.
        if (id != null)
            busyOps.enqueue(id);
        return id;
    }

    /**
     * Move the first Operator named from available to busy list.
     * 
     * @return
     */
    synchronized public Operator getOperator()
    {
        Operator op = null;
        // Returns null when no queued operator is available; the caller must handle that.
        String id = getNextAvailableOps();
        if (id != null)
            op = (Operator) operatorMap.get(id);
        return op;
    }

    // Operator related method.
    /**
     * Adds Operator in ACDGroup. The added Operator is defined as a ready to receive. returns total number of Operators.
     * 
     * @param operatorID
     * @param op
     * @return
     */
    synchronized public int addOperator(String operatorID, Operator op)
    {
        // Re-adding an existing id replaces the Operator but does not clear the id from either
        // queue.
        operatorMap.put(operatorID, op);
        if (op.isAvailable())
            availableOps.enqueue(operatorID);
        else
            busyOps.enqueue(operatorID);
        return operatorMap.size();
    }

    /**
     * Removes Operator from ACDGroup. returns total number of Operators.
     * 
     * @param operatorID
     * @return
     */
    synchronized public int removeOperator(String operatorID)
    {
        operatorMap.remove(operatorID);
        // The id is left in busyOps; a later changeAvailable removes it from there and, since it
        // is no longer registered, does not re-queue it.
        availableOps.remove(operatorID);
        return operatorMap.size();
    }

    /**
     * Returns total number of Operators.
     * 
     * @return
     */
    synchronized public int totalOperators()
    {
        return operatorMap.size();
    }

    /**
     * Returns total available Operators.
     * 
     * @return
     */
    synchronized public int totalAvailableOps()
    {
        return availableOps.size();
    }

    /**
     * Returns all ACDgroup agents
     * 
     * @return
     */
    synchronized public String[] getAllOperatorNames()
    {
        ArrayList ret = new ArrayList();
        // Names come out in HashMap iteration order, not login order.
        Set set = operatorMap.entrySet();
        Map.Entry me;
        for(Iterator iter=set.iterator();iter.hasNext();)
        {
            me = (Map.Entry)iter.next();
            ret.add(me.getKey());
        }
        String[] names = new String[ret.size()];
        ret.toArray(names);
        return names;
    }

}
