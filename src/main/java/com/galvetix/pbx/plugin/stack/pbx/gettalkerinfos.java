/*
 * Lists every live talker in one room of a tenant, one comma-separated line per talker, with the
 * same six fields as the single-talker query, and joins the lines with newlines. The tenant and
 * room are resolved the same way, with error codes 0 to 3. The room's talker array and its used
 * size are read together under the lock on room.talkers. The loop then works from those two values
 * outside the lock.
 */
package com.galvetix.pbx.plugin.stack.pbx;

import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.util.StringUtil;

// Returns the info of the talkers in the specified room
public class gettalkerinfos extends ManagementThread
{
    @SuppressWarnings("unchecked")
    public String pluginMain(String[] args) throws Exception
    {
        log.println("pbx.gettids: processing.", loglevel, 1);

        // Two arguments are needed; with fewer, the usage text comes back with code 0.
        if (args.length < 2)
            return "failed: 0; Usage: <tenant> <rid>";

        // room
        RoomManager rm = FwService.getInstance().getRoomManager(args[0]);

        if (rm == null)
            return "failed: 1; No tenant found. tenant=" + args[0];
        long rid = StringUtil.toLong(args[1], -1);
        // An unparsable rid becomes -1 and gives code 2; a valid ID with no matching room gives
        // code 3.
        if (rid < 0)
            return "failed: 2; No room found. tenant=" + args[0] + ", rid=" + args[1];
        Room room = rm.getRoom(rid);
        if (room == null)
            return "failed: 3; No room found. tenant=" + args[0] + ", rid=" + args[1];

        Object[] talkers;
        int talkerSize;
        // Reading the array and referSize under one lock keeps the size matched to the array it
        // came with. The loop runs up to that size, not up to the array length.
        synchronized (room.talkers)
        {
            talkers = room.talkers.getRefer();
            talkerSize = room.talkers.referSize();
        }

        StringBuilder result = new StringBuilder(2000);
        for (int i = 0; i < talkerSize; i++)
        {
            Talker takr = (Talker) talkers[i];
            // Null slots, finished talkers and talkers with join status 16 are skipped, so a room
            // with none left returns an empty string.
            if (takr == null)
                continue;
            if (takr.isFinished())
                continue;
            // skip talkers with join status 16
            if (takr.getJoinStatus() == 16)
                continue;

            // A newline goes before every entry except the first, so the result has no trailing
            // separator.
            if (result.length() > 0)
                result.append('\n');

            // talker info
            String type = "visitor"; // TODO - const
            UserInfo u = takr.getUserInfo();
            String user = takr.getUser();
            String uri = takr.getUri();
            String dst = takr.getPnumber();
            String dstVuser = takr.getVUriUser();
            String gid = takr.getGroupTag();

            if (u != null)
                type = u.getType();
            // A null group tag or destination becomes an empty field, keeping each line at six
            // fields.
            if (gid == null)
                gid = "";
            if (dst == null)
                dst = "";
            result.append(type).append(',');
            result.append(user).append(',');
            result.append(uri).append(',');
            result.append(dst).append(',');
            result.append(dstVuser).append(',');
            result.append(gid);
        }
        return result.toString();
    }
}
