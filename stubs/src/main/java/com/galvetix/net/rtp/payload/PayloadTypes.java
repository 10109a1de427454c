/* Stand-in for the maker's com.galvetix.net library (not served by any registry):
 * the static RTP payload types of RFC 3551 §6 (tables 4 and 5). */
package com.galvetix.net.rtp.payload;

public class PayloadTypes {
	private static final String[] NAMES = new String[35];
	static {
		NAMES[0] = "PCMU";
		NAMES[3] = "GSM";
		NAMES[4] = "G723";
		NAMES[5] = "DVI4";
		NAMES[6] = "DVI4";
		NAMES[7] = "LPC";
		NAMES[8] = "PCMA";
		NAMES[9] = "G722";
		NAMES[10] = "L16";
		NAMES[11] = "L16";
		NAMES[12] = "QCELP";
		NAMES[13] = "CN";
		NAMES[14] = "MPA";
		NAMES[15] = "G728";
		NAMES[16] = "DVI4";
		NAMES[17] = "DVI4";
		NAMES[18] = "G729";
		NAMES[25] = "CelB";
		NAMES[26] = "JPEG";
		NAMES[28] = "nv";
		NAMES[31] = "H261";
		NAMES[32] = "MPV";
		NAMES[33] = "MP2T";
		NAMES[34] = "H263";
	}

	/** Encoding name of a static payload type, or null for a dynamic or unassigned one. */
	public static String getPayloadTypeName(int pt) {
		return pt >= 0 && pt < NAMES.length ? NAMES[pt] : null;
	}
}
