/*
 * Renders the PBX administration page for backing up and restoring configuration as one HTML
 * document, written straight to the JSP writer as markup and inline Dojo scripts. The request's
 * bean is fetched several times through Bean.getBean and cast to PbxManage, PbxAdminBase or
 * PbxBean. Each cast view feeds either page-wide JavaScript state (the variables map, licence
 * flags, messages) or menu entries that are pushed into the client array _SIDEMENU_CATEGORIES. The
 * server-side menu blocks take their inputs from request attributes, so the setAttribute calls
 * ahead of each block must stay in place and in order. In the browser, the body stays hidden until
 * Dojo has parsed its widgets, _onReadyTop has built PbxContentPage from variables, and every
 * deferred returned by an addOnBeforeDisplay callback has resolved; the body then shows either a
 * shutdown notice or, depending on eb.page, a backup or restore form that posts to gate.
 */
package org.apache.jsp;

import com.galvetix.pbx.common.UserManager;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;

import org.apache.jasper.runtime.HttpJspBase;

/**
 * Serves each request through _jspService. Its only field is the static include list, so
 * everything a request needs lives in local variables of that method.
 */
public class PbxManage_jsp extends HttpJspBase {



    /**
     * Holds the fragment paths reported by getIncludes. PbxTopMenu.jsp appears twice, which
     * matches the two copies of its menu code in _jspService: one runs for the single-tenant
     * administrator and one for the multi-tenant system administrator. The initial capacity of 7
     * equals the number of add calls in the static block.
     */
    private static java.util.Vector _jspx_includes = new java.util.Vector(7);
    static {
        _jspx_includes.add("/jsp/pbxadmin/web/PbxTop.jsp");
        _jspx_includes.add("/jsp/sipadmin/web/PbxJsVariables.jsp");
        _jspx_includes.add("/jsp/pbxadmin/web/PbxMenu.jsp");
        _jspx_includes.add("/jsp/sipadmin/web/PbxTopMenu.jsp");
        _jspx_includes.add("/jsp/sipadmin/web/PbxTopMenu.jsp");
        _jspx_includes.add("/jsp/sipadmin/web/SipTopMenu.jsp");
        _jspx_includes.add("/jsp/pbxadmin/web/PbxRightTop.jsp");
    }

    /**
     * Returns the shared static vector itself, not a copy, so a caller that changes the list
     * changes it for every instance of the page.
     */
    public java.util.List getIncludes() {
        return _jspx_includes;
    }

