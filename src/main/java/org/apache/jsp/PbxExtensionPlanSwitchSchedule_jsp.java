/*
 * Renders a page for editing a schedule: a date range, week and weekday checkboxes, a free-form
 * day list, and time rows that each map to a plan number. A single _jspService pass writes the
 * HTML head, a script whose _onReadyTop builds the client content page from variables and license
 * flags, then side-menu categories chosen by the user's role, the frame's tab menu, and finally
 * the schedule form. Server-side state moves through beans fetched with Bean.getBean, and through
 * request attributes that each menu section sets and then reads back in the same request. On the
 * client, the body stays hidden until widgets are parsed and every queued before-display callback
 * has resolved, including this page's own callback that enables widgets.
 */
package org.apache.jsp;

import com.galvetix.admintool.skin.SkinInfo;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.schedule.ScheduleParam;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.web.PbxExtensionPlanSwitchSchedule;
import com.galvetix.sipadmin.PbxBean;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.web.Provisioning;
import com.galvetix.util.DateUtil;
import com.galvetix.util.HtmlUtil;
import com.galvetix.util.NetUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.web.Bean;
import com.galvetix.web.jsp.ScheduleUtil;

import java.util.Date;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;

import org.apache.jasper.runtime.HttpJspBase;

/**
 * Serves one page per request through _jspService; the only state that lasts across requests is
 * the static list of include paths.
 */
public class PbxExtensionPlanSwitchSchedule_jsp extends HttpJspBase {

  /**
   * Fixed list of JSP paths, filled once in the static block and exposed through getIncludes.
   */
  private static java.util.Vector _jspx_includes;

