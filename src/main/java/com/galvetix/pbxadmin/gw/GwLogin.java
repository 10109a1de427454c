/*
 * Handles gateway login. A request without a password logs out of GW_SCOPE. A password posted from
 * the login page is compared with gw_login_password, or DEFAULT_PASSWORD when the file or key is
 * missing. A match logs in and moves to GwPstn.
 */
package com.galvetix.pbxadmin.gw;

import com.galvetix.pbx.common.UserManager;

import java.io.IOException;
import java.util.Properties;

public class GwLogin extends com.galvetix.pbxadmin.gw.GwBase {

	public static String DEFAULT_PASSWORD = "bgateway";

	@Override
	protected boolean exec() throws IOException {
		String prev = this.getParam("previous", "");
		String pw = this.getParam("password", null);
		if (null == pw) {
			logout(GW_SCOPE);
			return true;
		}
		
		// Only a submission from the login form itself is checked; other requests carrying a
		// password just show the page.
		if ("pbxadmin.gw.GwLogin".equals(prev)) {
			Properties p = UserManager.faccess.loadPropertiesNullIfNotExist(this.propertiespath);
			String passexpect = null;
			if (null == p) {
				passexpect = DEFAULT_PASSWORD;
			} else {
				passexpect = p.getProperty("gw_login_password", DEFAULT_PASSWORD);
			}
			
			if (passexpect.equals(pw)) {
				login(GW_SCOPE);
				go("pbxadmin.gw.GwPstn");
				return false;
			}
			
			// A mismatch sets the failure message and also clears any existing login.
			message = "ログインに失敗しました。";
			logout(GW_SCOPE);
		}
		return true;
	}

}
