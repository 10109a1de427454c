/* Stand-in for the maker's com.galvetix.sipadmin library (not served by any registry): the admin
 * base of the SIP server (proxy/registrar) that runs beside the PBX. It keeps the server's
 * settings (<work>/sv/sv.properties, written on start as <work>/sv/sv_r.properties, the file
 * SIPsvListener and MiniService read), starts and stops the server in this JVM (SIPsvListener),
 * opens the admin's management receiver (ManagementSipClient on MANAGE_PORT, which the PBX
 * processes send to) with its socket cache, and holds the shared stores: registrar bindings
 * (dbReg: the running server's store), the server's user directory (dbUsers,
 * <work>/sv/users.csv) and the daily logs (lm, <work>/sv/logs). System administrators are the
 * folders below <work>/sa. */
package com.galvetix.sipadmin;

import com.galvetix.admintool.autosync.PrimarySite;
import com.galvetix.admintool.autosync.SecondarySite;
import com.galvetix.admintool.util.DatagramSocketCache;
import com.galvetix.common.Envrnmt;
import com.galvetix.common.LogLevel;
import com.galvetix.common.Logging;
import com.galvetix.net.sip.sv.SIPsvListener;
import com.galvetix.net.sip.sv.registrar.RegisteredDB;
import com.galvetix.net.sip.sv.registrar.RegisteredRecord;
import com.galvetix.net.sip.sv.registrar.keepalive.KeepAliverDatabase;
import com.galvetix.net.usrdir.UserRecord;
import com.galvetix.sipadmin.autosync.SipSecondary;
import com.galvetix.sipadmin.management.ManagementSipClient;
import com.galvetix.web.Bean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

public class SipAdminBase extends Bean {

    // settings (static fields, set from config like every other)
    public static int MANAGE_PORT = 9990;
    public static String CACHE_BUST = Long.toString(System.currentTimeMillis(), 36);
    public static String rev_param = "?r=" + CACHE_BUST;
    /** Suffix of the dojo loader file name: "" = dojo.js, ".js.uncompressed" = dojo.js.uncompressed.js. */
    public static String DOJO_EXT = "";
    public static boolean EULA = true;

    // state
    public static PbxBean pbxBean = null;
    public static boolean bPbx = false;
    public static boolean startauto = true;
    public static boolean bInitDb = false;
    public static boolean bServerActive = false;
    public static boolean bServerStatusError = false;
    public static String messageOneTime = null;
    public static String strCriticalError = "";
    public static String pbxoptions = "";

    public static ManagementSipClient msc = null;
    public static DatagramSocketCache dc = null;
    public static final RegisteredDB dbReg = new ServerRegisteredDB();
    public static UserDirectory dbUsers = null;
    public static LogManager lm = null;
    public static SipSecondary sipsecondary = new SipSecondary();
    public static final Object updateLock = new Object();
    public static PrimarySite primarysite = null;
    public static SecondarySite secondarysite = null;
    public static Properties propRunning = null;

    private static boolean bInit = false;
    private static Properties propCurrent = new Properties();
    private static SIPsvListener sv = null;

    // ---- start of the web application

    /** Once: folders, settings, logs; starts the server when startauto (not for the PBX). */
    public static synchronized void initApp() {
        if (bInit) return;
        bInit = true;
        new File(getServerRootDir()).mkdirs();
        new File(getSysadminRootFolder()).mkdirs();
        if (Dirs.SIPSV_SETTING_ROOT == null) Dirs.SIPSV_SETTING_ROOT = getServerRootDir();
        initProperties();
        lm = new LogManager(getServerRootDir() + "/logs");
        setShutdownHook(new ShutdownHook() {
            public void cleanup() {
                stopServer(true);
                ManagementSipClient m = msc;
                msc = null;
                if (m != null) m.close();
            }
        });
        if (startauto && !bPbx) {
            initializeAdmins();
            startServer();
        }
    }

    /** Opens the management receiver (MANAGE_PORT) and the socket cache for sending commands. */
    public static synchronized void initializeAdmins() {
        if (dc == null) dc = new DatagramSocketCache();
        if (pbxBean != null) {
            // mail settings kept by older PBX versions move to the server's mail.* settings
            try {
                Properties mail = new Properties();
                pbxBean.lookforMailSettings(mail);
                if (!mail.isEmpty()) addProperties(mail);
            } catch (IOException e) {
                SystemLog.out.error("mail settings: " + e);
            }
        }
        if (msc != null) return;
        try {
            Properties p = new Properties();
            p.setProperty("net.sip.port.local", String.valueOf(MANAGE_PORT));
            p.setProperty("path.work", getServerRootDir());
            msc = new ManagementSipClient(new Envrnmt(p), newLogging("mng"));
        } catch (Exception e) {
            SystemLog.out.error("Management port " + MANAGE_PORT + ": " + e);
            strCriticalError = String.valueOf(e);
            msc = null;
        }
    }

