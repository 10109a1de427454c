/* Stand-in for the maker's com.galvetix.util library (not served by any registry): URL parameter
 * encoding and decoding in a named charset. */
package com.galvetix.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class NetUtil {

	/** URL-encodes s (a space becomes %20); null gives "". */
	public static String encodeURLParam(String s, String charset) {
		if (s == null) return "";
		try {
			return URLEncoder.encode(s, charset).replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** URL-encodes s but leaves spaces as they are. */
	public static String encodeURLParamExceptSpace(String s, String charset) {
		return StringUtil.replace(encodeURLParam(s, charset), "%20", " ");
	}

	/** Decodes %xx and '+'; null gives null. */
	public static String decodeParam(String s, String charset) {
		if (s == null) return null;
		try {
			return URLDecoder.decode(s, charset);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}
