/* Stand-in for the maker's com.galvetix.net.sip library (not served by any registry):
 * which local address a host is reached from, and whether an address is this host. */
package com.galvetix.net.sip.util;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;

import com.galvetix.net.AddrPort;

public class Util {
	public Util() {
	}

	/** True for a loopback, wildcard or own interface address. */
	public static boolean isLocalHost(InetAddress a) {
		if (a == null)
			return false;
		if (a.isLoopbackAddress() || a.isAnyLocalAddress())
			return true;
		try {
			return NetworkInterface.getByInetAddress(a) != null;
		} catch (Exception e) {
			return false;
		}
	}

	/** The local address the system routes towards target from (loopback for a local target). */
	public static InetAddress getLocalInterface(InetAddress target) {
		if (target == null || target.isLoopbackAddress())
			return InetAddress.getLoopbackAddress();
		try (DatagramSocket s = new DatagramSocket()) {
			s.connect(target, 5060);
			InetAddress a = s.getLocalAddress();
			if (a != null && !a.isAnyLocalAddress())
				return a;
		} catch (Exception e) {
			// no route: fall through
		}
		try {
			return InetAddress.getLocalHost();
		} catch (Exception e) {
			return InetAddress.getLoopbackAddress();
		}
	}

	/** The local address towards target with a local port. */
	public static AddrPort getLocalInterface(InetAddress target, int portLocal) {
		return new AddrPort(getLocalInterface(target), portLocal);
	}
}
