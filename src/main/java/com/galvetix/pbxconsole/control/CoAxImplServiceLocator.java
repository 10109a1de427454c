/*
 * Axis service locator that builds PalSoapBindingStub proxies for its single pal port. The
 * endpoint address and WSDD port name are mutable fields read each time a stub is made, so
 * changing them affects only stubs created afterwards. The generic getPort and setEndpointAddress
 * variants route by port name to the pal-specific methods.
 */
package com.galvetix.pbxconsole.control;

public class CoAxImplServiceLocator extends org.apache.axis.client.Service implements com.galvetix.pbxconsole.control.CoAxImplService {

    // Use to get a proxy class for pal
    private java.lang.String pal_address = "http://localhost:8080/pbx/services/pal";

    // The WSDD service name defaults to the port name.
    private java.lang.String palWSDDServiceName = "pal";

    /**
     * Set of port QNames, built on the first getPorts call and reused afterwards.
     */
    private java.util.HashSet ports = null;

    public java.lang.String getpalAddress() {
        return pal_address;
    }

    public java.lang.String getpalWSDDServiceName() {
        return palWSDDServiceName;
    }

    public void setpalWSDDServiceName(java.lang.String name) {
        palWSDDServiceName = name;
    }

    public com.galvetix.pbxconsole.control.CoAxImpl getpal() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            // A malformed address is wrapped in a ServiceException.
            endpoint = new java.net.URL(pal_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getpal(endpoint);
    }

    public com.galvetix.pbxconsole.control.CoAxImpl getpal(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            // If the stub cannot be created, the AxisFault is swallowed and null is returned, so
            // callers must check the result.
            com.galvetix.pbxconsole.control.PalSoapBindingStub _stub = new com.galvetix.pbxconsole.control.PalSoapBindingStub(portAddress, this);
            _stub.setPortName(getpalWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    public void setpalEndpointAddress(java.lang.String address) {
        pal_address = address;
    }

    public CoAxImplServiceLocator() {
    }


    public CoAxImplServiceLocator(java.lang.String address) {
        pal_address=address;
    }

    public CoAxImplServiceLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    public CoAxImplServiceLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Any interface assignable to CoAxImpl gets a pal stub; construction failures,
            // including a malformed address, become a ServiceException, and an unsupported
            // interface is rejected by name.
            if (com.galvetix.pbxconsole.control.CoAxImpl.class.isAssignableFrom(serviceEndpointInterface)) {
                com.galvetix.pbxconsole.control.PalSoapBindingStub _stub = new com.galvetix.pbxconsole.control.PalSoapBindingStub(new java.net.URL(pal_address), this);
                _stub.setPortName(getpalWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        if (portName == null) {
            // Without a port name the interface alone decides; the name pal maps to getpal, and
            // any other name gets the interface-based stub relabelled with that port name.
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        if ("pal".equals(inputPortName)) {
            return getpal();
        }
        else  {
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://localhost:8080/pbx/services/pal", "CoAxImplService");
    }

    public java.util.Iterator getPorts() {
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://localhost:8080/pbx/services/pal", "pal"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        
// Only pal can be re-addressed; any other name throws.
if ("pal".equals(portName)) {
            setpalEndpointAddress(address);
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
        // Only the local part of the QName is used.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
