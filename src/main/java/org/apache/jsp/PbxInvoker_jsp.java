/*
 * Renders the PBX Start/Shutdown administration page as one HTML response, writing markup and
 * script straight to the page writer. One service method reads state from the request's bean and
 * from static status flags. It writes the Dojo loader setup and a JavaScript variables map, then
 * the side-menu categories (user, tenant, PBX, SIP server, system, maintenance) and the tab bar.
 * Last come the start, restart and shutdown buttons, the status table and, while the PBX service
 * runs, the event text. The shared PBX and SIP menu blocks get their values through request
 * attributes set just before each block reads them, so those setAttribute calls must stay ahead of
 * the reads.
 */
package org.apache.jsp;

import com.galvetix.admintool.skin.SkinInfo;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.web.PbxInvoker;
import com.galvetix.sipadmin.PbxBean;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.web.Provisioning;
import com.galvetix.util.HtmlUtil;
import com.galvetix.util.NetUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.web.Bean;

import java.io.DataInputStream;
import java.io.FileInputStream;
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
 * Page servlet class; Jasper's HttpJspBase routes each request to the service method below.
 */
public class PbxInvoker_jsp extends HttpJspBase {

  /**
   * Page paths reported by getIncludes, filled once in the static block when the class loads and
   * shared by every request.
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
   * Returns the shared static list itself rather than a copy, so a caller that modifies it changes
   * what every later call sees.
   */
  public List getIncludes() {
    return _jspx_includes;
  }

