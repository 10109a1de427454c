/*
 * Serves the IVR flow designer's requests. The "action" parameter selects a handler that reads or
 * writes flows and module templates kept as notes through NoteUtils, manages icon files under the
 * tenant images folder, or builds and reads a zip bundle. The constructor calls initStatic, and a
 * static flag limits its one-time cleanup of stored templates to the first call. Export writes the
 * template, then flows, then icons into the zip. Import reads those entries back, merging
 * templates and saving icons through saveIcon, which may give an icon a suffixed name. Icon paths
 * are checked with isInFolder against the canonical folder path before they are used.
 */
package com.galvetix.pbxadmin.brivrserver;

import com.galvetix.pbx.common.NoteUtils;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.vm.designer.BrIvrCategoryDefine;
import com.galvetix.pbx.vm.designer.BrIvrFlow;
import com.galvetix.pbx.vm.designer.BrIvrFlowList;
import com.galvetix.pbx.vm.designer.BrIvrModuleDefine;
import com.galvetix.pbx.vm.designer.BrIvrModuleTemplates;
import com.galvetix.pbx.vm.designer.FlowRunner;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.util.FileUtil;
import com.galvetix.util.HttpUtil;
import com.galvetix.util.IOUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;
import com.galvetix.web.FileData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

@SuppressWarnings("unchecked")
public class PbxIvrDesigner extends PbxAdminBase {

    /**
     * Set under the class lock in initStatic, so the template cleanup runs at most once even
     * though every instance calls initStatic.
     */
    static public boolean bInitIvr = false;

    /**
     * Relative folder appended to both the tenant etc dir and the common dir, and also used in
     * update notifications and in the export icon paths.
     */
    static public String FOLDER_IMAGES = "ivr/images";

    /**
     * Charset name passed to getBytes and to the zip entry reader, so all response bodies and
     * imported text are treated as UTF-8.
     */
    static public String JSON_ENCODE = "UTF8";

    static public String JSON_CONTENT_TYPE = "text/plain";

    static public String LABEL_CONTENT_TYPE = "text/plain";

    /**
     * Sent as the download name in the Content-Disposition header by export.
     */
    static public String EXPORT_FILENAME = "export.bivr";

    static public String EXPORT_CONTENTTYPE = "application/octet-stream";

    ///////////////////////////////////////////
    //
    // servlet
    //
    ///////////////////////////////////////////

    public PbxIvrDesigner() {
        super();
        // Called on every construction; only the first call does any work because of bInitIvr.
        initStatic();
    }

    /**
     * Matches the action name exactly, with case. An unknown or missing action falls through to
     * false without writing a response body.
     */
    protected boolean exec() throws IOException {
        String action = getParam("action");

        if ("UploadIcon".equals(action)) {
            return uploadIcon();
        } else if ("GetFlowData".equals(action)) {
            return getFlowData();
        } else if ("DeleteFlowData".equals(action)) {
            return deleteFlowData();
        } else if ("GetFlowDataNameList".equals(action)) {
            return getFlowDataNameList();
        } else if ("GetModuleTemplateData".equals(action)) {
            return getModuleTemplateData();
        } else if ("AddFlowData".equals(action)) {
            return addFlowData();
        } else if ("SaveFlowData".equals(action)) {
            return saveFlowData();
        } else if ("SaveModuleTemplateData".equals(action)) {
            return saveModuleTemplateData();
        } else if ("DownloadLabels".equals(action)) {
            return downloadLabels();
        } else if ("DownloadIcon".equals(action)) {
            return downloadIcon();
        } else if ("GetIconList".equals(action)) {
            return getIconList();
        } else if ("DeleteIcons".equals(action)) {
            return deleteIcons();
        } else if ("DownloadExportFile".equals(action)) {
            return export();
        } else if ("UploadImportFile".equals(action)) {
            return importFile();
        }

        return false;
    }

    ///////////////////////////////////////////
    //
    // methods
    //
    ///////////////////////////////////////////

    //------------------------------------------------------------------------------------------------
    //DeleteIcons

    public boolean deleteIcons()
            throws IOException {
        // Expects newline-separated icon file names relative to the tenant images folder.
        String icons = getParam("icons");
        String[] splitIcons = StringUtil.separateToArrayWithTrim(icons, '\n');

        // The trailing slash means each name is appended as a child path, and isInFolder then
        // rejects any name that resolves outside this folder, such as one containing "..".
        String tenantImagesDir =
                UserManager.getEtcDir() + "/" + FOLDER_IMAGES + "/";
        File targetFile;
        for (int i = 0; i < splitIcons.length; i++) {
            String targetPath = tenantImagesDir + splitIcons[i];
            targetFile = new File(targetPath);
            if (!isInFolder(targetFile, tenantImagesDir)) {
                continue;
            }
            // The result of delete is not checked, so the notification below is sent whether or
            // not a file was removed.
            targetFile.delete();
            // Notify delete action
            UserManager.updatedNotify("d-fs,-," + FOLDER_IMAGES + "/" + splitIcons[i]);
        }

        return false;
    }

