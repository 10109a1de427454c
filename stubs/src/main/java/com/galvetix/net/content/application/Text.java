/* Stand-in for the maker's com.galvetix.net.content library (not served by any registry):
 * a text body built line by line in data (sent as text/plain unless a subclass names its
 * own type). */
package com.galvetix.net.content.application;

import java.nio.charset.StandardCharsets;

import com.galvetix.net.content.Content;

public class Text extends Content {
	public StringBuffer data = new StringBuffer();

	public Text() {
		super("text/plain");
	}

	protected Text(String mimetype) {
		super(mimetype);
	}

	/** Empties the body. */
	public void init() {
		data.setLength(0);
	}

	/** Appends text as is (callers add their own line ends). */
	public void add(String s) {
		data.append(s);
	}

	public void setData(byte[] b) {
		data.setLength(0);
		if (b != null)
			data.append(new String(b, StandardCharsets.UTF_8));
	}

	public byte[] getBytes() {
		return data.toString().getBytes(StandardCharsets.UTF_8);
	}

	public String toString() {
		return data.toString();
	}
}
