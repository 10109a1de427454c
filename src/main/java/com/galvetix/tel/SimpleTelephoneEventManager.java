/*
 * Default TelephoneEventManager that buffers received DTMF digits and lets a thread block in
 * waitForEvent until a digit outside the non-stop set arrives, a timeout passes or prevent is
 * called. The synchronized methods share the buffer, the stop flag and the result code: addDtmf
 * and prevent notify the waiter, and the flag and code tell it why it woke. Disconnection and fax
 * tone only wake the waiter, and the other call-progress callbacks do nothing or return a fixed
 * answer.
 */
package com.galvetix.tel;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.ua.PhoneAction;
import com.galvetix.net.sip.ua.SIPhandler;
import com.galvetix.tel.sip.SipTelephone;

public class SimpleTelephoneEventManager
  implements TelephoneEventManager
{
  /**
   * Digits received but not yet consumed, oldest first; popOneDtmf takes them from the front.
   */
  protected StringBuffer sbDtmf = new StringBuffer(8);

  /**
   * Digits that do not end a wait; with the empty default every digit stops, because indexOf on an
   * empty string is always -1.
   */
  protected String strNonStopDtmfs = "";

  protected boolean bStop = false;

  /**
   * 1 once a stopping digit has been seen, otherwise 0; cleared by initializeDtmfBuffer and when
   * popOneDtmf empties the buffer.
   */
  protected int nResult = 0;

  /**
   * Returns the old buffer and installs a fresh one, so digits arriving later never land in the
   * buffer the caller now holds.
   */
  public synchronized StringBuffer initializeDtmfBuffer()
  {
    StringBuffer ret = this.sbDtmf;
    this.sbDtmf = new StringBuffer(8);
    this.bStop = false;
    this.nResult = 0;
    return ret;
  }

  public synchronized String getNonStopDtmfs() {
    return this.strNonStopDtmfs;
  }

  /**
   * With bCheckBuffer, digits already buffered are checked against the new set, so a digit that
   * arrived before the set changed can still end the next wait; if none match, a result of 1 from
   * earlier is left as it was.
   */
  public synchronized void setNonStopDtmfs(String strNonStopDtmfs, boolean bCheckBuffer)
  {
    this.strNonStopDtmfs = strNonStopDtmfs;
    this.bStop = false;
    if (bCheckBuffer)
    {
      for (int i = 0; i < this.sbDtmf.length(); i++)
      {
        if (strNonStopDtmfs.indexOf(this.sbDtmf.charAt(i)) < 0) {
          this.nResult = 1;
          this.bStop = true;
        }
      }
    }
  }

  /**
   * Example: with non-stop set "*#", adding '#' only buffers it and returns false, while adding
   * '5' sets the result to 1 and returns true; the waiter is notified in both cases.
   */
  public synchronized boolean addDtmf(char c, String strDigits)
  {
    this.sbDtmf.append(c);
    if (this.strNonStopDtmfs.indexOf(c) < 0) {
      this.nResult = 1;
      this.bStop = true;
    }
    eventOneDTMF(c);
    notify();
    return this.bStop;
  }

  public synchronized StringBuffer getDtmfBuffer()
  {
    // Returns a copy, so callers cannot change the live buffer.
    return new StringBuffer(this.sbDtmf.length()).append(this.sbDtmf.toString());
  }

  /**
   * Returns '\0' when the buffer is empty; once the buffer is drained, the stop flag and result
   * are reset so a later wait is not ended by digits already consumed.
   */
  public synchronized char popOneDtmf()
  {
    char c = '\000';
    if (this.sbDtmf.length() > 0) {
      c = this.sbDtmf.charAt(0);
      this.sbDtmf.deleteCharAt(0);
    }
    if (this.sbDtmf.length() == 0) {
      this.bStop = false;
      this.nResult = 0;
    }
    return c;
  }

  /**
   * A pending stop is returned at once and the flag cleared. Otherwise it waits up to timeout
   * milliseconds (0 waits until notified, as in Object.wait) and returns 1 if a stopping digit
   * arrived or 0 after a timeout or prevent. After an interrupt it returns the current result
   * without clearing the flag.
   */
  public synchronized int waitForEvent(long timeout)
  {
    try {
      if (this.bStop) {
        int r = this.nResult;
        this.bStop = false;
        return r;
      }
      wait(timeout);
      this.bStop = false;
    } catch (InterruptedException e) {
    }
    return this.nResult;
  }

  public boolean isStop()
  {
    return this.bStop;
  }

  public int getResult() {
    return this.nResult;
  }

  /**
   * Wakes the waiter without setting the stop flag, so waitForEvent returns the current result, 0
   * unless a stopping digit came in.
   */
  public synchronized void prevent() {
    notify();
  }

  public synchronized void disconnected(int cause)
  {
    prevent();
  }

  public synchronized void phoneAction(PhoneAction phoneAction) {
  }

  public boolean eventBeforeCall(SIPhandler handler, CallParam cp) {
    return true;
  }
  public void eventEndTalking(SIPhandler handler, boolean clearCalled) {
  }

  public void eventStartTalking() {
  }

  public void eventStartCalling() {
  }

  public void eventStartRinging(boolean vocalringing, int callType, boolean bForceRingback, SIPpacket sp) {
  }

  public boolean eventReINVITE() {
    return true;
  }

  public void eventResReINVITE(int code, boolean refer) {
  }

  public boolean eventRefer(int expires, String accept, String referTo, String referredBy, String replaces)
  {
    return false;
  }

  public void eventHold(boolean holdon, SIPpacket sp) {
  }

  public boolean useG729() {
    return false;
  }

  public void eventFaxTone()
  {
    prevent();
  }

  public void eventOneDTMF(char c) {
  }

  public void couldNotMakeDirectMode() {
  }

  public SipTelephone getExMainPhone() {
    return null;
  }

  public void eventInitialized() {
  }
}
