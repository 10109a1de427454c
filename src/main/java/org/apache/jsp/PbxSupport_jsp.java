/*
 * Builds the remote-support page of the PBX admin tool as one HTML document with a large inline
 * script. The request's bean is looked up with Bean.getBean several times and cast to PbxSupport,
 * PbxAdminBase or PbxBean. Its values, together with static state from UserManager, SipAdminBase
 * and PbxAdminBase, are printed into the client-side `variables` and `messages` maps and into
 * side-menu categories pushed onto _SIDEMENU_CATEGORIES. Blocks that stand for included pages pass
 * data through request attributes set just before them. In the browser, once dojo has loaded and
 * parsed, a PbxContentPage is built and the registered before-display callbacks run, one of which
 * sets up the support agent form; the hidden body is then shown.
 */
package org.apache.jsp;

import com.galvetix.admintool.skin.SkinInfo;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.web.PbxSupport;
import com.galvetix.sipadmin.PbxBean;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.web.Provisioning;
import com.galvetix.util.HtmlUtil;
import com.galvetix.util.NetUtil;
import com.galvetix.web.Bean;

import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;

/**
 * Servlet page class built on Jasper's HttpJspBase. All output comes from _jspService; the only
 * other state is the static include list.
 */
public class PbxSupport_jsp extends org.apache.jasper.runtime.HttpJspBase {

    /**
     * Paths of the included pages whose content is written inline below, in the order their blocks
     * appear. The list is static, so every instance of this class shares it.
     */
    private static java.util.Vector _jspx_includes;

    static {
        // Capacity seven matches the seven adds. PbxTopMenu.jsp is listed twice because two
        // separate blocks further down (single-tenant admin and multi-tenant SA) each write that
        // menu code.
        _jspx_includes = new java.util.Vector(7);
        _jspx_includes.add("/jsp/pbxadmin/web/PbxTop.jsp");
        _jspx_includes.add("/jsp/sipadmin/web/PbxJsVariables.jsp");
        _jspx_includes.add("/jsp/pbxadmin/web/PbxMenu.jsp");
        _jspx_includes.add("/jsp/sipadmin/web/PbxTopMenu.jsp");
        _jspx_includes.add("/jsp/sipadmin/web/PbxTopMenu.jsp");
        _jspx_includes.add("/jsp/sipadmin/web/SipTopMenu.jsp");
        _jspx_includes.add("/jsp/pbxadmin/web/PbxRightTop.jsp");
    }

    /**
     * Returns the shared static Vector itself rather than a copy, so anything a caller adds or
     * removes changes the list for every instance.
     */
    public java.util.List getIncludes() {
        return _jspx_includes;
    }

