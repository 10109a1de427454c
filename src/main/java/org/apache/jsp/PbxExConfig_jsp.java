/*
 * Renders an administration page for editing a block of extra properties in a textarea, wrapped in
 * shared head scripts, side menus and a tab strip. _jspService looks up the request's bean through
 * Bean.getBean several times and casts it to the config, admin and PBX types. It then streams
 * markup in strict document order, so later JavaScript relies on globals such as variables,
 * _SIDEMENU_CATEGORIES and tabMenuData declared by earlier writes. Menu blocks pass values to each
 * other through request attributes that are set just before they are read back. Any Throwable
 * discards buffered output and goes to the page context's error handling, and the context is
 * released in the finally block.
 */
package org.apache.jsp;

import com.galvetix.admintool.skin.SkinInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.web.Provisioning;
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
 * Servlet for the extra-configuration page. HttpJspBase routes each request to _jspService, and
 * the class keeps no per-request fields, so all request data lives in locals of that method.
 */
public class PbxExConfig_jsp extends HttpJspBase {


  /**
   * Paths of pages whose content is written inline by _jspService, kept in insertion order. The
   * list is shared by every instance and filled once when the class loads.
   */
  static private Vector _jspx_includes;

  static {
    // The capacity of 7 matches the seven add calls below, so the Vector does not grow while it is
    // being filled.
    _jspx_includes = new Vector(7);
    // Paths are relative to the web application root, and getIncludes reports them in this order.
    _jspx_includes.add("/jsp/pbxadmin/web/PbxTop.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/PbxJsVariables.jsp");
    _jspx_includes.add("/jsp/pbxadmin/web/PbxMenu.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/PbxTopMenu.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/PbxTopMenu.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/SipTopMenu.jsp");
    _jspx_includes.add("/jsp/pbxadmin/web/PbxRightTop.jsp");
  }

  /**
   * Returns the shared static list itself rather than a copy, so a caller that modifies it changes
   * what every later call sees.
   */
  public List getIncludes() {
    return _jspx_includes;
  }

