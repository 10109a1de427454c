/*
 * Renders the custom-field editor page for a route template as one HTML document, writing server
 * values into inline JavaScript that Dojo widgets then use in the browser. The request's bean
 * supplies the route data: its type string switches rows and columns on or off, its vchar array
 * yields the variable-name options, and its al list of CustomField entries becomes one addFieldrow
 * call per field in initBeanDatas. Between the head and the form, menu sections pass values to
 * each other through request attributes that are set just before they are read. The body stays
 * hidden by CSS until the client scripts finish building rows. Any Throwable goes to the page
 * context's exception handling, and the finally block releases the context.
 */
package org.apache.jsp;

import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.web.PbxRoute;
import com.galvetix.pbxadmin.web.PbxRouteCFEdit;
import com.galvetix.sipadmin.PbxBean;
import com.galvetix.sipadmin.SipAdminBase;

import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;

/**
 * Servlet class for the page; the container calls _jspService once per request. Its only state is
 * static: the include path list and the checkbox constant. It has no instance fields, so it keeps
 * no per-request data between calls.
 */
public class PbxRouteCFEdit_jsp extends org.apache.jasper.runtime.HttpJspBase {

  /**
   * This string is the value attribute of the show_list, show_tenant_list and editable_by_tenant
   * checkboxes in the template row. It is also the value passed to setParamValue when a stored
   * flag is true, so the restored value and the checkbox value are the same text.
   */
  static final String CHECKBOX_ON_VALUE="on";
  /**
   * Static list of the page paths whose markup this page contains; filled once when the class
   * loads and read through getIncludes.
   */
  private static java.util.Vector _jspx_includes;

