package com.galvetix.pbxadmin.webservice;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote user, tenant, message, prompt, note and route administration interface. Each _mt variant
 * takes the tenant name as its first argument, and the plain variant takes no tenant. Methods
 * declare both RemoteException and UserImplException. Per the route method docs, RemoteException
 * carries the same meaning as UserImplException for web service clients. List arguments are packed
 * into one string with a separator: message ids use "=" and prompt lists use "+", as in
 * "prompt1+prompt2". For getMessageXml and getMessageCnt, type 1 selects received messages and
 * type 2 selects sent ones. The getPromptXml format argument is 1 for wav and 2 for vmf. Property
 * getters return values in the same order as the names passed in.
 */
public interface UserIF extends Remote {

	/**
	 * create user.
	 * 
	 * @param name String user name
	 * @return boolean true: create user successfully, false: create user failed
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public boolean createUser(String name) throws RemoteException, UserImplException;

	/**
	 * create user.
	 * 
	 * @param name String user name
	 * @param pw String user password
	 * @return boolean true: create user successfully, false: create user failed
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public boolean createUser(String name, String pw) throws RemoteException, UserImplException;
	
	/**
	 * create user.
	 * 
	 * @param name String user name
	 * @param pw String user password
	 * @param type String user type.
	 * @return boolean true: create user successfully, false: create user failed
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public boolean createUser(String name, String pw, String type) throws RemoteException, UserImplException;
	
	/**
	 * @param name String user name
	 * @param pw String user password
	 * @param type String user type.
	 * @param tenant String tenant name.
	 * @return boolean true: create user successfully, false: create user failed
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public boolean createUser(String name, String pw, String type, String tenant) throws RemoteException, UserImplException;
	
	/**
	 * create user.
	 * 
	 * @param tenant String tenant name
	 * @param name String user name
	 * @return boolean true: create user successfully, false: create user failed
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public boolean createUser_mt(String tenant, String name) throws RemoteException, UserImplException;

	/**
	 * create user.
	 * 
	 * @param tenant String tenant name
	 * @param name String user name
	 * @param pw String user password
	 * @return boolean true: create user successfully, false: create user failed
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public boolean createUser_mt(String tenant, String name, String pw) throws RemoteException, UserImplException;
	
	/**
	 * create user.
	 * 
	 * @param tenant String tenant name
	 * @param name String user name
	 * @param pw String user password
	 * @param type String user type
	 * @return boolean true: create user successfully, false: create user failed
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public boolean createUser_mt(String tenant, String name, String pw, String type) throws RemoteException, UserImplException;
	
	/**
	 * create user.
	 * 
	 * @param tenant String tenant name
	 * @param name String user name
	 * @param pw String user password
	 * @param type String user type
	 * @param extra String extra
	 * @return boolean true: create user successfully, false: create user failed
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public boolean createUser_mt(String tenant, String name, String pw, String type, String extra) throws RemoteException, UserImplException;

	/**
	 * delete user.
	 * 
	 * @param userName String user name
	 * @return boolean true: delete user successfully, false: delete user failed
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public boolean deleteUser(String userName) throws RemoteException, UserImplException;

	/**
	 * delete user.
	 * 
	 * @param tenant String tenant name
	 * @param userName String user name
	 * @return boolean true: delete user successfully, false: delete user failed
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public boolean deleteUser_mt(String tenant, String userName) throws RemoteException, UserImplException;

	/**
	 * get user settings property names.
	 * 
	 * @param userName String user name
	 * @return String[] user settings Property Name
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public String[] getUserPropertyNames(String userName) throws RemoteException, UserImplException;
	
	/**
	 * get user settings property names.
	 * 
	 * @param tenant String tenant name
	 * @param number String user number
	 * @return String[] user settings Property Name
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public String[] getUserPropertyNames_mt(String tenant, String number) throws RemoteException, UserImplException;

	/**
	 * get user settings value.
	 * 
	 * @param number String user number 
	 * @param names String[] user settings property name 
	 * @return String[] user settings value
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public String[] getUserProperties(String number, String[] names) throws RemoteException, UserImplException;

	/**
	 * set user settings value.	
 	 * 
	 * @param number String user number 
	 *
	 * @param names String[] user settings property name 
	 * @param values String[] user settings value
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public void setUserProperties(String number, String[] names, String[] values) throws RemoteException, UserImplException;
	
	/**
	 * get user settings value.
	 * 
	 * @param tenant String tenant name
	 * @param number String user number 
	 * @param names String[] user settings property name 
	 * @return String[] user settings value
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public String[] getUserProperties_mt(String tenant, String number, String[] names) throws RemoteException, UserImplException;

	/**
	 * set user settings value.	
 	 * 
 	 * @param tenant String tenant name
	 * @param number String user number 
	 * @param names String[] user settings property name 
	 * @param values String[] user settings value
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public void setUserProperties_mt(String tenant, String number, String[] names, String[] values) throws RemoteException, UserImplException;

	/**
	 * get user settings value.
	 * 
	 * @param number String user number 
	 * @param name String user settings property name 
	 * @return String user settings value
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public String getUserProperty(String number, String name) throws RemoteException, UserImplException;
	
	/**
	 * set user settings value.	
 	 * 
	 * @param number String user number 
	 * @param name String user settings property name 
	 * @param value String user settings value
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public void setUserProperty(String number, String name, String value) throws RemoteException, UserImplException;

	/**
	 * get user settings value.
	 * 
	 * @param tenant String tenant name
	 * @param number String user number 
	 * @param name String user settings property name 
	 * @return String user settings value
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public String getUserProperty_mt(String tenant, String number, String name) throws RemoteException, UserImplException;
	
	/**
	 * set user settings value.	
 	 * 
 	 * @param tenant String tenant name
	 * @param number String user number 
	 * @param name String user settings property name 
	 * @param value String user settings value
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public void setUserProperty_mt(String tenant, String number, String name, String value) throws RemoteException, UserImplException;

	/**
	 * make call for user.
	 * 
	 * @param number String user 
	 * @param caller String caller phone number. 
	 * @param callee String[] outgoing phone numbers.
	 * @param prompts String prompts
	 * @return String result
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public String callControl(String number, String caller, String[] callee, String prompts) throws RemoteException, UserImplException;
	
	/**
	 * make call for user.
	 * 
	 * @param tenant String tenant name
	 * @param number String user 
	 * @param caller String caller phone number. 
	 * @param callee String[] outgoing phone numbers.
	 * @param prompts String prompts
	 * @return String result
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public String callControl_mt(String tenant, String number, String caller, String[] callee, String prompts) throws RemoteException, UserImplException;

	/**
	 * get message xml.
	 * 
	 * @param number String user 
	 * @param type int type.if type==1 message is received.if type==2 message is sent.
	 * @param count int message count.
	 * @throws RemoteException
	 * @throws UserImplException
	 * @return xml 
	 */
	public String getMessageXml(String number, int type, int count) throws RemoteException, UserImplException;
	
