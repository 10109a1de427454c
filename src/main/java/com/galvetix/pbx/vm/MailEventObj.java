/*
 * Plain data holder for a voice-mail event: size, sender and recipient fields plus user info, with
 * a nested subclass adding subject and body text.
 */
package com.galvetix.pbx.vm;

import com.galvetix.util.event.EventObj;

import java.io.File;

/**
 * Event object for Voice Mail event.
 */
public class MailEventObj extends EventObj {

	public File f;
	public long lt;
	public long size;

	public String from;
	public String from_displayname;
	public String to;

	public Object userinfos;

	public static class MailEventObjeEx extends MailEventObj {
		public String subject;
		public String body;
	}

	public MailEventObj() {
		super(0, null);
	}

}
