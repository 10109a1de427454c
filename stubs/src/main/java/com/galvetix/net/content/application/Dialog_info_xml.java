/* Stand-in for the maker's com.galvetix.net.content library (not served by any registry):
 * an application/dialog-info+xml body (RFC 4235 dialog event package). */
package com.galvetix.net.content.application;

public class Dialog_info_xml extends Text {
	public Dialog_info_xml() {
		super("application/dialog-info+xml");
	}
}
