/*
 * Derives a single line resource from a line-seize SUBSCRIBE and publishes the subscriber's own
 * Call-Info back as its content. The constructor strips the line-resource prefix or suffix from
 * the user name and turns the Call-Info appearance-index into a zero-based index. parseContent
 * then maps "line/<index+1>" through the user's virtual resource map into a virtual name and
 * index. resourceCount reports one resource only when that mapping succeeded, and zero otherwise.
 */
package com.galvetix.pbx.fw.resource.linestatus;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.common.SIPsession;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.ResourceMap;
import com.galvetix.pbx.fw.TenantAndUser;
import com.galvetix.util.StringUtil;

/**
 * <p>A class that manages data of a Line Seize event.</p>
 *
 */
public class LineSeizeStatusSubscribeData extends LineSeizeSubscribeData {

    /* ------------------------------------------------------------------------
       Constants
     ------------------------------------------------------------------------ */
    public static final String EVENT_LINE_SEIZE = "line-seize";

    /** The name of the virtual resource */
    public String vresourcename;

    /** The index of  the virtual resource */
    public int vresourceindex;

    /** Call-Info */
    public final String callinfo;

    /** The name of the line resource */
    public static final String resourcename = "line";

    /** The index of the line resource (appearance-index - 1) */
    public final int resourceindex;

    /** The user name without the line resource prefix/suffix */
    public final String pbxuser2;
    
    /* ------------------------------------------------------------------------
       Constructor/finalizer
     ------------------------------------------------------------------------ */
    public LineSeizeStatusSubscribeData(SIPsession sipsession, SIPpacket request) {
        super(sipsession, request);

        // The suffix is tested before the prefix, so a name carrying both loses only the suffix.
        if (pbxuser.endsWith(CallInfoStatusSubscribeData.LINE_RESOURCE_SUFFIX)) {
            /*
             * the line resource suffix is added to user name of line resource user
             */
            pbxuser2 =
                pbxuser.substring(0, pbxuser.length() - CallInfoStatusSubscribeData.LINE_RESOURCE_SUFFIX.length());
        }
        else if (pbxuser.startsWith(CallInfoStatusSubscribeData.LINE_RESOURCE_PREFIX)) {
            /*
             * the line resource prefix is added to user name of line resource user
             */
            pbxuser2 = pbxuser.substring(CallInfoStatusSubscribeData.LINE_RESOURCE_PREFIX.length());
        }
        else {
            pbxuser2 = pbxuser;
        }

        // Stays -1 when the Call-Info header is absent, has no appearance-index parameter, or the
        // parsed value is not positive.
        int lineidx = -1;

        // appearance-index to resource index - 1
        String c_callinfo = request.header.get("Call-Info", "call-info");
        callinfo = c_callinfo; // published as-is
        if (callinfo != null) {
            int idx = callinfo.indexOf("appearance-index=");
            if (idx >= 0) {
                // Reads the number after the parameter name; "appearance-index=3" gives n = 3 and
                // resourceindex 2.
                int n = StringUtil.parseIntAsLongAsDigit(callinfo, idx + "appearance-index=".length());
                if (n > 0)
                    lineidx = (n - 1);
            }
        }
        resourceindex = lineidx;
    }

    /* ------------------------------------------------------------------------
       Methods implementing/overriding the superclass ResourceStatusSubscribeData.
     ------------------------------------------------------------------------ */
    @Override
    public void parseContent() {
        makeVirtualResourceName();
    }

    /**
     * Update flags are ignored here because the content is always the stored Call-Info, with
     * nothing tracked per resource.
     */
    @Override
    public void setUpdate(int index, boolean value) {
        ;
    }

    @Override
    public int resourceCount() {
        // vresourceindex is -1 after every failed mapping path in makeVirtualResourceName, which
        // yields zero resources.
        return vresourceindex < 0 ? 0 : 1;
    }

    @Override
    public String getVResourceName(int index) {
        return vresourcename;
    }

    @Override
    public String getPbxUser() {
        return pbxuser2;
    }

    @Override
    public void makeVirtualResourceName() {
        // The lookup uses the stripped name, so prefixed or suffixed line-resource users resolve
        // to the base user.
        TenantAndUser tau = FwService.getInstance().numbering.getUser(pbxuser2);
        String vpbxuser = null;
        if (tau != null) {
            roomman = tau.roomman;
            vpbxuser = tau.user;
        }
        else {
            roomman = null;
        }

        UserInfo ui = null;
        if (roomman != null)
            ui = roomman.tm.getUserInfo(vpbxuser);
        // Clearing everything here makes resourceCount return 0 for a user that cannot be
        // resolved.
        if (ui == null) {
            roomman = null;
            vPbxUser = null;
            vresourcename = "";
            vresourceindex = -1;
            return;
        }

        vPbxUser = vpbxuser;

        // resourceindex 2 builds "line/3"; with no appearance-index (-1) the name becomes
        // "line/0".
        String fullname = resourcename + '/' + (resourceindex + 1);
        vresourcename =
            ResourceMap.toResource(ui.getUserName(), pbxuser2, ui.getVirtualResourceMap(), fullname); // resource/index
        // A mapped name without '/' cannot carry an index, so the resource is treated as absent.
        int n = vresourcename.indexOf('/');
        if (n < 0) {
            vresourceindex = -1;
            vresourcename = "";
            return;
        }

        // Example: a mapped result of "line/3" leaves vresourcename "line" and vresourceindex 2.
        vresourceindex = StringUtil.parseIntAsLongAsDigit(vresourcename, n + 1) - 1;
        vresourcename = vresourcename.substring(0, n);
    }

    @Override
    public Object makeUpdatesContent(boolean update) {
        // The argument is ignored, and makeContent_LineSeize does not use its flag either, so full
        // and update content are the same.
        return makeContent_LineSeize(true);
    }

    @Override
    public Object makeContent() {
        return makeContent_LineSeize(false);
    }

    public Object makeContent_LineSeize(boolean update) {
        // The header value is echoed exactly as it was received in the constructor.
        return "Call-Info: " + callinfo;
    }
}
