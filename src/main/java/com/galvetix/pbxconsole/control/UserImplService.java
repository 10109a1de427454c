/*
 * Declares how clients read the configured endpoint address and obtain UserImpl_PortType proxies,
 * either at that address or at an explicit URL.
 */
package com.galvetix.pbxconsole.control;

public interface UserImplService extends javax.xml.rpc.Service {

    public java.lang.String getUserImplAddress();

    public com.galvetix.pbxconsole.control.UserImpl_PortType getUserImpl() throws javax.xml.rpc.ServiceException;

    public com.galvetix.pbxconsole.control.UserImpl_PortType getUserImpl(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
