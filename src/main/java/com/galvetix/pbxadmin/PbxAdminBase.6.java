package com.galvetix.pbxadmin;
import com.galvetix.net.sip.sv.registrar.RegisteredRecord;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.MiniService;
import com.galvetix.pbxadmin.hostconfig.NttNGNHostConfig;
import com.galvetix.pbxadmin.management.RegistrarBoardManager;
import com.galvetix.pbxadmin.web.PbxPhoneTypeList;
import com.galvetix.pbxadmin.web.PbxRoute;
import com.galvetix.sipadmin.PbxBean;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.util.IOUtil;
import com.galvetix.util.MathUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;
import com.galvetix.web.WindowScopeBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class PbxAdminBase extends WindowScopeBean implements PbxBean
{
	/** PBX version string */
	public static String VER = null;

	/** evaluation stop timer task */
	public static TimerTask ttStop = null;

	/** for development */
	public static boolean TEST = false;

	public static boolean FORCE_TIME_HIGH_RESULUTION_ON_WINDOWS = true;

	public static String systemmessage = "";
	public static long resettime = System.currentTimeMillis();
	public static boolean ADD_PREFER_IPV4 = false;

	public static RegistrarBoardManager rbm;
	public static String[] runningPhoneType = StringUtil.EMPTY_STR_ARRAY;
	public static NttNGNHostConfig ngnHostConfig;
	public static String PTN_INOCOVA = "^INOCOVA.*";

	static class StopTimer extends TimerTask
	{
		public void run()
		{
			try
			{
				// Stops only a running service; the flag set next makes the admin UI show the
				// evaluation stop message once.
				if (PbxAdminBase.isServiceActive())
				{
					stopAll(false);
					SipAdminBase.stopServer(false);
					messageOneTime = "com.galvetix.pbxadmin.PbxAdminBase.STOP_EVAL";
				}
			}
			catch (Throwable th)
			{
				// The timer thread must not die on a failure, since the shared Timer would then
				// reject later tasks.
				try { Dump.out.error("", th); } catch (Throwable ignore) { /* ignore */ }
			}
		}
	}

	public static class ProcessInfo {
		public boolean bRunning = false;
		public int accessport;
		public int errorcode = 0;

		public Object /* Process or MiniService */ process = null;
	}

	protected static ProcessInfo piPbx = new ProcessInfo();
	protected static ProcessInfo piVm = new ProcessInfo();

	static public boolean isSecurityEdition()
	{
		if (false == SipAdminBase.isSecurityEdition())
		{
			return false;
		}

		String optioncode = UserManager.getOptionCode();

		// Both option characters must be present in the option code; indexOf(int) looks for a char
		// by its code point, not for the number as text.
		return optioncode.indexOf(101) >= 0
			&& optioncode.indexOf(113) >= 0 ;
	}


	public static void startAll()
	{
		if (! UserManager.hasLicense())
		{
			return;
		}

		if (PbxAdminBase.isServiceActive())
		{
			return;
		}

		////////////////////////////////////////////////////////////////
		//common properties

		PbxPhoneTypeList.bChanged = false;
		PbxAdminBase.loadProperties();
		//instance
		PbxAdminBase.instanceid = PbxAdminBase.getNextInstanceId();
		Properties pbxprop = new Properties();
		pbxprop.setProperty("pbx.instanceid",  String.valueOf(instanceid));
		PbxAdminBase.saveOptionsProperties(pbxprop,/*merge*/true);
		////////////////////////////////////////////////////////////////
		////////////////////////////////////////////////////////////////
		//generate running properties
		PbxAdminBase.makeRunningProperties();

		try
		{
			// cancel a pending evaluation stop timer
			{
				// Cancels the old task before a new one can be scheduled, so only one evaluation
				// stop is ever pending.
				TimerTask oldtask = ttStop;
				ttStop = null;
				if (null != oldtask)
				{
					try{ oldtask.cancel(); }catch(Exception ignore){ /* ignore */ }
				}
			}

			// memory edition
			if (UserManager.memoryModel() == 1)
			{
				// In the memory edition the SIP server runs in this JVM and must be prepared
				// before the mini service starts; a failure is reported but startup goes on.
				if (! SipAdminBase.prepareServer())
				{
					PbxAdminBase.systemmessage = STR_EXITSTR_OTHER_ERROR + ":" + SipAdminBase.strCriticalError;
				}

				PbxRoute.makeAllRunningRouteProperties();
				startMiniProcess();

				// The SIP server is marked active only when the in-process PBX started.
				if (piPbx.bRunning)
				{
					SipAdminBase.bServerActive = true;
				}
			}
			else
			{
				PbxRoute.makeAllRunningRouteProperties();
				PbxAdminBase.startPbx();
			    PbxAdminBase.startVm();
			}

			pwsStatusEvent("serverstatus");

			/* start eval timer */
			if (UserManager.isEvalVersion() && (System.currentTimeMillis() > 1288508400000L || TEST)) // 2010.11.01T00:00:00+09:00
			{
				StopTimer tt = new StopTimer();
				// Stop time is random, between 30 minutes and 5 days (1,800,000 to 432,000,000 ms)
				// after start.
				long interval = MathUtil.random(30 * 60 * 1000L, 60 * 60 * 24 * 5 * 1000L);
				// In TEST mode the bounds are 20 s and 12 s; the order they are passed in is as
				// shown and depends on how MathUtil.random handles min greater than max.
				if (TEST) interval = MathUtil.random(20000, 12000);
				// ttStop is set before scheduling so that stopAll and a later startAll can cancel
				// this task.
				ttStop = tt;
				timer.schedule(tt, interval);
			}

			// Runs after the processes are up, since it sends commands to the PBX.
			initializeProcesses();
		}
		catch(Exception e)
		{
			PbxAdminBase.systemmessage = STR_EXITSTR_OTHER_ERROR + "\r\n" + Util.getStackString(e);
			Dump.out.error("",e);
			pwsStatusEvent("serverstatus");
		}
	}

	protected static void initializeProcesses()
	{
		try
		{
			initProperties();

			runningPhoneType = readPhoneType();

			ngnHostConfig.reinit();

			// subscribe the registered INOCOVA phones to the PBX
			List reclist = SipAdminBase.getRegEntriesByUserAgent(Pattern.compile(PTN_INOCOVA));
			if (null != reclist)
			{
				if (Dump.DEBUG) Dump.out.debug("INOCOVA="+StringUtil.join(reclist, ","));
				for(int i = 0, n = reclist.size(); i < n; i++)
				{
					RegisteredRecord rr = (RegisteredRecord)reclist.get(i);

					String realaddr = null;
					// Direct mode is on unless the property is exactly "false"; a missing property
					// counts as on.
					if (false == "false".equals(currentprop.getProperty("pbx.phone.outbound.directmode")))
					{
						// The phone's mapped address is passed only when it is a private,
						// non-global address.
						if (null != rr.apMapped
							&& false == rr.apMapped.isGlobalAddress())
						{
							realaddr = rr.apMapped.getAddrPortStr();
						}
					}

					// Command argument: "inocova 1 <alias>" plus " <addr:port>" when a private
					// mapped address is known.
					StringBuffer buff = new StringBuffer(30 + rr.nameAlias.length());
					buff.append("inocova 1 ");
					buff.append(rr.nameAlias);
					if (null != realaddr)
					{
						buff.append(' ');
						buff.append(realaddr);
					}
					sendCommandToPbx("phones.subscribe", buff.toString());
					Dump.out.info("manual subscribe: " + buff.toString());
				}
			}
		}
		catch (Exception e)
		{
			Dump.out.error("",e);
		}
	}

	public static final Timer timer = new Timer();
    public static int instanceid = -1;


	public static void stopAll(boolean notifyphones)
	{
		// memoryModel 1 runs PBX and voicemail as one MiniService, so stopping the PBX also stops
		// voicemail; only its flags are cleared here.
		if (UserManager.memoryModel() == 1)
		{
			stopMiniProcess(notifyphones);						//Stop PBX

			//clear stop
			piVm.bRunning = false;
			piVm.errorcode = 0;
			SipAdminBase.bServerActive = false;
			SipAdminBase.bServerStatusError = false;
		}
		else
		{
			stopPbx(notifyphones);						//Stop PBX
			stopVm(notifyphones);
		}
		// The registrar board manager is stopped in both models.
		rbm.stop(true);

		// Takes the task out of ttStop before cancelling, so the field never points at a cancelled
		// task.
		TimerTask oldtask = ttStop;
		ttStop = null;
		if (null != oldtask)
		{
			try{ oldtask.cancel(); }catch(Exception ignore){ /* ignore */ }
		}

		pwsStatusEvent("serverstatus");
	}

	public static String STR_EXITSTR_OTHER_ERROR = "Unknown Error.";

	/***********************************************
		---Common---
	***********************************************/
	protected static Properties currentprop = null;


	public static Properties propConfig = null;

	public boolean checkAllPorts()
	{
		boolean result = true;
		// A port that fails to parse or is missing falls back to the built-in default.
		result = this.checkUdpPort(StringUtil.toInt(currentprop.getProperty("fw.minport"), Setting.PBX_PORT));
		if (!result) return false;
		result = this.checkUdpPort(StringUtil.toInt(currentprop.getProperty("vm.minport"), Setting.MS_PORT));
		if (!result) return false;
		// In the memory edition the SIP server port is in this JVM too and must also be free.
		if (UserManager.memoryModel() == 1)
		{
			result = this.checkUdpPort(SipAdminBase.getServerLocalPort());
			if (!result) return false;
		}
		return result;
	}

	/** return false if the port is busy */
	private boolean checkUdpPort(int port)
	{
		boolean ret = true;
		DatagramSocket datagramsocket = null;
		try
		{
			// Binding and closing at once only tests that the port is free now; it can still be
			// taken before the service binds it.
			datagramsocket = new DatagramSocket(port);
			datagramsocket.close();
		}
		catch (IOException e)
		{
			ret = false;
			if (Dump.DEBUG) Dump.out.debug(" checkUdpPort: busy port=" + port);
		}
		return ret;
	}

	public static String COMMAND_PBX_STARTED = null;

	private static void notifyStarted()
	{
		String callcmd = PbxAdminBase.COMMAND_PBX_STARTED;
		if (null != callcmd && callcmd.length() > 0)
		{
			InputStream iss = null;
			BufferedReader reader = null;
			String line = null;
			try
			{
				Process process = Runtime.getRuntime().exec(callcmd);

				iss = process.getInputStream();
				reader = new BufferedReader(new InputStreamReader(iss));
				// Reads only the first output line for the debug log; the command is not waited
				// on.
				line = reader.readLine();
				if (null != line)
				{
					if (Dump.DEBUG) Dump.out.debug("Command:" +callcmd+ "; return=" +line);
				}
				else
				{
					if (Dump.DEBUG) Dump.out.debug("Command:" +callcmd+ "; return=" +line);
				}
			}
			catch (Exception e)
			{
				Dump.out.error("Command failed:" +callcmd, e);
			}
			finally
			{
				IOUtil.close(iss);
				IOUtil.close(reader);
			}
		}
	}

	static public boolean M1_INPROCESS = true;

	private static void stopMiniProcess(boolean notifyphones)
	{
		if (M1_INPROCESS)
		{
			// PBX and voicemail share one MiniService, so closing it once stops both; both records
			// are reset.
			if (piPbx.process instanceof MiniService)
			{
				((MiniService)piPbx.process).close();
			}

			piPbx.errorcode = 0;
			piVm.errorcode = 0;
			piPbx.bRunning = false;
			piVm.bRunning = false;
			piPbx.process = null;
			piVm.process = null;
		}
		else
		{
			stopPbx(notifyphones);
		}
	}

	private static void startMiniInprocess()
	{
		Properties prop = System.getProperties();

		String pbxworkdir = PbxAdminBase.getPbxWorkPath();
		// System properties are changed in place, so these values stay set for the whole JVM after
		// the call.
		prop.setProperty("com.galvetix.pbx.workdir", pbxworkdir);

		String sipsvworkdir = SipAdminBase.getServerRootDir();
		prop.setProperty("com.galvetix.sipsv.workdir", sipsvworkdir);

		prop.setProperty("fw.com.galvetix.tel.sip.localport", String.valueOf(Setting.PBX_PORT));
		prop.setProperty("vm.com.galvetix.tel.sip.localport", String.valueOf(Setting.MS_PORT));

		MiniService miniservice = MiniService.go(prop);
		// Code 0 means started; any other code is copied to both PBX and voicemail records.
		if (miniservice.code == 0)
		{
			piPbx.accessport = Setting.PBX_PORT;
			piVm.accessport = Setting.MS_PORT;
			piPbx.errorcode = miniservice.code;
			piVm.errorcode = miniservice.code;
			piPbx.bRunning = true;
			piVm.bRunning = true;
			piPbx.process = miniservice;
			piVm.process = miniservice;
			SystemLog.out.info(SystemLog.PBX_STARTED + " - Version " + VER);
			notifyStarted();
		}
		else
		{
			piPbx.errorcode = miniservice.code;
			piVm.errorcode = miniservice.code;
			piPbx.bRunning = false;
			piVm.bRunning = false;
			piPbx.process = null;
			piVm.process = null;
			SystemLog.out.fatal(SystemLog.PBX_FAILED_TO_START + " - Version " + VER + " (" + piPbx.errorcode + ")");
		}
	}

	private static void startMiniProcess()
	{
		if (M1_INPROCESS)
		{
			startMiniInprocess();
		}
		else
		{
			startMiniOutProcess();
		}
	}

	private static void startMiniOutProcess()
	{
		String thisclass = "com.galvetix.pbx.fw.MiniService";
		String portString = "-Dfw.com.galvetix.tel.sip.localport=" + Setting.PBX_PORT;
		String mdportString = "-Dvm.com.galvetix.tel.sip.localport=" + Setting.MS_PORT;
		String xrsString = "";
		piPbx.accessport = Setting.PBX_PORT;
		piVm.accessport = Setting.MS_PORT;
		if (ADD_PREFER_IPV4) xrsString = "-Djava.net.preferIPv4Stack=true ";

		String addpram = currentprop.getProperty("fw.com.galvetix.pbxadmin.startparam1", "");
		// Heap size is added from the licensed concurrent users only when the admin did not give
		// -Xmx. For example, 150 users get -Xmx128m and 151 get -Xmx256m.
		int xmx = addpram.indexOf("-Xmx");
		if (xmx == -1)
		{
			int maxuser = UserManager.getMaxConcurrentUsers();
			if (maxuser <= 20)
			{
				addpram = addpram + " -Xmx64m";
			}
			else if (maxuser <= 150)
			{
				addpram = addpram + " -Xmx128m";
			}
			else if (maxuser <= 300)
			{
				addpram = addpram + " -Xmx256m";
			}
			else if (maxuser <= 600)
			{
				addpram = addpram + " -Xmx512m";
			}
			else if (maxuser <= 1000)
			{
				addpram = addpram + " -Xmx1024m";
			}
			else
			{
				addpram = addpram + " -Xmx2048m";
			}
		}

		PbxAdminBase.startProcess(thisclass, piPbx, "-Xrs " + portString + " "+ mdportString + " " + xrsString + addpram);
		if (piPbx.bRunning)
		{
			piVm.bRunning = true;
			// The PBX and voicemail share one child process, so the voicemail record follows the
			// PBX result.
			piVm.process = piPbx.process;
			PbxAdminBase.resettime = System.currentTimeMillis();
			SystemLog.out.info(SystemLog.PBX_STARTED + " - Version " + VER);
			notifyStarted();
		}
		else
		{
			SystemLog.out.fatal(SystemLog.PBX_FAILED_TO_START + " - Version " + VER + " (" + piPbx.errorcode + ")");
		}
	}

	private static void startPbx()
	{
		String thisclass = "com.galvetix.pbx.fw.FwService";
		String portString = "-Dcom.galvetix.tel.sip.localport=" + Setting.PBX_PORT;
		String VmportString = "-Dvm.com.galvetix.tel.sip.localport=" + Setting.MS_PORT;
		piPbx.accessport = Setting.PBX_PORT;
		String xrsString = "";
		if (ADD_PREFER_IPV4) xrsString = "-Djava.net.preferIPv4Stack=true ";

		String addpram = currentprop.getProperty("fw.com.galvetix.pbxadmin.startparam1", "");
		int xmx = addpram.indexOf("-Xmx");
		if (xmx == -1)
		{
			int maxuser = UserManager.getMaxConcurrentUsers();
			if (maxuser <= 20)
			{
				addpram = addpram + " -Xmx64m";
			}
			else if (maxuser <= 150)
			{
				addpram = addpram + " -Xmx128m";
			}
			else if (maxuser <= 300)
			{
				addpram = addpram + " -Xmx256m";
			}
			else if (maxuser <= 600)
			{
				addpram = addpram + " -Xmx512m";
			}
			else if (maxuser <= 1000)
			{
				addpram = addpram + " -Xmx1024m";
			}
			else
			{
				addpram = addpram + " -Xmx2048m";
			}
		}

		PbxAdminBase.startProcess(thisclass, piPbx, "-Xrs " + portString + " "+ VmportString + " " + xrsString + addpram);
		if (piPbx.bRunning)
		{
			PbxAdminBase.resettime = System.currentTimeMillis();
			SystemLog.out.info(SystemLog.PBX_STARTED + " - Version " + VER);
			notifyStarted();
		}
		else
		{
			SystemLog.out.fatal(SystemLog.PBX_FAILED_TO_START + " - Version " + VER + " (" + piPbx.errorcode + ")");
		}
	}

	private static void stopPbx(boolean notifyphones)
	{
		if (piPbx.bRunning)
		{
			//clear stop
			piPbx.bRunning = false;
			piPbx.errorcode = 0;

			{
				Object target = piPbx.process;
				// Only a real child Process is passed on; in other cases stopProcess gets null and
				// relies on the access port.
				Process process = (target instanceof Process)? (Process)target : null;
				stopProcess(piPbx.accessport, notifyphones, process);
			}
			SystemLog.out.info(SystemLog.PBX_TERMINATED);
		}
	}

	private static void startVm()
	{
		String thisclass = "com.galvetix.pbx.vm.VmIVRService";
		String portString = "-Dfw.com.galvetix.tel.sip.localport=" + Setting.PBX_PORT;
		String mdportString = "-Dcom.galvetix.tel.sip.localport=" + Setting.MS_PORT;
		piVm.accessport = Setting.MS_PORT;
		String xrsString = "";
		if (ADD_PREFER_IPV4) xrsString = "-Djava.net.preferIPv4Stack=true ";
		String addpram = currentprop.getProperty("vm.com.galvetix.pbxadmin.startparam1", "");
		int xmx = addpram.indexOf("-Xmx");
		int xms = addpram.indexOf("-Xms");
		// Voicemail adds a default heap only when neither -Xmx nor -Xms was given; for example,
		// 200 users get -Xmx64m.
		if (xmx == -1 && xms == -1)
		{
			int maxuser = UserManager.getMaxConcurrentUsers();
			if (maxuser <= 20)
			{
				addpram = addpram + " -Xmx32m";
			}
			else if (maxuser <= 200)
			{
				addpram = addpram + " -Xmx64m";
			}
			else if (maxuser <= 500)
			{
				addpram = addpram + " -Xmx128m";
			}
			else
			{
				addpram = addpram + " -Xmx256m";
			}
		}

		PbxAdminBase.startProcess(thisclass, piVm, "-Xrs " + mdportString + " "+ portString + " " + xrsString + addpram);
		if (piVm.bRunning)
		{
			SystemLog.out.info(SystemLog.MDSV_STARTED + " - Version " + VER);
		}
		else
		{
			SystemLog.out.fatal(SystemLog.MDSV_FAILED_TO_START + " - Version " + VER + " (" + piVm.errorcode + ")");
		}
	}

	private static void stopVm(boolean notifyphones)
	{
		if (piVm.bRunning)
		{
			//clear stop
			piVm.bRunning = false;
			piVm.errorcode = 0;

			{
				Object target = piVm.process;
				Process process = (target instanceof Process)? (Process)target : null;
				stopProcess(piVm.accessport, notifyphones, process);
			}
			SystemLog.out.info(SystemLog.MDSV_TERMINATED);
		}
	}

	public static void ping(ProcessInfo processinfo)
	{
		try
		{
			String command = "ping";
			String args = "";
			String response = PbxAdminBase.sendCommand(command, args, processinfo.accessport);
			if (null == response || response.startsWith("failed"))
			{
				processinfo.bRunning = false;
				// Keeps an earlier, more specific error code; -200 is set only when no code was
				// recorded yet.
				if (0 == processinfo.errorcode) processinfo.errorcode = -200;
			}
			else
			{
				processinfo.bRunning = true;
			}
		}
		catch(SocketTimeoutException ex)
		{
			// no response: consider the process lost
			processinfo.bRunning = false;
			if (0 == processinfo.errorcode) processinfo.errorcode = -200;
		}
		catch(Exception ex)
		{
			processinfo.bRunning = false;
			if (0 == processinfo.errorcode) processinfo.errorcode = -200;
		}
	}

	public static void startProcess(String classname, ProcessInfo processinfo, String jvmarg)
	{
		InputStream iss = null;
		BufferedReader reader = null;
		try
		{
			processinfo.bRunning = false;

			// 1. determine command variables

			// os name
			String os = System.getProperty("os.name");
			if (Dump.DEBUG) Dump.out.debug(" os.name=" + os);
			String classpathSeparator = ":"; // for unix
			// "Win" on the first three characters of os.name selects ';' as the classpath
			// separator; all other systems use ':'.
			String osnamestr = os.substring(0, Math.min(os.length(), 3));
			if (osnamestr.equalsIgnoreCase("Win"))
			{
				classpathSeparator = ";";
			}

			Runtime rt = Runtime.getRuntime();
			String classpath = getClassPathString(System.getProperty("java.home",""), classpathSeparator);

			// 2. make command
			ArrayList comlist = new ArrayList(10);
			// The child runs on the same JRE as this admin process.
			comlist.add(System.getProperty("java.home","")+"/bin/java");
			comlist.add("-classpath");
			comlist.add(classpath);
			// jvm arguments
			{
				String jvmprop = jvmarg;
				if (null != jvmprop && jvmprop.trim().length() > 0)
				{
					String[] jvmargs = StringUtil.separateToArrayWithTrim(jvmprop.trim(),' ');
					for (int i = 0 ; i < jvmargs.length; i++) {
						if (jvmargs[i].length() > 0) comlist.add(jvmargs[i]);
					}
				}
			}
			comlist.add("-Dcom.galvetix.pbx.workdir="+PbxAdminBase.getPbxWorkPath());
			comlist.add("-Dcom.galvetix.sipsv.workdir="+SipAdminBase.getServerRootDir());
			String exconf = propConfig.getProperty("ex.conf");
			if (null != exconf) comlist.add("-Dex.conf="+ exconf);

			if (osnamestr.equalsIgnoreCase("Win") && FORCE_TIME_HIGH_RESULUTION_ON_WINDOWS)
			{
				// add -XX:+ForceTimeHighResolution unless already given
				if (null != jvmarg && jvmarg.indexOf("-XX:+ForceTimeHighResolution") < 0) comlist.add("-XX:+ForceTimeHighResolution");
			}

			// Arguments after the class name go to the service's main, not to the JVM.
			comlist.add(classname); // class name

			// additional startup parameters
			{
				String addprop = currentprop.getProperty("com.galvetix.pbxadmin.startparam2");
				if (null != addprop && addprop.trim().length() > 0)
				{
					String[] args = StringUtil.separateToArrayWithTrim(addprop, " ");
					for (int i = 0 ; i < args.length; i++) {
						if (args[i].length() > 0) comlist.add(args[i]);
					}
				}
			}

			String[] comparams = new String[comlist.size()];
			comlist.toArray(comparams);

			// 3. exec
			Process process = rt.exec(comparams);
			if (Dump.DEBUG) Dump.out.debug(StringUtil.join(comparams,"\n"));

			// 4. check result
			int iStartcode = 0;
			iss = process.getInputStream();
			reader = new BufferedReader(new InputStreamReader(iss));
			String line = null;
			String errormessage = null;
			// Reads the child's stdout until it reports "start-code=" (running) or "exit-code="
			// (failed with that code); if output ends first, bRunning stays false and errorcode is
			// left unchanged.
			while ( true )
			{
				line = reader.readLine();
				if (null != line)
				{
					if (Dump.DEBUG) Dump.out.debug("--"+line);
				}
				else
				{
					// output ended without a start or exit code
				    if (Dump.DEBUG) Dump.out.debug("Process: return "+line);
					return;
				}

				if (null == line || line.startsWith("start-code=") || line.startsWith("exit-code="))
					break;
			}

			if (Dump.DEBUG) Dump.out.debug("Process:"+line);
		    if (line.startsWith("start-code="))
			{
				processinfo.bRunning = true;
				processinfo.process = process;
				errormessage = null; // success
			}
			else
			{
				// The text after '=' must parse as an int; if it does not, the method returns
				// leaving errorcode as it was, so the caller sees a stopped process with no new
				// code.
				errormessage = StringUtil.getRight(line, "=").trim();
				try
				{
					iStartcode = Integer.parseInt(errormessage);
				}
				catch(Exception e)
				{
					Dump.out.error("", e);
					return;
				}

				processinfo.errorcode = iStartcode;
			}
		}
		catch(Throwable th)
		{
			Dump.out.error("", th);
		}
		finally
		{
			// Closes the reader only here, after the start line was seen; later child output is
			// not read by this method.
			IOUtil.close(reader);
			IOUtil.close(iss);
		}
	}
}
