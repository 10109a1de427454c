/*
 * Builds and tracks the video section of a call leg's SDP, mapping SDP payload numbers to internal
 * codec types so that a linked call leg can be offered the same codecs under its own numbering.
 * analyzePayload keeps a copy of each changed incoming description and its payload map, then
 * clears the cached description of the linked phone so that its next newMediaDesc rebuilds it.
 * newMediaDesc picks a source description (partner, configuration, linked phone, or a default) and
 * passes it with a conversion record to the base class. The hooks newMediaDescAddPayloadSub and
 * addPayloadToMediaDesc build the payload list and attribute lines. Payload maps and cached
 * descriptions are swapped under a lock on the class object.
 */
package com.galvetix.tel.sip;

import com.galvetix.net.content.application.sdp.MediaDescription;
import com.galvetix.tel.sip.stack.InviteHandlerBase;
import com.galvetix.tel.sip.stack.PayloadInfo;
import com.galvetix.tel.sip.stack.SdpUtil;
import com.galvetix.tel.sip.stack.jni.RTPreceiverExN;
import com.galvetix.tel.sip.stack.jni.RTPsenderExN;
import com.galvetix.util.StringUtil;
import com.galvetix.util.str.StringNumberTokenizer;

public class VideoMediaInfo extends MediaInfo {

    /**
     * Pairs two payload maps held as parallel arrays: the t side comes from the linked phone and
     * the my side from this object. Each map's first count entries pair an SDP payload number with
     * an internal codec type.
     */
    public static class PayloadConvertInfo
    {
	byte[] tInternalPayload;
	byte[] tActualPayload;
	byte tCount;
	byte[] myInternalPayload;
	byte[] myActualPayload;
	byte myCount;
	/**
	 * Prints each side as its count followed by actual=internal pairs, e.g.
	 * "t:count=1;100=5;m:count=1;96=5;".
	 */
	public String toString()
	{
	    StringBuilder sb = new StringBuilder(200);
	    sb.append("t:count=").append(tCount).append(';');
	    for (int i=0; i<tCount; ++i) {
		sb.append(tActualPayload[i]).append('=').append(tInternalPayload[i]).append(';');
	    }
	    sb.append("m:count=").append(myCount).append(';');
	    for (int i=0; i<myCount; ++i) {
		sb.append(myActualPayload[i]).append('=').append(myInternalPayload[i]).append(';');
	    }
	    return sb.toString();
	}
	
    }

    /**
     * Caps how many payloads analyzePayload maps from one description; extra tokens are ignored.
     */
    public static byte MAX_PAYLOAD_COUNT = 8;
    public static boolean TEST1 = false;
    /**
     * Only the first countMappedPayload entries of the two arrays below are valid. All three are
     * replaced together under the class lock.
     */
    public byte countMappedPayload;
    public byte[] internalPayload; // internal codec types
    public byte[] actualPayload; // payload numbers used in the SDP

    /**
     * Bit 1 lets newMediaDesc fall back to the previous description; if bits 2 and 4 are both
     * clear, the direction is forced to recvonly.
     */
    public byte type = 0;

    /**
     * Copy of the last received description, used both to detect changes and as an SDP source for
     * the linked phone.
     */
    protected MediaDescription sdMediaTheOther = null;

    /**
     * sdMe caches the built description until setNeedUpdate moves it to sdPrev.
     */
    protected MediaDescription sdMe = null;
    protected MediaDescription sdPrev = null;

    public VideoMediaInfo(byte type) {
	super();
	this.type = type;
    }

