/* Stand-in for the maker's com.galvetix.net.content library (not served by any registry):
 * an application/x-tthd-call-forwarding body (phone call-forwarding state text). */
package com.galvetix.net.content.application;

public class X_tthd_call_forwarding extends Text {
	public X_tthd_call_forwarding() {
		super("application/x-tthd-call-forwarding");
	}
}