    //------------------------------------------------------------------------------------------------
    //GetIconList

    public boolean getIconList()
            throws IOException {
        // List the file names under the tenant and common image folders
        String[] etcFiles =
                new File(UserManager.getEtcDir() + "/" + FOLDER_IMAGES).list();
        // Writes plain file names joined by CRLF, tenant names first and then common names, with
        // no separator before the first or after the last.
        OutputStream out = getOutputStream();
        getResponse().setContentType(JSON_CONTENT_TYPE);

        int exportCount = 0;
        // File.list returns null when the folder is missing or cannot be read, in which case that
        // folder adds nothing.
        if (etcFiles != null) {
            for (int i = 0; i < etcFiles.length; i++) {
                // skip names starting with @
                if (!etcFiles[i].startsWith("@")) {
                    if (exportCount != 0) {
                        out.write("\r\n".getBytes(JSON_ENCODE));
                    }
                    out.write(etcFiles[i].getBytes(JSON_ENCODE));
                    exportCount++;
                }
            }
        }
        // Common names are listed without the "@" filter.
        String[] commonFiles =
                new File(UserManager.getCommonDir() + "/" + FOLDER_IMAGES).list();
        if (commonFiles != null) {
            for (int i = 0; i < commonFiles.length; i++) {
                if (exportCount != 0) {
                    out.write("\r\n".getBytes(JSON_ENCODE));
                }
                out.write(commonFiles[i].getBytes(JSON_ENCODE));
                exportCount++;
            }
        }

        return false;
    }

    //------------------------------------------------------------------------------------------------
    //DownloadIcon

    /**
     * Returns the image content type for a file name.
     *
     * @param fn the name of the image file.
     */
    synchronized static public String getContentType(String fn) {
        // Suffixes are matched with case, so "logo.PNG" and any unknown suffix both fall through
        // to the image/gif default.
        if (fn.endsWith(".jpeg") || fn.endsWith(".jpg")) {
            return "image/jpeg";
        } else if (fn.endsWith(".gif")) {
            return "image/gif";
        } else if (fn.endsWith(".png")) {
            return "image/png";
        } else if (fn.endsWith(".bmp")) {
            return "image/bmp";
        } else if (fn.endsWith(".tiff")) {
            return "image/tiff";
        } else if (fn.endsWith(".ico")) {
            return "image/vnd.microsoft.icon";
        } else if (fn.endsWith(".eps")) {
            return "image/eps";
        }

        // default
        return "image/gif";
    }

    /**
     * Reads the stored module templates and renames any category whose name, or any module whose
     * type, clashes with the basic category from FlowRunner. The result is written back.
     */
    public static void initStatic() {
        // Rename stored categories and module types that collide with the basic category

        synchronized (PbxIvrDesigner.class) {
            if (bInitIvr) {
                return;
            }
            // The flag is set before the note is read, so a missing or unparsable note is not
            // retried by later instances.
            bInitIvr = true;
        }

        boolean b = NoteUtils.exists("@ivr_module_template");
        if (false == b) {
            return;
        }

        // read @ivr_module_template
        String jsonData = NoteUtils.read("@ivr_module_template");
        if (jsonData == null) {
            return;
        }
        jsonData = jsonData.trim();

        // A parse failure, including a ClassCastException when the JSON is not an object, is
        // logged and leaves tmps null so nothing is written.
        BrIvrModuleTemplates tmps = null;
        try {
            tmps = BrIvrModuleTemplates.fromJsonObject(
                    (JSONObject) JSONValue.parse(jsonData));
        } catch (Exception ex) {
            Dump.out.error("", ex);
        }
        if (tmps == null) {
            return;
        }

        // Holds the single basic category whose names act as reserved; the stored categories are
        // renamed in place against it.
        ArrayList curCategoryNamesList = new ArrayList();
        curCategoryNamesList.add(FlowRunner.getBasicCategory());
        renameDuplicatedCategoryAndModuleTelplateName(
                curCategoryNamesList, tmps.categoryList);

        // save new @ivr_module_template
        jsonData = tmps.toJsonObject().toJSONString();
        // Written back even if no name changed.
        NoteUtils.write("@ivr_module_template", jsonData);

    }

    public boolean downloadIcon()
            throws IOException {
        String iconName = getParam("icon");

        String path = null;
        String imagesDir = null;

        // A name starting with "@" selects the common images folder; the full name, "@" included,
        // is used as the file name there.
        if (iconName.startsWith("@")) {
            imagesDir = UserManager.getCommonDir() + "/" + FOLDER_IMAGES;
        } else {
            imagesDir = UserManager.getEtcDir() + "/" + FOLDER_IMAGES;
        }
        path = imagesDir + "/" + iconName;

        File f = new File(path);
        // Rejects any name whose canonical path is not strictly inside the chosen folder,
        // answering 404 instead of serving the file.
        if (!isInFolder(f, imagesDir)) {
            getResponse().sendError(HttpServletResponse.SC_NOT_FOUND);
            return false;
        }

        String ctype = getContentType(iconName);
        HttpUtil.downloaded(getResponse(), f, iconName, ctype);

        return false;
    }

