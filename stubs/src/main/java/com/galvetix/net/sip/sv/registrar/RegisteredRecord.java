/* Stand-in for the maker's SIP server library (com.galvetix.net.sip.sv, not served by any registry):
 * one registrar binding, filled by SIPsvListener from a REGISTER. */
package com.galvetix.net.sip.sv.registrar;

import com.galvetix.net.AddrPort;

public class RegisteredRecord {
	/** address-of-record, "sip:<user>" */
	public String urlAlias;
	/** contact URI (without angle brackets) */
	public String urlOriginal;
	/** user part of the address-of-record */
	public String nameAlias;
	/** lifetime in seconds from timeUpdate */
	public int expires;
	/** when the binding was last stored, ms since the epoch */
	public long timeUpdate;
	/** User-Agent header of the REGISTER */
	public String useragent;
	/** parameters of the contact URI, e.g. ";transport=udp" ("" when none) */
	public String param;
	/** parameters of the Contact header field after the URI ("" when none) */
	public String acceptpattern;
	/** transport the REGISTER came over ("UDP") */
	public String transport;
	/** source address and port the REGISTER came from */
	public AddrPort apMapped;

	/** ms since the epoch at which the binding runs out */
	public long getExpireTime() {
		return timeUpdate + 1000L * expires;
	}

	public String toString() {
		return urlAlias + " -> " + urlOriginal + " (" + expires + "s, from " + apMapped + ")";
	}
}
