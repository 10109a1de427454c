/*
 * Renders the PBX admin log page as one HTML response. The head carries the Dojo loader setup and
 * a `variables` object of session, license and message values. Side-menu categories are chosen by
 * admin, SA, tenant and UserManager.TNT flags, and a tab menu is chosen by the current menu id.
 * The body holds a date, user, start-time and max-count filter form, then a table built line by
 * line from the log file held by the PbxLog bean. Request attributes pass values from each menu
 * section to the code that reads them straight back, so each must be set first. Client scripts
 * fill the globals _SIDEMENU_CATEGORIES and ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS, and _onReadyTop
 * consumes them after Dojo has parsed the page.
 */
package org.apache.jsp;

import com.galvetix.admintool.skin.SkinInfo;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.UIOptions;
import com.galvetix.pbxadmin.web.PbxAdminLog;
import com.galvetix.pbxadmin.web.PbxLog;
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
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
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

public class PbxAdminLog_jsp extends HttpJspBase {

  /**
   * Filled once when the class loads. getIncludes returns this same Vector rather than a copy, so
   * a caller that changes it changes what every later call sees.
   */
  private static Vector _jspx_includes;
  static {
    _jspx_includes = new Vector(8);
    _jspx_includes.add("/jsp/pbxadmin/web/PbxTop.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/PbxJsVariables.jsp");
    _jspx_includes.add("/jsp/pbxadmin/web/PbxMenu.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/PbxTopMenu.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/PbxTopMenu.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/SipTopMenu.jsp");
    _jspx_includes.add("/jsp/pbxadmin/web/PbxRightTop.jsp");
    _jspx_includes.add("/jsp/pbxadmin/web/PbxLog.jsp");
  }

  public List getIncludes() {
    return _jspx_includes;
  }

