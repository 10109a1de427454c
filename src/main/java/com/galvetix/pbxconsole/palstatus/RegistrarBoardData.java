/*
 * Parses a registrar-board SUBSCRIBE into the tenant and the user names to watch. initialize must
 * run before getSubscriberIP, because it looks up the frame that call reads.
 */
package com.galvetix.pbxconsole.palstatus;

import com.galvetix.net.content.Content;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.common.SIPsession;
import com.galvetix.net.sip.subscribe.SubscribeRecord;
import com.galvetix.net.sip.ua.handler.SubscribeFrame;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.StringUtil;

/**
 * このクラスは、各テナントのユーザのレジストレーションを監視するためのリソースクラスである。<BR>
 * SUBSCRIBE の内容から、監視対象のテナントとユーザを取得する。
 */
public class RegistrarBoardData extends SubscribeRecord {
	public SubscribeFrame frame = null;
	public boolean bSent = false;
	public String tenant;		// user's tenant
	public String[] users;		// target user names : 3001, 3002, 3003
	/** Event name for this class */
	public static String EVENT_X_MONITOR_REGISTRAR_BOARD = "x-monitor-registrar-board";

	public RegistrarBoardData(SIPsession s, SIPpacket req) {
		super(s, req);
	}

	/**
	 * 初期化
	 */
	public boolean initialize(Content cnt) {
		frame = SubscribeFrame.getSubscribeHandler(srid);
		String talkusers = cnt.toString().trim();
		String tnt;
		if(UserManager.TNT){
			String user = SipUtil.getUserInUri(targetUri);
			int i = user.indexOf('*');
			// With tenants on, the URI user must be tenant*user with a non-empty tenant, e.g.
			// t1*3001 gives t1; a leading * or no * fails.
			if(i<=0){
				Dump.out.error("Tenant not found. "+targetUri);
				return false;
			}
			tnt = user.substring(0, i);
		}else{
			tnt = UserManager.SINGLE_TENANT;
		}
		this.tenant = tnt;
		// A trimmed body of exactly all means every user, and is stored as null users.
		if("all".equals(talkusers))talkusers = null;

		if(talkusers == null)users = null;
		else{
			users = StringUtil.separateToArrayWithTrim(talkusers, ' ');
			for(int i=0; i<users.length; i++){
				// remove tenant
				int ib = users[i].indexOf('*');
				// Strips any tenant prefix from each name, so t1*3001 becomes 3001 and 3002 stays
				// as is.
				if(ib>=0)users[i] = users[i].substring(ib+1);
			}
		}
		return true;
	}

	public String getSubscriberIP() {
		return frame.apTarget.szAddr;
	}
}
