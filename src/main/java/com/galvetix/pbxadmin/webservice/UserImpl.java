/*
 * Serves PBX administration requests over an Axis SOAP web service: creating and deleting users,
 * reading and writing user, tenant and system properties, third-party call setup, voicemail
 * listing, counting and deletion, tenants, notes, route variables and prompts. Most entry points
 * check the caller's IP with isValidClient, set bInit through Init, and then get a PbxUserManager
 * for the tenant from PbxAdminBase before calling into it. The methods without the _mt suffix
 * forward to their _mt versions with UserManager.SINGLE_TENANT. Failures reach the caller as
 * UserImplException, except the unsupported operations, which throw RemoteException. The static
 * flags PNUMBER_DUPLICATE_CHECK and HIDE_ROUTE_PW are read on each call and are shared by all
 * instances.
 */
package com.galvetix.pbxadmin.webservice;

import com.galvetix.pbx.common.NoteUtils;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.common.VoiceInfo;
import com.galvetix.pbx.common.VoiceInfoManager;
import com.galvetix.pbx.common.VoiceInfos;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.PbxUserManager;
import com.galvetix.pbxadmin.numberingmanager.NumberingManager;
import com.galvetix.pbxadmin.web.Pbx3PCC;
import com.galvetix.pbxadmin.web.PbxExtensionPlanSwitchSchedule;
import com.galvetix.pbxadmin.web.PbxRoute;
import com.galvetix.pbxadmin.web.PbxTenantEdit2;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.EasyCryptoUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.axis.MessageContext;
import org.apache.axis.transport.http.HTTPConstants;

/**
 * Every method that calls isValidClient needs a current Axis MessageContext that carries the HTTP
 * servlet request, so those methods only work inside a web service call.
 */
public class UserImpl implements UserIF {

    /**
     * flag to check for duplicate phone numbers (default true)
     */
    public static boolean PNUMBER_DUPLICATE_CHECK = true;

    /**
     * Most public methods set this to Init()'s result on their first call. Init returns true and
     * does nothing else, so the flag stays true after that.
     */
    private boolean bInit = false;

    /**
     * Has no work to do beyond returning true. The result is what callers store in bInit.
     */
    private boolean Init() {

        return true;
    }

    /**
     * Holds property names that line up by index with defaultUserSettings. findVal searches it
     * case-insensitively. Both arrays start empty, so as initialized no name is found, and
     * getDefaultUserSetting returns "" for every name.
     */
    private String[] validUserSettings = new String[] {};

    /**
     * Entry i is the default value for validUserSettings[i]. The two arrays must keep the same
     * length, or getDefaultUserSetting can index past the end of this one.
     */
    private String[] defaultUserSettings = new String[] {};

    /**
     * When true, getRouteVariables and getRouteVariablesOfTenant return column 3 of each route row
     * as "" instead of decrypting it. The field is static, so a change affects every instance.
     */
    public static boolean HIDE_ROUTE_PW = false;

    /**
     * Takes the HttpServletRequest that Axis stores under MC_HTTP_SERVLETREQUEST, reads the
     * caller's remote address, and lets PbxAdminBase.matchClientIP decide whether that address may
     * use the service.
     */
    protected boolean isValidClient() {

        HttpServletRequest nocache_res = (HttpServletRequest) MessageContext
            .getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
        String remoteAddr = nocache_res.getRemoteAddr();

        return PbxAdminBase.matchClientIP(remoteAddr);
    }

    // tenant, userName
    @Override
    public boolean createUser_mt(String tenant, String userName) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {
        // Uses null for both passwords and the ordinary "user" type.
        return createUser_mt(tenant, userName, null, null, "user");
    }

    // userName
    @Override
    public boolean createUser(String userName) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {
        // Single-tenant version. It uses UserManager.SINGLE_TENANT and the same defaults as the
        // two-argument _mt overload.
        return createUser_mt(UserManager.SINGLE_TENANT, userName, null, null,
                "user");
    }

    // tenant, userName, userPassword, loginPassword, type
    @Override
    public boolean createUser_mt(String tenant, String userName, String password,
            String loginPassword, String type) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        // The client check comes before any user lookup, so a rejected caller gets only "Security
        // Violation" and never an error that reveals whether a user exists.
        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (!bInit)
            bInit = Init();

        // userName must not be null. Every check and the creation itself use the trimmed name, so
        // " 100 " and "100" are treated as the same user.
        userName = userName.trim();

        PbxUserManager userManager = PbxAdminBase.getUserManager(tenant);

        // Rejects "sa" in any letter case, and any name that UserManager.isValidExtensionName
        // refuses.
        if ("sa".equalsIgnoreCase(userName) || !UserManager.isValidExtensionName(userName)) {
            throw new UserImplException("Invalid User Name: " + userName);
        }

        // In single-tenant mode (UserManager.TNT false), a name that SipAdminBase reports as a
        // system administrator is refused as well, with the same message as an invalid name.
        if (!UserManager.TNT && SipAdminBase.isSysAdmin(userName)) {
            // single_tenant mode; sysadmin user into normal user
            throw new UserImplException("Invalid User Name: " + userName);
        }

        // This limit check runs before the duplicate check. When the limit for the type has been
        // reached, a request for an existing name therefore gets "Maximum Users exceeded" and not
        // "User Already Exists".
        if (userManager.isMaxExtensions(type)) {
            throw new UserImplException("Maximum Users exceeded: " + userName);
        }

        // check for duplicate
        UserInfo ui = userManager.getUserInfo(userName);
        // An existing user with the same name stops creation, so this method never overwrites a
        // user.
        if (ui != null) {
            throw new UserImplException("User Already Exists: " + userName);
        }

        // The comparison is exact and case-sensitive. Any type except "user", including "User",
        // has both passwords set to null before creation.
        if (!"user".equals(type)) {
            // not normal user
            // make sure password is not set
            password = null;
            loginPassword = null;
        }

        // create new user
        userManager.newUserInfo(userName, password, loginPassword, null, type);

