/* Stand-in for the maker's SIP server library (com.galvetix.net.sip.sv, not served by any registry):
 * base of the session plugins: the server answers an INVITE itself by running a plugin.
 * sv_r.properties maps a user to a plugin class: sv.session.plugin.<user>=<class>; an INVITE
 * addressed to this server for <user> makes a new instance, sets env/log/loglevel/ss/sipex and
 * eventStat (the sender), calls init() and then procINVITE(cs, req, bAuth) in a thread of its own.
 * bAuth is true when the sender's From user is registered from the address the INVITE came from. */
package com.galvetix.net.sip.sv.session.plugins;

import com.galvetix.common.Envrnmt;
import com.galvetix.common.LogLevel;
import com.galvetix.common.Logging;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.sv.ClientStat;
import com.galvetix.net.sip.sv.SIPsvListener;
import com.galvetix.net.sip.sv.SIPsvSession;

public class InviteSession {
	public Envrnmt env;
	public Logging log;
	public LogLevel loglevel;
	public ClientStat eventStat;
	public SIPsvSession ss;
	public SIPsvListener sipex;

	public InviteSession() {
	}

	public void init() throws Exception {
	}

	/** Default: refuse (403 when the sender is not known, else 501). */
	public void procINVITE(ClientStat cs, SIPpacket req, boolean bAuth) {
		try {
			SIPpacket res = req.composeResponse(bAuth ? 501 : 403, null, null, null);
			sipex.sendSipPacket(ss, cs, res, res.apResponsable);
		} catch (Exception e) {
			if (log != null)
				log.println(ss.prefixLog + ": " + getClass().getName() + ": " + e, loglevel, 2);
		}
	}
}
