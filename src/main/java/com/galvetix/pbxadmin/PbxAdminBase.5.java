package com.galvetix.pbxadmin;

import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.sipadmin.PbxBean;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.web.DebugLog;
import com.galvetix.tel.sip.stack.PayloadInfo;
import com.galvetix.util.ArrayUtil;
import com.galvetix.util.CharUtil;
import com.galvetix.util.IOUtil;
import com.galvetix.util.PropertiesUtil;
import com.galvetix.util.ReflectUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;
import com.galvetix.util.proptool.PropertyInfo;
import com.galvetix.web.WindowScopeBean;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

public class PbxAdminBase extends WindowScopeBean implements PbxBean {

	public static String OCD;

	protected static boolean bMultiPbx = false;
	protected static int PBX_NUMBER = 1;

	public static String systemmessage = "";

	public static int LOG_PORT = 9980;
	public static int PBX_PORT_START = 6000;
	public static String STR_CONFIG_FILE_READ_ERROR = "File Read Error.";


	/** current properties */
	protected static Properties currentprop = null;

	protected static ProcessInfo piPbx = new ProcessInfo();
	protected static ProcessInfo piVm = new ProcessInfo();

	public static byte[] FW_PAYLOADS = { 0 };
	public static byte[] VM_PAYLOADS = { 0 };

	/** [en]get instanceId (use iid_p.dat when exists) */
	protected static int getInstanceId() {
		synchronized (PbxAdminBase.class) {
			try {
				try{
					String strFilePath = getSettingRootDir() + "/iid_p.dat";
					File file = new File(strFilePath);
					// A positive id in iid_p.dat is copied into iid.dat and the file is then
					// deleted, so it is applied only once. Any failure in this step is ignored,
					// and iid.dat is read as usual.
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
				// Returns -1 when iid.dat is missing, unreadable or does not hold a number.
				return StringUtil.toInt(str.trim(), -1);
			} catch (Exception e) {
				return -1;
			}
		}
	}

	/** [en]set instanceId */
	protected static void setInstanceId(int id) {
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
		synchronized (PbxAdminBase.class) {
			String strFilePath = getSettingRootDir() + "/setting.properties";

			boolean bRet = false;
			try {
				Properties currentRunningPfs = null;
				if (UserManager.bNeedLock) {
					currentRunningPfs = UserManager.faccess.loadPropertiesNullIfNotExist(strFilePath);
				} else {
					currentRunningPfs = UserManager.faccess.dartyReadPropertiesNullIfNotExist(strFilePath);
				}
				if (currentRunningPfs == null)
					currentRunningPfs = new Properties();
				// The incoming entries are merged over the file's current entries instead of
				// replacing them, so keys not present in prop are kept.
				currentRunningPfs.putAll(prop);
				currentRunningPfs.remove("com.galvetix.pbx.fw.talker.User.COMMAND_TRANSFER");
				PbxAdminBase.arrangeProperties(currentRunningPfs, false, savePfsOnly);
				UserManager.faccess.saveProperties(strFilePath, currentRunningPfs, "", true);
				// The file is reloaded only after it is saved, so currentprop and the static
				// fields set from it match what was written. A failure in the reflective step is
				// ignored and the save still counts as a success.
				loadProperties(true);
				try {
					ReflectUtil.setStaticField(currentprop, true);
				} catch (Exception e) {
				}
				bRet = true;

			} catch (Exception e) {
				// Any exception here is reported through systemmessage instead of being thrown,
				// and the method returns false.
				systemmessage = PbxAdminBase.STR_CONFIG_FILE_READ_ERROR + strFilePath + "\r\n" +
					Util.getStackString(e);
			}
			return bRet;
		}
	}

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
				if (addprop != null) {
					// Entries from the user config file are applied after setting.properties, so
					// they win on duplicate keys.
					prop.putAll(addprop);
				}
				PbxAdminBase.arrangeProperties(prop, true, true);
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
		// Builds a space-separated list of the log categories among 1..5 that are set to "on". For
		// example, 1 and 3 on gives "1 3".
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
		logprop.setProperty("file.log.system.size", sizestr);
		if (logprop.getProperty("file.log.system.op") == null) {
			logprop.setProperty("file.log.system.op", "0");
		}
		sizestr = String.valueOf(StringUtil.toInt(logprop.getProperty("pbxadmin.pbxlog.file.size", ""),
				DebugLog.DEFAULT_PBX_LOG_SIZE));
		logprop.setProperty("debuglog.file.size", sizestr);
		logprop.setProperty("debuglog", logprop.getProperty("pbxadmin.pbxlog.0", "off"));
	}

