/*
 * Manages one tenant's, or the single system's, on-disk user records, and holds the process-wide
 * settings that the license decides. Static state has to be set up in order: initStatic fixes the
 * directory layout, then initLicense reads the license and sets the feature flags, TNT among them.
 * Only after that should instances be built, because the constructor branches on TNT and the
 * flag-copying instance fields read the static flags as they stand. Each instance then needs
 * initInstance, which merges tenant properties into prop, derives per-tenant limits and feature
 * switches, and collects the default user settings. User records are directories holding
 * user.properties under the users root, and changes are reported as comma-separated messages to
 * the registered UpdateNotifier.
 */
package com.galvetix.pbx.common;

import com.galvetix.admintool.autosync.UpdateNotifier;
import com.galvetix.license.LicenseClient;
import com.galvetix.pbx.Dirs;
import com.galvetix.pbx.Setting;
import com.galvetix.sipadmin.SipAdminSetting;
import com.galvetix.sound.SoundUtil;
import com.galvetix.sound.UnsupportedAudioFileException;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.CharUtil;
import com.galvetix.util.CharUtilEx;
import com.galvetix.util.DateUtil;
import com.galvetix.util.FileSafeAccess;
import com.galvetix.util.FileUtil;
import com.galvetix.util.PropertiesFileSafeAccess;
import com.galvetix.util.PropertiesUtil;
import com.galvetix.util.SimpleFileLock;
import com.galvetix.util.StringUtil;
import com.galvetix.util.StringUtilEx;
import com.galvetix.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;

public class UserManager {

	
	/**
	 * Receives every change message sent through updatedNotify. Only setMirrorUpdateNotifier
	 * replaces it, and only with a notifier of strictly higher priority.
	 */
	protected static UpdateNotifier udnf = null;

	public static String SA = "sa";
	public static String SINGLE_TENANT = "-";
	public static String ENCODE_SWITCHTIMER = "UTF8";
	public static String LOCKFILENAME = "lock";
	/**
	 * The wait, stale-lock and poll timings for the properties helper faccess below, in
	 * milliseconds: 5 s, 2 s and 200 ms.
	 */
	public static long WAIT_PROPERTIES_READ_WRITE = 5 * 1000;
	public static long REMOVE_PREVIOUS_LOCKFILE = 2 * 1000;
	public static int PROPERTIES_ACCESS_INTERVAL = 200;
	/**
	 * The same three timings for routeAccess are much longer (50 s, 150 s and 2 s), so route files
	 * tolerate slower holders of the lock.
	 */
	public static long ROUTE_WAIT_PROPERTIES_READ_WRITE = 50 * 1000;
	public static long ROUTE_REMOVE_PREVIOUS_LOCKFILE = 150 * 1000;
	public static int ROUTE_PROPERTIES_ACCESS_INTERVAL = 2 * 1000;

	public static boolean PROPERTIES_RW_FORCE = true; 

	public static String PDKEY = "FROG";

	/**
	 * Caches message Properties per language code for getLangMessages. The map object itself is
	 * the lock that guards it.
	 */
	private final static HashMap hashLang = new HashMap();
	public static boolean LANGPROP_WORK = false;

	public static DateUtil dateUtil = DateUtil.getInstance();

	public static String MAILSENDER = "com.galvetix.pbx.vm.SimpleMailSender";
	/**
	 * The longest time deleteUserInfo waits for a user's lock file before it gives up, here 30
	 * minutes.
	 */
	public static long MAXTIME_USERLOCK = 30 * 60 * 1000;

	private static String strWorkDir;
	private static String strDirSetting;
	private static String strFileSettingProperties;

	/**
	 * The users root before the USER_NUM suffix is added. getUsersRootDir appends that suffix, but
	 * the voicemail and record roots below are stored as they are.
	 */
	private final String strUserWorkDir;
	private final String strUserWorkDirVoicemail;
	private final String strUserWorkDirRecord;
	public final String strTenantDir; // base dir
	public static String strSaDir;

	public final String calllogdir;
	
	public static String ARS_TYPES = "a,b,c,d,e,f";
	

	public static final PropertiesFileSafeAccess faccess 
	 	= new PropertiesFileSafeAccess(UserManager.WAIT_PROPERTIES_READ_WRITE, UserManager.REMOVE_PREVIOUS_LOCKFILE, UserManager.PROPERTIES_ACCESS_INTERVAL);
	public static final FileSafeAccess routeAccess
		= new FileSafeAccess(UserManager.ROUTE_WAIT_PROPERTIES_READ_WRITE, UserManager.ROUTE_REMOVE_PREVIOUS_LOCKFILE, UserManager.ROUTE_PROPERTIES_ACCESS_INTERVAL);

	public static HashMap hashMsgReplace;
	public static String strDirResource;

	protected static File fTempDir;
	protected static File fRecordTempDir;

	/**
	 * When positive, this is appended directly to the users directory name, so the default 4 turns
	 * ".../users" into ".../users4".
	 */
	public static int USER_NUM = 4;
	
	public final String tenant;

	/**
	 * Per-tenant limits. setLicensePropertyValues fills them from tenant properties in TNT mode;
	 * otherwise only userMaxCount, tenantid and maxPnumber are set, by the constructor.
	 */
	public int userMaxCount = 0;
	public int assignIdMaxCount = 0;
	public int userMaxRecording = 0;
	public int userMaxSessions = 0;
	public int userMaxG729 = 0;
	public short maxPnumber = 0;
	public String tenantid = "0";

	/**
	 * A clone of the main properties taken in the constructor. In TNT mode refreshTenantProperties
	 * merges into it, or clears it when the tenant file is missing.
	 */
	public final Properties prop;

	public static LicenseClient lic;
	public static String strClientIpRegex;

	/**
	 * Default entries for new users, copied from prop by initUserInfo. getUserInfo writes them
	 * into a newly created user.properties.
	 */
	private Properties propUserDefault = new Properties();

	public static short MM = 0;
	public static short ITSP_GW = 0;

	private static long lastTimeID = 0;
	/**
	 * Taken through getID when the class loads, so it is the first ID this process issues;
	 * getSystemID returns it.
	 */
	private static long firstTimeID = getID();
	
	public static boolean SRTP = true;
	public static boolean WEBRTC = true;
	
	/**
	 * Chooses between faccess's locked loads and its dartyRead variants in every properties read
	 * of this class.
	 */
	public static boolean bNeedLock = false;

	public static final String MODEL_EVALUATION_BASIC = "A0";
	public static final String MODEL_BASIC = "A1";
	public static final String MODEL_MULTIPBX_BASIC = "A3";
	public static final String MODEL_EVALUATION_PRO = "B0";
	public static final String MODEL_PRO = "B1";
	public static final String MODEL_MULTIPBX_PRO = "B3";

	public static boolean RFS = false;

	/**
	 * Returns the current time in milliseconds, but never a value at or below the last one
	 * returned. For example, two calls within the same millisecond T yield T and T+1, so IDs stay
	 * unique and increasing while the clock stands still.
	 */
	synchronized public static long getID() {
		long ret = System.currentTimeMillis();
		if (lastTimeID >= ret) {
			ret = lastTimeID + 1;
		}
		lastTimeID = ret;
		return ret;
	}

	public static synchronized void setMirrorUpdateNotifier(UpdateNotifier updateNotifier) {
		// A notifier of equal or lower priority is ignored, so the first one registered at the top
		// priority stays.
		if (udnf != null && udnf.noifierPriority() >= updateNotifier.noifierPriority()) {
			return;
		}
		udnf = updateNotifier;
	}
	
	/**
	 * Requires a notifier to have been registered through setMirrorUpdateNotifier first; messages
	 * look like "d-u,tenant,name" or "u-ps,name,prompt".
	 */
	public static void updatedNotify(String msg) {
		udnf.updatedNotify(msg);
	}
	
	public static long getSystemID() {
		return firstTimeID;
	}
	
	synchronized public static boolean isInitializedStatic() {
		return strWorkDir != null;
	}

	/**
	 * Runs once; later calls return at once because strWorkDir is already set, and
	 * isInitializedStatic checks that same field.
	 */
	synchronized public static void initStatic(String wrkDir, String saDir) {
		if (strWorkDir != null) {
			return;
		}
		
		
		// Builds the key list read by makeUserToPnumberAndPhoneTypeHash. With MAX_PNUMBER 3 it
		// holds pnumber, p1_ptype, p2_ptype and p3_ptype.
		STRARY_PNUMBER_TYPE = new String[Setting.MAX_PNUMBER + 1];
		STRARY_PNUMBER_TYPE[0] = "pnumber";
		for (int i = 1; i <= Setting.MAX_PNUMBER; i++) {
			STRARY_PNUMBER_TYPE[i] = "p" + i + "_ptype";
		}
		
		strWorkDir = wrkDir;
		strDirSetting = StringUtilEx.getOne(Dirs.PBX_SETTING_ROOT, strWorkDir);

		strFileSettingProperties = strDirSetting + "/setting_r.properties";

		strDirResource = strWorkDir + "/resource";
		strSaDir = saDir;

		// The record temp directory falls back to this temp directory, which in turn falls back to
		// temp under the setting root.
		String tempDir = StringUtilEx.getOne(Dirs.PBX_TEMP, strDirSetting + "/temp");
		fTempDir = new File(tempDir);
		String recTempDir = StringUtilEx.getOne(Dirs.PBX_RECORDING_TEMP, tempDir);
		fRecordTempDir = new File(recTempDir);

		hashMsgReplace = new HashMap();
		// getMessages replaces the token <%PDT%> in every message with PBX, unless
		// setMsgReplaceHash swaps this map.
		hashMsgReplace.put("PDT", "PBX");

	}

