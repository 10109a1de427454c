/*
 * Renders the voicemail message-list page of the PBX admin tool for one user, as a servlet on
 * Jasper's HttpJspBase. The head holds the Dojo loader configuration and a client-side `variables`
 * map built from the request's bean and license state. It also holds sidemenu categories whose
 * items depend on role checks (bAdmin, isSA, isTenant, UserManager.TNT) and on "0"-valued PBX
 * properties. The body lists new, read and saved messages, with checkboxes, audio players and
 * delete buttons. Several blocks fetch the same request bean again, and some pass values through
 * request attributes that are set just before they are read. Any Throwable clears the buffered
 * output and goes to the page context's exception handling.
 */
package org.apache.jsp;

import com.galvetix.admintool.skin.SkinInfo;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.common.VoiceInfo;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.web.PbxMessageList;
import com.galvetix.sipadmin.PbxBean;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.web.Provisioning;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.HtmlUtil;
import com.galvetix.util.NetUtil;
import com.galvetix.util.StringUtil;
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

public class PbxMessageList_jsp extends HttpJspBase {
	/**
	 * Paths of the pages whose output is written inline below, returned by getIncludes. It is
	 * static and filled once at class load with seven entries; the top-menu path appears twice.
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
	 * Returns the shared static Vector itself, so a caller that changes the list changes it for
	 * every instance of this page.
	 */
	public List getIncludes() {
		return _jspx_includes;
	}
	/**
	 * Handles every request to the page: it resolves the bean, writes the head, menus and message
	 * table to the buffered writer, and reports any failure through the page context.
	 */
	public void _jspService(HttpServletRequest request,
			HttpServletResponse response) throws IOException,
			ServletException {

		JspFactory _jspxFactory = null;
		PageContext pageContext = null;
		JspWriter out = null;
		JspWriter _jspx_out = null;

		try {
			// The content type and charset are set before the page context creates its writer. A
			// response's character encoding takes effect only if it is set before the writer is
			// obtained.
			_jspxFactory = JspFactory.getDefaultFactory();
			response.setContentType("text/html;charset=UTF8");
			// The arguments are: no error page URL, a session is needed, an 8192-character buffer,
			// and autoflush on. Because of the buffer, the catch block can still clear output that
			// has not yet been flushed.
			pageContext = _jspxFactory.getPageContext(this, request, response,
					null, true, 8192, true);
			// The servlet context, config and session are fetched but not kept; only pageContext
			// and out are used afterwards.
			pageContext.getServletContext();
			pageContext.getServletConfig();
			pageContext.getSession();
			out = pageContext.getOut();
			// Keeps the writer obtained here so the catch block can restore and clear it, whatever
			// out refers to at the time of failure.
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

			// The page bean supplies the message lists, counts, user and permission flags for the
			// body table. The same Bean.getBean(request, response) lookup is cast to PbxAdminBase
			// further down, so the bean must fit each cast or the ClassCastException goes to the
			// catch block.
			PbxMessageList bean = (PbxMessageList) Bean.getBean(
					request, response);
			out.write("\r\n");
			out.write("    ");
			out.write("\r\n        ");
			out.write("\r\n        ");
			out.write("\r\n        ");
			out.write("\r\n\t\t");

			PbxAdminBase pbx = (PbxAdminBase) Bean.getBean(request, response);

			out.write("\r\n        ");
			out.write("<html>\r\n        ");
			out.write("<head>\r\n        ");
			out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n        ");
			out.write("<meta http-equiv=\"pragma\" content=\"no-cache\" />\r\n        ");
			out.write("<meta http-equiv=\"Cache-Control\" content=\"no-store,no-cache\" />\r\n        ");
			out.write("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\" />\r\n        ");
			out.write("<title>");
			// The page title uses PbxAdminBase.PN when showCopyRight() is true and
			// PbxAdminBase.PSN otherwise, followed by a fixed suffix.
			out.print( pbx.showCopyRight() ? PbxAdminBase.PN
					: PbxAdminBase.PSN);
			out.print(" Administration tool");
			out.write("</title>\r\n        ");
			out.write("<link rel=\"shortcut icon\" href=\"common/images/pbx/favicon.ico");
			// rev_param is appended to every static asset URL, so changing its value changes each
			// URL the browser requests.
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
			// The body carries this class and stays hidden until _showDocumentBody sets
			// document.body.style.display to "block" once all before-display work has finished.
			out.write("<style type=\"text/css\">\r\n\t\t\tbody.galvetix {\r\n\t\t\t\tdisplay:none;\r\n\t\t\t}\r\n\t\t");
			out.write("</style>\r\n\t\t");
			out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n\t\t");
			out.write("<!--\r\n\t\t\tCACHE_BUST = ");
			// CACHE_BUST becomes the JavaScript literal false when getCacheBust() returns null.
			// Otherwise it becomes a single-quoted string escaped by HtmlUtil.escapeDq, and it is
			// then handed to dojoConfig.cacheBust and to the content page's variables.
			out.print(//cache bust
						(null == PbxAdminBase.getCacheBust()) ? "false" :
							("'" + HtmlUtil.escapeDq( PbxAdminBase.getCacheBust() ) + "'")
					);
			// dojoConfig must be defined before the dojo script tag below loads, because Dojo
			// reads it when it starts. It maps the dojo, dijit, dojox, util and project packages
			// under common/js/dojo and enables asynchronous module loading.
			out.write(";\r\n\t\t\tdojoConfig = {\r\n\t\t\t\tbaseUrl:\"common/js/\",\r\n\t            async: true, \r\n\t            isDebug: false,         \r\n\t            parseOnLoad: false,\r\n\t            tlmSiblingOfDojo:false,\r\n           \t\tcacheBust: CACHE_BUST,\r\n\t            packages:[\r\n\t\t            { name: \"dojo\", location: \"dojo/dojo\" },\r\n\t\t            { name: \"dijit\", location: \"dojo/dijit\" },\r\n\t\t            { name: \"dojox\", location: \"dojo/dojox\" },\r\n\t\t            { name: \"util\", location: \"dojo/util\" },\r\n\t\t            { name: \"galvetix\", location: \"dojo/galvetix\" }\r\n\t\t        ]\r\n            };\r\n\t\t\tvar _cookie_suffix = \"");
			// The cookie suffix is placed in _cookie_suffix and appended to every last-opened-page
			// cookie name written by setSaOpenPage, setTenantOpenPage, setUserOpenPage and
			// setExtensionOpenPage.
			out
				.print(pbx.getCookieSuffix());
			out.write("\";\t\t\t\r\n        //-->\r\n\t    ");
			out.write("</script>\r\n\t\t");
			out.write("<script src='common/js/dojo/dojo/dojo");
			// dojoExt() supplies the text placed between "dojo" and ".js", so it selects which
			// build of the loader file is requested.
			out.print( PbxAdminBase.dojoExt() );
			out.write(".js'>");
			out.write("</script>\t\r\n        ");
			out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
			// Turns off dijit scroll-on-focus and sets up the shared globals. _CONTENT_PAGE is
			// null until _onReadyTop builds it, _SIDEMENU_CATEGORIES collects the menu categories
			// pushed by later scripts, and ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS is filled by
			// addOnBeforeDisplay before _onReadyTop runs.
			out.write("<!--\r\n\t\trequire(\r\n\t\t\t[\"dijit/form/_FormWidget\"],\r\n\t\t\tfunction( _FormWidget ){\r\n\t\t           \t\t_FormWidget.prototype.scrollOnFocus = false;\r\n\t\t\t}\r\n\t\t);\r\n\t\r\n\t\t_CONTENT_PAGE = null;\r\n\t\t_SIDEMENU_CATEGORIES = [];\r\n\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS = [];\r\n\t\tfunction addOnBeforeDisplay( func ){\r\n\t\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.push(func);\r\n\t\t}\r\n\r\n\t\tfunction _onReadyTop(PbxContentPage, DojoDeferred ){\r\n\t\t\tvar _wn;\r\n\t\t\t");
			// The window name is written as _wn: JavaScript null when absent, otherwise a
			// double-quoted string escaped by HtmlUtil.escapeDq.
			String windowName = pbx
						.getWindowNameParam();
			if( null == windowName ){
			
			out.write("\r\n\t\t\t\t_wn = null;\r\n\t\t\t");
 }else{
			out.write("\r\n\t\t\t\t_wn = \"");
			out.print( HtmlUtil.escapeDq( windowName ) );
			out.write("\";\r\n\t\t\t");
 }
			out.write("\r\n\t\t\t");

			// The same null-or-quoted pattern is used for the user: a null user becomes the
			// literal null, so client code can tell "no user" apart from an empty name.
			String user = pbx.getUser();
			
			out.write("\r\n\t\t\tvar user = ");
			out.print( (null == user) ? "null" :
							("\"" + HtmlUtil.escapeDq( user ) + "\"")
					);
			out.write(";\r\n\r\n\t\t\t");

				// The tenant is fetched here but its result is not used; the value that reaches
				// the client is read again before _prtenant is written.
				pbx.getProcessTenant();
			
			// `variables` is built inside _onReadyTop and passed to the PbxContentPage
			// constructor. Every key written between here and that call, including the license
			// keys below, is visible to the content page.
			out.write("\r\n\r\n\t\t\tvar messages = {};\r\n\t\t\tvar variables = {\r\n\t\t\t\twindow__ : window,\r\n\t\t\t\t_wn : _wn,\r\n\t\t\t\tbeanname : \"");
			out.print( HtmlUtil.escapeDq( pbx.getBeanName() ) );
			out.write("\",\r\n\t\t\t\tuser : user,\r\n\t\t\t\tcategories: _SIDEMENU_CATEGORIES,\r\n\t\t\t\tcacheBust : CACHE_BUST,\r\n\t\t\t\tmessages : messages,\r\n\t\t\t\tisGalvetix : ");
			// Prints the boolean result of UserManager's check on PbxAdminBase.OCD as a bare
			// JavaScript true or false.
			out
				.print(UserManager
						.isGalvetix(PbxAdminBase.OCD));
			out.write(",\r\n\t\t\t\tWST : ");
			// WST is written as null or a quoted, escaped string, like the other optional strings
			// in this map.
			out.print( (null == PbxAdminBase.WST) ? "null" :
							("\"" + HtmlUtil.escapeDq( PbxAdminBase.WST ) + "\"")
					);
			out.write("\r\n\t\t\t};\r\n\t\t\t");
			out.write("\r\n");
			out.write("\r\n");
			out.write("\r\n");

				// Resolves the PbxBean that answers role, message and license queries. The request
				// bean is used when it is a PbxBean. A SipAdminBase uses the static
				// SipAdminBase.pbxBean, but only when SipAdminBase.bPbx is set. In any other case
				// pbxBean stays null and the whole block of role, message and license variables is
				// skipped.
				PbxBean pbxBean = null;
				Bean pbxAdminBaseBean = Bean
						.getBean(request, response);
				if (pbxAdminBaseBean instanceof PbxBean) {
					pbxBean = (PbxBean) pbxAdminBaseBean;
				} else if (pbxAdminBaseBean instanceof SipAdminBase) {
					if (SipAdminBase.bPbx) {
						pbxBean = SipAdminBase.pbxBean;
					}
				}
				if (null != pbxBean) {
			
			out.write("\r\n\r\n");

				// Tenant and session user are read once through the PbxBean and emitted below as
				// null or escaped strings under processTenant and sessionUser.
				String pbxProcessTenant = pbxBean.getPbxProcessTenant(pbxAdminBaseBean);
					String pbxUser = pbxBean.getSessionUser(pbxAdminBaseBean);
			
			out.write("\r\nvariables[\"isMultiTenant\"] = ");
			// The role flags come from pbxBean with the request bean as argument and are printed
			// as bare booleans.
			out.print( pbxBean.isMT() );
			out.write(";\r\nvariables[\"isTenantAdmin\"] = ");
			out.print( pbxBean.isTenantAdmin(pbxAdminBaseBean) );
			out.write(";\r\nvariables[\"isTenant\"] = ");
			out.print( pbxBean.isTenant(pbxAdminBaseBean) );
			out.write(";\r\nvariables[\"isPbxSA\"] = ");
			out.print( pbxBean.isSA(pbxAdminBaseBean) );
			out.write(";\r\nvariables[\"processTenant\"] = ");
			out.print( (null == pbxProcessTenant) ? "null" :
							("\"" + HtmlUtil.escapeDq( pbxProcessTenant ) + "\"")
					);
			out.write(";\r\nvariables[\"sessionUser\"] = ");
			out.print( (null == pbxUser) ? "null" :
							("\"" + HtmlUtil.escapeDq( pbxUser ) + "\"")
					);
			out.write(";\r\n\r\n");
			out.write("\r\n\r\n");
			// Each localized string is fetched by its key through pbxBean.getMessage and escaped
			// for a double-quoted JavaScript string. The messages map is keyed by the same
			// resource key.
			out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOADING\"] = \"");
			out.print(HtmlUtil
								.escapeDq(pbxBean.getMessage(
										"jsp.pbxadmin.web.PbxFrame.LOADING",
										pbxAdminBaseBean)));
			out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.SELECT\"] = \"");
			out.print(HtmlUtil
								.escapeDq(pbxBean.getMessage(
										"jsp.pbxadmin.web.PbxFrame.SELECT",
										pbxAdminBaseBean)));
			out.write("\";\r\n");
			out.write("\r\n\r\n");

				// License and product values are read into locals first and printed further down
				// as variables entries. Each entry is keyed by the text of the Java expression it
				// came from, for example "UserManager.getMaxUsers()".
				String pid = pbxBean.getUserManagerPID();
				boolean evalVersion = pbxBean.isUserManagerEvalVersion();
				boolean tempLicense = pbxBean.isUserManagerTempLicense();
				boolean unbound = pbxBean.isUserManagerUnbound();
					String getMaxConcurrentUsers = pbxBean.getUserManagerMaxConcurrentUsers();
					int getMaxUsers = pbxBean.getUserManagerMaxUsers();
					int getG729Limit = pbxBean.getUserManagerG729Limit();
					int getMaxPbxAgents = pbxBean.getUserManagerMaxPbxAgents();
					boolean isSaxa = pbxBean.isUserManagerSaxa();
					boolean isEnabledMultiline = pbxBean.isUserManagerEnabledMultiline();
					boolean isPALEnabled = pbxBean.isUserManagerPALEnabled();
				boolean hasExpireDate = pbxBean.hasUserManagerExpireDate();
					long getDaysLeft = pbxBean.getUserManagerDaysLeft();
					String PN = pbxBean.getPbxAdminBasePN();
					String VER = pbxBean.getPbxAdminBaseVER();
					
					boolean ARS_TYPE_B = pbxBean
							.getUserManagerARS_TYPE_B();
					boolean ARS_TYPE_C = pbxBean
							.getUserManagerARS_TYPE_C();
					boolean ARS_TYPE_D = pbxBean
							.getUserManagerARS_TYPE_D();
					boolean JSCRIPT = pbxBean.isUserManagerJSCRIPT();
					String CRT = pbxBean.getPbxAdminBaseCRT();
					String modelName = pbxBean.getUserManagerModelName();
					boolean showCopyRight = pbxBean.showCopyRight(pbxAdminBaseBean);
					boolean showWiki = pbxBean.showWiki(pbxAdminBaseBean);
					String WST = pbxBean.getPbxAdminBaseWST();
					boolean WEBRTC = pbxBean.getUserManagerWEBRTC();
					// The skin is read from the session under the key "^^^SKIN". When it is
					// absent, the logo path falls back to the user's configuration property
					// "logo.path".
					SkinInfo skinInfo = (SkinInfo) pbxAdminBaseBean.getSessionValue("^^^SKIN");
					String logopath = null;
					// A logo path is set only when pbxBean's isGalvetix check passes and the user
					// is either not a system administrator or the option code contains "H1". For
					// example, a system administrator whose option code is "XH1" gets a path
					// because indexOf returns 1. With any other combination logopath stays null
					// and prints as null.
					if ( pbxBean.isGalvetix(pbxAdminBaseBean) && (
													false == pbxBean.isSA(pbxAdminBaseBean)
													|| pbxBean.getOptionCode().indexOf( "H1" ) >= 0 ) ){
						logopath =
										null == skinInfo
										? pbxBean.getCurrentUserConfigProp().getProperty( "logo.path" )
										: skinInfo.logo_path;
					}
			
			out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS\"] = \"");
			out.print(HtmlUtil
					.escapeDq(pbxBean.getMessage(
							"jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS",
							pbxAdminBaseBean)));
			out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE\"] = \"");
			out.print(HtmlUtil
					.escapeDq(pbxBean.getMessage(
							"jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE",
							pbxAdminBaseBean)));
			out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI\"] = \"");
			out.print(HtmlUtil
					.escapeDq(pbxBean.getMessage(
							"jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI",
							pbxAdminBaseBean)));
			out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX\"] = \"");
			out.print(HtmlUtil
					.escapeDq(pbxBean.getMessage(
							"jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX",
							pbxAdminBaseBean)));
			out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX\"] = \"");
			out.print(HtmlUtil
					.escapeDq(pbxBean.getMessage(
							"jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX",
							pbxAdminBaseBean)));
			out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOGOUT\"] = \"");
			out.print(HtmlUtil
					.escapeDq(pbxBean.getMessage(
							"jsp.pbxadmin.web.PbxFrame.LOGOUT",
							pbxAdminBaseBean)));
			out.write("\";\r\n\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.CLOSE\"] = \"");
			out.print(HtmlUtil
					.escapeDq(pbxBean.getMessage(
							"jsp.pbxadmin.web.PbxFrame.CLOSE",
							pbxAdminBaseBean)));
			out.write("\";\t\t\t\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.BUY\"] = \"");
			out.print(HtmlUtil
					.escapeDq(pbxBean.getMessage(
							"jsp.pbxadmin.web.PbxFrame.BUY",
							pbxAdminBaseBean)));
			out.write("\";\t\t\t\r\nvariables[\"PbxAdminBase.PN\"] = ");
			// Optional strings such as PN, pid and VER are written as null when null and as
			// escaped, double-quoted strings otherwise, so the client never receives the text
			// "null" in quotes.
			out.print( (null == PN) ? "null" :
							("\"" + HtmlUtil.escapeDq( PN ) + "\"")
					);
			out.write(";\r\nvariables[\"UserManager.getPID()\"] = ");
			out.print( (null == pid) ? "null" :
							("\"" + HtmlUtil.escapeDq( pid ) + "\"")
					);
			out.write(";\r\nvariables[\"UserManager.isEvalVersion()\"] = ");
			out.print( evalVersion );
			out.write(";\r\nvariables[\"PbxAdminBase.VER\"] = ");
			out.print( (null == VER) ? "null" :
							("\"" + HtmlUtil.escapeDq( VER ) + "\"")
					);
			out.write(";\r\nvariables[\"UserManager.isTempLicense()\"] = ");
			out.print( tempLicense );
			out.write(";\r\nvariables[\"UserManager.isUnbound()\"] = ");
			out.print( unbound );
			out.write(";\r\nvariables[\"UserManager.getMaxConcurrentUsers()\"] = ");
			out.print( (null == getMaxConcurrentUsers) ? "null" :
							("\"" + HtmlUtil.escapeDq( getMaxConcurrentUsers ) + "\"")
					);
			out.write(";\r\nvariables[\"UserManager.getMaxUsers()\"] = ");
			// Numeric limits are printed unquoted as JavaScript numbers, and getDaysLeft is
			// printed as its long value.
			out.print( getMaxUsers );
			out.write(";\r\nvariables[\"UserManager.getG729Limit()\"] = ");
			out.print( getG729Limit );
			out.write(";\r\nvariables[\"UserManager.getMaxPbxAgents()\"] = ");
			out.print( getMaxPbxAgents );
			out.write(";\r\nvariables[\"UserManager.isSaxa()\"] = ");
			out.print( isSaxa );
			out.write(";\r\nvariables[\"UserManager.isEnabledMultiline()\"] = ");
			out.print( isEnabledMultiline );
			out.write(";\r\nvariables[\"UserManager.ARS_TYPE_B\"] = ");
			out.print( ARS_TYPE_B );
			out.write(";\r\nvariables[\"UserManager.ARS_TYPE_C\"] = ");
			out.print( ARS_TYPE_C );
			out.write(";\r\nvariables[\"UserManager.ARS_TYPE_D\"] = ");
			out.print( ARS_TYPE_D );
			out.write(";\r\nvariables[\"UserManager.isPALEnabled()\"] = ");
			out.print( isPALEnabled );
			out.write(";\r\nvariables[\"UserManager.JSCRIPT\"] = ");
			out.print( JSCRIPT );
			out.write(";\r\nvariables[\"UserManager.hasExpireDate()\"] = ");
			out.print( hasExpireDate );
			out.write(";\r\nvariables[\"UserManager.getDaysLeft()\"] = ");
			out.print( getDaysLeft );
			out.write(";\r\nvariables[\"UserManager.WEBRTC\"] = ");
			out.print( WEBRTC );
			out.write(";\r\nvariables[\"SipAdminBase.isPnEnabled()\"] = ");
			// These four flags come from static SipAdminBase methods, so they are emitted whenever
			// pbxBean was resolved, even though they do not depend on it.
			out.print( SipAdminBase.isPnEnabled() );
			out.write(";\r\nvariables[\"SipAdminBase.isOfEnabled()\"] = ");
			out.print( SipAdminBase.isOfEnabled() );
			out.write(";\r\nvariables[\"SipAdminBase.isSecurityEdition()\"] = ");
			out.print( SipAdminBase.isSecurityEdition() );
			out.write(";\r\nvariables[\"SipAdminBase.isAdvanced()\"] = ");
			out.print( SipAdminBase.isAdvanced() );
			out.write(";\r\nvariables[\"PbxAdminBase.CRT\"] = ");
			out.print( (null == CRT) ? "null" :
							("\"" + HtmlUtil.escapeDq( CRT ) + "\"")
					);
			out.write(";\r\nvariables[\"PbxAdminBase.getUserManagerModelName()\"] = ");
			out.print( (null == modelName) ? "null" :
							("\"" + HtmlUtil.escapeDq( modelName ) + "\"")
					);
			out.write(";\r\nvariables[\"showCopyRight()\"] = ");
			out.print( showCopyRight );
			out.write(";\r\nvariables[\"showWiki()\"] = ");
			out.print( showWiki );
			out.write(";\r\nvariables[\"PbxAdminBase.WST\"] = ");
			out.print( (null == WST) ? "null" :
							("\"" + HtmlUtil.escapeDq( WST ) + "\"")
					);
			out.write(";\r\nvariables[\"logopath\"] =  ");
			// logopath follows the same null-or-quoted pattern, so the client receives null
			// whenever the logo condition above did not hold.
			out.print( (null == logopath) ? "null" :
							("\"" + HtmlUtil.escapeDq( logopath ) + "\"")
					);
			// show_statusbar is written as a fixed false, whatever the user's role.
			out.write(";\r\nvariables[\"show_statusbar\"] = false;// variables[\"isPbxSA\"] || variables[\"isTenantAdmin\"];\r\n");
			out.write("\r\n");
 }
			out.write("\r\n\r\n\t\t\t");
			// _prtenant and _pruser are added only when non-null. On the client the keys are then
			// missing rather than null, so client code has to test for their presence.
			String processTenant = pbx.getProcessTenant();
			if( null != processTenant ){
			
			out.write("\r\n\t\t\tvariables._prtenant = \"");
			out.print( HtmlUtil.escapeDq( processTenant ) );
			out.write("\";\r\n\t\t\t");
 }
			out.write("\r\n\t\t\t");
			String processUser = pbx.getProcessUser();
			if( null != processUser ){
			
			out.write("\r\n\t\t\tvariables._pruser = \"");
			out.print( HtmlUtil.escapeDq( processUser ) );
			out.write("\";\r\n\t\t\t");
 }
			// The content page is built from variables, and then each registered before-display
			// callback is called with the Deferred class; only truthy return values are kept. With
			// none, the body is shown at once. Otherwise a counter is decremented in each
			// then-callback: with three callbacks of which two return deferreds, remain starts at
			// 2 and the body appears after the second resolves.
			out.write("\r\n\t\t\t\r\n\t\t\t_CONTENT_PAGE = new PbxContentPage(variables);\r\n\r\n\t\t\tvar funclen = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.length;\r\n\t\t\tvar deferreds = [];\r\n\t\t\tfor( var i = 0; i ");
			out.write("< funclen; i++ ){\r\n\t\t\t\tvar deferred = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS[i](DojoDeferred);\r\n\t\t\t\tif( deferred ){\r\n\t\t\t\t\tdeferreds.push( deferred );\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\tvar deferredCount = deferreds.length;\r\n\r\n\t\t\tif( deferredCount == 0 ){\r\n\t\t\t\t_showDocumentBody();\r\n\t\t\t}\r\n\t\t\telse{\r\n\t\t\t\tvar remain = deferredCount;\r\n\t\t\t\tfor( var i = 0; i ");
			// _showDocumentBody waits for dojo/ready before calling onShowDocumentBody and
			// unhiding the body. The main require parses widgets when PARSE_ON_LOAD is true and
			// uses always(), so _onReadyTop runs whether parsing succeeds or fails.
			out.write("< deferredCount; i++ ){\r\n\t\t\t\t\tdeferreds[i].then(\r\n\t\t\t\t\t\tfunction( _ ){\r\n\t\t\t\t\t\t\tremain--;\r\n\t\t\t\t\t\t\tif( remain === 0 ){\r\n\t\t\t\t\t\t\t\t_showDocumentBody();\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t}\r\n\r\n\r\n\t\t}\r\n\r\n\r\n\t\tfunction _showDocumentBody(){\r\n\t\t\trequire( [\"dojo/ready\"],\r\n\t\t\t\tfunction( Ready ){\r\n\t\t\t\t\tReady(\r\n\t\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\t\t_CONTENT_PAGE.onShowDocumentBody();\r\n\t\t\t\t\t\t\tdocument.body.style.display =\"block\";\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t}\r\n\r\n\r\n\t\tPARSE_ON_LOAD =true;\r\n\t\tDOJO_COOKIE = null;\r\n        require( [\"dojo/Deferred\",\"dojo/cookie\", \"dojo/parser\",\"dojo/ready\", \"PbxAdmin/PbxContentPage\", \"dojo/domReady!\",\"dijit/form/Form\", \"dijit/form/TextBox\", \"dijit/form/CheckBox\",\"dijit/form/Select\",\"dijit/form/MultiSelect\", \"dijit/form/SimpleTextarea\",\"dijit/form/RadioButton\"],\r\n\t\t\tfunction( DojoDeferred, DojoCookie, Parser, Ready,  PbxContentPage, domReady ){\r\n\t\t\t\tDOJO_COOKIE = DojoCookie;\r\n\r\n\t\t\t\tReady(\r\n\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\tif( PARSE_ON_LOAD === true ){\r\n\t\t\t\t\t\t\tParser.parse().always( function(){ _onReadyTop(PbxContentPage, DojoDeferred); } );\r\n");
			// go, go_u, submitForm, windowOpen and the parameter helpers all forward to
			// _CONTENT_PAGE, so they work only after _onReadyTop has assigned it. go_u builds
			// "bean=<s>&etype=user&user=<user>" and opens it in the same window. trim removes
			// leading and trailing spaces only, one character at a time.
			out.write("\t\t\t\t\t\t}\r\n\t\t\t\t\t\telse{\r\n\t\t\t\t\t\t\t_onReadyTop(PbxContentPage, DojoDeferred );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t\t\t);\r\n\r\n\r\n\r\n\t\t\t}\r\n        );\r\n\t\t\r\n\t\t\r\n\r\n        function go( s, openTarget  ){\r\n\t\t\t\t_CONTENT_PAGE.go( s, openTarget );\r\n        }\r\n\t\t\r\n        function go_u( s, user ){\r\n\t\t\tvar url = \"bean=\" + s  + \"&etype=user&user=\" + user;\r\n\t\t\t_CONTENT_PAGE.go( url, \"_self\");\r\n        }\r\n\r\n\t\tfunction submitForm(f){\r\n\t\t\t_CONTENT_PAGE.submitForm(f);\r\n\t\t}\r\n\t\t\r\n\t\tfunction windowOpen( url, name, features ){\r\n\t\t\t_CONTENT_PAGE.windowOpen( url, name, features );\r\n\t\t}\r\n\r\n\t\tfunction toGateUrl( queryOrGateUrl ){\r\n\t\t\treturn _CONTENT_PAGE.toGateUrl( queryOrGateUrl );\r\n\t\t}\r\n\r\n\t\tfunction addCommonParamsToString( s ){\r\n\t\t\treturn _CONTENT_PAGE.addCommonParamsToString( s );\r\n\t\t}\r\n\t\t\r\n\t\tfunction setCommonParamsToMap( oMap ){\r\n\t\t\t_CONTENT_PAGE.setCommonParamsToMap( oMap );\r\n\t\t}\r\n\r\n\r\n\tfunction trim(s) {\r\n\t\t\twhile (s.substring(0,1) == ' ') {\r\n\t\t\t\ts = s.substring(1,s.length);\r\n\t\t\t}\r\n\t\t\twhile (s.substring(s.length-1,s.length) == ' ') {\r\n\t\t\t\ts = s.substring(0,s.length-1);\r\n");
			// Each setter stores the given bean name in a cookie named by its role prefix plus
			// _cookie_suffix, through the DOJO_COOKIE function, with a 90-day expiry. DOJO_COOKIE
			// is assigned only inside the require callback, so these calls must come after the
			// modules have loaded.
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

				// admin_top drives the sidemenu. getMenu(1) names the selected top-menu item,
				// which is compared with each item id to set its selected flag; the value of
				// getMenu(2) is not kept here.
				PbxAdminBase admin_top = (PbxAdminBase) Bean.getBean(
				request, response);
				String menu_top = admin_top.getMenu(1);
				admin_top.getMenu(2);
				
				String userTop = admin_top.getUser();			
				// tenantID3 may be null, and each user of it checks for null before encoding it.
				String tenantID3 = admin_top.getProcessTenant(); // can be null
				// The user is URL-encoded as UTF-8 for the webphone query strings; when userTop is
				// null it stays null, and out.print writes the text "null".
				String t_userTop = (null == userTop) ? null : NetUtil.encodeURLParam( userTop, "UTF-8" );
			
			out.write("\r\n");
			out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
			// webphone() first warns when no RTCPeerConnection variant exists, but continues
			// either way. It asks the gate, through XHR, whether this user may use the web phone.
			// A response of exactly "true" opens the phone popup, while any other response or an
			// XHR error sends the user to the web-phone settings page through go_u.
			out.write("<!--    \r\n\r\n\tfunction webphone(){\r\n\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n\t        // WebRTC enabled\r\n\t    }else{\r\n\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n\t    }\t\r\n\t\trequire(\r\n\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\t\tfunction( Registry, XHR ){\r\n\t\t\t\t\tvar query = 'bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=");
			out.print(t_userTop);
			out.write("';\r\n\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n\t\t\t\t\t).then(\r\n\t\t\t\t\t\tfunction( ret ){\r\n\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n\t\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
			out.print(t_userTop);
			out.write("' );\t\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t,\r\n\t\t\t\t\t\tfunction(err){\r\n\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
			out.print(t_userTop);
			// addSidemenuCategoryItem pushes one {menu_id, content, link, selected} entry into the
			// given array. When menuId is falsy it falls back to the link, so items built without
			// an id are keyed by their link.
			out.write("' );\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t);\r\n\t}\r\n\r\n\r\n\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n\t\tif( !menuId ){\r\n\t\t\tmenuId = link;\r\n\t\t}\r\n\t\tvar item ={\r\n\t\t\tmenu_id : menuId,\r\n\t\t\tcontent : content,\r\n\t\t\tlink : link,\r\n\t\t\tselected : selected\r\n\t\t};\r\n\t\tar.push( item );\r\n\t}\r\n\t\r\n\t\t\r\n\t");

		// Each user-menu item below is shown when admin_top.bAdmin is true or its usermenu.*
		// property equals "0", and a missing property counts as "0". For example, with
		// usermenu.phones=1 a non-admin loses the Phones item while an admin keeps it.
		Properties pbxProp = PbxAdminBase.getPbxProperties();
		// The user category with items is built only when a user is selected; without one, an
		// empty user category may be pushed instead, depending on the tenant checks in the else
		// branch.
		if( null != userTop ){
			// user menu
		
			out.write("\r\n\t\t var itemsUser = [];\r\n\t\t");
			// With a user menu, the full item list is built and every link carries
			// t_tenantUserQuery. Without one, only an account item pointing at refreshPage() is
			// offered, and only under the same usermenu.account rule.
			if( admin_top.hasUserMenu() ){
				String t_user = NetUtil.encodeURLParam( userTop, "UTF-8" );
				// The tenant part is empty when there is no tenant, otherwise "&_prtenant=" plus
				// the UTF-8-encoded tenant. For user "101" and tenant "t1" the query becomes
				// "&user=101&_prtenant=t1".
				String t_tenantID3 = (String) (
				(null == tenantID3) ? "" :
				("&_prtenant=" + NetUtil.encodeURLParam( tenantID3, "UTF-8" )));
				
			
			out.write("\r\n\t\t\t\tvar t_tenantUserQuery = \"");
			out.print( HtmlUtil
									.escapeDq("&user=" + t_user + t_tenantID3));
			out.write("\";\r\n\t\t\t\t");
			if (admin_top.bAdmin
								|| "0".equals(pbxProp.getProperty(
										"usermenu.user", "0"))) {
							
			out.write("\r\n\t\t      \t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
			out
									.print(HtmlUtil
											.escapeDq(admin_top
													.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_USER")));
			out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
			// An item is marked selected when menu_top equals its fixed id, here "pbx_user_info".
			out.print("pbx_user_info"
									.equals(menu_top));
			out.write(");\r\n\t\t\t\t");
}
			
			out.write("\r\n\t\t\t\t");

						if (admin_top.bAdmin
								|| "0".equals(pbxProp.getProperty(
										"usermenu.phones", "0"))) {
					
			out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
			out
										.print(HtmlUtil
												.escapeDq(admin_top
														.getMessage("jsp.pbxadmin.web.PbxPhones.TITLE")));
			out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
			out.print("pbx_user_phone"
									.equals(menu_top));
			out.write(");\r\n\t\t\t\t");
}
			
			out.write("\r\n\t\t\t\t");

						if (admin_top.bAdmin
								|| "0".equals(pbxProp.getProperty(
										"usermenu.inbound", "0"))) {
					
			out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
			out
										.print(HtmlUtil
												.escapeDq(admin_top
														.getMessage("jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND")));
			out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
			out.print("pbx_user_inbound"
									.equals(menu_top));
			out.write(");\r\n\t\t\t\t");
}
			
			out.write("\r\n\t\t\t\t");

						if (admin_top.bAdmin
								|| "0".equals(pbxProp.getProperty(
										"usermenu.voicemail", "0"))) {
					
			out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
			out
										.print(HtmlUtil
												.escapeDq(admin_top
														.getMessage("jsp.pbxadmin.web.PbxMessages.TITLE")));
			out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
			out.print("pbx_user_voicemail"
									.equals(menu_top));
			out.write(");\r\n\t\t\t\t");
}
			
			out.write("\r\n\t\t\t\t");
// The call-status item is offered only to non-admins, and then only when usermenu.callstatus is
// "0" or missing.
if( !admin_top.bAdmin ){
			
			out.write("\r\n\t\t\t\t\t");
if (admin_top.bAdmin
											|| "0".equals(pbxProp
													.getProperty(
															"usermenu.callstatus",
															"0"))) {
										
			out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
			out
													.print(HtmlUtil
															.escapeDq(admin_top
																	.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")));
			out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
			out.print("pbx_user_callstatus"
													.equals(menu_top));
			out.write(");\r\n\t\t\t\t\t");
}
			
			out.write("\r\n\t\t\t\t");
}
			
			out.write("\r\n\t\t\t\t");

						if (admin_top.bAdmin
								|| "0".equals(pbxProp.getProperty(
										"usermenu.logs", "0"))) {
					
			out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
			out
										.print(HtmlUtil
												.escapeDq(admin_top
														.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")));
			out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
			out.print("pbx_user_log"
									.equals(menu_top));
			out.write(");\r\n\t\t\t\t");
}
			
			out.write("\r\n\t\t\t\t");
// Notes are also limited to non-admins, and both usermenu.notes and menu.notes must be "0" or
// missing. Setting either property to any other value hides the item.
if( !admin_top.bAdmin ){
			
			out.write("\r\n\t\t\t\t\t");
if (admin_top.bAdmin
											|| (("0".equals(pbxProp
													.getProperty(
															"usermenu.notes",
															"0"))) && ("0"
													.equals(pbxProp
															.getProperty(
																	"menu.notes",
																	"0"))))) {
										
			out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
			out.print(HtmlUtil
													.escapeDq(admin_top
															.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")));
			out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
			out.print("pbx_note"
													.equals(menu_top));
			out.write(" );\r\n\t\t\t\t\t");
}
			
			out.write("\r\n\t\t\t\t");
}
			
			out.write("\r\n\t\t\t\t");
if (admin_top.bAdmin
								|| "0".equals(pbxProp.getProperty(
										"usermenu.account", "0"))) {
									
			out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
			out
										.print(HtmlUtil
												.escapeDq(admin_top
														.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")));
			out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
			out.print("pbx_user_account"
									.equals(menu_top));
			out.write(" );\t\t\t\t\r\n\t\t\t\t");
}
			
			out.write("\r\n\t\t\t\t");
// The web phone item is added only when the encoded listed user equals the session user, a session
// UserManager exists with tnt_webphone set, and WSS is enabled. On the client it is further
// limited to pages served over https.
if( t_user.equals( admin_top.getSessionUser() ) ){
							UserManager um = admin_top.getSessionUserManager();
							if( null != um
							&&  um.tnt_webphone
							&&  SipAdminBase.isWssEnabled() ){
			
			out.write("\r\n\t\t\t\t\tif( location.protocol == \"https:\" ){\r\n\t\t\t\t\t\taddSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n\t\t\t\t\t}\t\r\n\t\t\t\t");
}
			}
			
			out.write("\r\n\t\t\t\t");
} else {
			
			out.write("\r\n\t\t\t\t");
if (admin_top.bAdmin
							|| "0".equals(pbxProp.getProperty(
								"usermenu.account", "0"))) {
				
			out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
			out.print(HtmlUtil
												.escapeDq(admin_top.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")));
			out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
			out.print("pbx_user_account"
												.equals(menu_top));
			out.write(");\r\n\t\t\t\t");
}
			
			out.write("\r\n\t\t\t");
}
			
			out.write("\r\n\t\t\tvar userCategory_PbxTop = {};\r\n\t\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\t\tuserCategory_PbxTop.title = \"");
			out.print(HtmlUtil
							.escapeDq(admin_top.getMessage("jsp.pbxadmin.web.PbxFrame.USER")));
			out.write("\";\r\n\t\t\tuserCategory_PbxTop.items = itemsUser;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
} else {
				// Without a selected user, an empty "usermenu" category is pushed when tenant mode
				// is off or admin_top is a tenant, so the category header still appears.
				if( !UserManager.TNT || admin_top.isTenant() ){
					// user info menu at the top of extension page
				
			out.write(" \r\n\t\tvar userCategory_PbxTop = {};\r\n\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\tuserCategory_PbxTop.title = \"");
			out
									.print(HtmlUtil
											.escapeDq(admin_top
													.getMessage("jsp.pbxadmin.web.PbxFrame.USER")));
			out.write("\";\r\n\t\tuserCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
}
			}
			
			out.write("\r\n\t\r\n\t\r\n\t\r\n\t\r\n\t");
out.write("\r\n\r\n\t\r\n\t");

	// A tenant administrator in tenant mode gets a tenant category whose links carry "&_prtenant="
	// plus the encoded tenant. DID and Notes follow the SA-or-"0" rule, and the tenant options
	// item is shown only to system administrators.
	if( admin_top.bAdmin && admin_top.isTenant() && UserManager.TNT ){

			// tenantID3 is encoded here without a null check, so this branch relies on isTenant()
			// implying a non-null process tenant.
			String t_tenantID3 = NetUtil.encodeURLParam( tenantID3, "UTF-8" );
			String t_tenantQuery = "&_prtenant=" + t_tenantID3;

			if( admin_top.isSA() ){
			}
		
			out.write("\r\n\t\t\tvar t_tenantQuery = \"");
			out.print( HtmlUtil.escapeDq( t_tenantQuery ) );
			out.write("\";\r\n\t\t\tvar itemsTenant = [];\r\n     \t\taddSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
			out
									.print(HtmlUtil
											.escapeDq(admin_top
													.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE")));
			out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", ");
			// The extensions item calls enterExtension() rather than a bean link, and it is marked
			// selected when menu_top is "pbx_extension".
			out.print("pbx_extension"
									.equals(menu_top));
			out.write(");\r\n\t\t\t");
if( admin_top.isSA() || "0".equals(pbxProp.getProperty( "menu.did", "0" )) ){
			
			out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
			out
										.print(HtmlUtil
												.escapeDq(admin_top
														.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE")));
			out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", ");
			out.print("pbx_did"
										.equals(menu_top));
			out.write(");\r\n\t\t\t");
}
			
			out.write("\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
			out.print(HtmlUtil
									.escapeDq(admin_top
											.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE")));
			out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", ");
			out
									.print("pbx_prompt"
											.equals(menu_top));
			out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
			out
									.print(HtmlUtil
											.escapeDq(admin_top
													.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")));
			out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", ");
			out.print("pbx_admin_callstatus"
									.equals(menu_top));
			out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
			out
									.print(HtmlUtil
											.escapeDq(admin_top
													.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")));
			out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", ");
			out
									.print("pbx_admin_log"
											.equals(menu_top));
			out.write(");\r\n\t\t\t");
if( admin_top.isSA() || "0".equals(pbxProp.getProperty( "menu.notes", "0" )) ){
			
			out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
			out
										.print(HtmlUtil
												.escapeDq(admin_top
														.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")));
			out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", ");
			out.print("pbx_note"
										.equals(menu_top));
			out.write(");\r\n\t\t\t");
}
			
			out.write("\r\n\t\t\t");
if( admin_top.isSA()){
			
			out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
			out
										.print(HtmlUtil
												.escapeDq(admin_top
														.getMessage("jsp.pbxadmin.web.PbxOption.TITLE")));
			out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", ");
			out.print("pbx_tenant_options"
										.equals(menu_top));
			out.write(");\r\n\t\t\t");
}
			
			out.write("\r\n\t\t\t\r\n\t\t\tvar tenantCategory_PbxTop = {};\r\n\t\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\t\ttenantCategory_PbxTop.title = \"");
			out.print(HtmlUtil
							.escapeDq(admin_top.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")));
			out.write("\";\r\n\t\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\t\ttenantCategory_PbxTop.items = itemsTenant;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t");
	} else if( UserManager.TNT && admin_top.bAdmin ){
			// tenant user's menu ( can not see tenant . ie, extension ...)
		
			out.write("\r\n\t\tvar tenantCategory_PbxTop = {};\r\n\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\ttenantCategory_PbxTop.title = \"");
			out
							.print(HtmlUtil
									.escapeDq(admin_top
											.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")));
			out.write("\";\r\n\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\ttenantCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t");
	}
		
			out.write("\r\n\t\r\n\t");
out.write("\r\n\t\r\n\t\r\n\t");
// A single-PBX admin (not in tenant mode) passes menu_top, user, tenant, admin bean and the mode
// string "sa_single" through request attributes. The menu code just below reads them back instead
// of using the locals.
if( admin_top.bAdmin && !UserManager.TNT ){
			
			out.write("\r\n\t\t\t");
request.setAttribute("_jsp_topmenu", menu_top);
			request.setAttribute("_jsp_t_user", userTop);
			request.setAttribute("_jsp_t_tenant", tenantID3);
			request.setAttribute("_jsp_pbx_bean", admin_top);
			request.setAttribute("_jsp_pbx_menu", "sa_single");
			
			out.write("\t\t\r\n\t\t");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");


	// The menu block reads only its own inputs from the request attributes set just above, so its
	// behaviour depends on which mode string was stored.
	String pbxMenu = (String) request.getAttribute("_jsp_pbx_menu");
	Bean sBean = Bean.getBean(request, response);
	String menu = (String) request.getAttribute("_jsp_topmenu");
	String menuTenant = (String) request.getAttribute("_jsp_t_tenant");
	// A missing tenant becomes an empty string, so the length()==0 tests in the multi-tenant
	// branch can treat "no tenant" without a null check.
	if( menuTenant == null ) {
		menuTenant = "";
	}
	// The admin bean is taken back from the request attribute, cast to PbxBean, and used for
	// messages, role checks and PBX properties.
	PbxBean menuBean = (PbxBean) request.getAttribute("_jsp_pbx_bean");

	Properties menuProp = menuBean.getPbxProp();

			
			out.write("\r\n\r\n        ");
		if("sa_single".equals(pbxMenu)){
			
			out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", sBean)));
			out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
			out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", sBean)));
			out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
			out.print("pbx_extension".equals(menu));
			out.write(" );\r\n\t\t\t\t");
 // Property defaults differ by item. menu.prompt, menu.ars and menu.ivr default to "1", so non-SA
 // users see those items only when the property is explicitly "0". menu.did and menu.notes default
 // to "0", so they appear unless set to another value.
 if ( menuBean.isSA(sBean) || "0".equals(menuProp.getProperty( "menu.prompt", "1" )) ) {
			
			out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
			out.print("pbx_prompt".equals(menu));
			out.write(" );\r\n\t\t\t\t");
 } 
			
			out.write("\r\n\t\t\t\t");
 if ( menuBean.isSA(sBean) || "0".equals(menuProp.getProperty( "menu.ars", "1" )) ) {
			
			out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
			out.print("pbx_ars".equals(menu));
			out.write(" );\r\n\t\t\t\t");
 } 
			
			out.write("\r\n\t\t\t\t");
 if ( menuBean.isSA(sBean) || "0".equals(menuProp.getProperty( "menu.did", "0" )) ) {
			
			out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
			out.print("pbx_did".equals(menu));
			out.write(" );\r\n\t\t\t\t");
 } 
			
			out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
			out.print("pbx_admin_callstatus".equals(menu));
			out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
			out.print("pbx_admin_log".equals(menu));
			out.write(" );\r\n\t\t\t\t");
 if( menuBean.isSA(sBean) || "0".equals(menuProp.getProperty( "menu.notes", "0" )) ){
			
			out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
			out.print("pbx_note".equals(menu));
			out.write(" );\r\n\t\t\t\t");
 }
			
			out.write("\r\n\t\t\t\t");
 // The IVR designer item needs enabledIVR() first; only then does the SA-or-menu.ivr rule apply.
 if (menuBean.enabledIVR()) {
			
			out.write("\t\t\t\r\n\t\t\t\t\t");
 if( menuBean.isSA(sBean) || "0".equals(menuProp.getProperty( "menu.ivr", "1" )) ){
			
			out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
			out.print("pbx_ivr".equals(menu));
			out.write(" );\r\n\t\t\t\t\t");
 } 
			
			out.write("\t\t\t\r\n\t\t\t\t");
 } 
			
			out.write("\t\t\t\r\n\t\t\t\t");
 // PBX options are offered only when menuBean.isSA(sBean) is true.
 if( menuBean.isSA(sBean) ){
			
			out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
			out.print("pbx_options".equals(menu));
			out.write(" );\r\n\t\t\t\t");
 }
			

 	} else if("sa_mt".equals(pbxMenu)){
			
			out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", sBean)));
			out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
			out.print("pbx_tenants".equals(menu));
			out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
			// Prompts and notes in the multi-tenant layout are marked selected only when no tenant
			// is set, so an SA entry is not highlighted while a tenant's page of the same kind is
			// open.
			out.print("pbx_prompt".equals(menu) && menuTenant.length()==0);
			out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
			out.print("pbx_ars".equals(menu));
			out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
			out.print("pbx_note".equals(menu) && menuTenant.length()==0);
			out.write(");\r\n\t\t\t");
 if (menuBean.enabledIVR()) {
			
			out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
			out.print("pbx_ivr".equals(menu));
			out.write(");\r\n\t\t\t");
 } 
			
			out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
			out.print("pbx_options".equals(menu));
			out.write(");\r\n\t");
 } 
			
			out.write("\r\n\r\n");
out.write("\r\n\t");
}
			
			out.write("\r\n");

// A system administrator in tenant mode stores "sa_mt" in the same request attributes and runs the
// same menu code, which then takes its multi-tenant branch.
if( admin_top.isSA() && UserManager.TNT ){
			// SA's menu
		
			out.write("\r\n\t\t\t");
// These attributes overwrite any values stored by the single-PBX block, so the mode string read
// just below is always the one set here.
request.setAttribute("_jsp_topmenu", menu_top);
			request.setAttribute("_jsp_t_user", userTop);
			request.setAttribute("_jsp_t_tenant", tenantID3);
			request.setAttribute("_jsp_pbx_bean", admin_top);
			request.setAttribute("_jsp_pbx_menu", "sa_mt");
			
			out.write("\t\t\r\n\t\t");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");


	// Same reading logic as in the first copy; only the stored mode string differs.
	String pbxMenu = (String) request.getAttribute("_jsp_pbx_menu");
	Bean sBean = Bean.getBean(request, response);
	String menu = (String) request.getAttribute("_jsp_topmenu");
	String menuTenant = (String) request.getAttribute("_jsp_t_tenant");
	if( menuTenant == null ) {
		menuTenant = "";
	}
	PbxBean menuBean = (PbxBean) request.getAttribute("_jsp_pbx_bean");

	Properties menuProp = menuBean.getPbxProp();

			
			out.write("\r\n\r\n        ");
		if("sa_single".equals(pbxMenu)){
			
			out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", sBean)));
			out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
			out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", sBean)));
			out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
			out.print("pbx_extension".equals(menu));
			out.write(" );\r\n\t\t\t\t");
 if ( menuBean.isSA(sBean) || "0".equals(menuProp.getProperty( "menu.prompt", "1" )) ) {
			
			out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
			out.print("pbx_prompt".equals(menu));
			out.write(" );\r\n\t\t\t\t");
 } 
			
			out.write("\r\n\t\t\t\t");
 if ( menuBean.isSA(sBean) || "0".equals(menuProp.getProperty( "menu.ars", "1" )) ) {
			
			out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
			out.print("pbx_ars".equals(menu));
			out.write(" );\r\n\t\t\t\t");
 } 
			
			out.write("\r\n\t\t\t\t");
 if ( menuBean.isSA(sBean) || "0".equals(menuProp.getProperty( "menu.did", "0" )) ) {
			
			out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
			out.print("pbx_did".equals(menu));
			out.write(" );\r\n\t\t\t\t");
 } 
			
			out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
			out.print("pbx_admin_callstatus".equals(menu));
			out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
			out.print("pbx_admin_log".equals(menu));
			out.write(" );\r\n\t\t\t\t");
 if( menuBean.isSA(sBean) || "0".equals(menuProp.getProperty( "menu.notes", "0" )) ){
			
			out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
			out.print("pbx_note".equals(menu));
			out.write(" );\r\n\t\t\t\t");
 }
			
			out.write("\r\n\t\t\t\t");
 if (menuBean.enabledIVR()) {
			
			out.write("\t\t\t\r\n\t\t\t\t\t");
 if( menuBean.isSA(sBean) || "0".equals(menuProp.getProperty( "menu.ivr", "1" )) ){
			
			out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
			out.print("pbx_ivr".equals(menu));
			out.write(" );\r\n\t\t\t\t\t");
 } 
			
			out.write("\t\t\t\r\n\t\t\t\t");
 } 
			
			out.write("\t\t\t\r\n\t\t\t\t");
 if( menuBean.isSA(sBean) ){
			
			out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
			out.print("pbx_options".equals(menu));
			out.write(" );\r\n\t\t\t\t");
 }
			

 	} else if("sa_mt".equals(pbxMenu)){
			
			// Multi-tenant SA menu: tenant list, system prompts and notes with type=sa, routes,
			// IVR when enabled, and options. None of these is filtered by properties.
			out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", sBean)));
			out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
			out.print("pbx_tenants".equals(menu));
			out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
			out.print("pbx_prompt".equals(menu) && menuTenant.length()==0);
			out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
			out.print("pbx_ars".equals(menu));
			out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
			out.print("pbx_note".equals(menu) && menuTenant.length()==0);
			out.write(");\r\n\t\t\t");
 if (menuBean.enabledIVR()) {
			
			out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
			out.print("pbx_ivr".equals(menu));
			out.write(");\r\n\t\t\t");
 } 
			
			out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
			out.print(HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", sBean)));
			out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
			out.print("pbx_options".equals(menu));
			out.write(");\r\n\t");
 } 
			
			out.write("\r\n\r\n");
out.write("\r\n\t");
}
			
			out.write("\r\n\t\r\n\t");
out.write("\r\n\t\r\n\t");
out.write("\r\n\r\n\t");
// System menus are built for a system administrator, or for an admin when tenant mode is off.
// Their inputs are passed through the _jsp_sip_* request attributes, which the block below reads
// back.
if( admin_top.isSA() || (admin_top.bAdmin && !UserManager.TNT) ) {
			// system menu
		
			out.write("\r\n\t\t   ");
request.setAttribute("_jsp_sip_menu", menu_top);
			request.setAttribute("_jsp_sip_login", "sa");
			request.setAttribute("_jsp_sip_pbx", "true");
			// The advanced flag is stored as the string "true" or "false" from
			// UserManager.ADVANCED_SIPSV and compared as a string below.
			request.setAttribute("_jsp_sip_advanced", String.valueOf(UserManager.ADVANCED_SIPSV));
			
			out.write(" \r\n\t\t   ");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");

	String menu = (String) request.getAttribute("_jsp_sip_menu");
	String ver = (String) request.getAttribute("_jsp_sip_login");
	String advanced = (String) request.getAttribute("_jsp_sip_advanced");
	String sipPbx = (String) request.getAttribute("_jsp_sip_pbx");
	// _jsp_sip_domain is not set in the lines above, so did is null unless an earlier stage of the
	// request stored it.
	String did = (String) request.getAttribute("_jsp_sip_domain");
	Bean sBean = Bean.getBean(request, response);
	PbxBean menuBean = (PbxBean) request.getAttribute("_jsp_pbx_bean");

	boolean hideSipServer = false;
	boolean hideSystem = false;
	boolean hideMaint = false;
		
	// When an admin bean was stored and the user is not a system administrator, all three menu
	// groups are hidden. When no bean was stored, the flags stay false and every group is shown.
	if( null != menuBean && !menuBean.isSA(sBean))
	{
		hideSipServer = true;
		hideSystem = true;
		hideMaint = true;
					
	}

 	// The login kind was set to "sa" just above, so the SIP server and system branch runs. The
 	// domain-only menu needs the value "domain".
 	if(!"domain".equals(ver))
	{ 
			
if( !hideSipServer ){
			
			out.write("\r\n\t\t\tvar itemsSipserver = [];\r\n\t\t\tvar mSipServer = {\r\n\t\t\t\tcategory_id : \"sipservermenu\",\r\n\t\t\t\ttitle : \"SIP SERVER\",\r\n\t\t\t\ttoggleable : false,\r\n\t\t\t\titems : itemsSipserver\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n\t\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
			out.print("sip_registered".equals(menu));
			out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
			out.print("sip_sessions".equals(menu));
			out.write(");\r\n\t\r\n\t\t\t");
// User Authentication is listed only when SipAdminBase.isUseAuthDb() is true.
if ( SipAdminBase.isUseAuthDb() ){
			
			out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
			out.print("sip_users".equals(menu));
			out.write(");\r\n\t\t\t");
}
			
			out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
			out.print("sip_dialplan".equals(menu));
			out.write(");\r\n\t\t\t\t\t   \r\n\t\t\t");
// sipPbx is "true" here, so Aliases appear only when advanced is "true".
if ( !"true".equals(sipPbx) || "true".equals(advanced) ){
			
			out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
			out.print("sip_alias".equals(menu));
			out.write(");\r\n\t\t\t");
}
			
			out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
			out.print("sip_log".equals(menu));
			out.write(");\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
			out.print("sip_pn".equals(menu));
			out.write(" );\r\n\t\t\t");
if( !"true".equals(sipPbx) ){
			
			out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
			out.print("sip_domain".equals(menu));
			out.write(" );\r\n\t\t\t");
}
			
			out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
			out.print("sip_conf".equals(menu));
			out.write(");\r\n\t");
} 
			
			out.write("\r\n\t\t\r\n\t");
 // With a PBX, the system and maintenance groups use the PBX status, redundancy and invoker beans,
 // each gated by its hide flag. Without one, the SIP-server beans are used, and the maintenance
 // group is built without checking hideMaint.
 if("true".equals(sipPbx)){
		
 if( !hideSystem ){
			out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
			out.print("status".equals(menu));
			out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
			out.print("blocklist".equals(menu));
			out.write(");\r\n\t\t\t\t");
// Provisioning is listed only when Provisioning.isEnable() is true; the other system items are
// unconditional inside this group.
if( Provisioning.isEnable() ){
			
			out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
			out.print( "provisioning".equals(menu) );
			out.write("); \r\n\t\t\t    ");
}
			
			out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
			out.print("openflow".equals(menu));
			out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxAutoSync\",  \"Redundancy\", itemsSystemmenu, \"pbxadmin.web.PbxAutoSync@system\",  ");
			out.print("redundancy".equals(menu));
			out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
			out.print("tools".equals(menu));
			out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
			out.print("diagnostics".equals(menu));
			out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
			out.print("sysadmin".equals(menu));
			out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
			out.print("email".equals(menu));
			out.write(");\r\n\t\t\t\t\r\n\t\t");
}
			
			out.write("\r\n\t\t");
 if( !hideMaint ){
			out.write("\t\t\t\t\t\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
			out.print("start_shutdown".equals(menu));
			out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
			out.print("software".equals(menu));
			// The Settings item is written inside a JavaScript line comment, so it never runs; the
			// printed selected flag ends up inside that comment.
			out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
			out.print("m_settings".equals(menu));
			out.write(" ); \r\n\t\t\t");
} 
					
		} else { 
			out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerStatus\",  \"Status\", itemsSystemmenu, \"sipadmin.web.ServerStatus@system\",  ");
			out.print("status".equals(menu));
			out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
			out.print("sip_blocklist".equals(menu));
			out.write(");\r\n\t\t\t\t");
if( Provisioning.isEnable() ){
			
			out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
			out.print( "provisioning".equals(menu) );
			out.write("); \r\n\t\t\t    ");
}
			
			out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
			out.print("openflow".equals(menu));
			out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SipAutoSync\",  \"Redundancy\", itemsSystemmenu, \"sipadmin.web.SipAutoSync@system\",  ");
			out.print("redundancy".equals(menu));
			out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
			out.print("tools".equals(menu));
			out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
			out.print("diagnostics".equals(menu));
			out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
			out.print("sysadmin".equals(menu));
			out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
			out.print("email".equals(menu));
			// In the SIP-only layout the maintenance group leaves open unset, because that key is
			// commented out, whereas the PBX layout opens it.
			out.write(");\r\n\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\t//open : false,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerInvoker\",  \"Start/Shutdown\", itemsMaintemenu, \"sipadmin.web.ServerInvoker@maintenance\",  ");
			out.print("start_shutdown".equals(menu));
			out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Manage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"sipadmin.web.Manage&page=backup@maintenance\",  ");
			out.print("software".equals(menu));
			out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"sipadmin.web.SipSettings\",  \"Settings\", itemsMaintemenu, \"sipadmin.web.SipSettings@maintenance\",  ");
			out.print("m_settings".equals(menu));
			out.write(" );\r\n\t\t");
} 

	} else {

	// The domain comes from the request bean cast to SipAdminBase. With no bean the query suffix
	// is empty; otherwise it is "&_prdomain=" plus the UTF-8-encoded domain, appended to the
	// domain menu links.
	String domain = null;

	if( sBean != null )
	{
		SipAdminBase sipBean = (SipAdminBase) sBean;
		if( sipBean != null )
		{
			domain = sipBean.getProcessDomain();
		}
	}

	String t_domainQuery = (String) (
	(null == domain) ? "" :
		("&_prdomain=" + NetUtil.encodeURLParam( domain, "UTF-8" )));

			
			out.write("\r\n\t\tvar itemsDomain = [];\r\n\t\tvar mDomain = {\r\n\t\t\tcategory_id : \"domainmenu\",\r\n\t\t\ttitle : \"Domain\",\r\n\t\t\t//\"toggleable\" : true,\r\n\t\t\t\"items\" : itemsDomain\r\n\t\t}\r\n\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
			out.print( t_domainQuery );
			out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
			out.print("sip_users".equals(menu));
			out.write(");\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
			out.print( t_domainQuery );
			out.write("\",  \"Domains\", itemsDomain, \"sipadmin.web.DomainEdit@domainmenu\",  ");
			out.print("sip_domain".equals(menu));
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
out.write("</script>");
out.write("\r\n");
out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
// Registers a before-display callback. It stores the dijit registry, auto-plays a pending
// download, records this bean as the user's last page, builds each audio src from data-br-src plus
// the common parameters, blocks the audio context menu, syncs the delete buttons, and then
// resolves its deferred. initPage() is called synchronously when the callback runs from
// _onReadyTop, by which time the later script defining it has loaded.
out.write("<!--\r\n\r\nREGISTRY = null;\r\naddOnBeforeDisplay(\r\n\tfunction( DojoDeferred ){\r\n\t\tvar defe = new DojoDeferred();\r\n\t\trequire(\r\n\t\t\t[\"dijit/registry\"],\r\n\t\t\tfunction(Registry){\r\n\t\t\t\tREGISTRY = Registry;\r\n\t\t\t\t ");
// When the bean has a downloadID, a play() call for it is emitted, which sets operation to playvm
// and submits form f as soon as the callback runs.
if( null != bean.downloadID ){
			
			out.write("\r\n\t\t\t\t\t  play('");
			out.print( bean.downloadID );
			out.write("');\r\n\t\t\t\t");
 }
			
			out.write("\r\n\t\t\t\r\n\t\t\t\tsetUserOpenPage( '");
			// The bean name is printed straight into the single-quoted argument of
			// setUserOpenPage, so this page is remembered as the user's last-opened page.
			out.print( bean.getBeanName() );
			out.write("' );\r\n\t\t\t\t\r\n\t\t\t\tvar eAudios = document.querySelectorAll(\"audio\");\r\n\t\t\t\tvar eAudiosLen = eAudios.length;\r\n\t\t\t\tfor( var i = 0; i ");
			// pl() asks for a password and submits operation playadmin with the chosen message;
			// inputpw() submits operation inputpw. Cancelling the prompt returns null and submits
			// nothing, while an empty entry is still submitted.
			out.write("< eAudiosLen; i++ ){\r\n\t\t\t\t\tvar eAudio = eAudios[i];\r\n\r\n\t\t\t\t\tvar src = eAudio.getAttribute(\"data-br-src\");\r\n\t\t\t\t\tif( !src ){\r\n\t\t\t\t\t\tcontinue;\r\n\t\t\t\t\t}\r\n\t\t\t\t\tsrc = addCommonParamsToString(  src );\r\n\t\t\t\t\teAudio.src = src;\r\n\t\t\t\t\teAudio.oncontextmenu = function(){ return false; };\r\n\t\t\t\t}\r\n\t\t\t\tupdateCheckboxes();\r\n\t\t\t\tdefe.resolve();\r\n\t\t\t\t\r\n\t\t\t}\r\n\t\t);\r\n\t\tinitPage();\r\n\t\treturn defe;\r\n\t}\r\n);\r\n\r\nfunction pl( s){\r\n\tvar ns = prompt( \"");
			out
				.print(bean
						.getMessage("jsp.pbxadmin.web.PbxMessageList.GET_PW"));
			out.write("\", \"\" );\r\n\tif( ns == null ){\r\n\t\treturn;\r\n\t}\r\n\tdocument.f.operation.value = 'playadmin';\r\n\tdocument.f.passwd.value = ns;\r\n\tdocument.f.selvm.value = s;\r\n\tsubmitForm( document.f );\r\n}\r\n\r\nfunction inputpw(){\r\n\tvar ns = prompt( \"");
			out
				.print(bean
						.getMessage("jsp.pbxadmin.web.PbxMessageList.GET_PW"));
			// play() submits operation playvm with the message id. delete_checked() submits
			// deletechecked with selvm cleared after confirmation, so the server works from the
			// posted cb_ checkboxes. checkAll() copies cb_all's state to every cb_-prefixed
			// checkbox except cb_all, then resyncs the buttons.
			out.write("\", \"\" );\r\n\tif( ns == null ){\r\n\t\treturn;\r\n\t}\r\n\tdocument.f.operation.value = 'inputpw';\r\n\tdocument.f.passwd.value = ns;\r\n\tsubmitForm( document.f );\r\n}\r\n\r\nfunction play( s ){\r\n\tdocument.f.operation.value = 'playvm';\r\n\tdocument.f.selvm.value = s;\r\n\tsubmitForm( document.f );\r\n}\r\n\r\n\r\nfunction delete_checked( confirm_message  ){\r\n\r\n\t//alert(user);\r\n\t\r\n\tif( confirm(confirm_message) ){\r\n\t\tdocument.f.operation.value = 'deletechecked';\r\n\t\tdocument.f.selvm.value = '';\r\n\t\tsubmitForm( document.f );\r\n\t}\r\n}\r\n\r\nfunction checkAll(){\r\n\t//alert(\"check all!\");\r\n\r\n\tvar wCbAll = REGISTRY.byId(\"cb_all\");\r\n\tvar bCbAll = wCbAll.get(\"checked\");\r\n\r\n\tvar skipNode = false;\r\n\tvar widgets = REGISTRY.findWidgets( document.f, skipNode );\r\n\r\n\tfor (var i=0;i");
			out.write("< widgets.length;i++)\r\n\t{\r\n\t\tvar w = widgets[i];\r\n\t\tif ( w.type == 'checkbox' && w.name !== undefined && w.name !== null && w.name.indexOf('cb_') === 0 && w.name != 'cb_all' )\r\n\t\t{\r\n\t\t\tw.set(\"checked\", bCbAll );\r\n\t\t}\r\n\t}\r\n\tupdateCheckboxes();\r\n}\r\n\r\nfunction updateCheckboxes(){\r\n\tif( !document.f ){\r\n\t\treturn;\r\n\t}\r\n\tvar skipNode = false;\r\n\tvar widgets = REGISTRY.findWidgets( document.f, skipNode );\r\n\tvar c = false;\r\n\tfor (var i=0; i");
			// updateCheckboxes stops at the first checked cb_ box and enables both delete buttons.
			// When none is checked it clears cb_all and disables them. Each widget is null-checked
			// because the second button exists only with more than nine messages and the first
			// only with at least one.
			out.write("< widgets.length; i++)\r\n\t{\r\n\t\tvar w = widgets[i];\r\n\t\tif (w.type == 'checkbox' && w.name && w.name.indexOf(\"cb_\") === 0 &&w.name != 'cb_all' )\r\n\t\t{\r\n\t\t\tvar v = w.get(\"checked\" );\r\n\t\t\tif( v ){\r\n\t\t\t\tc = true;\r\n\t\t\t\tbreak;\r\n\t\t\t}\r\n\t\t}\r\n\t}\r\n\tif( c ){\r\n\t\tvar w = REGISTRY.byId(\"btnDeleteChecked1\");\r\n\t\tif( w ){\r\n\t\t\tw.set( \"disabled\", false );\r\n\t\t}\r\n\t\tw = REGISTRY.byId(\"btnDeleteChecked2\");\r\n\t\tif( w ){\r\n\t\t\tw.set( \"disabled\", false );\r\n\t\t}\t\t\r\n\t}else{\r\n\t\tvar wCbAll = REGISTRY.byId(\"cb_all\");\r\n\t\tif( wCbAll ){\r\n\t\t\twCbAll.set( \"checked\", false );\r\n\t\t}\r\n\t\tvar w = REGISTRY.byId(\"btnDeleteChecked1\");\r\n\t\tif( w ){\r\n\t\t\tw.set( \"disabled\", true );\r\n\t\t}\r\n\t\tw = REGISTRY.byId(\"btnDeleteChecked2\");\r\n\t\tif( w ){\r\n\t\t\tw.set( \"disabled\", true );\r\n\t\t}\t\t\r\n\t}\r\n}\r\n\r\n//-->\r\n");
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

				// admin_header chooses the tab bar: getMenu(1) selects which tab set is emitted
				// and getMenu(2) names the selected tab passed to setTabMenu.
				PbxAdminBase admin_header = (PbxAdminBase) Bean.getBean(request, response);
				String menu_header = admin_header.getMenu(1);
				String submenu_top = admin_header.getMenu(2);
			
			out.write("\r\n");
			out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
			// This script resets DOJO_COOKIE to null and reassigns it once its own require
			// callback loads dojo/cookie. tabMenuData starts empty, so top menus with no tab set
			// below send an empty list.
			out.write("<!--\r\nDojoDeferred = null;\r\nDOJO_COOKIE = null;\r\nrequire( [\"dojo/Deferred\",\"dojo/cookie\"],\r\n\tfunction( Deferred, DojoCookie ){\r\n\t\tDojoDeferred = Deferred;\r\n\t\tDOJO_COOKIE = DojoCookie;\r\n\t}\r\n);\r\n\r\nvar tabMenuData = [];\r\n//-->\r\n");
			out.write("</script>\r\n\t\t");
if("pbx_options".equals(menu_header) ){
			
			out.write("\r\n\t\t\t");
out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [\r\n\t\t\t\t\t\t[\r\n\t\t\t\t\t\t\t{name:\"");
			out.print(admin_header.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_SETTINGS"));
			out.write("\",id:\"general\",bean:\"pbxadmin.web.PbxOption\"},\r\n\t\t\t\t\t\t\t{name:\"");
			out.print(admin_header.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_USER_ACCESS"));
			out.write("\",id:\"useraccess\",bean:\"pbxadmin.web.PbxOption&page=1\"},\r\n\t\t\t\t\t\t\t{name:\"");
			out.print(admin_header.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE"));
			out.write("\",id:\"phonetype\",bean:\"pbxadmin.web.PbxPhoneTypeList\"}\r\n\t\t\t\t\t\t\t");

								// The external-configuration tab is added only when
								// Setting.ADVANCED is true, with a leading comma to continue the
								// array.
								if( Setting.ADVANCED ){
							
			out.write("\r\n\t\t\t\t\t\t\t\t,{name:\"");
			out.print(admin_header.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_EXCONFIG"));
			out.write("\",id:\"exconfig\",bean:\"pbxadmin.web.PbxExConfig\"}\r\n\t\t\t\t\t\t\t");
} 
								
			out.write("\r\n\r\n\r\n\t\t\t\t\t\t]\r\n\t\t\t\t];\r\n\t\t\t");
out.write("</script>\r\n\r\n\r\n\t\t");
}else if("pbx_extension".equals(menu_header)) {
			
			out.write("\r\n\t\t\t");
out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
			out.print(admin_header.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_USER"));
			out.write("\",id:\"pbx_extension_user\",bean:\"pbxadmin.web.PbxUserList&etype=user\"},\r\n\t\t\t\t\t{name:\"");
			out.print(admin_header.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_RINGGROUP"));
			out.write("\",id:\"pbx_extension_ringgroup\",bean:\"pbxadmin.web.PbxUserList&etype=ringgroup\"},\r\n\t\t\t\t\t{name:\"");
			out.print(admin_header.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONDITIONAL"));
			out.write("\",id:\"pbx_extension_conditional\",bean:\"pbxadmin.web.PbxUserList&etype=conditional\"},\r\n\t\t\t\t\t{name:\"");
			out.print(admin_header.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_IVR"));
			out.write("\",id:\"pbx_extension_ivr\",bean:\"pbxadmin.web.PbxUserList&etype=ivr\"},\r\n\t\t\t\t\t{name:\"");
			out.print(admin_header.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONFERENCE"));
			out.write("\",id:\"pbx_extension_conference\",bean:\"pbxadmin.web.PbxUserList&etype=conference\"},\r\n\t\t\t\t\t{name:\"");
			out.print(admin_header.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CALLBACK"));
			out.write("\",id:\"pbx_extension_callback\",bean:\"pbxadmin.web.PbxUserList&etype=callback\"}\r\n\t\t\t\t]];\r\n\t\t\t");
out.write("</script>\r\n\t\t");

		}else if("redundancy".equals(menu_header)) {
			
			out.write("\r\n\t\t\t");
out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"Auto Sync\",id:\"autosync\",bean:\"pbxadmin.web.PbxAutoSync\"},\r\n\t\t\t\t{name:\"Mirroring\",id:\"sip_mirroring\",bean:\"sipadmin.web.Redundancy\"},\r\n\t\t\t\t{name:\"Heartbeat\",id:\"sip_heartbeat\",bean:\"sipadmin.web.Heartbeat\"}\r\n\t\t\t]];\r\n\t\t");
out.write("</script>\r\n\t\t");


		}else if("software".equals(menu_header)) {
			
			out.write("\r\n\t\t\t");
out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"Back Up\",id:\"pbx_backup\",bean:\"pbxadmin.web.PbxManage&page=backup\"},\r\n\t\t\t\t\t{name:\"Restore\",id:\"pbx_restore\",bean:\"pbxadmin.web.PbxManage&page=restore\"}\r\n\t\t\t\t\t");

					// Software tabs: Report is added in multi-tenant mode, Software Update when
					// the PBX is not multi-PBX, Activate License unless isSaxaSmall(), and Remote
					// Support when remote.support has at least three characters. The default ""
					// hides it, while a value such as "abc" shows it.
					if (admin_header.isMT()){
					
			out.write("\r\n\t\t\t\t\t\t,{name:\"Report\",id:\"pbx_report\",bean:\"pbxadmin.web.PbxTenantReport\"}\r\n\t\t\t\t\t");
}
					
			out.write("\r\n\t\t\t\t\t");

						if (!admin_header.isPbxMultiPbx()){
					
			out.write("\r\n\t\t\t\t\t\t,{name:\"Software Update\",id:\"pbx_update\",bean:\"pbxadmin.web.PbxUpdate\"}\r\n\t\t\t\t\t");
}
						
			out.write("\r\n\t\t\t\t\t");

						if (!admin_header.isSaxaSmall()){
					
			out.write("\r\n\t\t\t\t\t\t,{name:\"Activate License\",id:\"pbx_reactivate\",bean:\"pbxadmin.web.PbxReactivate\"}\r\n\t\t\t\t\t");
}
						
			out.write("\r\n\t\t\t\t\t");

						if( admin_header.getPbxProp().getProperty( "remote.support", "" ).length() >= 3 ){
					
			out.write("\r\n\t\t\t\t\t\t,{name:\"Remote Support\",id:\"pbx_support\",bean:\"pbxadmin.web.PbxSupport\"}\r\n\t\t\t\t\t");
}
						
			out.write("\r\n\t\t\t\t]];\r\n\t\t\t");
out.write("</script>\r\n\t\t");
 
		}else if(UserManager.JSCRIPT && "pbx_admin_log".equals(menu_header)) {
			
			out.write("\r\n\t\t\t");
out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
			out.print(admin_header.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE"));
			out.write("\",id:\"pbx_admin_log\",bean:\"pbxadmin.web.PbxAdminLog\"},\r\n\t\t\t\t\t{name:\"");
			out.print(admin_header.getMessage("jsp.pbxadmin.web.PbxIvrLog.TITLE"));
			out.write("\",id:\"pbx_ivr_log\",bean:\"pbxadmin.web.PbxIvrLog\"}\r\n\t\t\t\t]];\r\n\t\t\t");
out.write("</script>\r\n\t\t");

		}else if("status".equals(menu_header)) {
			
			out.write("\r\n\t\t\t");
out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"PBX\",id:\"pbx_status\",bean:\"pbxadmin.web.PbxServerStatus\"},\r\n\t\t\t\t{name:\"Media Server\",id:\"ms_status\",bean:\"pbxadmin.web.PbxServerStatus&page=ms\"},\r\n\t\t\t\t{name:\"SIP Server\",id:\"serverstatus\",bean:\"sipadmin.web.ServerStatus\"},\r\n            \t{name:\"System\",id:\"system_status\",bean:\"sipadmin.web.SystemStatus\"}\r\n\t\t\t]];\r\n\t\t");
out.write("</script>\r\n\t\t ");

		}
	
			out.write("\r\n\t");
// Hands the tab data and selected sub-menu to the parent window's _FRAME_PAGE admin frame, so the
// page expects to be loaded inside that frame. initPage is defined empty here to satisfy the call
// made by the before-display callback.
out.write("<script type=\"text/javascript\">\r\n\t\twindow.parent._FRAME_PAGE.getAdminFrame().setTabMenu( tabMenuData, \"");
			out.print(submenu_top );
			out.write("\" );\r\n\t\tfunction initPage(){\r\n\t\t}\r\n\t");
out.write("</script>");
out.write("\r\n");
out.write("<h1 class=\"title section_indent_l\" >");
			out.print(bean
					.getMessage("jsp.pbxadmin.web.PbxMessageList.TITLE"));
			out.write("</h1>\r\n");
			out.write("<div class=\"section_separator_l\">");
out.write("</div>\r\n");
out.write("<div class=\"section_indent_l content_space\">\r\n");

	// A status message from the bean is shown, HTML-escaped, only when non-empty; bean.message
	// must not be null, or length() throws.
	if( bean.message.length() > 0 ) {
			
			out.write("<div class=\"message\" >");
			out.print(HtmlUtil.escape(bean.message));
			out.write("</div>");
}
			
			out.write("\r\n");
out.write("\r\n\t");
out.write("<table>\r\n\t");
out.write("<tbody>\r\n    ");
out.write("<tr>\r\n\t    ");
out.write("<td>\r\n\t    ");
// The top delete button is rendered only when msgcount is above zero; it starts enabled until
// updateCheckboxes runs and disables it when nothing is checked.
if( bean.msgcount > 0 ){
			
			out.write("\r\n\t\t");
out.write("<div class=\"vivid\">");
out.write("<button data-dojo-type=\"dijit/form/Button\" class=\"button_s\" type=\"button\" id=\"btnDeleteChecked1\" name=\"btnDeleteChecked1\"  onclick=\"delete_checked('");
out
							.print(bean
									.getMessage("jsp.pbxadmin.web.PbxMessageList.CONFIRM_DELETE_CHECKED_MESSAGES"));
			out.write("')\">");
out.print(bean
							.getMessage("jsp.pbxadmin.web.PbxMessageList.DELETE"));
			out.write("</button>");
out.write("</div>\r\n\t    ");
} else{
			
			out.write("\r\n\t    \t&nbsp;\r\n\t    ");
}
			
			out.write("\r\n\t    ");
out.write("</td>\r\n\t    ");
out.write("<td style=\"text-align:right;\">");
out
							.print(bean
									.getMessage("jsp.pbxadmin.web.PbxMessageList.MESSAGES")
									+ ": ");
			out.write("\r\n\t    &nbsp;\r\n\t    ");
out.print(bean
						.getMessage("jsp.pbxadmin.web.PbxMessageList.NEW"));
			out.write(" \r\n\t    &nbsp;");
// The new count is the size of vecNew. The read count appears only when Setting.MWI_FLAG_TYPE is
// 1, and the saved count is always shown from msgcountsaved.
out.print(bean.voices.vecNew.size());
			out.write(",\r\n\t    ");
 if( Setting.MWI_FLAG_TYPE == 1 ) {
			
			out.write("\r\n\t   &nbsp;");
out
						.print(bean
								.getMessage("jsp.pbxadmin.web.PbxMessageList.READ")
								+ " ");
			out.write(" ");
out.print(bean.msgread);
			out.write("\r\n\t    ");
}
			
			out.write("\r\n\t   &nbsp;");
out
					.print(bean
							.getMessage("jsp.pbxadmin.web.PbxMessageList.SAVED")
							+ " ");
			out.write(" ");
out.print(bean.msgcountsaved);
			out.write("\r\n\t    ");
out.write("</td>\r\n    ");
out.write("</tr>\r\n\t");
out.write("<tr>\r\n\t\t");
out.write("<td colspan=\"2\" >\r\n");
// Form f carries the bean name, the escaped user and three empty hidden fields (passwd, operation,
// selvm). The JavaScript functions above fill these fields before calling submitForm.
out.write("<form name=\"f\" action=\"gate\" method=\"post\">\r\n");
out.write("<input type=hidden name=bean value=\"pbxadmin.web.PbxMessageList\" >\r\n");
out.write("<input type=hidden name=user value=\"");
out.print(HtmlUtil.escape(bean.user));
			out.write("\" >\r\n");
out.write("<input type=hidden name=passwd value=\"\" >\r\n");
out.write("<input type=hidden name=operation value=\"\" >\r\n");
out.write("<input type=hidden name=selvm value=\"\" >\t\t\r\n\r\n\t");
out.write("<table class=\"t_list\" >\r\n\t\t");
out.write("<thead>\r\n\t\t\t");
out.write("<tr>\r\n\t\t\t\t");
out.write("<th style=\"width:10px;text-align:center;\">\r\n\t\t\t\t\t");
if( bean.msgcount > 0 ){
			
			out.write("\r\n\t\t\t\t\t\t");
out.write("<input data-dojo-type=\"dijit/form/CheckBox\" type=\"checkbox\" id=\"cb_all\" name=\"cb_all\" onclick=\"javascript:checkAll();\" />\r\n\t\t\t\t\t");
} else {
			
			out.write("\r\n\t\t\t\t\t\t&nbsp;\r\n\t\t\t\t\t");
}
			
			out.write("\r\n\t\t\t\t");
out.write("</th>\r\n \t\t\t\t");
out.write("<th style=\"width:150px;text-align:center;\" >");
out.print(bean
						.getMessage("jsp.pbxadmin.web.PbxMessageList.DATETIME"));
			out.write("</th>\r\n \t\t\t\t");
out.write("<th style=\"width:46px;text-align:center;\" >");
out.print(bean
						.getMessage("jsp.pbxadmin.web.PbxMessageList.STATUS"));
			out.write("</th>\r\n \t\t\t\t");
out.write("<th style=\"width:80px\" >");
out.print(bean
						.getMessage("jsp.pbxadmin.web.PbxMessageList.CALLER"));
			out.write("</th>\r\n \t\t\t\t");
out.write("<th style=\"width:46px;text-align:center;\" >");
out.print(bean
						.getMessage("jsp.pbxadmin.web.PbxMessageList.VMTYPE"));
			out.write("</th>\r\n \t\t\t\t");
out.write("<th style=\"width:60px\" >");
out
						.print(bean
								.getMessage("jsp.pbxadmin.web.PbxMessageList.SIZE_BYTES"));
			out.write("</th>\r\n \t\t\t\t");
out.write("<th style=\"width:60px\" >");
out.print(bean
						.getMessage("jsp.pbxadmin.web.PbxMessageList.PLAY"));
			out.write("</th>\r\n\t\t\t");
out.write("</tr>\r\n\t\t");
out.write("</thead>\r\n\t\t");
out.write("<tbody>\r\n\r\n");

			// With msgcount at zero or below, a single "no messages" row spanning all seven
			// columns is written. The loops below still run over whatever the vectors hold.
			if(bean.msgcount <= 0){
				
			out.write("\r\n\t\t");
out.write("<tr>");
out
						.write("<td colspan=7 style=\"text-align:center\">");
			out.print(bean
					.getMessage("jsp.pbxadmin.web.PbxMessageList.NO_MESSAGES"));
			out.write("</td>");
out.write("</tr>\r\n");

			}
			
		// One row per new message, in vecNew order; each element must be a VoiceInfo or the cast
		// fails.
		for( int i = 0; i < bean.voices.vecNew.size() ; i++ ){
				VoiceInfo voiceinfo = (VoiceInfo)bean.voices.vecNew.get(i);
				// The caller is the user part of the message's "from" SIP URL, and an empty result
				// is shown as "----".
				String tmpsip = SipUtil.sipurlToUser(voiceinfo.prop.getProperty("from",""));
				tmpsip = (tmpsip.length() == 0)?"----":tmpsip;
				
				long messageSize = bean.ui.getMessageFileSize(voiceinfo);
				String vmType = voiceinfo.getType();
				// The type maps to a localized label. "call-recording" and "ivr" get their own
				// labels, and every other value, including null, is shown as voicemail.
				if("call-recording".equals(vmType)){
					vmType = bean.getMessage("jsp.pbxadmin.web.PbxMessageList.VMTYPE_CALLRECORDING");
				}else if("ivr".equals(vmType)){
					vmType = bean.getMessage("jsp.pbxadmin.web.PbxMessageList.VMTYPE_IVR");
				}else{
					vmType = bean.getMessage("jsp.pbxadmin.web.PbxMessageList.VMTYPE_VOICEMAIL");
				}
			
			out.write("\r\n\t");
out.write("\r\n\t");
out.write("<tr>\r\n     \t\t");
out.write("<td style=\"text-align:center;\" >");
out.write("<input data-dojo-type=\"dijit/form/CheckBox\" type=\"checkbox\" onclick=\"javascript:updateCheckboxes();\"  value=\"on\" name=\"");
// Naming each checkbox "cb_" plus the message id ties it to the cb_ prefix filters in checkAll and
// updateCheckboxes and to the checked names posted by deletechecked.
out.print( "cb_" + voiceinfo.id );
			out.write("\" />");
out.write("</td>\r\n\t\t\t");
out.write("<td style=\"text-align:center;\">\r\n\t\t\t\t");
// The message id is converted to a long through StringUtil.toLong, with System.currentTimeMillis()
// as its second argument, and then formatted by the session user's getUserTimeString3.
out.print(bean.suser.getUserTimeString3(  StringUtil.toLong( voiceinfo.id,System.currentTimeMillis() ) ));
			out.write("\r\n\t\t\t");
out.write("</td>\r\n    \t\t");
out.write("<td style=\"text-align:center;\">");
out.print(bean
									.getMessage("jsp.pbxadmin.web.PbxUserEdit.NEW"));
			out.write("</td>\r\n    \t\t");
out.write("<td>");
out.print(HtmlUtil.escape(tmpsip));
			out.write("</td>\r\n    \t\t");
out.write("<td style=\"text-align:center;\" >");
out.print(vmType);
			out.write("</td>\r\n    \t\t");
out.write("<td style=\"text-align:right;\" >");
out.print(messageSize);
			out.write("</td>\r\n\t\t\t");
out.write("<td style=\"text-align:center;\" >\r\n\t\t   \t\t");
// Playback depends on tnt_VOICEMAIL_DOWNLOAD. When a password check is required, only an
// input-password link is shown. Otherwise an audio element and a download link are shown. Without
// the download permission, a link shows the needs-upgrade alert instead.
if( bean.um.tnt_VOICEMAIL_DOWNLOAD ){
			
			out.write("\r\n\t\t\t\t\t");
if( bean.checkPw ){
			
			out.write("\r\n\t\t\t\t\t\t ");
out.write("<a href=\"javascript:inputpw()\" >");
out
									.print(bean
											.getMessage("jsp.pbxadmin.web.PbxMessageList.NEEDS_USER_PASSWORD"));
			out.write("</a>\t\r\n\t\t\t\t\t");
} else {
			
			out.write("\r\n\t\t\t\t\t\t");
out.write("<audio id=\"audio");
out.print(i);
			// The source URL is kept in data-br-src, not src, so the before-display callback can
			// append the common parameters before the browser fetches it. preload="none" delays
			// the request until playback starts.
			out.write("\" style=\"width:140px;\" data-br-src=\"gate?bean=pbxadmin.web.PbxMessageList&action=gate&user=");
out.print( NetUtil.encodeURLParam(bean.user, "UTF-8") );
			out.write("&selvm=");
out.print( HtmlUtil.escapeDq(voiceinfo.id) );
			out.write("&operation=playvm2&fm=pcm16\" controls=\"controls\" preload=\"none\" >\r\n\t\t\t\t\t\t\t");
out.write("\r\n\t\t\t\t\t\t");
out.write("</audio>\r\n\t\t\t\t\t\t");
out.write("<a href=\"javascript:play( '");
out.print(voiceinfo.id);
			out.write("' )\" >");
out.write("<img border=0  src=\"common/images/icn_download_16x16.png\" alt=\"Download\" >");
out.write("</A>\t\t\t\t\t");
}
			
			out.write("\t\r\n\t\t    \t");
} else {
			
			out.write("\r\n\t\t    \t\t&nbsp;");
out.write("<a href=\"javascript:alert('");
out
									.print(bean
											.getMessage("com.galvetix.pbxadmin.PbxAdminBase.NEEDS_UPGRADE"));
			out.write("');\" >");
out.print(bean.suser.getUserTimeString3(  StringUtil.toLong( voiceinfo.id,System.currentTimeMillis() ) ));
			out.write("</a>\r\n\t\t    \t");
}
			
			out.write("\r\n\t\t\t");
out.write("</td>\r\n\r\n    ");
out.write("</tr>\r\n");
	}
		// read messages are listed only when MWI_FLAG_TYPE is 1; saved messages always
		for(int j=0; j<2; j++ ){
			if(j==0 && Setting.MWI_FLAG_TYPE != 1){
				continue;
			}
			// Pass 0 lists vecRead and pass 1 lists vecSaved, and the status column follows the
			// same choice: SAVED when j is 1, READ otherwise.
			List vec = j==1 ? bean.voices.vecSaved : bean.voices.vecRead;
			for( int i = 0; i < vec.size(); i++ ){
					VoiceInfo voiceinfo = (VoiceInfo)vec.get(i);
					String tmpsip = SipUtil.sipurlToUser(voiceinfo.prop.getProperty("from",""));
					tmpsip = (tmpsip.length() == 0)?"----":tmpsip;
					// The caller, size and type label are derived exactly as for new messages, so
					// both row kinds show the same columns.
					long messageSize = bean.ui.getMessageFileSize(voiceinfo);

					String vmType = voiceinfo.getType();
					if("call-recording".equals(vmType)){
						vmType = bean.getMessage("jsp.pbxadmin.web.PbxMessageList.VMTYPE_CALLRECORDING");
					}else if("ivr".equals(vmType)){
						vmType = bean.getMessage("jsp.pbxadmin.web.PbxMessageList.VMTYPE_IVR");
					}else{
						vmType = bean.getMessage("jsp.pbxadmin.web.PbxMessageList.VMTYPE_VOICEMAIL");
					}
			
			out.write("\r\n\t");
out.write("\r\n\t\t");
out.write("<tr>\r\n     \t\t");
out.write("<td style=\"text-align:center;\" >");
out.write("<input data-dojo-type=\"dijit/form/CheckBox\" onclick=\"javascript:updateCheckboxes();\"  type=\"checkbox\" value=\"on\" name=\"");
out.print( "cb_" + voiceinfo.id );
			out.write("\" />");
out.write("</td>\r\n\t\t\t");
out.write("<td style=\"text-align:center;\" >\r\n\t\t\t\t");
out.print(bean.suser.getUserTimeString3(  StringUtil.toLong( voiceinfo.id,System.currentTimeMillis() ) ));
			out.write("\r\n\t\t\t");
out.write("</td>\r\n    \t\t");
out.write("<td style=\"text-align:center;\">");
out.print(j==1 ? bean.getMessage("jsp.pbxadmin.web.PbxUserEdit.SAVED") :bean.getMessage("jsp.pbxadmin.web.PbxUserEdit.READ"));
			out.write("</td>\r\n    \t\t");
out.write("<td>");
out.print(HtmlUtil.escape(tmpsip));
			out.write("</td>\r\n    \t\t");
out.write("<td style=\"text-align:center;\" >");
out.print(vmType);
			out.write("</td>\r\n    \t\t");
out.write("<td style=\"text-align:right;\" >");
out.print(messageSize);
			out.write("</td>\r\n\t\t\t");
out.write("<td style=\"text-align:center;\" >\r\n\t\t   \t\t");
// Same download, password and upgrade rules as for new messages. In this loop the upgrade link
// shows the download icon rather than the time text.
if( bean.um.tnt_VOICEMAIL_DOWNLOAD ){
			
			out.write("\r\n\t\t\t\t\t");
if( bean.checkPw ){
			
			out.write("\r\n\t\t\t\t\t\t ");
out.write("<a href=\"javascript:inputpw()\" >");
out
										.print(bean
												.getMessage("jsp.pbxadmin.web.PbxMessageList.NEEDS_USER_PASSWORD"));
			out.write("</a>\t\r\n\t\t\t\t\t");
} else {
			
			out.write("\r\n\t\t\t\t\t\t");
// The audio id uses the prefix audio_saved plus the row index, and the index restarts for each
// pass of j.
out.write("<audio id=\"audio_saved");
out.print(i);
			out.write("\" style=\"width:140px;\" data-br-src=\"gate?bean=pbxadmin.web.PbxMessageList&action=gate&user=");
out.print( NetUtil.encodeURLParam(bean.user, "UTF-8") );
			out.write("&selvm=");
out.print( HtmlUtil.escapeDq(voiceinfo.id) );
			out.write("&operation=playvm2&fm=pcm16\" controls=\"controls\" preload=\"none\" >\r\n\t\t\t\t\t\t\t");
out.write("\r\n\t\t\t\t\t\t");
out.write("</audio>\r\n\t\t\t\t\t\t");
out.write("<a href=\"javascript:play( '");
out.print(voiceinfo.id);
			out.write("' )\" >");
out.write("<img border=0  src=\"common/images/icn_download_16x16.png\" alt=\"Download\" >");
out.write("</A>\r\n\t\t\t\t\t");
}
			
			out.write("\t\r\n\t\t    \t");
} else {
			
			out.write("\r\n\t\t    \t\t&nbsp;");
out.write("<a href=\"javascript:alert('");
out.print(bean.getMessage("com.galvetix.pbxadmin.PbxAdminBase.NEEDS_UPGRADE"));
			out.write("');\" >");
out.write("<img border=0  src=\"common/images/icn_download_16x16.png\" alt=\"Download\" >");
out.write("</a>\r\n\t\t    \t");
}
			
			out.write("\r\n\t\t\t");
out.write("</td>\r\n    ");
out.write("</tr>\r\n\r\n");
	}
	}
			
			out.write("\r\n\t");
out.write("</tbody>\r\n");
out.write("</table>\r\n");
out.write("</form>\r\n\t");
out.write("</td>\r\n\t");
out.write("</tr>\r\n\t");
out.write("</tbody>\r\n\t");
out.write("</table>\r\n\r\n");
out.write("<table width=\"100%\" >\r\n");
out.write("<tbody>\r\n");
out.write("<tr>\r\n\t");
out.write("<td valign=\"top\">\r\n\t");
// The bottom delete button appears only when msgcount is greater than nine, so short lists show
// just the top one.
if( bean.msgcount > 9 ){
			
			out.write("\r\n\t\t");
out.write("<div class=\"vivid\">");
out.write("<button data-dojo-type=\"dijit/form/Button\" class=\"button_s\" type=\"button\" id=\"btnDeleteChecked2\" name=\"btnDeleteChecked2\" onclick=\"delete_checked('");
out
							.print(bean
									.getMessage("jsp.pbxadmin.web.PbxMessageList.CONFIRM_DELETE_CHECKED_MESSAGES"));
			out.write("')\">");
out.print(bean
							.getMessage("jsp.pbxadmin.web.PbxMessageList.DELETE"));
			out.write("</button>");
out.write("</div>\r\n\t");
} else{
			
			out.write("\r\n\t\t&nbsp;\r\n\t");
}
			
			out.write("\r\n\t");
out.write("</td>\r\n");
out.write("</tr>\r\n");
out.write("</tbody>\r\n");
out.write("</table>\r\n");
// A second form, fpost, posts only the bean name and escaped user to the gate.
out.write("<form name=fpost action=\"gate\" method=\"post\">\r\n");
out.write("<input type=hidden name=bean value=\"pbxadmin.web.PbxMessageList\" >\r\n");
out.write("<input type=hidden name=user value=\"");
out.print(HtmlUtil.escape(bean.user));
			out.write("\" >\r\n");
out.write("</form>\r\n");
out.write("</div>\r\n");
out.write("</body>\r\n");
out.write("</html>\r\n");
		} catch (Throwable t) {
			// On any failure the original writer is restored and, when buffered, its unflushed
			// content is cleared, so partial markup is not sent before the page context handles
			// the exception.
			out = _jspx_out;
			if (out != null && out.getBufferSize() != 0)
				out.clearBuffer();
			if (pageContext != null)
				pageContext.handlePageException(t);
			return;
		} finally {
			// The page context is released in every case, including after an exception, as long as
			// the factory was obtained.
			if (_jspxFactory != null)
				_jspxFactory.releasePageContext(pageContext);
		}
	}
}
