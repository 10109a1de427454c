/*
 * Serves the notes list page of the PBX admin tool as one HTML document. _jspService fetches the
 * request's bean through Bean.getBean under several casts and writes a head with Dojo loader
 * settings and a JavaScript variables object. It then builds side-menu categories whose entries
 * depend on admin, tenant, SA and multi-tenant flags and on property switches, and ends with a
 * table of note names, descriptions and access levels. The body starts hidden by CSS and is
 * revealed by browser script only after Dojo parsing and any registered before-display callbacks
 * finish. Several blocks hand values to the next block through request attributes written just
 * before they are read.
 */
package org.apache.jsp;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;

import org.apache.jasper.runtime.HttpJspBase;

/**
 * Servlet for the notes page; it keeps no per-request state in fields, so every value used while
 * rendering lives in locals of _jspService, and the only static state is the path list built once
 * at class load.
 */
public class PbxNoteList_jsp extends HttpJspBase {

  /**
   * Holds the page paths reported by getIncludes; it is filled once by the static initializer and
   * the same Vector instance is returned on every call.
   */
  private static java.util.Vector _jspx_includes;

  static {
    // Initial capacity 7 matches the seven add calls below, so the Vector does not grow during
    // class initialization.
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
   * Returns the shared static list itself, not a copy, holding exactly the seven entries added at
   * class load.
   */
  public java.util.List getIncludes() {
    return _jspx_includes;
  }

  /**
   * Escapes a value for placement inside a single-quoted JavaScript string: ASCII letters and
   * digits pass through, and every other char becomes a backslash, the letter u and four hex
   * digits. For example "a b" becomes a, then the escape with digits 0020, then b. Chars above the
   * basic plane arrive as two surrogate chars and each is escaped on its own, so no char ever
   * needs more than four digits.
   */
  private static String jsStringContent(String s) {
    // Turns null into the four letters null, so the length and charAt calls below never see a null
    // reference and the script receives that text.
    s = String.valueOf(s);
    // The starting capacity equals the input length, which is exact when every char is
    // alphanumeric; each escaped char adds six chars and the buffer grows as needed.
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // Only the ASCII ranges are kept; quotes, backslashes, angle brackets, spaces, accented
      // letters and digits from other scripts all fall to the escaping branch, so none of them
      // reach the output literally.
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
        sb.append(c);
      } else {
        // toHexString gives lowercase digits without leading zeros: a hyphen gives 2d and an e
        // with acute accent (code E9) gives e9.
        String hex = Integer.toHexString(c);
        sb.append("\\u");
        // Left-pads to exactly four digits: for e9 the loop runs with k equal to 2 and 3,
        // appending two zeros, so the final digits are 00e9.
        for (int k = hex.length(); k < 4; k++) {
          sb.append('0');
        }
        sb.append(hex);
      }
    }
    return sb.toString();
  }

  /**
   * Renders the whole page for one request, writing to the page context's writer in document
   * order: head metadata, loader configuration, shared script variables, side-menu categories, the
   * note-page script, tab menu data and finally the notes table. Each Bean.getBean result is cast
   * to the type the following block needs, so a bean of another class throws ClassCastException,
   * which the catch passes to the page context. Block order matters because later script, such as
   * the before-display callback, relies on functions and arrays defined earlier in the same
   * document.
   */
  public void _jspService(HttpServletRequest request,
                          HttpServletResponse response)
        throws java.io.IOException, ServletException {


    // These start as null so the catch and finally blocks can tell how far setup got; a failure
    // before getPageContext leaves pageContext null, which skips the exception hand-off.
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      // The default factory both supplies the page context and takes it back in the finally block,
      // so it must be non-null for the release to run.
      _jspxFactory = JspFactory.getDefaultFactory();
      // The content type is set before the page context and writer exist, so it is in place before
      // any byte is written.
      response.setContentType("text/html;charset=UTF8");
      // The arguments ask for no error page URL, a session, an 8192-char buffer and auto-flush;
      // with auto-flush, output beyond the buffer is sent to the client, so clearBuffer in the
      // catch can only discard the part not yet flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      // All markup goes through this buffered writer; _jspx_out keeps the same reference so the
      // catch block can clear it even if out were reassigned.
      out = pageContext.getOut();
      _jspx_out = out;
      // Many of the following writes emit only line breaks and indentation; they shape the HTML
      // text but carry no content.
      out.write("<!DOCTYPE html>\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      // The request's bean must be a PbxNoteList; its bAdmin flag, name list, access codes,
      // descriptions and message drive the note-specific script and the table near the end of the
      // page.
      com.galvetix.pbxadmin.web.PbxNoteList noteList = (com.galvetix.pbxadmin.web.PbxNoteList)com.galvetix.web.Bean.getBean( request, response);
 boolean bAdmin = noteList.bAdmin; 
      out.write("\r\n\r\n");
      out.write("    ");
      out.write("\r\n        ");
      out.write("\r\n        ");
      out.write("\r\n        ");
      out.write("\r\n\t\t");
      // The same bean lookup cast to PbxAdminBase, used for the title, cookie suffix, window name,
      // user, tenant and bean name written into the head script.
      com.galvetix.pbxadmin.PbxAdminBase pbxAdmin = (com.galvetix.pbxadmin.PbxAdminBase)com.galvetix.web.Bean.getBean( request, response);
      out.write("\r\n        ");
      out.write("<html>\r\n        ");
      out.write("<head>\r\n        ");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n        ");
      out.write("<meta http-equiv=\"pragma\" content=\"no-cache\" />\r\n        ");
      out.write("<meta http-equiv=\"Cache-Control\" content=\"no-store,no-cache\" />\r\n        ");
      out.write("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\" />\r\n        ");
      out.write("<title>");
      // The title prefix is one of two static strings chosen by showCopyRight; the suffix text is
      // fixed.
      out.print( pbxAdmin.showCopyRight() ? com.galvetix.pbxadmin.PbxAdminBase.PN : com.galvetix.pbxadmin.PbxAdminBase.PSN );
      out.write(" Administration tool");
      out.write("</title>\r\n        ");
      out.write("<link rel=\"shortcut icon\" href=\"common/images/pbx/favicon.ico");
      // rev_param is appended verbatim to the icon and stylesheet URLs, so all three share the
      // same query suffix.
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
      // The body starts hidden; _showDocumentBody in the script below sets display to block, so if
      // that script never runs the page stays blank.
      out.write("<style type=\"text/css\">\r\n\t\t\tbody.galvetix {\r\n\t\t\t\tdisplay:none;\r\n\t\t\t}\r\n\t\t");
      out.write("</style>\r\n\t\t");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n\t\t");
      out.write("<!--\r\n\t\t\tCACHE_BUST = ");
      // A null cache-bust value becomes the JavaScript literal false; any other value is written
      // inside single quotes after escapeDq and is then fed to dojoConfig.cacheBust and to
      // variables.cacheBust.
      out.print( com.galvetix.pbxadmin.PbxAdminBase.getCacheBust() == null ? "false" : "'" + com.galvetix.util.HtmlUtil.escapeDq( com.galvetix.pbxadmin.PbxAdminBase.getCacheBust() ) + "'" );
      // dojoConfig has to be defined before the loader script tag below, because the loader reads
      // it when it starts; the packages list maps the dojo, dijit, dojox, util and project
      // prefixes to folders under common/js.
      out.write(";\r\n\t\t\tdojoConfig = {\r\n\t\t\t\tbaseUrl:\"common/js/\",\r\n\t            async: true, \r\n\t            isDebug: false,         \r\n\t            parseOnLoad: false,\r\n\t            tlmSiblingOfDojo:false,\r\n           \t\tcacheBust: CACHE_BUST,\r\n\t            packages:[\r\n\t\t            { name: \"dojo\", location: \"dojo/dojo\" },\r\n\t\t            { name: \"dijit\", location: \"dojo/dijit\" },\r\n\t\t            { name: \"dojox\", location: \"dojo/dojox\" },\r\n\t\t            { name: \"util\", location: \"dojo/util\" },\r\n\t\t            { name: \"galvetix\", location: \"dojo/galvetix\" }\r\n\t\t        ]\r\n            };\r\n\t\t\tvar _cookie_suffix = \"");
      // _cookie_suffix is appended to every cookie name written by the setXxxOpenPage functions,
      // so each suffix value keeps its own set of last-page cookies.
      out.print( pbxAdmin.getCookieSuffix() );
      out.write("\";\t\t\t\r\n        //-->\r\n\t    ");
      out.write("</script>\r\n\t\t");
      out.write("<script src='common/js/dojo/dojo/dojo");
      // dojoExt supplies whatever text sits between dojo and .js in the loader file name.
      out.print( com.galvetix.pbxadmin.PbxAdminBase.dojoExt() );
      out.write(".js'>");
      out.write("</script>\t\r\n        ");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
      // Turning off scrollOnFocus on the form widget prototype affects every form widget created
      // later on the page. addOnBeforeDisplay only collects functions; they run once, inside
      // _onReadyTop, after parsing.
      out.write("<!--\r\n\t\trequire(\r\n\t\t\t[\"dijit/form/_FormWidget\"],\r\n\t\t\tfunction( _FormWidget ){\r\n\t\t           \t\t_FormWidget.prototype.scrollOnFocus = false;\r\n\t\t\t}\r\n\t\t);\r\n\t\r\n\t\t_CONTENT_PAGE = null;\r\n\t\t_SIDEMENU_CATEGORIES = [];\r\n\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS = [];\r\n\t\tfunction addOnBeforeDisplay( func ){\r\n\t\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.push(func);\r\n\t\t}\r\n\r\n\t\tfunction _onReadyTop(PbxContentPage, DojoDeferred ){\r\n\t\t\tvar _wn;\r\n\t\t\t");

				// A null window-name parameter becomes JavaScript null; otherwise the value is
				// double-quote escaped into a string literal assigned to _wn.
				String wndname = pbxAdmin.getWindowNameParam();
				if( wndname == null ){
			
      out.write("\r\n\t\t\t\t_wn = null;\r\n\t\t\t");

				}else{
			
      out.write("\r\n\t\t\t\t_wn = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( wndname ) );
      out.write("\";\r\n\t\t\t");

				}
			
      out.write("\r\n\t\t\t");
 
				// Same null-or-quoted pattern: a null user yields var user = null in the script
				// rather than an empty string.
				String userVal = pbxAdmin.getUser(); 
			
      out.write("\r\n\t\t\tvar user = ");
      out.print( userVal==null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(userVal) + "\"" );
      out.write(";\r\n\r\n\t\t\t");
 
						pbxAdmin.getProcessTenant();
					
      out.write("\r\n\r\n\t\t\tvar messages = {};\r\n\t\t\tvar variables = {\r\n\t\t\t\twindow__ : window,\r\n\t\t\t\t_wn : _wn,\r\n\t\t\t\tbeanname : \"");
      // beanname, user, categories and messages reach PbxContentPage through this object;
      // categories is the same array the menu blocks below push into, so entries added later in
      // the document are still present when _onReadyTop runs on ready.
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxAdmin.getBeanName() ) );
      out.write("\",\r\n\t\t\t\tuser : user,\r\n\t\t\t\tcategories: _SIDEMENU_CATEGORIES,\r\n\t\t\t\tcacheBust : CACHE_BUST,\r\n\t\t\t\tmessages : messages,\r\n\t\t\t\tisGalvetix : ");
      // A Java boolean prints as true or false, which is already a valid JavaScript literal, so no
      // quoting is needed.
      out.print( com.galvetix.pbx.common.UserManager.isGalvetix(com.galvetix.pbxadmin.PbxAdminBase.OCD) );
      out.write(",\r\n\t\t\t\tWST : ");
      // WST follows the null-or-quoted pattern and closes the variables literal, so the keys added
      // below are assigned by index on the finished object.
      out.print( com.galvetix.pbxadmin.PbxAdminBase.WST == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq( com.galvetix.pbxadmin.PbxAdminBase.WST ) + "\"" );
      out.write("\r\n\t\t\t};\r\n\t\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

	// Resolves a PbxBean for the variables block: the bean itself when it is one, or the static
	// SipAdminBase.pbxBean when the bean is a SipAdminBase and the static bPbx flag is set. Any
	// other case leaves pbxB null and skips everything up to the closing brace after
	// show_statusbar, so those variables and messages are then absent from the script.
	com.galvetix.web.Bean b = com.galvetix.web.Bean.getBean( request, response );
	com.galvetix.sipadmin.PbxBean pbxB = null;
	if( b instanceof com.galvetix.sipadmin.PbxBean ){
		pbxB = (com.galvetix.sipadmin.PbxBean)b;
	}else if( b instanceof com.galvetix.sipadmin.SipAdminBase ){
		com.galvetix.sipadmin.SipAdminBase sipB = (com.galvetix.sipadmin.SipAdminBase)b;
		if( com.galvetix.sipadmin.SipAdminBase.bPbx ){
			pbxB = com.galvetix.sipadmin.SipAdminBase.pbxBean;
		}
	}
	if( pbxB != null ){
	
      out.write("\r\n\r\n");
 
		// variables
		String _processTenant = pbxB.getPbxProcessTenant(b);
		String _sessionUser   = pbxB.getSessionUser(b);
	
      // Boolean getters print directly as true or false; string values use the null-or-quoted
      // pattern with escapeDq.
      out.write("\r\nvariables[\"isMultiTenant\"] = ");
      out.print( pbxB.isMT() );
      out.write(";\r\nvariables[\"isTenantAdmin\"] = ");
      out.print( pbxB.isTenantAdmin(b) );
      out.write(";\r\nvariables[\"isTenant\"] = ");
      out.print( pbxB.isTenant(b) );
      out.write(";\r\nvariables[\"isPbxSA\"] = ");
      out.print( pbxB.isSA(b) );
      out.write(";\r\nvariables[\"processTenant\"] = ");
      out.print( _processTenant==null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(_processTenant) + "\"" );
      out.write(";\r\nvariables[\"sessionUser\"] = ");
      out.print( _sessionUser==null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(_sessionUser) + "\"" );
      out.write(";\r\n\r\n");
      out.write("\r\n\r\n");
      out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOADING\"] = \"");
      // Message texts are looked up with the request's bean and passed through escapeDq because
      // they land inside double-quoted script strings.
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxB.getMessage("jsp.pbxadmin.web.PbxFrame.LOADING", b) ) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.SELECT\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxB.getMessage("jsp.pbxadmin.web.PbxFrame.SELECT", b) ) );
      out.write("\";\r\n");
      out.write("\r\n\r\n");
 
	// UserManager
	String   _ums_pid           = pbxB.getUserManagerPID();
	boolean  _ums_evalVersion   = pbxB.isUserManagerEvalVersion();
	boolean  _ums_tempLicense   = pbxB.isUserManagerTempLicense();
	boolean  _ums_unbound       = pbxB.isUserManagerUnbound();
	String   _ums_concurrentUsers = pbxB.getUserManagerMaxConcurrentUsers();
	// These int and long values print as plain numbers; for example a daysLeft of 30 emits
	// variables["UserManager.getDaysLeft()"] = 30; with no quotes.
	int      _ums_maxUsers      = pbxB.getUserManagerMaxUsers();
	int      _ums_g729Limit     = pbxB.getUserManagerG729Limit();
	int      _ums_maxPbxAgents  = pbxB.getUserManagerMaxPbxAgents();
	boolean  _ums_saxa          = pbxB.isUserManagerSaxa();
	boolean  _ums_multiLine     = pbxB.isUserManagerEnabledMultiline();
	boolean  _ums_enabledPAL    = pbxB.isUserManagerPALEnabled();
	boolean  _ums_hasExpireDate = pbxB.hasUserManagerExpireDate();
	long     _ums_daysLeft      = pbxB.getUserManagerDaysLeft();
	String   _pab_pnPN          = pbxB.getPbxAdminBasePN();
	String   _pab_ver           = pbxB.getPbxAdminBaseVER();
	boolean  _ums_arsB          = pbxB.getUserManagerARS_TYPE_B();
	boolean  _ums_arsC          = pbxB.getUserManagerARS_TYPE_C();
	boolean  _ums_arsD          = pbxB.getUserManagerARS_TYPE_D();
	boolean  _ums_jscript       = pbxB.isUserManagerJSCRIPT();
	String   _pab_crt           = pbxB.getPbxAdminBaseCRT();
	String   _ums_modelname     = pbxB.getUserManagerModelName();
	// showCopyRight and showWiki here take the request's bean b, unlike the argument-free
	// showCopyRight used for the title.
	boolean  _showCopyRight     = pbxB.showCopyRight(b);
	boolean  _showWiki          = pbxB.showWiki(b);
	String   _pab_wst           = pbxB.getPbxAdminBaseWST();
	boolean  _ums_webrtc        = pbxB.getUserManagerWEBRTC();
	
	// logopath
	com.galvetix.admintool.skin.SkinInfo skininfo = (com.galvetix.admintool.skin.SkinInfo)b.getSessionValue("^^^SKIN");
	String _logopath = null;
	// The logo path is looked up only when the leading pbxB check holds and the user either is not
	// SA or has an option code containing H1; otherwise _logopath stays null and the script
	// receives null. Example: an SA whose option code lacks H1 gets no logo path even with a skin
	// set.
	if( pbxB.isGalvetix(b) && ( false==pbxB.isSA(b) || pbxB.getOptionCode().indexOf("H1") >= 0 ) ){
		if( skininfo == null ){
			_logopath = pbxB.getCurrentUserConfigProp().getProperty("logo.path");
		}else{
			_logopath = skininfo.logo_path;
		}
	}
	
	
      out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxB.getMessage("jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS", b) ) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxB.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE", b) ) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxB.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI", b) ) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxB.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX", b) ) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxB.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX", b) ) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOGOUT\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxB.getMessage("jsp.pbxadmin.web.PbxFrame.LOGOUT", b) ) );
      out.write("\";\r\n\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.CLOSE\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxB.getMessage("jsp.pbxadmin.web.PbxFrame.CLOSE", b) ) );
      out.write("\";\t\t\t\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.BUY\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxB.getMessage("jsp.pbxadmin.web.PbxFrame.BUY", b) ) );
      // The variables keys are plain strings spelled like Java member names, including dots and
      // parentheses, so they must be read with bracket notation.
      out.write("\";\t\t\t\r\nvariables[\"PbxAdminBase.PN\"] = ");
      out.print( _pab_pnPN==null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(_pab_pnPN) + "\"" );
      out.write(";\r\nvariables[\"UserManager.getPID()\"] = ");
      out.print( _ums_pid==null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(_ums_pid) + "\"" );
      out.write(";\r\nvariables[\"UserManager.isEvalVersion()\"] = ");
      out.print( _ums_evalVersion );
      out.write(";\r\nvariables[\"PbxAdminBase.VER\"] = ");
      out.print( _pab_ver==null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(_pab_ver) + "\"" );
      out.write(";\r\nvariables[\"UserManager.isTempLicense()\"] = ");
      out.print( _ums_tempLicense );
      out.write(";\r\nvariables[\"UserManager.isUnbound()\"] = ");
      out.print( _ums_unbound );
      out.write(";\r\nvariables[\"UserManager.getMaxConcurrentUsers()\"] = ");
      out.print( _ums_concurrentUsers==null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(_ums_concurrentUsers) + "\"" );
      out.write(";\r\nvariables[\"UserManager.getMaxUsers()\"] = ");
      out.print( _ums_maxUsers );
      out.write(";\r\nvariables[\"UserManager.getG729Limit()\"] = ");
      out.print( _ums_g729Limit );
      out.write(";\r\nvariables[\"UserManager.getMaxPbxAgents()\"] = ");
      out.print( _ums_maxPbxAgents );
      out.write(";\r\nvariables[\"UserManager.isSaxa()\"] = ");
      out.print( _ums_saxa );
      out.write(";\r\nvariables[\"UserManager.isEnabledMultiline()\"] = ");
      out.print( _ums_multiLine );
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_B\"] = ");
      out.print( _ums_arsB );
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_C\"] = ");
      out.print( _ums_arsC );
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_D\"] = ");
      out.print( _ums_arsD );
      out.write(";\r\nvariables[\"UserManager.isPALEnabled()\"] = ");
      out.print( _ums_enabledPAL );
      out.write(";\r\nvariables[\"UserManager.JSCRIPT\"] = ");
      out.print( _ums_jscript );
      out.write(";\r\nvariables[\"UserManager.hasExpireDate()\"] = ");
      out.print( _ums_hasExpireDate );
      out.write(";\r\nvariables[\"UserManager.getDaysLeft()\"] = ");
      out.print( _ums_daysLeft );
      out.write(";\r\nvariables[\"UserManager.WEBRTC\"] = ");
      out.print( _ums_webrtc );
      out.write(";\r\nvariables[\"SipAdminBase.isPnEnabled()\"] = ");
      // These four flags come straight from static SipAdminBase methods rather than from pbxB.
      out.print( com.galvetix.sipadmin.SipAdminBase.isPnEnabled() );
      out.write(";\r\nvariables[\"SipAdminBase.isOfEnabled()\"] = ");
      out.print( com.galvetix.sipadmin.SipAdminBase.isOfEnabled() );
      out.write(";\r\nvariables[\"SipAdminBase.isSecurityEdition()\"] = ");
      out.print( com.galvetix.sipadmin.SipAdminBase.isSecurityEdition() );
      out.write(";\r\nvariables[\"SipAdminBase.isAdvanced()\"] = ");
      out.print( com.galvetix.sipadmin.SipAdminBase.isAdvanced() );
      out.write(";\r\nvariables[\"PbxAdminBase.CRT\"] = ");
      out.print( _pab_crt==null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(_pab_crt) + "\"" );
      out.write(";\r\nvariables[\"PbxAdminBase.getUserManagerModelName()\"] = ");
      out.print( _ums_modelname==null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(_ums_modelname) + "\"" );
      out.write(";\r\nvariables[\"showCopyRight()\"] = ");
      out.print( _showCopyRight );
      out.write(";\r\nvariables[\"showWiki()\"] = ");
      out.print( _showWiki );
      out.write(";\r\nvariables[\"PbxAdminBase.WST\"] = ");
      out.print( _pab_wst==null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(_pab_wst) + "\"" );
      out.write(";\r\nvariables[\"logopath\"] =  ");
      out.print( _logopath==null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(_logopath) + "\"" );
      // show_statusbar is written as a constant false; the expression after the double slash ends
      // up as a JavaScript comment and has no effect.
      out.write(";\r\nvariables[\"show_statusbar\"] = false;// variables[\"isPbxSA\"] || variables[\"isTenantAdmin\"];\r\n");
      out.write("\r\n");
 } 
      out.write("\r\n\r\n\t\t\t");

				// _prtenant and _pruser are added only when non-null, so without a process tenant
				// or user the script sees those properties as undefined, not null.
				String dispTnt = pbxAdmin.getProcessTenant();
				if( dispTnt != null ){
			
      out.write("\r\n\t\t\tvariables._prtenant = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( dispTnt ) );
      out.write("\";\r\n\t\t\t");

				}			
			
      out.write("\r\n\t\t\t");

				String dispUsr = pbxAdmin.getProcessUser();
				if( dispUsr != null ){
			
      out.write("\r\n\t\t\tvariables._pruser = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( dispUsr ) );
      out.write("\";\r\n\t\t\t");

				}			
			
      // The _onReadyTop script builds the content page from variables, calls every before-display
      // callback with the Deferred class and keeps the truthy return values. With none the body is
      // shown at once; otherwise a shared counter starts at the number of deferreds, each
      // resolution decrements it, and the body is shown when it reaches zero. Example: one
      // callback returning a deferred and one returning nothing give deferredCount 1, and the body
      // appears when that one resolves.
      out.write("\r\n\t\t\t\r\n\t\t\t_CONTENT_PAGE = new PbxContentPage(variables);\r\n\r\n\t\t\tvar funclen = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.length;\r\n\t\t\tvar deferreds = [];\r\n\t\t\tfor( var i = 0; i ");
      out.write("< funclen; i++ ){\r\n\t\t\t\tvar deferred = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS[i](DojoDeferred);\r\n\t\t\t\tif( deferred ){\r\n\t\t\t\t\tdeferreds.push( deferred );\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\tvar deferredCount = deferreds.length;\r\n\r\n\t\t\tif( deferredCount == 0 ){\r\n\t\t\t\t_showDocumentBody();\r\n\t\t\t}\r\n\t\t\telse{\r\n\t\t\t\tvar remain = deferredCount;\r\n\t\t\t\tfor( var i = 0; i ");
      // In the loader callback, when PARSE_ON_LOAD is true, widget parsing settles (through
      // always, success or failure) before _onReadyTop runs; Ready waits for the DOM and modules.
      // _showDocumentBody calls onShowDocumentBody before making the body visible.
      out.write("< deferredCount; i++ ){\r\n\t\t\t\t\tdeferreds[i].then(\r\n\t\t\t\t\t\tfunction( _ ){\r\n\t\t\t\t\t\t\tremain--;\r\n\t\t\t\t\t\t\tif( remain === 0 ){\r\n\t\t\t\t\t\t\t\t_showDocumentBody();\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t}\r\n\r\n\r\n\t\t}\r\n\r\n\r\n\t\tfunction _showDocumentBody(){\r\n\t\t\trequire( [\"dojo/ready\"],\r\n\t\t\t\tfunction( Ready ){\r\n\t\t\t\t\tReady(\r\n\t\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\t\t_CONTENT_PAGE.onShowDocumentBody();\r\n\t\t\t\t\t\t\tdocument.body.style.display =\"block\";\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t}\r\n\r\n\r\n\t\tPARSE_ON_LOAD =true;\r\n\t\tDOJO_COOKIE = null;\r\n        require( [\"dojo/Deferred\",\"dojo/cookie\", \"dojo/parser\",\"dojo/ready\", \"PbxAdmin/PbxContentPage\", \"dojo/domReady!\",\"dijit/form/Form\", \"dijit/form/TextBox\", \"dijit/form/CheckBox\",\"dijit/form/Select\",\"dijit/form/MultiSelect\", \"dijit/form/SimpleTextarea\",\"dijit/form/RadioButton\"],\r\n\t\t\tfunction( DojoDeferred, DojoCookie, Parser, Ready,  PbxContentPage, domReady ){\r\n\t\t\t\tDOJO_COOKIE = DojoCookie;\r\n\r\n\t\t\t\tReady(\r\n\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\tif( PARSE_ON_LOAD === true ){\r\n\t\t\t\t\t\t\tParser.parse().always( function(){ _onReadyTop(PbxContentPage, DojoDeferred); } );\r\n");
      // go, submitForm, windowOpen and the parameter helpers all forward to _CONTENT_PAGE, so they
      // only work after _onReadyTop has assigned it; go_u builds a bean query with etype=user and
      // the given user and opens it in the same window.
      out.write("\t\t\t\t\t\t}\r\n\t\t\t\t\t\telse{\r\n\t\t\t\t\t\t\t_onReadyTop(PbxContentPage, DojoDeferred );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t\t\t);\r\n\r\n\r\n\r\n\t\t\t}\r\n        );\r\n\t\t\r\n\t\t\r\n\r\n        function go( s, openTarget  ){\r\n\t\t\t\t_CONTENT_PAGE.go( s, openTarget );\r\n        }\r\n\t\t\r\n        function go_u( s, user ){\r\n\t\t\tvar url = \"bean=\" + s  + \"&etype=user&user=\" + user;\r\n\t\t\t_CONTENT_PAGE.go( url, \"_self\");\r\n        }\r\n\r\n\t\tfunction submitForm(f){\r\n\t\t\t_CONTENT_PAGE.submitForm(f);\r\n\t\t}\r\n\t\t\r\n\t\tfunction windowOpen( url, name, features ){\r\n\t\t\t_CONTENT_PAGE.windowOpen( url, name, features );\r\n\t\t}\r\n\r\n\t\tfunction toGateUrl( queryOrGateUrl ){\r\n\t\t\treturn _CONTENT_PAGE.toGateUrl( queryOrGateUrl );\r\n\t\t}\r\n\r\n\t\tfunction addCommonParamsToString( s ){\r\n\t\t\treturn _CONTENT_PAGE.addCommonParamsToString( s );\r\n\t\t}\r\n\t\t\r\n\t\tfunction setCommonParamsToMap( oMap ){\r\n\t\t\t_CONTENT_PAGE.setCommonParamsToMap( oMap );\r\n\t\t}\r\n\r\n\r\n\tfunction trim(s) {\r\n\t\t\twhile (s.substring(0,1) == ' ') {\r\n\t\t\t\ts = s.substring(1,s.length);\r\n\t\t\t}\r\n\t\t\twhile (s.substring(s.length-1,s.length) == ' ') {\r\n\t\t\t\ts = s.substring(0,s.length-1);\r\n");
      // trim strips only leading and trailing space characters, not tabs or newlines. Each
      // setXxxOpenPage stores a bean query for 90 days in a cookie named by role plus
      // _cookie_suffix through DOJO_COOKIE, which is assigned only inside a loader callback, so
      // these must be called after it.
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
      // A third lookup of the bean as PbxAdminBase: tpmenu from getMenu(1) decides which side-menu
      // entry is marked selected, u_tp decides whether a user category is built, and prtnt feeds
      // the tenant query strings.
      com.galvetix.pbxadmin.PbxAdminBase bAdminMenu = (com.galvetix.pbxadmin.PbxAdminBase)com.galvetix.web.Bean.getBean( request, response);
      String tpmenu = bAdminMenu.getMenu(1);
      bAdminMenu.getMenu(2);
      String u_tp = bAdminMenu.getUser();
      String prtnt = bAdminMenu.getProcessTenant();
      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // The webphone script warns when no RTCPeerConnection variant exists but still continues; it
      // asks the gate with operation usewebphone, opens a fixed-size popup when the reply text is
      // exactly true, and otherwise, or on a request error, navigates to the web phone settings
      // for the user. The user is embedded with jsStringContent because it sits inside single
      // quotes; a null user appears as the text null.
      out.write("<!--    \r\n\r\n\tfunction webphone(){\r\n\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n\t        // WebRTC enabled\r\n\t    }else{\r\n\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n\t    }\t\r\n\t\trequire(\r\n\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\t\tfunction( Registry, XHR ){\r\n\t\t\t\t\tvar query = 'bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=");
      out.print( jsStringContent( u_tp ) );
      out.write("';\r\n\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n\t\t\t\t\t).then(\r\n\t\t\t\t\t\tfunction( ret ){\r\n\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n\t\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
      out.print( jsStringContent( u_tp ) );
      out.write("' );\t\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t,\r\n\t\t\t\t\t\tfunction(err){\r\n\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
      out.print( jsStringContent( u_tp ) );
      // addSidemenuCategoryItem falls back to the link as menu id when none is given and pushes a
      // plain item object onto the given array; every call in this page passes an explicit id made
      // of the link and an @ category suffix.
      out.write("' );\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t);\r\n\t}\r\n\r\n\r\n\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n\t\tif( !menuId ){\r\n\t\t\tmenuId = link;\r\n\t\t}\r\n\t\tvar item ={\r\n\t\t\tmenu_id : menuId,\r\n\t\t\tcontent : content,\r\n\t\t\tlink : link,\r\n\t\t\tselected : selected\r\n\t\t};\r\n\t\tar.push( item );\r\n\t}\r\n\t\r\n\t\t\r\n\t");
      // Properties for the usermenu and menu switches; each lookup below names its default, and an
      // entry is shown to non-admins only when the value equals 0, so with a default of 0 an unset
      // property shows the entry and any other value hides it.
      java.util.Properties prop = com.galvetix.pbxadmin.PbxAdminBase.getPbxProperties();
 // A user category is built only when there is a current user; without one, the else-if further
 // down may push an empty user category instead.
 if(u_tp != null){ 
      out.write("\r\n\t\t var itemsUser = [];\r\n\t\t");
 // hasUserMenu chooses between the full per-user list and a single account entry that calls
 // refreshPage.
 if (bAdminMenu.hasUserMenu()) { 

				// User and tenant are URL-encoded separately and joined into a query suffix; a
				// null tenant adds nothing. For example user 100 and tenant t1, both unchanged by
				// encoding, give &user=100&_prtenant=t1, which is appended to each item link
				// below.
				String qKey_url = com.galvetix.util.NetUtil.encodeURLParam(u_tp, "UTF-8");
				String qKey_prtenant;
				if(prtnt == null){
					qKey_prtenant = "";
				}else{
					qKey_prtenant = "&_prtenant=" + com.galvetix.util.NetUtil.encodeURLParam(prtnt, "UTF-8");
				}
				String url_str = "&user=" + qKey_url + qKey_prtenant;
			
      out.write("\r\n\t\t\t\tvar t_tenantUserQuery = \"");
      // escapeDq is applied because the query lands inside a double-quoted script string.
      out.print( com.galvetix.util.HtmlUtil.escapeDq( url_str ) );
      out.write("\";\r\n\t\t\t\t");
// Admins see every entry; non-admins see it only when the matching usermenu property is 0. The
// last argument marks the item selected when tpmenu equals this page's menu key.
if(bAdminMenu.bAdmin || "0".equals( prop.getProperty("usermenu.user", "0") )) { 
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( bAdminMenu.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_USER") ) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
      out.print( "pbx_user_info".equals(tpmenu) );
      out.write(");\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
if(bAdminMenu.bAdmin || "0".equals( prop.getProperty("usermenu.phones", "0") )) { 
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( bAdminMenu.getMessage("jsp.pbxadmin.web.PbxPhones.TITLE") ) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
      out.print( "pbx_user_phone".equals(tpmenu) );
      out.write(");\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
if(bAdminMenu.bAdmin || "0".equals( prop.getProperty("usermenu.inbound", "0") )) { 
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( bAdminMenu.getMessage("jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND") ) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
      out.print( "pbx_user_inbound".equals(tpmenu) );
      out.write(");\r\n\t\t\t\t");
 }  
      out.write("\r\n\t\t\t\t");
 if(bAdminMenu.bAdmin || "0".equals( prop.getProperty("usermenu.voicemail", "0") )) { 
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( bAdminMenu.getMessage("jsp.pbxadmin.web.PbxMessages.TITLE") ) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
      out.print( "pbx_user_voicemail".equals(tpmenu) );
      out.write(");\r\n\t\t\t\t");
 }  
      out.write("\r\n\t\t\t\t");
 // Call status is offered only to non-admins, so the bAdmin test inside is false here and the
 // usermenu.callstatus property alone decides.
 if(!bAdminMenu.bAdmin) { 
      out.write("\r\n\t\t\t\t\t");
 if(bAdminMenu.bAdmin || "0".equals( prop.getProperty("usermenu.callstatus", "0") )) { 
      out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( bAdminMenu.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE") ) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
      out.print( "pbx_user_callstatus".equals(tpmenu) );
      out.write(");\r\n\t\t\t\t\t");
 }  
      out.write("\r\n\t\t\t\t");
 }  
      out.write("\r\n\t\t\t\t");
 if(bAdminMenu.bAdmin || "0".equals( prop.getProperty("usermenu.logs", "0") )) { 
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( bAdminMenu.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") ) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
      out.print( "pbx_user_log".equals(tpmenu) );
      out.write(");\r\n\t\t\t\t");
 }  
      out.write("\r\n\t\t\t\t");
 if(!bAdminMenu.bAdmin) { 
      out.write("\r\n\t\t\t\t\t");
 // Because && binds tighter than || and bAdmin is false inside this block, the notes entry appears
 // only when both usermenu.notes and menu.notes are 0; setting either to another value hides it.
 if(bAdminMenu.bAdmin || "0".equals( prop.getProperty("usermenu.notes", "0") ) && "0".equals( prop.getProperty("menu.notes", "0") )){ 
      out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( bAdminMenu.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE") ) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
      out.print( "pbx_note".equals(tpmenu) );
      out.write(" );\r\n\t\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if(bAdminMenu.bAdmin || "0".equals( prop.getProperty("usermenu.account", "0") )) { 
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( bAdminMenu.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT") ) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
      out.print( "pbx_user_account".equals(tpmenu) );
      out.write(" );\t\t\t\t\r\n\t\t\t\t");
 }  
      out.write("\r\n\t\t\t\t");
 
					// The web phone entry needs the encoded user to equal the session user, a
					// session user manager with tnt_webphone set, and WSS enabled; the script then
					// adds it only when the page was loaded over https.
					if( qKey_url.equals( bAdminMenu.getSessionUser() ) ){
						com.galvetix.pbx.common.UserManager um = bAdminMenu.getSessionUserManager();
						if( um != null && um.tnt_webphone && com.galvetix.sipadmin.SipAdminBase.isWssEnabled() ){
					
      // The link passed here is the webphone function object rather than a query string.
      out.write("\r\n\t\t\t\t\tif( location.protocol == \"https:\" ){\r\n\t\t\t\t\t\taddSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n\t\t\t\t\t}\t\r\n\t\t\t\t");

						}
					}
				
      out.write("\r\n\t\t\t\t");
 } else { 
      out.write("\r\n\t\t\t\t");
 // Without a user menu only the account entry is possible, and it calls refreshPage instead of
 // opening a bean.
 if(bAdminMenu.bAdmin || "0".equals( prop.getProperty("usermenu.account", "0") )) { 
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( bAdminMenu.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT") ) );
      out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
      out.print( "pbx_user_account".equals(tpmenu) );
      out.write(");\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t");
 } 
      // The category is pushed onto _SIDEMENU_CATEGORIES, the same array passed to PbxContentPage
      // as categories.
      out.write("\r\n\t\t\tvar userCategory_PbxTop = {};\r\n\t\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\t\tuserCategory_PbxTop.title = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( bAdminMenu.getMessage("jsp.pbxadmin.web.PbxFrame.USER") ) );
      out.write("\";\r\n\t\t\tuserCategory_PbxTop.items = itemsUser;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
 } else if( ! com.galvetix.pbx.common.UserManager.TNT || bAdminMenu.isTenant() ){ 
      // No current user: an empty user category is still pushed when the system is not
      // multi-tenant or the bean is a tenant.
      out.write(" \r\n\t\tvar userCategory_PbxTop = {};\r\n\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\tuserCategory_PbxTop.title = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( bAdminMenu.getMessage("jsp.pbxadmin.web.PbxFrame.USER") ) );
      out.write("\";\r\n\t\tuserCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
 } 
      out.write("\r\n\t\r\n\t\r\n\t\r\n\t\r\n\t");
      out.write("\r\n\r\n\t\r\n\t");
 // Tenant menu for an admin working inside a tenant on a multi-tenant system; prtnt is encoded
 // into an &_prtenant= suffix that is appended to each tenant item link.
 if(bAdminMenu.bAdmin && bAdminMenu.isTenant() && com.galvetix.pbx.common.UserManager.TNT) { 

				String qKey_prtenant = com.galvetix.util.NetUtil.encodeURLParam(prtnt, "UTF-8");
				String url_str = "&_prtenant="+qKey_prtenant;
				if( bAdminMenu.isSA() ){}
			
      out.write("\r\n\t\t\tvar t_tenantQuery = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( url_str ) );
      out.write("\";\r\n\t\t\tvar itemsTenant = [];\r\n     \t\taddSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( bAdminMenu.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE") ) );
      out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", ");
      out.print( "pbx_extension".equals(tpmenu) );
      out.write(");\r\n\t\t\t");
 // Here the override is isSA rather than bAdmin: a tenant admin who is not SA sees DID and notes
 // only when menu.did or menu.notes is 0, and never sees the tenant options entry.
 if ( bAdminMenu.isSA() || "0".equals( prop.getProperty("menu.did", "0") )) { 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( bAdminMenu.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE") ) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", ");
      out.print( "pbx_did".equals(tpmenu) );
      out.write(");\r\n\t\t\t");
 } 
      out.write("\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( bAdminMenu.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE") ) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", ");
      out.print( "pbx_prompt".equals(tpmenu) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( bAdminMenu.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE") ) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", ");
      out.print( "pbx_admin_callstatus".equals(tpmenu) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( bAdminMenu.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") ) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", ");
      out.print( "pbx_admin_log".equals(tpmenu) );
      out.write(");\r\n\t\t\t");
 if ( bAdminMenu.isSA() || "0".equals( prop.getProperty("menu.notes", "0") )) { 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( bAdminMenu.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE") ) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", ");
      out.print( "pbx_note".equals(tpmenu) );
      out.write(");\r\n\t\t\t");
 }  
      out.write("\r\n\t\t\t");
 if ( bAdminMenu.isSA() ) {  
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( bAdminMenu.getMessage("jsp.pbxadmin.web.PbxOption.TITLE") ) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", ");
      out.print( "pbx_tenant_options".equals(tpmenu) );
      out.write(");\r\n\t\t\t");
} 
      out.write("\r\n\t\t\t\r\n\t\t\tvar tenantCategory_PbxTop = {};\r\n\t\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\t\ttenantCategory_PbxTop.title = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( bAdminMenu.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT") ) );
      out.write("\";\r\n\t\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\t\ttenantCategory_PbxTop.items = itemsTenant;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t");
 } else if( com.galvetix.pbx.common.UserManager.TNT && bAdminMenu.bAdmin ) { 
      // Admin on a multi-tenant system who is not inside a tenant: the tenant category is pushed
      // with no items.
      out.write("\r\n\t\tvar tenantCategory_PbxTop = {};\r\n\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\ttenantCategory_PbxTop.title = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( bAdminMenu.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT") ) );
      out.write("\";\r\n\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\ttenantCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t");
 } 
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\t\r\n\t\r\n\t");
 // Single-tenant admin: the PBX menu inputs are handed to the next block through request
 // attributes, and _jsp_pbx_menu set to sa_single selects its first branch.
 if( bAdminMenu.bAdmin && ! com.galvetix.pbx.common.UserManager.TNT ){ // SA single-tenant 
      out.write("\r\n\t\t\t");

				request.setAttribute("_jsp_topmenu",    tpmenu);
				request.setAttribute("_jsp_t_user",     u_tp);
				request.setAttribute("_jsp_t_tenant",   prtnt);
				request.setAttribute("_jsp_pbx_bean",   bAdminMenu);
				request.setAttribute("_jsp_pbx_menu",   "sa_single");
			
      out.write("\t\t\r\n\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

	// Reads back the attributes just set; a missing tenant becomes the empty string so the length
	// checks in the sa_mt branch never see null.
	String _pbx_menu = (String)request.getAttribute("_jsp_pbx_menu");
	com.galvetix.web.Bean  _b_pbx_menu  = com.galvetix.web.Bean.getBean( request, response );


	String topmenu = (String)request.getAttribute("_jsp_topmenu"); 	
	String _prtnt = (String)request.getAttribute("_jsp_t_tenant");
	if( _prtnt == null ){
		_prtnt = "";
	}
 	
       	// The bean stored under _jsp_pbx_bean is cast to PbxBean, so the PbxAdminBase instance
       	// must also be a PbxBean here, or the cast throws and the page fails through the catch
       	// block.
       	com.galvetix.sipadmin.PbxBean pbxMenuBean   = (com.galvetix.sipadmin.PbxBean)request.getAttribute("_jsp_pbx_bean");
 	java.util.Properties pp =  pbxMenuBean.getPbxProp();

      out.write("\r\n\r\n        ");
 // The branch follows the attribute value: sa_single builds the single-tenant PBX category, sa_mt
 // the multi-tenant one, and any other value emits no PBX category.
 if( "sa_single".equals(_pbx_menu) ){ 
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", _b_pbx_menu) ) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
      out.print( "pbx_extension".equals(topmenu) );
      out.write(" );\r\n\t\t\t\t");
 // Defaults differ per switch: menu.prompt, menu.ars and menu.ivr default to 1, so a non-SA sees
 // them only when set to 0, while menu.did and menu.notes default to 0 and show unless set
 // otherwise.
 if ( pbxMenuBean.isSA(_b_pbx_menu) || "0".equals( pp.getProperty("menu.prompt","1") )) { 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
      out.print( "pbx_prompt".equals(topmenu) );
      out.write(" );\r\n\t\t\t\t");
 }  
      out.write("\r\n\t\t\t\t");
 if ( pbxMenuBean.isSA(_b_pbx_menu) || "0".equals( pp.getProperty("menu.ars","1") )) { 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals(topmenu) );
      out.write(" );\r\n\t\t\t\t");
 }  
      out.write("\r\n\t\t\t\t");
 if ( pbxMenuBean.isSA(_b_pbx_menu) || "0".equals( pp.getProperty("menu.did","0") ) ) { 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
      out.print( "pbx_did".equals(topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
      out.print( "pbx_admin_callstatus".equals(topmenu) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
      out.print( "pbx_admin_log".equals(topmenu) );
      out.write(" );\r\n\t\t\t\t");
 if ( pbxMenuBean.isSA(_b_pbx_menu) || "0".equals( pp.getProperty("menu.notes","0") ) ) { 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
      out.print( "pbx_note".equals(topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 // The IVR entry needs enabledIVR first and then either SA or menu.ivr set to 0.
 if ( pbxMenuBean.enabledIVR() ){ 
      out.write("\t\t\t\r\n\t\t\t\t\t");
 if ( pbxMenuBean.isSA(_b_pbx_menu) || "0".equals( pp.getProperty("menu.ivr","1") ) ) { 
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals(topmenu) );
      out.write(" );\r\n\t\t\t\t\t");
 }  
      out.write("\t\t\t\r\n\t\t\t\t");
 }  
      out.write("\t\t\t\r\n\t\t\t\t");
 // The options entry is SA-only in single-tenant mode.
 if ( pbxMenuBean.isSA(_b_pbx_menu) ) { 
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals(topmenu) );
      out.write(" );\r\n\t\t\t\t");
} 
 }else if( "sa_mt".equals(_pbx_menu) ){ 
      // The multi-tenant list has no property switches: tenants, system prompts with type=sa,
      // routes, notes with type=sa, IVR when enabled, and options are added for every caller that
      // reaches this branch.
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", _b_pbx_menu) ) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
      out.print( "pbx_tenants".equals(topmenu) );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
      // Prompts and notes are marked selected only when no tenant is being processed. Example:
      // topmenu pbx_note with _prtnt t1 prints false, leaving the SA entry unselected.
      out.print( "pbx_prompt".equals(topmenu) && _prtnt.length()==0 );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals(topmenu) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
      out.print( "pbx_note".equals(topmenu) && _prtnt.length()==0 );
      out.write(");\r\n\t\t\t");
 if ( pbxMenuBean.enabledIVR() ){ 
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals(topmenu) );
      out.write(");\r\n\t\t\t");
 }  
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals(topmenu) );
      out.write(");\r\n\t");
} 
      out.write("\r\n\r\n");
      out.write("\r\n\t");
 } 
      out.write("\r\n");
 // SA on a multi-tenant system: the same attribute hand-off with sa_mt. This block and the
 // single-tenant one cannot both run, because one needs TNT false and the other TNT true.
 if(  bAdminMenu.isSA() &&  com.galvetix.pbx.common.UserManager.TNT ){ // SA multi-tenant 
      out.write("\r\n\t\t\t");

				request.setAttribute("_jsp_topmenu",    tpmenu);
				request.setAttribute("_jsp_t_user",     u_tp);
				request.setAttribute("_jsp_t_tenant",   prtnt);
				request.setAttribute("_jsp_pbx_bean",   bAdminMenu);
				request.setAttribute("_jsp_pbx_menu",   "sa_mt");
			
      out.write("\t\t\r\n\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

	// Reads back the attributes set just above; with _jsp_pbx_menu now sa_mt, the second branch
	// below builds the PBX category.
	String _pbx_menu = (String)request.getAttribute("_jsp_pbx_menu");
	com.galvetix.web.Bean  _b_pbx_menu  = com.galvetix.web.Bean.getBean( request, response );


	String topmenu = (String)request.getAttribute("_jsp_topmenu"); 	
	String _prtnt = (String)request.getAttribute("_jsp_t_tenant");
	if( _prtnt == null ){
		_prtnt = "";
	}
 	
       	com.galvetix.sipadmin.PbxBean pbxMenuBean   = (com.galvetix.sipadmin.PbxBean)request.getAttribute("_jsp_pbx_bean");
 	java.util.Properties pp =  pbxMenuBean.getPbxProp();

      out.write("\r\n\r\n        ");
 if( "sa_single".equals(_pbx_menu) ){ 
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", _b_pbx_menu) ) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
      out.print( "pbx_extension".equals(topmenu) );
      out.write(" );\r\n\t\t\t\t");
 if ( pbxMenuBean.isSA(_b_pbx_menu) || "0".equals( pp.getProperty("menu.prompt","1") )) { 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
      out.print( "pbx_prompt".equals(topmenu) );
      out.write(" );\r\n\t\t\t\t");
 }  
      out.write("\r\n\t\t\t\t");
 if ( pbxMenuBean.isSA(_b_pbx_menu) || "0".equals( pp.getProperty("menu.ars","1") )) { 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals(topmenu) );
      out.write(" );\r\n\t\t\t\t");
 }  
      out.write("\r\n\t\t\t\t");
 if ( pbxMenuBean.isSA(_b_pbx_menu) || "0".equals( pp.getProperty("menu.did","0") ) ) { 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
      out.print( "pbx_did".equals(topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
      out.print( "pbx_admin_callstatus".equals(topmenu) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
      out.print( "pbx_admin_log".equals(topmenu) );
      out.write(" );\r\n\t\t\t\t");
 if ( pbxMenuBean.isSA(_b_pbx_menu) || "0".equals( pp.getProperty("menu.notes","0") ) ) { 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
      out.print( "pbx_note".equals(topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if ( pbxMenuBean.enabledIVR() ){ 
      out.write("\t\t\t\r\n\t\t\t\t\t");
 if ( pbxMenuBean.isSA(_b_pbx_menu) || "0".equals( pp.getProperty("menu.ivr","1") ) ) { 
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals(topmenu) );
      out.write(" );\r\n\t\t\t\t\t");
 }  
      out.write("\t\t\t\r\n\t\t\t\t");
 }  
      out.write("\t\t\t\r\n\t\t\t\t");
 if ( pbxMenuBean.isSA(_b_pbx_menu) ) { 
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals(topmenu) );
      out.write(" );\r\n\t\t\t\t");
} 
 }else if( "sa_mt".equals(_pbx_menu) ){ 
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", _b_pbx_menu) ) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
      out.print( "pbx_tenants".equals(topmenu) );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
      out.print( "pbx_prompt".equals(topmenu) && _prtnt.length()==0 );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals(topmenu) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
      out.print( "pbx_note".equals(topmenu) && _prtnt.length()==0 );
      out.write(");\r\n\t\t\t");
 if ( pbxMenuBean.enabledIVR() ){ 
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals(topmenu) );
      out.write(");\r\n\t\t\t");
 }  
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxMenuBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", _b_pbx_menu) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals(topmenu) );
      out.write(");\r\n\t");
} 
      out.write("\r\n\r\n");
      out.write("\r\n\t");
 } 
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\r\n\t");
 if( bAdminMenu.isSA() || bAdminMenu.bAdmin &&  ! com.galvetix.pbx.common.UserManager.TNT ){ 
      out.write("\r\n\t\t   ");

			request.setAttribute("_jsp_sip_menu",        tpmenu);
			request.setAttribute("_jsp_sip_login",       "sa");
			request.setAttribute("_jsp_sip_pbx",         "true");
			request.setAttribute("_jsp_sip_advanced",    String.valueOf( com.galvetix.pbx.common.UserManager.ADVANCED_SIPSV ));
		
      out.write(" \r\n\t\t   ");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

	// Reads the SIP menu attributes set just above: _menu picks the selected entry, _login chooses
	// between admin and domain menus, and _pbx and _advanced tune the lists.
	String _menu = (String)request.getAttribute("_jsp_sip_menu");
	String _login = (String)request.getAttribute("_jsp_sip_login");
	String _advanced = (String)request.getAttribute("_jsp_sip_advanced");
	String _pbx = (String)request.getAttribute("_jsp_sip_pbx");
	String _domain = (String)request.getAttribute("_jsp_sip_domain");
	com.galvetix.web.Bean  _b  = com.galvetix.web.Bean.getBean( request, response );
 
		// Visibility flags for the server, system and maintenance sections: 0 shows a section, 1
		// hides it. They flip to 1 only when a PBX bean was stored under _jsp_pbx_bean and the
		// request's bean is not SA; with no stored bean every section stays visible.
		int bServer      = 0;
 		int bSystem      = 0;
		int bMaintenance = 0;
		final com.galvetix.sipadmin.PbxBean pbb = (com.galvetix.sipadmin.PbxBean)request.getAttribute("_jsp_pbx_bean");
		if( pbb != null ){
			if( ! pbb.isSA(_b) ){
				bServer      = 1;
				bSystem      = 1;
 				bMaintenance = 1;
			}
 		}
	
 // _login is sa when this block is entered through the hand-off above, so the domain-administrator
 // branch at the end is not taken on that path.
 if("domain".equals(_login) == false ){ // SA, Tenant-Admin
					if(bServer==0){ 
      out.write("\r\n\t\t\tvar itemsSipserver = [];\r\n\t\t\tvar mSipServer = {\r\n\t\t\t\tcategory_id : \"sipservermenu\",\r\n\t\t\t\ttitle : \"SIP SERVER\",\r\n\t\t\t\ttoggleable : false,\r\n\t\t\t\titems : itemsSipserver\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n\t\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
      out.print( ("sip_registered".equals(_menu)) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
      out.print( ("sip_sessions".equals(_menu)) );
      out.write(");\r\n\t\r\n\t\t\t");

			// User authentication appears only when the SIP server uses its auth database.
			if( com.galvetix.sipadmin.SipAdminBase.isUseAuthDb() ){
		
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
      out.print( ("sip_users".equals(_menu)) );
      out.write(");\r\n\t\t\t");
} 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
      out.print( ("sip_dialplan".equals(_menu)) );
      out.write(");\r\n\t\t\t\t\t   \r\n\t\t\t");
// With _pbx true, Aliases depend only on the advanced flag; the Domains entry below needs _pbx not
// true.
if(("true".equals(_pbx)==false)||("true".equals(_advanced))){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
      out.print( ("sip_alias".equals(_menu)) );
      out.write(");\r\n\t\t\t");
  } 
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
      out.print( ("sip_log".equals(_menu)) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
      out.print( ("sip_pn".equals(_menu)) );
      out.write(" );\r\n\t\t\t");
 if( ! "true".equals( _pbx ) ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
      out.print( ("sip_domain".equals(_menu)) );
      out.write(" );\r\n\t\t\t");
} 
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
      out.print( ("sip_conf".equals(_menu)) );
      out.write(");\r\n\t");
 } 
      out.write("\r\n\t\t\r\n\t");
 // PBX mode lists PBX status, auto-sync and invoker beans and respects the section flags; the
 // SIP-only else branch pushes both system and maintenance categories unconditionally with SIP
 // equivalents.
 if("true".equals(_pbx)){ 
				if(bSystem==0){ 
      out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
      out.print( ("status".equals(_menu)) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
      out.print( ("blocklist".equals(_menu)) );
      out.write(");\r\n\t\t\t\t");
 if( com.galvetix.sipadmin.web.Provisioning.isEnable() ){ 
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
      out.print( ("provisioning".equals(_menu)) );
      out.write("); \r\n\t\t\t    ");
} 
      out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
      out.print( ("openflow".equals(_menu)) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxAutoSync\",  \"Redundancy\", itemsSystemmenu, \"pbxadmin.web.PbxAutoSync@system\",  ");
      out.print( ("redundancy".equals(_menu)) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
      out.print( ("tools".equals(_menu)) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
      out.print( ("diagnostics".equals(_menu)) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
      out.print( ("sysadmin".equals(_menu)) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
      out.print( ("email".equals(_menu)) );
      out.write(");\r\n\t\t\t\t\r\n\t\t");
 } 
      out.write("\r\n\t\t");
 // The maintenance category is skipped when bMaintenance is 1; the Settings entry inside is
 // written as a script comment and so is never added.
 if(bMaintenance==0){ 
      out.write("\t\t\t\t\t\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
      out.print( ("start_shutdown".equals(_menu)) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
      out.print( ("software".equals(_menu)) );
      out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
      out.print( ("m_settings".equals(_menu)) );
      out.write(" ); \r\n\t\t\t");
} 
 }else{ 
      // Same layout as the PBX branch but with SIP server beans and sip_blocklist as the block
      // list menu key.
      out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerStatus\",  \"Status\", itemsSystemmenu, \"sipadmin.web.ServerStatus@system\",  ");
      out.print( ("status".equals(_menu)) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
      out.print( ("sip_blocklist".equals(_menu)) );
      out.write(");\r\n\t\t\t\t");
 if( com.galvetix.sipadmin.web.Provisioning.isEnable() ){ 
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
      out.print( ("provisioning".equals(_menu)) );
      out.write("); \r\n\t\t\t    ");
} 
      out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
      out.print( ("openflow".equals(_menu)) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SipAutoSync\",  \"Redundancy\", itemsSystemmenu, \"sipadmin.web.SipAutoSync@system\",  ");
      out.print( ("redundancy".equals(_menu)) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
      out.print( ("tools".equals(_menu)) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
      out.print( ("diagnostics".equals(_menu)) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
      out.print( ("sysadmin".equals(_menu)) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
      out.print( ("email".equals(_menu)) );
      out.write(");\r\n\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\t//open : false,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerInvoker\",  \"Start/Shutdown\", itemsMaintemenu, \"sipadmin.web.ServerInvoker@maintenance\",  ");
      out.print( ("start_shutdown".equals(_menu)) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Manage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"sipadmin.web.Manage&page=backup@maintenance\",  ");
      out.print( ("software".equals(_menu)) );
      out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"sipadmin.web.SipSettings\",  \"Settings\", itemsMaintemenu, \"sipadmin.web.SipSettings@maintenance\",  ");
      out.print( ("m_settings".equals(_menu)) );
      out.write(" );\r\n\t\t");
 } 
 }else{ // Domain Administrator 

			// Domain administrators get a domain category; the process domain, when present, is
			// encoded into an &_prdomain= suffix appended to the user and domain links, and a null
			// bean or domain leaves the suffix empty.
			String __domain = null;
			// This cast requires the request's bean to be a SipAdminBase on this path.
			final com.galvetix.sipadmin.SipAdminBase __b = (com.galvetix.sipadmin.SipAdminBase)_b;
			if( __b != null ){
				__domain = __b.getProcessDomain();	
			}
			String _pdomain;
			if( null == __domain ){
				_pdomain = "";
			}else{			
		 		_pdomain = "&_prdomain=" + com.galvetix.util.NetUtil.encodeURLParam(__domain, "UTF-8");
			}
  		
      out.write("\r\n\t\tvar itemsDomain = [];\r\n\t\tvar mDomain = {\r\n\t\t\tcategory_id : \"domainmenu\",\r\n\t\t\ttitle : \"Domain\",\r\n\t\t\t//\"toggleable\" : true,\r\n\t\t\t\"items\" : itemsDomain\r\n\t\t}\r\n\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
      out.print( _pdomain );
      out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
      out.print( ("sip_users".equals(_menu)) );
      out.write(");\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
      out.print( _pdomain );
      out.write("\",  \"Domains\", itemsDomain, \"sipadmin.web.DomainEdit@domainmenu\",  ");
      out.print( ("sip_domain".equals(_menu)) );
      out.write(");\r\n\t\t");
 if( com.galvetix.sipadmin.web.Provisioning.isEnable() ){ 
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsDomain, \"sipadmin.web.ProvisioningDevices@domainmenu\", ");
      out.print( ("provisioning".equals(_menu)) );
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
      // Before-display callback for this page: it stores the current page in the cookie matching
      // the viewer's role, then calls initPage. Non-admins use the user cookie, admins inside a
      // tenant the tenant cookie, and all others the SA cookie with &type=sa appended to the bean
      // name. It returns nothing, so it adds no deferred and does not delay showing the body.
      out.write("<!--\r\n\r\naddOnBeforeDisplay(\r\n\tfunction(){\r\n\t");
 if( ! noteList.bAdmin ){
			String _beanname = noteList.getBeanName();
		
      out.write("\t\t\r\n\t\t\t\tsetUserOpenPage( '");
      out.print( _beanname );
      out.write("' );\r\n\t");
 }else if( noteList.isTenant() ){ 
				String _beanname = noteList.getBeanName();
			
      out.write("\t\t\r\n\t\t\t\t\tsetTenantOpenPage( '");
      out.print( _beanname );
      out.write("' );\r\n\t");
 }else{ 
				String _beanname = noteList.getBeanName()+"&type=sa";
			
      out.write("\t\t\r\n\t\t\t\t\tsetSaOpenPage( '");
      out.print( _beanname );
      out.write("' );\t\t\t\r\n\t");
 } 
      // gogo copies an operation into form f and submits it through submitForm; form f exists only
      // when the admin form below is rendered.
      out.write("\r\n\t\tinitPage();\r\n\t}\r\n);\r\n\t\r\nfunction gogo( s  ){\r\n\tdocument.f.operation.value = s;\r\n\tsubmitForm( document.f );\r\n}\r\n\r\nfunction newnotes(){\r\n\r\n\tvar ns = prompt( \"");
      out.print( noteList.getMessage( "jsp.pbxadmin.web.PbxNotes.PROMPT_NEW" ) );
      // Cancel, an empty answer or a name longer than 40 characters ends without submitting;
      // otherwise operation new and the name are posted through form f. Example: a 41-character
      // name is silently dropped.
      out.write("\", \"\" );\r\n\tif( ns == null ){\r\n\t\treturn;\r\n\t}\r\n\tif( ns == \"\" ){\r\n\t\treturn;\r\n\t}\r\n\tif( ns.length > 40 ){\r\n\t\treturn;\r\n\t}\r\n\tdocument.f.operation.value = 'new';\r\n\tdocument.f.note.value = ns;\r\n\tsubmitForm( document.f );\r\n\r\n}\r\n\r\nfunction del( note ){\r\n\tif( confirm('");
      // The confirm text is HTML-escaped and placed in a single-quoted script string; after
      // confirmation del posts operation delete with the given note.
      out.print( com.galvetix.util.HtmlUtil.escape( noteList.getMessage( "jsp.pbxadmin.web.PbxNotes.CONFIRM_DELETE" ) ) );
      out.write("' )){ \t\r\n\t\tdocument.f.operation.value='delete';\r\n\t\tdocument.f.note.value= note;\r\n\t\tsubmitForm( document.f );\r\n\t}\r\n}\r\n\r\n\r\n\r\n//-->\r\n");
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
      // A fourth lookup of the bean as PbxAdminBase: pmenu picks which tab set is written, and
      // smenu names the tab passed to the parent frame as the current one.
      com.galvetix.pbxadmin.PbxAdminBase pbxAdminBase = (com.galvetix.pbxadmin.PbxAdminBase)com.galvetix.web.Bean.getBean( request, response );
      String pmenu = pbxAdminBase.getMenu(1);
      String smenu = pbxAdminBase.getMenu(2);
      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // DOJO_COOKIE is set to null here and assigned again when this module request completes;
      // tabMenuData starts empty, so a pmenu with no matching branch hands the parent frame an
      // empty tab list.
      out.write("<!--\r\nDojoDeferred = null;\r\nDOJO_COOKIE = null;\r\nrequire( [\"dojo/Deferred\",\"dojo/cookie\"],\r\n\tfunction( Deferred, DojoCookie ){\r\n\t\tDojoDeferred = Deferred;\r\n\t\tDOJO_COOKIE = DojoCookie;\r\n\t}\r\n);\r\n\r\nvar tabMenuData = [];\r\n//-->\r\n");
      out.write("</script>\r\n\t\t");
 if("pbx_options".equals(pmenu)){ 
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [\r\n\t\t\t\t\t\t[\r\n\t\t\t\t\t\t\t{name:\"");
      out.print( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_SETTINGS") );
      out.write("\",id:\"general\",bean:\"pbxadmin.web.PbxOption\"},\r\n\t\t\t\t\t\t\t{name:\"");
      out.print( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_USER_ACCESS") );
      out.write("\",id:\"useraccess\",bean:\"pbxadmin.web.PbxOption&page=1\"},\r\n\t\t\t\t\t\t\t{name:\"");
      out.print( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE") );
      out.write("\",id:\"phonetype\",bean:\"pbxadmin.web.PbxPhoneTypeList\"}\r\n\t\t\t\t\t\t\t");
// The extra configuration tab is added only when the static ADVANCED setting is on; its leading
// comma keeps the array valid when appended.
if(com.galvetix.pbx.Setting.ADVANCED){ 
      out.write("\r\n\t\t\t\t\t\t\t\t,{name:\"");
      out.print( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_EXCONFIG") );
      out.write("\",id:\"exconfig\",bean:\"pbxadmin.web.PbxExConfig\"}\r\n\t\t\t\t\t\t\t");
} 
      out.write("\r\n\r\n\r\n\t\t\t\t\t\t]\r\n\t\t\t\t];\r\n\t\t\t");
      out.write("</script>\r\n\r\n\r\n\t\t");
 }else if ("pbx_extension".equals(pmenu)) { 
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
      out.print( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_USER") );
      out.write("\",id:\"pbx_extension_user\",bean:\"pbxadmin.web.PbxUserList&etype=user\"},\r\n\t\t\t\t\t{name:\"");
      out.print( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_RINGGROUP") );
      out.write("\",id:\"pbx_extension_ringgroup\",bean:\"pbxadmin.web.PbxUserList&etype=ringgroup\"},\r\n\t\t\t\t\t{name:\"");
      out.print( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONDITIONAL") );
      out.write("\",id:\"pbx_extension_conditional\",bean:\"pbxadmin.web.PbxUserList&etype=conditional\"},\r\n\t\t\t\t\t{name:\"");
      out.print( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_IVR") );
      out.write("\",id:\"pbx_extension_ivr\",bean:\"pbxadmin.web.PbxUserList&etype=ivr\"},\r\n\t\t\t\t\t{name:\"");
      out.print( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONFERENCE") );
      out.write("\",id:\"pbx_extension_conference\",bean:\"pbxadmin.web.PbxUserList&etype=conference\"},\r\n\t\t\t\t\t{name:\"");
      out.print( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CALLBACK") );
      out.write("\",id:\"pbx_extension_callback\",bean:\"pbxadmin.web.PbxUserList&etype=callback\"}\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
 }else if ("redundancy".equals(pmenu)) { 
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"Auto Sync\",id:\"autosync\",bean:\"pbxadmin.web.PbxAutoSync\"},\r\n\t\t\t\t{name:\"Mirroring\",id:\"sip_mirroring\",bean:\"sipadmin.web.Redundancy\"},\r\n\t\t\t\t{name:\"Heartbeat\",id:\"sip_heartbeat\",bean:\"sipadmin.web.Heartbeat\"}\r\n\t\t\t]];\r\n\t\t");
      out.write("</script>\r\n\t\t");
 }else if ("software".equals(pmenu)) { 
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"Back Up\",id:\"pbx_backup\",bean:\"pbxadmin.web.PbxManage&page=backup\"},\r\n\t\t\t\t\t{name:\"Restore\",id:\"pbx_restore\",bean:\"pbxadmin.web.PbxManage&page=restore\"}\r\n\t\t\t\t\t");
// Each optional software tab starts with a comma so any combination can follow Restore in the same
// array.
if (pbxAdminBase.isMT()) { 
      out.write("\r\n\t\t\t\t\t\t,{name:\"Report\",id:\"pbx_report\",bean:\"pbxadmin.web.PbxTenantReport\"}\r\n\t\t\t\t\t");
}
      out.write("\r\n\t\t\t\t\t");
if (!pbxAdminBase.isPbxMultiPbx()) { 
      out.write("\r\n\t\t\t\t\t\t,{name:\"Software Update\",id:\"pbx_update\",bean:\"pbxadmin.web.PbxUpdate\"}\r\n\t\t\t\t\t");
} 
      out.write("\r\n\t\t\t\t\t");
if(!pbxAdminBase.isSaxaSmall()){ 
      out.write("\r\n\t\t\t\t\t\t,{name:\"Activate License\",id:\"pbx_reactivate\",bean:\"pbxadmin.web.PbxReactivate\"}\r\n\t\t\t\t\t");
} 
      out.write("\r\n\t\t\t\t\t");
// Remote Support shows only when remote.support has at least three characters; the default empty
// string hides it.
if (pbxAdminBase.getPbxProp().getProperty("remote.support", "").length() >= 3) { 
      out.write("\r\n\t\t\t\t\t\t,{name:\"Remote Support\",id:\"pbx_support\",bean:\"pbxadmin.web.PbxSupport\"}\r\n\t\t\t\t\t");
} 
      out.write("\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
 }else if ( com.galvetix.pbx.common.UserManager.JSCRIPT && "pbx_admin_log".equals(pmenu)) { 
      out.write("\r\n\t\t\t");
      // Admin log tabs need both the JSCRIPT flag and pmenu pbx_admin_log; without JSCRIPT this
      // pmenu gets no tabs.
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
      out.print( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") );
      out.write("\",id:\"pbx_admin_log\",bean:\"pbxadmin.web.PbxAdminLog\"},\r\n\t\t\t\t\t{name:\"");
      out.print( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxIvrLog.TITLE") );
      out.write("\",id:\"pbx_ivr_log\",bean:\"pbxadmin.web.PbxIvrLog\"}\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
 }else if ("status".equals(pmenu)) { 
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"PBX\",id:\"pbx_status\",bean:\"pbxadmin.web.PbxServerStatus\"},\r\n\t\t\t\t{name:\"Media Server\",id:\"ms_status\",bean:\"pbxadmin.web.PbxServerStatus&page=ms\"},\r\n\t\t\t\t{name:\"SIP Server\",id:\"serverstatus\",bean:\"sipadmin.web.ServerStatus\"},\r\n            \t{name:\"System\",id:\"system_status\",bean:\"sipadmin.web.SystemStatus\"}\r\n\t\t\t]];\r\n\t\t");
      out.write("</script>\r\n\t\t ");
 } 
      out.write("\r\n\t");
      // The tab menu goes to window.parent._FRAME_PAGE, so this page expects a parent window that
      // defines it. initPage is defined here as an empty function; the before-display callback
      // calls it, which works because that callback runs only after the document has loaded.
      out.write("<script type=\"text/javascript\">\r\n\t\twindow.parent._FRAME_PAGE.getAdminFrame().setTabMenu( tabMenuData, \"");
      out.print( smenu );
      out.write("\" );\r\n\t\tfunction initPage(){\r\n\t\t}\r\n\t");
      out.write("</script>");
      out.write("\r\n");
      out.write("<h1 class=\"title section_indent_l\" >");
      // The heading text is printed as returned by getMessage, without escaping.
      out.print( noteList.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES") );
      out.write("</h1>\r\n");
      out.write("<div class=\"section_separator_l\">");
      out.write("</div>\r\n");
      out.write("<div class=\"section_indent_l content_space\" >\r\n");
	
		// message must be non-null; an empty string shows no message box, and any other text is
		// HTML-escaped into it.
		if( noteList.message.length() != 0 ){
	
      out.write("<div class=\"message\" >");
      out.print( com.galvetix.util.HtmlUtil.escape( noteList.message ) );
      out.write("</div>");

		}
	
      out.write("\r\n");

	// namelist, uacc and desc are parallel arrays indexed together, so uacc and desc need at least
	// as many entries as namelist. A null or empty namelist shows the no-notes text instead of the
	// table.
	String namelist[] = noteList.namelist;
	if(namelist != null && namelist.length > 0){
		short uacc[] = noteList.uacc;
		String desc[] = noteList.desc;
	
      out.write("\r\n        ");
 // Only admins get form f with hidden bean, operation and note fields; newnotes, del and gogo
 // write into these fields before submitting.
 if( noteList.bAdmin ){ 
      out.write("\r\n            ");
      out.write("<form name=f action=\"gate\" method=POST>\r\n                ");
      out.write("<input type=hidden name=bean value=\"pbxadmin.web.PbxNoteList\" >\r\n                ");
      out.write("<input type=hidden name=operation value=\"new\" >\r\n                ");
      out.write("<input type=hidden name=note value=\"\">\r\n                ");
      out.write("<div class=\"vivid\">");
      out.write("<button type=\"button\" data-dojo-type=\"dijit/form/Button\" onClick=\"javascript:newnotes()\" class=\"button_s\">");
      out.print( noteList.getMessage("jsp.pbxadmin.web.PbxNotes.NEW") );
      out.write("</button>");
      out.write("</div>\r\n                ");
      out.write("<div class=\"space_a\">");
      out.write("</div>\r\n            ");
      out.write("</form>\r\n        ");
 }  
      out.write("\r\n        ");
      out.write("<table class=\"t_list\" >\r\n            ");
      out.write("<thead>\r\n            ");
      out.write("<tr>\r\n                ");
      out.write("<th style=\"text-align:left;\" >");
      out.print( noteList.getMessage("jsp.pbxadmin.web.PbxNotes.NAME") );
      out.write("</th>\r\n                ");
      out.write("<th style=\"text-align:left;width:280px;\" >\t");
      out.print( noteList.getMessage("jsp.pbxadmin.web.PbxNotes.DESCRIPTION") );
      out.write("</th>\r\n                ");
 // The access column appears for tenants or on single-tenant systems; the same condition guards
 // each row's cell, so header and cells stay aligned.
 if( noteList.isTenant() || ! com.galvetix.pbx.common.UserManager.TNT ){ 
      out.write("\r\n                    ");
      out.write("<th style=\"text-align:left;\" >");
      out.print( noteList.getMessage("jsp.pbxadmin.web.PbxNotes.USER_ACCESS") );
      out.write("</th>\r\n                ");
 } 
      out.write("\r\n                ");
 // The empty header cell lines up with the admin-only delete cell in each row.
 if( noteList.bAdmin ){ 
      out.write("\r\n                ");
      out.write("<th>\t");
      out.write("</th>\r\n                ");
 } 
      out.write("\r\n            ");
      out.write("</tr>\r\n            ");
      out.write("</thead>\r\n            ");
      out.write("<tbody>\r\n                ");
 // One table row per note name, in the order of namelist.
 for(int i = 0; i < namelist.length; i++){ 
      out.write("\r\n                ");
      out.write("<tr class=\"mover\" >\r\n                    ");
      out.write("<td>\r\n                    \t");
      out.write("<a href=\"javascript:go('pbxadmin.web.PbxNoteEdit&note=");
      // The name is URL-encoded for the query and then passed through jsStringContent because the
      // whole query sits inside a single-quoted go() call; a percent sign produced by the
      // encoding, for instance, becomes an escape with digits 0025, which the script engine turns
      // back into a percent sign before go receives it.
      out.print( jsStringContent( com.galvetix.util.NetUtil.encodeURLParam(namelist[i], "UTF-8") ) );
      out.write("')\" >");
      // The visible text is HTML-escaped separately from the link target.
      out.print( com.galvetix.util.HtmlUtil.escape( namelist[i] ) );
      out.write("</a>\r\n                    ");
      out.write("</td>\r\n                    ");
      out.write("<td>\r\n                        ");
      out.print( com.galvetix.util.HtmlUtil.escape(desc[i]) );
      out.write("\r\n                    ");
      out.write("</td>\r\n                ");
 if( noteList.isTenant() || ! com.galvetix.pbx.common.UserManager.TNT ){ 
      out.write("\r\n                    ");
      out.write("<td>\r\n                        ");

							// Access codes: 1 shows the read-only text, 2 the read-write text, and
							// any other value, including 0 or negatives, the not-allowed text.
							if(uacc[i] == 1){
						
      out.print( com.galvetix.util.HtmlUtil.escape( noteList.getMessage("jsp.pbxadmin.web.PbxNotes.READONLY") ) );

							}else if(uacc[i] == 2){
						
      out.print( com.galvetix.util.HtmlUtil.escape( noteList.getMessage("jsp.pbxadmin.web.PbxNotes.READWRITE") ) );

							}else{
						
      out.print( com.galvetix.util.HtmlUtil.escape( noteList.getMessage("jsp.pbxadmin.web.PbxNotes.NOT_ALLOWED") ) );

							}
						
      out.write("\r\n                    ");
      out.write("</td>\r\n                ");
 } 
      out.write("\r\n                    ");
 // The delete cell is admin-only, matching the header cell added above.
 if( noteList.bAdmin ){ 
      out.write("\r\n                    ");
      out.write("<td style=\"text-align:center\">\r\n                        ");
      out.write("<a href=\"javascript:del('");
      // del receives the raw name escaped for the script string and posts it as the note field
      // with operation delete after confirmation.
      out.print( jsStringContent( namelist[i] ) );
      out.write("')\" >");
      out.write("<img border=0  src=\"common/images/icn_delete_16x16.png\" alt=\"");
      out.print( noteList.getMessage("jsp.pbxadmin.web.PbxNotes.DELETE") );
      out.write("\" title=\"");
      out.print( noteList.getMessage("jsp.pbxadmin.web.PbxNotes.DELETE") );
      out.write("\" >");
      out.write("</a>\r\n                    ");
      out.write("</td>\r\n                    ");
 } 
      out.write("\r\n                ");
      out.write("</tr>\r\n                ");
 } 
      out.write("\r\n            ");
      out.write("</tbody>\r\n        ");
      out.write("</table>\r\n    ");
 }else{ 
      out.write("\r\n        ");
      // No notes: the empty-list text is shown, and admins still get form f with the New button so
      // the first note can be created.
      out.write("<span style=\"white-space:nowrap;\">");
      out.print( noteList.getMessage("jsp.pbxadmin.web.PbxNotes.NO_NOTES") );
      out.write("</span>\r\n        ");
 if( noteList.bAdmin ){ 
      out.write("\r\n            ");
      out.write("<form name=\"f\" action=\"gate\" method=\"POST\">\r\n                ");
      out.write("<input type=hidden name=bean value=\"pbxadmin.web.PbxNoteList\" >\r\n                ");
      out.write("<input type=hidden name=operation value=\"new\" >\r\n                ");
      out.write("<input type=hidden name=note value=\"\" %>\r\n                ");
      out.write("<div class=\"space_a\">");
      out.write("</div>\r\n                ");
      out.write("<div class=\"vivid\">");
      out.write("<button type=\"button\" data-dojo-type=\"dijit/form/Button\" onClick=\"javascript:newnotes()\" class=\"button_s\">");
      out.print( noteList.getMessage("jsp.pbxadmin.web.PbxNotes.NEW") );
      out.write("</button>");
      out.write("</div>\r\n                ");
      out.write("<div class=\"space_a\">");
      out.write("</div>\r\n            ");
      out.write("</form>\r\n        ");
 }  
      out.write("\r\n    ");
 } 
      out.write("\r\n");
      // Form fpost carries only the bean name and is written in both branches, whether or not
      // notes exist.
      out.write("<form name=\"fpost\" action=\"gate\" method=\"post\">\r\n");
      out.write("<input type=\"hidden\" name=\"bean\" value=\"pbxadmin.web.PbxNoteList\" />\r\n");
      out.write("</form>\r\n");
      out.write("</div>\r\n");
      out.write("</body>\r\n");
      out.write("</html>\r\n");

    } catch (Throwable t) {
      // Switches back to the original writer so the buffer being cleared is the page's own.
      out = _jspx_out;
      // Clears only when the writer is buffered; anything auto-flush has already sent stays with
      // the client.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      // The throwable reaches the page context's error handling only when setup got far enough to
      // create a page context.
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Returns the page context to the factory on both normal and failed paths.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
