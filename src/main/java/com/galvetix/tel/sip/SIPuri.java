/*
 * Parses a SIP URI, with or without a display name and angle brackets, into index pairs over the
 * original string, and the getters slice that string on demand. toURI sends text containing '<' to
 * fullSIPuri, which locates the name and the bracketed part. Other text goes to simpleSIPuri. Both
 * end in parseSIPuri, which fills the user, domain, port, parameter and header offsets.
 */
package com.galvetix.tel.sip;

import com.galvetix.str.StrParse;
import com.galvetix.util.StringUtil;

abstract public class SIPuri {
	/**
	 * Returns null for null input, or when parseSIPuri rejects a span shorter than four
	 * characters.
	 */
	public static SIPuri toURI(String uri) {
		if (uri == null)
			return null;
		String trimmedURI = uri.trim();

		int latestLtIndex = StrParse.indexOf(trimmedURI, '<', 0);
		if (latestLtIndex >= 0)
			return fullSIPuri(trimmedURI, latestLtIndex);
		else
			return simpleSIPuri(trimmedURI, 0, trimmedURI.length());
	}

	private static SIPuri fullSIPuri(String uri, int latestLtIndex) {
		FullSIPuri suri = new FullSIPuri();
		suri.str = uri;

		//*name<*@*:*> -> <idxName*name*idxNameEnd><idxUri<..>idxPortEnd>

		//analyze left element -> Name
		if (latestLtIndex == 0) {
			// A '<' at index 0 means there is no display name, so idxName equals idxNameEnd and
			// the name is empty.
			suri.idxName = 0;
			suri.idxNameEnd = 0;
			suri.idxUri = 1;
		} else {
			// A leading quote is skipped, then the loop walks back from '<' over quotes and
			// spaces; e.g. "\"Desk\" <sip:u@h>" gives idxName 1, idxNameEnd 5 and the name Desk.
			if (uri.charAt(0) == '"')
				suri.idxName = 1;
			else
				suri.idxName = 0;

			int i;
			for (i = latestLtIndex; i >= suri.idxName; i--) {
				if (uri.charAt(i - 1) == '"' || uri.charAt(i - 1) == ' ')
					;
				else
					break;
			}
			suri.idxNameEnd = i;
			suri.idxUri = latestLtIndex + 1;
		}

		//analyze right element -> Port End
		int i = uri.indexOf('>', suri.idxUri);
		if (i < 0)
			suri.idxPortEnd = uri.length();
		else
			suri.idxPortEnd = i;

		// a semicolon ends the uri part
		int j = uri.indexOf(';', 1);
		if (j > 0 && j < suri.idxPortEnd)
			suri.idxPortEnd = j;

		//SIP = "SIP" ":" [ userinfo ] hostport uri-parameters [ headers ]
		return parseSIPuri(suri, suri.idxUri, suri.idxPortEnd);
	}

	private static SIPuri simpleSIPuri(String uri, int idxUsr, int idxPortEnd) {
		SimpleSIPuri suri = new SimpleSIPuri();
		suri.str = uri;

		return parseSIPuri(suri, idxUsr, idxPortEnd);
	}

