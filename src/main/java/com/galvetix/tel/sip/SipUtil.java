/*
 * Static helpers that take the user part or bare URI out of SIP address strings such as "Bob
 * <sip:bob@host;tag=1>", and that turn dialled or caller strings into full sip: URIs by adding the
 * scheme and a fallback host. Parsing works by index: the start is just after '<', three
 * characters before the first ':', or 0, and the end is the first of a set of stop characters. A
 * colon as the fourth character is read as a three-letter scheme. getSIPUserFirstIndex and
 * getSIPUserLastIndex together mark out the user part inside one string.
 */
package com.galvetix.tel.sip;

import com.galvetix.str.StrParse;
import com.galvetix.str.StrUtil;
import com.galvetix.util.CharUtil;

public class SipUtil {
	/**
	 * Its length is how far getSIPUserFirstIndex skips past a found "sip:".
	 */
	final public static char [] SIP_PREFIX = "sip:".toCharArray();

	/**
	 * Characters besides letters and digits that isUser accepts; PW_CHAR plays the same part for
	 * isPw.
	 */
	public static String USERS_CHAR = "&=+$,;?/-_.!~*'()";
	public static String PW_CHAR = "-_.!~*'()&=+$,";

	/**
	 * Used by getUri as the end of the URI.
	 */
	final public static char[] CEP = ">? )\t\n".toCharArray(); // find uri's end
	final public static char[] CU1 = ";@>? )\t\n".toCharArray(); // SIPParse first
														// User
	final public static char[] CU = ">; ".toCharArray(); // find user's end

	/**
	 * With no "sip:", returns the text before the first '@', or the whole trimmed string; with
	 * "sip:", returns the text from after the prefix up to '@' or the end, e.g. "<sip:bob@host>"
	 * gives "bob>"'s prefix part "bob".
	 */
	public static String getSipUser(String fullUri) {
		if (fullUri == null) {
			return "";
		} else {
			fullUri = fullUri.trim();
		}

		int index = fullUri.indexOf("sip:");
		if (index < 0) {
			int index2 = fullUri.indexOf('@');
			if (index2 >= 0) {
				return fullUri.substring(0, index2);
			}
			return fullUri;
		} else {
			// A prefix at position 0 is handled like one that follows a space or '<'.
			char c = (index == 0) ? ' ' : fullUri.charAt(index - 1);
			if (c == ' ' || c == '<') {
				// Only a prefix at the start or after ' ' or '<' searches for '@' after the
				// prefix; otherwise the first '@' anywhere is used.
				int index2 = fullUri.indexOf('@', index + 4);
				if (index2 < 0) {
					return fullUri.substring(index + 4);
				}
				return fullUri.substring(index + 4, index2);
			}
			int index2 = fullUri.indexOf('@');
			if (index2 < 0) {
				return fullUri.substring(index + 4);
			}
			return fullUri.substring(index + 4, index2);
		}
	}

	/**
	 * Returns "" when there is no '@', unlike sipurlToUser, which then returns everything after
	 * the scheme.
	 */
	public static String sipurlWithDomainToUser(String sipurl) {
		if (sipurl == null || sipurl.length() == 0) {
			return "";
		}
		// Any three-character scheme is accepted here, since only charAt(3) is checked.
		if ((sipurl.length() > 4) && (sipurl.charAt(3) == ':')) {
			// sip:user@hostname
			int index = sipurl.indexOf('@');
			if (index < 0) {
				return "";
			}
			return sipurl.substring(4, index);
		}
		int index = sipurl.indexOf('@');
		if (index < 0) {
			return "";
		}
		return sipurl.substring(0, index);
	}

	public static String sipurlToUser(String sipurl) {
		if (sipurl == null || sipurl.length() == 0) {
			return "";
		}
		if ((sipurl.length() > 4) && (sipurl.charAt(3) == ':')) {
			// sip:user@hostname
			int index = sipurl.indexOf('@');
			if (index < 0) {
				return sipurl.substring(4);
			}
			return sipurl.substring(4, index);
		}
		int index = sipurl.indexOf('@');
		if (index < 0) {
			return sipurl;
		}
		return sipurl.substring(0, index);
	}