    /**
     * Writes the whole page in document order: head and dojo setup, client variables, side menus,
     * the support agent script, the tab menu and then the body. Any Throwable is routed to the
     * catch block, which clears buffered output and hands the error to the page context. The
     * finally block always releases the context.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        JspWriter out = null;
        JspWriter _jspx_out = null;

        try {
            // The content type is set before getPageContext creates the writer, so the UTF-8
            // charset is in force for everything written afterwards.
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=UTF8");
            // Arguments: this servlet, no error page URL, a session required, an 8192-character
            // buffer and auto-flush on. A failure after more than one buffer of output has been
            // flushed can no longer be cleared by the catch block.
            pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
            // These three calls discard their results. Because getPageContext was asked for a
            // session, one already exists by this point.
            pageContext.getServletContext();
            pageContext.getServletConfig();
            pageContext.getSession();
            out = pageContext.getOut();
            // Keeps the original writer so the catch block can clear its buffer even if `out` has
            // been reassigned in the meantime.
            _jspx_out = out;
            out.write("<!DOCTYPE html>\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");

            // First of several lookups of the request's bean; this one is used only at the end of
            // the body, for the title, the message box and the start button. If the bean is not a
            // PbxSupport, the ClassCastException goes to the catch block and no page is produced.
            PbxSupport pbxSupport = (PbxSupport) Bean.getBean(request, response);
            // remote support tenant, "br0" when not configured
            String remoteSupport = PbxSupport.getPbxProperties().getProperty("remote.support");
            // A property set to the empty string is treated the same as a missing one. The chosen
            // value is later written between single quotes into rwForm.setTenantForCheck in the
            // agent script.
            if (remoteSupport == null || remoteSupport.length() == 0) {
                remoteSupport = "br0";
            }

            out.write("\r\n");
            out.write("    ");
            out.write("\r\n        ");
            out.write("\r\n        ");
            out.write("\r\n        ");
            out.write("\r\n\t\t");

            // The same bean is cast again, this time to PbxAdminBase, so the page requires the
            // bean to satisfy both casts. pbxAdmin supplies the title, cookie suffix, window name,
            // user and tenant values for the head script.
            PbxAdminBase pbxAdmin = (PbxAdminBase) Bean.getBean(request, response);

            out.write("\r\n        ");
            out.write("<html>\r\n        ");
            out.write("<head>\r\n        ");
            out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n        ");
            out.write("<meta http-equiv=\"pragma\" content=\"no-cache\" />\r\n        ");
            out.write("<meta http-equiv=\"Cache-Control\" content=\"no-store,no-cache\" />\r\n        ");
            out.write("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\" />\r\n        ");
            out.write("<title>");
            // The title begins with one of two static PbxAdminBase values, chosen by
            // showCopyRight(), and always ends with " Administration tool".
            out.print(pbxAdmin.showCopyRight() ? PbxAdminBase.PN : PbxAdminBase.PSN);
            out.write(" Administration tool");
            out.write("</title>\r\n        ");
            out.write("<link rel=\"shortcut icon\" href=\"common/images/pbx/favicon.ico");
            // rev_param is appended right after each asset path (favicon, dijit theme,
            // general.css) so that all three references change together whenever that value
            // changes.
            out.print(PbxAdminBase.rev_param);
            out.write("\" />\r\n        ");
            out.write("<!-- [if gte IE 7]-->\r\n        ");
            out.write("<!--link href=\"common/css/pbx_ie7.css\" media=\"screen\" rel=\"stylesheet\" title=\"IE7 Exceptions\" type=\"text/css\" /-->\r\n        ");
            out.write("<!-- [endif]-->\r\n        ");
            out.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"common/js/dojo/dijit/themes/galvetix/galvetix.css");
            out.print(PbxAdminBase.rev_param);
            out.write("\"/>\r\n        ");
            out.write("<link type=\"text/css\" rel=\"stylesheet\" href=\"common/css/general.css");
            out.print(PbxAdminBase.rev_param);
            out.write("\" />\r\n\t\t");
            // Hides the body from first paint. Only _showDocumentBody sets the body's display to
            // block, which it does after the content page and all before-display callbacks are
            // done.
            out.write("<style type=\"text/css\">\r\n");
            out.write("\t\t\tbody.galvetix {\r\n");
            out.write("\t\t\t\tdisplay:none;\r\n");
            out.write("\t\t\t}\r\n");
            out.write("\t\t");
            out.write("</style>\r\n");
            out.write("\t\t");
            out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
            out.write("\t\t");
            out.write("<!--\r\n");
            out.write("\t\t\tCACHE_BUST = ");
            // A null cache-bust value becomes the JS literal false; otherwise the value is escaped
            // and wrapped in single quotes. For example, "r5" becomes CACHE_BUST = 'r5';. Both
            // dojoConfig.cacheBust and variables.cacheBust refer to this global.
            out.print((PbxAdminBase.getCacheBust() == null) ? "false"
                    : ("'" + HtmlUtil.escapeDq(PbxAdminBase.getCacheBust()) + "'"));
            out.write(";\r\n");
            // dojoConfig must exist as a global before the dojo loader script below runs, since
            // the loader reads its settings (async AMD loading, no automatic parsing, package
            // locations under common/js/dojo) when it starts.
            out.write("\t\t\tdojoConfig = {\r\n");
            out.write("\t\t\t\tbaseUrl:\"common/js/\",\r\n");
            out.write("\t            async: true, \r\n");
            out.write("\t            isDebug: false,         \r\n");
            out.write("\t            parseOnLoad: false,\r\n");
            out.write("\t            tlmSiblingOfDojo:false,\r\n");
            out.write("           \t\tcacheBust: CACHE_BUST,\r\n");
            out.write("\t            packages:[\r\n");
            out.write("\t\t            { name: \"dojo\", location: \"dojo/dojo\" },\r\n");
            out.write("\t\t            { name: \"dijit\", location: \"dojo/dijit\" },\r\n");
            out.write("\t\t            { name: \"dojox\", location: \"dojo/dojox\" },\r\n");
            out.write("\t\t            { name: \"util\", location: \"dojo/util\" },\r\n");
            out.write("\t\t            { name: \"galvetix\", location: \"dojo/galvetix\" }\r\n");
            out.write("\t\t        ]\r\n");
            out.write("            };\r\n");
            // The cookie suffix is written into a quoted JS string without escaping. The
            // set*OpenPage helpers append it to every cookie name, so different suffixes keep
            // their last-opened-page cookies apart.
            out.write("\t\t\tvar _cookie_suffix = \"");
            out.print(pbxAdmin.getCookieSuffix());
            out.write("\";\t\t\t\r\n");
            out.write("        //-->\r\n");
            out.write("\t    ");
            out.write("</script>\r\n");
            out.write("\t\t");
            out.write("<script src='common/js/dojo/dojo/dojo");
            // dojoExt() supplies the part of the loader file name between "dojo" and ".js", which
            // selects which build of the loader the page fetches.
            out.print(PbxAdminBase.dojoExt());
            out.write(".js'>");
            out.write("</script>\t\r\n");
            out.write("        ");
            out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
            out.write("        ");
            out.write("<!--\r\n");
            // Turns off scroll-on-focus for every dijit form widget by changing the shared
            // _FormWidget prototype. The change applies to all widgets created after the module
            // loads.
            out.write("\t\trequire(\r\n");
            out.write("\t\t\t[\"dijit/form/_FormWidget\"],\r\n");
            out.write("\t\t\tfunction( _FormWidget ){\r\n");
            out.write("\t\t           \t\t_FormWidget.prototype.scrollOnFocus = false;\r\n");
            out.write("\t\t\t}\r\n");
            out.write("\t\t);\r\n");
            out.write("\t\r\n");
            // Globals shared by the whole page. _CONTENT_PAGE stays null until _onReadyTop runs.
            // _SIDEMENU_CATEGORIES is filled by the menu blocks further down and handed to the
            // content page through variables.categories.
            out.write("\t\t_CONTENT_PAGE = null;\r\n");
            out.write("\t\t_SIDEMENU_CATEGORIES = [];\r\n");
            out.write("\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS = [];\r\n");
            // Queues a function for _onReadyTop. The agent script later in the head registers
            // through this helper, and because _onReadyTop only runs after dom-ready, every script
            // in the head has registered by then.
            out.write("\t\tfunction addOnBeforeDisplay( func ){\r\n");
            out.write("\t\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.push(func);\r\n");
            out.write("\t\t}\r\n");
            out.write("\r\n");
            // _onReadyTop is emitted piece by piece: Java branches below print the _wn value, the
            // user, the `variables` map, the menu code and the display logic, and the function
            // closes only after the deferred-handling loop.
            out.write("\t\tfunction _onReadyTop(PbxContentPage, DojoDeferred ){\r\n");
            out.write("\t\t\tvar _wn;\r\n");
            out.write("\t\t\t");

            // A null window name becomes the JS null; otherwise it is escaped into a double-quoted
            // string. Either way it reaches the content page as variables._wn.
            String windowName = pbxAdmin.getWindowNameParam();
            if (windowName == null) {

                out.write("\r\n");
                out.write("\t\t\t\t_wn = null;\r\n");
                out.write("\t\t\t");

            } else {

                out.write("\r\n");
                out.write("\t\t\t\t_wn = \"");
                out.print(HtmlUtil.escapeDq(windowName));
                out.write("\";\r\n");
                out.write("\t\t\t");

            }

            out.write("\r\n");
            out.write("\t\t\t");

            String user = pbxAdmin.getUser();

            out.write("\r\n");
            out.write("\t\t\tvar user = ");
            // A null user is printed as the bare literal null, not the string "null", so client
            // code can tell "no user" apart from a user actually named null.
            out.print((user == null) ? "null" : ("\"" + HtmlUtil.escapeDq(user) + "\""));
            out.write(";\r\n\r\n");
            out.write("\t\t\t");

            pbxAdmin.getProcessTenant();

            out.write("\r\n\r\n");
            out.write("\t\t\tvar messages = {};\r\n");
            // All keys of `variables` are filled before PbxContentPage receives it. Keys added
            // conditionally further down (the role flags, _prtenant, _pruser) are simply absent
            // when their condition fails.
            out.write("\t\t\tvar variables = {\r\n");
            out.write("\t\t\t\twindow__ : window,\r\n");
            out.write("\t\t\t\t_wn : _wn,\r\n");
            out.write("\t\t\t\tbeanname : \"");
            out.print(HtmlUtil.escapeDq(pbxAdmin.getBeanName()));
            out.write("\",\r\n");
            out.write("\t\t\t\tuser : user,\r\n");
            out.write("\t\t\t\tcategories: _SIDEMENU_CATEGORIES,\r\n");
            out.write("\t\t\t\tcacheBust : CACHE_BUST,\r\n");
            out.write("\t\t\t\tmessages : messages,\r\n");
            out.write("\t\t\t\tisGalvetix : ");
            out.print(UserManager.isGalvetix(PbxAdminBase.OCD));
            out.write(",\r\n");
            out.write("\t\t\t\tWST : ");
            // A null WST is printed as the bare literal null, so the value is never quoted as the
            // string "null".
            out.print((PbxAdminBase.WST == null) ? "null"
                    : ("\"" + HtmlUtil.escapeDq(PbxAdminBase.WST) + "\""));
            out.write("\r\n");
            out.write("\t\t\t};\r\n");
            out.write("\t\t\t");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            // Third lookup, typed only as Bean so it can be checked against both bean families. If
            // neither branch below finds a PbxBean, the whole block of role flags, license values
            // and frame messages is skipped.
            Bean bean = Bean.getBean(request, response);
            PbxBean pbxBean = null;
            // A PbxBean is used directly. A SipAdminBase contributes only when the static bPbx
            // flag is set, in which case the static SipAdminBase.pbxBean is used. Any other bean
            // leaves pbxBean null.
            if (bean instanceof PbxBean) {
                pbxBean = (PbxBean) bean;
            } else if (bean instanceof SipAdminBase) {
                SipAdminBase sipBean = (SipAdminBase) bean;
                if (SipAdminBase.bPbx) {
                    pbxBean = SipAdminBase.pbxBean;
                }
            }
            if (pbxBean != null) {

                out.write("\r\n\r\n");

                // Each lookup receives the original request bean rather than pbxBean itself, so in
                // the SipAdminBase case the static PbxBean answers for the SIP bean's session.
                String processTenant2 = pbxBean.getPbxProcessTenant(bean);
                String sessionUser = pbxBean.getSessionUser(bean);

                out.write("\r\n");
                // print(boolean) writes true or false with no quotes, so these keys hold real JS
                // booleans that can go straight into client conditions.
                out.write("variables[\"isMultiTenant\"] = ");
                out.print(pbxBean.isMT());
                out.write(";\r\n");
                out.write("variables[\"isTenantAdmin\"] = ");
                out.print(pbxBean.isTenantAdmin(bean));
                out.write(";\r\n");
                out.write("variables[\"isTenant\"] = ");
                out.print(pbxBean.isTenant(bean));
                out.write(";\r\n");
                out.write("variables[\"isPbxSA\"] = ");
                out.print(pbxBean.isSA(bean));
                out.write(";\r\n");
                out.write("variables[\"processTenant\"] = ");
                out.print((processTenant2 == null) ? "null"
                        : ("\"" + HtmlUtil.escapeDq(processTenant2) + "\""));
                out.write(";\r\n");
                out.write("variables[\"sessionUser\"] = ");
                out.print((sessionUser == null) ? "null"
                        : ("\"" + HtmlUtil.escapeDq(sessionUser) + "\""));
                out.write(";\r\n");
                out.write("\r\n");
                out.write("\r\n");
                out.write("\r\n");
                out.write("\r\n");
                // Frame messages are looked up against the request bean (and so its locale or
                // session) and escaped for a double-quoted JS string. The key strings are repeated
                // literally on both sides.
                out.write("messages[\"jsp.pbxadmin.web.PbxFrame.LOADING\"] = \"");
                out.print(HtmlUtil.escapeDq(pbxBean.getMessage(
                        "jsp.pbxadmin.web.PbxFrame.LOADING", bean)));
                out.write("\";\r\n");
                out.write("messages[\"jsp.pbxadmin.web.PbxFrame.SELECT\"] = \"");
                out.print(HtmlUtil.escapeDq(pbxBean.getMessage(
                        "jsp.pbxadmin.web.PbxFrame.SELECT", bean)));
                out.write("\";\r\n");
                out.write("\r\n\r\n");

                // Every license and product value is read into a local before any of them is
                // printed. Strings are quoted or null below, while ints, the long and the booleans
                // are printed bare as JS numbers and booleans.
                String PID = pbxBean.getUserManagerPID();
                boolean evalVersion = pbxBean.isUserManagerEvalVersion();
                boolean tempLicense = pbxBean.isUserManagerTempLicense();
                boolean unbound = pbxBean.isUserManagerUnbound();
                String maxConcurrentUsers_str = pbxBean
                        .getUserManagerMaxConcurrentUsers();
                int maxUsers = pbxBean.getUserManagerMaxUsers();
                int g729Limit = pbxBean.getUserManagerG729Limit();
                int maxPbxAgents = pbxBean.getUserManagerMaxPbxAgents();
                boolean saxa = pbxBean.isUserManagerSaxa();
                boolean enabledMultiline = pbxBean
                        .isUserManagerEnabledMultiline();
                boolean enabledPAL = pbxBean.isUserManagerPALEnabled();
                boolean hasExpireDate = pbxBean.hasUserManagerExpireDate();
                long daysLeft = pbxBean.getUserManagerDaysLeft();
                String PN = pbxBean.getPbxAdminBasePN();
                String VER = pbxBean.getPbxAdminBaseVER();
                boolean ARS_TYPE_B = pbxBean.getUserManagerARS_TYPE_B();
                boolean ARS_TYPE_C = pbxBean.getUserManagerARS_TYPE_C();
                boolean ARS_TYPE_D = pbxBean.getUserManagerARS_TYPE_D();
                boolean jscript = pbxBean.isUserManagerJSCRIPT();
                String CRT = pbxBean.getPbxAdminBaseCRT();
                String ModelName = pbxBean.getUserManagerModelName();
                boolean showCopyRight = pbxBean.showCopyRight(bean);
                boolean showWiki = pbxBean.showWiki(bean);
                String WST = pbxBean.getPbxAdminBaseWST();
                boolean webrtcgw_enable = pbxBean.getUserManagerWEBRTC();

                // The skin comes from the session value stored under the "^^^SKIN" key. When it is
                // null, the logo path falls back to the current user's config property logo.path.
                SkinInfo skinInfo = (SkinInfo) bean
                        .getSessionValue("^^^SKIN");
                String logo_path = null;
                // A logo path is chosen only when the first check on the bean passes and the
                // caller is either not SA or has "H1" somewhere in the option code. For example,
                // an SA whose option code is "XH1" qualifies because indexOf returns 1; an SA with
                // "XY" gets logopath null.
                if (pbxBean.isGalvetix(bean)
                        && (false == pbxBean.isSA(bean)
                                || pbxBean.getOptionCode().indexOf("H1") >= 0)) {
                    logo_path = (skinInfo == null)
                            ? pbxBean.getCurrentUserConfigProp().getProperty("logo.path")
                            : skinInfo.logo_path;
                }

                out.write("\r\n");
                out.write("messages[\"jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS\"] = \"");
                out.print(HtmlUtil.escapeDq(pbxBean
                        .getMessage("jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS", bean)));
                out.write("\";\r\n");
                out.write("messages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE\"] = \"");
                out.print(HtmlUtil.escapeDq(pbxBean
                        .getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE", bean)));
                out.write("\";\r\n");
                out.write("messages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI\"] = \"");
                out.print(HtmlUtil.escapeDq(pbxBean
                        .getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI", bean)));
                out.write("\";\r\n");
                out.write("messages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX\"] = \"");
                out.print(HtmlUtil.escapeDq(pbxBean
                        .getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX", bean)));
                out.write("\";\r\n");
                out.write("messages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX\"] = \"");
                out.print(HtmlUtil.escapeDq(pbxBean
                        .getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX", bean)));
                out.write("\";\r\n");
                out.write("messages[\"jsp.pbxadmin.web.PbxFrame.LOGOUT\"] = \"");
                out.print(HtmlUtil.escapeDq(pbxBean
                        .getMessage("jsp.pbxadmin.web.PbxFrame.LOGOUT", bean)));
                out.write("\";\r\n");
                out.write("\r\n");
                out.write("messages[\"jsp.pbxadmin.web.PbxFrame.CLOSE\"] = \"");
                out.print(HtmlUtil.escapeDq(pbxBean
                        .getMessage("jsp.pbxadmin.web.PbxFrame.CLOSE", bean)));
                out.write("\";\t\t\t\r\n");
                out.write("messages[\"jsp.pbxadmin.web.PbxFrame.BUY\"] = \"");
                out.print(HtmlUtil.escapeDq(pbxBean
                        .getMessage("jsp.pbxadmin.web.PbxFrame.BUY", bean)));
                out.write("\";\t\t\t\r\n");
                // The keys are literal strings shaped like the server expressions that produced
                // them, such as "UserManager.getPID()". Client code must read them with exactly
                // these strings, so renaming a key here breaks the reader.
                out.write("variables[\"PbxAdminBase.PN\"] = ");
                out.print((PN == null) ? "null" : ("\"" + HtmlUtil.escapeDq(PN) + "\""));
                out.write(";\r\n");
                out.write("variables[\"UserManager.getPID()\"] = ");
                out.print((PID == null) ? "null" : ("\"" + HtmlUtil.escapeDq(PID) + "\""));
                out.write(";\r\n");
                out.write("variables[\"UserManager.isEvalVersion()\"] = ");
                out.print(evalVersion);
                out.write(";\r\n");
                out.write("variables[\"PbxAdminBase.VER\"] = ");
                out.print((VER == null) ? "null" : ("\"" + HtmlUtil.escapeDq(VER) + "\""));
                out.write(";\r\n");
                out.write("variables[\"UserManager.isTempLicense()\"] = ");
                out.print(tempLicense);
                out.write(";\r\n");
                out.write("variables[\"UserManager.isUnbound()\"] = ");
                out.print(unbound);
                out.write(";\r\n");
                out.write("variables[\"UserManager.getMaxConcurrentUsers()\"] = ");
                out.print((maxConcurrentUsers_str == null) ? "null"
                        : ("\"" + HtmlUtil.escapeDq(maxConcurrentUsers_str) + "\""));
                out.write(";\r\n");
                out.write("variables[\"UserManager.getMaxUsers()\"] = ");
                // maxUsers, g729Limit and maxPbxAgents are ints printed bare, so the client gets
                // numbers. The maximum concurrent users value, by contrast, arrives as a quoted
                // string or null.
                out.print(maxUsers);
                out.write(";\r\n");
                out.write("variables[\"UserManager.getG729Limit()\"] = ");
                out.print(g729Limit);
                out.write(";\r\n");
                out.write("variables[\"UserManager.getMaxPbxAgents()\"] = ");
                out.print(maxPbxAgents);
                out.write(";\r\n");
                out.write("variables[\"UserManager.isSaxa()\"] = ");
                out.print(saxa);
                out.write(";\r\n");
                out.write("variables[\"UserManager.isEnabledMultiline()\"] = ");
                out.print(enabledMultiline);
                out.write(";\r\n");
                out.write("variables[\"UserManager.ARS_TYPE_B\"] = ");
                out.print(ARS_TYPE_B);
                out.write(";\r\n");
                out.write("variables[\"UserManager.ARS_TYPE_C\"] = ");
                out.print(ARS_TYPE_C);
                out.write(";\r\n");
                out.write("variables[\"UserManager.ARS_TYPE_D\"] = ");
                out.print(ARS_TYPE_D);
                out.write(";\r\n");
                out.write("variables[\"UserManager.isPALEnabled()\"] = ");
                out.print(enabledPAL);
                out.write(";\r\n");
                out.write("variables[\"UserManager.JSCRIPT\"] = ");
                out.print(jscript);
                out.write(";\r\n");
                out.write("variables[\"UserManager.hasExpireDate()\"] = ");
                out.print(hasExpireDate);
                out.write(";\r\n");
                out.write("variables[\"UserManager.getDaysLeft()\"] = ");
                // daysLeft is a long printed as a bare JS number. JS numbers stay exact only up to
                // 2^53, which far exceeds any day count.
                out.print(daysLeft);
                out.write(";\r\n");
                out.write("variables[\"UserManager.WEBRTC\"] = ");
                out.print(webrtcgw_enable);
                out.write(";\r\n");
                // These four flags come from static SipAdminBase methods rather than from pbxBean,
                // so they are the same for every request.
                out.write("variables[\"SipAdminBase.isPnEnabled()\"] = ");
                out.print(SipAdminBase.isPnEnabled());
                out.write(";\r\n");
                out.write("variables[\"SipAdminBase.isOfEnabled()\"] = ");
                out.print(SipAdminBase.isOfEnabled());
                out.write(";\r\n");
                out.write("variables[\"SipAdminBase.isSecurityEdition()\"] = ");
                out.print(SipAdminBase.isSecurityEdition());
                out.write(";\r\n");
                out.write("variables[\"SipAdminBase.isAdvanced()\"] = ");
                out.print(SipAdminBase.isAdvanced());
                out.write(";\r\n");
                out.write("variables[\"PbxAdminBase.CRT\"] = ");
                out.print((CRT == null) ? "null" : ("\"" + HtmlUtil.escapeDq(CRT) + "\""));
                out.write(";\r\n");
                out.write("variables[\"PbxAdminBase.getUserManagerModelName()\"] = ");
                out.print((ModelName == null) ? "null"
                        : ("\"" + HtmlUtil.escapeDq(ModelName) + "\""));
                out.write(";\r\n");
                out.write("variables[\"showCopyRight()\"] = ");
                out.print(showCopyRight);
                out.write(";\r\n");
                out.write("variables[\"showWiki()\"] = ");
                out.print(showWiki);
                out.write(";\r\n");
                out.write("variables[\"PbxAdminBase.WST\"] = ");
                out.print((WST == null) ? "null"
                        : ("\"" + HtmlUtil.escapeDq(WST) + "\""));
                out.write(";\r\n");
                out.write("variables[\"logopath\"] =  ");
                out.print((logo_path == null) ? "null"
                        : ("\"" + HtmlUtil.escapeDq(logo_path) + "\""));
                out.write(";\r\n");
                // show_statusbar is written as the constant false whatever the role flags are; the
                // text after // ends up as a JS comment in the page.
                out.write("variables[\"show_statusbar\"] = false;// variables[\"isPbxSA\"] || variables[\"isTenantAdmin\"];\r\n");
                out.write("");
                out.write("\r\n");

            }

            out.write("\r\n\r\n");
            out.write("\t\t\t");

            // _prtenant is set only for a non-null process tenant, so the client can test whether
            // the property exists instead of comparing it against an empty value.
            String processTenant = pbxAdmin.getProcessTenant();
            if (processTenant != null) {

                out.write("\r\n");
                out.write("\t\t\tvariables._prtenant = \"");
                out.print(HtmlUtil.escapeDq(processTenant));
                out.write("\";\r\n");
                out.write("\t\t\t");

            }

            out.write("\r\n");
            out.write("\t\t\t");

            // _pruser follows the same rule: it is added only when a process user exists.
            String processUser = pbxAdmin.getProcessUser();
            if (processUser != null) {

                out.write("\r\n");
                out.write("\t\t\tvariables._pruser = \"");
                out.print(HtmlUtil.escapeDq(processUser));
                out.write("\";\r\n");
                out.write("\t\t\t");

            }

            out.write("\r\n");
            out.write("\t\t\t\r\n");
            // PbxContentPage is the constructor handed in by the require callback. It is created
            // only now, after dojo/ready and optional parsing, and every go/submitForm wrapper
            // depends on this assignment.
            out.write("\t\t\t_CONTENT_PAGE = new PbxContentPage(variables);\r\n");
            out.write("\r\n");
            // Each queued callback is called with DojoDeferred. Only truthy return values are
            // collected, so callbacks that return nothing (like the agent form setup) do not delay
            // the display.
            out.write("\t\t\tvar funclen = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.length;\r\n");
            out.write("\t\t\tvar deferreds = [];\r\n");
            out.write("\t\t\tfor( var i = 0; i ");
            out.write("< funclen; i++ ){\r\n");
            out.write("\t\t\t\tvar deferred = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS[i](DojoDeferred);\r\n");
            out.write("\t\t\t\tif( deferred ){\r\n");
            out.write("\t\t\t\t\tdeferreds.push( deferred );\r\n");
            out.write("\t\t\t\t}\r\n");
            out.write("\t\t\t}\r\n");
            out.write("\t\t\tvar deferredCount = deferreds.length;\r\n");
            out.write("\r\n");
            // With no deferreds the body is shown at once. Otherwise `remain` counts down in each
            // then() handler and the body is shown on the last resolution. For example, with 3
            // callbacks of which 2 return deferreds, remain starts at 2 and the body appears when
            // the second one resolves.
            out.write("\t\t\tif( deferredCount == 0 ){\r\n");
            out.write("\t\t\t\t_showDocumentBody();\r\n");
            out.write("\t\t\t}\r\n");
            out.write("\t\t\telse{\r\n");
            out.write("\t\t\t\tvar remain = deferredCount;\r\n");
            out.write("\t\t\t\tfor( var i = 0; i ");
            out.write("< deferredCount; i++ ){\r\n");
            out.write("\t\t\t\t\tdeferreds[i].then(\r\n");
            out.write("\t\t\t\t\t\tfunction( _ ){\r\n");
            out.write("\t\t\t\t\t\t\tremain--;\r\n");
            out.write("\t\t\t\t\t\t\tif( remain === 0 ){\r\n");
            out.write("\t\t\t\t\t\t\t\t_showDocumentBody();\r\n");
            out.write("\t\t\t\t\t\t\t}\r\n");
            out.write("\t\t\t\t\t\t}\r\n");
            out.write("\t\t\t\t\t);\r\n");
            out.write("\t\t\t\t}\r\n");
            out.write("\t\t\t}\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\t\t}\r\n");
            out.write("\r\n");
            out.write("\r\n");
            // Waits for dojo/ready again before revealing the body. onShowDocumentBody runs first,
            // so the content page can adjust the layout while the body is still hidden.
            out.write("\t\tfunction _showDocumentBody(){\r\n");
            out.write("\t\t\trequire( [\"dojo/ready\"],\r\n");
            out.write("\t\t\t\tfunction( Ready ){\r\n");
            out.write("\t\t\t\t\tReady(\r\n");
            out.write("\t\t\t\t\t\tfunction(){\r\n");
            out.write("\t\t\t\t\t\t\t_CONTENT_PAGE.onShowDocumentBody();\r\n");
            out.write("\t\t\t\t\t\t\tdocument.body.style.display =\"block\";\r\n");
            out.write("\t\t\t\t\t\t}\r\n");
            out.write("\t\t\t\t\t);\r\n");
            out.write("\t\t\t\t}\r\n");
            out.write("\t\t\t);\r\n");
            out.write("\t\t}\r\n");
            out.write("\r\n");
            out.write("\r\n");
            // With PARSE_ON_LOAD true, the parser instantiates declarative widgets such as the
            // start button before _onReadyTop runs. always() makes _onReadyTop run whether parsing
            // succeeds or fails.
            out.write("\t\tPARSE_ON_LOAD =true;\r\n");
            out.write("\t\tDOJO_COOKIE = null;\r\n");
            // Only the first six modules are bound to parameters; the dijit form modules after
            // them are loaded just so the parser can find their widget classes. domReady! delays
            // the callback until the DOM is ready.
            out.write("        require( [\"dojo/Deferred\",\"dojo/cookie\", \"dojo/parser\",\"dojo/ready\", \"PbxAdmin/PbxContentPage\", \"dojo/domReady!\",\"dijit/form/Form\", \"dijit/form/TextBox\", \"dijit/form/CheckBox\",\"dijit/form/Select\",\"dijit/form/MultiSelect\", \"dijit/form/SimpleTextarea\",\"dijit/form/RadioButton\"],\r\n");
            out.write("\t\t\tfunction( DojoDeferred, DojoCookie, Parser, Ready,  PbxContentPage, domReady ){\r\n");
            // DOJO_COOKIE is assigned only inside this callback. The set*OpenPage helpers call it
            // directly and so fail if used before this callback has run.
            out.write("\t\t\t\tDOJO_COOKIE = DojoCookie;\r\n");
            out.write("\r\n");
            out.write("\t\t\t\tReady(\r\n");
            out.write("\t\t\t\t\tfunction(){\r\n");
            out.write("\t\t\t\t\t\tif( PARSE_ON_LOAD === true ){\r\n");
            out.write("\t\t\t\t\t\t\tParser.parse().always( function(){ _onReadyTop(PbxContentPage, DojoDeferred); } );\r\n");
            out.write("\t\t\t\t\t\t}\r\n");
            out.write("\t\t\t\t\t\telse{\r\n");
            out.write("\t\t\t\t\t\t\t_onReadyTop(PbxContentPage, DojoDeferred );\r\n");
            out.write("\t\t\t\t\t\t}\r\n");
            out.write("\t\t\t\t\t}\r\n");
            out.write("\t\t\t\t);\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\t\t\t}\r\n");
            out.write("        );\r\n");
            out.write("\t\t\r\n");
            out.write("\t\t\r\n");
            out.write("\r\n");
            // These wrappers delegate to _CONTENT_PAGE and only work after _onReadyTop has created
            // it; calls made earlier hit null.
            out.write("        function go( s, openTarget  ){\r\n");
            out.write("\t\t\t\t_CONTENT_PAGE.go( s, openTarget );\r\n");
            out.write("        }\r\n");
            out.write("\t\t\r\n");
            out.write("        function go_u( s, user ){\r\n");
            // Builds a gate query from the bean name and the user without encoding either. For
            // example, go_u('pbxadmin.web.X', 'bob') navigates with
            // "bean=pbxadmin.web.X&etype=user&user=bob" in the same window.
            out.write("\t\t\tvar url = \"bean=\" + s  + \"&etype=user&user=\" + user;\r\n");
            out.write("\t\t\t_CONTENT_PAGE.go( url, \"_self\");\r\n");
            out.write("        }\r\n");
            out.write("\r\n");
            out.write("\t\tfunction submitForm(f){\r\n");
            out.write("\t\t\t_CONTENT_PAGE.submitForm(f);\r\n");
            out.write("\t\t}\r\n");
            out.write("\t\t\r\n");
            out.write("\t\tfunction windowOpen( url, name, features ){\r\n");
            out.write("\t\t\t_CONTENT_PAGE.windowOpen( url, name, features );\r\n");
            out.write("\t\t}\r\n");
            out.write("\r\n");
            out.write("\t\tfunction toGateUrl( queryOrGateUrl ){\r\n");
            out.write("\t\t\treturn _CONTENT_PAGE.toGateUrl( queryOrGateUrl );\r\n");
            out.write("\t\t}\r\n");
            out.write("\r\n");
            out.write("\t\tfunction addCommonParamsToString( s ){\r\n");
            out.write("\t\t\treturn _CONTENT_PAGE.addCommonParamsToString( s );\r\n");
            out.write("\t\t}\r\n");
            out.write("\t\t\r\n");
            out.write("\t\tfunction setCommonParamsToMap( oMap ){\r\n");
            out.write("\t\t\t_CONTENT_PAGE.setCommonParamsToMap( oMap );\r\n");
            out.write("\t\t}\r\n");
            out.write("\r\n");
            out.write("\r\n");
            // Removes leading and trailing space characters only; tabs and newlines stay. For
            // example, "  ab " becomes "ab". An empty string exits both loops at once, because
            // substring returns "" rather than a space.
            out.write("\tfunction trim(s) {\r\n");
            out.write("\t\t\twhile (s.substring(0,1) == ' ') {\r\n");
            out.write("\t\t\t\ts = s.substring(1,s.length);\r\n");
            out.write("\t\t\t}\r\n");
            out.write("\t\t\twhile (s.substring(s.length-1,s.length) == ' ') {\r\n");
            out.write("\t\t\t\ts = s.substring(0,s.length-1);\r\n");
            out.write("\t\t\t}\r\n");
            out.write("\t\t\treturn s;\r\n");
            out.write("\t}\r\n");
            out.write("\r\n");
            out.write("\tfunction setSaOpenPage( b ){\r\n");
            // Each helper stores the given page under a role-specific cookie name plus
            // _cookie_suffix. The expiry of 90 is in days, per dojo/cookie.
            out.write("\t\tDOJO_COOKIE( 'pbx_lastbean_admin' + _cookie_suffix,b, {expires:90});\r\n");
            out.write("\t}\r\n");
            out.write("\r\n");
            out.write("\tfunction setTenantOpenPage( b ){\r\n");
            out.write("\t\tDOJO_COOKIE( 'pbx_lastbean_tenant'  + _cookie_suffix,b, {expires:90});\r\n");
            out.write("\t}\r\n");
            out.write("\r\n");
            out.write("\tfunction setUserOpenPage( b ){\r\n");
            out.write("\t\tDOJO_COOKIE( 'pbx_lastbean_user'  + _cookie_suffix,b, {expires:90});\r\n");
            out.write("\t}\r\n");
            out.write("\r\n");
            out.write("\tfunction setExtensionOpenPage( b ){\r\n");
            out.write("\t\tDOJO_COOKIE( 'pbx_lastbean_extension'  + _cookie_suffix,b, {expires:90});\r\n");
            out.write("\t}\r\n");
            out.write("\r\n");
            out.write("//-->\r\n");
            out.write("</script>\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");

            // Fourth lookup, for the side menus. getMenu(1) gives the key that each item compares
            // against to decide whether it is marked as selected.
            PbxAdminBase bean_pbxadmin_e = (PbxAdminBase) Bean.getBean(request, response);
            String menu_d_l_topmenu = bean_pbxadmin_e.getMenu(1);
            bean_pbxadmin_e.getMenu(2);
            // The user and process tenant read here are reused by the user menu, the tenant menu,
            // the webphone query and the request attributes of the PBX menu.
            String menu_d_l_user = bean_pbxadmin_e.getUser();
            String menu_d_l_processTenant = bean_pbxadmin_e.getProcessTenant();

            out.write("\r\n");
            out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
            out.write("<!--    \r\n");
            out.write("\r\n");
            // Only warns when no RTCPeerConnection variant exists and continues regardless. The
            // gate answers "true" to open the 198x285 phone popup; any other answer, or a failed
            // request, sends the user to the webphone settings page.
            out.write("\tfunction webphone(){\r\n");
            out.write("\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n");
            out.write("\t        // WebRTC enabled\r\n");
            out.write("\t    }else{\r\n");
            out.write("\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n");
            out.write("\t    }\t\r\n");
            out.write("\t\trequire(\r\n");
            out.write("\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n");
            out.write("\t\t\t\tfunction( Registry, XHR ){\r\n");
            out.write("\t\t\t\t\tvar query = \"bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=");
            // String.valueOf turns a null user into the text "null", so this part of the script
            // always has a string value here.
            out.print(HtmlUtil.escapeDq(String.valueOf(menu_d_l_user)));
            out.write("\";\r\n");
            out.write("\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n");
            out.write("\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n");
            out.write("\t\t\t\t\t).then(\r\n");
            out.write("\t\t\t\t\t\tfunction( ret ){\r\n");
            out.write("\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n");
            out.write("\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n");
            out.write("\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n");
            out.write("\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n");
            out.write("\t\t\t\t\t\t\t}else{\r\n");
            out.write("\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', \"");
            out.print(HtmlUtil.escapeDq(String.valueOf(menu_d_l_user)));
            out.write("\" );\t\r\n");
            out.write("\t\t\t\t\t\t\t}\r\n");
            out.write("\t\t\t\t\t\t}\r\n");
            out.write("\t\t\t\t\t\t,\r\n");
            out.write("\t\t\t\t\t\tfunction(err){\r\n");
            out.write("\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', \"");
            out.print(HtmlUtil.escapeDq(String.valueOf(menu_d_l_user)));
            out.write("\" );\t\r\n");
            out.write("\t\t\t\t\t\t}\r\n");
            out.write("\t\t\t\t\t);\r\n");
            out.write("\t\t\t\t\t\r\n");
            out.write("\t\t\t\t}\r\n");
            out.write("\t\t);\r\n");
            out.write("\t}\r\n");
            out.write("\r\n");
            out.write("\r\n");
            // A falsy menuId falls back to the link. Because items are pushed in call order, the
            // order of the calls below is the order of the menu entries.
            out.write("\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n");
            out.write("\t\tif( !menuId ){\r\n");
            out.write("\t\t\tmenuId = link;\r\n");
            out.write("\t\t}\r\n");
            out.write("\t\tvar item ={\r\n");
            out.write("\t\t\tmenu_id : menuId,\r\n");
            out.write("\t\t\tcontent : content,\r\n");
            out.write("\t\t\tlink : link,\r\n");
            out.write("\t\t\tselected : selected\r\n");
            out.write("\t\t};\r\n");
            out.write("\t\tar.push( item );\r\n");
            out.write("\t}\r\n");
            out.write("\t\r\n");
            out.write("\t\t\r\n");
            out.write("\t");

            // Every usermenu.* check below uses the same rule: the item is shown to admins, or to
            // others when the property equals "0". The default is "0", so a missing property shows
            // the item; for example, usermenu.phones=1 hides Phones from a non-admin.
            Properties p = PbxAdminBase.getPbxProperties();
            // With a user, a "usermenu" category with items is pushed. With no user, an empty
            // "usermenu" category is pushed only when the system is not multi-tenant or the bean
            // is in a tenant. Otherwise no user category is added.
            if (menu_d_l_user != null) {

                out.write("\r\n");
                out.write("\t\t var itemsUser = [];\r\n");
                out.write("\t\t");
                if (bean_pbxadmin_e.hasUserMenu()) {

                    // The user and tenant are URL-encoded before they go into the query. With a
                    // null tenant the _prtenant part is left out, so the query is just "&user="
                    // plus the encoded user.
                    String e_u_str = NetUtil.encodeURLParam(menu_d_l_user, "UTF-8");
                    String prtstr = (menu_d_l_processTenant == null) ? ""
                            : ("&_prtenant="
                                    + NetUtil.encodeURLParam(menu_d_l_processTenant, "UTF-8"));
                    String user_uri = "&user=" + e_u_str + prtstr;

                    out.write("\r\n");
                    out.write("\t\t\t\tvar t_tenantUserQuery = \"");
                    // The URL-encoded query is escaped again here for the double-quoted JS string,
                    // so quote characters cannot end the literal.
                    out.print(HtmlUtil.escapeDq(user_uri));
                    out.write("\";\r\n");
                    out.write("\t\t\t\t");
                    if (bean_pbxadmin_e.bAdmin
                            || "0".equals(p.getProperty("usermenu.user", "0"))) {

                        out.write("\r\n");
                        out.write("\t\t      \t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
                        out.print(HtmlUtil.escapeDq(bean_pbxadmin_e.getMessage(
                                "jsp.pbxadmin.web.PbxUserEdit.TITLE_USER")));
                        // The menu id ends in "@usermenu", matching this category's id. The last
                        // argument marks the item selected when the top-menu key is
                        // "pbx_user_info".
                        out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
                        out.print("pbx_user_info".equals(menu_d_l_topmenu));
                        out.write(");\r\n");
                        out.write("\t\t\t\t");

                    }

                    out.write("\r\n");
                    out.write("\t\t\t\t");
                    if (bean_pbxadmin_e.bAdmin
                            || "0".equals(p.getProperty("usermenu.phones", "0"))) {

                        out.write("\r\n");
                        out.write("\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
                        out.print(HtmlUtil.escapeDq(bean_pbxadmin_e.getMessage(
                                "jsp.pbxadmin.web.PbxPhones.TITLE")));
                        out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
                        out.print("pbx_user_phone".equals(menu_d_l_topmenu));
                        out.write(");\r\n");
                        out.write("\t\t\t\t");

                    }

                    out.write("\r\n");
                    out.write("\t\t\t\t");
                    if (bean_pbxadmin_e.bAdmin
                            || "0".equals(p.getProperty("usermenu.inbound", "0"))) {

                        out.write("\r\n");
                        out.write("\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
                        out.print(HtmlUtil.escapeDq(bean_pbxadmin_e.getMessage(
                                "jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND")));
                        out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
                        out.print("pbx_user_inbound".equals(menu_d_l_topmenu));
                        out.write(");\r\n");
                        out.write("\t\t\t\t");

                    }

                    out.write("\r\n");
                    out.write("\t\t\t\t");
                    if (bean_pbxadmin_e.bAdmin
                            || "0".equals(p.getProperty("usermenu.voicemail", "0"))) {

                        out.write("\r\n");
                        out.write("\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
                        out.print(HtmlUtil.escapeDq(bean_pbxadmin_e.getMessage(
                                "jsp.pbxadmin.web.PbxMessages.TITLE")));
                        out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
                        out.print("pbx_user_voicemail".equals(menu_d_l_topmenu));
                        out.write(");\r\n");
                        out.write("\t\t\t\t");

                    }

                    out.write("\r\n");
                    out.write("\t\t\t\t");
                    // The call-status item is written only for non-admins. Admins get call status
                    // from the tenant or PBX menu instead.
                    if (!bean_pbxadmin_e.bAdmin) {

                        out.write("\r\n");
                        out.write("\t\t\t\t\t");
                        if (bean_pbxadmin_e.bAdmin
                                || "0".equals(p.getProperty("usermenu.callstatus", "0"))) {

                            out.write("\r\n");
                            out.write("\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
                            out.print(HtmlUtil.escapeDq(bean_pbxadmin_e.getMessage(
                                    "jsp.pbxadmin.web.PbxCallStatus.TITLE")));
                            out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
                            out.print("pbx_user_callstatus".equals(menu_d_l_topmenu));
                            out.write(");\r\n");
                            out.write("\t\t\t\t\t");

                        }

                        out.write("\r\n");
                        out.write("\t\t\t\t");

                    }

                    out.write("\r\n");
                    out.write("\t\t\t\t");
                    if (bean_pbxadmin_e.bAdmin
                            || "0".equals(p.getProperty("usermenu.logs", "0"))) {

                        out.write("\r\n");
                        out.write("\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
                        out.print(HtmlUtil.escapeDq(bean_pbxadmin_e.getMessage(
                                "jsp.pbxadmin.web.PbxAdminLog.TITLE")));
                        out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
                        out.print("pbx_user_log".equals(menu_d_l_topmenu));
                        out.write(");\r\n");
                        out.write("\t\t\t\t");

                    }

                    out.write("\r\n");
                    out.write("\t\t\t\t");
                    if (!bean_pbxadmin_e.bAdmin) {

                        out.write("\r\n");
                        out.write("\t\t\t\t\t");
                        // For non-admins the notes item needs both usermenu.notes and menu.notes
                        // to be "0" (both default to "0"), so either property alone can hide it.
                        if (bean_pbxadmin_e.bAdmin
                                || ("0".equals(p.getProperty("usermenu.notes", "0"))
                                        && "0".equals(p.getProperty("menu.notes", "0")))) {

                            out.write("\r\n");
                            out.write("\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
                            out.print(HtmlUtil.escapeDq(
                                    bean_pbxadmin_e.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")));
                            out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
                            out.print("pbx_note".equals(menu_d_l_topmenu));
                            out.write(" );\r\n");
                            out.write("\t\t\t\t\t");

                        }

                        out.write("\r\n");
                        out.write("\t\t\t\t");

                    }

                    out.write("\r\n");
                    out.write("\t\t\t\t");
                    if (bean_pbxadmin_e.bAdmin
                            || "0".equals(p.getProperty("usermenu.account", "0"))) {

                        out.write("\r\n");
                        out.write("\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
                        out.print(HtmlUtil.escapeDq(bean_pbxadmin_e.getMessage(
                                "jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")));
                        out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
                        out.print("pbx_user_account".equals(menu_d_l_topmenu));
                        out.write(" );\t\t\t\t\r\n");
                        out.write("\t\t\t\t");

                    }

                    out.write("\r\n");
                    out.write("\t\t\t\t");
                    // The webphone item needs the URL-encoded user to equal the session user, a
                    // session UserManager with tnt_webphone set, and WSS enabled. The emitted
                    // script then adds it only when the page itself is served over https.
                    if (e_u_str.equals(bean_pbxadmin_e.getSessionUser())) {

                        UserManager userManager = bean_pbxadmin_e.getSessionUserManager();
                        if (userManager != null && userManager.tnt_webphone) {
                            if (SipAdminBase.isWssEnabled()) {

                                out.write("\r\n");
                                out.write("\t\t\t\t\tif( location.protocol == \"https:\" ){\r\n");
                                // The link here is the webphone function itself rather than a
                                // string, while the menu id is the text
                                // "javascript:webphone();@usermenu".
                                out.write("\t\t\t\t\t\taddSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n");
                                out.write("\t\t\t\t\t}\t\r\n");
                                out.write("\t\t\t\t");

                            }
                        }

                    }

                    out.write("\r\n");
                    out.write("\t\t\t\t");

                } else {

                    // Without a user menu only the account entry can appear, and it reloads the
                    // page through refreshPage() instead of opening a bean.
                    out.write("\r\n");
                    out.write("\t\t\t\t");
                    if (bean_pbxadmin_e.bAdmin
                            || "0".equals(p.getProperty("usermenu.account", "0"))) {

                        out.write("\r\n");
                        out.write("\t\t\t\t\taddSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
                        out.print(HtmlUtil.escapeDq(bean_pbxadmin_e.getMessage(
                                "jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")));
                        out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
                        out.print("pbx_user_account".equals(menu_d_l_topmenu));
                        out.write(");\r\n");
                        out.write("\t\t\t\t");

                    }

                    out.write("\r\n");
                    out.write("\t\t\t");

                }

                out.write("\r\n");
                // The user category is pushed only after all its items have been added, and it
                // comes before the tenant and PBX categories in the side menu.
                out.write("\t\t\tvar userCategory_PbxTop = {};\r\n");
                out.write("\t\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n");
                out.write("\t\t\tuserCategory_PbxTop.title = \"");
                out.print(HtmlUtil.escapeDq(
                        bean_pbxadmin_e.getMessage("jsp.pbxadmin.web.PbxFrame.USER")));
                out.write("\";\r\n");
                out.write("\t\t\tuserCategory_PbxTop.items = itemsUser;\r\n");
                out.write("\t\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n");
                out.write("\r\n");
                out.write("\t");

            } else if (!UserManager.TNT || bean_pbxadmin_e.isTenant()) {

                out.write(" \r\n");
                out.write("\t\tvar userCategory_PbxTop = {};\r\n");
                out.write("\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n");
                out.write("\t\tuserCategory_PbxTop.title = \"");
                out.print(HtmlUtil.escapeDq(
                        bean_pbxadmin_e.getMessage("jsp.pbxadmin.web.PbxFrame.USER")));
                out.write("\";\r\n");
                out.write("\t\tuserCategory_PbxTop.items = [];\r\n");
                out.write("\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n");
                out.write("\r\n");
                out.write("\t");

            }

            out.write("\r\n");
            out.write("\t\r\n");
            out.write("\t\r\n");
            out.write("\t\r\n");
            out.write("\t\r\n");
            out.write("\t");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\t\r\n");
            out.write("\t");

            // A tenant menu with items appears only for an admin inside a tenant on a multi-tenant
            // system. Every item link ends with the encoded process tenant as &_prtenant=.
            if (bean_pbxadmin_e.bAdmin && bean_pbxadmin_e.isTenant() && UserManager.TNT) {
                String e_t_str = NetUtil.encodeURLParam(menu_d_l_processTenant, "UTF-8");
                String t_uri = "&_prtenant=" + e_t_str;
                if (bean_pbxadmin_e.isSA()) {
                }

                out.write("\r\n");
                out.write("\t\t\tvar t_tenantQuery = \"");
                out.print(HtmlUtil.escapeDq(t_uri));
                out.write("\";\r\n");
                out.write("\t\t\tvar itemsTenant = [];\r\n");
                out.write("     \t\taddSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
                out.print(HtmlUtil.escapeDq(
                        bean_pbxadmin_e.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE")));
                out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", ");
                out.print("pbx_extension".equals(menu_d_l_topmenu));
                out.write(");\r\n");
                out.write("\t\t\t");
                // DID routing is shown to SA, or to others when menu.did is "0" (the default), so
                // a missing property shows it.
                if (bean_pbxadmin_e.isSA() || "0".equals(p.getProperty("menu.did", "0"))) {

                    out.write("\r\n");
                    out.write("\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
                    out.print(HtmlUtil.escapeDq(
                            bean_pbxadmin_e.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE")));
                    out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", ");
                    out.print("pbx_did".equals(menu_d_l_topmenu));
                    out.write(");\r\n");
                    out.write("\t\t\t");

                }

                out.write("\r\n");
                out.write("\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
                out.print(HtmlUtil.escapeDq(
                        bean_pbxadmin_e.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE")));
                out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", ");
                out.print("pbx_prompt".equals(menu_d_l_topmenu));
                out.write(");\r\n");
                out.write("\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
                out.print(HtmlUtil.escapeDq(
                        bean_pbxadmin_e.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")));
                out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", ");
                out.print("pbx_admin_callstatus".equals(menu_d_l_topmenu));
                out.write(");\r\n");
                out.write("\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
                out.print(HtmlUtil.escapeDq(
                        bean_pbxadmin_e.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")));
                out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", ");
                out.print("pbx_admin_log".equals(menu_d_l_topmenu));
                out.write(");\r\n");
                out.write("\t\t\t");
                if (bean_pbxadmin_e.isSA() || "0".equals(p.getProperty("menu.notes", "0"))) {

                    out.write("\r\n");
                    out.write("\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
                    out.print(HtmlUtil.escapeDq(
                            bean_pbxadmin_e.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")));
                    out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", ");
                    out.print("pbx_note".equals(menu_d_l_topmenu));
                    out.write(");\r\n");
                    out.write("\t\t\t");

                }

                out.write("\r\n");
                out.write("\t\t\t");
                // The tenant options page is offered only to SA.
                if (bean_pbxadmin_e.isSA()) {

                    out.write("\r\n");
                    out.write("\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
                    out.print(HtmlUtil.escapeDq(
                            bean_pbxadmin_e.getMessage("jsp.pbxadmin.web.PbxOption.TITLE")));
                    out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", ");
                    out.print("pbx_tenant_options".equals(menu_d_l_topmenu));
                    out.write(");\r\n");
                    out.write("\t\t\t");

                }

                out.write("\r\n");
                out.write("\t\t\t\r\n");
                out.write("\t\t\tvar tenantCategory_PbxTop = {};\r\n");
                out.write("\t\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n");
                out.write("\t\t\ttenantCategory_PbxTop.title = \"");
                out.print(HtmlUtil.escapeDq(
                        bean_pbxadmin_e.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")));
                out.write("\";\r\n");
                // The text after // in the output is a JS comment, so this category gets no
                // toggleable flag.
                out.write("\t\t\t//tenantCategory_PbxTop.toggleable = true;\r\n");
                out.write("\t\t\ttenantCategory_PbxTop.items = itemsTenant;\r\n");
                out.write("\t\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n");
                out.write("\t\t\t\r\n");
                out.write("\t\t\t\r\n");
                out.write("\t\t\t\r\n");
                out.write("\t\t\t\r\n");
                out.write("\t\t\t\r\n");
                out.write("\t");

            } else if (UserManager.TNT && bean_pbxadmin_e.bAdmin) {

                out.write("\r\n");
                out.write("\t\tvar tenantCategory_PbxTop = {};\r\n");
                out.write("\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n");
                out.write("\t\ttenantCategory_PbxTop.title = \"");
                out.print(HtmlUtil.escapeDq(
                        bean_pbxadmin_e.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")));
                out.write("\";\r\n");
                out.write("\t\t//tenantCategory_PbxTop.toggleable = true;\r\n");
                out.write("\t\ttenantCategory_PbxTop.items = [];\r\n");
                out.write("\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n");
                out.write("\t");

            }

            out.write("\r\n");
            out.write("\t\r\n");
            out.write("\t");
            out.write("\r\n");
            out.write("\t\r\n");
            out.write("\t\r\n");
            out.write("\t");

            // Single-tenant admins get the PBX menu. The attributes are set and read straight back
            // by the menu code below, and "sa_single" selects its first branch. This condition
            // needs !TNT and the SA block after it needs TNT, so at most one of the two runs.
            if (bean_pbxadmin_e.bAdmin && !UserManager.TNT) {

                out.write("\r\n");
                out.write("\t\t\t");

                request.setAttribute("_jsp_topmenu", menu_d_l_topmenu);
                request.setAttribute("_jsp_t_user", menu_d_l_user);
                request.setAttribute("_jsp_t_tenant", menu_d_l_processTenant);
                request.setAttribute("_jsp_pbx_bean", bean_pbxadmin_e);
                request.setAttribute("_jsp_pbx_menu", "sa_single");

                out.write("\t\t\r\n\t\t");
                out.write("\r\n");
                out.write("\r\n");
                out.write("\r\n");
                out.write("\r\n");
                out.write("\r\n");

                // PBX side menu, built from the request attributes set above
                String pbxMenu = (String) request.getAttribute("_jsp_pbx_menu");
                Bean menuBean = Bean.getBean(request, response);
                String topMenu = (String) request.getAttribute("_jsp_topmenu");
                String menuTenant = (String) request.getAttribute("_jsp_t_tenant");
                // A null tenant becomes "" so that the menuTenant.length() checks in the sa_mt
                // branch cannot throw.
                if (menuTenant == null) {
                    menuTenant = "";
                }
                // The bean stored under _jsp_pbx_bean was put there as a PbxAdminBase; this cast
                // requires it to be a PbxBean as well.
                PbxBean menuPbxBean = (PbxBean) request.getAttribute("_jsp_pbx_bean");
                Properties pbxProp = menuPbxBean.getPbxProp();

                out.write("\r\n\r\n        ");
                if ("sa_single".equals(pbxMenu)) {
                    out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
                    out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", menuBean)));
                    out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
                    out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
                    out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", menuBean)));
                    out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
                    out.print("pbx_extension".equals(topMenu));
                    out.write(" );\r\n\t\t\t\t");
                    // menu.prompt and menu.ars default to "1", so a non-SA sees these items only
                    // when the property is explicitly "0". menu.did and menu.notes default to "0"
                    // and are shown unless set otherwise.
                    if (menuPbxBean.isSA(menuBean) || "0".equals(pbxProp.getProperty("menu.prompt", "1"))) {
                        out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
                        out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", menuBean)));
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
                        out.print("pbx_prompt".equals(topMenu));
                        out.write(" );\r\n\t\t\t\t");
                    }
                    out.write("\r\n\t\t\t\t");
                    if (menuPbxBean.isSA(menuBean) || "0".equals(pbxProp.getProperty("menu.ars", "1"))) {
                        out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
                        out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", menuBean)));
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
                        out.print("pbx_ars".equals(topMenu));
                        out.write(" );\r\n\t\t\t\t");
                    }
                    out.write("\r\n\t\t\t\t");
                    if (menuPbxBean.isSA(menuBean) || "0".equals(pbxProp.getProperty("menu.did", "0"))) {
                        out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
                        out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", menuBean)));
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
                        out.print("pbx_did".equals(topMenu));
                        out.write(" );\r\n\t\t\t\t");
                    }
                    out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
                    out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE", menuBean)));
                    out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
                    out.print("pbx_admin_callstatus".equals(topMenu));
                    out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
                    out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE", menuBean)));
                    out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
                    out.print("pbx_admin_log".equals(topMenu));
                    out.write(" );\r\n\t\t\t\t");
                    if (menuPbxBean.isSA(menuBean) || "0".equals(pbxProp.getProperty("menu.notes", "0"))) {
                        out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
                        out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",
                                menuBean)));
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
                        out.print("pbx_note".equals(topMenu));
                        out.write(" );\r\n\t\t\t\t");
                    }
                    out.write("\r\n\t\t\t\t");
                    // The IVR item needs enabledIVR() and then SA rights or menu.ivr="0". That
                    // property defaults to "1", so a non-SA needs it set explicitly.
                    if (menuPbxBean.enabledIVR()) {
                        out.write("\t\t\t\r\n\t\t\t\t\t");
                        if (menuPbxBean.isSA(menuBean) || "0".equals(pbxProp.getProperty("menu.ivr", "1"))) {
                            out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
                            out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",
                                    menuBean)));
                            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
                            out.print("pbx_ivr".equals(topMenu));
                            out.write(" );\r\n\t\t\t\t\t");
                        }
                        out.write("\t\t\t\r\n\t\t\t\t");
                    }
                    out.write("\t\t\t\r\n\t\t\t\t");
                    if (menuPbxBean.isSA(menuBean)) {
                        out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
                        out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", menuBean)));
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
                        out.print("pbx_options".equals(topMenu));
                        out.write(" );\r\n\t\t\t\t");
                    }
                } else if ("sa_mt".equals(pbxMenu)) {
                    out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
                    out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", menuBean)));
                    out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
                    out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE", menuBean)));
                    out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
                    out.print("pbx_tenants".equals(topMenu));
                    out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
                    out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", menuBean)));
                    out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
                    // The system-wide prompt item is marked selected only when no tenant is being
                    // processed. For example, a topMenu of "pbx_prompt" with tenant "t1" gives
                    // false, because the tenant's own prompt page is the active one.
                    out.print("pbx_prompt".equals(topMenu) && menuTenant.length() == 0);
                    out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
                    out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", menuBean)));
                    out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
                    out.print("pbx_ars".equals(topMenu));
                    out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
                    out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",
                            menuBean)));
                    out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
                    out.print("pbx_note".equals(topMenu) && menuTenant.length() == 0);
                    out.write(");\r\n\t\t\t");
                    if (menuPbxBean.enabledIVR()) {
                        out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
                        out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",
                                menuBean)));
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
                        out.print("pbx_ivr".equals(topMenu));
                        out.write(");\r\n\t\t\t");
                    }
                    out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
                    out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", menuBean)));
                    out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
                    out.print("pbx_options".equals(topMenu));
                    out.write(");\r\n\t");
                }
                out.write("\r\n\r\n");
                out.write("\r\n\t");

            }

            out.write("\r\n");
            out.write("");
            // A multi-tenant SA gets the same menu code with "sa_mt", which lists tenants,
            // system-wide prompts and notes, and always shows PBX options.
            if (bean_pbxadmin_e.isSA() && UserManager.TNT) {

                out.write("\r\n");
                out.write("\t\t\t");

                request.setAttribute("_jsp_topmenu", menu_d_l_topmenu);
                request.setAttribute("_jsp_t_user", menu_d_l_user);
                request.setAttribute("_jsp_t_tenant", menu_d_l_processTenant);
                request.setAttribute("_jsp_pbx_bean", bean_pbxadmin_e);
                request.setAttribute("_jsp_pbx_menu", "sa_mt");

                out.write("\t\t\r\n\t\t");
                out.write("\r\n");
                out.write("\r\n");
                out.write("\r\n");
                out.write("\r\n");
                out.write("\r\n");

                // PBX side menu, built from the request attributes set above
                String pbxMenu = (String) request.getAttribute("_jsp_pbx_menu");
                Bean menuBean = Bean.getBean(request, response);
                String topMenu = (String) request.getAttribute("_jsp_topmenu");
                String menuTenant = (String) request.getAttribute("_jsp_t_tenant");
                if (menuTenant == null) {
                    menuTenant = "";
                }
                PbxBean menuPbxBean = (PbxBean) request.getAttribute("_jsp_pbx_bean");
                Properties pbxProp = menuPbxBean.getPbxProp();

                out.write("\r\n\r\n        ");
                // Here the attribute was just set to "sa_mt", so this branch does not run from
                // this block.
                if ("sa_single".equals(pbxMenu)) {
                    out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
                    out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", menuBean)));
                    out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
                    out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
                    out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", menuBean)));
                    out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
                    out.print("pbx_extension".equals(topMenu));
                    out.write(" );\r\n\t\t\t\t");
                    if (menuPbxBean.isSA(menuBean) || "0".equals(pbxProp.getProperty("menu.prompt", "1"))) {
                        out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
                        out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", menuBean)));
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
                        out.print("pbx_prompt".equals(topMenu));
                        out.write(" );\r\n\t\t\t\t");
                    }
                    out.write("\r\n\t\t\t\t");
                    if (menuPbxBean.isSA(menuBean) || "0".equals(pbxProp.getProperty("menu.ars", "1"))) {
                        out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
                        out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", menuBean)));
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
                        out.print("pbx_ars".equals(topMenu));
                        out.write(" );\r\n\t\t\t\t");
                    }
                    out.write("\r\n\t\t\t\t");
                    if (menuPbxBean.isSA(menuBean) || "0".equals(pbxProp.getProperty("menu.did", "0"))) {
                        out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
                        out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", menuBean)));
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
                        out.print("pbx_did".equals(topMenu));
                        out.write(" );\r\n\t\t\t\t");
                    }
                    out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
                    out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE", menuBean)));
                    out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
                    out.print("pbx_admin_callstatus".equals(topMenu));
                    out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
                    out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE", menuBean)));
                    out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
                    out.print("pbx_admin_log".equals(topMenu));
                    out.write(" );\r\n\t\t\t\t");
                    if (menuPbxBean.isSA(menuBean) || "0".equals(pbxProp.getProperty("menu.notes", "0"))) {
                        out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
                        out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",
                                menuBean)));
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
                        out.print("pbx_note".equals(topMenu));
                        out.write(" );\r\n\t\t\t\t");
                    }
                    out.write("\r\n\t\t\t\t");
                    if (menuPbxBean.enabledIVR()) {
                        out.write("\t\t\t\r\n\t\t\t\t\t");
                        if (menuPbxBean.isSA(menuBean) || "0".equals(pbxProp.getProperty("menu.ivr", "1"))) {
                            out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
                            out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",
                                    menuBean)));
                            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
                            out.print("pbx_ivr".equals(topMenu));
                            out.write(" );\r\n\t\t\t\t\t");
                        }
                        out.write("\t\t\t\r\n\t\t\t\t");
                    }
                    out.write("\t\t\t\r\n\t\t\t\t");
                    if (menuPbxBean.isSA(menuBean)) {
                        out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
                        out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", menuBean)));
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
                        out.print("pbx_options".equals(topMenu));
                        out.write(" );\r\n\t\t\t\t");
                    }
                } else if ("sa_mt".equals(pbxMenu)) {
                    out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
                    out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", menuBean)));
                    out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
                    out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE", menuBean)));
                    out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
                    out.print("pbx_tenants".equals(topMenu));
                    out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
                    out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", menuBean)));
                    out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
                    out.print("pbx_prompt".equals(topMenu) && menuTenant.length() == 0);
                    out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
                    out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", menuBean)));
                    out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
                    out.print("pbx_ars".equals(topMenu));
                    out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
                    out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",
                            menuBean)));
                    out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
                    out.print("pbx_note".equals(topMenu) && menuTenant.length() == 0);
                    out.write(");\r\n\t\t\t");
                    if (menuPbxBean.enabledIVR()) {
                        out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
                        out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",
                                menuBean)));
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
                        out.print("pbx_ivr".equals(topMenu));
                        out.write(");\r\n\t\t\t");
                    }
                    out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
                    out.print(HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", menuBean)));
                    out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
                    out.print("pbx_options".equals(topMenu));
                    out.write(");\r\n\t");
                }
                out.write("\r\n\r\n");
                out.write("\r\n\t");

            }

            out.write("\r\n");
            out.write("\t");
            out.write("\r\n");
            out.write("\t\r\n");
            out.write("\t");
            out.write("\r\n");
            out.write("\t\r\n");
            out.write("\t");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\t");

            // The SIP and system menus are built for SA, and for admins on a single-tenant system.
            // The menu code below reads its inputs back from the _jsp_sip_* attributes set here.
            if (bean_pbxadmin_e.isSA() || (bean_pbxadmin_e.bAdmin && !UserManager.TNT)) {

                out.write("\r\n");
                out.write("\t\t   ");

                request.setAttribute("_jsp_sip_menu", menu_d_l_topmenu);
                request.setAttribute("_jsp_sip_login", "sa");
                request.setAttribute("_jsp_sip_pbx", "true");
                // The static ADVANCED_SIPSV flag is stored as the text "true" or "false", matching
                // the string comparisons the menu code uses.
                request.setAttribute("_jsp_sip_advanced",
                        String.valueOf(UserManager.ADVANCED_SIPSV));

                out.write(" \r\n");
                out.write("\t\t   ");
                out.write("\r\n");
                out.write("");
                out.write("\r\n");
                out.write("");
                out.write("\r\n");
                out.write("");
                out.write("\r\n");
                out.write("");
                out.write("\r\n");
                out.write("");
                out.write("\r\n");
                out.write("");
                out.write("\r\n");
                out.write("");

                String sip_leftmenu = (String) request.getAttribute("_jsp_sip_menu");
                String sip_login = (String) request.getAttribute("_jsp_sip_login");
                String sip_advanced = (String) request.getAttribute("_jsp_sip_advanced");
                String sip_pbx = (String) request.getAttribute("_jsp_sip_pbx");
                String sip_domain = (String) request.getAttribute("_jsp_sip_domain");

                Bean _bean_e_t = Bean.getBean(request, response);

                // Reuses the PbxBean that an earlier PBX-menu block stored. It is null when
                // neither of those blocks ran, and then all three hide flags stay false.
                PbxBean sipPbxBean = (PbxBean) request.getAttribute("_jsp_pbx_bean");
                boolean hide_sipserver = false;
                boolean hide_system = false;
                boolean hide_maintenance = false;
                if (sipPbxBean != null) {
                    // A PbxBean whose caller is not SA hides all three SIP-side categories: SIP
                    // server, system and maintenance.
                    if (!sipPbxBean.isSA(_bean_e_t)) {
                        hide_sipserver = true;
                        hide_system = true;
                        hide_maintenance = true;
                    }
                }

                // _jsp_sip_login is set to "sa" above, so on this page the server menus are built
                // and the domain branch is not taken.
                if (false == "domain".equals(sip_login)) {

                    if (hide_sipserver == false) {

                        out.write("\r\n");
                        out.write("\t\t\tvar itemsSipserver = [];\r\n");
                        out.write("\t\t\tvar mSipServer = {\r\n");
                        out.write("\t\t\t\tcategory_id : \"sipservermenu\",\r\n");
                        out.write("\t\t\t\ttitle : \"SIP SERVER\",\r\n");
                        out.write("\t\t\t\ttoggleable : false,\r\n");
                        out.write("\t\t\t\titems : itemsSipserver\r\n");
                        out.write("\t\t\t};\r\n");
                        out.write("\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n");
                        out.write("\t\t\t\t\r\n");
                        out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
                        out.print("sip_registered".equals(sip_leftmenu));
                        out.write(");\r\n");
                        out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
                        out.print("sip_sessions".equals(sip_leftmenu));
                        out.write(");\r\n");
                        out.write("\t\r\n");
                        out.write("\t\t\t");

                        // User Authentication is listed only when SipAdminBase reports that the
                        // auth database is in use.
                        if (SipAdminBase.isUseAuthDb()) {

                            out.write("\r\n");
                            out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
                            out.print("sip_users".equals(sip_leftmenu));
                            out.write(");\r\n");
                            out.write("\t\t\t");

                        }

                        out.write("\r\n");
                        out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
                        out.print("sip_dialplan".equals(sip_leftmenu));
                        out.write(");\r\n");
                        out.write("\t\t\t\t\t   \r\n");
                        out.write("\t\t\t");

                        // Aliases appear when the menu is not for a PBX, or when advanced SIP is
                        // on. Here _jsp_sip_pbx is "true", so the item depends on ADVANCED_SIPSV
                        // alone.
                        if (false == "true".equals(sip_pbx) || "true".equals(sip_advanced)) {

                            out.write("\r\n");
                            out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
                            out.print("sip_alias".equals(sip_leftmenu));
                            out.write(");\r\n");
                            out.write("\t\t\t");

                        }

                        out.write("\r\n");
                        out.write("\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
                        out.print("sip_log".equals(sip_leftmenu));
                        out.write(");\r\n");
                        out.write("\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
                        out.print("sip_pn".equals(sip_leftmenu));
                        out.write(" );\r\n");
                        out.write("\t\t\t");

                        // Domains are listed only for a menu that is not for a PBX, so this page
                        // never adds the item.
                        if (false == "true".equals(sip_pbx)) {

                            out.write("\r\n");
                            out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
                            out.print("sip_domain".equals(sip_leftmenu));
                            out.write(" );\r\n");
                            out.write("\t\t\t");

                        }

                        out.write("\r\n");
                        out.write("\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
                        out.print("sip_conf".equals(sip_leftmenu));
                        out.write(");\r\n");
                        out.write("\t");

                    }

                    out.write("\r\n");
                    out.write("\t\t\r\n");
                    out.write("\t");

                    // The PBX version of the system menu uses PBX-specific beans for status,
                    // redundancy and start/shutdown, and it can be hidden by role. The other
                    // version uses the SIP beans and the "sip_blocklist" selection key.
                    if ("true".equals(sip_pbx)) {

                        if (hide_system == false) {

                            out.write("\r\n");
                            out.write("\t\t\t\tvar itemsSystemmenu = [];\r\n");
                            out.write("\t\t\t\tvar mSystemmenu = {\r\n");
                            out.write("\t\t\t\t\tcategory_id : \"system\",\r\n");
                            out.write("\t\t\t\t\ttitle : \"SYSTEM\",\r\n");
                            out.write("\t\t\t\t\topen : true,\r\n");
                            out.write("\t\t\t\t\ttoggleable : true,\r\n");
                            out.write("\t\t\t\t\titems : itemsSystemmenu\r\n");
                            out.write("\t\t\t\t};\r\n");
                            out.write("\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n");
                            out.write("\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
                            out.print("status".equals(sip_leftmenu));
                            out.write(" );\r\n");
                            out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
                            out.print("blocklist".equals(sip_leftmenu));
                            out.write(");\r\n");
                            out.write("\t\t\t\t");
                            // The provisioning item depends on the static Provisioning.isEnable()
                            // check in both versions of the menu and in the domain menu.
                            if (Provisioning.isEnable()) {

                                out.write("\r\n");
                                out.write("\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
                                out.print("provisioning".equals(sip_leftmenu));
                                out.write("); \r\n");
                                out.write("\t\t\t    ");
                            }
                            out.write("\r\n");
                            out.write("\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
                            out.print("openflow".equals(sip_leftmenu));
                            out.write(");\r\n");
                            out.write("\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxAutoSync\",  \"Redundancy\", itemsSystemmenu, \"pbxadmin.web.PbxAutoSync@system\",  ");
                            out.print("redundancy".equals(sip_leftmenu));
                            out.write(");\r\n");
                            out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
                            out.print("tools".equals(sip_leftmenu));
                            out.write(");\r\n");
                            out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
                            out.print("diagnostics".equals(sip_leftmenu));
                            out.write(");\r\n");
                            out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
                            out.print("sysadmin".equals(sip_leftmenu));
                            out.write(");\r\n");
                            out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
                            out.print("email".equals(sip_leftmenu));
                            out.write(");\r\n");
                            out.write("\t\t\t\t\r\n");
                            out.write("\t\t");

                        }

                        out.write("\r\n");
                        out.write("\t\t");

                        if (hide_maintenance == false) {

                            out.write("\t\t\t\t\t\r\n");
                            out.write("\t\t\t\tvar itemsMaintemenu = [];\r\n");
                            out.write("\t\t\t\tvar mMaintemenu = {\r\n");
                            out.write("\t\t\t\t\tcategory_id : \"maintenance\",\r\n");
                            out.write("\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n");
                            out.write("\t\t\t\t\topen : true,\r\n");
                            out.write("\t\t\t\t\ttoggleable : true,\r\n");
                            out.write("\t\t\t\t\titems : itemsMaintemenu\r\n");
                            out.write("\t\t\t\t};\r\n");
                            out.write("\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n");
                            out.write("\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
                            out.print("start_shutdown".equals(sip_leftmenu));
                            out.write(" );\r\n");
                            out.write("\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
                            out.print("software".equals(sip_leftmenu));
                            out.write(" ); \r\n");
                            out.write("\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
                            out.print("m_settings".equals(sip_leftmenu));
                            out.write(" ); \r\n");
                            out.write("\t\t\t");

                        }

                    } else {

                        out.write("\r\n");
                        out.write("\t\t\t\tvar itemsSystemmenu = [];\r\n");
                        out.write("\t\t\t\tvar mSystemmenu = {\r\n");
                        out.write("\t\t\t\t\tcategory_id : \"system\",\r\n");
                        out.write("\t\t\t\t\ttitle : \"SYSTEM\",\r\n");
                        out.write("\t\t\t\t\topen : true,\r\n");
                        out.write("\t\t\t\t\ttoggleable : true,\r\n");
                        out.write("\t\t\t\t\titems : itemsSystemmenu\r\n");
                        out.write("\t\t\t\t};\r\n");
                        out.write("\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n");
                        out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerStatus\",  \"Status\", itemsSystemmenu, \"sipadmin.web.ServerStatus@system\",  ");
                        out.print("status".equals(sip_leftmenu));
                        out.write(" );\r\n");
                        out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
                        out.print("sip_blocklist".equals(sip_leftmenu));
                        out.write(");\r\n");
                        out.write("\t\t\t\t");
                        if (Provisioning.isEnable()) {

                            out.write("\r\n");
                            out.write("\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
                            out.print("provisioning".equals(sip_leftmenu));
                            out.write("); \r\n");
                            out.write("\t\t\t    ");
                        }
                        out.write("\r\n");
                        out.write("\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
                        out.print("openflow".equals(sip_leftmenu));
                        out.write(");\r\n");
                        out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SipAutoSync\",  \"Redundancy\", itemsSystemmenu, \"sipadmin.web.SipAutoSync@system\",  ");
                        out.print("redundancy".equals(sip_leftmenu));
                        out.write(");\r\n");
                        out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
                        out.print("tools".equals(sip_leftmenu));
                        out.write(");\r\n");
                        out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
                        out.print("diagnostics".equals(sip_leftmenu));
                        out.write(");\r\n");
                        out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
                        out.print("sysadmin".equals(sip_leftmenu));
                        out.write(");\r\n");
                        out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
                        out.print("email".equals(sip_leftmenu));
                        out.write(");\r\n");
                        out.write("\r\n");
                        out.write("\t\t\t\tvar itemsMaintemenu = [];\r\n");
                        out.write("\t\t\t\tvar mMaintemenu = {\r\n");
                        out.write("\t\t\t\t\tcategory_id : \"maintenance\",\r\n");
                        out.write("\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n");
                        out.write("\t\t\t\t\t//open : false,\r\n");
                        out.write("\t\t\t\t\ttoggleable : true,\r\n");
                        out.write("\t\t\t\t\titems : itemsMaintemenu\r\n");
                        out.write("\t\t\t\t};\r\n");
                        out.write("\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n");
                        out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerInvoker\",  \"Start/Shutdown\", itemsMaintemenu, \"sipadmin.web.ServerInvoker@maintenance\",  ");
                        out.print("start_shutdown".equals(sip_leftmenu));
                        out.write(");\r\n");
                        out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Manage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"sipadmin.web.Manage&page=backup@maintenance\",  ");
                        out.print("software".equals(sip_leftmenu));
                        out.write(" ); \r\n");
                        out.write("\t\t\t\t//addSidemenuCategoryItem(\"sipadmin.web.SipSettings\",  \"Settings\", itemsMaintemenu, \"sipadmin.web.SipSettings@maintenance\",  ");
                        out.print("m_settings".equals(sip_leftmenu));
                        out.write(" );\r\n");
                        out.write("\t\t");

                    }

                } else {

                    // The domain menu requires the bean to be a SipAdminBase. A non-null process
                    // domain is URL-encoded and appended as &_prdomain= to the first two item
                    // links; a null domain adds nothing.
                    String e_l_d = null;
                    SipAdminBase _bean_e_l = (SipAdminBase) _bean_e_t;
                    if (_bean_e_l != null) {
                        e_l_d = _bean_e_l.getProcessDomain();
                    }

                    out.write("\r\n");
                    out.write("\t\tvar itemsDomain = [];\r\n");
                    out.write("\t\tvar mDomain = {\r\n");
                    out.write("\t\t\tcategory_id : \"domainmenu\",\r\n");
                    out.write("\t\t\ttitle : \"Domain\",\r\n");
                    out.write("\t\t\t//\"toggleable\" : true,\r\n");
                    out.write("\t\t\t\"items\" : itemsDomain\r\n");
                    out.write("\t\t}\r\n");
                    out.write("\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n");

                    String e_l_d_str;
                    if (e_l_d == null) {
                        e_l_d_str = "";
                    } else {
                        e_l_d_str = "&_prdomain=" + NetUtil.encodeURLParam(e_l_d, "UTF-8");
                    }

                    out.write("\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
                    out.print(e_l_d_str);
                    out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
                    out.print("sip_users".equals(sip_leftmenu));
                    out.write(");\r\n");
                    out.write("\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
                    out.print(e_l_d_str);
                    out.write("\",  \"Domains\", itemsDomain, \"sipadmin.web.DomainEdit@domainmenu\",  ");
                    out.print("sip_domain".equals(sip_leftmenu));
                    out.write(");\r\n");
                    out.write("\t\t");
                    if (Provisioning.isEnable()) {

                        out.write("\r\n");
                        out.write("\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsDomain, \"sipadmin.web.ProvisioningDevices@domainmenu\", ");
                        out.print("provisioning".equals(sip_leftmenu));
                        out.write("); \r\n");
                        out.write("\t\t");
                    }
                    out.write("\r\n");
                    out.write("\t\t");

                }

                out.write("\r\n");
                out.write("");
                out.write("\r\n");
                out.write("\t");

            }

            out.write("\r\n");
            out.write("\t\r\n");
            out.write("\t");
            out.write("\t\r\n");
            out.write("\r\n");
            out.write("//-->\r\n");
            out.write("</script>");
            out.write("\r\n");
            out.write("<link type=\"text/css\" rel=\"stylesheet\" href=\"common/css/PbxSupport.css\" />\r\n");
            out.write("<script type=\"text/javascript\" src=\"");
            // The agent script is loaded from PbxSupport's configured root. The current time in
            // milliseconds as its query makes the URL differ on every render, so a cached copy is
            // not reused. Being a plain script tag, it defines RwAgentForm before the callback
            // below can run.
            out.print(PbxSupport.REMOTEWEB_JS_ROOT_URL);
            out.write("/agent.js?");
            out.print(Long.toString(System.currentTimeMillis()));
            out.write("\">");
            out.write("</script>\r\n");
            out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
            out.write("<!--\r\n");
            out.write("var rwForm;\r\n");
            out.write("//window.onload = function(){\r\n");
            // Registered as a before-display callback, so it runs inside _onReadyTop after
            // _CONTENT_PAGE exists, which toGateUrl needs. It returns nothing, so it never delays
            // showing the body.
            out.write("addOnBeforeDisplay(\r\n");
            out.write("function (){\r\n");
            out.write("\trwForm = new RwAgentForm(false);\r\n");
            out.write("\r\n");
            out.write("\t//starturl\r\n");
            out.write("\tvar context = '';\r\n");
            // Takes the first path segment as the web context. For example, "/admin/gate" has its
            // next slash at index 6, giving "/admin" and then "/admin/". A path with no second
            // slash is used whole before the slash is appended.
            out.write("\tvar pathname = location.pathname;\r\n");
            out.write("\tif( pathname !== undefined && pathname !== null && pathname.length !== 0 ){\r\n");
            out.write("\t\tindexOfSep = pathname.indexOf('/', 1);\r\n");
            out.write("\t\tif( indexOfSep !== -1 ){\r\n");
            out.write("\t\t\tcontext = pathname.substring( 0,indexOfSep );\r\n");
            out.write("\t\t}\r\n");
            out.write("\t\telse{\r\n");
            out.write("\t\t\tcontext = pathname;\r\n");
            out.write("\t\t}\r\n");
            out.write("\t}\r\n");
            out.write("\tcontext += '/';\r\n");
            out.write("\t\r\n");
            out.write("\tvar startUrlSuffix = \"");
            out.print(HtmlUtil.escapeDq(PbxSupport.START_URL_SUFFIX));
            out.write("\";\r\n");
            // The start URL is absolute: protocol and host from the browser location, then the
            // derived context, then the gate URL that the content page builds from
            // START_URL_SUFFIX.
            out.write("\tvar startUrl = location.protocol + \"//\" + location.host + context + toGateUrl( startUrlSuffix );\r\n");
            out.write("\trwForm.setStartUrl( startUrl );\r\n");
            out.write("\r\n");
            // The text after // on the setTenant and setProductForCheck lines ends up as JS
            // comments, so only the tenant check and the request count are configured.
            out.write("\trwForm.setHttpdRequestCount(5);\r\n");
            out.write("\trwForm.setTenantForCheck('");
            out.print(remoteSupport);
            out.write("');\r\n");
            out.write("\t//rwForm.setTenant('");
            out.print(remoteSupport);
            out.write("');\r\n");
            out.write("\t//rwForm.setProductForCheck('00');\r\n");
            out.write("\t\r\n");
            out.write("\t");

            // The OS name is the os.name property of the server JVM, not of the browser. A null
            // value becomes "" so the readonly field is simply empty.
            String prod_os = System.getProperty("os.name");
            if (prod_os == null) {
                prod_os = "";
            }
            // The product line joins the static name, version and model, with ", Temporary" added
            // under a temporary license, for example "<name>, Version <ver>, <model>, Temporary".
            String prod_name = PbxAdminBase.PN + ", Version " + PbxAdminBase.VER + ", "
                    + UserManager.getModelName()
                    + (UserManager.isTempLicense() ? ", Temporary" : "");
            // An empty PID gives an empty ID; otherwise the first six characters are dropped, so
            // "ABCDEF123" shows as "123".
            String prod_id = (UserManager.getPID().equals("")) ? ""
                    : UserManager.getPID().substring(6);

            out.write("\r\n");
            out.write("\t\r\n");
            // Each field is one single-quoted JS string joined with +. Values are escaped for the
            // double-quoted value attributes, and \\n in the Java source becomes a \n escape
            // inside the emitted JS string.
            out.write("\tvar html = \r\n");
            out.write("\t\t'");
            out.write("<div>");
            out.write("<label>Product OS");
            out.write("</label>");
            out.write("<input type=\"text\" name=\"productOs\" value=\"");
            out.print(HtmlUtil.escapeDq(prod_os));
            out.write("\" size=\"30\" readonly />");
            out.write("</div>\\n' +\r\n");
            out.write("\t\t'");
            out.write("<div>");
            out.write("<label>Product");
            out.write("</label>");
            out.write("<input type=\"text\" name=\"product\" value=\"");
            out.print(HtmlUtil.escapeDq(prod_name));
            out.write("\" size=\"60\" readonly />");
            out.write("</div>\\n' +\r\n");
            out.write("\t\t'");
            out.write("<div>");
            out.write("<label>Product ID");
            out.write("</label>");
            out.write("<input type=\"text\" name=\"productId\" value=\"");
            out.print(HtmlUtil.escapeDq(prod_id));
            out.write("\" size=\"30\" readonly />");
            out.write("</div>\\n'\r\n");
            out.write("\t;\r\n");
            out.write("\trwForm.setInnerHTML( html );\r\n");
            // initPage is declared in a script later in the body, and it exists by the time this
            // callback runs because _onReadyTop waits for dom-ready.
            out.write("\tinitPage();\r\n");
            out.write("}\r\n");
            out.write(");\r\n");
            out.write("\r\n");
            out.write("//-->\r\n");
            out.write("</script>\r\n");
            out.write("</head>\r\n");
            out.write("<body class=\"galvetix\">\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");

            // Fifth lookup, for the tab strip. getMenu(1) chooses which tab set to write, and
            // getMenu(2) names the active tab passed to setTabMenu.
            PbxAdminBase bean_at = (PbxAdminBase) Bean.getBean(request, response);
            String menu_at_submenu = bean_at.getMenu(1);
            String menu_at_modele = bean_at.getMenu(2);

            out.write("\r\n");
            out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
            out.write("<!--\r\n");
            // Resets DojoDeferred and DOJO_COOKIE to null, and this script's own require callback
            // assigns both again once the modules have loaded.
            out.write("DojoDeferred = null;\r\n");
            out.write("DOJO_COOKIE = null;\r\n");
            out.write("require( [\"dojo/Deferred\",\"dojo/cookie\"],\r\n");
            out.write("\tfunction( Deferred, DojoCookie ){\r\n");
            out.write("\t\tDojoDeferred = Deferred;\r\n");
            out.write("\t\tDOJO_COOKIE = DojoCookie;\r\n");
            out.write("\t}\r\n");
            out.write(");\r\n");
            out.write("\r\n");
            out.write("var tabMenuData = [];\r\n");
            out.write("//-->\r\n");
            out.write("</script>\r\n");
            out.write("\t\t");
            // tabMenuData is one nested array of tab descriptors {name, id, bean}. When the
            // submenu key matches none of the branches it stays [], and the frame receives an
            // empty tab set.
            if ("pbx_options".equals(menu_at_submenu)) {
                out.write("\r\n");
                out.write("\t\t\t");
                out.write("<script type=\"text/javascript\">\r\n");
                out.write("\t\t\t\ttabMenuData = [\r\n");
                out.write("\t\t\t\t\t\t[\r\n");
                out.write("\t\t\t\t\t\t\t{name:\"");
                out.print(bean_at.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_SETTINGS"));
                out.write("\",id:\"general\",bean:\"pbxadmin.web.PbxOption\"},\r\n");
                out.write("\t\t\t\t\t\t\t{name:\"");
                out.print(bean_at.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_USER_ACCESS"));
                out.write("\",id:\"useraccess\",bean:\"pbxadmin.web.PbxOption&page=1\"},\r\n");
                out.write("\t\t\t\t\t\t\t{name:\"");
                out.print(bean_at.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE"));
                out.write("\",id:\"phonetype\",bean:\"pbxadmin.web.PbxPhoneTypeList\"}\r\n");
                out.write("\t\t\t\t\t\t\t");
                // Optional tabs are written with a leading comma, so the array literal stays valid
                // whether or not they appear.
                if (Setting.ADVANCED) {
                    out.write("\r\n");
                    out.write("\t\t\t\t\t\t\t\t,{name:\"");
                    out.print(bean_at
                            .getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_EXCONFIG"));
                    out.write("\",id:\"exconfig\",bean:\"pbxadmin.web.PbxExConfig\"}\r\n");
                    out.write("\t\t\t\t\t\t\t");
                }
                out.write("\r\n");
                out.write("\r\n");
                out.write("\r\n");
                out.write("\t\t\t\t\t\t]\r\n");
                out.write("\t\t\t\t];\r\n");
                out.write("\t\t\t");
                out.write("</script>\r\n");
                out.write("\r\n");
                out.write("\r\n");
                out.write("\t\t");
            } else if ("pbx_extension".equals(menu_at_submenu)) {
                out.write("\r\n");
                out.write("\t\t\t");
                out.write("<script type=\"text/javascript\">\r\n");
                out.write("\t\t\t\ttabMenuData = [[\r\n");
                out.write("\t\t\t\t\t{name:\"");
                out.print(bean_at.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_USER"));
                out.write("\",id:\"pbx_extension_user\",bean:\"pbxadmin.web.PbxUserList&etype=user\"},\r\n");
                out.write("\t\t\t\t\t{name:\"");
                out.print(bean_at.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_RINGGROUP"));
                out.write("\",id:\"pbx_extension_ringgroup\",bean:\"pbxadmin.web.PbxUserList&etype=ringgroup\"},\r\n");
                out.write("\t\t\t\t\t{name:\"");
                out.print(bean_at.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONDITIONAL"));
                out.write("\",id:\"pbx_extension_conditional\",bean:\"pbxadmin.web.PbxUserList&etype=conditional\"},\r\n");
                out.write("\t\t\t\t\t{name:\"");
                out.print(bean_at.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_IVR"));
                out.write("\",id:\"pbx_extension_ivr\",bean:\"pbxadmin.web.PbxUserList&etype=ivr\"},\r\n");
                out.write("\t\t\t\t\t{name:\"");
                out.print(bean_at.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONFERENCE"));
                out.write("\",id:\"pbx_extension_conference\",bean:\"pbxadmin.web.PbxUserList&etype=conference\"},\r\n");
                out.write("\t\t\t\t\t{name:\"");
                out.print(bean_at.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CALLBACK"));
                out.write("\",id:\"pbx_extension_callback\",bean:\"pbxadmin.web.PbxUserList&etype=callback\"}\r\n");
                out.write("\t\t\t\t]];\r\n");
                out.write("\t\t\t");
                out.write("</script>\r\n");
                out.write("\t\t");
            } else if ("redundancy".equals(menu_at_submenu)) {
                out.write("\r\n");
                out.write("\t\t\t");
                out.write("<script type=\"text/javascript\">\r\n");
                out.write("\t\t\ttabMenuData = [[\r\n");
                out.write("\t\t\t\t{name:\"Auto Sync\",id:\"autosync\",bean:\"pbxadmin.web.PbxAutoSync\"},\r\n");
                out.write("\t\t\t\t{name:\"Mirroring\",id:\"sip_mirroring\",bean:\"sipadmin.web.Redundancy\"},\r\n");
                out.write("\t\t\t\t{name:\"Heartbeat\",id:\"sip_heartbeat\",bean:\"sipadmin.web.Heartbeat\"}\r\n");
                out.write("\t\t\t]];\r\n");
                out.write("\t\t");
                out.write("</script>\r\n");
                out.write("\t\t");
            } else if ("software".equals(menu_at_submenu)) {
                out.write("\r\n");
                out.write("\t\t\t");
                out.write("<script type=\"text/javascript\">\r\n");
                out.write("\t\t\t\ttabMenuData = [[\r\n");
                out.write("\t\t\t\t\t{name:\"Back Up\",id:\"pbx_backup\",bean:\"pbxadmin.web.PbxManage&page=backup\"},\r\n");
                out.write("\t\t\t\t\t{name:\"Restore\",id:\"pbx_restore\",bean:\"pbxadmin.web.PbxManage&page=restore\"}\r\n");
                out.write("\t\t\t\t\t");
                if (bean_at.isMT()) {
                    out.write("\r\n");
                    out.write("\t\t\t\t\t\t,{name:\"Report\",id:\"pbx_report\",bean:\"pbxadmin.web.PbxTenantReport\"}\r\n");
                    out.write("\t\t\t\t\t");
                }
                out.write("\r\n");
                out.write("\t\t\t\t\t");
                if (!bean_at.isPbxMultiPbx()) {
                    out.write("\r\n");
                    out.write("\t\t\t\t\t\t,{name:\"Software Update\",id:\"pbx_update\",bean:\"pbxadmin.web.PbxUpdate\"}\r\n");
                    out.write("\t\t\t\t\t");
                }
                out.write("\r\n");
                out.write("\t\t\t\t\t");
                if (!bean_at.isSaxaSmall()) {
                    out.write("\r\n");
                    out.write("\t\t\t\t\t\t,{name:\"Activate License\",id:\"pbx_reactivate\",bean:\"pbxadmin.web.PbxReactivate\"}\r\n");
                    out.write("\t\t\t\t\t");
                }
                out.write("\r\n");
                out.write("\t\t\t\t\t");
                // The Remote Support tab needs remote.support to be at least three characters
                // long. A missing property reads as "" and hides it; the "br0" fallback used for
                // the agent tenant does not apply here.
                if (bean_at.getPbxProp().getProperty("remote.support", "").length() >= 3) {
                    out.write("\r\n");
                    out.write("\t\t\t\t\t\t,{name:\"Remote Support\",id:\"pbx_support\",bean:\"pbxadmin.web.PbxSupport\"}\r\n");
                    out.write("\t\t\t\t\t");
                }
                out.write("\r\n");
                out.write("\t\t\t\t]];\r\n");
                out.write("\t\t\t");
                out.write("</script>\r\n");
                out.write("\t\t");
            } else if (UserManager.JSCRIPT && "pbx_admin_log".equals(menu_at_submenu)) {
                out.write("\r\n");
                out.write("\t\t\t");
                out.write("<script type=\"text/javascript\">\r\n");
                out.write("\t\t\t\ttabMenuData = [[\r\n");
                out.write("\t\t\t\t\t{name:\"");
                out.print(bean_at.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE"));
                out.write("\",id:\"pbx_admin_log\",bean:\"pbxadmin.web.PbxAdminLog\"},\r\n");
                out.write("\t\t\t\t\t{name:\"");
                out.print(bean_at.getMessage("jsp.pbxadmin.web.PbxIvrLog.TITLE"));
                out.write("\",id:\"pbx_ivr_log\",bean:\"pbxadmin.web.PbxIvrLog\"}\r\n");
                out.write("\t\t\t\t]];\r\n");
                out.write("\t\t\t");
                out.write("</script>\r\n");
                out.write("\t\t");
            } else if ("status".equals(menu_at_submenu)) {
                out.write("\r\n");
                out.write("\t\t\t");
                out.write("<script type=\"text/javascript\">\r\n");
                out.write("\t\t\ttabMenuData = [[\r\n");
                out.write("\t\t\t\t{name:\"PBX\",id:\"pbx_status\",bean:\"pbxadmin.web.PbxServerStatus\"},\r\n");
                out.write("\t\t\t\t{name:\"Media Server\",id:\"ms_status\",bean:\"pbxadmin.web.PbxServerStatus&page=ms\"},\r\n");
                out.write("\t\t\t\t{name:\"SIP Server\",id:\"serverstatus\",bean:\"sipadmin.web.ServerStatus\"},\r\n");
                out.write("            \t{name:\"System\",id:\"system_status\",bean:\"sipadmin.web.SystemStatus\"}\r\n");
                out.write("\t\t\t]];\r\n");
                out.write("\t\t");
                out.write("</script>\r\n");
                out.write("\t\t ");
            }
            out.write("\r\n");
            out.write("\t");
            out.write("<script type=\"text/javascript\">\r\n");
            // Runs while the body is being parsed and needs the page to sit in a frame whose
            // parent defines _FRAME_PAGE. The module name is printed into the quoted string
            // without escaping.
            out.write("\t\twindow.parent._FRAME_PAGE.getAdminFrame().setTabMenu( tabMenuData, \"");
            out.print(menu_at_modele);
            out.write("\" );\r\n");
            // Kept empty; it exists so that the call to initPage in the agent callback finds a
            // function.
            out.write("\t\tfunction initPage(){\r\n");
            out.write("\t\t}\r\n");
            out.write("\t");
            out.write("</script>");
            out.write("\r\n");
            out.write("<h1 class=\"title section_indent_l\">");
            out.print(pbxSupport.getMessage("jsp.pbxadmin.web.PbxManage.SUBTITLE_SUPPORT"));
            out.write("</h1>\r\n");
            out.write("<div class=\"section_separator_l\">");
            out.write("</div>\r\n");
            out.write("<div class=\"section_indent_l content_space\">\r\n");

            // The message box appears only for non-empty text, and pbxSupport.message must not be
            // null for this check. Its text goes through HtmlUtil.escape because it lands in HTML,
            // not in a JS string.
            if (pbxSupport.message.length() > 0) {

                out.write("\r\n");
                out.write("\t");
                out.write("<div class=\"message\" >");
                out.print(HtmlUtil.escape(pbxSupport.message));
                out.write("</div>\r\n");
                out.write("");

            }

            out.write("\r\n");
            out.write("");
            out.write("<div class=\"vivid\">");
            // Clicking shows the agent form through rwForm, which the before-display callback
            // sets. The body stays hidden until those callbacks have run, so the button cannot be
            // pressed while rwForm is still undefined.
            out.write("<button data-dojo-type=\"dijit/form/Button\" type=\"button\" class=\"button_m\" onclick=\"rwForm.setVisible(true);\">");
            out.print(pbxSupport.getMessage("jsp.pbxadmin.web.PbxSupport.START"));
            out.write("</button>");
            out.write("</div>\r\n");
            out.write("\r\n");
            out.write("");
            // The form posts to gate with PbxSupport as the target bean. It has no submit control,
            // so a submission has to come from script.
            out.write("<form method=\"POST\" action=\"gate\" name=\"fpost\">\r\n");
            out.write("\t\t");
            out.write("<input type=\"hidden\" name=\"bean\" value=\"pbxadmin.web.PbxSupport\">\r\n");
            out.write("");
            out.write("</form>\r\n");
            out.write("</div>\r\n");
            out.write("</body>\r\n");
            out.write("</html>\r\n");
        } catch (Throwable t) {
            // Restores the original writer and discards output that is still buffered, so the
            // error page is not appended to a half-written page. Output already flushed cannot be
            // taken back.
            out = _jspx_out;
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            // Passes the throwable to the page context's error handling; without a page context
            // there is nothing to hand it to, and the error is dropped here.
            if (pageContext != null)
                pageContext.handlePageException(t);
        } finally {
            // Runs on both success and failure, so the page context always goes back to the
            // factory.
            if (_jspxFactory != null)
                _jspxFactory.releasePageContext(pageContext);
        }
    }
}
