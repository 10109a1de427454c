/*
 * Builds dialog-info XML NOTIFY bodies that tell a subscriber whether each park orbit is occupied.
 * parseContent splits the target user after "pk*" or "park*" into orbit names and sizes three
 * parallel arrays. makeVirtualResourceName then maps each orbit name through the user's virtual
 * resource map. makeContent_Dialog produces one Dialog_info_xml per orbit: "confirmed" when a
 * parking user exists, "terminated" otherwise. In update mode it skips orbits whose flag is clear
 * or whose state equals the last state sent. parseContent must run before any content is made.
 */
package com.galvetix.pbx.fw.resource.linestatus;

import com.galvetix.net.content.Content;
import com.galvetix.net.content.application.Dialog_info_xml;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.net.sip.common.SIPsession;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.ResourceMap;
import com.galvetix.pbx.fw.TenantAndUser;
import com.galvetix.util.StringUtil;

import java.util.ArrayList;

/**
 * [ParkSubscriber]
 * This class represents subscribing data for the dialog event.
 *    =====================================
 * This class can be treated in the same manner as ResourceStatusSubscribeData's child classes.
 */
public class ParkWithDialogStatusSubscribeData extends ResourceStatusSubscribeData {

    public static final String EVENT_DIALOG = "dialog";
    public static final String PARK_PREFIX = "park*";
    public static final String PARK_PREFIX_WITH_SIP = "sip:" + PARK_PREFIX;
    public static final String PK_PREFIX = "pk*";
    public static final String PK_PREFIX_WITH_SIP = "sip:" + PK_PREFIX;


    // for park only
    public String domain="127.0.0.1";

    public ParkWithDialogStatusSubscribeData(SIPsession msc, SIPpacket subpkt) {
        super(msc, subpkt);
    }

    public void parseContent() {
        // "pk*" is tested first, and each character after it is one orbit; for example, "pk*123"
        // gives "1", "2" and "3". After "park*", the rest is split on '*'.
        if (targetuser.startsWith(PK_PREFIX)) {
        	String s = targetuser.substring(PK_PREFIX.length());

        	resourcefullname = new String[s.length()];

        	for (int ri = 0; ri < s.length(); ri++) {
    			resourcefullname[ri] = String.valueOf(s.charAt(ri));
    		}
        }
        else if (targetuser.startsWith(PARK_PREFIX)) {
            resourcefullname = StringUtil.separateToArrayWithTrimAndExcludeEmpty(targetuser.substring(PARK_PREFIX.length()), "*");
        }
        else {
            // A target with neither prefix is only logged; no orbit array is built here.
            Dump.out.error("ParkWithDialogStatusSubscribeData.parseContent(). 1");
        }
        vresourcename = new String[resourcefullname.length];
        // update and sentOnOff are indexed in parallel with resourcefullname.
        update = new boolean[resourcefullname.length];
        sentOnOff = new short[resourcefullname.length];

        domain = SIPprotocol.getDomainFromUri(targetUri);
        makeVirtualResourceName();
    }

    // for slt
    public void setUpdate(int i, boolean value) {
        // Per-orbit flag, unlike the line-info subscription, which keeps one flag.
        this.update[i] = value;
    }
    public int resourceCount() {
        return resourcefullname.length;
    }
    public String getVResourceName(int i) {
        return vresourcename[i];
    }

    private boolean[] update;
    private short[] sentOnOff;
    /** Fully qualified (full name) of resource */
    protected String[] resourcefullname;
    /** Virtual Resource Name (for dialog package) */
    public String[] vresourcename; // for dialog resource

