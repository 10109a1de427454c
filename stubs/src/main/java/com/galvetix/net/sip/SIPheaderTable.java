/* Stand-in for the maker's com.galvetix.net.sip library (not served by any registry):
 * the header fields of a SIP message (RFC 3261 §7.3), kept in order. Each field is addressed
 * by its display name and its lower-case key (the full name, so compact forms share the key
 * of their long form); a field read from the wire keeps the name it was written with. */
package com.galvetix.net.sip;

import java.util.ArrayList;
import java.util.List;

public class SIPheaderTable {
	/** One header line: name as written, lower-case key of the long form, value. */
	public static class Field {
		public String name;
		public String key;
		public String value;

		public Field(String name, String key, String value) {
			this.name = name;
			this.key = key;
			this.value = value;
		}
	}

	private static final String[][] COMPACT = {
		{ "i", "Call-ID" }, { "m", "Contact" }, { "e", "Content-Encoding" }, { "l", "Content-Length" },
		{ "c", "Content-Type" }, { "f", "From" }, { "s", "Subject" }, { "k", "Supported" }, { "t", "To" },
		{ "v", "Via" }, { "o", "Event" }, { "u", "Allow-Events" }, { "r", "Refer-To" }, { "b", "Referred-By" },
		{ "x", "Session-Expires" }, { "a", "Accept-Contact" }, { "j", "Reject-Contact" }, { "d", "Request-Disposition" },
		{ "y", "Identity" }, { "n", "Identity-Info" } };

	/** Headers whose value is a comma-separated list (RFC 3261 §7.3.1); getArray splits them. */
	private static final String[] LIST_HEADERS = { "via", "route", "record-route", "contact", "allow", "supported",
		"require", "proxy-require", "unsupported", "accept", "accept-encoding", "accept-language", "allow-events",
		"content-encoding", "in-reply-to", "path", "service-route", "p-asserted-identity", "history-info" };

	protected final List<Field> fields = new ArrayList<Field>();

	public SIPheaderTable() {
	}

	/** The lower-case key of a header name; compact forms map to their long form. */
	public static String toKey(String name) {
		String n = name.trim();
		if (n.length() == 1) {
			for (String[] c : COMPACT)
				if (c[0].equalsIgnoreCase(n))
					return c[1].toLowerCase();
		}
		return n.toLowerCase();
	}

	private static boolean isListHeader(String key) {
		for (String h : LIST_HEADERS)
			if (h.equals(key))
				return true;
		return false;
	}

	private static String str(Object v) {
		return v == null ? null : v.toString();
	}

	// ---- read ----

	/** The first field's value, or null. */
	public String get(String name) {
		return get(name, toKey(name));
	}

	public String get(String name, String key) {
		for (Field f : fields)
			if (f.key.equals(key))
				return f.value;
		return null;
	}

	/** Every value of the header, comma lists split into their items; null when absent. */
	public String[] getArray(String name, String key) {
		List<String> l = new ArrayList<String>();
		boolean split = isListHeader(key);
		for (Field f : fields) {
			if (!f.key.equals(key))
				continue;
			if (split)
				l.addAll(splitList(f.value));
			else
				l.add(f.value);
		}
		return l.isEmpty() ? null : l.toArray(new String[l.size()]);
	}

	public String[] getArray(String name) {
		return getArray(name, toKey(name));
	}

