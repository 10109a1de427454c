package com.galvetix.pbxadmin;

import com.galvetix.pbx.Dirs;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.plugin.recording.RecordingFileHttpUploader;
import com.galvetix.pbxadmin.web.PbxLog;
import com.galvetix.pbxadmin.web.PbxRoute;
import com.galvetix.sipadmin.PbxBean;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.util.PropertiesUtil;
import com.galvetix.util.ReflectUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;
import com.galvetix.web.WindowScopeBean;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

@SuppressWarnings({
    "unchecked", "rawtypes"
})
public class PbxAdminBase
    extends WindowScopeBean
    implements PbxBean
{
    public static String systemmessage = "";
    public static String ACTIVATE_FILENAME = "a.tmp";

    private static long lastModifiedUserConfig = 0;
    private static Properties propUserConfig = null;
    public static String[] hideKeys = null;
    public static String STR_CONFIG_FILE_READ_ERROR = "File Read Error.";

    protected static Properties currentprop = null;
    protected static Pattern ptnRemoteIP = null;
    protected static Pattern ptnRemoteIP3PCC = null; // non-tenant
    protected static Pattern ptnRemoteIPMirror = null;

    public static String[] UPDATE_USER_CONFIG = {
    	"com.galvetix.pbxadmin.web.PbxRoute.PRIORITY_INCREMENT",
        "tenant.new.sciprt", "tenant.new.param", // tenant
        "pbxadmin.autosync.filter",
        "pbx.set.id", "pbx.set.total"
    };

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
        String property = null;
        Properties adds = new Properties();
        boolean value;
        for (Iterator iter = prop.entrySet().iterator(); iter.hasNext();) {
            java.util.Map.Entry e = (Map.Entry) iter.next();
            String key = (String) e.getKey();
            // Only keys ending in ".blocksdp" are rewritten. Each one is removed through the
            // iterator, and the new ".transsdp" key is collected in a separate Properties object.
            // Adding to prop while iterating over it would break the iteration.
            if (!(key.endsWith(".blocksdp"))) {
                continue;
            }
            property = (String) e.getValue();
            iter.remove();

            // Only the exact string "true" maps to 1. Any other value, including "TRUE" or an
            // empty string, maps to 0.
            value = "true".equals(property);
            adds.setProperty(
                    key.substring(0, key.length()
                            - ".blocksdp".length())
                            + ".transsdp", //
                    String.valueOf(value ? 1 : 0));
        }
        // This merge runs after the loop, so it cannot disturb the iteration.
        prop.putAll(adds);

    }

    // This migration is idempotent. Route list version 3 returns at once. A v2 file marked
    // route-ver=2 is converted straight to v3. Only when neither holds is v1 route.properties
    // rebuilt into v2 and then into v3.
    private static void updateRoutePropertiesFromOldVersion()
    {
        // phase1 make dir
        File dir = new File(UserManager.getRouteSettingsDir());
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }

        // check route list version
        String v = null;
        try {
            Properties propRouteNames = Util.loadPropertiesNullIfNotExist(UserManager.getRouteGPropertiesFile() //
                );
            if (propRouteNames != null) {
                v = propRouteNames.getProperty("ver");
            }
        } catch (Exception e) {
        }

        // A route list file with ver=3 means migration already finished. Read errors are swallowed
        // and leave v null, so the migration is then attempted.
        if ("3".equals(v)) {
            return;
        }

        // phase2 check route.properties v2
        Properties propV2 = PropertiesUtil //
            .loadPropertiesNullIfNotExist(getRouteEditV2Properties());
        if (propV2 != null) {
            v = propV2.getProperty("route-ver");
            if ("2".equals(v)) {
                updateTransSdp(propV2);
                PropertiesUtil.saveProperties(getRouteEditV2Properties(),
                        propV2, "");
                PbxRoute.updateRouteFromV2ToV3(propV2);
                // Usual upgrade path: the v2 file already exists, so only the blocksdp to transsdp
                // rewrite and the v3 conversion are needed.
                return; //=== normally, it should be here ===//
            } else {
                // A v2 file without route-ver=2 and with no v1 file counts as a fresh install. An
                // empty edit file is created and the v3 conversion still runs.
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
        // The v1 routes had no per-route expires or resend rate. Every migrated route takes the
        // global ua.regist.expires (default 3600) and net.register.time.resend.rate (default 90).
        // This reads currentprop, so loadProperties must have run before this.
        String ua_regist_expires = //
        currentprop.getProperty("ua.regist.expires", "3600");
        String net_register_time_resend_rate = currentprop //
            .getProperty("net.register.time.resend.rate", "90");
        int i = 0;
        while (updateRoutePropertiesFromOldVersion(i, propV1, propV2, //
            ua_regist_expires, net_register_time_resend_rate)) {
            i++;
        }

        // if nothing exists in route v1 and there is no e.prop then create
        // empty e.prop

        if (propV2.size() == 0) {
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
        updateTransSdp(propV2);
        PropertiesUtil.saveProperties(getRouteEditV2Properties(), propV2, "");
        PbxRoute.updateRouteFromV2ToV3(propV2);
    }

    private static boolean updateRoutePropertiesFromOldVersion(int i, //
        Properties prop, Properties propV2, String expire, String rate)
    {
        // No v1 file means there is nothing to migrate, so the caller's loop stops at once.
        if (prop == null) {
            return false;
        }

        // if route, don't exist, stop
        String routeName = prop.getProperty("route" + i + ".name");
        // Routes are numbered from 0 and must be contiguous. The first missing or empty name ends
        // the migration loop in the caller.
        if (routeName == null || routeName.length() == 0) {
            return false;
        }

        // 1.route
        // put expire rate
        propV2.setProperty("route" + i + ".expires", expire);
        propV2.setProperty("route" + i + ".resendrate", rate);

        // put other property except of rule & priority
        java.util.Map.Entry e;
        String key;
        String value;
        for (Iterator iter = prop.entrySet().iterator(); iter.hasNext();) {
            e = (Map.Entry) iter.next();
            key = (String) e.getKey();
            // Only keys of route i are copied. The ".rule" and ".priority" prefixes are skipped
            // because they are rebuilt below as rule_in/rule_out. Note that "route1." does not
            // match "route10.", because of the trailing dot.
            if (!(key.startsWith("route" + i + "."))) {
                continue;
            }
            if (key.startsWith("route" + i + ".rule")) {
                continue;
            }
            if (key.startsWith("route" + i + ".priority")) {
                continue;
            }
            // The v1 ".disable" key is renamed to ".disabled" in v2.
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
        for (int j = 0;; j++) {
            // direction
            property = "route" + i + ".priority" + j + ".direction";
            String direction = prop.getProperty(property);
            // Priorities are read until the first missing or empty direction. Gaps in numbering
            // end the route's priorities early.
            if (direction == null || direction.length() == 0) {
                break;
            }

            // in rules
            if ("inout".equals(direction) || "in".equals(direction)) {
                // An "inout" priority is expanded into both the in list and the out list. Each
                // list keeps its own running counter.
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
            property = "route" + i + ".rule" + j2 + ".direction";
            direction = prop.getProperty(property);
            // The v1 rules are scanned until the first missing ".direction". An empty string does
            // not stop the scan here, unlike the priority loop in the caller.
            if (direction == null) {
                break;
            }

            if (!isout && "in".equals(direction)) {
                // A missing or unparsable prindex counts as 0, so the rule applies from the first
                // priority onward.
                int prindex = StringUtil.toInt( //
                    prop.getProperty("route" + i + ".rule" + j2 + ".prindex"), 0);
                // A v1 rule is attached to every priority block whose index j is at or after its
                // prindex. So a rule with prindex 0 is copied into each priority block, and index
                // keeps growing across blocks. Example: two "in" rules with prindex 0 and 1, over
                // priorities j=0 and j=1, give rule_in0 (j=0), then rule_in1 and rule_in2 (j=1).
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
                    // The source key is ringing180, not blocksdp. This mapping is deliberate and
                    // must match what updateTransSdp later reads.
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
        // Returns the next free rule_in/rule_out slot. The caller passes it back in so that
        // numbering stays continuous over all priorities of one route.
        return index;
    }

    protected Properties getTenantInfoTemplateProperties( //
        String TENANT_ID, boolean multitenant)
    {
        Properties prop = null;

        // Returns null when multitenant is false. The file template is loaded first, and then the
        // tenant-specific and common entries from the user config are merged in with the prefix
        // stripped.
        if (multitenant) {
            prop = PropertiesUtil.loadPropertiesNullIfNotExist(getPbxWorkPath() //
                + "/" + TENANT_ID //
                + "/ui/tenanttmpl_" + TENANT_ID + ".properties");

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
        // With exprefix, the file and key prefix become prefix_exprefix. Example: prefix "user"
        // with exprefix "x" gives ui/user_x_T1.properties and keys "user_x.template.T1.".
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
        // Recording in the mailbox stays on unless the value is exactly "false".
        Setting.RECORD_IN_MAILBOX = !("false".equals(currentprop //
            .getProperty("com.galvetix.pbx.Setting.RECORD_IN_MAILBOX")));

        // When recordings are kept out of the mailbox, they must not share the voicemail folder,
        // so the folder is renamed to "rec".
        if (Dirs.VOICEMAIL_FOLDER_NAME.equals(Dirs.RECORD_FOLDER_NAME)
            && !Setting.RECORD_IN_MAILBOX) {
            Dirs.RECORD_FOLDER_NAME = "rec";
        }

        // A missing or unparsable value keeps the current default.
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

        // This runs after the option fields are set, so PbxLog sees the loaded values.
        PbxLog.initStatic();
    }

    protected static void loadProperties()
    {
        loadProperties(true /* restart check */);
    }

    protected static void loadProperties(boolean bRestartCheck)
    {
        // Synchronizes on the class, so concurrent reloads cannot interleave while they replace
        // the shared static currentprop and the patterns.
        synchronized (PbxAdminBase.class) {
            String filename = getSettingRootDir() + "/setting.properties";
            try {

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
                    if (((String) ((Map.Entry) iter.next()).getKey())
                        .startsWith("pbxadmin.l.")) {
                        iter.remove();
                    }
                }

                // UserConfig

                Properties propUc = null;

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
                        // Only these prefixes and the UPDATE_USER_CONFIG keys are taken from the
                        // user config. All other user-config keys are ignored here.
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

                    String hideRemote = propUc.getProperty( //
                        "remote.support");
                    // remote.support always mirrors the user config. If it is absent there, it is
                    // removed even when setting.properties had it.
                    if (hideRemote == null) {
                        currentprop.remove("remote.support");
                    } else {
                        currentprop.setProperty("remote.support",
                            hideRemote);
                    }

                    // Only the trimmed value "true" turns RFS on. The upload URL is set only in
                    // that case.
                    UserManager.RFS = "true".equals( //
                        propUc.getProperty("pbx.rfs", "") //
                            .trim());
                    if (UserManager.RFS) {
                        RecordingFileHttpUploader.URL = propUc.getProperty( //
                            "com.galvetix.pbx.plugin.recording.RecordingFileHttpUploader.URL");
                    }

                    Setting.MWI_FLAG_TYPE = StringUtil.toShort(propUc
                        .getProperty("pbx.message.type"),
                            (short) 0);

                    String strHideKeys = propUc.getProperty(
                            "pbxadmin.hide.keys");
                    // hideKeys keeps its previous value when the key is absent. It is not reset to
                    // null.
                    if (strHideKeys != null) {
                        hideKeys = StringUtil
                            .separateToArrayWithTrim(strHideKeys, ',');
                    }
                }

                // ptnRemoteIP
                try {
                    String strRemoteIP = //
                    currentprop.getProperty("com.galvetix.pbx.Setting.CLIENT_IP_REGEX");

                    // An empty or invalid regex leaves the pattern null. An invalid regex is
                    // logged and does not abort the load.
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

                try {
                    // The internal "pbxadmin.l." key, which can only come from the user config,
                    // takes precedence over the plain setting.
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

                arrangeProperties(currentprop, false /* for active */ //
                    , bRestartCheck /* restart check */);

                // Failures while pushing the properties into static fields are ignored on purpose,
                // so the remaining steps still run.
                try {
                    ReflectUtil.setStaticField(currentprop, true);
                } catch (Exception e) {
                }

                // The path keys are set after arrangeProperties and the static-field pass, so they
                // always reflect the running paths.
                currentprop.setProperty("workpath", workPath());
                currentprop.setProperty("workdir", getPbxWorkPath());

                String strLogDir = getPbxLogDir();
                currentprop.setProperty("logpath", strLogDir);
            } catch (Exception e) {
                // Any failure is reported through systemmessage instead of being thrown. Fields
                // set before the failure keep their new values.
                systemmessage = STR_CONFIG_FILE_READ_ERROR + filename + "\r\n"
                    + Util.getStackString(e);
            }
        }
    }

    public static synchronized Properties getCurrentUserConfigProperties()
    {
        // This is a cache keyed on the file's modification time. A time of 0 or less, such as a
        // missing file, always forces a reload. If the load fails, the timestamp is not updated,
        // so the next call retries.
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

}
