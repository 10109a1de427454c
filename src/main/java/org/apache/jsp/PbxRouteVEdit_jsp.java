/*
 * Renders the HTML page for editing one route's values. It reads the request's bean, then writes a
 * head with script setup, the nested side-menu and tab-menu scripts, and a form whose rows come
 * from the bean's custom field list. The single service method runs top to bottom and writes into
 * a buffered JspWriter. Blocks in braces each fetch the same request bean again under a different
 * type. Request attributes set just before a block carry topmenu, user, tenant and menu kind into
 * it. In the browser the body stays hidden by CSS until registered before-display callbacks and
 * any deferreds they return have finished. Any Throwable clears the buffer and goes to the page
 * context's exception handling, and the page context is released in every case.
 */
package org.apache.jsp;

import com.galvetix.admintool.skin.SkinInfo;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.web.PbxRoute;
import com.galvetix.pbxadmin.web.PbxRouteVEdit;
import com.galvetix.sipadmin.PbxBean;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.web.Provisioning;
import com.galvetix.util.HtmlUtil;
import com.galvetix.util.NetUtil;
import com.galvetix.util.StringUtilEx;
import com.galvetix.web.Bean;

import java.io.IOException;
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

/**
 * Servlet page class. HttpJspBase supplies the servlet lifecycle and calls _jspService once per
 * request, so all per-request state lives in that method's locals.
 */
public class PbxRouteVEdit_jsp extends HttpJspBase {
	/**
	 * Paths of the page fragments this page's content was assembled from, in the order they appear
	 * in the output. The list is filled once in the static initializer and shared by every
	 * instance and request.
	 */
	private static Vector _jspx_includes;

	static {
		// The initial capacity of seven matches the seven add calls that follow, so the vector
		// never grows.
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
	 * Returns the shared static vector itself rather than a copy, so a caller that modifies the
	 * result changes what every later call sees.
	 */
	public List getIncludes() {
		return _jspx_includes;
	}

	/**
	 * Writes the whole response for one request. Output goes through a JspWriter with an
	 * 8192-character buffer and autoflush. If an exception is raised before the first flush, the
	 * catch block can still discard the partial page and let the page context produce an error
	 * response instead.
	 */
	public void _jspService(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		// These locals start as null so that the catch and finally blocks can tell how far setup
		// got before a failure; each is checked for null before use there.
		JspFactory _jspxFactory = null;
		PageContext pageContext = null;
		JspWriter out = null;
		// A second reference to the writer, used only by the catch block to clear buffered output.
		JspWriter _jspx_out = null;


		try {
			_jspxFactory = JspFactory.getDefaultFactory();
			// Set before getOut is called below, because a response's character encoding cannot be
			// changed once its writer exists; the page text is written under this content type.
			response.setContentType("text/html;charset=UTF8");
			// Arguments are the servlet, request, response, no error page URL, session required
			// (true), an 8192-character buffer and autoflush on.
			pageContext = _jspxFactory.getPageContext(this, request, response,
					null, true, 8192, true);
			// These three calls discard their results. The session was already joined through the
			// true flag passed to getPageContext above.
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

    // The request's bean, cast to the route-value editor. A ClassCastException here is caught
    // below and passed to handlePageException. Its fields are copied into locals used throughout
    // the form: data holds the stored values, vchar is passed with data to PbxRoute.getOneData, al
    // is the custom field list, type selects breadcrumbs, title and rows, and desc fills the
    // description row.
    PbxRouteVEdit bean = (PbxRouteVEdit)Bean.getBean(request,response );

    String [] data = bean.data;
    String type = bean.type;
    char [] vchar = bean.vchar;
    ArrayList al = bean.al;
    String desc = bean.desc;



	out.write("\r\n\r\n");
	out.write("    ");
	out.write("\r\n        ");
	out.write("\r\n        ");
	out.write("\r\n        ");
	out.write("\r\n\t\t");
	{
 // The same bean lookup, cast this time to PbxAdminBase for the shared header. The request's bean
 // must satisfy both casts for the page to render.
 PbxAdminBase cocoon = (PbxAdminBase)Bean.getBean(request,response);

	out.write("\r\n        ");
	out.write("<html>\r\n        ");
	out.write("<head>\r\n        ");
	out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n        ");
	out.write("<meta http-equiv=\"pragma\" content=\"no-cache\" />\r\n        ");
	out.write("<meta http-equiv=\"Cache-Control\" content=\"no-store,no-cache\" />\r\n        ");
	out.write("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\" />\r\n        ");
	out.write("<title>");
	// The title prefix is PN when showCopyRight() is true and PSN otherwise.
	out.print( cocoon.showCopyRight() ? PbxAdminBase.PN : PbxAdminBase.PSN );
	out.write(" Administration tool");
	out.write("</title>\r\n        ");
	out.write("<link rel=\"shortcut icon\" href=\"common/images/pbx/favicon.ico");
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
	// The body starts hidden by this rule. _showDocumentBody in the script below sets display to
	// block only after the before-display callbacks have finished, so widgets are not shown before
	// parsing and setup.
	out.write("<style type=\"text/css\">\r\n\t\t\tbody.galvetix {\r\n\t\t\t\tdisplay:none;\r\n\t\t\t}\r\n\t\t");
	out.write("</style>\r\n\t\t");
	out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n\t\t");
	out.write("<!--\r\n\t\t\tCACHE_BUST = ");
	// Writes CACHE_BUST as a bare JavaScript false when getCacheBust() is null, and otherwise as a
	// quoted string. The dojoConfig below reads this variable for its cacheBust option.
	out.print(PbxAdminBase.getCacheBust() == null ? "false" : "'"+HtmlUtil.escapeDq(PbxAdminBase.getCacheBust())+"'");
	out.write(";\r\n\t\t\tdojoConfig = {\r\n\t\t\t\tbaseUrl:\"common/js/\",\r\n\t            async: true, \r\n\t            isDebug: false,         \r\n\t            parseOnLoad: false,\r\n\t            tlmSiblingOfDojo:false,\r\n           \t\tcacheBust: CACHE_BUST,\r\n\t            packages:[\r\n\t\t            { name: \"dojo\", location: \"dojo/dojo\" },\r\n\t\t            { name: \"dijit\", location: \"dojo/dijit\" },\r\n\t\t            { name: \"dojox\", location: \"dojo/dojox\" },\r\n\t\t            { name: \"util\", location: \"dojo/util\" },\r\n\t\t            { name: \"galvetix\", location: \"dojo/galvetix\" }\r\n\t\t        ]\r\n            };\r\n\t\t\tvar _cookie_suffix = \"");
	// _cookie_suffix is appended to every cookie name set by the setXxxOpenPage functions further
	// down, so the last-opened-page cookies of different suffixes are kept apart.
	out.print( cocoon.getCookieSuffix() );
	out.write("\";\t\t\t\r\n        //-->\r\n\t    ");
	out.write("</script>\r\n\t\t");
	out.write("<script src='common/js/dojo/dojo/dojo");
	// dojoExt() supplies the text placed between "dojo" and ".js" in the loader file name.
	out.print(PbxAdminBase.dojoExt());
	out.write(".js'>");
	out.write("</script>\t\r\n        ");
	out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
	// Patches the shared _FormWidget prototype, so no dijit form widget on the page scrolls into
	// view on focus. The script also sets up _SIDEMENU_CATEGORIES, which every menu block below
	// pushes into, and the callback list that addOnBeforeDisplay fills and _onReadyTop later runs.
	out.write("<!--\r\n\t\trequire(\r\n\t\t\t[\"dijit/form/_FormWidget\"],\r\n\t\t\tfunction( _FormWidget ){\r\n\t\t           \t\t_FormWidget.prototype.scrollOnFocus = false;\r\n\t\t\t}\r\n\t\t);\r\n\t\r\n\t\t_CONTENT_PAGE = null;\r\n\t\t_SIDEMENU_CATEGORIES = [];\r\n\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS = [];\r\n\t\tfunction addOnBeforeDisplay( func ){\r\n\t\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.push(func);\r\n\t\t}\r\n\r\n\t\tfunction _onReadyTop(PbxContentPage, DojoDeferred ){\r\n\t\t\tvar _wn;\r\n\t\t\t");
	{
	// The window name parameter becomes the JavaScript _wn: null when absent, otherwise a
	// double-quoted string escaped with escapeDq. _wn is then passed into the variables object for
	// the content page.
	String value = cocoon.getWindowNameParam();
	if ( value==null ){

	out.write("\r\n\t\t\t\t_wn = null;\r\n\t\t\t");
	}else{
	out.write("\r\n\t\t\t\t_wn = \"");
	out.print(HtmlUtil.escapeDq(value));
	out.write("\";\r\n\t\t\t");
	} }

	out.write("\r\n\t\t\t");
	{ String user = cocoon.getUser();

	out.write("\r\n\t\t\tvar user = ");
	// The user is printed the same way: JavaScript null when there is no user, otherwise a
	// double-quoted escaped string.
	out.print( user==null ? "null" : "\""+HtmlUtil.escapeDq(user)+"\"" );
	out.write(";\r\n\r\n\t\t\t");
	}
	// The result is discarded here. The process tenant is read again further down, where it is
	// written into variables._prtenant.
	cocoon.getProcessTenant();

	// The variables object built here is passed to new PbxContentPage later in _onReadyTop.
	// beanname, user and WST follow the same null-or-quoted pattern, and the flag from UserManager
	// is printed as a bare JavaScript boolean.
	out.write("\r\n\r\n\t\t\tvar messages = {};\r\n\t\t\tvar variables = {\r\n\t\t\t\twindow__ : window,\r\n\t\t\t\t_wn : _wn,\r\n\t\t\t\tbeanname : \"");
	out.print( HtmlUtil.escapeDq(cocoon.getBeanName()) );
	out.write("\",\r\n\t\t\t\tuser : user,\r\n\t\t\t\tcategories: _SIDEMENU_CATEGORIES,\r\n\t\t\t\tcacheBust : CACHE_BUST,\r\n\t\t\t\tmessages : messages,\r\n\t\t\t\tisGalvetix : ");
	out.print( UserManager.isGalvetix(PbxAdminBase.OCD) );
	out.write(",\r\n\t\t\t\tWST : ");
	out.print( PbxAdminBase.WST==null ? "null" : "\""+HtmlUtil.escapeDq(PbxAdminBase.WST)+"\"" );
	out.write("\r\n\t\t\t};\r\n\t\t\t");
	out.write("\r\n");
	out.write("\r\n");
	out.write("\r\n");
	{
// Looks for a PbxBean. If the request bean is one, it is used directly. For a SipAdminBase request
// it is the static SipAdminBase.pbxBean, but only while the static flag bPbx is set. Otherwise
// pbxBean stays null and the whole block of tenant, license and message variables below is left
// out of the page.
Bean currentBean = Bean.getBean( request, response);
PbxBean pbxBean = null;
if( currentBean instanceof PbxBean ){
	pbxBean = (PbxBean)currentBean;
}
else if( currentBean instanceof SipAdminBase ){
	SipAdminBase _sip = (SipAdminBase)currentBean;
	if( SipAdminBase.bPbx ){
		pbxBean = SipAdminBase.pbxBean;
	}
}


if( pbxBean != null ){
	out.write("\r\n\r\n");
	
	// The process tenant and the session user are resolved against the current bean and then
	// written as JavaScript null or as double-quoted escaped strings.
	String pptenant = pbxBean.getPbxProcessTenant(currentBean);
	String sessionUser = pbxBean.getSessionUser(currentBean);

	// Role flags are printed as bare JavaScript booleans from the PbxBean checks made against the
	// current bean.
	out.write("\r\nvariables[\"isMultiTenant\"] = ");
	out.print(pbxBean.isMT());
	out.write(";\r\nvariables[\"isTenantAdmin\"] = ");
	out.print(pbxBean.isTenantAdmin(currentBean));
	out.write(";\r\nvariables[\"isTenant\"] = ");
	out.print(pbxBean.isTenant(currentBean));
	out.write(";\r\nvariables[\"isPbxSA\"] = ");
	out.print(pbxBean.isSA(currentBean));
	out.write(";\r\nvariables[\"processTenant\"] = ");
	out.print(pptenant==null ? "null" : "\""+HtmlUtil.escapeDq(pptenant)+"\"");
	out.write(";\r\nvariables[\"sessionUser\"] = ");
	out.print(sessionUser==null ? "null" : "\""+HtmlUtil.escapeDq(sessionUser)+"\"");
	out.write(";\r\n\r\n");
	out.write("\r\n\r\n");
	// Message texts are fetched from pbxBean in the current bean's context, escaped for double
	// quotes and stored in the messages object under their message id.
	out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOADING\"] = \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.LOADING",currentBean ) ) );
	out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.SELECT\"] = \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.SELECT",currentBean ) ) );
	out.write("\";\r\n");
	out.write("\r\n\r\n");
	
// License and product values are read once into locals and then printed into variables under keys
// named after their source calls. Strings use the null-or-quoted pattern. Booleans, ints and the
// long days-left count are printed bare.
String UserManagerPID = pbxBean.getUserManagerPID();
boolean UserManagerEvalVersion = pbxBean.isUserManagerEvalVersion();
boolean UserManagerTempLicense = pbxBean.isUserManagerTempLicense();
boolean UserManagerUnbound = pbxBean.isUserManagerUnbound();
String UserManagerMaxConcurrentUsers = pbxBean.getUserManagerMaxConcurrentUsers();
int UserManagerMaxUsers = pbxBean.getUserManagerMaxUsers();
int UserManagerG729Limit = pbxBean.getUserManagerG729Limit();
int UserManagerMaxPbxAgents = pbxBean.getUserManagerMaxPbxAgents();
boolean UserManagerSaxa = pbxBean.isUserManagerSaxa();
boolean UserManagerEnabledMultiline = pbxBean.isUserManagerEnabledMultiline();
boolean UserManagerPALEnabled = pbxBean.isUserManagerPALEnabled();
boolean UserManagerHasExpireDate = pbxBean.hasUserManagerExpireDate();
long UserManagerDaysLeft = pbxBean.getUserManagerDaysLeft();
String PbxAdminBasePN = pbxBean.getPbxAdminBasePN();
String PbxAdminBaseVER = pbxBean.getPbxAdminBaseVER();
boolean UserManagerARS_TYPE_B = pbxBean.getUserManagerARS_TYPE_B();
boolean UserManagerARS_TYPE_C = pbxBean.getUserManagerARS_TYPE_C();
boolean UserManagerARS_TYPE_D = pbxBean.getUserManagerARS_TYPE_D();
boolean UserManagerJSCRIPT = pbxBean.isUserManagerJSCRIPT();
String PbxAdminBaseCRT = pbxBean.getPbxAdminBaseCRT();
String UserManagerModelName = pbxBean.getUserManagerModelName();
boolean showCopyRight = pbxBean.showCopyRight(currentBean);
boolean showWiki = pbxBean.showWiki(currentBean);
String PbxAdminBaseWST = pbxBean.getPbxAdminBaseWST();
boolean UserManagerWEBRTC = pbxBean.getUserManagerWEBRTC();

// Skin stored in the session under "^^^SKIN"; null when none has been set.
SkinInfo skin = (SkinInfo)currentBean.getSessionValue( "^^^SKIN" );

String logopath = null;
// A logo path is set only when the product check passes and the caller is not an SA whose option
// code lacks "H1". For example, a non-SA always passes the second part, an SA whose option code
// contains "H1" passes, and an SA without it gets a null logopath.
if( pbxBean.isGalvetix(currentBean) && !(pbxBean.isSA(currentBean) && pbxBean.getOptionCode().indexOf( "H1")<0) ){
	// The skin's logo path takes precedence. Without a skin, the code falls back to the logo.path
	// property of the current user's config properties.
	logopath = skin==null ? pbxBean.getCurrentUserConfigProp().getProperty("logo.path") : skin.logo_path;
}

