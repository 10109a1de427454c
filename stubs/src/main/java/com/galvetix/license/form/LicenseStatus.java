/* Stand-in for the maker's com.galvetix.license library (not served by any registry): the state
 * behind the licence page. The product subclasses it (PbxAdminBase.LicStatus) to say who may see
 * the page, which EULA it shows and what to do after an activation; this stand-in holds no key,
 * so every activation request made through it is refused and activated() is never reached. */
package com.galvetix.license.form;

import java.io.IOException;

import com.galvetix.license.LicenseClient;

public class LicenseStatus {

	/** The status the licence page works with (the last one made). */
	public static LicenseStatus current = null;

	protected final String name;
	protected final LicenseClient lc;
	/** Activation type asked for by the product (1 or 3). */
	protected final short activationType;
	protected String oldVersionProductID = null;

	public LicenseStatus(String name, LicenseClient lc, short activationType) throws IllegalArgumentException {
		if (lc == null) {
			throw new IllegalArgumentException("no licence client");
		}
		this.name = name;
		this.lc = lc;
		this.activationType = activationType;
		current = this;
	}

	public LicenseClient getLicenseClient() {
		return lc;
	}

	public String getOldVersionProductID() {
		return oldVersionProductID;
	}

	public void setOldVersionProductID(String pid) {
		oldVersionProductID = pid;
	}

	/** The licence agreement text to show, or null for none. */
	public String showEula(LicenseBean bean) throws IOException {
		return null;
	}

	/** Extra licence information to show, or null for none. */
	public String showLicenseInfo(LicenseBean bean) {
		return null;
	}

	/** True when the caller may use the licence page. */
	public boolean checkStatus(LicenseBean bean) {
		return true;
	}

	public boolean enabledTextForNewProductIDAndAgreeButton(LicenseBean bean) {
		return true;
	}

	public boolean enabledAgreeButtonToKeepTheSameProductID(LicenseBean bean) {
		return false;
	}

	/** Called after a successful activation; there is none in this build. */
	public void activated(LicenseBean bean) {
	}

	/** Passes an activation request to the client, which refuses it. */
	public boolean activate(LicenseBean bean, String productId) {
		return lc.activate(productId);
	}
}
