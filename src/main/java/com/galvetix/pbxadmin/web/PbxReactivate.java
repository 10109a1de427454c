/*
 * Admin page for license activation that only the SA may view; every other user is sent to the
 * tenant list or the user list, depending on tenant mode.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;

import java.io.IOException;

/**
 * ライセンス有効化
 */
public class PbxReactivate extends PbxAdminBase {
	public String str = "";

	public PbxReactivate() {
		setCheckScope( "adminscope" );
		setCheckScope( "userscope" );
	}

	protected boolean exec() throws IOException {
		if(false == checkAccess((short) 0))
			return false;
		if (!isSA())
		{
			if (UserManager.TNT)
				go("pbxadmin.web.PbxTenantList");
			else
				go("pbxadmin.web.PbxUserList");

			return false;
		}

		if (message.length() > 0)
			return true;
		else if (systemmessage.length() > 0) {
			message = systemmessage;
			return true;
		}

		return true;
	}


	public String getMenu(int topic) {
		// Topic 1 selects the "software" menu; every other topic selects "pbx_reactivate".
		if (topic==1) return "software";
		return "pbx_reactivate";
	}
}
