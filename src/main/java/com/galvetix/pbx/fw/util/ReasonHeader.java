/*
 * Extracts the pin parameter from a Reason header string. The shared pattern is compiled once by
 * initStatic using double-checked locking. The constructor runs initStatic, so ptnPIN is set
 * before getPinCode locks on it.
 */
package com.galvetix.pbx.fw.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReasonHeader {

	public final String header;

	public ReasonHeader(String reasonHeader) {
		initStatic();
		this.header = reasonHeader;
	}
	
	
	/**
	 * Returns trimmed group 2, or null when there is no match. For example, "cause=200; pin=1234"
	 * gives "1234". The pin must follow the start of the string or a semicolon.
	 */
	public String getPinCode() {
		synchronized (ReasonHeader.ptnPIN) {
			Matcher matcher = ReasonHeader.ptnPIN.matcher(header);
			if (matcher.matches()) {
				String val = matcher.group(2);
				if (val != null) {
					val = val.trim();
				}
				return val;
			}
			return null;
		}
	}

	
	protected static void initStatic() {
		if(ptnPIN != null) {
			return;
		}
		synchronized (ReasonHeader.class) {
			if(ptnPIN == null) {
				ptnPIN = Pattern.compile("(^|^.*;)\\s*pin=\"?([\\w*#]+)\"?;?.*$");			
			}
		}
		
	}

	public static Pattern ptnPIN = null;
	



	
	public static void main(String[] args) {
		ReasonHeader header = new ReasonHeader("Reason: SIP ;cause=200 ; pin=2005\"");
		System.out.println(header.getPinCode());
		System.out.println("fin.");
		System.exit(0);
	}
	
}
