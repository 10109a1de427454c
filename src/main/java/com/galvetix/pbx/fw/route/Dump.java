/*
 * Holds this package's shared log4j logger and a cached debug flag, refreshed whenever setLogger
 * replaces the logger.
 */
package com.galvetix.pbx.fw.route;

public class Dump
{
    static org.apache.log4j.Logger out;
    static boolean DEBUG = false;

    static
    {
        out = com.galvetix.util.Dump.getLogger();
        DEBUG = out.isDebugEnabled();
    }
    
    public static void setLogger(org.apache.log4j.Logger logger)
    {
        out = logger;
        DEBUG = out.isDebugEnabled();
    }

}
