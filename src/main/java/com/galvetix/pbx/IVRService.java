/*
 * An abstract base that starts a SIP IVR service in stages. initialize loads config.properties,
 * the optional ex.conf file and setting_r.properties, then merges them under the caller's
 * properties into propSv. It also sets up logging and SIP ports, then hands propSv to the
 * subclass's initService. startService depends on that propSv. It binds the management UDP socket,
 * builds the telephone provider and attaches one IVRThread per inbound channel. It opens the
 * remaining channels into the provider's stock, then starts the startup script thread and, if
 * enabled, a memory watchdog. close cancels the watchdog and closes the provider, the event
 * manager and the socket.
 */
package com.galvetix.pbx;

import com.galvetix.jdbc.ConnectionManager;
import com.galvetix.net.AddrPort;
import com.galvetix.net.content.text.Plain;
import com.galvetix.net.sip.ua.management.ManagementClient;
import com.galvetix.pbx.common.NoteUtils;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.plugin.stack.dump_obj;
import com.galvetix.tel.TelephoneInterface;
import com.galvetix.tel.sip.SipTelephoneProvider;
import com.galvetix.util.Application;
import com.galvetix.util.PropertiesUtil;
import com.galvetix.util.ReflectUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.StringUtilEx;
import com.galvetix.util.Util;
import com.galvetix.util.event.EventThreadManager;

import java.io.File;
import java.net.DatagramSocket;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.script.Invocable;

import org.apache.log4j.Logger;

public abstract class IVRService {
	/**
	 * 
	 * Charset of command strings to admin tool.
	 * 
	 */
	public static String COMMAND_CHARSET = "UTF8";

	/**
	 * 
	 * Log categories whose debug level is updated on initialization.
	 * 
	 */
	public static String[] CATEGORIES = { com.galvetix.util.Dump.class.getName() };

	/**
	 * 
	 * Default size of the debug log file
	 * 
	 */
	public static int DEFAULT_PBX_LOG_SIZE = 500;

	/**
	 * Bound by initMngSocket. It is also the lock the sendCommand wrappers hold, so only one
	 * command uses the socket at a time.
	 */
	protected DatagramSocket dsAdmin;

	/**
	 * MANAGEIPADDR with Setting.MANAGE_PORT. It stays null if building the AddrPort fails.
	 */
	protected AddrPort apAdmin;

	/**
	 * When true, startService forces a collection once startup finishes. With debug on, it logs
	 * free and total memory before and after.
	 */
	public static boolean GC = true;

	/**
	 * Static guard, so initSystemProperties does its work once per JVM no matter how many services
	 * exist.
	 */
	public static boolean bInit = false;

	private String workdir;

	/**
	 * Null until startService builds it through newSipTelephoneProvider.
	 */
	private SipTelephoneProvider pvd = null;

	public String proxy = "127.0.0.1";

	public static String MANAGEIPADDR = "127.0.0.1";

	public static boolean BSS_ON_SAME_MACHINE = true;

	/**
	 * Set from the "multi-tenant" property in initialize. It changes where getNativeLibDir looks.
	 */
	public boolean bMultiPbx = false;

	/**
	 * Channels 0 to nInboundCount-1 get an IVRThread each. Higher channels go to the provider's
	 * stock.
	 */
	protected int nInboundCount;

	protected int nTotalLineCount;

	/**
	 * A clone of the caller's properties merged with the config files. It stays null if initialize
	 * returns early.
	 */
	protected Properties propSv = null;

	public EventThreadManager etm;

	/**
	 * A single shared Timer that runs the StatusChecker.
	 */
	public static Timer timer = new Timer();

	public boolean exitOnClose = true;

	public final NVLUtil nvl = new NVLUtil(this, NVLDefaultPlugin.class);

	/**
	 * A cache of ConnectionManagers by name, shared by every IVRService instance and guarded by
	 * locking on the map itself.
	 */
	protected static final HashMap hDb = new HashMap();

	// memory dump
	public static int COUNTER_MEM_DUMP = 3;
	/**
	 * StatusChecker reacts when the remaining headroom (max minus used) is below this fraction of
	 * max memory. With 0.3, that means less than 30% left.
	 */
	public static float WARNING_RATE = 0.3f;
	/**
	 * Milliseconds, used as both the first delay and the period of the StatusChecker.
	 */
	public static long STATUS_CHECK_INTERVAL = 10000;
	/**
	 * Static, so at most one watchdog is scheduled per JVM. close cancels it and clears it, so a
	 * later startService can schedule a new one.
	 */
	private static StatusChecker statusChecker = null;
	/**
	 * Milliseconds to wait after the forced collection before memory is measured again.
	 */
	public static int SLEEP_AFTER_GC = 300;

