/*
 * exec fills the inherited date fields, defaulting to today, gets the log path from getFileName
 * and streams the file with downloaded under its name plus .csv. A missing file, or a user or date
 * that is not a single path segment, produces no download.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxUserManager;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Downloads one day's call log as CSV, for a user when "user" is given, otherwise for the PBX. A
 * user who is not an admin gets only its own log.
 */
public class PbxGetLog extends PbxLog {
	
	/**
	 * Tenant from the request, default SINGLE_TENANT; set in exec before getFileName uses it to
	 * pick the user manager.
	 */
	private String tenant;

	public PbxGetLog(){ setCheckScope("userscope"); }
	
	@Override
	public String getFileName() throws IOException {
		// Rereads user with "" as default, so user is never null afterwards although exec read it
		// with null.
		user = this.getParam("user", ""); 
		StringBuffer buf = new StringBuffer();
		PbxUserManager um = this.getUserManager(tenant);
		if(!user.equals("")) 
			return buf.append(um.getUserDir(user)).append("/call/").append(yyyy).append(mm).append(dd).append(".call").toString();
		else
			return buf.append(getPbxLogDir()).append("/call/").append(yyyy).append(mm).append(dd).append(".call").toString();
	}

	protected boolean exec() throws IOException {
		if (!checkAccess((short) 2)) return false;
		user = this.getParam("user", null);
		tenant = this.getParam("tenant", UserManager.SINGLE_TENANT);
		
		Date to = dateUtil.toDate(new Date());			// 今日
		Date from = dateUtil.addDate(to, -DELETEDAYS);	// 表示開始日
		thisyear = dateUtil.getYear(to);
		startyear = dateUtil.getYear(from);

		yyyy = this.getParam("yyyy", null);
		mm = this.getParam("mm", null);
		dd = this.getParam("dd", null);
		// Without yyyy the date is today, split from the eight-character yyyymmdd string at
		// positions 4 and 6.
		if (yyyy == null) { // 初期値、本日
			String yyyymmdd = dateUtil.toYYYYMMDD(dateUtil.toDate(new Date()));
			yyyy = yyyymmdd.substring(0, 4);
			mm = yyyymmdd.substring(4, 6);
			dd = yyyymmdd.substring(6, 8);
		}

		file = new File(getFileName());
		if ((user.length() > 0 && !isPlainName(user)) || !isPlainName(yyyy + mm + dd) || !file.isFile()) {
			if (Dump.DEBUG) Dump.out.debug("log not found : " + file.getAbsolutePath());
			file = null;
			return false;
		}
		this.downloaded(getResponse(), file, file.getName() + ".csv", DL_CONTENTTYPE);
		return false; 
	}

	private static boolean isPlainName(String s) {
		// True only for a non-empty name other than . or .., without / or \, that equals its own
		// File.getName(), so it stays one path segment.
		return s.length() > 0 && !".".equals(s) && !"..".equals(s)
				&& s.indexOf('/') < 0 && s.indexOf('\\') < 0 && s.equals(new File(s).getName());
	}
}
