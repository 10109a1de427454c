/* Stand-in for the maker's com.galvetix.net.content library (not served by any registry):
 * an application/x-monitor-registrar-board body: the text lines of the registrar board. */
package com.galvetix.net.content.application;

public class X_monitor_registrar_board extends Text {
	public X_monitor_registrar_board() {
		super("application/x-monitor-registrar-board");
	}
}
