/*
 * Maintenance page for the gateway: login password change, reset, backup export and import,
 * restart and shutdown. exec dispatches on operation. Export writes the settings file plus a dump
 * of the user database into one temporary properties file and downloads it. Import reverses this
 * while holding the file lock, keeping the old file as a backup, then re-applies network settings
 * and restarts.
 */
package com.galvetix.pbxadmin.gw;

import com.galvetix.net.usrdir.UserRecord;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.web.SvUsersImport;
import com.galvetix.util.CsvUtil;
import com.galvetix.util.DateUtil;
import com.galvetix.util.HttpUtil;
import com.galvetix.util.SimpleFileLock;
import com.galvetix.util.Util;
import com.galvetix.web.FileData;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class GwMaintenance extends GwMain {

    
    /**
     * An empty or absent submitted password means unchanged, and makePropFromParam then returns
     * null so save writes nothing.
     */
    public static String DISP_PW = "";
    
	@Override
    protected Properties makePropFromParam(Properties p) {
    	if (p==null) p = new Properties();

    	String pw = getParam("password", null);
    	if (DISP_PW.equals(pw) || null == pw) {
			return null;
		}
    	
    	// Only gw_login_password is changed; other stored keys are kept.
    	p.setProperty("gw_login_password", pw);

    	return p;
    }

	public String messageSaved() {
		return "パスワードを保存しました。";
	}
	
    /**
     * Overwrites the file with empty properties, clearing every setting, including the login
     * password, so GwLogin falls back to its default.
     */
    protected void reinitialize() throws IOException {
    	Properties p = new Properties();
    	UserManager.faccess.saveProperties(this.propertiespath, p, "");
    }
    
    protected void exportSettings() throws IOException {

		File tmplf = null;
		SimpleFileLock sfl = null;
		try {
			try {
				// The exclusive lock is held while reading the settings and writing the temporary
				// file, and it is released before the download starts.
				sfl = UserManager.faccess.waitLockEx(this.propertiespath);

				File f = new File(this.propertiespath);
				Properties p = UserManager.faccess.loadPropertiesNullIfNotExistInLock(f);
				if (null == p) p = new Properties();
				
				Date d = new Date();
				DateUtil du = DateUtil.getInstance();
				// The temporary name carries a date and hour-minute stamp of the export time.
				tmplf = new File(this.getTemporaryDir()+"/gwcfg"+du.toYYYYMMDD(d)+du.toHHMM(d)+".properties");
		        
				StringWriter sw2 = new StringWriter();
				PrintWriter out2 = new PrintWriter(sw2);
				SipAdminBase.dbUsers.export(out2);
				out2.flush();
				out2.close();
	        	// The user database dump is stored as the single property "_userdb", so one file
	        	// carries both settings and users.
	        	p.setProperty("_userdb", sw2.toString());
				sw2.close();

				Util.saveProperties(tmplf, p, "");
				
			} catch (Exception e) {
				Dump.out.error("", e);
				throw new IOException(e.getMessage());
			} finally {
				UserManager.faccess.unlock(sfl);
			}
			
		 	HttpUtil.downloaded(this.getResponse(), tmplf, tmplf.getName(), "application/zip");
			
		} finally {
			// The temporary file is deleted even when the download fails; delete errors are
			// ignored.
			try {
				if (null != tmplf) {
					tmplf.delete();
				}
			} catch (Exception e) {
			}
		}
    }

    /** Returns false, with the message set, when no backup file was chosen. */
    protected boolean importSettings() throws IOException {
    	FileData fd = this.getFileDataParam("uploadfile");
    	File f = null;
    	if (null != fd) f = fd.getFile();
    	if (null == f || false == f.isFile()) {
    		message = "ITSPゲートウェイのバックアップファイルを選択してください。";
    		return false;
    	}

    	File pf = new File(this.propertiespath);
    	File bk = new File(this.propertiespath+"_bck");

		SimpleFileLock sfl = null;
		try {
			sfl = UserManager.faccess.waitLockEx(this.propertiespath);

			Properties p = Util.loadPropertiesNullIfNotExist(f);
			
			// userdb
			String users = (String) p.remove("_userdb");

			List list = CsvUtil.parse(users);
			List<UserRecord> records = new ArrayList<UserRecord>();
			// Every row is converted before anything is changed, so a parse failure leaves both
			// the user database and the settings file untouched.
			for(int i = 0; i < list.size(); i++) {
				String[] data = (String[])list.get(i);
				UserRecord ur = SvUsersImport.toRecord(data, null);
				records.add(ur);
			}

			// The current file is kept as propertiespath plus "_bck", replacing any older backup.
			bk.delete();
			pf.renameTo(bk);
			
	        // The user database is replaced as a whole: all users are removed, then each imported
	        // record is appended.
	        SipAdminBase.dbUsers.removeAll();
			for (UserRecord ur : records) {
				SipAdminBase.dbUsers.append(ur);
			}
			
			
			Util.saveProperties(pf, p, "");

		} catch (Exception e) {
			Dump.out.error("", e);
			throw new IOException(e.getMessage());
		} finally {
			UserManager.faccess.unlock(sfl);
		}

		// Runs after the lock is released and re-reads the newly written file.
		updateNetworkConfig();
		return true;
    }

	@Override
    protected boolean exec(String operation) throws IOException {
		if ("export".equals(operation)) {
			exportSettings();
			return false;
		} else if ("import".equals(operation)) {
			// When no file was chosen, the form is shown again with the message; on success the
			// gateway restarts and the reboot page is shown.
			if (!importSettings()) {
				read();
				return true;
			}
			restart();
			go("pbxadmin.gw.GwReboot");
			return false;
		} else if ("restart".equals(operation)) {
			restart();
			go("pbxadmin.gw.GwReboot");
			return false;
		} else if ("reinitialize".equals(operation)) {
			reinitialize();
			read();
			return true;
		} else if ("shutdown".equals(operation)) {
			shutdown();
			go("pbxadmin.gw.GwShutdown");
			return false;
		}
		// Operations not handled here go to the base behavior.
		return super.exec(operation);
	}

	protected void updateNetworkConfig() throws IOException {
		Properties p = UserManager.faccess.loadPropertiesNullIfNotExist(this.propertiespath);
		GwNetwork.updateSettings(p);
	}

}
