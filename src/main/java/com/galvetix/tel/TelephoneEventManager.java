/*
 * Contract between a telephone and the object that tracks its DTMF input and receives its call
 * events. One group of methods manages a digit buffer, a set of digits that do not end a wait, and
 * a blocking wait that yields a result code. The event methods report calling, ringing, talking,
 * end of talk, re-INVITE, REFER, hold, fax tone and disconnection, and some of them return a
 * boolean answer. SimpleTelephoneEventManager is the implementation shown here.
 */
package com.galvetix.tel;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.ua.PhoneAction;
import com.galvetix.net.sip.ua.SIPhandler;
import com.galvetix.tel.sip.SipTelephone;

public abstract interface TelephoneEventManager
{
  public abstract StringBuffer initializeDtmfBuffer();

  public abstract void setNonStopDtmfs(String paramString, boolean paramBoolean);

  public abstract String getNonStopDtmfs();

  public abstract boolean addDtmf(char paramChar, String paramString);

  public abstract StringBuffer getDtmfBuffer();

  public abstract char popOneDtmf();

  /**
   * In SimpleTelephoneEventManager the argument is a timeout in milliseconds for Object.wait, and
   * the result is 1 after a stopping digit and 0 otherwise.
   */
  public abstract int waitForEvent(long paramLong);

  public abstract boolean isStop();

  public abstract int getResult();

  public abstract void disconnected(int paramInt);

  public abstract void prevent();

  public abstract void phoneAction(PhoneAction paramPhoneAction);

  public abstract boolean eventBeforeCall(SIPhandler paramSIPhandler, CallParam paramCallParam);

  public abstract void eventEndTalking(SIPhandler paramSIPhandler, boolean paramBoolean);

  public abstract void eventStartTalking();

  public abstract void eventStartCalling();

  public abstract void eventStartRinging(boolean paramBoolean1, int paramInt, boolean paramBoolean2, SIPpacket paramSIPpacket);

  public abstract boolean eventReINVITE();

  public abstract void eventResReINVITE(int paramInt, boolean paramBoolean);

  public abstract boolean eventRefer(int paramInt, String paramString1, String paramString2, String paramString3, String paramString4);

  public abstract void eventHold(boolean paramBoolean, SIPpacket paramSIPpacket);

  public abstract boolean useG729();

  public abstract void eventFaxTone();

  public abstract void couldNotMakeDirectMode();

  public abstract SipTelephone getExMainPhone();

  public abstract void eventInitialized();
}
