/*
 * Renders the top frame of the PBX administration page: an HTML head, a script that sets up Dojo,
 * a `variables` object and a `messages` map filled from server beans, and side-menu categories
 * pushed into `_SIDEMENU_CATEGORIES`. The Java code reads the request bean through Bean.getBean
 * several times and uses its flags (bAdmin, isSA, isTenant, UserManager.TNT and pbx property
 * values) to decide which addSidemenuCategoryItem calls to write. Some menu blocks receive their
 * inputs through request attributes that are set just before they are read, so those setAttribute
 * calls must stay ahead of the reads. In the browser, _onReadyTop builds a PbxContentPage from
 * `variables`, waits for the callbacks registered through addOnBeforeDisplay, and only then shows
 * the body.
 */
package org.apache.jsp;

import com.galvetix.admintool.skin.SkinInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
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

public class PbxTop_jsp extends HttpJspBase {

  /**
   * Paths of the pages whose content _jspService writes inline; the static block fills it once and
   * this class never changes it afterwards.
   */
  static private Vector _jspx_includes;

  static {
    _jspx_includes = new Vector(5);
    _jspx_includes.add("/jsp/sipadmin/web/PbxJsVariables.jsp");
    _jspx_includes.add("/jsp/pbxadmin/web/PbxMenu.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/PbxTopMenu.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/PbxTopMenu.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/SipTopMenu.jsp");
  }

  /**
   * Returns the shared static Vector itself rather than a copy, so a caller that adds or removes
   * entries changes what every later call returns.
   */
  public List getIncludes() {
    return _jspx_includes;
  }

