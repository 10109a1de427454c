/* Stand-in for the maker's com.galvetix.net library (not served by any registry): port
 * mapping on the local router by UPnP. The stand-in reaches no UPnP device, so it reports
 * no router: no mapping is made or deleted and there is no external address. */
package com.galvetix.net;

import java.net.DatagramSocket;
import java.net.InetAddress;

public class RouterCtrl {
	protected InetAddress gateway;
	protected boolean useMulticast = true;
	protected boolean getDefaultGatewayAuto = true;
	protected int maxRetry;
	protected int waitRetryMillis;

	public RouterCtrl() {
	}

	public void setUseMulticast(boolean b) {
		useMulticast = b;
	}

	public void setGetDefaultGatewayAuto(boolean b) {
		getDefaultGatewayAuto = b;
	}

	public void setMaxRetryTimeOut(int n) {
		maxRetry = n;
	}

	public void setWaitTimeRetryTimeOut(int ms) {
		waitRetryMillis = ms;
	}

	/** Remembers the gateway (null: the default gateway, which is not looked for here). */
	public void init(InetAddress gateway) {
		this.gateway = gateway;
	}

	/** Looks for the gateway's UPnP service; none is found. */
	public void getGatewayAddress() {
	}

	/** The local address that routes towards the gateway (the local host without one). */
	public InetAddress getClientPrivateAddress() {
		if (gateway != null) {
			try (DatagramSocket s = new DatagramSocket()) {
				s.connect(gateway, 1900);
				InetAddress a = s.getLocalAddress();
				if (a != null && !a.isAnyLocalAddress())
					return a;
			} catch (Exception e) {
				// fall back to the local host
			}
		}
		try {
			return InetAddress.getLocalHost();
		} catch (Exception e) {
			return InetAddress.getLoopbackAddress();
		}
	}

	/** External address of the router: none without a UPnP device. */
	public InetAddress getExternalAddress() {
		return null;
	}

	/** Asks the router for a mapping; without a UPnP device none is made (null). */
	public PortMap makePortMapping(Object service, String protocol, int portFrom, int countSearch,
			AddrPort apInternal, int secLease) {
		return null;
	}

	/** Deletes a mapping; without a UPnP device there is none (false). */
	public boolean deletePortMapping(String protocol, int port) {
		return false;
	}
}
