/* Stand-in for the maker's com.galvetix.net.content library (not served by any registry):
 * an application/sdp body (RFC 4566): the session description (lines up to the first "m=")
 * and a table of media descriptions (one per "m=" line with the lines after it). */
package com.galvetix.net.content.application;

import java.nio.charset.StandardCharsets;

import com.galvetix.net.content.Content;
import com.galvetix.net.content.application.sdp.MediaDescription;
import com.galvetix.net.content.application.sdp.SdpDescription;
import com.galvetix.net.content.application.sdp.SdpInvalidException;
import com.galvetix.net.content.application.sdp.SdpTableMediaDescription;

public class Sdp extends Content {
	public SdpDescription descSession = new SdpDescription();
	public SdpTableMediaDescription tblDescMedia = new SdpTableMediaDescription();
	/** Why the last parsed body breaks RFC 4566, or null. */
	protected String invalid;
	/** Line end to write: CRLF (RFC 4566), or LF when the parsed body used bare LF. */
	protected String eol = "\r\n";

	public Sdp() {
		super("application/sdp");
	}

	/** Parses the body; lines that are not "x=value" are skipped (see validate()). */
	public void setData(byte[] data) {
		descSession = new SdpDescription();
		tblDescMedia = new SdpTableMediaDescription();
		invalid = null;
		String text = new String(data == null ? new byte[0] : data, StandardCharsets.UTF_8);
		eol = text.indexOf('\n') >= 0 && text.indexOf("\r\n") < 0 ? "\n" : "\r\n";
		SdpDescription cur = descSession;
		for (String l : text.split("\r?\n")) {
			if (l.length() == 0)
				continue;
			if (l.length() < 2 || l.charAt(1) != '=' || !Character.isLetter(l.charAt(0))) {
				if (invalid == null)
					invalid = "bad SDP line: " + l;
				continue;
			}
			if (l.startsWith("m=")) {
				MediaDescription md = new MediaDescription();
				md.add(l);
				tblDescMedia.add(md);
				cur = md;
			} else {
				cur.add(l);
			}
		}
	}

	/** Throws SdpInvalidException when the body lacks v=, o=, s= or has malformed lines. */
	public void validate() {
		if (invalid != null)
			throw new SdpInvalidException(invalid);
		for (char c : new char[] { 'v', 'o', 's' })
			if (descSession.getValue(c) == null)
				throw new SdpInvalidException("SDP without " + c + "= line");
	}

	public byte[] getBytes() {
		StringBuilder sb = new StringBuilder(256);
		if (descSession != null)
			descSession.write(sb);
		if (tblDescMedia != null)
			tblDescMedia.write(sb);
		String t = sb.toString();
		if (!"\r\n".equals(eol))
			t = t.replace("\r\n", eol);
		return t.getBytes(StandardCharsets.UTF_8);
	}

	public SdpDescription takeSessionDesc() {
		return descSession;
	}

	/** All media descriptions. */
	public SdpTableMediaDescription takeMediaDesc() {
		return tblDescMedia;
	}

	/** The first media description of this media ("audio", "video"), or null. */
	public SdpTableMediaDescription takeMediaDesc(String medianame) {
		if (tblDescMedia == null)
			return null;
		MediaDescription md = tblDescMedia.get(medianame, null);
		return md == null ? null : SdpTableMediaDescription.viewOf(md);
	}

	public Sdp duplicate() {
		Sdp s = new Sdp();
		s.params = params;
		s.eol = eol;
		s.descSession = descSession == null ? null : descSession.duplicate();
		s.tblDescMedia = tblDescMedia == null ? null : tblDescMedia.duplicate();
		return s;
	}
}
