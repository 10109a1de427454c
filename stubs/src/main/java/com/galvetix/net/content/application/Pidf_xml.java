/* Stand-in for the maker's com.galvetix.net.content library (not served by any registry):
 * an application/pidf+xml body (RFC 3863 presence document). */
package com.galvetix.net.content.application;

public class Pidf_xml extends Text {
	public Pidf_xml() {
		super("application/pidf+xml");
	}
}
