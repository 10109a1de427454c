/*
 * Client-side lookup for the pal port: gives its address and proxies for the default or a given
 * endpoint URL.
 */
package com.galvetix.pbxconsole.control;

public interface CoAxImplService extends javax.xml.rpc.Service {
    public java.lang.String getpalAddress();

    public com.galvetix.pbxconsole.control.CoAxImpl getpal() throws javax.xml.rpc.ServiceException;

    public com.galvetix.pbxconsole.control.CoAxImpl getpal(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
