/*
 * Gives KDDI routes a random Contact user part for REGISTER and for inbound and outbound calls,
 * replaces it after a failed registration, and passes From and To names through unchanged.
 * analyzeSdp and arrangeSdp share a template under the class lock. analyzeSdp keeps only the first
 * audio stream of a multi-stream SDP and stores a copy in which every other stream has port 0,
 * along with the audio index. arrangeSdp later puts the local audio description back into that
 * copy, so it changes nothing until analyzeSdp has stored a template.
 */
package com.galvetix.pbx.fw.route.plugin;

import com.galvetix.common.MathUtil;
import com.galvetix.net.AddrPort;
import com.galvetix.net.content.application.Sdp;
import com.galvetix.net.content.application.sdp.MediaDescription;
import com.galvetix.net.content.application.sdp.SdpTableMediaDescription;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.ua.register.RegisteredRecordClient;
import com.galvetix.pbx.fw.route.RegRecord;
import com.galvetix.pbx.fw.route.Route;
import com.galvetix.pbx.fw.route.RouteAttribute;
import com.galvetix.pbx.fw.route.RouteDistributor;
import com.galvetix.tel.sip.SipCallParam;
import com.galvetix.tel.sip.stack.InviteHandlerBase;
import com.galvetix.tel.sip.stack.SdpEx;
import com.galvetix.util.StringUtil;

import java.util.Properties;
import java.util.regex.Pattern;

public class RouteAttributeKDDI extends RouteAttribute implements SdpEx {

	public static final String HEADER_P_CALLED_PARTY_ID = "P-Called-Party-ID";

	public static final String HEADER_P_ASSERTED_IDENTITY = "P-Asserted-Identity";

	public RouteAttributeKDDI(String name, String nameDescription,
			Properties attribute) {
		super(name, nameDescription, attribute);
	}

	/**
	 * Builds "k", then nLength-4 random characters, then the counter padded to three characters
	 * with '0'. For example, nLength 16 and counter 7 give "k" + 12 characters + "007". The read
	 * and increment happen together under the Route.class lock, and the counter wraps from 999
	 * back to 0.
	 */
	protected static String makeContactUserRandom(int nLength) {
		short uid = 0;
		synchronized (Route.class) {
			uid = RouteAttribute.inc;
			++RouteAttribute.inc;
			if (RouteAttribute.inc > 999) {
				RouteAttribute.inc = 0;
			}
		}
		String strUID = StringUtil.rightAlignment(
				String.valueOf(uid), 3, '0');
		return "k" + MathUtil.randstr(nLength - 4) + (strUID);
	}

	public RegRecord newRegRecord(Route route, String userName,
			String domain, String callId, long expires, int cseq,
			String fromTag, AddrPort apInterface, String proxy,
			Route net_route) {
		// A fresh random string, not callId, is passed to the record in the call-id position.
		String generatedUserName = makeContactUserRandom(16);
		return new RegRecordKDDI(userName, domain, generatedUserName,
				expires, cseq, fromTag, apInterface, proxy,
				net_route);
	}

	public void execAttributeForInbound(RouteDistributor routeDist,
			InviteHandlerBase ihb) {
		super.execAttributeForInbound(routeDist, ihb);

		// Random user part in the Contact URL
		final String userName = RouteAttributeKDDI.makeContactUserRandom(16);
		ihb.setUserContactUrl("sip:" + userName + '@'
				+ ihb.apMine.toString());
	}

	public void execAttributeForOutbound(RouteDistributor routeDist,
			SipCallParam param) {
		super.execAttributeForOutbound(routeDist, param);
		// Randomly UserInfo
		final String userName = RouteAttributeKDDI.makeContactUserRandom(16);
		param.setExEnv("sc.contact.userinfo", userName);
	}