	/**
	 * get message xml.
	 * 
	 * @param tenant String tenant name
	 * @param number String user 
	 * @param type int type.if type==1 message is received.if type==2 message is sent.
	 * @param count int message count.
	 * @throws RemoteException
	 * @throws UserImplException
	 * @return xml 
	 */
	public String getMessageXml_mt(String tenant, String number, int type, int count) throws RemoteException, UserImplException;

	/**
	 * get message count.
	 * 
	 * @param number String user
	 * @param type int type.if type==1 message is received.if type==2 message is sent.
	 * @return int message count
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public int getMessageCnt(String number, int type) throws RemoteException, UserImplException;
	
	/**
	 * get message count.
	 * 
	 * @param tenant String tenant name
	 * @param number String user
	 * @param type int type.if type==1 message is received.if type==2 message is sent.
	 * @return int message count
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public int getMessageCnt_mt(String tenant, String number, int type) throws RemoteException, UserImplException;

	/**
	 * delete message.
	 *
	 * @param number String
	 * @param type String
	 * @param id String
	 * @throws RemoteException
	 * @throws UserImplException
	 *             <dl>
	 *             <dt> <b>Parameter:</b> </dt>
	 *             <dd> <b>Number:</b> [String]  <br>
	 *             An existing PBX subscriber number.</dd>
	 *             <dd> <b>Type:</b> [String]  <br>
	 *             Messages Type. <br>
	 *             "INBOX" : INBOX, "OUTBOX" : OUTBOX</dd>
	 *             <dd> <b>Id:</b> [String]  <br>
	 *             "="' separated message Ids.</dd>
	 *             </dl>
	 */
	public void deleteMessage(String number, String type, String id) throws RemoteException, UserImplException;
	