	/** Splits a header value at commas outside quotes and angle brackets. */
	public static List<String> splitList(String v) {
		List<String> l = new ArrayList<String>();
		int depth = 0, start = 0;
		boolean q = false;
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if (c == '"' && (i == 0 || v.charAt(i - 1) != '\\'))
				q = !q;
			else if (!q && c == '<')
				depth++;
			else if (!q && c == '>' && depth > 0)
				depth--;
			else if (!q && depth == 0 && c == ',') {
				String s = v.substring(start, i).trim();
				if (s.length() > 0)
					l.add(s);
				start = i + 1;
			}
		}
		String s = v.substring(start).trim();
		if (s.length() > 0)
			l.add(s);
		return l;
	}

	/** The topmost value of the header (the first item of a comma list), or null when absent. */
	public String getTop(String name, String key) {
		for (Field f : fields) {
			if (!f.key.equals(key))
				continue;
			List<String> items = splitList(f.value);
			if (!items.isEmpty())
				return items.get(0);
		}
		return null;
	}

	public boolean contains(String key) {
		for (Field f : fields)
			if (f.key.equals(key))
				return true;
		return false;
	}

	// ---- write ----

	/** Appends a field; a String[] value adds one field per item, other values by toString(). */
	public void add(String name, String key, Object value) {
		if (value == null)
			return;
		if (value instanceof String[]) {
			for (String s : (String[]) value)
				if (s != null)
					fields.add(new Field(name, key, s));
		} else {
			fields.add(new Field(name, key, str(value)));
		}
	}

	public void add(String name, String value) {
		String n = name.trim();
		add(n, toKey(n), value == null ? null : value.trim());
	}

	/**
	 * Inserts a field as the index-th of its header (0 = topmost, e.g. a new Via); without fields
	 * of that header, at that position in the whole table.
	 */
	public void add(int index, String name, String key, Object value) {
		if (value == null)
			return;
		if (value instanceof String[]) {
			String[] a = (String[]) value;
			for (int i = a.length - 1; i >= 0; i--)
				add(index, name, key, a[i]);
			return;
		}
		Field nf = new Field(name, key, str(value));
		int n = 0, last = -1;
		for (int i = 0; i < fields.size(); i++) {
			if (fields.get(i).key.equals(key)) {
				if (n == index) {
					fields.add(i, nf);
					return;
				}
				n++;
				last = i;
			}
		}
		if (last >= 0)
			fields.add(last + 1, nf);
		else
			fields.add(Math.max(0, Math.min(index, fields.size())), nf);
	}

	/** Sets the header to this single value (in place of the first field); null removes it. */
	public void replace(String name, String key, String value) {
		if (value == null) {
			remove(name, key);
			return;
		}
		int at = -1;
		for (int i = 0; i < fields.size(); i++) {
			if (fields.get(i).key.equals(key)) {
				if (at < 0) {
					at = i;
					fields.get(i).value = value;
				} else {
					fields.remove(i--);
				}
			}
		}
		if (at < 0)
			fields.add(new Field(name, key, value));
	}

	public void replace(String name, String value) {
		String n = name.trim();
		replace(n, toKey(n), value == null ? null : value.trim());
	}

	/** Adds an item to a comma-list header unless it is already there (case-insensitive). */
	public void update(String name, String key, String value) {
		if (value == null)
			return;
		for (Field f : fields) {
			if (!f.key.equals(key))
				continue;
			for (String s : splitList(f.value))
				if (s.equalsIgnoreCase(value.trim()))
					return;
		}
		for (Field f : fields) {
			if (f.key.equals(key)) {
				f.value = f.value.trim().length() == 0 ? value : f.value + ", " + value;
				return;
			}
		}
		fields.add(new Field(name, key, value));
	}

	public void update(String name, String value) {
		update(name, toKey(name), value);
	}

	/** Removes every field of the header. */
	public void remove(String name, String key) {
		for (int i = fields.size() - 1; i >= 0; i--)
			if (fields.get(i).key.equals(key))
				fields.remove(i);
	}

	public void remove(String name) {
		remove(name, toKey(name));
	}

	/**
	 * Removes the topmost value of the header (the first item of a comma list) and returns it,
	 * or null when absent; a proxy uses it to pop its Via from a response.
	 */
	public String removeTop(String name, String key) {
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			if (!f.key.equals(key))
				continue;
			List<String> items = splitList(f.value);
			if (items.size() <= 1) {
				fields.remove(i);
				return items.isEmpty() ? f.value : items.get(0);
			}
			StringBuilder sb = new StringBuilder();
			for (int j = 1; j < items.size(); j++) {
				if (j > 1)
					sb.append(", ");
				sb.append(items.get(j));
			}
			f.value = sb.toString();
			return items.get(0);
		}
		return null;
	}

	/**
	 * Sets the topmost value of the header (the first item of a comma list), keeping the field's
	 * name and the other items; adds the header when absent. A proxy marks the top Via so.
	 */
	public void replaceTop(String name, String key, String value) {
		for (Field f : fields) {
			if (!f.key.equals(key))
				continue;
			List<String> items = splitList(f.value);
			if (items.size() <= 1) {
				f.value = value;
				return;
			}
			StringBuilder sb = new StringBuilder(value);
			for (int j = 1; j < items.size(); j++)
				sb.append(", ").append(items.get(j));
			f.value = sb.toString();
			return;
		}
		fields.add(new Field(name, key, value));
	}

	public void clear() {
		fields.clear();
	}

	// ---- table ----

	public SIPheaderTable duplicate() {
		SIPheaderTable t = new SIPheaderTable();
		for (Field f : fields)
			t.fields.add(new Field(f.name, f.key, f.value));
		return t;
	}

	public int size() {
		return fields.size();
	}

	public Field getField(int i) {
		return fields.get(i);
	}

	/** "Name: value\r\n" for each field, in order. */
	public void write(StringBuilder sb) {
		for (Field f : fields)
			sb.append(f.name).append(": ").append(f.value).append("\r\n");
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}
}
