/*
 * Client side of the UserImpl SOAP service. Each public method puts its arguments into an Object
 * array, in the order its static Op lists them, and SoapBindingStub.invoke sends them and casts
 * the answer back, unboxing int and boolean results. Every operation is built through op, so every
 * one of them turns a fault detail into UserImplException. Several methods share one wire
 * operation name and differ only in the elements they send. Each such overload has its own Op,
 * whose field suffix counts its parameters: createUser3 sends three elements, createUser1 sends
 * one. The Op fields are built once at class load and every instance shares them, while the type
 * mappings queued by the constructor reach Axis on the stub's first call.
 */
package com.galvetix.pbxconsole.control;

import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;

/**
 * Axis 1.4 client stub for UserImpl_PortType: each method sends the SOAP request (rpc/encoded) of
 * the operation of the same name to the service at /pbx/services/UserImpl and returns its answer; a
 * fault whose detail is one of the declared exceptions is thrown as that exception.
 */
public class UserImplSoapBindingStub extends SoapBindingStub implements UserImpl_PortType {
    /**
     * Namespace of the operation names and of both array types. Unlike the pal stub's namespace,
     * it differs from PAL_NS, which still names the exception bean.
     */
    static final String NS = "http://localhost:8080/pbx/services/UserImpl";

    /**
     * Every operation of this stub goes through this factory. params alternate an element name and
     * its class, and each pair becomes one unqualified IN parameter.
     */
    private static Op<UserImplException> op(String name, Class<?> ret, Object... params) {
        return new Op<UserImplException>(NS, UserImplException.class, name, ret, params);
    }

    /**
     * With null, the base class creates its own Axis Service and no endpoint is stored, so each
     * invoke throws NoEndPointException until an endpoint is set.
     */
    public UserImplSoapBindingStub() throws AxisFault {
        this(null);
    }

