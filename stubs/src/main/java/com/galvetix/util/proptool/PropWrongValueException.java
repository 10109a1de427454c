/* Stand-in for the maker's com.galvetix.util.proptool library (not served by any registry): a form
 * value that a PropertyInfo refuses; the message is shown to the user. */
package com.galvetix.util.proptool;

public class PropWrongValueException extends Exception {

	private static final long serialVersionUID = 1L;

	public PropWrongValueException(String message) {
		super(message);
	}
}