	/**
	 * Used as the %FILE_SUFFIX% for the log file and as the key prefix for the startup script
	 * properties.
	 */
	protected abstract String getServiceName();

	/**
	 * Fills the com.galvetix.pbx.workdir system property if unset. It then chooses the DTMF native
	 * library path unless one is already given. An os.name starting with "Win" (any case) gets
	 * workDir/../nativelib/brdtmf.dll; any other OS gets libbrdtmf.so in the same folder.
	 */
	public static synchronized void initSystemProperties() {

		if (bInit)
			return;

		bInit = true;
		String workDir = System.getProperty("com.galvetix.pbx.workdir");
		if (workDir == null) {
			workDir = "C:/jakarta-tomcat-4.1.18/webapps/sipadmin_2_0/WEB-INF/work/pbx";
			System.setProperty("com.galvetix.pbx.workdir", workDir);
		}
		String libPath = System.getProperty("com.galvetix.sound.dtmf.DtmfDecoder.nativelib");
		if (libPath == null || libPath.length() == 0) {
			String osName = System.getProperty("os.name");
			// Math.min keeps substring from throwing on an OS name shorter than three characters.
			if (osName.substring(0, Math.min(osName.length(), 3))
					.equalsIgnoreCase("Win")) {
				libPath = workDir + "/../nativelib/brdtmf.dll";
			} else {
				libPath = workDir + "/../nativelib/libbrdtmf.so";
			}
		}
		Application.setProperty(
				"com.galvetix.sound.dtmf.DtmfDecoder.nativelib", libPath);
	}

	public String getWorkDir() {
		return workdir;
	}
	
	/**
	 * Starts from the parent of workdir, or workdir itself when it has no parent. In single mode,
	 * a workdir of /opt/pbx/work gives /opt/pbx/nativelib. In multi-tenant mode, backslashes
	 * become slashes, the path is cut at "/webapps" by StringUtil.getLeftLastOf, and
	 * /common/nativelib is appended.
	 */
	public String getNativeLibDir(){
		File workfile = new File(workdir);
		File rootfile = workfile.getParentFile();
		if(rootfile == null){
			rootfile = workfile;
		}
		
		if(bMultiPbx){
			String fpath = rootfile.getAbsolutePath();
			fpath = StringUtil.replace(fpath, "\\", "/");
			fpath = StringUtil.getLeftLastOf(fpath, "/webapps");
			return fpath + "/common/nativelib";
		}else{
			return rootfile.getAbsolutePath() + "/nativelib";
		}
	}
	
	/**
	 * Same parent rule as getNativeLibDir: the parent of workdir, or workdir when there is none,
	 * as an absolute path.
	 */
	public String getRootDir(){
		File workfile = new File(workdir);
		File rootfile = workfile.getParentFile();
		if(rootfile == null){
			rootfile = workfile;
		}
		return rootfile.getAbsolutePath();
	}

	public SipTelephoneProvider getProvider() {
		return pvd;
	}

	public Properties getProperties() {
		return propSv;
	}

	/**
	 * The key prefix used by the merge in initialize. Because every key starts with the empty
	 * default, every key takes the prefixed branch there.
	 */
	public String getPrefix() {
		return "";
	}

	protected abstract void initService(Properties prop) throws Exception;

	protected abstract void afterStarting(Properties prop);

	/**
	 * A hook for subclasses to supply another provider. startService calls it once with the
	 * finished propSv.
	 */
	protected SipTelephoneProvider newSipTelephoneProvider(Properties prop)
			throws Exception {
		return new SipTelephoneProvider(prop);
	}

	/**
	 * Called after nInboundCount and nTotalLineCount are computed but before linecount is stored,
	 * so an override can still change both counts.
	 */
	protected void initializeLineCount(Properties prop) {
	}

	/**
	 * Called after the merge and before com.galvetix.tel.sip.localport is read, so an override can
	 * set that port.
	 */
	protected abstract void initializeLocalPort(Properties prop);

