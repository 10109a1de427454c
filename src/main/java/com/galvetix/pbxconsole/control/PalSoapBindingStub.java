/*
 * Client side of the pal SOAP service. Each public method puts its arguments into an Object array,
 * in the order its static Op lists them, and SoapBindingStub.invoke sends them and casts the
 * answer back, unboxing int, long and boolean results. The Op fields are built once, at class
 * load, and every stub instance shares them. The type mappings queued by the constructor reach
 * Axis only on the stub's first call. getSystemProperties and setSystemProperties turn a fault
 * detail into UserImplException; the other operations turn it into CoAxException.
 */
package com.galvetix.pbxconsole.control;

import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;

/**
 * Axis 1.4 client stub for CoAxImpl: each method sends the SOAP request (rpc/encoded) of
 * the operation of the same name to the service at /pbx/services/pal and returns its answer; a
 * fault whose detail is one of the declared exceptions is thrown as that exception.
 */
public class PalSoapBindingStub extends SoapBindingStub implements CoAxImpl {
    /**
     * Namespace of the operation names and of the ArrayOf_xsd_string type. Its value equals
     * PAL_NS, so here the operations and the fault beans share one namespace. It is a compile-time
     * constant, so it is already set when the static Op fields below call the factories.
     */
    static final String NS = "http://localhost:8080/pbx/services/pal";

    /**
     * Builds an operation whose fault detail comes back as a CoAxException. params alternate
     * element name and class: for example "type", int.class sends an unqualified type element
     * typed xsd:int.
     */
    private static Op<CoAxException> opCoAx(String name, Class<?> ret, Object... params) {
        return new Op<CoAxException>(NS, CoAxException.class, name, ret, params);
    }

    /**
     * Same as opCoAx, for the two operations whose fault detail comes back as a UserImplException.
     */
    private static Op<UserImplException> opUserImpl(String name, Class<?> ret, Object... params) {
        return new Op<UserImplException>(NS, UserImplException.class, name, ret, params);
    }

    /**
     * With null, the base class creates its own Axis Service and no endpoint is stored, so each
     * invoke throws NoEndPointException until an endpoint is set.
     */
    public PalSoapBindingStub() throws AxisFault {
        this(null);
    }

    /**
     * The endpoint is stored only after the delegated constructor has queued the type mappings;
     * invoke checks it before it builds a Call.
     */
    public PalSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        this(service);
        super.cachedEndpoint = endpointURL;
    }

    public PalSoapBindingStub(javax.xml.rpc.Service service) throws AxisFault {
        super(service);
        // String[] travels as an encoded array of xsd:string, under the name Op gives every
        // String[] parameter and return. No String[][] mapping is needed, since no operation here
        // uses one.
        mapArray(String[].class, new QName(NS, "ArrayOf_xsd_string"), XSD_STRING);
        // Both exception beans are mapped under PAL_NS, the namespace in which Op names fault
        // types, so a fault detail can come back as the exception object that invoke tests with
        // isInstance.
        mapBean(CoAxException.class, new QName(PAL_NS, "CoAxException"));
        mapBean(UserImplException.class, new QName(PAL_NS, "UserImplException"));
    }

    /**
     * Sent as a single name element holding an ArrayOf_xsd_string. The answer is read from
     * getSystemPropertiesReturn as a String[].
     */
    private static final Op<UserImplException> getSystemProperties = opUserImpl("getSystemProperties", String[].class, "name", String[].class);
    public String[] getSystemProperties(String[] name) throws RemoteException, UserImplException {
        return (String[]) invoke(getSystemProperties, new Object[] {name});
    }

    private static final Op<CoAxException> getPrefix = opCoAx("getPrefix", String.class, "type", int.class);
    public String getPrefix(int type) throws RemoteException, CoAxException {
        return (String) invoke(getPrefix, new Object[] {type});
    }

    private static final Op<CoAxException> createAuthHeader = opCoAx("createAuthHeader", String.class, "name", String.class);
    public String createAuthHeader(String name) throws RemoteException, CoAxException {
        return (String) invoke(createAuthHeader, new Object[] {name});
    }

    private static final Op<CoAxException> getProductInfo = opCoAx("getProductInfo", String.class);
    public String getProductInfo() throws RemoteException, CoAxException {
        return (String) invoke(getProductInfo, new Object[] {});
    }

    private static final Op<CoAxException> getRegisteredUsers = opCoAx("getRegisteredUsers", String[].class);
    public String[] getRegisteredUsers() throws RemoteException, CoAxException {
        return (String[]) invoke(getRegisteredUsers, new Object[] {});
    }

    private static final Op<CoAxException> callControl = opCoAx("callControl", String.class, "cid", String.class, "command", String.class, "createcid", String.class, "param", String[].class, "extra", String.class);
    public String callControl(String cid, String command, String createcid, String[] param, String extra) throws RemoteException, CoAxException {
        return (String) invoke(callControl, new Object[] {cid, command, createcid, param, extra});
    }

    private static final Op<CoAxException> isPALAllowed = opCoAx("isPALAllowed", boolean.class, "User", String.class);
    /**
     * invoke returns the xsd:boolean answer as a Boolean, converting it with JavaUtils if it is
     * not one already, and it is unboxed here.
     */
    public boolean isPALAllowed(String User) throws RemoteException, CoAxException {
        return (Boolean) invoke(isPALAllowed, new Object[] {User});
    }

    private static final Op<CoAxException> pbxCommand = opCoAx("pbxCommand", String.class, "command", String.class, "param1", String.class, "param2", String.class);
    public String pbxCommand(String command, String param1, String param2) throws RemoteException, CoAxException {
        return (String) invoke(pbxCommand, new Object[] {command, param1, param2});
    }

    private static final Op<CoAxException> isPbxActive = opCoAx("isPbxActive", boolean.class);
    public boolean isPbxActive() throws RemoteException, CoAxException {
        return (Boolean) invoke(isPbxActive, new Object[] {});
    }

    /**
     * long.class maps to xsd:long. An answer of, say, 1200 comes back as Long 1200 and is unboxed
     * on return.
     */
    private static final Op<CoAxException> getPbxResetTime = opCoAx("getPbxResetTime", long.class);
    public long getPbxResetTime() throws RemoteException, CoAxException {
        return (Long) invoke(getPbxResetTime, new Object[] {});
    }

    private static final Op<CoAxException> isRegisteredUser = opCoAx("isRegisteredUser", boolean.class, "User", String.class);
    public boolean isRegisteredUser(String User) throws RemoteException, CoAxException {
        return (Boolean) invoke(isRegisteredUser, new Object[] {User});
    }

    /**
     * void.class leaves the operation without a return class, so invoke returns null and nothing
     * is read back. name and value go as two separate ArrayOf_xsd_string elements.
     */
    private static final Op<UserImplException> setSystemProperties = opUserImpl("setSystemProperties", void.class, "name", String[].class, "value", String[].class);
    public void setSystemProperties(String[] name, String[] value) throws RemoteException, UserImplException {
        invoke(setSystemProperties, new Object[] {name, value});
    }
}
