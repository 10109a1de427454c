/* Stand-in for the maker's com.galvetix.util library (not served by any registry): settings put
 * into public static fields. A key "full.class.Name.FIELD" names the class and the field; the
 * value is converted to the field's type (String, the primitives and their wrappers, and String[],
 * int[], long[], short[], byte[] as comma-separated lists). */
package com.galvetix.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

public class ReflectUtil {

	private static Class load(String name) throws ClassNotFoundException {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl != null) {
			try {
				return Class.forName(name, true, cl);
			} catch (ClassNotFoundException e) {
				// try ours
			}
		}
		return Class.forName(name);
	}

	/**
	 * Sets every public static, non-final field named by a key. Keys that name no such class or
	 * field are skipped; with quiet a value that does not fit the field is only logged, else the
	 * error is thrown.
	 */
	public static void setStaticField(Properties p, boolean quiet) throws Exception {
		HashSet missing = new HashSet();
		for (Iterator it = p.stringPropertyNames().iterator(); it.hasNext();) {
			String key = ((String) it.next()).trim();
			int dot = key.lastIndexOf('.');
			if (dot <= 0 || dot == key.length() - 1) continue;
			String cname = key.substring(0, dot);
			if (missing.contains(cname)) continue;
			Class c;
			try {
				c = load(cname);
			} catch (Throwable e) {
				missing.add(cname);
				continue;
			}
			Field f;
			try {
				f = c.getField(key.substring(dot + 1));
			} catch (NoSuchFieldException e) {
				continue;
			}
			int m = f.getModifiers();
			if (!Modifier.isStatic(m) || Modifier.isFinal(m)) continue;
			try {
				setField(f, null, p.getProperty(key));
			} catch (Exception e) {
				if (!quiet) throw e;
				Dump.getLogger().warn("ReflectUtil.setStaticField: " + key + "=" + p.getProperty(key) + ": " + e);
			}
		}
	}

	/** Sets the field of obj (null for a static field) from the text value. */
	public static void setField(Field f, Object obj, String value) throws Exception {
		f.set(obj, createObject(f.getType(), value));
	}

	/** The value of the text converted to the type. */
	public static Object createObject(Class type, String v) {
		if (type == String.class) return v;
		if (v == null) {
			if (type.isPrimitive()) throw new IllegalArgumentException("null for " + type);
			return null;
		}
		String t = v.trim();
		if (type == int.class || type == Integer.class) return Integer.valueOf(t);
		if (type == long.class || type == Long.class) return Long.valueOf(t);
		if (type == short.class || type == Short.class) return Short.valueOf(t);
		if (type == byte.class || type == Byte.class) return Byte.valueOf(t);
		if (type == double.class || type == Double.class) return Double.valueOf(t);
		if (type == float.class || type == Float.class) return Float.valueOf(t);
		if (type == boolean.class || type == Boolean.class) {
			if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("on") || t.equalsIgnoreCase("yes") || t.equals("1")) return Boolean.TRUE;
			if (t.equalsIgnoreCase("false") || t.equalsIgnoreCase("off") || t.equalsIgnoreCase("no") || t.equals("0") || t.length() == 0) return Boolean.FALSE;
			throw new IllegalArgumentException("not a boolean: " + v);
		}
		if (type == char.class || type == Character.class) {
			if (v.length() != 1) throw new IllegalArgumentException("not one character: " + v);
			return Character.valueOf(v.charAt(0));
		}
		if (type == String[].class) return StringUtil.separateToArrayWithTrimAndExcludeEmpty(v, ',');
		if (type == int[].class || type == long[].class || type == short[].class || type == byte[].class) {
			String[] a = StringUtil.separateToArrayWithTrimAndExcludeEmpty(v, ',');
			Class ct = type.getComponentType();
			Object r = java.lang.reflect.Array.newInstance(ct, a.length);
			for (int i = 0; i < a.length; i++) java.lang.reflect.Array.set(r, i, createObject(ct, a[i]));
			return r;
		}
		throw new IllegalArgumentException("unsupported field type " + type.getName());
	}

	/** Calls the public static method with no arguments named "full.class.Name.method". */
	public static Object invokeClassMethod(String name) throws Exception {
		int dot = name.lastIndexOf('.');
		Method m = load(name.substring(0, dot)).getMethod(name.substring(dot + 1));
		return m.invoke(null);
	}
}