	public static void initLicense(String bleDirectiry, String logFileName, String productCode,
			String licFileName, Timer timer, boolean needsActiveFileCreation, String activationValue) {
		Properties lcdProp = new Properties();
		lcdProp.setProperty("log.file", logFileName);

		// A failure to load the native part is only logged; the LicenseClient is still built, and
		// initLicense() then derives all feature flags from it.
		try {
			LicenseClient.initialize(bleDirectiry + "/nativelib", lcdProp,
					Dump.out, timer);
		} catch (Exception e) {
			Dump.out.error("", e);
		}

		// Product code SX selects S0 as the second argument; every other code selects 20.
		lic = new LicenseClient(bleDirectiry + "/lic", productCode,
				productCode.equals("SX") ? "S0" : "20", licFileName,
				needsActiveFileCreation, activationValue);
		initLicense();

	}

	/**
	 * Reads TNT and the license through getMaxPbxUser in the single-tenant branch, so initLicense
	 * must already have run. Call initInstance afterwards to load tenant data.
	 */
	public UserManager(String strTenant, Properties propMain) {
		this.tenant = strTenant;

		// When voicemail and recordings would share one folder name and recording into the mailbox
		// is off, recordings are moved to a separate rec folder.
		if (Dirs.VOICEMAIL_FOLDER_NAME.equals(Dirs.RECORD_FOLDER_NAME)
				&& !Setting.RECORD_IN_MAILBOX) {
			Dirs.RECORD_FOLDER_NAME = "rec";
		}

		if (!TNT) {
			// none tenant

			strUserWorkDir = strDirSetting + "/users";
			strUserWorkDirVoicemail = StringUtilEx.getOne(Dirs.PBX_VOICEMAIL_ROOT, strUserWorkDir);
			strUserWorkDirRecord = StringUtilEx.getOne(Dirs.PBX_RECORDING_ROOT, strUserWorkDir);

			// Recording into the mailbox is switched on globally only when both roots are the same
			// directory and both folder names match; this runs for every instance built.
			if (new File(strUserWorkDirVoicemail).equals(new File(
					strUserWorkDirRecord))
					&& Dirs.VOICEMAIL_FOLDER_NAME.equals(Dirs.RECORD_FOLDER_NAME)) {
				Setting.RECORD_IN_MAILBOX = true;
			} else {
				Setting.RECORD_IN_MAILBOX = false;
			}

			calllogdir = strDirSetting + "/logs/call";
			File calllogdirFile = new File(calllogdir);
			if (!calllogdirFile.isDirectory()) {
				calllogdirFile.mkdirs();
			}
			// The clone keeps later merges and clears in refreshTenantProperties from changing the
			// caller's Properties.
			prop = (Properties) (propMain.clone());
			userMaxCount =  getMaxPbxUser();
			
			strTenantDir = null;
			tenantid = prop.getProperty("tenantid", "0");
			
			maxPnumber = Setting.MAX_PNUMBER;
		} else {
			strTenantDir = strDirSetting + "/tenant/" + strTenant;
			strUserWorkDir = strTenantDir + "/users";
			// Voicemail goes under PBX_VOICEMAIL_ROOT/<tenant>/users when that root is set;
			// otherwise it stays in the tenant's own users directory.
			strUserWorkDirVoicemail = (Dirs.PBX_VOICEMAIL_ROOT == null || Dirs.PBX_VOICEMAIL_ROOT
					.length() == 0) ? strUserWorkDir : Dirs.PBX_VOICEMAIL_ROOT
					+ "/" + strTenant + "/users";
			strUserWorkDirRecord = strUserWorkDir;

			if (Dirs.VOICEMAIL_FOLDER_NAME.equals(Dirs.RECORD_FOLDER_NAME)) {
				Setting.RECORD_IN_MAILBOX = true;
			} else {
				Setting.RECORD_IN_MAILBOX = false;
			}

			calllogdir = strTenantDir + "/logs/call";
			File calllogdirFile = new File(calllogdir);
			if (!calllogdirFile.isDirectory()) {
				calllogdirFile.mkdirs();
			}
			prop = (Properties) (propMain.clone());
		}
	}
	
	/**
	 * License values must come first: initTenantLicense refreshes prop from the tenant files, and
	 * initUserInfo then reads its defaults from that prop.
	 */
	public void initInstance() {
		initTenantLicense();
		initUserInfo();
	}
	
	/**
	 * Strips the limit keys so that userconfig.properties cannot raise the limits set in
	 * tenant.properties.
	 */
	protected void removeLicenseProperties(Properties prop) {
		prop.remove("maxusers");

		prop.remove("maxsessions");
		prop.remove("g729license");
		
		prop.remove("maxrecordingsessions");
		
		prop.remove("tenantid");
	}
	
	protected void setLicensePropertyValues(Properties prop ) {
		// Non-numeric or missing values fall back to 0 through StringUtil.toInt. maxassignid falls
		// back to maxusers, and maxpnumbercount falls back to Setting.MAX_PNUMBER.
		if (TNT) {

			userMaxCount = StringUtil.toInt(prop.getProperty("maxusers", "0"),
					0);
			assignIdMaxCount = StringUtil.toInt(prop.getProperty("maxassignid", prop.getProperty("maxusers", "0")), 0);
			userMaxSessions = StringUtil.toInt(prop.getProperty("maxsessions", "0"), 0);
			userMaxG729 = StringUtil.toInt(prop.getProperty("g729license", "0"), 0);
			userMaxRecording = StringUtil.toInt(prop.getProperty(
					"maxrecordingsessions", "0"), 0);
			maxPnumber = StringUtil.toShort(prop.getProperty("maxpnumbercount"), Setting.MAX_PNUMBER); 

			tenantid = prop.getProperty("tenantid", "0");
		
			
		}
		
	}
	
	
	

	/**
	 * Re-reads tenant.properties, then userconfig.properties without its limit keys, into prop,
	 * and recomputes the limit fields. Keys dropped from the files stay in prop unless
	 * tenant.properties is missing, in which case prop is cleared first.
	 */
	public void refreshTenantProperties() {
		try {
			Properties propTenantTmp = null;
			if (bNeedLock) {
				propTenantTmp = faccess.loadPropertiesNullIfNotExist(strDirSetting + "/tenant/" + tenant
						+ "/tenant.properties");
			} else {
				propTenantTmp = faccess.dartyReadPropertiesNullIfNotExist(strDirSetting + "/tenant/" + tenant
						+ "/tenant.properties");
			}
			if (propTenantTmp != null) {
				prop.putAll(propTenantTmp);
			} else {
				prop.clear();
			}
			{
				try {
					Properties propUserConfigTmp = null;
					if (bNeedLock) {
						propUserConfigTmp = faccess.loadPropertiesNullIfNotExist(strDirSetting + "/tenant/" + tenant
								+ "/userconfig.properties");
					} else {
						propUserConfigTmp = faccess.dartyReadPropertiesNullIfNotExist(strDirSetting + "/tenant/" + tenant
								+ "/userconfig.properties");
					}
					if (propUserConfigTmp != null) {
						// Removing the keys before putAll means a userconfig entry such as
						// maxusers never replaces the value from tenant.properties.
						removeLicenseProperties(propUserConfigTmp);
						prop.putAll(propUserConfigTmp);
					}
				} catch (IOException e) {
					Dump.out.error("Problem reading tenant properties file for tenant: "+tenant, e);
				}
				
			}

			// Runs even when the userconfig read failed, so the limits always reflect whatever
			// tenant.properties supplied.
			setLicensePropertyValues(prop);
			

		} catch (IOException e) {
			Dump.out.error("", e);
		}
	}	

	

	/**
	 * In multi-tenant mode, phone numbers carry the tenant name as their prefix; in single-tenant
	 * mode there is none.
	 */
	public String getPhonePrefix() {
		if (TNT) {
			return tenant;
		} else {
			return "";
		}
	}

	public static String getLockFileName() {
		String tempDir = StringUtilEx.getOne(Dirs.PBX_TEMP, strDirSetting
				+ "/temp");

		return tempDir + "/" + UserManager.LOCKFILENAME;
	}

	/**
	 * Returns strDefault for a null str, or when indexOf for %TENANT% gives 0 or less. Otherwise
	 * every %TENANT% in the trimmed text is replaced by tenant.
	 */
	public static String getOne(String str, String tenant, String strDefault) {
		if (str == null) {
			return strDefault;
		}

		str = str.trim();

		if (str.indexOf("%TENANT%") <= 0) {
			return strDefault;
		}

		return StringUtil.replace(str, "%TENANT%", tenant);
	}

