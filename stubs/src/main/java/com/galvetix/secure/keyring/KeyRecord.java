/* Stand-in for the maker's com.galvetix.secure.keyring library (not served by any registry): the
 * credentials for SIP digest authentication in one realm. */
package com.galvetix.secure.keyring;

public class KeyRecord {

	public String realm;

	public String username;

	public String password;

	public KeyRecord(String realm, String username, String password) {
		this.realm = realm;
		this.username = username;
		this.password = password;
	}

	public String toString() {
		return "KeyRecord[" + realm + ";" + username + "]";
	}
}
