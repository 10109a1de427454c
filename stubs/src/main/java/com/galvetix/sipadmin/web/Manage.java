/* Stand-in for the maker's com.galvetix.sipadmin library (not served by any registry): backup and
 * restore of the SIP server's settings (the files of <sv root> except its logs and the running
 * file sv_r.properties), used by the PBX's backup/restore. */
package com.galvetix.sipadmin.web;

import com.galvetix.sipadmin.SipAdminBase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Manage {
    /** Wait (ms) after a restore before the user directory is opened again. */
    public static long SLEEP_BEFORE_STARTDB = 1000;

    public static void initStatic() {
        new File(SipAdminBase.getServerRootDir()).mkdirs();
    }

    /** Copies the current settings into dir (for the backup archive). */
    public static void copyCurrentToZipTemp(String dir) throws IOException {
        File to = new File(dir);
        to.mkdirs();
        File[] fs = listSettings();
        for (int i = 0; i < fs.length; i++) copy(fs[i], new File(to, fs[i].getName()));
    }

    /** Moves the current settings into dir (kept while a restore runs). */
    public static void moveCurrentToTemp(String dir) throws IOException {
        File to = new File(dir);
        to.mkdirs();
        File[] fs = listSettings();
        for (int i = 0; i < fs.length; i++) move(fs[i], new File(to, fs[i].getName()));
    }

    /** Moves restored settings from dir into the server's folder. */
    public static void moveTempToCurrent(File dir) throws IOException {
        File[] fs = dir.listFiles();
        if (fs == null) return;
        File root = new File(SipAdminBase.getServerRootDir());
        root.mkdirs();
        for (int i = 0; i < fs.length; i++) {
            if (skip(fs[i].getName())) continue;
            File to = new File(root, fs[i].getName());
            delete(to);
            move(fs[i], to);
        }
    }

    /** True when dir holds the server's settings (sv.properties). */
    public static boolean checkFiles(File dir) {
        return new File(dir, "sv.properties").isFile();
    }

    static File[] listSettings() {
        File[] fs = new File(SipAdminBase.getServerRootDir()).listFiles();
        if (fs == null) return new File[0];
        int n = 0;
        for (int i = 0; i < fs.length; i++) if (!skip(fs[i].getName())) fs[n++] = fs[i];
        File[] r = new File[n];
        System.arraycopy(fs, 0, r, 0, n);
        return r;
    }

    static boolean skip(String name) {
        return "logs".equals(name) || "sv_r.properties".equals(name);
    }

    static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            File[] fs = from.listFiles();
            if (fs != null) for (int i = 0; i < fs.length; i++) copy(fs[i], new File(to, fs[i].getName()));
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void move(File from, File to) throws IOException {
        try {
            Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            copy(from, to);
            delete(from);
        }
    }

    static void delete(File f) {
        File[] fs = f.listFiles();
        if (fs != null) for (int i = 0; i < fs.length; i++) delete(fs[i]);
        f.delete();
    }
}
