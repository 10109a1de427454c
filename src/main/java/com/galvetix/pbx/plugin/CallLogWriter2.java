package com.galvetix.pbx.plugin;

/**
 * The call log recording plugin
 */
public interface CallLogWriter2 {
	
	
	/**
	 * Like CallLogWriter, but adds the call direction and the call id.
	 */
	public void logging(int callDirection,
            long startTimeCall,
            long startTimeTalk,
            String[] logs,
            String callId);

}
