package com.galvetix.pbx.fw.resource.msg;

import com.galvetix.net.content.Content;
import com.galvetix.net.content.application.Simple_message_summary;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.common.SIPsession;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.VoiceInfoManager;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.TenantAndUser;
import com.galvetix.pbx.fw.resource.SubscribeData;
import com.galvetix.pbx.fw.resource.SubscribeEvenInterface;

/**
 * Message-waiting subscription that resolves the subscribed user to a room and mailbox and builds
 * a message-summary body.
 */
public class VmSubscribeData extends SubscribeData
{

	/**
	 * When true, saved messages also count toward "Messages-Waiting: yes" in the non-type-1 mode.
	 */
	public static boolean WAITING_SAVED = false;

	public VmSubscribeData(SIPsession ss, SIPpacket first_message)
	{
		super(ss, first_message);
	}

	public SubscribeEvenInterface getSubscribeEventInterface()
	{
		return FwService.evman;
	}

	public void parseContent()
	{
		makeVirtualResourceName();
	}

	/**
	 * A target "room*user" selects that room and user; otherwise the subscriber's own tenant is
	 * used, with the target as user unless it is empty or equals pbxuser. If no mailbox info
	 * exists, roomman and vPbxUser are both cleared so makeContent() reports zero counts.
	 */
	public void makeVirtualResourceName()
	{
		String prefix = null;
		int n = targetuser.indexOf('*');
		if (n >= 0) {
			String room = targetuser.substring(0, n);

			roomman = FwService.getInstance().getRoomManager(room);

			if (roomman != null) { // exist
				// Example: "r1*200" gives room "r1" and user "200"; an unknown room leaves prefix
				// null.
				prefix = targetuser.substring(n + 1);
			}

		}
		else {
			TenantAndUser tau = FwService.getInstance().numbering.getUser(pbxuser);
			if (tau == null) {
				roomman = null;
			}
			else if (pbxuser.equals(targetuser) || targetuser.length() == 0) {

				roomman = tau.roomman;
				prefix = tau.user;

			}
			else {
				roomman = tau.roomman;
				prefix = targetuser;
			}

		}
		UserInfo vmInfo = null;
		if (roomman != null) {
			vmInfo = roomman.tm.getUserInfo(prefix);

			vPbxUser = prefix;
		}
		if (vmInfo == null) {
			roomman = null;
			vPbxUser = null;
		}

	}

	public Object makeContent()
	{
		return makeContent(vPbxUser, roomman, null);
	}

	public static final char[] C1 = "Messages-Waiting: ".toCharArray();
	public static final char[] C_NO_CR = "no\r\n".toCharArray();
	public static final char[] C_YES_CR = "yes\r\n".toCharArray();

	public static final char[] C2 = "Message-Account: sip:".toCharArray();
	public static final char[] C3 = "\r\nVoice-Message: ".toCharArray();
	public static final char[] C4 = " (0/0)\r\n".toCharArray();

	public static Content makeContent(String targetUser, RoomManager vm, String suffix)
	{
		short newUnsavedMessageCounts = 0; // all 2bytes are 0
		short oldUnsavedMessageCounts = 0;
		short oldSavedMessageCounts = 0;
		// With no room or user all counts stay zero, giving "no" and "0/0".
		if (vm != null && targetUser != null) {
			UserInfo vmInfo = vm.tm.getUserInfo(targetUser);

			// Both counters come packed in one long and are unpacked by the VoiceInfoManager
			// helpers below.
			long messageCounts = vmInfo.getMessageCountsOfTwoStatus();

			newUnsavedMessageCounts = VoiceInfoManager.getUnreadUnsavedCount(messageCounts);
			oldUnsavedMessageCounts = VoiceInfoManager.getReadUnsavedCount(messageCounts);
			oldSavedMessageCounts = VoiceInfoManager.getSavedCount(messageCounts);

		}
		Simple_message_summary content = new Simple_message_summary();
		StringBuffer sb = content.data;

		// Example body: "Messages-Waiting: yes\r\nMessage-Account:
		// sip:<number>@<domain>\r\nVoice-Message: 3/1 (0/0)\r\n".
		sb.ensureCapacity(100);
		sb.append(C1);
		// Messages-Waiting:  yes/no

		if (Setting.MWI_FLAG_TYPE == 1) {

			// Type 1 reports only new unread messages; read but unsaved ones do not light the
			// indicator.
			sb.append(newUnsavedMessageCounts > 0 ? C_YES_CR : C_NO_CR);

		}
		else {

			int checkCounts = 0;

			int newCounts = newUnsavedMessageCounts + oldUnsavedMessageCounts;

			if (WAITING_SAVED) {
				checkCounts += oldSavedMessageCounts;
			}

			checkCounts += newCounts;

			sb.append(checkCounts == 0 ? C_NO_CR : C_YES_CR);
		}

		sb.append(C2);
		// Message-Account:
		sb.append(Setting.CHECK_MY_MSG_NUMBER);
		sb.append('@');
		sb.append(Setting.getAccessDomain());

		sb.append(C3);
		//  message counts of unsaved/saved
		sb.append(String.valueOf(newUnsavedMessageCounts + oldUnsavedMessageCounts));
		sb.append('/');
		sb.append(String.valueOf(oldSavedMessageCounts));
		sb.append(C4);

		// An optional suffix is appended after a LFCR separator, past the fixed summary lines.
		if (suffix != null) {
			sb.append(LFCR);
			sb.append(suffix);
		}

		return content;
	}

}
