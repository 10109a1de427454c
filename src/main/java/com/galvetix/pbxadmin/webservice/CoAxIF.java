/*
 * Declares the remote operations of the CoAx web service, which CoAxImpl implements: PBX status
 * queries, per-tenant PAL checks, third-party call setup, PBX commands, prefixes, registered
 * users, system properties, product info and auth headers. Each method declares RemoteException
 * plus CoAxException, except the two system-property methods, which declare UserImplException
 * instead.
 */
package com.galvetix.pbxadmin.webservice;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface CoAxIF extends Remote {
	public boolean isPbxActive() throws RemoteException, CoAxException;

	public long getPbxResetTime() throws RemoteException, CoAxException;

	public boolean isPALAllowed(String tenant) throws RemoteException,
			CoAxException;

	public String callControl(String tenant, String caller, String callee,
			String[] p, String wavefile) throws RemoteException, CoAxException;

	public String pbxCommand(String tenant, String command, String option)
			throws RemoteException, CoAxException;

	/**
	 * The int type selects which prefix string comes back.
	 */
	public String getPrefix(int type) throws RemoteException, CoAxException;

	public String[] getRegisteredUsers() throws RemoteException, CoAxException;

	public boolean isRegisteredUser(String username) throws RemoteException,
			CoAxException;

	public String[] getSystemProperties(String[] names) throws RemoteException,
			UserImplException;

	public void setSystemProperties(String[] names, String[] values) throws RemoteException,
		UserImplException;
	
	public String getProductInfo() throws RemoteException,
			CoAxException;
	
	public String createAuthHeader(String username) throws RemoteException,
			CoAxException;
}
