/*
 * Loads one user's settings from the user.properties file in that user's directory and exposes
 * typed getters and setters over its keys for forwarding, ringing, IVR, voicemail, recording and
 * conference behaviour. The constructor reads the file through UserManager.faccess and records the
 * file's last-modified time in modified. initProperties then derives ftype from the "type" key
 * and, when the manager is a TalkerManager, creates a UserCallPlugin; most per-type methods branch
 * on ftype. Setters change prop in memory and, when saving is requested, write the whole map back
 * and post a "u-u" update notice; isUpdated and cloneUserInfo compare modified with the file's
 * time to detect outside edits. Other helpers build file paths under the user directory and pass
 * voicemail operations to the manager's VoiceInfoManager.
 */
package com.galvetix.pbx.common;

import com.galvetix.lite.AryLst;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.fw.TalkerManager;
import com.galvetix.pbx.plugin.Callback;
import com.galvetix.pbx.plugin.Conference;
import com.galvetix.pbx.plugin.ForwardSwitch;
import com.galvetix.pbx.plugin.UserCallPlugin;
import com.galvetix.pbx.plugin.UserExtension;
import com.galvetix.util.EasyCryptoUtil;
import com.galvetix.util.FileUtil;
import com.galvetix.util.StringUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

public class UserInfo {

	/**
	 * When true, saveProperty and saveProperties use the variants that push the file's
	 * last-modified time forward if a write left it unchanged, so that time comparisons elsewhere
	 * still see the edit.
	 */
	public static boolean USERPROP_MAKESURE_UPDATE_MODIFIEDTIME = true;

	/**
	 * Shared zero-length result that getMessageForward returns when there is no property map.
	 */
	public static final String[] STR_ARY_EMPTY = new String[0];

	/**
	 * Login password reported for a system-admin instance that has no stored "login.password", or
	 * whose stored value cannot be decoded.
	 */
	public static String SA_DEFAULT_LOGIN_PASSWORD = "6636";

	/**
	 * Reported by getPassword when "password" is absent or fails to decode.
	 */
	public static String USER_DEFAULT_PASSWORD = "6636";

	/**
	 * Login password reported for non-admin instances when "login.password" is absent or fails to
	 * decode.
	 */
	public static String USER_DEFAULT_LOGIN_PASSWORD = "";

	/**
	 * File name that getLockFileName appends to the user directory.
	 */
	public static String LOCKFILENAME = "lock";

	/**
	 * Used by getLanguage when "language" is unset, which in turn selects the system play files.
	 */
	public static String DEFAULT_LANGUAGE = "en";

	public static String PERSONAL_GREETING_SELECT = "12";

	/**
	 * Result of getGreetingType when there is no map or "greetingtype" is absent or not a number.
	 */
	public static int SYSTEM_GREETING = 3;

	public static int DELETE_AFTER = 30;

	/**
	 * Last fallback of getMaxMessageCount, after the user's and then the manager's
	 * "max.message.count".
	 */
	public static int MAX_MESSAGE_COUNT = 50;

	/**
	 * prepareRecordFileDir deletes the oldest recording only once the count of matching record
	 * property files goes above this.
	 */
	public static int MAX_RECORDFILE_COUNT = 500;

	/**
	 * In seconds; getVmRecordTimeout multiplies it by 1000 when neither the user nor the manager
	 * sets "recordlength".
	 */
	public static int MESSAGE_MAXTIME = 600;

	/**
	 * In seconds; default of getTalkRecordTimeout, which returns milliseconds.
	 */
	public static int TALK_RECORD_MAXTIME = 3600;


	/**
	 * Default for getTimePickup when "ms.wait.answer" is unset or unparsable.
	 */
	public static int MS_WAIT_PICKUP = 0;
	

	/**
	 * User name for the three-argument constructor; the two-argument constructor stores its
	 * fileName argument here.
	 */
	private final String name;

	/**
	 * Null for instances built by the two-argument constructor, so methods that call through um
	 * are only usable on manager-built instances.
	 */
	public final UserManager um;

	/**
	 * In-memory copy of the properties file; setters change it first, and the file changes only
	 * when a save is requested.
	 */
	protected Properties prop;

	/**
	 * Handle to user.properties; clones share the same File object.
	 */
	protected File fprop;

	/**
	 * Last-modified time of the file as seen when prop was loaded, or 0 after a failed load;
	 * isUpdated and cloneUserInfo compare it with the current file time.
	 */
	public long modified;

	private final String strUserDir;

	/**
	 * Created at most once by initUserCallPlugin; clone and cloneUserInfo hand the same instance
	 * to the copy.
	 */
	private UserCallPlugin ucp = null;

	/**
	 * True only for the two-argument constructor; selects which default login password
	 * getLoginPassword falls back to.
	 */
	protected final boolean sysadmin;

	/**
	 * Type code set by initFtype: 1 user, 2 ivr, 3 conditional, 4 ringgroup, 5 conference, 6 any
	 * other type; stays 0 until initFtype runs.
	 */
	private byte ftype = 0;

	/**
	 * Forwarding list returned for conditional entries in place of the stored "phoneforward"
	 * value.
	 */
	public static final String[] SKIP_FORWARDING = new String[] { "!" };

	
	/**
	 * Cache for acceptConf, filled on its first call; later changes to "conf.accept" in prop do
	 * not reset it.
	 */
	private String[] strAcceptConf = null;
	

	/**
	 * With prepare false, prop and fprop stay null so the clone methods can fill them; with
	 * prepare true the file is read, using the locking loader when UserManager.bNeedLock is set
	 * and the dirty reader otherwise.
	 */
	private UserInfo(String username, UserManager umanager, String dir, boolean prepare) {
		um = umanager;
		name = username;
		sysadmin = false;
		strUserDir = dir;

		if (prepare) {
			final String fAbsName = getUserPropertiesFileName();
			fprop = new File(fAbsName);

			try {
				// Reading the time before the content means a write racing the load can only leave
				// modified older than the data, so isUpdated errs toward reporting a change.
				modified = um.faccess.lastModified(fprop);
				if (UserManager.bNeedLock) {
					prop = um.faccess.loadPropertiesNullIfNotExist(fprop);
				} else {
					prop = um.faccess.dartyReadPropertiesNullIfNotExist(fprop);
				}
				// A missing file yields an empty map rather than null, so getters can rely on prop
				// being set.
				if (prop == null) {
					prop = new Properties();
				}
			} catch (IOException e) {
				// After a read error the map is empty and modified is 0, so isUpdated reports a
				// change as soon as the file has any nonzero time.
				Dump.out.error("", e);
				prop = new Properties();
				modified = 0;
			}

			// Runs only after prop is assigned, because it reads "type" and the no-answer keys
			// from it.
			initProperties();
		}
	}

	public UserInfo(String username, UserManager umanager, String dir) {
		this(username, umanager, dir, true);
	}

	/**
	 * Admin instance: um is null, the static UserManager.faccess does the loading, and
	 * initProperties is not called, so ftype stays 0, no plugin is made, modified stays 0, and
	 * every is* type test returns false.
	 */
	public UserInfo(String absPathDirName, String fileName)
			throws IOException {
		name = fileName;
		um = null;
		strUserDir = absPathDirName;
		sysadmin = true;

		fprop = new File(getUserPropertiesFileName());

		if (UserManager.bNeedLock) {
			prop = UserManager.faccess.loadPropertiesNullIfNotExist(fprop);
		} else {
			prop = UserManager.faccess.dartyReadPropertiesNullIfNotExist(fprop);
		}
		if (prop == null) {
			prop = new Properties();
		}

	}

	public boolean isSa() {
		return sysadmin;
	}
	
	/**
	 * Entries without a "type" key count as ordinary users.
	 */
	public String getType() {
		return prop.getProperty("type", "user");
	}

	/**
	 * Any unrecognised value maps to 6; for example type "fax" makes isCallback true. Must run
	 * again if "type" changes in prop, since the is* methods read only ftype.
	 */
	public void initFtype() {
		String utype = getType();
		if ("ivr".equals(utype)) {
			ftype = 2;
		} else if ("user".equals(utype)) {
			ftype = 1;
		} else if ("conditional".equals(utype)) {
			ftype = 3;
		} else if ("ringgroup".equals(utype)) {
			ftype = 4;
		} else if ("conference".equals(utype)) {
			ftype = 5;

		} else {
			ftype = 6;
		}
	}

	public boolean isPbxUser() {
		return ftype == 1;
	}

	public boolean isIvr() {
		return ftype == 2;
	}

	public boolean isConditional() {
		return ftype == 3;
	}

	public boolean isRinggroup() {
		return ftype == 4;
	}

	public boolean isConference() {
		return ftype == 5;
	}
	
	public boolean isCallback() {
		return ftype == 6;
	}
	
