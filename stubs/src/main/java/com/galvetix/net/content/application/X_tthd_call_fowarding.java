/* Stand-in for the maker's com.galvetix.net.content library (not served by any registry):
 * an application/x-tthd-call-fowarding body (the same state under the misspelt type some phones use). */
package com.galvetix.net.content.application;

public class X_tthd_call_fowarding extends Text {
	public X_tthd_call_fowarding() {
		super("application/x-tthd-call-fowarding");
	}
}
