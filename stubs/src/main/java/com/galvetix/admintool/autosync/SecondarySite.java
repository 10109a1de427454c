/* Stand-in for the maker's com.galvetix.admintool library (not served by any registry): the
 * secondary side of auto-sync. While a primary URL (the primary admin's web application, e.g.
 * http://host:8080/pbx) is set, a thread asks the primary's PrimaryGetDataBean every
 * POLL_INTERVAL ms for the change notices after the last one applied (number kept in
 * <workDir>/last.txt), orders each batch by the command priority, skips notices the filter
 * (regular expression) does not match, and hands each notice ("u-..." / "d-...") to the update
 * interfaces in turn until one takes it. The interfaces fetch the data with downloadFile. */
package com.galvetix.admintool.autosync;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

public class SecondarySite {

    public interface SecondaryUpdateInterface {
        /** Applies one notice; false when it is not this interface's. */
        boolean primaryUpdated(String udid);
    }

    public static long POLL_INTERVAL = 10000;
    public static int TIMEOUT = 30000;

    private final File workDir;
    private final File tempDir;
    private final ArrayList ifs = new ArrayList();
    private String[][] priority = new String[0][];
    private Pattern filter = null;
    private volatile String primaryURL = null;
    private Thread thread = null;

    public SecondarySite(String workDir, File tempDir) {
        this.workDir = new File(workDir);
        this.tempDir = tempDir;
        this.workDir.mkdirs();
    }

    public synchronized void setPrimaryURL(String url) {
        primaryURL = url == null || url.trim().length() == 0 ? null : url.trim();
        if (primaryURL != null && thread == null) {
            thread = new Thread("SecondarySite") {
                public void run() {
                    poll();
                }
            };
            thread.setDaemon(true);
            thread.start();
        }
    }

    public void setSecondaryUpadteInterface(SecondaryUpdateInterface i) {
        synchronized (ifs) {
            ifs.add(i);
        }
    }

    public void setCommandPriority(String[][] p) {
        priority = p == null ? new String[0][] : p;
    }

    public void setFilter(String regex) {
        filter = regex == null || regex.length() == 0 ? null : Pattern.compile(regex);
    }

    /** Data of one item from the primary as a file in the temporary folder; null when it has none. */
    public File downloadFile(String udid, String type) {
        String base = gateURL();
        if (base == null) return null;
        try {
            HttpURLConnection con = open(base + "&udid=" + URLEncoder.encode(udid, "UTF-8") + "&type="
                    + URLEncoder.encode(type == null ? "" : type, "UTF-8"));
            try {
                if (con.getResponseCode() != 200) return null;
                tempDir.mkdirs();
                File f = File.createTempFile("sync", ".dat", tempDir);
                InputStream in = con.getInputStream();
                try {
                    Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } finally {
                    in.close();
                }
                return f;
            } finally {
                con.disconnect();
            }
        } catch (IOException e) {
            System.err.println("SecondarySite: " + udid + ": " + e);
            return null;
        }
    }

    String gateURL() {
        String u = primaryURL;
        if (u == null) return null;
        while (u.endsWith("/")) u = u.substring(0, u.length() - 1);
        if (!u.endsWith("/gate")) u = u + "/gate";
        return u + "?bean=admintool.autosync.PrimaryGetDataBean";
    }

    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(TIMEOUT);
        con.setReadTimeout(TIMEOUT);
        return con;
    }

    void poll() {
        while (true) {
            try {
                Thread.sleep(POLL_INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
            if (primaryURL != null) {
                try {
                    pollOnce();
                } catch (Exception e) {
                    System.err.println("SecondarySite: " + e);
                }
            }
        }
    }

    /** Fetches and applies the notices after the last one applied. */
    void pollOnce() throws IOException {
        File lastFile = new File(workDir, "last.txt");
        long last = 0;
        if (lastFile.isFile()) {
            try {
                last = Long.parseLong(new String(Files.readAllBytes(lastFile.toPath()), "UTF-8").trim());
            } catch (NumberFormatException e) {
            }
        }
        String base = gateURL();
        if (base == null) return;
        ArrayList lines = new ArrayList();
        HttpURLConnection con = open(base + "&type=updates&from=" + last);
        try {
            if (con.getResponseCode() != 200) return;
            BufferedReader r = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = r.readLine()) != null) if (line.indexOf(' ') > 0) lines.add(line);
            } finally {
                r.close();
            }
        } finally {
            con.disconnect();
        }
        if (lines.isEmpty()) return;
        long max = last;
        for (int i = 0; i < lines.size(); i++) max = Math.max(max, PrimarySite.parseSeq((String) lines.get(i)));
        Collections.sort(lines, new Comparator() {
            public int compare(Object a, Object b) {
                int d = rank(msg((String) a)) - rank(msg((String) b));
                return d != 0 ? d : Long.compare(PrimarySite.parseSeq((String) a), PrimarySite.parseSeq((String) b));
            }
        });
        for (int i = 0; i < lines.size(); i++) {
            String m = msg((String) lines.get(i));
            if (filter != null && !filter.matcher(m).find()) continue;
            Object[] a;
            synchronized (ifs) {
                a = ifs.toArray();
            }
            for (int j = 0; j < a.length; j++) {
                try {
                    if (((SecondaryUpdateInterface) a[j]).primaryUpdated(m)) break;
                } catch (RuntimeException e) {
                    System.err.println("SecondarySite: " + m + ": " + e);
                }
            }
        }
        Files.write(lastFile.toPath(), String.valueOf(max).getBytes("UTF-8"));
    }

    static String msg(String line) {
        return line.substring(line.indexOf(' ') + 1);
    }

    /** Index of the priority group holding the notice's code ("t" in "u-t,acme"); unknown codes last. */
    int rank(String m) {
        int dash = m.indexOf('-');
        String rest = dash < 0 ? m : m.substring(dash + 1);
        int comma = rest.indexOf(',');
        String code = comma < 0 ? rest : rest.substring(0, comma);
        for (int i = 0; i < priority.length; i++) {
            for (int j = 0; j < priority[i].length; j++) if (code.equals(priority[i][j])) return i;
        }
        return priority.length;
    }
}