    protected boolean analyzePayload(SipTelephone sipPhone, MediaDescription sdMedia,
            String payloadString) {
        // A description counts as changed if there is no earlier copy, the line count differs, or
        // any line differs at the same index.
        boolean hasChanged = false;
        if (sdMediaTheOther != null) {
            if (sdMediaTheOther.size() == sdMedia.size()) {
                for (int i = 0; i < sdMedia.size(); i++) {
                    if (false == sdMediaTheOther.get(i).equals(sdMedia.get(i))) {
                        hasChanged = true;
                        break;
                    }
                }
            } else {
                hasChanged = true;
            }
        } else {
            hasChanged = true;
        }
        if (hasChanged == false) {
            return true;
        }
        // Copies the description so that later changes to the caller's object do not affect the
        // next comparison.
        sdMediaTheOther = sdMedia.duplicate();
        StringNumberTokenizer st = new StringNumberTokenizer(payloadString,
                " ");
        byte[] tPayload = new byte[MAX_PAYLOAD_COUNT];
        byte[] tInternalPayload = new byte[MAX_PAYLOAD_COUNT];
        int n = 0;
	InviteHandlerBase inHandler = sipPhone.ihb;
        // Tokens outside 0..127, or without a matching "a=rtpmap:<p> " line, or with an unknown
        // codec name, are skipped without using a slot. For "96 97" with only 96 mapped to a known
        // codec, n ends at 1.
        while (n < tPayload.length && st.hasMoreTokens()) {

            int p = st.nextInt(-1);
            if (p < 0 || p > 127)
                continue;
            String k = "a=rtpmap:" + p
                    + " ";
            String sMime = sdMedia.getValue(k);
	    if (sMime == null) {
		continue;
	    }
	    sMime = sMime.substring(k.length()).trim();
	    byte mime = PayloadInfo.getCodecType(sMime);
            if (mime < 0) {
                continue;
            }
            tPayload[n] = (byte) p;
            tInternalPayload[n] = mime;
            ++n;
        }
	// A description with no usable payloads leaves the previous map in place.
	synchronized (VideoMediaInfo.class) {
	    if (n>0) {
		internalPayload = tInternalPayload;
		actualPayload = tPayload;
		countMappedPayload = (byte)n;
	    }
	}

	{
	    // Marks the directly linked phone, or else the ex-main phone, so that its next
	    // newMediaDesc rebuilds from this new description.
	    SipTelephone stmp = sipPhone.directPhone;
	    if (stmp != null) {
		if (stmp.vmi!=null) {
		    stmp.setSdpNeedUpdated((byte)2);
		    stmp.vmi.setNeedUpdate();
		}
	    } else if ((stmp = sipPhone.getExMainPhone()) != null) {
		if (stmp.vmi != null) {
		    stmp.setSdpNeedUpdated((byte)2);
		    stmp.vmi.setNeedUpdate();
		}
	    } else if (TEST1){
		InviteHandlerBase ihb = sipPhone.getSIPhandler();
		if (ihb != null && ihb.env.getFlag("sdp.video.mediadsc.sendback", true)) {
		    sipPhone.setSdpNeedUpdated((byte)2);
		    sipPhone.vmi.setNeedUpdate();
		}
	    }
	}

	return true;
    }

    /**
     * Scans from the end and removes only the last direction attribute found.
     */
    protected static void removeSendRecv(SipTelephone stmp, MediaDescription sdMediaTheOther) {
	for (int i=sdMediaTheOther.size()-1; i>=0; --i) {
            String s = (String) sdMediaTheOther.get(i);
            if (s.equals("a=inactive") || s.equals("a=recvonly")
                    || s.equals("a=sendonly") || s.equals("a=sendrecv")) {
                sdMediaTheOther.remove(i);
                break;
            }
        }
    }

    public String getMediaType() {
        return "video";
    }

    public MediaInfo getMediaInfo(SipTelephone sip) {
	return sip.vmi;
    }

    /**
     * Returns null when there is no invite handler.
     */
    public RTPsenderExN getRtpSender(SipTelephone sip) {
	InviteHandlerBase inHandler = sip.ihb;
	if (inHandler == null) {
	    return null;
	}
        return (RTPsenderExN) inHandler.getRTPVideoSender();
    }

    public RTPreceiverExN getRtpReceiver(SipTelephone sip) {
	InviteHandlerBase inHandler = sip.ihb;
	if (inHandler == null) {
	    return null;
	}
        return (RTPreceiverExN) inHandler.getRTPVideoReceiver();
    }

    /**
     * Clearing sdMe forces the next newMediaDesc to rebuild; the old value stays in sdPrev for the
     * type-bit-1 fallback.
     */
    public void setNeedUpdate() {
	synchronized(VideoMediaInfo.class) {
	    if (sdMe != null) {
		sdPrev = sdMe;
	    }
	    sdMe = null;
	}
    }

    /**
     * Splits on newlines and trims each line; blank lines are dropped.
     */
    public static MediaDescription toDesc(String src) {
	MediaDescription sd = new MediaDescription();
	String[] strs = StringUtil.separateToArrayWithTrim(src, '\n');
	for (int i=0; i<strs.length; ++i) {
	    if (strs[i].length() == 0) {
		continue;
	    }
	    sd.add(strs[i]);
	}
	return sd;
    }

