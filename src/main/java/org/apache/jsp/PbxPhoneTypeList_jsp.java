/*
 * Serves the phone-type list page of the PBX administration tool as one HTML document whose
 * behaviour lives mostly in embedded JavaScript. The head configures the Dojo loader and fills a
 * global variables object from the request's bean. It then appends side-menu categories chosen by
 * bAdmin, tenant, UserManager.TNT and isSA checks, and request attributes carry the current menu,
 * user, tenant and bean from one menu section to the next. The tab bar is handed to the parent
 * frame through setTabMenu, and the body stays hidden until every deferred returned by an
 * addOnBeforeDisplay callback has resolved. The server writes no phone-type rows: the page's
 * callback builds a drag-and-drop list over the dndPhonetypes tbody and loads it from gate with
 * operation ~list, and a drop sends ~move with the dragged name and a neighbour's name.
 */
package org.apache.jsp;

import com.galvetix.admintool.skin.SkinInfo;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.web.PbxPhoneTypeList;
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
 * Each request is served by _jspService, which writes the full page in one pass. The only other
 * members are the static path list with its accessor, and the toJsString helper used when a Java
 * string lands inside a single-quoted JavaScript literal.
 */
public class PbxPhoneTypeList_jsp extends HttpJspBase {


  /**
   * Static, so one Vector is shared by every instance of the page. It is filled once when the
   * class is initialised and nothing here changes it afterwards. The initial capacity of seven
   * equals the number of add calls that follow, so the initializer never resizes it.
   */
  private static Vector _jspx_includes;
  static {
    _jspx_includes = new Vector(7);
    _jspx_includes.add("/jsp/pbxadmin/web/PbxTop.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/PbxJsVariables.jsp");
    _jspx_includes.add("/jsp/pbxadmin/web/PbxMenu.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/PbxTopMenu.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/PbxTopMenu.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/SipTopMenu.jsp");
    _jspx_includes.add("/jsp/pbxadmin/web/PbxRightTop.jsp");
  }

  /**
   * Returns the shared static Vector itself rather than a copy, so a caller that modifies the
   * returned list changes what every later caller sees.
   */
  public List getIncludes() {
    return _jspx_includes;
  }