	/**
	 * Example: "Bob <sip:bob@host;tag=1>" starts at 5, ends at '>', is cut at the ';' after '@',
	 * and gives "sip:bob@host"; "bob@host" gets "sip:" added.
	 */
	public static String getUri(String str) {
		if (str == null) {
			return null;
		}
		int index;
		str = str.trim();
		int len = str.length();
		if (len == 0) {
			return null;
		}
		index = str.indexOf('<');
		if (index >= 0) {
			index++;
		} else {
			// Backs up three characters from the first ':' so that a scheme such as "sip" is
			// included; a negative result means there is none and parsing starts at 0.
			index = str.indexOf(':') - 3;
			if (index < 0) {
				if (index < 0) {
					index = 0;
				}
			}
		}
		int len1 = StrUtil.indexOfOneOf(str, CEP, index);
		if (len1 < 0) {
			len1 = len;
		}
		// A ';' is looked for after '@' when '@' lies inside the URI, so parameters after the host
		// are cut off.
		int index2 = str.indexOf('@', index);
		if (index2 > 0 && index2 < len1) {
			index2 = str.indexOf(';', index2);
		} else {
			index2 = str.indexOf(';', index);
		}
		if ((index2 > 0) && (index2 < len1)) {
			len1 = index2;
		}
		if ((index + 4 < len1) && (str.charAt(index + 3) == ':')) {
			// sip:user@hostname
			return str.substring(index, len1);
		}
		StringBuffer sb = new StringBuffer(4 + len1 - index);
		sb.append("sip:");
		sb.append(str.substring(index, len1));
		return sb.toString();
	}

	/**
	 * Example: "sip:bob@host" starts at 0, stops at '@' (7) from CU1, skips the four scheme
	 * characters, and returns "bob".
	 */
	public static String getUserInUri(String str) {
		if (str == null) {
			return null;
		}
		int index;
		str = str.trim();
		int len = str.length();
		if (len == 0) {
			return null;
		}
		index = StrParse.indexOf(str, '<', 0);
		if (index >= 0) {
			index++;
		} else {
			index = str.indexOf(':') - 3;
			if (index < 0) {
				if (index < 0) {
					index = 0;
				}
			}
		}
		int len1 = StrUtil.indexOfOneOf(str, CU1, index);
		if (len1 < 0) {
			len1 = len;
		}
		if ((index + 3 < len1) && (str.charAt(index + 3) == ':')) {
			// sip:user@hostname
			index += 4; // "sip:"
		}
		return str.substring(index, len1);
	}

	public static String formatSipurlToEtcForCall(String sipurl, String hostname) {
		int index;

		sipurl = sipurl.trim();

		index = StrParse.indexOf(sipurl, '<', 0);
		if (index >= 0) {
			if (sipurl.indexOf('>', index) < 0) {
				return sipurl + '>';
			}
			return sipurl;
		}
		StringBuffer sb = new StringBuffer(sipurl.length() + 20);

		int atIndex = sipurl.indexOf('@');
		if ((atIndex < 0) && (sipurl.indexOf('.') < 0)) {
			if ((sipurl.length() >= 4) && (sipurl.charAt(3) == ':')) {
				// sip:user@hostname
				sb.append('<');
				sb.append(sipurl);
			} else {
				// user
				sb.append("<sip:");
				sb.append(sipurl);
			}
			sb.append('@');
			sb.append(hostname);
			sb.append('>');
			return sb.toString();
		}
		if ((sipurl.length() >= 4) && (sipurl.charAt(3) == ':')) {
			// sip:user@hostname
			if (atIndex == sipurl.length() - 1) {
				// sip:user@
				sb.append('<');
				sb.append(sipurl);
				sb.append(hostname);
				sb.append('>');
				return sb.toString();
			}
			sb.append('<');
			sb.append(sipurl);
			sb.append('>');
			return sb.toString();
		}
		// user@hostname
		if (atIndex == sipurl.length() - 1) {
			// user@
			sb.append("<sip:");
			sb.append(sipurl);
			sb.append(hostname);
			sb.append('>');
			return sb.toString();
		}
		// user@hostname
		sb.append("<sip:");
		sb.append(sipurl);
		sb.append('>');
		return sb.toString();
	}

	/**
	 * Null, empty or unparseable input becomes "sip:anonymous@" plus uaClient.uriProxy. A URI that
	 * parses with a domain is returned as normalised, not rebuilt. Only an empty domain leads to
	 * rebuilding it with uriProxy, keeping display name, user, port and params.
	 */
	public static String formatSipurlFromEtcForCall(String sipurlString,
			SipClient uaClient) {
		if (sipurlString == null) {
			return "sip:anonymous@" + uaClient.uriProxy;
		}
		String sipuri = sipurlString.trim();
		int len = sipuri.length();
		if (len == 0) {
			return "sip:anonymous@" + uaClient.uriProxy;
		}
		// Adds "sip:" only when it appears nowhere in the string, and "@proxy" only when there is
		// no '@', before parsing.
		if (sipuri.indexOf("sip:") < 0) {
			sipuri = "sip:" + sipuri;
		}
		if (sipuri.indexOf('@') < 0) {
			sipuri += '@' + uaClient.uriProxy;
		}

		boolean isNull = false;
		SIPuri uri = SIPuri.toURI(sipuri);
		if (uri == null) {
			return "sip:anonymous@" + uaClient.uriProxy;
		}
		String domain = uri.getDomain();
		if (domain.length() == 0) {
			domain = uaClient.uriProxy;
			isNull = true;
		}
		String dispname = uri.getName();
		if (isNull == false) {
			return sipuri;
		}
		StringBuffer sb = new StringBuffer(len + 10);
		if (dispname.length() > 0)
		{
			sb.append('\"');
			sb.append(dispname);
			sb.append("\" ");
		}
		sb.append("<sip:");
		sb.append(uri.getUser());
		sb.append('@');
		sb.append(domain);
		String port = uri.getPort();
		if (port.length() > 0) {
			sb.append(':');
			sb.append(port);
		}
		sb.append(uri.getParams());
		sb.append('>');
		return sb.toString();
	}