  /**
   * Writes the whole page for one request in a fixed order: the head with the Dojo setup, the
   * JavaScript globals and the user, tenant, PBX and SIP side menus, then the body with the tab
   * data and the properties form. Each piece of JavaScript written later assumes the functions and
   * globals written earlier in the same response.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      // The default factory supplies the PageContext and later reclaims it. Keeping the factory in
      // a local lets the finally block release the context even when a later step throws.
      _jspxFactory = JspFactory.getDefaultFactory();
      // The content type is set before anything is written, because it can no longer change once
      // output is committed.
      response.setContentType("text/html;charset=UTF8");
      // The arguments mean no error page URL, a required session (created if absent), an
      // 8192-character buffer and auto-flush on. Output beyond the buffer is therefore sent to the
      // client and can no longer be cleared by the catch block.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      // _jspx_out keeps the original writer so the catch block can restore it before clearing the
      // buffer.
      _jspx_out = out;

out.write("<!DOCTYPE html>\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");

    // Bean.getBean resolves this request's bean, and the cast requires it to be a PbxExConfig,
    // otherwise a ClassCastException reaches the catch block. exConfig supplies the bean name,
    // messages, status message and properties text used at the end of the page.
    com.galvetix.pbxadmin.web.PbxExConfig exConfig = (com.galvetix.pbxadmin.web.PbxExConfig)
		com.galvetix.web.Bean.getBean( request, response );
out.write("\r\n\r\n");
out.write("    ");
out.write("\r\n        ");
out.write("\r\n        ");
out.write("\r\n        ");
out.write("\r\n\t\t");
// The same lookup is cast again, to PbxAdminBase, so both casts succeed only when one bean class
// satisfies both types. This view supplies the title, cookie suffix, window name, user and tenant
// used by the head script.
com.galvetix.pbxadmin.PbxAdminBase __pbxAdminBase = (com.galvetix.pbxadmin.PbxAdminBase)
		com.galvetix.web.Bean.getBean( request, response );
out.write("\r\n        ");
out.write("<html>\r\n        ");
out.write("<head>\r\n        ");
// The no-cache and no-store meta tags ask browsers not to reuse a stored copy of the form with
// outdated property text.
out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n        ");
out.write("<meta http-equiv=\"pragma\" content=\"no-cache\" />\r\n        ");
out.write("<meta http-equiv=\"Cache-Control\" content=\"no-store,no-cache\" />\r\n        ");
out.write("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\" />\r\n        ");
out.write("<title>");
// The product name in the title depends on showCopyRight(): true selects PbxAdminBase.PN and false
// selects PSN.
out.print( __pbxAdminBase.showCopyRight() ? com.galvetix.pbxadmin.PbxAdminBase.PN : com.galvetix.pbxadmin.PbxAdminBase.PSN );
out.write(" Administration tool");
out.write("</title>\r\n        ");
out.write("<link rel=\"shortcut icon\" href=\"common/images/pbx/favicon.ico");
// rev_param is appended to the icon, theme and general stylesheet URLs, which ties cached copies
// of those files to its value.
out.print( com.galvetix.pbxadmin.PbxAdminBase.rev_param );
out.write("\" />\r\n        ");
out.write("<!-- [if gte IE 7]-->\r\n        ");
out.write("<!--link href=\"common/css/pbx_ie7.css\" media=\"screen\" rel=\"stylesheet\" title=\"IE7 Exceptions\" type=\"text/css\" /-->\r\n        ");
out.write("<!-- [endif]-->\r\n        ");
out.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"common/js/dojo/dijit/themes/galvetix/galvetix.css");
out.print( com.galvetix.pbxadmin.PbxAdminBase.rev_param );
out.write("\"/>\r\n        ");
out.write("<link type=\"text/css\" rel=\"stylesheet\" href=\"common/css/general.css");
out.print( com.galvetix.pbxadmin.PbxAdminBase.rev_param );
out.write("\" />\r\n\t\t");
// The body stays hidden until _showDocumentBody sets display to block, so nothing shows before the
// page controller has been built.
out.write("<style type=\"text/css\">\r\n\t\t\tbody.galvetix {\r\n\t\t\t\tdisplay:none;\r\n\t\t\t}\r\n\t\t");
out.write("</style>\r\n\t\t");
out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n\t\t");
out.write("<!--\r\n\t\t\tCACHE_BUST = ");
// Emits a JavaScript literal. A null cache-bust value becomes the bare token false; otherwise the
// escaped value is wrapped in single quotes. dojoConfig.cacheBust then takes this CACHE_BUST
// value.
out.print( com.galvetix.pbxadmin.PbxAdminBase.getCacheBust() ==null ?
		"false" :
		"'"+com.galvetix.util.HtmlUtil.escapeDq( com.galvetix.pbxadmin.PbxAdminBase.getCacheBust() )+"'" 
);
// The Dojo loader config maps package names to folders under common/js/, loads modules
// asynchronously and leaves parseOnLoad off, so the page itself decides when to parse. The cookie
// suffix written after it is appended to the last-page cookie names by the setXxxOpenPage helpers.
out.write(";\r\n\t\t\tdojoConfig = {\r\n\t\t\t\tbaseUrl:\"common/js/\",\r\n\t            async: true, \r\n\t            isDebug: false,         \r\n\t            parseOnLoad: false,\r\n\t            tlmSiblingOfDojo:false,\r\n           \t\tcacheBust: CACHE_BUST,\r\n\t            packages:[\r\n\t\t            { name: \"dojo\", location: \"dojo/dojo\" },\r\n\t\t            { name: \"dijit\", location: \"dojo/dijit\" },\r\n\t\t            { name: \"dojox\", location: \"dojo/dojox\" },\r\n\t\t            { name: \"util\", location: \"dojo/util\" },\r\n\t\t            { name: \"galvetix\", location: \"dojo/galvetix\" }\r\n\t\t        ]\r\n            };\r\n\t\t\tvar _cookie_suffix = \"");
out.print( __pbxAdminBase.getCookieSuffix() );
out.write("\";\t\t\t\r\n        //-->\r\n\t    ");
out.write("</script>\r\n\t\t");
// dojoExt() supplies the file-name part between dojo and .js, which selects the loader build that
// is served. dojoConfig must be defined before this script runs, and the write order guarantees
// that.
out.write("<script src='common/js/dojo/dojo/dojo");
out.print(com.galvetix.pbxadmin.PbxAdminBase.dojoExt());
out.write(".js'>");
out.write("</script>\t\r\n        ");
out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
// Turns off scroll-on-focus for every form widget through the _FormWidget prototype. It then opens
// _onReadyTop, whose body is assembled from the server values written next and closes after the
// deferred loop further down.
out.write("<!--\r\n\t\trequire(\r\n\t\t\t[\"dijit/form/_FormWidget\"],\r\n\t\t\tfunction( _FormWidget ){\r\n\t\t           \t\t_FormWidget.prototype.scrollOnFocus = false;\r\n\t\t\t}\r\n\t\t);\r\n\t\r\n\t\t_CONTENT_PAGE = null;\r\n\t\t_SIDEMENU_CATEGORIES = [];\r\n\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS = [];\r\n\t\tfunction addOnBeforeDisplay( func ){\r\n\t\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.push(func);\r\n\t\t}\r\n\r\n\t\tfunction _onReadyTop(PbxContentPage, DojoDeferred ){\r\n\t\t\tvar _wn;\r\n\t\t\t");

	// The window-name parameter becomes either the JavaScript null or a double-quoted, escaped
	// string, assigned to the local _wn inside _onReadyTop.
	String _wn = __pbxAdminBase.getWindowNameParam();
	if( _wn == null ){

out.write("\r\n\t\t\t\t_wn = null;\r\n\t\t\t");

	}
	else{

out.write("\r\n\t\t\t\t_wn = \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( _wn ) );
out.write("\";\r\n\t\t\t");
}

out.write("\r\n\t\t\t");
 	// A null user is written as the token null rather than an empty string, so the client can tell
 	// an absent user from a blank one.
 	String user = __pbxAdminBase.getUser();
out.write("\r\n\t\t\tvar user = ");
out.print( user==null? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(user) + "\"" );
out.write(";\r\n\r\n\t\t\t");
	__pbxAdminBase.getProcessTenant();

// variables is the single configuration object later handed to the PbxContentPage constructor. The
// keys written here are always present, while the PBX and tenant keys below are added only when
// their conditions hold.
out.write("\r\n\r\n\t\t\tvar messages = {};\r\n\t\t\tvar variables = {\r\n\t\t\t\twindow__ : window,\r\n\t\t\t\t_wn : _wn,\r\n\t\t\t\tbeanname : \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq(__pbxAdminBase.getBeanName()) );
out.write("\",\r\n\t\t\t\tuser : user,\r\n\t\t\t\tcategories: _SIDEMENU_CATEGORIES,\r\n\t\t\t\tcacheBust : CACHE_BUST,\r\n\t\t\t\tmessages : messages,\r\n\t\t\t\tisGalvetix : ");
// This flag and the WST entry after it come from static members of UserManager and PbxAdminBase,
// not from this request's bean.
out.print( UserManager.isGalvetix(com.galvetix.pbxadmin.PbxAdminBase.OCD) );
out.write(",\r\n\t\t\t\tWST : ");
out.print(com.galvetix.pbxadmin.PbxAdminBase.WST ==null ? "null" :
		"\""+com.galvetix.util.HtmlUtil.escapeDq(com.galvetix.pbxadmin.PbxAdminBase.WST)+"\"");
out.write("\r\n\t\t\t};\r\n\t\t\t");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");

	// A third lookup of the same bean, left untyped so it can be tested against two types. A
	// PbxBean is used directly. A SipAdminBase yields the static SipAdminBase.pbxBean only when
	// the static bPbx flag is set. Any other type leaves _pbxBean null.
	com.galvetix.web.Bean bean = com.galvetix.web.Bean.getBean( request, response );
	com.galvetix.sipadmin.PbxBean _pbxBean = null;
	if( bean instanceof com.galvetix.sipadmin.PbxBean ){
		_pbxBean = (com.galvetix.sipadmin.PbxBean)bean;
	}
	else if( bean instanceof com.galvetix.sipadmin.SipAdminBase ){
		com.galvetix.sipadmin.SipAdminBase sa = (com.galvetix.sipadmin.SipAdminBase)bean;
		if( com.galvetix.sipadmin.SipAdminBase.bPbx ){
			_pbxBean = com.galvetix.sipadmin.SipAdminBase.pbxBean;
		}
	}
	// Without a PbxBean the whole block is skipped, so variables lacks isMultiTenant, the license
	// entries and logopath. Client code then sees those keys as undefined.
	if( _pbxBean != null ){

out.write("\r\n\r\n");

		// Process tenant and session user are read once and written below with the null-to-literal
		// pattern. For pt equal to t1 the script receives t1 inside double quotes; for null it
		// receives the bare token null.
		String pt = _pbxBean.getPbxProcessTenant( bean );
		String su = _pbxBean.getSessionUser( bean );

out.write("\r\nvariables[\"isMultiTenant\"] = ");
out.print( _pbxBean.isMT() );
out.write(";\r\nvariables[\"isTenantAdmin\"] = ");
out.print( _pbxBean.isTenantAdmin( bean ) );
out.write(";\r\nvariables[\"isTenant\"] = ");
out.print( _pbxBean.isTenant( bean ) );
out.write(";\r\nvariables[\"isPbxSA\"] = ");
out.print( _pbxBean.isSA( bean ) );
out.write(";\r\nvariables[\"processTenant\"] = ");
out.print(  pt ==null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(pt) + "\"" );
out.write(";\r\nvariables[\"sessionUser\"] = ");
out.print(  su ==null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(su) + "\"" );
out.write(";\r\n\r\n");
out.write("\r\n\r\n");
// Each message is looked up through the PbxBean with the request's bean as context and escaped for
// a double-quoted JavaScript string. Every key in messages therefore maps to a localized text.
out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOADING\"] = \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( _pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.LOADING", bean ) ) );
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.SELECT\"] = \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( _pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.SELECT", bean ) ) );
out.write("\";\r\n");
out.write("\r\n\r\n");

	// License values are captured into locals here and written further down, after the logo path
	// is decided. Booleans and numbers print as bare JavaScript literals, while strings use the
	// null-to-literal pattern.
	String PID = _pbxBean.getUserManagerPID();
	boolean isEvalUM = _pbxBean.isUserManagerEvalVersion();
	boolean isTempUM = _pbxBean.isUserManagerTempLicense();
	boolean isUnbound = _pbxBean.isUserManagerUnbound();
	String macum = _pbxBean.getUserManagerMaxConcurrentUsers();
	int maxu = _pbxBean.getUserManagerMaxUsers();

	int g729Limit = _pbxBean.getUserManagerG729Limit();
	int maxAgt = _pbxBean.getUserManagerMaxPbxAgents();
	boolean isSaxa = _pbxBean.isUserManagerSaxa();
	boolean isEnableMultiline = _pbxBean.isUserManagerEnabledMultiline();
	boolean isPALEnabled = _pbxBean.isUserManagerPALEnabled();
	boolean hasExp = _pbxBean.hasUserManagerExpireDate();
	long daysLeft = _pbxBean.getUserManagerDaysLeft();
	String VER = _pbxBean.getPbxAdminBasePN();
	String baseVER = _pbxBean.getPbxAdminBaseVER();
	boolean ARSB= _pbxBean.getUserManagerARS_TYPE_B();
	boolean ARSC= _pbxBean.getUserManagerARS_TYPE_C();
	boolean ARSD= _pbxBean.getUserManagerARS_TYPE_D();
	boolean JSCRI= _pbxBean.isUserManagerJSCRIPT();
	String baseCRT = _pbxBean.getPbxAdminBaseCRT();
	String uman = _pbxBean.getUserManagerModelName();
	boolean showCopyRight = _pbxBean.showCopyRight( bean );
	boolean showWiki = _pbxBean.showWiki( bean );
	String wst = _pbxBean.getPbxAdminBaseWST();
	boolean webrtc = _pbxBean.getUserManagerWEBRTC();
	
	// Skin information is read from the session under the key exactly as written. When it is
	// absent, the logo path below falls back to the user configuration property.
	SkinInfo skinInfo = (SkinInfo)bean.getSessionValue( "^^^SKIN" );
	
	String logopath= null;
	// A logo path is set only for a bean where isGalvetix is true and the user is not SA or the
	// option code contains H1. In every other case logopath stays null and is emitted as null.
	if( _pbxBean.isGalvetix(bean) && ( false == _pbxBean.isSA( bean ) || (_pbxBean.getOptionCode().indexOf( "H1" ) >= 0) )){
		// With no skin object, the logo comes from the logo.path property of the current user's
		// configuration, which may itself be null. With a skin object, it comes from the skin's
		// logo_path field.
		logopath = skinInfo == null ? 
					_pbxBean.getCurrentUserConfigProp().getProperty( "logo.path" ):
					skinInfo.logo_path;
	}

out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS\"] = \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( _pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS", bean ) ) );
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE\"] = \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( _pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE", bean ) ) );
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI\"] = \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( _pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI", bean ) ) );
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX\"] = \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( _pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX", bean ) ) );
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX\"] = \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( _pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX", bean ) ) );
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOGOUT\"] = \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( _pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.LOGOUT", bean ) ) );
out.write("\";\r\n\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.CLOSE\"] = \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( _pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.CLOSE", bean ) ) );
out.write("\";\t\t\t\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.BUY\"] = \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( _pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.BUY", bean ) ) );
// These keys are literal strings that mirror member names, dots and parentheses included. Client
// code must read them with bracket notation and the exact text.
out.write("\";\t\t\t\r\nvariables[\"PbxAdminBase.PN\"] = ");
out.print(  VER==null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(VER) + "\"" );
out.write(";\r\nvariables[\"UserManager.getPID()\"] = ");
out.print(  PID==null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(PID) + "\"" );
out.write(";\r\nvariables[\"UserManager.isEvalVersion()\"] = ");
out.print( isEvalUM );
out.write(";\r\nvariables[\"PbxAdminBase.VER\"] = ");
out.print(  baseVER==null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(baseVER) + "\"" );
out.write(";\r\nvariables[\"UserManager.isTempLicense()\"] = ");
out.print( isTempUM );
out.write(";\r\nvariables[\"UserManager.isUnbound()\"] = ");
out.print( isUnbound );
out.write(";\r\nvariables[\"UserManager.getMaxConcurrentUsers()\"] = ");
out.print(  macum==null ?  "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(macum) + "\"" );
out.write(";\r\nvariables[\"UserManager.getMaxUsers()\"] = ");
out.print( maxu );
out.write(";\r\nvariables[\"UserManager.getG729Limit()\"] = ");
out.print( g729Limit );
out.write(";\r\nvariables[\"UserManager.getMaxPbxAgents()\"] = ");
out.print( maxAgt );
out.write(";\r\nvariables[\"UserManager.isSaxa()\"] = ");
out.print( isSaxa );
out.write(";\r\nvariables[\"UserManager.isEnabledMultiline()\"] = ");
out.print( isEnableMultiline );
out.write(";\r\nvariables[\"UserManager.ARS_TYPE_B\"] = ");
out.print( ARSB );
out.write(";\r\nvariables[\"UserManager.ARS_TYPE_C\"] = ");
out.print( ARSC );
out.write(";\r\nvariables[\"UserManager.ARS_TYPE_D\"] = ");
out.print( ARSD );
out.write(";\r\nvariables[\"UserManager.isPALEnabled()\"] = ");
out.print( isPALEnabled );
out.write(";\r\nvariables[\"UserManager.JSCRIPT\"] = ");
out.print( JSCRI );
out.write(";\r\nvariables[\"UserManager.hasExpireDate()\"] = ");
out.print( hasExp );
out.write(";\r\nvariables[\"UserManager.getDaysLeft()\"] = ");
out.print( daysLeft );
out.write(";\r\nvariables[\"UserManager.WEBRTC\"] = ");
out.print( webrtc );
out.write(";\r\nvariables[\"SipAdminBase.isPnEnabled()\"] = ");
// These four flags are read from static SipAdminBase methods at render time, not from the locals
// captured above.
out.print( com.galvetix.sipadmin.SipAdminBase.isPnEnabled() );
out.write(";\r\nvariables[\"SipAdminBase.isOfEnabled()\"] = ");
out.print( com.galvetix.sipadmin.SipAdminBase.isOfEnabled() );
out.write(";\r\nvariables[\"SipAdminBase.isSecurityEdition()\"] = ");
out.print( com.galvetix.sipadmin.SipAdminBase.isSecurityEdition() );
out.write(";\r\nvariables[\"SipAdminBase.isAdvanced()\"] = ");
out.print( com.galvetix.sipadmin.SipAdminBase.isAdvanced() );
out.write(";\r\nvariables[\"PbxAdminBase.CRT\"] = ");
out.print(  baseCRT==null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(baseCRT) + "\"" );
out.write(";\r\nvariables[\"PbxAdminBase.getUserManagerModelName()\"] = ");
out.print(  uman==null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(uman) + "\"" );
out.write(";\r\nvariables[\"showCopyRight()\"] = ");
out.print(  showCopyRight );
out.write(";\r\nvariables[\"showWiki()\"] = ");
out.print(  showWiki );
out.write(";\r\nvariables[\"PbxAdminBase.WST\"] = ");
out.print(  wst==null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(wst) + "\"" );
out.write(";\r\nvariables[\"logopath\"] =  ");
// logopath is null unless the condition above the skin lookup held, and in that case the client
// receives the bare token null.
out.print( logopath ==null ? "null" : "\""+ com.galvetix.util.HtmlUtil.escapeDq(logopath) +"\"" );
// show_statusbar is always written as false. The expression after // is JavaScript comment text
// and is never evaluated.
out.write(";\r\nvariables[\"show_statusbar\"] = false;// variables[\"isPbxSA\"] || variables[\"isTenantAdmin\"];\r\n");
out.write("\r\n");

	}

out.write("\r\n\r\n\t\t\t");
 	// _prtenant and _pruser are set on variables only when they are non-null. Otherwise the
 	// properties stay undefined instead of null, unlike the keys written with the null-to-literal
 	// pattern.
 	String _prtenant = __pbxAdminBase.getProcessTenant();
	if( _prtenant != null ){
	
out.write("\r\n\t\t\tvariables._prtenant = \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq(_prtenant)  );
out.write("\";\r\n\t\t\t");
}

out.write("\r\n\t\t\t");
 	String _pruser = __pbxAdminBase.getProcessUser();
	if( _pruser != null ){
	
out.write("\r\n\t\t\tvariables._pruser = \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq(_pruser)  );
out.write("\";\r\n\t\t\t");
}

// The rest of _onReadyTop builds the page controller from variables. It then calls each registered
// before-display callback with the Dojo Deferred class and collects any truthy return values as
// deferreds.
out.write("\r\n\t\t\t\r\n\t\t\t_CONTENT_PAGE = new PbxContentPage(variables);\r\n\r\n\t\t\tvar funclen = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.length;\r\n\t\t\tvar deferreds = [];\r\n\t\t\tfor( var i = 0; i ");
// Showing the body waits for every collected deferred. remain starts at the count, and each
// then-callback decrements it and shows the body at zero. With two deferreds, remain goes 2, 1, 0
// and the body appears after the second resolves; with none, the body is shown at once. Only
// success handlers are attached.
out.write("< funclen; i++ ){\r\n\t\t\t\tvar deferred = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS[i](DojoDeferred);\r\n\t\t\t\tif( deferred ){\r\n\t\t\t\t\tdeferreds.push( deferred );\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\tvar deferredCount = deferreds.length;\r\n\r\n\t\t\tif( deferredCount == 0 ){\r\n\t\t\t\t_showDocumentBody();\r\n\t\t\t}\r\n\t\t\telse{\r\n\t\t\t\tvar remain = deferredCount;\r\n\t\t\t\tfor( var i = 0; i ");
// _showDocumentBody waits for dojo/ready, notifies the controller and switches the body from the
// display:none set in the head style to block. The main require loads the parser and form widgets.
// When PARSE_ON_LOAD is true, _onReadyTop runs after parsing settles, whether it succeeded or
// failed; otherwise it runs straight after ready.
out.write("< deferredCount; i++ ){\r\n\t\t\t\t\tdeferreds[i].then(\r\n\t\t\t\t\t\tfunction( _ ){\r\n\t\t\t\t\t\t\tremain--;\r\n\t\t\t\t\t\t\tif( remain === 0 ){\r\n\t\t\t\t\t\t\t\t_showDocumentBody();\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t}\r\n\r\n\r\n\t\t}\r\n\r\n\r\n\t\tfunction _showDocumentBody(){\r\n\t\t\trequire( [\"dojo/ready\"],\r\n\t\t\t\tfunction( Ready ){\r\n\t\t\t\t\tReady(\r\n\t\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\t\t_CONTENT_PAGE.onShowDocumentBody();\r\n\t\t\t\t\t\t\tdocument.body.style.display =\"block\";\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t}\r\n\r\n\r\n\t\tPARSE_ON_LOAD =true;\r\n\t\tDOJO_COOKIE = null;\r\n        require( [\"dojo/Deferred\",\"dojo/cookie\", \"dojo/parser\",\"dojo/ready\", \"PbxAdmin/PbxContentPage\", \"dojo/domReady!\",\"dijit/form/Form\", \"dijit/form/TextBox\", \"dijit/form/CheckBox\",\"dijit/form/Select\",\"dijit/form/MultiSelect\", \"dijit/form/SimpleTextarea\",\"dijit/form/RadioButton\"],\r\n\t\t\tfunction( DojoDeferred, DojoCookie, Parser, Ready,  PbxContentPage, domReady ){\r\n\t\t\t\tDOJO_COOKIE = DojoCookie;\r\n\r\n\t\t\t\tReady(\r\n\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\tif( PARSE_ON_LOAD === true ){\r\n\t\t\t\t\t\t\tParser.parse().always( function(){ _onReadyTop(PbxContentPage, DojoDeferred); } );\r\n");
// go, go_u, submitForm, windowOpen and the common-parameter helpers all delegate to _CONTENT_PAGE,
// so they work only after _onReadyTop has created it. go_u builds a query of the form
// bean=<s>&etype=user&user=<user>. trim removes leading and trailing spaces only, not tabs or
// newlines.
out.write("\t\t\t\t\t\t}\r\n\t\t\t\t\t\telse{\r\n\t\t\t\t\t\t\t_onReadyTop(PbxContentPage, DojoDeferred );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t\t\t);\r\n\r\n\r\n\r\n\t\t\t}\r\n        );\r\n\t\t\r\n\t\t\r\n\r\n        function go( s, openTarget  ){\r\n\t\t\t\t_CONTENT_PAGE.go( s, openTarget );\r\n        }\r\n\t\t\r\n        function go_u( s, user ){\r\n\t\t\tvar url = \"bean=\" + s  + \"&etype=user&user=\" + user;\r\n\t\t\t_CONTENT_PAGE.go( url, \"_self\");\r\n        }\r\n\r\n\t\tfunction submitForm(f){\r\n\t\t\t_CONTENT_PAGE.submitForm(f);\r\n\t\t}\r\n\t\t\r\n\t\tfunction windowOpen( url, name, features ){\r\n\t\t\t_CONTENT_PAGE.windowOpen( url, name, features );\r\n\t\t}\r\n\r\n\t\tfunction toGateUrl( queryOrGateUrl ){\r\n\t\t\treturn _CONTENT_PAGE.toGateUrl( queryOrGateUrl );\r\n\t\t}\r\n\r\n\t\tfunction addCommonParamsToString( s ){\r\n\t\t\treturn _CONTENT_PAGE.addCommonParamsToString( s );\r\n\t\t}\r\n\t\t\r\n\t\tfunction setCommonParamsToMap( oMap ){\r\n\t\t\t_CONTENT_PAGE.setCommonParamsToMap( oMap );\r\n\t\t}\r\n\r\n\r\n\tfunction trim(s) {\r\n\t\t\twhile (s.substring(0,1) == ' ') {\r\n\t\t\t\ts = s.substring(1,s.length);\r\n\t\t\t}\r\n\t\t\twhile (s.substring(s.length-1,s.length) == ' ') {\r\n\t\t\t\ts = s.substring(0,s.length-1);\r\n");
// Each of the four open-page setters stores the given bean name for 90 days in a cookie named by a
// role prefix plus the cookie suffix. They write through DOJO_COOKIE, which is null until the Dojo
// cookie module has loaded.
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

    // A fourth lookup, cast to PbxAdminBase, drives the side menu section.
    com.galvetix.pbxadmin.PbxAdminBase menu__adminBase = (com.galvetix.pbxadmin.PbxAdminBase)
		com.galvetix.web.Bean.getBean( request, response );

	// menu1 is compared with fixed ids such as pbx_user_phone to set each item's selected flag,
	// and only an exact match selects an item.
	String menu1 = menu__adminBase.getMenu(1);
	menu__adminBase.getMenu(2);
	// ususser is the user whose menu is built and tenant is the process tenant. Both feed the
	// query strings and the web phone script below.
	String ususser = menu__adminBase.getUser();
	String tenant = menu__adminBase.getProcessTenant();

out.write("\r\n");
out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
// webphone alerts when the browser exposes no RTCPeerConnection variant but continues anyway. It
// asks the gate whether the user may use the web phone and opens a fixed-size popup only when the
// text reply is exactly true. Any other reply, or a request failure, sends the user to the web
// phone settings page.
out.write("<!--    \r\n\r\n\tfunction webphone(){\r\n\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n\t        // WebRTC enabled\r\n\t    }else{\r\n\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n\t    }\t\r\n\t\trequire(\r\n\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\t\tfunction( Registry, XHR ){\r\n\t\t\t\t\tvar query = \"bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=");
// String.valueOf turns a null user into the text null, so the script still receives a string here.
out.print( com.galvetix.util.HtmlUtil.escapeDq( String.valueOf( ususser ) ) );
out.write("\";\r\n\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n\t\t\t\t\t).then(\r\n\t\t\t\t\t\tfunction( ret ){\r\n\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n\t\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( String.valueOf( ususser ) ) );
out.write("\" );\t\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t,\r\n\t\t\t\t\t\tfunction(err){\r\n\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( String.valueOf( ususser ) ) );
// addSidemenuCategoryItem appends one item object to the given array, and when menuId is empty the
// link doubles as the id. Every side menu entry written below goes through it.
out.write("\" );\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t);\r\n\t}\r\n\r\n\r\n\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n\t\tif( !menuId ){\r\n\t\t\tmenuId = link;\r\n\t\t}\r\n\t\tvar item ={\r\n\t\t\tmenu_id : menuId,\r\n\t\t\tcontent : content,\r\n\t\t\tlink : link,\r\n\t\t\tselected : selected\r\n\t\t};\r\n\t\tar.push( item );\r\n\t}\r\n\t\r\n\t\t\r\n\t");

  	// prop holds the PBX-wide properties read by the user menu gates. Each gate reads its key with
  	// a default of 0, so an item always shows for an admin, and for others unless the key is set
  	// to something other than 0. With usermenu.phones=1, a non-admin loses the Phones item.
  	Properties prop = com.galvetix.pbxadmin.PbxAdminBase.getPbxProperties();
  	// When a user is in context, the user category is built and pushed. With no user, an empty
  	// user category is pushed only when tenancy is off or the bean is a tenant; otherwise no user
  	// category appears.
  	if( ususser != null ) {
	
out.write("\r\n\t\t var itemsUser = [];\r\n\t\t");


	// hasUserMenu() chooses between the full list of user pages and a single account item linked
	// to refreshPage.
	if( menu__adminBase.hasUserMenu() ){
		String e_user = com.galvetix.util.NetUtil.encodeURLParam( ususser, "UTF-8");
		// The tenant query part is empty for a null tenant and otherwise &_prtenant= plus the
		// URL-encoded tenant. For user 101 and tenant t1, the combined query is
		// &user=101&_prtenant=t1, which is appended to each item link.
		String tenantQ = ( tenant ==null ? "" :
			"&_prtenant=" + com.galvetix.util.NetUtil.encodeURLParam(tenant, "UTF-8") );

		String tenantUserQuery = "&user=" + e_user + tenantQ;
	
out.write("\r\n\t\t\t\tvar t_tenantUserQuery = \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq(tenantUserQuery)  );
out.write("\";\r\n\t\t\t\t");
// Each link is the bean name with etype=user plus the query. The menu id argument appends
// @usermenu, which keeps ids distinct from the same bean in other categories.
if( menu__adminBase.bAdmin || "0".equals( prop.getProperty( "usermenu.user", "0" ) ) ){ 
out.write("\r\n\t\t      \t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq(menu__adminBase.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_USER"))  );
out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
out.print( "pbx_user_info".equals(menu1) );
out.write(");\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
if( menu__adminBase.bAdmin || "0".equals( prop.getProperty( "usermenu.phones", "0" ) ) ){ 
out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq(menu__adminBase.getMessage("jsp.pbxadmin.web.PbxPhones.TITLE"))  );
out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
out.print( "pbx_user_phone".equals(menu1) );
out.write(");\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
if( menu__adminBase.bAdmin || "0".equals( prop.getProperty( "usermenu.inbound", "0" ) ) ){ 
out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq(menu__adminBase.getMessage("jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND"))  );
out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
out.print( "pbx_user_inbound".equals(menu1) );
out.write(");\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
if( menu__adminBase.bAdmin || "0".equals( prop.getProperty( "usermenu.voicemail", "0" ) ) ){ 
out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq(menu__adminBase.getMessage("jsp.pbxadmin.web.PbxMessages.TITLE"))  );
out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
out.print( "pbx_user_voicemail".equals(menu1) );
out.write(");\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
// Call status appears only for non-admins. Inside this branch bAdmin is false, so
// usermenu.callstatus alone decides.
if( menu__adminBase.bAdmin == false ){
out.write("\r\n\t\t\t\t\t");
if( menu__adminBase.bAdmin || "0".equals( prop.getProperty( "usermenu.callstatus", "0" ) ) ){ 
out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq(menu__adminBase.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE"))  );
out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
out.print( "pbx_user_callstatus".equals(menu1) );
out.write(");\r\n\t\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
if( menu__adminBase.bAdmin || "0".equals( prop.getProperty( "usermenu.logs", "0" ) ) ){ 
out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq(menu__adminBase.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE"))  );
out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
out.print( "pbx_user_log".equals(menu1) );
out.write(");\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
if( menu__adminBase.bAdmin == false ){
out.write("\r\n\t\t\t\t\t");
if( menu__adminBase.bAdmin || "0".equals( prop.getProperty( "usermenu.notes", "0" ) ) && "0".equals( prop.getProperty( "menu.notes", "0" ) )  ){ 
out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq(menu__adminBase.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE"))  );
out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
out.print( "pbx_note".equals(menu1) );
out.write(" );\r\n\t\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
if( menu__adminBase.bAdmin || "0".equals( prop.getProperty( "usermenu.account", "0" ) ) ){ 
out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq(menu__adminBase.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT"))  );
out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
out.print( "pbx_user_account".equals(menu1) );
out.write(" );\t\t\t\t\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
// The web phone item is offered only when the menu's user equals the session user. The comparison
// uses the URL-encoded name, and a name such as 101 encodes to itself.
if( e_user.equals( menu__adminBase.getSessionUser() ) ){
		UserManager __um = menu__adminBase.getSessionUserManager();
		// All three conditions must hold: a session UserManager exists, its tnt_webphone flag is
		// set and WSS is enabled. The browser then adds the item only over https, and its link is
		// the webphone function itself rather than a URL string.
		if( (__um != null) && (__um.tnt_webphone) && SipAdminBase.isWssEnabled() ){ 
out.write("\r\n\t\t\t\t\tif( location.protocol == \"https:\" ){\r\n\t\t\t\t\t\taddSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n\t\t\t\t\t}\t\r\n\t\t\t\t");
}
}
out.write("\r\n\t\t\t\t");
}
else{
out.write("\r\n\t\t\t\t");
// Without a user menu, only the account entry remains, and it reloads the page through refreshPage
// instead of opening an editor.
if( menu__adminBase.bAdmin || "0".equals( prop.getProperty( "usermenu.account", "0" ) ) ){ 
out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq(menu__adminBase.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT"))  );
out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
out.print( "pbx_user_account".equals(menu1) );
out.write(");\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t");
}
// The user category has id usermenu and is pushed after its items are collected. It is pushed
// before any tenant, PBX or SIP category, so it comes first in _SIDEMENU_CATEGORIES.
out.write("\r\n\t\t\tvar userCategory_PbxTop = {};\r\n\t\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\t\tuserCategory_PbxTop.title = \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq(menu__adminBase.getMessage("jsp.pbxadmin.web.PbxFrame.USER"))  );
out.write("\";\r\n\t\t\tuserCategory_PbxTop.items = itemsUser;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
}
else if( UserManager.TNT == false || menu__adminBase.isTenant() ){
out.write(" \r\n\t\tvar userCategory_PbxTop = {};\r\n\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\tuserCategory_PbxTop.title = \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq(menu__adminBase.getMessage("jsp.pbxadmin.web.PbxFrame.USER"))  );
out.write("\";\r\n\t\tuserCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
} 
out.write("\r\n\t\r\n\t\r\n\t\r\n\t\r\n\t");
out.write("\r\n\r\n\t\r\n\t");
// The full tenant menu is built only for an admin bean that is a tenant while tenancy is enabled.
// tq carries the encoded tenant as _prtenant on every tenant link.
if( menu__adminBase.bAdmin && menu__adminBase.isTenant() && UserManager.TNT ){ 
		String tq = "&_prtenant=" +
			com.galvetix.util.NetUtil.encodeURLParam(tenant, "UTF-8");

		if( menu__adminBase.isSA() ){
		}
	
out.write("\r\n\t\t\tvar t_tenantQuery = \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq(tq)  );
out.write("\";\r\n\t\t\tvar itemsTenant = [];\r\n     \t\taddSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq(menu__adminBase.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE"))  );
out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", ");
out.print( "pbx_extension".equals(menu1) );
out.write(");\r\n\t\t\t");
// DID routes show for SA or when menu.did is 0 or missing. Prompts, call status and the admin log
// are always listed in this menu, and tenant options are listed only for SA.
if( menu__adminBase.isSA() || "0".equals( prop.getProperty( "menu.did", "0" ) ) ){ 
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq(menu__adminBase.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE"))  );
out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", ");
out.print( "pbx_did".equals(menu1) );
out.write(");\r\n\t\t\t");
}
out.write("\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq(menu__adminBase.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE"))  );
out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", ");
out.print( "pbx_prompt".equals(menu1) );
out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq(menu__adminBase.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE"))  );
out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", ");
out.print( "pbx_admin_callstatus".equals(menu1) );
out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq(menu__adminBase.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE"))  );
out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", ");
out.print( "pbx_admin_log".equals(menu1) );
out.write(");\r\n\t\t\t");
if( menu__adminBase.isSA() || "0".equals( prop.getProperty( "menu.notes", "0" ) ) ){ 
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq(menu__adminBase.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE"))  );
out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", ");
out.print( "pbx_note".equals(menu1) );
out.write(");\r\n\t\t\t");
}
out.write("\r\n\t\t\t");
if( menu__adminBase.isSA() ){
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq(menu__adminBase.getMessage("jsp.pbxadmin.web.PbxOption.TITLE"))  );
out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", ");
out.print( "pbx_tenant_options".equals(menu1) );
out.write(");\r\n\t\t\t");
}
out.write("\r\n\t\t\t\r\n\t\t\tvar tenantCategory_PbxTop = {};\r\n\t\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\t\ttenantCategory_PbxTop.title = \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq(menu__adminBase.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT"))  );
out.write("\";\r\n\t\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\t\ttenantCategory_PbxTop.items = itemsTenant;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t");
}
else if( UserManager.TNT && menu__adminBase.bAdmin ){
out.write("\r\n\t\tvar tenantCategory_PbxTop = {};\r\n\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\ttenantCategory_PbxTop.title = \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq(menu__adminBase.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT"))  );
out.write("\";\r\n\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\ttenantCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t");
} 
out.write("\r\n\t\r\n\t");
out.write("\r\n\t\r\n\t\r\n\t");
// Single-PBX admin menu. Values are stored as request attributes with menu type sa_single and are
// read back straight away by the block that follows.
if( menu__adminBase.bAdmin && UserManager.TNT==false ) { 
out.write("\r\n\t\t\t");
		// _jsp_pbx_bean holds the PbxAdminBase view, and the reader below casts it to PbxBean, so
		// the bean must be both.
		request.setAttribute( "_jsp_topmenu", menu1 );
		request.setAttribute( "_jsp_t_user", ususser );
		request.setAttribute( "_jsp_t_tenant", tenant );
		request.setAttribute( "_jsp_pbx_bean", menu__adminBase );
		request.setAttribute( "_jsp_pbx_menu", "sa_single" );
	
out.write("\t\t\r\n\t\t");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");

	// Reads back the attributes just set. A missing tenant becomes an empty string, so the length
	// checks in the sa_mt branch never see null.
	String _menu = (String)request.getAttribute( "_jsp_pbx_menu" );
	com.galvetix.web.Bean b = com.galvetix.web.Bean.getBean( request, response );
	String _topmenu = (String)request.getAttribute( "_jsp_topmenu" );
	String _ttenant = (String)request.getAttribute( "_jsp_t_tenant" );
	if( _ttenant == null ){
		_ttenant = "";
	}
	com.galvetix.sipadmin.PbxBean pbxBean = (com.galvetix.sipadmin.PbxBean)request.getAttribute( "_jsp_pbx_bean" );
	// prop2 is the PBX property set read by the menu.* gates of this block.
	Properties prop2 = pbxBean.getPbxProp();

out.write("\r\n\r\n        ");
if( "sa_single".equals(_menu) ){
out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.PBX", b ) )  );
out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE", b ) )  );
out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
out.print( "pbx_extension".equals(_topmenu) );
out.write(" );\r\n\t\t\t\t");
// menu.prompt and menu.ars default to 1, so a non-SA sees Prompts and Routes only when the key is
// explicitly 0. menu.did and menu.notes default to 0, so they show unless set otherwise. With no
// properties, a non-SA gets Extensions, DID, Call Status, Admin Log and Notes, but not Prompts or
// Routes.
if( pbxBean.isSA( b ) || "0".equals( prop2.getProperty( "menu.prompt", "1" ) ) ){ 
out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxPrompts.TITLE", b ) )  );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
out.print( "pbx_prompt".equals(_topmenu) );
out.write(" );\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
if( pbxBean.isSA( b ) || "0".equals( prop2.getProperty( "menu.ars", "1" ) ) ){ 
out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxRoute.TITLE", b ) )  );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
out.print( "pbx_ars".equals(_topmenu) );
out.write(" );\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
if( pbxBean.isSA( b ) || "0".equals( prop2.getProperty( "menu.did", "0" ) ) ){ 
out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxRouteDid.TITLE", b ) )  );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
out.print( "pbx_did".equals(_topmenu) );
out.write(" );\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxCallStatus.TITLE", b ) )  );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
out.print( "pbx_admin_callstatus".equals(_topmenu) );
out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxAdminLog.TITLE", b ) )  );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
out.print( "pbx_admin_log".equals(_topmenu) );
out.write(" );\r\n\t\t\t\t");
if( pbxBean.isSA( b ) || "0".equals( prop2.getProperty( "menu.notes", "0" ) ) ){ 
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", b ) )  );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
out.print( "pbx_note".equals(_topmenu) );
out.write(" );\r\n\t\t\t\t");
}
out.write("\r\n");
out.write("\t\t\t\t");
// The IVR designer needs IVR enabled on the bean, and then either SA or menu.ivr set to 0, whose
// default is 1.
if( pbxBean.enabledIVR() ){
out.write("\t\t\t\r\n\t\t\t\t\t");
if( pbxBean.isSA( b ) || "0".equals( prop2.getProperty( "menu.ivr", "1" ) ) ){ 
out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", b ) )  );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
out.print( "pbx_ivr".equals(_topmenu) );
out.write(" );\r\n\t\t\t\t\t");
}
out.write("\t\t\t\r\n\t\t\t\t");
}
out.write("\t\t\t\r\n\t\t\t\t");
if( pbxBean.isSA( b ) ){ 
out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.TITLE", b ) )  );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
out.print( "pbx_options".equals(_topmenu) );
out.write(" );\r\n\t\t\t\t");
}
}
else if( "sa_mt".equals(_menu) ){
out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.PBX", b ) )  );
out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxTenantList.TITLE", b ) )  );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
out.print( "pbx_tenants".equals(_topmenu) );
out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxPrompts.TITLE", b ) )  );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
// This item is selected only for the prompt menu with an empty tenant string. With _topmenu
// pbx_prompt and tenant t1, the SA prompts item stays unselected.
out.print( "pbx_prompt".equals(_topmenu) && _ttenant.length() == 0 );
out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxRoute.TITLE", b ) )  );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
out.print( "pbx_ars".equals(_topmenu) );
out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", b ) )  );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
out.print( "pbx_note".equals(_topmenu) && _ttenant.length() == 0 );
out.write(");\r\n\t\t\t");
if( pbxBean.enabledIVR() ){
out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", b ) )  );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
out.print( "pbx_ivr".equals(_topmenu) );
out.write(");\r\n\t\t\t");
}
out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.TITLE", b ) )  );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
out.print( "pbx_options".equals(_topmenu) );
out.write(");\r\n\t");
} 
out.write("\r\n\r\n");
out.write("\r\n\t");
}
out.write("\r\n");
// Multi-tenant SA uses the same attribute hand-off with menu type sa_mt. This condition requires
// tenancy on while the single-PBX block requires it off, so at most one of the two runs for a
// request.
if( menu__adminBase.isSA() && UserManager.TNT ) { 
out.write("\r\n\t\t\t");
		request.setAttribute( "_jsp_topmenu", menu1 );
		request.setAttribute( "_jsp_t_user", ususser );
		request.setAttribute( "_jsp_t_tenant", tenant );
		request.setAttribute( "_jsp_pbx_bean", menu__adminBase );
		request.setAttribute( "_jsp_pbx_menu", "sa_mt" );
	
out.write("\t\t\r\n\t\t");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");

	// This is the same reader as in the single-PBX block. Its Java locals live in a separate
	// block, so reusing the names causes no clash.
	String _menu = (String)request.getAttribute( "_jsp_pbx_menu" );
	com.galvetix.web.Bean b = com.galvetix.web.Bean.getBean( request, response );
	String _topmenu = (String)request.getAttribute( "_jsp_topmenu" );
	String _ttenant = (String)request.getAttribute( "_jsp_t_tenant" );
	if( _ttenant == null ){
		_ttenant = "";
	}
	com.galvetix.sipadmin.PbxBean pbxBean = (com.galvetix.sipadmin.PbxBean)request.getAttribute( "_jsp_pbx_bean" );
	Properties prop2 = pbxBean.getPbxProp();

out.write("\r\n\r\n        ");
// _menu was set to sa_mt just above, so the sa_mt branch below is the one taken here.
if( "sa_single".equals(_menu) ){
out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.PBX", b ) )  );
out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE", b ) )  );
out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
out.print( "pbx_extension".equals(_topmenu) );
out.write(" );\r\n\t\t\t\t");
if( pbxBean.isSA( b ) || "0".equals( prop2.getProperty( "menu.prompt", "1" ) ) ){ 
out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxPrompts.TITLE", b ) )  );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
out.print( "pbx_prompt".equals(_topmenu) );
out.write(" );\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
if( pbxBean.isSA( b ) || "0".equals( prop2.getProperty( "menu.ars", "1" ) ) ){ 
out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxRoute.TITLE", b ) )  );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
out.print( "pbx_ars".equals(_topmenu) );
out.write(" );\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
if( pbxBean.isSA( b ) || "0".equals( prop2.getProperty( "menu.did", "0" ) ) ){ 
out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxRouteDid.TITLE", b ) )  );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
out.print( "pbx_did".equals(_topmenu) );
out.write(" );\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxCallStatus.TITLE", b ) )  );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
out.print( "pbx_admin_callstatus".equals(_topmenu) );
out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxAdminLog.TITLE", b ) )  );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
out.print( "pbx_admin_log".equals(_topmenu) );
out.write(" );\r\n\t\t\t\t");
if( pbxBean.isSA( b ) || "0".equals( prop2.getProperty( "menu.notes", "0" ) ) ){ 
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", b ) )  );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
out.print( "pbx_note".equals(_topmenu) );
out.write(" );\r\n\t\t\t\t");
}
out.write("\r\n");
out.write("\t\t\t\t");
if( pbxBean.enabledIVR() ){
out.write("\t\t\t\r\n\t\t\t\t\t");
if( pbxBean.isSA( b ) || "0".equals( prop2.getProperty( "menu.ivr", "1" ) ) ){ 
out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", b ) )  );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
out.print( "pbx_ivr".equals(_topmenu) );
out.write(" );\r\n\t\t\t\t\t");
}
out.write("\t\t\t\r\n\t\t\t\t");
}
out.write("\t\t\t\r\n\t\t\t\t");
if( pbxBean.isSA( b ) ){ 
out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.TITLE", b ) )  );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
out.print( "pbx_options".equals(_topmenu) );
out.write(" );\r\n\t\t\t\t");
}
}
else if( "sa_mt".equals(_menu) ){
out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.PBX", b ) )  );
out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxTenantList.TITLE", b ) )  );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
out.print( "pbx_tenants".equals(_topmenu) );
out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxPrompts.TITLE", b ) )  );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
out.print( "pbx_prompt".equals(_topmenu) && _ttenant.length() == 0 );
out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxRoute.TITLE", b ) )  );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
out.print( "pbx_ars".equals(_topmenu) );
out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", b ) )  );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
out.print( "pbx_note".equals(_topmenu) && _ttenant.length() == 0 );
out.write(");\r\n\t\t\t");
if( pbxBean.enabledIVR() ){
out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", b ) )  );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
out.print( "pbx_ivr".equals(_topmenu) );
out.write(");\r\n\t\t\t");
}
out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.TITLE", b ) )  );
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
// && binds tighter than ||, so the SIP menus are built for any SA, or for an admin when tenancy is
// off. The attributes fix the login mode to sa and the PBX flag to true before the reader below
// runs.
if( menu__adminBase.isSA() || menu__adminBase.bAdmin && UserManager.TNT == false ){
out.write("\r\n\t\t   ");
		request.setAttribute( "_jsp_sip_menu", menu1 );
		request.setAttribute( "_jsp_sip_login", "sa" );
		request.setAttribute( "_jsp_sip_pbx", "true" );
		// ADVANCED_SIPSV is stored as the string true or false, which the alias gate compares
		// against.
		request.setAttribute( "_jsp_sip_advanced", String.valueOf( UserManager.ADVANCED_SIPSV ) );
out.write(" \r\n\t\t   ");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");

String _login = (String)request.getAttribute( "_jsp_sip_login" );
String _menu = (String)request.getAttribute( "_jsp_sip_menu" );
String _advanced = (String)request.getAttribute( "_jsp_sip_advanced" );
String _isPBX = (String)request.getAttribute( "_jsp_sip_pbx" );
String _domain = (String)request.getAttribute( "_jsp_sip_domain" );

Bean b2 = Bean.getBean(request, response);
// pbxb is the bean stored under _jsp_pbx_bean by whichever PBX menu block ran, read back as a
// PbxBean.
com.galvetix.sipadmin.PbxBean pbxb = (com.galvetix.sipadmin.PbxBean)request.getAttribute( "_jsp_pbx_bean" );

// server, system and maintenance menus are hidden from non-SA users
int s__sipservermenu = 0, s__system = 0, s__maintenance = 0;
// When neither PBX block ran, pbxb is null and all three flags stay 0, so every SIP, system and
// maintenance category is built. For example, an SA that is not an admin, with tenancy off,
// reaches this point with pbxb null.
if( pbxb != null && false == pbxb.isSA( b2 ) ){
	s__sipservermenu = 1;
	s__system = 1;
	s__maintenance = 1;
}

// Any login mode other than domain builds the server-wide categories, while the domain mode builds
// only the per-domain category at the end.
if( false == "domain".equals( _login ) ){ 
	if( s__sipservermenu == 0 ){
out.write("\r\n\t\t\tvar itemsSipserver = [];\r\n\t\t\tvar mSipServer = {\r\n\t\t\t\tcategory_id : \"sipservermenu\",\r\n\t\t\t\ttitle : \"SIP SERVER\",\r\n\t\t\t\ttoggleable : false,\r\n\t\t\t\titems : itemsSipserver\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n\t\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
out.print( "sip_registered".equals(_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
out.print( "sip_sessions".equals(_menu) );
out.write(");\r\n\t\r\n\t\t\t");
		// User Authentication appears only when the SIP server uses its authentication database.
		if( SipAdminBase.isUseAuthDb() ){
out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
out.print( "sip_users".equals(_menu) );
out.write(");\r\n\t\t\t");
		}
out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
out.print( "sip_dialplan".equals(_menu) );
out.write(");\r\n\t\t\t\t\t   \r\n\t\t\t");
		// Aliases show for a non-PBX server or an advanced one. Because _isPBX was set to true
		// above, the ADVANCED_SIPSV string decides here.
		if( false == "true".equals( _isPBX ) || "true".equals( _advanced ) ){
out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
out.print( "sip_alias".equals(_menu) );
out.write(");\r\n\t\t\t");
		}
out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
out.print( "sip_log".equals(_menu) );
out.write(");\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
out.print( "sip_pn".equals(_menu) );
out.write(" );\r\n\t\t\t");
		if( false == "true".equals( _isPBX ) ){
out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
out.print( "sip_domain".equals(_menu) );
out.write(" );\r\n\t\t\t");
		}
out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
out.print( "sip_conf".equals(_menu) );
out.write(");\r\n\t");
	}
out.write("\r\n\t\t\r\n\t");
	// PBX mode uses the pbxadmin status, redundancy and start/shutdown beans, and it can hide
	// system and maintenance separately. The non-PBX branch uses the sipadmin counterparts, always
	// builds both categories, and selects Block List on sip_blocklist instead of blocklist.
	if( "true".equals( _isPBX ) ){
		if( s__system == 0 ){
out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
out.print( "status".equals(_menu) );
out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
out.print( "blocklist".equals(_menu) );
out.write(");\r\n\t\t\t\t");
			// Provisioning is listed only when Provisioning reports itself enabled. The same gate
			// is repeated in each category that carries the item.
			if( Provisioning.isEnable() ){
out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
out.print( "provisioning".equals(_menu) );
out.write("); \r\n\t\t\t    ");
			}
out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
out.print( "openflow".equals(_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxAutoSync\",  \"Redundancy\", itemsSystemmenu, \"pbxadmin.web.PbxAutoSync@system\",  ");
out.print( "redundancy".equals(_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
out.print( "tools".equals(_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
out.print( "diagnostics".equals(_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
out.print( "sysadmin".equals(_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
out.print( "email".equals(_menu) );
out.write(");\r\n\t\t\t\t\r\n\t\t");
		}
out.write("\r\n\t\t");
		if( s__maintenance == 0 ){
out.write("\t\t\t\t\t\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
out.print( "start_shutdown".equals(_menu) );
out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
out.print( "software".equals(_menu) );
out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
out.print( "m_settings".equals(_menu) );
out.write(" ); \r\n\t\t\t");
		}
	}
	else{
out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerStatus\",  \"Status\", itemsSystemmenu, \"sipadmin.web.ServerStatus@system\",  ");
out.print( "status".equals(_menu) );
out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
out.print( "sip_blocklist".equals(_menu) );
out.write(");\r\n\t\t\t\t");
		if( Provisioning.isEnable() ){
out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
out.print( "provisioning".equals(_menu) );
out.write("); \r\n\t\t\t    ");
		}
out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
out.print( "openflow".equals(_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SipAutoSync\",  \"Redundancy\", itemsSystemmenu, \"sipadmin.web.SipAutoSync@system\",  ");
out.print( "redundancy".equals(_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
out.print( "tools".equals(_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
out.print( "diagnostics".equals(_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
out.print( "sysadmin".equals(_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
out.print( "email".equals(_menu) );
out.write(");\r\n\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\t//open : false,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerInvoker\",  \"Start/Shutdown\", itemsMaintemenu, \"sipadmin.web.ServerInvoker@maintenance\",  ");
out.print( "start_shutdown".equals(_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Manage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"sipadmin.web.Manage&page=backup@maintenance\",  ");
out.print( "software".equals(_menu) );
out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"sipadmin.web.SipSettings\",  \"Settings\", itemsMaintemenu, \"sipadmin.web.SipSettings@maintenance\",  ");
out.print( "m_settings".equals(_menu) );
out.write(" );\r\n\t\t");
	}
}
else{
		String _sessDomain = null;
		// The domain branch casts the bean to SipAdminBase, so a bean of another type throws into
		// the catch block. _domainq is empty without a process domain and otherwise &_prdomain=
		// plus the encoded domain, which is appended to the user and domain links.
		com.galvetix.sipadmin.SipAdminBase sipBase = ((com.galvetix.sipadmin.SipAdminBase)b2);
		if( sipBase != null ){
			_sessDomain = sipBase.getProcessDomain();
		}
		String _domainq;
		if( _sessDomain == null ){
			_domainq = "";
		}
		else{
			_domainq = "&_prdomain=" + com.galvetix.util.NetUtil.encodeURLParam( _sessDomain, "UTF-8" );
		}
out.write("\r\n\t\tvar itemsDomain = [];\r\n\t\tvar mDomain = {\r\n\t\t\tcategory_id : \"domainmenu\",\r\n\t\t\ttitle : \"Domain\",\r\n\t\t\t//\"toggleable\" : true,\r\n\t\t\t\"items\" : itemsDomain\r\n\t\t}\r\n\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
out.print( _domainq );
out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
out.print( "sip_users".equals(_menu) );
out.write(");\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
out.print( _domainq );
out.write("\",  \"Domains\", itemsDomain, \"sipadmin.web.DomainEdit@domainmenu\",  ");
out.print( "sip_domain".equals(_menu) );
out.write(");\r\n\t\t");
		if( Provisioning.isEnable() ){
out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsDomain, \"sipadmin.web.ProvisioningDevices@domainmenu\", ");
out.print( "provisioning".equals(_menu) );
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
out.write("<!--\r\n");
out.write("addOnBeforeDisplay(\r\n");
out.write("\tfunction(){\r\n");
// The before-display callback stores this page's bean name as the last SA page cookie and then
// calls initPage. It returns nothing, so it adds no deferred and does not delay showing the body.
// initPage is defined in a later script element, which works because the callback runs only after
// Dojo is ready.
out.write("\t\tsetSaOpenPage( '");
out.print( exConfig.getBeanName() );
out.write("' );\r\n");
out.write("\t\tinitPage();\r\n");
out.write("\t}\r\n");
out.write(");\r\n");
out.write("\r\n");
out.write("function gogo( s  ){\r\n");
out.write("\tdocument.f.operation.value = s;\r\n");
out.write("\tsubmitForm( document.f );\r\n");
out.write("}\r\n");
out.write("\r\n");
out.write("//-->\r\n");
out.write("</script>\r\n");
out.write("\r\n");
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

	// A fifth lookup, cast to PbxAdminBase, drives the tab strip. tabMenu1 picks which tab set is
	// written and tabMenu2 names the active tab.
	com.galvetix.pbxadmin.PbxAdminBase hpbxAdminBase = (com.galvetix.pbxadmin.PbxAdminBase)Bean.getBean( request, response );

	String tabMenu1 = hpbxAdminBase.getMenu(1);
	String tabMenu2 = hpbxAdminBase.getMenu(2);

out.write("\r\n");
out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
out.write("<!--\r\n");
// Resets both globals to null and fills them again once this require callback runs, so any code
// that uses DOJO_COOKIE must run after that callback.
out.write("DojoDeferred = null;\r\n");
out.write("DOJO_COOKIE = null;\r\n");
out.write("require( [\"dojo/Deferred\",\"dojo/cookie\"],\r\n");
out.write("\tfunction( Deferred, DojoCookie ){\r\n");
out.write("\t\tDojoDeferred = Deferred;\r\n");
out.write("\t\tDOJO_COOKIE = DojoCookie;\r\n");
out.write("\t}\r\n");
out.write(");\r\n");
out.write("\r\n");
// tabMenuData starts empty, so when tabMenu1 matches none of the cases below, an empty tab set is
// handed to the parent frame.
out.write("var tabMenuData = [];\r\n");
out.write("//-->\r\n");
out.write("</script>\r\n");
out.write("\t\t");

		// Each case writes an array holding one row of tab objects. Each tab object has a display
		// name, an id that is matched against tabMenu2, and the bean query the tab opens.
		if( "pbx_options".equals(tabMenu1) ){
		
out.write("\r\n");
out.write("\t\t\t");
out.write("<script type=\"text/javascript\">\r\n");
out.write("\t\t\t\ttabMenuData = [\r\n");
out.write("\t\t\t\t\t\t[\r\n");
out.write("\t\t\t\t\t\t\t{name:\"");
out.print( hpbxAdminBase.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_SETTINGS") );
out.write("\",id:\"general\",bean:\"pbxadmin.web.PbxOption\"},\r\n");
out.write("\t\t\t\t\t\t\t{name:\"");
out.print( hpbxAdminBase.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_USER_ACCESS") );
out.write("\",id:\"useraccess\",bean:\"pbxadmin.web.PbxOption&page=1\"},\r\n");
out.write("\t\t\t\t\t\t\t{name:\"");
out.print( hpbxAdminBase.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE") );
out.write("\",id:\"phonetype\",bean:\"pbxadmin.web.PbxPhoneTypeList\"}\r\n");
out.write("\t\t\t\t\t\t\t");
// The extra-configuration tab, which is the page rendered here, is listed only when
// Setting.ADVANCED is true.
if( com.galvetix.pbx.Setting.ADVANCED ){
out.write("\r\n");
out.write("\t\t\t\t\t\t\t\t,{name:\"");
out.print( hpbxAdminBase.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_EXCONFIG") );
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
} else if( "pbx_extension".equals(tabMenu1) ){
out.write("\r\n");
out.write("\t\t\t");
out.write("<script type=\"text/javascript\">\r\n");
out.write("\t\t\t\ttabMenuData = [[\r\n");
out.write("\t\t\t\t\t{name:\"");
out.print( hpbxAdminBase.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_USER") );
out.write("\",id:\"pbx_extension_user\",bean:\"pbxadmin.web.PbxUserList&etype=user\"},\r\n");
out.write("\t\t\t\t\t{name:\"");
out.print( hpbxAdminBase.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_RINGGROUP") );
out.write("\",id:\"pbx_extension_ringgroup\",bean:\"pbxadmin.web.PbxUserList&etype=ringgroup\"},\r\n");
out.write("\t\t\t\t\t{name:\"");
out.print( hpbxAdminBase.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONDITIONAL") );
out.write("\",id:\"pbx_extension_conditional\",bean:\"pbxadmin.web.PbxUserList&etype=conditional\"},\r\n");
out.write("\t\t\t\t\t{name:\"");
out.print( hpbxAdminBase.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_IVR") );
out.write("\",id:\"pbx_extension_ivr\",bean:\"pbxadmin.web.PbxUserList&etype=ivr\"},\r\n");
out.write("\t\t\t\t\t{name:\"");
out.print( hpbxAdminBase.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONFERENCE") );
out.write("\",id:\"pbx_extension_conference\",bean:\"pbxadmin.web.PbxUserList&etype=conference\"},\r\n");
out.write("\t\t\t\t\t{name:\"");
out.print( hpbxAdminBase.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CALLBACK") );
out.write("\",id:\"pbx_extension_callback\",bean:\"pbxadmin.web.PbxUserList&etype=callback\"}\r\n");
out.write("\t\t\t\t]];\r\n");
out.write("\t\t\t");
out.write("</script>\r\n");
out.write("\t\t");
} else if( "redundancy".equals(tabMenu1) ){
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
} else if( "software".equals(tabMenu1) ){
out.write("\r\n");
out.write("\t\t\t");
out.write("<script type=\"text/javascript\">\r\n");
out.write("\t\t\t\ttabMenuData = [[\r\n");
out.write("\t\t\t\t\t{name:\"Back Up\",id:\"pbx_backup\",bean:\"pbxadmin.web.PbxManage&page=backup\"},\r\n");
out.write("\t\t\t\t\t{name:\"Restore\",id:\"pbx_restore\",bean:\"pbxadmin.web.PbxManage&page=restore\"}\r\n");
out.write("\t\t\t\t\t");
// Report appears only on multi-tenant systems, Software Update only when multi-PBX is off, and
// Activate License only when isSaxaSmall() is false. Each optional entry begins with a comma, so
// the array stays valid whichever subset is written.
if( hpbxAdminBase.isMT() ){
out.write("\r\n");
out.write("\t\t\t\t\t\t,{name:\"Report\",id:\"pbx_report\",bean:\"pbxadmin.web.PbxTenantReport\"}\r\n");
out.write("\t\t\t\t\t");
}
out.write("\r\n");
out.write("\t\t\t\t\t");
if( hpbxAdminBase.isPbxMultiPbx() == false ){
out.write("\r\n");
out.write("\t\t\t\t\t\t,{name:\"Software Update\",id:\"pbx_update\",bean:\"pbxadmin.web.PbxUpdate\"}\r\n");
out.write("\t\t\t\t\t");
}
out.write("\r\n");
out.write("\t\t\t\t\t");
if( hpbxAdminBase.isSaxaSmall() == false ){
out.write("\r\n");
out.write("\t\t\t\t\t\t,{name:\"Activate License\",id:\"pbx_reactivate\",bean:\"pbxadmin.web.PbxReactivate\"}\r\n");
out.write("\t\t\t\t\t");
}
out.write("\r\n");
out.write("\t\t\t\t\t");
// Remote Support needs a remote.support value of at least three characters. A missing key reads as
// empty and hides the tab, while a value such as abc shows it.
if( hpbxAdminBase.getPbxProp().getProperty("remote.support", "").length() >= 3 ){
out.write("\r\n");
out.write("\t\t\t\t\t\t,{name:\"Remote Support\",id:\"pbx_support\",bean:\"pbxadmin.web.PbxSupport\"}\r\n");
out.write("\t\t\t\t\t");
}
out.write("\r\n");
out.write("\t\t\t\t]];\r\n");
out.write("\t\t\t");
out.write("</script>\r\n");
out.write("\t\t");
} else if( UserManager.JSCRIPT && "pbx_admin_log".equals(tabMenu1) ){
out.write("\r\n");
out.write("\t\t\t");
out.write("<script type=\"text/javascript\">\r\n");
out.write("\t\t\t\ttabMenuData = [[\r\n");
out.write("\t\t\t\t\t{name:\"");
out.print( hpbxAdminBase.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") );
out.write("\",id:\"pbx_admin_log\",bean:\"pbxadmin.web.PbxAdminLog\"},\r\n");
out.write("\t\t\t\t\t{name:\"");
out.print( hpbxAdminBase.getMessage("jsp.pbxadmin.web.PbxIvrLog.TITLE") );
out.write("\",id:\"pbx_ivr_log\",bean:\"pbxadmin.web.PbxIvrLog\"}\r\n");
out.write("\t\t\t\t]];\r\n");
out.write("\t\t\t");
out.write("</script>\r\n");
out.write("\t\t");
} else if( "status".equals(tabMenu1)){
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
// Hands the tab data and active tab id to the frame controller of the parent window, so the page
// expects to be loaded in a frame whose parent defines _FRAME_PAGE. initPage is empty here and
// exists so that the before-display callback has something to call.
out.write("\t\twindow.parent._FRAME_PAGE.getAdminFrame().setTabMenu( tabMenuData, \"");
out.print( tabMenu2 );
out.write("\" );\r\n");
out.write("\t\tfunction initPage(){\r\n");
out.write("\t\t}\r\n");
out.write("\t");
out.write("</script>");
out.write("\r\n");
out.write("<h1 class=\"title section_indent_l\" >");
out.print( exConfig.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_EXCONFIG") );
out.write("</h1>\r\n");
out.write("<div class=\"section_separator_l\">");
out.write("</div>\r\n");
out.write("<div class=\"section_indent_l content_space\" >\r\n");
// A non-empty status message is HTML-escaped into a message box. A null message would throw on
// length() and send the request to the catch block.
if( exConfig.message.length() > 0 ) {
out.write("<div class=\"message\" >");
out.print( com.galvetix.util.HtmlUtil.escape(exConfig.message) );
out.write("</div>");
}
out.write("\r\n");
// The form posts to gate with the bean name in a hidden field, and the textarea field exprop
// carries the edited properties text.
out.write("<form name=f action=\"gate\" method=\"post\" >\r\n");
out.write("\t");
out.write("<input type=hidden name=bean value=pbxadmin.web.PbxExConfig >\r\n");
out.write("\t");
out.print( exConfig.getMessage("jsp.pbxadmin.web.PbxOption.EDIT_PROPERTIES") );
out.write("<br />\r\n");
out.write("\t");
out.write("<textarea data-dojo-type=\"dijit/form/SimpleTextarea\" name=\"exprop\" cols=\"96\" rows=\"25\">");
// exConfig.str is HTML-escaped, so markup characters in the properties appear as text inside the
// textarea instead of ending it.
out.print( com.galvetix.util.HtmlUtil.escape(exConfig.str) );
out.write("</textarea>\r\n");
out.write("\t");
out.write("<br />\r\n");
out.write("\t");
out.write("<div class=\"space_a\">");
out.write("</div>\r\n");
out.write("\t");
out.write("<div class=\"vivid\">");
// Save submits through submitForm, which delegates to the page controller and so depends on
// _onReadyTop having run. Reset restores the textarea to the text rendered with the page.
out.write("<button data-dojo-type=\"dijit/form/Button\" class=\"button_s\" type=\"button\" onclick=\"javascript:submitForm( document.f );\">Save");
out.write("</button>");
out.write("</div>\r\n");
out.write("\t");
out.write("<button data-dojo-type=\"dijit/form/Button\" class=\"button_s\" type=\"button\" onclick=\"javascript:document.f.reset();\">Reset");
out.write("</button>\r\n");
out.write("</form>\r\n");
out.write("\r\n");
out.write("<form name=fpost action=\"gate\" method=POST>\r\n");
out.write("<input type=hidden name=bean value=pbxadmin.web.PbxExConfig >\r\n");
out.write("</form>\r\n");
out.write("</div>\r\n");
out.write("</body>\r\n");
out.write("</html>\r\n");

    } catch( Throwable t ) {
      // Restores the original writer before clearing, in case out was replaced during rendering.
      out = _jspx_out;
      // Unflushed output is discarded so that error handling does not follow a half-written page.
      // With auto-flush on, content already sent past the 8192-character buffer cannot be
      // withdrawn.
      if( out != null && out.getBufferSize() != 0 )
        out.clearBuffer();
      // No error page URL was given to getPageContext, so handlePageException passes the failure
      // on to the container.
      if( pageContext != null ) pageContext.handlePageException( t );
    } finally {
      // Releases the page context in every outcome, returning its writer and buffer to the
      // factory.
      if( _jspxFactory != null ) _jspxFactory.releasePageContext( pageContext );
    }
  }
}