	public static void setMsgReplaceHash(HashMap msgFixHash) {
		hashMsgReplace = msgFixHash;
	}

	public static File getTempDir() {
		return fTempDir;
	}

	public static File getRecordTempDir() {
		return fRecordTempDir;
	}

	public static String getWorkDir() {
		return strWorkDir;
	}

	public static UserInfo getSAInfo() throws IOException {
		return getSAInfo(SA);
	}

	/**
	 * Gives null when the directory under strSaDir is missing, so callers must check before use.
	 */
	public static UserInfo getSAInfo(String name) throws IOException {
		String dir = strSaDir + "/" + name;

		if (!new File(dir).isDirectory()) {
			return null;
		}

		return new UserInfo(dir, name);

	}

	public static String getSettingRootDir() {
		return strDirSetting;
	}

	public static String getNotesDir() {
		return getSettingRootDir() + "/etc/notes";
	}

	public static String getCommonDir() {
		return getWorkDir() + "/common";
	}

	public static String getEtcDir() {
		return getSettingRootDir() + "/etc";
	}

	public static String getEtcDir(String tenant) {
		return getSettingRootDir() + "/tenant/" + tenant + "/etc";
	}

	public static String getNotesDir(String tenant) {
		return getSettingRootDir() + "/tenant/" + tenant + "/etc/notes";
	}

	public static String getMirrorSourceWorkDir() {
		return getSettingRootDir() + "/logs/mirror/source";
	}

	public static String getMirrorBackupWorkDir() {
		return getSettingRootDir() + "/logs/mirror/backup";
	}

	public static String getPropertiesFileName() {
		return strFileSettingProperties;
	}

	/**
	 * Every per-user path is built from getUsersRootDir, so USER_NUM changes where all user
	 * directories are looked up.
	 */
	public String getUserDir(String strName) {
		String strdir = getUsersRootDir();
		return new StringBuffer(150).append(strdir).append('/').append(strName)
				.toString();
	}

	/**
	 * A user counts as present only when user.properties is a regular file; an empty directory
	 * does not count.
	 */
	public boolean isUserEnabled(String strName) {
		return (new File(getUserPropertiesFileName(strName))).isFile();
	}

	public String getUserPropertiesFileName(String strName) {
		String strdir = getUsersRootDir();
		return new StringBuffer(150).append(strdir).append('/')
				.append(strName).append("/user.properties").toString();
	}

	public static String getTenantPropertiesFileName(String tenant) {
		return strDirSetting + "/tenant/" + tenant + "/tenant.properties";
	}

	public static String getTenantCustomGuidanceFileName(String tenant) {
		return strDirSetting + "/tenant/" + tenant
				+ "/custom_guidance_prompts.properties";
	}

	public static String getSystemCustomGuidanceFileName() {
		return strDirSetting + "/custom_guidance_prompts.properties";
	}

	public static String getTenantLogDir(String tenant) {
		return strDirSetting + "/tenant/" + tenant + "/logs";
	}

	public static String getPhoneTypePropertiesFileName() {
		return strDirSetting + "/phonetype.properties";
	}

	/**
	 * Built from the unsuffixed voicemail root, so it can lie outside the USER_NUM-suffixed users
	 * root.
	 */
	public String getUserMailBoxDir(String strName) {
		String strdir = getUsersRootDirVoicemail();
		return new StringBuffer(150).append(strdir).append('/')
				.append(strName).append('/').append(Dirs.VOICEMAIL_FOLDER_NAME)
				.toString();
	}

	public String getUserRecordDir(String strName) {
		String strdir = getUsersRootDirRecord();
		return new StringBuffer(150).append(strdir).append('/')
				.append(strName).append('/').append(Dirs.RECORD_FOLDER_NAME)
				.toString();
	}

	public void getUserDir(String strName, StringBuffer sb) {
		sb.append(getUsersRootDir()).append('/').append(strName);
	}

	
	public String getUsersRootDir() {
		if (USER_NUM <= 0) {
			return strUserWorkDir;
		} else {
			return strUserWorkDir + USER_NUM;
		}
	}

	public String getUsersRootDirVoicemail() {
		return strUserWorkDirVoicemail;
	}

	public String getUsersRootDirRecord() {
		return strUserWorkDirRecord;
	}

	public static int getLanguageCount() {
		Properties prop = getLanguageProperties();

		return StringUtil.toInt(prop.getProperty("language.count", "1"), 1);
	}

	/**
	 * Reads language.1 through language.N, where N is language.count (default 1). Missing entries
	 * become UserInfo.DEFAULT_LANGUAGE, so the array always has N elements.
	 */
	public static String[] getLanguages() {
		Properties prop = getLanguageProperties();

		int count = StringUtil.toInt(prop.getProperty("language.count", "1"), 1);
		String[] ret = new String[count];

		
		for (int ii = 1; ii <= count; ii++) {
			ret[ii - 1] = prop.getProperty("language." + ii,
					UserInfo.DEFAULT_LANGUAGE);
		}
		
		return ret;
	}

	

	
	private static Properties pLang = null;

	/**
	 * Loaded on first use and cached; edits to lang.properties made later are not seen by this
	 * process.
	 */
	public static Properties getLanguageProperties() {
		if (pLang == null) {
			pLang = Util.loadProperties(strWorkDir + "/common/lang.properties");
		}
		return pLang;
	}

	/**
	 * Creates the user if needed and uses the same password as the login password. Both setters
	 * are passed false and a single saveProperties writes everything; the language and pickup
	 * group are copied from the template user.
	 */
	public UserInfo newUserInfo(String strName, String strPassword,
			UserInfo from) {
		UserInfo ret = getUserInfo(strName, true);

		if (ret == null) {
			return null;
		}

		if (strPassword != null) {
			ret.setPassword(strPassword, false);
			ret.setLoginPassword(strPassword, false);

		}

		if (from != null) {
			ret.setLanguage(from.getLanguage(), false);
			
			//fromユーザの DefaultPickupGroup_Plane を引き継ぐ
			ret.setDefaultPickupGroup_Plane(from.getDefaultPickupGroup_Plane());
		}
		ret.saveProperties();
		return ret;
	}

	/**
	 * Same as the overload above, but the two passwords are set separately, and each only when
	 * non-null.
	 */
	public UserInfo newUserInfo(String strName, String strPassword,
			String strLoginPassword, UserInfo from) {
		UserInfo ret = getUserInfo(strName, true);
		if (ret == null) {
			return null;
		}

		if (strPassword != null) {
			ret.setPassword(strPassword, false);
		}
		
		if (strLoginPassword != null) {
			ret.setLoginPassword(strLoginPassword, false);
		}

		if (from != null) {
			ret.setLanguage(from.getLanguage(), false);
			
			//fromユーザの DefaultPickupGroup_Plane を引き継ぐ
			ret.setDefaultPickupGroup_Plane(from.getDefaultPickupGroup_Plane());
		}
		ret.saveProperties();

		return ret;
	}

	public boolean deleteUserInfo(String strName) {
		return deleteUserInfo(strName, true);
	}

	/**
	 * Returns false when the user does not exist or the lock is not taken within MAXTIME_USERLOCK.
	 * The finally block runs on every exit after the lock attempt, so the unlock and the three
	 * sendUpdate calls run even when nothing was deleted.
	 */
	public boolean deleteUserInfo(String strName, boolean doNotify) {
		UserInfo wks = getUserInfo(strName);

		if (wks == null) {
			return false;
		}
		
		SimpleFileLock sfl = new SimpleFileLock(new File(wks.getLockFileName()));
		try {
			if (!sfl.tryLock(UserManager.MAXTIME_USERLOCK)) {
				return false; // already locked
			}
			String strDir = getUserDir(strName);
			FileUtil.deleteDirOrFile(new File(strDir));
			if (doNotify) {
				// The message reports deletion as "d-u,<tenant>,<name>", for mirroring through
				// udnf.
				updatedNotify("d-u,"+tenant+','+strName);
			}
			return true;
		} finally {
			sfl.unlock();
			sendUpdatePtn(strName);
			sendUpdatePnum(strName);
			sendUpdateRscMap(strName);
		}
		
	}

	public UserInfo getUserInfo(String strName) {
		return getUserInfo(strName, false);
	}