    //------------------------------------------------------------------------------------------------
    //DownloadLabels

    /**
     * Returns the IVR labels file for the current language.
     *
     * @throws IOException
     */
    public boolean downloadLabels()
            throws IOException {
        // The label file path comes from UserManager for the inherited slang language value.
        String ivrDir = UserManager.getIvrLabelFile(slang);

        FileInputStream fin = null;
        try {
            getResponse().setContentType(LABEL_CONTENT_TYPE);
            fin = new FileInputStream(ivrDir);
            IOUtil.inToOut(fin, getResponse().getOutputStream());
        } finally {
            // Closed in finally so the input file is released even when copying to the response
            // fails.
            IOUtil.close(fin);
        }

        return false;
    }

    protected boolean saveModuleTemplateData()
            throws IOException {
        // The posted text is stored as is; it is parsed only when read back by
        // getModuleTemplateData, initStatic, export or an import merge.
        String data = getParam("data");
        if (false == NoteUtils.exists("@ivr_module_template")) {
            NoteUtils.create("@ivr_module_template");
        }

        NoteUtils.write("@ivr_module_template", data);
        getResponse().setContentType(JSON_CONTENT_TYPE);
        getWriter().println("OK");
        return false;
    }

    protected boolean addFlowData()
            throws IOException {
        // The "data" parameter is a flow name, mapped to its note name by BrIvrFlow.toNoteName.
        String newName = getParam("data");
        String noteName = BrIvrFlow.toNoteName(newName);

        // A duplicate is reported in the body text with the normal status, so the client must
        // check for "OK".
        if (NoteUtils.exists(noteName)) {
            getResponse().setContentType(JSON_CONTENT_TYPE);
            getWriter().println("Error: Flow already exists.");
            return false;
        }

        // The note is created empty; readBrIvrFlow turns an empty note into a blank flow carrying
        // the requested name.
        NoteUtils.create(noteName);

        getResponse().setContentType(JSON_CONTENT_TYPE);
        getWriter().println("OK");

        return false;

    }

    protected boolean saveFlowData()
            throws IOException {
        String data = getParam("data");

        // Expects a JSON flow list; each flow is stored in its own note keyed by the flow's name,
        // overwriting any earlier content.
        JSONObject jobj = (JSONObject) JSONValue.parse(data);

        for (BrIvrFlow flow : (ArrayList<BrIvrFlow>) BrIvrFlowList.fromJsonObject(jobj).flows) {
            String noteName = BrIvrFlow.toNoteName(flow.name);

            if (false == NoteUtils.exists(noteName)) {
                NoteUtils.create(noteName);
            }

            String jsonData = flow.toJsonObject().toJSONString();

            NoteUtils.write(noteName, jsonData);
        }

        getResponse().setContentType(JSON_CONTENT_TYPE);
        getWriter().println("OK");

        return false;
    }

    protected boolean getModuleTemplateData()
            throws IOException {
        // Stays empty when the note is missing or reads as null, which leads to an empty template
        // set below.
        String tmp = "";

        if (NoteUtils.exists("@ivr_module_template")) {
            tmp = NoteUtils.read("@ivr_module_template");
            if (tmp == null) {
                tmp = "";
            }
        }

        BrIvrModuleTemplates tmps = null;
        // Parse errors are logged and also fall back to an empty template set, so the client still
        // receives valid JSON.
        try {
            if (tmp.length() > 0) {
                tmps = BrIvrModuleTemplates.fromJsonObject(
                        (JSONObject) JSONValue.parse(tmp));
            }
        } catch (Exception ex) {
            Dump.out.error("", ex);
        }

        if (tmps == null) {
            tmps = new BrIvrModuleTemplates();
        }

        // The basic category is put first only in this response; it is never written to the note,
        // and initStatic renames stored entries that would clash with it.
        tmps.categoryList.add(0, FlowRunner.getBasicCategory());

        String jsonData = tmps.toJsonObject().toJSONString();
        getResponse().setContentType(JSON_CONTENT_TYPE);
        OutputStream out = getOutputStream();
        out.write(jsonData.getBytes(JSON_ENCODE));

        return false;
    }

