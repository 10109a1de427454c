/*
 * Static string helpers for call routing, each parsing one comma-separated argument: a dial-in
 * suffix match, area-code prepending, and two substring replacements. DIALIN_MIN_LENGTH and
 * AREACODE_PREFIXCHARS are mutable static settings shared by all callers. main invokes any of them
 * by name through reflection.
 */
package com.galvetix.pbx.fw.route.plugin.saxa;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ARSPlugin {
	
	/* controls of dialin pattern matching */
	
	public static int DIALIN_MIN_LENGTH = 5;
	
	// @param pattern_pairs : "xxxx,dialin"
	// 
	public static boolean dialinPatternMatching (String src) throws Exception {
		int i = src.indexOf(',');
		// A missing comma, or one at index 0, never matches.
		if (i<=0) return false;
		String pattern = src.substring(0,i);
		String dialin = src.substring(i+1);
		
		if (dialin.equals(pattern)) return true;

		if ( pattern.length() < DIALIN_MIN_LENGTH) return false;

		// The shorter string must end the longer one, so "12345,0312345" matches. Unequal strings
		// of equal length never match, and patterns shorter than DIALIN_MIN_LENGTH match only
		// exactly.
		if ( pattern.length() < dialin.length()){
			if ( dialin.endsWith(pattern) ) return true;
		} else {
			if ( pattern.endsWith(dialin) ) return true;
		}

		return false;
	}
	

	/* controls of add area code */

	public static String AREACODE_PREFIXCHARS = "01#%*";  // if user part starts with these chars, not apply areacode

	/*
	 * @param areacode : "destined-uri-user,area_code"
	 * "012,03" => "012"  // start with 0
	 * "333,03" => "03333" // prepend area code
	 */
	public static String arecodeadding(String src) throws Exception {
		return areacodeadding(src);
	}
	public static String areacodeadding(String src) throws Exception {
		src = src.trim();
		int i = src.indexOf(',');
		// With no comma, the trimmed input comes back unchanged.
		if (i<0) return src;
		String destination = src.substring(0,i);
		String areacode = src.substring(i+1);
		if (destination.length()==0 || areacode.length()==0) return destination;

		char h = destination.charAt(0);
		if (AREACODE_PREFIXCHARS.indexOf(h) >= 0) return destination;

		return areacode + destination;
	}


	/**
	 * Replaces the first occurrence of from anywhere in destination with to, the text after the
	 * second comma. For example, "0312345,12,99" gives "0399345". If a part is missing,
	 * destination is returned unchanged.
	 */
	public static String replace2(String src) throws Exception {
		src = src.trim();
		int i = src.indexOf(',');
		if (i<0) return src;
		String destination = src.substring(0,i);

		int np = src.indexOf(',',i+1);
		if (np<0) return destination;

		//from
		String from = src.substring(i+1,np);

		if ( from.length()==0 ) return destination;

		int j = destination.indexOf(from);
		if (j < 0) return destination;

		String to = src.substring(np+1);

		return destination.substring(0, j) + to + destination.substring(j + from.length());
	}
	
	/**
	 * Like replace2, but only a leading from is replaced: "0312345,03,6" gives "612345".
	 */
	public static String replace(String src) throws Exception {
		src = src.trim();
		int i = src.indexOf(',');
		if (i<0) return src;
		String destination = src.substring(0,i);

		int np = src.indexOf(',',i+1);
		if (np<0) return destination;

		//from
		String from = src.substring(i+1,np);

		if ( from.length()==0 ) return destination;

		if ( destination.startsWith(from) ) {
			String to = src.substring(np+1);
			return to + destination.substring(from.length());
		}

		return destination;
	}

	public static void main(String args[]) throws Exception {
		if (args.length < 2) {
			System.out.println("Usages: <method name> <argments>");
			Method[] m=ARSPlugin.class.getMethods();
			System.out.println("Methods:");
			for (int j=0;j<m.length;j++) {
				int mod=m[j].getModifiers();
				if (Modifier.isStatic(mod)) {
					String name=m[j].getName();
					if (name.equals("main")) continue;
					System.out.println("\t"+name);
				}
			}
			return;
		}
		String methodname=args[0];
		String src=args[1];
		// The method must be public and take exactly one String. It is invoked with a null
		// receiver, so it must be static.
		Method m=ARSPlugin.class.getMethod(methodname,new Class[]{String.class});
		Object ret=m.invoke(null,new Object[]{src});
		System.out.println(ret);
	}
}
