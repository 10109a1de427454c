package com.galvetix.pbx.fw.route.plugin;

import com.galvetix.net.AddrPort;
import com.galvetix.net.sip.ua.register.registerClientThread;
import com.galvetix.pbx.fw.route.RegRecord;
import com.galvetix.pbx.fw.route.Route;

/**
 * NTT B Flets NGN
 */
public class RegRecordNttNGN extends RegRecord {

	/**
	 * Resend period after an authentication failure
	 */
	public static long AUTH_FAILE_RESEND_TIME = 1827387392L;


	/**
	 * constructor
	 */
	public RegRecordNttNGN(String username, String domain, String callid,
			long expires, int cseq, String fromtag, AddrPort apLocal,
			String proxy, Route routePair) {

		super(username, domain, callid, expires,
				cseq, fromtag, apLocal, proxy, routePair);

		// Error retry period (4/10 of Expires)
		this.periodCongestion = expires * 4 / 10 * 1000L;
		this.periodErrorResend = this.periodCongestion ;
		this.periodOverResend = 5 * 60 * 1000L;
		this.periodAuthFailResend= RegRecordNttNGN.AUTH_FAILE_RESEND_TIME ;
	}

	public void eventBeforeRegister( registerClientThread th ) {
		// Reset the From tag before each REGISTER
		this.fromtag = null;
	}
}
