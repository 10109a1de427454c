/*
 * Renders the HTML page that lists a PBX's active calls. It builds a head that configures the Dojo
 * loader and JavaScript globals, then builds side-menu and tab-menu data, then a filter form and a
 * table of calls. All of it comes from the bean that Bean.getBean returns for the request.
 * _jspService runs top to bottom and writes to one JspWriter. Several sections call Bean.getBean
 * again and cast the result to different types, and menu sections pass values through request
 * attributes that are set just before they are read. Any Throwable clears the buffer and goes to
 * handlePageException, and the finally block releases the page context whenever the factory was
 * obtained.
 */
package org.apache.jsp;

import com.galvetix.admintool.skin.SkinInfo;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.sipadmin.PbxBean;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.web.Provisioning;
import com.galvetix.util.HtmlUtil;
import com.galvetix.util.NetUtil;
import com.galvetix.util.StringUtil;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.HttpJspBase;

/**
 * Page servlet that the container drives through _jspService once per request. Its only field is
 * the static include list, so no request data is kept between requests.
 */
public class PbxCallStatusList_jsp extends HttpJspBase {

	/**
	 * Page paths reported through getIncludes. The static block fills it once when the class
	 * loads, and it is never changed afterwards.
	 */
	private static java.util.Vector _jspx_includes;