	/**
	 * Only ringgroup and conditional entries carry a tag; a missing or all-blank "tag" yields
	 * null, otherwise the trimmed text.
	 */
	public String getGroupTag() {

		if (ftype == 4 || ftype == 3) {
		} else {
			return null;
		}

		String tag = prop.getProperty("tag");
		if (tag == null) {
			return null;
		}

		tag = tag.trim();
		if (tag.length() == 0) {
			return null;
		}

		return tag;

	}
	
	
	/**
	 * Derives ftype, snapshots the current no-answer target into "noanswerforward_org", resets the
	 * "temp" flag and attaches the call plugin; these writes change prop only in memory, so they
	 * reach the file with the next full save.
	 */
	private void initProperties() {
		initFtype();
		String forward;
		// Unlike getNoanswerForward, this applies the voicemail flag to every type; for user 201
		// with the flag "true" the snapshot is Setting.VM_PREFIX followed by 201.
		if ("true".equals(prop.getProperty("noanswerforward.voicemail"))) {
			forward = Setting.VM_PREFIX + name;
		} else {
			forward = prop.getProperty("noanswerforward", "");
		}
		prop.setProperty("noanswerforward_org", forward);

		setTempMessageFull(false);
		
		initUserCallPlugin();
	}
	
	
	
	/**
	 * Same as clone(false).
	 */
	@Override
	public Object clone() {
		return clone(false);
	}
	
	/**
	 * Copies state from memory without touching the disk; the Properties map is cloned so edits on
	 * the copy do not reach this instance, while fprop and ucp are shared. initProperties is not
	 * rerun because ftype is copied directly.
	 */
	public Object clone(boolean forQueue) {
		UserInfo nu = new UserInfo(name, um, strUserDir, false);
		nu.prop = (Properties) prop.clone();
		nu.fprop = fprop;
		nu.modified = modified;
		nu.ftype = ftype;
		
		nu.ucp = ucp; 
		
		return nu;
	}
	
	
	public UserInfo cloneUserInfo() {
		return cloneUserInfo(false);
	}
	
	/**
	 * Returns a refreshed copy: when the file time differs from modified the file is reloaded,
	 * otherwise the in-memory map is cloned. Returns null when the file time is 0, the load gives
	 * null, or anything throws.
	 */
	public UserInfo cloneUserInfo(boolean forQueue) {
		UserInfo nu = new UserInfo(name, um, strUserDir, false);
		try {
			final long mod = um.faccess.lastModified(fprop);
			if (mod==0) {
				return null;
			}
			nu.fprop = fprop;
			if (modified != mod) {
				// This path always uses the locking loader, whatever UserManager.bNeedLock says.
				nu.prop = um.faccess.loadPropertiesNullIfNotExist(fprop);
				if (nu.prop == null) {
					return null;
				}
				nu.modified = mod;
				// ucp is set before initProperties so initUserCallPlugin sees it and keeps the
				// existing plugin instead of building a new one.
				nu.ucp = ucp;
				nu.initProperties();
			} else {
				nu.modified = mod;
				nu.ucp = ucp;
				nu.prop = (Properties) prop.clone();
				nu.initProperties();
			}
			return nu;
			
		} catch (Exception ex) {
			Dump.out.error("", ex);
			return null;
		}
	}
	
	/**
	 * Always rereads the file; because ucp starts null, initProperties builds a new plugin when
	 * the manager is a TalkerManager. Returns null on a zero file time, a null load or any
	 * exception.
	 */
	public UserInfo cloneNewUserInfo() {
		UserInfo nu = new UserInfo(name, um, strUserDir, false);
		try {
			nu.modified = um.faccess.lastModified(fprop);
			if (nu.modified ==0) {
				return null;
			}
			nu.prop = um.faccess.loadPropertiesNullIfNotExist(fprop);
			if (nu.prop == null) {
				return null;
			}
			nu.fprop = fprop;
			
			nu.initProperties();
			return nu;
			
		} catch (Exception ex) {
			Dump.out.error("", ex);
			return null;
		}
	}
	
	/**
	 * Compares the file's current time with modified; for example modified 1000 and file time 2000
	 * gives true. A read failure or a zero time is also reported as updated.
	 */
	public boolean isUpdated() {
	  final String fname = getUserPropertiesFileName();
	  long mod = 0;
	  try { 
	    mod = um.faccess.lastModified(fname);
	  } catch (Exception ex) {}	  
	  if (mod==0) return true; 
	  return modified != mod;
	}
	

	public String getUserDir() {
		return strUserDir;
	}

	public String getUserMailBoxDir() {
		return this.um.getUserMailBoxDir(name);
	}

	public String getUserRecordDir() {
		return this.um.getUserRecordDir(name);
	}

	public String getUserName() {
		return name;
	}

	public String getUserClass() {
		return prop.getProperty("userclass", "");
	}
	
	
	/**
	 * Unparsable or missing values count as false; initProperties resets the flag to false on
	 * every load.
	 */
	public boolean getTempMessageFull() {
		String s = prop.getProperty("temp", "false");
		return StringUtil.toBoolean(s, false);
	}

	public void setTempMessageFull(boolean b) {
		String v = String.valueOf(b);
		prop.setProperty("temp", v);
	}
	
	public String getPersonsName() {
		return prop.getProperty("name", "");
	}

	/**
	 * Setter below saves immediately; there is no variant that defers the write.
	 */
	public String getDesc() {
		return prop.getProperty("desc", "");
	}
	public void setDesc(String desc) {
		prop.setProperty("desc", desc);		
		saveProperties(getUserPropertiesFileName(), prop);
	}
	
	public String getLanguage() {
		return prop.getProperty("language", DEFAULT_LANGUAGE);
	}

	/**
	 * Passing save false lets a caller make several changes and write them once with
	 * saveProperties().
	 */
	public void setLanguage(String lang, boolean save) {
		prop.setProperty("language", lang);
		if (save) {
			saveProperties(getUserPropertiesFileName(), prop);
		}
	}
	public void setLanguage(String lang) {
		setLanguage(lang, true);
	}
	

	/**
	 * The stored value is in EasyCryptoUtil form and is decoded on every call; a decoding error is
	 * logged and the role-based default returned instead.
	 */
	public String getLoginPassword() {
		try {
			final String ps = prop.getProperty("login.password");
			if (ps != null) {
				return EasyCryptoUtil.dec(ps);
			} else if (isSa()) {
				return SA_DEFAULT_LOGIN_PASSWORD;
			} else {
				return USER_DEFAULT_LOGIN_PASSWORD;
			}
			
		} catch (Exception ex) {
			Dump.out.error("", ex);
			if (isSa()) {
				return SA_DEFAULT_LOGIN_PASSWORD;
			} else {
				return USER_DEFAULT_LOGIN_PASSWORD;
			}
		}
	}

	/**
	 * Same decoding path as getLoginPassword, but one default serves every role.
	 */
	public String getPassword() {
		try {
			final String ps = prop.getProperty("password");
			if (ps != null) {
				return EasyCryptoUtil.dec(ps);
			} else {
				return USER_DEFAULT_PASSWORD;
			}
		} catch (Exception ex) {
			Dump.out.error("", ex);
			return USER_DEFAULT_PASSWORD;
		}
	}

	public void setPassword(String p) {
		setPassword(p, true);
	}
	/**
	 * Only the encoded form is stored in prop, so getPassword must decode it again.
	 */
	public void setPassword(String p, boolean save) {
		final String e = EasyCryptoUtil.enc(p);
		prop.setProperty("password", e);
		if (save) {
			saveProperties(getUserPropertiesFileName(), prop);
		}
	}
	
	
	public void setLoginPassword(String p) {
		setLoginPassword(p, true);
	}
	public void setLoginPassword(String p, boolean save) {
		// Encoded the same way as setPassword and read back through getLoginPassword.
		final String e = EasyCryptoUtil.enc(p);
		prop.setProperty("login.password", e);
		if (save) {
			saveProperties(getUserPropertiesFileName(), prop);
		}
	}
	
	
	
	
	
	
	public String getMtGuiType() {
		return prop.getProperty("mtgui.type", "User");
	}

	/**
	 * Missing or unparsable values count as false.
	 */
	public boolean getEmailNotification() {
		return StringUtil.toBoolean(prop.getProperty("emailnotification",
				"false"), false);
	}

	public void setEmailNotification(boolean b) {
		String v = String.valueOf(b);
		prop.setProperty("emailnotification", v);
		saveProperties(getUserPropertiesFileName(), prop);
	}

	public boolean getEmailAttachment() {
		return StringUtil.toBoolean(prop.getProperty("emailattachment",
				"false"), false);
	}

	public void setEmailAttachment(boolean b) {
		String v = String.valueOf(b);
		prop.setProperty("emailattachment", v);
		saveProperties(getUserPropertiesFileName(), prop);
	}

	public String getProperty(String key) {
		return prop.getProperty(key);
	}
	public String getProperty(String key, String def) {
		return prop.getProperty(key, def);
	}
	
	
	
	public String getVirtualResourceMap() {
		return prop.getProperty("resourcemap", "");
	}

	public String getPnumber() {
		return prop.getProperty("pnumber", "");
	}

	/**
	 * Null or all-blank input gives an empty array; otherwise the comma-separated value is split
	 * by StringUtil.
	 */
	public static String[] persePnumbers(String pnum) {
		if (pnum == null) {
			return StringUtil.EMPTY_STR_ARRAY;
		}
		pnum = pnum.trim();

		if (pnum.length() == 0) {
			return StringUtil.EMPTY_STR_ARRAY;
		}

		return StringUtil.separateToArrayWithTrim(pnum, ',');
	}

