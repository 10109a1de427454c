/*
 * Matches a string against regular expressions read from the note named Regex, recompiling them
 * only when the note's modification time changes; the synchronized method guards the static cache.
 * The note is split on whitespace, so each pattern is one token and cannot contain spaces.
 */
package com.galvetix.pbx.fw.route.plugin;

import com.galvetix.pbx.common.NoteUtils;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regexパターンコンバータ
 */
public class Sample {
  
  private static long lastmodified = 0;
  private static ArrayList/*Pattern*/ patternlist = null;
  
  /** "Regex" ノートのパターンで s を照合し、最初に一致したパターンの group(1) を返します。 */
  public static synchronized String regex(String s) throws Exception {
    // A time of 0 means the note does not exist and gives null; a note that is found but reads as
    // null gives an empty string.
    long m = NoteUtils.lastModified("Regex");
    if (m == 0) {
      return null;        // note not exist
    }
    if (lastmodified != m) {
      lastmodified = m;
      String s2 = NoteUtils.read("Regex");
      if (s2 == null) {
        return "";
      }
      ArrayList/*Pattern*/ xl = new ArrayList();
      StringTokenizer tok = new StringTokenizer(s2);
      while (tok.hasMoreTokens()) {
        Pattern p = Pattern.compile(tok.nextToken());
        xl.add(p);
      }
      patternlist = xl;
    }
    for (int i = 0; i < patternlist.size(); i++) {
      Pattern p1 = (Pattern) patternlist.get(i);
      Matcher m1 = p1.matcher(s);
      if (m1.matches()) {
        return m1.group(1);
      }
    }
    return "";
  }
}
