/* Stand-in for the maker's com.galvetix.net.content library (not served by any registry):
 * the lines of one SDP description (RFC 4566 §5), session level or one media, each kept as
 * written ("a=rtpmap:0 PCMU/8000"). A type letter ('c', or "c") addresses the value after
 * "c="; a longer key ("a=crypto:") addresses whole lines starting with it. */
package com.galvetix.net.content.application.sdp;

import java.util.ArrayList;
import java.util.List;

public class SdpDescription {
	protected List<String> lines = new ArrayList<String>();

	public SdpDescription() {
	}

	/** Appends a line "x=value". */
	public void add(String line) {
		if (line != null)
			lines.add(line);
	}

	/** Appends a line of type c; value may be the bare value or the whole "c=..." line. */
	public void addValue(char c, String value) {
		add(toLine(c, value));
	}

	protected static String toLine(char c, String value) {
		if (value.length() >= 2 && value.charAt(0) == c && value.charAt(1) == '=')
			return value;
		return c + "=" + value;
	}

	/** A one-letter key ("m") means that type; anything else is a line prefix. */
	private static boolean isType(String key) {
		return key.length() == 1;
	}

	public Object get(int i) {
		return lines.get(i);
	}

	public int size() {
		return lines.size();
	}

	public void remove(int i) {
		lines.remove(i);
	}

	/** Value (after "c=") of the first line of type c, or null. */
	public String getValue(char c) {
		for (String l : lines)
			if (l.length() >= 2 && l.charAt(0) == c && l.charAt(1) == '=')
				return l.substring(2);
		return null;
	}

	/** For a type letter as getValue(char); else the first whole line starting with key, or null. */
	public String getValue(String key) {
		if (isType(key))
			return getValue(key.charAt(0));
		for (String l : lines)
			if (l.startsWith(key))
				return l;
		return null;
	}

	/** Whole lines starting with key (values for a type letter); empty when none. */
	public String[] getValueArry(String key) {
		List<String> r = new ArrayList<String>();
		boolean t = isType(key);
		for (String l : lines) {
			if (t) {
				if (l.length() >= 2 && l.charAt(0) == key.charAt(0) && l.charAt(1) == '=')
					r.add(l.substring(2));
			} else if (l.startsWith(key))
				r.add(l);
		}
		return r.toArray(new String[r.size()]);
	}

	/** Sets the first line of type c (value or whole line), adding it when absent. */
	public void replaceValue(char c, String value) {
		String nl = toLine(c, value);
		for (int i = 0; i < lines.size(); i++) {
			String l = lines.get(i);
			if (l.length() >= 2 && l.charAt(0) == c && l.charAt(1) == '=') {
				lines.set(i, nl);
				changed(nl);
				return;
			}
		}
		lines.add(nl);
		changed(nl);
	}

	/** As replaceValue(char) for a type letter; else replaces the first line starting with key. */
	public void replaceValue(String key, String line) {
		if (isType(key)) {
			replaceValue(key.charAt(0), line);
			return;
		}
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).startsWith(key)) {
				lines.set(i, line);
				changed(line);
				return;
			}
		}
		lines.add(line);
		changed(line);
	}

	/** Hook for a changed line (a media description follows its m line). */
	protected void changed(String line) {
	}

	/** Removes every line of type c. */
	public void removeValue(char c) {
		for (int i = lines.size() - 1; i >= 0; i--) {
			String l = lines.get(i);
			if (l.length() >= 2 && l.charAt(0) == c && l.charAt(1) == '=')
				lines.remove(i);
		}
	}

	/** As removeValue(char) for a type letter; else removes every line starting with key. */
	public void removeValue(String key) {
		if (isType(key)) {
			removeValue(key.charAt(0));
			return;
		}
		for (int i = lines.size() - 1; i >= 0; i--)
			if (lines.get(i).startsWith(key))
				lines.remove(i);
	}

	protected void copyLinesTo(SdpDescription d) {
		d.lines.addAll(lines);
	}

	public SdpDescription duplicate() {
		SdpDescription d = new SdpDescription();
		copyLinesTo(d);
		return d;
	}

	/** The lines, each ended by CRLF. */
	public void write(StringBuilder sb) {
		for (String l : lines)
			sb.append(l).append("\r\n");
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}
}