	/**
	 * An IVR entry reports exactly one number, Setting.EX_PREFIX followed by its name, whatever
	 * "pnumber" holds.
	 */
	public String[] getPnumbers() {
		if (ftype == 2) {
			String s = Setting.EX_PREFIX + name;
			return new String[] { s };

		} else {
			return persePnumbers(getPnumber());
		}
	}

	/**
	 * Skips null and empty slots; returns null when the array is null or has no usable entry.
	 */
	public static String getFirstPnumber(String[] pnums) {
		if (pnums == null) {
			return null;
		}
		for (int i = 0; i < pnums.length; i++) {
			if (pnums[i] != null && pnums[i].length() > 0) {
				return pnums[i];
			}
		}
		return null;
	}

	/**
	 * Needs at least Setting.MAX_PNUMBER numbers, a non-empty value in the last slot, and that
	 * slot's phone type set to "Web Phone". Phone keys are 1-based, so with a limit of 3 it checks
	 * pnums[2] and key "p3_ptype".
	 */
	public boolean useWebphone() {
		String[] pnums = getPnumbers();
		if (pnums.length < Setting.MAX_PNUMBER)
			return false;

		String ph = pnums[Setting.MAX_PNUMBER - 1];
		if (ph.length() == 0)
			return false;

		return "Web Phone".equals(getPhoneType(Setting.MAX_PNUMBER));
	}


	/**
	 * Writes the whole map, not just keys changed since the last save.
	 */
	public void saveProperties(){
		
		saveProperties(getUserPropertiesFileName(), prop);
		
	}
	
	/**
	 * With saveProp false the change lives only in memory until a later save.
	 */
	public void setProperty(String key, String value, boolean saveProp) {
		
		prop.setProperty(key, value);
		
		if ( saveProp ) {
			saveProperties(getUserPropertiesFileName(), prop);
		}
		
	}
	
	/**
	 * Removing without saving leaves the key in the file until the next full save.
	 */
	public void removeProperty(String key, boolean saveProp) {
		
		prop.remove(key);
		
		if ( saveProp ) {
			saveProperties(getUserPropertiesFileName(), prop);
		}
		
	}
	
	/**
	 * Returns the live map; changes made through it bypass the setters and are only written by a
	 * later save.
	 */
	public Properties getProperties() {
		return prop;
	}
	
	/**
	 * Merges rprop into prop, which adds and overwrites keys but never removes any, then saves and
	 * notifies the manager about changed pattern index, numbers or resource map. ftype is not
	 * recomputed, so a new "type" takes effect only after a reload.
	 */
	public void putAllProperties(Properties rprop) {
		if (prop == null) {
			prop = new Properties();
		}
		
		// A key missing from rprop counts as unchanged, since putAll leaves the old value in
		// place.
		boolean pUpdated = false;
		final String reti_old = prop.getProperty("index");
		{
		  final String reti_new = rprop.getProperty("index");
		  if (reti_new != null && !reti_new.equals(reti_old)) {
			  pUpdated = true;
		  }
		}
		
		boolean pnumberUpdated = false;
		final String pnum_old = prop.getProperty("pnumber");
		{
		  final String pnum_new = rprop.getProperty("pnumber");
		  if (pnum_new != null && !pnum_new.equals(pnum_old)) {
			  pnumberUpdated = true;
		  }
		}

		// resourcemap
		boolean resourcemapUpdated = false;
		final String resourcemap_old = prop.getProperty("resourcemap");
		final String resourcemap_new = rprop.getProperty("resourcemap");
		if ( resourcemap_new != null && !resourcemap_new.equals(resourcemap_old) ) {
			resourcemapUpdated = true;
		}
		
		prop.putAll(rprop);
		saveProperties(getUserPropertiesFileName(), prop);
		
		// Admin instances have no manager, so they save without sending these notices.
		if ( um != null ) {
			if ( pUpdated ) {
				um.sendUpdatePtn(getUserName());	// ptn
			}
			// A resource-map notice is only sent when the numbers did not also change.
			if ( pnumberUpdated ) {	// pnumber
				um.sendUpdatePnum(getUserName());	// pnum
			} else if ( resourcemapUpdated ) {	// or resourcemap
				um.sendUpdateRscMap(getUserName()); // rmap
			}
		}
		
	}
	
	
	
	
	
		
	/**
	 * Returns the part after the first slash, or "user" for null or empty results. Examples:
	 * "a.B/vm" gives "vm", "a.B/" gives "user", and "vm" with no slash stays "vm".
	 */
	public static String toUserPluginScreen(String pl) {
		
		if ( pl == null ) {
			return "user";
		}
		
		final int index = pl.indexOf('/');
		if ( index >= 0 ) {
				pl = pl.substring(index + 1);
		}

		if ( pl.length() == 0 ) {
			return "user";
		}
			
		return pl;
	}


	
	/**
	 * Returns the part before the first slash, or "" when there is none; "a.B/vm" gives "a.B".
	 */
	public static String toUserPluginClass(final String v) {
		
		final int index = v.indexOf('/');
		if ( index < 0 ) {
			return "";
		}
			
		return v.substring(0, index);
	}
	
	

	/**
	 * Runs its body at most once per instance and only when the manager is a TalkerManager. Users
	 * and conditional entries get UserExtension, conferences Conference, ringgroups only with
	 * stype "rr" get ForwardSwitch, and type code 6 gets Callback; IVR entries and ftype 0 get no
	 * plugin.
	 */
	private void initUserCallPlugin() {
		if (ucp != null) {
			return;
		}
		if (false == um instanceof TalkerManager) {
			return;
		}
		switch (ftype) {
		case 1:
		case 3:
			ucp = new UserExtension();
			break;
		case 5:
			ucp = new Conference();
			break;
			
		case 4: {
			String stype = getStype();
			if ("rr".equals(stype)) {
				ucp = new ForwardSwitch();
			}
			break;
		}
		
		case 6:
			ucp = new Callback();
			break;
		}
		
		if ( ucp != null ) {
			
			// The plugin is initialised with this user's name and the manager before anyone can
			// fetch it through getUserCallPlugin.
			ucp.init(name, (TalkerManager)um);
		
		}
	
	}
	
	public UserCallPlugin getUserCallPlugin() {
		return ucp;
	}

	/**
	 * The literal value "none" is reported as an empty string, the same as no plugin.
	 */
	public String getUserPlugin() {

		String plugin = prop.getProperty("userplugin", "");
		if ("none".equals(plugin)) {
			plugin = "";
		}

		return plugin;
	}

	/**
	 * With savefile false the new plugin name stays in memory only; the existing ucp is not
	 * rebuilt.
	 */
	public void setUserPlugin(String upl, boolean savefile) {
		
		if (prop == null)
			prop = new Properties();
		
		prop.setProperty("userplugin", upl);
		
		if (savefile)
			saveProperties(getUserPropertiesFileName(), prop);
	}

	public void setUserPlugin(String upl) {
		setUserPlugin(upl, true);
	}

	public String getDefaultPickupGroup() {
		
		if (prop == null)
			return "";
		
		return prop.getProperty("defaultpickup", "");
	}

	public String getDefaultPickupGroup_Plane() {
		
		if ( prop == null )
			return "";
		
		return prop.getProperty("defaultpickup", "");
		
	}

	public void setDefaultPickupGroup_Plane(String dpu) {
		setDefaultPickupGroup_Plane(dpu, false);
	}
	
	public void setDefaultPickupGroup_Plane(String dpu, boolean savefile) {
		
		if ( prop == null )
			prop = new Properties();
		
		prop.setProperty("defaultpickup", dpu);
		
		if ( savefile )
			saveProperties(getUserPropertiesFileName(), prop);
	}

	public String getEmailaddress() {
		if (prop == null)
			return "";

		return prop.getProperty("email", "").trim();
	}

	public void setEmailaddress(String email) {
		
		if ( prop == null )
			prop = new Properties();
			
		prop.setProperty("email", email);
		saveProperties(getUserPropertiesFileName(), prop);
		
	}
	
	/**
	 * Missing map, missing key or a non-number all give -1.
	 */
	public int getMaxSessionCount() {
		if ( prop == null ) {
			return -1;
		}
		final String s = prop.getProperty("maxsessioncount");
		return StringUtil.toInt(s, -1);
	}
	
	public void setMaxSessionCount(int max) {
		if ( prop == null ) {
			prop = new Properties();
		}
		prop.setProperty("maxsessioncount", Integer.toString(max));
		saveProperties(getUserPropertiesFileName(), prop);
	}
	
	
  /**
   * Returns 0 whenever the manager's tnt_CALL_QUEUING flag is off, regardless of the stored
   * "queuingtime".
   */
  public int getQueuingTimeout() {
	  if ( prop == null ) {
		  return 0;
	  }
	  if (!um.tnt_CALL_QUEUING) {
		  return 0;
	  }
	  return StringUtil.toInt(prop.getProperty("queuingtime"), 0);
  }
  
