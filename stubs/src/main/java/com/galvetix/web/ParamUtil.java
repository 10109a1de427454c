/* Stand-in for the maker's com.galvetix.web library (not served by any registry): form parameter
 * helpers: a map to "k=v&k2=v2" (URL-encoded) and back, and the folder for uploaded files. */
package com.galvetix.web;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ParamUtil {

    private static File tempDir = null;

    public static void setTempFileDir(File dir) {
        tempDir = dir;
    }

    /** Folder for uploaded files (null = the system's temporary folder). */
    static File getTempFileDir() {
        if (tempDir != null && !tempDir.isDirectory()) tempDir.mkdirs();
        return tempDir;
    }

    /** String values (and the first of String[] values) as a URL-encoded query; other values are left out. */
    public static String hashParamToString(HashMap param, String enc) throws UnsupportedEncodingException {
        String cs = charset(enc);
        StringBuilder sb = new StringBuilder();
        for (Iterator it = param.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            Object v = e.getValue();
            if (v instanceof String[]) v = ((String[]) v).length > 0 ? ((String[]) v)[0] : null;
            if (!(v instanceof String)) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(String.valueOf(e.getKey()), cs)).append('=').append(URLEncoder.encode((String) v, cs));
        }
        return sb.toString();
    }

    /** Adds the pairs of "k=v&k2=v2" (URL-encoded) to param. */
    public static void stringToHashParam(String s, HashMap param, String enc) {
        if (s == null || s.length() == 0) return;
        java.nio.charset.Charset cs = java.nio.charset.Charset.forName(charset(enc));
        String[] pairs = s.split("&");
        for (int i = 0; i < pairs.length; i++) {
            if (pairs[i].length() == 0) continue;
            int eq = pairs[i].indexOf('=');
            String k = eq < 0 ? pairs[i] : pairs[i].substring(0, eq);
            String v = eq < 0 ? "" : pairs[i].substring(eq + 1);
            param.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
        }
    }

    static String charset(String enc) {
        if (enc == null || enc.length() == 0) return "UTF-8";
        return "UTF8".equalsIgnoreCase(enc) ? "UTF-8" : enc;
    }
}