  /**
   * Escapes a string for use inside a single-quoted JavaScript literal that sits in an HTML script
   * block. A null argument gives the four-character text null through String.valueOf, which inside
   * the quotes reads as that word rather than as a JavaScript null. An empty string gives an empty
   * string. Each matching character becomes a backslash, the letter u and four hex digits; for
   * example, the apostrophe in O'Brien (code 0x27) becomes the escape ending in 0027, so the
   * literal cannot end early.
   */
  private static String toJsString(String s) {
    if (s == null) {
      return String.valueOf(s);
    }
    // The builder starts at the input length. Each escaped character adds six characters instead
    // of one, so input with many escapes makes the builder grow past this capacity.
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // Control characters below 0x20 include newline and carriage return, which cannot appear raw
      // in a JavaScript string literal, and U+2028 and U+2029 are line terminators in JavaScript
      // source too. Quotes and backslash would end or alter the literal. Angle brackets and the
      // ampersand are escaped so the value cannot form markup, such as a closing script tag, while
      // the HTML parser scans the script.
      if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
          || c == '&' || c == '\u2028' || c == '\u2029') {
        // A char is at most 0xFFFF, so the %04x pattern always gives exactly four lowercase hex
        // digits after the prefix. For example, '<' (0x3c) ends in 003c and a tab (0x09) ends in
        // 0009.
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Writes the page top to bottom in this order: head and Dojo bootstrap, the global variables
   * map, side-menu categories, page-specific drag-and-drop script, tab bar script and body markup.
   * Any Throwable, including a failed bean cast, lands in the catch block. That block discards
   * buffered output and hands the error to the page context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      // The content type is set before the page context and its writer are obtained, so the writer
      // is created for this response type.
      response.setContentType("text/html;charset=UTF8");
      // Requests no error page, a session, an 8192-character buffer and auto-flush. Because output
      // is buffered, the catch block can still clear it if a failure comes before the first 8192
      // characters are flushed. Once an auto-flush has happened, that part has already gone to the
      // client.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      // Kept separately so the catch block can reset out to the page's own writer before clearing
      // its buffer.
      _jspx_out = out;

      out.write("<!DOCTYPE html>\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      // Bean.getBean resolves the bean for this request, and here its result must be a
      // PbxPhoneTypeList; otherwise the cast throws ClassCastException and the catch block handles
      // it. The same call is made again further down, with casts to PbxAdminBase and use as a
      // plain Bean. Every one of those casts has to succeed on what getBean returns for this
      // request.
      PbxPhoneTypeList phoneTypeBean = (PbxPhoneTypeList) Bean.getBean(request, response);
      out.write("\r\n");
      out.write("    ");
      out.write("\r\n        ");
      out.write("\r\n        ");
      out.write("\r\n        ");
      out.write("\r\n\t");
      out.write("\t");
      // adminBean supplies the title, cookie suffix, window name, user and tenant values written
      // into the head script.
      PbxAdminBase adminBean = (PbxAdminBase) Bean.getBean(request, response);
      out.write("\r\n        ");
      out.write("<html>\r\n        ");
      out.write("<head>\r\n        ");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n        ");
      out.write("<meta http-equiv=\"pragma\" content=\"no-cache\" />\r\n        ");
      out.write("<meta http-equiv=\"Cache-Control\" content=\"no-store,no-cache\" />\r\n        ");
      out.write("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\" />\r\n        ");
      out.write("<title>");
      // The title text is one of two PbxAdminBase constants, picked by showCopyRight.
      out.print(adminBean.showCopyRight() ? PbxAdminBase.PN : PbxAdminBase.PSN);
      out.write(" Administration tool");
      out.write("</title>\r\n        ");
      out.write("<link rel=\"shortcut icon\" href=\"common/images/pbx/favicon.ico");
      // PbxAdminBase.rev_param is appended right after the file name of each static asset in the
      // head: the favicon, the theme CSS and the general CSS. All of these URLs therefore change
      // together whenever that value changes.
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
      // Hides the body until script code sets its display to block in _showDocumentBody. If a
      // before-display callback returns a deferred that never resolves, the page stays blank.
      out.write("<style type=\"text/css\">\r\n\t\t\tbody.galvetix {\r\n\t\t\t\tdisplay:none;\r\n\t\t\t}\r\n\t\t");
      out.write("</style>\r\n\t\t");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n\t\t");
      out.write("<!--\r\n\t\t\tCACHE_BUST = ");
      // Writes the literal false when getCacheBust returns null, otherwise the value in single
      // quotes. dojoConfig.cacheBust and the variables map both read CACHE_BUST, so it has to be
      // defined before them.
      out.print(PbxAdminBase.getCacheBust() == null ? "false" : "'" + HtmlUtil.escapeDq(PbxAdminBase.getCacheBust()) + "'");
      // dojoConfig has to be a global before the dojo script below loads, because the loader reads
      // it at load time. async true means modules arrive through require callbacks. parseOnLoad
      // false leaves widget parsing to the ready handler, which parses only when PARSE_ON_LOAD is
      // true. _cookie_suffix is appended to every cookie name used by the setXxxOpenPage helpers.
      out.write(";\r\n\t\t\tdojoConfig = {\r\n\t\t\t\tbaseUrl:\"common/js/\",\r\n\t            async: true, \r\n\t            isDebug: false,         \r\n\t            parseOnLoad: false,\r\n\t            tlmSiblingOfDojo:false,\r\n           \t\tcacheBust: CACHE_BUST,\r\n\t            packages:[\r\n\t\t            { name: \"dojo\", location: \"dojo/dojo\" },\r\n\t\t            { name: \"dijit\", location: \"dojo/dijit\" },\r\n\t\t            { name: \"dojox\", location: \"dojo/dojox\" },\r\n\t\t            { name: \"util\", location: \"dojo/util\" },\r\n\t\t            { name: \"galvetix\", location: \"dojo/galvetix\" }\r\n\t\t        ]\r\n            };\r\n\t\t\tvar _cookie_suffix = \"");
      out.print(adminBean.getCookieSuffix());
      out.write("\";\t\t\t\r\n        //-->\r\n\t    ");
      out.write("</script>\r\n");
      out.write("\t\t");
      out.write("<script src='common/js/dojo/dojo/dojo");
      // dojoExt supplies the part of the loader file name between dojo and .js.
      out.print(PbxAdminBase.dojoExt());
      out.write(".js'>");
      out.write("</script>\t\r\n        ");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
      // Turning scrollOnFocus off on the _FormWidget prototype affects every form widget created
      // afterwards on this page. The globals declared here are shared with later script blocks,
      // which push side-menu categories into _SIDEMENU_CATEGORIES and register callbacks through
      // addOnBeforeDisplay. Both must happen before _onReadyTop runs, since it reads the callback
      // array once and hands the category array to PbxContentPage through variables.
      out.write("<!--\r\n\t\trequire(\r\n\t\t\t[\"dijit/form/_FormWidget\"],\r\n\t\t\tfunction( _FormWidget ){\r\n\t\t           \t\t_FormWidget.prototype.scrollOnFocus = false;\r\n\t\t\t}\r\n\t\t);\r\n\t\r\n\t\t_CONTENT_PAGE = null;\r\n\t\t_SIDEMENU_CATEGORIES = [];\r\n\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS = [];\r\n\t\tfunction addOnBeforeDisplay( func ){\r\n\t\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.push(func);\r\n\t\t}\r\n\r\n\t\tfunction _onReadyTop(PbxContentPage, DojoDeferred ){\r\n\t\t\tvar _wn;\r\n\t\t\t");
      String windowNameParam = adminBean.getWindowNameParam();
      // A null window name becomes JavaScript null; any other value is escaped for double quotes
      // and written as a string literal.
      if( windowNameParam == null ){
	
      out.write("\r\n\t\t\t\t_wn = null;\r\n\t\t\t");
 } else { 

      out.write("\r\n\t\t\t\t_wn = \"");
      out.print( HtmlUtil.escapeDq(windowNameParam) );
      out.write("\";\r\n\t\t\t");
 } 

      out.write("\r\n\t\t\t");
      String userName = adminBean.getUser();
      out.write("\r\n\t\t\tvar user = ");
      // Same null-or-quoted pattern used throughout the head: null prints bare null, and any other
      // string is escaped with HtmlUtil.escapeDq and wrapped in double quotes.
      out.print( userName==null ? "null" : "\"" + HtmlUtil.escapeDq(userName) + "\"");
      out.write(";\r\n\r\n\t\t\t");
 String processTenant = adminBean.getProcessTenant(); 

      // The variables object is built here and extended below with pbx, license and tenant keys.
      // _onReadyTop passes the finished object to the PbxContentPage constructor, so every key has
      // to be assigned in this script block before the page becomes ready.
      out.write("\r\n\r\n\t\t\tvar messages = {};\r\n\t\t\tvar variables = {\r\n\t\t\t\twindow__ : window,\r\n\t\t\t\t_wn : _wn,\r\n\t\t\t\tbeanname : \"");
      out.print( HtmlUtil.escapeDq(adminBean.getBeanName()) );
      out.write("\",\r\n\t\t\t\tuser : user,\r\n\t\t\t\tcategories: _SIDEMENU_CATEGORIES,\r\n\t\t\t\tcacheBust : CACHE_BUST,\r\n\t\t\t\tmessages : messages,\r\n\t\t\t\tisGalvetix : ");
      // Booleans and numbers are printed bare and come out as JavaScript true, false or a number
      // literal.
      out.print( UserManager.isGalvetix(PbxAdminBase.OCD) );
      out.write(",\r\n\t\t\t\tWST : ");
      out.print(PbxAdminBase.WST == null ? "null" : "\"" + HtmlUtil.escapeDq(PbxAdminBase.WST) + "\"");
      out.write("\r\n\t\t\t};\r\n\t\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
 
	// Finds a PbxBean for the request: the bean itself when it is one, or the static
	// SipAdminBase.pbxBean when the bean is a SipAdminBase and SipAdminBase.bPbx is set. In any
	// other case pbxBean stays null and the guarded block below writes nothing. Variables then
	// lacks isMultiTenant, the license keys, logopath and the other entries assigned there.
	Bean baseBean = Bean.getBean( request, response );
	PbxBean pbxBean = null;
	if( baseBean instanceof PbxBean ){
		pbxBean = (PbxBean) baseBean;
	}
	else if( baseBean instanceof SipAdminBase ){
		SipAdminBase sipAdminBase = (SipAdminBase) baseBean;
		if( SipAdminBase.bPbx ){
			pbxBean = SipAdminBase.pbxBean;
		}
	}
	

	if( pbxBean != null ){

      out.write("\r\n\r\n");

	// Tenant and session user are looked up through the pbx bean, with the request bean as the
	// argument, and written with the null-or-quoted pattern.
	String _prtenant = pbxBean.getPbxProcessTenant(baseBean);
	String _pruser = pbxBean.getSessionUser( baseBean );

      out.write("\r\nvariables[\"isMultiTenant\"] = ");
      out.print( pbxBean.isMT() );
      out.write(";\r\nvariables[\"isTenantAdmin\"] = ");
      out.print( pbxBean.isTenantAdmin(baseBean) );
      out.write(";\r\nvariables[\"isTenant\"] = ");
      out.print( pbxBean.isTenant(baseBean) );
      out.write(";\r\nvariables[\"isPbxSA\"] = ");
      out.print( pbxBean.isSA(baseBean) );
      out.write(";\r\nvariables[\"processTenant\"] = ");
      out.print( _prtenant==null ? "null" : "\"" + HtmlUtil.escapeDq(_prtenant) + "\"");
      out.write(";\r\nvariables[\"sessionUser\"] = ");
      out.print( _pruser==null ? "null" : "\"" + HtmlUtil.escapeDq(_pruser) + "\"");
      out.write(";\r\n\r\n");
      out.write("\r\n\r\n");
      out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOADING\"] = \"");
      out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.LOADING",baseBean)) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.SELECT\"] = \"");
      out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.SELECT",baseBean)) );
      out.write("\";\r\n");
      out.write("\r\n\r\n");

	// License and product values are read into locals first and printed below, each under a key
	// written as literal text such as UserManager.getMaxUsers(), parentheses included. Strings use
	// the null-or-quoted pattern; booleans, ints and the long day count print bare.
	String ums_pid = pbxBean.getUserManagerPID();
	boolean ums_eval = pbxBean.isUserManagerEvalVersion();
	boolean ums_temp = pbxBean.isUserManagerTempLicense();
	boolean ums_unbound = pbxBean.isUserManagerUnbound();
	String ums_maxcu = pbxBean.getUserManagerMaxConcurrentUsers();
	int ums_maxusers = pbxBean.getUserManagerMaxUsers();
	int ums_g729limit = pbxBean.getUserManagerG729Limit();
	int ums_maxpbxagents = pbxBean.getUserManagerMaxPbxAgents();
	boolean ums_saxa = pbxBean.isUserManagerSaxa();
	boolean ums_multilinemode = pbxBean.isUserManagerEnabledMultiline();
	boolean ums_pal = pbxBean.isUserManagerPALEnabled();
	boolean ums_hasexpire = pbxBean.hasUserManagerExpireDate();
	long ums_days = pbxBean.getUserManagerDaysLeft();

	String b_pn = pbxBean.getPbxAdminBasePN();
	String b_ver = pbxBean.getPbxAdminBaseVER();
	
	boolean ums_ARS_TYPE_B = pbxBean.getUserManagerARS_TYPE_B();
	boolean ums_ARS_TYPE_C = pbxBean.getUserManagerARS_TYPE_C();
	boolean ums_ARS_TYPE_D = pbxBean.getUserManagerARS_TYPE_D();

	boolean ums_jscript = pbxBean.isUserManagerJSCRIPT();

	String b_crt = pbxBean.getPbxAdminBaseCRT();
	String ums_modelname = pbxBean.getUserManagerModelName();
	boolean showCopyRight = pbxBean.showCopyRight( baseBean );
	boolean showWiki = pbxBean.showWiki( baseBean );
	String exw = pbxBean.getPbxAdminBaseWST();
	boolean ums_webrtc = pbxBean.getUserManagerWEBRTC();
	// Reads a SkinInfo stored in the session under the key ^^^SKIN. A missing value gives null,
	// which the logo logic below treats as no skin.
	SkinInfo skInfo = (SkinInfo) baseBean.getSessionValue( "^^^SKIN" );

	//logo path
	String logopath = null;
	// logopath is set only when the first pbxBean check on baseBean passes and either isSA is
	// false or the option code contains H1. The value then comes from skInfo.logo_path when a skin
	// is stored, or else from the logo.path property of the current user's config. In every other
	// case it stays null and is emitted as JavaScript null.
	if( pbxBean.isGalvetix( baseBean )
		&& (	false==pbxBean.isSA( baseBean )
				|| pbxBean.getOptionCode().indexOf("H1") >= 0 
			)
	){
		logopath = ( skInfo==null ) ? pbxBean.getCurrentUserConfigProp().getProperty("logo.path") : skInfo.logo_path;
	}

      // Message texts are resolved through the pbx bean with the request bean and stored in the
      // messages object under their full resource keys, escaped for the double-quoted literal.
      out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS\"] = \"");
      out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS",baseBean)) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE\"] = \"");
      out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE",baseBean)) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI\"] = \"");
      out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI",baseBean)) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX\"] = \"");
      out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX",baseBean)) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX\"] = \"");
      out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX",baseBean)) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOGOUT\"] = \"");
      out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.LOGOUT",baseBean)) );
      out.write("\";\r\n\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.CLOSE\"] = \"");
      out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.CLOSE",baseBean)) );
      out.write("\";\t\t\t\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.BUY\"] = \"");
      out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.BUY",baseBean)) );
      out.write("\";\t\t\t\r\nvariables[\"PbxAdminBase.PN\"] = ");
      out.print( b_pn==null ? "null" : "\"" + HtmlUtil.escapeDq(b_pn) + "\"");
      out.write(";\r\nvariables[\"UserManager.getPID()\"] = ");
      out.print( ums_pid==null ? "null" : "\"" + HtmlUtil.escapeDq(ums_pid) + "\"");
      out.write(";\r\nvariables[\"UserManager.isEvalVersion()\"] = ");
      out.print( ums_eval );
      out.write(";\r\nvariables[\"PbxAdminBase.VER\"] = ");
      out.print( b_ver==null ? "null" : "\"" + HtmlUtil.escapeDq(b_ver) + "\"");
      out.write(";\r\nvariables[\"UserManager.isTempLicense()\"] = ");
      out.print( ums_temp );
      out.write(";\r\nvariables[\"UserManager.isUnbound()\"] = ");
      out.print( ums_unbound );
      out.write(";\r\nvariables[\"UserManager.getMaxConcurrentUsers()\"] = ");
      out.print( ums_maxcu==null ? "null" : "\"" + HtmlUtil.escapeDq(ums_maxcu) + "\"");
      out.write(";\r\nvariables[\"UserManager.getMaxUsers()\"] = ");
      out.print( ums_maxusers );
      out.write(";\r\nvariables[\"UserManager.getG729Limit()\"] = ");
      out.print( ums_g729limit );
      out.write(";\r\nvariables[\"UserManager.getMaxPbxAgents()\"] = ");
      out.print( ums_maxpbxagents );
      out.write(";\r\nvariables[\"UserManager.isSaxa()\"] = ");
      out.print( ums_saxa );
      out.write(";\r\nvariables[\"UserManager.isEnabledMultiline()\"] = ");
      out.print( ums_multilinemode );
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_B\"] = ");
      out.print( ums_ARS_TYPE_B );
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_C\"] = ");
      out.print( ums_ARS_TYPE_C );
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_D\"] = ");
      out.print( ums_ARS_TYPE_D );
      out.write(";\r\nvariables[\"UserManager.isPALEnabled()\"] = ");
      out.print( ums_pal );
      out.write(";\r\nvariables[\"UserManager.JSCRIPT\"] = ");
      out.print( ums_jscript );
      out.write(";\r\nvariables[\"UserManager.hasExpireDate()\"] = ");
      out.print( ums_hasexpire );
      out.write(";\r\nvariables[\"UserManager.getDaysLeft()\"] = ");
      out.print( ums_days );
      out.write(";\r\nvariables[\"UserManager.WEBRTC\"] = ");
      out.print( ums_webrtc );
      out.write(";\r\nvariables[\"SipAdminBase.isPnEnabled()\"] = ");
      out.print( SipAdminBase.isPnEnabled() );
      out.write(";\r\nvariables[\"SipAdminBase.isOfEnabled()\"] = ");
      out.print( SipAdminBase.isOfEnabled() );
      out.write(";\r\nvariables[\"SipAdminBase.isSecurityEdition()\"] = ");
      out.print( SipAdminBase.isSecurityEdition() );
      out.write(";\r\nvariables[\"SipAdminBase.isAdvanced()\"] = ");
      out.print( SipAdminBase.isAdvanced() );
      out.write(";\r\nvariables[\"PbxAdminBase.CRT\"] = ");
      out.print( b_crt==null ? "null" : "\"" + HtmlUtil.escapeDq(b_crt) + "\"");
      out.write(";\r\nvariables[\"PbxAdminBase.getUserManagerModelName()\"] = ");
      out.print( ums_modelname==null ? "null" : "\"" + HtmlUtil.escapeDq(ums_modelname) + "\"");
      out.write(";\r\nvariables[\"showCopyRight()\"] = ");
      out.print( showCopyRight );
      out.write(";\r\nvariables[\"showWiki()\"] = ");
      out.print( showWiki );
      out.write(";\r\nvariables[\"PbxAdminBase.WST\"] = ");
      out.print( exw==null ? "null" : "\"" + HtmlUtil.escapeDq(exw) + "\"");
      out.write(";\r\nvariables[\"logopath\"] =  ");
      out.print(logopath == null ? "null" : "\"" + HtmlUtil.escapeDq(logopath) + "\"");
      // show_statusbar is written as a fixed false.
      out.write(";\r\nvariables[\"show_statusbar\"] = false;// variables[\"isPbxSA\"] || variables[\"isTenantAdmin\"];\r\n");
      out.write("\r\n");
 }
 

      out.write("\r\n\r\n\t\t\t");
 // processTenant is read again here. Like processUser below, it is added to variables only when
 // non-null, so _prtenant and _pruser may be absent from the object rather than set to null.
 processTenant = adminBean.getProcessTenant();
 if( processTenant != null ){
 

      out.write("\r\n\t\t\tvariables._prtenant = \"");
      out.print( HtmlUtil.escapeDq(processTenant) );
      out.write("\";\r\n\t\t\t");
 } 

      out.write("\r\n\t\t\t");
 String processUser = adminBean.getProcessUser(); 
 if( processUser != null ){
 

      out.write("\r\n\t\t\tvariables._pruser = \"");
      out.print( HtmlUtil.escapeDq(processUser) );
      out.write("\";\r\n\t\t\t");
 } 

      // _onReadyTop builds _CONTENT_PAGE from variables, then calls each registered before-display
      // callback with the Deferred constructor and collects the truthy return values. With none,
      // the body is shown at once. Otherwise a countdown starts at the number of deferreds and
      // each resolution lowers it, showing the body at zero. Example: two callbacks return
      // deferreds, remain goes 2, 1, 0, and only the second resolution shows the body. A rejected
      // deferred has no handler here and never lowers the count.
      out.write("\r\n\t\t\t\r\n\t\t\t_CONTENT_PAGE = new PbxContentPage(variables);\r\n\r\n\t\t\tvar funclen = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.length;\r\n\t\t\tvar deferreds = [];\r\n\t\t\tfor( var i = 0; i ");
      out.write("< funclen; i++ ){\r\n\t\t\t\tvar deferred = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS[i](DojoDeferred);\r\n\t\t\t\tif( deferred ){\r\n\t\t\t\t\tdeferreds.push( deferred );\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\tvar deferredCount = deferreds.length;\r\n\r\n\t\t\tif( deferredCount == 0 ){\r\n\t\t\t\t_showDocumentBody();\r\n\t\t\t}\r\n\t\t\telse{\r\n\t\t\t\tvar remain = deferredCount;\r\n\t\t\t\tfor( var i = 0; i ");
      // _showDocumentBody waits for dojo/ready, lets the content page react, then reveals the body
      // hidden by the CSS rule. The main require loads the parser and form widgets. When
      // PARSE_ON_LOAD is true, it parses widgets first and calls _onReadyTop through always, so
      // _onReadyTop runs whether parsing succeeds or fails. go, submitForm and the other wrappers
      // forward to _CONTENT_PAGE and fail if called before _onReadyTop has assigned it.
      out.write("< deferredCount; i++ ){\r\n\t\t\t\t\tdeferreds[i].then(\r\n\t\t\t\t\t\tfunction( _ ){\r\n\t\t\t\t\t\t\tremain--;\r\n\t\t\t\t\t\t\tif( remain === 0 ){\r\n\t\t\t\t\t\t\t\t_showDocumentBody();\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t}\r\n\r\n\r\n\t\t}\r\n\r\n\r\n\t\tfunction _showDocumentBody(){\r\n\t\t\trequire( [\"dojo/ready\"],\r\n\t\t\t\tfunction( Ready ){\r\n\t\t\t\t\tReady(\r\n\t\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\t\t_CONTENT_PAGE.onShowDocumentBody();\r\n\t\t\t\t\t\t\tdocument.body.style.display =\"block\";\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t}\r\n\r\n\r\n\t\tPARSE_ON_LOAD =true;\r\n\t\tDOJO_COOKIE = null;\r\n        require( [\"dojo/Deferred\",\"dojo/cookie\", \"dojo/parser\",\"dojo/ready\", \"PbxAdmin/PbxContentPage\", \"dojo/domReady!\",\"dijit/form/Form\", \"dijit/form/TextBox\", \"dijit/form/CheckBox\",\"dijit/form/Select\",\"dijit/form/MultiSelect\", \"dijit/form/SimpleTextarea\",\"dijit/form/RadioButton\"],\r\n\t\t\tfunction( DojoDeferred, DojoCookie, Parser, Ready,  PbxContentPage, domReady ){\r\n\t\t\t\tDOJO_COOKIE = DojoCookie;\r\n\r\n\t\t\t\tReady(\r\n\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\tif( PARSE_ON_LOAD === true ){\r\n\t\t\t\t\t\t\tParser.parse().always( function(){ _onReadyTop(PbxContentPage, DojoDeferred); } );\r\n");
      // go_u builds bean=...&etype=user&user=... by plain concatenation, with no encoding, and
      // opens it in the same window. trim strips only space characters, one at a time from each
      // end; tabs and newlines are kept.
      out.write("\t\t\t\t\t\t}\r\n\t\t\t\t\t\telse{\r\n\t\t\t\t\t\t\t_onReadyTop(PbxContentPage, DojoDeferred );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t\t\t);\r\n\r\n\r\n\r\n\t\t\t}\r\n        );\r\n\t\t\r\n\t\t\r\n\r\n        function go( s, openTarget  ){\r\n\t\t\t\t_CONTENT_PAGE.go( s, openTarget );\r\n        }\r\n\t\t\r\n        function go_u( s, user ){\r\n\t\t\tvar url = \"bean=\" + s  + \"&etype=user&user=\" + user;\r\n\t\t\t_CONTENT_PAGE.go( url, \"_self\");\r\n        }\r\n\r\n\t\tfunction submitForm(f){\r\n\t\t\t_CONTENT_PAGE.submitForm(f);\r\n\t\t}\r\n\t\t\r\n\t\tfunction windowOpen( url, name, features ){\r\n\t\t\t_CONTENT_PAGE.windowOpen( url, name, features );\r\n\t\t}\r\n\r\n\t\tfunction toGateUrl( queryOrGateUrl ){\r\n\t\t\treturn _CONTENT_PAGE.toGateUrl( queryOrGateUrl );\r\n\t\t}\r\n\r\n\t\tfunction addCommonParamsToString( s ){\r\n\t\t\treturn _CONTENT_PAGE.addCommonParamsToString( s );\r\n\t\t}\r\n\t\t\r\n\t\tfunction setCommonParamsToMap( oMap ){\r\n\t\t\t_CONTENT_PAGE.setCommonParamsToMap( oMap );\r\n\t\t}\r\n\r\n\r\n\tfunction trim(s) {\r\n\t\t\twhile (s.substring(0,1) == ' ') {\r\n\t\t\t\ts = s.substring(1,s.length);\r\n\t\t\t}\r\n\t\t\twhile (s.substring(s.length-1,s.length) == ' ') {\r\n\t\t\t\ts = s.substring(0,s.length-1);\r\n");
      // Each helper stores a bean name in a cookie lasting 90 days, named by a fixed prefix plus
      // _cookie_suffix, so pages with different suffixes keep separate last-page values.
      // DOJO_COOKIE is null until the dojo/cookie module has loaded, so these helpers cannot run
      // earlier.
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
      // menuBean drives the side menu. getMenu(1) is the current menu id, and each item below is
      // marked selected when its id string equals that value.
      PbxAdminBase menuBean = (PbxAdminBase) Bean.getBean(request, response);
      String menu = menuBean.getMenu( 1 );
      menuBean.getMenu( 2 );
      String menuUser = menuBean.getUser();
      String menuProcessTenant = menuBean.getProcessTenant();
      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // webphone alerts when none of the three RTCPeerConnection constructors exist, but continues
      // either way and then asks gate whether the user may use the web phone. A response of
      // exactly true opens the phone in a small popup. Any other text, or a failed request, sends
      // the browser to the web phone settings page for the same user.
      out.write("<!--    \r\n\r\n\tfunction webphone(){\r\n\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n\t        // WebRTC enabled\r\n\t    }else{\r\n\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n\t    }\t\r\n\t\trequire(\r\n\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\t\tfunction( Registry, XHR ){\r\n\t\t\t\t\tvar query = 'bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=");
      // menuUser sits inside a single-quoted JavaScript literal, so it goes through toJsString; a
      // null user prints as the text null.
      out.print(toJsString(menuUser));
      out.write("';\r\n\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n\t\t\t\t\t).then(\r\n\t\t\t\t\t\tfunction( ret ){\r\n\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n\t\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
      out.print(toJsString(menuUser));
      out.write("' );\t\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t,\r\n\t\t\t\t\t\tfunction(err){\r\n\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
      out.print(toJsString(menuUser));
      // addSidemenuCategoryItem falls back to the link as the menu id when none is given and
      // appends a plain item object to the array passed in. Callers fill an array first and then
      // push a category object that holds it.
      out.write("' );\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t);\r\n\t}\r\n\r\n\r\n\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n\t\tif( !menuId ){\r\n\t\t\tmenuId = link;\r\n\t\t}\r\n\t\tvar item ={\r\n\t\t\tmenu_id : menuId,\r\n\t\t\tcontent : content,\r\n\t\t\tlink : link,\r\n\t\t\tselected : selected\r\n\t\t};\r\n\t\tar.push( item );\r\n\t}\r\n\t\r\n\t\t\r\n\t");
 // Each gated item is shown for a non-admin when its property is the string 0. A missing property
 // defaults to 0, so items appear unless configured with some other value. When bAdmin is set, the
 // property is not checked at all.
 Properties menuProp = PbxAdminBase.getPbxProperties(); 
	 // Three outcomes. With a user, a user category is built, and which items it gets depends on
	 // hasUserMenu. Without a user, an empty user category is pushed when UserManager.TNT is false
	 // or the bean is a tenant; otherwise no user category is added.
	 if( menuUser != null ){

      out.write("\r\n\t\t var itemsUser = [];\r\n\t\t");
 if( menuBean.hasUserMenu() ){
			// User and tenant are URL-encoded as UTF-8 and joined into a query suffix appended to
			// each item link. The suffix is &user= plus the encoded user, followed by &_prtenant=
			// and the encoded tenant only when a tenant is being processed. It is then escaped for
			// the double-quoted JavaScript string.
			String real_user = NetUtil.encodeURLParam(menuUser,"UTF-8");
			String real_tenant = (menuProcessTenant==null) ? "" : "&_prtenant=" + NetUtil.encodeURLParam(menuProcessTenant,"UTF-8");
			String t_tenantUserQuery = "&user=" + real_user + real_tenant;

			UserManager um;
      out.write("\r\n\t\t\t\tvar t_tenantUserQuery = \"");
      out.print( HtmlUtil.escapeDq(t_tenantUserQuery) );
      out.write("\";\r\n\t\t\t\t");
 // Item ids are the link without the user/tenant suffix plus @usermenu, so the id stays the same
 // for every user while the link carries the user.
 if( menuBean.bAdmin || "0".equals(menuProp.getProperty("usermenu.user","0"))){ 

      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_USER")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
      // Prints true or false, setting the selected flag from the current menu id.
      out.print( "pbx_user_info".equals( menu ) );
      out.write(");\r\n\t\t\t\t");
 } 

      out.write("\r\n\t\t\t\t");
 if( menuBean.bAdmin || "0".equals(menuProp.getProperty("usermenu.phones","0"))){ 

      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxPhones.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
      out.print( "pbx_user_phone".equals( menu ) );
      out.write(");\r\n\t\t\t\t");
 } 

      out.write("\r\n\t\t\t\t");
 if( menuBean.bAdmin || "0".equals(menuProp.getProperty("usermenu.inbound","0")) ){ 

      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
      out.print( "pbx_user_inbound".equals( menu ) );
      out.write(");\r\n\t\t\t\t");
 } 

      out.write("\r\n\t\t\t\t");
 if( menuBean.bAdmin || "0".equals(menuProp.getProperty("usermenu.voicemail","0")) ){ 

      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxMessages.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
      out.print( "pbx_user_voicemail".equals( menu ) );
      out.write(");\r\n\t\t\t\t");
 } 

      out.write("\r\n\t\t\t\t");

	// The call status entry is offered only when bAdmin is false.
	if( !menuBean.bAdmin ){

      out.write("\r\n\t\t\t\t\t");
 if( menuBean.bAdmin || "0".equals(menuProp.getProperty("usermenu.callstatus","0")) ){ 

      out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
      out.print( "pbx_user_callstatus".equals(menu) );
      out.write(");\r\n\t\t\t\t\t");
 } 

      out.write("\r\n\t\t\t\t");
 } 

      out.write("\r\n\t\t\t\t");
 if( menuBean.bAdmin || "0".equals(menuProp.getProperty("usermenu.logs","0")) ){ 

      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
      out.print( "pbx_user_log".equals(menu) );
      out.write(");\r\n\t\t\t\t");
 } 

      out.write("\r\n\t\t\t\t");
 if( !menuBean.bAdmin ){ 

      out.write("\r\n\t\t\t\t\t");
 // A non-admin gets notes only when both usermenu.notes and menu.notes are 0 or missing.
 if( menuBean.bAdmin || ( "0".equals(menuProp.getProperty("usermenu.notes","0")) && "0".equals(menuProp.getProperty("menu.notes","0"))) ){ 

      out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
      out.print( "pbx_note".equals( menu ) );
      out.write(" );\r\n\t\t\t\t\t");
 } 

      out.write("\r\n\t\t\t\t");
 } 

      out.write("\r\n\t\t\t\t");
 if( menuBean.bAdmin || "0".equals(menuProp.getProperty("usermenu.account","0")) ){ 

      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
      out.print( "pbx_user_account".equals( menu ) );
      out.write(" );\t\t\t\t\r\n\t\t\t\t");
 } 

      out.write("\r\n\t\t\t\t");
// real_user holds the URL-encoded name, so this comparison with the session user is made on that
// encoded form. Only when it matches can the Web Phone item be added.
if( real_user.equals( menuBean.getSessionUser() )){ 
				um = menuBean.getSessionUserManager();
				// The Web Phone item needs a session user manager with tnt_webphone set and WSS
				// enabled, and the written script adds it only when the page is served over https.
				// Its link is the webphone function object rather than a string, and its id is
				// javascript:webphone();@usermenu.
				if( um != null && um.tnt_webphone && SipAdminBase.isWssEnabled() ){ 

      out.write("\r\n\t\t\t\t\tif( location.protocol == \"https:\" ){\r\n\t\t\t\t\t\taddSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n\t\t\t\t\t}\t\r\n\t\t\t\t");
 } 
				 } 

      out.write("\r\n\t\t\t\t");
 }else{ 

      out.write("\r\n\t\t\t\t");
 // Without a user menu, the account item links to refreshPage instead of the extension edit page.
 if( menuBean.bAdmin || "0".equals(menuProp.getProperty("usermenu.account","0")) ){ 

      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
      out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")) );
      out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
      out.print( "pbx_user_account".equals( menu ) );
      out.write(");\r\n\t\t\t\t");
 } 

      out.write("\r\n\t\t\t");
 } 

      // Categories appear in push order: user, then tenant, then pbx, then the SIP server, system
      // and maintenance groups.
      out.write("\r\n\t\t\tvar userCategory_PbxTop = {};\r\n\t\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\t\tuserCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxFrame.USER")) );
      out.write("\";\r\n\t\t\tuserCategory_PbxTop.items = itemsUser;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
 }else if( !UserManager.TNT || menuBean.isTenant() ){ 

      out.write(" \r\n\t\tvar userCategory_PbxTop = {};\r\n\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\tuserCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxFrame.USER")) );
      out.write("\";\r\n\t\tuserCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
 } 

      out.write("\r\n\t\r\n\t\r\n\t\r\n\t\r\n\t");
      out.write("\r\n\r\n\t\r\n\t");
 // Tenant category: built only for an admin bean that is a tenant while UserManager.TNT is set.
 // The extension list, prompts, call status and admin log items are unconditional. DID and notes
 // depend on isSA or a menu.did or menu.notes value of 0, and tenant options appear only for isSA.
 // Every link carries &_prtenant= with the URL-encoded tenant.
 if( menuBean.bAdmin && menuBean.isTenant() && UserManager.TNT ){ 

			String real_tenant = NetUtil.encodeURLParam(menuProcessTenant, "UTF-8");
			String t_tenantQuery = "&_prtenant=" + real_tenant;
			if( menuBean.isSA() );

      out.write("\r\n\t\t\tvar t_tenantQuery = \"");
      out.print( HtmlUtil.escapeDq(t_tenantQuery) );
      out.write("\";\r\n\t\t\tvar itemsTenant = [];\r\n     \t\taddSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
      out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE")) );
      out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", ");
      out.print( "pbx_extension".equals( menu ) );
      out.write(");\r\n\t\t\t");
 if( menuBean.isSA() || "0".equals(menuProp.getProperty("menu.did","0")) ){ 

      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", ");
      out.print( "pbx_did".equals(menu) );
      out.write(");\r\n\t\t\t");
 } 

      out.write("\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", ");
      out.print( "pbx_prompt".equals(menu) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", ");
      out.print( "pbx_admin_callstatus".equals(menu) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", ");
      out.print( "pbx_admin_log".equals(menu) );
      out.write(");\r\n\t\t\t");
 if( menuBean.isSA() || "0".equals(menuProp.getProperty("menu.notes","0")) ){ 

      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", ");
      out.print( "pbx_note".equals(menu) );
      out.write(");\r\n\t\t\t");
 } 

      out.write("\r\n\t\t\t");
 if( menuBean.isSA() ){ 

      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", ");
      out.print( "pbx_tenant_options".equals(menu) );
      out.write(");\r\n\t\t\t");
 } 

      out.write("\r\n\t\t\t\r\n\t\t\tvar tenantCategory_PbxTop = {};\r\n\t\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\t\ttenantCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")) );
      out.write("\";\r\n\t\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\t\ttenantCategory_PbxTop.items = itemsTenant;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t");
 }else if( UserManager.TNT && menuBean.bAdmin ){ 

      out.write("\r\n\t\tvar tenantCategory_PbxTop = {};\r\n\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\ttenantCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")) );
      out.write("\";\r\n\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\ttenantCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t");
 } 

      out.write("\r\n\t\r\n\t");
      out.write("\r\n\t\r\n\t\r\n\t");
 // Single-PBX case, reached only with UserManager.TNT false. The request attributes set next are
 // read straight back by the pbx-menu section that follows. They stay on the request for the rest
 // of this render, so the SIP section further down can still read _jsp_pbx_bean.
 if( menuBean.bAdmin && !UserManager.TNT ){ 

      out.write("\r\n\t\t\t");

				request.setAttribute( "_jsp_topmenu", menu );
				request.setAttribute( "_jsp_t_user", menuUser );
				request.setAttribute( "_jsp_t_tenant", menuProcessTenant );
				request.setAttribute( "_jsp_pbx_bean", menuBean );
				request.setAttribute( "_jsp_pbx_menu", "sa_single" );
			
      out.write("\t\t\r\n\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
 
	// Reads the menu mode, current menu id and tenant back from the request attributes. An absent
	// tenant becomes the empty string so the length checks below work. pb is the menuBean stored
	// as _jsp_pbx_bean just above.
	String _jsp_pbx_menu = (String) request.getAttribute("_jsp_pbx_menu");
	Bean bean = Bean.getBean(request, response);
	String topmenu = (String) request.getAttribute("_jsp_topmenu");

	String _jsp_t_tenant = (String) request.getAttribute("_jsp_t_tenant");
	String real_tenant = ( _jsp_t_tenant==null) ? "" : _jsp_t_tenant;

	PbxBean pb = (PbxBean) request.getAttribute("_jsp_pbx_bean");
	Properties pbxProp = pb.getPbxProp();

      out.write("\r\n\r\n        ");
 // sa_single builds the pbx category for one PBX, and sa_mt builds the multi-tenant variant. In
 // this copy the attribute was just set to sa_single, so the first branch is the one taken.
 if( "sa_single".equals(_jsp_pbx_menu)){ 

      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",bean)) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE",bean)) );
      out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
      out.print( "pbx_extension".equals( topmenu ) );
      out.write(" );\r\n\t\t\t\t");
