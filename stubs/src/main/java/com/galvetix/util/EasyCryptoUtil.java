/* Stand-in for the maker's com.galvetix.util library (not served by any registry): a plain
 * reversible encoding of this stand-in's own (a marker and Base64 of the UTF-8 text). It reads
 * back only what enc wrote; any other text is returned unchanged (it decodes nothing else). */
package com.galvetix.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class EasyCryptoUtil {

	private static final String MARK = "{b64}";

	public static String enc(String s) {
		if (s == null) return null;
		return MARK + Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String dec(String s) {
		if (s == null || !s.startsWith(MARK)) return s;
		try {
			return new String(Base64.getDecoder().decode(s.substring(MARK.length())), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}
