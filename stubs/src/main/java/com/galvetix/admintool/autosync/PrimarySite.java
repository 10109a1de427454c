/* Stand-in for the maker's com.galvetix.admintool library (not served by any registry): the
 * primary side of auto-sync. Every change notice is numbered and kept in <workDir>/updates.log
 * ("<n> <notice>" a line); secondaries fetch the notices after their last number and then the
 * changed data through PrimaryGetDataBean, if their address matches the requester pattern. */
package com.galvetix.admintool.autosync;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.regex.Pattern;

public class PrimarySite implements UpdateNotifier {
    public static int NOTIFIER_PRIORITY = 10;
    /** Notices kept (older ones are dropped when the log is rewritten). */
    public static int MAX_KEEP = 10000;

    static PrimarySite current = null;

    private final File log;
    private long seq = 0;
    private Pattern requester = null;

    public PrimarySite(String workDir) {
        File d = new File(workDir);
        d.mkdirs();
        log = new File(d, "updates.log");
        String last = null;
        for (String line : readAll()) last = line;
        if (last != null) seq = parseSeq(last);
        current = this;
    }

    public int noifierPriority() {
        return NOTIFIER_PRIORITY;
    }

    public synchronized void updatedNotify(String msg) {
        if (msg == null || msg.indexOf('\n') >= 0 || msg.indexOf('\r') >= 0) return;
        seq++;
        try {
            Writer w = new OutputStreamWriter(new FileOutputStream(log, true), "UTF-8");
            try {
                w.write(seq + " " + msg + "\n");
            } finally {
                w.close();
            }
        } catch (IOException e) {
            System.err.println("PrimarySite: " + e);
        }
        if (seq % 1000 == 0) trim();
    }

    public void setRequesterPattern(Pattern p) {
        requester = p;
    }

    /** Secondaries allowed: none when no pattern is set. */
    boolean canRequest(String addr) {
        Pattern p = requester;
        return p != null && addr != null && p.matcher(addr).matches();
    }

    /** Notices numbered above from, as "<n> <notice>" lines. */
    synchronized String getUpdates(long from) {
        StringBuilder sb = new StringBuilder();
        for (String line : readAll()) {
            if (parseSeq(line) > from) sb.append(line).append('\n');
        }
        return sb.toString();
    }

    private java.util.List<String> readAll() {
        java.util.ArrayList<String> l = new java.util.ArrayList<String>();
        if (!log.isFile()) return l;
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(log), "UTF-8"));
            try {
                String line;
                while ((line = r.readLine()) != null) if (line.length() > 0) l.add(line);
            } finally {
                r.close();
            }
        } catch (IOException e) {
        }
        return l;
    }

    private void trim() {
        java.util.List<String> l = readAll();
        if (l.size() <= MAX_KEEP) return;
        try {
            Writer w = new OutputStreamWriter(new FileOutputStream(log), "UTF-8");
            try {
                for (String line : l.subList(l.size() - MAX_KEEP, l.size())) w.write(line + "\n");
            } finally {
                w.close();
            }
        } catch (IOException e) {
        }
    }

    static long parseSeq(String line) {
        int sp = line.indexOf(' ');
        try {
            return Long.parseLong(sp < 0 ? line : line.substring(0, sp));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
