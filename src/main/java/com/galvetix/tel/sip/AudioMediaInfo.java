/*
 * Negotiates the audio codec of a SIP call and writes the matching SDP lines. analyzePayload reads
 * the payload numbers of a remote audio m-line, keeps PCMU (0), PCMA (8), G.729 (18) and iLBC with
 * both their wire number and internal number, and records the telephone-event number.
 * analyzePayloadSub then picks a codec that is also in usablePayload and marks the SDP and the RTP
 * sender for update. updateNativeCurrentPayload sends the chosen wire payload to the native sender
 * and clears that mark, and the newPayloadSub and addPayload methods build the local payload list
 * and a= lines from the same state.
 */
package com.galvetix.tel.sip;

import com.galvetix.net.content.application.sdp.MediaDescription;
import com.galvetix.tel.sip.stack.InviteHandlerBase;
import com.galvetix.tel.sip.stack.PayloadInfo;
import com.galvetix.tel.sip.stack.SdpUtil;
import com.galvetix.tel.sip.stack.jni.RTPreceiverExN;
import com.galvetix.tel.sip.stack.jni.RTPsenderExN;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;
import com.galvetix.util.str.StringNumberTokenizer;

import java.io.ByteArrayOutputStream;

public class AudioMediaInfo extends MediaInfo
{
  /**
   * Internal number of the chosen codec; -1 until analyzePayloadSub first finds a codec both sides
   * share.
   */
  public byte payloadCurrent = -1;

  /**
   * Number sent on the wire for the chosen codec, taken from actualPayload at the same index; it
   * differs from payloadCurrent when iLBC uses a dynamic number.
   */
  public byte actualPayloadCurrent = -1;

  /**
   * Set whenever the chosen codec changes, and cleared once changePayload has gone to the RTP
   * sender.
   */
  public boolean bUpdatedCurrentPayload = false;

  /**
   * Parallel to actualPayload: element i is the internal number of the codec the remote lists as
   * actualPayload[i].
   */
  public byte[] internalPayload;

  public byte[] actualPayload;

  /**
   * Local codecs as internal numbers; all of them are offered while nothing is chosen, and they
   * are matched against the remote list.
   */
  public byte[] usablePayload;

  public static String TELEPHONE_EVENT_NAME = "telephone-event/8000";
  public static String ILBC_NAME = "iLBC/8000";
  public static String[] G711U_ATTRIB = { "a=ptime:20" };
  public static String[] G711A_ATTRIB = { "a=ptime:20" };
  /**
   * The placeholder is replaced with the wire iLBC number when the line is written.
   */
  public static String[] ILBC_ATTRIB = { "a=fmtp:<payload> mode=30" };
  public static String[] G729_ATTRIB = { "a=fmtp:18 annexb=no", "a=ptime:20" };

  /**
   * -2 means not decided yet, -1 means turned off by the sdp.telephone-event flag (it then stays
   * off), and 0 or above is the payload number used in SDP.
   */
  public byte theOtherTelephoneEventPayload = -2;

  public AudioMediaInfo(byte[] usablePayload)
  {
    this.usablePayload = usablePayload;
  }

