package com.galvetix.pbx.fw.resource.linestatus;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.common.SIPsession;

/**
 * <p>A class that is the base class for a Line Seize event.</p>
 *
 */
public abstract class LineSeizeSubscribeData extends ResourceStatusSubscribeData {

    /** The ResourcePublisherInfo instance associated with this request */
    public ResourcePublisherInfo rpi = null;

    /** The ResourcePublisherInfo instance only for line seize (update), or null if not needed */
    public ResourcePublisherInfo rpiUser = null;

    /* ------------------------------------------------------------------------
       Constructor/finalizer
     ------------------------------------------------------------------------ */
    public LineSeizeSubscribeData(SIPsession sipsession, SIPpacket request) {
        // Publisher info fields start as null and are filled in elsewhere.
        super(sipsession, request);
    }

    /* ------------------------------------------------------------------------
       Methods overriding the superclass ResourceStatusSubscribeData.
     ------------------------------------------------------------------------ */
    @Override
    public boolean lineseize() {
        // Marks every subclass as a line seize subscription for code that tests this flag.
        return true;
    }
}