	protected void toReleasePinfo(PropertyInfo pinfo[]) {
		for (int i = 0; i < pinfo.length; i++) {
			if ("fw.processcount".equals(pinfo[i].strKey)) {
				// Process counts can never be edited, because arrangeProperties always forces them
				// to 1.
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

	protected static void toReleaseProp(Properties prop) {
		arrangeProperties(prop, false, true);
	}

	/** arrange properties */
	protected static void arrangeProperties(Properties prop, boolean bRunning, boolean bPfsOnly) {
		// trim all space
		for (Map.Entry entry : prop.entrySet()) {
			// Values are cast to String before trimming, so a non-String value put into the
			// Properties makes this step throw ClassCastException. Replacing the value through the
			// entry is allowed while iterating; the key set does not change.
			entry.setValue( ((String)entry.getValue()).trim() );
		}
		// USE_REMOTE_PAYLOAD
		{
			String str = prop.getProperty("vm." + com.galvetix.pbx.Setting.class.getName() + ".USE_REMOTE_PAYLOAD");
			if (str != null) {
				prop.setProperty("com.galvetix.pbx.Setting.MS_USE_REMOTE_PAYLOAD", str);
				prop.remove("vm." + com.galvetix.pbx.Setting.class.getName() + ".USE_REMOTE_PAYLOAD");
			}
		}
		// fw.com.galvetix.tel.sip.payload
		{
			String str = prop.getProperty("fw.com.galvetix.tel.sip.payload", "");
			// An empty payload list falls back to a clone of FW_PAYLOADS, so arrangeUsablePayloads
			// never receives the shared static array itself.
			byte[] ba = str.length() == 0 ? (byte[])FW_PAYLOADS.clone():StringUtil.separateToByteArray(str, ',');
			prop.setProperty("fw.com.galvetix.tel.sip.payload",
				ArrayUtil.toStringWithoutCurlyBracket(PayloadInfo.arrangeUsablePayloads(ba)));
		}
		// vm.com.galvetix.tel.sip.payload
		{
			String str = prop.getProperty("vm.com.galvetix.tel.sip.payload", "");
			byte[] ba = str.length() == 0 ? (byte[])VM_PAYLOADS.clone():StringUtil.separateToByteArray(str, ',');
			prop.setProperty("vm.com.galvetix.tel.sip.payload",
				ArrayUtil.toStringWithoutCurlyBracket(PayloadInfo.arrangeUsablePayloads(ba)));
		}
		// check MIN_PARK and MAX_PARK
		String
			min_park = prop.getProperty("com.galvetix.pbx.Setting.MIN_PARK", ""),
			max_park = prop.getProperty("com.galvetix.pbx.Setting.MAX_PARK", "");
		{
			CharUtil.CharCheckRange range = new CharUtil.CharCheckRange('0', '9');
			min_park = CharUtil.retainChars(min_park, range).toString();
			max_park = CharUtil.retainChars(max_park, range).toString();
			// Both bounds are first reduced to digits only. When the lengths differ, one bound is
			// padded to match the other: min "100" with max "9" sets MAX_PARK to "999", and min
			// "5" with max "200" sets MIN_PARK to "005". If both are empty, both keys are removed.
			if (min_park.length() > max_park.length()) {
				prop.setProperty("com.galvetix.pbx.Setting.MAX_PARK", StringUtil.charToString('9', min_park.length()));
			} else if (min_park.length() < max_park.length()) {
				prop.setProperty("com.galvetix.pbx.Setting.MIN_PARK", StringUtil.rightAlignment(min_park, max_park.length(), '0'));
			} else if (min_park.length() == 0 && max_park.length() == 0) {
				prop.remove("com.galvetix.pbx.Setting.MAX_PARK");
				prop.remove("com.galvetix.pbx.Setting.MIN_PARK");
			}
			// Only the local copies are swapped here and they are never written back. The stored
			// MIN_PARK and MAX_PARK are changed only by the length padding above.
			if (min_park.compareTo(max_park) > 0) {
				String s = min_park;
				min_park = max_park;
				max_park = s;
			}
		}

		prop.setProperty("admin.logserver.port", String.valueOf(PbxAdminBase.LOG_PORT));
		if(isSecurityEdition()){
			prop.setProperty("com.galvetix.tel.sip.stack.jni.InviteHandler.MAX_CRYPTO_SESSION", String.valueOf(Integer.MAX_VALUE));
			prop.setProperty("fw.com.galvetix.tel.sip.stack.jni.InviteHandler.MAX_CRYPTO_SESSION", String.valueOf(Integer.MAX_VALUE));
		}else{
			prop.remove("com.galvetix.tel.sip.stack.jni.InviteHandler.MAX_CRYPTO_SESSION");
			prop.remove("fw.com.galvetix.tel.sip.stack.jni.InviteHandler.MAX_CRYPTO_SESSION");
		}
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
		// A missing, non-numeric or non-positive talking timeout is replaced by 259200000 ms.
		changePropertySub0(prop, "fw.net.sip.timeout.talking", "259200000");// three
																			// days
		changePropertySub0(prop, "vm.net.sip.timeout.talking", "259200000");
		prop.setProperty("fw.net.sip.info.resend", "true");

		// set "XX.loglevel.console" to "0"
		prop.setProperty("mng.loglevel.console", "0");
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
			prop.setProperty("com.galvetix.pbx.Setting.CALLPICUP_PREFIX", "5");
		}

		// force plugin package
		prop.setProperty("mng.plugins.pkg", "com.galvetix.pbx.plugin.stack");
		prop.setProperty("fw.net.sip.handler.plugins.pkg", "com.galvetix.pbx.fw.stack");
		prop.setProperty("vm.net.sip.handler.plugins.pkg", "com.galvetix.tel.sip.stack");

		// force net.sip.hide.server
		if (null == prop.getProperty("net.sip.hide.server")){
			prop.setProperty("net.sip.hide.server", "true");
		}

		// force net.dns.resolver
		prop.setProperty("net.dns.resolver", "false");
		prop.setProperty("net.interface.update", "false");
		// process count to 1
		prop.setProperty("fw.processcount", "1");
		prop.setProperty("vm.processcount", "1");
		// force port
		if (PbxAdminBase.bMultiPbx == false) {
			// In single-PBX mode the configured port is read back into Setting.PBX_PORT. A missing
			// or unparsable value keeps the current static port and writes it back into the
			// properties.
			Setting.PBX_PORT = StringUtil.toInt(prop.getProperty("fw.minport"), Setting.PBX_PORT);
			prop.setProperty("fw.minport", String.valueOf(Setting.PBX_PORT));

			Setting.MS_PORT = StringUtil.toInt(prop.getProperty("vm.minport"), Setting.MS_PORT);
			prop.setProperty("vm.minport", String.valueOf(Setting.MS_PORT));
			// set disable multi tenant
			prop.setProperty("multi-tenant", "false");
		} else {
			// In multi-PBX mode each PBX gets its own block of ports: PBX_NUMBER 2 gives
			// fw.minport 6020 and vm.minport 6024 from PBX_PORT_START 6000. Any configured values
			// are overwritten.
			prop.setProperty("fw.minport", Integer.toString(PbxAdminBase.PBX_PORT_START + 10 * PbxAdminBase.PBX_NUMBER));
			prop.setProperty("vm.minport",
					Integer.toString(PbxAdminBase.PBX_PORT_START + 4 + 10 * PbxAdminBase.PBX_NUMBER));
			// set enable multi tenant
			prop.setProperty("multi-tenant", "true");
		}
		// check and fw.net.sip.sesstimer.*
		int se = StringUtil.toInt(prop.getProperty("fw.net.sip.sesstimer.expires"), 0);
		if (se == 0) {
			prop.setProperty("fw.net.sip.sesstimer.use", "false");
			prop.setProperty("fw.net.sip.sesstimer.use.ifrequired", "true");
		} else {
			// A nonzero session-timer expiry is raised to at least 90. A value of 0, which is also
			// the result when the key is missing or not a number, turns the session timer off
			// while keeping use.ifrequired set to true.
			if(se < 90){
				se = 90;
			}
			prop.setProperty("fw.net.sip.sesstimer.use", "true");
			prop.setProperty("fw.net.sip.sesstimer.use.ifrequired", "true");
			prop.setProperty("fw.net.sip.sesstimer.expires", String.valueOf(se));
		}
		// check and fw.net.sip.100rel.*
		String strRel = prop.getProperty("com.galvetix.pbx.100rel");
		if ( strRel == null )
			prop.setProperty("com.galvetix.pbx.100rel", String.valueOf(1));
		// A missing or unparsable 100rel value falls to the default of 1. Any value other than 0,
		// 1 or 2 also reaches the default label, which falls through into case 1.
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
			prop.setProperty("fw.inboundsessioncount", String.valueOf(UserManager.getMaxConcurrentUsers()));
			prop.setProperty("vm.inboundsessioncount", String.valueOf(UserManager.getMaxConcurrentUsers()));
		}
		if (!UserManager.EDITABLE_MAX_USERS && bPfsOnly) {
			// The outbound limit is the larger of the concurrent-user limit and the user limit.
			prop.setProperty("fw.outboundsessioncount", String.valueOf(Math.max(UserManager.getMaxConcurrentUsers(), UserManager.getMaxUsers())));
		}

		// default for net.register.time.authfailresend
		if(prop.getProperty("net.register.time.authfailresend") == null){
			prop.setProperty("net.register.time.authfailresend", "300000");
		}

		// check pbxplugin
		{
			String str = prop.getProperty("com.galvetix.pbx.pbxplugin");
			// Memory model 1 never gets StatusBoard added. Otherwise StatusBoard is put at the
			// front of the plugin list unless it is already present.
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
			// When building the running file, an existing value is kept. Otherwise the value is
			// always reset according to isSaxa.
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
		prop.setProperty("com.galvetix.pbx.Setting.MANAGE_PORT", String.valueOf(SipAdminBase.MANAGE_PORT));
		// configuration a pbx.properties file.
		if (bRunning) {
			// keep "useracc.userclass.options"
			String optionString = prop.getProperty("useracc.userclass.options");
			// All useracc.* keys except userclass.options are kept out of the running file.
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

		if( null == prop.getProperty("net.sip.update.alltotag") ){
			prop.setProperty("net.sip.update.alltotag", "true");
		}
	}

	/** update the properties after getting the license. */
	protected void updatePropertiesAfterGettingLicense() throws IOException {
		Properties prop = new Properties();
		prop.setProperty("net.sip.hidden.version", "true");
		// The hidden-version entry is saved through the options file first. The remaining entries
		// are passed to SipAdminBase.addProperties.
		PbxAdminBase.saveOptionsProperties(prop, true);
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
		if (UserManager.ARS_TYPE_B) {
			prop.setProperty("net.sip.hide.server", "true");
		} else {
			prop.setProperty("net.sip.hide.server", "false");
		}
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

	public static boolean isServiceActive() {
		return piPbx.bRunning || piVm.bRunning;
	}

	public void pingAll() {
		PbxAdminBase.ping(piPbx);
		PbxAdminBase.ping(piVm);
	}

	/**
	 * Reads the current id, asks UserManager for the next one, and stores it before returning it.
	 */
	private static int getNextInstanceId(){
		int cur = getInstanceId();
		int next = UserManager.getNextInstanceId(cur, currentprop);
		setInstanceId(next);
		return next;
	}

}