	static {
		// The initial capacity of seven equals the number of add calls below, so filling the
		// vector never makes it grow.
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
	 * Returns the shared static vector itself, not a copy, so every caller sees the same list
	 * instance.
	 */
	public java.util.List getIncludes() {
		return _jspx_includes;
	}

	private static String toJsString(String s) {
		if( s == null ) return "";
		// The input length is only a lower bound on the result size, because each escaped char
		// takes six output chars instead of one.
		StringBuilder sb = new StringBuilder( s.length() );
		for( int i = 0; i < s.length(); i++ ){
			char c = s.charAt(i);
			// Allow-list test. Anything outside these ranges is escaped, including quotes,
			// backslashes, spaces, angle brackets and all non-ASCII chars.
			if( ( c >= 'a' && c <= 'z' ) || ( c >= 'A' && c <= 'Z' ) || ( c >= '0' && c <= '9' ) || c == '-' || c == '_' || c == '.' ){
				sb.append( c );
			}
			else{
				sb.append( String.format( "\\u%04x", (int)c ) );
			}
		}
		return sb.toString();
	}

	/**
	 * Writes the whole response in one pass. The order of the writes is the order of the page, and
	 * later sections read request attributes and JavaScript globals that earlier sections set.
	 */
	public void _jspService(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {

		JspFactory _jspxFactory = null;
		javax.servlet.jsp.PageContext pageContext = null;
		HttpSession session = null;
		ServletContext application = null;
		ServletConfig config = null;
		JspWriter out = null;
		Object page = this;
		JspWriter _jspx_out = null;


		try {
			// The page context is created with no error page URL, with session support, with an
			// 8192-char buffer and with auto-flush on. Output beyond the buffer is therefore sent
			// early, and clearBuffer in the catch block cannot take it back.
			_jspxFactory = JspFactory.getDefaultFactory();
			// The content type is set before the page context opens its writer, so the writer uses
			// this character encoding.
			response.setContentType("text/html;charset=UTF8");
			pageContext = _jspxFactory.getPageContext(this, request, response,
			null, true, 8192, true);

			application = pageContext.getServletContext();
			config = pageContext.getServletConfig();
			session = pageContext.getSession();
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
// The page's own request bean, cast to the call-status list type. Its user, type, filter, message,
// count and list fields feed the body section. If the request bean is of another type, the cast
// throws and the catch block handles it.
com.galvetix.pbxadmin.web.PbxCallStatusList bean = null;
bean = (com.galvetix.pbxadmin.web.PbxCallStatusList)com.galvetix.web.Bean.getBean(request, response);

out.write("\r\n\r\n");
out.write("    ");
out.write("\r\n        ");
out.write("\r\n        ");
out.write("\r\n        ");
out.write("\r\n		");
com.galvetix.pbxadmin.PbxAdminBase bean_jspx_topmenu_php = null;
// Same lookup as above, cast to PbxAdminBase for the head section. It supplies the title choice,
// the cookie suffix, the window name, the user and the bean name.
bean_jspx_topmenu_php = (com.galvetix.pbxadmin.PbxAdminBase)com.galvetix.web.Bean.getBean(request, response);

out.write("\r\n        ");
out.write("<html>\r\n        ");
out.write("<head>\r\n        ");
out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n        ");
// These meta tags, together with an Expires value in the past, ask the browser not to cache or
// store the page.
out.write("<meta http-equiv=\"pragma\" content=\"no-cache\" />\r\n        ");
out.write("<meta http-equiv=\"Cache-Control\" content=\"no-store,no-cache\" />\r\n        ");
out.write("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\" />\r\n        ");
out.write("<title>");

// The title product name comes from PN when showCopyRight is true and from PSN otherwise.
out.print( bean_jspx_topmenu_php.showCopyRight() ? com.galvetix.pbxadmin.PbxAdminBase.PN : com.galvetix.pbxadmin.PbxAdminBase.PSN);

out.write(" Administration tool");
out.write("</title>\r\n        ");
out.write("<link rel=\"shortcut icon\" href=\"common/images/pbx/favicon.ico");
// rev_param is printed right after the file path inside the href. The icon and both stylesheet
// links below use the same value.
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
out.write("\" />\r\n		");
// The body starts hidden through this class rule. _showDocumentBody sets display to block once the
// before-display callbacks have finished, so the user never sees the unparsed widgets.
out.write("<style type=\"text/css\">\r\n			body.galvetix {\r\n				display:none;\r\n			}\r\n		");
out.write("</style>\r\n		");
out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n		");
out.write("<!--\r\n			CACHE_BUST = ");
// When getCacheBust returns null, this prints the JavaScript literal false. Otherwise it prints
// the value, passed through HtmlUtil.escapeDq, inside quotes. dojoConfig.cacheBust then reads
// CACHE_BUST.
out.print( com.galvetix.pbxadmin.PbxAdminBase.getCacheBust()==null ? "false" : ("'" + HtmlUtil.escapeDq( com.galvetix.pbxadmin.PbxAdminBase.getCacheBust() ) + "'"));
// dojoConfig must exist before the dojo.js script tag below runs, because the loader reads it at
// startup. It turns on async loading, turns off automatic parsing and maps each package under
// common/js/dojo. _cookie_suffix is appended to every cookie name that the set*OpenPage functions
// write.
out.write(";\r\n			dojoConfig = {\r\n				baseUrl:\"common/js/\",\r\n	            async: true, \r\n	            isDebug: false,         \r\n	            parseOnLoad: false,\r\n	            tlmSiblingOfDojo:false,\r\n           		cacheBust: CACHE_BUST,\r\n	            packages:[\r\n		            { name: \"dojo\", location: \"dojo/dojo\" },\r\n		            { name: \"dijit\", location: \"dojo/dijit\" },\r\n		            { name: \"dojox\", location: \"dojo/dojox\" },\r\n		            { name: \"util\", location: \"dojo/util\" },\r\n		            { name: \"galvetix\", location: \"dojo/galvetix\" }\r\n		        ]\r\n            };\r\n			var _cookie_suffix = \"");
out.print( bean_jspx_topmenu_php.getCookieSuffix() );
out.write("\";			\r\n        //-->\r\n	    ");
out.write("</script>\r\n		");
out.write("<script src='common/js/dojo/dojo/dojo");
// dojoExt supplies the text inserted between "dojo/dojo" and ".js", which selects which loader
// file the browser fetches.
out.print( com.galvetix.pbxadmin.PbxAdminBase.dojoExt() );
out.write(".js'>");
out.write("</script>	\r\n        ");
out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
// Sets up the globals that the rest of the page relies on. _SIDEMENU_CATEGORIES is filled by the
// menu script further down, and ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS is filled through
// addOnBeforeDisplay. _onReadyTop opens here, and the Java below writes its body into the same
// script.
out.write("<!--\r\n		require(\r\n			[\"dijit/form/_FormWidget\"],\r\n			function( _FormWidget ){\r\n		           		_FormWidget.prototype.scrollOnFocus = false;\r\n			}\r\n		);\r\n	\r\n		_CONTENT_PAGE = null;\r\n		_SIDEMENU_CATEGORIES = [];\r\n		ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS = [];\r\n		function addOnBeforeDisplay( func ){\r\n			ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.push(func);\r\n		}\r\n\r\n		function _onReadyTop(PbxContentPage, DojoDeferred ){\r\n			var _wn;\r\n			");

// The JavaScript _wn becomes null when there is no window name parameter. Otherwise it becomes a
// double-quoted string escaped with escapeDq.
String _wn = bean_jspx_topmenu_php.getWindowNameParam();

if ( _wn == null ) {
out.write("\r\n				_wn = null;\r\n			");
} else {
out.write("\r\n				_wn = \"");
out.print( HtmlUtil.escapeDq(_wn) );
out.write("\";\r\n			");
}
out.write("\r\n			");

	String user = bean_jspx_topmenu_php.getUser();

out.write("\r\n			var user = ");
// A null user becomes the JavaScript literal null, not the string "null". PbxContentPage therefore
// receives a real null.
out.print( user==null ? "null" : ("\"" + HtmlUtil.escapeDq(user) + "\""));
out.write(";\r\n\r\n			");

String processTenant = bean_jspx_topmenu_php.getProcessTenant();

// Opens the variables object literal that is handed to PbxContentPage. Every later variables[...]
// assignment adds keys to this same object before the constructor runs.
out.write("\r\n\r\n			var messages = {};\r\n			var variables = {\r\n				window__ : window,\r\n				_wn : _wn,\r\n				beanname : \"");
out.print( HtmlUtil.escapeDq(bean_jspx_topmenu_php.getBeanName()) );
out.write("\",\r\n				user : user,\r\n				categories: _SIDEMENU_CATEGORIES,\r\n				cacheBust : CACHE_BUST,\r\n				messages : messages,\r\n				isGalvetix : ");
out.print( UserManager.isGalvetix(com.galvetix.pbxadmin.PbxAdminBase.OCD) );
out.write(",\r\n				WST : ");
// Same null-to-literal rule as for user: a missing WST becomes null and anything else becomes an
// escaped string.
out.print( com.galvetix.pbxadmin.PbxAdminBase.WST==null ? "null" : ("\"" + HtmlUtil.escapeDq(com.galvetix.pbxadmin.PbxAdminBase.WST) + "\""));
out.write("\r\n			};\r\n			");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");

	// Picks the PbxBean that supplies the license and role values. It is the request bean itself
	// when that is a PbxBean, or the static SipAdminBase.pbxBean when the request bean is a
	// SipAdminBase and bPbx is set. In every other case it stays null.
	com.galvetix.web.Bean _pbxJsVar_bean = com.galvetix.web.Bean.getBean( request, response );
	PbxBean pbxBean = null;
	SkinInfo skinInfo;
	if( _pbxJsVar_bean instanceof PbxBean ){
		pbxBean = (PbxBean)_pbxJsVar_bean;
	}
	else if( _pbxJsVar_bean instanceof SipAdminBase ){
		if( SipAdminBase.bPbx ){
			pbxBean = SipAdminBase.pbxBean;
		}
	}

	// With no PbxBean, this whole block is skipped. The variables object then lacks the role,
	// license and logo keys, and the messages object stays empty.
	if( pbxBean != null ){

out.write("\r\n\r\n");

		String _pbx_jsvar_tenant = pbxBean.getPbxProcessTenant( _pbxJsVar_bean );
		String _pbx_jsvar_user = pbxBean.getSessionUser( _pbxJsVar_bean );

// Booleans from pbxBean are printed bare, as JavaScript true or false. The tenant and session user
// strings are quoted, or printed as null when missing.
out.write("\r\nvariables[\"isMultiTenant\"] = ");
out.print(pbxBean.isMT());
out.write(";\r\nvariables[\"isTenantAdmin\"] = ");
out.print(pbxBean.isTenantAdmin(_pbxJsVar_bean));
out.write(";\r\nvariables[\"isTenant\"] = ");
out.print(pbxBean.isTenant(_pbxJsVar_bean));
out.write(";\r\nvariables[\"isPbxSA\"] = ");
out.print(pbxBean.isSA(_pbxJsVar_bean));
out.write(";\r\nvariables[\"processTenant\"] = ");
out.print( _pbx_jsvar_tenant==null ? "null" : ("\"" + HtmlUtil.escapeDq(_pbx_jsvar_tenant) + "\""));
out.write(";\r\nvariables[\"sessionUser\"] = ");
out.print( _pbx_jsvar_user==null ? "null" : ("\"" + HtmlUtil.escapeDq(_pbx_jsvar_user) + "\""));
out.write(";\r\n\r\n");
out.write("\r\n\r\n");
// Message keys are the full resource keys, so script code looks them up by the same names used
// here. Each text goes through escapeDq because it sits inside double quotes.
out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOADING\"] = \"");
out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.LOADING", _pbxJsVar_bean ) ));
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.SELECT\"] = \"");
out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.SELECT", _pbxJsVar_bean ) ));
out.write("\";\r\n");
out.write("\r\n\r\n");

	// Every license and product value is read into a local first. The emission below is then a
	// straight run of writes, and each getter is called exactly once per request.
	String _pbx_jsvar_upid = pbxBean.getUserManagerPID();
	boolean _pbx_jsvar_evalv = pbxBean.isUserManagerEvalVersion();
	boolean _pbx_jsvar_tempLicense = pbxBean.isUserManagerTempLicense();
	boolean _pbx_jsvar_unbound = pbxBean.isUserManagerUnbound();
	String _pbx_jsvar_upmax = pbxBean.getUserManagerMaxConcurrentUsers();
	int _pbx_jsvar_max_v = pbxBean.getUserManagerMaxUsers();
	int _pbx_jsvar_g729 = pbxBean.getUserManagerG729Limit();
	int _pbx_jsvar_max_agent_v = pbxBean.getUserManagerMaxPbxAgents();

	boolean _pbx_jsvar_saxa = pbxBean.isUserManagerSaxa();
	boolean _pbx_jsvar_enablemultiline = pbxBean.isUserManagerEnabledMultiline();
	boolean _pbx_jsvar_palenabled = pbxBean.isUserManagerPALEnabled();

	boolean _pbx_jsvar_hasExpire = pbxBean.hasUserManagerExpireDate();
	long _pbx_jsvar_daysLeft = pbxBean.getUserManagerDaysLeft();

	String _pbx_jsvar_pn = pbxBean.getPbxAdminBasePN();
	String _pbx_jsvar_ver = pbxBean.getPbxAdminBaseVER();
	boolean ARS_TYPE_B = pbxBean.getUserManagerARS_TYPE_B();
	boolean ARS_TYPE_C = pbxBean.getUserManagerARS_TYPE_C();
	boolean ARS_TYPE_D = pbxBean.getUserManagerARS_TYPE_D();
	boolean jscript = pbxBean.isUserManagerJSCRIPT();
	String _pbx_jsvar_crt = pbxBean.getPbxAdminBaseCRT();
	String _pbx_jsvar_model = pbxBean.getUserManagerModelName();
	boolean _pbx_jsvar_copyright = pbxBean.showCopyRight( _pbxJsVar_bean );
	boolean _pbx_jsvar_wiki = pbxBean.showWiki( _pbxJsVar_bean );
	String _pbx_jsvar_wst = pbxBean.getPbxAdminBaseWST();
	boolean _pbx_jsvar_webrtc = pbxBean.getUserManagerWEBRTC();
	// The skin comes from the session under the key "^^^SKIN". The value is null when nothing is
	// stored there.
	skinInfo = (SkinInfo)_pbxJsVar_bean.getSessionValue("^^^SKIN");

	String _pbx_jsvar_logo_path = null;
	// A logo path is computed only when pbxBean's isGalvetix check passes and the user is either
	// not SA or has an option code containing "H1". In every other case logopath is emitted as
	// null.
	if( pbxBean.isGalvetix(_pbxJsVar_bean) && ( false==pbxBean.isSA(_pbxJsVar_bean) || 0<=pbxBean.getOptionCode().indexOf("H1") ) ){
		// A stored skin takes priority. Without one, the path falls back to the "logo.path"
		// property of the current user's config.
		_pbx_jsvar_logo_path = (skinInfo==null)? pbxBean.getCurrentUserConfigProp().getProperty( "logo.path" ) : skinInfo.logo_path;
	}

out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS\"] = \"");
out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS", _pbxJsVar_bean ) ));
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE\"] = \"");
out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE", _pbxJsVar_bean ) ));
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI\"] = \"");
out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI", _pbxJsVar_bean ) ));
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX\"] = \"");
out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX", _pbxJsVar_bean ) ));
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX\"] = \"");
out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX", _pbxJsVar_bean ) ));
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOGOUT\"] = \"");
out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.LOGOUT", _pbxJsVar_bean ) ));
out.write("\";\r\n\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.CLOSE\"] = \"");
out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.CLOSE", _pbxJsVar_bean ) ));
out.write("\";			\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.BUY\"] = \"");
out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.BUY", _pbxJsVar_bean ) ));
// Ints and the long days-left value are printed bare as JavaScript numbers. String values use the
// same null-or-escaped-quote rule as above.
out.write("\";			\r\nvariables[\"PbxAdminBase.PN\"] = ");
out.print( _pbx_jsvar_pn==null ? "null" : ("\"" + HtmlUtil.escapeDq(_pbx_jsvar_pn) + "\""));
out.write(";\r\nvariables[\"UserManager.getPID()\"] = ");
out.print( _pbx_jsvar_upid==null ? "null" : ("\"" + HtmlUtil.escapeDq(_pbx_jsvar_upid) + "\""));
out.write(";\r\nvariables[\"UserManager.isEvalVersion()\"] = ");
out.print( _pbx_jsvar_evalv );
out.write(";\r\nvariables[\"PbxAdminBase.VER\"] = ");
out.print( _pbx_jsvar_ver==null ? "null" : ("\"" + HtmlUtil.escapeDq(_pbx_jsvar_ver) + "\""));
out.write(";\r\nvariables[\"UserManager.isTempLicense()\"] = ");
out.print( _pbx_jsvar_tempLicense );
out.write(";\r\nvariables[\"UserManager.isUnbound()\"] = ");
out.print( _pbx_jsvar_unbound );
out.write(";\r\nvariables[\"UserManager.getMaxConcurrentUsers()\"] = ");
out.print( _pbx_jsvar_upmax==null ? "null" : ("\"" + HtmlUtil.escapeDq(_pbx_jsvar_upmax) + "\""));
out.write(";\r\nvariables[\"UserManager.getMaxUsers()\"] = ");
out.print( _pbx_jsvar_max_v );
out.write(";\r\nvariables[\"UserManager.getG729Limit()\"] = ");
out.print( _pbx_jsvar_g729 );
out.write(";\r\nvariables[\"UserManager.getMaxPbxAgents()\"] = ");
out.print( _pbx_jsvar_max_agent_v );
out.write(";\r\nvariables[\"UserManager.isSaxa()\"] = ");
out.print( _pbx_jsvar_saxa );
out.write(";\r\nvariables[\"UserManager.isEnabledMultiline()\"] = ");
out.print( _pbx_jsvar_enablemultiline );
out.write(";\r\nvariables[\"UserManager.ARS_TYPE_B\"] = ");
out.print( ARS_TYPE_B );
out.write(";\r\nvariables[\"UserManager.ARS_TYPE_C\"] = ");
out.print( ARS_TYPE_C );
out.write(";\r\nvariables[\"UserManager.ARS_TYPE_D\"] = ");
out.print( ARS_TYPE_D );
out.write(";\r\nvariables[\"UserManager.isPALEnabled()\"] = ");
out.print( _pbx_jsvar_palenabled );
out.write(";\r\nvariables[\"UserManager.JSCRIPT\"] = ");
out.print( jscript );
out.write(";\r\nvariables[\"UserManager.hasExpireDate()\"] = ");
out.print( _pbx_jsvar_hasExpire );
out.write(";\r\nvariables[\"UserManager.getDaysLeft()\"] = ");
out.print( _pbx_jsvar_daysLeft );
out.write(";\r\nvariables[\"UserManager.WEBRTC\"] = ");
out.print( _pbx_jsvar_webrtc );
out.write(";\r\nvariables[\"SipAdminBase.isPnEnabled()\"] = ");
out.print( SipAdminBase.isPnEnabled() );
out.write(";\r\nvariables[\"SipAdminBase.isOfEnabled()\"] = ");
out.print( SipAdminBase.isOfEnabled() );
out.write(";\r\nvariables[\"SipAdminBase.isSecurityEdition()\"] = ");
out.print( SipAdminBase.isSecurityEdition() );
out.write(";\r\nvariables[\"SipAdminBase.isAdvanced()\"] = ");
out.print( SipAdminBase.isAdvanced() );
out.write(";\r\nvariables[\"PbxAdminBase.CRT\"] = ");
out.print( _pbx_jsvar_crt==null ? "null" : ("\"" + HtmlUtil.escapeDq(_pbx_jsvar_crt) + "\""));
out.write(";\r\nvariables[\"PbxAdminBase.getUserManagerModelName()\"] = ");
out.print( _pbx_jsvar_model==null ? "null" : ("\"" + HtmlUtil.escapeDq(_pbx_jsvar_model) + "\"") );
out.write(";\r\nvariables[\"showCopyRight()\"] = ");
out.print( _pbx_jsvar_copyright );
out.write(";\r\nvariables[\"showWiki()\"] = ");
out.print( _pbx_jsvar_wiki );
out.write(";\r\nvariables[\"PbxAdminBase.WST\"] = ");
out.print( _pbx_jsvar_wst==null ? "null" : ("\"" + HtmlUtil.escapeDq(_pbx_jsvar_wst) + "\"") );
out.write(";\r\nvariables[\"logopath\"] =  ");
out.print( _pbx_jsvar_logo_path==null ? "null" : ("\"" + HtmlUtil.escapeDq(_pbx_jsvar_logo_path) + "\""));
// show_statusbar is always false. The role expression after it is inside a JavaScript comment and
// has no effect.
out.write(";\r\nvariables[\"show_statusbar\"] = false;// variables[\"isPbxSA\"] || variables[\"isTenantAdmin\"];\r\n");
out.write("\r\n");

	}

