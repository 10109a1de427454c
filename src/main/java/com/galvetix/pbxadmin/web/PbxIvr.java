/*
 * Gates access to the IVR designer page and stores the designer swf's last-modified time in the
 * static SWFVERSION. exec redirects users who may not see the page and otherwise only passes
 * pending messages to it.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;

import java.io.File;
import java.io.IOException;

public class PbxIvr extends PbxAdminBase {
	public static String SWFVERSION = null;

	public PbxIvr() {
		super();
		setCheckScope("adminscope");
		setCheckScope("userscope");
		
		// The file is read only while SWFVERSION is null; File.lastModified gives 0 when the file
		// is absent.
		if(SWFVERSION==null){
			String path = rootPath() + "/etc/ivr/BrIvrDesigner.swf";
			SWFVERSION = String.valueOf((new File(path)).lastModified());
		}
	}

	protected boolean exec() throws IOException {

		if (false == checkAccess((short) 0)) {
			return false;
		}
		

		// Non-SA users stay only when menu.ivr is "0"; the property defaults to "1".
		if (false == isSA() && !"0".equals(currentprop.getProperty("menu.ivr","1"))) {
			go("pbxadmin.web.PbxUserList");
			return false;
		}		
		
		if( false == UserManager.JSCRIPT ) {
			go("pbxadmin.web.PbxOption");
			return false;
		}

		clearProcessTenantParam();

		// exec message handling
		if (message.length() > 0) {
			return true;
		}
		// system message handling
		else if (systemmessage.length() > 0) {
			message = systemmessage;
			return true;
		}

		return true;
	}

	public String getMenu(int i) {

		switch (i) {
		case 1:
			return "pbx_ivr";
		default:
			return "ivrdesigner";
		}

	}
}