	/**
	 * The order matters here. Config files load before Dirs.init, Dirs must be set before PBX_TEMP
	 * and setting_r.properties are used, and logging and ports are ready before initService. Each
	 * early return leaves initService uncalled and propSv null.
	 */
	public void initialize(Properties prop) throws Exception {
		Dump.out.info(getPrefix() + ".initialize()");

		etm = new EventThreadManager();

		Properties systemp = null;
		Properties p = null;

		// Backslashes become forward slashes, so the paths built below use one separator.
		workdir = StringUtil.replace(prop
				.getProperty("com.galvetix.pbx.workdir"), "\\", "/");

		try {
			String path = workdir + "/config.properties";
			p = PropertiesUtil.loadPropertiesNullIfNotExist(path);
			if (p == null) {
				System.err.print("file not found:");
				System.err.println(path);
				return;
			}

			//load extra p
			path = prop.getProperty("ex.conf");
			// putAll replaces matching keys, so ex.conf values override config.properties.
			if (path != null) {
				Properties xp = PropertiesUtil.loadPropertiesNullIfNotExist(path);
				if (xp != null) {
					p.putAll(xp);
				}
			}
			
			Util.replaceValueString(p, "%WORK_PATH%", getWorkDir());

			ReflectUtil.setStaticField(prop, true);
			ReflectUtil.setStaticField(p, true);
			// Dirs.init fills PBX_TEMP and PBX_RECORDING_TEMP from this root when they are not
			// already set.
			Dirs.init(StringUtilEx.getOne(Dirs.PBX_SETTING_ROOT, workdir));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		File fout = new File(Dirs.PBX_TEMP);
		if (!fout.isDirectory()) {
			fout.mkdirs();
		}

		try {
			// Read from PBX_SETTING_ROOT, which can differ from workdir.
			String path = Dirs.PBX_SETTING_ROOT + "/setting_r.properties";
			systemp = PropertiesUtil.loadPropertiesNullIfNotExist(path);
			if (systemp == null) {
				System.err.print("file not found:");
				System.err.println(path);
				return;
			}

			Util.replaceValueString(systemp, "%WORK_PATH%", getWorkDir());

			// Applied last, so setting_r.properties overrides both config.properties and ex.conf.
			p.putAll(systemp);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// Working on a clone leaves the caller's Properties unchanged.
		Properties psv = (Properties) prop.clone();
		propSv = psv;

		// Merge the config properties into the service properties; given values win

		Enumeration ewide = p.keys();
		String PRE = getPrefix();

		while (ewide.hasMoreElements()) {
			String key = (String) ewide.nextElement();
			String value = psv.getProperty(key);
			if (value == null) {
				// A prefixed key is stored twice: under its full name and with the prefix removed.
				// With prefix "ivr.", the key "ivr.foo" also sets "foo".
				if (key.startsWith(PRE)) {
					psv.setProperty(key, p.getProperty(key));
					psv.setProperty(StringUtil.removeHead(key, PRE), p
							.getProperty(key));
				} else {
					psv.setProperty(key, p.getProperty(key));
				}
			} else if (key.startsWith(PRE)) {
				psv.setProperty(key, value);
				psv.setProperty(StringUtil.removeHead(key, PRE), value);
			} else {
				psv.setProperty(key, value);
			}
		}

		initializeLocalPort(psv);
		String localport1 = psv.getProperty("com.galvetix.tel.sip.localport");

		// Logging is loaded from workdir only when nothing has configured it yet. Keys from
		// log4jsys.properties override log4j.properties.
		if (!com.galvetix.util.Dump.configured()) {
			if( UserManager.memoryModel() == 1 ){
				Dump.out.error("IVRService.initialize() Dump.out should be initialized.");
			}	
			Properties logp = Util.loadProperties(workdir + "/log4j.properties");
			if( (systemp = Util.loadPropertiesNullIfNotExist(workdir + "/log4jsys.properties")) != null ) {
				logp.putAll(systemp);
			}
			Util.replaceValueString(logp, "%WORK_PATH%", getWorkDir());
			Util.replaceValueString(logp, "%FILE_SUFFIX%", getServiceName());
			// Without admin.logserver.port, the remote log port placeholder becomes "0".
			Util.replaceValueString(logp, "%REMOTE_PORT%", psv.getProperty("admin.logserver.port", "0"));
			Util.replaceValueString(logp, "%SYSTEMLOG_APPENDER%", "socket");
			com.galvetix.util.Dump.load(logp, getClass().getClassLoader());
		}

		// Only the exact value "on" turns debug on. The file size defaults to
		// DEFAULT_PBX_LOG_SIZE.
		com.galvetix.util.Dump.updateDebugLevelAndFileSize("on".equals(psv.getProperty("debuglog")), StringUtil.toInt(
				psv.getProperty("debuglog.file.size"),
				DEFAULT_PBX_LOG_SIZE), CATEGORIES);
		
		if(SystemLog.out == null) {
			// Set only if nothing set it first. The name ends with getAppShortName, "SIPAPP" by
			// default.
			SystemLog.out = Logger.getLogger("com.galvetix.pbx.log." + getAppShortName());
		}

		String localport2 = psv.getProperty("com.galvetix.tel.sip.localport2");
		// Defaults to the first port plus 2. With no localport set, 5060 gives "5062", and 5070
		// would give "5072".
		if (localport2 == null) {
			localport2 = ""
					+ (StringUtil.toInt(localport1, 5060) + 2);
			psv.setProperty("com.galvetix.tel.sip.localport2", localport2);
		}

		Dump.out.debug("localport1:" + localport1 + "; localport2:"
				+ localport2);

		try {
			ReflectUtil.setStaticField(psv, true);
		} catch (Throwable t) {
		}

		// Set after the merge, so these fixed values override anything from the config files.
		psv.setProperty("workdir", getWorkDir());
		psv.setProperty("net.sip.event.incoming", "true");
		psv.setProperty("net.sip.event.reinvite", "true");
		SipTelephoneProvider.DIR_LOG = Dirs.PBX_SETTING_ROOT + "/logs";

		psv.setProperty("net.sip.accept.alltotag", Setting.ACCEPT_ALL_TO_TAG);

		// Read from the file-based p, not psv, so a proxy given in the caller's properties is not
		// used here.
		proxy = p.getProperty("com.galvetix.tel.sip.proxy", proxy);

		bMultiPbx = StringUtil.toBoolean(psv.getProperty("multi-tenant",
				"false"), false);

		// set RFS mode
		if( "true".equals(psv.getProperty("pbx.rfs")) ){
			UserManager.RFS = true;
		}
		Setting.MWI_FLAG_TYPE = StringUtil.toShort(psv.getProperty("pbx.message.type"), (short)0);
		
		// Last step, called only when every earlier stage succeeded and propSv is complete.
		initService(psv);

	}

	/**
	 * Used when mng.client.port is absent.
	 */
	protected int getMngDefaultPort(){
		return 4020;
	}
	
	/**
	 * Tries the configured port, then every second port after it, until a bind works. For example,
	 * if 4020 is busy it tries 4022, then 4024.
	 */
	protected void initMngSocket(){
		int port = StringUtil.toInt(propSv.getProperty("mng.client.port"),getMngDefaultPort());
		// try every second port until a socket can be bound
		do {
			try {
				dsAdmin = new DatagramSocket(port);
			} catch (Exception e) {
			}
			port += 2;
		} while (dsAdmin == null);
		try {
			apAdmin = new AddrPort(MANAGEIPADDR, Setting.MANAGE_PORT);
		} catch (Exception e) {
			Dump.out.error("", e);
		}
	}
	
	/**
	 * Needs initialize to have finished, because every step reads propSv.
	 */
	public void startService() throws Exception {

		initMngSocket();
		
		// Both counts default to 25, which gives 50 lines in total.
		this.nInboundCount = StringUtil.toInt(propSv
				.getProperty("inboundsessioncount"), 25);

		int outbound = StringUtil.toInt(propSv
				.getProperty("outboundsessioncount"), 25);

		nTotalLineCount = nInboundCount + outbound;

		initializeLineCount(propSv);

		// Milliseconds turned into seconds. The default 259200000 ms becomes 259200 s.
		int tmpInt = (int) (StringUtil.toLong(propSv
				.getProperty("net.sip.timeout.talking", "259200000"), 259200000)/ 1000);

		// Stored before the provider is built from propSv.
		propSv.setProperty("linecount", "" + nTotalLineCount);
		if (Dump.DEBUG)
			Dump.out.debug("linecount: " + nTotalLineCount 
					+ "( in: " + nInboundCount + ")");

		pvd = newSipTelephoneProvider(propSv);
		
		dump_obj.addDebugObject("pvd", pvd);
		dump_obj.addDebugObject("etm", etm);

		// The provider's own channel count bounds the loops below, not nTotalLineCount.
		int totalCount = pvd.getChannelCount();

		// Channel i gets IVRThread i. init opens that phone and starts waiting for calls.
		IVRThread[] ivr = new IVRThread[nInboundCount];
		for (int i = 0; i < nInboundCount; i++) {
			ivr[i] = getIVR(propSv);
			ivr[i].init(pvd, i, propSv, this);
		}
		int N = pvd.getChannelCount();
		for (int i = 0; i < N; i++) {
			TelephoneInterface tel = pvd.getTelephone(i);
			tel.setMaxConnectingTime(tmpInt);
		}
		// Channels above the inbound range are pushed into stock only if open succeeds. Channels
		// that fail to open are skipped.
		int mindex = nInboundCount;
		for (int i = mindex; i < totalCount; i++) {
			TelephoneInterface _on = pvd.getTelephone(i);
			if (_on.open()) {
				pvd.pushStock(_on);
			}
		}

		afterStarting(propSv);

		if (GC) {
			if (Dump.DEBUG) Dump.out.debug("" + Runtime.getRuntime().freeMemory() + "'" + Runtime.getRuntime().totalMemory());
			System.gc();
			if (Dump.DEBUG) Dump.out.debug("" + Runtime.getRuntime().freeMemory() + "'" + Runtime.getRuntime().totalMemory());
		}
		UserManager.bNeedLock = true;
		
		new ScriptThread(this).start();

		// Scheduled only if Setting enables it and no watchdog exists yet.
		if (Setting.DUMP_THREADS_WHEN_NOENOUGH_MEMORY && statusChecker == null) {
			statusChecker = new StatusChecker();
			timer.scheduleAtFixedRate(statusChecker, STATUS_CHECK_INTERVAL, STATUS_CHECK_INTERVAL);
		}
		
	}

	/**
	 * The watchdog is cancelled first so it stops firing. Errors from cancelling and from closing
	 * the socket are ignored so shutdown continues.
	 */
	public void close() {
		try {
			if (statusChecker != null) {
				statusChecker.cancel();
				statusChecker = null;
			}
		} catch (Exception e) {
		}
		pvd.close();
		if (etm != null)
			etm.close();
		try {
			dsAdmin.close();
			dsAdmin = null;
		} catch (Exception e) {
		}
	}

	protected String getAppShortName(){
		return "SIPAPP";
	}
	
	/**
	 * Loads the class named by com.galvetix.pbx.startclass and makes a new instance with its
	 * no-arg constructor. It is called once per inbound channel, and the class must extend
	 * IVRThread.
	 */
	protected IVRThread getIVR(Properties prop) throws Exception {
		return (IVRThread) Class
				.forName(prop.getProperty("com.galvetix.pbx.startclass"))
				.newInstance();
	}

	/**
	 * Covers only the caller's thread group. The array is sized from activeCount, so threads
	 * started meanwhile can be missed. Up to 20 stack frames are logged per thread.
	 */
	public static void dumpThreads() {
		try {

			Dump.out.error("START -- Dump all threads.");

			ThreadGroup thg = Thread.currentThread().getThreadGroup();
			Thread[] threads = new Thread[thg.activeCount()];
			int n = thg.enumerate(threads);
			
			for(int i = 0; i < n; i++) {
				Thread t = threads[i];
				Dump.out.error(t.toString());
				Dump.out.error("\n");
				StackTraceElement[] trace = t.getStackTrace();
				for(int j = 0; j < Math.min(trace.length, 20); j++) {
					Dump.out.error("--" + trace[j].toString() + "\n");
				}
			}
		
		} finally {
			Dump.out.error("END -- Dump all threas.");
		}
	}
	
	/**
	 * The script function receives this service and the single parameter string. An unknown note
	 * raises IllegalArgumentException.
	 */
	public Object exec(String scriptNoteName, String scriptNoteFunction, String scriptNoteDefaultParam) throws Exception {
		Object ret = null;
		Invocable scrNote = NoteUtils.getInvocable(scriptNoteName);
		if(scrNote != null) {
			ret = scrNote.invokeFunction(scriptNoteFunction, this, scriptNoteDefaultParam);
		} else {
			Dump.out.error("Could not get script: " + scriptNoteName);
			throw new IllegalArgumentException("Note not found:" + scriptNoteName);
		}

		return ret;
	}

	/**
	 * The String[] fills the varargs array directly, so each element becomes its own argument and
	 * the service is not passed.
	 */
	public Object exec2(String scriptNoteName, String scriptNoteFunction, String[] scriptNoteDefaultParam) throws Exception {
		Object ret = null;
		Invocable scrNote = NoteUtils.getInvocable(scriptNoteName);
		if(scrNote != null) {
			ret = scrNote.invokeFunction(scriptNoteFunction, scriptNoteDefaultParam);
		} else {
			Dump.out.error("Could not get script: " + scriptNoteName);
			throw new IllegalArgumentException("Note not found:" + scriptNoteName);
		}

		return ret;
	}
	
	/**
	 * A non-null resultXml is wrapped as Plain text in COMMAND_CHARSET. Otherwise null is passed
	 * on.
	 */
	protected String sendCommand(DatagramSocket ds, AddrPort ap, String cmd,
			String paramXml, String resultXml) throws Exception {
		if (Dump.DEBUG)
			Dump.out.debug("command:" + cmd + ":" + paramXml);

		Plain ocsd = null;
		if (resultXml != null) {
			ocsd = new Plain();
			ocsd.setData(resultXml, COMMAND_CHARSET);
		}
		String ret = ManagementClient.invokeManagementPacket(ds, ap, cmd,
				paramXml, ocsd, true);
		if (Dump.DEBUG)
			Dump.out.debug("server response:" + ret);

		return ret;
	}

	public String sendCommandToAdminTool(String cmd, String paramXml,
			String resultXml) throws Exception {
		String ret;
		// Needs initMngSocket to have run, because dsAdmin is the lock.
		synchronized (dsAdmin) {
			ret = sendCommand(dsAdmin, apAdmin, cmd, paramXml, resultXml);
		}
		return ret;
	}

	public String sendCommand(AddrPort dstAP, String cmd, String paramXml,
			String resultXml) throws Exception {
		String ret;
		synchronized (dsAdmin) {
			ret = sendCommand(dsAdmin, dstAP, cmd, paramXml, resultXml);
		}
		return ret;
	}

	/**
	 * logger for script
	 * 
	 * @return the service logger
	 */
	public Logger getLogger() {
		return Dump.out;
	}

	/**
	 * The first call for a name builds the manager from this service's properties. Later calls
	 * from any instance get that same cached one.
	 */
	public ConnectionManager getDb(String name) {
		synchronized(hDb){
			ConnectionManager cm = (ConnectionManager)hDb.get(name);
			if (cm == null) {
				cm = new ConnectionManager(name, getProperties());
				hDb.put(name, cm);
			}
			return cm;
		}
	}
	
	/**
	 * The property "<service>.startup.script" names a note and a function split at the last dot,
	 * so "a.b.c" calls function "c" of note "a.b". No property, or no dot, means nothing runs.
	 */
	static class ScriptThread extends Thread {
		public final IVRService sv;
		public ScriptThread(IVRService sv){
			this.sv = sv;
		}
		public void run(){
			try {
				String service = sv.getServiceName();
				String script = sv.propSv.getProperty(service + ".startup.script");
				if (script == null) return;
				
				String param = sv.propSv.getProperty(service + ".startup.script.param", "");
				int i = script.lastIndexOf("."); 
				if (i < 0) return; 
				String method = script.substring(i+1);
				String note = script.substring(0, i);
				sv.exec(note, method, param);
		    } catch (Exception e) {
	        	Dump.out.error("", e);
		    }
		}
	}
	
	/**
	 * Used memory is total minus free, and headroom is max minus used. With max 1000 MB and rate
	 * 0.3, the threshold is 300 MB. If 750 MB are used, headroom is 250 MB, which is below it, so
	 * the checker collects, waits and measures again. If memory is still low, it dumps threads and
	 * uses up one of the COUNTER_MEM_DUMP dumps.
	 */
	class StatusChecker extends TimerTask {

		public void run() {
			try {
				if (COUNTER_MEM_DUMP <= 0) {
					return;
				}
				Runtime rt = Runtime.getRuntime();
				long total_memory = rt.totalMemory();
				long free_memory = rt.freeMemory();
				long max_memory = rt.maxMemory();

				if (max_memory * WARNING_RATE > max_memory - (total_memory - free_memory)) {
					rt.gc();
					Thread.sleep(SLEEP_AFTER_GC);

					total_memory = rt.totalMemory();
					free_memory = rt.freeMemory();
					max_memory = rt.maxMemory();

					if (max_memory * WARNING_RATE > max_memory - (total_memory - free_memory)) {
						dumpThreads();
						COUNTER_MEM_DUMP--;
					}
				}
			
		    } catch (Throwable t) {
		        // Catching every Throwable keeps the shared Timer thread alive. A Timer stops all
		        // its tasks when one throws.
		        try { Dump.out.error("", t); } catch (Throwable t1) {}
		    }
		}
	}
}