    public static synchronized void initDatabase() {
        if (bInitDb) return;
        try {
            dbUsers = new UserDirectory(new File(getServerRootDir(), "users.csv"));
            bInitDb = true;
        } catch (IOException e) {
            SystemLog.out.error("User directory: " + e);
        }
    }

    public static synchronized void closeDB() {
        dbUsers = null;
        bInitDb = false;
    }

    // ---- settings

    /** Reads <sv root>/sv.properties (the server's settings; sipadmin.mng.port sets MANAGE_PORT). */
    public static synchronized void initProperties() {
        Properties p = load(new File(getServerRootDir(), "sv.properties"));
        if (p.getProperty("net.sip.port.local") == null) p.setProperty("net.sip.port.local", "5060");
        String mng = p.getProperty("sipadmin.mng.port");
        if (mng != null) {
            try {
                MANAGE_PORT = Integer.parseInt(mng.trim());
            } catch (NumberFormatException e) {
                SystemLog.out.error("sipadmin.mng.port: " + mng);
            }
        }
        propCurrent = p;
    }

    /** Adds entries to the server's settings and saves them. */
    public static synchronized void addProperties(Properties prop) {
        propCurrent.putAll(prop);
        try {
            save(propCurrent, new File(getServerRootDir(), "sv.properties"));
        } catch (IOException e) {
            SystemLog.out.error("sv.properties: " + e);
        }
    }

    public static String getCurrentProperty(String key) {
        return propCurrent.getProperty(key);
    }

    public static String getCurrentProperty(String key, String def) {
        return propCurrent.getProperty(key, def);
    }

    /** The server's user settings (<Dirs.SIPSV_SETTING_ROOT>/userconfig.properties). */
    public static Properties getCurrentUserConfigProperties() {
        String root = Dirs.SIPSV_SETTING_ROOT != null ? Dirs.SIPSV_SETTING_ROOT : getServerRootDir();
        return load(new File(root, "userconfig.properties"));
    }

    /** Licence data of the PBX for the server: its option letters. */
    public static void setOemCode(String ocd, int maxUsers, boolean small, String options) {
        pbxoptions = options == null ? "" : options;
    }

    public static void initLicenseType() {
        if (pbxBean != null) pbxoptions = pbxBean.getOptionCode();
    }

    public static boolean isAdvanced() {
        return SipAdminSetting.ADVANCED;
    }

    public static boolean isOfEnabled() {
        return "true".equals(propCurrent.getProperty("sipadmin.of.enabled"));
    }

    public static boolean isPnEnabled() {
        return "true".equals(propCurrent.getProperty("net.pn.use"));
    }

    public static boolean isSecurityEdition() {
        return "true".equals(propCurrent.getProperty("sipadmin.security.edition"));
    }

    public static boolean isWssEnabled() {
        return "true".equals(propCurrent.getProperty("net.sip.wss.use"));
    }

    public static boolean isUseAuthDb() {
        return "true".equals(propCurrent.getProperty("net.auth.db.use"));
    }

    /** Whether the licence agreement is shown before activation (a setting). */
    public static boolean availableEula() {
        return EULA;
    }

    public static String dojoExt() {
        return DOJO_EXT;
    }

    /** Memory model of the licence (the PBX's UserManager.memoryModel(); 0 without the PBX). */
    public static int memoryModel() {
        try {
            Object o = Class.forName("com.galvetix.pbx.common.UserManager").getMethod("memoryModel").invoke(null);
            return ((Number) o).intValue();
        } catch (Throwable t) {
            return 0;
        }
    }

    // ---- folders

    public static String getServerRootDir() {
        return workPath() + "/sv";
    }

    public static String getSysadminRootFolder() {
        return workPath() + "/sa";
    }

    public static String getSysadminFolder(String name) {
        return getSysadminRootFolder() + "/" + name;
    }

    public static boolean isSysAdmin(String name) {
        return name != null && name.length() > 0 && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !name.startsWith(".") && new File(getSysadminFolder(name)).isDirectory();
    }

