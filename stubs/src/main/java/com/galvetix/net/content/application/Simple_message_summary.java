/* Stand-in for the maker's com.galvetix.net.content library (not served by any registry):
 * an application/simple-message-summary body (RFC 3842 message waiting). */
package com.galvetix.net.content.application;

public class Simple_message_summary extends Text {
	public Simple_message_summary() {
		super("application/simple-message-summary");
	}
}
