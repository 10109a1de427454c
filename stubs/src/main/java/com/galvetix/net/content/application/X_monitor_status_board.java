/* Stand-in for the maker's com.galvetix.net.content library (not served by any registry):
 * an application/x-monitor-status-board body: the text lines of the operator console status board. */
package com.galvetix.net.content.application;

public class X_monitor_status_board extends Text {
	public X_monitor_status_board() {
		super("application/x-monitor-status-board");
	}
}
