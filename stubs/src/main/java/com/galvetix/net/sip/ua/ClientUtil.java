/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.ua, not served by any
 * registry): the client's helper for its own addresses (SIPclient.util). */
package com.galvetix.net.sip.ua;

import com.galvetix.net.AddrPort;

import java.net.DatagramSocket;
import java.net.InetAddress;

public class ClientUtil {
	/** The local address this host uses to reach target (loopback for a null or local target). */
	public InetAddress getLocalInterface(InetAddress target) {
		try {
			if (target == null || target.isLoopbackAddress())
				return InetAddress.getLoopbackAddress();
			try (DatagramSocket s = new DatagramSocket()) {
				s.connect(target, 9);
				InetAddress a = s.getLocalAddress();
				if (a != null && !a.isAnyLocalAddress())
					return a;
			}
		} catch (Exception e) {
		}
		return InetAddress.getLoopbackAddress();
	}

	/** The address and listening port of client as seen from target. */
	public AddrPort getLocalInterface(InetAddress target, SIPclient client) {
		return new AddrPort(getLocalInterface(target).getHostAddress(), client.portListen);
	}
}