    //getFlowDataNameList
    protected boolean getFlowDataNameList()
            throws IOException {
        // Takes every note name for the single tenant and keeps those that are flow notes.
        String[] names = NoteUtils.getNameList(UserManager.SINGLE_TENANT, true);
        OutputStream out = getOutputStream();
        getResponse().setContentType(JSON_CONTENT_TYPE);

        int exportCount = 0;
        for (int i = 0; i < names.length; i++) {
            if (names[i].startsWith("@ivr_flow_")) {
                // The part after "@ivr_flow_" is passed through FileUtil.decodeFileName with UTF8
                // to obtain the flow name shown to the client.
                String name = FileUtil.decodeFileName(
                        names[i].substring("@ivr_flow_".length()), "UTF8");

                // skip names starting with @
                if (!name.startsWith("@")) {
                    // exportCount is only a 0/1 flag here, used to put CRLF between names and not
                    // before the first one.
                    if (exportCount == 1) {
                        out.write("\r\n".getBytes(JSON_ENCODE));
                    }
                    out.write(name.getBytes(JSON_ENCODE));
                    exportCount = 1;
                }
            }
        }

        return false;
    }

    //DeleteFlowData
    protected boolean deleteFlowData()
            throws IOException {
        String data = getParam("data");
        // Newline-separated flow names; each is mapped to its note name and deleted.
        String[] arr = StringUtil.separateToArrayWithTrim(data, '\n');

        for (int i = 0; i < arr.length; i++) {
            NoteUtils.delete(BrIvrFlow.toNoteName(arr[i]));
        }

        // show list
        return getFlowDataNameList();
    }

    //GetFlowData
    protected boolean getFlowData()
            throws IOException {
        String data = getParam("data");
        // Newline-separated flow names to load into one flow list.
        String[] arr = StringUtil.separateToArrayWithTrim(data, '\n');

        BrIvrFlowList flowDu = new BrIvrFlowList();

        for (int i = 0; i < arr.length; i++) {
            // A missing or empty note still yields a blank flow with that name; only a note that
            // fails to parse returns null and is left out.
            BrIvrFlow flow = readBrIvrFlow(arr[i]);
            if (flow != null) {
                flowDu.flows.add(flow);
            }
        }
        String jsonData = flowDu.toJsonObject().toJSONString();
        getResponse().setContentType(JSON_CONTENT_TYPE);
        OutputStream out = getOutputStream();
        out.write(jsonData.getBytes(JSON_ENCODE));

        return false;
    }

    /**
     * Inserts suffix before the first separator found after the last '/'. For example,
     * addSuffix("a/b.c.png", "_1", ".") finds the '.' at index 3 and gives "a/b_1.c.png". With no
     * separator, as in "icon", the result is "icon_1".
     */
    public static String addSuffix(
            String fn, String suffix, String seperator) {
        int idx = fn.indexOf(seperator, fn.lastIndexOf('/') + 1);
        if (idx < 0) {
            return fn + suffix;
        }

        return fn.substring(0, idx) + suffix + fn.substring(idx);
    }

    /**
     * Moves srcFile into the tenant images folder and returns the name it was stored under, which
     * may carry a "_n" suffix, or null when the name is refused or the move fails.
     */
    protected String saveIcon(
            String dstFileName, File srcFile,
            boolean overwrite) {
        String dstpath = UserManager.getEtcDir() + "/" + FOLDER_IMAGES + "/" + dstFileName;

        // names starting with @ are reserved for the common image folder
        if (dstFileName.startsWith("@")) {
            return null;
        }

        File dstFile = new File(dstpath);
        // Rejects names that resolve outside the tenant images folder, for example through "..".
        if (!isInFolder(dstFile, UserManager.getEtcDir() + "/" + FOLDER_IMAGES)) {
            return null;
        }
        File parent = dstFile.getParentFile();
        // Stays 0 when the original name is used; otherwise it is the suffix number added to the
        // stored name.
        int i = 0;
        // When the parent folder is missing it is created, and then no clash check is needed
        // because the target cannot exist yet.
        if (!parent.isDirectory()) {
            parent.mkdirs();
        } else if (dstFile.exists()) {
            if (overwrite) {
                dstFile.delete();
            } else if (FileUtil.isIdentical(srcFile, dstFile)) {
                srcFile.delete();
                return dstFileName;
            } else {
                // Probes name_1, name_2 and so on. Identical content is reused, and the first free
                // name is taken. For example, if logo.png and logo_1.png both exist with other
                // content and logo_2.png is free, the icon is stored as logo_2.png.
                i = 1;
                do {
                    File newFile = new File(
                            addSuffix(dstpath, "_" + i, "."));
                    if (newFile.exists()) {
                        if (newFile.isFile() &&
                                FileUtil.isIdentical(srcFile, newFile)) {
                            srcFile.delete();

                            return addSuffix(dstFileName, "_" + i, ".");
                        }
                    } else {
                        dstFile = newFile;
                        break;
                    }
                    i++;
                } while (true);
            }
        }

        // renameTo moves the file; on failure the error is logged and the source is left for the
        // caller to remove.
        if (!srcFile.renameTo(dstFile)) {
            Dump.out.error("PbxIvrDesigner.saveIcon(). Could not rename a file. src:" + srcFile.getAbsolutePath() + "; dst:" + dstFile.getAbsolutePath());
            return null;
        }

        // Notify modify action
        UserManager.updatedNotify("u-fs,-," + FOLDER_IMAGES + "/"
                + (i == 0 ? dstFileName : addSuffix(dstFileName, "_" + i, ".")));

        if (i == 0) {
            return dstFileName;
        }
        return addSuffix(dstFileName, "_" + i, ".");
    }

