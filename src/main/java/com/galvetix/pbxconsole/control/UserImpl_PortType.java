/*
 * Declares the remote operations that the UserImpl stub exposes. They cover user and tenant
 * creation, deletion and listing, user and tenant properties, notes, messages and prompts, DID and
 * ARS settings, route variables, plan switch timers and call control. Many operations come in a
 * plain form and an _mt form that adds a domain or tenant identifier. Several also have overloads
 * that omit trailing arguments such as a count, offset or flag. DID, ARS and route variable data
 * travel as two-dimensional String arrays.
 */
package com.galvetix.pbxconsole.control;

/**
 * Extending java.rmi.Remote is why every operation declares RemoteException. UserImplException
 * also extends RemoteException through AxisFault, so a caller catching both must catch
 * UserImplException first, or the compiler rejects the later catch as already handled.
 */
public interface UserImpl_PortType extends java.rmi.Remote {
    /**
     * Has no user or tenant parameter, unlike the property getters further down. It maps an array
     * of names to an array of values with no other input.
     */
    public java.lang.String[] getSystemProperties(java.lang.String[] names) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * create a user
     */
    public boolean createUser(java.lang.String userId, java.lang.String password, java.lang.String extension) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;
    /**
     * The createUser overloads differ only in how many String arguments follow userId. Because all
     * of them are Strings, the compiler cannot catch arguments passed in the wrong order.
     */
    public boolean createUser(java.lang.String userId, java.lang.String password) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;
    /**
     * The shortest form passes userId alone and returns a boolean like the longer overloads.
     */
    public boolean createUser(java.lang.String userId) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;
    /**
     * Here the third String is email, not extension as in the three-argument form. Moving a call
     * from one overload to the other changes what the third argument means.
     */
    public boolean createUser(java.lang.String userId, java.lang.String password, java.lang.String email, java.lang.String regexp) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * delete prompt
     */
    public void deletePrompt(java.lang.String userId, java.lang.String folder, java.lang.String type, java.lang.String path) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * delete a user
     */
    public boolean deleteUser(java.lang.String userId) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;
    /**
     * Tenant-scoped counterpart of deleteUser, with domainName first and userId second.
     */
    public boolean deleteUser_mt(java.lang.String domainName, java.lang.String userId) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * call control
     */
    public java.lang.String callControl(java.lang.String command, java.lang.String user, java.lang.String[] extra, java.lang.String controlPass) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * create a user in the specified
     */
    public boolean createUser_mt(java.lang.String domainName, java.lang.String userId) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * create a user in the specified
     */
    public boolean createUser_mt(java.lang.String domainName, java.lang.String userId, java.lang.String password, java.lang.String extension) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * create a user in the specified
     */
    public boolean createUser_mt(java.lang.String domainName, java.lang.String userId, java.lang.String password) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * create a user in the specified
     */
    public boolean createUser_mt(java.lang.String domainName, java.lang.String userId, java.lang.String password, java.lang.String email, java.lang.String regexp) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * get message xml
     */
    public java.lang.String getMessageXml(java.lang.String userId, int folder, int msgIdx) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * get message count
     */
    public int getMessageCnt(java.lang.String userId, int folder) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * get a list of the tenant name
     */
    public java.lang.String[] listTenants() throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * list up the names of users
     */
    public java.lang.String[] listUsers(java.lang.String domainName) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;
    /**
     * Same as listUsers(domainName) with an extra int count.
     */
    public java.lang.String[] listUsers(java.lang.String domainName, int count) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * list up the names of users
     */
    public java.lang.String[] listUsers_mt(java.lang.String domainName, java.lang.String match, java.lang.String password, int count) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;
    /**
     * The listUsers_mt overloads all start with domainName and match. This one drops the password
     * argument of the four-argument form, and the next drops count as well.
     */
    public java.lang.String[] listUsers_mt(java.lang.String domainName, java.lang.String match, int count) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;
    public java.lang.String[] listUsers_mt(java.lang.String domainName, java.lang.String match) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * create a tenant in the specified
     */
    public boolean createTenant(java.lang.String domainName) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * get notes
     */
    public java.lang.String[] getNotes(java.lang.String userId) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * get notes
     */
    public java.lang.String[] getNotes_mt(java.lang.String domainName, java.lang.String userId) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * set notes
     */
    public void setNotes(java.lang.String[] note) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * set notes
     */
    public void setNotes_mt(java.lang.String domainName, java.lang.String[] note) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * delete notes
     */
    public void deleteNotes(java.lang.String userId) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * get notes list
     */
    public java.lang.String[] getNotesList(boolean descending, int pagesize) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;
    /**
     * getNotesList without pagesize. The _mt variants add tenantId in front and name their boolean
     * ascending, where these forms name it descending.
     */
    public java.lang.String[] getNotesList(boolean descending) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * apply Ars Rules
     */
    public void applyArsRules() throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * get user xml
     */
    public java.lang.String getUserXml_mt(java.lang.String domainName, java.lang.String fullName, java.lang.String eMail, int packageLength, int offset) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * create note
     */
    public void createNote(java.lang.String note) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * create note
     */
    public void createNote_mt(java.lang.String domainName, java.lang.String note) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * get did string list (not remove MT function)
     */
    public java.lang.String[][] getDID(java.lang.String domainName, java.lang.String did) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * set did settings
     */
    public void setDID(java.lang.String domainName, java.lang.String did, java.lang.String[][] condition) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * delete message
     */
    public void deleteMessage(java.lang.String userId, java.lang.String folder, java.lang.String path) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * get prompt xml
     */
    public java.lang.String getPromptXml(java.lang.String userId, java.lang.String type, int packageLength, int offset) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;
    /**
     * getPromptXml without offset. In the longer form packageLength and offset are both ints, so
     * swapping them still compiles.
     */
    public java.lang.String getPromptXml(java.lang.String userId, java.lang.String type, int packageLength) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * get user property
     */
    public java.lang.String[] getUserProperties_mt(java.lang.String domainName, java.lang.String userId, java.lang.String[] name) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * (not remove MT function) get user property names
     */
    public java.lang.String[] getUserPropertyNames(java.lang.String userId) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * (not remove MT function) get user property
     */
    public java.lang.String getUserProperty(java.lang.String userId, java.lang.String name) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * (not remove MT function) get user property
     */
    public java.lang.String[] getUserProperties(java.lang.String userId, java.lang.String[] name) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * set user property
     */
    public void setUserProperties_mt(java.lang.String domainName, java.lang.String userId, java.lang.String[] name, java.lang.String[] value) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * (not remove MT function) set user property
     */
    public void setUserProperty(java.lang.String userId, java.lang.String name, java.lang.String value) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * (not remove MT function) set user property
     */
    public void setUserProperties(java.lang.String userId, java.lang.String[] name, java.lang.String[] value) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * (not remove MT function) get user property
     */
    public java.lang.String getUserProperty_mt(java.lang.String domainName, java.lang.String userId, java.lang.String name) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * (not remove MT function) set user property
     */
    public void setUserProperty_mt(java.lang.String domainName, java.lang.String userId, java.lang.String name, java.lang.String value) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * (not remove MT function)
     */
    public java.lang.String getPlanSwitchTimer(java.lang.String userId, int planId) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * get plan switch timer
     */
    public java.lang.String getPlanSwitchTimer_mt(java.lang.String domainName, java.lang.String userId, int planId) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * (not remove MT function)
     */
    public void setPlanSwitchTimer(java.lang.String userId, int planId, java.lang.String value) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * set plan switch timer
     */
    public void setPlanSwitchTimer_mt(java.lang.String domainName, java.lang.String userId, int planId, java.lang.String value) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * call control
     */
    public java.lang.String callControl_mt(java.lang.String command, java.lang.String destTenantId, java.lang.String destUserId, java.lang.String[] extra, java.lang.String srcTenantId) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * (not remove MT function) get message xml
     */
    public java.lang.String getMessageXml_mt(java.lang.String tenantId, java.lang.String userId, int folderIdx, int msgIdx) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * (not remove MT function) get message count
     */
    public int getMessageCnt_mt(java.lang.String tenantId, java.lang.String userId, int folderIdx) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * (not remove MT function) list tenants
     */
    public java.lang.String[] listTenants_mt(int packageSize) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;
    /**
     * Takes no arguments, while the other listTenants_mt form takes an int packageSize.
     */
    public java.lang.String[] listTenants_mt() throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * (not remove MT function) create tenant
     */
    public boolean createTenant_mt(java.lang.String tenantId) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * (not remove MT function) delete notes
     */
    public void deleteNotes_mt(java.lang.String tenantId, java.lang.String userId) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * (not remove MT function) get notes list
     */
    public java.lang.String[] getNotesList_mt(java.lang.String tenantId, boolean ascending) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;
    /**
     * Adds an int count after the boolean flag of the two-argument form.
     */
    public java.lang.String[] getNotesList_mt(java.lang.String tenantId, boolean ascending, int count) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * get tenant name list by name prefix
     */
    public java.lang.String[] getNameListByPrefix(java.lang.String tenantPrefix, java.lang.String namePrefix) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * get tenant property
     */
    public java.lang.String getTenantProperty_mt(java.lang.String tenantId, java.lang.String name) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * set tenant property
     */
    public void setTenantProperty_mt(java.lang.String tenantId, java.lang.String name, java.lang.String value) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * get tenant id and user id from the passed SIP URI
     */
    public java.lang.String getTenantAndUser(java.lang.String address) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * (not remove MT function) insert route variables
     */
    public boolean insertRouteVariables(java.lang.String dialplanName, java.lang.String[] distName) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * (not remove MT function) update route variables
     */
    public boolean updateRouteVariables(java.lang.String dialplanName, boolean overwrite, java.lang.String[] subrouteName, boolean all) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;
    /**
     * updateRouteVariables without the trailing all flag. In both forms the other boolean,
     * overwrite, sits between dialplanName and subrouteName.
     */
    public boolean updateRouteVariables(java.lang.String dialplanName, boolean overwrite, java.lang.String[] subrouteName) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * (not remove MT function) delete route variables
     */
    public boolean deleteRouteVariables(java.lang.String dialplanName, java.lang.String subrouteName) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * (not remove MT function) get route variables
     */
    public java.lang.String[][] getRouteVariables(java.lang.String dialplanName) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * get ars variables mt
     */
    public java.lang.String[][] getArsVariables(java.lang.String domainName, int restart, java.lang.String subdomain) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * set ars variables mt
     */
    public void setArsVariables(java.lang.String domainName, int priority, java.lang.String comment, java.lang.String[][] ars) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * delete a message
     */
    public void deleteMessage_mt(java.lang.String domainName, java.lang.String userId, java.lang.String folder, java.lang.String index) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * get prompt xml
     */
    public java.lang.String getPromptXml_mt(java.lang.String domainName, java.lang.String userId, java.lang.String type, int packageLength, int offset) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;
    /**
     * getPromptXml_mt without offset. It mirrors getPromptXml with domainName added in front.
     */
    public java.lang.String getPromptXml_mt(java.lang.String domainName, java.lang.String userId, java.lang.String type, int packageLength) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * delete prompt
     */
    public void deletePrompt_mt(java.lang.String domainName, java.lang.String userId, java.lang.String type, java.lang.String index, java.lang.String wavName) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * update common variables
     */
    public boolean updateRouteCommonVariables(java.lang.String dialplanName, java.lang.String[] commonVariables) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * delete all route variables
     */
    public boolean deleteRouteAllVariables(java.lang.String dialplanName) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * set tenant properties
     */
    public void setTenantProperties_mt(java.lang.String tenantId, java.lang.String[] name, java.lang.String[] value) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * Get the unique name list of DialplanTemplates delivered to the specified tenants 
     */
    public java.lang.String[] getRouteTemplateNamesOfTenant(java.lang.String tenantId) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * Get the list of DialplanTemplate delivered to the specified tenants 
     */
    public java.lang.String[][] getRouteVariablesOfTenant(java.lang.String tenantId, java.lang.String templateName) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * get user property names of mt
     */
    public java.lang.String[] getUserPropertyNames_mt(java.lang.String tenantId, java.lang.String userId) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

    /**
     * get tenant properties
     */
    public java.lang.String[] getTenantProperties_mt(java.lang.String tenantId, java.lang.String[] name) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;
}
