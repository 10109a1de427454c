/* Stand-in for the maker's com.galvetix.net.content library (not served by any registry):
 * one SDP media description (RFC 4566 §5.14): its "m=" line and the lines after it. */
package com.galvetix.net.content.application.sdp;

public class MediaDescription extends SdpDescription {
	/** Media of the m line ("audio", "video"...). */
	public String medianame;
	/** Transport of the m line ("RTP/AVP"...). */
	public String transportname;

	public MediaDescription() {
	}

	/** An empty description for this media and transport (the m line is added by the caller). */
	public MediaDescription(String medianame, String transportname) {
		this.medianame = medianame;
		this.transportname = transportname;
	}

	public void add(String line) {
		super.add(line);
		if (line != null)
			changed(line);
	}

	/** An m line "m=&lt;media&gt; &lt;port&gt; &lt;proto&gt; &lt;fmt&gt;..." sets medianame and transportname. */
	protected void changed(String line) {
		if (line.startsWith("m=")) {
			String[] a = line.substring(2).trim().split("\\s+");
			if (a.length > 0 && a[0].length() > 0)
				medianame = a[0];
			if (a.length > 2)
				transportname = a[2];
		}
	}

	public MediaDescription duplicate() {
		MediaDescription d = new MediaDescription(medianame, transportname);
		copyLinesTo(d);
		return d;
	}
}
