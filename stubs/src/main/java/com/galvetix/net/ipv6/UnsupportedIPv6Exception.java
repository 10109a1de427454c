/* Stand-in for the maker's com.galvetix.net library (not served by any registry):
 * thrown where an IPv6 address is met but not supported. */
package com.galvetix.net.ipv6;

public class UnsupportedIPv6Exception extends RuntimeException {
	public UnsupportedIPv6Exception(String msg) {
		super(msg);
	}
}
