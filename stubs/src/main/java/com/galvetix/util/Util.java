/* Stand-in for the maker's com.galvetix.util library (not served by any registry): array
 * look-ups, stack strings, unique ids and loading/saving properties files. */
package com.galvetix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.util.Enumeration;
import java.util.Properties;

public class Util {

	public static final byte[] BYTE_EMPTY_ARY = new byte[0];

	private static long lastId = 0;

	/** A number unique in this JVM, increasing, based on the clock. */
	public static synchronized long getId() {
		long id = System.currentTimeMillis();
		if (id <= lastId) id = lastId + 1;
		lastId = id;
		return id;
	}

	/** Whether the two arrays have an element in common. */
	public static boolean contains(String[] a, String[] b) {
		if (a == null || b == null) return false;
		for (int i = 0; i < b.length; i++) {
			if (getArrayIndexOf(a, b[i]) >= 0) return true;
		}
		return false;
	}

	/** How many bytes in a[from..to) equal b. */
	public static int count(byte[] a, int from, int to, byte b) {
		int n = 0;
		for (int i = from; i < to && i < a.length; i++) {
			if (a[i] == b) n++;
		}
		return n;
	}

	public static int getArrayIndexOf(byte[] a, byte b) {
		return a == null ? -1 : getArrayIndexOf(a, b, 0, a.length);
	}

	/** Index of b in a[from..to), or -1. */
	public static int getArrayIndexOf(byte[] a, byte b, int from, int to) {
		if (a == null) return -1;
		for (int i = Math.max(0, from); i < to && i < a.length; i++) {
			if (a[i] == b) return i;
		}
		return -1;
	}

	public static int getArrayIndexOf(char[] a, char c) {
		if (a == null) return -1;
		for (int i = 0; i < a.length; i++) {
			if (a[i] == c) return i;
		}
		return -1;
	}

	public static int getArrayIndexOf(int[] a, int v) {
		if (a == null) return -1;
		for (int i = 0; i < a.length; i++) {
			if (a[i] == v) return i;
		}
		return -1;
	}

	public static int getArrayIndexOf(short[] a, short v) {
		if (a == null) return -1;
		for (int i = 0; i < a.length; i++) {
			if (a[i] == v) return i;
		}
		return -1;
	}

	/** Index of an element equal to o (null matches null), or -1. */
	public static int getArrayIndexOf(Object[] a, Object o) {
		if (a == null) return -1;
		for (int i = 0; i < a.length; i++) {
			if (o == null ? a[i] == null : o.equals(a[i])) return i;
		}
		return -1;
	}

	public static String getStackString(Throwable t) {
		if (t == null) return "";
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/** The throwable and at most depth lines of its stack. */
	public static String getStackString(Throwable t, int depth) {
		StackTraceElement[] st = t.getStackTrace();
		StringBuilder sb = new StringBuilder(t.toString());
		for (int i = 0; i < st.length && i < depth; i++) {
			sb.append("\n\tat ").append(st[i]);
		}
		return sb.toString();
	}

	public static String toStringFromArray(StackTraceElement[] st) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; st != null && i < st.length; i++) {
			sb.append("\tat ").append(st[i]).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Order of two counters that wrap within the non-negative ints: negative when a comes before
	 * b, 0 when equal, positive when after (a difference of more than half the range counts as a
	 * wrap).
	 */
	public static int loopOrderNoNegative(int a, int b) {
		int d = (a - b) & 0x7fffffff;
		if (d == 0) return 0;
		return d > 0x3fffffff ? -1 : 1;
	}

	/** The properties of the file; an empty set when it cannot be read. */
	public static Properties loadProperties(String path) {
		Properties p = loadPropertiesNullIfNotExist(path);
		if (p == null) {
			Dump.getLogger().warn("Util.loadProperties: cannot read " + path);
			p = new Properties();
		}
		return p;
	}

	public static Properties loadPropertiesNullIfNotExist(String path) {
		return path == null ? null : loadPropertiesNullIfNotExist(new File(path));
	}

	/** The properties of the file, null when it does not exist or cannot be read. */
	public static Properties loadPropertiesNullIfNotExist(File f) {
		if (f == null || !f.isFile()) return null;
		InputStream in = null;
		try {
			in = new FileInputStream(f);
			Properties p = new Properties();
			p.load(in);
			return p;
		} catch (IOException e) {
			Dump.getLogger().warn("Util.loadPropertiesNullIfNotExist: " + f, e);
			return null;
		} finally {
			IOUtil.close(in);
		}
	}

	/** Replaces the text from by to in every value. */
	public static void replaceValueString(Properties p, String from, String to) {
		for (Enumeration e = p.propertyNames(); e.hasMoreElements();) {
			String k = (String) e.nextElement();
			String v = p.getProperty(k);
			if (v != null && v.indexOf(from) >= 0) p.setProperty(k, StringUtil.replace(v, from, to));
		}
	}

	public static void saveProperties(String path, Properties p, String header) {
		saveProperties(new File(path), p, header, false);
	}

	public static void saveProperties(File f, Properties p, String header) {
		saveProperties(f, p, header, false);
	}

	/** Writes the properties to the file; with sync the data is forced to the disk. */
	public static void saveProperties(String path, Properties p, String header, boolean sync) {
		saveProperties(new File(path), p, header, sync);
	}

	static void saveProperties(File f, Properties p, String header, boolean sync) {
		FileOutputStream out = null;
		try {
			File dir = f.getAbsoluteFile().getParentFile();
			if (dir != null && !dir.exists()) dir.mkdirs();
			out = new FileOutputStream(f);
			p.store(out, header == null || header.length() == 0 ? null : header);
			out.flush();
			if (sync) out.getFD().sync();
		} catch (IOException e) {
			throw new UncheckedIOException("cannot save " + f, e);
		} finally {
			IOUtil.close(out);
		}
	}
}
