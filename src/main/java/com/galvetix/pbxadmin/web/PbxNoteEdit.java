/*
 * Edits one note, which has a description, a user-access level and text. exec applies the same
 * access and menu redirects as the note list, then resolves the tenant and reads the form
 * parameters. After validating the note name, it either saves and returns to the list, or loads
 * the note from storage for display. In non-single-tenant mode the stored name is the tenant, a
 * dot, and the note name.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.common.NoteUtils;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.SystemLog;
import com.galvetix.util.CharUtilEx;
import com.galvetix.util.StringUtil;

import java.io.IOException;

@SuppressWarnings({"unchecked","rawtypes"})
public class PbxNoteEdit extends PbxAdminBase {
	public static String ENCODE = "UTF8";

	public String INVALID_CHARACTER()	{return getMessage("com.galvetix.pbxadmin.web.PbxNotes.INVALID_CHARACTER");}
	public String ALLREADY_EXIST1()	{return getMessage("com.galvetix.pbxadmin.web.PbxNotes.ALLREADY_EXIST1");}
	public String ALLREADY_EXIST2()	{return getMessage("com.galvetix.pbxadmin.web.PbxNotes.ALLREADY_EXIST2");}

	// Parsed from the "useraccess" parameter; if parsing fails, the current value (initially 0) is
	// kept.
	public short useraccess = 0;
	public String description = ""; 
	public String note = "";
	public String note_text = "";

	private String tenant;
	// constructor
	public PbxNoteEdit() {
		this.setCheckScope("userscope");
		topic_number = 360;
	}

	protected boolean exec() throws IOException {
		// menu check
		if (false == this.checkAccess((short) 2)) {
			return false;
		}
		if (message.length() > 0) {
			return true;
		}
		if (systemmessage.length() > 0) {
			message = systemmessage;
			return true;
		}

		// Non-admins are redirected when "usermenu.notes" is set to anything other than "0";
		// non-SA logins are redirected when "menu.notes" is, to the tenant list in tenant mode or
		// otherwise to the user list.
		if (!bAdmin) {
			String va = currentprop.getProperty( "usermenu.notes", "0");
			if (!"0".equals(va)) {
				setParam("uitype", "account");
				go("pbxadmin.web.PbxExtensionEdit");
				return false;
			}
		}
		if (!this.isSA()) {
			String va = currentprop.getProperty( "menu.notes", "0");
			if ( !"0".equals(va) ) {
				if (UserManager.TNT) {
					go("pbxadmin.web.PbxTenantList");
				} else {		
					go("pbxadmin.web.PbxUserList");
				}
				return false;
			}
		}

		tenant = UserManager.SINGLE_TENANT;
		UserManager um = getProcessUserManager();
		if (um != null) {
			tenant = um.tenant;
		}

		String op = getParam("operation", null);
		note = getParam("note","").trim();
		note_text = getParam("note_text","");
		description = getParam("description","");
		useraccess = StringUtil.toShort(getParam("useraccess",""), useraccess);

		// An invalid name clears all fields, so nothing is saved or loaded and only the error
		// message is shown.
		if (note.length() > 0 &&
			(false == CharUtilEx.isHalfLetterOrDigitOrUnderScoreOrSpaceOrHyphen(note))) {
			message = INVALID_CHARACTER();
			note = "";
			note_text = "";
			description = "";
			return true;
		}

		// a missing note only matters when neither creating nor saving
		boolean mustExist = false;
		// A successful save returns to the list; a failed save stays on this page with an error.
		if ("save".equals(op)) {
			if (save() == false) {
				message = EXITSTR_OTHER_ERROR();
				return true;
			} else {
				go("pbxadmin.web.PbxNoteList");
				return false;
			}

		} else if (!"new".equals(op)) {
			mustExist = true;
		}

		boolean success = readFromFile();
		
		if (mustExist && !success) {
			go("pbxadmin.web.PbxNoteList");
			return false;
		}

		return true;
	}

	// Admins save the description, access level and text; other users write only the text through
	// NoteUtils.write. Returns false when NoteUtils reports failure, and logs a settings change on
	// success.
	public boolean save() {
		String name = note;
		if (!tenant.equals(UserManager.SINGLE_TENANT)) {
			name = tenant + "." + note;
		}
		
		if (bAdmin) {
			if (NoteUtils.save(name, description, useraccess, note_text) == false) return false;
		} else {
			if (NoteUtils.write(name, note_text) == false) return false;
		}
		SystemLog.out.info(SystemLog.SETTINGS_CHANGED + " (Notes) - " + getLogString());
		return true;
	}
	
	// Resets description and useraccess first, so a failed load leaves defaults behind. It returns
	// false for an empty name, and on an IOException it also clears the note name. Otherwise it
	// fills the fields from elements 0 to 2 of the array that NoteUtils returns.
	public boolean readFromFile() {
		try {
			description = "";
			useraccess = 0;

			if (note.length()==0) {
				return false;
			}

			String name = note;
			if (!tenant.equals(UserManager.SINGLE_TENANT)) {
				name = tenant + "." + note;
			}
			
			String[] initv = NoteUtils.readFromFile(name);
			description = initv[0];
			useraccess = StringUtil.toShort(initv[1], useraccess);
			note_text = initv[2];

		} catch (IOException e) {
			Dump.out.error("", e);
			note = "";
			return false;
		}
		return true;
	}

	public String getMenu(int level) {
		return "pbx_note";
	}

	// Admins get null; other users get their session user name, and a missing session user is
	// logged and also gives null.
	public String getUser() {
		if (bAdmin) {
			return null;
		}
		UserInfo ui = getProcessUserInfo();
		if (ui != null) {
			return ui.getUserName();
		} else {
			Dump.out.error("PbxNoteList.getUser() no session info");
			return null;
		}
	}
}
