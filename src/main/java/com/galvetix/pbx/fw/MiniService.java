/*
 * Starts one process that hosts a forwarding service, a voicemail IVR service and a SIP server
 * listener. main and go both set the shared SIP local-port property to the fw-specific value
 * before fw.initialize and to the vm-specific value before vm.initialize. They then call
 * initSipSv, which loads sv_r.properties from the work directory and sets up edition, logging,
 * system info and ErrorInfo. go also starts the listener through svrun and keeps it for close. On
 * failure, main prints an exit code and ends the JVM, while go records the code in the code field
 * and returns.
 */
package com.galvetix.pbx.fw;

import com.galvetix.common.Envrnmt;
import com.galvetix.common.ErrorInfo;
import com.galvetix.common.LogLevel;
import com.galvetix.common.Logging;
import com.galvetix.common.ProductInfo;
import com.galvetix.net.SystemInfo;
import com.galvetix.net.sip.common.SIPthread;
import com.galvetix.net.sip.management.plugins.threadlist;
import com.galvetix.net.sip.sv.SIPsvListener;
import com.galvetix.net.sip.sv.SvInfo;
import com.galvetix.pbx.IVRService;
import com.galvetix.pbx.common.PbxProductInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.vm.VmIVRService;

import java.net.BindException;
import java.net.SocketTimeoutException;
import java.util.Properties;

/**
 * init the PBX system module.
 */
public class MiniService {
	
	/**
	 * Exit codes that main prints as "exit-code=" and passes to System.exit, and that go stores in
	 * code.
	 */
	public static final int EXITCODE_NORMAL_EXIT = 0;
	public static final int EXITCODE_BAD_PARAM_CMDLINE = -101;
	public static final int EXITCODE_CANNOT_OPEN_ENV = -102;
	public static final int EXITCODE_CANNOT_OPEN_HOSTTBL = -103;
	public static final int EXITCODE_CANNOT_OPEN_PORT = -104;
	public static final int EXITCODE_CANNOT_OPEN_REG_DB = -105;
	public static final int EXITCODE_OTHER_ERROR = -200;

	/**
	 * Fallbacks used when the log directory or log prefix configuration comes back null or empty.
	 */
	public static final String DEFAULT_PATH_LOG = "log";
	public static final String DEFAULT_FNAME_LOG_SYSTEM = "sv";
	
	/**
	 * Filled by initSipSv; svrun reads env, log and loglevel, so initSipSv must run first.
	 */
	Envrnmt env                  = null;
	Logging log                  = null;
	LogLevel loglevel            = null;
	
	/**
	 * Milliseconds that go sleeps between starting fw and vm; with 0, Thread.sleep(0) returns at
	 * once.
	 */
	static public int SLEEP_AFTER_REGISTER = 0;
	/**
	 * svoptions prefixes this to the option code in memory model 1, and its 'e' makes initSipSv
	 * pick edition 5.
	 */
	static public String ADDOPTIONS = "e";
	
    
	/**
	 * Set by main or go; close checks each one for null and skips any that was never stored.
	 */
	private FwService fw;
	private VmIVRService vm;
	private SIPsvListener sv;
	
	/**
	 * Remains EXITCODE_NORMAL_EXIT unless go catches a Throwable.
	 */
	public int code = EXITCODE_NORMAL_EXIT;

