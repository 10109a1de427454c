/*
 * Checked exception CoAxImpl throws for rejected clients, unlicensed tenants, bad parameters and
 * failed calls or commands.
 */
package com.galvetix.pbxadmin.webservice;

public class CoAxException extends Exception {
	public CoAxException () {
		super();
	}
	
	public CoAxException (String string) {
		super(string);
	}
	
	public CoAxException (Throwable cause) {
		super(cause);
	}
	
	public CoAxException (String string, Throwable cause) {
		super(string, cause);
	}

}