	/**
	 * @param suri SimpleSIPuri
	 * @param idxUsr int 0..
	 * @param idxPortEnd int 0..
	 * @return null if parse failed
	 */
	private static SIPuri parseSIPuri(SimpleSIPuri suri, int idxUsr, int idxPortEnd) {
		// Requiring four characters also keeps the "sip:" check below inside the span.
		if (idxPortEnd - idxUsr < 4) {
			return null;
		}
		final String uri = suri.str;

		//SIP
		if ((uri.charAt(idxUsr) == 's' || uri.charAt(idxUsr) == 'S') &&
			(uri.charAt(idxUsr + 1) == 'i' || uri.charAt(idxUsr + 1) == 'I') &&
			(uri.charAt(idxUsr + 2) == 'p' || uri.charAt(idxUsr + 2) == 'P') &&
			uri.charAt(idxUsr + 3) == ':') {
			// The scheme is matched case-insensitively and skipped; without it, the span is read
			// from its start.
			suri.idxUsr = idxUsr + 4;
		} else {
			suri.idxUsr = idxUsr;
		}

		//analyze left element -> User
		int iAt = uri.indexOf('@', suri.idxUsr);
		if (iAt < 0 || iAt > idxPortEnd) { //"sip:x.com?"
			suri.idxUserEnd = suri.idxUsr;
			suri.idxDomain = suri.idxUsr;
		} else {
			// The user runs up to '@' and the domain starts right after it.
			suri.idxUserEnd = iAt;
			suri.idxDomain = iAt + 1;
		}

		//analyze right element -> Port End
		{
			// hostport     = host [ ":" port ]
			int iColon = uri.indexOf(':', suri.idxDomain);// : port number
			int iSemicolon = uri.indexOf(';', suri.idxDomain);// ; uri parameters
			// The port end is pulled back to the first ';' or '>' after the domain.
			if (iSemicolon >=0 && iSemicolon < idxPortEnd) {
				idxPortEnd = iSemicolon;
			}
			int iAngleBracket = uri.indexOf('>', suri.idxDomain);// > end of uri
			if (iAngleBracket >=0 && iAngleBracket < idxPortEnd) {
				idxPortEnd = iAngleBracket;
			}

			int latestNextIndex = idxPortEnd;
			if (iColon < 0 || iColon > latestNextIndex) {
				suri.idxDomainEnd = latestNextIndex;
				suri.idxPort = latestNextIndex;
			} else {
				suri.idxDomainEnd = iColon;
				suri.idxPort = iColon + 1;
			}
			suri.idxPortEnd = latestNextIndex;

			//no user part and no dot in the domain -> treat it as the user
			if (iAt < 0 || iAt > latestNextIndex) {
				// E.g. "sip:100" gives user "100" and an empty domain.
				int iPoint = suri.str.indexOf('.', suri.idxDomain);
				if (iPoint < 0 || iPoint >= suri.idxDomainEnd) {
					suri.idxUserEnd = suri.idxDomainEnd;
					suri.idxDomain = suri.idxDomainEnd;
				}
			}
		}

		// The header part starts after '>', or at the end when there is none.
		suri.idxUriEnd = uri.indexOf('>', suri.idxPortEnd);
		// getParams spans idxPortEnd to idxUriEnd, and getHeaderParams spans from after '>' to the
		// end of the string.
		if (suri.idxUriEnd < 0) {
			suri.idxUriEnd = uri.length();
			suri.idxHeaderParam = suri.idxUriEnd;
		} else
			suri.idxHeaderParam = suri.idxUriEnd + 1;

		return suri;
	}

	abstract public String getName();

	abstract public String getUser();

	abstract public String getDomain();

	abstract public String getPort();

	/**
	 * @return 5060 if the port is empty or invalid.
	 */
	abstract public int getPortNumber();

	//TODO check value includes " ? " " = "
	abstract public String getParams();

	abstract public String getHeaderParams();

	private static class SimpleSIPuri extends SIPuri {
		/**
		 * Every idx field is an offset into str, with starts inclusive and ends exclusive.
		 */
		public String str;
		public int idxUsr;
		public int idxUserEnd;
		public int idxDomain;
		public int idxDomainEnd;
		public int idxPort;
		public int idxPortEnd;
		public int idxUriEnd;
		public int idxHeaderParam;

		SimpleSIPuri() {
		}

		public String getName() {
			return "";
		}

		public String getUser() {
			return str.substring(idxUsr, idxUserEnd);
		}

		public String getDomain() {
			return str.substring(idxDomain, idxDomainEnd);
		}

		public String getPort() {
			return str.substring(idxPort, idxPortEnd);
		}

		public int getPortNumber() {
			// Any parse exception also yields 5060.
			try {
				String strPort = getPort();
				if (strPort.length() <= 0)
					return 5060;
				else
					return StringUtil.parseInt(strPort);
			} catch (Exception e) {
				return 5060;
			}
		}

		//TODO check value includes " ? " " = "
		public String getParams() {
			return str.substring(idxPortEnd, idxUriEnd);
		}

		public String getHeaderParams() {
			return str.substring(idxHeaderParam);
		}
	}

	public static class FullSIPuri extends SimpleSIPuri {
		/**
		 * Offsets of the display name and of the first character after '<'; getName returns ""
		 * when the end precedes the start.
		 */
		public int idxName;
		public int idxNameEnd;
		public int idxUri;

		public FullSIPuri() {
			super();
		}

		public String getName() {
			if (idxNameEnd < idxName)
				return "";
			else
				return str.substring(idxName, idxNameEnd);
		}
	}
}
