/*
 * Renders the administration page that shows PBX or media-server status, wrapped in the shared
 * admin head, side menu and tab menu. _jspService writes one HTML document from top to bottom.
 * First comes a head with the Dojo bootstrap and a script that fills a JavaScript variables map
 * from PbxBean. Then scripts push side-menu categories into _SIDEMENU_CATEGORIES according to the
 * admin, SA, tenant and multi-tenant checks, and a tab list goes to the parent frame. Last come
 * the status tables, filled from the PbxServerStatus bean. Values pass between these steps through
 * locals and request attributes such as _jsp_pbx_menu and _jsp_sip_menu, each set just before the
 * code that reads it. On the client the body stays hidden until Dojo has parsed the page and every
 * callback registered through addOnBeforeDisplay has finished.
 */
package org.apache.jsp;

import com.galvetix.admintool.skin.SkinInfo;
import com.galvetix.admintool.system.SystemInfoHtmlUtil;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.web.PbxServerStatus;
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

public class PbxServerStatus_jsp extends HttpJspBase {


  /**
   * Holds the seven page paths listed in the static initializer below. It is filled once when the
   * class loads, and nothing in this class modifies it afterwards.
   */
  private static Vector _jspx_includes;

  static {
    // The initial capacity of 7 matches the seven add calls that follow, so the Vector is filled
    // without growing.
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
   * Returns the static Vector itself rather than a copy, so every caller shares one list; anything
   * a caller added or removed would be seen by every later call.
   */
  public List getIncludes() {
    return _jspx_includes;
  }

  // escapes a value for a single-quoted JavaScript string literal
  private static String escapeJsSq(String s) {
    // Used only for cuser, which is spliced inside single quotes in the webphone script. A null
    // argument returns the four letters null instead of throwing, so a missing user yields that
    // text inside the quoted query.
    if (s == null) {
      return "null";
    }
    // Backslashes are doubled first, so the backslashes added by the later replacements are not
    // doubled again. Replacing < with \x3c keeps a value containing "</script>" from ending the
    // surrounding script element. CR and LF become \r and \n because a raw line break inside a
    // quoted JavaScript string is a syntax error. Example: a'b<c becomes a\'b\x3cc.
    return s.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c")
        .replace("\r", "\\r").replace("\n", "\\n");
  }

  /**
   * Writes the whole response in a single pass and returns nothing. Any exception thrown below
   * skips the rest of the document and lands in the catch block at the end, which hands it to the
   * page context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    JspWriter out = null;
    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      // The content type and charset are set before getPageContext obtains the writer; the servlet
      // API ignores a charset given after the writer has been taken.
      response.setContentType("text/html;charset=UTF8");
      // Requests a session (true), an 8192-character buffer and autoflush. Once more than a
      // buffer's worth has been written, the earlier output has already reached the client, and
      // the catch block can no longer discard it.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      // out is the buffered writer used by every write and print that follows, including the
      // status-table helpers near the end.
      out = pageContext.getOut();

out.write("<!DOCTYPE html>\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
// The request's bean is fetched and cast to PbxServerStatus; any other bean type makes the cast
// throw ClassCastException, which ends in the catch block. The bean supplies the cookie value, the
// heading, the message and the status tables at the end.
PbxServerStatus serverStatusBean = (PbxServerStatus)Bean.getBean(request, response);
// isServiceActive is a static call, read once here and used only at the end to choose between the
// full status tables and the single INACTIVE row.
boolean serviceActive = PbxServerStatus.isServiceActive();
out.write("\r\n\r\n");
out.write("    ");
out.write("\r\n        ");
out.write("\r\n        ");
out.write("\r\n        ");
out.write("\r\n\t\t");
// The request bean again, this time as PbxAdminBase for the head section. The title, cookie
// suffix, window name, user, bean name and process tenant below all come from it.
PbxAdminBase adminBase = (PbxAdminBase)Bean.getBean(request, response);
out.write("\r\n        ");
out.write("<html>\r\n        ");
out.write("<head>\r\n        ");
out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n        ");
out.write("<meta http-equiv=\"pragma\" content=\"no-cache\" />\r\n        ");
out.write("<meta http-equiv=\"Cache-Control\" content=\"no-store,no-cache\" />\r\n        ");
out.write("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\" />\r\n        ");
out.write("<title>");
// The title text is one of two PbxAdminBase constants chosen by showCopyRight(), followed by the
// fixed suffix written next.
out.print( (adminBase.showCopyRight())? PbxAdminBase.PN: PbxAdminBase.PSN );
out.write(" Administration tool");
out.write("</title>\r\n        ");
out.write("<link rel=\"shortcut icon\" href=\"common/images/pbx/favicon.ico");
// rev_param is appended directly after each static asset path, here and for both stylesheets, so
// the icon and stylesheet URLs carry the same suffix.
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
// The body starts hidden by this rule. The client script sets document.body.style.display to block
// only after widget parsing and all before-display callbacks finish. Without the rule the page
// would show before Dojo has turned its markup into widgets.
out.write("<style type=\"text/css\">\r\n\t\t\tbody.galvetix {\r\n\t\t\t\tdisplay:none;\r\n\t\t\t}\r\n\t\t");
out.write("</style>\r\n\t\t");
out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n\t\t");
out.write("<!--\r\n\t\t\tCACHE_BUST = ");
// A null cache-bust value becomes the JavaScript literal false, and any other value becomes a
// single-quoted string. dojoConfig.cacheBust and variables.cacheBust both read CACHE_BUST, so they
// always agree.
out.print( PbxAdminBase.getCacheBust() == null ? "false" : "'"+ HtmlUtil.escapeDq( PbxAdminBase.getCacheBust() )+ "'" );
out.write(";\r\n\t\t\tdojoConfig = {\r\n\t\t\t\tbaseUrl:\"common/js/\",\r\n\t            async: true, \r\n\t            isDebug: false,         \r\n\t            parseOnLoad: false,\r\n\t            tlmSiblingOfDojo:false,\r\n           \t\tcacheBust: CACHE_BUST,\r\n\t            packages:[\r\n\t\t            { name: \"dojo\", location: \"dojo/dojo\" },\r\n\t\t            { name: \"dijit\", location: \"dojo/dijit\" },\r\n\t\t            { name: \"dojox\", location: \"dojo/dojox\" },\r\n\t\t            { name: \"util\", location: \"dojo/util\" },\r\n\t\t            { name: \"galvetix\", location: \"dojo/galvetix\" }\r\n\t\t        ]\r\n            };\r\n\t\t\tvar _cookie_suffix = \"");
// _cookie_suffix is appended to every cookie name in setSaOpenPage and its three siblings, so
// pages with different suffixes keep separate last-opened-page cookies.
out.print( adminBase.getCookieSuffix() );
out.write("\";\t\t\t\r\n        //-->\r\n\t    ");
out.write("</script>\r\n\t\t");
// The loader script is written after the dojoConfig block because Dojo reads the global dojoConfig
// when dojo.js starts; dojoExt() supplies the part of the file name between dojo/dojo and .js.
out.write("<script src='common/js/dojo/dojo/dojo");
out.print( PbxAdminBase.dojoExt() );
out.write(".js'>");
out.write("</script>\t\r\n        ");
out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
// _CONTENT_PAGE stays null until _onReadyTop runs, and helpers such as go, submitForm and
// toGateUrl all forward to it, so they only work after the page is ready. addOnBeforeDisplay only
// queues functions; they run later inside _onReadyTop.
out.write("<!--\r\n\t\trequire(\r\n\t\t\t[\"dijit/form/_FormWidget\"],\r\n\t\t\tfunction( _FormWidget ){\r\n\t\t           \t\t_FormWidget.prototype.scrollOnFocus = false;\r\n\t\t\t}\r\n\t\t);\r\n\t\r\n\t\t_CONTENT_PAGE = null;\r\n\t\t_SIDEMENU_CATEGORIES = [];\r\n\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS = [];\r\n\t\tfunction addOnBeforeDisplay( func ){\r\n\t\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.push(func);\r\n\t\t}\r\n\r\n\t\tfunction _onReadyTop(PbxContentPage, DojoDeferred ){\r\n\t\t\tvar _wn;\r\n\t\t\t");
// A missing window-name parameter becomes the JavaScript null; otherwise the value is escaped for
// a double-quoted string and assigned to _wn, which reaches PbxContentPage through variables.
String _wname = adminBase.getWindowNameParam(); 		if( _wname == null){ 			
out.write("\r\n\t\t\t\t_wn = null;\r\n\t\t\t");
 }else{ 			
out.write("\r\n\t\t\t\t_wn = \"");
out.print( HtmlUtil.escapeDq( _wname ) );
out.write("\";\r\n\t\t\t");
}
out.write("\r\n\t\t\t");
String user = adminBase.getUser(); 
out.write("\r\n\t\t\tvar user = ");
// Same null-or-quoted pattern as _wn: a null user yields the literal null, which script code can
// test, rather than the string "null".
out.print( user == null ? "null" : "\"" + HtmlUtil.escapeDq(user) + "\"" );
out.write(";\r\n\r\n\t\t\t");
adminBase.getProcessTenant(); 
out.write("\r\n\r\n\t\t\tvar messages = {};\r\n\t\t\tvar variables = {\r\n\t\t\t\twindow__ : window,\r\n\t\t\t\t_wn : _wn,\r\n\t\t\t\tbeanname : \"");
out.print( HtmlUtil.escapeDq( adminBase.getBeanName() ) );
out.write("\",\r\n\t\t\t\tuser : user,\r\n\t\t\t\tcategories: _SIDEMENU_CATEGORIES,\r\n\t\t\t\tcacheBust : CACHE_BUST,\r\n\t\t\t\tmessages : messages,\r\n\t\t\t\tisGalvetix : ");
out.print( UserManager.isGalvetix(PbxAdminBase.OCD) ); 
out.write(",\r\n\t\t\t\tWST : ");
// WST follows the same pattern. Because the value is the last entry of the object literal, no
// comma follows it.
out.print( PbxAdminBase.WST == null ? "null" : "\"" + HtmlUtil.escapeDq( PbxAdminBase.WST ) + "\"" ); 
out.write("\r\n\t\t\t};\r\n\t\t\t");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
// The request bean once more, untyped, so the PBX variables section works whether the page runs
// under a PBX bean or a SIP admin bean.
Bean bean =  Bean.getBean(request, response);
PbxBean pbxBean = null;
// Resolution order: a PbxBean is used directly. A SipAdminBase contributes the static
// SipAdminBase.pbxBean only when the static flag bPbx is set. Any other bean leaves pbxBean null.
if( bean instanceof PbxBean){
	pbxBean = (PbxBean)bean;
}else if( bean instanceof SipAdminBase ){
	SipAdminBase sab = (SipAdminBase)bean;
	if( SipAdminBase.bPbx ){
		pbxBean = SipAdminBase.pbxBean;
	}
}
// When no PbxBean was found, this whole block is skipped. variables then lacks isMultiTenant, the
// license keys and logopath, and messages lacks every entry, so client code must cope with their
// absence.
if( null != pbxBean ){
out.write("\r\n\r\n");
// The process tenant and session user are looked up once, with the bean passed in, and emitted
// below with the null-or-quoted pattern.
String pbxProcessTenant = pbxBean.getPbxProcessTenant( bean );
String sessionUser = pbxBean.getSessionUser( bean );
out.write("\r\nvariables[\"isMultiTenant\"] = ");
out.print( pbxBean.isMT() );
out.write(";\r\nvariables[\"isTenantAdmin\"] = ");
out.print( pbxBean.isTenantAdmin( bean) );
out.write(";\r\nvariables[\"isTenant\"] = ");
out.print( pbxBean.isTenant( bean) );
out.write(";\r\nvariables[\"isPbxSA\"] = ");
out.print( pbxBean.isSA( bean) );
out.write(";\r\nvariables[\"processTenant\"] = ");
out.print( pbxProcessTenant == null ? "null" : "\"" + HtmlUtil.escapeDq( pbxProcessTenant ) + "\"" );
out.write(";\r\nvariables[\"sessionUser\"] = ");
out.print( sessionUser == null ? "null" : "\"" + HtmlUtil.escapeDq( sessionUser ) + "\"" );
out.write(";\r\n\r\n");
out.write("\r\n\r\n");
out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOADING\"] = \"");
// Each message text comes from pbxBean.getMessage for the current bean and is escaped for a
// double-quoted string. The key printed beside it is the same property key that was looked up.
out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.LOADING",bean) ) );
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.SELECT\"] = \"");
out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.SELECT",bean) ) );
out.write("\";\r\n");
out.write("\r\n\r\n");
// The license and product values are gathered into locals here and printed further down as
// variables entries keyed by the getter's name, e.g. variables["UserManager.getMaxUsers()"].
// Numbers and booleans print bare, while strings go through the null-or-quoted pattern.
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
boolean userManagerhasExpireDate = pbxBean.hasUserManagerExpireDate();
long userManagerDaysLeft = pbxBean.getUserManagerDaysLeft();
String pbxAdminBasePN = pbxBean.getPbxAdminBasePN(); 
String pbxAdminBaseVER = pbxBean.getPbxAdminBaseVER(); 

boolean userManagerARS_TYPE_B = pbxBean.getUserManagerARS_TYPE_B(); 
boolean userManagerARS_TYPE_C = pbxBean.getUserManagerARS_TYPE_C(); 
boolean userManagerARS_TYPE_D = pbxBean.getUserManagerARS_TYPE_D(); 
boolean userManagerJSCRIPT = pbxBean.isUserManagerJSCRIPT(); 
String pbxAdminBaseCRT = pbxBean.getPbxAdminBaseCRT(); 
String userManagerModelName = pbxBean.getUserManagerModelName(); 
boolean showCopyRight = pbxBean.showCopyRight(bean);
boolean showWiki = pbxBean.showWiki(bean);
String pbxAdminBaseWST = pbxBean.getPbxAdminBaseWST(); 
boolean userManagerWEBRTC = pbxBean.getUserManagerWEBRTC();


// The skin is read from the session key ^^^SKIN. A missing entry gives null, which sends the logo
// lookup below to the user's logo.path property.
SkinInfo _skin = (SkinInfo)bean.getSessionValue("^^^SKIN");
String logoPath = null; 
// A logo path is resolved only for the isGalvetix case, and then only for non-SA users or when the
// option code contains "H1". A skin stored in the session takes precedence over the user's
// logo.path property. In every other case logopath is emitted as null.
if( pbxBean.isGalvetix(bean) && (false == pbxBean.isSA(bean) || 0 <= pbxBean.getOptionCode().indexOf("H1")) ){
	logoPath = (_skin == null) ?
			pbxBean.getCurrentUserConfigProp().getProperty("logo.path") : _skin.logo_path;
}
out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS\"] = \"");
out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS", bean) ) );
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE\"] = \"");
out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE", bean) ) );
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI\"] = \"");
out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI", bean) ) );
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX\"] = \"");
out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX", bean) ) );
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX\"] = \"");
out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX", bean) ) );
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOGOUT\"] = \"");
out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.LOGOUT", bean) ) );
out.write("\";\r\n\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.CLOSE\"] = \"");
out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.CLOSE", bean) ) );
out.write("\";\t\t\t\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.BUY\"] = \"");
out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.BUY", bean) ) );
out.write("\";\t\t\t\r\nvariables[\"PbxAdminBase.PN\"] = ");
out.print( pbxAdminBasePN == null ? "null" : "\"" + HtmlUtil.escapeDq( pbxAdminBasePN ) + "\"" );
out.write(";\r\nvariables[\"UserManager.getPID()\"] = ");
out.print( userManagerPID == null ? "null" : "\"" + HtmlUtil.escapeDq( userManagerPID ) + "\"" );
out.write(";\r\nvariables[\"UserManager.isEvalVersion()\"] = ");
out.print( userManagerEvalVersion );
out.write(";\r\nvariables[\"PbxAdminBase.VER\"] = ");
out.print( pbxAdminBaseVER == null ? "null" : "\"" + HtmlUtil.escapeDq( pbxAdminBaseVER ) + "\"" );
out.write(";\r\nvariables[\"UserManager.isTempLicense()\"] = ");
out.print( userManagerTempLicense );
out.write(";\r\nvariables[\"UserManager.isUnbound()\"] = ");
out.print( userManagerUnbound );
out.write(";\r\nvariables[\"UserManager.getMaxConcurrentUsers()\"] = ");
out.print( userManagerMaxConcurrentUsers == null ? "null" : "\"" + HtmlUtil.escapeDq( userManagerMaxConcurrentUsers ) + "\"" );
out.write(";\r\nvariables[\"UserManager.getMaxUsers()\"] = ");
// ints print as plain JavaScript numbers; a limit of 50 produces
// variables["UserManager.getMaxUsers()"] = 50; with no quotes.
out.print( userManagerMaxUsers );
out.write(";\r\nvariables[\"UserManager.getG729Limit()\"] = ");
out.print( userManagerG729Limit );
out.write(";\r\nvariables[\"UserManager.getMaxPbxAgents()\"] = ");
out.print( userManagerMaxPbxAgents );
out.write(";\r\nvariables[\"UserManager.isSaxa()\"] = ");
out.print( userManagerSaxa );
out.write(";\r\nvariables[\"UserManager.isEnabledMultiline()\"] = ");
out.print( userManagerEnabledMultiline );
out.write(";\r\nvariables[\"UserManager.ARS_TYPE_B\"] = ");
out.print( userManagerARS_TYPE_B );
out.write(";\r\nvariables[\"UserManager.ARS_TYPE_C\"] = ");
out.print( userManagerARS_TYPE_C );
out.write(";\r\nvariables[\"UserManager.ARS_TYPE_D\"] = ");
out.print( userManagerARS_TYPE_D );
out.write(";\r\nvariables[\"UserManager.isPALEnabled()\"] = ");
out.print( userManagerPALEnabled );
out.write(";\r\nvariables[\"UserManager.JSCRIPT\"] = ");
out.print( userManagerJSCRIPT );
out.write(";\r\nvariables[\"UserManager.hasExpireDate()\"] = ");
out.print( userManagerhasExpireDate );
out.write(";\r\nvariables[\"UserManager.getDaysLeft()\"] = ");
out.print( userManagerDaysLeft );
out.write(";\r\nvariables[\"UserManager.WEBRTC\"] = ");
out.print( userManagerWEBRTC );
out.write(";\r\nvariables[\"SipAdminBase.isPnEnabled()\"] = ");
// These four SipAdminBase switches are static calls printed directly, so they hold for the whole
// server and not for one user.
out.print( SipAdminBase.isPnEnabled() );
out.write(";\r\nvariables[\"SipAdminBase.isOfEnabled()\"] = ");
out.print( SipAdminBase.isOfEnabled() );
out.write(";\r\nvariables[\"SipAdminBase.isSecurityEdition()\"] = ");
out.print( SipAdminBase.isSecurityEdition() );
out.write(";\r\nvariables[\"SipAdminBase.isAdvanced()\"] = ");
out.print( SipAdminBase.isAdvanced() );
out.write(";\r\nvariables[\"PbxAdminBase.CRT\"] = ");
out.print( pbxAdminBaseCRT == null ? "null" : "\"" + HtmlUtil.escapeDq( pbxAdminBaseCRT ) + "\"" );
out.write(";\r\nvariables[\"PbxAdminBase.getUserManagerModelName()\"] = ");
out.print( userManagerModelName == null ? "null" : "\"" + HtmlUtil.escapeDq( userManagerModelName ) + "\"" );
out.write(";\r\nvariables[\"showCopyRight()\"] = ");
out.print( showCopyRight );
out.write(";\r\nvariables[\"showWiki()\"] = ");
out.print( showWiki );
out.write(";\r\nvariables[\"PbxAdminBase.WST\"] = ");
out.print( pbxAdminBaseWST == null ? "null" : "\"" + HtmlUtil.escapeDq( pbxAdminBaseWST ) + "\"" );
out.write(";\r\nvariables[\"logopath\"] =  ");
out.print( logoPath == null ? "null" : "\"" + HtmlUtil.escapeDq( logoPath ) + "\"" );
// show_statusbar is written as a fixed false. The expression after it is inside a JavaScript line
// comment and is never evaluated.
out.write(";\r\nvariables[\"show_statusbar\"] = false;// variables[\"isPbxSA\"] || variables[\"isTenantAdmin\"];\r\n");
out.write("\r\n");
}
out.write("\r\n\r\n\t\t\t");
// The processing tenant and user are added only when non-null. _prtenant and _pruser are then
// missing from variables rather than set to null.
String prtenant = adminBase.getProcessTenant();
if( prtenant != null ){ 			
out.write("\r\n\t\t\tvariables._prtenant = \"");
out.print( HtmlUtil.escapeDq( prtenant ) );
out.write("\";\r\n\t\t\t");
}
out.write("\r\n\t\t\t");
String pruser = adminBase.getProcessUser();
if( pruser != null ){ 			
out.write("\r\n\t\t\tvariables._pruser = \"");
out.print( HtmlUtil.escapeDq( pruser ) );
out.write("\";\r\n\t\t\t");
}
// PbxContentPage receives the filled variables map. The queued before-display callbacks run next,
// each receiving the DojoDeferred constructor, and only truthy return values are kept as deferreds
// to wait on.
out.write("\r\n\t\t\t\r\n\t\t\t_CONTENT_PAGE = new PbxContentPage(variables);\r\n\r\n\t\t\tvar funclen = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.length;\r\n\t\t\tvar deferreds = [];\r\n\t\t\tfor( var i = 0; i ");
// remain counts down once per resolved deferred. With two deferreds, remain starts at 2, the first
// resolution leaves 1, and only the second calls _showDocumentBody. With no deferreds the body is
// shown at once.
out.write("< funclen; i++ ){\r\n\t\t\t\tvar deferred = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS[i](DojoDeferred);\r\n\t\t\t\tif( deferred ){\r\n\t\t\t\t\tdeferreds.push( deferred );\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\tvar deferredCount = deferreds.length;\r\n\r\n\t\t\tif( deferredCount == 0 ){\r\n\t\t\t\t_showDocumentBody();\r\n\t\t\t}\r\n\t\t\telse{\r\n\t\t\t\tvar remain = deferredCount;\r\n\t\t\t\tfor( var i = 0; i ");
// With PARSE_ON_LOAD true the declarative widgets are parsed first and _onReadyTop is chained with
// always(), so it runs whether parsing succeeded or failed. Setting it to anything else skips
// parsing.
out.write("< deferredCount; i++ ){\r\n\t\t\t\t\tdeferreds[i].then(\r\n\t\t\t\t\t\tfunction( _ ){\r\n\t\t\t\t\t\t\tremain--;\r\n\t\t\t\t\t\t\tif( remain === 0 ){\r\n\t\t\t\t\t\t\t\t_showDocumentBody();\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t}\r\n\r\n\r\n\t\t}\r\n\r\n\r\n\t\tfunction _showDocumentBody(){\r\n\t\t\trequire( [\"dojo/ready\"],\r\n\t\t\t\tfunction( Ready ){\r\n\t\t\t\t\tReady(\r\n\t\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\t\t_CONTENT_PAGE.onShowDocumentBody();\r\n\t\t\t\t\t\t\tdocument.body.style.display =\"block\";\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t}\r\n\r\n\r\n\t\tPARSE_ON_LOAD =true;\r\n\t\tDOJO_COOKIE = null;\r\n        require( [\"dojo/Deferred\",\"dojo/cookie\", \"dojo/parser\",\"dojo/ready\", \"PbxAdmin/PbxContentPage\", \"dojo/domReady!\",\"dijit/form/Form\", \"dijit/form/TextBox\", \"dijit/form/CheckBox\",\"dijit/form/Select\",\"dijit/form/MultiSelect\", \"dijit/form/SimpleTextarea\",\"dijit/form/RadioButton\"],\r\n\t\t\tfunction( DojoDeferred, DojoCookie, Parser, Ready,  PbxContentPage, domReady ){\r\n\t\t\t\tDOJO_COOKIE = DojoCookie;\r\n\r\n\t\t\t\tReady(\r\n\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\tif( PARSE_ON_LOAD === true ){\r\n\t\t\t\t\t\t\tParser.parse().always( function(){ _onReadyTop(PbxContentPage, DojoDeferred); } );\r\n");
// go_u builds bean=...&etype=user&user=... and opens it in the same window; the webphone fallback
// uses it. trim strips only space characters from both ends, not tabs or line breaks.
out.write("\t\t\t\t\t\t}\r\n\t\t\t\t\t\telse{\r\n\t\t\t\t\t\t\t_onReadyTop(PbxContentPage, DojoDeferred );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t\t\t);\r\n\r\n\r\n\r\n\t\t\t}\r\n        );\r\n\t\t\r\n\t\t\r\n\r\n        function go( s, openTarget  ){\r\n\t\t\t\t_CONTENT_PAGE.go( s, openTarget );\r\n        }\r\n\t\t\r\n        function go_u( s, user ){\r\n\t\t\tvar url = \"bean=\" + s  + \"&etype=user&user=\" + user;\r\n\t\t\t_CONTENT_PAGE.go( url, \"_self\");\r\n        }\r\n\r\n\t\tfunction submitForm(f){\r\n\t\t\t_CONTENT_PAGE.submitForm(f);\r\n\t\t}\r\n\t\t\r\n\t\tfunction windowOpen( url, name, features ){\r\n\t\t\t_CONTENT_PAGE.windowOpen( url, name, features );\r\n\t\t}\r\n\r\n\t\tfunction toGateUrl( queryOrGateUrl ){\r\n\t\t\treturn _CONTENT_PAGE.toGateUrl( queryOrGateUrl );\r\n\t\t}\r\n\r\n\t\tfunction addCommonParamsToString( s ){\r\n\t\t\treturn _CONTENT_PAGE.addCommonParamsToString( s );\r\n\t\t}\r\n\t\t\r\n\t\tfunction setCommonParamsToMap( oMap ){\r\n\t\t\t_CONTENT_PAGE.setCommonParamsToMap( oMap );\r\n\t\t}\r\n\r\n\r\n\tfunction trim(s) {\r\n\t\t\twhile (s.substring(0,1) == ' ') {\r\n\t\t\t\ts = s.substring(1,s.length);\r\n\t\t\t}\r\n\t\t\twhile (s.substring(s.length-1,s.length) == ' ') {\r\n\t\t\t\ts = s.substring(0,s.length-1);\r\n");
// Each set...OpenPage function stores a bean name in a 90-day cookie whose name is the role prefix
// plus _cookie_suffix. DOJO_COOKIE is assigned only inside a require callback, so these functions
// work only after that callback has run.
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
// The request bean yet again, as PbxAdminBase for the side menu. bean_name from getMenu(1) is the
// key every menu item compares against to mark itself selected.
PbxAdminBase pbxAdmin = (PbxAdminBase)Bean.getBean(request, response);

String bean_name = pbxAdmin.getMenu( 1 );
pbxAdmin.getMenu( 2 );

String cuser;
// A null cuser sends the side menu down the tenant-or-empty path below instead of building the
// user menu.
cuser = pbxAdmin.getUser();

String menu_tenant = pbxAdmin.getProcessTenant();


out.write("\r\n");
out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
// webphone asks the gate over XHR whether this user may use the web phone. A text reply of "true"
// opens the popup window. Any other reply, or a failed request, opens the web phone settings page
// for the same user instead. The WebRTC test only alerts and does not stop the request.
out.write("<!--    \r\n\r\n\tfunction webphone(){\r\n\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n\t        // WebRTC enabled\r\n\t    }else{\r\n\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n\t    }\t\r\n\t\trequire(\r\n\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\t\tfunction( Registry, XHR ){\r\n\t\t\t\t\tvar query = 'bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=");
out.print(escapeJsSq(cuser));
out.write("';\r\n\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n\t\t\t\t\t).then(\r\n\t\t\t\t\t\tfunction( ret ){\r\n\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n\t\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
out.print(escapeJsSq(cuser));
out.write("' );\t\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t,\r\n\t\t\t\t\t\tfunction(err){\r\n\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
out.print(escapeJsSq(cuser));
out.write("' );\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t);\r\n\t}\r\n\r\n\r\n\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n\t\tif( !menuId ){\r\n\t\t\tmenuId = link;\r\n\t\t}\r\n\t\tvar item ={\r\n\t\t\tmenu_id : menuId,\r\n\t\t\tcontent : content,\r\n\t\t\tlink : link,\r\n\t\t\tselected : selected\r\n\t\t};\r\n\t\tar.push( item );\r\n\t}\r\n\t\r\n\t\t\r\n\t");

	// sp holds the PBX properties whose usermenu.* and menu.* keys switch individual entries on or
	// off for non-administrators.
	Properties sp = PbxAdminBase.getPbxProperties();
	if( cuser != null ){

out.write("\r\n\t\t var itemsUser = [];\r\n\t\t");

		if ( pbxAdmin.hasUserMenu() ){
			// User and tenant are URL-encoded before they enter the query. User u1 with tenant t1
			// gives "&user=u1&_prtenant=t1", and with no tenant the result is just "&user=u1".
			// That string is then escaped for the double-quoted JS variable t_tenantUserQuery.
			String encodedUser = NetUtil.encodeURLParam(cuser,"UTF-8");
			String tenant_query = null;
			if( menu_tenant == null ){
				tenant_query = "";
			}else{
				String encoded_menu_tenant = NetUtil.encodeURLParam(menu_tenant,"UTF-8");
				tenant_query = "&_prtenant=" + encoded_menu_tenant;
			}
			String tenant_user_query = "&user="+ encodedUser +  tenant_query;
			
out.write("\r\n\t\t\t\tvar t_tenantUserQuery = \"");
out.print( HtmlUtil.escapeDq(tenant_user_query) );
out.write("\";\r\n\t\t\t\t");

				// Each entry follows the same rule. Administrators always see it. Others see it
				// when the property is "0" or missing, since "0" is the default passed to
				// getProperty. Setting usermenu.user to 1 therefore hides this entry from
				// non-administrators only.
				if( pbxAdmin.bAdmin || "0".equals( sp.getProperty( "usermenu.user", "0" ) ) ){
				
out.write("\r\n\t\t      \t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
out.print( HtmlUtil.escapeDq( pbxAdmin.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_USER") ) );
out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
// The last argument marks the entry as selected when bean_name names this page; it prints as the
// bare JavaScript true or false.
out.print( "pbx_user_info".equals(bean_name) );
out.write(");\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 if( pbxAdmin.bAdmin || "0".equals( sp.getProperty( "usermenu.phones", "0" ) ) ){ 
out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
out.print( HtmlUtil.escapeDq( pbxAdmin.getMessage("jsp.pbxadmin.web.PbxPhones.TITLE") ) );
out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
out.print( "pbx_user_phone".equals(bean_name) );
out.write(");\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 if( pbxAdmin.bAdmin || "0".equals( sp.getProperty( "usermenu.inbound", "0" ) ) ){ 
out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
out.print( HtmlUtil.escapeDq( pbxAdmin.getMessage("jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND") ) );
out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
out.print( "pbx_user_inbound".equals(bean_name) );
out.write(");\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 if( pbxAdmin.bAdmin || "0".equals( sp.getProperty( "usermenu.voicemail", "0" ) ) ){ 
out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
out.print( HtmlUtil.escapeDq( pbxAdmin.getMessage("jsp.pbxadmin.web.PbxMessages.TITLE") ) );
out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
out.print( "pbx_user_voicemail".equals(bean_name) );
out.write(");\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 // Call status is offered only to non-administrators; inside this block the bAdmin test is false,
 // so the entry then depends only on usermenu.callstatus.
 if( !pbxAdmin.bAdmin ){ 
out.write("\r\n\t\t\t\t\t");
 if( pbxAdmin.bAdmin || "0".equals( sp.getProperty( "usermenu.callstatus", "0" ) ) ){ 
out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
out.print( HtmlUtil.escapeDq( pbxAdmin.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE") ) );
out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
out.print( "pbx_user_callstatus".equals(bean_name) );
out.write(");\r\n\t\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 if( pbxAdmin.bAdmin || "0".equals( sp.getProperty( "usermenu.logs", "0" ) ) ){ 
out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
out.print( HtmlUtil.escapeDq( pbxAdmin.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") ) );
out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
out.print( "pbx_user_log".equals(bean_name) );
out.write(");\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 if( !pbxAdmin.bAdmin ){ 
out.write("\r\n\t\t\t\t\t");
 // Notes need both switches. usermenu.notes and menu.notes must each be "0" or missing, so turning
 // off either one hides the entry, and the surrounding test limits it to non-administrators.
 if( pbxAdmin.bAdmin || ( "0".equals( sp.getProperty( "usermenu.notes", "0" ) ) && "0".equals( sp.getProperty( "menu.notes", "0" ) ) ) ){ 
out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
out.print( HtmlUtil.escapeDq( pbxAdmin.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE") ) );
out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
out.print( "pbx_note".equals(bean_name) );
out.write(" );\r\n\t\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 if( pbxAdmin.bAdmin || "0".equals( sp.getProperty( "usermenu.account", "0" ) ) ){ 
out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
out.print( HtmlUtil.escapeDq( pbxAdmin.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT") ) );
out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
out.print( "pbx_user_account".equals(bean_name) );
out.write(" );\t\t\t\t\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 // The web phone entry needs four things: the encoded user equals the session user, a session
 // UserManager exists, its tnt_webphone flag is set, and WSS is enabled.
 if( encodedUser.equals( pbxAdmin.getSessionUser() ) ){ 
				UserManager tu = pbxAdmin.getSessionUserManager();
				if( tu != null && tu.tnt_webphone && SipAdminBase.isWssEnabled() ){

// The link argument here is the webphone function object rather than a bean string. The emitted
// script adds the entry only when the page was loaded over https.
out.write("\r\n\t\t\t\t\tif( location.protocol == \"https:\" ){\r\n\t\t\t\t\t\taddSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n\t\t\t\t\t}\t\r\n\t\t\t\t");

				}
 } 
out.write("\r\n\t\t\t\t");
 
		}else{
			
out.write("\r\n\t\t\t\t");
 // Without a user menu, the only possible entry is the account item. It reloads the page through
 // refreshPage instead of opening a bean, under the same admin-or-property rule.
 if( pbxAdmin.bAdmin || "0".equals( sp.getProperty( "usermenu.account", "0" ) ) ){ 
out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
out.print( HtmlUtil.escapeDq( pbxAdmin.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT") ) );
out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
out.print( "pbx_user_account".equals(bean_name) );
out.write(");\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t");

		}
		
// The usermenu category is pushed whenever cuser is set, even if every entry was switched off and
// itemsUser is empty.
out.write("\r\n\t\t\tvar userCategory_PbxTop = {};\r\n\t\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\t\tuserCategory_PbxTop.title = \"");
out.print( HtmlUtil.escapeDq(pbxAdmin.getMessage("jsp.pbxadmin.web.PbxFrame.USER")) );
out.write("\";\r\n\t\t\tuserCategory_PbxTop.items = itemsUser;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");

	}else if( !UserManager.TNT || pbxAdmin.isTenant() ){
	
out.write(" \r\n\t\tvar userCategory_PbxTop = {};\r\n\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\tuserCategory_PbxTop.title = \"");
out.print( HtmlUtil.escapeDq(pbxAdmin.getMessage("jsp.pbxadmin.web.PbxFrame.USER")) );
out.write("\";\r\n\t\tuserCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
	}
	
out.write("\r\n\t\r\n\t\r\n\t\r\n\t\r\n\t");
out.write("\r\n\r\n\t\r\n\t");

	// The tenant category is built for administrators acting as a tenant on a multi-tenant system.
	// Every bean link carries _prtenant with the URL-encoded process tenant.
	if( pbxAdmin.bAdmin && pbxAdmin.isTenant() && UserManager.TNT ) {
		String encoded_menu_tenant = NetUtil.encodeURLParam(menu_tenant,"UTF-8");
		String tenant_query = "&_prtenant=" + encoded_menu_tenant;
		if( pbxAdmin.isSA() ){
		}

		
out.write("\r\n\t\t\tvar t_tenantQuery = \"");
out.print( HtmlUtil.escapeDq(tenant_query) );
// The extension, prompt, call-status and admin-log entries are unconditional. DID and notes depend
// on SA or a "0"/missing property, and tenant options appear only for SA.
out.write("\";\r\n\t\t\tvar itemsTenant = [];\r\n     \t\taddSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
out.print( HtmlUtil.escapeDq( pbxAdmin.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE") ) );
out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", ");
out.print( "pbx_extension".equals(bean_name) );
out.write(");\r\n\t\t\t");
 if( pbxAdmin.isSA() || "0".equals( sp.getProperty( "menu.did", "0" ) ) ){ 
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
out.print( HtmlUtil.escapeDq( pbxAdmin.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE") ) );
out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", ");
out.print( "pbx_did".equals(bean_name) );
out.write(");\r\n\t\t\t");
 } 
out.write("\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
out.print( HtmlUtil.escapeDq( pbxAdmin.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE") ) );
out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", ");
out.print( "pbx_prompt".equals(bean_name) );
out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
out.print( HtmlUtil.escapeDq( pbxAdmin.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE") ) );
out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", ");
out.print( "pbx_admin_callstatus".equals(bean_name) );
out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
out.print( HtmlUtil.escapeDq( pbxAdmin.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") ) );
out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", ");
out.print( "pbx_admin_log".equals(bean_name) );
out.write(");\r\n\t\t\t");
 if( pbxAdmin.isSA() || "0".equals( sp.getProperty( "menu.notes", "0" ) ) ){ 
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
out.print( HtmlUtil.escapeDq( pbxAdmin.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE") ) );
out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", ");
out.print( "pbx_note".equals(bean_name) );
out.write(");\r\n\t\t\t");
 } 
out.write("\r\n\t\t\t");
 if( pbxAdmin.isSA() ){ 
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
out.print( HtmlUtil.escapeDq( pbxAdmin.getMessage("jsp.pbxadmin.web.PbxOption.TITLE") ) );
out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", ");
out.print( "pbx_tenant_options".equals(bean_name) );
out.write(");\r\n\t\t\t");
 } 
out.write("\r\n\t\t\t\r\n\t\t\tvar tenantCategory_PbxTop = {};\r\n\t\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\t\ttenantCategory_PbxTop.title = \"");
out.print( HtmlUtil.escapeDq(pbxAdmin.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")) );
out.write("\";\r\n\t\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\t\ttenantCategory_PbxTop.items = itemsTenant;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t");

	}else if( UserManager.TNT && pbxAdmin.bAdmin ){
		
out.write("\r\n\t\tvar tenantCategory_PbxTop = {};\r\n\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\ttenantCategory_PbxTop.title = \"");
out.print( HtmlUtil.escapeDq(pbxAdmin.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")) );
out.write("\";\r\n\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\ttenantCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t");
	}
	
out.write("\r\n\t\r\n\t");
out.write("\r\n\t\r\n\t\r\n\t");

	// The single-PBX menu runs for administrators of a system that is not multi-tenant. The SA
	// menu further down requires TNT, so at most one of the two PBX menus is written.
	if( pbxAdmin.bAdmin && !UserManager.TNT ){
				
out.write("\r\n\t\t\t");

				// These attributes are set right before the menu code reads them back.
				// _jsp_pbx_menu is sa_single here, so within this copy the sa_single branch is the
				// one taken.
				request.setAttribute("_jsp_topmenu", bean_name );
				request.setAttribute("_jsp_t_user", cuser );
				request.setAttribute("_jsp_t_tenant", menu_tenant );
				request.setAttribute("_jsp_pbx_bean", pbxAdmin );
				request.setAttribute("_jsp_pbx_menu", "sa_single" );
			
out.write("\t\t\r\n\t\t");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
// The same local names are declared again in the second menu block; each copy lives inside its own
// if, so the declarations do not clash.
String pbx_menu = (String)request.getAttribute("_jsp_pbx_menu");
Bean currentBean = Bean.getBean(request,response);
String topmenu = (String)request.getAttribute("_jsp_topmenu");

String tenant = (String)request.getAttribute("_jsp_t_tenant");
// tenant defaults to an empty string so the tenant.length() tests in the sa_mt branch never see
// null.
if( tenant == null ){
	tenant = "";
}

// menuPbxBean is the PbxAdminBase stored a few lines above. It must be non-null, because
// getPbxProp is called on it without a check.
PbxBean menuPbxBean = (PbxBean)request.getAttribute("_jsp_pbx_bean");

Properties psp =	menuPbxBean.getPbxProp();

out.write("\r\n\r\n        ");
if( "sa_single".equals(pbx_menu) ){
out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", currentBean)) );
out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE",currentBean)) );
out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
out.print( "pbx_extension".equals(topmenu) );
out.write(" );\r\n\t\t\t\t");
 // Mind the defaults. menu.prompt, menu.ars and menu.ivr default to "1", so non-SA users see those
 // entries only when the property is explicitly "0". menu.did and menu.notes default to "0" and
 // show unless set otherwise.
 if( menuPbxBean.isSA(currentBean) || "0".equals( psp.getProperty( "menu.prompt", "1" ) ) ){ 
out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
out.print( "pbx_prompt".equals(topmenu) );
out.write(" );\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 if( menuPbxBean.isSA(currentBean) || "0".equals( psp.getProperty( "menu.ars", "1" ) ) ){ 
out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
out.print( "pbx_ars".equals(topmenu) );
out.write(" );\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 if( menuPbxBean.isSA(currentBean) || "0".equals( psp.getProperty( "menu.did", "0" ) ) ){ 
out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
out.print( "pbx_did".equals(topmenu) );
out.write(" );\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
out.print( "pbx_admin_callstatus".equals(topmenu) );
out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
out.print( "pbx_admin_log".equals(topmenu) );
out.write(" );\r\n\t\t\t\t");
 if( menuPbxBean.isSA(currentBean) || "0".equals( psp.getProperty( "menu.notes", "0" ) ) ){ 
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
out.print( "pbx_note".equals(topmenu) );
out.write(" );\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 // The IVR entry first requires enabledIVR(), then SA or menu.ivr explicitly set to "0".
 if( menuPbxBean.enabledIVR() ){ 
out.write("\t\t\t\r\n\t\t\t\t\t");
 if( menuPbxBean.isSA(currentBean) || "0".equals( psp.getProperty( "menu.ivr", "1" ) ) ){ 
out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
out.print( "pbx_ivr".equals(topmenu) );
out.write(" );\r\n\t\t\t\t\t");
 } 
out.write("\t\t\t\r\n\t\t\t\t");
 } 
out.write("\t\t\t\r\n\t\t\t\t");
 if( menuPbxBean.isSA(currentBean) ){ 
out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
out.print( "pbx_options".equals(topmenu) );
out.write(" );\r\n\t\t\t\t");
 } 

}else if( "sa_mt".equals(pbx_menu) ){
out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", currentBean)) );
out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
out.print( "pbx_tenants".equals(topmenu) );
out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
// In the multi-tenant SA menu, prompts and notes are marked selected only when no tenant is being
// processed. topmenu pbx_prompt with tenant "" gives true; with tenant t1 it gives false.
out.print( "pbx_prompt".equals(topmenu) && tenant.length() == 0 );
out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
out.print( "pbx_ars".equals(topmenu) );
out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
out.print( "pbx_note".equals(topmenu) && tenant.length() == 0 );
out.write(");\r\n\t\t\t");
 if( menuPbxBean.enabledIVR() ){ 
out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
out.print( "pbx_ivr".equals(topmenu) );
out.write(");\r\n\t\t\t");
 } 
out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
out.print( "pbx_options".equals(topmenu) );
out.write(");\r\n\t");
 
}

out.write("\r\n\r\n");
out.write("\r\n\t");
 
	} 		/* if( pbxAdmin.bAdmin && !UserManager.TNT){ */
out.write("\r\n");

	// SA of a multi-tenant system: the same menu code follows, with _jsp_pbx_menu set to sa_mt.
	if( pbxAdmin.isSA() && UserManager.TNT ){
		
out.write("\r\n\t\t\t");

				request.setAttribute("_jsp_topmenu", bean_name );
				request.setAttribute("_jsp_t_user", cuser );
				request.setAttribute("_jsp_t_tenant", menu_tenant );
				request.setAttribute("_jsp_pbx_bean", pbxAdmin );
				request.setAttribute("_jsp_pbx_menu", "sa_mt" );
			
out.write("\t\t\r\n\t\t");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
// Identical to the block above. Because sa_mt was stored just before, the sa_mt branch at the end
// of this copy is the one that runs, producing the tenant list, system prompts, routes, notes,
// optional IVR and options.
String pbx_menu = (String)request.getAttribute("_jsp_pbx_menu");
Bean currentBean = Bean.getBean(request,response);
String topmenu = (String)request.getAttribute("_jsp_topmenu");

String tenant = (String)request.getAttribute("_jsp_t_tenant");
if( tenant == null ){
	tenant = "";
}

PbxBean menuPbxBean = (PbxBean)request.getAttribute("_jsp_pbx_bean");

Properties psp =	menuPbxBean.getPbxProp();

out.write("\r\n\r\n        ");
if( "sa_single".equals(pbx_menu) ){
out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", currentBean)) );
out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE",currentBean)) );
out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
out.print( "pbx_extension".equals(topmenu) );
out.write(" );\r\n\t\t\t\t");
 if( menuPbxBean.isSA(currentBean) || "0".equals( psp.getProperty( "menu.prompt", "1" ) ) ){ 
out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
out.print( "pbx_prompt".equals(topmenu) );
out.write(" );\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 if( menuPbxBean.isSA(currentBean) || "0".equals( psp.getProperty( "menu.ars", "1" ) ) ){ 
out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
out.print( "pbx_ars".equals(topmenu) );
out.write(" );\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 if( menuPbxBean.isSA(currentBean) || "0".equals( psp.getProperty( "menu.did", "0" ) ) ){ 
out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
out.print( "pbx_did".equals(topmenu) );
out.write(" );\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
out.print( "pbx_admin_callstatus".equals(topmenu) );
out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
out.print( "pbx_admin_log".equals(topmenu) );
out.write(" );\r\n\t\t\t\t");
 if( menuPbxBean.isSA(currentBean) || "0".equals( psp.getProperty( "menu.notes", "0" ) ) ){ 
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
out.print( "pbx_note".equals(topmenu) );
out.write(" );\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 if( menuPbxBean.enabledIVR() ){ 
out.write("\t\t\t\r\n\t\t\t\t\t");
 if( menuPbxBean.isSA(currentBean) || "0".equals( psp.getProperty( "menu.ivr", "1" ) ) ){ 
out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
out.print( "pbx_ivr".equals(topmenu) );
out.write(" );\r\n\t\t\t\t\t");
 } 
out.write("\t\t\t\r\n\t\t\t\t");
 } 
out.write("\t\t\t\r\n\t\t\t\t");
 if( menuPbxBean.isSA(currentBean) ){ 
out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
out.print( "pbx_options".equals(topmenu) );
out.write(" );\r\n\t\t\t\t");
 } 

}else if( "sa_mt".equals(pbx_menu) ){
out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", currentBean)) );
out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
out.print( "pbx_tenants".equals(topmenu) );
out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
// Same tenant rule as the first copy: the system prompts entry is selected only while no tenant is
// being processed.
out.print( "pbx_prompt".equals(topmenu) && tenant.length() == 0 );
out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
out.print( "pbx_ars".equals(topmenu) );
out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
out.print( "pbx_note".equals(topmenu) && tenant.length() == 0 );
out.write(");\r\n\t\t\t");
 if( menuPbxBean.enabledIVR() ){ 
out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
out.print( "pbx_ivr".equals(topmenu) );
out.write(");\r\n\t\t\t");
 } 
out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
out.print( HtmlUtil.escapeDq(menuPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",currentBean)) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
out.print( "pbx_options".equals(topmenu) );
out.write(");\r\n\t");
 
}

out.write("\r\n\r\n");
out.write("\r\n\t");
 
	} 		/* if( pbxAdmin.isSA() && UserManager.TNT ){ */
out.write("\r\n\t\r\n\t");
out.write("\r\n\t\r\n\t");
out.write("\r\n\r\n\t");

	// The SIP, system and maintenance menus are written for any SA and for administrators of a
	// non-multi-tenant system. The attributes set next fix the login to sa and the pbx flag to
	// true for this page.
	if( pbxAdmin.isSA() || ( pbxAdmin.bAdmin && !UserManager.TNT ) ){
		
out.write("\r\n\t\t   ");

			request.setAttribute( "_jsp_sip_menu", bean_name );
			request.setAttribute( "_jsp_sip_login", "sa" );
			request.setAttribute( "_jsp_sip_pbx", "true" );
			// _jsp_sip_advanced holds the static ADVANCED_SIPSV flag as the string "true" or
			// "false", because the menu code below compares strings.
			request.setAttribute( "_jsp_sip_advanced", String.valueOf(UserManager.ADVANCED_SIPSV) );
		
out.write(" \r\n\t\t   ");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
String _jsp_sip_menu = (String)request.getAttribute("_jsp_sip_menu"); 
String _jsp_sip_login = (String)request.getAttribute("_jsp_sip_login"); 
String _jsp_sip_advanced = (String)request.getAttribute("_jsp_sip_advanced"); 
String _jsp_sip_pbx = (String)request.getAttribute("_jsp_sip_pbx"); 
String _jsp_sip_domain = (String)request.getAttribute("_jsp_sip_domain"); 
Bean _bean = Bean.getBean(request,response);
// sipPbxBean is whatever _jsp_pbx_bean an earlier PBX menu block stored. When neither block ran it
// is null, and the three hide flags below stay false.
PbxBean sipPbxBean = 
	(PbxBean)request.getAttribute("_jsp_pbx_bean"); 

	// a non-SA PBX administrator gets none of the server, system and maintenance menus
	boolean _b1 = false;
	boolean _b2 = false;
	boolean _b3 = false;

	if ( sipPbxBean != null && !sipPbxBean.isSA(_bean) ) {
		_b1 = true;
		_b2 = true;
		_b3 = true;
	}

	// _jsp_sip_login is "sa" on this page, so the administrator branch is taken and the domain
	// branch is not.
	if( "domain".equals( _jsp_sip_login ) == false ){	//Administrator

		if( _b1 == false) { //sip server menu

out.write("\r\n\t\t\tvar itemsSipserver = [];\r\n\t\t\tvar mSipServer = {\r\n\t\t\t\tcategory_id : \"sipservermenu\",\r\n\t\t\t\ttitle : \"SIP SERVER\",\r\n\t\t\t\ttoggleable : false,\r\n\t\t\t\titems : itemsSipserver\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n\t\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
out.print( "sip_registered".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
out.print( "sip_sessions".equals(_jsp_sip_menu) );
out.write(");\r\n\t\r\n\t\t\t");
 		// User Authentication appears only when SipAdminBase reports that an auth database is in
 		// use.
 		if( SipAdminBase.isUseAuthDb() ){ 
out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
out.print( "sip_users".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t");
 		} 
out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
out.print( "sip_dialplan".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t\t\t   \r\n\t\t\t");
 // Aliases appear outside PBX mode, or in PBX mode when the advanced string is "true". With
 // _jsp_sip_pbx fixed to "true" here, the entry follows ADVANCED_SIPSV alone.
 if ( false == "true".equals(_jsp_sip_pbx) || "true".equals(_jsp_sip_advanced) ) { 
out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
out.print( "sip_alias".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t");
 } 
out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
out.print( "sip_log".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
out.print( "sip_pn".equals(_jsp_sip_menu) );
out.write(" );\r\n\t\t\t");
 // Domains appear only outside PBX mode, so on this page, where the pbx flag is "true", they are
 // not added.
 if ( false == "true".equals(_jsp_sip_pbx) ) { 
out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
out.print( "sip_domain".equals(_jsp_sip_menu) );
out.write(" );\r\n\t\t\t");
 } 
out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
out.print( "sip_conf".equals(_jsp_sip_menu) );
out.write(");\r\n\t");
 } 
out.write("\r\n\t\t\r\n\t");
 // PBX mode uses the pbxadmin beans for status, redundancy, start/shutdown and maintenance, and
 // lets _b2 and _b3 hide them. The SIP-only branch uses the sipadmin counterparts and always
 // writes both categories.
 if ( "true".equals(_jsp_sip_pbx) ) { /* pbx */
 if( _b2 == false) { /* system menu */
out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
out.print( "status".equals(_jsp_sip_menu) );
out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
out.print( "blocklist".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t\t");
 // Provisioning entries depend on Provisioning.isEnable() in every branch, including the domain
 // menu.
 if( Provisioning.isEnable() ){ 
out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
out.print( "provisioning".equals(_jsp_sip_menu) );
out.write("); \r\n\t\t\t    ");
 } 
out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
out.print( "openflow".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxAutoSync\",  \"Redundancy\", itemsSystemmenu, \"pbxadmin.web.PbxAutoSync@system\",  ");
out.print( "redundancy".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
out.print( "tools".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
out.print( "diagnostics".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
out.print( "sysadmin".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
out.print( "email".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t\t\r\n\t\t");
 } 
out.write("\r\n\t\t");
 if( _b3 == false) { /* maintenance menu */ 				
out.write("\t\t\t\t\t\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
out.print( "start_shutdown".equals(_jsp_sip_menu) );
out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
out.print( "software".equals(_jsp_sip_menu) );
// The Settings entry sits behind a JavaScript line comment, so its printed selection flag lands
// inside that comment and adds no item.
out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
out.print( "m_settings".equals(_jsp_sip_menu) );
out.write(" ); \r\n\t\t\t");
 } 
 }else{ 
out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerStatus\",  \"Status\", itemsSystemmenu, \"sipadmin.web.ServerStatus@system\",  ");
out.print( "status".equals(_jsp_sip_menu) );
out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
// In the SIP-only branch the Block List entry is selected by the key sip_blocklist rather than
// blocklist as in PBX mode.
out.print( "sip_blocklist".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t\t");
 if( Provisioning.isEnable() ){ 
out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
out.print( "provisioning".equals(_jsp_sip_menu) );
out.write("); \r\n\t\t\t    ");
 } 
out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
out.print( "openflow".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SipAutoSync\",  \"Redundancy\", itemsSystemmenu, \"sipadmin.web.SipAutoSync@system\",  ");
out.print( "redundancy".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
out.print( "tools".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
out.print( "diagnostics".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
out.print( "sysadmin".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
out.print( "email".equals(_jsp_sip_menu) );
out.write(");\r\n\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\t//open : false,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerInvoker\",  \"Start/Shutdown\", itemsMaintemenu, \"sipadmin.web.ServerInvoker@maintenance\",  ");
out.print( "start_shutdown".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Manage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"sipadmin.web.Manage&page=backup@maintenance\",  ");
out.print( "software".equals(_jsp_sip_menu) );
out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"sipadmin.web.SipSettings\",  \"Settings\", itemsMaintemenu, \"sipadmin.web.SipSettings@maintenance\",  ");
out.print( "m_settings".equals(_jsp_sip_menu) );
out.write(" );\r\n\t\t");

	}
	
}else{	/* DomainAdmin */
		
	// The domain comes from the bean viewed as SipAdminBase. Without one, domainQuery stays empty
	// and the links go to the plain bean names.
	String _domain = null; 
	SipAdminBase _sab = (SipAdminBase)_bean;
	if( _sab != null ){
		_domain = _sab.getProcessDomain();		
	}
	// Domain d1 gives "&_prdomain=d1", appended to the SvUsersList and DomainEdit links; the menu
	// ids are written without it.
	String domainQuery =
		_domain == null ? "" : "&_prdomain=" + NetUtil.encodeURLParam(_domain,"UTF-8");

		
out.write("\r\n\t\tvar itemsDomain = [];\r\n\t\tvar mDomain = {\r\n\t\t\tcategory_id : \"domainmenu\",\r\n\t\t\ttitle : \"Domain\",\r\n\t\t\t//\"toggleable\" : true,\r\n\t\t\t\"items\" : itemsDomain\r\n\t\t}\r\n\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
out.print(domainQuery);
out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
out.print( "sip_users".equals(_jsp_sip_menu) );
out.write(");\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
out.print(domainQuery);
out.write("\",  \"Domains\", itemsDomain, \"sipadmin.web.DomainEdit@domainmenu\",  ");
out.print( "sip_domain".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t");
 if( Provisioning.isEnable() ){ 
out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsDomain, \"sipadmin.web.ProvisioningDevices@domainmenu\", ");
out.print( "provisioning".equals(_jsp_sip_menu) );
out.write("); \r\n\t\t");
 } 
out.write("\r\n\t\t");

	} /* !domain adminuser */
	
out.write("\r\n");
out.write("\r\n\t");
}

out.write("\r\n\t\r\n\t");
out.write("\t\r\n\r\n//-->\r\n");
out.write("</script>");
out.write("\r\n\r\n");
out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
// Queues this page's own before-display callback. It stores this bean's name as the SA
// last-opened-page cookie, then calls initPage, which is defined later in the body; the callback
// runs only from _onReadyTop, and by then initPage exists.
out.write("<!--\r\naddOnBeforeDisplay(\r\n\tfunction(){\r\n\t\tsetSaOpenPage( '");
out.print( serverStatusBean.getBeanName() );
out.write("' );\r\n\t\tinitPage();\r\n\t}\r\n);\r\n\r\nfunction gogo( s  ){\r\n\tdocument.f.operation.value = s;\r\n\tsubmitForm( document.f );\r\n}\r\n\r\n//-->\r\n");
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
// The request bean as PbxAdminBase for the tab menu. topMenu_ chooses which tab set is written,
// and subMenu_ names the tab to mark as selected.
PbxAdminBase tabMenuAdmin = (PbxAdminBase)Bean.getBean(request, response);
String topMenu_ = tabMenuAdmin.getMenu( 1 );
String subMenu_ = tabMenuAdmin.getMenu( 2 );
out.write("\r\n");
out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
// tabMenuData starts as an empty array, so a top menu that matches none of the branches below
// sends an empty tab list to the parent frame.
out.write("<!--\r\nDojoDeferred = null;\r\nDOJO_COOKIE = null;\r\nrequire( [\"dojo/Deferred\",\"dojo/cookie\"],\r\n\tfunction( Deferred, DojoCookie ){\r\n\t\tDojoDeferred = Deferred;\r\n\t\tDOJO_COOKIE = DojoCookie;\r\n\t}\r\n);\r\n\r\nvar tabMenuData = [];\r\n//-->\r\n");
out.write("</script>\r\n\t\t");

	// The options top menu gets three fixed tabs, plus an extra-configuration tab only when
	// Setting.ADVANCED is true.
	if( "pbx_options".equals(topMenu_)){
	
out.write("\r\n\t\t\t");
out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [\r\n\t\t\t\t\t\t[\r\n\t\t\t\t\t\t\t{name:\"");
out.print( tabMenuAdmin.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_SETTINGS" ) );
out.write("\",id:\"general\",bean:\"pbxadmin.web.PbxOption\"},\r\n\t\t\t\t\t\t\t{name:\"");
out.print( tabMenuAdmin.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_USER_ACCESS" ) );
out.write("\",id:\"useraccess\",bean:\"pbxadmin.web.PbxOption&page=1\"},\r\n\t\t\t\t\t\t\t{name:\"");
out.print( tabMenuAdmin.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE" ) );
out.write("\",id:\"phonetype\",bean:\"pbxadmin.web.PbxPhoneTypeList\"}\r\n\t\t\t\t\t\t\t");
 if( Setting.ADVANCED  ){ 
out.write("\r\n\t\t\t\t\t\t\t\t,{name:\"");
out.print( tabMenuAdmin.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_EXCONFIG" ) );
out.write("\",id:\"exconfig\",bean:\"pbxadmin.web.PbxExConfig\"}\r\n\t\t\t\t\t\t\t");
 } 
out.write("\r\n\r\n\r\n\t\t\t\t\t\t]\r\n\t\t\t\t];\r\n\t\t\t");
out.write("</script>\r\n\r\n\r\n\t\t");

	}else if( "pbx_extension".equals(topMenu_)){ 
out.write("\r\n\t\t\t");
out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
out.print( tabMenuAdmin.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE_USER" ) );
out.write("\",id:\"pbx_extension_user\",bean:\"pbxadmin.web.PbxUserList&etype=user\"},\r\n\t\t\t\t\t{name:\"");
out.print( tabMenuAdmin.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE_RINGGROUP" ) );
out.write("\",id:\"pbx_extension_ringgroup\",bean:\"pbxadmin.web.PbxUserList&etype=ringgroup\"},\r\n\t\t\t\t\t{name:\"");
out.print( tabMenuAdmin.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE_CONDITIONAL" ) );
out.write("\",id:\"pbx_extension_conditional\",bean:\"pbxadmin.web.PbxUserList&etype=conditional\"},\r\n\t\t\t\t\t{name:\"");
out.print( tabMenuAdmin.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE_IVR" ));
out.write("\",id:\"pbx_extension_ivr\",bean:\"pbxadmin.web.PbxUserList&etype=ivr\"},\r\n\t\t\t\t\t{name:\"");
out.print( tabMenuAdmin.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE_CONFERENCE" ));
out.write("\",id:\"pbx_extension_conference\",bean:\"pbxadmin.web.PbxUserList&etype=conference\"},\r\n\t\t\t\t\t{name:\"");
out.print( tabMenuAdmin.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE_CALLBACK" ) );
out.write("\",id:\"pbx_extension_callback\",bean:\"pbxadmin.web.PbxUserList&etype=callback\"}\r\n\t\t\t\t]];\r\n\t\t\t");
out.write("</script>\r\n\t\t");

	}else if( "redundancy".equals(topMenu_)){ 
out.write("\r\n\t\t\t");
out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"Auto Sync\",id:\"autosync\",bean:\"pbxadmin.web.PbxAutoSync\"},\r\n\t\t\t\t{name:\"Mirroring\",id:\"sip_mirroring\",bean:\"sipadmin.web.Redundancy\"},\r\n\t\t\t\t{name:\"Heartbeat\",id:\"sip_heartbeat\",bean:\"sipadmin.web.Heartbeat\"}\r\n\t\t\t]];\r\n\t\t");
out.write("</script>\r\n\t\t");

	}else if( "software".equals(topMenu_)){ 
out.write("\r\n\t\t\t");
out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"Back Up\",id:\"pbx_backup\",bean:\"pbxadmin.web.PbxManage&page=backup\"},\r\n\t\t\t\t\t{name:\"Restore\",id:\"pbx_restore\",bean:\"pbxadmin.web.PbxManage&page=restore\"}\r\n\t\t\t\t\t");
// Software tabs: backup and restore always appear. Report is added on multi-tenant systems, update
// unless multi-PBX, and license activation unless isSaxaSmall. Remote support needs the property
// to be at least 3 characters long; the default "" has length 0 and hides it.
if( tabMenuAdmin.isMT() ){						
out.write("\r\n\t\t\t\t\t\t,{name:\"Report\",id:\"pbx_report\",bean:\"pbxadmin.web.PbxTenantReport\"}\r\n\t\t\t\t\t");
}
out.write("\r\n\t\t\t\t\t");
if( !tabMenuAdmin.isPbxMultiPbx() ){ 
out.write("\r\n\t\t\t\t\t\t,{name:\"Software Update\",id:\"pbx_update\",bean:\"pbxadmin.web.PbxUpdate\"}\r\n\t\t\t\t\t");
} 
out.write("\r\n\t\t\t\t\t");
if( !tabMenuAdmin.isSaxaSmall() ){ 
out.write("\r\n\t\t\t\t\t\t,{name:\"Activate License\",id:\"pbx_reactivate\",bean:\"pbxadmin.web.PbxReactivate\"}\r\n\t\t\t\t\t");
} 
out.write("\r\n\t\t\t\t\t");
if(  tabMenuAdmin.getPbxProp().getProperty("remote.support","").length() >= 3 ){	/* meaning property has some value */ 
out.write("\r\n\t\t\t\t\t\t,{name:\"Remote Support\",id:\"pbx_support\",bean:\"pbxadmin.web.PbxSupport\"}\r\n\t\t\t\t\t");
}
out.write("\r\n\t\t\t\t]];\r\n\t\t\t");
out.write("</script>\r\n\t\t");
 
	}else if( UserManager.JSCRIPT && "pbx_admin_log".equals(topMenu_)){
		
out.write("\r\n\t\t\t");
out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
out.print( tabMenuAdmin.getMessage( "jsp.pbxadmin.web.PbxAdminLog.TITLE" ) );
out.write("\",id:\"pbx_admin_log\",bean:\"pbxadmin.web.PbxAdminLog\"},\r\n\t\t\t\t\t{name:\"");
out.print( tabMenuAdmin.getMessage( "jsp.pbxadmin.web.PbxIvrLog.TITLE" ) );
out.write("\",id:\"pbx_ivr_log\",bean:\"pbxadmin.web.PbxIvrLog\"}\r\n\t\t\t\t]];\r\n\t\t\t");
out.write("</script>\r\n\t\t");
 
	}else if( "status".equals(topMenu_)){
		
out.write("\r\n\t\t\t");
out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"PBX\",id:\"pbx_status\",bean:\"pbxadmin.web.PbxServerStatus\"},\r\n\t\t\t\t{name:\"Media Server\",id:\"ms_status\",bean:\"pbxadmin.web.PbxServerStatus&page=ms\"},\r\n\t\t\t\t{name:\"SIP Server\",id:\"serverstatus\",bean:\"sipadmin.web.ServerStatus\"},\r\n            \t{name:\"System\",id:\"system_status\",bean:\"sipadmin.web.SystemStatus\"}\r\n\t\t\t]];\r\n\t\t");
out.write("</script>\r\n\t\t ");
 
	} 
out.write("\r\n\t");
// The page must run inside a frame whose parent defines _FRAME_PAGE; setTabMenu receives the tab
// list and the selected tab id. initPage is empty and exists for the callback queued in the head.
out.write("<script type=\"text/javascript\">\r\n\t\twindow.parent._FRAME_PAGE.getAdminFrame().setTabMenu( tabMenuData, \"");
out.print( subMenu_ );
out.write("\" );\r\n\t\tfunction initPage(){\r\n\t\t}\r\n\t");
out.write("</script>");
out.write("\r\n");
out.write("<h1 class=\"title section_indent_l\" >");
// "ms" is the receiver of equals, so a null page falls to PBX. page=ms gives "Media Server
// Status"; any other value gives "PBX Status".
out.print( "ms".equals(serverStatusBean.page) ? "Media Server" : "PBX" );
out.write(" Status");
out.write("</h1>\r\n");
out.write("<div class=\"section_separator_l\">");
out.write("</div>\r\n");
out.write("<div class=\"section_indent_l content_space\" >\r\n");
out.write("<div class=\"space_a\">");
out.write("</div>\r\n");
// The message is HTML-escaped before output, and an empty message writes no message div at all.
if ( serverStatusBean.message.length() > 0 ) { 
out.write("<div class=\"message\" >");
out.print( HtmlUtil.escape(serverStatusBean.message) );
out.write("</div>");
}
out.write("\r\n");
out.write("<div>\r\n");

// An active service gets two columns: the simple info table on the left, and the process and Java
// tables stacked on the right.
if (serviceActive){ 

out.write("\r\n");
out.write("<table>\r\n\t");
out.write("<tr>\r\n\t\t");
out.write("<td td style=\"max-width:404px;min-width:404px;vertical-align:top;margin:0x;padding:0px 20px 0px 0px;\" >\r\n\t\t\t");
out.write("<table class=\"t_list\" >\r\n\t\t\t\t");
out.write("<thead>\r\n\t\t\t\t\t");
out.write("<tr>\r\n\t\t\t\t\t\t");
out.write("<th colspan=\"2\" >");
out.print( "ms".equals(serverStatusBean.page) ? "Media Server" : "PBX" );
out.write(" Status");
out.write("</th>\r\n\t\t\t\t\t");
out.write("</tr>\r\n\t\t\t\t");
out.write("</thead>\r\n\t\t\t\t");
out.write("<tbody>\r\n\t\t\t\t");

				// writeSimpleStatusTableContents writes the rows of serverStatusBean.info directly
				// to out, using the first style for the label cells and the second for the value
				// cells.
				SystemInfoHtmlUtil.writeSimpleStatusTableContents(out, serverStatusBean.info, "width:172px;", "width:212px;white-space: normal;" );
			
out.write("\r\n\t\t\t\t");
out.write("</tbody>\r\n\t\t\t");
out.write("</table>\r\n\t\t");
out.write("</td>\r\n\t\t");
out.write("<td td style=\"max-width:404px;min-width:404px;vertical-align:top;margin:0x;padding:0px 20px 0px 0px;\" >\r\n\t\t\t");
out.write("<table class=\"t_list\" >\r\n\t\t\t\t");
out.write("<thead>\r\n\t\t\t\t\t");
out.write("<tr>\r\n\t\t\t\t\t\t");
out.write("<th colspan=\"2\">Process Information");
out.write("</th>\r\n\t\t\t\t\t");
out.write("</tr>\r\n\t\t\t\t");
out.write("</thead>\r\n\t\t\t\t");
out.write("<tbody>\r\n\t\t\t\t");

				// writeStatusTableContents takes two more styles than the simple variant, one
				// orange and one bold red, besides the same label and value styles.
				SystemInfoHtmlUtil.writeStatusTableContents(out, serverStatusBean.process, "width:172px;", "width:212px;white-space: normal;", "color:orange;width:212px;white-space: normal;", "color:red;font-weight:bold;width:212px;white-space: normal;" );
			
out.write("\r\n\t\t\t\t");
out.write("</tbody>\r\n\t\t\t");
out.write("</table>\r\n\t\t\t");
out.write("<div class=\"space_a\" style=\"min-height:8px\" >");
out.write("</div>\r\n\t\t\t");
out.write("<table class=\"t_list\" >\r\n\t\t\t\t");
out.write("<thead>\r\n\t\t\t\t\t");
out.write("<tr>\r\n\t\t\t\t\t\t");
out.write("<th colspan=\"2\">Java Information");
out.write("</th>\r\n\t\t\t\t\t");
out.write("</tr>\r\n\t\t\t\t");
out.write("</thead>\r\n\t\t\t\t");
out.write("<tbody>\r\n\t\t\t\t");

				SystemInfoHtmlUtil.writeStatusTableContents(out, serverStatusBean.java, "width:172px;", "width:212px;white-space: normal;", "color:orange;width:212px;white-space: normal;", "color:red;font-weight:bold;width:212px;white-space: normal;" );
			
out.write("\r\n\t\t\t\t");
out.write("</tbody>\r\n\t\t\t");
out.write("</table>\r\n\t\t");
out.write("</td>\r\n\t");
out.write("</tr>\r\n");
out.write("</table>\r\n");
 
}else{ 
// An inactive service gets a fixed table with one INACTIVE row. Its heading is always PBX Status,
// whatever page is set.
out.write("\r\n");
out.write("<table>\r\n\t");
out.write("<tr>\r\n\t\t");
out.write("<td>\r\n\t\t\t");
out.write("<table class=\"t_list\" >\r\n\t\t\t\t");
out.write("<thead>\r\n\t\t\t\t\t");
out.write("<tr>\r\n\t\t\t\t\t\t");
out.write("<th colspan=\"2\" >PBX Status");
out.write("</th>\r\n\t\t\t\t\t");
out.write("</tr>\r\n\t\t\t\t");
out.write("</thead>\r\n\t\t\t\t");
out.write("<tbody>\r\n\t\t\t\t");
out.write("<tr>\r\n\t\t\t\t");
out.write("<th width=\"172px\" >Status");
out.write("</th>\r\n\t\t\t\t");
out.write("<td width=\"212px\" >");
out.write("<strong>INACTIVE");
out.write("</strong>");
out.write("</td>\r\n\t\t\t\t");
out.write("</tr>\r\n\t\t\t\t");
out.write("</tbody>\r\n\t\t\t\t");
out.write("</table>\r\n\t\t\t");
out.write("</td>\r\n\t\t");
out.write("</tr>\r\n\t");
out.write("</table>\r\n");
 } 
out.write("\r\n");
out.write("</div>\r\n");
// The fpost form posts back to the gate with this bean's name as the bean parameter.
out.write("<form name=fpost action=\"gate\" method=POST>\r\n");
out.write("<input type=hidden name=bean value=pbxadmin.web.PbxServerStatus >\r\n");
out.write("</form>\r\n");
out.write("</div>\r\n");
out.write("</body>\r\n");
out.write("</html>\r\n");
    } catch( Throwable t ) {
      // On failure the unflushed part of the buffer is discarded, so the error output does not
      // follow a half-written page. Content that autoflush has already sent stays with the client.
      if( out != null && out.getBufferSize() != 0 )
        out.clearBuffer();
      // handlePageException forwards to the configured error page or rethrows; the return keeps
      // nothing else from running after it.
      if( pageContext != null ) pageContext.handlePageException(t);
      return;
    } finally {
      // Runs after success and failure alike, returning the page context to the factory; out must
      // not be used after this point.
      if( _jspxFactory != null ) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