	/**
	 * delete message.
	 *
	 * @param tenant String tenant name
	 * @param number String
	 * @param type String
	 * @param id String
	 * @throws RemoteException
	 * @throws UserImplException
	 *             <dl>
	 *             <dt> <b>Parameter:</b> </dt>
	 *             <dd> <b>Number:</b> [String]  <br>
	 *             An existing PBX subscriber number.</dd>
	 *             <dd> <b>Type:</b> [String]  <br>
	 *             Messages Type. <br>
	 *             "INBOX" : INBOX, "OUTBOX" : OUTBOX</dd>
	 *             <dd> <b>Id:</b> [String]  <br>
	 *             "="' separated message Ids.</dd>
	 *             </dl>
	 */
	public void deleteMessage_mt(String tenant, String number, String type, String id) throws RemoteException, UserImplException;

	/**
	 * get prompt xml list.
	 * 
	 * @param number String user number
	 * @param type String  ".wav" or ".vmf"
	 * @param language int language(language number string).
	 * @return xml 
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public String getPromptXml(String number, String type, int language) throws RemoteException, UserImplException;
	
	/**
	 * get prompt xml list.
	 * 
	 * @param tenant String tenant name
	 * @param number String user number
	 * @param type String  ".wav" or ".vmf"
	 * @param language int language(language number string).
	 * @return xml 
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public String getPromptXml_mt(String tenant, String number, String type, int language) throws RemoteException, UserImplException;

	/**
	 * get prompt xml  files.
	 * 
	 * @param number String user number
	 * @param type String  ".wav" or ".vmf"
	 * @param language int language(language number string).
	 * @param format int format for the prompt, 1:wav file, 2:vmf file.
	 * @return xml 
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public String getPromptXml(String number, String type, int language, int format) throws RemoteException, UserImplException;
	
	/**
	 * get prompt xml  files.
	 * 
	 * @param tenant String tenant name
	 * @param number String user number
	 * @param type String  ".wav" or ".vmf"
	 * @param language int language(language number string).
	 * @param format int format for the prompt, 1:wav file, 2:vmf file.
	 * @return xml 
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public String getPromptXml_mt(String tenant, String number, String type, int language, int format) throws RemoteException, UserImplException;
	
	/**
	 * delete Prompts.
	 * 
	 * @param number String user
	 * @param type String type.
	 * @param language String language.
	 * @param promptList String(filename(or index)、ex:"prompt1+prompt2") of user promptlist.
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public void deletePrompt(String number, String type, String language, String promptList) throws RemoteException, UserImplException;
	
	/**
	 * delete Prompts.
	 * 
	 * @param tenant String tenant name
	 * @param number String user
	 * @param type String type.
	 * @param language String language.
	 * @param promptList String(filename(or index)、ex:"prompt1+prompt2") of user promptlist.
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public void deletePrompt_mt(String tenant, String number, String type, String language, String promptList) throws RemoteException, UserImplException;
	
	/**
	 * list users in tenant.
	 *
	 * @param tenant String
	 * @throws RemoteException
	 * @throws UserImplException
	 *             <dl>
	 *             <dt> <b>Parameter:</b> </dt>
	 *             <dd> <b>Tenant:</b> [String] <br>
	 *             tenant</dd>
	 *             </dl>
	 */
	public String[] listUsers(String tenant)  throws RemoteException, UserImplException;
	
	/**
	 * list users.
	 *
	 * @param tenant String
	 * @param orderby String
	 * @throws RemoteException
	 * @throws UserImplException
	 *             <dl>
	 *             <dt> <b>Parameter:</b> </dt>
	 *             <dd> <b>Tenant:</b> [String] <br>
	 *             tenant</dd>
	 *             <dd> <b>Orderby:</b> [String] <br>
	 *             orderby</dd>
	 *             </dl>
	 */
	public String[] listUsers_mt(String tenant, String orderby)  throws RemoteException, UserImplException;
	
