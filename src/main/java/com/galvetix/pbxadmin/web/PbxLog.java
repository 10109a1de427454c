/*
 * Serves a user's or an administrator's daily call log page and the actions behind it: CSV export
 * of the day's log, playback of recorded calls as WAV, and deletion of recordings. execSub checks
 * access and runs the requested operation. It then settles the shown day, shifting it one day for
 * "after" or "before", and asks the subclass for the log path through getFileName. That file is
 * either streamed as CSV or left in fields for the HTML view. play and delete reach recordings
 * only through recordFile and, for admins when Setting.CHECK_PW_ACCESS_REC is on, need a session
 * flag that the "inputpw" operation sets. STR_CALLTYPE stays null until initStatic runs, and
 * downloaded indexes into it.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.TalkerManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.PbxUserManager;
import com.galvetix.pbxadmin.UIOptions;
import com.galvetix.sound.SoundUtil;
import com.galvetix.sound.UlawUtil;
import com.galvetix.str.StrEscape;
import com.galvetix.util.IOUtil;
import com.galvetix.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

/**
 * extension call log, support html format and csv format
 */
public abstract class PbxLog extends PbxAdminBase {

	/**
	 * the maximum display number
	 */
	public static int MAX_COUNT = 100;

	/**
	 * Call type labels, indexed by the numeric type in the third field of each log row; null until
	 * initStatic is called.
	 */
	public static String[] STR_CALLTYPE = null;

	public static void initStatic(){ 
		// Array position is the call type code, so the entry order must match the numbers written
		// to the log. downloaded maps an unparsable code to 0, the first label, and an
		// out-of-range code raises an exception there.
		STR_CALLTYPE = new String[]{
				UIOptions.LOG_CALLTYPE_MISSED,
				UIOptions.LOG_CALLTYPE_CALLER,
				UIOptions.LOG_CALLTYPE_CALLEE,
				UIOptions.LOG_CALLTYPE_TRANSFER,
				UIOptions.LOG_CALLTYPE_CALL_PICKUP,
				UIOptions.LOG_CALLTYPE_PARK_PICKUP,
				UIOptions.LOG_CALLTYPE_HOLD_PICKUP,
				UIOptions.LOG_CALLTYPE_JOIN,
				UIOptions.LOG_CALLTYPE_SUPERVISOR,
				UIOptions.LOG_CALLTYPE_RESUME,
				UIOptions.LOG_CALLTYPE_MISSED_OUT,
				};
	}

	/**
	 * get 'there is no log.' message
	 *
	 * @return the message
	 */
	public String NOLOG()
	{
		return getMessage("com.galvetix.pbxadmin.web.PbxUserLog.NOLOG");
	}


	/**
	 * the content type of file download
	 */
	public static String DL_CONTENTTYPE = "application/csv";


	/**
	 * number of days back from today used for the start year
	 */
	public static int DELETEDAYS = 90;

	/**
	 * constructor
	 */
	public PbxLog()
	{
		topic_number = 30;
	}

	/**
	 * get 'invalid plain password' message
	 * @return the message
	 */
	public String INVALID_PW()
	{
		return getMessage("jsp.pbxadmin.web.PbxMessageList.BAD_PW");
	}

	/**
	 * get log file name.
	 * @return the name
	 * @throws java.io.IOException - exception occur in creating file name
	 */
	public abstract String getFileName() throws IOException;

	/**
	 * Day being shown, as a four-digit year and two-digit month and day cut from
	 * dateUtil.toYYYYMMDD output.
	 */
	public String yyyy, mm, dd;
	/**
	 * Set in execSub: thisyear is the year of today, startyear is the year of today minus
	 * DELETEDAYS.
	 */
	public int startyear, thisyear;
	/**
	 * Log file for the selected day; null when getFileName's path is not an existing regular file.
	 */
	public File file;
	public String user;
	/**
	 * Replaced by the "maxcount" request parameter when it parses as an int; otherwise keeps
	 * MAX_COUNT.
	 */
	public int maxcount = MAX_COUNT;
	public String starttime = "00:00";

	public PbxUserManager um = null;

	/**
	 * False only when "csv" was requested but no log file existed, because an existing file is
	 * downloaded and returns early.
	 */
	public boolean html = false;