    public static int getServerLocalPort() {
        String s = propRunning != null ? propRunning.getProperty("net.sip.port.local") : null;
        if (s == null) s = propCurrent.getProperty("net.sip.port.local", "5060");
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 5060;
        }
    }

    // ---- the server

    /**
     * Writes the running settings <sv root>/sv_r.properties (the PBX may change them: PAL store) and
     * opens the user directory, also for the server the PBX runs in this JVM (memory model 1).
     */
    public static synchronized boolean prepareServer() {
        try {
            initDatabase();
            Properties p = new Properties();
            p.putAll(propCurrent);
            p.setProperty("path.work", getServerRootDir());
            // the registrar store reports binding changes to the management receiver
            p.setProperty("sipadmin.mng.port", String.valueOf(MANAGE_PORT));
            if (pbxBean != null) {
                // where the rule plugin sends the phones' requests
                if (p.getProperty("rule.pbx.port") == null) p.setProperty("rule.pbx.port", String.valueOf(pbxBean.getPortPbxIn()));
                if (p.getProperty("rule.vm.port") == null) p.setProperty("rule.vm.port", String.valueOf(pbxBean.getPortMsIn()));
            }
            if (pbxBean != null) {
                pbxBean.makeRunningPropertiesFile(p);
                pbxBean.beforeStart();
            }
            save(p, new File(getServerRootDir(), "sv_r.properties"));
            propRunning = p;
            return true;
        } catch (Exception e) {
            strCriticalError = String.valueOf(e);
            SystemLog.out.error("prepareServer: " + e);
            return false;
        }
    }

    /** Starts the SIP server in this JVM. */
    public static synchronized boolean startServer() {
        if (sv != null && sv.isRunning()) return true;
        if (!prepareServer()) return false;
        try {
            SIPsvListener l = new SIPsvListener(new Envrnmt(getServerRootDir() + "/sv_r.properties"), newLogging("sv"));
            l.start();
            sv = l;
            bServerActive = true;
            bServerStatusError = false;
            SystemLog.out.info("SIP server started (port " + l.portListen + ")");
            return true;
        } catch (Exception e) {
            strCriticalError = String.valueOf(e);
            bServerStatusError = true;
            SystemLog.out.error("SIP server could not start: " + e);
            return false;
        }
    }

    /** Stops the SIP server; bWait waits for its thread to end. */
    public static synchronized void stopServer(boolean bWait) {
        SIPsvListener l = sv;
        sv = null;
        bServerActive = false;
        if (l == null) return;
        l.closeAllSession();
        l.close();
        if (bWait) {
            try {
                l.join(5000);
            } catch (InterruptedException e) {
            }
        }
        SystemLog.out.info("SIP server stopped");
    }

    public static boolean isServerActive() {
        if (sv != null && !sv.isRunning()) {
            bServerStatusError = true;
            sv = null;
            bServerActive = false;
        }
        return bServerActive;
    }

    /** Checks the server thread (marks it stopped when it died). */
    public static void ping() {
        isServerActive();
    }

    public static void autoStartHaManager() {
        // no HA manager in this stand-in: a secondary takes over only by siptool.haman.HaActionToPrimary
    }

    /** Commands to the SIP server: "env" ("<n> key value", value "-" removes) and "" (address changed). */
    public static String sendCommand(String cmd, String param) {
        return sendCommand(cmd, param, null);
    }

    public static synchronized String sendCommand(String cmd, String param, String text) {
        if (cmd == null) cmd = "";
        if (cmd.length() == 0) {
            return isServerActive() ? "succeeded" : "Error: SIP server is not running.";
        }
        if ("env".equals(cmd)) {
            String[] a = param == null ? new String[0] : param.trim().split("\\s+", 3);
            if (a.length < 3) return "Usage: env <n> <key> <value|->";
            Properties p = new Properties();
            if ("-".equals(a[2])) {
                propCurrent.remove(a[1]);
                if (propRunning != null) propRunning.remove(a[1]);
                if (sv != null && sv.env != null && sv.env.pr != null) sv.env.pr.remove(a[1]);
                addProperties(p);
            } else {
                p.setProperty(a[1], a[2]);
                addProperties(p);
                if (propRunning != null) propRunning.setProperty(a[1], a[2]);
                if (sv != null && sv.env != null) sv.env.setStr(a[1], a[2]);
            }
            return "succeeded";
        }
        return "Error: unknown command " + cmd;
    }

    public static String sendCommandAsync(String cmd, String param, String text) {
        return sendCommand(cmd, param, text);
    }

    /** Sets the address taken from DHCP (an address, or an interface name whose IPv4 address is used). */
    public static String updateDHCPAddress(String addr) {
        if (addr == null || addr.trim().length() == 0) return "Error: no address";
        addr = addr.trim();
        String ip = addr;
        try {
            NetworkInterface ni = NetworkInterface.getByName(addr);
            if (ni != null) {
                ip = null;
                for (Enumeration e = ni.getInetAddresses(); e.hasMoreElements();) {
                    InetAddress ia = (InetAddress) e.nextElement();
                    if (ia instanceof Inet4Address) {
                        ip = ia.getHostAddress();
                        break;
                    }
                }
                if (ip == null) return "Error: no IPv4 address on " + addr;
            } else {
                ip = InetAddress.getByName(addr).getHostAddress();
            }
        } catch (Exception e) {
            return "Error: " + e.getMessage();
        }
        String r = sendCommand("env", "0 net.dhcp.address " + ip);
        return r.startsWith("succeeded") ? "succeeded " + ip : r;
    }

    public static void alert(int level, String msg) {
        if (level >= 10) SystemLog.out.error("alert " + level + ": " + msg);
        else SystemLog.out.warn("alert " + level + ": " + msg);
    }

    /** Password of a user of the server's directory (for a client's Authorization header). */
    public static String createAuthHeader(String username, boolean plain) {
        UserDirectory d = dbUsers;
        if (d == null) return "Error: no user directory";
        UserRecord ur = d.lookup(username, "", "", "");
        if (ur == null) return "Error: no such user " + username;
        return ur.password == null ? "" : ur.password;
    }

    /** Registered bindings whose User-Agent matches p. */
    public static List getRegEntriesByUserAgent(Pattern p) {
        ArrayList l = new ArrayList();
        Vector v = new Vector();
        try {
            dbReg.readAll(v);
        } catch (Exception e) {
            return l;
        }
        for (int i = 0; i < v.size(); i++) {
            RegisteredRecord r = (RegisteredRecord) v.get(i);
            if (r.useragent != null && p.matcher(String.valueOf(r.useragent)).find()) l.add(r);
        }
        return l;
    }

    /** Calls the server holds: it proxies statelessly, so none are kept. */
    public static int sessionlistcountStatic(SessionListFilter filter) {
        return 0;
    }

    public int sessioncount() {
        return sessionlistcountStatic(new SessionListFilter());
    }

    /** Multi-tenant PBX with a tenant chosen for the page. */
    public static boolean isTenant(Bean bean, PbxBean pb) {
        if (pb == null || !pb.isMT()) return false;
        String t = pb.getPbxProcessTenant(bean);
        return t != null && t.length() > 0;
    }

    /** Menu entry of the page at a level (1 = top, 2 = sub); the SIP admin pages name theirs. */
    public String getMenu(int level) {
        return "";
    }

    /** Domain (tenant) the page works on, or null. */
    public String getProcessDomain() {
        if (bPbx && pbxBean != null && pbxBean.isMT()) return pbxBean.getPbxProcessTenant(this);
        return null;
    }

    // ---- helpers

    static Logging newLogging(String prefix) {
        return new Logging(getServerRootDir() + "/logs", prefix, (byte) 0);
    }

    static Properties load(File f) {
        Properties p = new Properties();
        if (f.isFile()) {
            try {
                InputStream in = new FileInputStream(f);
                try {
                    p.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                SystemLog.out.error(f + ": " + e);
            }
        }
        return p;
    }

    static void save(Properties p, File f) throws IOException {
        f.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(f);
        try {
            p.store(out, null);
        } finally {
            out.close();
        }
    }

    /** The bindings of the running server (empty when none runs). */
    static class ServerRegisteredDB implements RegisteredDB {
        static RegisteredDB db() {
            return SIPsvListener.getRegisteredDB();
        }

        public void init(Properties prop, Logging log, LogLevel loglevel) {
        }

        public boolean append(RegisteredRecord r) throws Exception {
            RegisteredDB d = db();
            return d != null && d.append(r);
        }

        public boolean remove(RegisteredRecord r) throws Exception {
            RegisteredDB d = db();
            return d != null && d.remove(r);
        }

        public void clear() throws Exception {
            RegisteredDB d = db();
            if (d != null) d.clear();
        }

        public void close() {
        }

        public int getCount() throws Exception {
            RegisteredDB d = db();
            return d == null ? 0 : d.getCount();
        }

        public RegisteredRecord lookup(String aor) throws Exception {
            RegisteredDB d = db();
            return d == null ? null : d.lookup(aor);
        }

        public RegisteredRecord[] lookupArry(String aor) throws Exception {
            RegisteredDB d = db();
            return d == null ? new RegisteredRecord[0] : d.lookupArry(aor);
        }

        public RegisteredRecord lookupByContact(String contact) throws Exception {
            RegisteredDB d = db();
            return d == null ? null : d.lookupByContact(contact);
        }

        public void read(Vector v, int from, int count) throws Exception {
            RegisteredDB d = db();
            if (d != null) d.read(v, from, count);
        }

        public void readAll(Vector v) throws Exception {
            RegisteredDB d = db();
            if (d != null) d.readAll(v);
        }

        public void refresh(KeepAliverDatabase kadb) throws Exception {
            RegisteredDB d = db();
            if (d != null) d.refresh(kadb);
        }
    }
}
