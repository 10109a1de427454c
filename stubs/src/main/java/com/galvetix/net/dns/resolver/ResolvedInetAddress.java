/* Stand-in for the maker's com.galvetix.net library (not served by any registry):
 * an address record of a DNS answer with its time to live (s). */
package com.galvetix.net.dns.resolver;

import java.net.InetAddress;

public class ResolvedInetAddress {
	public InetAddress address;
	public long ttl;

	public ResolvedInetAddress(InetAddress address, long ttl) {
		this.address = address;
		this.ttl = ttl;
	}

	public String toString() {
		return address.getHostAddress() + " ttl=" + ttl;
	}
}
