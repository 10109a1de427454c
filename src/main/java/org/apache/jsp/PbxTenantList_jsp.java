/*
 * Renders the tenant list administration page for one request as a single HTML document. It looks
 * up the request's bean and writes the page head, including the Dojo loader settings and a
 * JavaScript `variables` object filled from that bean's state. It then emits JavaScript calls that
 * build the side menu categories, where each entry depends on admin, tenant, multi-tenant and
 * property flags. Last it writes the tab menu, a table of tenants and a hidden POST form. Some
 * menu sections store values in request attributes, and the section that follows reads them back.
 * Any throwable goes to the page context's error handling, and the page context is always released
 * in `finally`.
 */
package org.apache.jsp;

import com.galvetix.pbx.Setting;
import com.galvetix.pbxadmin.PbxUserManager;

import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

/**
 * Servlet class whose `_jspService` writes the whole page in one pass. The only state kept between
 * requests is the static include list, so the instance itself holds no per-request data.
 */
public class PbxTenantList_jsp extends org.apache.jasper.runtime.HttpJspBase
{
    /**
     * Holds the fragment paths added by the static block below, in the order they were added; the
     * initial capacity of 7 matches the number of `add` calls.
     */
    private static java.util.Vector _jspx_includes = new java.util.Vector( 7 );

    static
    {
    _jspx_includes.add("/jsp/pbxadmin/web/PbxTop.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/PbxJsVariables.jsp");
    _jspx_includes.add("/jsp/pbxadmin/web/PbxMenu.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/PbxTopMenu.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/PbxTopMenu.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/SipTopMenu.jsp");
    _jspx_includes.add("/jsp/pbxadmin/web/PbxRightTop.jsp");
    }

    /**
     * Returns the shared static Vector itself rather than a copy, so any change a caller makes to
     * the list is seen by every instance and every later call.
     */
    public java.util.List getIncludes()
    {
	return _jspx_includes;
    }

