/*
 * Holds the package's log4j logger and a cached debug flag, both replaceable together through
 * setLogger.
 */
package com.galvetix.pbx.callcenter;

import org.apache.log4j.Logger;

public class Dump
{
    static Logger out;
    static boolean DEBUG = false;
    
    //init
    static
    {
    	out = com.galvetix.util.Dump.getLogger();
    	DEBUG = out.isDebugEnabled();
    }
    
    /**
     * 
     * @param logger
     */
    public static void setLogger(Logger logger)
    {
    	out = logger;
    	DEBUG = logger.isDebugEnabled();
    }    

}
