/* Stand-in for the maker's com.galvetix.util library (not served by any registry): Base64 on
 * java.util.Base64. */
package com.galvetix.util;

import java.util.Base64;

public class Base64Util {

	public static byte[] decode(String s) {
		return Base64.getMimeDecoder().decode(s.trim());
	}

	public static String encode(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}
}
