/*
 * Tracks several line resources listed one per line in a subscription body and builds their
 * X-TTHD-MULTILINE status content. parseContent splits the body into names and allocates parallel
 * per-resource arrays. makeVirtualResourceName then maps each name through the subscriber's
 * virtual resource map into a name and an optional index, marks indexed ones as routes, and flags
 * each for update. makeContent_X_TTHD_MULTILINE reports every resource as hold, active or idle
 * from parking users and the room manager's route and user publisher lists. It records sentState
 * so that update publications emit only flagged entries whose state changed. toExHeader separately
 * formats a per-call header value and may set Alert-Info.
 */
package com.galvetix.pbx.fw.resource.linestatus;

import com.galvetix.net.content.application.Text;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.common.SIPsession;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.ResourceMap;
import com.galvetix.pbx.fw.TenantAndUser;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.tel.sip.SipCallParam;
import com.galvetix.util.StringUtil;

import java.util.List;

/**
 * <p>A class that manages data of a Line-Status event.</p>
 *
 */
public class LineStatusSubscribeData extends ResourceStatusSubscribeData implements SlaInterface {

    /**
     * These codes are stored in sentState; because a newly allocated byte array starts at 0, every
     * resource initially counts as already published idle.
     */
    public final static byte RS_IDLE = 0;

    public final static byte RS_ACTIVE = 1;

    public final static byte RS_HOLD = 2;

    /** X-TTHD-MULTILINE */
    public final static String EVENT_X_TTHD_MULTILINE = "X-TTHD-MULTILINE";

    /** x-tthd-multiline */
    public final static String EVENTKEY_X_TTHD_MULTILINE = "x-tthd-multiline";

    /** The index of the virtual resource */
    public short[] vresourceindex;

    /** The flag if the resource is a route resource (name/index) */
    public boolean[] route;

    /** The resource's full name */
    protected String[] resourcefullname;

    /** The virtual resource's name */
    public String[] vresourcename;

    /** Flag indicating a pending update */
    public boolean[] update;

    /** State of the latest PUBLISH */
    public byte[] sentState;

    /* ------------------------------------------------------------------------
       Constants
     ------------------------------------------------------------------------ */
    public final static char[] CEX1 = ",ct=".toCharArray();

    /**
     * CEX2 or CEX3 follows CEX1 and is then completed by CEX4, CEX5 or CEX6, giving values like
     * ",ct=out,it=direct".
     */
    public final static char[] CEX2 = "out,it=".toCharArray();

    public final static char[] CEX3 = "ext,it=".toCharArray();

    public final static char[] CEX4 = "broadcast".toCharArray();

    public final static char[] CEX5 = "monitor".toCharArray();

    public final static char[] CEX6 = "direct".toCharArray();

    /**
     * The active and idle fragments end the status line themselves; the hold fragment is left open
     * for the holder name and a line ending.
     */
    public final static char[] COMMA_RS_ACTIVE = ", rs=active\r\n".toCharArray();

    public final static char[] COMMA_RS_IDLE = ", rs=idle\r\n".toCharArray();

    public final static char[] COMMA_RS_HOLD = ", rs=hold, co=".toCharArray();

    /* ------------------------------------------------------------------------
       Constructor/finalizer
     ------------------------------------------------------------------------ */
    public LineStatusSubscribeData(SIPsession sipsession, SIPpacket request) {
        super(sipsession, request);
    }

    /* ------------------------------------------------------------------------
       Methods implementing the interface SLAInterface.
     ------------------------------------------------------------------------ */
    @Override
    public String getExHeaderName() {
        return EVENT_X_TTHD_MULTILINE;
    }

    /* ------------------------------------------------------------------------
       Methods overriding the superclass ResourceStatusSubscribeData.
     ------------------------------------------------------------------------ */
    @Override
    public void setUpdate(int index, boolean value) {
        // The arrays are created by parseContent, so this must not be called before it.
        update[index] = value;
    }

    /**
     * Resources are counted from the body lines, so unresolved users still report them with blank
     * virtual names.
     */
    @Override
    public int resourceCount() {
        // resourcefullname is empty when parseContent saw no content, so this gives 0 in that
        // case.
        return resourcefullname.length;
    }

    @Override
    public String getVResourceName(int index) {
        return vresourcename[index];
    }

