/*
 * Toggles the calling user in the phone-forward lists of the session's target users whose type is
 * "ringgroup". execute() checks the license flag, gathers those groups and confirms the caller is
 * a known user. It then removes the caller if any group already lists them, or adds them
 * otherwise, and plays a matching prompt. Removal rewrites the entry with a leading '!' instead of
 * deleting it, and adding turns such an entry back into the plain number. After each change the
 * static plugin methods pass the event to a listener built by reflection during init(), which must
 * run before execute().
 */
package com.galvetix.pbx.vm;

import com.galvetix.lite.AryLst;
import com.galvetix.pbx.IVRService;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.media.plugin.CallForwardingAddRemoveListener_mt;
import com.galvetix.tel.PlayParam;
import com.galvetix.tel.TelephoneEventManager;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

public class CallForwardingManagerIvr implements VoiceMailStaticValues, PersonalIvr {
	
	/**
	 * Name of the implementation class of CallForwardingAddRemoveListener or CallForwardingAddRemoveListener_mt
	 */
	public static String EVENTLISTENER = null;

	
	protected IVRSessionInfo ivr;
	protected SipTelephoneProvider pvd;
	protected SipTelephone phone;
	protected java.util.Properties prop;
	protected VmIVRService service;
	
	/**
	 * Static, so it is shared by every instance; once set, later init() calls skip the listener
	 * lookup.
	 */
	protected static boolean bInit = false;
	/**
	 * Holds either listener interface or null; the two plugin methods pick the call form with
	 * instanceof and do nothing when it is null.
	 */
	protected static Object listener = null;

	/**
	 * This IVR does not provide a TelephoneEventManager.
	 */
	public TelephoneEventManager getTelephoneEventManager() {
		return null;
	}
	
	private synchronized void initStatic() {
		if (bInit) {
			return;
		}
		// The flag is set before the load is tried, so a class that fails to load is not tried
		// again.
		bInit = true;

		if (EVENTLISTENER != null && EVENTLISTENER.length() > 0) {
			try {
				// The class needs an accessible no-arg constructor; any failure is logged at debug
				// level and leaves listener null.
				listener = Class.forName(EVENTLISTENER).newInstance();
			} catch (Exception ex) {
				Dump.out.debug("",ex);
			}
		}
	}
	
