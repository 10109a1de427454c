/* Stand-in for the maker's com.galvetix.net.content library (not served by any registry):
 * an application/x-tthd-function-key body, a phone's function-key press sent in INFO, written
 * like application/dtmf-relay as "Signal=<key>" lines. */
package com.galvetix.net.content.application;

public class X_tthd_function_key extends Text {
	public X_tthd_function_key() {
		super("application/x-tthd-function-key");
	}

	/** The value of the Signal line, or null. */
	public String getSignal() {
		for (String l : data.toString().split("\r?\n")) {
			int i = l.indexOf('=');
			if (i < 0)
				i = l.indexOf(':');
			if (i > 0 && l.substring(0, i).trim().equalsIgnoreCase("Signal"))
				return l.substring(i + 1).trim();
		}
		return null;
	}
}