	/**
	 * REGISTER Contact Header This will insert a random string in the.
	 */
	public void onRegisterEvent(boolean bReg, RegisteredRecordClient rec) {
		// If the Register failed to change to a different UserInfo
		if (bReg == false) {
			// Create a new random string
			final String strUser = RouteAttributeKDDI
					.makeContactUserRandom(16);
			final String strUrl = "sip:" + strUser + '@' + rec.apInterface.toString();
			rec.urlOriginal = strUrl;
		}
	}

	public String processFromIn(Route route, Pattern pattern, String addrName,
			String target, SIPpacket sip, RouteDistributor routeDist) {
		return addrName;
	}

	public String processFromOut(Route route, Pattern pattern, String addrName,
			String target, RouteDistributor routeDist) {
		return addrName;
	}

	public String processToIn(Route route, Pattern pattern, String addrName,
			String target, SIPpacket sip, RouteDistributor routeDist) {
		return addrName;
	}

	public String processToOut(Route route, Pattern pattern, String addrName,
			String target, RouteDistributor routeDist) {
		return addrName;
	}

	public static String ifaddr = null;

	private SdpTableMediaDescription stmTemplate = null;

	private int stmPos = -1;

	public void arrangeSdp(Sdp sdp, InviteHandlerBase ihb) {
		SdpTableMediaDescription stmTemplate2 = null;
		int stmPos2 = -1;

		// Both fields are read under one lock so the template and index come from the same
		// analyzeSdp call.
		synchronized (RouteAttributeKDDI.class) {
			stmTemplate2 = this.stmTemplate;
			stmPos2 = this.stmPos;
		}

		// A negative index means no template is stored, so the SDP is left as it is.
		if (stmPos2 < 0) {
			return;
		}

		MediaDescription usefulmd = sdp.takeMediaDesc("audio");

		// The template is duplicated so it stays intact for later calls.
		final SdpTableMediaDescription stmDup = stmTemplate2.duplicate();
		stmDup.set(stmPos2, usefulmd);

		sdp.tblDescMedia = stmDup;
	}

	public void analyzeSdp(Sdp sdp, SIPpacket accept,
			InviteHandlerBase ihbSender) {
		final SdpTableMediaDescription stmOrg = sdp.takeMediaDesc();
		final SdpTableMediaDescription stmDup = stmOrg.duplicate();

		final String PORT_ZERO = "0";
		final int ACT_SIZE = stmOrg.size();
		// With one media description or none there is nothing to strip, so any older template is
		// discarded.
		if (ACT_SIZE <= 1) {
			synchronized (RouteAttributeKDDI.class) {
				this.stmTemplate = null;
				this.stmPos = -1;
			}
			return;
		}

		boolean bFoundAudio = false;
		MediaDescription md;
		String md_m;
		int index;
		int endIdx;
		for (int i = 0; i < ACT_SIZE; ++i) {
			md = (MediaDescription) stmDup.get(i);
			// Only the first audio stream is kept in the original table; its index in the copy is
			// recorded for arrangeSdp.
			if (bFoundAudio == false && md != null && md.medianame != null
					&& md.medianame.equals("audio")) {
				bFoundAudio = true;
				stmOrg.clear();
				stmOrg.add(md);
				synchronized (RouteAttributeKDDI.class) {
					this.stmTemplate = stmDup;
					this.stmPos = i;
				}
				continue;
			}

			// Replaces the port, the second field of the m= value, with 0, which declines the
			// stream in SDP offer/answer. For example, "video 5004 RTP/AVP 96" becomes "video 0
			// RTP/AVP 96".
			md_m = md.getValue("m");
			if (md_m != null) {
				index = md_m.indexOf((int) ' ') + 1;
				endIdx = md_m.indexOf((int) ' ', index);
				md.replaceValue("m", md_m.substring(0, index) + PORT_ZERO
						+ md_m.substring(endIdx));
			}
		}
		// Without an audio stream no template is kept, so arrangeSdp leaves the SDP alone.
		if (bFoundAudio == false) {
			synchronized (RouteAttributeKDDI.class) {
				this.stmTemplate = null;
				this.stmPos = -1;
			}
		}
	}

}