out.write("\r\n\r\n			");
// _prtenant is added only when a process tenant exists. Script code then sees undefined, not null,
// for a missing tenant.
String _prtenant = bean_jspx_topmenu_php.getProcessTenant();
if( _prtenant != null ){

out.write("\r\n			variables._prtenant = \"");
out.print( HtmlUtil.escapeDq( _prtenant ) );
out.write("\";\r\n			");
}
out.write("\r\n			");
// Same rule for the process user: the key exists only when getProcessUser returns non-null.
String _pruser = bean_jspx_topmenu_php.getProcessUser();
if( _pruser != null ){

out.write("\r\n			variables._pruser = \"");
out.print( HtmlUtil.escapeDq( _pruser ) );
out.write("\";\r\n			");
}
// Builds the content page, then calls each registered callback with DojoDeferred. Every truthy
// return value is collected as a deferred. With no deferreds the body is shown at once. For
// example, if three callbacks run and two return deferreds, remain starts at 2 and the body
// appears when the second deferred resolves.
out.write("\r\n			\r\n			_CONTENT_PAGE = new PbxContentPage(variables);\r\n\r\n			var funclen = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.length;\r\n			var deferreds = [];\r\n			for( var i = 0; i ");
out.write("< funclen; i++ ){\r\n				var deferred = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS[i](DojoDeferred);\r\n				if( deferred ){\r\n					deferreds.push( deferred );\r\n				}\r\n			}\r\n			var deferredCount = deferreds.length;\r\n\r\n			if( deferredCount == 0 ){\r\n				_showDocumentBody();\r\n			}\r\n			else{\r\n				var remain = deferredCount;\r\n				for( var i = 0; i ");
// The loader callback stores the cookie module and, once the DOM is ready, parses the widgets
// before calling _onReadyTop. Because always is used, _onReadyTop runs whether parsing succeeds or
// not. go, submitForm and the other helpers delegate to _CONTENT_PAGE, which stays null until
// _onReadyTop has run. The four set*OpenPage functions keep the last bean name for 90 days, under
// a cookie name that includes _cookie_suffix.
out.write("< deferredCount; i++ ){\r\n					deferreds[i].then(\r\n						function( _ ){\r\n							remain--;\r\n							if( remain === 0 ){\r\n								_showDocumentBody();\r\n							}\r\n						}\r\n					);\r\n				}\r\n			}\r\n\r\n\r\n		}\r\n\r\n\r\n		function _showDocumentBody(){\r\n			require( [\"dojo/ready\"],\r\n				function( Ready ){\r\n					Ready(\r\n						function(){\r\n							_CONTENT_PAGE.onShowDocumentBody();\r\n							document.body.style.display =\"block\";\r\n						}\r\n					);\r\n				}\r\n			);\r\n		}\r\n\r\n\r\n		PARSE_ON_LOAD =true;\r\n		DOJO_COOKIE = null;\r\n        require( [\"dojo/Deferred\",\"dojo/cookie\", \"dojo/parser\",\"dojo/ready\", \"PbxAdmin/PbxContentPage\", \"dojo/domReady!\",\"dijit/form/Form\", \"dijit/form/TextBox\", \"dijit/form/CheckBox\",\"dijit/form/Select\",\"dijit/form/MultiSelect\", \"dijit/form/SimpleTextarea\",\"dijit/form/RadioButton\"],\r\n			function( DojoDeferred, DojoCookie, Parser, Ready,  PbxContentPage, domReady ){\r\n				DOJO_COOKIE = DojoCookie;\r\n\r\n				Ready(\r\n					function(){\r\n						if( PARSE_ON_LOAD === true ){\r\n							Parser.parse().always( function(){ _onReadyTop(PbxContentPage, DojoDeferred); } );\r\n						}\r\n						else{\r\n							_onReadyTop(PbxContentPage, DojoDeferred );\r\n						}\r\n					}\r\n				);\r\n\r\n\r\n\r\n			}\r\n        );\r\n		\r\n		\r\n\r\n        function go( s, openTarget  ){\r\n				_CONTENT_PAGE.go( s, openTarget );\r\n        }\r\n		\r\n        function go_u( s, user ){\r\n			var url = \"bean=\" + s  + \"&etype=user&user=\" + user;\r\n			_CONTENT_PAGE.go( url, \"_self\");\r\n        }\r\n\r\n		function submitForm(f){\r\n			_CONTENT_PAGE.submitForm(f);\r\n		}\r\n		\r\n		function windowOpen( url, name, features ){\r\n			_CONTENT_PAGE.windowOpen( url, name, features );\r\n		}\r\n\r\n		function toGateUrl( queryOrGateUrl ){\r\n			return _CONTENT_PAGE.toGateUrl( queryOrGateUrl );\r\n		}\r\n\r\n		function addCommonParamsToString( s ){\r\n			return _CONTENT_PAGE.addCommonParamsToString( s );\r\n		}\r\n		\r\n		function setCommonParamsToMap( oMap ){\r\n			_CONTENT_PAGE.setCommonParamsToMap( oMap );\r\n		}\r\n\r\n\r\n	function trim(s) {\r\n			while (s.substring(0,1) == ' ') {\r\n				s = s.substring(1,s.length);\r\n			}\r\n			while (s.substring(s.length-1,s.length) == ' ') {\r\n				s = s.substring(0,s.length-1);\r\n			}\r\n			return s;\r\n	}\r\n\r\n	function setSaOpenPage( b ){\r\n		DOJO_COOKIE( 'pbx_lastbean_admin' + _cookie_suffix,b, {expires:90});\r\n	}\r\n\r\n	function setTenantOpenPage( b ){\r\n		DOJO_COOKIE( 'pbx_lastbean_tenant'  + _cookie_suffix,b, {expires:90});\r\n	}\r\n\r\n	function setUserOpenPage( b ){\r\n		DOJO_COOKIE( 'pbx_lastbean_user'  + _cookie_suffix,b, {expires:90});\r\n	}\r\n\r\n	function setExtensionOpenPage( b ){\r\n		DOJO_COOKIE( 'pbx_lastbean_extension'  + _cookie_suffix,b, {expires:90});\r\n	}\r\n\r\n//-->\r\n");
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
com.galvetix.pbxadmin.PbxAdminBase bean_jspx_menu_php = null;
// The menu section looks up the request bean again, as PbxAdminBase. Its bAdmin flag and its role
// checks decide which side-menu categories are emitted.
bean_jspx_menu_php = (com.galvetix.pbxadmin.PbxAdminBase)com.galvetix.web.Bean.getBean(request, response);

String menu = null;
String menu_user = null;
// getMenu(1) gives the id of the current menu entry. Each menu item below compares its own fixed
// id with this value to set its selected flag.
menu = bean_jspx_menu_php.getMenu(1);
bean_jspx_menu_php.getMenu(2);
menu_user = bean_jspx_menu_php.getUser();
String prtenant = bean_jspx_menu_php.getProcessTenant();

