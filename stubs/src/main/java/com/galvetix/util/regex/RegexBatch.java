/* Stand-in for the maker's com.galvetix.util.regex library (not served by any registry): a list
 * of rewrite rules read from text. Each line "regex<TAB>replacement" is a rule; blank lines and
 * lines starting with '#' are skipped; a line "@key=value" sets a named value. execute() returns
 * the replacement of the first rule whose regex matches the whole input ($1.. refer to its
 * groups), or null when none matches. */
package com.galvetix.util.regex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexBatch {

	public final String name;
	private final ArrayList patterns = new ArrayList();
	private final ArrayList replacements = new ArrayList();
	private final HashMap values = new HashMap();

	public RegexBatch(String name, String text) {
		this.name = name;
		String[] lines = (text == null ? "" : text).split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (line.trim().length() == 0 || line.trim().startsWith("#")) continue;
			if (line.startsWith("@")) {
				int eq = line.indexOf('=');
				if (eq > 0) {
					values.put(line.substring(1, eq).trim(), line.substring(eq + 1).trim());
					continue;
				}
			}
			int tab = line.indexOf('\t');
			String p = tab < 0 ? line.trim() : line.substring(0, tab);
			String r = tab < 0 ? "" : line.substring(tab + 1).trim();
			patterns.add(Pattern.compile(p));
			replacements.add(r);
		}
	}

	public String execute(String input) {
		if (input == null) return null;
		for (int i = 0; i < patterns.size(); i++) {
			Matcher m = ((Pattern) patterns.get(i)).matcher(input);
			if (m.matches()) {
				StringBuffer sb = new StringBuffer();
				m.appendReplacement(sb, (String) replacements.get(i));
				return sb.toString();
			}
		}
		return null;
	}

	/** The number of rules. */
	public int size() {
		return patterns.size();
	}

	/** The value of an "@key=value" line, null when absent. */
	public String getValue(String key) {
		return (String) values.get(key);
	}

	public String toString() {
		return "RegexBatch[" + name + ";" + patterns.size() + " rules]";
	}
}
