/* Stand-in for the maker's SIP server library (com.galvetix.net.sip.sv, not served by any registry):
 * what the server knows of the sender of a request: its address, the user it claims in From,
 * and the registration that user holds from that address (null when none). */
package com.galvetix.net.sip.sv;

import com.galvetix.net.AddrPort;
import com.galvetix.net.sip.sv.registrar.RegisteredRecord;

public class ClientStat {
	public String username;
	public AddrPort apRemote;
	public RegisteredRecord record;

	/** True when the user is registered from the address the request came from. */
	public boolean isRegistered() {
		return record != null;
	}
}