	/**
	 * initial process when always calls this method at first when execute() is executed.
	 */
	public void init(IVRSessionInfo ivr, SipTelephoneProvider pvd, SipTelephone phone, Properties prop,IVRService service) {
		this.ivr	= ivr;
		this.pvd	= pvd;
		this.phone	= phone;
		this.prop	= prop;
		// The service passed in must be a VmIVRService, or this cast throws ClassCastException.
		this.service = (VmIVRService)service;
		initStatic();
	}

	
	/**
	 * Returns each name = each number
	 * @param str string formated [<file>=<number>][,<file>=<number>]
	 * @return HashMap<String, String> map file name and number.
	 */
	public HashMap parseSpeedDial(String str) {
		// Example: "a=1, b=2,c,=5" gives {a=1, b=2}; "c" has no '=' and "=5" has an empty key, so
		// both are skipped.
		HashMap hash = new HashMap();
		AryLst ary = new AryLst(6);

		StringUtil.separateWithTrimAndExcludeEmpty(ary, str, ',');
		int eq;
		// The list is walked backwards, so for a repeated key the first occurrence is put last and
		// wins.
		for (int i = ary.size() - 1; i >= 0; --i) {
			str = (String)ary.get(i);
			eq = str.indexOf('=');
			if (eq <= 0) {
				continue;
			}

			// Splits at the first '=' only, so "x=1=2" maps x to "1=2".
			hash.put(str.substring(0, eq), str.substring(eq + 1));
		}
		ary.clear();

		return hash;
	}

	
	/**
	 * Unknown users and users of any other type are dropped, so the result may be empty.
	 */
	private AryLst getUserInfos(String[] users) {
		AryLst ai = new AryLst(users.length);
		for (int i = 0;i < users.length;i++) {
			UserInfo ui = ivr.userinfo.um.getUserInfo(users[i]);
			// filter on only "ringgroup" type
			if (ui != null && "ringgroup".equals(ui.getType())) {
				ai.add(ui);
			}
		}
		return ai;
	}

	
	/**
	 * Only an exact match counts; a "!number" entry does not, so a removed caller takes the add
	 * path, which restores the entry.
	 */
	private boolean containInForwards(AryLst ai, String number) {
		for (int i = 0;i < ai.size();i++) {
			String[] fwds = ((UserInfo)ai.get(i)).getPhoneForward();
			if (Util.getArrayIndexOf(fwds, number) >= 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * In each group only the first exact entry is changed to "!"+number, and the whole list is
	 * written back comma-joined.
	 */
	private void remove_forward(AryLst ai,String number) throws IOException {
		String numberREM = '!'+number;
		for (int i = 0;i < ai.size();i++) {
			UserInfo u = ((UserInfo)ai.get(i));
			String[] fwds = u.getPhoneForward();
			if (fwds != null) {
				for (int j = 0;j < fwds.length;j++) {
					if (number.equals(fwds[j])) {
						fwds[j] = numberREM;
						u.writePhoneForward(StringUtil.join(fwds,","));
						break;
					}
				}
			}
		}
		// Every group in ai is reported to the listener, including groups whose list did not
		// contain the number.
		remove_forward_plugin(ivr.userinfo.um.tenant,ivr.usernumber,ai,number);
	}

	/**
	 * Class-level synchronization runs listener calls one at a time across all instances. Each
	 * group's exception is logged, so the remaining groups are still reported.
	 */
	public static synchronized void add_forward_plugin(String tenant,String usernumber,AryLst ai,String forward) {
		if (listener instanceof CallForwardingAddRemoveListener) {
			for (int i = 0;i < ai.size();i++) {
				UserInfo u = ((UserInfo)ai.get(i));
				try {
					((CallForwardingAddRemoveListener)listener).eventAdded(usernumber,u.getUserName(),u.getProperties(),forward);
				} catch (Exception ex) {
					Dump.out.error("",ex);
				}
			}
		} else if (listener instanceof CallForwardingAddRemoveListener_mt) {
			for (int i = 0;i < ai.size();i++) {
				UserInfo u = ((UserInfo)ai.get(i));
				try {
					((CallForwardingAddRemoveListener_mt)listener).eventAdded(tenant,usernumber,u.getUserName(),u.getProperties(),forward);
				} catch (Exception ex) {
					Dump.out.error("",ex);
				}
			}
		}
	}

	/**
	 * Mirrors add_forward_plugin, calling eventRemoved with the same arguments.
	 */
	public static synchronized void remove_forward_plugin(String tenant,String usernumber,AryLst ai,String forward) {
		if (listener instanceof CallForwardingAddRemoveListener) {
			for (int i = 0;i < ai.size();i++) {
				UserInfo u = ((UserInfo)ai.get(i));
				try {
					((CallForwardingAddRemoveListener)listener).eventRemoved(usernumber,u.getUserName(),u.getProperties(),forward);
				} catch (Exception ex) {
					Dump.out.error("",ex);
				}
			}
		} else if (listener instanceof CallForwardingAddRemoveListener_mt) {
			for (int i = 0;i < ai.size();i++) {
				UserInfo u = ((UserInfo)ai.get(i));
				try {
					((CallForwardingAddRemoveListener_mt)listener).eventRemoved(tenant,usernumber,u.getUserName(),u.getProperties(),forward);
				} catch (Exception ex) {
					Dump.out.error("",ex);
				}
			}
		}
	}
	
	/**
	 * For each group there are three cases: the number is already listed (no change), a "!number"
	 * entry exists (restored in place), or the number is appended. A group with no list gets just
	 * the number.
	 */
	private void add_forward(AryLst ai,String number) throws IOException{
		String numberREM = '!'+number;
		for (int i = 0;i < ai.size();i++) {
			UserInfo u = ((UserInfo)ai.get(i));
			String[] fwds = u.getPhoneForward();
			if (fwds != null) {
				boolean add = true;
				for (int j = 0;j < fwds.length;j++) {
					if (number.equals(fwds[j])) {
						// Registered now
						add = false;
						break;
					} else if (numberREM.equals(fwds[j])) {
						// Register again
						fwds[j] = number;
						u.writePhoneForward(StringUtil.join(fwds,","));
						add = false;
						break;
					}
				}

				// Register later
				if (add) {
					String str = StringUtil.join(fwds,",");
					// A length is never negative, so a comma always comes before the new number;
					// e.g. ["101","!103"] plus 102 is written as "101,!103,102".
					if (str.length() >= 0) {
						str += ",";
					}
					u.writePhoneForward(str+number);
				}
			} else {
				u.writePhoneForward(number);
			}
		}
		add_forward_plugin(ivr.userinfo.um.tenant,ivr.usernumber,ai,number);
	}

	/**
	 * Default method of PersonalIvr. execute is done within session thread.
	 */
	public int execute() {
		// License gate; like every other path, it returns -1.
		if (!UserManager.ADD_REMOVE_FW_DST) {
			Dump.out.error("You can not use this feature(CallForwardingManagerIVR) with your license.");
			return -1;
		}
		String[] users = ivr.userinfo.getTargetUsers();
		AryLst ai = getUserInfos(users);
		if (ai.size() == 0) {
			if (Dump.DEBUG) Dump.out.debug("target users not found "+StringUtil.join(users,","));
			return -1;
		}
		// The caller number is the user part of the other party's SIP URI, and it must itself be a
		// known user.
		String number = SipUtil.getUserInUri(ivr.sipuri_other);
		if (ivr.userinfo.um.getUserInfo(number) == null) {
			if (Dump.DEBUG) Dump.out.debug("caller is not user "+ivr.sipuri_other);
			return -1;
		}
		try {
			// Being listed in any one group counts as registered, so the remove path runs over all
			// the groups.
			if (containInForwards(ai,number)) {
				// already registered: remove the caller from the forwarding list
				remove_forward(ai,number);
				
				ivr.ply.playDtmfIgnore(playParam("remove_forward"));
				
			} else {
				// not registered: add the caller to the forwarding list
				add_forward(ai,number);
				
				ivr.ply.playDtmfIgnore(playParam("add_forward"));
			}
		} catch (Exception ex) {
			Dump.out.error("",ex);
		}
		// -1 is returned on every path, including after a caught exception.
		return -1;
	}
	
	/**
	 * The prompt file is looked up for the key through the user's private-or-system play file
	 * lookup.
	 */
	public PlayParam playParam(String name) {
		PlayParam par = new PlayParam();
		par.setFileName(ivr.userinfo.getPrivateOrSystemPlayFileName(name));
		return par;
	}
}
