/*
 * Filters incoming SUBSCRIBE requests and picks the record type that will serve each subscription.
 * procSUBSCRIBE first notes, once per handler, whether the opening request arrived without a To
 * tag. When REJECT_REMOTE is on and the subscription is still in an early phase, it answers
 * non-local senders with 603 and stops; every other case goes to the base handler. newRecord maps
 * the Event header to a specialised subscription record, using UserManager feature flags and
 * sometimes the request URI or Accept header, and falls back to a plain SubscribeRecord.
 */
package com.galvetix.pbx.fw.stack.mediarelay.jni;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.net.sip.subscribe.SubscribeRecord;
import com.galvetix.net.sip.util.Util;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.resource.linestatus.BlfStatusSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.CallControlParkStatusSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.CallInfoStatusSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.LineSeizeStatusSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.LineStatusSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.NakayoExtServiceControlSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.NakayoLineKeyControlSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.NakayoLineSeizeSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.ParkWithDialogStatusSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.PresencePidfStatusSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.PresenceXpidfStatusSubscribeData;
import com.galvetix.pbx.fw.resource.msg.VmSubscribeData;
import com.galvetix.pbx.fw.resource.ptn.PtnSubscribeData;
import com.galvetix.pbx.fw.resource.recording.CallRecordingSubscribeData;
import com.galvetix.pbxconsole.palstatus.StatusBoardData;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.StringUtil;

public class SubscribeHandler extends com.galvetix.pbx.fw.stack.SubscribeHandler
{
    /**
     * 0.... not init
     * -1... the first SUBSCRIBE yet
     *  1... normal call
     */
    private short fToTag = 0;

    public boolean isFirstSubscribe()
    {
        // False before any request has been seen, because the flag is still 0 then.
        return (fToTag == -1);
    }
    
    public SubscribeHandler()
    {
        super();
    }

    public void procSUBSCRIBE(boolean bRequest, SIPpacket sp) throws Exception
    {
        if (sp != null && bRequest)
        {
            if (fToTag == 0)
            {
                String toTag = SIPprotocol.getParam(sp.header.get("To", "to"),
                        "tag");
                if (toTag == null || toTag.length() == 0)
                    fToTag = -1; // the first SUBSCRIBE
                else
                    fToTag = 1; // normal
            }

            if (REJECT_REMOTE)
            {
                // Only requests arriving before phase 2 are filtered, so an established
                // subscription is not rejected here.
                if (ssphase.phase < 2)
                {
                    if (!Util.isLocalHost(sp.apRemote.getInetAddr()))
                    {
                        if (Dump.DEBUG)
                            Dump.out.debug("Reject SUBSCRIBE comes from "
                                    + sp.apRemote.getInetAddr());

                        // The code is stored first because sendResponse below reads it back from
                        // ssphase.error; the early return keeps the base class from processing the
                        // rejected request.
                        ssphase.error = 603;
                        changePhaseTerminated(5, 3);
                        sendResponse(sp, ssphase.error, urlContactMine, null,
                                false);
                        return;
                    }
                }
            }
        }
        // Responses, null packets and accepted requests all reach the base class.
        super.procSUBSCRIBE(bRequest, sp);
    }

    /**
     * Chooses the record class from the lowercased Event value without parameters; a null Event,
     * an unknown value or a disabled feature flag all end in a plain SubscribeRecord.
     */
    public SubscribeRecord newRecord(SIPpacket sp)
    {
        if (Dump.DEBUG)
            Dump.out.debug("SubscribeHandler.newRecord 1");

        String event = sp.header.get("Event", "event");

        if (Dump.DEBUG)
            Dump.out.debug("SubscribeHandler.newRecord 2 " + event);
        
        if (event != null)
        {
            // Example: "Dialog;id=7" becomes "Dialog", then "dialog" after the next line.
            event = StringUtil.getLeft(event, ";");
            event = StringUtil.toLowerCase(event);

            if (Dump.DEBUG)
                Dump.out.debug("SubscribeHandler.newRecord 3 ");

            if ("x-tthd-multiline".equals(event))
            {
                if (UserManager.TTHD_MULTILINE)
                {
                    return new LineStatusSubscribeData(this, sp);
                }
            }
            else if ("dialog".equals(event))
            {
                String uri = SipUtil.getUri(sp.request);
                // Dialog subscriptions to a park URI are served regardless of the BLF flag; other
                // dialog targets need BLF.
                if (uri.startsWith("sip:park*") || uri.startsWith("sip:pk*"))
                {
                    return new ParkWithDialogStatusSubscribeData(this, sp);
                }
                else if (UserManager.BLF)
                {
                    return new BlfStatusSubscribeData(this, sp);
                }
            }
            else if ("presence".equals(event))
            {
                if (UserManager.BLF)
                {
                    String t = sp.header.get("Accept", "accept");
                    if (t != null)
                    {
                        // XPIDF is tested first, so an Accept header listing both types gets the
                        // XPIDF record; a missing Accept header or neither type falls through to
                        // the default.
                        if (t.indexOf("application/xpidf+xml") >= 0)
                        {
                            return new PresenceXpidfStatusSubscribeData(this, sp);
                        }
                        else if (t.indexOf("application/pidf+xml") >= 0)
                        {
                            return new PresencePidfStatusSubscribeData(this, sp);
                        }
                    }
                }
            }
            else if ("call-info".equals(event))
            {
                if (UserManager.SLA)
                {
                    return new CallInfoStatusSubscribeData(this, sp);
                }
            }
            else if ("line-seize".equals(event))
            {
                if (UserManager.SLA)
                {
                    return new LineSeizeStatusSubscribeData(this, sp);
                }
            }
            else if ("line-key-set".equals(event))
            {
                // These three events are not gated by any feature flag.
                return new NakayoLineKeyControlSubscribeData(this, sp);
            }
            else if ("line-key-control".equals(event))
            {
                return new NakayoLineSeizeSubscribeData(this, sp);
            }
            else if ("ext-service-control".equals(event))
            {
                return new NakayoExtServiceControlSubscribeData(this, sp);
            }

            // CALL CONTROL
            else if ("park".equals(event))
            {
                // Both park events use the same class and differ only in the last argument.
                return new CallControlParkStatusSubscribeData(this, sp, 0);
            }
            else if ("callpark".equals(event))
            {
                return new CallControlParkStatusSubscribeData(this, sp, 1);
            }
            else if (Dump.DEBUG)
                Dump.out.debug("SubscribeHandler.newRecord 4 " + event);
            
            if ("message-summary".equals(event))
            {
                return new VmSubscribeData(this, sp);
            }
            else if ("x-tthd-call-recording".equals(event))
            {
                if (UserManager.TTHD_MULTILINE)
                {
                    return new CallRecordingSubscribeData(this, sp);
                }
            }
            else if ("x-tthd-call-forwarding".equals(event)|| "x-tthd-call-fowarding".equals(event))
            {
                if (UserManager.TTHD_MULTILINE)
                {
                    if (Dump.DEBUG)
                        Dump.out.debug("SubscribeHandler.newRecord 5 " );
                    
                    return new PtnSubscribeData(this, sp);
                }
            }
            else if ("x-monitor-status-board".equals(event))
            {
                if (UserManager.isPALEnabled())
                {
                    return new StatusBoardData(this, sp);
                }
            }

        }

        return new SubscribeRecord(this, sp);

    }

    /**
     * Static, so one setting applies to every handler; false by default.
     */
    public static boolean REJECT_REMOTE = false;

}