	/**
	 * execute
	 */
	protected boolean execSub() throws IOException
	{
		// A message set earlier stops processing, and returning true lets the page render with
		// that message.
		if (message.length() > 0)
			return true;
		if (systemmessage.length() > 0) {
			message = systemmessage;
			return true;
		}

		// Non-admins may see logs only while the "usermenu.logs" property is "0", which is also
		// its default. Any other value redirects them to the extension edit page in account mode.
		if (bAdmin == false && false == "0".equals(currentprop.getProperty("usermenu.logs", "0"))) {
			setParam("uitype", "account");
			go("pbxadmin.web.PbxExtensionEdit");
			return false;
		}

		um = this.getProcessUserManager();

		// user whose log is shown
		user = getParam("user", null);

		// An absent or unparsable value keeps the current maxcount, so the default survives bad
		// input.
		this.maxcount = StringUtil.toInt(getParam("maxcount", null), this.maxcount);

		this.starttime = getParam("starttime", "00:00");

		// Non-admins may only view their own log. A missing "user" parameter never matches, so it
		// gives 403 for them.
		if (suser.getUserName().equals(user) || bAdmin) {
			//OK
		}
		else {
			sendError(HttpServletResponse.SC_FORBIDDEN);
			return false;
		}

		String operation = getParam("operation", "");

		// play returns true once it has sent a response. When none of the requested recordings is
		// usable, it returns false and the normal page renders instead.
		if ("play".equals(operation)) {
			if (this.play(getParam("fileid"))) {
				return false;
			}
		}
		else if ("delete".equals(operation)) {
			delete(getParam("fileid"));
		}
		else if ("inputpw".equals(operation)) {
			// This local "user" shadows the field and names the account whose login password is
			// checked against "passwd".
			String user = getParam("passwd_user");
			UserInfo ui = um.getUserInfo(user);
			if (ui == null) {
				// no user
				message = this.INVALID_PW();
			}
			else {
				// user exist
				String pw = ui.getLoginPassword();
				String inpw = getParam("passwd");
				// On a match, an "ok" session flag is stored under a key made of the user name,
				// with the tenant prefixed in multi-tenant mode. play and delete look for the same
				// key.
				if (pw != null && pw.equals(inpw)) {
					if (UserManager.TNT) {
						setSessionValue("^^pw^check."+um.tenant+ "-" + user, "ok");
					}
					else {
						setSessionValue("^^pw^check."+user, "ok");
					}
				}
				else {
					message = this.INVALID_PW();
				}
			}
		}


		// Today minus DELETEDAYS (90) can fall in the previous year. For a date in February it
		// lands in November, so startyear becomes thisyear minus 1.
		Date today = dateUtil.toDate(new Date());
		Date lastYear = dateUtil.addDate(today, -DELETEDAYS);
		thisyear = dateUtil.getYear(today);
		startyear = dateUtil.getYear(lastYear);


		yyyy = getParam("yyyy", null);
		// With no year given, the page shows today, and the mm and dd parameters are not read.
		if (yyyy == null) {
			String ymd = dateUtil.toYYYYMMDD(dateUtil.toDate(new Date()));
			yyyy = ymd.substring(0, 4);
			mm = ymd.substring(4, 6);
			dd = ymd.substring(6, 8);
		}
		else {
			mm = getParam("mm");
			dd = getParam("dd");
			// Any non-empty operation round-trips the date through fromYYYYMMDD and toYYYYMMDD,
			// which normalises it. "after" and "before" move one day and carry across month and
			// year ends, e.g. the last day of December "after" becomes the first of January of the
			// next year.
			if (operation.length() > 0) {
				Date yyyymmdd = dateUtil.fromYYYYMMDD(yyyy + mm + dd);
				if ("after".equals(operation)) {
					yyyymmdd = dateUtil.addDate(yyyymmdd, 1L);
				}
				else if ("before".equals(operation)) {
					yyyymmdd = dateUtil.addDate(yyyymmdd, -1L);
				}

				String ymd = dateUtil.toYYYYMMDD(yyyymmdd);
				yyyy = ymd.substring(0, 4);
				mm = ymd.substring(4, 6);
				dd = ymd.substring(6, 8);
			}
		}


		// A null path means the subclass produced no file name; false ends the request without
		// rendering the page.
		String filepath = getFileName();
		if (filepath == null) {
			return false;
		}
		else {
			file = new File(filepath);
			if (file.isFile() == false) {
				if (Dump.DEBUG) Dump.out.debug("log not found : " + file.getAbsolutePath());
				file = null;
			}
			else if ("csv".equals(operation)) {
				// The file is sent through downloaded with ".csv" appended to its own name, and
				// returning false stops page rendering.
				downloaded(getResponse(), file, file.getName() + ".csv", DL_CONTENTTYPE);
				return false;
			}
		}

		html = (false == "csv".equals(operation));

		return true;
	}

