/* Stand-in for the maker's com.galvetix.util library (not served by any registry): picks the text
 * for a language out of a multi-language text "en:Name|ja:Namae" (the part for lang, else the
 * first part without its prefix); any other text is returned unchanged. */
package com.galvetix.util;

public class LocalizationUtil {

	public static String toStr(String text, String lang) {
		if (text == null || text.indexOf('|') < 0) return text;
		String[] parts = StringUtil.separateToArray(text, '|');
		String first = null;
		for (int i = 0; i < parts.length; i++) {
			int c = parts[i].indexOf(':');
			if (c < 0) return text;
			String body = parts[i].substring(c + 1);
			if (first == null) first = body;
			if (lang != null && parts[i].substring(0, c).trim().equalsIgnoreCase(lang)) return body;
		}
		return first;
	}
}