// Defaults differ by item. menu.prompt, menu.ars and menu.ivr default to 1, so a non-isSA user
// sees them only when the property is explicitly 0. menu.did and menu.notes default to 0 and show
// unless set to something else. Example: with no properties set, a non-isSA user gets extensions,
// DID, call status, admin log and notes.
if( pb.isSA(bean) || "0".equals(pbxProp.getProperty("menu.prompt","1")) ){
			
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
      out.print( "pbx_prompt".equals( topmenu ) );
      out.write(" );\r\n\t\t\t\t");
 }
			
      out.write("\r\n\t\t\t\t");
if( pb.isSA(bean) ||  "0".equals(pbxProp.getProperty("menu.ars","1")) ){
			
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals( topmenu ) );
      out.write(" );\r\n\t\t\t\t");
 } 
			
      out.write("\r\n\t\t\t\t");
if( pb.isSA(bean) ||  "0".equals(pbxProp.getProperty("menu.did","0")) ){
			
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
      out.print( "pbx_did".equals( topmenu ) );
      out.write(" );\r\n\t\t\t\t");
 } 
			
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
      out.print( "pbx_admin_callstatus".equals( topmenu ) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
      out.print( "pbx_admin_log".equals( topmenu ) );
      out.write(" );\r\n\t\t\t\t");
if( pb.isSA(bean) || "0".equals(pbxProp.getProperty("menu.notes","0")) ){
			
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
      out.print( "pbx_note".equals( topmenu ) );
      out.write(" );\r\n\t\t\t\t");
 } 
			
      out.write("\r\n\t\t\t\t");
// The IVR item needs enabledIVR before the isSA or menu.ivr check is even made.
if( pb.enabledIVR() ){ 
			
      out.write("\t\t\t\r\n\t\t\t\t\t");
if( pb.isSA(bean) ||  "0".equals(pbxProp.getProperty("menu.ivr","1")) ){
			
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals( topmenu ) );
      out.write(" );\r\n\t\t\t\t\t");
 } 
			
      out.write("\t\t\t\r\n\t\t\t\t");
 }
			
      out.write("\t\t\t\r\n\t\t\t\t");
