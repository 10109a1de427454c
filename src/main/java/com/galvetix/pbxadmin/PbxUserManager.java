/*
 * Keeps one tenant's user records in a name-sorted in-memory cache layered over UserManager, and
 * does the user-level maintenance around that cache: license limit fields, migration of old user
 * property layouts, defaults for new users, notification commands to the PBX, and cleanup of old
 * call logs, stack logs, voicemail and recordings. The constructor clears lock files, reads
 * product settings once per process, then fills the cache. Every cache read and write holds the
 * cacheUi monitor. Lookups binary-search the list with a plain user name, which works because
 * UserComparator compares UserInfo objects by their names. Writers insert at the search's
 * insertion point so the list stays sorted.
 */
package com.galvetix.pbxadmin;

import com.galvetix.license.LicenseClient;
import com.galvetix.lite.AryLst;
import com.galvetix.net.sip.sv.management.plugins.reghitachi;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.management.plugin.updatevm;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.web.DebugLog;
import com.galvetix.util.EasyCryptoUtil;
import com.galvetix.util.FileUtil;
import com.galvetix.util.PairInt;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;
import com.galvetix.web.Bean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.Timer;
import java.util.regex.Pattern;

public class PbxUserManager extends UserManager {

	public static String PRODUCTTYPE = "";

	/**
	 * Sorted
	 */
	private final ArrayList cacheUi = new ArrayList();
	/**
	 * Set once by the first call to initStatic, so later constructors skip reading the product
	 * settings.
	 */
	public static boolean bInit = false;
	/**
	 * Process-wide limits read only when the product type is hitachi; otherwise they stay 0.
	 * setLicensePropertyValues copies them into maxCl and maxSc outside TNT mode.
	 */
	public static int MAX_CL = 0;
	public static int MAX_SC = 0;
	/**
	 * Per-instance limits filled by setLicensePropertyValues, either from the license properties
	 * (TNT) or from the static MAX_CL and MAX_SC.
	 */
	public int maxCl = 0;
	public int maxSc = 0;
	public Pattern ptnRemote3PCC = null;
	public static final UserComparator UC = new UserComparator();

	/**
	 * The first 13 PROPKEYS entries, from noanswerforward through busyforward.voicemail, are the
	 * only keys migrated when keymode is 0. The rest, starting at conf.accept, are migrated only
	 * for conditional users, where keymode is 2.
	 */
	public static final int DEFAULT_PTN_PROP_COUNT = 13;
	/**
	 * Keys that updateFromOldVersion splits from the old slash-separated form into per-plan keys.
	 * noanswerforward appears twice, but the second visit finds nothing because setIndexValues
	 * removes the key on the first visit.
	 */
	public static final String[] PROPKEYS = new String[] { "noanswerforward",
			"queuingtime", "queuingmax", "queuingcallinterval", "ringertime",
			"ringertimes", "phoneforward", "callback.callee", "callback.delay",
			"noanswerforward", "noanswerforward.voicemail", "busyforward",
			"busyforward.voicemail", "conf.accept", "accept1", "reject1",
			"ringertime1", "noanswerforward1", "noanswerforward1.voicemail",
			"busyforward1", "busyforward1.voicemail", "accept2", "reject2",
			"ringertime2", "noanswerforward2", "noanswerforward2.voicemail",
			"busyforward2", "busyforward2.voicemail" };

	/**
	 * Milliseconds slept between users in deleteAllUsersOldVoicemail.
	 */
	public static int SLEEP_BTW_USER = 100;

	/**
	 * Order matters here: stale lock files are removed and the static settings are read before
	 * loadAllUserInfos builds the cache from the user directories.
	 */
	public PbxUserManager(String tenant, Properties propPbxAdmin) {
		super(tenant, propPbxAdmin);
		unlockAllUsers();
		initStatic();
		loadAllUserInfos();
	}

	private static void initStatic() {
		// Only the first caller sees bInit false. Every later caller returns at once, so the
		// product type and limits are read at most once per process.
		synchronized (PbxUserManager.class) {
			if (bInit)
				return;
			else
				bInit = true;
		}

		PRODUCTTYPE = Bean.getProperty("product.type", "").trim();
		if (isHitachi()) {
			MAX_CL = StringUtil.toInt(Bean.getProperty("phonetype.cl.max"), 0);
			MAX_SC = StringUtil.toInt(Bean.getProperty("phonetype.sc.max"), 0);
		}
	}

	public static void initLicense(final String pbxRoot, String logFile,
			final String pbx, String key, Timer timer, boolean is_eval, String owner) {
		Properties prop = new Properties();
		prop.setProperty("log.file", logFile);
		try {
			LicenseClient.initialize(pbxRoot + "/nativelib", prop, Dump.out, timer);
		}
		catch (Exception e) {
			Dump.out.error("", e);
		}

		// The third constructor argument is "S0" when pbx equals "SX" and "20" otherwise. The
		// anonymous subclass turns license alerts into SipAdminBase alerts.
		lic = new LicenseClient(pbxRoot + "/lic", pbx, pbx.equals( "SX" ) ? "S0" : "20", key, is_eval, owner) {
			public void alert(short alert_level, String msg) {
				// The first alert also stores this client in UserManager.lic if it is still unset.
				if (UserManager.lic == null)
					UserManager.lic = this;
				// Level-1 alerts are dropped while running the evaluation version.
				if (alert_level == 1 && UserManager.isEvalVersion()) return;
				String pid = UserManager.getPID();
				// A 16-character product ID is masked: substring(6) keeps the last 10 characters,
				// so the message shows six asterisks followed by those 10 characters.
				if(pid != null && pid.length() == 16) {
					msg += "\r\nProduct ID: ******" + pid.substring(6);
				}
				SipAdminBase.alert(alert_level, msg);
			}
		};
		initLicense();
	}