	/**
	 * A SIP URL is first reduced to its user part by SipUtil.sipurlToUser. Without isAdd a missing
	 * user gives null; with it, the directory and user.properties are created. Any IOException is
	 * logged and turned into null.
	 */
	public UserInfo getUserInfo(String strName, boolean isAdd) {
		if ((strName == null) || (strName.length() == 0)) {
			Dump.out.debug("name=null");
			return null;
		}

		strName = SipUtil.sipurlToUser(strName);

		String dir = getUserDir(strName);
		File fileDir = new File(dir);
		File fileProp = new File(dir + "/user.properties");

		try {
			boolean newUser = false;
			if ((!fileDir.isDirectory())||(!UserManager.faccess.exists(fileProp))) {
				if (!isAdd) {
					return null;
				}

				FileUtil.makeEmptyDir(fileDir);

				// With no defaults an empty file is created, and newUser is true only if
				// createNewFile actually made it. With defaults, newUser reflects whether saving
				// them succeeded.
				if (propUserDefault.size() == 0) {
					newUser = fileProp.createNewFile();
				} else {
					try {
						Util.saveProperties(fileProp, propUserDefault, "");
						newUser = true;
					} catch (Exception e) {
						Dump.out.error("", e);
						newUser = false;
					}
				}
			}

			UserInfo userInfo = new UserInfo(strName, this, dir);

			// Only freshly created users get the initial settings: voicemail forwarding on no
			// answer and on busy, and the ringer time in seconds (a MAX_RINGING_MILLIS of 30000
			// gives 30). The mailbox, play and call subdirectories are also created.
			if (newUser) {

				userInfo.setNoanswerForwardVoicemailWithoutSave(true);
				userInfo.setBusyForwardVoicemailWithoutSave(true);
				userInfo.setRingerTime(Setting.MAX_RINGING_MILLIS / 1000, false);
				userInfo.saveProperties();

				File fNew = new File(userInfo.getUserMailBoxDir());
				fNew.mkdir();

				fNew = new File(dir + "/" + "play");
				fNew.mkdir();

				fNew = new File(dir + "/" + "call");
				fNew.mkdir();

			}

			return userInfo;
		} catch (IOException e) {
			Dump.out.error("", e);
			return null;
		}

	}

	/**
	 * Writes through the shared faccess. The merge variants below leave keys not named in prop or
	 * key in the file.
	 */
	public void saveUserProperties(String strName, Properties prop) throws IOException {
		String propFileName = getUserPropertiesFileName(strName);
		faccess.saveProperties(propFileName, prop, "", true);
		
	}
	
	public void margeUserProperties(String strName, Properties prop) throws IOException {
		String propFileName = getUserPropertiesFileName(strName);
		faccess.mergeProperties(propFileName, prop, "", true);
	}
	
	public void margeUserProperties(String strName, String key, String value) throws IOException {
		String propFileName = getUserPropertiesFileName(strName);
		faccess.saveProperty(propFileName, key, value, "", true);
	}

	/**
	 * The boolean passed to PropertiesUtil.putPrefixEntries decides how keys starting with
	 * pbx.usersetting.default. are stored; getUserInfo later writes them into every new
	 * user.properties.
	 */
	private void initUserInfo() {

		PropertiesUtil.putPrefixEntries(propUserDefault, prop,
				"pbx.usersetting.default.", true);

	}

	/**
	 * While LANGPROP_WORK is true nothing is cached, so each call reloads the files; this lets
	 * edited message files show up at once.
	 */
	public static Properties getLangMessages(String strLang) {
		synchronized (hashLang) {
			Properties prop = (Properties) hashLang.get(strLang);
			if (prop == null) {
				prop = getMessages(strLang);
				if (!LANGPROP_WORK) {
					hashLang.put(strLang, prop);
				}
			}
			return prop;
		}
	}

	/**
	 * Lookup order: the requested language, then UserInfo.DEFAULT_LANGUAGE, then the key in
	 * brackets. For example, a key greet found in neither gives "[greet]".
	 */
	public static String getMessage(String strName, String strLang) {

		Properties prop = getLangMessages(strLang);

		String strValue = prop.getProperty(strName);
		if (strValue == null) {

			if (!strLang.equals(UserInfo.DEFAULT_LANGUAGE)) {
				strValue = getLangMessages(UserInfo.DEFAULT_LANGUAGE)
						.getProperty(strName);
			}

			if (strValue == null) {
				return "[" + strName + "]";
			}
		}

		return strValue;

	}

	/**
	 * After the walk, any name also in h is removed from root. So h holds users that end a
	 * forwarding chain, and root keeps only forwarding users not in h. For A forwarding to B,
	 * where B forwards nowhere, the result is root {A} and h {B}.
	 */
	public void getForwardMessageUserInfos(HashMap root, HashMap h,
			String strName) {
		getForwardMessageUserInfosSub(root, h, strName);
		for (Iterator it = root.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if (null != h.get((String) e.getKey())) {
				it.remove();
			}
		}

		if (Dump.DEBUG) {
			Dump.out.debug("root:" + root);
		}
		if (Dump.DEBUG) {
			Dump.out.debug("h:" + h);
		}

	}

	/**
	 * A name already in root when met again is put into h and not expanded further, which stops
	 * forwarding cycles. For A→B→A the result is root {B} and h {A}. Names whose user does not
	 * exist are dropped silently.
	 */
	private void getForwardMessageUserInfosSub(HashMap root, HashMap h,
			String name) {
		if (null != h.get(name)) {
			return;
		}

		UserInfo info = (UserInfo) root.get(name);

		if (info != null) {
			h.put(name, info);
			return;
		}

		info = getUserInfo(name);
		if (info == null) {
			return;
		}

		String[] names = info.getMessageForward();
		if (names.length == 0) {
			h.put(name, info);
			return;
		}

		root.put(name, info);

		for (int ii = 0; ii < names.length; ii++) {
			// Recurses through the public method, so root is pruned against h after each branch,
			// not only at the end.
			getForwardMessageUserInfos(root, h, names[ii]);
		}

	}

	
	/**
	 * Maps each user directory name to its pnumber. Users without a non-empty pnumber, and users
	 * whose file read throws IOException, are left out.
	 */
	public void makeUserAndPnumberHash(HashMap h) {

		File userdir = new File(getUsersRootDir());
		File[] listFiles = userdir.listFiles();
		if (listFiles == null) {
			return;
		}

		for (int ii = 0; ii < listFiles.length; ii++) {
			File f = listFiles[ii];
			if (f.isDirectory()) {

				String[] values = null;
				try {
					if (bNeedLock) {
						values = faccess.readValuesNullIfNotExist(f
							.getAbsolutePath()
							+ "/user.properties", UserManager.STRARY_PNUMBER);
					} else {
						values = faccess.dartyReadValuesNullIfNotExist(f
								.getAbsolutePath()
								+ "/user.properties", UserManager.STRARY_PNUMBER);
					}
				} catch (IOException e) {
					
				}
				if (values != null && values.length > 0
						&& values[0] != null && values[0].length() > 0) {
					h.put(f.getName(), values[0]);
				}
			}
		}

	}
	
	/**
	 * Like makeUserAndPnumberHash, but stores the whole value array read for STRARY_PNUMBER_TYPE:
	 * index 0 is pnumber, then p1_ptype onward. It needs initStatic to have built that key list.
	 */
	public void makeUserToPnumberAndPhoneTypeHash(HashMap h) {

			File userdir = new File(getUsersRootDir());
			File[] listFiles = userdir.listFiles();
			if (listFiles == null) {
				return;
			}

			for (int ii = 0; ii < listFiles.length; ii++) {
				File f = listFiles[ii];
				if (f.isDirectory()) {

					String[] values = null;
					try {
						if (bNeedLock) {
							values = faccess.readValuesNullIfNotExist(f
								.getAbsolutePath()
								+ "/user.properties", UserManager.STRARY_PNUMBER_TYPE);
						} else {
							values = faccess.dartyReadValuesNullIfNotExist(f
									.getAbsolutePath()
									+ "/user.properties", UserManager.STRARY_PNUMBER_TYPE);
						}
					} catch (IOException e) {
						
					}

					if (values != null && values.length > 0 && values[0] != null
							&& values[0].length() > 0) {
						h.put(f.getName(), values);
					}
					
				}
			}

		}

	/**
	 * Adds the names of directories that hold a user.properties file, the same test isUserEnabled
	 * uses.
	 */
	protected void getChildUserDirs(List ht) {
		File userdir = new File(getUsersRootDir());
		File[] listFiles = userdir.listFiles();
		if (listFiles == null) {
			return;
		}
		for (int ii = 0; ii < listFiles.length; ii++) {
			File f = listFiles[ii];
			if (f.isDirectory() && new File(f.getAbsolutePath() + "/user.properties").isFile()) {
				ht.add(f.getName());
			}
		}
	}

	public static final String[] STRARY_PNUMBER = new String[] { "pnumber" };

	/**
	 * Stays null until initStatic fills it.
	 */
	public static String[] STRARY_PNUMBER_TYPE;

	
	/**
	 * Starts at offset and collects existing users until order of them are found; order is a
	 * count. For names [a,b,c], offset 1 and order 1, the result is [b] if b exists. An order of 0
	 * or less still returns at most one user, since the size check follows the add.
	 */
	public UserInfo[] getUserInfos(String[] names, int offset, int order) {
		ArrayList list = new ArrayList();
		for (int ii = offset; ii < names.length; ii++) {
			UserInfo user = getUserInfo(names[ii]);
			if (user != null) {
				list.add(user);
				if (list.size() >= order) {
					break;
				}
			}
		}

		UserInfo[] rets = new UserInfo[list.size()];
		list.toArray(rets);
		return rets;
	}

