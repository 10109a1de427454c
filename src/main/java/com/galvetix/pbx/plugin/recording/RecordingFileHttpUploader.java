/*
 * Uploads finished voicemail and call-recording files to an HTTP endpoint chosen per tenant, and
 * sends form-post commands (list, count_status, update_status, delete, read) to the same endpoint.
 * eventRecorded, the recording plugin callback, starts one shared UploadThread on first use, moves
 * or references the file, and queues a parameter map; the thread then posts each map as a
 * multipart form through upload. When the queue is too long or an upload fails, tofile moves the
 * file to a backup folder next to a .properties file holding its form fields, and main replays
 * such saved pairs from a folder. The public static fields are shared configuration read by all of
 * these paths.
 */
package com.galvetix.pbx.plugin.recording;

import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.common.VoiceInfo;
import com.galvetix.pbx.common.VoiceInfoManager;
import com.galvetix.pbx.common.VoiceInfos;
import com.galvetix.pbx.fw.route.plugin.Default;
import com.galvetix.pbx.media.plugin.RecordingPlugin_mt;
import com.galvetix.pbx.vm.VmIVRService;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.CsvUtil;
import com.galvetix.util.FileUtil;
import com.galvetix.util.IOUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;
import com.galvetix.util.event.EventObj;
import com.galvetix.util.event.SimpleEventThread;
import com.galvetix.web.FileData;
import com.galvetix.web.MultipartFormUtil;
import com.galvetix.web.ParamUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class RecordingFileHttpUploader implements RecordingPlugin_mt {

	/**
	 * When true, the command methods log the URL, the request parameters and the response.
	 */
	public static boolean DEBUG = true; 
	
	/**
	 * VOICEMAIL and CALL_RECORDING let eventRecorded pass type 1 and type 2; OTHER_TYPE lets every
	 * other type through.
	 */
	public static boolean VOICEMAIL = true;
	public static boolean CALL_RECORDING = true;
	public static boolean OTHER_TYPE = false;
	/**
	 * When true, the recording stays in place and is uploaded from there, eventRecorded returns
	 * true, tofile copies instead of moving, and upload deletes nothing.
	 */
	public static boolean KEEP_COPY = false;
	
	/**
	 * Both timeouts are in milliseconds and are applied to every connection this class opens.
	 */
	public static int CONNECT_TIMEOUT = 1500;
	public static int READ_TIMEOUT = 20 * 1000; 
	/**
	 * Used by upload only when DELETE_AFTER_UPLOAD is false: files in the uploaded file's folder
	 * last modified before now minus this value are deleted.
	 */
	public static long TIME_DELETE_AFTER_UPLOAD = 259200000;// 72h
	public static boolean DELETE_AFTER_UPLOAD = true;
	/**
	 * Milliseconds the upload loop pauses after an unexpected error, so that a failure that keeps
	 * repeating does not spin the thread.
	 */
	public static int ERROR_SLEEP_INTERVAL = 500;
	
	/**
	 * Default endpoint; getURL falls back to it when no tenant-specific value is found.
	 */
	public static String URL = "";
	/**
	 * Prefix for Default.lookup, which is called with this value, a comma and the tenant.
	 */
	public static String NOTE_TENANT_MAP = "";
	
	/**
	 * URL-encoded extra fields merged into every upload map after the event properties.
	 */
	public static String PARAMS = "";
	public static String ENCODE = "UTF8";
	
	/**
	 * Single shared upload thread, created on first use in eventRecorded.
	 */
	protected static UploadThread thread = null;
	
	/**
	 * When null, tofile sets it to the IVR work directory plus /error_recfile.
	 */
	public static String BACKUP_FOLDER = null;
	/**
	 * Guards the one-time mkdirs of BACKUP_FOLDER in tofile.
	 */
	private static boolean bInitBackup = false;
	/**
	 * Queue length above which the upload thread writes events to the backup folder instead of
	 * posting them.
	 */
	public static int UPLOAD_STACK_MAX = 1000;
	
	//URL
	public static String getURL(String tenant) {
		//Check tenant/uri for URL
		String ret = null;
		// Tenant lookup happens only in tenant mode with a map configured; an empty result or a
		// failed lookup falls back to URL.
		if(UserManager.TNT && NOTE_TENANT_MAP.length() > 0) {
			try {
				ret = Default.lookup(NOTE_TENANT_MAP + "," + tenant);
				if(ret == null || ret.length()==0) {
					ret = URL;
				}
			}
			catch(Exception e) {
				Dump.out.error("", e);
				ret = URL;
			}
		}
		else {
			ret = URL;
		}
		if(ret == null) {
			ret = "";
		}
		else {
			// A value of "!" after trimming means no endpoint: for example a lookup result of " !
			// " becomes "", which every caller treats as disabled.
			ret = ret.trim();
			if(ret.equals("!")) {
				ret = "";
			}
		}
		return ret;
	}
	
	
	
	/**
	 * cmd=list
	 */
	public static VoiceInfos listVoiceInfo(final String tenant, final String uri, final String type) {
		InputStream in = null;
		OutputStream out = null;
		// Returned even on failure, so callers get an empty collection rather than null.
		final VoiceInfos vi = new VoiceInfos();
		
		try{
			final HashMap param = new HashMap();
			param.put("tenant", tenant);
			param.put("to", uri);
			param.put("type", type);
			param.put("cmd", "list");
			
			final String url = getURL(tenant);
			if(url == null || url.length() == 0) {
				return vi;
			}
			// if DEBUG
			if(DEBUG) {
				Dump.out.info("RecordingFileHttpUploader.listVoiceInfo");
				Dump.out.info("url=" + url);
				Dump.out.info("params=" + param);
			}

			final HttpURLConnection con = (HttpURLConnection)new java.net.URL(url).openConnection();
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			// The body is encoded with ENCODE, and Content-Length is set to the encoded byte
			// count, not the character count.
			final byte[] bs = ParamUtil.hashParamToString(param, ENCODE).getBytes(ENCODE);

			con.setDoOutput(true);
			con.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			con.setRequestProperty("Content-Length", String.valueOf(bs.length));
			try {
			    out = con.getOutputStream();
				out.write(bs);
				out.flush();
				
				in = con.getInputStream();

				CsvUtil.parse(new BufferedReader(new InputStreamReader(in)), true, new CsvUtil.ParseInterface() {
					@Override
					public void eventLine(final String[] sa) {
						final VoiceInfo vi2 = new VoiceInfo();
						// Each CSV row is read as rid, type, time, file_size, saved, read, from,
						// props; the id is taken from the time column.
						vi2.id = sa[2];
						final Properties p = new Properties();
						p.setProperty("rid", sa[0]);
						p.setProperty("type", VoiceInfo.toVoiceInfoType(sa[1]));
						p.setProperty("time", sa[2]);
						p.setProperty("file_size", sa[3]);
						p.setProperty("saved", "1".equals(sa[4]) ? "true" : "false");
						p.setProperty("read", "1".equals(sa[5]) ? "true" : "false");
						p.setProperty("from", sa[6]);
						p.setProperty("props", sa[7]);
						vi2.prop = p;
						// Saved wins over read; rows count as read only when MWI_FLAG_TYPE is 1,
						// otherwise unsaved rows all go to the new list.
						if(StringUtil.toBoolean(p.getProperty("saved", "false"), false)) {
							vi.insertSavedInfo(vi2);
						}
						else if(Setting.MWI_FLAG_TYPE == 1 ?
							StringUtil.toBoolean(p.getProperty("read", "false"), false)
							: false) {
							vi.insertReadInfo(vi2);
						}
						else {
							vi.insertNewInfo(vi2);
						}
						
						if(DEBUG) {
							Dump.out.info("response=" + p);
						}
					}
				});
				// Returning inside the try still runs the finally block, which closes both
				// streams.
				return vi;
			}
			finally {
				IOUtil.close(in);
				IOUtil.flushAndClose(out);
			}
		}
		catch(final Exception e) {
			Dump.out.error("", e);
		}
		return vi;
	}

	
	/**
	 * Folds rows of saved flag, read flag and count into one packed long through
	 * VoiceInfoManager.addStatusCounts.
	 */
	static class CountStatusParser implements CsvUtil.ParseInterface {
		private long m_count = 0;
		
		@Override
		public void eventLine(final String[] sa) {
			// Rows with fewer than three columns are ignored.
			if(sa.length < 3) {
				return;
			}
			final boolean bSaved = "1".equals(sa[0]);
			final boolean bRead = "1".equals(sa[1]);
			// A missing or non-numeric count becomes 0, and zero or negative counts are skipped.
			final short cnt = StringUtil.toShort(sa[2], (short)0);
			if(cnt > 0) {
				m_count = VoiceInfoManager.addStatusCounts(m_count, bSaved, bRead, cnt);
			}
		}
		
		public long getResult() {
			return m_count;
		}
	}

	
	/**
	 * cmd=count_status
	 */
	public static long count_status(final String tenant, final String uri, final String type) {
		InputStream in = null;
		OutputStream out = null;

		try{
			final HashMap param = new HashMap();
			param.put("tenant", tenant);
			param.put("to", uri);
			param.put("type", type);
			param.put("cmd", "count_status");

			final String url = getURL(tenant);
			
			if(url == null || url.length() == 0) {
				return 0;
			}
			// if DEBUG
			if(DEBUG) {
				Dump.out.info("RecordingFileHttpUploader.count_status");
				Dump.out.info("url=" + url);
				Dump.out.info("params=" + param);
			}

			final HttpURLConnection con = (HttpURLConnection)new java.net.URL(url).openConnection();
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			final byte[] bs = ParamUtil.hashParamToString(param, ENCODE).getBytes(ENCODE);

			con.setDoOutput(true);
			con.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			con.setRequestProperty("Content-Length", String.valueOf(bs.length));
			VoiceInfos vi = new VoiceInfos();
			try {
			    out = con.getOutputStream();
				out.write(bs);
				out.flush();
				
				in = con.getInputStream();

				final BufferedReader br = new BufferedReader(new InputStreamReader(in));

				final CountStatusParser csp = new CountStatusParser();
				
				CsvUtil.parse(br, true, csp);
				
				long ret = csp.getResult();
				
				if(DEBUG) {
					Dump.out.info("response=" + ret);
				}
				return ret;
			}
			finally {
				IOUtil.close(in);
				IOUtil.flushAndClose(out);
			}
		}
		catch(final Exception e) {
			Dump.out.error("", e);
			return 0;
		}
	}
	
	/**
	 * cmd=update_status
	 */
	public static void update_status(final String tenant, final String uri, final String id, final String type, final String val) {
		InputStream in = null;
		OutputStream out = null;

		try{
			final HashMap param = new HashMap();
			param.put("tenant", tenant);
			param.put("to", uri);
			param.put("status_type", type);
			param.put("cmd", "update_status");
			param.put("rfs_id", id);
			param.put("val", val);

			final String url = getURL(tenant);
			if(url == null || url.length() == 0) {
				return;
			}
			// if DEBUG
			if(DEBUG) {
				Dump.out.info("RecordingFileHttpUploader.update_status");
				Dump.out.info("url=" + url);
				Dump.out.info("params=" + param);
			}

			final HttpURLConnection con = (HttpURLConnection)new java.net.URL(url).openConnection();
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			final byte[] bs = ParamUtil.hashParamToString(param, ENCODE).getBytes(ENCODE);

			con.setDoOutput(true);
			con.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			con.setRequestProperty("Content-Length", String.valueOf(bs.length));
			VoiceInfos vi = new VoiceInfos();
			try {
			    out = con.getOutputStream();
				out.write(bs);
				out.flush();
				
				in = con.getInputStream();

				String res = IOUtil.readFromInputStreamUntilEOF(in, ENCODE);
				
				// Any body other than exactly "OK" is only logged; nothing is thrown to the
				// caller.
				if(!"OK".equals(res)) {
					Dump.out.error("update_status. RFS returns " + res);
				}
				
				if(DEBUG) {
					Dump.out.info("response=" + res);
				}
			}
			finally {
				IOUtil.close(in);
				IOUtil.flushAndClose(out);
			}
		}
		catch(final Exception e) {
			Dump.out.error("", e);
		}
	}
	
	/**
	 * cmd=delete
	 */
	public static void delete(final String tenant, final String uri, final String id) {
		InputStream in = null;
		OutputStream out = null;

		try{
			final HashMap param = new HashMap();
			param.put("tenant", tenant);
			param.put("to", uri);
			param.put("cmd", "delete");
			param.put("rfs_id", id);

			final String url = getURL(tenant);
			
			if(url == null || url.length() == 0) {
				return;
			}
			// if DEBUG
			if(DEBUG) {
				Dump.out.info("RecordingFileHttpUploader.delete");
				Dump.out.info("params=" + param);
			}

			final HttpURLConnection con = (HttpURLConnection)new java.net.URL(url).openConnection();
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			final byte[] bs = ParamUtil.hashParamToString(param, ENCODE).getBytes(ENCODE);

			con.setDoOutput(true);
			con.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			con.setRequestProperty("Content-Length", String.valueOf(bs.length));
			VoiceInfos vi = new VoiceInfos();
			try {
			    out = con.getOutputStream();
				out.write(bs);
				out.flush();
				
				in = con.getInputStream();

				String res = IOUtil.readFromInputStreamUntilEOF(in, ENCODE);
				
				if(!"OK".equals(res)) {
					Dump.out.error("update_status. RFS returns " + res);
				}
				
				if(DEBUG) {
					Dump.out.info("response=" + res);
				}
			}
			finally {
				IOUtil.close(in);
				IOUtil.flushAndClose(out);
			}
		}
		catch(final Exception e) {
			Dump.out.error("", e);
		}
	}
	
	/**
	 * Downloads the recording with the given id into f by posting cmd=read and copying the
	 * response body.
	 */
	public static void read(final String tenant, final String uri, final String id, final File f) {
		InputStream in = null;
		OutputStream out = null;

		try{
			final HashMap param = new HashMap();
			param.put("tenant", tenant);
			param.put("to", uri);
			param.put("cmd", "read");
			param.put("rfs_id", id);

			final String url = getURL(tenant);
			
			if(url == null || url.length() == 0) {
				return;
			}
			// if DEBUG
			if(DEBUG) {
				Dump.out.info("RecordingFileHttpUploader.read");
				Dump.out.info("params=" + param);
			}

			final HttpURLConnection con = (HttpURLConnection)new java.net.URL(url).openConnection();
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			final byte[] bs = ParamUtil.hashParamToString(param, ENCODE).getBytes(ENCODE);

			con.setDoOutput(true);
			con.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			con.setRequestProperty("Content-Length", String.valueOf(bs.length));
			VoiceInfos vi = new VoiceInfos();
			FileOutputStream fos = null;
			try {
				// The target file is opened before the request, so an unwritable path fails before
				// any network traffic.
				fos = new FileOutputStream(f);
			    out = con.getOutputStream();
				out.write(bs);
				out.flush();
				
				in = con.getInputStream();

				IOUtil.inToOut(in, fos);
			}
			finally {
				IOUtil.close(in);
				IOUtil.flushAndClose(out);
				IOUtil.flushAndClose(fos);
			}
		}
		catch(final Exception e) {
			Dump.out.error("", e);
		}
	}

	/**
	 * Returns true whenever the file is left where it was; otherwise the return value is
	 * KEEP_COPY.
	 */
	@Override
	public boolean eventRecorded(final String tenant, final String voice_box, final Properties service, final File f, final Properties eventProp, final int type) {
		// Double-checked locking, so at most one thread is created even when several recordings
		// finish at once.
		if(thread == null) {
			synchronized(UploadThread.class) {
				if(thread == null) {
					thread = new UploadThread();
					thread.start();
				}
			}
		}

		// type 1: voicemail, type 2: call recording
		if(!OTHER_TYPE &&
			(type != 1 && type != 2)) {
			// Types other than 1 and 2 are skipped unless OTHER_TYPE is set.
			return true;
		}
		
		if(!VOICEMAIL) {
			if(type == 1) {
				return true;
			}
		}
		
		if(!CALL_RECORDING) {
			if(type == 2) {
				return true;
			}
		}
		
		final HashMap param = new HashMap();
		param.put("tenant", tenant);
		
		String url = getURL(tenant);
		
		if(url == null) {
			return true;
		}
		
		url = url.trim();
		if(url.length() == 0) {
			return true;
		}

		param.put("url", url);

		// Cloned so that rewriting from and to does not change the caller's properties.
		Properties p2 = (Properties)eventProp.clone();

		// Get the user portion of the SIP URI
		String f2 = p2.getProperty("from");
		if(f2 != null) {
			p2.setProperty("from", SipUtil.getUserInUri(f2));
		}
		f2 = p2.getProperty("to");
		if(f2 != null) {
			p2.setProperty("to", SipUtil.getUserInUri(f2));
		}
		// The numeric type is sent as recording_type, and any incoming "type" property is dropped.
		p2.setProperty("recording_type", String.valueOf(type));
		p2.remove("type");
		
		param.putAll(p2);
		
		// file
		final String fileName = f.getName();
		// Drops the last three characters of the name: for example "r1.wav" (6 characters) gives
		// "r1.".
		final String id = fileName.substring(0, fileName.length() - 3);
		param.put("fileid", id);

		if(KEEP_COPY) {
			param.put("file", new FileData(f.getAbsolutePath(), "application/octet-stream", f));
		}
		else {
			// Without KEEP_COPY the file is moved into a temp subfolder of its own folder before
			// it is queued, and the moved file is what gets uploaded.
			final String tempPath = f.getParent() + "/temp";
			final File dir = new File(tempPath);
			if(!dir.isDirectory()) {
				dir.mkdirs();
			}
			final File newFile = new File(tempPath + '/' + f.getName());
			f.renameTo(newFile);
			param.put("file", new FileData(newFile.getAbsolutePath(), "application/octet-stream", newFile));
		}
		
		// PARAMS is merged last, after the event properties and the file entry.
		ParamUtil.stringToHashParam(PARAMS, param, "UTF8");
		
		final RecordingEventObj evt = new RecordingEventObj(param);

		thread.postEvent(evt);
		// The file is not uploaded here; the upload thread handles it later.
		return KEEP_COPY;
	}
	
	/**
	 * Saves a failed or overflowed upload: the file goes into BACKUP_FOLDER and its form fields go
	 * into a .properties file that main can replay.
	 */
	public static void tofile(final URL url, final HashMap param) {
		final FileData fd = (FileData)param.get("file");
		final File file = fd.getFile();
		try {
			if(BACKUP_FOLDER == null) {
				BACKUP_FOLDER = VmIVRService.getInstance().getWorkDir() + "/error_recfile";
			}
			
			// Synchronized so that concurrent callers run the directory creation only once.
			synchronized(RecordingFileHttpUploader.class) {
				if(!bInitBackup) {
					bInitBackup = true;
					(new File(BACKUP_FOLDER)).mkdirs();
				}
			}
			
			final String fileName = file.getName();
			final String dstFileName = BACKUP_FOLDER + '/' + fileName;
			final File f = new File(dstFileName);
			// The backup is copied when KEEP_COPY is set and moved otherwise.
			if(KEEP_COPY) {
				FileUtil.copy(file, f);
			}
			else {
				file.renameTo(f);
			}
			final Properties p = new Properties();
			final int prefixlen = fileName.length() - 3;
			// The properties file name is the file name with its last three characters dropped and
			// ".properties" appended.
			final String propFileName = BACKUP_FOLDER + '/' + fileName.substring(0, prefixlen) + ".properties";

			final Iterator it = param.entrySet().iterator();
			while(it.hasNext()) {
				final Map.Entry em = (Map.Entry)it.next();
				final String key = (String)em.getKey();
				// The FileData entry is stored as filedata-* keys plus the endpoint, because
				// Properties can hold only strings.
				if("file".equals(key)) {
					p.setProperty("filedata-file", dstFileName);
					p.setProperty("filedata-filename", fd.getFileName());
					p.setProperty("filedata-contenttype", fd.getContentType());
					p.setProperty("url", url.toString());
				}
				else {
					// Every other value must be a String, or the cast fails and the exception is
					// logged.
					p.setProperty(key, (String)em.getValue());
				}
			}
			Util.saveProperties(propFileName, p, "");
		}
		catch(final Exception e) {
			Dump.out.error("", e);
			Dump.out.error("File:" + file.getAbsolutePath());
			Dump.out.error("Hash:" + param.toString());
		}
	}
	
	/**
	 * Takes queued RecordingEventObj maps one at a time and either posts them or backs them up.
	 */
	static class UploadThread extends SimpleEventThread {
		@Override
		public void run() {
			EventObj evt = null;
			final File tempDir = UserManager.getTempDir();
			
			while(true) {
				try {
					if(Dump.DEBUG) { Dump.out.debug("RecordingFileHttpUploader.UploadThread RUN >>>>>>>>>>>>>>"); }
					evt = waitEvent();
					if(Dump.DEBUG) { Dump.out.debug("RecordingFileHttpUploader.UploadThread   RUN >>>>>>>>>>>>>> WAIT EVENT " + evt); }
					// A null event ends the loop and the thread.
					if(evt == null) { 
						break;
					}
					
					final RecordingEventObj rfo = (RecordingEventObj)evt;
					final HashMap param = rfo.getParams();
					final String url = (String)param.get("url");
					// An event without a URL is skipped, leaving its file where eventRecorded put
					// it.
					if (url != null && url.length() != 0){
						final URL u = new URL(url);
						int cnt = UPLOAD_STACK_MAX;
						// too many pending uploads: save to the backup folder instead
						if(countUnprocessedEvent() > cnt) {
							tofile(u, param);
						}
						else {
							upload(u, param, false, tempDir);
						}
					}
					else {
						continue;
					}
				}
				catch(final InterruptedException ie) {
					Dump.out.error("RecordingFileHttpUploader.UploadThread Interrupted!! ", ie);
					return;
				}
				catch(final Throwable t) {
					Dump.out.error("Upload Event:" + evt.obj, t);
					try {
						Thread.sleep(ERROR_SLEEP_INTERVAL);
					}
					catch(Throwable t2) {}
				}
			}
		}
	}
	
	/**
	 * Posts param as a multipart form to url; true means HTTP 200. notSaveAtError set to true
	 * turns off both the backup on failure and the deletion on success.
	 */
	public static boolean upload(final URL url, final HashMap param, final boolean notSaveAtError, File tempDir) {
		HttpURLConnection con = null;
		try{
			// Removed so that the endpoint is not sent as a form field.
			param.remove("url");
			final FileData fd = (FileData)param.get("file");
			if(fd == null) {
				Dump.out.error("RecordingFileHttpUploader.UploadThread; file not found.");
				return false;
			}
			con = (HttpURLConnection)url.openConnection();
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			final int rs = MultipartFormUtil.actionPostMultipartFormResultString(con, param, ENCODE, tempDir);
			if(rs == 200) {
				if(!KEEP_COPY && !notSaveAtError) {
					final File f = fd.getFile();
					// The file is touched first, so the age sweep below never removes it.
					f.setLastModified(System.currentTimeMillis());
					final File parent = f.getParentFile();
					// The folder listing is taken before any deletion; when it is null, nothing is
					// deleted.
					final File[] fa = parent.listFiles();
					if(fa != null) {
						if(DELETE_AFTER_UPLOAD) {
							f.delete();
						}
						else {
							// For example, with 72 hours, every file in the folder untouched for
							// longer than that is deleted, and the just-uploaded file stays.
							final long now = System.currentTimeMillis();
							for(int i=0; i<(fa.length); i++) {
								if(fa[i].lastModified() < (now - TIME_DELETE_AFTER_UPLOAD)) {
									fa[i].delete();
								}
							}
						}
					}
				}
				return true;
			}
			else {
				// Non-200 responses are backed up unless the caller handles failures itself, as
				// main does.
				if(!notSaveAtError) {
					tofile(url, param);
				}
				Dump.out.error("RecordingFileHttpUploader.upload() failed. response=" + rs);
				Dump.out.error("URL=" + url.toString());
				Dump.out.error("param=" + param.toString());
				return false;
			}
		}
		catch(final Exception e) {
			Dump.out.error("RecordingFileHttpUploader.upload() failed. ", e);
			Dump.out.error("URL=" + url.toString());
			Dump.out.error("param=" + param.toString());
			if(!notSaveAtError) {
				tofile(url, param);
			}
		}
		return false;
	}

	
	/**
	 * Replays backups: args[0] is a folder of .properties files written by tofile, and args[1] is
	 * a fallback URL.
	 */
	public static void main(final String[] args) throws Exception {
		com.galvetix.util.Dump.initializeForConsole(true);

		final String folderPath = args[0];
		URL url = null;
		try {
			// A missing or malformed second argument leaves the fallback URL null.
			url = new URL(args[1]);
		}
		catch(final Exception e2) {
		}

		final File dir = new File(folderPath);
		final String[] fa = dir.list();
		for(int i=0; i<(fa.length); i++) {
			if(!fa[i].endsWith(".properties")) {
				continue;
			}
			final String f = dir.getAbsolutePath() + '/' + fa[i];
			final Properties p = Util.loadPropertiesNullIfNotExist(f);
			
			if(p == null) {
				continue;
			}
			final HashMap param = new HashMap();
			Iterator it = p.entrySet().iterator();
			while(it.hasNext()) {
				final Map.Entry em = (Map.Entry)it.next();
				final String key = (String)em.getKey();
				// Only a key named exactly "filedata" is skipped; the filedata-* entries are
				// copied into the form fields as well.
				if("filedata".equals(key)) {
					continue;
				}
				param.put(key, (String)em.getValue());
			}
			
			final String file = p.getProperty("filedata-file");
			final FileData fd = new FileData(p.getProperty("filedata-filename"), p.getProperty("filedata-contenttype"), new File(file));
			param.put("file", fd);
			
			URL url3 = null;
			try {
				// The URL stored in the properties file is preferred; the command-line URL is used
				// only when that one cannot be parsed.
				url3 = new URL(p.getProperty("url"));
			}
			catch(final Exception e) {
				url3 = url;
				if(url3 == null) {
					System.out.println("URL is not specified. " + file);
					// Without any usable URL, the whole run stops at the first such entry.
					System.exit(0);
				}
			}
			
			// Passes true so that upload neither backs up failures again nor deletes anything; on
			// success the file and its properties are deleted here.
			final boolean bUpload = upload(url3, param, true, dir);
			System.out.println(file + "..." + (bUpload ? "succeeded" : "failed"));
			
			if(bUpload) {
				(new File(file)).delete();
				(new File(f)).delete();
			}
			
		}
		System.out.println("fin.");
		System.exit(0);
	}
}
