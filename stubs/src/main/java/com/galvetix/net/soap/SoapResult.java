/* Stand-in for the maker's com.galvetix.net library (not served by any registry):
 * the outcome of a SOAP call: HTTP status, response body, and the values the response
 * element returned. */
package com.galvetix.net.soap;

import java.util.ArrayList;
import java.util.List;

public class SoapResult {
	/** HTTP status code (-1 when no response was read). */
	public int rescode = -1;
	/** The response envelope as text. */
	public String body;
	/** Names and texts of the children of the response element, in order. */
	public final List<String[]> values = new ArrayList<String[]>();

	/** The returned values as "name=value,name=value" ('\', '=' and ',' escaped with '\'). */
	public String getResultList() {
		StringBuilder sb = new StringBuilder();
		for (String[] v : values) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(esc(v[0])).append('=').append(esc(v[1]));
		}
		return sb.toString();
	}

	private static String esc(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '\\' || c == '=' || c == ',')
				sb.append('\\');
			sb.append(c);
		}
		return sb.toString();
	}
}
