/* Stand-in for the maker's com.galvetix.net.content library (not served by any registry):
 * an application/callcontrol body (text of the call-control event). */
package com.galvetix.net.content.application;

public class Callcontrol extends Text {
	public Callcontrol() {
		super("application/callcontrol");
	}
}
