/*
 * Stores named notes as text files, each with a companion .properties file that holds a
 * description and an access level, under a notes directory that UserManager gives per tenant. It
 * also builds JavaScript engines from note text and caches them. Each per-note method splits the
 * key at a dot into tenant and base name, encodes the base with FileUtil unless it starts with
 * HIDDEN_PREFIX, builds dir/base.txt, confirms the canonical path lies under the notes directory,
 * and then hands the file work to UserManager.faccess. Writes, saves, creates and deletes announce
 * the change through UserManager.updatedNotify. The script helpers share hmScript both as their
 * cache and as the lock that guards it.
 */
package com.galvetix.pbx.common;

import com.galvetix.pbx.Setting;
import com.galvetix.util.CharUtil;
import com.galvetix.util.FileUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * All members are static, so the encodings, the prefix and the script cache below are process-wide
 * and shared by every tenant.
 */
public class NoteUtils {
    /**
     * encode of note file
     */
    public static String ENCODE = "UTF8";
    /**
     * Character set passed to FileUtil.encodeFileName and decodeFileName. It must stay the same
     * between runs, or names already on disk will no longer match the keys that map to them.
     */
    public static String FN_ENCODE = "UTF8";

    /**
     * Notes with names starting with HIDDEN_PREFIX keep their file names
     * unencoded and can be left out of the name lists.
     */
    public static String HIDDEN_PREFIX = "@";

    /**
     * Holds three kinds of entries: note file names mapped to ScriptInfo, keyManager mapped to the
     * shared ScriptEngineManager, and defaultInvocable mapped to the engine that evaluated
     * DEFAULT_SCRIPT. Every access synchronizes on this map itself.
     */
    protected static HashMap hmScript = new HashMap();
    /**
     * Plain Object used as a map key. It is compared by identity, so it cannot collide with a note
     * file name string in hmScript.
     */
    protected static Object keyManager = new Object();
    /**
     * Identity key for the cached default Invocable in hmScript. Like keyManager, it cannot clash
     * with a note name.
     */
    protected static Object defaultInvocable = new Object();

    /**
     * Appended straight into StringBuffers as char arrays. Its 11 characters are the amount
     * stripped when a .properties name is cut back to its base.
     */
    public final static char[] EXT_PROP = ".properties".toCharArray();
    /**
     * Four characters long, which is why callers trim sb by 4 to swap this extension for EXT_PROP.
     */
    public final static char[] EXT_TXT = ".txt".toCharArray();

    /**
     * encode file names for notes of all tenants
     */
    public static void encodeFileNamesForAll(String[] tenants) {
        // Converts the single-tenant notes directory first, then the directory of each listed
        // tenant. A null array converts only the first.
        encodeFileNamesForAll(new File(UserManager.getNotesDir()));
        if (tenants != null) {
            for (int i = 0; i < tenants.length; i++) {
                encodeFileNamesForAll(new File(UserManager.getNotesDir(tenants[i])));
            }
        }
    }
    
    /**
     * Marks the characters whose presence sends a name through encodeFileName: uppercase ASCII A
     * to Z, space and hyphen. Lowercase letters, digits and other symbols return false.
     */
    public static class CharCheckNeedEncode implements CharUtil.CharCheck {
        static CharCheckNeedEncode instance = null;
        /**
         * Lazily creates the one shared instance. Synchronization keeps two threads from each
         * building their own on the first call.
         */
        public static synchronized CharCheckNeedEncode getInstance() {
            if (instance == null) {
                instance = new CharCheckNeedEncode();
            }
            return instance;
        }
        public boolean check(char c) {
            if ('A' <= c && c <= 'Z') {
                return true;
            }
            if (c == ' ' || c == '-') {
                return true;
            }
            return false;
        }
    }
    /**
     * Decides whether a bare file base should be renamed to its encoded form. The decision rests
     * on CharUtil.checkContainsTrue applied with CharCheckNeedEncode.
     */
    private static boolean needEncode(String s) {
        return CharUtil.checkContainsTrue(s, CharCheckNeedEncode.getInstance());
    }