  /**
   * Writes the whole page for one request inside a single try block. Any exception or error,
   * including a ClassCastException from the bean casts, ends in the catch that clears buffered
   * output and hands the throwable to the page context. The finally block always returns the page
   * context to the factory.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    // These start as null so the catch and finally blocks can tell how far setup got before a
    // failure.
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      // Set before any output is written, while the response headers can still be changed.
      response.setContentType("text/html;charset=UTF8");
      // Arguments: no error page URL, a session is required, an 8192-character buffer, and
      // autoflush on, so output larger than the buffer is flushed rather than raising an overflow.
      // The buffer is also what lets the catch block discard output written so far, as long as
      // nothing has been flushed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

  out.write(" ");
  out.write("<!DOCTYPE html>\r\n ");
  out.write("\r\n ");
  out.write("\r\n ");
  out.write("\r\n ");
  out.write("\r\n ");
  out.write("\r\n ");
  out.write("\r\n           ");
  // The request's bean is cast to PbxInvoker here and, further down, to PbxAdminBase and PbxBean;
  // a bean of another type makes a cast throw and the page falls into the catch handler.
  PbxInvoker invoker = (PbxInvoker)Bean.getBean(request, response);
  // serviceActive reflects the PBX service and serverActive the SIP server; together they decide
  // which start, restart and stop buttons are visible, whether the Events section is written, and
  // the SIP status row text.
  boolean serviceActive = PbxInvoker.isServiceActive();
  SipAdminBase sipBean = PbxInvoker.ssBean;
  boolean serverActive = SipAdminBase.isServerActive();
  boolean bEither = serviceActive || serverActive;
  // ONE_BUTTON suppresses the separate PBX-only and SIP-only button rows; the same flag gates both
  // those rows and the widget-disabling code in goLock, so the script never touches widgets that
  // were not rendered.
  boolean oneButton = PbxInvoker.ONE_BUTTON;
  // Multi-PBX mode drops the SIP-only button row, the SIP status row and the Software Update tab.
  boolean pbxMultiPbx = UserManager.isPbxMultiPbx();
  // True only for the exact value "auto". A missing property gives null, and "auto".equals(null)
  // is false, so the Auto Start box is then unchecked; "Auto" with a capital letter also leaves it
  // unchecked.
  boolean autoStart = "auto".equals(invoker.getPbxProp().getProperty("com.galvetix.pbx.startup"));

  out.write("\r\n\r\n        ");
  out.write("    ");
  out.write("\r\n        ");
  out.write("\r\n        ");
  out.write("\r\n        ");
  out.write("\r\n\t\t");

	// Same request bean, cast to PbxAdminBase for the head section, the script variables and the
	// cookie suffix.
	PbxAdminBase bean = (PbxAdminBase)Bean.getBean(request, response);

  out.write("\r\n        ");
  out.write("<html>\r\n        ");
  out.write("<head>\r\n        ");
  out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n        ");
  out.write("<meta http-equiv=\"pragma\" content=\"no-cache\" />\r\n        ");
  out.write("<meta http-equiv=\"Cache-Control\" content=\"no-store,no-cache\" />\r\n        ");
  out.write("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\" />\r\n        ");
  out.write("<title>");
  out.print( bean.showCopyRight()?PbxAdminBase.PN:PbxAdminBase.PSN);
  out.write(" Administration tool");
  out.write("</title>\r\n        ");
  out.write("<link rel=\"shortcut icon\" href=\"common/images/pbx/favicon.ico");
  out.print( PbxAdminBase.rev_param );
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
  // The body starts hidden; _showDocumentBody in the script below sets display to block only after
  // the content page has been set up, so half-initialised widgets are not shown.
  out.write("<style type=\"text/css\">\r\n\t\t\tbody.galvetix {\r\n\t\t\t\tdisplay:none;\r\n\t\t\t}\r\n\t\t");
  out.write("</style>\r\n\t\t");
  out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n\t\t");
  out.write("<!--\r\n\t\t\tCACHE_BUST = ");
  // Writes CACHE_BUST as the JavaScript literal false when no cache-bust value is configured,
  // otherwise as a quoted string; dojoConfig then passes it to the loader as its cacheBust option.
  out.print(PbxAdminBase.getCacheBust()==null?"false":"'"+HtmlUtil.escapeDq(PbxAdminBase.getCacheBust())+"'");
  out.write(";\r\n\t\t\tdojoConfig = {\r\n\t\t\t\tbaseUrl:\"common/js/\",\r\n\t            async: true, \r\n\t            isDebug: false,         \r\n\t            parseOnLoad: false,\r\n\t            tlmSiblingOfDojo:false,\r\n           \t\tcacheBust: CACHE_BUST,\r\n\t            packages:[\r\n\t\t            { name: \"dojo\", location: \"dojo/dojo\" },\r\n\t\t            { name: \"dijit\", location: \"dojo/dijit\" },\r\n\t\t            { name: \"dojox\", location: \"dojo/dojox\" },\r\n\t\t            { name: \"util\", location: \"dojo/util\" },\r\n\t\t            { name: \"galvetix\", location: \"dojo/galvetix\" }\r\n\t\t        ]\r\n            };\r\n\t\t\tvar _cookie_suffix = \"");
  out.print(bean.getCookieSuffix());
  out.write("\";\t\t\t\r\n        //-->\r\n\t    ");
  out.write("</script>\r\n\t\t");
  out.write("<script src='common/js/dojo/dojo/dojo");
  out.print(PbxAdminBase.dojoExt());
  out.write(".js'>");
  out.write("</script>\t\r\n        ");
  out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
  out.write("<!--\r\n\t\trequire(\r\n\t\t\t[\"dijit/form/_FormWidget\"],\r\n\t\t\tfunction( _FormWidget ){\r\n\t\t           \t\t_FormWidget.prototype.scrollOnFocus = false;\r\n\t\t\t}\r\n\t\t);\r\n\t\r\n\t\t_CONTENT_PAGE = null;\r\n\t\t_SIDEMENU_CATEGORIES = [];\r\n\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS = [];\r\n\t\tfunction addOnBeforeDisplay( func ){\r\n\t\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.push(func);\r\n\t\t}\r\n\r\n\t\tfunction _onReadyTop(PbxContentPage, DojoDeferred ){\r\n\t\t\tvar _wn;\r\n\t\t\t");

				// A null window name becomes the JavaScript null, anything else an escaped string
				// literal, so the script can test _wn against null.
				String wn = bean.getWindowNameParam();

  if(wn==null){
  out.write("\r\n\t\t\t\t_wn = null;\r\n\t\t\t");
  }else{
  out.write("\r\n\t\t\t\t_wn = \"");
  out.print(HtmlUtil.escapeDq(wn));
  out.write("\";\r\n\t\t\t");
  }
  out.write("\r\n\t\t\t");

			String user = bean.getUser();
			
  out.write("\r\n\t\t\tvar user = ");
  // Null-or-string pattern used throughout: a Java null is written as the bare token null, any
  // other value is escaped with escapeDq and wrapped in double quotes, so the output is always a
  // JavaScript expression. For user bob the script gets var user = "bob";.
  out.print(user==null?"null":"\""+HtmlUtil.escapeDq(user)+"\"");
  out.write(";\r\n\r\n\t\t\t");

				bean.getProcessTenant();
			
  out.write("\r\n\r\n\t\t\tvar messages = {};\r\n\t\t\tvar variables = {\r\n\t\t\t\twindow__ : window,\r\n\t\t\t\t_wn : _wn,\r\n\t\t\t\tbeanname : \"");
  // The bean name goes into the variables map so the content page built later knows which bean
  // served this page.
  out.print(HtmlUtil.escapeDq(bean.getBeanName()));
  out.write("\",\r\n\t\t\t\tuser : user,\r\n\t\t\t\tcategories: _SIDEMENU_CATEGORIES,\r\n\t\t\t\tcacheBust : CACHE_BUST,\r\n\t\t\t\tmessages : messages,\r\n\t\t\t\tisGalvetix : ");
  out.print(UserManager.isGalvetix(PbxAdminBase.OCD));
  out.write(",\r\n\t\t\t\tWST : ");
  out.print(PbxAdminBase.WST==null?"null":"\""+HtmlUtil.escapeDq(PbxAdminBase.WST)+"\"");
  out.write("\r\n\t\t\t};\r\n\t\t\t");
  out.write("\r\n");
  out.write("\r\n");
  out.write("\r\n");

	// Picks the PBX bean for the variables block: the request bean itself when it is a PbxBean, or
	// the static SipAdminBase.pbxBean when the request bean is a SIP admin bean and the static
	// bPbx flag is set. In every other case pbxBean stays null, the whole licence and message
	// block below is skipped, and those keys are absent from the script's variables map.
	com.galvetix.web.Bean tmpBean = Bean.getBean(request, response);
	PbxBean pbxBean = null;
	if( tmpBean instanceof PbxBean ){
		pbxBean = (PbxBean)tmpBean;
	}
	else if( tmpBean instanceof SipAdminBase ){
		SipAdminBase sabean = (SipAdminBase)tmpBean;
		if( SipAdminBase.bPbx ){
			pbxBean = SipAdminBase.pbxBean;
		}
	}

	if( pbxBean != null ){
	
  out.write("\r\n\r\n");

			// Both values are resolved against tmpBean, the request bean, so they follow the
			// current session even when pbxBean is the shared static instance.
			String processTenant = pbxBean.getPbxProcessTenant(tmpBean);
			String sessionUser = pbxBean.getSessionUser(tmpBean);
		
  out.write("\r\nvariables[\"isMultiTenant\"] = ");
  out.print(pbxBean.isMT());
  out.write(";\r\nvariables[\"isTenantAdmin\"] = ");
  out.print(pbxBean.isTenantAdmin(tmpBean));
  out.write(";\r\nvariables[\"isTenant\"] = ");
  out.print(pbxBean.isTenant(tmpBean));
  out.write(";\r\nvariables[\"isPbxSA\"] = ");
  out.print(pbxBean.isSA(tmpBean));
  out.write(";\r\nvariables[\"processTenant\"] = ");
  out.print(processTenant==null?"null":"\""+HtmlUtil.escapeDq(processTenant)+"\"");
  out.write(";\r\nvariables[\"sessionUser\"] = ");
  out.print(sessionUser==null?"null":"\""+HtmlUtil.escapeDq(sessionUser)+"\"");
  out.write(";\r\n\r\n");
  out.write("\r\n\r\n");
  out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOADING\"] = \"");
  // Each localised message is escaped and placed inside a double-quoted JavaScript string under
  // its full message key in the messages map.
  out.print(HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.LOADING", tmpBean)));
  out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.SELECT\"] = \"");
  out.print(HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.SELECT", tmpBean)));
  out.write("\";\r\n");
  out.write("\r\n\r\n");

			// Licence and edition values are read once into locals and written below as entries of
			// the variables map; numbers and booleans are printed bare, strings through the
			// null-or-string pattern.
			String UserManager_PID = pbxBean.getUserManagerPID(); 
			boolean UserManager_isEvalVersion = pbxBean.isUserManagerEvalVersion();
			boolean UserManager_isTempLicense = pbxBean.isUserManagerTempLicense();
			boolean UserManager_isUnbound = pbxBean.isUserManagerUnbound();
			String  UserManager_getMaxConcurrentUsers = pbxBean.getUserManagerMaxConcurrentUsers();
			int UserManager_getMaxUsers = pbxBean.getUserManagerMaxUsers();
			int UserManager_getG729Limit = pbxBean.getUserManagerG729Limit();
			int UserManager_getMaxPbxAgents = pbxBean.getUserManagerMaxPbxAgents();
			boolean UserManager_isSaxa = pbxBean.isUserManagerSaxa();
			boolean UserManager_isEnabledMultiline = pbxBean.isUserManagerEnabledMultiline();
			boolean UserManager_isPALEnabled = pbxBean.isUserManagerPALEnabled();
			boolean UserManager_hasExpireDate = pbxBean.hasUserManagerExpireDate();
			long UserManager_getDaysLeft = pbxBean.getUserManagerDaysLeft();
			String PbxAdminBase_PN = pbxBean.getPbxAdminBasePN(); 
			String PbxAdminBase_VER = pbxBean.getPbxAdminBaseVER(); 
			boolean UserManager_ARS_TYPE_B = pbxBean.getUserManagerARS_TYPE_B();
			boolean UserManager_ARS_TYPE_C = pbxBean.getUserManagerARS_TYPE_C();
			boolean UserManager_ARS_TYPE_D = pbxBean.getUserManagerARS_TYPE_D();
			boolean UserManager_JSCRIPT = pbxBean.isUserManagerJSCRIPT();
			String PbxAdminBase_CRT = pbxBean.getPbxAdminBaseCRT(); 
			String UserManager_getModelName = pbxBean.getUserManagerModelName();
			
			// Both visibility flags are decided per request bean and passed on to the script
			// unchanged.
			boolean _showCopyRight = pbxBean.showCopyRight(tmpBean);
			boolean _showWiki = pbxBean.showWiki(tmpBean);
			
			String PbxAdminBase_WST = pbxBean.getPbxAdminBaseWST(); 
			boolean UserManager_WEBRTC = pbxBean.getUserManagerWEBRTC();
		    
			// A skin stored in the session under this key, when present, supplies the logo path in
			// place of the user config property.
			SkinInfo skinbean = (SkinInfo)tmpBean.getSessionValue("^^^SKIN");
			
			String logo_path = null;
			// The logo is set only on Galvetix builds, and only for non-SA users or when the option
			// code contains "H1". A session skin takes precedence over the user config property.
			if( pbxBean.isGalvetix(tmpBean) ){
				if( pbxBean.isSA(tmpBean) == false 
					|| pbxBean.getOptionCode().indexOf( "H1" ) >= 0 ){
					
					logo_path = (skinbean==null)
							   ? pbxBean.getCurrentUserConfigProp().getProperty( "logo.path" )
							   : skinbean.logo_path;
				}
			}
		
  out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS\"] = \"");
  out.print(HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS", tmpBean)));
  out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE\"] = \"");
  out.print(HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE", tmpBean)));
  out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI\"] = \"");
  out.print(HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI", tmpBean)));
  out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX\"] = \"");
  out.print(HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX", tmpBean)));
  out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX\"] = \"");
  out.print(HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX", tmpBean)));
  out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOGOUT\"] = \"");
  out.print(HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.LOGOUT", tmpBean)));
  out.write("\";\r\n\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.CLOSE\"] = \"");
  out.print(HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.CLOSE", tmpBean)));
  out.write("\";\t\t\t\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.BUY\"] = \"");
  out.print(HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.BUY", tmpBean)));
  // Map keys keep accessor-style names such as "UserManager.getMaxUsers()", so a script that reads
  // them must use these exact strings.
  out.write("\";\t\t\t\r\nvariables[\"PbxAdminBase.PN\"] = ");
  out.print(PbxAdminBase_PN==null?"null":"\""+HtmlUtil.escapeDq(PbxAdminBase_PN)+"\"");
  out.write(";\r\nvariables[\"UserManager.getPID()\"] = ");
  out.print(UserManager_PID==null?"null":"\""+HtmlUtil.escapeDq(UserManager_PID)+"\"");
  out.write(";\r\nvariables[\"UserManager.isEvalVersion()\"] = ");
  out.print(UserManager_isEvalVersion);
  out.write(";\r\nvariables[\"PbxAdminBase.VER\"] = ");
  out.print(PbxAdminBase_VER==null?"null":"\""+HtmlUtil.escapeDq(PbxAdminBase_VER)+"\"");
  out.write(";\r\nvariables[\"UserManager.isTempLicense()\"] = ");
  out.print(UserManager_isTempLicense);
  out.write(";\r\nvariables[\"UserManager.isUnbound()\"] = ");
  out.print(UserManager_isUnbound);
  out.write(";\r\nvariables[\"UserManager.getMaxConcurrentUsers()\"] = ");
  out.print(UserManager_getMaxConcurrentUsers==null?"null":"\""+HtmlUtil.escapeDq(UserManager_getMaxConcurrentUsers)+"\"");
  out.write(";\r\nvariables[\"UserManager.getMaxUsers()\"] = ");
  out.print(UserManager_getMaxUsers);
  out.write(";\r\nvariables[\"UserManager.getG729Limit()\"] = ");
  out.print(UserManager_getG729Limit);
  out.write(";\r\nvariables[\"UserManager.getMaxPbxAgents()\"] = ");
  out.print(UserManager_getMaxPbxAgents);
  out.write(";\r\nvariables[\"UserManager.isSaxa()\"] = ");
  out.print(UserManager_isSaxa);
  out.write(";\r\nvariables[\"UserManager.isEnabledMultiline()\"] = ");
  out.print(UserManager_isEnabledMultiline);
  out.write(";\r\nvariables[\"UserManager.ARS_TYPE_B\"] = ");
  out.print(UserManager_ARS_TYPE_B);
  out.write(";\r\nvariables[\"UserManager.ARS_TYPE_C\"] = ");
  out.print(UserManager_ARS_TYPE_C);
  out.write(";\r\nvariables[\"UserManager.ARS_TYPE_D\"] = ");
  out.print(UserManager_ARS_TYPE_D);
  out.write(";\r\nvariables[\"UserManager.isPALEnabled()\"] = ");
  out.print(UserManager_isPALEnabled);
  out.write(";\r\nvariables[\"UserManager.JSCRIPT\"] = ");
  out.print(UserManager_JSCRIPT);
  out.write(";\r\nvariables[\"UserManager.hasExpireDate()\"] = ");
  out.print(UserManager_hasExpireDate);
  out.write(";\r\nvariables[\"UserManager.getDaysLeft()\"] = ");
  out.print(UserManager_getDaysLeft);
  out.write(";\r\nvariables[\"UserManager.WEBRTC\"] = ");
  out.print(UserManager_WEBRTC);
  out.write(";\r\nvariables[\"SipAdminBase.isPnEnabled()\"] = ");
  out.print(SipAdminBase.isPnEnabled());
  out.write(";\r\nvariables[\"SipAdminBase.isOfEnabled()\"] = ");
  out.print(SipAdminBase.isOfEnabled());
  out.write(";\r\nvariables[\"SipAdminBase.isSecurityEdition()\"] = ");
  out.print(SipAdminBase.isSecurityEdition());
  out.write(";\r\nvariables[\"SipAdminBase.isAdvanced()\"] = ");
  out.print(SipAdminBase.isAdvanced());
  out.write(";\r\nvariables[\"PbxAdminBase.CRT\"] = ");
  out.print(PbxAdminBase_CRT==null?"null":"\""+HtmlUtil.escapeDq(PbxAdminBase_CRT)+"\"");
  out.write(";\r\nvariables[\"PbxAdminBase.getUserManagerModelName()\"] = ");
  out.print(UserManager_getModelName==null?"null":"\""+HtmlUtil.escapeDq(UserManager_getModelName)+"\"");
  out.write(";\r\nvariables[\"showCopyRight()\"] = ");
  out.print(_showCopyRight);
  out.write(";\r\nvariables[\"showWiki()\"] = ");
  out.print(_showWiki);
  out.write(";\r\nvariables[\"PbxAdminBase.WST\"] = ");
  out.print(PbxAdminBase_WST==null?"null":"\""+HtmlUtil.escapeDq(PbxAdminBase_WST)+"\"");
  out.write(";\r\nvariables[\"logopath\"] =  ");
  out.print(logo_path==null?"null":"\""+HtmlUtil.escapeDq(logo_path)+"\"");
  // show_statusbar is always written as false here.
  out.write(";\r\nvariables[\"show_statusbar\"] = false;// variables[\"isPbxSA\"] || variables[\"isTenantAdmin\"];\r\n");
  out.write("\r\n");

	}
	
  out.write("\r\n\r\n\t\t\t");
  // Process tenant and user are added only when non-null, so on the script side the fields are
  // absent (undefined) rather than null when no tenant or user is being processed.
  String _prtenant = bean.getProcessTenant();
  if ( _prtenant != null ) {
  out.write("\r\n\t\t\tvariables._prtenant = \"");
  out.print(HtmlUtil.escapeDq(_prtenant));
  out.write("\";\r\n\t\t\t");
  }
  out.write("\r\n\t\t\t");
  String _pruser = bean.getProcessUser();
  if ( _pruser != null ) {
  out.write("\r\n\t\t\tvariables._pruser = \"");
  out.print(HtmlUtil.escapeDq(_pruser));
  out.write("\";\r\n\t\t\t");
  }
  // The script builds the content page from the variables map, then calls each function registered
  // through addOnBeforeDisplay with the Deferred class. Each truthy return is kept as a deferred;
  // with none the body is shown at once, otherwise a countdown from the number of deferreds
  // reaches zero in the last then callback and shows the body. Two callbacks returning deferreds
  // give remain = 2, and the body appears after both resolve, in either order.
  out.write("\r\n\t\t\t\r\n\t\t\t_CONTENT_PAGE = new PbxContentPage(variables);\r\n\r\n\t\t\tvar funclen = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.length;\r\n\t\t\tvar deferreds = [];\r\n\t\t\tfor( var i = 0; i ");
  out.write("< funclen; i++ ){\r\n\t\t\t\tvar deferred = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS[i](DojoDeferred);\r\n\t\t\t\tif( deferred ){\r\n\t\t\t\t\tdeferreds.push( deferred );\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\tvar deferredCount = deferreds.length;\r\n\r\n\t\t\tif( deferredCount == 0 ){\r\n\t\t\t\t_showDocumentBody();\r\n\t\t\t}\r\n\t\t\telse{\r\n\t\t\t\tvar remain = deferredCount;\r\n\t\t\t\tfor( var i = 0; i ");
  // PARSE_ON_LOAD is true, so once the DOM is ready the Dojo parser builds the declarative widgets
  // first and _onReadyTop runs in always, after parsing whether it succeeded or not; widgets such
  // as st_invoker that goLock uses exist only after this parse.
  out.write("< deferredCount; i++ ){\r\n\t\t\t\t\tdeferreds[i].then(\r\n\t\t\t\t\t\tfunction( _ ){\r\n\t\t\t\t\t\t\tremain--;\r\n\t\t\t\t\t\t\tif( remain === 0 ){\r\n\t\t\t\t\t\t\t\t_showDocumentBody();\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t}\r\n\r\n\r\n\t\t}\r\n\r\n\r\n\t\tfunction _showDocumentBody(){\r\n\t\t\trequire( [\"dojo/ready\"],\r\n\t\t\t\tfunction( Ready ){\r\n\t\t\t\t\tReady(\r\n\t\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\t\t_CONTENT_PAGE.onShowDocumentBody();\r\n\t\t\t\t\t\t\tdocument.body.style.display =\"block\";\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t}\r\n\r\n\r\n\t\tPARSE_ON_LOAD =true;\r\n\t\tDOJO_COOKIE = null;\r\n        require( [\"dojo/Deferred\",\"dojo/cookie\", \"dojo/parser\",\"dojo/ready\", \"PbxAdmin/PbxContentPage\", \"dojo/domReady!\",\"dijit/form/Form\", \"dijit/form/TextBox\", \"dijit/form/CheckBox\",\"dijit/form/Select\",\"dijit/form/MultiSelect\", \"dijit/form/SimpleTextarea\",\"dijit/form/RadioButton\"],\r\n\t\t\tfunction( DojoDeferred, DojoCookie, Parser, Ready,  PbxContentPage, domReady ){\r\n\t\t\t\tDOJO_COOKIE = DojoCookie;\r\n\r\n\t\t\t\tReady(\r\n\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\tif( PARSE_ON_LOAD === true ){\r\n\t\t\t\t\t\t\tParser.parse().always( function(){ _onReadyTop(PbxContentPage, DojoDeferred); } );\r\n");
  // go, go_u and the other wrappers forward to _CONTENT_PAGE, which is set only inside
  // _onReadyTop, so they work only after it has run. For bean pbxadmin.web.PbxPhones and user 101,
  // go_u opens "bean=pbxadmin.web.PbxPhones&etype=user&user=101" in the same window. trim removes
  // only leading and trailing space characters, not tabs or newlines.
  out.write("\t\t\t\t\t\t}\r\n\t\t\t\t\t\telse{\r\n\t\t\t\t\t\t\t_onReadyTop(PbxContentPage, DojoDeferred );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t\t\t);\r\n\r\n\r\n\r\n\t\t\t}\r\n        );\r\n\t\t\r\n\t\t\r\n\r\n        function go( s, openTarget  ){\r\n\t\t\t\t_CONTENT_PAGE.go( s, openTarget );\r\n        }\r\n\t\t\r\n        function go_u( s, user ){\r\n\t\t\tvar url = \"bean=\" + s  + \"&etype=user&user=\" + user;\r\n\t\t\t_CONTENT_PAGE.go( url, \"_self\");\r\n        }\r\n\r\n\t\tfunction submitForm(f){\r\n\t\t\t_CONTENT_PAGE.submitForm(f);\r\n\t\t}\r\n\t\t\r\n\t\tfunction windowOpen( url, name, features ){\r\n\t\t\t_CONTENT_PAGE.windowOpen( url, name, features );\r\n\t\t}\r\n\r\n\t\tfunction toGateUrl( queryOrGateUrl ){\r\n\t\t\treturn _CONTENT_PAGE.toGateUrl( queryOrGateUrl );\r\n\t\t}\r\n\r\n\t\tfunction addCommonParamsToString( s ){\r\n\t\t\treturn _CONTENT_PAGE.addCommonParamsToString( s );\r\n\t\t}\r\n\t\t\r\n\t\tfunction setCommonParamsToMap( oMap ){\r\n\t\t\t_CONTENT_PAGE.setCommonParamsToMap( oMap );\r\n\t\t}\r\n\r\n\r\n\tfunction trim(s) {\r\n\t\t\twhile (s.substring(0,1) == ' ') {\r\n\t\t\t\ts = s.substring(1,s.length);\r\n\t\t\t}\r\n\t\t\twhile (s.substring(s.length-1,s.length) == ' ') {\r\n\t\t\t\ts = s.substring(0,s.length-1);\r\n");
  // Each setter stores the last opened bean in a cookie named by a role prefix (admin, tenant,
  // user or extension) plus _cookie_suffix, kept for 90 days; DOJO_COOKIE is assigned in a require
  // callback, so the setters work only once that callback has run.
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

  // Bean cast again for the menu script; topmenu is compared with a fixed id for each side-menu
  // item to mark the selected one, so "pbx_prompt" selects the Prompts item.
  PbxAdminBase pbxbean = (PbxAdminBase)Bean.getBean(request, response);
  
  String topmenu = pbxbean.getMenu(1);
  pbxbean.getMenu(2);

  // Whether a user is set decides which form of the user category is written further down.
  String t_user = pbxbean.getUser();
  String t_tenant = pbxbean.getProcessTenant();
  
  out.write("\r\n");
  out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
  // The web phone action warns when the browser has none of the RTCPeerConnection constructors,
  // but still asks the server through the gate endpoint whether this user may use the web phone. A
  // plain "true" reply opens the phone popup; any other reply, or a failed request, sends the user
  // to the web phone settings page. The user is written via String.valueOf, so a null user becomes
  // the text null.
  out.write("<!--    \r\n\r\n\tfunction webphone(){\r\n\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n\t        // WebRTC enabled\r\n\t    }else{\r\n\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n\t    }\t\r\n\t\trequire(\r\n\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\t\tfunction( Registry, XHR ){\r\n\t\t\t\t\tvar query = \"bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=");
  out.print(HtmlUtil.escapeDq(String.valueOf(t_user)));
  out.write("\";\r\n\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n\t\t\t\t\t).then(\r\n\t\t\t\t\t\tfunction( ret ){\r\n\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n\t\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', \"");
  out.print(HtmlUtil.escapeDq(String.valueOf(t_user)));
  out.write("\" );\t\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t,\r\n\t\t\t\t\t\tfunction(err){\r\n\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', \"");
  out.print(HtmlUtil.escapeDq(String.valueOf(t_user)));
  // addSidemenuCategoryItem appends one item object to the given array; when menuId is omitted or
  // falsy the link doubles as the menu id.
  out.write("\" );\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t);\r\n\t}\r\n\r\n\r\n\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n\t\tif( !menuId ){\r\n\t\t\tmenuId = link;\r\n\t\t}\r\n\t\tvar item ={\r\n\t\t\tmenu_id : menuId,\r\n\t\t\tcontent : content,\r\n\t\t\tlink : link,\r\n\t\t\tselected : selected\r\n\t\t};\r\n\t\tar.push( item );\r\n\t}\r\n\t\r\n\t\t\r\n\t");
  Properties props = PbxAdminBase.getPbxProperties();
  
  
  // With a user in context the user category gets its items; without one, an empty user category
  // is still pushed when tenancy is off or a tenant is being processed, and in any other case no
  // user category is written.
  if (t_user != null) {//t_user
  out.write("\r\n\t\t var itemsUser = [];\r\n\t\t");
   if (pbxbean.hasUserMenu()) {
      // Builds the query suffix every user item appends, with user and tenant URL-encoded and the
      // tenant part left out when there is none. For user 101 and tenant t1 it is
      // "&user=101&_prtenant=t1"; with no tenant it is "&user=101".
      String _t_user = NetUtil.encodeURLParam(t_user, "UTF-8");
      String _t_tenant = t_tenant == null ? "" : "&_prtenant=" + NetUtil.encodeURLParam(t_tenant, "UTF-8");
      String t_tenantUserQuery = "&user=" + _t_user + _t_tenant;
      
  
  out.write("\r\n\t\t\t\tvar t_tenantUserQuery = \"");
  out.print(HtmlUtil.escapeDq(t_tenantUserQuery));
  out.write("\";\r\n\t\t\t\t");
 // Visibility rule for each user item: administrators always see it, others only while its
 // usermenu property is "0", which is also the default when the property is absent. Setting
 // usermenu.user to 1 therefore hides this item from non-admin users only.
 if (pbxbean.bAdmin || "0".equals(props.getProperty("usermenu.user", "0"))) { 
  out.write("\r\n\t\t      \t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
  out.print(HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_USER")));
  out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
  out.print("pbx_user_info".equals(topmenu));
  out.write(");\r\n\t\t\t\t");
 } 
  out.write("\r\n\t\t\t\t");
 if (pbxbean.bAdmin || "0".equals(props.getProperty("usermenu.phones", "0"))) { 
  out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
  out.print(HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxPhones.TITLE")));
  out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
  out.print("pbx_user_phone".equals(topmenu));
  out.write(");\r\n\t\t\t\t");
 } 
  out.write("\r\n\t\t\t\t");
 if (pbxbean.bAdmin || "0".equals(props.getProperty("usermenu.inbound", "0"))) { 
  out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
  out.print(HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND")));
  out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
  out.print("pbx_user_inbound".equals(topmenu));
  out.write(");\r\n\t\t\t\t");
 } 
  out.write("\r\n\t\t\t\t");
 if (pbxbean.bAdmin || "0".equals(props.getProperty("usermenu.voicemail", "0"))) { 
  out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
  out.print(HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxMessages.TITLE")));
  out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
  out.print("pbx_user_voicemail".equals(topmenu));
  out.write(");\r\n\t\t\t\t");
 } 
  out.write("\r\n\t\t\t\t");
// Inside this non-admin block the bAdmin part of the inner test is always false, so the
// usermenu.callstatus property alone decides.
if (pbxbean.bAdmin==false) {
  out.write("\r\n\t\t\t\t\t");
 if (pbxbean.bAdmin || "0".equals(props.getProperty("usermenu.callstatus", "0"))) { 
  out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
  out.print(HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")));
  out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
  out.print("pbx_user_callstatus".equals(topmenu));
  out.write(");\r\n\t\t\t\t\t");
 } 
  out.write("\r\n\t\t\t\t");
}
  out.write("\r\n\t\t\t\t");
 if (pbxbean.bAdmin || "0".equals(props.getProperty("usermenu.logs", "0"))) { 
  out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
  out.print(HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")));
  out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
  out.print("pbx_user_log".equals(topmenu));
  out.write(");\r\n\t\t\t\t");
 } 
  out.write("\r\n\t\t\t\t");
 if (pbxbean.bAdmin==false) { 
  out.write("\r\n\t\t\t\t\t");
 // Because && binds tighter than ||, this reads bAdmin || (usermenu.notes is "0" && menu.notes is
 // "0"); in this non-admin block both properties must be "0" or absent for the Notes item to
 // appear.
 if (pbxbean.bAdmin || "0".equals(props.getProperty("usermenu.notes", "0")) && "0".equals(props.getProperty("menu.notes", "0"))) { 
  out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
  out.print(HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")));
  out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
  out.print("pbx_note".equals(topmenu));
  out.write(" );\r\n\t\t\t\t\t");
 } 
  out.write("\r\n\t\t\t\t");
 } 
  out.write("\r\n\t\t\t\t");
 // The account item comes last, after logs and notes, since items appear in the order they are
 // pushed.
 if (pbxbean.bAdmin || "0".equals(props.getProperty("usermenu.account", "0"))) { 
  out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
  out.print(HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")));
  out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
  out.print("pbx_user_account".equals(topmenu));
  out.write(" );\t\t\t\t\r\n\t\t\t\t");
 } 
  out.write("\r\n\t\t\t\t");
 // The web phone item needs the menu's user to equal the session user, a user manager with the
 // tnt_webphone flag, and WSS enabled on the SIP side; the script then adds it only when the page
 // was loaded over https.
 if (_t_user.equals(pbxbean.getSessionUser())) {
      UserManager um = pbxbean.getSessionUserManager();
      if( um != null 
          && um.tnt_webphone
          && SipAdminBase.isWssEnabled() )
      {
  
  out.write("\r\n\t\t\t\t\tif( location.protocol == \"https:\" ){\r\n\t\t\t\t\t\taddSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n\t\t\t\t\t}\t\r\n\t\t\t\t");
 } 
}
  out.write("\r\n\t\t\t\t");
 }//hasUserMenu 
  else { 
  out.write("\r\n\t\t\t\t");
  if (pbxbean.bAdmin || "0".equals(props.getProperty("usermenu.account", "0"))) {
  out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
  out.print(HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")));
  out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
  out.print("pbx_user_account".equals(topmenu));
  out.write(");\r\n\t\t\t\t");
 } 
  out.write("\r\n\t\t\t");
 }//not hasUserMenu
  // These pushes run while the script is parsed, before _onReadyTop builds the content page, so
  // the categories array handed over in the variables map already holds every category by then.
  out.write("\r\n\t\t\tvar userCategory_PbxTop = {};\r\n\t\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\t\tuserCategory_PbxTop.title = \"");
  out.print(HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxFrame.USER")));
  out.write("\";\r\n\t\t\tuserCategory_PbxTop.items = itemsUser;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");

	}
	else if (!UserManager.TNT || pbxbean.isTenant()) { 
  out.write(" \r\n\t\tvar userCategory_PbxTop = {};\r\n\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\tuserCategory_PbxTop.title = \"");
  out.print(HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxFrame.USER")));
  out.write("\";\r\n\t\tuserCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
}//t_user
  out.write("\r\n\t\r\n\t\r\n\t\r\n\t\r\n\t");
  out.write("\r\n\r\n\t\r\n\t");
 // Tenant category for an administrator working inside a tenant in multi-tenant mode; every item
 // link carries "&_prtenant=" plus the URL-encoded tenant, so each target page opens for that
 // tenant.
 if (pbxbean.bAdmin && pbxbean.isTenant() && UserManager.TNT) {
      String _t_tenant = NetUtil.encodeURLParam(t_tenant, "UTF-8");
      String t_tenantQuery = "&_prtenant=" + _t_tenant;
  
  out.write("\r\n\t\t\tvar t_tenantQuery = \"");
  out.print(HtmlUtil.escapeDq(t_tenantQuery));
  out.write("\";\r\n\t\t\tvar itemsTenant = [];\r\n     \t\taddSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
  out.print(HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE")));
  out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", ");
  out.print("pbx_extension".equals(topmenu));
  out.write(");\r\n\t\t\t");
 // DID and Notes follow the SA-or-property-"0" rule with default "0", while the Options item below
 // is shown to SA only.
 if (pbxbean.isSA() || "0".equals(props.getProperty("menu.did", "0"))) { 
  out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
  out.print(HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE")));
  out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", ");
  out.print("pbx_did".equals(topmenu));
  out.write(");\r\n\t\t\t");
 } 
  out.write("\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
  out.print(HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE")));
  out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", ");
  out.print("pbx_prompt".equals(topmenu));
  out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
  out.print(HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")));
  out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", ");
  out.print("pbx_admin_callstatus".equals(topmenu));
  out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
  out.print(HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")));
  out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", ");
  out.print("pbx_admin_log".equals(topmenu));
  out.write(");\r\n\t\t\t");
 if (pbxbean.isSA() || "0".equals(props.getProperty("menu.notes", "0"))) { 
  out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
  out.print(HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")));
  out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", ");
  out.print("pbx_note".equals(topmenu));
  out.write(");\r\n\t\t\t");
 } 
  out.write("\r\n\t\t\t");
 if ( pbxbean.isSA() ) { 
  out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
  out.print(HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE")));
  out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", ");
  out.print("pbx_tenant_options".equals(topmenu));
  out.write(");\r\n\t\t\t");
 } 
  out.write("\r\n\t\t\t\r\n\t\t\tvar tenantCategory_PbxTop = {};\r\n\t\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\t\ttenantCategory_PbxTop.title = \"");
  out.print(HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")));
  out.write("\";\r\n\t\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\t\ttenantCategory_PbxTop.items = itemsTenant;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t");
 
    }//bAdmin && isTenant && UserManager.TNT 
    else if ( UserManager.TNT && pbxbean.bAdmin) { 
  
  out.write("\r\n\t\tvar tenantCategory_PbxTop = {};\r\n\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\ttenantCategory_PbxTop.title = \"");
  out.print(HtmlUtil.escapeDq(pbxbean.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")));
  out.write("\";\r\n\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\ttenantCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t");
 }
 
  out.write("\r\n\t\r\n\t");
  out.write("\r\n\t\r\n\t\r\n\t");

		// Single-tenant administrator: menu values are handed over as request attributes, which
		// the PBX menu block right below reads back, and the menu type "sa_single" chooses the
		// single-PBX item set.
		if ( pbxbean.bAdmin && UserManager.TNT == false ) {
  out.write("\r\n\t\t\t");
      request.setAttribute("_jsp_topmenu",topmenu);
      request.setAttribute("_jsp_t_user",t_user);
      request.setAttribute("_jsp_t_tenant",t_tenant);
      request.setAttribute("_jsp_pbx_bean",pbxbean);
      request.setAttribute("_jsp_pbx_menu","sa_single");
    

  out.write("\t\t\r\n\t\t");
  out.write("\r\n");
  out.write("\r\n");
  out.write("\r\n");
  out.write("\r\n");
  out.write("\r\n");
	// Reads back the attributes set just above; a missing tenant is normalised to the empty string
	// so the length checks work, while a missing bean attribute would make getPbxProp throw.
	String pbxmenu = (String)request.getAttribute("_jsp_pbx_menu");
Bean target_bean = Bean.getBean(request, response);
String _topmenu = (String)request.getAttribute("_jsp_topmenu");
String _t_tenant = (String)request.getAttribute("_jsp_t_tenant");
if (_t_tenant == null) _t_tenant = "";
PbxBean _pbxbean = (PbxBean)request.getAttribute("_jsp_pbx_bean");
Properties pbxProp = _pbxbean.getPbxProp();

  out.write("\r\n\r\n        ");
  // sa_single lists extensions, prompts, routes, DIDs, call status, admin log, notes, IVR and
  // options for one PBX; sa_mt lists tenants and system-wide prompts and notes for the
  // multi-tenant SA.
  if ("sa_single".equals(pbxmenu)) {//SINGLE
  out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", target_bean)));
  out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
  out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", target_bean)));
  out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
  out.print("pbx_extension".equals(_topmenu));
  out.write(" );\r\n\t\t\t\t");
 // Defaults differ per property: menu.prompt, menu.ars and menu.ivr default to "1", so non-SA
 // users see those items only when the property is set to "0"; menu.did and menu.notes default to
 // "0", so they are shown unless set to another value.
 if ( _pbxbean.isSA(target_bean) || "0".equals(pbxProp.getProperty("menu.prompt", "1")) ) { 
  out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
  out.print("pbx_prompt".equals(_topmenu));
  out.write(" );\r\n\t\t\t\t");
 } 
  out.write("\r\n\t\t\t\t");
 if ( _pbxbean.isSA(target_bean) || "0".equals(pbxProp.getProperty("menu.ars", "1")) ) { 
  out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
  out.print("pbx_ars".equals(_topmenu));
  out.write(" );\r\n\t\t\t\t");
 } 
  out.write("\r\n\t\t\t\t");
 if ( _pbxbean.isSA(target_bean) || "0".equals(pbxProp.getProperty("menu.did", "0")) ) { 
  out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
  out.print("pbx_did".equals(_topmenu));
  out.write(" );\r\n\t\t\t\t");
 } 
  out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
  out.print("pbx_admin_callstatus".equals(_topmenu));
  out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
  out.print("pbx_admin_log".equals(_topmenu));
  out.write(" );\r\n\t\t\t\t");
 if ( _pbxbean.isSA(target_bean) || "0".equals(pbxProp.getProperty("menu.notes", "0")) ) { 
  out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
  out.print("pbx_note".equals(_topmenu));
  out.write(" );\r\n\t\t\t\t");
 } 
  out.write("\r\n\t\t\t\t");
 // The IVR designer item needs IVR enabled at all, and then also the SA-or-property rule.
 if(_pbxbean.enabledIVR()){ 
  out.write("\t\t\t\r\n\t\t\t\t\t");
 if ( _pbxbean.isSA(target_bean) || "0".equals(pbxProp.getProperty("menu.ivr", "1")) ) { 
  out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
  out.print("pbx_ivr".equals(_topmenu));
  out.write(" );\r\n\t\t\t\t\t");
 } 
  out.write("\t\t\t\r\n\t\t\t\t");
 } 
  out.write("\t\t\t\r\n\t\t\t\t");
 // Options is the one item restricted to SA with no property override.
 if ( _pbxbean.isSA(target_bean) ) { 
  out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
  out.print("pbx_options".equals(_topmenu));
  out.write(" );\r\n\t\t\t\t");
 } 
 }//if sa single
 else if ("sa_mt".equals(pbxmenu)) {
  out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", target_bean)));
  out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
  out.print("pbx_tenants".equals(_topmenu));
  out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
  // The system prompt item is marked selected only when no tenant is being processed, which the
  // empty-string default for _t_tenant makes safe to test.
  out.print("pbx_prompt".equals(_topmenu) && _t_tenant.length() == 0);
  out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
  out.print("pbx_ars".equals(_topmenu));
  out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
  out.print("pbx_note".equals(_topmenu) && _t_tenant.length() == 0);
  out.write(");\r\n\t\t\t");
 if(_pbxbean.enabledIVR()){ 
  out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
  out.print("pbx_ivr".equals(_topmenu));
  out.write(");\r\n\t\t\t");
 } 
  // In the multi-tenant SA list every item is shown without property checks, IVR only needing IVR
  // to be enabled.
  out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
  out.print("pbx_options".equals(_topmenu));
  out.write(");\r\n\t");
 }//if sa mt
  out.write("\r\n\r\n");
  out.write("\r\n\t");
 }//if bAdmin single
  out.write("\r\n");
// SA in multi-tenant mode: the same hand-over through request attributes, with menu type "sa_mt",
// which the block below uses to write the tenant list and the system-wide items.
if (pbxbean.isSA() && UserManager.TNT) { 
  out.write("\r\n\t\t\t");
  request.setAttribute("_jsp_topmenu",topmenu);
  request.setAttribute("_jsp_t_user",t_user);
  request.setAttribute("_jsp_t_tenant",t_tenant);
  request.setAttribute("_jsp_pbx_bean",pbxbean);
  request.setAttribute("_jsp_pbx_menu","sa_mt");

  out.write("\t\t\r\n\t\t");
  out.write("\r\n");
  out.write("\r\n");
  out.write("\r\n");
  out.write("\r\n");
  out.write("\r\n");
	// Same read-back as the single-tenant block; these variables live in this if block only, so
	// reusing the names does not clash.
	String pbxmenu = (String)request.getAttribute("_jsp_pbx_menu");
Bean target_bean = Bean.getBean(request, response);
String _topmenu = (String)request.getAttribute("_jsp_topmenu");
String _t_tenant = (String)request.getAttribute("_jsp_t_tenant");
if (_t_tenant == null) _t_tenant = "";
PbxBean _pbxbean = (PbxBean)request.getAttribute("_jsp_pbx_bean");
Properties pbxProp = _pbxbean.getPbxProp();

  out.write("\r\n\r\n        ");
  if ("sa_single".equals(pbxmenu)) {//SINGLE
  out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", target_bean)));
  out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
  out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", target_bean)));
  out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
  out.print("pbx_extension".equals(_topmenu));
  out.write(" );\r\n\t\t\t\t");
 // Same property defaults as the single-tenant copy: "1" for prompts, routes and IVR, "0" for DIDs
 // and notes.
 if ( _pbxbean.isSA(target_bean) || "0".equals(pbxProp.getProperty("menu.prompt", "1")) ) { 
  out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
  out.print("pbx_prompt".equals(_topmenu));
  out.write(" );\r\n\t\t\t\t");
 } 
  out.write("\r\n\t\t\t\t");
 if ( _pbxbean.isSA(target_bean) || "0".equals(pbxProp.getProperty("menu.ars", "1")) ) { 
  out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
  out.print("pbx_ars".equals(_topmenu));
  out.write(" );\r\n\t\t\t\t");
 } 
  out.write("\r\n\t\t\t\t");
 if ( _pbxbean.isSA(target_bean) || "0".equals(pbxProp.getProperty("menu.did", "0")) ) { 
  out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
  out.print("pbx_did".equals(_topmenu));
  out.write(" );\r\n\t\t\t\t");
 } 
  out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
  out.print("pbx_admin_callstatus".equals(_topmenu));
  out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
  out.print("pbx_admin_log".equals(_topmenu));
  out.write(" );\r\n\t\t\t\t");
 if ( _pbxbean.isSA(target_bean) || "0".equals(pbxProp.getProperty("menu.notes", "0")) ) { 
  out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
  out.print("pbx_note".equals(_topmenu));
  out.write(" );\r\n\t\t\t\t");
 } 
  out.write("\r\n\t\t\t\t");
 if(_pbxbean.enabledIVR()){ 
  out.write("\t\t\t\r\n\t\t\t\t\t");
 if ( _pbxbean.isSA(target_bean) || "0".equals(pbxProp.getProperty("menu.ivr", "1")) ) { 
  out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
  out.print("pbx_ivr".equals(_topmenu));
  out.write(" );\r\n\t\t\t\t\t");
 } 
  out.write("\t\t\t\r\n\t\t\t\t");
 } 
  out.write("\t\t\t\r\n\t\t\t\t");
 if ( _pbxbean.isSA(target_bean) ) { 
  out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
  out.print("pbx_options".equals(_topmenu));
  out.write(" );\r\n\t\t\t\t");
 } 
 }//if sa single
 else if ("sa_mt".equals(pbxmenu)) {
  out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", target_bean)));
  out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
  out.print("pbx_tenants".equals(_topmenu));
  out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
  // As in the single-tenant copy, system prompts and notes are marked selected only while no
  // tenant is set.
  out.print("pbx_prompt".equals(_topmenu) && _t_tenant.length() == 0);
  out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
  out.print("pbx_ars".equals(_topmenu));
  out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
  out.print("pbx_note".equals(_topmenu) && _t_tenant.length() == 0);
  out.write(");\r\n\t\t\t");
 if(_pbxbean.enabledIVR()){ 
  out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
  out.print("pbx_ivr".equals(_topmenu));
  out.write(");\r\n\t\t\t");
 } 
  out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
  out.print(HtmlUtil.escapeDq(_pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", target_bean)));
  out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
  out.print("pbx_options".equals(_topmenu));
  out.write(");\r\n\t");
 }//if sa mt
  out.write("\r\n\r\n");
  out.write("\r\n\t");
 
}//if SA multi-tenant

  out.write("\r\n\t\r\n\t");
  out.write("\r\n\t\r\n\t");
  out.write("\r\n\r\n\t");
 // && binds tighter than ||, so the SIP menus are written for any SA, and for a non-SA only when
 // it is an admin with multi-tenancy off.
 if ( pbxbean.isSA() || pbxbean.bAdmin && UserManager.TNT==false) { 
  out.write("\r\n\t\t   ");

          // The SIP menu block below reads these back: login "sa" and pbx "true" select the
          // PBX-hosted server, system and maintenance menus, and the advanced flag decides whether
          // Aliases is added.
          request.setAttribute("_jsp_sip_menu",topmenu);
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
	String sip_menu = (String)request.getAttribute("_jsp_sip_menu");
String sip_login = (String)request.getAttribute("_jsp_sip_login");
String sip_advanced = (String)request.getAttribute("_jsp_sip_advanced");
String sip_pbx = (String)request.getAttribute("_jsp_sip_pbx");
String sip_domain = (String)request.getAttribute("_jsp_sip_domain");

Bean target_bean = Bean.getBean(request, response);

// When no PBX bean attribute was set the three feature flags stay true.
PbxBean sipPbxBean = (PbxBean)request.getAttribute("_jsp_pbx_bean");
boolean sipfeatures = true;
boolean maintfeatures = true;
boolean diagfeatures = true;

// a non-SA PBX admin sees none of the SIP server, system or maintenance menus
if (sipPbxBean != null && !sipPbxBean.isSA(target_bean)) {
   sipfeatures = false;
   maintfeatures = false;
   diagfeatures = false;
}
// Only the login type "domain" switches to the per-domain menu; any other value, including the
// "sa" set above, gives the server-wide menus.
String logType = "domain"; // Domain mode

  if (false == logType.equals(sip_login)) {
  if (sipfeatures) {
  // The SIP SERVER category is not toggleable; Registered Clients and Active Sessions are always
  // its first two items.
  out.write("\r\n\t\t\tvar itemsSipserver = [];\r\n\t\t\tvar mSipServer = {\r\n\t\t\t\tcategory_id : \"sipservermenu\",\r\n\t\t\t\ttitle : \"SIP SERVER\",\r\n\t\t\t\ttoggleable : false,\r\n\t\t\t\titems : itemsSipserver\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n\t\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
  out.print( "sip_registered".equals(sip_menu));
  out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
  out.print( "sip_sessions".equals(sip_menu));
  out.write(");\r\n\t\r\n\t\t\t");

	    // User Authentication appears only when the SIP server uses its authentication database.
	    boolean bUseAuth = SipAdminBase.isUseAuthDb();
	    if ( bUseAuth ) {
  out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
  out.print( "sip_users".equals(sip_menu));
  out.write(");\r\n\t\t\t");
 }//useAuth 
  out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
  out.print( "sip_dialplan".equals(sip_menu));
  out.write(");\r\n\t\t\t\t\t   \r\n\t\t\t");
  // Aliases are shown unless the SIP server is PBX-hosted without the advanced flag; with sip_pbx
  // "true" and sip_advanced "false" the item is left out.
  if( false == "true".equals(sip_pbx) || "true".equals(sip_advanced) ) { 
  out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
  out.print( "sip_alias".equals(sip_menu));
  out.write(");\r\n\t\t\t");
 }
  out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
  out.print( "sip_log".equals(sip_menu) );
  out.write(");\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
  out.print( "sip_pn".equals(sip_menu) );
  out.write(" );\r\n\t\t\t");
  // Domains is offered only for a stand-alone SIP server, never when it is PBX-hosted.
  if( false == "true".equals(sip_pbx) ) { 
  out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
  out.print( "sip_domain".equals(sip_menu) );
  out.write(" );\r\n\t\t\t");
 }
  out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
  out.print( "sip_conf".equals(sip_menu) );
  out.write(");\r\n\t");
 }//sipfeatures
  out.write("\r\n\t\t\r\n\t");
 //===================System Menu================================================== 
  if( "true".equals(sip_pbx) ){
 if (maintfeatures) {
  out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
  out.print( "status".equals(sip_menu) );
  out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
  out.print( "blocklist".equals(sip_menu) );
  out.write(");\r\n\t\t\t\t");
 // Provisioning appears only when provisioning is enabled, in every variant.
 if (Provisioning.isEnable()) {
  out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
  out.print( "provisioning".equals(sip_menu) );
  out.write("); \r\n\t\t\t    ");
 } //Provisioning.isEnable
  out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
  out.print("openflow".equals(sip_menu));
  out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxAutoSync\",  \"Redundancy\", itemsSystemmenu, \"pbxadmin.web.PbxAutoSync@system\",  ");
  out.print( "redundancy".equals(sip_menu) );
  out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
  out.print( "tools".equals(sip_menu));
  out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
  out.print( "diagnostics".equals(sip_menu));
  out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
  out.print( "sysadmin".equals(sip_menu));
  out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
  out.print( "email".equals(sip_menu));
  out.write(");\r\n\t\t\t\t\r\n\t\t");
 } // maintfeatures 
  out.write("\r\n\t\t");
 if (diagfeatures) { 
  // Start/Shutdown links back to this same page's bean, so choosing it reloads this page with the
  // maintenance category open.
  out.write("\t\t\t\t\t\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
  out.print( "start_shutdown".equals(sip_menu));
  out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
  out.print( "software".equals(sip_menu));
  out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
  out.print( "m_settings".equals(sip_menu));
  out.write(" ); \r\n\t\t\t");
 }//diagfeatures
  } // "true"=sip_pbx 
  else {
  out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerStatus\",  \"Status\", itemsSystemmenu, \"sipadmin.web.ServerStatus@system\",  ");
  out.print( "status".equals(sip_menu));
  out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
  // The stand-alone variant selects Block List on "sip_blocklist", while the PBX-hosted variant
  // uses "blocklist".
  out.print( "sip_blocklist".equals(sip_menu) );
  out.write(");\r\n\t\t\t\t");
 if (Provisioning.isEnable()) {
  out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
  out.print( "provisioning".equals(sip_menu) );
  out.write("); \r\n\t\t\t    ");
 } //Provisioning.isEnable
  out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
  out.print("openflow".equals(sip_menu));
  out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SipAutoSync\",  \"Redundancy\", itemsSystemmenu, \"sipadmin.web.SipAutoSync@system\",  ");
  out.print( "redundancy".equals(sip_menu) );
  out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
  out.print( "tools".equals(sip_menu));
  out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
  out.print( "diagnostics".equals(sip_menu));
  out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
  out.print( "sysadmin".equals(sip_menu));
  out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
  out.print( "email".equals(sip_menu));
  out.write(");\r\n\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\t//open : false,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerInvoker\",  \"Start/Shutdown\", itemsMaintemenu, \"sipadmin.web.ServerInvoker@maintenance\",  ");
  out.print( "start_shutdown".equals(sip_menu));
  out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Manage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"sipadmin.web.Manage&page=backup@maintenance\",  ");
  out.print( "software".equals(sip_menu));
  out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"sipadmin.web.SipSettings\",  \"Settings\", itemsMaintemenu, \"sipadmin.web.SipSettings@maintenance\",  ");
  out.print( "m_settings".equals(sip_menu));
  out.write(" );\r\n\t\t");

	}
	}
	else {	
		//domain
		String _prdomain = null;
		// In domain mode the process domain comes from the request bean and is appended as
		// "&_prdomain=" plus its URL-encoded value; with no domain the links carry no domain
		// parameter.
		SipAdminBase sipbean = (SipAdminBase)target_bean;
		if(sipbean != null){
			_prdomain = sipbean.getProcessDomain();
		}
		String domain = _prdomain==null?"":"&_prdomain="+NetUtil.encodeURLParam( _prdomain, "UTF-8" );
	
  out.write("\r\n\t\tvar itemsDomain = [];\r\n\t\tvar mDomain = {\r\n\t\t\tcategory_id : \"domainmenu\",\r\n\t\t\ttitle : \"Domain\",\r\n\t\t\t//\"toggleable\" : true,\r\n\t\t\t\"items\" : itemsDomain\r\n\t\t}\r\n\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
  out.print(domain);
  out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
  out.print( "sip_users".equals(sip_menu));
  out.write(");\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
  out.print(domain);
  out.write("\",  \"Domains\", itemsDomain, \"sipadmin.web.DomainEdit@domainmenu\",  ");
  out.print( "sip_domain".equals(sip_menu));
  out.write(");\r\n\t\t");
 if (Provisioning.isEnable()) {
  out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsDomain, \"sipadmin.web.ProvisioningDevices@domainmenu\", ");
  out.print( "provisioning".equals(sip_menu) );
  out.write("); \r\n\t\t");
 } // Provisioning.isEnable
  out.write("\r\n\t\t");

	}
	
  out.write("\r\n");
  out.write("\r\n\t");
 } 
  out.write("\r\n\t\r\n\t");
  out.write("\t\r\n\r\n//-->\r\n");
  out.write("</script>");
  out.write("\r\n\r\n        ");
  out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
  // Before the body is shown, the page records this bean as the last opened SA page in the cookie
  // and calls initPage, which the tab script further down defines.
  out.write("<!--\r\n\t\t\r\n\t\taddOnBeforeDisplay(\r\n\t\t\tfunction(){\r\n\t\t\t\tsetSaOpenPage( '");
  out.print(invoker.getBeanName());
  // bLockPage lets goLock act only once per page load, so repeated clicks cannot submit twice. It
  // disables the combined buttons and, where they were rendered, the per-server buttons, then
  // fills the hidden operation and mode fields and submits the form through the content page.
  out.write("' );\r\n\t\t\t\tinitPage();\r\n\t\t\t}\r\n\t\t);\r\n\r\n        var bLockPage = false;\r\n        function goLock( s, mode  ){\r\n\t\t\r\n\t\t\tif( bLockPage !== false ){\r\n\t\t\t\treturn;\r\n\t\t\t}\r\n\t\t\r\n\t        bLockPage = true;\r\n\r\n\t\t\tst_invoker.set(\"disabled\",true);\r\n\t\t\trst_invoker.set(\"disabled\",true);\r\n\t\t\tsp_invoker.set(\"disabled\",true);\r\n\r\n\t        ");
 // These conditions mirror the ones that render the PBX-only and SIP-only rows, so only widgets
 // that exist are disabled.
 if ( ! oneButton ) { 
  out.write("\r\n\t\t        st1_invoker.set(\"disabled\",true);\r\n\t\t        rst1_invoker.set(\"disabled\",true);\r\n\t\t        sp1_invoker.set(\"disabled\",true);\r\n\r\n\t\t\t\t");
 if( ! pbxMultiPbx ){ 
  out.write("\r\n\t\t\t\t\tst2_invoker.set(\"disabled\",true);\r\n\t\t\t\t\trst2_invoker.set(\"disabled\",true);\r\n\t\t\t\t\tsp2_invoker.set(\"disabled\",true);\r\n\t\t\t\t");
 } 
  out.write("\r\n\t        ");
 } 
  // showMessage_invoker maps a server message to a follow-up action by comparing it with the
  // localised ACTIVE_DETECTED texts. DETECTED stops SIP only, 1 stops PBX only, 2 stops both, 3
  // restarts SIP only, 5 restarts PBX only and 4 restarts both, each after the user confirms. Null
  // or blank messages are ignored and any other text goes to an alert.
  out.write("\r\n\r\n        \tdocument.f.operation.value = s;\r\n\t        document.f.mode.value = mode;\r\n    \t    submitForm( document.f );\r\n        }\r\n\r\n        function showMessage_invoker( s ){\r\n\t\t\tif ( s == null || trim(s) == \"\")\r\n\t\t\t\t;\t//do nothing if no message\r\n\t\t\telse if ( s == \"");
  out.print(invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.ACTIVE_DETECTED"));
  out.write("\" ){\r\n\t\t\t//alert(\"Shutdown SIP Server!\");\r\n\t\t\t\tif ( confirm ( s ) )\r\n\t\t\t\t\tgoLock(\"stop\",\"sip_only\");\r\n\t\t\t}\r\n\t\t\telse if ( s == \"");
  out.print(invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.ACTIVE_DETECTED1"));
  out.write("\" ){\r\n\t\t\t//alert(\"Shutdown PBX Server!\");\r\n\t\t\t\tif ( confirm ( s ) )\r\n\t\t\t\t\tgoLock(\"stop\",\"pbx_only\");\r\n\t\t\t}\r\n\t\t\telse if ( s == \"");
  out.print(invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.ACTIVE_DETECTED2"));
  out.write("\" ){\r\n\t\t\t//alert(\"Shutdown both servers!\");\r\n\t\t\t\tif ( confirm ( s ) )\r\n\t\t\t\t\tgoLock(\"stop\",\"both_servers\");\r\n\t\t\t}\r\n\t\t\telse if ( s == \"");
  out.print(invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.ACTIVE_DETECTED3"));
  out.write("\" ){\r\n\t\t\t//alert(\"Restart SIP Server!\");\r\n\t\t\t\tif ( confirm ( s ) )\r\n\t\t\t\t\tgoLock(\"restart\",\"sip_only\");\r\n\t\t\t}\r\n\t\t\telse if ( s == \"");
  out.print(invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.ACTIVE_DETECTED5"));
  out.write("\" ){\r\n\t\t\t//alert(\"Restart PBX Server!\");\r\n\t\t\t\tif ( confirm ( s ) )\r\n\t\t\t\t\tgoLock(\"restart\",\"pbx_only\");\r\n\t\t\t}\r\n\t\t\telse if ( s == \"");
  out.print(invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.ACTIVE_DETECTED4"));
  out.write("\" ){\r\n\t\t\t//alert(\"Restart both servers!\");\r\n\t\t\t\tif ( confirm ( s ) )\r\n\t\t\t\t\tgoLock(\"restart\",\"both_servers\");\r\n\t\t\t}\r\n\t\t\telse\r\n\t\t\t\talert(s);\r\n        }\r\n\r\n        //-->\r\n        ");
  out.write("</script>\r\n        ");
  out.write("</head>\r\n        ");
  out.write("<body class=\"galvetix\">\r\n\r\n        ");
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

  // The tab bar depends on the current top menu; tabMenuData starts as an empty array and is
  // replaced only when a branch matches, so other pages get an empty tab bar.
  PbxAdminBase tabBean = (PbxAdminBase)Bean.getBean(request, response);
  String tabTopmenu = tabBean.getMenu(1);
  String tabSubmenu = tabBean.getMenu(2);

  out.write("\r\n");
  out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
  // This script sets the globals DojoDeferred and DOJO_COOKIE through its own require call.
  out.write("<!--\r\nDojoDeferred = null;\r\nDOJO_COOKIE = null;\r\nrequire( [\"dojo/Deferred\",\"dojo/cookie\"],\r\n\tfunction( Deferred, DojoCookie ){\r\n\t\tDojoDeferred = Deferred;\r\n\t\tDOJO_COOKIE = DojoCookie;\r\n\t}\r\n);\r\n\r\nvar tabMenuData = [];\r\n//-->\r\n");
  out.write("</script>\r\n\t\t");
 if ("pbx_options".equals(tabTopmenu)) { 
  out.write("\r\n\t\t\t");
  out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [\r\n\t\t\t\t\t\t[\r\n\t\t\t\t\t\t\t{name:\"");
  out.print(tabBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_SETTINGS"));
  out.write("\",id:\"general\",bean:\"pbxadmin.web.PbxOption\"},\r\n\t\t\t\t\t\t\t{name:\"");
  out.print(tabBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_USER_ACCESS"));
  out.write("\",id:\"useraccess\",bean:\"pbxadmin.web.PbxOption&page=1\"},\r\n\t\t\t\t\t\t\t{name:\"");
  out.print(tabBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE"));
  out.write("\",id:\"phonetype\",bean:\"pbxadmin.web.PbxPhoneTypeList\"}\r\n\t\t\t\t\t\t\t");
 // The extra configuration tab is added only in the advanced edition, with a leading comma so the
 // array stays valid either way.
 if(Setting.ADVANCED){ 
  out.write("\r\n\t\t\t\t\t\t\t\t,{name:\"");
  out.print(tabBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_EXCONFIG"));
  out.write("\",id:\"exconfig\",bean:\"pbxadmin.web.PbxExConfig\"}\r\n\t\t\t\t\t\t\t");
 } 
  out.write("\r\n\r\n\r\n\t\t\t\t\t\t]\r\n\t\t\t\t];\r\n\t\t\t");
  out.write("</script>\r\n\r\n\r\n\t\t");
 } 
else if ("pbx_extension".equals(tabTopmenu)) { 
  out.write("\r\n\t\t\t");
  out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
  out.print(tabBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_USER"));
  out.write("\",id:\"pbx_extension_user\",bean:\"pbxadmin.web.PbxUserList&etype=user\"},\r\n\t\t\t\t\t{name:\"");
  out.print(tabBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_RINGGROUP"));
  out.write("\",id:\"pbx_extension_ringgroup\",bean:\"pbxadmin.web.PbxUserList&etype=ringgroup\"},\r\n\t\t\t\t\t{name:\"");
  out.print(tabBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONDITIONAL"));
  out.write("\",id:\"pbx_extension_conditional\",bean:\"pbxadmin.web.PbxUserList&etype=conditional\"},\r\n\t\t\t\t\t{name:\"");
  out.print(tabBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_IVR"));
  out.write("\",id:\"pbx_extension_ivr\",bean:\"pbxadmin.web.PbxUserList&etype=ivr\"},\r\n\t\t\t\t\t{name:\"");
  out.print(tabBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONFERENCE"));
  out.write("\",id:\"pbx_extension_conference\",bean:\"pbxadmin.web.PbxUserList&etype=conference\"},\r\n\t\t\t\t\t{name:\"");
  out.print(tabBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CALLBACK"));
  out.write("\",id:\"pbx_extension_callback\",bean:\"pbxadmin.web.PbxUserList&etype=callback\"}\r\n\t\t\t\t]];\r\n\t\t\t");
  out.write("</script>\r\n\t\t");
 } 
else if ("redundancy".equals(tabTopmenu)) { 
  out.write("\r\n\t\t\t");
  out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"Auto Sync\",id:\"autosync\",bean:\"pbxadmin.web.PbxAutoSync\"},\r\n\t\t\t\t{name:\"Mirroring\",id:\"sip_mirroring\",bean:\"sipadmin.web.Redundancy\"},\r\n\t\t\t\t{name:\"Heartbeat\",id:\"sip_heartbeat\",bean:\"sipadmin.web.Heartbeat\"}\r\n\t\t\t]];\r\n\t\t");
  out.write("</script>\r\n\t\t");
 } 
else if ("software".equals(tabTopmenu)) { 
  out.write("\r\n\t\t\t");
  out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"Back Up\",id:\"pbx_backup\",bean:\"pbxadmin.web.PbxManage&page=backup\"},\r\n\t\t\t\t\t{name:\"Restore\",id:\"pbx_restore\",bean:\"pbxadmin.web.PbxManage&page=restore\"}\r\n\t\t\t\t\t");
 // Optional tabs each start with a comma after the fixed Back Up and Restore entries, so any mix
 // of them keeps the array literal valid.
 if ( tabBean.isMT() ) { 
  out.write("\r\n\t\t\t\t\t\t,{name:\"Report\",id:\"pbx_report\",bean:\"pbxadmin.web.PbxTenantReport\"}\r\n\t\t\t\t\t");
 } 
  out.write("\r\n\t\t\t\t\t");
 if ( ! tabBean.isPbxMultiPbx() ) { 
  out.write("\r\n\t\t\t\t\t\t,{name:\"Software Update\",id:\"pbx_update\",bean:\"pbxadmin.web.PbxUpdate\"}\r\n\t\t\t\t\t");
 } 
  out.write("\r\n\t\t\t\t\t");
 if ( ! tabBean.isSaxaSmall() ) { 
  out.write("\r\n\t\t\t\t\t\t,{name:\"Activate License\",id:\"pbx_reactivate\",bean:\"pbxadmin.web.PbxReactivate\"}\r\n\t\t\t\t\t");
 } 
  out.write("\r\n\t\t\t\t\t");
 // Remote Support needs a remote.support value of at least three characters; when absent the
 // default "" has length 0 and hides it, while "abc" shows it.
 if ( tabBean.getPbxProp().getProperty("remote.support","").length() >= 3 ) { 
  out.write("\r\n\t\t\t\t\t\t,{name:\"Remote Support\",id:\"pbx_support\",bean:\"pbxadmin.web.PbxSupport\"}\r\n\t\t\t\t\t");
 } 
  out.write("\r\n\t\t\t\t]];\r\n\t\t\t");
  out.write("</script>\r\n\t\t");
 } 
else if (UserManager.JSCRIPT && "pbx_admin_log".equals(tabTopmenu)) { 
  out.write("\r\n\t\t\t");
  out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
  out.print(tabBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE"));
  out.write("\",id:\"pbx_admin_log\",bean:\"pbxadmin.web.PbxAdminLog\"},\r\n\t\t\t\t\t{name:\"");
  out.print(tabBean.getMessage("jsp.pbxadmin.web.PbxIvrLog.TITLE"));
  out.write("\",id:\"pbx_ivr_log\",bean:\"pbxadmin.web.PbxIvrLog\"}\r\n\t\t\t\t]];\r\n\t\t\t");
  out.write("</script>\r\n\t\t");
} 
else if ("status".equals(tabTopmenu)) { 
  out.write("\r\n\t\t\t");
  // The status tabs span PBX, media server, SIP server and system pages, mixing PBX and SIP beans.
  out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"PBX\",id:\"pbx_status\",bean:\"pbxadmin.web.PbxServerStatus\"},\r\n\t\t\t\t{name:\"Media Server\",id:\"ms_status\",bean:\"pbxadmin.web.PbxServerStatus&page=ms\"},\r\n\t\t\t\t{name:\"SIP Server\",id:\"serverstatus\",bean:\"sipadmin.web.ServerStatus\"},\r\n            \t{name:\"System\",id:\"system_status\",bean:\"sipadmin.web.SystemStatus\"}\r\n\t\t\t]];\r\n\t\t");
  out.write("</script>\r\n\t\t ");
} 
  out.write("\r\n\t");
  // Sends the tabs and the current submenu id to the parent frame's admin frame as soon as this
  // script is parsed, so the page has to be loaded inside that frame.
  out.write("<script type=\"text/javascript\">\r\n\t\twindow.parent._FRAME_PAGE.getAdminFrame().setTabMenu( tabMenuData, \"");
  out.print(tabSubmenu);
  // An empty initPage satisfies the call made by the before-display callback.
  out.write("\" );\r\n\t\tfunction initPage(){\r\n\t\t}\r\n\t");
  out.write("</script>");
  out.write("\r\n\r\n        ");
  out.write("<!-- ~Start/Shutdwon -->\r\n        ");
  out.write("<h1 class=\"title section_indent_l\">");
  out.print(invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.TITLE"));
  out.write("</h1>\r\n\t\t");
  out.write("<div class=\"section_separator_l\">");
  out.write("</div>\r\n\t\t");
  out.write("<div class=\"section_indent_l content_space_bottom\">\r\n\t \t");
  out.write("<div class=\"space_a\">");
  out.write("</div>\r\n            ");
 // Server messages are written as raw HTML with each newline turned into a br tag.
 if ( invoker.message.length() > 0 ) { 
  out.write("\r\n        ");
  out.write("<div class=\"message\" >");
  out.print( StringUtil.replace( invoker.message, "\n", "<br>" ) );
  out.write("</div>\r\n            ");
 } 
  out.write("\r\n            ");
  
            // Labels and process info for the PBX and voicemail processes feed the Status table
            // below.
            String pbx = invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.PBX");
			   PbxAdminBase.ProcessInfo pinfo = invoker.getPbxPinfo();
			   String label = pbx;
			   String voicemail = invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.VOICEMAIL");
			   PbxAdminBase.ProcessInfo vmPinfo = invoker.getVmPinfo();
			   String vmLabel = voicemail;
        
			   
  out.write("\r\n        ");
  // Form f is what goLock submits; its hidden fields carry the chosen operation and mode to the
  // gate.
  out.write("<form name=f action=\"gate\" method=POST>\r\n\t\t");
  out.write("<table class=\"t_noframe\">");
  out.write("<tbody>\r\n\t \t\t");
  out.write("<tr>");
  out.write("<td>\r\n\t\t\t\t");
  out.write("<div class=\"vivid\" ");
  // The combined Start button shows only when neither the PBX service nor the SIP server is
  // active; Restart and Shutdown show when either is. With the service up and the server down,
  // Start is hidden and the other two appear.
  out.print(  ! serviceActive && ! serverActive ? "" : "style=\"display:none;\"" );
  out.write(">");
  out.write("<button class=\"button_l\" data-dojo-id=\"st_invoker\" data-dojo-type=\"dijit/form/Button\" type=\"button\" onClick=\"goLock('start', 'both_servers')\" >\r\n\t\t\t\t\t");
  out.print(invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.START"));
  out.write("\r\n\t\t\t\t");
  out.write("</button>");
  out.write("</div>\r\n\t\t\t\t");
  out.write("<div class=\"vivid\" ");
  // ((a || b) ? 1 : 0) == 0 is the same test as !(a || b), so these divs are hidden exactly when
  // Start is visible.
  out.print( (( serviceActive || serverActive )?1:0)==0?"style=\"display:none;\"":"");
  out.write(">");
  // Restart asks for confirmation first; only after OK does goLock lock the page and post restart
  // for both servers.
  out.write("<button class=\"button_l\" data-dojo-id=\"rst_invoker\" data-dojo-type=\"dijit/form/Button\" type=\"button\" onClick=\"if( confirm('");
  out.print(invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.CONFIRM_RESTART"));
  out.write("' )){ goLock('restart', 'both_servers' ); }\" >\r\n\t\t\t\t\t");
  // A non-zero warned count switches the labels to the forced restart and shutdown texts; the
  // count is posted back in the hidden warned field, so the next submit carries it to the bean.
  out.print( invoker.warned==0 ? invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.RESTART")
                      : invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.RESTART_FORCE") );
  out.write("\r\n\t\t\t\t");
  out.write("</button>");
  out.write("</div>\r\n\t\t\t\t");
  out.write("<div class=\"vivid\" ");
  out.print( (( serviceActive || serverActive )?1:0)==0?"style=\"display:none;\"":"");
  out.write(">");
  out.write("<button class=\"button_l\" data-dojo-id=\"sp_invoker\" data-dojo-type=\"dijit/form/Button\" type=\"button\" onClick=\"if( confirm('");
  out.print(invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.CONFIRM_SHUTDOWN"));
  out.write("' )){ goLock('stop', 'both_servers' ); }\">\r\n\t\t\t\t\t\t\t");
  out.print( invoker.warned==0 ? invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.SHUTDOWN")
												  : invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.SHUTDOWN_FORCE") );
  out.write("\r\n\t\t\t\t");
  out.write("</button>");
  out.write("</div>\r\n            ");
  out.write("<!--\t");
  out.write("<br>");
  out.write("<br>&nbsp;&nbsp;&nbsp;");
  out.write("<input TYPE=");
  out.print( serviceActive?"checkbox checked name=wait > wait for all session .":"HIDDEN" );
  out.write("  -->\r\n\t \t\t");
  out.write("</td>");
  out.write("</tr>\r\n\r\n            ");
 // Per-server rows: the PBX-only row follows serviceActive alone and the SIP-only row serverActive
 // alone, so with only the SIP server stopped its Start appears while the PBX row still offers
 // Restart and Shutdown.
 if ( ! oneButton ) { 
  out.write("\r\n\t \t\t\t");
  out.write("<tr>");
  out.write("<td>\r\n\t\t\t\t\t");
  out.write("<div class=\"vivid\" ");
  out.print( serviceActive ? "style=\"display:none;\"" : "");
  out.write(">");
  out.write("<button class=\"button_l\" data-dojo-id=\"st1_invoker\" data-dojo-type=\"dijit/form/Button\" type=\"button\" onClick=\"goLock('start', 'pbx_only' )\">\r\n\t\t\t\t\t\t");
  out.print(invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.START"));
  out.write("\r\n\t\t\t\t\t");
  out.write("</button>");
  out.write("</div>\r\n\t\t\t\t\t");
  out.write("<div class=\"vivid\" ");
  out.print( ! serviceActive ? "style=\"display:none;\"" : "");
  out.write(">");
  out.write("<button class=\"button_l\" data-dojo-id=\"rst1_invoker\" data-dojo-type=\"dijit/form/Button\" type=\"button\" onClick=\"if( confirm('");
  out.print(invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.CONFIRM_RESTART"));
  out.write("' )){ goLock('restart', 'pbx_only' ); }\">\r\n\t\t\t\t\t\t");
  out.print( invoker.warned==0 ? invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.RESTART")
                      : invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.RESTART_FORCE") );
  out.write("\r\n\t\t\t\t\t");
  out.write("</button>");
  out.write("</div>\r\n\t\t\t\t\t");
  out.write("<div class=\"vivid\" ");
  out.print( ! serviceActive ? "style=\"display:none;\"" : "");
  out.write(">");
  out.write("<button class=\"button_l\" data-dojo-id=\"sp1_invoker\" data-dojo-type=\"dijit/form/Button\" type=\"button\" onClick=\"if( confirm('");
  out.print(invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.CONFIRM_SHUTDOWN"));
  out.write("' )){ goLock('stop', 'pbx_only' ); }\">\r\n\t\t\t\t\t\t");
  out.print( invoker.warned==0 ? invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.SHUTDOWN")
												  : invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.SHUTDOWN_FORCE") );
  out.write("\r\n\t\t\t\t\t");
  out.write("</button>");
  out.write("</div>\r\n\t \t\t\t");
  out.write("</td>");
  out.write("</tr>\r\n\r\n                ");
 if( ! pbxMultiPbx ){ 
  out.write("\r\n\t \t\t\t\t");
  out.write("<tr>");
  out.write("<td>\r\n\t\t\t\t\t\t");
  out.write("<div class=\"vivid\" ");
  out.print( serverActive ? "style=\"display:none;\"" : "");
  out.write(">");
  out.write("<button data-dojo-id=\"st2_invoker\" class=\"button_l\" data-dojo-type=\"dijit/form/Button\" type=\"button\" onClick=\"goLock('start', 'sip_only')\">\r\n\t\t\t\t\t\t\t");
  out.print(invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.START"));
  out.write("\r\n\t\t\t\t\t\t");
  out.write("</button>");
  out.write("</div>\r\n\t\t\t\t\t\t");
  out.write("<div class=\"vivid\" ");
  out.print( ! serverActive ? "style=\"display:none;\"" : "");
  out.write(">");
  out.write("<button class=\"button_l\" data-dojo-id=\"rst2_invoker\" data-dojo-type=\"dijit/form/Button\" type=\"button\" onClick=\"if( confirm('");
  out.print(invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.CONFIRM_RESTART"));
  out.write("' )){ goLock('restart', 'sip_only' ); }\">\r\n\t\t\t\t\t\t\t");
  out.print( invoker.warned==0 ? invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.RESTART")
                      : invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.RESTART_FORCE") );
  out.write("\r\n\t\t\t\t\t\t");
  out.write("</button>");
  out.write("</div>\r\n\t\t\t\t\t\t");
  out.write("<div class=\"vivid\" ");
  out.print( ! serverActive ? "style=\"display:none;\"" : "");
  out.write(">");
  out.write("<button class=\"button_l\" data-dojo-id=\"sp2_invoker\" data-dojo-type=\"dijit/form/Button\" type=\"button\" onClick=\"if( confirm('");
  out.print(invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.CONFIRM_SHUTDOWN"));
  out.write("' )){ goLock('stop', 'sip_only' ); }\">\r\n\t\t\t\t\t\t\t");
  out.print( invoker.warned==0 ? invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.SHUTDOWN")
												  : invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.SHUTDOWN_FORCE") );
  out.write("\r\n\t\t\t\t\t\t");
  out.write("</button>");
  out.write("</div>\r\n\t \t\t\t\t");
  out.write("</td>");
  out.write("</tr>\r\n                ");
 } 
	}
  out.write("\r\n\t \t");
  out.write("</tbody>");
  out.write("</table>\r\n\t\t");
  // operation and mode stay empty until goLock fills them, e.g. "restart" and "pbx_only"; bean
  // sends the post back to this same bean through the gate.
  out.write("<input type=hidden name=operation value=\"\" >\r\n\t\t");
  out.write("<input type=hidden name=mode value=\"\" >\r\n\t\t");
  out.write("<input type=hidden name=bean value=pbxadmin.web.PbxInvoker >\r\n\t\t");
  out.write("<input type=hidden name=wait value=\"\" >\r\n\t\t");
  out.write("<input type=hidden name=warned value=\"");
  out.print(invoker.warned);
  out.write("\" >\r\n\t\t");
  out.write("<br />");
  // The Auto Start box sits in form f, so its state is posted with every start, restart or stop;
  // it starts checked when the startup property is "auto".
  out.write("<input id=\"startup\" data-dojo-type=\"dijit/form/CheckBox\" type=checkbox name=\"startup\" ");
  if (autoStart) {
  out.write(" checked=\"checked\" ");
 }
  out.write(" >&nbsp;Auto Start  \r\n        ");
  out.write("</form>\r\n        ");
  out.write("</div>\r\n        ");
  out.write("<!-- ~Start/Shutdwon -->\r\n        ");
  out.write("<!--  Status~ -->\r\n        ");
  out.write("<hr class=\"section2_separator_m\">\r\n        ");
  out.write("<div class=\"section_indent_l\">\r\n        ");
  out.write("<h3>");
  out.print( invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.STATUS") );
  out.write("</h3>\r\n        ");
  out.write("<table class=\"t_noframe\">");
  out.write("<tbody>\r\n        \t");
  out.write("<tr>");
  out.write("<td style=\"width:130px;\">");
  out.print( label );
  out.write("</td>");
  out.write("<td style=\"padding:0px 2px 0px 2px;\">:");
  out.write("</td>");
  out.write("<td>");
  // toStatusString turns each process info into the status text shown after the colon.
  out.print( invoker.toStatusString( pinfo ) );
  out.write("</td>");
  out.write("</tr>\r\n        \t");
  out.write("<tr>");
  out.write("<td style=\"width:130px;\">");
  out.print( vmLabel );
  out.write("</td>");
  out.write("<td style=\"padding:0px 2px 0px 2px;\">:");
  out.write("</td>");
  out.write("<td>");
  out.print( invoker.toStatusString( vmPinfo ) );
  out.write("</td>");
  out.write("</tr>\r\n\t\t\t");
 // No SIP server row in multi-PBX mode; otherwise it shows active or inactive from serverActive.
 if( ! pbxMultiPbx ){ 
  out.write("\r\n\t\t\t\t");
  out.write("<tr>");
  out.write("<td style=\"width:130px;\">");
  out.print(invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.SIPSERVER"));
  out.write("</td>");
  out.write("<td style=\"padding:0px 2px 0px 2px;\">:");
  out.write("</td>");
  out.write("<td>");
  out.print(serverActive ? invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.ACTIVE") : invoker.getMessage("jsp.pbxadmin.web.PbxInvoker.INACTIVE"));
  out.write("</td>");
  out.write("</tr>\r\n\t\t\t");
 } 
  out.write("\r\n        ");
  out.write("</tbody>");
  out.write("</table>\r\n\r\n        ");
  out.write("</div>\r\n        ");
  out.write("<!--  ~Status -->\r\n\r\n            ");
 // Events are listed only while the PBX service is active: the first file, then the second, each
 // line HTML-escaped inside a disabled text area.
 if ( serviceActive ) {
  out.write("\r\n        ");
  out.write("<!--  Events~ -->\r\n\t\t");
  out.write("<hr class=\"section2_separator_m\">\r\n\t \t");
  out.write("<div class=\"section_indent_l content_space\">\r\n        ");
  out.write("<h3>Events");
  out.write("</h3>\r\n        ");
  out.write("<form name=fdisp >\r\n        ");
  out.write("<textarea data-dojo-type=\"dijit/form/SimpleTextarea\" disabled cols=\"84\" rows=\"14\" class=\"textarea_text_color_important\" style=\"white-space:normal;\">");

        	// A file reference that is null, or that is not an existing regular file, is skipped
        	// without error.
        	if ( invoker.file1 != null && invoker.file1.isFile() ) {
        		FileInputStream fis = null;
        		DataInputStream dis = null;
        		int ctr = 0;
        		try {
        			fis = new FileInputStream( invoker.file1 );
        			dis = new DataInputStream( fis );
        			String s = null;
        			// DataInputStream.readLine maps each byte to one char with the high byte zero,
        			// so getBytes("ISO-8859-1") restores the original bytes, which are then
        			// decoded as UTF-8. For example é stored as bytes C3 A9 is read as two chars,
        			// turned back into C3 A9 and decoded to the single character é.
        			while ( ( s = dis.readLine() ) != null ) {
  out.println( HtmlUtil.escape( new String( s.getBytes( "ISO-8859-1" ), "UTF-8" ) ) );
    	            }// while
        		} finally {
      	        	// Both streams are closed in finally so the file handle is released even when
      	        	// writing a line throws; closing the data stream after its underlying file
      	        	// stream is harmless.
      	        	if ( null != fis )
         				fis.close() ;
         			if ( null != dis ) {
        	 			dis.close();
        	 		}
        	 	}
        	}
        	// Same read as above for the second file, appended after the first file's lines.
        	if ( invoker.file2 != null && invoker.file2.isFile() ) {
        		FileInputStream fis = null;
        		DataInputStream dis = null;
        		int ctr = 0;
        		try {
        			fis = new FileInputStream( invoker.file2 );
        			dis = new DataInputStream( fis );
        			String s = null;
        			while ( ( s = dis.readLine() ) != null ) {
  out.println( HtmlUtil.escape( new String( s.getBytes( "ISO-8859-1" ), "UTF-8" ) ) );
    	            }// while
        		} finally {
      	        	if ( null != fis )
         				fis.close() ;
         			if ( null != dis ) {
        	 			dis.close();
        	 		}
        	 	}
        	}
				
  out.write("</textarea>\r\n        ");
  out.write("</form>\r\n        ");
  out.write("<!--  ~Events -->\r\n        ");
  out.write("</div>\r\n\r\n            ");
 }
  out.write("\r\n        ");
  out.write("<form name=\"fpost\" action=\"gate\" method=\"post\">\r\n\t\t\t");
  out.write("<input type=\"hidden\" name=\"bean\" value=\"pbxadmin.web.PbxInvoker\" />\r\n        ");
  out.write("</form>\r\n        ");
  out.write("<!-- all_wrapper end -->\r\n        ");
  out.write("</body>\r\n        ");
  out.write("</html>");
  } catch (Throwable t) {
    // Restores the saved writer and, when it is buffered, clears output not yet flushed, then
    // hands the throwable to the page context.
    out = _jspx_out;
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) {
      	pageContext.handlePageException(t);
    }
  } finally {
    // Always runs, so the page context is returned to the factory whether the page finished or
    // failed.
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
}
