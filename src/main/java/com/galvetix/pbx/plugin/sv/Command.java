/*
 * Session plugin whose INVITE handling does nothing; init runs the InviteSession setup and then
 * caches whether level-16 logging is required.
 */
package com.galvetix.pbx.plugin.sv;

import com.galvetix.net.AddrPort;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.sv.ClientStat;
import com.galvetix.net.sip.sv.rule.matching.plugins.pbx;
import com.galvetix.net.sip.sv.session.plugins.InviteSession;

public class Command extends InviteSession {

	public static int RES_CODE_ERROR = 400;
	public static int RES_CODE_OK = 303;
	public static String RES_HEADER = "X-Command-Response";

	boolean bLogStatus = false;
	public static int LOCAL_PORT = pbx.LOCAL_PORT + 2;
	public static AddrPort ap = null;

	@Override
	public void init() throws Exception {
		super.init();

		bLogStatus = loglevel.Require(16);
	}

	/**
	 * The body is empty and super is not called, so an INVITE that reaches here gets no response.
	 */
	@Override
	public void procINVITE(ClientStat cs, SIPpacket req, boolean bAuth) {
	}
}
