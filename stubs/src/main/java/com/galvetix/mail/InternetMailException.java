/* Stand-in for the maker's com.galvetix.mail library (not served by any registry): a mail that
 * could not be built or sent. */
package com.galvetix.mail;

public class InternetMailException extends Exception {

	private static final long serialVersionUID = 1L;

	public InternetMailException(String message) {
		super(message);
	}

	public InternetMailException(String message, Throwable cause) {
		super(message, cause);
	}
}
