/*
 * Builds the whole IVR log page of the PBX admin tool as one HTML response. It writes a head with
 * no-cache headers, a Dojo loader setup and a client-side variables object filled from
 * PbxAdminBase, PbxBean and the session. It then writes side-menu categories chosen by admin,
 * tenant, SA and multi-tenant flags, and a tab menu picked by the current top-menu id. Last come a
 * date/start-time/max-count filter form and a table read line by line from the CSV file the
 * PbxIvrLog bean supplies. The request's bean is fetched again with Bean.getBean for each section
 * and cast to whichever type that section needs. Menu choices reach the later menu sections
 * through request attributes, so those attributes must be set before the sections that read them
 * run.
 */
package org.apache.jsp;

import com.galvetix.admintool.skin.SkinInfo;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.web.PbxIvrLog;
import com.galvetix.sipadmin.PbxBean;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.web.Provisioning;
import com.galvetix.str.StrEscape;
import com.galvetix.util.HtmlUtil;
import com.galvetix.util.IOUtil;
import com.galvetix.util.NetUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.web.Bean;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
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
 * Servlet for the IVR log page; all output is written by _jspService, and the only state kept
 * across requests is the static include list.
 */
public class PbxIvrLog_jsp
  extends HttpJspBase
{

  /**
   * Static list of seven page paths, shared by every instance and returned as-is by getIncludes.
   */
  private static Vector _jspx_includes;

  static {
    // Runs once when the class is loaded; the initial capacity of 7 matches the seven add calls
    // below.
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
   * Returns the shared static Vector itself rather than a copy, so any change a caller makes is
   * seen by every later caller.
   */
  public List getIncludes() {
    return _jspx_includes;
  }

  /**
   * Handles one request from start to finish: it sets up the page context, writes every section in
   * a fixed order, and ends in the catch/finally pair that hands errors to the page context and
   * always releases it.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      // The content type has to be set before getPageContext and before any write, otherwise the
      // header may already be committed; the charset label here is "UTF8", while the meta tag
      // below says "utf-8".
      response.setContentType("text/html;charset=UTF8");
      // Arguments mean no error page URL, a session is needed, an 8192-character buffer and
      // autoflush on; the buffer is what lets the catch block clear partial output when no flush
      // has happened yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      // The servlet context, config and session calls are made only for their effect; their return
      // values are discarded.
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      // Keeps a second reference to the writer so the catch block can clear its buffer even if out
      // is later replaced.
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
      out.write("\r\n");
      com.galvetix.pbxadmin.web.PbxIvrLog bean = null;
      // The request's bean is cast to PbxIvrLog; if it is some other type the ClassCastException
      // is caught at the bottom and passed to handlePageException, so no page body is sent.
      bean = (com.galvetix.pbxadmin.web.PbxIvrLog) com.galvetix.web.Bean.getBean(request, response);
      out.write("\r\n\r\n");
      out.write("    ");
      out.write("\r\n        ");
      out.write("\r\n        ");
      out.write("\r\n        ");
      out.write("\r\n\t\t");
      PbxAdminBase adminBean = null;
      // Same bean lookup again, cast to PbxAdminBase for the head section, so the request's bean
      // has to be castable to both PbxIvrLog and PbxAdminBase.
      adminBean = (PbxAdminBase) Bean.getBean(request, response);
      out.write("\r\n        ");
      out.write("<html");
      out.write(">\r\n        ");
      out.write("<head");
      out.write(">\r\n        ");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"");
      out.write(" />\r\n        ");
      out.write("<meta http-equiv=\"pragma\" content=\"no-cache\"");
      out.write(" />\r\n        ");
      out.write("<meta http-equiv=\"Cache-Control\" content=\"no-store,no-cache\"");
      out.write(" />\r\n        ");
      out.write("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\"");
      out.write(" />\r\n        ");
      out.write("<title");
      out.write(">");
      // The title text is PbxAdminBase.PN when showCopyRight() is true and PSN otherwise, followed
      // by the fixed suffix written next.
      out.print( adminBean.showCopyRight() ? com.galvetix.pbxadmin.PbxAdminBase.PN : com.galvetix.pbxadmin.PbxAdminBase.PSN );
      out.write(" Administration tool");
      out.write("</title");
      out.write(">\r\n        ");
      out.write("<link rel=\"shortcut icon\" href=\"common/images/pbx/favicon.ico");
      // rev_param is printed directly after each asset path with no escaping, so whatever it holds
      // must already be valid text for the end of a URL.
      out.print(com.galvetix.pbxadmin.PbxAdminBase.rev_param);
      out.write("\"");
      out.write(" />\r\n        ");
      out.write("<!-- [if gte IE 7]-->\r\n        ");
      out.write("<!--link href=\"common/css/pbx_ie7.css\" media=\"screen\" rel=\"stylesheet\" title=\"IE7 Exceptions\" type=\"text/css\" /-->\r\n        ");
      out.write("<!-- [endif]-->\r\n        ");
      out.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"common/js/dojo/dijit/themes/galvetix/galvetix.css");
      out.print(com.galvetix.pbxadmin.PbxAdminBase.rev_param);
      out.write("\"/>\r\n        ");
      out.write("<link type=\"text/css\" rel=\"stylesheet\" href=\"common/css/general.css");
      out.print(com.galvetix.pbxadmin.PbxAdminBase.rev_param);
      out.write("\"");
      out.write(" />\r\n\t\t");
      // The body (class set below) stays hidden by this rule until _showDocumentBody sets its
      // display to block once the client setup has finished.
      out.write("<style type=\"text/css\">\r\n\t\t\tbody.galvetix {\r\n\t\t\t\tdisplay:none;\r\n\t\t\t}\r\n\t\t");
      out.write("</style>\r\n\t\t");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n\t\t");
      out.write("<!--\r\n\t\t\tCACHE_BUST = ");
      // A null cache-bust value becomes the JavaScript literal false; any other value becomes a
      // double-quoted string escaped by escapeDq, and CACHE_BUST is then passed to
      // dojoConfig.cacheBust.
      out.print(com.galvetix.pbxadmin.PbxAdminBase.getCacheBust() == null ? "false" : "'" + com.galvetix.util.HtmlUtil.escapeDq(com.galvetix.pbxadmin.PbxAdminBase.getCacheBust()) + "'");
      // dojoConfig must be a global before the dojo script tag below loads, because the loader
      // reads it at startup; async loading is on and automatic parsing is off, so parsing is
      // started by hand in the ready handler further down.
      out.write(";\r\n\t\t\tdojoConfig = {\r\n\t\t\t\tbaseUrl:\"common/js/\",\r\n\t            async: true, \r\n\t            isDebug: false,         \r\n\t            parseOnLoad: false,\r\n\t            tlmSiblingOfDojo:false,\r\n           \t\tcacheBust: CACHE_BUST,\r\n\t            packages:[\r\n\t\t            { name: \"dojo\", location: \"dojo/dojo\" },\r\n\t\t            { name: \"dijit\", location: \"dojo/dijit\" },\r\n\t\t            { name: \"dojox\", location: \"dojo/dojox\" },\r\n\t\t            { name: \"util\", location: \"dojo/util\" },\r\n\t\t            { name: \"galvetix\", location: \"dojo/galvetix\" }\r\n\t\t        ]\r\n            };\r\n\t\t\tvar _cookie_suffix = \"");
      // The suffix is appended to the four cookie names used by setSaOpenPage, setTenantOpenPage,
      // setUserOpenPage and setExtensionOpenPage.
      out.print(adminBean.getCookieSuffix());
      out.write("\";\t\t\t\r\n        //-->\r\n\t    ");
      out.write("</script>\r\n\t\t");
      out.write("<script src='common/js/dojo/dojo/dojo");
      // dojoExt() supplies the part of the file name between "dojo" and ".js", which chooses which
      // build of the loader is fetched.
      out.print(com.galvetix.pbxadmin.PbxAdminBase.dojoExt() );
      out.write(".js'>");
      out.write("</script>\t\r\n        ");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
      // Switches off scroll-on-focus for every form widget and declares the globals shared by the
      // rest of the page; addOnBeforeDisplay only collects callbacks, which _onReadyTop runs
      // later. The body of _onReadyTop goes on through the Java blocks below until the write that
      // creates PbxContentPage.
      out.write("<!--\r\n\t\trequire(\r\n\t\t\t[\"dijit/form/_FormWidget\"],\r\n\t\t\tfunction( _FormWidget ){\r\n\t\t           \t\t_FormWidget.prototype.scrollOnFocus = false;\r\n\t\t\t}\r\n\t\t);\r\n\t\r\n\t\t_CONTENT_PAGE = null;\r\n\t\t_SIDEMENU_CATEGORIES = [];\r\n\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS = [];\r\n\t\tfunction addOnBeforeDisplay( func ){\r\n\t\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.push(func);\r\n\t\t}\r\n\r\n\t\tfunction _onReadyTop(PbxContentPage, DojoDeferred ){\r\n\t\t\tvar _wn;\r\n\t\t\t");
    // A null window name becomes JavaScript null; anything else is escaped for a double-quoted
    // string, the same null-or-quoted pattern used for most strings on this page.
    String windowName = adminBean.getWindowNameParam();
				
 if( windowName == null ){ 
      out.write("\r\n\t\t\t\t_wn = null;\r\n\t\t\t");
 }else{
		
								
      out.write("\r\n\t\t\t\t_wn = \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(windowName));
      out.write("\";\r\n\t\t\t");
 } 
      out.write("\r\n\t\t\t");

				// The user name is printed the same way: the literal null when absent, otherwise
				// an escaped quoted string.
				String user = adminBean.getUser();
				
      out.write("\r\n\t\t\tvar user = ");
      out.print( user == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(user) + "\"");
      out.write(";\r\n\r\n\t\t\t");

				// The return value is discarded here; the process tenant is read again and used
				// further down, where __prtenant is set.
				adminBean.getProcessTenant();
									
      // Opens the variables object that becomes the PbxContentPage constructor argument;
      // categories holds the same array that the menu code below fills with pushes, so items
      // pushed later are still seen when _onReadyTop finally runs.
      out.write("\r\n\r\n\t\t\tvar messages = {};\r\n\t\t\tvar variables = {\r\n\t\t\t\twindow__ : window,\r\n\t\t\t\t_wn : _wn,\r\n\t\t\t\tbeanname : \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(adminBean.getBeanName()));
      out.write("\",\r\n\t\t\t\tuser : user,\r\n\t\t\t\tcategories: _SIDEMENU_CATEGORIES,\r\n\t\t\t\tcacheBust : CACHE_BUST,\r\n\t\t\t\tmessages : messages,\r\n\t\t\t\tisGalvetix : ");
      // Prints a bare boolean computed by UserManager from PbxAdminBase.OCD; because it is not
      // quoted, the client receives true or false rather than a string.
      out.print(com.galvetix.pbx.common.UserManager.isGalvetix(com.galvetix.pbxadmin.PbxAdminBase.OCD) );
      out.write(",\r\n\t\t\t\tWST : ");
      // WST follows the null-or-quoted pattern; the object literal closes right after this entry,
      // and the keys added below are set one at a time on the same object.
      out.print( com.galvetix.pbxadmin.PbxAdminBase.WST == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(com.galvetix.pbxadmin.PbxAdminBase.WST) + "\"" );
      out.write("\r\n\t\t\t};\r\n\t\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

  // Chooses the PbxBean: the request's bean itself when it is a PbxBean; otherwise, when it is a
  // SipAdminBase and the static bPbx flag is set, the static SipAdminBase.pbxBean; in every other
  // case null.
  Bean _bean = Bean.getBean(request, response);
  PbxBean pbxBean = ( _bean instanceof PbxBean ) ? (PbxBean)_bean : null;

  if (pbxBean == null && _bean instanceof SipAdminBase) {
    SipAdminBase _tmpBean = (SipAdminBase) _bean;
    if (SipAdminBase.bPbx)
      pbxBean = SipAdminBase.pbxBean;
  }

  // With no PbxBean, nothing from here to the end of this block is written, so the tenant flags,
  // license values and these message entries are simply undefined on the client rather than false
  // or null.
  if (pbxBean != null) {
      out.write("\r\n\r\n");

	// Both values are looked up for the current request's bean and printed below with the
	// null-or-quoted pattern.
	String processTenant = pbxBean.getPbxProcessTenant(_bean);
	String sessionUser = pbxBean.getSessionUser(_bean);
				
      // These flags are printed as bare booleans, so they reach the script as real true/false
      // values.
      out.write("\r\nvariables[\"isMultiTenant\"] = ");
      out.print(pbxBean.isMT());
      out.write(";\r\nvariables[\"isTenantAdmin\"] = ");
      out.print(pbxBean.isTenantAdmin(_bean));
      out.write(";\r\nvariables[\"isTenant\"] = ");
      out.print(pbxBean.isTenant(_bean));
      out.write(";\r\nvariables[\"isPbxSA\"] = ");
      out.print(pbxBean.isSA(_bean));
      out.write(";\r\nvariables[\"processTenant\"] = ");
      out.print(processTenant == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(processTenant) + "\"");
      out.write(";\r\nvariables[\"sessionUser\"] = ");
      out.print(sessionUser == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(sessionUser) + "\"");
      out.write(";\r\n\r\n");
      out.write("\r\n\r\n");
      out.write("\r\n");
      // Each message entry is keyed by its message id and holds the localized text for this bean,
      // escaped so it can sit inside a double-quoted string.
      out.write("messages[\"jsp.pbxadmin.web.PbxFrame.LOADING\"] = \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.LOADING", _bean)));
      out.write("\";\r\n");
      out.write("messages[\"jsp.pbxadmin.web.PbxFrame.SELECT\"] = \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.SELECT", _bean)));
      out.write("\";\r\n");
      out.write("\r\n\r\n");

	// Reads the license and product values into locals once, then prints them below; ints, longs
	// and booleans are written bare, while Strings are quoted or written as null.
	String PID                    = pbxBean.getUserManagerPID();
	boolean EVAL_VERSION          = pbxBean.isUserManagerEvalVersion();
	boolean TEMP_LICENSE          = pbxBean.isUserManagerTempLicense();
	boolean UNBOUND               = pbxBean.isUserManagerUnbound();
	String MAX_CONCURRENT_USERS   = pbxBean.getUserManagerMaxConcurrentUsers();
	int MAX_USERS                 = pbxBean.getUserManagerMaxUsers();
	int G729_LIMIT                = pbxBean.getUserManagerG729Limit();
	int MAX_PBX_AGENTS            = pbxBean.getUserManagerMaxPbxAgents(); 
	boolean SAXA                  = pbxBean.isUserManagerSaxa();
	boolean ENABLED_MULTILINE     = pbxBean.isUserManagerEnabledMultiline();
	boolean PAL_ENABLED           = pbxBean.isUserManagerPALEnabled();
	boolean HAS_EXPIRE_DATE       = pbxBean.hasUserManagerExpireDate();
	long DAYS_LEFT                = pbxBean.getUserManagerDaysLeft();
	String   PN                   = pbxBean.getPbxAdminBasePN();
	String   VER                  = pbxBean.getPbxAdminBaseVER();
	boolean  ARS_TYPE_B           = pbxBean.getUserManagerARS_TYPE_B();
	boolean  ARS_TYPE_C           = pbxBean.getUserManagerARS_TYPE_C();
	boolean  ARS_TYPE_D           = pbxBean.getUserManagerARS_TYPE_D();
	boolean  JSCRIPT           	  = pbxBean.isUserManagerJSCRIPT();			
	String   CRT                  = pbxBean.getPbxAdminBaseCRT();
	String   MODEL_NAME           = pbxBean.getUserManagerModelName();
	boolean show_copyright  = pbxBean.showCopyRight(_bean);
	boolean show_wiki       = pbxBean.showWiki(_bean);
	String WST                    = pbxBean.getPbxAdminBaseWST();

	boolean WEBRTC = pbxBean.getUserManagerWEBRTC();
	
	// The session skin is stored under the key "^^^SKIN" and is null when none is set; a value
	// stored under that key that is not a SkinInfo would cause a ClassCastException here.
	SkinInfo skin = (SkinInfo)_bean.getSessionValue( "^^^SKIN" );
	String logopath = null;
	
	// A custom logo path is set only for the case that isGalvetix checks, and only for non-SA users
	// or when the option code contains "H1". The session skin takes precedence over the logo.path
	// property.
	if( pbxBean.isGalvetix(_bean)  ){
		// For example, an SA user whose option code is "ABH1" gets a logo path because indexOf
		// returns 2, while an SA user whose option code has no "H1" keeps logopath null.
		if( false == pbxBean.isSA(_bean) 
				|| pbxBean.getOptionCode().indexOf("H1") >= 0 ){
			
			// With no skin in the session, the path comes from the logo.path property of the
			// current user's config and may still be null when that property is missing.
			logopath = skin == null ? pbxBean.getCurrentUserConfigProp().getProperty("logo.path") : skin.logo_path;
		}
	}
	
				
      out.write("\r\n");
      out.write("messages[\"jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS\"] = \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS", _bean)));
      out.write("\";\r\n");
      out.write("messages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE\"] = \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE", _bean)));
      out.write("\";\r\n");
      out.write("messages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI\"] = \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI", _bean)));
      out.write("\";\r\n");
      out.write("messages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX\"] = \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX", _bean)));
      out.write("\";\r\n");
      out.write("messages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX\"] = \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX", _bean)));
      out.write("\";\r\n");
      out.write("messages[\"jsp.pbxadmin.web.PbxFrame.LOGOUT\"] = \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.LOGOUT", _bean)));
      out.write("\";\r\n");
      out.write("\r\n");
      out.write("messages[\"jsp.pbxadmin.web.PbxFrame.CLOSE\"] = \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.CLOSE", _bean)));
      out.write("\";\t\t\t\r\n");
      out.write("messages[\"jsp.pbxadmin.web.PbxFrame.BUY\"] = \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.BUY", _bean)));
      out.write("\";\t\t\t\r\n");
      // Each license or product value is written under a key named after the accessor or field it
      // was read from, so client code looks values up by those literal names.
      out.write("variables[\"PbxAdminBase.PN\"] = ");
      out.print(PN == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(PN) + "\"");
      out.write(";\r\n");
      out.write("variables[\"UserManager.getPID()\"] = ");
      out.print(PID == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(PID) + "\"");
      out.write(";\r\n");
      out.write("variables[\"UserManager.isEvalVersion()\"] = ");
      out.print(EVAL_VERSION);
      out.write(";\r\n");
      out.write("variables[\"PbxAdminBase.VER\"] = ");
      out.print(VER == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(VER) + "\"");
      out.write(";\r\n");
      out.write("variables[\"UserManager.isTempLicense()\"] = ");
      out.print(TEMP_LICENSE);
      out.write(";\r\n");
      out.write("variables[\"UserManager.isUnbound()\"] = ");
      out.print(UNBOUND);
      out.write(";\r\n");
      // The maximum concurrent users comes from a String accessor and is quoted, whereas the
      // maximum user count just below is an int and is printed as a number.
      out.write("variables[\"UserManager.getMaxConcurrentUsers()\"] = ");
      out.print(MAX_CONCURRENT_USERS == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(MAX_CONCURRENT_USERS) + "\"");
      out.write(";\r\n");
      out.write("variables[\"UserManager.getMaxUsers()\"] = ");
      out.print(MAX_USERS);
      out.write(";\r\n");
      out.write("variables[\"UserManager.getG729Limit()\"] = ");
      out.print(G729_LIMIT);
      out.write(";\r\n");
      out.write("variables[\"UserManager.getMaxPbxAgents()\"] = ");
      out.print(MAX_PBX_AGENTS);
      out.write(";\r\n");
      out.write("variables[\"UserManager.isSaxa()\"] = ");
      out.print(SAXA);
      out.write(";\r\n");
      out.write("variables[\"UserManager.isEnabledMultiline()\"] = ");
      out.print(ENABLED_MULTILINE);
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
      out.print(PAL_ENABLED);
      out.write(";\r\n");
      out.write("variables[\"UserManager.JSCRIPT\"] = ");
      out.print(JSCRIPT);
      out.write(";\r\n");
      out.write("variables[\"UserManager.hasExpireDate()\"] = ");
      out.print(HAS_EXPIRE_DATE);
      out.write(";\r\n");
      // Printed as a bare long, so the client gets a number of days, for example 30, not a string.
      out.write("variables[\"UserManager.getDaysLeft()\"] = ");
      out.print(DAYS_LEFT);
      out.write(";\r\n");
      out.write("variables[\"UserManager.WEBRTC\"] = ");
      out.print(WEBRTC);
      out.write(";\r\n");
      // These four flags come from static SipAdminBase methods, so they are the same for every
      // user and tenant.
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
      out.print(CRT == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(CRT) + "\"");
      out.write(";\r\n");
      out.write("variables[\"PbxAdminBase.getUserManagerModelName()\"] = ");
      out.print(MODEL_NAME == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(MODEL_NAME) + "\"");
      out.write(";\r\n");
      out.write("variables[\"showCopyRight()\"] = ");
      out.print(show_copyright);
      out.write(";\r\n");
      out.write("variables[\"showWiki()\"] = ");
      out.print(show_wiki);
      out.write(";\r\n");
      out.write("variables[\"PbxAdminBase.WST\"] = ");
      out.print(WST == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(WST) + "\"");
      out.write(";\r\n");
      // Carries the logo path chosen above; it is null unless the skin or logo.path rule supplied
      // one.
      out.write("variables[\"logopath\"] =  ");
      out.print(logopath == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(logopath) + "\"");
      out.write(";\r\n");
      // The status bar flag is always written as false; the rest of this line is a JavaScript
      // comment and has no effect.
      out.write("variables[\"show_statusbar\"] = false;// variables[\"isPbxSA\"] || variables[\"isTenantAdmin\"];\r\n");
      out.write("\r\n");

}

      out.write("\r\n\r\n\t\t\t");
    // _prtenant and _pruser are added only when non-null, so when no process tenant or user is set
    // the keys are missing rather than null.
    String __prtenant = adminBean.getProcessTenant();
    		
 if( null != __prtenant  ){ 
      out.write("\r\n\t\t\tvariables._prtenant = \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(__prtenant));
      out.write("\";\r\n\t\t\t");

		}    	    
		
      out.write("\r\n\t\t\t");
    String __pruser = adminBean.getProcessUser();
    		
 if( null != __pruser  ){ 
      out.write("\r\n\t\t\tvariables._pruser = \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(__pruser));
      out.write("\";\r\n\t\t\t");

		}    	    
		
      // Builds the content page from variables, then calls each registered before-display callback
      // with the Deferred class and keeps the return values that are truthy. The less-than sign of
      // each loop test is written at the start of the next write.
      out.write("\r\n\t\t\t\r\n\t\t\t_CONTENT_PAGE = new PbxContentPage(variables);\r\n\r\n\t\t\tvar funclen = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.length;\r\n\t\t\tvar deferreds = [];\r\n\t\t\tfor( var i = 0; i ");
      // Shows the body at once when no callback returned a deferred; otherwise it waits for all of
      // them. For example, with three callbacks of which two return deferreds, remain starts at 2
      // and _showDocumentBody runs when the second one resolves.
      out.write("< funclen; i++ ){\r\n\t\t\t\tvar deferred = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS[i](DojoDeferred);\r\n\t\t\t\tif( deferred ){\r\n\t\t\t\t\tdeferreds.push( deferred );\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\tvar deferredCount = deferreds.length;\r\n\r\n\t\t\tif( deferredCount == 0 ){\r\n\t\t\t\t_showDocumentBody();\r\n\t\t\t}\r\n\t\t\telse{\r\n\t\t\t\tvar remain = deferredCount;\r\n\t\t\t\tfor( var i = 0; i ");
      // _showDocumentBody waits for dojo/ready, calls onShowDocumentBody and only then unhides the
      // body. The main require loads the widget modules first; with PARSE_ON_LOAD true the parser
      // runs and always() calls _onReadyTop whether parsing succeeds or fails.
      out.write("< deferredCount; i++ ){\r\n\t\t\t\t\tdeferreds[i].then(\r\n\t\t\t\t\t\tfunction( _ ){\r\n\t\t\t\t\t\t\tremain--;\r\n\t\t\t\t\t\t\tif( remain === 0 ){\r\n\t\t\t\t\t\t\t\t_showDocumentBody();\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t}\r\n\r\n\r\n\t\t}\r\n\r\n\r\n\t\tfunction _showDocumentBody(){\r\n\t\t\trequire( [\"dojo/ready\"],\r\n\t\t\t\tfunction( Ready ){\r\n\t\t\t\t\tReady(\r\n\t\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\t\t_CONTENT_PAGE.onShowDocumentBody();\r\n\t\t\t\t\t\t\tdocument.body.style.display =\"block\";\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t}\r\n\r\n\r\n\t\tPARSE_ON_LOAD =true;\r\n\t\tDOJO_COOKIE = null;\r\n        require( [\"dojo/Deferred\",\"dojo/cookie\", \"dojo/parser\",\"dojo/ready\", \"PbxAdmin/PbxContentPage\", \"dojo/domReady!\",\"dijit/form/Form\", \"dijit/form/TextBox\", \"dijit/form/CheckBox\",\"dijit/form/Select\",\"dijit/form/MultiSelect\", \"dijit/form/SimpleTextarea\",\"dijit/form/RadioButton\"],\r\n\t\t\tfunction( DojoDeferred, DojoCookie, Parser, Ready,  PbxContentPage, domReady ){\r\n\t\t\t\tDOJO_COOKIE = DojoCookie;\r\n\r\n\t\t\t\tReady(\r\n\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\tif( PARSE_ON_LOAD === true ){\r\n\t\t\t\t\t\t\tParser.parse().always( function(){ _onReadyTop(PbxContentPage, DojoDeferred); } );\r\n");
      // The global helpers pass straight through to _CONTENT_PAGE, so they only work after
      // _onReadyTop has created it. go_u joins the user into the query exactly as given, and trim
      // strips only space characters from each end, not tabs or newlines.
      out.write("\t\t\t\t\t\t}\r\n\t\t\t\t\t\telse{\r\n\t\t\t\t\t\t\t_onReadyTop(PbxContentPage, DojoDeferred );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t\t\t);\r\n\r\n\r\n\r\n\t\t\t}\r\n        );\r\n\t\t\r\n\t\t\r\n\r\n        function go( s, openTarget  ){\r\n\t\t\t\t_CONTENT_PAGE.go( s, openTarget );\r\n        }\r\n\t\t\r\n        function go_u( s, user ){\r\n\t\t\tvar url = \"bean=\" + s  + \"&etype=user&user=\" + user;\r\n\t\t\t_CONTENT_PAGE.go( url, \"_self\");\r\n        }\r\n\r\n\t\tfunction submitForm(f){\r\n\t\t\t_CONTENT_PAGE.submitForm(f);\r\n\t\t}\r\n\t\t\r\n\t\tfunction windowOpen( url, name, features ){\r\n\t\t\t_CONTENT_PAGE.windowOpen( url, name, features );\r\n\t\t}\r\n\r\n\t\tfunction toGateUrl( queryOrGateUrl ){\r\n\t\t\treturn _CONTENT_PAGE.toGateUrl( queryOrGateUrl );\r\n\t\t}\r\n\r\n\t\tfunction addCommonParamsToString( s ){\r\n\t\t\treturn _CONTENT_PAGE.addCommonParamsToString( s );\r\n\t\t}\r\n\t\t\r\n\t\tfunction setCommonParamsToMap( oMap ){\r\n\t\t\t_CONTENT_PAGE.setCommonParamsToMap( oMap );\r\n\t\t}\r\n\r\n\r\n\tfunction trim(s) {\r\n\t\t\twhile (s.substring(0,1) == ' ') {\r\n\t\t\t\ts = s.substring(1,s.length);\r\n\t\t\t}\r\n\t\t\twhile (s.substring(s.length-1,s.length) == ' ') {\r\n\t\t\t\ts = s.substring(0,s.length-1);\r\n");
      // Each setter writes a 90-day cookie whose name is a fixed prefix plus _cookie_suffix;
      // DOJO_COOKIE is assigned only inside the require callback, so calling these setters before
      // that callback has run fails.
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
      // Bean for the top-menu section; getMenu(1) is the current top-menu id that decides which
      // item is selected, and the value of getMenu(2) is not used here.
      PbxAdminBase topMenuBean = null;
      topMenuBean = (PbxAdminBase) Bean.getBean(request, response);
      String _objPbxTopMenu1 = topMenuBean.getMenu(1);
      topMenuBean.getMenu(2);
      String _strPbxTopMenuUser   = topMenuBean.getUser();
      String _strPbxTopMenuTenant = topMenuBean.getProcessTenant();
      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // webphone shows an alert when no RTCPeerConnection variant exists but goes on anyway; it
      // asks the gate whether the web phone can be used and opens a popup only when the reply text
      // is exactly "true", while any other reply or a request error opens the web phone settings
      // page.
      out.write("<!--    \r\n\r\n\tfunction webphone(){\r\n\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n\t        // WebRTC enabled\r\n\t    }else{\r\n\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n\t    }\t\r\n\t\trequire(\r\n\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\t\tfunction( Registry, XHR ){\r\n\t\t\t\t\tvar query = 'bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=");
      // Ends the single-quoted query literal and appends a double-quoted escaped user, so for user
      // u100 the script reads 'bean=...&user=' + "u100"; String.valueOf writes a null user as the
      // text null.
      out.print("' + \"" + HtmlUtil.escapeDq(String.valueOf(_strPbxTopMenuUser)));
      out.write("\";\r\n\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n\t\t\t\t\t).then(\r\n\t\t\t\t\t\tfunction( ret ){\r\n\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n\t\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', \"");
      out.print(HtmlUtil.escapeDq(String.valueOf(_strPbxTopMenuUser)));
      out.write("\" );\t\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t,\r\n\t\t\t\t\t\tfunction(err){\r\n\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', \"");
      out.print(HtmlUtil.escapeDq(String.valueOf(_strPbxTopMenuUser)));
      // addSidemenuCategoryItem uses link as the menu id when no id is given and pushes the item
      // onto the given array, so items appear in the order they are added.
      out.write("\" );\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t);\r\n\t}\r\n\r\n\r\n\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n\t\tif( !menuId ){\r\n\t\t\tmenuId = link;\r\n\t\t}\r\n\t\tvar item ={\r\n\t\t\tmenu_id : menuId,\r\n\t\t\tcontent : content,\r\n\t\t\tlink : link,\r\n\t\t\tselected : selected\r\n\t\t};\r\n\t\tar.push( item );\r\n\t}\r\n\t\r\n\t\t\r\n\t");

	// The usermenu.* and menu.* properties control which items non-admin users see: the default
	// "0" shows an item, and any other value hides it unless bAdmin is true.
	Properties pbxProp = PbxAdminBase.getPbxProperties();

	// A known user gets a user category with items; with no user, the else branch further down may
	// add an empty user category.
	if( _strPbxTopMenuUser != null ){
		
      out.write("\r\n\t\t var itemsUser = [];\r\n\t\t");
 if( topMenuBean.hasUserMenu() ){ 
             // The user and tenant are URL-encoded as UTF-8; when there is no tenant the _prtenant
             // part is an empty string, so the query is just "&user=" plus the encoded user.
             String _strPbxTopMenuEUser =  NetUtil.encodeURLParam(_strPbxTopMenuUser, "UTF-8");
	   	     String _strPbxTopMenuEtenant;
	   	     if ( _strPbxTopMenuTenant == null ) {
	   	    	_strPbxTopMenuEtenant = "";
	   	     } else {
	   	        _strPbxTopMenuEtenant =  "&"+"_prtenant=" + NetUtil.encodeURLParam( _strPbxTopMenuTenant, "UTF-8");
	   	     }
			 String _strPbxTopMenuUserQuery = "&user=" + _strPbxTopMenuEUser + _strPbxTopMenuEtenant;
		     
			
      out.write("\r\n\t\t\t\tvar t_tenantUserQuery = \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(_strPbxTopMenuUserQuery));
      out.write("\";\r\n\t\t\t\t");
 // For example, a non-admin with usermenu.user=1 does not get this item, whereas an admin always
 // does; the selected flag is true only when the top-menu id is pbx_user_info.
 if( topMenuBean.bAdmin || "0".equals(pbxProp.getProperty("usermenu.user","0")) ){ 
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(topMenuBean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_USER")));
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
      out.print("pbx_user_info".equals(_objPbxTopMenu1));
      out.write(");\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( topMenuBean.bAdmin || "0".equals(pbxProp.getProperty("usermenu.phones","0")) ){  
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(topMenuBean.getMessage("jsp.pbxadmin.web.PbxPhones.TITLE")));
      out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
      out.print("pbx_user_phone".equals(_objPbxTopMenu1));
      out.write(");\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( topMenuBean.bAdmin || "0".equals(pbxProp.getProperty("usermenu.inbound","0")) ){  
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(topMenuBean.getMessage("jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND")));
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
      out.print("pbx_user_inbound".equals(_objPbxTopMenu1));
      out.write(");\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( topMenuBean.bAdmin || "0".equals(pbxProp.getProperty("usermenu.voicemail","0")) ){  
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(topMenuBean.getMessage("jsp.pbxadmin.web.PbxMessages.TITLE")));
      out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
      out.print("pbx_user_voicemail".equals(_objPbxTopMenu1));
      out.write(");\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 // Inside this branch bAdmin is false, so the inner test comes down to the usermenu.callstatus
 // property alone.
 if( false == topMenuBean.bAdmin ){ 
      out.write("\r\n\t\t\t\t\t");
 if( topMenuBean.bAdmin || "0".equals(pbxProp.getProperty("usermenu.callstatus","0")) ){   
      out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(topMenuBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")));
      out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
      out.print("pbx_user_callstatus".equals(_objPbxTopMenu1));
      out.write(");\r\n\t\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( topMenuBean.bAdmin || "0".equals(pbxProp.getProperty("usermenu.logs","0")) ){  
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(topMenuBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")));
      out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
      out.print("pbx_user_log".equals(_objPbxTopMenu1));
      out.write(");\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( false == topMenuBean.bAdmin ){ 
      out.write("\r\n\t\t\t\t\t");
 // Notes need both usermenu.notes and menu.notes to be "0", so setting either one to anything else
 // hides the item.
 if( topMenuBean.bAdmin || ( "0".equals(pbxProp.getProperty("usermenu.notes","0")) && "0".equals(pbxProp.getProperty("menu.notes","0")) ) ){  
      out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(topMenuBean.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")));
      out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
      out.print("pbx_note".equals(_objPbxTopMenu1));
      out.write(" );\r\n\t\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( topMenuBean.bAdmin  || "0".equals(pbxProp.getProperty("usermenu.account","0")) ){  
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(topMenuBean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")));
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
      out.print("pbx_user_account".equals(_objPbxTopMenu1));
      out.write(" );\t\t\t\t\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 // The encoded user is compared with the session user; the web phone item is added only when they
 // are equal, the session's UserManager allows tnt_webphone, WSS is enabled, and, on the client,
 // the page was loaded over https.
 if( _strPbxTopMenuEUser.equals(topMenuBean.getSessionUser()) ){ 
			  			UserManager _umTopMenu = topMenuBean.getSessionUserManager();
			  			if ( _umTopMenu  != null && _umTopMenu.tnt_webphone &&  SipAdminBase.isWssEnabled() ){
			  		
      out.write("\r\n\t\t\t\t\tif( location.protocol == \"https:\" ){\r\n\t\t\t\t\t\taddSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n\t\t\t\t\t}\t\r\n\t\t\t\t");
 }} 
      out.write("\r\n\t\t\t\t");
  }else{ // END if( topMenuBean.hasUserMenu() ) 
			
      out.write("\r\n\t\t\t\t");
 // Without a user menu, the account item only runs refreshPage() instead of opening a bean page,
 // and it follows the same admin-or-property rule.
 if( topMenuBean.bAdmin || "0".equals(pbxProp.getProperty("usermenu.account","0")) ){  
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(topMenuBean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")));
      out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
      out.print("pbx_user_account".equals(_objPbxTopMenu1));
      out.write(");\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t");
 } 
      // The category is pushed while the script is being parsed, which is before _onReadyTop
      // builds PbxContentPage, so it is part of variables.categories by then.
      out.write("\r\n\t\t\tvar userCategory_PbxTop = {};\r\n\t\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\t\tuserCategory_PbxTop.title = \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(topMenuBean.getMessage("jsp.pbxadmin.web.PbxFrame.USER")));
      out.write("\";\r\n\t\t\tuserCategory_PbxTop.items = itemsUser;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
	
	} 
	else {
		// With no user, an empty user category is still added when multi-tenancy is off or the
		// bean is in tenant mode; otherwise no user category exists.
		if( UserManager.TNT == false || topMenuBean.isTenant() ){
				
      out.write(" \r\n\t\tvar userCategory_PbxTop = {};\r\n\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\tuserCategory_PbxTop.title = \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(topMenuBean.getMessage("jsp.pbxadmin.web.PbxFrame.USER")));
      out.write("\";\r\n\t\tuserCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
		}
	 } 
      out.write("\r\n\t\r\n\t\r\n\t\r\n\t\r\n\t");
      out.write("\r\n\r\n\t\r\n\t");
// The tenant category is built only for an admin working inside a tenant while multi-tenancy is
// on; every tenant item gets the encoded &_prtenant= query.
if( topMenuBean.bAdmin && topMenuBean.isTenant() && UserManager.TNT ){ 
	   	     String _strPbxTopMenuEtenant =  NetUtil.encodeURLParam(_strPbxTopMenuTenant, "UTF-8");
			 String _strPbxTopMenuTenantQuery  = "&_prtenant=" + _strPbxTopMenuEtenant;
			 
			 if( topMenuBean.isSA() ){
			 	}
			 
      out.write("\r\n\t\t\tvar t_tenantQuery = \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(_strPbxTopMenuTenantQuery));
      out.write("\";\r\n\t\t\tvar itemsTenant = [];\r\n     \t\taddSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(topMenuBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE")));
      out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", ");
      out.print("pbx_extension".equals(_objPbxTopMenu1));
      out.write(");\r\n\t\t\t");
 // The DID route item is shown to SA, or to others when menu.did is "0" (its default); prompts,
 // call status and admin log follow with no condition.
 if( topMenuBean.isSA() || "0".equals(pbxProp.getProperty("menu.did","0")) ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(topMenuBean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE")));
      out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", ");
      out.print("pbx_did".equals(_objPbxTopMenu1));
      out.write(");\r\n\t\t\t");
 } 
      out.write("\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(topMenuBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE")));
      out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", ");
      out.print("pbx_prompt".equals(_objPbxTopMenu1));
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(topMenuBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")));
      out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", ");
      out.print("pbx_admin_callstatus".equals(_objPbxTopMenu1));
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(topMenuBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")));
      out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", ");
      out.print("pbx_admin_log".equals(_objPbxTopMenu1));
      out.write(");\r\n\t\t\t");
 if( topMenuBean.isSA() || "0".equals(pbxProp.getProperty("menu.notes","0")) ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(topMenuBean.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")));
      out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", ");
      out.print("pbx_note".equals(_objPbxTopMenu1));
      out.write(");\r\n\t\t\t");
 } 
      out.write("\r\n\t\t\t");
 // Tenant options are added only for SA, with no property override.
 if( topMenuBean.isSA() ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(topMenuBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE")));
      out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", ");
      out.print("pbx_tenant_options".equals(_objPbxTopMenu1));
      out.write(");\r\n\t\t\t");
 } 
      out.write("\r\n\t\t\t\r\n\t\t\tvar tenantCategory_PbxTop = {};\r\n\t\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\t\ttenantCategory_PbxTop.title = \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(topMenuBean.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")));
      out.write("\";\r\n\t\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\t\ttenantCategory_PbxTop.items = itemsTenant;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t");

	} else {
		// A multi-tenant admin who is not inside a tenant gets an empty tenant category, so the
		// category still appears with no items.
		if( UserManager.TNT && topMenuBean.bAdmin ){
			
      out.write("\r\n\t\tvar tenantCategory_PbxTop = {};\r\n\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\ttenantCategory_PbxTop.title = \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(topMenuBean.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")));
      out.write("\";\r\n\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\ttenantCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t");

		}	 
	 } 
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\t\r\n\t\r\n\t");
// Single-tenant admin path: the attributes are set first and then read back right away by the PBX
// menu section, which uses "sa_single" to pick its item set.
if( topMenuBean.bAdmin && !UserManager.TNT ){ 
      out.write("\r\n\t\t\t");
request.setAttribute("_jsp_topmenu", _objPbxTopMenu1);
				request.setAttribute("_jsp_t_user", _strPbxTopMenuUser);
				request.setAttribute("_jsp_t_tenant", _strPbxTopMenuTenant);
				request.setAttribute("_jsp_pbx_bean", topMenuBean);
				request.setAttribute("_jsp_pbx_menu","sa_single");

      out.write("\t\t\r\n\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

	// Reads back the menu attributes; a null tenant becomes "" so that length() can be used
	// safely. The PbxBean is the top-menu bean taken from the attribute, so that bean must also be
	// a PbxBean.
	String _objPbxMenuMenu = (String)request.getAttribute("_jsp_pbx_menu");
	com.galvetix.web.Bean _objPbxMenuBean = com.galvetix.web.Bean.getBean(request, response);
	String _HashPbxMenuTopMenu = (String)request.getAttribute("_jsp_topmenu");
	
	String _HashPbxMenuTenant = (String)request.getAttribute("_jsp_t_tenant");
	if( _HashPbxMenuTenant == null ){ _HashPbxMenuTenant = ""; }
	
	com.galvetix.sipadmin.PbxBean _PbxMenuPbxBean = (com.galvetix.sipadmin.PbxBean)request.getAttribute("_jsp_pbx_bean");
	Properties _propPbxPbxProp = _PbxMenuPbxBean.getPbxProp();

      out.write("\r\n\r\n        ");
 // Chooses between the single-tenant item set and the multi-tenant one from the menu attribute; on
 // this path the value set just above is always "sa_single".
 if( "sa_single".equals(_objPbxMenuMenu) ){ 
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print(HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", _objPbxMenuBean)));
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
      out.print(HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
      out.print("pbx_extension".equals(_HashPbxMenuTopMenu));
      out.write(" );\r\n\t\t\t\t");
 // menu.prompt defaults to "1", unlike menu.did, so for a non-SA user the prompts item is hidden
 // unless the property is set to "0"; menu.ars below works the same way.
 if( _PbxMenuPbxBean.isSA(_objPbxMenuBean) || "0".equals(_propPbxPbxProp.getProperty("menu.prompt","1")) ){ 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
      out.print(HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
      out.print("pbx_prompt".equals(_HashPbxMenuTopMenu));
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( _PbxMenuPbxBean.isSA(_objPbxMenuBean) || "0".equals(_propPbxPbxProp.getProperty("menu.ars","1")) ){ 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print(HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print("pbx_ars".equals(_HashPbxMenuTopMenu));
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( _PbxMenuPbxBean.isSA(_objPbxMenuBean) || "0".equals(_propPbxPbxProp.getProperty("menu.did","0")) ){ 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
      out.print(HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
      out.print("pbx_did".equals(_HashPbxMenuTopMenu));
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
      out.print(HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
      out.print("pbx_admin_callstatus".equals(_HashPbxMenuTopMenu));
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
      out.print(HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
      out.print("pbx_admin_log".equals(_HashPbxMenuTopMenu));
      out.write(" );\r\n\t\t\t\t");
 if( _PbxMenuPbxBean.isSA(_objPbxMenuBean) || "0".equals(_propPbxPbxProp.getProperty("menu.notes","0")) ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
      out.print(HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
      out.print("pbx_note".equals(_HashPbxMenuTopMenu));
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 // The IVR designer item needs IVR to be enabled and, for non-SA users, menu.ivr set to "0", since
 // its default is "1".
 if( _PbxMenuPbxBean.enabledIVR() ){ 
      out.write("\t\t\t\r\n\t\t\t\t\t");
   if( _PbxMenuPbxBean.isSA(_objPbxMenuBean) || "0".equals(_propPbxPbxProp.getProperty("menu.ivr","1")) ){ 
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print(HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print("pbx_ivr".equals(_HashPbxMenuTopMenu));
      out.write(" );\r\n\t\t\t\t\t");
   } 
      out.write("\t\t\t\r\n\t\t\t\t");
 } 
      out.write("\t\t\t\r\n\t\t\t\t");
 if( _PbxMenuPbxBean.isSA(_objPbxMenuBean) ){ 
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print(HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print("pbx_options".equals(_HashPbxMenuTopMenu));
      out.write(" );\r\n\t\t\t\t");
 } 
}else if( "sa_mt".equals(_objPbxMenuMenu)){ 
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print(HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", _objPbxMenuBean)));
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
      out.print("pbx_tenants".equals(_HashPbxMenuTopMenu));
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
      // Selected only on the prompts page with no tenant; for example, with tenant t1 set, the
      // item stays unselected while a tenant prompts page is shown.
      out.print("pbx_prompt".equals(_HashPbxMenuTopMenu) && _HashPbxMenuTenant.length() == 0);
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print("pbx_ars".equals(_HashPbxMenuTopMenu));
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
      out.print("pbx_note".equals(_HashPbxMenuTopMenu) && _HashPbxMenuTenant.length() == 0);
      out.write(");\r\n\t\t\t");
 if( _PbxMenuPbxBean.enabledIVR() ){ 
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print("pbx_ivr".equals(_HashPbxMenuTopMenu) );
      out.write(");\r\n\t\t\t");
 } 
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print("pbx_options".equals(_HashPbxMenuTopMenu));
      out.write(");\r\n\t");
} 
      out.write("\r\n\r\n");
      out.write("\r\n\t");
}//bAdmin
      out.write("\r\n");
// SA with multi-tenancy on: the same attributes are overwritten, with "sa_mt" as the menu type, so
// the PBX menu section below takes its multi-tenant branch.
if( topMenuBean.isSA() && UserManager.TNT ){
      out.write("\r\n\t\t\t");
request.setAttribute("_jsp_topmenu", _objPbxTopMenu1);
				request.setAttribute("_jsp_t_user", _strPbxTopMenuUser);
				request.setAttribute("_jsp_t_tenant", _strPbxTopMenuTenant);
				request.setAttribute("_jsp_pbx_bean", topMenuBean);
				request.setAttribute("_jsp_pbx_menu","sa_mt");

      out.write("\t\t\r\n\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

	// Second copy of the PBX menu section; it reads the attributes that were just written, so here
	// the menu type is "sa_mt" and the single-tenant branch below is not reached.
	String _objPbxMenuMenu = (String)request.getAttribute("_jsp_pbx_menu");
	com.galvetix.web.Bean _objPbxMenuBean = com.galvetix.web.Bean.getBean(request, response);
	String _HashPbxMenuTopMenu = (String)request.getAttribute("_jsp_topmenu");
	
	String _HashPbxMenuTenant = (String)request.getAttribute("_jsp_t_tenant");
	if( _HashPbxMenuTenant == null ){ _HashPbxMenuTenant = ""; }
	
	com.galvetix.sipadmin.PbxBean _PbxMenuPbxBean = (com.galvetix.sipadmin.PbxBean)request.getAttribute("_jsp_pbx_bean");
	Properties _propPbxPbxProp = _PbxMenuPbxBean.getPbxProp();

      out.write("\r\n\r\n        ");
 if( "sa_single".equals(_objPbxMenuMenu) ){ 
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print(HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", _objPbxMenuBean)));
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
      out.print(HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
      out.print("pbx_extension".equals(_HashPbxMenuTopMenu));
      out.write(" );\r\n\t\t\t\t");
 if( _PbxMenuPbxBean.isSA(_objPbxMenuBean) || "0".equals(_propPbxPbxProp.getProperty("menu.prompt","1")) ){ 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
      out.print(HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
      out.print("pbx_prompt".equals(_HashPbxMenuTopMenu));
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( _PbxMenuPbxBean.isSA(_objPbxMenuBean) || "0".equals(_propPbxPbxProp.getProperty("menu.ars","1")) ){ 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print(HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print("pbx_ars".equals(_HashPbxMenuTopMenu));
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( _PbxMenuPbxBean.isSA(_objPbxMenuBean) || "0".equals(_propPbxPbxProp.getProperty("menu.did","0")) ){ 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
      out.print(HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
      out.print("pbx_did".equals(_HashPbxMenuTopMenu));
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
      out.print(HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
      out.print("pbx_admin_callstatus".equals(_HashPbxMenuTopMenu));
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
      out.print(HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
      out.print("pbx_admin_log".equals(_HashPbxMenuTopMenu));
      out.write(" );\r\n\t\t\t\t");
 if( _PbxMenuPbxBean.isSA(_objPbxMenuBean) || "0".equals(_propPbxPbxProp.getProperty("menu.notes","0")) ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
      out.print(HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
      out.print("pbx_note".equals(_HashPbxMenuTopMenu));
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( _PbxMenuPbxBean.enabledIVR() ){ 
      out.write("\t\t\t\r\n\t\t\t\t\t");
   if( _PbxMenuPbxBean.isSA(_objPbxMenuBean) || "0".equals(_propPbxPbxProp.getProperty("menu.ivr","1")) ){ 
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print(HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print("pbx_ivr".equals(_HashPbxMenuTopMenu));
      out.write(" );\r\n\t\t\t\t\t");
   } 
      out.write("\t\t\t\r\n\t\t\t\t");
 } 
      out.write("\t\t\t\r\n\t\t\t\t");
 if( _PbxMenuPbxBean.isSA(_objPbxMenuBean) ){ 
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print(HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print("pbx_options".equals(_HashPbxMenuTopMenu));
      out.write(" );\r\n\t\t\t\t");
 } 
}else if( "sa_mt".equals(_objPbxMenuMenu)){ 
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print(HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", _objPbxMenuBean)));
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
      out.print("pbx_tenants".equals(_HashPbxMenuTopMenu));
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
      // The same tenant-empty rule as the first copy: with _HashPbxMenuTenant "" and top menu
      // pbx_prompt, the system prompts item is selected.
      out.print("pbx_prompt".equals(_HashPbxMenuTopMenu) && _HashPbxMenuTenant.length() == 0);
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print("pbx_ars".equals(_HashPbxMenuTopMenu));
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
      out.print("pbx_note".equals(_HashPbxMenuTopMenu) && _HashPbxMenuTenant.length() == 0);
      out.write(");\r\n\t\t\t");
 if( _PbxMenuPbxBean.enabledIVR() ){ 
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print("pbx_ivr".equals(_HashPbxMenuTopMenu) );
      out.write(");\r\n\t\t\t");
 } 
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(_PbxMenuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", _objPbxMenuBean)));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print("pbx_options".equals(_HashPbxMenuTopMenu));
      out.write(");\r\n\t");
} 
      out.write("\r\n\r\n");
      out.write("\r\n\t");
}
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\r\n\t");
// The SIP menu section is written for SA, or for a single-tenant admin; its attributes fix the
// login kind to "sa" and the PBX login flag to "true", and the advanced flag is copied from
// UserManager.ADVANCED_SIPSV.
if( topMenuBean.isSA() || (topMenuBean.bAdmin && !UserManager.TNT) ){ 
      out.write("\r\n\t\t   ");
request.setAttribute("_jsp_sip_menu", _objPbxTopMenu1);
		request.setAttribute("_jsp_sip_login", "sa");
		request.setAttribute("_jsp_sip_pbx", "true");
		request.setAttribute("_jsp_sip_advanced", String.valueOf( UserManager.ADVANCED_SIPSV ));

      out.write(" \r\n\t\t   ");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

	// All SIP menu inputs come from request attributes; _jsp_sip_domain is not set anywhere on
	// this page, so it is read as null unless set earlier in the request.
	String 					_strSipTopMenuMenu = null;
	String	 				_strSipTopMenuLoginAs = null;
	String					_strSipTopMenuAdvanced = null;
	String					_strSipTopMenuPbxLogin = null;
	String            _strSipTopMenuPrDomain = null;
	com.galvetix.web.Bean      _beanSipTopMenu = null;
	com.galvetix.sipadmin.PbxBean _sipPbxBean = null;
	_strSipTopMenuMenu = (String)request.getAttribute("_jsp_sip_menu");
	_strSipTopMenuLoginAs = (String)request.getAttribute("_jsp_sip_login");
	_strSipTopMenuAdvanced = (String)request.getAttribute("_jsp_sip_advanced");
	_strSipTopMenuPbxLogin = (String)request.getAttribute("_jsp_sip_pbx");
	_strSipTopMenuPrDomain = (String)request.getAttribute("_jsp_sip_domain");
	_beanSipTopMenu = com.galvetix.web.Bean.getBean(request, response);
	_sipPbxBean = (com.galvetix.sipadmin.PbxBean)request.getAttribute("_jsp_pbx_bean");

	// The hide flags are 0 or 1; all three become 1 when a PbxBean is present and the current bean
	// is not SA, which hides the SIP server, system and maintenance categories.
	int hideSipvServer_ = 0;
	int hideSetting_ = 0;
	int hideMaintenance_ = 0;
	
	if( _sipPbxBean != null && ! _sipPbxBean.isSA(_beanSipTopMenu) ){
		hideSipvServer_ = 1;
		hideSetting_ = 1;
		hideMaintenance_ = 1;
	}

	
	// Only the login kind "domain" takes the domain-menu branch; with "sa" set above, this page
	// always takes the first branch.
	if( false == "domain".equals(_strSipTopMenuLoginAs) ){
		if( hideSipvServer_ == 0 ){
			
      out.write("\r\n\t\t\tvar itemsSipserver = [];\r\n\t\t\tvar mSipServer = {\r\n\t\t\t\tcategory_id : \"sipservermenu\",\r\n\t\t\t\ttitle : \"SIP SERVER\",\r\n\t\t\t\ttoggleable : false,\r\n\t\t\t\titems : itemsSipserver\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n\t\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
      out.print("sip_registered".equals(_strSipTopMenuMenu));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
      out.print("sip_sessions".equals(_strSipTopMenuMenu));
      out.write(");\r\n\t\r\n\t\t\t");
 if (SipAdminBase.isUseAuthDb()) { 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
      out.print("sip_users".equals(_strSipTopMenuMenu));
      out.write(");\r\n\t\t\t");
 } 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
      out.print("sip_dialplan".equals(_strSipTopMenuMenu));
      out.write(");\r\n\t\t\t\t\t   \r\n\t\t\t");
 // With the PBX login flag "true", as set above, Aliases appears only when the advanced attribute
 // is "true".
 if( false == "true".equals(_strSipTopMenuPbxLogin) || "true".equals( _strSipTopMenuAdvanced) ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
      out.print("sip_alias".equals(_strSipTopMenuMenu));
      out.write(");\r\n\t\t\t");
 } 
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
      out.print("sip_log".equals(_strSipTopMenuMenu));
      out.write(");\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
      out.print("sip_pn".equals(_strSipTopMenuMenu));
      out.write(" );\r\n\t\t\t");
 // Domains is added only when the PBX login flag is not "true"; since this page sets it to "true"
 // before reading it, the item is not written here.
 if( false == "true".equals(_strSipTopMenuPbxLogin) ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
      out.print("sip_domain".equals(_strSipTopMenuMenu));
      out.write(" );\r\n\t\t\t");
 } 
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
      out.print("sip_conf".equals(_strSipTopMenuMenu));
      out.write(");\r\n\t");
	
		}
      out.write("\r\n\t\t\r\n\t");
		// A PBX login gets system and maintenance categories that point to pbxadmin beans and are
		// filtered by the hide flags; the else branch builds sipadmin versions with no hide
		// checks.
		if( "true".equals(_strSipTopMenuPbxLogin) ){
			if( hideSetting_ == 0 ){
				
      out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
      out.print("status".equals(_strSipTopMenuMenu));
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
      out.print("blocklist".equals(_strSipTopMenuMenu));
      out.write(");\r\n\t\t\t\t");
 if (Provisioning.isEnable()) { 
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
      out.print("provisioning".equals(_strSipTopMenuMenu));
      out.write("); \r\n\t\t\t    ");
 } 
      out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
      out.print("openflow".equals(_strSipTopMenuMenu));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxAutoSync\",  \"Redundancy\", itemsSystemmenu, \"pbxadmin.web.PbxAutoSync@system\",  ");
      out.print("redundancy".equals(_strSipTopMenuMenu));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
      out.print("tools".equals(_strSipTopMenuMenu));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
      out.print("diagnostics".equals(_strSipTopMenuMenu));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
      out.print("sysadmin".equals(_strSipTopMenuMenu));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
      out.print("email".equals(_strSipTopMenuMenu));
      out.write(");\r\n\t\t\t\t\r\n\t\t");


			}
      out.write("\r\n\t\t");
		  if( hideMaintenance_ == 0 ){
		
      out.write("\t\t\t\t\t\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
      out.print("start_shutdown".equals(_strSipTopMenuMenu));
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
      out.print("software".equals(_strSipTopMenuMenu));
      // This item is in a JavaScript comment, but the selected flag is still printed into that
      // comment text and has no effect.
      out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
      out.print("m_settings".equals(_strSipTopMenuMenu));
      out.write(" ); \r\n\t\t\t");

			}
		  }else{
			
      out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerStatus\",  \"Status\", itemsSystemmenu, \"sipadmin.web.ServerStatus@system\",  ");
      out.print("status".equals(_strSipTopMenuMenu));
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
      out.print("sip_blocklist".equals(_strSipTopMenuMenu));
      out.write(");\r\n\t\t\t\t");
 if (Provisioning.isEnable()) { 
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
      out.print("provisioning".equals(_strSipTopMenuMenu));
      out.write("); \r\n\t\t\t    ");
 } 
      out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
      out.print("openflow".equals(_strSipTopMenuMenu));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SipAutoSync\",  \"Redundancy\", itemsSystemmenu, \"sipadmin.web.SipAutoSync@system\",  ");
      out.print("redundancy".equals(_strSipTopMenuMenu));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
      out.print("tools".equals(_strSipTopMenuMenu));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
      out.print("diagnostics".equals(_strSipTopMenuMenu));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
      out.print("sysadmin".equals(_strSipTopMenuMenu));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
      out.print("email".equals(_strSipTopMenuMenu));
      out.write(");\r\n");
      out.write("\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\t//open : false,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerInvoker\",  \"Start/Shutdown\", itemsMaintemenu, \"sipadmin.web.ServerInvoker@maintenance\",  ");
      out.print("start_shutdown".equals(_strSipTopMenuMenu));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Manage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"sipadmin.web.Manage&page=backup@maintenance\",  ");
      out.print("software".equals(_strSipTopMenuMenu));
      out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"sipadmin.web.SipSettings\",  \"Settings\", itemsMaintemenu, \"sipadmin.web.SipSettings@maintenance\",  ");
      out.print("m_settings".equals(_strSipTopMenuMenu));
      out.write(" );\r\n\t\t");
		
		  }
		
	} 
	else {
		// Domain branch: the bean is cast to SipAdminBase, and when it has a process domain its
		// encoded value is appended as &_prdomain= to the user and domain links.
		String _strSipTopMenuPrDomain_ = null;
		com.galvetix.sipadmin.SipAdminBase _physDomain_ = (com.galvetix.sipadmin.SipAdminBase)_beanSipTopMenu;    
		if( _physDomain_ != null ){	_strSipTopMenuPrDomain_ = _physDomain_.getProcessDomain(); }
		String _strSipTopMenuParamDomain;
		if (_strSipTopMenuPrDomain_ == null) {
			_strSipTopMenuParamDomain = "";
		} else {
			_strSipTopMenuParamDomain =  "&"+"_prdomain=" + NetUtil.encodeURLParam(_strSipTopMenuPrDomain_, "UTF-8");
		}

      out.write("\r\n\t\tvar itemsDomain = [];\r\n\t\tvar mDomain = {\r\n\t\t\tcategory_id : \"domainmenu\",\r\n\t\t\ttitle : \"Domain\",\r\n\t\t\t//\"toggleable\" : true,\r\n\t\t\t\"items\" : itemsDomain\r\n\t\t}\r\n\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
      out.print(_strSipTopMenuParamDomain);
      out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
      out.print("sip_users".equals(_strSipTopMenuMenu));
      out.write(");\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
      out.print(_strSipTopMenuParamDomain);
      out.write("\",  \"Domains\", itemsDomain, \"sipadmin.web.DomainEdit@domainmenu\",  ");
      out.print("sip_domain".equals(_strSipTopMenuMenu));
      out.write(");\r\n\t\t");
 if (Provisioning.isEnable()) { 
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsDomain, \"sipadmin.web.ProvisioningDevices@domainmenu\", ");
      out.print("provisioning".equals(_strSipTopMenuMenu));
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
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      out.write("<!--\r\n\r\naddOnBeforeDisplay(\r\n\r\nfunction(){\r\n");

	// Records the current bean name as the last-opened page: in the tenant cookie when
	// multi-tenancy is on, in the SA cookie otherwise; after that initPage runs, which is defined
	// later in the page.
	if( UserManager.TNT ){
		
      out.write("\t\t\r\n\t\t\tsetTenantOpenPage( '");
      out.print(bean.getBeanName() );
      out.write("' );\r\n");

	}else{
		
      out.write("\t\t\r\n\t\t\tsetSaOpenPage( '");
      out.print(bean.getBeanName() );
      out.write("' );\r\n");
}
      // ba writes the requested operation (before, after, submit or csv, from the buttons below)
      // into the fdate form's hidden field and submits that form through _CONTENT_PAGE.
      out.write("\t\r\n\tinitPage();\r\n}\r\n\r\n);\r\n\r\n\r\nfunction ba( s  ){\r\n\tdocument.fdate.operation.value = s;\r\n\tsubmitForm( document.fdate );\r\n}\r\n\t\r\n//-->\r\n");
      out.write("</script>\t\t\r\n");
      out.write("</head");
      out.write(">\r\n");
      out.write("<body");
      out.write(" class=\"galvetix\"");
      out.write(">\r\n");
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
 
    // Bean for the tab section; menu 1 chooses which tab set is built, and menu 2 is passed
    // unescaped as the id of the selected tab.
    PbxAdminBase _tabMenuAdminBean = (PbxAdminBase) Bean.getBean(request, response);
    String _objPbxTabMenu1 = _tabMenuAdminBean.getMenu(1);
    String _objPbxTabMenu2 = _tabMenuAdminBean.getMenu(2);


      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // Reassigns DojoDeferred and DOJO_COOKIE as globals once the require resolves, and starts
      // tabMenuData empty so that pages with no tab set pass an empty list.
      out.write("<!--\r\nDojoDeferred = null;\r\nDOJO_COOKIE = null;\r\nrequire( [\"dojo/Deferred\",\"dojo/cookie\"],\r\n\tfunction( Deferred, DojoCookie ){\r\n\t\tDojoDeferred = Deferred;\r\n\t\tDOJO_COOKIE = DojoCookie;\r\n\t}\r\n);\r\n\r\nvar tabMenuData = [];\r\n//-->\r\n");
      out.write("</script>\r\n\t\t");
 // Only one of these branches runs; an unmatched top-menu id leaves tabMenuData as the empty array
 // declared above.
 if( "pbx_options".equals(_objPbxTabMenu1) ){ 
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [\r\n\t\t\t\t\t\t[\r\n\t\t\t\t\t\t\t{name:\"");
 out.print(_tabMenuAdminBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_SETTINGS")); 
      out.write("\",id:\"general\",bean:\"pbxadmin.web.PbxOption\"},\r\n\t\t\t\t\t\t\t{name:\"");
 out.print(_tabMenuAdminBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_USER_ACCESS")); 
      out.write("\",id:\"useraccess\",bean:\"pbxadmin.web.PbxOption&page=1\"},\r\n\t\t\t\t\t\t\t{name:\"");
 out.print(_tabMenuAdminBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE")); 
      out.write("\",id:\"phonetype\",bean:\"pbxadmin.web.PbxPhoneTypeList\"}\r\n\t\t\t\t\t\t\t");
 if (Setting.ADVANCED) { 
      out.write("\r\n\t\t\t\t\t\t\t\t,{name:\"");
 out.print(_tabMenuAdminBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_EXCONFIG")); 
      out.write("\",id:\"exconfig\",bean:\"pbxadmin.web.PbxExConfig\"}\r\n\t\t\t\t\t\t\t");
 } 
      out.write("\r\n\r\n\r\n\t\t\t\t\t\t]\r\n\t\t\t\t];\r\n\t\t\t");
      out.write("</script>\r\n\r\n\r\n\t\t");
 }else if( "pbx_extension".equals(_objPbxTabMenu1) ) {
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
 out.print(_tabMenuAdminBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_USER")); 
      out.write("\",id:\"pbx_extension_user\",bean:\"pbxadmin.web.PbxUserList&etype=user\"},\r\n\t\t\t\t\t{name:\"");
 out.print(_tabMenuAdminBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_RINGGROUP")); 
      out.write("\",id:\"pbx_extension_ringgroup\",bean:\"pbxadmin.web.PbxUserList&etype=ringgroup\"},\r\n\t\t\t\t\t{name:\"");
 out.print(_tabMenuAdminBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONDITIONAL")); 
      out.write("\",id:\"pbx_extension_conditional\",bean:\"pbxadmin.web.PbxUserList&etype=conditional\"},\r\n\t\t\t\t\t{name:\"");
 out.print(_tabMenuAdminBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_IVR")); 
      out.write("\",id:\"pbx_extension_ivr\",bean:\"pbxadmin.web.PbxUserList&etype=ivr\"},\r\n\t\t\t\t\t{name:\"");
 out.print(_tabMenuAdminBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONFERENCE")); 
      out.write("\",id:\"pbx_extension_conference\",bean:\"pbxadmin.web.PbxUserList&etype=conference\"},\r\n\t\t\t\t\t{name:\"");
 out.print(_tabMenuAdminBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CALLBACK")); 
      out.write("\",id:\"pbx_extension_callback\",bean:\"pbxadmin.web.PbxUserList&etype=callback\"}\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
 } else if( "redundancy".equals(_objPbxTabMenu1) ){ 
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"Auto Sync\",id:\"autosync\",bean:\"pbxadmin.web.PbxAutoSync\"},\r\n\t\t\t\t{name:\"Mirroring\",id:\"sip_mirroring\",bean:\"sipadmin.web.Redundancy\"},\r\n\t\t\t\t{name:\"Heartbeat\",id:\"sip_heartbeat\",bean:\"sipadmin.web.Heartbeat\"}\r\n\t\t\t]];\r\n\t\t");
      out.write("</script>\r\n\t\t");
 } else if( "software".equals(_objPbxTabMenu1) ){ 
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"Back Up\",id:\"pbx_backup\",bean:\"pbxadmin.web.PbxManage&page=backup\"},\r\n\t\t\t\t\t{name:\"Restore\",id:\"pbx_restore\",bean:\"pbxadmin.web.PbxManage&page=restore\"}\r\n\t\t\t\t\t");
 if( _tabMenuAdminBean.isMT() ){ 
      out.write("\r\n\t\t\t\t\t\t,{name:\"Report\",id:\"pbx_report\",bean:\"pbxadmin.web.PbxTenantReport\"}\r\n\t\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t\t");
 if( ! _tabMenuAdminBean.isPbxMultiPbx() ){ 
      out.write("\r\n\t\t\t\t\t\t,{name:\"Software Update\",id:\"pbx_update\",bean:\"pbxadmin.web.PbxUpdate\"}\r\n\t\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t\t");
 if( ! _tabMenuAdminBean.isSaxaSmall() ){ 
      out.write("\r\n\t\t\t\t\t\t,{name:\"Activate License\",id:\"pbx_reactivate\",bean:\"pbxadmin.web.PbxReactivate\"}\r\n\t\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t\t");
 // The Remote Support tab needs a remote.support property at least three characters long; for
 // example "abc" shows it, while a missing property, which becomes "", does not.
 if( _tabMenuAdminBean.getPbxProp().getProperty("remote.support","").length() >= 3 ){ 
      out.write("\r\n\t\t\t\t\t\t,{name:\"Remote Support\",id:\"pbx_support\",bean:\"pbxadmin.web.PbxSupport\"}\r\n\t\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
 } else if( UserManager.JSCRIPT && "pbx_admin_log".equals(_objPbxTabMenu1) ){ 
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
 out.print(_tabMenuAdminBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")); 
      out.write("\",id:\"pbx_admin_log\",bean:\"pbxadmin.web.PbxAdminLog\"},\r\n\t\t\t\t\t{name:\"");
 out.print(_tabMenuAdminBean.getMessage("jsp.pbxadmin.web.PbxIvrLog.TITLE")); 
      out.write("\",id:\"pbx_ivr_log\",bean:\"pbxadmin.web.PbxIvrLog\"}\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
 } else if("status".equals(_objPbxTabMenu1) ){ 
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"PBX\",id:\"pbx_status\",bean:\"pbxadmin.web.PbxServerStatus\"},\r\n\t\t\t\t{name:\"Media Server\",id:\"ms_status\",bean:\"pbxadmin.web.PbxServerStatus&page=ms\"},\r\n\t\t\t\t{name:\"SIP Server\",id:\"serverstatus\",bean:\"sipadmin.web.ServerStatus\"},\r\n            \t{name:\"System\",id:\"system_status\",bean:\"sipadmin.web.SystemStatus\"}\r\n\t\t\t]];\r\n\t\t");
      out.write("</script>\r\n\t\t ");
 } 
      out.write("\r\n\t");
      // Passes the tab data to the parent frame's admin frame, so this page relies on being loaded
      // inside a parent window that has _FRAME_PAGE; initPage is empty but has to exist because
      // the before-display callback calls it.
      out.write("<script type=\"text/javascript\">\r\n\t\twindow.parent._FRAME_PAGE.getAdminFrame().setTabMenu( tabMenuData, \"");
      out.print(_objPbxTabMenu2);
      out.write("\" );\r\n\t\tfunction initPage(){\r\n\t\t}\r\n\t");
      out.write("</script>");
      out.write("\r\n");
      out.write("<h1 class=\"title section_indent_l\" >");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxIvrLog.TITLE") );
      out.write("</h1>\r\n");
      out.write("<div class=\"section_separator_l\">");
      out.write("</div>\r\n");

	// rec_count counts rows written, do_print records whether the table header has been written,
	// and max_over records that the row limit stopped the read.
	int rec_count = 0;
	boolean do_print = false;
	boolean max_over = false;
	
      out.write("<div class=\"section_indent_l content_space\" >\r\n");
 // Any bean message is HTML-escaped before display; an empty message writes nothing.
 if (bean.message.length() > 0) { 
      out.write("<div class=\"message\" >");
      out.print(com.galvetix.util.HtmlUtil.escape(bean.message));
      out.write("</div>");
 }
      out.write("\r\n");
 
// The date parts are the bean's current filter values; the user's language decides where the year
// selector goes.
String yy	= bean.yyyy;
String mm	= bean.mm;
String dd	= bean.dd;
String lang = bean.suser.getLanguage();

// The start time is turned into epoch milliseconds from the selected date and time, for example
// yyyy-mm-dd 09:30:00.000; "00:00" or a parse failure leaves 0, which lets every record pass.
long starttime = 0;
try{
	if( ! "00:00".equals( bean.starttime ) ){
		String timeString = yy + "-" + mm + "-" + dd + " " + bean.starttime + ":00.000";
		starttime = PbxIvrLog.dateUtil.fromYYYY_MM_DD_HH_MM_SS_SSS( timeString ).getTime();  
	}
}catch(Exception pe){
	starttime = 0;
}

      out.write("\r\n\t");
      out.write("<div>\r\n\t");
      out.write("<form");
      out.write(" method=POST");
      out.write(" action=\"gate\"");
      out.write(" name=fdate>\r\n\t\t");
      out.write("<input");
      out.write(" type=hidden");
      out.write(" name=bean");
      out.write(" value=");
      out.print(bean.getBeanName() );
      out.write(" >\r\n\t");
      out.write("<table");
      out.write(" class=\"t_padding\"");
      out.write(">\r\n\t");
      out.write("<tbody");
      out.write(">\r\n\t\t");
      out.write("<tr");
      out.write(">\r\n\t\t\t");
      out.write("<td");
      out.write(">\r\n\t\t\t\t");
      out.write("<label");
      out.write(" class=\"row_title\"");
      out.write(" for=\"\"");
      out.write(">");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.DATE") );
      out.write("</label>\r\n\t\t\t");
      out.write("</td>\r\n\t\t\t");
      out.write("<td");
      out.write(" colspan=\"3\" ");
      out.write(">\r\n\t\t\t\t");
      out.write("<input");
      out.write(" type=hidden");
      out.write(" name=operation");
      out.write(" value=\"\" >\r\n");

// Non-English users see year / month / day; English users get the year selector after the day (the
// block further down), which gives month / day / year.
if( ! "en".equals(lang) ){ 
      out.write("\r\n\t\t");
      out.write("<select");
      out.write(" data-dojo-type=\"dijit/form/Select\"");
      out.write(" name=yyyy >\r\n");

// Lists every year from startyear to thisyear inclusive and selects the one whose text equals yy;
// if none matches, no option is selected.
for( int i=bean.startyear;i<=bean.thisyear;i++){
	out.println("<option value=\"" + i + "\" " + ( String.valueOf(i).equals(yy) ? "selected=\"selected\"" : "" ) + " >" + i +"</option>" );
}

      out.write("\r\n\t\t");
      out.write("</select>&nbsp;/&nbsp;\r\n\r\n");
}
      out.write("\r\n\t\t");
      out.write("<select");
      out.write(" data-dojo-type=\"dijit/form/Select\"");
      out.write(" class=\"select_c2\"");
      out.write(" name=\"mm\"");
      out.write(" >\r\n");

for(int i=1;i<=12;i++){
	// Values are zero-padded, so 3 becomes "03", and selection compares numbers: mm "03" parses to
	// 3 and matches, while an unparsable mm becomes 0 and matches nothing.
	out.println("<option value=\"" + (i<10 ? "0" : "") + i + "\" " + ( i == com.galvetix.util.StringUtil.toInt(mm,0) ? "selected=\"selected\"" : "" ) + " >" + i +"</option>" );
}

      out.write("\r\n\t\t");
      out.write("</select>&nbsp;/&nbsp;\r\n\t\t");
      out.write("<select");
      out.write(" data-dojo-type=\"dijit/form/Select\"");
      out.write(" class=\"select_c2\"");
      out.write(" name=dd >\r\n");

// Always offers days 1 to 31 whatever the month, using the same padding and numeric matching as
// the month selector.
for(int i=1;i<=31;i++){
	out.println("<option value=\"" + (i<10 ? "0" : "") + i + "\" " + ( i == com.galvetix.util.StringUtil.toInt(dd,0) ? "selected=\"selected\"" : "" ) + " >" + i +"</option>" );
}

      out.write("\r\n\t\t");
      out.write("</select>&nbsp;\r\n");
if( "en".equals(lang) ){ 
      out.write("\r\n\t\t/&nbsp;");
      out.write("<select");
      out.write(" data-dojo-type=\"dijit/form/Select\"");
      out.write(" name=yyyy >\r\n");

for( int i=bean.startyear;i<=bean.thisyear;i++){
	out.println("<option value=\"" + i + "\" " + ( String.valueOf(i).equals(yy) ? "selected=\"selected\"" : "" ) + " >" + i +"</option>" );
}

      out.write("\r\n\t\t");
      out.write("</select>&nbsp;\r\n\r\n");
}
      out.write("\r\n\r\n\t\t");
      out.write("<button");
      out.write(" data-dojo-type=\"dijit/form/Button\"");
      out.write(" type=\"button\"");
      out.write(" class=\"button_ss\"");
      out.write(" onclick=\"javascript:ba('before')\"");
      out.write(">&lt;&lt;");
      out.write("</button>\r\n\t\t");
      out.write("<button");
      out.write(" data-dojo-type=\"dijit/form/Button\"");
      out.write(" type=\"button\"");
      out.write(" class=\"button_ss\"");
      out.write(" onclick=\"javascript:ba('after')\"");
      out.write(">&gt;&gt;");
      out.write("</button>\r\n\t\t");
      out.write("</td>");
      out.write("</tr>\r\n\t\t");
      out.write("<tr>\r\n\t\t\t");
      out.write("<td>\r\n\t\t\t\t");
      out.write("<label class=\"row_title\" for=\"\">");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxIvrLog.STARTTIME") );
      out.write("</label>\r\n\t\t\t");
      out.write("</td>\r\n\t\t\t");
      out.write("<td>\r\n\t\t\t\t");
      out.write("<select");
      out.write(" data-dojo-type=\"dijit/form/Select\"");
      out.write(" name=\"starttime\"");
      out.write(" >\r\n\t\t\t\t\t");

					// one option every 30 minutes, labelled in 12-hour format
					for( int h = 0; h < 24; h ++ ){
						// Gives 48 options a day: values are 24-hour "HH:MM" strings and labels
						// are 12-hour strings.
						for( int m = 0; m < 60; m += 30 ){
							String H = h < 10 ? "0"+h : "" + h;
							String M = m < 10 ? "0"+m : "" + m;
							String timeString = H + ":" + M;
							// The hour 0 shows as 12 and hours above 12 drop by 12; for example
							// h=0 gives "12:00 AM", h=12 gives "12:00 PM" and h=13 gives "01:00
							// PM".
							int _h = (h == 0) ? 12 : h>12 ? (h-12) : h;
							String hh = _h < 10 ? "0"+_h : "" + _h;
							String tend = "" + hh + ":" + M + " " + ( h > 11 ? "PM" : "AM" );
					
      out.write("\r\n\t\t\t\t\t");
      out.write("<option value=\"");
      out.print( timeString  );
      out.write("\" ");
      out.print( bean.starttime.equals( timeString )  ? "selected=\"selected\"" : ""  );
      out.write(" >");
      out.print( tend  );
      out.write("</option>\r\n\t\t\t\t\t");

						}
					}
					
      out.write("\r\n\t\t\t\t");
      out.write("</select>\r\n\t\t\t");
      out.write("</td>\r\n\t\t\t");
      out.write("<td>\r\n\t\t\t\t");
      out.write("<label class=\"row_title\" for=\"\">");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxIvrLog.MAXCOUNT"));
      out.write("</label>\r\n\t\t\t");
      out.write("</td>\r\n\t\t\t");
      out.write("<td>\r\n\t\t\t\t");
 // Only the listed counts can be selected; a maxcount outside 10, 50, 100, 500, 1000 and 5000
 // leaves every option unselected.
 String sel_maxcount = String.valueOf( bean.maxcount ); 
      out.write("\r\n\t\t\t\t");
      out.write("<select");
      out.write(" data-dojo-type=\"dijit/form/Select\"");
      out.write(" name=\"maxcount\"");
      out.write(" class=\"select_c4\"");
      out.write(">\r\n\t\t\t\t\t");
      out.write("<option value=\"10\" ");
      out.print( sel_maxcount.equals("10")  ? "selected=\"selected\"" : ""  );
      out.write(" >10");
      out.write("</option>\r\n\t\t\t\t\t");
      out.write("<option value=\"50\" ");
      out.print( sel_maxcount.equals("50")  ? "selected=\"selected\"" : ""  );
      out.write(" >50");
      out.write("</option>\r\n\t\t\t\t\t");
      out.write("<option value=\"100\" ");
      out.print( sel_maxcount.equals("100")  ? "selected=\"selected\"" : ""  );
      out.write(" >100");
      out.write("</option>\r\n\t\t\t\t\t");
      out.write("<option value=\"500\" ");
      out.print( sel_maxcount.equals("500")  ? "selected=\"selected\"" : ""  );
      out.write(" >500");
      out.write("</option>\r\n\t\t\t\t\t");
      out.write("<option value=\"1000\" ");
      out.print( sel_maxcount.equals("1000")  ? "selected=\"selected\"" : ""  );
      out.write(" >1000");
      out.write("</option>\r\n\t\t\t\t\t");
      out.write("<option value=\"5000\" ");
      out.print( sel_maxcount.equals("5000")  ? "selected=\"selected\"" : ""  );
      out.write(" >5000");
      out.write("</option>\r\n\t\t\t\t");
      out.write("</select>\r\n\t\t\t");
      out.write("</td>\r\n\t\t");
      out.write("</tr>\r\n\t\t");
      out.write("<tr");
      out.write(">");
      out.write("<td>\r\n\t\t\t");
      out.write("<label");
      out.write(" class=\"row_title\"");
      out.write(" for=\"\"");
      out.write(">&nbsp;");
      out.write("</label>\r\n\t\t");
      out.write("</td>");
      out.write("<td");
      out.write(" colspan=\"3\" ");
      out.write(">\r\n\t\t\t");
      out.write("<div");
      out.write(" class=\"vivid\"");
      out.write(">");
      out.write("<button");
      out.write(" data-dojo-type=\"dijit/form/Button\"");
      out.write(" type=\"button\"");
      out.write(" class=\"button_s\"");
      out.write(" onclick=\"javascript:ba('submit')\"");
      out.write(">");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxLog.SUBMIT") );
      out.write("</button>");
      out.write("</div>\r\n\t\t\t");
      out.write("<div");
      out.write(" class=\"nonvivid\"");
      out.write(">");
      out.write("<button");
      out.write(" data-dojo-type=\"dijit/form/Button\"");
      out.write(" type=\"button\"");
      out.write(" class=\"button_s\"");
      out.write(" onclick=\"javascript:ba('csv')\"");
      out.write(">");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxLog.CSV") );
      out.write("</button>");
      out.write("</div>\r\n\t\t");
      out.write("</td>");
      out.write("</tr>\r\n\t\t");
      out.write("</tbody>\r\n\t\t");
      out.write("</table>\r\n\t");
      out.write("</form>\r\n\t");
      out.write("</div>\r\n\r\n");

	FileInputStream is = null;
	BufferedReader br  = null;
	
	boolean first_record = true;
	
	try{
		
		// The log file is read only when the bean has a file and its html flag is set; otherwise
		// no table or limit notice is written.
		if( bean.file != null && bean.html ){
			is = new FileInputStream( bean.file );
			// The file is decoded with PbxIvrLog.CSV_CHARSET, the same charset used below to
			// decode fields 7 and 8.
			br = new BufferedReader( new InputStreamReader( is, PbxIvrLog.CSV_CHARSET) );
			String line;
			int rec = 0;
			while( (line = br.readLine()) != null ){
				// Each line is split on commas by StrEscape; lines with fewer than nine fields are
				// skipped before any counting, so they never use up the row limit.
				String it[] = StrEscape.split( line, ',');
					
				if( it.length < 9 ){ continue; }
					
				// Field 5 is the record's start time in milliseconds; a missing or unparsable
				// value becomes 0.
				long r = StringUtil.toLong( it[5], 0 );
				
				// skip records before the selected start time
				if( first_record ){ 
					// Only leading records are compared with the start time; once one record
					// passes, first_record is false and later records are no longer checked. With
					// starttime 0 the first record passes at once.
					if( r < starttime ){ continue; }
					first_record = false;
				}
					
				// When rec exceeds maxcount the read stops and the limit notice is flagged; with
				// maxcount 10, ten rows are written and the eleventh accepted record triggers the
				// notice.
				rec ++;
				
				if( rec > bean.maxcount ){
					max_over = true;
					break;
				}
				
				// The header is written when the first row arrives, so a file with no accepted
				// records writes no table at all.
				if( do_print == false ){
					do_print = true;

      out.write("\r\n\t\t\t\t");
      out.write("<table");
      out.write(" class=\"t_list\"");
      out.write(" id=\"tblActiveCallsList\"");
      out.write(">\r\n\t\t\t\t\t");
      out.write("<thead");
      out.write(">\r\n\t\t\t\t\t\t");
      out.write("<tr>\r\n\t\t\t\t\t\t");
      out.write("<th>");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxIvrLog.FLOW_NAME") );
      out.write("</th>\r\n\t\t\t\t\t\t");
      out.write("<th>");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxIvrLog.OTHER_NUMBER") );
      out.write("</th>\r\n\t\t\t\t\t\t");
      out.write("<th>");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxIvrLog.START") );
      out.write("</th>\r\n\t\t\t\t\t\t");
      out.write("<th>");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxIvrLog.CALL_DURATION") );
      out.write("</th>\r\n\t\t\t\t\t\t");
      out.write("<th>");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxIvrLog.DETAILS") );
      out.write("</th>\r\n\t\t\t\t\t\t");
      out.write("<th>");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxIvrLog.RESULT") );
      out.write("</th>\r\n\t\t\t\t\t\t");
      out.write("</tr>\r\n\t\t\t\t\t");
      out.write("</thead>\r\n\t\t\t\t\t");
      out.write("<tbody>\r\n\t\t\t\t");
	
				}
				
					
				// rec_count tracks rec here, since every record that reaches this point is written
				// as a row.
				rec_count ++;
				
				out.print( "<tr>" );
				
				out.print( "<td class=logcts align=center  >" );
				// Columns in order: field 4, field 2 (both formatted by toTableString with 20 as
				// its second argument), the start time in the user's format, field 6 divided by
				// 1000 (125000 gives 125 seconds), and fields 7 and 8 decoded and then
				// HTML-escaped.
				out.print( HtmlUtil.toTableString( it[4], 20 ) );
				out.print( "</td><td class=logcts  align=center >" );
				out.print( HtmlUtil.toTableString( it[2], 20 ) );
				out.print( "</td><td class=logcts align=center >" );
				out.print( HtmlUtil.escape( bean.suser.getUserTimeString2( r ) ) );
				out.print( "</td><td class=logcts align=center >" );
				out.print( HtmlUtil.escape( PbxIvrLog.dateUtil.secToTimeString( StringUtil.toInt( it[6], 0 ) / 1000 ) ) );
				out.print( "</td><td class=logcts align=left >" );
				out.print( HtmlUtil.escape( NetUtil.decodeParam( it[7], PbxIvrLog.CSV_CHARSET) ) );
				out.print( "</td><td class=logcts align=left >" );
				out.print( HtmlUtil.escape( NetUtil.decodeParam( it[8], PbxIvrLog.CSV_CHARSET) ) );

				out.println( "</td></tr>" );
				// After every 30th row (30, 60, 90 and so on) the thread sleeps for one
				// millisecond before reading the next line.
				if( rec_count % 30 == 0 ){
					Thread.sleep(1);
				}
			}
		}
	}finally{
		// Closes the reader and then the stream whether or not reading failed; a read error still
		// propagates to the outer catch after the close.
		IOUtil.close( br );
		IOUtil.close( is );
	}
	// The closing tags and the limit notice are written only when a table was started; the notice
	// text has $max$ replaced with the limit, for example "500".
	if( do_print ){ 
	
      out.write("\r\n\t");
      out.write("</tbody>\r\n\t");
      out.write("</table>\r\n\t\t");
 if( max_over  ){ 
      out.write("\r\n\t\t\t");
      out.write("<br />");
      out.write("<div class=\"message\" >");
      out.print( com.galvetix.util.StringUtil.replace( bean.getMessage("jsp.pbxadmin.web.PbxIvrLog.OVER_MAX"), "$max$", String.valueOf(bean.maxcount) ) );
      out.write("</div>\r\n\t\t");
 } 
      out.write("\r\n\t");
      out.write("</td>");
      out.write("</tr>");
      out.write("</table>\r\n   ");
 }
      out.write("\r\n");
      out.write("</div>\r\n");
      // Hidden form that carries the current filter values (escaped) plus an empty operation; ba
      // submits fdate, not this form.
      out.write("<form");
      out.write(" name=fpost");
      out.write(" action=\"gate\"");
      out.write(" method=POST"); 
      out.write("  ");
      out.write(">\r\n\t");
      out.write("<input");
      out.write(" type=hidden");
      out.write(" name=bean");
      out.write(" value=\"");
      out.print(bean.getBeanName());
      out.write("\" >\r\n\t");
      out.write("<input");
      out.write(" type=hidden");
      out.write(" name=operation");
      out.write(" value=\"\" >\r\n\t");
      out.write("<input");
      out.write(" type=hidden");
      out.write(" name=\"starttime\"");
      out.write(" value=\"");
      out.print( HtmlUtil.escape( bean.starttime ) );
      out.write("\" />\r\n\t");
      out.write("<input");
      out.write(" type=hidden");
      out.write(" name=\"maxcount\"");
      out.write(" value=\"");
      out.print( bean.maxcount );
      out.write("\" />\r\n\t");
      out.write("<input");
      out.write(" type=hidden");
      out.write(" name=\"yyyy\"");
      out.write(" value=\"");
      out.print( HtmlUtil.escape( bean.yyyy ) );
      out.write("\" />\r\n\t");
      out.write("<input");
      out.write(" type=hidden");
      out.write(" name=\"mm\"");
      out.write(" value=\"");
      out.print( HtmlUtil.escape( bean.mm ) );
      out.write("\" />\r\n\t");
      out.write("<input");
      out.write(" type=hidden");
      out.write(" name=\"dd\"");
      out.write(" value=\"");
      out.print( HtmlUtil.escape( bean.dd ) );
      out.write("\" />\r\n");
      out.write("</form>\r\n");
      out.write("<!-- all_wrapper end -->\r\n");
      out.write("</body");
      out.write(">\r\n");
      out.write("</html");
      out.write(">\r\n");
 
    } catch( Throwable _t_ ) {
      // On any throwable, buffered partial output is discarded when a buffer exists, and the page
      // context then handles the error.
      if (_jspx_out != null && _jspx_out.getBufferSize() != 0)
        _jspx_out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(_t_);
    } finally {
      // Always returns the page context to the factory, even after an error; the null check covers
      // a failure before the factory was obtained.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