if( pb.isSA(bean) ){ 
			
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals( topmenu ) );
      out.write(" );\r\n\t\t\t\t");
 } 
			
 }else if( "sa_mt".equals(_jsp_pbx_menu)){ 

      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",bean)) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
      out.print( "pbx_tenants".equals( topmenu ) );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
      // The sa_mt prompts and notes items are selected only when the menu id matches and no tenant
      // is set. With menu pbx_prompt and tenant t1, real_tenant has length 2 and the flag prints
      // false.
      out.print( "pbx_prompt".equals( topmenu ) && real_tenant.length()==0 );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals( topmenu ) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
      out.print( "pbx_note".equals( topmenu ) && real_tenant.length()==0 );
      out.write(");\r\n\t\t\t");
 if( pb.enabledIVR() ){ 
			
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals( topmenu ) );
      out.write(");\r\n\t\t\t");
 }
			
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals( topmenu ) );
      out.write(");\r\n\t");
 } 

      out.write("\r\n\r\n");
      out.write("\r\n\t");
 } 

      out.write("\r\n");
 // Multi-tenant case: requires isSA and UserManager.TNT, so it never overlaps with the single-PBX
 // branch above, which needs TNT false. The same attributes are set, with sa_mt as the mode.
 if( menuBean.isSA() && UserManager.TNT ){ 

      out.write("\r\n\t\t\t");

				request.setAttribute( "_jsp_topmenu", menu );
				request.setAttribute( "_jsp_t_user", menuUser );
				request.setAttribute( "_jsp_t_tenant", menuProcessTenant );
				request.setAttribute( "_jsp_pbx_bean", menuBean );
				request.setAttribute( "_jsp_pbx_menu", "sa_mt" );
			
      out.write("\t\t\r\n\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
 
	// Same attribute-reading code as in the single-PBX section. With the mode set to sa_mt, only
	// the second branch below produces output.
	String _jsp_pbx_menu = (String) request.getAttribute("_jsp_pbx_menu");
	Bean bean = Bean.getBean(request, response);
	String topmenu = (String) request.getAttribute("_jsp_topmenu");

	String _jsp_t_tenant = (String) request.getAttribute("_jsp_t_tenant");
	String real_tenant = ( _jsp_t_tenant==null) ? "" : _jsp_t_tenant;

	PbxBean pb = (PbxBean) request.getAttribute("_jsp_pbx_bean");
	Properties pbxProp = pb.getPbxProp();

      out.write("\r\n\r\n        ");
 if( "sa_single".equals(_jsp_pbx_menu)){ 

      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",bean)) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE",bean)) );
      out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
      out.print( "pbx_extension".equals( topmenu ) );
      out.write(" );\r\n\t\t\t\t");
if( pb.isSA(bean) || "0".equals(pbxProp.getProperty("menu.prompt","1")) ){
			
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
      out.print( "pbx_prompt".equals( topmenu ) );
      out.write(" );\r\n\t\t\t\t");
 }
			
      out.write("\r\n\t\t\t\t");
if( pb.isSA(bean) ||  "0".equals(pbxProp.getProperty("menu.ars","1")) ){
			
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals( topmenu ) );
      out.write(" );\r\n\t\t\t\t");
 } 
			
      out.write("\r\n\t\t\t\t");