  protected boolean analyzePayload(SipTelephone tel, MediaDescription media, String s)
  {
    StringNumberTokenizer tokenizer = new StringNumberTokenizer(s, " ");

    ByteArrayOutputStream baosActual = new ByteArrayOutputStream();
    ByteArrayOutputStream baosInternal = new ByteArrayOutputStream();

    InviteHandlerBase ihb = tel.ihb;
    while (tokenizer.hasMoreTokens()) {
      // Tokens outside 0..127 are skipped.
      int p = tokenizer.nextInt(-1); 
      if ((p >= 0) && (p <= 127)) 
        switch (p) {
        // Static types go into both lists unchanged.
        case 0:
        case 8:
        case 18:
          baosActual.write(p);
          baosInternal.write(p);
          break;
        default:
          // Dynamic numbers are identified only through their a=rtpmap line; a number without one
          // is skipped.
          String rtmapline = "a=rtpmap:" + p + " ";
          String rtpmap = media.getValue(rtmapline);
          if (rtpmap == null) {
            continue;
          }

          String s1 = rtpmap.substring(rtmapline.length());
          // Example: token 97 with "a=rtpmap:97 iLBC/8000" adds 97 to the wire list and
          // PAYLOADTYPE_ILBC to the internal list, and registers the mapping unless 97 already
          // equals the internal iLBC number.
          if (s1.equalsIgnoreCase(ILBC_NAME)) {
            baosActual.write(p);
            baosInternal.write(PayloadInfo.PAYLOADTYPE_ILBC);
            if (p == PayloadInfo.PAYLOADTYPE_ILBC) {
              continue;
            }
            ihb.setPayloadMapping(PayloadInfo.PAYLOADTYPE_ILBC, (byte)p);
          }
          else if (s1.equalsIgnoreCase(TELEPHONE_EVENT_NAME))
          {
            // Telephone-event never enters the codec lists; the first time it is seen the flag is
            // consulted, and once the state is -1 later offers are ignored.
            if (this.theOtherTelephoneEventPayload < 0) {
              if (this.theOtherTelephoneEventPayload == -1) {
                continue;
              }
              if (false == tel.ihb.env.getFlag("sdp.telephone-event", InviteHandlerBase.SDP_ADD_TELEPHONE_EVENT)) {
                this.theOtherTelephoneEventPayload = -1;
                continue;
              }
            }

            // When several are offered, the last number read is kept.
            this.theOtherTelephoneEventPayload = (byte)p;
            if (p != PayloadInfo.PAYLOADTYPE_TELEPHONE_EVENT) {
              ihb.setPayloadMapping(PayloadInfo.PAYLOADTYPE_TELEPHONE_EVENT, (byte)p);
            }
          }
          // Encodings other than iLBC and telephone-event are ignored.
          break;
        }
    }
    // No supported codec was offered: returns false and leaves the stored state unchanged.
    if (baosInternal.size() == 0) {
      return false;
    }
    byte[] internalPayload = baosInternal.toByteArray();
    byte[] actualPayload = baosActual.toByteArray();

    return analyzePayloadSub(tel, internalPayload, actualPayload);
  }

  protected boolean analyzePayloadSub(SipTelephone tel, byte[] internalPayload, byte[] actualPayload) {
    // First negotiation: nothing has been chosen yet.
    if (this.payloadCurrent < 0) {
      byte payload;
      // useRemotePayload swaps the argument order, putting the remote list first instead of the
      // local usable list.
      if (tel.useRemotePayload) 
        payload = SdpUtil.getCommonPayload(internalPayload, this.usablePayload);
      else
        payload = SdpUtil.getCommonPayload(this.usablePayload, internalPayload);
      // No shared codec: returns false and stores nothing.
      if (payload < 0) {
        return false;
      }
      this.internalPayload = internalPayload;
      this.actualPayload = actualPayload;
      this.payloadCurrent = payload;
      int p = Util.getArrayIndexOf(this.internalPayload, this.payloadCurrent);
      this.actualPayloadCurrent = this.actualPayload[p];
      this.bUpdatedCurrentPayload = true;
      // Marks the SDP with 1 after the first choice, and with 2 below after a change of codec.
      tel.setSdpNeedUpdated((byte)1);
      return true;
    }if (Util.getArrayIndexOf(internalPayload, this.payloadCurrent) >= 0) {
      this.internalPayload = internalPayload;
      this.actualPayload = actualPayload;
      return true;
    }
    byte payload;
    if (tel.useRemotePayload) 
      payload = SdpUtil.getCommonPayload(internalPayload, this.usablePayload);
    else {
      payload = SdpUtil.getCommonPayload(this.usablePayload, internalPayload);
    }
    if (payload < 0) {
      return false;
    }

    // Before switching codec, detaches both sides of the direct-phone link and sets
    // directRtpUpdated.
    if (tel.directPhone != null) {
      tel.directPhone.phoneDirected = null;
      tel.directPhone = null;
      tel.directRtpUpdated = true;
    }

    this.internalPayload = internalPayload;
    this.actualPayload = actualPayload;

    this.payloadCurrent = payload;

    int p = Util.getArrayIndexOf(this.internalPayload, this.payloadCurrent);
    // If the chosen number is missing from the internal list, the internal number is used as the
    // wire number and an error is logged.
    if (p >= 0) {
      this.actualPayloadCurrent = this.actualPayload[p];
    } else {
      this.actualPayloadCurrent = payload;
      Dump.out.error("mapped payload cannot be found. " + this.payloadCurrent);
    }

    this.bUpdatedCurrentPayload = true;
    tel.setSdpNeedUpdated((byte)2);
    return true;
  }

