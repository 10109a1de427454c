package com.galvetix.pbx.callcenter.plugin;

import com.galvetix.pbx.fw.CallParameter;

/**
 * Contact handed out by TestList; it has no call parameter and keeps the result that
 * TestList.setResult stores in it.
 */
public class TestContact implements Contact {
	public final String from;
	public final String to;
	/**
	 * Stay at these defaults until TestList.setResult stores a result in this contact.
	 */
	public short responseCode = 0;
	public boolean isBeforeTalking = false;
	public boolean isOtherDisconnect = false;

	public TestContact(String from, String to) {
		this.from = from;
		this.to = to;
	}

	/**
	 * Always null: a TestList contact carries no call parameter, so callers must cope with a
	 * missing one.
	 */
	public CallParameter getCallParameter() {
		return null;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}
}