        // The value returned by newUserInfo is not checked. Once the checks pass this method
        // returns true, and every rejection comes as an exception.
        return true;

    }

    // tenant, userName, password, loginPassword
    @Override
    public boolean createUser_mt(String tenant, String userName, String password,
            String loginPassword) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        // Defaults the type to "user", so both passwords are kept.
        return createUser_mt(tenant, userName, password, loginPassword, "user");
    }

    // tenant, userName, password
    @Override
    public boolean createUser_mt(String tenant, String userName, String password)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        // The one password is used as both the user password and the login password.
        return createUser_mt(tenant, userName, password, password, "user");
    }

    // userName, userPassword, loginPassword, type
    @Override
    public boolean createUser(String userName, String password, String loginPassword, String type)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        // Single-tenant form of the full five-argument creation path.
        return createUser_mt(UserManager.SINGLE_TENANT, userName, password, loginPassword, type);
    }

    // userName, userPassword, loginPassword
    @Override
    public boolean createUser(String userName, String password, String loginPassword)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        // Goes through the four-argument single-tenant overload with type "user".
        return createUser(userName, password, loginPassword, "user");
    }

    // userName, password
    @Override
    public boolean createUser(String userName, String password) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        // As in the tenant form, the same password is used for both the user password and the
        // login password.
        return createUser(userName, password, password, "user");
    }

    // tenant, userName
    @Override
    public boolean deleteUser_mt(String tenant, String userName) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        // Deletion checks the client and the tenant, but, unlike creation, it does not trim the
        // name or check that it is valid.
        if (!isValidClient()) {
            throw new UserImplException("Security Violation");
        }

        if (!bInit)
            bInit = Init();

        PbxUserManager userManager = PbxAdminBase.getUserManager(tenant);

        // Refuses when the tenant has no user manager. In single-tenant mode it also refuses
        // UserManager.SA, compared case-sensitively. In multi-tenant mode only the null-manager
        // check applies.
        if ((userManager == null) || (!UserManager.TNT && UserManager.SA.equals(userName)))
            throw new UserImplException("Can not delete: " + userName);

        // A false result from deleteUserInfo is passed back as false, with no exception, and the
        // numbering update below is skipped.
        if (!userManager.deleteUserInfo(userName))
            return false;

        // Records an empty phone number for the deleted user in PbxAdminBase.nm. setUserProperty
        // uses the same call to register pnumber values.
        PbxAdminBase.nm.update(userManager, userName, "");

        return true;

    }

    // userName
    @Override
    public boolean deleteUser(String userName) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        // Single-tenant deletion. The SA protection above applies when TNT is false.
        return deleteUser_mt(UserManager.SINGLE_TENANT, userName);
    }

    // tenant, userName
    @Override
    public String[] getUserPropertyNames_mt(String tenant, String userName)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        if (!isValidClient()) {
            throw new UserImplException("Security Violation");
        }

        if (!bInit)
            bInit = Init();

        PbxUserManager userManager = PbxAdminBase.getUserManager(tenant);

        // An unknown user gives "Invalid User Name". The names returned are the keys stored in the
        // user's Properties, not a fixed list.
        UserInfo ui = userManager.getUserInfo(userName);
        if (ui == null) {
            throw new UserImplException("Invalid User Name: " + userName);
        }

        Properties p = ui.getProperties();
        // The array is sized from p.size() and filled from p.keys(), which yields that many keys.
        // Hashtable enumeration order is unspecified, so callers must not rely on the order of the
        // names.
        String[] vals = new String[p.size()];

        int n = 0;
        for (Enumeration e = p.keys(); e.hasMoreElements();) {
            vals[n++] = e.nextElement().toString();
        }

        return vals;

    }

    // userName
    @Override
    public String[] getUserPropertyNames(String userName) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        // Single-tenant form of the property-name listing.
        return getUserPropertyNames_mt(UserManager.SINGLE_TENANT, userName);
    }

    // tenant, userName, propertyNames
    @Override
    public String[] getUserProperties_mt(String tenant, String userName, String[] propName)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (!bInit)
            bInit = Init();

        PbxUserManager userManager = PbxAdminBase.getUserManager(tenant);

        // The result runs parallel to propName: entry i answers propName[i]. An empty request
        // gives an empty array once the user has been found.
        String[] vals = new String[propName.length];

        UserInfo ui = userManager.getUserInfo(userName);

        if (ui == null) {
            throw new UserImplException("Invalid User Name: " + userName);
        }

        for (int i = 0; i < propName.length; i++) {

            // Each name is resolved by the private getUserProperty, so names are case-insensitive.
            // Special names such as "password" and "userclass" get their own handling, and a value
            // that is absent comes back as "" rather than null.
            vals[i] = getUserProperty(ui, propName[i]);

        }

        return vals;

    }

    // userName, propertyNames
    @Override
    public String[] getUserProperties(String userName, String[] propName)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        // Single-tenant form of the bulk property read.
        return getUserProperties_mt(UserManager.SINGLE_TENANT, userName, propName);
    }

    // tenant, userName, propertyNames, values
    @Override
    public void setUserProperties_mt(String tenant, String userName, String[] propName,
            String[] val) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        // The whole body is wrapped in a try. The catch at the end also catches the
        // UserImplException thrown inside, so callers always receive the generic "An exception
        // occurred" message, with the specific exception attached as its cause.
        try {
            if (!isValidClient())
                throw new UserImplException("Security Violation");

            if (!bInit)
                bInit = Init();

            PbxUserManager userManager = PbxAdminBase.getUserManager(tenant);

            if (userManager == null) {
                throw new UserImplException("Invalid Tenant Name: " + tenant);
            }

            UserInfo ui = userManager.getUserInfo(userName);
            if (ui == null) {
                throw new UserImplException("Invalid User Name: " + userName);
            }

            // Takes the phone number and virtual resource map before any change, so that after the
            // save they can be compared with the new values to decide which notification to send.
            String pnumber = ui.getPnumber();
            String virtualResouceMap = ui.getVirtualResourceMap();

            int i = 0;
            // Each property is set with doSaveFile false, so changes stay in memory until the
            // single saveProperties call. If any name throws, the loop stops before that call, and
            // nothing from this request is written. val must have at least propName.length
            // entries; a shorter array fails inside the try.
            for (i = 0; i < propName.length; i++) {
                try {
                    setUserProperty(ui, propName[i], val[i], false);
                }
                catch (UserImplException e) {
                    // problem assiging a property
                    throw e;
                }
            }

            // only property names are logged; values may hold passwords
            if (Dump.out.isDebugEnabled()) {
                Dump.out.debug("UserImpl.setUserProperties_mt() prop:");
                Dump.out.debug(ui.getProperties().keySet());
            }

            // Writes every change from the loop to the user's properties file in one save.
            ui.saveProperties();

            if (Dump.out.isDebugEnabled()) {
                Dump.out.debug("-------------------");
                Dump.out.debug(ui.getProperties().keySet());
            }

            // cause current user info to be refreshed
            userManager.refreshUserInfo(userName);

            // At most one notification is sent. A phone number change takes priority. For example,
            // if pnumber goes from "201" to "202" and the resource map also changes, only
            // sendUpdatePnum is called.
            boolean hasUpdatePnumSent = false;
            // send updated notification
            if (pnumber == null) {
                // A number going from null to a value counts as a change. Going from a value to
                // null is handled in the else branch, because equals(null) is false.
                if (ui.getPnumber() != null) {
                    userManager.sendUpdatePnum(userName);
                    hasUpdatePnumSent = true;
                }
            }
            else {
                if (!pnumber.equals(ui.getPnumber())) {
                    userManager.sendUpdatePnum(userName);
                    hasUpdatePnumSent = true;
                }
            }
            if (!hasUpdatePnumSent) {
                // The same null handling applies to the resource map: null to a value, or a value
                // that differs from the earlier one, sends sendUpdateRscMap. This runs only when
                // no phone number notification was sent.
                if (virtualResouceMap == null) {
                    if (ui.getVirtualResourceMap() != null)
                        userManager.sendUpdateRscMap(userName);

                }
                else if (!virtualResouceMap.equals(ui.getVirtualResourceMap())) {
                    userManager.sendUpdateRscMap(userName);
                }
            }

        }
        catch (Exception e) {
            // Logs the full stack trace before wrapping, because the caller only sees the generic
            // message.
            Dump.out.error("", e);
            throw new UserImplException("UserImpl.setUserProperties_mt() An exception occurred.", e);

        }

        return;

    }

    // userName, propertyNames, values
    @Override
    public void setUserProperties(String userName, String[] propName, String[] val)
            throws RemoteException, UserImplException {

        // Single-tenant form of the batch property write. The same single save and notification
        // rules apply.
        setUserProperties_mt(UserManager.SINGLE_TENANT, userName, propName, val);
    }

    /**
     * Scans the array in order and returns the first index whose entry equals value, ignoring
     * case, or -1 if there is none. A null value matches nothing, because equalsIgnoreCase(null)
     * is false.
     */
    private int findVal(String[] a, String value) {

        int rc = -1;

        for (int i = 0; i < a.length; i++) {
            if (a[i].equalsIgnoreCase(value)) {
                rc = i;
                break;
            }
        }

        return rc;
    }

    /**
     * Returns true only when findVal finds the name in validUserSettings. With that array empty it
     * returns false for every name.
     */
    private boolean isValidPropertyName(String propName) {

        boolean rc = false;
        if (findVal(validUserSettings, propName) != -1) {
            rc = true;
        }

        return rc;
    }

    /**
     * Returns "" when the name is not in validUserSettings. Otherwise it returns the default at
     * the same index in defaultUserSettings.
     */
    private String getDefaultUserSetting(String propName) {

        String rc = "";

        int i = findVal(validUserSettings, propName);
        if (i != -1) {
            rc = defaultUserSettings[i];
        }

        return rc;
    }

    /**
     * Lower-cases the name once, so every branch and the default lookup match without regard to
     * case. Password values come from UserInfo accessors, not from the raw property map. A null
     * result is replaced by the default, and the value is trimmed before it is returned.
     */
    private String getUserProperty(UserInfo ui, String propName) throws RemoteException {

        String pn = propName.toLowerCase();

        String val = "";
        if (pn.equals("password")) {

            val = ui.getPassword();

        }
        else if (pn.equals("login.password")) {

            val = ui.getLoginPassword();

        }
        else if (pn.equals("userplugin")) {

            // The stored plugin value is not returned as is. It first goes through
            // UserInfo.toUserPluginScreen.
            val = UserInfo.toUserPluginScreen(ui.getUserPlugin());

        }
        else if (pn.equals("userclass")) {
            // will return the class only if a pbxuser
            if (ui.isPbxUser()) {
                // A user class is reported only for PBX users. Every other user gets "" for
                // "userclass", even if such a property is stored.
                val = ui.getUserClass();
                if (val == null || val.length() == 0) {
                    // return the default from options
                    Properties prop = PbxAdminBase.getPbxProperties();
                    // For a PBX user with no class set, this takes the text before the first
                    // newline of the system property "useracc.userclass.options", trimmed, as the
                    // default. For example, options whose first line is " Gold " give "Gold". If
                    // that is empty, "Class 1" is used.
                    String cls = StringUtil.getLeft(prop.getProperty(
                        "useracc.userclass.options", ""), '\n').trim();
                    if (cls.length() == 0)
                        cls = "Class 1";
                    val = cls;
                }
            }
            else {
                val = "";
            }
        }
        else {
            // Any other name is read from the user's properties under its lower-cased form.
            val = ui.getProperty(pn);

        }

        // A null from any branch falls back to getDefaultUserSetting, which returns "" when there
        // is no default. That keeps the trim below from receiving null.
        if (val == null)
            val = getDefaultUserSetting(pn);
        return val.trim();
    }

    // tenant, userName, propertyName
    @Override
    public String getUserProperty_mt(String tenant, String userName, String propName)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (!bInit)
            bInit = Init();

        PbxUserManager userManager = PbxAdminBase.getUserManager(tenant);

        String val = null;

        UserInfo ui = userManager.getUserInfo(userName);

        if (ui == null) {
            throw new UserImplException("Invalid User Name: " + userName);
        }

        // Unlike several other methods, this one does not check userManager for null before using
        // it.
        return getUserProperty(ui, propName);

    }

    // userName, propertyName
    @Override
    public String getUserProperty(String userName, String propName) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        // Single-tenant form of the single-property read.
        return getUserProperty_mt(UserManager.SINGLE_TENANT, userName, propName);
    }

    /**
     * The name is lower-cased and trimmed and the value is trimmed. A null value removes the
     * property instead of storing it. With doSaveFile false, as the batch path passes, each change
     * stays in memory until the caller saves.
     */
    private void setUserProperty(UserInfo ui, String name, String value, boolean doSaveFile)
            throws UserImplException {

        String propName = name.toLowerCase().trim();
        String val = (value == null) ? null : value.trim();

        // The UserInfo must belong to a PbxUserManager, because ui.um is cast to it and that
        // manager is used for numbering and notifications.
        PbxUserManager userManager = (PbxUserManager) ui.um;

        if (PNUMBER_DUPLICATE_CHECK && propName.equals("pnumber")) {
            // When the duplicate check is on, a pnumber value is registered with PbxAdminBase.nm
            // before it is stored on the user, whatever doSaveFile is. A non-null return names the
            // other user who holds the number, and the method throws before storing anything.
            String conflictUser = PbxAdminBase.nm.update(userManager, ui.getUserName(), val);
            if (conflictUser != null)
                throw new UserImplException("Phone ID already assigned to another user: "
                        + ui.getUserName() + ":" + conflictUser);
        }

        // A "type" property is accepted and ignored, so a user's type cannot be changed through
        // this path.
        if (propName.equals("type")) {
            // ignored!
        }
        else if (propName.equals("password")) {
            // A null password removes the "password" key. Otherwise setPassword stores the value.
            if (val == null)
                ui.removeProperty(propName, doSaveFile);
            else
                ui.setPassword(val, doSaveFile);

        }
        else if (propName.equals("login.password")) {
            // Same rule for the login password: null removes "login.password", otherwise
            // setLoginPassword stores it.
            if (val == null)
                ui.removeProperty(propName, doSaveFile);
            else
                ui.setLoginPassword(val, doSaveFile);

        }
        else if (propName.equals("index") && doSaveFile) {
            // This branch runs only when the file is saved at once, as in setUserProperty_mt. It
            // sends sendUpdatePtn after every store or removal. In the batch path "index" goes to
            // the generic branch below, and no ptn update is sent.
            if (val == null) {
                ui.removeProperty(propName, doSaveFile);
            }
            else {
                ui.setProperty(propName, val, doSaveFile);
            }

            // update ptn
            userManager.sendUpdatePtn(ui.getUserName());

        }
        else if (propName.equals("pnumber") && doSaveFile) {
            // With doSaveFile true, the number is stored and sendUpdatePnum is sent every time,
            // even if the value did not change. In the batch path the generic branch stores it,
            // and setUserProperties_mt sends the notification only when the number differs from
            // the earlier one.
            if (val == null) {
                ui.removeProperty(propName, doSaveFile);
            }
            else {
                ui.setProperty(propName, val, doSaveFile);
            }

            // update pnum
            userManager.sendUpdatePnum(ui.getUserName());

        }
        else {
            // Any other name is removed when the value is null and stored otherwise, under the
            // lower-cased, trimmed key.
            if (val == null)
                ui.removeProperty(propName, doSaveFile);
            else
                ui.setProperty(propName, val, doSaveFile);
        }

        return;

    }

    // tenant, userName, propertyNames, values
    @Override
    public void setUserProperty_mt(String tenant, String userName, String propName, String value)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        // Unlike the batch setter, this saves the file right away and sends no resource-map
        // notification. Exceptions from setUserProperty, such as a duplicate phone number, reach
        // the caller as they are, not wrapped.
        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (!bInit)
            bInit = Init();

        PbxUserManager userManager = PbxAdminBase.getUserManager(tenant);

        UserInfo ui = userManager.getUserInfo(userName);

        if (ui == null) {
            throw new UserImplException("Invalid User Name: " + userName);
        }

        // set property and save file
        setUserProperty(ui, propName, value, true);

        // cause current user info to be refreshed in userManager
        userManager.refreshUserInfo(userName);

        // The refresh above reloads the user's info in the manager, so later lookups see the value
        // just saved.
        return;

    }

    // userName, propertyNames, values
    @Override
    public void setUserProperty(String userName, String propName, String value)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        // Single-tenant form of the single-property write.
        setUserProperty_mt(UserManager.SINGLE_TENANT, userName, propName, value);
    }

    // userName, num (1 or 2)
    public String getPlanSwitchTimer(String userName, int num) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        // Single-tenant form. num selects one of the two schedule slots.
        return getPlanSwitchTimer_mt(UserManager.SINGLE_TENANT, userName, num);
    }

    // tenant, userName, num (1 or 2)
    public String getPlanSwitchTimer_mt(String tenant, String userName, int num)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        // Only slot 1 or 2 is accepted. For example, 0 fails with "(num>0)" and 3 fails with
        // "(num<=2)".
        if (num <= 0) throw new UserImplException(
            "Invalid argument num=" + num + ". (num>0)");
        if (num > 2) throw new UserImplException("Invalid argument num=" + num + ". (num<=2)");

        PbxUserManager userManager = PbxAdminBase.getUserManager(tenant);

        if (userManager == null) {
            throw new UserImplException("Invalid Tenant Name: " + tenant);
        }

        UserInfo ui = userManager
                .getUserInfo(userName);

        // A missing user and a user that is not a PBX user both give the same "User not found"
        // message.
        if (ui == null || !ui.isPbxUser()) {
            throw new UserImplException("User not found: " + userName);
        }

        try {
            // Returns the schedule text stored for that tenant, user and slot. On an IOException
            // only the message text is passed on, after the full exception has been logged.
            String res = PbxExtensionPlanSwitchSchedule.read(tenant,
                    userName, num);
            return res;
        }
        catch (IOException e) {
            Dump.out.error("", e);
            throw new UserImplException(e.getMessage());
        }
    }

    // userName, num (1 or 2), value
    public void setPlanSwitchTimer(String userName, int num, String value)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        // Single-tenant form of the schedule write.
        setPlanSwitchTimer_mt(UserManager.SINGLE_TENANT, userName, num,
                value);
    }

    // tenant, userName, num (1 or 2), value
    public void setPlanSwitchTimer_mt(String tenant, String userName, int num, String value)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        // Here the client check runs before the slot range check, the tenant check and the user
        // check, in that order.
        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (num <= 0) throw new UserImplException(
            "Invalid argument num=" + num + ". (num>0)");
        if (num > 2) throw new UserImplException("Invalid argument num=" + num + ". (num<=2)");

        PbxUserManager userManager = PbxAdminBase.getUserManager(tenant);

        if (userManager == null) {
            throw new UserImplException("Invalid Tenant Name: " + tenant);
        }

        UserInfo ui = userManager
                .getUserInfo(userName);

        if (ui == null || !ui.isPbxUser()) {
            throw new UserImplException("User not found: " + userName);
        }

        try {
            // Stores value as the schedule for the given slot. As in the reader, IOException is
            // logged and only its message is passed on.
            PbxExtensionPlanSwitchSchedule.save(tenant,
                    userName, num, value);
        }
        catch (IOException e) {
            Dump.out.error("", e);
            throw new UserImplException(e.getMessage());
        }
    }

    // tenant, userName, caller, callee, options
    @Override
    public String callControl_mt(String tenant, String userName, String caller, String[] callees,
            String options) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        // Fills in the extended arguments with vars "", systemPbxPrefs false and autoAnswerHeader
        // "".
        return callControl_mt(tenant, userName, caller, callees, options, "", false,
                "");
    }

    // tenant, userName, caller, callee, options, vars, systemPbxPrefs, autoAnswerHeader
    public String callControl_mt(String tenant, String userName, String caller, String[] callees,
            String options, String vars, boolean systemPbxPrefs, String autoAnswerHeader)
            throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (!bInit)
            bInit = Init();

        String callid = "";

        // The tenant must exist and the requesting user must be known before a call is attempted.
        // The user's record is only checked for existence and is not read otherwise.
        PbxUserManager userManager = PbxAdminBase.getUserManager(tenant);

        if (userManager == null) {
            throw new UserImplException("Invalid Tenant Name: " + tenant);
        }

        UserInfo ui = userManager.getUserInfo(userName);

        if (ui == null) {
            throw new UserImplException("Invalid User Name: " + userName);
        }

        // Each callee must be non-empty. An empty callees array passes this loop and is rejected
        // by the next check, which also requires a non-empty caller.
        for (int i = 0; i < callees.length; i++) {
            if (callees[i].length() == 0) {
                // invalid callees
                throw new UserImplException("Invalid Parameters: caller and callee must be supplied.");
            }
        }

        if (caller.length() == 0 || callees.length == 0) {
            // not valid
            throw new UserImplException("Invalid Parameters: caller and callee must be supplied.");
        }

        String rc = "";
        // A new Pbx3PCC is created for each request, so no call state carries over between
        // requests.
        Pbx3PCC pcc = new Pbx3PCC();

        try {
            // Any exception from the call attempt is turned into a UserImplException whose message
            // includes the original exception's toString.
            rc = pcc.make3PCall(tenant, userName, caller, callees, options, vars, systemPbxPrefs,
                    autoAnswerHeader);
        }
        catch (Exception e) {
            throw new UserImplException("Error during call: " + e);
        }

        // make3PCall reports failure as a returned string that starts with "Error" (the check is
        // case-sensitive), and that string becomes the exception message. Any other string is
        // treated as the call id.
        if (rc.startsWith("Error")) {
            throw new UserImplException(rc);
        }

        // rc: callid
        callid = rc;

        return callid;

    }

    // userName, caller, callee, options
    @Override
    public String callControl(String userName, String caller, String[] callees, String options)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        return callControl_mt(UserManager.SINGLE_TENANT, userName, caller, callees, options);
    }

    /**
     * tm is in milliseconds since the epoch. The pattern is the localized message
     * "com.galvetix.pbx.common.timeformat3" for lang, formatted in a locale built from the
     * language alone. A new SimpleDateFormat is made on each call, so no formatter is shared
     * between threads.
     */
    private String getUserTimeString3(long tm, String lang) {
        SimpleDateFormat msgFmt;
        msgFmt = new SimpleDateFormat(UserManager
                .getMessage("com.galvetix.pbx.common.timeformat3", lang), new Locale(lang, "",
                ""));
        String fmttime = msgFmt.format(new Date(tm));
        return fmttime;
    }

    // tenant, userName, type, num
    @Override
    public String getMessageXml_mt(String tenant, String userName, int type, int num)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (!bInit)
            bInit = Init();

        String xml = "";

        PbxUserManager userManager = PbxAdminBase.getUserManager(tenant);

        String to = "";
        String from = "";
        String id = "";
        String fmttime = null;

        long tm = 0;

        UserInfo ui = userManager.getUserInfo(userName);
        if (ui == null) {
            throw new UserImplException("Invalid User Name: " + userName);
        }

        // Gets the user's messages grouped into the new, saved and read lists that the type switch
        // below chooses from.
        VoiceInfos vis = ui.getAllVoiceInfo();

        List vec = null;

        xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n";

        xml = xml + "<message_list>\n";
        xml = xml + "<user>" + userName + "</user>\n";

        // type: 1 = new, 2 = saved, 3 = read
        if (type == 3) {
            // Type 3 lists the read messages, and their count is written in an <unread_messages>
            // element.
            vec = vis.vecRead;
            xml = xml + "<unread_messages>" + vec.size() + "</unread_messages>\n\n";
        }
        else if (type == 2) {
            vec = vis.vecSaved;
            xml = xml + "<saved_messages>" + vec.size() + "</saved_messages>\n\n";
        }
        else if (type == 1) {
            vec = vis.vecNew;
            // Type 1 lists new messages. Any type other than 1, 2 or 3 is rejected before any item
            // is written.
            xml = xml + "<new_messages>" + vec.size() + "</new_messages>\n";
        }
        else {
            throw new UserImplException("Unknown type: " + type);
        }

        VoiceInfo vi = null;
        // The number of items is the smaller of num and the list size. For example, 5 messages
        // with num 3 give 3 items, with num 10 give 5, and num 0 or less gives none.
        int limit = vec.size();
        if (num < limit) {
            limit = num;
        }

        for (int i = 0; i < limit; i++) {
            vi = (VoiceInfo) vec.get(i);

            // The message id is read as a millisecond timestamp. An id that is not a number
            // becomes 0, which formats as the epoch in the user's language.
            tm = StringUtil.toLong(vi.id, 0);

            fmttime = getUserTimeString3(tm, ui.getLanguage());

            to = SipUtil.sipurlToUser(vi.prop.getProperty("to", ""));
            if (to.length() == 0)
                to = "----";

            // The from address is reduced to its user part by SipUtil.sipurlToUser. An empty
            // result is shown as "----".
            from = SipUtil.sipurlToUser(vi.prop.getProperty("from", ""));
            if (from.length() == 0)
                from = "----";

            // The size reported in <bytes> comes from the user's message file for this entry.
            long filesize = ui.getMessageFileSize(vi);

            id = vi.id;

            xml = xml + "<message_item>\n";
            xml = xml + "<id>" + id + "</id>\n";
            xml = xml + "<time>" + fmttime + "</time>\n";
            xml = xml + "<from>" + from + "</from>\n";

            xml = xml + "<bytes>" + filesize + "</bytes>\n";
            xml = xml + "</message_item>\n\n";

        }

        // The list is closed after the items, whether or not any were written.
        xml = xml + "</message_list>\n";

        return xml;

    }

    // userName, type, num
    @Override
    public String getMessageXml(String userName, int type, int num)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        return getMessageXml_mt(UserManager.SINGLE_TENANT, userName, type, num);
    }

    @Override
    public int getMessageCnt(String userName, int type) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        // Single-tenant form of the message count.
        return getMessageCnt_mt(UserManager.SINGLE_TENANT, userName, type);
    }

    @Override
    public int getMessageCnt_mt(String tenant, String userName, int type)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (!bInit)
            bInit = Init();

        int rc = 0;

        PbxUserManager userManager = PbxAdminBase.getUserManager(tenant);

        UserInfo ui = userManager.getUserInfo(userName);
        if (ui == null) {
            throw new UserImplException("Invalid User Name: " + userName);
        }

        // Reads the message counts once as a single long. VoiceInfoManager then extracts three
        // counts from it: unread unsaved, read unsaved and saved.
        long msgCount = ui.getMessageCountsOfTwoStatus();
        int newCount = VoiceInfoManager.getUnreadUnsavedCount(msgCount);
        int unreadCount = VoiceInfoManager.getReadUnsavedCount(msgCount);
        int savedCount = VoiceInfoManager.getSavedCount(msgCount);

        // type: 1 = new, 2 = saved, 3 = all
        if (type == 1) {
            // Here type 1 is the unread, unsaved count. The type numbers mean something different
            // from getMessageXml_mt, where 3 is the read list.
            rc = newCount;

        }
        else if (type == 2) {
            rc = savedCount;

        }
        else if (type == 3) {
            // Type 3 is the total of all three counts. For example, 2 new, 1 read and 4 saved give
            // 7.
            rc = savedCount + newCount + unreadCount;

        }
        else {
            throw new UserImplException("Unknown type:" + type);
        }

        return rc;

    }

    // no tenant
    @Override
    public String[] listTenants() throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        // Same as listTenants_mt with no argument.
        return listTenants_mt();
    }

    // no tenant
    @Override
    public String[] listTenants_mt() throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {
        // -1 means no stop index, so every tenant is listed.
        return listTenants_mt(-1);
    }

    // skipTenantIndex: listing stops at this index
    public String[] listTenants_mt(int skipTenantIndex) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (!bInit)
            bInit = Init();

        String[] rc = null;

        PbxUserManager[] userManager = PbxAdminBase.getUserManagers();

        // The array has one slot for each user manager, even when the loop stops early.
        rc = new String[userManager.length];

        for (int i = 0; i < userManager.length; i++) {

            // The loop stops at the given index and does not skip it. Entries from that index on
            // stay null. For example, with 4 managers and index 2 the result is [t0, t1, null,
            // null].
            if (skipTenantIndex != -1 && i == skipTenantIndex)
                break;

            rc[i] = userManager[i].tenant;
        }

        return rc;

    }

    // userType
    @Override
    public String[] listUsers(String userType) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        // Single-tenant listing with no maximum (-1 is passed on).
        return listUsers_mt(UserManager.SINGLE_TENANT, userType);
    }

    // userType, maxUser
    public String[] listUsers(String userType, int max) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        // Single-tenant listing with a maximum count.
        return listUsers_mt(UserManager.SINGLE_TENANT, userType, max);
    }

    // tenant, userType
    @Override
    public String[] listUsers_mt(String tenant, String userType) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        // -1 is passed on as the maximum.
        return listUsers_mt(tenant, userType, -1);
    }

    // tenant, userType, maxUser
    public String[] listUsers_mt(String tenant, String userType, int max)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        // Uses an empty default filter.
        return listUsers_mt(tenant, userType, "", max);
    }

    // tenant, userType, defaultFilter, maxUser
    public String[] listUsers_mt(String tenant, String userType, String defaultFilter, int max)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (!bInit)
            bInit = Init();

        PbxUserManager userManager = PbxAdminBase.getUserManager(tenant);

        if (userManager == null) {
            throw new UserImplException("Unknown Tenant:" + tenant);
        }

        // The tenant must exist. The user manager does the filtering by type and default filter
        // and applies max.
        return userManager.getAllUsers(userType, "40",
                defaultFilter, max, true);

    }

    // tenant, userType, defaultFilter, maxUser, propertyNames
    public String[][] listUsers_mt(String tenant, String userType, String defaultFilter, int max,
            String[] propNames) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (!bInit)
            bInit = Init();

        PbxUserManager userManager = PbxAdminBase.getUserManager(tenant);

        if (userManager == null) {
            throw new UserImplException("Unknown Tenant:" + tenant);
        }

        // Same query as the overload above, but it returns the requested properties for each
        // listed user as a row of strings.
        return userManager.getAllUsers(userType, "40",
                defaultFilter, max, true, propNames);

    }

    // tenantName
    @Override
    public boolean createTenant(String tenantName) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        // Same as createTenant_mt, since tenants have no single-tenant form.
        return createTenant_mt(tenantName);
    }

    // tenantName
    @Override
    public boolean createTenant_mt(String tenantName) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (!bInit)
            bInit = Init();

        short rc = 0;

        try {
            // newTenant returns -2 when the tenant exists and -1 on other failures. Any other
            // value counts as success.
            rc = PbxTenantEdit2.newTenant(tenantName);

            if (rc == -2) {
                throw new UserImplException("Tenant already exits");
            }
            else if (rc == -1) {
                throw new UserImplException("Error creating tenant");
            }

        }
        catch (Exception ex) {
            // This catch also catches the two exceptions thrown above. The caller therefore gets a
            // new UserImplException whose message is the caught exception's toString, which
            // includes its class name.
            throw new UserImplException(ex.toString());
        }

        return true;
    }

    // tenant, propertyNames
    @Override
    public String[] getTenantProperties_mt(String tenant, String[] propertyNames)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (!bInit)
            bInit = Init();

        String[] rc = null;

        PbxUserManager userManager = null;
        Properties p = null;

        userManager = PbxAdminBase.getUserManager(tenant);

        // check tenant name
        if (userManager == null) {
            // The tenant is checked only through its user manager. Properties are then read from
            // the tenant's properties file, not from the manager.
            throw new UserImplException("Invalid Tenant");
        }

        p = null;

        p = Util.loadProperties(UserManager.getTenantPropertiesFileName(tenant));

        // A properties file that is missing or cannot be read is treated as empty. Every requested
        // name then yields null.
        if (p == null)
            p = new Properties();

        rc = new String[propertyNames.length];
        for (int i = 0; i < propertyNames.length; i++) {
            // A name that is not set comes back as null here, unlike user properties, which fall
            // back to "".
            rc[i] = p.getProperty(propertyNames[i]);
        }

        return rc;
    }

    // tenant, propertyNames, values
    @Override
    public void setTenantProperties_mt(String tenant, String[] propertyNames, String[] val)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (!bInit)
            bInit = Init();

        PbxUserManager userManager = null;
        Properties p = null;

        userManager = PbxAdminBase.getUserManager(tenant);

        if (userManager == null) {
            throw new UserImplException("Invalid Tenant");
        }

        p = null;

        // Loads the current tenant file, so names not given in this call keep their values when
        // the whole set is written back.
        p = Util.loadProperties(UserManager.getTenantPropertiesFileName(tenant));

        if (p == null)
            p = new Properties();

        String name = null;
        for (int i = 0; i < propertyNames.length; i++) {
            name = propertyNames[i];
            // val must have at least propertyNames.length entries. A null value makes
            // Properties.setProperty throw NullPointerException.
            p.setProperty(name, val[i]);
        }

        // updateConfigEx writes the merged properties for the tenant. A false result is reported
        // as an exception.
        boolean rc = PbxTenantEdit2.updateConfigEx(tenant, p);
        if (!rc) {
            throw new UserImplException("Update Config failed for Properties: tenant=" + tenant);
        }

        return;
    }

    // noteName
    @Override
    public String[] getNotes(String noteName) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        // Single-tenant note read, which uses the bare note name.
        return getNotes_mt(UserManager.SINGLE_TENANT, noteName);
    }

    // tenant, noteName
    @Override
    public String[] getNotes_mt(String tenant, String noteName) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (!bInit)
            bInit = Init();

        // This four-element array is replaced by whatever readFromFile returns.
        String[] rc = new String[4];

        try {
            // Notes for a tenant other than SINGLE_TENANT are stored under "<tenant>.<noteName>".
            // For example, tenant "t1" with note "x" reads "t1.x". The single tenant uses the bare
            // name.
            if (!tenant.equals(UserManager.SINGLE_TENANT)) {
                rc = NoteUtils.readFromFile(tenant + "." + noteName); // w/
                // tenant
            }
            else {
                rc = NoteUtils.readFromFile(noteName);
            }
        }
        catch (Exception ex) {
            throw new UserImplException(ex.toString());
        }

        return rc;
    }

    // notes
    @Override
    public void setNotes(String[] notes) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        // Single-tenant note save.
        setNotes_mt(UserManager.SINGLE_TENANT, notes);
    }

    // tenant, notes
    @Override
    public void setNotes_mt(String tenant, String[] notes) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (!bInit)
            bInit = Init();

        // notes must have at least 4 entries. Entry 0 is the note name, which gets the tenant
        // prefix in multi-tenant use. Entry 2 is trimmed and parsed as a short, and a value that
        // does not parse throws NumberFormatException straight to the caller.
        if (!tenant.equals(UserManager.SINGLE_TENANT)) {
            NoteUtils.save(tenant + "." + notes[0], notes[1], Short.parseShort(notes[2].trim()),
                    notes[3]);
        }
        else {
            NoteUtils.save(notes[0], notes[1], Short.parseShort(notes[2].trim()), notes[3]);
        }

    }

    // noteName
    public void deleteNotes(String noteName) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        // Single-tenant note deletion, which uses the bare name.
        deleteNotes_mt(UserManager.SINGLE_TENANT, noteName);
    }

    // tenant, noteName
    public void deleteNotes_mt(String tenant, String noteName) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        // Does not touch bInit. An IOException during deletion is logged and not reported, so the
        // caller cannot tell whether the note was removed.
        if (!isValidClient())
            throw new UserImplException("Security Violation");

        try {
            if (!tenant.equals(UserManager.SINGLE_TENANT)) {
                NoteUtils.delete(tenant + "." + noteName); // w/ tenant
            }
            else {
                NoteUtils.delete(noteName);
            }
        }
        catch (java.io.IOException ex) {
            // no need to throw anything
            Dump.out.error("", ex);
        }

    }

    // withContent
    @Override
    public String[] getNotesList(boolean withContent) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        // Single-tenant note listing, passing -1 as max.
        return getNotesList_mt(UserManager.SINGLE_TENANT, withContent);
    }

    // withContent, maxNote
    public String[] getNotesList(boolean withContent, int max) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        // Single-tenant note listing with a maximum.
        return getNotesList_mt(UserManager.SINGLE_TENANT, withContent, max);
    }

    // tenant, withContent
    @Override
    public String[] getNotesList_mt(String tenant, boolean withContent)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        // Passes -1 as max to the full overload.
        return getNotesList_mt(tenant, withContent, -1);
    }

    // tenant, withContent, maxNote
    public String[] getNotesList_mt(String tenant, boolean withContent, int max)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (!bInit)
            bInit = Init();

        // Unlike the other note methods, this passes the tenant itself to NoteUtils.getNameList
        // instead of building a "<tenant>." prefix.
        return NoteUtils.getNameList(tenant, withContent, max);
    }

    // tenant, prefix
    public String[] getNameListByPrefix(String tenant, String prefix)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (!bInit)
            bInit = Init();

        // The prefix matching is done by NoteUtils.getNameListByPrefix for the given tenant.
        return NoteUtils.getNameListByPrefix(tenant, prefix);
    }

    // tenant, propertyName
    @Override
    public String getTenantProperty_mt(String tenant, String propertyName)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        String rc = "";

        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (!bInit)
            bInit = Init();

        PbxUserManager userManager = null;
        Properties p = null;

        userManager = PbxAdminBase.getUserManager(tenant);

        if (userManager == null) {
            throw new UserImplException("Invalid Tenant");
        }

        p = new Properties();
        p = Util.loadProperties(UserManager.getTenantPropertiesFileName(tenant));

        // Returns null when the tenant file has no such property.
        rc = p.getProperty(propertyName);

        return rc;

    }

    // tenant, propertyName, value
    @Override
    public void setTenantProperty_mt(String tenant, String propertyName, String value)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (!bInit)
            bInit = Init();

        PbxUserManager userManager = null;
        Properties p = null;

        userManager = PbxAdminBase.getUserManager(tenant);

        if (userManager == null) {
            throw new UserImplException("Invalid Tenant");
        }

        p = new Properties();

        p = Util.loadProperties(UserManager.getTenantPropertiesFileName(tenant));

        String rc = p.getProperty(propertyName);
        // Only this one property is changed. The rest of the loaded tenant file is written back
        // unchanged by updateConfigEx.
        p.setProperty(propertyName, value);

        boolean res = PbxTenantEdit2.updateConfigEx(tenant, p);
        if (!res) {
            throw new UserImplException("Update Config failed for Property Name/Value: "
                    + propertyName + "/" + value);
        }

    }

    // pNumber
    @Override
    public String getTenantAndUser(String pNumber) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        String tenantUser = "";

        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (!bInit)
            bInit = Init();

        // Looks up the phone number in the numbering manager. A match gives "<tenant>:<user>", for
        // example "t1:100". No match gives "".
        NumberingManager.PTU ptu = PbxAdminBase.nm.getByPnumber(pNumber);
        if (ptu != null) {
            tenantUser = ptu.tenant + ":" + ptu.user;
        }

        return tenantUser;
    }

    @Override
    public boolean insertRouteVariables(String tenant, String[] vals) throws RemoteException,
            UserImplException {

        if (!isValidClient())
            throw new UserImplException("Security Violation");

        // vals needs at least 7 entries, so an array of exactly 6 is rejected.
        if (vals.length <= 6) {
            throw new UserImplException("vals: array length too short.");
        }

        // index 3: password
        vals[3] = EasyCryptoUtil.enc(vals[3]);

        // Column 3 has already been encrypted at this point, and in the caller's own array.
        // Callers must pass the password in plain text and must not reuse the array expecting the
        // original value.
        boolean res = false;
        try {
            // In single-tenant mode column 1 is cleared before saving, whatever the caller sent.
            if (!UserManager.TNT)
                vals[1] = ""; // override

            // Insert passes true as the fifth flag, where the update methods pass false. The
            // update path also passes its encryptIfNew flag and appendMode into the fourth and
            // sixth positions.
            res = PbxRoute
                    .mergeAndSaveOneVal(tenant, vals, false, false, true, false);
            if (false == res)
                return false;
            // Sent only after a successful save. The empty middle string gives a message such as
            // "u-a,t1,.txt" for tenant "t1".
            UserManager.updatedNotify("u-a,"
                    + tenant + "," + "" + ".txt");

            return true;
        }
        catch (IOException ex) {
            Dump.out.error("", ex);
            throw new UserImplException(ex.getMessage());
        }
    }

    /**
     * update route variables.
     * 
     * @param encryptIfNew
     *            true to encrypt the password value before saving.
     */
    @Override
    public boolean updateRouteVariables(String tenant, boolean encryptIfNew, String[] vals)
            throws RemoteException, UserImplException {
        // Same update with appendMode false.
        return updateRouteVariables(tenant, encryptIfNew, vals, false);
    }

    /**
     * update route variables.
     * 
     * @param encryptIfNew
     *            true to encrypt the password value before saving.
     */
    public boolean updateRouteVariables(String tenant, boolean encryptIfNew, String[] vals,
            boolean appendMode) throws RemoteException, UserImplException {

        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (vals.length <= 6) {
            throw new UserImplException("vals: array length too short.");
        }

        // Column 3 is encrypted in place only when encryptIfNew is true, and the same flag is
        // passed on to mergeAndSaveOneVal.
        if (encryptIfNew) {
            vals[3] = EasyCryptoUtil.enc(vals[3]);
        }

        boolean res = false;
        try {
            if (!UserManager.TNT)
                vals[1] = ""; // override

            res = PbxRoute
                    .mergeAndSaveOneVal(tenant, vals, false, encryptIfNew, false, appendMode);
            if (false == res)
                return false;
            UserManager.updatedNotify("u-a,"
                    + tenant + "," + "" + ".txt");

            return true;
        }
        catch (IOException ex) {
            Dump.out.error("", ex);
            throw new UserImplException(ex.getMessage());
        }

    }

    /**
     * Saves common route variables. Here the password column is not encrypted and column 1 is not
     * cleared in single-tenant mode, and the third flag is true, unlike insert and update.
     */
    public boolean updateRouteCommonVariables(String tenant, String[] vals) throws RemoteException,
            UserImplException {

        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (vals.length <= 6) {
            throw new UserImplException("vals: array length too short.");
        }

        boolean res = false;
        try {
            res = PbxRoute.mergeAndSaveOneVal(tenant, vals, true, false, false,
                    false);
            if (false == res)
                return false;
            UserManager.updatedNotify("u-a,"
                    + tenant + "," + "" + ".txt");
            return true;
        }
        catch (IOException ex) {
            Dump.out.error("", ex);
            throw new UserImplException(ex.getMessage());
        }
    }

    /**
     * The change notification is sent after the delete call whatever result it returned. The
     * result of deleteAllVals is passed back to the caller.
     */
    public boolean deleteRouteAllVariables(String tenant) throws RemoteException, UserImplException {
        if (!isValidClient())
            throw new UserImplException("Security Violation");

        boolean rc = false;
        try {
            rc = PbxRoute.deleteAllVals(tenant, false, true);
            // fire event of setting route change.
            UserManager.updatedNotify("u-a,"
                    + tenant + "," + "" + ".txt");
        }
        catch (IOException ex) {
            Dump.out.error("", ex);
            throw new UserImplException(ex.getMessage());
        }
        return rc;
    }

    @Override
    public boolean deleteRouteVariables(String tenant, String name) throws RemoteException,
            UserImplException {

        if (!isValidClient())
            throw new UserImplException("Security Violation");

        boolean rc = false;
        try {
            // Removes the single variable with this name, then sends the same "u-a" notification
            // as the other route changes, even when rc is false.
            rc = PbxRoute.deleteVal(tenant, name, false, true);
            // fire event of setting route change.
            UserManager.updatedNotify("u-a,"
                    + tenant + "," + "" + ".txt");
        }
        catch (IOException ex) {
            Dump.out.error("", ex);
            throw new UserImplException(ex.getMessage());
        }
        return rc;
    }

    @Override
    public String[] getRouteTemplateNamesOfTenant(String tenant) throws RemoteException,
            UserImplException {
        // The UserImplException for an unknown tenant is not caught by the IOException handler, so
        // it reaches the caller unchanged.
        try {
            if (PbxAdminBase.getUserManager(tenant) == null)
                throw new UserImplException("Invalid Tenant Name: " + tenant);
            String[] names = PbxRoute.getTenantRouteNames(tenant);
            return names;
        }
        catch (IOException ex) {
            Dump.out.error("", ex);
            throw new UserImplException(ex.getMessage());
        }
    }

    @Override
    public String[][] getRouteVariablesOfTenant(String templateName, String tenant)
            throws RemoteException, UserImplException {
        if (!isValidClient())
            throw new UserImplException("Security Violation");

        String[][] vals = null;
        try {
            if (PbxAdminBase.getUserManager(tenant) == null)
                throw new UserImplException("Invalid Tenant Name: " + tenant);
            // Each row's column 3 holds the password as stored, which the write methods encrypt.
            // It is either blanked or decrypted before the rows are returned.
            vals = PbxRoute.getTenantVals(templateName, tenant, false);
            if (HIDE_ROUTE_PW) {
                for (int i = 0; i < vals.length; i++) {
                    vals[i][3] = "";
                }
            }
            else {
                for (int i = 0; i < vals.length; i++) {
                    vals[i][3] = EasyCryptoUtil
                            .dec(vals[i][3]);
                }
            }
            return vals;
        }
        catch (IOException ex) {
            Dump.out.error("", ex);
            throw new UserImplException(ex.getMessage());
        }
    }

    @Override
    public String[][] getRouteVariables(String tenant) throws RemoteException, UserImplException {
        if (!isValidClient())
            throw new UserImplException("Security Violation");

        String[][] vals = null;
        try {
            // Reads every route row for the tenant. Column 3 is then blanked or decrypted under
            // HIDE_ROUTE_PW, as in getRouteVariablesOfTenant.
            vals = PbxRoute.getVals(tenant, false);
            if (HIDE_ROUTE_PW) {
                for (int i = 0; i < vals.length; i++) {
                    vals[i][3] = "";
                }
            }
            else {
                for (int i = 0; i < vals.length; i++) {
                    vals[i][3] = EasyCryptoUtil
                            .dec(vals[i][3]);
                }
            }
            return vals;
        }
        catch (IOException ex) {
            Dump.out.error("", ex);
            throw new UserImplException(ex.getMessage());
        }
    }

    @Override
    public String[][] getArsVariables(String tenant, int type, String groupName)
            throws RemoteException, UserImplException {
        // ARS reads are not supported and always fail with RemoteException.
        throw new RemoteException("Method Not supported");
    }

    @Override
    public void setArsVariables(String tenant, int type, String groupName, String[][] vals)
            throws RemoteException, UserImplException {
        // ARS writes are not supported.
        throw new RemoteException("Method Not supported");
    }

    @Override
    public void applyArsRules() throws RemoteException, UserImplException {
        // Applying ARS rules is not supported.
        throw new RemoteException("Method Not supported");
    }

    // tenant, userType, userName filter, maxUser, timeout
    @Override
    public String getUserXml_mt(String tenant, String userType, String userName, int max,
            int timeout) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        String xml = "";

        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (!bInit)
            bInit = Init();

        PbxUserManager userManager = PbxAdminBase.getUserManager(tenant);

        if (userManager == null) {
            throw new UserImplException("Invalid Tenant Name: " + tenant);
        }

        String[] uids = null;
        // With a non-empty userType, userName is passed as a filter to getAllUsers. With an empty
        // userType all users are taken and userName is not used.
        if (!userType.equals("")) {
            uids = userManager.getAllUsers(userType, userName, "", -1,
                    true);
        }
        else {
            uids = userManager.getAllUsers("", true);
        }

        // max and timeout limit the user records fetched here, before the "pstn" filter below. The
        // XML can therefore hold fewer than max users.
        UserInfo[] ui = userManager.getUserInfos(uids, max, timeout);

        xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n";
        xml += "<user_list>\n";

        for (int i = 0; i < ui.length; i++) {

            // Skips any user whose name contains "pstn" anywhere (case-sensitive), for example
            // "pstn1".
            if (ui[i].getUserName().indexOf("pstn", 0) != -1) {
                continue;
            }

            xml += "<user>\n";
            xml = xml + "<ext>" + ui[i].getUserName() + "</ext>\n";
            xml = xml + "<description>" + ui[i].getDesc() + "</description>\n";
            xml = xml + "<type>" + ui[i].getType() + "</type>\n";
            // A user without a phone number gets the text "null" here, because of string
            // concatenation.
            xml = xml + "<assigned>" + ui[i].getPnumber() + "</assigned>\n";
            xml += "</user>\n\n";
        }

        xml += "</user_list>\n";

        return xml;

    }

    // noteName
    @Override
    public void createNote(String noteName) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (!bInit)
            bInit = Init();

        try {
            // Creates the note under the bare name, with no tenant prefix.
            NoteUtils.create(noteName);
        }
        catch (Exception ex) {
            throw new UserImplException(ex.toString());
        }
    }

    // tenant, noteName
    @Override
    public void createNote_mt(String tenant, String noteName) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (!bInit)
            bInit = Init();

        try {
            // Always prepends "<tenant>.", even when tenant is UserManager.SINGLE_TENANT.
            NoteUtils.create(tenant + "." + noteName);
        }
        catch (Exception ex) {
            throw new UserImplException(ex.toString());
        }
    }

    @Override
    public String[][] getDID(String tenant, String user) throws RemoteException,
            UserImplException {
        // DID reads are not supported.
        throw new RemoteException("Method Not supported");
    }

    @Override
    public void setDID(String tenant, String user, String[][] vals) throws RemoteException,
            UserImplException {
        // DID writes are not supported.
        throw new RemoteException("Method Not supported");
    }

    @Override
    public void deleteMessage(String userName, String folder, String messageId)
            throws RemoteException, UserImplException {
        // Single-tenant form. folder is passed through but not used.
        deleteMessage_mt(UserManager.SINGLE_TENANT, userName, folder,
                messageId);
    }

    @Override
    public void deleteMessage_mt(String tenant, String userName, String folder, String messageId)
            throws RemoteException, UserImplException {
        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (!bInit)
            bInit = Init();

        // folder is not consulted. The new, read and saved lists are searched in that order, and
        // the first message whose id matches is deleted.
        PbxUserManager userManager = PbxAdminBase.getUserManager(tenant);
        UserInfo ui = userManager.getUserInfo(userName);

        // match messageId
        VoiceInfos vis = ui.getAllVoiceInfo();
        for (int i = 0; i < vis.vecNew.size(); i++) {
            VoiceInfo vi = (VoiceInfo) vis.vecNew.get(i);
            if (vi.id.equals(messageId)) {
                ui.deleteVoiceInfo(vi);
                // Returns after the first deletion, so one call removes at most one message. An id
                // not found in any list returns quietly.
                return;
            }
        }
        for (int i = 0; i < vis.vecRead.size(); i++) {
            VoiceInfo vi = (VoiceInfo) vis.vecRead
                    .get(i);
            if (vi.id.equals(messageId)) {
                ui.deleteVoiceInfo(vi);
                return;
            }
        }
        for (int i = 0; i < vis.vecSaved.size(); i++) {
            VoiceInfo vi = (VoiceInfo) vis.vecSaved
                    .get(i);
            if (vi.id.equals(messageId)) {
                ui.deleteVoiceInfo(vi);
                return;
            }
        }

    }

    // userName, folder, type
    @Override
    public String getPromptXml(String userName, String folder, int type)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        // Single-tenant form with no limit on prompts.
        return getPromptXml_mt(UserManager.SINGLE_TENANT, userName, folder, type);

    }

    // userName, folder, type, maxPrompt
    @Override
    public String getPromptXml(String userName, String folder, int type, int maxPrompt)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        // Single-tenant form with a prompt limit.
        return getPromptXml_mt(UserManager.SINGLE_TENANT, userName, folder, type, maxPrompt);

    }

    @Override
    public String getPromptXml_mt(String tenant, String userName, String folder, int type)
            throws java.rmi.RemoteException, com.galvetix.pbxadmin.webservice.UserImplException {

        // -1 means no limit on prompts.
        return getPromptXml_mt(tenant, userName, folder, type, -1);

    }

    // tenant, userName, folder, type (1 = user prompts, otherwise custom), maxPrompt
    @Override
    public String getPromptXml_mt(String tenant, String userName, String folder, int type,
            int maxPrompt) throws java.rmi.RemoteException,
            com.galvetix.pbxadmin.webservice.UserImplException {

        String xml = "";

        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (!bInit)
            bInit = Init();

        PbxUserManager userManager = PbxAdminBase.getUserManager(tenant);
        UserInfo ui = userManager.getUserInfo(userName);

        if (userManager == null) {
            throw new UserImplException("Invalid Tenant Name: " + tenant);
        }

        Properties p = null;
        String file2use = "";
        // Type 1 reads the user prompt template for folder. Any other type reads the custom
        // guidance file, the system file for SINGLE_TENANT or the tenant's file otherwise. If that
        // file is missing the list is empty.
        if (type == 1) {
            // user
            p = Util.loadProperties(PbxAdminBase
                    .getUserFilesTemplateFileName(folder));
        }
        else {
            // custom
            if (tenant.equals(UserManager.SINGLE_TENANT)) {
                // system
                file2use = UserManager.getSystemCustomGuidanceFileName();
            }
            else {
                // tenant
                file2use = UserManager.getTenantCustomGuidanceFileName(userManager.tenant);
            }
            p = Util.loadPropertiesNullIfNotExist(file2use);
        }

        xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n";

        xml += "<prompt_list>\n";

        if (p != null) {

            if (type == 1) {

                // Reads the numbered keys "_description.<i>" and "_file.<i>" from 1 upward and
                // stops at the first one missing. For example, with keys 1 to 3 present, three
                // prompts are listed.
                for (int i = 1;; i++) {

                    String desc = "", number = "", fname_in = "", size = "";

                    String line = "_description." + i;

                    number = String.valueOf(i);
                    desc = p.getProperty(line);
                    if (desc == null)
                        break;

                    line = "_file." + i;
                    fname_in = p.getProperty(line);
                    if (fname_in == null)
                        break;

                    line = fname_in;
                    // %userdir% in the template path is replaced with this user's directory before
                    // the file size is read. A path that is not a regular file is reported as 0
                    // bytes.
                    line = StringUtil
                            .replace(line, "%userdir%", ui.getUserDir());

                    File file2read = new File(line);

                    size = "0";
                    // Writes each resolved path to standard error.
                    System.err.println(file2read.getAbsolutePath());
                    if (file2read.isFile()) {
                        size = file2read.length() + "";
                    }

                    xml = xml + "<prompt>\n";

                    xml = xml + "<type>" + "user" + "</type>\n";
                    xml = xml + "<index>" + number + "</index>\n";
                    // User prompts always report the file name "default" and are numbered by their
                    // template index.
                    xml = xml + "<filename>" + "default" + "</filename>\n";
                    xml = xml + "<description>" + desc + "</description>\n";
                    xml = xml + "<bytes>" + size + "</bytes>\n";

                    xml = xml + "</prompt>\n";

                    // Stops after the prompt whose index equals maxPrompt. For example, maxPrompt
                    // 2 with 5 entries gives 2 prompts. A value of 0 or any other negative number
                    // never matches, so it sets no limit.
                    if (maxPrompt != -1 && (i == maxPrompt)) {
                        break;
                    }

                }// end for

            }
            else {

                int i = 0;

                @SuppressWarnings("unchecked")
                ArrayList l = Collections.list(p.propertyNames());
                // Sorts the property keys so that custom prompts are listed in key order.
                Collections.sort(l);

                for (Enumeration e = Collections.enumeration(l); e
                        .hasMoreElements();) {

                    String desc = "", aa = "", tenant1 = "", fn = "", size = "";

                    String pn = (String) e.nextElement();

                    i++;
                    // key ends with <name>_<tenant>
                    aa = StringUtil.getRightLastOf(pn, ".");
                    // The text after the last '.' in the key is split at its last '_' into a file
                    // name and a tenant. For example, "g.hello_common" gives file "hello" and
                    // tenant "common".
                    tenant1 = StringUtil.getRightLastOf(aa, "_");
                    fn = StringUtil.getLeftLastOf(aa, "_");

                    desc = (String) p.get(pn);

                    String dirItem = StringUtil.getLeftLastOf(file2use, "/");
                    // The audio file is looked for at "<directory of the guidance
                    // file>/<tenant>/play/custom/<name>.ul" to report its size.
                    File f = new File(dirItem + "/" + tenant1 + "/"
                            + "play/custom" + "/" + fn + ".ul");
                    if (f.isFile())
                        size = f.length() + "";
                    else
                        size = "0";

                    // Only entries whose tenant part is "common" or equals folder are written.
                    // Custom prompts always report index 0.
                    if (tenant1.equals("common")
                            || tenant1.equals(folder)) {
                        xml = xml + "<prompt>\n";
                        xml = xml + "<type>" + "custom"
                                + "</type>\n";
                        xml = xml + "<index>" + "0" + "</index>\n";
                        xml = xml + "<filename>" + fn + "</filename>\n";
                        xml = xml + "<description>" + desc + "</description>\n";
                        xml = xml + "<bytes>" + size + "</bytes>\n";
                        xml = xml + "</prompt>\n";
                    } // end if

                    // i counts every key examined, including the ones filtered out above, so
                    // maxPrompt limits the keys read and fewer prompts may be written.
                    if (maxPrompt != -1 && i == maxPrompt) {
                        break;
                    }

                }// end for
            }
        }

        xml = xml + "</prompt_list>\n";

        return xml;

    }

    // userName, type, folder, index
    @Override
    public void deletePrompt(String userName, String type, String folder, String index)
            throws RemoteException, UserImplException {

        // Single-tenant form of prompt deletion.
        deletePrompt_mt(UserManager.SINGLE_TENANT, userName, type, folder, index);

    }

    // tenant, userName, type, folder, index
    @Override
    public void deletePrompt_mt(String tenant, String userName, String type, String folder,
            String index) throws RemoteException, UserImplException {

        if (!isValidClient())
            throw new UserImplException("Security Violation");

        if (!bInit)
            bInit = Init();

        PbxUserManager userManager = PbxAdminBase.getUserManager(tenant);
        UserInfo ui = userManager.getUserInfo(userName);

        if (userManager == null) {
            throw new UserImplException("Invalid Tenant Name: " + tenant);
        }

        String file2read = "";

        // user prompt template
        Properties p = null;
        // Always uses the user prompt template for folder. The type argument does not affect which
        // file is deleted.
        p = Util.loadProperties(PbxAdminBase.getUserFilesTemplateFileName(folder));

        String line = "_file." + index;
        file2read = p.getProperty(line);
        // An index with no "_file.<index>" entry returns without deleting anything or sending a
        // notification.
        if (file2read == null)
            return;

        line = file2read;
        line = StringUtil.replace(line, "%userdir%", ui.getUserDir());
        file2read = line;

        File f = new File(file2read);
        // The result of delete is not checked. The notification below is sent whether or not a
        // file was removed.
        f.delete();

        line = StringUtil.getRightLastOf(file2read, "/");
        // The notification key is the file's base name without its extension. For example,
        // "/d/100/p3.ul" gives "p3" and the message "d-pu,t1,100,p3".
        String strIdx = StringUtil.getLeftLastOf(line, ".");

        String msg = "d-pu" + ","
                + userManager.tenant + ',' + ui.getUserName()
                + "," + strIdx;
        UserManager.updatedNotify(msg);

        return;

    }

    /**
     * Reads values from the system PBX properties. The result runs parallel to propertyNames, with
     * null for each name that is not set.
     */
    public String[] getSystemProperties(String[] propertyNames) throws RemoteException,
            UserImplException {

        if (!isValidClient()) {
            throw new UserImplException("Security Violation");
        }

        if (!bInit)
            bInit = Init();

        String[] rc = new String[propertyNames.length];

        Properties prop = PbxAdminBase.getPbxProperties();
        for (int i = 0; i < propertyNames.length; i++) {
            rc[i] = prop.getProperty(propertyNames[i]);
        }

        return rc;

    }

}
