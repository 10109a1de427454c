/*
 * Watches a DHCP lease file on the shared PBX timer and pushes changes into the PBX. Each timer
 * tick compares the file's modification time, and when it differs, readList keeps the lines of the
 * last lease block. toInfo then pulls out four values. run compares them with the previous pass: a
 * new address goes to SipAdminBase, and new server, domain or number values go into the local
 * properties. When anything changed and the service is active, run rebuilds the route properties
 * and sends a re-registration command. getProperty lets callers read those values ahead of the
 * PBX's own "ars." settings.
 */
package com.galvetix.pbxadmin.hostconfig;

import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.web.PbxRoute;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.util.IOUtil;
import com.galvetix.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TimerTask;

public class NttNGNHostConfig extends TimerTask {
    /**
     * The static settings must be assigned before the constructor runs, because the constructor
     * reads them once to decide whether to schedule and when.
     */
    public static String FILE = null;
    public static long TIME_FIRST = 1000;
    public static long TIME_INTERVAL = 3000;
    public static String ENCODE = "UTF8";

    private File file;
    private long lastModified = 0;
    private Properties prop = new Properties();

    private DhcpInfo lastInfo = null;

    /**
     * Does nothing when FILE is null or blank after trimming, and writes the trimmed path back
     * into FILE. Otherwise it schedules with a fixed delay: the first run after TIME_FIRST ms
     * (1000), then every TIME_INTERVAL ms (3000) after each run ends.
     */
    public NttNGNHostConfig() {
        if (FILE == null) {
            return;
        }
        FILE = FILE.trim();
        if (FILE.length() == 0) {
            return;
        }

        this.file = new File(FILE);

        PbxAdminBase.timer.schedule(this, TIME_FIRST, TIME_INTERVAL);
    }

    /**
     * Clearing both fields makes the next tick treat the file as modified and every non-empty
     * value as new. The IP change, property updates and re-registration are then all repeated.
     */
    public void reinit() {
        lastModified = 0;
        lastInfo = null;
    }

    public void run() {
        try {
            Dump.out.debug("NttNGNHostConfig.run() start" + lastModified);

            // lastModified is stored before the file is parsed, so a pass that throws is not
            // retried until the file's timestamp changes again.
            long t = file.lastModified();
            if (lastModified == t) {
                return;
            }
            lastModified = t;

            Dump.out.debug("NttNGNHostConfig.run() file modified. " + lastModified);

            DhcpInfo newInfo = this.toInfo(this.readList(this.file));

            boolean isChangeIP = false;
            // Empty or missing values are skipped and never remove an earlier setting. A lease
            // without a fixed-address line leaves the current address alone.
            if (newInfo.myip != null &&
                    newInfo.myip.length() > 0) {
                if (lastInfo == null ||
                        !newInfo.myip.equals(lastInfo.myip)) {
                    isChangeIP = this.changeIP(newInfo.myip);
                }
            }

            boolean isUpdateParam = false;

            if (newInfo.server_ip != null &&
                    newInfo.server_ip.length() > 0) {
                if (lastInfo == null ||
                        !newInfo.server_ip.equals(lastInfo.server_ip)) {
                    prop.setProperty("ngn.server", newInfo.server_ip);
                    isUpdateParam = true;
                }
            }

            if (newInfo.domain != null &&
                    newInfo.domain.length() > 0) {
                if (lastInfo == null ||
                        !newInfo.domain.equals(lastInfo.domain)) {
                    prop.setProperty("ngn.domain", newInfo.domain);
                    isUpdateParam = true;
                }
            }

            if (newInfo.number != null &&
                    newInfo.number.length() > 0) {
                if (lastInfo == null ||
                        !newInfo.number.equals(lastInfo.number)) {
                    prop.setProperty("ngn.number", newInfo.number);
                    isUpdateParam = true;
                }
            }

            // lastInfo is replaced even when changeIP returned false. The same address is
            // therefore not tried again until it differs.
            lastInfo = newInfo;

            if (isUpdateParam) {
                try {
                    if (PbxAdminBase.isServiceActive()) {
                        PbxRoute.makeAllRunningRouteProperties();
                    }
                } catch (Exception e) {
                    Dump.out.error("", e);
                }
            }

            // The command reply is logged in full at debug level. Otherwise only replies not
            // starting with "OK" are logged, as errors.
            if ((isChangeIP || isUpdateParam) &&
                    PbxAdminBase.isServiceActive()) {

                String ret = PbxAdminBase.sendCommandToPbx("ars_update", "re-reg");
                if (Dump.DEBUG) {
                    Dump.out.debug("NttNGNHostConfig.ars_update;" + ret);
                } else {
                    if (!ret.startsWith("OK")) {
                        Dump.out.error("NttNGNHostConfig.ars_update;" + ret);
                    }
                }
            }

        } catch (Throwable t) {
            try {
                Dump.out.error("", t);
            } catch (Throwable t2) {
            }
        }
    }

