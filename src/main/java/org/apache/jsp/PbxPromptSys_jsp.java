/*
 * Renders the administration page that lists system prompt files and lets the user upload, play or
 * delete them, plus the shared page head with Dojo setup and side-menu data. _jspService writes
 * the head, a JavaScript `variables` object built from role and license values, then side-menu
 * categories chosen from admin, tenant and multi-tenant flags, then tab-menu data, and finally the
 * upload form and a sorted prompt table. Several menu blocks communicate through request
 * attributes set just before they are read, so those set/read pairs must stay in order. The body
 * is hidden by CSS until every before-display callback has resolved.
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
import com.galvetix.util.StringUtil;
import com.galvetix.util.proptool.RadioPropertyInfo;
import com.galvetix.web.Bean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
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
 * Page servlet built on Jasper's HttpJspBase; every request goes through _jspService, and the only
 * class-level state is the static path list, so no per-request data is kept on the instance.
 */
public class PbxPromptSys_jsp extends HttpJspBase {


    /**
     * Page paths reported through getIncludes; the static block fills it once when the class loads
     * and nothing in this class changes it afterwards.
     */
    private static Vector _jspx_includes;
    static {
        // Initial capacity 7 matches the seven add calls below, so the Vector does not need to
        // grow.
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
     * Returns the shared static Vector itself rather than a copy, so any caller that modifies the
     * returned list changes what every later caller sees.
     */
    public List getIncludes() {
        return _jspx_includes;
    }


    private static String jsString(String s) {
        // A null input is returned as null; JspWriter.print then writes the four letters null, so
        // a null user or prompt name reaches the script as that word inside quotes.
        if (s == null) return s;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Allow-list check; quotes, backslashes, angle brackets and ampersands all fall
            // outside it, so they are always escaped and cannot end the JavaScript string or the
            // surrounding HTML attribute.
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
                    || ch == '_' || ch == '.' || ch == '-' || ch == ' ') {
                sb.append(ch);
            } else {
                // A Java char is at most 0xFFFF, so the hex text is one to four lowercase digits;
                // characters outside the BMP arrive as two surrogate chars and are escaped one by
                // one, which JavaScript recombines.
                String hex = Integer.toHexString(ch);
                sb.append("\\u");
                for (int k = hex.length(); k < 4; k++) sb.append('0');
                sb.append(hex);
            }
        }
        return sb.toString();
    }


	/**
	 * Renders the whole page in one pass over a buffered writer; any Throwable raised while
	 * writing is routed to the page context's exception handling, and the page context is released
	 * in every case by the finally block.
	 */
	public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException {


		JspFactory _jspxFactory = null;
		PageContext pageContext = null;
		JspWriter out = null;
		Object page = this;
		JspWriter _jspx_out = null;


		try {
			// The default JspFactory supplies the page context and writer; it is kept in a local
			// so the finally block can release the context it created.
			_jspxFactory = JspFactory.getDefaultFactory();
			// The content type must be set before the page context opens the writer and before any
			// body text is written, otherwise the response headers may already be fixed.
			response.setContentType("text/html;charset=UTF8");
			// Arguments are: no error-page URL, a session is required, an 8192-char buffer and
			// auto-flush on; the buffer is what lets the catch block discard partial output that
			// has not yet been flushed.
			pageContext = _jspxFactory.getPageContext(this, request, response,
			null, true, 8192, true);
			pageContext.getServletContext();
			pageContext.getServletConfig();
			pageContext.getSession();
			out = pageContext.getOut();
			// Keeps a second reference to the original writer so the catch block can restore it
			// and clear its buffer even if `out` was reassigned.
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
// Fetches the request's bean and casts it to the prompt page bean; if the request resolves to a
// different bean class the cast throws and the error goes to the catch block. This bean drives the
// form, the prompt table and the last-page cookie callback.
com.galvetix.pbxadmin.web.PbxPromptSys bean = (com.galvetix.pbxadmin.web.PbxPromptSys)com.galvetix.web.Bean.getBean( request, response );

out.write("\r\n\r\n");
out.write("    ");
out.write("\r\n        ");
out.write("\r\n        ");
out.write("\r\n        ");
out.write("\r\n\t\t");
// Same lookup cast to PbxAdminBase; this reference feeds the head section only (title, cache-bust,
// cookie suffix, user and tenant values).
com.galvetix.pbxadmin.PbxAdminBase adminBase = (com.galvetix.pbxadmin.PbxAdminBase)com.galvetix.web.Bean.getBean( request, response );

out.write("\r\n        ");
out.write("<html>\r\n        ");
out.write("<head>\r\n        ");
out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n        ");
out.write("<meta http-equiv=\"pragma\" content=\"no-cache\" />\r\n        ");
out.write("<meta http-equiv=\"Cache-Control\" content=\"no-store,no-cache\" />\r\n        ");
out.write("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\" />\r\n        ");
out.write("<title>");
 // The title prefix is one of two PbxAdminBase constants, picked by showCopyRight().
 out.print( (adminBase.showCopyRight()) ? PbxAdminBase.PN : PbxAdminBase.PSN);
out.write(" Administration tool");
out.write("</title>\r\n        ");
out.write("<link rel=\"shortcut icon\" href=\"common/images/pbx/favicon.ico");
// The same rev_param value is appended to every static asset URL in the head (favicon, theme CSS,
// general CSS).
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
// The body starts invisible through the galvetix class; _showDocumentBody later sets display to
// block, so any path that never reaches it leaves the page blank.
out.write("<style type=\"text/css\">\r\n\t\t\tbody.galvetix {\r\n\t\t\t\tdisplay:none;\r\n\t\t\t}\r\n\t\t");
out.write("</style>\r\n\t\t");
out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n\t\t");
out.write("<!--\r\n\t\t\tCACHE_BUST = ");
// Emits CACHE_BUST as the JavaScript literal false when no value is configured, otherwise as a
// quoted string; it is then handed to dojoConfig.cacheBust and to the variables object.
out.print( (PbxAdminBase.getCacheBust() == null) ? "false" : "'" + HtmlUtil.escapeDq( PbxAdminBase.getCacheBust() ) + "'" );
// Dojo is configured with async loading and parseOnLoad false because parsing is started
// explicitly inside the ready callback further down, which then chains into _onReadyTop.
out.write(";\r\n\t\t\tdojoConfig = {\r\n\t\t\t\tbaseUrl:\"common/js/\",\r\n\t            async: true, \r\n\t            isDebug: false,         \r\n\t            parseOnLoad: false,\r\n\t            tlmSiblingOfDojo:false,\r\n           \t\tcacheBust: CACHE_BUST,\r\n\t            packages:[\r\n\t\t            { name: \"dojo\", location: \"dojo/dojo\" },\r\n\t\t            { name: \"dijit\", location: \"dojo/dijit\" },\r\n\t\t            { name: \"dojox\", location: \"dojo/dojox\" },\r\n\t\t            { name: \"util\", location: \"dojo/util\" },\r\n\t\t            { name: \"galvetix\", location: \"dojo/galvetix\" }\r\n\t\t        ]\r\n            };\r\n\t\t\tvar _cookie_suffix = \"");
// Cookie suffix is appended to every last-page cookie name written by the set*OpenPage functions,
// so different suffixes keep separate cookie sets.
out.print( adminBase.getCookieSuffix() );
out.write("\";\t\t\t\r\n        //-->\r\n\t    ");
out.write("</script>\r\n\t\t");
out.write("<script src='common/js/dojo/dojo/dojo");
// dojoExt() supplies the part of the Dojo loader file name between "dojo" and ".js".
out.print( PbxAdminBase.dojoExt() );
out.write(".js'>");
out.write("</script>\t\r\n        ");
out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
// Sets up globals used across the page scripts: _CONTENT_PAGE is created later in _onReadyTop,
// _SIDEMENU_CATEGORIES is filled by the menu scripts below, and addOnBeforeDisplay collects
// callbacks that run before the body is shown.
out.write("<!--\r\n\t\trequire(\r\n\t\t\t[\"dijit/form/_FormWidget\"],\r\n\t\t\tfunction( _FormWidget ){\r\n\t\t           \t\t_FormWidget.prototype.scrollOnFocus = false;\r\n\t\t\t}\r\n\t\t);\r\n\t\r\n\t\t_CONTENT_PAGE = null;\r\n\t\t_SIDEMENU_CATEGORIES = [];\r\n\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS = [];\r\n\t\tfunction addOnBeforeDisplay( func ){\r\n\t\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.push(func);\r\n\t\t}\r\n\r\n\t\tfunction _onReadyTop(PbxContentPage, DojoDeferred ){\r\n\t\t\tvar _wn;\r\n\t\t\t");
 // A null window-name parameter becomes JavaScript null; otherwise it is written as a
 // double-quoted string with its double quotes escaped.
 String windowNameParam; 
 windowNameParam = adminBase.getWindowNameParam(); 
 if( windowNameParam == null ){ 
out.write("\r\n\t\t\t\t_wn = null;\r\n\t\t\t");
 }else{ 
out.write("\r\n\t\t\t\t_wn = \"");
out.print( HtmlUtil.escapeDq(windowNameParam) );
out.write("\";\r\n\t\t\t");
 } 
out.write("\r\n\t\t\t");

				// Same null-to-null, otherwise-quoted pattern as the window name, so the script
				// can test `user` against null directly.
				String user = adminBase.getUser();
				
out.write("\r\n\t\t\tvar user = ");
out.print( (user == null) ? "null" : "\"" + HtmlUtil.escapeDq(user) + "\"" );
out.write(";\r\n\r\n\t\t\t");
 
				String tenant = adminBase.getProcessTenant(); 

				
// `messages` starts empty and is filled by the bean block below; `variables` collects page state
// and is passed whole to the PbxContentPage constructor in _onReadyTop.
out.write("\r\n\r\n\t\t\tvar messages = {};\r\n\t\t\tvar variables = {\r\n\t\t\t\twindow__ : window,\r\n\t\t\t\t_wn : _wn,\r\n\t\t\t\tbeanname : \"");
out.print( HtmlUtil.escapeDq(adminBase.getBeanName()) );
out.write("\",\r\n\t\t\t\tuser : user,\r\n\t\t\t\tcategories: _SIDEMENU_CATEGORIES,\r\n\t\t\t\tcacheBust : CACHE_BUST,\r\n\t\t\t\tmessages : messages,\r\n\t\t\t\tisGalvetix : ");
out.print( UserManager.isGalvetix(PbxAdminBase.OCD));
out.write(",\r\n\t\t\t\tWST : ");
out.print( (PbxAdminBase.WST == null) ? "null" : "\"" + HtmlUtil.escapeDq(PbxAdminBase.WST) + "\"" );
out.write("\r\n\t\t\t};\r\n\t\t\t");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
// Resolves a PbxBean from the request bean: used directly when the bean is one, taken from
// SipAdminBase.pbxBean when the bean is a SIP admin bean with bPbx set, and left null otherwise.
com.galvetix.web.Bean basebean = (com.galvetix.web.Bean)com.galvetix.web.Bean.getBean(request, response);

	PbxBean pbxBean = null;		
	if(basebean instanceof PbxBean ){
		pbxBean = (PbxBean)basebean;
	}
	else if(basebean instanceof SipAdminBase ){
		SipAdminBase sipBase = (SipAdminBase)basebean;
		if( sipBase.bPbx )
			pbxBean = sipBase.pbxBean;
	} 

// Every role, license and message entry below is written only when a PbxBean was found; without
// one, the script's variables object lacks these keys and readers see undefined.
if(pbxBean != null)
{

out.write("\r\n\r\n");

	// Tenant and session user are read once and written as JavaScript null or a quoted string, in
	// the same style as `user` above.
	String _process_tenant = pbxBean.getPbxProcessTenant(basebean);
	String _session_user = pbxBean.getSessionUser(basebean);

out.write("\r\nvariables[\"isMultiTenant\"] = ");
out.print( pbxBean.isMT() );
out.write(";\r\nvariables[\"isTenantAdmin\"] = ");
out.print( pbxBean.isTenantAdmin(basebean) );
out.write(";\r\nvariables[\"isTenant\"] = ");
out.print( pbxBean.isTenant(basebean) );
out.write(";\r\nvariables[\"isPbxSA\"] = ");
out.print( pbxBean.isSA(basebean) );
out.write(";\r\nvariables[\"processTenant\"] = ");
out.print( (_process_tenant==null) ? "null" : "\"" + HtmlUtil.escapeDq(_process_tenant) + "\"" );
out.write(";\r\nvariables[\"sessionUser\"] = ");
out.print( (_session_user==null) ? "null" : "\"" + HtmlUtil.escapeDq(_session_user) + "\"" );
out.write(";\r\n\r\n");
out.write("\r\n\r\n");
// Each message key is looked up through the bean for the current request and written into the
// messages map under the same key, escaped for a double-quoted string.
out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOADING\"] = \"");
out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.LOADING",basebean)) );
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.SELECT\"] = \"");
out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.SELECT",basebean)) );
out.write("\";\r\n");
out.write("\r\n\r\n");

	// Reads every license and product value once into locals before any is written, so the emitted
	// script reflects one consistent set of values for this request.
	String _userManagerPID = pbxBean.getUserManagerPID();
	boolean _userManagerEvalVersion = pbxBean.isUserManagerEvalVersion();
	boolean _userManagerTempLicense = pbxBean.isUserManagerTempLicense();
	boolean _userManagerUnbound = pbxBean.isUserManagerUnbound();
	String _userManagerMaxConcurrentUsers = pbxBean.getUserManagerMaxConcurrentUsers();
	int _userManagerMaxUsers = pbxBean.getUserManagerMaxUsers();
	int _userManagerG729Limit = pbxBean.getUserManagerG729Limit();
	int _userManagerMaxPbxAgents = pbxBean.getUserManagerMaxPbxAgents();
	boolean _userManagerSaxa = pbxBean.isUserManagerSaxa();
	boolean _userManagerEnabledMultiline = pbxBean.isUserManagerEnabledMultiline();
	boolean _userManagerPALEnabled = pbxBean.isUserManagerPALEnabled();
	boolean _userManagerExpireDate = pbxBean.hasUserManagerExpireDate();
	long _userManagerDaysLeft = pbxBean.getUserManagerDaysLeft();
	String _pbxAdminBasePN = pbxBean.getPbxAdminBasePN();
	String _pbxAdminBaseVER = pbxBean.getPbxAdminBaseVER();
	boolean _userManagerARS_TYPE_B = pbxBean.getUserManagerARS_TYPE_B();
	boolean _userManagerARS_TYPE_C = pbxBean.getUserManagerARS_TYPE_C();
	boolean _userManagerARS_TYPE_D = pbxBean.getUserManagerARS_TYPE_D();
	boolean _userManagerJSCRIPT  = pbxBean.isUserManagerJSCRIPT();
	String _pbxAdminBaseCRT = pbxBean.getPbxAdminBaseCRT();
	String _userManagerModelName = pbxBean.getUserManagerModelName();
	boolean _showCopyRight = pbxBean.showCopyRight(basebean);
	boolean _showWiki = pbxBean.showWiki(basebean);
	String _pbxAdminBaseWST = pbxBean.getPbxAdminBaseWST();
	boolean _userManagerWEBRTC = pbxBean.getUserManagerWEBRTC();

// Skin settings are read from the session under the key ^^^SKIN; a missing entry gives null, which
// routes the logo lookup to the user config properties.
SkinInfo skin = (SkinInfo)basebean.getSessionValue("^^^SKIN");

/*
 * Logo path: taken from the session skin when present,
 * otherwise from the current user's config property
 */
String _logoPath = null;
// Logo lookup only runs when the bean's first check passes and the user is either not SA or the
// option code contains "H1"; otherwise _logoPath stays null and is written to the script as null.
if(pbxBean.isGalvetix( basebean ) && (false == pbxBean.isSA( basebean ) || pbxBean.getOptionCode().indexOf("H1")>=0) )
{
	if( skin==null ) 
	{
		_logoPath = pbxBean.getCurrentUserConfigProp().getProperty( "logo.path" );
	}
	else
	{
		_logoPath = skin.logo_path;
	}
}

out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS\"] = \"");
out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS", basebean)) );
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE\"] = \"");
out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE", basebean)) );
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI\"] = \"");
out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI", basebean)) );
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX\"] = \"");
out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX", basebean)) );
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX\"] = \"");
out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX", basebean)) );
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOGOUT\"] = \"");
out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.LOGOUT", basebean)) );
out.write("\";\r\n\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.CLOSE\"] = \"");
out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.CLOSE", basebean)) );
out.write("\";\t\t\t\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.BUY\"] = \"");
out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.BUY", basebean)) );
// Variables are keyed by strings that read like Java expressions; Strings go out as null or a
// quoted escaped string, while booleans and numbers are printed bare, which Java renders as the
// JavaScript literals true/false and plain decimals.
out.write("\";\t\t\t\r\nvariables[\"PbxAdminBase.PN\"] = ");
out.print( (_pbxAdminBasePN == null) ? "null" : "\"" + HtmlUtil.escapeDq(_pbxAdminBasePN) + "\"" );
out.write(";\r\nvariables[\"UserManager.getPID()\"] = ");
out.print( (_userManagerPID == null) ? "null" : "\"" + HtmlUtil.escapeDq(_userManagerPID) + "\"" );
out.write(";\r\nvariables[\"UserManager.isEvalVersion()\"] = ");
out.print( _userManagerEvalVersion );
out.write(";\r\nvariables[\"PbxAdminBase.VER\"] = ");
out.print( (_pbxAdminBaseVER == null) ? "null" : "\"" + HtmlUtil.escapeDq(_pbxAdminBaseVER) + "\"" );
out.write(";\r\nvariables[\"UserManager.isTempLicense()\"] = ");
out.print( _userManagerTempLicense );
out.write(";\r\nvariables[\"UserManager.isUnbound()\"] = ");
out.print( _userManagerUnbound );
out.write(";\r\nvariables[\"UserManager.getMaxConcurrentUsers()\"] = ");
out.print( (_userManagerMaxConcurrentUsers ==null) ? "null" : "\"" + HtmlUtil.escapeDq(_userManagerMaxConcurrentUsers) + "\"" );
out.write(";\r\nvariables[\"UserManager.getMaxUsers()\"] = ");
out.print( _userManagerMaxUsers );
out.write(";\r\nvariables[\"UserManager.getG729Limit()\"] = ");
out.print( _userManagerG729Limit );
out.write(";\r\nvariables[\"UserManager.getMaxPbxAgents()\"] = ");
out.print( _userManagerMaxPbxAgents );
out.write(";\r\nvariables[\"UserManager.isSaxa()\"] = ");
out.print( _userManagerSaxa );
out.write(";\r\nvariables[\"UserManager.isEnabledMultiline()\"] = ");
out.print( _userManagerEnabledMultiline );
out.write(";\r\nvariables[\"UserManager.ARS_TYPE_B\"] = ");
out.print( _userManagerARS_TYPE_B );
out.write(";\r\nvariables[\"UserManager.ARS_TYPE_C\"] = ");
out.print( _userManagerARS_TYPE_C );
out.write(";\r\nvariables[\"UserManager.ARS_TYPE_D\"] = ");
out.print( _userManagerARS_TYPE_D );
out.write(";\r\nvariables[\"UserManager.isPALEnabled()\"] = ");
out.print( _userManagerPALEnabled );
out.write(";\r\nvariables[\"UserManager.JSCRIPT\"] = ");
out.print( _userManagerJSCRIPT );
out.write(";\r\nvariables[\"UserManager.hasExpireDate()\"] = ");
out.print( _userManagerExpireDate );
out.write(";\r\nvariables[\"UserManager.getDaysLeft()\"] = ");
// Days left is a long; its decimal text is a valid JavaScript number literal at any range, though
// values past 2^53 lose precision in the browser.
out.print( _userManagerDaysLeft );
out.write(";\r\nvariables[\"UserManager.WEBRTC\"] = ");
out.print( _userManagerWEBRTC );
out.write(";\r\nvariables[\"SipAdminBase.isPnEnabled()\"] = ");
// These four flags come straight from static SipAdminBase calls, not from the pbxBean snapshot, so
// they are written even though they sit inside the pbxBean block.
out.print( SipAdminBase.isPnEnabled() );
out.write(";\r\nvariables[\"SipAdminBase.isOfEnabled()\"] = ");
out.print( SipAdminBase.isOfEnabled() );
out.write(";\r\nvariables[\"SipAdminBase.isSecurityEdition()\"] = ");
out.print( SipAdminBase.isSecurityEdition() );
out.write(";\r\nvariables[\"SipAdminBase.isAdvanced()\"] = ");
out.print( SipAdminBase.isAdvanced() );
out.write(";\r\nvariables[\"PbxAdminBase.CRT\"] = ");
out.print( (_pbxAdminBaseCRT == null) ? "null" : "\"" + HtmlUtil.escapeDq(_pbxAdminBaseCRT) + "\"" );
out.write(";\r\nvariables[\"PbxAdminBase.getUserManagerModelName()\"] = ");
out.print( (_userManagerModelName == null) ? "null" : "\"" + HtmlUtil.escapeDq(_userManagerModelName) + "\"" );
out.write(";\r\nvariables[\"showCopyRight()\"] = ");
out.print( _showCopyRight );
out.write(";\r\nvariables[\"showWiki()\"] = ");
out.print( _showWiki );
out.write(";\r\nvariables[\"PbxAdminBase.WST\"] = ");
out.print( (_pbxAdminBaseWST == null) ? "null" : "\"" + HtmlUtil.escapeDq(_pbxAdminBaseWST) + "\"" );
out.write(";\r\nvariables[\"logopath\"] =  ");
out.print( (_logoPath==null) ? "null" : "\"" + HtmlUtil.escapeDq(_logoPath) + "\""  );
// show_statusbar is written as the literal false for every request; the role expression after it
// is inside a JavaScript line comment.
out.write(";\r\nvariables[\"show_statusbar\"] = false;// variables[\"isPbxSA\"] || variables[\"isTenantAdmin\"];\r\n");
out.write("\r\n");
}
out.write("\r\n\r\n\t\t\t");

			// _prtenant and _pruser are added only when present, so script code must treat a
			// missing key as "no tenant" or "no user" rather than expecting null.
			String processTenant = adminBase.getProcessTenant();
			if( processTenant != null ){
			
out.write("\r\n\t\t\tvariables._prtenant = \"");
out.print( HtmlUtil.escapeDq(processTenant) );
out.write("\";\r\n\t\t\t");
}
out.write("\r\n\t\t\t");

			String processUser = adminBase.getProcessUser();
			if( processUser != null ){
			
out.write("\r\n\t\t\tvariables._pruser = \"");
out.print( HtmlUtil.escapeDq(processUser) );
out.write("\";\r\n\t\t\t");
}
// Builds the content page from `variables`, then calls each registered before-display callback
// with the Deferred class and keeps any returned deferred. With none the body is shown at once;
// with, say, two, `remain` starts at 2, each resolution lowers it, and the second brings it to 0
// and shows the body. Only success handlers are attached.
out.write("\r\n\t\t\t\r\n\t\t\t_CONTENT_PAGE = new PbxContentPage(variables);\r\n\r\n\t\t\tvar funclen = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.length;\r\n\t\t\tvar deferreds = [];\r\n\t\t\tfor( var i = 0; i ");
out.write("< funclen; i++ ){\r\n\t\t\t\tvar deferred = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS[i](DojoDeferred);\r\n\t\t\t\tif( deferred ){\r\n\t\t\t\t\tdeferreds.push( deferred );\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\tvar deferredCount = deferreds.length;\r\n\r\n\t\t\tif( deferredCount == 0 ){\r\n\t\t\t\t_showDocumentBody();\r\n\t\t\t}\r\n\t\t\telse{\r\n\t\t\t\tvar remain = deferredCount;\r\n\t\t\t\tfor( var i = 0; i ");
// The loader callback stores the cookie module, waits for dojo/ready, and runs the widget parser
// first when PARSE_ON_LOAD is true, calling _onReadyTop from always() so it runs whether parsing
// succeeds or fails. go, go_u, submitForm and the other wrappers delegate to _CONTENT_PAGE, so
// they work only after _onReadyTop has created it.
out.write("< deferredCount; i++ ){\r\n\t\t\t\t\tdeferreds[i].then(\r\n\t\t\t\t\t\tfunction( _ ){\r\n\t\t\t\t\t\t\tremain--;\r\n\t\t\t\t\t\t\tif( remain === 0 ){\r\n\t\t\t\t\t\t\t\t_showDocumentBody();\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t}\r\n\r\n\r\n\t\t}\r\n\r\n\r\n\t\tfunction _showDocumentBody(){\r\n\t\t\trequire( [\"dojo/ready\"],\r\n\t\t\t\tfunction( Ready ){\r\n\t\t\t\t\tReady(\r\n\t\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\t\t_CONTENT_PAGE.onShowDocumentBody();\r\n\t\t\t\t\t\t\tdocument.body.style.display =\"block\";\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t}\r\n\r\n\r\n\t\tPARSE_ON_LOAD =true;\r\n\t\tDOJO_COOKIE = null;\r\n        require( [\"dojo/Deferred\",\"dojo/cookie\", \"dojo/parser\",\"dojo/ready\", \"PbxAdmin/PbxContentPage\", \"dojo/domReady!\",\"dijit/form/Form\", \"dijit/form/TextBox\", \"dijit/form/CheckBox\",\"dijit/form/Select\",\"dijit/form/MultiSelect\", \"dijit/form/SimpleTextarea\",\"dijit/form/RadioButton\"],\r\n\t\t\tfunction( DojoDeferred, DojoCookie, Parser, Ready,  PbxContentPage, domReady ){\r\n\t\t\t\tDOJO_COOKIE = DojoCookie;\r\n\r\n\t\t\t\tReady(\r\n\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\tif( PARSE_ON_LOAD === true ){\r\n\t\t\t\t\t\t\tParser.parse().always( function(){ _onReadyTop(PbxContentPage, DojoDeferred); } );\r\n");
// trim strips only space characters from both ends, one at a time; "  ab " becomes "ab", while
// tabs and newlines are kept.
out.write("\t\t\t\t\t\t}\r\n\t\t\t\t\t\telse{\r\n\t\t\t\t\t\t\t_onReadyTop(PbxContentPage, DojoDeferred );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t\t\t);\r\n\r\n\r\n\r\n\t\t\t}\r\n        );\r\n\t\t\r\n\t\t\r\n\r\n        function go( s, openTarget  ){\r\n\t\t\t\t_CONTENT_PAGE.go( s, openTarget );\r\n        }\r\n\t\t\r\n        function go_u( s, user ){\r\n\t\t\tvar url = \"bean=\" + s  + \"&etype=user&user=\" + user;\r\n\t\t\t_CONTENT_PAGE.go( url, \"_self\");\r\n        }\r\n\r\n\t\tfunction submitForm(f){\r\n\t\t\t_CONTENT_PAGE.submitForm(f);\r\n\t\t}\r\n\t\t\r\n\t\tfunction windowOpen( url, name, features ){\r\n\t\t\t_CONTENT_PAGE.windowOpen( url, name, features );\r\n\t\t}\r\n\r\n\t\tfunction toGateUrl( queryOrGateUrl ){\r\n\t\t\treturn _CONTENT_PAGE.toGateUrl( queryOrGateUrl );\r\n\t\t}\r\n\r\n\t\tfunction addCommonParamsToString( s ){\r\n\t\t\treturn _CONTENT_PAGE.addCommonParamsToString( s );\r\n\t\t}\r\n\t\t\r\n\t\tfunction setCommonParamsToMap( oMap ){\r\n\t\t\t_CONTENT_PAGE.setCommonParamsToMap( oMap );\r\n\t\t}\r\n\r\n\r\n\tfunction trim(s) {\r\n\t\t\twhile (s.substring(0,1) == ' ') {\r\n\t\t\t\ts = s.substring(1,s.length);\r\n\t\t\t}\r\n\t\t\twhile (s.substring(s.length-1,s.length) == ' ') {\r\n\t\t\t\ts = s.substring(0,s.length-1);\r\n");
// Each setter writes a 90-day cookie whose name joins a role prefix with the server-supplied
// suffix; DOJO_COOKIE is null until the loader callback runs, so these must not be called before
// that.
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
// Another lookup of the request bean as PbxAdminBase; `admin` and the menu-1 value drive which
// side-menu items are built and which one is marked selected.
com.galvetix.pbxadmin.PbxAdminBase admin = (com.galvetix.pbxadmin.PbxAdminBase)com.galvetix.web.Bean.getBean( request, response );

