/*
 * Hands out UserImpl_PortType proxies as UserImplSoapBindingStub instances. It builds each one
 * from a stored endpoint address and port name, and answers the generic JAX-RPC Service lookups
 * for that single UserImpl port. The address comes from a constructor or a setter and is read
 * again each time a stub is built. Unknown port names are rejected with ServiceException, except
 * in getPort, which falls back to matching the interface.
 */
package com.galvetix.pbxconsole.control;

public class UserImplServiceLocator extends org.apache.axis.client.Service implements com.galvetix.pbxconsole.control.UserImplService {


    public UserImplServiceLocator() {
    }

    /**
     * Field initializers run before this constructor body, so the address passed here replaces the
     * default.
     */
    public UserImplServiceLocator(java.lang.String address) {
        UserImpl_address = address;
    }

    public UserImplServiceLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    public UserImplServiceLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for UserImpl
    private java.lang.String UserImpl_address = "http://localhost:8080/pbx/services/UserImpl";

    public java.lang.String getUserImplAddress() {
        return UserImpl_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String UserImplWSDDServiceName = "UserImpl";

    public java.lang.String getUserImplWSDDServiceName() {
        return UserImplWSDDServiceName;
    }

    public void setUserImplWSDDServiceName(java.lang.String name) {
        UserImplWSDDServiceName = name;
    }

    public com.galvetix.pbxconsole.control.UserImpl_PortType getUserImpl() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            // A malformed address surfaces as a ServiceException that wraps the
            // MalformedURLException, not as a null stub.
            endpoint = new java.net.URL(UserImpl_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getUserImpl(endpoint);
    }

    public com.galvetix.pbxconsole.control.UserImpl_PortType getUserImpl(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            // If building the stub raises an AxisFault, the fault is swallowed and null is
            // returned, so callers of either getUserImpl must check for null.
            UserImplSoapBindingStub _stub = new UserImplSoapBindingStub(portAddress, this);
            _stub.setPortName(getUserImplWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    public void setUserImplEndpointAddress(java.lang.String address) {
        UserImpl_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Matches when the requested class is UserImpl_PortType or one of its supertypes, such
            // as java.rmi.Remote. Any failure while building the stub, including a bad address, is
            // rethrown wrapped in ServiceException.
            if (com.galvetix.pbxconsole.control.UserImpl_PortType.class.isAssignableFrom(serviceEndpointInterface)) {
                UserImplSoapBindingStub _stub = new UserImplSoapBindingStub(new java.net.URL(UserImpl_address), this);
                _stub.setPortName(getUserImplWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so a QName in any namespace with local part UserImpl
        // takes this path. That path can return null, as getUserImpl does on an AxisFault.
        if ("UserImpl".equals(inputPortName)) {
            return getUserImpl();
        }
        else  {
            // Other port names still need a matching interface. The resulting stub is then
            // relabelled with the caller's port name.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        // Builds a new QName on every call.
        return new javax.xml.namespace.QName("http://localhost:8080/pbx/services/UserImpl", "UserImplService");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // Built on first use and reused afterwards. It holds the one UserImpl port.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://localhost:8080/pbx/services/UserImpl", "UserImpl"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        
// Accepts only the exact name UserImpl. Any other name throws and leaves the current address
// unchanged.
if ("UserImpl".equals(portName)) {
            setUserImplEndpointAddress(address);
        }
        else 
{ // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // Uses only the local part of the QName, so the namespace is ignored.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