    /**
     * Writes the whole response in one pass. Because each out.write lands in the page buffer in
     * source order, moving a block changes where its HTML or script appears in the document.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
          throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        JspWriter out = null;
        // _jspx_out keeps a second reference to the page writer so the catch block can get back to
        // the buffer that belongs to this page context.
        JspWriter _jspx_out = null;


        try {
            _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
            // This content type is set before getPageContext obtains the writer, so the writer is
            // created with this character setting.
            response.setContentType("text/html;charset=UTF8");
            // The arguments ask for no error page URL, a session, an 8192-character buffer and
            // autoflush. Output is therefore held back until the buffer fills, which lets the
            // catch block discard whatever has not yet been sent.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			null, true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

            out.write("<!DOCTYPE html>\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");

// eb is the request's bean viewed as PbxManage; later code reads its page, message and warned
// fields. If the bean is not a PbxManage, the ClassCastException is caught by the Throwable
// handler at the end of the method.
com.galvetix.pbxadmin.web.PbxManage eb = (com.galvetix.pbxadmin.web.PbxManage)com.galvetix.web.Bean.getBean(request, response);

            out.write("\r\n\r\n");
            out.write("    ");
            out.write("\r\n        ");
            out.write("\r\n        ");
            out.write("\r\n        ");
            out.write("\r\n\t\t");

// eb12 comes from the same getBean call, cast to PbxAdminBase. It supplies the head section:
// title, cookie suffix, window name, user, bean name and process tenant.
com.galvetix.pbxadmin.PbxAdminBase eb12 = (com.galvetix.pbxadmin.PbxAdminBase)com.galvetix.web.Bean.getBean(request, response);

            out.write("\r\n        ");
            out.write("<html>\r\n        ");
            out.write("<head>\r\n        ");
            out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n        ");
            out.write("<meta http-equiv=\"pragma\" content=\"no-cache\" />\r\n        ");
            out.write("<meta http-equiv=\"Cache-Control\" content=\"no-store,no-cache\" />\r\n        ");
            out.write("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\" />\r\n        ");
            out.write("<title>");
            // The title uses PN when showCopyRight is true and PSN otherwise, followed by the
            // fixed text " Administration tool".
            out.print(eb12.showCopyRight() ? com.galvetix.pbxadmin.PbxAdminBase.PN : com.galvetix.pbxadmin.PbxAdminBase.PSN);
            out.write(" Administration tool");
            out.write("</title>\r\n        ");
            out.write("<link rel=\"shortcut icon\" href=\"common/images/pbx/favicon.ico");
            // The same rev_param value is appended to the favicon, theme and general stylesheet
            // URLs, so a change to it changes all three asset URLs together.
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
            // Every body with class galvetix starts hidden. _showDocumentBody later sets
            // document.body.style.display to block, and that inline style overrides this rule.
            out.write("<style type=\"text/css\">\r\n\t\t\tbody.galvetix {\r\n\t\t\t\tdisplay:none;\r\n\t\t\t}\r\n\t\t");
            out.write("</style>\r\n\t\t");
            out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n\t\t");
            out.write("<!--\r\n\t\t\tCACHE_BUST = ");
            // CACHE_BUST becomes the JavaScript literal false when getCacheBust returns null.
            // Otherwise it becomes a double-quote-escaped string in single quotes, and dojoConfig
            // passes it on as cacheBust.
            out.print(com.galvetix.pbxadmin.PbxAdminBase.getCacheBust()==null ? "false" : "'"+ com.galvetix.util.HtmlUtil.escapeDq( com.galvetix.pbxadmin.PbxAdminBase.getCacheBust() ) + "'");
            out.write(";\r\n\t\t\tdojoConfig = {\r\n\t\t\t\tbaseUrl:\"common/js/\",\r\n\t            async: true, \r\n\t            isDebug: false,         \r\n\t            parseOnLoad: false,\r\n\t            tlmSiblingOfDojo:false,\r\n           \t\tcacheBust: CACHE_BUST,\r\n\t            packages:[\r\n\t\t            { name: \"dojo\", location: \"dojo/dojo\" },\r\n\t\t            { name: \"dijit\", location: \"dojo/dijit\" },\r\n\t\t            { name: \"dojox\", location: \"dojo/dojox\" },\r\n\t\t            { name: \"util\", location: \"dojo/util\" },\r\n\t\t            { name: \"galvetix\", location: \"dojo/galvetix\" }\r\n\t\t        ]\r\n            };\r\n\t\t\tvar _cookie_suffix = \"");
            // _cookie_suffix is appended to every cookie name written by the set*OpenPage
            // functions, so each suffix keeps its own set of last-opened-page cookies.
            out.print(eb12.getCookieSuffix());
            out.write("\";\t\t\t\r\n        //-->\r\n\t    ");
            out.write("</script>\r\n\t\t");
            out.write("<script src='common/js/dojo/dojo/dojo");
            // dojoExt is inserted between "dojo" and ".js", so its return value picks which Dojo
            // loader file the page requests.
            out.print(com.galvetix.pbxadmin.PbxAdminBase.dojoExt());
            out.write(".js'>");
            out.write("</script>\t\r\n        ");
            out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
            // This chunk turns off scrollOnFocus for every dijit form widget through the
            // prototype, declares the global page state, and opens the body of _onReadyTop. The
            // server code that follows fills that body until the closing brace written further
            // down.
            out.write("<!--\r\n\t\trequire(\r\n\t\t\t[\"dijit/form/_FormWidget\"],\r\n\t\t\tfunction( _FormWidget ){\r\n\t\t           \t\t_FormWidget.prototype.scrollOnFocus = false;\r\n\t\t\t}\r\n\t\t);\r\n\t\r\n\t\t_CONTENT_PAGE = null;\r\n\t\t_SIDEMENU_CATEGORIES = [];\r\n\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS = [];\r\n\t\tfunction addOnBeforeDisplay( func ){\r\n\t\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.push(func);\r\n\t\t}\r\n\r\n\t\tfunction _onReadyTop(PbxContentPage, DojoDeferred ){\r\n\t\t\tvar _wn;\r\n\t\t\t");

		// The window name becomes _wn inside _onReadyTop. A null parameter gives the JavaScript
		// null; any other value is written escaped inside double quotes.
		String paramWindowName = eb12.getWindowNameParam();
		if( paramWindowName == null ){
            out.write("\r\n\t\t\t\t_wn = null;\r\n\t\t\t");
}else{
            out.write("\r\n\t\t\t\t_wn = \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq( paramWindowName ));
            out.write("\";\r\n\t\t\t");
}
            out.write("\r\n\t\t\t");

    // A null user is written as the JavaScript null rather than an empty string, so client code
    // can tell "no user" apart from an empty name.
    String user = eb12.getUser();

            out.write("\r\n\t\t\tvar user = ");
            out.print(user==null ? "null" : "\""+ com.galvetix.util.HtmlUtil.escapeDq( user ) + "\"");
            out.write(";\r\n\r\n\t\t\t");

	eb12.getProcessTenant();

            // variables holds a reference to _SIDEMENU_CATEGORIES and messages, not a copy.
            // Categories pushed by later script blocks, and messages added below, are therefore
            // visible when PbxContentPage receives variables at the end of _onReadyTop.
            out.write("\r\n\r\n\t\t\tvar messages = {};\r\n\t\t\tvar variables = {\r\n\t\t\t\twindow__ : window,\r\n\t\t\t\t_wn : _wn,\r\n\t\t\t\tbeanname : \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(eb12.getBeanName()));
            out.write("\",\r\n\t\t\t\tuser : user,\r\n\t\t\t\tcategories: _SIDEMENU_CATEGORIES,\r\n\t\t\t\tcacheBust : CACHE_BUST,\r\n\t\t\t\tmessages : messages,\r\n\t\t\t\tisGalvetix : ");
            out.print(com.galvetix.pbx.common.UserManager.isGalvetix(com.galvetix.pbxadmin.PbxAdminBase.OCD));
            out.write(",\r\n\t\t\t\tWST : ");
            // WST is read statically here. Further down it is written again under the key
            // "PbxAdminBase.WST", using the value from the PBX bean's getter.
            out.print(com.galvetix.pbxadmin.PbxAdminBase.WST==null ? "null" : "\""+ com.galvetix.util.HtmlUtil.escapeDq( com.galvetix.pbxadmin.PbxAdminBase.WST ) + "\"");
            out.write("\r\n\t\t\t};\r\n\t\t\t");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
// This block works out a PbxBean from the request bean. A bean that is itself a PbxBean is used
// directly. A SipAdminBase contributes its pbxBean field only when bPbx is set. Any other bean
// leaves pbxBean null.
com.galvetix.web.Bean beanComm = com.galvetix.web.Bean.getBean(request, response); 
	com.galvetix.sipadmin.PbxBean pbxBean = null;

	if( beanComm instanceof com.galvetix.sipadmin.PbxBean ) {
		pbxBean = (com.galvetix.sipadmin.PbxBean)beanComm;
	} else if( beanComm instanceof com.galvetix.sipadmin.SipAdminBase ) {
		com.galvetix.sipadmin.SipAdminBase sipBean = (com.galvetix.sipadmin.SipAdminBase)beanComm;
		if( sipBean.bPbx )
			pbxBean = sipBean.pbxBean;
	}

 // When pbxBean is null, the whole block is skipped. variables then lacks the tenant-role flags,
 // licence values, logopath and the extra messages, and client code reading those keys gets
 // undefined.
 if( pbxBean != null ) { 
            out.write("\r\n\r\n");
	// The tenant-role values are computed against beanComm, the same bean the PBX view came from.
	// A null tenant or session user is written as the JavaScript null.
	String prtenant2 = pbxBean.getPbxProcessTenant(beanComm);
	String session_user = pbxBean.getSessionUser(beanComm);
            out.write("\r\nvariables[\"isMultiTenant\"] = ");
            out.print(pbxBean.isMT());
            out.write(";\r\nvariables[\"isTenantAdmin\"] = ");
            out.print(pbxBean.isTenantAdmin(beanComm));
            out.write(";\r\nvariables[\"isTenant\"] = ");
            out.print(pbxBean.isTenant(beanComm));
            out.write(";\r\nvariables[\"isPbxSA\"] = ");
            out.print(pbxBean.isSA(beanComm));
            out.write(";\r\nvariables[\"processTenant\"] = ");
            out.print(prtenant2==null ? "null" : "\""+ com.galvetix.util.HtmlUtil.escapeDq( prtenant2 ) + "\"");
            out.write(";\r\nvariables[\"sessionUser\"] = ");
            out.print(session_user==null ? "null" : "\""+ com.galvetix.util.HtmlUtil.escapeDq( session_user ) + "\"");
            out.write(";\r\n\r\n");
            out.write("\r\n\r\n");
            out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOADING\"] = \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.LOADING",beanComm)));
            out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.SELECT\"] = \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.SELECT",beanComm)));
            out.write("\";\r\n");
            out.write("\r\n\r\n");
	String userManagerPID = pbxBean.getUserManagerPID();
	boolean userManagerEvalVersion = pbxBean.isUserManagerEvalVersion();
	boolean userManagerTempLicense = pbxBean.isUserManagerTempLicense();
	boolean userManagerUnbound = pbxBean.isUserManagerUnbound();
	String userManagerMaxConcurrentUsers = pbxBean.getUserManagerMaxConcurrentUsers();
	int userManagerMaxUsers = pbxBean.getUserManagerMaxUsers();
	int userManagerG729Limit = pbxBean.getUserManagerG729Limit();
	int userManagerMaxPbxAgents = pbxBean.getUserManagerMaxPbxAgents();
	boolean userManagerSaxa = pbxBean.isUserManagerSaxa();
	boolean userManagerEnabledMultiline = pbxBean.isUserManagerEnabledMultiline();
	boolean userManagerPALEnabled = pbxBean.isUserManagerPALEnabled();
	boolean bUMExpired = pbxBean.hasUserManagerExpireDate();
	long lUMDays = pbxBean.getUserManagerDaysLeft();
	String pbxAdminBasePN = pbxBean.getPbxAdminBasePN();
	String pbxAdminBaseVER = pbxBean.getPbxAdminBaseVER();
	boolean userManagerARS_TYPE_B = pbxBean.getUserManagerARS_TYPE_B();
	boolean userManagerARS_TYPE_C = pbxBean.getUserManagerARS_TYPE_C();
	boolean userManagerARS_TYPE_D = pbxBean.getUserManagerARS_TYPE_D();
	boolean userManagerJSCRIPT = pbxBean.isUserManagerJSCRIPT();
	String pbxAdminBaseCRT = pbxBean.getPbxAdminBaseCRT();
	String userManagerModelName = pbxBean.getUserManagerModelName();

	boolean bCopy = pbxBean.showCopyRight(beanComm);
	boolean bWiki = pbxBean.showWiki(beanComm);
	String WST = pbxBean.getPbxAdminBaseWST();

	boolean userManagerWEBRTC = pbxBean.getUserManagerWEBRTC();

	// A skin object stored in the session under this key takes priority for the logo path. Without
	// one, the logo.path property of the current user's configuration is used.
	com.galvetix.admintool.skin.SkinInfo skin = (com.galvetix.admintool.skin.SkinInfo)beanComm.getSessionValue( "^^^SKIN" );
	String logopath = null;
	// logopath stays null unless the bean reports isGalvetix and the user is either not SA or the
	// option code contains "H1".
	if(pbxBean.isGalvetix(beanComm)){
		if( pbxBean.isSA(beanComm) == false || pbxBean.getOptionCode().indexOf("H1") >= 0 ){
			logopath = skin==null ? pbxBean.getCurrentUserConfigProp().getProperty("logo.path") : skin.logo_path;
		}
	}

            out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS\"] = \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS",beanComm)));
            out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE\"] = \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE",beanComm)));
            out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI\"] = \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI",beanComm)));
            out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX\"] = \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX",beanComm)));
            out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX\"] = \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX",beanComm)));
            out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOGOUT\"] = \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.LOGOUT",beanComm)));
            out.write("\";\r\n\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.CLOSE\"] = \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.CLOSE",beanComm)));
            out.write("\";\t\t\t\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.BUY\"] = \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.BUY",beanComm)));
            // Each string value below follows the same pattern: null becomes the bare JavaScript
            // null, and anything else is escaped for a double-quoted literal. Booleans and numbers
            // are printed as-is, so a maximum of 50 users becomes
            // variables["UserManager.getMaxUsers()"] = 50.
            out.write("\";\t\t\t\r\nvariables[\"PbxAdminBase.PN\"] = ");
            out.print(pbxAdminBasePN==null ? "null" : "\""+ com.galvetix.util.HtmlUtil.escapeDq( pbxAdminBasePN ) + "\"");
            out.write(";\r\nvariables[\"UserManager.getPID()\"] = ");
            out.print(userManagerPID==null ? "null" : "\""+ com.galvetix.util.HtmlUtil.escapeDq( userManagerPID ) + "\"");
            out.write(";\r\nvariables[\"UserManager.isEvalVersion()\"] = ");
            out.print(userManagerEvalVersion);
            out.write(";\r\nvariables[\"PbxAdminBase.VER\"] = ");
            out.print(pbxAdminBaseVER==null ? "null" : "\""+ com.galvetix.util.HtmlUtil.escapeDq( pbxAdminBaseVER ) + "\"");
            out.write(";\r\nvariables[\"UserManager.isTempLicense()\"] = ");
            out.print(userManagerTempLicense);
            out.write(";\r\nvariables[\"UserManager.isUnbound()\"] = ");
            out.print(userManagerUnbound);
            out.write(";\r\nvariables[\"UserManager.getMaxConcurrentUsers()\"] = ");
            out.print(userManagerMaxConcurrentUsers==null ? "null" : "\""+ com.galvetix.util.HtmlUtil.escapeDq( userManagerMaxConcurrentUsers ) + "\"");
            out.write(";\r\nvariables[\"UserManager.getMaxUsers()\"] = ");
            out.print(userManagerMaxUsers);
            out.write(";\r\nvariables[\"UserManager.getG729Limit()\"] = ");
            out.print(userManagerG729Limit);
            out.write(";\r\nvariables[\"UserManager.getMaxPbxAgents()\"] = ");
            out.print(userManagerMaxPbxAgents);
            out.write(";\r\nvariables[\"UserManager.isSaxa()\"] = ");
            out.print(userManagerSaxa);
            out.write(";\r\nvariables[\"UserManager.isEnabledMultiline()\"] = ");
            out.print(userManagerEnabledMultiline);
            out.write(";\r\nvariables[\"UserManager.ARS_TYPE_B\"] = ");
            out.print(userManagerARS_TYPE_B);
            out.write(";\r\nvariables[\"UserManager.ARS_TYPE_C\"] = ");
            out.print(userManagerARS_TYPE_C);
            out.write(";\r\nvariables[\"UserManager.ARS_TYPE_D\"] = ");
            out.print(userManagerARS_TYPE_D);
            out.write(";\r\nvariables[\"UserManager.isPALEnabled()\"] = ");
            out.print(userManagerPALEnabled);
            out.write(";\r\nvariables[\"UserManager.JSCRIPT\"] = ");
            out.print(userManagerJSCRIPT);
            out.write(";\r\nvariables[\"UserManager.hasExpireDate()\"] = ");
            out.print(bUMExpired);
            out.write(";\r\nvariables[\"UserManager.getDaysLeft()\"] = ");
            // lUMDays is a long printed as a bare number, and hasExpireDate is written just before
            // it, so client code can check whether an expiry date exists before using the day
            // count.
            out.print(lUMDays);
            out.write(";\r\nvariables[\"UserManager.WEBRTC\"] = ");
            out.print(userManagerWEBRTC);
            out.write(";\r\nvariables[\"SipAdminBase.isPnEnabled()\"] = ");
            out.print(com.galvetix.sipadmin.SipAdminBase.isPnEnabled());
            out.write(";\r\nvariables[\"SipAdminBase.isOfEnabled()\"] = ");
            out.print(com.galvetix.sipadmin.SipAdminBase.isOfEnabled());
            out.write(";\r\nvariables[\"SipAdminBase.isSecurityEdition()\"] = ");
            out.print(com.galvetix.sipadmin.SipAdminBase.isSecurityEdition());
            out.write(";\r\nvariables[\"SipAdminBase.isAdvanced()\"] = ");
            out.print(com.galvetix.sipadmin.SipAdminBase.isAdvanced());
            out.write(";\r\nvariables[\"PbxAdminBase.CRT\"] = ");
            out.print(pbxAdminBaseCRT==null ? "null" : "\""+ com.galvetix.util.HtmlUtil.escapeDq( pbxAdminBaseCRT ) + "\"");
            out.write(";\r\nvariables[\"PbxAdminBase.getUserManagerModelName()\"] = ");
            out.print(userManagerModelName==null ? "null" : "\""+ com.galvetix.util.HtmlUtil.escapeDq( userManagerModelName ) + "\"");
            out.write(";\r\nvariables[\"showCopyRight()\"] = ");
            out.print(bCopy);
            out.write(";\r\nvariables[\"showWiki()\"] = ");
            out.print(bWiki);
            out.write(";\r\nvariables[\"PbxAdminBase.WST\"] = ");
            out.print(WST==null ? "null" : "\""+ com.galvetix.util.HtmlUtil.escapeDq( WST ) + "\"");
            out.write(";\r\nvariables[\"logopath\"] =  ");
            out.print(logopath==null ? "null" : "\""+ com.galvetix.util.HtmlUtil.escapeDq( logopath ) + "\"");
            // show_statusbar is always false on this page, whatever the role flags say; the
            // expression after // is a JavaScript comment and is never evaluated.
            out.write(";\r\nvariables[\"show_statusbar\"] = false;// variables[\"isPbxSA\"] || variables[\"isTenantAdmin\"];\r\n");
            out.write("\r\n");
 } 
            out.write("\r\n\r\n\t\t\t");

	// The process tenant and process user are attached to variables as _prtenant and _pruser only
	// when non-null. With no tenant, the key is missing rather than set to null.
	String href = eb12.getProcessTenant();
	if (href != null) {

            out.write("\r\n\t\t\tvariables._prtenant = \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(href));
            out.write("\";\r\n\t\t\t");
 } 
            out.write("\r\n\t\t\t");
 
	href = eb12.getProcessUser();
	if (href != null) { 

            out.write("\r\n\t\t\tvariables._pruser = \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(href));
            out.write("\";\r\n\t\t\t");
 } 
            // Builds the page controller from variables and then calls every callback registered
            // with addOnBeforeDisplay in registration order, passing the Dojo Deferred
            // constructor. Only return values that are truthy are collected as deferreds to wait
            // on.
            out.write("\r\n\t\t\t\r\n\t\t\t_CONTENT_PAGE = new PbxContentPage(variables);\r\n\r\n\t\t\tvar funclen = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.length;\r\n\t\t\tvar deferreds = [];\r\n\t\t\tfor( var i = 0; i ");
            // With no deferreds, the body is shown at once. Otherwise remain starts at the count
            // and each successful resolution lowers it by one; with three deferreds, the third one
            // to resolve brings it to 0 and shows the body. The then calls have no error handler,
            // so a rejected deferred never lowers the count and the body stays hidden.
            out.write("< funclen; i++ ){\r\n\t\t\t\tvar deferred = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS[i](DojoDeferred);\r\n\t\t\t\tif( deferred ){\r\n\t\t\t\t\tdeferreds.push( deferred );\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\tvar deferredCount = deferreds.length;\r\n\r\n\t\t\tif( deferredCount == 0 ){\r\n\t\t\t\t_showDocumentBody();\r\n\t\t\t}\r\n\t\t\telse{\r\n\t\t\t\tvar remain = deferredCount;\r\n\t\t\t\tfor( var i = 0; i ");
            // The main require waits for the DOM and for Dojo's ready queue. When PARSE_ON_LOAD is
            // true it parses the declarative widgets first and calls _onReadyTop through always,
            // so a failed parse still leads to _onReadyTop. DOJO_COOKIE is assigned here, before
            // any set*OpenPage call can use it.
            out.write("< deferredCount; i++ ){\r\n\t\t\t\t\tdeferreds[i].then(\r\n\t\t\t\t\t\tfunction( _ ){\r\n\t\t\t\t\t\t\tremain--;\r\n\t\t\t\t\t\t\tif( remain === 0 ){\r\n\t\t\t\t\t\t\t\t_showDocumentBody();\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t}\r\n\r\n\r\n\t\t}\r\n\r\n\r\n\t\tfunction _showDocumentBody(){\r\n\t\t\trequire( [\"dojo/ready\"],\r\n\t\t\t\tfunction( Ready ){\r\n\t\t\t\t\tReady(\r\n\t\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\t\t_CONTENT_PAGE.onShowDocumentBody();\r\n\t\t\t\t\t\t\tdocument.body.style.display =\"block\";\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t}\r\n\r\n\r\n\t\tPARSE_ON_LOAD =true;\r\n\t\tDOJO_COOKIE = null;\r\n        require( [\"dojo/Deferred\",\"dojo/cookie\", \"dojo/parser\",\"dojo/ready\", \"PbxAdmin/PbxContentPage\", \"dojo/domReady!\",\"dijit/form/Form\", \"dijit/form/TextBox\", \"dijit/form/CheckBox\",\"dijit/form/Select\",\"dijit/form/MultiSelect\", \"dijit/form/SimpleTextarea\",\"dijit/form/RadioButton\"],\r\n\t\t\tfunction( DojoDeferred, DojoCookie, Parser, Ready,  PbxContentPage, domReady ){\r\n\t\t\t\tDOJO_COOKIE = DojoCookie;\r\n\r\n\t\t\t\tReady(\r\n\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\tif( PARSE_ON_LOAD === true ){\r\n\t\t\t\t\t\t\tParser.parse().always( function(){ _onReadyTop(PbxContentPage, DojoDeferred); } );\r\n");
            // These helpers forward to _CONTENT_PAGE, which stays null until _onReadyTop runs, so
            // they are only usable after start-up. go_u builds "bean=" + s + "&etype=user&user=" +
            // user with no encoding; for example, go_u("X", "101") opens
            // "bean=X&etype=user&user=101" in the same window. trim strips leading and trailing
            // spaces only, not tabs or newlines.
            out.write("\t\t\t\t\t\t}\r\n\t\t\t\t\t\telse{\r\n\t\t\t\t\t\t\t_onReadyTop(PbxContentPage, DojoDeferred );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t\t\t);\r\n\r\n\r\n\r\n\t\t\t}\r\n        );\r\n\t\t\r\n\t\t\r\n\r\n        function go( s, openTarget  ){\r\n\t\t\t\t_CONTENT_PAGE.go( s, openTarget );\r\n        }\r\n\t\t\r\n        function go_u( s, user ){\r\n\t\t\tvar url = \"bean=\" + s  + \"&etype=user&user=\" + user;\r\n\t\t\t_CONTENT_PAGE.go( url, \"_self\");\r\n        }\r\n\r\n\t\tfunction submitForm(f){\r\n\t\t\t_CONTENT_PAGE.submitForm(f);\r\n\t\t}\r\n\t\t\r\n\t\tfunction windowOpen( url, name, features ){\r\n\t\t\t_CONTENT_PAGE.windowOpen( url, name, features );\r\n\t\t}\r\n\r\n\t\tfunction toGateUrl( queryOrGateUrl ){\r\n\t\t\treturn _CONTENT_PAGE.toGateUrl( queryOrGateUrl );\r\n\t\t}\r\n\r\n\t\tfunction addCommonParamsToString( s ){\r\n\t\t\treturn _CONTENT_PAGE.addCommonParamsToString( s );\r\n\t\t}\r\n\t\t\r\n\t\tfunction setCommonParamsToMap( oMap ){\r\n\t\t\t_CONTENT_PAGE.setCommonParamsToMap( oMap );\r\n\t\t}\r\n\r\n\r\n\tfunction trim(s) {\r\n\t\t\twhile (s.substring(0,1) == ' ') {\r\n\t\t\t\ts = s.substring(1,s.length);\r\n\t\t\t}\r\n\t\t\twhile (s.substring(s.length-1,s.length) == ' ') {\r\n\t\t\t\ts = s.substring(0,s.length-1);\r\n");
            // Each setter stores the bean string in a cookie that lasts 90 days. The name joins a
            // role prefix with _cookie_suffix, so administrator, tenant, user and extension pages
            // are remembered separately.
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
            out.write("\r\n");
// eb3 is the same request bean again, cast to PbxAdminBase. It drives the user and tenant side
// menus, and it is also handed to the PBX menu code as the _jsp_pbx_bean attribute.
com.galvetix.pbxadmin.PbxAdminBase eb3 = (com.galvetix.pbxadmin.PbxAdminBase)com.galvetix.web.Bean.getBean(request, response);

// topmenu is compared against fixed names such as "pbx_user_info" to compute each menu item's
// selected flag, so exactly one item matching the current menu name is shown as selected.
String topmenu = eb3.getMenu(1);
eb3.getMenu(2);
String currentUser = eb3.getUser();
String tenant = eb3.getProcessTenant();

            out.write("\r\n");
            out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
            // webphone checks for WebRTC support only to show an alert; the request that follows
            // runs either way. It asks gate whether the user may use the web phone. A response of
            // exactly "true" opens the phone in a small popup window; any other response, or a
            // request error, navigates to the web phone settings page for the current user.
            out.write("<!--    \r\n\r\n\tfunction webphone(){\r\n\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n\t        // WebRTC enabled\r\n\t    }else{\r\n\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n\t    }\t\r\n\t\trequire(\r\n\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\t\tfunction( Registry, XHR ){\r\n\t\t\t\t\tvar query = \"bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=");
            out.print(currentUser==null ? null : com.galvetix.util.HtmlUtil.escapeDq( currentUser ));
            out.write("\";\r\n\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n\t\t\t\t\t).then(\r\n\t\t\t\t\t\tfunction( ret ){\r\n\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n\t\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', \"");
            out.print(currentUser==null ? null : com.galvetix.util.HtmlUtil.escapeDq( currentUser ));
            out.write("\" );\t\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t,\r\n\t\t\t\t\t\tfunction(err){\r\n\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', \"");
            out.print(currentUser==null ? null : com.galvetix.util.HtmlUtil.escapeDq( currentUser ));
            // addSidemenuCategoryItem appends one entry to the given array. When menuId is missing
            // or empty, the link doubles as the id. The content is the already-escaped label
            // written by the server.
            out.write("\" );\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t);\r\n\t}\r\n\r\n\r\n\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n\t\tif( !menuId ){\r\n\t\t\tmenuId = link;\r\n\t\t}\r\n\t\tvar item ={\r\n\t\t\tmenu_id : menuId,\r\n\t\t\tcontent : content,\r\n\t\t\tlink : link,\r\n\t\t\tselected : selected\r\n\t\t};\r\n\t\tar.push( item );\r\n\t}\r\n\t\r\n\t\t\r\n\t");
	// pbxProp supplies the usermenu.* and menu.* switches. Every getProperty below has a default,
	// so a missing key behaves like that default.
	java.util.Properties pbxProp = com.galvetix.pbxadmin.PbxAdminBase.getPbxProperties(); 
 // A user category is built when there is a current user. Without one, an empty user category is
 // still added when tenancy is off or the bean reports a tenant. Otherwise no user category is
 // added at all.
 if( currentUser != null ) { 
            out.write("\r\n\t\t var itemsUser = [];\r\n\t\t");
 
	if(eb3.hasUserMenu()) {
		// Both values are URL-encoded before being joined into the query appended to each user
		// link. For user 101 and no tenant, t_tenantUserQuery is "&user=101"; with a tenant, it
		// also gets "&_prtenant=" and the encoded tenant.
		String eu = com.galvetix.util.NetUtil.encodeURLParam(currentUser, "UTF-8");
		String et = tenant == null ? "" : "&_prtenant=" + com.galvetix.util.NetUtil.encodeURLParam(tenant, "UTF-8");
                String t_tenantUserQuery = "&user=" + eu + et;
          

            out.write("\r\n\t\t\t\tvar t_tenantUserQuery = \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(t_tenantUserQuery));
            out.write("\";\r\n\t\t\t\t");
 // An administrator always gets this item. A non-administrator gets it only while usermenu.user is
 // "0", and a missing key defaults to "0". Setting the key to "1" therefore hides the item for
 // ordinary users only. The items below follow the same rule with their own keys.
 if(eb3.bAdmin || "0".equals( pbxProp.getProperty("usermenu.user", "0")) ) { 
            out.write("\r\n\t\t      \t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(eb3.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_USER")));
            out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
            out.print( "pbx_user_info".equals(topmenu) );
            out.write(");\r\n\t\t\t\t");
} 
            out.write("\r\n\t\t\t\t");
 if(eb3.bAdmin || "0".equals( pbxProp.getProperty("usermenu.phones", "0")) ) { 
            out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(eb3.getMessage("jsp.pbxadmin.web.PbxPhones.TITLE")));
            out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
            out.print( "pbx_user_phone".equals(topmenu) );
            out.write(");\r\n\t\t\t\t");
} 
            out.write("\r\n\t\t\t\t");
 if(eb3.bAdmin || "0".equals( pbxProp.getProperty("usermenu.inbound", "0")) ) { 
            out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(eb3.getMessage("jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND")));
            out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
            out.print("pbx_user_inbound".equals(topmenu));
            out.write(");\r\n\t\t\t\t");
} 
            out.write("\r\n\t\t\t\t");
 if(eb3.bAdmin || "0".equals( pbxProp.getProperty("usermenu.voicemail", "0")) ) { 
            out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq( eb3.getMessage("jsp.pbxadmin.web.PbxMessages.TITLE") ));
            out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
            out.print("pbx_user_voicemail".equals(topmenu));
            out.write(");\r\n\t\t\t\t");
} 
            out.write("\r\n\t\t\t\t");
 // The call-status item is offered only to non-administrators. Inside this branch bAdmin is false,
 // so only the usermenu.callstatus switch decides.
 if(!eb3.bAdmin ) { 
            out.write("\r\n\t\t\t\t\t");
 if( eb3.bAdmin || "0".equals( pbxProp.getProperty("usermenu.callstatus", "0")) ) { 
            out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(eb3.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")));
            out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
            out.print("pbx_user_callstatus".equals(topmenu));
            out.write(");\r\n\t\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t");
 if( eb3.bAdmin || "0".equals( pbxProp.getProperty("usermenu.logs", "0")) ) { 
            out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(eb3.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")));
            out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
            out.print("pbx_user_log".equals(topmenu));
            out.write(");\r\n\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t");
 if(!eb3.bAdmin ) { 
            out.write("\r\n\t\t\t\t\t");
 // Because && binds tighter than ||, this reads bAdmin || (usermenu.notes is "0" && menu.notes is
 // "0"). Inside the non-administrator branch bAdmin is false, so both keys must be "0" (or
 // missing); either set to "1" hides the notes item.
 if(eb3.bAdmin || ( "0".equals( pbxProp.getProperty("usermenu.notes", "0")) ) && "0".equals( pbxProp.getProperty("menu.notes", "0")) ) { 
            out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(eb3.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")) );
            out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
            out.print( "pbx_note".equals(topmenu) );
            out.write(" );\r\n\t\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t");
 if( eb3.bAdmin || "0".equals( pbxProp.getProperty("usermenu.account", "0")) ) { 
            out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(eb3.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")));
            out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
            out.print("pbx_user_account".equals(topmenu));
            out.write(" );\t\t\t\t\r\n\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t");
 // The web phone item needs three things: the encoded current user equals the session user, the
 // session's user manager has tnt_webphone set, and WSS is enabled. The browser adds the item only
 // over https:, and its link is the webphone function itself rather than a URL string.
 if( eu.equals( eb3.getSessionUser())) { 
UserManager um = eb3.getSessionUserManager();
                  if( um != null && um.tnt_webphone && com.galvetix.sipadmin.SipAdminBase.isWssEnabled() ) { 
            out.write("\r\n\t\t\t\t\tif( location.protocol == \"https:\" ){\r\n\t\t\t\t\t\taddSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n\t\t\t\t\t}\t\r\n\t\t\t\t");
} 
} 
            out.write("\r\n\t\t\t\t");

	} else {

            out.write("\r\n\t\t\t\t");
 // Without a user menu, the only possible item is the account entry, which runs refreshPage
 // instead of opening a bean page. It is still governed by usermenu.account.
 if( eb3.bAdmin || "0".equals( pbxProp.getProperty("usermenu.account", "0")) ) { 
            out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(eb3.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")));
            out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
            out.print("pbx_user_account".equals(topmenu));
            out.write(");\r\n\t\t\t\t");
} 
            out.write("\r\n\t\t\t");

	}

            // The user category is pushed into _SIDEMENU_CATEGORIES only after all its items are
            // collected, so the order of the categories in that array follows the order of these
            // script blocks.
            out.write("\r\n\t\t\tvar userCategory_PbxTop = {};\r\n\t\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\t\tuserCategory_PbxTop.title = \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(eb3.getMessage("jsp.pbxadmin.web.PbxFrame.USER")));
            out.write("\";\r\n\t\t\tuserCategory_PbxTop.items = itemsUser;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
 } else if( !com.galvetix.pbx.common.UserManager.TNT || eb3.isTenant()){ 
            // An empty user category keeps the "usermenu" heading present even when there is no
            // current user to list items for.
            out.write(" \r\n\t\tvar userCategory_PbxTop = {};\r\n\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\tuserCategory_PbxTop.title = \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(eb3.getMessage("jsp.pbxadmin.web.PbxFrame.USER")));
            out.write("\";\r\n\t\tuserCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
 } 
            out.write("\r\n\t\r\n\t\r\n\t\r\n\t\r\n\t");
            out.write("\r\n\r\n\t\r\n\t");
 // The full tenant menu needs administrator rights, a tenant context and tenancy turned on. A
 // tenancy-enabled administrator without a tenant gets an empty tenant category instead, and
 // single-tenant setups get neither.
 if(eb3.bAdmin && eb3.isTenant() && com.galvetix.pbx.common.UserManager.TNT){ 
// tenant is encoded into "&_prtenant=", which is appended to every tenant menu link so each bean
// page opens for the tenant being processed.
String et = "&_prtenant=" + com.galvetix.util.NetUtil.encodeURLParam(tenant, "UTF-8");
                String t_tenantQuery = et;
                if( eb3.isSA() ){}
            out.write("\r\n\t\t\tvar t_tenantQuery = \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(t_tenantQuery));
            out.write("\";\r\n\t\t\tvar itemsTenant = [];\r\n     \t\taddSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(eb3.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE")));
            out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", ");
            out.print("pbx_extension".equals(topmenu));
            out.write(");\r\n\t\t\t");
 // A system administrator always sees DID routing. Other tenant administrators see it only while
 // menu.did is "0" or missing.
 if ( eb3.isSA() || "0".equals( pbxProp.getProperty("menu.did", "0")) ) { 
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(eb3.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE")));
            out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", ");
            out.print("pbx_did".equals(topmenu));
            out.write(");\r\n\t\t\t");
} 
            out.write("\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(eb3.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE")));
            out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", ");
            out.print("pbx_prompt".equals(topmenu));
            out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(eb3.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")));
            out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", ");
            out.print("pbx_admin_callstatus".equals(topmenu));
            out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(eb3.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")));
            out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", ");
            out.print("pbx_admin_log".equals(topmenu));
            out.write(");\r\n\t\t\t");
 if ( eb3.isSA() || "0".equals( pbxProp.getProperty("menu.notes", "0")) ) { 
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(eb3.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")) );
            out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", ");
            out.print( "pbx_note".equals(topmenu) );
            out.write(");\r\n\t\t\t");
 } 
            out.write("\r\n\t\t\t");
 // The tenant options item has no property switch; only a system administrator gets it.
 if ( eb3.isSA() ) { 
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(eb3.getMessage("jsp.pbxadmin.web.PbxOption.TITLE")) );
            out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", ");
            out.print( "pbx_tenant_options".equals(topmenu) );
            out.write(");\r\n\t\t\t");
 } 
            out.write("\r\n\t\t\t\r\n\t\t\tvar tenantCategory_PbxTop = {};\r\n\t\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\t\ttenantCategory_PbxTop.title = \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(eb3.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")));
            out.write("\";\r\n\t\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\t\ttenantCategory_PbxTop.items = itemsTenant;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t");
 } else if (com.galvetix.pbx.common.UserManager.TNT &&  eb3.bAdmin ){ 
            out.write("\r\n\t\tvar tenantCategory_PbxTop = {};\r\n\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\ttenantCategory_PbxTop.title = \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(eb3.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")));
            out.write("\";\r\n\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\ttenantCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t");
 } 
            out.write("\r\n\t\r\n\t");
            out.write("\r\n\t\r\n\t\r\n\t");
 // Single-tenant administrators get the "sa_single" PBX menu. The multi-tenant block further down
 // requires TNT, so at most one of the two menu blocks runs for a request.
 if ( eb3.bAdmin && !com.galvetix.pbx.common.UserManager.TNT ){ 
            out.write("\r\n\t\t\t");

				// These attributes are the inputs read by the PBX menu code that follows. They
				// must be set first, because that code reads them back from the request rather
				// than from local variables.
				request.setAttribute( "_jsp_topmenu", topmenu );
				request.setAttribute( "_jsp_t_user", currentUser );
				request.setAttribute( "_jsp_t_tenant", tenant );
				request.setAttribute( "_jsp_pbx_bean", eb3 );
				request.setAttribute( "_jsp_pbx_menu", "sa_single" );

			
            out.write("\t\t\r\n\t\t");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
	// PbxTopMenu.jsp
	String pbxMenuType = (String)request.getAttribute( "_jsp_pbx_menu" );
	// menuBean is the request bean once more; it is passed to isSA and getMessage so that role
	// checks and message lookups use the caller's context.
	com.galvetix.web.Bean menuBean = com.galvetix.web.Bean.getBean(request, response);
	// A missing tenant attribute becomes an empty string, so the tenant-length checks in the
	// multi-tenant branch never meet null.
	String menuTopmenu = (String)request.getAttribute( "_jsp_topmenu" );
	String menuTenant = (String)request.getAttribute( "_jsp_t_tenant" );
	if( menuTenant == null ){
		menuTenant = "";
	}
	// The menu relies on the bean stored under _jsp_pbx_bean being a PbxBean. If that cast fails,
	// the exception goes to the page's catch block.
	com.galvetix.sipadmin.PbxBean menuPbxBean = (com.galvetix.sipadmin.PbxBean)request.getAttribute( "_jsp_pbx_bean" );
	java.util.Properties menuPbxProp = menuPbxBean.getPbxProp();
            out.write("\r\n\r\n        ");
 // _jsp_pbx_menu was set to "sa_single" just above, so this branch produces the single-PBX menu
 // and the sa_mt branch writes nothing.
 if( "sa_single".equals( pbxMenuType ) ){ 
            out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", menuBean)));
            out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", menuBean)));
            out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
            out.print("pbx_extension".equals(menuTopmenu));
            out.write(" );\r\n\t\t\t\t");
 // For menu.prompt the default is "1", so a non-system administrator sees prompts only when the
 // key is set to "0" explicitly. menu.ars and menu.ivr behave the same way, while menu.did and
 // menu.notes default to "0", which shows their items.
 if ( menuPbxBean.isSA(menuBean) || "0".equals( menuPbxProp.getProperty("menu.prompt", "1")) ) { 
            out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
            out.print("pbx_prompt".equals(menuTopmenu));
            out.write(" );\r\n\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t");
 if ( menuPbxBean.isSA(menuBean) || "0".equals( menuPbxProp.getProperty("menu.ars", "1")) ) { 
            out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
            out.print("pbx_ars".equals(menuTopmenu));
            out.write(" );\r\n\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t");
 if ( menuPbxBean.isSA(menuBean) || "0".equals( menuPbxProp.getProperty("menu.did", "0")) ) { 
            out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
            out.print("pbx_did".equals(menuTopmenu));
            out.write(" );\r\n\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
            out.print("pbx_admin_callstatus".equals(menuTopmenu));
            out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
            out.print("pbx_admin_log".equals(menuTopmenu));
            out.write(" );\r\n\t\t\t\t");
 if ( menuPbxBean.isSA(menuBean) || "0".equals( menuPbxProp.getProperty("menu.notes", "0")) ) { 
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
            out.print("pbx_note".equals(menuTopmenu));
            out.write(" );\r\n\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t");
 // The IVR item needs both enabledIVR and either system administrator rights or menu.ivr set to
 // "0".
 if ( menuPbxBean.enabledIVR() ) { 
            out.write("\t\t\t\r\n\t\t\t\t\t");
 if ( menuPbxBean.isSA(menuBean) || "0".equals( menuPbxProp.getProperty("menu.ivr", "1")) ) { 
            out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
            out.print("pbx_ivr".equals(menuTopmenu));
            out.write(" );\r\n\t\t\t\t\t");
 } 
            out.write("\t\t\t\r\n\t\t\t\t");
 } 
            out.write("\t\t\t\r\n\t\t\t\t");
 // The PBX options item is reserved for system administrators in the single-tenant menu.
 if ( menuPbxBean.isSA(menuBean) ) { 
            out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
            out.print("pbx_options".equals(menuTopmenu));
            out.write(" );\r\n\t\t\t\t");
 } 
 } else if( "sa_mt".equals( pbxMenuType ) ){ 
            // The multi-tenant system administrator menu has no property switches: tenants,
            // prompts, routes and notes always appear, and the IVR item appears whenever
            // enabledIVR is true.
            out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", menuBean)));
            out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
            out.print("pbx_tenants".equals(menuTopmenu));
            out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
            // Prompts are shown as selected only when no tenant is being processed. For topmenu
            // "pbx_prompt" with tenant "t1", the length check fails, so this server-wide entry is
            // not highlighted.
            out.print("pbx_prompt".equals(menuTopmenu) && menuTenant.length() == 0);
            out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
            out.print("pbx_ars".equals(menuTopmenu));
            out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
            out.print("pbx_note".equals(menuTopmenu) && menuTenant.length() == 0);
            out.write(");\r\n\t\t\t");
 if ( menuPbxBean.enabledIVR() ) { 
            out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
            out.print("pbx_ivr".equals(menuTopmenu));
            out.write(");\r\n\t\t\t");
 } 
            out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
            out.print("pbx_options".equals(menuTopmenu));
            out.write(");\r\n\t");
 } 
            out.write("\r\n\r\n");
            out.write("\r\n\t");
 } 
            out.write("\r\n");
 // A system administrator with tenancy on gets the "sa_mt" PBX menu. The single-tenant block above
 // requires !TNT, so the two never both run.
 if ( eb3.isSA() && com.galvetix.pbx.common.UserManager.TNT ){ 
            out.write("\r\n\t\t\t");

				// The same attribute keys are overwritten here with this context's values, and
				// _jsp_pbx_menu becomes "sa_mt". The menu code that follows reads that value to
				// pick its branch.
				request.setAttribute( "_jsp_topmenu", topmenu );
				request.setAttribute( "_jsp_t_user", currentUser );
				request.setAttribute( "_jsp_t_tenant", tenant );
				request.setAttribute( "_jsp_pbx_bean", eb3 );
				request.setAttribute( "_jsp_pbx_menu", "sa_mt" );

			
            out.write("\t\t\r\n\t\t");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
	// PbxTopMenu.jsp
	String pbxMenuType = (String)request.getAttribute( "_jsp_pbx_menu" );
	// This repeats the PBX menu code. Because _jsp_pbx_menu is "sa_mt" here, the sa_single branch
	// writes nothing and only the multi-tenant branch produces output.
	com.galvetix.web.Bean menuBean = com.galvetix.web.Bean.getBean(request, response);
	String menuTopmenu = (String)request.getAttribute( "_jsp_topmenu" );
	String menuTenant = (String)request.getAttribute( "_jsp_t_tenant" );
	if( menuTenant == null ){
		menuTenant = "";
	}
	com.galvetix.sipadmin.PbxBean menuPbxBean = (com.galvetix.sipadmin.PbxBean)request.getAttribute( "_jsp_pbx_bean" );
	java.util.Properties menuPbxProp = menuPbxBean.getPbxProp();
            out.write("\r\n\r\n        ");
 if( "sa_single".equals( pbxMenuType ) ){ 
            out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", menuBean)));
            out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", menuBean)));
            out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
            out.print("pbx_extension".equals(menuTopmenu));
            out.write(" );\r\n\t\t\t\t");
 if ( menuPbxBean.isSA(menuBean) || "0".equals( menuPbxProp.getProperty("menu.prompt", "1")) ) { 
            out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
            out.print("pbx_prompt".equals(menuTopmenu));
            out.write(" );\r\n\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t");
 if ( menuPbxBean.isSA(menuBean) || "0".equals( menuPbxProp.getProperty("menu.ars", "1")) ) { 
            out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
            out.print("pbx_ars".equals(menuTopmenu));
            out.write(" );\r\n\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t");
 if ( menuPbxBean.isSA(menuBean) || "0".equals( menuPbxProp.getProperty("menu.did", "0")) ) { 
            out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
            out.print("pbx_did".equals(menuTopmenu));
            out.write(" );\r\n\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
            out.print("pbx_admin_callstatus".equals(menuTopmenu));
            out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
            out.print("pbx_admin_log".equals(menuTopmenu));
            out.write(" );\r\n\t\t\t\t");
 if ( menuPbxBean.isSA(menuBean) || "0".equals( menuPbxProp.getProperty("menu.notes", "0")) ) { 
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
            out.print("pbx_note".equals(menuTopmenu));
            out.write(" );\r\n\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t");
 if ( menuPbxBean.enabledIVR() ) { 
            out.write("\t\t\t\r\n\t\t\t\t\t");
 if ( menuPbxBean.isSA(menuBean) || "0".equals( menuPbxProp.getProperty("menu.ivr", "1")) ) { 
            out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
            out.print("pbx_ivr".equals(menuTopmenu));
            out.write(" );\r\n\t\t\t\t\t");
 } 
            out.write("\t\t\t\r\n\t\t\t\t");
 } 
            out.write("\t\t\t\r\n\t\t\t\t");
 if ( menuPbxBean.isSA(menuBean) ) { 
            out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
            out.print("pbx_options".equals(menuTopmenu));
            out.write(" );\r\n\t\t\t\t");
 } 
 } else if( "sa_mt".equals( pbxMenuType ) ){ 
            out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", menuBean)));
            out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
            out.print("pbx_tenants".equals(menuTopmenu));
            out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
            out.print("pbx_prompt".equals(menuTopmenu) && menuTenant.length() == 0);
            out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
            out.print("pbx_ars".equals(menuTopmenu));
            out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
            out.print("pbx_note".equals(menuTopmenu) && menuTenant.length() == 0);
            out.write(");\r\n\t\t\t");
 if ( menuPbxBean.enabledIVR() ) { 
            out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
            out.print("pbx_ivr".equals(menuTopmenu));
            out.write(");\r\n\t\t\t");
 } 
            out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", menuBean)));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
            out.print("pbx_options".equals(menuTopmenu));
            out.write(");\r\n\t");
 } 
            out.write("\r\n\r\n");
            out.write("\r\n\t");
 } 
            out.write("\r\n\t\r\n\t");
            out.write("\r\n\t\r\n\t");
            out.write("\r\n\r\n\t");
 // && binds tighter than ||, so the SIP menus appear for any system administrator, or for an
 // administrator when tenancy is off.
 if(eb3.isSA() || eb3.bAdmin && !com.galvetix.pbx.common.UserManager.TNT){ 
            out.write("\r\n\t\t   ");

				// These attributes feed the SIP menu code below. The login value is always "sa"
				// here, and _jsp_sip_advanced carries ADVANCED_SIPSV as the string "true" or
				// "false" so that it can be compared as text.
				request.setAttribute( "_jsp_sip_menu", topmenu ); 
				request.setAttribute( "_jsp_sip_login", "sa" ); 
				request.setAttribute( "_jsp_sip_pbx", "true" ); 
				request.setAttribute( "_jsp_sip_advanced", String.valueOf( com.galvetix.pbx.common.UserManager.ADVANCED_SIPSV ) ); 

			
            out.write(" \r\n\t\t   ");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
	// SipTopMenu.jsp
	String sipMenu = (String)request.getAttribute( "_jsp_sip_menu" );
	// All SIP menu inputs come back from request attributes. _jsp_pbx_bean may hold the bean left
	// by whichever PBX menu block ran, or nothing at all if neither ran.
	String sipLogin = (String)request.getAttribute( "_jsp_sip_login" );
	String sipAdvanced = (String)request.getAttribute( "_jsp_sip_advanced" );
	String sipPbx = (String)request.getAttribute( "_jsp_sip_pbx" );
	String sipDomain = (String)request.getAttribute( "_jsp_sip_domain" );
	com.galvetix.web.Bean sipMenuBean = com.galvetix.web.Bean.getBean(request, response);
	com.galvetix.sipadmin.PbxBean sipPbxBean = (com.galvetix.sipadmin.PbxBean)request.getAttribute( "_jsp_pbx_bean" );
	// Each hide flag starts false, so with no PBX bean in the request every SIP, system and
	// maintenance category is built.
	boolean hideSipServerMenu = false;
	boolean hideSystemMenu = false;
	boolean hideMaintenanceMenu = false;
	// a PBX administrator who is not the system administrator sees none of these menus
	if( sipPbxBean != null && !sipPbxBean.isSA( sipMenuBean ) ){
		hideSipServerMenu = true;
		hideSystemMenu = true;
		hideMaintenanceMenu = true;
	}
	// Any login value other than "domain" builds the server-wide categories. The "domain" value
	// builds only a domain category whose links carry _prdomain.
	if( !"domain".equals( sipLogin ) ){
		if( !hideSipServerMenu ){
            out.write("\r\n\t\t\tvar itemsSipserver = [];\r\n\t\t\tvar mSipServer = {\r\n\t\t\t\tcategory_id : \"sipservermenu\",\r\n\t\t\t\ttitle : \"SIP SERVER\",\r\n\t\t\t\ttoggleable : false,\r\n\t\t\t\titems : itemsSipserver\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n\t\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
            out.print("sip_registered".equals(sipMenu));
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
            out.print("sip_sessions".equals(sipMenu));
            out.write(");\r\n\t\r\n\t\t\t");
			if( com.galvetix.sipadmin.SipAdminBase.isUseAuthDb() ){
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
            out.print("sip_users".equals(sipMenu));
            out.write(");\r\n\t\t\t");
			}
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
            out.print("sip_dialplan".equals(sipMenu));
            out.write(");\r\n\t\t\t\t\t   \r\n\t\t\t");
			// Aliases are listed for a SIP-only setup, or for a PBX setup when advanced SIP is on.
			// With sipPbx "true" and sipAdvanced "false", the item is left out.
			if( !"true".equals( sipPbx ) || "true".equals( sipAdvanced ) ){
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
            out.print("sip_alias".equals(sipMenu));
            out.write(");\r\n\t\t\t");
			}
            out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
            out.print("sip_log".equals(sipMenu));
            out.write(");\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
            out.print("sip_pn".equals(sipMenu));
            out.write(" );\r\n\t\t\t");
			// The Domains item is left out whenever the SIP server runs as part of the PBX.
			if( !"true".equals( sipPbx ) ){
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
            out.print("sip_domain".equals(sipMenu));
            out.write(" );\r\n\t\t\t");
			}
            out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
            out.print("sip_conf".equals(sipMenu));
            out.write(");\r\n\t");
		}
            out.write("\r\n\t\t\r\n\t");
		// The PBX variant links its status, redundancy and maintenance items to pbxadmin beans and
		// respects the hide flags. The SIP-only variant links to sipadmin beans and always adds
		// both categories.
		if( "true".equals( sipPbx ) ){
			if( !hideSystemMenu ){
            out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
            out.print("status".equals(sipMenu));
            out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
            out.print("blocklist".equals(sipMenu));
            out.write(");\r\n\t\t\t\t");
				// Provisioning appears only while Provisioning.isEnable reports true; the other
				// system items are unconditional.
				if( com.galvetix.sipadmin.web.Provisioning.isEnable() ){
            out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
            out.print("provisioning".equals(sipMenu));
            out.write("); \r\n\t\t\t    ");
				}
            out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
            out.print("openflow".equals(sipMenu));
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxAutoSync\",  \"Redundancy\", itemsSystemmenu, \"pbxadmin.web.PbxAutoSync@system\",  ");
            out.print("redundancy".equals(sipMenu));
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
            out.print("tools".equals(sipMenu));
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
            out.print("diagnostics".equals(sipMenu));
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
            out.print("sysadmin".equals(sipMenu));
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
            out.print("email".equals(sipMenu));
            out.write(");\r\n\t\t\t\t\r\n\t\t");
			}
            out.write("\r\n\t\t");
			if( !hideMaintenanceMenu ){
            out.write("\t\t\t\t\t\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
            out.print("start_shutdown".equals(sipMenu));
            out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
            out.print("software".equals(sipMenu));
            out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
            out.print("m_settings".equals(sipMenu));
            out.write(" ); \r\n\t\t\t");
			}
		}else{
            // In the SIP-only branch the block-list item is selected for "sip_blocklist", whereas
            // the PBX branch uses "blocklist". Which name the current menu carries decides which
            // item gets highlighted.
            out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerStatus\",  \"Status\", itemsSystemmenu, \"sipadmin.web.ServerStatus@system\",  ");
            out.print("status".equals(sipMenu));
            out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
            out.print("sip_blocklist".equals(sipMenu));
            out.write(");\r\n\t\t\t\t");
			if( com.galvetix.sipadmin.web.Provisioning.isEnable() ){
            out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
            out.print("provisioning".equals(sipMenu));
            out.write("); \r\n\t\t\t    ");
			}
            out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
            out.print("openflow".equals(sipMenu));
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SipAutoSync\",  \"Redundancy\", itemsSystemmenu, \"sipadmin.web.SipAutoSync@system\",  ");
            out.print("redundancy".equals(sipMenu));
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
            out.print("tools".equals(sipMenu));
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
            out.print("diagnostics".equals(sipMenu));
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
            out.print("sysadmin".equals(sipMenu));
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
            out.print("email".equals(sipMenu));
            out.write(");\r\n\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\t//open : false,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerInvoker\",  \"Start/Shutdown\", itemsMaintemenu, \"sipadmin.web.ServerInvoker@maintenance\",  ");
            out.print("start_shutdown".equals(sipMenu));
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Manage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"sipadmin.web.Manage&page=backup@maintenance\",  ");
            out.print("software".equals(sipMenu));
            out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"sipadmin.web.SipSettings\",  \"Settings\", itemsMaintemenu, \"sipadmin.web.SipSettings@maintenance\",  ");
            out.print("m_settings".equals(sipMenu));
            out.write(" );\r\n\t\t");
		}
	}else{
		String processDomain = null;
		com.galvetix.sipadmin.SipAdminBase sipAdmin = (com.galvetix.sipadmin.SipAdminBase)sipMenuBean;
		if( sipAdmin != null ){
			processDomain = sipAdmin.getProcessDomain();
		}
		// A null process domain leaves domainQuery empty. Otherwise the domain is URL-encoded and
		// appended as &_prdomain= to the user and domain links.
		String domainQuery = processDomain == null ? "" : "&_prdomain=" + com.galvetix.util.NetUtil.encodeURLParam(processDomain, "UTF-8");
            out.write("\r\n\t\tvar itemsDomain = [];\r\n\t\tvar mDomain = {\r\n\t\t\tcategory_id : \"domainmenu\",\r\n\t\t\ttitle : \"Domain\",\r\n\t\t\t//\"toggleable\" : true,\r\n\t\t\t\"items\" : itemsDomain\r\n\t\t}\r\n\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
            out.print(domainQuery);
            out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
            out.print("sip_users".equals(sipMenu));
            out.write(");\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
            out.print(domainQuery);
            out.write("\",  \"Domains\", itemsDomain, \"sipadmin.web.DomainEdit@domainmenu\",  ");
            out.print("sip_domain".equals(sipMenu));
            out.write(");\r\n\t\t");
		if( com.galvetix.sipadmin.web.Provisioning.isEnable() ){
            out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsDomain, \"sipadmin.web.ProvisioningDevices@domainmenu\", ");
            out.print("provisioning".equals(sipMenu));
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
            // Registers the only on-before-display callback in this page. The deferred it returns
            // is resolved after the registry is loaded and initPage has run, so _showDocumentBody
            // waits for that and smt2 can use _REGISTRY once the body is visible.
            out.write("<!--\r\n_REGISTRY = null;\r\naddOnBeforeDisplay(\r\n\t\tfunction( DojoDeffered ){\r\n\t\t\tvar defe = new DojoDeffered();\r\n\t\t\trequire(\r\n\t\t\t\t[\"dojo/parser\",\"dojo/ready\",\"dijit/registry\"],\r\n\t\t\t\tfunction( Parser, Ready , Registry){\r\n\t\t\t\t\t_REGISTRY = Registry;\r\n\t\t\t\t\t//setSaOpenPage( '");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(eb.getBeanName()));
            out.write("&page=");
            out.print(com.galvetix.util.HtmlUtil.escapeDq(eb.page));
            // smt2 disables the st2 button through the registry before submitting, so a second
            // click cannot send the form twice. It sets fp2's operation and returns false without
            // submitting when that value is empty. gogo targets form f, which exists only on the
            // restore view.
            out.write("' );\r\n\t\t\t\t\tinitPage();\r\n\t\t\t\t\tdefe.resolve();\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t\treturn defe;\r\n\t\t}\r\n\t);\r\n\r\nfunction gogo( s  ){\r\n\tdocument.f.operation.value = s;\r\n\tsubmitForm( document.f );\r\n}\r\n\r\nfunction smt2( op ){\r\n\tvar w = _REGISTRY.byId(\"st2\");\r\n\tw.set( 'disabled', true );\t\r\n\tdocument.fp2.operation.value = op;\r\n\r\n\tif( document.fp2.operation.value == '' ){\r\n\t\treturn false;\r\n\t}\r\n\r\n\tsubmitForm( document.fp2 );\r\n}\r\n\r\n//-->\r\n");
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
// eb1 is the same request bean again; its getMenu results choose the tab strip written below and
// which tab is active.
com.galvetix.pbxadmin.PbxAdminBase eb1 = (com.galvetix.pbxadmin.PbxAdminBase)com.galvetix.web.Bean.getBean(request, response);

// topMenu selects one tabMenuData layout. subMenu names the active tab passed to setTabMenu, and a
// null subMenu is printed as null.
String topMenu			= eb1.getMenu( 1 );
String subMenu			= eb1.getMenu( 2 );

            out.write("\r\n");
            out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
            // DojoDeferred and DOJO_COOKIE are assigned asynchronously when this require finishes.
            // tabMenuData starts as an empty array, so a menu name that matches none of the cases
            // below still hands setTabMenu a valid, empty list.
            out.write("<!--\r\nDojoDeferred = null;\r\nDOJO_COOKIE = null;\r\nrequire( [\"dojo/Deferred\",\"dojo/cookie\"],\r\n\tfunction( Deferred, DojoCookie ){\r\n\t\tDojoDeferred = Deferred;\r\n\t\tDOJO_COOKIE = DojoCookie;\r\n\t}\r\n);\r\n\r\nvar tabMenuData = [];\r\n//-->\r\n");
            out.write("</script>\r\n\t\t");
 // Each tab entry pairs a label with an id and the bean query opened when the tab is clicked. The
 // nested array holds a single row of tabs.
 if( "pbx_options".equals(topMenu) ) { 
            out.write("\r\n\t\t\t");
            out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [\r\n\t\t\t\t\t\t[\r\n\t\t\t\t\t\t\t{name:\"");
            out.print(eb1.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_SETTINGS"));
            out.write("\",id:\"general\",bean:\"pbxadmin.web.PbxOption\"},\r\n\t\t\t\t\t\t\t{name:\"");
            out.print(eb1.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_USER_ACCESS"));
            out.write("\",id:\"useraccess\",bean:\"pbxadmin.web.PbxOption&page=1\"},\r\n\t\t\t\t\t\t\t{name:\"");
            out.print(eb1.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE"));
            out.write("\",id:\"phonetype\",bean:\"pbxadmin.web.PbxPhoneTypeList\"}\r\n\t\t\t\t\t\t\t");
 // The extra configuration tab is added only when Setting.ADVANCED is true. It is written with a
 // leading comma, so the array stays valid whether or not the tab is present.
 if( com.galvetix.pbx.Setting.ADVANCED ) { 
            out.write("\r\n\t\t\t\t\t\t\t\t,{name:\"");
            out.print(eb1.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_EXCONFIG"));
            out.write("\",id:\"exconfig\",bean:\"pbxadmin.web.PbxExConfig\"}\r\n\t\t\t\t\t\t\t");
}
            out.write("\r\n\r\n\r\n\t\t\t\t\t\t]\r\n\t\t\t\t];\r\n\t\t\t");
            out.write("</script>\r\n\r\n\r\n\t\t");
 } else if( "pbx_extension".equals(topMenu) ) { 
            out.write("\r\n\t\t\t");
            out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
            out.print(eb1.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_USER"));
            out.write("\",id:\"pbx_extension_user\",bean:\"pbxadmin.web.PbxUserList&etype=user\"},\r\n\t\t\t\t\t{name:\"");
            out.print(eb1.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_RINGGROUP"));
            out.write("\",id:\"pbx_extension_ringgroup\",bean:\"pbxadmin.web.PbxUserList&etype=ringgroup\"},\r\n\t\t\t\t\t{name:\"");
            out.print(eb1.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONDITIONAL"));
            out.write("\",id:\"pbx_extension_conditional\",bean:\"pbxadmin.web.PbxUserList&etype=conditional\"},\r\n\t\t\t\t\t{name:\"");
            out.print(eb1.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_IVR"));
            out.write("\",id:\"pbx_extension_ivr\",bean:\"pbxadmin.web.PbxUserList&etype=ivr\"},\r\n\t\t\t\t\t{name:\"");
            out.print(eb1.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONFERENCE"));
            out.write("\",id:\"pbx_extension_conference\",bean:\"pbxadmin.web.PbxUserList&etype=conference\"},\r\n\t\t\t\t\t{name:\"");
            out.print(eb1.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CALLBACK"));
            out.write("\",id:\"pbx_extension_callback\",bean:\"pbxadmin.web.PbxUserList&etype=callback\"}\r\n\t\t\t\t]];\r\n\t\t\t");
            out.write("</script>\r\n\t\t");
 } else if( "redundancy".equals(topMenu) ){ 
            out.write("\r\n\t\t\t");
            out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"Auto Sync\",id:\"autosync\",bean:\"pbxadmin.web.PbxAutoSync\"},\r\n\t\t\t\t{name:\"Mirroring\",id:\"sip_mirroring\",bean:\"sipadmin.web.Redundancy\"},\r\n\t\t\t\t{name:\"Heartbeat\",id:\"sip_heartbeat\",bean:\"sipadmin.web.Heartbeat\"}\r\n\t\t\t]];\r\n\t\t");
            out.write("</script>\r\n\t\t");
 } else if(  "software".equals(topMenu) ){ 
            out.write("\r\n\t\t\t");
            out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"Back Up\",id:\"pbx_backup\",bean:\"pbxadmin.web.PbxManage&page=backup\"},\r\n\t\t\t\t\t{name:\"Restore\",id:\"pbx_restore\",bean:\"pbxadmin.web.PbxManage&page=restore\"}\r\n\t\t\t\t\t");
 // The report tab requires a multi-tenant setup, and software update is hidden on multi-PBX
 // installations. License activation is hidden when isSaxaSmall is true.
 if(eb1.isMT()){ 
            out.write("\r\n\t\t\t\t\t\t,{name:\"Report\",id:\"pbx_report\",bean:\"pbxadmin.web.PbxTenantReport\"}\r\n\t\t\t\t\t");
} 
            out.write("\r\n\t\t\t\t\t");
 if(!eb1.isPbxMultiPbx()){ 
            out.write("\r\n\t\t\t\t\t\t,{name:\"Software Update\",id:\"pbx_update\",bean:\"pbxadmin.web.PbxUpdate\"}\r\n\t\t\t\t\t");
} 
            out.write("\r\n\t\t\t\t\t");
 if( !eb1.isSaxaSmall() ){
            out.write("\r\n\t\t\t\t\t\t,{name:\"Activate License\",id:\"pbx_reactivate\",bean:\"pbxadmin.web.PbxReactivate\"}\r\n\t\t\t\t\t");
} 
            out.write("\r\n\t\t\t\t\t");
 // A missing remote.support key defaults to an empty string, whose length is 0, so the support tab
 // appears only when the property holds a value at least three characters long.
 if( eb1.getPbxProp().getProperty("remote.support", "").length() >= 3 ) { 
            out.write("\r\n\t\t\t\t\t\t,{name:\"Remote Support\",id:\"pbx_support\",bean:\"pbxadmin.web.PbxSupport\"}\r\n\t\t\t\t\t");
} 
            out.write("\r\n\t\t\t\t]];\r\n\t\t\t");
            out.write("</script>\r\n\t\t");
 } else if( com.galvetix.pbx.common.UserManager.JSCRIPT && "pbx_admin_log".equals(topMenu) ){ 
            out.write("\r\n\t\t\t");
            out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
            out.print(eb1.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE"));
            out.write("\",id:\"pbx_admin_log\",bean:\"pbxadmin.web.PbxAdminLog\"},\r\n\t\t\t\t\t{name:\"");
            out.print(eb1.getMessage("jsp.pbxadmin.web.PbxIvrLog.TITLE"));
            out.write("\",id:\"pbx_ivr_log\",bean:\"pbxadmin.web.PbxIvrLog\"}\r\n\t\t\t\t]];\r\n\t\t\t");
            out.write("</script>\r\n\t\t");
 } else if("status".equals(topMenu)) { 
            out.write("\r\n\t\t\t");
            out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"PBX\",id:\"pbx_status\",bean:\"pbxadmin.web.PbxServerStatus\"},\r\n\t\t\t\t{name:\"Media Server\",id:\"ms_status\",bean:\"pbxadmin.web.PbxServerStatus&page=ms\"},\r\n\t\t\t\t{name:\"SIP Server\",id:\"serverstatus\",bean:\"sipadmin.web.ServerStatus\"},\r\n            \t{name:\"System\",id:\"system_status\",bean:\"sipadmin.web.SystemStatus\"}\r\n\t\t\t]];\r\n\t\t");
            out.write("</script>\r\n\t\t ");
} 
            out.write("\r\n\t");
            // This expects the page to be loaded in a frame whose parent defines _FRAME_PAGE with
            // getAdminFrame. Without that parent, the call throws and the rest of this script
            // block does not run.
            out.write("<script type=\"text/javascript\">\r\n\t\twindow.parent._FRAME_PAGE.getAdminFrame().setTabMenu( tabMenuData, \"");
            out.print(subMenu==null ? null : com.galvetix.util.HtmlUtil.escapeDq(subMenu));
            // initPage does nothing on this page. It is still needed, because the
            // on-before-display callback calls it before resolving its deferred.
            out.write("\" );\r\n\t\tfunction initPage(){\r\n\t\t}\r\n\t");
            out.write("</script>");
            out.write("\r\n");
            out.write("<h1 class=\"title section_indent_l\">");
            // Only the page value "backup" gives the backup subtitle; any other value, including
            // "restore", gives the restore subtitle. eb.page must be non-null, because equals is
            // called on it.
            out.print(eb.page.equals("backup") ? eb.getMessage("jsp.pbxadmin.web.PbxManage.SUBTITLE_BACKUP") : eb.getMessage("jsp.pbxadmin.web.PbxManage.SUBTITLE_RESTORE"));
            out.write("</h1>\r\n");
            out.write("<div class=\"section_separator_l\">");
            out.write("</div>\r\n");
            out.write("<div class=\"section_indent_l content_space\">\r\n");
 // eb.message must be non-null. An empty message writes no message box, and a non-empty one is
 // HTML-escaped before output.
 if( eb.message.length() > 0 ){ 
            out.write("<div class=\"message\" >");
            out.print( com.galvetix.util.HtmlUtil.escape( eb.message ));
            out.write("</div>");
} 
            out.write("\r\n\r\n");
 // While the SIP server or the PBX service is active, only the shutdown request message is shown,
 // and neither the backup nor the restore form is written.
 if( com.galvetix.sipadmin.SipAdminBase.isServerActive() || com.galvetix.pbxadmin.web.PbxManage.isServiceActive() ){ 
            out.write("\r\n\t\t");
            out.write("<div>\r\n\t\t");
            out.write("<table>");
            out.write("<tbody>\r\n\t\t");
            out.write("<tr>");
            out.write("<td style=\"height:50px;\">&nbsp;");
            out.write("</td>");
            out.write("</tr>\r\n\t\t");
            out.write("</tbody>");
            out.write("</table>\r\n\t\t");
            out.write("</div>\r\n\t\t");
            out.write("<div style=\"text-align:center;\">\r\n\t\t\t");
            out.print(eb.getMessage("jsp.pbxadmin.web.PbxManage.PLEASE_SHUTDOWN"));
            out.write("\r\n\t\t");
            out.write("</div>\r\n");
 }else{ 

		// The same page test as the subtitle picks the form: "backup" writes the backup form, and
		// any other value writes the restore upload form.
		if( eb.page.equals("backup") ) {

            out.write("\r\n\t\t\t\t\t");
            // fp2 posts to gate. Its operation field starts empty and is filled by smt2. The
            // warned and page values travel back with the request, and the saveVmail checkbox is
            // included only when checked.
            out.write("<form name=\"fp2\" action=\"gate\" method=\"post\" >\r\n\t\t\t\t\t\t");
            out.write("<input type=hidden name=operation value=\"\" >\r\n\t\t\t\t\t\t");
            out.write("<input type=hidden name=bean value=\"pbxadmin.web.PbxManage\" >\r\n\t\t\t\t\t\t");
            out.write("<input type=hidden name=warned value=\"");
            out.print(eb.warned);
            out.write("\" >\r\n\t\t\t\t\t\t");
            out.write("<input type=hidden name=page value=\"");
            out.print(com.galvetix.util.HtmlUtil.escape(eb.page));
            out.write("\" >\r\n\t\t\t\t\t\t");
            out.write("<table width=\"100%\">\r\n\t\t\t\t\t\t\t");
            out.write("<tr>");
            out.write("<td style=\"height:30px;\">&nbsp;");
            out.write("</td>");
            out.write("</tr>\r\n\t\t\t\t\t\t");
            out.write("</table>\r\n\t\t\t\t\t\t");
            out.write("<div style=\"text-align:left;\">");
            out.write("<input data-dojo-type=\"dijit/form/CheckBox\" type=\"checkbox\" name=\"saveVmail\" >&nbsp;");
            out.print(eb.getMessage("jsp.pbxadmin.web.PbxManage.INCLUDE_VOICEMAIL"));
            out.write("</div>\r\n\t\t\t\t\t\t");
            out.write("<div class=\"space_b\">");
            out.write("</div>\r\n\t\t\t\t\t\t");
            out.write("<div style=\"text-align:left;\">");
            out.write("<div class=\"vivid\">");
            // The button id st2 is the one smt2 looks up in the widget registry to disable it;
            // renaming either breaks the disable step.
            out.write("<button data-dojo-type=\"dijit/form/Button\" type=\"button\" id=\"st2\" name=\"st2\" onclick=\"javascript:smt2('backup');\">&nbsp;");
            out.print(eb.getMessage("jsp.pbxadmin.web.PbxManage.BACKUP_BUTTON"));
            out.write("&nbsp;");
            out.write("</button>");
            out.write("</div>");
            out.write("</div>\r\n\t\t\t\t\t");
            out.write("</form>\r\n\r\n");
 }else{

            out.write("\r\n\t\t\t\t\t");
            out.write("<table>");
            out.write("<tbody>\r\n\t\t\t\t\t");
            out.write("<tr>");
            out.write("<td style=\"height:30px;\">&nbsp;");
            out.write("</td>");
            out.write("</tr>\r\n\t\t\t\t\t");
            out.write("</tbody>");
            out.write("</table>\r\n\t\t\t\t\t");
            out.write("<table>");
            out.write("<tbody>");
            out.write("<tr>");
            out.write("<td>\r\n");
 // The restore note is printed only for an evaluation licence whose product name starts with
 // "Galvetix".
 out.print( com.galvetix.pbx.common.UserManager.isEvalVersion() && com.galvetix.pbxadmin.PbxAdminBase.PN.startsWith("Galvetix") ? eb.RESTORE_NOTE() : "" ); 
            out.write("\r\n");
            // The restore form uses multipart encoding so the file chosen in uploadfile is sent
            // with the fixed operation "restore".
            out.write("<form name=f action=\"gate\" method=POST enctype=\"multipart/form-data\" >\r\n");
            out.write("<input type=hidden name=operation value=\"restore\" >\r\n");
            out.write("<input type=hidden name=bean value=\"pbxadmin.web.PbxManage\" >\r\n");
            out.write("<input type=hidden name=page value=\"restore\" >\r\n");
            out.write("<input type=file name=uploadfile class=\"file_m\" >\r\n");
            out.write("<div class=\"vivid\">");
            // The form is submitted only when the user accepts the overwrite warning. submitForm
            // hands the form to _CONTENT_PAGE rather than submitting it directly.
            out.write("<button data-dojo-type=\"dijit/form/Button\" type=\"button\" class=\"button_s\" onclick=\"javascript:if( confirm( '");
            out.print(eb.getMessage("jsp.pbxadmin.web.PbxManage.WARN_OVERWRITTEN"));
            out.write("' ) ){ submitForm( document.f ); }\">");
            out.print(eb.getMessage("jsp.pbxadmin.web.PbxManage.RESTORE_BUTTON"));
            out.write("</button>");
            out.write("</div>\r\n");
            out.write("</form>\r\n");
            out.write("<br />\r\n");
            out.write("<div>");
            out.print( com.galvetix.util.HtmlUtil.escape(eb.getMessage("jsp.pbxadmin.web.PbxManage.WARN_NEWERVERSION")));
            out.write("</div>\r\n\t\t\t\t\t");
            out.write("</td>");
            out.write("</tr>");
            out.write("</tbody>");
            out.write("</table>\r\n");
 } 
 } 
            out.write("\r\n");
            // fpost is written on every variant of the page, including the shutdown notice. It
            // carries the fixed operation "refresh" and the current page value, escaped for HTML.
            out.write("<form name=fpost action=\"gate\" >\r\n");
            out.write("<input type=hidden name=operation value=\"refresh\" >\r\n");
            out.write("<input type=hidden name=bean value=\"pbxadmin.web.PbxManage\" >\r\n");
            out.write("<input type=hidden name=page value=\"");
            out.print(com.galvetix.util.HtmlUtil.escape(eb.page));
            out.write("\" >\r\n");
            out.write("</form>\r\n");
            out.write("</div>\r\n");
            out.write("</body>\r\n");
            out.write("</html>\r\n");
        } catch (Throwable t) {
            // The page writer is restored from _jspx_out, and anything still in its buffer is
            // discarded. A failure part-way through therefore does not leave half a page in the
            // response, unless earlier output was already flushed.
            out = _jspx_out;
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // releasePageContext runs on success and on failure alike, returning the page context
            // obtained at the start of the request to the factory.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