  /**
   * Calls changePayload when a keepalive interval other than -1, a changed codec, a NAT mode
   * suffix or host list is present, then clears the codec-change mark.
   */
  protected void updateNativeCurrentPayload(RTPsenderExN rtpSender, short keepaliveInterval, byte[] keepaliveData, boolean hasNatKeepAlive, String suffixForNatMode, String natProtocol, String natParameters, boolean IPv6, String[] hosts)
  {
    if ((keepaliveInterval != -1) || (this.bUpdatedCurrentPayload) || (suffixForNatMode != null) || (hosts != null))
    {
      rtpSender.changePayload(this.actualPayloadCurrent, keepaliveInterval, keepaliveData, hasNatKeepAlive, suffixForNatMode, natProtocol, natParameters, IPv6, hosts);

      this.bUpdatedCurrentPayload = false;
    }
  }

  /**
   * Acts only on a codec change, passing -1 and nulls for the keepalive and NAT settings; does
   * nothing when there is no invite handler.
   */
  public void updateNativeCurrentPayload(SipTelephone tel)
  {
    RTPsenderExN rtpSender = getRtpSender(tel);
    if (rtpSender == null) {
      return;
    }
    if (this.bUpdatedCurrentPayload)
    {
      rtpSender.changePayload(this.actualPayloadCurrent, (short)-1, null, false, null, null, null, false, null);

      this.bUpdatedCurrentPayload = false;
    }
  }

  public String getMediaType() {
    return "audio";
  }

  public MediaInfo getMediaInfo(SipTelephone tel) {
    return tel.ami;
  }

  /**
   * Null when the telephone has no invite handler; otherwise the handler's sender cast to the
   * native type.
   */
  public RTPsenderExN getRtpSender(SipTelephone tel) {
    InviteHandlerBase ihb = tel.ihb;
    if (ihb == null) {
      return null;
    }
    return (RTPsenderExN)ihb.rtpSender;
  }

  public RTPreceiverExN getRtpReceiver(SipTelephone tel) {
    InviteHandlerBase ihb = tel.ihb;
    if (ihb == null) {
      return null;
    }
    return (RTPreceiverExN)ihb.rtpReceiver;
  }

  /**
   * Appends the telephone-event number to the m-line; in state -2 with the flag on it takes
   * PAYLOADTYPE_TELEPHONE_EVENT, so addPayloadTyMediaDescEx later writes that same number.
   */
  protected void newPayloadSub(SipTelephone tel, StringBuilder buf)
  {
    if (this.theOtherTelephoneEventPayload < 0) {
      if (this.theOtherTelephoneEventPayload == -1) {
        return;
      }
      if (false == tel.ihb.env.getFlag("sdp.telephone-event", InviteHandlerBase.SDP_ADD_TELEPHONE_EVENT)) {
        this.theOtherTelephoneEventPayload = -1;
        return;
      }
      this.theOtherTelephoneEventPayload = PayloadInfo.PAYLOADTYPE_TELEPHONE_EVENT;
    }
    buf.append(' ').append(this.theOtherTelephoneEventPayload);
  }