  /**
   * Defaults to 10 when no map or no parsable value exists.
   */
  public int getQueuingMax() {
	  if ( prop == null ) {
		  return 10;
	  }
	  return StringUtil.toInt(prop.getProperty("queuingmax"), 10);
  }
  
  /**
   * Defaults to 3000 when no map or no parsable value exists.
   */
  public int getQueuingCallInterval() {
	  if ( prop == null ) {
		  return 3000;
	  }
	  return StringUtil.toInt(prop.getProperty("queuingcallinterval"), 3000);
  }
  
  
  /*
  * @return 秒
  */
  public int getRingerTimeEx() {
	  // IVR entries always get the maximum ring time and conditional entries 0; every other type
	  // reads "ringertime", defaulting to Setting.MAX_RINGING_MILLIS in whole seconds, so a limit
	  // of 60000 ms gives 60.
	  if (ftype == 2) {
		  return Setting.MAX_RINGING_MILLIS / 1000;
	  } if (ftype == 3) {
		  return 0;
	  }
	  
	  final String s;
	  if (ftype == 1) {
		  s = prop.getProperty("ringertime");
		  
	  } else {
	    s = prop.getProperty("ringertime"); 
		  
	  }	  
	  return StringUtil.toInt(s, Setting.MAX_RINGING_MILLIS / 1000);
  }	

  /*
  * @return 秒
  */
	public int getRingerTime() {
		// Reads the key for the active pattern; a stored "index" of 2 makes getSettingIndex return
		// 1, so the key is "pln2_d_ringertime".
		int i = getSettingIndex() + 1;
		final String key = "pln" + i + "_d_ringertime";
		return StringUtil.toInt(prop.getProperty(key), Setting.MAX_RINGING_MILLIS / 1000);
	}
	
	public void setRingerTime(int sec) {
		setRingerTime(sec, true);
	}

	/**
	 * Users and conditional entries store the time under the active pattern key, matching
	 * getRingerTime; other types use plain "ringertime", which getRingerTimeEx reads.
	 */
	public void setRingerTime(int sec, boolean savefile) {
		String v = String.valueOf(sec);
		final String t = getType();
		if ("user".equals(t) || "conditional".equals(t)) {
			
			int i = getSettingIndex() + 1;
			String tm = "pln" + i + "_d_ringertime";		  
		  prop.setProperty(tm, v);
			
		} else {
		  prop.setProperty("ringertime", v);
		}
		
		if (savefile) {
			saveProperties(getUserPropertiesFileName(), prop);
		}
	}

	/*
	 * @return 秒
	 */
	public int getPhoneRingerTime(int phoneIndex) {
		// A per-phone value of 0 or more wins, for example "p2_ringertime" of 15 gives 15; a
		// missing or negative value falls back to getRingerTimeEx. IVR entries ignore the
		// per-phone key.
		if (ftype == 2) {
			return Setting.MAX_RINGING_MILLIS / 1000;
		} else {
			String key = "p" + phoneIndex + "_ringertime";
			int t = StringUtil.toInt(prop.getProperty(key), -1);
			if (t >= 0) {
				return t;
			} else {
				return getRingerTimeEx();
			}
		}
	}

	/**
	 * Delay in the stored unit, 0 when unset.
	 */
	public int getPhoneRingDelay(int phoneIndex) {
		String key = "p" + phoneIndex + "_delay";
		return StringUtil.toInt(prop.getProperty(key), 0);
	}

	public boolean getPhonePaging(int phoneIndex) {
		String key = "p" + phoneIndex + "_paging";
		return StringUtil.toBoolean(prop.getProperty(key), false);
	}

	/**
	 * Phones count as enabled unless "p<index>_enabled" parses as false.
	 */
	public boolean getPhoneEnabled(int phoneIndex) {
		String key = "p" + phoneIndex + "_enabled";
		return StringUtil.toBoolean(prop.getProperty(key), true);
	}

	public String getPhoneType(int phoneIndex) {
		String key = "p" + phoneIndex + "_ptype";
		return prop.getProperty(key, "");
	}

	public void setPhoneType(int phoneIndex, String ptype, boolean savefile) {
		String key = "p" + phoneIndex + "_ptype";
		prop.setProperty(key, ptype);
		if (savefile)
			saveProperties(getUserPropertiesFileName(), prop);
	}

	/**
	 * Defaults to true when "callnext" is unset.
	 */
	public boolean callNextPending() {
		String s = prop.getProperty("callnext");
		return StringUtil.toBoolean(s, true);
	}

	public boolean beepAnother() {
		String s = prop.getProperty("anothercall.beep");
		return StringUtil.toBoolean(s, false);
	}

	/*
	 * @return 秒
	 */
	public int knockknock() {
		// 0 when "knockknock" is unset or unparsable.
		return StringUtil.toInt(prop.getProperty("knockknock"), 0);
	}

	/**
	 * Defaults to true when unset.
	 */
	public boolean knockknockOnlyInternal() {
		return StringUtil.toBoolean(prop.getProperty("knockknock_onlyinternal"), true);
	}

	/**
	 * Writes the single key straight to the file; this instance's prop keeps its old value until
	 * it is reloaded or cloned.
	 */
	public void saveProperty(String key, String value) throws IOException {

		if (USERPROP_MAKESURE_UPDATE_MODIFIEDTIME) {
			savePropertyStaticMakeSureUpdateModifiedTime(this.um, this.getUserName(), key, value);
		} else {
			savePropertyStatic(this.um, this.getUserName(), key, value);
		}
	}
	
	
	/**
	 * Logs and rethrows IOException; on success posts "u-u,<tenant>,<user>", or "-" in place of
	 * the tenant when no manager is given.
	 */
	public static void savePropertyStatic(UserManager um, String username, String key, String value) throws IOException {
		try {
			final String fName = um.getUserPropertiesFileName(username);
			UserManager.faccess.saveProperty(fName, key, value, "");
			if (um != null) {
				UserManager.updatedNotify("u-u," + um.tenant + ',' + username);	// ユーザ更新
			} else {
				UserManager.updatedNotify("u-u,-," + username);	// ユーザ更新
			}
		} catch (IOException ex) {
			Dump.out.error("", ex);
			throw ex;
		}
	}


	
	
	
	/**
	 * Writes properties to fName, then posts the same user-updated notice as the single-key save.
	 */
	public void saveProperties(String fName, Properties properties) {

		if (USERPROP_MAKESURE_UPDATE_MODIFIEDTIME) {
			savePropertiesStaticMakeSureUpdateModifiedTime(this.um, this.getUserName(), fName, properties);
		} else {
			savePropertiesStatic(this.um, this.getUserName(), fName, properties);
		}
		
	}
	
	/**
	 * Errors are logged and swallowed, so callers cannot tell whether the write succeeded.
	 */
	public static void savePropertiesStatic(UserManager um, String username, String fName, Properties properties) {
		try {
			UserManager.faccess.saveProperties(fName, properties, "", true);
			if (um != null) {
				UserManager.updatedNotify("u-u," + um.tenant + ',' + username);	// ユーザ更新
			} else {
				UserManager.updatedNotify("u-u,-," + username);	// ユーザ更新
			}
		} catch (Exception ex) {
			Dump.out.error("", ex);
		}
	}



	
	/**
	 * If the file's time is the same before and after the write, it is pushed forward by hand so
	 * readers comparing times, such as isUpdated, still see a change.
	 */
	public static void savePropertyStaticMakeSureUpdateModifiedTime(UserManager um, String username, String key, String value) throws IOException {
		try {
			final String fName = um.getUserPropertiesFileName(username);
			long t1 = UserManager.faccess.lastModified(fName);
			UserManager.faccess.saveProperty(fName, key, value, "");
			long t2 = UserManager.faccess.lastModified(fName);
			if (t1 == t2) {
				File file = new File(fName);				
				// A time on a whole second suggests second-granularity storage, where adding 1 ms
				// could round back, so it moves a full second: 5000 becomes 6000, while 5123
				// becomes 5124.
				long t = (t1 % 1000 ==0 ?  t1 + 1000 : t1 + 1); 
				file.setLastModified(t);
				// If the time still has not moved, only an error is logged; the notice below is
				// still sent.
				if (file.lastModified() == t1) {
					Dump.out.error("Could not update the file attribute 2: last modifed time:" + t2 + ";file=" + fName);
				}
			}
			if (um != null) {
				UserManager.updatedNotify("u-u," + um.tenant + ',' + username);	// ユーザ更新
			} else {
				UserManager.updatedNotify("u-u,-," + username);	// ユーザ更新
			}
		} catch (IOException ex) {
			Dump.out.error("", ex);
			throw ex;
		}
	}
	
	
	/**
	 * Whole-map version of the same time-bump logic; unlike the single-key variant it logs and
	 * swallows exceptions instead of rethrowing.
	 */
	public static void savePropertiesStaticMakeSureUpdateModifiedTime(UserManager um, String username, String fName, Properties properties) {
		try {
			long t1 = UserManager.faccess.lastModified(fName);
			UserManager.faccess.saveProperties(fName, properties, "", true);
			long t2 = UserManager.faccess.lastModified(fName);
			if (t1 == t2) {
				File file = new File(fName);				
				long t = (t1 % 1000 ==0 ?  t1 + 1000 : t1 + 1); 
				file.setLastModified(t);
				if (file.lastModified() == t1) {
					Dump.out.error("Could not update the file attribute 1: last modifed time:" + t2 + ";file=" + fName);
				}
			}
			if (um != null) {
				UserManager.updatedNotify("u-u," + um.tenant + ',' + username);	// ユーザ更新
			} else {
				UserManager.updatedNotify("u-u,-," + username);	// ユーザ更新
			}
		} catch (Exception ex) {
			Dump.out.error("", ex);
		}
	}

	


