package com.galvetix.pbxadmin;
import com.galvetix.admintool.autosync.PrimarySite;
import com.galvetix.admintool.autosync.SecondarySite;
import com.galvetix.admintool.util.DatagramSocketCache;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.hostconfig.NttNGNHostConfig;
import com.galvetix.pbxadmin.management.RegistrarBoardManager;
import com.galvetix.pbxadmin.numberingmanager.NumberingManager;
import com.galvetix.pbxadmin.web.PbxLogin;
import com.galvetix.sipadmin.PbxBean;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.management.ManagementSipClient;
import com.galvetix.util.DateUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.web.WindowScopeBean;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared base for the PBX admin web beans. Nearly all state is static, so every window and session
 * in this web application sees the same configuration, process info, patterns and counters.
 */
public class PbxAdminBase extends WindowScopeBean implements PbxBean {

    /**
     * Holds the state of one process tracked by the admin tool. A non-zero errorcode on a process
     * that is not running is what makes checkAlive ping it.
     */
    public static class ProcessInfo {
		public boolean bRunning = false;
	    public int accessport;
	    public int errorcode = 0;
		public Object process;
    }
    
    // common
    public static String rev_param = SipAdminBase.rev_param;
    public static DatagramSocketCache dc;

    // local
	public static long SLEEP_INITIALIZED = 1000;
    public static String COMMAND_PBX_STARTED = null;
    public static boolean ALLOW_FORWARDING_TO_OTHER_IP = false;
	public static int MAX_TENANT_LENGTH = 20;
	public static String COMMAND_CHARSET = "UTF8";
	public static short ACTIVATION_TYPE = 0;

	// license
	public static String PDT;
	public static String PN;
	public static String VER;
	public static String CRT;
	public static String WST;

	// license
	public static String OCD;
	public static String LANG = "en";
	public static String SHD;
	public static String PSN = "PBX";
	public static String LMURL = "http://activation.example/license/activate.php";
	public static String LMURL2 = "http://activation.example/license/autoactivate.php";
	public static int HTTP_ACTIVATE_TIMEOUT = 120000;

	/**
	 * Both bounds are computed in int arithmetic before widening to long. 5*24*60*60*1000 =
	 * 432,000,000, which still fits in an int.
	 */
	public static final long MIN_TIME_STOP = 30*60*1000; // = 30min
	public static final long MAX_TIME_STOP = 5*24*60*60*1000; // = 5days
	public static TimerTask ttStop = null;

	public static boolean TEST = false;
	public static boolean DEV = false;
    private static boolean bInit = false;
    protected static boolean bMultiPbx = false;
    protected static int PBX_NUMBER = 1;
    public static boolean FORCE_TIME_HIGH_RESULUTION_ON_WINDOWS = true;

    public static String systemmessage = "";
    public static final long starttime = System.currentTimeMillis();
    public static long resettime = System.currentTimeMillis();
    public static DateUtil dateUtil = DateUtil.getInstance();
    public static String PBXIPADDR = "127.0.0.1";
	public static int LOG_PORT = 9980;
	public static int PBX_PORT_START = 6000;

	public static boolean sipserver_inside = true;
	public static String trial = "";
	public String message = "";
	public static String messageOneTime = null;
	public static String ACTIVATE_FILENAME = "a.tmp";

    public static SipAdminBase ssBean = new SipAdminBase();
    
	public static boolean tl = false;
	public static boolean initialinstall = false;
	public static boolean ADD_PREFER_IPV4 = false;
    public static int DELETE_HOUR = 2;
    
    protected static ManagementSipClient msc;
    public static RegistrarBoardManager rbm;
    private static long lastModifiedUserConfig = 0L;
    private static Properties propUserConfig = null;
    private static String strCommonPath = "";
    
    protected static ArrayList alUserManager = new ArrayList(); 
    public static PbxUserManager umDefault = null;
    public static NumberingManager nm;

    public static TaskScheduler taskScheduler;
    
    public static String[] hideKeys;
    public static LicStatus licstatus = null;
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
    public static final String SESSIONKEY_USER = "^^^USERNAME";
    public static final String SESSIONKEY_TENANT = "^^^TENANT";
    public static final String SESSIONKEY_UPDATE_AND_ACTIVATE = "PBX^^^ACTIVATE";
    public static final String SESSIONKEY_DATE_LICENSE_BACKUP = "^^LICENSE";
    public static final String SESSIONKEY_PRODUCTID = "PBX^^^ProductID";
    public static final String SESSIONKEY_ID = "^^^SESSION_ID";

    // tenant
    public static final String SESSIONVALUE_ADMIN_TENANT = "~~~ADMINTENANT";
    public static final String SESSIONKEY_TENANTADMIN = "^^^^TENANTADMIN";
	
    protected static Properties currentprop = null;
    public static Properties propConfig = null;
    
    public static NttNGNHostConfig ngnHostConfig;
    
    protected static Pattern ptnRemoteIP = null;
    protected static Pattern ptnRemoteIP3PCC = null;
    protected static Pattern ptnRemoteIPMirror = null;

    public static PrimarySite primarysite = null;
    public static SecondarySite secondarysite = null;
    
