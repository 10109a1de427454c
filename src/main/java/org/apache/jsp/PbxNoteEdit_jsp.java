/*
 * Renders the page for viewing and editing one note and writes the whole HTML document in a single
 * pass. The request's bean is fetched several times and cast to different types, and each cast
 * must succeed. The head holds the Dojo loader settings and a bootstrap script that fills the
 * JavaScript objects variables and messages. It also pushes side-menu categories into
 * _SIDEMENU_CATEGORIES through addSidemenuCategoryItem and passes a tab list to the parent frame.
 * The body shows a form whose fields are editable or read-only depending on bAdmin and the note's
 * useraccess value. Request attributes named _jsp_* carry the menu state from the block that sets
 * them to the block that reads them right after.
 */
package org.apache.jsp;

import com.galvetix.admintool.skin.SkinInfo;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.web.PbxNoteEdit;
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
 * The servlet container calls _jspService once for each request. The class holds no per-request
 * state in fields, so one instance can serve concurrent requests.
 */
public class PbxNoteEdit_jsp
  extends HttpJspBase {
  
  /**
   * Paths of the page fragments that went into this page. The list is filled once by the static
   * initializer and shared by all requests.
   */
  private static Vector _jspx_includes;
  
  /**
   * Returns the static list itself, so every caller gets the same Vector instance.
   */
  public List getIncludes() {
    return _jspx_includes;
  }
  
  static {
    // The initial capacity of 7 matches the seven add calls that follow, so filling the list needs
    // no resize.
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
   * Emits the page strictly top to bottom. The head scripts must define the helper functions and
   * the menu arrays before the body script and the deferred _onReadyTop callback use them. Any
   * Throwable is routed to the page-exception handling at the end.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {
    
    // Locals start as null so the catch and finally blocks can tell how far setup got before a
    // failure.
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    Object page = null;
    Object config = null;
    Object exception = null;
    JspWriter _jspx_out = null;
    
    
    PbxNoteEdit_jsp _jspx_page = this;
    _jspx_out = null;
    
    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      // The content type is set before the page context and its writer are created, so the writer
      // is built for that encoding.
      response.setContentType("text/html;charset=UTF8");
      // The arguments ask for no error page URL, a session, a buffer of 8*1024 = 8192 characters
      // and auto-flush. Once more than 8192 characters have been written, earlier output is
      // flushed to the client and can no longer be cleared.
      pageContext = _jspxFactory.getPageContext(this, request, response,
                                                null, true, 8*1024, true);
      pageContext.getServletContext();
      config = pageContext.getServletConfig();
      pageContext.getSession();
      page = this;

      // All markup goes through this buffered writer. _jspx_out keeps a reference outside the try
      // scope for the catch block.
      JspWriter out = pageContext.getOut();
      _jspx_out = out;
      
      out.write("<!DOCTYPE html>\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

    // The request's bean, cast to the note-edit type. A different bean type throws
    // ClassCastException here, which the catch block hands to handlePageException. bAdmin is read
    // once and later decides whether description, access level and note text can be edited.
    PbxNoteEdit pbxBean = (PbxNoteEdit)Bean.getBean( request, response );
    boolean bAdmin = pbxBean.bAdmin;

      out.write("\r\n");
      out.write("\r\n");
      out.write("    ");
      out.write("\r\n        ");
      out.write("\r\n        ");
      out.write("\r\n        ");
      out.write("\r\n\t\t");

		// The same request bean is fetched again as PbxAdminBase. The page only renders if the
		// object passes both this cast and the earlier one.
		PbxAdminBase pbxBeanTop = (PbxAdminBase)Bean.getBean( request, response );
		
      out.write("\r\n        ");
      out.write("<html>\r\n        ");
      out.write("<head>\r\n        ");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n        ");
      out.write("<meta http-equiv=\"pragma\" content=\"no-cache\" />\r\n        ");
      out.write("<meta http-equiv=\"Cache-Control\" content=\"no-store,no-cache\" />\r\n        ");
      out.write("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\" />\r\n        ");
      out.write("<title>");
      // The title uses one of two static names, chosen by showCopyRight on the top-level bean.
      out.print( pbxBeanTop.showCopyRight()? PbxAdminBase.PN : PbxAdminBase.PSN );
      out.write(" Administration tool");
      out.write("</title>\r\n        ");
      out.write("<link rel=\"shortcut icon\" href=\"common/images/pbx/favicon.ico");
      // rev_param is written verbatim right after each static asset path, here and on the two
      // stylesheet links below, so it becomes part of every one of those URLs.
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
      // This rule hides the body element through its class. It stays hidden until
      // _showDocumentBody sets display to block, after every pre-display callback has finished.
      out.write("<style type=\"text/css\">\r\n\t\t\tbody.galvetix {\r\n\t\t\t\tdisplay:none;\r\n\t\t\t}\r\n\t\t");
      out.write("</style>\r\n\t\t");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      out.write("\t\t");
      out.write("<!--\r\n\t\t\tCACHE_BUST = ");
      // Emits CACHE_BUST either as the JavaScript literal false or as a quoted string escaped for
      // double quotes. The same value is reused in dojoConfig and in the variables object.
      out.print( PbxAdminBase.getCacheBust() == null ? "false" : "'" + HtmlUtil.escapeDq(PbxAdminBase.getCacheBust()) + "'" );
      // parseOnLoad is off because the page starts the Dojo parser itself inside the Ready
      // callback, and only when PARSE_ON_LOAD is true. The packages list maps the module prefixes
      // used in later require calls to folders under common/js/.
      out.write(";\r\n\t\t\tdojoConfig = {\r\n\t\t\t\tbaseUrl:\"common/js/\",\r\n\t            async: true, \r\n\t            isDebug: false,         \r\n\t            parseOnLoad: false,\r\n\t            tlmSiblingOfDojo:false,\r\n           \t\tcacheBust: CACHE_BUST,\r\n\t            packages:[\r\n\t\t            { name: \"dojo\", location: \"dojo/dojo\" },\r\n\t\t            { name: \"dijit\", location: \"dojo/dijit\" },\r\n\t\t            { name: \"dojox\", location: \"dojo/dojox\" },\r\n\t\t            { name: \"util\", location: \"dojo/util\" },\r\n\t\t            { name: \"galvetix\", location: \"dojo/galvetix\" }\r\n\t\t        ]\r\n            };\r\n\t\t\tvar _cookie_suffix = \"");
      // The suffix is added to every cookie name written by the setSaOpenPage, setTenantOpenPage,
      // setUserOpenPage and setExtensionOpenPage functions, so each distinct suffix keeps its own
      // set of last-page cookies.
      out.print(pbxBeanTop.getCookieSuffix() );
      out.write("\";\t\t\t\r\n        //-->\r\n\t    ");
      out.write("</script>\r\n");
      out.write("\t\t");
      out.write("<script src='common/js/dojo/dojo/dojo");
      // dojoExt is inserted between the loader's base name and .js, which selects which loader
      // file the browser fetches.
      out.print(PbxAdminBase.dojoExt());
      out.write(".js'>");
      out.write("</script>\t\r\n        ");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
      // The shared globals are created empty here. The later menu scripts in the head push
      // categories into _SIDEMENU_CATEGORIES, and the body script registers callbacks through
      // addOnBeforeDisplay. All of this happens before _onReadyTop reads them. _CONTENT_PAGE stays
      // null until _onReadyTop builds it.
      out.write("<!--\r\n\t\trequire(\r\n\t\t\t[\"dijit/form/_FormWidget\"],\r\n\t\t\tfunction( _FormWidget ){\r\n\t\t           \t\t_FormWidget.prototype.scrollOnFocus = false;\r\n\t\t\t}\r\n\t\t);\r\n\t\r\n\t\t_CONTENT_PAGE = null;\r\n\t\t_SIDEMENU_CATEGORIES = [];\r\n\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS = [];\r\n\t\tfunction addOnBeforeDisplay( func ){\r\n\t\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.push(func);\r\n\t\t}\r\n\r\n");
      // _onReadyTop is assembled from many writes and server-side branches. It sets _wn, user, the
      // variables object and the optional pbx, tenant and user keys, then builds the content page
      // and waits for the pre-display callbacks.
      out.write("\t\tfunction _onReadyTop(PbxContentPage, DojoDeferred ){\r\n\t\t\tvar _wn;\r\n");
      out.write("\t\t\t");

				// A missing window name becomes the JavaScript literal null. Otherwise the name is
				// escaped and placed inside double quotes, so client code can test _wn === null.
				String wname = pbxBeanTop.getWindowNameParam();
				if( wname == null ){
					out.write("\r\n\t\t\t\t_wn = null;\r\n\t\t\t");
				}
				else{
					out.write("\r\n\t\t\t\t_wn = \"");
					out.print( HtmlUtil.escapeDq( wname ) );
					out.write("\";\r\n\t\t\t");
				}
			
      out.write("\r\n");
      out.write("\t\t\t");
      String user = pbxBeanTop.getUser();
      out.write("\r\n\t\t\tvar user = ");
      // Same null-or-quoted pattern as the window name: a null user becomes JavaScript null, not
      // an empty string.
      out.print( user == null ? "null" : "\""+ HtmlUtil.escapeDq(user) +"\"" );
      out.write(";\r\n\r\n\t\t\t");
      pbxBeanTop.getProcessTenant();
      // Opens the variables object literal. The keys written between here and the closing brace
      // are fixed. Extra keys are added after the literal by assignment, depending on which
      // branches run.
      out.write("\r\n\r\n\t\t\tvar messages = {};\r\n\t\t\tvar variables = {\r\n\t\t\t\twindow__ : window,\r\n\t\t\t\t_wn : _wn,\r\n\t\t\t\tbeanname : \"");
      out.print( HtmlUtil.escapeDq(pbxBeanTop.getBeanName()) );
      out.write("\",\r\n\t\t\t\tuser : user,\r\n\t\t\t\tcategories: _SIDEMENU_CATEGORIES,\r\n\t\t\t\tcacheBust : CACHE_BUST,\r\n\t\t\t\tmessages : messages,\r\n\t\t\t\tisGalvetix : ");
      out.print( UserManager.isGalvetix(PbxAdminBase.OCD) );
      out.write(",\r\n\t\t\t\tWST : ");
      out.print( PbxAdminBase.WST == null ? "null" : "\"" + HtmlUtil.escapeDq(PbxAdminBase.WST) + "\"" );
      out.write("\r\n\t\t\t};\r\n\t\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

	// Picks the bean that supplies the PBX variables. A PbxBean is used directly. A SipAdminBase
	// contributes its pbxBean only when its bPbx flag is true. Any other bean leaves pbxBeanPbx
	// null, and the whole block below is skipped, so keys such as isMultiTenant and the license
	// values are absent from variables.
	Bean reqBean = Bean.getBean( request, response );
	PbxBean	pbxBeanPbx = null;
	if( reqBean instanceof PbxBean ){
		pbxBeanPbx = (PbxBean)reqBean;
	}
	else if( reqBean instanceof SipAdminBase ){
		
		SipAdminBase subBean = (SipAdminBase)reqBean;
		if( subBean.bPbx == true ){
			pbxBeanPbx = subBean.pbxBean;
		}
	}
	
	if( pbxBeanPbx != null ){
	
      out.write("\r\n\r\n");

		// Tenant and session user are read relative to reqBean and emitted below as null or an
		// escaped quoted string.
		String sipPbxProcessTenant = pbxBeanPbx.getPbxProcessTenant(reqBean);
		String sessionUser = pbxBeanPbx.getSessionUser(reqBean);

      out.write("\r\nvariables[\"isMultiTenant\"] = ");
      // print(boolean) writes true or false, which are valid JavaScript literals, so these flags
      // need no quoting.
      out.print( pbxBeanPbx.isMT() );
      out.write(";\r\nvariables[\"isTenantAdmin\"] = ");
      out.print( pbxBeanPbx.isTenantAdmin(reqBean) );
      out.write(";\r\nvariables[\"isTenant\"] = ");
      out.print( pbxBeanPbx.isTenant(reqBean) );
      out.write(";\r\nvariables[\"isPbxSA\"] = ");
      out.print( pbxBeanPbx.isSA(reqBean) );
      out.write(";\r\nvariables[\"processTenant\"] = ");
      out.print( sipPbxProcessTenant == null ? "null" : "\"" + HtmlUtil.escapeDq(sipPbxProcessTenant) + "\"" );
      out.write(";\r\nvariables[\"sessionUser\"] = ");
      out.print( sessionUser == null ? "null" : "\"" + HtmlUtil.escapeDq(sessionUser) + "\"" );
      out.write(";\r\n\r\n");
      out.write("\r\n\r\n");
      out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOADING\"] = \"");
      // Localized messages are escaped for double quotes because each one is placed inside a
      // double-quoted JavaScript string literal.
      out.print(HtmlUtil.escapeDq( pbxBeanPbx.getMessage("jsp.pbxadmin.web.PbxFrame.LOADING", reqBean ) ));
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.SELECT\"] = \"");
      out.print(HtmlUtil.escapeDq( pbxBeanPbx.getMessage("jsp.pbxadmin.web.PbxFrame.SELECT", reqBean ) ));
      out.write("\";\r\n");
      out.write("\r\n\r\n");

		// License and edition values are read into locals first and emitted further down. Strings
		// go through the null-or-quoted pattern; int, long and boolean values are printed as bare
		// literals. For example, a max-users value of 50 becomes
		// variables["UserManager.getMaxUsers()"] = 50;.
		String umPID = pbxBeanPbx.getUserManagerPID();
		boolean umIsEvalVersion = pbxBeanPbx.isUserManagerEvalVersion();
		boolean umIsTempLicense = pbxBeanPbx.isUserManagerTempLicense();
		boolean umIsUnbound = pbxBeanPbx.isUserManagerUnbound();
		String umMaxConcurrentUsers = pbxBeanPbx.getUserManagerMaxConcurrentUsers();
		int umMaxUsers = pbxBeanPbx.getUserManagerMaxUsers();
		int umG729Limit = pbxBeanPbx.getUserManagerG729Limit();
		int umMaxPbxAgents = pbxBeanPbx.getUserManagerMaxPbxAgents();
		boolean umIsSaxa = pbxBeanPbx.isUserManagerSaxa();
		boolean umIsEnabledMultiline = pbxBeanPbx.isUserManagerEnabledMultiline();

		boolean umIsPALEnabled = pbxBeanPbx.isUserManagerPALEnabled();
		boolean umHasExpireDate = pbxBeanPbx.hasUserManagerExpireDate();
		long umDaysLeft = pbxBeanPbx.getUserManagerDaysLeft();

		String pbAdminBasePN = pbxBeanPbx.getPbxAdminBasePN();
		String pbAdminBaseVER = pbxBeanPbx.getPbxAdminBaseVER();
		boolean umArsTypeB = pbxBeanPbx.getUserManagerARS_TYPE_B();
		boolean umArsTypeC = pbxBeanPbx.getUserManagerARS_TYPE_C();
		boolean umArsTypeD = pbxBeanPbx.getUserManagerARS_TYPE_D();
		boolean umJscript = pbxBeanPbx.isUserManagerJSCRIPT();
		String pbAdminBaseCRT = pbxBeanPbx.getPbxAdminBaseCRT();
		String umModelName = pbxBeanPbx.getUserManagerModelName();

		boolean showCopyRight = pbxBeanPbx.showCopyRight(reqBean);
		boolean showWiki = pbxBeanPbx.showWiki(reqBean);

		String pbAdminBaseWST = pbxBeanPbx.getPbxAdminBaseWST();

		boolean umWebrtc = pbxBeanPbx.getUserManagerWEBRTC();

		// logoPath stays null unless the check on reqBean passes and the user is either not SA or
		// has an option code containing "H1". When the session holds no SkinInfo under that key,
		// the path comes from the logo.path property of the current user's configuration.
		// Otherwise it comes from the skin's logo_path.
		SkinInfo skini = (SkinInfo)reqBean.getSessionValue( "^^^SKIN" );
		String logoPath = null;
		if( pbxBeanPbx.isGalvetix(reqBean) == true ){
			if( pbxBeanPbx.isSA(reqBean) == false || pbxBeanPbx.getOptionCode().indexOf( "H1" ) >= 0 ){
				logoPath = skini == null ? pbxBeanPbx.getCurrentUserConfigProp().getProperty( "logo.path" ) : skini.logo_path;
			}
		}
		
      out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS\"] = \"");
      out.print(HtmlUtil.escapeDq( pbxBeanPbx.getMessage("jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS", reqBean ) ));
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE\"] = \"");
      out.print(HtmlUtil.escapeDq( pbxBeanPbx.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE", reqBean ) ));
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI\"] = \"");
      out.print(HtmlUtil.escapeDq( pbxBeanPbx.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI", reqBean ) ));
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX\"] = \"");
      out.print(HtmlUtil.escapeDq( pbxBeanPbx.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX", reqBean ) ));
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX\"] = \"");
      out.print(HtmlUtil.escapeDq( pbxBeanPbx.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX", reqBean ) ));
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOGOUT\"] = \"");
      out.print(HtmlUtil.escapeDq( pbxBeanPbx.getMessage("jsp.pbxadmin.web.PbxFrame.LOGOUT", reqBean ) ));
      out.write("\";\r\n\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.CLOSE\"] = \"");
      out.print(HtmlUtil.escapeDq( pbxBeanPbx.getMessage("jsp.pbxadmin.web.PbxFrame.CLOSE", reqBean ) ));
      out.write("\";\t\t\t\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.BUY\"] = \"");
      out.print(HtmlUtil.escapeDq( pbxBeanPbx.getMessage("jsp.pbxadmin.web.PbxFrame.BUY", reqBean ) ));
      // Each variables key is spelled like the server-side expression it comes from, and client
      // code must look values up by exactly these strings.
      out.write("\";\t\t\t\r\nvariables[\"PbxAdminBase.PN\"] = ");
      out.print( pbAdminBasePN == null ? "null" : "\"" + HtmlUtil.escapeDq(pbAdminBasePN) + "\"" );
      out.write(";\r\nvariables[\"UserManager.getPID()\"] = ");
      out.print( umPID == null ? "null" : "\"" + HtmlUtil.escapeDq(umPID) + "\"" );
      out.write(";\r\nvariables[\"UserManager.isEvalVersion()\"] = ");
      out.print( umIsEvalVersion );
      out.write(";\r\nvariables[\"PbxAdminBase.VER\"] = ");
      out.print( pbAdminBaseVER == null ? "null" : "\"" + HtmlUtil.escapeDq(pbAdminBaseVER) + "\"" );
      out.write(";\r\nvariables[\"UserManager.isTempLicense()\"] = ");
      out.print( umIsTempLicense );
      out.write(";\r\nvariables[\"UserManager.isUnbound()\"] = ");
      out.print( umIsUnbound );
      out.write(";\r\nvariables[\"UserManager.getMaxConcurrentUsers()\"] = ");
      out.print( umMaxConcurrentUsers == null ? "null" : "\"" + HtmlUtil.escapeDq(umMaxConcurrentUsers) + "\"" );
      out.write(";\r\nvariables[\"UserManager.getMaxUsers()\"] = ");
      out.print( umMaxUsers );
      out.write(";\r\nvariables[\"UserManager.getG729Limit()\"] = ");
      out.print( umG729Limit );
      out.write(";\r\nvariables[\"UserManager.getMaxPbxAgents()\"] = ");
      out.print( umMaxPbxAgents );
      out.write(";\r\nvariables[\"UserManager.isSaxa()\"] = ");
      out.print( umIsSaxa );
      out.write(";\r\nvariables[\"UserManager.isEnabledMultiline()\"] = ");
      out.print( umIsEnabledMultiline );
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_B\"] = ");
      out.print( umArsTypeB );
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_C\"] = ");
      out.print( umArsTypeC );
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_D\"] = ");
      out.print( umArsTypeD );
      out.write(";\r\nvariables[\"UserManager.isPALEnabled()\"] = ");
      out.print( umIsPALEnabled );
      out.write(";\r\nvariables[\"UserManager.JSCRIPT\"] = ");
      out.print( umJscript );
      out.write(";\r\nvariables[\"UserManager.hasExpireDate()\"] = ");
      out.print( umHasExpireDate );
      out.write(";\r\nvariables[\"UserManager.getDaysLeft()\"] = ");
      out.print( umDaysLeft );
      out.write(";\r\nvariables[\"UserManager.WEBRTC\"] = ");
      out.print( umWebrtc );
      out.write(";\r\nvariables[\"SipAdminBase.isPnEnabled()\"] = ");
      out.print( SipAdminBase.isPnEnabled() );
      out.write(";\r\nvariables[\"SipAdminBase.isOfEnabled()\"] = ");
      out.print( SipAdminBase.isOfEnabled() );
      out.write(";\r\nvariables[\"SipAdminBase.isSecurityEdition()\"] = ");
      out.print( SipAdminBase.isSecurityEdition() );
      out.write(";\r\nvariables[\"SipAdminBase.isAdvanced()\"] = ");
      out.print( SipAdminBase.isAdvanced() );
      out.write(";\r\nvariables[\"PbxAdminBase.CRT\"] = ");
      out.print( pbAdminBaseCRT == null ? "null" : "\"" + HtmlUtil.escapeDq(pbAdminBaseCRT) + "\"" );
      out.write(";\r\nvariables[\"PbxAdminBase.getUserManagerModelName()\"] = ");
      out.print( umModelName == null ? "null" : "\"" + HtmlUtil.escapeDq(umModelName) + "\"" );
      out.write(";\r\nvariables[\"showCopyRight()\"] = ");
      out.print( showCopyRight );
      out.write(";\r\nvariables[\"showWiki()\"] = ");
      out.print( showWiki );
      out.write(";\r\nvariables[\"PbxAdminBase.WST\"] = ");
      out.print( pbAdminBaseWST == null ? "null" : "\"" + HtmlUtil.escapeDq(pbAdminBaseWST) + "\"" );
      out.write(";\r\nvariables[\"logopath\"] =  ");
      out.print( logoPath == null ? "null" : "\"" + HtmlUtil.escapeDq(logoPath) + "\"" );
      out.write(";\r\nvariables[\"show_statusbar\"] = false;// variables[\"isPbxSA\"] || variables[\"isTenantAdmin\"];\r\n");
      out.write("\r\n");

      }

      out.write("\r\n\r\n\t\t\t");

				// _prtenant and _pruser are assigned only when the values are non-null, so on the
				// client they are undefined rather than null when absent.
				String processTenant = pbxBeanTop.getProcessTenant();
				if( processTenant != null ){
					out.write("\r\n\t\t\tvariables._prtenant = \"");
					out.print( HtmlUtil.escapeDq( processTenant ) );
					out.write("\";\r\n\t\t\t");
				}

			
      out.write("\r\n\t\t\t");

				String processUser = pbxBeanTop.getProcessUser();
				if( processUser != null ){
					out.write("\r\n\t\t\tvariables._pruser = \"");
					out.print( HtmlUtil.escapeDq( processUser ) );
					out.write("\";\r\n\t\t\t");
				}
			
      out.write("\r\n\t\t\t\r\n");
      // Builds the content page from variables and calls each registered pre-display callback with
      // the Deferred constructor. Callbacks that return a truthy value are collected as deferreds.
      // With none collected, the body is shown at once. Otherwise a countdown is shared across the
      // then handlers. For example, two deferreds give remain 2, then 1, then 0, and only the last
      // resolution shows the body.
      out.write("\t\t\t_CONTENT_PAGE = new PbxContentPage(variables);\r\n\r\n\t\t\tvar funclen = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.length;\r\n\t\t\tvar deferreds = [];\r\n\t\t\tfor( var i = 0; i ");
      out.write("< funclen; i++ ){\r\n\t\t\t\tvar deferred = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS[i](DojoDeferred);\r\n\t\t\t\tif( deferred ){\r\n\t\t\t\t\tdeferreds.push( deferred );\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\tvar deferredCount = deferreds.length;\r\n\r\n\t\t\tif( deferredCount == 0 ){\r\n\t\t\t\t_showDocumentBody();\r\n\t\t\t}\r\n\t\t\telse{\r\n\t\t\t\tvar remain = deferredCount;\r\n\t\t\t\tfor( var i = 0; i ");
      out.write("< deferredCount; i++ ){\r\n\t\t\t\t\tdeferreds[i].then(\r\n\t\t\t\t\t\tfunction( _ ){\r\n\t\t\t\t\t\t\tremain--;\r\n\t\t\t\t\t\t\tif( remain === 0 ){\r\n\t\t\t\t\t\t\t\t_showDocumentBody();\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t}\r\n\r\n\r\n");
      out.write("\t\t}\r\n\r\n\r\n");
      // _showDocumentBody waits for dojo/ready, lets the content page react, then reveals the
      // hidden body. The main require loads the modules and keeps the cookie module in
      // DOJO_COOKIE. After ready, it runs the parser when PARSE_ON_LOAD is true and calls
      // _onReadyTop whether parsing succeeds or fails, because of always. The helper functions
      // that follow delegate to _CONTENT_PAGE, which is null until _onReadyTop runs.
      out.write("\t\tfunction _showDocumentBody(){\r\n\t\t\trequire( [\"dojo/ready\"],\r\n\t\t\t\tfunction( Ready ){\r\n\t\t\t\t\tReady(\r\n\t\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\t\t_CONTENT_PAGE.onShowDocumentBody();\r\n\t\t\t\t\t\t\tdocument.body.style.display =\"block\";\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t}\r\n\r\n\r\n\t\tPARSE_ON_LOAD =true;\r\n\t\tDOJO_COOKIE = null;\r\n        require( [\"dojo/Deferred\",\"dojo/cookie\", \"dojo/parser\",\"dojo/ready\", \"PbxAdmin/PbxContentPage\", \"dojo/domReady!\",\"dijit/form/Form\", \"dijit/form/TextBox\", \"dijit/form/CheckBox\",\"dijit/form/Select\",\"dijit/form/MultiSelect\", \"dijit/form/SimpleTextarea\",\"dijit/form/RadioButton\"],\r\n\t\t\tfunction( DojoDeferred, DojoCookie, Parser, Ready,  PbxContentPage, domReady ){\r\n\t\t\t\tDOJO_COOKIE = DojoCookie;\r\n\r\n\t\t\t\tReady(\r\n\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\tif( PARSE_ON_LOAD === true ){\r\n\t\t\t\t\t\t\tParser.parse().always( function(){ _onReadyTop(PbxContentPage, DojoDeferred); } );\r\n");
      // go_u places its user argument into the query as given, so callers pass an already
      // URL-encoded user. trim removes only space characters from both ends; tabs and newlines
      // stay.
      out.write("\t\t\t\t\t\t}\r\n\t\t\t\t\t\telse{\r\n\t\t\t\t\t\t\t_onReadyTop(PbxContentPage, DojoDeferred );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t\t\t);\r\n\r\n\r\n\r\n\t\t\t}\r\n        );\r\n\t\t\r\n\t\t\r\n\r\n        function go( s, openTarget  ){\r\n\t\t\t\t_CONTENT_PAGE.go( s, openTarget );\r\n        }\r\n\t\t\r\n        function go_u( s, user ){\r\n\t\t\tvar url = \"bean=\" + s  + \"&etype=user&user=\" + user;\r\n\t\t\t_CONTENT_PAGE.go( url, \"_self\");\r\n        }\r\n\r\n\t\tfunction submitForm(f){\r\n\t\t\t_CONTENT_PAGE.submitForm(f);\r\n\t\t}\r\n\t\t\r\n\t\tfunction windowOpen( url, name, features ){\r\n\t\t\t_CONTENT_PAGE.windowOpen( url, name, features );\r\n\t\t}\r\n\r\n\t\tfunction toGateUrl( queryOrGateUrl ){\r\n\t\t\treturn _CONTENT_PAGE.toGateUrl( queryOrGateUrl );\r\n\t\t}\r\n\r\n\t\tfunction addCommonParamsToString( s ){\r\n\t\t\treturn _CONTENT_PAGE.addCommonParamsToString( s );\r\n\t\t}\r\n\t\t\r\n\t\tfunction setCommonParamsToMap( oMap ){\r\n\t\t\t_CONTENT_PAGE.setCommonParamsToMap( oMap );\r\n\t\t}\r\n\r\n\r\n\tfunction trim(s) {\r\n\t\t\twhile (s.substring(0,1) == ' ') {\r\n\t\t\t\ts = s.substring(1,s.length);\r\n\t\t\t}\r\n\t\t\twhile (s.substring(s.length-1,s.length) == ' ') {\r\n\t\t\t\ts = s.substring(0,s.length-1);\r\n");
      // Each last-page cookie is written with a 90-day expiry, keyed by role plus _cookie_suffix.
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

	// The request bean is fetched a third time for the side menu. menuMenu is the selected-menu id
	// compared against literal ids below to set each item's selected flag. menuUser and menuTenant
	// are the user and tenant being shown.
	PbxAdminBase pbxAdminBase = (PbxAdminBase)Bean.getBean( request, response);
	String menuMenu = pbxAdminBase.getMenu(1);
	pbxAdminBase.getMenu(2);
	String menuUser = pbxAdminBase.getUser();
	String menuTenant = pbxAdminBase.getProcessTenant();

      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // webphone alerts when none of the three RTCPeerConnection constructors exist but goes on
      // anyway. It asks the gate whether the user may use the web phone. A text reply of exactly
      // "true" opens a 198 by 285 pixel popup. Any other reply, or a failed request, navigates to
      // the web phone settings page through go_u.
      out.write("<!--    \r\n\r\n\tfunction webphone(){\r\n\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n\t        // WebRTC enabled\r\n\t    }else{\r\n\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n\t    }\t\r\n\t\trequire(\r\n\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\t\tfunction( Registry, XHR ){\r\n\t\t\t\t\tvar query = 'bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=");
      // The user is URL-encoded before it is placed inside the single-quoted query. A null user
      // makes print write the text null into the URL.
      out.print(menuUser == null ? null : NetUtil.encodeURLParam(menuUser, "UTF-8"));
      out.write("';\r\n\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n\t\t\t\t\t).then(\r\n\t\t\t\t\t\tfunction( ret ){\r\n\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n\t\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
      out.print(menuUser == null ? null : NetUtil.encodeURLParam(menuUser, "UTF-8"));
      out.write("' );\t\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t,\r\n\t\t\t\t\t\tfunction(err){\r\n\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
      out.print(menuUser == null ? null : NetUtil.encodeURLParam(menuUser, "UTF-8"));
      // addSidemenuCategoryItem falls back to the link as the menu id when none is given, then
      // appends a plain item object to the array passed in. It returns nothing and changes only
      // that array.
      out.write("' );\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t);\r\n\t}\r\n\r\n\r\n\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n\t\tif( !menuId ){\r\n\t\t\tmenuId = link;\r\n\t\t}\r\n\t\tvar item ={\r\n\t\t\tmenu_id : menuId,\r\n\t\t\tcontent : content,\r\n\t\t\tlink : link,\r\n\t\t\tselected : selected\r\n\t\t};\r\n\t\tar.push( item );\r\n\t}\r\n\t\r\n\t\t\r\n\t");

		// These properties gate the non-admin menu items. Each test has the form bAdmin or
		// property equals "0", with "0" as the default. So an unset property shows the item, and
		// any other value, such as usermenu.phones=1, hides it from non-admins. Admins see the
		// item either way.
		Properties pbxProperties = PbxAdminBase.getPbxProperties();
	
 // Three outcomes. With a user, a user category with items is built. Without a user, but in
 // single-tenant mode or for a tenant, an empty user category is pushed. Otherwise no user
 // category is emitted.
 if( menuUser != null ){ 
      out.write("\r\n\t\t var itemsUser = [];\r\n\t\t");

		// With a user menu available, the full list of user pages is offered. Without it, only the
		// account entry is offered, and it links to refreshPage instead of a bean.
		if( pbxAdminBase.hasUserMenu() ){
			String userUserMenu = NetUtil.encodeURLParam(menuUser, "UTF-8");
		
      out.write("\r\n\t\t\t\tvar t_tenantUserQuery = \"");
      // The query suffix shared by every user item. For user alice and tenant t1 it is
      // &user=alice&_prtenant=t1. A null tenant leaves out the _prtenant part.
      out.print( HtmlUtil.escapeDq("&user=" + userUserMenu + ( menuTenant == null ? "" : "&_prtenant=" + NetUtil.encodeURLParam(menuTenant, "UTF-8") ) ) );
      out.write("\";\r\n\t\t\t\t");

					if( pbxAdminBase.bAdmin || "0".equals(pbxProperties.getProperty("usermenu.user", "0")) ){
					
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
      out.print(HtmlUtil.escapeDq( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_USER") ));
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
      out.print( "pbx_user_info".equals(menuMenu) );
      out.write(");\r\n\t\t\t\t");

					}
					
      out.write("\r\n\t\t\t\t");

					if( pbxAdminBase.bAdmin || "0".equals(pbxProperties.getProperty("usermenu.phones", "0")) ){
					
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
      out.print(HtmlUtil.escapeDq( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxPhones.TITLE") ));
      out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
      out.print( "pbx_user_phone".equals(menuMenu) );
      out.write(");\r\n\t\t\t\t");

					}
					
      out.write("\r\n\t\t\t\t");

					if( pbxAdminBase.bAdmin || "0".equals(pbxProperties.getProperty("usermenu.inbound", "0")) ){
					
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
      out.print(HtmlUtil.escapeDq( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND") ));
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
      out.print( "pbx_user_inbound".equals(menuMenu) );
      out.write(");\r\n\t\t\t\t");

					}
					
      out.write("\r\n\t\t\t\t");

					if( pbxAdminBase.bAdmin || "0".equals(pbxProperties.getProperty("usermenu.voicemail", "0")) ){
					
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
      out.print(HtmlUtil.escapeDq( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxMessages.TITLE") ));
      out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
      out.print( "pbx_user_voicemail".equals(menuMenu) );
      out.write(");\r\n\t\t\t\t");

					}
					
      out.write("\r\n\t\t\t\t");

					// Call status in the user menu is offered only to non-admins. Admins reach it
					// through the tenant or PBX category instead.
					if( pbxAdminBase.bAdmin == false ){
					
      out.write("\r\n\t\t\t\t\t");

						if( pbxAdminBase.bAdmin || "0".equals(pbxProperties.getProperty("usermenu.callstatus", "0")) ){
						
      out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
      out.print(HtmlUtil.escapeDq( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE") ));
      out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
      out.print( "pbx_user_callstatus".equals(menuMenu) );
      out.write(");\r\n\t\t\t\t\t");

						}
						
      out.write("\r\n\t\t\t\t");

					}
					
      out.write("\r\n\t\t\t\t");

					if( pbxAdminBase.bAdmin || "0".equals(pbxProperties.getProperty("usermenu.logs", "0")) ){
					
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
      out.print(HtmlUtil.escapeDq( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") ));
      out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
      out.print( "pbx_user_log".equals(menuMenu) );
      out.write(");\r\n\t\t\t\t");

					}
					
      out.write("\r\n\t\t\t\t");

					if( pbxAdminBase.bAdmin == false ){
					
      out.write("\r\n\t\t\t\t\t");

						// && binds tighter than ||, so this reads bAdmin || (usermenu.notes is "0"
						// && menu.notes is "0"). A non-admin sees Notes only when both properties
						// are "0" or unset. For example, menu.notes=1 hides it even if
						// usermenu.notes is 0.
						if( pbxAdminBase.bAdmin || "0".equals(pbxProperties.getProperty("usermenu.notes", "0")) && "0".equals(pbxProperties.getProperty("menu.notes", "0")) ){
						
      out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
      out.print(HtmlUtil.escapeDq( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE") ));
      out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
      out.print( "pbx_note".equals(menuMenu) );
      out.write(" );\r\n\t\t\t\t\t");

						}
						
      out.write("\r\n\t\t\t\t");

					}
					
      out.write("\r\n\t\t\t\t");

					if( pbxAdminBase.bAdmin || "0".equals(pbxProperties.getProperty("usermenu.account", "0")) ){
					
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
      out.print(HtmlUtil.escapeDq( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT") ));
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
      out.print( "pbx_user_account".equals(menuMenu) );
      out.write(" );\t\t\t\t\r\n\t\t\t\t");

					}
					
      out.write("\r\n\t\t\t\t");

					// The web phone item appears only when the menu user, in its URL-encoded form,
					// equals the session user. The session's user manager must also have
					// tnt_webphone set, and WSS must be enabled. The emitted script adds the item
					// only on https pages and passes the webphone function itself as the link.
					if( userUserMenu.equals( pbxAdminBase.getSessionUser() ) ){
						UserManager ssum = pbxAdminBase.getSessionUserManager();

						if( ssum !=null && ssum.tnt_webphone == true && SipAdminBase.isWssEnabled() ){
							
      out.write("\r\n\t\t\t\t\tif( location.protocol == \"https:\" ){\r\n\t\t\t\t\t\taddSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n\t\t\t\t\t}\t\r\n\t\t\t\t");

						}
					}
					
      out.write("\r\n\t\t\t\t");

		}else {

      out.write("\r\n\t\t\t\t");

					if( pbxAdminBase.bAdmin || "0".equals(pbxProperties.getProperty("usermenu.account", "0")) ){
					
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
      out.print(HtmlUtil.escapeDq( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT") ));
      out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
      out.print( "pbx_user_account".equals(menuMenu) );
      out.write(");\r\n\t\t\t\t");

					}
					
      out.write("\r\n\t\t\t");

		}
		
      // The user category is pushed after its items are collected, so it appears in
      // _SIDEMENU_CATEGORIES ahead of any tenant, PBX or SIP category pushed later.
      out.write("\r\n\t\t\tvar userCategory_PbxTop = {};\r\n\t\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\t\tuserCategory_PbxTop.title = \"");
      out.print(HtmlUtil.escapeDq( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxFrame.USER") ));
      out.write("\";\r\n\t\t\tuserCategory_PbxTop.items = itemsUser;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
 }else if( UserManager.TNT == false || pbxAdminBase.isTenant() == true ){ 
      out.write(" \r\n\t\tvar userCategory_PbxTop = {};\r\n\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\tuserCategory_PbxTop.title = \"");
      out.print(HtmlUtil.escapeDq( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxFrame.USER") ));
      out.write("\";\r\n\t\tuserCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
 } 
      out.write("\r\n\t\r\n\t\r\n\t\r\n\t\r\n\t");
      out.write("\r\n\r\n\t\r\n\t");
 // A full tenant category is built for an admin who is a tenant in multi-tenant mode. Every bean
 // link carries &_prtenant= with the encoded tenant, so the target page stays scoped to that
 // tenant.
 if( pbxAdminBase.bAdmin == true && pbxAdminBase.isTenant() && UserManager.TNT ){ 

				String processTenantParam = NetUtil.encodeURLParam(menuTenant, "UTF-8");
				String t_tenantQuery = "&_prtenant=" + processTenantParam;
				if( pbxAdminBase.isSA() ){
				}
			
      out.write("\r\n\t\t\tvar t_tenantQuery = \"");
      out.print( HtmlUtil.escapeDq(t_tenantQuery) );
      out.write("\";\r\n\t\t\tvar itemsTenant = [];\r\n     \t\taddSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
      out.print(HtmlUtil.escapeDq( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE") ));
      out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", ");
      out.print( "pbx_extension".equals(menuMenu) );
      out.write(");\r\n\t\t\t");
 // DID routing is shown to SA, or to others when menu.did is "0" or unset.
 if( pbxAdminBase.isSA() || "0".equals(pbxProperties.getProperty("menu.did", "0")) ){
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
      out.print(HtmlUtil.escapeDq( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE") ));
      out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", ");
      out.print( "pbx_did".equals(menuMenu) );
      out.write(");\r\n\t\t\t");
 }
      out.write("\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
      out.print(HtmlUtil.escapeDq( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE") ));
      out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", ");
      out.print( "pbx_prompt".equals(menuMenu) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
      out.print(HtmlUtil.escapeDq( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE") ));
      out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", ");
      out.print( "pbx_admin_callstatus".equals(menuMenu) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
      out.print(HtmlUtil.escapeDq( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") ));
      out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", ");
      out.print( "pbx_admin_log".equals(menuMenu) );
      out.write(");\r\n\t\t\t");
 if( pbxAdminBase.isSA() || "0".equals(pbxProperties.getProperty("menu.notes", "0")) ){
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
      out.print(HtmlUtil.escapeDq( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE") ));
      out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", ");
      out.print( "pbx_note".equals(menuMenu) );
      out.write(");\r\n\t\t\t");
 }
      out.write("\r\n\t\t\t");
 if( pbxAdminBase.isSA() ){
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
      out.print(HtmlUtil.escapeDq( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxOption.TITLE") ));
      out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", ");
      out.print( "pbx_tenant_options".equals(menuMenu) );
      out.write(");\r\n\t\t\t");
 }
      out.write("\r\n\t\t\t\r\n\t\t\tvar tenantCategory_PbxTop = {};\r\n\t\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\t\ttenantCategory_PbxTop.title = \"");
      out.print(HtmlUtil.escapeDq( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT") ));
      out.write("\";\r\n\t\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\t\ttenantCategory_PbxTop.items = itemsTenant;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t");
 }else if( UserManager.TNT && pbxAdminBase.bAdmin ){ 
      out.write("\r\n\t\tvar tenantCategory_PbxTop = {};\r\n\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\ttenantCategory_PbxTop.title = \"");
      out.print(HtmlUtil.escapeDq( pbxAdminBase.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT") ));
      out.write("\";\r\n\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\ttenantCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t");
 } 
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\t\r\n\t\r\n\t");
 // For a single-PBX admin, the menu state is stored in request attributes, and the block right
 // below reads it back. The block that starts at the later check needs UserManager.TNT to be true,
 // so the two are exclusive and at most one PBX category is emitted.
 if( pbxAdminBase.bAdmin == true  && ( UserManager.TNT == false ) ){
      out.write("\r\n\t\t\t");

				request.setAttribute("_jsp_topmenu", menuMenu);
				request.setAttribute("_jsp_t_user", menuUser);
				request.setAttribute("_jsp_t_tenant", menuTenant);
				request.setAttribute("_jsp_pbx_bean", pbxAdminBase);
				request.setAttribute("_jsp_pbx_menu", "sa_single");
			
      out.write("\t\t\r\n\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

	// Reads back the attributes just set. A missing tenant becomes the empty string so the
	// sTenant.length() checks never see null. The bean attribute must be a PbxBean, or the cast
	// fails and the page errors out.
	String pbxMenu = (String)request.getAttribute( "_jsp_pbx_menu" );
	Bean   topMenuBean = Bean.getBean( request, response );
	String	menuTab = (String)request.getAttribute( "_jsp_topmenu" );
	String sTenant = (String)request.getAttribute("_jsp_t_tenant");
	if( sTenant == null ){
		sTenant = "";
	}	
	PbxBean pbx = (PbxBean)request.getAttribute("_jsp_pbx_bean");
	Properties pbxProp = pbx.getPbxProp();										
      out.write("\r\n\r\n        ");

		if( "sa_single".equals(pbxMenu) ){
			
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", topMenuBean) ));
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
      out.print( "pbx_extension".equals(menuTab) );
      out.write(" );\r\n\t\t\t\t");
 // menu.prompt and menu.ars default to "1", so non-SA users see them only when the property is set
 // to "0". menu.did and menu.notes default to "0", so they are shown unless set to something else.
 if( pbx.isSA(topMenuBean) || "0".equals(pbxProp.getProperty("menu.prompt", "1")) ){
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
      out.print( "pbx_prompt".equals(menuTab) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( pbx.isSA(topMenuBean) || "0".equals(pbxProp.getProperty("menu.ars", "1")) ){
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals(menuTab) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( pbx.isSA(topMenuBean) || "0".equals(pbxProp.getProperty("menu.did", "0")) ){
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
      out.print( "pbx_did".equals(menuTab) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
      out.print( "pbx_admin_callstatus".equals(menuTab) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
      out.print( "pbx_admin_log".equals(menuTab) );
      out.write(" );\r\n\t\t\t\t");
 if( pbx.isSA(topMenuBean) || "0".equals(pbxProp.getProperty("menu.notes", "0")) ){
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
      out.print( "pbx_note".equals(menuTab) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 // The IVR designer needs both IVR enabled on the PBX and, for non-SA users, menu.ivr set to "0".
 if( pbx.enabledIVR() ){ 
      out.write("\t\t\t\r\n\t\t\t\t\t");
 if( pbx.isSA(topMenuBean) || "0".equals(pbxProp.getProperty("menu.ivr", "1")) ){ 
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals(menuTab) );
      out.write(" );\r\n\t\t\t\t\t");
 } 
      out.write("\t\t\t\r\n\t\t\t\t");
 } 
      out.write("\t\t\t\r\n\t\t\t\t");
 if( pbx.isSA(topMenuBean) ){ 
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals(menuTab) );
      out.write(" );\r\n\t\t\t\t");
 } 
 }else if( "sa_mt".equals(pbxMenu) ){ 
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", topMenuBean) ));
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
      out.print( "pbx_tenants".equals(menuTab) );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
      // In the multi-tenant SA menu, Prompts and Notes are flagged as selected only when no tenant
      // is in scope. For example, menuTab pbx_prompt with tenant t1 gives false, so the item is
      // not highlighted while a tenant's prompts are open.
      out.print( "pbx_prompt".equals(menuTab) && sTenant.length()==0 );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals(menuTab) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
      out.print( "pbx_note".equals(menuTab) && sTenant.length()==0 );
      out.write(");\r\n\t\t\t");
 if( pbx.enabledIVR() ){ 
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals(menuTab) );
      out.write(");\r\n\t\t\t");
 } 
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals(menuTab) );
      out.write(");\r\n\t");
 }
      out.write("\r\n\r\n");
      out.write("\r\n\t");
 } 
      out.write("\r\n");
 // For an SA in multi-tenant mode, the same attributes are stored with menu type sa_mt. The
 // reading block below then takes its second branch and lists tenants, prompts, routes, notes,
 // optional IVR and options.
 if( pbxAdminBase.isSA() && UserManager.TNT ){ 
      out.write("\r\n\t\t\t");

				request.setAttribute("_jsp_topmenu", menuMenu);
				request.setAttribute("_jsp_t_user", menuUser);
				request.setAttribute("_jsp_t_tenant", menuTenant);
				request.setAttribute("_jsp_pbx_bean", pbxAdminBase);
				request.setAttribute("_jsp_pbx_menu", "sa_mt");
			
      out.write("\t\t\r\n\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

	// Reads back the attributes just set. A missing tenant becomes the empty string so the
	// sTenant.length() checks never see null.
	String pbxMenu = (String)request.getAttribute( "_jsp_pbx_menu" );
	Bean   topMenuBean = Bean.getBean( request, response );
	String	menuTab = (String)request.getAttribute( "_jsp_topmenu" );
	String sTenant = (String)request.getAttribute("_jsp_t_tenant");
	if( sTenant == null ){
		sTenant = "";
	}	
	PbxBean pbx = (PbxBean)request.getAttribute("_jsp_pbx_bean");
	Properties pbxProp = pbx.getPbxProp();										
      out.write("\r\n\r\n        ");

		if( "sa_single".equals(pbxMenu) ){
			
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", topMenuBean) ));
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
      out.print( "pbx_extension".equals(menuTab) );
      out.write(" );\r\n\t\t\t\t");
 if( pbx.isSA(topMenuBean) || "0".equals(pbxProp.getProperty("menu.prompt", "1")) ){
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
      out.print( "pbx_prompt".equals(menuTab) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( pbx.isSA(topMenuBean) || "0".equals(pbxProp.getProperty("menu.ars", "1")) ){
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals(menuTab) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( pbx.isSA(topMenuBean) || "0".equals(pbxProp.getProperty("menu.did", "0")) ){
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
      out.print( "pbx_did".equals(menuTab) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
      out.print( "pbx_admin_callstatus".equals(menuTab) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
      out.print( "pbx_admin_log".equals(menuTab) );
      out.write(" );\r\n\t\t\t\t");
 if( pbx.isSA(topMenuBean) || "0".equals(pbxProp.getProperty("menu.notes", "0")) ){
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
      out.print( "pbx_note".equals(menuTab) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( pbx.enabledIVR() ){ 
      out.write("\t\t\t\r\n\t\t\t\t\t");
 if( pbx.isSA(topMenuBean) || "0".equals(pbxProp.getProperty("menu.ivr", "1")) ){ 
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals(menuTab) );
      out.write(" );\r\n\t\t\t\t\t");
 } 
      out.write("\t\t\t\r\n\t\t\t\t");
 } 
      out.write("\t\t\t\r\n\t\t\t\t");
 if( pbx.isSA(topMenuBean) ){ 
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals(menuTab) );
      out.write(" );\r\n\t\t\t\t");
 } 
 }else if( "sa_mt".equals(pbxMenu) ){ 
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", topMenuBean) ));
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
      out.print( "pbx_tenants".equals(menuTab) );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
      // Prompts are flagged as selected only when menuTab is pbx_prompt and sTenant is empty, so
      // the item is not highlighted while a tenant's prompts are open.
      out.print( "pbx_prompt".equals(menuTab) && sTenant.length()==0 );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals(menuTab) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
      out.print( "pbx_note".equals(menuTab) && sTenant.length()==0 );
      out.write(");\r\n\t\t\t");
 if( pbx.enabledIVR() ){ 
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals(menuTab) );
      out.write(");\r\n\t\t\t");
 } 
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print(HtmlUtil.escapeDq( pbx.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", topMenuBean) ));
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals(menuTab) );
      out.write(");\r\n\t");
 }
      out.write("\r\n\r\n");
      out.write("\r\n\t");
 } 
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\r\n\t");
 // SIP server, system and maintenance menus are shown to an SA, or to a single-PBX admin. The
 // attributes mark the login as sa and the server as PBX-backed, and pass
 // UserManager.ADVANCED_SIPSV as the string true or false.
 if( pbxAdminBase.isSA() || ( pbxAdminBase.bAdmin == true  && ( UserManager.TNT == false ) ) ){ 
      out.write("\r\n\t\t   ");

				request.setAttribute("_jsp_sip_menu", menuMenu);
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

String menuTab = (String)request.getAttribute( "_jsp_sip_menu" );
String sipMenu = (String)request.getAttribute( "_jsp_sip_login" );
String sipAdvanced = (String)request.getAttribute( "_jsp_sip_advanced" );
String sipPbx = (String)request.getAttribute( "_jsp_sip_pbx" );
String sipDomain = (String)request.getAttribute( "_jsp_sip_domain" );
Bean sipBean = Bean.getBean( request, response );

// The three flags suppress sections when true. They are set only when a PBX bean is present and
// its isSA check fails, which hides the SIP server, system and maintenance categories. With no
// bean, or an SA bean, all three sections stay visible.
PbxBean pbx = (PbxBean)request.getAttribute("_jsp_pbx_bean");
boolean sipServer = false;
boolean system = false;
boolean maint = false;
if( pbx != null && pbx.isSA(sipBean) == false ){
	sipServer = true;
	system = true;
	maint = true;
}

// Login type domain gets only the domain category. Any other value, including sa as set above,
// gets the server-wide menus.
if( "domain".equals(sipMenu) == false ){

	if( sipServer == false ){
      out.write("\r\n\t\t\tvar itemsSipserver = [];\r\n\t\t\tvar mSipServer = {\r\n\t\t\t\tcategory_id : \"sipservermenu\",\r\n\t\t\t\ttitle : \"SIP SERVER\",\r\n\t\t\t\ttoggleable : false,\r\n\t\t\t\titems : itemsSipserver\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n\t\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
      out.print( "sip_registered".equals(menuTab) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
      out.print( "sip_sessions".equals(menuTab) );
      out.write(");\r\n\t\r\n\t\t\t");
 if( SipAdminBase.isUseAuthDb() ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
      out.print( "sip_users".equals(menuTab) );
      out.write(");\r\n\t\t\t");
 } 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
      out.print( "sip_dialplan".equals(menuTab) );
      out.write(");\r\n\t\t\t\t\t   \r\n\t\t\t");
 // Aliases are offered when the server is not PBX-backed, or when the advanced SIP flag is the
 // string true.
 if( "true".equals(sipPbx) == false || "true".equals(sipAdvanced) ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
      out.print( "sip_alias".equals(menuTab) );
      out.write(");\r\n\t\t\t");
 } 
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
      out.print( "sip_log".equals(menuTab) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
      out.print( "sip_pn".equals(menuTab) );
      out.write(" );\r\n\t\t\t");
 if( "true".equals(sipPbx) == false ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
      out.print( "sip_domain".equals(menuTab) );
      out.write(" );\r\n\t\t\t");
 } 
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
      out.print( "sip_conf".equals(menuTab) );
      out.write(");\r\n\t");
 } 
      out.write("\r\n\t\t\r\n\t");
 // For a PBX-backed server, the system and maintenance items point at the PBX pages, such as
 // PbxServerStatus, PbxAutoSync and PbxInvoker, and each is controlled by its own flag. The other
 // branch uses the SIP pages and always emits both categories. Note that the block-list selected
 // id is blocklist here and sip_blocklist there.
 if( "true".equals(sipPbx) ){ 

		if( system == false ){	
      out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
      out.print( "status".equals(menuTab) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
      out.print( "blocklist".equals(menuTab) );
      out.write(");\r\n\t\t\t\t");
 if( Provisioning.isEnable() ){
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
      out.print( "provisioning".equals(menuTab) );
      out.write("); \r\n\t\t\t    ");
 } 
      out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
      out.print( "openflow".equals(menuTab) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxAutoSync\",  \"Redundancy\", itemsSystemmenu, \"pbxadmin.web.PbxAutoSync@system\",  ");
      out.print( "redundancy".equals(menuTab) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
      out.print( "tools".equals(menuTab) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
      out.print( "diagnostics".equals(menuTab) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
      out.print( "sysadmin".equals(menuTab) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
      out.print( "email".equals(menuTab) );
      out.write(");\r\n\t\t\t\t\r\n\t\t");

		}

      out.write("\r\n\t\t");
 
		if( maint == false ){															
      out.write("\t\t\t\t\t\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
      out.print( "start_shutdown".equals(menuTab) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
      out.print( "software".equals(menuTab) );
      out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
      out.print( "m_settings".equals(menuTab) );
      out.write(" ); \r\n\t\t\t");

		}

}else{
      out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerStatus\",  \"Status\", itemsSystemmenu, \"sipadmin.web.ServerStatus@system\",  ");
      out.print( "status".equals(menuTab) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
      out.print( "sip_blocklist".equals(menuTab) );
      out.write(");\r\n\t\t\t\t");
 if( Provisioning.isEnable() ){
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
      out.print( "provisioning".equals(menuTab) );
      out.write("); \r\n\t\t\t    ");
 } 
      out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
      out.print( "openflow".equals(menuTab) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SipAutoSync\",  \"Redundancy\", itemsSystemmenu, \"sipadmin.web.SipAutoSync@system\",  ");
      out.print( "redundancy".equals(menuTab) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
      out.print( "tools".equals(menuTab) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
      out.print( "diagnostics".equals(menuTab) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
      out.print( "sysadmin".equals(menuTab) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
      out.print( "email".equals(menuTab) );
      out.write(");\r\n\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\t//open : false,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerInvoker\",  \"Start/Shutdown\", itemsMaintemenu, \"sipadmin.web.ServerInvoker@maintenance\",  ");
      out.print( "start_shutdown".equals(menuTab) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Manage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"sipadmin.web.Manage&page=backup@maintenance\",  ");
      out.print( "software".equals(menuTab) );
      out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"sipadmin.web.SipSettings\",  \"Settings\", itemsMaintemenu, \"sipadmin.web.SipSettings@maintenance\",  ");
      out.print( "m_settings".equals(menuTab) );
      out.write(" );\r\n\t\t");
 }		

}else{

	// The domain menu scopes its links with &_prdomain= and the encoded domain of the SIP bean.
	// When the bean has no domain, the links carry no domain parameter.
	String beanDomain = null;
	SipAdminBase sipab = (SipAdminBase)sipBean;
	if( sipab != null ){
		beanDomain = sipab.getProcessDomain();
	}
	String domainQuery;
	if( beanDomain == null ){
		domainQuery = "";
	}
	else{
		domainQuery = "&_prdomain=" + NetUtil.encodeURLParam(beanDomain, "UTF-8");
	}

      out.write("\r\n\t\tvar itemsDomain = [];\r\n\t\tvar mDomain = {\r\n\t\t\tcategory_id : \"domainmenu\",\r\n\t\t\ttitle : \"Domain\",\r\n\t\t\t//\"toggleable\" : true,\r\n\t\t\t\"items\" : itemsDomain\r\n\t\t}\r\n\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
      out.print( domainQuery );
      out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
      out.print( "sip_users".equals(menuTab) );
      out.write(");\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
      out.print( domainQuery );
      out.write("\",  \"Domains\", itemsDomain, \"sipadmin.web.DomainEdit@domainmenu\",  ");
      out.print( "sip_domain".equals(menuTab) );
      out.write(");\r\n\t\t");
 if( Provisioning.isEnable() ){
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsDomain, \"sipadmin.web.ProvisioningDevices@domainmenu\", ");
      out.print( "provisioning".equals(menuTab) );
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
      // Registers initPage as a pre-display callback. It returns nothing, so it adds no deferred,
      // and _onReadyTop can show the body right after running it. initPage is defined in a later
      // script in the body, which has loaded by the time the callback runs. gogo sets the hidden
      // operation field of form f and submits it through the content page.
      out.write("<!--\r\naddOnBeforeDisplay(\r\n\t\tfunction(){\r\n\t\tinitPage();\r\n\t}\r\n);\r\n\r\n\r\nfunction gogo( s  ){\r\n\tdocument.f.operation.value = s;\r\n\tsubmitForm( document.f );\r\n}\r\n\r\n//-->\r\n");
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

	// The request bean is fetched once more for the tab strip. Menu level 1 chooses which tab set
	// is built, and level 2 is the id of the active tab sent to the parent frame.
	PbxAdminBase pbxSection = (PbxAdminBase)Bean.getBean( request, response);
	String sMenuTab = pbxSection.getMenu(1);
	String sMenuSub = pbxSection.getMenu(2);

      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // Reloads the Deferred and cookie modules into globals and resets tabMenuData to an empty
      // set. Pages whose menu tab matches none of the cases below send that empty tab list.
      out.write("<!--\r\nDojoDeferred = null;\r\nDOJO_COOKIE = null;\r\nrequire( [\"dojo/Deferred\",\"dojo/cookie\"],\r\n\tfunction( Deferred, DojoCookie ){\r\n\t\tDojoDeferred = Deferred;\r\n\t\tDOJO_COOKIE = DojoCookie;\r\n\t}\r\n);\r\n\r\nvar tabMenuData = [];\r\n//-->\r\n");
      out.write("</script>\r\n");
      out.write("\t\t");
 // Each known menu tab replaces tabMenuData with one row of tab objects. Each object holds a
 // label, an id matched against the active sub-menu, and the bean query opened by that tab.
 if( "pbx_options".equals(sMenuTab) ){
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [\r\n\t\t\t\t\t\t[\r\n\t\t\t\t\t\t\t{name:\"");
      out.print( pbxSection.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_SETTINGS") );
      out.write("\",id:\"general\",bean:\"pbxadmin.web.PbxOption\"},\r\n\t\t\t\t\t\t\t{name:\"");
      out.print( pbxSection.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_USER_ACCESS") );
      out.write("\",id:\"useraccess\",bean:\"pbxadmin.web.PbxOption&page=1\"},\r\n\t\t\t\t\t\t\t{name:\"");
      out.print( pbxSection.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE") );
      out.write("\",id:\"phonetype\",bean:\"pbxadmin.web.PbxPhoneTypeList\"}\r\n\t\t\t\t\t\t\t");
 if( Setting.ADVANCED ){ 
      out.write("\r\n\t\t\t\t\t\t\t\t,{name:\"");
      out.print( pbxSection.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_EXCONFIG") );
      out.write("\",id:\"exconfig\",bean:\"pbxadmin.web.PbxExConfig\"}\r\n\t\t\t\t\t\t\t");
 } 
      out.write("\r\n\r\n\r\n\t\t\t\t\t\t]\r\n\t\t\t\t];\r\n\t\t\t");
      out.write("</script>\r\n\r\n\r\n\t\t");
 }else if( "pbx_extension".equals(sMenuTab) ){ 
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
      out.print( pbxSection.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_USER") );
      out.write("\",id:\"pbx_extension_user\",bean:\"pbxadmin.web.PbxUserList&etype=user\"},\r\n\t\t\t\t\t{name:\"");
      out.print( pbxSection.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_RINGGROUP") );
      out.write("\",id:\"pbx_extension_ringgroup\",bean:\"pbxadmin.web.PbxUserList&etype=ringgroup\"},\r\n\t\t\t\t\t{name:\"");
      out.print( pbxSection.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONDITIONAL") );
      out.write("\",id:\"pbx_extension_conditional\",bean:\"pbxadmin.web.PbxUserList&etype=conditional\"},\r\n\t\t\t\t\t{name:\"");
      out.print( pbxSection.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_IVR") );
      out.write("\",id:\"pbx_extension_ivr\",bean:\"pbxadmin.web.PbxUserList&etype=ivr\"},\r\n\t\t\t\t\t{name:\"");
      out.print( pbxSection.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONFERENCE") );
      out.write("\",id:\"pbx_extension_conference\",bean:\"pbxadmin.web.PbxUserList&etype=conference\"},\r\n\t\t\t\t\t{name:\"");
      out.print( pbxSection.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CALLBACK") );
      out.write("\",id:\"pbx_extension_callback\",bean:\"pbxadmin.web.PbxUserList&etype=callback\"}\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
 }else if( "redundancy".equals(sMenuTab) ){ 
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"Auto Sync\",id:\"autosync\",bean:\"pbxadmin.web.PbxAutoSync\"},\r\n\t\t\t\t{name:\"Mirroring\",id:\"sip_mirroring\",bean:\"sipadmin.web.Redundancy\"},\r\n\t\t\t\t{name:\"Heartbeat\",id:\"sip_heartbeat\",bean:\"sipadmin.web.Heartbeat\"}\r\n\t\t\t]];\r\n\t\t");
      out.write("</script>\r\n\t\t");
 }else if( "software".equals(sMenuTab) ){ 
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"Back Up\",id:\"pbx_backup\",bean:\"pbxadmin.web.PbxManage&page=backup\"},\r\n\t\t\t\t\t{name:\"Restore\",id:\"pbx_restore\",bean:\"pbxadmin.web.PbxManage&page=restore\"}\r\n\t\t\t\t\t");
 // Optional tabs are appended with a leading comma, so the array literal stays valid whether or
 // not each one is emitted.
 if( pbxSection.isMT() ){ 
      out.write("\r\n\t\t\t\t\t\t,{name:\"Report\",id:\"pbx_report\",bean:\"pbxadmin.web.PbxTenantReport\"}\r\n\t\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t\t");
 if( !pbxSection.isPbxMultiPbx() ){ 
      out.write("\r\n\t\t\t\t\t\t,{name:\"Software Update\",id:\"pbx_update\",bean:\"pbxadmin.web.PbxUpdate\"}\r\n\t\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t\t");
 if( !pbxSection.isSaxaSmall() ){ 
      out.write("\r\n\t\t\t\t\t\t,{name:\"Activate License\",id:\"pbx_reactivate\",bean:\"pbxadmin.web.PbxReactivate\"}\r\n\t\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t\t");
 // Remote Support needs a remote.support property at least three characters long. An unset
 // property defaults to "" and hides the tab, while a value such as abc shows it.
 if( pbxSection.getPbxProp().getProperty("remote.support", "").length() >= 3 ){ 
      out.write("\r\n\t\t\t\t\t\t,{name:\"Remote Support\",id:\"pbx_support\",bean:\"pbxadmin.web.PbxSupport\"}\r\n\t\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
 }else if( UserManager.JSCRIPT && "pbx_admin_log".equals(sMenuTab) ){ 
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
      out.print( pbxSection.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") );
      out.write("\",id:\"pbx_admin_log\",bean:\"pbxadmin.web.PbxAdminLog\"},\r\n\t\t\t\t\t{name:\"");
      out.print( pbxSection.getMessage("jsp.pbxadmin.web.PbxIvrLog.TITLE") );
      out.write("\",id:\"pbx_ivr_log\",bean:\"pbxadmin.web.PbxIvrLog\"}\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
 }else if( "status".equals(sMenuTab) ){ 
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"PBX\",id:\"pbx_status\",bean:\"pbxadmin.web.PbxServerStatus\"},\r\n\t\t\t\t{name:\"Media Server\",id:\"ms_status\",bean:\"pbxadmin.web.PbxServerStatus&page=ms\"},\r\n\t\t\t\t{name:\"SIP Server\",id:\"serverstatus\",bean:\"sipadmin.web.ServerStatus\"},\r\n            \t{name:\"System\",id:\"system_status\",bean:\"sipadmin.web.SystemStatus\"}\r\n\t\t\t]];\r\n\t\t");
      out.write("</script>\r\n\t\t ");
 } 
      out.write("\r\n\t");
      // Hands the tab set and the active tab id to the frame page of the parent window. So this
      // page must be loaded inside a frame whose parent defines _FRAME_PAGE. A null sub-menu id is
      // printed as the text null.
      out.write("<script type=\"text/javascript\">\r\n\t\twindow.parent._FRAME_PAGE.getAdminFrame().setTabMenu( tabMenuData, \"");
      out.print( sMenuSub );
      out.write("\" );\r\n\t\tfunction initPage(){\r\n\t\t}\r\n\t");
      out.write("</script>");
      out.write("\r\n");
      out.write("<div class=\"pagenavi\" >");
      out.write("<a class=\"pagenavi\" href=\"javascript:go('pbxadmin.web.PbxNoteList')\" >");
      out.print(pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES") );
      out.write("</a>\r\n\t&nbsp;&nbsp;&gt;&gt;");
      out.write("</div>\r\n");
      out.write("<h1 class=\"title section_indent_l\" >");
      out.print(pbxBean.getMessage("jsp.pbxadmin.web.PbxNoteEdit.TITLE") );
      out.write("</h1>\r\n");
      out.write("<div class=\"section_separator_l\">");
      out.write("</div>\r\n");
      out.write("<div class=\"section_indent_l content_space\" >\r\n");
 // The status message is shown only when non-empty, escaped as HTML. The bean's message field must
 // not be null, or length() throws.
 if( pbxBean.message.length() > 0 ){ 
      out.write("<div class=\"message\" >");
      out.print(HtmlUtil.escape(pbxBean.message) );
      out.write("</div>");
 } 
      out.write("\r\n");
      // Form f posts to the gate with the bean name and the note name. operation starts empty; the
      // Save button sets it to save and gogo sets it to whatever it is given.
      out.write("<form name=\"f\" action=\"gate\" method=\"POST\">\r\n");
      out.write("<input type=hidden name=bean value=\"pbxadmin.web.PbxNoteEdit\" >\r\n");
      out.write("<input type=hidden name=operation value=\"\" >\r\n");
      out.write("<input type=hidden name=note value=\"");
      out.print(HtmlUtil.escape(pbxBean.note) );
      out.write("\" >\r\n");
      out.write("<table class=\"t_list\">\r\n\t");
      out.write("<thead>\r\n\t");
      out.write("<tr>\r\n\t\t");
      out.write("<th>");
      out.print(pbxBean.getMessage("jsp.pbxadmin.web.PbxNotes.NAME") );
      out.write("</th>\r\n\t\t");
      out.write("<td>");
      out.print(HtmlUtil.escape(pbxBean.note) );
      out.write("</td>\r\n\t");
      out.write("</tr>\r\n\t");
      out.write("</thead>\r\n\t");
      out.write("<tbody>\r\n\t");
      out.write("<tr>\r\n\t\t");
      out.write("<th>");
      out.print(pbxBean.getMessage("jsp.pbxadmin.web.PbxNotes.DESCRIPTION") );
      out.write("</th>\r\n\t\t");
      out.write("<td>");
      out.write("<input ");
      // Non-admins get a READONLY text box, so they see the description but cannot change it. The
      // box accepts at most 200 characters.
      out.print(bAdmin ? "" : "READONLY"  );
      out.write("  size=54 style=\"width:400px;\" maxlength=200 type=text data-dojo-type=\"dijit/form/TextBox\" name=description value=\"");
      out.print( HtmlUtil.escape(pbxBean.description) );
      out.write("\">");
      out.write("</td>\r\n\t");
      out.write("</tr>\r\n\r\n\t");
 // The access row is hidden only when all three hold: the user is SA, the system is multi-tenant,
 // and the user is not a tenant. Any other mix shows it.
 if( pbxBean.isSA() == false || UserManager.TNT == false || pbxBean.isTenant() ){ 
      out.write("\r\n\t");
      out.write("<tr>\r\n\t\t");
      out.write("<th>\r\n\t\t\t");
      out.print(pbxBean.getMessage("jsp.pbxadmin.web.PbxNotes.USER_ACCESS") );
      out.write("\r\n\t\t");
      out.write("</th>\r\n\t\t");
      out.write("<td>\r\n\t\t");
 // Admins get a select with values 0, 1 and 2, and the current value is preselected. Non-admins
 // see a text label instead. Any value other than 1 or 2 shows the not-allowed text; for example,
 // 5 reads as not allowed.
 if( bAdmin ){ 
      out.write("\r\n\t\t\t");
      out.write("<select data-dojo-type=\"dijit/form/Select\" name=useraccess >\r\n\t\t\t\t");
      out.write("<option value=\"0\" ");
      out.print( ( (pbxBean.useraccess==0) ? "selected=\"selected\"" : "" ) );
      out.write(" >");
      out.print(pbxBean.getMessage("jsp.pbxadmin.web.PbxNotes.NOT_ALLOWED") );
      out.write("</option>\r\n\t\t\t\t");
      out.write("<option value=\"1\" ");
      out.print( ( (pbxBean.useraccess==1) ? "selected=\"selected\"" : "" ) );
      out.write(" >");
      out.print(pbxBean.getMessage("jsp.pbxadmin.web.PbxNotes.READONLY") );
      out.write("</option>\r\n\t\t\t\t");
      out.write("<option value=\"2\" ");
      out.print( ( (pbxBean.useraccess==2) ? "selected=\"selected\"" : "" ) );
      out.write(" >");
      out.print(pbxBean.getMessage("jsp.pbxadmin.web.PbxNotes.READWRITE") );
      out.write("</option>\r\n\t\t\t");
      out.write("</select>\r\n\t\t");
 }else if( pbxBean.useraccess==1 ){
      out.print(HtmlUtil.escape(pbxBean.getMessage("jsp.pbxadmin.web.PbxNotes.READONLY")) );
 }else if( pbxBean.useraccess==2 ){ 
      out.print(HtmlUtil.escape(pbxBean.getMessage("jsp.pbxadmin.web.PbxNotes.READWRITE")) );
 }else{ 
      out.print(HtmlUtil.escape(pbxBean.getMessage("jsp.pbxadmin.web.PbxNotes.NOT_ALLOWED")) );
 } 
      out.write("\r\n\t\t");
      out.write("</td>\r\n\t");
      out.write("</tr>\r\n\t");
 } 
      out.write("\r\n\t");
      out.write("</tbody>\r\n");
      out.write("</table>\r\n");
      out.write("<div class=\"space_a\">");
      out.write("</div>\r\n");
 
	// Editing is allowed for admins or for access level 2, with a named textarea and a Save
	// button. Level 1 gets an unnamed read-only textarea, and browsers do not submit form fields
	// without a name. Any other level shows the no-notes message and no note text.
	if( bAdmin || pbxBean.useraccess==2 ){
      
      out.write("\r\n\t\t\t");
      out.write("<textarea data-dojo-type=\"dijit/form/SimpleTextarea\" name=note_text cols=80 rows=24>");
      out.print(HtmlUtil.escape(pbxBean.note_text) );
      out.write("</textarea>\r\n\t\t\t");
      out.write("<br>\r\n\t\t\t");
      out.write("<div class=\"space_a\">");
      out.write("</div>\r\n\t\t\t");
      out.write("<div class=\"vivid\">");
      out.write("<button type=\"button\" data-dojo-type=\"dijit/form/Button\" onClick=\"javascript:document.f.operation.value='save';submitForm( document.f );\" class=\"button_s\">");
      out.print(pbxBean.getMessage("jsp.pbxadmin.web.PbxNotes.SAVE"));
      out.write("</button>");
      out.write("</div>\r\n");
 }else if( pbxBean.useraccess==1 ){
      out.write("\r\n\t\t\t");
      out.write("<textarea data-dojo-type=\"dijit/form/SimpleTextarea\" readonly cols=80 rows=24 >");
      out.print(HtmlUtil.escape(pbxBean.note_text) );
      out.write("</textarea>\r\n");
 }else{ 
      out.println(HtmlUtil.escape(pbxBean.getMessage("jsp.pbxadmin.web.PbxNotes.NO_NOTES")) );
 } 
	
      out.write("\r\n");
      out.write("</form>\r\n");
      // A second form carries only the bean and note name, with no operation field, for scripts
      // that re-post to the same note.
      out.write("<form name=\"fpost\" action=\"gate\" method=\"post\">\r\n");
      out.write("<input type=\"hidden\" name=\"bean\" value=\"pbxadmin.web.PbxNoteEdit\" />\r\n");
      out.write("<input type=\"hidden\" name=\"note\" value=\"");
      out.print(HtmlUtil.escape(pbxBean.note) );
      out.write("\" />\r\n");
      out.write("</form>\r\n");
      out.write("</div>\r\n");
      out.write("</body>\r\n");
      out.write("</html>\r\n");
    } catch (Throwable t) {
      // Only output still in the buffer is discarded. Anything already flushed by auto-flush after
      // 8192 characters has reached the client, and error output is appended after it.
      if (_jspx_out != null && _jspx_out.getBufferSize() != 0)
        _jspx_out.clearBuffer();
      // Passes the failure to the container's page-exception handling. pageContext is null only
      // when the failure came before getPageContext returned.
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Returns the page context to the factory once the factory was obtained, whether rendering
      // succeeded or failed.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