    @Override
    public int getVResourceIndex(int index) {
        return vresourceindex[index];
    }

    @Override
    public void parseContent() {
        // With no body every array is empty.
        if (content == null) {
            // Shared empty arrays keep every loop over resources at zero iterations without
            // allocating.
            resourcefullname = EMPTY_STR_ARRAY;
            vresourcename = EMPTY_STR_ARRAY;
            vresourceindex = EMPTY_SHORT_ARRAY;
            route = EMPTY_BOOLEAN_ARRAY;
            update = EMPTY_BOOLEAN_ARRAY;
            sentState = EMPTY_BYTE_ARRAY;
            return;
        }

        String rname = content.toString();

        // Each non-empty body line becomes one resource, in body order, and that position indexes
        // every parallel array below.
        resourcefullname = StringUtil.separateToArrayWithTrimAndExcludeEmpty(rname, "\n");

        vresourcename = new String[resourcefullname.length];
        vresourceindex = new short[resourcefullname.length];
        route = new boolean[resourcefullname.length];
        update = new boolean[resourcefullname.length];
        sentState = new byte[resourcefullname.length];

        // Mapping must come after allocation because it fills the arrays just created.
        makeVirtualResourceName();
    }

    @Override
    public void makeVirtualResourceName() {
        FwService fwsrv = FwService.getInstance();
        // Unlike the line-seize variant, the subscriber name is used as received, without
        // stripping any line-resource prefix or suffix.
        TenantAndUser tau = fwsrv.numbering.getUser(pbxuser);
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
        // Names are blanked but update stays true, so the next update publication still reports
        // each listed resource, all as idle since roomman is null.
        if (ui == null) {
            roomman = null;
            vPbxUser = null;
            for (int i = 0; i < resourcefullname.length; i++) {
                vresourcename[i] = "";
                vresourceindex[i] = -1;
                route[i] = false;
                update[i] = true;
            }
            return;
        }

        vPbxUser = vpbxuser;

        int n;
        for (int i = 0; i < resourcefullname.length; i++) {
            String name = resourcefullname[i];

            name = ResourceMap.toResource(ui.getUserName(), pbxuser, ui.getVirtualResourceMap(), name); // resource[/index]

            // The last '/' is used, so only the final segment is read as the index; "line/3" gives
            // "line", index 2 and route true, while "201" gives index -1 and route false.
            n = name.lastIndexOf('/');
            if (n < 0) {
                vresourcename[i] = name;
                vresourceindex[i] = -1;
                route[i] = false;
            }
            else {
                vresourcename[i] = name.substring(0, n);
                // A suffix that yields 0 produces index -1, which the content builder treats as
                // "any entry in the publisher list".
                vresourceindex[i] = (short)(StringUtil.toShort(name.substring(n + 1), (short)0) - 1);
                route[i] = true;
            }
            // Every resource is flagged so the first update publication considers all of them.
            update[i] = true;
        }
    }

