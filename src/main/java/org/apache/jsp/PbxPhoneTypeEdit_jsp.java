/*
 * Renders, in one run of _jspService, an HTML editor page whose form posts to "gate" with bean
 * pbxadmin.web.PbxPhoneTypeEdit. The form carries a name, a description, WebRTC, RTP relay, SRTP,
 * video, payload, keypad, MWI, display, update and video window settings, plus a free-text
 * property block. Before the form, the head writes scripts that configure Dojo, fill a side menu
 * array one category at a time from bean state and property switches, and pick a tab strip for the
 * parent frame. Each section fetches the request bean through Bean.getBean and casts it to the
 * type it needs, and request attributes carry menu state from the code that sets them to the code
 * that reads them back. The body stays hidden until Dojo has parsed the widgets and every
 * registered before-display callback, this page's form setup among them, has finished.
 */
package org.apache.jsp;

import com.galvetix.sipadmin.web.Provisioning;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;

import org.apache.jasper.runtime.HttpJspBase;

/**
 * Holds no instance fields; its only static state is the include list. Per-request data lives in
 * locals of _jspService and in the beans that method fetches, and every section of the page is
 * written from that one method.
 */
public class PbxPhoneTypeEdit_jsp extends HttpJspBase {


    /**
     * Paths of the page fragments this page is assembled from, as reported by getIncludes. The
     * list is filled once by the static block when the class is loaded and never changed
     * afterwards by code in this class.
     */
    private static java.util.Vector _jspx_includes;

