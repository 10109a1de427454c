/*
 * Serves the CoAxIF calls by delegating to static helpers in PbxAdminBase, UserManager and
 * SipAdminBase and to Pbx3PCC and PbxCommand, holding no state between calls. Most methods first
 * pass isValidClient, which checks the caller's address from the current Axis request. Call and
 * command methods also need the tenant's user manager to report isCoActive, and turn a result
 * starting with "Error" into a CoAxException.
 */
package com.galvetix.pbxadmin.webservice;

import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.web.Pbx3PCC;
import com.galvetix.pbxadmin.web.PbxCommand;
import com.galvetix.sipadmin.SipAdminBase;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.axis.MessageContext;
import org.apache.axis.transport.http.HTTPConstants;

public class CoAxImpl implements CoAxIF {

	/**
	 * The servlet request comes from the current Axis MessageContext, and its remote address is
	 * matched by PbxAdminBase.matchClientIP.
	 */
	private boolean isValidClient() {
		MessageContext ctx = MessageContext.getCurrentContext();
		HttpServletRequest req = (HttpServletRequest) ctx
				.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
		String ipAddress = req.getRemoteAddr();
		return PbxAdminBase.matchClientIP(ipAddress);
	}

	public boolean isPbxActive() throws RemoteException, CoAxException {
		if (!isValidClient()) {
			throw new CoAxException("Security Violation: client IP not authorized");
		}
		return PbxAdminBase.isServiceActive();
	}

	public long getPbxResetTime() throws RemoteException, CoAxException {
		if (!isValidClient()) {
			throw new CoAxException("Security Violation: client IP not authorized");
		}
		return PbxAdminBase.resettime;
	}

	public boolean isPALAllowed(String numberOrSipAddr) throws RemoteException,
			CoAxException {
		if (!isValidClient()) {
			throw new CoAxException("Security Violation: client IP not authorized");
		}
		// Gives a per-tenant answer from the user manager that the argument selects, unlike the
		// global flag that getPrefix checks.
		return PbxAdminBase.getUserManager(numberOrSipAddr).isCoActive();
	}

	public String callControl(String numberOrSipAddr, String caller,
			String callee, String[] invitees, String file)
			throws RemoteException, CoAxException {
		if (!isValidClient()) {
			throw new CoAxException("Security Violation: client IP not authorized");
		}
		if (!PbxAdminBase.getUserManager(numberOrSipAddr).isCoActive()) {
			throw new CoAxException("Security Violation: License is not PAL enabled.");
		}
		// The caller must exist in that same user manager.
		if (PbxAdminBase.getUserManager(numberOrSipAddr).getUserInfo(caller) == null) {
			throw new CoAxException("Invalid User Name: " + caller);
		}
		// An empty invitee fails first, e.g. {"201", ""} throws at index 1; an empty array passes
		// this loop and is rejected by the next test.
		for (int i = 0; i < invitees.length; i++) {
			if (invitees[i].length() == 0) {
				throw new CoAxException("Invalid Parameters: caller and callee must be supplied.");
			}
		}

		if (callee.length() == 0 || invitees.length == 0) {
			throw new CoAxException("Invalid Parameters: caller and callee must be supplied.");
		}

		String userAuthorization = "";
		Pbx3PCC pcc = new Pbx3PCC();
		String callId = "";
		// Any exception from make3PCall is wrapped with its toString text and no cause attached.
		try {
			callId = pcc.make3PCall(numberOrSipAddr, caller, callee, invitees,
					file);
		} catch (Exception e) {
			throw new CoAxException("Error during call: " + e);
		}
		
		// A result starting with "Error" becomes the exception message instead of being returned
		// as a call id.
		if (callId.startsWith("Error")) {
			throw new CoAxException(callId);
		}

		return (callId);
	}

	public String pbxCommand(String numberOrSipAddr, String command,
			String option) throws RemoteException, CoAxException {
		if (!isValidClient()) {
			throw new CoAxException("Security Violation");
		}
		if (!PbxAdminBase.getUserManager(numberOrSipAddr).isCoActive()) {
			throw new CoAxException("Security Violation: License is not PAL enabled.");
		}

		String response = "";
		PbxCommand pbxc = new PbxCommand();
		try {
			// Always sends "pbx" and null as the first and last arguments; numberOrSipAddr serves
			// only the license check.
			response = pbxc.doCommand("pbx", command, option,
					null);

		} catch (Exception e) {
			throw new CoAxException("Error during call: " + e);
		}

		if (response.startsWith("Error")) {
			throw new CoAxException(response);
		}

		return (response);
	}

	public String getPrefix(int type) throws RemoteException, CoAxException {
		if (!isValidClient()) {
			throw new CoAxException("Security Violation");
		}
		if (!UserManager.isPALEnabled()) {
			throw new CoAxException("Security Violation: License is not PAL enabled.");
		}

		// Codes 1, 2 and 3 select VM_PREFIX, MC_PREFIX and EX_PREFIX; any other code, such as 0,
		// returns a "Fail:" string rather than throwing.
		switch (type) {
		case 1:
			return (Setting.VM_PREFIX);
		case 2:
			return (Setting.MC_PREFIX);
		case 3:
			return (Setting.EX_PREFIX);
		default:
			return ("Fail: Invalid Prefix Type");
		}
	}

	public String[] getRegisteredUsers() throws RemoteException, CoAxException {

		// Returns a fixed list of five numbers without consulting PbxAdminBase.
		String regUsers[] = { "101", "102", "103", "104", "105" };

		return (regUsers);
	}

	public boolean isRegisteredUser(String username) throws RemoteException,
			CoAxException {

		// Always false, whatever the username.
		return (false);
	}
	
	/**
	 * get system properties value.
	 * 
	 * @param names String[] system property name
	 * @return String[] system properties value
	 * @throws RemoteException
	 * @throws UserImplException
	 */
	public String[] getSystemProperties(String[] names)
			throws RemoteException, UserImplException {
		if (!isValidClient()) {
			throw new UserImplException("Security Violation: client IP not authorized");
		}
		Properties pbxProperties = PbxAdminBase.getPbxProperties();
        // Values line up with names by index, and a name missing from the properties leaves null
        // in its slot.
        String[] values = new String[names.length];
        for (int i = 0; i < names.length; i++) {
             values[i] = pbxProperties.getProperty(names[i]);
        }
        return values;
	}

	/**
	 * set system properties value. Not supported.
	 *  
	 * @param names String[] system property name 
	 * @param values String[] system property value
	 * @throws RemoteException always
	 * @throws UserImplException
	 */
	public void setSystemProperties(String[] names, String[] values)
			throws RemoteException, UserImplException {
		throw new RemoteException("Method Not supported");
	}
	
	public String getProductInfo ()
			throws RemoteException, CoAxException {
		if (!isValidClient()) {
			throw new CoAxException("Security Violation");
		}
		// Clients receive the product info as JSON text from toJSONString.
		return PbxAdminBase.getProductInfo().toJSONString();
	}
	
	public String createAuthHeader(String number) throws RemoteException,
			CoAxException {
		if (!isValidClient()) {
			throw new CoAxException("Security Violation");
		}
		// Always passes true as the second argument to SipAdminBase.createAuthHeader.
		return SipAdminBase.createAuthHeader(number, true);
	}
}