    /**
     * Source order: cached sdMe, the partner's received description used as is, the configured
     * "sdp.video.mediadsc", then the description received by the linked phone (or by this phone
     * when sendback is enabled), then the fallbacks below.
     */
    public MediaDescription newMediaDesc(SipTelephone stmp, MediaInfo miPartner) throws IllegalStateException {
	if (sdMe != null) {
	    return sdMe;
	}
	if (miPartner != null) {
	    sdMe = ((VideoMediaInfo)miPartner).sdMediaTheOther;
	    return sdMe;
	}
	MediaDescription sd = null;
	InviteHandlerBase sipH = stmp.getSIPhandler();
	if (sipH != null) {
	    String s = sipH.env.getStr("sdp.video.mediadsc");
	    if (s != null) {
		sd = toDesc(s);
	    }
	}
	Object cvInfo = null;
	VideoMediaInfo miOther = null;
	if (sd == null) {
	    SipTelephone exMain = stmp.getExMainPhone();
	    if (exMain == null && sipH != null) {
		if (sipH.env.getFlag("sdp.video.mediadsc.sendback", true)) {
		    exMain = stmp;
		}
	    }
	    if (exMain != null) {
		miOther = exMain.vmi;
	    }
	    // With no linked video info, nothing is built; the result may be sdPrev (type bit 1) or
	    // null.
	    if (miOther == null) {
		if ((type&1) != 0) {
		    synchronized(VideoMediaInfo.class) {
			if (sdMe == null) {
			    sdMe = sdPrev;
			}
		    }
		}
		return sdMe;
	    }
	    sd = miOther.sdMediaTheOther;
	    // Without a usable linked map, no renumbering is done. The source is this phone's own
	    // received description if default sendback is on, otherwise the configured default; null
	    // is returned if neither exists.
	    if (sd == null||miOther.countMappedPayload == 0) {
		miOther = null;
		if (sipH != null && sipH.env.getFlag("sdp.video.default.sendback", true)) {
		    sd = sdMediaTheOther;
		}
		if (sd == null) {
		    // With no SIP handler there is no configured default.
		    String s = sipH == null ? null : sipH.env.getStr("sdp.video.mediadsc.default");
		    if (s == null) return null;
		    sd = toDesc(s);
		}
	    } else {
		synchronized(VideoMediaInfo.class) {
		    // Only the t side is filled here; the my side is filled in newMediaDescAddPayloadSub.
		    PayloadConvertInfo cvInfo2 = new PayloadConvertInfo();
		    cvInfo2.tCount = miOther.countMappedPayload;
		    cvInfo2.tInternalPayload = miOther.internalPayload;
		    cvInfo2.tActualPayload = miOther.actualPayload;
		    cvInfo = cvInfo2;
		}
	    }
	}
	sdMe = super.newMediaDesc(stmp, miPartner, miOther, sd, cvInfo);
	
	return sdMe;
    }

    protected void newPayloadSub(SipTelephone ExStphone, StringBuilder sbPayload) {
    }

