/*
 * Renders the detail page for one PBX call: an HTML head with the Dojo bootstrap script, client
 * variables and side-menu categories chosen by the viewer's role, then a table of the call's
 * status and its participants with a disconnect link per row. _jspService does all of this in one
 * top-to-bottom pass, writing markup to the page's JspWriter. It reads from the request's bean,
 * from static settings on UserManager, SipAdminBase and PbxAdminBase, and from the pbx properties.
 * Several blocks pass values to the next one through request attributes that are set and read back
 * within the same request. On the client, the body stays hidden until Dojo has parsed the page, a
 * PbxContentPage has been built from the emitted variables and every before-display callback that
 * returns a deferred has resolved. The fpost form posts back to gate with operation, rid and sid
 * set by the links, and escapeJs protects values placed inside JavaScript string literals.
 */
package org.apache.jsp;

import com.galvetix.admintool.skin.SkinInfo;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.web.PbxCallStatusDetail;
import com.galvetix.sipadmin.PbxBean;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.web.Provisioning;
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

public class PbxCallStatusDetail_jsp extends HttpJspBase {

    /**
     * Paths of the page fragments whose content this class writes inline; the static block fills
     * it once at class load, and getIncludes returns this same Vector.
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
     * Returns the shared static list itself, not a copy, so a caller that modifies it changes what
     * every later call and every instance sees.
     */
    public List getIncludes() {
        return _jspx_includes;
    }