    public UserInfo suser;
    public String slang;
    public static final Timer timer = new Timer();
    
    protected static ProcessInfo piPbx = new ProcessInfo();
    protected static ProcessInfo piVm = new ProcessInfo();

    public static int activeCount = 0;
    
    public boolean bAdmin = false;
    public boolean bCanUpdate = true;

    // For Topic numbers
    public int topic_number = 0;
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

    public static int instanceid = -1;
    public static String workingSessionID = null;
    public static int sessionIdCounter = 1;
    public static boolean bShutdown = false;
    public static boolean TEST_LOG_DELETE = false;
    public static boolean CONVERT_USER_TEST = false;
    /**
     * Property keys from the user config that are handled separately when the configuration is
     * updated. The spellings are matched as written, so they must not be corrected here alone.
     */
    public static String[] UPDATE_USER_CONFIG = {"com.galvetix.pbxadmin.web.PbxRoute.PRIORITY_INCREMENT",
            "tenant.new.sciprt", "tenant.new.param", "pbxadmin.autosync.filter", "pbx.set.id", "pbx.set.total"};
    public static byte[] FW_PAYLOADS = {0};
    public static byte[] VM_PAYLOADS = {0};
    public static String PTN_INOCOVA = "^INOCOVA.*";
    public static boolean M1_INPROCESS = true;
    public static long REC_DELETE_LAG = 86400000L;
    protected static String prev_pid = "";
    public static String WAV_MIMETYPE = "audio/x-wav";
    public static final short PAGETYPE_SA = 0;
    public static final short PAGETYPE_ADMIN = 1;
    public static final short PAGETYPE_USER = 2;
    protected static LoginTypeInfo loginTypeInfo = null;
    protected static File fLoginInfo = null;

    public static String dojoExt() {
        return SipAdminBase.dojoExt();
    }
    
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
     * The system can be updated only when there is no "build" directory under the web root. If the
     * directory exists, this returns false.
     */
    public static boolean canUpdateSystem() {
        boolean b = true;
        File file = new File(rootPath() + "/build");

        // A plain file named "build" does not block updates, because only a directory counts.
        b = !file.isDirectory();

        return b;
    }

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
     * Is true only for a non-null, non-empty user name. In this class getUser always returns null,
     * so this is false unless a subclass overrides getUser.
     */
    public boolean hasUserMenu() {
        String user = getUser();
        return user != null && user.length() != 0;
    }

    public String getUser() {
        return null;
    }

    /**
     * Returns false when no remote-IP pattern has been set. The whole address must match, because
     * matches() is used and not find().
     */
    public static boolean matchClientIP(String ip) {
        if (ptnRemoteIP == null)
            return false;
        Matcher matcher = ptnRemoteIP.matcher(ip);
        return matcher.matches();
    }
    
	/**
	 * In tenant mode the pattern comes from the tenant's "3pcc.remote.ip" property. It returns
	 * false for an unknown tenant, a missing or blank property, or a pattern that fails to
	 * compile. The compile error is logged, and nothing is cached, so compilation is tried again
	 * on the next call.
	 */
	public static boolean matchClientIP3PCC(String ip, String tenant) {
		if (UserManager.TNT) {
			PbxUserManager um = getUserManager(tenant);
			if (um == null)
				return false;
			// compiled lazily from the tenant's property and cached
			Pattern ptn3pcc = um.ptnRemote3PCC;
			if (ptn3pcc == null) {
				String s = um.prop.getProperty("3pcc.remote.ip");
				if (s == null || s.length() == 0)
					return false;
				// Trimmed so that whitespace around the configured value does not become part of
				// the regex.
				s = s.trim();
				try {
					ptn3pcc = Pattern.compile(s);
				} catch (Exception e) {
					Dump.out.error("", e);
					return false;
				}
				// Caching the compiled pattern on the tenant's manager means later calls skip
				// compilation. Two threads racing here only compile twice; both store an
				// equivalent pattern.
				if (ptn3pcc != null) {
					um.ptnRemote3PCC = ptn3pcc;
				}
			}
			return ptn3pcc.matcher(ip).matches();
		} else {
	        // Outside tenant mode this path has no null check, unlike matchClientIP and
	        // matchClientIPMirror.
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
     * Pings a tracked process only when it is not marked running and has recorded an error. A
     * process that is stopped with errorcode 0 is left alone.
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
     * Compares against OCD as a constant-first equals, so a null OCD gives false instead of
     * throwing.
     */
    public static boolean isSaxa() {
    	return "SX".equals(OCD);
    }

    public void initApp() {
        initApp(false, 0);
    }

    /**
     * Hands out session IDs from a static counter. The read and the increment are locked on
     * PbxLogin.class, so concurrent logins never get the same value. Any other code that touches
     * sessionIdCounter has to hold the same lock. For example, the first caller stores "1" and
     * leaves the counter at 2.
     */
    public void setSessionID() {

        synchronized (PbxLogin.class) {
            setSessionValue(SESSIONKEY_ID, String.valueOf(sessionIdCounter));
            sessionIdCounter++;
        }
    }

    /**
     * Returns null if setSessionID has not yet run for this session.
     */
    public String getSessionID() {

        return (String) getSessionValue(SESSIONKEY_ID);
    }

}
