/* Stand-in for the maker's com.galvetix.util library (not served by any registry): operations on
 * Properties. "Number entries" are groups of keys <prefix><N><ext>..., numbered from a start
 * index without gaps, such as phonetype1.name, phonetype1.attrib, phonetype2.name. */
package com.galvetix.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class PropertiesUtil {

	/** Properties read from text in .properties form. */
	public static Properties parse(String text) {
		Properties p = new Properties();
		if (text == null) return p;
		try {
			p.load(new StringReader(text));
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		return p;
	}

	public static Properties loadPropertiesNullIfNotExist(String path) {
		return Util.loadPropertiesNullIfNotExist(path);
	}

	public static void saveProperties(String path, Properties p, String header) {
		Util.saveProperties(path, p, header);
	}

	// ---- prefixes

	/** Copies the entries of src whose key starts with prefix; with removePrefix without it. */
	public static void putPrefixEntries(Properties dst, Properties src, String prefix, boolean removePrefix) {
		putPrefixEntries(dst, src, prefix, removePrefix, true);
	}

	/** As above; without overwrite the entries dst already has are kept. */
	public static void putPrefixEntries(Properties dst, Properties src, String prefix, boolean removePrefix, boolean overwrite) {
		if (dst == null || src == null) return;
		for (Iterator it = src.stringPropertyNames().iterator(); it.hasNext();) {
			String k = (String) it.next();
			if (!k.startsWith(prefix)) continue;
			String nk = removePrefix ? k.substring(prefix.length()) : k;
			if (!overwrite && dst.getProperty(nk) != null) continue;
			dst.setProperty(nk, src.getProperty(k));
		}
	}

	/** Copies the entries of src whose key starts with oldPrefix, the prefix changed to newPrefix. */
	public static void putPrefixEntries(Properties dst, Properties src, String newPrefix, String oldPrefix) {
		for (Iterator it = src.stringPropertyNames().iterator(); it.hasNext();) {
			String k = (String) it.next();
			if (k.startsWith(oldPrefix)) dst.setProperty(newPrefix + k.substring(oldPrefix.length()), src.getProperty(k));
		}
	}

	/** Copies every entry of src into dst with prefix put before its key. */
	public static void putEntriesWithAddingPrefix(Properties dst, Properties src, String prefix) {
		for (Iterator it = src.stringPropertyNames().iterator(); it.hasNext();) {
			String k = (String) it.next();
			dst.setProperty(prefix + k, src.getProperty(k));
		}
	}

	public static void removePrefixEntries(Properties p, String prefix) {
		for (Iterator it = p.keySet().iterator(); it.hasNext();) {
			Object k = it.next();
			if (k instanceof String && ((String) k).startsWith(prefix)) it.remove();
		}
	}

	// ---- number entries

	/** The N (from start) where <prefix><N><key> equals value; -1 when none. */
	public static int lookupNumberEntries(Properties p, String prefix, String key, String value, int start) {
		for (int n = start;; n++) {
			String v = p.getProperty(prefix + n + key);
			if (v == null) return -1;
			if (v.equals(value)) return n;
		}
	}

	/** The first N (from start) with no <prefix><N><key>. */
	public static int getNextOfLastNumberEntries(Properties p, String prefix, String key, int start) {
		int n = start;
		while (p.getProperty(prefix + n + key) != null) n++;
		return n;
	}

	/** The number of the key when it has the form <prefix><N><ext>..., else -1. */
	private static int numberOf(String k, String prefix, String ext) {
		if (!k.startsWith(prefix)) return -1;
		int i = prefix.length(), j = i;
		while (j < k.length() && Character.isDigit(k.charAt(j))) j++;
		if (j == i || !k.startsWith(ext, j)) return -1;
		try {
			return Integer.parseInt(k.substring(i, j));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String rest(String k, String prefix) {
		int j = prefix.length();
		while (j < k.length() && Character.isDigit(k.charAt(j))) j++;
		return k.substring(j);
	}

	/** Moves the entries numbered from n on up by 'by' (down for a negative by). */
	public static void shiftLargerOrEqualNumberEntries(Properties p, String prefix, int n, String ext, int by) {
		Properties moved = new Properties();
		for (Iterator it = new ArrayList(p.keySet()).iterator(); it.hasNext();) {
			Object o = it.next();
			if (!(o instanceof String)) continue;
			String k = (String) o;
			int num = numberOf(k, prefix, ext);
			if (num < n) continue;
			moved.setProperty(prefix + (num + by) + rest(k, prefix), p.getProperty(k));
			p.remove(k);
		}
		p.putAll(moved);
	}

	/** Takes out the entries of number n (returned with their keys) and moves later ones down. */
	public static Properties pullAndShiftNumberEntries(Properties p, String prefix, int n, String ext) {
		Properties pulled = new Properties();
		for (Iterator it = new ArrayList(p.keySet()).iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof String && numberOf((String) o, prefix, ext) == n) {
				pulled.setProperty((String) o, p.getProperty((String) o));
				p.remove(o);
			}
		}
		shiftLargerOrEqualNumberEntries(p, prefix, n + 1, ext, -1);
		return pulled;
	}

	public static void removeAndShiftNumberEntries(Properties p, String prefix, int n, String ext) {
		pullAndShiftNumberEntries(p, prefix, n, ext);
	}

	/** Exchanges the entries of numbers a and b. */
	public static void swapNumberEntries(Properties p, String prefix, int a, int b, String ext) {
		Properties pa = new Properties(), pb = new Properties();
		for (Iterator it = new ArrayList(p.entrySet()).iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if (!(e.getKey() instanceof String)) continue;
			String k = (String) e.getKey();
			int num = numberOf(k, prefix, ext);
			if (num == a) {
				pa.put(rest(k, prefix), e.getValue());
				p.remove(k);
			} else if (num == b) {
				pb.put(rest(k, prefix), e.getValue());
				p.remove(k);
			}
		}
		putEntriesWithAddingPrefix(p, pa, prefix + b);
		putEntriesWithAddingPrefix(p, pb, prefix + a);
	}
}