    /**
     * Creates a X-TTHD-MULTILINE header.
     */
    @Override
    public String toExHeader(
        User user,
        ResourcePublisherInfo lota,
        boolean hantdown,
        boolean multicast,
        SipCallParam scp) {
        StringBuffer sb = new StringBuffer(40);

        UserInfo uiuser = user.getUserInfo();

        // Route resources rebuild "name/index+1" and map it back to the subscriber-facing name; a
        // non-route matching the user's own name prefers the user's pnumber when it is set.
        String vph;
        if (lota.route) {
            vph = new StringBuffer(lota.name.length() + 3).append(lota.name)
                .append('/')
                .append(lota.index + 1)
                .toString();
            vph =
                ResourceMap.fromResource(
                    uiuser.getUserName(),
                    user.getPnumber(),
                    uiuser.getVirtualResourceMap(),
                    vph);
        }
        else {
            String tuser = user.getUser();
            if (lota.name.equals(tuser)) {
                if (user.pnumber != null) {
                    vph = user.pnumber;
                }
                else {
                    vph =
                        ResourceMap.fromResource(
                            uiuser.getUserName(),
                            uiuser.getPnumber(),
                            uiuser.getVirtualResourceMap(),
                            lota.name);
                }
            }
            else {
                vph =
                    ResourceMap.fromResource(
                        uiuser.getUserName(),
                        uiuser.getPnumber(),
                        uiuser.getVirtualResourceMap(),
                        lota.name);
            }
        }

        // Alert-Info is considered only for route calls with a call parameter; hantdown forces it,
        // otherwise the room parameter caller.alertinfo.type must be exactly "2".
        boolean alertInfo = false;
        if (scp != null && lota.route) {
            if (hantdown) {
                alertInfo = true;
            }
            else {
                String type = user.getRoom().getParam("caller.alertinfo.type");
                if (type != null && type.length() == 1 && type.charAt(0) == '2') {
                    alertInfo = true;
                }
            }
        }

        if (alertInfo) {
            String alertinfo = user.getRoom().getParam("caller.alertinfo");
            if (alertinfo != null && alertinfo.length() > 0) {
                alertinfo =
                    ResourceMap.fromResource(
                        uiuser.getUserName(),
                        uiuser.getPnumber(),
                        uiuser.getVirtualResourceMap(),
                        alertinfo);
            }
            // A value beginning with "!" is never set as a header.
            if (alertinfo != null && alertinfo.length() > 0 && !alertinfo.startsWith("!")) {
                scp.setExHeader("Alert-Info", alertinfo);
            }
        }

        // Example: non-route, not din, multicast, with name "201" gives "201,ct=ext,it=monitor"; a
        // route with hantdown gives "...,ct=out,it=broadcast".
        sb.append(vph);
        sb.append(CEX1);
        if (!lota.route && !lota.din) {
            sb.append(CEX3);
        }
        else {
            sb.append(CEX2);
        }
        if (hantdown) {
            sb.append(CEX4);
        }
        else if (multicast) {
            sb.append(CEX5);
        }
        else {
            sb.append(CEX6);
        }

        return sb.toString();
    }

    @Override
    public Object makeUpdatesContent(boolean updates) {
        // The argument is ignored; this always builds update content.
        return makeContent_X_TTHD_MULTILINE(true);
    }

    @Override
    public Object makeContent() {
        return makeContent_X_TTHD_MULTILINE(false);
    }

