/*
 * Resolves a status-board subscription to its tenant's room manager and the user part of the
 * target, and its events are then served by that room manager's status board.
 */
package com.galvetix.pbxconsole.palstatus;

import com.galvetix.net.content.Content;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.common.SIPsession;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.resource.SubscribeData;
import com.galvetix.pbx.fw.resource.SubscribeEvenInterface;

/**
 * このクラスは、各テナントに対するステータスボード登録を処理するためのリソースクラスである。
 */
public class StatusBoardData extends SubscribeData {
	public boolean bSent = false;
	public RoomManager roomman;
	public String paluser;
	/** Event name for this class */
	public static final String EVENT_X_MONITOR_STATUS_BOARD = "x-monitor-status-board";

	public StatusBoardData(SIPsession s, SIPpacket req) {
		super(s, req);
	}

	public boolean initialize(Content cnt) {
		// The target is split only when the base initialize succeeds; a false result is passed
		// through unchanged.
		boolean sts = super.initialize(cnt);
		if (sts) {
			int poundPos = targetuser.indexOf('*');
			// Without a *, only single-tenant mode gets a room manager; in tenant mode roomman
			// stays null and the subscription fails.
			if (poundPos < 0) {
				if (!UserManager.TNT) {
					roomman = FwService.getInstance().getRoomManager(UserManager.SINGLE_TENANT);
					paluser = targetuser;
				}else{
					paluser = null;
					roomman = null;
				}
			}else{
				roomman = FwService.getInstance().getRoomManager(targetuser.substring(0, poundPos));
				paluser = targetuser.substring(poundPos + 1);
			}
			if(roomman==null)return false;
		}
		return sts;
	}

	public SubscribeEvenInterface getSubscribeEventInterface() {
		return roomman.statusboard;
	}

	/**
	 * この処理は行わない。
	 */
	public void makeVirtualResourceName() {
	}
}