    /**
     * The endpoint is stored only after the delegated constructor has queued the type mappings;
     * invoke checks it before it builds a Call.
     */
    public UserImplSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        this(service);
        super.cachedEndpoint = endpointURL;
    }

    /**
     * Only queues the mappings. SoapBindingStub.createCall registers them on the stub's first
     * call, under a lock, after setting the SOAP 1.1 encoding style.
     */
    public UserImplSoapBindingStub(javax.xml.rpc.Service service) throws AxisFault {
        super(service);
        // String[] parameters and results go as encoded arrays of xsd:string named
        // ArrayOf_xsd_string in this namespace, the same name Op gives them.
        mapArray(String[].class, new QName(NS, "ArrayOf_xsd_string"), XSD_STRING);
        // A String[][] is encoded as an array whose components carry the ArrayOf_xsd_string type
        // mapped just above. getDID, setDID, getRouteVariables, getArsVariables, setArsVariables
        // and getRouteVariablesOfTenant send or receive this type.
        mapArray(String[][].class, new QName(NS, "ArrayOfArrayOf_xsd_string"), new QName(NS, "ArrayOf_xsd_string"));
        // The bean is mapped in PAL_NS, not in this stub's namespace, because Op names every fault
        // type there. The two must match for a fault detail to come back as a UserImplException
        // instead of the bare AxisFault.
        mapBean(UserImplException.class, new QName(PAL_NS, "UserImplException"));
    }

    /**
     * The parameter element here is named names, while the pal stub's operation of the same name
     * sends name. Element names are part of the request, so each stub's strings must stay as
     * written.
     */
    private static final Op<UserImplException> getSystemProperties = op("getSystemProperties", String[].class, "names", String[].class);
    public String[] getSystemProperties(String[] names) throws RemoteException, UserImplException {
        return (String[]) invoke(getSystemProperties, new Object[] {names});
    }

    /**
     * createUser has four overloads, all sent as {NS}createUser and differing only in the elements
     * sent. This one sends userId, password and extension, and its answer is read from
     * createUserReturn.
     */
    private static final Op<UserImplException> createUser3 = op("createUser", boolean.class, "userId", String.class, "password", String.class, "extension", String.class);
    public boolean createUser(String userId, String password, String extension) throws RemoteException, UserImplException {
        return (Boolean) invoke(createUser3, new Object[] {userId, password, extension});
    }

    /**
     * Two-element form: userId and password only.
     */
    private static final Op<UserImplException> createUser2 = op("createUser", boolean.class, "userId", String.class, "password", String.class);
    public boolean createUser(String userId, String password) throws RemoteException, UserImplException {
        return (Boolean) invoke(createUser2, new Object[] {userId, password});
    }

    /**
     * Smallest form, with just userId. A true answer arrives as Boolean.TRUE, passes invoke's
     * isInstance check unchanged and is unboxed to true.
     */
    private static final Op<UserImplException> createUser1 = op("createUser", boolean.class, "userId", String.class);
    public boolean createUser(String userId) throws RemoteException, UserImplException {
        return (Boolean) invoke(createUser1, new Object[] {userId});
    }

    /**
     * Also sends strings, but after password it sends email and regexp, where the three-element
     * form sends extension.
     */
    private static final Op<UserImplException> createUser4 = op("createUser", boolean.class, "userId", String.class, "password", String.class, "email", String.class, "regexp", String.class);
    public boolean createUser(String userId, String password, String email, String regexp) throws RemoteException, UserImplException {
        return (Boolean) invoke(createUser4, new Object[] {userId, password, email, regexp});
    }

    /**
     * A void operation has no return class, so invoke returns null after the call and the method
     * drops it. Failure shows only as a thrown exception.
     */
    private static final Op<UserImplException> deletePrompt = op("deletePrompt", void.class, "userId", String.class, "folder", String.class, "type", String.class, "path", String.class);
    public void deletePrompt(String userId, String folder, String type, String path) throws RemoteException, UserImplException {
        invoke(deletePrompt, new Object[] {userId, folder, type, path});
    }

    /**
     * The answer element is deleteUserReturn, typed xsd:boolean.
     */
    private static final Op<UserImplException> deleteUser = op("deleteUser", boolean.class, "userId", String.class);
    public boolean deleteUser(String userId) throws RemoteException, UserImplException {
        return (Boolean) invoke(deleteUser, new Object[] {userId});
    }

    /**
     * The Object array must keep the order the Op lists, domainName then userId, because Axis
     * pairs the arguments with the parameter descriptions by position.
     */
    private static final Op<UserImplException> deleteUser_mt = op("deleteUser_mt", boolean.class, "domainName", String.class, "userId", String.class);
    public boolean deleteUser_mt(String domainName, String userId) throws RemoteException, UserImplException {
        return (Boolean) invoke(deleteUser_mt, new Object[] {domainName, userId});
    }

    /**
     * Unlike the pal stub's callControl, this one goes to this service's namespace, sends four
     * elements with extra as an ArrayOf_xsd_string, and throws UserImplException rather than
     * CoAxException.
     */
    private static final Op<UserImplException> callControl = op("callControl", String.class, "command", String.class, "user", String.class, "extra", String[].class, "controlPass", String.class);
    public String callControl(String command, String user, String[] extra, String controlPass) throws RemoteException, UserImplException {
        return (String) invoke(callControl, new Object[] {command, user, extra, controlPass});
    }

    /**
     * createUser_mt likewise has four overloads, sending two to five elements; the suffix of each
     * field gives that count.
     */
    private static final Op<UserImplException> createUser_mt2 = op("createUser_mt", boolean.class, "domainName", String.class, "userId", String.class);
    public boolean createUser_mt(String domainName, String userId) throws RemoteException, UserImplException {
        return (Boolean) invoke(createUser_mt2, new Object[] {domainName, userId});
    }

    /**
     * Four-element form, ending with extension after password.
     */
    private static final Op<UserImplException> createUser_mt4 = op("createUser_mt", boolean.class, "domainName", String.class, "userId", String.class, "password", String.class, "extension", String.class);
    public boolean createUser_mt(String domainName, String userId, String password, String extension) throws RemoteException, UserImplException {
        return (Boolean) invoke(createUser_mt4, new Object[] {domainName, userId, password, extension});
    }

    /**
     * Three-element form: domainName, userId and password.
     */
    private static final Op<UserImplException> createUser_mt3 = op("createUser_mt", boolean.class, "domainName", String.class, "userId", String.class, "password", String.class);
    public boolean createUser_mt(String domainName, String userId, String password) throws RemoteException, UserImplException {
        return (Boolean) invoke(createUser_mt3, new Object[] {domainName, userId, password});
    }

    /**
     * Five-element form: the elements of createUser4, preceded by domainName.
     */
    private static final Op<UserImplException> createUser_mt5 = op("createUser_mt", boolean.class, "domainName", String.class, "userId", String.class, "password", String.class, "email", String.class, "regexp", String.class);
    public boolean createUser_mt(String domainName, String userId, String password, String email, String regexp) throws RemoteException, UserImplException {
        return (Boolean) invoke(createUser_mt5, new Object[] {domainName, userId, password, email, regexp});
    }

    /**
     * folder and msgIdx are ints, autoboxed into the argument array and sent as xsd:int. The XML
     * answer comes back as a plain String.
     */
    private static final Op<UserImplException> getMessageXml = op("getMessageXml", String.class, "userId", String.class, "folder", int.class, "msgIdx", int.class);
    public String getMessageXml(String userId, int folder, int msgIdx) throws RemoteException, UserImplException {
        return (String) invoke(getMessageXml, new Object[] {userId, folder, msgIdx});
    }

    /**
     * The xsd:int answer arrives as an Integer, or invoke converts it to one, and it is unboxed
     * here. For example, a reply of 3 in getMessageCntReturn returns 3.
     */
    private static final Op<UserImplException> getMessageCnt = op("getMessageCnt", int.class, "userId", String.class, "folder", int.class);
    public int getMessageCnt(String userId, int folder) throws RemoteException, UserImplException {
        return (Integer) invoke(getMessageCnt, new Object[] {userId, folder});
    }

    /**
     * No parameters, so the argument array is empty and the request carries only the operation
     * element.
     */
    private static final Op<UserImplException> listTenants = op("listTenants", String[].class);
    public String[] listTenants() throws RemoteException, UserImplException {
        return (String[]) invoke(listTenants, new Object[] {});
    }

    /**
     * listUsers is sent with one or two elements, and this form leaves out count.
     */
    private static final Op<UserImplException> listUsers1 = op("listUsers", String[].class, "domainName", String.class);
    public String[] listUsers(String domainName) throws RemoteException, UserImplException {
        return (String[]) invoke(listUsers1, new Object[] {domainName});
    }

    /**
     * Adds count, as xsd:int, after domainName.
     */
    private static final Op<UserImplException> listUsers2 = op("listUsers", String[].class, "domainName", String.class, "count", int.class);
    public String[] listUsers(String domainName, int count) throws RemoteException, UserImplException {
        return (String[]) invoke(listUsers2, new Object[] {domainName, count});
    }

    /**
     * The three listUsers_mt forms all start with domainName and match; this one also sends
     * password before count.
     */
    private static final Op<UserImplException> listUsers_mt4 = op("listUsers_mt", String[].class, "domainName", String.class, "match", String.class, "password", String.class, "count", int.class);
    public String[] listUsers_mt(String domainName, String match, String password, int count) throws RemoteException, UserImplException {
        return (String[]) invoke(listUsers_mt4, new Object[] {domainName, match, password, count});
    }

    /**
     * Sends count straight after match, with no password element.
     */
    private static final Op<UserImplException> listUsers_mt3 = op("listUsers_mt", String[].class, "domainName", String.class, "match", String.class, "count", int.class);
    public String[] listUsers_mt(String domainName, String match, int count) throws RemoteException, UserImplException {
        return (String[]) invoke(listUsers_mt3, new Object[] {domainName, match, count});
    }

    /**
     * Only domainName and match.
     */
    private static final Op<UserImplException> listUsers_mt2 = op("listUsers_mt", String[].class, "domainName", String.class, "match", String.class);
    public String[] listUsers_mt(String domainName, String match) throws RemoteException, UserImplException {
        return (String[]) invoke(listUsers_mt2, new Object[] {domainName, match});
    }

    /**
     * The answer is read from createTenantReturn as xsd:boolean.
     */
    private static final Op<UserImplException> createTenant = op("createTenant", boolean.class, "domainName", String.class);
    public boolean createTenant(String domainName) throws RemoteException, UserImplException {
        return (Boolean) invoke(createTenant, new Object[] {domainName});
    }

    /**
     * The ArrayOf_xsd_string in getNotesReturn comes back as a String[].
     */
    private static final Op<UserImplException> getNotes = op("getNotes", String[].class, "userId", String.class);
    public String[] getNotes(String userId) throws RemoteException, UserImplException {
        return (String[]) invoke(getNotes, new Object[] {userId});
    }

    /**
     * domainName is the first element and userId the second.
     */
    private static final Op<UserImplException> getNotes_mt = op("getNotes_mt", String[].class, "domainName", String.class, "userId", String.class);
    public String[] getNotes_mt(String domainName, String userId) throws RemoteException, UserImplException {
        return (String[]) invoke(getNotes_mt, new Object[] {domainName, userId});
    }

    /**
     * note goes as one ArrayOf_xsd_string, and the call has no answer.
     */
    private static final Op<UserImplException> setNotes = op("setNotes", void.class, "note", String[].class);
    public void setNotes(String[] note) throws RemoteException, UserImplException {
        invoke(setNotes, new Object[] {note});
    }

    /**
     * domainName comes first, then the note array. The call is void, so invoke returns null.
     */
    private static final Op<UserImplException> setNotes_mt = op("setNotes_mt", void.class, "domainName", String.class, "note", String[].class);
    public void setNotes_mt(String domainName, String[] note) throws RemoteException, UserImplException {
        invoke(setNotes_mt, new Object[] {domainName, note});
    }

    private static final Op<UserImplException> deleteNotes = op("deleteNotes", void.class, "userId", String.class);
    public void deleteNotes(String userId) throws RemoteException, UserImplException {
        invoke(deleteNotes, new Object[] {userId});
    }

    /**
     * descending goes as xsd:boolean and pagesize as xsd:int. The one-element form below leaves
     * pagesize out.
     */
    private static final Op<UserImplException> getNotesList2 = op("getNotesList", String[].class, "descending", boolean.class, "pagesize", int.class);
    public String[] getNotesList(boolean descending, int pagesize) throws RemoteException, UserImplException {
        return (String[]) invoke(getNotesList2, new Object[] {descending, pagesize});
    }

    private static final Op<UserImplException> getNotesList1 = op("getNotesList", String[].class, "descending", boolean.class);
    public String[] getNotesList(boolean descending) throws RemoteException, UserImplException {
        return (String[]) invoke(getNotesList1, new Object[] {descending});
    }

    /**
     * There are neither arguments nor an answer, so the caller learns of a failure only through
     * UserImplException or RemoteException.
     */
    private static final Op<UserImplException> applyArsRules = op("applyArsRules", void.class);
    public void applyArsRules() throws RemoteException, UserImplException {
        invoke(applyArsRules, new Object[] {});
    }

    /**
     * Five elements, two of them ints, packageLength and offset. The XML answer is returned as a
     * plain String.
     */
    private static final Op<UserImplException> getUserXml_mt = op("getUserXml_mt", String.class, "domainName", String.class, "fullName", String.class, "eMail", String.class, "packageLength", int.class, "offset", int.class);
    public String getUserXml_mt(String domainName, String fullName, String eMail, int packageLength, int offset) throws RemoteException, UserImplException {
        return (String) invoke(getUserXml_mt, new Object[] {domainName, fullName, eMail, packageLength, offset});
    }

    private static final Op<UserImplException> createNote = op("createNote", void.class, "note", String.class);
    public void createNote(String note) throws RemoteException, UserImplException {
        invoke(createNote, new Object[] {note});
    }

    /**
     * domainName first, then the note string; void.
     */
    private static final Op<UserImplException> createNote_mt = op("createNote_mt", void.class, "domainName", String.class, "note", String.class);
    public void createNote_mt(String domainName, String note) throws RemoteException, UserImplException {
        invoke(createNote_mt, new Object[] {domainName, note});
    }

    /**
     * The answer in getDIDReturn is an ArrayOfArrayOf_xsd_string, read back as String[][] through
     * the nested-array mapping.
     */
    private static final Op<UserImplException> getDID = op("getDID", String[][].class, "domainName", String.class, "did", String.class);
    public String[][] getDID(String domainName, String did) throws RemoteException, UserImplException {
        return (String[][]) invoke(getDID, new Object[] {domainName, did});
    }

    /**
     * condition is sent as a two-level encoded array whose rows are each an ArrayOf_xsd_string.
     */
    private static final Op<UserImplException> setDID = op("setDID", void.class, "domainName", String.class, "did", String.class, "condition", String[][].class);
    public void setDID(String domainName, String did, String[][] condition) throws RemoteException, UserImplException {
        invoke(setDID, new Object[] {domainName, did, condition});
    }

    /**
     * Three string elements; void, so nothing is read back.
     */
    private static final Op<UserImplException> deleteMessage = op("deleteMessage", void.class, "userId", String.class, "folder", String.class, "path", String.class);
    public void deleteMessage(String userId, String folder, String path) throws RemoteException, UserImplException {
        invoke(deleteMessage, new Object[] {userId, folder, path});
    }

    /**
     * getPromptXml has this four-element form, ending with offset, and a three-element one without
     * it; both are sent as {NS}getPromptXml.
     */
    private static final Op<UserImplException> getPromptXml4 = op("getPromptXml", String.class, "userId", String.class, "type", String.class, "packageLength", int.class, "offset", int.class);
    public String getPromptXml(String userId, String type, int packageLength, int offset) throws RemoteException, UserImplException {
        return (String) invoke(getPromptXml4, new Object[] {userId, type, packageLength, offset});
    }

    private static final Op<UserImplException> getPromptXml3 = op("getPromptXml", String.class, "userId", String.class, "type", String.class, "packageLength", int.class);
    public String getPromptXml(String userId, String type, int packageLength) throws RemoteException, UserImplException {
        return (String) invoke(getPromptXml3, new Object[] {userId, type, packageLength});
    }

    /**
     * name is sent as an array, and the answer array comes from getUserProperties_mtReturn.
     */
    private static final Op<UserImplException> getUserProperties_mt = op("getUserProperties_mt", String[].class, "domainName", String.class, "userId", String.class, "name", String[].class);
    public String[] getUserProperties_mt(String domainName, String userId, String[] name) throws RemoteException, UserImplException {
        return (String[]) invoke(getUserProperties_mt, new Object[] {domainName, userId, name});
    }

    private static final Op<UserImplException> getUserPropertyNames = op("getUserPropertyNames", String[].class, "userId", String.class);
    public String[] getUserPropertyNames(String userId) throws RemoteException, UserImplException {
        return (String[]) invoke(getUserPropertyNames, new Object[] {userId});
    }

    /**
     * Two string elements in and one string out.
     */
    private static final Op<UserImplException> getUserProperty = op("getUserProperty", String.class, "userId", String.class, "name", String.class);
    public String getUserProperty(String userId, String name) throws RemoteException, UserImplException {
        return (String) invoke(getUserProperty, new Object[] {userId, name});
    }

    private static final Op<UserImplException> getUserProperties = op("getUserProperties", String[].class, "userId", String.class, "name", String[].class);
    public String[] getUserProperties(String userId, String[] name) throws RemoteException, UserImplException {
        return (String[]) invoke(getUserProperties, new Object[] {userId, name});
    }

    /**
     * name and value go as two separate ArrayOf_xsd_string elements after domainName and userId.
     */
    private static final Op<UserImplException> setUserProperties_mt = op("setUserProperties_mt", void.class, "domainName", String.class, "userId", String.class, "name", String[].class, "value", String[].class);
    public void setUserProperties_mt(String domainName, String userId, String[] name, String[] value) throws RemoteException, UserImplException {
        invoke(setUserProperties_mt, new Object[] {domainName, userId, name, value});
    }

    private static final Op<UserImplException> setUserProperty = op("setUserProperty", void.class, "userId", String.class, "name", String.class, "value", String.class);
    public void setUserProperty(String userId, String name, String value) throws RemoteException, UserImplException {
        invoke(setUserProperty, new Object[] {userId, name, value});
    }

    /**
     * Same two arrays as the _mt form, without domainName.
     */
    private static final Op<UserImplException> setUserProperties = op("setUserProperties", void.class, "userId", String.class, "name", String[].class, "value", String[].class);
    public void setUserProperties(String userId, String[] name, String[] value) throws RemoteException, UserImplException {
        invoke(setUserProperties, new Object[] {userId, name, value});
    }

    private static final Op<UserImplException> getUserProperty_mt = op("getUserProperty_mt", String.class, "domainName", String.class, "userId", String.class, "name", String.class);
    public String getUserProperty_mt(String domainName, String userId, String name) throws RemoteException, UserImplException {
        return (String) invoke(getUserProperty_mt, new Object[] {domainName, userId, name});
    }

    private static final Op<UserImplException> setUserProperty_mt = op("setUserProperty_mt", void.class, "domainName", String.class, "userId", String.class, "name", String.class, "value", String.class);
    public void setUserProperty_mt(String domainName, String userId, String name, String value) throws RemoteException, UserImplException {
        invoke(setUserProperty_mt, new Object[] {domainName, userId, name, value});
    }

    /**
     * planId is an int sent as xsd:int, and the answer is a String.
     */
    private static final Op<UserImplException> getPlanSwitchTimer = op("getPlanSwitchTimer", String.class, "userId", String.class, "planId", int.class);
    public String getPlanSwitchTimer(String userId, int planId) throws RemoteException, UserImplException {
        return (String) invoke(getPlanSwitchTimer, new Object[] {userId, planId});
    }

    private static final Op<UserImplException> getPlanSwitchTimer_mt = op("getPlanSwitchTimer_mt", String.class, "domainName", String.class, "userId", String.class, "planId", int.class);
    public String getPlanSwitchTimer_mt(String domainName, String userId, int planId) throws RemoteException, UserImplException {
        return (String) invoke(getPlanSwitchTimer_mt, new Object[] {domainName, userId, planId});
    }

    /**
     * planId sits between two strings, so the Object array has to keep that order.
     */
    private static final Op<UserImplException> setPlanSwitchTimer = op("setPlanSwitchTimer", void.class, "userId", String.class, "planId", int.class, "value", String.class);
    public void setPlanSwitchTimer(String userId, int planId, String value) throws RemoteException, UserImplException {
        invoke(setPlanSwitchTimer, new Object[] {userId, planId, value});
    }

    private static final Op<UserImplException> setPlanSwitchTimer_mt = op("setPlanSwitchTimer_mt", void.class, "domainName", String.class, "userId", String.class, "planId", int.class, "value", String.class);
    public void setPlanSwitchTimer_mt(String domainName, String userId, int planId, String value) throws RemoteException, UserImplException {
        invoke(setPlanSwitchTimer_mt, new Object[] {domainName, userId, planId, value});
    }

    /**
     * Five elements in the order command, destTenantId, destUserId, extra, srcTenantId; the
     * argument array below lists them the same way.
     */
    private static final Op<UserImplException> callControl_mt = op("callControl_mt", String.class, "command", String.class, "destTenantId", String.class, "destUserId", String.class, "extra", String[].class, "srcTenantId", String.class);
    public String callControl_mt(String command, String destTenantId, String destUserId, String[] extra, String srcTenantId) throws RemoteException, UserImplException {
        return (String) invoke(callControl_mt, new Object[] {command, destTenantId, destUserId, extra, srcTenantId});
    }

    private static final Op<UserImplException> getMessageXml_mt = op("getMessageXml_mt", String.class, "tenantId", String.class, "userId", String.class, "folderIdx", int.class, "msgIdx", int.class);
    public String getMessageXml_mt(String tenantId, String userId, int folderIdx, int msgIdx) throws RemoteException, UserImplException {
        return (String) invoke(getMessageXml_mt, new Object[] {tenantId, userId, folderIdx, msgIdx});
    }

    private static final Op<UserImplException> getMessageCnt_mt = op("getMessageCnt_mt", int.class, "tenantId", String.class, "userId", String.class, "folderIdx", int.class);
    public int getMessageCnt_mt(String tenantId, String userId, int folderIdx) throws RemoteException, UserImplException {
        return (Integer) invoke(getMessageCnt_mt, new Object[] {tenantId, userId, folderIdx});
    }

    /**
     * listTenants_mt has this form, with a single packageSize int, and the zero-element form
     * below.
     */
    private static final Op<UserImplException> listTenants_mt1 = op("listTenants_mt", String[].class, "packageSize", int.class);
    public String[] listTenants_mt(int packageSize) throws RemoteException, UserImplException {
        return (String[]) invoke(listTenants_mt1, new Object[] {packageSize});
    }

    private static final Op<UserImplException> listTenants_mt0 = op("listTenants_mt", String[].class);
    public String[] listTenants_mt() throws RemoteException, UserImplException {
        return (String[]) invoke(listTenants_mt0, new Object[] {});
    }

    private static final Op<UserImplException> createTenant_mt = op("createTenant_mt", boolean.class, "tenantId", String.class);
    public boolean createTenant_mt(String tenantId) throws RemoteException, UserImplException {
        return (Boolean) invoke(createTenant_mt, new Object[] {tenantId});
    }

    private static final Op<UserImplException> deleteNotes_mt = op("deleteNotes_mt", void.class, "tenantId", String.class, "userId", String.class);
    public void deleteNotes_mt(String tenantId, String userId) throws RemoteException, UserImplException {
        invoke(deleteNotes_mt, new Object[] {tenantId, userId});
    }

    /**
     * getNotesList_mt sends an ascending element where getNotesList sends descending. Each element
     * name goes on the wire as written.
     */
    private static final Op<UserImplException> getNotesList_mt2 = op("getNotesList_mt", String[].class, "tenantId", String.class, "ascending", boolean.class);
    public String[] getNotesList_mt(String tenantId, boolean ascending) throws RemoteException, UserImplException {
        return (String[]) invoke(getNotesList_mt2, new Object[] {tenantId, ascending});
    }

    /**
     * Adds count, as xsd:int, after ascending.
     */
    private static final Op<UserImplException> getNotesList_mt3 = op("getNotesList_mt", String[].class, "tenantId", String.class, "ascending", boolean.class, "count", int.class);
    public String[] getNotesList_mt(String tenantId, boolean ascending, int count) throws RemoteException, UserImplException {
        return (String[]) invoke(getNotesList_mt3, new Object[] {tenantId, ascending, count});
    }

    /**
     * Two string elements in; the String[] answer is read from getNameListByPrefixReturn.
     */
    private static final Op<UserImplException> getNameListByPrefix = op("getNameListByPrefix", String[].class, "tenantPrefix", String.class, "namePrefix", String.class);
    public String[] getNameListByPrefix(String tenantPrefix, String namePrefix) throws RemoteException, UserImplException {
        return (String[]) invoke(getNameListByPrefix, new Object[] {tenantPrefix, namePrefix});
    }

    private static final Op<UserImplException> getTenantProperty_mt = op("getTenantProperty_mt", String.class, "tenantId", String.class, "name", String.class);
    public String getTenantProperty_mt(String tenantId, String name) throws RemoteException, UserImplException {
        return (String) invoke(getTenantProperty_mt, new Object[] {tenantId, name});
    }

    private static final Op<UserImplException> setTenantProperty_mt = op("setTenantProperty_mt", void.class, "tenantId", String.class, "name", String.class, "value", String.class);
    public void setTenantProperty_mt(String tenantId, String name, String value) throws RemoteException, UserImplException {
        invoke(setTenantProperty_mt, new Object[] {tenantId, name, value});
    }

    /**
     * A single address string in and a single string out.
     */
    private static final Op<UserImplException> getTenantAndUser = op("getTenantAndUser", String.class, "address", String.class);
    public String getTenantAndUser(String address) throws RemoteException, UserImplException {
        return (String) invoke(getTenantAndUser, new Object[] {address});
    }

    /**
     * distName is sent as an ArrayOf_xsd_string after dialplanName, and the answer is xsd:boolean.
     */
    private static final Op<UserImplException> insertRouteVariables = op("insertRouteVariables", boolean.class, "dialplanName", String.class, "distName", String[].class);
    public boolean insertRouteVariables(String dialplanName, String[] distName) throws RemoteException, UserImplException {
        return (Boolean) invoke(insertRouteVariables, new Object[] {dialplanName, distName});
    }

    /**
     * updateRouteVariables has this four-element form, ending with the all boolean, and a
     * three-element one without it.
     */
    private static final Op<UserImplException> updateRouteVariables4 = op("updateRouteVariables", boolean.class, "dialplanName", String.class, "overwrite", boolean.class, "subrouteName", String[].class, "all", boolean.class);
    public boolean updateRouteVariables(String dialplanName, boolean overwrite, String[] subrouteName, boolean all) throws RemoteException, UserImplException {
        return (Boolean) invoke(updateRouteVariables4, new Object[] {dialplanName, overwrite, subrouteName, all});
    }

    private static final Op<UserImplException> updateRouteVariables3 = op("updateRouteVariables", boolean.class, "dialplanName", String.class, "overwrite", boolean.class, "subrouteName", String[].class);
    public boolean updateRouteVariables(String dialplanName, boolean overwrite, String[] subrouteName) throws RemoteException, UserImplException {
        return (Boolean) invoke(updateRouteVariables3, new Object[] {dialplanName, overwrite, subrouteName});
    }

    private static final Op<UserImplException> deleteRouteVariables = op("deleteRouteVariables", boolean.class, "dialplanName", String.class, "subrouteName", String.class);
    public boolean deleteRouteVariables(String dialplanName, String subrouteName) throws RemoteException, UserImplException {
        return (Boolean) invoke(deleteRouteVariables, new Object[] {dialplanName, subrouteName});
    }

    private static final Op<UserImplException> getRouteVariables = op("getRouteVariables", String[][].class, "dialplanName", String.class);
    public String[][] getRouteVariables(String dialplanName) throws RemoteException, UserImplException {
        return (String[][]) invoke(getRouteVariables, new Object[] {dialplanName});
    }

    /**
     * restart is an int placed between two strings, and the answer is a String[][].
     */
    private static final Op<UserImplException> getArsVariables = op("getArsVariables", String[][].class, "domainName", String.class, "restart", int.class, "subdomain", String.class);
    public String[][] getArsVariables(String domainName, int restart, String subdomain) throws RemoteException, UserImplException {
        return (String[][]) invoke(getArsVariables, new Object[] {domainName, restart, subdomain});
    }

    /**
     * ars goes as ArrayOfArrayOf_xsd_string after priority, sent as xsd:int, and comment.
     */
    private static final Op<UserImplException> setArsVariables = op("setArsVariables", void.class, "domainName", String.class, "priority", int.class, "comment", String.class, "ars", String[][].class);
    public void setArsVariables(String domainName, int priority, String comment, String[][] ars) throws RemoteException, UserImplException {
        invoke(setArsVariables, new Object[] {domainName, priority, comment, ars});
    }

    private static final Op<UserImplException> deleteMessage_mt = op("deleteMessage_mt", void.class, "domainName", String.class, "userId", String.class, "folder", String.class, "index", String.class);
    public void deleteMessage_mt(String domainName, String userId, String folder, String index) throws RemoteException, UserImplException {
        invoke(deleteMessage_mt, new Object[] {domainName, userId, folder, index});
    }

    /**
     * getPromptXml_mt has five- and four-element forms; the shorter one leaves out offset.
     */
    private static final Op<UserImplException> getPromptXml_mt5 = op("getPromptXml_mt", String.class, "domainName", String.class, "userId", String.class, "type", String.class, "packageLength", int.class, "offset", int.class);
    public String getPromptXml_mt(String domainName, String userId, String type, int packageLength, int offset) throws RemoteException, UserImplException {
        return (String) invoke(getPromptXml_mt5, new Object[] {domainName, userId, type, packageLength, offset});
    }

    private static final Op<UserImplException> getPromptXml_mt4 = op("getPromptXml_mt", String.class, "domainName", String.class, "userId", String.class, "type", String.class, "packageLength", int.class);
    public String getPromptXml_mt(String domainName, String userId, String type, int packageLength) throws RemoteException, UserImplException {
        return (String) invoke(getPromptXml_mt4, new Object[] {domainName, userId, type, packageLength});
    }

    /**
     * Five string elements; void.
     */
    private static final Op<UserImplException> deletePrompt_mt = op("deletePrompt_mt", void.class, "domainName", String.class, "userId", String.class, "type", String.class, "index", String.class, "wavName", String.class);
    public void deletePrompt_mt(String domainName, String userId, String type, String index, String wavName) throws RemoteException, UserImplException {
        invoke(deletePrompt_mt, new Object[] {domainName, userId, type, index, wavName});
    }

    /**
     * commonVariables is sent as an ArrayOf_xsd_string, and the answer is xsd:boolean.
     */
    private static final Op<UserImplException> updateRouteCommonVariables = op("updateRouteCommonVariables", boolean.class, "dialplanName", String.class, "commonVariables", String[].class);
    public boolean updateRouteCommonVariables(String dialplanName, String[] commonVariables) throws RemoteException, UserImplException {
        return (Boolean) invoke(updateRouteCommonVariables, new Object[] {dialplanName, commonVariables});
    }

    private static final Op<UserImplException> deleteRouteAllVariables = op("deleteRouteAllVariables", boolean.class, "dialplanName", String.class);
    public boolean deleteRouteAllVariables(String dialplanName) throws RemoteException, UserImplException {
        return (Boolean) invoke(deleteRouteAllVariables, new Object[] {dialplanName});
    }

    /**
     * name and value go as two separate arrays after tenantId.
     */
    private static final Op<UserImplException> setTenantProperties_mt = op("setTenantProperties_mt", void.class, "tenantId", String.class, "name", String[].class, "value", String[].class);
    public void setTenantProperties_mt(String tenantId, String[] name, String[] value) throws RemoteException, UserImplException {
        invoke(setTenantProperties_mt, new Object[] {tenantId, name, value});
    }

    private static final Op<UserImplException> getRouteTemplateNamesOfTenant = op("getRouteTemplateNamesOfTenant", String[].class, "tenantId", String.class);
    public String[] getRouteTemplateNamesOfTenant(String tenantId) throws RemoteException, UserImplException {
        return (String[]) invoke(getRouteTemplateNamesOfTenant, new Object[] {tenantId});
    }

    /**
     * The answer is read back as a String[][] through the nested-array mapping.
     */
    private static final Op<UserImplException> getRouteVariablesOfTenant = op("getRouteVariablesOfTenant", String[][].class, "tenantId", String.class, "templateName", String.class);
    public String[][] getRouteVariablesOfTenant(String tenantId, String templateName) throws RemoteException, UserImplException {
        return (String[][]) invoke(getRouteVariablesOfTenant, new Object[] {tenantId, templateName});
    }

    private static final Op<UserImplException> getUserPropertyNames_mt = op("getUserPropertyNames_mt", String[].class, "tenantId", String.class, "userId", String.class);
    public String[] getUserPropertyNames_mt(String tenantId, String userId) throws RemoteException, UserImplException {
        return (String[]) invoke(getUserPropertyNames_mt, new Object[] {tenantId, userId});
    }

    /**
     * name is sent as an array, and the answer array comes from getTenantProperties_mtReturn.
     */
    private static final Op<UserImplException> getTenantProperties_mt = op("getTenantProperties_mt", String[].class, "tenantId", String.class, "name", String[].class);
    public String[] getTenantProperties_mt(String tenantId, String[] name) throws RemoteException, UserImplException {
        return (String[]) invoke(getTenantProperties_mt, new Object[] {tenantId, name});
    }
}
