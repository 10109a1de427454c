package com.galvetix.pbx.plugin;

/**
 * The call log recording plugin
 */
public interface CallLogWriter {
	
	
	/**
	 * Receives the start times of the call and of the talk, along with the log fields.
	 */
	public void logging(long startTimeCall,
            long startTimeTalk,
            String[] logs);

}