out.write("\r\n");
out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
out.write("<!--    \r\n");
// webphone warns when the browser has no RTCPeerConnection but still goes on. It asks gate whether
// the user may use the web phone. Only the exact text "true" opens the popup. Any other reply, or
// a request error, sends the user to the web phone settings page.
out.write("\r\n\tfunction webphone(){\r\n\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n\t        // WebRTC enabled\r\n\t    }else{\r\n\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n\t    }\t\r\n\t\trequire(\r\n\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\t\tfunction( Registry, XHR ){\r\n\t\t\t\t\tvar query = 'bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=");
// menu_user goes into a single-quoted JavaScript literal, so it passes through toJsString rather
// than escapeDq.
out.print(toJsString(menu_user));
out.write("';\r\n\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n\t\t\t\t\t).then(\r\n\t\t\t\t\t\tfunction( ret ){\r\n\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n\t\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
out.print(toJsString(menu_user));
out.write("' );\t\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t,\r\n\t\t\t\t\t\tfunction(err){\r\n\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
out.print(toJsString(menu_user));
// addSidemenuCategoryItem falls back to the link as the menu id when no id is given, then appends
// the item to the array passed in. Order of calls is therefore order on screen.
out.write("' );\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t);\r\n\t}\r\n\r\n\r\n\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n\t\tif( !menuId ){\r\n\t\t\tmenuId = link;\r\n\t\t}\r\n\t\tvar item ={\r\n\t\t\tmenu_id : menuId,\r\n\t\t\tcontent : content,\r\n\t\t\tlink : link,\r\n\t\t\tselected : selected\r\n\t\t};\r\n\t\tar.push( item );\r\n\t}\r\n\t\r\n\t\t\r\n\t");
java.util.Properties pbxProp = com.galvetix.pbxadmin.PbxAdminBase.getPbxProperties();
// Three cases. A user in context gets a filled user category. Without one, a user category with no
// items is pushed only when multi-tenant mode is off or the bean is a tenant. Otherwise no user
// category is emitted.
if( menu_user != null ){

out.write("\r\n		 var itemsUser = [];\r\n		");
if( bean_jspx_menu_php.hasUserMenu() ){

    // Builds the query suffix shared by the user items. For example, user "alice" with process
    // tenant "t1" gives "&user=alice&_prtenant=t1". A null tenant leaves out the _prtenant part.
    String muser = com.galvetix.util.NetUtil.encodeURLParam( menu_user, "UTF-8");
    String mprtenant = ( prtenant==null ? "" : "&_prtenant=" + com.galvetix.util.NetUtil.encodeURLParam(prtenant, "UTF-8"));
	String _t_tenantUserQuery = "&user=" + muser + mprtenant;

out.write("\r\n				var t_tenantUserQuery = \"");
out.print(HtmlUtil.escapeDq(_t_tenantUserQuery));
out.write("\";\r\n				");
 // Each user item follows the same rule: admins always see it, and others see it only when its
 // usermenu property is "0". The default is "0", so a missing property shows the item, and any
 // other value hides it from non-admins.
 if(bean_jspx_menu_php.bAdmin || "0".equals(pbxProp.getProperty( "usermenu.user", "0" ))) { 
out.write("\r\n		      		addSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
out.print(HtmlUtil.escapeDq(bean_jspx_menu_php.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_USER")));
out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
out.print("pbx_user_info".equals(menu));
out.write(");\r\n				");
}
out.write("\r\n				");
 if( bean_jspx_menu_php.bAdmin || "0".equals(pbxProp.getProperty( "usermenu.phones", "0" )) ){
out.write("\r\n		      		addSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
out.print(HtmlUtil.escapeDq(bean_jspx_menu_php.getMessage("jsp.pbxadmin.web.PbxPhones.TITLE")));
out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
out.print("pbx_user_phone".equals(menu));
out.write(");\r\n				");
}
out.write("\r\n				");
 if( bean_jspx_menu_php.bAdmin || "0".equals(pbxProp.getProperty( "usermenu.inbound", "0" )) ){
out.write("\r\n		      		addSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
out.print(HtmlUtil.escapeDq(bean_jspx_menu_php.getMessage("jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND")));
out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
out.print("pbx_user_inbound".equals(menu));
out.write(");\r\n				");
}
out.write("\r\n				");
 if( bean_jspx_menu_php.bAdmin || "0".equals(pbxProp.getProperty( "usermenu.voicemail", "0" )) ){
out.write("\r\n		      		addSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
out.print(HtmlUtil.escapeDq(bean_jspx_menu_php.getMessage("jsp.pbxadmin.web.PbxMessages.TITLE")));
out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
out.print("pbx_user_voicemail".equals(menu));
out.write(");\r\n				");
}
out.write("\r\n				");
 // The call status item is emitted only for non-admins. Inside this branch the bAdmin test is
 // false, so only usermenu.callstatus decides.
 if( !bean_jspx_menu_php.bAdmin ){
out.write("\r\n					");
 if( bean_jspx_menu_php.bAdmin || "0".equals(pbxProp.getProperty( "usermenu.callstatus", "0" )) ){
out.write("\r\n						addSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
out.print(HtmlUtil.escapeDq(bean_jspx_menu_php.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")));
out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
out.print("pbx_user_callstatus".equals(menu));
out.write(");\r\n					");
}
out.write("\r\n				");
} 
out.write("\r\n				");
 if( bean_jspx_menu_php.bAdmin || "0".equals(pbxProp.getProperty( "usermenu.logs", "0" )) ){
out.write("\r\n					addSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
out.print(HtmlUtil.escapeDq(bean_jspx_menu_php.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") ));
out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
out.print("pbx_user_log".equals(menu));
out.write(");\r\n				");
}
out.write("\r\n				");
 if( !bean_jspx_menu_php.bAdmin ){
out.write("\r\n					");
 // The notes item for non-admins needs both usermenu.notes and menu.notes to be "0". Either one
 // set to another value hides it.
 if( bean_jspx_menu_php.bAdmin || ( "0".equals(pbxProp.getProperty( "usermenu.notes", "0" ))  && "0".equals(pbxProp.getProperty( "menu.notes", "0" )) ) ){
out.write("\r\n						addSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
out.print(HtmlUtil.escapeDq(bean_jspx_menu_php.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE") ));
out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
out.print("pbx_note".equals(menu));
out.write(" );\r\n					");
} 
out.write("\r\n				");
}
out.write("\r\n				");
 if( bean_jspx_menu_php.bAdmin || "0".equals(pbxProp.getProperty( "usermenu.account", "0" )) ){
out.write("\r\n					addSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
out.print(HtmlUtil.escapeDq(bean_jspx_menu_php.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")));
out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
out.print("pbx_user_account".equals(menu));
out.write(" );				\r\n				");
} 
out.write("\r\n				");
 // The web phone entry is considered only when this comparison with the session user holds. It
 // also needs a session UserManager with tnt_webphone set and WSS enabled. The emitted script then
 // adds it only on HTTPS pages.
 if( muser.equals( bean_jspx_menu_php.getSessionUser() ) ) {

		UserManager um = bean_jspx_menu_php.getSessionUserManager();
		if( um != null && um.tnt_webphone && SipAdminBase.isWssEnabled() ){

// The function webphone itself is passed as the link, not a URL string. The id string
// "javascript:webphone();@usermenu" is what identifies the item.
out.write("\r\n					if( location.protocol == \"https:\" ){\r\n						addSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n					}	\r\n				");

		}

}

out.write("\r\n				");
}else{
out.write("\r\n				");

    // When there is no user menu, only the account item can appear, and it links to refreshPage()
    // instead of an edit page.
    if( bean_jspx_menu_php.bAdmin || "0".equals(pbxProp.getProperty( "usermenu.account", "0" )) ){
out.write("\r\n					addSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
out.print(HtmlUtil.escapeDq(bean_jspx_menu_php.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")));
out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
out.print("pbx_user_account".equals(menu));
out.write(");\r\n				");
} 
out.write("\r\n			");
} 
// Wraps the user items in the "usermenu" category. Categories are pushed in execution order, so
// the user category comes before the tenant, PBX, SIP and system categories.
out.write("\r\n			var userCategory_PbxTop = {};\r\n			userCategory_PbxTop.category_id = \"usermenu\";\r\n			userCategory_PbxTop.title = \"");
out.print(HtmlUtil.escapeDq(bean_jspx_menu_php.getMessage("jsp.pbxadmin.web.PbxFrame.USER")));
out.write("\";\r\n			userCategory_PbxTop.items = itemsUser;\r\n			_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n	");
} else if( !UserManager.TNT || bean_jspx_menu_php.isTenant() ){
out.write(" \r\n		var userCategory_PbxTop = {};\r\n		userCategory_PbxTop.category_id = \"usermenu\";\r\n		userCategory_PbxTop.title = \"");
out.print(HtmlUtil.escapeDq(bean_jspx_menu_php.getMessage("jsp.pbxadmin.web.PbxFrame.USER")));
out.write("\";\r\n		userCategory_PbxTop.items = [];\r\n		_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n	");
}
out.write("\r\n	\r\n	\r\n	\r\n	\r\n	");
out.write("\r\n\r\n	\r\n	");
 // The tenant category is built only for an admin who is a tenant while multi-tenant mode is on.
 if( bean_jspx_menu_php.bAdmin && bean_jspx_menu_php.isTenant() && UserManager.TNT ) {

		String _t_tenantQuery = "&_prtenant=" + com.galvetix.util.NetUtil.encodeURLParam( prtenant, "UTF-8");
		if( bean_jspx_menu_php.isSA() ){
		}

out.write("\r\n			var t_tenantQuery = \"");
out.print(HtmlUtil.escapeDq(_t_tenantQuery));
out.write("\";\r\n			var itemsTenant = [];\r\n     		addSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
out.print(HtmlUtil.escapeDq(bean_jspx_menu_php.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE")));
out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", ");
out.print("pbx_extension".equals(menu));
out.write(");\r\n			");
 // The DID route item appears for SA, or for a tenant admin when menu.did is "0" or missing.
 if( bean_jspx_menu_php.isSA() || "0".equals(pbxProp.getProperty( "menu.did", "0" )) ){
out.write("\r\n				addSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
out.print(HtmlUtil.escapeDq(bean_jspx_menu_php.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE")));
out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", ");
out.print("pbx_did".equals(menu));
out.write(");\r\n			");
} 
out.write("\r\n			addSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
out.print(HtmlUtil.escapeDq(bean_jspx_menu_php.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE")));
out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", ");
out.print("pbx_prompt".equals(menu));
// The call status, prompt and admin log items have no property check here, so every tenant admin
// gets them.
out.write(");\r\n			addSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
out.print(HtmlUtil.escapeDq(bean_jspx_menu_php.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")));
out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", ");
out.print("pbx_admin_callstatus".equals(menu));
out.write(");\r\n			addSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
out.print(HtmlUtil.escapeDq(bean_jspx_menu_php.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")));
out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", ");
out.print("pbx_admin_log".equals(menu));
out.write(");\r\n			");
 if( bean_jspx_menu_php.isSA() || "0".equals(pbxProp.getProperty( "menu.notes", "0" )) ){
out.write("\r\n				addSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
out.print(HtmlUtil.escapeDq(bean_jspx_menu_php.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")));
out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", ");
out.print("pbx_note".equals(menu));
out.write(");\r\n			");
} 
out.write("\r\n			");
 // Tenant options are offered only to SA.
 if( bean_jspx_menu_php.isSA() ){
out.write("\r\n				addSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
out.print(HtmlUtil.escapeDq(bean_jspx_menu_php.getMessage("jsp.pbxadmin.web.PbxOption.TITLE")));
out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", ");
out.print("pbx_tenant_options".equals(menu));
out.write(");\r\n			");
} 
out.write("\r\n			\r\n			var tenantCategory_PbxTop = {};\r\n			tenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n			tenantCategory_PbxTop.title = \"");
out.print(HtmlUtil.escapeDq(bean_jspx_menu_php.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")));
out.write("\";\r\n			//tenantCategory_PbxTop.toggleable = true;\r\n			tenantCategory_PbxTop.items = itemsTenant;\r\n			_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n			\r\n			\r\n			\r\n			\r\n			\r\n	");
} else if( UserManager.TNT && bean_jspx_menu_php.bAdmin ) {
out.write("\r\n		var tenantCategory_PbxTop = {};\r\n		tenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n		tenantCategory_PbxTop.title = \"");
out.print(HtmlUtil.escapeDq(bean_jspx_menu_php.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")));
out.write("\";\r\n		//tenantCategory_PbxTop.toggleable = true;\r\n		tenantCategory_PbxTop.items = [];\r\n		_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n	");
}
out.write("\r\n	\r\n	");
out.write("\r\n	\r\n	\r\n	");
 // A single-tenant admin gets the PBX menu in "sa_single" mode. The request attributes set here
 // are read back by the menu code right after.
 if( bean_jspx_menu_php.bAdmin && !UserManager.TNT ) {
out.write("\r\n			");
// At most one of the two PBX menu blocks runs, because they need opposite values of
// UserManager.TNT. The attributes therefore never conflict within one request.
request.setAttribute("_jsp_topmenu", menu); request.setAttribute("_jsp_t_user", menu_user); request.setAttribute("_jsp_t_tenant", prtenant); request.setAttribute("_jsp_pbx_bean", bean_jspx_menu_php); request.setAttribute("_jsp_pbx_menu", "sa_single");
out.write("		\r\n		");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
String pbx_menu = null;
com.galvetix.web.Bean _pbxMenu_bean = null;
String top_menu = null;
String t_tenant = null;
// A missing _jsp_t_tenant becomes "". The later length checks can then test for an empty tenant
// without a null check.
pbx_menu = (String)request.getAttribute("_jsp_pbx_menu");
_pbxMenu_bean = com.galvetix.web.Bean.getBean( request, response );
top_menu = (String)request.getAttribute("_jsp_topmenu");
t_tenant = (String)request.getAttribute("_jsp_t_tenant");
t_tenant = ( t_tenant==null ? "" : t_tenant );

	PbxBean bean_pbxMenu_php = null;
	Properties bean_pbxMenu_prop = null;
	// The attribute holds the PbxAdminBase bean set above. The cast requires that bean to also be
	// a PbxBean, and getPbxProp supplies the properties that gate the items.
	bean_pbxMenu_php = (PbxBean)request.getAttribute("_jsp_pbx_bean");
	bean_pbxMenu_prop = bean_pbxMenu_php.getPbxProp();

out.write("\r\n\r\n        ");
 if( "sa_single".equals(pbx_menu) ) { 
out.write("\r\n			var itemsPbxmenu = [];\r\n			var mPbxmenu = {\r\n				category_id : \"pbxmenu\",\r\n				title : \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",_pbxMenu_bean)));
out.write("\",\r\n				//toggleable : true,\r\n				items : itemsPbxmenu\r\n			};\r\n			_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n			\r\n			");
out.write("\r\n				addSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
out.print("pbx_extension".equals(top_menu));
out.write(" );\r\n				");
 // The defaults differ between items. menu.prompt, menu.ars and menu.ivr default to "1", so non-SA
 // users see them only when the property is set to "0". menu.did and menu.notes default to "0", so
 // those items show unless the property is set to another value.
 if( bean_pbxMenu_php.isSA(_pbxMenu_bean) || "0".equals(bean_pbxMenu_prop.getProperty( "menu.prompt", "1" )) ){
out.write(" \r\n				addSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
out.print("pbx_prompt".equals(top_menu));
out.write(" );\r\n				");
}
out.write("\r\n				");
 if( bean_pbxMenu_php.isSA(_pbxMenu_bean) || "0".equals(bean_pbxMenu_prop.getProperty( "menu.ars", "1" )) ){
out.write(" \r\n				addSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
out.print("pbx_ars".equals(top_menu));
out.write(" );\r\n				");
}
out.write("\r\n				");
 if( bean_pbxMenu_php.isSA(_pbxMenu_bean) || "0".equals(bean_pbxMenu_prop.getProperty( "menu.did", "0" )) ){
out.write(" \r\n				addSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
out.print("pbx_did".equals(top_menu));
out.write(" );\r\n				");
}
out.write("\r\n				addSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
out.print("pbx_admin_callstatus".equals(top_menu));
out.write(" );\r\n				addSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
out.print("pbx_admin_log".equals(top_menu));
out.write(" );\r\n				");
 if( bean_pbxMenu_php.isSA(_pbxMenu_bean) || "0".equals(bean_pbxMenu_prop.getProperty( "menu.notes", "0" )) ){
out.write("\r\n				addSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
out.print("pbx_note".equals(top_menu));
out.write(" );\r\n				");
} 
out.write("\r\n				");
 // The IVR designer item needs enabledIVR first and then passes the same SA-or-property check as
 // the other items.
 if( bean_pbxMenu_php.enabledIVR() ) {
out.write("			\r\n					");
 if( bean_pbxMenu_php.isSA(_pbxMenu_bean) || "0".equals(bean_pbxMenu_prop.getProperty( "menu.ivr", "1" )) ){
out.write(" \r\n						addSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
out.print("pbx_ivr".equals(top_menu));
out.write(" );\r\n					");
}
out.write("			\r\n				");
}
out.write("			\r\n				");
 if( bean_pbxMenu_php.isSA(_pbxMenu_bean) ) {
out.write(" \r\n						addSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
out.print("pbx_options".equals(top_menu));
out.write(" );\r\n				");
} 
} else if( "sa_mt".equals(pbx_menu) ) { 
out.write("\r\n			var itemsPbxmenu = [];\r\n			var mPbxmenu = {\r\n				category_id : \"pbxmenu\",\r\n				title : \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",_pbxMenu_bean)));
out.write("\",\r\n				//toggleable : true,\r\n				items : itemsPbxmenu\r\n			};\r\n			_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n			addSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
out.print("pbx_tenants".equals(top_menu));
out.write(" );\r\n			addSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
out.print("pbx_prompt".equals(top_menu) && t_tenant.length()==0 );
out.write(" );\r\n			addSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
out.print("pbx_ars".equals(top_menu));
out.write(");\r\n			addSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
out.print("pbx_note".equals(top_menu) && t_tenant.length()==0);
out.write(");\r\n			");
 if( bean_pbxMenu_php.enabledIVR() ) {
out.write("			\r\n				addSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
out.print("pbx_ivr".equals(top_menu));
out.write(");\r\n			");
}
out.write("			\r\n				addSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
out.print("pbx_options".equals(top_menu));
out.write(");\r\n	");
}
out.write("\r\n\r\n");
out.write("\r\n	");
} 
out.write("\r\n");
 // An SA in multi-tenant mode gets the "sa_mt" PBX menu. The attribute values overwrite any set
 // earlier in this request.
 if( bean_jspx_menu_php.isSA() && UserManager.TNT ) {
out.write("\r\n			");
request.setAttribute("_jsp_topmenu", menu); request.setAttribute("_jsp_t_user", menu_user); request.setAttribute("_jsp_t_tenant", prtenant); request.setAttribute("_jsp_pbx_bean", bean_jspx_menu_php); request.setAttribute("_jsp_pbx_menu", "sa_mt");
out.write("		\r\n		");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
// This reading code repeats the one above. Each copy sits inside its own if block, so the same
// local names can be declared again without a clash.
String pbx_menu = null;
com.galvetix.web.Bean _pbxMenu_bean = null;
String top_menu = null;
String t_tenant = null;
pbx_menu = (String)request.getAttribute("_jsp_pbx_menu");
_pbxMenu_bean = com.galvetix.web.Bean.getBean( request, response );
top_menu = (String)request.getAttribute("_jsp_topmenu");
t_tenant = (String)request.getAttribute("_jsp_t_tenant");
t_tenant = ( t_tenant==null ? "" : t_tenant );

	PbxBean bean_pbxMenu_php = null;
	Properties bean_pbxMenu_prop = null;
	// The same cast requirement applies: the admin bean stored under _jsp_pbx_bean must also be a
	// PbxBean.
	bean_pbxMenu_php = (PbxBean)request.getAttribute("_jsp_pbx_bean");
	bean_pbxMenu_prop = bean_pbxMenu_php.getPbxProp();

out.write("\r\n\r\n        ");
 if( "sa_single".equals(pbx_menu) ) { 
out.write("\r\n			var itemsPbxmenu = [];\r\n			var mPbxmenu = {\r\n				category_id : \"pbxmenu\",\r\n				title : \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",_pbxMenu_bean)));
out.write("\",\r\n				//toggleable : true,\r\n				items : itemsPbxmenu\r\n			};\r\n			_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n			\r\n			");
out.write("\r\n				addSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
out.print("pbx_extension".equals(top_menu));
out.write(" );\r\n				");
 // The same default rules apply as in the single-tenant copy. prompt, ars and ivr are hidden for
 // non-SA unless set to "0", while did and notes are shown unless set otherwise.
 if( bean_pbxMenu_php.isSA(_pbxMenu_bean) || "0".equals(bean_pbxMenu_prop.getProperty( "menu.prompt", "1" )) ){
out.write(" \r\n				addSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
out.print("pbx_prompt".equals(top_menu));
out.write(" );\r\n				");
}
out.write("\r\n				");
 if( bean_pbxMenu_php.isSA(_pbxMenu_bean) || "0".equals(bean_pbxMenu_prop.getProperty( "menu.ars", "1" )) ){
out.write(" \r\n				addSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
out.print("pbx_ars".equals(top_menu));
out.write(" );\r\n				");
}
out.write("\r\n				");
 if( bean_pbxMenu_php.isSA(_pbxMenu_bean) || "0".equals(bean_pbxMenu_prop.getProperty( "menu.did", "0" )) ){
out.write(" \r\n				addSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
out.print("pbx_did".equals(top_menu));
out.write(" );\r\n				");
}
out.write("\r\n				addSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
out.print("pbx_admin_callstatus".equals(top_menu));
out.write(" );\r\n				addSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
out.print("pbx_admin_log".equals(top_menu));
out.write(" );\r\n				");
 if( bean_pbxMenu_php.isSA(_pbxMenu_bean) || "0".equals(bean_pbxMenu_prop.getProperty( "menu.notes", "0" )) ){
out.write("\r\n				addSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
out.print("pbx_note".equals(top_menu));
out.write(" );\r\n				");
} 
out.write("\r\n				");
 if( bean_pbxMenu_php.enabledIVR() ) {
out.write("			\r\n					");
 if( bean_pbxMenu_php.isSA(_pbxMenu_bean) || "0".equals(bean_pbxMenu_prop.getProperty( "menu.ivr", "1" )) ){
out.write(" \r\n						addSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
out.print("pbx_ivr".equals(top_menu));
out.write(" );\r\n					");
}
out.write("			\r\n				");
}
out.write("			\r\n				");
 if( bean_pbxMenu_php.isSA(_pbxMenu_bean) ) {
out.write(" \r\n						addSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
out.print("pbx_options".equals(top_menu));
out.write(" );\r\n				");
} 
} else if( "sa_mt".equals(pbx_menu) ) { 
out.write("\r\n			var itemsPbxmenu = [];\r\n			var mPbxmenu = {\r\n				category_id : \"pbxmenu\",\r\n				title : \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",_pbxMenu_bean)));
out.write("\",\r\n				//toggleable : true,\r\n				items : itemsPbxmenu\r\n			};\r\n			_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n			addSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
out.print("pbx_tenants".equals(top_menu));
out.write(" );\r\n			addSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
out.print("pbx_prompt".equals(top_menu) && t_tenant.length()==0 );
out.write(" );\r\n			addSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
out.print("pbx_ars".equals(top_menu));
out.write(");\r\n			addSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
out.print("pbx_note".equals(top_menu) && t_tenant.length()==0);
out.write(");\r\n			");
 if( bean_pbxMenu_php.enabledIVR() ) {
out.write("			\r\n				addSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
out.print("pbx_ivr".equals(top_menu));
out.write(");\r\n			");
}
out.write("			\r\n				addSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
out.print(HtmlUtil.escapeDq(bean_pbxMenu_php.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",_pbxMenu_bean)));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
out.print("pbx_options".equals(top_menu));
out.write(");\r\n	");
}
out.write("\r\n\r\n");
out.write("\r\n	");
} 
out.write("\r\n	\r\n	");
out.write("\r\n	\r\n	");
out.write("\r\n\r\n	");
 // SIP and system menus are built for SA, or for an admin in single-tenant mode. The login is
 // fixed to "sa" and pbx to "true" before the SIP menu code reads them back.
 if( bean_jspx_menu_php.isSA() || ( bean_jspx_menu_php.bAdmin && !UserManager.TNT ) ){
out.write("\r\n		   ");
request.setAttribute("_jsp_sip_menu", menu); request.setAttribute("_jsp_sip_login", "sa"); request.setAttribute("_jsp_sip_pbx", "true"); request.setAttribute("_jsp_sip_advanced", String.valueOf( UserManager.ADVANCED_SIPSV) );
out.write(" \r\n		   ");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
String sip_menu = null;
String _jsp_sip_login = null;
String _jsp_sip_advanced = null;
String sip_pbx = null;
String sip_domain = null;
com.galvetix.web.Bean bean_sipserverMenu_php = null;
PbxBean bean_pbxMenu_php = null;
sip_menu = (String)request.getAttribute("_jsp_sip_menu");
_jsp_sip_login = (String)request.getAttribute("_jsp_sip_login");
_jsp_sip_advanced = (String)request.getAttribute("_jsp_sip_advanced");
sip_pbx = (String)request.getAttribute("_jsp_sip_pbx");
sip_domain = (String)request.getAttribute("_jsp_sip_domain");
bean_sipserverMenu_php = (com.galvetix.web.Bean)com.galvetix.web.Bean.getBean( request, response );
// The PBX bean attribute is null when neither PBX menu block set it. In that case the user is not
// treated as a sub-admin below.
bean_pbxMenu_php = (PbxBean)request.getAttribute("_jsp_pbx_bean");

	// A PBX bean that reports the user as not SA makes the user a sub-admin. All three deny flags
	// copy that value, so a sub-admin gets none of the SIP server, system or maintenance groups.
	boolean bpbxsubadmin = false;
	if( bean_pbxMenu_php!= null && !bean_pbxMenu_php.isSA(bean_sipserverMenu_php) ){
		bpbxsubadmin = true;
	}
	
	
	
	boolean deny1 = bpbxsubadmin;
	boolean deny2 = bpbxsubadmin;
	boolean deny3 = bpbxsubadmin;

 // Any login value other than "domain" builds the server-wide menus. "domain" builds a single
 // per-domain category instead.
 if( false == "domain".equals( _jsp_sip_login ) ) { 
if( !deny1 ) {
out.write("\r\n\t\t\tvar itemsSipserver = [];\r\n\t\t\tvar mSipServer = {\r\n\t\t\t\tcategory_id : \"sipservermenu\",\r\n\t\t\t\ttitle : \"SIP SERVER\",\r\n\t\t\t\ttoggleable : false,\r\n\t\t\t\titems : itemsSipserver\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n\t\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
out.print("sip_registered".equals(sip_menu));
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
out.print("sip_sessions".equals(sip_menu));
out.write(");\r\n\t\r\n\t\t\t");
 // The user authentication entry appears only when an authentication database is in use.
 if( SipAdminBase.isUseAuthDb() ){
out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
out.print("sip_users".equals(sip_menu));
out.write(");\r\n\t\t\t");
} 
out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
out.print("sip_dialplan".equals(sip_menu));
out.write(");\r\n\t\t\t\t\t   \r\n\t\t\t");
// Aliases appear outside PBX mode, or in PBX mode when the advanced flag is "true". With pbx set
// to "true" above, only the advanced flag decides.
if( false==("true".equals(sip_pbx)) || "true".equals( _jsp_sip_advanced ) ){
out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
out.print("sip_alias".equals(sip_menu));
out.write(");\r\n\t\t\t");
}
out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
out.print("sip_log".equals(sip_menu));
out.write(");\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
out.print("sip_pn".equals(sip_menu));
out.write(" );\r\n\t\t\t");
// The Domains entry is hidden in PBX mode, where the domain-level pages are not listed.
if( false == "true".equals( sip_pbx ) ){
out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
out.print("sip_domain".equals(sip_menu));
out.write(" );\r\n\t\t\t");
}
out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
out.print("sip_conf".equals(sip_menu));
out.write(");\r\n\t");
 }
out.write("\r\n\t\t\r\n\t");
// In PBX mode the status, redundancy and start/shutdown items point to pbxadmin pages, and the
// block list item is marked selected by "blocklist". The other branch uses sipadmin pages and
// "sip_blocklist".
if("true".equals(sip_pbx)){ 
if( !deny2 ) {
out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
out.print("status".equals(sip_menu));
out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
out.print("blocklist".equals(sip_menu));
out.write(");\r\n\t\t\t\t");
// Provisioning appears only when Provisioning.isEnable reports it on. The same check guards the
// item in all three menu variants.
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
// The maintenance group in PBX mode is gated separately by deny3, though it currently carries the
// same value as deny2.
if( !deny3 ) {
out.write("\t\t\t\t\t\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
out.print("start_shutdown".equals(sip_menu));
out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
out.print("software".equals(sip_menu));
out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
out.print("m_settings".equals(sip_menu));
out.write(" ); \r\n\t\t\t");
 }
} else { 
// Outside PBX mode, the system and maintenance groups are always built together, with no deny
// checks. The maintenance group here leaves open unset.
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
}
else{
// The domain menu appends "&_prdomain=" plus the encoded process domain to its user and domain
// links. It appends nothing when there is no SipAdminBase bean or no domain.
String domain = null;
SipAdminBase sipBean = (SipAdminBase)bean_sipserverMenu_php;
if( sipBean != null ){
	domain = sipBean.getProcessDomain();
}
String dq = ( domain==null ? "" : "&_prdomain=" + NetUtil.encodeURLParam(domain,"UTF-8"));

out.write("\r\n\t\tvar itemsDomain = [];\r\n\t\tvar mDomain = {\r\n\t\t\tcategory_id : \"domainmenu\",\r\n\t\t\ttitle : \"Domain\",\r\n\t\t\t//\"toggleable\" : true,\r\n\t\t\t\"items\" : itemsDomain\r\n\t\t}\r\n\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
out.print( dq );
out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
out.print("sip_users".equals(sip_menu));
out.write(");\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
out.print( dq );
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
out.write("\r\n\r\n");
out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
// Registers a before-display callback that records the current bean name in a cookie. Without a
// user, this is the tenant cookie in multi-tenant mode and the SA cookie otherwise. With a user,
// it is the user cookie. The callback returns nothing, so it never delays showing the body.
out.write("<!--\r\n\r\naddOnBeforeDisplay(\r\n	function(){\r\n		");
 if( bean.user == null || bean.user.length()==0 ) {

		if( UserManager.TNT ){

out.write("\t\t\r\n\t\t\t\t\tsetTenantOpenPage( '");
out.print( bean.getBeanName() );
out.write("' );\r\n\t\t");
		}
		else{

out.write("\r\n\t\t\t\t\tsetSaOpenPage( '");
out.print( bean.getBeanName() );
out.write("' );\t\t\t\r\n\t\t");
		}

}
else{

out.write("\t\t\r\n\t\t\t\tsetUserOpenPage( '");
out.print( bean.getBeanName() );
out.write("' );\t\t\t\r\n\t\t");
}

// initPage is defined as an empty function in the tab script further down. It must exist by the
// time the callback runs, which happens after page load.
out.write("\r\n		initPage();\r\n	}\r\n);\r\n//-->\r\n");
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
com.galvetix.pbxadmin.PbxAdminBase bean_jspx_menu_jsp = null;
// The tab section looks up the bean once more. getMenu(1) picks the tab set, and getMenu(2) is
// handed to setTabMenu.
bean_jspx_menu_jsp = (com.galvetix.pbxadmin.PbxAdminBase)com.galvetix.web.Bean.getBean(request, response);

String _jspx_admin_jsp = null;
String _jspx_tenant_jsp = null;
_jspx_admin_jsp = bean_jspx_menu_jsp.getMenu(1);
_jspx_tenant_jsp = bean_jspx_menu_jsp.getMenu(2);

out.write("\r\n");
out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
// Resets the DojoDeferred and DOJO_COOKIE globals to null until this require callback runs.
// tabMenuData defaults to an empty list when no case below matches.
out.write("<!--\r\nDojoDeferred = null;\r\nDOJO_COOKIE = null;\r\nrequire( [\"dojo/Deferred\",\"dojo/cookie\"],\r\n	function( Deferred, DojoCookie ){\r\n		DojoDeferred = Deferred;\r\n		DOJO_COOKIE = DojoCookie;\r\n	}\r\n);\r\n\r\nvar tabMenuData = [];\r\n//-->\r\n");
out.write("</script>\r\n		");
 // The first matching menu id decides the tabs. A menu id with no case keeps the empty default.
 if( "pbx_options".equals(_jspx_admin_jsp) ) { 
out.write("\r\n			");
out.write("<script type=\"text/javascript\">\r\n				tabMenuData = [\r\n						[\r\n							{name:\"");
out.print(bean_jspx_menu_jsp.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_SETTINGS"));
out.write("\",id:\"general\",bean:\"pbxadmin.web.PbxOption\"},\r\n							{name:\"");
out.print(bean_jspx_menu_jsp.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_USER_ACCESS"));
out.write("\",id:\"useraccess\",bean:\"pbxadmin.web.PbxOption&page=1\"},\r\n							{name:\"");
out.print(bean_jspx_menu_jsp.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE"));
out.write("\",id:\"phonetype\",bean:\"pbxadmin.web.PbxPhoneTypeList\"}\r\n							");
 // The external-config tab is added only when Setting.ADVANCED is true. The leading comma keeps
 // the array literal valid in both cases.
 if(Setting.ADVANCED) { 
out.write("\r\n								,{name:\"");
out.print(bean_jspx_menu_jsp.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_EXCONFIG"));
out.write("\",id:\"exconfig\",bean:\"pbxadmin.web.PbxExConfig\"}\r\n							");
} 
out.write("\r\n\r\n\r\n						]\r\n				];\r\n			");
out.write("</script>\r\n\r\n\r\n		");
} else if( "pbx_extension".equals(_jspx_admin_jsp) ) { 
out.write("\r\n			");
out.write("<script type=\"text/javascript\">\r\n				tabMenuData = [[\r\n					{name:\"");
out.print(bean_jspx_menu_jsp.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_USER"));
out.write("\",id:\"pbx_extension_user\",bean:\"pbxadmin.web.PbxUserList&etype=user\"},\r\n					{name:\"");
out.print(bean_jspx_menu_jsp.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_RINGGROUP"));
out.write("\",id:\"pbx_extension_ringgroup\",bean:\"pbxadmin.web.PbxUserList&etype=ringgroup\"},\r\n					{name:\"");
out.print(bean_jspx_menu_jsp.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONDITIONAL"));
out.write("\",id:\"pbx_extension_conditional\",bean:\"pbxadmin.web.PbxUserList&etype=conditional\"},\r\n					{name:\"");
out.print(bean_jspx_menu_jsp.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_IVR"));
out.write("\",id:\"pbx_extension_ivr\",bean:\"pbxadmin.web.PbxUserList&etype=ivr\"},\r\n					{name:\"");
out.print(bean_jspx_menu_jsp.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONFERENCE"));
out.write("\",id:\"pbx_extension_conference\",bean:\"pbxadmin.web.PbxUserList&etype=conference\"},\r\n					{name:\"");
out.print(bean_jspx_menu_jsp.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CALLBACK"));
out.write("\",id:\"pbx_extension_callback\",bean:\"pbxadmin.web.PbxUserList&etype=callback\"}\r\n				]];\r\n			");
out.write("</script>\r\n		");
} else if( "redundancy".equals(_jspx_admin_jsp) ) { 
out.write("\r\n			");
out.write("<script type=\"text/javascript\">\r\n			tabMenuData = [[\r\n				{name:\"Auto Sync\",id:\"autosync\",bean:\"pbxadmin.web.PbxAutoSync\"},\r\n				{name:\"Mirroring\",id:\"sip_mirroring\",bean:\"sipadmin.web.Redundancy\"},\r\n				{name:\"Heartbeat\",id:\"sip_heartbeat\",bean:\"sipadmin.web.Heartbeat\"}\r\n			]];\r\n		");
out.write("</script>\r\n		");
} else if( "software".equals(_jspx_admin_jsp) ) { 
out.write("\r\n			");
// The software tabs always include backup and restore. A report tab is added for multi-tenant, an
// update tab unless multi-PBX, and a license tab unless isSaxaSmall.
out.write("<script type=\"text/javascript\">\r\n				tabMenuData = [[\r\n					{name:\"Back Up\",id:\"pbx_backup\",bean:\"pbxadmin.web.PbxManage&page=backup\"},\r\n					{name:\"Restore\",id:\"pbx_restore\",bean:\"pbxadmin.web.PbxManage&page=restore\"}\r\n					");
 if( bean_jspx_menu_jsp.isMT() ){ 
out.write("\r\n						,{name:\"Report\",id:\"pbx_report\",bean:\"pbxadmin.web.PbxTenantReport\"}\r\n					");
} 
out.write("\r\n					");
 if( !bean_jspx_menu_jsp.isPbxMultiPbx() ) { 
out.write("\r\n						,{name:\"Software Update\",id:\"pbx_update\",bean:\"pbxadmin.web.PbxUpdate\"}\r\n					");
} 
out.write("\r\n					");
 if( !bean_jspx_menu_jsp.isSaxaSmall() ) {  
out.write("\r\n						,{name:\"Activate License\",id:\"pbx_reactivate\",bean:\"pbxadmin.web.PbxReactivate\"}\r\n					");
 } 
out.write("\r\n					");
 // A missing remote.support property defaults to "", which has length 0 and hides the tab. Any
 // value of three or more chars, such as "abc", shows it.
 if( bean_jspx_menu_jsp.getPbxProp().getProperty( "remote.support", "" ).length()>=3 ) { 
out.write("\r\n						,{name:\"Remote Support\",id:\"pbx_support\",bean:\"pbxadmin.web.PbxSupport\"}\r\n					");
} 
out.write("\r\n				]];\r\n			");
out.write("</script>\r\n		");
} else if( UserManager.JSCRIPT && "pbx_admin_log".equals(_jspx_admin_jsp) ) { 
out.write("\r\n			");
out.write("<script type=\"text/javascript\">\r\n				tabMenuData = [[\r\n					{name:\"");
out.print(bean_jspx_menu_jsp.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE"));
out.write("\",id:\"pbx_admin_log\",bean:\"pbxadmin.web.PbxAdminLog\"},\r\n					{name:\"");
out.print(bean_jspx_menu_jsp.getMessage("jsp.pbxadmin.web.PbxIvrLog.TITLE"));
out.write("\",id:\"pbx_ivr_log\",bean:\"pbxadmin.web.PbxIvrLog\"}\r\n				]];\r\n			");
out.write("</script>\r\n		");
} else if( "status".equals(_jspx_admin_jsp) ) { 
out.write("\r\n			");
out.write("<script type=\"text/javascript\">\r\n			tabMenuData = [[\r\n				{name:\"PBX\",id:\"pbx_status\",bean:\"pbxadmin.web.PbxServerStatus\"},\r\n				{name:\"Media Server\",id:\"ms_status\",bean:\"pbxadmin.web.PbxServerStatus&page=ms\"},\r\n				{name:\"SIP Server\",id:\"serverstatus\",bean:\"sipadmin.web.ServerStatus\"},\r\n            	{name:\"System\",id:\"system_status\",bean:\"sipadmin.web.SystemStatus\"}\r\n			]];\r\n		");
out.write("</script>\r\n		 ");
} 
out.write("\r\n	");
// Runs while the page is parsed. It requires the page to sit in a frame whose parent defines
// _FRAME_PAGE with an admin frame that accepts the tab data and the getMenu(2) value.
out.write("<script type=\"text/javascript\">\r\n		window.parent._FRAME_PAGE.getAdminFrame().setTabMenu( tabMenuData, \"");
out.print(_jspx_tenant_jsp);
out.write("\" );\r\n		function initPage(){\r\n		}\r\n	");
out.write("</script>");
out.write("\r\n");
out.write("<h1 class=\"title section_indent_l\" >");
out.print(bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE"));
out.write("</h1>\r\n");
out.write("<div class=\"section_separator_l\">");
out.write("</div>\r\n");
out.write("<div class=\"section_indent_l content_space\">\r\n");
 // bean.message must be non-null here. An empty message shows no box, and any other message is
 // HTML-escaped before display.
 if( bean.message.length() != 0 ) {
out.write("\r\n	");
out.write("<div class=\"message\" >");
out.print( com.galvetix.util.HtmlUtil.escape( bean.message ) );
out.write("</div>\r\n");
} 
out.write("\r\n\r\n");
out.write("<table>");
out.write("<tbody>\r\n");
out.write("<tr>");
out.write("<td>\r\n\r\n");
// The form fpost carries the bean, user and rid fields. The row links reuse it by changing bean
// and rid before submitting, so a detail request keeps the same user and filter inputs.
out.write("<form name=fpost action=\"gate\" method=POST >\r\n");
out.write("<input type=hidden name=bean value=pbxadmin.web.PbxCallStatusList  >\r\n");
out.write("<input type=hidden name=user value=\"");
out.print( bean.user == null ? null : HtmlUtil.escape( bean.user ) );
out.write("\" >\r\n");
out.write("<input type=hidden name=rid value=\"\" />\r\n");
out.write("<table width=\"100%\">\r\n	");
out.write("<tbody>\r\n	");
out.write("<tr>\r\n	");
// User mode means a non-empty user. In that mode the type selector, filter box and submit button
// are left out, and the total cell loses its left padding.
boolean usermode = ( bean.user != null && bean.user.length() != 0 );
if( !usermode ){
out.write("\r\n			");
out.write("<td>\r\n				");
out.write("<table>");
out.write("<tbody>\r\n					");
out.write("<tr>\r\n						");
out.write("<td>\r\n							");
// Each option is marked selected only when bean.type equals its value exactly. With no match, the
// widget shows its first option.
out.write("<select data-dojo-type=\"dijit/form/Select\" name=\"type\" >\r\n								");
out.write("<option value=\"user\" ");
out.print( "user".equals(bean.type) ? "selected=\"selected\"" : "");
out.write(" >User");
out.write("</option>\r\n								");
out.write("<option value=\"uri\" ");
out.print( "uri".equals(bean.type) ? "selected=\"selected\"" : "");
out.write(" >SIP URI");
out.write("</option>\r\n								");
out.write("<option value=\"ars\" ");
out.print( "ars".equals(bean.type) ? "selected=\"selected\"" : "");
out.write(" >ARS");
out.write("</option>\r\n								");
out.write("<option value=\"park\" ");
out.print( "park".equals(bean.type) ? "selected=\"selected\"" : "");
out.write(" >Call Park");
out.write("</option>\r\n								");
out.write("<option value=\"conf\" ");
out.print( "conf".equals(bean.type) ? "selected=\"selected\"" : "");
out.write(" >Conference");
out.write("</option>\r\n							");
out.write("</select>\r\n						");
out.write("</td>\r\n						");
out.write("<td style=\"padding-left:2px;\">\r\n							");
out.write("<input data-dojo-type=\"dijit/form/TextBox\" type=\"text\" name=\"filter\" value=\"");
out.print(HtmlUtil.escape(bean.filter));
out.write("\"   >\r\n						");
out.write("</td>\r\n						");
out.write("<td style=\"padding-left:2px;\">\r\n							");
out.write("<div class=\"vivid\">");
out.write("<button data-dojo-type=\"dijit/form/Button\" class=\"button_s\" type=\"button\" onclick=\"javascript:submitForm( document.fpost );\">");
// The button submits through submitForm and not by a plain submit, so _CONTENT_PAGE handles the
// request.
out.print( bean.getMessage("jsp.pbxadmin.web.PbxCallStatusList.SUBMIT") );
out.write("</button>");
out.write("</div>\r\n						");
out.write("</td>\r\n					");
out.write("</tr>\r\n				");
out.write("</tbody>");
out.write("</table>\r\n			");
out.write("</td>\r\n		");
} 
out.write("\r\n		");
out.write("<td width=\"99%\" style=\"text-align:right;");
out.print( usermode ? "" : "padding-left:2px;" );
out.write("\">\r\n			");
out.print( bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TOTAL"));
out.write(" : ");
// The count is printed as stored. The empty-list case below parses the same value as a decimal
// integer.
out.print( bean.count );
out.write("\r\n		");
out.write("</td>\r\n	");
out.write("</tr>\r\n	");
out.write("</tbody>\r\n");
out.write("</table>\r\n");
out.write("</form>\r\n\r\n");
out.write("</td>");
out.write("</tr>\r\n");
out.write("<tr>");
out.write("<td>\r\n\r\n");
out.write("<table class=\"t_list\" >\r\n	");
out.write("<thead>\r\n		");
out.write("<tr>\r\n			");
out.write("<th width=\"120px\" >");
out.print(bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.ID"));
out.write("</th>\r\n			");
out.write("<th width=\"120px\" >");
out.print(bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.STATUS"));
out.write("</th>\r\n			");
out.write("<th width=\"300px\" >");
out.print(bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.UAS"));
out.write("</th>\r\n		");
out.write("</tr>\r\n	");
out.write("</thead>\r\n	");
out.write("<tbody>\r\n\r\n		");

	String idlist = null;
	// Splits the list text on CRLF. The existing note means only the first length-minus-one lines
	// become rows. For example, three lines give two rows, and a single line or an empty result
	// gives none and falls through to the message cases.
	String l[] = StringUtil.separateToArrayWithTrim( bean.list, "\r\n" );
	idlist = "";
	// the last line is not a call entry
	int l_len = l.length - 1;
	String left = null;
	if( l_len > 0 ){
		for( int i = 0; i < l_len; i++ ){
			// The call id is the text getLeft returns for a comma. It is used in both the link
			// script and the visible text.
			left = StringUtil.getLeft( l[i], "," );
			
			if( i == 0 ){
				idlist = left;
			}

out.print("<tr>");
out.print("<td style=\"text-align:center;padding-left:6px;padding-right:6px;\" >");
// The id goes through toJsString because it sits in a single-quoted literal inside an href.
// Clicking the link switches the form to the detail bean with that id and posts it.
out.print("<a href=\"javascript:document.fpost.bean.value='pbxadmin.web.PbxCallStatusDetail';document.fpost.rid.value='" + toJsString( left ) + "';submitForm( document.fpost );\" >");
// The visible id is HTML-escaped separately from the script copy, because HTML and JavaScript need
// different escaping.
out.print( left == null ? null : HtmlUtil.escape( left ) );
out.print("</a></td><td style='padding-left:6px;padding-right:6px;'  >");

		// The rest of the line after the id holds the state and the UAS text.
		String right = StringUtil.getRight( l[i], "," );
		// A state field that is exactly "c" shows the PROGRESS message. Any other value, including
		// a missing one, shows TALKING.
		left = ("c".equals(StringUtil.getLeft( right, "," ))) ? bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.PROGRESS") :bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TALKING");
		
out.print( left );
out.print("</td><td style='text-align:center;padding-left:6px;padding-right:6px;' >");

		// The remaining text after the state is printed HTML-escaped as the UAS column.
		left = StringUtil.getRight( right, "," );

out.print( left == null ? null : HtmlUtil.escape( left ) );
out.print("</td>");
out.print("</tr>");
 
		} 
	}
	else if( Integer.parseInt(bean.count) > 0 ) {

out.write("\r\n			");
out.write("<tr>");
out.write("<td colspan=\"4\" style=\"text-align:center;\">");
out.print( bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.SELECT_FILTER") );
out.write("</td>");
out.write("</tr>\r\n		");

	}
	else{

out.write("\r\n			");
out.write("<tr>");
out.write("<td colspan=\"4\" style=\"text-align:center;\">");
out.print( bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.NO_ACTIVE_CALLS") );
out.write("</td>");
out.write("</tr>\r\n		");

	}  

out.write("\r\n\r\n	");
out.write("</tbody>\r\n");
out.write("</table>\r\n\r\n");
out.write("</td>");
out.write("</tr>\r\n");
out.write("</tbody>");
out.write("</table>\r\n\r\n");
out.write("</div>\r\n");
out.write("</body>\r\n");
out.write("</html>\r\n");
		} catch( Throwable e ) {
			// Only unflushed output can be cleared. Because auto-flush is on, content already sent
			// stays in front of whatever the page exception handling writes.
			if( out != null && out.getBufferSize() != 0 )
				out.clearBuffer();
			if( pageContext != null ) pageContext.handlePageException(e);
		} finally {
			// Runs on success and on failure, returning the page context and its writer to the
			// factory.
			if( _jspxFactory != null ) _jspxFactory.releasePageContext(pageContext);
		}
	}
}
