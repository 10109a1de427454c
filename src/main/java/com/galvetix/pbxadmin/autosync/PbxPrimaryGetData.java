/*
 * Serves files to a peer that pulls data by resource id. returnData splits the comma-separated
 * udid, picks a handler from its first field, and each handler builds a file path from the other
 * fields and streams that file into the PrimaryGetDataBean's response. Paths come from UserManager
 * and Dirs. Several handlers read their file while holding a UserManager.faccess lock keyed by
 * path and release it in a finally block; the switch-timer handler uses its own lock file instead.
 * Handlers that build paths from request fields check the result with isWithin, or reject tenant
 * names holding path parts, and answer 404 when a check or lookup fails.
 */
package com.galvetix.pbxadmin.autosync;

import com.galvetix.admintool.autosync.PrimaryGetDataBean;
import com.galvetix.pbx.Dirs;
import com.galvetix.pbx.common.NoteUtils;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.web.PbxRoute;
import com.galvetix.util.FileUtil;
import com.galvetix.util.HttpUtil;
import com.galvetix.util.IOUtil;
import com.galvetix.util.SimpleFileLock;
import com.galvetix.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import javax.servlet.http.HttpServletResponse;

/**
 * send resource
 */
public class PbxPrimaryGetData implements PrimaryGetDataBean.PrimaryReturnDataInterface, PbxAutoSync {

    /**
     * Charset name used to turn description text into bytes; Java accepts UTF8 as an alias of
     * UTF-8.
     */
    public static String ENCODE = "UTF8";
    public static String MIME_TEXT = "text/plain";
    /**
     * Content type sent for the binary downloads: messages, recordings, system and user prompts,
     * and etc files.
     */
    public static String MIME_AUDIO = "application/x-compress";

    /**
     * Returns false only for an empty id or an unknown prefix. A known prefix returns true even
     * when too few fields follow; in that case the error is only logged and no response is
     * written. For some prefixes, type chooses between a file and its properties or description.
     * Example: "pt,t1,200,intro" with type "description" gives four fields and calls
     * returnFileTenantPromptDescription(udid, "t1", "200", "intro").
     */
    public boolean returnData(String udid, String type, PrimaryGetDataBean resource) throws IOException {
        String[] names = StringUtil.separateToArrayWithTrim(udid, ',');
        if (names.length == 0) {
            return false;
        }
        if (names[0].equals("u")) {
            if (names.length < 3) {
                Dump.out.error("BackupSite.returnFile() user properties udid="
                        + udid);
                return true;
            }
            returnFileUser(udid, names[1], names[2], resource);
            return true;
        } else if (names[0].equals("ub")) {
            if (names.length < 4) {
                Dump.out.error("BackupSite.returnFile() user box udid=" + udid);
                return true;
            }
            // With type "properties", ub sends the same file as the ubp prefix.
            if ("properties".equals(type)) {
                returnFileUserMessageProperties(udid, names[1], names[2], names[3], resource);
            } else {
                returnFileUserMessage(udid, names[1], names[2], names[3], resource);
            }
            return true;
        } else if (names[0].equals("ur")) {
            if (names.length < 4) {
                Dump.out.error("BackupSite.returnFile() user rec udid=" + udid);
                return true;
            }
            returnFileUserRec(udid, names[1], names[2], names[3], resource);
            return true;
        } else if (names[0].equals("ubp")) {
            if (names.length < 4) {
                Dump.out.error("BackupSite.returnFile() user box udid=" + udid);
                return true;
            }
            returnFileUserMessageProperties(udid, names[1], names[2], names[3], resource);
            return true;
        } else if (names[0].equals("t")) {
            if (names.length < 2) {
                Dump.out.error("BackupSite.returnFile() tenant properties udid="
                        + udid);
                return true;
            }
            returnFileTenant(udid, names[1], resource);
            return true;
        } else if (names[0].equals("ps")) {
            if (names.length < 3) {
                Dump.out.error("BackupSite.returnFile() system prompts udid="
                        + udid);
                return true;
            }
            if ("description".equals(type)) {
                returnFileSystemPromptDescription(udid, names[1], names[2], resource);
            } else {
                returnFileSystemPrompt(udid, names[1], names[2], resource);
            }
            return true;
        } else if (names[0].equals("pt")) {
            if (names.length < 4) {
                Dump.out.error("BackupSite.returnFile() tenant prompts udid="
                        + udid);
                return true;
            }
            if ("description".equals(type)) {
                returnFileTenantPromptDescription(udid, names[1], names[2], names[3], resource);
            } else {
                returnFileTenantPrompt(udid, names[1], names[2], names[3], resource);
            }
            return true;
        } else if (names[0].equals("pu")) {
            if (names.length < 4) {
                Dump.out.error("BackupSite.returnFile() user prompt udid="
                        + udid);
                return true;
            }
            returnFileUserPrompt(udid, names[1], names[2], names[3], resource);
            return true;
        } else if (names[0].equals("mu")) {
            if (names.length < 3) {
                Dump.out.error("BackupSite.returnFile() user timer udid="
                        + udid);
                return true;
            }
            returnFileUserTimer(udid, names[1], names[2], resource);
            return true;
        } else if (names[0].equals("ns")) {
            if (names.length < 2) {
                Dump
                        .out
                        .error("BackupSite.returnFile() system note udid="
                                + udid);
                return true;
            }
            if ("properties".equals(type)) {
                returnFileSystemNoteProperties(udid, names[1], resource);
            } else {
                returnFileSystemNote(udid, names[1], resource);
            }
            return true;
        } else if (names[0].equals("ph")) {
            // The ph prefix takes no further fields, so it has no length check.
            returnPhoneType(udid, resource);
            return true;
        } else if (names[0].equals("fs")) {
            if (names.length < 3) {
                Dump.out.error("BackupSite.returnFile() etc udid=" + udid);
                return true;
            }
            returnEtcFile(udid, names[1], names[2], resource);
            return true;
        } else if (names[0].equals("a")) {
            if (names.length < 2) {
                Dump.out.error("BackupSite.returnFile() ars udid=" + udid);
                return true;
            }
            // The third field is optional. For "a,x" the extension defaults to ".properties".
            returnFileArs(udid, names[1], names.length > 2 ? names[2] : ".properties", resource);
            return true;
        }
        return false;
    }

