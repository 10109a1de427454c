package com.galvetix.pbx.callcenter;

import com.galvetix.pbxconsole.StatusBoard;

import java.util.ArrayList;

public class Operator
{
    private StatusBoard sb;
    private String name;
    private String extension;
    private String group;
    private ArrayList dialerList = new ArrayList();

    /**
     * Constructor.
     * 
     * @param name
     *           Operator name.
     * @param extension
     *           Operator extension.
     */
    public Operator(String name, String extension, StatusBoard sb)
    {
        this.name = name;
        this.extension = extension;
        this.sb = sb;
        // TODO update status
    }

    /**
     * This constructor leaves group null, so AgentManager.login would fail on getGroup().equals
     * for such an Operator.
     */
    public Operator(String groupName, String name, String extension, StatusBoard sb)
    {
        this.name = name;
        this.extension = extension;
        this.sb = sb;

        // TODO update status

        synchronized (dialerList)
        {
            dialerList.remove(groupName);
            dialerList.add(groupName);
        }
    }

    /**
     * Return Operator belong ACDgroup.
     * 
     * @return
     */
    public String getGroup()
    {
        return group;
    }

    /**
     * 
     * @param grp
     */
    public void setGroup(String grp)
    {
        group = grp;
    }

    /**
     * Add Dialer to ArrayList.
     * 
     * @param grpName
     * @return
     */
    public int addDialer(String grpName)
    {
        synchronized (dialerList)
        {
            // Remove then add keeps one entry per name and moves it to the end of the list.
            dialerList.remove(grpName);
            dialerList.add(grpName);
        }
        // The size is read after the lock is released, so another thread may have changed it.
        return dialerList.size();
    }

    /**
     * Remove Dialer from ArrayList.
     * 
     * @param dialerName
     * @return
     */
    public int removeDialer(String dialerName)
    {
        synchronized (dialerList)
        {
            dialerList.remove(dialerName);
            return dialerList.size();
        }
    }

    /**
     * Change Operator Name.
     * 
     * @param nm
     *           Operator name.
     */
    public void setName(String nm)
    {
        name = nm;
    }

    /**
     * Change Operator extension.
     * 
     * @param ext
     *           Operator extension.
     */
    public void setExtension(String ext)
    {
        extension = ext;
    }

    /**
     * Return Operator name.
     * 
     * @return
     */
    public String getName()
    {
        return name;
    }

    /**
     * Return Operator extension.
     * 
     * @return
     */
    public String getExtension()
    {
        return extension;
    }

    public boolean isAvailable()
    {
        boolean ret = false;

        // check status.
        String status = sb.showStatus(extension);
        // Only the exact string "Available" counts; a null status throws NullPointerException.
        if(status.equals("Available"))
            ret = true;
        
        return ret;
    }

}
