/*
 * Holds one voice message's properties and id and maps numeric type codes to type names. The
 * accessors treat a null prop as empty: getType falls back to "voicemail", getProp returns null,
 * and getRfsRd builds its reference from the id.
 */
package com.galvetix.pbx.common;

import java.util.Properties;

public class VoiceInfo {

    public static final short VMTYPE_VM = 1;
    public static final short VMTYPE_CALLRECORDING = 2;
    public static final short VMTYPE_IVR = 6;

    public static final String TYPE_VM = "voicemail";
    public static final String TYPE_CALLRECORDING = "call-recording";
    public static final String TYPE_IVR = "ivr";

    public Properties prop;
    public String id;
    public boolean bNowSaved;

    public String getType() {
        if (prop == null) {
            return TYPE_VM;
        }
        return prop.getProperty("type", TYPE_VM);
    }

    /**
     * Any code other than "2" or "6", including null, maps to voicemail.
     */
    public static String toVoiceInfoType(String type) {
        if ("2".equals(type)) {
            return TYPE_CALLRECORDING;
        } else if ("6".equals(type)) {
            return TYPE_IVR;
        }
        return TYPE_VM;
    }

    public String getProp(String name) {
        if (prop == null) {
            return null;
        }
        return prop.getProperty(name);
    }

    /**
     * A rid of " abc " gives "abc"; a missing or blank rid with id "17" gives "#17".
     */
    public String getRfsRd() {
        if (prop != null) {
            String str = prop.getProperty("rid", "").trim();
            if (str.length() > 0) {
                return str;
            }
        }
        return '#' + id;
    }

}
