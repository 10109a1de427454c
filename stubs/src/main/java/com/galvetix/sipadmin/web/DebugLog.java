/* Stand-in for the maker's com.galvetix.sipadmin library (not served by any registry): defaults of
 * the debug-log settings (settings: static fields). */
package com.galvetix.sipadmin.web;

public class DebugLog {
    /** Size of a PBX stack log file in MB (also the days stack logs are kept). */
    public static int DEFAULT_PBX_STACK_LOG_SIZE = 10;
    /** Size of the PBX debug log in bytes. */
    public static int DEFAULT_PBX_LOG_SIZE = 10 * 1024 * 1024;
}
