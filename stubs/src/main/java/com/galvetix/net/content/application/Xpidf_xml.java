/* Stand-in for the maker's com.galvetix.net.content library (not served by any registry):
 * an application/xpidf+xml body (the older presence document format). */
package com.galvetix.net.content.application;

public class Xpidf_xml extends Text {
	public Xpidf_xml() {
		super("application/xpidf+xml");
	}
}