    /**
     * Sends a user's properties file. The user is looked up through the tenant's UserManager, and
     * 404 is sent when neither the tenant nor the user can be resolved.
     */
    protected static void returnFileUser(String udid, String tenant, String user, PrimaryGetDataBean resource)
            throws IOException {
        File file = null;
        UserManager um = PbxAdminBase.getUserManager(tenant);
        String filePath = null;
        {
            if (um == null) {
                // Without a UserManager for the tenant, only the SA user under SINGLE_TENANT can
                // still be served, from the SA info file.
                if (UserManager.SA.equals(user) && UserManager.SINGLE_TENANT.equals(tenant)) {
                    // Master and not multiple-tenant
                    filePath = UserManager.getSAInfo().getUserPropertiesFileName();
                } else {
                    Dump.out.error("returnFileUser=null;udid=" + udid);
                    Dump.out.error("Error<Mirror-GetFile>:" + udid);
                    resource.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
            } else {
                UserInfo userinfo = um.getUserInfo(user);
                if (userinfo == null) {
                    Dump.out.error("UserInfo=null;udid=" + udid);
                    Dump.out.error("Error<Mirror-GetFile>:" + udid);
                    resource.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
                filePath = userinfo.getUserPropertiesFileName();
            }
            file = new File(filePath);
        }
        SimpleFileLock lock = null;
        try {
            // The download runs under a lock keyed by the file path, and finally releases that
            // lock even if the transfer throws.
            lock = UserManager.faccess.waitLockEx(filePath);
            HttpUtil.downloaded(resource.getResponse(), file, file.getName(), MIME_TEXT);
        } finally {
            UserManager.faccess.unlock(lock);
        }
    }

    /**
     * Sends the properties file of the message named by boxno_msgno. Both the tenant's UserManager
     * and the user must exist, or 404 is sent.
     */
    protected static void returnFileUserMessageProperties(String udid, String tenant, String user, String boxno_msgno,
                                                          PrimaryGetDataBean resource)
            throws IOException {
        // When UserManager.RFS is set, the method returns before touching the response, so nothing
        // is sent.
        if (UserManager.RFS) {
            return;
        }
        UserManager um = PbxAdminBase.getUserManager(tenant);
        if (um == null) {
            Dump.out.error("UserManager=null;udid=" + udid);
            Dump.out.error("Error<Mirror-GetFile>:" + udid);
            resource.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        UserInfo userinfo = um.getUserInfo(user);
        if (userinfo == null) {
            Dump.out.error("UserInfo=null;udid=" + udid);
            Dump.out.error("Error<Mirror-GetFile>:" + udid);
            resource.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        File file = new File(userinfo.getMessagePropertiesFileName(boxno_msgno));
        HttpUtil.downloaded(resource.getResponse(), file, file.getName(), MIME_TEXT);
    }

    /**
     * Sends the message file itself as binary content, after the same RFS, tenant and user checks
     * as the properties variant.
     */
    protected static void returnFileUserMessage(String udid, String tenant, String user, String boxno_msgno,
                                                PrimaryGetDataBean resource)
            throws IOException {
        if (UserManager.RFS) {
            return;
        }
        UserManager um = PbxAdminBase.getUserManager(tenant);
        if (um == null) {
            Dump.out.error("UserManager=null;udid=" + udid);
            Dump.out.error("Error<Mirror-GetFile>:" + udid);
            resource.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        UserInfo userinfo = um.getUserInfo(user);
        if (userinfo == null) {
            Dump.out.error("UserInfo=null;udid=" + udid);
            Dump.out.error("Error<Mirror-GetFile>:" + udid);
            resource.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        File file = new File(userinfo.getMessageFileName(boxno_msgno));
        HttpUtil.downloaded(resource.getResponse(), file, file.getName(), MIME_AUDIO);
    }

    /**
     * Sends a named recording of the user, resolved by UserInfo.getRecordFileName. It has no RFS
     * check.
     */
    protected static void returnFileUserRec(String udid, String tenant, String user, String recName,
                                            PrimaryGetDataBean resource)
            throws IOException {
        UserManager um = PbxAdminBase.getUserManager(tenant);
        if (um == null) {
            Dump.out.error("UserManager=null;udid=" + udid);
            Dump.out.error("Error<Mirror-GetFile>:" + udid);
            resource.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        UserInfo userinfo = um.getUserInfo(user);
        if (userinfo == null) {
            Dump.out.error("UserInfo=null;udid=" + udid);
            Dump.out.error("Error<Mirror-GetFile>:" + udid);
            resource.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        File file = new File(userinfo.getRecordFileName(recName));
        HttpUtil.downloaded(resource.getResponse(), file, file.getName(), MIME_AUDIO);
    }

    /**
     * The UserManager lookup only confirms the tenant is known; the path itself comes from the
     * static getTenantPropertiesFileName.
     */
    protected static void returnFileTenant(String udid, String tenant, PrimaryGetDataBean resource)
            throws IOException {
        String filePath = null;
        UserManager um = PbxAdminBase.getUserManager(tenant);
        if (um == null) {
            Dump.out.error("UserManager=null;udid=" + udid);
            Dump.out.error("Error<Mirror-GetFile>:" + udid);
            resource.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        filePath = UserManager.getTenantPropertiesFileName(tenant);
        File file = new File(filePath);
        SimpleFileLock lock = null;
        try {
            lock = UserManager.faccess.waitLockEx(filePath);
            HttpUtil.downloaded(resource.getResponse(), file, file.getName(), MIME_TEXT);
        } finally {
            UserManager.faccess.unlock(lock);
        }
    }

    /**
     * Builds a text reply from one entry of the system custom guidance properties instead of
     * sending a file.
     */
    protected static void returnFileSystemPromptDescription(String udid, String tenant, String promptName,
                                                            PrimaryGetDataBean resource)
            throws IOException {
        Properties ps = null;
        OutputStream out = null;
        try {
            String path = UserManager.getSystemCustomGuidanceFileName();
            ps = UserManager.faccess.loadPropertiesNullIfNotExist(path);
            // A missing guidance file yields an empty Properties, so the reply is an empty body
            // rather than an error.
            if (ps == null) {
                ps = new Properties();
            }
            // For promptName "greet" and tenant "t1" the key is "_file.greet_t1". An absent key
            // gives "".
            byte[] b = ps.getProperty("_file." + promptName + "_" + tenant, "").getBytes(ENCODE);
            HttpServletResponse response = resource.getResponse();
            response.setContentType(MIME_TEXT);
            response.setHeader("Content-Disposition", "attachment; filename=" + "\"" + promptName + ".description" + "\"");
            // The length is the byte count after encoding, not the character count, so a character
            // that takes two UTF-8 bytes counts twice.
            response.setContentLength(b.length);
            out = resource.getOutputStream();
            out.write(b);
        } finally {
            IOUtil.flushAndClose(out);
        }
    }

    /**
     * Serves root/<tenant>/play/custom/<promptName>.ul under a path lock.
     */
    protected static void returnFileSystemPrompt(String udid, String tenant, String promptName,
                                                 PrimaryGetDataBean resource)
            throws IOException {
        String dir = Dirs.PBX_SETTING_ROOT + "/" + tenant + "/play/custom";
        String filePath = dir + "/" + promptName + ".ul";
        File file = new File(filePath);
        // The canonical path must fall under PBX_SETTING_ROOT, so a tenant or prompt name whose ..
        // parts climb out of the root is refused.
        if (!isWithin(new File(Dirs.PBX_SETTING_ROOT), file)) {
            Dump.out.error("Error<Mirror-GetFile>:" + udid);
            resource.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        SimpleFileLock lock = null;
        try {
            lock = UserManager.faccess.waitLockEx(filePath);
            HttpUtil.downloaded(resource.getResponse(), file, file.getName(), MIME_AUDIO);
        } finally {
            UserManager.faccess.unlock(lock);
        }
    }

    /**
     * Works like the system description, but reads the tenant's guidance file and keys the entry
     * by user instead of tenant.
     */
    protected static void returnFileTenantPromptDescription(String udid, String tenant, String user, String promptName,
                                                            PrimaryGetDataBean resource)
            throws IOException {
        // Use guidance file for description
        Properties ps = null;
        OutputStream out = null;
        try {
            String path = UserManager.getTenantCustomGuidanceFileName(tenant);
            ps = UserManager.faccess.loadPropertiesNullIfNotExist(path);
            if (ps == null) {
                ps = new Properties();
            }
            // For promptName "greet" and user "200" the key is "_file.greet_200".
            byte[] b = ps.getProperty("_file." + promptName + "_" + user, "").getBytes(ENCODE);
            HttpServletResponse response = resource.getResponse();
            response.setContentType(MIME_TEXT);
            response.setHeader("Content-Disposition", "attachment; filename=" + "\"" + promptName + ".description" + "\"");
            response.setContentLength(b.length);
            out = resource.getOutputStream();
            out.write(b);
        } finally {
            IOUtil.flushAndClose(out);
        }
    }

    protected static void returnFileTenantPrompt(String udid, String tenant, String user, String promptName,
                                                 PrimaryGetDataBean resource)
            throws IOException {
        // Tenant prompts sit under root/tenant/<tenant>/<user>/play/custom.
        String dir = Dirs.PBX_SETTING_ROOT + "/tenant/" + tenant + "/" + user + "/play/custom";
        String filePath = dir + "/" + promptName + ".ul";
        File file = new File(filePath);
        // The canonical file must stay under root/tenant, which refuses fields whose .. parts
        // climb above it.
        if (!isWithin(new File(Dirs.PBX_SETTING_ROOT + "/tenant"), file)) {
            Dump.out.error("Error<Mirror-GetFile>:" + udid);
            resource.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        SimpleFileLock lock = null;
        try {
            lock = UserManager.faccess.waitLockEx(filePath);
            HttpUtil.downloaded(resource.getResponse(), file, file.getName(), MIME_TEXT);
        } finally {
            UserManager.faccess.unlock(lock);
        }
    }

    /**
     * Requires a known tenant and user, then serves a .ul prompt from the user's play directory
     * without a path lock.
     */
    protected static void returnFileUserPrompt(String udid, String tenant, String user, String promptName,
                                               PrimaryGetDataBean resource)
            throws IOException {
        UserManager um = PbxAdminBase.getUserManager(tenant);
        if (um == null) {
            Dump.out.error("UserManager=null;udid=" + udid);
            Dump.out.error("Error<Mirror-GetFile>:" + udid);
            resource.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        UserInfo userinfo = um.getUserInfo(user);
        if (userinfo == null) {
            Dump.out.error("UserInfo=null;udid=" + udid);
            Dump.out.error("Error<Mirror-GetFile>:" + udid);
            resource.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        String dir = um.getUserDir(user) + "/play";
        File file = new File(dir + "/" + promptName + ".ul");
        // The check keeps promptName from leading outside the user's play directory.
        if (!isWithin(new File(dir), file)) {
            Dump.out.error("Error<Mirror-GetFile>:" + udid);
            resource.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        HttpUtil.downloaded(resource.getResponse(), file, file.getName(), MIME_AUDIO);
    }

    /**
     * Sends a user's .scd timer file from the switchtimer directory of the tenant's etc dir, or of
     * the single etc dir when TNT is not set.
     */
    protected static void returnFileUserTimer(String udid, String tenant, String user, PrimaryGetDataBean resource)
            throws IOException {
        String etc = null;
        if (UserManager.TNT) {
            // A tenant name must equal its own last path part and must not be "..". For example,
            // "a/b" has the last part "b" and is rejected.
            if (!tenant.equals(new File(tenant).getName()) || "..".equals(tenant)) {
                Dump.out.error("Error<Mirror-GetFile>:" + udid);
                resource.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            etc = UserManager.getEtcDir(tenant);
        } else {
            etc = UserManager.getEtcDir();
        }
        // The whole switchtimer directory shares one lock file, rather than the per-path faccess
        // lock the other handlers use.
        SimpleFileLock lock = new SimpleFileLock(new File(etc + "/switchtimer/" + UserInfo.LOCKFILENAME));
        try {
            // If the lock is not obtained within MAXTIME_USERLOCK, the method returns without
            // writing any response.
            if (!lock.tryLock(UserManager.MAXTIME_USERLOCK)) {
                return;
            }
            File file = new File(etc + "/switchtimer/" + user + ".scd");
            // The canonical file must stay inside switchtimer, so a user field with .. parts is
            // refused.
            if (!isWithin(new File(etc + "/switchtimer"), file)) {
                Dump.out.error("Error<Mirror-GetFile>:" + udid);
                resource.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            HttpUtil.downloaded(resource.getResponse(), file, file.getName(), MIME_TEXT);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends the .properties file of a note. The note is named either plainly or as tenant.note.
     */
    protected static void returnFileSystemNoteProperties(String udid, String noteName, PrimaryGetDataBean resource)
            throws IOException {
        String filePath = null;
        String encoded = null;

        String dir = "";
        String name = UserManager.SINGLE_TENANT;

        {
            String tenant = null;
            // A dotted name is split into tenant and note: "t1.memo" reads "memo" from t1's notes
            // dir. An undotted name uses the default notes dir.
            if (noteName.indexOf(".") != -1) {
                String[] names = StringUtil.separateToArray(noteName, ".");
                tenant = names[0];
                name = names[1];
                dir = UserManager.getNotesDir(tenant);
            } else {
                name = noteName;
                dir = UserManager.getNotesDir();
            }
            // Hidden notes keep their raw name on disk. Other names are encoded with
            // NoteUtils.FN_ENCODE, so the same encoding must be applied here to find them.
            if (false == name.startsWith(NoteUtils.HIDDEN_PREFIX)) {
                encoded = FileUtil.encodeFileName(name, NoteUtils.FN_ENCODE);
            } else {
                encoded = name;
            }
            filePath = dir + "/" + encoded + ".properties";
        }

        File file = new File(filePath);
        SimpleFileLock lock = null;
        try {
            lock = UserManager.faccess.waitLockEx(filePath);
            HttpUtil.downloaded(resource.getResponse(), file, file.getName(), MIME_TEXT);
        } finally {
            UserManager.faccess.unlock(lock);
        }
    }

    /**
     * Resolves the note name exactly as returnFileSystemNoteProperties does, but serves the .txt
     * body.
     */
    protected static void returnFileSystemNote(String udid, String noteName, PrimaryGetDataBean resource)
            throws IOException {
        String filePath = null;
        String encoded = null;

        String dir = "";
        String name = UserManager.SINGLE_TENANT;

        {
            String tenant = null;
            if (noteName.indexOf(".") != -1) {
                String[] names = StringUtil.separateToArray(noteName, ".");
                tenant = names[0];
                name = names[1];
                dir = UserManager.getNotesDir(tenant);
            } else {
                name = noteName;
                dir = UserManager.getNotesDir();
            }
            if (false == name.startsWith(NoteUtils.HIDDEN_PREFIX)) {
                encoded = FileUtil.encodeFileName(name, NoteUtils.FN_ENCODE);
            } else {
                encoded = name;
            }
            filePath = dir + "/" + encoded + ".txt";
        }

        File file = new File(filePath);
        SimpleFileLock lock = null;
        try {
            lock = UserManager.faccess.waitLockEx(filePath);
            HttpUtil.downloaded(resource.getResponse(), file, file.getName(), MIME_TEXT);
        } finally {
            UserManager.faccess.unlock(lock);
        }
    }

    /**
     * Takes no fields from the id: sends the phone type properties file under its path lock.
     */
    protected static void returnPhoneType(String udid, PrimaryGetDataBean resource) throws IOException {
        File file = null;
        String filePath = null;
        {
            filePath = UserManager.getPhoneTypePropertiesFileName();
            file = new File(filePath);
        }
        SimpleFileLock lock = null;
        try {
            lock = UserManager.faccess.waitLockEx(filePath);
            HttpUtil.downloaded(resource.getResponse(), file, file.getName(), MIME_TEXT);
        } finally {
            UserManager.faccess.unlock(lock);
        }
    }

    /**
     * Sends a named file from an etc directory. fsEncoded selects the single-tenant etc dir when
     * it equals SINGLE_TENANT, and otherwise the etc dir of that tenant.
     */
    protected static void returnEtcFile(String udid, String fsEncoded, String fileName,
                                        PrimaryGetDataBean resource)
            throws IOException {
        String filePath = null;

        String dir = "";

        {
            String tenant = null;
            if (UserManager.SINGLE_TENANT.equals(fsEncoded)) {
                tenant = null;
                dir = UserManager.getEtcDir();
            } else {
                tenant = fsEncoded;
                // Tenant names get the same check as in returnFileUserTimer: no path parts and not
                // "..".
                if (!fsEncoded.equals(new File(fsEncoded).getName()) || "..".equals(fsEncoded)) {
                    Dump.out.error("Error<Mirror-GetFile>:" + udid);
                    resource.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
                dir = UserManager.getEtcDir(tenant);
            }
            filePath = dir + "/" + fileName;
        }

        File file = new File(filePath);
        // A file is refused when its canonical path lies outside both the global etc dir and the
        // selected dir.
        if (!isWithin(new File(UserManager.getEtcDir()), file) && !isWithin(new File(dir), file)) {
            Dump.out.error("Error<Mirror-GetFile>:" + udid);
            resource.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // The file must also lie under the selected dir itself, so a tenant request cannot reach
        // files outside its own etc dir.
        if (!isWithin(new File(dir), file)) {
            Dump.out.error("Error<Mirror-GetFile>:" + udid);
            resource.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        SimpleFileLock lock = null;
        try {
            lock = UserManager.faccess.waitLockEx(filePath);
            HttpUtil.downloaded(resource.getResponse(), file, file.getName(), MIME_AUDIO);
        } finally {
            UserManager.faccess.unlock(lock);
        }
    }

    /**
     * Compares canonical paths, so "." and ".." parts and symbolic links are resolved before the
     * prefix test.
     */
    private static boolean isWithin(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        // The trailing separator keeps a sibling such as /a/bc from matching base /a/b. The base
        // itself, /a/b, also fails, because it does not start with /a/b/.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return path.startsWith(basePath);
    }

    /**
     * Delegates to PbxRoute.downloadSettings, which gets the response, the name and the extension.
     */
    protected static void returnFileArs(String udid, String name, String ext, PrimaryGetDataBean resource)
            throws IOException {
        OutputStream out = null;
        try {
            PbxRoute.downloadSettings(resource.getResponse(), name, ext);
        } finally {
            IOUtil.flushAndClose(out);
        }
    }

}