	public static boolean isHitachi() {
		return "hitachi".equals(PRODUCTTYPE);
	}

	/**
	 * Removes each license-limit key from the given properties, including maxcl and maxsc, which
	 * setLicensePropertyValues reads.
	 */
	protected void removeLicenseProperties(Properties prop) {
		prop.remove("maxusers");
		prop.remove("maxsessions");
		prop.remove("g729license");
		prop.remove("maxrecordingsessions");
		prop.remove("tenantid");
		prop.remove("maxcl");
		prop.remove("maxsc");
	}
	protected void setLicensePropertyValues(Properties props) {
		super.setLicensePropertyValues(props);

		// In TNT mode each instance takes maxcl and maxsc from the given properties, and a missing
		// or non-numeric value becomes 0. Otherwise the process-wide values from initStatic are
		// used.
		if (TNT) {
			maxCl = StringUtil.toInt(props.getProperty("maxcl", "0"), 0);
			maxSc = StringUtil.toInt(props.getProperty("maxsc", "0"), 0);	
		}
		else {
			maxCl = MAX_CL;
			maxSc = MAX_SC;
		}
	}

	public void unlockAllUsers() {
		// listFiles returns null when the users root does not exist, so the method simply does
		// nothing in that case. Plain files in the root are skipped, and only the lock file inside
		// each user directory is deleted.
		final File[] users = new File(getUsersRootDir()).listFiles();
		if (users == null)
			return;
		for (int i = 0; i < users.length; i++) {
			final File userdir = users[i];
			if (!userdir.isDirectory())
				continue;
			File f = new File(userdir.getAbsolutePath() + "/"
					+ UserInfo.LOCKFILENAME);
			if (f.exists())
				f.delete();
		}
	}

	public void removeUserInfoFromCache(String user) {
		synchronized (cacheUi) {
			// Searching with a String key works because UC accepts either a name or a UserInfo on
			// each side.
			int i = Collections.binarySearch(cacheUi, user, UC);
			if (i >= 0) {
				cacheUi.remove(i);
			}
		}
	}

	/**
	 * On a miss, the record is loaded through the superclass and stored at the insertion point (-i
	 * - 1), and that same instance is returned. For example, a search result of -3 stores it at
	 * index 2. A null load caches nothing and returns null.
	 */
	public UserInfo getUserInfo(String user) {
		synchronized (cacheUi) {
			int i = Collections.binarySearch(cacheUi, user, UC);
			if (i < 0) {
				UserInfo ui = super.getUserInfo(user);
				if (ui == null) {
					return null;
				}
				cacheUi.add(-i - 1, ui);
				return ui;
			}
			else {
				// cached: drop the entry if the user is gone, refresh it if modified
				UserInfo org = (UserInfo) cacheUi.get(i);
				// Each cache hit reloads through cloneUserInfo, so a hit still pays for a reload.
				// The caller gets the fresh copy rather than the cached object.
				UserInfo dup = org.cloneUserInfo();
				if (dup == null) {
					cacheUi.remove(i);
					return null;
				}
				if (dup.modified != org.modified) {
					// The cache keeps its own clone, so later changes the caller makes to dup do
					// not reach the cached entry.
					cacheUi.set(i, dup.clone());
				}
				return dup;
			}
		}
	}

	/**
	 * Unlike getUserInfo, always reloads through the superclass. It inserts, replaces or drops the
	 * cache entry depending on whether the record exists now and whether it was cached.
	 */
	public void refreshUserInfo(String user) {
		synchronized (cacheUi) {
			int i = Collections.binarySearch(cacheUi, user, UC);
			UserInfo ui = super.getUserInfo(user);
			if (i < 0) {
				if (ui != null) {
					cacheUi.add(-i - 1, ui);
				}
			}
			else {
				if (ui == null) {
					cacheUi.remove(i);
				}
				else {
					cacheUi.set(i, ui.clone());
				}
			}
		}
	}

	/**
	 * After the superclass creates the record, setDefaultInfo stores the type (and possibly a
	 * phone number) and saves it. The getUserInfo call then loads that saved state into the cache.
	 */
	public UserInfo newUserInfo(String user, String desc, String pass,
			UserInfo original, String defaultFtype) {
		UserInfo newui = super.newUserInfo(user, desc, pass, original);
		if (newui == null)
			return null;
		setDefaultInfo(newui, defaultFtype, true);
		getUserInfo(user);
		return newui;
	}

	public boolean deleteUserInfo(String user, boolean delVoiceRec) {
		boolean ret = super.deleteUserInfo(user, delVoiceRec);
		// The cache entry is dropped even when the superclass reports failure; the superclass
		// result is returned unchanged.
		removeUserInfoFromCache(user);
		return ret;
	}

	/**
	 * Rebuilds the cache from scratch under the lock. It appends every loadable user directory and
	 * then sorts once with UC, rather than inserting each entry in order.
	 */
	public void loadAllUserInfos() {
		final ArrayList userdirs = new ArrayList();
		synchronized (cacheUi) {
			cacheUi.clear();
			getChildUserDirs(userdirs);
			for (int i = 0; i < userdirs.size(); i++) {
				UserInfo userInfo = super.getUserInfo((String) userdirs.get(i));
				if (userInfo != null) {
					cacheUi.add(userInfo);
				}
			}
			Collections.sort(cacheUi, UC);
		}
	}

