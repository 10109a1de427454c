/*
 * Implements CallLogWriter with a logging method that discards every entry.
 */
package com.galvetix.pbx.plugin;

public class LogPrintWriter implements CallLogWriter {


	@Override
	public void logging(long startTimeCall,
            long startTimeTalk,
            String[] logs){
	}
	

}
