/* Stand-in for the maker's SIP server library (com.galvetix.net.sip.sv, not served by any registry):
 * holder of RegisteredDB2, the registrar store that also reports its own state. */
package com.galvetix.net.sip.sv.management.plugins;

import com.galvetix.net.sip.sv.registrar.RegisteredDB;

public class dbinfo {
	public interface RegisteredDB2 extends RegisteredDB {
		boolean isRunning();

		String getError();

		int getErrorCount();

		boolean isOutprocess();
	}
}