	/**
	 * list tenants.
	 *
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public String[] listTenants()  throws RemoteException, UserImplException;
	
	/**
	 * create tenant
	 * @param tenant String tenant name
	 * @return boolean true: create tenant successfully, false: create tenant failed
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public boolean createTenant(String tenant)  throws RemoteException, UserImplException;
	
	/**
	 * list tenants.
	 *
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public String[] listTenants_mt()  throws RemoteException, UserImplException;
	
	/**
	 * create tenant
	 * @param tenant String tenant name
	 * @return boolean true: create tenant successfully, false: create tenant failed
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public boolean createTenant_mt(String tenant)  throws RemoteException, UserImplException;

	/**
	 * get tenant properties.
	 * 
	 * @param names String[] tenant property name
	 * @param tenant String tenant
	 * @return String[] tenant properties value
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public String[] getTenantProperties_mt(String tenant, String[] names) throws RemoteException, UserImplException;

	/**
	 * set tenant properties.
	 *  
	 * @param names String[] tenant property name 
	 * @param values String[] tenant property value
	 * @param tenant String tenant
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public void setTenantProperties_mt(String tenant, String[] names, String[] values) throws RemoteException, UserImplException;
	
	/**
	 * get tenant property.
	 * 
	 * @param name String tenant property name
	 * @param tenant String tenant
	 * @return String tenant property value
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public String getTenantProperty_mt(String tenant, String name) throws RemoteException, UserImplException;

	/**
	 * set tenant property.
	 *  
	 * @param name String tenant property name 
	 * @param value String tenant property value
	 * @param tenant String tenant
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public void setTenantProperty_mt(String tenant, String name, String value) throws RemoteException, UserImplException;

	/**
	 * get tenant and user info by tenant and user.
	 * @param number String user name
	 * @return String result
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public String getTenantAndUser(String number) throws RemoteException, UserImplException;
	
	/**
	 * create notes
	 * @param number String user name
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public void createNote(String number) throws RemoteException, UserImplException;
	
	/**
	 * create notes
	 * @param tenant String tenant name
	 * @param number String user name
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public void createNote_mt(String tenant, String number) throws RemoteException, UserImplException;
	
	/**
	 * get notes
	 * @param number String user name
	 * @return String[]
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public String[] getNotes(String number) throws RemoteException, UserImplException;
	
	/**
	 * get notes
	 * @param tenant String tenant name
	 * @param number String user name
	 * @return String[]
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public String[] getNotes_mt(String tenant, String number) throws RemoteException, UserImplException;
	
	/**
	 * set notes
	 * @param tenant String tenant name
	 * @param notes String[]
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public void setNotes_mt(String tenant, String[] notes) throws RemoteException, UserImplException;
	
	/**
	 * set notes
	 * @param notes String[]
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public void setNotes(String[] notes) throws RemoteException, UserImplException;
	
	/**
	 * get tenant and notes list info by tenant.
	 * 
	 * @param tenant String tenant name
	 * @param bool boolean
	 * @return String[]
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public String[] getNotesList_mt(String tenant, boolean bool) throws RemoteException, UserImplException;
	
	/**
	 * get tenant and notes list info by tenant.
	 * 
	 * @param bool boolean
	 * @return String[]
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public String[] getNotesList(boolean bool) throws RemoteException, UserImplException;
	
	/**
	 * insert Route Variables.
	 *
	 * @throws RemoteException
	 *             if RemoteException(It's for web service.It has the same
	 *             meaning as UserImplException)
	 * @param name the name of the route template
	 * @param die2ns dies list that route is assigned to
	 */
	public boolean insertRouteVariables(String name, String[] die2ns) throws RemoteException, UserImplException;
	
	/**
	 * update Route Variables.
	 *
	 * @throws RemoteException
	 *             if RemoteException(It's for web service.It has the same
	 *             meaning as UserImplException)
	 * @param isRegexp
                true: Regular expression or false
	 * @param name the name of the route template
	 * @param die2ns dies list that route is assigned to
	 */
	public boolean updateRouteVariables(String name, boolean isRegexp, String[] die2ns) throws RemoteException, UserImplException;
	
