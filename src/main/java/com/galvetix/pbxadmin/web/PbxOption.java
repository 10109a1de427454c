/*
 * Serves the options admin page: it picks a property-template file by page and language, turns it
 * into PropertyInfo descriptions, and uses them both to build the form and to check submitted
 * values. exec first checks access, system-admin rights and pending messages. It then fetches the
 * descriptions through getPinfo. On "store" or "update" it copies request parameters into prop,
 * validates each entry, and saves through updateConfig. Unless validation or saving fails, it
 * reloads the saved settings into prop for display. Template reads and the main processing both
 * run under the PbxAdminBase class lock, and the description cache hashPi is guarded by its own
 * monitor.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.SystemLog;
import com.galvetix.util.IOUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.proptool.PasswordPropertyInfo;
import com.galvetix.util.proptool.PropWrongValueException;
import com.galvetix.util.proptool.PropertiesTemplateLoader;
import com.galvetix.util.proptool.PropertyInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

public class PbxOption extends PbxAdminBase {

    /**
     * Shared by every instance and only read, filled or cleared while synchronized on the map
     * itself. For example, page OPT_USER_ACCESS with slang "en" is stored under "1_en".
     */
    public static HashMap hashPi = new HashMap();  // key=page + "_" + lang, value=PropertyInfo[]


    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // class variables
    //
    ////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * OPT_SETTINGS : 0 <br>
     */
    public static final short OPT_SETTINGS = 0;

    /**
     * OPT_USER_ACCESS : 1 <br>
     */
    public static final short OPT_USER_ACCESS = 1;


    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // properties
    //
    ////////////////////////////////////////////////////////////////////////////////////////////

    public Properties prop = new Properties();
    /**
     * Index into the PropertyInfo array of the first entry that failed validation in exec. It is
     * left at 0 otherwise.
     */
    public int nIndexForcus = 0;

    /**
     * Chooses the template: OPT_USER_ACCESS selects the user-access file, and any other value
     * selects the general settings file. exec sets it from the "page" request parameter.
     */
    public short page = OPT_SETTINGS;


    public String PW_NOT_MATCH() {
        return getMessage("com.galvetix.pbxadmin.web.PbxOption.PW_NOT_MATCH");
    }


    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // constructor
    //
    ////////////////////////////////////////////////////////////////////////////////////////////

    public PbxOption() {
        setCheckScope("adminscope");
        setCheckScope("userscope");
        topic_number = 50;
    }

    /**
     * After this, the next getPinfo call for any page or language reads its template file again.
     */
    public static void clearPinfo() {
        synchronized (hashPi) {
            hashPi.clear();
        }
    }

    /**
     * On a cache miss the template is read and cached, except while UserManager.LANGPROP_WORK is
     * set, when every call rereads the file. An empty array from a failed read is cached like any
     * other result, so no retry happens until clearPinfo. toReleasePinfo is applied to every
     * returned array, cached or fresh.
     */
    public PropertyInfo[] getPinfo() {
        synchronized (hashPi) {
            PropertyInfo[] ret = (PropertyInfo[]) hashPi.get(page + "_" + slang);
            if (ret == null) {
                ret = getSettingPropertiesInfo(page, slang);
                if (!UserManager.LANGPROP_WORK) {
                    hashPi.put(page + "_" + slang, ret);
                }
            }
            toReleasePinfo(ret);
            return ret;
        }
    }

    public PropertyInfo[] getSettingPropertiesInfo(short page, String slang) {

        // Java monitors are reentrant, so taking this lock again inside exec, which already holds
        // it, does not block.
        synchronized (PbxAdminBase.class) {
            FileInputStream fis = null;
            String templatename = null;

            try {
                // read step 1
                switch (page) {
                    case OPT_USER_ACCESS: {
                        templatename = getUserAccessTemplateFileName(slang);
                        break;
                    }
                    default: {
                        templatename = getSettingTemplateFileName(slang);
                    }
                }
                // read step 2
                fis = new FileInputStream(templatename);
                // read
                Properties infoMaster = new Properties();
                infoMaster.load(fis);
                PropertyInfo[] ret = PropertiesTemplateLoader.load(infoMaster);
                return ret;
            } catch (Exception ex) {
                // Any failure is logged and yields an empty array, so exec's loops do nothing.
                // systemmessage receives the file name, which exec shows whenever systemmessage is
                // non-empty on entry. If the name lookup itself failed, the name appended is null.
                Dump.out.error("", ex);
                PropertyInfo[] ret = new PropertyInfo[0];
                systemmessage = CONFIG_FILE_READ_ERROR() + templatename;
                return ret;
            } finally {
                // Runs whether loading succeeded or failed, so the stream opened in step 2 is not
                // left open.
                IOUtil.close(fis);
            }
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // initialize
    //
    ////////////////////////////////////////////////////////////////////////////////////////////

    public void init() {
        super.init();
    }


    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // execute
    //
    ////////////////////////////////////////////////////////////////////////////////////////////

    public void specialConfiguration(Properties prop) {
    }

    /**
     * Returns false after a refused access check or a redirect, and true when the page should be
     * shown.
     */
    protected boolean exec() throws IOException {

        if (false == checkAccess(OPT_SETTINGS)) {
            return false;
        }

        if (!isSA()) {
            go("pbxadmin.web.PbxUserList");
            return false;
        }

        clearProcessTenantParam();

        // A message or systemmessage already pending stops processing here, so nothing is read or
        // saved on that request.
        if (message.length() > 0) {
            return true;
        }
        if (systemmessage.length() > 0) {
            message = systemmessage;
            return true;
        }


        String operation = getParam("operation", "");
        // A missing or unparsable "page" parameter falls back to OPT_SETTINGS.
        this.page = StringUtil.toShort(getParam("page", "0"), OPT_SETTINGS);


        synchronized (PbxAdminBase.class) {

            // get infomation for load/save
            PropertyInfo[] pinfo = getPinfo();

            // ----------------------------
            // main processing
            // ----------------------------
            if ("store".equals(operation) || "update".equals(operation)) {

                // When updates are not allowed, the submitted values are dropped and the stored
                // settings are reloaded below.
                if (!bCanUpdate) {
                    message = CANNOTUPDATE_DEMO();
                } else {

                    // for load value
                    for (int index = 0; index < pinfo.length; index++) {
                        if (pinfo[index].hasValue()) {
                            String value = getParam(pinfo[index].strKey, null);
                            // An absent parameter is stored as the entry's default. Entries whose
                            // hasValue is false are never copied.
                            if (value == null) { // Ex)The case of check box
                                prop.setProperty(pinfo[index].strKey, pinfo[index].getDefault());
                            } else {
                                prop.setProperty(pinfo[index].strKey, value.trim());
                            }
                        }
                    }

                    toReleaseProp(prop);
                    // The method is empty here; an override can adjust prop after the copy and
                    // before validation.
                    specialConfiguration(prop);


                    // value check
                    for (int index = 0; index < pinfo.length; index++) {
                        if (pinfo[index].hasValue()) {
                            String value = prop.getProperty(pinfo[index].strKey);

                            try {
                                // When memoryModel() is 1, entries marked "mm-hidden"=1 skip
                                // validation and keep the raw value copied above.
                                if (UserManager.memoryModel() != 1 ||
                                        !"1".equals(pinfo[index].getProperty("mm-hidden"))) {
                                    value = pinfo[index].toValue(value, UserManager.getLangMessages(slang));

                                    // for password default
                                    if (pinfo[index] instanceof PasswordPropertyInfo) {
                                        // The confirmation comes from the key plus "2"; for strKey
                                        // "pw" it is parameter "pw2". A mismatch is reported like
                                        // any other invalid value.
                                        String pass2 = getParam(pinfo[index].strKey + "2", "");
                                        if (!value.equals(pass2)) {
                                            throw new PropWrongValueException(
                                                    PasswordPropertyInfo.PW_NOT_MATCH(
                                                            UserManager.getLangMessages(slang)));
                                        }
                                        // An unchanged placeholder becomes null, so the key is
                                        // removed below rather than storing the placeholder as the
                                        // password.
                                        if (value.equals(PasswordPropertyInfo.DEFAULT_PW_DISPLAY)) {
                                            value = null;
                                        }
                                    }

                                    if (value != null) {
                                        prop.setProperty(pinfo[index].strKey, value);
                                    } else {
                                        prop.remove(pinfo[index].strKey);
                                    }
                                }
                            } catch (PropWrongValueException ex) {
                                // Stops at the first bad entry and returns before saving and
                                // before loadProperties. prop therefore still holds the submitted
                                // values for redisplay.
                                nIndexForcus = index;
                                message = ex.getMessage();
                                return true;
                            }

                        }
                    }

                    if (!updateConfig(prop)) {
                        return true;
                    }

                }
            }
            // Replaces prop with currentprop after loadProperties, so the form shows the stored
            // settings rather than the submitted ones.
            loadProperties();
            prop = currentprop;
        }
        // ----------------------------
        // display processing
        // ----------------------------
        return true;  // default return
    }

    /**
     * toReleaseProp runs here again on the prop exec already passed to it. The saved message, the
     * session-language refresh and the SystemLog entry all follow only a successful save.
     */
    private boolean updateConfig(Properties prop) {
        toReleaseProp(prop);
        boolean result = saveOptionsProperties(prop); // Only for option

        // The success message and log entry are written only when saveOptionsProperties succeeds.
        if (!result) {
            return false;
        }
        refreshSessionLang();
        message = getMessage("com.galvetix.pbxadmin.SAVED");

        // save to SystemLog
        SystemLog.out.info(SystemLog.SETTINGS_CHANGED + " (Options) - " + getLogString());
        return result;
    }

    /**
     * Tab key: menu 1 is always "pbx_options", and any other menu number depends on page.
     */
    public String getMenu(int no) {
        switch (no) {
            case 1: {
                return "pbx_options";
            }
            default: {
                switch (page) {
                    case OPT_USER_ACCESS: {
                        return "useraccess";
                    }
                    default: {
                        return "general";
                    }
                }
            }
        }
    }
}