    private static String toJsLiteral( Object o )
    {
        String v = String.valueOf( o );
        StringBuilder sb = new StringBuilder( v.length() );
        for( int i = 0; i < v.length(); i++ ){
            char c = v.charAt( i );
            // Only the 62 ASCII alphanumerics pass through unchanged; accented letters and other
            // non-ASCII letters fall into the escape branch.
            if( ( c >= 'a' && c <= 'z' ) || ( c >= 'A' && c <= 'Z' ) || ( c >= '0' && c <= '9' ) ){
                sb.append( c );
            }else{
                String h = Integer.toHexString( c );
                sb.append( "\\u" );
                for( int k = h.length(); k < 4; k++ ){
                    sb.append( '0' );
                }
                sb.append( h );
            }
        }
        return sb.toString();
    }
    /**
     * Writes the response top to bottom: head and Dojo setup, the `variables` and `messages`
     * objects, the side menu scripts, the tenant list script helpers, the tab menu, then the body
     * table and form. Nearly every emitted JavaScript function relies on globals defined in an
     * earlier script block of the same page, so the order of the writes must stay as it is.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws java.io.IOException, ServletException 
    {
        javax.servlet.jsp.JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        // `out` and `_jspx_out` start as null so that the catch block can tell whether the writer
        // was ever obtained.
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;


        try {
            _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
            // Set before the page context is created so that the writer obtained below encodes
            // with this charset.
            response.setContentType("text/html;charset=UTF8");
            // Arguments: no error page URL, session participation on, an 8192-char buffer and
            // auto-flush on. Because of the buffer, the catch block can discard partial output
            // when less than a buffer's worth has been flushed.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			null, true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            pageContext.getSession();
            out = pageContext.getOut();
            // Kept under a second name for the catch block, which needs the writer even though
            // `out` is scoped to the try body.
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
            
	// Both this cast and the one at the next bean lookup apply to the object Bean.getBean returns
	// for this request. The page therefore needs that bean to be a PbxTenantList that is also
	// usable as a PbxAdminBase. If either cast fails, the ClassCastException goes to the outer
	// catch.
	com.galvetix.pbxadmin.web.PbxTenantList tenantListBean = (com.galvetix.pbxadmin.web.PbxTenantList)com.galvetix.web.Bean.getBean( request, response );

    out.write("\r\n\r\n");
            out.write("    ");
            out.write("\r\n        ");
            out.write("\r\n        ");
            out.write("\r\n        ");
            out.write("\r\n\t\t");
            
	com.galvetix.pbxadmin.PbxAdminBase adminBean = (com.galvetix.pbxadmin.PbxAdminBase)com.galvetix.web.Bean.getBean( request, response );

        out.write("\r\n        ");
            out.write("<html>\r\n        ");
            out.write("<head>\r\n        ");
            out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n        ");
            out.write("<meta http-equiv=\"pragma\" content=\"no-cache\" />\r\n        ");
            out.write("<meta http-equiv=\"Cache-Control\" content=\"no-store,no-cache\" />\r\n        ");
            out.write("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\" />\r\n        ");
            out.write("<title>");
            // The window title starts with PN when showCopyRight() is true and with PSN otherwise,
            // followed by " Administration tool".
            out.print( adminBean.showCopyRight() ? com.galvetix.pbxadmin.PbxAdminBase.PN : com.galvetix.pbxadmin.PbxAdminBase.PSN );
            out.write(" Administration tool");
            out.write("</title>\r\n        ");
            out.write("<link rel=\"shortcut icon\" href=\"common/images/pbx/favicon.ico");
            // rev_param is appended to each static asset URL (favicon, theme CSS, general CSS), so
            // a change in its value makes browsers fetch the assets again.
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
            out.write("\" />\r\n\t\t");
            // The body carries class "galvetix" and starts hidden. It stays hidden until
            // `_showDocumentBody`, in the script written further down, sets `display` to "block"
            // after every before-display callback has finished.
            out.write("<style type=\"text/css\">\r\n\t\t\tbody.galvetix {\r\n\t\t\t\tdisplay:none;\r\n\t\t\t}\r\n\t\t");
            out.write("</style>\r\n\t\t");
            out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n\t\t");
            out.write("<!--\r\n\t\t\tCACHE_BUST = ");
            // Emits JavaScript `false` when getCacheBust() is null, and otherwise a single-quoted
            // string run through escapeDq. The same getter is called twice, once for the null test
            // and once for the value.
            out.print( com.galvetix.pbxadmin.PbxAdminBase.getCacheBust() == null ? "false" : "'" + com.galvetix.util.HtmlUtil.escapeDq( com.galvetix.pbxadmin.PbxAdminBase.getCacheBust() ) + "'" );
            // The Dojo config loads asynchronously with `parseOnLoad` off and takes `cacheBust`
            // from the CACHE_BUST global written just above. `_cookie_suffix` is later appended to
            // every cookie name that the `set*OpenPage` helpers write.
            out.write(";\r\n\t\t\tdojoConfig = {\r\n\t\t\t\tbaseUrl:\"common/js/\",\r\n\t            async: true, \r\n\t            isDebug: false,         \r\n\t            parseOnLoad: false,\r\n\t            tlmSiblingOfDojo:false,\r\n           \t\tcacheBust: CACHE_BUST,\r\n\t            packages:[\r\n\t\t            { name: \"dojo\", location: \"dojo/dojo\" },\r\n\t\t            { name: \"dijit\", location: \"dojo/dijit\" },\r\n\t\t            { name: \"dojox\", location: \"dojo/dojox\" },\r\n\t\t            { name: \"util\", location: \"dojo/util\" },\r\n\t\t            { name: \"galvetix\", location: \"dojo/galvetix\" }\r\n\t\t        ]\r\n            };\r\n\t\t\tvar _cookie_suffix = \"");
            out.print( adminBean.getCookieSuffix() );
            out.write("\";\t\t\t\r\n        //-->\r\n\t    ");
            out.write("</script>\r\n\t\t");
            out.write("<script src='common/js/dojo/dojo/dojo");
            // dojoExt() supplies the part of the loader file name between "dojo" and ".js", so
            // that one value selects which loader file the browser fetches.
            out.print( com.galvetix.pbxadmin.PbxAdminBase.dojoExt() );
            out.write(".js'>");
            out.write("</script>\t\r\n        ");
            out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
            // Turns off scroll-on-focus for every Dijit form widget and declares the globals that
            // later scripts fill: `_CONTENT_PAGE`, `_SIDEMENU_CATEGORIES` and the list of
            // before-display callbacks. `addOnBeforeDisplay` must run before `_onReadyTop` reads
            // that list, and the tenant-list script further down relies on this.
            out.write("<!--\r\n\t\trequire(\r\n\t\t\t[\"dijit/form/_FormWidget\"],\r\n\t\t\tfunction( _FormWidget ){\r\n\t\t           \t\t_FormWidget.prototype.scrollOnFocus = false;\r\n\t\t\t}\r\n\t\t);\r\n\t\r\n\t\t_CONTENT_PAGE = null;\r\n\t\t_SIDEMENU_CATEGORIES = [];\r\n\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS = [];\r\n\t\tfunction addOnBeforeDisplay( func ){\r\n\t\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.push(func);\r\n\t\t}\r\n\r\n\t\tfunction _onReadyTop(PbxContentPage, DojoDeferred ){\r\n\t\t\tvar _wn;\r\n\t\t\t");
            
	// A null window name becomes JavaScript `null` in `_wn`, and any other value a double-quoted
	// string escaped with escapeDq. That keeps "no window name" apart from an empty name.
	String windowName = adminBean.getWindowNameParam();
	if( windowName == null ){

        out.write("\r\n\t\t\t\t_wn = null;\r\n\t\t\t");
            
	}else{

        out.write("\r\n\t\t\t\t_wn = \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq( windowName ) );
            out.write("\";\r\n\t\t\t");
            
	}

        out.write("\r\n\t\t\t");
            
	// Written as JavaScript `null` when the admin bean has no user, otherwise as an escaped
	// double-quoted string. The nested `variables.user` takes this value.
	String user = adminBean.getUser();

        out.write("\r\n\t\t\tvar user = ");
            out.print( user == null ? "null" : "\"" +  com.galvetix.util.HtmlUtil.escapeDq( user ) + "\"" );
            out.write(";\r\n\r\n\t\t\t");
            
	String processTenant = adminBean.getProcessTenant();

        // `variables` collects everything the client-side PbxContentPage constructor receives.
        // Later server code adds keys to it with `variables["..."] = ...` lines, so all those
        // writes have to appear before the `new PbxContentPage(variables)` line in `_onReadyTop`.
        out.write("\r\n\r\n\t\t\tvar messages = {};\r\n\t\t\tvar variables = {\r\n\t\t\t\twindow__ : window,\r\n\t\t\t\t_wn : _wn,\r\n\t\t\t\tbeanname : \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq( adminBean.getBeanName() ) );
            out.write("\",\r\n\t\t\t\tuser : user,\r\n\t\t\t\tcategories: _SIDEMENU_CATEGORIES,\r\n\t\t\t\tcacheBust : CACHE_BUST,\r\n\t\t\t\tmessages : messages,\r\n\t\t\t\tisGalvetix : ");
            // Prints a bare boolean, so the JavaScript gets `true` or `false` without quotes. The
            // WST line below uses the same null-to-`null` pattern as the user value.
            out.print( com.galvetix.pbx.common.UserManager.isGalvetix( com.galvetix.pbxadmin.PbxAdminBase.OCD ) );
            out.write(",\r\n\t\t\t\tWST : ");
            out.print( com.galvetix.pbxadmin.PbxAdminBase.WST == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq( com.galvetix.pbxadmin.PbxAdminBase.WST ) + "\"" );
            out.write("\r\n\t\t\t};\r\n\t\t\t");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            
	// Resolves a PbxBean for the extra variables. A PbxBean bean is used directly. A SipAdminBase
	// bean leads to the static SipAdminBase.pbxBean, but only when the static bPbx flag is set. In
	// every other case pbxBean stays null, and the whole block of multi-tenant flags, messages and
	// license values below is skipped.
	com.galvetix.web.Bean commonbean = com.galvetix.web.Bean.getBean( request, response );
	com.galvetix.sipadmin.PbxBean pbxBean = null;
	if( commonbean instanceof com.galvetix.sipadmin.PbxBean ){
		pbxBean = (com.galvetix.sipadmin.PbxBean)commonbean;
	}else if( commonbean instanceof com.galvetix.sipadmin.SipAdminBase ){
		com.galvetix.sipadmin.SipAdminBase sipbean = (com.galvetix.sipadmin.SipAdminBase)commonbean;
		if( com.galvetix.sipadmin.SipAdminBase.bPbx ){
			pbxBean = com.galvetix.sipadmin.SipAdminBase.pbxBean;
		}
	}


	if( pbxBean != null ){

		// Both values are computed with commonbean as the context and are written below as
		// JavaScript strings, or as `null` when absent.
		String pbxProcessTenant = pbxBean.getPbxProcessTenant( commonbean );

		String pbxProcessUser = pbxBean.getSessionUser( commonbean );

        out.write("\r\n\r\n");
            
	if( true ){

                // Four role flags are written as unquoted booleans, so client code can test
                // `variables.isTenantAdmin` and the others directly. The process tenant and
                // session user follow, with null becoming JavaScript null.
                out.write("\r\nvariables[\"isMultiTenant\"] = ");
            out.print( pbxBean.isMT()  );
            out.write(";\r\nvariables[\"isTenantAdmin\"] = ");
            out.print( pbxBean.isTenantAdmin( commonbean ) );
            out.write(";\r\nvariables[\"isTenant\"] = ");
            out.print( pbxBean.isTenant( commonbean ) );
            out.write(";\r\nvariables[\"isPbxSA\"] = ");
            out.print( pbxBean.isSA( commonbean ) );
            out.write(";\r\nvariables[\"processTenant\"] = ");
            out.print( pbxProcessTenant == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq( pbxProcessTenant ) + "\"" );
            out.write(";\r\nvariables[\"sessionUser\"] = ");
            out.print( pbxProcessUser == null ? "null" : "\"" + com.galvetix.util.HtmlUtil.escapeDq( pbxProcessUser ) + "\"" );
            out.write(";\r\n\r\n");
            
	}	


        out.write("\r\n\r\n");
            
	if( true ){

                out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOADING\"] = \"");
            // Message texts are looked up by property key and escaped for double-quoted
            // JavaScript. The client reads them back from `messages` under the same key strings.
            out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.LOADING", commonbean)) );
            out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.SELECT\"] = \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.SELECT", commonbean)) );
            out.write("\";\r\n");
        out.write("\r\n\r\n");
        
	// Collects license and edition values into locals first and prints them afterwards, so each
	// PbxBean getter runs once here even though the output is spread over many lines.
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
	boolean hasUserManagerExpireDate = pbxBean.hasUserManagerExpireDate();
	long userManagerDaysLeft = pbxBean.getUserManagerDaysLeft();
	String pbxAdminBasePN = pbxBean.getPbxAdminBasePN();
	String  pbxAdminBaseVER = pbxBean.getPbxAdminBaseVER();
	boolean userManagerARS_TYPE_B = pbxBean.getUserManagerARS_TYPE_B();
	boolean userManagerARS_TYPE_C = pbxBean.getUserManagerARS_TYPE_C();
	boolean userManagerARS_TYPE_D = pbxBean.getUserManagerARS_TYPE_D();
	boolean userManagerJSCRIPT = pbxBean.isUserManagerJSCRIPT();
	String  pbxAdminBaseCRT = pbxBean.getPbxAdminBaseCRT();
	String  userManagerModelName = pbxBean.getUserManagerModelName();
	boolean showCopyRight = pbxBean.showCopyRight( commonbean );
	boolean showWiki = pbxBean.showWiki( commonbean );
	String  pbxAdminBaseWST = pbxBean.getPbxAdminBaseWST();

	boolean userManagerWEBRTC = pbxBean.getUserManagerWEBRTC();


	// Reads the skin from the session under the key "^^^SKIN". A missing entry gives null, which
	// decides the logo source below.
	com.galvetix.admintool.skin.SkinInfo skn = (com.galvetix.admintool.skin.SkinInfo)commonbean.getSessionValue( "^^^SKIN" );
	String logopath = null;
	boolean isGalvetix = pbxBean.isGalvetix( commonbean );
	// A logo path is chosen only when isGalvetix is true and the caller is either not SA or has an
	// option code containing "H1". An SA whose option code lacks "H1" gets logopath null.
	// Otherwise, with no skin in the session, the path comes from the "logo.path" property of the
	// current user config, and with a skin it comes from skn.logo_path.
	if( isGalvetix == true && (  false == pbxBean.isSA( commonbean ) || pbxBean.getOptionCode().indexOf( "H1" ) >= 0 ) ){
		logopath = (skn == null) ? pbxBean.getCurrentUserConfigProp().getProperty("logo.path") : skn.logo_path;
	}

        // The message texts are written ahead of the license variables, all inside the same
        // `_onReadyTop` body. The key names here must match what the client code looks up.
        out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS\"] = \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS", commonbean) ) );
            out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE\"] = \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE", commonbean)) );
            out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI\"] = \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI", commonbean)) );
            out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX\"] = \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX", commonbean)) );
            out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX\"] = \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX", commonbean)) );
            out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOGOUT\"] = \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.LOGOUT", commonbean)) );
            out.write("\";\r\n\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.CLOSE\"] = \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.CLOSE", commonbean)) );
            out.write("\";\t\t\t\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.BUY\"] = \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.BUY", commonbean)) );
            // String values use the null-to-`null` pattern and numbers and booleans print as bare
            // literals. For example, a user manager with 50 max users gives
            // `variables["UserManager.getMaxUsers()"] = 50;`.
            out.write("\";\t\t\t\r\nvariables[\"PbxAdminBase.PN\"] = ");
            out.print( pbxAdminBasePN == null ? "null" : "\"" +  com.galvetix.util.HtmlUtil.escapeDq( pbxAdminBasePN ) + "\"" );
            out.write(";\r\nvariables[\"UserManager.getPID()\"] = ");
            out.print( userManagerPID == null ? "null" : "\"" +  com.galvetix.util.HtmlUtil.escapeDq( userManagerPID ) + "\"" );
            out.write(";\r\nvariables[\"UserManager.isEvalVersion()\"] = ");
            out.print( userManagerEvalVersion  );
            out.write(";\r\nvariables[\"PbxAdminBase.VER\"] = ");
            out.print( pbxAdminBaseVER == null ? "null" : "\"" +  com.galvetix.util.HtmlUtil.escapeDq( pbxAdminBaseVER ) + "\"" );
            out.write(";\r\nvariables[\"UserManager.isTempLicense()\"] = ");
            out.print( userManagerTempLicense  );
            out.write(";\r\nvariables[\"UserManager.isUnbound()\"] = ");
            out.print( userManagerUnbound  );
            out.write(";\r\nvariables[\"UserManager.getMaxConcurrentUsers()\"] = ");
            out.print( userManagerMaxConcurrentUsers  == null ? "null" : "\"" +  com.galvetix.util.HtmlUtil.escapeDq( userManagerMaxConcurrentUsers ) + "\"" );
            out.write(";\r\nvariables[\"UserManager.getMaxUsers()\"] = ");
            out.print( userManagerMaxUsers );
            out.write(";\r\nvariables[\"UserManager.getG729Limit()\"] = ");
            out.print( userManagerG729Limit );
            out.write(";\r\nvariables[\"UserManager.getMaxPbxAgents()\"] = ");
            out.print( userManagerMaxPbxAgents  );
            out.write(";\r\nvariables[\"UserManager.isSaxa()\"] = ");
            out.print( userManagerSaxa );
            out.write(";\r\nvariables[\"UserManager.isEnabledMultiline()\"] = ");
            out.print( userManagerEnabledMultiline  );
            out.write(";\r\nvariables[\"UserManager.ARS_TYPE_B\"] = ");
            out.print( userManagerARS_TYPE_B );
            out.write(";\r\nvariables[\"UserManager.ARS_TYPE_C\"] = ");
            out.print( userManagerARS_TYPE_C );
            out.write(";\r\nvariables[\"UserManager.ARS_TYPE_D\"] = ");
            out.print( userManagerARS_TYPE_D );
            out.write(";\r\nvariables[\"UserManager.isPALEnabled()\"] = ");
            out.print( userManagerPALEnabled  );
            out.write(";\r\nvariables[\"UserManager.JSCRIPT\"] = ");
            out.print( userManagerJSCRIPT  );
            out.write(";\r\nvariables[\"UserManager.hasExpireDate()\"] = ");
            out.print( hasUserManagerExpireDate  );
            out.write(";\r\nvariables[\"UserManager.getDaysLeft()\"] = ");
            out.print( userManagerDaysLeft );
            out.write(";\r\nvariables[\"UserManager.WEBRTC\"] = ");
            out.print( userManagerWEBRTC );
            out.write(";\r\nvariables[\"SipAdminBase.isPnEnabled()\"] = ");
            // These four flags come from static SipAdminBase methods rather than from pbxBean, so
            // they do not depend on the request's bean.
            out.print( com.galvetix.sipadmin.SipAdminBase.isPnEnabled() );
            out.write(";\r\nvariables[\"SipAdminBase.isOfEnabled()\"] = ");
            out.print( com.galvetix.sipadmin.SipAdminBase.isOfEnabled() );
            out.write(";\r\nvariables[\"SipAdminBase.isSecurityEdition()\"] = ");
            out.print( com.galvetix.sipadmin.SipAdminBase.isSecurityEdition() );
            out.write(";\r\nvariables[\"SipAdminBase.isAdvanced()\"] = ");
            out.print( com.galvetix.sipadmin.SipAdminBase.isAdvanced() );
            out.write(";\r\nvariables[\"PbxAdminBase.CRT\"] = ");
            out.print( pbxAdminBaseCRT == null ? "null" : "\"" +  com.galvetix.util.HtmlUtil.escapeDq( pbxAdminBaseCRT ) + "\"" );
            out.write(";\r\nvariables[\"PbxAdminBase.getUserManagerModelName()\"] = ");
            out.print( userManagerModelName == null ? "null" : "\"" +  com.galvetix.util.HtmlUtil.escapeDq( userManagerModelName ) + "\"" );
            out.write(";\r\nvariables[\"showCopyRight()\"] = ");
            out.print( showCopyRight  );
            out.write(";\r\nvariables[\"showWiki()\"] = ");
            out.print( showWiki  );
            out.write(";\r\nvariables[\"PbxAdminBase.WST\"] = ");
            out.print( pbxAdminBaseWST == null ? "null" : "\"" +  com.galvetix.util.HtmlUtil.escapeDq( pbxAdminBaseWST ) + "\"" );
            out.write(";\r\nvariables[\"logopath\"] =  ");
            out.print( logopath == null ? "null" : "\"" +  com.galvetix.util.HtmlUtil.escapeDq( logopath ) + "\"" );
            // show_statusbar is written as a fixed `false`, whatever the role flags are; the
            // expression after `//` ends up inside a JavaScript comment.
            out.write(";\r\nvariables[\"show_statusbar\"] = false;// variables[\"isPbxSA\"] || variables[\"isTenantAdmin\"];\r\n");
            out.write("\r\n");
            
	}


	}
        out.write("\r\n\r\n\t\t\t");
            
	// Reads the process tenant again at this point. `_prtenant` is added to `variables` only when
	// it is non-null, so client code must treat a missing key as "no tenant".
	processTenant = adminBean.getProcessTenant();
	if( processTenant != null ){

        out.write("\r\n\t\t\tvariables._prtenant = \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq( processTenant ) );
            out.write("\";\r\n\t\t\t");
            
	}

        out.write("\r\n\t\t\t");
            
	// Works like `_prtenant`: `_pruser` is present in `variables` only when getProcessUser()
	// returns non-null.
	String processUser = adminBean.getProcessUser();
	if( processUser != null ){

        out.write("\r\n\t\t\tvariables._pruser = \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq( processUser ) );
            out.write("\";\r\n\t\t\t");
            
	}

        // Builds the content page from the finished `variables` and then calls each registered
        // before-display callback with the Deferred class. Only callbacks that return a truthy
        // value are collected to wait on.
        out.write("\r\n\t\t\t\r\n\t\t\t_CONTENT_PAGE = new PbxContentPage(variables);\r\n\r\n\t\t\tvar funclen = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.length;\r\n\t\t\tvar deferreds = [];\r\n\t\t\tfor( var i = 0; i ");
            out.write("< funclen; i++ ){\r\n\t\t\t\tvar deferred = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS[i](DojoDeferred);\r\n\t\t\t\tif( deferred ){\r\n\t\t\t\t\tdeferreds.push( deferred );\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\tvar deferredCount = deferreds.length;\r\n\r\n\t\t\tif( deferredCount == 0 ){\r\n\t\t\t\t_showDocumentBody();\r\n\t\t\t}\r\n\t\t\telse{\r\n\t\t\t\tvar remain = deferredCount;\r\n\t\t\t\tfor( var i = 0; i ");
            // With no collected deferreds the body is shown at once. Otherwise `remain` counts
            // down on each fulfilled deferred: with 3 deferreds, the third `then` callback takes
            // it from 1 to 0 and shows the body. `_showDocumentBody` waits for dojo/ready, calls
            // onShowDocumentBody, and then unhides the body.
            out.write("< deferredCount; i++ ){\r\n\t\t\t\t\tdeferreds[i].then(\r\n\t\t\t\t\t\tfunction( _ ){\r\n\t\t\t\t\t\t\tremain--;\r\n\t\t\t\t\t\t\tif( remain === 0 ){\r\n\t\t\t\t\t\t\t\t_showDocumentBody();\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t}\r\n\r\n\r\n\t\t}\r\n\r\n\r\n\t\tfunction _showDocumentBody(){\r\n\t\t\trequire( [\"dojo/ready\"],\r\n\t\t\t\tfunction( Ready ){\r\n\t\t\t\t\tReady(\r\n\t\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\t\t_CONTENT_PAGE.onShowDocumentBody();\r\n\t\t\t\t\t\t\tdocument.body.style.display =\"block\";\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t}\r\n\r\n\r\n\t\tPARSE_ON_LOAD =true;\r\n\t\tDOJO_COOKIE = null;\r\n        require( [\"dojo/Deferred\",\"dojo/cookie\", \"dojo/parser\",\"dojo/ready\", \"PbxAdmin/PbxContentPage\", \"dojo/domReady!\",\"dijit/form/Form\", \"dijit/form/TextBox\", \"dijit/form/CheckBox\",\"dijit/form/Select\",\"dijit/form/MultiSelect\", \"dijit/form/SimpleTextarea\",\"dijit/form/RadioButton\"],\r\n\t\t\tfunction( DojoDeferred, DojoCookie, Parser, Ready,  PbxContentPage, domReady ){\r\n\t\t\t\tDOJO_COOKIE = DojoCookie;\r\n\r\n\t\t\t\tReady(\r\n\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\tif( PARSE_ON_LOAD === true ){\r\n\t\t\t\t\t\t\tParser.parse().always( function(){ _onReadyTop(PbxContentPage, DojoDeferred); } );\r\n");
            // Parses the declarative widgets first when PARSE_ON_LOAD is true and runs
            // `_onReadyTop` from `always`, so a failed parse still reaches it. The `go`,
            // `submitForm` and similar helpers forward to `_CONTENT_PAGE` and so work only after
            // `_onReadyTop` has created it. `trim` removes only space characters, not tabs or
            // newlines.
            out.write("\t\t\t\t\t\t}\r\n\t\t\t\t\t\telse{\r\n\t\t\t\t\t\t\t_onReadyTop(PbxContentPage, DojoDeferred );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t\t\t);\r\n\r\n\r\n\r\n\t\t\t}\r\n        );\r\n\t\t\r\n\t\t\r\n\r\n        function go( s, openTarget  ){\r\n\t\t\t\t_CONTENT_PAGE.go( s, openTarget );\r\n        }\r\n\t\t\r\n        function go_u( s, user ){\r\n\t\t\tvar url = \"bean=\" + s  + \"&etype=user&user=\" + user;\r\n\t\t\t_CONTENT_PAGE.go( url, \"_self\");\r\n        }\r\n\r\n\t\tfunction submitForm(f){\r\n\t\t\t_CONTENT_PAGE.submitForm(f);\r\n\t\t}\r\n\t\t\r\n\t\tfunction windowOpen( url, name, features ){\r\n\t\t\t_CONTENT_PAGE.windowOpen( url, name, features );\r\n\t\t}\r\n\r\n\t\tfunction toGateUrl( queryOrGateUrl ){\r\n\t\t\treturn _CONTENT_PAGE.toGateUrl( queryOrGateUrl );\r\n\t\t}\r\n\r\n\t\tfunction addCommonParamsToString( s ){\r\n\t\t\treturn _CONTENT_PAGE.addCommonParamsToString( s );\r\n\t\t}\r\n\t\t\r\n\t\tfunction setCommonParamsToMap( oMap ){\r\n\t\t\t_CONTENT_PAGE.setCommonParamsToMap( oMap );\r\n\t\t}\r\n\r\n\r\n\tfunction trim(s) {\r\n\t\t\twhile (s.substring(0,1) == ' ') {\r\n\t\t\t\ts = s.substring(1,s.length);\r\n\t\t\t}\r\n\t\t\twhile (s.substring(s.length-1,s.length) == ' ') {\r\n\t\t\t\ts = s.substring(0,s.length-1);\r\n");
            // Each setter stores the given bean name in a cookie that expires after 90 days, named
            // by role plus `_cookie_suffix`. The setters use the DOJO_COOKIE global, which is
            // filled only once the `require` callback above has run.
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
            
	// Looks up the bean again for the side menu section. getMenu(1) supplies the top-menu key used
	// to mark the selected item, and the getMenu(2) result is discarded.
	adminBean = (com.galvetix.pbxadmin.PbxAdminBase)com.galvetix.web.Bean.getBean( request, response );
	String sideTopMenu = adminBean.getMenu(1);
	adminBean.getMenu(2);
	String sideUser = adminBean.getUser();
	String sideTenant = adminBean.getProcessTenant();


        out.write("\r\n");
        out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
        // Shows an alert when the browser has no RTCPeerConnection variant, but still goes on to
        // ask the server. It opens the web phone popup only if the server answers with the exact
        // text "true". Any other answer, or a failed request, sends the user to the web phone
        // settings page through `go_u`.
        out.write("<!--    \r\n\r\n\tfunction webphone(){\r\n\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n\t        // WebRTC enabled\r\n\t    }else{\r\n\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n\t    }\t\r\n\t\trequire(\r\n\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\t\tfunction( Registry, XHR ){\r\n\t\t\t\t\tvar query = 'bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=");
            // The user name goes into a single-quoted JavaScript string inside a script block.
            // toJsLiteral escapes everything except letters and digits, so quotes in the name
            // cannot end the string.
            out.print( toJsLiteral( sideUser ) );
            out.write("';\r\n\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n\t\t\t\t\t).then(\r\n\t\t\t\t\t\tfunction( ret ){\r\n\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n\t\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
            out.print( toJsLiteral( sideUser ) );
            out.write("' );\t\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t,\r\n\t\t\t\t\t\tfunction(err){\r\n\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
            out.print( toJsLiteral( sideUser ) );
            // `addSidemenuCategoryItem` uses the link as the menu id when no id is given. Every
            // call in this page passes an explicit id of the form "link@category".
            out.write("' );\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t);\r\n\t}\r\n\r\n\r\n\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n\t\tif( !menuId ){\r\n\t\t\tmenuId = link;\r\n\t\t}\r\n\t\tvar item ={\r\n\t\t\tmenu_id : menuId,\r\n\t\t\tcontent : content,\r\n\t\t\tlink : link,\r\n\t\t\tselected : selected\r\n\t\t};\r\n\t\tar.push( item );\r\n\t}\r\n\t\r\n\t\t\r\n\t");
        
	// The PBX properties decide which side menu items non-admin users see. A key that is absent is
	// read with the default given at each call site.
	Properties pbxprop = com.galvetix.pbxadmin.PbxAdminBase.getPbxProperties();
	// With a user in context, the user category is built item by item. Without one, an empty user
	// category may still be pushed in the else branch further down.
	if( sideUser!= null ){

                out.write("\r\n\t\t var itemsUser = [];\r\n\t\t");
            
		if( adminBean.hasUserMenu() ){

				// Builds the query suffix appended to each user menu link. For user "u1" and
				// tenant "t1" it gives "&user=u1&_prtenant=t1". With no tenant the `_prtenant`
				// part is left out, giving "&user=u1".
				String sideUserE = com.galvetix.util.NetUtil.encodeURLParam(sideUser,"UTF-8");
				String prtenant = ( sideTenant == null ) ? "" : ( "&_prtenant=" + com.galvetix.util.NetUtil.encodeURLParam(sideTenant,"UTF-8") );
				String user_tenant = "&user=" + sideUserE + prtenant;

                out.write("\r\n\t\t\t\tvar t_tenantUserQuery = \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq( user_tenant ) );
            out.write("\";\r\n\t\t\t\t");
            
				// The same rule covers each item below: admins always see it, and other users see
				// it when the property is absent or "0". Setting usermenu.user to "1" hides the
				// User item from non-admins only.
				if( adminBean.bAdmin || "0".equals(pbxprop.getProperty("usermenu.user", "0")) ){

                out.write("\r\n\t\t      \t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq( adminBean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_USER") ) );
            out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
            // Each item's `selected` argument is a bare boolean that is true only when the current
            // top-menu key equals this item's key, here "pbx_user_info".
            out.print( "pbx_user_info".equals(sideTopMenu));
            out.write(");\r\n\t\t\t\t");
            
				}

                out.write("\r\n\t\t\t\t");
            
				if( adminBean.bAdmin || "0".equals(pbxprop.getProperty("usermenu.phones", "0")) ){

                out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq( adminBean.getMessage("jsp.pbxadmin.web.PbxPhones.TITLE") ) );
            out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
            out.print( "pbx_user_phone".equals(sideTopMenu));
            out.write(");\r\n\t\t\t\t");
            
				}

                out.write("\r\n\t\t\t\t");
            
				if( adminBean.bAdmin || "0".equals(pbxprop.getProperty("usermenu.inbound", "0")) ){

                out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq( adminBean.getMessage("jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND") ) );
            out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
            out.print( "pbx_user_inbound".equals(sideTopMenu));
            out.write(");\r\n\t\t\t\t");
            
				}

                out.write("\r\n\t\t\t\t");
            
				if( adminBean.bAdmin || "0".equals(pbxprop.getProperty("usermenu.voicemail", "0")) ){

                out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq( adminBean.getMessage("jsp.pbxadmin.web.PbxMessages.TITLE") ) );
            out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
            out.print( "pbx_user_voicemail".equals(sideTopMenu));
            out.write(");\r\n\t\t\t\t");
            
				}

                out.write("\r\n\t\t\t\t");
            
				// The call-status item exists only for non-admins. Inside this branch bAdmin is
				// false, so only the usermenu.callstatus property decides.
				if( !adminBean.bAdmin ){

                out.write("\r\n\t\t\t\t\t");
            
					if( adminBean.bAdmin || "0".equals(pbxprop.getProperty("usermenu.callstatus", "0")) ){

                out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq( adminBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE") ) );
            out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
            out.print( "pbx_user_callstatus".equals(sideTopMenu));
            out.write(");\r\n\t\t\t\t\t");
            
					}

                out.write("\r\n\t\t\t\t");
            
				}

                out.write("\r\n\t\t\t\t");
            
				if( adminBean.bAdmin || "0".equals(pbxprop.getProperty("usermenu.logs", "0")) ){

                out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq( adminBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") ) );
            out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
            out.print( "pbx_user_log".equals(sideTopMenu));
            out.write(");\r\n\t\t\t\t");
            
				}

                out.write("\r\n\t\t\t\t");
            
				if( !adminBean.bAdmin ){

                out.write("\r\n\t\t\t\t\t");
            
					// For non-admins the notes item needs both usermenu.notes and menu.notes to be
					// absent or "0". Setting either one to "1" removes it.
					if( adminBean.bAdmin || (
									( "0".equals(pbxprop.getProperty("usermenu.notes", "0")) ) && ( "0".equals(pbxprop.getProperty("menu.notes", "0")) )  
								) ){

                out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq( adminBean.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE") ) );
            out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
            out.print( "pbx_note".equals(sideTopMenu));
            out.write(" );\r\n\t\t\t\t\t");
            
					}

                out.write("\r\n\t\t\t\t");
            
				}

                out.write("\r\n\t\t\t\t");
            
				if( adminBean.bAdmin || "0".equals(pbxprop.getProperty("usermenu.account", "0")) ){

                out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq( adminBean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT") ) );
            out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
            out.print( "pbx_user_account".equals(sideTopMenu));
            out.write(" );\t\t\t\t\r\n\t\t\t\t");
            
				}

                out.write("\r\n\t\t\t\t");
            
					// The web phone item is considered only when the URL-encoded side user equals
					// the session user and the session's user manager has tnt_webphone set. Both
					// conditions are checked on the server, and WSS must also be enabled.
					String loginUser = adminBean.getSessionUser();
					if( sideUserE.equals(loginUser) ){
						com.galvetix.pbx.common.UserManager usermngr = adminBean.getSessionUserManager();
						if(
								( usermngr != null && usermngr.tnt_webphone )
								&& com.galvetix.sipadmin.SipAdminBase.isWssEnabled() 
						  )
						{

                // This item passes the `webphone` function itself as the link, not a string. The
                // browser adds it only when the page was loaded over https.
                out.write("\r\n\t\t\t\t\tif( location.protocol == \"https:\" ){\r\n\t\t\t\t\t\taddSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n\t\t\t\t\t}\t\r\n\t\t\t\t");
            
						}
					}	

                out.write("\r\n\t\t\t\t");
            
		}else{

                out.write("\r\n\t\t\t\t");
            
				// When the bean has no user menu, the only item offered is the account entry,
				// which calls `refreshPage()` instead of opening another bean.
				if( adminBean.bAdmin || "0".equals(pbxprop.getProperty("usermenu.account", "0")) ){

                out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq( adminBean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT") ) );
            out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
            out.print( "pbx_user_account".equals(sideTopMenu));
            out.write(");\r\n\t\t\t\t");
            
				}

                out.write("\r\n\t\t\t");
            
		}

                // The user category is pushed after its items are built. Categories appear in the
                // side menu in push order, so the user category comes before any tenant or PBX
                // category pushed later.
                out.write("\r\n\t\t\tvar userCategory_PbxTop = {};\r\n\t\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\t\tuserCategory_PbxTop.title = \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(adminBean.getMessage("jsp.pbxadmin.web.PbxFrame.USER")) );
            out.write("\";\r\n\t\t\tuserCategory_PbxTop.items = itemsUser;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
            
	}else{
		// With no user in context, an empty user category is still pushed when multi-tenancy (TNT)
		// is off or the admin bean is in tenant mode, so the menu keeps its heading.
		if( (!com.galvetix.pbx.common.UserManager.TNT) || (adminBean.isTenant()) ){

                out.write(" \r\n\t\tvar userCategory_PbxTop = {};\r\n\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\tuserCategory_PbxTop.title = \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(adminBean.getMessage("jsp.pbxadmin.web.PbxFrame.USER")) );
            out.write("\";\r\n\t\tuserCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
            
		}
	}

                out.write("\r\n\t\r\n\t\r\n\t\r\n\t\r\n\t");
            out.write("\r\n\r\n\t\r\n\t");
            
	// The tenant category is built for an admin working inside a tenant when multi-tenancy is on.
	// Every link carries `_prtenant` so that the target page keeps the same tenant.
	if( adminBean.bAdmin && adminBean.isTenant() && com.galvetix.pbx.common.UserManager.TNT ){

		// sideTenant is encoded for use in a URL and then escaped again with escapeDq when written
		// into `t_tenantQuery`, because the value ends up in a JavaScript string.
		String prtenant = com.galvetix.util.NetUtil.encodeURLParam(sideTenant,"UTF-8");
		String prtenant_enc2 = "&_prtenant=" + prtenant;
		if( adminBean.isSA() ){
		}

                out.write("\r\n\t\t\tvar t_tenantQuery = \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(prtenant_enc2) );
            out.write("\";\r\n\t\t\tvar itemsTenant = [];\r\n     \t\taddSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(adminBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE")) );
            out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", ");
            out.print( "pbx_extension".equals(sideTopMenu));
            out.write(");\r\n\t\t\t");
            
	// The DID item shows for SA, or when menu.did is absent or "0". Prompts, call status and logs
	// follow without a property check.
	if( adminBean.isSA() || "0".equals(pbxprop.getProperty("menu.did", "0")) ){

                out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(adminBean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE")) );
            out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", ");
            out.print( "pbx_did".equals(sideTopMenu) );
            out.write(");\r\n\t\t\t");
            
	}

                out.write("\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(adminBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE")) );
            out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", ");
            out.print( "pbx_prompt".equals(sideTopMenu) );
            out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(adminBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")) );
            out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", ");
            out.print( "pbx_admin_callstatus".equals(sideTopMenu) );
            out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(adminBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")) );
            out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", ");
            out.print( "pbx_admin_log".equals(sideTopMenu) );
            out.write(");\r\n\t\t\t");
            
	if( adminBean.isSA() || "0".equals(pbxprop.getProperty("menu.notes", "0")) ){

                out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(adminBean.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")) );
            out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", ");
            out.print( "pbx_note".equals(sideTopMenu) );
            out.write(");\r\n\t\t\t");
            
	}

                out.write("\r\n\t\t\t");
            
	// The tenant options item (PbxTenantEdit2) is offered only to SA.
	if( adminBean.isSA() ){

                out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(adminBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE")) );
            out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", ");
            out.print( "pbx_tenant_options".equals(sideTopMenu) );
            out.write(");\r\n\t\t\t");
            
	}

                out.write("\r\n\t\t\t\r\n\t\t\tvar tenantCategory_PbxTop = {};\r\n\t\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\t\ttenantCategory_PbxTop.title = \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(adminBean.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")) );
            out.write("\";\r\n\t\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\t\ttenantCategory_PbxTop.items = itemsTenant;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t");
            
	}else if( com.galvetix.pbx.common.UserManager.TNT && adminBean.bAdmin ){

                // A multi-tenant admin who is not inside a tenant still gets a titled but empty
                // tenant category.
                out.write("\r\n\t\tvar tenantCategory_PbxTop = {};\r\n\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\ttenantCategory_PbxTop.title = \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(adminBean.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")) );
            out.write("\";\r\n\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\ttenantCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t");
            
	}

                out.write("\r\n\t\r\n\t");
            out.write("\r\n\t\r\n\t\r\n\t");
            
	// Runs for a single-tenant admin. The values go into request attributes, which the section
	// that follows reads back, and `_jsp_pbx_menu` set to "sa_single" selects the first branch
	// there.
	if( adminBean.bAdmin && !com.galvetix.pbx.common.UserManager.TNT ){

        out.write("\r\n\t\t\t");
		request.setAttribute( "_jsp_topmenu", sideTopMenu );
		request.setAttribute( "_jsp_t_user", sideUser );
		request.setAttribute( "_jsp_t_tenant", sideTenant );
		request.setAttribute( "_jsp_pbx_bean", adminBean );
		request.setAttribute( "_jsp_pbx_menu", "sa_single" );

        out.write("\t\t\r\n\t\t");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            
	// Reads back the attributes set just above. A null tenant becomes "" so that
	// `t_tenant.length()` can be tested without a null check.
	String pbxmenu = (String)request.getAttribute("_jsp_pbx_menu");
	commonbean = com.galvetix.web.Bean.getBean( request, response );
	String topmenu = (String)request.getAttribute("_jsp_topmenu");
	String t_tenant = (String)request.getAttribute("_jsp_t_tenant");
	if( t_tenant == null ){
		t_tenant = "";
	}
	// The admin bean stored under `_jsp_pbx_bean` is cast to PbxBean here, so that object must
	// also be a PbxBean or this section throws.
	pbxBean = (com.galvetix.sipadmin.PbxBean)request.getAttribute("_jsp_pbx_bean");
	Properties pbxProp = pbxBean.getPbxProp();
        out.write("\r\n\r\n        ");
	if( "sa_single".equals(pbxmenu) ){

                out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", commonbean)) );
            out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", commonbean)) );
            out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
            out.print( "pbx_extension".equals(topmenu) );
            out.write(" );\r\n\t\t\t\t");
            
		// The default differs by property. menu.prompt, menu.ars and menu.ivr default to "1", so a
		// non-SA sees those items only when the property is set to "0". menu.did and menu.notes
		// default to "0", so a non-SA sees them unless the property is set to something else.
		if( pbxBean.isSA( commonbean ) || "0".equals(pbxProp.getProperty( "menu.prompt", "1" )) ){

                out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
            out.print( "pbx_prompt".equals(topmenu) );
            out.write(" );\r\n\t\t\t\t");
            
		}

                out.write("\r\n\t\t\t\t");
            
		if( pbxBean.isSA( commonbean ) || "0".equals(pbxProp.getProperty( "menu.ars", "1" )) ){

                out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
            out.print( "pbx_ars".equals(topmenu) );
            out.write(" );\r\n\t\t\t\t");
            
		}

                out.write("\r\n\t\t\t\t");
            
		// DID uses the "0" default, so with no menu.did in the properties a non-SA admin sees the
		// DID item.
		if( pbxBean.isSA( commonbean ) || "0".equals(pbxProp.getProperty( "menu.did", "0" )) ){

                out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
            out.print( "pbx_did".equals(topmenu) );
            out.write(" );\r\n\t\t\t\t");
            
	}

                out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
            out.print( "pbx_admin_callstatus".equals(topmenu) );
            out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
            out.print( "pbx_admin_log".equals(topmenu) );
            out.write(" );\r\n\t\t\t\t");
            
		if( pbxBean.isSA( commonbean ) || "0".equals(pbxProp.getProperty( "menu.notes", "0" )) ){

                out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
            out.print( "pbx_note".equals(topmenu) );
            out.write(" );\r\n\t\t\t\t");
            
		}

                out.write("\r\n\t\t\t\t");
            
			// The IVR item needs enabledIVR() first. Only then are SA status or menu.ivr="0"
			// checked.
			if( pbxBean.enabledIVR() ){

                out.write("\t\t\t\r\n\t\t\t\t\t");
            
				if( pbxBean.isSA( commonbean ) || "0".equals(pbxProp.getProperty( "menu.ivr", "1" )) ){

                out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
            out.print( "pbx_ivr".equals(topmenu) );
            out.write(" );\r\n\t\t\t\t\t");
            
					}

                out.write("\t\t\t\r\n\t\t\t\t");
            
			}

                out.write("\t\t\t\r\n\t\t\t\t");
            
		// The PBX options item is for SA only; a non-SA admin never gets it from this branch.
		if( pbxBean.isSA( commonbean ) ){

                out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
            out.print( "pbx_options".equals(topmenu) );
            out.write(" );\r\n\t\t\t\t");
            
		}
	}else if( "sa_mt".equals(pbxmenu) ){

                // Multi-tenant SA variant. It adds the tenant list, system-level prompts and notes
                // with `type=sa`, routes, an optional IVR item and options, with no property
                // checks.
                out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", commonbean)) );
            out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
            out.print( "pbx_tenants".equals(topmenu) );
            out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
            // System prompts are marked selected only when the top menu is "pbx_prompt" and no
            // tenant is in context, so a tenant-level prompt page does not highlight this system
            // entry.
            out.print( "pbx_prompt".equals(topmenu) && ( t_tenant.length() == 0 ) );
            out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
            out.print( "pbx_ars".equals(topmenu) );
            out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
            out.print( "pbx_note".equals(topmenu) && ( t_tenant.length() == 0 ) );
            out.write(");\r\n\t\t\t");
            
		if( pbxBean.enabledIVR() ){

                out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
            out.print( "pbx_ivr".equals(topmenu) );
            out.write(");\r\n\t\t\t");
            
		}

                out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
            out.print( "pbx_options".equals(topmenu) );
            out.write(");\r\n\t");
            
	}

                out.write("\r\n\r\n");
            out.write("\r\n\t");
            
	}

                out.write("\r\n");
            
	// Runs for SA when multi-tenancy is on. It sets `_jsp_pbx_menu` to "sa_mt", so in the repeated
	// section below only the "sa_mt" branch produces output.
	if( adminBean.isSA() && com.galvetix.pbx.common.UserManager.TNT ){

        out.write("\r\n\t\t\t");
		request.setAttribute( "_jsp_topmenu", sideTopMenu );
		request.setAttribute( "_jsp_t_user", sideUser );
		request.setAttribute( "_jsp_t_tenant", sideTenant );
		request.setAttribute( "_jsp_pbx_bean", adminBean );
		request.setAttribute( "_jsp_pbx_menu", "sa_mt" );

        out.write("\t\t\r\n\t\t");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            
	// These locals reuse the names from the earlier section. Each set lives inside its own
	// if-block, so the names do not clash.
	String pbxmenu = (String)request.getAttribute("_jsp_pbx_menu");
	commonbean = com.galvetix.web.Bean.getBean( request, response );
	String topmenu = (String)request.getAttribute("_jsp_topmenu");
	String t_tenant = (String)request.getAttribute("_jsp_t_tenant");
	if( t_tenant == null ){
		t_tenant = "";
	}
	// As in the earlier section, the admin bean stored under `_jsp_pbx_bean` is cast to PbxBean.
	pbxBean = (com.galvetix.sipadmin.PbxBean)request.getAttribute("_jsp_pbx_bean");
	Properties pbxProp = pbxBean.getPbxProp();
        out.write("\r\n\r\n        ");
	// The "sa_single" branch of this repeated section is the same as the earlier one. With the
	// attribute set to "sa_mt" just above, the branch starting at the `else if` is the one that
	// runs.
	if( "sa_single".equals(pbxmenu) ){

                out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", commonbean)) );
            out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", commonbean)) );
            out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
            out.print( "pbx_extension".equals(topmenu) );
            out.write(" );\r\n\t\t\t\t");
            
		if( pbxBean.isSA( commonbean ) || "0".equals(pbxProp.getProperty( "menu.prompt", "1" )) ){

                out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
            out.print( "pbx_prompt".equals(topmenu) );
            out.write(" );\r\n\t\t\t\t");
            
		}

                out.write("\r\n\t\t\t\t");
            
		if( pbxBean.isSA( commonbean ) || "0".equals(pbxProp.getProperty( "menu.ars", "1" )) ){

                out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
            out.print( "pbx_ars".equals(topmenu) );
            out.write(" );\r\n\t\t\t\t");
            
		}

                out.write("\r\n\t\t\t\t");
            
		if( pbxBean.isSA( commonbean ) || "0".equals(pbxProp.getProperty( "menu.did", "0" )) ){

                out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
            out.print( "pbx_did".equals(topmenu) );
            out.write(" );\r\n\t\t\t\t");
            
	}

                out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
            out.print( "pbx_admin_callstatus".equals(topmenu) );
            out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
            out.print( "pbx_admin_log".equals(topmenu) );
            out.write(" );\r\n\t\t\t\t");
            
		if( pbxBean.isSA( commonbean ) || "0".equals(pbxProp.getProperty( "menu.notes", "0" )) ){

                out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
            out.print( "pbx_note".equals(topmenu) );
            out.write(" );\r\n\t\t\t\t");
            
		}

                out.write("\r\n\t\t\t\t");
            
			if( pbxBean.enabledIVR() ){

                out.write("\t\t\t\r\n\t\t\t\t\t");
            
				if( pbxBean.isSA( commonbean ) || "0".equals(pbxProp.getProperty( "menu.ivr", "1" )) ){

                out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
            out.print( "pbx_ivr".equals(topmenu) );
            out.write(" );\r\n\t\t\t\t\t");
            
					}

                out.write("\t\t\t\r\n\t\t\t\t");
            
			}

                out.write("\t\t\t\r\n\t\t\t\t");
            
		if( pbxBean.isSA( commonbean ) ){

                out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
            out.print( "pbx_options".equals(topmenu) );
            out.write(" );\r\n\t\t\t\t");
            
		}
	}else if( "sa_mt".equals(pbxmenu) ){

                out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", commonbean)) );
            out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
            out.print( "pbx_tenants".equals(topmenu) );
            out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
            // Like the earlier "sa_mt" branch, system prompts and notes are marked selected only
            // when `t_tenant` is empty.
            out.print( "pbx_prompt".equals(topmenu) && ( t_tenant.length() == 0 ) );
            out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
            out.print( "pbx_ars".equals(topmenu) );
            out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
            out.print( "pbx_note".equals(topmenu) && ( t_tenant.length() == 0 ) );
            out.write(");\r\n\t\t\t");
            
		if( pbxBean.enabledIVR() ){

                out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
            out.print( "pbx_ivr".equals(topmenu) );
            out.write(");\r\n\t\t\t");
            
		}

                out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
            out.print( com.galvetix.util.HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", commonbean)) );
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
            out.print( "pbx_options".equals(topmenu) );
            out.write(");\r\n\t");
            
	}

                out.write("\r\n\r\n");
            out.write("\r\n\t");
            
	}

                out.write("\r\n\t\r\n\t");
            out.write("\r\n\t\r\n\t");
            out.write("\r\n\r\n\t");
            
	// The SIP server, system and maintenance categories are built for SA, or for an admin when
	// multi-tenancy is off. The attributes set here feed the section that follows.
	if( adminBean.isSA() || (  adminBean.bAdmin && !com.galvetix.pbx.common.UserManager.TNT ) ){

        out.write("\r\n\t\t   ");
		request.setAttribute( "_jsp_sip_menu", sideTopMenu );
		request.setAttribute( "_jsp_sip_login", "sa" );
		request.setAttribute( "_jsp_sip_pbx", "true" );
		// The advanced flag travels as a string, "true" or "false", because the section below
		// compares attributes with "true".equals.
		request.setAttribute( "_jsp_sip_advanced", String.valueOf(com.galvetix.pbx.common.UserManager.ADVANCED_SIPSV) );

        out.write(" \r\n\t\t   ");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            
	String sipMenu = (String)request.getAttribute("_jsp_sip_menu");
	String sipLogin = (String)request.getAttribute("_jsp_sip_login");
	String sipAdvanced = (String)request.getAttribute("_jsp_sip_advanced");
	String sipPbx = (String)request.getAttribute("_jsp_sip_pbx");
	String sipDomain = (String)request.getAttribute("_jsp_sip_domain");
	commonbean = com.galvetix.web.Bean.getBean( request, response );
	// pbxBean comes from the `_jsp_pbx_bean` attribute, which only the single-tenant or
	// multi-tenant sections above set. When it is null, all three hide flags stay 0.
	pbxBean = (com.galvetix.sipadmin.PbxBean)request.getAttribute("_jsp_pbx_bean");
	int hideSmenu_Server = 0;
	int hideSmenu_System = 0;
	int hideSmenu_Maint = 0;
	// A PbxBean caller that is not SA has the server, system and maintenance categories hidden
	// together by setting all three flags to 1.
	if( pbxBean != null ){
		if( ! pbxBean.isSA( commonbean ) ){
			hideSmenu_Server = 1;
			hideSmenu_System = 1;
			hideSmenu_Maint = 1;
		}
	} 
	// Any login type other than "domain" gets the server-wide categories. A "domain" login gets
	// only the domain category in the else branch.
	if( false == "domain".equals(sipLogin) ){ 
		if( hideSmenu_Server == 0 ){

                out.write("\r\n\t\t\tvar itemsSipserver = [];\r\n\t\t\tvar mSipServer = {\r\n\t\t\t\tcategory_id : \"sipservermenu\",\r\n\t\t\t\ttitle : \"SIP SERVER\",\r\n\t\t\t\ttoggleable : false,\r\n\t\t\t\titems : itemsSipserver\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n\t\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
            out.print( "sip_registered".equals(sipMenu) );
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
            out.print( "sip_sessions".equals(sipMenu) );
            out.write(");\r\n\t\r\n\t\t\t");
            
	// The User Authentication item appears only when SipAdminBase reports the auth database is in
	// use.
	if( com.galvetix.sipadmin.SipAdminBase.isUseAuthDb() ){

                out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
            out.print( "sip_users".equals(sipMenu) );
            out.write(");\r\n\t\t\t");
            
	}

                out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
            out.print( "sip_dialplan".equals(sipMenu) );
            out.write(");\r\n\t\t\t\t\t   \r\n\t\t\t");
            
	// Aliases appear outside PBX mode, or in PBX mode when the advanced flag is "true". With
	// sipPbx "true" and sipAdvanced "false" the item is left out.
	if( !("true".equals(sipPbx)) || ("true".equals(sipAdvanced)) ){

                out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
            out.print( "sip_alias".equals(sipMenu) );
            out.write(");\r\n\t\t\t");
            
	}

                out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
            out.print( "sip_log".equals(sipMenu) );
            out.write(");\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
            out.print( "sip_pn".equals(sipMenu) );
            out.write(" );\r\n\t\t\t");
            
	// The Domains item appears only outside PBX mode.
	if( !("true".equals(sipPbx)) ){

                out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
            out.print( "sip_domain".equals(sipMenu) );
            out.write(" );\r\n\t\t\t");
            
	}

                out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
            out.print( "sip_conf".equals(sipMenu) );
            out.write(");\r\n\t");
            
		}	

                out.write("\r\n\t\t\r\n\t");
            
		// PBX mode builds the system and maintenance categories from PBX status, auto-sync and
		// invoker beans, each under its own hide flag. The else branch builds both from the SIP
		// beans with no hide checks.
		if( "true".equals(sipPbx) ){

			if( hideSmenu_System == 0 ){

                out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\t");
            out.write("addSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
            out.print( "status".equals(sipMenu) );
            out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
            out.print( "blocklist".equals(sipMenu) );
            out.write(");\r\n\t\t\t\t");
            
				// Provisioning is added only when Provisioning.isEnable() is true; the items after
				// it are added unconditionally.
				if(com.galvetix.sipadmin.web.Provisioning.isEnable()) {

                out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
            out.print( "provisioning".equals(sipMenu) );
            out.write("); \r\n\t\t\t    ");
            
				}

                out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
            out.print( "openflow".equals(sipMenu) );
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxAutoSync\",  \"Redundancy\", itemsSystemmenu, \"pbxadmin.web.PbxAutoSync@system\",  ");
            out.print( "redundancy".equals(sipMenu) );
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
            out.print( "tools".equals(sipMenu) );
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
            out.print( "diagnostics".equals(sipMenu) );
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
            out.print( "sysadmin".equals(sipMenu) );
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
            out.print( "email".equals(sipMenu) );
            out.write(");\r\n\t\t\t\t\r\n\t\t");
            
			}

                out.write("\r\n\t\t");
            
			if( hideSmenu_Maint == 0 ){

                out.write("\t\t\t\t\t\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
            out.print( "start_shutdown".equals(sipMenu) );
            out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
            out.print( "software".equals(sipMenu) );
            out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
            out.print( "m_settings".equals(sipMenu) );
            out.write(" ); \r\n\t\t\t");
            
			}

		}else{

                // SIP-only system menu. It matches "sip_blocklist" for the Block List selection,
                // while the PBX branch matches "blocklist".
                out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\t");
            out.write("addSidemenuCategoryItem(\"sipadmin.web.ServerStatus\",  \"Status\", itemsSystemmenu, \"sipadmin.web.ServerStatus@system\",  ");
            out.print( "status".equals(sipMenu) );
            out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
            out.print( "sip_blocklist".equals(sipMenu) );
            out.write(");\r\n\t\t\t\t");
            
				if(com.galvetix.sipadmin.web.Provisioning.isEnable()) {

                out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
            out.print( "provisioning".equals(sipMenu) );
            out.write("); \r\n\t\t\t    ");
            
				}

                out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
            out.print( "openflow".equals(sipMenu) );
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SipAutoSync\",  \"Redundancy\", itemsSystemmenu, \"sipadmin.web.SipAutoSync@system\",  ");
            out.print( "redundancy".equals(sipMenu) );
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
            out.print( "tools".equals(sipMenu) );
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
            out.print( "diagnostics".equals(sipMenu) );
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
            out.print( "sysadmin".equals(sipMenu) );
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
            out.print( "email".equals(sipMenu) );
            out.write(");\r\n\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\t//open : false,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerInvoker\",  \"Start/Shutdown\", itemsMaintemenu, \"sipadmin.web.ServerInvoker@maintenance\",  ");
            out.print( "start_shutdown".equals(sipMenu) );
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Manage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"sipadmin.web.Manage&page=backup@maintenance\",  ");
            out.print( "software".equals(sipMenu) );
            out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"sipadmin.web.SipSettings\",  \"Settings\", itemsMaintemenu, \"sipadmin.web.SipSettings@maintenance\",  ");
            out.print( "m_settings".equals(sipMenu) );
            out.write(" );\r\n\t\t");
            
		}

	}else{

		String prdomain = null;
		// The domain branch casts the common bean to SipAdminBase and reads its process domain. A
		// null bean leaves prdomain null.
		com.galvetix.sipadmin.SipAdminBase sipadminBean = (com.galvetix.sipadmin.SipAdminBase)commonbean;
		if( sipadminBean != null ){
			prdomain = sipadminBean.getProcessDomain();
		}

		// With a domain "d1" this gives "&_prdomain=d1", and with no domain it gives "". The value
		// is appended directly to the User Authentication and Domains links.
		String domain_enc2 = ( prdomain == null ? "" : ( "&_prdomain=" + com.galvetix.util.NetUtil.encodeURLParam(prdomain,"UTF-8") ) );

                out.write("\r\n\t\tvar itemsDomain = [];\r\n\t\tvar mDomain = {\r\n\t\t\tcategory_id : \"domainmenu\",\r\n\t\t\ttitle : \"Domain\",\r\n\t\t\t//\"toggleable\" : true,\r\n\t\t\t\"items\" : itemsDomain\r\n\t\t}\r\n\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
            out.print( domain_enc2 );
            out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
            out.print( "sip_users".equals(sipMenu) );
            out.write(");\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
            out.print( domain_enc2 );
            out.write("\",  \"Domains\", itemsDomain, \"sipadmin.web.DomainEdit@domainmenu\",  ");
            out.print( "sip_domain".equals(sipMenu) );
            out.write(");\r\n\t\t");
            
		if( com.galvetix.sipadmin.web.Provisioning.isEnable() ){

                out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsDomain, \"sipadmin.web.ProvisioningDevices@domainmenu\", ");
            out.print( "provisioning".equals(sipMenu) );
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
            // Registers a before-display callback that saves this bean's name in the SA last-page
            // cookie and calls `initPage`. `initPage` is defined in a later script, which is fine
            // because the callback runs only after the page is ready.
            out.write("<!--\r\n\r\naddOnBeforeDisplay(\r\n\tfunction(){\r\n\t\tsetSaOpenPage( '");
            out.print( tenantListBean.getBeanName() );
            // `dl` asks for confirmation with the tenant name quoted. On OK it fills the hidden
            // `fpost` form with the bean, operation "delete" and the tenant, and submits it
            // through `submitForm`.
            out.write("' );\r\n\t\tinitPage();\r\n\t}\r\n);\r\n\r\nfunction dl( s  ){\r\n\tif( confirm( \"");
            out.print( tenantListBean.getMessage( "jsp.pbxadmin.web.PbxTenantList.CONFIRM_DEL" ) );
            // `nw` prompts for a tenant name. Cancel (null) or an empty string returns without
            // submitting. A name longer than MAX_TENANT_LENGTH shows the two-part length message
            // with the limit between its parts. Otherwise it posts operation "new" with the name.
            out.write(" '\" + s + \"'?\" ) ){\r\n\t\tdocument.fpost.bean.value = \"pbxadmin.web.PbxTenantList\";\r\n\t\tdocument.fpost.operation.value = \"delete\";\r\n\t\tdocument.fpost.tenant.value = s;\r\n\t\tsubmitForm( document.fpost );\r\n\t}\r\n}\r\n\r\nfunction nw(){\r\n\tvar ns = prompt( \"");
            out.print( tenantListBean.getMessage( "jsp.pbxadmin.web.PbxTenantList.GET_USER" ) );
            out.write("\", \"\" );\r\n\tif( ns == null ){\r\n\t\treturn;\r\n\t}\r\n\tif( ns == \"\" ){\r\n\t\treturn;\r\n\t}\r\n\tif( ns.length > ");
            out.print( com.galvetix.pbxadmin.web.PbxTenantList.MAX_TENANT_LENGTH );
            out.write(" ){\r\n\t\talert( \"");
            out.print( tenantListBean.getMessage( "com.galvetix.util.proptool.TextPropertyInfo.STR_ERR_MAXLEN1" ) + com.galvetix.pbxadmin.web.PbxTenantList.MAX_TENANT_LENGTH + tenantListBean.getMessage( "com.galvetix.util.proptool.TextPropertyInfo.STR_ERR_MAXLEN2" ) );
            // `cp` uses the same prompt and checks as `nw` but posts operation "copy" with the
            // source tenant in `orig`. The `bean` field keeps its form default unless `dl` changed
            // it earlier.
            out.write("\" );\r\n\t\treturn;\r\n\t}\r\n\tdocument.fpost.operation.value = \"new\";\r\n\tdocument.fpost.tenant.value = ns;\r\n\tsubmitForm( document.fpost );\r\n}\r\n\r\nfunction cp( orig ){\r\n\tvar ns = prompt( \"");
            out.print( tenantListBean.getMessage( "jsp.pbxadmin.web.PbxTenantList.GET_USER" ) );
            out.write("\", \"\" );\r\n\tif( ns == null ){\r\n\t\treturn;\r\n\t}\r\n\tif( ns == \"\" ){\r\n\t\treturn;\r\n\t}\r\n\tif( ns.length > ");
            out.print( com.galvetix.pbxadmin.web.PbxTenantList.MAX_TENANT_LENGTH );
            out.write(" ){\r\n\t\talert( \"");
            out.print( tenantListBean.getMessage( "com.galvetix.util.proptool.TextPropertyInfo.STR_ERR_MAXLEN1" ) + com.galvetix.pbxadmin.web.PbxTenantList.MAX_TENANT_LENGTH + tenantListBean.getMessage( "com.galvetix.util.proptool.TextPropertyInfo.STR_ERR_MAXLEN2" ) );
            // `_enterTenant` asks the admin frame's content page snapshot to switch into the
            // chosen tenant. It depends on `_CONTENT_PAGE` having been created in `_onReadyTop`.
            out.write("\" );\r\n\t\treturn;\r\n\t}\r\n\t\r\n\t//document.fpost.bean.value = \"pbxadmin.web.PbxTenantEdit2\";\r\n\tdocument.fpost.operation.value = \"copy\";\r\n\tdocument.fpost.orig.value = orig;\r\n\tdocument.fpost.tenant.value = ns;\r\n\tsubmitForm( document.fpost );\r\n}\r\n\r\nfunction _enterTenant( tenant ){\r\n\t_CONTENT_PAGE.getFramePage().getAdminFrame().getContentPageSnapshot().enterTenant( tenant );\t\r\n}\r\n\r\n//-->\r\n");
            out.write("</script>\r\n");
            out.write("</head>\r\n");
            out.write("<body class=\"galvetix\" >\r\n");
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
            
	// Looks up the bean again for the tab menu. getMenu(1) picks which tab set is written, and
	// getMenu(2) names the tab to mark as current.
	adminBean = (com.galvetix.pbxadmin.PbxAdminBase)com.galvetix.web.Bean.getBean( request, response );
	String tabTopMenu = adminBean.getMenu(1);
	String tabSubMenu = adminBean.getMenu(2);


        out.write("\r\n");
        out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
        // Sets the two Dojo globals to null and then reassigns them when the asynchronous
        // `require` resolves. Until then, code that calls DOJO_COOKIE sees null.
        out.write("<!--\r\nDojoDeferred = null;\r\nDOJO_COOKIE = null;\r\nrequire( [\"dojo/Deferred\",\"dojo/cookie\"],\r\n\tfunction( Deferred, DojoCookie ){\r\n\t\tDojoDeferred = Deferred;\r\n\t\tDOJO_COOKIE = DojoCookie;\r\n\t}\r\n);\r\n\r\nvar tabMenuData = [];\r\n//-->\r\n");
        out.write("</script>\r\n\t\t");
        
		// Only the first matching top-menu key writes a tab set. For any other key `tabMenuData`
		// stays the empty array declared above.
		if( "pbx_options".equals(tabTopMenu) ){

                out.write("\r\n\t\t\t");
            out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [\r\n\t\t\t\t\t\t[\r\n\t\t\t\t\t\t\t{name:\"");
            out.print( adminBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_SETTINGS") );
            out.write("\",id:\"general\",bean:\"pbxadmin.web.PbxOption\"},\r\n\t\t\t\t\t\t\t{name:\"");
            out.print( adminBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_USER_ACCESS") );
            out.write("\",id:\"useraccess\",bean:\"pbxadmin.web.PbxOption&page=1\"},\r\n\t\t\t\t\t\t\t{name:\"");
            out.print( adminBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE") );
            out.write("\",id:\"phonetype\",bean:\"pbxadmin.web.PbxPhoneTypeList\"}\r\n\t\t\t\t\t\t\t");
            
			// Setting.ADVANCED adds an extra tab. It is written with a leading comma so that it
			// extends the array written before it.
			if( com.galvetix.pbx.Setting.ADVANCED ){

                out.write("\r\n\t\t\t\t\t\t\t\t,{name:\"");
            out.print( adminBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_EXCONFIG") );
            out.write("\",id:\"exconfig\",bean:\"pbxadmin.web.PbxExConfig\"}\r\n\t\t\t\t\t\t\t");
            
			}

                out.write("\r\n\r\n\r\n\t\t\t\t\t\t]\r\n\t\t\t\t];\r\n\t\t\t");
            out.write("</script>\r\n\r\n\r\n\t\t");
            
		}else if( "pbx_extension".equals(tabTopMenu) ){

                out.write("\r\n\t\t\t");
            out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
            out.print( adminBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_USER") );
            out.write("\",id:\"pbx_extension_user\",bean:\"pbxadmin.web.PbxUserList&etype=user\"},\r\n\t\t\t\t\t{name:\"");
            out.print( adminBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_RINGGROUP") );
            out.write("\",id:\"pbx_extension_ringgroup\",bean:\"pbxadmin.web.PbxUserList&etype=ringgroup\"},\r\n\t\t\t\t\t{name:\"");
            out.print( adminBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONDITIONAL") );
            out.write("\",id:\"pbx_extension_conditional\",bean:\"pbxadmin.web.PbxUserList&etype=conditional\"},\r\n\t\t\t\t\t{name:\"");
            out.print( adminBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_IVR") );
            out.write("\",id:\"pbx_extension_ivr\",bean:\"pbxadmin.web.PbxUserList&etype=ivr\"},\r\n\t\t\t\t\t{name:\"");
            out.print( adminBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONFERENCE") );
            out.write("\",id:\"pbx_extension_conference\",bean:\"pbxadmin.web.PbxUserList&etype=conference\"},\r\n\t\t\t\t\t{name:\"");
            out.print( adminBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CALLBACK") );
            out.write("\",id:\"pbx_extension_callback\",bean:\"pbxadmin.web.PbxUserList&etype=callback\"}\r\n\t\t\t\t]];\r\n\t\t\t");
            out.write("</script>\r\n\t\t");
            
		}else if( "redundancy".equals(tabTopMenu) ){

                out.write("\r\n\t\t\t");
            out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"Auto Sync\",id:\"autosync\",bean:\"pbxadmin.web.PbxAutoSync\"},\r\n\t\t\t\t{name:\"Mirroring\",id:\"sip_mirroring\",bean:\"sipadmin.web.Redundancy\"},\r\n\t\t\t\t{name:\"Heartbeat\",id:\"sip_heartbeat\",bean:\"sipadmin.web.Heartbeat\"}\r\n\t\t\t]];\r\n\t\t");
            out.write("</script>\r\n\t\t");
            
		} else if( "software".equals(tabTopMenu) ){

                out.write("\r\n\t\t\t");
            out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"Back Up\",id:\"pbx_backup\",bean:\"pbxadmin.web.PbxManage&page=backup\"},\r\n\t\t\t\t\t{name:\"Restore\",id:\"pbx_restore\",bean:\"pbxadmin.web.PbxManage&page=restore\"}\r\n\t\t\t\t\t");
            
				// The Report tab needs isMT(). The update, license and remote support tabs are
				// left out for multi-PBX setups, small SAXA setups, and when remote.support is too
				// short, respectively.
				if( adminBean.isMT() ){

                out.write("\r\n\t\t\t\t\t\t,{name:\"Report\",id:\"pbx_report\",bean:\"pbxadmin.web.PbxTenantReport\"}\r\n\t\t\t\t\t");
            
				}

                out.write("\r\n\t\t\t\t\t");
            
				if( !( adminBean.isPbxMultiPbx() ) ){

                out.write("\r\n\t\t\t\t\t\t,{name:\"Software Update\",id:\"pbx_update\",bean:\"pbxadmin.web.PbxUpdate\"}\r\n\t\t\t\t\t");
            
				}

                out.write("\r\n\t\t\t\t\t");
            
				if( !( adminBean.isSaxaSmall() ) ){

                out.write("\r\n\t\t\t\t\t\t,{name:\"Activate License\",id:\"pbx_reactivate\",bean:\"pbxadmin.web.PbxReactivate\"}\r\n\t\t\t\t\t");
            
				}

                out.write("\r\n\t\t\t\t\t");
            
				// remote.support defaults to "", so the Remote Support tab shows only when the
				// property holds at least 3 characters.
				if ( (( adminBean.getPbxProp().getProperty("remote.support", "" )).length()>=3) ){

                out.write("\r\n\t\t\t\t\t\t,{name:\"Remote Support\",id:\"pbx_support\",bean:\"pbxadmin.web.PbxSupport\"}\r\n\t\t\t\t\t");
            
				}

                out.write("\r\n\t\t\t\t]];\r\n\t\t\t");
            out.write("</script>\r\n\t\t");
            
		}else if( com.galvetix.pbx.common.UserManager.JSCRIPT && "pbx_admin_log".equals(tabTopMenu) ){

                out.write("\r\n\t\t\t");
            out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
            out.print( adminBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") );
            out.write("\",id:\"pbx_admin_log\",bean:\"pbxadmin.web.PbxAdminLog\"},\r\n\t\t\t\t\t{name:\"");
            out.print( adminBean.getMessage("jsp.pbxadmin.web.PbxIvrLog.TITLE") );
            out.write("\",id:\"pbx_ivr_log\",bean:\"pbxadmin.web.PbxIvrLog\"}\r\n\t\t\t\t]];\r\n\t\t\t");
            out.write("</script>\r\n\t\t");
            
		}else if("status".equals(tabTopMenu)) {

                out.write("\r\n\t\t\t");
            out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"PBX\",id:\"pbx_status\",bean:\"pbxadmin.web.PbxServerStatus\"},\r\n\t\t\t\t{name:\"Media Server\",id:\"ms_status\",bean:\"pbxadmin.web.PbxServerStatus&page=ms\"},\r\n\t\t\t\t{name:\"SIP Server\",id:\"serverstatus\",bean:\"sipadmin.web.ServerStatus\"},\r\n            \t{name:\"System\",id:\"system_status\",bean:\"sipadmin.web.SystemStatus\"}\r\n\t\t\t]];\r\n\t\t");
            out.write("</script>\r\n\t\t ");
            
		}

                out.write("\r\n\t");
            // Passes the tab data and current sub-menu key to the parent window's admin frame, so
            // the page must be shown inside that frame. `initPage` is empty, and the
            // before-display callback calls it.
            out.write("<script type=\"text/javascript\">\r\n\t\twindow.parent._FRAME_PAGE.getAdminFrame().setTabMenu( tabMenuData, \"");
            out.print( tabSubMenu );
            out.write("\" );\r\n\t\tfunction initPage(){\r\n\t\t}\r\n\t");
            out.write("</script>");
            out.write("\r\n");
            out.write("<h1 class=\"title section_indent_l\" >");
            out.print( tenantListBean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE") );
            out.write("</h1>\r\n");
            out.write("<div class=\"section_separator_l\">");
            out.write("</div>\r\n");
            out.write("<div class=\"section_indent_l content_space\">\r\n\r\n\t");
            
	// Writes a status message only when it is non-empty, escaped for HTML text. The bean's
	// `message` must not be null for this length test.
	if( tenantListBean.message.length() > 0 ){

                out.write("\r\n\t\t");
            out.write("<div class=\"message\" >");
            out.print( com.galvetix.util.HtmlUtil.escape( tenantListBean.message ) );
            out.write("</div>\r\n\t");
            
	}

	// The tenant array drives both the total shown in the header row and the table rows. An empty
	// array shows a total of 0 and a header with no rows.
	PbxUserManager[] pum = tenantListBean.pum;

                out.write("\r\n\t");
            out.write("<table class=\"t_noframe\">\r\n\t");
            out.write("<tr>");
            out.write("<td>\r\n\t\t\t");
            out.write("<form name=\"f1\">\r\n            ");
            out.write("<div class=\"vivid\">");
            out.write("<button class=\"button_m\" data-dojo-type=\"dijit/form/Button\" type=\"button\" onClick=\"javascript:nw()\" >");
            out.print( tenantListBean.getMessage("jsp.pbxadmin.web.PbxTenantList.NEW") );
            out.write("</button>");
            out.write("</div>\r\n\t\t\t");
            out.write("</form>\r\n\t\t");
            out.write("</td>\r\n\t\t");
            out.write("<td style=\"text-align:right;vertical-align:bottom;\" >");
            out.print( tenantListBean.getMessage("jsp.pbxadmin.web.PbxTenantList.TOTALS") );
            out.write(" :&nbsp;&nbsp;");
            out.print( pum.length );
            out.write("</td>\r\n\t");
            out.write("</tr>\r\n\t");
            out.write("<tr>");
            out.write("<td colspan=\"2\" >\r\n\t\t");
            out.write("<div class=\"space_a\">");
            out.write("</div>\r\n\t\t");
            out.write("<table class=\"t_list\" >\r\n\t\t\t");
            out.write("<thead>\r\n\t\t\t\t");
            out.write("<tr>\r\n\t\t\t\t\t");
            out.write("<th align=\"left\" >");
            out.print( tenantListBean.getMessage("jsp.pbxadmin.web.PbxTenantList.TENANTNAME") );
            out.write(" ");
            out.write("</th>\r\n\t\t\t\t\t");
            
				// The tenant ID column appears in the header and in each row under the same
				// Setting.TENANT_ID test, so the columns always line up.
				if( Setting.TENANT_ID ){

                out.write("\r\n\t\t\t\t\t\t");
            out.write("<th>");
            out.print( tenantListBean.getMessage("jsp.pbxadmin.web.PbxTenantList.TENANTID") );
            out.write(" ");
            out.write("</th>\r\n\t\t\t\t\t");
            
				}

                out.write("\r\n\t\t\t\t\t");
            out.write("<th align=\"left\">");
            out.print( tenantListBean.getMessage("jsp.pbxadmin.web.PbxTenantList.DESC") );
            out.write(" ");
            out.write("</th>\r\n\t\t\t\t\t");
            out.write("<th>");
            out.print( tenantListBean.getMessage("jsp.pbxadmin.web.PbxTenantList.MAXUSERS") );
            out.write(" ");
            out.write("</th>\r\n\t\t\t\t\t");
            out.write("<th>&nbsp;");
            out.write("</th>\r\n\t\t\t\t");
            out.write("</tr>\r\n\t\t\t");
            out.write("</thead>\t\r\n\t\t\t");
            out.write("<tbody>\r\n\r\n\t\t\t");
            
		for( int i = 0; i < pum.length; i++ ){

                out.write("\r\n\t\t\t    \t\t");
            out.write("<tr class=\"mover\" >\r\n\t\t\t\t\t\t");
            out.write("<td>");
            out.write("<a href=\"javascript:_enterTenant('");
            // The tenant name is escaped twice in different ways. toJsLiteral is used inside the
            // `javascript:` link, and HtmlUtil.escape is used for the visible link text.
            out.print( toJsLiteral( pum[i].tenant ) );
            out.write("')\" >");
            out.print( com.galvetix.util.HtmlUtil.escape( String.valueOf( pum[i].tenant ) ) );
            out.write("</a>");
            out.write("</td>\r\n\t\t\t\t\t\t\t");
            
					if( Setting.TENANT_ID ){

                out.write("\r\n\t\t\t\t\t\t\t\t");
            out.write("<td>");
            out.print( com.galvetix.util.HtmlUtil.escape( String.valueOf( pum[i].tenantid ) ) );
            out.write("</td>\r\n\t\t\t\t\t\t\t");
            
					}

                out.write("\t\r\n\t\t\t\t\t\t\t");
            out.write("<td>");
            // The description goes through toTableString rather than escape. The max user count is
            // printed as is.
            out.print( com.galvetix.util.HtmlUtil.toTableString( pum[i].getDesc() ) );
            out.write("</td>\r\n\t\t\t\t\t\t\t");
            out.write("<td>");
            out.print( pum[i].getMaxTenantUserCount() );
            out.write("</td>\r\n\t\t\t    \t\t\t");
            out.write("<td>&nbsp;\r\n\t\t\t    \t\t\t\t");
            // The copy and delete icons pass the same toJsLiteral-escaped tenant name to `cp` and
            // `dl`.
            out.write("<a href=\"javascript:cp( '");
            out.print( toJsLiteral( pum[i].tenant ) );
            out.write("' )\" >");
            out.write("<img border=0  src=\"common/images/icn_copy_16x16.png\" alt=\"");
            out.print( tenantListBean.getMessage("jsp.pbxadmin.web.PbxTenantList.COPY") );
            out.write("\" >");
            out.write("</a>&nbsp;\r\n\t\t\t    \t\t\t\t");
            out.write("<a href=\"javascript:dl( '");
            out.print( toJsLiteral( pum[i].tenant ) );
            out.write("' )\" >");
            out.write("<img border=0  src=\"common/images/icn_delete_16x16.png\" alt=\"");
            out.print( tenantListBean.getMessage("jsp.pbxadmin.web.PbxTenantList.DELETE") );
            out.write("\" >");
            out.write("</a>&nbsp;\r\n\t\t\t    \t\t\t");
            out.write("</td>\r\n\t\t\t    \t\t");
            out.write("</tr>\r\n\t\t\t");
            
		}

                out.write("\r\n\t\t\t");
            out.write("</tbody>\r\n\t\t");
            out.write("</table>\r\n\t");
            out.write("</td>");
            out.write("</tr>");
            out.write("</table>\r\n\t");
            // The hidden fields are filled by `dl`, `nw` and `cp` before submission. `bean` starts
            // as the tenant list bean, and `orig` is used only by copy.
            out.write("<form name=\"fpost\" action=\"gate\" method=\"POST\"  >\r\n\t\t");
            out.write("<input type=\"hidden\" name=\"bean\" value=\"pbxadmin.web.PbxTenantList\" >\r\n\t\t");
            out.write("<input type=\"hidden\" name=\"orig\" value=\"\" >\r\n\t\t");
            out.write("<input type=\"hidden\" name=\"tenant\" value=\"\" >\r\n\t\t");
            out.write("<input type=\"hidden\" name=\"operation\" value=\"\" >\r\n\t");
            out.write("</form>\r\n\r\n\t\r\n");
            out.write("</div>\r\n");
            out.write("</body>\r\n");
            out.write("</html>\r\n");
        } catch( Throwable t )  {
            // Throws away partially written output when the writer exists and is buffered, so the
            // error handling starts from an empty buffer. Output already flushed cannot be taken
            // back.
            if( _jspx_out != null && _jspx_out.getBufferSize() != 0 ){
                _jspx_out.clearBuffer();
            }
            // With no page context, the throwable is dropped without being rethrown.
            if( pageContext != null ) {
                pageContext.handlePageException( t );
            }
        } finally {
            // Releases the page context on every path, normal or error, once the factory has been
            // obtained.
            if( _jspxFactory != null ) {
                _jspxFactory.releasePageContext( pageContext );
            }
        }
    }
}
