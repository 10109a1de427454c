/*
 * Holds one outbound call's target, caller and call parameters in final public fields and returns
 * them through the Contact accessors.
 */
package com.galvetix.pbx.callcenter.plugin;

import com.galvetix.pbx.fw.CallParameter;

public class SimpleContact implements Contact {
	public final CallParameter cp;
	public final String from;
	public final String to;

	public SimpleContact(CallParameter cp, String from, String to) {
		this.cp = cp;
		this.from = from;
		this.to = to;
	}

	public CallParameter getCallParameter() {
		return cp;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}
}
