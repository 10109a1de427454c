/*
 * Checked exception declared by the user and system-property service methods; each constructor
 * forwards its arguments to Exception.
 */
package com.galvetix.pbxadmin.webservice;

public class UserImplException extends Exception {
	public UserImplException () {
		super();
	}
	
	public UserImplException (String string) {
		super(string);
	}
	
	public UserImplException (Throwable cause) {
		super(cause);
	}
	
	public UserImplException (String string, Throwable cause) {
		super(string, cause);
	}

}
