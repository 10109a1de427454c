/*
 * Lists the notes visible to the current login and handles creating and deleting notes. exec
 * applies the access checks and menu redirects, optionally clears the selected tenant for SA
 * requests, and resolves the tenant. It then performs the requested operation and finally builds
 * three parallel arrays of names, descriptions and access levels for the page. Creating a note or
 * choosing "edit" forwards to the note editor instead of showing the list.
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
import java.util.Arrays;

@SuppressWarnings({"unchecked","rawtypes"})
public class PbxNoteList extends PbxAdminBase {
	// Passed to NoteUtils.getNameList as its last argument when building the list.
	public static boolean HIDE_SYSTEEMFILE = true;
	public static String ENCODE = "UTF8";

	public String INVALID_CHARACTER()	{return getMessage("com.galvetix.pbxadmin.web.PbxNotes.INVALID_CHARACTER");}
	public String CREATE_FAILED()	{return getMessage("com.galvetix.pbxadmin.web.PbxNotes.CREATE_FAILED");}
	public String ALLREADY_EXIST1()	{return getMessage("com.galvetix.pbxadmin.web.PbxNotes.ALLREADY_EXIST1");}
	public String ALLREADY_EXIST2()	{return getMessage("com.galvetix.pbxadmin.web.PbxNotes.ALLREADY_EXIST2");}


	// namelist, desc and uacc are parallel arrays that share one index and length, set by
	// readNameList.
	public String namelist[];
	public String desc[];
	public short uacc[];

	private String tenant;

	// constructor
	public PbxNoteList() {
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

		if (!bAdmin) {
			String va = currentprop.getProperty( "usermenu.notes", "0");
			if (!"0".equals(va)) {
				setParam("uitype", "account");
				go("pbxadmin.web.PbxExtensionEdit");
				return false;
			}
		}
		if (!this.isSA()) {		// not SA login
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

		String type = getParam("type", null);
		// Runs before the user manager is fetched below, from which the tenant is taken.
		if (UserManager.SA.equals(type)) {
			this.clearProcessTenantParam();	// tenant -> clear
		}

		tenant = UserManager.SINGLE_TENANT;
		UserManager um = getProcessUserManager();
		if (um != null) {
			tenant = um.tenant;
		}

		// operation
		String op = getParam("operation", null);

		if ("new".equals(op)) {
			String note = getParam("note").trim();

			// An empty or invalid name is rejected before create is tried; on success the editor
			// opens for the new note.
			if ((note.length()==0) ||
				(false == CharUtilEx.isHalfLetterOrDigitOrUnderScoreOrSpaceOrHyphen(note))) {
				message = INVALID_CHARACTER();
			} else if (this.create(note)) {
				go("pbxadmin.web.PbxNoteEdit");
				return false;
			} else {
				message = CREATE_FAILED();
			}

		} else if ("delete".equals(op)) {
			this.delete();

		} else if ("edit".equals(op)) {
			go("pbxadmin.web.PbxNoteEdit");
			return false;

		} 

		readNameList();
		return true;
	}

	// Only admins can create; any other login gets false. The tenant prefix is added only outside
	// single-tenant mode.
	public boolean create(String note) throws IOException {
		if (! bAdmin) {
			return false;
		}
		if (!tenant.equals(UserManager.SINGLE_TENANT)) {
			note = tenant + "." + note;
		}
		return NoteUtils.create(note);
	}

	// Silently does nothing for non-admins, and shows INVALID_CHARACTER for a missing or invalid
	// name. It prefixes the tenant, deletes through NoteUtils and logs the change.
	public void delete() throws IOException {
		if (! bAdmin) {
			return;
		}

		String note = getParam("note");
		if (note == null || note.length() == 0 ||
			(false == CharUtilEx.isHalfLetterOrDigitOrUnderScoreOrSpaceOrHyphen(note))) {
			message = INVALID_CHARACTER();
			return;
		}
		if (!tenant.equals(UserManager.SINGLE_TENANT)) {
			note = tenant + "." + note;
		}
		NoteUtils.delete(note);
		SystemLog.out.info(SystemLog.SETTINGS_CHANGED + " (Notes) - " + getLogString());
	}

	// ノート一覧取得
	// ノートファイルの概要読み込み
	private void readNameList() {
		// The names are sorted before the parallel arrays are sized, so that desc[i] and uacc[i]
		// match namelist[i]; each name gets the tenant prefix only for the summary read.
		namelist = NoteUtils.getNameList(tenant, bAdmin, -1, HIDE_SYSTEEMFILE);
		Arrays.sort(namelist);
		desc = new String[namelist.length];
		uacc = new short[namelist.length];

		String file;
		for (int i = 0; i < namelist.length; i++) {
			try {
				
				file = namelist[i];
				if (!tenant.equals(UserManager.SINGLE_TENANT)) {	// tenant 
					file = tenant + "." + file;
				}
				
				String[] initv = NoteUtils.readSummaryFromFile(file);
				// A null summary or any exception gives an empty description and access level 0
				// for that entry, so one unreadable note does not stop the list.
				if (initv != null) {
					desc[i] = initv[0];
					uacc[i] = StringUtil.toShort(initv[1], (short)0);
				} else {
					desc[i] = "";
					uacc[i] = 0;
				}
			} catch (Exception e) {
				Dump.out.error("", e);
				desc[i] = "";
				uacc[i] = 0;
			}
		}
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
