/* Stand-in for the maker's com.galvetix.net.content library (not served by any registry):
 * an application/x-tthd-call-recording body (phone call-recording state text). */
package com.galvetix.net.content.application;

public class X_tthd_call_recording extends Text {
	public X_tthd_call_recording() {
		super("application/x-tthd-call-recording");
	}
}
