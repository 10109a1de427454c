/* Stand-in for the maker's com.galvetix.common library (not served by any registry): the settings
 * of the SIP stack and server, a Properties read from a file or given directly. Flags accept
 * on/off, true/false, yes/no and 1/0. */
package com.galvetix.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Envrnmt {

	public Properties pr;

	/** Reads the properties file; throws when it cannot be read. */
	public Envrnmt(String filename) throws IOException {
		pr = new Properties();
		InputStream in = new FileInputStream(filename);
		try {
			pr.load(in);
		} finally {
			in.close();
		}
	}

	/** Works on a copy of the given properties. */
	public Envrnmt(Properties p) {
		pr = new Properties();
		if (p != null) pr.putAll(p);
	}

	public Envrnmt duplicate() {
		return new Envrnmt(pr);
	}

	public String getStr(String key) {
		String v = pr.getProperty(key);
		return v == null ? null : v.trim();
	}

	public String getStr(String key, String def) {
		String v = getStr(key);
		return v == null ? def : v;
	}

	public void setStr(String key, String value) {
		if (value == null) {
			pr.remove(key);
		} else {
			pr.setProperty(key, value);
		}
	}

	public int getInt(String key, int def) {
		String v = getStr(key);
		if (v == null) return def;
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public long getLong(String key, long def) {
		String v = getStr(key);
		if (v == null) return def;
		try {
			return Long.parseLong(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public boolean getFlag(String key, boolean def) {
		String v = getStr(key);
		if (v == null) return def;
		if (v.equalsIgnoreCase("on") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equals("1")) return true;
		if (v.equalsIgnoreCase("off") || v.equalsIgnoreCase("false") || v.equalsIgnoreCase("no") || v.equals("0")) return false;
		return def;
	}

	/**
	 * The path set under key (def when unset); a relative path is taken under the folder set
	 * under baseKey.
	 */
	public String getFilePath(String baseKey, String key, String def) {
		String p = getStr(key, def);
		if (p == null || p.length() == 0) return p;
		if (new File(p).isAbsolute()) return p;
		String base = getStr(baseKey);
		if (base == null || base.length() == 0) return p;
		return new File(base, p).getPath().replace('\\', '/');
	}

	public String toString() {
		return "Envrnmt" + pr;
	}
}