	/**
	 * Only the "user" type is ever limited. With a limit of 10 and 10 extensions, TNT mode reports
	 * the maximum reached (10 <= 10), while non-TNT mode does not report it until there are 11 (10
	 * < 11).
	 */
	public boolean isMaxExtensions(String ftype) {
		final String EXTENTYPE = "user";
		if (!EXTENTYPE.equals(ftype))
			return false;
		final int max = getMaxTenantUserCount();
		boolean maxext;
		if (UserManager.TNT) {
			maxext = (max <= countExtension(ftype));
		}
		else {
			maxext = (max < countExtension(ftype));
		}
		return maxext;
	}

	/**
	 * Counts cached records whose type equals ftype exactly.
	 */
	public int countExtension(String ftype) {
		int count = 0;
		synchronized (cacheUi) {
			for (int i = 0; i < cacheUi.size(); i++) {
				UserInfo ui = (UserInfo) cacheUi.get(i);
				if (ui.getType().equals(ftype))
					count++;
			}
		}
		return count;
	}

	/**
	 * Counts phone types across all cached PBX users except the one named by exception (null
	 * excludes nobody). The type-CL count goes into i1 and the type-SC count into i2.
	 */
	public PairInt countClSc(UserInfo exception) {
		String exception_user = (exception == null ? null : exception
				.getUserName());
		PairInt pi = new PairInt();
		synchronized (cacheUi) {
			for (int i = 0; i < cacheUi.size(); i++) {
				UserInfo ui = (UserInfo) cacheUi.get(i);
				// The double negation reduces to skipping users for which isPbxUser is false.
				if (!(false != ui.isPbxUser())
						|| ui.getUserName().equals(exception_user))
					continue;
				countClSc(ui, pi);
			}
		}
		return pi;
	}

	/**
	 * When no phone type is stored for a number, only the first number falls back to the running
	 * device type from PbxAdminBase.runningPhoneType[0]. An unset or empty array counts nothing.
	 */
	private static void countClSc(UserInfo ui, PairInt pi) {
		String device = (PbxAdminBase.runningPhoneType == null || PbxAdminBase.runningPhoneType.length <= 0 ? ""
				: PbxAdminBase.runningPhoneType[0]);
		boolean cl = device.startsWith(reghitachi.PHONETYPE_CL);
		boolean sc = device.startsWith(reghitachi.PHONETYPE_SC);

		String[] pns = ui.getPnumbers();
		// Phone types are looked up 1-based (i + 1), and empty numbers are skipped. For numbers
		// {"100", "", "102"}, types are read for positions 1 and 3 only.
		for (int i = 0; i < pns.length; i++) {
			if (pns[i].length() == 0)
				continue;
			String type = ui.getPhoneType(i + 1);
			if (type == null) {
				if (i == 0) {
					if (cl)
						pi.i1++;
					if (sc)
						pi.i2++;
				}
			}
			else if (type.startsWith(reghitachi.PHONETYPE_CL))
				pi.i1++;
			else if (type.startsWith(reghitachi.PHONETYPE_SC))
				pi.i2++;
		}
	}

	/**
	 * An empty ftype matches every type. Names come back in cache order, which is sorted by name,
	 * and the user equal to SA is left out unless incSysAdm is true.
	 */
	public String[] getAllUsers(String ftype, boolean incSysAdm) {
		final ArrayList users = new ArrayList(cacheUi.size() / 2 + 4);
		synchronized (cacheUi) {
			for (int i = 0; i < cacheUi.size(); i++) {
				UserInfo ui = (UserInfo) cacheUi.get(i);
				String usr = ui.getUserName();
				if (!incSysAdm && SA.equals(usr))
					continue;
				if (ftype.length() == 0 || ui.getType().equals(ftype))
					users.add(usr);
			}
		}

		String[] usr = new String[users.size()];
		users.toArray(usr);
		return usr;
	}

	/**
	 * Adds a user at most once, as soon as any of its phone numbers maps to a non-null value in
	 * pns. Users that are not PBX users are ignored.
	 */
	public ArrayList getAllUsersPnumberInHashKey(HashMap pns) {
		final ArrayList users = new ArrayList(cacheUi.size() / 2 + 4);
		synchronized (cacheUi) {
			for (int i = 0; i < cacheUi.size(); i++) {
				UserInfo ui = (UserInfo) cacheUi.get(i);
				if (ui.isPbxUser()) {
					String[] pn = ui.getPnumbers();
					for (int j = 0; j < pn.length; j++) {
						if (pns.get(pn[j]) != null) {
							users.add(ui.getUserName());
							break;
						}
					}
				}
			}
		}
		return users;
	}

	/**
	 * patternType is parsed as an integer: 10 wraps userPattern as ".*p.*", 20 as "^p.*", 30 as
	 * ".*p$", and any other value uses it unchanged. Because matches() needs the whole name to
	 * match, the default is an exact match. userPattern is used as a regular expression, not a
	 * literal.
	 */
	public String[] getAllUsers(String userPattern, String patternType,
			String ftype, int max, boolean incSysAdm) {
		String regex = ".*";
		switch (Integer.parseInt(patternType)) {
		case 10: // PTNTYPE_CONTAIN:
			regex = ".*" + userPattern + ".*";
			break;
		case 20: // PTNTYPE_HEAD:
			regex = "^" + userPattern + ".*";
			break;
		case 30: // PTNTYPE_TAIL:
			regex = ".*" + userPattern + "$";
			break;
		default:
			regex = userPattern; // exact
		}

		Pattern ptn = Pattern.compile(regex);
		final ArrayList users = new ArrayList(cacheUi.size() / 2 + 4);
		int count = 0;

		try {
			if (ptn != null) {
				synchronized (cacheUi) {
					for (int i = 0; i < cacheUi.size(); i++) {
						UserInfo ui = (UserInfo) cacheUi.get(i);
						String usr = ui.getUserName();
						if (!incSysAdm && SA.equals(usr))
							continue;
						if (!(ftype.length() == 0 || ui.getType().equals(ftype)))
							continue;
						if (!(false != ptn.matcher(usr).matches()))
							continue;
						users.add(usr);
						count++;
						// A negative max never stops the loop; with max 3 the loop breaks right
						// after the third matching user is added.
						if (0 <= max && max <= count)
							break;
					}
				}
			}
		}
		catch (Exception e) {
			Dump.out.error("", e);
		}

		String[] usr = new String[users.size()];
		users.toArray(usr);
		return usr;
	}