	/**
	 * send the log file as csv.
	 *
	 * @param response used for sending error and the content-type
	 * @param file the log file which will be downloaded
	 * @param logName download file name
	 * @param contenttype the content-type
	 * @throws java.io.IOException - file I/O exception
	 */
	public void downloaded(HttpServletResponse response, File file, String logName, String contenttype) throws IOException
	{
		OutputStream out = null;
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file);
			out = response.getOutputStream();
			response.setContentType(contenttype);
			response.setHeader("Content-Disposition", "attachment; filename=\"" + logName + "\"");

			long currentTime = System.currentTimeMillis();

			BufferedReader reader = null;
			FileInputStream fin2 = null;

			int cnt = 0, pos = 0;

			// Rows from the admin log get two leading empty columns, so user and admin exports
			// line up their call columns differently.
			boolean isAdminLog = PbxLog.this instanceof PbxAdminLog;

			try {
				fin2 = new FileInputStream(file);
				reader = new BufferedReader(new InputStreamReader(fin2));
				String line = null;
				for(int i=1; ;i++) {
					line = reader.readLine();
					// Reading stops at end of file or at the first empty line; any lines after an
					// empty line are not exported.
					if (line == null || line.length() == 0) {
						break;
					}
					if (cnt++%30 == 0) {
						// wait each 30 lines
						Thread.sleep(1);
					}
					// Lines starting with '#' hold two epoch-millisecond times and an optional
					// third field. They are exported as two formatted timestamps plus that field,
					// and lines with fewer than two fields are dropped.
					if (line.charAt(0) == '#') {

						String[] items = StrEscape.split(line.substring(1), ',');
						if (items.length >= 2) {
							// An unparsable time falls back to the moment the export started.
							long t1 = StringUtil.toLong(items[0], currentTime);
							long t2 = StringUtil.toLong(items[1], currentTime);
							out.write(dateUtil.toYYYY_MM_DD_HH_MM_SS(new Date(t1)).getBytes("UTF8"));
							out.write(TalkerManager.COMMA);
							out.write(dateUtil.toYYYY_MM_DD_HH_MM_SS(new Date(t2)).getBytes("UTF8"));
							if (items.length >= 3) {
								out.write(TalkerManager.COMMA);
								out.write(items[2].getBytes("UTF8"));
							}
							out.write(TalkerManager.CR);
						}
						continue;
					}

					// Call rows need at least eight fields (indexes 0 to 7); a shorter row throws
					// and is handled by the catch below. Field 5 is not exported.
					String[] items = StrEscape.split(line, ',');

					if (isAdminLog) {
						//user , target
						out.write(TalkerManager.COMMA);
						out.write(TalkerManager.COMMA);
					}

					out.write(items[0].getBytes("UTF8"));
					out.write(TalkerManager.COMMA);
					out.write(items[1].getBytes("UTF8"));
					out.write(TalkerManager.COMMA);
					out.write(STR_CALLTYPE[StringUtil.toInt(items[2], 0)].getBytes("UTF8"));
					out.write(TalkerManager.COMMA);
					out.write(items[3].getBytes("UTF8"));
					out.write(TalkerManager.COMMA);
					out.write(items[4].getBytes("UTF8"));
					out.write(TalkerManager.COMMA);
					// Field 6 is an epoch-millisecond time; an unparsable value prints as the
					// export start time.
					out.write(dateUtil.toYYYY_MM_DD_HH_MM_SS(new Date(StringUtil.toLong(items[6],currentTime))).getBytes("UTF8"));
					out.write(TalkerManager.COMMA);
					// Field 7 is a duration in milliseconds, cut to whole seconds: 125000 becomes
					// 125 before secToTimeString formats it.
					out.write(dateUtil.secToTimeString(StringUtil.toInt(items[7], 0)/1000).getBytes("UTF8"));
					if (this instanceof PbxAdminLog) {
						// Only admin log rows may carry a ninth field, and it is appended when
						// present.
						if (items.length > 8) {
							out.write(TalkerManager.COMMA);
							out.write(items[8].getBytes("UTF8"));
						}
					}

					out.write(TalkerManager.CR);
				}
			}
			finally {
				IOUtil.close(reader);
				IOUtil.close(fin2);
			}
		}
		catch (Exception e) {
			// Any failure is logged and answered with 404, but lines already written may have
			// reached the client.
			Dump.out.error("", e);
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
		finally {
			IOUtil.flushAndClose(out);
			IOUtil.close(fin);
		}
	}

	/**
	 * Sums the byte lengths of the given files; File.length returns 0 for a file that does not
	 * exist.
	 */
	public static long totalFileSize(File[] files) {
		long s = 0;
		for (int i = 0; i < files.length; i++) {
			s += files[i].length();
		}
		return s;
	}

	/**
	 * delete records
	 *
	 * @param param param specified with user name and records hash
	 * @throws java.io.IOException - fail to delete some files
	 */
	public void delete(String param) throws IOException {

		// param is "user,id1;id2;…". It must contain a comma, or substring throws.
		int p = param.indexOf(',');
		String u = param.substring(0, p);
		if (!bAdmin && false == suser.getUserName().equals(u)) {
			this.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}

		// Admins additionally need the "ok" flag from a successful "inputpw" for this user when
		// Setting.CHECK_PW_ACCESS_REC is on.
		if (bAdmin && Setting.CHECK_PW_ACCESS_REC) {
			if (UserManager.TNT) {
				if (false == "ok".equals(getSessionValue("^^pw^check."+um.tenant+ "-" + u))) {
					this.sendError(HttpServletResponse.SC_FORBIDDEN);
					return;
				}
			}
			else {
				if (false == "ok".equals(getSessionValue("^^pw^check."+u))) {
					this.sendError(HttpServletResponse.SC_FORBIDDEN);
					return;
				}
			}
		}
		// Each id is deleted and announced separately. Ids whose path recordFile rejects are
		// skipped silently.
		String[] fileids = StringUtil.separateToArray(param.substring(p + 1), ';');
		for (int i = 0; i < fileids.length; i++) {
			deleteRecFile(um, u, fileids[i], true);
		}
	}

	/**
	 * Deletes one recording and, if asked, broadcasts "d-ur,<tenant>,<user>,<fileid>". A rejected
	 * path returns before any notify, but the result of File.delete is not checked.
	 */
	public static void deleteRecFile(PbxUserManager um, String u, String fileid, boolean updatedNotify) {
		File delFile = recordFile(um, u, fileid);
		if (delFile == null) {
			return;
		}
		delFile.delete();
		if (updatedNotify) {
			UserManager.updatedNotify("d-ur," + um.tenant + ',' + u + ',' + fileid);
		}
	}

	private static File recordFile(PbxUserManager um, String u, String fileid) {
		// Names containing a path separator, or equal to "..", are refused before any path is
		// built.
		if (u.indexOf('/') >= 0 || u.indexOf('\\') >= 0 || "..".equals(u)) {
			return null;
		}
		String dir = um.getUserRecordDir(u);
		File f = new File(dir + "/" + fileid + ".ul");
		try {
			// The file's canonical path must begin with the record directory plus a trailing
			// separator. A fileid such as "../x" that resolves elsewhere gives null, and the
			// separator keeps a sibling like "rec2" from matching "rec".
			String base = new File(dir).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return f.getCanonicalPath().startsWith(base) ? f : null;
		}
		catch (IOException e) {
			return null;
		}
	}

	/**
	 * play selected records
	 *
	 * @param param param specified with user name and records hash
	 * @return true if a response has been sent
	 * @throws java.io.IOException - fail to send some file
	 */
	public boolean play(String param) throws IOException {

		int p = param.indexOf(',');
		String u = param.substring(0, p);
		// Access errors are collected first, so admins without the password flag and non-admins
		// asking for another user both end in 403. It returns true because a response was sent.
		boolean errorForbidden = !bAdmin && false == suser.getUserName().equals(u);
		if (bAdmin && Setting.CHECK_PW_ACCESS_REC) {
			if (UserManager.TNT) {
				if (false == "ok".equals(getSessionValue("^^pw^check."+um.tenant+ "-" + u))) {
					errorForbidden = true;
				}
			}
			else {
				if (false == "ok".equals(getSessionValue("^^pw^check."+u))) {
					errorForbidden = true;
				}
			}
		}
		if (errorForbidden) {
			this.sendError(HttpServletResponse.SC_FORBIDDEN);
			return true;
		}
		String[] fileids = StringUtil.separateToArray(param.substring(p + 1), ';');
		// rtype=206 selects the partial-content response with range, ETag and Last-Modified
		// headers.
		boolean partial = "206".equals(getParam("rtype"));
		String fileid = fileids[0];
		// The download is named after the first id, even when several recordings are joined.
		String wavName = fileid + ".wav";

		ArrayList fs = new ArrayList();
		for (int i = 0; i < fileids.length; i++) {
			File file = recordFile(getProcessUserManager(), u, fileids[i]);
			// Ids that are rejected, missing or empty are skipped; the rest are joined in request
			// order.
			if (file != null && file.isFile() && file.length() > 0) {
				fs.add(file);
			}
		}
		if (fs.size() == 0) {
			return false;
		}
		File[] files = new File[fs.size()];
		fs.toArray(files);

		// fm=pcm16 converts to 16-bit PCM; anything else sends the μ-law bytes unchanged inside a
		// WAV header.
		if ("pcm16".equals(getParam("fm"))) {
			ulawToPcm16WavDownload(getResponse(), files, wavName, partial);
		}
		else {
			ulawToWavDownload(getResponse(), files, wavName, partial);
		}
		return true;
	}

	public static void ulawToWavDownload(HttpServletResponse response, File[] files, String wavName, boolean partial) throws IOException {
		if (partial) {
			ulawToWavDownload206(response, files, wavName);
		}
		else {
			ulawToWavDownload200(response, files, wavName);
		}
	}

	public static void ulawToWavDownload206(HttpServletResponse response, File[] files, String wavName) throws IOException
	{
		ServletOutputStream out = null;
		try {
			out = response.getOutputStream();
			response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
			response.setContentType(WAV_MIMETYPE);

			// 58 bytes of wav header
			int totalLength = (int)totalFileSize(files)+58;


			// Weak ETag built from the total length and the file name with its first character
			// dropped, passed through StringUtil.getLeft with ".".
			response.setHeader("ETag", "W/\"" + totalLength + "-" +
					StringUtil.getLeft(wavName.substring(1), ".") + "\"");

			response.setHeader("Content-Disposition", "attachment; filename=\"" + wavName + "\"");

			Date lmd = new Date(files[0].lastModified());
			// Last-Modified is the first file's modification time plus one hour (3600000 ms),
			// formatted in GMT.
			lmd.setTime(lmd.getTime() + 3600000L);

			DateFormat sdf = new SimpleDateFormat(
					"EEE, dd MMM yyyy kk:mm:ss z");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

			response.setHeader("Last-Modified", sdf.format(lmd));

			// The whole body is always described as one range starting at byte 0, regardless of
			// any Range header in the request.
			response.setHeader("Content-Range", "bytes 0-"+totalLength + "/" + totalLength);
			response.setContentLength(totalLength);

			ulawFileToUlawWavStream(files, out);
		}
		catch (FileNotFoundException e) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
		finally {
			IOUtil.flushAndClose(out);
		}
	}


	/**
	 * send ulaw records as a wav file to servlet output stream.
	 *
	 * @param response the servlet response
	 * @param files files to be send
	 * @param wavName the file name sent to client
	 * @throws java.io.IOException - when fail to send some file
	 */
	public static void ulawToWavDownload200(HttpServletResponse response, File[] files, String wavName) throws IOException {
		ServletOutputStream out = null;
		try {
			out = response.getOutputStream();
			response.setContentType(WAV_MIMETYPE);
			response.setHeader("Content-Disposition", "attachment; filename=\"" + wavName + "\"");

			// Same length as the 206 variant: raw μ-law bytes plus the 58-byte header.
			int totalLength = (int)totalFileSize(files)+58;
			response.setContentLength(totalLength);

			ulawFileToUlawWavStream(files, out);
		}
		catch (FileNotFoundException e) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
		finally {
			IOUtil.flushAndClose(out);
		}
	}

	public static void ulawToPcm16WavDownload(HttpServletResponse response, File[] files, String wavName, boolean partial) throws IOException {
		if (partial) {
			ulawToPcm16WavDownload206(response, files, wavName);
		}
		else {
			ulawToPcm16WavDownload200(response, files, wavName);
		}
	}

	public static void ulawToPcm16WavDownload206(HttpServletResponse response, File[] files, String wavName) throws IOException
	{
		ServletOutputStream out = null;
		try {
			out = response.getOutputStream();
			response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
			response.setContentType(WAV_MIMETYPE);

			// 16bit samples plus 58 bytes of wav header
			int totalLength = (int)totalFileSize(files)*2+58;
			response.setHeader("ETag", "W/\"" + totalLength + "-" +
					StringUtil.getLeft(wavName.substring(1), ".") + "\"");

			response.setHeader("Content-Disposition", "attachment; filename=\"" + wavName + "\"");

			Date lmd = new Date(files[0].lastModified());
			lmd.setTime(lmd.getTime() + 3600000L);

			DateFormat sdf = new SimpleDateFormat(
					"EEE, dd MMM yyyy kk:mm:ss z");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

			response.setHeader("Last-Modified", sdf.format(lmd));

			response.setHeader("Content-Range", "bytes 0-"+totalLength + "/" + totalLength);
			response.setContentLength(totalLength);

			ulawFileToPcm16WavStream(files, out);
		}
		catch (FileNotFoundException e) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
		finally {
			IOUtil.flushAndClose(out);
		}
	}


	/**
	 * send ulaw records as a 16bit PCM wav file to servlet output stream.
	 *
	 * @param response the servlet response
	 * @param files files to be send
	 * @param wavName the file name sent to client
	 * @throws java.io.IOException - when fail to send some file
	 */
	public static void ulawToPcm16WavDownload200(HttpServletResponse response, File[] files, String wavName) throws IOException {
		ServletOutputStream out = null;
		try {
			out = response.getOutputStream();
			response.setContentType(WAV_MIMETYPE);
			response.setHeader("Content-Disposition", "attachment; filename=\"" + wavName + "\"");

			// Must equal the data size passed to the header in ulawFileToPcm16WavStream plus 58,
			// or Content-Length and the body disagree.
			int totalLength = (int)totalFileSize(files)*2 + 58;
			response.setContentLength(totalLength);

			ulawFileToPcm16WavStream(files, out);
		}
		catch (FileNotFoundException e) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
		finally {
			IOUtil.flushAndClose(out);
		}
	}

	/**
	 * write ulaw records converted to 16bit PCM as a wav stream, header included.
	 *
	 * @param files the record files
	 * @param out the output stream which is the part of servlet output stream
	 * @throws java.io.IOException - fail to send
	 */
	public static void ulawFileToPcm16WavStream(File[] files, OutputStream out) throws IOException{

		final int FORMAT_PCM = 1;
		final int ulawBlockSize = 1;


		// Header for PCM (format 1), mono, 8000 samples/s, 16000 bytes/s, 2-byte blocks, 16 bits
		// per sample, covering the doubled size of all files.
		SoundUtil.toMonoWavHeader((int)totalFileSize(files)*2, FORMAT_PCM, 8000, 16000, ulawBlockSize*2, 16, out);
		for (int index=0; index<files.length; ++index) {


			FileInputStream fin = null;
			UlawUtil.Pcm16InputStream in = null;
			try {
				fin = new FileInputStream(files[index]);
				in = new UlawUtil.Pcm16InputStream(fin);
				// A failure on one file is ignored and the loop moves on to the next, so the body
				// can be shorter than the header states.
				IOUtil.inToOut(in, out);
			}
			catch (Exception e) {
			}
			finally {
				IOUtil.close(fin);
				IOUtil.close(in);
			}
		}

	}


	/**
	 * write ulaw records as a ulaw wav stream, header included.
	 *
	 * @param files the record files
	 * @param out the output stream which is the part of servlet output stream
	 * @throws java.io.IOException - fail to send
	 */
	public static void ulawFileToUlawWavStream(File[] files, OutputStream out) throws IOException{

		final int FORMAT_ULAW = 7;
		final int ulawBlockSize = 1;


		// Header for μ-law (format 7), mono, 8000 samples/s, 8000 bytes/s, 1-byte blocks, 8 bits,
		// so each file's bytes follow unchanged.
		SoundUtil.toMonoWavHeader((int)totalFileSize(files), FORMAT_ULAW, 8000, 8000, ulawBlockSize, 8, out);
		for (int index=0; index<files.length; ++index) {


			FileInputStream fin = null;
			try {
				fin = new FileInputStream(files[index]);
				IOUtil.inToOut(fin, out);
			}
			catch (Exception e) {
			}
			finally {
				IOUtil.close(fin);
			}
		}

	}
}