    /**
     * Local values set by run win. For example, getProperty("ngn.server", p) returns the server
     * from the lease if one was seen, else p.getProperty("ars.ngn.server").
     */
    public String getProperty(String key, Properties pbxProp) {
        String s = prop.getProperty(key);
        if (s == null) {
            return pbxProp.getProperty("ars." + key);
        } else {
            return s;
        }
    }

    /**
     * Counts as success only when the reply from SipAdminBase starts with "succeeded". Any other
     * reply is logged and reported as no change.
     */
    private boolean changeIP(String ip) {
        String r = SipAdminBase.updateDHCPAddress(ip);
        if (r.startsWith("succeeded")) {
            return true;
        } else {
            Dump.out.error("NttNGNHostCOnfig.chengeIP();" + r);
            return false;
        }
    }

    private DhcpInfo toInfo(List list) {
        DhcpInfo info = new DhcpInfo();

        for (int i = 0; i < list.size(); i++) {
            String l = ((String) list.get(i)).trim();

            if (l.startsWith("option ngn-sip-server 1 ")) {
                info.server_ip = l.substring("option ngn-sip-server 1 ".length()).trim();
                info.server_ip = StringUtil.removeBack(info.server_ip, ";");
            } else if (l.startsWith("option ngn-ntt-specific-204")) {
                info.domain = l.substring("option ngn-ntt-specific-204".length()).trim();
                info.domain = StringUtil.removeBack(info.domain, ";");
            }

            if (l.startsWith("fixed-address")) {

                info.myip = l.substring("fixed-address".length()).trim();
                info.myip = StringUtil.removeBack(info.myip, ";");
            }

            if (l.startsWith("option ngn-ntt-specific-202")) {

                info.number = l.substring("option ngn-ntt-specific-202".length()).trim();
                info.number = StringUtil.removeBack(info.number, ";");
            }

        }
        return info;
    }

    /**
     * A line containing "lease {" is dropped as well as everything before it. If reading fails
     * partway, the error is logged and the lines gathered so far are returned. An unreadable file
     * gives an empty list.
     */
    public List readList(File file) {
        FileInputStream r1 = null;
        BufferedReader r = null;

        List list = new ArrayList();

        try {
            r1 = new FileInputStream(file);
            r = new BufferedReader(new InputStreamReader(r1, ENCODE));
            String l;

            while (true) {
                l = r.readLine();
                if (l == null) {
                    break;
                }

                // a new lease block starts: keep only the lines of the last one
                if (l.indexOf("lease {") >= 0) {
                    list.clear();
                } else {
                    list.add(l);
                }
            }
            return list;

        } catch (Exception e) {
            Dump.out.error("", e);
        } finally {
            IOUtil.close(r1);
            IOUtil.close(r);
        }

        return list;
    }

    /**
     * Values parsed from one lease. Each defaults to "", which run treats the same as absent.
     */
    static class DhcpInfo {
        public String myip = "";
        public String server_ip = "";
        public String domain = "";
        public String number = "";
    }
}
