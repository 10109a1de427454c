/*
 * Renders an admin page that lists each tenant's limits and enabled features, adds a totals row,
 * and offers a CSV export button. A single _jspService call writes the whole HTML document in
 * order. The head sets up the Dojo loader and fills a JavaScript variables object from license and
 * role values. It then builds side-menu categories from the admin's role, the tenant-mode flag and
 * property switches, and picks tab data for the current top menu. The report table comes last.
 * Menu blocks pass their inputs to later blocks through request attributes set just before they
 * are read, and the browser keeps the body hidden until registered callbacks have finished.
 */
package org.apache.jsp;

import com.galvetix.admintool.skin.SkinInfo;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.PbxUserManager;
import com.galvetix.pbxadmin.web.PbxTenantReport;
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
 * The container calls _jspService once per request to render the page; getIncludes exposes the
 * list of page paths recorded in the static block.
 */
public class PbxTenantReport_jsp extends HttpJspBase {

  // ========================================
  // Fields
  private static Vector _jspx_includes;

  // ========================================
  // Static declaration
  static {
    // Runs once at class load. A Vector keeps insertion order and allows repeats, so getIncludes
    // returns all seven entries exactly as added, including the top-menu path that appears twice.
    _jspx_includes = new Vector(7);
    _jspx_includes.add("/jsp/pbxadmin/web/PbxTop.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/PbxJsVariables.jsp");
    _jspx_includes.add("/jsp/pbxadmin/web/PbxMenu.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/PbxTopMenu.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/PbxTopMenu.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/SipTopMenu.jsp");
    _jspx_includes.add("/jsp/pbxadmin/web/PbxRightTop.jsp");
  }

  // ========================================
  // Methods
  public List getIncludes() {
    // Returns the shared static Vector itself, not a copy, so a caller that modifies the list
    // changes it for every later caller and every request.
    return _jspx_includes;
  }

