/*
 * Shows session log counts and serves one day's session log file as a CSV download. exec first
 * tries the download when operation is "csv"; if the name is rejected or the file does not exist,
 * it falls through to collecting the counts for the page.
 */
package com.galvetix.pbxadmin.gw;

import com.galvetix.sipadmin.LogManager;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.util.HttpUtil;

import java.io.File;
import java.io.IOException;

public class GwLog extends GwMain {
	
	public static String DL_CONTENTTYPE = "application/csv";

    private static final String type = "session";
    
    private LogManager.LogUpdator _Log;
    
    public LogManager.LogCountData[][] lcd = null;
    
    @Override
	protected boolean exec() throws IOException {
		_Log = SipAdminBase.lm.getLogUpdator(type);
		
		final String operation = this.getParam("operation", "");

		if ("csv".equals(operation)) {
			String ymd = this.getParam("ymd");
			if (isPlainName(ymd)) {
				String filepath = _Log.getLogFilepath(ymd);
				File f = new File(filepath);
				if (f.isFile()) {
			     	HttpUtil.downloaded(getResponse(), f, f.getName(), DL_CONTENTTYPE);
			     	// Returning false here because the response already carries the file.
			     	return false;
				}
			}
		}
    	
		lcd = _Log.collectLogCountsByProperties();
		return true;
	}

	/**
	 * Rejects names containing a slash, backslash, "..", or NUL, so ymd cannot name a path outside
	 * a single file name.
	 */
	private static boolean isPlainName(String s) {
		if (s == null) return true;
		return s.indexOf('/') < 0 && s.indexOf('\\') < 0 && s.indexOf("..") < 0 && s.indexOf('\0') < 0;
	}

}