	/**
	 * Saves immediately; the flag is read back by getAdmin with a default of false.
	 */
	public void setAdmin(boolean b) {
		if (prop == null)
			prop = new Properties();

		prop.setProperty("admin", String.valueOf(b));
		saveProperties(getUserPropertiesFileName(), prop);
	}

	public boolean getAdmin() {
		return StringUtil.toBoolean(prop.getProperty("admin"), false);
	}

	/**
	 * Defaults to true when "transfrom" is unset.
	 */
	public boolean getTransFrom() {
		return StringUtil.toBoolean(prop.getProperty("transfrom"), true);
	}

	public short getRtpHook() {
		String s = prop.getProperty("rtprelay");
		return toRtpRelayShort(s);
	}
	
	/**
	 * Maps the stored relay setting to -1 for unset, empty, "default" or unknown values, 1 for
	 * "true" and "true_codec", and 0 for "false" and "false_g711u".
	 */
	public static short toRtpRelayShort(String rtprelay) {
		if ( rtprelay == null ||  	rtprelay.length() == 0 || "default".equals(rtprelay) ) {
			return -1;
		} else if ("true_codec".equals(rtprelay)) {
			return 1;
		} else if ("false_g711u".equals(rtprelay)) {
			return 0;
		} else if ("false".equals(rtprelay)) {
			return 0;
		} else if ("true".equals(rtprelay)) {
			return 1;
		}
		return -1;
	}
	
	public String getPayload() {
		return prop.getProperty("payload", "");
	}
	
	public short useRemotePayload() {
		String s = prop.getProperty("useremotepayload");
		return toShortValue(s);
	}
	
	public short rtpResponsePort() {
		String s = prop.getProperty("rtpresponseport");
		return toShortValue(s);
	}

	
  /**
   * Tri-state parse: "true" 1, "false" 0, "auto" 2, anything else including null -1.
   */
  public static short toShortValue(String s) {
		if ("true".equals(s)) {
			return 1;
		} else if ("false".equals(s)) {
			return 0;
		} else if ("auto".equals(s)) {
			return 2;
		}
		return -1;
	}
	


	public void setDemo(boolean b) {
		if (prop == null)
			prop = new Properties();

		prop.setProperty("demo", String.valueOf(b));
		saveProperties(getUserPropertiesFileName(), prop);
	}

	public boolean getDemo() {
		if (prop == null)
			return false;

		return StringUtil.toBoolean(prop.getProperty("demo"), false);
	}

	/**
	 * Falls back to SYSTEM_GREETING when there is no map or no parsable value.
	 */
	public int getGreetingType() {
		if (prop == null)
			return SYSTEM_GREETING;

		return StringUtil.toInt(prop.getProperty("greetingtype"),
				SYSTEM_GREETING);
	}

	public void setGreetingType(int i) {
		if (prop == null)
			prop = new Properties();

		String v = String.valueOf(i);
		prop.setProperty("greetingtype", v);
		saveProperties(getUserPropertiesFileName(), prop);
	}

	/**
	 * String form of getPhoneForward: IVR entries give their own name, conditional entries the
	 * SKIP_FORWARDING marker, other types the raw stored list.
	 */
	public String getPhoneForwardString() {
		if (ftype == 2) { // ivr
			return this.name;
		} else if (ftype == 3) { // conditional
			return SKIP_FORWARDING[0];
		} else {
			return prop.getProperty("phoneforward", "");
		}
	}
	/**
	 * Splits "phoneforward" on commas, dropping blanks. A user always rings itself too: user 201
	 * with "202,203" gives [202, 203, 201], but an empty list stays empty. Other types drop their
	 * own name: ringgroup 300 with "301,300" gives [301]. Name matching ignores case.
	 */
	public String[] getPhoneForward() {

		if (ftype == 2) { // ivr
			return new String[] { this.name };
		} else if (ftype == 3) { // conditional
			return SKIP_FORWARDING;
		}

		AryLst lst = new AryLst();
		StringUtil.separateWithTrimAndExcludeEmpty(lst, prop.getProperty(
				"phoneforward", ""), ',');

		if (ftype == 1) { // user
			boolean exist = false;
			for (int i = 0; i < lst.size(); i++) {
				if (this.name.equalsIgnoreCase((String) lst.get(i))) {
					exist = true;
					break;
				}
			}
			if (exist || lst.size() == 0) {
			} else {
				lst.add(this.name);
			}
		} else {
			// ringgroup and other types: drop the own name
			for (int i = 0; i < lst.size(); i++) {
				if (this.name.equalsIgnoreCase((String) lst.get(i))) {
					lst.remove(i);
					// Stepping back re-checks the element that shifted into this slot, so
					// "300,300" loses both copies.
					i--;
				}
			}
		}

		String[] retn = new String[lst.size()];
		lst.toArray(retn);

		return retn;

	}

	/**
	 * Joins the numbers with commas and saves the whole map.
	 */
	public void setPhoneForward(String[] numbers) {
		prop.setProperty("phoneforward", StringUtil.join(numbers, ","));
		saveProperties(getUserPropertiesFileName(), prop);
	}

	/**
	 * Updates prop and writes only this key; unlike saveProperties it sends no update notice and
	 * does not force the modified time forward.
	 */
	public void writePhoneForward(String numbers) throws IOException {
		prop.setProperty("phoneforward", numbers);
		UserManager.faccess.saveProperty(getUserPropertiesFileName(), "phoneforward",
				numbers, "");
	}

	/**
	 * Comma list from "callback.callee" with blank entries removed; empty when unset.
	 */
	public String[] getCallbackForward() {
		return StringUtil.separateToArrayWithTrimAndExcludeEmpty(prop.getProperty("callback.callee", "").trim(),",");
		
	}
	/**
	 * Falls back to Setting.CALLBACK_DELAY when "callback.delay" is unset or unparsable.
	 */
	public long getCallBackDelay() {		
		return StringUtil.toLong(prop.getProperty("callback.delay"), Setting.CALLBACK_DELAY);
	}
	public String[] getMessageForward() {
		if (prop == null) {
			return STR_ARY_EMPTY;
		}
		return StringUtil.separateToArrayWithTrimAndExcludeEmpty(prop.getProperty(
				"messageforward", ""), ',');
	}
	public void setMessageForward(String[] numbers) {
		if (prop == null) {
			prop = new Properties();
		}
		prop.setProperty("messageforward", StringUtil.join(numbers, ","));
		saveProperties(getUserPropertiesFileName(), prop);
	}

	/**
	 * The voicemail flag only overrides for ordinary users; other types always read
	 * "noanswerforward".
	 */
	public String getNoanswerForward() {
		if (prop == null) {
			return "";
		}

		if (ftype == 1/* user */) {
			String str = prop.getProperty("noanswerforward.voicemail");
			if ("true".equals(str)) {
				return Setting.VM_PREFIX + this.name;
			}
		}
		return prop.getProperty("noanswerforward", "");
	}

	/**
	 * Memory only; a later save is needed to persist it.
	 */
	public void setNoanswerForwardVoicemailWithoutSave(boolean b) {
		if (prop == null) {
			prop = new Properties();
		}
		prop.setProperty("noanswerforward.voicemail", String.valueOf(b));
	}

	public void setBusyForwardVoicemailWithoutSave(boolean b) {
		if (prop == null)
			prop = new Properties();

		prop.setProperty("busyforward.voicemail", String.valueOf(b));
	}

	public void setNoanswerForward_Plane(String value) {
		setNoanswerForward_Plane(value, true);
	}
	
	public void setNoanswerForward_Plane(String value, boolean savefile) {
		prop.setProperty("noanswerforward", value);
		if (savefile)
			saveProperties(getUserPropertiesFileName(), prop);
	}

	/**
	 * Same voicemail override as getNoanswerForward, applied only to users.
	 */
	public String getBusyForward() {
		if (ftype == 1/* user */) {
			String str = prop.getProperty("busyforward.voicemail");
			if ("true".equals(str)) {
				return Setting.VM_PREFIX + this.name;
			}
		}
		return prop.getProperty("busyforward", "");
	}

	public void setBusyForward_Plane(String values) {
		setBusyForward_Plane(values, true);
	}
	
	public void setBusyForward_Plane(String values, boolean savefile) {
		prop.setProperty("busyforward", values);
		if (savefile)
			saveProperties(getUserPropertiesFileName(), prop);
	}

	public boolean getRoundTryOnce() {
		if (prop == null) {
			return false;
		}
		return StringUtil.toBoolean(prop.getProperty("round.tryonce"), false);
	}

