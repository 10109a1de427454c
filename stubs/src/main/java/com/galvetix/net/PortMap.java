/* Stand-in for the maker's com.galvetix.net library (not served by any registry):
 * a port mapping made on a router (external port portEx to an internal address). */
package com.galvetix.net;

public class PortMap {
	public String protocol;
	/** External port on the router. */
	public int portEx;
	public AddrPort apInternal;
	public int secLease;

	public PortMap(String protocol, int portEx, AddrPort apInternal, int secLease) {
		this.protocol = protocol;
		this.portEx = portEx;
		this.apInternal = apInternal;
		this.secLease = secLease;
	}
}
