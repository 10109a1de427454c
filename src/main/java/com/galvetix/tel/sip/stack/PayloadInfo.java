/*
 * Holds process-wide RTP payload tables: a two-way map between video payload type numbers and
 * upper-case codec names, and the list of audio types accepted from an offer. initPayloads() fills
 * the video map from the fixed range 25–34 through PayloadTypes, then from the VIDEO_CODECS
 * string. Every map access locks hmVideoCodecStrType, so both directions change together.
 * arrangeUsablePayloads filters an offered list against USABLE_PAYLOADS and makes sure type 0 is
 * present.
 */
package com.galvetix.tel.sip.stack;

import com.galvetix.net.rtp.payload.PayloadTypes;
import com.galvetix.util.ArrayUtil;
import com.galvetix.util.StringUtil;

import java.util.HashMap;

public class PayloadInfo {
    public static final short TYPE_AUDIO = 0;
    public static final short TYPE_VIDEO = 1;

    public static byte PAYLOADTYPE_TELEPHONE_EVENT = 101;
    public static byte PAYLOADTYPE_ILBC = 98;

    /**
     * Stays null until arrangeUsablePayloads first runs, which fills in the default list unless
     * something set it earlier.
     */
    public static byte[] USABLE_PAYLOADS = null;

    /**
     * Bounds of the fixed video range; both ends are included.
     */
    public static byte VIDEO_FIXED_MIN = 25;
    public static byte VIDEO_FIXED_MAX = 34;
    public static byte VIDEO_DYNAMIC_BEGIN = 96;
    public static byte VIDEO_DYNAMIC_END = 127;
    // number for payloadType is required
    public static String VIDEO_CODECS = "99:MPEG-4-GENERIC/44100/2,126:H264/90000,120:VP8/90000,121:VP9/90000";

    // for video codec
    protected static HashMap<Byte, String> hmVideoCodecTypeStr = new HashMap<Byte, String>();
    /**
     * Reverse map; its monitor also guards hmVideoCodecTypeStr.
     */
    protected static HashMap<String, Byte> hmVideoCodecStrType = new HashMap<String, Byte>();

    public PayloadInfo() {
    }

    public static void initPayloads() {
        synchronized (hmVideoCodecStrType) {
            // An int counter avoids byte overflow, although 34 is well inside the byte range.
            for (int i = VIDEO_FIXED_MIN; i <= VIDEO_FIXED_MAX; i++) {
                String strCodec = PayloadTypes.getPayloadTypeName(i);
                if (strCodec != null) {
                    setVideoPayloadMap((byte) i, strCodec);
                }
            }

            // Each entry is "type:codec"; for example "126:H264/90000" maps type 126 to
            // "H264/90000".
            String[] out = StringUtil.separateToArrayWithTrim(VIDEO_CODECS, ',');
            for (int i = 0; i < out.length; i++) {
                String hitstr = out[i];
                int inIndex = hitstr.indexOf(':');
                // An entry with no colon, or with the colon first, is logged and skipped.
                if (inIndex <= 0) {
                    Dump.out.error("PayloadInfo.initPayloads() invalid codec type:" + hitstr);
                    continue;
                }
                String strType = hitstr.substring(0, inIndex).trim();
                String strCodec = hitstr.substring(inIndex + 1).trim();
                byte bType = StringUtil.toByte(strType, (byte) 0);
                // A type of zero or less is rejected, and 0 is also the value toByte falls back to
                // when parsing fails.
                if (bType <= 0 || strCodec.length() == 0) {
                    Dump.out.error("PayloadInfo.initPayloads() invalid codec type:" + hitstr);
                } else {
                    setVideoPayloadMap(bType, strCodec);
                }
            }
        }
    }

    /**
     * Names are stored in upper case, so lookups ignore case. A later call with the same type or
     * name overwrites that direction only.
     */
    public static void setVideoPayloadMap(byte bType, String strCodec) {
        synchronized (hmVideoCodecStrType) {
            String strCodecUpper = strCodec.toUpperCase();
            Byte oType = new Byte(bType);
            hmVideoCodecTypeStr.put(oType, strCodecUpper);
            hmVideoCodecStrType.put(strCodecUpper, oType);
        }
    }

    public static String getCodecStr(byte type) {
        synchronized (hmVideoCodecStrType) {
            Byte oType = new Byte(type);
            return hmVideoCodecTypeStr.get(oType);
        }
    }

    /**
     * Returns -1 when the name is unknown.
     */
    public static byte getCodecType(String strCodec) {
        Byte oType;
        synchronized (hmVideoCodecStrType) {
            String strCodecUpper = strCodec.toUpperCase();
            oType = hmVideoCodecStrType.get(strCodecUpper);
        }
        if (oType != null) {
            return oType.byteValue();
        }
        return -1;
    }

    public static byte[] arrangeUsablePayloads(byte[] offerPayloads) {
        // Lazily installs the default list under the class lock.
        synchronized (PayloadInfo.class) {
            if (USABLE_PAYLOADS == null) {
                USABLE_PAYLOADS = new byte[]{18, PayloadInfo.PAYLOADTYPE_ILBC, 0, 8};
            }
        }

        byte[] dstPayloads = ArrayUtil.removeDuplicateAndRemoveUnknown(offerPayloads, USABLE_PAYLOADS);
        // Type 0 is appended if filtering dropped it; for instance, if filtering leaves {8}, the
        // result is {8, 0}.
        if (ArrayUtil.indexOf(dstPayloads, (byte) 0) < 0) {
            // arrange slot for PCMU
            dstPayloads = ArrayUtil.addLast(dstPayloads, (byte) 0);
        }
        return dstPayloads;
    }
}