	/**
	 * Only in multi-tenant mode: returns the tenant's custom common prompt path if the file
	 * exists, otherwise null.
	 */
	public String getTenantSystemCommonPlayFileName(String fileName) {

		if (TNT) {

			StringBuffer sb = new StringBuffer(255);
			sb.append(strTenantDir).append("/common/play/custom/").append(
					fileName).append(".ul");
			String fileNameThis = sb.toString();
			if ((new File(fileNameThis)).isFile()) {
				return fileNameThis;
			}

		}

		return null;

	}

	public String getSystemCommonPlayFileName(String fileName) {
		String systemCommonPlayFileName = getTenantSystemCommonPlayFileName(fileName);
		if (systemCommonPlayFileName != null) {
			return systemCommonPlayFileName;
		}
		
		return getSystemCommonPlayFileNameWithoutTenant(fileName);
		
	}
	
	/**
	 * Prefers a custom prompt under the setting root. Otherwise it returns the work-directory
	 * common path without checking that it exists.
	 */
	public String getSystemCommonPlayFileNameWithoutTenant(String fileName) {
		
		String strDir = getSettingRootDir();
		StringBuffer sb = new StringBuffer(255);
		sb.append(strDir).append("/common/play/custom/").append(fileName)
				.append(".ul");

		String fileNameThis = sb.toString();
		if (!(new File(fileNameThis)).isFile()) {
			strDir = UserManager.getWorkDir();
			sb.setLength(0);
			sb.append(strDir).append("/common/play/").append(fileName).append(
					".ul");
			fileNameThis = sb.toString();
		}

		return fileNameThis;
	}

	/**
	 * Search order: tenant custom for the language, tenant custom common, setting-root custom for
	 * the language, the work directory for the language, then
	 * getSystemCommonPlayFileNameWithoutTenant. A null language means UserInfo.DEFAULT_LANGUAGE.
	 */
	public String getSystemPlayFileName(String strLang, String fileName) {

		if (strLang == null) {
			strLang = UserInfo.DEFAULT_LANGUAGE;
		}

		if (TNT) {

			StringBuffer sb = new StringBuffer(255);
			sb.append(strTenantDir).append('/').append(strLang).append(
					"/play/custom/").append(fileName).append(".ul");
			String fileNameThis = sb.toString();
			if ((new File(fileNameThis)).isFile()) {
				return fileNameThis;
			}

		}

		String systemCommonPlayFileName = getTenantSystemCommonPlayFileName(fileName);
		if (systemCommonPlayFileName != null) {
			return systemCommonPlayFileName;
		}

		String strDir = getSettingRootDir();
		StringBuffer sb = new StringBuffer(255);
		sb.append(strDir).append('/').append(strLang).append("/play/custom/")
				.append(fileName).append(".ul");

		String fileNameThis = sb.toString();
		if (!(new File(fileNameThis)).isFile()) {
			strDir = UserManager.getWorkDir();
			sb.setLength(0);
			sb.append(strDir).append("/").append(strLang).append("/play/")
					.append(
					fileName).append(".ul");
			fileNameThis = sb.toString();
			if (!(new File(fileNameThis)).isFile()) {
				return getSystemCommonPlayFileNameWithoutTenant(fileName);

			}
		}

		return fileNameThis;

	}

	/**
	 * Loads message_<lang>.properties, then overlays message2_<lang>.properties when present. Each
	 * file falls back separately to the default-language file, so an overlay can come from a
	 * different language than the base. Every <%KEY%> token from hashMsgReplace is substituted, so
	 * initStatic must have run. An IllegalStateException gives empty Properties.
	 */
	public static Properties getMessages(String strLang) {

		String fileNameWork = getMessagesFileName(strLang);
		String fileNameOption = getMessages2FileName(strLang);

		File fileWork = new File(fileNameWork);

		if (Dump.DEBUG) {
			Dump.out.debug(fileNameWork + "!!!!!!!!!!!!!!" + fileWork.isFile());
		}
		if (!fileWork.isFile()) {
			fileNameWork = getMessagesFileName(UserInfo.DEFAULT_LANGUAGE);
			fileWork = new File(fileNameWork);
		}

		File fileOption = new File(fileNameOption);
		if (!fileOption.isFile()) {
			fileNameOption = getMessages2FileName(UserInfo.DEFAULT_LANGUAGE);
			fileOption = new File(fileNameOption);
		}
		
		if (Dump.DEBUG) {
			Dump.out.debug(fileNameWork + "!!!!!!!!!!!!!!" + fileWork.isFile());
		}
		
		try {
		
			Properties prop = Util.loadProperties(fileNameWork);
			Properties propAdd = Util.loadPropertiesNullIfNotExist(fileOption);
			if (propAdd != null) {
				prop.putAll(propAdd);
			}
			for (Iterator it = prop.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();

				Iterator itMsgFix = hashMsgReplace.entrySet().iterator();

				String value = (String) e.getValue();
				while (itMsgFix.hasNext()) {
					Map.Entry eMsgFix = (Map.Entry) itMsgFix.next();

					value = StringUtil.replace(value, "<%"
							+ ((String) eMsgFix.getKey()) + "%>",
							(String) eMsgFix.getValue());

				}
				// Writing back through the entry changes prop in place, so the returned Properties
				// already holds the substituted text.
				e.setValue(value);

			}
			return prop;

		} catch (IllegalStateException e) {
			Dump.out.error("", e);
			return new Properties();
		}

		
			
	}

	private static String getMessagesFileName(String strLang) {
		String strWork = getWorkDir();

		StringBuffer sb = new StringBuffer(220);
		sb.append(strWork).append("/").append(strLang);
		sb.append("/message_").append(strLang).append(".properties");
		return sb.toString();
	}

	private static String getMessages2FileName(String strLang) {
		String strWork = getWorkDir();

		StringBuffer sb = new StringBuffer(220);
		sb.append(strWork).append("/").append(strLang);
		sb.append("/message2_").append(strLang).append(".properties");
		return sb.toString();
	}

	public static String getIvrLabelFile(String strLang) {
		String strWork = UserManager.getWorkDir();

		StringBuffer sb = new StringBuffer(220);
		sb.append(strWork).append("/").append(strLang).append("/ui/").append(
				"ivr_label_").append(strLang).append(".txt");
		return sb.toString();
	}

	/**
	 * Does nothing when the uploaded file is missing or empty. A tenant that is null, empty or "-"
	 * stores the prompt at system level; any other tenant stores it under that tenant's directory.
	 * Either way the target is <dir>/<name>/play/custom/<prompt>.ul, next to the guidance
	 * properties file.
	 */
	public static void savePrompt(String strTenant, String strName,
			String strPromptName, File fileWork, String strFileNameUI,
			String strFileNameValue) throws IOException,
			UnsupportedAudioFileException {

		if (!fileWork.isFile()) {
			return;
		}

		if (fileWork.length() <= 0) {
			return;
		}

		String strFileNameUILower = strFileNameUI.toLowerCase();

		boolean isTenant;
		String strFile;
		if (strTenant == null || strTenant.length() == 0
				|| UserManager.SINGLE_TENANT.equals(strTenant)) {
			strFile = getSystemCustomGuidanceFileName();
			isTenant = false;
		} else {
			strFile = getTenantCustomGuidanceFileName(strTenant);
			isTenant = true;
		}

		String strDir = StringUtil.getLeftLastOf(strFile, "/");

		File fileDirs = new File(strDir + "/" + strName + "/play/custom");
		fileDirs.mkdirs();

		File fileTo = new File(strDir + "/" + strName + "/play/custom/"
				+ strPromptName + ".ul");

		// A .wav upload (matched case-insensitively) is converted to u-law in a temp file and then
		// moved over the target. Any other upload is moved as it is, so the caller's file no
		// longer exists afterwards.
		if (strFileNameUILower.endsWith(".wav")) {
			try {
				File fileWav = File.createTempFile("tmpul", ".ul", UserManager
						.getTempDir());

				SoundUtil.wavToUlaw(fileWork, fileWav);

				fileTo.delete();
				FileUtil.move(fileWav, fileTo);
			} catch (UnsupportedAudioFileException e) {
				Dump.out.error("", e);
				// The old prompt is deleted before the exception is rethrown, so a failed
				// conversion leaves no prompt at all.
				fileTo.delete();
				throw e;
			}
		} else {
			fileTo.delete();

			FileUtil.move(fileWork, fileTo);
		}

		// Records the shown file name under the key _file.<prompt>_<name>; prompt greeting for
		// name ivr1 gives _file.greeting_ivr1.
		Properties prop = new Properties();
		prop.setProperty("_file." + strPromptName + "_" + strName,
				strFileNameValue);
		faccess.mergeProperties(strFile, prop, "");
		
		if (isTenant) {
			updatedNotify("u-pt,"+strTenant+','+strName+','+strPromptName);
		} else {
			updatedNotify("u-ps,"+strName+','+strPromptName);
		}
		
	}