    protected boolean uploadIcon()
            throws IOException {
        FileData fd = getFileDataParam("uploadfile");
        File imgFile = fd.getFile();
        try {
            // Backslashes in the uploaded name become '/', so such a name is stored as a path
            // below the images folder, and saveIcon creates the parent folders.
            String dstFileName = StringUtil.replace(fd.getFileName(), "\\", "/");
            // Uploads always overwrite an existing icon of the same name; the returned name is not
            // used.
            saveIcon(dstFileName, imgFile, true);
        } finally {
            // always delete
            try {
                // After a successful move the temp file is gone, so this only removes it when
                // saveIcon refused or failed.
                imgFile.delete();
            } catch (Exception ignoreEx) {
            }
        }

        return false;
    }

    protected boolean export()
            throws IOException {
        // read the newline separated template and flow lists from the parameters

        String templates = getParam("Template", "");
        String[] ts = null;
        if (templates.length() > 0) {
            ts = StringUtil.separateToArrayWithTrim(templates, '\n');
        } else {
            ts = StringUtil.EMPTY_STR_ARRAY;
        }

        String flows = getParam("Flow", "");
        String[] fs = null;
        if (flows.length() > 0) {
            fs = StringUtil.separateToArrayWithTrim(flows, '\n');
        } else {
            fs = StringUtil.EMPTY_STR_ARRAY;
        }

        String moduleData = "";

        if (NoteUtils.exists("@ivr_module_template")) {
            moduleData = NoteUtils.read("@ivr_module_template");
            if (moduleData == null) {
                moduleData = "";
            }
        }

        BrIvrModuleTemplates filteredTmp = null;
        ArrayList iconFileNames = new ArrayList();

        // With no stored template, moduleData stays empty and exportSub writes no template entry.
        if (moduleData.length() > 0) {
            BrIvrModuleTemplates tmps = BrIvrModuleTemplates.fromJsonObject(
                    (JSONObject) JSONValue.parse(moduleData));

            filteredTmp = new BrIvrModuleTemplates();

            // Keeps only modules whose type is in ts, under new categories with the same names;
            // categories with no chosen module are left out.
            for (int i = 0; i < tmps.categoryList.size(); i++) {
                BrIvrCategoryDefine catDu = (BrIvrCategoryDefine)
                        tmps.categoryList.get(i);
                BrIvrCategoryDefine curCat = null;
                for (int j = 0; j < catDu.moduleList.size(); j++) {
                    BrIvrModuleDefine moduleDu = (BrIvrModuleDefine)
                            catDu.moduleList.get(j);
                    if (Util.getArrayIndexOf(ts, moduleDu.type) >= 0) {
                        if (curCat == null) {
                            curCat = new BrIvrCategoryDefine();
                            curCat.name = catDu.name;

                            filteredTmp.categoryList.add(curCat);
                        }
                        curCat.moduleList.add(moduleDu);
                        // Each icon name is collected once; "@" icons live in the common folder
                        // and are not bundled.
                        if (!moduleDu.iconFile.startsWith("@") &&
                                !iconFileNames.contains(moduleDu.iconFile)) {
                            iconFileNames.add(moduleDu.iconFile);
                        }
                    }
                }
            }
            moduleData = filteredTmp.toJsonObject().toJSONString();
        }

        HttpServletResponse cf_response = getResponse();
        cf_response.setContentType(EXPORT_CONTENTTYPE);
        cf_response.setHeader("Content-Disposition",
                "attachment; filename=\"" + EXPORT_FILENAME + "\"");

        OutputStream contentOut = cf_response.getOutputStream();
        // Streams the zip straight into the servlet response.
        exportSub(contentOut, moduleData, fs, iconFileNames);

        return false;
    }

    /**
     * Rewrites the icon file of every module in every category whose icon equals org, so templates
     * follow an icon that was stored under a new name.
     */
    public static void changeIconName(
            BrIvrModuleTemplates filteredTmp, String org, String dst) {
        for (int i = 0; i < filteredTmp.categoryList.size(); i++) {
            BrIvrCategoryDefine catDu = (BrIvrCategoryDefine)
                    filteredTmp.categoryList.get(i);
            for (int j = 0; j < catDu.moduleList.size(); j++) {
                BrIvrModuleDefine moduleDu = (BrIvrModuleDefine)
                        catDu.moduleList.get(j);
                if (org.equals(moduleDu.iconFile)) {
                    moduleDu.iconFile = dst;
                }
            }
        }
    }