String topMenu1 = admin.getMenu(1);
admin.getMenu(2);

// t_user decides between the user-menu branch and the empty-category branch below; _prtenant goes
// into URL queries and the PBX menu attributes.
String t_user = admin.getUser();
String _prtenant = admin.getProcessTenant();

out.write("\r\n");
out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
// Builds a webphone() script function: it warns when no RTCPeerConnection variant exists but
// carries on, asks the gate whether this user may use the web phone, opens a popup when the reply
// is exactly "true", and otherwise, or on request error, navigates to the web phone settings. The
// user name is escaped with jsString because it sits in single-quoted strings.
out.write("<!--    \r\n\r\n\tfunction webphone(){\r\n\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n\t        // WebRTC enabled\r\n\t    }else{\r\n\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n\t    }\t\r\n\t\trequire(\r\n\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\t\tfunction( Registry, XHR ){\r\n\t\t\t\t\tvar query = 'bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=");
out.print(jsString(t_user));
out.write("';\r\n\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n\t\t\t\t\t).then(\r\n\t\t\t\t\t\tfunction( ret ){\r\n\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n\t\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
out.print(jsString(t_user));
out.write("' );\t\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t,\r\n\t\t\t\t\t\tfunction(err){\r\n\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
out.print(jsString(t_user));
// addSidemenuCategoryItem falls back to the link as the menu id when none is given and appends one
// item object to the array passed in, so each category's items keep the order of the calls.
out.write("' );\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t);\r\n\t}\r\n\r\n\r\n\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n\t\tif( !menuId ){\r\n\t\t\tmenuId = link;\r\n\t\t}\r\n\t\tvar item ={\r\n\t\t\tmenu_id : menuId,\r\n\t\t\tcontent : content,\r\n\t\t\tlink : link,\r\n\t\t\tselected : selected\r\n\t\t};\r\n\t\tar.push( item );\r\n\t}\r\n\t\r\n\t\t\r\n\t");
// Each usermenu.* property defaults to "0", meaning the item shows unless the property is set to
// another value; admins (bAdmin) get the item regardless. Example: with usermenu.phones=1, a
// non-admin user loses the Phones entry and an admin keeps it.
Properties pbxProp = PbxAdminBase.getPbxProperties();
if( t_user != null ){
out.write("\r\n\t\t var itemsUser = [];\r\n\t\t");
if( admin.hasUserMenu() ){

					// Builds the user query suffix from URL-encoded values; for user "101" and
					// tenant "t1" it is "&user=101&_prtenant=t1", and with no tenant the tenant
					// part is empty.
					String t_encodedUser = NetUtil.encodeURLParam(t_user, "UTF-8");
					String t_encodedTenant = (_prtenant == null) ? "" : "&_prtenant=" + NetUtil.encodeURLParam(_prtenant, "UTF-8");
					
					String t_tenantUserQuery = t_user == null ? "" : "&user=" + t_encodedUser + t_encodedTenant;
					
out.write("\r\n\t\t\t\tvar t_tenantUserQuery = \"");
out.print( HtmlUtil.escapeDq(t_tenantUserQuery) );
out.write("\";\r\n\t\t\t\t");
if( admin.bAdmin || "0".equals(pbxProp.getProperty( "usermenu.user", "0" ) ) ){
out.write("\r\n\t\t      \t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
out.print( HtmlUtil.escapeDq(admin.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_USER") ) );
out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
// The last argument marks the item selected when the current menu-1 value matches this item's key,
// so exactly the page being viewed is highlighted.
out.print( "pbx_user_info".equals(topMenu1) );
out.write(");\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
if( admin.bAdmin || "0".equals(pbxProp.getProperty( "usermenu.phones", "0" ) ) ){
out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
out.print( HtmlUtil.escapeDq(admin.getMessage("jsp.pbxadmin.web.PbxPhones.TITLE") ) );
out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
out.print( "pbx_user_phone".equals(topMenu1) );
out.write(");\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
if( admin.bAdmin || "0".equals(pbxProp.getProperty( "usermenu.inbound", "0" ) ) ){
out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
out.print( HtmlUtil.escapeDq(admin.getMessage("jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND") ) );
out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
out.print( "pbx_user_inbound".equals(topMenu1) );
out.write(");\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
if( admin.bAdmin || "0".equals(pbxProp.getProperty( "usermenu.voicemail", "0" ) ) ){
out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
out.print( HtmlUtil.escapeDq(admin.getMessage("jsp.pbxadmin.web.PbxMessages.TITLE") ) );
out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
out.print( "pbx_user_voicemail".equals(topMenu1) );
out.write(");\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
// Call status is offered in the user menu only to non-admins; admins reach call status through the
// tenant or PBX categories instead.
if( false == admin.bAdmin ){
out.write("\r\n\t\t\t\t\t");
if( admin.bAdmin || "0".equals(pbxProp.getProperty( "usermenu.callstatus", "0" ) ) ){
out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
out.print( HtmlUtil.escapeDq( admin.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE") ) );
out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
out.print( "pbx_user_callstatus".equals(topMenu1) );
out.write(");\r\n\t\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
if( admin.bAdmin || "0".equals(pbxProp.getProperty( "usermenu.logs", "0" ) ) ){
out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
out.print( HtmlUtil.escapeDq(admin.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") ) );
out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
out.print( "pbx_user_log".equals(topMenu1) );
out.write(");\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
if( false == admin.bAdmin ){
out.write("\r\n\t\t\t\t\t");
// Notes for a user need both usermenu.notes and menu.notes to be "0" (their default), so setting
// either one hides the item.
if( admin.bAdmin || ( "0".equals(pbxProp.getProperty( "usermenu.notes", "0" ) ) && "0".equals(pbxProp.getProperty( "menu.notes", "0" )) ) ){
out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
out.print( HtmlUtil.escapeDq( admin.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE") ) );
out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
out.print( "pbx_note".equals(topMenu1) );
out.write(" );\r\n\t\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
if( admin.bAdmin || "0".equals(pbxProp.getProperty( "usermenu.account", "0" ) ) ){
out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
out.print( HtmlUtil.escapeDq(admin.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT") ) );
out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
out.print( "pbx_user_account".equals(topMenu1) );
out.write(" );\t\t\t\t\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
// The web phone item is offered only when the encoded user equals the session user, that user's
// manager allows the web phone, WSS is enabled, and, checked in the browser, the page was loaded
// over https.
if( t_encodedUser.equals( admin.getSessionUser() ) ){
	UserManager um = admin.getSessionUserManager();
	if( um != null && um.tnt_webphone && SipAdminBase.isWssEnabled() ){
out.write("\r\n\t\t\t\t\tif( location.protocol == \"https:\" ){\r\n\t\t\t\t\t\taddSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n\t\t\t\t\t}\t\r\n\t\t\t\t");
}
}
out.write("\r\n\t\t\t\t");
}else{
out.write("\r\n\t\t\t\t");
if( admin.bAdmin || "0".equals(pbxProp.getProperty( "usermenu.account", "0" ) ) ){
out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
out.print( HtmlUtil.escapeDq(admin.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT") ) );
out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
out.print( "pbx_user_account".equals(topMenu1) );
out.write(");\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t");
}
// Pushes the user category after its items are built, so it precedes any category pushed later on
// the side menu.
out.write("\r\n\t\t\tvar userCategory_PbxTop = {};\r\n\t\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\t\tuserCategory_PbxTop.title = \"");
out.print( HtmlUtil.escapeDq(admin.getMessage("jsp.pbxadmin.web.PbxFrame.USER")) );
out.write("\";\r\n\t\t\tuserCategory_PbxTop.items = itemsUser;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
}else if( false == UserManager.TNT || admin.isTenant() ){
out.write(" \r\n\t\tvar userCategory_PbxTop = {};\r\n\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\tuserCategory_PbxTop.title = \"");
out.print( HtmlUtil.escapeDq(admin.getMessage("jsp.pbxadmin.web.PbxFrame.USER")) );
out.write("\";\r\n\t\tuserCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
}
out.write("\r\n\t\r\n\t\r\n\t\r\n\t\r\n\t");
out.write("\r\n\r\n\t\r\n\t");
// Tenant admins in multi-tenant mode get a tenant category whose bean links all carry the encoded
// tenant as _prtenant; the prompt link here is the one that leads back to this page.
if( admin.bAdmin && admin.isTenant() && UserManager.TNT ){
	String _encodedTenant = NetUtil.encodeURLParam(_prtenant, "UTF-8" );
	String t_tenantQuery = "&_prtenant=" + _encodedTenant;
	if( admin.isSA() ){
	}
out.write("\r\n\t\t\tvar t_tenantQuery = \"");
out.print( HtmlUtil.escapeDq(t_tenantQuery) );
// The first tenant item is always the extension list, reached through the enterExtension() script
// call rather than a bean URL.
out.write("\";\r\n\t\t\tvar itemsTenant = [];\r\n     \t\taddSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
out.print( HtmlUtil.escapeDq(admin.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE") ) );
out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", ");
out.print( "pbx_extension".equals(topMenu1) );
out.write(");\r\n\t\t\t");
// DID routing shows for SA or when menu.did is "0" (its default); notes follow the same rule with
// menu.notes.
if( admin.isSA() || "0".equals( pbxProp.getProperty( "menu.did", "0" ) )){
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
out.print( HtmlUtil.escapeDq(admin.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE") ) );
out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", ");
out.print( "pbx_did".equals(topMenu1) );
out.write(");\r\n\t\t\t");
}
out.write("\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
out.print( HtmlUtil.escapeDq(admin.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE") ));
out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", ");
out.print( "pbx_prompt".equals(topMenu1) );
out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
out.print( HtmlUtil.escapeDq(admin.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE") ));
out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", ");
out.print( "pbx_admin_callstatus".equals(topMenu1) );
out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
out.print( HtmlUtil.escapeDq(admin.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") ) );
out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", ");
out.print( "pbx_admin_log".equals(topMenu1) );
out.write(");\r\n\t\t\t");
if( admin.isSA() || "0".equals(pbxProp.getProperty( "menu.notes", "0" )) ){
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
out.print( HtmlUtil.escapeDq( admin.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE") ) );
out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", ");
out.print( "pbx_note".equals(topMenu1) );
out.write(");\r\n\t\t\t");
 } 
out.write("\r\n\t\t\t");
// The tenant options entry is offered to SA only.
if( admin.isSA() ){
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
out.print( HtmlUtil.escapeDq(admin.getMessage("jsp.pbxadmin.web.PbxOption.TITLE") ));
out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", ");
out.print( "pbx_tenant_options".equals(topMenu1) );
out.write(");\r\n\t\t\t");
}
out.write("\r\n\t\t\t\r\n\t\t\tvar tenantCategory_PbxTop = {};\r\n\t\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\t\ttenantCategory_PbxTop.title = \"");
out.print( HtmlUtil.escapeDq( admin.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT") ));
out.write("\";\r\n\t\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\t\ttenantCategory_PbxTop.items = itemsTenant;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t");
}else if( UserManager.TNT && admin.bAdmin ){
out.write("\r\n\t\tvar tenantCategory_PbxTop = {};\r\n\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\ttenantCategory_PbxTop.title = \"");
out.print( HtmlUtil.escapeDq( admin.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT") ));
out.write("\";\r\n\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\ttenantCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t");
}
out.write("\r\n\t\r\n\t");
out.write("\r\n\t\r\n\t\r\n\t");

		// Single-tenant admins set the request attributes that the block right after reads back;
		// the menu type "sa_single" selects the single-PBX item set. This branch and the "sa_mt"
		// one below need opposite values of UserManager.TNT, so at most one of them runs.
		if( admin.bAdmin && false == UserManager.TNT) {
out.write("\r\n\t\t\t");
	request.setAttribute("_jsp_topmenu",topMenu1);
	request.setAttribute("_jsp_t_user",t_user);
	request.setAttribute("_jsp_t_tenant",_prtenant);
	request.setAttribute("_jsp_pbx_bean",admin);
	request.setAttribute("_jsp_pbx_menu","sa_single");
out.write("\t\t\r\n\t\t");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");

// Reads back the attributes set just above; a null tenant becomes "" so the tenant length checks
// in the multi-tenant branch cannot fail on null.
String _jsp_pbx_menu = (String)request.getAttribute("_jsp_pbx_menu");
Bean bean__ = Bean.getBean(request, response);
String _jsp_topmenu = (String)request.getAttribute("_jsp_topmenu");
String _jsp_t_tenant = (String)request.getAttribute("_jsp_t_tenant");
if( _jsp_t_tenant == null ) _jsp_t_tenant = "";
// The cast needs the admin bean stored just above to be a PbxBean, and getPbxProp is called on it
// at once, so the attribute must be set before this point.
PbxBean _jsp_pbx_bean = (PbxBean)request.getAttribute("_jsp_pbx_bean");
Properties _jsp_pbx_prop = _jsp_pbx_bean.getPbxProp();

out.write("\r\n\r\n        ");
if( "sa_single".equals(_jsp_pbx_menu) ){
out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", bean__) ) );
out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
out.print( HtmlUtil.escapeDq(_jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", bean__ ) ) );
out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
out.print( "pbx_extension".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
if( _jsp_pbx_bean.isSA( bean__ ) || "0".equals(_jsp_pbx_prop.getProperty( "menu.prompt", "1" ) ) ){
out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", bean__ ) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
out.print( "pbx_prompt".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
if( _jsp_pbx_bean.isSA( bean__ ) || "0".equals(_jsp_pbx_prop.getProperty( "menu.ars", "1" ) ) ){
out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", bean__ ) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
out.print( "pbx_ars".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
if( _jsp_pbx_bean.isSA( bean__ ) || "0".equals(_jsp_pbx_prop.getProperty( "menu.did", "0" ) ) ){
out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", bean__ ) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
out.print(  "pbx_did".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE", bean__ ) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
out.print( "pbx_admin_callstatus".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE", bean__ ) ) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
out.print( "pbx_admin_log".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
if( _jsp_pbx_bean.isSA( bean__ ) || "0".equals(_jsp_pbx_prop.getProperty( "menu.notes", "0" ) ) ){
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", bean__ ) ) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
out.print( "pbx_note".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
// IVR needs the designer to be enabled first, then SA or menu.ivr set to "0".
if( _jsp_pbx_bean.enabledIVR() ){
out.write("\t\t\t\r\n\t\t\t\t\t");
if( _jsp_pbx_bean.isSA( bean__ ) || "0".equals(_jsp_pbx_prop.getProperty( "menu.ivr", "1" ) ) ){
out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", bean__ ) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
out.print( "pbx_ivr".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t\t");
}
out.write("\t\t\t\r\n\t\t\t\t");
}
out.write("\t\t\t\r\n\t\t\t\t");
// Options are listed for SA only, as the last PBX item.
if( _jsp_pbx_bean.isSA( bean__ ) ){
out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", bean__ ) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
out.print( "pbx_options".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
}
}else if( "sa_mt".equals( _jsp_pbx_menu ) ){
out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", bean__ ) ) );
out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE", bean__ ) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
out.print( "pbx_tenants".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", bean__ ) ) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
out.print( "pbx_prompt".equals(_jsp_topmenu) && _jsp_t_tenant.length()==0 );
out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", bean__ ) ) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
out.print( "pbx_ars".equals(_jsp_topmenu) );
out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", bean__ ) ) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
out.print( "pbx_note".equals(_jsp_topmenu) && _jsp_t_tenant.length()==0);
out.write(");\r\n\t\t\t");
if( _jsp_pbx_bean.enabledIVR() ){
out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", bean__ ) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
out.print( "pbx_ivr".equals(_jsp_topmenu) );
out.write(");\r\n\t\t\t");
}
out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", bean__ ) ) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
out.print( "pbx_options".equals(_jsp_topmenu) );
out.write(");\r\n\t");
}
out.write("\r\n\r\n");
out.write("\r\n\t");
}
out.write("\r\n");
// Multi-tenant SA case: the same attribute hand-off, but with menu type "sa_mt", so in the block
// below only the multi-tenant branch runs; its locals are scoped to this block and do not clash
// with the earlier ones.
if( admin.isSA() && UserManager.TNT ){
out.write("\r\n\t\t\t");
	request.setAttribute("_jsp_topmenu",topMenu1);
	request.setAttribute("_jsp_t_user",t_user);
	request.setAttribute("_jsp_t_tenant",_prtenant);
	request.setAttribute("_jsp_pbx_bean",admin);
	request.setAttribute("_jsp_pbx_menu","sa_mt");
out.write("\t\t\r\n\t\t");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");

// Reads back what was just set; the single-PBX branch below is skipped here because _jsp_pbx_menu
// is "sa_mt".
String _jsp_pbx_menu = (String)request.getAttribute("_jsp_pbx_menu");
Bean bean__ = Bean.getBean(request, response);
String _jsp_topmenu = (String)request.getAttribute("_jsp_topmenu");
String _jsp_t_tenant = (String)request.getAttribute("_jsp_t_tenant");
if( _jsp_t_tenant == null ) _jsp_t_tenant = "";
PbxBean _jsp_pbx_bean = (PbxBean)request.getAttribute("_jsp_pbx_bean");
Properties _jsp_pbx_prop = _jsp_pbx_bean.getPbxProp();

out.write("\r\n\r\n        ");
if( "sa_single".equals(_jsp_pbx_menu) ){
out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", bean__ ) ) );
out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
out.print( HtmlUtil.escapeDq(_jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", bean__ ) ) );
out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
out.print( "pbx_extension".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
if( _jsp_pbx_bean.isSA( bean__ ) || "0".equals(_jsp_pbx_prop.getProperty( "menu.prompt", "1" ) ) ){
out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", bean__ ) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
out.print( "pbx_prompt".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
if( _jsp_pbx_bean.isSA( bean__ ) || "0".equals(_jsp_pbx_prop.getProperty( "menu.ars", "1" ) ) ){
out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", bean__ ) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
out.print( "pbx_ars".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
if( _jsp_pbx_bean.isSA( bean__ ) || "0".equals(_jsp_pbx_prop.getProperty( "menu.did", "0" ) ) ){
out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", bean__ ) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
out.print(  "pbx_did".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE", bean__ ) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
out.print( "pbx_admin_callstatus".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE", bean__ ) ) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
out.print( "pbx_admin_log".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
if( _jsp_pbx_bean.isSA( bean__ ) || "0".equals(_jsp_pbx_prop.getProperty( "menu.notes", "0" ) ) ){
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", bean__ ) ) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
out.print( "pbx_note".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\t");
if( _jsp_pbx_bean.enabledIVR() ){
out.write("\t\t\t\r\n\t\t\t\t\t");
if( _jsp_pbx_bean.isSA( bean__ ) || "0".equals(_jsp_pbx_prop.getProperty( "menu.ivr", "1" ) ) ){
out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", bean__ ) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
out.print( "pbx_ivr".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t\t");
}
out.write("\t\t\t\r\n\t\t\t\t");
}
out.write("\t\t\t\r\n\t\t\t\t");
if( _jsp_pbx_bean.isSA( bean__ ) ){
out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", bean__ ) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
out.print( "pbx_options".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
}
}else if( "sa_mt".equals( _jsp_pbx_menu ) ){
out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", bean__ ) ) );
out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE", bean__ ) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
out.print( "pbx_tenants".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", bean__ ) ) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
out.print( "pbx_prompt".equals(_jsp_topmenu) && _jsp_t_tenant.length()==0 );
out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", bean__ ) ) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
out.print( "pbx_ars".equals(_jsp_topmenu) );
out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", bean__ ) ) );
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
out.print( "pbx_note".equals(_jsp_topmenu) && _jsp_t_tenant.length()==0);
out.write(");\r\n\t\t\t");
if( _jsp_pbx_bean.enabledIVR() ){
out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", bean__ ) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
out.print( "pbx_ivr".equals(_jsp_topmenu) );
out.write(");\r\n\t\t\t");
}
out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
out.print( HtmlUtil.escapeDq( _jsp_pbx_bean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", bean__ ) ) );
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
// SIP menus are built for SA or for single-tenant admins; login is fixed to "sa" and pbx to
// "true", so only the PBX system and maintenance menus can appear, never the domain menu.
if( admin.isSA() || (admin.bAdmin && false == UserManager.TNT) ){
out.write("\r\n\t\t   ");
request.setAttribute("_jsp_sip_menu",topMenu1);
request.setAttribute("_jsp_sip_login","sa");
request.setAttribute("_jsp_sip_pbx","true");
request.setAttribute("_jsp_sip_advanced", String.valueOf( UserManager.ADVANCED_SIPSV));
out.write(" \r\n\t\t   ");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");

// Reads the SIP attributes just set; the PBX bean attribute below exists only when one of the PBX
// menu blocks above ran.
String _jsp_sip_menu = (String)request.getAttribute("_jsp_sip_menu");
String _jsp_sip_login = (String)request.getAttribute("_jsp_sip_login");
String _jsp_sip_advanced = (String)request.getAttribute("_jsp_sip_advanced");
String _jsp_sip_pbx = (String)request.getAttribute("_jsp_sip_pbx");
String _jsp_sip_domain = (String)request.getAttribute("_jsp_sip_domain");

Bean bean__ = (Bean)Bean.getBean(request, response);
// _jsp_pbx_bean may be null when neither PBX menu block ran; the hide check treats null as "do not
// hide".
PbxBean _jsp_pbx_bean = (PbxBean)request.getAttribute("_jsp_pbx_bean");

boolean serverMenuHidden = false;
boolean systemMenuHidden = false;
boolean maintMenuHidden = false;

// A PBX bean user who is not SA has the server, system and maintenance categories suppressed.
if( _jsp_pbx_bean != null && _jsp_pbx_bean.isSA( bean__ ) == false) 
{
	serverMenuHidden = true;
	systemMenuHidden = true;
	maintMenuHidden = true;
}

// Any login other than "domain" gets the server/system menus; here login is always "sa".
if( false == "domain".equals(_jsp_sip_login) )
{
	if( serverMenuHidden == false ) {
out.write("\r\n\t\t\tvar itemsSipserver = [];\r\n\t\t\tvar mSipServer = {\r\n\t\t\t\tcategory_id : \"sipservermenu\",\r\n\t\t\t\ttitle : \"SIP SERVER\",\r\n\t\t\t\ttoggleable : false,\r\n\t\t\t\titems : itemsSipserver\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n\t\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
out.print("sip_registered".equals(_jsp_sip_menu));
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
out.print("sip_sessions".equals(_jsp_sip_menu));
out.write(");\r\n\t\r\n\t\t\t");
if( SipAdminBase.isUseAuthDb() ){
out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
out.print("sip_users".equals(_jsp_sip_menu));
out.write(");\r\n\t\t\t");
}
out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
out.print("sip_dialplan".equals(_jsp_sip_menu));
out.write(");\r\n\t\t\t\t\t   \r\n\t\t\t");
// Aliases appear for a SIP-only setup or when advanced SIP is on; with pbx "true" here, it depends
// only on the advanced flag.
if( ( false == "true".equals(_jsp_sip_pbx)) || "true".equals(_jsp_sip_advanced) ){
out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
out.print("sip_alias".equals(_jsp_sip_menu));
out.write(");\r\n\t\t\t");
}
out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
out.print("sip_log".equals(_jsp_sip_menu));
out.write(");\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
out.print("sip_pn".equals(_jsp_sip_menu));
out.write(" );\r\n\t\t\t");
// Domains are left out whenever the server runs with the PBX, so this item never appears from this
// page.
if( false == "true".equals(_jsp_sip_pbx)){
out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
out.print("sip_domain".equals(_jsp_sip_menu));
out.write(" );\r\n\t\t\t");
}
out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
out.print("sip_conf".equals(_jsp_sip_menu));
out.write(");\r\n\t");
} 
out.write("\r\n\t\t\r\n\t");
// With the PBX, system and maintenance menus point at the PBX beans (PbxServerStatus, PbxAutoSync,
// PbxInvoker, PbxManage); the other branch uses the SIP-only equivalents.
if( "true".equals(_jsp_sip_pbx) ) {
	if( systemMenuHidden == false ) {
out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
out.print("status".equals(_jsp_sip_menu));
out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
out.print("blocklist".equals(_jsp_sip_menu));
out.write(");\r\n\t\t\t\t");
// Provisioning is listed only while Provisioning reports itself enabled; the same check guards it
// in the SIP-only and domain menus.
if( Provisioning.isEnable() ){
out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
out.print("provisioning".equals(_jsp_sip_menu));
out.write("); \r\n\t\t\t    ");
}
out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
out.print("openflow".equals(_jsp_sip_menu));
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxAutoSync\",  \"Redundancy\", itemsSystemmenu, \"pbxadmin.web.PbxAutoSync@system\",  ");
out.print("redundancy".equals(_jsp_sip_menu));
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
out.print("tools".equals(_jsp_sip_menu));
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
out.print("diagnostics".equals(_jsp_sip_menu));
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
out.print("sysadmin".equals(_jsp_sip_menu));
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
out.print("email".equals(_jsp_sip_menu));
out.write(");\r\n\t\t\t\t\r\n\t\t");
}
out.write("\r\n\t\t");
 // Maintenance is pushed after system, so it sits below it; both start open and can be toggled.
 if( maintMenuHidden == false ) { 
out.write("\t\t\t\t\t\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
out.print("start_shutdown".equals(_jsp_sip_menu));
out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
out.print("software".equals(_jsp_sip_menu));
out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
out.print("m_settings".equals(_jsp_sip_menu));
out.write(" ); \r\n\t\t\t");
}
}else{
// SIP-only variant: its block-list item uses the key sip_blocklist rather than blocklist, and the
// maintenance category has no open flag.
out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerStatus\",  \"Status\", itemsSystemmenu, \"sipadmin.web.ServerStatus@system\",  ");
out.print("status".equals(_jsp_sip_menu));
out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
out.print("sip_blocklist".equals(_jsp_sip_menu));
out.write(");\r\n\t\t\t\t");
if( Provisioning.isEnable() ){
out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
out.print("provisioning".equals(_jsp_sip_menu));
out.write("); \r\n\t\t\t    ");
}
out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
out.print("openflow".equals(_jsp_sip_menu));
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SipAutoSync\",  \"Redundancy\", itemsSystemmenu, \"sipadmin.web.SipAutoSync@system\",  ");
out.print("redundancy".equals(_jsp_sip_menu));
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
out.print("tools".equals(_jsp_sip_menu));
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
out.print("diagnostics".equals(_jsp_sip_menu));
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
out.print("sysadmin".equals(_jsp_sip_menu));
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
out.print("email".equals(_jsp_sip_menu));
out.write(");\r\n\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\t//open : false,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerInvoker\",  \"Start/Shutdown\", itemsMaintemenu, \"sipadmin.web.ServerInvoker@maintenance\",  ");
out.print("start_shutdown".equals(_jsp_sip_menu));
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Manage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"sipadmin.web.Manage&page=backup@maintenance\",  ");
out.print("software".equals(_jsp_sip_menu));
out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"sipadmin.web.SipSettings\",  \"Settings\", itemsMaintemenu, \"sipadmin.web.SipSettings@maintenance\",  ");
out.print("m_settings".equals(_jsp_sip_menu));
out.write(" );\r\n\t\t");
}
}else{
										// Domain logins build a domain menu whose links carry the
										// URL-encoded process domain as _prdomain, or nothing when
										// there is none; the request bean must be a SipAdminBase
										// for this cast.
										String _encodedDomain = null;
										String _prdomain = null;
										SipAdminBase base = (SipAdminBase)bean__;
										if( base != null ) _prdomain = base.getProcessDomain();
										_encodedDomain = ( _prdomain == null) ? "" : "&_prdomain=" + NetUtil.encodeURLParam(_prdomain, "UTF-8");

out.write("\r\n\t\tvar itemsDomain = [];\r\n\t\tvar mDomain = {\r\n\t\t\tcategory_id : \"domainmenu\",\r\n\t\t\ttitle : \"Domain\",\r\n\t\t\t//\"toggleable\" : true,\r\n\t\t\t\"items\" : itemsDomain\r\n\t\t}\r\n\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
out.print(_encodedDomain);
out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
out.print("sip_users".equals(_jsp_sip_menu));
out.write(");\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
out.print(_encodedDomain);
out.write("\",  \"Domains\", itemsDomain, \"sipadmin.web.DomainEdit@domainmenu\",  ");
out.print("sip_domain".equals(_jsp_sip_menu));
out.write(");\r\n\t\t");

		if( Provisioning.isEnable() ){	
		
out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsDomain, \"sipadmin.web.ProvisioningDevices@domainmenu\", ");
out.print("provisioning".equals(_jsp_sip_menu));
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
out.write("<!--\r\n\r\naddOnBeforeDisplay(\r\n\tfunction(){\r\n\t");
 
// When this page is the prompt bean, a before-display callback records it as the last opened page:
// tenants get the tenant cookie with the plain bean name, others the admin cookie with "&type=sa"
// appended. The callback then calls initPage.
if( bean.getBeanName().equals( "pbxadmin.web.PbxPromptSys") ){
 	if( bean.isTenant() ){
 		/* user is logged-in as Tenant */
 		
out.write("\t\t\r\n\t\t\t\tsetTenantOpenPage( '");
out.print( bean.getBeanName() );
out.write("' );\r\n\t");
 	}else{ 
 		/* user is logged-in as Admin */
 		
out.write("\t\t\r\n\t\t\t\tsetSaOpenPage( '");
out.print( bean.getBeanName() + "&type=sa");
out.write("' );\t\t\t\r\n\t");
 	}
}
// fpu rejects a prompt name unless it is one or more ASCII letters, digits or underscores (an
// empty name fails because of the +), then sets the operation and submits. dl asks for
// confirmation before setting delete; pl sets play; both fill sel and lang from the row.
out.write("\r\n\t\tinitPage();\r\n\t}\r\n);\r\n\t\r\n\r\nfunction fpu(s){\r\n\r\n\tvar myRegxp = /^[a-zA-Z0-9_]+$/; \r\n\tif(document.ffile.sname.value.match(myRegxp)==null) \r\n\t{ \r\n\t\talert( \"");
out.print( bean.getMessage("com.galvetix.pbxadmin.PbxAdminBase.INVALID_CHARACTER") );
out.write("\" ); \r\n\t\tdocument.ffile.sname.focus();\r\n\t\treturn false;\r\n\t} \r\n\r\n\tdocument.ffile.operation.value = s;\r\n\tsubmitForm( document.ffile );\r\n}\r\n\r\nfunction dl( confirm_message, s, lng  ){\r\n\tif( confirm(confirm_message) ){\r\n\t\tdocument.ffile.operation.value = 'delete';\r\n\t\tdocument.ffile.sel.value = s;\r\n\t\tdocument.ffile.lang.value = lng;\r\n\t\tsubmitForm( document.ffile );\r\n\t}\r\n}\r\n\r\nfunction pl( s, lng ){\r\n\r\n\tdocument.ffile.operation.value = 'play';\r\n\tdocument.ffile.sel.value = s;\r\n\tdocument.ffile.lang.value = lng;\r\n\tsubmitForm( document.ffile );\r\n\r\n}\r\n\r\nfunction onSelectFile(){\r\n\tdocument.getElementById(\"select_file_text\").innerHTML = document.getElementById(\"select_file\").value;\r\n}\r\n\r\n//-->\r\n");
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
// Another lookup of the request bean; menu-1 picks which tab set is sent to the frame and menu-2
// names the tab to mark active.
com.galvetix.pbxadmin.PbxAdminBase adminTop = (com.galvetix.pbxadmin.PbxAdminBase)com.galvetix.web.Bean.getBean( request, response );

String topMenu1Top = adminTop.getMenu(1);
String topMenu2Top = adminTop.getMenu(2);

out.write("\r\n");
out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
// Redefines DojoDeferred and DOJO_COOKIE globals from their own loader call, and starts
// tabMenuData empty so pages with no matching menu-1 send no tabs.
out.write("<!--\r\nDojoDeferred = null;\r\nDOJO_COOKIE = null;\r\nrequire( [\"dojo/Deferred\",\"dojo/cookie\"],\r\n\tfunction( Deferred, DojoCookie ){\r\n\t\tDojoDeferred = Deferred;\r\n\t\tDOJO_COOKIE = DojoCookie;\r\n\t}\r\n);\r\n\r\nvar tabMenuData = [];\r\n//-->\r\n");
out.write("</script>\r\n\t\t");
// The chain checks menu-1 in a fixed order and the first match wins; each branch replaces
// tabMenuData with one row of tab objects.
if( "pbx_options".equals(topMenu1Top) ){
out.write("\r\n\t\t\t");
out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [\r\n\t\t\t\t\t\t[\r\n\t\t\t\t\t\t\t{name:\"");
out.print(adminTop.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_SETTINGS") );
out.write("\",id:\"general\",bean:\"pbxadmin.web.PbxOption\"},\r\n\t\t\t\t\t\t\t{name:\"");
out.print(adminTop.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_USER_ACCESS") );
out.write("\",id:\"useraccess\",bean:\"pbxadmin.web.PbxOption&page=1\"},\r\n\t\t\t\t\t\t\t{name:\"");
out.print(adminTop.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE") );
out.write("\",id:\"phonetype\",bean:\"pbxadmin.web.PbxPhoneTypeList\"}\r\n\t\t\t\t\t\t\t");
// Extra tabs are added with a leading comma so the array stays valid whether or not they are
// present.
if( com.galvetix.pbx.Setting.ADVANCED ){
out.write("\r\n\t\t\t\t\t\t\t\t,{name:\"");
out.print(adminTop.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_EXCONFIG") );
out.write("\",id:\"exconfig\",bean:\"pbxadmin.web.PbxExConfig\"}\r\n\t\t\t\t\t\t\t");
}
out.write("\r\n\r\n\r\n\t\t\t\t\t\t]\r\n\t\t\t\t];\r\n\t\t\t");
out.write("</script>\r\n\r\n\r\n\t\t");
}else if( "pbx_extension".equals(topMenu1Top) ){
out.write("\r\n\t\t\t");
out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
out.print(adminTop.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_USER"));
out.write("\",id:\"pbx_extension_user\",bean:\"pbxadmin.web.PbxUserList&etype=user\"},\r\n\t\t\t\t\t{name:\"");
out.print(adminTop.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_RINGGROUP"));
out.write("\",id:\"pbx_extension_ringgroup\",bean:\"pbxadmin.web.PbxUserList&etype=ringgroup\"},\r\n\t\t\t\t\t{name:\"");
out.print(adminTop.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONDITIONAL"));
out.write("\",id:\"pbx_extension_conditional\",bean:\"pbxadmin.web.PbxUserList&etype=conditional\"},\r\n\t\t\t\t\t{name:\"");
out.print(adminTop.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_IVR"));
out.write("\",id:\"pbx_extension_ivr\",bean:\"pbxadmin.web.PbxUserList&etype=ivr\"},\r\n\t\t\t\t\t{name:\"");
out.print(adminTop.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONFERENCE"));
out.write("\",id:\"pbx_extension_conference\",bean:\"pbxadmin.web.PbxUserList&etype=conference\"},\r\n\t\t\t\t\t{name:\"");
out.print(adminTop.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CALLBACK"));
out.write("\",id:\"pbx_extension_callback\",bean:\"pbxadmin.web.PbxUserList&etype=callback\"}\r\n\t\t\t\t]];\r\n\t\t\t");
out.write("</script>\r\n\t\t");
}else if( "redundancy".equals(topMenu1Top) ){
out.write("\r\n\t\t\t");
out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"Auto Sync\",id:\"autosync\",bean:\"pbxadmin.web.PbxAutoSync\"},\r\n\t\t\t\t{name:\"Mirroring\",id:\"sip_mirroring\",bean:\"sipadmin.web.Redundancy\"},\r\n\t\t\t\t{name:\"Heartbeat\",id:\"sip_heartbeat\",bean:\"sipadmin.web.Heartbeat\"}\r\n\t\t\t]];\r\n\t\t");
out.write("</script>\r\n\t\t");
}else if( "software".equals(topMenu1Top) ){
out.write("\r\n\t\t\t");
out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"Back Up\",id:\"pbx_backup\",bean:\"pbxadmin.web.PbxManage&page=backup\"},\r\n\t\t\t\t\t{name:\"Restore\",id:\"pbx_restore\",bean:\"pbxadmin.web.PbxManage&page=restore\"}\r\n\t\t\t\t\t");
 // Report appears only in multi-tenant mode; Software Update is hidden for multi-PBX, Activate
 // License for the small SAXA variant.
 if( adminTop.isMT() ) { 
out.write("\r\n\t\t\t\t\t\t,{name:\"Report\",id:\"pbx_report\",bean:\"pbxadmin.web.PbxTenantReport\"}\r\n\t\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t\t");
 if( false == adminTop.isPbxMultiPbx() ){ 
out.write("\r\n\t\t\t\t\t\t,{name:\"Software Update\",id:\"pbx_update\",bean:\"pbxadmin.web.PbxUpdate\"}\r\n\t\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t\t");
 if( false == adminTop.isSaxaSmall() ){ 
out.write("\r\n\t\t\t\t\t\t,{name:\"Activate License\",id:\"pbx_reactivate\",bean:\"pbxadmin.web.PbxReactivate\"}\r\n\t\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t\t");
 // Remote Support is offered when remote.support holds at least three characters; an unset
 // property defaults to "" and hides it.
 if( adminTop.getPbxProp().getProperty( "remote.support", "" ).length() >= 3 ){ 
out.write("\r\n\t\t\t\t\t\t,{name:\"Remote Support\",id:\"pbx_support\",bean:\"pbxadmin.web.PbxSupport\"}\r\n\t\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t]];\r\n\t\t\t");
out.write("</script>\r\n\t\t");
}else if( UserManager.JSCRIPT && "pbx_admin_log".equals(topMenu1Top) ){
out.write("\r\n\t\t\t");
out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
out.print(adminTop.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE"));
out.write("\",id:\"pbx_admin_log\",bean:\"pbxadmin.web.PbxAdminLog\"},\r\n\t\t\t\t\t{name:\"");
out.print(adminTop.getMessage("jsp.pbxadmin.web.PbxIvrLog.TITLE"));
out.write("\",id:\"pbx_ivr_log\",bean:\"pbxadmin.web.PbxIvrLog\"}\r\n\t\t\t\t]];\r\n\t\t\t");
out.write("</script>\r\n\t\t");
}else if( "status".equals(topMenu1Top) ){
out.write("\r\n\t\t\t");
out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"PBX\",id:\"pbx_status\",bean:\"pbxadmin.web.PbxServerStatus\"},\r\n\t\t\t\t{name:\"Media Server\",id:\"ms_status\",bean:\"pbxadmin.web.PbxServerStatus&page=ms\"},\r\n\t\t\t\t{name:\"SIP Server\",id:\"serverstatus\",bean:\"sipadmin.web.ServerStatus\"},\r\n            \t{name:\"System\",id:\"system_status\",bean:\"sipadmin.web.SystemStatus\"}\r\n\t\t\t]];\r\n\t\t");
out.write("</script>\r\n\t\t ");
 }
out.write("\r\n\t");
// Hands the tabs to the parent frame's admin frame, so this page must be loaded inside a frame
// whose parent defines _FRAME_PAGE. The empty initPage is the function the before-display callback
// above calls.
out.write("<script type=\"text/javascript\">\r\n\t\twindow.parent._FRAME_PAGE.getAdminFrame().setTabMenu( tabMenuData, \"");
out.print( topMenu2Top );
out.write("\" );\r\n\t\tfunction initPage(){\r\n\t\t}\r\n\t");
out.write("</script>");
out.write("\r\n");
out.write("<h1 class=\"title section_indent_l\" >");
out.print( bean.getMessage("jsp.pbxadmin.web.PbxPromptSys.SUBTITLE") );
out.write("</h1>\r\n");
out.write("<div class=\"section_separator_l\">");
out.write("</div>\r\n");
out.write("<div class=\"section_indent_l content_space\" >\r\n");
// The bean's status message is shown only when non-empty, HTML-escaped.
if( bean.message.length() > 0 ){
out.write("<div class=\"message\" >");
out.print( HtmlUtil.escape(bean.message) );
out.write("</div>");
}
out.write("\r\n");
// Multipart POST to the gate; bean names this page's bean, and operation, sel and lang start empty
// or at "en" until fpu, dl or pl fill them before submitting.
out.write("<form name=ffile action=gate method=POST enctype=\"multipart/form-data\">\r\n\t");
out.write("<input type=hidden name=bean value=\"pbxadmin.web.PbxPromptSys\" >\r\n\t");
out.write("<input type=hidden name=operation value=\"\" >\r\n\t");
out.write("<!--input type=hidden name=selvm value=\"\" -->\r\n\t");
out.write("<input type=hidden name=sel value=\"\" >\r\n\t");
out.write("<input type=hidden name=lang value=\"en\" >\r\n\t");
out.write("<!--/FORM-->\r\n\t");
out.write("<!-- form part -->\r\n\t");
out.write("<table class=\"t_side\">");
out.write("<tbody>\r\n\t\t");
out.write("<tr>\r\n\t\t\t");
out.write("<td>\r\n\t\t\t");
out.write("<label for=\"pLanguage\" title=\"");
out.print( bean.getMessage("jsp.pbxadmin.web.PbxPromptSys.LANGUAGE_ALT") );
out.write("\" >");
out.print( bean.getMessage("jsp.pbxadmin.web.PbxPromptSys.LANGUAGE") );
out.write("</label>\r\n\t\t\t");
out.write("</td>\r\n\t\t\t");
out.write("<td>\r\n\t\t\t\t\t");
// The language select always starts with "common", then one option per property choice, with the
// option whose value equals the bean's current language marked selected. Example: values
// ["en","ja"] with slang "ja" marks the second generated option.
out.write("<select data-dojo-type=\"dijit/form/Select\" name=\"pLanguage\">\r\n\t\t\t\t\t\t\t");
out.write("<option value=\"common\">Common");
out.write("</option>\r\n\t\t\t\t\t");
// Options and values are parallel arrays from the bean's property info; the loop is bounded by
// options.length, so values must have at least as many entries.
RadioPropertyInfo pi = (RadioPropertyInfo)bean.pInfo;
String options[] = pi.getOptions();
String values[] = pi.getValues();
for (int i=0; i < options.length ; i++) {
	String SELECTED = "";
	if ( values[i].equals(bean.slang)) {
		SELECTED = " selected=\"selected\" ";
											
		}
						out.println("<option value='"+values[i]+"' "+SELECTED+">"+options[i]+"</option>");
					}
out.write("\r\n\t\t\t\t\t");
out.write("</select>\r\n\t\t\t");
out.write("</td>\r\n\t\t");
out.write("</tr>\r\n\t    ");
out.write("<tr>\r\n\t\t\t");
out.write("<td>\r\n\t\t\t\t");
out.write("<label for=\"sname\" title=\"");
out.print( bean.getMessage("jsp.pbxadmin.web.PbxPromptSys.NAME_ALT") );
out.write("\" >");
out.print( bean.getMessage("jsp.pbxadmin.web.PbxPromptSys.NAME") );
out.write("</label>\r\n\t\t\t");
out.write("</td>\r\n\t        ");
out.write("<td>\r\n\t\t\t    ");
// The name field is limited to 10 characters by the browser, and fpu limits its characters; the
// server receives whatever passes both.
out.write("<input data-dojo-type=\"dijit/form/TextBox\" type=text name=\"sname\" maxlength=10 size=11>\r\n\t\t    ");
out.write("</td>\r\n\t    ");
out.write("</tr>\r\n\t\t");
out.write("<tr>\r\n\t       \t");
out.write("<td>\r\n\t\t\t\t");
out.write("<label for=\"description\" title=\"");
out.print( bean.getMessage("jsp.pbxadmin.web.PbxPromptSys.DESCRIPTION_ALT") );
out.write("\">");
out.print( bean.getMessage("jsp.pbxadmin.web.PbxPromptSys.DESCRIPTION") );
out.write("</label>\r\n\t\t\t");
out.write("</td>\r\n\t        ");
out.write("<td>\r\n\t\t\t    ");
out.write("<input data-dojo-type=\"dijit/form/TextBox\" type=text name=\"description\" maxlength=100 size=48 />\r\n\t\t    ");
out.write("</td>\r\n\t    ");
out.write("</tr>\r\n\t    ");
out.write("<tr>\r\n\t\t   \t");
out.write("<td>\r\n\t\t\t\t");
out.write("<label for=\"fileHidden\" title=\"");
out.print( bean.getMessage("jsp.pbxadmin.web.PbxPromptSys.FILENAME_ALT") );
out.write("\">");
out.print( bean.getMessage("jsp.pbxadmin.web.PbxPromptSys.FILENAME") );
out.write(" ");
out.write("</label>\r\n\t\t\t");
out.write("</td>\r\n\t\t\t");
out.write("<td>\r\n\t\t\t\t");
out.write("<!--");
out.write("<input type=\"file\" name=\"uploadfile\" multiple=\"false\" data-dojo-type=\"dojox/form/Uploader\" size=\"32\" >&nbsp;-->\r\n\t\t\t\t");
// The file input is a plain HTML input rather than a Dojo uploader, so the multipart form posts it
// directly.
out.write("<input type=\"file\" name=\"uploadfile\" size=\"32\" class=\"file_m\">\r\n\t\t    ");
out.write("</td>\r\n\t\t");
out.write("</tr>\r\n\t    ");
out.write("<tr>\r\n\t\t\t");
out.write("<td>&nbsp;");
out.write("</td>\r\n\t\t\t");
out.write("<td>\r\n\t\t    \t");
out.write("<div class=\"vivid\">");
out.write("<button data-dojo-type=\"dijit/form/Button\" type=\"button\" onClick=\"javascript:fpu('upload');\" class=\"button_m\">");
out.print( bean.getMessage("jsp.pbxadmin.web.PbxUserEdit.UPLOAD") );
out.write("</button>");
out.write("</div>\r\n\t\t\t");
out.write("</td>\r\n\t    ");
out.write("</tr>\r\n\t");
out.write("</tbody>");
out.write("</table>\r\n\r\n    ");
out.write("<div class=\"space_a\">");
out.write("</div>\r\n\t");
out.write("<table class=\"t_list\">\r\n\t\t");
out.write("<thead>\r\n\t\t");
out.write("<tr>\r\n\t\t     ");
out.write("<th class=\"column_name\">");
out.print( bean.getMessage("jsp.pbxadmin.web.PbxPromptSys.NAME") );
out.write("</th>\r\n\t\t     ");
out.write("<th class=\"column_ss\">");
out.print( bean.getMessage("jsp.pbxadmin.web.PbxPromptSys.LANGUAGE") );
out.write("</th>\r\n\t\t     ");
out.write("<th class=\"column_desc\">");
out.print( bean.getMessage("jsp.pbxadmin.web.PbxPromptSys.DESCRIPTION") );
out.write("</th>\r\n\t\t     ");
out.write("<th class=\"column_ss\">&nbsp;");
out.write("</th>\r\n\t\t");
out.write("</tr>\r\n\t\t");
out.write("</thead>\r\n\t\t");
out.write("<tbody>\r\n\t\t");

		// Tenants read the prompt properties of their own tenant; everyone else passes null to
		// getFileProp.
		Properties prop = com.galvetix.pbxadmin.web.PbxPromptSys.getFileProp( bean.isTenant() ? bean.um.tenant : null );
		int c = 0;
		
		// Keys are copied into a list and sorted so rows appear in key order rather than
		// Properties' hash order; c counts the rows written.
		ArrayList l = Collections.list(prop.propertyNames());
		Collections.sort( l );
		Enumeration e = Collections.enumeration( l );
		for( ; e.hasMoreElements() ; ){
			String key = (String)e.nextElement();
			c++;
			
			// The key is split with the StringUtil helpers, given first '.' and then '_' as
			// separators, into the language and prompt name shown in the row; the property value
			// is the description.
			String tempkey = StringUtil.getRightLastOf(key,".");
			String lang = StringUtil.getRightLastOf(tempkey, "_");
			String promptname = StringUtil.getLeftLastOf(tempkey,"_");
			String description = (String)prop.get(key);
		
out.write("\r\n\t\t\t");
out.write("<tr class=\"mover\">\r\n\t\t\t\t");
out.write("<td style=\"text-align:left;\" >");
// Table cells are HTML-escaped, while the same values passed to pl and dl are jsString-escaped
// because they go inside single-quoted JavaScript in an href.
out.print( HtmlUtil.escape(promptname) );
out.write("</td>\r\n\t\t\t\t");
out.write("<td style=\"text-align:center\">");
out.print( HtmlUtil.escape(lang) );
out.write("</td>\r\n\t\t\t\t");
out.write("<td style=\"text-align:left;\" >");
out.print( HtmlUtil.escape(description) );
out.write("</td>\r\n\t\t\t\t");
out.write("<td style=\"text-align:center;\">\r\n\t\t\t\t\t");
out.write("<a href=\"javascript:pl( '");
out.print(jsString(promptname));
out.write("','");
out.print(jsString(lang));
out.write("' )\" >\r\n\t\t\t\t\t\t");
out.write("<img border=0  src=\"common/images/icn_download_16x16.png\" alt=\"");
out.print( bean.getMessage("jsp.pbxadmin.web.PbxPromptSys.DOWNLOAD_ICON") );
out.write("\" >\r\n\t\t\t\t\t");
out.write("</a>\r\n\t\t\t\t\t&nbsp;\r\n\t\t\t\t\t");
out.write("<a href=\"javascript:dl( '");
// The confirmation text is the first argument of dl and is shown through confirm() before the
// delete is submitted.
out.print(bean.getMessage("jsp.pbxadmin.web.PbxPromptSys.CONFIRM_DELETE"));
out.write("','");
out.print(jsString(promptname));
out.write("','");
out.print(jsString(lang));
out.write("' )\" >\r\n\t\t\t\t\t\t");
out.write("<img border=0  src=\"common/images/icn_delete_16x16.png\" alt=\"");
out.print( bean.getMessage("jsp.pbxadmin.web.PbxPromptSys.DELETE_ICON") );
out.write("\" >\r\n\t\t\t\t\t");
out.write("</a>\r\n\t\t\t\t");
out.write("</td>\r\n\t\t\t");
out.write("</tr>\r\n\r\n\t\t");
}
// When no keys were found, one placeholder row with the no-prompts message replaces the list.
if( c == 0 ){
out.write("\r\n\t\t\t");
out.write("<tr>");
out.write("<td colspan=\"5\" style=\"text-align:center;\">--------- ");
out.print( bean.getMessage("jsp.pbxadmin.web.PbxPromptSys.NO_PROMPTS") );
out.write(" ------------");
out.write("</td>");
out.write("</tr>\r\n\t\t");
}
out.write("\r\n\t\t");
out.write("</tbody>\r\n\t");
out.write("</table>\r\n");
out.write("</form>\r\n");
out.write("</div>\r\n");
out.write("</body>\r\n");
out.write("</html>\r\n");
		} catch( Throwable t ) {
			out = _jspx_out;
			if (out != null && out.getBufferSize() != 0)
			out.clearBuffer();
			if (pageContext != null) pageContext.handlePageException(t);
			return;
		} finally {
			// Runs on success and failure alike, returning the page context to the factory; the
			// null check covers a failure before the factory was obtained.
			if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
		}
	}
}