	/**
	 * Removes the .ul file and its _file.<prompt>_<name> entry, resolving tenant and system paths
	 * the same way savePrompt does, and sends the matching d-pt or d-ps message.
	 */
	public static void deletePrompt(String strTenant, String strName,
			String strPromptName) throws IOException {
		boolean isTenant;
		String strFile;

		if (strTenant == null || strTenant.length() == 0
				|| UserManager.SINGLE_TENANT.equals(strTenant)) {
			strFile = getSystemCustomGuidanceFileName();
			isTenant = false;
		} else {
			strFile = getTenantCustomGuidanceFileName(strTenant);
			isTenant = true;
		}

		String strDir = StringUtil.getLeftLastOf(strFile, "/");
		new File(strDir + "/" + strName + "/play/custom/" + strPromptName
				+ ".ul").delete();
		faccess.removeProperties(strFile, new String[] {
				"_file." + strPromptName + "_" + strName }, "");

		if (isTenant) {
			updatedNotify("d-pt,"+strTenant+','+strName+','+strPromptName);
		} else {
			updatedNotify("d-ps,"+strName+','+strPromptName);
		}
	}

	/**
	 * These update hooks do nothing in this class; deleteUserInfo calls three of them after every
	 * deletion attempt.
	 */
	public void sendUpdateVm(String strName, String strFolderName) {
	}

	public void sendUpdateVm(String strName) {
	}

	public void sendUpdatePtn(String strName) {
	}

	public void sendUpdatePnum(String strName) {
	}
	
	public void sendUpdateRscMap(String strName) {
	}

	public static boolean hasLicense() {
		return lic.enabled();
	}
	
	/**
	 * True only when isSaxaSmall() holds and the license is temporary.
	 */
	public static boolean tempAndCanNotGiveTemp() {
		if (isSaxaSmall() && UserManager.isTempLicense()) {
			return true;
		}
		return false;
	}

	public static boolean isExpired() {
		return lic.isExpired();
	}
	
	public static boolean hasExpireDate() {
		return lic.hasExpires();
	}

	public static boolean isPbxMultiPbx() {
		String mc = lic.getModelCode();
		return mc.equals("A3") || mc.equals("B3");
	}

	/**
	 * A number after C in the option code overrides the license limiter. For option code nC250 the
	 * parse starts at index 2, just after the C.
	 */
	public static int getMaxUsers() {
		int ret = getOptionNumber('C', -1);
		if (ret >= 0) {
			return ret;
		}

		return lic.getLimiter();
	}
	
	public static int getMaxAssignId() {
		return getMaxUsers();
	}

	public static int getMaxAgents() {
		return getMaxPbxAgents();
	}

	public static String getModelName() {
		if (isSaxa()) {
			return "Pro";
		}
		String ret = "Software";
		String mc = lic.getModelCode();

		// String.indexOf with an int argument searches for that code point anywhere in the option
		// code. The option check is done before the model code, so it takes precedence.
		if (getOptionCode().indexOf(110) >= 0) {
			ret = "Multi-Tenant";
		} else if (mc.equals("A0")) {
			ret = "Basic Evaluation";
		} else if (mc.equals("A1")) {
			ret = "Basic";
		} else if (mc.equals("B0")) {
			ret = "Pro Evaluation";
		} else if (mc.equals("B1")) {
			ret = "Pro";
		} else if (mc.equals("A3")){
			ret = "Multi-PBX Basic";
		} else if (mc.equals("B3")){
			ret = "Multi-PBX Pro";
		}
		return ret;
	}

	public static String getProdFullName() {
		return "PBX " + getModelName();
	}
	
	public String getProdName() {
		return "PBX";
	}

	public static boolean isBasic() {
		if (isSaxa()) {
			return false;
		}
		String mc = lic.getModelCode();
		return mc.equals("A0") || mc.equals("A1") || mc.equals("A3");
	}

	/**
	 * Basic models get half the limiter by integer division: 10 gives 5 and 7 gives 3.
	 */
	public static int getMaxConcurrentUsers() {
		int limiter = lic.getLimiter();
		return isBasic() ? limiter / 2 : limiter;
	}

	protected static int agents = -1;

	/**
	 * Stores the result in the static agents as well as returning it. A missing A or an unparsable
	 * number gives 0.
	 */
	public static int getMaxPbxAgents() {
		String cd = getOptionCode();
		int ix = cd.indexOf('A');

		if (ix < 0) {
			agents = 0;
			return agents;
		}

		try {
			agents = StringUtil.parseIntAsLongAsDigit(cd, ix + 1);
		} catch (NumberFormatException e) {
			agents = 0;
		}
		return agents;
	}

	public static int getExConcurrent() {
		String cd = getOptionCode();
		int ix = cd.indexOf('E');

		int ret = 0;
		if (ix < 0) {
			return ret;
		}

		try {
			ret = StringUtil.parseIntAsLongAsDigit(cd, ix + 1);
		} catch (NumberFormatException e) {
		}
		return ret;
	}

	/**
	 * Returns dflt when ch is absent or the number after it cannot be parsed.
	 */
	public static int getOptionNumber(char ch, int dflt) {
		String cd = getOptionCode();
		int ix = cd.indexOf(ch);

		if (ix < 0) {
			return dflt;
		}

		try {
			return StringUtil.parseIntAsLongAsDigit(cd, ix + 1);
		} catch (NumberFormatException e) {
		}
		return dflt;
	}

	public static int memoryModel() {
		return MM;
	}

	public static boolean hasCallCenterOption() {
		String cd = getOptionCode();
		return (cd.indexOf('A') >= 0);
	}

	public static int getG729Limit() {
		return lic.getLimiter2();
	}

	public static String getPID() {
		return lic.getProductID();
	}

	public static boolean isEvalVersion() {
		if (isSaxa()) {
			return false;
		}
		String mc = lic.getModelCode();
		return mc.equals(MODEL_EVALUATION_BASIC)
				|| mc.equals(MODEL_EVALUATION_PRO);
	}

	public boolean isCoActive() {
		return tnt_PAL;
	}

	/**
	 * True for either evaluation model, or when the option code has the code point checked here.
	 */
	public static boolean isPALEnabled() {
		String mc = lic.getModelCode();
		return mc.equals(MODEL_EVALUATION_PRO) || mc.equals(MODEL_EVALUATION_BASIC)
				|| getOptionCode().indexOf(120) >= 0;
	}
	
	public static boolean isDialer() {
		return (getOptionCode().indexOf(100) >= 0);
	}

	protected static int getMaxPbxUser() {
		return getMaxUsers();
	}
	
	public int getMaxTenantUserCount() {
		return userMaxCount;
	}
	public int getMaxTenantSessionCount() {
		return userMaxSessions;
	}
	public int getMaxTenantG729Count() {
		return userMaxG729;
	}
	public int getMaxTenantRecordingCount() {
		return userMaxRecording;
	}
	public int getMaxTenantAssignIdCount() {
		return assignIdMaxCount;
	}
	public int getMaxPnumberCount() {
		return maxPnumber;
	}

	public static boolean isTempLicense() {
		return lic.isTemporary();
	}
	
	

	/**
	 * Negative day counts are clamped to 0.
	 */
	public static long getDaysLeft() {
		long ret = lic.getDaysUntilExpire();

		return ret < 0 ? 0 : ret;
	}

	public static String getRouteWorkDir() {
		return strDirSetting + "/route";
	}

	public static String getRouteGValFile() {
		return getRouteSettingsDir() + "/@g.txt";
	}

	public static String getRouteGPropertiesFile() {
		return getRouteSettingsDir() + "/@g.prorpeties";
	}

	public static String getRouteGCFFile() {
		return getRouteSettingsDir() + "/@g.cf";
	}

	public static String getRouteBackupDir() {
		return getRouteWorkDir() + "/backup";
	}

	public static String getRouteSettingsDir() {
		return getRouteWorkDir() + "/settings";
	}

	public static String getRouteRunningStatusDir() {
		return getRouteWorkDir() + "/running";
	}

	public static String getRouteWorkDirReadOnly() {
		return getWorkDir() + "/route";
	}

	public static String getCFileName() {
		return getWorkDir() + "/tmpl/c.properties";
	}

	/**
	 * The product ID must start with allowPid. After that, product code 20 is always accepted, and
	 * when isSaxa() holds the small and enterprise variants are accepted too.
	 */
	public static boolean isPbxAllowed(String allowPid) {
		if (!getPID().startsWith(allowPid)) {
			return false;
		}
		if (isSaxa()) {
			return isSaxaSmall() || isSaxaEnterprise() || lic.getProductCode().equals("20");
		} else {
			return lic.getProductCode().equals("20");
		}
	}
	
	public static boolean ADD_REMOVE_FW_DST = false;
	public static boolean ARS_FAILOVER = false;
	public static boolean CALL_RECORDING = false;
	public static boolean CALL_QUEUING = false;
	public static boolean AUTO_MONITORING = false;
	public static boolean SWITCH_PATTERNS = false;
	public static boolean TTHD_MULTILINE = false;
	public static boolean SLA = true;
	public static boolean BLF = false;
	public static boolean ARS_TYPE_B = false;
	public static boolean ARS_TYPE_C = false;
	public static boolean ARS_TYPE_D = false;
	public static boolean ARS_TYPE_E = false;
	public static boolean ARS_TYPE_F = false;
	public static boolean ARS_TYPE_G = false;
	public static boolean VIRTUAL_NUMBER_MODE = true;
	public static boolean AUTO_ACTIVATION = false;
	public static boolean FUNCTION_LICENSE = false;
	public static boolean VOICEMAIL_DOWNLOAD = false;
	public static boolean VOICEMAIL_EMAIL = false;
	public static boolean CONFERENCE = false;
	public static boolean AUTOATTENDANT = false;
	public static boolean JSCRIPT = false;
	public static boolean IVR_DESIGNER = false;
	public static boolean ROUNDROBIN_TOPDOWN = false;
	public static boolean SCHEDULE = true;
	public static boolean CHAT = false;