	/**
	 * Filters the same way as the overload above, but each result row is the user name followed by
	 * one value per requested property, in props order. A missing property gives "". A null props
	 * yields rows holding just the name.
	 */
	public String[][] getAllUsers(String userPattern, String patternType,
			String ftype, int max, boolean incSysAdm, String[] props) {
		String regex = ".*";
		switch (Integer.parseInt(patternType)) {
		case 10: // PTNTYPE_CONTAIN:
			regex = ".*" + userPattern + ".*";
			break;
		case 20: // PTNTYPE_HEAD:
			regex = "^" + userPattern + ".*";
			break;
		case 30: // PTNTYPE_TAIL:
			regex = ".*" + userPattern + "$";
			break;
		default:
			regex = userPattern; // exact
		}
		if (props == null) props = StringUtil.EMPTY_STR_ARRAY;

		Pattern ptn = Pattern.compile(regex);
		final ArrayList users = new ArrayList(cacheUi.size() / 2 + 4);
		int count = 0;

		try {
			if (ptn != null) {
				synchronized (cacheUi) {
					for (int i = 0; i < cacheUi.size(); i++) {
						UserInfo ui = (UserInfo) cacheUi.get(i);
						String usr = ui.getUserName();
						if (!incSysAdm && SA.equals(usr))
							continue;
						if (!(ftype.length() == 0 || ui.getType().equals(ftype)))
							continue;
						if (!(false != ptn.matcher(usr).matches()))
							continue;
						String[] propValues = new String[props.length + 1];
						propValues[0] = usr;
						for (int j = 0; j < props.length; j++) {
							propValues[j + 1] = ui.getProperty(props[j], "");
						}
						users.add(propValues);
						count++;
						if (0 <= max && max <= count)
							break;
					}
				}
			}
		}
		catch (Exception e) {
			Dump.out.error("", e);
		}

		String[][] ret = new String[users.size()][];
		users.toArray(ret);
		return ret;
	}

	/**
	 * Returns each PBX user except SA as "name\npersonsName\nuserClass". An empty user class falls
	 * back to the first line of useracc.userclass.options, or to "Class 1" when that is empty too.
	 */
	public String[] getAllUsersForUC() {
		final ArrayList list = new ArrayList(cacheUi.size() / 2 + 4);
		try {
			String defaultUserClass = StringUtil.getLeft(PbxAdminBase
					.getPbxProperties().getProperty(
							"useracc.userclass.options", ""), '\n').trim();
			if (defaultUserClass.length() == 0) defaultUserClass = "Class 1";
			synchronized (cacheUi) {
				for (int i = 0; i < cacheUi.size(); i++) {
					UserInfo ui = (UserInfo) cacheUi.get(i);
					String usr = ui.getUserName();
					if (SA.equals(usr)) continue;
					if (!ui.isPbxUser())
						continue;
					String userclass = ui.getUserClass();
					if (userclass.length() == 0) userclass = defaultUserClass;
					list.add(usr + "\n" + ui.getPersonsName() + "\n" + userclass);
				}
			}
		}
		catch (Exception e) {
			Dump.out.error("", e);
		}

		String[] users = new String[list.size()];
		list.toArray(users);
		return users;
	}

	/**
	 * In TNT mode the tenant prefixes the name: tenant "t1" and user "100" give "t1_100".
	 * Otherwise the user name alone is returned.
	 */
	public static String getDefaultPnumber(String tenant, String userName) {
		if (!UserManager.TNT) return userName;
		return tenant + '_' + userName;
	}

	/**
	 * Runs the per-user migration on every cached record and returns true if any record changed.
	 * The getUserInfo call inside the locked loop re-enters the same monitor and refreshes the
	 * entry if its modified stamp changed.
	 */
	public boolean updateFromOldVersion() {
		boolean ret = false;
		synchronized (cacheUi) {
			for (int i = 0; i < cacheUi.size(); i++) {
				UserInfo ui = (UserInfo) cacheUi.get(i);
				if (updateFromOldVersion(this, ui))
					ret = true;
				getUserInfo(ui.getUserName()); // update cache
			}
		}
		return ret;
	}

