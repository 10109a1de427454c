/*
 * Lists the route values of the tenant belonging to the processed user, and can first delete one
 * named value. Users who are not SA and whose "menu.did" property is anything but "0" are sent to
 * the tenant or user list. A missing process user gives a 404.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.common.UserManager;

import java.io.IOException;

public class PbxRouteDid extends PbxRoute {

	public UserManager um;
	public String tenant;
	public TenantRouteVals[] trv;

	public PbxRouteDid() {
		super();
		// page is checked against the user scope
		setCheckScope("userscope");
	}

	protected boolean exec() throws IOException {
		if (false == checkAccess((short) 1)) {
			return false;
		}
		// In tenant mode the redirect goes to the tenant list, otherwise to the user list.
		if (!isSA() && !"0".equals(currentprop.getProperty("menu.did", "0"))) {
			if ( UserManager.TNT )
				this.go("pbxadmin.web.PbxTenantList");
			else
				this.go("pbxadmin.web.PbxUserList");
			return false;
		}
		if (this.message.length() > 0) {
			return true;
		} else if (this.systemmessage.length() > 0) {
			this.message = this.systemmessage;
			return true;
		}
		um = this.getProcessUserManager();
		if (um == null) {
			// missing required parameter
			sendError(404);
			return false;
		}
		String operation = getParam("operation", "");
		if ("delete_val".equals(operation)) {
			// delete the values of a route
			deleteVal();
		}
		tenant = um.tenant;
		// These values are read after any delete, so the list reflects it.
		trv = getTenantRouteVals(tenant, isSA());
		return true;
	}

	private void deleteVal() throws IOException {
		String routeid = getParam("routename", "").trim();
		String rname = getParam("rname", "").trim();
		// Nothing is deleted without rname; an empty routeid is still passed on.
		if (rname.length() == 0) {
			return;
		}
		deleteVal(routeid, rname, UserManager.TNT, isSA());
		UserManager.updatedNotify("u-a," + routeid + ",.txt");
	}

	@Override
	public String getMenu(int level) {
		return "pbx_did";
	}

	public String getUser() {
		return super.getUser();
	}
}