    protected boolean importFile()
            throws IOException {
        // 0 keeps existing flows and templates, 1 replaces them, and any other value stores
        // clashing items under new names; 0 is the fallback passed to toInt.
        int type = StringUtil.toInt(getParam("Type"), 0);

        FileData fd = getFileDataParam("uploadfile");

        ZipInputStream zis = null;
        FileInputStream fis = null;
        File uploadFile = fd.getFile();
        BrIvrModuleTemplates mergedTemplate = null;

        try {
            fis = new FileInputStream(uploadFile);
            zis = new ZipInputStream(fis);

            ZipEntry zipEntry = null;

            // Entries are handled in zip order, which matters for icon renaming below.
            while ((zipEntry = zis.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {
                    continue;
                }

                String fn = zipEntry.getName();
                // The note name is the text between "flows/" and the last four characters; the
                // length check requires more than the ten characters of "flows/" plus ".txt". For
                // example, "flows/@ivr_flow_main.txt" gives "@ivr_flow_main".
                if (fn.startsWith("flows/") && fn.length() > 10) {
                    String note = fn.substring("flows/".length(),
                            fn.length() - ".txt".length());
                    String data = IOUtil.readFromInputStreamUntilEOF(
                            zis, JSON_ENCODE);

                    // The entry data is already read before this check, so skipping with continue
                    // leaves the stream at the next entry.
                    if (type == 0) {
                        // keep existing
                        if (NoteUtils.exists(note)) {
                            // skip
                            continue;
                        }
                    } else if (type == 1) {
                        // replace
                    } else {
                        // rename if exists
                        if (NoteUtils.exists(note)) {
                            // Finds the first free note name by trying note_1, note_2 and so on,
                            // then rewrites the flow's name from the new note name so the two
                            // agree.
                            int i = 1;
                            while (NoteUtils.exists(note + "_" + i)) {
                                i++;
                            }
                            note += "_" + i;
                            JSONObject jobj = (JSONObject) JSONValue.parse(data);
                            BrIvrFlow flow = BrIvrFlow.fromJsonObject(jobj);
                            flow.name = FileUtil.decodeFileName(note.substring("@ivr_flow_".length()),
                                    "UTF8");
                            data = flow.toJsonObject().toJSONString();
                        }
                    }

                    NoteUtils.save(note, "", (short) 0, data);
                } else if (fn.startsWith("images/")) {
                    // The rest of the path after "images/" is used as the icon name, subfolders
                    // included.
                    String iconName = fn.substring("images/".length());

                    // names starting with @ are reserved for the common image folder
                    if (iconName.startsWith("@")) {
                        continue;
                    }

                    // The entry is first copied to a temp file because saveIcon works by moving a
                    // file.
                    File imgFile = File.createTempFile("ivricon", ".img",
                            UserManager.getTempDir());
                    FileOutputStream fout = null;

                    try {
                        fout = new FileOutputStream(imgFile);

                        IOUtil.inToOut(zis, fout);
                        fout.close();

                        // With overwrite off, an identical existing icon is reused and a different
                        // one gets a "_n" name.
                        String newIconName = saveIcon(iconName, imgFile, false);
                        // saveIcon returns the very String it was given when the name is
                        // unchanged, so the reference test detects a suffixed name. Templates are
                        // renamed only when the template entry came earlier in the zip, which is
                        // the order exportSub writes.
                        if (newIconName != null && newIconName != iconName && mergedTemplate != null) {
                            changeIconName(mergedTemplate, iconName, newIconName);
                        }

                    } catch (Exception e) {
                        Dump.out.error("", e);
                    } finally {
                        IOUtil.flushAndClose(fout);
                    }
                } else if ("@ivr_module_template".equals(
                        StringUtil.removeBack(fn, ".txt"))) {
                    // merge template
                    String data = IOUtil.readFromInputStreamUntilEOF(
                            zis,
                            JSON_ENCODE);
                    // Merged against the stored template now, so later icon entries can rename
                    // icons in it; it is saved after the loop.
                    mergedTemplate = readAndMergeModuleTemplates(data, type);
                }
            }

            // Written only when the zip held a non-empty template entry.
            if (mergedTemplate != null) {
                NoteUtils.save("@ivr_module_template", "",
                        (short) 0,
                        mergedTemplate.toJsonObject().toJSONString());
            }
        } finally {
            // The streams are closed and the uploaded file removed even when reading fails; "OK"
            // is sent only when no exception escaped.
            IOUtil.close(fis);
            IOUtil.close(zis);
            if (uploadFile.exists()) {
                uploadFile.delete();
            }
        }

        getResponse().setContentType(JSON_CONTENT_TYPE);
        getWriter().println("OK");

        return false;
    }

    /**
     * Merges the imported template data into the stored templates.
     * Type 1 replaces modules with the same type, type 2 renames them,
     * any other type keeps the stored ones.
     */
    protected BrIvrModuleTemplates readAndMergeModuleTemplates(
            String data, int type) {
        // An empty template entry returns null, and importFile then saves no template.
        if (data.length() == 0) {
            return null;
        }

        // read old data

        String tmp = "";
        if (NoteUtils.exists("@ivr_module_template")) {
            tmp = NoteUtils.read("@ivr_module_template");
            if (tmp == null) {
                tmp = "";
            }
        }

        BrIvrModuleTemplates tmps = null;
        // Parse errors in the stored or imported data are not caught here and end the import.
        if (tmp.length() > 0) {
            tmps = BrIvrModuleTemplates.fromJsonObject(
                    (JSONObject) JSONValue.parse(tmp));
        }
        if (tmps == null) {
            tmps = new BrIvrModuleTemplates();
        }

        // read new data
        BrIvrModuleTemplates newTmps = BrIvrModuleTemplates.fromJsonObject(
                (JSONObject) JSONValue.parse(data));

        for (int i = 0; i < newTmps.categoryList.size(); i++) {
            BrIvrCategoryDefine cat = (BrIvrCategoryDefine)
                    newTmps.categoryList.get(i);

            for (int j = 0; j < cat.moduleList.size(); j++) {
                BrIvrModuleDefine mod = (BrIvrModuleDefine) cat.moduleList.get(j);

                // duplicated ?
                if (existModuleName(tmps, mod.type, type == 1)) {
                    if (type == 2) {
                        // generate names
                        int idx = 1;
                        while (existModuleName(tmps,
                                mod.type + "_" + idx, false)) {
                            idx++;
                        }
                        mod.type = mod.type + "_" + idx;
                    } else {
                        // skip this module because old tmps has already this name
                        continue;
                    }
                }

                // append here
                BrIvrCategoryDefine curCat = findCategory(tmps, cat.name);
                if (curCat == null) {
                    curCat = new BrIvrCategoryDefine();
                    curCat.name = cat.name;

                    tmps.categoryList.add(curCat);
                }

                // append module info
                curCat.moduleList.add(mod);
            }
        }

        return tmps;
    }

    /**
     * Returns the first category whose name matches exactly, or null.
     */
    public static BrIvrCategoryDefine findCategory(
            BrIvrModuleTemplates tmps, String category) {
        for (int i = 0; i < tmps.categoryList.size(); i++) {
            BrIvrCategoryDefine catDu = (BrIvrCategoryDefine)
                    tmps.categoryList.get(i);
            if (catDu.name.equals(category)) {
                return catDu;
            }
        }

        return null;
    }

    /**
     * Searches every category for the first module of modtype. With bRemove it deletes that module
     * and reports false, so with bRemove the result is always false; true means found and kept.
     */
    public static boolean existModuleName(
            BrIvrModuleTemplates tmps, String modtype, boolean bRemove) {
        for (int i = 0; i < tmps.categoryList.size(); i++) {
            BrIvrCategoryDefine catDu = (BrIvrCategoryDefine)
                    tmps.categoryList.get(i);

            for (int j = 0; j < catDu.moduleList.size(); j++) {
                BrIvrModuleDefine moduleDu = (BrIvrModuleDefine)
                        catDu.moduleList.get(j);
                if (moduleDu.type.equals(modtype)) {
                    if (bRemove) {
                        // a removed module no longer exists
                        catDu.moduleList.remove(j);
                        return false;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Canonical paths resolve "." and ".." as well as links. Adding the separator means the folder
     * itself, or a sibling such as "images2", does not count as inside. A failure to resolve a
     * path counts as outside.
     */
    private static boolean isInFolder(File f, String folder) {
        try {
            String base = new File(folder).getCanonicalPath();
            String path = f.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Maps a flow name to its note. A missing or empty note gives a new flow with that name, and a
     * note that fails to parse is logged and gives null.
     */
    private BrIvrFlow readBrIvrFlow(String data) {
        String jsonData = NoteUtils.read(BrIvrFlow.toNoteName(data));
        if (jsonData == null || jsonData.length() == 0) {
            BrIvrFlow flow = new BrIvrFlow();

            flow.name = data;

            return flow;
        }

        try {
            return BrIvrFlow.fromJsonObject(
                    (JSONObject) JSONValue.parse(jsonData));
        } catch (Exception ex) {
            Dump.out.error("", ex);
            return null;
        }
    }

    /**
     * curLst holds the reserved categories and newLst is changed in place. A category keeps its
     * name if free, or takes the first free name_1, name_2 and so on. Module types are made unique
     * across all categories, including earlier ones in newLst. For example, if the basic category
     * is "Basic" with type "menu", a stored "Basic" holding "menu" becomes "Basic_1" holding
     * "menu_1".
     */
    private static void renameDuplicatedCategoryAndModuleTelplateName(
            ArrayList curLst, ArrayList newLst) {
        //rename duplicated category name

        HashMap shouldnotHaveModuleType = new HashMap();
        ArrayList catNames = new ArrayList();

        // collect the names and module types already in use
        for (int i = 0; i < curLst.size(); i++) {
            BrIvrCategoryDefine catDu = (BrIvrCategoryDefine) curLst.get(i);

            catNames.add(catDu.name);

            for (int j = 0; j < catDu.moduleList.size(); j++) {
                BrIvrModuleDefine moduleDu = (BrIvrModuleDefine)
                        catDu.moduleList.get(j);

                // Maps every reserved module type, so later lookups only check whether a key is
                // present.
                shouldnotHaveModuleType.put(moduleDu.type, moduleDu);

            }
        }

        int idx = 0;
        while (idx < newLst.size()) {
            BrIvrCategoryDefine catName = (BrIvrCategoryDefine) newLst.get(idx);

            String cname = catName.name;
            int i = 1;
            do {
                if (false == catNames.contains(cname)) {
                    // modify name and exit loop
                    catNames.add(cname);
                    catName.name = cname;
                    break;
                }

                // try the next suffix
                cname = catName.name + "_" + i;
                i++;
            } while (true);

            // make module types unique
            for (int j = 0; j < catName.moduleList.size(); j++) {
                BrIvrModuleDefine test = (BrIvrModuleDefine)
                        catName.moduleList.get(j);

                String tmp = test.type;

                int i2 = 1;
                do {
                    if (null == shouldnotHaveModuleType.get(tmp)) {
                        // Registered immediately so another module in newLst with the same type
                        // gets a suffix.
                        shouldnotHaveModuleType.put(tmp, test);
                        test.type = tmp;
                        break;
                    }

                    tmp = test.type + "_" + i2;
                    i2++;
                } while (true);
            }

            idx++;
        }
    }

    ///////////////////////////////////////////
    //
    // static methods
    //
    ///////////////////////////////////////////

    // export
    public static void exportSub(
            OutputStream out, String tmpsData, String[] flows,
            ArrayList iconFileNames)
            throws IOException {

        // Writes "@ivr_module_template.txt" first, then "flows/<note>.txt" for each flow, then
        // "images/<icon>" for each icon. importFile depends on the template coming before the
        // icons.
        ZipOutputStream zos = new ZipOutputStream(out);

        if (tmpsData != null && tmpsData.length() > 0) {
            ZipEntry zipEntry = new ZipEntry("@ivr_module_template.txt");
            // lastmodified
            long tm = NoteUtils.lastModified(
                    "@ivr_module_template");
            // The note's modified time is used when positive; otherwise the current time is used.
            zipEntry.setTime(tm > 0 ? tm : System.currentTimeMillis());

            zos.putNextEntry(zipEntry);

            byte[] buf = tmpsData.getBytes("UTF8");
            zos.write(buf, 0, buf.length);

            zos.closeEntry();
        }

        for (int i = 0; i < flows.length; i++) {
            String flowname = BrIvrFlow.toNoteName(flows[i]);

            String data = NoteUtils.read(flowname);
            // Flows whose notes are missing or empty are left out of the zip.
            if (data == null || data.length() == 0) {
                continue;
            }

            ZipEntry zipEntry = new ZipEntry("flows/" + flowname + ".txt");
            // lastmodified
            long tm = NoteUtils.lastModified(flowname);
            zipEntry.setTime(tm > 0 ? tm : System.currentTimeMillis());

            zos.putNextEntry(zipEntry);

            byte[] buf = data.getBytes("UTF8");
            zos.write(buf, 0, buf.length);

            zos.closeEntry();
        }

        for (int i = 0; i < iconFileNames.size(); i++) {
            String iconFileName = (String) iconFileNames.get(i);
            String fullPath = UserManager.getEtcDir() + "/" + FOLDER_IMAGES + "/" + iconFileName;

            File fn = new File(fullPath);
            // Icons without a regular file in the tenant images folder are skipped.
            if (false == fn.isFile()) {
                continue;
            }

            ZipEntry zipEntry = new ZipEntry("images/" + iconFileName);
            zipEntry.setTime(fn.lastModified());
            zos.putNextEntry(zipEntry);

            FileInputStream cin = null;
            try {
                cin = new FileInputStream(fn);
                // A copy error is logged and the entry is still closed, so the rest of the archive
                // is written.
                IOUtil.inToOut(cin, zos);
            } catch (Exception ex) {
                Dump.out.error("", ex);
            } finally {
                IOUtil.close(cin);
            }

            zos.closeEntry();
        }

        // finish writes the zip directory, and close also closes the response stream passed in.
        zos.finish();
        zos.flush();
        zos.close();
    }
}