	static boolean updateFromOldVersion(PbxUserManager um, UserInfo ui) {
		// cache must be cleared after
		Properties prop = ui.getProperties();
		// A record that already has a "type" property counts as migrated and is left untouched.
		if (prop.getProperty("type") != null)
			return false;

		String personalivr = ui.getProperty("personalivr");
		String ftype;
		String pnumber = ui.getPnumber();
		String username = ui.getUserName();
		int keymode = 0;
		// A non-empty personalivr makes the record an ivr. For an "aa" screen type, the
		// comma-separated speed-dial list is rewritten with one entry per line.
		if (personalivr != null && personalivr.length() > 0) {
			ftype = "ivr";
			String stype = UserInfo.toPersonalIvrScreen(personalivr);
			prop.remove("personalivr");
			prop.setProperty("stype", stype);
			if ("aa".equals(stype)) {
				String sd = prop.getProperty("ex.speeddial");
				if (sd != null && sd.length() > 0)
					prop.setProperty("ex.speeddial", sd.replace(',', '\n'));
			}
		}
		else {
			String plugin = ui.getUserPlugin();
			plugin = UserInfo.toUserPluginClass(plugin);
			// The old plugin class decides the new type. Ring group, conditional, conference and
			// callback records lose their phone number, and conditional alone sets keymode 2 so
			// that every PROPKEYS entry is migrated.
			if ("com.galvetix.pbx.plugin.ForwardSwitch".equals(plugin)) {
				ftype = "ringgroup";
				prop.setProperty("stype", "rr");
				pnumber = null;
			}
			else if ("com.galvetix.pbx.plugin.ForwardSchedule".equals(plugin)) {
				ftype = "conditional";
				keymode = 2;
				pnumber = null;
			}
			else if ("com.galvetix.pbx.plugin.Conference".equals(plugin)) {
				ftype = "conference";
				pnumber = null;
			}
			else if ("com.galvetix.pbx.plugin.Callback".equals(plugin)) {
				prop.remove("phoneforward");
				prop.remove("busyforward");
				ftype = "callback";
				pnumber = null;
			}
			else {
				String pf = prop.getProperty("phoneforward", "");
				String pn = prop.getProperty("pnumber", "").trim();
				// A forward target with no phone number becomes a sequential ring group. Only the
				// part before the first '/' of phoneforward is kept.
				if (pf.length() > 0 && pn.length() == 0) {
					prop.setProperty("phoneforward", StringUtil.getLeft(pf,
							'/'));
					ftype = "ringgroup";
					prop.setProperty("stype", "sr");
					prop.remove("busyforward");
				}
				else {
					ftype = "user";
					// A user without a number gets the default from getDefaultPnumber. If the
					// update call returns non-null, the suffixes _1 to _99 are tried in turn. If
					// none is accepted, pnumber still refers to the original string, so the
					// reference comparison sets it to null.
					if (pnumber.length() == 0 && um != null) {
						pnumber = getDefaultPnumber(ui.um.tenant, username);
						if (null
								// update pnumber
								!= PbxAdminBase.nm.update(um, username,
										pnumber, (short) 0)) {
							final String pnumberOld = pnumber;
							for (int i = 1; i < 100; i++) {
								String candidate = pnumber + '_' + i;
								if (null == PbxAdminBase.nm.update(um, username, candidate,
										(short) 0)) {
									pnumber = candidate;
									break;
								}
							}
							if (pnumberOld == pnumber)
								pnumber = null;
						}
					}
				}
			}
			// Without a manager nothing is registered and the pnumber property is left as it is. A
			// null number is cleared through the update call and removed from the properties.
			if (um != null) {
				if (pnumber == null) {
					// update pnumber
					PbxAdminBase.nm.update(um, username, "");
					prop.remove("pnumber");
				}
				else {
					prop.setProperty("pnumber", pnumber);
				}
			}
		}

		prop.setProperty("type", ftype);
		setFirstIndexValue(prop, "defaultpickup");

		// plcount starts from the old "index" property. max_index grows to the largest slash-count
		// minus one over the migrated keys. For example, index "1" with noanswerforward "a/b/c"
		// gives size 3 and max_index 2.
		int plcount = 1;
		if ("user".equals(ftype) || "conditional".equals(ftype)) {
			plcount = StringUtil.toInt(prop.getProperty("index", "1"), 1);
			int max_index = plcount;
			final int len = (keymode == 0 ? DEFAULT_PTN_PROP_COUNT : PROPKEYS.length);
			for (int i = 0; i < len; i++) {
				int size = getIndexCount(prop, PROPKEYS[i]);
				if (max_index < size - 1)
					max_index = size - 1;
			}
			// More old values than MAX_INBOUND_PLANS collapses the plan count to 5.
			if (max_index > Setting.MAX_INBOUND_PLANS) {
				final int NUM_PLANS_NEW = 5;
				max_index = NUM_PLANS_NEW;
			}
			// The setting index is reset to 0 when the old index is not below the new plan count.
			if (plcount >= max_index)
				ui.setSettingIndex((short) 0);
			plcount = max_index;
			// conditional keeps its phoneforward value as is
			for (int i = 0; i < len; i++)
				if (!"conditional".equals(ftype)
						|| !"phoneforward".equals(PROPKEYS[i]))
					setIndexValues(prop, PROPKEYS[i], plcount);
			// keymode 0 deletes the conditional-only keys and gives each plan zero patterns;
			// keymode 2 gives each plan two patterns.
			if (keymode == 0) {
				for (int i = DEFAULT_PTN_PROP_COUNT; i < PROPKEYS.length; i++)
					prop.remove(PROPKEYS[i]);
				for (int i = 1; i <= plcount; i++)
					prop.setProperty("pln" + i + "_ptn_count", "0");
			}
			else {
				for (int i = 1; i <= plcount; i++)
					prop.setProperty("pln" + i + "_ptn_count", "2");
			}
			for (int i = 1; i <= plcount; i++) {
				// Every plan gets a fresh id from Util.getId.
				String pln_id = String.valueOf(Util.getId());
				prop.setProperty("pln" + i + "_plan_id", pln_id);
			}
			// For users and conditionals, the old "name" moves to "desc". The login password keeps
			// its existing value, else the old password, else the encrypted default.
			prop.setProperty("desc", prop.getProperty("name", ""));
			prop.remove("name");
			
			// 認証
			prop.setProperty("login.password", prop.getProperty("login.password", prop.getProperty("password",
							EasyCryptoUtil.enc(UserInfo.USER_DEFAULT_LOGIN_PASSWORD))));
			
		}
		else {
			// Other types copy "name" into "desc" but keep "name", and are forced to a single plan
			// index.
			prop.setProperty("desc", prop.getProperty("name", ""));
			prop.setProperty("index", "1");
		}

		// The type must be set in the properties before initFtype runs, and saveProperties writes
		// the migrated set back.
		ui.initFtype();
		ui.saveProperties();
		return true;
	}

