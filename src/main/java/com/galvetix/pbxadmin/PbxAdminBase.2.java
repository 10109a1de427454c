package com.galvetix.pbxadmin;

import com.galvetix.admintool.autosync.PrimaryGetDataBean;
import com.galvetix.admintool.autosync.PrimarySite;
import com.galvetix.admintool.autosync.SecondarySite;
import com.galvetix.admintool.util.DatagramSocketCache;
import com.galvetix.net.sip.sv.rule.matching.plugins.pbx;
import com.galvetix.pbx.Dirs;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.autosync.PbxAutoSync;
import com.galvetix.pbxadmin.autosync.PbxPrimaryGetData;
import com.galvetix.pbxadmin.autosync.PbxSecondary;
import com.galvetix.pbxadmin.hostconfig.NttNGNHostConfig;
import com.galvetix.pbxadmin.management.RegistrarBoardManager;
import com.galvetix.pbxadmin.web.ManageUtil;
import com.galvetix.pbxadmin.web.PbxIvr;
import com.galvetix.pbxadmin.web.PbxLogin;
import com.galvetix.pbxadmin.web.PbxPhoneTypeList;
import com.galvetix.pbxadmin.web.PbxPortMap;
import com.galvetix.pbxadmin.web.PbxRoute;
import com.galvetix.sipadmin.PbxBean;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.autosync.SipPrimaryGetData;
import com.galvetix.sipadmin.management.ManagementSipClient;
import com.galvetix.sipadmin.web.Manage;
import com.galvetix.siptool.haman.HaActionToPrimary;
import com.galvetix.util.DateUtil;
import com.galvetix.util.EasyCryptoUtil;
import com.galvetix.util.FileUtil;
import com.galvetix.util.PropertiesUtil;
import com.galvetix.util.ReflectUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.StringUtilEx;
import com.galvetix.util.Util;
import com.galvetix.web.Bean;
import com.galvetix.web.ParamUtil;
import com.galvetix.web.WindowScopeBean;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.Timer;
import java.util.regex.Pattern;

public class PbxAdminBase extends WindowScopeBean implements PbxBean {

    public static DatagramSocketCache dc;

    public static long SLEEP_INITIALIZED = 1000;

    public static short ACTIVATION_TYPE = 0;

    public static String PDT;
    public static String PN;
    public static String VER;
    public static String CRT;
    public static String WST;
    public static String OCD;

    public static String LANG = "en";
    public static String PSN = "PBX";
    public static String LMURL = "http://www.vendor.example/license/activate.php";
    public static String LMURL2 = "http://www.vendor.example/license/autoactivate.php";
    public static boolean DEV = false;

    private static boolean bInit = false;
    protected static boolean bMultiPbx = false;
    protected static int PBX_NUMBER = 1;
    public static String systemmessage = "";
    public static DateUtil dateUtil = DateUtil.getInstance();
    public static boolean sipserver_inside = true;

    public String message = "";
    public static String messageOneTime = null;

    protected static ManagementSipClient msc;
    public static RegistrarBoardManager rbm;

    private static String strCommonPath = "";

    public static TaskScheduler taskScheduler;

    public static String[] hideKeys;

    public static LicStatus licstatus = null;

    public static boolean GATEWAY = false;

    public static String STR_EXITSTR_OTHER_ERROR = "Unknown Error.";

    protected static Properties currentprop = null;
    public static Properties propConfig = null;
    public static NttNGNHostConfig ngnHostConfig;
    public static PrimarySite primarysite = null;
    public static SecondarySite secondarysite = null;

    public UserInfo suser;
    public String slang;

    public static final Timer timer = new Timer();

    public boolean bAdmin = false;
    public boolean bCanUpdate = true;

    public static int instanceid = -1;
    public static String workingSessionID = null;
    public static boolean TEST_LOG_DELETE = false;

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

