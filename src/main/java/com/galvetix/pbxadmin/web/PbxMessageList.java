/*
 * Serves a user's voicemail list page and handles playback, password unlocking and deletion of
 * voice messages. exec runs access and menu checks, resolves the target user, and decides whether
 * a password check is still needed. It then dispatches on the "operation" parameter to playVm,
 * deleteVm or deleteChecked. Deletions run under a per-user file lock. Afterwards exec reloads the
 * user's properties and voice lists, so the counts shown already reflect any deletion made in the
 * same request.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.common.VoiceInfo;
import com.galvetix.pbx.common.VoiceInfos;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.PbxUserManager;
import com.galvetix.util.SimpleFileLock;
import com.galvetix.util.StringUtil;
import com.galvetix.util.proptool.PropertyInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.http.HttpServletResponse;

@SuppressWarnings({"unchecked","rawtypes"})
public class PbxMessageList extends PbxAdminBase {
	// Content type constants for the two audio formats; this class does not read them itself.
	public static String WAV_MIMETYPE = "application/wav";
	public static String UL_MIMETYPE = "audio/ulaw";
	// Pause after a batch delete, in milliseconds: 2*1*1000 = 2000.
	public static int WAIT_AFTER_DELETE = 2*1*1000;

	public boolean canListenVmAdmin(){
		return Setting.CAN_LISTEN_VM_ADMIN;
	}

	public String UNSUPPORTED_FILEFORMAT()	{return getMessage("com.galvetix.pbxadmin.web.PbxUserEdit.UNSUPPORTED_FILEFORMAT");}

	public String user;
	public UserInfo ui;
	public Properties prop = new Properties();
	public int msgcountsaved = 0;
	public int msgread = 0;
	public int msgcount = 0;
	
	public VoiceInfos voices;

	protected PropertyInfo[] pinfo;

	public String MESSAGECOUNT1() {
		return getMessage("com.galvetix.pbxadmin.web.PbxUserEdit.MESSAGECOUNT1");
	}
	public String MESSAGECOUNT2() {
		return getMessage("com.galvetix.pbxadmin.web.PbxUserEdit.MESSAGECOUNT2");
	}
	public String MESSAGECOUNT3() {
		return getMessage("com.galvetix.pbxadmin.web.PbxUserEdit.MESSAGECOUNT3");
	}

	public String INVALID_PW()	{return getMessage("jsp.pbxadmin.web.PbxMessageList.BAD_PW");}

	public String PROPFILE_LOCKED1()	{return getMessage("com.galvetix.pbxadmin.web.PbxUserEdit.PROPFILE_LOCKED1");}
	public String PROPFILE_LOCKED2()	{return getMessage("com.galvetix.pbxadmin.web.PbxUserEdit.PROPFILE_LOCKED2");}

	// Starts from the global setting and is cleared in exec when the user views their own box or
	// the session already holds a verified password for the target user.
	public boolean checkPw = Setting.CHECK_PW_ACCESS_REC;
	// Set only by the "playadmin" operation after a correct password, so the page can offer that
	// message for download.
	public String downloadID = null;
	// Session keys for a verified password are this prefix plus the user (for example
	// "^^pw^check.101"), or plus tenant, "-" and user in tenant mode ("^^pw^check.t1-101").
	public static final String SESSION_PW_PREFIX = "^^pw^check.";
	
	public void specialConfiguration(java.util.Properties initProp) {
	}

	public static HashMap hashPropFiles = new HashMap();

	public int nIndexForcus = 0;

	public PbxUserManager um = null;

	// constructor
	public PbxMessageList() {
		this.setCheckScope("userscope");
		topic_number = 40;
	}

	public void init() {
		super.init();
	}

	protected boolean exec() throws IOException {
		if (false == this.checkAccess((short) 2)) {
			return false;
		}
		// A message already set before exec, or a system message, ends processing with that
		// message shown.
		if (message.length() > 0) {
			return true;
		}
		if (systemmessage.length() > 0) {
			message = systemmessage;
			return true;
		}

		// Non-admins are sent to the account page unless "usermenu.voicemail" is "0" (the default
		// when the property is absent).
		if (!bAdmin && !"0".equals(currentprop.getProperty("usermenu.voicemail", "0"))) {
			setParam("uitype", "account");
			go("pbxadmin.web.PbxExtensionEdit");
			return false;
		}

		String op = getParam("operation","");

		um = getProcessUserManager();
		if (um == null) {
			sendError(HttpServletResponse.SC_FORBIDDEN);
			return false;
		}
		this.user = getParam("user");
		this.ui = um.getUserInfo(this.user);
		if (ui == null) {
			sendError(HttpServletResponse.SC_NOT_FOUND);
			return false;
		}
		// Viewing one's own mailbox needs no password, and a "language" parameter may switch the
		// display language.
		if (suser.getUserName().equals(this.user)) {
			// skip check password (if itself)
			String lang = getParam("language", null);
			if (null != lang) {
				slang = lang;
			}
			checkPw = false;
		} else {
			if (!bAdmin) {
				sendError(HttpServletResponse.SC_FORBIDDEN);	// user can access only himself
				return false;
			}
			String pw_ok;	// flag of success login
			if (UserManager.TNT) {
				pw_ok = (String)this.getSessionValue(SESSION_PW_PREFIX + um.tenant + "-" + this.user);	// tenant
			} else {
				pw_ok = (String)this.getSessionValue(SESSION_PW_PREFIX + this.user);	// admin can access all users
			}
			// Only the exact value "ok", written by inputpw or playadmin, skips the password
			// prompt.
			if ("ok".equals(pw_ok)) {
				checkPw = false;
			}   
		}

		if (ui == null) {
			sendError(HttpServletResponse.SC_NOT_FOUND);
			return false;
		}

		if ("playvm".equals(op) ||
			"playvm2".equals(op)) {

			// Playback of another user's message is refused until the password has been verified
			// in this session.
			if (checkPw) {	// user check pw 
				sendError(HttpServletResponse.SC_FORBIDDEN);
				return false;
			}

			String voiceID = getParam("selvm");
			String fmt = getParam("fm", "ulaw");
			// playVm returns false after streaming, so exec also returns false, as it does after
			// sendError or go.
			if (! playVm(voiceID, fmt, "playvm2".equals(op))) return false;

		} else if ("inputpw".equals(op)) {
			String currentpw = um.getUserInfo(this.user).getLoginPassword();
			String inputpw = getParam("passwd");
			// A user with no login password set can never be unlocked here, because a null stored
			// password never matches.
			if (currentpw != null && currentpw.equals(inputpw)) {
				if (UserManager.TNT) {
					this.setSessionValue(SESSION_PW_PREFIX + um.tenant + "-" + this.user, "ok");	// tenant
				} else {
					this.setSessionValue(SESSION_PW_PREFIX + this.user, "ok");	// admin can access all users
				}
				checkPw = false;
			} else {
				message = INVALID_PW();
			}
			
		} else if ("playadmin".equals(op)) {
			String currentpw = um.getUserInfo(this.user).getLoginPassword();
			String inputpw = getParam("passwd");
			if (currentpw != null && currentpw.equals(inputpw)) {
				if (UserManager.TNT) {
					this.setSessionValue(SESSION_PW_PREFIX + um.tenant + "-" + this.user, "ok");	// tenant
				} else {
					this.setSessionValue(SESSION_PW_PREFIX + this.user, "ok");	// admin can access all users
				}
				checkPw = false;
				// Unlocks the session like "inputpw" and also records which message was selected
				// for download.
				this.downloadID = getParam("selvm");
			} else {
				message = INVALID_PW();
			}

		} else if ("deletevm".equals(op)) {
			// Deletion needs update rights; otherwise the demo-mode message is shown.
			if (bCanUpdate) {	// not demo
				boolean bLocked = false;
				// Locks the user's lock file so that deletion does not overlap other writers; if
				// the lock is not obtained, a message naming the user is shown.
				SimpleFileLock xlock = new SimpleFileLock(new File(ui.getLockFileName()));
				try {
					bLocked = xlock.tryLock(UserManager.MAXTIME_USERLOCK);
					if (bLocked)  {
						String selvm = getParam("selvm");
						deleteVm(selvm);
					} else {
						message = PROPFILE_LOCKED1();
						message += this.user;
						message += PROPFILE_LOCKED2();
					}
				} finally {
					// Runs in finally so the lock is released even if deleteVm throws.
					xlock.unlock();
				}
			} else {
				message = CANNOTUPDATE_DEMO();
			}

		} else if ("deletechecked".equals(op)) {
			if (bCanUpdate) {	// not demo
				boolean bLocked = false;
				SimpleFileLock xlock = new SimpleFileLock(new File(ui.getLockFileName()));
				try {
					bLocked = xlock.tryLock(UserManager.MAXTIME_USERLOCK);
					if (bLocked)  {
						deleteChecked();
					} else {
						message = PROPFILE_LOCKED1();
						message = message + this.user + " " + PROPFILE_LOCKED2();
					}
				} finally {
					xlock.unlock();
					}
			} else {
				message = CANNOTUPDATE_DEMO();
			}
		}
		
		// Reloaded after the operation so the lists and counts match what is left on disk.
		this.prop = this.ui.getProperties();
		this.voices = this.ui.getAllVoiceInfo();
		this.msgcountsaved = this.voices.vecSaved.size();
		this.msgread = this.voices.vecRead.size();
		// Total of all three lists; for example 3 new, 2 read and 1 saved gives 6.
		this.msgcount = this.voices.vecNew.size() + this.msgcountsaved + this.msgread;
		
		return true;
	}

	// Deletes every message whose checkbox parameter "cb_<id>" equals "on", checking the new, read
	// and saved lists in turn. Each match calls deleteVoiceInfo(id, true, false). If at least one
	// message was deleted, it waits WAIT_AFTER_DELETE and then calls updateVmInfo once for the
	// whole batch. Always returns true.
	public boolean deleteChecked() throws IOException {
		boolean bWriting = false;
		VoiceInfos temp = ui.getAllVoiceInfo();
		VoiceInfo avi;
		for (int i = 0; i < temp.vecNew.size(); i++) {
			avi = (VoiceInfo)(temp.vecNew.get(i));

			if (getParam("cb_"+avi.id,"off").equals("on")) {
				ui.deleteVoiceInfo(avi.id, true, false);
				bWriting = true;
			}
		}
		for (int i = 0; i < temp.vecRead.size(); i++) {
			avi = (VoiceInfo)(temp.vecRead.get(i));

			if (getParam("cb_"+avi.id,"off").equals("on")) {
				ui.deleteVoiceInfo(avi.id, true, false);
				bWriting = true;
			}
		}
		for (int i = 0; i < temp.vecSaved.size(); i++) {
			avi = (VoiceInfo)(temp.vecSaved.get(i));

			if (getParam("cb_"+avi.id,"off").equals("on")) {
				ui.deleteVoiceInfo(avi.id, true, false);
				bWriting = true;
			}
		}
		if (bWriting) {
			// An interrupted sleep is ignored and the update still runs.
			try {
				// wait after deleting the voice files
				Thread.sleep(WAIT_AFTER_DELETE);
			} catch (Exception e) {
			}

			// usr-file updating.
			ui.updateVmInfo();
		}
		return true;
	}

	// Searches the new, then read, then saved list and deletes only the first message whose id
	// matches. Returns true whether or not a message was found.
	public boolean deleteVm(String id) throws IOException {
		VoiceInfo avi;

		VoiceInfos temp = ui.getAllVoiceInfo();

		for (int i = 0; i < temp.vecNew.size(); i++) {
			avi = (VoiceInfo)(temp.vecNew.get(i));
			if (avi.id.equals(id)) {
				ui.deleteVoiceInfo(avi);
				return true;
			}
		}
		for (int i = 0; i < temp.vecRead.size(); i++) {
			avi = (VoiceInfo)(temp.vecRead.get(i)); 
			if (avi.id.equals(id)) {
				ui.deleteVoiceInfo(avi);
				return true;
			}
		}
		for (int i = 0; i < temp.vecSaved.size(); i++) {
			avi = (VoiceInfo)(temp.vecSaved.get(i));
			if (avi.id.equals(id)) {
				ui.deleteVoiceInfo(avi);
				return true;
			}
		}
		return true;
	}

	public boolean playVm(String id, String fmt, boolean download) throws IOException {
		// With MWI flag type 1, the message is marked as read before it is streamed.
		if (Setting.MWI_FLAG_TYPE == 1) {
			ui.updateRead(id, true);
		}

		File file = null;
		try {
			file = ui.getVoiceFile(id);
			// The download name is the stored file name passed through removeBack with ".ul",
			// followed by ".wav".
			String fn = StringUtil.removeBack(file.getName(), ".ul") + ".wav";
			// Only "pcm16" selects 16-bit PCM conversion; the default "ulaw" and any other value
			// stream u-law inside a WAV file.
			if ("pcm16".equals(fmt)) {
				ulawToPcm16WavDownload(
					 getResponse(), file, fn, download);
			} else {
				ulawToWavDownload(
					 getResponse(), file, fn, download);
			}
		} finally {
			// A temporary voice file is removed even if streaming throws.
			if (file != null && ui.isVoiceFileTemporary()) {
				file.delete();
			}
		}
		return false;
	}

	// Level 1 selects the voicemail menu entry; every other level selects the list entry.
	public String getMenu(int level) {
		if (level == 1) {
			return "pbx_user_voicemail";
		} else {
			return "pbx_user_voicemail_list";
		}
	}
	public String getUser() {
		return user;
	}

}
