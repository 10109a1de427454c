/*
 * Renders the Redundancy auto-sync settings screen as one HTML document written in a single pass.
 * The page has a cache-suppressing head, a Dojo loader configuration, a JavaScript `variables`
 * object filled from session and license data, side-menu categories chosen by the caller's role, a
 * tab strip chosen by the current menu key, and a form that posts three settings to "gate" with
 * operation save. Server state reaches the included menu sections through request attributes,
 * which are set immediately before each section reads them back. In the browser, every inline
 * script pushes into `_SIDEMENU_CATEGORIES` and `ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS` while the
 * page is parsed. `_onReadyTop` consumes both only after the DOM is ready, and then reveals the
 * hidden body.
 */
package org.apache.jsp;

import com.galvetix.admintool.skin.SkinInfo;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.web.PbxAutoSync;
import com.galvetix.sipadmin.PbxBean;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.web.Provisioning;
import com.galvetix.util.HtmlUtil;
import com.galvetix.util.NetUtil;
import com.galvetix.web.Bean;

import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.HttpJspBase;

/**
 * Page servlet: HttpJspBase routes each request to _jspService, which holds all of the rendering
 * logic; the class keeps no per-request fields, so concurrent requests share only the static
 * include list.
 */
public class PbxAutoSync_jsp extends HttpJspBase {