    public void makeVirtualResourceName()
    {
        FwService service = FwService.getInstance();

        TenantAndUser tU = service.numbering.getUser(pbxuser);
        String user = null;
        if (tU != null) {
            roomman = tU.roomman;
            if (roomman != null) user = tU.user;
        } else {
            roomman = null;
        }

        UserInfo ui = null;
        if (roomman != null) {
            ui = roomman.tm.getUserInfo(user);
        }

        // If the user cannot be resolved, every name becomes empty and every flag is cleared, so
        // update passes send nothing until names resolve again.
        if (ui == null) {
            roomman = null;
            vPbxUser = null;
            for (int i = 0 ; i < resourcefullname.length ; i++) {
                vresourcename[i] = "";
                update[i] = false;
                sentOnOff[i] = 0;
            }
        } else {
            vPbxUser = user;
            for (int i = 0 ; i < resourcefullname.length ; i++) {
                vresourcename[i] = ResourceMap.toResource(
                        ui.getUserName(),
                        pbxuser,
                        ui.getVirtualResourceMap(),
                        resourcefullname[i]);
                update[i] = true;
                // 0 matches neither 1 nor -1, so the next update pass sends every orbit once.
                sentOnOff[i] = 0;
            }
        }
    }

    /**
     * The argument is ignored; this always runs in update mode.
     */
    public Object makeUpdatesContent(boolean saveOnly) {
        return makeContent_Dialog(true);
    }

    public Object makeContent() {
        return makeContent_Dialog(false);
    }

    /**
     * This content will be <b>updated</b> contents.
     */
    public Object makeContent_Dialog(boolean updatesOnly) {
        ArrayList ret_byte_array = null;

        for (int i = 0; i < resourcefullname.length; i++) {
            // In update mode each flag is cleared here, whether or not a body ends up being sent
            // for that orbit.
            if (updatesOnly) {
                if (! update[i]) continue;
                update[i] = false;
            }

            // check existing
			int onOff = -1;
			// check parked
			if (roomman != null && FwService.rscman.getParkingUser(roomman, vresourcename[i]) != null) {
				// exist
				onOff = 1;
			}
			// Only update mode skips an unchanged state; full mode always emits every orbit.
			if (updatesOnly && sentOnOff[i] == onOff) continue;

			// making data
            StringBuffer xml = new StringBuffer();
            // Each orbit gets its own complete document with state="full" and fixed dialog
            // identifiers. The remote URI is "sip:" plus the pickup prefix, the orbit name, '@'
            // and the domain.
            xml.append("<?xml version=\"1.0\"?><dialog-info xmlns=\"urn:ietf:params:xml:ns:dialog-info\" version=\"0\" state=\"full\" entity=\"");
            xml.append(targetUri).append("\">") ;
            xml.append("<dialog id=\"unique-dialog-id\" call-id=\"c1\" local-tag=\"lt\" remote-tag=\"rt\" direction=\"recipient\"")
                .append(" remote-uri=\"").append("sip:").append(Setting.PREFIX_PARK_PICKUP_RESOURCE)
                .append(resourcefullname[i]).append('@').append(domain)
                .append("\">");
            if (onOff == 1) {
                xml.append("<state>confirmed</state>");
            } else {
                xml.append("<state>terminated</state>");
            }
			// keep this state
			sentOnOff[i] = (short)onOff;

            // remote
            xml.append("<remote><identity>").append("sip:").append(Setting.PREFIX_PARK_PICKUP_RESOURCE)
                .append(resourcefullname[i]).append('@').append(domain)
                .append("</identity></remote>");
            xml.append("</dialog></dialog-info>").append(ResourceStatusSubscribeData.LFCR);

            if (ret_byte_array == null) {
                ret_byte_array = new ArrayList();
            }
            Dialog_info_xml res = new Dialog_info_xml();
            res.init();
            res.add(xml.toString());
            ret_byte_array.add(res);
        }
    	// no NOTIFY body
        if(ret_byte_array == null) {
            return null;
        }
    	
		// One Content per emitted orbit, in the order of resourcefullname.
		Content[] ret = new Content[ret_byte_array.size()];
		ret = (Content[])ret_byte_array.toArray(ret);
		return ret;
    }

}
