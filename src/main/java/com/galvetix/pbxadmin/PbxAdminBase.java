/*
 * Base class for the PBX admin web pages, and the static control point for the PBX and media
 * server services they manage. initApp runs once per JVM: it loads config.properties and the
 * license file into static fields, loads setting.properties into currentprop, builds one
 * PbxUserManager per tenant directory (or umDefault in single-tenant mode), connects the
 * management client, and may start the services through startAll. Running state lives in the piPbx
 * and piVm ProcessInfo records; the start, stop and ping methods update them, and sendCommandToPbx
 * and sendCommandToMediaServer read them to find the UDP port for management commands. Settings
 * flow from setting.properties and userconfig.properties through arrangeProperties into the
 * running properties file, and saveOptionsProperties writes changes back and reloads currentprop.
 * Per request, the instance methods resolve the session and process tenant and user and decide
 * whether a page may be shown.
 */
package com.galvetix.pbxadmin;
import com.galvetix.admintool.autosync.PrimaryGetDataBean;
import com.galvetix.admintool.autosync.PrimarySite;
import com.galvetix.admintool.autosync.SecondarySite;
import com.galvetix.admintool.skin.SkinInfo;
import com.galvetix.admintool.util.DatagramSocketCache;
import com.galvetix.license.LicenseClient;
import com.galvetix.license.form.LicenseBean;
import com.galvetix.license.form.LicenseStatus;
import com.galvetix.net.AddrPort;
import com.galvetix.net.content.text.Plain;
import com.galvetix.net.sip.sv.registrar.RegisteredRecord;
import com.galvetix.net.sip.sv.rule.matching.plugins.pbx;
import com.galvetix.net.sip.ua.management.ManagementClient;
import com.galvetix.pbx.Dirs;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.NoteUtils;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.MiniService;
import com.galvetix.pbx.plugin.recording.RecordingFileHttpUploader;
import com.galvetix.pbxadmin.autosync.PbxAutoSync;
import com.galvetix.pbxadmin.autosync.PbxPrimaryGetData;
import com.galvetix.pbxadmin.autosync.PbxSecondary;
import com.galvetix.pbxadmin.hostconfig.NttNGNHostConfig;
import com.galvetix.pbxadmin.management.RegistrarBoardManager;
import com.galvetix.pbxadmin.management.plugin.PALInfoListener;
import com.galvetix.pbxadmin.management.plugin.pws;
import com.galvetix.pbxadmin.numberingmanager.NumberingManager;
import com.galvetix.pbxadmin.web.ManageUtil;
import com.galvetix.pbxadmin.web.PbxIvr;
import com.galvetix.pbxadmin.web.PbxLog;
import com.galvetix.pbxadmin.web.PbxLogin;
import com.galvetix.pbxadmin.web.PbxPhoneTypeList;
import com.galvetix.pbxadmin.web.PbxPortMap;
import com.galvetix.pbxadmin.web.PbxRoute;
import com.galvetix.sipadmin.PbxBean;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.autosync.SipPrimaryGetData;
import com.galvetix.sipadmin.management.ManagementSipClient;
import com.galvetix.sipadmin.web.DebugLog;
import com.galvetix.sipadmin.web.Manage;
import com.galvetix.sipadmin.web.ProvisioningDownload;
import com.galvetix.siptool.haman.HaActionToPrimary;
import com.galvetix.sound.SoundUtil;
import com.galvetix.tel.sip.stack.PayloadInfo;
import com.galvetix.util.ArrayUtil;
import com.galvetix.util.CharUtil;
import com.galvetix.util.DateUtil;
import com.galvetix.util.DumpServer;
import com.galvetix.util.EasyCryptoUtil;
import com.galvetix.util.FileUtil;
import com.galvetix.util.HtmlUtil;
import com.galvetix.util.IOUtil;
import com.galvetix.util.LocalizationUtil;
import com.galvetix.util.MathUtil;
import com.galvetix.util.PropertiesUtil;
import com.galvetix.util.ReflectUtil;
import com.galvetix.util.SimpleFileLock;
import com.galvetix.util.StringUtil;
import com.galvetix.util.StringUtilEx;
import com.galvetix.util.Util;
import com.galvetix.util.project.UpdateUtil;
import com.galvetix.util.proptool.PropertyInfo;
import com.galvetix.web.Bean;
import com.galvetix.web.ParamUtil;
import com.galvetix.web.WindowScopeBean;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.script.Invocable;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PbxAdminBase extends WindowScopeBean implements PbxBean {

    /**
     * State of one launched service. startProcess, startMiniInprocess, ping and the stop methods
     * set bRunning and errorcode; accessport is the UDP port that management commands go to;
     * process holds a Process or a MiniService, so readers test its type before casting.
     */
    public static class ProcessInfo {
		public boolean bRunning = false;
	    public int accessport;
	    public int errorcode = 0;
		public Object process;
    }
    
    // common
    public static String rev_param = SipAdminBase.rev_param;
    /**
     * Copied from SipAdminBase.dc in initManageClient. sendCommand and sendCommandAsync take one
     * socket from it per command and hand it back in their finally blocks.
     */
    public static DatagramSocketCache dc;

    // local
	public static long SLEEP_INITIALIZED = 1000;
    /**
     * Command line that notifyStarted runs after each successful PBX start; null or empty means
     * nothing is run.
     */
    public static String COMMAND_PBX_STARTED = null;
    public static boolean ALLOW_FORWARDING_TO_OTHER_IP = false;
	public static int MAX_TENANT_LENGTH = 20;
	public static String COMMAND_CHARSET = "UTF8";
	/**
	 * A value above 0 overrides the license size that initApp passes to LicStatus; at 0, the
	 * isGalvetix(OCD) check picks 1 or 3.
	 */
	public static short ACTIVATION_TYPE = 0;

	// license
	public static String PDT;
	public static String PN;
	public static String VER;
	public static String CRT;
	public static String WST;

	// license
	public static String OCD;
	/**
	 * Replaced by the license file's LANG entry when that entry exists.
	 */
	public static String LANG = "en";
	public static String SHD;
	public static String PSN = "PBX";
	public static String LMURL = "http://activation.example/license/activate.php";
	public static String LMURL2 = "http://activation.example/license/autoactivate.php";
	public static int HTTP_ACTIVATE_TIMEOUT = 120000;

	/**
	 * 30 * 60 * 1000 = 1,800,000 ms.
	 */
	public static final long MIN_TIME_STOP = 30*60*1000; // = 30min
	/**
	 * Computed in int arithmetic: 5 * 24 * 60 * 60 * 1000 = 432,000,000 ms, which stays below
	 * Integer.MAX_VALUE.
	 */
	public static final long MAX_TIME_STOP = 5*24*60*60*1000; // = 5days
	/**
	 * Pending evaluation stop task scheduled by startAll. startAll and stopAll copy it, set the
	 * field to null, and only then cancel the copy, so each task is cancelled at most once.
	 */
	public static TimerTask ttStop = null;

	public static boolean TEST = false;
	public static boolean DEV = false;
    /**
     * Set inside the class lock in initApp, so the body of initApp runs at most once per class
     * loader even when several pages initialize at the same time.
     */
    private static boolean bInit = false;
    /**
     * Both are set by initApp(bMultiPbx, number). arrangeProperties uses them to choose between
     * configured ports and ports derived from PBX_PORT_START.
     */
    protected static boolean bMultiPbx = false;
    protected static int PBX_NUMBER = 1;
    public static boolean FORCE_TIME_HIGH_RESULUTION_ON_WINDOWS = true;

    /**
     * Error text for administrators. initApp, loadProperties, saveOptionsProperties and startAll
     * write it on failure; execMain overwrites it with the restart notice after a software update.
     */
    public static String systemmessage = "";
    public static final long starttime = System.currentTimeMillis();
    /**
     * Reset on each successful out-of-process PBX start.
     */
    public static long resettime = System.currentTimeMillis();
    public static DateUtil dateUtil = DateUtil.getInstance();
    public static String PBXIPADDR = "127.0.0.1";
	/**
	 * First UDP port that initDumpServer tries. It is replaced by the port actually bound, and
	 * arrangeProperties then writes that port into admin.logserver.port.
	 */
	public static int LOG_PORT = 9980;
	public static int PBX_PORT_START = 6000;

	/**
	 * Cleared when UserManager.isPbxMultiPbx() is true; initApp starts the embedded SIP server
	 * only while this is true.
	 */
	public static boolean sipserver_inside = true;
	public static String trial = "";
	public String message = "";
	/**
	 * Holds either a literal notice or a message key such as the ones set by initUserManager and
	 * StopTimer.
	 */
	public static String messageOneTime = null;
	public static String ACTIVATE_FILENAME = "a.tmp";

    public static SipAdminBase ssBean = new SipAdminBase();
    
	public static boolean tl = false;
	public static boolean initialinstall = false;
	public static boolean ADD_PREFER_IPV4 = false;
    public static int DELETE_HOUR = 2;
    
    /**
     * msc comes from SipAdminBase in initManageClient. rbm is created there only when msc is
     * present and is registered as its subscribe-event listener.
     */
    protected static ManagementSipClient msc;
    public static RegistrarBoardManager rbm;
    /**
     * Cache pair for getCurrentUserConfigProperties: the file timestamp of the last successful
     * load and the Properties read at that time.
     */
    private static long lastModifiedUserConfig = 0L;
    private static Properties propUserConfig = null;
    /**
     * Set once in initApp to getApachePath() + "/common".
     */
    private static String strCommonPath = "";
    
    /**
     * Tenant managers, kept sorted by PbxUserManagerSorter. Each method in this class that reads
     * or changes the list synchronizes on the list itself, and the list is touched only when
     * UserManager.TNT is true.
     */
    protected static ArrayList alUserManager = new ArrayList(); 
    /**
     * The single manager used when UserManager.TNT is false; getUserManager returns it for any
     * tenant name in that mode.
     */
    public static PbxUserManager umDefault = null;
    public static NumberingManager nm;

    public static TaskScheduler taskScheduler;
    
    /**
     * Page keys that canShow hides. Filled from config.properties in initApp and from
     * userconfig.properties in loadProperties when that file defines pbxadmin.hide.keys.
     */
    public static String[] hideKeys;
    public static LicStatus licstatus = null;
    /**
     * Refreshed by initializeProcesses from the phone type properties file each time the services
     * start.
     */
    public static String[] runningPhoneType = StringUtil.EMPTY_STR_ARRAY;
    public static boolean GATEWAY = false;
    
    public static String STR_CONFIG_FILE_READ_ERROR = "File Read Error.";
    public static String STR_EXITSTR_OTHER_ERROR = "Unknown Error.";
    
    protected static final String USER_SCOPE = "userscope"; 
    protected static final String TENANT_SCOPE = "tenantscope";
    protected static final String ADMIN_SCOPE = "adminscope";
    protected static final String UPDATE_SCOPE = "updatescope";
    protected static final String SAXA_MANAGE_SCOPE = "saxamanagescope"; 

	// SessionKey
    // common
    public static final String SESSIONKEY_SA = "^^^^SA";
    /**
     * The session keys above and below are also written as literal strings in several methods of
     * this class (for example "^^^USERNAME", "^^^TENANT", "^^^^SA" and "^^^^TENANTADMIN"), so a
     * change here must be made there as well.
     */
    public static final String SESSIONKEY_USER = "^^^USERNAME";
    public static final String SESSIONKEY_TENANT = "^^^TENANT";
    public static final String SESSIONKEY_UPDATE_AND_ACTIVATE = "PBX^^^ACTIVATE";
    public static final String SESSIONKEY_DATE_LICENSE_BACKUP = "^^LICENSE";
    public static final String SESSIONKEY_PRODUCTID = "PBX^^^ProductID";
    public static final String SESSIONKEY_ID = "^^^SESSION_ID";

    // tenant
    public static final String SESSIONVALUE_ADMIN_TENANT = "~~~ADMINTENANT";
    public static final String SESSIONKEY_TENANTADMIN = "^^^^TENANTADMIN";
	
    /**
     * The merged view of setting.properties plus selected userconfig.properties keys, after
     * arrangeProperties. loadProperties replaces the whole object; a missing setting file leaves
     * it null, and sendCommand then refuses to send.
     */
    protected static Properties currentprop = null;
    public static Properties propConfig = null;
    
    public static NttNGNHostConfig ngnHostConfig;
    
    /**
     * Compiled by loadProperties. A null pattern means that match method returns false for every
     * address.
     */
    protected static Pattern ptnRemoteIP = null;
    protected static Pattern ptnRemoteIP3PCC = null;
    protected static Pattern ptnRemoteIPMirror = null;

    /**
     * Created in initApp and shared with SipAdminBase so both admin sides use the same mirroring
     * endpoints.
     */
    public static PrimarySite primarysite = null;
    public static SecondarySite secondarysite = null;
    
    /**
     * Both are set by refreshSessionLang during init; slang is the language for getMessage and
     * toFieldStr.
     */
    public UserInfo suser;
    public String slang;
    /**
     * One Timer thread shared by LogDeleteTask, the evaluation StopTimer and the license client
     * set up in initApp.
     */
    public static final Timer timer = new Timer();
    
    /**
     * piPbx and piVm hold the running state for the two services. In memory model 1 both records
     * point to the same service object.
     */
    protected static ProcessInfo piPbx = new ProcessInfo();
    protected static ProcessInfo piVm = new ProcessInfo();

    public static int activeCount = 0;
    
    public boolean bAdmin = false;
    public boolean bCanUpdate = true;

    // For Topic numbers
    public int topic_number = 0;
	/**
	 * Topic numbers identify help or page topics; the values do not follow the order in which the
	 * constants are declared, so compare them by constant, never by range.
	 */
	public static final int TOPIC_UNKNOWN = 0;
    public static final int TOPIC_INVOKER = 5;
    public static final int TOPIC_CALL_STATUS = 10;
    public static final int TOPIC_INPUT_ID = 20;
	public static final int TOPIC_CALL_LOG = 30;
    public static final int TOPIC_MESSAGE = 40;
    public static final int TOPIC_OPTION = 50;
    public static final int TOPIC_PROMPTS = 60;
    public static final int TOPIC_PROMPTS_EDIT = 62;
    public static final int TOPIC_ROUTE = 70;
    public static final int TOPIC_ROUTE_VARIABLES = 330;
    public static final int TOPIC_ROUTE_RUNNING = 80;
    public static final int TOPIC_UPDATE_SOFTWARE = 90;
    public static final int TOPIC_USER = 100;
    public static final int TOPIC_USER_EDIT = 110;
    
    public static final int TOPIC_MANAGE_BACKUP_RESTORE = 340;
    public static final int TOPIC_OPTIONS_ADVANCED = 350;
    public static final int TOPIC_OPTIONS_NOTES = 360;
    public static final int TOPIC_OPTIONS_AUTOSYNC = 370;

    
    public static final int TOPIC_TENANT = 400;
    public static final int TOPIC_TENANT_EDIT = 500;

    /**
     * -1 until initApp reads it; startAll advances it through getNextInstanceId and saves it as
     * pbx.instanceid before each start.
     */
    public static int instanceid = -1;
    public static String workingSessionID = null;
    /**
     * Shared by all sessions; setSessionID reads and increments it while holding the
     * PbxLogin.class lock, so any other writer must take the same lock.
     */
    public static int sessionIdCounter = 1;
    /**
     * Set by Shutdown.cleanup before it stops the services.
     */
    public static boolean bShutdown = false;
    public static boolean TEST_LOG_DELETE = false;
    public static boolean CONVERT_USER_TEST = false;
    /**
     * Keys that loadProperties copies from userconfig.properties into currentprop even though they
     * match none of the copied prefixes.
     */
    public static String[] UPDATE_USER_CONFIG = {"com.galvetix.pbxadmin.web.PbxRoute.PRIORITY_INCREMENT",
            "tenant.new.sciprt", "tenant.new.param", "pbxadmin.autosync.filter", "pbx.set.id", "pbx.set.total"};
    /**
     * Defaults used by arrangeProperties when the matching payload property is empty; it clones
     * them before use, so these arrays are never handed out.
     */
    public static byte[] FW_PAYLOADS = {0};
    public static byte[] VM_PAYLOADS = {0};
    /**
     * Regular expression matched by initializeProcesses against the user agents of registered
     * entries.
     */
    public static String PTN_INOCOVA = "^INOCOVA.*";
    /**
     * In memory model 1, true runs MiniService inside this JVM; false starts it as a separate java
     * process.
     */
    public static boolean M1_INPROCESS = true;
    /**
     * 86,400,000 ms (one day), added beyond RECORD_DELETE_AFTER days when LogDeleteTask computes
     * the global recording cutoff.
     */
    public static long REC_DELETE_LAG = 86400000L;
    protected static String prev_pid = "";
    public static String WAV_MIMETYPE = "audio/x-wav";
    /**
     * Page type values 0, 1 and 2.
     */
    public static final short PAGETYPE_SA = 0;
    public static final short PAGETYPE_ADMIN = 1;
    public static final short PAGETYPE_USER = 2;
    /**
     * Cache of login.properties held by getLoginTypeInfo; fLoginInfo is built on first use and
     * loginTypeInfo is dropped when the file's timestamp changes.
     */
    protected static LoginTypeInfo loginTypeInfo = null;
    protected static File fLoginInfo = null;

    public static String dojoExt() {
        return SipAdminBase.dojoExt();
    }
    
    /**
     * Derived from rootPath() by StringUtil.getLeftLastOf with the "/webapps" marker; initApp
     * appends "/common" to this to get commonPath().
     */
    public static String getApachePath() {
        return StringUtil.getLeftLastOf(rootPath(), "/webapps");
    }
    
    public static String getWebAppsPath() {
        return StringUtil.getLeftLastOf(rootPath(), "/");
    }
    
    public static String commonPath() {
    	return strCommonPath;
    }

    /**
     * True unless a "build" directory exists under rootPath(); any other state, including a
     * missing root, allows updates.
     */
    public static boolean canUpdateSystem() {
        boolean b = true;
        File file = new File(rootPath() + "/build");

        b = !file.isDirectory();

        return b;
    }

    /**
     * Looks up the key in slang, which init sets through refreshSessionLang, so pages should call
     * the message getters below only after init.
     */
    public String getMessage(String key) {
        return UserManager.getMessage(key, slang);
    }

    public String CONFIG_FILE_READ_ERROR() {
        return getMessage("com.galvetix.pbxadmin.PbxAdminBase.CONFIG_FILE_READ_ERROR");
    }

    public String STR_FILE_WRITE_ERROR() {
        return getMessage("com.galvetix.pbxadmin.PbxAdminBase.STR_FILE_WRITE_ERROR");
    }

    public String EXITSTR_CANNOT_OPEN_PORT() {
        return getMessage("com.galvetix.pbxadmin.PbxAdminBase.EXITSTR_CANNOT_OPEN_PORT");
    }

    public String EXITSTR_OTHER_ERROR() {
        return getMessage("com.galvetix.pbxadmin.PbxAdminBase.EXITSTR_OTHER_ERROR");
    }

    public String CANNOTUPDATE_DEMO() {
        return getMessage("com.galvetix.pbxadmin.PbxAdminBase.CANNOTUPDATE_DEMO");
    }
    
    public String UPDATE_COMPLETED() {
        return getMessage("com.galvetix.pbxadmin.web.PbxUpdate.UPDATE_COMPLETED");
    }

    public String PLS_RESTART() {
        return getMessage("com.galvetix.pbxadmin.web.PbxUpdate.PLS_RESTART");
    }
    
    /**
     * Returns the live currentprop object, not a copy. loadProperties swaps the field for a new
     * object, so a reference held across a reload can go stale.
     */
    public static Properties getPbxProperties() {
    	return currentprop;
    }
    
    @Override
    public Properties getPbxProp() {
		return currentprop;
	}

	@Override
	public Properties getCurrentUserConfigProp() {
		return getCurrentUserConfigProperties();
	}

	public String getMenu(int nType) {
		return "pbx_status";
	}

    /**
     * getUser returns null in this class, so the result is false unless a subclass overrides
     * getUser.
     */
    public boolean hasUserMenu() {
        String user = getUser();
        return user != null && user.length() != 0;
    }

    public String getUser() {
        return null;
    }

    public static boolean matchClientIP(String ip) {
        if (ptnRemoteIP == null)
            return false;
        Matcher matcher = ptnRemoteIP.matcher(ip);
        return matcher.matches();
    }
    
	/**
	 * In tenant mode the pattern comes from the tenant's own 3pcc.remote.ip property and is cached
	 * in um.ptnRemote3PCC; otherwise the global ptnRemoteIP3PCC set by loadProperties from
	 * pbxadmin.3pcc.remote.ip is used.
	 */
	public static boolean matchClientIP3PCC(String ip, String tenant) {
		if (UserManager.TNT) {
			PbxUserManager um = getUserManager(tenant);
			if (um == null)
				return false;
			// compiled lazily from the tenant's property and cached
			Pattern ptn3pcc = um.ptnRemote3PCC;
			if (ptn3pcc == null) {
				// An unknown tenant, or a missing or blank property, gives false.
				String s = um.prop.getProperty("3pcc.remote.ip");
				if (s == null || s.length() == 0)
					return false;
				// The value is trimmed before compiling, so " 10\..* " behaves like "10\..*".
				s = s.trim();
				// A bad expression is logged and gives false; nothing is cached in that case, so
				// the next call compiles it again.
				try {
					ptn3pcc = Pattern.compile(s);
				} catch (Exception e) {
					Dump.out.error("", e);
					return false;
				}
				if (ptn3pcc != null) {
					um.ptnRemote3PCC = ptn3pcc;
				}
			}
			// ptn3pcc is non-null here, since each path that leaves it null has already returned.
			return ptn3pcc.matcher(ip).matches();
		} else {
	        // Outside tenant mode a missing pattern gives false, as in matchClientIP and
	        // matchClientIPMirror.
	        if (ptnRemoteIP3PCC == null)
	            return false;
	        Matcher matcher = ptnRemoteIP3PCC.matcher(ip);
	        return matcher.matches();
		}
    }
    
    public static boolean matchClientIPMirror(String ip) {
    	if (ptnRemoteIPMirror == null) 
    		return false;
        Matcher matcher = ptnRemoteIPMirror.matcher(ip);
        return matcher.matches();
    }

    /**
     * Pings only a service that is marked stopped and has a nonzero error code. A successful ping
     * sets bRunning back to true but leaves errorcode as it was.
     */
    public void checkAlive() {
    	if (! piPbx.bRunning) {
			if (piPbx.errorcode != 0) {
				ping(piPbx);
			}
		}
		if (! piVm.bRunning) {
			if (piVm.errorcode != 0) {
				ping(piVm);
			}
		}
    }
    
    public ProcessInfo getPbxPinfo() {
    	return piPbx;
    }

    public ProcessInfo getVmPinfo() {
    	return piVm;
    }
    
    /**
     * OCD is filled from the license file in initApp, so this is false before initialization.
     */
    public static boolean isSaxa() {
    	return "SX".equals(OCD);
    }

    public void initApp() {
        initApp(false, 0);
    }

    /**
     * The counter is global: the first call stores "1" in the session and leaves the counter at 2,
     * and the next session gets "2".
     */
    public void setSessionID() {

        synchronized (PbxLogin.class) {
            setSessionValue(SESSIONKEY_ID, String.valueOf(sessionIdCounter));
            sessionIdCounter++;
        }
    }

    public String getSessionID() {

        return (String) getSessionValue(SESSIONKEY_ID);
    }

    /**
     * Switch-over hook set on HaActionToPrimary in initApp. Running route properties are rebuilt
     * first so that the "reinit_tenants" command sent next sees them; each write to logout is
     * synchronized on logout because other actions may write to the same stream.
     */
    public static class ToPrimary implements HaActionToPrimary.ToPrimaryInterface {
        @Override
        public void switchToPrimary(Properties prop, PrintStream logout) throws Exception {
            synchronized (logout) {
                logout.println("PBX updates ARS.");
            }
            String ret = PbxRoute.makeAllRunningRouteProperties();
            synchronized (logout) {
                logout.println(ret);
                logout.println("PBX re-initializing.");
            }
            ret = PbxAdminBase.sendCommandToPbx("reinit_tenants", "");
            synchronized (logout) {
                logout.println(ret);
            }
        }
    }

    /**
     * Registered by initApp through setShutdownHook. bShutdown is set before stopAll, and errors
     * from stopAll are logged so PbxPortMap.uninitStatic still runs; a failure to write the final
     * log line is ignored.
     */
    static class Shutdown implements Bean.ShutdownHook {
        @Override
        public void cleanup() {
            try {
                // Phones are not notified during shutdown: stopAll(false) sends the shutdown
                // command without the wait option.
                bShutdown = true;
                stopAll(false);
            } catch (Exception e) {
                Dump.out.error("", e);
            }
            PbxPortMap.uninitStatic();
            try {
                SystemLog.out.info(SystemLog.WEBSERVER_TERMINATED);
            } catch (Exception e) {
            }
        }
    }

    /**
     * One-time static setup for the whole web application: configuration, license fields,
     * settings, tenant managers, management and log channels, mirroring, and optional auto start.
     * Later calls return at once.
     */
    public void initApp(boolean bMultiPbx, int number) {
        // Fast path without the lock; the same check is repeated inside the lock.
        if (bInit) {
            return;
        }
        try {
            PbxAdminBase.bMultiPbx = bMultiPbx;
            PBX_NUMBER = number;
            // After an update is marked in this system property, initialization is skipped, so
            // nothing starts until the server is restarted.
            if ("software.updated".equals(System.getProperty(getAppName() + ".process.status"))) {
                return;
            }
            synchronized (PbxAdminBase.class) {
                if (bInit) {
                    return;
                }
                // bInit is set before the work starts, so a failure part way through still blocks
                // a second attempt; the catch below returns with systemmessage set.
                bInit = true;
                // A JVM-wide system property keyed on rootPath() marks this web app as set up; a
                // second copy at the same root path in the same JVM returns here.
                String tomcatPidLockKey = "brekekepbx--" + rootPath();
                if (System.getProperty(tomcatPidLockKey) != null) {
                    return;
                }
                // warn when not running on an Oracle (Sun) JVM
                String vendor = System.getProperty("java.vm.vendor");
                // Only sets a one-time warning; initialization goes on whatever the JVM vendor is.
                if (vendor == null || (!vendor.startsWith("Oracle") && !vendor.startsWith("Sun "))) {
                    messageOneTime = "Currently running Java VM is not compatible with this product. Please use Oracle (Sun) Java.";
                }

                System.setProperty(tomcatPidLockKey, tomcatPidLockKey);
                strCommonPath = getApachePath() + "/common";
                boolean hasLicense = false;
                try {
                    SystemLog.out.info(SystemLog.WEBSERVER_START);

                    // config
                    propConfig = PropertiesUtil.loadPropertiesNullIfNotExist(getPbxWorkPath() + "/config.properties");
                    // ex.conf names an extra properties file whose entries override
                    // config.properties. Its path is kept in propConfig so startProcess can pass
                    // it to child processes as -Dex.conf.
                    String exconf = System.getProperty("ex.conf");
                    if (exconf != null) {
                        Properties prop = PropertiesUtil.loadPropertiesNullIfNotExist(exconf);
                        if (prop != null) {
                            if (propConfig == null) {
                                propConfig = prop;
                            } else {
                                propConfig.putAll(prop);
                            }
                        }
                        if (propConfig == null) {
                            propConfig = new Properties();
                        }
                        // An ex.conf key already present in the merged file wins over the system
                        // property.
                        if (propConfig.getProperty("ex.conf") == null) {
                            propConfig.setProperty("ex.conf", exconf);
                        }
                    }
                    if (propConfig != null) {
                        // Expands %WORK_PATH% in values, then copies matching entries into static
                        // fields through ReflectUtil.setStaticField.
                        Util.replaceValueString(propConfig, "%WORK_PATH%", getPbxWorkPath());
                        ReflectUtil.setStaticField(propConfig, true);
                    } else {
                        propConfig = new Properties();
                    }
                    Dirs.init(StringUtilEx.getOne(Dirs.PBX_SETTING_ROOT, getPbxWorkPath()));

                    // UserManager.initStatic needs the PBX work path and the system admin root
                    // folder before any license or user data is read.
                    String sysadmin_root = SipAdminBase.getSysadminRootFolder();
                    UserManager.initStatic(getPbxWorkPath(), sysadmin_root);
                    updateLoginAccountFromVer3_5();
                    PbxPhoneTypeList.checkAndUpdate();

                    // license information
                    Properties pLicense = Util.loadProperties(UserManager.getCFileName());
                    // Values from the license file go through EasyCryptoUtil.dec before use. PN
                    // falls back to a value derived from PDT by StringUtil.replace when the file
                    // has no PN key.
                    PDT = EasyCryptoUtil.dec(pLicense.getProperty("PDT"));
                    PN = pLicense.getProperty("PN");
                    if (PN == null) {
                        PN = StringUtil.replace(PDT, "OnDO ", "");
                    } else {
                        PN = EasyCryptoUtil.dec(PN);
                    }
                    VER = EasyCryptoUtil.dec(pLicense.getProperty("VER"));
                    CRT = EasyCryptoUtil.dec(pLicense.getProperty("CRT"));
                    WST = EasyCryptoUtil.dec(pLicense.getProperty("WST"));
                    OCD = EasyCryptoUtil.dec(pLicense.getProperty("OCD"));
                    // A missing or unreadable MM entry gives 0.
                    UserManager.MM = StringUtil.toShort(pLicense.getProperty("MM"), (short) 0);
                    String sTmp = pLicense.getProperty("LMURL");
                    // The URL and PSN fields keep their defaults unless the license file has a
                    // non-empty value, which is then decrypted.
                    if (sTmp != null && sTmp.length() > 0) {
                        LMURL = EasyCryptoUtil.dec(sTmp);
                    }
                    sTmp = pLicense.getProperty("LMURL2");
                    if (sTmp != null && sTmp.length() > 0) {
                        LMURL2 = EasyCryptoUtil.dec(sTmp);
                    }

                    sTmp = pLicense.getProperty("PSN");
                    if (sTmp != null) {
                        sTmp = sTmp.trim();
                        if (sTmp.length() > 0) {
                            PSN = EasyCryptoUtil.dec(sTmp);
                        }
                    }
                    sTmp = pLicense.getProperty("AUDURL");
                    if (sTmp != null && sTmp.length() > 0) {
                        AutoUpdate.AUDURL = EasyCryptoUtil.dec(sTmp);
                    }
                    sTmp = pLicense.getProperty("URURL");
                    if (sTmp != null && sTmp.length() > 0) {
                        AutoUpdate.URURL = EasyCryptoUtil.dec(sTmp);
                    }
                    // The license file may override the default "en".
                    LANG = pLicense.getProperty("LANG", LANG);

                    // These three values are registered as replacements for message text.
                    HashMap<String, String> hmreplace = new HashMap<String, String>();
                    hmreplace.put("PDT", PDT);
                    hmreplace.put("PN", PN);
                    hmreplace.put("VER", VER);
                    UserManager.setMsgReplaceHash(hmreplace);

                    // load the prop file
                    loadProperties(false);
                    // loadProperties(false) has just filled currentprop without a restart check;
                    // initProperties then applies its settings to static fields, and
                    // PbxRoute.initStatic runs after both because it depends on them.
                    initProperties();
                    PbxRoute.initStatic();

                    // get the instance id
                    if (instanceid < 0) {
                        // Prefers iid.dat (with any pending iid_p.dat promoted into it by
                        // getInstanceId); when neither gives a value, pbx.instanceid from the
                        // settings is used, or 0.
                        instanceid = getInstanceId();
                        if (instanceid < 0) {
                            instanceid = StringUtil.toInt(currentprop.getProperty("pbx.instanceid"), 0);
                        }
                    }
                    // loadProperties sets the same path keys; they are set again here after the
                    // instance id is resolved.
                    currentprop.setProperty("workpath", workPath());
                    currentprop.setProperty("workdir", workPath() + "/pbx");
                    String logpath = getPbxLogDir();
                    currentprop.setProperty("logpath", logpath);

                    // Copies staged update files over the web app before anything else reads the
                    // deployed files.
                    moveUpdateFiles();

                    // The temp directory is emptied at each start, so nothing kept there survives
                    // a restart.
                    ParamUtil.setTempFileDir(UserManager.getTempDir());
                    FileUtil.makeEmptyDir(UserManager.getTempDir());

                    // setEnv gets a merged copy (config values overlaid by settings), so neither
                    // propConfig nor currentprop is changed by it.
                    Properties prop = (Properties) (propConfig.clone());
                    prop.putAll(currentprop);
                    prop.setProperty("process.priority", "0");

                    setEnv(prop);

                    // The PbxBean adapter must be installed before SipAdminBase.initializeAdmins,
                    // which may call back into it.
                    SipAdminBase.pbxBean = new PbxBeanImpl();
                    SipAdminBase.initializeAdmins();
                    // The license client is started before licstatus is built, since LicStatus
                    // reads UserManager.lic.
                    PbxUserManager.initLicense(workPath(), workPath() + "/logs/la.txt", OCD, "", timer, true, VER);
                    // An explicit ACTIVATION_TYPE above 0 wins. Otherwise the type is 1 when
                    // isGalvetix(OCD) is true and 3 when it is false.
                    licstatus = new LicStatus("pbx", UserManager.lic, ACTIVATION_TYPE > 0 ? ACTIVATION_TYPE : UserManager.isGalvetix(OCD)
                            ? (short) 1 : (short) 3);

                    // Builds the tenant managers once; when an auto-restore file is configured and
                    // the restore succeeds, they are rebuilt with forced settings conversion.
                    initUserManager(false);
                    if (propConfig.getProperty("pbx.autorestore.file") != null && ManageUtil.autoRestore(this)) {
                        initUserManager(true);
                    }

                    // The notes directory is created up front so later note writes do not need to
                    // create it.
                    File file = new File(getNotesDir());
                    if (file.isDirectory() == false) {
                        file.mkdirs();
                    }

                    setShutdownHook(new Shutdown());
                    Dump.out.debug("work path :" + workPath());

                    // Read before the management client starts; this value alone decides the
                    // auto-start branch below.
                    hasLicense = UserManager.hasLicense();

                    // A failed management client or log server only sets systemmessage and logs a
                    // fatal line; initialization continues.
                    if (false == initManageClient()) {
                        String reason = "Port is not ready. (" + SipAdminBase.MANAGE_PORT + ")";
                        systemmessage = EXITSTR_OTHER_ERROR() + reason;
                        SystemLog.out.fatal(SystemLog.CRITICAL_ERROR + "(Management Client)");
                    }
                    if (false == initDumpServer()) {
                        systemmessage = EXITSTR_OTHER_ERROR();
                        SystemLog.out.fatal(SystemLog.CRITICAL_ERROR + "(Syslog Server)");
                    }

                    // Runs after the license is known because its values depend on the OEM code
                    // and license flags.
                    updatePropertiesAfterGettingLicense();
                } catch (Exception e) {
                    // Any exception ends initialization here with the stack trace in
                    // systemmessage; since bInit stays true, there is no retry until restart.
                    SystemLog.out.fatal(SystemLog.format(STR_EXITSTR_OTHER_ERROR + " - " + Util.getStackString(e)));
                    systemmessage = EXITSTR_OTHER_ERROR() + "\r\n" + Util.getStackString(e);
                    return;
                }

                // Everything below runs only when the block above succeeded.
                PbxPortMap.initStatic();

                // Multi-PBX mode uses an external SIP server, so the embedded one is not started.
                if (UserManager.isPbxMultiPbx()) {
                    sipserver_inside = false;
                }
                // The primary side serves mirror data from the mirror source directory; the
                // secondary side pulls from pbxadmin.mirror.backup.source when that is set.
                primarysite = new PrimarySite(UserManager.getMirrorSourceWorkDir());
                UserManager.setMirrorUpdateNotifier(primarysite);
                String backupsync_source = currentprop.getProperty("pbxadmin.mirror.backup.source", "");
                secondarysite = new SecondarySite(UserManager.getMirrorBackupWorkDir(), UserManager.getTempDir());
                if (backupsync_source.length() > 0) {
                    secondarysite.setPrimaryURL(backupsync_source);
                }
                // User directory syncing on the secondary side is on only when the value is
                // exactly "true".
                String secondaryUserDir = currentprop.getProperty("pbxadmin.autosync.userdir.enabled");
                SipAdminBase.sipsecondary.setEnabled("true".equals(secondaryUserDir));
                secondarysite.setSecondaryUpadteInterface(new PbxSecondary());
                secondarysite.setSecondaryUpadteInterface(SipAdminBase.sipsecondary);
                secondarysite.setCommandPriority(PbxAutoSync.CMD_PRIORITY);
                // An empty or blank filter leaves the secondary site's default filter.
                String filter = currentprop.getProperty("pbxadmin.autosync.filter", "").trim();
                if (filter.length() > 0) {
                    secondarysite.setFilter(filter);
                }
                // An invalid pattern is ignored silently and leaves the requester pattern null.
                String requesterPatternStr = currentprop.getProperty("pbxadmin.mirror.remote.ipaddr.pattern", "");
                Pattern requesterPattern = null;
                try {
                    if (requesterPatternStr.length() > 0)
                        requesterPattern = Pattern.compile(requesterPatternStr);
                } catch (Exception e) {
                }
                primarysite.setRequesterPattern(requesterPattern);
                PrimaryGetDataBean.setReturnDataInterface(new PbxPrimaryGetData());
                PrimaryGetDataBean.setReturnDataInterface(new SipPrimaryGetData());

                // Both admin sides share these two site objects.
                SipAdminBase.primarysite = primarysite;
                SipAdminBase.secondarysite = secondarysite;

                Manage.initStatic();

                SipAdminBase.initLicenseType();
                // A blank interface name skips the DHCP address update.
                String dhcpInterface = propConfig.getProperty("net.dhcp.interface", "").trim();
                if (dhcpInterface.length() > 0) {
                    SipAdminBase.updateDHCPAddress(dhcpInterface);
                }

                ngnHostConfig = new NttNGNHostConfig();
                // Services start automatically only when com.galvetix.pbx.startup is exactly
                // "auto".
                boolean isAutoStart = "auto".equals(currentprop.getProperty("com.galvetix.pbx.startup"));

                // The gateway setup class is loaded by name through reflection, so it is needed
                // only when GATEWAY is set; a failure is logged and does not stop start-up.
                if (GATEWAY) {
                    try {
                        ReflectUtil.invokeClassMethod("com.galvetix.pbxadmin.gw.GwBase.initStatic");
                    } catch (Exception e) {
                        Dump.out.error("", e);
                    }
                }
                // Without a license nothing is started. With auto start, the embedded SIP server
                // starts first (unless it is external or memory model 1 is used) and then
                // startAll; without it, only the database is prepared (skipped under DEV).
                if (hasLicense) {
                    if (isAutoStart) {
                        if (sipserver_inside && UserManager.memoryModel() != 1) {
                            startSIPServerForPBX();
                        }
                        startAll();
                    } else {
                        if (!DEV) {
                            SipAdminBase.initDatabase();
                        }
                    }
                    // autostart
                    SipAdminBase.autoStartHaManager();
                }

                // Installs the switch-over hook that rebuilds routes and reinitializes tenants
                // when this node becomes primary.
                HaActionToPrimary.secondaction = new ToPrimary();
                dateUtil.toDate(new Date());

                // log cleanup runs every two hours
                LogDeleteTask task = new LogDeleteTask();
                // The first run is after 1 second under TEST_LOG_DELETE, otherwise after 7,200,000
                // ms; later runs follow every 7,200,000 ms.
                timer.schedule(task, (TEST_LOG_DELETE ? 1000 : 1000 * 60 * 60 * 2), 1000 * 60 * 60 * 2);

                // Overrides any hideKeys that loadProperties has already set from
                // userconfig.properties.
                String hidekey = propConfig.getProperty("pbxadmin.hide.keys");
                if (hidekey != null && hidekey.length() > 0) {
                    hideKeys = StringUtil.separateToArrayWithTrim(hidekey, ',');
                }

                taskScheduler=new TaskScheduler();
                taskScheduler.start();
                try {
                    // Sleeps while still holding the class lock, so other initApp callers wait for
                    // SLEEP_INITIALIZED; an interrupt ends the wait early.
                    Thread.sleep(SLEEP_INITIALIZED);
                } catch (Exception e) {
                    return;
                }
            }
        } finally {
            // Runs on every exit, including the early returns above. Until this point property
            // loads use the unlocked read path chosen by UserManager.bNeedLock.
            UserManager.bNeedLock = true;
        }
    }

    /**
     * Looks for libjsig.so only on systems whose os.name does not start with "Windo". Nothing
     * changes if none is found and lib.preload.jsig is unset.
     */
    protected void setEnv(Properties prop) {
        String osname = System.getProperty("os.name");
        // The first five characters decide, so "Windows 10" is skipped and "Linux" is not.
        osname = osname.substring(0, Math.min(osname.length(), 5));
        if (osname.equalsIgnoreCase("Windo")) {
            return;
        }
        // An explicit lib.preload.jsig wins; otherwise each java.library.path entry split on ':'
        // is tried in order. With "/usr/lib:/opt/jre/lib", "/usr/lib/libjsig.so" is checked first,
        // and the first existing file is used.
        String extlibpath = prop.getProperty("lib.preload.jsig");
        if (extlibpath == null) {
            String libpath = System.getProperty("java.library.path");
            String[] libpaths = StringUtil.separateToArray(libpath, ':');
            Dump.out.debug("java.library.path=" + libpath);
            for (int i = 0; i < libpaths.length; i++) {
                String libfile = libpaths[i] + "/libjsig.so";
                if (new File(libfile).isFile()) {
                    extlibpath = libfile;
                    break;
                }
            }
        }
        Dump.out.debug("libjsig=" + extlibpath);
        if (extlibpath != null) {
            prop.setProperty("lib.preload.jsig", extlibpath);
        }
    }

    /**
     * Returns false without a license or when starting throws. In memory model 1 the pbx rule
     * plugin is reinitialized before the server starts.
     */
    public boolean startSIPServerForPBX() {
        if (!UserManager.hasLicense()) {
            return false;
        }
        if (SipAdminBase.memoryModel() == 1) {
            pbx.reinit();
        }
        try {
            return SipAdminBase.startServer();
        } catch (Exception e) {
            Dump.out.error("", e);
            return false;
        }
    }

    /**
     * Order matters: static initialization first, then the session language, then the admin flag.
     * The admin flag is stored in the session so PbxBeanImpl.isTenantAdmin can read it without a
     * page instance.
     */
    @Override
    public void init() {
        super.init();
        initApp(bMultiPbx, PBX_NUMBER);
        refreshSessionLang();
        bAdmin = hasScope("adminscope");
        setSessionValue("^^^^TENANTADMIN", Boolean.valueOf(bAdmin));
        bCanUpdate = hasScope("updatescope");
    }

    public boolean isTenantAdmin() {
        return bAdmin;
    }

    @Override
    public boolean isTenantAdmin(Bean bean) {
        return isTenantAdmin();
    }

    @Override
    protected boolean execMain() throws IOException {
        return execMain(true);
    }

    /**
     * A false return means a redirect or error was already sent, or the base class chose not to
     * render. The order is update notice, openpage redirect, process access check, base
     * processing, and last the license banner.
     */
    protected boolean execMain(boolean bAccessCheck) throws IOException {
        // Once an update is marked, each page shows the completion and restart notice.
        if ("software.updated".equals(System.getProperty(getAppName() + ".process.status"))) {
            systemmessage = UPDATE_COMPLETED() + " " + PLS_RESTART();
        }

        if (!UserManager.bNeedLock) {
            String ssid = getSessionID();
            if (workingSessionID == ssid && ssid != null) {
            }
        }

        // An openpage request jumps straight to the named page. A tenant parameter must pass
        // checkTenantAdminAccess and changeTenant, otherwise 403 is sent; false is returned after
        // go so nothing renders here.
        String openpage = getParam("openpage", null);
        if (openpage != null) {
            String targetTenant = getParam("tenant", null);
            if (targetTenant != null) {
                if (!checkTenantAdminAccess(targetTenant)) {
                    sendError(403);
                    return false;
                }
                if (!changeTenant(targetTenant, this)) {
                    sendError(403);
                    return false;
                }
            }
            removeParam("openpage");
            go(openpage);
            return false;
        }

        // execMain(false) lets a subclass skip checkProcessAccess.
        boolean accessAllowed = true;
        if (bAccessCheck) {
            accessAllowed = checkProcessAccess();
        }
        if (accessAllowed == false) {
            sendError(403);
            return false;
        }

        boolean b = super.execMain();
        // The LAB or DEMO banner is set only when rendering succeeded and no other message is set.
        // PbxIvr pages get none, PbxLogin gets the long text only when licact is false, and other
        // pages get the short text.
        if (b == true && message.length() == 0) {
            if (b && isLabLicense()) {
                if (this instanceof PbxIvr) {
                    //
                } else if (this instanceof PbxLogin) {
                    if (((PbxLogin) this).licact == false) {
                        message = "This is a LAB use license.\nThis license is issued to be used only for internal LAB use by the organization to whom it has been issued, and not for any other purposes.";
                    }
                } else {
                    message = "This is a LAB use license.";
                }
            } else if (b && isDemoLicense()) {
                if (this instanceof PbxIvr) {
                    //
                } else if (this instanceof PbxLogin) {
                    if (((PbxLogin) this).licact == false) {
                        message = "This is a DEMO use license.\nThis license is issued to be used only for demonstration use of this sofware by the organization to whom it has been issued, and not for any other purposes.";
                    }
                } else {
                    message = "This is a DEMO use license.";
                }
            }
        }
        return b;
    }

    /**
     * Fills suser and slang together; slang is never null afterwards.
     */
    protected void refreshSessionLang() {
        StringBuilder sbLang = new StringBuilder();
        suser = getSessionLangWithUserInfoStatic(this, sbLang);
        slang = sbLang.toString();
    }

    /**
     * An SA session looks up the SA account by session user name. Any other session uses the
     * session user of its tenant and falls back to the SA account. A null or empty language gives
     * UserInfo.DEFAULT_LANGUAGE, so sbLang always gets a value.
     */
    private static UserInfo getSessionLangWithUserInfoStatic(Bean bean, StringBuilder sbLang) {
        String lang;

        UserInfo ui = null;
        if (isSAStatic(bean)) {
            String user = (String) bean.getSessionValue("^^^USERNAME");
            try {
                ui = PbxUserManager.getSAInfo(user);
            } catch (Exception e) {
                Dump.out.error("", e);
            }
        } else {
            ui = getSessionUserInfoStatic(bean);
            if (ui == null) {
                try {
                    ui = PbxUserManager.getSAInfo();
                } catch (Exception e) {
                    Dump.out.error("", e);
                }
            }
        }
        if (ui == null) {
            lang = UserInfo.DEFAULT_LANGUAGE;
        } else {
            lang = ui.getLanguage();
            if (lang == null || lang.length() == 0) {
                lang = UserInfo.DEFAULT_LANGUAGE;
            }
        }
        sbLang.append(lang);
        return ui;
    }

    private static String getSessionLangStatic(Bean bean) {
        StringBuilder sb = new StringBuilder();
        getSessionLangWithUserInfoStatic(bean, sb);
        return sb.toString();
    }

    /**
     * Shares the socket cache and management client of SipAdminBase. When msc is null it returns
     * false before rbm is created.
     */
    private static boolean initManageClient() {
        dc = SipAdminBase.dc;
        msc = SipAdminBase.msc;
        if(msc == null) {
            return false;
        }
        rbm = new RegistrarBoardManager();
        msc.setSubscribeEventListener(rbm);
        return true;
    }

    /**
     * Orders managers by tenant name ignoring case, so "Sales" and "sales" compare equal and "b"
     * sorts after "A".
     */
    public static class PbxUserManagerSorter implements Comparator {
    	public PbxUserManagerSorter() {
    	}

    	public int compare(Object o1, Object o2) throws IllegalArgumentException {
    		return ((UserManager) o1).tenant.toLowerCase().compareTo(((UserManager) o2).tenant.toLowerCase());
    	}
    }

	// -------------------------------------------------------------
	private static boolean initDumpServer() {
		// Tries LOG_PORT up to LOG_PORT + 299 (9980 to 10279 with the default) and keeps the first
		// port that binds; false only when all 300 fail.
		for (int i = LOG_PORT; i < LOG_PORT + 300; ++i) {
			try {
				// Each logged event is passed on to the base class first. A message starting with
				// the over-concurrency marker raises alert 11, and one starting with the recording
				// marker raises alert 12; the first prefix is tested first.
				new DumpServer(i, SystemLog.out) {
					public void logEvent(org.apache.log4j.spi.LoggingEvent event) {
						super.logEvent(event);
						
						String resMsg = String.valueOf( event.getMessage() );
						if( resMsg.startsWith(com.galvetix.pbx.SystemLog.OVER_MAX_CONCURRENT) ) {
							SipAdminBase.alert( 11, resMsg );
						}
						else if( resMsg.startsWith(com.galvetix.pbx.SystemLog.OVER_MAX_CONCURRENT_RECORDING) ) {
							SipAdminBase.alert( 12, resMsg );
						}
					}
				};
				// Recorded so arrangeProperties can pass the actual port to the services as
				// admin.logserver.port.
				LOG_PORT = i;
				return true;
			}
			catch (Exception e) {
				// port in use, try the next one
			}
		}
		return false;
	}

	
	/**
	 * Rebuilds one tenant's manager from disk and recomputes the license note. In single-tenant
	 * mode the argument is ignored and umDefault is rebuilt.
	 */
	public static PbxUserManager refreshUserManager( String strTenant ) // can be null
	{
		if( !UserManager.TNT )
		{
			umDefault = new PbxUserManager( UserManager.SINGLE_TENANT, currentprop );
			umDefault.initInstance();
			int u = umDefault.getMaxTenantUserCount();
			int s = umDefault.getMaxTenantSessionCount();
			// Note format for one manager: 10 users and 4 sessions give "{u:10,4}".
			UserManager.lic.setNote( "{u:"+u+","+s+"}" );
			return umDefault;
		}

		// Null or empty tenant names are ignored in tenant mode.
		if( strTenant==null || strTenant.length()==0 ) return null;

		java.io.File f = new java.io.File( Dirs.PBX_SETTING_ROOT + "/tenant" );
		if( !f.isDirectory() ) f.mkdirs();
		f = new java.io.File( f.getAbsolutePath()+'/'+strTenant );
		// A tenant whose directory or tenant.properties is missing is removed from the list and
		// from disk, with the change notified, and null is returned.
		if( !f.isDirectory() )
		{
			deleteTenant( strTenant );
			return null;
		}

		if( false==UserManager.faccess.exists( f.getAbsolutePath()+"/tenant.properties" ) )
		{
			deleteTenant( strTenant );
			return null;
		}

		// The new manager is built outside the list lock; only the swap into the list is locked.
		PbxUserManager tum = new PbxUserManager( strTenant, currentprop );
		tum.initInstance();

		synchronized( alUserManager )
		{
			boolean done = false;
			// Matching here is case-sensitive, unlike getUserManager. An existing entry is
			// replaced in place, which keeps the sort order; a new one is appended and the list is
			// sorted again.
			for( int i=0; i<alUserManager.size(); i++ )
				if( strTenant.equals(((UserManager)alUserManager.get(i)).tenant) )
				{
					alUserManager.set( i, tum );
					done = true;
				}
			if( !done )
			{
				alUserManager.add( tum );
				Collections.sort( alUserManager, new PbxUserManagerSorter() );
			}

			// Totals cover all tenants: managers with 10 users / 4 sessions and 5 users / 2
			// sessions give "{u:15,6}".
			int u = 0;
			int s = 0;
			for( int i=0; i<alUserManager.size(); i++ )
			{
				UserManager um = (UserManager)alUserManager.get(i);
				u += um.getMaxTenantUserCount();
				s += um.getMaxTenantSessionCount();
			}
			UserManager.lic.setNote( "{u:"+u+","+s+"}" );
		}
		return tum;
	}

	/**
	 * if strTenant owner is not found, RETURN NULL
	 */
	static public PbxUserManager getUserManager( String strTenant )
	{
		// Single-tenant mode returns umDefault for any name. Otherwise a linear scan compares
		// names ignoring case, so "Sales" finds the "sales" tenant.
		if( !UserManager.TNT ) return umDefault;
		if( strTenant==null || strTenant.length()==0 ) return null;

		PbxUserManager um =null;
		synchronized( alUserManager )
		{
			for( int i=0; i<alUserManager.size(); i++ )
			{
				um = (PbxUserManager)alUserManager.get(i);
				if( strTenant.equalsIgnoreCase(um.tenant) ) return um;
			}
		}
		return null;
	}

	/**
	 * Full reload of tenant data from disk. Order: settings reload, route migration, option code,
	 * managers, numbering manager, then one-time conversions whose flags are saved so they do not
	 * repeat.
	 */
	static public void initUserManager( boolean bForceConvert )
	{
		long lStart = System.currentTimeMillis();
		// loadProperties() checks for restart; the managers below are built from the fresh
		// currentprop.
		loadProperties();
		// Route files are migrated before any manager reads them.
		updateFromOldVersion();
		SipAdminBase.pbxoptions = UserManager.getOptionCode();

		if( !UserManager.TNT )
		{
			umDefault = new PbxUserManager( UserManager.SINGLE_TENANT, currentprop );
			umDefault.initInstance();
			int u = umDefault.getMaxTenantUserCount();
			UserManager.lic.setNote( "{u:"+u+"}" );
		}
		else
		{
			synchronized( alUserManager )
			{
				// The list is cleared and refilled under its lock, so readers never see a
				// half-built list. A directory counts as a tenant only when it holds a
				// tenant.properties file.
				alUserManager.clear();
				File f = new File( Dirs.PBX_SETTING_ROOT + "/tenant" );
				if( !f.isDirectory() ) f.mkdirs();
				File[] files = f.listFiles();
				if( files!=null )
				{
					for( int i=0; i<files.length; i++ )
					{
						if( files[i].isDirectory() && new File( files[i].getAbsolutePath()+"/tenant.properties" ).isFile() )
						{
							PbxUserManager tum = new PbxUserManager( files[i].getName(), currentprop );
							tum.initInstance();
							alUserManager.add( tum );
						}
					}
				}
				Collections.sort( alUserManager, new PbxUserManagerSorter() );

				int u = 0;
				for( int i=0; i<alUserManager.size(); i++ )
					u += ((PbxUserManager)alUserManager.get(i)).getMaxTenantUserCount();
				// Unlike refreshUserManager, this note carries the user total only: 10 + 5 users
				// give "{u:15}".
				UserManager.lic.setNote( "{u:"+u+"}" );
			}
		}
		if( Dump.DEBUG ) Dump.out.debug( "PbxAdminBase.initUserManager() 1:"+(System.currentTimeMillis()-lStart) );

		// The numbering manager is created after the tenant managers.
		nm = NumberingManager.newInstance( currentprop );
		if( Dump.DEBUG ) Dump.out.debug( "PbxAdminBase.initUserManager() 2:"+(System.currentTimeMillis()-lStart) );

		// convert the user settings when forced or when the stored settings version is not "3"
		if( bForceConvert || !"3".equals( currentprop.getProperty( "ver" ) ) )
		{
			// Each manager converts its own users, and in tenant mode the SA account is converted
			// as well; bConverted records whether any conversion happened.
			PbxUserManager[] ums = getUserManagers();
			boolean bConverted = false;
			for( int i=0; i<ums.length; i++ )
			{
				if( ums[i].updateFromOldVersion() ) bConverted = true;
			}
			if( UserManager.TNT )
			{
				try
				{
					UserInfo saInfo = PbxUserManager.getSAInfo();
					if( saInfo!=null && PbxUserManager.updateFromOldVersion( null, saInfo ) ) bConverted = true;
				}
				catch( Exception e )
				{
					Dump.out.error( "", e );
				}
			}

			// Stamps ver=3 so this block does not run again. Each useracc key keeps its current
			// value, or defaults to "1" (the class list defaults to three class names).
			// saveOptionsProperties also reloads currentprop.
			Properties prop = new Properties();
			prop.setProperty( "ver", "3" );
			prop.setProperty( "useracc.defaultpickup", currentprop.getProperty( "useracc.defaultpickup", "1" ) );
			prop.setProperty( "useracc.recording", currentprop.getProperty( "useracc.recording", "1" ) );
			prop.setProperty( "useracc.recording.pattern", currentprop.getProperty( "useracc.recording.pattern", "1" ) );
			prop.setProperty( "useracc.canjoin", currentprop.getProperty( "useracc.canjoin", "1" ) );
			prop.setProperty( "useracc.allowjoin", currentprop.getProperty( "useracc.allowjoin", "1" ) );
			prop.setProperty( "useracc.aotomonitor", currentprop.getProperty( "useracc.aotomonitor", "1" ) );
			prop.setProperty( "useracc.maxsessioncount", currentprop.getProperty( "useracc.maxsessioncount", "1" ) );
			prop.setProperty( "useracc.resourcemap", currentprop.getProperty( "useracc.resourcemap", "1" ) );
			prop.setProperty( "useracc.userclass", currentprop.getProperty( "useracc.userclass", "1" ) );
			prop.setProperty( "useracc.userclass.options", currentprop.getProperty( "useracc.userclass.options", "Class 1\nClass 2\nClass 3" ) );
			saveOptionsProperties( prop );

			// Only when something actually changed does the next page show the converted notice.
			if( bConverted ) messageOneTime = "com.galvetix.pbxadmin.PbxAdminBase.SETTINGS_CONVERTED";
		}

		// Note file names are encoded once; the flag saved afterwards stops later runs from
		// encoding them again.
		if( false=="true".equals( currentprop.getProperty( "pbx.note.filename.encoded" ) ) )
		{
			NoteUtils.encodeFileNamesForAll( UserManager.TNT ? getAllTenantStatic() : null );
			Properties prop = new Properties();
			prop.setProperty( "pbx.note.filename.encoded", "true" );
			saveOptionsProperties( prop );
		}

		// Test hook limited to one fixed tenant and user.
		if( CONVERT_USER_TEST )
		{
			PbxUserManager um = getUserManager( "aaaa" );
			if( um!=null )
			{
				UserInfo info = um.getUserInfo( "11" );
				if( info!=null ) PbxUserManager.updateFromOldVersion( um, info );
			}
		}
		if( Dump.DEBUG ) Dump.out.debug( "PbxAdminBase.initManager() 3:"+(System.currentTimeMillis()-lStart) );
	}

	
	static public void deleteTenant( String strTenant )
	{
		deleteTenant( strTenant, true );
	}

	/**
	 * Removes a tenant's manager and directory. It does nothing in single-tenant mode, for an
	 * empty name, or when no manager has exactly this name.
	 */
	static public void deleteTenant( String strTenant, boolean bReboot )
	{
		if( !UserManager.TNT || strTenant.length()==0 ) return;

		PbxUserManager um = null;
		// um is reset to null after each non-matching entry, so it is null after the loop unless a
		// match was removed.
		synchronized( alUserManager )
		{
			for( int i=0; i<alUserManager.size(); i++ )
			{
				um = (PbxUserManager)alUserManager.get(i);
				if( strTenant.equals( um.tenant ) )
				{
					alUserManager.remove(i);
					break;
				}
				um = null;
			}
			if( um==null ) return;

			// The directory is deleted while the list lock is still held, so a parallel newTenant
			// for the same name cannot create it in between.
			FileUtil.deleteDirOrFile( um.strTenantDir );
		}
		nm.refresh( strTenant );

		// bReboot false skips the "d-t," change notice.
		if( bReboot ) UserManager.updatedNotify( "d-t,"+strTenant );
	}

	/**
	 * Result codes: 0 on success; -1 in single-tenant mode, for an empty name, or when
	 * tenant.properties cannot be written; -2 when the tenant already exists.
	 */
	static public short newTenant( String strTenant )
	{
		if( !UserManager.TNT || strTenant.length()==0 ) return -1;
		// Names are stored in lower case: "Sales" becomes "sales".
		strTenant = strTenant.toLowerCase().trim();

		// The existence check and the insert run under one lock, so two requests for the same name
		// cannot both succeed.
		synchronized( alUserManager )
		{
			PbxUserManager um = getUserManager( strTenant );
			if( um!=null ) return -2;

			String strDir = UserManager.getSettingRootDir()+"/tenant/"+strTenant;
			(new java.io.File(strDir)).mkdirs();

			// The new tenant starts from the defaults, including any default.tenant.* overrides.
			Properties prop = getTenantDefaultProperties();
			boolean bOK = false;
			try
			{
				bOK = UserManager.faccess.saveProperties( strDir+"/tenant.properties", prop, "", true );
			}
			catch( IOException ioe )
			{
				Dump.out.error("", ioe );
			}

			if( !bOK )
			{
				Dump.out.error("could not create tenant.properties :"+strDir+"/tenant.properties" );
				return -1;
			}

			um = new PbxUserManager( strTenant, currentprop );
			um.initInstance();
			alUserManager.add( um );
			Collections.sort( alUserManager, new PbxUserManagerSorter() );
		}
		// The change is announced only after the manager is in the list.
		UserManager.updatedNotify( "u-t,"+strTenant );
		return 0;
	}

	/**
	 * Writes each entry's pnumber list, joined with ",", back to its user and then sends the
	 * update for that user.
	 */
	static public void deletePnumbers( List alpnumbers_user )
	{
		// The flag only chooses which save method runs; both loops do the same work.
		if( UserInfo.USERPROP_MAKESURE_UPDATE_MODIFIEDTIME )
		{
			for( int i=0; i<alpnumbers_user.size(); i++ )
			{
				NumberingManager.PTU pfu = (NumberingManager.PTU)alpnumbers_user.get(i);
				PbxUserManager um = getUserManager( pfu.tenant );
				try{
					// Entries whose tenant has no manager are skipped, and an exception for one
					// entry is logged so the other entries are still written.
					if( um != null )
					{
						UserInfo.savePropertyStaticMakeSureUpdateModifiedTime( um, pfu.user, "pnumber", StringUtil.join( pfu.pnumber, "," ) );
						um.sendUpdatePtn( pfu.user );
					}
				}
				catch( Exception e )
				{
					Dump.out.error( "", e );
				}
			}
		}
		else
		{
			for( int i=0; i<alpnumbers_user.size(); i++ )
			{
				NumberingManager.PTU pfu = (NumberingManager.PTU)alpnumbers_user.get(i);
				PbxUserManager um = getUserManager( pfu.tenant );
				try{
					if( um != null )
					{
						UserInfo.savePropertyStatic( um, pfu.user, "pnumber", StringUtil.join( pfu.pnumber, "," ) );
						um.sendUpdatePtn( pfu.user );
					}
				}
				catch( Exception e )
				{
					Dump.out.error( "", e );
				}
			}
		}
	}


	// -------------------------------------------------------------
	public static Properties getTenantDefaultProperties()
	{
		// Fixed defaults for a new tenant; limits of "0" come first.
		Properties prop = new Properties();
		prop.setProperty("desc", "New Tenant" );
		prop.setProperty("tenantid", "0" );
		prop.setProperty("maxagents", "0" );
		prop.setProperty("maxusers", "0" );
		prop.setProperty("maxsessions", "0" );
		prop.setProperty("maxrecordingsessions", "10" );
		prop.setProperty("g729license", "0" );
		// default.tenant.* entries from currentprop, then from userconfig.properties, are applied
		// after the fixed values.
		PropertiesUtil.putPrefixEntries(prop, currentprop, "default.tenant.", true );
		try{
			Properties propTemp = null;
			// The unlocked read is used until initApp sets bNeedLock.
			if( UserManager.bNeedLock )
				propTemp = UserManager.faccess.loadPropertiesNullIfNotExist(getUserConfigPropertiesFileName());
			else
				propTemp = UserManager.faccess.dartyReadPropertiesNullIfNotExist(getUserConfigPropertiesFileName());
			// A missing or unreadable userconfig file leaves the defaults as they are.
			if( propTemp!=null ) PropertiesUtil.putPrefixEntries(prop, propTemp, "default.tenant.", true );
		}
		catch( Exception e )
		{
			// the user config defaults are optional
		}
		return prop;


	}

	/**
	 * Allowed tenants only change the _prtenant parameter; the session tenant stays as it was.
	 */
	public boolean changeTenant(String newTenant, Bean mw) {
		if( !checkTenantAdminAccess(newTenant) )
			return false;
		setProcessTenantParam( newTenant );
		return true;
	}

	public String getMessage( String key, Bean bean ) {
		return getMessageStatic( key, bean );
	}

	
	private static String getMessageStatic( String key, Bean bean ) {
		return UserManager.getMessage( key, getSessionLangStatic( bean ) );
	}

	public boolean isMT() {
		return UserManager.TNT;
	}

	/**
	 * G types report PN alone; D types add "/" and VER, giving "PN/VER"; other types give null.
	 * PbxBeanImpl's version can use route.d.ver in place of VER.
	 */
	public String getProductNameInSIP()
	{
		if( UserManager.ARS_TYPE_G )
		{
			return PN;
		}
		if( UserManager.ARS_TYPE_D )
		{
			return PN+"/"+VER;
		}
		return null;
	}

	public boolean enabledIVR() {
		return UserManager.IVR_DESIGNER;
	}

	public String[] getAllTenant() {
		return getAllTenantStatic();
	}

	/**
	 * Single-tenant mode yields the one fixed tenant name; in tenant mode names come from a
	 * snapshot of the sorted manager list.
	 */
	public static String[] getAllTenantStatic() {
		if( !UserManager.TNT )
		{
			return new String[]{UserManager.SINGLE_TENANT};
		}
		PbxUserManager[] pbxum = getUserManagers();
		String[] tenants = new String[pbxum.length];
		for( int i=0; i<tenants.length; i++ )
		{
			tenants[i] = pbxum[i].tenant;
		}
		return tenants;
	}


	/**
	 * Each "out" port is the matching "in" port plus 2: PBX_PORT 6010 gives 6012.
	 */
	public int getPortPbxIn() {
		return com.galvetix.pbx.Setting.PBX_PORT;
	}

	public int getPortPbxOut() {
		return com.galvetix.pbx.Setting.PBX_PORT+2;
	}

	public int getPortMsIn() {
		return com.galvetix.pbx.Setting.MS_PORT;
	}

	public int getPortMsOut() {
		return com.galvetix.pbx.Setting.MS_PORT+2;
	}

	//------------------------------------------

	public boolean pbxPageAccess( SipAdminBase sa ) throws IOException
	{
		// Provisioning downloads always pass; other pages need an SA session. The main SA passes.
		// Any other SA passes only when the menu property for the page group is exactly "0";
		// otherwise the page redirects to the user list and false is returned.
		if( sa instanceof ProvisioningDownload ) return true;

		// check sa
		if( !isSA( sa ) ) return false;

		String strSA = getSessionUser( sa );
		if( UserManager.SA.equals(strSA) ) return true;


		// Menus map to property names: "software" uses menu.maintenance, "tools" uses menu.system,
		// anything else uses menu.sipserver. An unset property counts as "1", which denies access.
		String strPropName = "menu.sipserver";
		String men = sa.getMenu(1);

		if( "status".equals(men) || "sip_blocklist".equals(men) || "provisioning".equals(men) ||
			"redundancy".equals(men) || "tools".equals(men) )
			strPropName = "menu.system";
		else
			if( "start_shutdown".equals(men) || "software".equals(men) || "settings".equals(men) )
				strPropName = "menu.maintenance";

		if( !"0".equals(currentprop.getProperty( strPropName, "1" )) )
		{
			sa.go("pbxadmin.web.PbxUserList");
			return false;
		}

		return true;
	}

	public boolean isSA( Bean b )
	{
		return isSAStatic(b);
	}

	private static boolean isSAStatic( Bean b )
	{
		// Only Boolean.TRUE counts; a missing value or any other object means not SA.
		return Boolean.TRUE.equals( b.getSessionValue("^^^^SA") );
	}

	public void makeRunningPropertiesFile( Properties prop )
	{
		// Applies unless PAL is off or pal.reg.notification is exactly "false". The current
		// registered.class moves to pal.reg.notification.class and the PAL class takes its place;
		// PbxBeanImpl's version does the same with net.registrar.plugins.
		if( UserManager.isPALEnabled() && !"false".equals(currentprop.getProperty( "pal.reg.notification" )) )
		{
			String cls = prop.getProperty( "registered.class" );
			prop.setProperty( "registered.class", "com.galvetix.pbxadmin.management.plugin.RegisteredDBPAL" );

			if( cls != null )
			{
				prop.setProperty( "pal.reg.notification.class", cls );
			}
		}
	}

	/**
	 * Tenant mode uses the SA account's language. Otherwise the process user's language is used,
	 * or the default when that user is unknown; any exception also gives the default.
	 */
	public static String getSaSessionLang(Bean b) {
		try {
			if (UserManager.TNT) {
				return PbxUserManager.getSAInfo().getLanguage();
			} else {
				PbxUserManager um = getUserManager(UserManager.SINGLE_TENANT);
				UserInfo info = um.getUserInfo( PbxAdminBase.getProcessUser(b) );
				if (info == null)
					return UserInfo.DEFAULT_LANGUAGE;
				else
					return info.getLanguage();
			}
		} catch (Exception e) {
			Dump.out.error("",e);
			return UserInfo.DEFAULT_LANGUAGE;
		}
	}

	public String getSessionTenant() {
		return getSessionTenant(this);
	}	

	public String getSessionTenant(Bean bean) {
		return getSessionTenantStatic(bean);
	}	

	public String getSessionUser( Bean bean )
	{
		return getSessionUserStatic( bean );
	}

	private static String getSessionTenantStatic(Bean bean) {
		return (String)bean.getSessionValue("^^^TENANT");
	}

	public PbxUserManager getSessionUserManager() {
		return getSessionUserManagerStatic(this);
	}    	

	/**
	 * Null when the session has no tenant or the tenant has no manager, except in single-tenant
	 * mode, where umDefault is returned.
	 */
	private static PbxUserManager getSessionUserManagerStatic(Bean bean) {
		return getUserManager( getSessionTenantStatic(bean) );
	}

	/**
	 * The process tenant wins when it has a manager; otherwise the session tenant's manager is
	 * used.
	 */
	public PbxUserManager getProcessUserManager() {
		PbxUserManager pbxum = null;
		String tnt = getProcessTenant();
		if( tnt!=null && tnt.length()!=0 ) {
			pbxum = getUserManager(tnt);
		}
		if( pbxum==null ) pbxum = getSessionUserManager();
		return pbxum;
	}

	public UserInfo getSessionUserInfo()
	{
		return getSessionUserInfoStatic(this);
	}

	/**
	 * Null when there is no manager or no user name in the session.
	 */
	private static UserInfo getSessionUserInfoStatic(Bean bean)
	{
		PbxUserManager pbxum = getSessionUserManagerStatic(bean);
		if( pbxum==null ) return null;
		String username = (String)bean.getSessionValue("^^^USERNAME");
		if( username==null ) return null;
		return pbxum.getUserInfo( username );
	}

	/**
	 * Resolves the process user in the process tenant first and falls back to the session user.
	 */
	protected UserInfo getProcessUserInfo()
	{
		UserInfo user = null;
		PbxUserManager pbxum = getProcessUserManager();
		if( pbxum!=null )
		{
			String username = getProcessUser();
			if( username!=null ) user = pbxum.getUserInfo( username );
		}
		if( user==null ) user = getSessionUserInfo();
		return user;
	}



	public boolean isSA() {
		return isSA(this);
	}

	public boolean isTenant() {
		return isTenant(this);
	}

	public boolean isTenant(Bean bean) {
		return SipAdminBase.isTenant(bean, SipAdminBase.pbxBean);
	}

	public String getTenantPath( String tenant ) {
		return getTenantPathStatic( tenant );
	}

	
	/**
	 * Null when the tenant is unknown. In tenant mode this is the tenant's own directory;
	 * otherwise it is the shared setting root.
	 */
	public static String getTenantPathStatic( String tenant )
	{
		UserManager um = getUserManager( tenant );
		if( um == null ) return null;
		if( UserManager.TNT ) {
			return um.strTenantDir;
		}
		else {
			return UserManager.getSettingRootDir();
		}
	}

	/**
	 * Paths below are built from the work path, the setting root or the temp dir; changing one
	 * moves where start-up and the update code look for files.
	 */
	public static String getPbxWorkPath() {
		return workPath() + "/pbx";
	}

	public static String getPbxLogDir()
	{
		return Dirs.PBX_SETTING_ROOT+"/logs";
	}

	public static String getSettingRootDir()
	{
		return Dirs.PBX_SETTING_ROOT;
	}

	public static String getUserConfigPropertiesFileName()
	{
		return Dirs.PBX_SETTING_ROOT + "/userconfig.properties";
	}

	public static String getNotesDir()
	{
		return getSettingRootDir()+"/etc/notes";
	}

	
	public static String getOldVersionUserLicenseFilename() 
	{ 
		return workPath()+"/ulf.dat"; 
	}

	
	public static boolean isVirtualNumberMode()
	{
		return nm.isVirtualNumberMode();
	}

    /**
     * Called by LogDeleteTask when the license stops automatically. It stops the services and the
     * SIP server if they are active, logs errors, and always writes the license-stop line.
     */
    private static void stopByActivationFailure()
    {
        try {
            if (isServiceActive()) {
                stopAll(false);
            }
            if (SipAdminBase.isServerActive()) {
                SipAdminBase.stopServer(false);
            }
        } catch (Exception ex) {
            Dump.out.error("", ex);
        }
        SystemLog.out.fatal(toLogString(SystemLog.LICENSE_STOP));
    }

    /**
     * Route files: route.properties is the oldest format, route2.properties the format the
     * migration saves, and route_r.properties the running form.
     */
    public static String getRouteEditV2Properties()
    {
        return UserManager.getRouteWorkDir() + "/route2.properties";
    }

    public static String getRouteRunningV2Properties()
    {
        return UserManager.getRouteWorkDir() + "/route_r.properties";
    }

    public static String getRouteV1Properties()
    {
        return UserManager.getRouteWorkDir() + "/route.properties";
    }

    public static String getUpdateFileName()
    {
        return getTempDir() + "/update.war";
    }

    public static String getUpdatedFromFileName()
    {
        return getSettingRootDir() + "/updated_info.txt";
    }

    public static String getUploadFileNameWaitForActivating()
    {
        return getTempDir() + "/" + ACTIVATE_FILENAME;
    }

    /**
     * getUpdateTempDir is under the setting root and getOldUpdateTempDir under the work path;
     * moveUpdateFiles applies both.
     */
    protected static String getUpdateTempDir()
    {
        return getSettingRootDir() + //
            "/u";
    }

    protected static String getOldUpdateTempDir()
    {
        return workPath() + //
            "/u";
    }

    public static String getBackupRestoreTempDir()
    {
        return getTempDir() + "/r";
    }

    public static String getZipTempDir()
    {
        return getTempDir() + "/z";
    }

    public static String getTempDir()
    {
        return UserManager.getTempDir().getAbsolutePath();
    }

    private static void updateFromOldVersion()
    {
        updateRoutePropertiesFromOldVersion();
    }

    // replaces every "*.blocksdp" entry with a "*.transsdp" entry (true -> 1, otherwise 0)
    private static void updateTransSdp(Properties prop)
    {
        // New keys go into a separate Properties and are added after the loop, since only
        // iter.remove is allowed while iterating over the entry set. Example:
        // "route0.rule_in0.blocksdp=true" becomes "route0.rule_in0.transsdp=1"; any other value
        // gives 0.
        String property = null;
        Properties adds = new Properties();
        boolean value;
        for (Iterator iter = prop.entrySet().iterator(); iter.hasNext();) {
            java.util.Map.Entry e = (Map.Entry) iter.next();
            String key = (String) e.getKey();
            if (!(key.endsWith(".blocksdp"))) {
                continue;
            }
            property = (String) e.getValue();
            iter.remove();

            value = "true".equals(property);
            adds.setProperty(
                    key.substring(0, key.length()
                            - ".blocksdp".length())
                            + ".transsdp", //
                    String.valueOf(value ? 1 : 0));
        }
        prop.putAll(adds);

    }

    /**
     * Migrates route settings step by step. A route list marked ver 3 is already current. A
     * version 2 file is fixed up and converted. Otherwise version 1 routes are copied into version
     * 2 form, saved, and converted to version 3.
     */
    private static void updateRoutePropertiesFromOldVersion()
    {
        // phase1 make dir
        File dir = new File(UserManager.getRouteSettingsDir());
        // Route settings directory is created first so the later saves have somewhere to go.
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }

        // check route list version
        String v = null;
        // An unreadable route list is treated as not yet at version 3.
        try {
            Properties propRouteNames = Util.loadPropertiesNullIfNotExist(UserManager.getRouteGPropertiesFile() //
                );
            if (propRouteNames != null) {
                v = propRouteNames.getProperty("ver");
            }
        } catch (Exception e) {
        }

        if ("3".equals(v)) {
            return;
        }

        // phase2 check route.properties v2
        Properties propV2 = PropertiesUtil //
            .loadPropertiesNullIfNotExist(getRouteEditV2Properties());
        // route-ver 2 is the usual upgrade case. Any other value with no route.properties means a
        // fresh install: an empty route2.properties is made and the conversion runs on what was
        // loaded.
        if (propV2 != null) {
            v = propV2.getProperty("route-ver");
            if ("2".equals(v)) {
                updateTransSdp(propV2);
                PropertiesUtil.saveProperties(getRouteEditV2Properties(),
                        propV2, "");
                PbxRoute.updateRouteFromV2ToV3(propV2);
                return; //=== normally, it should be here ===//
            } else {
                if (!new File(getRouteV1Properties()).isFile()) {
                    try {
                        new File(getRouteEditV2Properties()).createNewFile();
                    } catch (Exception e) {
                        Dump.out.error("", e);
                    }
                    PbxRoute.updateRouteFromV2ToV3(propV2);
                    return; //=== initial install case ===//
                }
            }
        } else {
            propV2 = new Properties();
        }

        // phase 3 update route from v1 to v2

        Properties propV1 = PropertiesUtil //
            .loadPropertiesNullIfNotExist(getRouteV1Properties());
        // Registration expiry and resend rate come from the global settings (defaults "3600" and
        // "90") and are copied into every migrated route.
        String ua_regist_expires = //
        currentprop.getProperty("ua.regist.expires", "3600");
        String net_register_time_resend_rate = currentprop //
            .getProperty("net.register.time.resend.rate", "90");
        int i = 0;
        // Routes are read as route0, route1 and so on, stopping at the first index with no name,
        // so a gap ends the migration.
        while (updateRoutePropertiesFromOldVersion(i, propV1, propV2, //
            ua_regist_expires, net_register_time_resend_rate)) {
            i++;
        }

        // if nothing exists in route v1 and there is no e.prop then create
        // empty e.prop

        if (propV2.size() == 0) {
            // Nothing to migrate: an empty route2.properties is left so later runs find a file.
            try {
                new File(getRouteEditV2Properties()).createNewFile();
            } catch (Exception e) {
                Dump.out.error("", e);
            }
            return; //=== initail install case ===//
        }

        // save e.prop

        propV2.setProperty("route-ver", //
            "2");
        // The version stamp is set before blocksdp is turned into transsdp and the file is saved;
        // the version 3 conversion runs last on the same object.
        updateTransSdp(propV2);
        PropertiesUtil.saveProperties(getRouteEditV2Properties(), propV2, "");
        PbxRoute.updateRouteFromV2ToV3(propV2);
    }

    /**
     * Copies route i into propV2. Returns false when there is no source or route i has no name,
     * which ends the caller's loop.
     */
    private static boolean updateRoutePropertiesFromOldVersion(int i, //
        Properties prop, Properties propV2, String expire, String rate)
    {
        if (prop == null) {
            return false;
        }

        // if route, don't exist, stop
        String routeName = prop.getProperty("route" + i + ".name");
        if (routeName == null || routeName.length() == 0) {
            return false;
        }

        // 1.route
        // put expire rate
        propV2.setProperty("route" + i + ".expires", expire);
        // Expiry and resend rate are set first; a route key with the same name copied below
        // replaces them.
        propV2.setProperty("route" + i + ".resendrate", rate);

        // put other property except of rule & priority
        java.util.Map.Entry e;
        String key;
        String value;
        for (Iterator iter = prop.entrySet().iterator(); iter.hasNext();) {
            e = (Map.Entry) iter.next();
            key = (String) e.getKey();
            // The trailing dot keeps route1 from picking up route10 keys. Rule and priority keys
            // are rebuilt below instead of copied.
            if (!(key.startsWith("route" + i + "."))) {
                continue;
            }
            if (key.startsWith("route" + i + ".rule")) {
                continue;
            }
            if (key.startsWith("route" + i + ".priority")) {
                continue;
            }
            // The old "disable" key is renamed: "route0.disable=true" becomes
            // "route0.disabled=true".
            if (key.equals("route" + i + ".disable")) {
                value = (String) e.getValue();
                propV2.setProperty("route" + i + ".disabled", value);
            } else {
                value = (String) e.getValue();
                propV2.setProperty(key, value);
            }
        }

        // 2.priority
        int in_index = 0;
        int out_index = 0;
        String property = null;
        // Priorities are read until the first missing or empty direction. "inout" feeds both the
        // in and the out rule lists, each with its own running index.
        for (int j = 0;; j++) {
            // direction
            property = "route" + i + ".priority" + j + ".direction";
            String direction = prop.getProperty(property);
            if (direction == null || direction.length() == 0) {
                break;
            }

            // in rules
            if ("inout".equals(direction) || "in".equals(direction)) {
                // The returned index is the next free rule_in slot, so rules from later priorities
                // are appended after earlier ones.
                in_index = updateRouteOnePriorityPropertiesFromOldVersion(i,
                    j, false, prop, propV2, in_index);
            }

            // out rules
            if ("inout".equals(direction) || "out".equals(direction)) {
                out_index = updateRouteOnePriorityPropertiesFromOldVersion(i,
                    j, true, prop, propV2, out_index);
            }
        }

        return true;
    }

    /**
     * For priority j, copies each rule of the matching direction whose prindex is at most j into
     * the next rule_in or rule_out slot, and returns the next free index. With rules at prindex 0
     * and 1, priority 0 copies the first and priority 1 copies both, so a rule is copied once per
     * priority it qualifies for.
     */
    private static int updateRouteOnePriorityPropertiesFromOldVersion(int i,
        int j, boolean isout, Properties prop, Properties propV2, int index)
    {
        String property;
        // priority
        String priority = //
        prop.getProperty("route" + i + ".priority" + j + ".priority");
        String maxlines = //
        prop.getProperty("route" + i + ".priority" + j + ".maxlines");
        String direction;
        // rule of priority
        for (int j2 = 0;; j2++) {
            // Rules are read until the first rule index without a direction key.
            property = "route" + i + ".rule" + j2 + ".direction";
            direction = prop.getProperty(property);
            if (direction == null) {
                break;
            }

            // A missing prindex counts as 0, which qualifies the rule for every priority.
            if (!isout && "in".equals(direction)) {
                int prindex = StringUtil.toInt( //
                    prop.getProperty("route" + i + ".rule" + j2 + ".prindex"), 0);
                if (prindex <= j) {
                    propV2.setProperty("route" + i //
                        + ".rule_in" + (index) + ".priority", priority);
                    propV2.setProperty("route" + i //
                        + ".rule_in" + (index) + ".maxlines", maxlines);
                    propV2.setProperty("route" + i //
                        + ".rule_in" + (index) + ".matchfrom", prop //
                        .getProperty("route" + i + ".rule" + j2 //
                            + ".matchfrom", ""));
                    propV2.setProperty("route" + i //
                        + ".rule_in" + (index) + ".matchto", prop //
                        .getProperty("route" + i + ".rule" + j2 //
                            + ".matchto", ""));
                    propV2.setProperty("route" + i //
                        + ".rule_in" + (index) + ".deployfrom", prop //
                        .getProperty("route" + i + ".rule" + j2 //
                            + ".deployfrom", ""));
                    propV2.setProperty("route" + i //
                        + ".rule_in" + (index) + ".deployto", prop //
                        .getProperty("route" + i + ".rule" + j2 //
                            + ".deployto", ""));
                    propV2.setProperty("route" + i //
                        + ".rule_in" + (index) + ".rtprelay", prop //
                        .getProperty("route" + i + ".rule" + j2 //
                            + ".rtprelay", ""));
                    propV2.setProperty("route" + i //
                        + ".rule_in" + (index) + ".blockinfo", prop //
                        .getProperty("route" + i + ".rule" + j2 //
                            + ".blockinfo", ""));
                    // The old ringing180 value is stored under blocksdp for inbound rules;
                    // updateTransSdp later turns that key into transsdp.
                    propV2.setProperty("route" + i //
                        + ".rule_in" + (index) + ".blocksdp", prop //
                        .getProperty("route" + i + ".rule" + j2 //
                            + ".ringing180", ""));
                    index++;
                }
            } else if (isout && "out".equals(direction)) {
                int prindex = StringUtil.toInt( //
                    prop.getProperty("route" + i + ".rule" + j2 + ".prindex"), 0);
                if (prindex <= j) {
                    propV2.setProperty("route" + i //
                        + ".rule_out" + (index) + ".priority", priority);
                    propV2.setProperty("route" + i //
                        + ".rule_out" + (index) + ".maxlines", maxlines);
                    propV2.setProperty("route" + i //
                        + ".rule_out" + (index) + ".matchfrom", prop //
                        .getProperty("route" + i + ".rule" + j2 //
                            + ".matchfrom", ""));
                    propV2.setProperty("route" + i //
                        + ".rule_out" + (index) + ".matchto", prop //
                        .getProperty("route" + i + ".rule" + j2 //
                            + ".matchto", ""));
                    propV2.setProperty("route" + i //
                        + ".rule_out" + (index) + ".deployfrom", prop //
                        .getProperty("route" + i + ".rule" + j2 //
                            + ".deployfrom", ""));
                    propV2.setProperty("route" + i //
                        + ".rule_out" + (index) + ".deployto", prop //
                        .getProperty("route" + i + ".rule" + j2 //
                            + ".deployto", ""));
                    propV2.setProperty("route" + i //
                        + ".rule_out" + (index) + ".deploydtmf", prop //
                        .getProperty("route" + i + ".rule" + j2 //
                            + ".deploydtmf", ""));
                    propV2.setProperty("route" + i //
                        + ".rule_out" + (index) + ".rtprelay", prop //
                        .getProperty("route" + i + ".rule" + j2 //
                            + ".rtprelay", ""));
                    propV2.setProperty("route" + i //
                        + ".rule_out" + (index) + ".blockinfo", prop //
                        .getProperty("route" + i + ".rule" + j2 //
                            + ".blockinfo", ""));
                    index++;
                }
            }
        }
        // Out rules copy deploydtmf and have no blocksdp entry, unlike in rules.
        return index;
    }

    protected Properties getTenantInfoTemplateProperties( //
        String TENANT_ID, boolean multitenant)
    {
        Properties prop = null;

        // Single-tenant mode returns null without reading anything.
        if (multitenant) {
            prop = PropertiesUtil.loadPropertiesNullIfNotExist(getPbxWorkPath() //
                + "/" + TENANT_ID //
                + "/ui/tenanttmpl_" + TENANT_ID + ".properties");

            // Template file values come first; tenant-specific then common prefixed entries from
            // userconfig.properties are merged in by putPrefixEntries.
            Properties p_pbx_cmn = getCurrentUserConfigProp();
            // tenant.template.TENANT_ID.XXX
            PropertiesUtil.putPrefixEntries(prop, p_pbx_cmn, //
                "tenant.template." + TENANT_ID + ".", //
                true, false);

            // tenant.template.common.XXX
            PropertiesUtil.putPrefixEntries(prop, p_pbx_cmn, //
                "tenant.template.common.", //
                true, false);
        }

        return prop;
    }

    protected Properties getUserInfoTemplateProperties( //
        UserManager access, String TENANT_ID, boolean multitenant, //
        String prefix, String exprefix)
    {
        String management_filename;
        // The file and key stem join prefix and exprefix with "_": prefix "useracc", exprefix "x"
        // and tenant "t1" read "<pbx work>/t1/ui/useracc_x_t1.properties" and merge keys under
        // "useracc_x.template.t1." and then "useracc_x.template.common.".
        if (exprefix != null && exprefix.length() != 0) {
            management_filename = prefix + '_' + exprefix;
        } else {
            management_filename = prefix;
        }

        Properties e_tmpl = //
        PropertiesUtil.loadPropertiesNullIfNotExist(getPbxWorkPath() //
            + "/" + TENANT_ID //
            + "/ui/" + management_filename //
            + '_' + TENANT_ID + ".properties");

        Properties p_pbx_cmn = getCurrentUserConfigProp();

        // prefix
        PropertiesUtil.putPrefixEntries( //
            e_tmpl, p_pbx_cmn, //
            management_filename + ".template." + TENANT_ID + ".", //
            true, false);

        // common
        PropertiesUtil.putPrefixEntries( //
            e_tmpl, p_pbx_cmn, //
            management_filename + ".template.common.", //
            true, false);

        return e_tmpl;
    }

    /**
     * With tenant "t1" the three names below are "<pbx work>/t1/ui/settingtmpl_t1.properties",
     * ".../useracc_t1.properties" and ".../userfiles_t1.properties".
     */
    protected static String getSettingTemplateFileName(String TENANT_ID)
    {
        return getPbxWorkPath() + "/" + TENANT_ID + "/ui" //
            + "/settingtmpl_" + TENANT_ID + ".properties";
    }

    protected static String getUserAccessTemplateFileName(String TENANT_ID)
    {
        return getPbxWorkPath() + "/" + TENANT_ID + "/ui" //
            + "/useracc_" + TENANT_ID + ".properties";
    }

    public static String getUserFilesTemplateFileName(String TENANT_ID)
    {
        return getPbxWorkPath() + "/" + TENANT_ID + "/ui" //
            + "/userfiles_" + TENANT_ID + ".properties";
    }

    protected static void initProperties()
    {
        // Recording goes to the mailbox unless the property is exactly "false".
        Setting.RECORD_IN_MAILBOX = !("false".equals(currentprop //
            .getProperty("com.galvetix.pbx.Setting.RECORD_IN_MAILBOX")));

        // When voicemail and recordings share a folder name and recordings are kept out of the
        // mailbox, recordings move to "rec" so the two stay apart.
        if (Dirs.VOICEMAIL_FOLDER_NAME.equals(Dirs.RECORD_FOLDER_NAME)
            && !Setting.RECORD_IN_MAILBOX) {
            Dirs.RECORD_FOLDER_NAME = "rec";
        }

        // A missing or non-numeric value keeps the current RECORD_DELETE_AFTER.
        Setting.RECORD_DELETE_AFTER = StringUtil.toInt(currentprop //
            .getProperty("com.galvetix.pbx.Setting.RECORD_DELETE_AFTER"), Setting.RECORD_DELETE_AFTER);

        // Each com.galvetix.pbxadmin.UIOptions.* key sets the public static field with the name
        // that follows the last dot, by reflection. Example:
        // "com.galvetix.pbxadmin.UIOptions.HELP_TARGET" sets field HELP_TARGET. A failure for one
        // key is logged and does not stop the others.
        for (java.util.Map.Entry entry : currentprop.entrySet()) {
            String k = (String) entry.getKey();
            if (k.startsWith("com.galvetix.pbxadmin.UIOptions")) {
                int i = k.lastIndexOf(".");
                if (i < 0) {
                    continue;
                }
                if (!Character.isLetter(k.charAt(0))) {
                    continue;
                }

                String v = (String) entry.getValue();
                // field key
                // "com.galvetix.pbxadmin.UIOptions.HELP_TARGET"
                // class/field "com.galvetix.pbxadmin.UIOptions" "HELP_TARGET"
                String className = k.substring(0, i);
                String fieldName = k.substring(i + 1);
                try {
                    Class clazz = Class.forName(className);
                    Field field = clazz.getField(fieldName);
                    Object obj = ReflectUtil.createObject(field.getType(), v);
                    field.set(null, obj);
                } catch (Exception e) {
                    Dump.out.error("PbxAdminBase.initProperties()" + //
                        " could not set value" + //
                        ": key=" + k + //
                        "; value=" + v, e);
                }
            }
        }

        // Runs after the reflection loop so it sees the updated static fields.
        PbxLog.initStatic();
    }

    protected static void loadProperties()
    {
        loadProperties(true /* restart check */);
    }

    /**
     * Rebuilds currentprop under the class lock. A read error or missing setting.properties leaves
     * systemmessage set, and for a missing file currentprop is null afterwards.
     */
    protected static void loadProperties(boolean bRestartCheck)
    {
        synchronized (PbxAdminBase.class) {
            // setting.properties is read first and userconfig.properties second; the copied
            // userconfig keys then override settings of the same name.
            String filename = getSettingRootDir() + "/setting.properties";
            try {

                // Before initApp finishes, bNeedLock is false and the unlocked read is used.
                if (UserManager.bNeedLock) {
                    currentprop = UserManager.faccess //
                        .loadPropertiesNullIfNotExist(filename);
                } else {
                    currentprop = UserManager.faccess //
                        .dartyReadPropertiesNullIfNotExist(filename);
                }

                if (currentprop == null) {
                    throw new Exception(filename + " not found.");
                }

                // remove internal key
                for (Iterator iter = currentprop.entrySet().iterator(); //
                iter.hasNext();) {
                    // Keys with the internal prefix pbxadmin.l. are dropped from the setting file;
                    // they can only come in through userconfig.properties.
                    if (((String) ((Map.Entry) iter.next()).getKey())
                        .startsWith("pbxadmin.l.")) {
                        iter.remove();
                    }
                }

                // UserConfig

                Properties propUc = null;

                // Only selected userconfig keys enter currentprop: the internal, ars., default
                // user setting and UI option prefixes, plus the keys in UPDATE_USER_CONFIG. For
                // example "ars.file" is copied and "foo" is not.
                if (UserManager.bNeedLock) {
                    propUc = UserManager.faccess.loadPropertiesNullIfNotExist(
                            getUserConfigPropertiesFileName());
                } else {
                    propUc = UserManager.faccess.dartyReadPropertiesNullIfNotExist(
                            getUserConfigPropertiesFileName());
                }

                // user configration
                if (propUc != null) {
                    for (java.util.Map.Entry entry : propUc.entrySet()) {
                        String key = (String) entry.getKey();
                        if (!key.startsWith("pbxadmin.l.")  // internal : is removed
                            && !key.startsWith("ars.") // ars file names
                            && !key.startsWith("pbx.usersetting.default.") // setting default
                            && !key.startsWith("com.galvetix.pbxadmin.UIOptions.") // ui options
                            && Util.getArrayIndexOf(UPDATE_USER_CONFIG, key) < 0
                            ) {
                            continue;
                        }
                        currentprop.put(key, entry.getValue());
                    }

                    // remote.support follows userconfig.properties exactly: it is removed from
                    // currentprop when absent there.
                    String hideRemote = propUc.getProperty( //
                        "remote.support");
                    if (hideRemote == null) {
                        currentprop.remove("remote.support");
                    } else {
                        currentprop.setProperty("remote.support",
                            hideRemote);
                    }

                    // RFS is on only for "true" after trimming; the upload URL is read only then,
                    // so an old URL stays when RFS is off.
                    UserManager.RFS = "true".equals( //
                        propUc.getProperty("pbx.rfs", "") //
                            .trim());
                    if (UserManager.RFS) {
                        RecordingFileHttpUploader.URL = propUc.getProperty( //
                            "com.galvetix.pbx.plugin.recording.RecordingFileHttpUploader.URL");
                    }

                    // A missing or invalid message type gives 0.
                    Setting.MWI_FLAG_TYPE = StringUtil.toShort(propUc
                        .getProperty("pbx.message.type"),
                            (short) 0);

                    // hideKeys changes only when userconfig.properties defines the key.
                    String strHideKeys = propUc.getProperty(
                            "pbxadmin.hide.keys");
                    if (strHideKeys != null) {
                        hideKeys = StringUtil
                            .separateToArrayWithTrim(strHideKeys, ',');
                    }
                }

                // ptnRemoteIP
                try {
                    // A blank value or a bad expression leaves ptnRemoteIP null, so matchClientIP
                    // refuses every address; the compile error is logged.
                    String strRemoteIP = //
                    currentprop.getProperty("com.galvetix.pbx.Setting.CLIENT_IP_REGEX");

                    if (strRemoteIP != null && strRemoteIP.trim().length() > 0) {
                        ptnRemoteIP = Pattern.compile(strRemoteIP.trim());
                        if (Dump.DEBUG) {
                            Dump.out.debug("1 ptnRemoteIP=" + ptnRemoteIP);
                        }
                    } else {
                        ptnRemoteIP = null;
                        if (Dump.DEBUG) {
                            Dump.out.debug("2 ptnRemoteIP=" + ptnRemoteIP);
                        }
                    }
                } catch (Exception e) {
                    // pattern error
                    Dump.out.error("", e);
                    ptnRemoteIP = null;
                    if (Dump.DEBUG) {
                        Dump.out.debug("3 ptnRemoteIP=" + ptnRemoteIP);
                    }
                }

                // ptnRemoteIP3PCC
                if (!(UserManager.TNT)) {
                    // Only outside tenant mode; in tenant mode matchClientIP3PCC uses each
                    // tenant's own pattern.
                    try {
                        String strRemoteIP3PCC = //
                        currentprop.getProperty("pbxadmin.3pcc.remote.ip");
                        if (strRemoteIP3PCC != null
                            && strRemoteIP3PCC.trim().length() > 0) {
                            ptnRemoteIP3PCC = Pattern //
                                .compile(strRemoteIP3PCC.trim());
                            if (Dump.DEBUG) {
                                Dump.out.debug("1 ptnRemoteIP3PCC="
                                    + ptnRemoteIP3PCC);
                            }
                        } else {
                            ptnRemoteIP3PCC = null;
                            if (Dump.DEBUG) {
                                Dump.out.debug("2 ptnRemoteIP3PCC="
                                    + ptnRemoteIP3PCC);
                            }
                        }
                    } catch (Exception e) {
                        // pattern error
                        Dump.out.error("", e);
                        ptnRemoteIP3PCC = null;
                        if (Dump.DEBUG) {
                            Dump.out.debug("3 ptnRemoteIP3PCC=" + ptnRemoteIP3PCC);
                        }
                    }
                }

                // pws
                Setting.PWS_CLIENT_IP_REGEX = currentprop
                    .getProperty("com.galvetix.pbx.Setting.PWS_CLIENT_IP_REGEX", "").trim();

                // The internal pbxadmin.l. key, which only userconfig.properties can supply, takes
                // precedence over the public mirror pattern key.
                try {
                    String mirror = //
                    currentprop.getProperty(
                        "pbxadmin.l.mirror.remote.ipaddr.pattern", //
                        currentprop.getProperty(
                            "pbxadmin.mirror.remote.ipaddr.pattern"));
                    if (mirror != null && mirror.trim().length() > 0) {
                        ptnRemoteIPMirror = Pattern.compile(mirror.trim());
                    } else {
                        ptnRemoteIPMirror = null;
                    }
                } catch (Exception e) {
                    // pattern error
                    Dump.out.error("", e);
                    ptnRemoteIPMirror = null;
                }

                // Settings are arranged in their stored form (not running), with bRestartCheck
                // passed on as bPfsOnly.
                arrangeProperties(currentprop, false /* for active */ //
                    , bRestartCheck /* restart check */);

                // Static field errors are ignored here, so one bad value does not stop the reload.
                try {
                    ReflectUtil.setStaticField(currentprop, true);
                } catch (Exception e) {
                }

                // Path keys are added after arranging so they reflect this installation, not the
                // stored file.
                currentprop.setProperty("workpath", workPath());
                currentprop.setProperty("workdir", getPbxWorkPath());

                String strLogDir = getPbxLogDir();
                currentprop.setProperty("logpath", strLogDir);
            } catch (Exception e) {
                systemmessage = STR_CONFIG_FILE_READ_ERROR + filename + "\r\n"
                    + Util.getStackString(e);
            }
        }
    }

    /**
     * The cache is reused only when the file timestamp equals the cached one and is above 0, so a
     * timestamp of 0 reloads on every call. A failed load keeps the previous object and timestamp;
     * the result is never null and is shared by all callers.
     */
    public static synchronized Properties getCurrentUserConfigProperties()
    {
        long lastModified = UserManager.faccess.lastModified( //
            getUserConfigPropertiesFileName());
        if (lastModifiedUserConfig == lastModified //
            && lastModified > 0) {
            return propUserConfig;
        }
        try {
            propUserConfig = UserManager.faccess.loadPropertiesNullIfNotExist( //
                getUserConfigPropertiesFileName());

            if (propUserConfig == null) {
                propUserConfig = new Properties();
            }
            lastModifiedUserConfig = lastModified;
        } catch (Exception e) {
            Dump.out.error("", e);
        }

        if (propUserConfig == null) {
            propUserConfig = new Properties();
        }
        return propUserConfig;
    }

    protected static boolean saveOptionsProperties(Properties prop)
    {
        return saveOptionsProperties(prop, true);
    }

	/** [en]get instanceId (use iid_p.dat when exists) */
	protected static int getInstanceId() {
		// A pending iid_p.dat with a positive number is promoted into iid.dat and deleted: a file
		// holding "7" makes iid.dat "7" and the method returns 7. Any error while reading iid.dat
		// gives -1.
		synchronized (PbxAdminBase.class) {
			try {
				try{
					String strFilePath = getSettingRootDir() + "/iid_p.dat";
					File file = new File(strFilePath);
					if( file.isFile() ){
						String str = IOUtil.readStringFromFile(file, "UTF8").trim();
						int id = StringUtil.toInt(str, -1);
						if( id > 0 ){
							setInstanceId(id);
							file.delete();
						}
					}
				}catch(Exception ex){}
				String strFilePath = getSettingRootDir() + "/iid.dat";
				File file = new File(strFilePath);
				String str = IOUtil.readStringFromFile(file, "UTF8");
				return StringUtil.toInt(str.trim(), -1);
			} catch (Exception e) {
				return -1;
			}
		}
	}

	/** [en]set instanceId */
	protected static void setInstanceId(int id) {
		// Write errors are ignored; the next getInstanceId then returns the old value or -1.
		synchronized (PbxAdminBase.class) {
			try {
				String strFilePath = getSettingRootDir() + "/iid.dat";
				File file = new File(strFilePath);
				String str = String.valueOf(id);
				IOUtil.writeStringToFile(file, str, "UTF8");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * save operations-properties
	 * @param prop
	 * @param savePfsOnly
	 * @return true when success
	 */
	protected static boolean saveOptionsProperties(Properties prop, boolean savePfsOnly) {
		// Merges prop into setting.properties, arranges and saves it, then reloads currentprop.
		// Returns false and sets systemmessage on failure; the caller's prop is not changed by the
		// merge.
		synchronized (PbxAdminBase.class) {
			String strFilePath = getSettingRootDir() + "/setting.properties";

			boolean bRet = false;
			try {
				Properties currentRunningPfs = null;
				// Before initApp completes, the unlocked read is used.
				if (UserManager.bNeedLock) {
					currentRunningPfs = UserManager.faccess.loadPropertiesNullIfNotExist(strFilePath);
				} else {
					currentRunningPfs = UserManager.faccess.dartyReadPropertiesNullIfNotExist(strFilePath);
				}
				if (currentRunningPfs == null)
					currentRunningPfs = new Properties();
				currentRunningPfs.putAll(prop);
				// Removed on each save, so this key is never kept in setting.properties.
				currentRunningPfs.remove("com.galvetix.pbx.fw.talker.User.COMMAND_TRANSFER");
				// savePfsOnly decides whether license-bound session counts are forced into the
				// stored file.
				PbxAdminBase.arrangeProperties(currentRunningPfs, false, savePfsOnly);
				UserManager.faccess.saveProperties(strFilePath, currentRunningPfs, "", true);
				// The reload runs inside the same lock (the lock is reentrant), so readers never
				// see the saved file with the old currentprop.
				loadProperties(true);
				try {
					ReflectUtil.setStaticField(currentprop, true);
				} catch (Exception e) {
				}
				bRet = true;

			} catch (Exception e) {
				systemmessage = PbxAdminBase.STR_CONFIG_FILE_READ_ERROR + strFilePath + "\r\n" +
					Util.getStackString(e);
			}
			return bRet;
		}
	}

	/**
	 * Writes the file the services read at start: stored settings overlaid by
	 * userconfig.properties, arranged for running, with log entries computed and admin-only
	 * pbxadmin.* keys removed. Errors are only logged.
	 */
	protected static void makeRunningProperties() {
		synchronized (PbxAdminBase.class) {
			String strFilePath = getSettingRootDir() + "/setting.properties";
			try {
				Properties prop = null;
				prop = UserManager.faccess.loadPropertiesNullIfNotExist(strFilePath);
				if (prop == null) {
					prop = new Properties();
				}
				// Add the entries in the file getUserConfigPropertiesFileName()
				Properties addprop = UserManager.faccess.loadPropertiesNullIfNotExist(getUserConfigPropertiesFileName());
				// userconfig.properties entries override stored settings of the same name.
				if (addprop != null) {
					prop.putAll(addprop);
				}
				PbxAdminBase.arrangeProperties(prop, true, true);
				// Must run before the pbxadmin.* removal below, since it reads the
				// pbxadmin.pbxlog.* keys.
				PbxAdminBase.makeLogRunningProperties(prop);
				// remove pbxadmin.* entries
				PropertiesUtil.removePrefixEntries(prop, "pbxadmin.");
				UserManager.faccess.saveProperties(UserManager.getPropertiesFileName(), prop, "");
			} catch (Exception e) {
				Dump.out.error("", e);
			}
		}
	}

	/** set the log entries of the pbx running-properties */
	protected static void makeLogRunningProperties(Properties logprop) {
		// set entries
		StringBuilder sbinex = new StringBuilder(10);
		// Collects the numbers 1 to 5 whose pbxadmin.pbxlog.N is "on": 1 and 3 on give "1 3"; none
		// on gives "".
		for (int i = 1; i <= 5; i++) {
			if ("on".equals(logprop.getProperty("pbxadmin.pbxlog." + i))) {
				if (sbinex.length() > 0) {
					sbinex.append(' ');
				}
				sbinex.append(i);
			}
		}
		logprop.setProperty("log.categories", sbinex.toString());
		// calculate log-size
		String sizestr = String.valueOf(StringUtil.toInt(logprop.getProperty("pbxadmin.pbxlog.stack.file.size", "").trim(),
			DebugLog.DEFAULT_PBX_STACK_LOG_SIZE) * 1024 * 1024);
		// The stack log size is given in megabytes and stored in bytes: "5" becomes 5 * 1024 *
		// 1024 = 5242880. The product is an int, so it is exact only up to 2047.
		logprop.setProperty("file.log.system.size", sizestr);
		// An existing op value is kept; only a missing one is set to "0".
		if (logprop.getProperty("file.log.system.op") == null) {
			logprop.setProperty("file.log.system.op", "0");
		}
		sizestr = String.valueOf(StringUtil.toInt(logprop.getProperty("pbxadmin.pbxlog.file.size", ""),
				DebugLog.DEFAULT_PBX_LOG_SIZE));
		logprop.setProperty("debuglog.file.size", sizestr);
		// The debug log follows pbxadmin.pbxlog.0 and is "off" when that key is missing.
		logprop.setProperty("debuglog", logprop.getProperty("pbxadmin.pbxlog.0", "off"));
	}

	/**
	 * Adjusts the edit form: process counts are always read-only, minimum ports stay editable, and
	 * the session counts are editable only when the license allows it.
	 */
	protected void toReleasePinfo(PropertyInfo pinfo[]) {
		for (int i = 0; i < pinfo.length; i++) {
			if ("fw.processcount".equals(pinfo[i].strKey)) {
				pinfo[i].prop.setProperty("disabled", "true");
			} else if ("vm.processcount".equals(pinfo[i].strKey)) {
				pinfo[i].prop.setProperty("disabled", "true");
			} else if ("fw.minport".equals(pinfo[i].strKey)) {
				// left as it is
			} else if ("vm.minport".equals(pinfo[i].strKey)) {
				// left as it is
			} else if ("fw.inboundsessioncount".equals(pinfo[i].strKey)) {
				if (!UserManager.EDITABLE_MAX_CONCURRENT) {
					pinfo[i].prop.setProperty("disabled", "true");
				} else {
					pinfo[i].prop.remove("disabled");
				}
			} else if ("vm.inboundsessioncount".equals(pinfo[i].strKey)) {
				if (!UserManager.EDITABLE_MAX_CONCURRENT) {
					pinfo[i].prop.setProperty("disabled", "true");
				} else {
					pinfo[i].prop.remove("disabled");
				}
			} else if ("fw.outboundsessioncount".equals(pinfo[i].strKey)) {
				if (!UserManager.EDITABLE_MAX_USERS) {
					pinfo[i].prop.setProperty("disabled", "true");
				} else {
					pinfo[i].prop.remove("disabled");
				}
			}
		}
	}

	/**
	 * Arranges a property set for storage, forcing license-bound session counts.
	 */
	protected static void toReleaseProp(Properties prop) {
		arrangeProperties(prop, false, true);
	}

	/** arrange properties */
	protected static void arrangeProperties(Properties prop, boolean bRunning, boolean bPfsOnly) {
		// trim all space
		for (Map.Entry entry : prop.entrySet()) {
			// Every value must be a String; all values are trimmed first so the checks below see
			// clean text.
			entry.setValue( ((String)entry.getValue()).trim() );
		}
		// USE_REMOTE_PAYLOAD
		{
			// The old vm.-prefixed remote payload flag moves to its current key and the old key is
			// removed.
			String str = prop.getProperty("vm." + com.galvetix.pbx.Setting.class.getName() + ".USE_REMOTE_PAYLOAD");
			if (str != null) {
				prop.setProperty("com.galvetix.pbx.Setting.MS_USE_REMOTE_PAYLOAD", str);
				prop.remove("vm." + com.galvetix.pbx.Setting.class.getName() + ".USE_REMOTE_PAYLOAD");
			}
		}
		// fw.com.galvetix.tel.sip.payload
		{
			// An empty list uses a clone of FW_PAYLOADS; otherwise the comma list is parsed,
			// filtered by PayloadInfo.arrangeUsablePayloads and written back without braces. The
			// vm list below works the same way with VM_PAYLOADS.
			String str = prop.getProperty("fw.com.galvetix.tel.sip.payload", "");
			byte[] ba = str.length() == 0 ? FW_PAYLOADS.clone():StringUtil.separateToByteArray(str, ',');
			prop.setProperty("fw.com.galvetix.tel.sip.payload",
				ArrayUtil.toStringWithoutCurlyBracket(PayloadInfo.arrangeUsablePayloads(ba)));
		}
		// vm.com.galvetix.tel.sip.payload
		{
			String str = prop.getProperty("vm.com.galvetix.tel.sip.payload", "");
			byte[] ba = str.length() == 0 ? VM_PAYLOADS.clone():StringUtil.separateToByteArray(str, ',');
			prop.setProperty("vm.com.galvetix.tel.sip.payload",
				ArrayUtil.toStringWithoutCurlyBracket(PayloadInfo.arrangeUsablePayloads(ba)));
		}
		// check MIN_PARK and MAX_PARK
		String
			min_park = prop.getProperty("com.galvetix.pbx.Setting.MIN_PARK", ""),
			max_park = prop.getProperty("com.galvetix.pbx.Setting.MAX_PARK", "");
		{
			// Park numbers keep digits only, then get equal lengths: when MIN_PARK is longer,
			// MAX_PARK is replaced by '9' repeated to MIN_PARK's length; when shorter, MIN_PARK is
			// right-aligned with '0' to MAX_PARK's length; both keys are removed when both are
			// empty.
			CharUtil.CharCheckRange range = new CharUtil.CharCheckRange('0', '9');
			min_park = CharUtil.retainChars(min_park, range).toString();
			max_park = CharUtil.retainChars(max_park, range).toString();
			if (min_park.length() > max_park.length()) {
				prop.setProperty("com.galvetix.pbx.Setting.MAX_PARK", StringUtil.charToString('9', min_park.length()));
			} else if (min_park.length() < max_park.length()) {
				prop.setProperty("com.galvetix.pbx.Setting.MIN_PARK", StringUtil.rightAlignment(min_park, max_park.length(), '0'));
			} else if (min_park.length() == 0 && max_park.length() == 0) {
				prop.remove("com.galvetix.pbx.Setting.MAX_PARK");
				prop.remove("com.galvetix.pbx.Setting.MIN_PARK");
			}
			if (min_park.compareTo(max_park) > 0) {
				String s = min_park;
				min_park = max_park;
				max_park = s;
			}
		}

		// The services send their log events to the port initDumpServer actually bound.
		prop.setProperty("admin.logserver.port", String.valueOf(PbxAdminBase.LOG_PORT));
		// The security edition lifts the crypto session limit to Integer.MAX_VALUE; other editions
		// have both limit keys removed.
		if(isSecurityEdition()){
			prop.setProperty("com.galvetix.tel.sip.stack.jni.InviteHandler.MAX_CRYPTO_SESSION", String.valueOf(Integer.MAX_VALUE));
			prop.setProperty("fw.com.galvetix.tel.sip.stack.jni.InviteHandler.MAX_CRYPTO_SESSION", String.valueOf(Integer.MAX_VALUE));
		}else{
			prop.remove("com.galvetix.tel.sip.stack.jni.InviteHandler.MAX_CRYPTO_SESSION");
			prop.remove("fw.com.galvetix.tel.sip.stack.jni.InviteHandler.MAX_CRYPTO_SESSION");
		}
		// Outside tenant mode, a missing 3PCC pattern is copied from CLIENT_IP_REGEX.
		if( false==UserManager.TNT && prop.getProperty("pbxadmin.3pcc.remote.ip")==null ){
			String str = prop.getProperty("com.galvetix.pbx.Setting.CLIENT_IP_REGEX");
			if( str != null )
				prop.setProperty("pbxadmin.3pcc.remote.ip", str);
		}
		prop.remove("fw.com.galvetix.pbx.Setting.MAX_USER_LENGTH");
		prop.remove("fw.net.sip.timeout.inviting");
		prop.remove("fw.net.sip.timeout.bye");
		prop.remove("vm.net.sip.timeout.inviting");
		prop.remove("vm.net.sip.timeout.bye");
		// A talking timeout that is missing, non-numeric or not positive becomes the default; a
		// valid positive value is kept.
		changePropertySub0(prop, "fw.net.sip.timeout.talking", "259200000");// three
																			// days
		changePropertySub0(prop, "vm.net.sip.timeout.talking", "259200000");
		// Values below are forced on every arrange, so edits to them in the stored file do not
		// survive.
		prop.setProperty("fw.net.sip.info.resend", "true");

		// set "XX.loglevel.console" to "0"
		prop.setProperty("mng.loglevel.console", "0");
		// Console log levels are forced to "0" for each listed component.
		prop.setProperty("net.auth.loglevel.console", "0");
		prop.setProperty("net.listener.loglevel.console", "0");
		prop.setProperty("net.register.loglevel.console", "0");
		prop.setProperty("net.registrar.loglevel.console", "0");
		prop.setProperty("net.rtcp.loglevel.console", "0");
		prop.setProperty("net.rtp.loglevel.console", "0");
		prop.setProperty("net.sip.loglevel.console", "0");
		prop.setProperty("net.userdir.loglevel.console", "0");
		prop.setProperty("sv.loglevel.console", "0");
		prop.setProperty("ua.loglevel.console", "0");

		// force CALLPICUP_PREFIX
		if (prop.getProperty("com.galvetix.pbx.Setting.CALLPICUP_PREFIX", "").length() == 0) {
			// An empty pickup prefix becomes "5"; a set one is kept.
			prop.setProperty("com.galvetix.pbx.Setting.CALLPICUP_PREFIX", "5");
		}

		// force plugin package
		prop.setProperty("mng.plugins.pkg", "com.galvetix.pbx.plugin.stack");
		// Plugin packages are fixed for each side.
		prop.setProperty("fw.net.sip.handler.plugins.pkg", "com.galvetix.pbx.fw.stack");
		prop.setProperty("vm.net.sip.handler.plugins.pkg", "com.galvetix.tel.sip.stack");

		// force net.sip.hide.server
		if (null == prop.getProperty("net.sip.hide.server")){
			// Only a missing value is defaulted; an explicit "false" is kept.
			prop.setProperty("net.sip.hide.server", "true");
		}

		// force net.dns.resolver
		prop.setProperty("net.dns.resolver", "false");
		prop.setProperty("net.interface.update", "false");
		// process count to 1
		prop.setProperty("fw.processcount", "1");
		// Each side runs exactly one process.
		prop.setProperty("vm.processcount", "1");
		// force port
		if (PbxAdminBase.bMultiPbx == false) {
			// Single PBX: a valid fw.minport or vm.minport updates Setting.PBX_PORT and
			// Setting.MS_PORT, otherwise the current values are written back. Multi PBX: ports
			// come from PBX_PORT_START, so start 6000 and number 2 give fw.minport 6020 and
			// vm.minport 6024, and Setting is not changed.
			Setting.PBX_PORT = StringUtil.toInt(prop.getProperty("fw.minport"), Setting.PBX_PORT);
			prop.setProperty("fw.minport", String.valueOf(Setting.PBX_PORT));

			Setting.MS_PORT = StringUtil.toInt(prop.getProperty("vm.minport"), Setting.MS_PORT);
			prop.setProperty("vm.minport", String.valueOf(Setting.MS_PORT));
			// set disable multi tenant
			prop.setProperty("multi-tenant", "false");
		} else {
			prop.setProperty("fw.minport", Integer.toString(PbxAdminBase.PBX_PORT_START + 10 * PbxAdminBase.PBX_NUMBER));
			prop.setProperty("vm.minport",
					Integer.toString(PbxAdminBase.PBX_PORT_START + 4 + 10 * PbxAdminBase.PBX_NUMBER));
			// set enable multi tenant
			prop.setProperty("multi-tenant", "true");
		}
		// check and fw.net.sip.sesstimer.*
		int se = StringUtil.toInt(prop.getProperty("fw.net.sip.sesstimer.expires"), 0);
		// 0 (also missing or invalid) turns the session timer off. Any other value below 90 is
		// raised to 90: 60 and -5 both become 90, and 1800 stays 1800.
		if (se == 0) {
			prop.setProperty("fw.net.sip.sesstimer.use", "false");
			prop.setProperty("fw.net.sip.sesstimer.use.ifrequired", "true");
		} else {
			if(se < 90){
				se = 90;
			}
			prop.setProperty("fw.net.sip.sesstimer.use", "true");
			prop.setProperty("fw.net.sip.sesstimer.use.ifrequired", "true");
			prop.setProperty("fw.net.sip.sesstimer.expires", String.valueOf(se));
		}
		// check and fw.net.sip.100rel.*
		String strRel = prop.getProperty("com.galvetix.pbx.100rel");
		// A missing value is stored as "1" and treated as 1.
		if ( strRel == null )
			prop.setProperty("com.galvetix.pbx.100rel", String.valueOf(1));
		// 0 turns reliable provisional responses off, 2 always uses them, and 1 or any other
		// number uses them only when required.
		switch (StringUtil.toShort(strRel, (short) 1)) {
		default:
		case 1:
			prop.setProperty("fw.net.sip.100rel.use", "false");
			prop.setProperty("fw.net.sip.100rel.use.ifrequired", "true");
			break;
		case 0:
			prop.setProperty("fw.net.sip.100rel.use", "false");
			prop.setProperty("fw.net.sip.100rel.use.ifrequired", "false");
			break;
		case 2:
			prop.setProperty("fw.net.sip.100rel.use", "true");
			prop.setProperty("fw.net.sip.100rel.use.ifrequired", "true");
			break;
		}
		// check and set vm.net.sip.sesstimer.*
		if (prop.getProperty("vm.net.sip.sesstimer.use") == null) {
			// The vm side session timer and 100rel flags get defaults only when missing.
			prop.setProperty("vm.net.sip.sesstimer.use", "false");
		}
		if (prop.getProperty("vm.net.sip.sesstimer.use.ifrequired") == null) {
			prop.setProperty("vm.net.sip.sesstimer.use.ifrequired", "true");
		}
		// check and vm.net.sip.100rel.*
		if (prop.getProperty("vm.net.sip.100rel.use") == null) {
			prop.setProperty("vm.net.sip.100rel.use", "false");
		}
		if (prop.getProperty("vm.net.sip.100rel.use.ifrequired") == null) {
			prop.setProperty("vm.net.sip.100rel.use.ifrequired", "true");
		}
		// adjust fw.inboundsessioncount vm.inboundsessioncount fw.outboundsessioncount
		if (!UserManager.EDITABLE_MAX_CONCURRENT && bPfsOnly) {
			// With non-editable limits and bPfsOnly, session counts come from the license. The
			// outbound count is the larger of the concurrent and user limits: 50 and 200 give 200.
			prop.setProperty("fw.inboundsessioncount", String.valueOf(UserManager.getMaxConcurrentUsers()));
			prop.setProperty("vm.inboundsessioncount", String.valueOf(UserManager.getMaxConcurrentUsers()));
		}
		if (!UserManager.EDITABLE_MAX_USERS && bPfsOnly) {
			prop.setProperty("fw.outboundsessioncount", String.valueOf(Math.max(UserManager.getMaxConcurrentUsers(), UserManager.getMaxUsers())));
		}

		// default for net.register.time.authfailresend
		if(prop.getProperty("net.register.time.authfailresend") == null){
			// Default is 300000 ms when missing.
			prop.setProperty("net.register.time.authfailresend", "300000");
		}

		// check pbxplugin
		{
			// Outside memory model 1, StatusBoard is added when missing: an unset value becomes
			// StatusBoard alone, and "a.B" becomes StatusBoard followed by ",a.B". In memory model
			// 1 the value is left as it is.
			String str = prop.getProperty("com.galvetix.pbx.pbxplugin");
			if (str == null && UserManager.memoryModel()!=1 ) {
				prop.setProperty("com.galvetix.pbx.pbxplugin", "com.galvetix.pbxconsole.StatusBoard");
			} else {
				if (str != null && 0 > str.indexOf("com.galvetix.pbxconsole.StatusBoard") && UserManager.memoryModel()!=1) {
					prop.setProperty("com.galvetix.pbx.pbxplugin", "com.galvetix.pbxconsole.StatusBoard" + "," + str);
				}
			}
		}
		// check email
		{
			// Missing e-mail subject and body fall back to the current Setting values.
			String str = prop.getProperty("com.galvetix.pbx.Setting.EMAIL_SUBJECT");
			if (str == null) {
				prop.setProperty("com.galvetix.pbx.Setting.EMAIL_SUBJECT", Setting.EMAIL_SUBJECT);
			}
		}
		{
			String str = prop.getProperty("com.galvetix.pbx.Setting.EMAIL_BODY");
			if (str == null) {
				prop.setProperty("com.galvetix.pbx.Setting.EMAIL_BODY", Setting.EMAIL_BODY);
			}
		}
		// check sameTimeout
		{
			String str = prop.getProperty("com.galvetix.pbx.Setting.RINGING_GROUPCALL_SAMETIMEOUT");
			// When the value is missing, or when arranging the stored form, isSaxa() installs
			// force same-timeout true with a 6000 call interval, and others force false; a running
			// arrange keeps an existing value.
			if (str == null || !bRunning) {
				if (PbxAdminBase.isSaxa()) {
					prop.setProperty("com.galvetix.pbx.Setting.RINGING_GROUPCALL_SAMETIMEOUT", "true");
					prop.getProperty("com.galvetix.pbx.Setting.CALL_INTERVAL");
					prop.setProperty("com.galvetix.pbx.Setting.CALL_INTERVAL", "6000");
				} else {
					prop.setProperty("com.galvetix.pbx.Setting.RINGING_GROUPCALL_SAMETIMEOUT", "false");
				}
			}
		}
		// The services are always told the current management port.
		prop.setProperty("com.galvetix.pbx.Setting.MANAGE_PORT", String.valueOf(SipAdminBase.MANAGE_PORT));
		// configuration a pbx.properties file.
		if (bRunning) {
			// keep "useracc.userclass.options"
			String optionString = prop.getProperty("useracc.userclass.options");
			// The running form drops admin-only keys: all useracc.* except the class list, and the
			// menu and UI option prefixes.
			PropertiesUtil.removePrefixEntries(prop, "useracc.");
			if( null!=optionString ){
				prop.setProperty("useracc.userclass.options", optionString);
			}

			// remove "usermenu.", "menu." and "com.galvetix.pbxadmin.UIOptions." entries
			PropertiesUtil.removePrefixEntries(prop, "usermenu.");
			PropertiesUtil.removePrefixEntries(prop, "menu.");
			PropertiesUtil.removePrefixEntries(prop, "com.galvetix.pbxadmin.UIOptions.");

		}
		// force rootfolder
		prop.setProperty("saroot", SipAdminBase.getSysadminRootFolder());

		// Only a missing value is defaulted.
		if( null == prop.getProperty("net.sip.update.alltotag") ){
			prop.setProperty("net.sip.update.alltotag", "true");
		}
	}

	/** update the properties after getting the license. */
	protected void updatePropertiesAfterGettingLicense() throws IOException {
		// net.sip.hidden.version is saved into setting.properties at once; the same prop, with the
		// keys added below, then goes to SipAdminBase.addProperties.
		Properties prop = new Properties();
		prop.setProperty("net.sip.hidden.version", "true");
		PbxAdminBase.saveOptionsProperties(prop, true);
		// isSaxa() installs also get forced registration, the OEM code and multicast.
		if (PbxAdminBase.isSaxa()) {
			prop.setProperty("net.auth.forced.register", "true");

			SipAdminBase.setOemCode(PbxAdminBase.OCD, UserManager.getMaxUsers(), UserManager.isSaxaSmall(),
					UserManager.getOptionCode());

			String uid = SipAdminBase.getCurrentProperty("sipadmin.passwd");
			if (uid != null) {
			}
			prop.setProperty("net.upnp.multicast", "true");
		}
		prop.setProperty("net.upnp.timer.client", "127.0.0.1:" + SipAdminBase.MANAGE_PORT);
		// hide.server follows the ARS B type on every start, replacing an earlier value.
		if (UserManager.ARS_TYPE_B) {
			prop.setProperty("net.sip.hide.server", "true");
		} else {
			prop.setProperty("net.sip.hide.server", "false");
		}
		// The challenge separator is set only when SipAdminBase has none.
		if( SipAdminBase.getCurrentProperty("net.auth.ch-sep") == null ){
			prop.setProperty("net.auth.ch-sep", "~");
		}
		SipAdminBase.addProperties(prop);
	}

	private static void changePropertySub0(Properties prop, String name, String defaultValue) {
		int time = StringUtil.toInt(prop.getProperty(name), 0);
		if (time <= 0) {
			prop.setProperty(name, defaultValue);
		}
	}

	/**
	 * True while either service is marked running.
	 */
	public static boolean isServiceActive() {
		return piPbx.bRunning || piVm.bRunning;
	}

	public void pingAll() {
		PbxAdminBase.ping(piPbx);
		PbxAdminBase.ping(piVm);
	}

	/**
	 * Reads the stored id, lets UserManager pick the next one, and stores it before returning.
	 */
	private static int getNextInstanceId(){
		int cur = getInstanceId();
		int next = UserManager.getNextInstanceId(cur, currentprop);
		setInstanceId(next);
		return next;
	}

	/**
	 * Evaluation stop scheduled by startAll. It stops both services and the SIP server and leaves
	 * a notice. Any Throwable is caught, since an uncaught exception in a TimerTask ends the
	 * shared Timer thread for every other task.
	 */
	static class StopTimer extends TimerTask
	{
		public void run()
		{
			try
			{
				if (PbxAdminBase.isServiceActive())
				{
					stopAll(false);
					SipAdminBase.stopServer(false);
					messageOneTime = "com.galvetix.pbxadmin.PbxAdminBase.STOP_EVAL";
				}
			}
			catch (Throwable th)
			{
				try { Dump.out.error("", th); } catch (Throwable ignore) { /* ignore */ }
			}
		}
	}

	/**
	 * Requires the SIP-side security edition and both option code characters, given here by their
	 * integer code points, in the license option code.
	 */
	static public boolean isSecurityEdition()
	{
		if (false == SipAdminBase.isSecurityEdition())
		{
			return false;
		}

		String optioncode = UserManager.getOptionCode();

		return optioncode.indexOf(101) >= 0
			&& optioncode.indexOf(113) >= 0 ;
	}


	/**
	 * Starts the services when licensed and not already running. Order: reload settings, take and
	 * save a new instance id, write running properties, cancel any old stop timer, start the
	 * services, then post-start setup. Errors go to systemmessage and a status event.
	 */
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
		// Cleared here so later phone type edits can be detected after this start.
		PbxAdminBase.loadProperties();
		//instance
		PbxAdminBase.instanceid = PbxAdminBase.getNextInstanceId();
		Properties pbxprop = new Properties();
		pbxprop.setProperty("pbx.instanceid",  String.valueOf(instanceid));
		// The new instance id is saved before makeRunningProperties so it is part of the running
		// file.
		PbxAdminBase.saveOptionsProperties(pbxprop,/*merge*/true);
		////////////////////////////////////////////////////////////////
		////////////////////////////////////////////////////////////////
		//generate running properties
		PbxAdminBase.makeRunningProperties();

		try
		{
			// cancel a pending evaluation stop timer
			{
				// A stop timer left from an earlier start is cancelled before a new one may be
				// scheduled.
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
				// Memory model 1 prepares the SIP server, writes the route files, then starts
				// MiniService; the server is marked active only when the PBX came up.
				if (! SipAdminBase.prepareServer())
				{
					PbxAdminBase.systemmessage = STR_EXITSTR_OTHER_ERROR + ":" + SipAdminBase.strCriticalError;
				}

				PbxRoute.makeAllRunningRouteProperties();
				startMiniProcess();

				if (piPbx.bRunning)
				{
					SipAdminBase.bServerActive = true;
				}
			}
			else
			{
				// Separate processes: routes first, then the PBX, then the media server.
				PbxRoute.makeAllRunningRouteProperties();
				PbxAdminBase.startPbx();
			    PbxAdminBase.startVm();
			}

			pwsStatusEvent("serverstatus");

			/* start eval timer */
			if (UserManager.isEvalVersion() && (System.currentTimeMillis() > 1288508400000L || TEST)) // 2010.11.01T00:00:00+09:00
			{
				// Evaluation licenses get a stop at a random delay between 1,800,000 ms (30
				// minutes) and 432,000,000 ms (5 days) after start.
				StopTimer tt = new StopTimer();
				long interval = MathUtil.random(30 * 60 * 1000L, 60 * 60 * 24 * 5 * 1000L);
				if (TEST) interval = MathUtil.random(20000, 12000);
				ttStop = tt;
				timer.schedule(tt, interval);
			}

			// Runs after start so commands such as phones.subscribe reach a live PBX.
			initializeProcesses();
		}
		catch(Exception e)
		{
			PbxAdminBase.systemmessage = STR_EXITSTR_OTHER_ERROR + "\r\n" + Util.getStackString(e);
			Dump.out.error("",e);
			pwsStatusEvent("serverstatus");
		}
	}

	/**
	 * Post-start setup: reapplies UI options, rereads phone types, reinitializes the host config,
	 * and subscribes each registered entry whose user agent matches PTN_INOCOVA. Errors are logged
	 * and the rest is skipped.
	 */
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
					// The mapped address is added unless direct mode is exactly "false" and only
					// when the entry's mapped address is not global; otherwise the command carries
					// the alias alone.
					if (false == "false".equals(currentprop.getProperty("pbx.phone.outbound.directmode")))
					{
						if (null != rr.apMapped
							&& false == rr.apMapped.isGlobalAddress())
						{
							realaddr = rr.apMapped.getAddrPortStr();
						}
					}

					// The command option holds the fixed text, the entry's alias and, when
					// present, a space and the mapped address string.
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


	public static void stopAll(boolean notifyphones)
	{
		// Memory model 1 has one shared service: stopping it also clears the media server record
		// and the server flags. Otherwise the PBX is stopped before the media server.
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
		// Stops the registrar board manager in both modes, then cancels any evaluation stop timer
		// and sends a status event.
		rbm.stop(true);

		TimerTask oldtask = ttStop;
		ttStop = null;
		if (null != oldtask)
		{
			try{ oldtask.cancel(); }catch(Exception ignore){ /* ignore */ }
		}

		pwsStatusEvent("serverstatus");
	}

	public boolean checkAllPorts()
	{
		boolean result = true;
		// Checks the PBX and media ports, and the SIP server port in memory model 1; the first
		// busy port returns false. Missing minport values fall back to Setting.
		result = this.checkUdpPort(StringUtil.toInt(currentprop.getProperty("fw.minport"), Setting.PBX_PORT));
		if (!result) return false;
		result = this.checkUdpPort(StringUtil.toInt(currentprop.getProperty("vm.minport"), Setting.MS_PORT));
		if (!result) return false;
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
			// A port counts as free if a socket can bind it and is closed at once; any IOException
			// counts as busy.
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

	private static void notifyStarted()
	{
		// Runs only when a command is set. Runtime.exec(String) splits the command on whitespace;
		// only the first output line is read and logged, and the process is not waited for.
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

	private static void stopMiniProcess(boolean notifyphones)
	{
		// In-process mode closes the MiniService and clears both records; otherwise the single
		// external process is stopped through stopPbx.
		if (M1_INPROCESS)
		{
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
		// Settings are written into the JVM-wide system properties, which MiniService.go receives.
		Properties prop = System.getProperties();

		String pbxworkdir = PbxAdminBase.getPbxWorkPath();
		prop.setProperty("com.galvetix.pbx.workdir", pbxworkdir);

		String sipsvworkdir = SipAdminBase.getServerRootDir();
		prop.setProperty("com.galvetix.sipsv.workdir", sipsvworkdir);

		prop.setProperty("fw.com.galvetix.tel.sip.localport", String.valueOf(Setting.PBX_PORT));
		prop.setProperty("vm.com.galvetix.tel.sip.localport", String.valueOf(Setting.MS_PORT));

		MiniService miniservice = MiniService.go(prop);
		// Code 0 is success, and both records then share the one MiniService; any other code marks
		// both stopped and stores the code in both.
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

	/**
	 * Starts MiniService as a separate java process and marks the media server as running in the
	 * same process. Heap size follows the concurrent user limit unless startparam1 already has
	 * -Xmx: 120 users give -Xmx128m, 700 give -Xmx1024m.
	 */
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

		// -Xrs comes first, then the two port properties, the optional IPv4 flag and the extra
		// parameters.
		PbxAdminBase.startProcess(thisclass, piPbx, "-Xrs " + portString + " "+ mdportString + " " + xrsString + addpram);
		if (piPbx.bRunning)
		{
			// Only on success; a failed start leaves piVm as it was.
			piVm.bRunning = true;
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
		// The PBX gets its own port under the plain key and the media port under the vm. key;
		// startVm swaps the two keys.
		String portString = "-Dcom.galvetix.tel.sip.localport=" + Setting.PBX_PORT;
		String VmportString = "-Dvm.com.galvetix.tel.sip.localport=" + Setting.MS_PORT;
		piPbx.accessport = Setting.PBX_PORT;
		String xrsString = "";
		if (ADD_PREFER_IPV4) xrsString = "-Djava.net.preferIPv4Stack=true ";

		// The same heap tiers as startMiniOutProcess; an explicit -Xmx in startparam1 turns them
		// off.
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

	/**
	 * Does nothing unless the PBX is marked running. The flags are cleared before the shutdown
	 * command, so status checks see the service as stopped at once; a MiniService object is not
	 * waited on or destroyed.
	 */
	private static void stopPbx(boolean notifyphones)
	{
		if (piPbx.bRunning)
		{
			//clear stop
			piPbx.bRunning = false;
			piPbx.errorcode = 0;

			{
				Object target = piPbx.process;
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
		// Smaller heap tiers than the PBX, skipped when startparam1 has -Xmx or -Xms: 300 users
		// give -Xmx128m, 600 give -Xmx256m.
		String addpram = currentprop.getProperty("vm.com.galvetix.pbxadmin.startparam1", "");
		int xmx = addpram.indexOf("-Xmx");
		int xms = addpram.indexOf("-Xms");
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

	/**
	 * Sends "ping" to the record's port. No reply, a reply starting with "failed", or any
	 * exception marks the service stopped; -200 is stored only when no error code is set, so the
	 * first failure code is kept.
	 */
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
				if (0 == processinfo.errorcode) processinfo.errorcode = -200;
			}
			else
			{
				// A reply clears only bRunning; errorcode keeps any earlier value.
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

	/**
	 * Launches classname in a new JVM and waits for its first status line. "start-code=..." marks
	 * it running and stores the Process. "exit-code=N" stores N as errorcode, so "exit-code=3"
	 * gives 3. End of output with neither leaves bRunning false and errorcode unchanged; errors
	 * are logged and not thrown.
	 */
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
			// The class path separator is ":" unless os.name starts with "Win", case ignored.
			String classpathSeparator = ":"; // for unix
			String osnamestr = os.substring(0, Math.min(os.length(), 3));
			if (osnamestr.equalsIgnoreCase("Win"))
			{
				classpathSeparator = ";";
			}

			Runtime rt = Runtime.getRuntime();
			// Built from java.home, so the child uses the same JRE as this server.
			String classpath = getClassPathString(System.getProperty("java.home",""), classpathSeparator);

			// 2. make command
			ArrayList comlist = new ArrayList(10);
			comlist.add(System.getProperty("java.home","")+"/bin/java");
			comlist.add("-classpath");
			comlist.add(classpath);
			// jvm arguments
			{
				String jvmprop = jvmarg;
				if (null != jvmprop && jvmprop.trim().length() > 0)
				{
					// jvmarg is split on spaces; empty pieces from repeated spaces are dropped.
					String[] jvmargs = StringUtil.separateToArrayWithTrim(jvmprop.trim(),' ');
					for (int i = 0 ; i < jvmargs.length; i++) {
						if (jvmargs[i].length() > 0) comlist.add(jvmargs[i]);
					}
				}
			}
			// Work directories and ex.conf come after the JVM arguments and before the class name,
			// so they become system properties of the child.
			comlist.add("-Dcom.galvetix.pbx.workdir="+PbxAdminBase.getPbxWorkPath());
			comlist.add("-Dcom.galvetix.sipsv.workdir="+SipAdminBase.getServerRootDir());
			String exconf = propConfig.getProperty("ex.conf");
			if (null != exconf) comlist.add("-Dex.conf="+ exconf);

			// Added on Windows only, when jvmarg is non-null and does not already contain the
			// flag.
			if (osnamestr.equalsIgnoreCase("Win") && FORCE_TIME_HIGH_RESULUTION_ON_WINDOWS)
			{
				// add -XX:+ForceTimeHighResolution unless already given
				if (null != jvmarg && jvmarg.indexOf("-XX:+ForceTimeHighResolution") < 0) comlist.add("-XX:+ForceTimeHighResolution");
			}

			comlist.add(classname); // class name

			// additional startup parameters
			{
				// startparam2 values come after the class name, so the child's main method
				// receives them as arguments.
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
			// Reads stdout line by line until a status line appears.
			iss = process.getInputStream();
			reader = new BufferedReader(new InputStreamReader(iss));
			String line = null;
			String errormessage = null;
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
		    // line is non-null here: the loop returns at end of output and breaks only on a status
		    // line.
		    if (line.startsWith("start-code="))
			{
				processinfo.bRunning = true;
				processinfo.process = process;
				errormessage = null; // success
			}
			else
			{
				// The text after "=" is parsed; a non-numeric code is logged and leaves errorcode
				// unchanged.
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
			IOUtil.close(reader);
			IOUtil.close(iss);
		}
	}




    /**
     * Class path for child JVMs, in this order: WEB-INF/classes, tools.jar of java.home, this
     * JVM's class path, then from two levels above rootPath() common/classes and the jars in
     * common/lib and lib, then the web app's WEB-INF/lib jars, and last java.ext.dirs. With root
     * "/srv/app/webapps/pbx" the shared base is "/srv/app".
     */
    private static String getClassPathString(String javahome, String nextLine) {
	String sp = nextLine;
	String ret = rootPath()+"/WEB-INF/classes"+sp+javahome+"/lib/tools.jar"+sp+
		System.getProperty("java.class.path")+sp;
	File fp = new File(rootPath()).getParentFile().getParentFile();
	ret+= fp.getAbsolutePath()+"/common/classes"+sp;
	File fp2 = new File(fp.getAbsolutePath()+"/common/lib");
	if(fp2.isDirectory()) {
	    File files[] = fp2.listFiles();
	    for(int i=0; i<files.length; i++) {
		ret+= files[i].getAbsolutePath()+sp;
	    }
	}
	fp2 = new File(fp.getAbsolutePath()+"/lib");
	if(fp2.isDirectory()) {
	    File files[] = fp2.listFiles();
	    for(int i=0; i<files.length; i++) {
		ret+= files[i].getAbsolutePath()+sp;
	    }
	}
	fp2 = new File(rootPath()+"/WEB-INF/lib");
	if(fp2.isDirectory()) {
	    File files[] = fp2.listFiles();
	    for(int i=0; i<files.length; i++) {
		ret+= files[i].getAbsolutePath()+sp;
	    }
	}
	ret+= System.getProperty("java.ext.dirs");
	return ret;
    }




    protected static void stopInProcess() {
    }

    /**
     * Sends "shutdown" ("wait" when waitEnd is set) under the class lock. The finally block runs
     * even when sending fails; if a Process was given, it is polled and destroyed when it has not
     * exited.
     */
    protected static void stopProcess(int port, boolean waitEnd,
		Process proc) {
	synchronized(PbxAdminBase.class) {
	    String mess = waitEnd ? "wait" : "";
	    try {
		String ans = sendCommand("shutdown", mess, port);
		if(Dump.DEBUG)
		    Dump.out.debug(ans);
	    } catch (Throwable e) {
		Dump.out.error("", e);
		return;
	    } finally {
		// destroy the process if it does not exit in time
		//
		if(proc == null)
		    return;
		boolean exited = false;
		try {
		    // Sleeps of 0, 300, 600, 900 and 1200 ms (3000 ms in total) before destroy; exitValue
		    // throws while the process is still running, which keeps the loop going.
		    for(int i=0; i<5; i++) {
			Thread.currentThread().sleep(300*i);
			try {
			    proc.exitValue();
			    exited = true;
			    break;
			} catch (Exception e) {
			}
		    }
		} catch (Exception e) {
		}
		if(!exited)
		    proc.destroy();
	    }
	}
    }

    public static String sendCommand(String command, String option, int port) throws Exception {
	return sendCommand(command, option, null, port);
    }

    /**
     * Uses a socket from dc per call. data is sent as Plain content in COMMAND_CHARSET. The send
     * and wait run under the class lock, so commands are serialized; the socket is returned even
     * on error.
     */
    public static String sendCommand(String command, String option, String data, int port) throws Exception {
	DatagramSocket socket = null;
	try {
	    socket = dc.getSocket();
	    if(socket == null) {
		throw new IllegalStateException("Cannot open socket.");
	    }
	    Plain content = null;
	    if(data != null) {
		content = new Plain();
		content.setData(data, COMMAND_CHARSET);
	    }
	    synchronized(PbxAdminBase.class) {
		if(Dump.DEBUG) {
		    Dump.out.debug("command:"+command+":"+option);
		}
		// No command is sent while currentprop is null, which is the state after a failed settings
		// load.
		if(currentprop == null) {
		    throw new IllegalStateException("File Read Error ");
		}
		String ret = ManagementClient.invokeManagementPacket(
		    socket,
		    new AddrPort(PBXIPADDR, port),
		    command,
		    option,
		    content,
		    true
		);
		if(Dump.DEBUG) {
		    Dump.out.debug("server response:"+ret);
		}
		return ret;
	    }
	} finally {
	    dc.closeSocket(socket);
	}
    }

    /**
     * Sends command without holding the class lock.
     * Returns the server response.
     */
    public static String sendCommandAsync(String command, String option, String data, int port) throws Exception {
	DatagramSocket socket = null;
	try {
	    socket = dc.getSocket();
	    if(socket == null) {
		throw new IllegalStateException("Cannot open socket.");
	    }
	    Plain content = null;
	    if(data != null) {
		content = new Plain();
		content.setData(data, COMMAND_CHARSET);
	    }
	    if(Dump.DEBUG) {
		Dump.out.debug("command:"+command+":"+option);
	    }
	    // Same checks as sendCommand, but without the class lock, so several callers may wait for
	    // replies at once.
	    if(currentprop == null) {
		throw new IllegalStateException("File Read Error ");
	    }
	    // waitForResponse stays true, so this call still waits for the response.
	    //
	    String ret = ManagementClient.invokeManagementPacket(
		socket,
		new AddrPort(PBXIPADDR, port),
		command,
		option,
		content,
		true
	    );
	    if(Dump.DEBUG) {
		Dump.out.debug("server response:"+ret);
	    }
	    return ret;
	} finally {
	    dc.closeSocket(socket);
	}
    }


    public String getIP() {
	try{
	    InetAddress inetaddr = InetAddress.getLocalHost();
	    Dump.out.debug(inetaddr.getHostAddress());
	    return inetaddr.getHostAddress();
	} catch (Exception e) {
	    return "127.0.0.1";
	}
    }

    /**
     * Returns a snapshot array taken under the list lock, so the caller can iterate while tenants
     * change. In single-tenant mode it is a one-element array holding umDefault, which is null
     * before initialization.
     */
    public static PbxUserManager[] getUserManagers() {
	if(UserManager.TNT) {
	    PbxUserManager[] ar = null;
	    synchronized(alUserManager) {
		ar = new PbxUserManager[alUserManager.size()];
		alUserManager.toArray(ar);
	    }
	    return ar;
	} else {
	    return new PbxUserManager[]{umDefault};
	}
    }

    public static PbxUserManager[] getUserManagers(int begin, int end) {
	if(UserManager.TNT) {
	    PbxUserManager[] ar = null;
	    synchronized(alUserManager) {
		ar = new PbxUserManager[alUserManager.size()];
		alUserManager.toArray(ar);
	    }
	    return ar;
	} else {
	    return new PbxUserManager[]{umDefault};
	}
    }




    /**
     * @return pbx port number. -1:-- not started
     *
     */
    public static int getCurrentPbxPort() {
	// The port of a service marked not running is never returned; -1 means stopped.
	if(piPbx.bRunning) {
	    return piPbx.accessport;
	} else {
	    return -1;
	}
    }

    public static String sendCommandToPbx(String command, String option) {
	return sendCommandToPbx(command, option, null);
    }

    public static String sendCommandToPbx(String command, String option,
		    String data) {
	// The class lock is held across the port lookup and the send, and sendCommand takes the same
	// lock again (it is reentrant). Errors come back as text starting "Error: " and are not
	// thrown; when stopped the result is "Error: port :-1".
	synchronized(PbxAdminBase.class) {
	int port = -1;
	try {
	    port = getCurrentPbxPort();
	    if(port < 0) {
		return "Error: port :"+ port;
	    }
	    return sendCommand(command, option, data, port);
	} catch (Exception e) {
	    Dump.out.error(command+';'+option+';'+data+";port="+port,e);
	    return "Error: "+e.getMessage();
	}
	}
    }

    /**
     * Sends command to PBX without holding the class lock.
     * Returns the server response.
     */
    public static String sendCommandToPbxAsync(String command, String option,
		    String data) {
	// Without the class lock; a stop that runs at the same time may leave the port read here out
	// of date.
	int port = -1;
	try {
	    port = getCurrentPbxPort();
	    if(port < 0) {
		return "Error: port :"+ port;
	    }
	    return sendCommandAsync(command, option, data, port);
	} catch (Exception e) {
	    Dump.out.error(command+';'+option+';'+data+";port="+port,e);
	    return "Error: "+e.getMessage();
	}
    }

    /**
     * @return mediaserver port number. -1:-- not started
     *
     */
    public static int getCurrentMediaServerPort() {
	if(piVm.bRunning) {
	    return piVm.accessport;
	} else {
	    return -1;
	}
    }

    public static String sendCommandToMediaServer(String command, String option) {
	return sendCommandToMediaServer(command, option, null);
    }

    public static String sendCommandToMediaServer(String command, String option,
		    String data) {
	// Same pattern as sendCommandToPbx for the media server port; errors are logged without the
	// command text.
	synchronized(PbxAdminBase.class) {
	try {
	    int port = getCurrentMediaServerPort();
	    if(port < 0) {
		return "Error: port :"+ port;
	    }
	    return sendCommand(command, option, data, port);
	} catch (Exception e) {
	    Dump.out.error("", e);
	    return "Error: "+e.getMessage();
	}
	}
    }

    /**
     * Sends command to MS without holding the class lock.
     * Returns the server response.
     */
    public static String sendCommandToMediaServerAsync(String command, String option,
		    String data) {
	try {
	    int port = getCurrentMediaServerPort();
	    if(port < 0) {
		return "Error: port :"+ port;
	    }
	    return sendCommandAsync(command, option, data, port);
	} catch (Exception e) {
	    Dump.out.error("", e);
	    return "Error: "+e.getMessage();
	}
    }



    /**
     * Applies staged update files to the web app root: first the work path copy, then the setting
     * root copy, which overwrites on conflict. An absent directory is skipped.
     */
    private void moveUpdateFiles() {
	File pastupdate = new File(getOldUpdateTempDir());
	if(pastupdate.isDirectory()){
	    FileUtil.moveOverwriteFolderOrFile(pastupdate, new File(rootPath()));
	}
	File update = new File(getUpdateTempDir());
	if(!update.isDirectory()) {
	    return;
	}
	FileUtil.moveOverwriteFolderOrFile(update, new File(rootPath()));
    }

    protected boolean checkLicenseAndWarVersion() throws IOException{
	// Reads the license properties inside the uploaded archive; an archive without them gives
	// false.
	String s = UpdateUtil.getText(
			new File(getUploadFileNameWaitForActivating()),
			"WEB-INF/work/pbx/tmpl/c.properties"
		   );
	if(s == null) {
	    return false;
	} else {
	    return checkVersion(s);
	}
    }

    // 現在動作中のcライセンスファイルと現在動作中のライセンスバージョンを比較する。
    //
    protected static boolean checkLicenseAndCurrentVersion() throws IOException {
	return checkVersion(
	    IOUtil.readStringFromFile(new File(UserManager.getCFileName()), "UTF8")
	);
    }

    // cライセンスとcライセンスが保持するバージョンを比べる。(cライセンスのバージョン < cライセンスファイルのバージョン) の場合 falseを返す
    //
    protected static boolean checkVersion(String str) throws IOException {
	// Compares the running license version with the VER in str, part by part. Returns false as
	// soon as a running part is smaller: running "3.2.1" against "3.10" gives 2 < 10, so false. A
	// missing version on either side, or equal leading parts, gives true; non-numeric parts count
	// as 0.
	synchronized(PbxAdminBase.class) {
	    Properties prop = new Properties();
	    prop.load(new ByteArrayInputStream(
		str.getBytes("UTF8")
	    ));
	    String _v_ = prop.getProperty("VER");
	    if(_v_!= null)
		_v_ = EasyCryptoUtil.dec(_v_);
	    String v = UserManager.lic.getVersion();
	    if(v == null || _v_ == null) {
		Dump.out.debug("v:"+v+"-"+_v_);
		return true;
	    }
	    String[] v1 = StringUtil.separateToArrayWithTrim(v, '.');
	    String[] v2 = StringUtil.separateToArrayWithTrim(_v_, '.');
	    for(int i=0; i<v1.length && i<v2.length; i++) {
		Dump.out.debug("CV:"+v1[i]+"-"+v2[i]);
		if(StringUtil.toInt(v1[i], 0) < StringUtil.toInt(v2[i], 0))
		    return false;
		if(StringUtil.toInt(v1[i], 0) > StringUtil.toInt(v2[i], 0))
		    return true;
	    }
	    return true;
	}
    }

    public String getLogString() {
	String username;
	if(suser == null) {
	    username = "----";
	} else {
	    username = suser.getUserName();
	}
	HttpServletRequest req = getRequest();
	String strIP;
	if(req != null) {
	    strIP = req.getRemoteAddr();
	} else {
	    strIP = "<none>";
	}
	return "User:"+username+"; IP Address:"+strIP;
    }

    public String getLogStringNonUser() {
	return "IP Address:"+getRequest().getRemoteAddr();
    }

    private static String toOptionString(String optCode) {
	return optCode;
    }

    /**
     * Appends " (" and the PID, an empty field, the user limit and the option code, plus ",N" when
     * the G.729 limit N is above 0, then ")". An error while reading license values is logged and
     * the text built so far is returned.
     */
    public static String toLogString(String mess) {
	StringBuffer buff = new StringBuffer(mess.length()+40);
	buff.append(mess);
	try {
	    buff.append(' ').append('(');
	    buff.append(UserManager.getPID()).append(',');
	    buff.append("").append(',');
	    buff.append(UserManager.getMaxUsers()).append(',');
	    buff.append(toOptionString(UserManager.getOptionCode()));
	    int g729Limit = UserManager.getG729Limit();
	    if (g729Limit > 0) buff.append(',').append(g729Limit);
	    buff.append(')');
	} catch (Exception ee) {
	    Dump.out.error("", ee);
	}
	return buff.toString();
    }

    /**
     * whether the page may be displayed
     */
    public static boolean canShow(String page) {
	// No hide list means every page may be shown.
	if(hideKeys == null)
	    return true;
	return Util.getArrayIndexOf(hideKeys, page) < 0;
    }

    /**
     * isPartial chooses a 206 reply with range headers or a 200 reply sent as an attachment.
     */
    public static void ulawToWavDownload(HttpServletResponse res, File f, String name, boolean isPartial) throws IOException {
	if (isPartial) {
	    ulawToWavDownload206(res, f, name);
	} else {
	    ulawToWavDownload200(res, f, name);
	}
    }

    /**
     * Sends the whole file as a 206 reply for a "Range: 0-" request. The reported size is the file
     * length plus 58: an 8000-byte file gives 8058 and "bytes 0-8057/8058". The ETag joins the
     * size and the name after its first character up to the first dot; Last-Modified is one hour
     * after the file time, in GMT.
     */
    public static void ulawToWavDownload206(HttpServletResponse res, File f, String name) throws IOException {
	ServletOutputStream os = null;
	try {
	    os = res.getOutputStream();
	    // Client request Range:0-
	    res.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
            res.setContentType(WAV_MIMETYPE);
            int size = (int)f.length()+58;
	    res.setHeader("ETag", "\""+size+"-"+StringUtil.getLeft(name.substring(1), ".")+"\"");
	    res.setHeader("Accept-Ranges", "bytes");
	    Date d = new Date(f.lastModified());
	    d.setTime(d.getTime() + (60L * 60 * 1000));
	    SimpleDateFormat dfs = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss z");
	    dfs.setTimeZone(TimeZone.getTimeZone("GMT"));
	    String s = dfs.format(d);
	    res.setHeader("Last-Modified", s);
	    res.setHeader("Content-Range", "bytes 0-"+(size-1)+"/"+size);
	    res.setContentLength(size);
	    SoundUtil.ulawFileToUlawWavStream(f, os);
	} catch (FileNotFoundException e) {
	    // A missing file becomes 404; the stream is still flushed and closed in finally.
	    res.sendError(HttpServletResponse.SC_NOT_FOUND);
	} finally {
	    IOUtil.flushAndClose(os);
	}
    }

    public static void ulawToWavDownload200(HttpServletResponse res, File f, String name) throws IOException {
	ServletOutputStream os = null;
	try {
	    os = res.getOutputStream();
            res.setContentType(WAV_MIMETYPE);
	    res.setHeader("Content-Disposition",
				       "attachment; filename=\"" + name + "\"");
	    // Same length rule as the 206 variant, with the name in Content-Disposition.
	    res.setContentLength((int)f.length()+58);
	    SoundUtil.ulawFileToUlawWavStream(f, os);
	} catch (FileNotFoundException e) {
	    res.sendError(HttpServletResponse.SC_NOT_FOUND);
	} finally {
	    IOUtil.flushAndClose(os);
	}
    }

    public static void ulawToPcm16WavDownload(HttpServletResponse res, File f, String name, boolean isPartial) throws IOException {
    if (isPartial) {
    ulawToPcm16WavDownload206(res, f, name);
    } else {
    ulawToPcm16WavDownload200(res, f, name);
    }
    }

    public static void ulawToPcm16WavDownload206(HttpServletResponse res, File f, String name) throws IOException {
    ServletOutputStream os = null;
    try {
    os = res.getOutputStream();
    // Client request Range:0-
    res.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
        res.setContentType(WAV_MIMETYPE);
        // The stream produced is twice the file length plus 58: an 8000-byte file gives 16058 and
        // "bytes 0-16057/16058".
        int size = (int)f.length()*2+58;
    res.setHeader("ETag", "\""+size+"-"+StringUtil.getLeft(name.substring(1), ".")+"\"");
    res.setHeader("Accept-Ranges", "bytes");
    Date d = new Date(f.lastModified());
    d.setTime(d.getTime() + (60L * 60 * 1000));
    SimpleDateFormat dfs = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss z");
    dfs.setTimeZone(TimeZone.getTimeZone("GMT"));
    String s = dfs.format(d);
    res.setHeader("Last-Modified", s);
    res.setHeader("Content-Range", "bytes 0-"+(size-1)+"/"+size);
    res.setContentLength(size);
    SoundUtil.ulawFileToPcm16WavStream(f, os);
    } catch (FileNotFoundException e) {
    res.sendError(HttpServletResponse.SC_NOT_FOUND);
    } finally {
    IOUtil.flushAndClose(os);
    }
    }

    public static void ulawToPcm16WavDownload200(HttpServletResponse res, File f, String name) throws IOException {
    ServletOutputStream os = null;
    try {
    os = res.getOutputStream();
        res.setContentType(WAV_MIMETYPE);
    res.setHeader("Content-Disposition",
                       "attachment; filename=\"" + name + "\"");
    // The multiplication is done in long before the cast.
    res.setContentLength((int)(f.length()*2L)+58);
    SoundUtil.ulawFileToPcm16WavStream(f, os);
    } catch (FileNotFoundException e) {
    res.sendError(HttpServletResponse.SC_NOT_FOUND);
    } finally {
    IOUtil.flushAndClose(os);
    }
    }

    /**
     * Localizes with the session language, then HTML-escapes the text for page output.
     */
    public String toFieldStr(String key) {
	String field = LocalizationUtil.toStr(key, slang);
	return HtmlUtil.escape(field);
    }

    /**
     * Decides if this session may act in usrtenant. In single-tenant mode the fixed tenant name is
     * refused. SA sessions may use any non-empty tenant; non-admins none; tenant admins only their
     * own session tenant, so the admin of "a" asking for "b" gets false. A null or empty tenant is
     * refused.
     */
    private boolean checkTenantAdminAccess(String usrtenant) {
	boolean rtn = true;
	if (UserManager.TNT || !UserManager.SINGLE_TENANT.equals(usrtenant)) {
	    // access許可
	} else {
	    // UserManagerが退避ユーザーの場合
	    // access拒否
	    if (Dump.out.isDebugEnabled()) Dump.out.debug("checkTenantAccess NG 1");
	    rtn = false;
	}
	if (rtn && (usrtenant != null && usrtenant.length() != 0)) {
	    if (isSA()) {
		// access許可
	    } else if (!isTenantAdmin()) {
		// 一般ユーザーである場合
		// access拒否
		rtn = false;
	    } else if (!UserManager.TNT && UserManager.SINGLE_TENANT.equals(usrtenant)) {
		// tenant adminがその退避ユーザーのアクセスを行っている場合
		// access許可
	    } else {
		String authTenant = getSessionTenant();
		if (authTenant == null || !authTenant.equals(usrtenant)) {
		    // 自分の属する以外のtenantにアクセスしている
		    // access拒否
		    rtn = false;
		}
	    }
	} else {
	    // tenant in urlがない場合
	    // access拒否
	    rtn = false;
	}
	return rtn;
    }

    /**
     * Checks the process tenant and user against the session. In tenant mode the fixed
     * single-tenant name is refused, and non-SA sessions must stay in their own tenant. With a
     * process user, non-SA admins in tenant mode need an existing tenant and user, and non-admins
     * may act only as themselves.
     */
    protected boolean checkProcessAccess() throws IOException {
	String prtenant = getProcessTenant();

	String authTenant = getSessionTenant();

	String pruser = getProcessUser();
	String authUser = getSessionUser();

	if(UserManager.TNT && UserManager.SINGLE_TENANT.equals(prtenant)) {
	    if (Dump.out.isDebugEnabled()) Dump.out.debug("checkAccessVt2 FORBIDDEN.  tenant == UserManager.SINGLE_TENANT forbidden!! authTenant="+
	    		authTenant+",prtenant="+prtenant+",authUser="+authUser+",pruser="+pruser+",isSA()="+isSA()+",bAdmin="+bAdmin);
	    return false;
	}
	if(!(prtenant == null || prtenant.length() == 0)) {
	    if(!isSA() && UserManager.TNT) {
		if(authTenant == null || !authTenant.equals(prtenant)) {
		    if (Dump.out.isDebugEnabled()) Dump.out.debug("checkAccessVt2 prtenant forbidden!! authTenant="+authTenant+",prtenant="+prtenant+",isSA()="+isSA());
		    return false;
		}
	    }
	}
	if(!(pruser == null)) {
	    if(!isSA()) {
		if(bAdmin) {
		    if(UserManager.TNT) {
			if(prtenant == null || prtenant.length() == 0) { return false; }
			UserManager um = getUserManager(prtenant);
			if(um == null) { return false; }
			else {
			    UserInfo uinfo = um.getUserInfo(pruser);
			    if(uinfo == null) { return false;}
			}
		    }
		} else {
		    if(authUser == null || !authUser.equals(pruser)) {
			if (Dump.out.isDebugEnabled()) Dump.out.debug("checkAccessVt2 pruser forbidden!! authTenant="+
					authTenant+",prtenant="+prtenant+",authUser="+authUser+",pruser="+pruser+",isSA()="+isSA()+",bAdmin="+bAdmin);
			return false;
		    }
		}
	    }
	}
	return true;
    }

    // Runs the two-argument checkAccess and forwards when the result asks for it.
    // Returns false if a forward or error was sent.
    public boolean checkAccess(short action) throws IOException {
        CheckAccessResult ret = new CheckAccessResult();
        checkAccess(action, ret);
        if(CheckAccessResult.doForward(ret, this)) {
            return false;
        }
        return true;
    }

    /**
     * go takes precedence over errorStatusCode in all three helpers; an empty result means access
     * is allowed and nothing was sent.
     */
    public static class CheckAccessResult {
		public String go; // or : errorStatusCode
		public Integer errorStatusCode;
		
		/**
		 * Ajax callers cannot follow a page forward, so doForwardAjax answers a forward with this
		 * status code.
		 */
		private static final int AJAX_GO_STATUS_CODE = 403;
    
		public static boolean doForward(CheckAccessResult r, Bean b) throws IOException {
			if (r.go != null) {
				b.go(r.go);
				return true;
			}

			if (r.errorStatusCode != null) {
				b.sendError(r.errorStatusCode);
				return true;
			}

			return false;
		}

		public static boolean isForward(CheckAccessResult r) throws IOException {
			if (r.go != null) {
				return true;
			}

			if (r.errorStatusCode != null) {
				return true;
			}

			return false;
		}

		public static boolean doForwardAjax(CheckAccessResult r, Bean b, JSONObject result) throws IOException {
			if (r.go != null) {
				b.sendError(AJAX_GO_STATUS_CODE);
				return true;
			}

			if (r.errorStatusCode != null) {
				b.sendError(r.errorStatusCode);
				return true;
			}

			return false;
		}
	}

	/**
	 * Fills result for access level type, leaving it empty when the page may show. Missing tenant
	 * or user gives 403 (404 for a missing tenant in case 0); non-admins are sent to their own
	 * extension page. Tenant admins in case 0 go to the user list. SA sessions in tenant mode
	 * always pass, and an unknown type gives 500.
	 */
	public void checkAccess(short type, CheckAccessResult result) throws IOException {
		switch (type) {
            case 0:
				if (UserManager.TNT) {
					if (!isSA()) {
						if (bAdmin) {
							String tenant = getProcessTenant();
							if (tenant == null || tenant.length() == 0) {
							    result.errorStatusCode = new Integer(403);
							}
							else {
								setParam("tenant", tenant);
								result.go = "pbxadmin.web.PbxUserList";
							}
						} else {
							String tenant = getProcessTenant();
							if (tenant == null || tenant.length() == 0) {
							    result.errorStatusCode = new Integer(404);
							}
							else {
								setParam("tenant", tenant);
								String user = getProcessUser();
								if (user == null || user.length() == 0) {
									result.errorStatusCode = new Integer(403);
								}
								else {
									setParam("user", user);
									setParam("uitype", "account");
									result.go = "pbxadmin.web.PbxExtensionEdit";
								}
							}
						}	
					}
				} else {
					if (!bAdmin) {
						String user = getProcessUser();
						if (user == null || user.length() == 0) {
							result.errorStatusCode = new Integer(403);
						}
						else {
							setParam("user", user);
							setParam("uitype", "account");
							result.go = "pbxadmin.web.PbxExtensionEdit";
						}
					}	
				}
				return;
			// Case 1 differs from case 0: tenant admins stay on the page once the tenant parameter
			// is set.
			case 1:
				if (UserManager.TNT) {
					if (!isSA()) {
						String tenant = getProcessTenant();
						if (tenant == null || tenant.length() == 0) {
							result.errorStatusCode = new Integer(403);
						}
						else {
							setParam("tenant", tenant);
							if (!bAdmin) {
								String user = getProcessUser();
								if (user == null || user.length() == 0) {
									result.errorStatusCode = new Integer(403);
								}
								else {
									setParam("user", user);
									setParam("uitype", "account");
									result.go = "pbxadmin.web.PbxExtensionEdit";
								}
							}	
						}
					}
				} else {
					if (!bAdmin) {
						String user = getProcessUser();
						if (user == null || user.length() == 0) {
							result.errorStatusCode = new Integer(403);
						}
						else {
							setParam("user", user);
							setParam("uitype", "account");
							result.go = "pbxadmin.web.PbxExtensionEdit";
						}
					}	
				}
				return;
			case 2:
				if (UserManager.TNT) {
					if (!isSA()) {
						String tenant = getProcessTenant();
						if (tenant == null || tenant.length() == 0) {
							result.errorStatusCode = new Integer(403);
							return;
						}
						else {
							setParam("tenant", tenant);
						}
					}	
				}

				// Case 2 never forwards: non-admins only get their user parameter set, or 403 when
				// there is none.
				if (!bAdmin) {
					String user = getProcessUser();
					if (user == null || user.length() == 0) {
						result.errorStatusCode = new Integer(403);
					}
					else {
						setParam("user", user);
					}
				}

				return;
		}

		result.errorStatusCode = new Integer(500);
	}


    public SkinInfo getSessionSkinInfo() {
	    return (SkinInfo) getSessionValue("^^^SKIN");
    }

    public void setSessionSkinInfo(SkinInfo skinInfo) {
	    setSessionValue("^^^SKIN", skinInfo);
    }

    public void removeSessionSkinInfo() {
	    removeSessionValue("^^^SKIN");
    }

    /**
     * True only when getLoginTypeInfo has already loaded login.properties; it does not load the
     * file itself.
     */
    public static boolean hasLoginTypeInfo() {
        return loginTypeInfo != null;
    }

    /**
     * Reloads login.properties when its timestamp differs from the cached one. A deleted file
     * changes the timestamp and leaves the cache null; the field is read after the lock is
     * released.
     */
    protected static LoginTypeInfo getLoginTypeInfo() {
        synchronized (LoginTypeInfo.class) {
            if (fLoginInfo == null) {
                fLoginInfo = new File(UserManager.getSettingRootDir() + "/login.properties");
            }
            if (loginTypeInfo != null) {
                if (loginTypeInfo.lastModified != fLoginInfo.lastModified()) {
                    loginTypeInfo = null;
                }
            }
            if (loginTypeInfo == null) {
                long lastModified = fLoginInfo.lastModified();
                Properties p = Util.loadPropertiesNullIfNotExist(fLoginInfo);

                if (p != null) {
                    loginTypeInfo = new LoginTypeInfo(p, lastModified);
                }
            }
        }
        return loginTypeInfo;
    }

    @Override
    public boolean showCopyRight(Bean bean) {
        if ("true".equals(getCurrentUserConfigProperties().getProperty("hide.product", "").trim())) {
            if (!isSA()) return false;
            if (getOptionCode().indexOf("H1") >= 0) return false;
        }
        return showCopyRightStatic(bean);
    }

    @Override
    public boolean showWiki(Bean bean) {
        // Same hiding rule as showCopyRight; otherwise shown only when the OCD check is true.
        if ("true".equals(getCurrentUserConfigProperties().getProperty("hide.product", "").trim())) {
            if (!isSA()) return false;
            if (getOptionCode().indexOf("H1") >= 0) return false;
        }
        return isGalvetix(bean);
    }

    @Override
    public boolean isGalvetix(Bean bean) {
        return UserManager.isGalvetix(OCD);
    }

    public boolean showCopyRight() {
        return showCopyRight(this);
    }

    /**
     * Outside tenant mode this is always true. In tenant mode SA sessions see it, and other
     * sessions see it only while no login.properties has been loaded.
     */
    public static boolean showCopyRightStatic(Bean bean) {
        if (UserManager.TNT) {
            if (isSAStatic(bean)) {
                return true;
            }
            if (hasLoginTypeInfo()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The session skin's logo path wins, even when empty; otherwise logo.path from
     * userconfig.properties, which may be null.
     */
    public static String logopath(Bean bean) {
        SkinInfo si = (SkinInfo) bean.getSessionValue("^^^SKIN");
        if (si != null) {
            return si.logo_path;
        }
        return getCurrentUserConfigProperties().getProperty("logo.path");
    }

    /**
     * Logs and returns null when the named script has no Invocable; exceptions from the script
     * function reach the caller.
     */
    public static Object exec(String name, String methodName, Object[] args) throws Exception {
        Object r = null;
	    Invocable invocable = NoteUtils.getInvocable(name);

        if (invocable == null) {
	        Dump.out.error("Could not get script: " + name);
	        return null;
        }
        else {
	        return invocable.invokeFunction(methodName, args);
        }
    }


    /***
     *  initialization
     */
    @Override
    public void beforeStart() {
		SipAdminBase.pbxBean.beforeStart();
    }

	
	/**
	 * Does nothing when no PAL listener is registered.
	 */
	public static void pwsStatusEvent(String e) {
		PALInfoListener listener = pws.getPALInfoListener();
		if (listener != null) {
			listener.publishServerStatusEvent(e);
		}
	}


    @Override
    public String getOptionCode() {
	    return UserManager.getOptionCode();
    }

    /***
     *  read the names of the phone types (phonetype1.name, phonetype2.name, ...)
     */
    private static String[] readPhoneType() throws IOException {
        // Holds the file lock while reading names phonetype1.name, phonetype2.name and so on up to
        // the first gap: with 1, 2 and 4 set, two names are returned. A missing file gives an
        // empty array; the lock is released in finally.
        String fileName = UserManager.getPhoneTypePropertiesFileName();
        SimpleFileLock lock = null;
        try {
            lock = UserManager.faccess.waitLockEx(fileName);
            Properties props = Util.loadPropertiesNullIfNotExist(fileName);
            if (props == null) return StringUtil.EMPTY_STR_ARRAY;
            ArrayList<String> list = new ArrayList<>();
            for (int i = 1; ; i++) {
                String name = props.getProperty("phonetype" + i + ".name");
                if (name == null) break;
                list.add(name);
            }
            String[] names = new String[list.size()];
            list.toArray(names);
            return names;
        } catch (IOException e) {
            throw e;
        } finally {
            UserManager.faccess.unlock(lock);
        }
    }

    /**
     * menu_id defaults to the link when menuId is null.
     */
    protected static JSONObject addItem(String link, String content, JSONArray array, String menuId, boolean selected) {
        JSONObject item = new JSONObject();
        if (menuId == null) menuId = link;
        item.put("menu_id", menuId);
        item.put("content", content);
        item.put("link", link);
        item.put("selected", new Boolean(selected));
        array.add(item);
        return item;
    }

    
    public boolean isPbxMultiPbx() {
	    return UserManager.isPbxMultiPbx();
    }

    public boolean isSaxaSmall() {
	    return UserManager.isSaxaSmall();
    }

    /**
     * A null option code is not a LAB or DEMO license.
     */
    public static boolean isLabLicense() {
        String s = UserManager.getOptionCode();
        if (s == null) return false;
        return s.indexOf("D1") >= 0;
    }

    public static boolean isDemoLicense() {
        String s = UserManager.getOptionCode();
        if (s == null) return false;
        return s.indexOf("D2") >= 0;
    }

    /**
     * Clearing sets the parameter to "" rather than removing it.
     */
    private static void clearProcessTenantParam(Bean  bean) {
	    setProcessTenantParam("", bean);
    }

    protected void clearProcessTenantParam() {
		clearProcessTenantParam(this);
	}

    protected void setSessionTenant(String tenant) {
	    setSessionTenant(tenant, this);
    }

	
    private static void setSessionTenant(String tenant, Bean bean) {
	    bean.setSessionValue("^^^TENANT", tenant);
    }

	
    protected void removeSessionTenant() {
	    removeSessionValue("^^^TENANT");
    }

    private static void setProcessTenant(String tenant, Bean bean) {
	    setProcessTenantParam(tenant, bean);
    }

    public String getProcessTenant() {
	    return getProcessTenant(this);
    }

    @Override
    public String getPbxProcessTenant(Bean b) {
        return getProcessTenant(b);
    }

    /**
     * In tenant mode a non-SA session always gets its session tenant, whatever _prtenant says.
     * Otherwise _prtenant wins and the session tenant is the fallback.
     */
    private static String getProcessTenant(Bean bean) {
		if (UserManager.TNT && !isSAStatic(bean)) {
			return getSessionTenantStatic(bean);
		}
		String tenant = getProcessTenantParam(bean);
		if (tenant == null) {
			tenant = getSessionTenantStatic(bean);
		}
		return tenant;
    }

    public String getProcessUser() {
    	return getProcessUser(this);
    }

    /**
     * A non-admin page always gets the session user; admins and other beans use _pruser first and
     * the session user as fallback.
     */
    private static String getProcessUser(Bean bean) {
		if (bean instanceof PbxAdminBase && !((PbxAdminBase) bean).bAdmin) {
			return getSessionUserStatic(bean);
		}
		String user = getProcessUserParam(bean);
		if (user == null) {
			user = getSessionUserStatic(bean);
		}
		return user;
    }

    
    protected void removeProcessUserParam() {
	    removeParam("_pruser");
    }

    protected void setSessionUser(String user) {
	    setSessionValue("^^^USERNAME", user);
    }

    protected void removeSessionUser() {
	    removeSessionValue("^^^USERNAME");
    }

    public String getSessionUser() {
	    return getSessionUserStatic(this);
    }

    private static String getSessionUserStatic(Bean bean) {
	    return (String) bean.getSessionValue("^^^USERNAME");
    }

    public String getProcessTenantParam() {
    	return getProcessTenantParam(this);
    }

    private static String getProcessTenantParam(Bean bean) {
    	return bean.getParam("_prtenant", null);
    }

    public void setProcessTenantParam(String tenant) {
		setProcessTenantParam(tenant, this);
    }

    private static void setProcessTenantParam(String tenant, Bean bean) {
	    bean.setParam("_prtenant", tenant);
    }

    
    protected void removeProcessTenantParam() {
		removeParam("_prtenant");
    }

    public String getProcessUserParam() {
    	return getProcessUserParam(this);
    }

    private static String getProcessUserParam(Bean bean) {
    	return bean.getParam("_pruser", null);
    }

    public void setProcessUserParam(String user) {
    	setParam("_pruser", user);
    }

	
    /* Getter */
    @Override public String getPbxAdminBasePN() { return PN; }

    /**
     * Getters below expose license and static values through the PbxBean interface; they read the
     * current values on each call.
     */
    @Override public String getUserManagerPID() { return UserManager.getPID(); }

    @Override public boolean isUserManagerEvalVersion() { return UserManager.isEvalVersion(); }

    @Override public String getPbxAdminBaseVER() { return VER; }

    @Override public boolean isUserManagerTempLicense() { return UserManager.isTempLicense(); }

    @Override public boolean isUserManagerUnbound() { return UserManager.isUnbound(); }

    @Override public String getUserManagerMaxConcurrentUsers() { return String.valueOf(UserManager.getMaxConcurrentUsers()); }

    @Override public int getUserManagerMaxUsers() { return UserManager.getMaxUsers(); }

    @Override public int getUserManagerG729Limit() { return UserManager.getG729Limit(); }

    @Override public int getUserManagerMaxPbxAgents() { return UserManager.getMaxPbxAgents(); }

    @Override public boolean isUserManagerSaxa() { return UserManager.isSaxa(); }

    @Override public boolean isUserManagerEnabledMultiline() { return UserManager.isEnabledMultiline(); }

    @Override public boolean getUserManagerARS_TYPE_B (){ return UserManager.ARS_TYPE_B; }

    @Override public boolean getUserManagerARS_TYPE_C (){ return UserManager.ARS_TYPE_C; }

    @Override public boolean getUserManagerARS_TYPE_D (){ return UserManager.ARS_TYPE_D; }

    @Override public boolean isUserManagerPALEnabled(){ return UserManager.isPALEnabled(); }

    @Override public boolean isUserManagerJSCRIPT(){ return UserManager.JSCRIPT; }

    @Override public boolean hasUserManagerExpireDate() { return UserManager.hasExpireDate(); }

    @Override public long getUserManagerDaysLeft() { return UserManager.getDaysLeft(); }

    @Override public String getPbxAdminBaseCRT() { return CRT; }

    @Override public String getUserManagerModelName() { return UserManager.getModelName(); }

    @Override public String getPbxAdminBaseWST() { return WST; }

    public static String getCacheBust() { return SipAdminBase.CACHE_BUST; }

    @Override public boolean getUserManagerWEBRTC() { return UserManager.WEBRTC; }

    /**
     * Tenant mode gives "_" + tenant + "_" + user: "t1" and "100" give "_t1_100", and a null
     * tenant gives "__100". Single-tenant mode gives "_100".
     */
    public String getCookieSuffix(Bean b) {
        if (UserManager.TNT) {
            String ss = getSessionTenant(b);
            if (ss == null) ss = "";
            ss += "_" + getSessionUser(b);
            return "_" + ss;
        }
        else {
            return "_" + getSessionUser(b);
        }
    }

    public String getCookieSuffix() {
        return getCookieSuffix(this);
    }

    /**
     * The property set is arranged for storage, then merged into setting.properties and reloaded.
     */
    public void updatePbxProp(Properties prop) {
        // update property
        toReleaseProp(prop);
        saveOptionsProperties(prop);
    }


    /***
     *  check if extension is enabled in the tenant
     */
    public boolean isExtension(String tenant, String extension) {

        // Unknown tenants count as not an extension.
        PbxUserManager manager = getUserManager(tenant);

        if (manager == null) {
            return false;
        }
        else {
            return manager.isUserEnabled(extension);
        }
    }


    /**************************************************************************
    *
    *    mail settings
    *
    **************************************************************************/

    /***
     * look for mail settings in properties
     *
     * @param props
     */
    public void lookforMailSettings(Properties props) throws IOException {
        lookforMailSettingsStatic(props);
    }

    /**
     * Copies SMTP and POP settings still in currentprop into props under mail.* names, with the
     * password passed through EasyCryptoUtil.enc. Then removes the listed old keys from
     * setting.properties, even when props is null.
     */
    public static void lookforMailSettingsStatic(Properties props) throws IOException {
        Object x;
        //set properties for mail

        if (props != null) {
            if ((x = currentprop.getProperty("com.galvetix.pbx.vm.SimpleMailSender.SMTPHOST")) != null) {
                props.setProperty("mail.smtphost", (String) x);
            }
            if ((x = currentprop.getProperty("com.galvetix.pbx.vm.SimpleMailSender.SMTPPORT")) != null) {
                props.setProperty("mail.smtpport", (String) x);
            }
            if ((x = currentprop.getProperty("com.galvetix.pbx.vm.SimpleMailSender.SMTP_AUTH")) != null) {
                props.setProperty("mail.smtp_auth", (String) x);
            }
            if ((x = currentprop.getProperty("com.galvetix.pbx.vm.SimpleMailSender.SSL")) != null) {
                props.setProperty("mail.ssl", (String) x);
            }
            if ((x = currentprop.getProperty("com.galvetix.pbx.vm.SimpleMailSender.POP3HOST")) != null) {
                props.setProperty("mail.pop3host", (String) x);
            }
            if ((x = currentprop.getProperty("com.galvetix.pbx.vm.SimpleMailSender.POP3PORT")) != null) {
                props.setProperty("mail.pop3port", (String) x);
            }
            if ((x = currentprop.getProperty("com.galvetix.pbx.vm.SimpleMailSender.USER")) != null) {
                props.setProperty("mail.user", (String) x);
            }
            if ((x = currentprop.getProperty("com.galvetix.pbx.vm.SimpleMailSender.PASSWORD")) != null) {
                props.setProperty("mail.password", EasyCryptoUtil.enc((String) x));
            }
            if ((x = currentprop.getProperty("com.galvetix.pbx.vm.SimpleMailSender.FROM")) != null) {
                props.setProperty("mail.from", (String) x);
            }
            
        }

        // remove old key from setting.properties
        String currentFile = PbxAdminBase.getSettingRootDir() + "/setting.properties";
        UserManager.faccess.removeProperties(currentFile,
                                            new String[]{"com.galvetix.pbx.vm.SimpleMailSender.SMTPHOST",
                                                            "com.galvetix.pbx.vm.SimpleMailSender.SMTPPORT",
                                                            "com.galvetix.pbx.vm.SimpleMailSender.SMTP_AUTH",
                                                            "com.galvetix.pbx.vm.SimpleMailSender.SSL",
                                                            "com.galvetix.pbx.vm.SimpleMailSender.POP3HOST",
                                                            "com.galvetix.pbx.vm.SimpleMailSender.POP3PORT",
                                                            "com.galvetix.pbx.vm.SimpleMailSender.USER",
                                                            "com.galvetix.pbx.vm.SimpleMailSender.PASSWORD"}, "");
	}

    /**
     * Summary for status output. License fields read "n/a" without a license, ports are -1 for
     * stopped services, and days_until_expiration appears only for a non-negative count on an
     * enabled license.
     */
    public static JSONObject getProductInfo() {
        JSONObject o = new JSONObject();
        o.put("version", VER);
        o.put("product_id", (UserManager.lic == null) ? "n/a" : UserManager.getPID());
        o.put("options", (UserManager.lic == null) ? "n/a" : UserManager.getOptionCode());
        o.put("users", (UserManager.lic == null) ? "n/a" : UserManager.getMaxUsers());
        o.put("concurrent", (UserManager.lic == null) ? "n/a" : UserManager.getMaxConcurrentUsers());
        o.put("g729", (UserManager.lic == null) ? "n/a" : UserManager.getG729Limit());
        o.put("license_status", (UserManager.lic == null) ? "n/a" : UserManager.lic.getStatusString());
        o.put("pbx.port", String.valueOf(getCurrentPbxPort()));
        o.put("ms.port", String.valueOf(getCurrentMediaServerPort()));
        int lastDay = UserManager.lic == null ? -1 : UserManager.lic.getDaysUntilExpire();
        if (lastDay >= 0 && UserManager.lic.enabled()) {
            o.put("days_until_expiration", String.valueOf(lastDay));
        }

        // SIP ports come from the running properties: TCP reuses the UDP port, and TLS is that
        // port plus 1, so "5080" gives "5081" and a missing port gives 5061.
        Properties runProp = SipAdminBase.propRunning;
        if (runProp != null) {
            String port = runProp.getProperty("net.sip.port.local");
            if (port != null) o.put("sip.udp.port" ,port);
            if ("true".equals(runProp.getProperty("net.sip.tcp.use"))) o.put("sip.tcp.port", port);
            if ("true".equals(runProp.getProperty("net.sip.tls.use"))) o.put("sip.tls.port", String.valueOf(StringUtil.toInt(port, 5060) + 1));

            if ("true".equals(runProp.getProperty("net.sip.ws.use"))) o.put("sip.ws.port", runProp.getProperty("net.sip.ws.port"));
            if ("true".equals(runProp.getProperty("net.sip.wss.use"))) o.put("sip.wss.port", runProp.getProperty("net.sip.wss.port"));
        }
        return o;
    }

  /**
   * PbxBean adapter over this class's static state, installed as SipAdminBase.pbxBean in initApp
   * so SIP admin pages can query the PBX side without a PbxAdminBase instance.
   */
  static public class PbxBeanImpl implements PbxBean {

    public String getMessage(String key, Bean bean) {
      return PbxAdminBase.getMessageStatic(key, bean);
    }

    public String getProductNameInSIP() {
      if(UserManager.ARS_TYPE_G) {
	return PN;
      } else if(UserManager.ARS_TYPE_D) {
	// For D types a non-empty route.d.ver replaces VER in the product name: "PN/" plus that value.
	String version_for_interop = currentprop.getProperty("route.d.ver");
	if(version_for_interop==null || version_for_interop.length()==0) {
	  version_for_interop = VER;
	}
	return PN+"/"+version_for_interop;
      } else {
	return null;
      }
    }

    public boolean isMT() {
      return UserManager.TNT;
    }

    public String getPbxProcessTenant(Bean bean) {
      return PbxAdminBase.getProcessTenant(bean);
    }

    public String getTenantPath(String tenant) {
      return PbxAdminBase.getTenantPathStatic(tenant);
    }

    public boolean isTenant(Bean bean) {
      return SipAdminBase.isTenant(bean, this);
    }

    public boolean enabledIVR() {
      return UserManager.IVR_DESIGNER;
    }

    public String[] getAllTenant() {
      if (!UserManager.TNT) {
        return new String[] {UserManager.SINGLE_TENANT};
      }
      else {
        PbxUserManager[] pums = PbxAdminBase.getUserManagers();
        String[] tenants = new String[pums.length];
        for (int i=0; i<tenants.length; i++) {
          tenants[i] = pums[i].tenant;
        }
        return tenants;
      }
    }

    /**
     * null, empty and the fixed single-tenant name all clear the process tenant; any other name is
     * set without access checks, and true is always returned.
     */
    public boolean changeTenant(String tenant, Bean bean) {
      if (tenant == null ||
          tenant.length()==0 || 
          tenant.equals(UserManager.SINGLE_TENANT)) {
        PbxAdminBase.clearProcessTenantParam(bean);
      }
      else {
        PbxAdminBase.setProcessTenant(tenant, bean);
      }
      return true;
    }

    public int getPortPbxIn() {
      return Setting.PBX_PORT;
    }

    public int getPortPbxOut() {
      return Setting.PBX_PORT+2;
    }

    public int getPortMsIn() {
      return Setting.MS_PORT;
    }

    public int getPortMsOut() {
      return Setting.MS_PORT+2;
    }

    /**
     * Applies unless PAL is off or pal.reg.notification is exactly "false": the existing registrar
     * plugins move to pal.reg.notification.class and the PAL class takes their place.
     */
    public void makeRunningPropertiesFile(Properties running_prop) {
      if (UserManager.isPALEnabled()) {
        if (false == "false".equals(currentprop.getProperty("pal.reg.notification"))) {
          String originalPlugins = running_prop.getProperty("net.registrar.plugins");
          running_prop.setProperty("net.registrar.plugins", "com.galvetix.pbxadmin.management.plugin.RegisteredDBPAL");
          if (originalPlugins != null) {
            running_prop.setProperty("pal.reg.notification.class", originalPlugins);
          }
        }
      }
    }

    public String getSessionTenant(Bean bean) {
      return PbxAdminBase.getSessionTenantStatic(bean);
    }

    public String getSessionUser(Bean bean) {
      return PbxAdminBase.getSessionUserStatic(bean);
    }

    public Properties getPbxProp() {
      return PbxAdminBase.currentprop;
    }

    public Properties getCurrentUserConfigProp() {
      return PbxAdminBase.getCurrentUserConfigProperties();
    }

    public boolean isSA(Bean bean) {
      return PbxAdminBase.isSAStatic(bean);
    }

    /**
     * Reads the flag that init stores in the session; only Boolean.TRUE counts.
     */
    public boolean isTenantAdmin(Bean bean) {
      return Boolean.TRUE.equals(bean.getSessionValue("^^^^TENANTADMIN"));
    }

    /**
     * Provisioning downloads pass; otherwise any SA session passes, the main SA and other SA users
     * alike.
     */
    public boolean pbxPageAccess(SipAdminBase bean)
      throws IOException
    {
      if ((Object) bean instanceof ProvisioningDownload) {
        return true;
      }
      if (false == isSA(bean)) {
        return false;
      }
      String u = getSessionUser(bean);
      if (UserManager.SA.equals(u)) {
        // SA
        return true;
      }
      else {
        // TENANT ADMIN
        return true;
      }
    }


    /**
     * The registrar board manager starts unless pal.reg.notification is exactly "false".
     */
    public void beforeStart() {
      if (false == "false".equals(currentprop.getProperty("pal.reg.notification"))) {
        rbm.start(); // RegistrarBoardManager 
      }
    }

    public String getOptionCode() {
      return UserManager.getOptionCode();
    }

    public boolean isPbxMultiPbx() {
      return UserManager.isPbxMultiPbx();
    }

    public boolean isSaxaSmall() {
      return UserManager.isSaxaSmall();
    }

    public String getPbxAdminBasePN() {
      return PN ;
    }

    public String getUserManagerPID() {
      return UserManager.getPID() ;
    }

    public boolean isUserManagerEvalVersion() {
      return UserManager.isEvalVersion() ;
    }

    public String getPbxAdminBaseVER() {
      return VER ;
    }

    public boolean isUserManagerTempLicense() {
      return UserManager.isTempLicense();
    }

    public boolean isUserManagerUnbound() {
      return UserManager.isUnbound() ;
    }

    public String getUserManagerMaxConcurrentUsers() {
      return String.valueOf(UserManager.getMaxConcurrentUsers()) ;
    }

    public int getUserManagerMaxUsers() {
      return UserManager.getMaxUsers() ;
    }

    public int getUserManagerG729Limit() {
      return UserManager.getG729Limit() ;
    }

    public int getUserManagerMaxPbxAgents() {
      return UserManager.getMaxPbxAgents() ;
    }

    public boolean isUserManagerSaxa() {
      return UserManager.isSaxa() ;
    }

    public boolean isUserManagerEnabledMultiline() {
      return UserManager.isEnabledMultiline() ;
    }

    public boolean getUserManagerARS_TYPE_B() {
      return UserManager.ARS_TYPE_B ;
    }

    public boolean getUserManagerARS_TYPE_C() {
      return UserManager.ARS_TYPE_C ;
    }

    public boolean getUserManagerARS_TYPE_D() {
      return UserManager.ARS_TYPE_D;
    }

    public boolean isUserManagerPALEnabled() {
      return UserManager.isPALEnabled() ;
    }

    public boolean isUserManagerJSCRIPT() {
      return UserManager.JSCRIPT ;
    }

    public boolean hasUserManagerExpireDate() {
      return UserManager.hasExpireDate() ;
    }

    public long getUserManagerDaysLeft() {
      return UserManager.getDaysLeft() ;
    }

    public String getPbxAdminBaseCRT(){
      return CRT;
    }

    public String getUserManagerModelName() {
      return UserManager.getModelName();
    }

    public boolean showCopyRight(Bean bean) {
      return PbxAdminBase.showCopyRightStatic(bean) ;
    }

    public boolean showWiki(Bean bean) {
      return isGalvetix(bean);
    }

    public boolean isGalvetix(Bean bean) {
      return UserManager.isGalvetix(OCD);
    }

    public String getPbxAdminBaseWST() {
      return WST;
    }

    public boolean getUserManagerWEBRTC() {
      return UserManager.WEBRTC ;
    }

    /**
     * A null tenant is joined as the text "null" here, unlike PbxAdminBase.getCookieSuffix, which
     * uses "".
     */
    public String getCookieSuffix(Bean bean) {
      if (UserManager.TNT) {
        return "_"+getSessionTenant(bean)
              +"_"+getSessionUser(bean);
      }
      else {
        return "_"+getSessionUser(bean);
      }
    }

    public void updatePbxProp(Properties prop) {
      PbxAdminBase.toReleaseProp(prop);
      PbxAdminBase.saveOptionsProperties(prop);
    }

    public boolean isExtension(String tenant, String user) {
      PbxUserManager um = PbxAdminBase.getUserManager(tenant);
      if (um==null) {
        return false;
      }
      return um.isUserEnabled(user);
    }

    public void lookforMailSettings(Properties prop)
      throws IOException
    {
      PbxAdminBase.lookforMailSettingsStatic(prop);
    }
  }

  
  /**
   * Runs every two hours on the shared timer. Each run first checks for an automatic license stop;
   * the cleanup itself runs at most once in any 10 hours and only between 2:00 and 4:59 unless
   * TEST_LOG_DELETE is set.
   */
  public class LogDeleteTask extends TimerTask {

    /**
     * Time of the last cleanup, -1 before the first; kept per task instance.
     */
    public long last = -1;

    public void run() {
      try {
        if(UserManager.lic.stopLicenseByAuto()) {
          // stop PBX
          PbxAdminBase.stopByActivationFailure();
        }
        long now_msec = System.currentTimeMillis();

        // run at most once per 10 hours
        if (last > now_msec - 10*60*60*1000) {
          return;
        }

        Date now_date = new Date(now_msec);
        // hour is 0 to 23 from dateUtil; 2, 3 and 4 pass the check below.
        int hour = dateUtil.getHourOfDay(now_date);

        // only between 2:00 and 5:00 unless testing
        if (TEST_LOG_DELETE || hour>=2 && hour<5) {
          last = now_msec;
        } else {
          return;
        }

        Thread thisthread = Thread.currentThread();
        int priority = thisthread.getPriority();

        try {
          // Cleanup runs at the lowest thread priority; the old priority is restored in finally.
          thisthread.setPriority(Thread.MIN_PRIORITY);

          PbxUserManager[] upms = getUserManagers();

          // Call log age: the tenant's calllog.delete.days, else
          // com.galvetix.pbxadmin.callloglifetime, else 90 days.
          int CallLogLifetime = 90;
          {
            String str = currentprop.getProperty("com.galvetix.pbxadmin.callloglifetime", "90");
            CallLogLifetime = StringUtil.toInt(str, CallLogLifetime);
          }

          long now = System.currentTimeMillis();
          // Global cutoffs: voicemail older than UserInfo.DELETE_AFTER days; recordings older than
          // RECORD_DELETE_AFTER days plus REC_DELETE_LAG, so 30 days gives a cutoff 31 days back.
          long default_vm_delete_to  = now-UserInfo.DELETE_AFTER*24L*60L*60L*1000L;
          long default_rec_delete_to = now-Setting.RECORD_DELETE_AFTER*24L*60L*60L*1000L-REC_DELETE_LAG;

          for (int i=0; i<upms.length; i++) {
            int lifetime = StringUtil.toInt(upms[i].prop.getProperty("calllog.delete.days"), CallLogLifetime);

            long vm_delete_to = default_vm_delete_to;// global
            {
              // A tenant value of 0 or more replaces the global voicemail cutoff without any added
              // lag; empty or invalid values keep the global one.
              String value = upms[i].prop.getProperty("vm.delete.days");
              if (value!=null && value.length()>0) {
                int n = StringUtil.toInt(value.trim(), -1);
                if (n>=0) {
                  vm_delete_to = now-n*24L*60L*60L*1000L;
                }
              }
            }

            long rec_delete_to = default_rec_delete_to;
            {
              // Same rule for recordings: "0" gives a cutoff of now, with no REC_DELETE_LAG.
              String value = upms[i].prop.getProperty("rec.delete.days");
              if (value!=null && value.length()>0) {
                int n = StringUtil.toInt(value.trim(), -1);
                if (n>=0) {
                  rec_delete_to = now-n*24L*60L*60L*1000L;
                }
              }
            }

            {
              int days = lifetime; 
              upms[i].calllogDelete(days);
            }

            upms[i].deleteAllUsersOldVoicemail(vm_delete_to, rec_delete_to, now);

            // One second pause between tenants spreads the disk work.
            Thread.sleep(1000);
          }

          // Stack logs are cleaned once after all tenants.
          PbxUserManager.stacklogDelete();
        }
        finally {
          thisthread.setPriority(priority);
        }
      }
      catch (Throwable ignored) {
        // Any Throwable is logged and swallowed, so an error does not end the shared Timer thread.
        try {Dump.out.error("", ignored);}catch(Throwable ignored1){}
      } // end try/catch
    } // end run
  } // end LogDeleteTask

  /**
   * Parsed form of login.properties: skin entries in file order, and a domain to tenant map.
   */
  static public class LoginTypeInfo {
    public final long lastModified;
    public final HashMap hmDomainTenant = new HashMap();
    public final ArrayList alSkin = new ArrayList();
    public final boolean bShowGalvetix = false;

    public LoginTypeInfo(Properties prop, long lastModified){
      this.lastModified = lastModified;
      // Skins are read from skin1 onward up to the first index without a tenant key; tenant is a
      // comma list of wildcard patterns and logo_path defaults to "".
      for (int i=1; ; i++) {
        String prefix = "skin"+i+".";
        String tenant_match = prop.getProperty(prefix+"tenant");
        if (tenant_match==null) {
          break ;
        }
        String logo_path = prop.getProperty(prefix+"logo_path","");
        SkinInfo skininfo = new SkinInfo();
        skininfo.tenant_match = StringUtil.separateToArrayWithTrim(tenant_match.trim(), ',');
        skininfo.logo_path = logo_path.trim();

        alSkin.add(skininfo);
      }
      Iterator ite = prop.entrySet().iterator();
      while (ite.hasNext()) {
        Map.Entry me = (Map.Entry)ite.next(); 
        String key = (String)me.getKey();
        if (key.startsWith("domain.")) {
          // substring(7) drops the "domain." prefix: "domain.a.b=t1" maps "a.b" to "t1", both
          // trimmed.
          hmDomainTenant.put(key.substring(7).trim(), ((String)me.getValue()).trim());
        }
      }
    }

    /**
     * The first skin in file order with any matching pattern wins; no match gives null.
     */
    public SkinInfo getSkin(String tenant) {
      for (int i=0; i<alSkin.size(); i++) {
        SkinInfo info = (SkinInfo)alSkin.get(i);
        for (int j=0; j<info.tenant_match.length; j++) {
          if (StringUtilEx.matchWildcardString(tenant,info.tenant_match[j])) {
            return info;
          }
        }
      }
      return null;
    }
  }

  
  /**
   * License status for the PBX. When the current license client is not enabled, it reads the
   * product ID from the old user license file so it can be kept.
   */
  static public class LicStatus extends LicenseStatus {
    public LicStatus(String crypted_lic, LicenseClient lc, short lic_size) throws IllegalArgumentException {
      super(crypted_lic, lc, lic_size);
      if(!lc.enabled()) {
        // migration from the old version license file
        String lic = LicenseClient.decrypt(PbxAdminBase.getOldVersionUserLicenseFilename(), "lic_encription_2");
        String find4 = "\nPID=";
        // The ID is the 16 characters after "\nPID=": with the marker at 10, characters 15 to 30
        // are taken. A marker at 0 or too little text leaves no old ID.
        int pos = lic.indexOf(find4);
        if(pos<=0 || lic.length()<pos+find4.length()+16/*ProductID*/) {
          return;
        }
        String pid = lic.substring(pos+find4.length(), pos+find4.length()+16/*ProductID*/);
        setOldVersionProductID(pid);
      }
    }

    /**
     * null when no EULA is offered; an offered but missing or empty EULA throws, so the page
     * cannot skip it.
     */
    public String showEula(LicenseBean bean) throws IOException {
      if(!SipAdminBase.availableEula()) {
        return null;
      }
      String lic = getLicenseString();
      if(lic==null || lic.length()==0) {
        throw new IOException("License Agreement Not Found");
      }
      return lic;
    }

    /**
     * Both attempts read the same license.txt; any read failure gives null.
     */
    static public String getLicenseString() {
      File eulafile = new File(PbxAdminBase.getPbxWorkPath()+"/license.txt");
      try {
        return IOUtil.readStringFromFile(eulafile, "UTF8");
      } catch(Exception ignored) {
      }
      eulafile = new File(PbxAdminBase.getPbxWorkPath()+"/license.txt");
      try {
        return IOUtil.readStringFromFile(eulafile, "UTF8");
      } catch(Exception ignored) {
      }
      return null;
    }

    public String showLicenseInfo(LicenseBean bean) {
      return null;
    }

    /**
     * Return true unless grant page is shown 
     **/
    public boolean checkStatus(LicenseBean bean) {
      // Returns true (no grant page) when auto activation status is 3 or there is no license;
      // otherwise only SA sessions in tenant mode, or admin-scope sessions outside it, pass.
      bean.setLanguage(PbxAdminBase.getSaSessionLang(bean));
      if (UserManager.lic.getAutoActivationStatus() == 3) {
        return true;
      }
      if (false==UserManager.hasLicense()) {
        return true;
      }
      if (UserManager.TNT) {
        return Boolean.TRUE.equals(
            bean.getSessionValue("^^^^SA"));
      }
      else {
        return bean.hasScope("adminscope");
      }
    }

    /**
     * New product ID entry is offered when there is no current ID or the license is evaluation,
     * missing or temporary.
     */
    public boolean enabledTextForNewProductIDAndAgreeButton(LicenseBean bean) {
      String old_p_id = lc.getProductID();
      if ((old_p_id == null || old_p_id.length()==0)||
          UserManager.isEvalVersion() ||
          !UserManager.hasLicense() ||
           UserManager.isTempLicense()
         ) {
        return true;
      }
      return false;
    }
    /**
     * The keep-ID button is hidden only when there is neither a current ID nor one read from the
     * old file.
     */
    public boolean enabledAgreeButtonToKeepTheSameProductID(LicenseBean bean) {
      String old_p_id = lc.getProductID();
      String pid=getOldVersionProductID();
      if ((old_p_id == null || old_p_id.length()==0) &&
          pid==null
         ) {
        return false;
      }
      return true;
    }

    /**
     * After activation: the old license file is deleted, the license is reloaded, and tenant
     * managers are rebuilt with forced conversion before the license type is refreshed.
     */
    public void activated(LicenseBean bean) {
      new File(PbxAdminBase.getOldVersionUserLicenseFilename()).delete();
      UserManager.initLicense();
      PbxAdminBase.initUserManager(true);
      SipAdminBase.initLicenseType();
    }
  }

  /**
   * Moves the SA profile from the old users folder to the sysadmin folder, once: an existing SA
   * folder means nothing is moved. Move errors are logged.
   */
  static public void updateLoginAccountFromVer3_5() {
    File fsa = new File(SipAdminBase.getSysadminFolder(UserManager.SA));
    if(fsa.isDirectory()) {
      return;
    }
    // path change!!! SA Profile
    try {
      String old_GALVETIX = UserManager.getSettingRootDir()+"/users/"+UserManager.SA;
      FileUtil.moveDir(new File(old_GALVETIX),fsa);
    } catch(Exception ex) {
      Dump.out.error("", ex);
    }
  }

  /**
   * Returns all JVM system properties plus pid (the PID from its seventh character on), ver, and
   * hi, the encrypted content of lic/lic.dat ("null" when the read returns null). A read error is
   * logged and hi is left out.
   */
  public static Properties getSystemInfoProperties() {
    Properties infop = new Properties();
    infop.putAll(System.getProperties()); // [Map] has ALL System Properties
    infop.setProperty("pid", UserManager.getPID().substring(6));
    infop.setProperty("ver", VER);
    try {
      String s = IOUtil.readStringFromFile(new File(PbxAdminBase.workPath() + "/lic/lic.dat"), "UTF8");
      if(s==null) {
        s = "null";
      } else {
        s = EasyCryptoUtil.enc(s);
      }
      infop.setProperty("hi", s);
    } catch (Exception ex) {
      Dump.out.error("", ex);
    }
    return infop;
  }

}
