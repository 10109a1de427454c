package com.galvetix.pbx.fw;

import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbxconsole.RemoteProcInterface;
import com.galvetix.pbxconsole.StatusBoard;

import java.util.Properties;

/**
 * The tenant's talker manager with the CTI hooks: the remote procedure a CTI client calls through
 * the status board, which posts a call command to a room (CTI_CALL_COMMAND).
 */
public class CTIAgentManager extends TalkerManager {
    public static final String PROC_CALLCOMMAND = "callcommand";

    public CTIAgentManager(RoomManager rm, String tenant, Properties properties) {
        super(rm, tenant, properties);
    }

    /**
     * Registers "callcommand" on the status board. The status board is a pbx plugin, so this runs
     * after the plugins are loaded; without one nothing is registered. The parameter is
     * "roomid user command [arg]": the command is posted to that room for that talker. A null
     * answer means it was posted.
     */
    public void addRemoteProcs() {
        StatusBoard sb = roomman.statusboard;
        if (sb == null) {
            return;
        }
        sb.addRemoteProc(PROC_CALLCOMMAND, new RemoteProcInterface() {
            public String proc(String line) throws Exception {
                String[] s = line.trim().split(" +", 3);
                if (s.length < 3) {
                    return "Error. callcommand needs: roomid user command [arg]";
                }
                Room r = roomman.getRoom(Long.parseLong(s[0]));
                if (r == null) {
                    return "Error. No room: " + s[0];
                }
                Talker t = r.getTalker(s[1]);
                if (t == null) {
                    return "Error. No talker " + s[1] + " in room " + s[0];
                }
                r.postEvent(new PbxEvent(PbxEvent.RoomEventType.CTI_CALL_COMMAND, t, s[2]));
                return null;
            }
        });
    }
}
