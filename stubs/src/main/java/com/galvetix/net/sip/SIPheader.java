/* Stand-in for the maker's com.galvetix.net.sip library (not served by any registry):
 * method codes and reason phrases of SIP (RFC 3261 §21 and the extensions the PBX meets).
 * A method code is the hash of the method name, as SIPpacket.hashrequest holds it. */
package com.galvetix.net.sip;

public class SIPheader {
	public static final int REQ_INVITE = "INVITE".hashCode();
	public static final int REQ_ACK = "ACK".hashCode();
	public static final int REQ_BYE = "BYE".hashCode();
	public static final int REQ_CANCEL = "CANCEL".hashCode();
	public static final int REQ_OPTIONS = "OPTIONS".hashCode();
	public static final int REQ_REGISTER = "REGISTER".hashCode();
	public static final int REQ_INFO = "INFO".hashCode();
	public static final int REQ_PRACK = "PRACK".hashCode();
	public static final int REQ_UPDATE = "UPDATE".hashCode();
	public static final int REQ_SUBSCRIBE = "SUBSCRIBE".hashCode();
	public static final int REQ_NOTIFY = "NOTIFY".hashCode();
	public static final int REQ_REFER = "REFER".hashCode();
	public static final int REQ_MESSAGE = "MESSAGE".hashCode();
	public static final int REQ_PUBLISH = "PUBLISH".hashCode();
	public static final int REQ_MANAGEMENT = "MANAGEMENT".hashCode();

	public SIPheader() {
	}

	/** The method code of a method name (see SIPpacket.hashrequest). */
	public static int toRequestCode(String method) {
		return method == null ? 0 : method.toUpperCase().hashCode();
	}

	/** The reason phrase of a status code; "" for an unknown one. */
	public static String getResponsePhrase(int code) {
		switch (code) {
		case 100: return "Trying";
		case 180: return "Ringing";
		case 181: return "Call Is Being Forwarded";
		case 182: return "Queued";
		case 183: return "Session Progress";
		case 199: return "Early Dialog Terminated";
		case 200: return "OK";
		case 202: return "Accepted";
		case 204: return "No Notification";
		case 300: return "Multiple Choices";
		case 301: return "Moved Permanently";
		case 302: return "Moved Temporarily";
		case 303: return "See Other";
		case 305: return "Use Proxy";
		case 380: return "Alternative Service";
		case 400: return "Bad Request";
		case 401: return "Unauthorized";
		case 402: return "Payment Required";
		case 403: return "Forbidden";
		case 404: return "Not Found";
		case 405: return "Method Not Allowed";
		case 406: return "Not Acceptable";
		case 407: return "Proxy Authentication Required";
		case 408: return "Request Timeout";
		case 410: return "Gone";
		case 412: return "Conditional Request Failed";
		case 413: return "Request Entity Too Large";
		case 414: return "Request-URI Too Long";
		case 415: return "Unsupported Media Type";
		case 416: return "Unsupported URI Scheme";
		case 417: return "Unknown Resource-Priority";
		case 420: return "Bad Extension";
		case 421: return "Extension Required";
		case 422: return "Session Interval Too Small";
		case 423: return "Interval Too Brief";
		case 428: return "Use Identity Header";
		case 429: return "Provide Referrer Identity";
		case 433: return "Anonymity Disallowed";
		case 436: return "Bad Identity-Info";
		case 437: return "Unsupported Certificate";
		case 438: return "Invalid Identity Header";
		case 439: return "First Hop Lacks Outbound Support";
		case 470: return "Consent Needed";
		case 480: return "Temporarily Unavailable";
		case 481: return "Call/Transaction Does Not Exist";
		case 482: return "Loop Detected";
		case 483: return "Too Many Hops";
		case 484: return "Address Incomplete";
		case 485: return "Ambiguous";
		case 486: return "Busy Here";
		case 487: return "Request Terminated";
		case 488: return "Not Acceptable Here";
		case 489: return "Bad Event";
		case 491: return "Request Pending";
		case 493: return "Undecipherable";
		case 494: return "Security Agreement Required";
		case 500: return "Server Internal Error";
		case 501: return "Not Implemented";
		case 502: return "Bad Gateway";
		case 503: return "Service Unavailable";
		case 504: return "Server Time-out";
		case 505: return "Version Not Supported";
		case 513: return "Message Too Large";
		case 580: return "Precondition Failure";
		case 600: return "Busy Everywhere";
		case 603: return "Decline";
		case 604: return "Does Not Exist Anywhere";
		case 606: return "Not Acceptable";
		default: return "";
		}
	}
}