  /**
   * Writes the whole page in one pass: the head and Dojo setup, then the _onReadyTop script with
   * server-filled variables and messages, then the side-menu categories chosen from the bean's
   * flags. Any Throwable, including a ClassCastException from one of the bean casts, goes to the
   * page's exception handling, and the page context is released in every case.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      // The content type is set before the page context and its writer are obtained, so the output
      // is encoded as UTF-8, matching the meta charset written in the head.
      response.setContentType("text/html;charset=UTF-8");
      // Arguments: no error page URL, a session is required, an 8192-byte output buffer, and
      // auto-flush on. Because output is buffered, the catch block can still discard a partly
      // written page if an exception comes before the buffer fills.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("    ");
      out.write("\r\n        ");
      out.write("\r\n        ");
      out.write("\r\n        ");
      out.write("\r\n\t\t");

      // The request bean cast to PbxAdminBase. If Bean.getBean returns some other type, the cast
      // throws, the buffered whitespace written so far is cleared, and the exception goes to
      // handlePageException.
      PbxAdminBase pbxpjs_bean = (PbxAdminBase) Bean.getBean( request, response );

	
      out.write("\r\n        ");
      out.write("<html>\r\n        ");
      out.write("<head>\r\n        ");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n        ");
      out.write("<meta http-equiv=\"pragma\" content=\"no-cache\" />\r\n        ");
      out.write("<meta http-equiv=\"Cache-Control\" content=\"no-store,no-cache\" />\r\n        ");
      out.write("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\" />\r\n        ");

	// Chooses the product name in the title: PbxAdminBase.PN when showCopyRight returns true,
	// PbxAdminBase.PSN otherwise.
	boolean copyRight = pbxpjs_bean.showCopyRight();

	
      out.write("<title>");
      out.print( copyRight ? PbxAdminBase.PN : PbxAdminBase.PSN );
      out.write(" Administration tool");
      out.write("</title>\r\n        ");
      out.write("<link rel=\"shortcut icon\" href=\"common/images/pbx/favicon.ico");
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
      // Keeps a body with this class hidden. _showDocumentBody later sets
      // document.body.style.display to block once every before-display callback has finished, and
      // that inline style overrides this rule.
      out.write("<style type=\"text/css\">\r\n\t\t\tbody.galvetix {\r\n\t\t\t\tdisplay:none;\r\n\t\t\t}\r\n\t\t");
      out.write("</style>\r\n\t\t");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n\t\t");
      out.write("<!--\r\n\t\t\tCACHE_BUST = ");
      // CACHE_BUST is written as the JS literal false when getCacheBust returns null, and
      // otherwise as the escapeDq result in single quotes. dojoConfig.cacheBust and
      // variables.cacheBust both read it. The null test and the printed value come from two
      // separate getCacheBust calls.
      out.print( PbxAdminBase.getCacheBust() == null ? "false" : "'" +  HtmlUtil.escapeDq(PbxAdminBase.getCacheBust()) + "'" );
      // dojoConfig has to exist before the loader script below runs, because the Dojo loader reads
      // it at startup. With async true, modules then arrive through require calls. _cookie_suffix
      // is appended to each cookie name used by the set*OpenPage helpers at the end of the script.
      out.write(";\r\n\t\t\tdojoConfig = {\r\n\t\t\t\tbaseUrl:\"common/js/\",\r\n\t            async: true, \r\n\t            isDebug: false,         \r\n\t            parseOnLoad: false,\r\n\t            tlmSiblingOfDojo:false,\r\n           \t\tcacheBust: CACHE_BUST,\r\n\t            packages:[\r\n\t\t            { name: \"dojo\", location: \"dojo/dojo\" },\r\n\t\t            { name: \"dijit\", location: \"dojo/dijit\" },\r\n\t\t            { name: \"dojox\", location: \"dojo/dojox\" },\r\n\t\t            { name: \"util\", location: \"dojo/util\" },\r\n\t\t            { name: \"galvetix\", location: \"dojo/galvetix\" }\r\n\t\t        ]\r\n            };\r\n\t\t\tvar _cookie_suffix = \"");
      out.print(pbxpjs_bean.getCookieSuffix());
      out.write("\";\t\t\t\r\n        //-->\r\n\t    ");
      out.write("</script>\r\n\t\t");
      out.write("<script src='common/js/dojo/dojo/dojo");
      // The loader URL is common/js/dojo/dojo/dojo, followed by whatever dojoExt returns, followed
      // by .js.
      out.print( PbxAdminBase.dojoExt() );
      out.write(".js'>");
      out.write("</script>\t\r\n        ");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
      // Sets up the client-side flow. addOnBeforeDisplay collects functions into
      // ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS. _onReadyTop, whose body the Java code below fills
      // in, later calls each of those functions with the Deferred class. Setting scrollOnFocus to
      // false on the _FormWidget prototype stops every form widget from scrolling into view when
      // it takes focus.
      out.write("<!--\r\n\t\trequire(\r\n\t\t\t[\"dijit/form/_FormWidget\"],\r\n\t\t\tfunction( _FormWidget ){\r\n\t\t           \t\t_FormWidget.prototype.scrollOnFocus = false;\r\n\t\t\t}\r\n\t\t);\r\n\t\r\n\t\t_CONTENT_PAGE = null;\r\n\t\t_SIDEMENU_CATEGORIES = [];\r\n\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS = [];\r\n\t\tfunction addOnBeforeDisplay( func ){\r\n\t\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.push(func);\r\n\t\t}\r\n\r\n\t\tfunction _onReadyTop(PbxContentPage, DojoDeferred ){\r\n\t\t\tvar _wn;\r\n\t\t\t");

				// The window-name parameter becomes the JS string _wn, or JS null when the bean
				// returns null. It reaches PbxContentPage through `variables`.
				String wndName = pbxpjs_bean.getWindowNameParam();
				if( wndName == null ){
			
      out.write("\r\n\t\t\t\t_wn = null;\r\n\t\t\t");

				}else{
			
      out.write("\r\n\t\t\t\t_wn = \"");
      out.print( HtmlUtil.escapeDq(wndName) );
      out.write("\";\r\n\t\t\t");

				}
			
      out.write("\r\n\t\t\t");

				// The user is written as JS null or as an escaped quoted string, never as the text
				// "null". The same null-or-quoted pattern is used below for WST, processTenant,
				// sessionUser, the license strings and logopath.
				String param_user = pbxpjs_bean.getUser();
			
      out.write("\r\n\t\t\tvar user = ");
      out.print( param_user == null ? "null" : "\"" +  HtmlUtil.escapeDq(param_user) + "\"" );
      out.write(";\r\n\r\n\t\t\t");

				pbxpjs_bean.getProcessTenant();
			
      // `variables` is the single object handed to the PbxContentPage constructor. window__ passes
      // the page's window object. categories passes _SIDEMENU_CATEGORIES, which the top-level menu
      // code later in this script fills while the page loads, before _onReadyTop runs.
      out.write("\r\n\r\n\t\t\tvar messages = {};\r\n\t\t\tvar variables = {\r\n\t\t\t\twindow__ : window,\r\n\t\t\t\t_wn : _wn,\r\n\t\t\t\tbeanname : \"");
      out.print( HtmlUtil.escapeDq( pbxpjs_bean.getBeanName() ) );
      out.write("\",\r\n\t\t\t\tuser : user,\r\n\t\t\t\tcategories: _SIDEMENU_CATEGORIES,\r\n\t\t\t\tcacheBust : CACHE_BUST,\r\n\t\t\t\tmessages : messages,\r\n\t\t\t\tisGalvetix : ");
      // isGalvetix is printed as a bare JS boolean, so it needs no quoting.
      out.print( UserManager.isGalvetix( PbxAdminBase.OCD ) );
      out.write(",\r\n\t\t\t\tWST : ");
      // This reads the static field PbxAdminBase.WST directly. The entry printed later under the
      // key "PbxAdminBase.WST" comes from pbx_bean.getPbxAdminBaseWST instead.
      out.print( PbxAdminBase.WST == null ? "null" : "\"" +  HtmlUtil.escapeDq(PbxAdminBase.WST) + "\"" );
      out.write("\r\n\t\t\t};\r\n\t\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
 
	// Resolves a PbxBean for the tenant and license values. It is the request bean itself when
	// that bean is a PbxBean. It is the static SipAdminBase.pbxBean when the request bean is a
	// SipAdminBase and the static bPbx flag is set. In every other case pbx_bean stays null and
	// the block below is skipped, so `variables` gets no isMultiTenant, license or logopath
	// entries.
	Bean base_bean = Bean.getBean(request,response);
	PbxBean pbx_bean = null;
	if( base_bean instanceof PbxBean ){
		pbx_bean = (PbxBean) base_bean;
	}
	else if( base_bean instanceof SipAdminBase ){
		SipAdminBase sip_bean = (SipAdminBase) base_bean;
		if( SipAdminBase.bPbx  ){
			pbx_bean = SipAdminBase.pbxBean;	
		}
	}
	
	if( pbx_bean != null ){ 

		
      out.write("\r\n\r\n");

			// Each value is fetched once and printed as JS null when absent.
			String saProcessTenant = pbx_bean.getPbxProcessTenant(base_bean );
			String saSessionUser = pbx_bean.getSessionUser(base_bean );
		
      // isMT, isTenantAdmin, isTenant and isSA are printed as bare literals, so the script
      // receives real booleans rather than strings.
      out.write("\r\nvariables[\"isMultiTenant\"] = ");
      out.print( pbx_bean.isMT() );
      out.write(";\r\nvariables[\"isTenantAdmin\"] = ");
      out.print( pbx_bean.isTenantAdmin(base_bean) );
      out.write(";\r\nvariables[\"isTenant\"] = ");
      out.print( pbx_bean.isTenant(base_bean) );
      out.write(";\r\nvariables[\"isPbxSA\"] = ");
      out.print( pbx_bean.isSA(base_bean) );
      out.write(";\r\nvariables[\"processTenant\"] = ");
      out.print( saProcessTenant == null ? "null" : "\"" +  HtmlUtil.escapeDq(saProcessTenant) + "\"" );
      out.write(";\r\nvariables[\"sessionUser\"] = ");
      out.print( saSessionUser == null ? "null" : "\"" +  HtmlUtil.escapeDq(saSessionUser) + "\"" );
      out.write(";\r\n\r\n");
      out.write("\r\n\r\n");
      // Each message is looked up by its key against base_bean, escaped for a double-quoted JS
      // string, and stored in `messages` under that same key.
      out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOADING\"] = \"");
      out.print( HtmlUtil.escapeDq(pbx_bean.getMessage( "jsp.pbxadmin.web.PbxFrame.LOADING",base_bean )) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.SELECT\"] = \"");
      out.print( HtmlUtil.escapeDq(pbx_bean.getMessage( "jsp.pbxadmin.web.PbxFrame.SELECT",base_bean )) );
      out.write("\";\r\n");
      out.write("\r\n\r\n");

	
		// Reads every license and product value into a local before any of them is printed. String
		// values are written later as JS null or quoted strings, and int, long and boolean values
		// as bare literals. For example, a max-users value of 50 becomes
		// `variables["UserManager.getMaxUsers()"] = 50;`.
		String pbxBaseTop_sUserManagerPID      = pbx_bean.getUserManagerPID();
		boolean pbxBaseTop_UserManager_EV      = pbx_bean.isUserManagerEvalVersion();
		boolean pbxBaseTop_UserManager_TL      = pbx_bean.isUserManagerTempLicense();
		boolean pbxBaseTop_UserManager_UB      = pbx_bean.isUserManagerUnbound();
		String pbxBaseTop_UserManager_MC       = pbx_bean.getUserManagerMaxConcurrentUsers();
		int pbxBaseTop_UserManager_max_users   = pbx_bean.getUserManagerMaxUsers();
		int pbxBaseTop_UserManager_G729_limit  = pbx_bean.getUserManagerG729Limit();
		int pbxBaseTop_UserManager_max_agents  = pbx_bean.getUserManagerMaxPbxAgents();
		boolean pbxBaseTop_UserManager_isSAXA  = pbx_bean.isUserManagerSaxa();
		boolean pbxBaseTop_UserManager_ML	= pbx_bean.isUserManagerEnabledMultiline();
		boolean pbxBaseTop_UserManager_PAL = pbx_bean.isUserManagerPALEnabled();
		boolean pbxBaseTop_UserManager_JS = pbx_bean.hasUserManagerExpireDate();
		long	pbxBaseTop_UserManager_DaysLeft = pbx_bean.getUserManagerDaysLeft();
		String pbxBaseTop_PbxAdminBase_PN      = pbx_bean.getPbxAdminBasePN();
		String pbxBaseTop_PbxAdminBase_VER     = pbx_bean.getPbxAdminBaseVER();
		boolean pbxBaseTop_UserManager_B       = pbx_bean.getUserManagerARS_TYPE_B();
		boolean pbxBaseTop_UserManager_C       = pbx_bean.getUserManagerARS_TYPE_C();
		boolean pbxBaseTop_UserManager_D       = pbx_bean.getUserManagerARS_TYPE_D();
		boolean pbxBaseTop_UserManager_JSCRIPT = pbx_bean.isUserManagerJSCRIPT();
		String pbxBaseTop_PbxAdminBase_CRT     = pbx_bean.getPbxAdminBaseCRT();
		String pbxBaseTop_UserManager_MN       = pbx_bean.getUserManagerModelName();
		boolean showCopyRight = pbx_bean.showCopyRight(base_bean );
		boolean showWiki = pbx_bean.showWiki(base_bean );
		String pbxBaseTop_PbxAdminBase_WST     = pbx_bean.getPbxAdminBaseWST();
		boolean pbxBaseTop_UserManager_WEBRTC       = pbx_bean.getUserManagerWEBRTC();
		
		// A skin stored in the session under "^^^SKIN" takes priority: its logo_path is used.
		// "logo.path" is read from the current user's config properties only when there is no
		// skin.
		SkinInfo skinInfo = (SkinInfo)base_bean.getSessionValue("^^^SKIN");
		String logo_path = null;
		if( pbx_bean.isGalvetix(base_bean ) ){
			// Inside a Galvetix build, a logo path is given to non-SA sessions always, and to an SA
			// only when the option code contains "H1". In every other case logopath is emitted as
			// JS null. getOptionCode must not return null on the SA path.
			if( false == pbx_bean.isSA(base_bean ) ||  pbx_bean.getOptionCode().indexOf( "H1" ) >= 0 ){
				logo_path = skinInfo == null ? pbx_bean.getCurrentUserConfigProp().getProperty( "logo.path" ) : skinInfo.logo_path;
			}			
		}
	
      out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS\"] = \"");
      out.print( HtmlUtil.escapeDq(pbx_bean.getMessage( "jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS",base_bean )) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE\"] = \"");
      out.print( HtmlUtil.escapeDq(pbx_bean.getMessage( "jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE",base_bean )) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI\"] = \"");
      out.print( HtmlUtil.escapeDq(pbx_bean.getMessage( "jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI",base_bean )) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX\"] = \"");
      out.print( HtmlUtil.escapeDq(pbx_bean.getMessage( "jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX",base_bean )) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX\"] = \"");
      out.print( HtmlUtil.escapeDq(pbx_bean.getMessage( "jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX",base_bean )) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOGOUT\"] = \"");
      out.print( HtmlUtil.escapeDq(pbx_bean.getMessage( "jsp.pbxadmin.web.PbxFrame.LOGOUT",base_bean )) );
      out.write("\";\r\n\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.CLOSE\"] = \"");
      out.print( HtmlUtil.escapeDq(pbx_bean.getMessage( "jsp.pbxadmin.web.PbxFrame.CLOSE",base_bean )) );
      out.write("\";\t\t\t\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.BUY\"] = \"");
      out.print( HtmlUtil.escapeDq(pbx_bean.getMessage( "jsp.pbxadmin.web.PbxFrame.BUY",base_bean )) );
      // The keys are literal strings containing dots and parentheses, such as
      // "UserManager.getDaysLeft()". Client code must read them with bracket notation and the
      // exact text.
      out.write("\";\t\t\t\r\nvariables[\"PbxAdminBase.PN\"] = ");
      out.print( pbxBaseTop_PbxAdminBase_PN == null ? "null" : "\"" +  HtmlUtil.escapeDq(pbxBaseTop_PbxAdminBase_PN) + "\"" );
      out.write(";\r\nvariables[\"UserManager.getPID()\"] = ");
      out.print( pbxBaseTop_sUserManagerPID == null ? "null" : "\"" +  HtmlUtil.escapeDq(pbxBaseTop_sUserManagerPID) + "\"" );
      out.write(";\r\nvariables[\"UserManager.isEvalVersion()\"] = ");
      out.print( pbxBaseTop_UserManager_EV );
      out.write(";\r\nvariables[\"PbxAdminBase.VER\"] = ");
      out.print( pbxBaseTop_PbxAdminBase_VER == null ? "null" : "\"" +  HtmlUtil.escapeDq(pbxBaseTop_PbxAdminBase_VER) + "\"" );
      out.write(";\r\nvariables[\"UserManager.isTempLicense()\"] = ");
      out.print( pbxBaseTop_UserManager_TL );
      out.write(";\r\nvariables[\"UserManager.isUnbound()\"] = ");
      out.print( pbxBaseTop_UserManager_UB );
      out.write(";\r\nvariables[\"UserManager.getMaxConcurrentUsers()\"] = ");
      out.print( pbxBaseTop_UserManager_MC == null ? "null" : "\"" +  HtmlUtil.escapeDq(pbxBaseTop_UserManager_MC) + "\"" );
      out.write(";\r\nvariables[\"UserManager.getMaxUsers()\"] = ");
      out.print( pbxBaseTop_UserManager_max_users );
      out.write(";\r\nvariables[\"UserManager.getG729Limit()\"] = ");
      out.print( pbxBaseTop_UserManager_G729_limit );
      out.write(";\r\nvariables[\"UserManager.getMaxPbxAgents()\"] = ");
      out.print( pbxBaseTop_UserManager_max_agents );
      out.write(";\r\nvariables[\"UserManager.isSaxa()\"] = ");
      out.print( pbxBaseTop_UserManager_isSAXA );
      out.write(";\r\nvariables[\"UserManager.isEnabledMultiline()\"] = ");
      out.print( pbxBaseTop_UserManager_ML );
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_B\"] = ");
      out.print( pbxBaseTop_UserManager_B );
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_C\"] = ");
      out.print( pbxBaseTop_UserManager_C );
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_D\"] = ");
      out.print( pbxBaseTop_UserManager_D );
      out.write(";\r\nvariables[\"UserManager.isPALEnabled()\"] = ");
      out.print( pbxBaseTop_UserManager_PAL );
      out.write(";\r\nvariables[\"UserManager.JSCRIPT\"] = ");
      out.print( pbxBaseTop_UserManager_JSCRIPT );
      out.write(";\r\nvariables[\"UserManager.hasExpireDate()\"] = ");
      out.print( pbxBaseTop_UserManager_JS );
      out.write(";\r\nvariables[\"UserManager.getDaysLeft()\"] = ");
      out.print( pbxBaseTop_UserManager_DaysLeft );
      out.write(";\r\nvariables[\"UserManager.WEBRTC\"] = ");
      out.print( pbxBaseTop_UserManager_WEBRTC );
      // These four flags come from static SipAdminBase methods rather than from pbx_bean.
      out.write(";\r\nvariables[\"SipAdminBase.isPnEnabled()\"] = ");
      out.print( SipAdminBase.isPnEnabled() );
      out.write(";\r\nvariables[\"SipAdminBase.isOfEnabled()\"] = ");
      out.print( SipAdminBase.isOfEnabled() );
      out.write(";\r\nvariables[\"SipAdminBase.isSecurityEdition()\"] = ");
      out.print( SipAdminBase.isSecurityEdition() );
      out.write(";\r\nvariables[\"SipAdminBase.isAdvanced()\"] = ");
      out.print( SipAdminBase.isAdvanced() );
      out.write(";\r\nvariables[\"PbxAdminBase.CRT\"] = ");
      out.print( pbxBaseTop_PbxAdminBase_CRT == null ? "null" : "\"" +  HtmlUtil.escapeDq(pbxBaseTop_PbxAdminBase_CRT) + "\"" );
      out.write(";\r\nvariables[\"PbxAdminBase.getUserManagerModelName()\"] = ");
      out.print( pbxBaseTop_UserManager_MN == null ? "null" : "\"" +  HtmlUtil.escapeDq(pbxBaseTop_UserManager_MN) + "\"" );
      out.write(";\r\nvariables[\"showCopyRight()\"] = ");
      out.print( showCopyRight );
      out.write(";\r\nvariables[\"showWiki()\"] = ");
      out.print( showWiki );
      out.write(";\r\nvariables[\"PbxAdminBase.WST\"] = ");
      out.print( pbxBaseTop_PbxAdminBase_WST == null ? "null" : "\"" +  HtmlUtil.escapeDq(pbxBaseTop_PbxAdminBase_WST) + "\"" );
      // logopath stays JS null unless the check above picked a skin or config path.
      out.write(";\r\nvariables[\"logopath\"] =  ");
      out.print( logo_path == null ? "null" : "\"" +  HtmlUtil.escapeDq(logo_path) + "\"" );
      // show_statusbar is always written as false. The expression after it sits inside a JS line
      // comment and is never evaluated.
      out.write(";\r\nvariables[\"show_statusbar\"] = false;// variables[\"isPbxSA\"] || variables[\"isTenantAdmin\"];\r\n");
      out.write("\r\n");

		 
	}
	
      out.write("\r\n\r\n\t\t\t");
 
				// _prtenant and _pruser are set only when the bean returns a value. When it
				// returns null, the property is missing from `variables` (undefined in JS) rather
				// than present with a null value.
				String tmp_prtenant = pbxpjs_bean.getProcessTenant();
				if( tmp_prtenant != null ){
			
      out.write("\r\n\t\t\tvariables._prtenant = \"");
      out.print( HtmlUtil.escapeDq(tmp_prtenant) );
      out.write("\";\r\n\t\t\t");

				}
			
      out.write("\r\n\t\t\t");
 
				String tmp_pruser = pbxpjs_bean.getProcessUser();
				if( tmp_pruser != null ){
			
      out.write("\r\n\t\t\tvariables._pruser = \"");
      out.print( HtmlUtil.escapeDq(tmp_pruser) );
      out.write("\";\r\n\t\t\t");

				}
			
      // After the content page is constructed, each before-display callback is called with the
      // Deferred class. Only truthy return values are collected and waited on.
      out.write("\r\n\t\t\t\r\n\t\t\t_CONTENT_PAGE = new PbxContentPage(variables);\r\n\r\n\t\t\tvar funclen = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.length;\r\n\t\t\tvar deferreds = [];\r\n\t\t\tfor( var i = 0; i ");
      // If no callback returned a deferred, the body is shown at once. Otherwise a shared counter
      // starts at the number of deferreds and each resolution decrements it. Example: three
      // callbacks of which two return deferreds give remain = 2, and _showDocumentBody runs when
      // the second deferred resolves. Only a success handler is attached, so a rejected deferred
      // never decrements the counter and the body stays hidden.
      out.write("< funclen; i++ ){\r\n\t\t\t\tvar deferred = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS[i](DojoDeferred);\r\n\t\t\t\tif( deferred ){\r\n\t\t\t\t\tdeferreds.push( deferred );\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\tvar deferredCount = deferreds.length;\r\n\r\n\t\t\tif( deferredCount == 0 ){\r\n\t\t\t\t_showDocumentBody();\r\n\t\t\t}\r\n\t\t\telse{\r\n\t\t\t\tvar remain = deferredCount;\r\n\t\t\t\tfor( var i = 0; i ");
      // _showDocumentBody waits for dojo/ready, calls onShowDocumentBody on the content page, then
      // shows the body. The main require stores the cookie module in DOJO_COOKIE. On ready, it
      // either parses declarative widgets first and then calls _onReadyTop whether parsing
      // succeeded or failed (when PARSE_ON_LOAD is true, as set here), or it calls _onReadyTop
      // directly.
      out.write("< deferredCount; i++ ){\r\n\t\t\t\t\tdeferreds[i].then(\r\n\t\t\t\t\t\tfunction( _ ){\r\n\t\t\t\t\t\t\tremain--;\r\n\t\t\t\t\t\t\tif( remain === 0 ){\r\n\t\t\t\t\t\t\t\t_showDocumentBody();\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t}\r\n\r\n\r\n\t\t}\r\n\r\n\r\n\t\tfunction _showDocumentBody(){\r\n\t\t\trequire( [\"dojo/ready\"],\r\n\t\t\t\tfunction( Ready ){\r\n\t\t\t\t\tReady(\r\n\t\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\t\t_CONTENT_PAGE.onShowDocumentBody();\r\n\t\t\t\t\t\t\tdocument.body.style.display =\"block\";\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t}\r\n\r\n\r\n\t\tPARSE_ON_LOAD =true;\r\n\t\tDOJO_COOKIE = null;\r\n        require( [\"dojo/Deferred\",\"dojo/cookie\", \"dojo/parser\",\"dojo/ready\", \"PbxAdmin/PbxContentPage\", \"dojo/domReady!\",\"dijit/form/Form\", \"dijit/form/TextBox\", \"dijit/form/CheckBox\",\"dijit/form/Select\",\"dijit/form/MultiSelect\", \"dijit/form/SimpleTextarea\",\"dijit/form/RadioButton\"],\r\n\t\t\tfunction( DojoDeferred, DojoCookie, Parser, Ready,  PbxContentPage, domReady ){\r\n\t\t\t\tDOJO_COOKIE = DojoCookie;\r\n\r\n\t\t\t\tReady(\r\n\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\tif( PARSE_ON_LOAD === true ){\r\n\t\t\t\t\t\t\tParser.parse().always( function(){ _onReadyTop(PbxContentPage, DojoDeferred); } );\r\n");
      // go, go_u, submitForm, windowOpen and the common-parameter helpers all forward to
      // _CONTENT_PAGE. They work only after _onReadyTop has assigned it; before that,
      // _CONTENT_PAGE is null and any call throws. go_u joins its arguments as given, so go_u("X",
      // "100") opens "bean=X&etype=user&user=100" in the same window. trim strips only space
      // characters from both ends, not tabs or newlines.
      out.write("\t\t\t\t\t\t}\r\n\t\t\t\t\t\telse{\r\n\t\t\t\t\t\t\t_onReadyTop(PbxContentPage, DojoDeferred );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t\t\t);\r\n\r\n\r\n\r\n\t\t\t}\r\n        );\r\n\t\t\r\n\t\t\r\n\r\n        function go( s, openTarget  ){\r\n\t\t\t\t_CONTENT_PAGE.go( s, openTarget );\r\n        }\r\n\t\t\r\n        function go_u( s, user ){\r\n\t\t\tvar url = \"bean=\" + s  + \"&etype=user&user=\" + user;\r\n\t\t\t_CONTENT_PAGE.go( url, \"_self\");\r\n        }\r\n\r\n\t\tfunction submitForm(f){\r\n\t\t\t_CONTENT_PAGE.submitForm(f);\r\n\t\t}\r\n\t\t\r\n\t\tfunction windowOpen( url, name, features ){\r\n\t\t\t_CONTENT_PAGE.windowOpen( url, name, features );\r\n\t\t}\r\n\r\n\t\tfunction toGateUrl( queryOrGateUrl ){\r\n\t\t\treturn _CONTENT_PAGE.toGateUrl( queryOrGateUrl );\r\n\t\t}\r\n\r\n\t\tfunction addCommonParamsToString( s ){\r\n\t\t\treturn _CONTENT_PAGE.addCommonParamsToString( s );\r\n\t\t}\r\n\t\t\r\n\t\tfunction setCommonParamsToMap( oMap ){\r\n\t\t\t_CONTENT_PAGE.setCommonParamsToMap( oMap );\r\n\t\t}\r\n\r\n\r\n\tfunction trim(s) {\r\n\t\t\twhile (s.substring(0,1) == ' ') {\r\n\t\t\t\ts = s.substring(1,s.length);\r\n\t\t\t}\r\n\t\t\twhile (s.substring(s.length-1,s.length) == ' ') {\r\n\t\t\t\ts = s.substring(0,s.length-1);\r\n");
      // Each set*OpenPage helper stores the given value in its own cookie for 90 days; the cookie
      // name is a role-specific prefix plus _cookie_suffix. DOJO_COOKIE holds the dojo/cookie
      // module only after the main require callback has run.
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


// Fetches the request bean again as PbxAdminBase for the menu part. topMenu, from getMenu(1), is
// compared with fixed ids such as "pbx_user_info" to set each item's selected flag, so a null
// topMenu leaves every item unselected.
PbxAdminBase bean3 = (PbxAdminBase) Bean.getBean(request,response);

String topMenu = bean3.getMenu( 1 );
bean3.getMenu( 2 );

String t_user = bean3.getUser();
String t_tenant = bean3.getProcessTenant( ); 

	
      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // webphone is written before the user check below, so t_user goes through String.valueOf and
      // a null user is embedded as the text "null". The browser check only shows an alert and does
      // not stop the function. The gate request with operation=usewebphone still runs: a response
      // of exactly "true" opens the phone popup, and any other response or a request error sends
      // the user to the web phone settings through go_u.
      out.write("<!--    \r\n\r\n\tfunction webphone(){\r\n\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n\t        // WebRTC enabled\r\n\t    }else{\r\n\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n\t    }\t\r\n\t\trequire(\r\n\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\t\tfunction( Registry, XHR ){\r\n\t\t\t\t\tvar query = \"bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=");
      out.print( HtmlUtil.escapeDq(String.valueOf(t_user)) );
      out.write("\";\r\n\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n\t\t\t\t\t).then(\r\n\t\t\t\t\t\tfunction( ret ){\r\n\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n\t\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', \"");
      out.print( HtmlUtil.escapeDq(String.valueOf(t_user)) );
      out.write("\" );\t\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t,\r\n\t\t\t\t\t\tfunction(err){\r\n\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', \"");
      out.print( HtmlUtil.escapeDq(String.valueOf(t_user)) );
      // addSidemenuCategoryItem uses the link as the menu id when no id is given, then appends one
      // item object to the array passed in. The category objects pushed into _SIDEMENU_CATEGORIES
      // hold these arrays.
      out.write("\" );\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t);\r\n\t}\r\n\r\n\r\n\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n\t\tif( !menuId ){\r\n\t\t\tmenuId = link;\r\n\t\t}\r\n\t\tvar item ={\r\n\t\t\tmenu_id : menuId,\r\n\t\t\tcontent : content,\r\n\t\t\tlink : link,\r\n\t\t\tselected : selected\r\n\t\t};\r\n\t\tar.push( item );\r\n\t}\r\n\t\r\n\t\t\r\n\t");
 
		// The full user menu is built only when a user is known. For non-admins, each item is
		// gated by a pbx property that defaults to "0": an absent key or the value "0" shows the
		// item, and any other value hides it. For example, usermenu.phones=1 removes PbxPhones
		// unless bAdmin is true.
		Properties __pbx_prop = PbxAdminBase.getPbxProperties(); 	
		if( t_user != null ){ 
	
      out.write("\r\n\t\t var itemsUser = [];\r\n\t\t");
if ( bean3.hasUserMenu() ) {
				// The user and the optional tenant are URL-encoded into the query suffix added to
				// every user-menu link. With no tenant, the suffix is "&user=" plus the encoded
				// user; otherwise "&_prtenant=" and the encoded tenant follow.
				String v_t_user = NetUtil.encodeURLParam(t_user,"UTF-8");
				String v_t_tenant = t_tenant == null ? "" : ("&_prtenant="+NetUtil.encodeURLParam(t_tenant,"UTF-8"));
			
      out.write("\r\n\t\t\t\tvar t_tenantUserQuery = \"");
      out.print(HtmlUtil.escapeDq( "&user="+ v_t_user + v_t_tenant));
      out.write("\";\r\n\t\t\t\t");
 if( bean3.bAdmin || "0".equals( __pbx_prop.getProperty("usermenu.user", "0" ) ) ){ 
			
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq(bean3.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_USER")) );
      // The menu id is the link base plus "@usermenu", without the per-user query, so the id is
      // the same whichever user is shown.
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
      out.print( "pbx_user_info".equals( topMenu ));
      out.write(");\r\n\t\t\t\t");
 } 
			
      out.write("\r\n\t\t\t\t");
 if( bean3.bAdmin || "0".equals( __pbx_prop.getProperty("usermenu.phones", "0" ) ) ){ 
			
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq(bean3.getMessage("jsp.pbxadmin.web.PbxPhones.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
      out.print( "pbx_user_phone".equals( topMenu ));
      out.write(");\r\n\t\t\t\t");
 } 
			
      out.write("\r\n\t\t\t\t");
 if( bean3.bAdmin || "0".equals( __pbx_prop.getProperty("usermenu.inbound", "0" ) ) ){ 
			
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq(bean3.getMessage("jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
      out.print( "pbx_user_inbound".equals( topMenu ));
      out.write(");\r\n\t\t\t\t");
 } 
			
      out.write("\r\n\t\t\t\t");
 if( bean3.bAdmin || "0".equals( __pbx_prop.getProperty("usermenu.voicemail", "0" ) ) ){ 
			
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq(bean3.getMessage("jsp.pbxadmin.web.PbxMessages.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
      out.print( "pbx_user_voicemail".equals( topMenu ));
      out.write(");\r\n\t\t\t\t");
 } 
			
      out.write("\r\n\t\t\t\t");
 // Call status is offered only to non-admins. Inside this branch bAdmin is false, so only
 // usermenu.callstatus decides.
 if( ! bean3.bAdmin ){ 
			
      out.write("\r\n\t\t\t\t\t");
 if( bean3.bAdmin || "0".equals( __pbx_prop.getProperty("usermenu.callstatus", "0" ) ) ){ 
			
      out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq(bean3.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
      out.print( "pbx_user_callstatus".equals( topMenu ));
      out.write(");\r\n\t\t\t\t\t");
 } 
			
      out.write("\r\n\t\t\t\t");
 } 
			
      out.write("\r\n\t\t\t\t");
 if( bean3.bAdmin || "0".equals( __pbx_prop.getProperty("usermenu.logs", "0" ) ) ){ 
			
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq(bean3.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
      out.print( "pbx_user_log".equals( topMenu ));
      out.write(");\r\n\t\t\t\t");
 } 
			
      out.write("\r\n\t\t\t\t");
 if( ! bean3.bAdmin ){ 
			
      out.write("\r\n\t\t\t\t\t");
 // Notes need both usermenu.notes and menu.notes to be "0" or absent. Since && binds tighter than
 // || and bAdmin is false here, the bAdmin term never decides the result.
 if( bean3.bAdmin || "0".equals( __pbx_prop.getProperty("usermenu.notes", "0" ) ) && "0".equals( __pbx_prop.getProperty("menu.notes", "0" ) ) ) { 
			
      out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq(bean3.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
      out.print( "pbx_note".equals( topMenu ));
      out.write(" );\r\n\t\t\t\t\t");
 } 
			
      out.write("\r\n\t\t\t\t");
 } 
			
      out.write("\r\n\t\t\t\t");
 if( bean3.bAdmin || "0".equals( __pbx_prop.getProperty("usermenu.account", "0" ) ) ){ 
			
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq(bean3.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
      out.print( "pbx_user_account".equals( topMenu ));
      out.write(" );\t\t\t\t\r\n\t\t\t\t");
 } 
			
      out.write("\r\n\t\t\t\t");
 	// Web Phone is added only when the encoded user equals the session user, that user's
 	// UserManager has tnt_webphone set, and isWssEnabled returns true. The emitted script adds it
 	// only when the page was loaded over https. Its link is the webphone function object, not a
 	// string.
 	if( v_t_user.equals(bean3.getSessionUser()) ){
  					UserManager _bean_um = bean3.getSessionUserManager();
  					if( _bean_um != null && _bean_um.tnt_webphone && SipAdminBase.isWssEnabled() ){	
			
      out.write("\r\n\t\t\t\t\tif( location.protocol == \"https:\" ){\r\n\t\t\t\t\t\taddSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n\t\t\t\t\t}\t\r\n\t\t\t\t");
 			} 
					} 
			
      out.write("\r\n\t\t\t\t");
 }else{ 
			
      out.write("\r\n\t\t\t\t");
 if( bean3.bAdmin || "0".equals( __pbx_prop.getProperty("usermenu.account", "0" ) ) ){  
			
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
      out.print( HtmlUtil.escapeDq(bean3.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")) );
      out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
      out.print( "pbx_user_account".equals( topMenu ));
      out.write(");\r\n\t\t\t\t");
 } 
			
      out.write("\r\n\t\t\t");
 }
			
      // The category is pushed with the id "usermenu", matching the "@usermenu" suffix of each
      // item's menu id, and it holds itemsUser by reference.
      out.write("\r\n\t\t\tvar userCategory_PbxTop = {};\r\n\t\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\t\tuserCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq(bean3.getMessage("jsp.pbxadmin.web.PbxFrame.USER")) );
      out.write("\";\r\n\t\t\tuserCategory_PbxTop.items = itemsUser;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
 }else if( ! UserManager.TNT || bean3.isTenant() ){		
	
      out.write(" \r\n\t\tvar userCategory_PbxTop = {};\r\n\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\tuserCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq(bean3.getMessage("jsp.pbxadmin.web.PbxFrame.USER")) );
      out.write("\";\r\n\t\tuserCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
} 
	
      out.write("\r\n\t\r\n\t\r\n\t\r\n\t\r\n\t");
      out.write("\r\n\r\n\t\r\n\t");
 // The TENANT category needs bAdmin, isTenant and TNT all true. Its query suffix always carries
 // _prtenant. When isSA returns false, PbxRouteDid and PbxNoteList are gated by menu.did and
 // menu.notes. PbxTenantEdit2 appears only when isSA returns true.
 if( bean3.bAdmin && bean3.isTenant() && UserManager.TNT ){ 
				String v_t_tenant = NetUtil.encodeURLParam(t_tenant,"UTF-8");
				String v_t_tenantQuery = "&_prtenant="+v_t_tenant;
				if( bean3.isSA() ){
				}
	
      out.write("\r\n\t\t\tvar t_tenantQuery = \"");
      out.print( HtmlUtil.escapeDq(v_t_tenantQuery) );
      out.write("\";\r\n\t\t\tvar itemsTenant = [];\r\n     \t\taddSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
      out.print( HtmlUtil.escapeDq(bean3.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE")) );
      out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", ");
      out.print( "pbx_extension".equals( topMenu ));
      out.write(");\r\n\t\t\t");
 if( bean3.isSA() || "0".equals( __pbx_prop.getProperty("menu.did", "0" ) ) ){ 
			
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq(bean3.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", ");
      out.print( "pbx_did".equals( topMenu ));
      out.write(");\r\n\t\t\t");
 } 
			
      out.write("\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq(bean3.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", ");
      out.print( "pbx_prompt".equals( topMenu ));
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq(bean3.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", ");
      out.print( "pbx_admin_callstatus".equals( topMenu ));
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq(bean3.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", ");
      out.print( "pbx_admin_log".equals( topMenu ));
      out.write(");\r\n\t\t\t");
 if( bean3.isSA() || "0".equals( __pbx_prop.getProperty("menu.notes", "0" ) ) ){ 
			
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq(bean3.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", ");
      out.print( "pbx_note".equals( topMenu ));
      out.write(");\r\n\t\t\t");
 } 
			
      out.write("\r\n\t\t\t");
 if( bean3.isSA() ){ 
			
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq(bean3.getMessage("jsp.pbxadmin.web.PbxOption.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", ");
      out.print( "pbx_tenant_options".equals( topMenu ));
      out.write(");\r\n\t\t\t");
 } 
			
      out.write("\r\n\t\t\t\r\n\t\t\tvar tenantCategory_PbxTop = {};\r\n\t\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\t\ttenantCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq(bean3.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")) );
      out.write("\";\r\n\t\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\t\ttenantCategory_PbxTop.items = itemsTenant;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t");
 }else if( UserManager.TNT && bean3.bAdmin ){ 
	
      out.write("\r\n\t\tvar tenantCategory_PbxTop = {};\r\n\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\ttenantCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq(bean3.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")) );
      out.write("\";\r\n\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\ttenantCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t");
 } 
	
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\t\r\n\t\r\n\t");
 // Builds the single PBX menu for an admin with TNT off. Its inputs are passed through request
 // attributes that the block below reads back straight away, so each setAttribute must come first.
 // The cast at the read side requires bean3 to be a PbxBean.
 if( bean3.bAdmin && ! UserManager.TNT ){
	
      out.write("\r\n\t\t\t");

				request.setAttribute( "_jsp_topmenu", topMenu );
				request.setAttribute( "_jsp_t_user", t_user );
				request.setAttribute( "_jsp_t_tenant", t_tenant );
				request.setAttribute( "_jsp_pbx_bean", bean3 );
				request.setAttribute( "_jsp_pbx_menu", "sa_single" );
			
      out.write("\t\t\r\n\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

				// Reads the menu kind and inputs back from the request. A null tenant becomes ""
				// so that the length checks in the "sa_mt" branch treat it as no tenant. With menu
				// set to "sa_single" just above, only the first branch runs here.
				String menu = (String) request.getAttribute( "_jsp_pbx_menu" );
				Bean menu_bean = Bean.getBean( request, response );
				String __topMenu = ( String )request.getAttribute( "_jsp_topmenu" );
				String __t_tenant = ( String )request.getAttribute( "_jsp_t_tenant" );
				if( __t_tenant == null ){
					__t_tenant = "";
				}
				PbxBean __pbx_bean = (PbxBean) request.getAttribute( "_jsp_pbx_bean" );
				Properties __menu_prop = __pbx_bean.getPbxProp();
			
      out.write("\r\n\r\n        ");
 // Each optional item here appears when isSA(menu_bean) returns true or its property equals "0".
 // The defaults differ: menu.prompt and menu.ivr default to "1", so other callers see PbxPromptSys
 // and PbxIvr only when the key is set to "0". menu.did and menu.notes default to "0" and show
 // unless set otherwise. PbxIvr also requires enabledIVR to return true.
 if( "sa_single".equals( menu ) ){ 
			
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",menu_bean)) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE",menu_bean)) );
      out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
      // The extension item runs enterExtension() in script and is always present in this branch,
      // regardless of any property.
      out.print( "pbx_extension".equals( __topMenu ));
      out.write(" );\r\n\t\t\t\t");
 if( __pbx_bean.isSA(menu_bean) || "0".equals( __menu_prop.getProperty("menu.prompt", "1" ) ) ){ 
			
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
      out.print( "pbx_prompt".equals( __topMenu ));
      out.write(" );\r\n\t\t\t\t");
 } 
			
      out.write("\r\n\t\t\t\t");
 if( __pbx_bean.isSA(menu_bean) || "0".equals( __menu_prop.getProperty("menu.ars", "1" ) ) ){ 
			
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals( __topMenu ));
      out.write(" );\r\n\t\t\t\t");
 } 
			
      out.write("\r\n\t\t\t\t");
 if( __pbx_bean.isSA(menu_bean) || "0".equals( __menu_prop.getProperty("menu.did", "0" ) ) ){ 
			
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
      out.print( "pbx_did".equals( __topMenu ));
      out.write(" );\r\n\t\t\t\t");
 } 
			
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
      out.print( "pbx_admin_callstatus".equals( __topMenu ));
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
      out.print( "pbx_admin_log".equals( __topMenu ));
      out.write(" );\r\n\t\t\t\t");
 if( __pbx_bean.isSA(menu_bean) || "0".equals( __menu_prop.getProperty("menu.notes", "0" ) ) ){ 
			
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
      out.print( "pbx_note".equals( __topMenu ));
      out.write(" );\r\n\t\t\t\t");
 } 
			
      out.write("\r\n\t\t\t\t");
 if( __pbx_bean.enabledIVR() ){ 
			
      out.write("\t\t\t\r\n\t\t\t\t\t");
 if( __pbx_bean.isSA(menu_bean) || "0".equals( __menu_prop.getProperty("menu.ivr", "1" ) ) ){ 
			
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals( __topMenu ));
      out.write(" );\r\n\t\t\t\t\t");
 } 
			
      out.write("\t\t\t\r\n\t\t\t\t");
 }						
			
      out.write("\t\t\t\r\n\t\t\t\t");
 if( __pbx_bean.isSA(menu_bean) ){ 
			
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals( __topMenu ));
      out.write(" );\r\n\t\t\t\t");
 } 
 }else if( "sa_mt".equals( menu ) ){ 
			
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",menu_bean)) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
      out.print( "pbx_tenants".equals( __topMenu ));
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
      out.print( "pbx_prompt".equals( __topMenu ) && __t_tenant.length() == 0);
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals( __topMenu ));
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
      out.print( "pbx_note".equals( __topMenu ) && __t_tenant.length() == 0);
      out.write(");\r\n\t\t\t");
 if( __pbx_bean.enabledIVR() ){ 
			
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals( __topMenu ));
      out.write(");\r\n\t\t\t");
 }						
			
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals( __topMenu ));
      out.write(");\r\n\t");
 } 
 	
      out.write("\r\n\r\n");
      out.write("\r\n\t");
 
		}
	
      out.write("\r\n");
 
	// The same menu code, run for a caller where isSA returns true and TNT is on, with the menu
	// kind set to "sa_mt". This block requires TNT and the block above excludes it, so at most one
	// of the two writes a PBX category.
	if( bean3.isSA() && UserManager.TNT ){
	
      out.write("\r\n\t\t\t");

				request.setAttribute( "_jsp_topmenu", topMenu );
				request.setAttribute( "_jsp_t_user", t_user );
				request.setAttribute( "_jsp_t_tenant", t_tenant );
				request.setAttribute( "_jsp_pbx_bean", bean3 );
				request.setAttribute( "_jsp_pbx_menu", "sa_mt" );
			
      out.write("\t\t\r\n\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

				// Reads the attributes just set; with menu set to "sa_mt", only the second branch
				// below runs.
				String menu = (String) request.getAttribute( "_jsp_pbx_menu" );
				Bean menu_bean = Bean.getBean( request, response );
				String __topMenu = ( String )request.getAttribute( "_jsp_topmenu" );
				String __t_tenant = ( String )request.getAttribute( "_jsp_t_tenant" );
				if( __t_tenant == null ){
					__t_tenant = "";
				}
				PbxBean __pbx_bean = (PbxBean) request.getAttribute( "_jsp_pbx_bean" );
				Properties __menu_prop = __pbx_bean.getPbxProp();
			
      out.write("\r\n\r\n        ");
 if( "sa_single".equals( menu ) ){ 
			
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",menu_bean)) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE",menu_bean)) );
      out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
      out.print( "pbx_extension".equals( __topMenu ));
      out.write(" );\r\n\t\t\t\t");
 if( __pbx_bean.isSA(menu_bean) || "0".equals( __menu_prop.getProperty("menu.prompt", "1" ) ) ){ 
			
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
      out.print( "pbx_prompt".equals( __topMenu ));
      out.write(" );\r\n\t\t\t\t");
 } 
			
      out.write("\r\n\t\t\t\t");
 if( __pbx_bean.isSA(menu_bean) || "0".equals( __menu_prop.getProperty("menu.ars", "1" ) ) ){ 
			
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals( __topMenu ));
      out.write(" );\r\n\t\t\t\t");
 } 
			
      out.write("\r\n\t\t\t\t");
 if( __pbx_bean.isSA(menu_bean) || "0".equals( __menu_prop.getProperty("menu.did", "0" ) ) ){ 
			
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
      out.print( "pbx_did".equals( __topMenu ));
      out.write(" );\r\n\t\t\t\t");
 } 
			
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
      out.print( "pbx_admin_callstatus".equals( __topMenu ));
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
      out.print( "pbx_admin_log".equals( __topMenu ));
      out.write(" );\r\n\t\t\t\t");
 if( __pbx_bean.isSA(menu_bean) || "0".equals( __menu_prop.getProperty("menu.notes", "0" ) ) ){ 
			
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
      out.print( "pbx_note".equals( __topMenu ));
      out.write(" );\r\n\t\t\t\t");
 } 
			
      out.write("\r\n\t\t\t\t");
 if( __pbx_bean.enabledIVR() ){ 
			
      out.write("\t\t\t\r\n\t\t\t\t\t");
 if( __pbx_bean.isSA(menu_bean) || "0".equals( __menu_prop.getProperty("menu.ivr", "1" ) ) ){ 
			
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals( __topMenu ));
      out.write(" );\r\n\t\t\t\t\t");
 } 
			
      out.write("\t\t\t\r\n\t\t\t\t");
 }						
			
      out.write("\t\t\t\r\n\t\t\t\t");
 if( __pbx_bean.isSA(menu_bean) ){ 
			
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals( __topMenu ));
      out.write(" );\r\n\t\t\t\t");
 } 
 }else if( "sa_mt".equals( menu ) ){ 
			
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",menu_bean)) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
      out.print( "pbx_tenants".equals( __topMenu ));
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
      out.print( "pbx_prompt".equals( __topMenu ) && __t_tenant.length() == 0);
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals( __topMenu ));
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
      out.print( "pbx_note".equals( __topMenu ) && __t_tenant.length() == 0);
      out.write(");\r\n\t\t\t");
 if( __pbx_bean.enabledIVR() ){ 
			
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals( __topMenu ));
      out.write(");\r\n\t\t\t");
 }						
			
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq(__pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",menu_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals( __topMenu ));
      out.write(");\r\n\t");
 } 
 	
      out.write("\r\n\r\n");
      out.write("\r\n\t");
 
	}
	
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\r\n\t");
 // Because && binds tighter than ||, this runs when isSA returns true, or when bAdmin is true and
 // TNT is off. If isSA is true while bAdmin is false and TNT is off, neither block above stored
 // _jsp_pbx_bean, so pbx_bean below is null and nothing is hidden.
 if( bean3.isSA() || bean3.bAdmin && ! UserManager.TNT ){
	
      out.write("\r\n\t\t   ");
	 			
				 // The SIP menu code reads its inputs from these attributes. login is fixed to
				 // "sa" and sip_pbx to "true", and advanced is the string form of
				 // UserManager.ADVANCED_SIPSV.
				 request.setAttribute( "_jsp_sip_menu", topMenu );
				 request.setAttribute( "_jsp_sip_login", "sa" );
				 request.setAttribute( "_jsp_sip_pbx",  "true");
				 request.setAttribute( "_jsp_sip_advanced", String.valueOf( UserManager.ADVANCED_SIPSV )  );
			
      out.write(" \r\n\t\t   ");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
 
String menu = (String) request.getAttribute( "_jsp_sip_menu" );
String login = (String) request.getAttribute( "_jsp_sip_login" );

String advanced = (String) request.getAttribute( "_jsp_sip_advanced" );
String sip_pbx = (String) request.getAttribute( "_jsp_sip_pbx" );
String domain = (String) request.getAttribute( "_jsp_sip_domain" );

// pbx_bean is overwritten with the attribute value, so the bean resolved for the variables block
// is not used here.
Bean base = Bean.getBean(request,response);
pbx_bean = (PbxBean)request.getAttribute( "_jsp_pbx_bean" );

// The three sections hide together when pbx_bean is present and isSA(base) returns false; a null
// pbx_bean leaves them all shown.
boolean bHideSipServer = false;
boolean bHideSystem = false;
boolean bHideMaint = false;

if( pbx_bean != null ){
	if( pbx_bean.isSA(base) == false ){
		bHideSipServer = true;
		bHideSystem = true;
		bHideMaint = true;
	}
}


// With login "sa" and sip_pbx "true" as set above, this page takes this branch and the PBX
// variants of SYSTEM and MAINTENANCE. The non-PBX and domain branches run only when those
// attributes hold other values.
if( "domain".equals( login ) == false  ) {
        if( bHideSipServer == false ){
	
      // In the SIP SERVER category, most items are fixed. User Authentication appears when
      // isUseAuthDb returns true. Aliases appears when sip_pbx is not "true" or advanced is
      // "true". Domains appears only when sip_pbx is not "true".
      out.write("\r\n\t\t\tvar itemsSipserver = [];\r\n\t\t\tvar mSipServer = {\r\n\t\t\t\tcategory_id : \"sipservermenu\",\r\n\t\t\t\ttitle : \"SIP SERVER\",\r\n\t\t\t\ttoggleable : false,\r\n\t\t\t\titems : itemsSipserver\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n\t\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
      out.print( "sip_registered".equals(menu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
      out.print( "sip_sessions".equals(menu) );
      out.write(");\r\n\t\r\n\t\t\t");
 if( SipAdminBase.isUseAuthDb() ){  
			
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
      out.print( "sip_users".equals(menu) );
      out.write(");\r\n\t\t\t");
 } 
			
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
      out.print( "sip_dialplan".equals(menu) );
      out.write(");\r\n\t\t\t\t\t   \r\n\t\t\t");
 if( !"true".equals( sip_pbx )  || "true".equals( advanced  ) ){   
			
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
      out.print( "sip_alias".equals(menu) );
      out.write(");\r\n\t\t\t");
 } 
			
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
      out.print( "sip_log".equals(menu) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
      out.print( "sip_pn".equals(menu));
      out.write(" );\r\n\t\t\t");
 if( !"true".equals( sip_pbx ) ){   
			
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
      out.print( "sip_domain".equals(menu) );
      out.write(" );\r\n\t\t\t");
 } 
			
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
      out.print( "sip_conf".equals(menu) );
      out.write(");\r\n\t");
 
        }
	
      out.write("\r\n\t\t\r\n\t");
 if( "true".equals( sip_pbx )  ){ 
		if( bHideSystem == false ){
		
      // The PBX SYSTEM category uses pbxadmin beans for Status and Redundancy and the selection id
      // "blocklist". The non-PBX variant uses sipadmin beans and "sip_blocklist". In both,
      // Provisioning appears only when Provisioning.isEnable returns true.
      out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
      out.print( "status".equals(menu) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
      out.print( "blocklist".equals(menu) );
      out.write(");\r\n\t\t\t\t");
 if( Provisioning.isEnable() ){ 
			
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
      out.print( "provisioning".equals(menu) );
      out.write("); \r\n\t\t\t    ");
 } 
			
      out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
      out.print( "openflow".equals(menu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxAutoSync\",  \"Redundancy\", itemsSystemmenu, \"pbxadmin.web.PbxAutoSync@system\",  ");
      out.print( "redundancy".equals(menu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
      out.print( "tools".equals(menu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
      out.print( "diagnostics".equals(menu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
      out.print( "sysadmin".equals(menu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
      out.print( "email".equals(menu) );
      out.write(");\r\n\t\t\t\t\r\n\t\t");
 
		}
	
      out.write("\r\n\t\t");
 
		// MAINTENANCE has its own hide flag, but both flags are set together above, so SYSTEM and
		// MAINTENANCE appear or disappear as a pair. The Settings item is inside a JS comment, yet
		// the m_settings test is still evaluated and printed into that comment.
		if( bHideMaint == false ){
		
      out.write("\t\t\t\t\t\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
      out.print( "start_shutdown".equals(menu) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
      out.print( "software".equals(menu) );
      out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
      out.print( "m_settings".equals(menu) );
      out.write(" ); \r\n\t\t\t");
 } 
		}else{ 
	
      // The non-PBX branch always writes both SYSTEM and MAINTENANCE and does not check the hide
      // flags.
      out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerStatus\",  \"Status\", itemsSystemmenu, \"sipadmin.web.ServerStatus@system\",  ");
      out.print( "status".equals(menu) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
      out.print( "sip_blocklist".equals(menu) );
      out.write(");\r\n\t\t\t\t");
 if( Provisioning.isEnable() ){ 
			
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
      out.print( "provisioning".equals(menu) );
      out.write("); \r\n\t\t\t    ");
 } 
			
      out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
      out.print( "openflow".equals(menu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SipAutoSync\",  \"Redundancy\", itemsSystemmenu, \"sipadmin.web.SipAutoSync@system\",  ");
      out.print( "redundancy".equals(menu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
      out.print( "tools".equals(menu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
      out.print( "diagnostics".equals(menu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
      out.print( "sysadmin".equals(menu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
      out.print( "email".equals(menu) );
      out.write(");\r\n\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\t//open : false,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerInvoker\",  \"Start/Shutdown\", itemsMaintemenu, \"sipadmin.web.ServerInvoker@maintenance\",  ");
      out.print( "start_shutdown".equals(menu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Manage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"sipadmin.web.Manage&page=backup@maintenance\",  ");
      out.print( "software".equals(menu) );
      out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"sipadmin.web.SipSettings\",  \"Settings\", itemsMaintemenu, \"sipadmin.web.SipSettings@maintenance\",  ");
      out.print( "m_settings".equals(menu) );
      out.write(" );\r\n\t\t");
 } 
	}else{
		// The cast requires base to be a SipAdminBase or null. A process domain adds "&_prdomain="
		// with the encoded domain to the User Authentication and Domains links. Without one,
		// query_prd is empty and the links carry no domain.
		String prdomain = null;
		SipAdminBase _base = (SipAdminBase)base;
		if( _base != null ){
			prdomain = _base.getProcessDomain();
		}
		String query_prd;
		if( prdomain == null ) {
			query_prd = "";
		} else {
			query_prd = "&_prdomain="+NetUtil.encodeURLParam(prdomain,"UTF-8");
		}
	
      out.write("\r\n\t\tvar itemsDomain = [];\r\n\t\tvar mDomain = {\r\n\t\t\tcategory_id : \"domainmenu\",\r\n\t\t\ttitle : \"Domain\",\r\n\t\t\t//\"toggleable\" : true,\r\n\t\t\t\"items\" : itemsDomain\r\n\t\t}\r\n\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
      out.print(query_prd);
      out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
      out.print( "sip_users".equals(menu) );
      out.write(");\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
      out.print(query_prd);
      out.write("\",  \"Domains\", itemsDomain, \"sipadmin.web.DomainEdit@domainmenu\",  ");
      out.print( "sip_domain".equals(menu) );
      out.write(");\r\n\t\t");
 if( Provisioning.isEnable() ){ 
		
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsDomain, \"sipadmin.web.ProvisioningDevices@domainmenu\", ");
      out.print( "provisioning".equals(menu) );
      out.write("); \r\n\t\t");
 } 
	
      out.write("\r\n\t\t");

	}
		
	
      out.write("\r\n");
      out.write("\r\n\t");

	}

	
      out.write("\r\n\t\r\n\t");
      out.write("\t\r\n\r\n//-->\r\n");
      // Closes the script opened before webphone. All side-menu code above runs as top-level
      // script while the page loads, so _SIDEMENU_CATEGORIES is complete before Dojo ready calls
      // _onReadyTop.
      out.write("</script>");
    } catch( Throwable t ) {
      // When output is buffered, whatever has been written so far is discarded before the
      // exception is passed to handlePageException, so the error handling starts from an empty
      // buffer. Content that auto-flush has already sent cannot be taken back.
      if( _jspx_out != null && _jspx_out.getBufferSize() != 0 )
        _jspx_out.clearBuffer();
      if( pageContext != null ) pageContext.handlePageException( t );
    } finally {
      // Returns the context to the factory whether the page finished or failed. pageContext can
      // still be null here if getPageContext itself threw.
      if( _jspxFactory != null ) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
