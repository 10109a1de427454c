/* Stand-in for the maker's com.galvetix.common library (not served by any registry): random
 * strings for SIP tags and branch parameters. */
package com.galvetix.common;

import java.security.SecureRandom;

public class MathUtil {

	private static final SecureRandom rnd = new SecureRandom();
	private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";

	/** n random lower-case letters and digits ("" for n &lt;= 0). */
	public static String randstr(int n) {
		StringBuilder sb = new StringBuilder(Math.max(0, n));
		for (int i = 0; i < n; i++) sb.append(CHARS.charAt(rnd.nextInt(CHARS.length())));
		return sb.toString();
	}
}