	out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS\"] = \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS",currentBean ) ) );
	out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE\"] = \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE",currentBean ) ) );
	out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI\"] = \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI",currentBean ) ) );
	out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX\"] = \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX",currentBean ) ) );
	out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX\"] = \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX",currentBean ) ) );
	out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOGOUT\"] = \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.LOGOUT",currentBean ) ) );
	out.write("\";\r\n\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.CLOSE\"] = \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.CLOSE",currentBean ) ) );
	out.write("\";\t\t\t\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.BUY\"] = \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.BUY",currentBean ) ) );
	out.write("\";\t\t\t\r\nvariables[\"PbxAdminBase.PN\"] = ");
	out.print(PbxAdminBasePN==null ? "null" : "\""+HtmlUtil.escapeDq(PbxAdminBasePN)+"\"");
	out.write(";\r\nvariables[\"UserManager.getPID()\"] = ");
	out.print(UserManagerPID==null ? "null" : "\""+HtmlUtil.escapeDq(UserManagerPID)+"\"");
	out.write(";\r\nvariables[\"UserManager.isEvalVersion()\"] = ");
	out.print(UserManagerEvalVersion);
	out.write(";\r\nvariables[\"PbxAdminBase.VER\"] = ");
	out.print(PbxAdminBaseVER==null ? "null" : "\""+HtmlUtil.escapeDq(PbxAdminBaseVER)+"\"");
	out.write(";\r\nvariables[\"UserManager.isTempLicense()\"] = ");
	out.print(UserManagerTempLicense);
	out.write(";\r\nvariables[\"UserManager.isUnbound()\"] = ");
	out.print(UserManagerUnbound);
	out.write(";\r\nvariables[\"UserManager.getMaxConcurrentUsers()\"] = ");
	out.print(UserManagerMaxConcurrentUsers==null ? "null" : "\""+HtmlUtil.escapeDq(UserManagerMaxConcurrentUsers)+"\"");
	out.write(";\r\nvariables[\"UserManager.getMaxUsers()\"] = ");
	out.print(UserManagerMaxUsers);
	out.write(";\r\nvariables[\"UserManager.getG729Limit()\"] = ");
	out.print(UserManagerG729Limit);
	out.write(";\r\nvariables[\"UserManager.getMaxPbxAgents()\"] = ");
	out.print(UserManagerMaxPbxAgents);
	out.write(";\r\nvariables[\"UserManager.isSaxa()\"] = ");
	out.print(UserManagerSaxa);
	out.write(";\r\nvariables[\"UserManager.isEnabledMultiline()\"] = ");
	out.print(UserManagerEnabledMultiline);
	out.write(";\r\nvariables[\"UserManager.ARS_TYPE_B\"] = ");
	out.print(UserManagerARS_TYPE_B);
	out.write(";\r\nvariables[\"UserManager.ARS_TYPE_C\"] = ");
	out.print(UserManagerARS_TYPE_C);
	out.write(";\r\nvariables[\"UserManager.ARS_TYPE_D\"] = ");
	out.print(UserManagerARS_TYPE_D);
	out.write(";\r\nvariables[\"UserManager.isPALEnabled()\"] = ");
	out.print(UserManagerPALEnabled);
	out.write(";\r\nvariables[\"UserManager.JSCRIPT\"] = ");
	out.print(UserManagerJSCRIPT);
	out.write(";\r\nvariables[\"UserManager.hasExpireDate()\"] = ");
	out.print(UserManagerHasExpireDate);
	out.write(";\r\nvariables[\"UserManager.getDaysLeft()\"] = ");
	out.print(UserManagerDaysLeft);
	out.write(";\r\nvariables[\"UserManager.WEBRTC\"] = ");
	out.print(UserManagerWEBRTC);
	out.write(";\r\nvariables[\"SipAdminBase.isPnEnabled()\"] = ");
	out.print(SipAdminBase.isPnEnabled());
	out.write(";\r\nvariables[\"SipAdminBase.isOfEnabled()\"] = ");
	out.print(SipAdminBase.isOfEnabled());
	out.write(";\r\nvariables[\"SipAdminBase.isSecurityEdition()\"] = ");
	out.print(SipAdminBase.isSecurityEdition());
	out.write(";\r\nvariables[\"SipAdminBase.isAdvanced()\"] = ");
	out.print(SipAdminBase.isAdvanced());
	out.write(";\r\nvariables[\"PbxAdminBase.CRT\"] = ");
	out.print(PbxAdminBaseCRT==null ? "null" : "\""+HtmlUtil.escapeDq(PbxAdminBaseCRT)+"\"");
	out.write(";\r\nvariables[\"PbxAdminBase.getUserManagerModelName()\"] = ");
	out.print(UserManagerModelName==null ? "null" : "\""+HtmlUtil.escapeDq(UserManagerModelName)+"\"");
	out.write(";\r\nvariables[\"showCopyRight()\"] = ");
	out.print(showCopyRight);
	out.write(";\r\nvariables[\"showWiki()\"] = ");
	out.print(showWiki);
	out.write(";\r\nvariables[\"PbxAdminBase.WST\"] = ");
	out.print(PbxAdminBaseWST==null ? "null" : "\""+HtmlUtil.escapeDq(PbxAdminBaseWST)+"\"");
	out.write(";\r\nvariables[\"logopath\"] =  ");
	out.print( logopath==null ? "null" : "\""+HtmlUtil.escapeDq(logopath)+"\"" );
	// show_statusbar is written as a literal false whatever the roles are.
	out.write(";\r\nvariables[\"show_statusbar\"] = false;// variables[\"isPbxSA\"] || variables[\"isTenantAdmin\"];\r\n");
	out.write("\r\n");

}
	}

	out.write("\r\n\r\n\t\t\t");
	{ String v = cocoon.getProcessTenant();
	if( v!=null ){

	out.write("\r\n\t\t\tvariables._prtenant = \"");
	out.print(HtmlUtil.escapeDq(v));
	out.write("\";\r\n\t\t\t");
	}}

	out.write("\r\n\t\t\t");
	{ String v = cocoon.getProcessUser();
	if( v!=null ){

	out.write("\r\n\t\t\tvariables._pruser = \"");
	out.print(HtmlUtil.escapeDq(v));
	out.write("\";\r\n\t\t\t");
	}}

	// After PbxContentPage is built, each registered before-display callback is called with the
	// Deferred class, and any truthy return value is collected. With none, the body is shown at
	// once. Otherwise the counter remain drops on each resolution and the body is shown when it
	// reaches zero. For example, three deferreds resolving in any order show the body after the
	// third. Only success handlers are attached, so a rejected deferred never lowers remain.
	out.write("\r\n\t\t\t\r\n\t\t\t_CONTENT_PAGE = new PbxContentPage(variables);\r\n\r\n\t\t\tvar funclen = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.length;\r\n\t\t\tvar deferreds = [];\r\n\t\t\tfor( var i = 0; i ");
	out.write("< funclen; i++ ){\r\n\t\t\t\tvar deferred = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS[i](DojoDeferred);\r\n\t\t\t\tif( deferred ){\r\n\t\t\t\t\tdeferreds.push( deferred );\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\tvar deferredCount = deferreds.length;\r\n\r\n\t\t\tif( deferredCount == 0 ){\r\n\t\t\t\t_showDocumentBody();\r\n\t\t\t}\r\n\t\t\telse{\r\n\t\t\t\tvar remain = deferredCount;\r\n\t\t\t\tfor( var i = 0; i ");
	// _showDocumentBody waits for dojo/ready, calls onShowDocumentBody and then unhides the body.
	// The main require loads the parser and form widgets. When PARSE_ON_LOAD is true, _onReadyTop
	// runs after parsing settles, whether it succeeded or failed, through always(); otherwise it
	// runs directly. _onReadyTop is called from inside this require because it needs the loaded
	// PbxContentPage and Deferred modules.
	out.write("< deferredCount; i++ ){\r\n\t\t\t\t\tdeferreds[i].then(\r\n\t\t\t\t\t\tfunction( _ ){\r\n\t\t\t\t\t\t\tremain--;\r\n\t\t\t\t\t\t\tif( remain === 0 ){\r\n\t\t\t\t\t\t\t\t_showDocumentBody();\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t}\r\n\r\n\r\n\t\t}\r\n\r\n\r\n\t\tfunction _showDocumentBody(){\r\n\t\t\trequire( [\"dojo/ready\"],\r\n\t\t\t\tfunction( Ready ){\r\n\t\t\t\t\tReady(\r\n\t\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\t\t_CONTENT_PAGE.onShowDocumentBody();\r\n\t\t\t\t\t\t\tdocument.body.style.display =\"block\";\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t}\r\n\r\n\r\n\t\tPARSE_ON_LOAD =true;\r\n\t\tDOJO_COOKIE = null;\r\n        require( [\"dojo/Deferred\",\"dojo/cookie\", \"dojo/parser\",\"dojo/ready\", \"PbxAdmin/PbxContentPage\", \"dojo/domReady!\",\"dijit/form/Form\", \"dijit/form/TextBox\", \"dijit/form/CheckBox\",\"dijit/form/Select\",\"dijit/form/MultiSelect\", \"dijit/form/SimpleTextarea\",\"dijit/form/RadioButton\"],\r\n\t\t\tfunction( DojoDeferred, DojoCookie, Parser, Ready,  PbxContentPage, domReady ){\r\n\t\t\t\tDOJO_COOKIE = DojoCookie;\r\n\r\n\t\t\t\tReady(\r\n\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\tif( PARSE_ON_LOAD === true ){\r\n\t\t\t\t\t\t\tParser.parse().always( function(){ _onReadyTop(PbxContentPage, DojoDeferred); } );\r\n");
	// go, go_u, submitForm, windowOpen and the common-parameter helpers all delegate to
	// _CONTENT_PAGE, so they work only after _onReadyTop has assigned it. go_u builds
	// "bean=<s>&etype=user&user=<user>" and opens it in _self. trim strips spaces from both ends,
	// and nothing else.
	out.write("\t\t\t\t\t\t}\r\n\t\t\t\t\t\telse{\r\n\t\t\t\t\t\t\t_onReadyTop(PbxContentPage, DojoDeferred );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t\t\t);\r\n\r\n\r\n\r\n\t\t\t}\r\n        );\r\n\t\t\r\n\t\t\r\n\r\n        function go( s, openTarget  ){\r\n\t\t\t\t_CONTENT_PAGE.go( s, openTarget );\r\n        }\r\n\t\t\r\n        function go_u( s, user ){\r\n\t\t\tvar url = \"bean=\" + s  + \"&etype=user&user=\" + user;\r\n\t\t\t_CONTENT_PAGE.go( url, \"_self\");\r\n        }\r\n\r\n\t\tfunction submitForm(f){\r\n\t\t\t_CONTENT_PAGE.submitForm(f);\r\n\t\t}\r\n\t\t\r\n\t\tfunction windowOpen( url, name, features ){\r\n\t\t\t_CONTENT_PAGE.windowOpen( url, name, features );\r\n\t\t}\r\n\r\n\t\tfunction toGateUrl( queryOrGateUrl ){\r\n\t\t\treturn _CONTENT_PAGE.toGateUrl( queryOrGateUrl );\r\n\t\t}\r\n\r\n\t\tfunction addCommonParamsToString( s ){\r\n\t\t\treturn _CONTENT_PAGE.addCommonParamsToString( s );\r\n\t\t}\r\n\t\t\r\n\t\tfunction setCommonParamsToMap( oMap ){\r\n\t\t\t_CONTENT_PAGE.setCommonParamsToMap( oMap );\r\n\t\t}\r\n\r\n\r\n\tfunction trim(s) {\r\n\t\t\twhile (s.substring(0,1) == ' ') {\r\n\t\t\t\ts = s.substring(1,s.length);\r\n\t\t\t}\r\n\t\t\twhile (s.substring(s.length-1,s.length) == ' ') {\r\n\t\t\t\ts = s.substring(0,s.length-1);\r\n");
	// Each setter stores the last opened bean in its own role-specific cookie with a 90-day
	// expiry. It uses DOJO_COOKIE, which stays null until the main require callback has run.
	out.write("\t\t\t}\r\n\t\t\treturn s;\r\n\t}\r\n\r\n\tfunction setSaOpenPage( b ){\r\n\t\tDOJO_COOKIE( 'pbx_lastbean_admin' + _cookie_suffix,b, {expires:90});\r\n\t}\r\n\r\n\tfunction setTenantOpenPage( b ){\r\n\t\tDOJO_COOKIE( 'pbx_lastbean_tenant'  + _cookie_suffix,b, {expires:90});\r\n\t}\r\n\r\n\tfunction setUserOpenPage( b ){\r\n\t\tDOJO_COOKIE( 'pbx_lastbean_user'  + _cookie_suffix,b, {expires:90});\r\n\t}\r\n\r\n\tfunction setExtensionOpenPage( b ){\r\n\t\tDOJO_COOKIE( 'pbx_lastbean_extension'  + _cookie_suffix,b, {expires:90});\r\n\t}\r\n\r\n//-->\r\n");
	out.write("</script>\r\n");
	}
	out.write("\r\n");
	out.write("\r\n");
	out.write("\r\n");
	out.write("\r\n");
	out.write("\r\n");
	out.write("\r\n");
	out.write("\r\n");
	out.write("\r\n");
	out.write("\r\n");
	{ PbxAdminBase cocoon = (PbxAdminBase)Bean.getBean(request,response);
	String topmenu=cocoon.getMenu(1);
	cocoon.getMenu(2);
	String inputuser = cocoon.getUser();
	String tenant = cocoon.getProcessTenant();

	out.write("\r\n");
	out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
	// webphone() warns with an alert when no RTCPeerConnection variant exists, but continues
	// anyway. It asks gate for operation usewebphone for the input user. The exact text "true"
	// opens the web phone popup at 198 by 285 pixels. Any other reply, or a request error, sends
	// the user through go_u to the web phone settings page.
	out.write("<!--    \r\n\r\n\tfunction webphone(){\r\n\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n\t        // WebRTC enabled\r\n\t    }else{\r\n\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n\t    }\t\r\n\t\trequire(\r\n\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\t\tfunction( Registry, XHR ){\r\n\t\t\t\t\tvar query = \"bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=");
	// A null input user is written as an empty string in the query and in both go_u calls.
	out.print(  inputuser==null ? "" : HtmlUtil.escapeDq(inputuser) );
	out.write("\";\r\n\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n\t\t\t\t\t).then(\r\n\t\t\t\t\t\tfunction( ret ){\r\n\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n\t\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', \"");
	out.print(  inputuser==null ? "" : HtmlUtil.escapeDq(inputuser) );
	out.write("\" );\t\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t,\r\n\t\t\t\t\t\tfunction(err){\r\n\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', \"");
	out.print(  inputuser==null ? "" : HtmlUtil.escapeDq(inputuser) );
	// addSidemenuCategoryItem uses link as menuId when menuId is falsy, then pushes {menu_id,
	// content, link, selected} onto the given array. The explicit ids passed below append "@" and
	// the category id, for example "pbxadmin.web.PbxPhones&etype=user@usermenu", so the same bean
	// appearing in two categories still has distinct ids.
	out.write("\" );\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t);\r\n\t}\r\n\r\n\r\n\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n\t\tif( !menuId ){\r\n\t\t\tmenuId = link;\r\n\t\t}\r\n\t\tvar item ={\r\n\t\t\tmenu_id : menuId,\r\n\t\t\tcontent : content,\r\n\t\t\tlink : link,\r\n\t\t\tselected : selected\r\n\t\t};\r\n\t\tar.push( item );\r\n\t}\r\n\t\r\n\t\t\r\n\t");
	// The PBX properties decide, for non-admins, whether each user-menu item appears.
	Properties properties = PbxAdminBase.getPbxProperties();
	// With an input user, a "usermenu" category with items is built. Without one, the else-if
	// branch further down may add an empty one.
	if( inputuser != null) {

	out.write("\r\n\t\t var itemsUser = [];\r\n\t\t");
	if( cocoon.hasUserMenu() ){
		// For example, user "100" with tenant "t1" gives "&user=100&_prtenant=t1". With no tenant,
		// the parameter is dropped and the result is "&user=100".
		String enc_inputuser  = NetUtil.encodeURLParam( inputuser , "UTF-8");
		String tenant_parameter = ( tenant==null ) ? "" : ("&_prtenant=" + NetUtil.encodeURLParam( tenant , "UTF-8") );
		String tenantUserQuery = "&user=" + enc_inputuser  + tenant_parameter;

	out.write("\r\n\t\t\t\tvar t_tenantUserQuery = \"");
	out.print( HtmlUtil.escapeDq( tenantUserQuery ) );
	out.write("\";\r\n\t\t\t\t");
	// Every item here follows the same pattern. Admins always see it. Others see it only when its
	// usermenu.* property is "0", which is also the default, so an item disappears only when the
	// property holds some other value. The selected argument is printed as a JavaScript boolean
	// compared against topmenu.
	if (cocoon.bAdmin || "0".equals(properties.getProperty("usermenu.user", "0"))){

	out.write("\r\n\t\t      \t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
	out.print( HtmlUtil.escapeDq(cocoon.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_USER")));
	out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
	out.print( "pbx_user_info".equals(topmenu) );
	out.write(");\r\n\t\t\t\t");
}
	out.write("\r\n\t\t\t\t");
	if (cocoon.bAdmin || "0".equals(properties.getProperty("usermenu.phones", "0"))){

	out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
	out.print( HtmlUtil.escapeDq(cocoon.getMessage("jsp.pbxadmin.web.PbxPhones.TITLE")));
	out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
	out.print( "pbx_user_phone".equals(topmenu) );
	out.write(");\r\n\t\t\t\t");
}
	out.write("\r\n\t\t\t\t");
	if (cocoon.bAdmin || "0".equals(properties.getProperty("usermenu.inbound", "0"))){

	out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
	out.print( HtmlUtil.escapeDq(cocoon.getMessage("jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND")));
	out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
	out.print( "pbx_user_inbound".equals(topmenu) );
	out.write(");\r\n\t\t\t\t");
}
	out.write("\r\n\t\t\t\t");
	if (cocoon.bAdmin || "0".equals(properties.getProperty("usermenu.voicemail", "0"))){

	out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
	out.print( HtmlUtil.escapeDq(cocoon.getMessage("jsp.pbxadmin.web.PbxMessages.TITLE")));
	out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
	out.print( "pbx_user_voicemail".equals(topmenu) );
	out.write(");\r\n\t\t\t\t");
}
	out.write("\r\n\t\t\t\t");
	// Call status is offered only to non-admins. Inside this branch bAdmin is false, so the inner
	// test depends on the property alone.
	if (!cocoon.bAdmin){
	out.write("\r\n\t\t\t\t\t");
 if (cocoon.bAdmin || "0".equals(properties.getProperty("usermenu.callstatus", "0"))){

	out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
	out.print( HtmlUtil.escapeDq(cocoon.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")));
	out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
	out.print( "pbx_user_callstatus".equals(topmenu) );
	out.write(");\r\n\t\t\t\t\t");
}
	out.write("\r\n\t\t\t\t");
}
	out.write("\r\n\t\t\t\t");
	if (cocoon.bAdmin || "0".equals(properties.getProperty("usermenu.logs", "0"))){

	out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
	out.print( HtmlUtil.escapeDq(cocoon.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")));
	out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
	out.print( "pbx_user_log".equals(topmenu) );
	out.write(");\r\n\t\t\t\t");
}
	out.write("\r\n\t\t\t\t");
	if (!cocoon.bAdmin){
	out.write("\r\n\t\t\t\t\t");
 // Because && binds tighter than || and bAdmin is false here, notes appear only when both
 // usermenu.notes and menu.notes are "0". Both default to "0".
 if (cocoon.bAdmin || "0".equals(properties.getProperty("usermenu.notes", "0")) && "0".equals(properties.getProperty("menu.notes", "0"))){

	out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
	out.print( HtmlUtil.escapeDq(cocoon.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")));
	out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
	out.print( "pbx_note".equals(topmenu) );
	out.write(" );\r\n\t\t\t\t\t");
}
	out.write("\r\n\t\t\t\t");
}
	out.write("\r\n\t\t\t\t");
	if (cocoon.bAdmin || "0".equals(properties.getProperty("usermenu.account", "0"))){

	out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
	out.print( HtmlUtil.escapeDq(cocoon.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")));
	out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
	out.print( "pbx_user_account".equals(topmenu) );
	out.write(" );\t\t\t\t\r\n\t\t\t\t");
}
	out.write("\r\n\t\t\t\t");
	// The web phone item is added only when the URL-encoded input user equals the session user,
	// the session UserManager exists with tnt_webphone set, and WSS is enabled. The browser then
	// adds it only on https pages, passing the webphone function itself as the link.
	if(  enc_inputuser.equals(cocoon.getSessionUser()) ){
		UserManager um = cocoon.getSessionUserManager();
		if(um!=null && um.tnt_webphone && SipAdminBase.isWssEnabled() ){

	out.write("\r\n\t\t\t\t\tif( location.protocol == \"https:\" ){\r\n\t\t\t\t\t\taddSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n\t\t\t\t\t}\t\r\n\t\t\t\t");
}} 
	out.write("\r\n\t\t\t\t");
}else{
	out.write("\r\n\t\t\t\t");
		// Without a user menu, only the account item is offered, and it links to a refreshPage()
		// call instead of a bean.
		if (cocoon.bAdmin || "0".equals(properties.getProperty("usermenu.account", "0"))){

	out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
	out.print( HtmlUtil.escapeDq(cocoon.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")));
	out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
	out.print( "pbx_user_account".equals(topmenu) );
	out.write(");\r\n\t\t\t\t");
} 
	out.write("\r\n\t\t\t");
}

	// The item array is wrapped in a category with id "usermenu" and pushed onto
	// _SIDEMENU_CATEGORIES ahead of the tenant and PBX categories pushed later in this script.
	out.write("\r\n\t\t\tvar userCategory_PbxTop = {};\r\n\t\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\t\tuserCategory_PbxTop.title = \"");
	out.print( HtmlUtil.escapeDq(cocoon.getMessage("jsp.pbxadmin.web.PbxFrame.USER")));
	out.write("\";\r\n\t\t\tuserCategory_PbxTop.items = itemsUser;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
} else if (!UserManager.TNT||cocoon.isTenant()){

	out.write(" \r\n\t\tvar userCategory_PbxTop = {};\r\n\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\tuserCategory_PbxTop.title = \"");
	out.print( HtmlUtil.escapeDq(cocoon.getMessage("jsp.pbxadmin.web.PbxFrame.USER")));
	out.write("\";\r\n\t\tuserCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
}

	out.write("\r\n\t\r\n\t\r\n\t\r\n\t\r\n\t");
	out.write("\r\n\r\n\t\r\n\t");
	// The tenant category applies to an admin working on a tenant while UserManager.TNT is set.
	// tenantQuery is "&_prtenant=" plus the encoded tenant name, for example "&_prtenant=t1", and
	// it is appended to every tenant item link.
	if(cocoon.bAdmin && cocoon.isTenant() && UserManager.TNT ){
									String enc_tenant  = NetUtil.encodeURLParam( tenant , "UTF-8");
									String tenantQuery = "&_prtenant=" + enc_tenant;
									if(cocoon.isSA()){
									}

	out.write("\r\n\t\t\tvar t_tenantQuery = \"");
	out.print( HtmlUtil.escapeDq( tenantQuery ) );
	// The extension list item, which calls enterExtension(), is always added. DID and notes items
	// need SA or a "0" property, which is also their default. Options is added for SA only.
	out.write("\";\r\n\t\t\tvar itemsTenant = [];\r\n     \t\taddSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
	out.print( HtmlUtil.escapeDq( cocoon.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE") ) );
	out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", ");
	out.print( "pbx_extension".equals(topmenu) );
	out.write(");\r\n\t\t\t");
	if(cocoon.isSA() || "0".equals(properties.getProperty("menu.did", "0"))){
	
	out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
	out.print( HtmlUtil.escapeDq(cocoon.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE")));
	out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", ");
	out.print( "pbx_did".equals(topmenu) );
	out.write(");\r\n\t\t\t");
}
	out.write("\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
	out.print( HtmlUtil.escapeDq( cocoon.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE")));
	out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", ");
	out.print( "pbx_prompt".equals(topmenu) );
	out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
	out.print( HtmlUtil.escapeDq( cocoon.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")));
	out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", ");
	out.print( "pbx_admin_callstatus".equals(topmenu) );
	out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
	out.print( HtmlUtil.escapeDq(cocoon.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")));
	out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", ");
	out.print( "pbx_admin_log".equals(topmenu) );
	out.write(");\r\n\t\t\t");
	if(cocoon.isSA() || "0".equals(properties.getProperty("menu.notes", "0"))){
	
	out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
	out.print( HtmlUtil.escapeDq(cocoon.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")));
	out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", ");
	out.print( "pbx_note".equals(topmenu) );
	out.write(");\r\n\t\t\t");
}
	out.write("\r\n\t\t\t");
	if(cocoon.isSA()){ 
	
	out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
	out.print( HtmlUtil.escapeDq(cocoon.getMessage("jsp.pbxadmin.web.PbxOption.TITLE")));
	out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", ");
	out.print( "pbx_tenant_options".equals(topmenu) );
	out.write(");\r\n\t\t\t");
} 
	out.write("\r\n\t\t\t\r\n\t\t\tvar tenantCategory_PbxTop = {};\r\n\t\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\t\ttenantCategory_PbxTop.title = \"");
	out.print( HtmlUtil.escapeDq( cocoon.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT") ) );
	out.write("\";\r\n\t\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\t\ttenantCategory_PbxTop.items = itemsTenant;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t");
} else if( UserManager.TNT && cocoon.bAdmin ){

	// An admin under TNT who is not on a tenant gets an empty "tenantmenu" category.
	out.write("\r\n\t\tvar tenantCategory_PbxTop = {};\r\n\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\ttenantCategory_PbxTop.title = \"");
	out.print( HtmlUtil.escapeDq( cocoon.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT") ) );
	out.write("\";\r\n\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\ttenantCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t");
}

	out.write("\r\n\t\r\n\t");
	out.write("\r\n\t\r\n\t\r\n\t");
	// A single-system admin (bAdmin with TNT off) hands values to the PBX menu block through
	// request attributes, with menu kind "sa_single". The block reads them back straight away. The
	// attributes stay on the request, and the SIP block later reads _jsp_pbx_bean again.
	if(cocoon.bAdmin && !UserManager.TNT){
	out.write("\r\n\t\t\t");
		
		request.setAttribute( "_jsp_topmenu", topmenu );
		request.setAttribute( "_jsp_t_user", inputuser );
		request.setAttribute( "_jsp_t_tenant", tenant );
		request.setAttribute( "_jsp_pbx_bean", cocoon );
		request.setAttribute( "_jsp_pbx_menu", "sa_single" );

	out.write("\t\t\r\n\t\t");
	out.write("\r\n");
	out.write("\r\n");
	out.write("\r\n");
	out.write("\r\n");
	out.write("\r\n");
	{
// A null tenantName becomes "" so that the length() tests in the sa_mt branch work.
String ptype = (String)request.getAttribute("_jsp_pbx_menu");
Bean currentBean = Bean.getBean(request,response);
String selectedMenu=(String)request.getAttribute("_jsp_topmenu");
String tenantName = (String)request.getAttribute("_jsp_t_tenant");
if( tenantName==null ) tenantName="";
// pbxBean comes from the attribute set just above, so it is the cocoon bean. getPbxProp supplies
// the menu.* properties.
PbxBean pbxBean = (PbxBean)request.getAttribute("_jsp_pbx_bean");
Properties pbxprop = pbxBean.getPbxProp();

	out.write("\r\n\r\n        ");
	// In the "sa_single" menu, a "pbxmenu" category is pushed first and items are appended
	// afterwards. This works because the category holds a reference to the same itemsPbxmenu
	// array.
	if( "sa_single".equals(ptype) ){
	
	out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", currentBean ) ) );
	out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
	out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE",currentBean) ) );
	out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
	out.print( "pbx_extension".equals(selectedMenu) );
	out.write(" );\r\n\t\t\t\t");
	// menu.prompt, menu.ars and menu.ivr default to "1", so non-SA users see them only when set to
	// "0". menu.did and menu.notes default to "0" and are shown unless set otherwise. For example,
	// with empty properties a non-SA sees extensions, DID, call status, log and notes, but not
	// prompts or routes.
	if( pbxBean.isSA(currentBean) ||  "0".equals(pbxprop.getProperty("menu.prompt", "1")) ){
	
	out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",currentBean) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
	out.print( "pbx_prompt".equals(selectedMenu) );
	out.write(" );\r\n\t\t\t\t");
} 
	out.write("\r\n\t\t\t\t");
	if( pbxBean.isSA(currentBean) ||  "0".equals(pbxprop.getProperty("menu.ars", "1")) ){
	
	out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",currentBean) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
	out.print( "pbx_ars".equals(selectedMenu) );
	out.write(" );\r\n\t\t\t\t");
} 
	out.write("\r\n\t\t\t\t");
	if( pbxBean.isSA(currentBean) ||  "0".equals(pbxprop.getProperty("menu.did", "0")) ){
	
	out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE",currentBean) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
	out.print( "pbx_did".equals(selectedMenu) );
	out.write(" );\r\n\t\t\t\t");
} 
	out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE",currentBean) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
	out.print(  "pbx_admin_callstatus".equals(selectedMenu) );
	out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE",currentBean) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
	out.print(  "pbx_admin_log".equals(selectedMenu) );
	out.write(" );\r\n\t\t\t\t");
	if( pbxBean.isSA(currentBean) ||  "0".equals(pbxprop.getProperty("menu.notes", "0")) ){
	
	out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
	out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",currentBean) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
	out.print( "pbx_note".equals(selectedMenu) );
	out.write(" );\r\n\t\t\t\t");
} 
	out.write("\r\n\t\t\t\t");
	// The IVR item needs enabledIVR(), and then either SA or menu.ivr set to "0".
	if(pbxBean.enabledIVR()){
	out.write("\t\t\t\r\n\t\t\t\t\t");
	if( pbxBean.isSA(currentBean) ||  "0".equals(pbxprop.getProperty("menu.ivr", "1")) ){
	
	out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
	out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",currentBean) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
	out.print( "pbx_ivr".equals(selectedMenu) );
	out.write(" );\r\n\t\t\t\t\t");
} 
	out.write("\t\t\t\r\n\t\t\t\t");
} 
	out.write("\t\t\t\r\n\t\t\t\t");
	// The options item is written for SA only.
	if( pbxBean.isSA(currentBean) ){ 
	
	out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",currentBean) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
	out.print(  "pbx_options".equals(selectedMenu) );
	out.write(" );\r\n\t\t\t\t");
}
	
	}else if( "sa_mt".equals(ptype) ){
	
	// In the "sa_mt" menu, tenants, SA-level prompts, routes, SA-level notes, IVR (when enabled)
	// and options are added with no property checks.
	out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", currentBean ) ) );
	out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
	out.print(  HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE",currentBean) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
	out.print( "pbx_tenants".equals(selectedMenu) );
	out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", currentBean ) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
	// The SA-level prompt item is marked selected only when no tenant is being processed. For
	// example, topmenu "pbx_prompt" with tenant "t1" gives false, because the tenant-level page is
	// the one in use.
	out.print( "pbx_prompt".equals(selectedMenu)&&tenantName.length()==0 );
	out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",currentBean) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
	out.print( "pbx_ars".equals(selectedMenu) );
	out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
	out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",currentBean) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
	out.print( "pbx_note".equals(selectedMenu)&& tenantName.length()==0 );
	out.write(");\r\n\t\t\t");
	if(pbxBean.enabledIVR()){
	out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
	out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",currentBean) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
	out.print( "pbx_ivr".equals(selectedMenu) );
	out.write(");\r\n\t\t\t");
} 
	out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",currentBean) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
	out.print( "pbx_options".equals(selectedMenu) );
	out.write(");\r\n\t");
} 

	out.write("\r\n\r\n");
	out.write("\r\n\t");
	}
}
	out.write("\r\n");
	// An SA under TNT makes the same hand-off with kind "sa_mt". This branch and the single-system
	// one need TNT on and off respectively, so at most one of them runs.
	if( cocoon.isSA()&&UserManager.TNT ){
	out.write("\r\n\t\t\t");
		
		request.setAttribute( "_jsp_topmenu", topmenu );
		request.setAttribute( "_jsp_t_user", inputuser );
		request.setAttribute( "_jsp_t_tenant", tenant );
		request.setAttribute( "_jsp_pbx_bean", cocoon );
		request.setAttribute( "_jsp_pbx_menu", "sa_mt" );

	out.write("\t\t\r\n\t\t");
	out.write("\r\n");
	out.write("\r\n");
	out.write("\r\n");
	out.write("\r\n");
	out.write("\r\n");
	{
// The same PBX menu code runs again. With kind "sa_mt" set just above, only its sa_mt branch near
// the end of the block writes anything.
String ptype = (String)request.getAttribute("_jsp_pbx_menu");
Bean currentBean = Bean.getBean(request,response);
String selectedMenu=(String)request.getAttribute("_jsp_topmenu");
String tenantName = (String)request.getAttribute("_jsp_t_tenant");
if( tenantName==null ) tenantName="";
PbxBean pbxBean = (PbxBean)request.getAttribute("_jsp_pbx_bean");
Properties pbxprop = pbxBean.getPbxProp();

	out.write("\r\n\r\n        ");
	// Under the "sa_mt" hand-off this single-system branch is skipped.
	if( "sa_single".equals(ptype) ){
	
	out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", currentBean ) ) );
	out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
	out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE",currentBean) ) );
	out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
	out.print( "pbx_extension".equals(selectedMenu) );
	out.write(" );\r\n\t\t\t\t");
	if( pbxBean.isSA(currentBean) ||  "0".equals(pbxprop.getProperty("menu.prompt", "1")) ){
	
	out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",currentBean) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
	out.print( "pbx_prompt".equals(selectedMenu) );
	out.write(" );\r\n\t\t\t\t");
} 
	out.write("\r\n\t\t\t\t");
	if( pbxBean.isSA(currentBean) ||  "0".equals(pbxprop.getProperty("menu.ars", "1")) ){
	
	out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",currentBean) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
	out.print( "pbx_ars".equals(selectedMenu) );
	out.write(" );\r\n\t\t\t\t");
} 
	out.write("\r\n\t\t\t\t");
	if( pbxBean.isSA(currentBean) ||  "0".equals(pbxprop.getProperty("menu.did", "0")) ){
	
	out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE",currentBean) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
	out.print( "pbx_did".equals(selectedMenu) );
	out.write(" );\r\n\t\t\t\t");
} 
	out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE",currentBean) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
	out.print(  "pbx_admin_callstatus".equals(selectedMenu) );
	out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE",currentBean) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
	out.print(  "pbx_admin_log".equals(selectedMenu) );
	out.write(" );\r\n\t\t\t\t");
	if( pbxBean.isSA(currentBean) ||  "0".equals(pbxprop.getProperty("menu.notes", "0")) ){
	
	out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
	out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",currentBean) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
	out.print( "pbx_note".equals(selectedMenu) );
	out.write(" );\r\n\t\t\t\t");
} 
	out.write("\r\n\t\t\t\t");
	if(pbxBean.enabledIVR()){
	out.write("\t\t\t\r\n\t\t\t\t\t");
	if( pbxBean.isSA(currentBean) ||  "0".equals(pbxprop.getProperty("menu.ivr", "1")) ){
	
	out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
	out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",currentBean) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
	out.print( "pbx_ivr".equals(selectedMenu) );
	out.write(" );\r\n\t\t\t\t\t");
} 
	out.write("\t\t\t\r\n\t\t\t\t");
} 
	out.write("\t\t\t\r\n\t\t\t\t");
	if( pbxBean.isSA(currentBean) ){ 
	
	out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",currentBean) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
	out.print( "pbx_options".equals(selectedMenu) );
	out.write(" );\r\n\t\t\t\t");
}
	
	}else if( "sa_mt".equals(ptype) ){
	
	// Writes the multi-tenant PBX category. The SA prompt and notes items are selected only when
	// tenantName is empty.
	out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", currentBean ) ) );
	out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
	out.print(  HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE",currentBean) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
	out.print( "pbx_tenants".equals(selectedMenu) );
	out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", currentBean ) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
	out.print( "pbx_prompt".equals(selectedMenu)&&tenantName.length()==0 );
	out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",currentBean) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
	out.print( "pbx_ars".equals(selectedMenu) );
	out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
	out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",currentBean) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
	out.print( "pbx_note".equals(selectedMenu)&& tenantName.length()==0 );
	out.write(");\r\n\t\t\t");
	if(pbxBean.enabledIVR()){
	out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
	out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",currentBean) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
	out.print( "pbx_ivr".equals(selectedMenu) );
	out.write(");\r\n\t\t\t");
} 
	out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
	out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",currentBean) ) );
	out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
	out.print( "pbx_options".equals(selectedMenu) );
	out.write(");\r\n\t");
} 

	out.write("\r\n\r\n");
	out.write("\r\n\t");
	}
}
	out.write("\r\n\t\r\n\t");
	out.write("\r\n\t\r\n\t");
	out.write("\r\n\r\n\t");
	// SIP menus are written for an SA, or for a single-system admin. Login type "sa" and pbx
	// "true" are fixed here, so along this path the domain branch and the non-PBX system branch
	// below are not taken. advanced comes from UserManager.ADVANCED_SIPSV.
	if( cocoon.isSA() || (cocoon.bAdmin && !UserManager.TNT) ){
	out.write("\r\n\t\t   ");
		request.setAttribute( "_jsp_sip_menu", topmenu );
		request.setAttribute( "_jsp_sip_login", "sa" );
		request.setAttribute( "_jsp_sip_pbx", "true" );
		request.setAttribute( "_jsp_sip_advanced", String.valueOf( UserManager.ADVANCED_SIPSV ) );

	out.write(" \r\n\t\t   ");
	out.write("\r\n");
	out.write("\r\n");
	out.write("\r\n");
	out.write("\r\n");
	out.write("\r\n");
	out.write("\r\n");
	out.write("\r\n");
	{
String menu = (String)request.getAttribute("_jsp_sip_menu");
String login_type = (String)request.getAttribute("_jsp_sip_login");
String advanced = (String)request.getAttribute("_jsp_sip_advanced");
String pbx = (String)request.getAttribute("_jsp_sip_pbx");
String domain = (String)request.getAttribute("_jsp_sip_domain");

Bean currentBean = Bean.getBean(request,response);
PbxBean pbx_bean = (PbxBean)request.getAttribute("_jsp_pbx_bean");

// When a PBX bean attribute is present and its holder is not SA, all three sections are disabled.
// For example, a single-system admin who is not SA reaches this block but gets no SIP, system or
// maintenance categories. With no bean attribute, all three flags stay false and every section is
// shown.
boolean isSystemDisable = false;
boolean isMaintenanceDisable = false;
boolean isMainDisable = false;
if( pbx_bean!=null ){
	if( !pbx_bean.isSA(currentBean)){
		isMainDisable = true;
		isSystemDisable = true;
		isMaintenanceDisable = true;
	}
}

 // With login type "sa", this branch builds the server, system and maintenance menus.
 if( !"domain".equals(login_type) ){

	if( !isMainDisable ){

	out.write("\r\n\t\t\tvar itemsSipserver = [];\r\n\t\t\tvar mSipServer = {\r\n\t\t\t\tcategory_id : \"sipservermenu\",\r\n\t\t\t\ttitle : \"SIP SERVER\",\r\n\t\t\t\ttoggleable : false,\r\n\t\t\t\titems : itemsSipserver\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n\t\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
	out.print( "sip_registered".equals(menu) );
	out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
	out.print( "sip_sessions".equals(menu) );
	out.write(");\r\n\t\r\n\t\t\t");
	// The user authentication item appears only when the SIP server uses an authentication
	// database.
	if( SipAdminBase.isUseAuthDb()){
	
	out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
	out.print( "sip_users".equals(menu) );
	out.write(");\r\n\t\t\t");
} 
	out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
	out.print( "sip_dialplan".equals(menu) );
	out.write(");\r\n\t\t\t\t\t   \r\n\t\t\t");
	// With pbx "true", aliases appear only when advanced is "true".
	if( !"true".equals(pbx) || "true".equals(advanced)) {
	
	out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
	out.print( "sip_alias".equals(menu) );
	out.write(");\r\n\t\t\t");
} 
	out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
	out.print( "sip_log".equals(menu) );
	out.write(");\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
	out.print( "sip_pn".equals(menu) );
	out.write(" );\r\n\t\t\t");
	// Domains are left out whenever pbx is "true".
	if( !"true".equals(pbx)) {
	
	out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
	out.print(  "sip_domain".equals(menu) );
	out.write(" );\r\n\t\t\t");
} 
	out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
	out.print( "sip_conf".equals(menu) );
	out.write(");\r\n\t");
} out.write("\r\n\t\t\r\n\t");
 // With pbx "true", the PBX status and system category and the maintenance category are each gated
 // by their own disable flag.
 if( "true".equals(pbx) ){
	if(!isSystemDisable){
		/* Pbx */

	out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
	out.print( "status".equals(menu) );
	out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
	out.print( "blocklist".equals(menu) );
	out.write(");\r\n\t\t\t\t");
	// The provisioning item appears only while provisioning is enabled.
	if(Provisioning.isEnable()){
	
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
}	/* Pbx end*/ 
	out.write("\r\n\t\t");
	if(!isMaintenanceDisable ){
	/* Maintenance */
	
	out.write("\t\t\t\t\t\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
	out.print( "start_shutdown".equals(menu) );
	out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
	out.print( "software".equals(menu) );
	out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
	out.print( "m_settings".equals(menu) );
	out.write(" ); \r\n\t\t\t");
	} /* Maintenance end */} else { 
	/* sip system */

	out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerStatus\",  \"Status\", itemsSystemmenu, \"sipadmin.web.ServerStatus@system\",  ");
	out.print( "status".equals(menu) );
	out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
	out.print( "sip_blocklist".equals(menu) );
	out.write(");\r\n\t\t\t\t");
	if(Provisioning.isEnable()){
	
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
	out.print(  "software".equals(menu) );
	out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"sipadmin.web.SipSettings\",  \"Settings\", itemsMaintemenu, \"sipadmin.web.SipSettings@maintenance\",  ");
	out.print( "m_settings".equals(menu) );
	out.write(" );\r\n\t\t");
	/* sip system end */ }
}
else{	
	// The domain branch appends "&_prdomain=" plus the encoded process domain, for example
	// "&_prdomain=d1". It appends nothing when there is no domain or no bean.
	String domain_parameter=null;
	SipAdminBase sipBean = (SipAdminBase)currentBean;
	if( sipBean != null ){
		domain_parameter = sipBean.getProcessDomain();
		if( domain_parameter == null ){
			domain_parameter = "";
		}else{
			domain_parameter = "&_prdomain="+NetUtil.encodeURLParam(domain_parameter , "UTF-8");
		}
	}else{
		domain_parameter = "";
	}
	
	out.write("\r\n\t\tvar itemsDomain = [];\r\n\t\tvar mDomain = {\r\n\t\t\tcategory_id : \"domainmenu\",\r\n\t\t\ttitle : \"Domain\",\r\n\t\t\t//\"toggleable\" : true,\r\n\t\t\t\"items\" : itemsDomain\r\n\t\t}\r\n\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
	out.print( domain_parameter );
	out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
	out.print( "sip_users".equals(menu) );
	out.write(");\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
	out.print(  domain_parameter );
	out.write("\",  \"Domains\", itemsDomain, \"sipadmin.web.DomainEdit@domainmenu\",  ");
	out.print( "sip_domain".equals(menu) );
	out.write(");\r\n\t\t");
	// Provisioning in the domain category follows the same enabled check.
	if(Provisioning.isEnable()){
	
	out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsDomain, \"sipadmin.web.ProvisioningDevices@domainmenu\", ");
	out.print( "provisioning".equals(menu) );
	out.write("); \r\n\t\t");
} 
	out.write("\r\n\t\t");
}	
	out.write("\r\n");
	out.write("\r\n\t");
	}
}
	}
	out.write("\r\n\t\r\n\t");
	out.write("\t\r\n\r\n//-->\r\n");
	out.write("</script>");
	out.write("\r\n");
	out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
	// The before-display callback validates each field id listed in _CheckvalIdsOnReady, which the
	// inline scripts in type 1 rows fill, and then calls initPage, defined empty in the tab-menu
	// script. It returns nothing, so it never delays showing the body.
	out.write("<!--\r\n\r\n\r\nvar _CheckvalIdsOnReady = new Array();\r\n\r\naddOnBeforeDisplay(\r\n\tfunction(){\r\n\t\tfor( var i = 0; i ");
	// checkval reads the rule from hidden input "reg_"+vname, wraps it in slashes and evaluates it
	// as a regex literal. No match turns the border red, a match sets #c4c4c4. A missing widget, a
	// missing hidden input or an empty rule leaves the border as it is. The match is unanchored,
	// so rule "[0-9]" accepts "a1". update() sets operation to "update" and submits form f.
	out.write("< _CheckvalIdsOnReady.length; i++ ){\r\n\t\t\tvar vname = _CheckvalIdsOnReady[i];\r\n\t\t\tcheckval( vname );\r\n\t\t}\r\n\t\tinitPage();\r\n\t}\r\n);\r\n\r\nvar scripts = new Object();\r\n\r\nfunction checkval( vname ){\r\n    require(\r\n    [\"dijit/registry\"],\r\n        function( Registry){\r\n            var c = Registry.byId( vname );\r\n\r\n            if( c == null ){\r\n                return;\r\n            }\r\n            var reg = document.getElementById( \"reg_\" + vname );    //text hidden\r\n            if( reg == null ){\r\n                return;\r\n            }\r\n            if( reg.value == \"\" ){\r\n                return;\r\n            }\r\n            var e=eval( \"/\" + reg.value + \"/\" );\r\n            var b = c.get(\"value\").match( e ) ;\r\n            if( b == null ){\r\n                c.domNode.style.borderColor = \"red\";\r\n            }else{\r\n            \tc.domNode.style.borderColor = \"#c4c4c4\";\r\n            }\r\n\r\n        }\r\n    );\r\n\r\n\r\n}\r\n\r\n\r\nfunction update(){\r\n\tupdateOrCancel = true;\r\n\tdocument.f.operation.value='update';\r\n\tsubmitForm( document.f );\r\n");
	// back() sets operation to "back" and submits form f through the content page, as update()
	// does.
	out.write("}\r\n\r\nfunction back(){\r\n\tupdateOrCancel = true;\r\n\tdocument.f.operation.value='back';\r\n\tsubmitForm( document.f );\r\n}\r\n\r\n//-->\r\n");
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
// For the tab header, menu picks the tab set and menu2 names the tab to mark selected.
PbxAdminBase cocoon = (PbxAdminBase)Bean.getBean(request,response);
String menu = cocoon.getMenu(1);
String menu2 = cocoon.getMenu(2);

	out.write("\r\n");
	out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
	// DojoDeferred and DOJO_COOKIE are assigned again once their modules load. tabMenuData starts
	// empty, so a menu with no case below passes an empty tab list.
	out.write("<!--\r\nDojoDeferred = null;\r\nDOJO_COOKIE = null;\r\nrequire( [\"dojo/Deferred\",\"dojo/cookie\"],\r\n\tfunction( Deferred, DojoCookie ){\r\n\t\tDojoDeferred = Deferred;\r\n\t\tDOJO_COOKIE = DojoCookie;\r\n\t}\r\n);\r\n\r\nvar tabMenuData = [];\r\n//-->\r\n");
	out.write("</script>\r\n\t\t");
	// Each case replaces tabMenuData with a single row of {name, id, bean} entries.
	if( "pbx_options".equals(menu)){
			
	out.write("\r\n\t\t\t");
	out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [\r\n\t\t\t\t\t\t[\r\n\t\t\t\t\t\t\t{name:\"");
	out.print( cocoon.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_SETTINGS") );
	out.write("\",id:\"general\",bean:\"pbxadmin.web.PbxOption\"},\r\n\t\t\t\t\t\t\t{name:\"");
	out.print( cocoon.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_USER_ACCESS") );
	out.write("\",id:\"useraccess\",bean:\"pbxadmin.web.PbxOption&page=1\"},\r\n\t\t\t\t\t\t\t{name:\"");
	out.print( cocoon.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE") );
	out.write("\",id:\"phonetype\",bean:\"pbxadmin.web.PbxPhoneTypeList\"}\r\n\t\t\t\t\t\t\t");
	// Setting.ADVANCED adds the extra config tab. The leading comma joins it to the list written
	// before it.
	if( Setting.ADVANCED ){
	
	out.write("\r\n\t\t\t\t\t\t\t\t,{name:\"");
	out.print( cocoon.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_EXCONFIG") );
	out.write("\",id:\"exconfig\",bean:\"pbxadmin.web.PbxExConfig\"}\r\n\t\t\t\t\t\t\t");
 } 
	out.write("\r\n\r\n\r\n\t\t\t\t\t\t]\r\n\t\t\t\t];\r\n\t\t\t");
	out.write("</script>\r\n\r\n\r\n\t\t");
 
	 }
	 else if( "pbx_extension".equals(menu)){
	out.write("\r\n\t\t\t");
	out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
	out.print( cocoon.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_USER") );
	out.write("\",id:\"pbx_extension_user\",bean:\"pbxadmin.web.PbxUserList&etype=user\"},\r\n\t\t\t\t\t{name:\"");
	out.print( cocoon.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_RINGGROUP") );
	out.write("\",id:\"pbx_extension_ringgroup\",bean:\"pbxadmin.web.PbxUserList&etype=ringgroup\"},\r\n\t\t\t\t\t{name:\"");
	out.print( cocoon.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONDITIONAL") );
	out.write("\",id:\"pbx_extension_conditional\",bean:\"pbxadmin.web.PbxUserList&etype=conditional\"},\r\n\t\t\t\t\t{name:\"");
	out.print( cocoon.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_IVR") );
	out.write("\",id:\"pbx_extension_ivr\",bean:\"pbxadmin.web.PbxUserList&etype=ivr\"},\r\n\t\t\t\t\t{name:\"");
	out.print( cocoon.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONFERENCE") );
	out.write("\",id:\"pbx_extension_conference\",bean:\"pbxadmin.web.PbxUserList&etype=conference\"},\r\n\t\t\t\t\t{name:\"");
	out.print( cocoon.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CALLBACK") );
	out.write("\",id:\"pbx_extension_callback\",bean:\"pbxadmin.web.PbxUserList&etype=callback\"}\r\n\t\t\t\t]];\r\n\t\t\t");
	out.write("</script>\r\n\t\t");
	 }
	 else if( "redundancy".equals(menu)){
	out.write("\r\n\t\t\t");
	out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"Auto Sync\",id:\"autosync\",bean:\"pbxadmin.web.PbxAutoSync\"},\r\n\t\t\t\t{name:\"Mirroring\",id:\"sip_mirroring\",bean:\"sipadmin.web.Redundancy\"},\r\n\t\t\t\t{name:\"Heartbeat\",id:\"sip_heartbeat\",bean:\"sipadmin.web.Heartbeat\"}\r\n\t\t\t]];\r\n\t\t");
	out.write("</script>\r\n\t\t");
	
	}else if("software".equals(menu)){
	out.write("\r\n\t\t\t");
	out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"Back Up\",id:\"pbx_backup\",bean:\"pbxadmin.web.PbxManage&page=backup\"},\r\n\t\t\t\t\t{name:\"Restore\",id:\"pbx_restore\",bean:\"pbxadmin.web.PbxManage&page=restore\"}\r\n\t\t\t\t\t");
	// The report tab appears under MT, the update tab unless the system is multi-PBX, and the
	// license tab unless isSaxaSmall(). Remote support appears when the remote.support property
	// has at least three characters: the default "" hides it, and "abc" shows it.
	if( cocoon.isMT()){
	
	out.write("\r\n\t\t\t\t\t\t,{name:\"Report\",id:\"pbx_report\",bean:\"pbxadmin.web.PbxTenantReport\"}\r\n\t\t\t\t\t");
} 
	out.write("\r\n\t\t\t\t\t");
	if( !cocoon.isPbxMultiPbx() ){
	
	out.write("\r\n\t\t\t\t\t\t,{name:\"Software Update\",id:\"pbx_update\",bean:\"pbxadmin.web.PbxUpdate\"}\r\n\t\t\t\t\t");
 } 
	out.write("\r\n\t\t\t\t\t");
	if( !cocoon.isSaxaSmall() ){
	
	out.write("\r\n\t\t\t\t\t\t,{name:\"Activate License\",id:\"pbx_reactivate\",bean:\"pbxadmin.web.PbxReactivate\"}\r\n\t\t\t\t\t");
 } 
	out.write("\r\n\t\t\t\t\t");
	if( cocoon.getPbxProp().getProperty("remote.support","").length()>=3 ){
	
	out.write("\r\n\t\t\t\t\t\t,{name:\"Remote Support\",id:\"pbx_support\",bean:\"pbxadmin.web.PbxSupport\"}\r\n\t\t\t\t\t");
 } 
	out.write("\r\n\t\t\t\t]];\r\n\t\t\t");
	out.write("</script>\r\n\t\t");
	}	else if(UserManager.JSCRIPT&&"pbx_admin_log".equals(menu)) {
	out.write("\r\n\t\t\t");
	out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
	out.print( cocoon.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") );
	out.write("\",id:\"pbx_admin_log\",bean:\"pbxadmin.web.PbxAdminLog\"},\r\n\t\t\t\t\t{name:\"");
	out.print( cocoon.getMessage("jsp.pbxadmin.web.PbxIvrLog.TITLE") );
	out.write("\",id:\"pbx_ivr_log\",bean:\"pbxadmin.web.PbxIvrLog\"}\r\n\t\t\t\t]];\r\n\t\t\t");
	out.write("</script>\r\n\t\t");
	}else if("status".equals(menu)){
			
	out.write("\r\n\t\t\t");
	out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"PBX\",id:\"pbx_status\",bean:\"pbxadmin.web.PbxServerStatus\"},\r\n\t\t\t\t{name:\"Media Server\",id:\"ms_status\",bean:\"pbxadmin.web.PbxServerStatus&page=ms\"},\r\n\t\t\t\t{name:\"SIP Server\",id:\"serverstatus\",bean:\"sipadmin.web.ServerStatus\"},\r\n            \t{name:\"System\",id:\"system_status\",bean:\"sipadmin.web.SystemStatus\"}\r\n\t\t\t]];\r\n\t\t");
	out.write("</script>\r\n\t\t ");
	}
	out.write("\r\n\t");
	// Hands the tabs to the parent frame's admin frame, with menu2 (or "" when null) as the
	// selected tab. The page therefore has to run inside a frame whose parent defines _FRAME_PAGE.
	out.write("<script type=\"text/javascript\">\r\n\t\twindow.parent._FRAME_PAGE.getAdminFrame().setTabMenu( tabMenuData, \"");
	out.print( menu2==null ? "" : HtmlUtil.escapeDq(menu2) );
	out.write("\" );\r\n\t\tfunction initPage(){\r\n\t\t}\r\n\t");
	out.write("</script>");
	out.write("\r\n");
	out.write("<div class=\"pagenavi\" >\r\n");
// Breadcrumbs depend on type. "val" on a DID page gives one link that submits f with operation
// back. "val" elsewhere, and "rval", give route-list and value-list links that switch the bean
// field. Any other type gives the route list only.
if( "val".equals(type) ){
	out.write("\r\n    ");
    if( "did".equals(bean.pagetype) ){
        
	out.write("\r\n");
	out.write("<a href=\"javascript:document.f.operation.value='back';submitForm( document.f );\" >");
	out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE") );
	out.write("</a>\r\n    ");
} else {
        
	out.write("\r\n");
	out.write("<a href=\"javascript:document.f.bean.value='pbxadmin.web.PbxRouteList';submitForm( document.f );\" >");
	out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteList.TITLE") );
	out.write("</a>\r\n&nbsp;&nbsp;&gt;&gt;&nbsp;&nbsp;\r\n");
	out.write("<a class=\"pagenavi\" href=\"javascript:document.f.bean.value='pbxadmin.web.PbxRouteVList';submitForm( document.f );\" >");
	out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteVList.TITLE") );
	out.write("</a>\r\n    ");
}
	out.write("\r\n");
}else if( "rval".equals(type) ){
	
	out.write("\r\n");
	out.write("<a href=\"javascript:document.f.bean.value='pbxadmin.web.PbxRouteList';submitForm(document.f);\" >");
	out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteList.TITLE") );
	out.write("</a>\r\n&nbsp;&nbsp;&gt;&gt;&nbsp;&nbsp;\r\n");
	out.write("<a href=\"javascript:document.f.bean.value='pbxadmin.web.PbxRouteVList';submitForm( document.f);\" >");
	out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteVList.TITLE") );
	out.write("</a>\r\n");
}else{
	
	out.write("\r\n ");
	out.write("<a href=\"javascript:document.f.bean.value='pbxadmin.web.PbxRouteList';submitForm(document.f);\" >");
	out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteList.TITLE") );
	out.write("</a>\r\n");
}
	out.write("\r\n&nbsp;&nbsp;&gt;&gt;");
	out.write("</div>\r\n\r\n");
 // DID pages use the TITLE_did message. Others append type, so "gval" reads
 // "jsp.pbxadmin.web.PbxRouteVEdit.TITLE_gval".
 if( "did".equals(bean.pagetype) ){
		
	out.write("\r\n");
	out.write("<h1 class=\"title section_indent_l\" >");
	out.print(  bean.getMessage("jsp.pbxadmin.web.PbxRouteVEdit.TITLE_did") );
	out.write("</h1>\r\n ");
}else{
	
	out.write("\r\n");
	out.write("<h1 class=\"title section_indent_l\" >");
	out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteVEdit.TITLE_"+type) );
	out.write("</h1>\r\n");
}
	out.write("\r\n\r\n");
	out.write("<div class=\"section_separator_l\">");
	out.write("</div>\r\n");
	out.write("<div class=\"section_indent_l content_space\" >\r\n");
// The message box is written only when the message is non-empty, and its text is HTML-escaped.
if( bean.message.length() > 0 )out.write("<div class=\"message\" >"+HtmlUtil.escape(bean.message)+"</div>");
	out.write("\r\n\r\n");
	// Form f posts to gate. update() and back() fill its operation field, and new carries nw
	// printed as true or false.
	out.write("<form name=\"f\" action=\"gate\" method=\"POST\" >\r\n");
	out.write("<input type=hidden name=bean value=pbxadmin.web.PbxRouteVEdit >\r\n");
	out.write("<input type=hidden name=routename value='");
	out.print( HtmlUtil.escape(bean.routename));
	out.write("' >\r\n");
	out.write("<input type=hidden name=operation value='' >\r\n");
	out.write("<input type=hidden name=type value=\"");
	out.print( HtmlUtil.escape(type) );
	out.write("\" >\r\n");
	out.write("<input type=hidden name=new value=\"");
	out.print( bean.nw );
	out.write("\" /> \r\n");
	out.write("<input type=hidden name=pagetype value=\"");
	out.print( HtmlUtil.escape(bean.pagetype) );
	out.write("\" />\r\n\r\n");
	out.write("<table class=\"t_frame\" >\r\n");
// isFirst stays true until the first row closes thead and opens tbody, and each row writer checks
// it so the switch happens once. For example, "gval" has no template row, so its description row
// is first and closes thead.
boolean isFirst = true;
	out.write("\r\n");
// Every type except "gval" shows the route template name as the header row.
if( !"gval".equals(type) ){
	
	out.write("\r\n    ");
	out.write("<thead>\r\n    ");
	out.write("<tr>\r\n        ");
	out.write("<th>");
	out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteVEdit.ROUTETEMPLATENAME") );
	out.write(" ");
	out.write("</th>\r\n        ");
	out.write("<td>");
	out.print( HtmlUtil.escape(bean.routename));
	out.write("</td>\r\n    ");
	out.write("</tr>\r\n    ");
	out.write("</thead>\r\n    ");
isFirst=false;
	out.write("\r\n    ");
	out.write("<tbody>\r\n");
}
	out.write("\r\n");
if( "val".equals(type) ){
	
	out.write("\r\n    ");
	// A new route gets an editable name of at most 20 characters and an unchecked disabled box.
	if( bean.nw ){
		
	out.write("\r\n        ");
	out.print( isFirst?"<thead>":"" );
	out.write("\r\n        ");
	out.write("<tr>\r\n            ");
	out.write("<th width=\"90px\" >");
	out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteVEdit.ROUTE_NAME") );
	out.write(" ");
	out.write("</th>\r\n            ");
	out.write("<td>");
	out.write("<input name=\"rname\" data-dojo-type=\"dijit/form/TextBox\" type=\"text\" value=\"");
	out.print( HtmlUtil.escape(bean.rname) );
	out.write("\" maxlength=20  >");
	out.write("</td>\r\n        ");
	out.write("</tr>\r\n        ");
if(isFirst){out.println("</thead>");isFirst=false;out.println("<tbody>");}
	out.write("\r\n        ");
	out.write("<tr>\r\n            ");
	out.write("<th width=\"90px\" >");
	out.print( bean.getMessage("jsp.pbxadmin.web.PbxRoute.DISABLED") );
	out.write(" ");
	out.write("</th>\r\n            ");
	out.write("<td>");
	out.write("<input data-dojo-type=\"dijit/form/CheckBox\" type=checkbox  name=disabled  >");
	out.write("</td>\r\n        ");
	out.write("</tr>\r\n    ");
}else{
		
	// An existing route shows its name as text and posts it through a hidden rname field.
	out.write("\r\n        ");
	out.print( isFirst?"<thead>":"" );
	out.write("\r\n        ");
	out.write("<tr>\r\n            ");
	out.write("<th width=\"90px\" >");
	out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteVEdit.ROUTE_NAME") );
	out.write(" ");
	out.write("</th>\r\n            ");
	out.write("<td>");
	out.print( HtmlUtil.escape(bean.rname) );
	out.write("<input type=hidden name=\"rname\" value=\"");
	out.print( HtmlUtil.escape(bean.rname) );
	out.write("\" >");
	out.write("</td>\r\n        ");
	out.write("</tr>\r\n        ");
if(isFirst){out.println("</thead>");isFirst=false;out.println("<tbody>");}
	out.write("\r\n        ");
// The disabled row is shown everywhere except on DID pages whose acc is not 2. The box is checked
// when data[0] equals "0".
if( !"did".equals(bean.pagetype)||bean.acc==2){
			
	out.write("\r\n            ");
	out.write("<tr>\r\n                ");
	out.write("<th width=\"90px\" >");
	out.print( bean.getMessage("jsp.pbxadmin.web.PbxRoute.DISABLED") );
	out.write(" ");
	out.write("</th>\r\n                ");
	out.write("<td>");
	out.write("<input data-dojo-type=\"dijit/form/CheckBox\" type=checkbox name=disabled ");
	out.print( "0".equals(data[0])?"checked":"" );
	out.write(" >");
	out.write("</td>\r\n            ");
	out.write("</tr>\r\n        ");
 } 
	out.write("\r\n    ");
} 
	out.write("\r\n");
} 
	out.write("\r\n        ");
	// The description row opens thead itself when no earlier row has done so.
	out.print( isFirst?"<thead>":"" );
	out.write("\r\n\t\t");
	out.write("<tr>\r\n\t\t\t\t");
	out.write("<th width=\"90px\" >");
	out.print(  bean.getMessage("jsp.pbxadmin.web.PbxRouteVEdit.DESC") );
	out.write(" ");
	out.write("</th>\r\n\t\t\t\t");
	out.write("<td>");
	out.print( HtmlUtil.escape(desc) );
	out.write("</td>\r\n\t\t");
	out.write("</tr>\r\n        ");
if(isFirst){out.println("</thead>");isFirst=false;out.println("<tbody>");}
	out.write("\r\n\t\t");
// The tenant row appears only for "val" outside DID pages while UserManager.TNT is set.
if( "val".equals(type)&&!"did".equals(bean.pagetype)&&UserManager.TNT ){
	
	out.write("\r\n\t\t\t");
	out.write("<tr>\r\n\t\t\t\t\t");
	out.write("<th width=\"90px\" >");
	out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteVEdit.TENANT") );
	out.write(" ");
	out.write("</th>\r\n\t\t\t\t\t");
// The initial value is tenant_initval for a new route and data[1] otherwise. With edit_tenant it
// is an editable text box of at most 40 characters; otherwise it is text plus a hidden v_tenant,
// so the value is still posted.
String initval = null;
if( bean.nw ){
	initval = bean.tenant_initval;
}
else {
	initval = data[1];
}
if( bean.edit_tenant ){
	
	out.write("\r\n\t\t\t\t\t");
	out.write("<td>");
	out.write("<input data-dojo-type=\"dijit/form/TextBox\" type=\"text\" maxlength=\"40\" name=\"v_tenant\" value=\"");
	out.print( HtmlUtil.escape(initval));
	out.write("\" />");
	out.write("</td>\r\n\t\t\t\t\t");
 } else {	
	out.write("\r\n\t\t\t\t\t");
	out.write("<td>");
	out.print( HtmlUtil.escape(initval));
	out.write("\r\n\t\t\t\t\t");
	out.write("<input type=\"hidden\" name=\"v_tenant\" value=\"");
	out.print( HtmlUtil.escape(initval));
	out.write("\" />\r\n\t\t\t\t\t");
	out.write("</td>\r\n\t\t\t\t\t");
}
	out.write("\r\n\t\t\t");
	out.write("</tr>\r\n\t\t");
} 
	out.write("\r\n\t\t");
// Writes one row or decoration per custom field, in the order of al.
for( int i=0;i<al.size();i++){
	PbxRoute.CustomField cf = (PbxRoute.CustomField)al.get( i );
	String value = null;
	// Types 1, 2 and 6 take their stored value from data through getOneData, keyed by vname with
	// vchar, and fall back to initval when that returns null. All other types get "".
	if( cf.type == 1 || cf.type == 2||cf.type == 6){
		value = PbxRoute.getOneData( data, cf.vname, vchar );
		if( value == null ){
			value = cf.initval;
		}
	}else{
		value="";
	}
	boolean bReadOnly = false;
	// A field is read-only only when the user is not SA, type is "val", TNT is set and the field
	// is not editable by tenant.
	if( bean.isSA()==false && "val".equals(type)&&UserManager.TNT && cf.editable_by_tenant==false ){
	    bReadOnly = true;
	}

	out.write("\r\n\t\t\t");
// Type 4 writes a horizontal rule, 5 a 10px spacer, and 3 a bold heading across both columns.
// Every other type gets a label and input row.
if( cf.type == 4 ){
				
	out.write("\r\n\t\t\t\t\t\t");
	out.write("<tr>");
	out.write("<td colspan=\"2\" style=\"border-width:0px;\" >");
	out.write("<hr />");
	out.write("</td>");
	out.write("</tr>\r\n\t\t\t");
}else if( cf.type == 5 ){
				
	out.write("\r\n\t\t\t\t\t\t");
	out.write("<tr>");
	out.write("<td colspan=\"2\" style=\"border-width:0px; height:10px; \" >");
	out.write("</td>");
	out.write("</tr>\r\n\t\t\t");
}else if( cf.type == 3 ){
				
	out.write("\r\n\t\t\t\t\t\t");
	out.write("<tr>");
	out.write("<td colspan=\"2\" style=\"padding: 6px 1px 1px 1px; border-width:0px; \" >");
	out.write("<strong>");
	out.print( bean.toFieldStr(cf.fieldname));
	out.write("</strong>");
	out.write("</td>");
	out.write("</tr>\r\n\t\t\t");
} else{
	
	out.write("\r\n\t\t\t\t");
	out.write("<tr>\r\n\t\t\t\t\t");
	out.write("<th>");
	out.print( bean.toFieldStr(cf.fieldname));
	out.write("</th>\r\n\t\t\t\t\t");
	out.write("<td>\r\n\t\t\t\t\t\t\t");
// Password fields are checked before read-only, so they stay inputs even for tenants. They show
// the constant DISP_PW instead of the stored value.
if( cf.vname.equals("v_password") ){
								
	out.write("\r\n\t\t\t\t\t\t\t\t");
	out.write("<input id=\"");
	out.print( cf.vname );
	out.write("\" name=\"");
	out.print( cf.vname );
	out.write("\"  maxlength=\"99\" data-dojo-type=\"dijit/form/TextBox\" type=\"password\" value=\"");
	out.print( PbxRouteVEdit.DISP_PW );
	out.write("\" >\r\n\t\t\t\t\t\t\t");
}else if(bReadOnly){ 
								// show the option label instead of its stored value
								String optionLabel = null;
								// In read-only mode a type 2 field shows the label whose pair
								// matches the value. With pairs ("Yes","1") and ("No","0") and
								// value "0", it shows "No". No match, or any other type, shows the
								// raw value. No input named vname is written, so the field is not
								// posted.
								if( cf.type == 2 ){
									String vals[][] = StringUtilEx.toPairArray(cf.inputrule,':',';');
									for( int k=0;k<vals.length;k++){
										if( value.equals(vals[k][1])){
											optionLabel = vals[k][0];
											break;
										}
									}
								}
								if( optionLabel == null ){
									optionLabel = value;
								}
								
	out.write("\r\n                                ");
	out.print( HtmlUtil.escape(optionLabel));
	out.write("\r\n    \t\t\t\t\t\t");
 } else if(cf.type==6){
                                
	// Type 6 is a read-only text box. Read-only inputs are still submitted, so its value posts
	// under vname.
	out.write("\r\n                                ");
	out.write("<input id=\"");
	out.print( cf.vname );
	out.write("\" name=\"");
	out.print( cf.vname );
	out.write("\"  data-dojo-type=\"dijit/form/TextBox\" type=\"text\" readonly  value=\"");
	out.print( HtmlUtil.escape(value) );
	out.write("\" >\r\n\t\t\t\t\t\t\t");
}	else if(cf.type==1){
                            
	// Type 1 is a text box of at most 99 characters that re-runs checkval on keyup and change. Its
	// rule sits in the hidden reg_ input. Pushing vname lets the before-display callback also
	// check the initial value.
	out.write("\r\n                                ");
	out.write("<input id=\"");
	out.print( cf.vname );
	out.write("\" name=\"");
	out.print( cf.vname );
	out.write("\"  maxlength=\"99\" data-dojo-type=\"dijit/form/TextBox\" type=\"text\" onkeyup=\"checkval('");
	out.print( cf.vname );
	out.write("')\" onchange=\"checkval('");
	out.print( cf.vname );
	out.write("')\"  value=\"");
	out.print( HtmlUtil.escape(value) );
	out.write("\" >\r\n                                ");
	out.write("<input id=\"reg_");
	out.print( cf.vname );
	out.write("\" value=\"");
	out.print( HtmlUtil.escape(cf.inputrule));
	out.write("\" type=\"hidden\" />\r\n                                ");
	out.write("<script> _CheckvalIdsOnReady.push( '");
	out.print( cf.vname );
	out.write("' ); ");
	out.write("</script>\r\n                            ");
}else if(cf.type==2){
	// Type 2 is a select with one option per pair. The option value is element 1 and the text is
	// toFieldStr of element 0. Selected is written where element 1 equals the stored value; if
	// none match, no option is marked.
	String vals[][] = StringUtilEx.toPairArray(cf.inputrule,':',';');
                        
	out.write("\r\n\t\t\t\t\t\t\t    ");
	out.write("<select data-dojo-type=\"dijit/form/Select\" name=\"");
	out.print( cf.vname );
	out.write("\" >\r\n                                    ");
	for( int k=0;k<vals.length;k++){
	                    
	out.write("<option value=\"");
	out.print( HtmlUtil.escape(vals[k][1]) );
	out.write("\" ");
	out.print( value.equals(vals[k][1])?"selected=\"selected\"":"" );
	out.write(" >");
	out.print( bean.toFieldStr(vals[k][0]));
	out.write("</option>");
 } 
	out.write("\r\n\t\t\t\t\t\t\t\t");
	out.write("</select>\r\n    \t\t\t\t\t\t");
} 
	// The field's description follows its input, HTML-escaped.
	out.write("\r\n\t    \t\t\t\t\t&nbsp;&nbsp;&nbsp;");
	out.print( HtmlUtil.escape(cf.desc) );
	out.write("\r\n\t\t\t\t\t");
	out.write("</td>\t\r\n\t\t\t\t");
	out.write("</tr>\r\n\t\r\n\t\t\t");
}
	out.write("\r\n\t\t");
}
	out.write("\r\n\t\t");
	// tbody is closed unconditionally. It was opened by whichever row switched isFirst.
	out.write("</tbody>\r\n\t\t");
	out.write("</table>\r\n\t\t");
	out.write("<div class=\"space_a\">");
	out.write("</div>\r\n\t\t");
	out.write("<div class=\"vivid\">");
	// Save calls update() and Back calls back(), and both submit form f with their operation.
	out.write("<button data-dojo-type=\"dijit/form/Button\" type=\"button\" onClick=\"javascript:update()\" class=\"button_s\">");
	out.print(  bean.getMessage("jsp.pbxadmin.web.PbxRouteEdit.SAVE") );
	out.write("</button>");
	out.write("</div>\r\n\t\t");
	out.write("<button data-dojo-type=\"dijit/form/Button\" type=\"button\" onClick=\"javascript:back();\" class=\"button_s\">");
	out.print(  bean.getMessage("jsp.pbxadmin.web.PbxRouteEdit.BACK") );
	out.write("</button>\r\n\t\t\r\n");
	out.write("</form>\r\n");
	// fpost carries route, type, rname and pagetype but no operation field. It has no method
	// attribute, so a submit would use GET.
	out.write("<form name=fpost action=\"gate\" >\r\n");
	out.write("<input type=hidden name=bean value=\"pbxadmin.web.PbxRouteVEdit\" >\r\n");
	out.write("<input type=hidden name=routename value='");
	out.print( HtmlUtil.escape(bean.routename));
	out.write("' >\r\n");
	out.write("<input type=hidden name=type value=\"");
	out.print( HtmlUtil.escape(type) );
	out.write("\" >\r\n");
	out.write("<input type=hidden name=rname value=\"");
	out.print( HtmlUtil.escape(bean.rname) );
	out.write("\" >\r\n");
	out.write("<input type=hidden name=pagetype value=\"");
	out.print( HtmlUtil.escape(bean.pagetype) );
	out.write("\" />\r\n");
	out.write("</form>\r\n");
	out.write("</div>\r\n\r\n");
	out.write("</body>\r\n");
	out.write("</html>\r\n");
} catch( Throwable t ){
// When the writer has a buffer, it is cleared so that partial output is dropped before
// handlePageException builds the error response.
if (_jspx_out != null && _jspx_out.getBufferSize() != 0)
_jspx_out.clearBuffer();
if (pageContext != null) pageContext.handlePageException(t);
} finally {
// Runs on success and on failure alike, returning the page context to the factory whenever one was
// obtained.
if( _jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
}
}
}