    private static String escapeJs(String s) {
        // Capacity starts at the input length, and each escaped character adds five extra
        // characters, so the builder grows only when something is escaped.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
                    || c == '&' || c == '%' || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Writes the whole response in one pass: it sets up the page context, emits the head with its
     * scripts and menus, then writes the call detail body and the post-back form. Any Throwable is
     * caught, the unflushed buffer is discarded and the page context's exception handling takes
     * over. The context is released in finally whether or not rendering succeeded.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;


        try {
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=UTF8");
            // The arguments follow the JspFactory contract: no error page URL, the page takes part
            // in a session, an 8192-character buffer and autoflush on. The catch block can still
            // clear this buffer if rendering fails before it has been flushed.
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

	// Bean.getBean resolves the bean bound to this request. This cast supplies the call data used
	// in the body (rid, talkers, status, parking, conf and so on). Later lookups cast the same
	// call's result to PbxAdminBase or test it against PbxBean and SipAdminBase. If the bean is
	// not of a requested type, the cast throws and the catch block handles it.
	PbxCallStatusDetail bean = (PbxCallStatusDetail)Bean.getBean(request, response);

            out.write("\r\n\r\n");
            out.write("    ");
            out.write("\r\n        ");
            out.write("\r\n        ");
            out.write("\r\n        ");
            out.write("\r\n\t\t");

	// A second view of the request bean, used for head-level values: the title, the cookie suffix,
	// the window name and the user.
	PbxAdminBase bbb = (PbxAdminBase)Bean.getBean(request, response);

            out.write("\r\n        ");
            out.write("<html>\r\n        ");
            out.write("<head>\r\n        ");
            out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n        ");
            out.write("<meta http-equiv=\"pragma\" content=\"no-cache\" />\r\n        ");
            out.write("<meta http-equiv=\"Cache-Control\" content=\"no-store,no-cache\" />\r\n        ");
            out.write("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\" />\r\n        ");
            out.write("<title>");
            // showCopyRight chooses which of the two static name constants is shown in the title.
            out.print(bbb.showCopyRight()? PbxAdminBase.PN : PbxAdminBase.PSN );
            out.write(" Administration tool");
            out.write("</title>\r\n        ");
            out.write("<link rel=\"shortcut icon\" href=\"common/images/pbx/favicon.ico");
            // PbxAdminBase.rev_param is appended to each static asset URL (favicon, theme and
            // stylesheet). Changing its value changes the URLs under which the browser caches
            // those files.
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
            // Hides the whole body from first paint. _showDocumentBody later sets display to
            // block, so the page stays blank if that function never runs.
            out.write("<style type=\"text/css\">\r\n\t\t\tbody.galvetix {\r\n\t\t\t\tdisplay:none;\r\n\t\t\t}\r\n\t\t");
            out.write("</style>\r\n\t\t");
            out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n\t\t");
            out.write("<!--\r\n\t\t\tCACHE_BUST = ");
            // A null cache-bust value becomes the JavaScript literal false; any other value goes
            // through escapeDq and is wrapped in single quotes. dojoConfig reads CACHE_BUST, so it
            // must be written before the dojo.js script tag.
            out.print(PbxAdminBase.getCacheBust() == null? "false" : "'"+ HtmlUtil.escapeDq(PbxAdminBase.getCacheBust()) + "'");
            // dojoConfig must exist before dojo.js loads, because the loader reads it at startup.
            // With async set, every later module arrives through require callbacks. _cookie_suffix
            // is written exactly as getCookieSuffix returns it and is later appended to the four
            // last-page cookie names.
            out.write(";\r\n\t\t\tdojoConfig = {\r\n\t\t\t\tbaseUrl:\"common/js/\",\r\n\t            async: true, \r\n\t            isDebug: false,         \r\n\t            parseOnLoad: false,\r\n\t            tlmSiblingOfDojo:false,\r\n           \t\tcacheBust: CACHE_BUST,\r\n\t            packages:[\r\n\t\t            { name: \"dojo\", location: \"dojo/dojo\" },\r\n\t\t            { name: \"dijit\", location: \"dojo/dijit\" },\r\n\t\t            { name: \"dojox\", location: \"dojo/dojox\" },\r\n\t\t            { name: \"util\", location: \"dojo/util\" },\r\n\t\t            { name: \"galvetix\", location: \"dojo/galvetix\" }\r\n\t\t        ]\r\n            };\r\n\t\t\tvar _cookie_suffix = \"");
            out.print(bbb.getCookieSuffix());
            out.write("\";\t\t\t\r\n        //-->\r\n\t    ");
            out.write("</script>\r\n\t\t");
            out.write("<script src='common/js/dojo/dojo/dojo");
            // dojoExt() supplies the text that sits between dojo and .js in the loader's file
            // name.
            out.print(PbxAdminBase.dojoExt());
            out.write(".js'>");
            out.write("</script>\t\r\n        ");
            out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
            // Setting scrollOnFocus to false on the shared _FormWidget prototype stops every Dijit
            // form widget on the page from scrolling itself into view when it gets focus.
            // _CONTENT_PAGE, _SIDEMENU_CATEGORIES and ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS are
            // page globals: the menu blocks below push into the categories array,
            // addOnBeforeDisplay collects callbacks, and _onReadyTop consumes both.
            out.write("<!--\r\n\t\trequire(\r\n\t\t\t[\"dijit/form/_FormWidget\"],\r\n\t\t\tfunction( _FormWidget ){\r\n\t\t           \t\t_FormWidget.prototype.scrollOnFocus = false;\r\n\t\t\t}\r\n\t\t);\r\n\t\r\n\t\t_CONTENT_PAGE = null;\r\n\t\t_SIDEMENU_CATEGORIES = [];\r\n\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS = [];\r\n\t\tfunction addOnBeforeDisplay( func ){\r\n\t\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.push(func);\r\n\t\t}\r\n\r\n\t\tfunction _onReadyTop(PbxContentPage, DojoDeferred ){\r\n\t\t\tvar _wn;\r\n\t\t\t");
 // A missing window name is emitted as JavaScript null rather than an empty string, so the client
 // can tell "no name" apart from "".
 String _wn = bbb.getWindowNameParam();if( _wn == null){ 
            out.write("\r\n\t\t\t\t_wn = null;\r\n\t\t\t");
 }else{ 
            out.write("\r\n\t\t\t\t_wn = \"");
            out.print(HtmlUtil.escapeDq(_wn));
            out.write("\";\r\n\t\t\t");
 }
            out.write("\r\n\t\t\t");
 // The user follows the same null pattern: null prints the bare literal null, and any other value
 // becomes a double-quoted string passed through escapeDq.
 String _user = bbb.getUser();
            out.write("\r\n\t\t\tvar user = ");
            out.print(_user == null? "null" : "\""+ HtmlUtil.escapeDq(_user) + "\"");
            out.write(";\r\n\r\n\t\t\t");
 bbb.getProcessTenant(); 
            // variables and messages are plain objects that the later blocks extend key by key.
            // Both are handed whole to the PbxContentPage constructor in _onReadyTop.
            out.write("\r\n\r\n\t\t\tvar messages = {};\r\n\t\t\tvar variables = {\r\n\t\t\t\twindow__ : window,\r\n\t\t\t\t_wn : _wn,\r\n\t\t\t\tbeanname : \"");
            out.print(HtmlUtil.escapeDq(bbb.getBeanName()));
            out.write("\",\r\n\t\t\t\tuser : user,\r\n\t\t\t\tcategories: _SIDEMENU_CATEGORIES,\r\n\t\t\t\tcacheBust : CACHE_BUST,\r\n\t\t\t\tmessages : messages,\r\n\t\t\t\tisGalvetix : ");
            out.print(UserManager.isGalvetix(PbxAdminBase.OCD) );
            out.write(",\r\n\t\t\t\tWST : ");
            out.print(PbxAdminBase.WST == null? "null" : "\""+ HtmlUtil.escapeDq(PbxAdminBase.WST) + "\"");
            out.write("\r\n\t\t\t};\r\n\t\t\t");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            // Finds a PbxBean for the variables block. If the request bean is a PbxBean, it is
            // used directly. If it is a SipAdminBase, the static SipAdminBase.pbxBean is used, but
            // only while the static bPbx flag is set. For any other bean, or with bPbx false,
            // bPbxBean stays null and everything up to the matching closing brace is skipped, so
            // those variables and messages are undefined on the client.
            Bean ___bb = Bean.getBean(request, response);
	PbxBean bPbxBean = null;
	if( ___bb instanceof PbxBean ){
		bPbxBean = (PbxBean)___bb;
	}
	else if( ___bb instanceof SipAdminBase ){
		SipAdminBase sipAdmin = (SipAdminBase)___bb;
		if( SipAdminBase.bPbx ){
			bPbxBean = SipAdminBase.pbxBean;
		}
	}
	if( bPbxBean != null ){
	

            out.write("\r\n\r\n");
 // The tenant and the session user are resolved through the PbxBean with the request bean passed
 // as context, because bPbxBean may be the static shared instance rather than this request's bean.
 String _pt = bPbxBean.getPbxProcessTenant( ___bb );
	String _user1 = bPbxBean.getSessionUser( ___bb );

            // Booleans and numbers print as bare JavaScript literals (true, false, digits). Only
            // the string values need the null check and quoting used elsewhere.
            out.write("\r\nvariables[\"isMultiTenant\"] = ");
            out.print(bPbxBean.isMT() );
            out.write(";\r\nvariables[\"isTenantAdmin\"] = ");
            out.print(bPbxBean.isTenantAdmin( ___bb ) );
            out.write(";\r\nvariables[\"isTenant\"] = ");
            out.print(bPbxBean.isTenant( ___bb ) );
            out.write(";\r\nvariables[\"isPbxSA\"] = ");
            out.print(bPbxBean.isSA( ___bb ) );
            out.write(";\r\nvariables[\"processTenant\"] = ");
            out.print(_pt == null? "null" : "\""+ HtmlUtil.escapeDq(_pt) + "\"");
            out.write(";\r\nvariables[\"sessionUser\"] = ");
            out.print(_user1 == null? "null" : "\""+ HtmlUtil.escapeDq(_user1) + "\"");
            out.write(";\r\n\r\n");
            out.write("\r\n\r\n");
            // Each message is looked up by key through the PbxBean with ___bb as context. It is
            // passed through escapeDq because it is placed between double quotes in the emitted
            // script.
            out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOADING\"] = \"");
            out.print(HtmlUtil.escapeDq(bPbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.LOADING", ___bb )));
            out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.SELECT\"] = \"");
            out.print(HtmlUtil.escapeDq(bPbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.SELECT", ___bb )));
            out.write("\";\r\n");
            out.write("\r\n\r\n");
 // All license and product values are read into locals first. They are emitted further down as
 // variables entries whose keys name the getter they came from, for example
 // "UserManager.getMaxUsers()".
 String _PID = bPbxBean.getUserManagerPID();
	boolean _isEvalVersion = bPbxBean.isUserManagerEvalVersion();
	boolean _isTempLicense = bPbxBean.isUserManagerTempLicense();
	boolean _isUnbound = bPbxBean.isUserManagerUnbound();
	String _maxCongUsers = bPbxBean.getUserManagerMaxConcurrentUsers();
	int _getMaxUsers = bPbxBean.getUserManagerMaxUsers();
	int _getG729Limit  = bPbxBean.getUserManagerG729Limit();
	int _getMaxPbxAgents = bPbxBean.getUserManagerMaxPbxAgents();
	boolean _isSaxa = bPbxBean.isUserManagerSaxa();
	boolean _isEnabledMultiline = bPbxBean.isUserManagerEnabledMultiline();
	boolean _isPALEnabled = bPbxBean.isUserManagerPALEnabled();
	boolean _hasExpireDate = bPbxBean.hasUserManagerExpireDate();
	long _daysLeft = bPbxBean.getUserManagerDaysLeft();
	String _PN = bPbxBean .getPbxAdminBasePN();
        String _VER = bPbxBean.getPbxAdminBaseVER();

	boolean _isARS_TYPE_B = bPbxBean.getUserManagerARS_TYPE_B();
	boolean _isARS_TYPE_C = bPbxBean.getUserManagerARS_TYPE_C();
	boolean _isARS_TYPE_D = bPbxBean.getUserManagerARS_TYPE_D();
	boolean _isJSCRIPT = bPbxBean.isUserManagerJSCRIPT();
	String _CRT = bPbxBean.getPbxAdminBaseCRT();
	String _modelName = bPbxBean.getUserManagerModelName();
	boolean _showCopyRight = bPbxBean.showCopyRight( ___bb );
	boolean _showWiki = bPbxBean.showWiki( ___bb );
	String _WST = bPbxBean.getPbxAdminBaseWST();
	boolean _WEBRTC = bPbxBean.getUserManagerWEBRTC();
	
	// Logo path from the session skin, or from the user config when no skin is set
	SkinInfo skin = (SkinInfo)___bb.getSessionValue( "^^^SKIN" );
	String logopath = null;
	if( bPbxBean.isGalvetix( ___bb ) ){
		// The logo path is looked up only when the outer check on ___bb passes and the viewer is
		// either not SA or has an option code containing the literal "H1". In every other case
		// logopath stays null and the client receives variables["logopath"] = null. For example,
		// an SA whose option code lacks "H1" gets null even when a skin is set.
		if( false == bPbxBean.isSA( ___bb ) || bPbxBean.getOptionCode().indexOf( "H1" ) >= 0 ){
			if( skin == null ){
				logopath = bPbxBean.getCurrentUserConfigProp().getProperty( "logo.path" );
			}
			else{
				logopath = skin.logo_path;
			}
		}
	}
	

            out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS\"] = \"");
            out.print(HtmlUtil.escapeDq(bPbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS", ___bb )));
            out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE\"] = \"");
            out.print(HtmlUtil.escapeDq(bPbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE", ___bb )));
            out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI\"] = \"");
            out.print(HtmlUtil.escapeDq(bPbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI", ___bb )));
            out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX\"] = \"");
            out.print(HtmlUtil.escapeDq(bPbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX", ___bb )));
            out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX\"] = \"");
            out.print(HtmlUtil.escapeDq(bPbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX", ___bb )));
            out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOGOUT\"] = \"");
            out.print(HtmlUtil.escapeDq(bPbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.LOGOUT", ___bb )));
            out.write("\";\r\n\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.CLOSE\"] = \"");
            out.print(HtmlUtil.escapeDq(bPbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.CLOSE", ___bb )));
            out.write("\";\t\t\t\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.BUY\"] = \"");
            out.print(HtmlUtil.escapeDq(bPbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.BUY", ___bb )));
            out.write("\";\t\t\t\r\nvariables[\"PbxAdminBase.PN\"] = ");
            // String values that may be null are emitted either as JavaScript null or as a quoted,
            // escaped string. A version of 5.0 appears as "5.0" in the output, while a null
            // product name appears as null.
            out.print( _PN == null? "null" : "\""+ HtmlUtil.escapeDq(_PN) + "\"");
            out.write(";\r\nvariables[\"UserManager.getPID()\"] = ");
            out.print( _PID == null? "null" : "\""+ HtmlUtil.escapeDq(_PID) + "\"");
            out.write(";\r\nvariables[\"UserManager.isEvalVersion()\"] = ");
            out.print(_isEvalVersion );
            out.write(";\r\nvariables[\"PbxAdminBase.VER\"] = ");
            out.print(_VER == null? "null" : "\""+ HtmlUtil.escapeDq(_VER) + "\"");
            out.write(";\r\nvariables[\"UserManager.isTempLicense()\"] = ");
            out.print(_isTempLicense );
            out.write(";\r\nvariables[\"UserManager.isUnbound()\"] = ");
            out.print(_isUnbound );
            out.write(";\r\nvariables[\"UserManager.getMaxConcurrentUsers()\"] = ");
            out.print(_maxCongUsers == null? "null" : "\""+ HtmlUtil.escapeDq(_maxCongUsers) + "\"");
            out.write(";\r\nvariables[\"UserManager.getMaxUsers()\"] = ");
            out.print(_getMaxUsers );
            out.write(";\r\nvariables[\"UserManager.getG729Limit()\"] = ");
            out.print( _getG729Limit );
            out.write(";\r\nvariables[\"UserManager.getMaxPbxAgents()\"] = ");
            out.print(_getMaxPbxAgents );
            out.write(";\r\nvariables[\"UserManager.isSaxa()\"] = ");
            out.print(_isSaxa );
            out.write(";\r\nvariables[\"UserManager.isEnabledMultiline()\"] = ");
            out.print(_isEnabledMultiline );
            out.write(";\r\nvariables[\"UserManager.ARS_TYPE_B\"] = ");
            out.print(_isARS_TYPE_B );
            out.write(";\r\nvariables[\"UserManager.ARS_TYPE_C\"] = ");
            out.print(_isARS_TYPE_C );
            out.write(";\r\nvariables[\"UserManager.ARS_TYPE_D\"] = ");
            out.print(_isARS_TYPE_D );
            out.write(";\r\nvariables[\"UserManager.isPALEnabled()\"] = ");
            out.print(_isPALEnabled );
            out.write(";\r\nvariables[\"UserManager.JSCRIPT\"] = ");
            out.print(_isJSCRIPT );
            out.write(";\r\nvariables[\"UserManager.hasExpireDate()\"] = ");
            out.print(_hasExpireDate );
            out.write(";\r\nvariables[\"UserManager.getDaysLeft()\"] = ");
            // getDaysLeft returns a long that is printed directly, so the client receives whatever
            // sign and size it has, with no quoting.
            out.print(_daysLeft );
            out.write(";\r\nvariables[\"UserManager.WEBRTC\"] = ");
            out.print(_WEBRTC );
            // These four flags come from static SipAdminBase methods rather than from the PbxBean,
            // yet they are still emitted only when the enclosing bPbxBean check passed.
            out.write(";\r\nvariables[\"SipAdminBase.isPnEnabled()\"] = ");
            out.print(SipAdminBase.isPnEnabled() );
            out.write(";\r\nvariables[\"SipAdminBase.isOfEnabled()\"] = ");
            out.print(SipAdminBase.isOfEnabled() );
            out.write(";\r\nvariables[\"SipAdminBase.isSecurityEdition()\"] = ");
            out.print(SipAdminBase.isSecurityEdition() );
            out.write(";\r\nvariables[\"SipAdminBase.isAdvanced()\"] = ");
            out.print(SipAdminBase.isAdvanced() );
            out.write(";\r\nvariables[\"PbxAdminBase.CRT\"] = ");
            out.print(_CRT == null? "null" : "\""+ HtmlUtil.escapeDq(_CRT) + "\"");
            out.write(";\r\nvariables[\"PbxAdminBase.getUserManagerModelName()\"] = ");
            out.print(_modelName == null? "null" : "\""+ HtmlUtil.escapeDq(_modelName) + "\"");
            out.write(";\r\nvariables[\"showCopyRight()\"] = ");
            out.print(_showCopyRight );
            out.write(";\r\nvariables[\"showWiki()\"] = ");
            out.print(_showWiki );
            out.write(";\r\nvariables[\"PbxAdminBase.WST\"] = ");
            out.print(_WST == null? "null" : "\""+ HtmlUtil.escapeDq(_WST) + "\"");
            out.write(";\r\nvariables[\"logopath\"] =  ");
            out.print(logopath == null? "null" : "\""+ HtmlUtil.escapeDq(logopath) + "\"");
            // show_statusbar is written as a fixed false. The expression in the trailing
            // JavaScript comment is never evaluated.
            out.write(";\r\nvariables[\"show_statusbar\"] = false;// variables[\"isPbxSA\"] || variables[\"isTenantAdmin\"];\r\n");
            out.write("\r\n");
 }
            out.write("\r\n\r\n\t\t\t");
 // _prtenant and _pruser are added only when non-null. On the client each is therefore either a
 // string or absent (undefined), never null, unlike the other keys, which print null.
 String _prtenant = bbb.getProcessTenant(); if( _prtenant != null ){ 
            out.write("\r\n\t\t\tvariables._prtenant = \"");
            out.print(HtmlUtil.escapeDq(_prtenant));
            out.write("\";\r\n\t\t\t");
 } 
            out.write("\r\n\t\t\t");
 String _pruser = bbb.getProcessUser(); if( _pruser != null ){ 
            out.write("\r\n\t\t\tvariables._pruser = \"");
            out.print(HtmlUtil.escapeDq(_pruser));
            out.write("\";\r\n\t\t\t");
 } 
            // _CONTENT_PAGE is built from variables. Then each registered before-display callback
            // is called once, with the Deferred class as its argument. A callback that returns
            // something truthy is treated as a deferred to wait for. If none do, the body is shown
            // immediately.
            out.write("\r\n\t\t\t\r\n\t\t\t_CONTENT_PAGE = new PbxContentPage(variables);\r\n\r\n\t\t\tvar funclen = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.length;\r\n\t\t\tvar deferreds = [];\r\n\t\t\tfor( var i = 0; i ");
            // The loop text is split across write calls at the < sign. Joined together, the
            // emitted script reads for( var i = 0; i < funclen; i++ ).
            out.write("< funclen; i++ ){\r\n\t\t\t\tvar deferred = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS[i](DojoDeferred);\r\n\t\t\t\tif( deferred ){\r\n\t\t\t\t\tdeferreds.push( deferred );\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\tvar deferredCount = deferreds.length;\r\n\r\n\t\t\tif( deferredCount == 0 ){\r\n\t\t\t\t_showDocumentBody();\r\n\t\t\t}\r\n\t\t\telse{\r\n\t\t\t\tvar remain = deferredCount;\r\n\t\t\t\tfor( var i = 0; i ");
            // A countdown join: remain starts at the number of deferreds and each fulfilment
            // decrements it, so with three deferreds the body is shown only after the third
            // resolves. then receives a single callback, so only fulfilment is counted.
            // _showDocumentBody waits for dojo/ready, lets the content page run
            // onShowDocumentBody, and then reveals the body that the CSS rule in the head hid.
            out.write("< deferredCount; i++ ){\r\n\t\t\t\t\tdeferreds[i].then(\r\n\t\t\t\t\t\tfunction( _ ){\r\n\t\t\t\t\t\t\tremain--;\r\n\t\t\t\t\t\t\tif( remain === 0 ){\r\n\t\t\t\t\t\t\t\t_showDocumentBody();\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t}\r\n\r\n\r\n\t\t}\r\n\r\n\r\n\t\tfunction _showDocumentBody(){\r\n\t\t\trequire( [\"dojo/ready\"],\r\n\t\t\t\tfunction( Ready ){\r\n\t\t\t\t\tReady(\r\n\t\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\t\t_CONTENT_PAGE.onShowDocumentBody();\r\n\t\t\t\t\t\t\tdocument.body.style.display =\"block\";\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t}\r\n\r\n\r\n\t\tPARSE_ON_LOAD =true;\r\n\t\tDOJO_COOKIE = null;\r\n        require( [\"dojo/Deferred\",\"dojo/cookie\", \"dojo/parser\",\"dojo/ready\", \"PbxAdmin/PbxContentPage\", \"dojo/domReady!\",\"dijit/form/Form\", \"dijit/form/TextBox\", \"dijit/form/CheckBox\",\"dijit/form/Select\",\"dijit/form/MultiSelect\", \"dijit/form/SimpleTextarea\",\"dijit/form/RadioButton\"],\r\n\t\t\tfunction( DojoDeferred, DojoCookie, Parser, Ready,  PbxContentPage, domReady ){\r\n\t\t\t\tDOJO_COOKIE = DojoCookie;\r\n\r\n\t\t\t\tReady(\r\n\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\tif( PARSE_ON_LOAD === true ){\r\n\t\t\t\t\t\t\tParser.parse().always( function(){ _onReadyTop(PbxContentPage, DojoDeferred); } );\r\n");
            // With PARSE_ON_LOAD true, the Dojo parser instantiates widgets first and _onReadyTop
            // runs from always(), so it runs whether parsing succeeded or failed. Any other value
            // skips parsing. go, go_u, submitForm, windowOpen, toGateUrl and the two common-param
            // helpers all delegate to _CONTENT_PAGE, so they work only after _onReadyTop has
            // created it. go_u opens bean=<s>&etype=user&user=<user> in the same window. trim
            // removes only leading and trailing space characters, not tabs or newlines.
            out.write("\t\t\t\t\t\t}\r\n\t\t\t\t\t\telse{\r\n\t\t\t\t\t\t\t_onReadyTop(PbxContentPage, DojoDeferred );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t\t\t);\r\n\r\n\r\n\r\n\t\t\t}\r\n        );\r\n\t\t\r\n\t\t\r\n\r\n        function go( s, openTarget  ){\r\n\t\t\t\t_CONTENT_PAGE.go( s, openTarget );\r\n        }\r\n\t\t\r\n        function go_u( s, user ){\r\n\t\t\tvar url = \"bean=\" + s  + \"&etype=user&user=\" + user;\r\n\t\t\t_CONTENT_PAGE.go( url, \"_self\");\r\n        }\r\n\r\n\t\tfunction submitForm(f){\r\n\t\t\t_CONTENT_PAGE.submitForm(f);\r\n\t\t}\r\n\t\t\r\n\t\tfunction windowOpen( url, name, features ){\r\n\t\t\t_CONTENT_PAGE.windowOpen( url, name, features );\r\n\t\t}\r\n\r\n\t\tfunction toGateUrl( queryOrGateUrl ){\r\n\t\t\treturn _CONTENT_PAGE.toGateUrl( queryOrGateUrl );\r\n\t\t}\r\n\r\n\t\tfunction addCommonParamsToString( s ){\r\n\t\t\treturn _CONTENT_PAGE.addCommonParamsToString( s );\r\n\t\t}\r\n\t\t\r\n\t\tfunction setCommonParamsToMap( oMap ){\r\n\t\t\t_CONTENT_PAGE.setCommonParamsToMap( oMap );\r\n\t\t}\r\n\r\n\r\n\tfunction trim(s) {\r\n\t\t\twhile (s.substring(0,1) == ' ') {\r\n\t\t\t\ts = s.substring(1,s.length);\r\n\t\t\t}\r\n\t\t\twhile (s.substring(s.length-1,s.length) == ' ') {\r\n\t\t\t\ts = s.substring(0,s.length-1);\r\n");
            // Each setter stores the given bean name in a role-specific cookie whose name ends
            // with _cookie_suffix. The cookie uses expires 90, which dojo/cookie reads as days.
            // DOJO_COOKIE must already have been assigned by a require callback; while it is still
            // null the call throws.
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

	// Menu state for the side-menu blocks. getMenu(1) is the top-level menu key that each item
	// compares against to set its selected flag, and getMenu(2) is the sub menu. user and t_tenant
	// feed the per-user and per-tenant query strings.
	PbxAdminBase pbxAdmin = (PbxAdminBase)Bean.getBean( request, response );
	String menu = pbxAdmin.getMenu(1);
	String subMenu = pbxAdmin.getMenu(2);
	String user = pbxAdmin.getUser();	
	String t_tenant = pbxAdmin.getProcessTenant();


            out.write("\r\n");
            out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
            // webphone looks for any of the three RTCPeerConnection constructors and only shows an
            // alert when none exists; it carries on either way. It then asks gate whether this
            // user may use the web phone. A response body of exactly true opens the phone in a
            // named popup. Any other response, or a request error, sends the user to the web phone
            // settings page through go_u.
            out.write("<!--    \r\n\r\n\tfunction webphone(){\r\n\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n\t        // WebRTC enabled\r\n\t    }else{\r\n\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n\t    }\t\r\n\t\trequire(\r\n\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\t\tfunction( Registry, XHR ){\r\n\t\t\t\t\tvar query = 'bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=");
            // The user is placed inside a single-quoted JavaScript string, so it goes through
            // escapeJs. A null user becomes the text null through String.valueOf.
            out.print( escapeJs( String.valueOf( user ) ) );
            out.write("';\r\n\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n\t\t\t\t\t).then(\r\n\t\t\t\t\t\tfunction( ret ){\r\n\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n\t\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
            out.print( escapeJs( String.valueOf( user ) ) );
            out.write("' );\t\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t,\r\n\t\t\t\t\t\tfunction(err){\r\n\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
            out.print( escapeJs( String.valueOf( user ) ) );
            // addSidemenuCategoryItem uses the link as the menu id when no id is given, and pushes
            // one item object onto the target array. The last argument becomes the item's selected
            // flag.
            out.write("' );\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t);\r\n\t}\r\n\r\n\r\n\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n\t\tif( !menuId ){\r\n\t\t\tmenuId = link;\r\n\t\t}\r\n\t\tvar item ={\r\n\t\t\tmenu_id : menuId,\r\n\t\t\tcontent : content,\r\n\t\t\tlink : link,\r\n\t\t\tselected : selected\r\n\t\t};\r\n\t\tar.push( item );\r\n\t}\r\n\t\r\n\t\t\r\n\t");
 // The user category is built only when the bean reports a user. Each item below follows one rule:
 // admins always see it, and other users see it when the matching pbx property equals "0", with a
 // missing property defaulting to "0". For example, usermenu.phones=1 hides Phones for a
 // non-admin, while leaving the key unset shows it.
 Properties pbxProps = PbxAdminBase.getPbxProperties(); if( user != null ){ 
            out.write("\r\n\t\t var itemsUser = [];\r\n\t\t");
 if( pbxAdmin.hasUserMenu() ){	
				// userQuery is &user=<encoded user>, followed by &_prtenant=<encoded tenant> when
				// a tenant is set. For user 100 and tenant t1, which need no encoding, it is
				// &user=100&_prtenant=t1. It goes through escapeDq because it is emitted into a
				// double-quoted JS string, and it is appended to each item link.
				String encodeUser = NetUtil.encodeURLParam(user, "UTF-8");
				String encodedTenant = t_tenant == null? "" : "&_prtenant="+ NetUtil.encodeURLParam( t_tenant, "UTF-8");
				String userQuery = "&user=" + encodeUser +  encodedTenant;
					  
            out.write("\r\n\t\t\t\tvar t_tenantUserQuery = \"");
            out.print(HtmlUtil.escapeDq(userQuery));
            out.write("\";\r\n\t\t\t\t");
 if( pbxAdmin.bAdmin || "0".equals(pbxProps.getProperty( "usermenu.user", "0")) ){ 
            out.write("\r\n\t\t      \t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
            out.print(HtmlUtil.escapeDq(pbxAdmin.getMessage( "jsp.pbxadmin.web.PbxUserEdit.TITLE_USER" )));
            out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
            out.print( "pbx_user_info".equals( menu ) );
            out.write(");\r\n\t\t\t\t");
 }
            out.write("\r\n\t\t\t\t");
 if( pbxAdmin.bAdmin || "0".equals(pbxProps.getProperty( "usermenu.phones", "0")) ){ 
            out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
            out.print(HtmlUtil.escapeDq(pbxAdmin.getMessage( "jsp.pbxadmin.web.PbxPhones.TITLE" )));
            out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
            out.print( "pbx_user_phone".equals( menu ) );
            out.write(");\r\n\t\t\t\t");
 }
            out.write("\r\n\t\t\t\t");
 if( pbxAdmin.bAdmin || "0".equals(pbxProps.getProperty( "usermenu.inbound", "0")) ){ 
            out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
            out.print(HtmlUtil.escapeDq(pbxAdmin.getMessage( "jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND" )));
            out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
            out.print( "pbx_user_inbound".equals( menu ) );
            out.write(");\r\n\t\t\t\t");
 }
            out.write("\r\n\t\t\t\t");
 if( pbxAdmin.bAdmin || "0".equals(pbxProps.getProperty( "usermenu.voicemail", "0"))) { 
            out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
            out.print(HtmlUtil.escapeDq(pbxAdmin.getMessage( "jsp.pbxadmin.web.PbxMessages.TITLE" )));
            out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
            out.print( "pbx_user_voicemail".equals( menu ) );
            out.write(");\r\n\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t");
 // In the user menu, Call Status is offered only to non-admins, and then only under the
 // usermenu.callstatus property rule.
 if( !pbxAdmin.bAdmin ){ 
            out.write("\r\n\t\t\t\t\t");
 if( pbxAdmin.bAdmin || "0".equals(pbxProps.getProperty( "usermenu.callstatus", "0")) ){ 
            out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
            out.print(HtmlUtil.escapeDq(pbxAdmin.getMessage( "jsp.pbxadmin.web.PbxCallStatus.TITLE" )));
            out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
            out.print( "pbx_user_callstatus".equals( menu ) );
            out.write(");\r\n\t\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t");
 if( pbxAdmin.bAdmin || "0".equals(pbxProps.getProperty( "usermenu.logs", "0")) ){ 
            out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
            out.print(HtmlUtil.escapeDq(pbxAdmin.getMessage( "jsp.pbxadmin.web.PbxAdminLog.TITLE" )));
            out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
            out.print( "pbx_user_log".equals( menu ) );
            out.write(");\r\n\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t");
 // In the user menu, Notes are for non-admins only. They need both usermenu.notes and menu.notes
 // to be "0" or unset.
 if( !pbxAdmin.bAdmin ){ 
            out.write("\r\n\t\t\t\t\t");
 if(  pbxAdmin.bAdmin || 
							(  "0".equals(pbxProps.getProperty( "usermenu.notes",  "0")) &&
  							 "0".equals(pbxProps.getProperty( "menu.notes",  "0")) )
						) { 
            out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
            out.print(HtmlUtil.escapeDq(pbxAdmin.getMessage( "jsp.pbxadmin.web.PbxNotes.TITLE" )));
            out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
            out.print( "pbx_note".equals( menu ) );
            out.write(" );\r\n\t\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t");
 if( pbxAdmin.bAdmin || "0".equals(pbxProps.getProperty( "usermenu.account", "0")) ){ 
            out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
            out.print(HtmlUtil.escapeDq(pbxAdmin.getMessage( "jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT" )));
            out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
            out.print( "pbx_user_account".equals( menu ) );
            out.write(" );\t\t\t\t\r\n\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t");
 // The Web Phone item is added only when encodeUser equals getSessionUser(), a session UserManager
 // exists with tnt_webphone set, and SipAdminBase reports WSS enabled. The emitted script adds a
 // further condition: the page must have been loaded over https. The item's link is the webphone
 // function object itself, not a bean string.
 if( encodeUser.equals( pbxAdmin.getSessionUser() ) ){
					UserManager um = pbxAdmin.getSessionUserManager();
					if( um != null && um.tnt_webphone && SipAdminBase.isWssEnabled() ){  
            out.write("\r\n\t\t\t\t\tif( location.protocol == \"https:\" ){\r\n\t\t\t\t\t\taddSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n\t\t\t\t\t}\t\r\n\t\t\t\t");
 }} 
            out.write("\r\n\t\t\t\t");
 }else{ 
            out.write("\r\n\t\t\t\t");
 // Without a user menu, only the account item is offered. It links to javascript:refreshPage();
 // instead of a bean.
 if( pbxAdmin.bAdmin || "0".equals(pbxProps.getProperty( "usermenu.account", "0")) ){ 
            out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
            out.print(HtmlUtil.escapeDq(pbxAdmin.getMessage( "jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT" )));
            out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
            out.print( "pbx_user_account".equals( menu ) );
            out.write(");\r\n\t\t\t\t");
 } 
            out.write("\r\n\t\t\t");
 } 
            out.write("\r\n\t\t\tvar userCategory_PbxTop = {};\r\n\t\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\t\tuserCategory_PbxTop.title = \"");
            out.print(HtmlUtil.escapeDq(pbxAdmin.getMessage( "jsp.pbxadmin.web.PbxFrame.USER" )));
            out.write("\";\r\n\t\t\tuserCategory_PbxTop.items = itemsUser;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
 }else if( !UserManager.TNT ||  pbxAdmin.isTenant() ){ 
            // With no user, an empty user category is still pushed when UserManager.TNT is false
            // or the bean is a tenant.
            out.write(" \r\n\t\tvar userCategory_PbxTop = {};\r\n\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\tuserCategory_PbxTop.title = \"");
            out.print(HtmlUtil.escapeDq(pbxAdmin.getMessage( "jsp.pbxadmin.web.PbxFrame.USER" )));
            out.write("\";\r\n\t\tuserCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
 } 
            out.write("\r\n\t\r\n\t\r\n\t\r\n\t\r\n\t");
            out.write("\r\n\r\n\t\r\n\t");
 // The tenant category is built for an admin bean that is a tenant while UserManager.TNT is on.
 // Every bean link carries &_prtenant=<encoded tenant>. DID and Notes follow the
 // isSA-or-property-"0" rule, tenant options are shown to SA only, and the extension list item
 // calls enterExtension() instead of naming a bean.
 if( pbxAdmin.bAdmin && pbxAdmin.isTenant() && UserManager.TNT ){
				String tenantEnc = NetUtil.encodeURLParam(t_tenant, "UTF-8");
				String t_tenantQuery = "&_prtenant="+ tenantEnc;
				if ( pbxAdmin.isSA() ) {
				}
            out.write("\r\n\t\t\tvar t_tenantQuery = \"");
            out.print(HtmlUtil.escapeDq(t_tenantQuery));
            out.write("\";\r\n\t\t\tvar itemsTenant = [];\r\n     \t\taddSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
            out.print(HtmlUtil.escapeDq(pbxAdmin.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE" )));
            out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", ");
            out.print( "pbx_extension".equals( menu ) );
            out.write(");\r\n\t\t\t");
 if( pbxAdmin.isSA() || "0".equals(pbxProps.getProperty( "menu.did", "0")) ){ 
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
            out.print(HtmlUtil.escapeDq(pbxAdmin.getMessage( "jsp.pbxadmin.web.PbxRouteDid.TITLE" )));
            out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", ");
            out.print( "pbx_did".equals( menu ) );
            out.write(");\r\n\t\t\t");
 } 
            out.write("\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
            out.print(HtmlUtil.escapeDq(pbxAdmin.getMessage( "jsp.pbxadmin.web.PbxPrompts.TITLE" )));
            out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", ");
            out.print( "pbx_prompt".equals( menu ) );
            out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
            out.print(HtmlUtil.escapeDq(pbxAdmin.getMessage( "jsp.pbxadmin.web.PbxCallStatus.TITLE" )));
            out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", ");
            out.print( "pbx_admin_callstatus".equals( menu ) );
            out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
            out.print(HtmlUtil.escapeDq(pbxAdmin.getMessage( "jsp.pbxadmin.web.PbxAdminLog.TITLE" )));
            out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", ");
            out.print( "pbx_admin_log".equals( menu ) );
            out.write(");\r\n\t\t\t");
 if( pbxAdmin.isSA() || "0".equals(pbxProps.getProperty( "menu.notes", "0")) ){ 
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
            out.print(HtmlUtil.escapeDq(pbxAdmin.getMessage( "jsp.pbxadmin.web.PbxNotes.TITLE" )));
            out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", ");
            out.print( "pbx_note".equals( menu ) );
            out.write(");\r\n\t\t\t");
 } 
            out.write("\r\n\t\t\t");
 if( pbxAdmin.isSA() ){ 
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
            out.print(HtmlUtil.escapeDq(pbxAdmin.getMessage( "jsp.pbxadmin.web.PbxOption.TITLE" )));
            out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", ");
            out.print( "pbx_tenant_options".equals( menu ) );
            out.write(");\r\n\t\t\t");
 } 
            out.write("\r\n\t\t\t\r\n\t\t\tvar tenantCategory_PbxTop = {};\r\n\t\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\t\ttenantCategory_PbxTop.title = \"");
            out.print(HtmlUtil.escapeDq(pbxAdmin.getMessage( "jsp.pbxadmin.web.PbxFrame.TENANT" )));
            out.write("\";\r\n\t\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\t\ttenantCategory_PbxTop.items = itemsTenant;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t");
 }else if( UserManager.TNT &&  pbxAdmin.bAdmin  ){ 
            // When TNT is on and the admin bean's isTenant() is false, an empty Tenant category is
            // pushed instead.
            out.write("\r\n\t\tvar tenantCategory_PbxTop = {};\r\n\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\ttenantCategory_PbxTop.title = \"");
            out.print(HtmlUtil.escapeDq(pbxAdmin.getMessage( "jsp.pbxadmin.web.PbxFrame.TENANT" )));
            out.write("\";\r\n\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\ttenantCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t");
 } 
            out.write("\r\n\t\r\n\t");
            out.write("\r\n\t\r\n\t\r\n\t");
 // Single-PBX admin: the values the PBX menu code needs are passed through request attributes,
 // with _jsp_pbx_menu set to sa_single, and the block just below reads them back from the same
 // request. This block and the sa_mt one further down test opposite values of UserManager.TNT.
 if( pbxAdmin.bAdmin  && !UserManager.TNT ){ 
            out.write("\r\n\t\t\t");

				request.setAttribute( "_jsp_topmenu", menu );
				request.setAttribute( "_jsp_t_user", user );
				request.setAttribute( "_jsp_t_tenant", t_tenant );
				request.setAttribute( "_jsp_pbx_bean", pbxAdmin );
				request.setAttribute( "_jsp_pbx_menu", "sa_single"  );

            out.write("\t\t\r\n\t\t");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");

	// Reads back what the block above stored. _tTenant defaults to "" so that the length() checks
	// in the sa_mt branch never see null.
	String _pbxMenuTypeMenu = (String)request.getAttribute( "_jsp_pbx_menu" );
	Bean pbxTop_bean = Bean.getBean( request, response );
	String _pbxMenu = (String)request.getAttribute( "_jsp_topmenu" );
	String _tTenant = (String)request.getAttribute( "_jsp_t_tenant" );
	if( _tTenant == null ) _tTenant = "";

	// getPbxProp is called without a null check, so _jsp_pbx_bean must have been set on the
	// request, as the block above does.
	PbxBean pbxBean = (PbxBean)request.getAttribute( "_jsp_pbx_bean" );
	
	Properties pbxProps1 = pbxBean.getPbxProp();


            out.write("\r\n\r\n        ");
 // The menu type chooses the item set. Because the attribute was just set to sa_single, only this
 // branch runs in this copy. Prompts and ARS use a property default of "1", so non-SA viewers see
 // them only when menu.prompt or menu.ars is explicitly "0". DID and Notes default to "0", so they
 // show unless set to something else. For example, with no menu.ars key and a non-SA bean there is
 // no Routes item.
 if( "sa_single".equals( _pbxMenuTypeMenu ) ){ 
            out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.PBX", pbxTop_bean )));
            out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
            out.print( "pbx_extension".equals( _pbxMenu ) );
            out.write(" );\r\n\t\t\t\t");
 if( pbxBean.isSA(pbxTop_bean) || "0".equals(pbxProps1.getProperty("menu.prompt", "1")) ){  
            out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxPrompts.TITLE", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
            out.print( "pbx_prompt".equals( _pbxMenu ) );
            out.write(" );\r\n\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t");
 if( pbxBean.isSA(pbxTop_bean) || "0".equals( pbxProps1.getProperty("menu.ars", "1")) ){  
            out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxRoute.TITLE", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
            out.print( "pbx_ars".equals( _pbxMenu ) );
            out.write(" );\r\n\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t");
 if( pbxBean.isSA(pbxTop_bean) || "0".equals( pbxProps1.getProperty("menu.did","0")) ){  
            out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxRouteDid.TITLE", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
            out.print( "pbx_did".equals( _pbxMenu ) );
            out.write(" );\r\n\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxCallStatus.TITLE", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
            out.print( "pbx_admin_callstatus".equals( _pbxMenu ) );
            out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxAdminLog.TITLE", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
            out.print( "pbx_admin_log".equals( _pbxMenu ) );
            out.write(" );\r\n\t\t\t\t");
 if( pbxBean.isSA(pbxTop_bean) || "0".equals( pbxProps1.getProperty("menu.notes","0")) ){  
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
            out.print( "pbx_note".equals( _pbxMenu ) );
            out.write(" );\r\n\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t");
 // The IVR designer item first needs enabledIVR(), and then the usual SA-or-property rule, with
 // menu.ivr defaulting to "1".
 if( pbxBean.enabledIVR() ){			
            out.write("\t\t\t\r\n\t\t\t\t\t");
 if( pbxBean.isSA(pbxTop_bean) || "0".equals( pbxProps1.getProperty("menu.ivr","1")) ){  
            out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
            out.print( "pbx_ivr".equals( _pbxMenu ) );
            out.write(" );\r\n\t\t\t\t\t");
 } 
            out.write("\t\t\t\r\n\t\t\t\t");
 } 
            out.write("\t\t\t\r\n\t\t\t\t");
 if( pbxBean.isSA(pbxTop_bean) ){  
            out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.TITLE", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
            out.print( "pbx_options".equals( _pbxMenu ) );
            out.write(" );\r\n\t\t\t\t");
 } 
 }else if( "sa_mt".equals( _pbxMenuTypeMenu ) ){ 
            // Multi-tenant SA menu: the tenant list, system prompts and notes with type=sa,
            // routes, IVR when enabled, and options, with no property gating. Prompts and Notes
            // are marked selected only when no tenant is being processed. For example, menu
            // pbx_prompt with tenant t1 leaves both unselected.
            out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.PBX", pbxTop_bean )));
            out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxTenantList.TITLE", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
            out.print( "pbx_tenants".equals( _pbxMenu ) );
            out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxPrompts.TITLE", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
            out.print( "pbx_prompt".equals( _pbxMenu )  && _tTenant.length() == 0 );
            out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
            out.print(HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxRoute.TITLE", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
            out.print( "pbx_ars".equals( _pbxMenu ) );
            out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
            out.print( "pbx_note".equals( _pbxMenu ) && _tTenant.length() == 0);
            out.write(");\r\n\t\t\t");
 if( pbxBean.enabledIVR() ){			
            out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
            out.print( "pbx_ivr".equals( _pbxMenu ) );
            out.write(");\r\n\t\t\t");
 } 
            out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
            out.print(HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.TITLE", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
            out.print( "pbx_options".equals( _pbxMenu ) );
            out.write(");\r\n\t");
 } 
            out.write("\r\n\r\n");
            out.write("\r\n\t");
 } 
            out.write("\r\n");
 // Multi-tenant SA: the same hand-off as the single-PBX block, but _jsp_pbx_menu is set to sa_mt,
 // so in the copy below only the sa_mt branch takes effect. These attributes overwrite any values
 // an earlier block set on this request.
 if( pbxAdmin.isSA() &&  UserManager.TNT ){ 
            out.write("\r\n\t\t\t");

				request.setAttribute( "_jsp_topmenu", menu );
				request.setAttribute( "_jsp_t_user", user );
				request.setAttribute( "_jsp_t_tenant", t_tenant );
				request.setAttribute( "_jsp_pbx_bean", pbxAdmin );
				request.setAttribute( "_jsp_pbx_menu", "sa_mt"  );

            out.write("\t\t\r\n\t\t");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");

	// The same read-back as before; this copy sees the sa_mt values stored just above.
	String _pbxMenuTypeMenu = (String)request.getAttribute( "_jsp_pbx_menu" );
	Bean pbxTop_bean = Bean.getBean( request, response );
	String _pbxMenu = (String)request.getAttribute( "_jsp_topmenu" );
	String _tTenant = (String)request.getAttribute( "_jsp_t_tenant" );
	if( _tTenant == null ) _tTenant = "";

	PbxBean pbxBean = (PbxBean)request.getAttribute( "_jsp_pbx_bean" );
	
	Properties pbxProps1 = pbxBean.getPbxProp();


            out.write("\r\n\r\n        ");
 if( "sa_single".equals( _pbxMenuTypeMenu ) ){ 
            out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.PBX", pbxTop_bean )));
            out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
            out.print( "pbx_extension".equals( _pbxMenu ) );
            out.write(" );\r\n\t\t\t\t");
 if( pbxBean.isSA(pbxTop_bean) || "0".equals(pbxProps1.getProperty("menu.prompt", "1")) ){  
            out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxPrompts.TITLE", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
            out.print( "pbx_prompt".equals( _pbxMenu ) );
            out.write(" );\r\n\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t");
 if( pbxBean.isSA(pbxTop_bean) || "0".equals( pbxProps1.getProperty("menu.ars", "1")) ){  
            out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxRoute.TITLE", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
            out.print( "pbx_ars".equals( _pbxMenu ) );
            out.write(" );\r\n\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t");
 if( pbxBean.isSA(pbxTop_bean) || "0".equals( pbxProps1.getProperty("menu.did", "0")) ){  
            out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxRouteDid.TITLE", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
            out.print( "pbx_did".equals( _pbxMenu ) );
            out.write(" );\r\n\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxCallStatus.TITLE", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
            out.print( "pbx_admin_callstatus".equals( _pbxMenu ) );
            out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxAdminLog.TITLE", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
            out.print( "pbx_admin_log".equals( _pbxMenu ) );
            out.write(" );\r\n\t\t\t\t");
 if( pbxBean.isSA(pbxTop_bean) || "0".equals( pbxProps1.getProperty("menu.notes", "0")) ){  
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
            out.print( "pbx_note".equals( _pbxMenu ) );
            out.write(" );\r\n\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t");
 if( pbxBean.enabledIVR() ){			
            out.write("\t\t\t\r\n\t\t\t\t\t");
 if( pbxBean.isSA(pbxTop_bean) || "0".equals( pbxProps1.getProperty("menu.ivr", "1")) ){  
            out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
            out.print( "pbx_ivr".equals( _pbxMenu ) );
            out.write(" );\r\n\t\t\t\t\t");
 } 
            out.write("\t\t\t\r\n\t\t\t\t");
 } 
            out.write("\t\t\t\r\n\t\t\t\t");
 if( pbxBean.isSA(pbxTop_bean) ){  
            out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.TITLE", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
            out.print( "pbx_options".equals( _pbxMenu ) );
            out.write(" );\r\n\t\t\t\t");
 } 
 }else if( "sa_mt".equals( _pbxMenuTypeMenu ) ){ 
            out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxFrame.PBX", pbxTop_bean )));
            out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxTenantList.TITLE", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
            out.print( "pbx_tenants".equals( _pbxMenu ) );
            out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxPrompts.TITLE", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
            out.print( "pbx_prompt".equals( _pbxMenu )  && _tTenant.length() == 0 );
            out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
            out.print(HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxRoute.TITLE", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
            out.print( "pbx_ars".equals( _pbxMenu ) );
            out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
            out.print( "pbx_note".equals( _pbxMenu ) && _tTenant.length() == 0);
            out.write(");\r\n\t\t\t");
 if( pbxBean.enabledIVR() ){			
            out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
            out.print(HtmlUtil.escapeDq(pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
            out.print( "pbx_ivr".equals( _pbxMenu ) );
            out.write(");\r\n\t\t\t");
 } 
            out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
            out.print(HtmlUtil.escapeDq( pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.TITLE", pbxTop_bean )));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
            out.print( "pbx_options".equals( _pbxMenu ) );
            out.write(");\r\n\t");
 } 
            out.write("\r\n\r\n");
            out.write("\r\n\t");
 } 
            out.write("\r\n\t\r\n\t");
            out.write("\r\n\t\r\n\t");
            out.write("\r\n\r\n\t");
 // && binds tighter than ||, so the SIP, system and maintenance menus appear for any SA bean, or
 // for an admin while tenant mode is off. The attributes tell the code below to build the SA view
 // in PBX mode. advanced holds UserManager.ADVANCED_SIPSV in string form, for example "true".
 if( pbxAdmin.isSA()  || pbxAdmin.bAdmin && !UserManager.TNT  ){ 
            out.write("\r\n\t\t   ");

	request.setAttribute( "_jsp_sip_menu",  menu );
	request.setAttribute( "_jsp_sip_login", "sa" );
	request.setAttribute( "_jsp_sip_pbx", "true" );
	request.setAttribute( "_jsp_sip_advanced", String.valueOf(UserManager.ADVANCED_SIPSV) );
		
            out.write(" \r\n\t\t   ");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");

	// Reads back the attributes that were just set on this request.
	String sip_menu = (String)request.getAttribute( "_jsp_sip_menu" );
	String sip_login = (String)request.getAttribute( "_jsp_sip_login" );
        String advanced = (String)request.getAttribute( "_jsp_sip_advanced" );
	String pbx_flg = (String)request.getAttribute( "_jsp_sip_pbx" );
	String sip_domain = (String)request.getAttribute( "_jsp_sip_domain" );

	// _pbxBean is whatever an earlier menu block stored under _jsp_pbx_bean. When neither block
	// ran, it is null and nothing below is hidden.
	Bean sipBean = Bean.getBean(request, response);
	PbxBean _pbxBean = (PbxBean)request.getAttribute( "_jsp_pbx_bean" );

	boolean hideSipServer = false;
	boolean hideSystem = false;
	boolean hideMaintenance = false;

	// A non-SA viewer with a PBX bean gets none of the SIP server, system or maintenance
	// categories, because all three flags flip together. For example, a non-SA admin with tenant
	// mode off passes the outer test through bAdmin but sees no categories from this section.
	if( _pbxBean != null && !_pbxBean.isSA(sipBean) ){
		hideSipServer = hideSystem = hideMaintenance = true;		
	}


	// Any sip_login other than "domain" builds the server-wide SA menus. "domain" builds the
	// per-domain menu in the else branch.
	if( "domain".equals( sip_login ) == false ){

 if( hideSipServer == false ){ 
            out.write("\r\n\t\t\tvar itemsSipserver = [];\r\n\t\t\tvar mSipServer = {\r\n\t\t\t\tcategory_id : \"sipservermenu\",\r\n\t\t\t\ttitle : \"SIP SERVER\",\r\n\t\t\t\ttoggleable : false,\r\n\t\t\t\titems : itemsSipserver\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n\t\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
            out.print( "sip_registered".equals(sip_menu) );
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
            out.print( "sip_sessions".equals(sip_menu) );
            out.write(");\r\n\t\r\n\t\t\t");
 // The User Authentication item appears only when SipAdminBase.isUseAuthDb() is true.
 if( SipAdminBase.isUseAuthDb() ){ 
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
            out.print( "sip_users".equals(sip_menu) );
            out.write(");\r\n\t\t\t");
 } 
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
            out.print( "sip_dialplan".equals(sip_menu) );
            out.write(");\r\n\t\t\t\t\t   \r\n\t\t\t");
 // Aliases appear outside PBX mode, or in PBX mode when advanced is the string "true". With
 // pbx_flg "true" and advanced "false", the item is left out.
 if( "true".equals( pbx_flg ) == false || "true".equals(advanced) ){ 
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
            out.print( "sip_alias".equals(sip_menu) );
            out.write(");\r\n\t\t\t");
 } 
            out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
            out.print( "sip_log".equals(sip_menu) );
            out.write(");\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
            out.print( "sip_pn".equals(sip_menu) );
            out.write(" );\r\n\t\t\t");
 // Domains is a pure-SIP item and is omitted in PBX mode.
 if( "true".equals( pbx_flg ) == false ){ 
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
            out.print( "sip_domain".equals(sip_menu) );
            out.write(" );\r\n\t\t\t");
 } 
            out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
            out.print( "sip_conf".equals(sip_menu) );
            out.write(");\r\n\t");
 } 
            out.write("\r\n\t\t\r\n\t");
 // In PBX mode, the system and maintenance categories point at the PBX beans (PbxServerStatus,
 // PbxAutoSync, PbxInvoker, PbxManage), and each category is guarded by its hide flag. Without PBX
 // mode, the else branch uses the SIP beans and has no guard. The block-list item's selected key
 // also differs: blocklist here, sip_blocklist there.
 if( "true".equals( pbx_flg ) ){ 
		if( hideSystem == false ){
            out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
            out.print("status".equals(sip_menu) );
            out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
            out.print( "blocklist".equals(sip_menu) );
            out.write(");\r\n\t\t\t\t");
 // The Provisioning item is listed only when Provisioning.isEnable() is true.
 if( Provisioning.isEnable() ){
            out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
            out.print( "provisioning".equals(sip_menu) );
            out.write("); \r\n\t\t\t    ");
  }
            out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
            out.print( "openflow".equals(sip_menu) );
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxAutoSync\",  \"Redundancy\", itemsSystemmenu, \"pbxadmin.web.PbxAutoSync@system\",  ");
            out.print( "redundancy".equals(sip_menu) );
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
            out.print( "tools".equals(sip_menu) );
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
            out.print( "diagnostics".equals(sip_menu) );
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
            out.print( "sysadmin".equals(sip_menu) );
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
            out.print( "email".equals(sip_menu) );
            out.write(");\r\n\t\t\t\t\r\n\t\t");
} 
            out.write("\r\n\t\t");
 if( hideMaintenance == false ){ 
            out.write("\t\t\t\t\t\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
            out.print("start_shutdown".equals(sip_menu) );
            out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
            out.print("software".equals(sip_menu) );
            out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
            out.print("m_settings".equals(sip_menu) );
            out.write(" ); \r\n\t\t\t");
 }
	}else{ 
            out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerStatus\",  \"Status\", itemsSystemmenu, \"sipadmin.web.ServerStatus@system\",  ");
            out.print( "status".equals(sip_menu) );
            out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
            out.print( "sip_blocklist".equals(sip_menu) );
            out.write(");\r\n\t\t\t\t");
 if( Provisioning.isEnable() ){ 
            out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
            out.print( "provisioning".equals(sip_menu) );
            out.write("); \r\n\t\t\t    ");
 } 
            out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
            out.print( "openflow".equals(sip_menu) );
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SipAutoSync\",  \"Redundancy\", itemsSystemmenu, \"sipadmin.web.SipAutoSync@system\",  ");
            out.print( "redundancy".equals(sip_menu) );
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
            out.print( "tools".equals(sip_menu) );
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
            out.print( "diagnostics".equals(sip_menu) );
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
            out.print( "sysadmin".equals(sip_menu) );
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
            out.print( "email".equals(sip_menu) );
            out.write(");\r\n\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\t//open : false,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerInvoker\",  \"Start/Shutdown\", itemsMaintemenu, \"sipadmin.web.ServerInvoker@maintenance\",  ");
            out.print( "start_shutdown".equals(sip_menu) );
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Manage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"sipadmin.web.Manage&page=backup@maintenance\",  ");
            out.print( "software".equals(sip_menu) );
            out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"sipadmin.web.SipSettings\",  \"Settings\", itemsMaintemenu, \"sipadmin.web.SipSettings@maintenance\",  ");
            out.print( "m_settings".equals(sip_menu) );
            out.write(" );\r\n\t\t");
} 
} /* domain admin */
						else{
							// Domain admin: the process domain is taken from the request bean cast
							// to SipAdminBase, URL-encoded into &_prdomain=<domain>, and appended
							// to the User Authentication and Domains links. With no domain, the
							// suffix is empty.
							String sip_domain1 = null;
							SipAdminBase sipBean1 = (SipAdminBase)sipBean;	
							if( sipBean1 != null ){
								sip_domain1 = sipBean1.getProcessDomain();
							}
							String encodedDomain = sip_domain1 == null? "" : "&_prdomain="+ NetUtil.encodeURLParam( sip_domain1, "UTF-8");
            out.write("\r\n\t\tvar itemsDomain = [];\r\n\t\tvar mDomain = {\r\n\t\t\tcategory_id : \"domainmenu\",\r\n\t\t\ttitle : \"Domain\",\r\n\t\t\t//\"toggleable\" : true,\r\n\t\t\t\"items\" : itemsDomain\r\n\t\t}\r\n\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
            out.print(encodedDomain);
            out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
            out.print( "sip_users".equals(sip_menu) );
            out.write(");\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
            out.print(encodedDomain);
            out.write("\",  \"Domains\", itemsDomain, \"sipadmin.web.DomainEdit@domainmenu\",  ");
            out.print( "sip_domain".equals(sip_menu) );
            out.write(");\r\n\t\t");
 if( Provisioning.isEnable() ){ 
            out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsDomain, \"sipadmin.web.ProvisioningDevices@domainmenu\", ");
            out.print( "provisioning".equals(sip_menu) );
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
            // initPage is registered here as a before-display callback but defined later in the
            // page. This works because the callbacks run only in _onReadyTop after DOM ready, by
            // which point every script block has executed. initPage returns nothing, so it adds no
            // deferred to wait for.
            out.write("<!--\r\naddOnBeforeDisplay(\r\n\tfunction(){\r\n\t\tinitPage();\r\n\t}\r\n);\r\n\r\nfunction gogo( s  ){\r\n\tdocument.f.operation.value = s;\r\n\tsubmitForm( document.f );\r\n}\r\n\r\n//-->\r\n");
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

//////////// sub menu //////////////////////////////////////////////////////////////////////

	PbxAdminBase pbxBean2 = (PbxAdminBase)Bean.getBean( request, response );
	// A fourth lookup of the request bean, this time for the tab bar. topMenu2 picks which tab set
	// is emitted, and subMenu2 names the selected tab.
	String topMenu2 = pbxBean2.getMenu(1);
	String subMenu2 = pbxBean2.getMenu(2);
			
		

            out.write("\r\n");
            out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
            // This script loads Deferred and cookie into globals again and starts tabMenuData as
            // an empty array. A top menu that matches none of the branches below therefore passes
            // an empty tab set.
            out.write("<!--\r\nDojoDeferred = null;\r\nDOJO_COOKIE = null;\r\nrequire( [\"dojo/Deferred\",\"dojo/cookie\"],\r\n\tfunction( Deferred, DojoCookie ){\r\n\t\tDojoDeferred = Deferred;\r\n\t\tDOJO_COOKIE = DojoCookie;\r\n\t}\r\n);\r\n\r\nvar tabMenuData = [];\r\n//-->\r\n");
            out.write("</script>\r\n\t\t");
 // Each branch replaces tabMenuData with one row of {name, id, bean} tab descriptors.
 if( "pbx_options".equals(topMenu2) ){ 
            out.write("\r\n\t\t\t");
            out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [\r\n\t\t\t\t\t\t[\r\n\t\t\t\t\t\t\t{name:\"");
            out.print( pbxBean2.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_SETTINGS") );
            out.write("\",id:\"general\",bean:\"pbxadmin.web.PbxOption\"},\r\n\t\t\t\t\t\t\t{name:\"");
            out.print( pbxBean2.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_USER_ACCESS") );
            out.write("\",id:\"useraccess\",bean:\"pbxadmin.web.PbxOption&page=1\"},\r\n\t\t\t\t\t\t\t{name:\"");
            out.print( pbxBean2.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE") );
            out.write("\",id:\"phonetype\",bean:\"pbxadmin.web.PbxPhoneTypeList\"}\r\n\t\t\t\t\t\t\t");
 // The extra configuration tab is added only when Setting.ADVANCED is true. Its leading comma
 // keeps the array literal valid after the entry before it.
 if( Setting.ADVANCED ){ 
            out.write("\r\n\t\t\t\t\t\t\t\t,{name:\"");
            out.print( pbxBean2.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_EXCONFIG") );
            out.write("\",id:\"exconfig\",bean:\"pbxadmin.web.PbxExConfig\"}\r\n\t\t\t\t\t\t\t");
 } 
            out.write("\r\n\r\n\r\n\t\t\t\t\t\t]\r\n\t\t\t\t];\r\n\t\t\t");
            out.write("</script>\r\n\r\n\r\n\t\t");
 }else if( "pbx_extension".equals(topMenu2) ){ 
            out.write("\r\n\t\t\t");
            out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
            out.print(pbxBean2.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE_USER" ));
            out.write("\",id:\"pbx_extension_user\",bean:\"pbxadmin.web.PbxUserList&etype=user\"},\r\n\t\t\t\t\t{name:\"");
            out.print(pbxBean2.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE_RINGGROUP" ));
            out.write("\",id:\"pbx_extension_ringgroup\",bean:\"pbxadmin.web.PbxUserList&etype=ringgroup\"},\r\n\t\t\t\t\t{name:\"");
            out.print(pbxBean2.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONDITIONAL")  );
            out.write("\",id:\"pbx_extension_conditional\",bean:\"pbxadmin.web.PbxUserList&etype=conditional\"},\r\n\t\t\t\t\t{name:\"");
            out.print( pbxBean2.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE_IVR" ));
            out.write("\",id:\"pbx_extension_ivr\",bean:\"pbxadmin.web.PbxUserList&etype=ivr\"},\r\n\t\t\t\t\t{name:\"");
            out.print(pbxBean2.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONFERENCE"));
            out.write("\",id:\"pbx_extension_conference\",bean:\"pbxadmin.web.PbxUserList&etype=conference\"},\r\n\t\t\t\t\t{name:\"");
            out.print(pbxBean2.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE_CALLBACK" ));
            out.write("\",id:\"pbx_extension_callback\",bean:\"pbxadmin.web.PbxUserList&etype=callback\"}\r\n\t\t\t\t]];\r\n\t\t\t");
            out.write("</script>\r\n\t\t");
 }else if( "redundancy".equals(topMenu2) ){ 
            out.write("\r\n\t\t\t");
            out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"Auto Sync\",id:\"autosync\",bean:\"pbxadmin.web.PbxAutoSync\"},\r\n\t\t\t\t{name:\"Mirroring\",id:\"sip_mirroring\",bean:\"sipadmin.web.Redundancy\"},\r\n\t\t\t\t{name:\"Heartbeat\",id:\"sip_heartbeat\",bean:\"sipadmin.web.Heartbeat\"}\r\n\t\t\t]];\r\n\t\t");
            out.write("</script>\r\n\t\t");
 }else if( "software".equals(topMenu2) ){ 
            out.write("\r\n\t\t\t");
            out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"Back Up\",id:\"pbx_backup\",bean:\"pbxadmin.web.PbxManage&page=backup\"},\r\n\t\t\t\t\t{name:\"Restore\",id:\"pbx_restore\",bean:\"pbxadmin.web.PbxManage&page=restore\"}\r\n\t\t\t\t\t");
 // The optional tabs each begin with a comma for the same reason. Report needs isMT(), Software
 // Update needs isPbxMultiPbx() to be false, Activate License needs isSaxaSmall() to be false, and
 // Remote Support needs the remote.support property to be at least three characters long. For
 // example, "abc" shows it, while "ab" or a missing key (default "") does not.
 if(  pbxBean2.isMT() ){
            out.write("\r\n\t\t\t\t\t\t,{name:\"Report\",id:\"pbx_report\",bean:\"pbxadmin.web.PbxTenantReport\"}\r\n\t\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t\t");
 if( !pbxBean2.isPbxMultiPbx() ){ 
            out.write("\r\n\t\t\t\t\t\t,{name:\"Software Update\",id:\"pbx_update\",bean:\"pbxadmin.web.PbxUpdate\"}\r\n\t\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t\t");
 if( !pbxBean2.isSaxaSmall() ){ 
            out.write("\r\n\t\t\t\t\t\t,{name:\"Activate License\",id:\"pbx_reactivate\",bean:\"pbxadmin.web.PbxReactivate\"}\r\n\t\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t\t");
 if( pbxBean2.getPbxProp().getProperty( "remote.support", "" ).length() >= 3 ){ 
            out.write("\r\n\t\t\t\t\t\t,{name:\"Remote Support\",id:\"pbx_support\",bean:\"pbxadmin.web.PbxSupport\"}\r\n\t\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t]];\r\n\t\t\t");
            out.write("</script>\r\n\t\t");
 }else if(  UserManager.JSCRIPT && "pbx_admin_log".equals(topMenu2) ){ 
            out.write("\r\n\t\t\t");
            // The admin-log and IVR-log tab pair is emitted only when UserManager.JSCRIPT is on.
            // Otherwise pbx_admin_log falls through the remaining branches and ends with the empty
            // default.
            out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
            out.print(pbxBean2.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE"));
            out.write("\",id:\"pbx_admin_log\",bean:\"pbxadmin.web.PbxAdminLog\"},\r\n\t\t\t\t\t{name:\"");
            out.print(pbxBean2.getMessage("jsp.pbxadmin.web.PbxIvrLog.TITLE"));
            out.write("\",id:\"pbx_ivr_log\",bean:\"pbxadmin.web.PbxIvrLog\"}\r\n\t\t\t\t]];\r\n\t\t\t");
            out.write("</script>\r\n\t\t");
 }else if( "status".equals(topMenu2) ){ 
            out.write("\r\n\t\t\t");
            out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"PBX\",id:\"pbx_status\",bean:\"pbxadmin.web.PbxServerStatus\"},\r\n\t\t\t\t{name:\"Media Server\",id:\"ms_status\",bean:\"pbxadmin.web.PbxServerStatus&page=ms\"},\r\n\t\t\t\t{name:\"SIP Server\",id:\"serverstatus\",bean:\"sipadmin.web.ServerStatus\"},\r\n            \t{name:\"System\",id:\"system_status\",bean:\"sipadmin.web.SystemStatus\"}\r\n\t\t\t]];\r\n\t\t");
            out.write("</script>\r\n\t\t ");
 }
            out.write("\r\n\t");
            // Hands the tabs to the parent window's frame object, so this page must be loaded in a
            // frame whose parent defines _FRAME_PAGE; otherwise the script throws at this line.
            // subMenu2 goes through escapeJs because it sits in a double-quoted JS string, and a
            // null sub menu becomes "null". initPage is the empty before-display callback
            // registered earlier.
            out.write("<script type=\"text/javascript\">\r\n\t\twindow.parent._FRAME_PAGE.getAdminFrame().setTabMenu( tabMenuData, \"");
            out.print( escapeJs( String.valueOf( subMenu2 ) ) );
            out.write("\" );\r\n\t\tfunction initPage(){\r\n\t\t}\r\n\t");
            out.write("</script>");
            out.write("\r\n\r\n");
            out.write("<div class=\"pagenavi\" >");
            // The breadcrumb reuses the fpost form. It switches the form's bean field to the call
            // status list and submits, so the list bean receives the same hidden user, type and
            // filter values.
            out.write("<a class=\"pagenavi\" href=\"javascript:document.fpost.bean.value='pbxadmin.web.PbxCallStatusList';submitForm( document.fpost );\" >");
            out.print( bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE") );
            out.write("</a>\r\n&nbsp;&nbsp;&gt;&gt;");
            out.write("</div>\r\n");
            out.write("<h1 class=\"title section_indent_l\" >");
            out.print( bean.getMessage( "jsp.pbxadmin.web.PbxCallStatusDetails.SUBTITLE" ) );
            out.write("</h1>\r\n");
            out.write("<div class=\"section_separator_l\">");
            out.write("</div>\r\n");
            out.write("<div class=\"section_indent_l content_space\">\r\n");
 // bean.message is shown only when it is non-empty, and it is HTML-escaped. Because length() is
 // called on it, message must be non-null here.
 if( bean.message.length() > 0 ){
            out.write("<div class=\"message\" >");
            out.print( HtmlUtil.escape( bean.message ));
            out.write("</div>");
 } 
            out.write("\r\n");
            out.write("<table>\r\n");
            out.write("<tbody>\r\n");
            out.write("<tr>\r\n");
            out.write("<td>\r\n");
 // Details render only when rid differs from "0" and talkers holds at least one row; otherwise the
 // cell holds &nbsp;. The start time is the smallest column-4 value across the rows, so rows with
 // 1700 and 1650 give 1650. Values that toLong maps to Long.MAX_VALUE leave the minimum unchanged,
 // and if every row does so, start_time stays Long.MAX_VALUE.
 if( !"0".equals( bean.rid ) && bean.talkers.length != 0 ) { 
		long start_time = Long.MAX_VALUE;
		for( int i = 0; i < bean.talkers.length; i++ ){
			start_time = Math.min( start_time, StringUtil.toLong( bean.talkers[i][4], Long.MAX_VALUE) );
        }		

            out.write("\r\n\t");
            out.write("<h3>");
            out.print( bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.STATUS") );
            out.write("</h3>\r\n\t");
            out.write("<table class=\"t_list\" >");
            out.write("<tbody>\r\n\t");
            out.write("<tr>");
            out.write("<th>");
            out.print( bean.getMessage( "jsp.pbxadmin.web.PbxCallStatus.ID" ) );
            out.write("</th>");
            out.write("<td>");
            // String.valueOf turns a null field into the text null before escaping, so these cells
            // print null rather than throwing.
            out.print( HtmlUtil.escape( String.valueOf( bean.rid ) ) );
            out.write("</td>");
            out.write("</tr>\r\n\t");
            out.write("<tr>");
            out.write("<th>");
            out.print(bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.STATUS" ) );
            out.write("</th>");
            out.write("<td>");
            out.print( HtmlUtil.escape( String.valueOf( bean.status ) ) );
            out.write("</td>");
            out.write("</tr>\r\n\r\n\t");
            out.write("<tr>");
            out.write("<th>");
            out.print(bean.getMessage( "jsp.pbxadmin.web.PbxCallStatus.CALLPARK" ) );
            out.write("</th>");
            out.write("<td style=\"padding-left:6px;padding-right:6px;\" >");
            out.print( HtmlUtil.escape( String.valueOf( bean.parking ) ) );
            out.write("</td>");
            out.write("</tr>\r\n\t");
            out.write("<tr>");
            out.write("<th>");
            out.print(bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.CONFERENCE") );
            out.write("</th>");
            out.write("<td style=\"padding-left:6px;padding-right:6px;\" >");
            out.print( HtmlUtil.escape( String.valueOf( bean.conf ) ) );
            out.write("</td>");
            out.write("</tr>\r\n\t");
            out.write("<tr>");
            out.write("<th>");
            out.print( bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.START"  ) );
            out.write("</th>");
            out.write("<td style=\"padding-left:6px;padding-right:6px;\" >");
            // start_time, the minimum computed above, is formatted through the session user
            // object; this is its only use.
            out.print(  bean.suser.getUserTimeString( start_time ) );
            out.write("</td>");
            out.write("</tr>\r\n\t");
            out.write("</tbody>");
            out.write("</table>\r\n\t");
            out.write("<p>");
            out.write("</p>\r\n\t");
            out.write("<h3>");
            out.print( bean.getMessage( "jsp.pbxadmin.web.PbxCallStatus.UAS") );
            out.write("</h3>\r\n\t\t");
            out.write("<table class=\"t_list\" >\r\n\t\t");
            out.write("<thead>\r\n\t\t\t");
            out.write("<tr>\r\n     \t\t\t\t");
            out.write("<th>");
            out.print( bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.USER") );
            out.write(" ");
            out.write("</th>\r\n     \t\t\t\t");
            out.write("<th>");
            out.print( bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.ARS") );
            out.write(" ");
            out.write("</th>\r\n     \t\t\t\t");
            out.write("<th>");
            out.print(bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.URI"));
            out.write(" ");
            out.write("</th>\r\n     \t\t\t\t");
            out.write("<th>");
            out.print(bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.CONNECTED"));
            out.write(" ");
            out.write("</th>\r\n    \t\t\t\t");
            out.write("<th>&nbsp;");
            out.write("</td>\r\n\t\t\t");
            out.write("</tr>\r\n\t\t");
            out.write("</thead>\r\n\t\t");
            out.write("<tbody>\r\n\t");

				// Each talker row prints every column except 3 and 4. With six columns, columns 0,
				// 1, 2 and 5 fill the User, ARS, URI and Connected headings. Column 5 is parsed as
				// a long, with 0 as the default argument, and formatted with getUserTimeString2.
				// The other columns are HTML-escaped into the title attribute and displayed
				// through HtmlUtil.toTableString with 32 as its second argument. Column 3 is not
				// displayed but becomes the sid of the disconnect link.
				String [][] talkers = bean.talkers ;
				for( int i = 0; i < talkers.length; i++ ){
					out.print("<tr>");
					for( int j = 0; j < talkers[i].length; j++ ){
						if( j == 4 || j == 3 ){
							continue;
						}
						if( j == 5 ){
							out.print("<td style=\"padding-left:6px;padding-right:6px;\"  >");
							out.print( bean.suser.getUserTimeString2( StringUtil.toLong( talkers[i][j], 0) ) );
							out.print("</td>");
						}
						else{
							out.print("<td style=\"padding-left:6px;padding-right:6px;\" title=\""+ HtmlUtil.escape( talkers[i][j] ) +"\" >");
							out.print( HtmlUtil.toTableString( talkers[i][j], 32 ) );
							out.print("</td>");
						}					
					}
					out.print("<td style=\"padding-left:6px;padding-right:6px;\" >");
					// The disconnect link is offered to admins, to the user named in column 0 of
					// the row, and to the user named in bean.conf. Everyone else gets a blank
					// cell.
					if(  bean.bAdmin || bean.suser.getUserName().equals( talkers[i][0]) || bean.suser.getUserName().equals( bean.conf ) ){
						// Clicking the link fills fpost with the call's rid, the operation
						// disconnect and the row's column-3 sid, then submits the form to gate.
						// Both values sit inside single-quoted JavaScript within a double-quoted
						// href. escapeJs therefore also encodes " and &, which would otherwise end
						// or alter the attribute.
						out.print("<a href=\"javascript:document.fpost.rid.value='"+  escapeJs( String.valueOf( bean.rid ) )  +"';document.fpost.operation.value='disconnect';document.fpost.sid.value='"+ escapeJs( String.valueOf( talkers[i][3] ) )
								 +"';submitForm( document.fpost );\" >");
						out.print( bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.DISCONNECT")  );    
						out.print("</a>");
					}
					else{
						out.print("&nbsp;");
					}
					out.print("</td>");
					out.println("</tr>");
				}

            out.write("\r\n\t");
            out.write("</tbody>\r\n\t");
            out.write("</table>\r\n");
 } else { 
			out.println("&nbsp;"); }
            out.write("\r\n");
            out.write("</td>\r\n");
            out.write("</tr>\r\n");
            out.write("</tbody>\r\n");
            out.write("</table>\r\n");
            // fpost posts back to gate with the bean PbxCallStatusDetail. operation and sid start
            // empty and are filled only by the links, while rid, user, type and filter carry the
            // current view's values, each escaped after String.valueOf.
            out.write("<form name=fpost action=\"gate\" method=\"post\" >\r\n");
            out.write("<input type=hidden name=bean value=\"pbxadmin.web.PbxCallStatusDetail\"  >\r\n");
            out.write("<input type=hidden name=operation value=\"\" />\r\n");
            out.write("<input type=\"hidden\" name=\"rid\" value=\"");
            out.print( HtmlUtil.escape( String.valueOf( bean.rid ) ) );
            out.write("\" />\r\n");
            out.write("<input type=\"hidden\" name=\"sid\" value=\"\" />\r\n");
            out.write("<input type=hidden name=user value=\"");
            out.print( HtmlUtil.escape( String.valueOf( bean.user ) ) );
            out.write("\" >\r\n");
            out.write("<input type=hidden name=\"type\" value=\"");
            out.print( HtmlUtil.escape( String.valueOf( bean.type ) ) );
            out.write("\" >\r\n");
            out.write("<input type=hidden name=\"filter\" value=\"");
            out.print( HtmlUtil.escape( String.valueOf( bean.filter ) ) );
            out.write("\" >\r\n");
            out.write("</form>\r\n");
            out.write("</div>\r\n");
            out.write("</body>\r\n");
            out.write("</html>\r\n");
        } catch (Throwable t) {
            // On any Throwable, output still in the buffer is cleared so that a half-written page
            // is not sent, and handlePageException then takes over. Output that was already
            // flushed stays with the client.
            out = _jspx_out;
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Runs on both the normal and the error path, returning the page context obtained at
            // the start of the request.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
