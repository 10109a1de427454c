/* Stand-in for the maker's SIP server library (com.galvetix.net.sip.sv, not served by any registry):
 * the routing rule that sends phones' requests to the PBX (fw) and recognises requests coming
 * from the PBX or the voicemail/IVR service (vm).
 * Where the PBX is: PBXADDRESS, and the ports from the server's settings
 * (rule.pbx.port / rule.vm.port) or else from the system properties the admin
 * sets before it starts them (fw.com.galvetix.tel.sip.localport, vm.com.galvetix.tel.sip.localport);
 * the outgoing port of each is its in-port + 2. */
package com.galvetix.net.sip.sv.rule.matching.plugins;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Properties;

public class pbx {
	public static String PBXADDRESS = "127.0.0.1";
	/** first local UDP port that server-side plugins bind to talk to the PBX (they step by 2) */
	public static int LOCAL_PORT = 9940;

	public static final int DEFAULT_PBX_PORT = 5052;
	public static final int DEFAULT_VM_PORT = 5056;

	private static InetAddress addrPbx = null;

	/** Forgets what was worked out from the settings, so the next use reads them again. */
	public static synchronized void reinit() {
		addrPbx = null;
	}

	/** The PBX's SIP in-port (as text) for a request to user@domain; user and domain may be null. */
	public static String inport(String user, String domain, Properties pr) {
		return String.valueOf(port(pr, "rule.pbx.port", "fw.com.galvetix.tel.sip.localport", DEFAULT_PBX_PORT));
	}

	/** Where the phones' requests go. */
	public static InetSocketAddress target(Properties pr) {
		return new InetSocketAddress(address(pr), Integer.parseInt(inport(null, null, pr)));
	}

	/** True for a packet sent by the PBX or the voicemail/IVR service (in- or out-port). */
	public static boolean isFromPbx(InetSocketAddress src, Properties pr) {
		if (!src.getAddress().equals(address(pr)))
			return false;
		int p = src.getPort();
		int fw = port(pr, "rule.pbx.port", "fw.com.galvetix.tel.sip.localport", DEFAULT_PBX_PORT);
		int vm = port(pr, "rule.vm.port", "vm.com.galvetix.tel.sip.localport", DEFAULT_VM_PORT);
		return p == fw || p == fw + 2 || p == vm || p == vm + 2;
	}

	private static synchronized InetAddress address(Properties pr) {
		if (addrPbx == null) {
			try {
				addrPbx = InetAddress.getByName(PBXADDRESS);
			} catch (Exception e) {
				return InetAddress.getLoopbackAddress();
			}
		}
		return addrPbx;
	}

	private static int port(Properties pr, String key, String sysKey, int def) {
		String s = pr == null ? null : pr.getProperty(key);
		if (s == null || s.length() == 0)
			s = System.getProperty(sysKey);
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}
}
