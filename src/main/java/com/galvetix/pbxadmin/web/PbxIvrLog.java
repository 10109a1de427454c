/*
 * Shows or downloads one day's IVR log, a file named YYYYMMDD.ivr in the process user manager's
 * calllogdir. exec resolves the day from request parameters, optionally shifting it by one day. It
 * then either streams the file as CSV or sets html for the page. downloaded converts each line's
 * timestamp, duration and encoded fields before writing it as CSV.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.str.StrEscape;
import com.galvetix.util.CsvUtil;
import com.galvetix.util.HttpUtil;
import com.galvetix.util.IOUtil;
import com.galvetix.util.NetUtil;
import com.galvetix.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

public class PbxIvrLog extends PbxAdminBase {
	public String yyyy,mm,dd;
	public int startyear,thisyear;
	public File file;
	public String user;
	public boolean html = false;
	public int maxcount = 100;
	public String starttime = "00:00";
	public static boolean CSV_PLAIN = false;
	public static String CSV_CHARSET = "UTF8";
	public static String DL_CONTENTTYPE ="application/csv";

	
	/**
	 * Returns null after sending an SA to the invoker page, or anyone else a 403, when no process
	 * user manager is set; callers must stop on null.
	 */
	public String getFileName() throws IOException {
		UserManager userManager = getProcessUserManager();
		
		if( userManager == null){
			if(isSA()){
				go("pbxadmin.web.PbxInvoker");
			}else{
			sendError(403);
			}
			return null;
		}
		return new StringBuffer()
		.append(userManager.calllogdir)
		.append('/')
		.append(yyyy).append(mm).append(dd)
		.append(".ivr").toString();			
	}
	protected boolean exec() throws IOException {
		
		if (false == checkAccess((short) 1)) {
			return false;
		}
		if( false == UserManager.JSCRIPT ) {
			go("pbxadmin.web.PbxAdminLog");
			return false;
		}
		// exec message handling
		if (message.length() > 0) {
			return true;
		}
		// system message handling
		else if (systemmessage.length() > 0) {
			message = systemmessage;
			return true;
		}

		if (! bAdmin) {
			sendError(403);
			return false;
		}
		// A missing or non-numeric maxcount keeps the current value, 100 on a fresh instance.
		maxcount = StringUtil.toInt(getParam("maxcount",null),maxcount);
		starttime = getParam("starttime", "00:00");
		Date today = dateUtil.toDate(new Date());
		// startyear and thisyear bound the years offered, reaching back PbxLog.DELETEDAYS days
		// from today.
		Date start = dateUtil.addDate(today, -PbxLog.DELETEDAYS);
		thisyear = dateUtil.getYear(today);
		startyear = dateUtil.getYear(start);
		
		yyyy = getParam("yyyy",null);
		String operation = getParam("operation","");

		// Without yyyy the page shows today. Otherwise mm and dd come from the request, and
		// "after" or "before" moves one day, with dateUtil carrying month and year boundaries. Any
		// other operation keeps the same date.
		if (yyyy==null) {
			Date now = dateUtil.toDate(new Date());
			String dt = dateUtil.toYYYYMMDD(now);
			yyyy = dt.substring(0,4);
			mm = dt.substring(4,6);
			dd = dt.substring(6,8);
		} else {
			mm = getParam("mm");
			dd = getParam("dd");
			if (operation.length()>0) {
				Date date = dateUtil.fromYYYYMMDD(yyyy+mm+dd);
				if ("after".equals(operation)) {
					date = dateUtil.addDate(date, 1L);
				}else if ("before".equals(operation)) {
					date = dateUtil.addDate(date, -1L);
				}
				String yyyymmdd = dateUtil.toYYYYMMDD(date);
				yyyy = yyyymmdd.substring(0,4);
				mm = yyyymmdd.substring(4,6);
				dd = yyyymmdd.substring(6,8);
			}
		}
		String logFileName = getFileName();
		if (logFileName == null) return false;
		
		file = new File(logFileName);
		// The date string must contain no path separator and the file must exist; otherwise file
		// is null and the page renders without a log.
		if (! isPlainFileName(yyyy + mm + dd) || ! file.isFile()) {
			if (Dump.DEBUG) Dump.out.debug("log not found : "+file.getAbsolutePath());
			file = null;
		}
		else if ("csv".equals(operation)) {
			// CSV_PLAIN sends the raw file, while the other path converts it through downloaded
			// below. Both return false because the response has already been written.
			if(CSV_PLAIN){
				HttpUtil.downloaded(getResponse(),file,StringUtil.removeBack(file.getName(),".ivr")+".csv", DL_CONTENTTYPE);	
			}else{
			downloaded(getResponse(),file,StringUtil.removeBack(file.getName(),".ivr")+".csv", DL_CONTENTTYPE);
			}
			return false;
		}
		html = "submit".equals(operation);
		return true;
	}
	
	private static boolean isPlainFileName(String name) {
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf(File.separatorChar) < 0;
	}
	
	
	/**
	 * Reads lines in CSV_CHARSET until the end or the first empty line, sleeping 1 ms every 30
	 * lines. Field 5, epoch milliseconds, becomes a timestamp and falls back to now when
	 * unparsable. Field 6 is milliseconds turned into a time string, so "65000" becomes 65
	 * seconds. Fields 7 and, when present, 8 are URL-decoded. Errors are logged and answered with
	 * 404.
	 */
	public void downloaded(HttpServletResponse response, File file,
			String filename, String contentType) throws IOException {
		ServletOutputStream sout = null;
		OutputStreamWriter csvout = null;
		
		long now = System.currentTimeMillis();
		BufferedReader   in = null;
		FileInputStream  fin = null;

		try {
			sout = response.getOutputStream();
			csvout = new OutputStreamWriter(sout,CSV_CHARSET);
			response.setContentType(contentType);
			response.setHeader("Content-Disposition",  "attachment; filename=\"" + filename + "\"");
			String str = null;
			
			int lineno = 0;		
			fin = new FileInputStream(file);
			in = new BufferedReader(new InputStreamReader(fin,CSV_CHARSET));
			while(true)
			{
				str = in.readLine();
				if (str == null || str.length() == 0)
				{
					break;
				}
				if( lineno++ %30 == 0)Thread.sleep(1);

				// split string 
				String[] tmp = StrEscape.split(str, ',');
				
				tmp[5] = dateUtil.toYYYY_MM_DD_HH_MM_SS(new Date(StringUtil.toLong(tmp[5], now)));
				tmp[6] = dateUtil.secToTimeString(StringUtil.toInt(tmp[6], 0) / 1000);
				tmp[7]= NetUtil.decodeParam(tmp[7], CSV_CHARSET);
				if( tmp.length > 8 ) tmp[8] = NetUtil.decodeParam(tmp[8], CSV_CHARSET);
				
				CsvUtil.writeLine(csvout, tmp);
			}

		} catch (Exception e) {
			Dump.out.error("", e);
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		} finally {
			IOUtil.close(in);
			IOUtil.close(fin);
			IOUtil.flushAndClose(csvout);
			IOUtil.flushAndClose(sout);
		}
	}
	
	
	public String getMenu(int i) {
		switch (i) {
		case 1:
			return "pbx_admin_log";
		default:
			return "pbx_ivr_log";
		}
	}

}
