/*
 * Handles a login request to the PBX admin console. Each attempt first passes a shared per-address
 * access block, and any pending system, license, one-time or timeout message is shown before
 * credentials are read. The user id and password are then checked against the super-admin list, a
 * tenant's user manager or the default one. On success, session scopes are opened or closed by
 * role (SA, admin, normal user) and goFrame redirects to a target page. On failure, scopes and
 * session values are cleared, the failure is recorded and the login page is shown again after a
 * one-second pause. For requests whose operation starts with "~", exec replaces the page with a
 * JSON reply built from the redirect captured by go.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.admintool.skin.SkinInfo;
import com.galvetix.license.LicenseClient;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.PbxUserManager;
import com.galvetix.sipadmin.LoginInfo;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.util.NetUtil;
import com.galvetix.web.WindowSession;
import com.galvetix.web.util.AccessBlock;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

// 1) If id and password are correct then go to invoker or list or cond page
// 2) If one of them is incorrect then show an error message
// 3) If both are incorrect then also show an error message
// Then user cannot determine correctness of id or password.
public class PbxLogin extends PbxAdminBase {
    /**
     * Subtracted from the license client's stop-after-failure day count, so the auto-activation
     * failure warning appears only while the days left are below that difference.
     */
    public static int DAYS_LICENSE_AUTO_FAIL_NO_WORKING	= 1;

    /**
     * Static, so every instance and request shares it; canAccess gates each attempt, and ok and ng
     * report the outcome for the remote address.
     */
    public static AccessBlock ab = new AccessBlock();
    /**
     * Set true when the service is stopped by auto-activation (status 3) or no license exists; it
     * is sent back in the JSON reply.
     */
    public boolean licact = false;

    /**
     * After a submit, holds the lower-cased and trimmed id. It is set to empty when no id was
     * given and is echoed in the JSON reply.
     */
    public String userid = "";
    /**
     * Reset to empty on a failed login, so the rejected input is not echoed back to the page.
     */
    public String passwd = "";
    /**
     * Filled by checkDomainSkin from the request's server name; when non-empty it takes precedence
     * over the tenant parameter.
     */
    public String domainTenant = "";
    /**
     * The trimmed tenant parameter, recorded only when no domain tenant was found.
     */
    public String tenantEntered = "";
    public String LOGIN_FAILED() {
        return getMessage("com.galvetix.pbxadmin.web.PbxLogin.LOGIN_FAIELD");
    }

    /**
     * Set only by go on script requests, to a query string beginning "bean="; it stays null when
     * no redirect was made, which exec uses to decide whether to reply.
     */
    private String _go;
    /**
     * These parameters are left out of the redirect query returned to scripts, so the submitted
     * password never appears in the go value.
     */
    private final static String[] IGNORE_QUERY_NAMES = new String[] {"passwd", "bean", "operation"};

    /**
     * Drops the session user and process user parameter before base initialisation, so each pass
     * through this page starts unauthenticated.
     */
    public void init() {
        removeSessionUser();
        removeProcessUserParam();

        super.init();
    }

    /**
     * When a logoutall parameter is present with any value, every window session is logged out.
     * Otherwise only the current window is logged out, and nothing happens if it has no session,
     * since getWindowSession(false) does not create one.
     */
    private void _logoutForFirstOpen() {
        boolean logoutall = (getParam("logoutall", null) != null);
        if (logoutall) {
            // すべてのwindowをログアウト
            _logoutAllWindowForFirstOpen();
        } else {
            WindowSession sess = getWindowSession(false);
            if (sess != null) {
                _logoutForFirstOpen(sess);
            }
        }
    }

    /**
     * Closes the three login scopes, then removes every value held by that window session.
     */
    private void _logoutForFirstOpen(WindowSession sess) {
        logout("userscope", sess);
        logout("adminscope", sess);
        logout("sipadmin", sess);
        removeAllSessionValues(sess);
    }

    private void _logoutAllWindowForFirstOpen() {
        @SuppressWarnings("unchecked")
        Collection<WindowSession> values = super.getWindowSessionHashtable().values();
        Iterator<WindowSession> it = values.iterator();
        WindowSession sess;
        while (it.hasNext()) {
            sess = it.next();
            _logoutForFirstOpen(sess);
        }
    }

    /**
     * A "~" prefix on the operation parameter marks a script request that expects JSON instead of
     * a rendered page.
     */
    private boolean isXhrRequest() {
        String operation = getParam("operation", null);
        return
            (operation != null && operation.startsWith("~"));
    }

    private void paramsToQuery(StringBuilder buf) {
        paramsToQuery(buf, IGNORE_QUERY_NAMES);
    }

    /**
     * Appends every parameter not named in ignore as "&key=value", with both parts URL-encoded as
     * UTF-8. A null ignore list skips nothing, and null values are left out. For example, with
     * userid=abc and passwd=x, only "&userid=abc" is added.
     */
    private void paramsToQuery(StringBuilder buf, String[] ignore) {
        if (ignore == null) {
            ignore = new String[0];
        }
        int ignoreLength = ignore.length;
        @SuppressWarnings("unchecked")
        Set<String> keys = super.getParams().keySet();
        Iterator<String> it = keys.iterator();
        String key;
        while (it.hasNext()) {
            key = it.next();

            boolean isIgnore = false;
            // The break keeps isIgnore true once a match is found; without it, a later
            // non-matching name would reset the flag.
            for (int i = 0; i < ignoreLength; i++) {
                isIgnore = key.equals(ignore[i]);
                if (isIgnore) {
                    break;
                }
            }

            if (!isIgnore) {
                String value = getParam(key, null);
                if (value != null) {
                    buf.append('&')
                       .append(NetUtil.encodeURLParam(key, "UTF-8")).append('=')
                       .append(NetUtil.encodeURLParam(value, "UTF-8"));
                }
            }
        }
    }

    @Override
    public void go(String go) throws IOException {
        if (isXhrRequest()) {
            StringBuilder buf = new StringBuilder();
            buf.append("bean=").append(go);
            paramsToQuery(buf);
            _go = buf.toString();
        } else {
            super.go(go);
        }
    }

    @Override
    protected boolean execMain() throws IOException {
        String err = getParam("error", null);
        // Check the existence of error parameter and whether the value is 1.
        removeParam("openpage");
        // Passes false to the base only when error is exactly "1", the timeout case execLogin
        // reports. The openpage parameter is removed first so it is not carried further.
        return super.execMain(err == null || !"1".equals(err));
    }

    /**
     * For script requests the target is URL-encoded into a go parameter of the frame bean. It must
     * be encoded here because go appends the bean value unencoded.
     */
    private void goFrame(String go) throws IOException {
        if (isXhrRequest()) {
            go = new StringBuilder()
                .append("pbxadmin.web.PbxFrame")
                .append("&")
                .append("go=").append(NetUtil.encodeURLParam(go, "UTF-8"))
                .toString();
        }
        go(go);
    }

    /**
     * When execLogin neither shows the page nor redirected, as with a blocked address where
     * sendError has already answered, nothing more is written. Otherwise script requests get a
     * status-200 JSON reply, and false is returned so no page is rendered.
     */
    protected boolean exec() throws IOException {
        boolean showPage = execLogin();
        if (isXhrRequest()) {
            if (!showPage && _go == null) {
                // Do nothing!
            } else {
                JSONObject json = new JSONObject();
                json.put("go", _go);
                json.put("message", message);
                json.put("userid", userid);
                json.put("multitenant", new Boolean(UserManager.TNT));
                json.put("domainTenant", domainTenant);
                json.put("tenantEntered", tenantEntered);
                json.put("licact", new Boolean(licact));
                response(json.toJSONString(), new Integer(200));
                return false;
            }
        }
        return showPage;
    }

    private void response(String json, Integer statusCode) throws IOException {
        response(json.getBytes("UTF-8"), statusCode);
    }

    /**
     * A null status leaves the response's current status. The output stream is closed in finally,
     * and close errors are logged rather than thrown.
     */
    private void response(byte[] data, Integer statusCode) throws IOException {
        HttpServletResponse res = getResponse();
        if (statusCode != null) {
            res.setStatus(statusCode.intValue());
        }

        ServletOutputStream out = null;
        try {
            out = res.getOutputStream();
            out.write(data);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable th) {
                    Dump.out.error("", th);
                }
            }
        }
    }

    // Returns true to show the login page, false when the request was redirected or blocked.
    private boolean execLogin() throws IOException {

        final String remoteaddr = getRequest().getRemoteAddr();
        // Checked before any message or credential handling, so a blocked address cannot learn
        // license state or try passwords.
        if (!ab.canAccess(remoteaddr)) {
            Dump.out.error(new StringBuilder()
                .append("Blocked IP address:")
                .append(remoteaddr)
                .toString());
            // For script requests exec then writes nothing, because _go is still null and showPage
            // is false.
            sendError(401);
            return false;
        }

        // 自動認証の失敗、ライセンス切れなどの場合、メッセージは
        // 対応するエラーメッセージを表示する。
        if (message.length() > 0) {
            if (UserManager.TNT) {
                checkDomainSkin();
            }

            return true;
        }

        // システムからのメッセージがある場合、
        // 該当メッセージをセットする。
        if (systemmessage.length() > 0) {
            message = systemmessage;
            if (UserManager.TNT) {
                checkDomainSkin();
            }
            return true;
        }

        // サービスが自動アクティベーションで停止されている、またはライセンスがない場合
        short autoactivationstatus
                = UserManager.lic.getAutoActivationStatus();
        // Status 3 selects the stopped-by-auto-activation message; when no license exists, the
        // page is shown with licact set and no new message.
        if (autoactivationstatus == 3) {
            message = getMessage("com.galvetix.pbxadmin.STOPPED_BY_AUTOACTIVATION");
            licact = true;
            return true;
        } else if (!UserManager.hasLicense()) {
            licact = true;
            return true;
        }

        // 1回限りのメッセージがある場合、ログインページで出力する。
        if (messageOneTime != null) {
            // The instance one-time value is a message key passed through getMessage, while the
            // SipAdminBase one is shown as text. Both are nulled, so each appears only once.
            message = getMessage(messageOneTime);
            messageOneTime = null;

            if (UserManager.TNT) {
                checkDomainSkin();
            }
            return true;
        }

        if (SipAdminBase.messageOneTime != null) {
            message = SipAdminBase.messageOneTime;
            SipAdminBase.messageOneTime = null;
            if (UserManager.TNT) {
                checkDomainSkin();
            }
            return true;
        }

        // セッションタイムアウトによる、自動ログアウトだった
        // 場合は、該当メッセージが出力する。
        String err = getParam("error", null);
        if (err != null && "1".equals(err)) {
            message =
                    getMessage("com.galvetix.pbxadmin.web.PbxLogin.TIMED_OUT");
            if (UserManager.TNT) {
                checkDomainSkin();
            }
            return true;
        }

        // The message parameter is the default text, but a temporary license replaces it with the
        // expiry notice followed by the days left.
        message = getParam("message", "");
        if (UserManager.isTempLicense())
            message = getMessage("com.galvetix.pbxadmin.web.PbxLogin.TEMP_EXPIRES_IN") + " "
                + UserManager.getDaysLeft();

        String tenant = "";

        userid = getParam("userid", null);
        // No user id means the login form is being opened fresh: earlier scopes are logged out and
        // the empty form is shown.
        if (userid == null || userid.length() == 0) {
            //
            // AUTO Activation
            // Auto Activation status FAILED
            //

            // display "auto activate failed" message
            // only N days before service stoppping.
            if (autoactivationstatus == 2) {
                int daysuntilstopforautoactivation
                        = UserManager.lic.getDaysUntilStopForAutoActivation();
                // With a stop period of 7 days, for example, the warning shows when 0 to 5 days
                // are left and is suppressed at 6 or more.
                if (daysuntilstopforautoactivation >= 0 && daysuntilstopforautoactivation
                        < (LicenseClient.DAYS_STOP_AFTER_FAILURE_ON_AUTOACTIVATE
                        - DAYS_LICENSE_AUTO_FAIL_NO_WORKING)) {
                    message = getMessage("com.galvetix.pbxadmin.AUTOACTIVATION_FAIL1")
                            + daysuntilstopforautoactivation
                            + getMessage("com.galvetix.pbxadmin.AUTOACTIVATION_FAIL2");
                }
            }

            // このwindow（またはすべてのwindow）のスコープをログアウトする。
            _logoutForFirstOpen();

            userid = "";
            if (UserManager.TNT) {
                // Checks the domain and sets the skin for the domain.
                checkDomainSkin();

                // The tenant parameter is consulted only when the server name did not map to a
                // tenant.
                if (this.domainTenant.length() == 0) {
                    String t3 = getParam("tenant", "").trim();
                    tenantEntered = t3;
                    setTenantSkin(t3);
                } else {
                    tenant = this.domainTenant;
                }
            }

            return true;
        }

        // Lower-casing makes id lookup case-insensitive. The password is only trimmed, so it stays
        // case-sensitive, and it remains null if not sent.
        userid = userid.toLowerCase().trim();
        passwd = getParam("passwd", null);
        if (passwd != null) {
            passwd = passwd.trim();
        }

        UserInfo u = null;

        if (UserManager.TNT) {
            checkDomainSkin();
            // テナントはドメインから、またはtenantパラメータから決まる。
            if (this.domainTenant.length() == 0) {
                String t3 = getParam("tenant", "").trim();
                tenantEntered = t3;
                setTenantSkin(t3);
                tenant = t3;
            } else {
                tenant = this.domainTenant;
            }
            // With no tenant from the domain or the parameter, only the super-admin list is
            // searched, and a match is flagged admin.
            if (tenant.length() == 0) {
                u = UserManager.getSAInfo(userid);

                if (u != null) {
                    u.setAdmin(true); // 最高権限
                }
            } else {
                // An unknown tenant yields no user manager and so no user. It then reaches the
                // same failure path and message as a wrong password.
                PbxUserManager um = getUserManager(tenant);
                // 間違ったテナント名(PN)が指定された場合
                // Error when wrong tenant name (PN) was given
                if (um != null) {
                    u = um.getUserInfo(userid);
                }
            }
        } else {
            // In single-tenant mode the super-admin list is tried first, then the default user
            // manager.
            u = UserManager.getSAInfo(userid);
            if (u != null) {
                u.setAdmin(true); // 最高権限
            } else {
                u = umDefault.getUserInfo(userid);
            }
        }

        if (u != null) {
            // ログイン認証 Login Authorization
            String mPass = u.getLoginPassword().trim();
            // 管理者権限 もしくは ユーザーパスワードが設定されている時、入力パスワードと
            // 実パスワードが一致すれば認証OK
            if ((mPass.length() != 0 || u.getAdmin()) && mPass.equals(passwd)) {
                // Success is reported to the access block for this address before any session
                // set-up.
                ab.ok(remoteaddr);
                if (u.getDemo()) {
                    // DEMOユーザーのとき、スコープは logout() する
                    // Demo User does not need updatescope.
                    logout("updatescope");
                } else {
                    // DEMO以外ときの処理
                    login("updatescope");
                }
                setSessionUser(userid);
                setProcessUserParam(userid);

                checkDomainSkin(); // 存在しないDomainならSkinをPbxに戻す // If the domain does not exist, then return skin to Pbx

                if (UserManager.TNT) {
                    // Records a per tenant-and-user check marker in the session, in multi-tenant
                    // mode only.
                    setSessionValue("^^pw^check." + tenant + "-" + userid, "ok");
                }

                // 使用していないルートを非表示にするフラグがあれば、セッション領域に保存する。
                String pbxroutelist = getParam("pbxroutelist", "");
                if (pbxroutelist.length() > 0) {
                    setSessionValue("bHideDisabledRoute", pbxroutelist);
                }

                // SAの場合
                if (u.isSa()) {
                    // ユーザースコープは常に作成
                    login("adminscope");
                    login("userscope");
                    login("sipadmin");

                    setSessionValue(LoginInfo.SESSION_KEY, new LoginInfo(userid));
                    setSessionValue("^^^^SA", Boolean.TRUE);

                    initSyncToken();

                    if (UserManager.TNT) {
                        login("tenantscope");

                        String bean = getParam("bean_admin", "");
                        if (bean.length() > 0) {
                            goFrame(bean);
                        } else {
                            goFrame("pbxadmin.web.PbxInvoker");
                        }
                    } else {
                        logout("tenantscope");

                        String bean = getParam("bean_admin", "");
                        if (bean.length() > 0) {
                            // When the admin target is the user list and an extension target was
                            // also sent, the extension target wins.
                            if ("pbxadmin.web.PbxUserList".equals(bean)) {
                                String user_bean = getParam("bean_extension", "");
                                if (user_bean.length() > 0) {
                                    bean = user_bean;
                                }
                            }

                            goFrame(bean);
                        } else {
                            goFrame("pbxadmin.web.PbxInvoker");
                        }
                    }
                } // ADMINの場合
                // admin case
                else if (u.getAdmin()) {
                    // ユーザースコープは常に作成
                    login("userscope");
                    login("adminscope");
                    login("sipadmin");
                    setSessionValue("^^^^SA", Boolean.FALSE);

                    initSyncToken();

                    // A tenant admin is bound to its tenant in the session and process parameters,
                    // and goes to the user list by default.
                    if (UserManager.TNT) {
                        login("tenantscope");
                        setSessionValue(LoginInfo.SESSION_KEY, new LoginInfo(userid, tenant));
                        setSessionTenant(tenant);
                        setProcessTenantParam(tenant);

                        String bean = getParam("bean_tenant", "");
                        if (bean.length() == 0) {
                            bean = "pbxadmin.web.PbxUserList";
                        }
                        if ("pbxadmin.web.PbxUserList".equals(bean)) {
                            String user_bean = getParam("bean_extension", "");
                            if (user_bean.length() > 0) {
                                bean = user_bean;
                            }
                        }
                        goFrame(bean);
                    } else {
                        logout("tenantscope");

                        String bean = getParam("bean_admin", "");
                        if (bean.length() > 0) {
                            if ("pbxadmin.web.PbxUserList".equals(bean)) {
                                String user_bean = getParam("bean_extension", "");
                                if (user_bean.length() > 0) {
                                    bean = user_bean;
                                }
                            }

                            goFrame(bean);
                        } else {
                            goFrame("pbxadmin.web.PbxInvoker");
                        }
                    }
                } // 一般のユーザーの場合
                // normal user case
                else {
                    // ユーザースコープのみ作成
                    login("userscope");
                    logout("adminscope");
                    logout("tenantscope");
                    logout("sipadmin");
                    setSessionValue("^^^^SA", Boolean.FALSE);

                    initSyncToken();

                    if (tenant.length() != 0) {
                        setSessionTenant(tenant);
                        setProcessTenantParam(tenant);
                        setSessionValue(LoginInfo.SESSION_KEY,
                            new LoginInfo(userid, tenant));
                    } else {
                        setSessionValue(LoginInfo.SESSION_KEY, new LoginInfo(userid));
                    }

                    // Passes the user's name on as the user parameter for the target page.
                    setParam("user", u.getUserName());

                    String bean = getParam("bean_user", "");
                    if (bean.length() > 0) {
                        goFrame(bean);
                    } else {
                        goFrame("pbxadmin.web.PbxExtensionCond");
                    }
                }

                // False tells exec a redirect was made, or for script requests that _go is ready
                // to send.
                return false;
            }
        }

        // Reached for an unknown user, an unknown tenant or a wrong password alike, so all three
        // give the same response.
        ab.ng(remoteaddr);

        logout("userscope");
        logout("adminscope");
        logout("sipadmin");
        removeAllSessionValues();

        if (UserManager.TNT) {
            checkDomainSkin();
        }
        passwd = "";
        message = LOGIN_FAILED();
        Dump.out.error(new StringBuilder()
            .append("Login failed. ")
            .append(remoteaddr)
            .toString());

        // Login失敗時、1秒間Threadのスリップする
        try {
            // Locking on the class makes concurrent failed attempts, from any address, wait their
            // turn and take about one second each.
            synchronized (PbxLogin.class) {
                Thread.sleep(1000);
            }
        } catch (Exception e) {
        }

        // Shows the login page again with the generic failure message.
        return true;
    }

    /**
     * Always clears the session skin first. If the server name maps to a tenant, domainTenant is
     * set and that tenant's skin is applied. An unmapped name leaves domainTenant as it was and
     * the skin cleared.
     */
    private void checkDomainSkin() {
        removeSessionSkinInfo();
        PbxAdminBase.LoginTypeInfo ltypeinfo = getLoginTypeInfo();
        if (ltypeinfo == null) {
            return;
        }
        String servername = getRequest().getServerName();
        String tmdom = (String) ltypeinfo.hmDomainTenant.get(servername);
        if (tmdom == null || tmdom.length() == 0) {
            return;
        } else {
            domainTenant = tmdom;
            // skin
            SkinInfo skinInfo = ltypeinfo.getSkin(tmdom);
            if (skinInfo != null) {
                setSessionSkinInfo(skinInfo);
            }
        }
    }

    /**
     * Like checkDomainSkin but looks up the skin by the given tenant name, which may be empty. The
     * skin is cleared first, so an unmatched name leaves no skin.
     */
    private void setTenantSkin(String tenant) {
        removeSessionSkinInfo();
        PbxAdminBase.LoginTypeInfo ltypeinfo = getLoginTypeInfo();
        if (ltypeinfo == null) {
            return;
        }
        SkinInfo skinInfo = ltypeinfo.getSkin(tenant);
        if (skinInfo != null) {
            setSessionSkinInfo(skinInfo);
        }
    }
}