	/**
	 * Backslashes become slashes and the path is trimmed, so "C:\pbx\work " reads
	 * "C:/pbx/work/sv_r.properties". A null dirwk or options throws NullPointerException, which
	 * main turns into exit code -200.
	 */
	void initSipSv(String dirwk, String name, String options) throws Exception {

		// Create Environment instance
		
		dirwk = dirwk.replace('\\', '/').trim();
		String fname = dirwk + "/" + "sv_r.properties";
		env = new Envrnmt(fname);
		// Stores the normalized directory so that getFilePath("path.work", ...) below resolves the
		// log directory against it.
		env.setStr("path.work", dirwk);
		
		
		// Edition depends on the 'e' option
		if(options.indexOf('e')>=0) {
			// Any 'e' in options selects edition 5, otherwise 1; for example svoptions() returning
			// "e" plus the option code gives 5.
			SvInfo.setEdition(5);
		}
		else {
			SvInfo.setEdition(1);
		}
		
		SvInfo.setProductName(name);

		// Log Level
		loglevel = new LogLevel(env.getInt("sv.loglevel.console", 0),
				env.getInt("sv.loglevel.file", 15));

		// Get log-directory
		String	dirlog=env.getFilePath("path.work",
			    "file.log.directory",
			    DEFAULT_PATH_LOG);
		// getFilePath may return null or "", and either case falls back to "log".
		if (dirlog == null || dirlog.length() == 0) dirlog = DEFAULT_PATH_LOG;

		// Get log-file prefix
		String	fnamelog=env.getStr("file.log.system",
			    DEFAULT_FNAME_LOG_SYSTEM);
		if (fnamelog == null || fnamelog.length() == 0) fnamelog = DEFAULT_FNAME_LOG_SYSTEM;

		// Open System Log
		try {
			// The logging plugin is named by file.log.plugin. Any exception in this block only
			// prints a console warning, so startup goes on.
			String name_plugin=env.getStr("file.log.plugin");
			log = Logging.loadLoggingPlugin(name_plugin);	// <pluginname>
			log.init(dirlog, fnamelog, (byte) 2, env);					// dir & prefix
			log.setSizeLimit(env.getLong("file.log.system.size", -2147483648L));	// size limit	
			
			StringBuffer sb=new StringBuffer(300);
			sb.append('\n');
			sb.append('\n');
			sb.append("================================================================================");
			sb.append('\n');
			sb.append(ProductInfo.getProductName());
			sb.append("  ");
			sb.append(ProductInfo.getVersion());
			sb.append('/');
			sb.append(ProductInfo.getRevision());
			if(name == null || name.startsWith("Galvetix")) {
				sb.append('\n');
				sb.append(ProductInfo.getCopyright());
			}
			sb.append('\n');
			sb.append("================================================================================");
			sb.append('\n');
			// The banner is logged with the console level forced to 0 and the configured file
			// level kept.
			log.println(sb.toString(), new LogLevel(0, loglevel.file), 1);
			
			log.println("sv: open logging-file: '"+log.getCurrentFileName()+"'", loglevel, 1);
			log.println("sv: logging-plugin: "+log.getClass().getName(), loglevel, 1);
		}
		catch(Exception e) {
			System.out.println("sv: warning: can not open log file.");
		}


		///// get SystemInfo /////
		// Use or not
		if (!env.getFlag("system.info.use", true)) {
			SystemInfo.disable();
		}
		
		// Interface refer file
		else {
			String	urlifs = env.getStr("system.interface.file");
			if(urlifs != null) {
				String	pifs=env.getStr("system.interface.patn");
				String	urlgtw=env.getStr("system.gateway.file");
				String	pgtw=env.getStr("system.gateway.patn");
				
				SystemInfo.init(urlifs, pifs, urlgtw, pgtw);	
			}
		}
		

		// instantiate ErrorInfo Factory
		ErrorInfo.init( env.getInt("errorinfo.size", 5) );

	}


	/**
	 * Requires a prior initSipSv. At level 1 it logs a startup summary of name, location, OS,
	 * Java, memory and CPUs, then creates and starts a SIPsvListener that the caller must later
	 * close.
	 */
	public SIPsvListener svrun() throws Throwable {

		// System Start
		if (loglevel.Require(1)) {
			StringBuffer sb=new StringBuffer();
			sb.append("sv: '");
			sb.append(env.getStr("sv.name", ""));
			sb.append("' at '");
			sb.append(env.getStr("sv.location", ""));
			sb.append("' is starting...\n");			
	    	sb.append("sv: pid="); sb.append(System.getProperty("os.name"));
	    	sb.append(" os="); sb.append(System.getProperty("os.name"));
			sb.append(" ("); sb.append(System.getProperty("os.arch"));
		    sb.append(":"); sb.append(System.getProperty("os.version"));
			sb.append(")");
			String distro = SystemInfo.getDistribution();
			if(distro != null) {
				sb.append("  distribution="); sb.append(distro);
			}
			sb.append("  java="); sb.append(System.getProperty("java.version"));
			sb.append(" ("); sb.append(System.getProperty("java.vendor"));
			sb.append(")");
			sb.append('\n');
			Runtime r = Runtime.getRuntime();
			sb.append("sv: total.mem=");  sb.append(String.valueOf(r.totalMemory()));
			sb.append("  free.mem=");  sb.append(String.valueOf(r.freeMemory()));
			sb.append("  cpu=");  sb.append(String.valueOf(r.availableProcessors()));
			sb.append('\n');
			// Interface address details are added only when level 64 is required and SystemInfo
			// returns non-null.
			if(loglevel.Require       (64)) {String ifinfo=SystemInfo.getAddressInfo();
			                            if(ifinfo != null) {sb.append("sv: "); sb.append(ifinfo); sb.append('\n');}}
	   		log.println(sb.toString(), loglevel, 1);
		}

		// This local variable hides the sv field; only go stores the returned listener in the
		// field.
		SIPsvListener sv=new SIPsvListener(env, log);
		sv.start();//Creation of thread executing actual accept
		return sv;
	}

