/*
 * Software update page for system administrators. exec handles three things: an operator-confirmed
 * shutdown of both servers, a pending activation file flagged in the session, and reporting a
 * pending system message. productUpdate takes an uploaded jar and hands it to updateNow. updateNow
 * checks the jar's update.txt and c.properties, its encoded product code and optionally its
 * version, and refuses while the service is active. It then applies the jar under
 * SipAdminBase.updateLock. canProductUpdate is set only inside exec after the admin, message and
 * system-message checks pass, so productUpdate does nothing unless exec got that far first.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.SystemLog;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.util.EasyCryptoUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.project.UpdateUtil;
import com.galvetix.util.regex.RegexBatch;
import com.galvetix.web.FileData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class PbxUpdate extends PbxAdminBase {

	/**
	 * Entries reported by jarUpdate; an empty array means success, and it stays null until an
	 * update is applied.
	 */
	public String[] errorfile = null;
	public boolean bUploaded = false;
	public boolean bSuccess = false;
	public boolean canProductUpdate = false; // sa only
	public String type = "";

	/**
	 * Becomes 1 once the operator has seen the active-session count; the page sends it back as
	 * "warned" so the next shutdown request proceeds.
	 */
	public int warned = 0;
	public int sessioncount = 0;

	public String NEEDS_ACTIVATE() { return getMessage("com.galvetix.pbxadmin.web.PbxUpdate.NEEDS_ACTIVATE");}
	public String INVALID_FILE() { return getMessage("com.galvetix.pbxadmin.web.PbxUpdate.INVALID_FILE");}
	public String SERVER_RUNNING() { return getMessage("com.galvetix.pbxadmin.web.PbxUpdate.SERVER_RUNNING");}
	public String UPDATE_FAILED() { return getMessage("com.galvetix.pbxadmin.web.PbxUpdate.UPDATE_FAILED");}
	public String STR_ERR_UNKNOWN() { return getMessage("com.galvetix.pbxadmin.web.PbxUpdate.STR_ERR_UNKNOWN");}
	public String STR1() { return getMessage("com.galvetix.pbxadmin.web.PbxUpdate.STR1");}

	// ----------------------------------------------------------------------------------
	public PbxUpdate(){
		setCheckScope("adminscope");
		setCheckScope("userscope");
		topic_number = 90;
	}
	// ----------------------------------------------------------------------------------
	protected boolean exec() throws IOException{
		if ( false == checkAccess((short)0)) return false;

		if (! isSA()) {
			if (UserManager.TNT) {
				go("pbxadmin.web.PbxTenantList");
			} else {
				go("pbxadmin.web.PbxUserList");
			}
			return false;
		}

		// A message already present ends processing here, before canProductUpdate is set.
		if (message.length() > 0) return true;


		canProductUpdate = true;

		// A pending system message, such as the one set after a successful update, replaces any
		// operation on later requests.
		if (systemmessage.length() > 0) {
			message = systemmessage;
			return true;
		}

		String operation = getParam("operation","");

		// wait until zero (no current session)
		// && force button (user noticed reboot will cancel active sessions)
		if ("sd_both".equals(operation)) { // shutdown video and voice both...

			sessioncount = ssBean.sessioncount();

			String paramwarned = getParam("warned", "0");
			if (paramwarned.equals("1")) {
				warned = 1;
			}

			// With 3 sessions and warned 0, the first request only reports "There are 3 active
			// sessions." and sets warned; a resubmit with warned=1 shuts down.
			if (sessioncount > 0 && warned == 0) {
				message = "There are " + sessioncount + " active sessions.";
				warned = 1;
				return true;
			}

			stopAll(false);
			SipAdminBase.stopServer(false);
			warned = 0;

			return true;
		}

		// This session value marks that an uploaded activation file is waiting to be applied.
		if ( getSessionValue("PBX^^^ACTIVATE")!=null) {

			File actfile = new File( getUploadFileNameWaitForActivating() );

			if (actfile.isFile()){

				if ( "updatenow".equals(operation) ) {
					return updateNow(actfile, false);
				} else if ( "cancel".equals(operation) ) {
					actfile.delete();
					removeSessionValue("PBX^^^ACTIVATE");
					go("pbxadmin.web.PbxLogin");
					return false;
				} else {
					// With no operation, the license and war version are checked; on failure the
					// file and the session marker are both removed.
					if (!checkLicenseAndWarVersion()) {
						actfile.delete();
						removeSessionValue("PBX^^^ACTIVATE");
						message = getMessage("com.galvetix.pbxadmin.web.PbxUpdate.INCORRECT_VERSION");
						return true;
					}
				}

				type = "activated";
				Dump.out.debug("CheckVersion:OK - " + type);
				return true;
			}else{
				// The marker is cleared so later requests stop looking for the missing file.
				Dump.out.error("Could not find the file."+UserManager.getTempDir()+"/"+ACTIVATE_FILENAME+" Does anybody know where it is?");
				removeSessionValue("PBX^^^ACTIVATE");
			}

		}
		return true;

	}
	/**
	 * Reads the uploaded "updatejar" file and applies it. The temporary upload is deleted in the
	 * finally block whether updateNow succeeds, refuses or throws. An exception becomes an error
	 * message.
	 */
	public boolean productUpdate() throws IOException {
		if (!canProductUpdate) return true;
		FileData fd = getFileDataParam("updatejar",null);
		if (fd==null) return true;

		try {
			File f = fd.getFile();
			if (f==null || !f.isFile()) return true;

			bUploaded = true;

			return updateNow(f, true);
		} catch (Exception e) {
			message = STR_ERR_UNKNOWN()+":"+e.getMessage();
			Dump.out.error("", e);

		} finally {
			if (fd!=null) {
				File f = fd.getFile();
				if (f!=null) f.delete();
			}
		}

		return true;
	}
	public boolean updateNow(File jarFile, boolean checkVer) throws IOException {


		if ( jarFile==null ) {
			message = INVALID_FILE();
			return true;
		}

		// update.txt is required; its rules become the RegexBatch that jarUpdate applies.
		String updatetxt = UpdateUtil.getText(jarFile,"update.txt");
		if ( updatetxt == null ) {
			message = INVALID_FILE();
			return true;
		}

		RegexBatch rb = UpdateUtil.toRegexBatch(updatetxt);
		UpdateUtil.getMessage(rb);

		String propertiestxt = UpdateUtil.getText(jarFile,"WEB-INF/work/pbx/tmpl/c.properties");
		if ( propertiestxt == null ) {
			message = INVALID_FILE();
			return true;
		}

		Properties prop = new Properties();

		prop.load(new ByteArrayInputStream(propertiestxt.getBytes("UTF8")));

		String fpdt = prop.getProperty("PDT");
		if (fpdt==null) {
			message = INVALID_FILE();
			Dump.out.debug("It is not the product file !"+fpdt);
			return true;
		}

		// The decoded product code must match PDT, unless the current user config sets
		// update.other.brand to "true".
		String fp = EasyCryptoUtil.dec(fpdt);

		if ( !PDT.equals(fp) ) {

			if (! "true".equals(getCurrentUserConfigProperties().getProperty("update.other.brand"))) {
				message = INVALID_FILE();
				Dump.out.debug("It is not the product file !"+fp);
				return true;
			}
		}

		// Compares dot-separated parts left to right as ints, with non-numbers read as 0. For
		// current 3.2.1 and jar 3.3.0, 2<3 at the second part rejects the jar and deletes it and
		// the activation file. For current 3.4 and jar 3.3.9, 4>3 stops the loop and allows it.
		// Parts beyond the shorter length are ignored, so 3.2 and 3.2.5 pass.
		if (checkVer) {
			String fv = prop.getProperty("VER");

			if (fv!=null) {
				fv = EasyCryptoUtil.dec(fv);
			}

			String current_version = UserManager.lic.getVersion();

			if (current_version != null && fv != null) {
				String[] cur_ver = StringUtil.separateToArrayWithTrim(current_version, ".");
				String[] fjar_ver = StringUtil.separateToArrayWithTrim(fv, ".");
				for(int i = 0; i < Math.min(cur_ver.length, fjar_ver.length); i++) {
					int cur_ver_i = StringUtil.toInt(cur_ver[i], 0);
					int fjar_ver_i = StringUtil.toInt(fjar_ver[i], 0);
					if( cur_ver_i > fjar_ver_i ) {
						break;
					}
					if( cur_ver_i < fjar_ver_i ) {
						File c = new File(UserManager.getTempDir() + "/" + ACTIVATE_FILENAME);
						c.delete();
						jarFile.delete();
						message = getMessage("com.galvetix.pbxadmin.web.PbxUpdate.UPDATE_LICENSE");
						return true;
					}
				}
			}
		}

		// Cleared before the service-active check, so a refusal below still ends the pending
		// activation.
		removeSessionValue("PBX^^^ACTIVATE");

		if ( isServiceActive() ) {
			message = SERVER_RUNNING();
			return true;
		}

		synchronized (SipAdminBase.updateLock) {

			// When canUpdateSystem is false, nothing is written and an empty result is logged,
			// which counts as success below.
			if(canUpdateSystem()) {
				errorfile = UpdateUtil.jarUpdate(jarFile,new File(rootPath()),new File(getUpdateTempDir()),rb);
			} else {
				errorfile = new String[0];
				Dump.out.error("Dummy update .." + jarFile.getAbsolutePath() + "\n" +
							   rootPath() + "\n" + getUpdateTempDir());
			}
		}

		// On success systemmessage is set, so exec returns at the system-message check on later
		// requests, and the process status property records the update.
		if (errorfile.length == 0) {
			bSuccess = true;
			systemmessage = UPDATE_COMPLETED()+" "+PLS_RESTART();
			message = systemmessage;

			System.setProperty(getAppName()+".process.status","software.updated");
			SystemLog.out.info(SystemLog.PBX_UPDATED+" - "+getLogString());
		} else{
			// Failure builds an HTML message listing each failed entry on its own indented line.
			StringBuffer h = new StringBuffer(1000);

			h.append(UPDATE_FAILED());
			h.append("<br>\n");

			for(int i=0; i<errorfile.length; i++) {
				h.append("&nbsp;&nbsp;&nbsp;&nbsp;");
				h.append(errorfile[i]);
				h.append("<br>\n");
			}
			message = h.toString();
		}

		return true;
	}

	public String getMenu(final int level) {
		if (level == 1) return "software";
		return "pbx_update";
	}
}