	public static boolean isEnabledARFD() {
		return ADD_REMOVE_FW_DST;
	}

	public static boolean isEnabledAFO() {
		return ARS_FAILOVER;
	}

	public static boolean isEnabledCallRecording() {
		return CALL_RECORDING;
	}

	public static boolean isEnabledCallQueue() {
		return CALL_QUEUING;
	}

	public static boolean isEnabledAutoMonitor() {
		return AUTO_MONITORING;
	}

	public static boolean isEnabledSwitchPatterns() {
		return SWITCH_PATTERNS;
	}

	public static boolean isEnabledMultiline() {
		return TTHD_MULTILINE;
	}
	
	public static boolean isSaxa(String pid2) {
		return "SX".equals(pid2);
	}

	public static boolean isGalvetix(String pid2) {
		return "BR".equals(pid2);
	}

	/**
	 * The limit value 999999 is how getMaxUsers marks an unlimited license.
	 */
	public static boolean isUnbound() {
		return 999999 == getMaxUsers();
	}

	public static boolean isSaxa() {
		return getPID().startsWith("SX");
	}

	/**
	 * The product code S0 is split by model code: 10 is small, 20 or 30 is enterprise, and 30
	 * alone is MGW, so MGW also counts as enterprise.
	 */
	public static boolean isSaxaSmall() {
		return isSaxa() && "S0".equals(lic.getProductCode()) && "10".equals(lic.getModelCode());
	}
	
	public static boolean isSaxaMGW() {
		return isSaxa() && "30".equals(lic.getModelCode());
	}
	
	public static boolean needsAutoActivation() {
		return AUTO_ACTIVATION;
	}
	
	public static boolean isSaxaEnterprise() {
		return isSaxa() && 
				   "S0".equals(lic.getProductCode()) && 
				  ("20".equals(lic.getModelCode()) || "30".equals(lic.getModelCode()));
	
	}
	
	/**
	 * Returns an empty code while no license is loaded, so every option check reports its option
	 * as absent.
	 */
	public static String getOptionCode() {
		return lic == null ? "" : lic.getOptionCode();
	}
	

	public static String getOemCode() {
		return StringUtil.getLeft(getPID(), 2);
	}

	public boolean showVm() {

		return (SHOW_VM);

	}

	/**
	 * Refreshes the license status and then recomputes every static feature flag from the model
	 * and option code; TNT and the ARS types depend on this having run. Non-basic models get the
	 * base set of features. With FUNCTION_LICENSE, single letters then switch individual features,
	 * and otherwise those features are all on.
	 */
	public static void initLicense() {

		lic.updateLicenseStatus();
		
		boolean isLite = !isBasic();
		ADD_REMOVE_FW_DST = isLite;
		ARS_FAILOVER = isLite;
		CALL_RECORDING = isLite;
		CALL_QUEUING = isLite;
		AUTO_MONITORING = isLite;
		
		SWITCH_PATTERNS = isLite;

		TTHD_MULTILINE = true;
		
		String optionCode = getOptionCode();

		if (isSaxaSmall()) {
				FUNCTION_LICENSE = true;
				AUTO_ACTIVATION = true;
		} else {
			FUNCTION_LICENSE = optionCode.indexOf('f') >= 0;
			AUTO_ACTIVATION = optionCode.indexOf('i') >= 0;
		}

		if (FUNCTION_LICENSE) {
			VOICEMAIL_DOWNLOAD = optionCode.indexOf('v') >= 0;
			VOICEMAIL_EMAIL = VOICEMAIL_DOWNLOAD;
			
			CONFERENCE = optionCode.indexOf('c') >= 0;
			// With a function license, auto monitoring follows the conference option and no longer
			// depends on the model.
			AUTO_MONITORING = CONFERENCE;
			
			CALL_RECORDING = optionCode.indexOf('r') >= 0;
			
			AUTOATTENDANT = optionCode.indexOf('a') >= 0;
			ROUNDROBIN_TOPDOWN = optionCode.indexOf('l') >= 0;
			
			SCHEDULE = true;
			
		} else {
			VOICEMAIL_DOWNLOAD = true;
			VOICEMAIL_EMAIL =    true;
			CONFERENCE =         true;
			AUTOATTENDANT =      true;
			ROUNDROBIN_TOPDOWN = true;
			SCHEDULE =           true;
			
		}

		
		
		// When isSaxa() holds, the ARS types B to E are fixed on and F and G off. Other products
		// read them from the option code.
		if (isSaxa()) {
			SHOW_VM = false;

			ARS_TYPE_B = true;
			ARS_TYPE_C = true;
			ARS_TYPE_D = true;
			ARS_TYPE_E = true;
			ARS_TYPE_F = false;
			ARS_TYPE_G = false;

			RENAME_USER_OVERMAX = false;
			OUTBOUND_PBX_PARAM = true;

		} else {
			SHOW_VM = true;

			setArsTypeByOptionCode(optionCode);

			RENAME_USER_OVERMAX = false;
			OUTBOUND_PBX_PARAM = true;

		}

		EDITABLE_MAX_CONCURRENT = optionCode.indexOf('s') >= 0;
		EDITABLE_MAX_USERS = optionCode.indexOf('u') >= 0;

		// Multi-tenant mode comes from the option letter n. Instances built before this line see
		// the old value.
		TNT = optionCode.indexOf('n') >= 0;
		
		if (isEvalVersion()) {
			JSCRIPT = true;
			
		} else {
			JSCRIPT = optionCode.indexOf('j') >= 0;
		}
		IVR_DESIGNER = JSCRIPT;
		
		ADVANCED_SIPSV = optionCode.indexOf('e') >= 0;
		MIRROR = optionCode.indexOf('y') >= 0;
		
		BLF = true;

		CHAT = true;

		ITSP_GW = optionCode.indexOf('h') >= 0 ? (short) 1 : (short) 0;

		// ARS types enabled by the license are further limited to those listed in ARS_TYPES
		String[] arsTypes = StringUtil.separateToArrayWithTrim(UserManager.ARS_TYPES, ',');

		// Example: with ARS_TYPES "b,d", the licensed C, E and F types are switched off and B and
		// D are kept if licensed. G is not filtered by this list.
		if (arsTypes.length > 0) {		  
			boolean bb = false;
			boolean bc = false;
			boolean bd = false;
			boolean be = false;
			boolean bf = false;

			for (int ii = 0; ii < arsTypes.length; ii++) {
				if ("b".equals(arsTypes[ii])) {
					bb = true;
				} else if ("c".equals(arsTypes[ii])) {
					bc = true;
				} else if ("d".equals(arsTypes[ii])) {
					bd = true;
				} else if ("e".equals(arsTypes[ii])) {
					be = true;
				} else if ("f".equals(arsTypes[ii])) {
					bf = true;
				}
			}

			ARS_TYPE_B = ARS_TYPE_B && bb;
			ARS_TYPE_C = ARS_TYPE_C && bc;
			ARS_TYPE_D = ARS_TYPE_D && bd;
			ARS_TYPE_E = ARS_TYPE_E && be;
			ARS_TYPE_F = ARS_TYPE_F && bf;
		}

		// Memory model 1 turns off per-user call logs and call status, as well as database,
		// mirroring, heartbeat and autosync.
		if (memoryModel() == 1) {
			Setting.CALLLOG_USER = false;
			Setting.CALLSTATUS_USER = false;
			SipAdminSetting.DATABASE = false;

			SipAdminSetting.MIRRORING = false;
			SipAdminSetting.HERTBEAT = false;

			SipAdminSetting.AUTOSYNC = false;
		}

		if (isSaxaMGW() || isSaxaSmall()) {
			Setting.HELP = false;
			SipAdminSetting.HELP = false;
			Setting.ADVANCED = false;
			SipAdminSetting.ADVANCED = false;

			if (isSaxaMGW()) {
				Setting.UPDATESOFTWARE = false;
				Setting.MAINTENANCE_ACTIVATE = false;
			}
		}
		
		
		
	}