  static {
    // The initial capacity of 7 equals the number of add calls below, so the Vector never has to
    // grow.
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
   * Returns the static Vector itself rather than a copy, so every caller shares the same list.
   */
  public java.util.List getIncludes() {
    return _jspx_includes;
  }

  /**
   * Writes the whole response in one pass, in source order from getPageContext to the catch. Any
   * Throwable stops output at that point and is handed to the page context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    // These locals start as null so that the catch and finally blocks can tell how far setup got
    // before a failure.
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=UTF8");
      // Asks for a session, an 8192-byte output buffer with auto-flush, and no error page. The
      // buffer is what lets the catch block discard partial output that has not been flushed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      // Kept so that the catch block can restore the original writer before clearing its buffer.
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
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      // The request's bean, cast to the schedule bean. Its schedule, etype, num, user and message
      // fields feed the title, the hidden fields and the form values at the end. A failed cast
      // throws into the catch block before any real markup is written.
      PbxExtensionPlanSwitchSchedule scheduleBean = (PbxExtensionPlanSwitchSchedule) Bean.getBean(request, response);
      // today supplies the year arguments for both date comboboxes near the end.
      DateUtil dateUtil = com.galvetix.util.DateUtil.getInstance();
      Date today = new Date();
      // Parses the bean's schedule string once. The resulting ys/ms/ds, ye/me/de, week, day, date
      // and time fields prefill every control of the form.
      ScheduleParam scheduleParam = ScheduleParam.parse( scheduleBean.schedule, true );
      out.write("\r\n    ");
      out.write("\r\n        ");
      out.write("\r\n        ");
      out.write("\r\n        ");
      out.write("\r\n\t\t");
 // The same bean lookup, cast to PbxAdminBase this time, supplies the head section's title, asset
 // suffix, cookie suffix and client variables.
 PbxAdminBase pbxAdminBase = (PbxAdminBase) Bean.getBean(request, response); 
      out.write("\r\n        ");
      out.write("<html>\r\n        ");
      out.write("<head>\r\n        ");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n        ");
      out.write("<meta http-equiv=\"pragma\" content=\"no-cache\" />\r\n        ");
      out.write("<meta http-equiv=\"Cache-Control\" content=\"no-store,no-cache\" />\r\n        ");
      out.write("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\" />\r\n        ");
      out.write("<title>");
      // The title shows one of two PbxAdminBase constants, chosen by showCopyRight().
      out.print( pbxAdminBase.showCopyRight() ? pbxAdminBase.PN: pbxAdminBase.PSN );
      out.write(" Administration tool");
      out.write("</title>\r\n        ");
      out.write("<link rel=\"shortcut icon\" href=\"common/images/pbx/favicon.ico");
      // rev_param is appended directly after this asset path and after both stylesheet paths, so
      // all three URLs change together whenever its value changes.
      out.print( pbxAdminBase.rev_param );
      out.write("\" />\r\n        ");
      out.write("<!-- [if gte IE 7]-->\r\n        ");
      out.write("<!--link href=\"common/css/pbx_ie7.css\" media=\"screen\" rel=\"stylesheet\" title=\"IE7 Exceptions\" type=\"text/css\" /-->\r\n        ");
      out.write("<!-- [endif]-->\r\n        ");
      out.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"common/js/dojo/dijit/themes/galvetix/galvetix.css");
      out.print( pbxAdminBase.rev_param );
      out.write("\"/>\r\n        ");
      out.write("<link type=\"text/css\" rel=\"stylesheet\" href=\"common/css/general.css");
      out.print( pbxAdminBase.rev_param );
      out.write("\" />\r\n\t\t");
      // Hides the body at first. _showDocumentBody in the script below sets display to block once
      // loading has finished, so widgets are never seen before they are parsed.
      out.write("<style type=\"text/css\">\r\n\t\t\tbody.galvetix {\r\n\t\t\t\tdisplay:none;\r\n\t\t\t}\r\n\t\t");
      out.write("</style>\r\n\t\t");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n\t\t");
      out.write("<!--\r\n\t\t\tCACHE_BUST = ");
      // A null cache-bust value becomes the JavaScript literal false. Any other value is written
      // as a single-quoted string after escapeDq, and dojoConfig below passes CACHE_BUST on as
      // cacheBust.
      out.print( PbxAdminBase.getCacheBust() == null ? "false" : "'" + HtmlUtil.escapeDq(  PbxAdminBase.getCacheBust() ) + "'" );
      // dojoConfig has to be defined before the Dojo loader script that follows, because the
      // loader reads it when it starts. parseOnLoad is false because parsing is started by hand in
      // the ready handler further down. _cookie_suffix is later appended to every pbx_lastbean
      // cookie name.
      out.write(";\r\n\t\t\tdojoConfig = {\r\n\t\t\t\tbaseUrl:\"common/js/\",\r\n\t            async: true, \r\n\t            isDebug: false,         \r\n\t            parseOnLoad: false,\r\n\t            tlmSiblingOfDojo:false,\r\n           \t\tcacheBust: CACHE_BUST,\r\n\t            packages:[\r\n\t\t            { name: \"dojo\", location: \"dojo/dojo\" },\r\n\t\t            { name: \"dijit\", location: \"dojo/dijit\" },\r\n\t\t            { name: \"dojox\", location: \"dojo/dojox\" },\r\n\t\t            { name: \"util\", location: \"dojo/util\" },\r\n\t\t            { name: \"galvetix\", location: \"dojo/galvetix\" }\r\n\t\t        ]\r\n            };\r\n\t\t\tvar _cookie_suffix = \"");
      out.print( pbxAdminBase.getCookieSuffix() );
      out.write("\";\t\t\t\r\n        //-->\r\n\t    ");
      out.write("</script>\r\n\t\t");
      out.write("<script src='common/js/dojo/dojo/dojo");
      // dojoExt() is spliced in between the base name and .js, so the fetched loader file is dojo
      // followed by its value, then .js.
      out.print( PbxAdminBase.dojoExt() );
      out.write(".js'>");
      out.write("</script>\t\r\n        ");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
      // Turns off focus scrolling for all form widgets. Then sets up the globals that _onReadyTop
      // relies on: the content page slot, the side-menu category list that the menu scripts below
      // fill, and the queue of before-display callbacks.
      out.write("<!--\r\n\t\trequire(\r\n\t\t\t[\"dijit/form/_FormWidget\"],\r\n\t\t\tfunction( _FormWidget ){\r\n\t\t           \t\t_FormWidget.prototype.scrollOnFocus = false;\r\n\t\t\t}\r\n\t\t);\r\n\t\r\n\t\t_CONTENT_PAGE = null;\r\n\t\t_SIDEMENU_CATEGORIES = [];\r\n\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS = [];\r\n\t\tfunction addOnBeforeDisplay( func ){\r\n\t\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.push(func);\r\n\t\t}\r\n\r\n\t\tfunction _onReadyTop(PbxContentPage, DojoDeferred ){\r\n\t\t\tvar _wn;\r\n\t\t\t");
 
				// _onReadyTop gets the window name as _wn: JavaScript null when the bean has none,
				// otherwise the escaped string.
				String windowNameParam = pbxAdminBase.getWindowNameParam();  
				if( windowNameParam == null )
				{
				
      out.write("\r\n\t\t\t\t_wn = null;\r\n\t\t\t");

				}else{
				
      out.write("\r\n\t\t\t\t_wn = \"");
      out.print( HtmlUtil.escapeDq( windowNameParam ) );
      out.write("\";\r\n\t\t\t");

				}
				
      out.write("\r\n\t\t\t");
 // A null user is written as JavaScript null, not as the text null, so client code can test it
 // directly.
 String user = pbxAdminBase.getUser(); 
      out.write("\r\n\t\t\tvar user = ");
      out.print( user == null ? "null" : "\"" + HtmlUtil.escapeDq( user ) + "\"");
      out.write(";\r\n\r\n\t\t\t");
 pbxAdminBase.getProcessTenant(); 
      // variables is the single object handed to the PbxContentPage constructor. The sections
      // below keep adding keys to it and to messages before that constructor call.
      out.write("\r\n\r\n\t\t\tvar messages = {};\r\n\t\t\tvar variables = {\r\n\t\t\t\twindow__ : window,\r\n\t\t\t\t_wn : _wn,\r\n\t\t\t\tbeanname : \"");
      out.print( HtmlUtil.escapeDq( pbxAdminBase.getBeanName() ) );
      out.write("\",\r\n\t\t\t\tuser : user,\r\n\t\t\t\tcategories: _SIDEMENU_CATEGORIES,\r\n\t\t\t\tcacheBust : CACHE_BUST,\r\n\t\t\t\tmessages : messages,\r\n\t\t\t\tisGalvetix : ");
      // Written as a bare boolean literal, like the other flag values below. String values are
      // quoted and escaped instead.
      out.print( com.galvetix.pbx.common.UserManager.isGalvetix( PbxAdminBase.OCD ) );
      out.write(",\r\n\t\t\t\tWST : ");
      out.print( PbxAdminBase.WST == null ? "null" : "\"" + HtmlUtil.escapeDq( PbxAdminBase.WST ) + "\"" );
      out.write("\r\n\t\t\t};\r\n\t\t\t");
 		
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
 // Resolves a PbxBean in one of two ways: directly from the request's bean, or from the static
 // SipAdminBase.pbxBean when the request's bean is a SipAdminBase with bPbx set. In every other
 // case pbxBean stays null, the whole license and tenant block up to its closing brace is skipped,
 // and those keys stay undefined on the client.
 Bean bean = Bean.getBean(request, response); 
		PbxBean pbxBean = null; 
		
		if( bean instanceof PbxBean ){
			pbxBean = (PbxBean) bean;
		}
		else if( bean instanceof SipAdminBase ){
			SipAdminBase sipBc = (SipAdminBase) bean;
			if( sipBc.bPbx ){
				pbxBean = SipAdminBase.pbxBean;
			}
		}
		
		if( null != pbxBean ){
			
			
      out.write("\r\n\r\n");
 // Tenant and session user are fetched once and reused for the two quoted variables below. Either
 // may be null, in which case it is written as JavaScript null.
 String tmpProcessTenant = pbxBean.getPbxProcessTenant(bean); 
			 String tmpProcessUser = pbxBean.getSessionUser(bean); 
			
      out.write("\r\nvariables[\"isMultiTenant\"] = ");
      out.print( pbxBean.isMT() );
      out.write(";\r\nvariables[\"isTenantAdmin\"] = ");
      out.print( pbxBean.isTenantAdmin(bean) );
      out.write(";\r\nvariables[\"isTenant\"] = ");
      out.print( pbxBean.isTenant(bean) );
      out.write(";\r\nvariables[\"isPbxSA\"] = ");
      out.print( pbxBean.isSA(bean) );
      out.write(";\r\nvariables[\"processTenant\"] = ");
      out.print( tmpProcessTenant == null ? "null" : "\"" + HtmlUtil.escapeDq( tmpProcessTenant ) + "\"" );
      out.write(";\r\nvariables[\"sessionUser\"] = ");
      out.print( tmpProcessUser == null ? "null" : "\"" + HtmlUtil.escapeDq( tmpProcessUser ) + "\"" );
      out.write(";\r\n\r\n");
      out.write("\r\n\r\n");
      out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOADING\"] = \"");
      out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.LOADING", bean) ) );
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.SELECT\"] = \"");
      out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.SELECT", bean) ) );
      out.write("\";\r\n");
      out.write("\r\n\r\n");
 
			// License and product values are first read into locals, then written in one run of
			// variables entries below, with key names that mirror the getters.
			String PID = pbxBean.getUserManagerPID();
			boolean eval = pbxBean.isUserManagerEvalVersion();
			
			boolean tempLicense = pbxBean.isUserManagerTempLicense();
			boolean unbound = pbxBean.isUserManagerUnbound();
			String maxConcurrentUsers =  pbxBean.getUserManagerMaxConcurrentUsers();
			int maxUsers = pbxBean.getUserManagerMaxUsers();
			int g729 = pbxBean.getUserManagerG729Limit();
			int maxPbxAgents = pbxBean.getUserManagerMaxPbxAgents();
			boolean saxa = pbxBean.isUserManagerSaxa();
			boolean multiline = pbxBean.isUserManagerEnabledMultiline();
			boolean palenabled = pbxBean.isUserManagerPALEnabled();
			boolean hasExpireDate = pbxBean.hasUserManagerExpireDate();
			long daysLeft = pbxBean.getUserManagerDaysLeft();
			String PN = pbxBean.getPbxAdminBasePN();
			String VER = pbxBean.getPbxAdminBaseVER();
			
			boolean arsTypeB = pbxBean.getUserManagerARS_TYPE_B();
			boolean arsTypeC = pbxBean.getUserManagerARS_TYPE_C();
			boolean arsTypeD = pbxBean.getUserManagerARS_TYPE_D();
			boolean jscript = pbxBean.isUserManagerJSCRIPT();
			String crt = pbxBean.getPbxAdminBaseCRT();
			String modelName = pbxBean.getUserManagerModelName();
			boolean enabledCopyRight = pbxBean.showCopyRight(bean);
			boolean enabledWiki = pbxBean.showWiki(bean);
			String pbxAdminBaseWST = pbxBean.getPbxAdminBaseWST();

			boolean hasWebPhone = pbxBean.getUserManagerWEBRTC();
			
			// Skin settings come from the session under a fixed key; null means no skin is set.
			SkinInfo skinInfo = (SkinInfo) bean.getSessionValue( "^^^SKIN" );
			String logopath = null;
			
			
			// logopath stays null unless the first check on the bean passes and, in addition,
			// either isSA is false or the option code contains H1. For example, an isSA user whose
			// option code lacks H1 leaves logopath null, which is written as JavaScript null.
			// Otherwise the skin's logo_path is used, falling back to the logo.path property of
			// the current user's configuration when no skin is set.
			if( pbxBean.isGalvetix(bean) ){
				 if( false == pbxBean.isSA(bean) || pbxBean.getOptionCode().indexOf("H1")>=0 ){
					logopath = ( skinInfo == null ? 
						pbxBean.getCurrentUserConfigProp().getProperty("logo.path") : 
						skinInfo.logo_path );
				}
			}
			
			
			
      // Each message is looked up with the request's bean and escaped for a double-quoted
      // JavaScript string.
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
      // Nullable strings are written as JavaScript null or as a quoted, escaped value. Ints, longs
      // and booleans go out as bare literals, so a daysLeft of 30 appears as 30.
      out.write("\";\t\t\t\r\nvariables[\"PbxAdminBase.PN\"] = ");
      out.print( PN == null ? "null" : "\"" + HtmlUtil.escapeDq( PN ) + "\"" );
      out.write(";\r\nvariables[\"UserManager.getPID()\"] = ");
      out.print( PID == null ? "null" : "\"" + HtmlUtil.escapeDq( PID ) + "\"" );
      out.write(";\r\nvariables[\"UserManager.isEvalVersion()\"] = ");
      out.print( eval );
      out.write(";\r\nvariables[\"PbxAdminBase.VER\"] = ");
      out.print( VER == null ? "null" : "\"" + HtmlUtil.escapeDq( VER ) + "\"" );
      out.write(";\r\nvariables[\"UserManager.isTempLicense()\"] = ");
      out.print( tempLicense );
      out.write(";\r\nvariables[\"UserManager.isUnbound()\"] = ");
      out.print( unbound );
      out.write(";\r\nvariables[\"UserManager.getMaxConcurrentUsers()\"] = ");
      out.print( maxConcurrentUsers == null ? "null" : "\"" + HtmlUtil.escapeDq( maxConcurrentUsers ) + "\"" );
      out.write(";\r\nvariables[\"UserManager.getMaxUsers()\"] = ");
      out.print( maxUsers );
      out.write(";\r\nvariables[\"UserManager.getG729Limit()\"] = ");
      out.print( g729 );
      out.write(";\r\nvariables[\"UserManager.getMaxPbxAgents()\"] = ");
      out.print( maxPbxAgents );
      out.write(";\r\nvariables[\"UserManager.isSaxa()\"] = ");
      out.print( saxa );
      out.write(";\r\nvariables[\"UserManager.isEnabledMultiline()\"] = ");
      out.print( multiline );
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_B\"] = ");
      out.print( arsTypeB );
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_C\"] = ");
      out.print( arsTypeC );
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_D\"] = ");
      out.print( arsTypeD );
      out.write(";\r\nvariables[\"UserManager.isPALEnabled()\"] = ");
      out.print( palenabled );
      out.write(";\r\nvariables[\"UserManager.JSCRIPT\"] = ");
      out.print( jscript );
      out.write(";\r\nvariables[\"UserManager.hasExpireDate()\"] = ");
      out.print( hasExpireDate );
      out.write(";\r\nvariables[\"UserManager.getDaysLeft()\"] = ");
      out.print( daysLeft );
      out.write(";\r\nvariables[\"UserManager.WEBRTC\"] = ");
      out.print( hasWebPhone );
      // These four flags come from static SipAdminBase methods, not from the resolved pbxBean.
      out.write(";\r\nvariables[\"SipAdminBase.isPnEnabled()\"] = ");
      out.print( SipAdminBase.isPnEnabled() );
      out.write(";\r\nvariables[\"SipAdminBase.isOfEnabled()\"] = ");
      out.print( SipAdminBase.isOfEnabled() );
      out.write(";\r\nvariables[\"SipAdminBase.isSecurityEdition()\"] = ");
      out.print( SipAdminBase.isSecurityEdition() );
      out.write(";\r\nvariables[\"SipAdminBase.isAdvanced()\"] = ");
      out.print( SipAdminBase.isAdvanced() );
      out.write(";\r\nvariables[\"PbxAdminBase.CRT\"] = ");
      out.print( crt == null ? "null" : "\"" + HtmlUtil.escapeDq( crt ) + "\"" );
      out.write(";\r\nvariables[\"PbxAdminBase.getUserManagerModelName()\"] = ");
      out.print( modelName == null ? "null" : "\"" + HtmlUtil.escapeDq( modelName ) + "\"" );
      out.write(";\r\nvariables[\"showCopyRight()\"] = ");
      out.print( enabledCopyRight );
      out.write(";\r\nvariables[\"showWiki()\"] = ");
      out.print( enabledWiki );
      out.write(";\r\nvariables[\"PbxAdminBase.WST\"] = ");
      out.print( pbxAdminBaseWST == null ? "null": "\"" + HtmlUtil.escapeDq( pbxAdminBaseWST ) + "\"" );
      out.write(";\r\nvariables[\"logopath\"] =  ");
      out.print( logopath == null ? "null" : "\"" + HtmlUtil.escapeDq( logopath ) + "\"" );
      // show_statusbar is written as a fixed false. The role expression after it sits inside a
      // JavaScript line comment and has no effect.
      out.write(";\r\nvariables[\"show_statusbar\"] = false;// variables[\"isPbxSA\"] || variables[\"isTenantAdmin\"];\r\n");
      out.write("\r\n");

		}
		
		
      out.write("\r\n\r\n\t\t\t");
 // This sits outside the pbxBean block, so these two keys are set even when no PbxBean was found.
 // Each key is added only when its value is non-null and is absent otherwise.
 String tmpProcessTenant = pbxAdminBase.getProcessTenant(); 
 if( tmpProcessTenant != null ){ 
      out.write("\r\n\t\t\tvariables._prtenant = \"");
      out.print( HtmlUtil.escapeDq( tmpProcessTenant ) );
      out.write("\";\r\n\t\t\t");
 } 
      out.write("\r\n\t\t\t");
 String tmpProcessUser = pbxAdminBase.getProcessUser(); 
 if( tmpProcessUser != null ){ 
      out.write("\r\n\t\t\tvariables._pruser = \"");
      out.print( HtmlUtil.escapeDq( tmpProcessUser ) );
      out.write("\";\r\n");
      out.write("\t\t\t");

		}
		
		
      // After the content page is built, each queued before-display callback is called with the
      // Deferred class. Only callbacks that return a truthy value are waited on.
      out.write("\r\n\t\t\t\r\n\t\t\t_CONTENT_PAGE = new PbxContentPage(variables);\r\n\r\n\t\t\tvar funclen = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.length;\r\n\t\t\tvar deferreds = [];\r\n\t\t\tfor( var i = 0; i ");
      // When nothing was returned, the body is shown at once. Otherwise a countdown runs: two
      // deferreds give remain 2, 1, 0, and the body appears after the second one resolves. A
      // deferred that never resolves keeps the body hidden, and a rejected one never counts down,
      // because only a success handler is attached.
      out.write("< funclen; i++ ){\r\n\t\t\t\tvar deferred = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS[i](DojoDeferred);\r\n\t\t\t\tif( deferred ){\r\n\t\t\t\t\tdeferreds.push( deferred );\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\tvar deferredCount = deferreds.length;\r\n\r\n\t\t\tif( deferredCount == 0 ){\r\n\t\t\t\t_showDocumentBody();\r\n\t\t\t}\r\n\t\t\telse{\r\n\t\t\t\tvar remain = deferredCount;\r\n\t\t\t\tfor( var i = 0; i ");
      // _showDocumentBody waits for dojo/ready, lets the content page run onShowDocumentBody, and
      // then reveals the body. The main require loads the widget modules and stores the cookie
      // module in DOJO_COOKIE. On ready it either parses widgets first (when PARSE_ON_LOAD is
      // true) or goes straight to _onReadyTop; always() runs _onReadyTop whether parsing succeeded
      // or failed.
      out.write("< deferredCount; i++ ){\r\n\t\t\t\t\tdeferreds[i].then(\r\n\t\t\t\t\t\tfunction( _ ){\r\n\t\t\t\t\t\t\tremain--;\r\n\t\t\t\t\t\t\tif( remain === 0 ){\r\n\t\t\t\t\t\t\t\t_showDocumentBody();\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t}\r\n\r\n\r\n\t\t}\r\n\r\n\r\n\t\tfunction _showDocumentBody(){\r\n\t\t\trequire( [\"dojo/ready\"],\r\n\t\t\t\tfunction( Ready ){\r\n\t\t\t\t\tReady(\r\n\t\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\t\t_CONTENT_PAGE.onShowDocumentBody();\r\n\t\t\t\t\t\t\tdocument.body.style.display =\"block\";\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t}\r\n\r\n\r\n\t\tPARSE_ON_LOAD =true;\r\n\t\tDOJO_COOKIE = null;\r\n        require( [\"dojo/Deferred\",\"dojo/cookie\", \"dojo/parser\",\"dojo/ready\", \"PbxAdmin/PbxContentPage\", \"dojo/domReady!\",\"dijit/form/Form\", \"dijit/form/TextBox\", \"dijit/form/CheckBox\",\"dijit/form/Select\",\"dijit/form/MultiSelect\", \"dijit/form/SimpleTextarea\",\"dijit/form/RadioButton\"],\r\n\t\t\tfunction( DojoDeferred, DojoCookie, Parser, Ready,  PbxContentPage, domReady ){\r\n\t\t\t\tDOJO_COOKIE = DojoCookie;\r\n\r\n\t\t\t\tReady(\r\n\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\tif( PARSE_ON_LOAD === true ){\r\n\t\t\t\t\t\t\tParser.parse().always( function(){ _onReadyTop(PbxContentPage, DojoDeferred); } );\r\n");
      // go, go_u, submitForm and the other wrappers delegate to _CONTENT_PAGE, so they only work
      // after _onReadyTop has assigned it. go_u joins its arguments into
      // bean=s&etype=user&user=user without encoding them. trim strips only space characters from
      // each end, not tabs or newlines.
      out.write("\t\t\t\t\t\t}\r\n\t\t\t\t\t\telse{\r\n\t\t\t\t\t\t\t_onReadyTop(PbxContentPage, DojoDeferred );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t\t\t);\r\n\r\n\r\n\r\n\t\t\t}\r\n        );\r\n\t\t\r\n\t\t\r\n\r\n        function go( s, openTarget  ){\r\n\t\t\t\t_CONTENT_PAGE.go( s, openTarget );\r\n        }\r\n\t\t\r\n        function go_u( s, user ){\r\n\t\t\tvar url = \"bean=\" + s  + \"&etype=user&user=\" + user;\r\n\t\t\t_CONTENT_PAGE.go( url, \"_self\");\r\n        }\r\n\r\n\t\tfunction submitForm(f){\r\n\t\t\t_CONTENT_PAGE.submitForm(f);\r\n\t\t}\r\n\t\t\r\n\t\tfunction windowOpen( url, name, features ){\r\n\t\t\t_CONTENT_PAGE.windowOpen( url, name, features );\r\n\t\t}\r\n\r\n\t\tfunction toGateUrl( queryOrGateUrl ){\r\n\t\t\treturn _CONTENT_PAGE.toGateUrl( queryOrGateUrl );\r\n\t\t}\r\n\r\n\t\tfunction addCommonParamsToString( s ){\r\n\t\t\treturn _CONTENT_PAGE.addCommonParamsToString( s );\r\n\t\t}\r\n\t\t\r\n\t\tfunction setCommonParamsToMap( oMap ){\r\n\t\t\t_CONTENT_PAGE.setCommonParamsToMap( oMap );\r\n\t\t}\r\n\r\n\r\n\tfunction trim(s) {\r\n\t\t\twhile (s.substring(0,1) == ' ') {\r\n\t\t\t\ts = s.substring(1,s.length);\r\n\t\t\t}\r\n\t\t\twhile (s.substring(s.length-1,s.length) == ' ') {\r\n\t\t\t\ts = s.substring(0,s.length-1);\r\n");
      // Each set...OpenPage function stores its argument for 90 days in a cookie named after its
      // role plus _cookie_suffix. DOJO_COOKIE stays null until the main require callback has run.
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
 // Another lookup of the request's bean as PbxAdminBase. getMenu(1) names the currently selected
 // menu entry, and each side-menu item below is marked selected by comparing a fixed id against
 // it.
 PbxAdminBase obj_pbxadminbean = (PbxAdminBase)Bean.getBean(request, response); 
 String pbxMenu = obj_pbxadminbean.getMenu(1); 
 obj_pbxadminbean.getMenu(2); 
 String pbxUser = obj_pbxadminbean.getUser(); 
 String tenant = obj_pbxadminbean.getProcessTenant(); 
      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // webphone shows an alert when the browser has none of the RTCPeerConnection constructors,
      // then asks gate whether the user may use the web phone.
      out.write("<!--    \r\n\r\n\tfunction webphone(){\r\n\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n\t        // WebRTC enabled\r\n\t    }else{\r\n\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n\t    }\t\r\n\t\trequire(\r\n\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\t\tfunction( Registry, XHR ){\r\n\t\t\t\t\tvar query = 'bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=");
      // pbxUser sits inside a single-quoted JavaScript string here, which is why escapeDqSq is
      // used rather than escapeDq.
      out.print( HtmlUtil.escapeDqSq( pbxUser ) );
      // A response of exactly true opens the phone in a 198 by 285 popup. Any other response
      // navigates to the web phone settings page for the user.
      out.write("';\r\n\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n\t\t\t\t\t).then(\r\n\t\t\t\t\t\tfunction( ret ){\r\n\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n\t\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
      out.print( HtmlUtil.escapeDqSq( pbxUser ) );
      // A failed request also falls back to the web phone settings page.
      out.write("' );\t\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t,\r\n\t\t\t\t\t\tfunction(err){\r\n\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
      out.print( HtmlUtil.escapeDqSq( pbxUser ) );
      // addSidemenuCategoryItem appends one item to the given array and uses the link as the menu
      // id when none is passed.
      out.write("' );\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t);\r\n\t}\r\n\r\n\r\n\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n\t\tif( !menuId ){\r\n\t\t\tmenuId = link;\r\n\t\t}\r\n\t\tvar item ={\r\n\t\t\tmenu_id : menuId,\r\n\t\t\tcontent : content,\r\n\t\t\tlink : link,\r\n\t\t\tselected : selected\r\n\t\t};\r\n\t\tar.push( item );\r\n\t}\r\n\t\r\n\t\t\r\n\t");
 // PBX properties decide which user items non-admins see. The lookups below default to 0, and 0
 // shows the item.
 Properties pbxProp = PbxAdminBase.getPbxProperties(); 

		// Three cases, at most one of which runs. With a user being processed, a user category
		// gets items. With no user and either UserManager.TNT false or isTenant() true, the user
		// category is empty. Otherwise no user category is written at all.
		if( null != pbxUser ){ // User
			
      out.write("\r\n\t\t var itemsUser = [];\r\n\t\t");
 // Builds the query suffix shared by every user item, with both parts URL-encoded. For example,
 // user 101 and tenant t1 give &user=101&_prtenant=t1; with no tenant, only &user=101 is appended.
 if( obj_pbxadminbean.hasUserMenu() ){
		  		
		  		String _user = NetUtil.encodeURLParam(pbxUser, "UTF-8");
		  		String tenantParam = ( tenant == null ? "" : ( "&_prtenant=" + NetUtil.encodeURLParam(tenant, "UTF-8") ) );
		  		String userQuery = "&user="+_user + tenantParam;
			
      out.write("\r\n\t\t\t\tvar t_tenantUserQuery = \"");
      out.print( HtmlUtil.escapeDq( userQuery ) );
      out.write("\";\r\n\t\t\t\t");

					
					// User index
					if( obj_pbxadminbean.bAdmin || "0".equals(pbxProp.getProperty("usermenu.user", "0")) ){
			
      // Listed when bAdmin is true, or when usermenu.user is unset or 0. The same pattern gates
      // Phones, Inbound, Voicemail, Logs and Accounts through their own usermenu keys; for
      // example, usermenu.phones=1 hides Phones from non-admins.
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( obj_pbxadminbean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_USER") ) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
      // The boolean printed here becomes the item's selected flag: true only when getMenu(1)
      // returned pbx_user_info.
      out.print( "pbx_user_info".equals(pbxMenu) );
      out.write(");\r\n\t\t\t\t");

				}
			
      out.write("\r\n\t\t\t\t");

					// Phones
					if( obj_pbxadminbean.bAdmin || "0".equals(pbxProp.getProperty("usermenu.phones", "0")) ){
			
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( obj_pbxadminbean.getMessage("jsp.pbxadmin.web.PbxPhones.TITLE") ) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
      out.print( "pbx_user_phone".equals(pbxMenu) );
      out.write(");\r\n\t\t\t\t");

				}
			
      out.write("\r\n\t\t\t\t");

					// Inbound
					if( obj_pbxadminbean.bAdmin || "0".equals(pbxProp.getProperty("usermenu.inbound", "0")) ){
			
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( obj_pbxadminbean.getMessage("jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND") ) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
      out.print( "pbx_user_inbound".equals(pbxMenu) );
      out.write(");\r\n\t\t\t\t");

				}
			
      out.write("\r\n\t\t\t\t");

					// Voicemail
					if( obj_pbxadminbean.bAdmin || "0".equals(pbxProp.getProperty("usermenu.voicemail", "0")) ){
			
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( obj_pbxadminbean.getMessage("jsp.pbxadmin.web.PbxMessages.TITLE") ) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
      out.print( "pbx_user_voicemail".equals(pbxMenu) );
      out.write(");\r\n\t\t\t\t");

				}
			
      out.write("\r\n\t\t\t\t");

					// CallStatus
					if( !obj_pbxadminbean.bAdmin ){
			
      out.write("\r\n\t\t\t\t\t");

						// This is reached only when bAdmin is false, so usermenu.callstatus alone
						// decides whether Call Status is listed.
						if( obj_pbxadminbean.bAdmin || "0".equals(pbxProp.getProperty("usermenu.callstatus", "0")) ){
				
      out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( obj_pbxadminbean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE") ) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
      out.print( "pbx_user_callstatus".equals(pbxMenu) );
      out.write(");\r\n\t\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");

				}
			
      out.write("\r\n\t\t\t\t");

					// Logs
					if( obj_pbxadminbean.bAdmin || "0".equals(pbxProp.getProperty("usermenu.logs", "0")) ){
			
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( obj_pbxadminbean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") ) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
      out.print( "pbx_user_log".equals(pbxMenu) );
      out.write(");\r\n\t\t\t\t");

				}
			
      out.write("\r\n\t\t\t\t");

					// Notes
					if( !obj_pbxadminbean.bAdmin ){
			
      out.write("\r\n\t\t\t\t\t");

						// Non-admins see Notes only when both usermenu.notes and menu.notes are
						// unset or 0; setting either one to another value hides it.
						if( obj_pbxadminbean.bAdmin || 
							"0".equals(pbxProp.getProperty("usermenu.notes", "0")) && 
							"0".equals( pbxProp.getProperty("menu.notes", "0") ) ){
				
      // Unlike the other user items, the Notes link carries no etype=user, and its menu id has no
      // etype part.
      out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( obj_pbxadminbean.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE") ) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
      out.print( "pbx_note".equals(pbxMenu) );
      out.write(" );\r\n\t\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");

				}
			
      out.write("\r\n\t\t\t\t");

					// Accounts
					if( obj_pbxadminbean.bAdmin || "0".equals(pbxProp.getProperty("usermenu.account", "0")) ){
			
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( obj_pbxadminbean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT") ) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
      out.print( "pbx_user_account".equals(pbxMenu) );
      out.write(" );\t\t\t\t\r\n\t\t\t\t");

				}
			
      out.write("\r\n\t\t\t\t");

					// webphone
					if( _user.equals( obj_pbxadminbean.getSessionUser() ) ){
						// The Web Phone item needs three things: the URL-encoded user equals
						// getSessionUser(), the session's UserManager exists with tnt_webphone
						// set, and SipAdminBase.isWssEnabled() is true.
						UserManager user2record = obj_pbxadminbean.getSessionUserManager();
						if( null != user2record ){
							if( user2record.tnt_webphone && SipAdminBase.isWssEnabled() ){
			
      // The item's link is the webphone function itself, and the item is added only when the page
      // was loaded over https.
      out.write("\r\n\t\t\t\t\tif( location.protocol == \"https:\" ){\r\n\t\t\t\t\t\taddSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n\t\t\t\t\t}\t\r\n\t\t\t\t");

							}
						}
					}
			
      out.write("\r\n\t\t\t\t");
 }else{ 
      out.write("\r\n\t\t\t\t");

					// Accounts
					if( obj_pbxadminbean.bAdmin || "0".equals(pbxProp.getProperty("usermenu.account", "0")) ){
			
      // Without a user menu only the Accounts entry remains, and it reloads the page through
      // refreshPage instead of opening an edit bean.
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
      out.print( HtmlUtil.escapeDq( obj_pbxadminbean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT") ) );
      out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
      out.print( "pbx_user_account".equals(pbxMenu) );
      out.write(");\r\n\t\t\t\t");

				}
			
      out.write("\r\n\t\t\t");
 } 
      // The category is pushed after all its items are added, so it lists whatever subset the
      // checks above produced, possibly none.
      out.write("\r\n\t\t\tvar userCategory_PbxTop = {};\r\n\t\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\t\tuserCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq( obj_pbxadminbean.getMessage("jsp.pbxadmin.web.PbxFrame.USER") ) );
      out.write("\";\r\n\t\t\tuserCategory_PbxTop.items = itemsUser;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
 
				}else if( false == UserManager.TNT || obj_pbxadminbean.isTenant() ){
			
      // The same user category, but with an empty item list.
      out.write(" \r\n\t\tvar userCategory_PbxTop = {};\r\n\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\tuserCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq( obj_pbxadminbean.getMessage("jsp.pbxadmin.web.PbxFrame.USER") ) );
      out.write("\";\r\n\t\tuserCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
 } 
      out.write("\r\n\t\r\n\t\r\n\t\r\n\t\r\n\t");
      out.write("\r\n\r\n\t\r\n\t");

		// Tenant category, written when bAdmin, isTenant() and UserManager.TNT are all true. Every
		// link carries &_prtenant= with the URL-encoded tenant. Extensions, prompts, call status
		// and admin log are always listed. DIDs and notes depend on isSA() or on menu.did and
		// menu.notes, and options appear only when isSA() is true.
		if( obj_pbxadminbean.bAdmin && obj_pbxadminbean.isTenant() && UserManager.TNT ){ // Tenant admin
			String _tenant = NetUtil.encodeURLParam(tenant, "UTF-8");
			String tenantQuery = "&_prtenant=" + _tenant;
			if( obj_pbxadminbean.isSA() ){
			}
			
      out.write("\r\n\t\t\tvar t_tenantQuery = \"");
      out.print( HtmlUtil.escapeDq( tenantQuery ) );
      out.write("\";\r\n\t\t\tvar itemsTenant = [];\r\n     \t\taddSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
      out.print( HtmlUtil.escapeDq( obj_pbxadminbean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE") ) );
      out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", ");
      out.print( "pbx_extension".equals(pbxMenu) );
      out.write(");\r\n\t\t\t");
 if( obj_pbxadminbean.isSA() || "0".equals(pbxProp.getProperty("menu.did", "0")) ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq( obj_pbxadminbean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE") ) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", ");
      out.print( "pbx_did".equals(pbxMenu) );
      out.write(");\r\n\t\t\t");
 } 
      out.write("\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq( obj_pbxadminbean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE") ) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", ");
      out.print( "pbx_prompt".equals(pbxMenu) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq( obj_pbxadminbean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE") ) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", ");
      out.print( "pbx_admin_callstatus".equals(pbxMenu) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq( obj_pbxadminbean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") ) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", ");
      out.print( "pbx_admin_log".equals(pbxMenu) );
      out.write(");\r\n\t\t\t");
 if( obj_pbxadminbean.isSA() || "0".equals(pbxProp.getProperty("menu.notes", "0")) ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq( obj_pbxadminbean.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE") ) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", ");
      out.print( "pbx_note".equals(pbxMenu) );
      out.write(");\r\n\t\t\t");
 } 
      out.write("\r\n\t\t\t");
 if( obj_pbxadminbean.isSA() ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq( obj_pbxadminbean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE") ) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", ");
      out.print( "pbx_tenant_options".equals(pbxMenu) );
      out.write(");\r\n\t\t\t");
 } 
      out.write("\r\n\t\t\t\r\n\t\t\tvar tenantCategory_PbxTop = {};\r\n\t\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\t\ttenantCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq( obj_pbxadminbean.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT") ) );
      out.write("\";\r\n\t\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\t\ttenantCategory_PbxTop.items = itemsTenant;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t");
 }else if( UserManager.TNT && obj_pbxadminbean.bAdmin ){ 
      // When UserManager.TNT and bAdmin are true but isTenant() is false, the tenant category is
      // written with no items and titled from the TENANT message.
      out.write("\r\n\t\ttenantCategory_PbxTop = {};\r\n".length() < 0 ? "" : "\r\n\t\tvar tenantCategory_PbxTop = {};\r\n\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\ttenantCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq( obj_pbxadminbean.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT") ) );
      out.write("\";\r\n\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\ttenantCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t");
 } 
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\t\r\n\t\r\n\t");
 
		// With bAdmin true and UserManager.TNT false, the menu state is passed through request
		// attributes in mode sa_single, and the block right after reads them back. At most one of
		// this block and the later isSA block can run, because one needs TNT false and the other
		// needs TNT true.
		if( obj_pbxadminbean.bAdmin && !UserManager.TNT ){
				
      out.write("\r\n\t\t\t");

				
			 request.setAttribute("_jsp_topmenu",pbxMenu);
			 request.setAttribute("_jsp_t_user",pbxUser);
			 request.setAttribute("_jsp_t_tenant",tenant);
			 request.setAttribute("_jsp_pbx_bean",obj_pbxadminbean);
			 request.setAttribute("_jsp_pbx_menu","sa_single");
			  
      out.write("\t\t\r\n\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
 // Reads back the attributes just set. A null tenant becomes the empty string, so the length()
 // tests in the sa_mt branch cannot fail. The stored bean is cast to PbxBean, so the PbxAdminBase
 // set above must also be a PbxBean.
 String pbx_jsp_menu = (String) request.getAttribute("_jsp_pbx_menu");
		Bean rt_bean = Bean.getBean(request, response);
		String pbx_jsp_topmenu  = (String) request.getAttribute("_jsp_topmenu");
		String pbx_jsp_tenant  = (String) request.getAttribute("_jsp_t_tenant");
		if( pbx_jsp_tenant == null ){ pbx_jsp_tenant=""; }
		PbxBean pbx_jsp_pbxbean  = (PbxBean) request.getAttribute("_jsp_pbx_bean");
		
		Properties prop = pbx_jsp_pbxbean.getPbxProp();

      out.write("\r\n\r\n        ");
 // The defaults differ between items. menu.prompt, menu.ars and menu.ivr default to 1, which hides
 // those items when isSA is false unless they are set to 0. menu.did and menu.notes default to 0
 // and show unless set otherwise.
 if( "sa_single".equals(pbx_jsp_menu) ){ 
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",rt_bean) ) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
      out.print( "pbx_extension".equals(pbx_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 if( pbx_jsp_pbxbean.isSA(rt_bean) || "0".equals(prop.getProperty("menu.prompt","1")) ){ 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
      out.print( "pbx_prompt".equals(pbx_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( pbx_jsp_pbxbean.isSA(rt_bean) || "0".equals(prop.getProperty("menu.ars","1")) ){ 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals(pbx_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( pbx_jsp_pbxbean.isSA(rt_bean) || "0".equals(prop.getProperty("menu.did","0")) ){ 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
      out.print( "pbx_did".equals(pbx_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
      out.print( "pbx_admin_callstatus".equals(pbx_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
      out.print( "pbx_admin_log".equals(pbx_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 if( pbx_jsp_pbxbean.isSA(rt_bean) || "0".equals(prop.getProperty("menu.notes","0")) ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
      out.print( "pbx_note".equals(pbx_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 // The IVR designer needs enabledIVR() first, and then either isSA or a menu.ivr value of 0.
 if( pbx_jsp_pbxbean.enabledIVR() ){ 
      out.write("\t\t\t\r\n\t\t\t\t\t");
 if( pbx_jsp_pbxbean.isSA(rt_bean) || "0".equals(prop.getProperty("menu.ivr","1")) ){ 
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals(pbx_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t\t");
 } 
      out.write("\t\t\t\r\n\t\t\t\t");
 } 
      out.write("\t\t\t\r\n\t\t\t\t");
 if( pbx_jsp_pbxbean.isSA(rt_bean) ){ 
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals(pbx_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
 } else if( "sa_mt".equals(pbx_jsp_menu) ){ 
      // sa_mt lists the tenant list, prompts and notes with type=sa, routes, IVR when it is
      // enabled, and options, with no property checks. Prompts and notes count as selected only
      // when no tenant is being processed; for example, pbx_prompt with tenant t1 gives false.
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",rt_bean) ) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
      out.print( "pbx_tenants".equals(pbx_jsp_topmenu) );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
      out.print( "pbx_prompt".equals(pbx_jsp_topmenu) && pbx_jsp_tenant.length()==0 );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals(pbx_jsp_topmenu) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
      out.print( "pbx_note".equals(pbx_jsp_topmenu) && pbx_jsp_tenant.length()==0 );
      out.write(");\r\n\t\t\t");
 if( pbx_jsp_pbxbean.enabledIVR() ){ 
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals(pbx_jsp_topmenu) );
      out.write(");\r\n\t\t\t");
 } 
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals(pbx_jsp_topmenu) );
      out.write(");\r\n\t");
 } 
      out.write("\r\n\r\n");
      out.write("\r\n\t");

		}
		
		
      out.write("\r\n");
 
		// With isSA() and UserManager.TNT both true, the same attribute hand-off runs in mode
		// sa_mt, so the block below takes its second branch.
		if( obj_pbxadminbean.isSA() && UserManager.TNT ){
			
      out.write("\r\n\t\t\t");

				
			 request.setAttribute("_jsp_topmenu",pbxMenu);
			 request.setAttribute("_jsp_t_user",pbxUser);
			 request.setAttribute("_jsp_t_tenant",tenant);
			 request.setAttribute("_jsp_pbx_bean",obj_pbxadminbean);
			 request.setAttribute("_jsp_pbx_menu","sa_mt");
			  
      out.write("\t\t\r\n\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
 // The same read-back of the request attributes. Because sa_mt was set just above, only the sa_mt
 // branch below writes anything.
 String pbx_jsp_menu = (String) request.getAttribute("_jsp_pbx_menu");
		Bean rt_bean = Bean.getBean(request, response);
		String pbx_jsp_topmenu  = (String) request.getAttribute("_jsp_topmenu");
		String pbx_jsp_tenant  = (String) request.getAttribute("_jsp_t_tenant");
		if( pbx_jsp_tenant == null ){ pbx_jsp_tenant=""; }
		PbxBean pbx_jsp_pbxbean  = (PbxBean) request.getAttribute("_jsp_pbx_bean");
		
		Properties prop = pbx_jsp_pbxbean.getPbxProp();

      out.write("\r\n\r\n        ");
 if( "sa_single".equals(pbx_jsp_menu) ){ 
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",rt_bean) ) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
      out.print( "pbx_extension".equals(pbx_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 if( pbx_jsp_pbxbean.isSA(rt_bean) || "0".equals(prop.getProperty("menu.prompt","1")) ){ 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
      out.print( "pbx_prompt".equals(pbx_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( pbx_jsp_pbxbean.isSA(rt_bean) || "0".equals(prop.getProperty("menu.ars","1")) ){ 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals(pbx_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( pbx_jsp_pbxbean.isSA(rt_bean) || "0".equals(prop.getProperty("menu.did","0")) ){ 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
      out.print( "pbx_did".equals(pbx_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
      out.print( "pbx_admin_callstatus".equals(pbx_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
      out.print( "pbx_admin_log".equals(pbx_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 if( pbx_jsp_pbxbean.isSA(rt_bean) || "0".equals(prop.getProperty("menu.notes","0")) ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
      out.print( "pbx_note".equals(pbx_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( pbx_jsp_pbxbean.enabledIVR() ){ 
      out.write("\t\t\t\r\n\t\t\t\t\t");
 if( pbx_jsp_pbxbean.isSA(rt_bean) || "0".equals(prop.getProperty("menu.ivr","1")) ){ 
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals(pbx_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t\t");
 } 
      out.write("\t\t\t\r\n\t\t\t\t");
 } 
      out.write("\t\t\t\r\n\t\t\t\t");
 if( pbx_jsp_pbxbean.isSA(rt_bean) ){ 
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals(pbx_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\t");
 } 
 } else if( "sa_mt".equals(pbx_jsp_menu) ){ 
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",rt_bean) ) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
      out.print( "pbx_tenants".equals(pbx_jsp_topmenu) );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
      out.print( "pbx_prompt".equals(pbx_jsp_topmenu) && pbx_jsp_tenant.length()==0 );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals(pbx_jsp_topmenu) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
      out.print( "pbx_note".equals(pbx_jsp_topmenu) && pbx_jsp_tenant.length()==0 );
      out.write(");\r\n\t\t\t");
 if( pbx_jsp_pbxbean.enabledIVR() ){ 
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals(pbx_jsp_topmenu) );
      out.write(");\r\n\t\t\t");
 } 
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq( pbx_jsp_pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",rt_bean) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals(pbx_jsp_topmenu) );
      out.write(");\r\n\t");
 } 
      out.write("\r\n\r\n");
      out.write("\r\n\t");

		}
		
	
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\r\n\t");
 // && binds tighter than ||, so this reads as isSA(), or bAdmin with UserManager.TNT false. The
 // attributes set next fix the login as sa and the PBX flag as true; _jsp_sip_domain is not set
 // above.
 if( obj_pbxadminbean.isSA() || obj_pbxadminbean.bAdmin && !UserManager.TNT ){ 
      out.write("\r\n\t\t   ");

				
			 request.setAttribute("_jsp_sip_menu",pbxMenu);
			 request.setAttribute("_jsp_sip_login","sa");
			 request.setAttribute("_jsp_sip_pbx","true");
			 request.setAttribute("_jsp_sip_advanced",String.valueOf(UserManager.ADVANCED_SIPSV));
			  
      out.write(" \r\n\t\t   ");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
 String sip_jsp_topmenu = (String) request.getAttribute("_jsp_sip_menu");
		String sip_jsp_sa  = (String) request.getAttribute("_jsp_sip_login");
		String sip_jsp_advanced  = (String) request.getAttribute("_jsp_sip_advanced");
		String sip_jsp_pbx  = (String) request.getAttribute("_jsp_sip_pbx");
		String sip_jsp_domain  = (String) request.getAttribute("_jsp_sip_domain");

		// pbxBean2 is the bean stored by the sa_single or sa_mt hand-off. When neither hand-off
		// ran, it is null and all three hidden flags stay 0. When it is present and its isSA is
		// false, the SIP server, system and maintenance categories are all suppressed.
		Bean rt_bean2 = Bean.getBean(request, response);
		PbxBean pbxBean2 = (PbxBean) request.getAttribute("_jsp_pbx_bean");
		String query = "";
		int systemHidden = 0;
		int statusHidden = 0;
		int maintHidden  = 0;
		if( null != pbxBean2 ){
			if( false == pbxBean2.isSA( rt_bean2 ) ){
				statusHidden = 1;
				systemHidden = 1;
				maintHidden  = 1;
			}
		}
		
		// With login sa the first branch runs. The domain-admin branch runs only when the login
		// attribute is domain.
		if( false == "domain".equals(sip_jsp_sa) ){
		
 if( 0 == statusHidden ){ 
      // query stays empty in this branch, so every SIP link is just the bean name.
      out.write("\r\n\t\t\tvar itemsSipserver = [];\r\n\t\t\tvar mSipServer = {\r\n\t\t\t\tcategory_id : \"sipservermenu\",\r\n\t\t\t\ttitle : \"SIP SERVER\",\r\n\t\t\t\ttoggleable : false,\r\n\t\t\t\titems : itemsSipserver\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n\t\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList");
      out.print(query);
      out.write("\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
      out.print( "sip_registered".equals(sip_jsp_topmenu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList");
      out.print(query);
      out.write("\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
      out.print( "sip_sessions".equals(sip_jsp_topmenu) );
      out.write(");\r\n\t\r\n\t\t\t");
 // User Authentication appears only when SipAdminBase.isUseAuthDb() is true.
 if( SipAdminBase.isUseAuthDb() ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
      out.print(query);
      out.write("\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
      out.print( "sip_users".equals(sip_jsp_topmenu) );
      out.write(");\r\n\t\t\t");
 } 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan");
      out.print(query);
      out.write("\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
      out.print( "sip_dialplan".equals(sip_jsp_topmenu) );
      out.write(");\r\n\t\t\t\t\t   \r\n\t\t\t");
 // Aliases show when the PBX attribute is not true, or when the advanced attribute is the string
 // true. Domains further down show only when the PBX attribute is not true.
 if( false == "true".equals(sip_jsp_pbx) || "true".equals(sip_jsp_advanced) ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList");
      out.print(query);
      out.write("\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
      out.print( "sip_alias".equals(sip_jsp_topmenu) );
      out.write(");\r\n\t\t\t");
 } 
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect");
      out.print(query);
      out.write("\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
      out.print( "sip_log".equals(sip_jsp_topmenu) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList");
      out.print(query);
      out.write("\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
      out.print( "sip_pn".equals(sip_jsp_topmenu) );
      out.write(" );\r\n\t\t\t");
 if( false == "true".equals(sip_jsp_pbx) ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain");
      out.print(query);
      out.write("\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
      out.print( "sip_domain".equals(sip_jsp_topmenu) );
      out.write(" );\r\n\t\t\t");
 } 
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration");
      out.print(query);
      out.write("\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
      out.print( "sip_conf".equals(sip_jsp_topmenu) );
      out.write(");\r\n\t");
 } 
      out.write("\r\n\t\t\r\n\t");
 // With the PBX attribute true, the System and Maintenance categories use PBX beans for status,
 // redundancy and start/shutdown. The else branch builds the same categories with SIP beans.
 if( "true".equals(sip_jsp_pbx) ){ 
 if( 0 == systemHidden ){ 
      out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus");
      out.print(query);
      out.write("\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
      out.print( "status".equals(sip_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress");
      out.print(query);
      out.write("\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
      out.print( "blocklist".equals(sip_jsp_topmenu) );
      out.write(");\r\n\t\t\t\t");
 // Provisioning is listed only while Provisioning.isEnable() is true, both here and in the other
 // two branches.
 if( Provisioning.isEnable() ){ 
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices");
      out.print(query); 
      out.write("\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
      out.print( "provisioning".equals(sip_jsp_topmenu) ); 
      out.write("); \r\n\t\t\t    ");
 } 
      out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings");
      out.print(query); 
      out.write("\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
      out.print( "openflow".equals(sip_jsp_topmenu) ); 
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxAutoSync");
      out.print(query);
      out.write("\",  \"Redundancy\", itemsSystemmenu, \"pbxadmin.web.PbxAutoSync@system\",  ");
      out.print( "redundancy".equals(sip_jsp_topmenu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole");
      out.print(query);
      out.write("\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
      out.print( "tools".equals(sip_jsp_topmenu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog");
      out.print(query);
      out.write("\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
      out.print( "diagnostics".equals(sip_jsp_topmenu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList");
      out.print(query);
      out.write("\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
      out.print( "sysadmin".equals(sip_jsp_topmenu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory");
      out.print(query);
      out.write("\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
      out.print( "email".equals(sip_jsp_topmenu) );
      out.write(");\r\n\t\t\t\t\r\n\t\t");
 } 
      out.write("\r\n\t\t");
 if( 0 == maintHidden ){ 
      out.write("\t\t\t\t\t\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker");
      out.print(query);
      out.write("\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
      out.print( "start_shutdown".equals(sip_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup");
      out.print(query);
      out.write("\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
      out.print( "software".equals(sip_jsp_topmenu) );
      out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings");
      out.print(query);
      out.write("\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
      out.print( "m_settings".equals(sip_jsp_topmenu) );
      out.write(" ); \r\n\t\t\t");
 } 
 }else{ // standalone SIP server 
      out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerStatus\",  \"Status\", itemsSystemmenu, \"sipadmin.web.ServerStatus@system\",  ");
      out.print( "status".equals(sip_jsp_topmenu) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
      // In this branch Block List is marked selected on sip_blocklist, whereas the PBX branch uses
      // blocklist.
      out.print( "sip_blocklist".equals(sip_jsp_topmenu) );
      out.write(");\r\n\t\t\t\t");
 if( Provisioning.isEnable() ){ 
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
      out.print( "provisioning".equals(sip_jsp_topmenu) );
      out.write("); \r\n\t\t\t    ");
 } 
      out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
      out.print( "openflow".equals(sip_jsp_topmenu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SipAutoSync\",  \"Redundancy\", itemsSystemmenu, \"sipadmin.web.SipAutoSync@system\",  ");
      out.print( "redundancy".equals(sip_jsp_topmenu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
      out.print( "tools".equals(sip_jsp_topmenu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
      out.print( "diagnostics".equals(sip_jsp_topmenu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
      out.print( "sysadmin".equals(sip_jsp_topmenu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
      out.print( "email".equals(sip_jsp_topmenu) );
      out.write(");\r\n\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\t//open : false,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerInvoker\",  \"Start/Shutdown\", itemsMaintemenu, \"sipadmin.web.ServerInvoker@maintenance\",  ");
      out.print( "start_shutdown".equals(sip_jsp_topmenu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Manage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"sipadmin.web.Manage&page=backup@maintenance\",  ");
      out.print( "software".equals(sip_jsp_topmenu) );
      out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"sipadmin.web.SipSettings\",  \"Settings\", itemsMaintemenu, \"sipadmin.web.SipSettings@maintenance\",  ");
      out.print( "m_settings".equals(sip_jsp_topmenu) );
      out.write(" );\r\n\t\t");
 } 
 }else{ // domain admin 
			// Domain admin: links carry &_prdomain= followed by the URL-encoded processing domain,
			// or nothing when no domain is set. rt_bean2 is cast to SipAdminBase here.
			String domain = null;
			SipAdminBase sipAdminBase = (SipAdminBase) rt_bean2;
			if( sipAdminBase != null ){
				domain = sipAdminBase.getProcessDomain();
			}
			query = ( domain == null ) ? "" : "&_prdomain="+NetUtil.encodeURLParam(domain, "UTF-8");
		
      out.write("\r\n\t\tvar itemsDomain = [];\r\n\t\tvar mDomain = {\r\n\t\t\tcategory_id : \"domainmenu\",\r\n\t\t\ttitle : \"Domain\",\r\n\t\t\t//\"toggleable\" : true,\r\n\t\t\t\"items\" : itemsDomain\r\n\t\t}\r\n\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
      out.print( query );
      out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
      out.print( "sip_users".equals(sip_jsp_topmenu) );
      out.write(");\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
      out.print( query );
      out.write("\",  \"Domains\", itemsDomain, \"sipadmin.web.DomainEdit@domainmenu\",  ");
      out.print( "sip_domain".equals(sip_jsp_topmenu) );
      out.write(");\r\n\t\t");
 if( Provisioning.isEnable() ){ 
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices");
      out.print( query ); 
      out.write("\", \"Provisioning\", itemsDomain, \"sipadmin.web.ProvisioningDevices@domainmenu\", ");
      out.print( "provisioning".equals(sip_jsp_topmenu) ); 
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
 // Declared before the tab-menu section, which assigns it from getMenu(1).
 String pbxMenuSelected = null; 
      out.write("<script type=\"text/javascript\">\r\n");
      // pdchk walks rows 1 to SCHECULE_TIME_COUNT, the same range the form loop uses. For every
      // row whose timesw checkbox is cleared, it disables the hour, minute and plan selects. It
      // needs widgets with ids timesw, hs, ms and p followed by the row number; if one is missing,
      // byId returns undefined and the call throws.
      out.write("<!--\r\nfunction pdchk(){\r\n\tfor( var i = 1; i ");
      out.write("<= ");
      out.print( PbxExtensionPlanSwitchSchedule.SCHECULE_TIME_COUNT );
      // Registers a before-display callback that loads dijit/registry into REGISTRY, applies pdchk
      // to the initial checkbox states, calls initPage, and then resolves its Deferred. This keeps
      // the body hidden until the selects match their checkboxes.
      out.write("; i++ ){\r\n\t\tvar w = REGISTRY.byId(\"timesw\" + i);\r\n\t\tvar f = false == w.get(\"checked\");\r\n\r\n\t\tREGISTRY.byId(\"hs\" + i ).set(\"disabled\", f );\r\n\t\tREGISTRY.byId(\"ms\" + i ).set(\"disabled\", f );\r\n\t\tREGISTRY.byId(\"p\" + i ).set(\"disabled\", f );\r\n\t}\r\n}\r\n\r\nREGISTRY = null;\r\naddOnBeforeDisplay(\r\n\tfunction( DojoDeferred ){\r\n\t\tvar defe = new DojoDeferred();\r\n\t\trequire(\r\n\t\t\t[\"dijit/registry\"],\r\n\t\t\tfunction( Registry ){\r\n\t\t\t\tREGISTRY = Registry;\r\n\t\t\t\tpdchk();\r\n\t\t\t\tinitPage();\r\n\t\t\t\tdefe.resolve();\r\n\t\t\t}\r\n\t\t);\r\n\t\treturn defe;\r\n\t}\r\n);\r\n\r\n\r\n//-->\r\n");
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
 // The selected menu from getMenu(1) decides which tab set is written to tabMenuData. The value of
 // getMenu(2) is passed as the second argument of setTabMenu.
 PbxAdminBase obj_pbxadminbeanT = (PbxAdminBase)Bean.getBean(request, response); 
 pbxMenuSelected = obj_pbxadminbeanT.getMenu(1); 
 String menuUser2 = obj_pbxadminbeanT.getMenu(2); 
      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // Sets DojoDeferred and DOJO_COOKIE as globals that require fills asynchronously.
      // tabMenuData defaults to an empty array, so a menu without tabs sends no tabs.
      out.write("<!--\r\nDojoDeferred = null;\r\nDOJO_COOKIE = null;\r\nrequire( [\"dojo/Deferred\",\"dojo/cookie\"],\r\n\tfunction( Deferred, DojoCookie ){\r\n\t\tDojoDeferred = Deferred;\r\n\t\tDOJO_COOKIE = DojoCookie;\r\n\t}\r\n);\r\n\r\nvar tabMenuData = [];\r\n//-->\r\n");
      out.write("</script>\r\n\t\t");
 // Options tabs are settings, user access and phone types, plus an extra config tab when
 // Setting.ADVANCED is true.
 if( "pbx_options".equals(pbxMenuSelected) ){ 
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [\r\n\t\t\t\t\t\t[\r\n\t\t\t\t\t\t\t{name:\"");
      out.print(obj_pbxadminbeanT.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_SETTINGS"));
      out.write("\",id:\"general\",bean:\"pbxadmin.web.PbxOption\"},\r\n\t\t\t\t\t\t\t{name:\"");
      out.print(obj_pbxadminbeanT.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_USER_ACCESS"));
      out.write("\",id:\"useraccess\",bean:\"pbxadmin.web.PbxOption&page=1\"},\r\n\t\t\t\t\t\t\t{name:\"");
      out.print(obj_pbxadminbeanT.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE"));
      out.write("\",id:\"phonetype\",bean:\"pbxadmin.web.PbxPhoneTypeList\"}\r\n\t\t\t\t\t\t\t");
 if( com.galvetix.pbx.Setting.ADVANCED ){ 
      out.write("\r\n\t\t\t\t\t\t\t\t,{name:\"");
      out.print(obj_pbxadminbeanT.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_EXCONFIG"));
      out.write("\",id:\"exconfig\",bean:\"pbxadmin.web.PbxExConfig\"}\r\n\t\t\t\t\t\t\t");
 } 
      out.write("\r\n\r\n\r\n\t\t\t\t\t\t]\r\n\t\t\t\t];\r\n\t\t\t");
      out.write("</script>\r\n\r\n\r\n\t\t");
 }else if( "pbx_extension".equals(pbxMenuSelected) ){ 
      // Extensions get six tabs, one for each etype of the user list bean.
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
      out.print(obj_pbxadminbeanT.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_USER"));
      out.write("\",id:\"pbx_extension_user\",bean:\"pbxadmin.web.PbxUserList&etype=user\"},\r\n\t\t\t\t\t{name:\"");
      out.print(obj_pbxadminbeanT.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_RINGGROUP"));
      out.write("\",id:\"pbx_extension_ringgroup\",bean:\"pbxadmin.web.PbxUserList&etype=ringgroup\"},\r\n\t\t\t\t\t{name:\"");
      out.print(obj_pbxadminbeanT.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONDITIONAL"));
      out.write("\",id:\"pbx_extension_conditional\",bean:\"pbxadmin.web.PbxUserList&etype=conditional\"},\r\n\t\t\t\t\t{name:\"");
      out.print(obj_pbxadminbeanT.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_IVR"));
      out.write("\",id:\"pbx_extension_ivr\",bean:\"pbxadmin.web.PbxUserList&etype=ivr\"},\r\n\t\t\t\t\t{name:\"");
      out.print(obj_pbxadminbeanT.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONFERENCE"));
      out.write("\",id:\"pbx_extension_conference\",bean:\"pbxadmin.web.PbxUserList&etype=conference\"},\r\n\t\t\t\t\t{name:\"");
      out.print(obj_pbxadminbeanT.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CALLBACK"));
      out.write("\",id:\"pbx_extension_callback\",bean:\"pbxadmin.web.PbxUserList&etype=callback\"}\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
 }else if( "redundancy".equals(pbxMenuSelected) ){ 
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"Auto Sync\",id:\"autosync\",bean:\"pbxadmin.web.PbxAutoSync\"},\r\n\t\t\t\t{name:\"Mirroring\",id:\"sip_mirroring\",bean:\"sipadmin.web.Redundancy\"},\r\n\t\t\t\t{name:\"Heartbeat\",id:\"sip_heartbeat\",bean:\"sipadmin.web.Heartbeat\"}\r\n\t\t\t]];\r\n\t\t");
      out.write("</script>\r\n\t\t");
 }else if( "software".equals(pbxMenuSelected) ){ 
      // Software tabs always include backup and restore. Report needs isMT(), and Software Update
      // needs isPbxMultiPbx() to be false. Activate License is dropped when isSaxaSmall() is true.
      // Remote Support needs a remote.support value of at least three characters, so an empty or
      // missing property hides it.
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"Back Up\",id:\"pbx_backup\",bean:\"pbxadmin.web.PbxManage&page=backup\"},\r\n\t\t\t\t\t{name:\"Restore\",id:\"pbx_restore\",bean:\"pbxadmin.web.PbxManage&page=restore\"}\r\n\t\t\t\t\t");
       if(obj_pbxadminbeanT.isMT()){ 
      out.write("\r\n\t\t\t\t\t\t,{name:\"Report\",id:\"pbx_report\",bean:\"pbxadmin.web.PbxTenantReport\"}\r\n\t\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t\t");
       if(!obj_pbxadminbeanT.isPbxMultiPbx()){ 
      out.write("\r\n\t\t\t\t\t\t,{name:\"Software Update\",id:\"pbx_update\",bean:\"pbxadmin.web.PbxUpdate\"}\r\n\t\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t\t");
       if(!obj_pbxadminbeanT.isSaxaSmall()){ 
      out.write("\r\n\t\t\t\t\t\t,{name:\"Activate License\",id:\"pbx_reactivate\",bean:\"pbxadmin.web.PbxReactivate\"}\r\n\t\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t\t");
       if(obj_pbxadminbeanT.getPbxProp().getProperty("remote.support","").length()>=3){ 
      out.write("\r\n\t\t\t\t\t\t,{name:\"Remote Support\",id:\"pbx_support\",bean:\"pbxadmin.web.PbxSupport\"}\r\n\t\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
 }else if( com.galvetix.pbx.common.UserManager.JSCRIPT && "pbx_admin_log".equals(pbxMenuSelected) ){ 
      // The admin log gains an IVR log tab only when UserManager.JSCRIPT is true; otherwise
      // pbx_admin_log falls through with no tabs.
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
      out.print(obj_pbxadminbeanT.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE"));
      out.write("\",id:\"pbx_admin_log\",bean:\"pbxadmin.web.PbxAdminLog\"},\r\n\t\t\t\t\t{name:\"");
      out.print(obj_pbxadminbeanT.getMessage("jsp.pbxadmin.web.PbxIvrLog.TITLE"));
      out.write("\",id:\"pbx_ivr_log\",bean:\"pbxadmin.web.PbxIvrLog\"}\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
 }else if( "status".equals(pbxMenuSelected) ){ 
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"PBX\",id:\"pbx_status\",bean:\"pbxadmin.web.PbxServerStatus\"},\r\n\t\t\t\t{name:\"Media Server\",id:\"ms_status\",bean:\"pbxadmin.web.PbxServerStatus&page=ms\"},\r\n\t\t\t\t{name:\"SIP Server\",id:\"serverstatus\",bean:\"sipadmin.web.ServerStatus\"},\r\n            \t{name:\"System\",id:\"system_status\",bean:\"sipadmin.web.SystemStatus\"}\r\n\t\t\t]];\r\n\t\t");
      out.write("</script>\r\n\t\t ");
 } 
      out.write("\r\n\t");
      // Sends the tabs to the parent window, so the page expects a parent that defines
      // _FRAME_PAGE. initPage is empty but has to exist, because the before-display callback above
      // calls it.
      out.write("<script type=\"text/javascript\">\r\n\t\twindow.parent._FRAME_PAGE.getAdminFrame().setTabMenu( tabMenuData, \"");
      out.print(menuUser2);
      out.write("\" );\r\n\t\tfunction initPage(){\r\n\t\t}\r\n\t");
      out.write("</script>");
      out.write("\r\n");

	// The title depends on etype: user gives the inbound title, and anything else, including null,
	// gives the conditional title.
	String menu = null;
	if( "user".equals(scheduleBean.etype) )
		menu = scheduleBean.getMessage("jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND" );
	else
		menu = scheduleBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONDITIONAL" );

 
      out.write("<h1 class=\"title section_indent_l\" >");
      out.print( menu );
      out.write("</h1>\r\n");
      out.write("<div class=\"section_separator_l\">");
      out.write("</div>\r\n");
      out.write("<div class=\"section_indent_l content_space\">\r\n");
 // message must be non-null. An empty string skips the message box; a non-empty one is
 // HTML-escaped.
 if( scheduleBean.message.length()>0 ){ 
      out.write("<div class=\"message\" >");
      out.print( HtmlUtil.escape( scheduleBean.message ) );
      out.write("</div>");
 } 
      out.write("\r\n");
      // The main form posts to gate with the schedule bean, and the Save and Back buttons fill
      // operation before submitting. The hidden schedule field sends the stored schedule string
      // along with the visible controls.
      out.write("<form name=\"f\" action=\"gate\" method=\"post\"  autocomplete=\"off\" >\r\n");
      out.write("<input type=hidden name=bean value=\"pbxadmin.web.PbxExtensionPlanSwitchSchedule\" >\r\n");
      out.write("<input type=hidden name=\"operation\" >\r\n");
      out.write("<input type=hidden name=\"num\" value=\"");
      out.print( HtmlUtil.escape( String.valueOf( scheduleBean.num ) ) );
      out.write("\" />\r\n");
      out.write("<input type=hidden name=\"user\" value=\"");
      out.print( HtmlUtil.escape( scheduleBean.user ) );
      out.write("\" />\r\n");
      out.write("<input type=hidden name=\"schedule\" value=\"");
      out.print( HtmlUtil.escape( scheduleBean.schedule ) );
      out.write("\" />\r\n ");
 /********************* main content start   **********************/ 
      out.write("<div>\r\n\t");
      out.write("<div class=\"space_a\" >");
      out.write("</div>\r\n   ");
      out.write("<table>");
      out.write("<tbody>");
      out.write("<tr>");
      out.write("<td>\r\n\r\n\r\n\t");
      out.write("<table>");
      out.write("<tbody>\r\n\t\t\t");
      out.write("<tr>\r\n\t\t\t\t");
      out.write("<td>\r\n\t\t\t\t\t");
      out.print( scheduleBean.getMessage("jsp.pbxadmin.web.PbxScheduler.TERM") );
      out.write("&nbsp;\r\n\t\t\t\t");
      out.write("</td>\r\n\t\t\t\t");
      out.write("<td colspan=\"2\" >\r\n ");
 // Start-date selects named ys, ms and ds, prefilled from the parsed schedule. The end-date call
 // below passes the same remaining arguments with ye, me and de.
 ScheduleUtil.printDateCombobox(out, "ys", "ms", "ds", 2010, dateUtil.getYear(today)-1980, scheduleParam.ys, scheduleParam.ms, scheduleParam.ds, "data-dojo-type=\"dijit/form/Select\"", "data-dojo-type=\"dijit/form/Select\" class=\"select_c4\"", "&nbsp;----&nbsp;"); 
      out.println( "&nbsp;-&nbsp;" ); 
 if(scheduleParam.ye>dateUtil.getYear(today)+23){ 
 } 
 ScheduleUtil.printDateCombobox(out, "ye", "me", "de", 2010, dateUtil.getYear(today)-1980, scheduleParam.ye, scheduleParam.me, scheduleParam.de, "data-dojo-type=\"dijit/form/Select\"", "data-dojo-type=\"dijit/form/Select\" class=\"select_c4\"", "&nbsp;----&nbsp;"); 
      out.write("\r\n\t\t\t\t");
      out.write("</td>\r\n\t\t\t");
      out.write("</tr>\r\n\t\t\t");
      out.write("<tr>\r\n\t\t\t");
      out.write("<td colspan=\"3\" style=\"line-height:50%;\" >&nbsp;");
      out.write("</td>\r\n\t\t\t");
      out.write("</tr>\r\n\t\t\t");
      out.write("<tr>\r\n\t\t\t\t");
      out.write("<td>\r\n\t\t\t\t\t");
      out.print( scheduleBean.getMessage("jsp.pbxadmin.web.PbxScheduler.DAYS") );
      out.write("&nbsp;\r\n\t\t\t\t");
      out.write("</td>\r\n\t\t\t\t");
      out.write("<td colspan=\"2\" >\r\n");
 // Week-of-month checkboxes (base name w) and weekday checkboxes (base name day) get their labels
 // by splitting the WEEK1_5 and SUN_TO_SAT messages on commas. Their states come from
 // scheduleParam.week and scheduleParam.day.
 ScheduleUtil.printWeeksOfMonth(out, scheduleParam.week, "w", StringUtil.separateToArray(scheduleBean.getMessage("jsp.pbxadmin.web.PbxScheduler.WEEK1_5"), ","), "data-dojo-type=\"dijit/form/CheckBox\""); 
      out.write("\r\n");
      out.write("<br>\r\n");
 ScheduleUtil.printDaysOfWeek(out, scheduleParam.day, "day", StringUtil.separateToArray(scheduleBean.getMessage("jsp.pbxadmin.web.PbxScheduler.SUN_TO_SAT"), ","), "data-dojo-type=\"dijit/form/CheckBox\""); 
      out.write("\r\n\t\t\t\t");
      out.write("</td>\r\n\t\t\t");
      out.write("</tr>\r\n\t\t\t");
      out.write("<tr>\r\n\t\t\t");
      out.write("<td colspan=\"3\" style=\"line-height:50%;\" >&nbsp;");
      out.write("</td>\r\n\t\t\t");
      out.write("</tr>\r\n\t\t\t");
      out.write("<tr>\r\n\t\t\t\t");
      out.write("<td>\r\n\r\n\t\t\t\t");
      out.write("</td>\r\n\t\t\t\t");
      out.write("<td colspan=\"2\" >\r\n\t\t\t\t\t");
      out.write("<input data-dojo-type=\"dijit/form/TextBox\" type=\"text\" class=\"input_ml\" name=\"date\" size=\"40\" maxlength=\"200\"\r\n\t\t\t\t\t\tvalue=\"");
      // Free-form day list showing the parsed date value; the help text below lists the accepted
      // include and exclude forms.
      out.print( HtmlUtil.escape( String.valueOf( scheduleParam.date ) ) );
      out.write("\" />\r\n\t\t\t\t\t");
      out.write("<br />Include : DD|DD-DD|MM/DD|MM/DD-MM/DD\r\n\t\t\t\t\t");
      out.write("<br />Exclude : !DD|!DD-DD|!MM/DD|!MM/DD-MM/DD\r\n\t\t\t\t");
      out.write("</td>\r\n\t\t\t");
      out.write("</tr>\r\n\t");
      out.write("</tbody>");
      out.write("</table>\r\n\r\n\r\n");
      out.write("</td>\r\n");
      out.write("<td>\r\n&nbsp;&nbsp;\r\n");
      out.write("</td>\r\n");
      out.write("<td style=\"vertical-align:top;\" >\r\n\r\n\r\n\t");
      out.write("<table>");
      out.write("<tbody>\r\n");
 // One row per time slot, from 1 through SCHECULE_TIME_COUNT. A row is checked and prefilled when
 // the parsed time array has at least that many entries. For example, with two parsed entries,
 // rows 1 and 2 are checked and filled, and every later row is unchecked, with hour and minute 0
 // and no plan selected.
 for( int timeIndex = 1; timeIndex <= PbxExtensionPlanSwitchSchedule.SCHECULE_TIME_COUNT; timeIndex++ ){ 
      out.write("\r\n\t\t");
      out.write("<tr>\r\n\t\t\t");
      out.write("<td>");
      out.print( timeIndex == 1 ?  scheduleBean.getMessage("jsp.pbxadmin.web.PbxScheduler.TIME") : "" );
      out.write("&nbsp;");
      out.write("</td>\r\n\t\t");
      out.write("<td style=\"padding-bottom:3px;\">\r\n\r\n\t\t");
      // onclick reruns pdchk, so ticking or clearing a box at once enables or disables that row's
      // selects.
      out.write("<input data-dojo-type=\"dijit/form/CheckBox\" type=\"checkbox\" id=\"timesw");
      out.print( timeIndex );
      out.write("\" name=\"timesw");
      out.print( timeIndex );
      out.write("\" onclick=\"pdchk()\" ");
      out.print( scheduleParam.time != null && scheduleParam.time.length >= timeIndex ? "checked=\"checked\"" : "" );
      out.write("  >&nbsp;\r\n\t\t");

						if ( scheduleParam.time != null && scheduleParam.time.length >= timeIndex ) {
							
 // Each parsed entry holds the hour and minute at indexes 0 and 1, and the plan number at index 2.
 ScheduleUtil.printTimeCombobox(out, "hs"+timeIndex, "ms"+timeIndex, scheduleParam.time[timeIndex-1][0], scheduleParam.time[timeIndex-1][1],  "data-dojo-type=\"dijit/form/Select\""); 
      out.print("&nbsp;&nbsp;");

								// out-of-range plan numbers select nothing
								String plan = scheduleParam.time[timeIndex-1][2] > Setting.MAX_INBOUND_PLANS || scheduleParam.time[timeIndex-1][2] < 0 ? "0" : String.valueOf(scheduleParam.time[timeIndex-1][2]);
								
      out.write("\r\n\t\t\t");
      out.write("<select data-dojo-type=\"dijit/form/Select\" id=\"p");
      out.print( timeIndex );
      out.write("\" name=\"p");
      out.print( timeIndex );
      out.write("\" >\r\n\t\t\t\t");
 // Options run from 1 to Setting.MAX_INBOUND_PLANS. Each value is 0, then the plan number, then
 // 00, joined as text: plan 3 posts 0300 and plan 12 posts 01200. Only the option whose number
 // equals plan is marked selected.
 for ( int planIndex = 1; planIndex <= Setting.MAX_INBOUND_PLANS; planIndex++ ) { 
      out.write("\r\n\t\t\t\t\t");
      out.write("<option value=\"0");
      out.print( planIndex );
      out.write("00\" ");
      out.print( plan.equals(String.valueOf(planIndex))?  "selected=\"selected\"": "" );
      out.write(" >");
      out.print(scheduleBean.getMessage("jsp.pbxadmin.web.PbxExtensionCond.PLAN"));
      out.write(" ");
      out.print( planIndex );
      out.write("</option>\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t");
      out.write("</select>\r\n\t\t\t");

						}
						else {
							
 // Unused slot: the time selects start at 0 and 0 and the plan list has no selected option. pdchk
 // keeps all three disabled until the checkbox is ticked.
 ScheduleUtil.printTimeCombobox(out, "hs"+timeIndex, "ms"+timeIndex, 0, 0,  "data-dojo-type=\"dijit/form/Select\""); 
      out.print("&nbsp;&nbsp;");
      out.write("\r\n\t\t\t");
      out.write("<select data-dojo-type=\"dijit/form/Select\" id=\"p");
      out.print( timeIndex );
      out.write("\" name=\"p");
      out.print( timeIndex );
      out.write("\" >\r\n\t\t\t\t");
 for ( int planIndex = 1; planIndex <= Setting.MAX_INBOUND_PLANS; planIndex++ ) { 
      out.write("\r\n\t\t\t\t\t");
      out.write("<option value=\"0");
      out.print( planIndex );
      out.write("00\" >");
      out.print(scheduleBean.getMessage("jsp.pbxadmin.web.PbxExtensionCond.PLAN"));
      out.write(" ");
      out.print( planIndex );
      out.write("</option>\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t");
      out.write("</select>\r\n\t\t\t");

						}
 } 
      out.write("\r\n\t\t\t\t\t");
      out.write("</td>\r\n\t\t\t    ");
      out.write("</tr>\r\n\t\t    ");
      out.write("</tbody>");
      out.write("</table>\r\n\r\n\r\n\t\t ");
      out.write("</td>");
      out.write("</tr>\r\n\t    ");
      out.write("</tbody>");
      out.write("</table>\r\n\t\t ");
      out.write("</div>\r\n\r\n");
      out.write("<div class=\"space_a\">");
      out.write("</div>\r\n");
      out.write("<div class=\"vivid\">");
      // Save sets operation to save and submits through submitForm, which delegates to the content
      // page; Back does the same with back.
      out.write("<button data-dojo-type=\"dijit/form/Button\" type=\"button\" class=\"button_s\" onclick=\"document.f.operation.value='save';submitForm( document.f );\">");
      out.print(scheduleBean.getMessage("jsp.pbxadmin.web.PbxUserEdit.SAVE"));
      out.write("</button>");
      out.write("</div>&nbsp;&nbsp;&nbsp;\r\n");
      out.write("<div class=\"nonvivid\">");
      out.write("<button data-dojo-type=\"dijit/form/Button\" type=\"button\" class=\"button_s\" onclick=\"document.f.operation.value='back';submitForm( document.f );\">");
      out.print(scheduleBean.getMessage("jsp.pbxadmin.web.PbxUserEdit.BACK"));
      out.write("</button>");
      out.write("</div>&nbsp;&nbsp;&nbsp;\r\n");
      out.write("</form>\r\n\r\n");
      // The second form, fpost, carries operation refresh with user, etype and num, but not the
      // schedule string.
      out.write("<form name=fpost action=\"gate\" method=POST  >\r\n");
      out.write("<input type=hidden name=bean value=\"pbxadmin.web.PbxExtensionPlanSwitchSchedule\" >\r\n");
      out.write("<input type=hidden name=user value=\"");
      out.print( HtmlUtil.escape( scheduleBean.user ) );
      out.write("\" >\r\n");
      out.write("<input type=hidden name=\"etype\" value=\"");
      out.print( HtmlUtil.escape( scheduleBean.etype ) );
      out.write("\" />\r\n");
      out.write("<input type=hidden name=\"num\" value=\"");
      out.print( HtmlUtil.escape( String.valueOf( scheduleBean.num ) ) );
      out.write("\" />\r\n");
      out.write("<input type=hidden name=\"operation\" value=\"refresh\" />\r\n");
      out.write("</form>\r\n");
      out.write("</div>\r\n");
      out.write("</body>\r\n");
      out.write("</html>\r\n");
    } catch (Throwable t) {
      // Restores the original writer. Clearing its buffer drops only output that has not been
      // flushed, since auto-flush may already have sent earlier parts.
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      // Forwards the Throwable to the page context for handling. If setup failed before the page
      // context existed, nothing is reported here.
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Always returns the page context to the factory, even after an error.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
