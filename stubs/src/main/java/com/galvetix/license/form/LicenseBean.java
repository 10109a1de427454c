/* Stand-in for the maker's com.galvetix.license library (not served by any registry): the bean of
 * the licence page (gate?bean=license.form.LicenseBean). It shows the unlicensed state and the
 * licence agreement; an activation request ("agree" with a product ID) is refused, since this
 * build holds no licence key and makes none. */
package com.galvetix.license.form;

import java.io.IOException;

import com.galvetix.web.Bean;

public class LicenseBean extends Bean {

	public static final String REFUSED = "Activation is not available: this build holds no licence key.";

	public String language = "";
	public String message = "";
	public String eula = null;
	public String info = null;
	public String status = "";
	public boolean newProductID = false;
	public boolean keepProductID = false;

	public void setLanguage(String language) {
		this.language = (language == null) ? "" : language;
	}

	public String getLanguage() {
		return language;
	}

	protected boolean exec() throws IOException {
		LicenseStatus st = LicenseStatus.current;
		if (st == null) {
			message = "The licence client is not initialised.";
			return true;
		}
		status = st.getLicenseClient().getStatusString();
		if (!st.checkStatus(this)) {
			message = "Log in as administrator to manage the licence.";
			return true;
		}
		try {
			eula = st.showEula(this);
		} catch (IOException e) {
			message = e.getMessage();
		}
		info = st.showLicenseInfo(this);
		newProductID = st.enabledTextForNewProductIDAndAgreeButton(this);
		keepProductID = st.enabledAgreeButtonToKeepTheSameProductID(this);

		if (getParam("agree", null) != null) {
			String pid = getParam("pid", "");
			if (!st.activate(this, pid)) {
				message = REFUSED;
			}
		}
		return true;
	}
}