	/**
	 * Defaults to 2, which is also the smallest value setPtnIndex will store.
	 */
	public short getPtnIndex() {
		return StringUtil.toShort(prop.getProperty("ptn.index"), (short) 2);
	}

	public boolean getPtnToggle() {
		return StringUtil.toBoolean(prop.getProperty("ptn.toggle"), true);
	}
	public String getPtnTarget() {
		return prop.getProperty("ptn.target", "");
	}

	/**
	 * Values below 2 are raised to 2 before saving; for example 0 is stored as "2".
	 */
	public void setPtnIndex(int index) {
		if (index < 2) {
			index = 2;
		}
		if (prop == null) {
			prop = new Properties();
		}
		String nu = String.valueOf(index);
		prop.setProperty("ptn.index", nu);
		saveProperties(getUserPropertiesFileName(), prop);
	}

	/**
	 * "index" is stored 1-based and returned 0-based; "3" gives 2 and an unset key gives 0.
	 */
	public int getSettingIndex() {
		return (short) (StringUtil.toShort(prop.getProperty("index"),
				(short) 1) - 1);
	}
	
	/**
	 * Negative input is clamped to 0 and stored plus one, so 0 is saved as "1".
	 */
	public void setSettingIndex(short i) {
		if (i < 0) {
			i = 0;
		}

		if (prop == null) {
			prop = new Properties();
		}

		final String st = String.valueOf(i + 1);
		prop.setProperty("index", st);

		saveProperties(getUserPropertiesFileName(), prop);

	}

	public boolean needsInputMusicForOnReferHold() {
		// The Setting default applies both when the key is unset and when its value cannot be
		// parsed.
		return StringUtil.toBoolean(prop.getProperty("hold.input.sounds", String.valueOf(Setting.REINVITE_HOLD_INPUT_SOUND)), Setting.REINVITE_HOLD_INPUT_SOUND);
	}

	/**
	 * Distinguishes an absent key, giving null, from a present but blank one, giving an empty
	 * array.
	 */
	public String[] getTargetUsers() {
		String s = prop.getProperty("fm.targetusers");
		if (s == null) {
			return null;
		}
		return StringUtil.separateToArrayWithTrimAndExcludeEmpty(s, ",");
	}

	/**
	 * The defaultValue argument is returned when there is no map or no parsable stored value; the
	 * other getEx getters below follow the same pattern.
	 */
	public int getExDigitMaxLength(int defaultValue) {
		if (prop == null)
			return defaultValue;
		return StringUtil.toInt(prop.getProperty("ex.digitmaxlength"),
				defaultValue);
	}

	public void setExDigitMaxLength(int i) {
		if (prop == null) {
			prop = new Properties();
		}
		prop.setProperty("ex.digitmaxlength", String.valueOf(i));
		saveProperties(getUserPropertiesFileName(), prop);
	}

	public int getExMessageRepeat(int defaultValue) {
		if (prop == null)
			return defaultValue;
		return StringUtil.toInt(prop.getProperty("ex.messagerepeat"),
				defaultValue);
	}

	public void setExMessageRepeat(int i) {
		if (prop == null) {
			prop = new Properties();
		}
		prop.setProperty("ex.messagerepeat", String.valueOf(i));
		saveProperties(getUserPropertiesFileName(), prop);
	}

	public int getExMaxRetry(int defaultValue) {
		if (prop == null)
			return defaultValue;
		return StringUtil.toInt(prop.getProperty("ex.maxretry"), defaultValue);
	}

	public void setExMaxRetry(int i) {
		if (prop == null) {
			prop = new Properties();
		}
		prop.setProperty("ex.maxretry", String.valueOf(i));
		saveProperties(getUserPropertiesFileName(), prop);
	}

	/**
	 * "ex.dtmfwaittimemillis" wins when it is 0 or more; otherwise the first comma field of
	 * "ex.dtmfwaittimesec" is taken as seconds, so "5,10" gives 5000.
	 */
	public int getExDtmfWaitTimeMillis(int defaultValue) {
		if (prop == null)
			return defaultValue;
		int v = StringUtil.toInt(prop.getProperty("ex.dtmfwaittimemillis"), -1);
		if (v >= 0) {
			return v;
		}

		// fall back to the first value of "ex.dtmfwaittimesec"
		String s = prop.getProperty("ex.dtmfwaittimesec", "");
		int keta = s.indexOf(',');
		if (keta >= 0) {
			s = s.substring(0, keta);
		}
		v = StringUtil.toInt(s, -1);
		if (v >= 0) {
			return v * 1000;
		}
		return defaultValue;

	}

	/**
	 * Reads the second comma field of "ex.dtmfwaittimesec": "5,10" gives 10000, while "5" with no
	 * comma gives defaultValue.
	 */
	public int getExDtmfWaitTimeMillis2(int defaultValue) {
		if (prop == null)
			return defaultValue;
		String s = prop.getProperty("ex.dtmfwaittimesec", "");
		int keta = s.indexOf(',');
		if (keta < 0) {
			return defaultValue;
		}
		s = s.substring(keta + 1).trim();
		int v = StringUtil.toInt(s, -1);
		if (v >= 0) {
			return v * 1000;
		}
		return defaultValue;
	}

	public int getExCallTimeSec(int defaultValue) {
		if (prop == null)
			return defaultValue;
		return StringUtil.toInt(prop.getProperty("ex.calltimesec"),
				defaultValue);
	}

	public void setExCallTimeSec(int i) {
		if (prop == null) {
			prop = new Properties();
		}
		prop.setProperty("ex.calltimesec", String.valueOf(i));
		saveProperties(getUserPropertiesFileName(), prop);
	}
	
	/**
	 * Only the exact text "true" enables it.
	 */
	public boolean getExEarlyMedia() {
		
		return "true".equals(prop.getProperty("ex.earlymedia"));
	}

	public String getExAutoTransfer() {
		return prop.getProperty("ex.autotransfer", "");
	}

	public void setExAutoTransfer(String at) {
		
		prop.setProperty("ex.autotransfer", at);
		saveProperties(getUserPropertiesFileName(), prop);
		
	}
	
	public String getExSpeedDial() {
		return prop.getProperty("ex.speeddial", "");
	}

	public void setExSpeedDial(String sd) {
		
		if ( prop == null ) {
			prop = new Properties();
		}
		
		prop.setProperty("ex.speeddial", sd);
		saveProperties(getUserPropertiesFileName(), prop);
		
	}

	public void setExUserOnly(boolean b) {
		prop.setProperty("ex.useronly", String.valueOf(b));
		saveProperties(getUserPropertiesFileName(), prop);
	}

	/**
	 * Defaults to true when unset.
	 */
	public boolean getExUserOnly() {
		return StringUtil.toBoolean(prop.getProperty("ex.useronly"), true);
	}

	public boolean getExTransferIfUser() {
		return StringUtil.toBoolean(prop.getProperty("ex.ifuser"), false);
	}	

	
	public int getTimePickup() {
		return StringUtil.toInt(prop.getProperty("ms.wait.answer"), MS_WAIT_PICKUP);
	}
	
	
	public String getFaxTransfer() {
		return prop.getProperty("fax.transfer.to", "").trim();
	}

	public int getVmMinFilesize(int defaultValue) {
		return StringUtil.toInt(prop.getProperty("voicemail.min.filesize"), defaultValue);
	}
	
	/**
	 * User value first, then the manager's "media.recording.plugin", then
	 * Setting.RECORDING_PLUGIN; the result is trimmed.
	 */
	public String getRecordingPlugin() {
		return prop.getProperty("media.recording.plugin", um.prop.getProperty("media.recording.plugin", Setting.RECORDING_PLUGIN)).trim();
	}
	
	
  public String getEmailSubject() {
    return  prop.getProperty("emailsubject", Setting.EMAIL_SUBJECT);
  }
	
  public String getEmailBody() {
    return prop.getProperty("emailbody", Setting.EMAIL_BODY);
  }
	
	
	/**
	 * May return null when "stype" is unset; initUserCallPlugin compares it null-safely.
	 */
	public String getStype() {
		String s = prop.getProperty("stype");
		return s;
	}

	/**
	 * Drops everything from the first slash, then maps the known IVR class names to short screen
	 * codes; "com.galvetix.pbx.vm.ExIvr/x" gives "aa" and any other class gives "".
	 */
	public static String toPersonalIvrScreen(String cl) {
		
		int index2 = cl.indexOf('/');
		if (index2 >= 0) {
			cl = cl.substring(0, index2);
		}
		if ( cl.equals("com.galvetix.pbx.vm.ExIvr") ) {
			return "aa";
		} else if ( cl.equals("com.galvetix.pbx.vm.MailboxSetup") ) {
			return "setup";
		} else if ( cl.equals("com.galvetix.pbx.vm.CallForwardingManagerIvr") ) {
			return "fm";
		} else if ( cl.equals("com.galvetix.pbx.vm.SwapPatternsIvr") ) {
			return "ptn";
		} else if ( cl.equals("com.galvetix.pbx.vm.JavaScriptIvr") ) {
			return "scr";
		}
		return "";
	}

	
	/**
	 * Part before the first slash, or the whole value when there is none.
	 */
	public static String toPersonalIvrClass(final String v) {
		
		final int index = v.indexOf('/');
		if ( index < 0 ) {
			return v;
		}
		return v.substring(0, index);
	}
	
	
	
	
	/**
	 * Properties whose defaults stay one level deep: when built from another Prop it reuses that
	 * Prop's defaults and copies its entries, otherwise the given map becomes the defaults.
	 */
	public static class Prop extends Properties {

