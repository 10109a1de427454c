/*
 * Hooks that an InviteHandlerBase calls to fill in outgoing SIP responses and requests and to
 * handle session-timer Allow processing; setPrevAttrib takes another instance of this same
 * interface.
 */
package com.galvetix.tel.sip;

import com.galvetix.net.content.Content;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.auth.AuthParam;
import com.galvetix.tel.sip.stack.InviteHandlerBase;

public abstract interface InviteHandlerAttrib
{
  /**
   * Declared to throw Exception, so every caller must handle a failure while composing a response.
   */
  public abstract void composeResponsePacket(InviteHandlerBase paramInviteHandlerBase, SIPpacket paramSIPpacket1, SIPpacket paramSIPpacket2, int paramInt, String paramString, Content paramContent)
    throws Exception;

  public abstract void composeRequestPacket(InviteHandlerBase paramInviteHandlerBase, SIPpacket paramSIPpacket, String paramString, AuthParam paramAuthParam);

  public abstract void setPrevAttrib(InviteHandlerAttrib paramInviteHandlerAttrib);

  public abstract void processAllowForSessionTimerMethod(InviteHandlerBase paramInviteHandlerBase, SIPpacket paramSIPpacket);
}