	/**
	 * Only the "user" type and unknown types (which are logged) get an automatic phone number, and
	 * only when Setting.NEW_PNUMBER_AUTO is on. The same suffix retry as in the migration applies.
	 * isNew is not read here.
	 */
	private void setDefaultInfo(UserInfo ui, String defaultFtype, boolean isNew) {
		String username = ui.getUserName();
		boolean pnupdate = false;

		// only extensions (and unknown types) get a phone number
		if (!"ringgroup".equals(defaultFtype)
				&& !"conditional".equals(defaultFtype)
				&& !"conference".equals(defaultFtype)
				&& !"callback".equals(defaultFtype)
				&& !"ivr".equals(defaultFtype)) {
			if (!"user".equals(defaultFtype)) {
				Dump.out.error( "PbxUserManager.setDeafultInfo() Unknown type:"
							+ defaultFtype);
			}
			if (Setting.NEW_PNUMBER_AUTO) {
				// auto generate pnumber
				String pn = getDefaultPnumber(ui.um.tenant, username);
				if (null != // update pnumber
				PbxAdminBase.nm.update(this, username, pn, (short) 0)) {
					final String pnOld = pn;
					for (int i = 1; i < 100; i++) {
						String candidate = pn + '_' + i;
						if (null == PbxAdminBase.nm.update(this, username, candidate, (short) 0)) {
							pn = candidate;
							break;
						}
					}
					if (pnOld == pn)
						pn = null;
				}
				if (pn != null) {
					ui.setProperty("pnumber", pn, false);
					pnupdate = true;
				}
			}
		}

		// The type is always stored and saved. The PBX is told about a new number only after the
		// save, and only if one was assigned.
		ui.setProperty("type", defaultFtype, false);
		ui.saveProperties();

		if (pnupdate)
			sendUpdatePnum(username); // "updatepnum"
	}

	/**
	 * Counts slash-separated values: null gives 0, "a" gives 1, and "a/b/c" gives 3.
	 */
	public static int getIndexCount(Properties prop, String key) {
		String val = prop.getProperty(key);
		if (val == null)
			return 0;
		return 1 + StringUtil.contains(val, '/');
	}

	/**
	 * Keeps only the text before the first '/', so "x/y/z" becomes "x". A value without '/' is
	 * unchanged.
	 */
	private static void setFirstIndexValue(Properties prop, String keyTarget) {
		String val = prop.getProperty(keyTarget);
		if (val == null)
			return;
		int i = val.indexOf('/');
		if (i < 0)
			return;
		prop.setProperty(keyTarget, val.substring(0, i));
	}

	/**
	 * Moves an old slash-separated value into keys of the form pln<i>_<ptn>_<name>. For example,
	 * "busyforward1.voicemail" becomes pln1_ptn1_busyforward_voicemail, "accept2" becomes
	 * pln1_ptn2_accept, and a key without a 1 or 2 suffix uses ptn "d" with its name unchanged.
	 * The original key is always removed.
	 */
	private static void setIndexValues(Properties prop, String keyTarget,
			int num) {
		String val = prop.getProperty(keyTarget);
		if (val == null)
			return;
		String ptn, pteKey;
		if (keyTarget.endsWith("2.voicemail")) {
			ptn = "ptn2";
			pteKey = keyTarget.substring(0, keyTarget.length() - ".voicemail".length() - 1)
					+ "_voicemail";
		}
		else if (keyTarget.endsWith("2")) {
			ptn = "ptn2";
			pteKey = keyTarget.substring(0, keyTarget.length() - 1);
		}
		else if (keyTarget.endsWith("1.voicemail")) {
			ptn = "ptn1";
			pteKey = keyTarget.substring(0, keyTarget.length() - ".voicemail".length() - 1)
					+ "_voicemail";
		}
		else if (keyTarget.endsWith("1")) {
			ptn = "ptn1";
			pteKey = keyTarget.substring(0, keyTarget.length() - 1);
		}
		else {
			ptn = "d";
			pteKey = keyTarget;
		}
		String[] values = StringUtil.separateToArrayWithTrim(val, '/');
		String values0def = (0 < values.length ? values[0] : null);
		for (int i = 1; i <= num; i++) {
			String key = new StringBuffer(12 + keyTarget.length()).append(
					"pln").append(i).append('_').append(ptn).append('_').append(
					pteKey).toString();
			// values[i] is written while i < values.length, and the remaining plans get the first
			// value. For "a/b/c" with num 3, this gives b, c, a.
			if (i < values.length)
				prop.setProperty(key, values[i]);
			else if (values0def != null)
				prop.setProperty(key, values0def);
		}
		prop.remove(keyTarget);
	}

	/**
	 * Both overloads send the "updatevm" command as space-separated tenant, user and, optionally,
	 * mailbox, then pass tenant and user to updatevm.update.
	 */
	public void sendUpdateVm(String user, String mailbox) {
		PbxAdminBase.sendCommandToPbx("updatevm", tenant + ' ' + user + ' ' + mailbox);
		updatevm.update(tenant, user);
	}

	public void sendUpdateVm(String user) {
		PbxAdminBase.sendCommandToPbx("updatevm", tenant + ' ' + user);
		updatevm.update(tenant, user);
	}

