/* Stand-in for the maker's com.galvetix.str library (not served by any registry): identifiers
 * unique across hosts and time, such as SIP Call-IDs (random hex). */
package com.galvetix.str;

import java.security.SecureRandom;

public class StrID {

	private static final SecureRandom rnd = new SecureRandom();

	public static String uniqID() {
		byte[] b = new byte[12];
		rnd.nextBytes(b);
		StringBuilder sb = new StringBuilder(24);
		for (int i = 0; i < b.length; i++) {
			sb.append(Character.forDigit((b[i] >> 4) & 15, 16)).append(Character.forDigit(b[i] & 15, 16));
		}
		return sb.toString();
	}
}
