/* Stand-in for the maker's com.galvetix.net library (not served by any registry):
 * a host (name or literal address) and a port, resolved to an InetAddress on demand. */
package com.galvetix.net;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

public class AddrPort {
	public String szAddr;
	public int port;
	protected InetAddress inetAddr;

	/** "host:port", "host", "[v6]:port" or a bare IPv6 literal; a missing port is 0. */
	public AddrPort(String hostport) {
		set(hostport, 0);
	}

	protected AddrPort() {
	}

	public AddrPort(String host, int port) {
		szAddr = stripBrackets(host == null ? null : host.trim());
		this.port = port;
	}

	public AddrPort(InetAddress addr, int port) {
		this.inetAddr = addr;
		this.szAddr = addr == null ? null : addr.getHostAddress();
		this.port = port;
	}

	protected void set(String hostport, int defaultPort) {
		port = defaultPort;
		if (hostport == null) {
			szAddr = null;
			return;
		}
		String s = hostport.trim();
		if (s.startsWith("[")) {
			int e = s.indexOf(']');
			if (e > 0) {
				szAddr = s.substring(1, e);
				if (e + 1 < s.length() && s.charAt(e + 1) == ':')
					port = parsePort(s.substring(e + 2), defaultPort);
				return;
			}
		}
		int c = s.indexOf(':');
		if (c >= 0 && c == s.lastIndexOf(':')) {
			szAddr = s.substring(0, c);
			port = parsePort(s.substring(c + 1), defaultPort);
		} else {
			szAddr = s; // no port, or a bare IPv6 literal
		}
	}

	private static int parsePort(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String stripBrackets(String h) {
		if (h != null && h.startsWith("[") && h.endsWith("]"))
			return h.substring(1, h.length() - 1);
		return h;
	}

	/** The address, resolved once; null when the host cannot be resolved. */
	public InetAddress getInetAddr() {
		if (inetAddr == null && szAddr != null) {
			try {
				inetAddr = InetAddress.getByName(szAddr);
			} catch (Exception e) {
				return null;
			}
		}
		return inetAddr;
	}

	/** False for loopback, link-local, site-local (private), wildcard and unresolvable hosts. */
	public boolean isGlobalAddress() {
		InetAddress a = getInetAddr();
		if (a == null)
			return false;
		if (a.isLoopbackAddress() || a.isLinkLocalAddress() || a.isSiteLocalAddress()
				|| a.isAnyLocalAddress() || a.isMulticastAddress())
			return false;
		if (a instanceof Inet4Address) {
			byte[] b = a.getAddress();
			int b0 = b[0] & 0xff, b1 = b[1] & 0xff;
			if (b0 == 100 && b1 >= 64 && b1 < 128) // shared address space, RFC 6598
				return false;
		} else if (a instanceof Inet6Address) {
			byte[] b = a.getAddress();
			if ((b[0] & 0xfe) == 0xfc) // unique local
				return false;
		}
		return true;
	}

	/** "host:port" ("[v6]:port" for IPv6 literals). */
	public String getAddrPortStr() {
		String h = szAddr;
		if (h != null && h.indexOf(':') >= 0)
			h = "[" + h + "]";
		return h + ":" + port;
	}

	public String toString() {
		return getAddrPortStr();
	}

	public boolean equals(Object o) {
		if (!(o instanceof AddrPort))
			return false;
		AddrPort ap = (AddrPort) o;
		if (ap.port != port)
			return false;
		InetAddress a = getInetAddr(), b = ap.getInetAddr();
		if (a != null && b != null)
			return a.equals(b);
		return szAddr == null ? ap.szAddr == null : szAddr.equalsIgnoreCase(ap.szAddr);
	}

	public int hashCode() {
		return port;
	}
}
