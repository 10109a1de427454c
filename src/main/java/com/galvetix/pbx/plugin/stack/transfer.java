/*
 * Queues a transfer for one talker from a management request: getResult resolves tenant, talker id
 * and room, then posts event 22 with the destination and, when blind, event 11, and returns the
 * talker id.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.util.StringUtil;

/**
 * Transfer a talker.
 */
public class transfer extends ManagementThread {

	public void run() {
		log.println("transfer: processing.", loglevel, 1);

		SIPpacket p = null;
		Exception x = null;
		try {
			p = receive();
			String param = p.header.get("Param", "param");
			sendResponseSession(p, null, getResult(param));
		}
		catch (Exception ex) {
			x = ex;
		}
		close(x);
	}

	public String getResult(String p) {
		String[] s = StringUtil.separateToArrayWithTrim(p, " ");
		if (s.length < 3) {
			return "Usage: <tenant> <tid> <destination> [blind|attended]\n" +
				"default is blind.";
		}
		RoomManager rm = FwService.getInstance().getRoomManager(s[0]);
		if (rm == null) return "failed. 1";
		int tid = StringUtil.toInt(s[1], -1);
		// A token that fails to parse, or a literal "-1", both give "failed. 4".
		if (-1 == tid) return "failed. 4";
		Talker tk = rm.getTalker(tid);
		// Only User talkers are accepted, which also rejects a missing talker.
		if (!(tk instanceof User)) return "failed. 2";
		Room r = tk.getRoom();
		if (r == null) return "failed. 3";
		String dest = s[2];

		// Blind is true only when the fourth token is exactly "blind"; an omitted or other value
		// posts event 22 alone.
		boolean blind = (s.length > 3 ? s[3].equals("blind") :
			false);

		// An optional fifth token must equal the talker's user, otherwise "failed. 5" and no event
		// is posted.
		if (s.length > 4) {
			// user
			String user = s[4];
			if (user.equals(tk.getUser())) {
				// the talker is this user.
			}
			else {
				// the talker is not this user.
				return "failed. 5";
			}
		}

		r.postEvent(new PbxEvent(22, tk, dest));
		if (blind) {
			r.postEvent(new PbxEvent(11, tk, null));
		}

		return "succeeded:" + tk.tid;
	}

}
