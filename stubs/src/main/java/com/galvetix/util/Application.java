/* Stand-in for the maker's com.galvetix.util library (not served by any registry): process-wide
 * settings, kept as system properties. */
package com.galvetix.util;

public class Application {

	public static void setProperty(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}
}