		public Prop(Properties defaults) {
			super();
			if (defaults instanceof Prop) {
				this.defaults = ((Prop)defaults).defaults;
				this.putAll(defaults);
			} else {
				this.defaults = defaults;
			}
		}

		/**
		 * super.clone copies the entries; the defaults reference is set again so the copy shares
		 * the same defaults object.
		 */
		@Override
		public Object clone() {
			Prop n = (Prop) super.clone();
			n.defaults = defaults;
			return n;
		}
	}
	
	
	/**
	 * Stand-alone run over one fixed mailbox directory: counts matching record property files,
	 * deletes the oldest pair when the count exceeds the built-in threshold, and prints the
	 * result.
	 */
	public static void main(String[] x) {
		File d = new File("C:/jakarta-tomcat-4.1.18/webapps/sipadmin/WEB-INF/work/pbx/users/219/box");
		FindOldestRecordPropertiesFileFilter filter = new FindOldestRecordPropertiesFileFilter();
		d.listFiles(filter);
		
		if (filter.count > 61) {
			if (filter.oldest != null) {
				String p = filter.oldest.getAbsolutePath();
				new File(p.substring(0, p.length()  - ".properties".length()) + ".ul").delete();
				filter.oldest.delete();
			}
		}
		System.out.println("count:" + filter.count + "; oldest:" + filter.oldest);
	}

		
	/**
	 * The filter's accept always returns false, so listFiles builds no list and the call only
	 * serves to count files and find the oldest. At most one recording pair is deleted per call,
	 * for example with 501 matching files and a limit of 500.
	 */
	public void prepareRecordFileDir() {
		File d = new File(this.getUserRecordDir());
		
		FindOldestRecordPropertiesFileFilter filter = new FindOldestRecordPropertiesFileFilter();
		d.listFiles(filter);
		
		if (filter.count > MAX_RECORDFILE_COUNT) {
			if (filter.oldest != null) {
				String p = filter.oldest.getAbsolutePath();
				// The audio file shares the base name of the properties file with ".ul" in place
				// of ".properties".
				new File(p.substring(0, p.length()  - ".properties".length()) + ".ul").delete();
				filter.oldest.delete();
			}
		}
	}
	
	public boolean recordInMailBox() {
		return Setting.RECORD_IN_MAILBOX;
	}
	

	/**
	 * Recording files are named "r" plus the id inside the record directory; the mailbox variants
	 * below use the same scheme.
	 */
	public String getRecordFileName(String id) {
		return getUserRecordDir() + "/r" + id + ".ul";
	}
	
	public String getRecordPropertiesFileName(String id) {
		return getUserRecordDir() + "/r" + id + ".properties";
	}
	
	public String getMessageFileName(String id) {
		return getUserMailBoxDir() + "/r" + id + ".ul";
	}
	
	public String getMessagePropertiesFileName(String id) {
		return getUserMailBoxDir() + "/r" + id + ".properties";
	}

	public  String getUserPropertiesFileName() {
		StringBuffer buf = new StringBuffer(250);
		buf.append(getUserDir());
		buf.append("/user.properties");
		return buf.toString();
	}

	/**
	 * The application name is encoded by FileUtil before being used as a file name under
	 * "appdata".
	 */
	public String getAppDataFileName(String appname) {
		StringBuffer buf = new StringBuffer(250);
		buf.append(getUserDir());
		buf.append("/appdata/");
		String enc = FileUtil.encodeFileName(appname, "UTF8");
		buf.append(enc);
		buf.append(".appdata");
		return buf.toString();
		
	}
	
	public String getLockFileName() {
		StringBuffer buf = new StringBuffer(250);
		buf.append(getUserDir());
		buf.append("/");
		buf.append(LOCKFILENAME);
		return buf.toString();
	}

	public String getNameFileName() {
		StringBuffer buf = new StringBuffer(250);
		buf.append(getUserDir());
		buf.append("/play/name.ul");
		return buf.toString();
	}

	public String getPrivatePlayFileName(String filename) {
		StringBuffer buf = new StringBuffer(250);
		buf.append(getUserDir());
		buf.append("/play/");
		buf.append(filename);
		buf.append(".ul");
		return buf.toString();
	}

	/**
	 * A user's own recording wins when it exists as a regular file; otherwise the system file for
	 * the user's language is used.
	 */
	public String getPrivateOrSystemPlayFileName(String filename) {
		String pname = getPrivatePlayFileName(filename);
		if (new File(pname).isFile()) {
			return pname;
		} else {
			return getSystemPlayFileName(filename);
		}
	}
	/**
	 * Same lookup, but the system fallback uses the given language rather than the user's.
	 */
	public String getPrivateOrSystemPlayFileName(String lang, String filename) {
		String pname = getPrivatePlayFileName(filename);
		if (new File(pname).isFile()) {
			return pname;
		} else {
			return um.getSystemPlayFileName(lang, filename);
		}
	}

	public String getSystemPlayFileName(String filename) {
		return um.getSystemPlayFileName(getLanguage(), filename);
	}

	/**
	 * Missing map, missing key or "default" all give Setting.REINVITE_HOLD_MUSIC_USER.
	 */
	public boolean getReInviteHoldMusic() {
		if (prop == null)
			return Setting.REINVITE_HOLD_MUSIC_USER;
		String str = prop.getProperty("reinviteholdmusic", "default");
		if ("default".equals(str))
			return Setting.REINVITE_HOLD_MUSIC_USER;
		return StringUtil.toBoolean(str, Setting.REINVITE_HOLD_MUSIC_USER);
	}

	public boolean getPage() {
		return StringUtil.toBoolean(prop.getProperty("page"), false);
	}

	/**
	 * Only ordinary users can have recording on; every other type returns false whatever
	 * "recording" holds.
	 */
	public boolean getRecording() {

		if (!isPbxUser()) {
			return false;
		}
		return StringUtil.toBoolean(prop.getProperty("recording"), false);
	}

	public void setRecording(boolean b) {
		prop.setProperty("recording", String.valueOf(b));
		saveProperties(getUserPropertiesFileName(), prop);
	}
	
	
	/**
	 * Defaults to "*".
	 */
	public String getRecordingPattern() {
		return prop.getProperty("recording.pattern", "*"); 
	}
	
	
	/**
	 * Missing map or key counts as true.
	 */
	public boolean operationRecording() {
		if (prop == null) {
			return true;
		}
		return StringUtil.toBoolean(prop.getProperty("recording.operation"), true);
	}
	

	public boolean canJoin() {
		if (prop == null) {
			return true;
		}
		return StringUtil.toBoolean(prop.getProperty("canjoin"), true);
	}

	public void setCanJoin(boolean b) {
		if (prop == null)
			prop = new Properties();

		prop.setProperty("canjoin", String.valueOf(b));
		saveProperties(getUserPropertiesFileName(), prop);
	}

	public boolean allowJoin() {
		if (prop == null) {
			return true;
		}
		return StringUtil.toBoolean(prop.getProperty("allowjoin"), true);
	}

	public void setAllowJoin(boolean b) {
		if (prop == null)
			prop = new Properties();

		prop.setProperty("allowjoin", String.valueOf(b));
		saveProperties(getUserPropertiesFileName(), prop);
	}
	
	/**
	 * Parsed once from "conf.accept", default "*", and then served from the cache.
	 */
	public String[] acceptConf() {
		
		if ( strAcceptConf == null ) {
			strAcceptConf =  StringUtil.separateToArrayWithTrim(prop.getProperty("conf.accept", "*"), ',');
		}
		
		return strAcceptConf;
	}	

	public boolean allowRefer() {
		final String ret = prop.getProperty("allowrefer");
		return StringUtil.toBoolean(ret, true);
	}

	public boolean disconnectAnotherCall() {
		final String ret = prop.getProperty("anothercall.disconnect");
		return StringUtil.toBoolean(ret, false);
	}

	
	
	public boolean broadcast() {
		final String ret = prop.getProperty("broadcast");
		return StringUtil.toBoolean(ret, false);
	}
	
	public boolean conferenceFrom() {
		final String ret = prop.getProperty("conf.from");
		return StringUtil.toBoolean(ret, false);
	}
	
	public boolean exitOnHostDisconnected() {
		final String ret = prop.getProperty("exit.on.host.disconnected");
		return StringUtil.toBoolean(ret, false);
	}
	
	
	public String confHost() {
		final String ret = prop.getProperty("conf.host", "").trim();
		return ret;
	}
	
	/**
	 * Converts seconds to milliseconds; the default of 3600 gives 3600000.
	 */
	public int getTalkRecordTimeout() {
		int a = StringUtil.toInt(prop.getProperty("talkrecordlength"), TALK_RECORD_MAXTIME);
		a *= 1000;
		return a;
	}
	