  public void _jspService(
    HttpServletRequest request,
    HttpServletResponse response )
    throws IOException, ServletException {

    // --------------------
    // Declarations
    JspFactory _jspxFactory = null;
    // pageContext and _jspx_out are declared outside the try so the catch and finally blocks can
    // still clear output and release the context when setup fails part way; both stay null until
    // assigned.
    PageContext pageContext = null;
    JspWriter _jspx_out = null;
    
    // Everything from setup to the closing html tag runs inside one try, so any exception,
    // including a failed bean cast, ends in the catch block below rather than escaping the method.
    try {
      // --------------------
      // Initialization
      _jspxFactory = JspFactory.getDefaultFactory();
      // The content type is set before the page context and its writer exist, so the charset
      // applies to everything written afterwards.
      response.setContentType("text/html;charset=UTF8");
      // The arguments request no error page URL, a session, an 8192-character output buffer and
      // auto flush. With auto flush on, a full buffer is sent to the client instead of raising an
      // overflow error, so a long tenant table streams out in chunks.
      pageContext = _jspxFactory.getPageContext(
                             this, request, response, null, true, 8192, true);

      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      // All markup goes through this writer; _jspx_out keeps a second reference for the catch
      // block, which cannot see the try-scoped out variable.
      JspWriter out = pageContext.getOut();
      _jspx_out = out;

      // Markup is written strictly top to bottom, so the order of these writes is the order of the
      // document; moving a block moves it in the page.
      out.write("<!DOCTYPE html>\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      
	// The object from Bean.getBean is cast to PbxTenantReport; it supplies the report's messages,
	// its status message and the pum array used at the end. An object of another type throws
	// ClassCastException here, which the catch block hands to the page context.
	PbxTenantReport bean = (PbxTenantReport)com.galvetix.web.Bean.getBean( request, response );


      out.write("\r\n");
      out.write("    ");
      out.write("\r\n        ");
      out.write("\r\n        ");
      out.write("\r\n        ");
      out.write("\r\n\t\t");
	// The same lookup, cast to PbxAdminBase, feeds the head: title, revision parameter, cookie
	// suffix, window name, user and process tenant.
	com.galvetix.pbxadmin.PbxAdminBase _pbxAdminBase = (com.galvetix.pbxadmin.PbxAdminBase)com.galvetix.web.Bean.getBean( request, response );

      out.write("\r\n        ");
      out.write("<html>\r\n        ");
      out.write("<head>\r\n        ");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n        ");
      out.write("<meta http-equiv=\"pragma\" content=\"no-cache\" />\r\n        ");
      out.write("<meta http-equiv=\"Cache-Control\" content=\"no-store,no-cache\" />\r\n        ");
      out.write("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\" />\r\n        ");
      out.write("<title>");
	// The title shows PN when showCopyRight() is true and PSN otherwise, followed by the fixed "
	// Administration tool" text.
	out.print( _pbxAdminBase.showCopyRight() ? _pbxAdminBase.PN : _pbxAdminBase.PSN );
      out.write(" Administration tool");
      out.write("</title>\r\n        ");
      // rev_param is appended to each static asset URL (icon, theme and general stylesheets), so a
      // changed value makes browsers request fresh copies.
      out.write("<link rel=\"shortcut icon\" href=\"common/images/pbx/favicon.ico");
      out.print( _pbxAdminBase.rev_param );
      out.write("\" />\r\n        ");
      out.write("<!-- [if gte IE 7]-->\r\n        ");
      out.write("<!--link href=\"common/css/pbx_ie7.css\" media=\"screen\" rel=\"stylesheet\" title=\"IE7 Exceptions\" type=\"text/css\" /-->\r\n        ");
      out.write("<!-- [endif]-->\r\n        ");
      out.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"common/js/dojo/dijit/themes/galvetix/galvetix.css");
      out.print( _pbxAdminBase.rev_param );
      out.write("\"/>\r\n        ");
      out.write("<link type=\"text/css\" rel=\"stylesheet\" href=\"common/css/general.css");
      out.print( _pbxAdminBase.rev_param );
      out.write("\" />\r\n\t\t");
      // The body starts hidden by this rule; _showDocumentBody later sets display to block, so the
      // page is not shown before the side menu and widgets are ready.
      out.write("<style type=\"text/css\">\r\n\t\t\tbody.galvetix {\r\n\t\t\t\tdisplay:none;\r\n\t\t\t}\r\n\t\t");
      out.write("</style>\r\n\t\t");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n\t\t");
      out.write("<!--\r\n\t\t\tCACHE_BUST = ");
	// CACHE_BUST becomes the JavaScript literal false when getCacheBust() returns null, otherwise
	// the value in single quotes after escapeDq. dojoConfig and the variables object both reuse
	// CACHE_BUST, so the loader and client code see the same value.
	out.print(PbxAdminBase.getCacheBust() == null ? "false" : "'" + HtmlUtil.escapeDq(PbxAdminBase.getCacheBust()) + "'" );
      // dojoConfig must be defined before the dojo.js script tag below, because the loader reads
      // it when it starts. With async loading and parseOnLoad false, widgets are parsed only by
      // the explicit Parser.parse call further down.
      out.write(";\r\n\t\t\tdojoConfig = {\r\n\t\t\t\tbaseUrl:\"common/js/\",\r\n\t            async: true, \r\n\t            isDebug: false,         \r\n\t            parseOnLoad: false,\r\n\t            tlmSiblingOfDojo:false,\r\n           \t\tcacheBust: CACHE_BUST,\r\n\t            packages:[\r\n\t\t            { name: \"dojo\", location: \"dojo/dojo\" },\r\n\t\t            { name: \"dijit\", location: \"dojo/dijit\" },\r\n\t\t            { name: \"dojox\", location: \"dojo/dojox\" },\r\n\t\t            { name: \"util\", location: \"dojo/util\" },\r\n\t\t            { name: \"galvetix\", location: \"dojo/galvetix\" }\r\n\t\t        ]\r\n            };\r\n\t\t\tvar _cookie_suffix = \"");
      // The cookie suffix becomes _cookie_suffix, appended to every cookie name the open-page
      // helpers write, so different suffixes keep separate last-page cookies.
      out.print( _pbxAdminBase.getCookieSuffix() );
      out.write("\";\t\t\t\r\n        //-->\r\n\t    ");
      out.write("</script>\r\n\t\t");
      // dojoExt() supplies the text between "dojo" and ".js", which decides which loader file the
      // page requests.
      out.write("<script src='common/js/dojo/dojo/dojo");
      out.print(_pbxAdminBase.dojoExt());
      out.write(".js'>");
      out.write("</script>\t\r\n        ");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
      // _SIDEMENU_CATEGORIES starts empty here and is filled by the menu scripts written later in
      // the head. ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS collects functions passed to
      // addOnBeforeDisplay, and each must be registered before _onReadyTop runs to take part.
      out.write("<!--\r\n\t\trequire(\r\n\t\t\t[\"dijit/form/_FormWidget\"],\r\n\t\t\tfunction( _FormWidget ){\r\n\t\t           \t\t_FormWidget.prototype.scrollOnFocus = false;\r\n\t\t\t}\r\n\t\t);\r\n\t\r\n\t\t_CONTENT_PAGE = null;\r\n\t\t_SIDEMENU_CATEGORIES = [];\r\n\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS = [];\r\n\t\tfunction addOnBeforeDisplay( func ){\r\n\t\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.push(func);\r\n\t\t}\r\n\r\n\t\tfunction _onReadyTop(PbxContentPage, DojoDeferred ){\r\n\t\t\tvar _wn;\r\n\t\t\t");
	// A null window name parameter is written as the JavaScript literal null rather than an empty
	// string, so client code can tell "not set" from "empty".
	String _windowNameParam = _pbxAdminBase.getWindowNameParam();
	if( _windowNameParam == null ){
      out.write("\r\n\t\t\t\t_wn = null;\r\n\t\t\t");
	}
	else{
      out.write("\r\n\t\t\t\t_wn = \"");
      out.print( HtmlUtil.escapeDq( _windowNameParam) );
      out.write("\";\r\n\t\t\t");
	}
      out.write("\r\n\t\t\t");
	// The session's user becomes the client variable user and is also placed in the variables
	// object passed to the content page.
	String _user = _pbxAdminBase.getUser();
      out.write("\r\n\t\t\tvar user = ");
      // Each nullable server string in this head follows one pattern: null prints the bare literal
      // null, anything else goes through escapeDq and is wrapped in double quotes.
      out.print( _user == null ? "null" : "\"" + HtmlUtil.escapeDq( _user ) + "\"");
      out.write(";\r\n\r\n\t\t\t");
	_pbxAdminBase.getProcessTenant();
      out.write("\r\n\r\n\t\t\tvar messages = {};\r\n\t\t\tvar variables = {\r\n\t\t\t\twindow__ : window,\r\n\t\t\t\t_wn : _wn,\r\n\t\t\t\tbeanname : \"");
      out.print( HtmlUtil.escapeDq( _pbxAdminBase.getBeanName()) );
      out.write("\",\r\n\t\t\t\tuser : user,\r\n\t\t\t\tcategories: _SIDEMENU_CATEGORIES,\r\n\t\t\t\tcacheBust : CACHE_BUST,\r\n\t\t\t\tmessages : messages,\r\n\t\t\t\tisGalvetix : ");
      out.print(UserManager.isGalvetix( PbxAdminBase.OCD ));
      out.write(",\r\n\t\t\t\tWST : ");
      out.print(PbxAdminBase.WST == null ? "null" : "\"" + HtmlUtil.escapeDq( PbxAdminBase.WST ) + "\"" );
      out.write("\r\n\t\t\t};\r\n\t\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
	// Resolves the PbxBean whose values fill the extended variables. A bean that is itself a
	// PbxBean is used directly; a SipAdminBase yields the static SipAdminBase.pbxBean only when
	// SipAdminBase.bPbx is set; any other bean leaves _pbxBean null.
	Bean _bean = Bean.getBean( request, response );
	PbxBean _pbxBean = null;
	if (_bean instanceof PbxBean){
		_pbxBean = (PbxBean) _bean;
	} else if (_bean instanceof SipAdminBase){
		// bPbx and pbxBean are static on SipAdminBase, so this branch uses one shared PbxBean
		// rather than a per-request one.
		if (SipAdminBase.bPbx){
			_pbxBean = SipAdminBase.pbxBean;
		}
	}
	// With no PbxBean everything up to the matching closing brace is skipped, so the client
	// variables object then lacks the role flags, license entries, logopath and the PbxFrame
	// messages.
	if (_pbxBean !=null){
	
      out.write("\r\n\r\n");
	// Process tenant and session user are read once and reused below for their null-or-quoted
	// output.
	String _t_pbx_processTenant = _pbxBean.getPbxProcessTenant(_bean);
	String _t_pbx_sessionUser = _pbxBean.getSessionUser(_bean);
	

      // Role flags print as bare booleans, so the client receives the literals true or false, not
      // strings.
      out.write("\r\nvariables[\"isMultiTenant\"] = ");
      out.print( _pbxBean.isMT() );
      out.write(";\r\nvariables[\"isTenantAdmin\"] = ");
      out.print( _pbxBean.isTenantAdmin(_bean) );
      out.write(";\r\nvariables[\"isTenant\"] = ");
      out.print( _pbxBean.isTenant(_bean) );
      out.write(";\r\nvariables[\"isPbxSA\"] = ");
      out.print( _pbxBean.isSA(_bean) );
      out.write(";\r\nvariables[\"processTenant\"] = ");
      out.print( _t_pbx_processTenant == null ? "null" : "\"" + HtmlUtil.escapeDq( _t_pbx_processTenant ) + "\"" );
      out.write(";\r\nvariables[\"sessionUser\"] = ");
      out.print( _t_pbx_sessionUser == null ? "null" : "\"" + HtmlUtil.escapeDq( _t_pbx_sessionUser ) + "\"" );
      out.write(";\r\n\r\n");
      out.write("\r\n\r\n");
      out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOADING\"] = \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.LOADING", _bean) ) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.SELECT\"] = \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.SELECT", _bean) ) );
      out.write("\";\r\n");
      out.write("\r\n\r\n");
	// License and product values are read into locals first and printed later in one run of
	// variables entries. Integer limits and days left print as plain numbers, so a max user count
	// of 50 becomes variables["UserManager.getMaxUsers()"] = 50;.
	String _t_PID = _pbxBean.getUserManagerPID();
	boolean _t_bEvaluation = _pbxBean.isUserManagerEvalVersion();
		
	boolean _t_bTemp = _pbxBean.isUserManagerTempLicense();
	boolean _t_unbound = _pbxBean.isUserManagerUnbound();
	String _t_mcu = _pbxBean.getUserManagerMaxConcurrentUsers();
	int _t_maxUsers = _pbxBean.getUserManagerMaxUsers();
	int _t_g729Limit = _pbxBean.getUserManagerG729Limit();
	int _t_blfUsers = _pbxBean.getUserManagerMaxPbxAgents();
	boolean _t_isSaxa = _pbxBean.isUserManagerSaxa();
	boolean _t_enabledMultiline = _pbxBean.isUserManagerEnabledMultiline();
	boolean _t_enabledPAL = _pbxBean.isUserManagerPALEnabled();
	
	boolean _t_hasExpireDate = _pbxBean.hasUserManagerExpireDate();
	long _t_daysLeft = _pbxBean.getUserManagerDaysLeft();
	String _t_PN = _pbxBean.getPbxAdminBasePN();
	String _t_VER = _pbxBean.getPbxAdminBaseVER();
	boolean _t_b = _pbxBean.getUserManagerARS_TYPE_B();
	boolean _t_c = _pbxBean.getUserManagerARS_TYPE_C();
	boolean _t_d = _pbxBean.getUserManagerARS_TYPE_D();
	boolean _t_jscript = _pbxBean.isUserManagerJSCRIPT();
	
	String _t_CRT = _pbxBean.getPbxAdminBaseCRT();
	String _t_modelName = _pbxBean.getUserManagerModelName();
	boolean _t_showCopyRight = _pbxBean.showCopyRight(_bean);
	boolean _t_showWiki = _pbxBean.showWiki(_bean);
	String _t_WST = _pbxBean.getPbxAdminBaseWST();
	boolean _t_WEBRTC = _pbxBean.getUserManagerWEBRTC();
	
	// The session skin is read under a fixed key; it is used only when the logo-path condition
	// below holds.
	SkinInfo skinInfo = (SkinInfo)_bean.getSessionValue("^^^SKIN");
	String _t_logoPath = null;
	// A logo path is sent only for isGalvetix sessions, and then only for non-SA users or when the
	// option code contains "H1". A skin stored in the session takes priority over the "logo.path"
	// user config property.
	if( _pbxBean.isGalvetix(_bean) 
			&& ( false == _pbxBean.isSA(_bean) || _pbxBean.getOptionCode().indexOf("H1" ) >= 0 )
			){
		_t_logoPath = skinInfo == null ?
				_pbxBean.getCurrentUserConfigProp().getProperty( "logo.path" )
				: skinInfo.logo_path;	
	}

      // Each localized string passes through escapeDq and is placed between double quotes as the
      // value of a messages entry keyed by its message key.
      out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS\"] = \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS", _bean) ) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE\"] = \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE", _bean) ) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI\"] = \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI", _bean) ) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX\"] = \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX", _bean) ) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX\"] = \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX", _bean) ) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOGOUT\"] = \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.LOGOUT", _bean) ) );
      out.write("\";\r\n\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.CLOSE\"] = \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.CLOSE", _bean) ) );
      out.write("\";\t\t\t\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.BUY\"] = \"");
      out.print( HtmlUtil.escapeDq( _pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.BUY", _bean) ) );
      // Values are written under keys that spell the server expression they came from, e.g.
      // "PbxAdminBase.PN", so client code reads them by those exact strings; renaming a key here
      // requires the same change in the client.
      out.write("\";\t\t\t\r\nvariables[\"PbxAdminBase.PN\"] = ");
      out.print( _t_PN == null ? "null" : "\"" + HtmlUtil.escapeDq( _t_PN ) + "\"" );
      out.write(";\r\nvariables[\"UserManager.getPID()\"] = ");
      out.print( _t_PID == null ? "null" : "\"" + HtmlUtil.escapeDq( _t_PID ) + "\"" );
      out.write(";\r\nvariables[\"UserManager.isEvalVersion()\"] = ");
      out.print( _t_bEvaluation );
      out.write(";\r\nvariables[\"PbxAdminBase.VER\"] = ");
      out.print( _t_VER == null ? "null" : "\"" + HtmlUtil.escapeDq( _t_VER ) + "\"" );
      out.write(";\r\nvariables[\"UserManager.isTempLicense()\"] = ");
      out.print( _t_bTemp );
      out.write(";\r\nvariables[\"UserManager.isUnbound()\"] = ");
      out.print( _t_unbound );
      out.write(";\r\nvariables[\"UserManager.getMaxConcurrentUsers()\"] = ");
      out.print( _t_mcu == null ? "null" : "\"" + HtmlUtil.escapeDq( _t_mcu ) + "\"" );
      out.write(";\r\nvariables[\"UserManager.getMaxUsers()\"] = ");
      out.print( _t_maxUsers );
      out.write(";\r\nvariables[\"UserManager.getG729Limit()\"] = ");
      out.print( _t_g729Limit );
      out.write(";\r\nvariables[\"UserManager.getMaxPbxAgents()\"] = ");
      out.print( _t_blfUsers );
      out.write(";\r\nvariables[\"UserManager.isSaxa()\"] = ");
      out.print( _t_isSaxa );
      out.write(";\r\nvariables[\"UserManager.isEnabledMultiline()\"] = ");
      out.print( _t_enabledMultiline );
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_B\"] = ");
      out.print( _t_b );
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_C\"] = ");
      out.print( _t_c );
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_D\"] = ");
      out.print( _t_d );
      out.write(";\r\nvariables[\"UserManager.isPALEnabled()\"] = ");
      out.print( _t_enabledPAL );
      out.write(";\r\nvariables[\"UserManager.JSCRIPT\"] = ");
      out.print( _t_jscript );
      out.write(";\r\nvariables[\"UserManager.hasExpireDate()\"] = ");
      out.print( _t_hasExpireDate );
      out.write(";\r\nvariables[\"UserManager.getDaysLeft()\"] = ");
      out.print( _t_daysLeft );
      out.write(";\r\nvariables[\"UserManager.WEBRTC\"] = ");
      out.print( _t_WEBRTC );
      // These four flags come from static SipAdminBase methods rather than the resolved PbxBean,
      // so they do not depend on which bean branch was taken above.
      out.write(";\r\nvariables[\"SipAdminBase.isPnEnabled()\"] = ");
      out.print( SipAdminBase.isPnEnabled() );
      out.write(";\r\nvariables[\"SipAdminBase.isOfEnabled()\"] = ");
      out.print( SipAdminBase.isOfEnabled() );
      out.write(";\r\nvariables[\"SipAdminBase.isSecurityEdition()\"] = ");
      out.print( SipAdminBase.isSecurityEdition() );
      out.write(";\r\nvariables[\"SipAdminBase.isAdvanced()\"] = ");
      out.print( SipAdminBase.isAdvanced() );
      out.write(";\r\nvariables[\"PbxAdminBase.CRT\"] = ");
      out.print( _t_CRT == null ? "null" : "\"" + HtmlUtil.escapeDq( _t_CRT ) + "\"" );
      out.write(";\r\nvariables[\"PbxAdminBase.getUserManagerModelName()\"] = ");
      out.print( _t_modelName == null ? "null" : "\"" + HtmlUtil.escapeDq( _t_modelName ) + "\"" );
      out.write(";\r\nvariables[\"showCopyRight()\"] = ");
      out.print( _t_showCopyRight );
      out.write(";\r\nvariables[\"showWiki()\"] = ");
      out.print( _t_showWiki );
      out.write(";\r\nvariables[\"PbxAdminBase.WST\"] = ");
      out.print( _t_WST == null ? "null" : "\"" + HtmlUtil.escapeDq( _t_WST ) + "\"" );
      out.write(";\r\nvariables[\"logopath\"] =  ");
      out.print( _t_logoPath == null ? "null" : "\"" + HtmlUtil.escapeDq( _t_logoPath ) + "\"" );
      // show_statusbar is emitted as the constant false; the expression after it sits in a
      // JavaScript line comment and is not evaluated.
      out.write(";\r\nvariables[\"show_statusbar\"] = false;// variables[\"isPbxSA\"] || variables[\"isTenantAdmin\"];\r\n");
      out.write("\r\n");
	}
      out.write("\r\n\r\n\t\t\t");
	// _prtenant is added to variables only when the process tenant is non-null, so in that case
	// the client sees the key missing rather than null.
	final String _processTenant = _pbxAdminBase.getProcessTenant();
	if( _processTenant != null ){
      out.write("\r\n\t\t\tvariables._prtenant = \"");
      out.print( HtmlUtil.escapeDq( _processTenant ) );
      out.write("\";\r\n\t\t\t");
	}
      out.write("\r\n\t\t\t");
	// _pruser follows the same rule as _prtenant: no key at all when the process user is null.
	final String _processUser = _pbxAdminBase.getProcessUser();
	if( _processUser != null ){
      out.write("\r\n\t\t\tvariables._pruser = \"");
      out.print( HtmlUtil.escapeDq( _processUser ) );
      out.write("\";\r\n\t\t\t");
	}
      // This part of _onReadyTop builds _CONTENT_PAGE from variables, then calls each
      // before-display callback with the Deferred class and keeps every truthy return value as a
      // pending deferred.
      out.write("\r\n\t\t\t\r\n\t\t\t_CONTENT_PAGE = new PbxContentPage(variables);\r\n\r\n\t\t\tvar funclen = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.length;\r\n\t\t\tvar deferreds = [];\r\n\t\t\tfor( var i = 0; i ");
      // The loop condition spans two write calls, but the output is contiguous text. With no
      // pending deferreds the body is shown at once; otherwise remain counts down in each then
      // handler and the body is shown when it reaches zero. Example: three callbacks, two of which
      // return deferreds, give remain 2, and the body appears after the second one resolves.
      out.write("< funclen; i++ ){\r\n\t\t\t\tvar deferred = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS[i](DojoDeferred);\r\n\t\t\t\tif( deferred ){\r\n\t\t\t\t\tdeferreds.push( deferred );\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\tvar deferredCount = deferreds.length;\r\n\r\n\t\t\tif( deferredCount == 0 ){\r\n\t\t\t\t_showDocumentBody();\r\n\t\t\t}\r\n\t\t\telse{\r\n\t\t\t\tvar remain = deferredCount;\r\n\t\t\t\tfor( var i = 0; i ");
      // _showDocumentBody waits for dojo/ready, calls onShowDocumentBody on the content page and
      // only then sets the body visible, undoing the display:none rule from the head.
      out.write("< deferredCount; i++ ){\r\n\t\t\t\t\tdeferreds[i].then(\r\n\t\t\t\t\t\tfunction( _ ){\r\n\t\t\t\t\t\t\tremain--;\r\n\t\t\t\t\t\t\tif( remain === 0 ){\r\n\t\t\t\t\t\t\t\t_showDocumentBody();\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t}\r\n\r\n\r\n\t\t}\r\n\r\n\r\n\t\tfunction _showDocumentBody(){\r\n\t\t\trequire( [\"dojo/ready\"],\r\n\t\t\t\tfunction( Ready ){\r\n\t\t\t\t\tReady(\r\n\t\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\t\t_CONTENT_PAGE.onShowDocumentBody();\r\n\t\t\t\t\t\t\tdocument.body.style.display =\"block\";\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t}\r\n\r\n\r\n\t\tPARSE_ON_LOAD ");
      // Startup: once the listed modules load and the DOM is ready, the parser runs when
      // PARSE_ON_LOAD is true and _onReadyTop follows through always(), so it runs whether parsing
      // succeeds or fails; otherwise _onReadyTop runs directly. DOJO_COOKIE is assigned in this
      // callback, so the cookie helpers work only after it has run.
      out.write("=true;\r\n\t\tDOJO_COOKIE = null;\r\n        require( [\"dojo/Deferred\",\"dojo/cookie\", \"dojo/parser\",\"dojo/ready\", \"PbxAdmin/PbxContentPage\", \"dojo/domReady!\",\"dijit/form/Form\", \"dijit/form/TextBox\", \"dijit/form/CheckBox\",\"dijit/form/Select\",\"dijit/form/MultiSelect\", \"dijit/form/SimpleTextarea\",\"dijit/form/RadioButton\"],\r\n\t\t\tfunction( DojoDeferred, DojoCookie, Parser, Ready,  PbxContentPage, domReady ){\r\n\t\t\t\tDOJO_COOKIE = DojoCookie;\r\n\r\n\t\t\t\tReady(\r\n\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\tif( PARSE_ON_LOAD === true ){\r\n\t\t\t\t\t\t\tParser.parse().always( function(){ _onReadyTop(PbxContentPage, DojoDeferred); } );\r\n");
      // go, go_u, submitForm and the URL helpers delegate to _CONTENT_PAGE, which stays null until
      // _onReadyTop runs, so calling them earlier fails. trim removes only space characters from
      // both ends, one at a time.
      out.write("\t\t\t\t\t\t}\r\n\t\t\t\t\t\telse{\r\n\t\t\t\t\t\t\t_onReadyTop(PbxContentPage, DojoDeferred );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t\t\t);\r\n\r\n\r\n\r\n\t\t\t}\r\n        );\r\n\t\t\r\n\t\t\r\n\r\n        function go( s, openTarget  ){\r\n\t\t\t\t_CONTENT_PAGE.go( s, openTarget );\r\n        }\r\n\t\t\r\n        function go_u( s, user ){\r\n\t\t\tvar url = \"bean=\" + s  + \"&etype=user&user=\" + user;\r\n\t\t\t_CONTENT_PAGE.go( url, \"_self\");\r\n        }\r\n\r\n\t\tfunction submitForm(f){\r\n\t\t\t_CONTENT_PAGE.submitForm(f);\r\n\t\t}\r\n\t\t\r\n\t\tfunction windowOpen( url, name, features ){\r\n\t\t\t_CONTENT_PAGE.windowOpen( url, name, features );\r\n\t\t}\r\n\r\n\t\tfunction toGateUrl( queryOrGateUrl ){\r\n\t\t\treturn _CONTENT_PAGE.toGateUrl( queryOrGateUrl );\r\n\t\t}\r\n\r\n\t\tfunction addCommonParamsToString( s ){\r\n\t\t\treturn _CONTENT_PAGE.addCommonParamsToString( s );\r\n\t\t}\r\n\t\t\r\n\t\tfunction setCommonParamsToMap( oMap ){\r\n\t\t\t_CONTENT_PAGE.setCommonParamsToMap( oMap );\r\n\t\t}\r\n\r\n\r\n\tfunction trim(s) {\r\n\t\t\twhile (s.substring(0,1) == ' ') {\r\n\t\t\t\ts = s.substring(1,s.length);\r\n\t\t\t}\r\n\t\t\twhile (s.substring(s.length-1,s.length) == ' ') {\r\n\t\t\t\ts = s.substring(0,s.length-1);\r\n");
      // Each helper stores the given bean name under a role-specific cookie name plus
      // _cookie_suffix, with a 90-day lifetime; all of them need DOJO_COOKIE to be set first.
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
	// Side-menu data comes from Bean.getBean cast to PbxAdminBase; topMenu (menu level 1) decides
	// which item in each category is marked selected.
	PbxAdminBase bean2 = (PbxAdminBase)com.galvetix.web.Bean.getBean( request, response );

	String topMenu = bean2.getMenu( 1 );
	bean2.getMenu( 2 );
	// A non-null t_user selects the user-menu branch below; t_tenant supplies the _prtenant query
	// parameter for user and tenant links.
	String t_user = bean2.getUser();
	String t_tenant = bean2.getProcessTenant();

      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // webphone() shows an alert when the browser lacks every RTCPeerConnection variant but
      // continues anyway, then asks the server through gate whether the web phone may be used. A
      // reply of exactly "true" opens a small popup window; any other reply, or a failed request,
      // goes to the web phone settings page.
      out.write("<!--    \r\n\r\n\tfunction webphone(){\r\n\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n\t        // WebRTC enabled\r\n\t    }else{\r\n\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n\t    }\t\r\n\t\trequire(\r\n\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\t\tfunction( Registry, XHR ){\r\n\t\t\t\t\tvar query = \"bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=");
      // String.valueOf turns a null user into the text "null" before escapeDq, so the emitted
      // query never receives a Java null.
      out.print( HtmlUtil.escapeDq( String.valueOf( t_user ) ) );
      out.write("\";\r\n\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n\t\t\t\t\t).then(\r\n\t\t\t\t\t\tfunction( ret ){\r\n\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n\t\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', \"");
      out.print( HtmlUtil.escapeDq( String.valueOf( t_user ) ) );
      out.write("\" );\t\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t,\r\n\t\t\t\t\t\tfunction(err){\r\n\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', \"");
      out.print( HtmlUtil.escapeDq( String.valueOf( t_user ) ) );
      // addSidemenuCategoryItem uses the link as menu id when menuId is falsy, then pushes one
      // item object onto the given array; items appear in push order.
      out.write("\" );\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t);\r\n\t}\r\n\r\n\r\n\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n\t\tif( !menuId ){\r\n\t\t\tmenuId = link;\r\n\t\t}\r\n\t\tvar item ={\r\n\t\t\tmenu_id : menuId,\r\n\t\t\tcontent : content,\r\n\t\t\tlink : link,\r\n\t\t\tselected : selected\r\n\t\t};\r\n\t\tar.push( item );\r\n\t}\r\n\t\r\n\t\t\r\n\t");
	// PBX properties act as per-item switches: a value of "0", or no value when the default is
	// "0", shows an item to non-admins, and any other value hides it; bAdmin shows it regardless.
	final Properties pbxProp = PbxAdminBase.getPbxProperties();
	if( t_user != null )
	{
      out.write("\r\n\t\t var itemsUser = [];\r\n\t\t");
	// With hasUserMenu() true the full set of user items is considered; otherwise only the account
	// item is.
	if( bean2.hasUserMenu() ){
		// The user and the tenant each pass through encodeURLParam with UTF-8 before being joined;
		// with no tenant the suffix is just "&user=" plus the encoded user, e.g. "&user=101" for
		// user 101.
		String encodedUser = NetUtil.encodeURLParam( t_user, "UTF-8" );
		String tenantQuery = t_tenant == null ?
				"" : "&_prtenant=" + NetUtil.encodeURLParam( t_tenant, "UTF-8" );

		// One query suffix is shared by every user item, so each link targets the same user and
		// tenant.
		String t_tenantUserQuery = "&user=" + encodedUser + tenantQuery;
	
      out.write("\r\n\t\t\t\tvar t_tenantUserQuery = \"");
      out.print( HtmlUtil.escapeDq( t_tenantUserQuery ) );
      out.write("\";\r\n\t\t\t\t");
	// Example: a non-admin with usermenu.user set to "1" gets no user-info item, while an admin
	// gets it whatever the property says.
	if( bean2.bAdmin || "0".equals( pbxProp.getProperty( "usermenu.user", "0" ) ) ){
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( bean2.getMessage( "jsp.pbxadmin.web.PbxUserEdit.TITLE_USER")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
      out.print("pbx_user_info".equals( topMenu ));
      out.write(");\r\n\t\t\t\t");
	}
      out.write("\r\n\t\t\t\t");
	// Phones, inbound rules and messages each follow the same switch rule with their own usermenu
	// property.
	if( bean2.bAdmin || "0".equals( pbxProp.getProperty("usermenu.phones","0") ) ){
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( bean2.getMessage( "jsp.pbxadmin.web.PbxPhones.TITLE") ) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
      out.print("pbx_user_phone".equals( topMenu ));
      out.write(");\r\n\t\t\t\t");
	}
      out.write("\r\n\t\t\t\t");
	if( bean2.bAdmin || "0".equals( pbxProp.getProperty( "usermenu.inbound", "0" )  ) ){
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( bean2.getMessage( "jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
      out.print("pbx_user_inbound".equals( topMenu ));
      out.write(");\r\n\t\t\t\t");
	}
      out.write("\r\n\t\t\t\t");
	if( bean2.bAdmin || "0".equals( pbxProp.getProperty( "usermenu.voicemail", "0" )  ) ){
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( bean2.getMessage( "jsp.pbxadmin.web.PbxMessages.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
      out.print("pbx_user_voicemail".equals( topMenu ) );
      out.write(");\r\n\t\t\t\t");
	}
      out.write("\r\n\t\t\t\t");
	// Only non-admins reach this block, so inside it the bAdmin test is false and the
	// usermenu.callstatus property alone decides.
	if( false == bean2.bAdmin ){
      out.write("\r\n\t\t\t\t\t");
	if( bean2.bAdmin || "0".equals( pbxProp.getProperty( "usermenu.callstatus", "0" )  ) ){
      out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( bean2.getMessage( "jsp.pbxadmin.web.PbxCallStatus.TITLE" )) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
      out.print("pbx_user_callstatus".equals( topMenu ));
      out.write(");\r\n\t\t\t\t\t");
	}
      out.write("\r\n\t\t\t\t");
	}
      out.write("\r\n\t\t\t\t");
	// Logs follow the switch rule for admins and non-admins alike.
	if( bean2.bAdmin || "0".equals( pbxProp.getProperty( "usermenu.logs", "0" )  ) ){
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( bean2.getMessage( "jsp.pbxadmin.web.PbxAdminLog.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
      out.print("pbx_user_log".equals( topMenu ));
      out.write(");\r\n\t\t\t\t");
	}
      out.write("\r\n\t\t\t\t");
	if( false == bean2.bAdmin ){
      out.write("\r\n\t\t\t\t\t");
	// Notes need two switches here: both usermenu.notes and menu.notes must be "0", or absent, for
	// a non-admin to see the item.
	if( bean2.bAdmin || ("0".equals( pbxProp.getProperty( "usermenu.notes", "0" )  ) && "0".equals( pbxProp.getProperty( "menu.notes", "0" )  ) )){
      out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( bean2.getMessage( "jsp.pbxadmin.web.PbxNotes.TITLE" ) ) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
      out.print("pbx_note".equals( topMenu ));
      out.write(" );\r\n\t\t\t\t\t");
	}
      out.write("\r\n\t\t\t\t");
	}
      out.write("\r\n\t\t\t\t");
	// The account item uses uitype=account instead of etype=user, so it opens the same edit bean
	// in its account view.
	if( bean2.bAdmin || "0".equals( pbxProp.getProperty( "usermenu.account", "0" )  ) ){
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( bean2.getMessage( "jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
      out.print("pbx_user_account".equals( topMenu ));
      out.write(" );\t\t\t\t\r\n\t\t\t\t");
	}
      out.write("\r\n\t\t\t\t");
	// The web phone item is considered only when the encoded menu user equals the session user,
	// that user's manager exists with tnt_webphone set, and WSS is enabled; the emitted script
	// then adds it only on pages served over https.
	if( encodedUser.equals( bean2.getSessionUser() ) ){
		UserManager um = bean2.getSessionUserManager();
		if( um != null
				&& um.tnt_webphone 
				&& SipAdminBase.isWssEnabled() 
				){
			
      // The link passed here is the webphone function object itself, not a string.
      out.write("\r\n\t\t\t\t\tif( location.protocol == \"https:\" ){\r\n\t\t\t\t\t\taddSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n\t\t\t\t\t}\t\r\n\t\t\t\t");
		}
	}
      out.write("\r\n\t\t\t\t");
	}
	else{	
      out.write("\r\n\t\t\t\t");
	// When hasUserMenu() is false the category holds at most this account item, whose link calls
	// refreshPage() instead of opening an editor.
	if( bean2.bAdmin || "0".equals( pbxProp.getProperty( "usermenu.account", "0" )  ) ){
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
      out.print( HtmlUtil.escapeDq( bean2.getMessage( "jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT") ) );
      out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
      out.print("pbx_user_account".equals( topMenu ));
      out.write(");\r\n\t\t\t\t");
	}
      out.write("\r\n\t\t\t");
	}
	// The user category always gets id "usermenu" and is pushed even when no item passed its
	// switch, which gives an empty category.
	String pbxUserCategoryTitle = bean2.getMessage( "jsp.pbxadmin.web.PbxFrame.USER");
	
      out.write("\r\n\t\t\tvar userCategory_PbxTop = {};\r\n\t\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\t\tuserCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq( pbxUserCategoryTitle ));
      out.write("\";\r\n\t\t\tuserCategory_PbxTop.items = itemsUser;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
	}
	else if( !UserManager.TNT || bean2.isTenant() ){
      // With no user, an empty user category is still written when tenant mode is off or the admin
      // is a tenant; otherwise no user category appears.
      out.write(" \r\n\t\tvar userCategory_PbxTop = {};\r\n\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\tuserCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq(bean2.getMessage( "jsp.pbxadmin.web.PbxFrame.USER")) );
      out.write("\";\r\n\t\tuserCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
	}
      out.write("\r\n\t\r\n\t\r\n\t\r\n\t\r\n\t");
      out.write("\r\n\r\n\t\r\n\t");
// Tenant-admin branch: needs admin rights, a tenant and tenant mode at once.
if( bean2.bAdmin && bean2.isTenant() && UserManager.TNT ){  // tenant admin
	// t_tenant passes through encodeURLParam into a fixed _prtenant query that is appended to each
	// tenant item's link.
	String tenantQuery = "&_prtenant=" + NetUtil.encodeURLParam( t_tenant, "UTF-8" );
	if( bean2.isSA() ){
	}
	
      out.write("\r\n\t\t\tvar t_tenantQuery = \"");
      out.print( HtmlUtil.escapeDq( tenantQuery ));
      out.write("\";\r\n\t\t\tvar itemsTenant = [];\r\n     \t\taddSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
      out.print( HtmlUtil.escapeDq( bean2.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE") ) );
      out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", ");
      out.print("pbx_extension".equals( topMenu ));
      out.write(");\r\n\t\t\t");
 	// Tenant items: extension list, prompts, call status and admin log are added unconditionally;
 	// DID routes and notes follow the SA-or-property rule; tenant options appear only for SA.
 	if( bean2.isSA() || "0".equals( pbxProp.getProperty( "menu.did", "0" )  ) ){
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq( bean2.getMessage( "jsp.pbxadmin.web.PbxRouteDid.TITLE") ) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", ");
      out.print("pbx_did".equals( topMenu ));
      out.write(");\r\n\t\t\t");
 	}
      out.write("\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq( bean2.getMessage( "jsp.pbxadmin.web.PbxPrompts.TITLE") ) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", ");
      out.print("pbx_prompt".equals( topMenu ));
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq( bean2.getMessage( "jsp.pbxadmin.web.PbxCallStatus.TITLE") ) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", ");
      out.print("pbx_admin_callstatus".equals( topMenu ));
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq( bean2.getMessage( "jsp.pbxadmin.web.PbxAdminLog.TITLE" ) ) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", ");
      out.print("pbx_admin_log".equals( topMenu ));
      out.write(");\r\n\t\t\t");
 	if( bean2.isSA() || "0".equals( pbxProp.getProperty( "menu.notes", "0" )  ) ){
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq( bean2.getMessage( "jsp.pbxadmin.web.PbxNotes.TITLE" ) ) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", ");
      out.print("pbx_note".equals( topMenu ));
      out.write(");\r\n\t\t\t");
	}
      out.write("\r\n\t\t\t");
 	// Tenant options are offered only when isSA() is true, with no property switch.
 	if( bean2.isSA() ){
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq( bean2.getMessage( "jsp.pbxadmin.web.PbxOption.TITLE" ) ) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", ");
      out.print("pbx_tenant_options".equals( topMenu ));
      out.write(");\r\n\t\t\t");
	}
      out.write("\r\n\t\t\t\r\n\t\t\tvar tenantCategory_PbxTop = {};\r\n\t\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\t\ttenantCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq( bean2.getMessage( "jsp.pbxadmin.web.PbxFrame.TENANT")) );
      out.write("\";\r\n\t\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\t\ttenantCategory_PbxTop.items = itemsTenant;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t");
} 
else if( UserManager.TNT && bean2.bAdmin ){
      // Admins in tenant mode who are not tenants get an empty tenant category.
      out.write("\r\n\t\tvar tenantCategory_PbxTop = {};\r\n\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\ttenantCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq( bean2.getMessage( "jsp.pbxadmin.web.PbxFrame.TENANT")) );
      out.write("\";\r\n\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\ttenantCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t");
}
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\t\r\n\t\r\n\t");
// Single-PBX system admin. The attributes set below are read back right away by the shared menu
// code, and "_jsp_pbx_menu" selects the sa_single layout. This block and the one at the isSA check
// are exclusive, since one needs TNT off and the other TNT on.
if( bean2.bAdmin && !UserManager.TNT ){
	// system admin
      out.write("\r\n\t\t\t");

	// Request attributes carry the menu inputs into the shared code that follows; the bean stored
	// as "_jsp_pbx_bean" is also read later by the SIP menu code.
	request.setAttribute( "_jsp_topmenu", topMenu);
	request.setAttribute( "_jsp_t_user", t_user);
	request.setAttribute( "_jsp_t_tenant", t_tenant);
	request.setAttribute( "_jsp_pbx_bean", bean2);
	request.setAttribute( "_jsp_pbx_menu", "sa_single");

      out.write("\t\t\r\n\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
	// The shared menu code reads its inputs only from request attributes; a null tenant becomes an
	// empty string, so the length checks in the sa_mt layout cannot throw.
	final String jspMenuKey = (String)request.getAttribute( "_jsp_pbx_menu" );
	Bean jspBean = Bean.getBean( request, response );
	final String jspTopMenuName = (String)request.getAttribute( "_jsp_topmenu" );
	String jspTenantName = (String)request.getAttribute( "_jsp_t_tenant" );
	if( jspTenantName == null ){
		jspTenantName = "";
	}
	  
	// The stored bean is cast to PbxBean; its properties supply the switches below.
	final PbxBean jspPbxBean = (PbxBean)request.getAttribute( "_jsp_pbx_bean" );
	final Properties jspPbxProp = jspPbxBean.getPbxProp();

      out.write("\r\n\r\n        ");
// sa_single builds the PBX category with per-item switches; sa_mt builds it with fixed items; any
// other key writes no PBX category.
if( "sa_single".equals( jspMenuKey ) ){
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.PBX", jspBean)) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE",jspBean ) ));
      out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
      out.print("pbx_extension".equals( jspTopMenuName ));
      out.write(" );\r\n\t\t\t\t");
	// Defaults differ per switch: menu.prompt and menu.ars default to "1", so non-SA users see
	// prompts and routes only when the property is set to "0", while menu.did and menu.notes
	// default to "0" and are shown unless set otherwise.
	if( jspPbxBean.isSA(jspBean) || "0".equals( jspPbxProp.getProperty( "menu.prompt", "1" )  ) ){
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxPrompts.TITLE",jspBean ) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
      out.print("pbx_prompt".equals( jspTopMenuName ));
      out.write(" );\r\n\t\t\t\t");
	}
      out.write("\r\n\t\t\t\t");
	if( jspPbxBean.isSA(jspBean) || "0".equals( jspPbxProp.getProperty( "menu.ars", "1" )  ) ){
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxRoute.TITLE",jspBean ) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print("pbx_ars".equals( jspTopMenuName ));
      out.write(" );\r\n\t\t\t\t");
	}
      out.write("\r\n\t\t\t\t");
	if( jspPbxBean.isSA(jspBean) || "0".equals( jspPbxProp.getProperty( "menu.did", "0" )  ) ){
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxRouteDid.TITLE",jspBean ) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
      out.print("pbx_did".equals( jspTopMenuName ));
      out.write(" );\r\n\t\t\t\t");
 	}
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxCallStatus.TITLE",jspBean ) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
      out.print("pbx_admin_callstatus".equals( jspTopMenuName ));
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxAdminLog.TITLE",jspBean ) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
      out.print("pbx_admin_log".equals( jspTopMenuName ));
      out.write(" );\r\n\t\t\t\t");
 	if( jspPbxBean.isSA(jspBean) || "0".equals( jspPbxProp.getProperty( "menu.notes", "0" )  ) ){
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",jspBean ) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
      out.print("pbx_note".equals( jspTopMenuName ));
      out.write(" );\r\n\t\t\t\t");
	}
      out.write("\r\n\t\t\t\t");
 	// The IVR item needs enabledIVR() and then either SA or menu.ivr set to "0"; its default of
 	// "1" hides it from non-SA users.
 	if( jspPbxBean.enabledIVR() ){
      out.write("\t\t\t\r\n\t\t\t\t\t");
	if( jspPbxBean.isSA(jspBean) || "0".equals( jspPbxProp.getProperty( "menu.ivr", "1" )  ) ){
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",jspBean ) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print("pbx_ivr".equals( jspTopMenuName ));
      out.write(" );\r\n\t\t\t\t\t");
	}
      out.write("\t\t\t\r\n\t\t\t\t");
	}
      out.write("\t\t\t\r\n\t\t\t\t");
 	// Options are offered only to SA in the single-PBX layout.
 	if( jspPbxBean.isSA(jspBean) ){
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.TITLE",jspBean ) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print("pbx_options".equals( jspTopMenuName ));
      out.write(" );\r\n\t\t\t\t");
	}
}
else if( "sa_mt".equals( jspMenuKey ) ){
      // Multi-tenant layout: tenants, system prompts (type=sa), routes, system notes and options
      // are added with no property switches; IVR still needs enabledIVR().
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.PBX", jspBean)) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxTenantList.TITLE", jspBean ) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
      out.print("pbx_tenants".equals( jspTopMenuName ));
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxPrompts.TITLE", jspBean ) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
      // System prompts count as selected only when the top menu is pbx_prompt and no tenant is
      // being processed, so a tenant's prompt page does not highlight the system entry; system
      // notes use the same rule.
      out.print("pbx_prompt".equals( jspTopMenuName ) && jspTenantName.length() == 0 );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxRoute.TITLE", jspBean ) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print("pbx_ars".equals( jspTopMenuName ));
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",jspBean ) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
      out.print("pbx_note".equals( jspTopMenuName ) && jspTenantName.length() == 0 );
      out.write(");\r\n\t\t\t");
 	if( jspPbxBean.enabledIVR() ){
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", jspBean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print("pbx_ivr".equals( jspTopMenuName ));
      out.write(");\r\n\t\t\t");
	}
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.TITLE",jspBean ) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print("pbx_options".equals( jspTopMenuName ));
      out.write(");\r\n\t");
}
      out.write("\r\n\r\n");
      out.write("\r\n\t");
}
      out.write("\r\n");
	// Multi-tenant system admin: the same attribute hand-off as above, but with the sa_mt layout
	// key.
	if( bean2.isSA() && UserManager.TNT ){
      out.write("\r\n\t\t\t");

	request.setAttribute( "_jsp_topmenu", topMenu);
	request.setAttribute( "_jsp_t_user", t_user);
	request.setAttribute( "_jsp_t_tenant", t_tenant);
	request.setAttribute( "_jsp_pbx_bean", bean2);
	request.setAttribute( "_jsp_pbx_menu", "sa_mt");

      out.write("\t\t\r\n\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
	// Inputs are read back from the attributes set just above; with the key sa_mt, only the second
	// branch of this code matches.
	final String jspMenuKey = (String)request.getAttribute( "_jsp_pbx_menu" );
	Bean jspBean = Bean.getBean( request, response );
	final String jspTopMenuName = (String)request.getAttribute( "_jsp_topmenu" );
	String jspTenantName = (String)request.getAttribute( "_jsp_t_tenant" );
	if( jspTenantName == null ){
		jspTenantName = "";
	}
	  
	final PbxBean jspPbxBean = (PbxBean)request.getAttribute( "_jsp_pbx_bean" );
	final Properties jspPbxProp = jspPbxBean.getPbxProp();

      out.write("\r\n\r\n        ");
if( "sa_single".equals( jspMenuKey ) ){
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.PBX", jspBean)) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE",jspBean ) ));
      out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
      out.print("pbx_extension".equals( jspTopMenuName ));
      out.write(" );\r\n\t\t\t\t");
	if( jspPbxBean.isSA(jspBean) || "0".equals( jspPbxProp.getProperty( "menu.prompt", "1" )  ) ){
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxPrompts.TITLE",jspBean ) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
      out.print("pbx_prompt".equals( jspTopMenuName ));
      out.write(" );\r\n\t\t\t\t");
	}
      out.write("\r\n\t\t\t\t");
	if( jspPbxBean.isSA(jspBean) || "0".equals( jspPbxProp.getProperty( "menu.ars", "1" )  ) ){
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxRoute.TITLE",jspBean ) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print("pbx_ars".equals( jspTopMenuName ));
      out.write(" );\r\n\t\t\t\t");
	}
      out.write("\r\n\t\t\t\t");
	if( jspPbxBean.isSA(jspBean) || "0".equals( jspPbxProp.getProperty( "menu.did", "0" )  ) ){
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxRouteDid.TITLE",jspBean ) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
      out.print("pbx_did".equals( jspTopMenuName ));
      out.write(" );\r\n\t\t\t\t");
 	}
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxCallStatus.TITLE",jspBean ) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
      out.print("pbx_admin_callstatus".equals( jspTopMenuName ));
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxAdminLog.TITLE",jspBean ) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
      out.print("pbx_admin_log".equals( jspTopMenuName ));
      out.write(" );\r\n\t\t\t\t");
 	if( jspPbxBean.isSA(jspBean) || "0".equals( jspPbxProp.getProperty( "menu.notes", "0" )  ) ){
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",jspBean ) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
      out.print("pbx_note".equals( jspTopMenuName ));
      out.write(" );\r\n\t\t\t\t");
	}
      out.write("\r\n\t\t\t\t");
 	if( jspPbxBean.enabledIVR() ){
      out.write("\t\t\t\r\n\t\t\t\t\t");
	if( jspPbxBean.isSA(jspBean) || "0".equals( jspPbxProp.getProperty( "menu.ivr", "1" )  ) ){
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",jspBean ) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print("pbx_ivr".equals( jspTopMenuName ));
      out.write(" );\r\n\t\t\t\t\t");
	}
      out.write("\t\t\t\r\n\t\t\t\t");
	}
      out.write("\t\t\t\r\n\t\t\t\t");
 	if( jspPbxBean.isSA(jspBean) ){
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.TITLE",jspBean ) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print("pbx_options".equals( jspTopMenuName ));
      out.write(" );\r\n\t\t\t\t");
	}
}
else if( "sa_mt".equals( jspMenuKey ) ){
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.PBX", jspBean)) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxTenantList.TITLE", jspBean ) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
      out.print("pbx_tenants".equals( jspTopMenuName ));
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxPrompts.TITLE", jspBean ) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
      out.print("pbx_prompt".equals( jspTopMenuName ) && jspTenantName.length() == 0 );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxRoute.TITLE", jspBean ) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print("pbx_ars".equals( jspTopMenuName ));
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",jspBean ) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
      out.print("pbx_note".equals( jspTopMenuName ) && jspTenantName.length() == 0 );
      out.write(");\r\n\t\t\t");
 	if( jspPbxBean.enabledIVR() ){
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", jspBean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print("pbx_ivr".equals( jspTopMenuName ));
      out.write(");\r\n\t\t\t");
	}
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq( jspPbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.TITLE",jspBean ) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print("pbx_options".equals( jspTopMenuName ));
      out.write(");\r\n\t");
}
      out.write("\r\n\r\n");
      out.write("\r\n\t");
	}
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\r\n\t");
 // && binds tighter than ||, so this runs for any SA, or for an admin when tenant mode is off.
 if( bean2.isSA() || bean2.bAdmin && !UserManager.TNT ){ 
      out.write("\r\n\t\t   ");

	// Login is fixed to "sa" and the pbx flag to "true" here; the advanced flag is
	// UserManager.ADVANCED_SIPSV as a string.
	request.setAttribute( "_jsp_sip_menu", topMenu);
	request.setAttribute( "_jsp_sip_login", "sa");
	request.setAttribute( "_jsp_sip_pbx", "true");
	request.setAttribute( "_jsp_sip_advanced", String.valueOf(UserManager.ADVANCED_SIPSV));

      out.write(" \r\n\t\t   ");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
	final String jsp_sip_menu = (String)request.getAttribute( "_jsp_sip_menu" );
	final String jsp_sip_login = (String)request.getAttribute( "_jsp_sip_login" );
	final String jsp_sip_advanced = (String)request.getAttribute( "_jsp_sip_advanced" );
	final String jsp_sip_pbx = (String)request.getAttribute( "_jsp_sip_pbx" );
	Bean jsp_bean = Bean.getBean( request, response );

	// The bean comes from "_jsp_pbx_bean", set only by one of the two system-admin blocks; when
	// neither ran it is null and nothing is hidden. When present, a non-SA user has the SIP
	// server, system and maintenance categories hidden together.
	final PbxBean pbxBean = (PbxBean)request.getAttribute( "_jsp_pbx_bean" );
	boolean hideSipServer = false;
	boolean hideSystem = false;
	boolean hideMaintenance = false;
	if( pbxBean != null ){
		if( false == pbxBean.isSA(jsp_bean) ){
			hideSipServer = true;
			hideSystem = true;
			hideMaintenance = true;
		}
	}
	// A login other than "domain" builds the server-wide categories; the domain branch below
	// builds a single domain category instead.
	if ( false == "domain".equals( jsp_sip_login ) ){
		if( hideSipServer == false ){
		
      // SIP SERVER category: registered clients, sessions, dial plan, logs, push notification and
      // configuration are always added.
      out.write("\r\n\t\t\tvar itemsSipserver = [];\r\n\t\t\tvar mSipServer = {\r\n\t\t\t\tcategory_id : \"sipservermenu\",\r\n\t\t\t\ttitle : \"SIP SERVER\",\r\n\t\t\t\ttoggleable : false,\r\n\t\t\t\titems : itemsSipserver\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n\t\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
      out.print("sip_registered".equals( jsp_sip_menu ));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
      out.print("sip_sessions".equals( jsp_sip_menu ));
      out.write(");\r\n\t\r\n\t\t\t");
	// User authentication appears only when SipAdminBase.isUseAuthDb() is true.
	if ( SipAdminBase.isUseAuthDb() ){
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
      out.print("sip_users".equals( jsp_sip_menu ) );
      out.write(");\r\n\t\t\t");
	}
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
      out.print("sip_dialplan".equals( jsp_sip_menu ));
      out.write(");\r\n\t\t\t\t\t   \r\n\t\t\t");
	// Aliases are listed when not in PBX mode, or in PBX mode only when the advanced flag is
	// "true".
	if( false == "true".equals(jsp_sip_pbx) || "true".equals(jsp_sip_advanced) ){
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
      out.print("sip_alias".equals( jsp_sip_menu ));
      out.write(");\r\n\t\t\t");
	}
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
      out.print("sip_log".equals( jsp_sip_menu ));
      out.write(");\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
      out.print("sip_pn".equals( jsp_sip_menu ));
      out.write(" );\r\n\t\t\t");
	if( false == "true".equals(jsp_sip_pbx) ){
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
      out.print("sip_domain".equals( jsp_sip_menu ));
      out.write(" );\r\n\t\t\t");
	}
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
      out.print("sip_conf".equals( jsp_sip_menu ));
      out.write(");\r\n\t");
}
      out.write("\r\n\t\t\r\n\t");
	// In PBX mode the system category links PBX pages for status and redundancy and the
	// maintenance category is written only when not hidden; the other branch links the SIP-server
	// equivalents and writes both categories. Provisioning appears in either branch only when
	// Provisioning.isEnable() is true.
	if( "true".equals(jsp_sip_pbx)){
			if( hideSystem == false ){
      out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
      out.print("status".equals( jsp_sip_menu ));
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
      out.print("blocklist".equals( jsp_sip_menu ));
      out.write(");\r\n\t\t\t\t");
	if( Provisioning.isEnable() ){
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
      out.print("provisioning".equals( jsp_sip_menu ));
      out.write("); \r\n\t\t\t    ");
	}
      out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
      out.print("openflow".equals( jsp_sip_menu ));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxAutoSync\",  \"Redundancy\", itemsSystemmenu, \"pbxadmin.web.PbxAutoSync@system\",  ");
      out.print("redundancy".equals( jsp_sip_menu ));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
      out.print("tools".equals( jsp_sip_menu ));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
      out.print("diagnostics".equals( jsp_sip_menu ));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
      out.print("sysadmin".equals( jsp_sip_menu ));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
      out.print("email".equals( jsp_sip_menu ));
      out.write(");\r\n\t\t\t\t\r\n\t\t");

			}
      out.write("\r\n\t\t");
	// The settings entry sits inside a JavaScript comment and is not added, although the topMenu
	// comparison is still printed into that comment.
	if( hideMaintenance == false ){
			
      out.write("\t\t\t\t\t\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
      out.print("start_shutdown".equals( jsp_sip_menu ));
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
      out.print("software".equals( jsp_sip_menu ) );
      out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
      out.print("m_settings".equals( jsp_sip_menu ));
      out.write(" ); \r\n\t\t\t");
	}

	}
else{
      out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerStatus\",  \"Status\", itemsSystemmenu, \"sipadmin.web.ServerStatus@system\",  ");
      out.print("status".equals( jsp_sip_menu ));
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
      out.print("sip_blocklist".equals( jsp_sip_menu ));
      out.write(");\r\n\t\t\t\t");
	if( Provisioning.isEnable() ){
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
      out.print("provisioning".equals( jsp_sip_menu ));
      out.write("); \r\n\t\t\t    ");
	}
      out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
      out.print("openflow".equals( jsp_sip_menu ));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SipAutoSync\",  \"Redundancy\", itemsSystemmenu, \"sipadmin.web.SipAutoSync@system\",  ");
      out.print("redundancy".equals( jsp_sip_menu ));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
      out.print("tools".equals( jsp_sip_menu ));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
      out.print("diagnostics".equals( jsp_sip_menu ));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
      out.print("sysadmin".equals( jsp_sip_menu ));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
      out.print("email".equals( jsp_sip_menu ));
      out.write(");\r\n\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\t//open : false,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerInvoker\",  \"Start/Shutdown\", itemsMaintemenu, \"sipadmin.web.ServerInvoker@maintenance\",  ");
      out.print("start_shutdown".equals( jsp_sip_menu ));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Manage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"sipadmin.web.Manage&page=backup@maintenance\",  ");
      out.print("software".equals( jsp_sip_menu ) );
      out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"sipadmin.web.SipSettings\",  \"Settings\", itemsMaintemenu, \"sipadmin.web.SipSettings@maintenance\",  ");
      out.print("m_settings".equals( jsp_sip_menu ));
      out.write(" );\r\n\t\t");

	}
	}
	else{
		// jsp_bean is cast to SipAdminBase to read the process domain; the query becomes empty
		// when there is none, else "&_prdomain=" plus the encodeURLParam result.
		String _prdomain = null;
		SipAdminBase sAdmin = (SipAdminBase)jsp_bean;
		if( sAdmin != null ){
			_prdomain = sAdmin.getProcessDomain();
		}
		if( _prdomain == null ){
			_prdomain = "";
		}
		else{
			_prdomain = "&_prdomain=" + NetUtil.encodeURLParam( _prdomain, "UTF-8" );
		}
		
      // The domain query is appended to the user authentication and domain edit links but not to
      // their menu ids.
      out.write("\r\n\t\tvar itemsDomain = [];\r\n\t\tvar mDomain = {\r\n\t\t\tcategory_id : \"domainmenu\",\r\n\t\t\ttitle : \"Domain\",\r\n\t\t\t//\"toggleable\" : true,\r\n\t\t\t\"items\" : itemsDomain\r\n\t\t}\r\n\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
      out.print( _prdomain );
      out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
      out.print("sip_users".equals( jsp_sip_menu ) );
      out.write(");\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
      out.print( _prdomain );
      out.write("\",  \"Domains\", itemsDomain, \"sipadmin.web.DomainEdit@domainmenu\",  ");
      out.print("sip_domain".equals( jsp_sip_menu ) );
      out.write(");\r\n\t\t");
	if( Provisioning.isEnable() ){
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsDomain, \"sipadmin.web.ProvisioningDevices@domainmenu\", ");
      out.print("provisioning".equals( jsp_sip_menu ));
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
      // Registers a callback that calls initPage during _onReadyTop; it returns nothing, so it is
      // not kept as a pending deferred and never delays showing the body.
      out.write("<!--\r\naddOnBeforeDisplay(\r\n\tfunction(){\r\n\t\t//setSaOpenPage( '");
      out.print(bean.getBeanName());
      out.write("' );\t\t\r\n\t\tinitPage();\r\n\t}\r\n);\r\n\r\n// function nw(){\r\n// \tvar ns = prompt( \"");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxTenantList.GET_USER") );
      // ba(s) writes the operation name into form f and submits it through submitForm, which needs
      // _CONTENT_PAGE to exist.
      out.write("\", \"\" );\r\n// \tif( ns == null ){\r\n// \t\treturn;\r\n// \t}\r\n// \tif( ns == \"\" ){\r\n// \t\treturn;\r\n// \t}\r\n\r\n// \tdocument.f.operation.value = \"new\";\r\n// \tdocument.f.tenant.value = ns;\r\n// \tsubmitForm( document.f );\r\n// }\r\n\r\nfunction ba( s  ){\r\n\tdocument.f.operation.value = s;\r\n\tsubmitForm( document.f );\r\n}\r\n\r\n\r\n//-->\r\n");
      out.write("</script>\r\n\r\n\r\n");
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
	// Tab data: menu level 1 picks the tab set, and menu level 2 names the selected tab handed to
	// the parent frame.
	PbxAdminBase rightTopBean = (PbxAdminBase)Bean.getBean( request, response );

	final String currentTopMenu = rightTopBean.getMenu( 1 );
	final String currentSubMenu = rightTopBean.getMenu( 2 );

      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // tabMenuData starts as an empty array, so a top menu that matches none of the cases below
      // passes an empty tab set.
      out.write("<!--\r\nDojoDeferred = null;\r\nDOJO_COOKIE = null;\r\nrequire( [\"dojo/Deferred\",\"dojo/cookie\"],\r\n\tfunction( Deferred, DojoCookie ){\r\n\t\tDojoDeferred = Deferred;\r\n\t\tDOJO_COOKIE = DojoCookie;\r\n\t}\r\n);\r\n\r\nvar tabMenuData = [];\r\n//-->\r\n");
      out.write("</script>\r\n\t\t");

		// Options tabs: settings, user access and phone types, plus the extended configuration tab
		// when Setting.ADVANCED is true; the leading comma in that tab keeps the array literal
		// valid.
		if( "pbx_options".equals( currentTopMenu ) ){
	
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [\r\n\t\t\t\t\t\t[\r\n\t\t\t\t\t\t\t{name:\"");
      out.print(rightTopBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_SETTINGS"));
      out.write("\",id:\"general\",bean:\"pbxadmin.web.PbxOption\"},\r\n\t\t\t\t\t\t\t{name:\"");
      out.print(rightTopBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_USER_ACCESS"));
      out.write("\",id:\"useraccess\",bean:\"pbxadmin.web.PbxOption&page=1\"},\r\n\t\t\t\t\t\t\t{name:\"");
      out.print(rightTopBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE"));
      out.write("\",id:\"phonetype\",bean:\"pbxadmin.web.PbxPhoneTypeList\"}\r\n\t\t\t\t\t\t\t");
 if(Setting.ADVANCED){ 
      out.write("\r\n\t\t\t\t\t\t\t\t,{name:\"");
      out.print(rightTopBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_EXCONFIG"));
      out.write("\",id:\"exconfig\",bean:\"pbxadmin.web.PbxExConfig\"}\r\n\t\t\t\t\t\t\t");
}
      out.write("\r\n\r\n\r\n\t\t\t\t\t\t]\r\n\t\t\t\t];\r\n\t\t\t");
      out.write("</script>\r\n\r\n\r\n\t\t");
	 } 
		else if( "pbx_extension".equals( currentTopMenu ) ){
	
      out.write("\r\n\t\t\t");
      // Extension tabs: one per extension type, each opening the user list filtered by its etype.
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
      out.print(rightTopBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_USER"));
      out.write("\",id:\"pbx_extension_user\",bean:\"pbxadmin.web.PbxUserList&etype=user\"},\r\n\t\t\t\t\t{name:\"");
      out.print(rightTopBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_RINGGROUP"));
      out.write("\",id:\"pbx_extension_ringgroup\",bean:\"pbxadmin.web.PbxUserList&etype=ringgroup\"},\r\n\t\t\t\t\t{name:\"");
      out.print(rightTopBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONDITIONAL"));
      out.write("\",id:\"pbx_extension_conditional\",bean:\"pbxadmin.web.PbxUserList&etype=conditional\"},\r\n\t\t\t\t\t{name:\"");
      out.print(rightTopBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_IVR"));
      out.write("\",id:\"pbx_extension_ivr\",bean:\"pbxadmin.web.PbxUserList&etype=ivr\"},\r\n\t\t\t\t\t{name:\"");
      out.print(rightTopBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONFERENCE"));
      out.write("\",id:\"pbx_extension_conference\",bean:\"pbxadmin.web.PbxUserList&etype=conference\"},\r\n\t\t\t\t\t{name:\"");
      out.print(rightTopBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CALLBACK"));
      out.write("\",id:\"pbx_extension_callback\",bean:\"pbxadmin.web.PbxUserList&etype=callback\"}\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
	 } 
		else if( "redundancy".equals( currentTopMenu ) ){
	
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"Auto Sync\",id:\"autosync\",bean:\"pbxadmin.web.PbxAutoSync\"},\r\n\t\t\t\t{name:\"Mirroring\",id:\"sip_mirroring\",bean:\"sipadmin.web.Redundancy\"},\r\n\t\t\t\t{name:\"Heartbeat\",id:\"sip_heartbeat\",bean:\"sipadmin.web.Heartbeat\"}\r\n\t\t\t]];\r\n\t\t");
      out.write("</script>\r\n\t\t");
	 } 
		else if( "software".equals( currentTopMenu ) ){
	
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"Back Up\",id:\"pbx_backup\",bean:\"pbxadmin.web.PbxManage&page=backup\"},\r\n\t\t\t\t\t{name:\"Restore\",id:\"pbx_restore\",bean:\"pbxadmin.web.PbxManage&page=restore\"}\r\n\t\t\t\t\t");
 // Software tabs: backup and restore always; the tenant report tab only in multi-tenant mode;
 // update only when not multi-PBX; license activation unless isSaxaSmall(). Remote support needs a
 // remote.support value of at least three characters, so an unset property, which defaults to
 // empty, hides it.
 if( rightTopBean.isMT() ) { 
      out.write("\r\n\t\t\t\t\t\t,{name:\"Report\",id:\"pbx_report\",bean:\"pbxadmin.web.PbxTenantReport\"}\r\n\t\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t\t");
 if( false == rightTopBean.isPbxMultiPbx() ) { 
      out.write("\r\n\t\t\t\t\t\t,{name:\"Software Update\",id:\"pbx_update\",bean:\"pbxadmin.web.PbxUpdate\"}\r\n\t\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t\t");

	if( false == rightTopBean.isSaxaSmall() ){
		
      out.write("\r\n\t\t\t\t\t\t,{name:\"Activate License\",id:\"pbx_reactivate\",bean:\"pbxadmin.web.PbxReactivate\"}\r\n\t\t\t\t\t");

	}
	
      out.write("\r\n\t\t\t\t\t");
 if( rightTopBean.getPbxProp().getProperty( "remote.support", "" ).length() >= 3 ) { 
      out.write("\r\n\t\t\t\t\t\t,{name:\"Remote Support\",id:\"pbx_support\",bean:\"pbxadmin.web.PbxSupport\"}\r\n\t\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
 } 
	else if( UserManager.JSCRIPT && "pbx_admin_log".equals( currentTopMenu ) ){      
      // Admin log tabs, with the IVR log, appear only when UserManager.JSCRIPT is true and the top
      // menu is pbx_admin_log.
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
      out.print(rightTopBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE"));
      out.write("\",id:\"pbx_admin_log\",bean:\"pbxadmin.web.PbxAdminLog\"},\r\n\t\t\t\t\t{name:\"");
      out.print(rightTopBean.getMessage("jsp.pbxadmin.web.PbxIvrLog.TITLE"));
      out.write("\",id:\"pbx_ivr_log\",bean:\"pbxadmin.web.PbxIvrLog\"}\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
	 } 
	else if( "status".equals( currentTopMenu ) ){      
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"PBX\",id:\"pbx_status\",bean:\"pbxadmin.web.PbxServerStatus\"},\r\n\t\t\t\t{name:\"Media Server\",id:\"ms_status\",bean:\"pbxadmin.web.PbxServerStatus&page=ms\"},\r\n\t\t\t\t{name:\"SIP Server\",id:\"serverstatus\",bean:\"sipadmin.web.ServerStatus\"},\r\n            \t{name:\"System\",id:\"system_status\",bean:\"sipadmin.web.SystemStatus\"}\r\n\t\t\t]];\r\n\t\t");
      out.write("</script>\r\n\t\t ");
	 } 
      out.write("\r\n\t");
      // Hands the tab set and current submenu to the parent window's admin frame while the script
      // is parsed, so the page expects to be loaded inside that frame; initPage is defined here as
      // an empty function.
      out.write("<script type=\"text/javascript\">\r\n\t\twindow.parent._FRAME_PAGE.getAdminFrame().setTabMenu( tabMenuData, \"");
      out.print(currentSubMenu);
      out.write("\" );\r\n\t\tfunction initPage(){\r\n\t\t}\r\n\t");
      out.write("</script>");
      out.write("\r\n");
      out.write("<h1 class=\"title section_indent_l\" >");
      // Report heading, followed by the status message block only when bean.message is non-empty;
      // the message goes through HtmlUtil.escape.
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxManage.SUBTITLE_REPORT"));
      out.write("</h1>\r\n");
      out.write("<div class=\"section_separator_l\">");
      out.write("</div>\r\n");
      out.write("<div class=\"section_indent_l content_space\" >\r\n");
 if( bean.message.length() > 0 ){ 
      out.write("<div class=\"message\" >");
      out.print( HtmlUtil.escape( bean.message ) );
      out.write("</div>");
 } 
      out.write("\r\n");
      out.write("<div>\r\n");
      out.write("<label for=\"\">&nbsp;");
      out.write("</label>\r\n");
      out.write("<div class=\"vivid\">");
      // The CSV button calls ba('csv'), which posts form f to gate with operation csv and bean
      // pbxadmin.web.PbxTenantReport; the orig and tenant fields are sent empty.
      out.write("<button data-dojo-type=\"dijit/form/Button\" type=\"button\" class=\"button_s\" onclick=\"ba('csv')\" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxLog.CSV") );
      out.write("</button>");
      out.write("</div>\r\n");
      out.write("</div>\r\n");
      out.write("<div class=\"space_a\">");
      out.write("</div>\r\n");
      out.write("<form name=f action=\"gate\" method=POST  >\r\n");
      out.write("<input type=hidden name=bean value=pbxadmin.web.PbxTenantReport >\r\n");
      out.write("<input type=hidden name=orig value=\"\" >\r\n");
      out.write("<input type=hidden name=tenant value=\"\" >\r\n");
      out.write("<input type=hidden name=operation value=\"\" >\r\n");
      out.write("</form>\r\n");

	// One PbxUserManager per table row, in array order; an empty array renders only the header and
	// a totals row of zeros.
	PbxUserManager[] pum = bean.pum;

      out.write("\r\n");
      out.write("<table class=\"t_list\" id=\"tblUsersList\">\r\n\t\t");
      out.write("<thead>\r\n\t\t\t");
      out.write("<tr>\r\n\t\t\t");
      out.write("<th width=\"10%\" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxTenantList.TENANTNAME") );
      out.write(" ");
      out.write("</th>\r\n\t\t\t");
      out.write("<th width=\"10%\" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxTenantList.MAXUSERS") );
      out.write(" ");
      out.write("</th>\r\n\t\t\t\r\n\t\t\t");
      out.write("<th width=\"8%\" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxTenantList.MAXSESSIONS") );
      out.write(" ");
      out.write("</th>\r\n\t\t\t");
      out.write("<th width=\"8%\" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxTenantList.MAXRECORDING") );
      out.write(" ");
      out.write("</th>\r\n\t\t\t");
      out.write("<th width=\"8%\" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxTenantList.MAXG729") );
      out.write(" ");
      out.write("</th>\r\n\t\t\t");
      out.write("<th width=\"5%\" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxTenantList.F_VMAIL") );
      out.write(" ");
      out.write("</th>\r\n\t\t\t");
      out.write("<th width=\"5%\" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxTenantList.F_AA") );
      out.write(" ");
      out.write("</th>\r\n\t\t\t");
      out.write("<th width=\"5%\" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxTenantList.F_CONF") );
      out.write(" ");
      out.write("</th>\r\n\t\t\t\r\n\t\t\t");
      out.write("<th width=\"5%\" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxTenantList.F_REC") );
      out.write(" ");
      out.write("</th>\r\n\t\t\t");
      out.write("<th width=\"5%\" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxTenantList.F_RRTD") );
      out.write(" ");
      out.write("</th>\r\n\t\t\t");
      out.write("<th width=\"5%\" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxTenantList.F_QUE") );
      out.write(" ");
      out.write("</th>\r\n\t\t\t");
      out.write("<th width=\"5%\" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxTenantList.F_PAL") );
      out.write(" ");
      out.write("</th>\r\n\t\t\t");
      out.write("</tr>\r\n\t\t");
      out.write("</thead>\r\n\t\t");
      out.write("<tbody>\r\n\r\n");
  
    // Column totals. Limit totals add up each tenant's limit; feature totals add up user capacity
    // over the tenants that have the feature. All are int sums, so totals beyond Integer.MAX_VALUE
    // wrap.
    int _t_all_max_users = 0;
    int _t_all_max_sessions = 0;
    int _t_all_max_recorings = 0;
    int _t_all_max_g729s = 0;
    
	int _t_all_f_vmail = 0;
	int _t_all_f_aa = 0;
	int _t_all_f_conf = 0;
	int _t_all_f_rec = 0;
	int _t_all_f_rrtd = 0;
	int _t_all_f_que = 0;
	int _t_all_f_pal = 0;
    
    for(int i=0;i<pum.length;i++){
      // Per-tenant limits are read once per row and reused both for the cells and for the totals.
      int _t_max_users = pum[i].getMaxTenantUserCount();
      int _t_max_sessions = pum[i].getMaxTenantSessionCount();
      int _t_max_recordings = pum[i].getMaxTenantRecordingCount();
      int _t_max_g729s = pum[i].getMaxTenantG729Count();
      
      _t_all_max_users += _t_max_users;
      _t_all_max_sessions += _t_max_sessions;
      _t_all_max_recorings += _t_max_recordings;
      _t_all_max_g729s += _t_max_g729s;
      

		// each enabled feature counts the tenant's user capacity
		if( pum[i].tnt_VOICEMAIL_DOWNLOAD ){
			// Example: tenant A with 10 max users and voicemail download on, tenant B with 5 max
			// users and it off, gives a users total of 15 and a voicemail total of 10.
			_t_all_f_vmail += _t_max_users;
		}
		if( pum[i].tnt_AUTOATTENDANT ){
			_t_all_f_aa += _t_max_users;
		}
		if( pum[i].tnt_CONFERENCE ){
			_t_all_f_conf += _t_max_users;
		}
		if( pum[i].tnt_CALL_RECORDING ){
			_t_all_f_rec += _t_max_users;
		}
		if( pum[i].tnt_ROUNDROBIN_TOPDOWN ){
			_t_all_f_rrtd += _t_max_users;
		}
		if( pum[i].tnt_CALL_QUEUING ){
			_t_all_f_que += _t_max_users;
		}
		if( pum[i].tnt_PAL ){
			_t_all_f_pal += _t_max_users;
		}
      
      out.write("\r\n    ");
      out.write("<tr>");
      out.write("<td style=\"text-align:left;\" >");
      // Tenant names go through HtmlUtil.escape; the numeric limits print directly.
      out.print( HtmlUtil.escape( pum[i].tenant ) );
      out.write("</td>\r\n\t\t\t");
      out.write("<td style=\"text-align:right;\" >");
      out.print( _t_max_users );
      out.write("</td>\r\n\t\t\t");
      out.write("<td style=\"text-align:right;\" >");
      out.print( _t_max_sessions );
      out.write("</td>\r\n\t\t\t");
      out.write("<td style=\"text-align:right;\" >");
      out.print( _t_max_recordings );
      out.write("</td>\r\n\t\t\t");
      out.write("<td style=\"text-align:right;\" >");
      out.print( _t_max_g729s );
      out.write("</td>\r\n\t\t\t");
      out.write("<td style=\"text-align:center;\" >");
      // Feature cells show a check-mark image when enabled and stay empty otherwise; in the totals
      // row the same columns carry user-capacity sums instead of marks.
      out.print( pum[i].tnt_VOICEMAIL_DOWNLOAD ? "<img src=\"common/images/check-mark_17x16.gif\" />" : ""  );
      out.write("</td>\r\n\t\t\t");
      out.write("<td style=\"text-align:center;\" >");
      out.print( pum[i].tnt_AUTOATTENDANT ? "<img src=\"common/images/check-mark_17x16.gif\" />" : ""  );
      out.write("</td>\r\n\t\t\t");
      out.write("<td style=\"text-align:center;\" >");
      out.print( pum[i].tnt_CONFERENCE ? "<img src=\"common/images/check-mark_17x16.gif\" />" : ""  );
      out.write("</td>\r\n\t\t\t");
      out.write("<td style=\"text-align:center;\" >");
      out.print( pum[i].tnt_CALL_RECORDING ? "<img src=\"common/images/check-mark_17x16.gif\" />" : ""  );
      out.write("</td>\r\n\t\t\t");
      out.write("<td style=\"text-align:center;\" >");
      out.print( pum[i].tnt_ROUNDROBIN_TOPDOWN ? "<img src=\"common/images/check-mark_17x16.gif\" />" : ""  );
      out.write("</td>\r\n\t\t\t");
      out.write("<td style=\"text-align:center;\" >");
      out.print( pum[i].tnt_CALL_QUEUING ? "<img src=\"common/images/check-mark_17x16.gif\" />" : ""  );
      out.write("</td>\r\n\t\t\t");
      out.write("<td style=\"text-align:center;\" >");
      out.print( pum[i].tnt_PAL ? "<img src=\"common/images/check-mark_17x16.gif\" />" : ""  );
      out.write("</td>\r\n    ");
      out.write("</tr>\r\n");

	}
      out.write("\r\n\t");
      // The totals row reuses the column order of the header, label first, then the four limit
      // sums and the seven feature sums.
      out.write("<tr class=\"totals\">\r\n\t");
      out.write("<td style=\"text-align:left;\" >");
      out.write("<b>");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxTenantList.TOTALS") );
      out.write("</b>");
      out.write("</td>\r\n\t");
      out.write("<td style=\"text-align:right;\">");
      out.print( _t_all_max_users );
      out.write("</td>\r\n\t");
      out.write("<td style=\"text-align:right;\">");
      out.print( _t_all_max_sessions );
      out.write("</td>\r\n\t");
      out.write("<td style=\"text-align:right;\">");
      out.print( _t_all_max_recorings );
      out.write("</td>\r\n\t");
      out.write("<td style=\"text-align:right;\">");
      out.print( _t_all_max_g729s );
      out.write("</td>\r\n\r\n\t");
      out.write("<td style=\"text-align:right;\">");
      out.print( _t_all_f_vmail );
      out.write("</td>\r\n\t");
      out.write("<td style=\"text-align:right;\">");
      out.print( _t_all_f_aa );
      out.write("</td>\r\n\t");
      out.write("<td style=\"text-align:right;\">");
      out.print( _t_all_f_conf );
      out.write("</td>\r\n\t");
      out.write("<td style=\"text-align:right;\">");
      out.print( _t_all_f_rec );
      out.write("</td>\r\n\t");
      out.write("<td style=\"text-align:right;\">");
      out.print( _t_all_f_rrtd );
      out.write("</td>\r\n\t");
      out.write("<td style=\"text-align:right;\">");
      out.print( _t_all_f_que );
      out.write("</td>\r\n\t");
      out.write("<td style=\"text-align:right;\">");
      out.print( _t_all_f_pal );
      out.write("</td>\r\n\t");
      out.write("</tr>\r\n\r\n\t");
      out.write("</tbody>\r\n");
      out.write("</table>\r\n\r\n");
      out.write("<form name=\"fpost\" action=\"gate\" method=\"post\">\r\n");
      out.write("<input type=\"hidden\" name=\"bean\" value=\"pbxadmin.web.PbxTenantReport\" />\r\n");
      out.write("</form>\r\n");
      out.write("</div>\r\n");
      out.write("</body>\r\n");
      out.write("</html>\r\n\r\n");
    
    }
    catch( Throwable t ) {
      // On failure, buffered output not yet sent is discarded before handlePageException, so the
      // error response does not follow a half-written page; a zero-size buffer has nothing to
      // clear.
      JspWriter writer = _jspx_out;
      if (writer != null && writer.getBufferSize() != 0)
        writer.clearBuffer();
      // handlePageException is reached only when the page context exists; a failure before
      // getPageContext leaves nothing to hand the error to.
      if (pageContext != null) pageContext.handlePageException(t);
    }
    finally {
      // The page context is returned to the factory on every exit, success or failure; it is
      // skipped only if the factory was never obtained.
      if( _jspxFactory != null ) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