    /**
     * Paths of the page fragments whose markup is written inline below, added in inclusion order;
     * a fragment included twice, such as PbxTopMenu.jsp, is listed twice, so the seven adds
     * exactly fill the initial capacity of 7.
     */
    private static Vector _jspx_includes = new Vector(7);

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
     * Returns the shared static Vector itself rather than a copy, so anything a caller does to the
     * list is seen by every later call and by every request.
     */
    public List getIncludes() {
        return _jspx_includes;
    }


	
  /**
   * Writes the whole page top to bottom; any Throwable, including a ClassCastException from the
   * bean casts below, is passed to the catch block and then to the page context's exception
   * handling.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    // These are declared outside the try and start as null so that the catch and finally blocks
    // can test whether setup got far enough to need clearing or releasing.
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    JspWriter out = null;
	JspWriter _jspx_out = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      // The content type and character encoding must be set before the page context obtains the
      // response writer, because the servlet API ignores a charset set after getWriter has been
      // called.
      response.setContentType("text/html;charset=UTF8");
      // Arguments are: no error page URL, a session is required, an 8192-character buffer, and
      // autoflush on; until 8192 characters have been written, the catch block can still discard
      // the output.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      // Keeps a second reference to the writer so the catch block can restore `out` from it before
      // clearing the buffer.
      _jspx_out = out;

      out.write("<!DOCTYPE html>\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

	  // The auto-sync bean is kept for the end of the page, where it supplies the bean name for
	  // the admin cookie, the title and labels, the status message and the three form values.
	  PbxAutoSync pbxAutoSync = (PbxAutoSync) Bean.getBean(request, response);

      out.write("\r\n\r\n    ");
      out.write("\r\n        ");
      out.write("\r\n        ");
      out.write("\r\n        ");
      out.write("\r\n\t\t");

		// The same lookup is cast to PbxAdminBase here; both casts must succeed for the page to
		// render at all.
		PbxAdminBase pbxAdminBase = (PbxAdminBase) Bean.getBean(request, response);
	
      out.write("\r\n        ");
      out.write("<html>\r\n        ");
      out.write("<head>\r\n        ");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n        ");
      out.write("<meta http-equiv=\"pragma\" content=\"no-cache\" />\r\n        ");
      out.write("<meta http-equiv=\"Cache-Control\" content=\"no-store,no-cache\" />\r\n        ");
      out.write("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\" />\r\n        ");
      out.write("<title>");
      // The title prefix is PN when showCopyRight() is true and PSN otherwise, followed by the
      // fixed text " Administration tool".
      out.print( pbxAdminBase.showCopyRight() ? PbxAdminBase.PN : PbxAdminBase.PSN );
      out.write(" Administration tool");
      out.write("</title>\r\n        ");
      out.write("<link rel=\"shortcut icon\" href=\"common/images/pbx/favicon.ico");
      // rev_param is printed directly after the file name inside the URL, with no separator added,
      // so whatever it holds becomes part of the asset address verbatim; the two stylesheets below
      // use it the same way.
      out.print( PbxAdminBase.rev_param );
      out.write("\" />\r\n        ");
      out.write("<!-- [if gte IE 7]-->\r\n        ");
      out.write("<!--link href=\"common/css/pbx_ie7.css\" media=\"screen\" rel=\"stylesheet\" title=\"IE7 Exceptions\" type=\"text/css\" /-->\r\n        ");
      out.write("<!-- [endif]-->\r\n        ");
      out.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"common/js/dojo/dijit/themes/galvetix/galvetix.css");
      out.print( PbxAdminBase.rev_param );
      out.write("\"/>\r\n        ");
      out.write("<link type=\"text/css\" rel=\"stylesheet\" href=\"common/css/general.css");
      out.print( PbxAdminBase.rev_param );
      out.write("\" />\r\n\t\t");
      // The body stays invisible (display:none) until _showDocumentBody sets its display to block,
      // so the user never sees widgets before the Dojo parser has replaced the raw inputs.
      out.write("<style type=\"text/css\">\r\n\t\t\tbody.galvetix {\r\n\t\t\t\tdisplay:none;\r\n\t\t\t}\r\n\t\t");
      out.write("</style>\r\n\t\t");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n\t\t");
      out.write("<!--\r\n\t\t\tCACHE_BUST = ");
      // A null cache-bust value becomes the JavaScript literal false; otherwise the value is
      // escaped and wrapped in single quotes, and dojoConfig.cacheBust below reads the CACHE_BUST
      // global.
      out.print( PbxAdminBase.getCacheBust() == null ? "false" : "'" +HtmlUtil.escapeDq( PbxAdminBase.getCacheBust() ) +"'");
      // dojoConfig must be a global before the dojo.js script tag that follows, because the loader
      // reads it when it starts; the packages list maps the dojo, dijit, dojox and util module
      // names to their folders under common/js/.
      out.write(";\r\n\t\t\tdojoConfig = {\r\n\t\t\t\tbaseUrl:\"common/js/\",\r\n\t            async: true, \r\n\t            isDebug: false,         \r\n\t            parseOnLoad: false,\r\n\t            tlmSiblingOfDojo:false,\r\n           \t\tcacheBust: CACHE_BUST,\r\n\t            packages:[\r\n\t\t            { name: \"dojo\", location: \"dojo/dojo\" },\r\n\t\t            { name: \"dijit\", location: \"dojo/dijit\" },\r\n\t\t            { name: \"dojox\", location: \"dojo/dojox\" },\r\n\t\t            { name: \"util\", location: \"dojo/util\" },\r\n\t\t            { name: \"galvetix\", location: \"dojo/galvetix\" }\r\n\t\t        ]\r\n            };\r\n\t\t\tvar _cookie_suffix = \"");
      // The cookie suffix is appended to each cookie name in the setSaOpenPage family of
      // functions; for example, a suffix "_2" gives the cookie name pbx_lastbean_admin_2.
      out.print( pbxAdminBase.getCookieSuffix() );
      out.write("\";\t\t\t\r\n        //-->\r\n\t    ");
      out.write("</script>\r\n\t\t");
      out.write("<script src='common/js/dojo/dojo/dojo");
      // dojoExt() supplies the text between "dojo" and ".js", so it selects which loader file is
      // requested.
      out.print( PbxAdminBase.dojoExt() );
      out.write(".js'>");
      out.write("</script>\t\r\n        ");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
      // This block turns off scroll-on-focus for all form widgets and declares the globals shared
      // across the page's scripts. It then opens _onReadyTop, whose body is completed by the
      // writes that follow. _onReadyTop receives the PbxContentPage class and the dojo/Deferred
      // module from the require callback further down.
      out.write("<!--\r\n\t\trequire(\r\n\t\t\t[\"dijit/form/_FormWidget\"],\r\n\t\t\tfunction( _FormWidget ){\r\n\t\t           \t\t_FormWidget.prototype.scrollOnFocus = false;\r\n\t\t\t}\r\n\t\t);\r\n\t\r\n\t\t_CONTENT_PAGE = null;\r\n\t\t_SIDEMENU_CATEGORIES = [];\r\n\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS = [];\r\n\t\tfunction addOnBeforeDisplay( func ){\r\n\t\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.push(func);\r\n\t\t}\r\n\r\n\t\tfunction _onReadyTop(PbxContentPage, DojoDeferred ){\r\n\t\t\tvar _wn;\r\n\t\t\t");

				String _windowname = pbxAdminBase.getWindowNameParam();
				// The window name becomes either the JavaScript literal null or a double-quoted
				// escaped string assigned to _wn, which is later carried into variables._wn.
				if( _windowname == null ){
			
      out.write("\r\n\t\t\t\t_wn = null;\r\n\t\t\t");

				}
				else{
			
      out.write("\r\n\t\t\t\t_wn = \"");
      out.print( HtmlUtil.escapeDq( _windowname ) );
      out.write("\";\r\n\t\t\t");

				}
			
      out.write("\r\n\t\t\t");

				String _user = pbxAdminBase.getUser();
			
      out.write("\r\n\t\t\tvar user = ");
      // The same null-or-quoted pattern appears throughout the page: a null Java string becomes
      // the bare JavaScript null, and anything else is escaped for a double-quoted literal. For
      // example, a user named ab"c becomes "ab\"c" after escapeDq.
      out.print( _user == null ? "null" : "\"" +HtmlUtil.escapeDq( _user ) +"\"" );
      out.write(";\r\n\r\n\t\t\t");
pbxAdminBase.getProcessTenant();
      // This opens the `variables` object literal; the literal is closed after the WST entry, and
      // every later key is added with variables["..."] assignments inside the same function body.
      out.write("\r\n\r\n\t\t\tvar messages = {};\r\n\t\t\tvar variables = {\r\n\t\t\t\twindow__ : window,\r\n\t\t\t\t_wn : _wn,\r\n\t\t\t\tbeanname : \"");
      out.print( HtmlUtil.escapeDq( pbxAdminBase.getBeanName() ) );
      out.write("\",\r\n\t\t\t\tuser : user,\r\n\t\t\t\tcategories: _SIDEMENU_CATEGORIES,\r\n\t\t\t\tcacheBust : CACHE_BUST,\r\n\t\t\t\tmessages : messages,\r\n\t\t\t\tisGalvetix : ");
      // The boolean is printed as the bare JavaScript true or false, so isGalvetix arrives in the
      // browser as a real boolean rather than a string.
      out.print( UserManager.isGalvetix( PbxAdminBase.OCD ) );
      out.write(",\r\n\t\t\t\tWST : ");
      // WST is the last property in the literal, so no trailing comma follows it, and the next
      // write closes the object with "};".
      out.print( PbxAdminBase.WST == null ? "null" : "\"" +HtmlUtil.escapeDq( PbxAdminBase.WST ) +"\"" );
      out.write("\r\n\t\t\t};\r\n\t\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

		// PbxBean is obtained either directly from the request bean, or through the static
		// SipAdminBase.pbxBean when the bean is a SipAdminBase and bPbx is set. In any other case
		// it stays null.
		Bean bean = Bean.getBean(request, response);
		PbxBean pbxBean = null;
		if( bean instanceof PbxBean ){
			pbxBean = (PbxBean)bean;
		}
		else if( bean instanceof com.galvetix.sipadmin.SipAdminBase ){
			 if( com.galvetix.sipadmin.SipAdminBase.bPbx ){
				pbxBean = com.galvetix.sipadmin.SipAdminBase.pbxBean;
			 }
		}

	// When no PbxBean could be found, none of the variables or messages keys written inside this
	// block reach the browser, and the script continues straight to the process-tenant lines.
	if( pbxBean != null ){
		// Process tenant and session user are read from the PbxBean with the request bean as
		// context; each can be null and is then emitted as the JavaScript null.
		String _prtenant2 = pbxBean.getPbxProcessTenant(bean);
		String _pruser2 = pbxBean.getSessionUser(bean);

			
      out.write("\r\n\r\n");
      out.write("\r\nvariables[\"isMultiTenant\"] = ");
      out.print( pbxBean.isMT() );
      out.write(";\r\nvariables[\"isTenantAdmin\"] = ");
      out.print( pbxBean.isTenantAdmin(bean) );
      out.write(";\r\nvariables[\"isTenant\"] = ");
      out.print( pbxBean.isTenant(bean) );
      out.write(";\r\nvariables[\"isPbxSA\"] = ");
      out.print( pbxBean.isSA(bean) );
      out.write(";\r\nvariables[\"processTenant\"] = ");
      out.print( _prtenant2 == null ? "null" : "\"" +HtmlUtil.escapeDq( _prtenant2 ) +"\"" );
      out.write(";\r\nvariables[\"sessionUser\"] = ");
      out.print( _pruser2 == null ? "null" : "\"" +HtmlUtil.escapeDq( _pruser2 ) +"\"" );
      out.write(";\r\n\r\n");
      out.write("\r\n\r\n");
      out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOADING\"] = \"");
      // Message texts are localized through the request bean and are escaped with escapeDq,
      // because they land inside double-quoted JavaScript strings rather than in HTML.
      out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.LOADING",bean) ) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.SELECT\"] = \"");
      out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.SELECT",bean) ) );
      out.write("\";\r\n");
      out.write("\r\n\r\n");

			// All of the license and branding values are read into locals first and written out
			// further down, after the logo path has been decided, so each getter is called only
			// once per request.
			String _PID = pbxBean.getUserManagerPID();
			boolean _eval = pbxBean.isUserManagerEvalVersion();
			boolean _tmpLic = pbxBean.isUserManagerTempLicense();
			boolean _unbound = pbxBean.isUserManagerUnbound();

			String _maxTenant = pbxBean.getUserManagerMaxConcurrentUsers();
			int _maxUser = pbxBean.getUserManagerMaxUsers();
			int _maxG729 = pbxBean.getUserManagerG729Limit();
			int _maxAgent = pbxBean.getUserManagerMaxPbxAgents();
			boolean _saxa = pbxBean.isUserManagerSaxa();
			boolean _multiline = pbxBean.isUserManagerEnabledMultiline();
			boolean _pal = pbxBean.isUserManagerPALEnabled();
			boolean _hasexpiredate = pbxBean.hasUserManagerExpireDate();
			long _daysleft = pbxBean.getUserManagerDaysLeft();
			String _PN = pbxBean.getPbxAdminBasePN();
			String _VER = pbxBean.getPbxAdminBaseVER();
			boolean _b = pbxBean.getUserManagerARS_TYPE_B();
			boolean _c = pbxBean.getUserManagerARS_TYPE_C();
			boolean _d = pbxBean.getUserManagerARS_TYPE_D();
			boolean _j = pbxBean.isUserManagerJSCRIPT();
			String _crt = pbxBean.getPbxAdminBaseCRT();
			String _mn = pbxBean.getUserManagerModelName();
			boolean _showCRT = pbxBean.showCopyRight(bean);
			boolean _showWiki = pbxBean.showWiki(bean);
			String _wst = pbxBean.getPbxAdminBaseWST();
			boolean _webrtc = pbxBean.getUserManagerWEBRTC();

			// A skin object stored in the session under this key takes priority for the logo;
			// without one, the logo path falls back to the user configuration property.
			SkinInfo skinInfo = (SkinInfo)bean.getSessionValue("^^^SKIN");
			String _logopath=null;
			// A logo path is set only for the isGalvetix case, and then only for non-SA users or
			// when the option code contains "H1". In all other cases it stays null and is emitted
			// as JavaScript null.
			if( pbxBean.isGalvetix(bean) ) {
				if( pbxBean.isSA(bean) == false || pbxBean.getOptionCode().indexOf("H1")>=0 ) {
					if( skinInfo == null ) {
						// Properties.getProperty returns null when "logo.path" is absent, and the
						// logo variable is then emitted as the JavaScript null.
						_logopath = pbxBean.getCurrentUserConfigProp().getProperty("logo.path");
					}
					else {
						_logopath = skinInfo.logo_path;
					}
				}
			}

		
      out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS\"] = \"");
      out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS",bean) ) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE\"] = \"");
      out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE",bean) ) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI\"] = \"");
      out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI",bean) ) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX\"] = \"");
      out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX",bean) ) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX\"] = \"");
      out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX",bean) ) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOGOUT\"] = \"");
      out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.LOGOUT",bean) ) );
      out.write("\";\r\n\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.CLOSE\"] = \"");
      out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.CLOSE",bean) ) );
      out.write("\";\t\t\t\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.BUY\"] = \"");
      out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.BUY",bean) ) );
      // The keys are literal strings shaped like Java accessor names, and the client looks values
      // up by these exact texts, so renaming a key here means changing every reader of
      // variables["..."].
      out.write("\";\t\t\t\r\nvariables[\"PbxAdminBase.PN\"] = ");
      out.print( _PN == null ? "null" : "\"" +HtmlUtil.escapeDq( _PN ) +"\"" );
      out.write(";\r\nvariables[\"UserManager.getPID()\"] = ");
      out.print( _PID == null ? "null" : "\"" +HtmlUtil.escapeDq( _PID ) +"\"" );
      out.write(";\r\nvariables[\"UserManager.isEvalVersion()\"] = ");
      out.print( _eval );
      out.write(";\r\nvariables[\"PbxAdminBase.VER\"] = ");
      out.print( _VER == null ? "null" : "\"" +HtmlUtil.escapeDq( _VER ) +"\"" );
      out.write(";\r\nvariables[\"UserManager.isTempLicense()\"] = ");
      out.print( _tmpLic );
      out.write(";\r\nvariables[\"UserManager.isUnbound()\"] = ");
      out.print( _unbound );
      out.write(";\r\nvariables[\"UserManager.getMaxConcurrentUsers()\"] = ");
      out.print( _maxTenant == null ? "null" : "\"" +HtmlUtil.escapeDq( _maxTenant) +"\"" );
      out.write(";\r\nvariables[\"UserManager.getMaxUsers()\"] = ");
      // Numeric values (max users, G729 limit, agents, days left) are printed as bare JavaScript
      // numbers, not strings; for example, 50 users are emitted as
      // variables["UserManager.getMaxUsers()"] = 50;.
      out.print( _maxUser );
      out.write(";\r\nvariables[\"UserManager.getG729Limit()\"] = ");
      out.print( _maxG729 );
      out.write(";\r\nvariables[\"UserManager.getMaxPbxAgents()\"] = ");
      out.print( _maxAgent );
      out.write(";\r\nvariables[\"UserManager.isSaxa()\"] = ");
      out.print( _saxa);
      out.write(";\r\nvariables[\"UserManager.isEnabledMultiline()\"] = ");
      out.print( _multiline);
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_B\"] = ");
      out.print( _b);
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_C\"] = ");
      out.print( _c);
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_D\"] = ");
      out.print( _d);
      out.write(";\r\nvariables[\"UserManager.isPALEnabled()\"] = ");
      out.print( _pal);
      out.write(";\r\nvariables[\"UserManager.JSCRIPT\"] = ");
      out.print( _j);
      out.write(";\r\nvariables[\"UserManager.hasExpireDate()\"] = ");
      out.print( _hasexpiredate);
      out.write(";\r\nvariables[\"UserManager.getDaysLeft()\"] = ");
      out.print( _daysleft);
      out.write(";\r\nvariables[\"UserManager.WEBRTC\"] = ");
      out.print( _webrtc);
      out.write(";\r\nvariables[\"SipAdminBase.isPnEnabled()\"] = ");
      // These four flags come from static SipAdminBase methods rather than from the PbxBean, so
      // they are emitted the same way whichever path supplied pbxBean above.
      out.print( SipAdminBase.isPnEnabled());
      out.write(";\r\nvariables[\"SipAdminBase.isOfEnabled()\"] = ");
      out.print( SipAdminBase.isOfEnabled());
      out.write(";\r\nvariables[\"SipAdminBase.isSecurityEdition()\"] = ");
      out.print( SipAdminBase.isSecurityEdition());
      out.write(";\r\nvariables[\"SipAdminBase.isAdvanced()\"] = ");
      out.print( SipAdminBase.isAdvanced());
      out.write(";\r\nvariables[\"PbxAdminBase.CRT\"] = ");
      out.print( _crt == null ? "null" : "\"" +HtmlUtil.escapeDq( _crt) +"\"" );
      out.write(";\r\nvariables[\"PbxAdminBase.getUserManagerModelName()\"] = ");
      out.print( _mn == null ? "null" : "\"" +HtmlUtil.escapeDq( _mn) +"\"" );
      out.write(";\r\nvariables[\"showCopyRight()\"] = ");
      out.print( _showCRT );
      out.write(";\r\nvariables[\"showWiki()\"] = ");
      out.print( _showWiki );
      out.write(";\r\nvariables[\"PbxAdminBase.WST\"] = ");
      out.print( _wst == null ? "null" : "\"" +HtmlUtil.escapeDq( _wst ) +"\"" );
      out.write(";\r\nvariables[\"logopath\"] =  ");
      out.print( _logopath == null ? "null" : "\"" +HtmlUtil.escapeDq( _logopath ) +"\"" );
      // The status bar flag is fixed at false; the role-based expression beside it sits inside a
      // JavaScript line comment and has no effect.
      out.write(";\r\nvariables[\"show_statusbar\"] = false;// variables[\"isPbxSA\"] || variables[\"isTenantAdmin\"];\r\n");
      out.write("\r\n");
      	}
	
      out.write("\r\n\r\n\t\t\t");
 String _prtenant = pbxAdminBase.getProcessTenant(); 
 // Unlike the keys above, _prtenant and _pruser are added only when non-null, so on the client a
 // missing value appears as an absent property (undefined) rather than as null.
 if( _prtenant != null ){			
      out.write("\r\n\t\t\tvariables._prtenant = \"");
      out.print( HtmlUtil.escapeDq( _prtenant ) );
      out.write("\";\r\n\t\t\t");
} 
      out.write("\r\n\t\t\t");
 String _pruser = pbxAdminBase.getProcessUser(); 
 if( _pruser != null ){			
      out.write("\r\n\t\t\tvariables._pruser = \"");
      out.print( HtmlUtil.escapeDq( _pruser ) );
      out.write("\";\r\n\t\t\t");
 } 
      // The JavaScript written here and in the next write builds the content page from
      // `variables`, then calls every registered before-display callback with dojo/Deferred. Only
      // the truthy return values are kept. The "<" of each loop condition begins a new write call,
      // but the output is contiguous, so the loops read normally.
      out.write("\r\n\t\t\t\r\n\t\t\t_CONTENT_PAGE = new PbxContentPage(variables);\r\n\r\n\t\t\tvar funclen = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.length;\r\n\t\t\tvar deferreds = [];\r\n\t\t\tfor( var i = 0; i ");
      // With no deferreds, the body is shown at once; otherwise a shared counter counts down on
      // each success. For example, three callbacks of which two return deferreds set remain to 2,
      // and the body appears after the second resolves.
      out.write("< funclen; i++ ){\r\n\t\t\t\tvar deferred = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS[i](DojoDeferred);\r\n\t\t\t\tif( deferred ){\r\n\t\t\t\t\tdeferreds.push( deferred );\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\tvar deferredCount = deferreds.length;\r\n\r\n\t\t\tif( deferredCount == 0 ){\r\n\t\t\t\t_showDocumentBody();\r\n\t\t\t}\r\n\t\t\telse{\r\n\t\t\t\tvar remain = deferredCount;\r\n\t\t\t\tfor( var i = 0; i ");
      // _showDocumentBody waits for dojo/ready, lets the content page react, and then sets body
      // display to block, undoing the display:none rule in the head. PARSE_ON_LOAD is printed as
      // true, which selects the parse-first path in the require callback below.
      out.write("< deferredCount; i++ ){\r\n\t\t\t\t\tdeferreds[i].then(\r\n\t\t\t\t\t\tfunction( _ ){\r\n\t\t\t\t\t\t\tremain--;\r\n\t\t\t\t\t\t\tif( remain === 0 ){\r\n\t\t\t\t\t\t\t\t_showDocumentBody();\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t}\r\n\r\n\r\n\t\t}\r\n\r\n\r\n\t\tfunction _showDocumentBody(){\r\n\t\t\trequire( [\"dojo/ready\"],\r\n\t\t\t\tfunction( Ready ){\r\n\t\t\t\t\tReady(\r\n\t\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\t\t_CONTENT_PAGE.onShowDocumentBody();\r\n\t\t\t\t\t\t\tdocument.body.style.display =\"block\";\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t}\r\n\r\n\r\n\t\tPARSE_ON_LOAD =");
      out.print( true);
      // The require callback stores dojo/cookie in DOJO_COOKIE before any callback can run. With
      // PARSE_ON_LOAD true, it runs the parser and calls _onReadyTop through always(), so the page
      // initialises whether parsing succeeds or fails. Requiring domReady! delays all of this
      // until the whole document, including every later inline script, has been parsed.
      out.write(";\r\n\t\tDOJO_COOKIE = null;\r\n        require( [\"dojo/Deferred\",\"dojo/cookie\", \"dojo/parser\",\"dojo/ready\", \"PbxAdmin/PbxContentPage\", \"dojo/domReady!\",\"dijit/form/Form\", \"dijit/form/TextBox\", \"dijit/form/CheckBox\",\"dijit/form/Select\",\"dijit/form/MultiSelect\", \"dijit/form/SimpleTextarea\",\"dijit/form/RadioButton\"],\r\n\t\t\tfunction( DojoDeferred, DojoCookie, Parser, Ready,  PbxContentPage, domReady ){\r\n\t\t\t\tDOJO_COOKIE = DojoCookie;\r\n\r\n\t\t\t\tReady(\r\n\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\tif( PARSE_ON_LOAD === true ){\r\n\t\t\t\t\t\t\tParser.parse().always( function(){ _onReadyTop(PbxContentPage, DojoDeferred); } );\r\n");
      // go, submitForm, windowOpen and the parameter helpers all delegate to _CONTENT_PAGE, so
      // they only work after _onReadyTop has assigned it. go_u builds
      // "bean=<s>&etype=user&user=<user>" and opens it in the same window. trim removes only
      // leading and trailing space characters, one per pass, so "  ab " becomes "ab" while tabs
      // are kept.
      out.write("\t\t\t\t\t\t}\r\n\t\t\t\t\t\telse{\r\n\t\t\t\t\t\t\t_onReadyTop(PbxContentPage, DojoDeferred );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t\t\t);\r\n\r\n\r\n\r\n\t\t\t}\r\n        );\r\n\t\t\r\n\t\t\r\n\r\n        function go( s, openTarget  ){\r\n\t\t\t\t_CONTENT_PAGE.go( s, openTarget );\r\n        }\r\n\t\t\r\n        function go_u( s, user ){\r\n\t\t\tvar url = \"bean=\" + s  + \"&etype=user&user=\" + user;\r\n\t\t\t_CONTENT_PAGE.go( url, \"_self\");\r\n        }\r\n\r\n\t\tfunction submitForm(f){\r\n\t\t\t_CONTENT_PAGE.submitForm(f);\r\n\t\t}\r\n\t\t\r\n\t\tfunction windowOpen( url, name, features ){\r\n\t\t\t_CONTENT_PAGE.windowOpen( url, name, features );\r\n\t\t}\r\n\r\n\t\tfunction toGateUrl( queryOrGateUrl ){\r\n\t\t\treturn _CONTENT_PAGE.toGateUrl( queryOrGateUrl );\r\n\t\t}\r\n\r\n\t\tfunction addCommonParamsToString( s ){\r\n\t\t\treturn _CONTENT_PAGE.addCommonParamsToString( s );\r\n\t\t}\r\n\t\t\r\n\t\tfunction setCommonParamsToMap( oMap ){\r\n\t\t\t_CONTENT_PAGE.setCommonParamsToMap( oMap );\r\n\t\t}\r\n\r\n\r\n\tfunction trim(s) {\r\n\t\t\twhile (s.substring(0,1) == ' ') {\r\n\t\t\t\ts = s.substring(1,s.length);\r\n\t\t\t}\r\n\t\t\twhile (s.substring(s.length-1,s.length) == ' ') {\r\n\t\t\t\ts = s.substring(0,s.length-1);\r\n");
      // Each of these four functions stores the given bean name in its own cookie, built from a
      // fixed prefix plus _cookie_suffix, for 90 days. They rely on DOJO_COOKIE, which is set only
      // inside a require callback, so they must not be called before that callback has run.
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

	// A third lookup of the request bean serves the menu sections; getMenu(1) yields the key, such
	// as "pbx_user_phone", that each side-menu item compares against to mark itself as selected.
	PbxAdminBase pbxPbxAdminBase = (PbxAdminBase) Bean.getBean(request, response);
	String sideMenu = pbxPbxAdminBase.getMenu(1);
	pbxPbxAdminBase.getMenu(2);

	// _PR (the user) decides between the filled user category, the empty one and none at all; _PRT
	// (the process tenant) is URL-encoded into the menu queries.
	String _PR = pbxPbxAdminBase.getUser();
	String _PRT = pbxPbxAdminBase.getProcessTenant();
	
      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // webphone() alerts when the browser exposes no RTCPeerConnection variant, but continues
      // anyway. It asks gate, via usewebphone, whether the user may use the web phone. The exact
      // text "true" opens the phone popup; any other answer or a request error sends the user to
      // the web phone settings page instead.
      out.write("<!--    \r\n\r\n\tfunction webphone(){\r\n\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n\t        // WebRTC enabled\r\n\t    }else{\r\n\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n\t    }\t\r\n\t\trequire(\r\n\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\t\tfunction( Registry, XHR ){\r\n\t\t\t\t\tvar query = 'bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=' + \"");
      // This value is already inside double quotes in the script, so a null user becomes the
      // four-letter text null rather than the JavaScript null.
      out.print( _PR == null ? "null" : HtmlUtil.escapeDq( _PR ) );
      out.write("\";\r\n\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n\t\t\t\t\t).then(\r\n\t\t\t\t\t\tfunction( ret ){\r\n\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n\t\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', \"");
      out.print( _PR == null ? "null" : HtmlUtil.escapeDq( _PR ) );
      out.write("\" );\t\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t,\r\n\t\t\t\t\t\tfunction(err){\r\n\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', \"");
      out.print( _PR == null ? "null" : HtmlUtil.escapeDq( _PR ) );
      // addSidemenuCategoryItem falls back to the link as the menu id when none is given, then
      // appends {menu_id, content, link, selected} to the array it is passed; items appear in the
      // order they are added.
      out.write("\" );\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t);\r\n\t}\r\n\r\n\r\n\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n\t\tif( !menuId ){\r\n\t\t\tmenuId = link;\r\n\t\t}\r\n\t\tvar item ={\r\n\t\t\tmenu_id : menuId,\r\n\t\t\tcontent : content,\r\n\t\t\tlink : link,\r\n\t\t\tselected : selected\r\n\t\t};\r\n\t\tar.push( item );\r\n\t}\r\n\t\r\n\t\t\r\n\t");

		// Most user-menu items below show when the caller is an admin or when the matching
		// property equals "0", and "0" is also the default. For example, a non-admin with
		// usermenu.phones=1 loses the Phones item, while leaving the property out keeps it.
		Properties prop = PbxAdminBase.getPbxProperties();
		// With a user, a filled user category is built. Without one, an empty user category is
		// pushed only when tenancy is off or the caller is a tenant, and otherwise no user
		// category is pushed.
		if( _PR != null ){
	
      out.write("\r\n\t\t var itemsUser = [];\r\n\t\t");
 if( pbxPbxAdminBase.hasUserMenu() ){ 
	// The suffix is built from URL-encoded parts; for example, user 101 with process tenant t1
	// gives "&user=101&_prtenant=t1", and a null tenant leaves the _prtenant part out.
	String _enc_PR = NetUtil.encodeURLParam(_PR, "UTF-8");
	String _enc_PRT = (_PRT==null)? "" : "&_prtenant="+NetUtil.encodeURLParam(_PRT, "UTF-8");
	String _userQuery = "&user="+_enc_PR+_enc_PRT;
							
      out.write("\r\n\t\t\t\tvar t_tenantUserQuery = \"");
      // The already URL-encoded query is escaped once more for the double-quoted JavaScript string
      // it is placed in.
      out.print(HtmlUtil.escapeDq(_userQuery));
      out.write("\";\r\n\t\t\t\t");
 if( pbxPbxAdminBase.bAdmin || "0".equals(prop.getProperty("usermenu.user","0")) ){ 
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxPbxAdminBase.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_USER")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
      out.print( "pbx_user_info".equals(sideMenu) );
      out.write(");\r\n\t\t\t\t");
} 
      out.write("\r\n\t\t\t\t");
 if( pbxPbxAdminBase.bAdmin || "0".equals(prop.getProperty("usermenu.phones","0")) ){ 
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxPbxAdminBase.getMessage("jsp.pbxadmin.web.PbxPhones.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
      out.print( "pbx_user_phone".equals(sideMenu) );
      out.write(");\r\n\t\t\t\t");
} 
      out.write("\r\n\t\t\t\t");
 if( pbxPbxAdminBase.bAdmin || "0".equals(prop.getProperty("usermenu.inbound","0")) ){ 
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxPbxAdminBase.getMessage("jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
      out.print( "pbx_user_inbound".equals(sideMenu) );
      out.write(");\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( pbxPbxAdminBase.bAdmin || "0".equals(prop.getProperty("usermenu.voicemail","0")) ){ 
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxPbxAdminBase.getMessage("jsp.pbxadmin.web.PbxMessages.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
      out.print( "pbx_user_voicemail".equals(sideMenu) );
      out.write(");\r\n\t\t\t\t");
} 
      out.write("\r\n\t\t\t\t");
 if( pbxPbxAdminBase.bAdmin == false ){ 
      out.write("\r\n\t\t\t\t\t");
 // Because this check sits inside the non-admin branch, its bAdmin test is always false here, so
 // only usermenu.callstatus decides.
 if( pbxPbxAdminBase.bAdmin || "0".equals(prop.getProperty("usermenu.callstatus","0")) ){ 
      out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxPbxAdminBase.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
      out.print( "pbx_user_callstatus".equals(sideMenu) );
      out.write(");\r\n\t\t\t\t\t");
} 
      out.write("\r\n\t\t\t\t");
} 
      out.write("\r\n\t\t\t\t");
 if( pbxPbxAdminBase.bAdmin || "0".equals(prop.getProperty("usermenu.logs","0")) ){ 
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxPbxAdminBase.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
      out.print( "pbx_user_log".equals(sideMenu) );
      out.write(");\r\n\t\t\t\t");
} 
      out.write("\r\n\t\t\t\t");
 if( pbxPbxAdminBase.bAdmin == false ){ 
      out.write("\r\n\t\t\t\t\t");
 // && binds tighter than ||, and bAdmin is false inside this branch, so Notes appears only when
 // both usermenu.notes and menu.notes are "0".
 if( pbxPbxAdminBase.bAdmin || "0".equals(prop.getProperty("usermenu.notes","0")) && "0".equals(prop.getProperty("menu.notes","0")) ){ 
      out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxPbxAdminBase.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
      out.print( "pbx_note".equals(sideMenu) );
      out.write(" );\r\n\t\t\t\t\t");
} 
      out.write("\r\n\t\t\t\t");
} 
      out.write("\r\n\t\t\t\t");
 if( pbxPbxAdminBase.bAdmin || "0".equals(prop.getProperty("usermenu.account","0")) ){ 
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxPbxAdminBase.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
      out.print( "pbx_user_account".equals(sideMenu) );
      out.write(" );\t\t\t\t\r\n\t\t\t\t");
} 
      out.write("\r\n\t\t\t\t");

					// The web phone entry needs four things: the encoded user equal to the session
					// user, a session UserManager, tnt_webphone set, and WSS enabled. The script
					// then adds it only on https pages. Its link is the webphone function itself
					// rather than a string, which is why an explicit menu id is passed.
					if( _enc_PR.equals( pbxPbxAdminBase.getSessionUser()) ){
						UserManager um = pbxPbxAdminBase.getSessionUserManager();
						if( um != null &&  um.tnt_webphone && SipAdminBase.isWssEnabled() ){
					
      out.write("\r\n\t\t\t\t\tif( location.protocol == \"https:\" ){\r\n\t\t\t\t\t\taddSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n\t\t\t\t\t}\t\r\n\t\t\t\t");

						}
					}
				
      out.write("\r\n\t\t\t\t");
}else{ // not hasUserMenu 
      out.write("\r\n\t\t\t\t");
 if( pbxPbxAdminBase.bAdmin || "0".equals(prop.getProperty("usermenu.account","0")) ){ 
      // Without a user menu, the account item links to a javascript: call rather than a bean,
      // still guarded by admin or usermenu.account being "0".
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
      out.print( HtmlUtil.escapeDq( pbxPbxAdminBase.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")) );
      out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
      out.print( "pbx_user_account".equals(sideMenu) );
      out.write(");\r\n\t\t\t\t");
} 
      out.write("\r\n\t\t\t");
} 
      // Categories are pushed into _SIDEMENU_CATEGORIES while the document is parsed. _onReadyTop
      // runs only after domReady and passes this same array as variables.categories, so every
      // category added in any later inline script is present when the content page is built.
      out.write("\r\n\t\t\tvar userCategory_PbxTop = {};\r\n\t\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\t\tuserCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq( pbxPbxAdminBase.getMessage("jsp.pbxadmin.web.PbxFrame.USER") ) );
      out.write("\";\r\n\t\t\tuserCategory_PbxTop.items = itemsUser;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");

		}
		else if( UserManager.TNT == false || pbxPbxAdminBase.isTenant() ){
	
      out.write(" \r\n\t\tvar userCategory_PbxTop = {};\r\n\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\tuserCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq( pbxPbxAdminBase.getMessage("jsp.pbxadmin.web.PbxFrame.USER") ) );
      out.write("\";\r\n\t\tuserCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
} 
      out.write("\r\n\t\r\n\t\r\n\t\r\n\t\r\n\t");
      out.write("\r\n\r\n\t\r\n\t");
 // The tenant category with items is built only for an admin who is a tenant while tenancy (TNT)
 // is on. An admin who is not a tenant gets an empty tenant category from the else branch, and
 // non-admins get none.
 if( pbxPbxAdminBase.bAdmin && pbxPbxAdminBase.isTenant() && UserManager.TNT == true ){ 
		String _enc_PRT = NetUtil.encodeURLParam(_PRT, "UTF-8");
		String _tenantQuery = "&_prtenant="+_enc_PRT;
		
		pbxPbxAdminBase.isSA();
	
      out.write("\r\n\t\t\tvar t_tenantQuery = \"");
      out.print(HtmlUtil.escapeDq(_tenantQuery));
      out.write("\";\r\n\t\t\tvar itemsTenant = [];\r\n     \t\taddSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
      out.print( HtmlUtil.escapeDq( pbxPbxAdminBase.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE")) );
      out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", ");
      out.print( "pbx_extension".equals(sideMenu) );
      out.write(");\r\n\t\t\t");
 // DID routing and Notes follow the same rule as the user menu: shown for SA or when the property
 // is "0", with "0" as the default. Tenant options, below, are SA-only.
 if( pbxPbxAdminBase.isSA() || "0".equals(prop.getProperty("menu.did","0")) ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxPbxAdminBase.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", ");
      out.print( "pbx_did".equals(sideMenu) );
      out.write(");\r\n\t\t\t");
} 
      out.write("\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxPbxAdminBase.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", ");
      out.print( "pbx_prompt".equals(sideMenu) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxPbxAdminBase.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", ");
      out.print( "pbx_admin_callstatus".equals(sideMenu) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxPbxAdminBase.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", ");
      out.print( "pbx_admin_log".equals(sideMenu) );
      out.write(");\r\n\t\t\t");
 if( pbxPbxAdminBase.isSA() || "0".equals(prop.getProperty("menu.notes","0")) ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxPbxAdminBase.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", ");
      out.print( "pbx_note".equals(sideMenu) );
      out.write(");\r\n\t\t\t");
}
      out.write("\r\n\t\t\t");
			  if( pbxPbxAdminBase.isSA() ){    
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxPbxAdminBase.getMessage("jsp.pbxadmin.web.PbxOption.TITLE") ) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", ");
      out.print( "pbx_tenant_options".equals(sideMenu) );
      out.write(");\r\n\t\t\t");
}
			  	    
      out.write("\r\n\t\t\t\r\n\t\t\tvar tenantCategory_PbxTop = {};\r\n\t\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\t\ttenantCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq( pbxPbxAdminBase.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT") ) );
      // The tenant category is pushed after all of its items exist; the toggleable line is written
      // into a JavaScript comment and has no effect.
      out.write("\";\r\n\t\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\t\ttenantCategory_PbxTop.items = itemsTenant;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t");
 }else if( UserManager.TNT==true && pbxPbxAdminBase.bAdmin ){ 
      out.write("\r\n\t\tvar tenantCategory_PbxTop = {};\r\n\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\ttenantCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq( pbxPbxAdminBase.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT") ) );
      out.write("\";\r\n\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\ttenantCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t");
 } 
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\t\r\n\t\r\n\t");
 // This block and the one at the sa_mt hand-off require opposite TNT values, so at most one of
 // them runs and at most one PBX category is built. The five request attributes carry the menu
 // inputs to the section that reads them back immediately below.
 if( pbxPbxAdminBase.bAdmin && UserManager.TNT==false ){
      out.write("\r\n\t\t\t");
		 request.setAttribute("_jsp_topmenu", sideMenu);
		 request.setAttribute("_jsp_t_user", _PR);
		 request.setAttribute("_jsp_t_tenant", _PRT);
		 request.setAttribute("_jsp_pbx_bean", pbxPbxAdminBase);
		 request.setAttribute("_jsp_pbx_menu", "sa_single");
	
      out.write("\t\t\r\n\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

	// The menu section reads its inputs only from request attributes, so the attributes set just
	// above must exist before this code runs; a missing _jsp_pbx_bean would make the getPbxProp
	// call fail.
	String _pbx_menu = (String)request.getAttribute("_jsp_pbx_menu");
	Bean _bean = Bean.getBean(request, response);
	String _topmenu = (String)request.getAttribute("_jsp_topmenu");
	String _t_tenant = (String)request.getAttribute("_jsp_t_tenant");
	// A missing tenant becomes "" so that the length()==0 tests in the sa_mt branch need no null
	// check.
	if( _t_tenant == null ) _t_tenant = "";
	// The attribute was stored from the PbxAdminBase lookup, so this cast succeeds only when that
	// object is also a PbxBean.
	PbxBean _pbxBean = (PbxBean)request.getAttribute("_jsp_pbx_bean");
	// Defaults differ per key: menu.prompt, menu.ars and menu.ivr default to "1", so they are
	// hidden for non-SA unless set to "0", whereas menu.did and menu.notes default to "0" and are
	// shown unless set otherwise.
	Properties _prop = _pbxBean.getPbxProp();

	

      out.write("\r\n\r\n        ");
 // The caller just set "sa_single", so in this copy the first branch runs; in the copy after the
 // sa_mt hand-off, the attribute is "sa_mt" and the else-if branch runs instead.
 if( "sa_single".equals(_pbx_menu) ){ 
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",_bean) ) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE",_bean) ) );
      out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
      out.print( "pbx_extension".equals(_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 if( _pbxBean.isSA(_bean) || "0".equals(_prop.getProperty("menu.prompt","1")) ){ 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
      out.print( "pbx_prompt".equals(_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( _pbxBean.isSA(_bean) || "0".equals(_prop.getProperty("menu.ars","1"))  ){ 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals(_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( _pbxBean.isSA(_bean) || "0".equals(_prop.getProperty("menu.did","0"))  ){ 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
      out.print( "pbx_did".equals(_topmenu) );
      out.write(" );\r\n\t\t\t\t");
} 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
      out.print( "pbx_admin_callstatus".equals(_topmenu) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
      out.print( "pbx_admin_log".equals(_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 if( _pbxBean.isSA(_bean) || "0".equals(_prop.getProperty("menu.notes","0")) ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
      out.print( "pbx_note".equals(_topmenu) );
      out.write(" );\r\n\t\t\t\t");
} 
      out.write("\r\n\t\t\t\t");
 // IVR needs enabledIVR() first, and then either SA or menu.ivr being "0"; options are offered to
 // SA only.
 if( _pbxBean.enabledIVR() ){ 
      out.write("\t\t\t\r\n\t\t\t\t\t");
 if( _pbxBean.isSA(_bean) || "0".equals(_prop.getProperty("menu.ivr","1"))  ){ 
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals(_topmenu) );
      out.write(" );\r\n\t\t\t\t\t");
 } 
      out.write("\t\t\t\r\n\t\t\t\t");
} 
      out.write("\t\t\t\r\n\t\t\t\t");
 if( _pbxBean.isSA(_bean) ){ 
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals(_topmenu) );
      out.write(" );\r\n\t\t\t\t");
}
		 } else if( "sa_mt".equals(_pbx_menu) ){

      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",_bean) ) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
      out.print( "pbx_tenants".equals(_topmenu) );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
      out.print( "pbx_prompt".equals(_topmenu) && _t_tenant.length()==0 );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals(_topmenu) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
      out.print( "pbx_note".equals(_topmenu) && _t_tenant.length()==0 );
      out.write(");\r\n\t\t\t");
 if( _pbxBean.enabledIVR() ){ 
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals(_topmenu) );
      out.write(");\r\n\t\t\t");
		} 
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals(_topmenu) );
      out.write(");\r\n\t");

		}

	
      out.write("\r\n\r\n");
      out.write("\r\n\t");
}
      out.write("\r\n");
 // SA with tenancy on gets the multi-tenant PBX menu; the same attributes are overwritten with
 // this request's values and "sa_mt" before the duplicated section below reads them.
 if( pbxPbxAdminBase.isSA() && UserManager.TNT == true ){ 
      out.write("\r\n\t\t\t");
		 request.setAttribute("_jsp_topmenu", sideMenu);
		 request.setAttribute("_jsp_t_user", _PR);
		 request.setAttribute("_jsp_t_tenant", _PRT);
		 request.setAttribute("_jsp_pbx_bean", pbxPbxAdminBase);
		 request.setAttribute("_jsp_pbx_menu", "sa_mt");
	
      out.write("\t\t\r\n\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

	// Same read-back as the earlier menu section, now seeing "sa_mt", so only the else-if branch
	// further down emits items.
	String _pbx_menu = (String)request.getAttribute("_jsp_pbx_menu");
	Bean _bean = Bean.getBean(request, response);
	String _topmenu = (String)request.getAttribute("_jsp_topmenu");
	String _t_tenant = (String)request.getAttribute("_jsp_t_tenant");
	if( _t_tenant == null ) _t_tenant = "";
	PbxBean _pbxBean = (PbxBean)request.getAttribute("_jsp_pbx_bean");
	Properties _prop = _pbxBean.getPbxProp();

	

      out.write("\r\n\r\n        ");
 if( "sa_single".equals(_pbx_menu) ){ 
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",_bean) ) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE",_bean) ) );
      out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
      out.print( "pbx_extension".equals(_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 if( _pbxBean.isSA(_bean) || "0".equals(_prop.getProperty("menu.prompt","1")) ){ 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
      out.print( "pbx_prompt".equals(_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( _pbxBean.isSA(_bean) || "0".equals(_prop.getProperty("menu.ars","1")) ){ 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals(_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( _pbxBean.isSA(_bean) || "0".equals(_prop.getProperty("menu.did","0"))  ){ 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
      out.print( "pbx_did".equals(_topmenu) );
      out.write(" );\r\n\t\t\t\t");
} 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
      out.print( "pbx_admin_callstatus".equals(_topmenu) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
      out.print( "pbx_admin_log".equals(_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 if( _pbxBean.isSA(_bean) || "0".equals(_prop.getProperty("menu.notes","0")) ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
      out.print( "pbx_note".equals(_topmenu) );
      out.write(" );\r\n\t\t\t\t");
} 
      out.write("\r\n\t\t\t\t");
 if( _pbxBean.enabledIVR() ){ 
      out.write("\t\t\t\r\n\t\t\t\t\t");
 if( _pbxBean.isSA(_bean) || "0".equals(_prop.getProperty("menu.ivr","1"))  ){ 
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals(_topmenu) );
      out.write(" );\r\n\t\t\t\t\t");
} 
      out.write("\t\t\t\r\n\t\t\t\t");
} 
      out.write("\t\t\t\r\n\t\t\t\t");
 if( _pbxBean.isSA(_bean) ){ 
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals(_topmenu) );
      out.write(" );\r\n\t\t\t\t");
}
		 } else if( "sa_mt".equals(_pbx_menu) ){

      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",_bean) ) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
      out.print( "pbx_tenants".equals(_topmenu) );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
      out.print( "pbx_prompt".equals(_topmenu) && _t_tenant.length()==0 );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals(_topmenu) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
      out.print( "pbx_note".equals(_topmenu) && _t_tenant.length()==0 );
      out.write(");\r\n\t\t\t");
 if( _pbxBean.enabledIVR() ){ 
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals(_topmenu) );
      out.write(");\r\n\t\t\t");
		} 
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals(_topmenu) );
      out.write(");\r\n\t");

		}

	
      out.write("\r\n\r\n");
      out.write("\r\n\t");
}
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\r\n\t");
 	// The SIP and system menus go to SA, or to an admin when tenancy is off. The attributes mark
 	// the login as "sa", the setup as PBX, and advanced mode as the text form of ADVANCED_SIPSV,
 	// which is later compared with "true".
 	if( pbxPbxAdminBase.isSA() || (pbxPbxAdminBase.bAdmin && UserManager.TNT == false) ){
      out.write("\r\n\t\t   ");

		request.setAttribute("_jsp_sip_menu", sideMenu);
		request.setAttribute("_jsp_sip_login", "sa");
		request.setAttribute("_jsp_sip_pbx", "true");
		request.setAttribute("_jsp_sip_advanced", String.valueOf(UserManager.ADVANCED_SIPSV));
	
      out.write(" \r\n\t\t   ");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

	String _sip_menu = (String)request.getAttribute("_jsp_sip_menu");
	String _sip_login = (String)request.getAttribute("_jsp_sip_login");
	String _sip_advanced = (String)request.getAttribute("_jsp_sip_advanced");
	String _sip_pbx = (String)request.getAttribute("_jsp_sip_pbx");
	String _sip_domain = (String)request.getAttribute("_jsp_sip_domain");
	Bean _bean = Bean.getBean(request, response);
	// The PBX bean comes from the attribute set by whichever PBX menu hand-off ran; if the
	// attribute is absent, the hide flags stay false and every category is shown.
	PbxBean _pbxBean = (PbxBean)request.getAttribute("_jsp_pbx_bean");
	boolean hideSipServer0 = false;
	boolean hideSystem0 = false;
	boolean hideMaintenance0 = false;
	// A non-SA caller loses the SIP server, system and maintenance categories together. For
	// example, an admin with tenancy off who is not SA passes the outer check but has all three
	// hidden.
	if( _pbxBean != null && _pbxBean.isSA(_bean) == false ){
		hideSipServer0 = true;
		hideSystem0 = true;
		hideMaintenance0 = true;
	}
	
 // Any login value other than "domain", including the "sa" set above, builds the server-wide
 // categories; "domain" builds only the domain category.
 if( "domain".equals(_sip_login) == false ){ // !Domain 
 if( hideSipServer0 == false ){ 
      out.write("\r\n\t\t\tvar itemsSipserver = [];\r\n\t\t\tvar mSipServer = {\r\n\t\t\t\tcategory_id : \"sipservermenu\",\r\n\t\t\t\ttitle : \"SIP SERVER\",\r\n\t\t\t\ttoggleable : false,\r\n\t\t\t\titems : itemsSipserver\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n\t\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
      out.print( "sip_registered".equals(_sip_menu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
      out.print( "sip_sessions".equals(_sip_menu) );
      out.write(");\r\n\t\r\n\t\t\t");
 if( com.galvetix.sipadmin.SipAdminBase.isUseAuthDb() == true ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
      out.print( "sip_users".equals(_sip_menu) );
      out.write(");\r\n\t\t\t");
}
		 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
      out.print( "sip_dialplan".equals(_sip_menu) );
      out.write(");\r\n\t\t\t\t\t   \r\n\t\t\t");
 // Aliases are listed for a standalone SIP server, or for a PBX setup when advanced mode is the
 // string "true".
 if( "true".equals(_sip_pbx)==false || "true".equals(_sip_advanced)==true ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
      out.print( "sip_alias".equals(_sip_menu) );
      out.write(");\r\n\t\t\t");
 } 
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
      out.print( "sip_log".equals(_sip_menu) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
      out.print( "sip_pn".equals(_sip_menu) );
      out.write(" );\r\n\t\t\t");
 if( "true".equals(_sip_pbx)==false ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
      out.print( "sip_domain".equals(_sip_menu) );
      out.write(" );\r\n\t\t\t");
 } 
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
      out.print( "sip_conf".equals(_sip_menu) );
      out.write(");\r\n\t");
} 
      out.write("\r\n\t\t\r\n\t");
 // A PBX setup uses the pbxadmin beans for status, redundancy and maintenance; otherwise the
 // standalone branch uses the sipadmin equivalents with the same menu keys.
 if( "true".equals(_sip_pbx) ){ 
		if( hideSystem0 == false ){
	
      out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
      out.print( "status".equals(_sip_menu) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
      out.print( "blocklist".equals(_sip_menu) );
      out.write(");\r\n\t\t\t\t");
// Provisioning appears only when provisioning is enabled; the SDN and Redundancy items follow it
// unconditionally, so the item order depends on this flag.
if (Provisioning.isEnable()) {
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
      out.print( "provisioning".equals(_sip_menu) );
      out.write("); \r\n\t\t\t    ");
}
      out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
      out.print( "openflow".equals(_sip_menu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxAutoSync\",  \"Redundancy\", itemsSystemmenu, \"pbxadmin.web.PbxAutoSync@system\",  ");
      out.print( "redundancy".equals(_sip_menu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
      out.print( "tools".equals(_sip_menu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
      out.print( "diagnostics".equals(_sip_menu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
      out.print( "sysadmin".equals(_sip_menu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
      out.print( "email".equals(_sip_menu) );
      out.write(");\r\n\t\t\t\t\r\n\t\t");

		}
	
      out.write("\r\n\t\t");
if( hideMaintenance0 == false ){
	
      out.write("\t\t\t\t\t\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
      out.print( "start_shutdown".equals(_sip_menu) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
      out.print( "software".equals(_sip_menu) );
      // The Settings item is written inside a JavaScript line comment; the print still runs, but
      // its boolean lands in the comment and has no effect.
      out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
      out.print( "m_settings".equals(_sip_menu) );
      out.write(" ); \r\n\t\t\t");
 }

	} else { //Standalone SIP Server 
	
      out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerStatus\",  \"Status\", itemsSystemmenu, \"sipadmin.web.ServerStatus@system\",  ");
      out.print( "status".equals(_sip_menu) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
      out.print( "sip_blocklist".equals(_sip_menu) );
      out.write(");\r\n\t\t\t\t");
if (Provisioning.isEnable()) {
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
      out.print( "provisioning".equals(_sip_menu) );
      out.write("); \r\n\t\t\t    ");
}
      out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
      out.print( "openflow".equals(_sip_menu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SipAutoSync\",  \"Redundancy\", itemsSystemmenu, \"sipadmin.web.SipAutoSync@system\",  ");
      out.print( "redundancy".equals(_sip_menu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
      out.print( "tools".equals(_sip_menu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
      out.print( "diagnostics".equals(_sip_menu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
      out.print( "sysadmin".equals(_sip_menu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
      out.print( "email".equals(_sip_menu) );
      out.write(");\r\n\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\t//open : false,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerInvoker\",  \"Start/Shutdown\", itemsMaintemenu, \"sipadmin.web.ServerInvoker@maintenance\",  ");
      out.print( "start_shutdown".equals(_sip_menu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Manage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"sipadmin.web.Manage&page=backup@maintenance\",  ");
      out.print( "software".equals(_sip_menu) );
      out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"sipadmin.web.SipSettings\",  \"Settings\", itemsMaintemenu, \"sipadmin.web.SipSettings@maintenance\",  ");
      out.print( "m_settings".equals(_sip_menu) );
      out.write(" );\r\n\t\t");
 } 
 }else{ // Domain 
			
			// In the domain branch, the request bean is cast to SipAdminBase. A null process
			// domain yields an empty suffix; otherwise "&_prdomain=" plus the URL-encoded domain
			// is appended to the user and domain links.
			SipAdminBase DomainSipAdmin = (SipAdminBase) _bean;
			String _domain = null;
			if( DomainSipAdmin != null ){
				_domain = DomainSipAdmin.getProcessDomain();
			}
			String _prdomain = (_domain == null)? "" :"&_prdomain="+NetUtil.encodeURLParam(_domain,"UTF-8");
			
      out.write("\r\n\t\tvar itemsDomain = [];\r\n\t\tvar mDomain = {\r\n\t\t\tcategory_id : \"domainmenu\",\r\n\t\t\ttitle : \"Domain\",\r\n\t\t\t//\"toggleable\" : true,\r\n\t\t\t\"items\" : itemsDomain\r\n\t\t}\r\n\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
      out.print(_prdomain);
      out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
      out.print( "sip_users".equals(_sip_menu) );
      out.write(");\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
      out.print(_prdomain);
      out.write("\",  \"Domains\", itemsDomain, \"sipadmin.web.DomainEdit@domainmenu\",  ");
      out.print( "sip_domain".equals(_sip_menu) );
      out.write(");\r\n\t\t");

			if (Provisioning.isEnable()) {
		
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsDomain, \"sipadmin.web.ProvisioningDevices@domainmenu\", ");
      out.print( "provisioning".equals(_sip_menu) );
      out.write("); \r\n\t\t");

			}	
		
      out.write("\r\n\t\t");
}
      out.write("\r\n");
      out.write("\r\n\t");
} //isSa or AdminMenu
      out.write("\r\n\t\r\n\t");
      out.write("\t\r\n\r\n//-->\r\n");
      out.write("</script>");
      out.write("\r\n\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // The callback is registered while the head is parsed and runs from _onReadyTop after DOM
      // ready. By then, DOJO_COOKIE is set and initPage, declared in a body script, exists. It
      // returns no deferred, so it never delays showing the body.
      out.write("<!--\r\n\r\naddOnBeforeDisplay(\r\n\tfunction(){\r\n\t\tsetSaOpenPage( '");
      out.print( pbxAutoSync.getBeanName() );
      // gogo overwrites the hidden operation field before submitting, whereas save submits with
      // the field's initial value "save"; both go through _CONTENT_PAGE.submitForm.
      out.write("' );\r\n\t\tinitPage();\r\n\t}\r\n);\r\n\r\nfunction gogo( s  ){\r\n\tdocument.f.operation.value = s;\r\n\tsubmitForm( document.f );\r\n}\r\n\r\nfunction save(){\r\n\tsubmitForm( document.f );\r\n}\r\n\r\n//-->\r\n");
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

	// A fourth lookup of the request bean: getMenu(1) picks which tab set is emitted, and
	// getMenu(2) names the tab to mark as selected.
	PbxAdminBase pbxPbxAdminBase2 = (PbxAdminBase) Bean.getBean(request, response);
	String tabMenu = pbxPbxAdminBase2.getMenu(1);
	String tabSelected= pbxPbxAdminBase2.getMenu(2);

      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // This reassigns the same DOJO_COOKIE global used by the head scripts; both require
      // callbacks store the same dojo/cookie module in it. tabMenuData defaults to an empty array
      // when no key below matches.
      out.write("<!--\r\nDojoDeferred = null;\r\nDOJO_COOKIE = null;\r\nrequire( [\"dojo/Deferred\",\"dojo/cookie\"],\r\n\tfunction( Deferred, DojoCookie ){\r\n\t\tDojoDeferred = Deferred;\r\n\t\tDOJO_COOKIE = DojoCookie;\r\n\t}\r\n);\r\n\r\nvar tabMenuData = [];\r\n//-->\r\n");
      out.write("</script>\r\n\t\t");
 // Only the first matching key emits tabs; each tab is {name, id, bean}, nested in an array of
 // rows. The "redundancy" key yields Auto Sync, Mirroring and Heartbeat, with this page's bean as
 // the first tab.
 if( "pbx_options".equals(tabMenu) ){ 
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [\r\n\t\t\t\t\t\t[\r\n\t\t\t\t\t\t\t{name:\"");
      out.print(pbxPbxAdminBase2.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_SETTINGS" ));
      out.write("\",id:\"general\",bean:\"pbxadmin.web.PbxOption\"},\r\n\t\t\t\t\t\t\t{name:\"");
      out.print(pbxPbxAdminBase2.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_USER_ACCESS" ));
      out.write("\",id:\"useraccess\",bean:\"pbxadmin.web.PbxOption&page=1\"},\r\n\t\t\t\t\t\t\t{name:\"");
      out.print(pbxPbxAdminBase2.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE" ));
      out.write("\",id:\"phonetype\",bean:\"pbxadmin.web.PbxPhoneTypeList\"}\r\n\t\t\t\t\t\t\t");
 // Optional tabs are emitted with a leading comma after the last fixed entry, so the array stays
 // valid whether or not they are included.
 if(Setting.ADVANCED){		
      out.write("\r\n\t\t\t\t\t\t\t\t,{name:\"");
      out.print(pbxPbxAdminBase2.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_EXCONFIG" ));
      out.write("\",id:\"exconfig\",bean:\"pbxadmin.web.PbxExConfig\"}\r\n\t\t\t\t\t\t\t");
}		
      out.write("\r\n\r\n\r\n\t\t\t\t\t\t]\r\n\t\t\t\t];\r\n\t\t\t");
      out.write("</script>\r\n\r\n\r\n\t\t");
}else if( "pbx_extension".equals(tabMenu) ){
	
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
      out.print(pbxPbxAdminBase2.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE_USER" ));
      out.write("\",id:\"pbx_extension_user\",bean:\"pbxadmin.web.PbxUserList&etype=user\"},\r\n\t\t\t\t\t{name:\"");
      out.print(pbxPbxAdminBase2.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE_RINGGROUP" ));
      out.write("\",id:\"pbx_extension_ringgroup\",bean:\"pbxadmin.web.PbxUserList&etype=ringgroup\"},\r\n\t\t\t\t\t{name:\"");
      out.print(pbxPbxAdminBase2.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE_CONDITIONAL" ));
      out.write("\",id:\"pbx_extension_conditional\",bean:\"pbxadmin.web.PbxUserList&etype=conditional\"},\r\n\t\t\t\t\t{name:\"");
      out.print(pbxPbxAdminBase2.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE_IVR" ));
      out.write("\",id:\"pbx_extension_ivr\",bean:\"pbxadmin.web.PbxUserList&etype=ivr\"},\r\n\t\t\t\t\t{name:\"");
      out.print(pbxPbxAdminBase2.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE_CONFERENCE" ));
      out.write("\",id:\"pbx_extension_conference\",bean:\"pbxadmin.web.PbxUserList&etype=conference\"},\r\n\t\t\t\t\t{name:\"");
      out.print(pbxPbxAdminBase2.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE_CALLBACK" ));
      out.write("\",id:\"pbx_extension_callback\",bean:\"pbxadmin.web.PbxUserList&etype=callback\"}\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
}else if( "redundancy".equals(tabMenu) ){
	
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"Auto Sync\",id:\"autosync\",bean:\"pbxadmin.web.PbxAutoSync\"},\r\n\t\t\t\t{name:\"Mirroring\",id:\"sip_mirroring\",bean:\"sipadmin.web.Redundancy\"},\r\n\t\t\t\t{name:\"Heartbeat\",id:\"sip_heartbeat\",bean:\"sipadmin.web.Heartbeat\"}\r\n\t\t\t]];\r\n\t\t");
      out.write("</script>\r\n\t\t");
}else if( "software".equals(tabMenu) ){
	
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"Back Up\",id:\"pbx_backup\",bean:\"pbxadmin.web.PbxManage&page=backup\"},\r\n\t\t\t\t\t{name:\"Restore\",id:\"pbx_restore\",bean:\"pbxadmin.web.PbxManage&page=restore\"}\r\n\t\t\t\t\t");
 if( pbxPbxAdminBase2.isMT() ){ 
      out.write("\r\n\t\t\t\t\t\t,{name:\"Report\",id:\"pbx_report\",bean:\"pbxadmin.web.PbxTenantReport\"}\r\n\t\t\t\t\t");
}
      out.write("\r\n\t\t\t\t\t");
if( pbxPbxAdminBase2.isPbxMultiPbx()==false ){
      out.write("\r\n\t\t\t\t\t\t,{name:\"Software Update\",id:\"pbx_update\",bean:\"pbxadmin.web.PbxUpdate\"}\r\n\t\t\t\t\t");
}
      out.write("\r\n\t\t\t\t\t");
if( pbxPbxAdminBase2.isSaxaSmall()==false ){
      out.write("\r\n\t\t\t\t\t\t,{name:\"Activate License\",id:\"pbx_reactivate\",bean:\"pbxadmin.web.PbxReactivate\"}\r\n\t\t\t\t\t");
}
      out.write("\r\n\t\t\t\t\t");
// Remote Support appears only when remote.support holds at least three characters; an unset
// property reads as "" and a value such as "ab" hides it.
if( pbxPbxAdminBase2.getPbxProp().getProperty("remote.support","").length()>=3 ){
      out.write("\r\n\t\t\t\t\t\t,{name:\"Remote Support\",id:\"pbx_support\",bean:\"pbxadmin.web.PbxSupport\"}\r\n\t\t\t\t\t");
}
      out.write("\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
}else if( UserManager.JSCRIPT && "pbx_admin_log".equals(tabMenu) ){
	
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
      out.print(pbxPbxAdminBase2.getMessage( "jsp.pbxadmin.web.PbxAdminLog.TITLE" ));
      out.write("\",id:\"pbx_admin_log\",bean:\"pbxadmin.web.PbxAdminLog\"},\r\n\t\t\t\t\t{name:\"");
      out.print(pbxPbxAdminBase2.getMessage( "jsp.pbxadmin.web.PbxIvrLog.TITLE" ));
      out.write("\",id:\"pbx_ivr_log\",bean:\"pbxadmin.web.PbxIvrLog\"}\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
}else if( "status".equals(tabMenu) ){
	
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"PBX\",id:\"pbx_status\",bean:\"pbxadmin.web.PbxServerStatus\"},\r\n\t\t\t\t{name:\"Media Server\",id:\"ms_status\",bean:\"pbxadmin.web.PbxServerStatus&page=ms\"},\r\n\t\t\t\t{name:\"SIP Server\",id:\"serverstatus\",bean:\"sipadmin.web.ServerStatus\"},\r\n            \t{name:\"System\",id:\"system_status\",bean:\"sipadmin.web.SystemStatus\"}\r\n\t\t\t]];\r\n\t\t");
      out.write("</script>\r\n\t\t ");
} 
      out.write("\r\n\t");
      // This page must be inside a frame whose parent defines _FRAME_PAGE, or the call throws in
      // the browser. A null selected tab is sent as the quoted text "null". initPage is declared
      // here, empty, for the before-display callback to call.
      out.write("<script type=\"text/javascript\">\r\n\t\twindow.parent._FRAME_PAGE.getAdminFrame().setTabMenu( tabMenuData, \"");
      out.print( tabSelected == null ? "null" : HtmlUtil.escapeDq( tabSelected ) );
      out.write("\" );\r\n\t\tfunction initPage(){\r\n\t\t}\r\n\t");
      out.write("</script>");
      out.write("\r\n");
      out.write("<h1 class=\"title section_indent_l\" >");
      out.print( pbxAutoSync.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_AUTOSYNC") );
      out.write("</h1>\r\n<div class=\"section_separator_l\">");
      out.write("</div>\r\n<div class=\"section_indent_l content_space\">\r\n");
// message must be non-null for length() to work; an empty string shows no box. HtmlUtil.escape is
// used because the text lands in HTML rather than in a JavaScript string.
if( pbxAutoSync.message.length()>0 ){
      out.write("<div class=\"message\" >");
      out.print( HtmlUtil.escape(pbxAutoSync.message) );
      out.write("</div>");
}
      out.write("\r\n");
      out.write("<form name=\"f\" action=\"gate\" method=\"post\">\r\n\t");
      // These two hidden fields route the post to this bean's save operation through gate.
      out.write("<input type=hidden name=bean value=pbxadmin.web.PbxAutoSync >\r\n\t");
      out.write("<input type=hidden name=operation value=save >\r\n");
      out.write("<table>\r\n\t");
      out.write("<tbody>\r\n\t");
      out.write("<tr>");
      out.write("<td colspan=\"2\">\r\n\t\t");
      out.write("<h2>");
      out.print( pbxAutoSync.getMessage("jsp.pbxadmin.web.PbxAutoSync.SECTION_PRIMARY") );
      out.write("</h2>\r\n\t");
      out.write("</td>");
      out.write("</tr>\r\n\t");
      out.write("<tr>\r\n\t\t");
      out.write("<td>\r\n\t\t\t");
      out.write("<label class=\"row_title\" >&nbsp;");
      out.print( pbxAutoSync.getMessage("jsp.pbxadmin.web.PbxAutoSync.REMOTE_PATTERN") );
      out.write("&nbsp;");
      out.write("</label>\r\n\t\t");
      out.write("</td>\r\n\t\t");
      out.write("<td>\r\n\t\t\t");
      out.write("<input data-dojo-type=\"dijit/form/TextBox\" type=\"text\" size=\"40\" id=\"pbxadmin.mirror.remote.ipaddr.pattern\" name=\"pbxadmin.mirror.remote.ipaddr.pattern\"\r\n\t\t\t\tvalue=\"");
      // A null pattern fills the box with the four letters null, and that text is what save then
      // posts back; non-null values are HTML-escaped for the attribute.
      out.print( pbxAutoSync.remote_pattern == null ? "null" : HtmlUtil.escape( pbxAutoSync.remote_pattern ) );
      out.write("\" />\r\n\t\t");
      out.write("</td>\r\n\t");
      out.write("</tr>\r\n\t");
      out.write("<tr>\r\n\t\t");
      out.write("<td colspan=\"2\">\r\n\t\t\t");
      out.write("<h2>");
      out.print( pbxAutoSync.getMessage("jsp.pbxadmin.web.PbxAutoSync.SECTION_SECONDARY") );
      out.write("</h2>\r\n\t\t");
      out.write("</td>\r\n\t");
      out.write("</tr>\r\n\t");
      out.write("<tr>\r\n\t\t");
      out.write("<td>\r\n\t\t\t");
      out.write("<label class=\"row_title\" >&nbsp;");
      out.print( pbxAutoSync.getMessage("jsp.pbxadmin.web.PbxAutoSync.SYNC_SOURCE_URL") );
      out.write("&nbsp;");
      out.write("</label>\r\n\t\t");
      out.write("</td>\r\n\t\t");
      out.write("<td>\r\n\t\t\t");
      out.write("<input data-dojo-type=\"dijit/form/TextBox\" type=\"text\" size=\"40\" id=\"pbxadmin.mirror.backup.source\" name=\"pbxadmin.mirror.backup.source\"\r\n\t\t\t\tvalue=\"");
      out.print( pbxAutoSync.sync_source_url == null ? "null" : HtmlUtil.escape( pbxAutoSync.sync_source_url ) );
      out.write("\" />\r\n\t\t");
      out.write("</td>\r\n\t");
      out.write("</tr>\r\n\t");
      out.write("<tr>\r\n\t\t");
      out.write("<td>\r\n\t\t\t");
      out.write("<label class=\"row_title\" >&nbsp;");
      out.print( pbxAutoSync.getMessage("jsp.pbxadmin.web.PbxAutoSync.USERDIR_ENABLED") );
      out.write("&nbsp;");
      out.write("</label>\r\n\t\t");
      out.write("</td>\r\n\t\t");
      out.write("<td style=\"vertical-align:middle\" >");
      out.write("<input data-dojo-type=\"dijit/form/RadioButton\"  type=\"radio\" size=\"40\" id=\"pbxadmin.autosync.userdir.enabled.true\" name=\"pbxadmin.autosync.userdir.enabled\"\r\n\t\t\t\tvalue=\"true\" ");
      // The two radios share one name, and exactly one gets checked="checked": true checks the
      // first radio and false checks the second, so the form always posts a value.
      out.print(pbxAutoSync.userdir?"checked=\"checked\"":"");
      out.write("  /> ");
      out.print( pbxAutoSync.getMessage("jsp.pbxadmin.web.PbxAutoSync.USERDIR_YES") );
      out.write("\r\n\t\t\t");
      out.write("<input data-dojo-type=\"dijit/form/RadioButton\"  type=\"radio\" size=\"40\" id=\"pbxadmin.autosync.userdir.enabled.false\" name=\"pbxadmin.autosync.userdir.enabled\"\r\n\t\t\t\tvalue=\"false\" ");
      out.print(!pbxAutoSync.userdir?"checked=\"checked\"":"");
      out.write("  /> ");
      out.print( pbxAutoSync.getMessage("jsp.pbxadmin.web.PbxAutoSync.USERDIR_NO") );
      out.write("\r\n\t\t");
      out.write("</td>\r\n\t");
      out.write("</tr>\r\n\r\n\r\n\t");
      out.write("<tr>\r\n\t");
      out.write("<td>&nbsp;");
      out.write("</td>\r\n\t");
      out.write("<td>\r\n\t");
      out.write("<div class=\"space_a\">");
      out.write("</div>\r\n\t");
      out.write("<div class=\"vivid\">");
      // type="button" stops the native submit, so the form is sent only through save(), which
      // needs _CONTENT_PAGE to exist already.
      out.write("<button data-dojo-type=\"dijit/form/Button\" class=\"button_s\" type=\"button\" onclick=\"javascript:save()\">");
      out.print( pbxAutoSync.getMessage("jsp.pbxadmin.web.PbxOption.SAVE") );
      out.write("</button>");
      out.write("</div>\r\n\t");
      out.write("<td>");
      out.write("</tr>\r\n\t");
      out.write("</tbody>\r\n");
      out.write("</table>\r\n");
      out.write("</form>\r\n\r\n");
      out.write("</div>\r\n");
      out.write("</body>\r\n");
      out.write("</html>\r\n");
    } catch (Throwable t) {
        // The catch restores the original writer and discards any output still in the buffer. It
        // then hands the Throwable to the page context, provided that context was created; output
        // already flushed past the 8192-character buffer stays with the client.
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // The page context is always released once the factory was obtained, whether rendering
      // finished or failed.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
