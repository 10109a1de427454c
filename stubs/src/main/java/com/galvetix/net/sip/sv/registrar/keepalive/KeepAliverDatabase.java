/* Stand-in for the maker's SIP server library (com.galvetix.net.sip.sv, not served by any registry):
 * the list of registered contacts handed to RegisteredDB.refresh(). */
package com.galvetix.net.sip.sv.registrar.keepalive;

import com.galvetix.net.sip.sv.registrar.RegisteredRecord;

import java.util.Vector;

public class KeepAliverDatabase {
	public Vector records = new Vector();

	public void add(RegisteredRecord r) {
		records.add(r);
	}

	public int size() {
		return records.size();
	}
}