	public void sendUpdatePtn(String user) {
		PbxAdminBase.sendCommandToPbx("updateptn", tenant + ' ' + user);
	}

	public void sendUpdatePnum(String user) {
		PbxAdminBase.sendCommandToPbx("updatepnum", tenant + ' ' + user);
	}

	public void sendUpdateRscMap(String user) {
		PbxAdminBase.sendCommandToPbx("updaterscmap", tenant + ' ' + user);
	}

	// deletes call logs older than the given number of days
	public void calllogDelete(int deleteDate) {
		try {
			Date now = new Date();
			// The cutoff is deleteDate days before now, formatted as yyyyMMdd. Entries whose names
			// sort before that string are passed to delete, under the tenant call-log directory
			// and, when CALLLOG_USER is set, under each user's "call" directory.
			Date date = dateUtil.addDate(now, -deleteDate);
			String sDate = dateUtil.toYYYYMMDD(date);

			File fCallLogRoot = new File(calllogdir);
			try { Thread.sleep(500); } catch (Exception ex) { /* ignore */ }

			if (fCallLogRoot.isDirectory()) {
				deleteOlderLog(fCallLogRoot, sDate);
			}

			if (Setting.CALLLOG_USER) {
				String[] users = getAllUsers("", true);
				StringBuffer path = new StringBuffer(200);
				for (int i = 0; i < users.length; i++) {
					// Sleeps one second before each user's directory, so a large tenant takes at
					// least that many seconds.
					try { Thread.sleep(1000); } catch (Exception ex) { /* ignore */ }
					path.setLength(0);
					getUserDir(users[i], path);
					path.append("/call");
					File f = new File(path.toString());
					if (f.isDirectory()) {
						deleteOlderLog(f, sDate);
					}
				}
			}

		}
		catch (Exception ex) {
			Dump.out.error("", ex);
		}
	}

	public void deleteAllUsersOldVoicemail(long defaultLimitVoicemail,
			long defaultLimitRec, long now) {
		AryLst users = new AryLst();
		getChildUserDirs(users);
		try {
			// Walks user directories from last to first. Any exception, including an interrupted
			// sleep, is logged and ends the pass for the remaining users.
			for (int i = users.size() - 1; i >= 0; i--) {
				String user = (String) users.get(i);
				deleteExpiredVoiceInfo(user, defaultLimitVoicemail, now);
				if (!Setting.RECORD_IN_MAILBOX)
					deleteExpiredRec(user, defaultLimitRec, now);
				Thread.sleep(SLEEP_BTW_USER);
			}
		}
		catch (Exception e) { /* ignore and add log */
			Dump.out.error("", e);
		}
	}

	/**
	 * A non-negative vm.delete.days overrides the default cutoff. 30 days gives now minus
	 * 2,592,000,000 ms, and the long literals keep that product from overflowing int.
	 */
	private void deleteExpiredVoiceInfo(String user, long defaultLimit, long now) {
		UserInfo ui = getUserInfo(user);
		if (ui == null)
			return;
		long limit = defaultLimit;
		String str = ui.getProperty("vm.delete.days");
		if (str != null && str.length() > 0) {
			int days = StringUtil.toInt(str.trim(), -1);
			if (days >= 0) {
				limit = now - days * 24L * 60L * 60L * 1000L;
			}
		}
		String mailboxPath = getUserMailBoxDir(user);
		File mailbox = new File(mailboxPath);
		String[] files = mailbox.list();
		// A missing mailbox directory is created and nothing is deleted.
		if (files == null) {
			mailbox.mkdirs();
			return;
		}
		boolean isDeleted = false;
		for (int i = 0; i < files.length; i++) {
			try {
				String fname = files[i];
				if (fname.endsWith( ".properties")) {
					// Drops the first character and the 11-character ".properties" suffix to get a
					// timestamp. A name that does not parse becomes the limit itself, which is not
					// below the limit, so that message is kept.
					fname = fname.substring(1, fname.length() - 11);
					long date = StringUtil.toLong(fname, limit);
					if (date < limit) {
						String fpath = mailboxPath + "/" + files[i];
						Properties fprop = Util.loadProperties(fpath);
						boolean saved = StringUtil.toBoolean(fprop.getProperty("saved", "false"), false);
						// Messages marked saved are kept. Otherwise both the .properties file and
						// its .ul file are deleted, and with SYNC_AUTO_DELETE a "d-ub" notice
						// carries tenant, user and the timestamp.
						if (!saved) {
							File f = new File(fpath);
							File ulfile = new File(StringUtil.removeBack(fpath, ".properties") + ".ul");
							f.delete();
							ulfile.delete();
							if (Setting.SYNC_AUTO_DELETE)
								UserManager.updatedNotify("d-ub," + tenant + ',' + user + ',' + fname);
							isDeleted = true;
						}
					}
				}
			}
			catch (Exception ex) { /* ignore */
				Dump.out.error("", ex);
			}
		}
		// The PBX gets a single "updatevm" after the scan, and only if at least one message was
		// deleted.
		if (isDeleted) {
			this.sendUpdateVm(user);
		}
	}

