/* Stand-in for the maker's com.galvetix.telephony library (not served by any registry): one DTMF
 * digit as an RFC 4733 event code (0-9, 10 '*', 11 '#', 12-15 'A'-'D') with its duration in ms;
 * srctype 1 marks a digit received as an RTP telephone-event. The native media library reads the
 * int fields code and duration. */
package com.galvetix.telephony;

public class Dtmf {

	private static final String CHARS = "0123456789*#ABCD";

	public int code;

	public int duration = 100;

	public int srctype = 0;

	public Dtmf(int code) {
		this.code = code;
	}

	public Dtmf(int code, int duration) {
		this.code = code;
		this.duration = duration;
	}

	/** The event code of a digit character, -1 for any other character. */
	public static int toDtmfCode(char c) {
		return CHARS.indexOf(Character.toUpperCase(c));
	}

	public char toChar() {
		return code >= 0 && code < CHARS.length() ? CHARS.charAt(code) : '?';
	}

	public String toString() {
		return String.valueOf(toChar());
	}
}
