/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.common, not served by any
 * registry): the phase of a dialog with the time each phase began and a time-out per phase.
 * Phases: 0 idle, 1 request sent/received, 2 proceeding (INVITE sent, or received and answered 100:
 * the call's start, which the call logs read), 3 ringing (pending), 4 talking (active), 5 terminated. */
package com.galvetix.net.sip.common;

public class SessionPhase {
	public int phase = 0;
	public long[] timePhase = new long[6];
	public long[] timeOut;
	/** Status code that ended the session (e.g. the final response received). */
	public int error = 0;
	/** How it ended: 0 normal, 1 error, 2 cancelled, 3 failed/rejected, 4 time-out. */
	public int result = 0;

	public SessionPhase(long[] timeOut) {
		this.timeOut = new long[6];
		if (timeOut != null)
			System.arraycopy(timeOut, 0, this.timeOut, 0, Math.min(6, timeOut.length));
		timePhase[0] = System.currentTimeMillis(); // the session's start (call status START)
	}

	public void change(int p) {
		phase = p;
		if (p >= 0 && p < timePhase.length)
			timePhase[p] = System.currentTimeMillis();
	}

	/** True when the current phase has a time-out and it has passed. */
	public boolean isTimeOut(long now) {
		if (phase < 0 || phase >= 6 || phase == 5)
			return false;
		long t = timeOut[phase];
		return t > 0 && timePhase[phase] > 0 && now - timePhase[phase] > t;
	}
}