if( pb.isSA(bean) ||  "0".equals(pbxProp.getProperty("menu.did","0")) ){
			
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
      out.print( "pbx_did".equals( topmenu ) );
      out.write(" );\r\n\t\t\t\t");
 } 
			
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
      out.print( "pbx_admin_callstatus".equals( topmenu ) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
      out.print( "pbx_admin_log".equals( topmenu ) );
      out.write(" );\r\n\t\t\t\t");
if( pb.isSA(bean) || "0".equals(pbxProp.getProperty("menu.notes","0")) ){
			
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
      out.print( "pbx_note".equals( topmenu ) );
      out.write(" );\r\n\t\t\t\t");
 } 
			
      out.write("\r\n\t\t\t\t");
if( pb.enabledIVR() ){ 
			
      out.write("\t\t\t\r\n\t\t\t\t\t");
if( pb.isSA(bean) ||  "0".equals(pbxProp.getProperty("menu.ivr","1")) ){
			
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals( topmenu ) );
      out.write(" );\r\n\t\t\t\t\t");
 } 
			
      out.write("\t\t\t\r\n\t\t\t\t");
 }
			
      out.write("\t\t\t\r\n\t\t\t\t");
if( pb.isSA(bean) ){ 
			
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals( topmenu ) );
      out.write(" );\r\n\t\t\t\t");
 } 
			
 }else if( "sa_mt".equals(_jsp_pbx_menu)){ 

      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",bean)) );
      // The multi-tenant pbx category lists tenants and the prompt and notes pages with type=sa.
      // Route list, IVR when enabled, and options follow, with no property checks.
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
      out.print( "pbx_tenants".equals( topmenu ) );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
      out.print( "pbx_prompt".equals( topmenu ) && real_tenant.length()==0 );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals( topmenu ) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
      out.print( "pbx_note".equals( topmenu ) && real_tenant.length()==0 );
      out.write(");\r\n\t\t\t");
 if( pb.enabledIVR() ){ 
			
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals( topmenu ) );
      out.write(");\r\n\t\t\t");
 }
			
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq(pb.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals( topmenu ) );
      out.write(");\r\n\t");
 } 

      out.write("\r\n\r\n");
      out.write("\r\n\t");
 } 

      out.write("\r\n\t\r\n\t");
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\r\n\t");
 // && binds tighter than ||, so the SIP section runs for isSA, or for bAdmin when UserManager.TNT
 // is false. The attributes fix the login mode to sa and the PBX flag to true. _jsp_sip_domain is
 // not set here, so sip_domain reads null below.
 if( menuBean.isSA() || menuBean.bAdmin && !UserManager.TNT ){ 

      out.write("\r\n\t\t   ");

						request.setAttribute( "_jsp_sip_menu", menu );
						request.setAttribute( "_jsp_sip_login", "sa" );
						request.setAttribute( "_jsp_sip_pbx", "true" );
						request.setAttribute( "_jsp_sip_advanced", String.valueOf(UserManager.ADVANCED_SIPSV) );
											
			
      out.write(" \r\n\t\t   ");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
 

	String sip_menu = (String) request.getAttribute("_jsp_sip_menu");
	String sip_login = (String) request.getAttribute("_jsp_sip_login");
	String sip_advanced = (String) request.getAttribute("_jsp_sip_advanced");
	String sip_pbx = (String) request.getAttribute("_jsp_sip_pbx");
	String sip_domain = (String) request.getAttribute("_jsp_sip_domain");
	Bean bean = Bean.getBean(request, response);
	// pb comes from _jsp_pbx_bean, which only the single-PBX or multi-tenant branch above stores;
	// when neither ran, pb is null.
	PbxBean pb = (PbxBean) request.getAttribute("_jsp_pbx_bean");

	// All three groups start visible. A pb whose isSA is false hides them all, and a null pb
	// leaves them visible.
	int hideSipserver = 0;
	int hideSystem = 0;
	int hideMaintenance = 0;

	if( pb != null && !pb.isSA(bean) ){
		hideSipserver = 1;
		hideSystem = 1;
		hideMaintenance = 1;
	}

	// sip_login was set to sa above, so this render takes the server-level branch rather than the
	// domain branch.
	if( "domain".equals(sip_login) == false ){
	if( hideSipserver == 0 ){

      out.write("\r\n\t\t\tvar itemsSipserver = [];\r\n\t\t\tvar mSipServer = {\r\n\t\t\t\tcategory_id : \"sipservermenu\",\r\n\t\t\t\ttitle : \"SIP SERVER\",\r\n\t\t\t\ttoggleable : false,\r\n\t\t\t\titems : itemsSipserver\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n\t\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
      out.print( "sip_registered".equals( sip_menu ) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
      out.print( "sip_sessions".equals( sip_menu ) );
      out.write(");\r\n\t\r\n\t\t\t");
if( SipAdminBase.isUseAuthDb() ) {
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
      out.print( "sip_users".equals( sip_menu ) );
      out.write(");\r\n\t\t\t");
}
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
      out.print( "sip_dialplan".equals( sip_menu ) );
      out.write(");\r\n\t\t\t\t\t   \r\n\t\t\t");
// With sip_pbx true, as set above, Aliases depends only on UserManager.ADVANCED_SIPSV. Domains
// below is skipped in the same case.
if( !"true".equals(sip_pbx) || "true".equals(sip_advanced) ){
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
      out.print( "sip_alias".equals( sip_menu ) );
      out.write(");\r\n\t\t\t");
 }
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
      out.print( "sip_log".equals( sip_menu ) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
      out.print( "sip_pn".equals( sip_menu ) );
      out.write(" );\r\n\t\t\t");
 if( !"true".equals(sip_pbx) ){
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
      out.print( "sip_domain".equals( sip_menu ) );
      out.write(" );\r\n\t\t\t");
 }
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
      out.print( "sip_conf".equals( sip_menu ) );
      out.write(");\r\n\t");
 } 

      out.write("\r\n\t\t\r\n\t");
// The PBX variant points Status, Redundancy, Start/Shutdown and Software Maintenance at pbxadmin
// beans, while the SIP-only branch points them at sipadmin beans. The two branches also use
// different selected ids for Block List: blocklist here and sip_blocklist there.
if( "true".equals(sip_pbx) ){  

						if( hideSystem == 0 ){

					
      out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
      out.print( "status".equals( sip_menu ) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
      out.print( "blocklist".equals( sip_menu ) );
      out.write(");\r\n\t\t\t\t");
 if (Provisioning.isEnable()){ 
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
      out.print( "provisioning".equals( sip_menu ) );
      out.write("); \r\n\t\t\t    ");
 } 

      out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
      out.print( "openflow".equals( sip_menu ) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxAutoSync\",  \"Redundancy\", itemsSystemmenu, \"pbxadmin.web.PbxAutoSync@system\",  ");
      out.print( "redundancy".equals( sip_menu ) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
      out.print( "tools".equals( sip_menu ) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
      out.print( "diagnostics".equals( sip_menu ) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
      out.print( "sysadmin".equals( sip_menu ) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
      out.print( "email".equals( sip_menu ) );
      out.write(");\r\n\t\t\t\t\r\n\t\t");
 } 

      out.write("\r\n\t\t");
 // The maintenance group has its own flag, but that flag is set by the same isSA result as the
 // other two.
 if( hideMaintenance == 0 ){ 

      out.write("\t\t\t\t\t\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
      out.print( "start_shutdown".equals( sip_menu ) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
      out.print( "software".equals( sip_menu ) );
      out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
      out.print( "m_settings".equals( sip_menu ) );
      out.write(" ); \r\n\t\t\t");
 } 

					}else{ 

      // The SIP-only variant writes the system and maintenance groups together in one block, with
      // no hide checks.
      out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerStatus\",  \"Status\", itemsSystemmenu, \"sipadmin.web.ServerStatus@system\",  ");
      out.print( "status".equals( sip_menu ) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
      out.print( "sip_blocklist".equals( sip_menu ) );
      out.write(");\r\n\t\t\t\t");
 if (Provisioning.isEnable()){ 
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
      out.print( "provisioning".equals( sip_menu ) );
      out.write("); \r\n\t\t\t    ");
 } 

      out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
      out.print( "openflow".equals( sip_menu ) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SipAutoSync\",  \"Redundancy\", itemsSystemmenu, \"sipadmin.web.SipAutoSync@system\",  ");
      out.print( "redundancy".equals( sip_menu ) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
      out.print( "tools".equals( sip_menu ) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
      out.print( "diagnostics".equals( sip_menu ) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
      out.print( "sysadmin".equals( sip_menu ) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
      out.print( "email".equals( sip_menu ) );
      out.write(");\r\n\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\t//open : false,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerInvoker\",  \"Start/Shutdown\", itemsMaintemenu, \"sipadmin.web.ServerInvoker@maintenance\",  ");
      out.print( "start_shutdown".equals( sip_menu ) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Manage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"sipadmin.web.Manage&page=backup@maintenance\",  ");
      out.print( "software".equals( sip_menu ) );
      out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"sipadmin.web.SipSettings\",  \"Settings\", itemsMaintemenu, \"sipadmin.web.SipSettings@maintenance\",  ");
      out.print( "m_settings".equals( sip_menu ) );
      out.write(" );\r\n\t\t");
 }
	}else{    

						// Domain login branch. The bean is cast to SipAdminBase, and its process
						// domain, when set, is URL-encoded and appended as &_prdomain= to the user
						// authentication and domain links only; the item ids stay without it.
						String processDomain = null;
						SipAdminBase sab = (SipAdminBase) bean;
						if( sab != null ){
							processDomain = sab.getProcessDomain();
						}
						String _prdomain = (processDomain==null) ? "" : "&_prdomain=" + NetUtil.encodeURLParam(processDomain,"UTF-8");
					
      out.write("\r\n\t\tvar itemsDomain = [];\r\n\t\tvar mDomain = {\r\n\t\t\tcategory_id : \"domainmenu\",\r\n\t\t\ttitle : \"Domain\",\r\n\t\t\t//\"toggleable\" : true,\r\n\t\t\t\"items\" : itemsDomain\r\n\t\t}\r\n\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
      out.print( _prdomain );
      out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
      out.print( "sip_users".equals( sip_menu ) );
      out.write(");\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
      out.print( _prdomain );
      out.write("\",  \"Domains\", itemsDomain, \"sipadmin.web.DomainEdit@domainmenu\",  ");
      out.print( "sip_domain".equals( sip_menu ) );
      out.write(");\r\n\t\t");
  if (Provisioning.isEnable()){ 
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsDomain, \"sipadmin.web.ProvisioningDevices@domainmenu\", ");
      out.print( "provisioning".equals( sip_menu ) );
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
      out.write("\r\n");
      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // Registers the page's before-display callback, which returns a Deferred at once. The
      // deferred resolves after several steps: the DnD, DOM, registry and XHR modules load into
      // the globals, the bean name is saved to a cookie, the DnD list is created and its first
      // ~list request sent, the apply button is hidden, and initPage runs. It does not wait for
      // the list response, so the body can appear while Loading... is still shown.
      out.write("<!--\r\nDND = null;\r\n\r\nREGISTRY = null;\r\nDOM_CONSTRUCT = null;\r\nDND_SOURCE = null;\r\nXHR = null;\r\n\r\naddOnBeforeDisplay(\r\n\tfunction( DojoDeferred ){\r\n\t\tvar defe = new DojoDeferred();\r\n\t\trequire(['dojo/dnd/Source','dojo/dom-construct','dijit/registry',\"dojo/request/xhr\"],\r\n\t\t\tfunction(dojoSource, dojoDomConstruct, Registry, Xhr ){\r\n\t\t\t\tDND_SOURCE = dojoSource;\r\n\t\t\t\tDOM_CONSTRUCT = dojoDomConstruct;\r\n\t\t\t\tREGISTRY = Registry;\r\n\t\t\t\tXHR = Xhr;\r\n\t\t\t\t\r\n\t\t\t\tsetSaOpenPage( '");
      out.print( phoneTypeBean.getBeanName() );
      // setMessage shows #messageParent and replaces the HTML of its first child, so the message
      // text is inserted as markup. gogo copies an operation into form f and submits it through
      // submitForm, and apply uses it with apply. del asks for confirmation first, then sets
      // operation delete and the hidden name field.
      out.write("' );\r\n\t\t\t\t\r\n\t\t\t\tDND = new PhonetypesDnd( DND_SOURCE, DOM_CONSTRUCT );\r\n\t\t\t\tDND.setVisibleLoading(true);\r\n\t\t\t\tDND.doGetPhonetypes();\r\n\t\t\t\t\r\n\t\t\t\tinitPhonetypesButtonDisplay();\t\t\r\n\r\n\t\t\t\tinitPage();\r\n\t\t\t\tdefe.resolve();\r\n\t\t\t}\r\n\t\t);\r\n\t\treturn defe;\r\n\t}\r\n);\r\n\r\nfunction setMessage( msgHtml){\r\n\trequire([\"dojo/dom\",\"dojo/dom-style\"],\r\n\t\tfunction(dom, style){\r\n\t\t\tvar mp = dom.byId(\"messageParent\");\r\n\t\t\t//mp.setAttribute('class','display;block');\r\n\t\t\tstyle.set( mp, \"display\",\"\");\r\n\r\n\t\t\tvar m = mp.children[0];\r\n\t\t\tm.innerHTML = msgHtml;\r\n\t\t}\r\n\t);\r\n\r\n}\r\n\r\nfunction scrollToMessage(){\r\n\trequire([\"dojo/dom\",\"dojox/fx/scroll\"],\r\n\t\tfunction(dom, Scroll){\r\n\t\t\tvar mp = dom.byId(\"messageParent\");\r\n\t\t\tvar scr = new Scroll({duration:800,win:window,node:mp});\r\n\t\t\tscr.play();\r\n\t\t}\r\n\t);\r\n\r\n}\r\n\r\nfunction gogo( s  ){\r\n\tdocument.f.operation.value = s;\r\n\tsubmitForm( document.f );\r\n}\r\n\r\nfunction apply(){\r\n\tgogo( \"apply\" );\t\r\n}\r\n\r\nfunction del( name ){\r\n\tif( confirm('");
      // The confirmation text is HTML-escaped and placed inside the single-quoted confirm
      // argument.
      out.print( HtmlUtil.escape(phoneTypeBean.getMessage("jsp.pbxadmin.web.PbxPhoneType.CONFIRM_DELETE")) );
      // initPhonetypesButtonDisplay records the wrapper's inline display value (inline-block in
      // the markup) before hiding it. setApplyPhonetypesButtonDisplay restores that value for true
      // and uses none otherwise. It runs in the same callback right after the first request is
      // sent, before any response can arrive, and the response handler relies on
      // _APPLYPHONETYPESBUTTONWRAP being set. removeElement attaches an orphan node to the
      // document element first, so removeChild always has a parent.
      out.write("' )){ \t\r\n\t\tdocument.f.operation.value='delete';\r\n\t\tdocument.f.name.value= name;\r\n\t\tsubmitForm( document.f );\r\n\t}\r\n}\r\n\r\n\r\n_APPLYPHONETYPESBUTTONWRAP = null;\r\n_APPLYPHONETYPESBUTTON_DISPLAY_ON = null;\r\nfunction initPhonetypesButtonDisplay(){\r\n\t_APPLYPHONETYPESBUTTONWRAP = document.getElementById(\"applyphonetypesbuttonwrap\");\r\n\t_APPLYPHONETYPESBUTTON_DISPLAY_ON = _APPLYPHONETYPESBUTTONWRAP.style.display;\r\n\tsetApplyPhonetypesButtonDisplay( false );\r\n}\r\n\r\nfunction setApplyPhonetypesButtonDisplay( bDisplay ){\r\n\tvar sDisplay;\r\n\tif( bDisplay == true ){\r\n\t\tsDisplay = _APPLYPHONETYPESBUTTON_DISPLAY_ON;\r\n\t}\r\n\telse{\r\n\t\tsDisplay = \"none\";\r\n\t}\r\n\t_APPLYPHONETYPESBUTTONWRAP.style.display = sDisplay;\r\n}\r\n\r\n    //\r\n    //Util~\r\n    //\r\n    function removeElement( e ){\r\n        var eParent = e.parentNode;\r\n        if( !eParent ){\r\n            eParent = document.documentElement;\r\n            eParent.appendChild(e);\r\n        }\r\n        eParent.removeChild(e);\r\n    }\r\n\r\n    function insertAfter( eTarget, eItem ){\r\n        var eTargetParent = eTarget.parentNode;\r\n");
      out.write("\r\n        var eNext = eTarget.nextSibling;\r\n        if( eNext ){\r\n            eTargetParent.insertBefore( eItem, eNext );\r\n        }\r\n        else{\r\n            eTargetParent.appendChild( eItem );\r\n        }\r\n    }\r\n\r\n    //private\r\n    function getIndexOfArray( ar, item ){\r\n        for( var i = 0; i ");
      // getIndexOfArray compares with ===, so it finds the exact node object and returns -1 when
      // it is absent. escapeHtml replaces & first so the entities added afterwards are not escaped
      // twice; for example, a<b&c becomes a&lt;b&amp;c.
      out.write("< ar.length; i++ ){\r\n            if( ar[ i ] === item ){\r\n                return i;\r\n            }\r\n        }\r\n        return -1;\r\n    }\r\n\t\r\n\t\r\n\tfunction escapeHtml(s) { \r\n\t\treturn s.replace(/&/g, '&amp;').replace(/\"/g, '&quot;').replace(/");
      out.write("</g, '&lt;').replace(/>/g, '&gt;');\r\n\t}\r\n\r\n\t\r\n    //\r\n    //~Util\r\n    //\r\n\t\r\n//-->\r\n");
      out.write("</script>\r\n\r\n");
      out.write("<link rel=\"stylesheet\" href=\"common/css/dnd.css\">\r\n");
      out.write("<script type=\"text/javascript\">\r\n");
      // PhonetypesDnd wraps a dojo/dnd Source around the dndPhonetypes tbody. withHandles limits
      // drag starts to dojoDndHandle cells, singular allows one selected row, and isSource starts
      // false so nothing can be dragged until a list response re-enables it. copyState returning
      // false makes every drop a move. The onDrop wrapper runs the Source's own drop first, so the
      // DOM already shows the new order when onDndDrop reads it.
      out.write("<!--\r\n\r\n    var PhonetypesDnd = function( dojoSource,  dojoDomConstruct ){\r\n        this._DojoDomConstruct = dojoDomConstruct;\r\n\t\tthis._DndRootElement = document.getElementById('dndPhonetypes');\r\n\t\t\r\n\t\tvar eDndPhonetypes = this._DndRootElement;\r\n        this._DndSource = new dojoSource( eDndPhonetypes,\r\n            {\r\n                creator : this.dndCreator,\r\n                generateText : false,\r\n                withHandles : true,\r\n                singular : true,\r\n                isSource : false    //disable dnd\r\n            }\r\n        );\r\n\r\n\t\t//disable copy\r\n        this._DndSource.copyState = function( keyPressed, self ){\r\n            return false;\r\n        };\r\n\r\n        var ths = this;\r\n\t\t\r\n        //drop event\r\n        var baseOnDropFunc = this._DndSource.onDrop;\r\n        this._DndSource.onDrop = function( source, nodes, copy, targetSource ){\r\n            baseOnDropFunc.call(ths._DndSource, source, nodes, copy, targetSource );\r\n            ths.onDndDrop( source, nodes, copy, targetSource );\r\n        };\r\n");
      // The mouse-down and select-start wrappers pass events on only when isDndDisabled is false.
      // isDndDisabled walks up from the event target: reaching the DnD root gives false, and
      // meeting an element with a dndDisabled attribute first gives true. A click on the name link
      // inside a dndDisabled cell therefore never starts a drag, and the link works. Falling off
      // the top of the tree also gives false. The function is assigned inside the constructor, so
      // it exists only once a PhonetypesDnd has been created.
      out.write("\t\t\t\t\r\n\t\tvar baseOnMouseDownFunc = this._DndSource.onMouseDown;\r\n\t\t this._DndSource.onMouseDown = function(e){\r\n\t\t\tif( PhonetypesDnd.isDndDisabled(e, ths._DndRootElement) === false ){\r\n\t\t\t\tbaseOnMouseDownFunc.call( ths._DndSource, e );\r\n\t\t\t}\r\n\t\t };\r\n\t\tvar baseOnSelectStartFunc = this._DndSource.onSelectStart;\r\n\t\t this._DndSource.onSelectStart = function(e){\r\n\t\t\tif( PhonetypesDnd.isDndDisabled(e,ths._DndRootElement) === false ){\r\n\t\t\t\tbaseOnSelectStartFunc.call( ths._DndSource, e );\r\n\t\t\t}\r\n\t\t};\t\r\n\t\t\t\r\n\t\t\r\n\t\tPhonetypesDnd.isDndDisabled = function(evnt , dndRootElement ){\r\n\t\t\tvar e = evnt.target;\r\n\t\t\t\r\n\t\t\twhile( e !== undefined && e !== null){\r\n\t\t\r\n\t\t\t\tif( e.nodeType == 1 ){\r\n\t\t\t\t\tif( e === dndRootElement ){\r\n\t\t\t\t\t\treturn false;\r\n\t\t\t\t\t}\r\n\t\t\t\t\r\n\t\t\t\t\tvar disa = e.getAttribute('dndDisabled');\r\n\t\t\t\t\tif( disa !== undefined && disa !== null ){\r\n\t\t\t\t\t\treturn true;\r\n\t\t\t\t\t}\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t\r\n\t\t\t\te = e.parentNode;\r\n\t\t\t}\r\n\t\t\t\r\n\t\t\treturn false;\r\n\t\t};\t\t\r\n\t};\r\n\r\n    PhonetypesDnd.PHONETYPES_ID_SUFFIX = '@phonetypes';\r\n    PhonetypesDnd.PHONETYPES_ID_SUFFIX_LENGTH = PhonetypesDnd.PHONETYPES_ID_SUFFIX.length;\r\n");
      // Row ids are the escaped name plus @phonetypes, which is 11 characters long, so
      // getPhonetypenameByRowElement drops the last 11 characters: ABC@phonetypes gives ABC.
      // dndCreator builds a span holding the row's name for the drag avatar, and otherwise turns
      // the stored row HTML into a node with dojo/dom-construct.
      out.write("    PhonetypesDnd.getPhonetypenameByRowElement = function( eRow ){\r\n        var id = eRow.id;\r\n        var phonetypename = id.substring( 0, id.length - PhonetypesDnd.PHONETYPES_ID_SUFFIX_LENGTH );\r\n        return phonetypename;\r\n    };\r\n\r\n\t\r\n    PhonetypesDnd.prototype = {\r\n\r\n        _LoadingElement : null,\r\n\r\n\r\n        //private\r\n        dndCreator : function( oRow, hint ){\r\n\r\n            var node;\r\n            if( hint === 'avatar'){\r\n                node = document.createElement('span');\r\n                node.innerHTML = oRow['name'];\r\n            }\r\n            else{\r\n                //create row(");
      // onDndDrop finds the dropped row among all rows after the move and names a neighbour. That
      // is the next row, sent under the key after, or for the last position the previous row, sent
      // under before. Example: rows A, B, C with C dragged to the top give C, A, B, so the query
      // is operation ~move, name C, after A. Dragging A to the bottom gives B, C, A and name A,
      // before C. With a single row there is no neighbour and no request is sent.
      out.write("<TR>) element\r\n                var sHtml = oRow['html'];\r\n\t\t\t\t\r\n\t\t\t\trequire([\"dojo/dom-construct\"], function(domConstruct){\r\n\t\t\t\t\tnode = domConstruct.toDom( sHtml );\r\n\t\t\t\t});\r\n            }\r\n            return {node: node, data: oRow, type:[\"text\"]};\r\n\r\n        },\r\n\r\n\t\t\r\n        onDndDrop : function( source, nodes, copy, targetSource ){\r\n            var allNodes = source.getAllNodes();\r\n\r\n            var dragNode = nodes[0];\r\n            var dropIndex = getIndexOfArray( allNodes, dragNode );\r\n\t\t\t\r\n\t\t\t\tvar dropType;\r\n\t\t\t\tvar dropPhonetypename;\r\n\t\t\t\r\n\t\t\t\tvar dropAfterIndex = dropIndex + 1;\r\n\t\t\t\tif( dropAfterIndex >= allNodes.length ){\r\n\t\t\t\t\tdropPhonetypename = null;\r\n\t\t\t\t}\r\n\t\t\t\telse{\r\n\t\t\t\t\tvar dropAfterNode = allNodes[ dropAfterIndex ];\r\n\t\t\t\t\tdropPhonetypename = PhonetypesDnd.getPhonetypenameByRowElement( dropAfterNode );\r\n\t\t\t\t\tdropType = 'after';\r\n\t\t\t\t}\r\n\t\t\t\t\r\n\t\t\t\tif( dropPhonetypename === null ){\r\n\t\t\t\t\tvar dropBeforeIndex = dropIndex - 1;\r\n\t\t\t\t\tif( dropBeforeIndex >= 0 ){\r\n\t\t\t\t\t\tvar dropBeforeNode = allNodes[ dropBeforeIndex ];\r\n");
      // setVisibleLoading creates a Loading... span after the table only if none exists, and
      // removing it clears the reference, so repeated calls with the same value do nothing extra.
      out.write("\t\t\t\t\t\tdropPhonetypename = PhonetypesDnd.getPhonetypenameByRowElement( dropBeforeNode );\r\n\t\t\t\t\t\tdropType = 'before';\r\n\t\t\t\t\t}\r\n\t\t\t\t\telse{\r\n\t\t\t\t\t\tdropPhonetypename = null;\r\n\t\t\t\t\t\tdropType = null;\r\n\t\t\t\t\t}\r\n\t\t\t\t}\r\n\t\t\t\t\r\n\t\t\t\tif( dropPhonetypename === null ){\r\n\t\t\t\t\treturn;\r\n\t\t\t\t}\r\n\t\t\t\t\r\n\t\t\t\r\n\r\n\t\t\tvar dragPhonetypename = PhonetypesDnd.getPhonetypenameByRowElement( dragNode );\r\n\r\n\t\t\tvar baseQuery = {\r\n\t\t\t\toperation : \"~move\",\r\n\t\t\t\tname : dragPhonetypename\r\n\t\t\t};\r\n\t\t\tbaseQuery[ dropType ] = dropPhonetypename;\r\n\t\t\t\r\n\t\t\tthis.doList(baseQuery);\r\n        },\r\n\r\n        setVisibleLoading: function( visible ){\t\r\n            if( visible === true ){\r\n                if( this._LoadingElement === null ){\r\n                    this._LoadingElement = document.createElement('span');\r\n                    this._LoadingElement.innerHTML = 'Loading...';\r\n\r\n                    var ePhonetypesTable = document.getElementById('table@phonetypes');\r\n                    insertAfter( ePhonetypesTable, this._LoadingElement );\r\n                }\r\n            }\r\n");
      // doList turns dragging off for the length of the request, sets the bean name and the common
      // parameters on the query object, and sends it to gate expecting text. Loading... is hidden
      // on success and on failure. The response is parsed as JSON: a message field is shown, and a
      // phonetypes array replaces every row and turns dragging back on.
      out.write("            else{\r\n                if(this._LoadingElement !== null ){\r\n                    removeElement( this._LoadingElement);\r\n                    this._LoadingElement = null;\r\n                }\r\n            }\r\n        },\r\n\r\n\t\tdoGetPhonetypes : function(){\r\n\t\t\tvar baseQuery = {\r\n\t\t\t\toperation : \"~list\"\r\n\t\t\t};\r\n\t\t\tthis.doList(baseQuery);\r\n\t\t},\r\n\t\t\r\n\r\n\t\tdoList : function( query ){\r\n         this._DndSource.isSource = false;   //disable dnd\r\n\r\n\t\t\tquery.bean = \"pbxadmin.web.PbxPhoneTypeList\";\r\n\t\t\tsetCommonParamsToMap( query );\r\n\r\n\t\t\tvar xhr = XHR(\r\n\t\t\t\t\"gate\",\r\n\t\t\t\t{\r\n\t\t\t\t\tquery:query,\r\n\t\t\t\t\thandleAs : \"text\"\r\n\t\t\t\t}\r\n\t\t\t);\r\n\r\n\t\t\tvar ths = this;\r\n\t\t\txhr.then(\r\n\t\t\t\tfunction( text ){\r\n\t\t\t\t\tDND.setVisibleLoading(false);\r\n\t\t\t\t\r\n\t\t\t\t\tvar oJson = JSON.parse( text );\r\n\t\t\t\t\tvar msg = oJson['message'];\r\n\t\t\t\t\tvar arList = oJson['phonetypes'];\r\n\t\t\t\t\t\r\n\t\t\t\t\tif( msg ){\r\n\t\t\t\t\t\tsetMessage( msg);\r\n\t\t\t\t\t}\r\n\t\t\t\t\tif( arList ){\r\n\t\t\t\t\t\t//reset list\r\n\t\t\t\t\t\tths._DndSource.selectAll().deleteSelectedNodes();\r\n\t\t\t\t\t\tif( arList.length !== 0 ){\r\n");
      // An empty phonetypes array still clears the list and re-enables dragging; only a missing
      // array counts as an error, which leaves dragging off and scrolls to the message. The apply
      // button shows only when both bChanged and isServiceActive() in the response are loosely
      // equal to true. A failed request shows Server Error: followed by the error and scrolls to
      // it.
      out.write("\t\t\t\t\t\t\tvar arData = PhonetypesDnd.createDndNodesData( arList );\r\n\t\t\t\t\t\t\tths._DndSource.insertNodes(false, arData );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\tths._DndSource.isSource = true;\r\n\t\t\t\t\t}\r\n\t\t\t\t\telse{\t//error\r\n\t\t\t\t\t\tscrollToMessage();\r\n\t\t\t\t\t}\r\n\r\n\t\t\t\t\tvar bChanged = oJson[\"bChanged\"];\r\n\t\t\t\t\tvar isServiceActive = oJson[\"isServiceActive()\"];\r\n\t\t\t\t\tvar bApplyButtonVisible = bChanged == true && isServiceActive == true;\r\n\r\n\t\t\t\t\tsetApplyPhonetypesButtonDisplay( bApplyButtonVisible );\r\n\t\t\r\n\t\t\t\t},\r\n\t\t\t\tfunction( err ){\r\n\t\t\t\t\tDND.setVisibleLoading(false);\r\n\r\n\t\t\t\t\t//err\r\n\t\t\t\t\tvar msg = 'Server Error: ' + err;\r\n\t\t\t\t\tsetMessage( msg );\r\n\t\t\t\t\tscrollToMessage();\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t\t\r\n\t\t}\r\n\t\t\t\t\r\n \r\n    };\r\n\t//private\r\n\tPhonetypesDnd.createDndNodesData = function( phonetypes ){\r\n\t\r\n\t\tvar list = new Array();\r\n\t\r\n\t\tvar ct = phonetypes.length;\r\n\t\tfor( var i = 0 ; i ");
      // jsName escapes backslash, apostrophe and percent as \x plus two hex digits, then
      // HTML-escapes the result. This lets the name sit in a single-quoted argument of a
      // javascript: link, where a percent would otherwise be read as a URL escape. Example: O'Neil
      // becomes O\x27Neil.
      out.write("< ct; i++ ){\r\n\t\t\tvar phonetype = phonetypes[i];\r\n\t\t\tvar name = escapeHtml( phonetype.name );\r\n\t\t\tvar desc = escapeHtml( phonetype.desc );\r\n\t\t\tvar jsName = escapeHtml( phonetype.name.replace(/[\\\\'%]/g, function(c){ return '\\\\x' + c.charCodeAt(0).toString(16); }) );\r\n\t\t\t\r\n\t\t\tvar html = \"");
      out.write("<tr id=\\\"\" + name;\r\n\t\t\thtml += \"@phonetypes\\\" class=\\\"mover dojoDndItem\\\" title=\\\"\";\r\n\t\t\thtml += desc;\r\n\t\t\thtml += \"\\\">");
      out.write("<td class=\\\"dojoDndHandle\\\" valign=\\\"top\\\">");
      out.write("<img src=\\\"common/images/common/drag_handle_v_16x16.png\\\" border=\\\"0\\\" style=\\\"vertical-align:middle;\\\" />");
      out.write("</td>\\r\\n");
      // Every cell except the drag handle carries dndDisabled, which isDndDisabled checks, so
      // clicks on names and delete icons are not taken as drags.
      out.write("<td dndDisabled>\\r\\n");
      out.write("<a href=\\\"javascript:go('pbxadmin.web.PbxPhoneTypeEdit&name=\" + jsName + \"')\\\" >\" + name + \"");
      out.write("</a>\\r\\n");
      out.write("</td>\\r\\n");
      out.write("<td dndDisabled>\\r\\n\";\r\n\t\t\thtml += desc;\r\n\t\t\thtml += \"\\r\\n");
      out.write("</td>\\r\\n");
      out.write("<td style=\\\"text-align:center;\\\" dndDisabled>\\r\\n");
      out.write("<a href=\\\"javascript:del('\";\r\n\t\t\thtml += jsName + \"')\\\" >");
      out.write("<img border=0  src=\\\"common/images/icn_delete_16x16.png\\\" alt=\\\"");
      // The same delete label is printed for both the alt and the title of the icon.
      out.print( phoneTypeBean.getMessage("jsp.pbxadmin.web.PbxPhoneType.DELETE") );
      out.write("\\\" title=\\\"");
      out.print( phoneTypeBean.getMessage("jsp.pbxadmin.web.PbxPhoneType.DELETE") );
      out.write("\\\" >");
      out.write("</a>\\r\\n");
      out.write("</td>\\r\\n");
      // Each entry pairs the escaped name, shown in the drag avatar, with the row HTML that
      // dndCreator turns into a table row.
      out.write("</tr>\";\r\n\t\t\t\r\n\t\t\tvar joPhoneType = {\r\n\t\t\t\t\"name\" : name,\r\n\t\t\t\t\"html\" : html\r\n\t\t\t};\r\n\t\t\tlist.push( joPhoneType );\r\n\t\t\t\r\n\t\t}\r\n\t\t\r\n\t\treturn list;\r\n\t};\r\n\r\n    //-->\r\n");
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
      // tabBean.getMenu(1) picks which tab set is written into tabMenuData, and getMenu(2) is the
      // id of the selected tab passed to the parent frame. When tab1 matches none of the cases,
      // tabMenuData stays the empty array.
      PbxAdminBase tabBean = (PbxAdminBase) Bean.getBean(request, response);
      String tab1 = tabBean.getMenu( 1 );
      String tab2 = tabBean.getMenu( 2 );
      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // Declares DojoDeferred and DOJO_COOKIE again as globals, filled once the two modules load.
      out.write("<!--\r\nDojoDeferred = null;\r\nDOJO_COOKIE = null;\r\nrequire( [\"dojo/Deferred\",\"dojo/cookie\"],\r\n\tfunction( Deferred, DojoCookie ){\r\n\t\tDojoDeferred = Deferred;\r\n\t\tDOJO_COOKIE = DojoCookie;\r\n\t}\r\n);\r\n\r\nvar tabMenuData = [];\r\n//-->\r\n");
      out.write("</script>\r\n");
      out.write("\t\t");
 // For pbx_options, the set includes this page's own tab, id phonetype, bound to
 // pbxadmin.web.PbxPhoneTypeList.
 if( "pbx_options".equals(tab1)){ 
			
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [\r\n\t\t\t\t\t\t[\r\n\t\t\t\t\t\t\t{name:\"");
      out.print( tabBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_SETTINGS") );
      out.write("\",id:\"general\",bean:\"pbxadmin.web.PbxOption\"},\r\n\t\t\t\t\t\t\t{name:\"");
      out.print( tabBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_USER_ACCESS") );
      out.write("\",id:\"useraccess\",bean:\"pbxadmin.web.PbxOption&page=1\"},\r\n\t\t\t\t\t\t\t{name:\"");
      out.print( tabBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE") );
      out.write("\",id:\"phonetype\",bean:\"pbxadmin.web.PbxPhoneTypeList\"}\r\n\t\t\t\t\t\t\t");
 // Setting.ADVANCED appends a fourth tab. The comma is written before the entry, so the array
 // stays valid either way.
 if( Setting.ADVANCED ){ 
								
      out.write("\r\n\t\t\t\t\t\t\t\t,{name:\"");
      out.print( tabBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_EXCONFIG") );
      out.write("\",id:\"exconfig\",bean:\"pbxadmin.web.PbxExConfig\"}\r\n\t\t\t\t\t\t\t");
 } 

      out.write("\r\n\r\n\r\n\t\t\t\t\t\t]\r\n\t\t\t\t];\r\n\t\t\t");
      out.write("</script>\r\n\r\n\r\n\t\t");
 }else if( "pbx_extension".equals(tab1)){ 
			
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
      out.print( tabBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_USER") );
      out.write("\",id:\"pbx_extension_user\",bean:\"pbxadmin.web.PbxUserList&etype=user\"},\r\n\t\t\t\t\t{name:\"");
      out.print( tabBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_RINGGROUP") );
      out.write("\",id:\"pbx_extension_ringgroup\",bean:\"pbxadmin.web.PbxUserList&etype=ringgroup\"},\r\n\t\t\t\t\t{name:\"");
      out.print( tabBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONDITIONAL") );
      out.write("\",id:\"pbx_extension_conditional\",bean:\"pbxadmin.web.PbxUserList&etype=conditional\"},\r\n\t\t\t\t\t{name:\"");
      out.print( tabBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_IVR") );
      out.write("\",id:\"pbx_extension_ivr\",bean:\"pbxadmin.web.PbxUserList&etype=ivr\"},\r\n\t\t\t\t\t{name:\"");
      out.print( tabBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONFERENCE") );
      out.write("\",id:\"pbx_extension_conference\",bean:\"pbxadmin.web.PbxUserList&etype=conference\"},\r\n\t\t\t\t\t{name:\"");
      out.print( tabBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CALLBACK") );
      out.write("\",id:\"pbx_extension_callback\",bean:\"pbxadmin.web.PbxUserList&etype=callback\"}\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
 }else if( "redundancy".equals(tab1)){ 
			
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"Auto Sync\",id:\"autosync\",bean:\"pbxadmin.web.PbxAutoSync\"},\r\n\t\t\t\t{name:\"Mirroring\",id:\"sip_mirroring\",bean:\"sipadmin.web.Redundancy\"},\r\n\t\t\t\t{name:\"Heartbeat\",id:\"sip_heartbeat\",bean:\"sipadmin.web.Heartbeat\"}\r\n\t\t\t]];\r\n\t\t");
      out.write("</script>\r\n\t\t");
 }else if( "software".equals(tab1)){ 

								
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"Back Up\",id:\"pbx_backup\",bean:\"pbxadmin.web.PbxManage&page=backup\"},\r\n\t\t\t\t\t{name:\"Restore\",id:\"pbx_restore\",bean:\"pbxadmin.web.PbxManage&page=restore\"}\r\n\t\t\t\t\t");
							// Software tabs beyond backup and restore are conditional. Report
							// appears for isMT, Software Update when isPbxMultiPbx is false, and
							// Activate License when isSaxaSmall is false. Remote Support appears
							// when remote.support holds at least three characters; with the
							// property unset, the default empty string has length 0 and the tab is
							// omitted.
							if( tabBean.isMT() ){ 

      out.write("\r\n\t\t\t\t\t\t,{name:\"Report\",id:\"pbx_report\",bean:\"pbxadmin.web.PbxTenantReport\"}\r\n\t\t\t\t\t");
 } 

      out.write("\r\n\t\t\t\t\t");
 if( !tabBean.isPbxMultiPbx() ){ 

      out.write("\r\n\t\t\t\t\t\t,{name:\"Software Update\",id:\"pbx_update\",bean:\"pbxadmin.web.PbxUpdate\"}\r\n\t\t\t\t\t");
 } 

      out.write("\r\n\t\t\t\t\t");
 if( !tabBean.isSaxaSmall() ){ 

      out.write("\r\n\t\t\t\t\t\t,{name:\"Activate License\",id:\"pbx_reactivate\",bean:\"pbxadmin.web.PbxReactivate\"}\r\n\t\t\t\t\t");
 } 

      out.write("\r\n\t\t\t\t\t");
 if( tabBean.getPbxProp().getProperty("remote.support","").length() >= 3 ){ 

      out.write("\r\n\t\t\t\t\t\t,{name:\"Remote Support\",id:\"pbx_support\",bean:\"pbxadmin.web.PbxSupport\"}\r\n\t\t\t\t\t");
 } 

      out.write("\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
 }else if( UserManager.JSCRIPT && "pbx_admin_log".equals( tab1 )){ 
			
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
      out.print( tabBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") );
      out.write("\",id:\"pbx_admin_log\",bean:\"pbxadmin.web.PbxAdminLog\"},\r\n\t\t\t\t\t{name:\"");
      out.print( tabBean.getMessage("jsp.pbxadmin.web.PbxIvrLog.TITLE") );
      out.write("\",id:\"pbx_ivr_log\",bean:\"pbxadmin.web.PbxIvrLog\"}\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
 }else if( "status".equals(tab1)){ 
							
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"PBX\",id:\"pbx_status\",bean:\"pbxadmin.web.PbxServerStatus\"},\r\n\t\t\t\t{name:\"Media Server\",id:\"ms_status\",bean:\"pbxadmin.web.PbxServerStatus&page=ms\"},\r\n\t\t\t\t{name:\"SIP Server\",id:\"serverstatus\",bean:\"sipadmin.web.ServerStatus\"},\r\n            \t{name:\"System\",id:\"system_status\",bean:\"sipadmin.web.SystemStatus\"}\r\n\t\t\t]];\r\n\t\t");
      out.write("</script>\r\n\t\t ");
 } 

      out.write("\r\n\t");
      // setTabMenu is called on window.parent._FRAME_PAGE, so the page expects a parent window
      // that defines it; without one, this script throws. initPage is defined empty here, and it
      // is what the before-display callback calls.
      out.write("<script type=\"text/javascript\">\r\n\t\twindow.parent._FRAME_PAGE.getAdminFrame().setTabMenu( tabMenuData, \"");
      out.print( tab2 );
      out.write("\" );\r\n\t\tfunction initPage(){\r\n\t\t}\r\n\t");
      out.write("</script>");
      out.write("\r\n");
      out.write("<h1 class=\"title section_indent_l\">");
      out.print(  phoneTypeBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE") );
      out.write("</h1>\r\n");
      out.write("<div class=\"section_separator_l\">");
      out.write("</div>\r\n");
      out.write("<div class=\"section_indent_l content_space\">\r\n\t");
 // message is dereferenced, so it must not be null. An empty string hides the message box; any
 // other text shows it HTML-escaped.
 boolean isMessage = phoneTypeBean.message.length() != 0; 

      out.write("\r\n\t");
      // setMessage finds this element by id and writes into its first child, the message div, so
      // that div must stay the first child.
      out.write("<div id=\"messageParent\"");
      out.print( isMessage ? "" : " style=\"display:none\"" );
      out.write(">\r\n\t\t");
      out.write("<div class=\"message\">");
      out.print( HtmlUtil.escape(phoneTypeBean.message) );
      out.write("</div>\r\n\t");
      out.write("</div>\r\n");
      // Form f posts to gate with operation new by default, which is what the New button submits.
      // gogo and del overwrite operation, and del also sets name.
      out.write("<form name=f action=\"gate\" method=POST>\r\n");
      out.write("<input type=hidden name=bean value=\"pbxadmin.web.PbxPhoneTypeList\" >\r\n");
      out.write("<input type=hidden name=operation value=\"new\" >\r\n");
      out.write("<input type=hidden name=\"name\" value=\"\" >\r\n");
      // This inline display value is what initPhonetypesButtonDisplay saves and later restores;
      // the wrapper is hidden as soon as that callback runs.
      out.write("<div id=\"applyphonetypesbuttonwrap\" style=\"display:inline-block;\">\r\n\t");
      out.write("<div class=\"vivid\"  style=\"display:inline-block;\">");
      out.write("<button data-dojo-type=\"dijit/form/Button\" type=\"button\" onclick=\"javascript:apply();\" class=\"button_m\" >");
      out.print( phoneTypeBean.getMessage("jsp.pbxadmin.web.PbxPhoneTypeList.APPLY") );
      out.write("</button>");
      out.write("</div>\r\n");
      out.write("</div>\r\n");
      out.write("<div  style=\"display:inline-block;\" >");
      out.write("<button data-dojo-type=\"dijit/form/Button\" type=\"button\" onclick=\"javascript:submitForm(document.f);\" class=\"button_l\" >");
      out.print( phoneTypeBean.getMessage("jsp.pbxadmin.web.PbxPhoneTypeList.NEW") );
      out.write("</button>");
      out.write("</div>\r\n");
      out.write("</form>\r\n");
      out.write("<div class=\"space_a\">");
      out.write("</div>\r\n");
      // setVisibleLoading inserts Loading... after this table, found by the id table@phonetypes.
      // The first tbody is the DnD container and stays empty until the list response fills it. The
      // second tbody holds a fixed Web Phone row outside the Source, so that row cannot be dragged
      // or deleted.
      out.write("<table id=\"table@phonetypes\" class=\"t_list t_dnd\" >\r\n");
      out.write("<thead>\r\n");
      out.write("<tr>\r\n\t");
      out.write("<th>\r\n\t&nbsp;\r\n\t");
      out.write("</th>\r\n\t");
      out.write("<th>\r\n\t\t");
      out.print( phoneTypeBean.getMessage("jsp.pbxadmin.web.PbxPhoneType.NAME") );
      out.write("\r\n\t");
      out.write("</th>\r\n\t");
      out.write("<th style=\"width:280px;\">\r\n\t\t");
      out.print( phoneTypeBean.getMessage("jsp.pbxadmin.web.PbxPhoneType.DESCRIPTION") );
      out.write("\r\n\t");
      out.write("</th>\r\n\t");
      out.write("<th>\r\n\t");
      out.write("</th>\r\n");
      out.write("</tr>\r\n");
      out.write("</thead>\r\n");
      out.write("<tbody id=\"dndPhonetypes\">\r\n");
      out.write("</tbody>\r\n");
      out.write("<tbody>\r\n");
      out.write("<tr class=\"mover\" >\r\n\t");
      out.write("<td>\r\n\t&nbsp;\r\n\t");
      out.write("</td>\r\n\t");
      out.write("<td>\r\n\t");
 String name="Web Phone"; 
      out.print(name);
      out.write("\r\n\t");
      out.write("</td>\r\n\t");
      out.write("<td>Web-based Softphone (PAL WebSocket and SIP over WSS are required.)");
      out.write("</td>\r\n\t");
      out.write("<td style=\"text-align:center;\">\r\n\t");
      out.write("</td>\r\n");
      out.write("</tr>\r\n");
      out.write("</tbody>\r\n");
      out.write("</table>\r\n");
      out.write("<form name=\"fpost\" action=\"gate\" method=\"post\">\r\n");
      out.write("<input type=\"hidden\" name=\"bean\" value=\"pbxadmin.web.PbxPhoneTypeList\" >\r\n");
      out.write("<input type=\"hidden\" name=\"operation\" value=\"refresh\" >\r\n");
      out.write("</form>\r\n");
      out.write("</div>\r\n");
      out.write("</body>\r\n");
      out.write("</html>\r\n");
    } catch (Throwable t) {
      // Resets out to the page's writer and drops whatever is still buffered, so a half-written
      // page is not sent, then passes the Throwable to handlePageException. Output already flushed
      // cannot be withdrawn.
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
      return;
    } finally {
      // Runs on success and failure, returning the page context to the factory; it is skipped only
      // if the factory itself was never obtained.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