  protected void newMediaDescAddPayloadSub(MediaInfo mi, StringBuilder buf, Object argSipVersion, Object argLocal)
  {
    // After negotiation only the chosen codec's wire number is listed; before it, every usable
    // payload is listed.
    if (this.payloadCurrent >= 0) {
      buf.append(' ').append(this.actualPayloadCurrent);
    } else {
      for (int j = 0; j < this.usablePayload.length; j++)
        buf.append(' ').append(this.usablePayload[j]);
    }
  }

  protected void addPayloadToMediaDesc(SipTelephone tel, MediaInfo mi, MediaDescription desc, Object argSipVersion, Object argLocal)
  {
    if (SdpUtil.SEND_RECV_ON) {
      // 0 is sendrecv, 1 sendonly, 2 recvonly, and 3 inactive, or recvonly when
      // USE_RECVONLY_WHEN_INACTIVE is set; any other value falls back to sendrecv and is logged.
      switch (this.bSendRecv) {
      case 0:
        desc.add("a=sendrecv");
        break;
      case 1:
        desc.add("a=sendonly");
        break;
      case 2:
        desc.add("a=recvonly");
        break;
      case 3:
        if (SdpUtil.USE_RECVONLY_WHEN_INACTIVE) desc.add("a=recvonly"); else
          desc.add("a=inactive"); break;
      default:
        desc.add("a=sendrecv"); Dump.out.error("Unknown sdp type=" + this.bSendRecv);
      }

    }

    // Before negotiation the internal and wire numbers are the same, so each usable payload is
    // passed twice.
    if (this.payloadCurrent >= 0) {
      addPayloadToMediaDesc(tel, desc, this.payloadCurrent, this.actualPayloadCurrent);
    } else
      for (int j = 0; j < this.usablePayload.length; j++)
        addPayloadToMediaDesc(tel, desc, this.usablePayload[j], this.usablePayload[j]);
  }

  protected void addPayloadToMediaDesc(SipTelephone tel, MediaDescription desc, byte target, byte actualPayload)
  {
    switch (target) {
    case 0:
      desc.add("a=rtpmap:0 PCMU/8000");
      for (int i = 0; i < G711U_ATTRIB.length; i++)
        desc.add(G711U_ATTRIB[i]);
      break;
    case 8:
      desc.add("a=rtpmap:8 PCMA/8000");
      for (int i = 0; i < G711A_ATTRIB.length; i++)
        desc.add(G711A_ATTRIB[i]);
      break;
    case 18:
      desc.add("a=rtpmap:18 G729/8000");
      for (int i = 0; i < G729_ATTRIB.length; i++)
        desc.add(G729_ATTRIB[i]);
      break;
    default:
      // Example: wire number 97 gives "a=rtpmap:97 iLBC/8000" and "a=fmtp:97 mode=30".
      if (target == PayloadInfo.PAYLOADTYPE_ILBC) {
        desc.add("a=rtpmap:" + actualPayload + " iLBC/8000");
        for (int i = 0; i < ILBC_ATTRIB.length; i++)
          desc.add(StringUtil.replace(ILBC_ATTRIB[i], "<payload>", String.valueOf(actualPayload)));
      } else
      {
        Dump.out.error("AudioMediaInfo.addPayloadToMediaDesc(). Unknown payload . " + target);
      }
      break;
    }
  }

  /**
   * Writes nothing while telephone-event is undecided or off; with number 101 it adds
   * "a=rtpmap:101 telephone-event/8000" and "a=fmtp:101 0-16".
   */
  protected void addPayloadTyMediaDescEx(SipTelephone tel, MediaDescription desc, Object argLocal)
  {
    if (this.theOtherTelephoneEventPayload < 0) {
      return;
    }
    StringBuilder buf = new StringBuilder(30);
    buf.append("a=rtpmap:").append(this.theOtherTelephoneEventPayload).append(' ').append(TELEPHONE_EVENT_NAME);
    desc.add(buf.toString());
    buf.setLength(0);
    desc.add(buf.append("a=fmtp:").append(this.theOtherTelephoneEventPayload).append(" 0-16").toString());
  }
}