	/**
	 * Works like deleteExpiredVoiceInfo, but on .ul files in the record directory, using
	 * rec.delete.days. The timestamp is the name without its first character and the 3-character
	 * suffix. Nothing is sent to the PBX after deletions here.
	 */
	private void deleteExpiredRec(String user, long defaultLimit, long now) {
		UserInfo ui = getUserInfo(user);
		if (ui == null)
			return;
		long limit = defaultLimit;
		String str = ui.getProperty("rec.delete.days");
		if (str != null && str.length() > 0) {
			int days = StringUtil.toInt(str.trim(), -1);
			if (days >= 0) {
				limit = now - days * 24L * 60L * 60L * 1000L;
			}
		}
		String recPath = getUserRecordDir(user);
		File recdir = new File(recPath);
		String[] files = recdir.list();
		if (files == null) {
			recdir.mkdirs();
			return;
		}
		for (int i = 0; i < files.length; i++) {
			try {
				String fname = files[i];
				if (fname.endsWith(".ul")) {
					fname = fname.substring(1, files[i].length() - 3);
					long date = StringUtil.toLong(fname, limit);
					if (date < limit) {
						String fpath = recPath + "/" + files[i];
						File fdel = new File(fpath);
						fdel.delete();
						if (Setting.SYNC_AUTO_DELETE)
							UserManager.updatedNotify("d-ur," + tenant + ',' + user + ',' + fname);
					}
				}
			}
			catch (Exception ex) { /* ignore */
				Dump.out.error("", ex);
			}
		}
	}


	public static void stacklogDelete() {
		try {
			Date now = dateUtil.toDate(new Date());
			// The keep period comes from pbxadmin.pbxlog.stack.file.keep.days, with
			// DebugLog.DEFAULT_PBX_STACK_LOG_SIZE as the fallback.
			int limit_days = StringUtil.toInt(PbxAdminBase.getPbxProperties().getProperty("pbxadmin.pbxlog.stack.file.keep.days"), DebugLog.DEFAULT_PBX_STACK_LOG_SIZE);
			Date date = dateUtil.addDate(now, -limit_days);
			String sDate = dateUtil.toYYYYMMDD(date);

			File fdebugLogRoot = new File( PbxAdminBase.getPbxLogDir() );
			try { Thread.sleep(1000); } catch (Exception ex) { /* ignore */ }
			
			String[] files = fdebugLogRoot.list();
			String sDateYear = sDate.substring(0, 4);
			String sDateMonth = sDate.substring(4, 6);
			for (int i = 0; i < files.length; i++) {
				// Only four-character names starting with '2' are treated as year directories.
				if ( 4 != files[i].length() || files[i].charAt(0) != '2' ) continue;
				// Years before the cutoff year are deleted whole, and later years are left alone.
				// Within the cutoff year, earlier months are deleted whole.
				if ( files[i].compareTo( sDateYear ) < 0 ) {
					// delete directory
					FileUtil.deleteDirOrFile( new File( fdebugLogRoot.getAbsolutePath() + "/" + files[i]));
					try { Thread.sleep(1000); } catch (Exception ex) { /* ignore */ }
					continue;
				}
				else if ( files[i].equals( sDateYear ) ) {
					File fdebugLogYear = new File( fdebugLogRoot.getAbsolutePath() + "/" + files[i]);
					String[] months = fdebugLogYear.list();
					if ( months == null ) continue;
					for ( int j = 0; j < months.length; j ++ ) {
						if ( months[j].compareTo( sDateMonth ) < 0 ) {
							// delete directory
							FileUtil.deleteDirOrFile( new File( fdebugLogYear.getAbsolutePath() + "/" + months[j]));
							try { Thread.sleep(1000); } catch (Exception ex) { /* ignore */ }
							continue;
						}
						else if (months[j].compareTo( sDateMonth ) == 0) {
							File fdebugLogMonth = new File( fdebugLogYear.getAbsolutePath() + "/" + months[j]);
							String[] monthFiles = fdebugLogMonth.list();
							if ( monthFiles == null ) continue;
							for ( int k = 0; k < monthFiles.length; k ++ ) {
								// In the cutoff month, the date is the text between the first and
								// second dots of the file name, for example the middle part of
								// "x.<date>.log". The file is deleted when that text sorts before
								// the yyyyMMdd cutoff.
								String strMonth = monthFiles[k];
								int ixFirst = strMonth.indexOf('.');
								if ( 0 < ixFirst ) {
									int ixSecond = strMonth.indexOf('.', ixFirst + 1 );
									if ( 0 <= ixSecond ) {
										String strDate = strMonth.substring(ixFirst + 1, ixSecond );
										if (strDate.compareTo( sDate ) < 0) {
											// delete file
											new File( fdebugLogMonth.getAbsolutePath() + '/' + strMonth ).delete();
										}
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception ex) { Dump.out.error("", ex); }
	}
	

	/**
	 * Compares each child name with sDate as strings and deletes those that sort lower, sleeping
	 * one second before the scan and after each deletion.
	 */
	public void deleteOlderLog(File f, String sDate) {
		try {
			String[] folder = f.list();
			File subf = null;
			Thread.sleep(1000);
			for (int i = 0; i < folder.length; i++) {
				if (folder[i].compareTo(sDate) < 0) {
					subf = new File(f.getAbsolutePath() + "/" + folder[i]);
					subf.delete();
					subf = null;
					Thread.sleep(1000);
				}
			}
		}
		catch (Exception e) {
			Dump.out.error("", e);
		}
	}

	/**
	 * Reads "desc" from this manager's own properties, with "" when it is absent.
	 */
	public String getDesc() {
		return prop.getProperty("desc", "");
	}

	/**
	 * Either argument may be a UserInfo, which is compared by its user name, or a String, which is
	 * used as is. Anything else fails the String cast.
	 */
	public static class UserComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			if (o1 instanceof UserInfo)
				o1 = ((UserInfo) o1).getUserName();
			if (o2 instanceof UserInfo)
				o2 = ((UserInfo) o2).getUserName();
			return ((String)o1).compareTo((String)o2);
		}
	}

}