    /**
     * Full mode writes every resource; update mode only visits flagged ones and skips any whose
     * state equals the one last sent.
     */
    public Object makeContent_X_TTHD_MULTILINE(boolean updates) {
        Text mci = new Text();
        mci.init();
        StringBuffer sb = mci.data;
        List ptrset;

        int x, y;
        for (x = 0; x < vresourcename.length; x++) {
            if (updates) {
                if (!update[x]) {
                    continue;
                }
                // The flag is cleared on first visit, so the entry is skipped by later update
                // calls until setUpdate sets it again.
                update[x] = false;
            }

            String holdingUser = null;
            if (roomman != null) {
                String r = vresourcename[x];
                if (route[x]) {
                    // The parking key is rebuilt in the mapped "name/index+1" form, e.g. "line"
                    // with index 2 becomes "line/3".
                    r = new StringBuffer(r.length() + 3).append(r).append('/').append(vresourceindex[x] + 1).toString();
                }
                holdingUser = FwService.rscman.getParkingUser(roomman, r);
            }

            // A parked or held resource is reported as hold before any route or user activity is
            // checked.
            if (holdingUser != null) {
                // hold
                if (updates && sentState[x] == RS_HOLD) {
                    // skip
                }
                else {
                    sentState[x] = RS_HOLD;
                    sb.append(resourcefullname[x]);
                    sb.append(COMMA_RS_HOLD);
                    // When the holder is this subscriber's own virtual user, the subscriber's
                    // pbxuser name is shown instead.
                    if (holdingUser.equals(vPbxUser)) {
                        sb.append(pbxuser);
                    }
                    else {
                        sb.append(holdingUser);
                    }
                    sb.append(LFCR);
                }
            }
            else if (route[x]) {
                // routing
                ptrset = null;
                if (roomman != null) {
                    ptrset = (List)roomman.targetRouteResourcePublisher.get(vresourcename[x]);
                }

                // Index -1 means the whole list: the first non-empty entry makes the resource
                // active, and the loop stops there.
                if (vresourceindex[x] < 0) {
                    boolean som = false;
                    if (ptrset != null) {
                        y = ptrset.size();
                        for (int l = 0; l < y; l++) {
                            if (ptrset.get(l) == ResourceManager.empty)
                                continue;

                            if (updates && sentState[x] == RS_ACTIVE) {
                                // skip, already published as active
                                som = true;
                            }
                            else {
                                sentState[x] = RS_ACTIVE;
                                sb.append(resourcefullname[x]);
                                sb.append(COMMA_RS_ACTIVE);
                                som = true;
                            }
                            break;
                        }
                    }
                    // Idle is always written in full mode; in update mode it is written only when
                    // the last sent state differs, e.g. ACTIVE with no publishers now emits idle
                    // and stores RS_IDLE.
                    if (!som && (!updates || sentState[x] != RS_IDLE)) {
                        sentState[x] = RS_IDLE;
                        sb.append(resourcefullname[x]);
                        sb.append(COMMA_RS_IDLE);
                    }
                }
                else {
                    boolean som = false;
                    // A specific index is active only when the list reaches that slot and the slot
                    // is not empty.
                    if (ptrset != null && ptrset.size() > vresourceindex[x] && ptrset.get(vresourceindex[x]) != ResourceManager.empty) {
                        if (updates && sentState[x] == RS_ACTIVE) {
                            // skip, already published as active
                            som = true;
                        }
                        else {
                            sentState[x] = RS_ACTIVE;
                            sb.append(resourcefullname[x]);
                            sb.append(COMMA_RS_ACTIVE);
                            som = true;
                        }
                    }
                    if (!som && (!updates || sentState[x] != RS_IDLE)) {
                        sentState[x] = RS_IDLE;
                        sb.append(resourcefullname[x]);
                        sb.append(COMMA_RS_IDLE);
                    }
                }
            }
            else {
                // user
                ptrset = null;
                if (roomman != null) {
                    // Non-route resources are looked up in the user publisher map instead of the
                    // route map.
                    ptrset = (List)roomman.targetUserResourcePublisher.get(vresourcename[x]);
                }

                if (vresourceindex[x] < 0) {
                    boolean som = false;

                    if (ptrset != null) {
                        y = ptrset.size();
                        for (int l = 0; l < y; l++) {
                            Object idx = ptrset.get(l);

                            if (idx == ResourceManager.empty) {
                                continue;
                            }

                            // Entries that are not ResourcePublisherInfo are passed over, as are
                            // empty slots.
                            if (!(idx instanceof ResourcePublisherInfo)) {
                                continue;
                            }

                            if (updates && sentState[x] == RS_ACTIVE) {
                                // skip, already published as active
                                som = true;
                            }
                            else {
                                // for the user itself, only count its own direct talkers
                                if (resourcefullname[x].equals(pbxuser)) {
                                    // For the subscriber's own name, a talker with a route RPI or
                                    // a different pnumber is skipped and the search continues; an
                                    // entry with no talker still counts as active.
                                    Talker tk = ((ResourcePublisherInfo)idx).talker;
                                    if (tk != null) {
                                        if (tk.getRouteRPI() != null || !(pbxuser.equals(tk.getPnumber()))) {
                                            continue;
                                        }
                                    }
                                }
                                sentState[x] = RS_ACTIVE;
                                sb.append(resourcefullname[x]);
                                sb.append(COMMA_RS_ACTIVE);
                                som = true;
                            }
                            break;
                        }
                    }
                    if (!som && (!updates || sentState[x] != RS_IDLE)) {
                        sentState[x] = RS_IDLE;
                        sb.append(resourcefullname[x]);
                        sb.append(COMMA_RS_IDLE);
                    }
                }
                else {
                    boolean som = false;
                    if (ptrset != null && ptrset.size() > vresourceindex[x] && ptrset.get(vresourceindex[x]) != ResourceManager.empty) {
                        if (updates && sentState[x] == RS_ACTIVE) {
                            // skip, already published as active
                            som = true;
                        }
                        else {
                            sentState[x] = RS_ACTIVE;
                            sb.append(resourcefullname[x]);
                            sb.append(COMMA_RS_ACTIVE);
                            som = true;
                        }
                    }
                    if (!som && (!updates || sentState[x] != RS_IDLE)) {
                        sentState[x] = RS_IDLE;
                        sb.append(resourcefullname[x]);
                        sb.append(COMMA_RS_IDLE);
                    }
                }
            }
        }

        // Returns null when nothing was written, e.g. an update pass where every flagged state was
        // unchanged, or an empty resource list.
        if (sb.length() == 0) {
            return null;
        }

        return mci;
    }
}