	/**
	 * Same as the SipClient overload, but hostname stands in for uriProxy.
	 */
	public static String formatSipurlFromEtcForCall(String sipurlString,
			String hostname) {
		if (sipurlString == null) {
			return "sip:anonymous@" + hostname;
		}
		String sipuri = sipurlString.trim();
		int len = sipuri.length();
		if (len == 0) {
			return "sip:anonymous@" + hostname;
		}
		if (sipuri.indexOf("sip:") < 0) {
			sipuri = "sip:" + sipuri;
		}
		if (sipuri.indexOf('@') < 0) {
			sipuri += '@' + hostname;
		}

		// isNull is set only when the parsed domain is empty; then the URI is rebuilt with
		// hostname below.
		boolean isNull = false;
		SIPuri uri = SIPuri.toURI(sipuri);
		if (uri == null) {
			return "sip:anonymous@" + hostname;
		}
		if (uri.getDomain().length() == 0) {
			isNull = true;
		}

		String dispname = uri.getName();
		if (isNull == false) {
			return sipuri;
		}
		StringBuffer sb = new StringBuffer(len + 10);
		if (dispname.length() > 0)
		{
			sb.append('\"');
			sb.append(dispname);
			sb.append("\" ");
		}
		sb.append("<sip:");
		sb.append(uri.getUser());
		sb.append('@');
		sb.append(hostname);
		String port = uri.getPort();
		if (port.length() > 0) {
			sb.append(':');
			sb.append(port);
		}
		sb.append(uri.getParams());
		sb.append('>');
		return sb.toString();
	}

	/**
	 * Returns "" for strings shorter than four characters, adds "sip:" when the fourth character
	 * is not ':', and replaces any other three-letter scheme, e.g. "tel:100" becomes "sip:100".
	 */
	public static String formatUri(String string) {
		if (string.length() < 4)
			return "";
		if (string.charAt(3) != ':')
			return "sip:" + string;
		if (!string.startsWith("sip"))
			return "sip" + string.substring(3);
		return string;
	}

	public static boolean isUser(String s) {
		// A character passes if the superclass check accepts it or it is in USERS_CHAR;
		// CharUtil.checkAllTrue applies this to s.
		class Check extends CharUtil.CharCheckHalfLetterOrDigit {
			public boolean check(char c) {
				if (super.check(c)) {
					return true;
				}
				if (USERS_CHAR.indexOf(c) >= 0) {
					return true;
				}
				return false;
			}
		}
		return CharUtil.checkAllTrue(s, new Check());
	}

	public static boolean isPw(String s) {
		class Check extends CharUtil.CharCheckHalfLetterOrDigit {
			public boolean check(char c) {
				if (super.check(c)) {
					return true;
				}
				if (PW_CHAR.indexOf(c) >= 0) {
					return true;
				}
				return false;
			}
		}
		return CharUtil.checkAllTrue(s, new Check());
	}

	/**
	 * Returns the index where the user starts, e.g. 5 for "<sip:bob@h>", or -1 for null or empty
	 * input or when the index reaches the end.
	 */
	public static int getSIPUserFirstIndex(String str) {
		int stindex = 0;

		if ((str == null) || (str.length() == 0))
			return -1;
		stindex = StrParse.indexOf(str, '<', stindex);
		if (stindex < 0) {
			stindex = 0;
		} else {
			stindex++;
		}

		int index = str.indexOf("sip:", stindex);
		if (index < 0) {
			// Without "sip:", skips leading spaces after '<' or from the start.
			for (index = stindex; index < str.length() && str.charAt(index) == ' '; index++)
				;
		} else {
			index += SIP_PREFIX.length;
		}
		if (index == str.length())
			return -1;
		return index;
	}

	/**
	 * The end is the first CU character from stindex, or the length; an earlier '@' takes its
	 * place, so "<sip:bob@h>" from 5 gives 8 and the user "bob".
	 */
	public static int getSIPUserLastIndex(String str, int stindex) {
		int len = StrUtil.indexOfOneOf(str, CU, stindex);
		if (len < 0) {
			len = str.length();
		}
		int index = str.indexOf('@', stindex);
		if ((index >= 0) && (index < len)) {
			return index;
		}
		return len;
	}

}
