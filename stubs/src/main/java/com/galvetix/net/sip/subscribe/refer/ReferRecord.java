/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.subscribe.refer, not served
 * by any registry): a REFER received in a dialog (RFC 3515); its progress is reported to the
 * sender with NOTIFYs of Event "refer;id=<cseq>" carrying a message/sipfrag body. */
package com.galvetix.net.sip.subscribe.refer;

public class ReferRecord {
	private static int lastId = 0;

	public final int rrid;
	/** CSeq number of the REFER (the id of its implicit subscription). */
	public int cseq;
	public String referTo;
	public String referredBy;
	/** True once a final status was reported (the subscription is terminated). */
	public boolean bTerminated = false;

	public ReferRecord(int cseq, String referTo, String referredBy) {
		synchronized (ReferRecord.class) {
			rrid = ++lastId;
		}
		this.cseq = cseq;
		this.referTo = referTo;
		this.referredBy = referredBy;
	}
}