	/**
	 * delete Route Variables.
	 *
	 * @throws RemoteException
	 *             if RemoteException(It's for web service.It has the same
	 *             meaning as UserImplException)
	 * @param name the name of the route template
	 * @param die name the name of the Dial Plan Entries
	 * @return boolean
	 */
	public boolean deleteRouteVariables(String name, String die) throws RemoteException, UserImplException;
	
	/**
	 * get Route Template Names Of Tenant.
	 *
	 * @throws RemoteException
	 *             if RemoteException(It's for web service.It has the same
	 *             meaning as UserImplException)
	 * @param die the name of the Dial Plan Entries die(use routeTemplateNames)
	 * @return String[] Route Template names list
	 */
	public String[] getRouteTemplateNamesOfTenant(String die) throws RemoteException, UserImplException;
	
	/**
	 * get Route Variables Of Tenant.
	 *
	 * @throws RemoteException
	 *             if RemoteException(It's for web service.It has the same
	 *             meaning as UserImplException)
	 * @param die the name of the Dial Plan Entries die(use routeTemplates)
	 * @param routeName the name of the route template
	 * @return String[][] Route Template variables list
	 */
	public String[][] getRouteVariablesOfTenant(String die, String routeName) throws RemoteException, UserImplException;

	/**
	 * get Route Variables.
	 *
	 * @throws RemoteException
	 *             if RemoteException(It's for web service.It has the same
	 *             meaning as UserImplException)
	 * @param die the name of the Dial Plan Entries die(use routeTemplates)
	 * @return String[][] Route Template variables list
	 */
	public String[][] getRouteVariables(String die) throws RemoteException, UserImplException;
	
	/**
	 * get ArsVariables
	 *
	 * @throws RemoteException
	 *             if RemoteException(It's for web service.It has the same
	 *             meaning as UserImplException)
	 * @param routeTemplateNameSize the name of the route template size
	 * @param routingRule the name of the route routing rule
	 * @return String[][] 
	 */
	public String[][] getArsVariables(String die, int routeTemplateNameSize, String routingRule) throws RemoteException, UserImplException;
	
	/**
	 * set ArsVariables
	 *
	 * @throws RemoteException
	 *             if RemoteException(It's for web service.It has the same
	 *             meaning as UserImplException)
	 * @param routeTemplateNameSize the name of the route template size
	 * @param routingRule the name of the route routing rule
	 * @param dids the list of target DIDs
	 */
	public void setArsVariables(String die, int routeTemplateNameSize, String routingRule, String[][]dids) throws RemoteException, UserImplException;

	/**
	 * applyArsRules
	 *
	 * @throws RemoteException
	 *             if RemoteException(It's for web service.It has the same
	 *             meaning as UserImplException)
	 */
	public void applyArsRules() throws RemoteException, UserImplException;
	
	/**
	 * getUserXml
	 *
	 * @throws RemoteException
	 *             if RemoteException(It's for web service.It has the same
	 *             meaning as UserImplException)
	 * @param number of user
	 * @param keyword the case insensitive keyword to use for searching users
	 * @param offset
	 * @param max_cnt
	 */
	public String getUserXml_mt(String die, String number, String keyword, int offset, int max_cnt) throws RemoteException, UserImplException;
	
	/**
	 * get DID
	 *
	 * @throws RemoteException
	 *             if RemoteException(It's for web service.It has the same
	 *             meaning as UserImplException)
	 * @param tenant tenant name
	 * @param did the name of the user number
	 */
	public String[][] getDID(String tenant, String did) throws RemoteException, UserImplException;
	
	/**
	 * set DID
	 *
	 * @throws RemoteException
	 *             if RemoteException(It's for web service.It has the same
	 *             meaning as UserImplException)
	 * @param tenant tenant name
	 * @param number the name of the user number
	 * @param did the name of the user number
	 */
	public void setDID(String tenant, String number, String[][] did) throws RemoteException, UserImplException;
}
