/*
 * Keeps the package logger and a cached debug flag, both taken from the shared logger and
 * replaceable together through setLogger.
 */
package com.galvetix.pbx.fw.resource.linestatus;

import org.apache.log4j.Logger;

public class Dump
{
    static Logger out;
    static boolean DEBUG=false;
    
    static
    {
        out = com.galvetix.util.Dump.getLogger();
        DEBUG = out.isDebugEnabled();
    }

    public static void setLogger( Logger logger )
    {
        out = logger;
        DEBUG = out.isDebugEnabled();
    }
    
}
