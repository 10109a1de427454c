package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.PbxUserManager;

import java.io.IOException;

/**
 * The extensions of the process tenant of one type (etype: user, ringgroup, conditional, ivr,
 * conference, callback), each linked to its pages. Admins and tenant admins only; a plain user is
 * sent to its own account page.
 */
public class PbxUserList extends PbxAdminBase {

	public String etype = "user";
	public String[] users = null;
	public PbxUserManager um = null;

	public PbxUserList() {
		setCheckScope("userscope");
		topic_number = 110;
	}

	protected boolean exec() throws IOException {
		if (false == checkAccess((short) 1)) return false;

		message = getParam("message", "");
		// A non-empty system message replaces the message parameter.
		if (systemmessage.length() > 0) {
			message = systemmessage;
		}

		// Null means there is no process tenant, and nothing below runs.
		um = getProcessUserManager();
		// A system admin of several tenants has to pick a tenant first.
		if (um == null) {
			if (isSA()) {
				go("pbxadmin.web.PbxTenantList");
			} else {
				sendError(403);
			}
			return false;
		}

		// This value also sets the menu: etype "ivr" gives "pbx_extension_ivr" at any level but 1.
		// Before exec runs, it is "user".
		etype = getParam("etype", "user");
		users = um.getAllUsers(etype, UserManager.TNT);
		return true;
	}

	public String getMenu(int level) {
		if (level == 1) return "pbx_extension";
		return "pbx_extension_" + etype;
	}
}