    static {
        // The initial capacity equals the number of add calls that follow, so the Vector does not
        // grow while it is being filled.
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
     * Returns the static Vector itself, not a copy, so every caller shares the same list instance,
     * and a change made by one caller would be seen by all later calls.
     */
    public java.util.List getIncludes() {
        return _jspx_includes;
    }

    private static String jsString(String s) {
        String v = String.valueOf(s);
        // The capacity starts at the input length. Each escaped char adds six chars in place of
        // one, so the builder grows past this size when escapes occur, and that is harmless.
        StringBuilder sb = new StringBuilder(v.length());
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            // Quote marks and backslash could end or alter the JS literal, CR and LF (both below
            // 0x20) would break it across lines, U+2028 and U+2029 count as line terminators in JS
            // source, and < > & are HTML markup characters.
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
    
    
    /**
     * Writes the whole response in document order: the head with the Dojo setup, scripts that
     * build the side menu and the tab strip, then the body form. Any Throwable from a bean call, a
     * cast or a write goes to the catch block at the end, so no step here has its own error
     * handling.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
          throws java.io.IOException, ServletException {

        // Declared before the try so that the catch and finally blocks can test them for null.
        // They stay null if getDefaultFactory or getPageContext fails before assigning them.
        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;

        Object page = this;
        JspWriter out = null;

        try {
            _jspxFactory = JspFactory.getDefaultFactory();
            // Set before the page context and its writer come into use, because the servlet API
            // ignores a charset set after the response writer has been obtained.
            response.setContentType("text/html;charset=UTF8");
            // The arguments are this servlet, no error page URL, a session required, an 8192-char
            // output buffer and autoflush on. The buffer is what lets the catch block discard
            // output that has not been flushed yet.
            pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
            // These results are discarded. Only the writer from getOut is kept for the rest of the
            // method.
            pageContext.getServletContext();
            pageContext.getServletConfig();
            pageContext.getSession();
            // Every later write goes through this buffered writer. Nothing reaches the client
            // until the 8192-char buffer fills and autoflushes or the page completes.
            out = pageContext.getOut();
            out.write("<!DOCTYPE html>\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            // The request bean is cast to PbxPhoneTypeEdit. Its fields (message, next_operation,
            // name and the setting values) and its getMessage method feed the breadcrumb, the
            // title and the form at the end of the method. A bean of any other type throws
            // ClassCastException here, and the catch block clears the markup buffered so far.
            com.galvetix.pbxadmin.web.PbxPhoneTypeEdit pbxPhoneTypeEdit = (com.galvetix.pbxadmin.web.PbxPhoneTypeEdit) com.galvetix.web.Bean.getBean(request, response);
            boolean bAdmin = pbxPhoneTypeEdit.bAdmin;
            out.write("\r\n");
            out.write("\r\n");
            out.write("    ");
            out.write("\r\n        ");
            out.write("\r\n        ");
            out.write("\r\n        ");
            out.write("\r\n\t\t");
            // The head section works from this cast to PbxAdminBase. Later sections call getBean
            // again and cast each result on its own rather than reuse this local.
            com.galvetix.pbxadmin.PbxAdminBase pbxAdminBase = (com.galvetix.pbxadmin.PbxAdminBase) com.galvetix.web.Bean.getBean(request, response);
            out.write("\r\n        ");
            out.write("<html>\r\n        ");
            out.write("<head>\r\n        ");
            out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n        ");
            // These cache-control meta tags ask browsers not to reuse a stored copy, so reopening
            // the editor requests the current record values from the server.
            out.write("<meta http-equiv=\"pragma\" content=\"no-cache\" />\r\n        ");
            out.write("<meta http-equiv=\"Cache-Control\" content=\"no-store,no-cache\" />\r\n        ");
            out.write("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\" />\r\n        ");
            out.write("<title>");
            // The title text is PbxAdminBase.PN when showCopyRight() is true and PbxAdminBase.PSN
            // otherwise, followed by the fixed suffix written next.
            out.print(pbxAdminBase.showCopyRight() ? com.galvetix.pbxadmin.PbxAdminBase.PN
                    : com.galvetix.pbxadmin.PbxAdminBase.PSN);
            out.write(" Administration tool");
            out.write("</title>\r\n        ");
            out.write("<link rel=\"shortcut icon\" href=\"common/images/pbx/favicon.ico");
            // rev_param is appended to the favicon, theme stylesheet and general stylesheet URLs
            // alike, so all three URLs change together whenever its value changes.
            out.print(com.galvetix.pbxadmin.PbxAdminBase.rev_param);
            out.write("\" />\r\n        ");
            out.write("<!-- [if gte IE 7]-->\r\n        ");
            out.write("<!--link href=\"common/css/pbx_ie7.css\" media=\"screen\" rel=\"stylesheet\" title=\"IE7 Exceptions\" type=\"text/css\" /-->\r\n        ");
            out.write("<!-- [endif]-->\r\n        ");
            out.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"common/js/dojo/dijit/themes/galvetix/galvetix.css");
            out.print(com.galvetix.pbxadmin.PbxAdminBase.rev_param);
            out.write("\"/>\r\n        ");
            out.write("<link type=\"text/css\" rel=\"stylesheet\" href=\"common/css/general.css");
            out.print(com.galvetix.pbxadmin.PbxAdminBase.rev_param);
            out.write("\" />\r\n\t\t");
            // Hides the body (the galvetix class is on the body tag further down) until
            // _showDocumentBody sets display to block. The form therefore stays invisible until
            // widgets are parsed and the before-display callbacks have finished.
            out.write("<style type=\"text/css\">\r\n\t\t\tbody.galvetix {\r\n\t\t\t\tdisplay:none;\r\n\t\t\t}\r\n\t\t");
            out.write("</style>\r\n\t\t");
            out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n\t\t");
            out.write("<!--\r\n\t\t\tCACHE_BUST = ");
            // CACHE_BUST becomes the JS literal false when getCacheBust() is null. Otherwise it
            // becomes the escapeDq output wrapped in single quotes. dojoConfig.cacheBust in the
            // next write reads this global.
            out.print(com.galvetix.pbxadmin.PbxAdminBase.getCacheBust() == null ? "false" :
                            "'" + com.galvetix.util.HtmlUtil.escapeDq(com.galvetix.pbxadmin.PbxAdminBase.getCacheBust()) + "'");
            // dojoConfig has to exist before the loader script tag written a few lines down,
            // because the Dojo loader reads that global when it starts. With async true and
            // parseOnLoad false, widgets are parsed only by the explicit Parser.parse call in the
            // ready handler. The package list maps the dojo, dijit, dojox, util and galvetix
            // module names to folders under baseUrl.
            out.write(";\r\n\t\t\tdojoConfig = {\r\n\t\t\t\tbaseUrl:\"common/js/\",\r\n\t            async: true, \r\n\t            isDebug: false,         \r\n\t            parseOnLoad: false,\r\n\t            tlmSiblingOfDojo:false,\r\n           \t\tcacheBust: CACHE_BUST,\r\n\t            packages:[\r\n\t\t            { name: \"dojo\", location: \"dojo/dojo\" },\r\n\t\t            { name: \"dijit\", location: \"dojo/dijit\" },\r\n\t\t            { name: \"dojox\", location: \"dojo/dojox\" },\r\n\t\t            { name: \"util\", location: \"dojo/util\" },\r\n\t\t            { name: \"galvetix\", location: \"dojo/galvetix\" }\r\n\t\t        ]\r\n            };\r\n\t\t\tvar _cookie_suffix = \"");
            // Printed inside a double-quoted JS string. The setSaOpenPage family of functions at
            // the end of the head script appends it to their cookie names.
            out.print(pbxAdminBase.getCookieSuffix());
            out.write("\";\t\t\t\r\n        //-->\r\n\t    ");
            out.write("</script>\r\n\t\t");
            out.write("<script src='common/js/dojo/dojo/dojo");
            // dojoExt() is inserted between dojo/dojo and .js, so it chooses which loader file is
            // fetched. An empty result loads dojo.js.
            out.print(com.galvetix.pbxadmin.PbxAdminBase.dojoExt());
            out.write(".js'>");
            out.write("</script>\t\r\n        ");
            out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
            // This script's text runs on through many writes. It turns off scroll-on-focus for
            // every dijit form widget, declares the shared globals _CONTENT_PAGE,
            // _SIDEMENU_CATEGORIES and ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS, and opens
            // _onReadyTop. The Java code below fills in the body of _onReadyTop up to the
            // PbxContentPage construction.
            out.write("<!--\r\n\t\trequire(\r\n\t\t\t[\"dijit/form/_FormWidget\"],\r\n\t\t\tfunction( _FormWidget ){\r\n\t\t           \t\t_FormWidget.prototype.scrollOnFocus = false;\r\n\t\t\t}\r\n\t\t);\r\n\t\r\n\t\t_CONTENT_PAGE = null;\r\n\t\t_SIDEMENU_CATEGORIES = [];\r\n\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS = [];\r\n\t\tfunction addOnBeforeDisplay( func ){\r\n\t\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.push(func);\r\n\t\t}\r\n\r\n\t\tfunction _onReadyTop(PbxContentPage, DojoDeferred ){\r\n\t\t\tvar _wn;\r\n\t\t\t");
            // _wn is written as the JS null literal when no window name parameter is present, and
            // otherwise as a double-quoted string passed through escapeDq. The if/else below
            // writes exactly one of the two assignments.
            String wn = pbxAdminBase.getWindowNameParam();
            if (wn == null) {
                out.write("\r\n\t\t\t\t_wn = null;\r\n\t\t\t");
            } else {
                out.write("\r\n\t\t\t\t_wn = \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(wn));
                out.write("\";\r\n\t\t\t");
            }
            out.write("\r\n\t\t\t");
            String user = pbxAdminBase.getUser();
            out.write("\r\n\t\t\tvar user = ");
            // Follows the same null-or-quoted pattern as _wn, but as a ternary. A null user
            // becomes the JS null literal, not the string null.
            out.print(user == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(user) + "\"");
            out.write(";\r\n\r\n\t\t\t");
            pbxAdminBase.getProcessTenant();
            // messages and variables are JS objects built when _onReadyTop runs. The Java code
            // below appends further entries to both with plain assignments, before variables is
            // handed to PbxContentPage.
            out.write("\r\n\r\n\t\t\tvar messages = {};\r\n\t\t\tvar variables = {\r\n\t\t\t\twindow__ : window,\r\n\t\t\t\t_wn : _wn,\r\n\t\t\t\tbeanname : \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxAdminBase.getBeanName()));
            out.write("\",\r\n\t\t\t\tuser : user,\r\n\t\t\t\tcategories: _SIDEMENU_CATEGORIES,\r\n\t\t\t\tcacheBust : CACHE_BUST,\r\n\t\t\t\tmessages : messages,\r\n\t\t\t\tisGalvetix : ");
            // Printed without quotes, so the boolean result becomes the JS literal true or false.
            out.print(com.galvetix.pbx.common.UserManager.isGalvetix(com.galvetix.pbxadmin.PbxAdminBase.OCD));
            out.write(",\r\n\t\t\t\tWST : ");
            out.print(com.galvetix.pbxadmin.PbxAdminBase.WST == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(com.galvetix.pbxadmin.PbxAdminBase.WST) + "\"");
            out.write("\r\n\t\t\t};\r\n\t\t\t");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            // Resolves the PbxBean that the tenant and license variables come from. It uses the
            // bean itself when it is a PbxBean, or the pbxBean field of a SipAdminBase whose bPbx
            // flag is set. Any other bean, or a SipAdminBase with bPbx false, leaves PBXBEAN null
            // and skips the whole variables block.
            com.galvetix.web.Bean bean = com.galvetix.web.Bean.getBean(request, response);
            com.galvetix.sipadmin.PbxBean PBXBEAN = null;
            if (bean instanceof com.galvetix.sipadmin.PbxBean) {
                PBXBEAN = (com.galvetix.sipadmin.PbxBean) bean;
            } else if (bean instanceof com.galvetix.sipadmin.SipAdminBase) {
                com.galvetix.sipadmin.SipAdminBase sip = (com.galvetix.sipadmin.SipAdminBase) bean;
                if (sip.bPbx)
                    PBXBEAN = sip.pbxBean;
            }
            // Everything up to the matching brace adds entries to variables and messages. When
            // PBXBEAN is null those keys are absent from the JS objects, so client code that reads
            // them gets undefined rather than false or null.
            if (PBXBEAN != null) {
                out.write("\r\n\r\n");
                // Both values are written below with the null-or-quoted pattern. A null prints the
                // JS null literal, and any other value prints the escapeDq output between double
                // quotes. For example, a tenant t1 yields variables["processTenant"] = "t1";.
                String processTenant = PBXBEAN.getPbxProcessTenant(bean);
                String sessionUser = PBXBEAN.getSessionUser(bean);
                out.write("\r\nvariables[\"isMultiTenant\"] = ");
                // Booleans are printed raw, so each of these four lines ends up as a JS true or
                // false literal.
                out.print(PBXBEAN.isMT());
                out.write(";\r\nvariables[\"isTenantAdmin\"] = ");
                out.print(PBXBEAN.isTenantAdmin(bean));
                out.write(";\r\nvariables[\"isTenant\"] = ");
                out.print(PBXBEAN.isTenant(bean));
                out.write(";\r\nvariables[\"isPbxSA\"] = ");
                out.print(PBXBEAN.isSA(bean));
                out.write(";\r\nvariables[\"processTenant\"] = ");
                out.print(processTenant == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(processTenant) + "\"");
                out.write(";\r\nvariables[\"sessionUser\"] = ");
                out.print(sessionUser == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(sessionUser) + "\"");
                out.write(";\r\n\r\n");
                out.write("\r\n\r\n");
                out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOADING\"] = \"");
                // Message texts are looked up by key through PBXBEAN, with the request bean as
                // context. They pass through escapeDq because each one lands between double quotes
                // in the JS source.
                out.print(com.galvetix.util.HtmlUtil.escapeDq(PBXBEAN.getMessage("jsp.pbxadmin.web.PbxFrame.LOADING", bean)));
                out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.SELECT\"] = \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(PBXBEAN.getMessage("jsp.pbxadmin.web.PbxFrame.SELECT", bean)));
                out.write("\";\r\n");
                out.write("\r\n\r\n");
                // The license and product values are read into locals here and printed further
                // down, after the logo path has been decided. The ints and the long are printed as
                // bare JS numbers; the strings use the null-or-quoted pattern.
                String pID = PBXBEAN.getUserManagerPID();
                boolean isEval = PBXBEAN.isUserManagerEvalVersion();
                boolean isTempLicense = PBXBEAN.isUserManagerTempLicense();
                boolean unbound = PBXBEAN.isUserManagerUnbound();
                String maxConcurrentUsers = PBXBEAN.getUserManagerMaxConcurrentUsers();
                int maxUsers = PBXBEAN.getUserManagerMaxUsers();
                int g729Limit = PBXBEAN.getUserManagerG729Limit();
                int maxPbxAgents = PBXBEAN.getUserManagerMaxPbxAgents();
                boolean saxa = PBXBEAN.isUserManagerSaxa();
                boolean multiline = PBXBEAN.isUserManagerEnabledMultiline();
                boolean PAL_ENABLED = PBXBEAN.isUserManagerPALEnabled();
                boolean hasExpiredDate = PBXBEAN.hasUserManagerExpireDate();
                long daysLeft = PBXBEAN.getUserManagerDaysLeft();
                String pn = PBXBEAN.getPbxAdminBasePN();
                String ver = PBXBEAN.getPbxAdminBaseVER();
                boolean arsTypeB = PBXBEAN.getUserManagerARS_TYPE_B();
                boolean arsTypeC = PBXBEAN.getUserManagerARS_TYPE_C();
                boolean arsTypeD = PBXBEAN.getUserManagerARS_TYPE_D();
                boolean jscript = PBXBEAN.isUserManagerJSCRIPT();
                String crt = PBXBEAN.getPbxAdminBaseCRT();
                String model = PBXBEAN.getUserManagerModelName();
                boolean showCopyright = PBXBEAN.showCopyRight(bean);
                boolean showWiki = PBXBEAN.showWiki(bean);
                String wst = PBXBEAN.getPbxAdminBaseWST();
                boolean webrtc = PBXBEAN.getUserManagerWEBRTC();
                // The session value under this key is cast to SkinInfo only when it is present,
                // and a value of another type would throw ClassCastException into the catch block.
                // When the key is unset, skin stays null and the logo path falls back to the user
                // config property.
                Object o_skin = bean.getSessionValue("^^^SKIN");
                com.galvetix.admintool.skin.SkinInfo skin = null;
                if (o_skin != null) {
                    skin = (com.galvetix.admintool.skin.SkinInfo) o_skin;
                }
                String sLogoPath = null;
                // A logo path is sent only when isGalvetix(bean) is true, and then only for a
                // non-SA user or when the option code contains "H1". In every other case logopath
                // is null.
                if (PBXBEAN.isGalvetix(bean)) {
                    if (false == PBXBEAN.isSA(bean) || PBXBEAN.getOptionCode().indexOf("H1") >= 0) {
                        // A present skin always supplies the path through its logo_path field,
                        // even when that field is null. Only a missing skin falls back to
                        // logo.path; for example, with no skin and logo.path set to img/x.png,
                        // sLogoPath becomes img/x.png.
                        sLogoPath = (skin == null ? PBXBEAN.getCurrentUserConfigProp().getProperty("logo.path") : skin.logo_path);
                    }
                }
                out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS\"] = \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(PBXBEAN.getMessage("jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS", bean)));
                out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE\"] = \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(PBXBEAN.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE", bean)));
                out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI\"] = \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(PBXBEAN.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI", bean)));
                out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX\"] = \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(PBXBEAN.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX", bean)));
                out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX\"] = \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(PBXBEAN.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX", bean)));
                out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOGOUT\"] = \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(PBXBEAN.getMessage("jsp.pbxadmin.web.PbxFrame.LOGOUT", bean)));
                out.write("\";\r\n\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.CLOSE\"] = \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(PBXBEAN.getMessage("jsp.pbxadmin.web.PbxFrame.CLOSE", bean)));
                out.write("\";\t\t\t\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.BUY\"] = \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(PBXBEAN.getMessage("jsp.pbxadmin.web.PbxFrame.BUY", bean)));
                out.write("\";\t\t\t\r\nvariables[\"PbxAdminBase.PN\"] = ");
                // Each string variable below follows one shape: a null prints null, and any other
                // value prints a double-quoted, escapeDq-escaped string. The JS side can therefore
                // test these values with === null.
                out.print(pn == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(pn) + "\"");
                out.write(";\r\nvariables[\"UserManager.getPID()\"] = ");
                out.print(pID == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(pID) + "\"");
                out.write(";\r\nvariables[\"UserManager.isEvalVersion()\"] = ");
                out.print(isEval);
                out.write(";\r\nvariables[\"PbxAdminBase.VER\"] = ");
                out.print(ver == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(ver) + "\"");
                out.write(";\r\nvariables[\"UserManager.isTempLicense()\"] = ");
                out.print(isTempLicense);
                out.write(";\r\nvariables[\"UserManager.isUnbound()\"] = ");
                out.print(unbound);
                out.write(";\r\nvariables[\"UserManager.getMaxConcurrentUsers()\"] = ");
                out.print(maxConcurrentUsers == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(maxConcurrentUsers) + "\"");
                out.write(";\r\nvariables[\"UserManager.getMaxUsers()\"] = ");
                // maxUsers, g729Limit and maxPbxAgents are ints printed as plain JS numbers. For
                // example, 50 writes variables["UserManager.getMaxUsers()"] = 50;.
                out.print(maxUsers);
                out.write(";\r\nvariables[\"UserManager.getG729Limit()\"] = ");
                out.print(g729Limit);
                out.write(";\r\nvariables[\"UserManager.getMaxPbxAgents()\"] = ");
                out.print(maxPbxAgents);
                out.write(";\r\nvariables[\"UserManager.isSaxa()\"] = ");
                out.print(saxa);
                out.write(";\r\nvariables[\"UserManager.isEnabledMultiline()\"] = ");
                out.print(multiline);
                out.write(";\r\nvariables[\"UserManager.ARS_TYPE_B\"] = ");
                out.print(arsTypeB);
                out.write(";\r\nvariables[\"UserManager.ARS_TYPE_C\"] = ");
                out.print(arsTypeC);
                out.write(";\r\nvariables[\"UserManager.ARS_TYPE_D\"] = ");
                out.print(arsTypeD);
                out.write(";\r\nvariables[\"UserManager.isPALEnabled()\"] = ");
                out.print(PAL_ENABLED);
                out.write(";\r\nvariables[\"UserManager.JSCRIPT\"] = ");
                out.print(jscript);
                out.write(";\r\nvariables[\"UserManager.hasExpireDate()\"] = ");
                out.print(hasExpiredDate);
                out.write(";\r\nvariables[\"UserManager.getDaysLeft()\"] = ");
                // daysLeft is a long and prints as a bare number as well. The JS key names mirror
                // Java method names but are only strings, so renaming a Java method does not
                // change them.
                out.print(daysLeft);
                out.write(";\r\nvariables[\"UserManager.WEBRTC\"] = ");
                out.print(webrtc);
                out.write(";\r\nvariables[\"SipAdminBase.isPnEnabled()\"] = ");
                // These four flags come from static SipAdminBase methods rather than PBXBEAN, but
                // they are still written only inside this block, so they too are absent when
                // PBXBEAN is null.
                out.print(com.galvetix.sipadmin.SipAdminBase.isPnEnabled());
                out.write(";\r\nvariables[\"SipAdminBase.isOfEnabled()\"] = ");
                out.print(com.galvetix.sipadmin.SipAdminBase.isOfEnabled());
                out.write(";\r\nvariables[\"SipAdminBase.isSecurityEdition()\"] = ");
                out.print(com.galvetix.sipadmin.SipAdminBase.isSecurityEdition());
                out.write(";\r\nvariables[\"SipAdminBase.isAdvanced()\"] = ");
                out.print(com.galvetix.sipadmin.SipAdminBase.isAdvanced());
                out.write(";\r\nvariables[\"PbxAdminBase.CRT\"] = ");
                out.print(crt == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(crt) + "\"");
                out.write(";\r\nvariables[\"PbxAdminBase.getUserManagerModelName()\"] = ");
                out.print(model == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(model) + "\"");
                out.write(";\r\nvariables[\"showCopyRight()\"] = ");
                out.print(showCopyright);
                out.write(";\r\nvariables[\"showWiki()\"] = ");
                out.print(showWiki);
                out.write(";\r\nvariables[\"PbxAdminBase.WST\"] = ");
                out.print(wst == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(wst) + "\"");
                out.write(";\r\nvariables[\"logopath\"] =  ");
                // sLogoPath is null unless the conditions set out in the comment above it were
                // met, so in most cases this line writes variables["logopath"] = null.
                out.print(sLogoPath == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(sLogoPath) + "\"");
                // show_statusbar is always written as false, whatever the bean state.
                out.write(";\r\nvariables[\"show_statusbar\"] = false;// variables[\"isPbxSA\"] || variables[\"isTenantAdmin\"];\r\n");
                out.write("\r\n");
            }
            out.write("\r\n\r\n\t\t\t");
            // _prtenant and _pruser are added only when they are non-null. When there is no
            // process tenant or user, PbxContentPage sees the property missing rather than set to
            // null.
            String pt = pbxAdminBase.getProcessTenant();
            if (pt != null) {
                out.write("\r\n\t\t\tvariables._prtenant = \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(pt));
                out.write("\";\r\n\t\t\t");
            }
            out.write("\r\n\t\t\t");
            String pu = pbxAdminBase.getProcessUser();
            if (pu != null) {
                out.write("\r\n\t\t\tvariables._pruser = \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(pu));
                out.write("\";\r\n\t\t\t");
            }
            // The rest of _onReadyTop builds PbxContentPage from variables and then calls every
            // before-display callback with the Dojo Deferred class. It collects whatever deferreds
            // the callbacks return; a callback that returns a falsy value is not waited for. With
            // no deferreds the body is shown at once.
            out.write("\r\n\t\t\t\r\n\t\t\t_CONTENT_PAGE = new PbxContentPage(variables);\r\n\r\n\t\t\tvar funclen = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.length;\r\n\t\t\tvar deferreds = [];\r\n\t\t\tfor( var i = 0; i ");
            out.write("< funclen; i++ ){\r\n\t\t\t\tvar deferred = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS[i](DojoDeferred);\r\n\t\t\t\tif( deferred ){\r\n\t\t\t\t\tdeferreds.push( deferred );\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\tvar deferredCount = deferreds.length;\r\n\r\n\t\t\tif( deferredCount == 0 ){\r\n\t\t\t\t_showDocumentBody();\r\n\t\t\t}\r\n\t\t\telse{\r\n\t\t\t\tvar remain = deferredCount;\r\n\t\t\t\tfor( var i = 0; i ");
            // Each resolved deferred decrements remain, and the one that brings it to zero shows
            // the body. With two deferreds, the body appears after the second resolves, in
            // whichever order they finish. The main require loads the content page module and the
            // form widget modules this page's markup uses. When PARSE_ON_LOAD is true it parses
            // data-dojo-type markup first, and always() calls _onReadyTop whether parsing succeeds
            // or fails.
            out.write("< deferredCount; i++ ){\r\n\t\t\t\t\tdeferreds[i].then(\r\n\t\t\t\t\t\tfunction( _ ){\r\n\t\t\t\t\t\t\tremain--;\r\n\t\t\t\t\t\t\tif( remain === 0 ){\r\n\t\t\t\t\t\t\t\t_showDocumentBody();\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t}\r\n\r\n\r\n\t\t}\r\n\r\n\r\n\t\tfunction _showDocumentBody(){\r\n\t\t\trequire( [\"dojo/ready\"],\r\n\t\t\t\tfunction( Ready ){\r\n\t\t\t\t\tReady(\r\n\t\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\t\t_CONTENT_PAGE.onShowDocumentBody();\r\n\t\t\t\t\t\t\tdocument.body.style.display =\"block\";\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t}\r\n\r\n\r\n\t\tPARSE_ON_LOAD =true;\r\n\t\tDOJO_COOKIE = null;\r\n        require( [\"dojo/Deferred\",\"dojo/cookie\", \"dojo/parser\",\"dojo/ready\", \"PbxAdmin/PbxContentPage\", \"dojo/domReady!\",\"dijit/form/Form\", \"dijit/form/TextBox\", \"dijit/form/CheckBox\",\"dijit/form/Select\",\"dijit/form/MultiSelect\", \"dijit/form/SimpleTextarea\",\"dijit/form/RadioButton\"],\r\n\t\t\tfunction( DojoDeferred, DojoCookie, Parser, Ready,  PbxContentPage, domReady ){\r\n\t\t\t\tDOJO_COOKIE = DojoCookie;\r\n\r\n\t\t\t\tReady(\r\n\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\tif( PARSE_ON_LOAD === true ){\r\n\t\t\t\t\t\t\tParser.parse().always( function(){ _onReadyTop(PbxContentPage, DojoDeferred); } );\r\n");
            // go, go_u, submitForm, windowOpen and the URL helpers all delegate to _CONTENT_PAGE,
            // so they work only after _onReadyTop has run. go_u builds its query by plain
            // concatenation; for example, go_u('x', '101') passes bean=x&etype=user&user=101 with
            // _self as target. trim strips leading and trailing space characters one at a time and
            // leaves tabs and newlines in place.
            out.write("\t\t\t\t\t\t}\r\n\t\t\t\t\t\telse{\r\n\t\t\t\t\t\t\t_onReadyTop(PbxContentPage, DojoDeferred );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t\t\t);\r\n\r\n\r\n\r\n\t\t\t}\r\n        );\r\n\t\t\r\n\t\t\r\n\r\n        function go( s, openTarget  ){\r\n\t\t\t\t_CONTENT_PAGE.go( s, openTarget );\r\n        }\r\n\t\t\r\n        function go_u( s, user ){\r\n\t\t\tvar url = \"bean=\" + s  + \"&etype=user&user=\" + user;\r\n\t\t\t_CONTENT_PAGE.go( url, \"_self\");\r\n        }\r\n\r\n\t\tfunction submitForm(f){\r\n\t\t\t_CONTENT_PAGE.submitForm(f);\r\n\t\t}\r\n\t\t\r\n\t\tfunction windowOpen( url, name, features ){\r\n\t\t\t_CONTENT_PAGE.windowOpen( url, name, features );\r\n\t\t}\r\n\r\n\t\tfunction toGateUrl( queryOrGateUrl ){\r\n\t\t\treturn _CONTENT_PAGE.toGateUrl( queryOrGateUrl );\r\n\t\t}\r\n\r\n\t\tfunction addCommonParamsToString( s ){\r\n\t\t\treturn _CONTENT_PAGE.addCommonParamsToString( s );\r\n\t\t}\r\n\t\t\r\n\t\tfunction setCommonParamsToMap( oMap ){\r\n\t\t\t_CONTENT_PAGE.setCommonParamsToMap( oMap );\r\n\t\t}\r\n\r\n\r\n\tfunction trim(s) {\r\n\t\t\twhile (s.substring(0,1) == ' ') {\r\n\t\t\t\ts = s.substring(1,s.length);\r\n\t\t\t}\r\n\t\t\twhile (s.substring(s.length-1,s.length) == ' ') {\r\n\t\t\t\ts = s.substring(0,s.length-1);\r\n");
            // The four setters store a bean value in a cookie named by role plus _cookie_suffix,
            // kept for 90 days through the dojo/cookie expires option. DOJO_COOKIE is assigned
            // inside the main require callback, so these setters work only after that module has
            // loaded.
            out.write("\t\t\t}\r\n\t\t\treturn s;\r\n\t}\r\n\r\n\tfunction setSaOpenPage( b ){\r\n\t\tDOJO_COOKIE( 'pbx_lastbean_admin' + _cookie_suffix,b, {expires:90});\r\n\t}\r\n\r\n\tfunction setTenantOpenPage( b ){\r\n\t\tDOJO_COOKIE( 'pbx_lastbean_tenant'  + _cookie_suffix,b, {expires:90});\r\n\t}\r\n\r\n\tfunction setUserOpenPage( b ){\r\n\t\tDOJO_COOKIE( 'pbx_lastbean_user'  + _cookie_suffix,b, {expires:90});\r\n\t}\r\n\r\n\tfunction setExtensionOpenPage( b ){\r\n\t\tDOJO_COOKIE( 'pbx_lastbean_extension'  + _cookie_suffix,b, {expires:90});\r\n\t}\r\n\r\n//-->\r\n");
            out.write("</script>\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");

        // The side menu is built from here on. topmenu comes from getMenu(1), and each item's
        // selected flag is a server-side comparison of topmenu with a fixed menu key, printed as a
        // JS boolean. For example, with topmenu pbx_user_phone only the Phones item is written
        // with true.
        com.galvetix.pbxadmin.PbxAdminBase pbxAdminBaseBean = (com.galvetix.pbxadmin.PbxAdminBase) com.galvetix.web.Bean.getBean(request, response);
        String topmenu = pbxAdminBaseBean.getMenu(1);
        String submenu = pbxAdminBaseBean.getMenu(2);
        String t_user = pbxAdminBaseBean.getUser();
        String t_tenant = pbxAdminBaseBean.getProcessTenant();
        out.write("\r\n");
        out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
        // webphone() shows an alert when no RTCPeerConnection variant exists and then goes on to
        // the request anyway. It asks gate whether the user may use the web phone and opens a
        // fixed-size popup when the reply text is exactly "true". For any other reply, or on a
        // request error, it sends the user to the web phone settings page through go_u.
        out.write("<!--    \r\n\r\n\tfunction webphone(){\r\n\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n\t        // WebRTC enabled\r\n\t    }else{\r\n\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n\t    }\t\r\n\t\trequire(\r\n\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\t\tfunction( Registry, XHR ){\r\n\t\t\t\t\tvar query = 'bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=");
        // t_user lands in a single-quoted JS literal, so it goes through jsString rather than
        // escapeDq. The same call protects the two go_u fallbacks below.
        out.print(jsString(t_user));
        out.write("';\r\n\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n\t\t\t\t\t).then(\r\n\t\t\t\t\t\tfunction( ret ){\r\n\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n\t\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
        out.print(jsString(t_user));
        out.write("' );\t\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t,\r\n\t\t\t\t\t\tfunction(err){\r\n\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
        out.print(jsString(t_user));
        // addSidemenuCategoryItem uses link as the menu id when menuId is empty, then pushes one
        // object with menu_id, content, link and selected onto the given array. The ids passed
        // below are the link followed by @ and the category id, for example
        // pbxadmin.web.PbxPhones&etype=user@usermenu.
        out.write("' );\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t);\r\n\t}\r\n\r\n\r\n\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n\t\tif( !menuId ){\r\n\t\t\tmenuId = link;\r\n\t\t}\r\n\t\tvar item ={\r\n\t\t\tmenu_id : menuId,\r\n\t\t\tcontent : content,\r\n\t\t\tlink : link,\r\n\t\t\tselected : selected\r\n\t\t};\r\n\t\tar.push( item );\r\n\t}\r\n\t\r\n\t\t\r\n\t");
        // Every usermenu.* and menu.* switch below is read from these properties with a default of
        // "0". A switch that is unset therefore counts the same as one set to "0".
        java.util.Properties propLoader = com.galvetix.pbxadmin.PbxAdminBase.getPbxProperties();
        // The user category is built with items only when a target user is known. Without one, the
        // else-if below still pushes an empty user category when UserManager.TNT is false or the
        // bean reports a tenant; otherwise no user category is written.
        if (t_user != null) {
            out.write("\r\n\t\t var itemsUser = [];\r\n\t\t");
            if (pbxAdminBaseBean.hasUserMenu()) {
                // The user and the tenant are URL-encoded and joined into one query suffix that
                // every user item link appends. For example, user 101 with tenant t1 gives
                // &user=101&_prtenant=t1, and with no tenant it gives just &user=101.
                String user_encoded = com.galvetix.util.NetUtil.encodeURLParam(t_user, "UTF-8");
                String tenant_encoded = null;
                if (t_tenant == null) {
                    tenant_encoded = "";
                } else {
                    tenant_encoded = "&_prtenant=" + com.galvetix.util.NetUtil.encodeURLParam(t_tenant, "UTF-8");
                }
                String user_tenant_query = "&user=" + user_encoded + tenant_encoded;
                out.write("\r\n\t\t\t\tvar t_tenantUserQuery = \"");
                // The query goes into a double-quoted JS variable, and the JS code concatenates it
                // onto each link at run time rather than the Java code writing each link in full.
                out.print(com.galvetix.util.HtmlUtil.escapeDq(user_tenant_query));
                out.write("\";\r\n\t\t\t\t");
                // This is the visibility rule used for each user item. An admin bean always gets
                // the item; any other bean gets it when the property is unset or exactly "0". With
                // usermenu.phones set to 1 and bAdmin false, the Phones item is left out.
                if (pbxAdminBaseBean.bAdmin || "0".equals(propLoader.getProperty("usermenu.user", "0"))) {
                    out.write("\r\n\t\t      \t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
                    out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxAdminBaseBean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_USER")));
                    out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
                    out.print("pbx_user_info".equals(topmenu));
                    out.write(");\r\n\t\t\t\t");
                }
                out.write("\r\n\t\t\t\t");
                if (pbxAdminBaseBean.bAdmin || "0".equals(propLoader.getProperty("usermenu.phones", "0"))) {
                    out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
                    out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxAdminBaseBean.getMessage("jsp.pbxadmin.web.PbxPhones.TITLE")));
                    out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
                    out.print("pbx_user_phone".equals(topmenu));
                    out.write(");\r\n\t\t\t\t");
                }
                out.write("\r\n\t\t\t\t");
                if (pbxAdminBaseBean.bAdmin || "0".equals(propLoader.getProperty("usermenu.inbound", "0"))) {
                    out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
                    out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxAdminBaseBean.getMessage("jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND")));
                    out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
                    out.print("pbx_user_inbound".equals(topmenu));
                    out.write(");\r\n\t\t\t\t");
                }
                out.write("\r\n\t\t\t\t");
                if (pbxAdminBaseBean.bAdmin || "0".equals(propLoader.getProperty("usermenu.voicemail", "0"))) {
                    out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
                    out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxAdminBaseBean.getMessage("jsp.pbxadmin.web.PbxMessages.TITLE")));
                    out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
                    out.print("pbx_user_voicemail".equals(topmenu));
                    out.write(");\r\n\t\t\t\t");
                }
                out.write("\r\n\t\t\t\t");
                // Call status is offered only to non-admin beans. Inside this block bAdmin is
                // false, so the inner test reduces to the usermenu.callstatus property alone.
                if (false == pbxAdminBaseBean.bAdmin) {
                    out.write("\r\n\t\t\t\t\t");
                    if (pbxAdminBaseBean.bAdmin || "0".equals(propLoader.getProperty("usermenu.callstatus", "0"))) {
                        out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
                        out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxAdminBaseBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")));
                        out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
                        out.print("pbx_user_callstatus".equals(topmenu));
                        out.write(");\r\n\t\t\t\t\t");
                    }
                    out.write("\r\n\t\t\t\t");
                }
                out.write("\r\n\t\t\t\t");
                if (pbxAdminBaseBean.bAdmin || "0".equals(propLoader.getProperty("usermenu.logs", "0"))) {
                    out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
                    out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxAdminBaseBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")));
                    out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
                    out.print("pbx_user_log".equals(topmenu));
                    out.write(");\r\n\t\t\t\t");
                }
                out.write("\r\n\t\t\t\t");
                if (false == pbxAdminBaseBean.bAdmin) {
                    out.write("\r\n\t\t\t\t\t");
                    // && binds tighter than ||, so this reads bAdmin || (usermenu.notes is "0" &&
                    // menu.notes is "0"). Since bAdmin is false inside this block, both properties
                    // must be unset or "0" for the Notes item to appear.
                    if (pbxAdminBaseBean.bAdmin || "0".equals(propLoader.getProperty("usermenu.notes", "0")) && "0".equals(propLoader.getProperty("menu.notes", "0"))) {
                        out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
                        out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxAdminBaseBean.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")));
                        out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
                        out.print("pbx_note".equals(topmenu));
                        out.write(" );\r\n\t\t\t\t\t");
                    }
                    out.write("\r\n\t\t\t\t");
                }
                out.write("\r\n\t\t\t\t");
                // The Account item opens the extension editor with uitype=account instead of
                // etype=user, and it is highlighted when topmenu is pbx_user_account.
                if (pbxAdminBaseBean.bAdmin || "0".equals(propLoader.getProperty("usermenu.account", "0"))) {
                    out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
                    out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxAdminBaseBean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")));
                    out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
                    out.print("pbx_user_account".equals(topmenu));
                    out.write(" );\t\t\t\t\r\n\t\t\t\t");
                }
                out.write("\r\n\t\t\t\t");
                // The Web Phone item needs all of the following: the encoded target user equals
                // getSessionUser(), the session UserManager is non-null with tnt_webphone set, and
                // isWssEnabled() is true. Even then, the JS written here adds the item only when
                // the page was loaded over https. Its link is the webphone function itself rather
                // than a string.
                if (user_encoded.equals(pbxAdminBaseBean.getSessionUser()) == true) {
                    com.galvetix.pbx.common.UserManager sessionUserManager = pbxAdminBaseBean.getSessionUserManager();
                    if (sessionUserManager != null && sessionUserManager.tnt_webphone && com.galvetix.sipadmin.SipAdminBase.isWssEnabled()) {
                        out.write("\r\n\t\t\t\t\tif( location.protocol == \"https:\" ){\r\n\t\t\t\t\t\taddSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n\t\t\t\t\t}\t\r\n\t\t\t\t");
                    }
                }
                out.write("\r\n\t\t\t\t");
            } else {
                out.write("\r\n\t\t\t\t");
                if (pbxAdminBaseBean.bAdmin || "0".equals(propLoader.getProperty("usermenu.account", "0"))) {
                    out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
                    out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxAdminBaseBean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")));
                    out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
                    out.print("pbx_user_account".equals(topmenu));
                    out.write(");\r\n\t\t\t\t");
                }
                out.write("\r\n\t\t\t");
            }
            // The category object is pushed after all its items have been collected, so the side
            // menu receives the finished list; its title comes from the message catalog.
            out.write("\r\n\t\t\tvar userCategory_PbxTop = {};\r\n\t\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\t\tuserCategory_PbxTop.title = \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxAdminBaseBean.getMessage("jsp.pbxadmin.web.PbxFrame.USER")));
            out.write("\";\r\n\t\t\tuserCategory_PbxTop.items = itemsUser;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
        } else if (com.galvetix.pbx.common.UserManager.TNT == false || pbxAdminBaseBean.isTenant()) {
            out.write(" \r\n\t\tvar userCategory_PbxTop = {};\r\n\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\tuserCategory_PbxTop.title = \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxAdminBaseBean.getMessage("jsp.pbxadmin.web.PbxFrame.USER")));
            out.write("\";\r\n\t\tuserCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
        }
        out.write("\r\n\t\r\n\t\r\n\t\r\n\t\r\n\t");
        out.write("\r\n\r\n\t\r\n\t");
        // Writes the full tenant menu for an admin bean that is a tenant while UserManager.TNT is
        // set. Extensions, Prompts, Call Status and Admin Log are always listed, DID and Notes
        // follow the SA-or-property rule, and Options is shown only when isSA() is true. Every
        // link carries &_prtenant= followed by the URL-encoded tenant.
        if (pbxAdminBaseBean.bAdmin && pbxAdminBaseBean.isTenant() && com.galvetix.pbx.common.UserManager.TNT) {
            String tenant_encoded = com.galvetix.util.NetUtil.encodeURLParam(t_tenant, "UTF-8");
            String tenant_query = "&_prtenant=" + tenant_encoded;
            if (pbxAdminBaseBean.isSA()) {
            }
            out.write("\r\n\t\t\tvar t_tenantQuery = \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(tenant_query));
            // The Extensions item links to an enterExtension() call rather than a bean query, so
            // it does not use t_tenantQuery.
            out.write("\";\r\n\t\t\tvar itemsTenant = [];\r\n     \t\taddSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxAdminBaseBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE")));
            out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", ");
            out.print("pbx_extension".equals(topmenu));
            out.write(");\r\n\t\t\t");
            // Here isSA() takes the place of bAdmin in the visibility rule: an SA bean always sees
            // DID, and others see it when menu.did is unset or "0".
            if (pbxAdminBaseBean.isSA() || "0".equals(propLoader.getProperty("menu.did", "0"))) {
                out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxAdminBaseBean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE")));
                out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", ");
                out.print("pbx_did".equals(topmenu));
                out.write(");\r\n\t\t\t");
            }
            out.write("\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxAdminBaseBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE")));
            out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", ");
            out.print("pbx_prompt".equals(topmenu));
            out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxAdminBaseBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")));
            out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", ");
            out.print("pbx_admin_callstatus".equals(topmenu));
            out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxAdminBaseBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")));
            out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", ");
            out.print("pbx_admin_log".equals(topmenu));
            out.write(");\r\n\t\t\t");
            if (pbxAdminBaseBean.isSA() || "0".equals(propLoader.getProperty("menu.notes", "0"))) {
                out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxAdminBaseBean.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")));
                out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", ");
                out.print("pbx_note".equals(topmenu));
                out.write(");\r\n\t\t\t");
            }
            out.write("\r\n\t\t\t");
            if (pbxAdminBaseBean.isSA()) {
                out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxAdminBaseBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE")));
                out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", ");
                out.print("pbx_tenant_options".equals(topmenu));
                out.write(");\r\n\t\t\t");
            }
            out.write("\r\n\t\t\t\r\n\t\t\tvar tenantCategory_PbxTop = {};\r\n\t\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\t\ttenantCategory_PbxTop.title = \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxAdminBaseBean.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")));
            out.write("\";\r\n\t\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\t\ttenantCategory_PbxTop.items = itemsTenant;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t");
        } else if (com.galvetix.pbx.common.UserManager.TNT && pbxAdminBaseBean.bAdmin) {
            out.write("\r\n\t\tvar tenantCategory_PbxTop = {};\r\n\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\ttenantCategory_PbxTop.title = \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxAdminBaseBean.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")));
            out.write("\";\r\n\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\ttenantCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t");
        }
        out.write("\r\n\t\r\n\t");
        out.write("\r\n\t\r\n\t\r\n\t");
        // Writes the PBX menu for an admin bean when UserManager.TNT is false. The values go
        // through request attributes because the menu code right below reads them back from the
        // request rather than from these locals, and _jsp_pbx_menu selects the sa_single layout.
        if (pbxAdminBaseBean.bAdmin == true && com.galvetix.pbx.common.UserManager.TNT == false) {
            out.write("\r\n\t\t\t");
            request.setAttribute("_jsp_topmenu", topmenu);
            request.setAttribute("_jsp_t_user", t_user);
            request.setAttribute("_jsp_t_tenant", t_tenant);
            request.setAttribute("_jsp_pbx_bean", pbxAdminBaseBean);
            request.setAttribute("_jsp_pbx_menu", "sa_single");
            out.write("\t\t\r\n\t\t");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");

    // Reads back what the block above stored. T_TENANT falls back to an empty string so that the
    // length() tests in the sa_mt layout need no null check.
    String TOPMENU = (String) request.getAttribute("_jsp_topmenu");
    String PBX_MENU = (String) request.getAttribute("_jsp_pbx_menu");
    com.galvetix.web.Bean bea = com.galvetix.web.Bean.getBean(request, response);
    String T_TENANT = (String) request.getAttribute("_jsp_t_tenant");

    if (T_TENANT == null) {
        T_TENANT = "";
    }

    // The object stored under _jsp_pbx_bean was obtained as a PbxAdminBase and is cast to PbxBean
    // here, so this section runs only with a bean that passes both casts.
    com.galvetix.sipadmin.PbxBean pBean = (com.galvetix.sipadmin.PbxBean) request.getAttribute("_jsp_pbx_bean");

    java.util.Properties pbxProp = pBean.getPbxProp();

            out.write("\r\n\r\n        ");
            // PBX_MENU was set to sa_single just above, so in this block only this branch runs.
            if (PBX_MENU.equals("sa_single")) {
                out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", bea)));
                out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
                out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", bea)));
                out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
                out.print("pbx_extension".equals(TOPMENU));
                out.write(" );\r\n\t\t\t\t");
                // Items in this layout show for pBean.isSA(bea) or when a pbx property equals "0",
                // but the defaults differ. menu.prompt, menu.ars and menu.ivr default to "1", so
                // they are hidden for non-SA beans unless set to "0". menu.did and menu.notes
                // default to "0", so they show unless set to another value.
                if (pBean.isSA(bea) || "0".equals(pbxProp.getProperty("menu.prompt", "1"))) {
                    out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
                    out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", bea)));
                    out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
                    out.print("pbx_prompt".equals(TOPMENU));
                    out.write(" );\r\n\t\t\t\t");
                }
                out.write("\r\n\t\t\t\t");
                if (pBean.isSA(bea) || "0".equals(pbxProp.getProperty("menu.ars", "1"))) {
                    out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
                    out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", bea)));
                    out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
                    out.print("pbx_ars".equals(TOPMENU));
                    out.write(" );\r\n\t\t\t\t");
                }
                out.write("\r\n\t\t\t\t");
                if (pBean.isSA(bea) || "0".equals(pbxProp.getProperty("menu.did", "0"))) {
                    out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
                    out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", bea)));
                    out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
                    out.print("pbx_did".equals(TOPMENU));
                    out.write(" );\r\n\t\t\t\t");
                }
                out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE", bea)));
                out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
                out.print("pbx_admin_callstatus".equals(TOPMENU));
                out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE", bea)));
                out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
                out.print("pbx_admin_log".equals(TOPMENU));
                out.write(" );\r\n\t\t\t\t");
                if (pBean.isSA(bea) || "0".equals(pbxProp.getProperty("menu.notes", "0"))) {
                    out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
                    out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", bea)));
                    out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
                    out.print("pbx_note".equals(TOPMENU));
                    out.write(" );\r\n\t\t\t\t");
                }
                out.write("\r\n\t\t\t\t");
                // The IVR item needs enabledIVR() first and then the SA-or-property rule, with a
                // property that hides the item by default.
                if (pBean.enabledIVR()) {
                    out.write("\t\t\t\r\n\t\t\t\t\t");
                    if (pBean.isSA(bea) || "0".equals(pbxProp.getProperty("menu.ivr", "1"))) {
                        out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
                        out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", bea)));
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
                        out.print("pbx_ivr".equals(TOPMENU));
                        out.write(" );\r\n\t\t\t\t\t");
                    }
                    out.write("\t\t\t\r\n\t\t\t\t");
                }
                out.write("\t\t\t\r\n\t\t\t\t");
                // Options is shown only to an SA bean, with no property switch involved.
                if (pBean.isSA(bea)) {
                    out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
                    out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", bea)));
                    out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
                    out.print("pbx_options".equals(TOPMENU));
                    out.write(" );\r\n\t\t\t\t");
                }
            } else if (PBX_MENU.equals("sa_mt")) {
                out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", bea)));
                out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE", bea)));
                out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
                out.print("pbx_tenants".equals(TOPMENU));
                out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", bea)));
                out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
                out.print("pbx_prompt".equals(TOPMENU) && T_TENANT.length() == 0);
                out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", bea)));
                out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
                out.print("pbx_ars".equals(TOPMENU));
                out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", bea)));
                out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
                out.print("pbx_note".equals(TOPMENU) && T_TENANT.length() == 0);
                out.write(");\r\n\t\t\t");
                if (pBean.enabledIVR()) {
                    out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
                    out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", bea)));
                    out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
                    out.print("pbx_ivr".equals(TOPMENU));
                    out.write(");\r\n\t\t\t");
                }
                out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", bea)));
                out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
                out.print("pbx_options".equals(TOPMENU));
                out.write(");\r\n\t");
            }
            out.write("\r\n\r\n");
            out.write("\r\n\t");
        }
        out.write("\r\n");
        // Uses the same attribute hand-off as the block above, here for an SA bean with
        // UserManager.TNT set and the sa_mt layout. One block needs TNT false and this one needs
        // TNT true, so at most one of them runs per request.
        if (pbxAdminBaseBean.isSA() == true && com.galvetix.pbx.common.UserManager.TNT == true) {
            out.write("\r\n\t\t\t");
            request.setAttribute("_jsp_topmenu", topmenu);
            request.setAttribute("_jsp_t_user", t_user);
            request.setAttribute("_jsp_t_tenant", t_tenant);
            request.setAttribute("_jsp_pbx_bean", pbxAdminBaseBean);
            request.setAttribute("_jsp_pbx_menu", "sa_mt");
            out.write("\t\t\r\n\t\t");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");

    // These locals have the same names as those in the previous block. That compiles because each
    // set lives inside its own if block, and the values come fresh from the attributes just set.
    String TOPMENU = (String) request.getAttribute("_jsp_topmenu");
    String PBX_MENU = (String) request.getAttribute("_jsp_pbx_menu");
    com.galvetix.web.Bean bea = com.galvetix.web.Bean.getBean(request, response);
    String T_TENANT = (String) request.getAttribute("_jsp_t_tenant");

    if (T_TENANT == null) {
        T_TENANT = "";
    }

    com.galvetix.sipadmin.PbxBean pBean = (com.galvetix.sipadmin.PbxBean) request.getAttribute("_jsp_pbx_bean");

    java.util.Properties pbxProp = pBean.getPbxProp();

            out.write("\r\n\r\n        ");
            // PBX_MENU is sa_mt in this block, so the sa_single branch below is not taken here;
            // only the else-if branch further down writes output.
            if (PBX_MENU.equals("sa_single")) {
                out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", bea)));
                out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
                out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", bea)));
                out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
                out.print("pbx_extension".equals(TOPMENU));
                out.write(" );\r\n\t\t\t\t");
                if (pBean.isSA(bea) || "0".equals(pbxProp.getProperty("menu.prompt", "1"))) {
                    out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
                    out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", bea)));
                    out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
                    out.print("pbx_prompt".equals(TOPMENU));
                    out.write(" );\r\n\t\t\t\t");
                }
                out.write("\r\n\t\t\t\t");
                if (pBean.isSA(bea) || "0".equals(pbxProp.getProperty("menu.ars", "1"))) {
                    out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
                    out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", bea)));
                    out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
                    out.print("pbx_ars".equals(TOPMENU));
                    out.write(" );\r\n\t\t\t\t");
                }
                out.write("\r\n\t\t\t\t");
                if (pBean.isSA(bea) || "0".equals(pbxProp.getProperty("menu.did", "0"))) {
                    out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
                    out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", bea)));
                    out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
                    out.print("pbx_did".equals(TOPMENU));
                    out.write(" );\r\n\t\t\t\t");
                }
                out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE", bea)));
                out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
                out.print("pbx_admin_callstatus".equals(TOPMENU));
                out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE", bea)));
                out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
                out.print("pbx_admin_log".equals(TOPMENU));
                out.write(" );\r\n\t\t\t\t");
                if (pBean.isSA(bea) || "0".equals(pbxProp.getProperty("menu.notes", "0"))) {
                    out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
                    out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", bea)));
                    out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
                    out.print("pbx_note".equals(TOPMENU));
                    out.write(" );\r\n\t\t\t\t");
                }
                out.write("\r\n\t\t\t\t");
                if (pBean.enabledIVR()) {
                    out.write("\t\t\t\r\n\t\t\t\t\t");
                    if (pBean.isSA(bea) || "0".equals(pbxProp.getProperty("menu.ivr", "1"))) {
                        out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
                        out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", bea)));
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
                        out.print("pbx_ivr".equals(TOPMENU));
                        out.write(" );\r\n\t\t\t\t\t");
                    }
                    out.write("\t\t\t\r\n\t\t\t\t");
                }
                out.write("\t\t\t\r\n\t\t\t\t");
                if (pBean.isSA(bea)) {
                    out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
                    out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", bea)));
                    out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
                    out.print("pbx_options".equals(TOPMENU));
                    out.write(" );\r\n\t\t\t\t");
                }
            } else if (PBX_MENU.equals("sa_mt")) {
                // In this copy of the sa_mt layout, T_TENANT is the process tenant stored just
                // above, or an empty string when there is none.
                out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", bea)));
                out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE", bea)));
                out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
                out.print("pbx_tenants".equals(TOPMENU));
                out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", bea)));
                out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
                out.print("pbx_prompt".equals(TOPMENU) && T_TENANT.length() == 0);
                out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", bea)));
                out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
                out.print("pbx_ars".equals(TOPMENU));
                out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", bea)));
                out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
                out.print("pbx_note".equals(TOPMENU) && T_TENANT.length() == 0);
                out.write(");\r\n\t\t\t");
                if (pBean.enabledIVR()) {
                    out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
                    out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", bea)));
                    out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
                    out.print("pbx_ivr".equals(TOPMENU));
                    out.write(");\r\n\t\t\t");
                }
                out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
                out.print(com.galvetix.util.HtmlUtil.escapeDq(pBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", bea)));
                out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
                out.print("pbx_options".equals(TOPMENU));
                out.write(");\r\n\t");
            }
            out.write("\r\n\r\n");
            out.write("\r\n\t");
        }
        out.write("\r\n\t\r\n\t");
        out.write("\r\n\t\r\n\t");
        out.write("\r\n\r\n\t");
        // && binds tighter than ||, so the SIP and system menus are written for an SA bean, or for
        // an admin bean when UserManager.TNT is false. The attributes set next are read back a few
        // lines down.
        if (pbxAdminBaseBean.isSA() || pbxAdminBaseBean.bAdmin == true && com.galvetix.pbx.common.UserManager.TNT == false) {
            out.write("\r\n\t\t   ");
            request.setAttribute("_jsp_sip_menu", topmenu);
            request.setAttribute("_jsp_sip_login", "sa");
            request.setAttribute("_jsp_sip_pbx", "true");
            // ADVANCED_SIPSV is stored as the string true or false, and the Aliases test below
            // compares it against "true".
            request.setAttribute("_jsp_sip_advanced", String.valueOf(com.galvetix.pbx.common.UserManager.ADVANCED_SIPSV));
            out.write(" \r\n\t\t   ");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            String TOPMENU = (String) request.getAttribute("_jsp_sip_menu");
            String sip_login = (String) request.getAttribute("_jsp_sip_login");
            String sip_advanced = (String) request.getAttribute("_jsp_sip_advanced");
            String sip_pbx = (String) request.getAttribute("_jsp_sip_pbx");
            String sip_domain = (String) request.getAttribute("_jsp_sip_domain");
            com.galvetix.web.Bean currentBean = com.galvetix.web.Bean.getBean(request, response);
            // pbxBean comes from the attribute set by one of the two PBX menu blocks. When neither
            // ran and the attribute is absent, it is null and the three display flags stay 0.
            com.galvetix.sipadmin.PbxBean pbxBean = (com.galvetix.sipadmin.PbxBean) request.getAttribute("_jsp_pbx_bean");
            // A display flag of 0 lets its menu category be written; 1 suppresses it.
            int appliance1000_display = 0;
            int appliance2000_display = 0;
            int appliance2100_display = 0;
            // a non-SA PBX user gets no SIP server, system or maintenance menus
            if (pbxBean != null && !pbxBean.isSA(currentBean)) {
                appliance1000_display = 1;
                appliance2000_display = 1;
                appliance2100_display = 1;
            }
            // sip_login was set to "sa" above, so this test holds and the domain menu in the else
            // branch is not reached from this page.
            if ("domain".equals(sip_login) == false) {
                if (appliance1000_display == 0) {
                    // The SIP SERVER category is pushed before its items are added. This works
                    // because addSidemenuCategoryItem pushes into the same array object the
                    // category already refers to.
                    out.write("\r\n\t\t\tvar itemsSipserver = [];\r\n\t\t\tvar mSipServer = {\r\n\t\t\t\tcategory_id : \"sipservermenu\",\r\n\t\t\t\ttitle : \"SIP SERVER\",\r\n\t\t\t\ttoggleable : false,\r\n\t\t\t\titems : itemsSipserver\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n\t\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
                    out.print("sip_registered".equals(TOPMENU));
                    out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
                    out.print("sip_sessions".equals(TOPMENU));
                    out.write(");\r\n\t\r\n\t\t\t");
                    // The User Authentication item appears only when isUseAuthDb() is true.
                    if (com.galvetix.sipadmin.SipAdminBase.isUseAuthDb()) {
                        out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
                        out.print("sip_users".equals(TOPMENU));
                        out.write(");\r\n\t\t\t");
                    }
                    out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
                    out.print("sip_dialplan".equals(TOPMENU));
                    out.write(");\r\n\t\t\t\t\t   \r\n\t\t\t");
                    // Aliases appear when sip_pbx is not "true" or the advanced flag is "true".
                    // With sip_pbx set to "true" above, only the advanced flag decides here.
                    if (false == "true".equals(sip_pbx) || "true".equals(sip_advanced)) {
                        out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
                        out.print("sip_alias".equals(TOPMENU));
                        out.write(");\r\n\t\t\t");
                    }
                    out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
                    out.print("sip_log".equals(TOPMENU));
                    out.write(");\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
                    out.print("sip_pn".equals(TOPMENU));
                    out.write(" );\r\n\t\t\t");
                    // sip_pbx is "true" on this page, so the Domains entry in this category is not
                    // written.
                    if (false == "true".equals(sip_pbx)) {
                        out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
                        out.print("sip_domain".equals(TOPMENU));
                        out.write(" );\r\n\t\t\t");
                    }
                    out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
                    out.print("sip_conf".equals(TOPMENU));
                    out.write(");\r\n\t");
                }
                out.write("\r\n\t\t\r\n\t");
                // Also always true here, so the PBX variants of the system and maintenance menus
                // are written: PbxServerStatus, PbxAutoSync, PbxInvoker and PbxManage. The else
                // branch lists the SIP-server counterparts instead.
                if ("true".equals(sip_pbx)) {
                    if (appliance2000_display == 0) {
                        out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
                        out.print("status".equals(TOPMENU));
                        out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
                        out.print("blocklist".equals(TOPMENU));
                        out.write(");\r\n\t\t\t\t");
                        // The Provisioning entry appears only when Provisioning.isEnable() is
                        // true; the same check guards it in the other two menu variants.
                        if (Provisioning.isEnable()) {
                            out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
                            out.print("provisioning".equals(TOPMENU));
                            out.write("); \r\n\t\t\t    ");
                        }
                        out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
                        out.print("openflow".equals(TOPMENU));
                        out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxAutoSync\",  \"Redundancy\", itemsSystemmenu, \"pbxadmin.web.PbxAutoSync@system\",  ");
                        out.print("redundancy".equals(TOPMENU));
                        out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
                        out.print("tools".equals(TOPMENU));
                        out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
                        out.print("diagnostics".equals(TOPMENU));
                        out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
                        out.print("sysadmin".equals(TOPMENU));
                        out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
                        out.print("email".equals(TOPMENU));
                        out.write(");\r\n\t\t\t\t\r\n\t\t");
                    }
                    out.write("\r\n\t\t");
                    if (appliance2100_display == 0) {
                        // The maintenance category is open and toggleable, and it is written only
                        // when its display flag is 0.
                        out.write("\t\t\t\t\t\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
                        out.print("start_shutdown".equals(TOPMENU));
                        out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
                        out.print("software".equals(TOPMENU));
                        out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
                        out.print("m_settings".equals(TOPMENU));
                        out.write(" ); \r\n\t\t\t");
                    }
                } else {
                    out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerStatus\",  \"Status\", itemsSystemmenu, \"sipadmin.web.ServerStatus@system\",  ");
                    out.print("status".equals(TOPMENU));
                    out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
                    out.print("sip_blocklist".equals(TOPMENU));
                    out.write(");\r\n\t\t\t\t");
                    if (Provisioning.isEnable()) {
                        out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
                        out.print("provisioning".equals(TOPMENU));
                        out.write("); \r\n\t\t\t    ");
                    }
                    out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
                    out.print("openflow".equals(TOPMENU));
                    out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SipAutoSync\",  \"Redundancy\", itemsSystemmenu, \"sipadmin.web.SipAutoSync@system\",  ");
                    out.print("redundancy".equals(TOPMENU));
                    out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
                    out.print("tools".equals(TOPMENU));
                    out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
                    out.print("diagnostics".equals(TOPMENU));
                    out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
                    out.print("sysadmin".equals(TOPMENU));
                    out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
                    out.print("email".equals(TOPMENU));
                    out.write(");\r\n\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\t//open : false,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerInvoker\",  \"Start/Shutdown\", itemsMaintemenu, \"sipadmin.web.ServerInvoker@maintenance\",  ");
                    out.print("start_shutdown".equals(TOPMENU));
                    out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Manage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"sipadmin.web.Manage&page=backup@maintenance\",  ");
                    out.print("software".equals(TOPMENU));
                    out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"sipadmin.web.SipSettings\",  \"Settings\", itemsMaintemenu, \"sipadmin.web.SipSettings@maintenance\",  ");
                    out.print("m_settings".equals(TOPMENU));
                    out.write(" );\r\n\t\t");
                }
            } else {
                // Domain menu. Links get &_prdomain= followed by the URL-encoded process domain,
                // or nothing when the bean has none; for example, domain d1 gives
                // sipadmin.web.SvUsersList&_prdomain=d1. currentBean is cast to SipAdminBase
                // before the null test.
                String param_domain = null;
                com.galvetix.sipadmin.SipAdminBase sipBase = (com.galvetix.sipadmin.SipAdminBase) currentBean;

                if (sipBase != null) {
                    param_domain = sipBase.getProcessDomain();
                }

                if (param_domain == null) {
                    param_domain = "";
                } else {
                    param_domain = "&_prdomain=" + com.galvetix.util.NetUtil.encodeURLParam(param_domain, "UTF-8");
                }

                out.write("\r\n\t\tvar itemsDomain = [];\r\n\t\tvar mDomain = {\r\n\t\t\tcategory_id : \"domainmenu\",\r\n\t\t\ttitle : \"Domain\",\r\n\t\t\t//\"toggleable\" : true,\r\n\t\t\t\"items\" : itemsDomain\r\n\t\t}\r\n\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
                out.print(param_domain);
                out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
                out.print("sip_users".equals(TOPMENU));
                out.write(");\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
                out.print(param_domain);
                out.write("\",  \"Domains\", itemsDomain, \"sipadmin.web.DomainEdit@domainmenu\",  ");
                out.print("sip_domain".equals(TOPMENU));
                out.write(");\r\n\t\t");
                if (Provisioning.isEnable()) {
                    out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsDomain, \"sipadmin.web.ProvisioningDevices@domainmenu\", ");
                    out.print("provisioning".equals(TOPMENU));
                    out.write("); \r\n\t\t");
                }
                out.write("\r\n\t\t");
            }
            out.write("\r\n");
            out.write("\r\n\t");
        }
        out.write("\r\n\t\r\n\t");
        out.write("\t\r\n\r\n//-->\r\n");
        out.write("</script>");
        out.write("\r\n\r\n");
        out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
        // gogo sets the operation field of the form named f and submits it through submitForm.
        // RtpSrtp ties the WebRTC, RTP relay and SRTP radio groups together. It collects the radio
        // widgets by id into maps keyed by value, hooks a change handler on the checked radio of
        // each watched group, and applies the current constraints once at construction. It needs
        // REGISTRY and parsed widgets, which is why it is built inside the before-display
        // callback.
        out.write("<!--\r\nfunction gogo( s  ){\r\n\tdocument.f.operation.value = s;\r\n\tsubmitForm( document.f );\r\n}\r\n\r\nvar RtpSrtp = function(){\r\n\tvar ths = this;\r\n\r\n\t//widgets\r\n//\tthis._srtpInputHidden = REGISTRY.byId(\"srtp\");\r\n//\tthis._webrtcInputHidden = REGISTRY.byId(\"webrtc\");\r\n\r\n\tif( RtpSrtp.IS_WEBRTC_ENABLE ){\r\n\t\tvar webrtcs = {};\r\n\r\n\t\twebrtcs[ RtpSrtp.WEBRTC_YES ] = REGISTRY.byId(\"webrtc_yes\");\r\n\t\twebrtcs[ RtpSrtp.WEBRTC_NO ] = REGISTRY.byId(\"webrtc_no\");\r\n\t\tthis._webrtcs = webrtcs;\r\n\r\n\t\tthis._registerWebrtcOnChangeHandler();\r\n\t}\r\n\r\n\tif( RtpSrtp.IS_SRTP_ENABLE ){\r\n\t\tvar srtps = {};\r\n\r\n\t\tsrtps[ RtpSrtp.SRTP_DEFAULT ] = REGISTRY.byId(\"srtp_default\");\r\n\t\tsrtps[ RtpSrtp.SRTP_OFF ] = REGISTRY.byId(\"srtp_off\");\r\n\t\tsrtps[ RtpSrtp.SRTP_OPTIONAL ] = REGISTRY.byId(\"srtp_optional\");\r\n\t\tsrtps[ RtpSrtp.SRTP_MANDATORY ] = REGISTRY.byId(\"srtp_mandatory\");\r\n\r\n\t\tthis._srtps = srtps;\r\n\t}\r\n\r\n\tvar rtprelays = {};\r\n\r\n\trtprelays[ RtpSrtp.RTPRELAY_DEFAULT ] = REGISTRY.byId(\"rtprelay_default\");\r\n\trtprelays[ RtpSrtp.RTPRELAY_ON ] = REGISTRY.byId(\"rtprelay_on\");\r\n");
        // The change handler is attached only to the radio that is checked at registration. When
        // that radio's checked state changes, the handler recomputes the dependent group, removes
        // itself and registers again on whichever radio is now checked.
        // _findCheckedWidgetFromRadioWidgetMap returns the first checked widget in the map, or
        // null.
        out.write("\trtprelays[ RtpSrtp.RTPRELAY_OFF ] = REGISTRY.byId(\"rtprelay_off\");\r\n\tthis._rtprelays = rtprelays;\r\n\r\n\tthis._registerRtprelayOnChangeHandler();\r\n\r\n\tthis._refreshRtprelay();\r\n};\r\nRtpSrtp.prototype = {\r\n\r\n\t_registerWebrtcOnChangeHandler : function(){\r\n\t\tvar wChecked = this._getWebrtcWidget( this._getWebrtcValue() );\r\n\t\tvar ths = this;\r\n\t\tvar handler = wChecked.on(\"change\",\r\n\t\t\tfunction( ev ){\r\n\t\t\t\tths._refreshRtprelay();\r\n\t\t\t\thandler.remove();\r\n\t\t\t\tths._registerWebrtcOnChangeHandler();\r\n\t\t\t}\r\n\t\t);\r\n\r\n\t},\r\n\r\n\t_registerRtprelayOnChangeHandler : function(){\r\n\t\tvar wChecked = this._getRtprelayWidget( this._getRtprelayValue() );\r\n\t\tvar ths = this;\r\n\t\tvar handler = wChecked.on(\"change\",\r\n\t\t\tfunction( ev ){\r\n\t\t\t\tths._refreshSrtp();\r\n\t\t\t\thandler.remove();\r\n\t\t\t\tths._registerRtprelayOnChangeHandler();\r\n\t\t\t}\r\n\t\t);\r\n\r\n\t},\r\n\r\n\t_findCheckedWidgetFromRadioWidgetMap : function( radioWidgetMap ){\r\n\t\tfor( var val in radioWidgetMap ){\r\n\t\t\tvar wRadio = radioWidgetMap[val];\r\n\t\t\tif( wRadio.get(\"checked\") ){\r\n\t\t\t\treturn wRadio;\r\n\t\t\t}\r\n");
        // When its feature flag is off, each getter returns a fixed value instead of reading
        // widgets: WEBRTC_NO for WebRTC and SRTP_OFF for SRTP. The setters return false in that
        // case, so callers never touch radio maps that were not built.
        out.write("\t\t}\r\n\t\treturn null;\r\n\t},\r\n\r\n\t_getWebrtcWidget : function( val ){\r\n\t\treturn this._webrtcs[val];\r\n\t},\r\n\r\n\t_getRtprelayWidget : function( val ){\r\n\t\treturn this._rtprelays[val];\r\n\t},\r\n\r\n\t_getSrtpWidget : function( val ){\r\n\t\treturn this._srtps[val];\r\n\t},\r\n\r\n\t_getWebrtcValue : function(){\r\n\t\tvar val;\r\n\t\tif( RtpSrtp.IS_WEBRTC_ENABLE ){\r\n\t\t\tvar wChecked = this._findCheckedWidgetFromRadioWidgetMap( this._webrtcs );\r\n\t\t\tval = wChecked.get(\"value\");\r\n\r\n\t\t}\r\n\t\telse{\r\n\t\t\tval = RtpSrtp.WEBRTC_NO;\r\n\t\t}\r\n\t\treturn val;\r\n\t},\r\n\r\n\t_getRtprelayValue : function(){\r\n\t\tvar wChecked = this._findCheckedWidgetFromRadioWidgetMap( this._rtprelays );\r\n\t\tvar val = wChecked.get(\"value\");\r\n\t\treturn val;\r\n\t},\r\n\r\n\t_setSrtpValue : function( val ){\r\n\t\tif( RtpSrtp.IS_SRTP_ENABLE ){\r\n\t\t\tvar w = this._getSrtpWidget( val );\r\n\t\t\tw.set(\"checked\", true );\r\n\t\t\treturn true;\r\n\t\t}\r\n\t\telse{\r\n\t\t\treturn false;\r\n\t\t}\r\n\t},\r\n\r\n\t_setWebrtcValue : function( val ){\r\n\t\tif( RtpSrtp.IS_WEBRTC_ENABLE ){\r\n\t\t\tvar w = this._getWebrtcWidget( val );\r\n\t\t\tw.set(\"checked\", true );\r\n");
        // _setSrtpDisabled returns whether SRTP is enabled rather than whether anything changed.
        // _refreshRtprelay forces relay On and locks the relay radios when WebRTC is yes, unlocks
        // them otherwise, and then always re-evaluates SRTP.
        out.write("\t\t\treturn true;\r\n\t\t}\r\n\t\telse{\r\n\t\t\treturn false;\r\n\t\t}\r\n\t},\r\n\r\n\t_setRtprelayValue : function( val ){\r\n\t\tvar w = this._getRtprelayWidget( val );\r\n\t\tw.set(\"checked\", true );\r\n\t\treturn true;\r\n\t},\r\n\r\n\t_getSrtpValue : function(){\r\n\t\tvar val;\r\n\t\tif( RtpSrtp.IS_SRTP_ENABLE ){\r\n\t\t\tvar wChecked = this._findCheckedWidgetFromRadioWidgetMap( this._srtps );\r\n\t\t\tval = wChecked.get(\"value\");\r\n\t\t}\r\n\t\telse{\r\n\t\t\tval = RtpSrtp.SRTP_OFF;\r\n\t\t}\r\n\t\treturn val;\r\n\t},\r\n\r\n\t_setRtprelayDisabled : function( bDisabled ){\r\n\t\tfor( var val in this._rtprelays ){\r\n\t\t\tvar w = this._rtprelays[val];\r\n\t\t\tw.set(\"disabled\", bDisabled );\r\n\t\t}\r\n\t\treturn true;\r\n\t},\r\n\r\n\t_setSrtpDisabled : function( bDisabled ){\r\n\t\tvar bSet = RtpSrtp.IS_SRTP_ENABLE;\r\n\t\tif( bSet ){\r\n\t\t\tfor( var val in this._srtps ){\r\n\t\t\t\tvar w = this._srtps[val];\r\n\t\t\t\tw.set(\"disabled\", bDisabled );\r\n\t\t\t}\r\n\t\t}\r\n\t\treturn bSet;\r\n\t},\r\n\r\n\t_refreshRtprelay : function(){\r\n\t\tvar webrtc = this._getWebrtcValue();\r\n\r\n\t\tvar bDisabledRtprelay = webrtc === RtpSrtp.WEBRTC_YES;\r\n\t\tif( bDisabledRtprelay ){\r\n");
        // Worked cases for _refreshSrtp. With WebRTC no and relay Off, SRTP is forced to Off and
        // locked. Switching relay to On unlocks the SRTP radios and keeps the current choice. With
        // relay Default, SRTP is forced to Default and locked. WebRTC yes forces SRTP to Mandatory
        // and locks it before relay is even read.
        out.write("\t\t\tthis._setRtprelayValue( RtpSrtp.RTPRELAY_ON );\r\n\t\t}\r\n\t\tthis._setRtprelayDisabled( bDisabledRtprelay );\r\n\t\tthis._refreshSrtp();\r\n\r\n\t},\r\n\r\n\r\n\t_refreshSrtp : function(){\r\n\t\tif( RtpSrtp.IS_SRTP_ENABLE === false ){\r\n\t\t\treturn;\r\n\t\t}\r\n\r\n\t\tvar webrtc = this._getWebrtcValue();\r\n\t\tvar bDisabledSrtp = webrtc === RtpSrtp.WEBRTC_YES;\r\n\t\tif( bDisabledSrtp ){\r\n\t\t\tthis._setSrtpValue( RtpSrtp.SRTP_MANDATORY );\r\n\t\t\tthis._setSrtpDisabled( bDisabledSrtp );\r\n\t\t\treturn;\r\n\t\t}\r\n\r\n\t\tvar rtprelay = this._getRtprelayValue();\r\n\t\tif( rtprelay === RtpSrtp.RTPRELAY_DEFAULT ){\r\n\t\t\tthis._setSrtpValue( RtpSrtp.SRTP_DEFAULT );\r\n\t\t\tthis._setSrtpDisabled( true );\r\n\t\t}\r\n\t\telse if( rtprelay === RtpSrtp.RTPRELAY_OFF ){\r\n\t\t\tthis._setSrtpValue( RtpSrtp.SRTP_OFF );\r\n\t\t\tthis._setSrtpDisabled( true );\r\n\t\t}\r\n\t\telse{\r\n\t\t\tthis._setSrtpDisabled( false );\r\n\t\t}\r\n\r\n\t}\r\n\r\n};\r\nRtpSrtp.WEBRTC_YES = \"");
        // The codes printed into these constants are the same literals printed as radio values in
        // the form below, which is how a widget value maps back to a constant. They are written as
        // strings because values read from the widgets are strings and are compared with ===.
        out.print(1);
        out.write("\";\r\nRtpSrtp.WEBRTC_NO = \"");
        out.print(0);
        out.write("\";\r\nRtpSrtp.RTPRELAY_DEFAULT = \"");
        out.print(-1);
        out.write("\";\r\nRtpSrtp.RTPRELAY_ON = \"");
        out.print(1);
        out.write("\";\r\nRtpSrtp.RTPRELAY_OFF = \"");
        out.print(0);
        out.write("\";\r\nRtpSrtp.SRTP_DEFAULT = \"");
        out.print(-1);
        out.write("\";\r\nRtpSrtp.SRTP_OFF = \"");
        out.print(0);
        out.write("\";\r\nRtpSrtp.SRTP_OPTIONAL = \"");
        out.print(1);
        out.write("\";\r\nRtpSrtp.SRTP_MANDATORY = \"");
        out.print(2);
        out.write("\";\r\nRtpSrtp.IS_WEBRTC_ENABLE = ");
        // Both flags are printed raw as JS booleans and match the Java checks that render the
        // WebRTC and SRTP rows either as radios or as hidden inputs. RtpSrtp therefore looks up
        // the webrtc_* and srtp_* ids only when those radios exist.
        out.print(com.galvetix.pbx.common.UserManager.WEBRTC);
        out.write(";\r\nRtpSrtp.IS_SRTP_ENABLE = ");
        out.print(com.galvetix.pbx.common.UserManager.SRTP);
        // The before-display callback returns a Deferred that resolves once dojo/ready and the
        // registry module are available, and _onReadyTop waits for it before revealing the body.
        // RtpSrtp is built only when UserManager.SRTP is true, so with SRTP off the relay radios
        // get no automatic locking even when WebRTC is on.
        out.write(";\r\n\r\n\r\nRTPSRTP = null;\r\nREGISTRY = null;\r\n\r\naddOnBeforeDisplay(\r\n\tfunction( DojoDeferred ){\r\n\t\tvar defe = new DojoDeferred();\r\n\t\trequire(\r\n\t\t\t[\"dojo/ready\",\"dijit/registry\"],\r\n\t\t\tfunction(Ready,Registry){\r\n\t\t\t\tREGISTRY = Registry;\r\n\t\t\t\t");
        if (com.galvetix.pbx.common.UserManager.SRTP) {
            out.write("\r\n\t\t\t\t\tRTPSRTP = new RtpSrtp();\r\n\t\t\t\t");
        }
        // initPage is defined by the tab strip script in the body, and that script is parsed
        // before this callback runs at ready time.
        out.write("\t\t\t\r\n\t\t\t\tinitPage();\r\n\t\t\t\tdefe.resolve();\r\n\t\t\t}\r\n\t\t);\r\n\t\treturn defe;\r\n\t}\r\n);\r\n\r\n\r\n//-->\r\n");
        out.write("</script>\r\n\r\n");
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

    // The tab strip reads the menu keys again from a fresh getBean cast to PbxAdminBase.
    // getMenu(1) chooses which tab set is written, and getMenu(2) names the active tab passed to
    // setTabMenu.
    com.galvetix.pbxadmin.PbxAdminBase pabase = (com.galvetix.pbxadmin.PbxAdminBase) com.galvetix.web.Bean.getBean(request, response);

    String tab_topmenu = pabase.getMenu(1);
    String mymenu = pabase.getMenu(2);

            out.write("\r\n");
            out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
            // DojoDeferred and DOJO_COOKIE are set again from their modules when the require
            // resolves. tabMenuData starts empty, so setTabMenu receives an empty list when no
            // branch below matches.
            out.write("<!--\r\nDojoDeferred = null;\r\nDOJO_COOKIE = null;\r\nrequire( [\"dojo/Deferred\",\"dojo/cookie\"],\r\n\tfunction( Deferred, DojoCookie ){\r\n\t\tDojoDeferred = Deferred;\r\n\t\tDOJO_COOKIE = DojoCookie;\r\n\t}\r\n);\r\n\r\nvar tabMenuData = [];\r\n//-->\r\n");
            out.write("</script>\r\n\t\t");
            // Each tab entry carries a display name, an id matched against the active tab, and the
            // bean query the tab opens. The extra configuration tab is added only when
            // Setting.ADVANCED is true.
            if ("pbx_options".equals(tab_topmenu)) {
                out.write("\r\n\t\t\t");
                out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [\r\n\t\t\t\t\t\t[\r\n\t\t\t\t\t\t\t{name:\"");
                out.print(pabase.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_SETTINGS"));
                out.write("\",id:\"general\",bean:\"pbxadmin.web.PbxOption\"},\r\n\t\t\t\t\t\t\t{name:\"");
                out.print(pabase.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_USER_ACCESS"));
                out.write("\",id:\"useraccess\",bean:\"pbxadmin.web.PbxOption&page=1\"},\r\n\t\t\t\t\t\t\t{name:\"");
                out.print(pabase.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE"));
                out.write("\",id:\"phonetype\",bean:\"pbxadmin.web.PbxPhoneTypeList\"}\r\n\t\t\t\t\t\t\t");
                if (com.galvetix.pbx.Setting.ADVANCED) {
                    out.write("\r\n\t\t\t\t\t\t\t\t,{name:\"");
                    out.print(pabase.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_EXCONFIG"));
                    out.write("\",id:\"exconfig\",bean:\"pbxadmin.web.PbxExConfig\"}\r\n\t\t\t\t\t\t\t");
                }
                out.write("\r\n\r\n\r\n\t\t\t\t\t\t]\r\n\t\t\t\t];\r\n\t\t\t");
                out.write("</script>\r\n\r\n\r\n\t\t");
            } else if ("pbx_extension".equals(tab_topmenu)) {
                out.write("\r\n\t\t\t");
                out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
                out.print(pabase.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_USER"));
                out.write("\",id:\"pbx_extension_user\",bean:\"pbxadmin.web.PbxUserList&etype=user\"},\r\n\t\t\t\t\t{name:\"");
                out.print(pabase.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_RINGGROUP"));
                out.write("\",id:\"pbx_extension_ringgroup\",bean:\"pbxadmin.web.PbxUserList&etype=ringgroup\"},\r\n\t\t\t\t\t{name:\"");
                out.print(pabase.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONDITIONAL"));
                out.write("\",id:\"pbx_extension_conditional\",bean:\"pbxadmin.web.PbxUserList&etype=conditional\"},\r\n\t\t\t\t\t{name:\"");
                out.print(pabase.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_IVR"));
                out.write("\",id:\"pbx_extension_ivr\",bean:\"pbxadmin.web.PbxUserList&etype=ivr\"},\r\n\t\t\t\t\t{name:\"");
                out.print(pabase.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONFERENCE"));
                out.write("\",id:\"pbx_extension_conference\",bean:\"pbxadmin.web.PbxUserList&etype=conference\"},\r\n\t\t\t\t\t{name:\"");
                out.print(pabase.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CALLBACK"));
                out.write("\",id:\"pbx_extension_callback\",bean:\"pbxadmin.web.PbxUserList&etype=callback\"}\r\n\t\t\t\t]];\r\n\t\t\t");
                out.write("</script>\r\n\t\t");
            } else if ("redundancy".equals(tab_topmenu)) {
                out.write("\r\n\t\t\t");
                out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"Auto Sync\",id:\"autosync\",bean:\"pbxadmin.web.PbxAutoSync\"},\r\n\t\t\t\t{name:\"Mirroring\",id:\"sip_mirroring\",bean:\"sipadmin.web.Redundancy\"},\r\n\t\t\t\t{name:\"Heartbeat\",id:\"sip_heartbeat\",bean:\"sipadmin.web.Heartbeat\"}\r\n\t\t\t]];\r\n\t\t");
                out.write("</script>\r\n\t\t");
            } else if ("software".equals(tab_topmenu)) {
                out.write("\r\n\t\t\t");
                out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"Back Up\",id:\"pbx_backup\",bean:\"pbxadmin.web.PbxManage&page=backup\"},\r\n\t\t\t\t\t{name:\"Restore\",id:\"pbx_restore\",bean:\"pbxadmin.web.PbxManage&page=restore\"}\r\n\t\t\t\t\t");
                // Report is added when isMT() is true, Software Update when isPbxMultiPbx() is
                // false, and Activate License when isSaxaSmall() is false. Remote Support is added
                // when the remote.support property has at least three characters; an unset
                // property defaults to "" and so hides it.
                if (pabase.isMT()) {
                    out.write("\r\n\t\t\t\t\t\t,{name:\"Report\",id:\"pbx_report\",bean:\"pbxadmin.web.PbxTenantReport\"}\r\n\t\t\t\t\t");
                }
                out.write("\r\n\t\t\t\t\t");
                if (pabase.isPbxMultiPbx() == false) {
                    out.write("\r\n\t\t\t\t\t\t,{name:\"Software Update\",id:\"pbx_update\",bean:\"pbxadmin.web.PbxUpdate\"}\r\n\t\t\t\t\t");
                }
                out.write("\r\n\t\t\t\t\t");
                if (pabase.isSaxaSmall() == false) {
                    out.write("\r\n\t\t\t\t\t\t,{name:\"Activate License\",id:\"pbx_reactivate\",bean:\"pbxadmin.web.PbxReactivate\"}\r\n\t\t\t\t\t");
                }
                out.write("\r\n\t\t\t\t\t");
                if (pabase.getPbxProp().getProperty("remote.support", "").length() >= 3) {
                    out.write("\r\n\t\t\t\t\t\t,{name:\"Remote Support\",id:\"pbx_support\",bean:\"pbxadmin.web.PbxSupport\"}\r\n\t\t\t\t\t");
                }
                out.write("\r\n\t\t\t\t]];\r\n\t\t\t");
                out.write("</script>\r\n\t\t");
            } else if (com.galvetix.pbx.common.UserManager.JSCRIPT && "pbx_admin_log".equals(tab_topmenu)) {
                out.write("\r\n\t\t\t");
                out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
                out.print(pabase.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE"));
                out.write("\",id:\"pbx_admin_log\",bean:\"pbxadmin.web.PbxAdminLog\"},\r\n\t\t\t\t\t{name:\"");
                out.print(pabase.getMessage("jsp.pbxadmin.web.PbxIvrLog.TITLE"));
                out.write("\",id:\"pbx_ivr_log\",bean:\"pbxadmin.web.PbxIvrLog\"}\r\n\t\t\t\t]];\r\n\t\t\t");
                out.write("</script>\r\n\t\t");
            } else if ("status".equals(tab_topmenu)) {
                out.write("\r\n\t\t\t");
                out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"PBX\",id:\"pbx_status\",bean:\"pbxadmin.web.PbxServerStatus\"},\r\n\t\t\t\t{name:\"Media Server\",id:\"ms_status\",bean:\"pbxadmin.web.PbxServerStatus&page=ms\"},\r\n\t\t\t\t{name:\"SIP Server\",id:\"serverstatus\",bean:\"sipadmin.web.ServerStatus\"},\r\n            \t{name:\"System\",id:\"system_status\",bean:\"sipadmin.web.SystemStatus\"}\r\n\t\t\t]];\r\n\t\t");
                out.write("</script>\r\n\t\t ");
            }
            out.write("\r\n\t");
            // This call requires the page to sit in a frame whose parent defines _FRAME_PAGE with
            // getAdminFrame. initPage is empty here, so the before-display callback calls a no-op.
            out.write("<script type=\"text/javascript\">\r\n\t\twindow.parent._FRAME_PAGE.getAdminFrame().setTabMenu( tabMenuData, \"");
            out.print(mymenu);
            out.write("\" );\r\n\t\tfunction initPage(){\r\n\t\t}\r\n\t");
            out.write("</script>");
            out.write("\r\n");
            out.write("<div class=\"pagenavi\" >");
            // The breadcrumb link reopens the phone type list through go, which needs
            // _CONTENT_PAGE to be set before it is clicked.
            out.write("<a class=\"pagenavi\" href=\"javascript:go('pbxadmin.web.PbxPhoneTypeList')\" >");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE"));
            out.write("</a>\r\n&nbsp;&nbsp;&gt;&gt;");
            out.write("</div>\r\n");
            out.write("<h1 class=\"title section_indent_l\" >");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.TITLE"));
            out.write("</h1>\r\n");
            out.write("<div class=\"section_separator_l\">");
            out.write("</div>\r\n");
            out.write("<div class=\"section_indent_l content_space\" >\r\n");

        // The message box is written only for a non-empty message, escaped for HTML. An empty
        // string produces no box at all.
        int i1 = pbxPhoneTypeEdit.message.length();
        if (i1 > 0) {

            out.write("<div class=\"message\" >");
            out.print(com.galvetix.util.HtmlUtil.escape(pbxPhoneTypeEdit.message));
            out.write("</div>");

        }
            out.write("\r\n");
            // Form f posts to gate. The bean field selects the handler, and the operation field
            // starts as next_operation and is overwritten by Save, Back or gogo before submitting.
            out.write("<form name=f action=\"gate\" method=\"post\">\r\n");
            out.write("<input type=hidden name=bean value=\"pbxadmin.web.PbxPhoneTypeEdit\" >\r\n");
            out.write("<input type=hidden name=operation value=\"");
            out.print(com.galvetix.util.HtmlUtil.escape(pbxPhoneTypeEdit.next_operation));
            out.write("\" >\r\n");
            out.write("<table>\r\n");
            out.write("<tbody>\r\n");
            out.write("<tr>\r\n\t");
            out.write("<td>");
            out.write("<label class=\"row_title\" >");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneType.NAME"));
            out.write("</label>");
            out.write("</td>\r\n\t");
            // For a new record the name is an editable box limited to 24 chars. When editing, the
            // name is shown as a label and sent back unchanged through a hidden input, so this
            // form cannot rename a record.
            if ("new".equals(pbxPhoneTypeEdit.next_operation)) {
                out.write("\r\n\t\t");
                out.write("<td>");
                out.write("<input data-dojo-type=\"dijit/form/TextBox\" type=\"text\" name=\"name\" size=24 maxlength=24 value=\"");
                out.print(com.galvetix.util.HtmlUtil.escape(pbxPhoneTypeEdit.name));
                out.write("\" >");
                out.write("</td>\r\n\t");
            } else {
                out.write("\r\n\t\t");
                out.write("<td>");
                out.write("<label class=\"row_title\" >");
                out.print(com.galvetix.util.HtmlUtil.escape(pbxPhoneTypeEdit.name));
                out.write("</label>");
                out.write("</td>\r\n\t\t");
                out.write("<input type=\"hidden\" name=\"name\" value=\"");
                out.print(com.galvetix.util.HtmlUtil.escape(pbxPhoneTypeEdit.name));
                out.write("\" >\r\n\t");
            }
            out.write("\r\n");
            out.write("</tr>\r\n");
            out.write("<tr>\r\n\t");
            out.write("<td>");
            out.write("<label class=\"row_title\" >");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneType.DESCRIPTION"));
            out.write("</label>");
            out.write("</td>\r\n\t");
            out.write("<td>");
            out.write("<input data-dojo-type=\"dijit/form/TextBox\" size=54 style=\"width:400px;\" maxlength=200 type=text name=desc value=\"");
            out.print(com.galvetix.util.HtmlUtil.escape(pbxPhoneTypeEdit.desc));
            out.write("\">");
            out.write("</td>\r\n");
            out.write("</tr>\r\n");
            // When UserManager.WEBRTC is false, a hidden TextBox with id webrtc and value 0
            // replaces the radios, so the request still carries webrtc=0.
            if (com.galvetix.pbx.common.UserManager.WEBRTC) {
                out.write("\r\n");
                out.write("<tr>\r\n\t");
                out.write("<td>");
                out.write("<label class=\"row_title\" >");
                out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.WEBRTC"));
                out.write("</label>");
                out.write("</td>\r\n\t");
                out.write("<td>\r\n\t\t");
                out.write("<input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" id=\"webrtc_yes\" name=\"webrtc\" value=\"");
                out.print(1);
                out.write("\" ");
                // Each radio is checked only on an exact match. A stored webrtc value other than 1
                // or 0 leaves both radios unchecked.
                out.print(pbxPhoneTypeEdit.webrtc == 1 ? "checked=\"checked\"" : "");
                out.write("/> ");
                out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.WEBRTC_YES"));
                out.write("&nbsp;\r\n\t\t");
                out.write("<input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" id=\"webrtc_no\" name=\"webrtc\" value=\"");
                out.print(0);
                out.write("\" ");
                out.print(pbxPhoneTypeEdit.webrtc == 0 ? "checked=\"checked\"" : "");
                out.write("/> ");
                out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.WEBRTC_NO"));
                out.write("&nbsp;\r\n\t");
                out.write("</td>\r\n");
                out.write("</tr>\r\n");
            } else {
                out.write("\r\n\t");
                out.write("<input type=\"hidden\" data-dojo-type=\"dijit/form/TextBox\" id=\"webrtc\" name=\"webrtc\" value=\"");
                out.print(0);
                out.write("\" />\r\n");
            }
            out.write("\r\n");
            out.write("<tr>\r\n\t");
            out.write("<td>");
            out.write("<label class=\"row_title\" >");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.RTPRELAY"));
            out.write("</label>");
            out.write("</td>\r\n\t");
            out.write("<td>\r\n\t\t");
            // The rtprelay_default, rtprelay_on and rtprelay_off ids are the ones RtpSrtp looks up
            // through the registry, so renaming them here breaks the relay and SRTP locking.
            out.write("<input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" id=\"rtprelay_default\" name=\"rtprelay\" value=\"");
            out.print(-1);
            out.write("\" ");
            out.print(pbxPhoneTypeEdit.rtprelay == -1 ? "checked=\"checked\"" : "");
            out.write(" /> ");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.RTPRELAY_DEFAULT"));
            out.write("&nbsp;\r\n\t\t");
            out.write("<input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" id=\"rtprelay_on\" name=\"rtprelay\" value=\"");
            out.print(1);
            out.write("\" ");
            out.print(pbxPhoneTypeEdit.rtprelay == 1 ? "checked=\"checked\"" : "");
            out.write(" /> ");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.RTPRELAY_ON"));
            out.write("&nbsp;\r\n\t\t");
            out.write("<input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" id=\"rtprelay_off\" name=\"rtprelay\" value=\"");
            out.print(0);
            out.write("\" ");
            out.print(pbxPhoneTypeEdit.rtprelay == 0 ? "checked=\"checked\"" : "");
            out.write(" /> ");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.RTPRELAY_OFF"));
            out.write("&nbsp;\r\n\t");
            out.write("</td>\r\n");
            out.write("</tr>\r\n");
            // The SRTP radios are written only when UserManager.SRTP is true; otherwise a hidden
            // srtp field with value 0 is sent. Their ids match the srtp_* lookups in RtpSrtp.
            if (com.galvetix.pbx.common.UserManager.SRTP) {
                out.write("\r\n");
                out.write("<tr>\r\n\t");
                out.write("<td>");
                out.write("<label class=\"row_title\" >");
                out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.SRTP"));
                out.write("</label>");
                out.write("</td>\r\n\t");
                out.write("<td>\r\n\t\t");
                out.write("<input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" id=\"srtp_default\" name=\"srtp\" value=\"");
                out.print(-1);
                out.write("\" ");
                out.print(pbxPhoneTypeEdit.srtp == -1 ? "checked=\"checked\"" : "");
                out.write(" /> ");
                out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.SRTP_DEFAULT"));
                out.write("&nbsp;\r\n\t\t");
                out.write("<input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" id=\"srtp_off\" name=\"srtp\" value=\"");
                out.print(0);
                out.write("\" ");
                out.print(pbxPhoneTypeEdit.srtp == 0 ? "checked=\"checked\"" : "");
                out.write(" /> ");
                out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.SRTP_OFF"));
                out.write("&nbsp;\r\n\t\t");
                out.write("<input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" id=\"srtp_optional\" name=\"srtp\" value=\"");
                out.print(1);
                out.write("\" ");
                out.print(pbxPhoneTypeEdit.srtp == 1 ? "checked=\"checked\"" : "");
                out.write(" /> ");
                out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.SRTP_OPTIONAL"));
                out.write("&nbsp;\r\n\t\t");
                out.write("<input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" id=\"srtp_mandatory\" name=\"srtp\" value=\"");
                out.print(2);
                out.write("\" ");
                out.print(pbxPhoneTypeEdit.srtp == 2 ? "checked=\"checked\"" : "");
                out.write(" /> ");
                out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.SRTP_MANDATORY"));
                out.write("&nbsp;\r\n\t");
                out.write("</td>\r\n");
                out.write("</tr>\r\n");
            } else {
                out.write("\r\n\t");
                out.write("<input type=\"hidden\" data-dojo-type=\"dijit/form/TextBox\" id=\"srtp\" name=\"srtp\" value=\"");
                out.print(0);
                out.write("\" />\r\n");
            }
            out.write("\r\n");
            out.write("<tr>\r\n\t");
            out.write("<td>");
            out.write("<label class=\"row_title\" >");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.VIDEOTYPE"));
            out.write("</label>");
            out.write("</td>\r\n\t");
            out.write("<td>\r\n\t\t");
            out.write("<input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" name=\"videotype\" value=\"");
            out.print(-1);
            out.write("\" ");
            // Unlike the other groups, the default radio is checked for any value other than 1 or
            // 0, for example -1 or 5, so exactly one videotype radio is always checked.
            out.print(pbxPhoneTypeEdit.videotype != 1 && pbxPhoneTypeEdit.videotype != 0 ? "checked=\"checked\"" : "");
            out.write("/> ");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.VIDEOTYPE_DEFAULT"));
            out.write("&nbsp;\r\n\t\t");
            out.write("<input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" name=\"videotype\" value=\"");
            out.print(1);
            out.write("\" ");
            out.print(pbxPhoneTypeEdit.videotype == 1 ? "checked=\"checked\"" : "");
            out.write("/> ");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.VIDEOTYPE_ON"));
            out.write("&nbsp;\r\n\t\t");
            out.write("<input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" name=\"videotype\" value=\"");
            out.print(0);
            out.write("\" ");
            out.print(pbxPhoneTypeEdit.videotype == 0 ? "checked=\"checked\"" : "");
            out.write("/> ");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.VIDEOTYPE_OFF"));
            out.write("&nbsp;\r\n\t");
            out.write("</td>\r\n");
            out.write("</tr>\r\n");
            out.write("<tr>\r\n\t");
            out.write("<td>");
            out.write("<label class=\"row_title\" >");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.PAYLOAD"));
            out.write("</label>");
            out.write("</td>\r\n\t");
            out.write("<td>");
            out.write("<input type=\"text\" data-dojo-type=\"dijit/form/TextBox\" name=payload size=24 maxlength=24 value=\"");
            // payload is escaped for the value attribute and limited to 24 chars on input. It is
            // free text, so the browser does not check its format.
            out.print(com.galvetix.util.HtmlUtil.escape(pbxPhoneTypeEdit.payload));
            out.write("\" >");
            out.write("</td>\r\n");
            out.write("</tr>\r\n");
            out.write("<tr>\r\n\t");
            out.write("<td>");
            out.write("<label class=\"row_title\" >");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.USEREMOTEPAYLOAD"));
            out.write("&nbsp;");
            out.write("</label>");
            out.write("</td>\r\n\t");
            out.write("<td>\r\n\t\t");
            out.write("<input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" name=\"useremotepayload\" value=\"");
            out.print(-1);
            out.write("\" ");
            out.print(pbxPhoneTypeEdit.useremotepayload == -1 ? "checked=\"checked\"" : "");
            out.write("/> ");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.USEREMOTEPAYLOAD_DEFAULT"));
            out.write("&nbsp;\r\n\t\t");
            out.write("<input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" name=\"useremotepayload\" value=\"");
            out.print(1);
            out.write("\" ");
            out.print(pbxPhoneTypeEdit.useremotepayload == 1 ? "checked=\"checked\"" : "");
            out.write("/> ");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.USEREMOTEPAYLOAD_YES"));
            out.write("&nbsp;\r\n\t\t");
            out.write("<input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" name=\"useremotepayload\" value=\"");
            out.print(0);
            out.write("\" ");
            out.print(pbxPhoneTypeEdit.useremotepayload == 0 ? "checked=\"checked\"" : "");
            out.write("/> ");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.USEREMOTEPAYLOAD_NO"));
            out.write("&nbsp;\r\n\t");
            out.write("</td>\r\n");
            out.write("</tr>\r\n");
            out.write("<tr>\r\n\t");
            out.write("<td>");
            out.write("<label class=\"row_title\" >");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.KEYPADCOMMAND"));
            out.write("</label>");
            out.write("</td>\r\n\t");
            out.write("<td>\r\n\t\t");
            out.write("<input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" name=\"keypadcommand\" value=\"true\" ");
            // Boolean groups always have exactly one radio checked, since one radio tests the flag
            // and the other its negation; the posted value is the text true or false.
            out.print(pbxPhoneTypeEdit.keypadcommand ? "checked=\"checked\"" : "");
            out.write("/> ");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.KEYPADCOMMAND_ON"));
            out.write("&nbsp;\r\n\t\t");
            out.write("<input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" name=\"keypadcommand\" value=\"false\" ");
            out.print(!pbxPhoneTypeEdit.keypadcommand ? "checked=\"checked\"" : "");
            out.write("/> ");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.KEYPADCOMMAND_OFF"));
            out.write("&nbsp;\r\n\t");
            out.write("</td>\r\n");
            out.write("</tr>\r\n");
            out.write("<tr>\r\n\t");
            out.write("<td>");
            out.write("<label class=\"row_title\" >");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.MWI"));
            out.write("</label>");
            out.write("</td>\r\n\t");
            out.write("<td>\r\n\t\t");
            out.write("<input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" name=\"mwi\" value=\"true\" ");
            out.print(pbxPhoneTypeEdit.mwi ? "checked=\"checked\"" : "");
            out.write("/> ");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.MWI_ON"));
            out.write("&nbsp;\r\n\t\t");
            out.write("<input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" name=\"mwi\" value=\"false\" ");
            out.print(!pbxPhoneTypeEdit.mwi ? "checked=\"checked\"" : "");
            out.write("/> ");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.MWI_OFF"));
            out.write("&nbsp;\r\n\t");
            out.write("</td>\r\n");
            out.write("</tr>\r\n");
            out.write("<tr>\r\n\t");
            out.write("<td>");
            out.write("<label class=\"row_title\" >");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.DISPLAYTYPE"));
            out.write("</label>");
            out.write("</td>\r\n\t");
            out.write("<td>\r\n\t\t");
            out.write("<input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" name=\"displaytype\" value=\"0\" ");
            // The display type radios are checked only on exact values 0, 1 or 2, so any other
            // stored value shows none of them checked.
            out.print(pbxPhoneTypeEdit.displaytype == 0 ? "checked=\"checked\"" : "");
            out.write("/> ");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.DISPLAYTYPE_0"));
            out.write("&nbsp;\r\n\t\t");
            out.write("<input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" name=\"displaytype\" value=\"1\" ");
            out.print(pbxPhoneTypeEdit.displaytype == 1 ? "checked=\"checked\"" : "");
            out.write("/> ");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.DISPLAYTYPE_1"));
            out.write("&nbsp;\r\n\t\t");
            out.write("<input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" name=\"displaytype\" value=\"2\" ");
            out.print(pbxPhoneTypeEdit.displaytype == 2 ? "checked=\"checked\"" : "");
            out.write("/> ");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.DISPLAYTYPE_2"));
            out.write("&nbsp;\r\n\t");
            out.write("</td>\r\n");
            out.write("</tr>\r\n");
            out.write("<tr>\r\n\t");
            out.write("<td>");
            out.write("<label class=\"row_title\" >");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.THEOTHER_UPDATE"));
            out.write("</label>");
            out.write("</td>\r\n\t");
            out.write("<td>\r\n\t\t");
            // Only the values 0 and 2 are offered. A stored 1, or any value other than 0 or 2,
            // shows neither radio checked.
            out.write("<input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" name=\"theotherupdate\" value=\"");
            out.print(0);
            out.write("\" ");
            out.print(pbxPhoneTypeEdit.theOtherUpdate == 0 ? "checked=\"checked\"" : "");
            out.write("/> ");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.THEOTHER_UPDATE_NONE"));
            out.write("&nbsp;\r\n\t\t");
            out.write("<input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" name=\"theotherupdate\" value=\"");
            out.print(2);
            out.write("\" ");
            out.print(pbxPhoneTypeEdit.theOtherUpdate == 2 ? "checked=\"checked\"" : "");
            out.write("/> ");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.THEOTHER_UPDATE_REINVITE"));
            out.write("&nbsp;\r\n\t");
            out.write("</td>\r\n");
            out.write("</tr>\r\n");
            out.write("<tr>\r\n\t");
            out.write("<td>");
            out.write("<label class=\"row_title\" >");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.VIDEOWINDOW"));
            out.write("</label>");
            out.write("</td>\r\n\t");
            out.write("<td>\r\n\t\t");
            out.write("<input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" name=\"videowindow\" value=\"");
            out.print(0);
            out.write("\" ");
            out.print(pbxPhoneTypeEdit.videoWindow == 0 ? "checked=\"checked\"" : "");
            out.write("/> ");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.VIDEOWINDOW_NONE"));
            out.write("&nbsp;\r\n\t\t");
            out.write("<input type=\"radio\" data-dojo-type=\"dijit/form/RadioButton\" name=\"videowindow\" value=\"");
            out.print(1);
            out.write("\" ");
            out.print(pbxPhoneTypeEdit.videoWindow == 1 ? "checked=\"checked\"" : "");
            out.write("/> ");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.VIDEOWINDOW_ON"));
            out.write("&nbsp;\r\n\t");
            out.write("</td>\r\n");
            out.write("</tr>\r\n");
            out.write("<tr>\r\n\t");
            out.write("<td>");
            out.write("<label class=\"row_title\" >");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.PROP"));
            out.write("</label>");
            out.write("</td>\r\n\t");
            out.write("<td>\r\n\t\t");
            // The property text is escaped for HTML and placed as the textarea body, so line
            // breaks in the stored value come back as typed.
            out.write("<textarea data-dojo-type=\"dijit/form/SimpleTextarea\" name=\"prop\" cols=\"70\" rows=\"7\" >");
            out.print(com.galvetix.util.HtmlUtil.escape(pbxPhoneTypeEdit.prop));
            out.write("</textarea>\r\n\t");
            out.write("</td>\r\n");
            out.write("</tr>\r\n");
            out.write("</tbody>\r\n");
            out.write("</table>\r\n");
            out.write("<div class=\"space_a\">");
            out.write("</div>\r\n");
            out.write("<div class=\"vivid\">");
            out.write("<button data-dojo-type=\"dijit/form/Button\" type=\"button\" onclick=\"javascript:document.f.operation.value='");
            // Save sets operation to new_edit when next_operation is new and to edit otherwise,
            // then submits form f through submitForm, which needs _CONTENT_PAGE to be ready.
            out.print("new".equals(pbxPhoneTypeEdit.next_operation) ? "new_edit" : "edit");
            out.write("';submitForm( document.f );\" class=\"button_s\">");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.SAVE"));
            out.write("</button>");
            out.write("</div>\r\n");
            // Back sets operation to back and submits the same form, so the current field values
            // are posted along with it.
            out.write("<button data-dojo-type=\"dijit/form/Button\"  type=\"button\" onclick=\"javascript:document.f.operation.value='back';submitForm( document.f );\" class=\"button_s\">");
            out.print(pbxPhoneTypeEdit.getMessage("jsp.pbxadmin.web.PbxPhoneTypeEdit.BACK"));
            out.write("</button>\r\n");
            out.write("</form>\r\n");
            // A second form that, when submitted, asks the same bean to refresh, carrying over the
            // record name and next_operation.
            out.write("<form name=\"fpost\" action=\"gate\" method=\"post\">\r\n");
            out.write("<input type=\"hidden\" name=\"bean\" value=\"pbxadmin.web.PbxPhoneTypeEdit\" />\r\n");
            out.write("<input type=\"hidden\" name=\"name\" value=\"");
            out.print(com.galvetix.util.HtmlUtil.escape(pbxPhoneTypeEdit.name));
            out.write("\" />\r\n");
            out.write("<input type=\"hidden\" name=\"operation\" value=\"refresh\" >\r\n");
            out.write("<input type=\"hidden\" name=\"next_operation\" value=\"");
            out.print(com.galvetix.util.HtmlUtil.escape(pbxPhoneTypeEdit.next_operation));
            out.write("\" >\r\n");
            out.write("</form>\r\n");
            out.write("</div>\r\n");
            out.write("<!-- end column body -->\r\n");
            out.write("</body>\r\n");
            out.write("</html>\r\n");
        } catch (Throwable t) {
            // Output still in the 8192-char buffer is discarded so that error handling does not
            // follow half a page. Anything already flushed has reached the client and cannot be
            // taken back.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Runs on success and failure alike and returns the page context to the factory. It is
            // skipped only when getDefaultFactory itself failed.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
