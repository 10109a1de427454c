/* Stand-in for the maker's com.galvetix.net.content library (not served by any registry):
 * a text/plain body; setData(String, charset) sets its text and declares the charset. */
package com.galvetix.net.content.text;

import java.nio.charset.Charset;

import com.galvetix.net.content.application.Text;

public class Plain extends Text {
	protected Charset charset = Charset.forName("UTF-8");

	public Plain() {
		super("text/plain");
	}

	public void setData(String s, String charsetName) {
		charset = Charset.forName(charsetName);
		params = ";charset=" + charset.name();
		data.setLength(0);
		if (s != null)
			data.append(s);
	}

	public void setData(byte[] b) {
		String cs = null;
		for (String p : params.split(";")) {
			int eq = p.indexOf('=');
			if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase("charset"))
				cs = p.substring(eq + 1).trim().replace("\"", "");
		}
		try {
			if (cs != null)
				charset = Charset.forName(cs);
		} catch (Exception e) {
			// unknown charset: keep the current one
		}
		data.setLength(0);
		if (b != null)
			data.append(new String(b, charset));
	}

	public byte[] getBytes() {
		return data.toString().getBytes(charset);
	}
}