	/**
	 * Returns 0 when "recordlength.greetingonly" is "true". Otherwise a user "recordlength" of 45
	 * gives 45000, while a missing, negative or unparsable value falls back to the manager's value
	 * and then MESSAGE_MAXTIME, in seconds times 1000.
	 */
	public int getVmRecordTimeout() {
		if ("true".equals(prop.getProperty("recordlength.greetingonly"))) {
			return 0;
		}
		String rl = prop.getProperty("recordlength");

		if (rl != null) {
			rl = rl.trim();

			int a = StringUtil.toInt(rl, -1);
			if (a >= 0) {
				return a * 1000;
			}
		}
		int a = StringUtil.toInt(um.prop.getProperty("recordlength"), MESSAGE_MAXTIME);
		a *= 1000;
		return a;

	}
	
	
	public String getVmType() {
		
		return prop.getProperty("vm.type", "default");
		
	}

	
	public String getVmDtmfMap() {
	  return prop.getProperty("vm.dtmfmap", ""); 
	}
	
	
	
  public String getQueueScriptNote() {
	  return prop.getProperty("queue.script.note", "");
  }
	
  public String getQueueScriptFunction() {
	  return prop.getProperty("queue.script.function", "");
  }	

  public String getQueueScriptParameters() {
	  return prop.getProperty("queue.script.parameter", "");
  }
  
  
  
  
  public String getIvrScriptNote() {
	  return prop.getProperty("ivr.script.note", "");
  }
	
  public String getIvrScriptFunction() {
	  return prop.getProperty("ivr.script.function", "");
  }	

  public String getIvrScriptParameteres() {
    return prop.getProperty("ivr.script.parameter", "");
  }
  
  public boolean getIvrScriptAutoAnswer() {
    return StringUtil.toBoolean(prop.getProperty("ivr.script.autoanswer", "true"), true);
  }
  
  public String getAutomaticMonitor() {
	  if ( prop == null )
		  return "";
	  return prop.getProperty("aotomonitor", "");
  }
  
  
  /**
   * The manager returns a packed long, and VoiceInfoManager.getTotalCount extracts the total from
   * it.
   */
  public int getMessageCount() {
    
    long a = getMessageCountsOfTwoStatus();
    int b = VoiceInfoManager.getTotalCount(a);
    return b;
  	
  }
  
  /**
   * A user value of 0 or more wins, then the manager's "max.message.count", then
   * MAX_MESSAGE_COUNT.
   */
  public synchronized int getMaxMessageCount() {
  	String s = prop.getProperty("max.message.count");
  	if (s != null) {
  		int  i = StringUtil.toInt(s.trim(), -1);
  		if (i >= 0) {
  			return i;
  		}
  	}
  	return StringUtil.toInt(um.prop.getProperty("max.message.count"), MAX_MESSAGE_COUNT);
  }
  
  public long getMessageFileSize(VoiceInfo voiceInfo) {
    return um.getVoiceInfoManager().getMessageFileSize(this, voiceInfo);
  }
  
  
  public long getMessageCountsOfTwoStatus() {
  	return um.getVoiceInfoManager().getMessageCountsOfTwoStatus(this);
  }
  
  public void notifyUpdatedAllVoiceInfo() {
  	um.getVoiceInfoManager().notifyUpdatedAllVoiceInfo(this);
  }
	
  public VoiceInfos getAllVoiceInfo() {
  	return um.getVoiceInfoManager().getAllVoiceInfo(this);
  }
  
  

  
	
  public void updateSaved(VoiceInfo voiceInfo, boolean saved) {
 		um.getVoiceInfoManager().updateSaved(this, voiceInfo, saved);
  }

  public void updateRead(String id, boolean read) {
    um.getVoiceInfoManager().updateRead(this, id, read);
  }

  public void updateRead(VoiceInfo voiceInfo, boolean read) {
    um.getVoiceInfoManager().updateRead(this, voiceInfo, read);
  }
		
	public void deleteVoiceInfo(VoiceInfo voiceInfo) {
 		um.getVoiceInfoManager().deleteVoiceInfo(this, voiceInfo, true, true);
  }

  public void deleteVoiceInfo(String id, boolean closed) { 
    deleteVoiceInfo(id, closed, true);
  }

  public void deleteVoiceInfo(String id, boolean closed, boolean needsNotify) { 
    um.getVoiceInfoManager().deleteVoiceInfo(this, id, closed, needsNotify);
  }
	


  public File getVoiceFile(VoiceInfo voiceInfo) {
  	return um.getVoiceInfoManager().getFile(this, voiceInfo);
  }

  public File getVoiceFile(String id) {
  	return um.getVoiceInfoManager().getFile(this, id);
  }

	public boolean isVoiceFileTemporary() {
  	return um.getVoiceInfoManager().isTemporaryFile();
  }

	
  

  
 	/**
 	 * Asks the manager to send a voicemail update notice for this user.
 	 */
 	public void updateVmInfo() {
 		um.sendUpdateVm(getUserName());
 	}
 	
 	
	/**
	 * Parses epoch milliseconds, using the current time when parsing fails. Times not before the
	 * day value from dateUtil.toDate show as "today", times from one day earlier as "yesterday",
	 * and older ones as a full date.
	 */
	public static String toTimeString(String time) {
		long l = StringUtil.toLong(time, System.currentTimeMillis());
		
		java.util.Date date = new java.util.Date(l);
		java.util.Date today = UserManager.dateUtil.toDate(new java.util.Date());

		if (!date.before(today)) {
			return "today " + UserManager.dateUtil.toHH_MM_SS_SSS(date);
		} else if (!date.before(UserManager.dateUtil.addDate(today, -1L))) {
			return "yesterday " + UserManager.dateUtil.toHH_MM_SS_SSS(date);
		}
		return UserManager.dateUtil.toYYYY_MM_DD_HH_MM_SS_SSS(date);
	}
	
	/**
	 * The pattern comes from the message resources for the user's language, and the same language
	 * builds the Locale.
	 */
	public String getUserTimeString(long time) {
		SimpleDateFormat format = new SimpleDateFormat(UserManager.getMessage("com.galvetix.pbx.common.timeformat", this.getLanguage()), new Locale(this.getLanguage(), "", ""));
    return format.format(new Date(time));
  }
	
	/**
	 * A time of 0 gives an empty string instead of a formatted date.
	 */
	public String getUserTimeString2(long time) {
		if (time == 0) {
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat(UserManager.getMessage("com.galvetix.pbx.common.timeformat2", this.getLanguage()), new Locale(this.getLanguage(), "", ""));
    return format.format(new Date(time));
  }
	
	
	public String getUserTimeString3(long time) {
		SimpleDateFormat format = new SimpleDateFormat(UserManager.getMessage("com.galvetix.pbx.common.timeformat3", this.getLanguage()), new Locale(this.getLanguage(), "", ""));
    return format.format(new Date(time));
  }

	/**
	 * Defaults to true when unset or unparsable.
	 */
	public boolean getReadCallerIDVoicemail() {
		final String str = prop.getProperty("voicemail.readcallerid", "true");
		
		boolean forbidden = StringUtil.toBoolean(str, true);
 		
		return forbidden;
	}
	
	/**
	 * Defaults to 0 when unset or unparsable.
	 */
	public short enterPINType() {
		final String str = prop.getProperty("voicemail.password.enter.type", "0");
		return StringUtil.toShort(str, (short)0);
	}

	/**
	 * Replaces "<user>" and, in tenant mode, "<tenant>"; the '<' check skips the work when no
	 * placeholder can be present. For user 201, "box-<user>" becomes "box-201".
	 */
	public String toValue(String value) {
		if (value.indexOf('<') >= 0) {
			value = StringUtil.replace(value, "<user>", this.getUserName());				
			if (UserManager.TNT) {
				value = StringUtil.replace(value, "<tenant>", this.um.tenant);	  		
			}
		}
		return value;
	}
	
	
	
	/**
	 * Orders voice entries by comparing their id strings.
	 */
	static class VoiceInfoComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			VoiceInfo v1 = (VoiceInfo)o1;
			VoiceInfo v2 = (VoiceInfo)o2;
			int r= v1.id.compareTo(v2.id);
			return r;
		}
	}

	private static VoiceInfoComparator vicomp = new VoiceInfoComparator();

	
	/**
	 * Filter used only for its side effects: it counts record property files and remembers the one
	 * whose name sorts first.
	 */
	static class FindOldestRecordPropertiesFileFilter implements FileFilter {

		public File oldest = null;
		public String sOldest = null;
		public int count = 0;
		
		/**
		 * Accepts names starting with "r", ending in ".properties" and longer than 24 characters;
		 * names are compared as strings, and false is always returned so nothing is collected.
		 */
		@Override
		public boolean accept(File file) {
			String fname = file.getName();
			if (!fname.startsWith("r")) {
				return false;
			}
			if (!fname.endsWith(".properties")) {
				return false;
			}
			if (fname.length() <= 24) {
				return false;
			}
			count++;
			
			if (sOldest == null) {
				sOldest = fname;
				oldest = file;
			
			} else if (sOldest.compareTo(fname) > 0) {	// older
				sOldest = fname;
				oldest = file;
			}
			
			return false;
		}
	}

}
