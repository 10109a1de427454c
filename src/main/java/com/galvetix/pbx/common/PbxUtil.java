/*
 * Builds a voicemail address by inserting Setting.VM_PREFIX after a leading sip: or sips: scheme,
 * or in front of the whole string when neither scheme is present.
 */
package com.galvetix.pbx.common;

import com.galvetix.pbx.Setting;
import com.galvetix.util.StringUtil;

public class PbxUtil {

	public static String toVoicemailAddress(String url1) {
		// sips: needs its own branch because a sips: string does not start with sip:. A null url1
		// throws NullPointerException here.
		if(url1.startsWith("sip:")) {
			String url2 = StringUtil.removeHead(url1, "sip:");
			return "sip:"+Setting.VM_PREFIX+url2;
		} else if(url1.startsWith("sips:")) {
			String url2 = StringUtil.removeHead(url1, "sips:");
			return "sips:"+Setting.VM_PREFIX+url2;
		}
		
		return Setting.VM_PREFIX+url1;
	}

}
