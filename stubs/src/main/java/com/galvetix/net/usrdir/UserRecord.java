/* Stand-in for the maker's com.galvetix.net library (not served by any registry):
 * one user of the SIP server's user directory (login name and password for digest
 * authentication, names, mail) and the registration bound to it, if any. */
package com.galvetix.net.usrdir;

import com.galvetix.net.sip.sv.registrar.RegisteredRecord;

public class UserRecord {
	public String uid;
	public String username;
	public String password;
	public String longname;
	public String email;
	public String desc;
	/** The user's current registration (filled for display), or null. */
	public RegisteredRecord ext;

	public UserRecord() {
	}
}