    /**
     * Appends a payload list, each entry preceded by a space, for the m-line of the built
     * description.
     */
    protected void newMediaDescAddPayloadSub(MediaInfo miOther, StringBuilder sbPayload, Object desc, Object cvInfo) {
	if (Dump.DEBUG)
	Dump.out.debug("VideoMediaInfo.newMediaDescAddPayloadSub() cvInfo="+cvInfo+";ex="+desc);
	if (desc == null) {
		Dump.out.error("VideoMediaInfo.newMediaDescAddPayloadSub() ex=null");
	    return;
	}
	MediaDescription sdMedia = (MediaDescription)desc;
	String ss = sdMedia.getValue("m=");
	if (ss == null) {
		Dump.out.error("VideoMediaInfo.newMediaDescAddPayloadSub() m=null");
	    return;
	}
	if (cvInfo != null) {
	    PayloadConvertInfo conv = (PayloadConvertInfo)cvInfo;
	    // Renumbering keeps the linked phone's codec order. Example: t side internal {5,7}, my
	    // side 96=5 gives " 96 7". An unmatched codec type is appended as is, and an unmatched
	    // type 0 is dropped.
	    if (conv.tCount>0 && countMappedPayload>0) {
		synchronized(VideoMediaInfo.class) {
		    conv.myCount = countMappedPayload;
		    conv.myActualPayload = actualPayload;
		    conv.myInternalPayload = internalPayload;
		}
		for (int i=0; i<conv.tCount; ++i) {
		    byte internal = conv.tInternalPayload[i];
		    for (int j=0; j<conv.myCount; ++j) {
			if (internal == conv.myInternalPayload[j]) {
			    sbPayload.append(' ');
			    sbPayload.append(conv.myActualPayload[j]);
			    internal = 0;
			    break;
			}
		    }
		    if (internal > 0) {
			sbPayload.append(' ');
			sbPayload.append(internal);
		    }
		}
		return;
	    }
	    // Marks the conversion as unused, so the payload list is copied unchanged from the source
	    // m-line.
	    conv.tCount = 0;
	}
	// the copied payload list keeps its leading space
	final String s2 = "AVP ";
	// Starting one character before the end of the match keeps the space. "m=video 5004 RTP/AVP 96
	// 97" gives " 96 97"; "RTP/AVPF" lines do not match "AVP " and fall through to the AVPF
	// search.
	int n = ss.lastIndexOf(s2);
	if (n<0) {
	    final String s3 = "AVPF ";
	    n = ss.lastIndexOf(s3);
	    if (n<0) {
		Dump.out.error("VideoMediaInfo.newMediaDescAddPayloadSub() AVP not found");
	    } else {
		sbPayload.append(ss.substring(n+s3.length()-1));
	    }
	} else {
	    sbPayload.append(ss.substring(n+s2.length()-1));
	}
	
    }

    public static String[] SDP_PASS_THRU = {
	"b=",
	"a=fmtp:",
	"a=ptime",
	"a=rtcp-fb:",
	};
    // copies rtpmap lines and their pass-through attributes, renumbering payloads when mapped
    private MediaDescription getPassThruMediaDescription(MediaDescription myMediaDesc, Object cvInfo) {
	if (Dump.DEBUG)
	Dump.out.debug("VideoMediaInfo.getPassThruMediaDescription() cvInfo="+cvInfo);
	MediaDescription sd = new MediaDescription(myMediaDesc.medianame, myMediaDesc.transportname);
	PayloadConvertInfo conv = (PayloadConvertInfo)cvInfo;
	// Without a my-side map, every rtpmap line and every line with a pass-through prefix is copied
	// unchanged.
	if (conv == null || conv.myCount == 0) {
	    for (int i=0; i<myMediaDesc.size(); ++i) {
		String line = (String)myMediaDesc.get(i);
		if (!line.startsWith("a=rtpmap:")) {
		    for (int j=0; j<SDP_PASS_THRU.length; ++j) {
			if (line.startsWith(SDP_PASS_THRU[j])) {
			    sd.add(line);
			    break;
			}
		    }
		} else {
		    sd.add(line);
		}
	    }
	    return sd;
	}

	String valueold = null; // payload number and space of the current rtpmap line
	String newval = null; // replacement payload number and space
	boolean replaced = false;

	for (int i=0; i<myMediaDesc.size(); ++i) {
	    String line = (String)myMediaDesc.get(i);
	    // Renumbers the line through t actual to internal to my actual. If either lookup fails,
	    // the line is dropped, and valueold stays null so its attribute lines are dropped as well.
	    // Example: t 100=5 and my 96=5 turn "a=rtpmap:100 H264/90000" into "a=rtpmap:96
	    // H264/90000", with valueold "100 " and newval "96 ".
	    if (line.startsWith("a=rtpmap:")) {
		valueold = null;
		try {
		    byte p = (byte)StringUtil.parseIntAsLongAsDigit(line, "a=rtpmap:".length());
		    byte pOld = p;
		    boolean converted = false;
		    for (int j=0; j<conv.tCount; ++j) {
			if (p == conv.tActualPayload[j]) {
			    p = conv.tInternalPayload[j];
			    converted = true;
			    break;
			}
		    }
		    if (!converted) continue;
		    converted = false;
		    for (int j=0; j<conv.myCount; ++j) {
			if (p == conv.myInternalPayload[j]) {
			    p = conv.myActualPayload[j];
			    converted = true;
			    break;
			}
		    }
		    if (!converted) continue;
		    if (p != pOld) {
			StringBuilder sb = new StringBuilder(line.length()+3);
			sb.append("a=rtpmap:").append(p);
			// Starts one character past the prefix so that the search finds the space ending the
			// payload number.
			for (int j="a=rtpmap:".length()+1; j<line.length(); ++j) {
			    char t = line.charAt(j);
			    if (t == ' ') {
				sb.append(line.substring(j));
				valueold = line.substring("a=rtpmap:".length(), j+1);
				newval = p+" ";
				replaced = true;
				sd.add(sb.toString());
				break;
			    }
			}
		    } else {
			for (int j="a=rtpmap:".length()+1; j<line.length(); ++j) {
			    char t = line.charAt(j);
			    if (t == ' ') {
				valueold = line.substring("a=rtpmap:".length(), j+1);
				sd.add(line);
				replaced = false;
			    }
			}
		    }
		} catch (Exception e) {
		    Dump.out.error(line, e);
		}
		continue;
	    } else if (valueold== null) {
		continue;
	    }
	    // In this mode a pass-through line is kept only if its text after the prefix starts with
	    // the current payload number and space, e.g. "a=fmtp:100 ..." becomes "a=fmtp:96 ...".
	    // Lines that do not match, such as "b=AS:...", are dropped. Exceptions from short lines
	    // are logged and the line is skipped.
	    for (int j=0; j<SDP_PASS_THRU.length; ++j) {
		try {
		    if (line.startsWith(SDP_PASS_THRU[j])) {
			int n = SDP_PASS_THRU[j].length();
			boolean same = true;
			for (int i1=0; i1<valueold.length(); ++i1) {
			    if (valueold.charAt(i1) != line.charAt(n+i1)) {
				same = false;
				break;
			    }
			}
			if(!same) break;
			if (replaced) {
			    StringBuilder sb = new StringBuilder(line.length()+3);
			    sb.append(SDP_PASS_THRU[j]).append(newval).append(line.substring(n+valueold.length()));
			    sd.add(sb.toString());
			} else {
			    sd.add(line);
			}
			break;
		    }
		} catch (Exception e) {
		    Dump.out.error("", e);
		}
	    }
	}
	return sd;
    }

