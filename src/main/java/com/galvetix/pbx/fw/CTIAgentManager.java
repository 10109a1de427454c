package com.galvetix.pbx.fw;

import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbxconsole.RemoteProcInterface;
import com.galvetix.pbxconsole.StatusBoard;

import java.util.Properties;

/**
 * The tenant's talker manager with the CTI hooks: the remote procedure a CTI client calls through
 * the status board, and the call commands it posts to a room (CTI_CALL_COMMAND), which the room's
 * phase runs through callCommandSub.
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
        // Null until a status board plugin is loaded; in that case this method registers nothing
        // and does not try again.
        StatusBoard sb = roomman.statusboard;
        if (sb == null) {
            return;
        }
        sb.addRemoteProc(PROC_CALLCOMMAND, new RemoteProcInterface() {
            public String proc(String line) throws Exception {
                // Splits into at most three parts, so the command keeps its own spaces: "12 alice
                // dtmf 123" gives "12", "alice" and "dtmf 123". An empty line gives one part and
                // the error answer below.
                String[] s = line.trim().split(" +", 3);
                if (s.length < 3) {
                    return "Error. callcommand needs: roomid user command [arg]";
                }
                // A room id that is not a number throws NumberFormatException out of proc instead
                // of returning an error answer.
                Room r = roomman.getRoom(Long.parseLong(s[0]));
                if (r == null) {
                    return "Error. No room: " + s[0];
                }
                Talker t = r.getTalker(s[1]);
                if (t == null) {
                    return "Error. No talker " + s[1] + " in room " + s[0];
                }
                // The command is only posted here and the room's thread runs it later, so its "OK"
                // or reason never reaches this caller.
                r.postEvent(new PbxEvent(PbxEvent.RoomEventType.CTI_CALL_COMMAND, t, s[2]));
                return null;
            }
        });
    }

    /**
     * Runs a posted call command in the room's thread and answers "OK", or the reason it did not
     * run. Commands: "dtmf digits" (keypad input for the talker, when cti.agent.keypadcommand is
     * on) and "park target".
     */
    public String callCommandSub(Room r, PbxEvent pe) {
        // A missing command object becomes "", which ends at the unknown command answer.
        String line = (pe.obj == null) ? "" : pe.obj.toString().trim();
        if (pe.talker == null) {
            return "No talker for CTI call command: " + line;
        }
        // Splits at the first space only: "park 2001" gives cmd "park" and arg "2001".
        int sp = line.indexOf(' ');
        String cmd = (sp < 0) ? line : line.substring(0, sp);
        String arg = (sp < 0) ? "" : line.substring(sp + 1).trim();

        if ("dtmf".equals(cmd)) {
            if (!agent_keypadcommand) {
                return "CTI keypad command is off (cti.agent.keypadcommand): " + line;
            }
            // Each character of arg is added in order as one keypad press. An empty arg adds
            // nothing and still answers "OK".
            for (int i = 0; i < arg.length(); i++) {
                pe.talker.addDtmf(arg.charAt(i), "SIP");
            }
            return "OK";
        }
        if ("park".equals(cmd)) {
            // arg may be empty; whatever commandPark returns for it decides the answer.
            return pe.talker.commandPark(arg) ? "OK" : "CTI park failed: " + line;
        }
        return "Unknown CTI call command: " + line;
    }
}
