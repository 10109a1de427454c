/*
 * Resolves one talker from a tenant name, a room ID and a talker ID. It returns six fields as a
 * single comma-separated line: type, user, URI, destination number, virtual URI user and group
 * tag. Each lookup step that fails returns "failed: N;" with its own code from 0 to 5, so a caller
 * can tell which step stopped the query.
 */
package com.galvetix.pbx.plugin.stack.pbx;

import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.util.StringUtil;

// Returns the info of the talker with the specified tid
public class gettalkerinfo extends ManagementThread
{
    @SuppressWarnings("unchecked")
    @Override
    public String pluginMain(String[] args) throws Exception
    {
        log.println("pbx.gettalkerinfo: processing.", loglevel, 1);

        // Three arguments are required; with fewer, the usage text comes back with code 0 before
        // any lookup is done.
        if (args.length < 3)
            return "failed: 0; Usage: <tenant> <rid> <tid>";

        // tenant
        String tname = args[0];
        RoomManager rm = FwService.getInstance().getRoomManager(tname);
        if (rm == null)
            return "failed: 1; No tenant found. tenant=" + args[0];

        // room
        long rid = StringUtil.toLong(args[1], -1);
        // A non-numeric rid parses to the default -1, so it shares code 2 with any negative ID; a
        // well-formed ID that the room manager does not hold gives code 3.
        if (rid < 0)
            return "failed: 2; No room found. tenant=" + args[0] + ", rid=" + args[1];
        Room room = rm.getRoom(rid);
        if (room == null)
            return "failed: 3; No room found. tenant=" + args[0] + ", rid=" + args[1];

        // talker
        int tid = StringUtil.toInt(args[2], -1);
        // As with the room, an unparsable tid becomes -1 and gives code 4, while a valid ID with
        // no talker in the room gives code 5.
        if (tid < 0)
            return "failed: 4; No talker found. tenant=" + args[0] + ", rid=" + args[1] + ", tid=" + args[2];
        Talker talker = room.getTaker(tid);
        if (talker == null)
            return "failed: 5; No talker found. tenant=" + args[0] + ", rid=" + args[1] + ", tid=" + args[2];

        // talker info
        String type = "visitor"; // TODO - const
        UserInfo u = talker.getUserInfo();
        String user = talker.getUser();
        String uri = talker.getUri();
        String dst = talker.getPnumber();
        String dstVuser = talker.getVUriUser();
        String gid = talker.getGroupTag();

        // construct result
        if (u != null)
            type = u.getType();
        // A null group tag or destination becomes an empty field, so the line always keeps six
        // fields separated by five commas.
        if (gid == null)
            gid = "";
        if (dst == null)
            dst = "";
        // The capacity is the six field lengths plus 5 for the commas, e.g.
        // "visitor","u1","sip:u1@h","","u1","" gives 7+2+8+0+2+0+5=24.
        StringBuilder result = new StringBuilder(type.length() + user.length()
                + uri.length() + dst.length() + dstVuser.length()
                + gid.length() + 5);
        result.append(type).append(',');
        result.append(user).append(',');
        result.append(uri).append(',');
        result.append(dst).append(',');
        result.append(dstVuser).append(',');
        result.append(gid);
        return result.toString();
    }
}
