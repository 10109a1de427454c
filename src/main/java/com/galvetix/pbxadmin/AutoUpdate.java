/*
 * Polls an update server for a newer build of this product, downloads and checks it, then applies
 * it inside a nightly hour window when no INVITE session is active, and restarts the system.
 * startProcess puts a TimerTaskCheckUpdate on the shared static timer. That task reads a
 * properties list, picks a location with getUpdateFileLocation and saves the file with
 * downloadUpdateFile. On success it hands off to TimerTaskUpdate, which waits for the window and
 * an idle server, stops services and calls update. Before applying, update writes the running
 * version to a marker file, which the next check run compares to report the result.
 */
package com.galvetix.pbxadmin;

import com.galvetix.pbx.common.UserManager;
import com.galvetix.sipadmin.SessionListFilter;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.util.DateUtil;
import com.galvetix.util.EasyCryptoUtil;
import com.galvetix.util.FileUtil;
import com.galvetix.util.IOUtil;
import com.galvetix.util.MathUtil;
import com.galvetix.util.NetUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.StringUtilEx;
import com.galvetix.util.project.UpdateUtil;
import com.galvetix.util.regex.RegexBatch;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class AutoUpdate
{
	public static final long ONE_DAY		= 24*60*60*1000;
	public static final long ONE_HOUR		= 60*60*1000;
	public static boolean AUTOUPDATE_TEST	= false;
	/**
	 * Every task schedules a fresh task object on this one timer, because a TimerTask instance
	 * cannot be scheduled a second time.
	 */
	public static Timer timerToUpdate		= new Timer();
	
	/**
	 * 3 × 24 × 3,600,000 ms = 259,200,000 ms between update checks.
	 */
	public static long	INTERVAL_CHECKUPDATE= 3*24*ONE_HOUR;//3 days.
	public static String AUDURL				= "http://update-server.example/autoupdate.txt";
	/**
	 * Each $NAME$ placeholder is replaced by a URL-encoded value in updateNotifyToTheServer.
	 */
	public static String URURL				= "http://update-server.example/tests.php?id=$MAC$&pid=$PRODUCTID$&ver=$VERSION$&dt=$DATE$&rslt=$RESULT$";
	/**
	 * TimerTaskUpdate applies updates only when the hour of day is at least this value and below
	 * HOUR_OF_DAY_TRY_UPDATE_END; with 2 and 5 the allowed hours are 2, 3 and 4.
	 */
	public static long	HOUR_OF_DAY_TRY_UPDATE	= 2;
	public static long	HOUR_OF_DAY_TRY_UPDATE_END	= 5;
	/**
	 * Milliseconds between retries while the server is busy or after a failed run: 20 seconds.
	 */
	public static long	INTERVAL_TRYUPDATE	= 20000;
	/**
	 * Downloads shorter than 1 × 1024 = 1024 bytes fail verifyFile.
	 */
	public static long	MIN_UPDATEFILE_SIZE = 1*1024;
	public static long	WAIT_AFTER_STOP		= 5000;
	
	/**
	 * Set once in the constructor; productName must match both the server list and the downloaded
	 * file, and currentVer drives the version rules in getUpdateFileLocation.
	 */
	protected final String tempDir, updateFileName, productName, currentVer;
	public boolean bUpdated					= false;
	
	public static String ENCODE_PARAM			= "UTF8";
	public AutoUpdate(String productName, String currentVer, String tempDir, String updateFileName)
	{
	
		this.currentVer		= currentVer;
		this.productName	= productName;
		this.tempDir		= tempDir;
		this.updateFileName	= updateFileName;
	}
	public void startProcess(){
		File f = new File(PbxAdminBase.getUpdatedFromFileName());
		if(f.isFile())
		{
			// The first check lands at a random delay bounded by INTERVAL_CHECKUPDATE.
			long time2checkupdate = MathUtil.random(0,INTERVAL_CHECKUPDATE);
			timerToUpdate.schedule(new TimerTaskCheckUpdate(),time2checkupdate);
		}
		else
		{
			long time2checkupdate = MathUtil.random(0,INTERVAL_CHECKUPDATE);
			timerToUpdate.schedule(new TimerTaskCheckUpdate(),time2checkupdate);
		}
	}
	/**
	 * Returns true when the GET completes and its reply has been read without an exception, and
	 * false after logging any failure. The connection is disconnected in every case.
	 */
	protected boolean updateNotifyToTheServer(String version, String updatedDt, String macAddr, String productId, String rslt){
		HttpURLConnection httpc		= null;
		String strBuf				= null;
		try
		{
            // The nested replaces fill each placeholder once, and encoding keeps characters such
            // as spaces in the date from breaking the query string.
            URL url				= new URL(StringUtil.replace(StringUtil.replace(StringUtil.replace(StringUtil.replace(StringUtil.replace(URURL,
            													"$VERSION$",NetUtil.encodeURLParam(version,ENCODE_PARAM)),
            													"$DATE$",NetUtil.encodeURLParam(updatedDt,ENCODE_PARAM)),
            													"$MAC$",NetUtil.encodeURLParam(macAddr,ENCODE_PARAM)),
            													"$RESULT$",NetUtil.encodeURLParam(rslt,ENCODE_PARAM)),
            													"$PRODUCTID$",NetUtil.encodeURLParam(productId,ENCODE_PARAM)));
            httpc				= (HttpURLConnection)url.openConnection();
            httpc.setDoInput(true);
            httpc.setRequestMethod("GET");
            httpc.setRequestProperty("User-Agent",PbxAdminBase.PN);
            // The reply is read to EOF only so it can be logged; its content does not affect the
            // result.
            strBuf				= IOUtil.readFromInputStreamUntilEOF(httpc.getInputStream(),"UTF8");
            Dump.out.debug(strBuf);
            return true;
		}
		catch(Exception ex)
		{
			Dump.out.error("",ex);
			return false;
		}
		finally
		{
			if(httpc != null)
				httpc.disconnect();
		}
	}
	/**
	 * Idle means either the SIP server is not active, or the session count for method INVITE is
	 * zero with empty from/to filters, status All and times 0000 to 2400.
	 */
	protected boolean checkIdle()
	{
		if(SipAdminBase.isServerActive() == false)
		{	return true;
		}
		else{
			SessionListFilter filter= new SessionListFilter();
			filter.fromFilter		= "";
			filter.toFilter			= "";
			filter.startTime		= "0000";
			filter.endTime			= "2400";
			filter.statusFilter		= "All";
			filter.method			= "INVITE";
			if(SipAdminBase.sessionlistcountStatic(filter) == 0)
				return true;
			else
				return false;
		}
	}
	protected void stopAllService() throws Exception
	{
		 // updateNow returns false while PbxAdminBase.isServiceActive() is true, so the PBX and
		 // the SIP server must be stopped before update runs.
		 PbxAdminBase.stopAll(false);
		 SipAdminBase.stopServer(false);
		 Thread.sleep(WAIT_AFTER_STOP);
	}
	/**
	 * The download goes to a temp file named updt*.war in tempDir and replaces updateFileName only
	 * after verifyFile accepts it. A rejected file is deleted, and any exception is logged and
	 * gives false.
	 */
	private boolean downloadUpdateFile(String url_str) throws Exception
	{
		URL url			= new URL(url_str);
		HttpURLConnection httpc= null;
		InputStream is	= null;
		try
		{
			File tmp	= File.createTempFile("updt", ".war",new File(tempDir));
            httpc	= (HttpURLConnection)url.openConnection();
            httpc.setDoInput(true);
            httpc.setRequestMethod("GET");
            httpc.setRequestProperty("User-Agent",PbxAdminBase.PN);
            is			= httpc.getInputStream();
            IOUtil.writeToFile(tmp, is);
            if(verifyFile(tmp))
            {
            	File up	= new File(updateFileName);
            	// Any existing update file is removed only once the new download has passed
            	// verification.
            	up.delete();
            	FileUtil.move(tmp, up);
            	return true;
            }
            else
            {
            	tmp.delete();
            	return false;
            }
		}
		catch(Exception e)
		{
            Dump.out.error("",e);
			return false;
		}
		finally
		{
			IOUtil.close(is);
			if(httpc != null)
				try{httpc.disconnect();}catch(Exception e){}
		}
	}
	
	/**
	 * Rejects a null path, a non-file, a file under MIN_UPDATEFILE_SIZE, a file without an
	 * update.txt entry, or one whose product name differs from productName. Any exception also
	 * gives false.
	 */
	private boolean verifyFile(File verif)
	{
		try
		{
			if(verif == null || !verif.isFile())
				return false;
			if(verif.length() < MIN_UPDATEFILE_SIZE)
				return false;
			
			String text	= UpdateUtil.getText(verif, "update.txt");
			if(text == null)
				return false;
			
			RegexBatch rbatch	= UpdateUtil.toRegexBatch(text);
			String toproduct	= UpdateUtil.getProductName(rbatch);
			if(productName.equals(toproduct))
			{
				return true;
			}
			else
			{
				Dump.out.error("Unkown File downloaded." + toproduct);
				return false;
			}
		}
		catch(Exception e)
		{
			Dump.out.error("",e);
			return false;
		}
	}
	/**
	 * Walks update1.*, update2.*, and so on, and stops at the first index with no productname key.
	 * It returns the download.location of the first entry for this product that passes the version
	 * rules, or null.
	 */
	public String getUpdateFileLocation(Properties p)
	{
		int i=1;
		while(true)
		{
			String productname	= p.getProperty("update"+i+".productname");
			if(productname == null)
				return null;
			
			if(productName.equals(productname))
			{
				String version	= p.getProperty("update"+i+".version");
				// Because && binds tighter than ||, an empty or missing version is accepted
				// outright. Otherwise compareVersionNumber(currentVer, version) must be negative
				// and compareVersionNumber(licensed version, version) must be zero or more.
				if(version == null || version.length() <= 0 || StringUtilEx.compareVersionNumber(currentVer,version) < 0
						&& StringUtilEx.compareVersionNumber(UserManager.lic.getVersion(), version) >= 0)
				{
					String updatable_vers	= p.getProperty("update"+i+".updatable.version");
					boolean download		= false;
					// With no updatable.version list any current version qualifies; otherwise
					// currentVer must match one of the comma-separated wildcard patterns.
					if(updatable_vers == null || updatable_vers.length() <= 0)
						download	= true;
					else
					{
						String v[]	= StringUtil.separateToArrayWithTrim(updatable_vers, ',');
						for(int j=0; j<v.length; j++)
						{
							download	= StringUtilEx.matchWildcardString(currentVer,v[j]);
							if(download)
								break;
						}
					}
					
					if(download)
					{
						String updatable_vers_ex= p.getProperty("update"+i+".updatable.version.exclude");
						if(updatable_vers_ex != null && updatable_vers_ex.length() > 0)
						{
							String v[]	= StringUtil.separateToArrayWithTrim(updatable_vers_ex, ',');
							// Any exclude pattern matching currentVer cancels the entry, and the
							// loop stops at that first match.
							for(int j=0; j<v.length && download; j++)
								download	= !StringUtilEx.matchWildcardString(currentVer,v[j]);
						}
						
						if(download)
							return p.getProperty("update"+i+".download.location");
					}
				}
			}
			// Entries for other products or failing a rule fall through to the next index.
			i++;
		}
	}
	/**
	 * Runs on the timer thread and reschedules itself until the update has been attempted.
	 */
	class TimerTaskUpdate extends TimerTask
	{
		public void run()
		{
			// true once the next run has been arranged or the update was done
			boolean foractive	= false;
			try
			{
				// No hour can reach 24 or more, so this returns with foractive false, and the
				// finally block re-queues the task every INTERVAL_TRYUPDATE.
				if(24 <= HOUR_OF_DAY_TRY_UPDATE)
					return;
				
				Date now	= new Date();
				DateUtil dateUtil= PbxAdminBase.dateUtil;
				int hofday          = dateUtil.getHourOfDay(now);
		        if(hofday >= HOUR_OF_DAY_TRY_UPDATE_END)
				{
					// Past the window end, the next attempt is set for HOUR_OF_DAY_TRY_UPDATE
					// hours after dateUtil.toDate(now), one day later.
					Date up		= dateUtil.addDate((dateUtil.addHour(dateUtil.toDate(now),HOUR_OF_DAY_TRY_UPDATE)),1);
					timerToUpdate.schedule(new TimerTaskUpdate(), up);
					Thread.sleep(3000);
					foractive		= true;
					return;
				}	
				if(hofday < HOUR_OF_DAY_TRY_UPDATE)
				{
					// Before the window opens, the next attempt is HOUR_OF_DAY_TRY_UPDATE hours
					// after dateUtil.toDate(now) on the same day.
					Date up		= dateUtil.addHour(dateUtil.toDate(now),HOUR_OF_DAY_TRY_UPDATE);
					timerToUpdate.schedule(new TimerTaskUpdate(), up);
					Thread.sleep(3000);
					foractive		= true;
					return;
				}
				if(checkIdle())
				{
					stopAllService();
					update();
					foractive		= true;
				}
				else
				{
					// Busy with an INVITE session: try again in INTERVAL_TRYUPDATE.
					timerToUpdate.schedule(new TimerTaskUpdate(), INTERVAL_TRYUPDATE);
					foractive		= true;
				}
			}
			catch(Exception e)
			{
				Dump.out.error("",e);
			}
			finally
			{
				// An exception anywhere above leaves foractive false, so a retry is still queued.
				if(!foractive)
				{
					timerToUpdate.schedule(new TimerTaskUpdate(), INTERVAL_TRYUPDATE);
				}
			}
		}
	}
	
	/**
	 * Each run either reports a previously applied update or looks for a new one. Unless a
	 * download succeeds, it queues the next check after INTERVAL_CHECKUPDATE.
	 */
	class TimerTaskCheckUpdate extends TimerTask
	{
		public void run()
		{
			boolean foractive	= false;
			try
			{
				File updated    = new File(PbxAdminBase.getUpdatedFromFileName());
				if(updated.isFile())
				{
					try
		        	{
		        		String buf  = IOUtil.readStringFromFile(updated, "UTF8");
		        		// The marker holds the version that was running before the update. If it
		        		// differs from the current VER, or reads as null, the change is reported
		        		// as OK. The marker is deleted only when the report succeeds, so a failed
		        		// report is retried on the next check.
		        		if(buf == null || !(buf.equals(PbxAdminBase.VER)))
		        		{
		        			if(updateNotifyToTheServer(PbxAdminBase.VER,PbxAdminBase.dateUtil.toYYYY_MM_DD_HH_MM_SS(new Date()) ,"",UserManager.getPID(),"OK"))
		        				updated.delete();
		        		}
		        		else
		        		{
		        			updated.delete();
		        		}
		        		// an update was just applied; look for a new one next time
		        		return;
		        	}
		        	catch(Exception e)
		        	{
		        		// A failure while handling the marker falls through to a normal update
		        		// check in the same run.
		        		Dump.out.error("", e);
		        	}
				}
				HttpURLConnection httpc     = (HttpURLConnection)(new URL(AUDURL)).openConnection();
	            httpc.setDoInput(true);
	            httpc.setRequestMethod("GET");
	            httpc.setRequestProperty("User-Agent",PbxAdminBase.PN);
	            InputStream is      = httpc.getInputStream();
	            Properties p        = new Properties();
	            try
	            {
	            	// The server reply is parsed as a Java properties list with keys update<n>.*.
	            	p.load(is);
	            }
	            finally
	            {
	            	IOUtil.close(is);
	            }
	            httpc.disconnect();
	            boolean download_now= false;
	            String lc= AutoUpdate.this.getUpdateFileLocation(p);
	            // A null or empty location means no update applies; foractive stays false and a
	            // new check is queued.
	            if(lc != null && lc.length() > 0)
	            {
	            	download_now   = AutoUpdate.this.downloadUpdateFile(lc);
	            }
	            if(download_now)
	            {
		            foractive	= true;
		            // After a successful download, periodic checks stop here; TimerTaskUpdate
		            // takes over and handles the hour window.
		            timerToUpdate.schedule(new TimerTaskUpdate(), INTERVAL_TRYUPDATE);
	            }
			}
			catch(Throwable e)
			{
				// Catching Throwable keeps the finally block able to queue the next check even
				// after an Error, and a failing logger is itself swallowed.
				try{Dump.out.error("",e);}catch(Throwable r){}
			}
			finally
			{
				try
				{
					if(!foractive)
					{
						timerToUpdate.schedule(new TimerTaskCheckUpdate(), INTERVAL_CHECKUPDATE);
					}
				}
				catch(Throwable r){}
			}
		}
	}
	/**
	 * Does nothing unless updateFileName exists. The marker is written before applying so the next
	 * TimerTaskCheckUpdate can compare versions. restartProcess runs whether updateNow returns
	 * true, returns false or throws.
	 */
	protected void update()
	{
		File updated    = new File(PbxAdminBase.getUpdatedFromFileName());
		File verif		= new File(this.updateFileName);
		try
		{
			if(verif.isFile())
			{
				try
				{
					IOUtil.writeStringToFile(updated, PbxAdminBase.VER, "UTF8");
	            	this.updateNow(verif, true);
	            	verif.delete();
				}
				finally
				{
					this.restartProcess();
				}
			}
		}
		catch(Exception e)
		{
			Dump.out.error("", e);
		}
		finally
		{
			// The update file is deleted in every case, so a failed apply is not retried with the
			// same file.
			verif.delete();
		}
	}
	protected void restartProcess()
	{
		try
		{
			// ash runs the script with a trailing &, so the shell exits at once and waitFor does
			// not wait for the script itself.
			String[] cmd=new String[] { "/bin/ash", "-c", "/usr/local/vendor/reboot_im1000.sh &"};
			Process p   = Runtime.getRuntime().exec(cmd);
			p.waitFor();
			p.exitValue();
			InputStream stdin = p.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(stdin));
			String line = "";
			String mes	= "";
			while((line = reader.readLine()) != null) {
				mes += line;
			}
		}
		catch(Exception e)
		{
			Dump.out.error("",e);
			// If the restart command cannot be run or read, the JVM exits with status 0 instead.
			System.exit(0);
		}
	}

	/**
	 * Applies the update file now.
	 * @param verif the update file
	 * @param needServiceStopped if it is true, the version of the update file must be covered by the license.
	 * @return false if the file is not a valid update for this product or the PBX is still running.
	 * @throws IOException
	 */
	public boolean updateNow(File verif, boolean needServiceStopped) throws IOException
	{
		// Checks run in this order: an update.txt entry, a c.properties entry whose decoded PDT
		// equals PbxAdminBase.PDT, the optional licence check, and an inactive PBX. Only then are
		// files changed.
		if(verif == null)
			return false;
		
		String text	= UpdateUtil.getText(verif, "update.txt");
		if(text == null)
			return false;
		
		RegexBatch rbatch	= UpdateUtil.toRegexBatch(text);
		UpdateUtil.getMessage(rbatch);
		
		text				= UpdateUtil.getText(verif, "WEB-INF/work/pbx/tmpl/c.properties");
		if(text == null)
			return false;
		
		Properties up		= new Properties();
		// The embedded properties text is re-encoded as UTF8 bytes so Properties.load can parse
		// it.
		up.load(new ByteArrayInputStream(text.getBytes("UTF8")));
		text				= up.getProperty("PDT");
		if(text == null)
		{
			Dump.out.error("It is not the product file !" + text);
			return false;
		}
		
		// PDT is stored encoded and compared only after EasyCryptoUtil.dec.
		text				= EasyCryptoUtil.dec(text);
		if(!PbxAdminBase.PDT.equals(text))
		{
			Dump.out.error("It is not the product file !" + text);
			return false;
		}
		
		if(needServiceStopped)
		{
			text= up.getProperty("VER");
			if(text != null)
				text= EasyCryptoUtil.dec(text);
			
			String current_version	= UserManager.lic.getVersion();
			// The licence check is skipped when either version is missing, and fails when the
			// licensed version compares below the file's decoded VER.
			if(	current_version != null && text != null && StringUtilEx.compareVersionNumber(current_version,text) < 0)
			{
				Dump.out.error("Version of the update file is not licensed.");
				return false;
			}
		}

		if(PbxAdminBase.isServiceActive())
		{
			Dump.out.error("Pbx is still running..");
			return false;
		}
		
		if(PbxAdminBase.canUpdateSystem())
		{
			String[] fails = null;
			// jarUpdate runs while holding SipAdminBase.updateLock, so it cannot overlap other
			// code synchronized on that lock.
			synchronized(SipAdminBase.updateLock)
			{
				fails	= UpdateUtil.jarUpdate(	verif,
						new File(PbxAdminBase.rootPath()),
						new File(PbxAdminBase.getUpdateTempDir()),
						rbatch
						);
			}
			int i=0;
			if(fails != null)
			{
				// Each path jarUpdate could not replace is logged; PBX_UPDATED is still logged and
				// true returned.
				for(i=0; i<fails.length; i++)
					Dump.out.error("Could not update " + fails[i]);
			}
			SystemLog.out.info(SystemLog.PBX_UPDATED);
		}
		else
		{
			// When canUpdateSystem is false, no file is touched; the paths are only logged and the
			// method still returns true.
			Dump.out.error("Dummy update .." + verif.getAbsolutePath() + "\n" + PbxAdminBase.rootPath() + "\n" + PbxAdminBase.getUpdateTempDir());
		}
		
		return true;
	}
	
	public static void main(String[] args)
	{
		// Exits the JVM with status 0 and does nothing else.
		System.exit(0);
	}
	

}