  static {
    // Capacity 7 equals the number of add calls below. The PbxTopMenu.jsp path is added twice,
    // matching the two places in _jspService where that menu section appears: one for the
    // sa_single case and one for sa_mt.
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
   * Returns the static list itself, so every caller gets the same instance and a change made
   * through the returned list is seen by all later callers.
   */
  public java.util.List getIncludes() {
    return _jspx_includes;
  }

  /**
   * Writes the whole page in one pass: head and shared scripts first, then the side-menu scripts,
   * then this page's field-editor script, the tab menu and the form, and last the hidden template
   * row. Server-side branches decide which JavaScript and HTML reach the browser, so a
   * browser-side feature exists only when the Java condition around it held for this request.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    // Declared before the try so the catch and finally blocks can see whatever was assigned before
    // a failure; a value still null there means the step that sets it did not complete.
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      // The content type is set before the page context is built and the writer is taken from it,
      // so the writer uses this charset.
      response.setContentType("text/html;charset=UTF8");
      // Standard JspFactory arguments: no error page URL, a session is required (one is created if
      // absent), an 8192-character output buffer and auto-flush on. Because output is buffered,
      // the catch block can still clear whatever sits in the buffer when a failure happens.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      // Kept so the catch block uses this writer even if out were reassigned later.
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
      out.write("\r\n");
 // The request's bean is cast to PbxRouteCFEdit; a bean of another type throws ClassCastException
 // here, which the catch block passes to handlePageException. Its fields are copied to locals.
 // type switches the page layout, vchar drives option names and form field prefixes, and al holds
 // the fields to show. desc, script and acc fill the top table.
 PbxRouteCFEdit bean = (PbxRouteCFEdit)com.galvetix.web.Bean.getBean(request, response); 
 String type = bean.type; 
 char [] vchar = bean.vchar; 
 java.util.ArrayList al = bean.al; 
 String desc     = bean.desc; 
 String script   = bean.script; 
 short  acc      = bean.acc; 
      out.write("\r\n");
      out.write("\r\n");
      out.write("    ");
      out.write("\r\n        ");
      out.write("\r\n        ");
      out.write("\r\n        ");
      out.write("\r\n\t\t");
 // Same getBean call as above, now cast to PbxAdminBase. Both casts succeed only if the returned
 // object is an instance of both types.
 com.galvetix.pbxadmin.PbxAdminBase adminbase = (com.galvetix.pbxadmin.PbxAdminBase)com.galvetix.web.Bean.getBean(request, response); 
      out.write("\r\n        ");
      out.write("<html>\r\n        ");
      out.write("<head>\r\n        ");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n        ");
      out.write("<meta http-equiv=\"pragma\" content=\"no-cache\" />\r\n        ");
      out.write("<meta http-equiv=\"Cache-Control\" content=\"no-store,no-cache\" />\r\n        ");
      // A fixed past Expires value, together with the no-cache and no-store headers, makes the
      // browser treat the page as already expired, so returning to it fetches it again instead of
      // reusing a stored copy.
      out.write("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\" />\r\n        ");
      out.write("<title>");
      // showCopyRight picks which of the two name constants, PN or PSN, starts the window title.
      out.print( (adminbase.showCopyRight() ? com.galvetix.pbxadmin.PbxAdminBase.PN : com.galvetix.pbxadmin.PbxAdminBase.PSN) );
      out.print( " Administration tool" );
      out.write("</title>\r\n        ");
      out.write("<link rel=\"shortcut icon\" href=\"common/images/pbx/favicon.ico");
      // rev_param is appended to each static asset URL in the head, so those URLs change whenever
      // that value changes.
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
      // Hides the whole body until script sets document.body.style.display to block, so widgets
      // are not seen before they are parsed and filled. Both _showDocumentBody and this page's own
      // ready handler do that.
      out.write("<style type=\"text/css\">\r\n\t\t\tbody.galvetix {\r\n\t\t\t\tdisplay:none;\r\n\t\t\t}\r\n\t\t");
      out.write("</style>\r\n\t\t");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n\t\t");
      out.write("<!--\r\n\t\t\tCACHE_BUST = ");
      // A null cache-bust value becomes the JavaScript literal false. Otherwise the value is
      // escaped for double quotes and wrapped in single quotes; for example, abc becomes
      // CACHE_BUST = 'abc'. The same variable then goes to dojoConfig.cacheBust and to the
      // variables object.
      out.print( com.galvetix.pbxadmin.PbxAdminBase.getCacheBust() == null ? "false" :
				"'" + com.galvetix.util.HtmlUtil.escapeDq(com.galvetix.pbxadmin.PbxAdminBase.getCacheBust()) + "'");
      // parseOnLoad is false because parsing is started explicitly later, either by the top-level
      // Ready handler or by this page's own script on the content element. The packages list maps
      // module prefixes such as dijit and dojox to folders under common/js/. _cookie_suffix is
      // appended to each cookie name used by the set...OpenPage functions.
      out.write(";\r\n\t\t\tdojoConfig = {\r\n\t\t\t\tbaseUrl:\"common/js/\",\r\n\t            async: true, \r\n\t            isDebug: false,         \r\n\t            parseOnLoad: false,\r\n\t            tlmSiblingOfDojo:false,\r\n           \t\tcacheBust: CACHE_BUST,\r\n\t            packages:[\r\n\t\t            { name: \"dojo\", location: \"dojo/dojo\" },\r\n\t\t            { name: \"dijit\", location: \"dojo/dijit\" },\r\n\t\t            { name: \"dojox\", location: \"dojo/dojox\" },\r\n\t\t            { name: \"util\", location: \"dojo/util\" },\r\n\t\t            { name: \"galvetix\", location: \"dojo/galvetix\" }\r\n\t\t        ]\r\n            };\r\n\t\t\tvar _cookie_suffix = \"");
      out.print(adminbase.getCookieSuffix());
      out.write("\";\t\t\t\r\n        //-->\r\n\t    ");
      out.write("</script>\r\n\t\t");
      // dojoExt supplies the text inserted between the loader's base name and .js, which chooses
      // the loader file requested.
      out.write("<script src='common/js/dojo/dojo/dojo");
      out.print(com.galvetix.pbxadmin.PbxAdminBase.dojoExt());
      out.write(".js'>");
      out.write("</script>\t\r\n        ");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
      // Turns off scroll-on-focus for every form widget through the shared prototype.
      // addOnBeforeDisplay gathers functions that _onReadyTop later calls with the Deferred class;
      // any of them that returns a deferred holds back display of the body until it resolves.
      out.write("<!--\r\n\t\trequire(\r\n\t\t\t[\"dijit/form/_FormWidget\"],\r\n\t\t\tfunction( _FormWidget ){\r\n\t\t           \t\t_FormWidget.prototype.scrollOnFocus = false;\r\n\t\t\t}\r\n\t\t);\r\n\t\r\n\t\t_CONTENT_PAGE = null;\r\n\t\t_SIDEMENU_CATEGORIES = [];\r\n\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS = [];\r\n\t\tfunction addOnBeforeDisplay( func ){\r\n\t\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.push(func);\r\n\t\t}\r\n\r\n\t\tfunction _onReadyTop(PbxContentPage, DojoDeferred ){\r\n\t\t\tvar _wn;\r\n\t\t\t");

				// A null window name is written as the JavaScript null literal rather than as a
				// string, so browser code can test it directly.
				String windowName = adminbase.getWindowNameParam();
			
				if( windowName == null ){
			
      out.write("\r\n\t\t\t\t_wn = null;\r\n\t\t\t");

				}
				else{
			
      out.write("\r\n\t\t\t\t_wn = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(windowName));
      out.write("\";\r\n\t\t\t");

				}
			
      out.write("\r\n\t\t\t");

				String user = adminbase.getUser();
			
      out.write("\r\n\t\t\tvar user = ");
      // Same null-or-quoted pattern: a null user gives var user = null, and a user abc gives var
      // user = "abc" after double-quote escaping.
      out.print( user == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(user ) + "\"" );
      out.write(";\r\n\r\n\t\t\t");
      adminbase.getProcessTenant();
			
      // The variables object opened here collects page settings for the PbxContentPage
      // constructor. Server code below adds keys to it before that constructor call, so the keys
      // it ends up with depend on which Java branches ran.
      out.write("\r\n\r\n\t\t\tvar messages = {};\r\n\t\t\tvar variables = {\r\n\t\t\t\twindow__ : window,\r\n\t\t\t\t_wn : _wn,\r\n\t\t\t\tbeanname : \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(adminbase.getBeanName() ) );
      out.write("\",\r\n\t\t\t\tuser : user,\r\n\t\t\t\tcategories: _SIDEMENU_CATEGORIES,\r\n\t\t\t\tcacheBust : CACHE_BUST,\r\n\t\t\t\tmessages : messages,\r\n\t\t\t\tisGalvetix : ");
      out.print( com.galvetix.pbx.common.UserManager.isGalvetix(com.galvetix.pbxadmin.PbxAdminBase.OCD) );
      out.write(",\r\n\t\t\t\tWST : ");
      out.print( com.galvetix.pbxadmin.PbxAdminBase.WST == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(com.galvetix.pbxadmin.PbxAdminBase.WST ) + "\"" );
      out.write("\r\n\t\t\t};\r\n\t\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      
				// Finds a PbxBean for the license and role variables: directly when the request's
				// bean is one, or through SipAdminBase.pbxBean when the bean is a SipAdminBase and
				// bPbx is set. If neither case applies, pbxBase stays null and the whole block
				// that writes isMultiTenant, the messages and the license values is skipped, so
				// those keys are absent in the browser.
				com.galvetix.web.Bean varsBean = com.galvetix.web.Bean.getBean(request, response) ;
				PbxBean pbxBase = null;
				if ( varsBean instanceof PbxBean ) {
					pbxBase = (PbxBean) varsBean;
				}
				else if ( varsBean instanceof com.galvetix.sipadmin.SipAdminBase ) {
					com.galvetix.sipadmin.SipAdminBase sipbase = (com.galvetix.sipadmin.SipAdminBase)varsBean;
					if ( com.galvetix.sipadmin.SipAdminBase.bPbx ) {
						// This PbxBean comes from a static field, so it is shared by every
						// request, and it is used only while the static bPbx flag is true.
						pbxBase = com.galvetix.sipadmin.SipAdminBase.pbxBean;
					}
				}
				if ( pbxBase != null ) {
				
      out.write("\r\n");
      out.write("\r\n");
  // Both values are written below with the null-or-quoted pattern, so an absent tenant or user
  // arrives in the browser as null.
  String pbxadminProcessTenant = pbxBase.getPbxProcessTenant(varsBean); 
  String pbxadminProcessUser = pbxBase.getSessionUser(varsBean); 
      out.write("\r\nvariables[\"isMultiTenant\"] = ");
      out.print(pbxBase.isMT());
      out.write(";\r\nvariables[\"isTenantAdmin\"] = ");
      out.print(pbxBase.isTenantAdmin(varsBean));
      out.write(";\r\nvariables[\"isTenant\"] = ");
      out.print(pbxBase.isTenant(varsBean));
      out.write(";\r\nvariables[\"isPbxSA\"] = ");
      out.print(pbxBase.isSA(varsBean));
      out.write(";\r\nvariables[\"processTenant\"] = ");
      out.print( pbxadminProcessTenant == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(pbxadminProcessTenant ) + "\"" );
      out.write(";\r\nvariables[\"sessionUser\"] = ");
      out.print( pbxadminProcessUser == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(pbxadminProcessUser ) + "\"" );
      out.write(";\r\n\r\n");
      out.write("\r\n\r\n");
      // Each message is looked up by key and escaped for double quotes, because it is placed
      // inside a double-quoted JavaScript string.
      out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOADING\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBase.getMessage("jsp.pbxadmin.web.PbxFrame.LOADING", varsBean)));
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.SELECT\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBase.getMessage("jsp.pbxadmin.web.PbxFrame.SELECT", varsBean)));
      out.write("\";\r\n");
      out.write("\r\n");
      out.write("\r\n");
      
				   	// Reads the license and product values into locals first. The writes below
				   	// then emit each one: strings through the null-or-quoted pattern, booleans and
				   	// numbers as bare literals. For example, mu of 25 gives
				   	// variables["UserManager.getMaxUsers()"] = 25;.
				   	String PID = pbxBase.getUserManagerPID();
				   	boolean evalVersion = pbxBase.isUserManagerEvalVersion();
				   	boolean tmplicense  = pbxBase.isUserManagerTempLicense();
				   	boolean unbound  = pbxBase.isUserManagerUnbound();
				   	String mcu = pbxBase.getUserManagerMaxConcurrentUsers();
				   	int mu = pbxBase.getUserManagerMaxUsers();
				   	int g729_limit = pbxBase.getUserManagerG729Limit();
				   	int mpa = pbxBase.getUserManagerMaxPbxAgents();
				   	boolean saxa = pbxBase.isUserManagerSaxa();
				   	boolean mpln = pbxBase.isUserManagerEnabledMultiline();
					boolean pal = pbxBase.isUserManagerPALEnabled();
				   	boolean expireDate = pbxBase.hasUserManagerExpireDate();
				   	long days_left = pbxBase.getUserManagerDaysLeft();
					String PN  = pbxBase.getPbxAdminBasePN();
					String VER = pbxBase.getPbxAdminBaseVER();
				   	boolean ARS_B = pbxBase.getUserManagerARS_TYPE_B();
				   	boolean ARS_C = pbxBase.getUserManagerARS_TYPE_C();
				   	boolean ARS_D = pbxBase.getUserManagerARS_TYPE_D();
				   	boolean jscript = pbxBase.isUserManagerJSCRIPT();
					String CRT = pbxBase.getPbxAdminBaseCRT();
					String model_name = pbxBase.getUserManagerModelName();
					boolean copyrighted = pbxBase.showCopyRight(varsBean);
					boolean showwiki = pbxBase.showWiki(varsBean);
					String WST = pbxBase.getPbxAdminBaseWST();
					boolean webrtc = pbxBase.getUserManagerWEBRTC();

					// The skin stored in the session under this key, or null when none was stored.
					// It is used only to choose the logo path below.
					com.galvetix.admintool.skin.SkinInfo skinInfo 
						= (com.galvetix.admintool.skin.SkinInfo)varsBean.getSessionValue("^^^SKIN");
					
					String logopath = null;
					// The logo path is taken only for isGalvetix. On top of that the user must be
					// non-SA, or the option code must contain "H1". The session skin wins over the
					// user config property when present.
					if( pbxBase.isGalvetix(varsBean) && ( !pbxBase.isSA(varsBean) ||
						pbxBase.getOptionCode().indexOf("H1")>=0 ) ) {
						logopath = (skinInfo == null) ?
							pbxBase.getCurrentUserConfigProp().getProperty( "logo.path" ) :
							skinInfo.logo_path;
					}
				
      out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBase.getMessage("jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS", varsBean)));
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBase.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE", varsBean)));
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBase.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI", varsBean)));
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBase.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX", varsBean)));
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBase.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX", varsBean)));
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOGOUT\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBase.getMessage("jsp.pbxadmin.web.PbxFrame.LOGOUT", varsBean)));
      out.write("\";\r\n\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.CLOSE\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBase.getMessage("jsp.pbxadmin.web.PbxFrame.CLOSE", varsBean)));
      out.write("\";\t\t\t\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.BUY\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBase.getMessage("jsp.pbxadmin.web.PbxFrame.BUY", varsBean)));
      out.write("\";\t\t\t\r\nvariables[\"PbxAdminBase.PN\"] = ");
      // Example of the pattern used for every string value here: a PN of abc is written as
      // variables["PbxAdminBase.PN"] = "abc";, and a null PN as null without quotes.
      out.print( PN == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(PN ) + "\"" );
      out.write(";\r\nvariables[\"UserManager.getPID()\"] = ");
      out.print( PID == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(PID ) + "\"" );
      out.write(";\r\nvariables[\"UserManager.isEvalVersion()\"] = ");
      out.print(evalVersion);
      out.write(";\r\nvariables[\"PbxAdminBase.VER\"] = ");
      out.print( VER == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(VER ) + "\"" );
      out.write(";\r\nvariables[\"UserManager.isTempLicense()\"] = ");
      out.print(tmplicense);
      out.write(";\r\nvariables[\"UserManager.isUnbound()\"] = ");
      out.print(unbound);
      out.write(";\r\nvariables[\"UserManager.getMaxConcurrentUsers()\"] = ");
      out.print( mcu == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(mcu ) + "\"" );
      out.write(";\r\nvariables[\"UserManager.getMaxUsers()\"] = ");
      out.print(mu);
      out.write(";\r\nvariables[\"UserManager.getG729Limit()\"] = ");
      out.print(g729_limit);
      out.write(";\r\nvariables[\"UserManager.getMaxPbxAgents()\"] = ");
      out.print(mpa);
      out.write(";\r\nvariables[\"UserManager.isSaxa()\"] = ");
      out.print(saxa);
      out.write(";\r\nvariables[\"UserManager.isEnabledMultiline()\"] = ");
      out.print(mpln);
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_B\"] = ");
      out.print(ARS_B);
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_C\"] = ");
      out.print(ARS_C);
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_D\"] = ");
      out.print(ARS_D);
      out.write(";\r\nvariables[\"UserManager.isPALEnabled()\"] = ");
      out.print(pal);
      out.write(";\r\nvariables[\"UserManager.JSCRIPT\"] = ");
      out.print(jscript);
      out.write(";\r\nvariables[\"UserManager.hasExpireDate()\"] = ");
      out.print(expireDate);
      out.write(";\r\nvariables[\"UserManager.getDaysLeft()\"] = ");
      // days_left is a long and is printed bare, so the browser receives a number rather than a
      // string.
      out.print(days_left);
      out.write(";\r\nvariables[\"UserManager.WEBRTC\"] = ");
      out.print(webrtc);
      // These four come from static SipAdminBase methods and do not depend on the PbxBean found
      // above, apart from being inside its non-null branch.
      out.write(";\r\nvariables[\"SipAdminBase.isPnEnabled()\"] = ");
      out.print(com.galvetix.sipadmin.SipAdminBase.isPnEnabled());
      out.write(";\r\nvariables[\"SipAdminBase.isOfEnabled()\"] = ");
      out.print(com.galvetix.sipadmin.SipAdminBase.isOfEnabled());
      out.write(";\r\nvariables[\"SipAdminBase.isSecurityEdition()\"] = ");
      out.print(com.galvetix.sipadmin.SipAdminBase.isSecurityEdition());
      out.write(";\r\nvariables[\"SipAdminBase.isAdvanced()\"] = ");
      out.print(com.galvetix.sipadmin.SipAdminBase.isAdvanced());
      out.write(";\r\nvariables[\"PbxAdminBase.CRT\"] = ");
      out.print( CRT == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(CRT ) + "\"" );
      out.write(";\r\nvariables[\"PbxAdminBase.getUserManagerModelName()\"] = ");
      out.print( model_name == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(model_name ) + "\"" );
      out.write(";\r\nvariables[\"showCopyRight()\"] = ");
      out.print( copyrighted );
      out.write(";\r\nvariables[\"showWiki()\"] = ");
      out.print( showwiki );
      out.write(";\r\nvariables[\"PbxAdminBase.WST\"] = ");
      out.print( WST == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(WST ) + "\"" );
      out.write(";\r\nvariables[\"logopath\"] =  ");
      // logopath stays null unless the condition above held, and the property lookup can also give
      // null, so the browser gets null in both cases.
      out.print( logopath == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(logopath ) + "\"" );
      // show_statusbar is written as a constant false; the expression after it is inside a
      // JavaScript comment and is not evaluated.
      out.write(";\r\nvariables[\"show_statusbar\"] = false;// variables[\"isPbxSA\"] || variables[\"isTenantAdmin\"];\r\n");
      out.write("\r\n");

				}
			
      out.write("\r\n\r\n\t\t\t");
 // _prtenant and _pruser are added only when non-null, so for an absent tenant or user the browser
 // sees no such property rather than one set to null.
 String lpt = adminbase.getProcessTenant(); 

				if( lpt != null ){
			
      out.write("\r\n\t\t\tvariables._prtenant = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(lpt));
      out.write("\";\r\n\t\t\t");

				}
			
      out.write("\r\n\t\t\t");
 String lpu = adminbase.getProcessUser(); 

				if( lpu != null ){
			
      out.write("\r\n\t\t\tvariables._pruser = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(lpu));
      out.write("\";\r\n\t\t\t");

				}
			
      // Browser-side flow after parsing: build the content page from variables, call each
      // registered before-display function, and keep any deferred it returns. For example, with
      // three functions where two return deferreds, remain starts at 2 and the body is shown when
      // the second one resolves; with no deferreds it is shown at once. Only resolution is
      // counted, so a deferred that rejects leaves remain above zero.
      out.write("\r\n\t\t\t\r\n\t\t\t_CONTENT_PAGE = new PbxContentPage(variables);\r\n\r\n\t\t\tvar funclen = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.length;\r\n\t\t\tvar deferreds = [];\r\n\t\t\tfor( var i = 0; i ");
      out.write("< funclen; i++ ){\r\n\t\t\t\tvar deferred = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS[i](DojoDeferred);\r\n\t\t\t\tif( deferred ){\r\n\t\t\t\t\tdeferreds.push( deferred );\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\tvar deferredCount = deferreds.length;\r\n\r\n\t\t\tif( deferredCount == 0 ){\r\n\t\t\t\t_showDocumentBody();\r\n\t\t\t}\r\n\t\t\telse{\r\n\t\t\t\tvar remain = deferredCount;\r\n\t\t\t\tfor( var i = 0; i ");
      // PARSE_ON_LOAD defaults to true, but this page's own script later sets it to false before
      // the Ready callback runs, so the top-level handler calls _onReadyTop without parsing the
      // whole document. The helper functions that follow forward to _CONTENT_PAGE, so they work
      // only after _onReadyTop has created it.
      out.write("< deferredCount; i++ ){\r\n\t\t\t\t\tdeferreds[i].then(\r\n\t\t\t\t\t\tfunction( _ ){\r\n\t\t\t\t\t\t\tremain--;\r\n\t\t\t\t\t\t\tif( remain === 0 ){\r\n\t\t\t\t\t\t\t\t_showDocumentBody();\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t}\r\n\r\n\r\n\t\t}\r\n\r\n\r\n\t\tfunction _showDocumentBody(){\r\n\t\t\trequire( [\"dojo/ready\"],\r\n\t\t\t\tfunction( Ready ){\r\n\t\t\t\t\tReady(\r\n\t\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\t\t_CONTENT_PAGE.onShowDocumentBody();\r\n\t\t\t\t\t\t\tdocument.body.style.display =\"block\";\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t}\r\n\r\n\r\n\t\tPARSE_ON_LOAD =true;\r\n\t\tDOJO_COOKIE = null;\r\n        require( [\"dojo/Deferred\",\"dojo/cookie\", \"dojo/parser\",\"dojo/ready\", \"PbxAdmin/PbxContentPage\", \"dojo/domReady!\",\"dijit/form/Form\", \"dijit/form/TextBox\", \"dijit/form/CheckBox\",\"dijit/form/Select\",\"dijit/form/MultiSelect\", \"dijit/form/SimpleTextarea\",\"dijit/form/RadioButton\"],\r\n\t\t\tfunction( DojoDeferred, DojoCookie, Parser, Ready,  PbxContentPage, domReady ){\r\n\t\t\t\tDOJO_COOKIE = DojoCookie;\r\n\r\n\t\t\t\tReady(\r\n\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\tif( PARSE_ON_LOAD === true ){\r\n\t\t\t\t\t\t\tParser.parse().always( function(){ _onReadyTop(PbxContentPage, DojoDeferred); } );\r\n");
      // trim strips leading and trailing space characters one at a time; tabs and other whitespace
      // stay.
      out.write("\t\t\t\t\t\t}\r\n\t\t\t\t\t\telse{\r\n\t\t\t\t\t\t\t_onReadyTop(PbxContentPage, DojoDeferred );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t\t\t);\r\n\r\n\r\n\r\n\t\t\t}\r\n        );\r\n\t\t\r\n\t\t\r\n\r\n        function go( s, openTarget  ){\r\n\t\t\t\t_CONTENT_PAGE.go( s, openTarget );\r\n        }\r\n\t\t\r\n        function go_u( s, user ){\r\n\t\t\tvar url = \"bean=\" + s  + \"&etype=user&user=\" + user;\r\n\t\t\t_CONTENT_PAGE.go( url, \"_self\");\r\n        }\r\n\r\n\t\tfunction submitForm(f){\r\n\t\t\t_CONTENT_PAGE.submitForm(f);\r\n\t\t}\r\n\t\t\r\n\t\tfunction windowOpen( url, name, features ){\r\n\t\t\t_CONTENT_PAGE.windowOpen( url, name, features );\r\n\t\t}\r\n\r\n\t\tfunction toGateUrl( queryOrGateUrl ){\r\n\t\t\treturn _CONTENT_PAGE.toGateUrl( queryOrGateUrl );\r\n\t\t}\r\n\r\n\t\tfunction addCommonParamsToString( s ){\r\n\t\t\treturn _CONTENT_PAGE.addCommonParamsToString( s );\r\n\t\t}\r\n\t\t\r\n\t\tfunction setCommonParamsToMap( oMap ){\r\n\t\t\t_CONTENT_PAGE.setCommonParamsToMap( oMap );\r\n\t\t}\r\n\r\n\r\n\tfunction trim(s) {\r\n\t\t\twhile (s.substring(0,1) == ' ') {\r\n\t\t\t\ts = s.substring(1,s.length);\r\n\t\t\t}\r\n\t\t\twhile (s.substring(s.length-1,s.length) == ' ') {\r\n\t\t\t\ts = s.substring(0,s.length-1);\r\n");
      // Each setter stores the given bean name in a cookie for 90 days. The cookie name is built
      // from the role plus _cookie_suffix, so different suffixes give different cookies.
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
 // getMenu(1) names the current top-level menu entry; each item's selected flag comes from
 // comparing it with that entry's id. getMenu(2) is called but its result is not stored here; the
 // tab section reads it again further down.
 com.galvetix.pbxadmin.PbxAdminBase menubean = (com.galvetix.pbxadmin.PbxAdminBase)com.galvetix.web.Bean.getBean(request, response); 
 String topMenu = menubean.getMenu(1) ;
 menubean.getMenu(2) ;
 // luser and lpreseller decide which user and tenant menus are built; a null user sends the code
 // to the else branches below.
 String luser = menubean.getUser(); 
 String lpreseller = menubean.getProcessTenant(); 
      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // webphone warns when no RTCPeerConnection variant exists but carries on. It asks the gate
      // whether the user may use the web phone. A reply of exactly "true" opens the popup, while
      // any other reply or a request error sends the user to the web phone settings page. The user
      // name is escaped for ECMAScript because it sits inside a single-quoted string.
      out.write("<!--    \r\n\r\n\tfunction webphone(){\r\n\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n\t        // WebRTC enabled\r\n\t    }else{\r\n\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n\t    }\t\r\n\t\trequire(\r\n\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\t\tfunction( Registry, XHR ){\r\n\t\t\t\t\tvar query = 'bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=");
      out.print(org.apache.commons.lang3.StringEscapeUtils.escapeEcmaScript(luser));
      out.write("';\r\n\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n\t\t\t\t\t).then(\r\n\t\t\t\t\t\tfunction( ret ){\r\n\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n\t\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
      out.print(org.apache.commons.lang3.StringEscapeUtils.escapeEcmaScript(luser));
      out.write("' );\t\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t,\r\n\t\t\t\t\t\tfunction(err){\r\n\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
      out.print(org.apache.commons.lang3.StringEscapeUtils.escapeEcmaScript(luser));
      // addSidemenuCategoryItem uses the link as the menu id when none is given, then pushes one
      // item. The menu ids passed below add an @ suffix naming the category the item belongs to.
      out.write("' );\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t);\r\n\t}\r\n\r\n\r\n\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n\t\tif( !menuId ){\r\n\t\t\tmenuId = link;\r\n\t\t}\r\n\t\tvar item ={\r\n\t\t\tmenu_id : menuId,\r\n\t\t\tcontent : content,\r\n\t\t\tlink : link,\r\n\t\t\tselected : selected\r\n\t\t};\r\n\t\tar.push( item );\r\n\t}\r\n\t\r\n\t\t\r\n\t");

		// Visibility rule for the items below: an item shows when the user is an admin or the
		// named property is "0". The default is "0", so an unset property shows the item, while,
		// for example, usermenu.phones=1 hides Phones from non-admin users.
		Properties pbxProp = com.galvetix.pbxadmin.PbxAdminBase.getPbxProperties();
		if(luser != null){
	
      out.write("\r\n\t\t var itemsUser = [];\r\n\t\t");
if(menubean.hasUserMenu()) {
			// Builds the query suffix added to each user-menu link: the encoded user and, when a
			// process tenant exists, an encoded _prtenant parameter. With no tenant the suffix is
			// only the user part.
			String __user = com.galvetix.util.NetUtil.encodeURLParam(luser, "UTF-8");
			String tenantP = (lpreseller==null)?"":"&_prtenant=" + com.galvetix.util.NetUtil.encodeURLParam(lpreseller, "UTF-8");
			String tenantUserQuery = "&user=" + __user + tenantP;
		
      out.write("\r\n\t\t\t\tvar t_tenantUserQuery = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(tenantUserQuery));
      out.write("\";\r\n\t\t\t\t");
if(menubean.bAdmin || "0".equals(pbxProp.getProperty( "usermenu.user", "0"))){
		
      // Each item call passes the link with the user query, the localized label, the target array,
      // a menu id ending in @usermenu, and a boolean saying whether this item matches the current
      // top menu.
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(menubean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_USER")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
      out.print("pbx_user_info".equals(topMenu));
      out.write(");\r\n\t\t\t\t");
}
		
      out.write("\r\n\t\t\t\t");
if(menubean.bAdmin || "0".equals(pbxProp.getProperty( "usermenu.phones", "0"))){
		
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(menubean.getMessage("jsp.pbxadmin.web.PbxPhones.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
      out.print("pbx_user_phone".equals(topMenu));
      out.write(");\r\n\t\t\t\t");
}
		
      out.write("\r\n\t\t\t\t");
if(menubean.bAdmin || "0".equals(pbxProp.getProperty( "usermenu.inbound", "0"))){
		
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(menubean.getMessage("jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
      out.print("pbx_user_inbound".equals(topMenu));
      out.write(");\r\n\t\t\t\t");
}
		
      out.write("\r\n\t\t\t\t");
if(menubean.bAdmin || "0".equals(pbxProp.getProperty( "usermenu.voicemail", "0"))){
		
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(menubean.getMessage("jsp.pbxadmin.web.PbxMessages.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
      out.print("pbx_user_voicemail".equals(topMenu));
      out.write(");\r\n\t\t\t\t");
}
		
      out.write("\r\n\t\t\t\t");
// Call status is offered only to non-admin users, and then only when usermenu.callstatus is "0" or
// unset.
if(!menubean.bAdmin){
		
      out.write("\r\n\t\t\t\t\t");
if(menubean.bAdmin || "0".equals(pbxProp.getProperty( "usermenu.callstatus", "0"))){
		
      out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(menubean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
      out.print("pbx_user_callstatus".equals(topMenu));
      out.write(");\r\n\t\t\t\t\t");
}
		
      out.write("\r\n\t\t\t\t");
}
		
      out.write("\r\n\t\t\t\t");
if(menubean.bAdmin || "0".equals(pbxProp.getProperty( "usermenu.logs", "0"))){
		
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(menubean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
      out.print("pbx_user_log".equals(topMenu));
      out.write(");\r\n\t\t\t\t");
}
		
      out.write("\r\n\t\t\t\t");
if(!menubean.bAdmin){
		
      out.write("\r\n\t\t\t\t\t");
// && binds tighter than ||, so this reads bAdmin || (usermenu.notes is "0" && menu.notes is "0").
// Inside the non-admin branch it comes down to both properties being "0" or unset.
if(menubean.bAdmin || "0".equals(pbxProp.getProperty( "usermenu.notes", "0")) && "0".equals(pbxProp.getProperty( "menu.notes", "0"))){
		
      out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(menubean.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
      out.print("pbx_note".equals(topMenu) );
      out.write(" );\r\n\t\t\t\t\t");
}
		
      out.write("\r\n\t\t\t\t");
}
		
      out.write("\r\n\t\t\t\t");
if(menubean.bAdmin || "0".equals(pbxProp.getProperty( "usermenu.account", "0"))){
		
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(menubean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
      out.print("pbx_user_account".equals(topMenu));
      out.write(" );\t\t\t\t\r\n\t\t\t\t");
}
		
      out.write("\r\n\t\t\t\t");
// The Web Phone item is written only when three conditions hold: the encoded user string equals
// the session user, the session user's manager exists with tnt_webphone set, and WSS is enabled.
// The browser then adds it only over https. Its link argument is the webphone function itself
// rather than a query string.
if(__user.equals( menubean.getSessionUser()) ) {
						UserManager sessionUM = menubean.getSessionUserManager();
						if (sessionUM != null && sessionUM.tnt_webphone && com.galvetix.sipadmin.SipAdminBase.isWssEnabled()) {
		
      out.write("\r\n\t\t\t\t\tif( location.protocol == \"https:\" ){\r\n\t\t\t\t\t\taddSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n\t\t\t\t\t}\t\r\n\t\t\t\t");
}
			}
		
      out.write("\r\n\t\t\t\t");
}else{
		
      out.write("\r\n\t\t\t\t");
// Without a user menu the category still gets the account entry, but its link is refreshPage
// rather than a bean page.
if(menubean.bAdmin || "0".equals(pbxProp.getProperty( "usermenu.account", "0"))){
		
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(menubean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")) );
      out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
      out.print("pbx_user_account".equals(topMenu));
      out.write(");\r\n\t\t\t\t");
}
		
      out.write("\r\n\t\t\t");
}
		
      // The user category is pushed to _SIDEMENU_CATEGORIES after its items are built, so the
      // category order in the browser follows the order of these pushes.
      out.write("\r\n\t\t\tvar userCategory_PbxTop = {};\r\n\t\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\t\tuserCategory_PbxTop.title = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(menubean.getMessage("jsp.pbxadmin.web.PbxFrame.USER")) );
      out.write("\";\r\n\t\t\tuserCategory_PbxTop.items = itemsUser;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
}else if( !com.galvetix.pbx.common.UserManager.TNT || menubean.isTenant()){
		
      // With no process user, an empty user category is still added when the tenant flag is off or
      // the bean reports a tenant. This keeps the heading in place with no items.
      out.write(" \r\n\t\tvar userCategory_PbxTop = {};\r\n\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\tuserCategory_PbxTop.title = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(menubean.getMessage("jsp.pbxadmin.web.PbxFrame.USER")) );
      out.write("\";\r\n\t\tuserCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
}
		
      out.write("\r\n\t\r\n\t\r\n\t\r\n\t\r\n\t");
      out.write("\r\n\r\n\t\r\n\t");
// Tenant menu for admins acting inside a tenant while TNT is on; each link carries the encoded
// _prtenant parameter. The DID and notes items depend on SA status or their menu properties;
// tenant options depend on SA status alone.
if( menubean.bAdmin && menubean.isTenant() && com.galvetix.pbx.common.UserManager.TNT ) {
			String __tenant = com.galvetix.util.NetUtil.encodeURLParam(lpreseller, "UTF-8");
			String tenantQuery = "&_prtenant=" + __tenant;
			if (menubean.isSA()) {

			}
		
      out.write("\r\n\t\t\tvar t_tenantQuery = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(tenantQuery));
      // The extensions item calls enterExtension directly; the other items name a bean to open
      // through the content page.
      out.write("\";\r\n\t\t\tvar itemsTenant = [];\r\n     \t\taddSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(menubean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE")) );
      out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", ");
      out.print("pbx_extension".equals(topMenu));
      out.write(");\r\n\t\t\t");
if(menubean.isSA() || "0".equals(pbxProp.getProperty( "menu.did", "0"))){
		
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(menubean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", ");
      out.print("pbx_did".equals(topMenu));
      out.write(");\r\n\t\t\t");
}
		
      out.write("\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(menubean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", ");
      out.print("pbx_prompt".equals(topMenu));
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(menubean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", ");
      out.print("pbx_admin_callstatus".equals(topMenu));
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(menubean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", ");
      out.print("pbx_admin_log".equals(topMenu));
      out.write(");\r\n\t\t\t");
if(menubean.isSA() || "0".equals(pbxProp.getProperty( "menu.notes", "0"))){
		
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(menubean.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", ");
      out.print("pbx_note".equals(topMenu));
      out.write(");\r\n\t\t\t");
}
		
      out.write("\r\n\t\t\t");
// Tenant options are for SA only; no property can show them to other admins.
if( menubean.isSA() ){
		
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(menubean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", ");
      out.print("pbx_tenant_options".equals(topMenu));
      out.write(");\r\n\t\t\t");
}
		
      out.write("\r\n\t\t\t\r\n\t\t\tvar tenantCategory_PbxTop = {};\r\n\t\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\t\ttenantCategory_PbxTop.title = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(menubean.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")) );
      out.write("\";\r\n\t\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\t\ttenantCategory_PbxTop.items = itemsTenant;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t");
}else if( com.galvetix.pbx.common.UserManager.TNT && menubean.bAdmin ){
		
      // An admin with TNT on but not inside a tenant gets the tenant heading with no items.
      out.write("\r\n\t\tvar tenantCategory_PbxTop = {};\r\n\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\ttenantCategory_PbxTop.title = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(menubean.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")) );
      out.write("\";\r\n\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\ttenantCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t");
}
		
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\t\r\n\t\r\n\t");
 // Single-server admin case: the values below are handed over as request attributes and read back
 // at once by the PBX menu section that follows. The attributes stay on the request afterwards, so
 // the SIP menu section can still read _jsp_pbx_bean.
 if( menubean.bAdmin && !com.galvetix.pbx.common.UserManager.TNT) { 
      out.write("\r\n\t\t\t");
      request.setAttribute("_jsp_topmenu", topMenu);
      request.setAttribute("_jsp_t_user", luser);
      request.setAttribute("_jsp_t_tenant", lpreseller);
      request.setAttribute("_jsp_pbx_bean", menubean);
      request.setAttribute("_jsp_pbx_menu", "sa_single");
      out.write("\t\t\r\n\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
 // Reads back the attributes just set. A null tenant is turned into an empty string so the length
 // checks below cannot fail on null. pb1 is the menu bean stored under _jsp_pbx_bean, and its PBX
 // properties decide the optional items.
 String _jsp_pbx_menu = (String)request.getAttribute("_jsp_pbx_menu"); 
 com.galvetix.web.Bean menuPageBean = com.galvetix.web.Bean.getBean(request, response); 
 String _jsp_topmenu = (String)request.getAttribute("_jsp_topmenu"); 
 String _jsp_t_tenant = (String)request.getAttribute("_jsp_t_tenant"); 
 if( _jsp_t_tenant == null ) _jsp_t_tenant = ""; 
 PbxBean pb1 = (PbxBean)request.getAttribute("_jsp_pbx_bean"); 
 Properties pbx_properties = pb1.getPbxProp(); 
      out.write("\r\n\r\n        ");
 // The menu kind set just above picks the branch. sa_single builds a PBX category with extension,
 // prompt, route, DID, call status, log, notes, IVR and option items; sa_mt builds the
 // multi-tenant list.
 if ( "sa_single".equals(_jsp_pbx_menu)) { 
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", menuPageBean)) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
      out.print( "pbx_extension".equals(_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 // menu.prompt defaults to "1" here, unlike menu.did and menu.notes, which default to "0". A
 // non-SA user therefore sees Prompts only when the property is set to "0". menu.ars and menu.ivr
 // use the same "1" default.
 if ( pb1.isSA( menuPageBean ) || "0".equals(pbx_properties.getProperty("menu.prompt", "1")) ) { 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
      out.print( "pbx_prompt".equals(_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if ( pb1.isSA( menuPageBean ) || "0".equals(pbx_properties.getProperty("menu.ars", "1")) ) { 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals(_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if ( pb1.isSA( menuPageBean ) || "0".equals(pbx_properties.getProperty("menu.did", "0")) ) { 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
      out.print( "pbx_did".equals(_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
      out.print( "pbx_admin_callstatus".equals(_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
      out.print( "pbx_admin_log".equals(_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 if ( pb1.isSA( menuPageBean ) || "0".equals(pbx_properties.getProperty("menu.notes", "0")) ) { 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
      out.print( "pbx_note".equals(_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 // The IVR designer item needs enabledIVR first, and then either SA status or menu.ivr set to "0".
 if ( pb1.enabledIVR() ) { 
      out.write("\t\t\t\r\n\t\t\t\t\t");
   if ( pb1.isSA( menuPageBean ) || "0".equals(pbx_properties.getProperty("menu.ivr", "1")) ) { 
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals(_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t\t");
   } 
      out.write("\t\t\t\r\n\t\t\t\t");
 } 
      out.write("\t\t\t\r\n\t\t\t\t");
 if ( pb1.isSA( menuPageBean ) ) { 
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals(_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
 } else if ( "sa_mt".equals(_jsp_pbx_menu)) { 
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", menuPageBean)) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
      out.print( "pbx_tenants".equals(_jsp_topmenu) );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
      // In the multi-tenant list these items are marked selected only when no tenant is being
      // processed. For example, topMenu pbx_prompt with tenant t1 leaves the system prompts item
      // unselected.
      out.print( "pbx_prompt".equals(_jsp_topmenu) && _jsp_t_tenant.length()==0 );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals(_jsp_topmenu) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
      out.print( "pbx_note".equals(_jsp_topmenu) && _jsp_t_tenant.length()==0 );
      out.write(");\r\n\t\t\t");
 if ( pb1.enabledIVR() ) { 
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals(_jsp_topmenu) );
      out.write(");\r\n\t\t\t");
 } 
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals(_jsp_topmenu) );
      out.write(");\r\n\t");
 } 
      out.write("\r\n\r\n");
      out.write("\r\n\t");
 } 
      out.write("\r\n");
 // Multi-tenant SA case. This block and the single-server block above need opposite values of TNT,
 // so at most one of them writes the PBX menu.
 if( menubean.isSA() && com.galvetix.pbx.common.UserManager.TNT) { 
      out.write("\r\n\t\t\t");
      request.setAttribute("_jsp_topmenu", topMenu);
      request.setAttribute("_jsp_t_user", luser);
      request.setAttribute("_jsp_t_tenant", lpreseller);
      request.setAttribute("_jsp_pbx_bean", menubean);
      // sa_mt selects the multi-tenant branch of the repeated menu section below.
      request.setAttribute("_jsp_pbx_menu", "sa_mt");
      out.write("\t\t\r\n\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
 // Second copy of the menu section; it reads the attributes just overwritten with the sa_mt
 // values.
 String _jsp_pbx_menu = (String)request.getAttribute("_jsp_pbx_menu"); 
 com.galvetix.web.Bean menuPageBean = com.galvetix.web.Bean.getBean(request, response); 
 String _jsp_topmenu = (String)request.getAttribute("_jsp_topmenu"); 
 String _jsp_t_tenant = (String)request.getAttribute("_jsp_t_tenant"); 
 if( _jsp_t_tenant == null ) _jsp_t_tenant = ""; 
 PbxBean pb1 = (PbxBean)request.getAttribute("_jsp_pbx_bean"); 
 Properties pbx_properties = pb1.getPbxProp(); 
      out.write("\r\n\r\n        ");
 if ( "sa_single".equals(_jsp_pbx_menu)) { 
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", menuPageBean)) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
      out.print( "pbx_extension".equals(_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 if ( pb1.isSA( menuPageBean ) || "0".equals(pbx_properties.getProperty("menu.prompt", "1")) ) { 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
      out.print( "pbx_prompt".equals(_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if ( pb1.isSA( menuPageBean ) || "0".equals(pbx_properties.getProperty("menu.ars", "1")) ) { 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals(_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if ( pb1.isSA( menuPageBean ) || "0".equals(pbx_properties.getProperty("menu.did", "0")) ) { 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
      out.print( "pbx_did".equals(_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
      out.print( "pbx_admin_callstatus".equals(_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
      out.print( "pbx_admin_log".equals(_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 if ( pb1.isSA( menuPageBean ) || "0".equals(pbx_properties.getProperty("menu.notes", "0")) ) { 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
      out.print( "pbx_note".equals(_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if ( pb1.enabledIVR() ) { 
      out.write("\t\t\t\r\n\t\t\t\t\t");
   if ( pb1.isSA( menuPageBean ) || "0".equals(pbx_properties.getProperty("menu.ivr", "1")) ) { 
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals(_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t\t");
   } 
      out.write("\t\t\t\r\n\t\t\t\t");
 } 
      out.write("\t\t\t\r\n\t\t\t\t");
 if ( pb1.isSA( menuPageBean ) ) { 
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals(_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
 } else if ( "sa_mt".equals(_jsp_pbx_menu)) { 
      // Multi-tenant PBX category: tenant list, system prompts, routes, notes, optional IVR and
      // options, with no property checks, since only an SA reaches this copy.
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", menuPageBean)) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
      out.print( "pbx_tenants".equals(_jsp_topmenu) );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
      out.print( "pbx_prompt".equals(_jsp_topmenu) && _jsp_t_tenant.length()==0 );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals(_jsp_topmenu) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
      out.print( "pbx_note".equals(_jsp_topmenu) && _jsp_t_tenant.length()==0 );
      out.write(");\r\n\t\t\t");
 if ( pb1.enabledIVR() ) { 
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals(_jsp_topmenu) );
      out.write(");\r\n\t\t\t");
 } 
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pb1.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", menuPageBean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals(_jsp_topmenu) );
      out.write(");\r\n\t");
 } 
      out.write("\r\n\r\n");
      out.write("\r\n\t");
 } 
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\r\n\t");
 // && binds tighter than ||, so the SIP menus appear for an SA or for an admin without TNT. The
 // attributes tell the SIP section the current menu, an sa login, a PBX host, and whether advanced
 // SIP is on.
 if( menubean.isSA() || menubean.bAdmin && !com.galvetix.pbx.common.UserManager.TNT ){ 
      out.write("\r\n\t\t   ");
      request.setAttribute("_jsp_sip_menu", topMenu);
      request.setAttribute("_jsp_sip_login", "sa");
      request.setAttribute("_jsp_sip_pbx", "true");
      request.setAttribute("_jsp_sip_advanced", String.valueOf(com.galvetix.pbx.common.UserManager.ADVANCED_SIPSV));
      out.write(" \r\n\t\t   ");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
 String bean_sip = (String) request.getAttribute("_jsp_sip_menu");  
 String login_sip = (String)request.getAttribute("_jsp_sip_login"); 
 String isadvanced = (String)request.getAttribute("_jsp_sip_advanced"); 
 String ispbx = (String)request.getAttribute("_jsp_sip_pbx"); 
 // _jsp_sip_domain is not set in this page, so this is null unless something else in the request
 // set it.
 String sip_domain_ = (String)request.getAttribute("_jsp_sip_domain"); 
 com.galvetix.web.Bean sipPageBean = com.galvetix.web.Bean.getBean(request, response); 
 // The bean stored by whichever PBX menu block ran. An SA without TNT and without bAdmin ran
 // neither block, so this is null and none of the categories below is hidden.
 PbxBean sipPbxBean = (PbxBean)request.getAttribute("_jsp_pbx_bean"); 
 int hide_server = 0;
        	int hide_system = 0;
        	int hide_maintenance = 0;
        	// A non-SA PBX bean hides the SIP server, system and maintenance categories by setting
        	// all three flags.
        	if( !(sipPbxBean==null) && !sipPbxBean.isSA(sipPageBean)){
        		hide_server = 1;
        		hide_system = 1;
        		hide_maintenance = 1;
           	}
        
 // This page sets the login attribute to sa, so the server, system and maintenance menus are built
 // here; the domain admin menu in the else branch needs the value domain.
 if(!"domain".equals(login_sip)) {
           	if(hide_server == 0){
				// SIP Server Menu
		
      out.write("\r\n\t\t\tvar itemsSipserver = [];\r\n\t\t\tvar mSipServer = {\r\n\t\t\t\tcategory_id : \"sipservermenu\",\r\n\t\t\t\ttitle : \"SIP SERVER\",\r\n\t\t\t\ttoggleable : false,\r\n\t\t\t\titems : itemsSipserver\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n\t\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
      out.print("sip_registered".equals(bean_sip));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
      out.print("sip_sessions".equals(bean_sip));
      out.write(");\r\n\t\r\n\t\t\t");
 // User Authentication is listed only when the authentication database is in use.
 if( com.galvetix.sipadmin.SipAdminBase.isUseAuthDb() ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
      out.print("sip_users".equals(bean_sip));
      out.write(");\r\n\t\t\t");
}
		
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
      out.print("sip_dialplan".equals(bean_sip));
      out.write(");\r\n\t\t\t\t\t   \r\n\t\t\t");
 // Aliases appear when the host is not a PBX or advanced SIP is on; since ispbx is "true" here,
 // this follows ADVANCED_SIPSV.
 if(!"true".equals(ispbx) || "true".equals(isadvanced)){
		
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
      out.print("sip_alias".equals(bean_sip));
      out.write(");\r\n\t\t\t");
}
		 
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
      out.print("sip_log".equals(bean_sip));
      out.write(");\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
      out.print("sip_pn".equals(bean_sip));
      out.write(" );\r\n\t\t\t");
 if(!"true".equals(ispbx)){
		
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
      out.print("sip_domain".equals(bean_sip));
      out.write(" );\r\n\t\t\t");
}
		
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
      out.print("sip_conf".equals(bean_sip));
      out.write(");\r\n\t");
  }  // if hide_server == 0
		
      out.write("\r\n\t\t\r\n\t");
  // PBX hosts get system items backed by pbxadmin beans for status, redundancy, start/shutdown and
  // maintenance, and they honor the hide flags. Other hosts get the sipadmin equivalents without
  // checking those flags. The selected ids also differ, for example blocklist here and
  // sip_blocklist in the else branch.
  if( "true".equals(ispbx) ){ 
				if(hide_system == 0){
		
      out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
      out.print("status".equals(bean_sip));
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
      out.print("blocklist".equals(bean_sip));
      out.write(");\r\n\t\t\t\t");
 // Provisioning is listed only when Provisioning.isEnable returns true; the same check guards it
 // in the SIP system and domain menus.
 if (com.galvetix.sipadmin.web.Provisioning.isEnable()) { 
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
      out.print("provisioning".equals(bean_sip));
      out.write("); \r\n\t\t\t    ");
 } 
      out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
      out.print("openflow".equals(bean_sip));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxAutoSync\",  \"Redundancy\", itemsSystemmenu, \"pbxadmin.web.PbxAutoSync@system\",  ");
      out.print("redundancy".equals(bean_sip));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
      out.print("tools".equals(bean_sip));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
      out.print("diagnostics".equals(bean_sip));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
      out.print("sysadmin".equals(bean_sip));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
      out.print("email".equals(bean_sip));
      out.write(");\r\n\t\t\t\t\r\n\t\t");
  }  // if hide_system == 0 
      out.write("\r\n\t\t");
  // Maintenance category for PBX hosts unless hidden for a non-SA bean. The Settings line inside
  // it is a JavaScript comment and adds nothing.
  if(hide_maintenance == 0){  
      out.write("\t\t\t\t\t\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
      out.print("start_shutdown".equals(bean_sip));
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
      out.print("software".equals(bean_sip));
      out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
      out.print("m_settings".equals(bean_sip));
      out.write(" ); \r\n\t\t\t");
 } // if hide_maintenance == 0
  } else { 
      out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerStatus\",  \"Status\", itemsSystemmenu, \"sipadmin.web.ServerStatus@system\",  ");
      out.print("status".equals(bean_sip));
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
      out.print("sip_blocklist".equals(bean_sip));
      out.write(");\r\n\t\t\t\t");
 if (com.galvetix.sipadmin.web.Provisioning.isEnable()) { 
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
      out.print("provisioning".equals(bean_sip));
      out.write("); \r\n\t\t\t    ");
 } 
      out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
      out.print("openflow".equals(bean_sip));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SipAutoSync\",  \"Redundancy\", itemsSystemmenu, \"sipadmin.web.SipAutoSync@system\",  ");
      out.print("redundancy".equals(bean_sip));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
      out.print("tools".equals(bean_sip));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
      out.print("diagnostics".equals(bean_sip));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
      out.print("sysadmin".equals(bean_sip));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
      out.print("email".equals(bean_sip));
      out.write(");\r\n\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\t//open : false,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerInvoker\",  \"Start/Shutdown\", itemsMaintemenu, \"sipadmin.web.ServerInvoker@maintenance\",  ");
      out.print("start_shutdown".equals(bean_sip));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Manage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"sipadmin.web.Manage&page=backup@maintenance\",  ");
      out.print("software".equals(bean_sip));
      out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"sipadmin.web.SipSettings\",  \"Settings\", itemsMaintemenu, \"sipadmin.web.SipSettings@maintenance\",  ");
      out.print("m_settings".equals(bean_sip));
      out.write(" );\r\n\t\t");
 }  
 } else {   
		   // Domain Admin menu 
		   String sd_host = null;
		   // Domain admin menu: the process domain, when present, becomes an encoded _prdomain
		   // parameter appended to the user and domain links; with none, the links carry no extra
		   // query.
		   SipAdminBase sad = (SipAdminBase) sipPageBean;
		   if (sad != null) sd_host = sad.getProcessDomain();
		   
		   String query = (sd_host == null) ? 
				"" : "&_prdomain=" + com.galvetix.util.NetUtil.encodeURLParam(sd_host, "UTF-8");
		   
      out.write("\r\n\t\tvar itemsDomain = [];\r\n\t\tvar mDomain = {\r\n\t\t\tcategory_id : \"domainmenu\",\r\n\t\t\ttitle : \"Domain\",\r\n\t\t\t//\"toggleable\" : true,\r\n\t\t\t\"items\" : itemsDomain\r\n\t\t}\r\n\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
      out.print(query);
      out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
      out.print("sip_users".equals(bean_sip));
      out.write(");\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
      out.print(query);
      out.write("\",  \"Domains\", itemsDomain, \"sipadmin.web.DomainEdit@domainmenu\",  ");
      out.print("sip_domain".equals(bean_sip));
      out.write(");\r\n\t\t");
 if (com.galvetix.sipadmin.web.Provisioning.isEnable()) { 
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsDomain, \"sipadmin.web.ProvisioningDevices@domainmenu\", ");
      out.print("provisioning".equals(bean_sip));
      out.write("); \r\n\t\t");
 } 
      out.write("\r\n\t\t");
 // End Domain Admin menu 
 } 
      out.write("\r\n");
      out.write("\r\n\t");
 } 
      out.write("\r\n\t\r\n\t");
      out.write("\t\r\n\r\n//-->\r\n");
      out.write("</script>");
      out.write("\r\n");
      out.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"common/css/dnd.css\">\r\n");
      out.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"common/css/PbxRouteCFEdit.css\">\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // Registers initPage to run before display and sets PARSE_ON_LOAD to false, so the top-level
      // handler skips its full-document parse. This page instead parses only the content element
      // in its own require callback below. initPage is empty and returns nothing, so it adds no
      // deferred to wait on.
      out.write("<!--\r\naddOnBeforeDisplay(\r\n\tfunction(){\r\n\t\tinitPage();\r\n\t}\r\n);\r\n\r\nPARSE_ON_LOAD = false;\t");
      // field type codes: 0 none, 1 text, 2 select, 3 section, 4 line, 5 space, 6 read-only
      out.write("\r\n\r\n\r\nfunction initinputs(){\r\n\tvar rows = PAGE.getFieldrows();\r\n\tvar rowCount = rows.getRowCount();\r\n\tfor( var i = 1; i ");
      // initinputs walks the rows by 1-based number up to the row count and applies
      // updateInputStatus to each. type_selected finds the row holding the changed widget. For any
      // type other than text it clears a password vname, and for types other than text, select and
      // read-only it resets vname to the first option.
      out.write("<= rowCount ; i++ ){\r\n\t\tvar curRow = rows.findRowByNo(i);\t\t\r\n\t\tupdateInputStatus( curRow );\r\n\t}\r\n}\r\n\r\nfunction type_selected(typeWidget){\r\n\tvar rows = PAGE.getFieldrows();\r\n\tvar nTypeWidget = typeWidget.domNode;\r\n\tvar typeRow = rows.findRowByChildElement( nTypeWidget );\r\n\tif( !typeRow ){\t");
      out.write("\r\n\t\treturn;\r\n\t}\r\n\r\n\tvar c = typeRow.getParam(\"type\").getWidget();\r\n\tvar type = c.get(\"value\");\r\n\tif( type != '");
      // The numeric type codes printed into the script must equal the option values of the type
      // select in the template row, since the script compares the widget value with these strings.
      out.print( 1 );
      out.write("'  ){\r\n\t\tc = typeRow.getParam(\"vname\").getWidget();\r\n\t\tif( c.get(\"value\")  == \"v_password\" ){\r\n            DijitFormSelectUtil.setOptionIndex( c, 0 );\r\n\t\t}\r\n\t}\r\n\tif( type != '");
      out.print( 1 );
      out.write("' && type != '");
      out.print( 2 );
      out.write("'  && type != '");
      out.print( 6 );
      out.write("'){\r\n\t\tc = typeRow.getParam(\"vname\").getWidget();\r\n        DijitFormSelectUtil.setOptionIndex( c, 0 );\r\n\t}\r\n\tupdateInputStatus( typeRow );\r\n}\r\n\r\nfunction v_selected( vnameWidget ){\r\n\tvar rows = PAGE.getFieldrows();\r\n\tvar nTypeWidget = vnameWidget.domNode;\r\n\tvar fieldrow = rows.findRowByChildElement( nTypeWidget );\r\n\tif( !fieldrow ){\t");
      // v_selected: choosing the first option just resets the row. Otherwise, if the last deleted
      // row held the same vname, that undo is dropped so it cannot bring back a duplicate. Then
      // every other row is scanned from row 1 until findRowByNo returns nothing; a row already
      // holding the value triggers the DUPLICATED alert and resets this row's choice.
      out.write("\r\n\t\treturn;\r\n\t}\r\n\r\n    var wSelect = fieldrow.getParam(\"vname\").getWidget();\r\n    var iSelectedIndex = DijitFormSelectUtil.getOptionIndex( wSelect );\r\n    if( iSelectedIndex == 0 ){\r\n\t\tvar wSelectType = fieldrow.getParam(\"type\").getWidget();\r\n        DijitFormSelectUtil.setOptionIndex( wSelect, 0 );\r\n        updateInputStatus( fieldrow );\r\n        return;\r\n    }\r\n\t\r\n\tvar delop = PAGE.getLatestDeleteFieldRowOperation();\r\n\tif( delop ){\r\n\t\tvar vnameUndo = delop.getRowParamValue(\"vname\");\r\n\t\tif( vnameUndo && vnameUndo.length !== 0 && vnameUndo === fieldrow.getParamValue(\"vname\") ){\r\n\t\t\tPAGE.removeUndo();\r\n\t\t}\r\n\t}\r\n\r\n    var v = wSelect.get(\"value\");\r\n    //if( c.selectedIndex ");
      out.write("< c.length  ){\r\n    for( var i = 1;; i++ ){\r\n\t\tvar curRow = rows.findRowByNo(i);\r\n\t\tif( !curRow ){\r\n\t\t\tbreak;\r\n\t\t}\r\n        var t = curRow.getParam(\"vname\").getWidget();\r\n        if( t == wSelect ){\r\n            continue;\r\n        }\r\n        if( t.get('value') == v ){\r\n            alert( \"");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.DUPLICATED") );
      // rebuildVnameOptions first removes options whose names are currently unselectable,
      // advancing i only when nothing was removed, so no option is skipped after a removal. It
      // then inserts each selectable template name the select lacks, at its template position.
      out.write("\" );\r\n            DijitFormSelectUtil.setOptionIndex( wSelect, 0 );\r\n        }\r\n    }\r\n    //}\r\n    updateInputStatus( fieldrow );\r\n}\r\n\r\nfunction rebuildVnameOptions( frow ){\r\n\tvar wSelect = frow.getParam(\"vname\").getWidget();\r\n\t\r\n\tvar tmpls = PAGE.getFieldrows().getTemplateVnames();\r\n\r\n\tfor( var i = 0; i ");
      out.write("< wSelect.options.length;){\r\n\t\tvar opt = wSelect.getOptions(i);\r\n\t\tvar vname = opt.value;\r\n\t\tif( tmpls.getUnselectableIndexByVname( vname ) === -1 ){\r\n\t\t\ti++;\r\n\t\t\tcontinue;\r\n\t\t}\r\n\t\twSelect.removeOption(i);\r\n\t}\r\n\r\n\tvar selTmplVnames = tmpls.getSelectableTemplateVnames();\r\n\tfor( var i = 0; i ");
      out.write("< selTmplVnames.length; i++ ){\r\n\t\tvar tmplVname = selTmplVnames[i];\r\n\t\tvar vname = tmplVname.getElement().value;\r\n\t\tif( DijitFormSelectUtil.getOptionIndex( wSelect, vname ) !== -1 ){\r\n\t\t\tcontinue;\r\n\t\t}\r\n\r\n\t\tvar insertedIndex = insertVnameOption( wSelect, tmplVname );\r\n\t}\r\n\r\n\tupdateInputStatus(frow);\r\n}\r\n\r\nfunction removeUnselectableVnameOptions( frow ){\r\n\tvar wVname = frow.getParam(\"vname\").getWidget();\r\n\r\n\tvar tmplVnames = PAGE.getFieldrows().getTemplateVnames().getUnselectableTemplateVnames();\r\n\tfor( var i = 0; i ");
      // removeUnselectableVnameOptions strips names already taken from a fresh row. In
      // updateInputStatus, a password vname forces type text and clears and disables the initial
      // value, the input rule and the list flags.
      out.write("< tmplVnames.length; i++ ){\r\n\t\tvar tmplVname = tmplVnames[i];\r\n\t\tvar eTmpl = tmplVname.getElement();\r\n\t\tvar index = DijitFormSelectUtil.getOptionIndex( wVname, eTmpl.value );\r\n\t\tif( index !== -1 ){\r\n\t\t\twVname.removeOption( index );\r\n\t\t}\r\n\t}\r\n    updateInputStatus( frow );\r\n}\r\n\r\nfunction updateInputStatus( fieldrow ){\r\n\tvar c = fieldrow.getParam(\"vname\").getWidget();\r\n\t\r\n\tvar v = c.get(\"value\");\r\n\tif( v == \"v_password\" ){\r\n\t\tc = fieldrow.getParam(\"type\").getWidget();\r\n\t\tc.set('value','");
      out.print( 1 );
      out.write("');\r\n\t\tc = fieldrow.getParam(\"initval\").getWidget();\r\n\t\tc.set(\"value\", \"\");\r\n\t\tc.set(\"disabled\",true);\r\n\t\tc = fieldrow.getParam(\"inputrule\").getWidget();\r\n\t\tc.set(\"value\", \"\");\r\n\t\tc.set(\"disabled\",true);\t\t\r\n\t\tc = fieldrow.getParam(\"show_list\").getWidget();\r\n\t\tc.set(\"checked\", false );\r\n\t\tc.set(\"disabled\", true );\r\n\t\t");
 // The tenant checkboxes are touched only when TNT is on. The password option exists only when
 // type is val, and the tenant columns exist when TNT and val both hold, so this branch runs only
 // on rows that have those widgets.
 if( com.galvetix.pbx.common.UserManager.TNT ){ 
      out.write("\r\n\t\t\t\tc = fieldrow.getParam(\"show_tenant_list\").getWidget();\r\n\t\t\t\tc.set(\"checked\", false );\r\n\t\t\t\tc.set(\"disabled\", true );\r\n\t\t\t\tc = fieldrow.getParam(\"editable_by_tenant\").getWidget();\r\n\t\t\t\tc.set(\"checked\", false );\r\n\t\t\t\tc.set(\"disabled\", true );\r\n\t\t");
}
		
      // For other vnames, which fields are enabled follows the type. The field name is enabled for
      // text, select, section and read-only. The initial value, input rule and list flags are
      // enabled for text, select and read-only. editable_by_tenant is enabled for any type except
      // none. For example, type 3 keeps the field name enabled but clears and disables the initial
      // value and input rule. A disabled field is also cleared, so it holds no leftover value.
      out.write("\r\n\t}else{\r\n\t\tc = fieldrow.getParam(\"type\").getWidget();\r\n\t\tvar type = c.get(\"value\");\r\n\t\tc = fieldrow.getParam(\"fieldname\").getWidget();\r\n\t\tif( type == '");
      out.print( 1 );
      out.write("' || type == '");
      out.print( 2 );
      out.write("' || type == '");
      out.print( 3 );
      out.write("'  || type == '");
      out.print( 6 );
      // The initval param is checked before use because the initval column exists only on val
      // pages.
      out.write("' ){\r\n\t\t\tc.set(\"disabled\", false );\r\n\t\t}else{\r\n\t\t\tc.set(\"value\", \"\");\r\n\t\t\tc.set(\"disabled\", true );\r\n\t\t}\r\n\r\n\t\tvar pInitval = fieldrow.getParam(\"initval\");\r\n\t\tif( pInitval ){\r\n\t\t\tc = pInitval.getWidget();\r\n\t\t\tif( type == '");
      out.print( 1 );
      out.write("' || type == '");
      out.print( 2 );
      out.write("' || type == '");
      out.print( 6 );
      out.write("' ){\r\n\t\t\t\tc.set(\"disabled\", false );\r\n\t\t\t}else{\r\n\t\t\t\tc.set(\"value\", \"\");\r\n\t\t\t\tc.set(\"disabled\", true );\r\n\t\t\t}\r\n\t\t}\r\n\r\n\t\tc = fieldrow.getParam(\"inputrule\").getWidget();\r\n\t\tif( type == '");
      out.print( 1 );
      out.write("' || type == '");
      out.print( 2 );
      out.write("' || type == '");
      out.print( 6 );
      out.write("'  ){\r\n\t\t\tc.set(\"disabled\", false );\r\n\t\t}else{\r\n\t\t\tc.set(\"value\", \"\");\r\n\t\t\tc.set(\"disabled\",  true );\r\n\t\t}\r\n\t\tc = fieldrow.getParam(\"show_list\").getWidget();\r\n\t\tif( type == '");
      out.print( 1 );
      out.write("' || type == '");
      out.print( 2 );
      out.write("' || type == '");
      out.print( 6 );
      out.write("'  ){\r\n\t\t\tc.set(\"disabled\", false );\r\n\t\t}else{\r\n\t\t\tc.set(\"checked\", false );\r\n\t\t\tc.set(\"disabled\", true );\r\n\t\t}\r\n\t\t");
 if( com.galvetix.pbx.common.UserManager.TNT ){ 
      out.write("\r\n\t\t\t\t\tvar pShow_tenant_list = fieldrow.getParam(\"show_tenant_list\");\r\n\t\t\t\t\tif( pShow_tenant_list ){\r\n\t\t\t\t\t\tc = pShow_tenant_list.getWidget();\r\n\t\t\t\t\t\tif( type == '");
      out.print( 1 );
      out.write("' || type == '");
      out.print( 2 );
      out.write("' || type == '");
      out.print( 6 );
      out.write("'  ){\r\n\t\t\t\t\t\t\tc.set(\"disabled\",  false );\r\n\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\tc.set(\"checked\", false );\r\n\t\t\t\t\t\t\tc.set(\"disabled\", true );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\r\n\t\t\t\t\tvar pEditable_by_tenant = fieldrow.getParam(\"editable_by_tenant\");\r\n\t\t\t\t\tif( pEditable_by_tenant ){\r\n\t\t\t\t\t\tc = pEditable_by_tenant.getWidget();\r\n\t\t\t\t\t\tif( type != '");
      out.print( 0 );
      out.write("'  ){\r\n\t\t\t\t\t\t\tc.set(\"disabled\", false );\r\n\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\tc.set(\"checked\", false );\r\n\t\t\t\t\t\t\tc.set(\"disabled\", true );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t");
 } 
      // These globals are filled by the require callback below; PAGE stays null until the content
      // element has been parsed.
      out.write("\r\n\t}\r\n}\r\n\r\nRegistry = null;\r\nDijitFormSelectUtil = null;\r\nPAGE = null;\r\n\r\nfunction initBeanDatas(){\r\n\t\t\t\t\r\n\tvar fieldrow = null;\r\n\t");
// For each stored CustomField the server writes one addFieldrow call followed by its setParamValue
// calls. Strings pass through ECMAScript escaping because they sit in double-quoted literals. For
// example, a field of type 2 with vname a3 gives setParamValue("type","2") and
// setParamValue("vname","a3"). An empty al writes no rows.
PbxRoute.CustomField field;
		for(int idx=0; idx<al.size(); idx++){
			field = (PbxRoute.CustomField)al.get(idx);
		
      out.write("\r\n\t\tfieldrow = PAGE.addFieldrow();\r\n\t\tfieldrow.setParamValue(\"fieldname\",\"");
      out.print( org.apache.commons.lang3.StringEscapeUtils.escapeEcmaScript(field.fieldname));
      out.write("\");\r\n\t\tfieldrow.setParamValue(\"vname\",\"");
      out.print( org.apache.commons.lang3.StringEscapeUtils.escapeEcmaScript(field.vname) );
      out.write("\");\r\n\t\tfieldrow.setParamValue(\"type\",\"");
      // Short.toString writes the type as plain digits, the same form as the type option values.
      out.print( Short.toString(field.type));
      out.write("\");\r\n\r\n\t\tfieldrow.setParamValue(\"inputrule\",\"");
      out.print( org.apache.commons.lang3.StringEscapeUtils.escapeEcmaScript(field.inputrule));
      out.write("\");\r\n\t\tfieldrow.setParamValue(\"desc\",\"");
      out.print( org.apache.commons.lang3.StringEscapeUtils.escapeEcmaScript(field.desc));
      out.write("\");\r\n\t\t\r\n\t\t");
 // show_list is written only when true, so an unset flag leaves the template checkbox as it is.
 if(  field.show_list ){ 
      out.write(" fieldrow.setParamValue(\"show_list\",\"");
      out.print( CHECKBOX_ON_VALUE);
      out.write("\"); ");
 }  
      out.write("\r\n\t\t\r\n\t\t");
 // initval and the tenant flags are restored only on val pages, matching the columns that exist in
 // the template row there.
 if( "val".equals(type) ){
		
      out.write("\t\t\r\n\t\t\tfieldrow.setParamValue(\"initval\",\"");
      out.print( org.apache.commons.lang3.StringEscapeUtils.escapeEcmaScript(field.initval));
      out.write("\");\r\n\t\t");
 }
		
      out.write("\r\n\t\t");
 if( com.galvetix.pbx.common.UserManager.TNT && "val".equals(type) ){ 
 if( field.show_tenant_list ){ 
      out.write(" fieldrow.setParamValue( \"show_tenant_list\", \"");
      out.print( CHECKBOX_ON_VALUE );
      out.write("\" ); ");
 } 
 if( field.editable_by_tenant ){ 
      out.write(" fieldrow.setParamValue( \"editable_by_tenant\", \"");
      out.print( CHECKBOX_ON_VALUE );
      out.write("\" ); ");
 } 
 } 
      out.write("\r\n\t");
 } 
      // After the DOM is ready the content element is parsed. Then PAGE is built with the two
      // template-name callbacks, initBeanDatas adds the stored rows, initinputs sets their widget
      // states, and last the body is shown. The order matters: rows need PAGE, and the widget
      // states need the rows with their values.
      out.write("\r\n\t\t\t\t\t\t\t\t\t\t\t\t\t\t\r\n}\r\n\r\n\r\n\trequire([\r\n\t\t\"dojo/dnd/Source\",\"dijit/registry\",\"dojo/ready\",\"dojo/parser\",\"common/DijitFormSelectUtil\",\r\n\t\t\"PbxRouteCFEdit/PbxRouteCFEdit_all\",\"dojo/domReady!\"\r\n\t],\r\n\t\tfunction(\r\n\t\t\tdojoSource, Registry, dojoReady, Parser, common_DijitFormSelectUtil,\r\n\t\t\tPbxRouteCFEdit_all\r\n\t\t){\r\n\t\t\tREGISTRY = Registry;\r\n\t\t\tDijitFormSelectUtil = common_DijitFormSelectUtil;\r\n\t\t\tdojoReady(\r\n\t\t\t\tfunction(){\r\n\t\t\t\t\tParser.parse(document.getElementById(\"content\")).then(\r\n\t\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\t\tPAGE = new PbxRouteCFEdit_all.PbxRouteCFEdit_Page( onTemplateVnameSelectable, onTemplateVnameUnselectable );\r\n\t\t\t\t\t\t\tinitBeanDatas();\r\n\t\t\t\t\t\t\tinitinputs();\r\n\r\n\t\t\t\t\t\t\tdocument.body.style.display=\"block\";\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t}\r\n\t);\r\n\t\r\n\tfunction addVnameOption( templateVname ){\r\n\t\tvar addVname = templateVname.getElement().value;\r\n\t\tvar frows = PAGE.getFieldrows();\r\n\t\tfor( var rowNo = 1; rowNo ");
      // addVnameOption runs when a template name becomes free again; it inserts the name, at its
      // template position, into each row select that lacks it. removeVnameOption runs when a name
      // is taken; it removes the name from every row except the one now holding it, restoring each
      // row's prior value after the removal.
      out.write("<= frows.getRowCount(); rowNo++ ){\r\n\t\t\tvar frow = frows.findRowByNo(rowNo);\r\n\t\t\tvar wvname = frow.getParam(\"vname\").getWidget();\r\n\t\t\tvar optIndex = DijitFormSelectUtil.getOptionIndex( wvname, addVname );\r\n\t\t\t\r\n\t\t\tvar bHas = optIndex !== -1;\r\n\t\t\tif( bHas ){\r\n\t\t\t\tcontinue;\r\n\t\t\t}\r\n\r\n\t\t\tvar insertedIndex = insertVnameOption( wvname, templateVname );\t\t\r\n\t\t\tupdateInputStatus(frow);\r\n\t\t}\r\n\t}\r\n\t\r\n\tfunction onTemplateVnameSelectable( templateVname ){\r\n\t\taddVnameOption(templateVname);\r\n\t}\r\n\r\n\tfunction onTemplateVnameUnselectable( templateVname ){\r\n\t\tremoveVnameOption(templateVname);\r\n\t}\r\n\r\n\tfunction removeVnameOption( templateVname ){\r\n\t\tvar delVname = templateVname.getElement().value;\r\n\t\tvar frows = PAGE.getFieldrows();\r\n\t\tfor( var rowNo = 1; rowNo ");
      // addFieldrow strips names already in use from the new row. undo restores the last deleted
      // row and rebuilds its options, since names may have been taken in the meantime.
      // insertVnameOption places the option at the index from findInsertVnameOptionIndex.
      out.write("<= frows.getRowCount(); rowNo++ ){\r\n\r\n\t\t\tvar frow = frows.findRowByNo(rowNo);\r\n\t\t\tvar wvname = frow.getParam(\"vname\").getWidget();\r\n\t\t\tif( wvname.get(\"value\") === delVname ){\r\n\t\t\t\tcontinue;\r\n\t\t\t}\r\n\t\t\t\r\n\t\t\tvar lastVnameValue = wvname.get(\"value\");\r\n\t\t\tvar optIndex = DijitFormSelectUtil.getOptionIndex( wvname, delVname );\r\n\t\t\tvar optValue = wvname.getOptions(optIndex).value;\r\n\t\t\twvname.removeOption( optIndex );\r\n\t\t\twvname.startup();\r\n\t\t\twvname.set(\"value\",lastVnameValue);\r\n\t\t\t\r\n\t\t\tupdateInputStatus(frow);\r\n\t\t}\r\n\t\r\n\t}\r\n\t\r\n\r\n\tfunction addFieldrow(){\r\n\t\tvar frow = PAGE.addFieldrow();\r\n\t\tremoveUnselectableVnameOptions(frow);\r\n\t}\r\n\r\n\tfunction undo(){\r\n\t\tvar row = PAGE.undo();\r\n\t\trebuildVnameOptions( row );\r\n\t}\r\n\t\r\n\tfunction deleteFieldrow(sender){\r\n\t\tvar row = PAGE.deleteFieldrow(sender);\t\t\r\n\t}\r\n\r\n\tfunction insertVnameOption( wSelect, tmplVname ){\r\n\t\tvar insertIndex = findInsertVnameOptionIndex( wSelect, tmplVname );\r\n\t\tvar insertedIndex = DijitFormSelectUtil.insertOption(wSelect, tmplVname.getDojoOptionElementValueMap(), insertIndex );\r\n");
      // Returns the index of the first option whose template position is greater than the new
      // name's, skipping options with no template, such as the --- entry. For example, with
      // templates a1, a2 and a3 at positions 1, 2 and 3 and a select holding ---, a1, a3,
      // inserting a2 passes --- and a1 and returns 2, placing a2 before a3. When no larger entry
      // exists it returns the option count, which appends.
      out.write("\t\treturn insertedIndex;\r\n\t}\r\n\r\n\tfunction findInsertVnameOptionIndex( wSelect, tmplVname ){\r\n\t\tvar tmplVnameIndex = tmplVname.getElementIndex();\r\n\r\n\t\tvar tmpls = PAGE.getFieldrows().getTemplateVnames();\r\n\t\tvar opts = wSelect.getOptions();\r\n\t\tfor( var i = 0; i ");
      out.write("< opts.length; i++ ){\r\n\t\t\tvar opt = opts[i];\r\n\t\t\tvar vname = opt.value;\r\n\t\t\tvar tmpl = tmpls.getTemplateVnameByValue( vname );\r\n\t\t\tif( !tmpl ){\t//not a vname ( --- )\r\n\t\t\t\tcontinue;\r\n\t\t\t}\r\n\t\t\t\r\n\t\t\tvar tmplVnameTgtIndex = tmpl.getElementIndex();\r\n\t\t\tif( tmplVnameTgtIndex > tmplVnameIndex ){\r\n\t\t\t\treturn i;\r\n\t\t\t}\r\n\t\t}\r\n\t\treturn opts.length;\r\n\t}\r\n\t\r\n\t\r\n//-->\r\n");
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
 // Same getBean call, cast to PbxAdminBase for the tab menu. getMenu(1) chooses which tab set is
 // built; getMenu(2) names the active tab passed to the parent frame.
 com.galvetix.pbxadmin.PbxAdminBase tabbean = (com.galvetix.pbxadmin.PbxAdminBase)com.galvetix.web.Bean.getBean(request, response); 
 String tabsM1         = tabbean.getMenu(1); 
 String tabsM2         = tabbean.getMenu(2); 
      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // DojoDeferred and DOJO_COOKIE are set again once their modules load. tabMenuData starts
      // empty, so a top menu with no matching branch below sends an empty tab set.
      out.write("<!--\r\nDojoDeferred = null;\r\nDOJO_COOKIE = null;\r\nrequire( [\"dojo/Deferred\",\"dojo/cookie\"],\r\n\tfunction( Deferred, DojoCookie ){\r\n\t\tDojoDeferred = Deferred;\r\n\t\tDOJO_COOKIE = DojoCookie;\r\n\t}\r\n);\r\n\r\nvar tabMenuData = [];\r\n//-->\r\n");
      out.write("</script>\r\n\t\t");
 // Each branch replaces tabMenuData with a nested array of name, id and bean entries. Only one
 // branch runs, chosen by tabsM1; for example, pbx_extension gives six extension-type tabs.
 if("pbx_options".equals(tabsM1)){                
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [\r\n\t\t\t\t\t\t[\r\n\t\t\t\t\t\t\t{name:\"");
      out.print( tabbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_SETTINGS") );
      out.write("\",id:\"general\",bean:\"pbxadmin.web.PbxOption\"},\r\n\t\t\t\t\t\t\t{name:\"");
      out.print( tabbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_USER_ACCESS") );
      out.write("\",id:\"useraccess\",bean:\"pbxadmin.web.PbxOption&page=1\"},\r\n\t\t\t\t\t\t\t{name:\"");
      out.print( tabbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE") );
      out.write("\",id:\"phonetype\",bean:\"pbxadmin.web.PbxPhoneTypeList\"}\r\n\t\t\t\t\t\t\t");
if(com.galvetix.pbx.Setting.ADVANCED){
      out.write("\r\n\t\t\t\t\t\t\t\t,{name:\"");
      out.print( tabbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_EXCONFIG") );
      out.write("\",id:\"exconfig\",bean:\"pbxadmin.web.PbxExConfig\"}\r\n\t\t\t\t\t\t\t");
}
      out.write("\r\n\r\n\r\n\t\t\t\t\t\t]\r\n\t\t\t\t];\r\n\t\t\t");
      out.write("</script>\r\n\r\n\r\n\t\t");
 }else if("pbx_extension".equals(tabsM1)){                
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
      out.print( tabbean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_USER") );
      out.write("\",id:\"pbx_extension_user\",bean:\"pbxadmin.web.PbxUserList&etype=user\"},\r\n\t\t\t\t\t{name:\"");
      out.print( tabbean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_RINGGROUP") );
      out.write("\",id:\"pbx_extension_ringgroup\",bean:\"pbxadmin.web.PbxUserList&etype=ringgroup\"},\r\n\t\t\t\t\t{name:\"");
      out.print( tabbean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONDITIONAL") );
      out.write("\",id:\"pbx_extension_conditional\",bean:\"pbxadmin.web.PbxUserList&etype=conditional\"},\r\n\t\t\t\t\t{name:\"");
      out.print( tabbean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_IVR") );
      out.write("\",id:\"pbx_extension_ivr\",bean:\"pbxadmin.web.PbxUserList&etype=ivr\"},\r\n\t\t\t\t\t{name:\"");
      out.print( tabbean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONFERENCE") );
      out.write("\",id:\"pbx_extension_conference\",bean:\"pbxadmin.web.PbxUserList&etype=conference\"},\r\n\t\t\t\t\t{name:\"");
      out.print( tabbean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CALLBACK") );
      out.write("\",id:\"pbx_extension_callback\",bean:\"pbxadmin.web.PbxUserList&etype=callback\"}\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
 }else if("redundancy".equals(tabsM1)){                
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"Auto Sync\",id:\"autosync\",bean:\"pbxadmin.web.PbxAutoSync\"},\r\n\t\t\t\t{name:\"Mirroring\",id:\"sip_mirroring\",bean:\"sipadmin.web.Redundancy\"},\r\n\t\t\t\t{name:\"Heartbeat\",id:\"sip_heartbeat\",bean:\"sipadmin.web.Heartbeat\"}\r\n\t\t\t]];\r\n\t\t");
      out.write("</script>\r\n\t\t");
 }else if("software".equals(tabsM1)){                
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"Back Up\",id:\"pbx_backup\",bean:\"pbxadmin.web.PbxManage&page=backup\"},\r\n\t\t\t\t\t{name:\"Restore\",id:\"pbx_restore\",bean:\"pbxadmin.web.PbxManage&page=restore\"}\r\n\t\t\t\t\t");
// Report appears only on MT systems, Software Update only when not multi-PBX, and Activate License
// unless isSaxaSmall is true. These entries start with a comma because they follow a fixed last
// item.
if(tabbean.isMT()){ 
      out.write("\r\n\t\t\t\t\t\t,{name:\"Report\",id:\"pbx_report\",bean:\"pbxadmin.web.PbxTenantReport\"}\r\n\t\t\t\t\t");
} 
      out.write("\r\n\t\t\t\t\t");
if(!tabbean.isPbxMultiPbx()){
      out.write("\r\n\t\t\t\t\t\t,{name:\"Software Update\",id:\"pbx_update\",bean:\"pbxadmin.web.PbxUpdate\"}\r\n\t\t\t\t\t");
}
      out.write("\r\n\t\t\t\t\t");
 if( !tabbean.isSaxaSmall() ){ 
      out.write("\r\n\t\t\t\t\t\t,{name:\"Activate License\",id:\"pbx_reactivate\",bean:\"pbxadmin.web.PbxReactivate\"}\r\n\t\t\t\t\t");
 }
      out.write("\r\n\t\t\t\t\t");
// Remote Support shows only when remote.support has at least three characters; the default empty
// string has length 0 and hides it.
if(tabbean.getPbxProp().getProperty("remote.support","").length()>= 3){ 
      out.write("\r\n\t\t\t\t\t\t,{name:\"Remote Support\",id:\"pbx_support\",bean:\"pbxadmin.web.PbxSupport\"}\r\n\t\t\t\t\t");
}
      out.write("\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
 }else if(com.galvetix.pbx.common.UserManager.JSCRIPT && "pbx_admin_log".equals(tabsM1)){             
      // This branch needs JSCRIPT as well; with JSCRIPT off, a tabsM1 of pbx_admin_log matches no
      // branch and the tab list stays empty.
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
      out.print( tabbean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") );
      out.write("\",id:\"pbx_admin_log\",bean:\"pbxadmin.web.PbxAdminLog\"},\r\n\t\t\t\t\t{name:\"");
      out.print( tabbean.getMessage("jsp.pbxadmin.web.PbxIvrLog.TITLE") );
      out.write("\",id:\"pbx_ivr_log\",bean:\"pbxadmin.web.PbxIvrLog\"}\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
 }else if("status".equals(tabsM1)){           
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"PBX\",id:\"pbx_status\",bean:\"pbxadmin.web.PbxServerStatus\"},\r\n\t\t\t\t{name:\"Media Server\",id:\"ms_status\",bean:\"pbxadmin.web.PbxServerStatus&page=ms\"},\r\n\t\t\t\t{name:\"SIP Server\",id:\"serverstatus\",bean:\"sipadmin.web.ServerStatus\"},\r\n            \t{name:\"System\",id:\"system_status\",bean:\"sipadmin.web.SystemStatus\"}\r\n\t\t\t]];\r\n\t\t");
      out.write("</script>\r\n\t\t ");
 }                                   
      out.write("\r\n\t");
      // This call needs window.parent._FRAME_PAGE, so the page works only inside that parent
      // frame; tabsM2 is written as is into the quoted argument. initPage is defined here, empty,
      // because it was registered earlier with addOnBeforeDisplay.
      out.write("<script type=\"text/javascript\">\r\n\t\twindow.parent._FRAME_PAGE.getAdminFrame().setTabMenu( tabMenuData, \"");
      out.print( tabsM2 );
      out.write("\" );\r\n\t\tfunction initPage(){\r\n\t\t}\r\n\t");
      out.write("</script>");
      out.write("\r\n");
      out.write("<h1 class=\"title section_indent_l\" >");
      // The title key is built from the type; for example, type val reads
      // jsp.pbxadmin.web.PbxRouteCFEdit.TITLE_val.
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.TITLE_"+type) );
      out.write("</h1>\r\n");
      out.write("<div class=\"section_separator_l\">");
      out.write("</div>\r\n");
      out.write("<div class=\"section_indent_l content_space\" id=\"content\">\r\n\r\n");
 // The message box appears only for a non-empty message, and the text is escaped for HTML.
 if (bean.message.length() != 0) { 
      out.write("<div class=\"message\" >");
      out.print( com.galvetix.util.HtmlUtil.escape(bean.message) );
      out.write("</div>");
 } 
      out.write("\r\n\r\n");
      // Main form, posted to gate. The operation field starts empty; the Save or Back button fills
      // it before calling submitForm, which hands the form to the content page.
      out.write("<form name=f action=\"gate\" method=\"POST\" >\r\n");
      out.write("<input type=hidden name=bean value=pbxadmin.web.PbxRouteCFEdit >\r\n");
      out.write("<input type=hidden name=routename value='");
      out.print( com.galvetix.util.HtmlUtil.escape(bean.routename));
      out.write("' >\r\n");
      out.write("<input type=hidden name=operation value='' >\r\n");
      out.write("<input type=hidden name=type value=\"");
      out.print( com.galvetix.util.HtmlUtil.escape(type));
      out.write("\" >\r\n");
      out.write("<input type=hidden name=rname value=\"");
      out.print( com.galvetix.util.HtmlUtil.escape(bean.rname));
      out.write("\" >\r\n\t\t");
      out.write("<table class=\"t_list\" >\r\n\t\t\t");
 
                  // gval pages have no route-name header: the description row goes inside thead,
                  // and tbody opens after it. For other types the route name is the thead row and
                  // the description is the first tbody row.
                  boolean thead = !"gval".equals(type);
            
 if(thead){ 
      out.write("\r\n                ");
      out.write("<thead>\r\n\t\t\t    ");
      out.write("<tr>");
      out.write("<th width=\"90px\" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.ROUTETEMPLATENAME") );
      out.write(" ");
      out.write("</th>");
      out.write("<td>");
      out.print( com.galvetix.util.HtmlUtil.escape(bean.routename) );
      out.write("</td>");
      out.write("</tr>\r\n\t    \t\t");
      out.write("</thead>\r\n\t\t    \t");
      out.write("<tbody>\r\n\t\t\t");
 } else {
      out.println("<thead>");
} 
      out.write("\r\n\t\t\t");
      out.write("<tr>");
      out.write("<th width=\"90px\" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.DESC") );
      out.write(" ");
      out.write("</th>\r\n\t\t\t");
      out.write("<td>");
      out.write("<input data-dojo-type=\"dijit/form/TextBox\" type=\"text\" style=\"width:460px;\" size=\"100\" maxlength=\"800\" value=\"");
      out.print( com.galvetix.util.HtmlUtil.escape(desc));
      out.write("\" name=\"");
      // A char plus a String gives text, so with vchar[0] equal to a the field is named a.desc.
      // The script, acc, tenant_initval and edit_tenant fields use the same prefix.
      out.print( vchar[0] + ".desc");
      out.write("\" >");
      out.write("</td>");
      out.write("</tr>\r\n\t\t\t");
 if(!thead) { 
      out.write("\r\n\t\t\t     ");
      out.write("</thead>\r\n\t\t\t     ");
      out.write("<tbody>\r\n\t\t\t     ");
 } 
 // Only val pages get the script, access and tenant initial-value rows; the tenant row also needs
 // TNT.
 if("val".equals(type)){ 
      out.write("\r\n\t\t\t\t");
      out.write("<tr>\r\n                    ");
      out.write("<th width=\"90px\" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.SCRIPT") );
      out.write("\r\n                    ");
      out.write("<div style=\"margin:2px; font-size:9px;font-weight:normal';\" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.SCRIPT_HOWTO") );
      out.write("</div>\r\n                     ");
      out.write("</th>\r\n                    ");
      out.write("<td>");
      // The script text is HTML-escaped inside the textarea, so markup characters in it show as
      // text.
      out.write("<textarea data-dojo-type=\"dijit/form/SimpleTextarea\" rows=\"6\" cols=\"66\" name=\"");
      out.print( vchar[0] + ".script");
      out.write("\" >");
      out.print( com.galvetix.util.HtmlUtil.escape(script));
      out.write("</textarea>");
      out.write("</td>\r\n\t\t\t\t");
      out.write("</tr>\r\n\t\t\t");
      out.write("\r\n\t\t\t\t\t\t\t");
      out.write("<tr>");
      out.write("<th width=\"90px\" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.ACC") );
      out.write(" ");
      out.write("</th>\r\n\t\t\t\t\t\t\t");
      out.write("<td>");
      out.write("<select data-dojo-type=\"dijit/form/Select\" name=\"");
      out.print( vchar[0] + ".acc");
      out.write("\" >\r\n\t\t\t\t\t\t\t\t\t\t");
      out.write("<option value=\"0\" ");
      // Codes 0, 1 and 2 map to no access, modify and add/delete; an acc outside that range leaves
      // no option marked selected.
      out.print( acc==0 ? "selected=\"selected\"" : "" );
      out.write(" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.ACC_NO") );
      out.write("</option>\r\n\t\t\t\t\t\t\t\t\t\t");
      out.write("<option value=\"1\" ");
      out.print( acc==1 ? "selected=\"selected\"" : "" );
      out.write(" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.ACC_MODIFY") );
      out.write("</option>\r\n\t\t\t\t\t\t\t\t\t\t");
      out.write("<option value=\"2\" ");
      out.print( acc==2 ? "selected=\"selected\"" : "" );
      out.write(" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.ACC_ADD_DELETE") );
      out.write("</option>\r\n\t\t\t\t\t\t\t\t\t");
      out.write("</select>\r\n\t\t\t\t\t\t\t");
      out.write("</td>");
      out.write("</tr>\r\n\t\t\t\t\t\t");
 if( com.galvetix.pbx.common.UserManager.TNT ) { 
      out.write("\r\n\t\t\t\t");
      out.write("<tr>");
      out.write("<th width=\"90px\" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.TENANT_INITVAL") );
      out.write(" ");
      out.write("</th>\r\n\t\t\t\t");
      out.write("<td>");
      out.write("<input data-dojo-type=\"dijit/form/TextBox\" type=\"text\" class=\"input_ms\" size=\"16\" maxlength=\"40\" value=\"");
      out.print( com.galvetix.util.HtmlUtil.escape(bean.tenant_initval));
      out.write("\" name=\"");
      out.print( vchar[0] + ".tenant_initval");
      out.write("\" >\r\n\t\t\t\t&nbsp;&nbsp;");
      out.write("<input data-dojo-type=\"dijit/form/CheckBox\"  type=\"checkbox\"  name=\"");
      out.print( vchar[0] + ".edit_tenant");
      out.write("\" ");
      // A true edit_tenant adds the checked attribute; false writes nothing, so the box starts
      // unchecked.
      out.print( bean.edit_tenant ? "checked=\"checked\""  : "" );
      out.write(" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.EDIT_TENANT") );
      out.write("\r\n\t\t\t\t");
      out.write("</td>");
      out.write("</tr>\r\n\t\t\t\t\t");
 }
		}
      out.write("\r\n\t\t\t");
      out.write("</tbody>\r\n\t\t");
      out.write("</table>\r\n\t\t");
      out.write("<div class=\"space_a\">");
      out.write("</div>\r\n\t\t");
      out.write("<div class=\"space_a\">");
      out.write("</div>\r\n\t\t");
      // New Field adds an empty row through addFieldrow, which removes names already taken from
      // its vname list.
      out.write("<button data-dojo-type=\"dijit/form/Button\" type=\"button\" onclick=\"javascript:addFieldrow();\" class=\"button_s\">");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.NEW_FIELD") );
      out.write("</button>\r\n\t\t");
      out.write("<div class=\"space_a\">");
      out.write("</div>\r\n\t\t");
      out.write("<table class=\"t_list t_dnd\" >\r\n\t\t");
      out.write("<thead>\r\n\t\t");
      out.write("<tr>\r\n\t\t\t\t");
      out.write("<th>&nbsp;");
      out.write("</th>\r\n\t\t\t\t");
      out.write("<th>");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.TYPE") );
      out.write("</th>\r\n\t\t\t\t");
      out.write("<th>");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.VNAME") );
      out.write("</th>\t\t\r\n\t\t\t\t");
      out.write("<th>");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.FIELDNAME") );
      out.write("</th>\t\t\r\n\t\t\t\t");
 // Header cells must line up with the template row cells: the initial-value header uses the same
 // val check as its cell, and the tenant headers the same TNT and val check.
 if("val".equals(type)){ 
      out.write("\t\t\r\n\t\t\t\t");
      out.write("<th>");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.INITVAL") );
      out.write("</th>\r\n\t\t\t\t");
 } 
      out.write("\t\t\r\n\t\t\t\t");
      out.write("<th>");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.INPUTRULE") );
      out.write("</th>\t\t\r\n\t\t\t\t");
      out.write("<th>");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.SHOW_LIST") );
      out.write("</th>\t\t\r\n\t\t\t\t");
 if( com.galvetix.pbx.common.UserManager.TNT && "val".equals(type) ){ 
      out.write("\t\t\r\n\t\t\t\t");
      out.write("<th>");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.SHOW_TENANT_LIST") );
      out.write("</th>\r\n\t\t\t\t");
      out.write("<th>");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.EDITABLE_BY_TENANT") );
      out.write("</th>\r\n\t\t\t\t");
 } 
      out.write("\t\t\r\n\t\t\t\t");
      out.write("<th>");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.DESC") );
      out.write("</th>\t\t\r\n\t\t\t\t");
      out.write("<th>&nbsp;");
      out.write("</th>\r\n\t\t");
      out.write("</tr>\r\n\t\t");
      out.write("</thead>\r\n\t\t");
      // Empty when sent; the field rows are created in the browser by initBeanDatas and
      // addFieldrow.
      out.write("<tbody id=\"rows-fieldrows\">\r\n\t\t");
      out.write("\r\n        ");
      out.write("</tbody>\r\n\t\t");
      out.write("</table>\r\n\t\t");
      out.write("<div class=\"space_a\">");
      out.write("</div>\r\n\t\t");
      out.write("<div class=\"vivid\">");
      // Save sets operation to update and Back sets it to back; both then submit the same form
      // through submitForm.
      out.write("<button data-dojo-type=\"dijit/form/Button\" type=\"button\" onClick=\"javascript:document.f.operation.value='update';submitForm( document.f );\" class=\"button_m\">");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteEdit.SAVE") );
      out.write("</button>");
      out.write("</div>\r\n\t\t");
      out.write("<div class=\"nonvivid\">");
      out.write("<button data-dojo-type=\"dijit/form/Button\" type=\"button\" onClick=\"javascript:document.f.operation.value='back';submitForm( document.f );\" class=\"button_m\">");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteEdit.BACK") );
      out.write("</button>");
      out.write("</div>\r\n");
      out.write("</form>\r\n");
      // Second form with the same identifying fields but no operation field and no method
      // attribute, so submitting it uses GET.
      out.write("<form name=fpost action=\"gate\" >\r\n");
      out.write("<input type=hidden name=bean value=\"pbxadmin.web.PbxRouteCFEdit\" >\r\n");
      out.write("<input type=hidden name=routename value='");
      out.print( com.galvetix.util.HtmlUtil.escape( bean.routename ));
      out.write("' >\r\n");
      out.write("<input type=hidden name=type value=\"");
      out.print( com.galvetix.util.HtmlUtil.escape(type));
      out.write("\" >\r\n");
      out.write("<input type=hidden name=rname value=\"");
      out.print( com.galvetix.util.HtmlUtil.escape(bean.rname));
      out.write("\" >\r\n");
      out.write("</form>\r\n");
      out.write("\r\n");
      // Undo link for the last deleted row; it starts hidden.
      out.write("<div id=\"div_undo\" class=\"div_undo\" style=\"visibility:hidden;\">\r\n\t");
      out.write("<a href=\"javascript:undo();\" >Undo Delete");
      out.write("</a>\r\n");
      out.write("</div>\r\n");
      out.write("</div>\r\n\r\n");
      out.write("\r\n");
      // Hidden table holding one field row of widgets. It carries the dnd item and handle classes
      // used with dojo/dnd, and its cells follow the same val and TNT conditions as the visible
      // table's header.
      out.write("<table style=\"display:none\">\r\n");
      out.write("<tbody id=\"templaterow-fieldrows\">\r\n\t");
      out.write("<tr class=\"dojoDndItem\" data-dojo-attach-point=\"_rootElement\">\r\n\t\t");
      out.write("<td class=\"dojoDndHandle\" valign=\"top\">");
      out.write("<img src=\"common/images/common/drag_handle_v_16x16.png\" border=\"0\" />");
      out.write("</td>\r\n\t\t");
      out.write("<td>\r\n\t\t\t\t");
      // Options appear in the order none, text, select, read-only, section, space. The line option
      // sits inside an HTML comment, so code 4 is not offered here.
      out.write("<select data-dojo-type=\"dijit/form/Select\" style=\"width:110px\" name=\"type\" onchange=\"javascript:type_selected(this)\" >\r\n\t\t\t\t\t");
      out.write("<option value=\"");
      out.print( 0 );
      out.write("\" > ------ ");
      out.write("</option>\r\n\t\t\t\t\t");
      out.write("<option value=\"");
      out.print( 1 );
      out.write("\" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.FIELD_TYPE_TEXT") );
      out.write("</option>\r\n\t\t\t\t\t");
      out.write("<option value=\"");
      out.print( 2 );
      out.write("\" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.FIELD_TYPE_SELECT") );
      out.write("</option>\r\n\t\t\t\t\t");
      out.write("<option value=\"");
      out.print( 6 );
      out.write("\" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.FIELD_TYPE_READONLY") );
      out.write("</option>\r\n\t\t\t\t\t");
      out.write("<option value=\"");
      out.print( 3 );
      out.write("\" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.FIELD_TYPE_SECTION") );
      out.write("</option>\r\n\t\t\t\t\t");
      out.write("<!-- option value=\"");
      out.print( 4 );
      out.write("\" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.FIELD_TYPE_LINE") );
      out.write("</option -->\r\n\t\t\t\t\t");
      out.write("<option value=\"");
      out.print( 5 );
      out.write("\" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteCFEdit.FIELD_TYPE_SPACE") );
      out.write("</option>\r\n\t\t\t\t");
      out.write("</select>\r\n\t\t");
      out.write("</td>\r\n\t\t");
      out.write("<td>\r\n\t\t\t\t");
      out.write("<select data-dojo-type=\"dijit/form/Select\" style=\"width:86px;\" name=\"vname\" onchange=\"javascript:v_selected(this)\">\r\n\t\t\t\t\t");
      out.write("<option value=\"\" selected=\"selected\" >---");
      out.write("</option>\r\n\t\t\t\t");
// One option per prefix character and digit 1 to 9. For example, a vchar holding a and b yields a1
// to a9, then b1 to b9: eighteen names after the --- entry.
for( int i=0; i<vchar.length; i++ ){
      out.write("\r\n\t\t\t\t\t");
 for( int j=1; j<=9; j++ ){ 
					String vn = vchar[i]+String.valueOf(j);
				
      out.write("\r\n\t\t\t\t\t\t\t\t");
      out.write("<option value=\"");
      out.print( vn );
      out.write("\" >");
      out.print( vn);
      out.write("</option>\r\n\t\t\t\t\t");
}
      out.write("\r\n\t\t\t\t");
}
      out.write("\r\n\t\t\t\t");
 
					// add option for password type field
					if( "val".equals(type) ){
						String optValue = "v_password";
				
      out.write("\r\n\t\t\t\t\t\t\t\t");
      out.write("<option value=\"");
      out.print( optValue );
      out.write("\" >password");
      out.write("</option>\r\n\t\t\t\t");
} 
      out.write("\r\n\t\t\t\t");
      out.write("</select>\r\n\t\t");
      out.write("</td>\r\n\t\t");
      out.write("<td>\r\n\t\t\t");
      out.write("<input data-dojo-type=\"dijit/form/TextBox\" type=\"text\" name=\"fieldname\"  style=\"width:120px;\" maxlength=\"200\" value=\"\" >\r\n\t\t");
      out.write("</td>\r\n\t\t");
 // The initval cell is written only on val pages, matching its header and the initval check in
 // updateInputStatus.
 if( "val".equals(type) ){ 
      out.write("\r\n\t\t");
      out.write("<td>\r\n\t\t\t");
      out.write("<input data-dojo-type=\"dijit/form/TextBox\" type=\"text\" name=\"initval\"  style=\"width:70px;\" maxlength=\"200\" value=\"\" >\r\n\t\t");
      out.write("</td>\r\n\t\t");
 } 
      out.write("\r\n\t\t");
      out.write("<td>\r\n\t\t\t");
      out.write("<input data-dojo-type=\"dijit/form/TextBox\" type=\"text\" name=\"inputrule\" style=\"width:70px;\" maxlength=\"600\" value=\"\" >\r\n\t\t");
      out.write("</td>\r\n\t\t");
      out.write("<td style=\"text-align:center\" >\r\n\t\t\t");
      // Uses CHECKBOX_ON_VALUE as its value, so a restored flag and the checkbox value agree.
      out.write("<input data-dojo-type=\"dijit/form/CheckBox\" type=\"checkbox\" name=\"show_list\" value=\"");
      out.print( CHECKBOX_ON_VALUE );
      out.write("\">\r\n\t\t");
      out.write("</td>\r\n\t\t");
 // The tenant cells use the same TNT and val condition as their headers and as the flag restore in
 // initBeanDatas.
 if( com.galvetix.pbx.common.UserManager.TNT && "val".equals(type) ){ 
      out.write("\r\n\t\t\t");
      out.write("<td style=\"text-align:center\" >\r\n\t\t\t\t");
      out.write("<input data-dojo-type=\"dijit/form/CheckBox\" type=\"checkbox\" name=\"show_tenant_list\" value=\"");
      out.print( CHECKBOX_ON_VALUE );
      out.write("\" >\r\n\t\t\t");
      out.write("</td>\r\n\t\t\t");
      out.write("<td  style=\"text-align:center\" >\r\n\t\t\t\t");
      out.write("<input data-dojo-type=\"dijit/form/CheckBox\" type=\"checkbox\" name=\"editable_by_tenant\" value=\"");
      out.print( CHECKBOX_ON_VALUE );
      out.write("\">\r\n\t\t\t");
      out.write("</td>\r\n\t\t");
 } 
      out.write("\r\n\t\t");
      out.write("<td>\r\n\t\t\t");
      out.write("<input data-dojo-type=\"dijit/form/TextBox\" type=\"text\" style=\"width:170px;\" name=\"desc\" maxlength=\"200\" value=\"\" >\r\n\t\t");
      out.write("</td>\r\n\t\t");
      out.write("<td style=\"text-align:right\">\r\n\t\t\t");
      // Passes the span itself, so the delete handler can find the row that contains it.
      out.write("<span onclick=\"deleteFieldrow(this);\" style=\"cursor:pointer;\" >");
      out.write("<img border=0  src=\"common/images/icn_delete_16x16.png\" alt=\"");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxNotes.DELETE") );
      out.write("\" title=\"");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxNotes.DELETE") );
      out.write("\" >");
      out.write("</span>\r\n\t\t");
      out.write("</td>\r\n\t");
      out.write("</tr>\r\n");
      out.write("</tbody>\r\n");
      out.write("</table>\r\n");
      out.write("\r\n");
      out.write("</body>\r\n");
      out.write("</html>\r\n");
    } catch (Throwable t) {
      // Restores the writer saved at the start. If it has buffered output, that output is cleared
      // so the error output does not follow part of a page; then the page context handles the
      // Throwable.
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Releases the page context whether or not an exception occurred, provided the factory was
      // obtained.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
