/*
 * Serves the tenant list page to system administrators only. exec checks access and admin rights,
 * then trims, lowercases and length-checks the tenant parameter. It then dispatches on the
 * operation: delete stays on this page, while copy, new and login set the processing tenant and
 * redirect. For delete, or when there is no operation, it loads the user managers the page
 * renders, optionally refreshing each one.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.PbxUserManager;

import java.io.IOException;

public class PbxTenantList extends PbxAdminBase {

	/**
	 * When true, exec replaces each loaded user manager with a freshly refreshed one before the
	 * page renders; it starts false.
	 */
	public boolean REFRESH = false;
	/**
	 * Set by exec on every path that does not redirect, including after a delete, so the page
	 * shows the list as it now stands.
	 */
	public PbxUserManager[] pum = null;

	public String DELETE_FAILED()          { return getMessage("com.galvetix.pbxadmin.web.PbxTenantList.DELETE_FAILED");}
	public String CANNNOT_DELETE_IF_ACTIVE() { return getMessage("com.galvetix.pbxadmin.web.PbxTenantList.CANNNOT_DELETE_IF_ACTIVE");}
	public String INVALID_CHARACTER()      { return getMessage("com.galvetix.pbxadmin.web.PbxTenantList.INVALID_CHARACTER");}
	public String CANNOT_CREATE_TENANT()   { return getMessage("com.galvetix.pbxadmin.web.PbxTenantList.CANNOT_CREATE_TENANT");}
	public String TENANT_ALLREADY_EXIST1() { return getMessage("com.galvetix.pbxadmin.web.PbxTenantList.TENANT_ALLREADY_EXIST1");}
	public String TENANT_ALLREADY_EXIST2() { return getMessage("com.galvetix.pbxadmin.web.PbxTenantList.TENANT_ALLREADY_EXIST2");}
	
	
	public PbxTenantList() {
		setCheckScope("adminscope");
		topic_number = 100;
	}

	protected boolean exec() throws IOException {
		if ( false == checkAccess((short)0)) return false;
		
		message = getParam("message", "");


		if (! isSA()) {
			sendError(403);
			return false;
		}
		
		// Drops any processing tenant left from an earlier request; copy, new and login set it
		// again below.
		clearProcessTenantParam();

		String operation = getParam("operation", "");
		String tenant = getParam("tenant", null);

		if (tenant != null) {
			// Normalised before the length check, so "  Tn1 " becomes "tn1" and is measured as 3
			// characters.
			tenant = tenant.trim().toLowerCase();		// lower case
			if (tenant.length() > MAX_TENANT_LENGTH) {
				sendError(404);
				return false;
			}
		}

		// Deletion needs update rights and a stopped service; otherwise only a message is set and
		// the list is still loaded below.
		if ("delete".equals(operation)) {
			if (bCanUpdate) {
				if ( isServiceActive() ) {
					message = CANNNOT_DELETE_IF_ACTIVE();
				} else {
					deleteTenant(tenant);
				}
			} else {
				message = CANNOTUPDATE_DEMO();
			}
		}
		else if ("copy".equals(operation)) {
			// Copy needs a source tenant, while new and login pass the tenant on even when it is
			// null.
			if (tenant == null) {
				sendError(404);
				return false;
			}
			setProcessTenantParam(tenant);
			go("pbxadmin.web.PbxTenantEdit2");
			return false;
		}
		else if ("new".equals(operation)) {
			setProcessTenantParam(tenant);
			go("pbxadmin.web.PbxTenantEdit2");
			return false;
		}
		else if ("login".equals(operation)) {
			setProcessTenantParam(tenant);
			go("pbxadmin.web.PbxUserList");
			return false;
		}

		pum = getUserManagers();

		if (REFRESH) {
			// Each slot is replaced in place, keyed by the tenant name read from the old entry.
			for (int i = 0; i < pum.length; i++) {
				String t = pum[i].tenant;
				pum[i] = refreshUserManager(t);
			}
		}

		return true;
	}
	
	// MENU display
	public String getMenu(final int level) {
		return "pbx_tenants";
	}
}
