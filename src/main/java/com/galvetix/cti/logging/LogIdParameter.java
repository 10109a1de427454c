/*
 * Builds a call-info parameter from two numbers, with and without a prefix; the separator and
 * prefix are public mutable statics, so changing them affects every later result.
 */
package com.galvetix.cti.logging;

import com.galvetix.pbx.fw.talker.CallInfoParameter;

public class LogIdParameter implements CallInfoParameter {

	static public String PREFIX = "lt-";
	static public String SEPARATOR = "-";

	protected final long pcid;
	protected final int pseq;

	public LogIdParameter(long pcid, int pseq) {
		this.pcid = pcid;
		this.pseq = pseq;
	}

	public String getParam() {
		// With the default statics, pcid 42 and pseq 3 give "lt-42-3".
		return PREFIX + pcid + SEPARATOR + pseq;
	}

	public String toString() {
		// Same numbers without the prefix, so the example above gives "42-3".
		return String.valueOf(pcid) + SEPARATOR + String.valueOf(pseq);
	}
}
