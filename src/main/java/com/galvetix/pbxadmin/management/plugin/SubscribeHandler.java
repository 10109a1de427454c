/*
 * Extends the framework's SUBSCRIBE handling in two ways. On the first refresh it sees, it records
 * whether the outgoing request's To header already had a tag. It also builds registrar-board
 * records for matching Event headers and plain SubscribeRecords for all other events.
 */
package com.galvetix.pbxadmin.management.plugin;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.net.sip.subscribe.SubscribeRecord;
import com.galvetix.pbx.fw.resource.EventManager;
import com.galvetix.pbxconsole.palstatus.RegistrarBoardData;
import com.galvetix.util.StringUtil;

public class SubscribeHandler extends
        com.galvetix.pbx.fw.stack.SubscribeHandler {
    protected static EventManager em = null;

    /**
     * 0 means not yet examined, 1 means a To tag was present, and -1 means it was absent. It is
     * set at most once.
     */
    private short toTagState = (short) 0;

    public static void setEventManager(EventManager em) {
        SubscribeHandler.em = em;
    }

    /**
     * False until a refresh has been examined. After that it is true only when that request had no
     * To tag.
     */
    public boolean isFirstSubscribe() {
        return this.toTagState == -1;
    }

    public void procSUBSCRIBE(boolean bRefresh, SIPpacket send)
            throws Exception {
        if (send != null) {
            // Only the first refresh with a packet decides the state; later requests leave it
            // alone. The packet is always handed on to the parent.
            if (bRefresh == true && this.toTagState == (short) 0) {
                String to = send.header.get("To", "to");
                String tag = SIPprotocol.getParam(to, "tag");
                if (tag != null && tag.length() != 0) {
                    this.toTagState = (short) 1;
                } else {
                    this.toTagState = (short) -1;
                }
            }
        }
        super.procSUBSCRIBE(bRefresh, send);
    }

    public SubscribeRecord newRecord(SIPpacket send) {
        String event = send.header.get("Event", "event");
        if (event != null) {
            // Only the part before ";" is compared, ignoring case. So "Name;id=1" is matched as
            // "Name".
            String method = StringUtil.getLeft(event, ";");
            if (RegistrarBoardData.EVENT_X_MONITOR_REGISTRAR_BOARD
                    .equalsIgnoreCase(method)) {
                RegistrarBoardData sr = new RegistrarBoardData(this, send);
                // Adds the handler as the record's frame, in addition to passing it to the
                // constructor.
                sr.frame = this;
                return sr;
            }
        }
        return new SubscribeRecord(this, send);
    }
}