	/**
	 * The letters b and c enable types B and C. Digits right after L form a bit mask that is ORed
	 * in: 1 for B, 2 for C, 4 for D, 8 for E, 16 for F and 32 for G. For example, bL12 enables B
	 * from the letter, and D and E from 12 = 8 + 4. A missing or non-positive mask leaves the
	 * letter results alone.
	 */
	private static void setArsTypeByOptionCode(String optionCode) {
		ARS_TYPE_B = optionCode.indexOf('b') >= 0;
		ARS_TYPE_C = optionCode.indexOf('c') >= 0;

		int index = optionCode.indexOf('L');
		if (index < 0) {
			return;
		}

		// digits after 'L' are a bit mask of ARS types B..G
		optionCode = optionCode.substring(index + 1);
		optionCode = CharUtil.getDigitsUntilNotDigit(optionCode);
		long val = StringUtil.toLong(optionCode, -1);
		if (val <= 0) {
			return;
		}

		ARS_TYPE_B = ARS_TYPE_B || (val & 1) != 0;
		ARS_TYPE_C = ARS_TYPE_C	|| (val & 2) != 0;
		ARS_TYPE_D = ARS_TYPE_D	|| (val & 4) != 0;
		ARS_TYPE_E = ARS_TYPE_E	|| (val & 8) != 0;
		ARS_TYPE_F = ARS_TYPE_F	|| (val & 16) != 0;
		ARS_TYPE_G = ARS_TYPE_G	|| (val & 32) != 0;

	}

	public static boolean ADVANCED_SIPSV = false;
	public static boolean MIRROR = false;
	public static boolean RENAME_USER_OVERMAX = false;
	public static boolean EDITABLE_MAX_CONCURRENT = false;
	public static boolean EDITABLE_MAX_USERS = false;
	public static boolean OUTBOUND_PBX_PARAM = true;
	public static boolean TNT = false;
	public static boolean SHOW_VM = true;

	/**
	 * Copied from the static flags when the instance is built; initTenantLicense recomputes them.
	 */
	public boolean tnt_CALL_RECORDING = CALL_RECORDING;
	public boolean tnt_CALL_QUEUING = CALL_QUEUING;
	public boolean tnt_AUTO_MONITORING = false;
	public boolean tnt_VOICEMAIL_DOWNLOAD = VOICEMAIL_DOWNLOAD;
	public boolean tnt_VOICEMAIL_EMAIL = VOICEMAIL_EMAIL;
	public boolean tnt_CONFERENCE = CONFERENCE;
	public boolean tnt_AUTOATTENDANT = AUTOATTENDANT;
	public boolean tnt_JSCRIPT = JSCRIPT;
	public boolean tnt_ROUNDROBIN_TOPDOWN = ROUNDROBIN_TOPDOWN;
	public boolean tnt_SCHEDULE = SCHEDULE;
	
	public boolean tnt_PAL = false;
	
	public boolean tnt_webphone = true;
	public boolean tnt_CHAT = CHAT;

	/**
	 * In multi-tenant mode, each feature is on only if the tenant property allows it (default
	 * true) and the global license flag is set. The result is written back into prop, so later
	 * readers of prop see the effective value. The web phone needs PAL and is off unless the
	 * tenant says true. In single-tenant mode the global flags are copied directly, and the web
	 * phone follows PAL.
	 */
	public void initTenantLicense() {
		if (TNT) {
			refreshTenantProperties();
			
			tnt_VOICEMAIL_DOWNLOAD = StringUtil.toBoolean(prop.getProperty("tnt_vmail", "true"), true) && VOICEMAIL_DOWNLOAD;
			prop.setProperty("tnt_vmail", Boolean.toString(tnt_VOICEMAIL_DOWNLOAD));
			
			tnt_VOICEMAIL_EMAIL = StringUtil.toBoolean(prop.getProperty("tnt_vmail", "true"), true) && VOICEMAIL_EMAIL;
			prop.setProperty("tnt_vmail",Boolean.toString(tnt_VOICEMAIL_EMAIL));
			
			tnt_AUTOATTENDANT = StringUtil.toBoolean(prop.getProperty("tnt_attendant", "true"), true) && AUTOATTENDANT;
			prop.setProperty("tnt_attendant",Boolean.toString(tnt_AUTOATTENDANT));
			
			tnt_CONFERENCE = StringUtil.toBoolean(prop.getProperty("tnt_conference", "true"), true) && CONFERENCE;
			prop.setProperty("tnt_conference",Boolean.toString(tnt_CONFERENCE));
			
			tnt_AUTO_MONITORING = StringUtil.toBoolean(prop.getProperty("tnt_conference", "true"), true) && AUTO_MONITORING;
			prop.setProperty("tnt_conference",Boolean.toString(tnt_AUTO_MONITORING));
			
			tnt_SCHEDULE = StringUtil.toBoolean(prop.getProperty("tnt_schedule", "true"), true) && SCHEDULE;
			prop.setProperty("tnt_schedule",Boolean.toString(tnt_SCHEDULE));
			
			tnt_CALL_RECORDING = StringUtil.toBoolean(prop.getProperty("tnt_recording", "true"), true) && CALL_RECORDING;
			prop.setProperty("tnt_recording",Boolean.toString(tnt_CALL_RECORDING));
			
			tnt_ROUNDROBIN_TOPDOWN = StringUtil.toBoolean(prop.getProperty("tnt_roundrobin", "true"), true) && ROUNDROBIN_TOPDOWN;
			prop.setProperty("tnt_roundrobin",Boolean.toString(tnt_ROUNDROBIN_TOPDOWN));
			
			tnt_CALL_QUEUING = StringUtil.toBoolean(prop.getProperty("tnt_queue", "true"), true) && CALL_QUEUING;
			prop.setProperty("tnt_queue",Boolean.toString(tnt_CALL_QUEUING));
			
	
			tnt_PAL = StringUtil.toBoolean(prop.getProperty("tnt_pal", "true"), true) && isPALEnabled();
			prop.setProperty("tnt_pal", Boolean.toString(tnt_PAL));
			
			if (tnt_PAL) {
				tnt_webphone = StringUtil.toBoolean(prop.getProperty("tnt_webphone", "false"), false);
			} else {
				tnt_webphone = false;
			}
			
			
		} else {
			setLicensePropertyValues(prop);

			tnt_VOICEMAIL_DOWNLOAD = VOICEMAIL_DOWNLOAD;
			tnt_VOICEMAIL_EMAIL = VOICEMAIL_EMAIL;
			tnt_AUTOATTENDANT = AUTOATTENDANT;
			tnt_CONFERENCE = CONFERENCE;
			tnt_AUTO_MONITORING = AUTO_MONITORING;

			tnt_SCHEDULE = SCHEDULE;

			tnt_CALL_RECORDING = CALL_RECORDING;
			tnt_ROUNDROBIN_TOPDOWN = ROUNDROBIN_TOPDOWN;
			tnt_CALL_QUEUING = CALL_QUEUING;
			
			tnt_PAL = isPALEnabled();
			tnt_webphone = tnt_PAL;
		}
	}

	private VoiceInfoManager vim;

	/**
	 * Created lazily, once per instance. The second null check inside the lock keeps two threads
	 * from creating two managers. RFS decides which implementation is used.
	 */
	public VoiceInfoManager getVoiceInfoManager() {
		if (vim != null) {
			return vim;
		}
		synchronized (this) {
			if (vim == null) {
				if (UserManager.RFS) {
					vim = new VoiceInfoManagerRfs(this);
				} else {
					vim = new VoiceInfoManagerLocal(this);
				}
			}
		}

		return vim;
	}
	
	/**
	 * Accepts 1 to 18 characters that pass CharUtilEx.isHalfLetterOrDigitOrUnderScoreOrHyphen, and
	 * rejects names starting with a reserved prefix, media among them.
	 */
	public static boolean isValidExtensionName(String name) {
		if( !CharUtilEx.isHalfLetterOrDigitOrUnderScoreOrHyphen(name) || (name.length()>18) || name.length()==0 ){
			return false;
		}
		if( name.startsWith(Setting.VM_PREFIX) ||
		    name.startsWith("media") ||
		    name.startsWith(Setting.MC_PREFIX) ||
		    name.startsWith(Setting.EX_PREFIX) ||
		    name.startsWith(Setting.QUEUE_PREFIX) ||
		    name.startsWith(Setting.HOLD_PREFIX) ){
			return false;				
		}
		return true;
	}
	
	/**
	 * Returns the smallest number above max that belongs to this instance's slot. pbx.set.id
	 * (default 1, clamped to 1..total) picks the slot; pbx.set.total (default 2, clamped to
	 * 1..MAX_PBX_SET_TOTAL) is the step. For max 10 and total 2, set 1 gives 12 and set 2 gives
	 * 11, so instances never hand out the same ID.
	 */
	public static int getNextInstanceId(int max, Properties prop){
		int setId = StringUtil.toInt(prop.getProperty("pbx.set.id"),1);
		int setTotal = StringUtil.toInt(prop.getProperty("pbx.set.total"),2);
		if(setTotal <= 0){
			setTotal = 1;
		} else if(setTotal > UserManager.MAX_PBX_SET_TOTAL){
			setTotal = UserManager.MAX_PBX_SET_TOTAL;
		}
		if(setId <= 0){
			setId = 1;
		} else if(setId > setTotal){
			setId = setTotal;
		}
		setId--;

		int ret= max/setTotal*setTotal+setId;
		if(ret <= max){
			ret += setTotal;
		}
		
		return ret;
	}
	
	/**
	 * The upper bound applied to pbx.set.total in getNextInstanceId.
	 */
	public static int MAX_PBX_SET_TOTAL = 1000;
	
}