    /**
     * Resolves both paths canonically, so "..", "." and symbolic links are collapsed before the
     * prefix test. Example: dir "/n" with "/n/../x.txt" gives "/x.txt", which does not start with
     * "/n/", so the result is false. Any IOException also yields false.
     */
    private static boolean isInNotesDir(String dir, String filepath) {
        try {
            String base = new File(dir).getCanonicalPath();
            String path = new File(filepath).getCanonicalPath();
            // The trailing separator stops a sibling such as "/notes2/a.txt" from matching base
            // "/notes" by plain string prefix.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return path.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Renames .txt and .properties files in one directory from raw names to encoded names. Other
     * files, hidden names, and names with no flagged character are left as they are. The result of
     * renameTo is not checked.
     */
    private static void encodeFileNamesForAll(File directoryFile) {
        if (directoryFile.isDirectory() == false) {
            return;
        }
        // list returns null on an I/O error even when the directory exists, so this second guard
        // is needed besides isDirectory.
        String[] names = directoryFile.list();
        if (names == null) {
            return;
        }

        String dir = directoryFile.getAbsolutePath();
        for (int i = 0; i < names.length; i++) {
            String fname = names[i];
            // hidden notes keep their names unencoded
            if (fname.startsWith(HIDDEN_PREFIX)) {
                continue;
            }
            if (fname.endsWith(".properties")) {
                // Strips the 11 characters of ".properties". Example: "Sales Team.properties"
                // gives base "Sales Team", whose space and capitals trigger encoding.
                String base = fname.substring(0, fname.length() - 11);
                if (needEncode(base)) {
                    String baseNew = FileUtil.encodeFileName(base, FN_ENCODE);
                    File fileNew = new File(dir + '/' + baseNew + ".properties");
                    new File(dir + '/' + fname).renameTo(fileNew);
                }
            } else if (fname.endsWith(".txt")) {
                String base = fname.substring(0, fname.length() - 4);
                if (needEncode(base)) {
                    String baseNew = FileUtil.encodeFileName(base, FN_ENCODE);
                    File fileNew = new File(dir + '/' + baseNew + ".txt");
                    new File(dir + '/' + fname).renameTo(fileNew);
                }
            }
        }
    }

    /**
     * Returns the note text, or null for an empty key, a missing notes directory, a path outside
     * that directory, a missing file, or any other exception. Reads use Setting.NOTE_ENCODE.
     */
    public static String read(String key) {
        if (key.length() == 0) {
            return null;
        }
        String filepath1 = null;
        try {
            String tenant;
            String base;
            String dir;

            tenant = UserManager.SINGLE_TENANT;
            base = "";
            dir = "";
            // A dotted key such as "acme.menu" reads from tenant "acme" with base "menu". The
            // pieces come from StringUtil.separateToArray, and only its first two elements are
            // used.
            if (key.indexOf(".") != -1) {
                String[] ss = null;
                ss = StringUtil.separateToArray(key, '.');
                tenant = ss[0];
                base = ss[1];
                dir = UserManager.getNotesDir(tenant);
            } else {
                base = key;
                dir = UserManager.getNotesDir();
            }
            File dirF = new File(dir);
            if (dirF.isDirectory() == false) {
                return null;
            }

            // Hidden names are looked up under their raw form, matching how write stores them.
            if (!base.startsWith(HIDDEN_PREFIX)) {
                base = FileUtil.encodeFileName(base, FN_ENCODE);
            }

            StringBuffer sb;
            sb = new StringBuffer(dir.length() + base.length() + 6);
            sb.append(dir).append('/').append(base).append(EXT_TXT);
            String filepath = sb.toString();
            // Copied outside the try-local scope so the FileNotFoundException handler can log the
            // resolved path.
            filepath1 = filepath;
            // Applied after encoding, so the check covers the final file name.
            if (!isInNotesDir(dir, filepath)) {
                return null;
            }
            return UserManager.faccess.read(filepath, Setting.NOTE_ENCODE);
        } catch (FileNotFoundException ex) {
            Dump.out.error("Note not found:" + key + ";file:" + filepath1);
            return null;
        } catch (Exception e) {
            Dump.out.error("", e);
            return null;
        }
    }

    /**
     * Trims content to at most Setting.NOTE_MAX_COLS_LEN lines, each at most
     * Setting.NOTE_MAX_ROWS_LEN characters long. A negative setting disables that limit. Example:
     * cols 2, rows 3, "abcd\nef\ngh" gives "abc\nef".
     */
    public static String adjustContentSize(String key, String content) {
        // don't modify note with hidden symbol
        if (key.startsWith(HIDDEN_PREFIX)) {
            return content;
        }
        // With both limits negative, the content is returned untouched and no buffer is built.
        if ((Setting.NOTE_MAX_COLS_LEN < 0) && (Setting.NOTE_MAX_ROWS_LEN < 0)) {
            return content;
        }
        StringBuffer sb;
        // The capacity is only a sizing hint. When one limit is negative the product is negative,
        // so the content length wins.
        int iwk = Math.max(content.length(), (Setting.NOTE_MAX_COLS_LEN * Setting.NOTE_MAX_ROWS_LEN / 2));
        sb = new StringBuffer(iwk);

        // With returnDelims set to true, each '\r' and '\n' comes back as its own token. Line
        // breaks are therefore copied through while the text between them is counted and cut.
        StringTokenizer st = new StringTokenizer(content, "\r\n", true);
        String tok;
        int curCols = 0;
        // The loop ends once the number of non-break tokens reaches the line limit. Any later line
        // breaks and text are dropped.
        while ((st.hasMoreTokens())
                && ((Setting.NOTE_MAX_COLS_LEN < 0)
                || (curCols < Setting.NOTE_MAX_COLS_LEN))) {
            tok = st.nextToken();
            // Truncates only the text token. The separators keep their length unless the limit is
            // 0.
            if ((Setting.NOTE_MAX_ROWS_LEN >= 0)
                    && (tok.length() > Setting.NOTE_MAX_ROWS_LEN)) {
                tok = tok.substring(0, Setting.NOTE_MAX_ROWS_LEN);
            }
            sb.append(tok);
            // Only text tokens count as lines, so "\r\n" between two lines does not use up the
            // limit. Blank lines produce no text token and are not counted.
            if ((false == tok.equals("\n")) && (false == tok.equals("\r"))) {
                curCols++;
            }
        }
        return sb.toString();
    }

    /**
     * saves the content of note
     *
     * @param key     note name: file name when key has no ".",
     *                "(tenant).(file name)" when key has "."
     * @param content note content
     */
    public static boolean write(String key, String content) {
        // Returns false for an empty key or any failure. Exceptions are logged and swallowed, not
        // thrown.
        if (key.length() == 0) {
            return false;
        }
        try {
            String tenant;
            String base;
            String dir;
            String pkey = key;
            tenant = UserManager.SINGLE_TENANT;
            base = "";
            dir = "";
            // Splits at the first dot only, so "acme.a.b" targets tenant "acme" and base "a.b".
            int idx = pkey.indexOf('.');
            if (idx >= 0) {
                tenant = pkey.substring(0, idx);
                base = pkey.substring(idx + 1);
                dir = UserManager.getNotesDir(tenant);
            } else {
                base = pkey;
                dir = UserManager.getNotesDir();
            }
            File dirF = new File(dir);
            if (dirF.isDirectory() == false) {
                // Creates the tenant's notes directory on first write, so a new tenant needs no
                // setup. The mkdirs result is not checked; a failure shows up later as a write
                // failure.
                dirF.mkdirs();
            }
            if (!base.startsWith(HIDDEN_PREFIX)) {
                // leave a note with hidden symbol not to be encoded
                base = FileUtil.encodeFileName(base, FN_ENCODE);
            }

            StringBuffer sb;
            sb = new StringBuffer(dir.length() + base.length() + 6);
            sb.append(dir).append('/').append(base).append(EXT_TXT);
            String filepath = sb.toString();
            if (!isInNotesDir(dir, filepath)) {
                return false;
            }
            // The size limits are applied here, with the file base name deciding whether the
            // hidden-prefix exemption holds.
            boolean ret = UserManager.faccess.write(filepath, adjustContentSize(base, content), Setting.NOTE_ENCODE);
            if (ret) {
                // Sent only after a successful write. It carries the key as the caller gave it,
                // not the encoded file name.
                UserManager.updatedNotify("u-ns," + key);
            }
            return ret;
        } catch (Exception e) {
            Dump.out.error("", e);
            return false;
        }
    }

    /**
     * Resolves the key to the same .txt path as read. Returns 0 when that path falls outside the
     * notes directory, otherwise the value from faccess.lastModified. getInvocable treats 0 as "no
     * such note".
     */
    public static long lastModified(String key) {
        String tenant;
        String base;
        String dir;

        tenant = UserManager.SINGLE_TENANT;
        base = "";
        dir = "";
        if (key.indexOf(".") != -1) {
            String[] ss = null;
            ss = StringUtil.separateToArray(key, '.');
            tenant = ss[0];
            base = ss[1];
            dir = UserManager.getNotesDir(tenant);
        } else {
            base = key;
            dir = UserManager.getNotesDir();
        }

        if (!base.startsWith(HIDDEN_PREFIX)) {
            base = FileUtil.encodeFileName(base, FN_ENCODE);
        }

        StringBuffer sb;
        sb = new StringBuffer(dir.length() + base.length() + 6);
        sb.append(dir).append('/').append(base).append(EXT_TXT);
        String filepath = sb.toString();
        if (!isInNotesDir(dir, filepath)) {
            return 0;
        }
        return UserManager.faccess.lastModified(filepath);
    }

    /**
     * Reports whether the .txt file exists. A missing notes directory or a path outside it gives
     * false without touching faccess.
     */
    public static boolean exists(String key) {
        String tenant;
        String base;
        String dir;

        tenant = UserManager.SINGLE_TENANT;
        base = "";
        dir = "";
        if (key.indexOf(".") != -1) {
            String[] ss = null;
            ss = StringUtil.separateToArray(key, '.');
            tenant = ss[0];
            base = ss[1];
            dir = UserManager.getNotesDir(tenant);
        } else {
            base = key;
            dir = UserManager.getNotesDir();
        }
        File dirF = new File(dir);
        if (dirF.isDirectory() == false) {
            return false;
        }
        if (false == base.startsWith(HIDDEN_PREFIX)) {
            base = FileUtil.encodeFileName(base, FN_ENCODE);
        }
        StringBuffer sb;
        sb = new StringBuffer(dir.length() + base.length() + 6);
        sb.append(dir).append('/').append(base).append(EXT_TXT);
        String filepath = sb.toString();
        if (!isInNotesDir(dir, filepath)) {
            return false;
        }
        return UserManager.faccess.exists(filepath);
    }

    /**
     * delete a note
     *
     * @param name note name: file name when name has no ".", file path when
     *             name has "."
     */
    public static void deleteNote(String name)
            throws IOException {
        // Same as delete(name): removes both files and sends the notification.
        delete(name);
    }

    /**
     * delete a note
     *
     * @param key note name: file name when name has no ".", file path when
     *            name has "."
     */
    public static void delete(String key)
            throws IOException {
        // Deletes and broadcasts the "d-ns," notification.
        delete(key, true);
    }

    /**
     * delete a note
     *
     * @param key note name: file name when name has no ".", file path when
     *            name has "."
     */
    public static void delete(String key, boolean sendMsg)
            throws IOException {
        // Resolves the key the same way as write, splitting at the first dot only.
        String tenant;
        String base;
        String dir;
        String pkey = key;
        tenant = UserManager.SINGLE_TENANT;
        base = "";
        dir = "";
        int idx = pkey.indexOf('.');
        if (idx >= 0) {
            tenant = pkey.substring(0, idx);
            base = pkey.substring(idx + 1);
            dir = UserManager.getNotesDir(tenant);
        } else {
            base = pkey;
            dir = UserManager.getNotesDir();
        }
        File dirF = new File(dir);
        // Creates the directory even for a delete, so later faccess calls see an existing parent.
        if (dirF.isDirectory() == false) {
            dirF.mkdirs();
        }
        if (!base.startsWith(HIDDEN_PREFIX)) {
            base = FileUtil.encodeFileName(base, FN_ENCODE);
        }

        StringBuffer sb;
        sb = new StringBuffer(dir.length() + base.length() + 13);
        sb.append(dir).append('/').append(base).append(EXT_TXT);
        String filepath = sb.toString();
        // Throws instead of returning a status because the signature has no return value to carry
        // failure.
        if (!isInNotesDir(dir, filepath)) {
            throw new IOException("Invalid note name:" + key);
        }
        // Deletes the .txt file first, then reuses the same buffer with ".txt" swapped for
        // EXT_PROP to delete the companion. Example: "/n/abc.txt" becomes "/n/abc.properties".
        UserManager.faccess.delete(filepath);
        sb.setLength(sb.length() - 4);
        sb.append(EXT_PROP);
        filepath = sb.toString();
        UserManager.faccess.delete(filepath);

        // Callers pass false to remove files without broadcasting a change.
        if (sendMsg) {
            UserManager.updatedNotify("d-ns," + key);
        }
    }

    /**
     * create a note
     *
     * @param name note name: file name when name has no ".", file path when
     *             name has "."
     */
    public static boolean create(String name)
            throws IOException {
        // Returns false when the resolved path escapes the notes directory or the note's .txt file
        // already exists. Otherwise it creates an empty file and fills in defaults through save.
        String tenant;
        String base;
        String dir;

        tenant = UserManager.SINGLE_TENANT;
        base = "";
        dir = "";
        if (name.indexOf(".") != -1) {
            String[] ss = null;
            ss = StringUtil.separateToArray(name, '.');
            tenant = ss[0];
            base = ss[1];
            dir = UserManager.getNotesDir(tenant);
        } else {
            base = name;
            dir = UserManager.getNotesDir();
        }
        File dirF = new File(dir);
        if (dirF.isDirectory() == false) {
            dirF.mkdirs();
        }
        if (!base.startsWith(HIDDEN_PREFIX)) {
            base = FileUtil.encodeFileName(base, FN_ENCODE);
        }

        StringBuffer sb;
        sb = new StringBuffer(dir.length() + base.length() + 6);
        sb.append(dir).append('/').append(base).append(EXT_TXT);
        String filepath = sb.toString();
        if (!isInNotesDir(dir, filepath)) {
            return false;
        }
        File note = new File(filepath);
        // An existing note is left alone, so create never overwrites content.
        if (note.isFile()) {
            return false;
        } else {
            note.createNewFile();
            // Writes empty text plus a properties file with an empty description and useraccess 0.
            // That value keeps the new note out of getNameList when listAll is false, until its
            // access is raised.
            boolean success = save(name, "", (short) 0, "");
            UserManager.updatedNotify("u-ns," + name);

            return success;
        }
    }

    /**
     * save a note
     *
     * @param name        note name: file name when name has no ".", file path when
     *                    name has "."
     * @param description description
     * @param useraccess  0-NoAccess,1-ReadOnly,2-ReadWrite
     * @param text        content
     */
    public static boolean save(String name, String description, short useraccess, String text) {
        // Writes both the text, trimmed by adjustContentSize, and the properties file. The text
        // goes out in ENCODE, not Setting.NOTE_ENCODE. Returns false on a path outside the
        // directory, a failed text write, or any exception.
        try {
            String tenant;
            String base;
            String dir;
            tenant = UserManager.SINGLE_TENANT;
            base = "";
            dir = "";
            if (name.indexOf(".") != -1) {
                String[] ss = null;
                ss = StringUtil.separateToArray(name, '.');
                tenant = ss[0];
                base = ss[1];
                dir = UserManager.getNotesDir(tenant);
            } else {
                base = name;
                dir = UserManager.getNotesDir();
            }
            File dirF = new File(dir);
            if (dirF.isDirectory() == false) {
                dirF.mkdirs();
            }
            if (!base.startsWith(HIDDEN_PREFIX)) {
                base = FileUtil.encodeFileName(base, FN_ENCODE);
            }

            StringBuffer sb;
            sb = new StringBuffer(dir.length() + base.length() + 13);
            sb.append(dir).append('/').append(base).append(EXT_TXT);
            String filepath = sb.toString();
            if (!isInNotesDir(dir, filepath)) {
                return false;
            }
            // Stops before touching the properties when the text write fails, so a note is not
            // left with fresh metadata and stale text.
            if (!UserManager.faccess.write(filepath, adjustContentSize(base, text), ENCODE)) {
                return false;
            }
            Properties p = new Properties();
            p.setProperty("description", description);
            p.setProperty("useraccess", String.valueOf(useraccess));
            // Cuts off ".txt" so the properties file takes the same encoded base name.
            sb.setLength(sb.length() - 4);
            sb.append(EXT_PROP);
            filepath = sb.toString();
            // The saveProperties result is not checked, so true is returned once the text is
            // written and no exception occurs.
            UserManager.faccess.saveProperties(filepath, p, "");
            UserManager.updatedNotify("u-ns," + name);
            return true;
        } catch (Exception e) {
            Dump.out.error("", e);
        }
        return false;
    }

    /**
     * Returns {description, useraccess, text}. An empty name gives an array of three nulls. A path
     * outside the directory or a missing properties file gives null.
     */
    public static String[] readFromFile(String name)
            throws IOException {
        String[] ret = new String[3];
        if (name.length() == 0) {
            return ret;
        }

        String tenant;
        String base;
        String dir;
        String pkey = name;
        tenant = UserManager.SINGLE_TENANT;
        base = "";
        dir = "";
        int idx = pkey.indexOf('.');
        if (idx >= 0) {
            tenant = pkey.substring(0, idx);
            base = pkey.substring(idx + 1);
            dir = UserManager.getNotesDir(tenant);
        } else {
            base = pkey;
            dir = UserManager.getNotesDir();
        }
        File dirF = new File(dir);
        if (dirF.isDirectory() == false) {
            dirF.mkdirs();
        }
        if (!base.startsWith(HIDDEN_PREFIX)) {
            base = FileUtil.encodeFileName(base, FN_ENCODE);
        }

        StringBuffer sb;
        String filepath;
        sb = new StringBuffer(dir.length() + base.length() + 13);
        sb.append(dir).append('/').append(base).append(EXT_TXT);
        filepath = sb.toString();
        if (!isInNotesDir(dir, filepath)) {
            return null;
        }
        // The text is read before the properties are checked, so a missing .txt fails here through
        // faccess even when properties exist.
        ret[2] = UserManager.faccess.read(filepath, ENCODE);

        sb.setLength(sb.length() - 4);
        sb.append(EXT_PROP);
        filepath = sb.toString();
        // A missing file gives null here rather than an exception, which turns into a null result
        // below.
        Properties p = UserManager.faccess.loadPropertiesNullIfNotExist(filepath);
        if (p != null) {
            ret[0] = p.getProperty("description", "");
            // Defaults to "0", the no-access level, when the property is absent.
            ret[1] = p.getProperty("useraccess", String.valueOf(0));
        } else {
            return null;
        }
        return ret;
    }

    // Get description & useraccess of a note
    public static String[] readSummaryFromFile(String name)
            throws IOException {
        // Like readFromFile but opens only the .properties file, giving {description, useraccess}
        // or null when that file is missing or outside the directory.
        String[] ret = new String[2];

        String tenant;
        String base;
        String dir;
        String pkey = name;
        tenant = UserManager.SINGLE_TENANT;
        base = "";
        dir = "";
        int idx = pkey.indexOf('.');
        if (idx >= 0) {
            tenant = pkey.substring(0, idx);
            base = pkey.substring(idx + 1);
            dir = UserManager.getNotesDir(tenant);
        } else {
            base = pkey;
            dir = UserManager.getNotesDir();
        }
        File dirF = new File(dir);
        if (dirF.isDirectory() == false) {
            dirF.mkdirs();
        }
        if (!base.startsWith(HIDDEN_PREFIX)) {
            base = FileUtil.encodeFileName(base, FN_ENCODE);
        }

        StringBuffer sb;
        String filepath;

        sb = new StringBuffer(dir.length() + base.length() + 13);
        // Goes straight to EXT_PROP, since no text is needed.
        sb.append(dir).append('/').append(base).append(EXT_PROP);
        filepath = sb.toString();
        if (!isInNotesDir(dir, filepath)) {
            return null;
        }
        Properties p = UserManager.faccess.loadPropertiesNullIfNotExist(filepath);
        if (p != null) {
            ret[0] = p.getProperty("description", "");
            ret[1] = p.getProperty("useraccess", String.valueOf(0));
        } else {
            return null;
        }
        return ret;
    }

    public static String[] getNameList(String tenant, boolean listAll) {
        // -1 means no limit on the number of names.
        return getNameList(tenant, listAll, -1);
    }

    public static String[] getNameList(String tenant, boolean listAll, int max) {
        // Hidden notes are included by default.
        return getNameList(tenant, listAll, max, false);
    }

    /**
     * get the name list of notes
     *
     * @param listAll       true to list every note, false to list only notes
     *                      whose useraccess is 1 or 2
     * @param max           maximum number of names, -1 for no limit
     * @param forSelectDest true to leave out hidden notes
     * @return note names, decoded unless hidden
     */
    public static String[] getNameList(String tenant, boolean listAll, int max, boolean forSelectDest) {
        // Only names of .properties files are considered, so a note's text file alone does not
        // make it listed. With listAll false, each properties file is also loaded and kept only
        // when useraccess is 1 or 2. Directory order decides which names are kept when max cuts
        // the list short.
        String dir = "";
        if (!tenant.equals(UserManager.SINGLE_TENANT)) {
            dir = UserManager.getNotesDir(tenant);
        } else {
            dir = UserManager.getNotesDir();
        }
        File dirF = new File(dir);
        if (dirF.isDirectory() == false) {
            return new String[0];
        }
        String[] names = dirF.list();
        if (names == null) {
            return new String[0];
        }
        int cnt = 0;
        ArrayList al = new ArrayList(names.length + 1);
        // The count stops at max. max 0 returns nothing, and only -1 lifts the limit. Example: max
        // 3 keeps the first three accepted names in list order.
        for (int i = 0; (i < names.length) && ((max == -1) || (cnt != max)); i++) {
            try {
                if (listAll) {
                    if (names[i].endsWith(".properties") == false) {
                        continue;
                    }
                    if (forSelectDest && names[i].startsWith(HIDDEN_PREFIX)) {
                        continue;
                    }
                    al.add(StringUtil.removeBack(names[i], ".properties"));
                    cnt++;
                } else {
                    if (names[i].endsWith(".properties") == false) {
                        continue;
                    }
                    if (forSelectDest && names[i].startsWith(HIDDEN_PREFIX)) {
                        continue;
                    }
                    // Parses the note's own properties to filter by access. A file that fails to
                    // load is logged and skipped by the catch below.
                    Properties p = Util.loadProperties(dirF.getAbsolutePath() + "/" + names[i]);
                    // A missing or unreadable value counts as 0 and is filtered out.
                    short useraccess = StringUtil.toShort(p.getProperty("useraccess", "0"), (short) 0);
                    if ((useraccess == 1)
                            || (useraccess == 2)) {
                        al.add(StringUtil.removeBack(names[i], ".properties"));
                        cnt++;
                    }
                }
            } catch (Exception e) {
                Dump.out.error("", e);
            }
        }

        String[] ret = new String[al.size()];
        al.toArray(ret);
        // Decodes stored names back to the keys callers use. Hidden names were never encoded, so
        // they pass through as they are.
        for (int i = 0; i < ret.length; i++) {
            String val = ret[i];
            if (false == val.startsWith(HIDDEN_PREFIX)) {
                ret[i] = FileUtil.decodeFileName(val, FN_ENCODE);
            }
        }
        return ret;
    }

    /**
     * The prefix is compared with the on-disk name before decoding, so for non-hidden notes it
     * must be written in encoded form. Access levels are not checked.
     */
    public static String[] getNameListByPrefix(String tenant, String prefix) {
        String dir = "";
        if (!tenant.equals(UserManager.SINGLE_TENANT)) {
            dir = UserManager.getNotesDir(tenant);
        } else {
            dir = UserManager.getNotesDir();
        }
        File dirF = new File(dir);
        if (dirF.isDirectory() == false) {
            return new String[0];
        }
        String[] names = dirF.list();
        if (names == null) {
            return new String[0];
        }
        ArrayList al = new ArrayList(names.length + 1);
        for (int i = 0; i < names.length; i++) {
            try {
                // Both tests must pass, and any .properties file whose raw name starts with prefix
                // is listed.
                if ((names[i].endsWith(".properties") == true) && names[i].startsWith(prefix) == true) {
                    al.add(StringUtil.removeBack(names[i], ".properties"));
                }
            } catch (Exception e) {
                Dump.out.error("", e);
            }
        }

        String[] ret = new String[al.size()];
        al.toArray(ret);
        for (int i = 0; i < ret.length; i++) {
            String val = ret[i];
            if (false == val.startsWith(HIDDEN_PREFIX)) {
                ret[i] = FileUtil.decodeFileName(val, FN_ENCODE);
            }
        }
        return ret;
    }

    /**
     * Returns an Invocable for the script stored in the named note, re-evaluating it when its
     * modification time changes. An empty name gives the default engine. A missing note or any
     * failure gives null.
     */
    public static Invocable getInvocable(String filename) {
        try {
            if (filename.length() == 0) {
                return getDefaultInvocable();
            }

            ScriptInfo si;

            synchronized (hmScript) {
                si = (ScriptInfo) hmScript.get(filename);
            }
            // The timestamp is fetched before the text, so the cache is stamped with the time
            // checked, not the time read.
            long lastModify = lastModified(filename);
            if (lastModify == 0) {
                return null;
            }
            // A cache miss or a changed timestamp rebuilds the engine. An unchanged timestamp
            // returns the cached one without reading the file.
            if ((si == null) || (si.lastModified != lastModify)) {
                String text = read(filename);
                if (text == null) {
                    Dump.out.error("Note not found:" + filename);
                    return null;
                }
                ScriptInfo siNew = new ScriptInfo();
                ScriptEngine se;

                // Only the engine lookup holds the lock. Evaluation runs outside it, so a slow
                // script does not block other callers.
                synchronized (hmScript) {
                    se = getScriptManager().getEngineByName("js");
                }
                // A script error throws ScriptException, caught below, and nothing is cached for
                // this name.
                se.eval(text);
                siNew.invocable = (Invocable) se;
                siNew.lastModified = lastModify;

                synchronized (hmScript) {
                    hmScript.put(filename, siNew);
                }
                return siNew.invocable;
            } else {
                return si.invocable;
            }
        } catch (Exception e) {
            Dump.out.error("", e);
            return null;
        }
    }

    /**
     * Evaluates DEFAULT_SCRIPT once into a shared engine and caches it under defaultInvocable.
     * Evaluation happens inside the lock, so concurrent first calls do not evaluate it twice.
     * Returns null on a ScriptException.
     */
    public static Invocable getDefaultInvocable() {
        try {
            Invocable ret;

            synchronized (hmScript) {
                ret = (Invocable) hmScript.get(defaultInvocable);
                if (ret != null) {
                    return ret;
                }
                ScriptEngine se = getScriptManager().getEngineByName("js");
                se.eval(getDefaultScript());

                ret = (Invocable) se;
                hmScript.put(defaultInvocable, ret);
            }

            return ret;
        } catch (ScriptException e) {
            Dump.out.error("", e);
            return null;
        }
    }

    /**
     * Accessor for DEFAULT_SCRIPT, whose text getDefaultInvocable evaluates.
     */
    public static String getDefaultScript() {
        return DEFAULT_SCRIPT;
    }

    /**
     * JavaScript source that defines call-flow functions, each taking the ivr object. Most read
     * settings from ivr.getFlowRunner() and report through setResult. In hold, the timeout is in
     * seconds, with 20 used when the value is not a number or outside 0 to 200, then multiplied by
     * 1000. Destination index i becomes a terminating digit when entry i is non-empty. Example:
     * "100,,200" gives digits "02", and pressing 2 transfers to "200". The function script sets
     * the eval value as result only while the result still reads "RUNNING".
     */
    public static String DEFAULT_SCRIPT = "" +
            "function hold(ivr){\n" +
            "\tvar timeout = ivr.getEx().ivr.userinfo.getProperty(\"hold.flow.default.dtmf.timeout\" );\n" +
            "\tvar t = Number( timeout );\n" +
            "\tif( isNaN( t ) || t > 200 ||  t < 0 ){\n" +
            "\t\tt = 20;\n" +
            "\t}\t\n" +
            // sec -> msec
            "   t = t * 1000;\n" +
            "\tvar strDtmfMap = ivr.getEx().ivr.userinfo.getProperty(\"hold.flow.default.destinations\", \"\" );\n" +
            "\tvar log = ivr.getLogger();\n" +
            "\tvar dtmfMap;\n" +
            "\tvar termdtmfs;\n" +
            "\tif( strDtmfMap.length() == 0 ){\n" +
            "\t\ttermdtmfs = \"\";\n" +
            "\t\tdtmfMap = com.galvetix.util.StringUtil.EMPTY_STR_ARRAY;\n" +
            "\t}else{\n" +
            "\t\tdtmfMap = com.galvetix.util.StringUtil.separateToArrayWithTrim( strDtmfMap,  ',' );\n" +
            "\t\tvar sb = \"\";\n" +
            "\t\tfor( var i = 0; i < dtmfMap.length; i++ ){\n" +
            "\t\t\tif( dtmfMap[i].length() > 0 ){\n" +
            "\t\t\t\tsb = sb + i.toString();\n" +
            "\t\t\t}\n" +
            "\t\t}\n" +
            "\t\ttermdtmfs = sb;\n" +
            "\t}\t\n" +
            "\twhile( true ){\n" +
            "\t\tif( false == ivr.connected() ){\n" +
            "\t\t\tbreak;\n" +
            "\t\t}\n" +
            "\t\tivr.play( \"{hold1}\", true );\n" +
            "\t\tivr.clearDTMFBuffer();\n" +
            "\t\tvar r = ivr.playAndInput( \"{hold2}\", 1, t, termdtmfs, false );\n" +
            "\t\tif( r.length() > 0 ){\n" +
            "\t\t\tvar idx = Number(r);\n" +
            "\t\t\tif( idx < 0 || dtmfMap.length <= idx || dtmfMap[idx].length() == 0 ){\n" +
            "\t\t\t\tlog.error( \"hold() not found dtmfMap \" + strDtmfMap + \";r=\" + r );\t" +
            "\t\t\t}else{\n" +
            "\t\t\t\tvar num = dtmfMap[idx];\n" +
            "\t\t\t\tivr.commandTransferFromOnHoldMedia( num );\n" +
            "\t\t\t\tjava.lang.Thread.sleep( 1000 );\n" +
            "\t\t\t\tbreak;\n" +
            "\t\t\t}\n" +
            "\t\t}\n" +
            "\t}\n" +
            "}\n" +
            "function queue(ivr){" +
            "\twhile( true ){\n" +
            "\t\tif( false == ivr.connected() ){\n" +
            "\t\t\tbreak;\n" +
            "\t\t}\n" +
            "\t\tivr.play( \"{queue}\", true );\n" +
            "\t}\n" +
            "}\n" +
            "\n" +
            "function runModule(ivr,__scr){\n" +
            "\teval( \"\" + __scr );\n" +
            "}\n" +
            "\n" +
            "function play(ivr){\n" +
            "\tvar r = ivr.getFlowRunner();\n" +
            "\tivr.play(r.getProperty(\"prompt\"),r.getProperty(\"stop_by_dtmf\").equalsIgnoreCase(\"no\"));\n" +
            "\tr.setResult(\"OK\");\n" +
            "}\n" +
            "\n" +
            "function record(ivr){ \n" +
            "\tvar r = ivr.getFlowRunner();\n" +
            "\tivr.play(r.getProperty(\"prompt\"),r.getProperty(\"stop_prompt_by_dtmf\").equalsIgnoreCase(\"no\"));\n" +
            "\tvar psr = r.getProperty(\"prompt_start_recording\");\n" +
            "\tif( psr.length() > 0 ){\n" +
            "\t\tivr.play(psr,false);\n" +
            "\t}\n" +
            "\tvar timeout = r.getProperty( \"timeout\" );\n" +
            "\tvar t = Number( timeout );\n" +
            "\tivr.record(r.getProperty(\"file\"),t,r.getProperty(\"termdtmf\"));\n" +
            " ivr.clearDTMFBuffer();" +
            "\tr.setResult(\"OK\");\n" +
            "}\n" +
            "function recordVoicemail(ivr){ \n" +
            " var r = ivr.getFlowRunner();\n" +
            "\tivr.play(r.getProperty(\"prompt\"),r.getProperty(\"stop_prompt_by_dtmf\").equalsIgnoreCase(\"no\"));\n" +
            "\tvar psr = r.getProperty(\"prompt_start_recording\");\n" +
            "\tif( psr.length() > 0 ){\n" +
            "\t\tivr.play(psr,false);\n" +
            "\t}\n" +
            "\tvar timeout = r.getProperty( \"timeout\" );\n" +
            "\tvar t = Number( timeout );\n" +
            "\tivr.recordVoicemail(r.getProperty(\"user\"),t,r.getProperty(\"termdtmf\"),null);\n" +
            "\tivr.clearDTMFBuffer();\n" +
            "\tr.setResult(\"OK\");\n" +
            "}\n" +
            "\n" +
            "function recordPrompt(ivr){ \n" +
            " var r = ivr.getFlowRunner();\n" +
            "\tivr.play(r.getProperty(\"prompt\"),r.getProperty(\"stop_prompt_by_dtmf\").equalsIgnoreCase(\"no\"));\n" +
            "\tvar psr = r.getProperty(\"prompt_start_recording\");\n" +
            "\tif( psr.length() > 0 ){\n" +
            "\t\tivr.play(psr,false);\n" +
            "\t}\n" +
            "\tvar timeout = r.getProperty( \"timeout\" );\n" +
            "\tvar t = Number( timeout );\n" +
            "\tivr.recordPrompt(r.getProperty(\"language\"),r.getProperty(\"promptname\"),t,r.getProperty(\"termdtmf\"),r.getProperty(\"filedesc\"));\n" +
            "\tivr.clearDTMFBuffer();\n" +
            "\tr.setResult(\"OK\");\n" +
            "}\n" +
            "\n" +
            "function hangup(ivr){\n" +
            " var r = ivr.getFlowRunner();\n" +
            "\tivr.dropCall();\n" +
            "\tr.setResult(\"OK\");\n" +
            "}\n" +
            "\n" +
            "function pickup(ivr){\n" +
            " var r = ivr.getFlowRunner();\n" +
            "\tivr.answer();\n" +
            "\tr.setResult(\"OK\");\n" +
            "}\n" +
            "\n" +
            "function response18x(ivr){\n" +
            " var r = ivr.getFlowRunner();\n" +
            "\tvar rescode = r.getProperty( \"rescode\" );\n" +
            "\tvar sdp = r.getProperty(\"sdp\").equalsIgnoreCase(\"yes\");\n" +
            "\tivr.response18x( rescode, sdp );\n" +
            "\tr.setResult(\"OK\");\n" +
            "}\n" +
            "\n" +
            "function simpleInput(ivr){\n" +
            "\tvar r = ivr.getFlowRunner();\n" +
            " var prompt = r.getProperty(\"prompt\");\n" +
            "\tvar max_dtmf_length = r.getProperty( \"max_dtmf_length\" );\n" +
            "\tvar timeout = r.getProperty( \"timeout\" );\n" +
            "\tvar termdtmf = r.getProperty(\"termdtmf\");\n" +
            " var removeTerm = r.getProperty(\"remove_term\").equalsIgnoreCase(\"yes\");\n" +
            " var result = ivr.playAndInput(prompt,max_dtmf_length,timeout,termdtmf,removeTerm);\n" +
            "\tr.setResult( result );\n" +
            "}\n" +
            "\n" +
            "function transfer(ivr){\n" +
            " var r = ivr.getFlowRunner();\n" +
            "\tvar timeout = r.getProperty( \"timeout\" );\n" +
            "\tvar succeeded = ivr.transfer( r.getProperty(\"number\"), timeout );\n" +
            "\tr.setResult( \"\" +  succeeded );\n" +
            "}\n" +
            "\n" +
            "function cancelTransfer(ivr){\n" +
            " var r = ivr.getFlowRunner();\n" +
            "\tivr.cancelTransfer();\n" +
            "\tr.setResult(\"OK\");\n" +
            "}\n" +
            "\n" +
            "function script(ivr){\n" +
            "\tvar runner = ivr.getFlowRunner();\n" +
            "\tvar res = eval( \"\" + runner.getProperty( \"script\" ) );\n" +
            // result not set by the script
            " if( ( \"\" + runner.getResult() ) == \"RUNNING\" ){ \n" +
            "\t\trunner.setResult( \"\" + res );\n" +
            "\t}\n" +
            "}\n" +
            "\n" +
            "function branch(ivr){\n" +
            "\tvar r = ivr.getFlowRunner();\n" +
            "\tvar module = r.getProperty(\"module\");\n" +
            "\tvar res;\n" +
            "\tif( module == \"\" ){\n" +
            "\t\tres = r.getLastModuleResult();\n" +
            "\t}else{\n" +
            "\t\tres = r.getResult(module);\n" +
            "\t}\n" +
            "\tr.setResult( \"\" + res );\n" +
            "}\n" +
            "\n" +
            "function execFlow(ivr){\n" +
            "\tvar r = ivr.getFlowRunner();\n" +
            "\tvar flow = r.getProperty(\"flowname\");\n" +
            "\tvar params = r.getProperty(\"properties\");\n" +
            "\tr.exec( flow, params );\n" +
            "}\n" +
            "\n" +
            "function query(ivr){\n" +
            "\tvar r = ivr.getFlowRunner();\n" +
            "\tvar sql = r.getProperty( \"sql\" );\n" +
            "\tvar db_name = r.getProperty( \"db_name\" );\n" +
            "\tvar db = ivr.getDb( db_name );\n" +
            "\tvar con = db.getConnection();\n" +
            "    var st = null;\n" +
            "    var rs = null;\n" +
            "\tvar res = \"\";\n" +
            "\ttry{\n" +
            "\t    con.setAutoCommit( true );\n" +
            "     st = con.createStatement();\n" +
            "\t    rs = st.executeQuery( sql );\n" +
            "        if( rs.next() ){\n" +
            "             res = rs.getString( 1 );\n" +
            "\t    }\n" +
            "\t}finally{\n" +
            "\t    db.close( st );\n" +
            "\t    db.close( rs );\n" +
            "\t    db.closeConnection( con );\n" +
            "\t}\n" +
            "\tr.setResult( res );\n" +
            "}\n" +
            "\n" +
            "function soap(ivr){\n" +
            "\tvar r = ivr.getFlowRunner();\n" +
            "\ttry{\n" +
            "\t\tvar url = r.getProperty( \"url\" );\n" +
            "\t\tvar timeout_connect = Number( r.getProperty( \"timeout_connect\" ) );\n" +
            "\t\tif( timeout_connect <= 0 ){\n" +
            "\t\t\ttimeout_connect = com.galvetix.net.soap.SoapClient.TIMEOUT_CONNECT;\n" +
            "\t\t}\n" +
            "\t\tvar timeout_read = Number( r.getProperty( \"timeout_read\" ) );\n" +
            "\t\tif( timeout_read <= 0 ){\n" +
            "\t\t\ttimeout_read = com.galvetix.net.soap.SoapClient.TIMEOUT_READ;\n" +
            "\t\t}\n" +
            "\t\tvar c = new com.galvetix.net.soap.SoapClient( url, timeout_connect, timeout_read );\n" +
            "\t\tvar namespace = r.getProperty( \"namespace\" );\n" +
            "\t\tvar method = r.getProperty( \"method\" );\n" +
            "\t\tvar param = r.getProperty( \"param\" );\n" +
            "\t\tvar hp = r.parseProperties( param );\n" +
            "\t\tvar sr = c.invoke( namespace, method, hp );\n" +
            "\t\tr.setResult( sr.getResultList() );\n" +
            "\t}catch( e if e.javaException instanceof com.galvetix.pbx.common.SessionDisconnectedException ){\n" +
            "\t\tthrow e;\n" +
            "\t}catch( e ){\n" +
            "\t\tr.setResult( \"Error:\" + e.javaException.getMessage() );\n" +
            "\t}\n" +
            "}\n" +
            "\n";

    /*********************************
     * manage javascript script engine
     **********************************/
    /**
     * return the shared script engine manager. multi thread safe.
     */
    public static ScriptEngineManager getScriptManager() {
        // Creates the manager on first use and reuses it, holding the hmScript lock for both the
        // check and the insert.
        synchronized (hmScript) {
            ScriptEngineManager ret = (ScriptEngineManager) hmScript.get(keyManager);
            if (ret != null) {
                return ret;
            }
            ret = new ScriptEngineManager();
            hmScript.put(keyManager, ret);
            return ret;
        }
    }

    /**
     * Asks the shared manager, creating it first if needed, for an engine named "js". Unlike
     * getInvocable, nothing is evaluated or cached. The result is null when no such engine is
     * registered.
     */
    public static ScriptEngine getJavaScriptEngine() {
        synchronized (hmScript) {
            ScriptEngine ret = null;
            ScriptEngineManager manager = (ScriptEngineManager) hmScript.get(keyManager);
            if (manager != null) {
                ret = manager.getEngineByName("js");
            } else {
                manager = new ScriptEngineManager();
                hmScript.put(keyManager, manager);
                ret = manager.getEngineByName("js");
            }
            return ret;
        }
    }

}