    protected void addPayloadToMediaDesc(SipTelephone stmp, MediaInfo miOther,
            MediaDescription sd,
            Object ex, Object cvInfo) {
	MediaDescription sdPass = getPassThruMediaDescription((MediaDescription)ex, cvInfo);
	byte send = bSendRecv;
	// With neither send bit set in type, the direction is forced to recvonly whatever bSendRecv
	// holds.
	if ((type&6) == 0) {
	    send = 2;
	}
	if (SdpUtil.SEND_RECV_ON) {
	    switch(send) {
	    case 0:
		sd.add("a=sendrecv");
		break;
	    case 1:
		sd.add("a=sendonly");
		break;
	    case 2:
		sd.add("a=recvonly");
		break;
	    case 3:
		if (SdpUtil.USE_RECVONLY_WHEN_INACTIVE) {
		    sd.add("a=recvonly");
		} else {
		    sd.add("a=inactive");
		}
		break;
	    default:
		sd.add("a=sendrecv");
		Dump.out.error("Unknown sdp type="+bSendRecv);
		break;
	    }
	}

	// Direction attributes are filtered out so that the only one present is the attribute added
	// above.
	for (int i=0; i<sdPass.size(); ++i) {
	    String s = (String)sdPass.get(i);
	    if (s.equals("a=sendrecv")
		|| s.equals("a=recvonly")
		|| s.equals("a=sendonly")
		|| s.equals("a=inactive")) {
		continue;
	    }
	    sd.add(s);
	}
	
    }
    protected void addPayloadTyMediaDescEx(SipTelephone stmp, MediaDescription sd,
            Object ex) {
    }

    protected void updateNativeCurrentPayload(RTPsenderExN sender, short bCurrent,
            byte[] payloadtype, boolean bReinviteRequired, String mode, String crypto,
            String fmtp, boolean use_opus_asfn, String[] rtcpfb) {
        // The sender is changed only when there is a current payload, a mode, or rtcp-fb values;
        // otherwise it keeps its settings. Changes always go to index 0.
        if (bCurrent != -1 || mode != null || rtcpfb!=null
                ) {
            sender.changePayload(0, bCurrent,
                    payloadtype, bReinviteRequired, mode, crypto, fmtp,
                    use_opus_asfn, rtcpfb);
        }
    }

    public void updateNativeCurrentPayload(SipTelephone sipphone) {
    }

}
