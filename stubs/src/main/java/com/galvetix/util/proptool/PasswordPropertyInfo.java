/* Stand-in for the maker's com.galvetix.util.proptool library (not served by any registry): a
 * password field; the form shows DEFAULT_PW_DISPLAY in place of a stored password. */
package com.galvetix.util.proptool;

import java.util.Properties;

public class PasswordPropertyInfo extends TextPropertyInfo {

	public static final String TYPE = "password";

	public static final String DEFAULT_PW_DISPLAY = "********";

	public static String CONFIRM(Properties messages) {
		return message(messages, PasswordPropertyInfo.class, "CONFIRM", " (confirm)");
	}

	public static String PW_NOT_MATCH(Properties messages) {
		return message(messages, PasswordPropertyInfo.class, "PW_NOT_MATCH", "The passwords do not match.");
	}
}