    static class Shutdown implements Bean.ShutdownHook {
        @Override
        public void cleanup() {
            try {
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

    public void initApp(boolean bMultiPbx, int number) {
        if (bInit) {
            return;
        }
        try {
            PbxAdminBase.bMultiPbx = bMultiPbx;
            PBX_NUMBER = number;
            // After a software update the process only shows an update notice (see execMain) and
            // waits for a restart; no services are started.
            if ("software.updated".equals(System.getProperty(getAppName() + ".process.status"))) {
                return;
            }
            // Second check of bInit under the class lock: two threads can both pass the
            // unsynchronized check, and only the first to enter here may run the startup sequence.
            synchronized (PbxAdminBase.class) {
                if (bInit) {
                    return;
                }
                // bInit is set before any work is done, so a failure later in this block (the
                // catch returns early) is never retried by later calls; initialization runs at
                // most once per class loader.
                bInit = true;
                String tomcatPidLockKey = "brekekepbx--" + rootPath();
                // The system property is JVM-wide, keyed by the root path, so a second web
                // application in the same JVM serving the same root returns here instead of
                // starting the same PBX a second time.
                if (System.getProperty(tomcatPidLockKey) != null) {
                    return;
                }
                // warn when not running on an Oracle (Sun) JVM
                String vendor = System.getProperty("java.vm.vendor");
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
                    // Entries from the file named by the ex.conf system property override
                    // config.properties key by key. If neither file exists, an empty Properties is
                    // still created so that ex.conf itself can be recorded.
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
                        if (propConfig.getProperty("ex.conf") == null) {
                            propConfig.setProperty("ex.conf", exconf);
                        }
                    }
                    // %WORK_PATH% is expanded before the values are pushed into static fields, so
                    // the fields receive resolved paths.
                    if (propConfig != null) {
                        Util.replaceValueString(propConfig, "%WORK_PATH%", getPbxWorkPath());
                        ReflectUtil.setStaticField(propConfig, true);
                    } else {
                        propConfig = new Properties();
                    }
                    // The directory layout must be set before UserManager.initStatic and the
                    // license file lookup below, which depend on it.
                    Dirs.init(StringUtilEx.getOne(Dirs.PBX_SETTING_ROOT, getPbxWorkPath()));

                    String sysadmin_root = SipAdminBase.getSysadminRootFolder();
                    UserManager.initStatic(getPbxWorkPath(), sysadmin_root);
                    updateLoginAccountFromVer3_5();
                    PbxPhoneTypeList.checkAndUpdate();

                    // license information
                    Properties pLicense = Util.loadProperties(UserManager.getCFileName());
                    PDT = EasyCryptoUtil.dec(pLicense.getProperty("PDT"));
                    PN = pLicense.getProperty("PN");
                    // Older license files may lack PN. It is then taken from the decoded PDT with
                    // the "OnDO " prefix removed, so PN stays in plain text here, while a stored
                    // PN is decoded.
                    if (PN == null) {
                        PN = StringUtil.replace(PDT, "OnDO ", "");
                    } else {
                        PN = EasyCryptoUtil.dec(PN);
                    }
                    VER = EasyCryptoUtil.dec(pLicense.getProperty("VER"));
                    CRT = EasyCryptoUtil.dec(pLicense.getProperty("CRT"));
                    WST = EasyCryptoUtil.dec(pLicense.getProperty("WST"));
                    OCD = EasyCryptoUtil.dec(pLicense.getProperty("OCD"));
                    UserManager.MM = StringUtil.toShort(pLicense.getProperty("MM"), (short) 0);
                    String sTmp = pLicense.getProperty("LMURL");
                    // An empty or missing entry keeps the built-in default URL; only a non-empty
                    // value is decoded.
                    if (sTmp != null && sTmp.length() > 0) {
                        LMURL = EasyCryptoUtil.dec(sTmp);
                    }
                    sTmp = pLicense.getProperty("LMURL2");
                    if (sTmp != null && sTmp.length() > 0) {
                        LMURL2 = EasyCryptoUtil.dec(sTmp);
                    }

                    sTmp = pLicense.getProperty("PSN");
                    // PSN is trimmed first, so an entry of only spaces keeps the default as well.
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
                    LANG = pLicense.getProperty("LANG", LANG);

                    HashMap<String, String> hmreplace = new HashMap<String, String>();
                    hmreplace.put("PDT", PDT);
                    hmreplace.put("PN", PN);
                    hmreplace.put("VER", VER);
                    UserManager.setMsgReplaceHash(hmreplace);

                    // load the prop file
                    loadProperties(false);
                    initProperties();
                    PbxRoute.initStatic();

                    // get the instance id
                    if (instanceid < 0) {
                        instanceid = getInstanceId();
                        if (instanceid < 0) {
                            instanceid = StringUtil.toInt(currentprop.getProperty("pbx.instanceid"), 0);
                        }
                    }
                    currentprop.setProperty("workpath", workPath());
                    currentprop.setProperty("workdir", workPath() + "/pbx");
                    String logpath = getPbxLogDir();
                    currentprop.setProperty("logpath", logpath);

                    moveUpdateFiles();

                    ParamUtil.setTempFileDir(UserManager.getTempDir());
                    FileUtil.makeEmptyDir(UserManager.getTempDir());

                    // A clone, so the merged view (currentprop overriding propConfig) and the
                    // forced process.priority never change propConfig itself.
                    Properties prop = (Properties) (propConfig.clone());
                    prop.putAll(currentprop);
                    prop.setProperty("process.priority", "0");

                    setEnv(prop);

                    SipAdminBase.pbxBean = new PbxBeanImpl();
                    SipAdminBase.initializeAdmins();
                    PbxUserManager.initLicense(workPath(), workPath() + "/logs/la.txt", OCD, "", timer, true, VER);
                    // An explicit ACTIVATION_TYPE above 0 wins. Otherwise the type is 1 when
                    // isGalvetix(OCD) is true and 3 when it is false.
                    licstatus = new LicStatus("pbx", UserManager.lic, ACTIVATION_TYPE > 0 ? ACTIVATION_TYPE : UserManager.isGalvetix(OCD)
                            ? (short) 1 : (short) 3);

                    if (false == ManageUtil.autoRestore(this)) {
                    }
                    initUserManager(false);

                    File file = new File(getNotesDir());
                    if (file.isDirectory() == false) {
                        file.mkdirs();
                    }

                    setShutdownHook(new Shutdown());
                    Dump.out.debug("work path :" + workPath());

                    hasLicense = UserManager.hasLicense();

                    // A failed management client or dump server does not stop startup. It only
                    // sets systemmessage and logs a fatal entry, and the rest of startup goes on.
                    if (false == initManageClient()) {
                        String reason = "Port is not ready. (" + SipAdminBase.MANAGE_PORT + ")";
                        systemmessage = EXITSTR_OTHER_ERROR() + reason;
                        SystemLog.out.fatal(SystemLog.CRITICAL_ERROR + "(Management Client)");
                    }
                    if (false == initDumpServer()) {
                        systemmessage = EXITSTR_OTHER_ERROR();
                        SystemLog.out.fatal(SystemLog.CRITICAL_ERROR + "(Syslog Server)");
                    }

                    updatePropertiesAfterGettingLicense();
                } catch (Exception e) {
                    SystemLog.out.fatal(SystemLog.format(STR_EXITSTR_OTHER_ERROR + " - " + Util.getStackString(e)));
                    systemmessage = EXITSTR_OTHER_ERROR() + "\r\n" + Util.getStackString(e);
                    return;
                }

                PbxPortMap.initStatic();

                if (UserManager.isPbxMultiPbx()) {
                    sipserver_inside = false;
                }
                primarysite = new PrimarySite(UserManager.getMirrorSourceWorkDir());
                UserManager.setMirrorUpdateNotifier(primarysite);
                String backupsync_source = currentprop.getProperty("pbxadmin.mirror.backup.source", "");
                secondarysite = new SecondarySite(UserManager.getMirrorBackupWorkDir(), UserManager.getTempDir());
                if (backupsync_source.length() > 0) {
                    secondarysite.setPrimaryURL(backupsync_source);
                }
                String secondaryUserDir = currentprop.getProperty("pbxadmin.autosync.userdir.enabled");
                SipAdminBase.sipsecondary.setEnabled("true".equals(secondaryUserDir));
                // Both update handlers are registered on the secondary site, the PBX one first,
                // then the SIP one.
                secondarysite.setSecondaryUpadteInterface(new PbxSecondary());
                secondarysite.setSecondaryUpadteInterface(SipAdminBase.sipsecondary);
                secondarysite.setCommandPriority(PbxAutoSync.CMD_PRIORITY);
                String filter = currentprop.getProperty("pbxadmin.autosync.filter", "").trim();
                if (filter.length() > 0) {
                    secondarysite.setFilter(filter);
                }
                String requesterPatternStr = currentprop.getProperty("pbxadmin.mirror.remote.ipaddr.pattern", "");
                Pattern requesterPattern = null;
                // An invalid regular expression is ignored, and requesterPattern then stays null.
                try {
                    if (requesterPatternStr.length() > 0)
                        requesterPattern = Pattern.compile(requesterPatternStr);
                } catch (Exception e) {
                }
                primarysite.setRequesterPattern(requesterPattern);
                PrimaryGetDataBean.setReturnDataInterface(new PbxPrimaryGetData());
                PrimaryGetDataBean.setReturnDataInterface(new SipPrimaryGetData());

                SipAdminBase.primarysite = primarysite;
                SipAdminBase.secondarysite = secondarysite;

                Manage.initStatic();

                SipAdminBase.initLicenseType();
                String dhcpInterface = propConfig.getProperty("net.dhcp.interface", "").trim();
                if (dhcpInterface.length() > 0) {
                    SipAdminBase.updateDHCPAddress(dhcpInterface);
                }

                ngnHostConfig = new NttNGNHostConfig();
                boolean isAutoStart = "auto".equals(currentprop.getProperty("com.galvetix.pbx.startup"));

                // The gateway class is loaded by name so that it is only needed at runtime when
                // GATEWAY is set; a failure there is logged and startup continues.
                if (GATEWAY) {
                    try {
                        ReflectUtil.invokeClassMethod("com.galvetix.pbxadmin.gw.GwBase.initStatic");
                    } catch (Exception e) {
                        Dump.out.error("", e);
                    }
                }
                if (hasLicense) {
                    if (isAutoStart) {
                        // The embedded SIP server is started only when it runs in the same process
                        // (not multi-PBX) and the memory model is not 1.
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

                HaActionToPrimary.secondaction = new ToPrimary();
                dateUtil.toDate(new Date());

                // log cleanup runs every two hours
                LogDeleteTask task = new LogDeleteTask();
                // The first run comes after two hours (7,200,000 ms), or after 1 second when
                // TEST_LOG_DELETE is set. After that it repeats every two hours.
                timer.schedule(task, (TEST_LOG_DELETE ? 1000 : 1000 * 60 * 60 * 2), 1000 * 60 * 60 * 2);

                String hidekey = propConfig.getProperty("pbxadmin.hide.keys");
                if (hidekey != null && hidekey.length() > 0) {
                    hideKeys = StringUtil.separateToArrayWithTrim(hidekey, ',');
                }

                taskScheduler=new TaskScheduler();
                taskScheduler.start();
                try {
                    // Holds the class lock for SLEEP_INITIALIZED ms after the scheduler starts, so
                    // other callers waiting on the lock only return after this delay. An interrupt
                    // ends the wait early.
                    Thread.sleep(SLEEP_INITIALIZED);
                } catch (Exception e) {
                    return;
                }
            }
        } finally {
            // Runs on every path out of initApp, including the early returns and the failure path,
            // so bNeedLock is true after the first call however it ended.
            UserManager.bNeedLock = true;
        }
    }

    protected void setEnv(Properties prop) {
        String osname = System.getProperty("os.name");
        // Only the first five characters are compared, so any os.name starting with "Windo" skips
        // the preload. A name shorter than five characters is compared as it is.
        osname = osname.substring(0, Math.min(osname.length(), 5));
        if (osname.equalsIgnoreCase("Windo")) {
            return;
        }
        String extlibpath = prop.getProperty("lib.preload.jsig");
        // An explicit lib.preload.jsig setting wins. Otherwise the first java.library.path entry
        // (split on ':') that contains libjsig.so is used. If none does, the key is left unset.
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

    public boolean startSIPServerForPBX() {
        if (!UserManager.hasLicense()) {
            return false;
        }
        // With memory model 1 the PBX rule plugin is reinitialised before the shared SIP server is
        // started.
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

    @Override
    public void init() {
        super.init();
        initApp(bMultiPbx, PBX_NUMBER);
        refreshSessionLang();
        bAdmin = hasScope("adminscope");
        // The tenant admin flag is stored in the session so that code without this bean can read
        // it.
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

    protected boolean execMain(boolean bAccessCheck) throws IOException {
        if ("software.updated".equals(System.getProperty(getAppName() + ".process.status"))) {
            systemmessage = UPDATE_COMPLETED() + " " + PLS_RESTART();
        }

        if (!UserManager.bNeedLock) {
            String ssid = getSessionID();
            if (workingSessionID == ssid && ssid != null) {
            }
        }

        String openpage = getParam("openpage", null);
        // openpage is a redirect request. When a tenant is named, the caller must be allowed to
        // administer it and the switch must succeed, otherwise 403 is sent. The openpage parameter
        // is removed before the redirect, and the page body is never run.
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

        boolean accessAllowed = true;
        if (bAccessCheck) {
            accessAllowed = checkProcessAccess();
        }
        if (accessAllowed == false) {
            sendError(403);
            return false;
        }

        boolean b = super.execMain();
        // The license notice is added only after a successful page run that set no message of its
        // own. IVR pages never get it, and the login page gets the long text only when licact is
        // false.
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

    protected void refreshSessionLang() {
        StringBuilder sbLang = new StringBuilder();
        suser = getSessionLangWithUserInfoStatic(this, sbLang);
        slang = sbLang.toString();
    }

    /**
     * The language is written into sbLang and never left empty; it falls back to
     * UserInfo.DEFAULT_LANGUAGE when no user is found or the user has no language set. The user
     * found is returned and may be null.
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
            // When the session has no user, the default SA account is used to choose the language.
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

    private static boolean initManageClient() {
        // This shares the SipAdminBase clients, so SipAdminBase.initializeAdmins must have run
        // first; a null msc reports failure to the caller.
        dc = SipAdminBase.dc;
        msc = SipAdminBase.msc;
        if(msc == null) {
            return false;
        }
        rbm = new RegistrarBoardManager();
        msc.setSubscribeEventListener(rbm);
        return true;
    }
}
