/*
 * Base for dialers: holds the name, contact list, manager, group, delay and running flag that
 * AgentManager fills during init or assignGroup, and leaves starting and stopping to subclasses.
 * isDialing is set only by subclasses and drives isRunning, which AgentManager checks before
 * moving a dialer to another group.
 */
package com.galvetix.pbx.callcenter;

import com.galvetix.pbx.callcenter.plugin.ContactList;

import java.util.Properties;

public abstract class Dialer
{

    protected String dialerName = "";
    protected ContactList conList = null;

    protected AgentManager aMgr;
    protected ACDGroup acdGroup;
    protected int concurrentCnt = 0;

    /**
     * Seconds; init takes the value from the ".delay" property, also defaulting to 60.
     */
    protected long delaySeconds = 60;
    protected boolean isDialing = false;
    
    protected boolean autoStart = false;

    protected Properties prop = null;

    public boolean isRunning()
    {
        return this.isDialing;
    }
    
    public boolean isAutoStart()
    {
        return this.autoStart;
    }

    public void setAutoStart(boolean autoStart)
    {
        this.autoStart = autoStart;
    }    

    public void setProperties(Properties prop)
    {
        this.prop = prop;
    }

    public Properties getProperties()
    {
        return prop;
    }

    public void setContactList(ContactList conList)
    {
        this.conList = conList;
    }

    public void setDialerName(String dialerName)
    {
        this.dialerName = dialerName;
    }

    public void setDelay(long second)
    {
        delaySeconds = second;
    }

    public String getDialerName()
    {
        return dialerName;
    }

    public void setAgentManager(AgentManager agentMgr)
    {
        aMgr = agentMgr;
    }

    public AgentManager getAgentManager()
    {
        return aMgr;
    }

    public void setACDGroup(ACDGroup acdGroup)
    {
        this.acdGroup = acdGroup;
    }

    /**
     * Requires a group set through setACDGroup; with none this throws NullPointerException.
     */
    public String getACDGroupName()
    {
        return this.acdGroup.getName();
    }
    
    
    public ACDGroup getACDGroup()
    {
        return acdGroup;
    }    

    /**
     * Returns a status text; AgentManager ignores it when autostarting.
     */
    abstract public String startDialing();

    abstract public void stopDialing();
}
