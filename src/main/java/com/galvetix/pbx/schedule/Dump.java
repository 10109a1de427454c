/*
 * Holds the schedule package's logger and its cached debug flag; setLogger refreshes both
 * together.
 */
package com.galvetix.pbx.schedule;

import org.apache.log4j.Logger;

public class Dump
{
  static Logger out = com.galvetix.util.Dump.getLogger();
  static boolean DEBUG = out.isDebugEnabled();

  public static void setLogger(Logger logger) {
    out = logger;
    DEBUG = out.isDebugEnabled();
  }
}