  /**
   * Writes the whole page for one request in a single pass: head and scripts, then side menu, tab
   * menu, filter form and log table, in that order. Any failure, checked or unchecked, lands in
   * the Throwable handler at the bottom.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    // Declared outside the try so the catch and finally blocks can test them. If getPageContext
    // fails, both out and pageContext stay null, and the handler then only releases the context.
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=UTF8");
      // The arguments ask for a session, an 8192-byte buffer and auto-flush. Once more than the
      // buffer has been written, that output has reached the client and the error handler can no
      // longer discard it.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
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

// The log bean supplies the bean name for the last-opened-page cookie, the page heading and the
// status message. Each cast of a Bean.getBean result in this page must succeed; otherwise the
// ClassCastException goes to the Throwable handler before the page is complete.
PbxAdminLog adminLogBean = (PbxAdminLog) Bean.getBean(request, response);

      out.write("\r\n\r\n");
      out.write("    ");
      out.write("\r\n        ");
      out.write("\r\n        ");
      out.write("\r\n        ");
      out.write("\r\n\t\t");


// Used for the title, the cookie suffix, the window name, the user and the process tenant and user
// values written into the head scripts.
PbxAdminBase adminBase	 = (PbxAdminBase) Bean.getBean(request, response);

      out.write("\r\n        ");
      out.write("<html>\r\n        ");
      out.write("<head>\r\n        ");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n        ");
      out.write("<meta http-equiv=\"pragma\" content=\"no-cache\" />\r\n        ");
      out.write("<meta http-equiv=\"Cache-Control\" content=\"no-store,no-cache\" />\r\n        ");
      out.write("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\" />\r\n        ");
      out.write("<title>");
      // The title text is PbxAdminBase.PN when showCopyRight() is true and PbxAdminBase.PSN
      // otherwise, followed by a fixed suffix.
      out.print( adminBase.showCopyRight() ? PbxAdminBase.PN : PbxAdminBase.PSN);
      out.write(" Administration tool");
      out.write("</title>\r\n        ");
      out.write("<link rel=\"shortcut icon\" href=\"common/images/pbx/favicon.ico");
      // PbxAdminBase.rev_param is appended to the favicon URL and to both stylesheet URLs, so all
      // three change together.
      out.print( PbxAdminBase.rev_param);
      out.write("\" />\r\n        ");
      out.write("<!-- [if gte IE 7]-->\r\n        ");
      out.write("<!--link href=\"common/css/pbx_ie7.css\" media=\"screen\" rel=\"stylesheet\" title=\"IE7 Exceptions\" type=\"text/css\" /-->\r\n        ");
      out.write("<!-- [endif]-->\r\n        ");
      out.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"common/js/dojo/dijit/themes/galvetix/galvetix.css");
      out.print( PbxAdminBase.rev_param);
      out.write("\"/>\r\n        ");
      out.write("<link type=\"text/css\" rel=\"stylesheet\" href=\"common/css/general.css");
      out.print( PbxAdminBase.rev_param);
      out.write("\" />\r\n\t\t");
      out.write("<style type=\"text/css\">\r\n\t\t\tbody.galvetix {\r\n\t\t\t\tdisplay:none;\r\n\t\t\t}\r\n\t\t");
      out.write("</style>\r\n\t\t");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n\t\t");
      out.write("<!--\r\n\t\t\tCACHE_BUST = ");
      // A null value becomes the JS literal false. Any other value is double-quote escaped and
      // wrapped in single quotes. dojoConfig.cacheBust then takes whichever was written.
      out.print( PbxAdminBase.getCacheBust() == null ? "false" : "'" + com.galvetix.util.HtmlUtil.escapeDq(PbxAdminBase.getCacheBust()) + "'");
      // dojoConfig is a global read by the Dojo loader when it starts, so it has to be defined
      // before the loader script tag that follows. _cookie_suffix is later appended to every
      // last-opened-page cookie name.
      out.write(";\r\n\t\t\tdojoConfig = {\r\n\t\t\t\tbaseUrl:\"common/js/\",\r\n\t            async: true, \r\n\t            isDebug: false,         \r\n\t            parseOnLoad: false,\r\n\t            tlmSiblingOfDojo:false,\r\n           \t\tcacheBust: CACHE_BUST,\r\n\t            packages:[\r\n\t\t            { name: \"dojo\", location: \"dojo/dojo\" },\r\n\t\t            { name: \"dijit\", location: \"dojo/dijit\" },\r\n\t\t            { name: \"dojox\", location: \"dojo/dojox\" },\r\n\t\t            { name: \"util\", location: \"dojo/util\" },\r\n\t\t            { name: \"galvetix\", location: \"dojo/galvetix\" }\r\n\t\t        ]\r\n            };\r\n\t\t\tvar _cookie_suffix = \"");
      out.print( adminBase.getCookieSuffix());
      out.write("\";\t\t\t\r\n        //-->\r\n\t    ");
      out.write("</script>\r\n\t\t");
      out.write("<script src='common/js/dojo/dojo/dojo");
      // dojoExt() supplies the part of the loader file name between 'dojo' and '.js', so the
      // loader file is selected on the server.
      out.print( PbxAdminBase.dojoExt());
      out.write(".js'>");
      out.write("</script>\t\r\n        ");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
      // Starts the head script whose _onReadyTop body is completed by the writes that follow.
      // _SIDEMENU_CATEGORIES and ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS start empty here. Later
      // script blocks fill them, and _onReadyTop reads them only after the DOM is ready.
      out.write("<!--\r\n\t\trequire(\r\n\t\t\t[\"dijit/form/_FormWidget\"],\r\n\t\t\tfunction( _FormWidget ){\r\n\t\t           \t\t_FormWidget.prototype.scrollOnFocus = false;\r\n\t\t\t}\r\n\t\t);\r\n\t\r\n\t\t_CONTENT_PAGE = null;\r\n\t\t_SIDEMENU_CATEGORIES = [];\r\n\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS = [];\r\n\t\tfunction addOnBeforeDisplay( func ){\r\n\t\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.push(func);\r\n\t\t}\r\n\r\n\t\tfunction _onReadyTop(PbxContentPage, DojoDeferred ){\r\n\t\t\tvar _wn;\r\n\t\t\t");


// A null window name becomes JS null. Otherwise the value is escaped for a double-quoted literal,
// and _wn is passed to the content page through `variables`.
String windowNameParam = adminBase.getWindowNameParam();
if( windowNameParam == null ){

      out.write("\r\n\t\t\t\t_wn = null;\r\n\t\t\t");
} else {
      out.write("\r\n\t\t\t\t_wn = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(windowNameParam));
      out.write("\";\r\n\t\t\t");
}

      out.write("\r\n\t\t\t");


String user = adminBase.getUser();

      out.write("\r\n\t\t\tvar user = ");
      // The same null-or-escaped-string rule as _wn. The JS variable `user` ends up as null or a
      // quoted string, never an empty placeholder.
      out.print( user == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(user) + "\"");
      out.write(";\r\n\r\n\t\t\t");

adminBase.getProcessTenant();

      out.write("\r\n\r\n\t\t\tvar messages = {};\r\n\t\t\tvar variables = {\r\n\t\t\t\twindow__ : window,\r\n\t\t\t\t_wn : _wn,\r\n\t\t\t\tbeanname : \"");
      // The bean name is double-quote escaped because it sits inside a double-quoted JS property.
      out.print( com.galvetix.util.HtmlUtil.escapeDq( adminBase.getBeanName()) );
      out.write("\",\r\n\t\t\t\tuser : user,\r\n\t\t\t\tcategories: _SIDEMENU_CATEGORIES,\r\n\t\t\t\tcacheBust : CACHE_BUST,\r\n\t\t\t\tmessages : messages,\r\n\t\t\t\tisGalvetix : ");
      // Printed bare, so the JS gets the boolean true or false rather than a string.
      out.print( UserManager.isGalvetix(PbxAdminBase.OCD)  );
      out.write(",\r\n\t\t\t\tWST : ");
      out.print( PbxAdminBase.WST == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(PbxAdminBase.WST) + "\"" );
      out.write("\r\n\t\t\t};\r\n\t\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
// Finds a PbxBean for the extra variables. If the current bean is a PbxBean, it is used directly.
// Otherwise, if it is a SipAdminBase and the static SipAdminBase.bPbx is set, the static
// SipAdminBase.pbxBean is used. In every other case pbxbean stays null, and the tenant, license,
// branding and message variables below are left out of the page.
Bean currentBean = Bean.getBean(request, response);
PbxBean pbxbean = null;
if( currentBean instanceof PbxBean ){
    pbxbean = (PbxBean)currentBean;
}else if( currentBean instanceof SipAdminBase ){
	SipAdminBase sipAdminBase = (SipAdminBase)currentBean;
	if( SipAdminBase.bPbx ){
		pbxbean = SipAdminBase.pbxBean;
	}
}

if( pbxbean != null ){

      out.write("\r\n\r\n");


	// Fetched once into locals so each can be tested for null and then escaped before printing.
	String tmpProcessTenant = pbxbean.getPbxProcessTenant(currentBean);
	String tmpUser = pbxbean.getSessionUser(currentBean);

      out.write("\r\nvariables[\"isMultiTenant\"] = ");
      out.print( pbxbean.isMT() );
      out.write(";\r\nvariables[\"isTenantAdmin\"] = ");
      out.print( pbxbean.isTenantAdmin(currentBean) );
      out.write(";\r\nvariables[\"isTenant\"] = ");
      out.print( pbxbean.isTenant(currentBean) );
      out.write(";\r\nvariables[\"isPbxSA\"] = ");
      out.print( pbxbean.isSA(currentBean) );
      out.write(";\r\nvariables[\"processTenant\"] = ");
      out.print( tmpProcessTenant == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(tmpProcessTenant) + "\"" );
      out.write(";\r\nvariables[\"sessionUser\"] = ");
      out.print( tmpUser == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(tmpUser) + "\"" );
      out.write(";\r\n\r\n");
      out.write("\r\n\r\n");
      // Each messages entry is looked up with currentBean and double-quote escaped, because it
      // lands inside a double-quoted JS string.
      out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOADING\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxFrame.LOADING",  currentBean)) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.SELECT\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxFrame.SELECT",  currentBean)) );
      out.write("\";\r\n");
      out.write("\r\n\r\n");


// License and product values are read into locals first. When printed, the strings become JS null
// if null and escaped quoted strings otherwise, while the booleans, ints and the long day count
// are printed bare.
String userManagerPID = pbxbean.getUserManagerPID();
boolean userManager_evalversion = pbxbean.isUserManagerEvalVersion();
boolean userManager_isTempLicense = pbxbean.isUserManagerTempLicense();
boolean userManager_isUnbound = pbxbean.isUserManagerUnbound();
String userManager_MaxConcurrentUsers = pbxbean.getUserManagerMaxConcurrentUsers();
int userManager_MaxUsers = pbxbean.getUserManagerMaxUsers();
int userManager_G729Limit = pbxbean.getUserManagerG729Limit();
int userManager_MaxPbxAgents = pbxbean.getUserManagerMaxPbxAgents();
boolean userManager_isSaxa = pbxbean.isUserManagerSaxa();
boolean userManager_isEnabledMultiline = pbxbean.isUserManagerEnabledMultiline();
boolean userManager_isPALEnabled = pbxbean.isUserManagerPALEnabled();
boolean userManager_hasExpireDate = pbxbean.hasUserManagerExpireDate();
long userManager_getDaysLeft = pbxbean.getUserManagerDaysLeft();

String adminBase_PN = pbxbean.getPbxAdminBasePN();
String adminBase_VER = pbxbean.getPbxAdminBaseVER();
boolean userManager_ARS_TYPE_B = pbxbean.getUserManagerARS_TYPE_B();
boolean userManager_ARS_TYPE_C = pbxbean.getUserManagerARS_TYPE_C();
boolean userManager_ARS_TYPE_D = pbxbean.getUserManagerARS_TYPE_D();
boolean userManager_JSCRIPT = pbxbean.isUserManagerJSCRIPT();
String adminBase_CRT = pbxbean.getPbxAdminBaseCRT();
String userManager_ModelName = pbxbean.getUserManagerModelName();

boolean showCopyRight = pbxbean.showCopyRight(currentBean);
boolean showWiki = pbxbean.showWiki(currentBean);
String adminBase_WST = pbxbean.getPbxAdminBaseWST();
boolean userManager_WEBRTC = pbxbean.getUserManagerWEBRTC();

// The skin is stored in the session under '^^^SKIN'. It is consulted only when the logo condition
// below holds.
SkinInfo skin = (SkinInfo)currentBean.getSessionValue("^^^SKIN");
String logopath = null;
// The logo path is set only when the first check passes and either the session is not SA or the
// option code contains "H1". If a skin is present, its logo_path wins over the user config
// property 'logo.path'. Otherwise logopath stays null and is written as JS null.
if( pbxbean.isGalvetix(currentBean) && (false == pbxbean.isSA(currentBean) || pbxbean.getOptionCode().indexOf("H1") >= 0) ){
	logopath = (skin == null) ? pbxbean.getCurrentUserConfigProp().getProperty("logo.path") : skin.logo_path; 
}

      out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS",  currentBean)) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE",  currentBean)) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI",  currentBean)) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX",  currentBean)) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX",  currentBean)) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOGOUT\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxFrame.LOGOUT",  currentBean))  );
      out.write("\";\r\n\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.CLOSE\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxFrame.CLOSE",  currentBean))  );
      out.write("\";\t\t\t\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.BUY\"] = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxFrame.BUY",  currentBean))  );
      out.write("\";\t\t\t\r\nvariables[\"PbxAdminBase.PN\"] = ");
      out.print( adminBase_PN == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(adminBase_PN) + "\"");
      out.write(";\r\nvariables[\"UserManager.getPID()\"] = ");
      out.print( userManagerPID == null ? "null" : "\"" +  com.galvetix.util.HtmlUtil.escapeDq(userManagerPID) + "\"" );
      out.write(";\r\nvariables[\"UserManager.isEvalVersion()\"] = ");
      out.print( userManager_evalversion);
      out.write(";\r\nvariables[\"PbxAdminBase.VER\"] = ");
      out.print( adminBase_VER == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(adminBase_VER) + "\"" );
      out.write(";\r\nvariables[\"UserManager.isTempLicense()\"] = ");
      out.print( userManager_isTempLicense);
      out.write(";\r\nvariables[\"UserManager.isUnbound()\"] = ");
      out.print( userManager_isUnbound);
      out.write(";\r\nvariables[\"UserManager.getMaxConcurrentUsers()\"] = ");
      out.print( userManager_MaxConcurrentUsers == null ? "null" : "\"" +  com.galvetix.util.HtmlUtil.escapeDq(userManager_MaxConcurrentUsers) + "\"" );
      out.write(";\r\nvariables[\"UserManager.getMaxUsers()\"] = ");
      out.print( userManager_MaxUsers);
      out.write(";\r\nvariables[\"UserManager.getG729Limit()\"] = ");
      out.print( userManager_G729Limit);
      out.write(";\r\nvariables[\"UserManager.getMaxPbxAgents()\"] = ");
      out.print( userManager_MaxPbxAgents);
      out.write(";\r\nvariables[\"UserManager.isSaxa()\"] = ");
      out.print( userManager_isSaxa);
      out.write(";\r\nvariables[\"UserManager.isEnabledMultiline()\"] = ");
      out.print( userManager_isEnabledMultiline);
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_B\"] = ");
      out.print( userManager_ARS_TYPE_B);
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_C\"] = ");
      out.print( userManager_ARS_TYPE_C);
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_D\"] = ");
      out.print( userManager_ARS_TYPE_D);
      out.write(";\r\nvariables[\"UserManager.isPALEnabled()\"] = ");
      out.print( userManager_isPALEnabled);
      out.write(";\r\nvariables[\"UserManager.JSCRIPT\"] = ");
      out.print( userManager_JSCRIPT);
      out.write(";\r\nvariables[\"UserManager.hasExpireDate()\"] = ");
      out.print( userManager_hasExpireDate);
      out.write(";\r\nvariables[\"UserManager.getDaysLeft()\"] = ");
      out.print( userManager_getDaysLeft);
      out.write(";\r\nvariables[\"UserManager.WEBRTC\"] = ");
      out.print( userManager_WEBRTC);
      out.write(";\r\nvariables[\"SipAdminBase.isPnEnabled()\"] = ");
      // These four flags come straight from static SipAdminBase methods, not from pbxbean, so they
      // do not depend on the current bean.
      out.print( SipAdminBase.isPnEnabled());
      out.write(";\r\nvariables[\"SipAdminBase.isOfEnabled()\"] = ");
      out.print( SipAdminBase.isOfEnabled());
      out.write(";\r\nvariables[\"SipAdminBase.isSecurityEdition()\"] = ");
      out.print( SipAdminBase.isSecurityEdition());
      out.write(";\r\nvariables[\"SipAdminBase.isAdvanced()\"] = ");
      out.print( SipAdminBase.isAdvanced());
      out.write(";\r\nvariables[\"PbxAdminBase.CRT\"] = ");
      out.print( adminBase_CRT == null ? "null" : "\"" +  com.galvetix.util.HtmlUtil.escapeDq(adminBase_CRT) + "\"" );
      out.write(";\r\nvariables[\"PbxAdminBase.getUserManagerModelName()\"] = ");
      out.print( userManager_ModelName == null ? "null" : "\"" +  com.galvetix.util.HtmlUtil.escapeDq(userManager_ModelName) + "\"" );
      out.write(";\r\nvariables[\"showCopyRight()\"] = ");
      out.print( showCopyRight);
      out.write(";\r\nvariables[\"showWiki()\"] = ");
      out.print( showWiki);
      out.write(";\r\nvariables[\"PbxAdminBase.WST\"] = ");
      out.print( adminBase_WST == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(adminBase_WST) + "\"" );
      out.write(";\r\nvariables[\"logopath\"] =  ");
      out.print( logopath == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq(logopath) + "\"");
      // show_statusbar is always written as false. The expression after it sits inside a JS
      // comment.
      out.write(";\r\nvariables[\"show_statusbar\"] = false;// variables[\"isPbxSA\"] || variables[\"isTenantAdmin\"];\r\n");
      out.write("\r\n");

}
      out.write("\r\n\r\n\t\t\t");


// _prtenant and _pruser are added to `variables` only when non-null, so client code must treat
// both properties as possibly absent.
String adminBasePrTenant = adminBase.getProcessTenant();
if( adminBasePrTenant != null ){

      out.write("\r\n\t\t\tvariables._prtenant = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(adminBasePrTenant));
      out.write("\";\r\n\t\t\t");
}
      out.write("\r\n\t\t\t");

String adminBase_prUser = adminBase.getProcessUser();
if( adminBase_prUser != null ){

      out.write("\r\n\t\t\tvariables._pruser = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(adminBase_prUser) );
      out.write("\";\r\n\t\t\t");
}
      // From here the client code runs as follows. _onReadyTop builds _CONTENT_PAGE from
      // `variables`, calls every before-display callback with the Deferred class, and keeps each
      // truthy return value. With none, the body is shown at once. Otherwise a countdown shows it
      // when the last one resolves. Example: two callbacks return deferreds, `remain` starts at 2,
      // and the body appears on the second resolution.
      out.write("\r\n\t\t\t\r\n\t\t\t_CONTENT_PAGE = new PbxContentPage(variables);\r\n\r\n\t\t\tvar funclen = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.length;\r\n\t\t\tvar deferreds = [];\r\n\t\t\tfor( var i = 0; i ");
      out.write("< funclen; i++ ){\r\n\t\t\t\tvar deferred = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS[i](DojoDeferred);\r\n\t\t\t\tif( deferred ){\r\n\t\t\t\t\tdeferreds.push( deferred );\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\tvar deferredCount = deferreds.length;\r\n\r\n\t\t\tif( deferredCount == 0 ){\r\n\t\t\t\t_showDocumentBody();\r\n\t\t\t}\r\n\t\t\telse{\r\n\t\t\t\tvar remain = deferredCount;\r\n\t\t\t\tfor( var i = 0; i ");
      // _showDocumentBody waits for dojo/ready, calls onShowDocumentBody and then sets the body's
      // display to block, which overrides the display:none style rule in the head. With
      // PARSE_ON_LOAD true, widgets are parsed first and _onReadyTop runs from always(), so it
      // runs whether or not parsing succeeds. go, go_u, submitForm, windowOpen and the parameter
      // helpers all forward to _CONTENT_PAGE, so they work only after _onReadyTop has assigned it.
      out.write("< deferredCount; i++ ){\r\n\t\t\t\t\tdeferreds[i].then(\r\n\t\t\t\t\t\tfunction( _ ){\r\n\t\t\t\t\t\t\tremain--;\r\n\t\t\t\t\t\t\tif( remain === 0 ){\r\n\t\t\t\t\t\t\t\t_showDocumentBody();\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t}\r\n\r\n\r\n\t\t}\r\n\r\n\r\n\t\tfunction _showDocumentBody(){\r\n\t\t\trequire( [\"dojo/ready\"],\r\n\t\t\t\tfunction( Ready ){\r\n\t\t\t\t\tReady(\r\n\t\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\t\t_CONTENT_PAGE.onShowDocumentBody();\r\n\t\t\t\t\t\t\tdocument.body.style.display =\"block\";\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t}\r\n\r\n\r\n\t\tPARSE_ON_LOAD =true;\r\n\t\tDOJO_COOKIE = null;\r\n        require( [\"dojo/Deferred\",\"dojo/cookie\", \"dojo/parser\",\"dojo/ready\", \"PbxAdmin/PbxContentPage\", \"dojo/domReady!\",\"dijit/form/Form\", \"dijit/form/TextBox\", \"dijit/form/CheckBox\",\"dijit/form/Select\",\"dijit/form/MultiSelect\", \"dijit/form/SimpleTextarea\",\"dijit/form/RadioButton\"],\r\n\t\t\tfunction( DojoDeferred, DojoCookie, Parser, Ready,  PbxContentPage, domReady ){\r\n\t\t\t\tDOJO_COOKIE = DojoCookie;\r\n\r\n\t\t\t\tReady(\r\n\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\tif( PARSE_ON_LOAD === true ){\r\n\t\t\t\t\t\t\tParser.parse().always( function(){ _onReadyTop(PbxContentPage, DojoDeferred); } );\r\n");
      out.write("\t\t\t\t\t\t}\r\n\t\t\t\t\t\telse{\r\n\t\t\t\t\t\t\t_onReadyTop(PbxContentPage, DojoDeferred );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t\t\t);\r\n\r\n\r\n\r\n\t\t\t}\r\n        );\r\n\t\t\r\n\t\t\r\n\r\n        function go( s, openTarget  ){\r\n\t\t\t\t_CONTENT_PAGE.go( s, openTarget );\r\n        }\r\n\t\t\r\n        function go_u( s, user ){\r\n\t\t\tvar url = \"bean=\" + s  + \"&etype=user&user=\" + user;\r\n\t\t\t_CONTENT_PAGE.go( url, \"_self\");\r\n        }\r\n\r\n\t\tfunction submitForm(f){\r\n\t\t\t_CONTENT_PAGE.submitForm(f);\r\n\t\t}\r\n\t\t\r\n\t\tfunction windowOpen( url, name, features ){\r\n\t\t\t_CONTENT_PAGE.windowOpen( url, name, features );\r\n\t\t}\r\n\r\n\t\tfunction toGateUrl( queryOrGateUrl ){\r\n\t\t\treturn _CONTENT_PAGE.toGateUrl( queryOrGateUrl );\r\n\t\t}\r\n\r\n\t\tfunction addCommonParamsToString( s ){\r\n\t\t\treturn _CONTENT_PAGE.addCommonParamsToString( s );\r\n\t\t}\r\n\t\t\r\n\t\tfunction setCommonParamsToMap( oMap ){\r\n\t\t\t_CONTENT_PAGE.setCommonParamsToMap( oMap );\r\n\t\t}\r\n\r\n\r\n\tfunction trim(s) {\r\n\t\t\twhile (s.substring(0,1) == ' ') {\r\n\t\t\t\ts = s.substring(1,s.length);\r\n\t\t\t}\r\n\t\t\twhile (s.substring(s.length-1,s.length) == ' ') {\r\n\t\t\t\ts = s.substring(0,s.length-1);\r\n");
      // Each setXxxOpenPage function stores a bean name through DOJO_COOKIE. The cookie is named
      // by role plus _cookie_suffix and expires after 90 days. DOJO_COOKIE is null until the
      // module callback has run.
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


	// menu, the level-1 menu id, decides which side-menu item is marked selected. t_user and
	// t_tenant decide whether user and tenant categories are built and what query their links
	// carry.
	PbxAdminBase base = (PbxAdminBase) Bean.getBean(request, response);
	String menu = base.getMenu(1);
	base.getMenu(2);
	String t_user = base.getUser();
	String t_tenant = base.getProcessTenant();

      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // webphone first asks the gate, through XHR, whether this user may use the web phone. The
      // response text "true" opens the popup window. Any other text, or a failed request, sends
      // the user to the web phone settings page through go_u. The user name is URL-encoded
      // wherever it is inserted.
      out.write("<!--    \r\n\r\n\tfunction webphone(){\r\n\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n\t        // WebRTC enabled\r\n\t    }else{\r\n\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n\t    }\t\r\n\t\trequire(\r\n\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\t\tfunction( Registry, XHR ){\r\n\t\t\t\t\tvar query = 'bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=");
      out.print(NetUtil.encodeURLParam(String.valueOf(t_user), "UTF-8"));
      out.write("';\r\n\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n\t\t\t\t\t).then(\r\n\t\t\t\t\t\tfunction( ret ){\r\n\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n\t\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
      out.print(NetUtil.encodeURLParam(String.valueOf(t_user), "UTF-8"));
      out.write("' );\t\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t,\r\n\t\t\t\t\t\tfunction(err){\r\n\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
      out.print(NetUtil.encodeURLParam(String.valueOf(t_user), "UTF-8"));
      // addSidemenuCategoryItem pushes one item onto the given array. When menuId is empty, the
      // link doubles as the id. Ids in this page follow the form 'link@category_id', and
      // `selected` is computed on the server by comparing the menu id.
      out.write("' );\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t);\r\n\t}\r\n\r\n\r\n\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n\t\tif( !menuId ){\r\n\t\t\tmenuId = link;\r\n\t\t}\r\n\t\tvar item ={\r\n\t\t\tmenu_id : menuId,\r\n\t\t\tcontent : content,\r\n\t\t\tlink : link,\r\n\t\t\tselected : selected\r\n\t\t};\r\n\t\tar.push( item );\r\n\t}\r\n\t\r\n\t\t\r\n\t");

	// PBX properties gate the user items. A property that is absent or "0" shows the item, any
	// other value hides it, and bAdmin shows it regardless.
	Properties prop = PbxAdminBase.getPbxProperties();
	if (t_user != null) {

      out.write("\r\n\t\t var itemsUser = [];\r\n\t\t");

	    	// With a user menu, every item link gets t_tenantUserQuery appended. Example: user
	    	// "u1" and tenant "t1" give "&user=u1&_prtenant=t1"; with a null tenant only
	    	// "&user=u1" remains.
	    	if( base.hasUserMenu() ){	// has_user_menu is true
		    	String prm_user = NetUtil.encodeURLParam(t_user, "UTF-8" );
		    	String prm_prtenant ="";
		    	if (t_tenant!= null) {
		    		prm_prtenant = "&_prtenant=" + NetUtil.encodeURLParam(t_tenant, "UTF-8" );
		    	}
   			    // Overwrites prm_prtenant with the full query: the encoded user part first, then
   			    // the tenant part built just above.
   			    prm_prtenant = "&user=" + prm_user  + prm_prtenant;

      out.write("\r\n\t\t\t\tvar t_tenantUserQuery = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq(prm_prtenant) );
      out.write("\";\r\n\t\t\t\t");
// Each item's selected flag is true only when the level-1 menu id matches its own id, here
// 'pbx_user_info'.
if( base.bAdmin ||  "0".equals(prop.getProperty("usermenu.user", "0"))){
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( base.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_USER")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
      out.print("pbx_user_info".equals(menu));
      out.write(");\r\n\t\t\t\t");
}
      out.write("\r\n\t\t\t\t");
if( base.bAdmin || "0".equals(prop.getProperty("usermenu.phones", "0"))){
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( base.getMessage("jsp.pbxadmin.web.PbxPhones.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
      out.print("pbx_user_phone".equals(menu));
      out.write(");\r\n\t\t\t\t");
}
      out.write("\r\n\t\t\t\t");
if( base.bAdmin || "0".equals(prop.getProperty("usermenu.inbound", "0"))){
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( base.getMessage("jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
      out.print("pbx_user_inbound".equals(menu));
      out.write(");\r\n\t\t\t\t");
}
      out.write("\r\n\t\t\t\t");
if( base.bAdmin || "0".equals(prop.getProperty("usermenu.voicemail", "0"))){
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( base.getMessage("jsp.pbxadmin.web.PbxMessages.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
      out.print("pbx_user_voicemail".equals(menu));
      out.write(");\r\n\t\t\t\t");
}
      out.write("\r\n\t\t\t\t");
// The call status item is added only for non-admin sessions, and then only when
// 'usermenu.callstatus' is absent or "0".
if( !base.bAdmin ){
      out.write("\r\n\t\t\t\t\t");
if( base.bAdmin || "0".equals(prop.getProperty("usermenu.callstatus", "0"))){
      out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( base.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
      out.print("pbx_user_callstatus".equals(menu));
      out.write(");\r\n\t\t\t\t\t");
}
      out.write("\r\n\t\t\t\t");
}
      out.write("\r\n\t\t\t\t");
if( base.bAdmin || "0".equals(prop.getProperty("usermenu.logs", "0"))){
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( base.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
      out.print("pbx_user_log".equals(menu));
      out.write(");\r\n\t\t\t\t");
}
      out.write("\r\n\t\t\t\t");
if( !base.bAdmin ){
      out.write("\r\n\t\t\t\t\t");
// && binds tighter than ||, and bAdmin is false inside this block. The notes item therefore needs
// both 'usermenu.notes' and 'menu.notes' to be absent or "0".
if( base.bAdmin || "0".equals(prop.getProperty("usermenu.notes", "0")) && "0".equals(prop.getProperty("menu.notes", "0"))){
      out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( base.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
      out.print("pbx_note".equals(menu));
      out.write(" );\r\n\t\t\t\t\t");
}
      out.write("\r\n\t\t\t\t");
}
      out.write("\r\n\t\t\t\t");
if( base.bAdmin || "0".equals(prop.getProperty("usermenu.account", "0"))){
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( base.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
      out.print("pbx_user_account".equals(menu));
      out.write(" );\t\t\t\t\r\n\t\t\t\t");
}
      out.write("\r\n\t\t\t\t");
// Web Phone is offered only when the listed user matches the session user and the session's
// UserManager exists with tnt_webphone set and WSS enabled. The emitted script further limits it
// to pages served over https. The webphone function object itself is passed as the link.
if( prm_user.equals(base.getSessionUser()) ){
	UserManager um = base.getSessionUserManager();
	if( um != null && um.tnt_webphone && SipAdminBase.isWssEnabled() ){
      out.write("\r\n\t\t\t\t\tif( location.protocol == \"https:\" ){\r\n\t\t\t\t\t\taddSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n\t\t\t\t\t}\t\r\n\t\t\t\t");
	}
}
      out.write("\r\n\t\t\t\t");

		}else{		// has_user_menu is false
      // Without a user menu, only the account item can be added, and its link just calls
      // refreshPage().
      out.write("\r\n\t\t\t\t");
if( base.bAdmin || "0".equals(prop.getProperty("usermenu.account", "0"))){
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( base.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")) );
      out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
      out.print("pbx_user_account".equals(menu));
      out.write(");\r\n\t\t\t\t");
}
      out.write("\r\n\t\t\t");

		}
		
      // The user category is pushed once its items are collected. The menu shows items in the
      // order they were added above.
      out.write("\r\n\t\t\tvar userCategory_PbxTop = {};\r\n\t\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\t\tuserCategory_PbxTop.title = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( base.getMessage("jsp.pbxadmin.web.PbxFrame.USER")) );
      out.write("\";\r\n\t\t\tuserCategory_PbxTop.items = itemsUser;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
 }else{

	  	// With no user, an empty user category is still pushed when UserManager.TNT is off or the
	  	// session is a tenant.
	  	if ( !UserManager.TNT || base.isTenant() ) {
      out.write(" \r\n\t\tvar userCategory_PbxTop = {};\r\n\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\tuserCategory_PbxTop.title = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( base.getMessage("jsp.pbxadmin.web.PbxFrame.USER")) );
      out.write("\";\r\n\t\tuserCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
}
  }
      out.write("\r\n\t\r\n\t\r\n\t\r\n\t\r\n\t");
      out.write("\r\n\r\n\t\r\n\t");
// Tenant category for admins. With a tenant session under UserManager.TNT, its items carry
// "&_prtenant=" plus the encoded tenant. Under UserManager.TNT without a tenant session, the
// category is pushed with no items. Without UserManager.TNT nothing is added here.
if ( base.bAdmin ) {
		if ( base.isTenant() && UserManager.TNT) {
		String prtenant_param = NetUtil.encodeURLParam(t_tenant, "UTF-8" );
		prtenant_param = "&_prtenant=" + prtenant_param;
		if( base.isSA() ){}

      out.write("\r\n\t\t\tvar t_tenantQuery = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( prtenant_param) );
      out.write("\";\r\n\t\t\tvar itemsTenant = [];\r\n     \t\taddSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( base.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE")) );
      out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", ");
      out.print("pbx_extension".equals(menu));
      out.write(");\r\n\t\t\t");
// DID routing and notes follow the same absent-or-"0" property rule as the user items, but SA
// sessions always see them. The options item appears only for SA.
if( base.isSA() || "0".equals(prop.getProperty("menu.did", "0"))){
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( base.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", ");
      out.print("pbx_did".equals(menu));
      out.write(");\r\n\t\t\t");
}
      out.write("\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( base.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", ");
      out.print("pbx_prompt".equals(menu));
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( base.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", ");
      out.print("pbx_admin_callstatus".equals(menu));
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( base.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", ");
      out.print("pbx_admin_log".equals(menu));
      out.write(");\r\n\t\t\t");
if( base.isSA() || "0".equals(prop.getProperty("menu.notes", "0"))){
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( base.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", ");
      out.print("pbx_note".equals(menu));
      out.write(");\r\n\t\t\t");
}
      out.write("\r\n\t\t\t");
if( base.isSA() ){
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( base.getMessage("jsp.pbxadmin.web.PbxOption.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", ");
      out.print("pbx_tenant_options".equals(menu));
      out.write(");\r\n\t\t\t");
}
      out.write("\r\n\t\t\t\r\n\t\t\tvar tenantCategory_PbxTop = {};\r\n\t\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\t\ttenantCategory_PbxTop.title = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( base.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")) );
      out.write("\";\r\n\t\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\t\ttenantCategory_PbxTop.items = itemsTenant;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t");
		}else if ( UserManager.TNT ) {
      out.write("\r\n\t\tvar tenantCategory_PbxTop = {};\r\n\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\ttenantCategory_PbxTop.title = \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( base.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")) );
      out.write("\";\r\n\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\ttenantCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t");
	}
}
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\t\r\n\t\r\n\t");
// PBX category for an admin when UserManager.TNT is off. Values are stored as request attributes
// and read straight back below, and '_jsp_pbx_menu' set to 'sa_single' decides which of the two
// menu shapes is written. This condition needs UserManager.TNT off and the next such block needs
// it on, so at most one of them runs per request.
if( base.bAdmin && !UserManager.TNT ){
      out.write("\r\n\t\t\t");


	request.setAttribute("_jsp_topmenu", menu);
	request.setAttribute("_jsp_t_user", t_user);
	request.setAttribute("_jsp_t_tenant", t_tenant);
	request.setAttribute("_jsp_pbx_bean", base);

	// "sa_mt" or "sa_single"
	request.setAttribute("_jsp_pbx_menu", "sa_single" );	


      out.write("\t\t\r\n\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

// Reads back the attributes just stored. tenantAttr falls back to an empty string so length() can
// be called on it. '_jsp_pbx_bean' holds base, which must also be a PbxBean for the cast to
// succeed.
String pbx_menu = (String)request.getAttribute("_jsp_pbx_menu");
Bean pbxsettings_bean = Bean.getBean(request, response);
String topmenu = (String)request.getAttribute("_jsp_topmenu");
String tenantAttr = (String)request.getAttribute("_jsp_t_tenant");if( tenantAttr == null ){ tenantAttr = "";}
PbxBean pbx_bean = (PbxBean)request.getAttribute("_jsp_pbx_bean");
Properties pbxProp = pbx_bean.getPbxProp();

      out.write("\r\n\r\n        ");
if( "sa_single".equals(pbx_menu) ){
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", pbxsettings_bean)) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", pbxsettings_bean )) );
      out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
      out.print("pbx_extension".equals(topmenu));
      out.write(" );\r\n\t\t\t\t");
// Defaults differ. 'menu.prompt', 'menu.ars' and 'menu.ivr' default to "1", so when absent these
// items are hidden from non-SA sessions. 'menu.did' and 'menu.notes' default to "0", so when
// absent they are shown.
if( pbx_bean.isSA(pbxsettings_bean) || "0".equals( pbxProp.getProperty("menu.prompt", "1"))  ){
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", pbxsettings_bean )) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
      out.print("pbx_prompt".equals(topmenu));
      out.write(" );\r\n\t\t\t\t");
}
      out.write("\r\n\t\t\t\t");
if( pbx_bean.isSA(pbxsettings_bean) || "0".equals( pbxProp.getProperty("menu.ars", "1"))  ){
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", pbxsettings_bean )) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print("pbx_ars".equals(topmenu));
      out.write(" );\r\n\t\t\t\t");
}
      out.write("\r\n\t\t\t\t");
if( pbx_bean.isSA(pbxsettings_bean) || "0".equals( pbxProp.getProperty("menu.did", "0"))  ){
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", pbxsettings_bean )) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
      out.print("pbx_did".equals(topmenu));
      out.write(" );\r\n\t\t\t\t");
}
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE", pbxsettings_bean )) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
      out.print("pbx_admin_callstatus".equals(topmenu));
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE", pbxsettings_bean )) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
      out.print("pbx_admin_log".equals(topmenu));
      out.write(" );\r\n\t\t\t\t");
if( pbx_bean.isSA(pbxsettings_bean) || "0".equals( pbxProp.getProperty("menu.notes", "0"))  ){
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", pbxsettings_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
      out.print("pbx_note".equals(topmenu));
      out.write(" );\r\n\t\t\t\t");
}
      out.write("\r\n\t\t\t\t");
// The IVR item needs enabledIVR() first and then the same SA-or-property rule as the other items.
if( pbx_bean.enabledIVR()){
      out.write("\t\t\t\r\n\t\t\t\t\t");
if( pbx_bean.isSA(pbxsettings_bean) || "0".equals( pbxProp.getProperty("menu.ivr", "1"))  ){
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", pbxsettings_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print("pbx_ivr".equals(topmenu));
      out.write(" );\r\n\t\t\t\t\t");
}
      out.write("\t\t\t\r\n\t\t\t\t");
}
      out.write("\t\t\t\r\n\t\t\t\t");
if( pbx_bean.isSA(pbxsettings_bean) ){
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", pbxsettings_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print("pbx_options".equals(topmenu));
      out.write(" );\r\n\t\t\t\t");
} // end of check for PBX SA Menu

}else if( "sa_mt".equals(pbx_menu) ){

      // Multi-tenant shape: tenant list, system prompts and notes with type=sa, routes, IVR when
      // enabled, and options, with no property checks. Prompts and notes are marked selected only
      // when no tenant is being processed. Example: topmenu 'pbx_prompt' with tenantAttr "t1"
      // leaves the prompts item unselected.
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", pbxsettings_bean)) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE", pbxsettings_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
      out.print("pbx_tenants".equals(topmenu));
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", pbxsettings_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
      out.print("pbx_prompt".equals(topmenu) && tenantAttr.length() == 0);
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", pbxsettings_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print("pbx_ars".equals(topmenu));
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", pbxsettings_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
      out.print("pbx_note".equals(topmenu) && tenantAttr.length() == 0);
      out.write(");\r\n\t\t\t");
if( pbx_bean.enabledIVR()){
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", pbxsettings_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print("pbx_ivr".equals(topmenu));
      out.write(");\r\n\t\t\t");
}
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", pbxsettings_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print("pbx_options".equals(topmenu));
      out.write(");\r\n\t");

}// end of check for menu


      out.write("\r\n\r\n");
      out.write("\r\n\t");
}
      out.write("\r\n");
// The same hand-over as the single-system block, but with '_jsp_pbx_menu' set to 'sa_mt'. It is
// used for SA sessions when UserManager.TNT is on.
if( base.isSA() && UserManager.TNT ){
      out.write("\r\n\t\t\t");


	request.setAttribute("_jsp_topmenu", menu);
	request.setAttribute("_jsp_t_user", t_user);
	request.setAttribute("_jsp_t_tenant", t_tenant);
	request.setAttribute("_jsp_pbx_bean", base);

	// "sa_mt" or "sa_single"
	request.setAttribute("_jsp_pbx_menu", "sa_mt" );	


      out.write("\t\t\r\n\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

// Reads the attributes set just above. As before, tenantAttr becomes "" when missing, and the
// stored base must be castable to PbxBean.
String pbx_menu = (String)request.getAttribute("_jsp_pbx_menu");
Bean pbxsettings_bean = Bean.getBean(request, response);
String topmenu = (String)request.getAttribute("_jsp_topmenu");
String tenantAttr = (String)request.getAttribute("_jsp_t_tenant");if( tenantAttr == null ){ tenantAttr = "";}
PbxBean pbx_bean = (PbxBean)request.getAttribute("_jsp_pbx_bean");
Properties pbxProp = pbx_bean.getPbxProp();

      out.write("\r\n\r\n        ");
if( "sa_single".equals(pbx_menu) ){
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", pbxsettings_bean)) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", pbxsettings_bean )) );
      out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
      out.print("pbx_extension".equals(topmenu));
      out.write(" );\r\n\t\t\t\t");
if( pbx_bean.isSA(pbxsettings_bean) || "0".equals( pbxProp.getProperty("menu.prompt", "1"))  ){
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", pbxsettings_bean )) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
      out.print("pbx_prompt".equals(topmenu));
      out.write(" );\r\n\t\t\t\t");
}
      out.write("\r\n\t\t\t\t");
if( pbx_bean.isSA(pbxsettings_bean) || "0".equals( pbxProp.getProperty("menu.ars", "1"))  ){
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", pbxsettings_bean )) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print("pbx_ars".equals(topmenu));
      out.write(" );\r\n\t\t\t\t");
}
      out.write("\r\n\t\t\t\t");
if( pbx_bean.isSA(pbxsettings_bean) || "0".equals( pbxProp.getProperty("menu.did", "0"))  ){
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", pbxsettings_bean )) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
      out.print("pbx_did".equals(topmenu));
      out.write(" );\r\n\t\t\t\t");
}
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE", pbxsettings_bean )) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
      out.print("pbx_admin_callstatus".equals(topmenu));
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE", pbxsettings_bean )) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
      out.print("pbx_admin_log".equals(topmenu));
      out.write(" );\r\n\t\t\t\t");
if( pbx_bean.isSA(pbxsettings_bean) || "0".equals( pbxProp.getProperty("menu.notes", "0"))  ){
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", pbxsettings_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
      out.print("pbx_note".equals(topmenu));
      out.write(" );\r\n\t\t\t\t");
}
      out.write("\r\n\t\t\t\t");
if( pbx_bean.enabledIVR()){
      out.write("\t\t\t\r\n\t\t\t\t\t");
if( pbx_bean.isSA(pbxsettings_bean) || "0".equals( pbxProp.getProperty("menu.ivr", "1"))  ){
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", pbxsettings_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print("pbx_ivr".equals(topmenu));
      out.write(" );\r\n\t\t\t\t\t");
}
      out.write("\t\t\t\r\n\t\t\t\t");
}
      out.write("\t\t\t\r\n\t\t\t\t");
if( pbx_bean.isSA(pbxsettings_bean) ){
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", pbxsettings_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print("pbx_options".equals(topmenu));
      out.write(" );\r\n\t\t\t\t");
} // end of check for PBX SA Menu

}else if( "sa_mt".equals(pbx_menu) ){

      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", pbxsettings_bean)) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE", pbxsettings_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
      out.print("pbx_tenants".equals(topmenu));
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", pbxsettings_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
      // Prompts and notes are marked selected only when tenantAttr is empty, so a tenant-scoped
      // prompt or notes page does not highlight the system-level item.
      out.print("pbx_prompt".equals(topmenu) && tenantAttr.length() == 0);
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", pbxsettings_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print("pbx_ars".equals(topmenu));
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", pbxsettings_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
      out.print("pbx_note".equals(topmenu) && tenantAttr.length() == 0);
      out.write(");\r\n\t\t\t");
if( pbx_bean.enabledIVR()){
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", pbxsettings_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print("pbx_ivr".equals(topmenu));
      out.write(");\r\n\t\t\t");
}
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( com.galvetix.util.HtmlUtil.escapeDq( pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", pbxsettings_bean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print("pbx_options".equals(topmenu));
      out.write(");\r\n\t");

}// end of check for menu


      out.write("\r\n\r\n");
      out.write("\r\n\t");
}
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\r\n\t");
// SIP, system and maintenance categories for SA sessions, or for admins when UserManager.TNT is
// off. The attributes set next make sip_login "sa" and sip_pbx "true", so with these values the
// non-domain branch and its PBX sub-branch are the ones taken.
if( base.isSA() || ( base.bAdmin && !UserManager.TNT )){
      out.write("\r\n\t\t   ");


request.setAttribute("_jsp_sip_menu", menu);
request.setAttribute("_jsp_sip_login", "sa");
request.setAttribute("_jsp_sip_pbx", "true");
// UserManager.ADVANCED_SIPSV is passed as the string "true" or "false", which the Aliases check
// below compares as text.
request.setAttribute("_jsp_sip_advanced", String.valueOf(UserManager.ADVANCED_SIPSV));

      out.write(" \r\n\t\t   ");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

String sip_menu = (String)request.getAttribute("_jsp_sip_menu");
String sip_login= (String)request.getAttribute("_jsp_sip_login");
String sip_advanced= (String)request.getAttribute("_jsp_sip_advanced");
String sip_pbx = (String)request.getAttribute("_jsp_sip_pbx");
String sip_domain = (String)request.getAttribute("_jsp_sip_domain");
Bean sipadminBase = Bean.getBean(request, response);
// The bean stored by whichever PBX block ran. If neither ran, the attribute is absent and the
// three hide flags stay false.
PbxBean pbxbean_bean = (PbxBean)request.getAttribute("_jsp_pbx_bean");

boolean system_hide = false;
boolean maint_hide = false;
boolean server_hide = false;
// A PbxBean that is present but not SA hides the server, system and maintenance categories
// together. Without one, all three stay visible.
if( pbxbean_bean != null && !pbxbean_bean.isSA(sipadminBase) ){
	server_hide = true;
	system_hide = true;
	maint_hide = true;
}
if( !"domain".equals(sip_login) ){
	
	if( !server_hide ){

      // Registered Clients, Active Sessions, Dial Plan, Logs, Push Notification and Configuration
      // are listed unconditionally. User Authentication needs SipAdminBase.isUseAuthDb().
      out.write("\r\n\t\t\tvar itemsSipserver = [];\r\n\t\t\tvar mSipServer = {\r\n\t\t\t\tcategory_id : \"sipservermenu\",\r\n\t\t\t\ttitle : \"SIP SERVER\",\r\n\t\t\t\ttoggleable : false,\r\n\t\t\t\titems : itemsSipserver\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n\t\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
      out.print("sip_registered".equals(sip_menu));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
      out.print("sip_sessions".equals(sip_menu));
      out.write(");\r\n\t\r\n\t\t\t");
if( SipAdminBase.isUseAuthDb() ){
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
      out.print("sip_users".equals(sip_menu));
      out.write(");\r\n\t\t\t");
}
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
      out.print("sip_dialplan".equals(sip_menu));
      out.write(");\r\n\t\t\t\t\t   \r\n\t\t\t");
// Aliases appear when not in PBX mode or when advanced is "true". With sip_pbx "true" as set
// above, this depends only on UserManager.ADVANCED_SIPSV.
if( !"true".equals(sip_pbx) || "true".equals(sip_advanced) ){
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
      out.print("sip_alias".equals(sip_menu));
      out.write(");\r\n\t\t\t");
}
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
      out.print("sip_log".equals(sip_menu));
      out.write(");\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
      out.print("sip_pn".equals(sip_menu));
      out.write(" );\r\n\t\t\t");
if( !"true".equals(sip_pbx) ){
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
      out.print("sip_domain".equals(sip_menu));
      out.write(" );\r\n\t\t\t");
}
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
      out.print("sip_conf".equals(sip_menu));
      out.write(");\r\n\t");

	}
      out.write("\r\n\t\t\r\n\t");

	if( "true".equals(sip_pbx) ){

		if( !system_hide ){

      // The system category is written open and toggleable. Provisioning is listed only when
      // Provisioning.isEnable() returns true.
      out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
      out.print("status".equals(sip_menu));
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
      out.print("blocklist".equals(sip_menu));
      out.write(");\r\n\t\t\t\t");
 if( Provisioning.isEnable() ) { 
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
      out.print("provisioning".equals(sip_menu));
      out.write("); \r\n\t\t\t    ");
}
      out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
      out.print("openflow".equals(sip_menu));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxAutoSync\",  \"Redundancy\", itemsSystemmenu, \"pbxadmin.web.PbxAutoSync@system\",  ");
      out.print("redundancy".equals(sip_menu));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
      out.print("tools".equals(sip_menu));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
      out.print("diagnostics".equals(sip_menu));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
      out.print("sysadmin".equals(sip_menu));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
      out.print("email".equals(sip_menu));
      out.write(");\r\n\t\t\t\t\r\n\t\t");
}
      out.write("\r\n\t\t");
if( !maint_hide ){
      out.write("\t\t\t\t\t\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
      out.print("start_shutdown".equals(sip_menu));
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
      out.print("software".equals(sip_menu));
      // The Settings item sits inside a JS comment, so only its selected flag for 'm_settings' is
      // still evaluated and printed into that comment.
      out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
      out.print("m_settings".equals(sip_menu));
      out.write(" ); \r\n\t\t\t");
}      // !maint_hide
	}else{

      // The non-PBX system and maintenance categories point to sipadmin beans instead of the
      // pbxadmin ones. Here the maintenance category has no `open` flag.
      out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerStatus\",  \"Status\", itemsSystemmenu, \"sipadmin.web.ServerStatus@system\",  ");
      out.print("status".equals(sip_menu));
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
      out.print("sip_blocklist".equals(sip_menu));
      out.write(");\r\n\t\t\t\t");
 if( Provisioning.isEnable() ) { 
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
      out.print("provisioning".equals(sip_menu));
      out.write("); \r\n\t\t\t    ");
}
      out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
      out.print("openflow".equals(sip_menu));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SipAutoSync\",  \"Redundancy\", itemsSystemmenu, \"sipadmin.web.SipAutoSync@system\",  ");
      out.print("redundancy".equals(sip_menu));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
      out.print("tools".equals(sip_menu));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
      out.print("diagnostics".equals(sip_menu));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
      out.print("sysadmin".equals(sip_menu));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
      out.print("email".equals(sip_menu));
      out.write(");\r\n\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\t//open : false,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerInvoker\",  \"Start/Shutdown\", itemsMaintemenu, \"sipadmin.web.ServerInvoker@maintenance\",  ");
      out.print("start_shutdown".equals(sip_menu));
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Manage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"sipadmin.web.Manage&page=backup@maintenance\",  ");
      out.print("software".equals(sip_menu));
      out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"sipadmin.web.SipSettings\",  \"Settings\", itemsMaintemenu, \"sipadmin.web.SipSettings@maintenance\",  ");
      out.print("m_settings".equals(sip_menu));
      out.write(" );\r\n\t\t");

	}
}else{

		// Domain-login branch. The process domain of the SipAdminBase, when there is one, is
		// URL-encoded into "&_prdomain=" and appended to the two domain links; otherwise both
		// links go out without it. The cast requires the current bean to be a SipAdminBase.
		String prdomain=null;
		SipAdminBase sa_base = (SipAdminBase)sipadminBase;
		if( sa_base != null ){
			prdomain = sa_base.getProcessDomain();
		}
		String param_domain="";
		if( prdomain != null ){
			param_domain = "&_prdomain=" + NetUtil.encodeURLParam(prdomain,"UTF-8");
		}

      out.write("\r\n\t\tvar itemsDomain = [];\r\n\t\tvar mDomain = {\r\n\t\t\tcategory_id : \"domainmenu\",\r\n\t\t\ttitle : \"Domain\",\r\n\t\t\t//\"toggleable\" : true,\r\n\t\t\t\"items\" : itemsDomain\r\n\t\t}\r\n\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
      out.print( param_domain );
      out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
      out.print("sip_users".equals(sip_menu));
      out.write(");\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
      out.print( param_domain );
      out.write("\",  \"Domains\", itemsDomain, \"sipadmin.web.DomainEdit@domainmenu\",  ");
      out.print("sip_domain".equals(sip_menu));
      out.write(");\r\n\t\t");
 if( Provisioning.isEnable() ) { 
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsDomain, \"sipadmin.web.ProvisioningDevices@domainmenu\", ");
      out.print("provisioning".equals(sip_menu));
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
      // Registered as a before-display callback. It stores this page's bean name as the
      // last-opened page, in the tenant cookie under UserManager.TNT and in the SA cookie
      // otherwise. It then calls initPage, which a later script block defines. This works because
      // the callback runs from _onReadyTop after the DOM is ready. It returns nothing, so it adds
      // no deferred to wait for.
      out.write("<!--\r\naddOnBeforeDisplay(\r\nfunction(){\r\n");
 if( UserManager.TNT ) {
      out.write("\t\t\r\n\t\t\tsetTenantOpenPage( '");
      out.print( adminLogBean.getBeanName() );
      out.write("' );\r\n");
 } else { 
      out.write("\t\t\r\n\t\t\tsetSaOpenPage( '");
      out.print( adminLogBean.getBeanName() );
      out.write("' );\r\n");
 } 
      out.write("\t\t\r\n\tinitPage();\r\n}\r\n);\r\n//-->\r\n");
      out.write("</script>\t\t\r\n");
      out.write("</head>\r\n");
      // The body starts hidden by the head style rule on its class. _showDocumentBody sets its
      // display to block once all before-display deferreds have resolved.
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


	// getMenu(1) picks the tab set below, and getMenu(2) names the tab that setTabMenu marks as
	// current.
	PbxAdminBase base2 = (PbxAdminBase) Bean.getBean(request, response);
	String logMenu = base2.getMenu(1);
	String logSubmenu = base2.getMenu(2);

      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // These globals are assigned only when the module callback runs, not when this script
      // executes. tabMenuData starts empty and stays empty when no branch below matches logMenu.
      out.write("<!--\r\nDojoDeferred = null;\r\nDOJO_COOKIE = null;\r\nrequire( [\"dojo/Deferred\",\"dojo/cookie\"],\r\n\tfunction( Deferred, DojoCookie ){\r\n\t\tDojoDeferred = Deferred;\r\n\t\tDOJO_COOKIE = DojoCookie;\r\n\t}\r\n);\r\n\r\nvar tabMenuData = [];\r\n//-->\r\n");
      out.write("</script>\r\n\t\t");
 // Each recognised menu id replaces tabMenuData with one row of tabs, each tab having a name, id
 // and bean.
 if( "pbx_options".equals(logMenu) ){
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [\r\n\t\t\t\t\t\t[\r\n\t\t\t\t\t\t\t{name:\"");
      out.print( base2.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_SETTINGS") );
      out.write("\",id:\"general\",bean:\"pbxadmin.web.PbxOption\"},\r\n\t\t\t\t\t\t\t{name:\"");
      out.print( base2.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_USER_ACCESS") );
      out.write("\",id:\"useraccess\",bean:\"pbxadmin.web.PbxOption&page=1\"},\r\n\t\t\t\t\t\t\t{name:\"");
      out.print( base2.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE") );
      out.write("\",id:\"phonetype\",bean:\"pbxadmin.web.PbxPhoneTypeList\"}\r\n\t\t\t\t\t\t\t");
 // The extra-configuration tab is appended, with its leading comma, only when Setting.ADVANCED is
 // set.
 if( Setting.ADVANCED ){
      out.write("\r\n\t\t\t\t\t\t\t\t,{name:\"");
      out.print( base2.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_EXCONFIG") );
      out.write("\",id:\"exconfig\",bean:\"pbxadmin.web.PbxExConfig\"}\r\n\t\t\t\t\t\t\t");
 }
      out.write("\r\n\r\n\r\n\t\t\t\t\t\t]\r\n\t\t\t\t];\r\n\t\t\t");
      out.write("</script>\r\n\r\n\r\n\t\t");
 } else if( "pbx_extension".equals(logMenu) ){
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
      out.print( base2.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_USER") );
      out.write("\",id:\"pbx_extension_user\",bean:\"pbxadmin.web.PbxUserList&etype=user\"},\r\n\t\t\t\t\t{name:\"");
      out.print( base2.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_RINGGROUP") );
      out.write("\",id:\"pbx_extension_ringgroup\",bean:\"pbxadmin.web.PbxUserList&etype=ringgroup\"},\r\n\t\t\t\t\t{name:\"");
      out.print( base2.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONDITIONAL") );
      out.write("\",id:\"pbx_extension_conditional\",bean:\"pbxadmin.web.PbxUserList&etype=conditional\"},\r\n\t\t\t\t\t{name:\"");
      out.print( base2.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_IVR") );
      out.write("\",id:\"pbx_extension_ivr\",bean:\"pbxadmin.web.PbxUserList&etype=ivr\"},\r\n\t\t\t\t\t{name:\"");
      out.print( base2.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONFERENCE") );
      out.write("\",id:\"pbx_extension_conference\",bean:\"pbxadmin.web.PbxUserList&etype=conference\"},\r\n\t\t\t\t\t{name:\"");
      out.print( base2.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CALLBACK") );
      out.write("\",id:\"pbx_extension_callback\",bean:\"pbxadmin.web.PbxUserList&etype=callback\"}\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
 } else if( "redundancy".equals(logMenu) ){
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"Auto Sync\",id:\"autosync\",bean:\"pbxadmin.web.PbxAutoSync\"},\r\n\t\t\t\t{name:\"Mirroring\",id:\"sip_mirroring\",bean:\"sipadmin.web.Redundancy\"},\r\n\t\t\t\t{name:\"Heartbeat\",id:\"sip_heartbeat\",bean:\"sipadmin.web.Heartbeat\"}\r\n\t\t\t]];\r\n\t\t");
      out.write("</script>\r\n\t\t");
 } else if( "software".equals(logMenu) ){
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"Back Up\",id:\"pbx_backup\",bean:\"pbxadmin.web.PbxManage&page=backup\"},\r\n\t\t\t\t\t{name:\"Restore\",id:\"pbx_restore\",bean:\"pbxadmin.web.PbxManage&page=restore\"}\r\n\t\t\t\t\t");
 // The Report tab needs isMT(), Software Update needs isPbxMultiPbx() to be false, and Activate
 // License needs isSaxaSmall() to be false. Each is appended with a leading comma so the array
 // literal stays valid.
 if( base2.isMT() ){
      out.write("\r\n\t\t\t\t\t\t,{name:\"Report\",id:\"pbx_report\",bean:\"pbxadmin.web.PbxTenantReport\"}\r\n\t\t\t\t\t");
 }
      out.write("\r\n\t\t\t\t\t");
 if( !base2.isPbxMultiPbx() ){
      out.write("\r\n\t\t\t\t\t\t,{name:\"Software Update\",id:\"pbx_update\",bean:\"pbxadmin.web.PbxUpdate\"}\r\n\t\t\t\t\t");
 }
      out.write("\r\n\t\t\t\t\t");
 if( !base2.isSaxaSmall() ){
      out.write("\r\n\t\t\t\t\t\t,{name:\"Activate License\",id:\"pbx_reactivate\",bean:\"pbxadmin.web.PbxReactivate\"}\r\n\t\t\t\t\t");
 }
      out.write("\r\n\t\t\t\t\t");
 // The Remote Support tab needs a 'remote.support' property of at least three characters. The
 // empty default hides it.
 if( base2.getPbxProp().getProperty("remote.support", "").length() >= 3 ){
      out.write("\r\n\t\t\t\t\t\t,{name:\"Remote Support\",id:\"pbx_support\",bean:\"pbxadmin.web.PbxSupport\"}\r\n\t\t\t\t\t");
 }
      out.write("\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
 } else if( UserManager.JSCRIPT && "pbx_admin_log".equals(logMenu) ){
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
      out.print( base2.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") );
      out.write("\",id:\"pbx_admin_log\",bean:\"pbxadmin.web.PbxAdminLog\"},\r\n\t\t\t\t\t{name:\"");
      out.print( base2.getMessage("jsp.pbxadmin.web.PbxIvrLog.TITLE") );
      out.write("\",id:\"pbx_ivr_log\",bean:\"pbxadmin.web.PbxIvrLog\"}\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
 } else if( "status".equals(logMenu) ){
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"PBX\",id:\"pbx_status\",bean:\"pbxadmin.web.PbxServerStatus\"},\r\n\t\t\t\t{name:\"Media Server\",id:\"ms_status\",bean:\"pbxadmin.web.PbxServerStatus&page=ms\"},\r\n\t\t\t\t{name:\"SIP Server\",id:\"serverstatus\",bean:\"sipadmin.web.ServerStatus\"},\r\n            \t{name:\"System\",id:\"system_status\",bean:\"sipadmin.web.SystemStatus\"}\r\n\t\t\t]];\r\n\t\t");
      out.write("</script>\r\n\t\t ");
 } 
      out.write("\r\n\t");
      // Requires the page to run inside a parent window that exposes _FRAME_PAGE. setTabMenu
      // receives the tab array and the submenu id. initPage is empty here, but it has to exist
      // because the before-display callbacks call it.
      out.write("<script type=\"text/javascript\">\r\n\t\twindow.parent._FRAME_PAGE.getAdminFrame().setTabMenu( tabMenuData, \"");
      out.print( logSubmenu );
      out.write("\" );\r\n\t\tfunction initPage(){\r\n\t\t}\r\n\t");
      out.write("</script>");
      out.write("\r\n");
      out.write("<h1 class=\"title section_indent_l\" >");
      out.print( adminLogBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") );
      out.write("</h1>\r\n");
      out.write("<div class=\"section_separator_l\">");
      out.write("</div>\r\n");
      out.write("<div class=\"section_indent_l content_space\" >\r\n\t");
 // message must not be null. An empty message writes no div; otherwise the message is HTML-escaped
 // into one.
 if( adminLogBean.message.length() > 0 ){ 
      out.write("<div class=\"message\" >");
      out.print( com.galvetix.util.HtmlUtil.escape(adminLogBean.message));
      out.write("</div>");
 } 
      out.write("\r\n\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");


	// PbxLog supplies the filter state (date parts, start time, user, max count), the log file and
	// the html flag. isPbxAdminLog decides whether a user selector or a hidden user field is
	// written.
	PbxLog bean = (PbxLog) Bean.getBean(request, response);

	boolean isPbxAdminLog = (bean instanceof PbxAdminLog );
	String yyyy=bean.yyyy;
	String mm=bean.mm;
	String dd = bean.dd;
	// bean.suser provides both the language, which orders the date selectors, and the time
	// formatting of every row.
	String loglang = bean.suser.getLanguage();

	// Start time in epoch milliseconds, used to skip early records. "00:00" keeps 0, which skips
	// nothing. Otherwise the date parts and start time form 'YYYY-MM-DD HH:MM:00.000' for
	// dateUtil, and a parse failure also falls back to 0.
	long starttimeinMlls = 0;
	try{
		if( !"00:00".equals(bean.starttime) ){
			starttimeinMlls = PbxLog.dateUtil.fromYYYY_MM_DD_HH_MM_SS_SSS( yyyy + "-" + mm + "-" + dd + " " + bean.starttime + ":00.000" ).getTime();
		}
	}catch( Exception e ){
		starttimeinMlls = 0;
	}

      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // This before-display callback returns a Deferred. It resolves once registry and xhr are
      // loaded, the user-list request has been sent and every audio element with data-br-src has
      // its src set with the common parameters appended. The user-list reply is not waited for.
      out.write("<!--\r\nREQUEST_XHR = null;\r\nREGISTRY = null;\r\naddOnBeforeDisplay(\r\n\tfunction( DojoDeferred ){\r\n\t\tvar defe = new DojoDeferred();\r\n\t\trequire(\r\n\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\tfunction( Registry, RequestXhr ){\r\n\t\t\t\tREGISTRY = Registry;\r\n\t\t\t\tREQUEST_XHR = RequestXhr;\r\n\t\t\t\t\t\t\r\n\t\t\t\t_initUserSelect();\r\n\t\t\t\t//var wSelectUserLog = REGISTRY.byId(\"select_user_log\");\r\n\t\t\t\t//wSelectUserLog.on(\"hover\",\r\n\t\t\t\t//\tfunction(){\r\n\t\t\t\t//\t\tinitUserSelect();\r\n\t\t\t\t//\t}\r\n\t\t\t\t//);\t\t\r\n\t\t\t\t\r\n\t\t\t\tvar eAudios = document.querySelectorAll(\"audio\");\r\n\t\t\t\tvar eAudiosLen = eAudios.length;\r\n\t\t\t\tfor( var i = 0; i ");
      // ba sets the fdate form's operation and submits it through _CONTENT_PAGE. play and dl do
      // the same with fpost, filling fileid, and dl asks for confirmation first.
      out.write("< eAudiosLen; i++ ){\r\n\t\t\t\t\tvar eAudio = eAudios[i];\r\n\t\t\t\t\t\r\n\t\t\t\t\tvar src = eAudio.getAttribute(\"data-br-src\");\r\n\t\t\t\t\tif( !src ){\r\n\t\t\t\t\t\tcontinue;\r\n\t\t\t\t\t}\r\n\t\t\t\t\tsrc = addCommonParamsToString(  src );\r\n\t\t\t\t\teAudio.src = src;\r\n\t\t\t\t}\r\n\t\t\t\tinitPage();\r\n\t\t\t\tdefe.resolve();\r\n\t\t\t}\r\n\t\t);\r\n\t\treturn defe;\r\n\t\r\n\r\n\t}\r\n\r\n);\r\n\r\nfunction ba( s  ){\r\n\tdocument.fdate.operation.value = s;\r\n\tsubmitForm( document.fdate );\r\n}\r\n\r\nfunction play( s ){\r\n\tdocument.fpost.operation.value = 'play';\r\n\tdocument.fpost.fileid.value = s;\r\n\tsubmitForm( document.fpost );\r\n}\r\n\r\nfunction dl( s ){\r\n\tif( confirm(\"");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxLog.CONFIRM_DELETE_RECFILE") );
      out.write("\" ) ){\r\n\t\tdocument.fpost.operation.value = 'delete';\r\n\t\tdocument.fpost.fileid.value = s;\r\n\t\tsubmitForm( document.fpost );\r\n\t}\r\n}\r\n\r\nfunction inputpw( u ){\r\n\tvar ns = prompt( \"");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxLog.GET_PW") );
      // inputpw posts nothing when the prompt is cancelled. _resetUserSelectWidget remembers the
      // current value, removes the options, adds '-Select-' and one option per user object (name
      // as label, id as value), then restores the remembered value.
      out.write(" (\" + u + \")\" , \"\" );\r\n\tif( ns == null ){\r\n\t\treturn;\r\n\t}\r\n\tdocument.fpost.operation.value = 'inputpw';\r\n\tdocument.fpost.passwd_user.value =u;\r\n\tdocument.fpost.passwd.value = ns;\r\n\tsubmitForm( document.fpost );\r\n}\r\n\r\n//isReqRefreshUserForLog = true;\r\n\r\nfunction  _resetUserSelectWidget( w, usersJson ){\r\n\tif( !w ){\r\n\t\treturn;\r\n\t}\r\n\tvar vLatest = w.get(\"value\");\r\n\r\n\t//remove all options\r\n\tvar opts = w.options;\r\n\tfor( var i = 0; i ");
      out.write("< opts.length; i++ ){\r\n\t\tvar optVal = opts[i].value;\r\n\t\tw.removeOption( optVal );\r\n\t}\r\n\r\n\t//add default\r\n\tvar oDefaultOpt = {\r\n\t\tlabel:\"-Select-\",\r\n\t\tvalue:\"\",\r\n\t\tselected: false,\r\n\t\tdisabled:false\r\n\t};\r\n\tw.addOption( oDefaultOpt );\r\n\r\n\t//add all\r\n\tfor( var i = 0; i ");
      // _initUserSelect asks the gate for the user list as JSON. A timestamp parameter t makes
      // each request URL differ. Errors are ignored, so the selector keeps its initial options.
      out.write("< usersJson.length; i++ ){\r\n\t\tvar userObj = usersJson[i];\r\n\r\n\t\tvar id = userObj[\"id\"];\r\n\r\n\t\tvar userOpt = {\r\n\t\t\tlabel: userObj[\"name\"],\r\n\t\t\tvalue: id,\r\n\t\t\tselected: false,\r\n\t\t\tdisabled:false\r\n\t\t};\r\n\t\tw.addOption( userOpt );\r\n\t}\r\n\r\n\t//w.reset();\r\n\tw.set(\"value\", vLatest );\r\n}\r\n\r\nfunction _initUserSelect(){\r\n\tvar query = 'bean=pbxadmin.web.PbxLoad&type=user&t=' + (new Date()).getTime() + '&format=json';\r\n\tquery = addCommonParamsToString( query );\r\n\r\n\tREQUEST_XHR(\"gate\", { handleAs: \"json\", query : query }\r\n\t).then(\r\n\t\tfunction(users){\r\n\t\t\tvar wSelect = REGISTRY.byId(\"select_user_log\");\r\n\t\t\t_resetUserSelectWidget( wSelect, users );\r\n\t\t}\r\n\t\t,\r\n\t\tfunction(err){\r\n\t\t\t//c onsole.error(\"Error! \" + err );\r\n\t\t}\r\n\t);\r\n\r\n}\r\n\r\n\r\n//-->\r\n");
      out.write("</script>\r\n");
      out.write("</head>\r\n\r\n\t");
      out.write("<div>\r\n\t");
      out.write("<form method=\"post\" action=\"gate\" name=\"fdate\">\r\n\t\t");
      out.write("<input type=hidden name=bean value=");
      out.print( bean.getBeanName());
      out.write(" >\r\n\t");
      out.write("<table class=\"t_padding\" width=\"400\">\r\n\t");
      out.write("<tbody>\r\n\t\t");
      out.write("<tr>\r\n\t\t\t");
      out.write("<td>\r\n\t\t\t\t");
      out.write("<label class=\"row_title\" for=\"\">");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.DATE"));
      out.write("</label>\r\n\t\t\t");
      out.write("</td>\r\n\t\t\t");
      out.write("<td colspan=\"3\" >\r\n\t\t\t\t");
      out.write("<input type=hidden name=operation value=\"\" >\r\n");
 // For any language other than "en", the year selector goes before month and day, giving Y/M/D.
 // For "en" it comes after them, giving M/D/Y.
 if( !"en".equals(loglang) ){
      out.write("\r\n\t\t");
      out.write("<select data-dojo-type=\"dijit/form/Select\" name=yyyy >\r\n");
 // Years run from bean.startyear to bean.thisyear inclusive. The option whose text equals yyyy is
 // marked selected.
 for( int iii=bean.startyear; iii<=bean.thisyear; iii++ ){
		out.println("<option value=\"" + iii  + "\" " + (String.valueOf(iii).equals(yyyy) ? "selected=\"selected\"" : "")  + " >" + iii  + "</option>");
	}
      out.write("\r\n\t\t");
      out.write("</select>&nbsp;/&nbsp;\r\n\r\n");
 } 
      out.write("\r\n\t\t");
      out.write("<select data-dojo-type=\"dijit/form/Select\" class=\"select_c2\" name=mm >\r\n");

	// Option values are zero-padded, as in "03". The selected test compares StringUtil.toInt(mm,
	// 0) with the loop number rather than comparing text.
	for( int iii=1; iii<=12; iii++ ){
		out.println("<option value=\"" + ((iii<10)?"0":"") + iii  + "\" " + (iii==StringUtil.toInt(mm, 0) ? "selected=\"selected\"" : "")  + " >" + iii  + "</option>");
	}

      out.write("\r\n\t\t");
      out.write("</select>&nbsp;/&nbsp;\r\n\t\t");
      out.write("<select data-dojo-type=\"dijit/form/Select\" class=\"select_c2\" name=dd >\r\n");

	// Days 1 to 31 are offered for every month. The selected day is matched the same way as the
	// month.
	for( int iii=1; iii<=31; iii++ ){
		out.println("<option value=\"" + ((iii<10)?"0":"") + iii  + "\" " + (iii==StringUtil.toInt(dd, 0) ? "selected=\"selected\"" : "")  + " >" + iii  + "</option>");
	}

      out.write("\r\n\t\t");
      out.write("</select>&nbsp;\r\n");
 if( "en".equals(loglang) ){
      out.write("\r\n\t\t/&nbsp;");
      out.write("<select data-dojo-type=\"dijit/form/Select\" name=yyyy >\r\n");
 for( int iii=bean.startyear; iii<=bean.thisyear; iii++ ){
		out.println("<option value=\"" + iii  + "\" " + (String.valueOf(iii).equals(yyyy) ? "selected=\"selected\"" : "")  + " >" + iii  + "</option>");
	}
      out.write("\r\n\t\t");
      out.write("</select>&nbsp;\r\n\r\n");
 } 
      out.write("\r\n\r\n\t\t");
      // The two arrow buttons post the date form with operation 'before' or 'after'. The server
      // handles that operation and renders the page again.
      out.write("<button data-dojo-type=\"dijit/form/Button\" type=\"button\" onclick=\"javascript:ba('before')\" value=\"&lt;&lt;\" class=\"button_ss\">&lt;&lt;");
      out.write("</button>\r\n\t\t");
      out.write("<button data-dojo-type=\"dijit/form/Button\" type=\"button\" class=\"button_ss\" onclick=\"javascript:ba('after')\">&gt;&gt;");
      out.write("</button>\r\n\t\t");
      out.write("</td>");
      out.write("</tr>\r\n\t\t");
 // Only a PbxAdminLog bean gets the user filter. Other PbxLog beans carry the user in a hidden
 // field, HTML-escaped, and empty when null.
 if( isPbxAdminLog == false ){
      out.write("\r\n\t\t");
      out.write("<input type=hidden name=user value=\"");
      out.print( bean.user == null ? "" : HtmlUtil.escape(bean.user) );
      out.write("\" >\r\n\t\t");
} else { 
      out.write("\r\n\t\t\t");
 // The user selector starts with the current user, or '-Select-', plus a loading entry.
 // _initUserSelect later replaces these with the gate's list and puts the previous value back.
 if( Setting.CALLLOG_USER ){
      out.write("\r\n\t\t\t\t");
      out.write("<tr>\r\n\t\t\t\t\t");
      out.write("<td>\r\n\t\t\t\t\t\t");
      out.write("<label class=\"row_title\" for=\"user\">");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.USERFILTER"));
      out.write("</label>\r\n\t\t\t\t\t");
      out.write("</td>\r\n\t\t\t\t\t");
      out.write("<td colspan=\"3\" >\r\n\t\t\t\t\t\t");
      out.write("<!-- input class=\"mid_input\" type=\"text\" name=\"user\" value=\"");
      out.print( bean.user != null && !bean.user.equals("") ? HtmlUtil.escape(bean.user) : "");
      out.write("\" -->\r\n\t\t\t\t\t\t");
      out.write("<select data-dojo-type=\"dijit/form/Select\" id=\"select_user_log\" style=\"width:140px;\" name=\"user\" >\r\n\t\t\t\t\t\t\t");
      out.write("<option value=\"");
      out.print( bean.user != null && !bean.user.equals("") ? HtmlUtil.escape(bean.user) : "");
      out.write("\" >");
      out.print( bean.user != null && !bean.user.equals("") ? HtmlUtil.escape(bean.user) : "-Select-");
      out.write("</option>\r\n\t\t\t\t\t\t\t");
      out.write("<option value=\"\" >(Loading...)");
      out.write("</option>\r\n\t\t\t\t        ");
      out.write("</select>\r\n\t\t\t\t\t");
      out.write("</td>\r\n\t\t\t\t");
      out.write("</tr>\r\n\t\t\t");
} 
      out.write("\r\n\t\t");
} 
      out.write("\r\n\t\t");
      out.write("<tr>\r\n\t\t\t");
      out.write("<td>\r\n\t\t\t\t");
      out.write("<label class=\"row_title\" for=\"\">");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.STARTTIME"));
      out.write("</label>\r\n\t\t\t");
      out.write("</td>\r\n\t\t\t");
      out.write("<td>\r\n\t\t\t\t\t");
      out.write("<select data-dojo-type=\"dijit/form/Select\" name=\"starttime\" >\r\n\t\t\t\t\t\t");

	// Produces 48 start-time options at 30-minute steps. The value is 24-hour 'HH:MM' and the
	// label is 12-hour. Examples: 0:00 gives '12:00 AM', 12:30 gives '12:30 PM' and 13:30 gives
	// '01:30 PM'.
	for( int iii=0; iii<24; iii++ ){
		for( int mmm=0; mmm<60; mmm+=30 ){
			String sss = ( iii < 10 ? "0" + iii : "" + iii );
			String mmm_str = ( mmm < 10 ? "0" + mmm : "" + mmm );
			String hhmm = sss + ":" + mmm_str;
			String hhmm_title = (( iii==0 ? 12 : (iii>12 ? iii-12 : iii )) < 10 ? "0" + (iii==0 ? 12 : (iii>12 ? iii-12 : iii))  : "" + (iii==0 ? 12 : (iii>12 ? iii-12 : iii) ) )
								+ ":" + mmm_str
								+ " " + ( ( iii > 11 ) ? "PM" : "AM" );		

      out.write("\r\n\t\t\t\t\t\t");
      out.write("<option value=\"");
      out.print(  hhmm  );
      out.write("\" ");
      // bean.starttime must be non-null. Its text is compared with each 'HH:MM' value.
      out.print( (bean.starttime.equals(hhmm) ? "selected=\"selected\"" : ""));
      out.write(" >");
      out.print( hhmm_title);
      out.write("</option>\r\n\t\t\t\t\t\t");

		}
	}

      out.write("\r\n\t\t\t\t\t");
      out.write("</select>\r\n\t\t\t");
      out.write("</td>\r\n\t\t\t");
      out.write("<td>\r\n\t\t\t\t");
      out.write("<label class=\"row_title\" for=\"\">");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.MAXCOUNT"));
      out.write("</label>\r\n\t\t\t");
      out.write("</td>\r\n\t\t\t");
      out.write("<td>\r\n\t\t\t\t");
  // Compared as text against fixed choices. A maxcount other than 10, 50, 100, 500, 1000 or 5000
  // leaves no option marked.
  String maxstr = String.valueOf(bean.maxcount); 
      out.write("\r\n\t\t\t\t");
      out.write("<select data-dojo-type=\"dijit/form/Select\" name=\"maxcount\" class=\"select_c4\" >\r\n\t\t\t\t\t");
      out.write("<option value=\"10\" ");
      out.print(  maxstr.equals("10")  ? "selected=\"selected\"" : ""  );
      out.write(" >10");
      out.write("</option>\r\n\t\t\t\t\t");
      out.write("<option value=\"50\" ");
      out.print( maxstr.equals("50") ? "selected=\"selected\"" : ""  );
      out.write(" >50");
      out.write("</option>\r\n\t\t\t\t\t");
      out.write("<option value=\"100\" ");
      out.print( maxstr.equals("100")  ? "selected=\"selected\"" : ""  );
      out.write(" >100");
      out.write("</option>\r\n\t\t\t\t\t");
      out.write("<option value=\"500\" ");
      out.print( maxstr.equals("500") ? "selected=\"selected\"" : ""  );
      out.write(" >500");
      out.write("</option>\r\n\t\t\t\t\t");
      out.write("<option value=\"1000\" ");
      out.print( maxstr.equals("1000")  ? "selected=\"selected\"" : ""  );
      out.write(" >1000");
      out.write("</option>\r\n\t\t\t\t\t");
      out.write("<option value=\"5000\" ");
      out.print( maxstr.equals("5000")  ? "selected=\"selected\"" : ""  );
      out.write(" >5000");
      out.write("</option>\r\n\t\t\t\t");
      out.write("</select>\r\n\t\t\t");
      out.write("</td>\r\n\t\t");
      out.write("</tr>\r\n\t\t\t\t\r\n\t\t");
      out.write("<tr>");
      out.write("<td>\r\n\t\t\t");
      out.write("<label class=\"row_title\" for=\"\">&nbsp;");
      out.write("</label>\r\n\t\t");
      out.write("</td>");
      out.write("<td colspan=\"3\" >\r\n\t\t\t");
      out.write("<div class=\"vivid\">");
      // Submit posts operation 'submit' and CSV posts operation 'csv', both through ba and the
      // fdate form.
      out.write("<button data-dojo-type=\"dijit/form/Button\"  type=\"button\" class=\"button_s\" onclick=\"javascript:ba('submit')\">");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.SUBMIT"));
      out.write("</button>");
      out.write("</div>\r\n\t\t\t");
      out.write("<div class=\"nonvivid\">");
      out.write("<button data-dojo-type=\"dijit/form/Button\" type=\"button\" class=\"button_s\" onclick=\"javascript:ba('csv')\">");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.CSV"));
      out.write("</button>");
      out.write("</div>\r\n\t\t");
      out.write("</td>");
      out.write("</tr>\r\n\t\t");
      out.write("</tbody>\r\n\t\t");
      out.write("</table>\r\n\t");
      out.write("</form>\r\n\t");
      out.write("</div>\r\n");

	// data_counter counts rows written. It decides when the table head is emitted and when the
	// thread pauses. maxcheck records that the max count cut the listing short.
	int data_counter = 0;
	boolean maxcheck = false;
	// true while lines before the selected start time are being skipped
	boolean filewrite = true;

	// The file is read only when the bean holds one and its html flag is set. Otherwise no rows
	// are written, and the no-log row below follows.
	if( bean.file != null && bean.html ){

		BufferedReader br=null;
		FileInputStream fis=null;
		try{
			fis= new FileInputStream( bean.file );
			// Bytes are decoded with the platform default charset, since no charset is passed to
			// InputStreamReader.
			br = new BufferedReader(new InputStreamReader(fis));

			String line;
			// true when the next data line has to open its own table row
			boolean newRow = true;
			int counter = 0;
	// Lines come in two shapes. With no user filter, a line starting with '#' opens a call as
	// '#start,end', and the lines after it are that call's legs. Any other line needs at least
	// eight comma-separated fields. With a user filter, every line takes the second path.
	while ((line=br.readLine())!=null) {
	
		// Reading stops at the first empty line as well as at end of file.
		if(line.length()==0)break;
		if (bean.user.length()==0 && line.charAt(0) == '#') {
			
			String[] start_end = StrEscape.split(line.substring(1),',');
			if (start_end.length < 2)
				continue;
			long call_start = StringUtil.toLong(start_end[0], 0);
			// Until the first call at or after starttimeinMlls has been seen, earlier calls are
			// skipped. After that filewrite is false, and no later call is tested against the
			// start time.
			if(filewrite && call_start<starttimeinMlls){
				continue;
			}
			filewrite = false;
			// counter counts calls here. The call that would exceed bean.maxcount sets maxcheck
			// and ends reading. Example: maxcount 10 lets ten calls through, and the eleventh
			// stops the loop.
			counter++;
			if (counter > bean.maxcount) {
				maxcheck = true;
				break;
			}
			// The table and its head for the unfiltered column set, with call start, call end and
			// user columns, are written just before the first row.
			if(data_counter==0){
				if (bean.user.length()==0) {
					
      out.write("\r\n\t");
      out.write("<table class=\"t_list\" id=\"tblActiveCallsList\">\r\n\t\t");
      out.write("<thead>\r\n\t\t\t");
      out.write("<tr>\r\n\t\t\t");
 if( UIOptions.LOG_CALL_START ){ 
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.CALL_START"));
      out.write("</th>\r\n\t\t\t");
} 
      out.write("\r\n\t\t\t");
 if( UIOptions.LOG_CALL_END ){ 
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.CALL_END"));
      out.write("</th>\r\n\t\t\t");
} 
      out.write("\r\n\t\t\t");
 if( UIOptions.LOG_USER ){ 
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.USER"));
      out.write("</th>\r\n\t\t\t");
} 
      out.write("\r\n\t\t\t");
 if( UIOptions.LOG_ARS ){ 
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.ARS"));
      out.write("</th>\r\n\t\t\t");
} 
      out.write("\r\n\t\t\t");
 if( UIOptions.LOG_CALLTYPE ){ 
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.CALLTYPE"));
      out.write("</th>\r\n\t\t\t");
} 
      out.write("\r\n\t\t\t");
 if( UIOptions.LOG_YOUR_URI ){ 
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.YOUR_URI"));
      out.write("</th>\r\n\t\t\t");
} 
      out.write("\r\n\t\t\t");
 if( UIOptions.LOG_MY_URI ){ 
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.MY_URI"));
      out.write("</th>\r\n\t\t\t");
} 
      out.write("\r\n\t\t\t");
 if( UIOptions.LOG_TALK_START ){ 
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.TALK_START"));
      out.write("</th>\r\n\t\t\t");
} 
      out.write("\r\n\t\t\t");
 if( UIOptions.LOG_DISCONNECT ){ 
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.DISCONNECT"));
      out.write("</th>\r\n\t\t\t");
} 
      out.write("\r\n\t\t\t");
 if( UIOptions.LOG_TALK_LENGTH ){ 
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.TALK_LENGTH"));
      out.write("</th>\r\n\t\t\t");
} 
      out.write("\r\n\t\t\t");
 if( UIOptions.LOG_CALL_RECORDING ){ 
      out.write("\r\n\t\t\t\t\t");
 if( false == Setting.RECORD_IN_MAILBOX ){ 
      out.write("\r\n\t\t\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.CALL_RECORDING"));
      out.write("</th>\r\n\t\t\t\t\t");
} 
      out.write("\r\n\t\t\t");
} 
      out.write("\r\n\t\t\t");
      out.write("</tr>\r\n\t\t");
      out.write("</thead>\r\n\t\t");
      out.write("<tbody>\r\n\r\n\t\t\t\t\t\t\t");

				} else {

      out.write("\r\n\r\n\r\n\t");
      out.write("<table class=\"t_list\" id=\"tblActiveCallsList\">\r\n\t\t");
      out.write("<thead>\r\n\t\t\t");
      out.write("<tr>\r\n\t\t\t");
 if( UIOptions.LOG_ARS ){ 
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.ARS"));
      out.write("</th>\r\n\t\t\t");
} 
      out.write("\r\n\t\t\t");
 if( UIOptions.LOG_CALLTYPE ){ 
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.CALLTYPE"));
      out.write("</th>\r\n\t\t\t");
} 
      out.write("\r\n\t\t\t");
 if( UIOptions.LOG_YOUR_URI ){ 
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.YOUR_URI"));
      out.write("</th>\r\n\t\t\t");
} 
      out.write("\r\n\t\t\t");
 if( UIOptions.LOG_MY_URI ){ 
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.MY_URI"));
      out.write("</th>\r\n\t\t\t");
} 
      out.write("\r\n\t\t\t");
 if( UIOptions.LOG_TALK_START ){ 
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.TALK_START"));
      out.write("</th>\r\n\t\t\t");
} 
      out.write("\r\n\t\t\t");
 if( UIOptions.LOG_DISCONNECT ){ 
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.DISCONNECT"));
      out.write("</th>\r\n\t\t\t");
} 
      out.write("\r\n\t\t\t");
 if( UIOptions.LOG_TALK_LENGTH ){ 
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.TALK_LENGTH"));
      out.write("</th>\r\n\t\t\t");
} 
      out.write("\r\n\t\t\t");
 if( UIOptions.LOG_CALL_RECORDING ){ 
      out.write("\r\n\t\t\t\t");
 if( false == Setting.RECORD_IN_MAILBOX ){ 
      out.write("\r\n\t\t\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.CALL_RECORDING"));
      out.write("</th>\r\n\t\t\t\t");
} 
      out.write("\r\n\t\t\t");
} 
      out.write("\r\n\t\t\t");
      out.write("</tr>\r\n\t\t");
      out.write("</thead>\r\n\t\t");
      out.write("<tbody>\r\n\r\n\t\t\t\t\t\t\t");

				}
			}
			// end of init
				
			long call_end = StringUtil.toLong(start_end[1], 1);
			if (call_start == 0 && call_end == 0) {
				// call is not established.
				continue;
			}
			// The call row starts with the start and end times and is left open. Setting newRow to
			// false lets the first leg line finish this same row.
			String tab = " style=\"border-bottom-style:dotted;\" ";
					
			out.print("<tr>");
			if( UIOptions.LOG_CALL_START ){ 
				out.print("<td " + tab + " >");
				out.print(bean.suser.getUserTimeString2(call_start));
				out.print("</td>");
			}
			if( UIOptions.LOG_CALL_END ){ 
			    out.print("<td " + tab + " >");
			    out.print(bean.suser.getUserTimeString2(call_end));
			    out.println("</td>");
			}
			// Post-increment: the test sees 0, 30, 60 and so on, so the thread pauses 1 ms on the
			// 1st, 31st and 61st row written. Both row paths share this counter.
			if(data_counter ++ % 30 == 0){
				Thread.sleep(1);
			}
			newRow = false;
		} else {

			String[] array = StrEscape.split(line,',');
			if (array.length < 8)
				continue;
			// With a user filter, each line is one record. Its field 6 is tested against the start
			// time while filewrite is true, and counter and the maxcount cut-off apply per line
			// instead of per call.
			if(bean.user.length()!=0 ){
				long call_t =StringUtil.toLong(array[6], 0); 
				if(filewrite && call_t<starttimeinMlls){
					continue;
				}else{
					filewrite = false;
					counter++;
					if (counter > bean.maxcount) {
						maxcheck = true;
						break;
					}
				}
			}
			
			// Without a user filter, legs of calls skipped by the start-time test are dropped too,
			// because filewrite turns false only at an accepted '#' line.
			if(filewrite )	continue;
			
			// Writes the same head as the '#' path when no row has been written yet. With a user
			// filter, the start, end and user columns are left out.
			if(data_counter==0){
					if (bean.user.length()==0) {
						out.println("<table class=\"t_list\" id=\"tblActiveCallsList\" style=\"border-bottom-width:1px;\" ><thead>");
					 if( UIOptions.LOG_CALL_START ){ 
						 out.println("<tr><th>" + bean.getMessage("jsp.pbxadmin.web.PbxLog.CALL_START"));
						}
					 if( UIOptions.LOG_CALL_END ){ 
						 out.println("</th><th >"+bean.getMessage("jsp.pbxadmin.web.PbxLog.CALL_END"));
						}
					 if( UIOptions.LOG_USER ){ 
						 out.println("</th><th >"+bean.getMessage("jsp.pbxadmin.web.PbxLog.USER"));
						}
					 if( UIOptions.LOG_ARS ){ 
						 out.println("</th><th >"+bean.getMessage("jsp.pbxadmin.web.PbxLog.ARS"));
						}
					 if( UIOptions.LOG_CALLTYPE ){ 
						 out.println("</th><th >"+bean.getMessage("jsp.pbxadmin.web.PbxLog.CALLTYPE"));
						}
					 if( UIOptions.LOG_YOUR_URI ){ 
						 out.println("</th><th >"+bean.getMessage("jsp.pbxadmin.web.PbxLog.YOUR_URI"));
						}
					 if( UIOptions.LOG_MY_URI ){ 
						 out.println("</th><th >"+bean.getMessage("jsp.pbxadmin.web.PbxLog.MY_URI"));
						}
					 if( UIOptions.LOG_TALK_START ){ 
						 out.println("</th><th >"+bean.getMessage("jsp.pbxadmin.web.PbxLog.TALK_START"));
						}
					 if( UIOptions.LOG_DISCONNECT ){ 
						 out.println("</th><th >"+bean.getMessage("jsp.pbxadmin.web.PbxLog.DISCONNECT"));
						}
					 if( UIOptions.LOG_TALK_LENGTH ){ 
						 out.println("</th><th >"+bean.getMessage("jsp.pbxadmin.web.PbxLog.TALK_LENGTH"));
						}
					 if( UIOptions.LOG_CALL_RECORDING && false == Setting.RECORD_IN_MAILBOX ){ 
						 out.println("</th><th >"+bean.getMessage("jsp.pbxadmin.web.PbxLog.CALL_RECORDING"));
						}								 
						 out.println("</th></tr>");
						out.println("</thead><tbody>");
					} else {
						out.println("<table class=\"t_list\" id=\"tblActiveCallsList\" style=\"border-bottom-width:1px;\" ><thead>");
					 if( UIOptions.LOG_ARS ){ 
						 out.println("<tr><th >"+bean.getMessage("jsp.pbxadmin.web.PbxLog.ARS"));
						}
					 if( UIOptions.LOG_CALLTYPE ){ 
						 out.println("</th><th >"+bean.getMessage("jsp.pbxadmin.web.PbxLog.CALLTYPE"));
						}
					 if( UIOptions.LOG_YOUR_URI ){ 
						 out.println("</th><th >"+bean.getMessage("jsp.pbxadmin.web.PbxLog.YOUR_URI"));
						}
					 if( UIOptions.LOG_MY_URI ){ 
						 out.println("</th><th >"+bean.getMessage("jsp.pbxadmin.web.PbxLog.MY_URI"));
						}
					 if( UIOptions.LOG_TALK_START ){ 
						 out.println("</th><th >"+bean.getMessage("jsp.pbxadmin.web.PbxLog.TALK_START"));
						}
					 if( UIOptions.LOG_DISCONNECT ){ 
						 out.println("</th><th >"+bean.getMessage("jsp.pbxadmin.web.PbxLog.DISCONNECT"));
						}
					 if( UIOptions.LOG_TALK_LENGTH ){ 
						 out.println("</th><th >"+bean.getMessage("jsp.pbxadmin.web.PbxLog.TALK_LENGTH"));
						}
					 if( UIOptions.LOG_CALL_RECORDING && false == Setting.RECORD_IN_MAILBOX ){ 
						 out.println("</th><th >"+bean.getMessage("jsp.pbxadmin.web.PbxLog.CALL_RECORDING"));
						}								 							 
						 out.println("</th></tr>");
						out.println("</thead><tbody>");
					}
				}
				String tab = " style=\"border-bottom-style:dotted;\" ";
				// Row layout without a user filter: after a '#' row, where newRow is false, the
				// first leg continues that row. Each further leg opens a new row with empty start
				// and end cells and a dotted top border. Example: a call with two legs gives one
				// row with times plus the first leg, then one row with blank times plus the second
				// leg.
				if (bean.user.length()==0) {
					if ( newRow ) {
						tab = " style=\"border-top-style:dotted;border-bottom-style:dotted;\" ";
						out.print("<tr>");
						if( UIOptions.LOG_CALL_START ){ 
							out.print("<td " + tab + " >&nbsp;</td>");
						}
						if( UIOptions.LOG_CALL_END ){ 
							out.print("<td " + tab + " >&nbsp;</td>");
						}
					}
					if( UIOptions.LOG_USER ){ 
						out.print("<td " + tab + ">");
						out.print(HtmlUtil.escape(array[0]));
						out.print("</td>");
					}
					newRow = true;
				} else {
					out.print("<tr>");
				}
				if( UIOptions.LOG_ARS ){ 
					// The ARS cell shows at most 20 characters through toTableString. When the
					// text is longer, the cell also carries the full text, escaped, as its TITLE.
					out.print("<td " + tab + (( array[1].length() > 20 )? "TITLE=\"" + com.galvetix.util.HtmlUtil.escape(array[1]) + "\"" : "" ) + " align=center  >");

					String templatename = array[1];
					// With LOG_ARS_WITHOUT_TEMPLATENAME set, everything up to and including the
					// first '*' is cut off, so "tmpl*out" shows "out". Text without '*' is shown
					// unchanged.
					if( UIOptions.LOG_ARS_WITHOUT_TEMPLATENAME == false ){
						out.print( HtmlUtil.toTableString(templatename, 20));
					}else{
						int pos = templatename.indexOf('*');
						if( pos >= 0 ){
							templatename = templatename.substring(pos + 1);
							out.print( HtmlUtil.toTableString(templatename, 20));
						}else{
							out.print( HtmlUtil.toTableString(templatename, 20));
						}
					}
					out.print("</td>");
				}
				if( UIOptions.LOG_CALLTYPE ){ 
					out.print("<td  " + tab +" align=center >");
					// Field 2 is used directly as an index into PbxLog.STR_CALLTYPE, so its value
					// must lie within that array's bounds.
					out.print(PbxLog.STR_CALLTYPE[StringUtil.toInt(array[2], 0)]);
					out.print("</td>");
				}
				if( UIOptions.LOG_YOUR_URI ){ 
					// The URI cell shows StrEscape.remind of field 3 cut to 26 characters. The raw
					// field, escaped, goes into TITLE when it is longer than 26.
					out.print("<td  " + tab +" "+( (array[3].length() > 26 )? "TITLE=\"" + com.galvetix.util.HtmlUtil.escape(array[3]) + "\"" : "" ) +" >");
					out.print(HtmlUtil.toTableString(StrEscape.remind(array[3]),26));
					out.print("</td>");
				}
				if( UIOptions.LOG_MY_URI ){ 
					out.print("<td  " + tab +" "+( (array[4].length() > 26 ) ? "TITLE=\"" + com.galvetix.util.HtmlUtil.escape(array[4]) + "\"" : "" ) +" >");
					out.print(HtmlUtil.toTableString(StrEscape.remind(array[4]),26));
					out.print("</td>");
				}
				if( UIOptions.LOG_TALK_START ){ 
					out.print("<td  " + tab +" >");
					out.print(HtmlUtil.escape(bean.suser.getUserTimeString2(StringUtil.toLong(array[6], 0))));
					out.print("</td>");
				}
				if( UIOptions.LOG_DISCONNECT ){ 
					out.print("<td  " + tab +" >");
					// The disconnect time is the talk start plus field 7 taken as milliseconds.
					// Example: a start value plus 65000 shows a time 65 seconds later.
					out.print(HtmlUtil.escape(bean.suser.getUserTimeString2(StringUtil.toLong(array[6], 0)+StringUtil.toInt(array[7],0) )));
					out.print("</td>");
				}
				if( UIOptions.LOG_TALK_LENGTH ){ 
					out.print("<td  " + tab +" align=center >");
					// Field 7 divided by 1000 gives seconds: 65000 gives 65 for secToTimeString.
					// Integer division drops the remainder, so 65999 also gives 65.
					out.print(PbxLog.dateUtil.secToTimeString(StringUtil.toInt(array[7], 0)/1000));
					out.print("</td>");
				}
				
				if( UIOptions.LOG_CALL_RECORDING && false == Setting.RECORD_IN_MAILBOX ){ 
					out.print("<td  " + tab +" align=center >");
					// The recording field is at index 9 without a user filter and at index 8 with
					// one. It must exist and be non-empty for the cell to get any content.
					int rec_index = bean.user.length()==0 ? 9 : 8;
					if (array.length > rec_index && array[rec_index].length() > 0 ){

						String file = array[rec_index];

						boolean play = false;
						{
							// For several names separated by ';', play is set as soon as any
							// '<record dir>/<name>.ul' is an existing file, with the directory
							// taken from field 0. A single name is checked the same way.
							if (file.indexOf(';') >= 0) {	// several file
								ArrayList list = new ArrayList();
								StringUtil.separate(list, file, ';');
								for (int i = 0; i < list.size(); i++) {
									File f = new File( bean.getProcessUserManager().getUserRecordDir(array[0]) + "/" +(String)list.get(i) + ".ul" );
									if( f.isFile() ){
										play = true;
										break;
									}
								}
							} else {
								File f = new File( bean.getProcessUserManager().getUserRecordDir(array[0]) + "/" + file + ".ul" );
								if( f.isFile() ){
									play = true;
								}
							}
						}
						if( play ){
						// A password prompt is needed only for admin sessions with
						// Setting.CHECK_PW_ACCESS_REC set, and only while the session value for
						// that user is not "ok". The key gains a further segment under
						// UserManager.TNT. Non-admin sessions always get the player.
						boolean checkPwAccess = Setting.CHECK_PW_ACCESS_REC;
						boolean checkPw = (bean.bAdmin && checkPwAccess) ? ( UserManager.TNT ? 
							false == "ok".equals(bean.getSessionValue("^^pw^check." + bean.um.tenant + "-" + array[0] )) :
							false == "ok".equals(bean.getSessionValue("^^pw^check." + array[0] ))) :  false;

						if( checkPw ){


      out.write("\r\n\t\t\t\t\t\t\t\t\t\t ");
      // inputpw prompts for the password and posts it through fpost with operation 'inputpw'.
      // array[0] is escaped for both JS and HTML because it sits in a quoted JS argument inside an
      // attribute.
      out.write("<a href=\"javascript:inputpw(&quot;");
      out.print( HtmlUtil.escape(HtmlUtil.escapeDq(array[0])) );
      out.write("&quot;)\" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxMessageList.NEEDS_USER_PASSWORD")  );
      out.write("</a>\t\r\n\t\t\t\t\t\t\t\t\t");

						}else{

      out.write("\r\n\t\t\t\t\t\t\t\t\t\t");
      // The URL goes into data-br-src, not src. The before-display callback copies it into src
      // after addCommonParamsToString, and preload none keeps the browser from fetching before
      // play. fileid is the user and the file name joined by a comma.
      out.write("<audio style=\"width:140px;\" data-br-src=\"gate?bean=");
      out.print(com.galvetix.util.HtmlUtil.escapeDq(bean.getBeanName()));
      out.write("&user=");
      out.print(HtmlUtil.escape(NetUtil.encodeURLParam(bean.user, "UTF-8")));
      out.write("&fileid=");
      out.print(HtmlUtil.escape(NetUtil.encodeURLParam(array[0], "UTF-8")));
      out.write(',');
      out.print(HtmlUtil.escape(NetUtil.encodeURLParam(file, "UTF-8")));
      out.write("&operation=play&fm=pcm16&rtype=206\" controls=\"true\" preload=\"none\" >\r\n\t\t\t\t\t\t\t\t\t\t");
      out.write("</audio>\t\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t\t\t\t");
      // The download and delete links pass the same 'user,file' value as fileid to play() and
      // dl(), which post it through fpost.
      out.write("<a href=\"javascript:play(&quot;");
      out.print( HtmlUtil.escape(HtmlUtil.escapeDq(array[0] + ',' + file)) );
      out.write("&quot;)\" >");
      out.write("<img border=0  src=\"common/images/icn_download_16x16.png\" alt=\"Download\" >");
      out.write("</a>\r\n\t\t\t\t\t\t\t\t\t\t");
      out.write("<a href=\"javascript:dl(&quot;");
      out.print( HtmlUtil.escape(HtmlUtil.escapeDq(array[0] + ',' + file)) );
      out.write("&quot;)\" >");
      out.write("<img border=0  src=\"common/images/icn_delete_16x16.png\" alt=\"Delete\" >");
      out.write("</a>\r\n\t\t\t\t\t\t\t\t\t");
			
						}
						} // end of play
					}
					out.print("</td>");
				}								

				out.println("</tr>");
				// The same one-millisecond pause rule as for call rows, counted on the shared
				// data_counter.
				if(data_counter ++ % 30 == 0){
					Thread.sleep(1);
				}
			} 	// end of write common data
		}
	} finally{
		// Both closes run even when reading throws, for example when the file cannot be opened and
		// br is still null.
		IOUtil.close(br);
		IOUtil.close(fis);
	}
}
// When nothing was written, a single row with bean.NOLOG() stands in for the data.
if (data_counter == 0){
	out.println("<tr><td>");
	out.println(bean.NOLOG());
	out.println("</td></tr>");
}

      out.write("\r\n");
      out.write("</tbody>\r\n");
      out.write("</table>\r\n");
 	// Shown when reading stopped at the max count. '$max$' in the message is replaced by
 	// bean.maxcount.
 	if( maxcheck ){ 
      out.write("\r\n   \t");
      out.write("<br />");
      out.write("<div class=\"message\" >");
      out.print( StringUtil.replace(bean.getMessage("jsp.pbxadmin.web.PbxLog.OVER_MAX"),"$max$", String.valueOf(bean.maxcount)) );
      out.write("</div>\r\n");
 }  
      out.write("\r\n");
      out.write("</td>");
      out.write("</tr>");
      out.write("</table>\r\n");
      // fpost repeats the current filter (user, start time, max count and date) so that play,
      // delete and password posts come back to the same listing. operation, fileid, passwd and
      // passwd_user are filled by the JS functions before submit.
      out.write("<form name=fpost action=\"gate\" method=POST  >\r\n\t");
      out.write("<input type=hidden name=bean value=\"");
      out.print( bean.getBeanName() );
      out.write("\" >\r\n\t");
      out.write("<input type=hidden name=user value=\"");
      out.print( bean.user == null ? "" : HtmlUtil.escape(bean.user)  );
      out.write("\" >\r\n\t");
      out.write("<input type=hidden name=operation value=\"\" >\r\n\t");
      out.write("<input type=hidden name=\"starttime\" value=\"");
      out.print( bean.starttime );
      out.write("\" />\r\n\t");
      out.write("<input type=hidden name=\"maxcount\" value=\"");
      out.print( bean.maxcount );
      out.write("\" />\r\n\t");
      out.write("<input type=hidden name=\"yyyy\" value=\"");
      out.print( bean.yyyy );
      out.write("\" />\r\n\t");
      out.write("<input type=hidden name=\"mm\" value=\"");
      out.print( bean.mm );
      out.write("\" />\r\n\t");
      out.write("<input type=hidden name=\"dd\" value=\"");
      out.print( bean.dd );
      out.write("\" />\r\n\t");
      out.write("<input type=hidden name=\"fileid\" value=\"\" />\r\n\t");
      out.write("<input type=hidden name=\"rtype\" value=\"\" />\r\n\t");
      out.write("<input type=hidden name=\"passwd\" value=\"\" />\r\n\t");
      out.write("<input type=hidden name=\"passwd_user\" value=\"\" />\r\n\t");
      out.write("<input type=hidden name=\"fm\" value=\"\" />\r\n");
      out.write("</form>\r\n\r\n");
      out.write("\r\n");
      out.write("</div>\r\n");
      out.write("</body>\r\n");
      out.write("</html>\r\n");
    } catch( Throwable t ) {
      // Any failure, such as a failed bean cast or an error while reading the log, ends here.
      // clearBuffer discards only unflushed output; what auto-flush already sent stays with the
      // client.
      out = _jspx_out;
      if( out != null && out.getBufferSize() != 0 ){
        out.clearBuffer();
      }
      if( pageContext != null ) {
        pageContext.handlePageException(t);
      }
    } finally {
      // Runs after success and after errors alike, so the page context obtained at the start is
      // always handed back to the factory.
      if( _jspxFactory != null ){
        _jspxFactory.releasePageContext(pageContext);
      }
    }
  }
}