	/**
	 * Entry point for standalone runs. It changes the JVM system properties in place, sets
	 * sipclient.exit.onclose to true and prints start-code=0 once both services have started.
	 */
	public static void main(String[] args) {
		MiniService svmain = new MiniService();

		try {
			IVRService.GC = false;
			IVRService.initSystemProperties();

			Properties props = System.getProperties();
			props.setProperty("sipclient.exit.onclose", "true");
			
			// Each initialize must read this key before it is overwritten for the next service. If
			// the fw or vm property is missing, getProperty returns null and
			// Properties.setProperty throws NullPointerException.
			props.setProperty("com.galvetix.tel.sip.localport", props.getProperty("fw.com.galvetix.tel.sip.localport"));
			props.setProperty("event.thread.mini", "true");
			svmain.fw = new FwService();
			svmain.fw.initialize(props);

			props.setProperty("com.galvetix.tel.sip.localport", props.getProperty("vm.com.galvetix.tel.sip.localport"));
			svmain.vm = new VmIVRService();
			svmain.vm.initialize(props);

			svmain.initSipSv(
					System.getProperty("com.galvetix.sipsv.workdir"),
					PbxProductInfo.getProductName(),
					svoptions());

			svmain.fw.startService();
			svmain.vm.startService();

			System.out.println("start-code="+EXITCODE_NORMAL_EXIT);
		} catch (Throwable e) {
			// SocketTimeoutException or BindException gives -104; any other Throwable gives -200.
			// Either way the code is printed and the JVM exits.
			Dump.out.error("", e);
			if (e instanceof SocketTimeoutException
					|| e instanceof BindException) {
				// can't create serversocket
				System.out.println("exit-code=-104");
				System.exit(EXITCODE_CANNOT_OPEN_PORT);
			} else { //others
				System.out.println("exit-code=-200");
				System.exit(EXITCODE_OTHER_ERROR);
			}
		}

	}

	/**
	 * In memory model 1 the "e" prefix is added, so option code "x" becomes "ex"; otherwise the
	 * option code is returned alone.
	 */
	public static String svoptions(){
		if(UserManager.memoryModel()==1){
			return ADDOPTIONS + UserManager.getOptionCode();
		}
		else{
			return UserManager.getOptionCode();
		}
	}
	
	/**
	 * Embedded start that always returns a MiniService, which the caller checks through code. It
	 * resets SIPthread.sidLatest to 0 and leaves the caller's Properties unchanged.
	 */
	public static MiniService go(Properties props) {
		SIPthread.sidLatest = 0L;
		
		MiniService svmain = new MiniService();
		try {
			IVRService.initSystemProperties();
			IVRService.GC = false;

			FwService fw;
			VmIVRService vm;

			// The clone takes the setProperty calls below, so the caller's Properties object keeps
			// its values.
			props = (Properties) props.clone();
			props.setProperty("sipclient.exit.onclose", "false");
			props.setProperty("com.galvetix.tel.sip.localport", props.getProperty("fw.com.galvetix.tel.sip.localport"));
			props.setProperty("event.thread.mini", "true");
			fw = new FwService();
			fw.initialize(props);
			
			props.setProperty("com.galvetix.tel.sip.localport", props.getProperty("vm.com.galvetix.tel.sip.localport"));
			vm = new VmIVRService();
			vm.initialize(props);

			svmain.initSipSv(
					System.getProperty("com.galvetix.sipsv.workdir"),
					PbxProductInfo.getProductName(),
					svoptions());

			// Unlike main, go starts the listener and stores it so close can stop it.
			svmain.sv = svmain.svrun();
			
			if (svmain.code != EXITCODE_NORMAL_EXIT) {
				svmain.sv.close();
				return svmain;
			}

			// fw and vm reach the fields only here, so a close() after an earlier exception skips
			// them.
			svmain.fw = fw;
			svmain.vm = vm;
			
			fw.startService();
			Thread.sleep(SLEEP_AFTER_REGISTER);
			vm.startService();
			
			return svmain;
		} 
		catch (Throwable e) {
			Dump.out.error(e.getMessage(), e);
			// Errors from close are swallowed so the exit code is still recorded.
			try { svmain.close(); } catch (Exception ee) {}
			if (e instanceof SocketTimeoutException
					|| e instanceof BindException) {
				// can't create serversocket
				svmain.code = EXITCODE_CANNOT_OPEN_PORT;
			} else { //others
				svmain.code = EXITCODE_OTHER_ERROR;
			}

			return svmain;
		}
	}
	
	/**
	 * Shuts down in this order: vm, then fw, then the listener's sessions and thread. The first
	 * exception is logged and the remaining steps are skipped.
	 */
	public void close() {
		//close all active threads.
		try{
			if(vm != null) {
				vm.close();
			}
			Dump.out.debug("vm closed.");
			
			if(fw != null) {
				fw.close();
			}
			Dump.out.debug("fw closed.");
			
			// The thread list is dumped only in debug mode, between closing the services and
			// stopping the listener.
			if(Dump.DEBUG){
				Dump.out.debug(threadlist.makeList(2, true, null));
			}
			if(sv != null) {
				sv.closeAllSession();
				Dump.out.debug("sv all sessions were closed.");
				
				sv.toDie();
				Dump.out.debug("sv is closed.");
				
				// Blocks until the listener thread ends after toDie.
				sv.join();
				Dump.out.debug("sv thread is closed.");			}
		}
		catch(Exception e) {
			Dump.out.error("", e);
		}
	}
}
