/* Stand-in for the maker's com.galvetix.net.sip library (not served by any registry):
 * a SIP host and port, 5060 when none is given (RFC 3261 §19.1.1). */
package com.galvetix.net.sip;

import com.galvetix.net.AddrPort;

public class SIPaddrPort extends AddrPort {
	public static final int DEFAULT_PORT = 5060;

	/** "host[:port]". */
	public SIPaddrPort(String hostport) {
		super();
		set(hostport, DEFAULT_PORT);
		if (port <= 0)
			port = DEFAULT_PORT;
	}

	public SIPaddrPort(String host, int port) {
		super(host, port <= 0 ? DEFAULT_PORT : port);
	}

	/**
	 * The host and port a request for this URI or address is sent to: its maddr parameter or
	 * host, and its port (5060 when absent). Null when it has no host.
	 */
	public static SIPaddrPort toAddrPort(String uri) {
		String u = SIPprotocol.getUri(uri);
		if (u == null)
			return null;
		String d = SIPprotocol.getDomainFromUri(u);
		if (d == null || d.length() == 0)
			return null;
		SIPaddrPort ap = new SIPaddrPort(d);
		String maddr = SIPprotocol.getParam(u, "maddr");
		if (maddr != null && maddr.length() > 0)
			ap.szAddr = maddr;
		return ap;
	}

	/** A loose-routing Route value for a proxy URL ("host:port" or a SIP URI): "&lt;sip:host:port;lr&gt;". */
	public static String composeRouteLR(String url) {
		String u = SIPprotocol.getUri(url);
		if (u == null)
			return null;
		String l = u.toLowerCase();
		if (!l.startsWith("sip:") && !l.startsWith("sips:"))
			u = "sip:" + u;
		if (SIPprotocol.getParam(u, "lr") == null)
			u = u + ";lr";
		return "<" + u + ">";
	}
}
