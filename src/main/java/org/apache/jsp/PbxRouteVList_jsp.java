/*
 * Renders the administration page for one route template's variables: a shared header of scripts
 * and side menus, a table of template-level values, and a drag-and-drop route list that the
 * browser loads and reorders through requests to the gate endpoint. _jspService writes everything
 * in one pass. It fetches the request's bean several times through Bean.getBean and casts it to
 * whatever type each section needs. Request attributes carry values from a section that sets them
 * to the menu builder that reads them back right after. The body stays hidden until every callback
 * registered with addOnBeforeDisplay has resolved, including the one that sets up the route list.
 */
package org.apache.jsp;

import com.galvetix.admintool.skin.SkinInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.web.PbxRoute;
import com.galvetix.pbxadmin.web.PbxRouteVList;
import com.galvetix.sipadmin.PbxBean;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.web.Provisioning;
import com.galvetix.util.HtmlUtil;
import com.galvetix.util.NetUtil;
import com.galvetix.web.Bean;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;

public class PbxRouteVList_jsp extends org.apache.jasper.runtime.HttpJspBase {

  /**
   * Paths reported by getIncludes. The Vector is filled once when the class loads and getIncludes
   * hands back that same object, so every caller and every request shares one list.
   */
  private static java.util.Vector _jspx_includes = new java.util.Vector(7);  static {
    _jspx_includes.add("/jsp/pbxadmin/web/PbxTop.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/PbxJsVariables.jsp");
    _jspx_includes.add("/jsp/pbxadmin/web/PbxMenu.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/PbxTopMenu.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/PbxTopMenu.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/SipTopMenu.jsp");
    _jspx_includes.add("/jsp/pbxadmin/web/PbxRightTop.jsp");
  }

  public java.util.List getIncludes() {
    return _jspx_includes;
  }


	/**
	 * Writes one header cell per custom field that survives both filters, in list order, labelled
	 * by bean.toFieldStr of the field name. An empty list, or one where every field is filtered
	 * out, writes nothing, so the header row just has fewer cells. The page calls it once for the
	 * template fields (alR), directly above the value row that makeValList builds from the same
	 * list, and once for the route fields (alV), whose rows the browser fills from server data.
	 */
	public void makeValListHeader( PbxRouteVList bean, Writer out, ArrayList  al )
		throws IOException
	{
		for( int i = 0; i < al.size(); i++ ){
			// Every element must be a PbxRoute.CustomField. Any other object throws
			// ClassCastException, which ends rendering through the catch block of _jspService.
			PbxRoute.CustomField field = (PbxRoute.CustomField)al.get( i );
			if( field.show_list == false ){
				continue;
			}
			// only fields of type 1 or 2 get a header column
			if( field.type != 1 &&
				field.type != 2 ){
				continue;
			}

			out.write( "<th>" );
			out.write( bean.toFieldStr( field.fieldname ) );
			out.write( "</th>" );
		}
	}


	/**
	 * Builds the whole value row in a StringBuilder through the static PbxRouteVList.makeValList
	 * and then writes it with a single call, so nothing from this row reaches the page writer if
	 * the builder throws partway. The page passes alR, the first data row (or an empty array when
	 * there are no rows), PbxRoute.RVAL_CHAR as the separator and bEditable true.
	 */
	public void makeValList( PbxRouteVList bean, Writer out, ArrayList al, String[] val, char[] separator, boolean bEditable )
		throws IOException
	{
		StringBuilder sb = new StringBuilder();
		PbxRouteVList.makeValList( bean, al, val, separator, bEditable, sb);
		out.write( sb.toString() );		
	}
	

	/**
	 * URL-encodes str in the named charset, then applies a chain of literal text replacements to
	 * the result. URLEncoder writes a space as '+', and the last replacement turns that into %20,
	 * so "a b" becomes "a%20b". A literal plus sign was already encoded as %2B, so it is not
	 * affected. An unknown charset name throws UnsupportedEncodingException to the caller.
	 */
	private static String encodeURIComponent(String str, String enc) throws UnsupportedEncodingException {
		str = URLEncoder.encode(str, enc);
		
		return str.replace("\\%28", "(")
			.replace("\\%29", ")")
			.replace("\\%27", "'")
			.replace("\\%21", "!")
			.replace("\\%7E", "~")
			.replace("+", "%20");
	}
	
	private static String escapeObjectString(String str) {
		if( str == null ){
			return null;
		}
		// The extra 16 characters only size the builder's first buffer so a few escapes fit
		// without growing. The builder still grows as needed, so long or heavily escaped input is
		// never cut off.
		StringBuilder sb = new StringBuilder( str.length() + 16 );
		for( int i = 0; i < str.length(); i++ ){
			char c = str.charAt( i );
			switch( c ){
			case '"': sb.append( "\\\"" ); break;
			case '\'': sb.append( "\\'" ); break;
			case '\\': sb.append( "\\\\" ); break;
			case '\n': sb.append( "\\n" ); break;
			case '\r': sb.append( "\\r" ); break;
			case '<': case '>': case '&': case '/':
				sb.append( String.format( "\\u%04X", (int)c ) );
				break;
			default:
				if( c < 0x20 || c == 0x2028 || c == 0x2029 ){
					sb.append( String.format( "\\u%04X", (int)c ) );
				}else{
					sb.append( c );
				}
			}
		}
		return sb.toString();
	}


  /**
   * Produces the full response. All work runs inside one try block, so any Throwable (including a
   * failed cast of the request bean or a null returned by one of the bean getters) reaches
   * handlePageException. The finally block always gives the page context back to the factory, even
   * when the context was never created.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.jsp.JspWriter out = null;
    Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;


    try {
      _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=UTF8");
      // The page context is created with session support, an 8192-character buffer and auto-flush
      // on. Output beyond the buffer is sent as it is written, so an error late in the page cannot
      // take back what the browser has already received.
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
 
	// The request's bean must be a PbxRouteVList. Its data rows, description, route name, message
	// and the two field lists alR and alV feed the tables at the end of the page. desc falls back
	// to an empty string, so the description cell shows empty text instead of depending on how the
	// escaper treats null.
	PbxRouteVList bean = (PbxRouteVList)Bean.getBean(request, response);
	String data[][] = bean.data;
	String desc = bean.desc;
	if( desc == null ) desc = "";
	ArrayList alR = bean.alR;
	ArrayList alV = bean.alV;

      out.write("\r\n\r\n            ");
            out.write("\r\n\r\n        ");
            out.write("    ");
            out.write("\r\n        ");
            out.write("\r\n        ");
            out.write("\r\n        ");
            out.write("\r\n\t\t");
 // The same request bean is fetched again and read as a PbxAdminBase for the shared header. The
 // cast succeeds only when the bean is also of that type; otherwise ClassCastException ends the
 // page through the outer catch.
 PbxAdminBase adminBean = (PbxAdminBase)Bean.getBean(request, response); 
            out.write("\r\n        ");
            out.write("<html>\r\n        ");
            out.write("<head>\r\n        ");
            out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n        ");
            out.write("<meta http-equiv=\"pragma\" content=\"no-cache\" />\r\n        ");
            out.write("<meta http-equiv=\"Cache-Control\" content=\"no-store,no-cache\" />\r\n        ");
            out.write("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\" />\r\n        ");
            out.write("<title>");
            // The window title uses PbxAdminBase.PN when showCopyRight is true and
            // PbxAdminBase.PSN otherwise, followed by the fixed suffix.
            out.print( (adminBean.showCopyRight())?PbxAdminBase.PN:PbxAdminBase.PSN );
            out.write(" Administration tool");
            out.write("</title>\r\n        ");
            out.write("<link rel=\"shortcut icon\" href=\"common/images/pbx/favicon.ico");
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
            // This rule hides the whole body (the body tag later carries this class) until
            // _showDocumentBody sets display to block. That happens only after Dojo is ready and
            // every before-display callback has finished, so the user never sees the menus or the
            // route table half-built.
            out.write("<style type=\"text/css\">\r\n\t\t\tbody.galvetix {\r\n\t\t\t\tdisplay:none;\r\n\t\t\t}\r\n\t\t");
            out.write("</style>\r\n\t\t");
            out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n\t\t");
            out.write("<!--\r\n\t\t\tCACHE_BUST = ");
             String cacheBust = PbxAdminBase.getCacheBust(); 
            // CACHE_BUST becomes the JavaScript literal false when getCacheBust returns null.
            // Otherwise it is the value passed through HtmlUtil.escapeDq and wrapped in single
            // quotes. dojoConfig.cacheBust and variables.cacheBust both read this one global.
            out.print( cacheBust == null ? "false" : "'" + HtmlUtil.escapeDq( cacheBust ) + "'" );
            // dojoConfig must exist before the Dojo loader script that follows, because the loader
            // reads its settings when it starts. That is why this block comes first. The package
            // list tells the loader where each module prefix lives under baseUrl "common/js/".
            // _cookie_suffix is printed without escaping and is appended to every cookie name set
            // by the helper functions further down.
            out.write(";\r\n\t\t\tdojoConfig = {\r\n\t\t\t\tbaseUrl:\"common/js/\",\r\n\t            async: true, \r\n\t            isDebug: false,         \r\n\t            parseOnLoad: false,\r\n\t            tlmSiblingOfDojo:false,\r\n           \t\tcacheBust: CACHE_BUST,\r\n\t            packages:[\r\n\t\t            { name: \"dojo\", location: \"dojo/dojo\" },\r\n\t\t            { name: \"dijit\", location: \"dojo/dijit\" },\r\n\t\t            { name: \"dojox\", location: \"dojo/dojox\" },\r\n\t\t            { name: \"util\", location: \"dojo/util\" },\r\n\t\t            { name: \"galvetix\", location: \"dojo/galvetix\" }\r\n\t\t        ]\r\n            };\r\n\t\t\tvar _cookie_suffix = \"");
            out.print(adminBean.getCookieSuffix());
            out.write("\";\t\t\t\r\n        //-->\r\n\t    ");
            out.write("</script>\r\n\t\t");
            out.write("<script src='common/js/dojo/dojo/dojo");
            out.print( PbxAdminBase.dojoExt() );
            out.write(".js'>");
            out.write("</script>\t\r\n        ");
            out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
            out.write("<!--\r\n\t\trequire(\r\n\t\t\t[\"dijit/form/_FormWidget\"],\r\n\t\t\tfunction( _FormWidget ){\r\n\t\t           \t\t_FormWidget.prototype.scrollOnFocus = false;\r\n\t\t\t}\r\n\t\t);\r\n\t\r\n\t\t_CONTENT_PAGE = null;\r\n\t\t_SIDEMENU_CATEGORIES = [];\r\n\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS = [];\r\n\t\tfunction addOnBeforeDisplay( func ){\r\n\t\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.push(func);\r\n\t\t}\r\n\r\n\t\tfunction _onReadyTop(PbxContentPage, DojoDeferred ){\r\n\t\t\tvar _wn;\r\n\t\t\t");
            // Everything printed from here until the PbxContentPage construction ends up inside
            // the body of the JavaScript function _onReadyTop. So _wn, user, messages and
            // variables are local to that function and are rebuilt each time it runs. _wn is the
            // JavaScript null when there is no window name parameter, otherwise the escaped value
            // in double quotes.
            String wn = adminBean.getWindowNameParam();
            if( wn == null ){ 
            out.write("\r\n\t\t\t\t_wn = null;\r\n\t\t\t");
            }else{ 
            out.write("\r\n\t\t\t\t_wn = \"");
            out.print(HtmlUtil.escapeDq(wn));
            out.write("\";\r\n\t\t\t");
            } 
            out.write("\r\n\t\t\t");
            String user = adminBean.getUser();
            
            out.write("\r\n\t\t\tvar user = ");
            // Same null-or-quoted pattern used throughout the header: a Java null becomes the bare
            // word null, and any other string becomes a double-quoted literal after
            // HtmlUtil.escapeDq.
            out.print( user == null ? "null" : "\"" + HtmlUtil.escapeDq( user ) + "\"" );
            out.write(";\r\n\r\n\t\t\t");
            adminBean.getProcessTenant();
            
            // variables is the single object handed to the PbxContentPage constructor. categories
            // points to the global _SIDEMENU_CATEGORIES array, which the side-menu sections below
            // fill before the constructor runs in the browser.
            out.write("\r\n\r\n\t\t\tvar messages = {};\r\n\t\t\tvar variables = {\r\n\t\t\t\twindow__ : window,\r\n\t\t\t\t_wn : _wn,\r\n\t\t\t\tbeanname : \"");
            out.print(HtmlUtil.escapeDq( adminBean.getBeanName() ));
            out.write("\",\r\n\t\t\t\tuser : user,\r\n\t\t\t\tcategories: _SIDEMENU_CATEGORIES,\r\n\t\t\t\tcacheBust : CACHE_BUST,\r\n\t\t\t\tmessages : messages,\r\n\t\t\t\tisGalvetix : ");
            out.print( UserManager.isGalvetix(PbxAdminBase.OCD) );
            out.write(",\r\n\t\t\t\tWST : ");
            // WST is a static field, so it is printed as null or a quoted string without depending
            // on the request bean.
            out.print( PbxAdminBase.WST == null ? "null" : "\"" + HtmlUtil.escapeDq( PbxAdminBase.WST ) + "\"" );
            out.write("\r\n\t\t\t};\r\n\t\t\t");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");

// Finds the PBX bean for this request. If the request bean is itself a PbxBean it is used
// directly. If it is a SipAdminBase, the static SipAdminBase.pbxBean is used, but only while the
// static flag SipAdminBase.bPbx is set. In every other case pbxBean stays null and the whole
// license and flag block below is skipped.
PbxBean pbxBean = null;
Bean bPbx = Bean.getBean(request, response);
if( bPbx instanceof PbxBean ){
	pbxBean = (PbxBean)bPbx;
}else if( bPbx instanceof SipAdminBase ){
	SipAdminBase sip = (SipAdminBase)bPbx;
	if( SipAdminBase.bPbx ){
		pbxBean = SipAdminBase.pbxBean;
	}
}


// When pbxBean is null nothing in this block is written. The browser-side variables object then
// has no isMultiTenant, logopath or license keys, and code that reads them gets undefined rather
// than false or null.
if( pbxBean != null ){

            out.write("\r\n\r\n");
 
	// Tenant and session user are read once and printed with the null-or-quoted pattern. The
	// boolean role checks print as bare true or false literals.
	String t_processTenant2 = pbxBean.getPbxProcessTenant(bPbx);
    String sessionUser2 = pbxBean.getSessionUser(bPbx);
    
            out.write("\r\nvariables[\"isMultiTenant\"] = ");
            out.print( pbxBean.isMT() );
            out.write(";\r\nvariables[\"isTenantAdmin\"] = ");
            out.print( pbxBean.isTenantAdmin(bPbx) );
            out.write(";\r\nvariables[\"isTenant\"] = ");
            out.print( pbxBean.isTenant(bPbx) );
            out.write(";\r\nvariables[\"isPbxSA\"] = ");
            out.print( pbxBean.isSA(bPbx) );
            out.write(";\r\nvariables[\"processTenant\"] = ");
            out.print( t_processTenant2 == null ? "null" : "\"" + HtmlUtil.escapeDq( t_processTenant2 ) + "\"" );
            out.write(";\r\nvariables[\"sessionUser\"] = ");
            out.print( sessionUser2 == null ? "null" : "\"" + HtmlUtil.escapeDq( sessionUser2 ) + "\"" );
            out.write(";\r\n\r\n");
            out.write("\r\n\r\n");
            // Each messages entry is keyed by its resource key and holds the localized text from
            // pbxBean.getMessage, escaped for a double-quoted JavaScript string.
            out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOADING\"] = \"");
            out.print(HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.LOADING", bPbx) ));
            out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.SELECT\"] = \"");
            out.print(HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.SELECT", bPbx) ));
            out.write("\";\r\n");
            out.write("\r\n\r\n");

// Every license and product value is read once into a local before any of it is printed. The
// script below then mirrors these locals one-to-one into variables. Strings use the null-or-quoted
// pattern, and ints, longs and booleans print as bare JavaScript literals.
String t_userManagerPID = pbxBean.getUserManagerPID();
boolean t_userManagerEvalVersion = pbxBean.isUserManagerEvalVersion();
boolean t_userManagerTempLicense = pbxBean.isUserManagerTempLicense();
boolean t_userManagerUnbound = pbxBean.isUserManagerUnbound();
String t_userManagerMaxConcurrentUsers = pbxBean.getUserManagerMaxConcurrentUsers();
int t_userManagerMaxUsers = pbxBean.getUserManagerMaxUsers();
int t_userManagerG729Limit = pbxBean.getUserManagerG729Limit();
int t_userManagerMaxPbxAgents = pbxBean.getUserManagerMaxPbxAgents();
boolean t_userManagerSaxa = pbxBean.isUserManagerSaxa();
boolean t_userManagerEnabledMultiline = pbxBean.isUserManagerEnabledMultiline();
boolean t_userManagerPALEnabled = pbxBean.isUserManagerPALEnabled();
boolean t_userManagerHasExpireDate = pbxBean.hasUserManagerExpireDate();
long t_userManagerDaysLeft = pbxBean.getUserManagerDaysLeft();
String t_pbxAdminBasePN = pbxBean.getPbxAdminBasePN();
String t_pbxAdminBaseVER = pbxBean.getPbxAdminBaseVER();
boolean t_userManagerARS_TYPE_B = pbxBean.getUserManagerARS_TYPE_B();
boolean t_userManagerARS_TYPE_C = pbxBean.getUserManagerARS_TYPE_C();
boolean t_userManagerARS_TYPE_D = pbxBean.getUserManagerARS_TYPE_D();
boolean t_userManagerJSCRIPT = pbxBean.isUserManagerJSCRIPT();
String t_pbxAdminBaseCRT = pbxBean.getPbxAdminBaseCRT();
String t_userManagerModelName = pbxBean.getUserManagerModelName();
boolean t_showCopyRight = pbxBean.showCopyRight(bPbx);
boolean t_showWiki = pbxBean.showWiki(bPbx);
String t_pbxAdminBaseWST = pbxBean.getPbxAdminBaseWST();
boolean t_userManagerWEBRTC = pbxBean.getUserManagerWEBRTC();
// The skin is read from the session under this key and must be a SkinInfo when present. A null
// skin makes the logo path fall back to the user configuration property in the check below.
SkinInfo skinfo2 = (SkinInfo)bPbx.getSessionValue( "^^^SKIN" );
String t_logopath = null;
// A logo path is set only for this flag combination: isGalvetix, and either not SA or an option
// code containing "H1". The path comes from the session skin when one exists, and otherwise from
// the logo.path user property.
if( pbxBean.isGalvetix(bPbx) ){
	if( false == pbxBean.isSA(bPbx) || pbxBean.getOptionCode().indexOf("H1") >= 0 ){
		// When no skin is stored, getCurrentUserConfigProp must return a Properties object,
		// because getProperty is called on it directly. A missing logo.path key leaves t_logopath
		// null, which prints as the JavaScript null.
		t_logopath = ( skinfo2 == null ) ? pbxBean.getCurrentUserConfigProp().getProperty("logo.path") : skinfo2.logo_path;
	}
}

            out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS\"] = \"");
            out.print(HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS", bPbx) ));
            out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE\"] = \"");
            out.print(HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE", bPbx) ));
            out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI\"] = \"");
            out.print(HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI", bPbx) ));
            out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX\"] = \"");
            out.print(HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX", bPbx) ));
            out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX\"] = \"");
            out.print(HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX", bPbx) ));
            out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOGOUT\"] = \"");
            out.print(HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.LOGOUT", bPbx) ));
            out.write("\";\r\n\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.CLOSE\"] = \"");
            out.print(HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.CLOSE", bPbx) ));
            out.write("\";\t\t\t\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.BUY\"] = \"");
            out.print(HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.BUY", bPbx) ));
            // Keys are written as the text of the server-side call or field they mirror, for
            // example "UserManager.getMaxUsers()". Browser code must look them up by exactly these
            // strings, so renaming a key here requires the same change wherever the key is read.
            out.write("\";\t\t\t\r\nvariables[\"PbxAdminBase.PN\"] = ");
            out.print( t_pbxAdminBasePN == null ? "null" : "\"" + HtmlUtil.escapeDq( t_pbxAdminBasePN ) + "\"" );
            out.write(";\r\nvariables[\"UserManager.getPID()\"] = ");
            out.print( t_userManagerPID == null ? "null" : "\"" + HtmlUtil.escapeDq( t_userManagerPID ) + "\"" );
            out.write(";\r\nvariables[\"UserManager.isEvalVersion()\"] = ");
            out.print( t_userManagerEvalVersion );
            out.write(";\r\nvariables[\"PbxAdminBase.VER\"] = ");
            out.print( t_pbxAdminBaseVER == null ? "null" : "\"" + HtmlUtil.escapeDq( t_pbxAdminBaseVER ) + "\"" );
            out.write(";\r\nvariables[\"UserManager.isTempLicense()\"] = ");
            out.print( t_userManagerTempLicense );
            out.write(";\r\nvariables[\"UserManager.isUnbound()\"] = ");
            out.print( t_userManagerUnbound );
            out.write(";\r\nvariables[\"UserManager.getMaxConcurrentUsers()\"] = ");
            out.print( t_userManagerMaxConcurrentUsers == null ? "null" : "\"" + HtmlUtil.escapeDq( t_userManagerMaxConcurrentUsers ) + "\"" );
            out.write(";\r\nvariables[\"UserManager.getMaxUsers()\"] = ");
            out.print( t_userManagerMaxUsers );
            out.write(";\r\nvariables[\"UserManager.getG729Limit()\"] = ");
            out.print( t_userManagerG729Limit );
            out.write(";\r\nvariables[\"UserManager.getMaxPbxAgents()\"] = ");
            out.print( t_userManagerMaxPbxAgents );
            out.write(";\r\nvariables[\"UserManager.isSaxa()\"] = ");
            out.print( t_userManagerSaxa );
            out.write(";\r\nvariables[\"UserManager.isEnabledMultiline()\"] = ");
            out.print( t_userManagerEnabledMultiline );
            out.write(";\r\nvariables[\"UserManager.ARS_TYPE_B\"] = ");
            out.print( t_userManagerARS_TYPE_B );
            out.write(";\r\nvariables[\"UserManager.ARS_TYPE_C\"] = ");
            out.print( t_userManagerARS_TYPE_C );
            out.write(";\r\nvariables[\"UserManager.ARS_TYPE_D\"] = ");
            out.print( t_userManagerARS_TYPE_D );
            out.write(";\r\nvariables[\"UserManager.isPALEnabled()\"] = ");
            out.print( t_userManagerPALEnabled );
            out.write(";\r\nvariables[\"UserManager.JSCRIPT\"] = ");
            out.print( t_userManagerJSCRIPT );
            out.write(";\r\nvariables[\"UserManager.hasExpireDate()\"] = ");
            out.print( t_userManagerHasExpireDate );
            out.write(";\r\nvariables[\"UserManager.getDaysLeft()\"] = ");
            out.print( t_userManagerDaysLeft );
            out.write(";\r\nvariables[\"UserManager.WEBRTC\"] = ");
            out.print( t_userManagerWEBRTC );
            out.write(";\r\nvariables[\"SipAdminBase.isPnEnabled()\"] = ");
            // These four SipAdminBase checks are static calls, so their values do not depend on
            // which bean was resolved for this request.
            out.print( SipAdminBase.isPnEnabled() );
            out.write(";\r\nvariables[\"SipAdminBase.isOfEnabled()\"] = ");
            out.print( SipAdminBase.isOfEnabled() );
            out.write(";\r\nvariables[\"SipAdminBase.isSecurityEdition()\"] = ");
            out.print( SipAdminBase.isSecurityEdition() );
            out.write(";\r\nvariables[\"SipAdminBase.isAdvanced()\"] = ");
            out.print( SipAdminBase.isAdvanced() );
            out.write(";\r\nvariables[\"PbxAdminBase.CRT\"] = ");
            out.print( t_pbxAdminBaseCRT == null ? "null" : "\"" + HtmlUtil.escapeDq( t_pbxAdminBaseCRT ) + "\"" );
            out.write(";\r\nvariables[\"PbxAdminBase.getUserManagerModelName()\"] = ");
            out.print( t_userManagerModelName == null ? "null" : "\"" + HtmlUtil.escapeDq( t_userManagerModelName ) + "\"" );
            out.write(";\r\nvariables[\"showCopyRight()\"] = ");
            out.print( t_showCopyRight );
            out.write(";\r\nvariables[\"showWiki()\"] = ");
            out.print( t_showWiki );
            out.write(";\r\nvariables[\"PbxAdminBase.WST\"] = ");
            out.print( t_pbxAdminBaseWST == null ? "null" : "\"" + HtmlUtil.escapeDq( t_pbxAdminBaseWST ) + "\"" );
            out.write(";\r\nvariables[\"logopath\"] =  ");
            // logopath is null unless the vendor and option check above picked a path from the
            // skin or from the user configuration.
            out.print( t_logopath == null ? "null" : "\"" + HtmlUtil.escapeDq( t_logopath ) + "\"" );
            // show_statusbar is always written as false. The rest of that output line is a
            // JavaScript comment, so the role expression after // is never evaluated.
            out.write(";\r\nvariables[\"show_statusbar\"] = false;// variables[\"isPbxSA\"] || variables[\"isTenantAdmin\"];\r\n");
            out.write("\r\n");
}
            out.write("\r\n\r\n\t\t\t");
            // _prtenant and _pruser are added to variables only when the admin bean returns a
            // non-null value. Otherwise the keys are absent (undefined in the browser) rather than
            // set to null.
            String prTenant = adminBean.getProcessTenant();
            
if( prTenant != null ){ 
            out.write("\r\n\t\t\tvariables._prtenant = \"");
            out.print(HtmlUtil.escapeDq( prTenant ));
            out.write("\";\r\n\t\t\t");
} 
            out.write("\r\n\t\t\t");
            String t_processUser = adminBean.getProcessUser();
            
if( t_processUser != null ){ 
            out.write("\r\n\t\t\tvariables._pruser = \"");
            out.print(HtmlUtil.escapeDq( t_processUser ));
            out.write("\";\r\n\t\t\t");
} 
            // In the browser, _onReadyTop builds the content page and then calls every function
            // registered through addOnBeforeDisplay, passing the Deferred class. Each truthy
            // return value is treated as a deferred to wait for. Worked example: three callbacks
            // returning a deferred, undefined and a deferred give deferredCount 2, and the body
            // appears after both resolve. With none, the body appears at once. Only success
            // handlers are attached, so a deferred that is rejected keeps remain above zero and
            // the body stays hidden.
            out.write("\r\n\t\t\t\r\n\t\t\t_CONTENT_PAGE = new PbxContentPage(variables);\r\n\r\n\t\t\tvar funclen = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.length;\r\n\t\t\tvar deferreds = [];\r\n\t\t\tfor( var i = 0; i ");
            out.write("< funclen; i++ ){\r\n\t\t\t\tvar deferred = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS[i](DojoDeferred);\r\n\t\t\t\tif( deferred ){\r\n\t\t\t\t\tdeferreds.push( deferred );\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\tvar deferredCount = deferreds.length;\r\n\r\n\t\t\tif( deferredCount == 0 ){\r\n\t\t\t\t_showDocumentBody();\r\n\t\t\t}\r\n\t\t\telse{\r\n\t\t\t\tvar remain = deferredCount;\r\n\t\t\t\tfor( var i = 0; i ");
            // The main require loads the content page module and the form widgets. If
            // PARSE_ON_LOAD is true it parses the declarative widgets first and calls _onReadyTop
            // through always(), so the page still initializes when parsing fails. Otherwise it
            // calls _onReadyTop directly.
            out.write("< deferredCount; i++ ){\r\n\t\t\t\t\tdeferreds[i].then(\r\n\t\t\t\t\t\tfunction( _ ){\r\n\t\t\t\t\t\t\tremain--;\r\n\t\t\t\t\t\t\tif( remain === 0 ){\r\n\t\t\t\t\t\t\t\t_showDocumentBody();\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t}\r\n\r\n\r\n\t\t}\r\n\r\n\r\n\t\tfunction _showDocumentBody(){\r\n\t\t\trequire( [\"dojo/ready\"],\r\n\t\t\t\tfunction( Ready ){\r\n\t\t\t\t\tReady(\r\n\t\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\t\t_CONTENT_PAGE.onShowDocumentBody();\r\n\t\t\t\t\t\t\tdocument.body.style.display =\"block\";\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t}\r\n\r\n\r\n\t\tPARSE_ON_LOAD =true;\r\n\t\tDOJO_COOKIE = null;\r\n        require( [\"dojo/Deferred\",\"dojo/cookie\", \"dojo/parser\",\"dojo/ready\", \"PbxAdmin/PbxContentPage\", \"dojo/domReady!\",\"dijit/form/Form\", \"dijit/form/TextBox\", \"dijit/form/CheckBox\",\"dijit/form/Select\",\"dijit/form/MultiSelect\", \"dijit/form/SimpleTextarea\",\"dijit/form/RadioButton\"],\r\n\t\t\tfunction( DojoDeferred, DojoCookie, Parser, Ready,  PbxContentPage, domReady ){\r\n\t\t\t\tDOJO_COOKIE = DojoCookie;\r\n\r\n\t\t\t\tReady(\r\n\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\tif( PARSE_ON_LOAD === true ){\r\n\t\t\t\t\t\t\tParser.parse().always( function(){ _onReadyTop(PbxContentPage, DojoDeferred); } );\r\n");
            // go, go_u, submitForm and the other helpers forward to _CONTENT_PAGE. That is null
            // until _onReadyTop runs, so these helpers work only after page initialization. go_u
            // builds "bean=<s>&etype=user&user=<user>" without encoding either part. trim strips
            // leading and trailing space characters only, not tabs or newlines.
            out.write("\t\t\t\t\t\t}\r\n\t\t\t\t\t\telse{\r\n\t\t\t\t\t\t\t_onReadyTop(PbxContentPage, DojoDeferred );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t\t\t);\r\n\r\n\r\n\r\n\t\t\t}\r\n        );\r\n\t\t\r\n\t\t\r\n\r\n        function go( s, openTarget  ){\r\n\t\t\t\t_CONTENT_PAGE.go( s, openTarget );\r\n        }\r\n\t\t\r\n        function go_u( s, user ){\r\n\t\t\tvar url = \"bean=\" + s  + \"&etype=user&user=\" + user;\r\n\t\t\t_CONTENT_PAGE.go( url, \"_self\");\r\n        }\r\n\r\n\t\tfunction submitForm(f){\r\n\t\t\t_CONTENT_PAGE.submitForm(f);\r\n\t\t}\r\n\t\t\r\n\t\tfunction windowOpen( url, name, features ){\r\n\t\t\t_CONTENT_PAGE.windowOpen( url, name, features );\r\n\t\t}\r\n\r\n\t\tfunction toGateUrl( queryOrGateUrl ){\r\n\t\t\treturn _CONTENT_PAGE.toGateUrl( queryOrGateUrl );\r\n\t\t}\r\n\r\n\t\tfunction addCommonParamsToString( s ){\r\n\t\t\treturn _CONTENT_PAGE.addCommonParamsToString( s );\r\n\t\t}\r\n\t\t\r\n\t\tfunction setCommonParamsToMap( oMap ){\r\n\t\t\t_CONTENT_PAGE.setCommonParamsToMap( oMap );\r\n\t\t}\r\n\r\n\r\n\tfunction trim(s) {\r\n\t\t\twhile (s.substring(0,1) == ' ') {\r\n\t\t\t\ts = s.substring(1,s.length);\r\n\t\t\t}\r\n\t\t\twhile (s.substring(s.length-1,s.length) == ' ') {\r\n\t\t\t\ts = s.substring(0,s.length-1);\r\n");
            // Each setter stores the last opened bean in a cookie kept for 90 days. The cookie
            // name is a fixed prefix per role plus _cookie_suffix, so different suffixes keep
            // separate values. DOJO_COOKIE is assigned inside the main require callback, so these
            // setters work only after that module has loaded.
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
 // The request bean is read as a PbxAdminBase once more for the side menu. topmenu, the first menu
 // key, decides which side menu item is marked as selected.
 PbxAdminBase bean0 = (PbxAdminBase)Bean.getBean(request, response);
	String topmenu = bean0.getMenu(1);
	bean0.getMenu(2);
    
    String t_user = bean0.getUser();
    String t_processTenant = bean0.getProcessTenant();

            out.write("\r\n");
            out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
            // The web phone function warns when the browser lacks WebRTC but continues anyway. It
            // asks the gate endpoint, with operation usewebphone, whether this user may use the
            // phone. Only the exact reply text "true" opens the popup window. Any other reply, or
            // a failed request, sends the user to the web phone settings page through go_u.
            out.write("<!--    \r\n\r\n\tfunction webphone(){\r\n\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n\t        // WebRTC enabled\r\n\t    }else{\r\n\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n\t    }\t\r\n\t\trequire(\r\n\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\t\tfunction( Registry, XHR ){\r\n\t\t\t\t\tvar query = 'bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=");
 out.print(escapeObjectString(t_user));
            out.write("';\r\n\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n\t\t\t\t\t).then(\r\n\t\t\t\t\t\tfunction( ret ){\r\n\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n\t\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
            out.print(escapeObjectString(t_user));
            out.write("' );\t\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t,\r\n\t\t\t\t\t\tfunction(err){\r\n\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
            out.print(escapeObjectString(t_user));
            out.write("' );\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t);\r\n\t}\r\n\r\n\r\n\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n\t\tif( !menuId ){\r\n\t\t\tmenuId = link;\r\n\t\t}\r\n\t\tvar item ={\r\n\t\t\tmenu_id : menuId,\r\n\t\t\tcontent : content,\r\n\t\t\tlink : link,\r\n\t\t\tselected : selected\r\n\t\t};\r\n\t\tar.push( item );\r\n\t}\r\n\t\r\n\t\t\r\n\t");

	// These PBX properties switch individual menu items. Every getProperty call below passes "0"
	// as its default, so a missing key shows the item, and only a value other than "0" hides it
	// for users who are not admins.
	Properties prop = PbxAdminBase.getPbxProperties();	

// With a user in context, a User category with its own items is built. Without one, the branches
// further down add only an empty category, depending on the tenant mode.
if( t_user != null ){ 
            out.write("\r\n\t\t var itemsUser = [];\r\n\t\t");

			// When hasUserMenu is false the category still gets a single account item that calls
			// refreshPage, handled by the else branch further down.
			if( bean0.hasUserMenu() ){
				String u_usermenu = NetUtil.encodeURLParam( t_user, "UTF-8" );
				String usermenu_query_option = "";
				if(  t_processTenant != null ){
					usermenu_query_option = ( "&_prtenant=" + NetUtil.encodeURLParam( t_processTenant , "UTF-8") ) ;
				}
				// The query option always starts with the encoded user and appends the encoded
				// tenant only when one is set. For user 101 and tenant t1 the pieces come out in
				// the order &user=… then &_prtenant=…, and with no tenant only &user=… remains.
				usermenu_query_option = "&user=" + u_usermenu + usermenu_query_option ;
				
            // t_tenantUserQuery is emitted once as a JavaScript variable and appended to each item
            // link. Every user menu item therefore opens its page for the same user and tenant.
            out.write("\r\n\t\t\t\tvar t_tenantUserQuery = \"");
            out.print(HtmlUtil.escapeDq( usermenu_query_option ));
            out.write("\";\r\n\t\t\t\t");
 // Admins always get this item. For others it depends on usermenu.user: missing or "0" shows it,
 // "1" hides it. The final argument marks the item as selected when topmenu is "pbx_user_info".
 if( bean0.bAdmin || "0".equals( prop.getProperty("usermenu.user", "0" ) )) { 
            out.write("\r\n\t\t      \t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
            out.print(HtmlUtil.escapeDq( bean0.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_USER") ));
            out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
            // Each selected flag compares topmenu with a different fixed key, so at most one item
            // in this category is marked as selected.
            out.print( "pbx_user_info".equals(topmenu) );
            out.write(");\r\n\t\t\t\t");
}
            out.write("\r\n\t\t\t\t");
 if( bean0.bAdmin || "0".equals( prop.getProperty("usermenu.phones", "0" ) )) { 
            out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
            out.print(HtmlUtil.escapeDq( bean0.getMessage("jsp.pbxadmin.web.PbxPhones.TITLE") ));
            out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
            out.print( "pbx_user_phone".equals(topmenu) );
            out.write(");\r\n\t\t\t\t");
}
            out.write("\r\n\t\t\t\t");
 if( bean0.bAdmin || "0".equals( prop.getProperty("usermenu.inbound", "0" ) )) { 
            out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
            out.print(HtmlUtil.escapeDq( bean0.getMessage("jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND") ));
            out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
            out.print( "pbx_user_inbound".equals(topmenu) );
            out.write(");\r\n\t\t\t\t");
}
            out.write("\r\n\t\t\t\t");
 if( bean0.bAdmin || "0".equals( prop.getProperty("usermenu.voicemail", "0" ) )) { 
            out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
            out.print(HtmlUtil.escapeDq( bean0.getMessage("jsp.pbxadmin.web.PbxMessages.TITLE") ));
            out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
            out.print( "pbx_user_voicemail".equals(topmenu) );
            out.write(");\r\n\t\t\t\t");
}
            out.write("\r\n\t\t\t\t");
 // Call status is offered only to users who are not admins. Inside this block bAdmin is already
 // false, so the inner check comes down to the usermenu.callstatus property alone.
 if( bean0.bAdmin==false ){ 
            out.write("\r\n\t\t\t\t\t");
 if( bean0.bAdmin || "0".equals( prop.getProperty("usermenu.callstatus", "0" ) )) { 
            out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
            out.print(HtmlUtil.escapeDq( bean0.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE") ));
            out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
            out.print( "pbx_user_callstatus".equals(topmenu) );
            out.write(");\r\n\t\t\t\t\t");
}
            out.write("\r\n\t\t\t\t");
} 
            out.write("\r\n\t\t\t\t");
 if( bean0.bAdmin || "0".equals( prop.getProperty("usermenu.logs", "0" ) )) { 
            out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
            out.print(HtmlUtil.escapeDq( bean0.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") ));
            out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
            out.print( "pbx_user_log".equals(topmenu) );
            out.write(");\r\n\t\t\t\t");
} 
            out.write("\r\n\t\t\t\t");
 if( bean0.bAdmin==false ){ 
            out.write("\r\n\t\t\t\t\t");
 // Notes for users who are not admins need both switches: usermenu.notes and menu.notes must each
 // be missing or "0". Setting either one to anything else hides the item.
 if( bean0.bAdmin || ("0".equals( prop.getProperty("usermenu.notes", "0" ) ) && "0".equals( prop.getProperty("menu.notes", "0" ) ) ) ){ 
            out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
            out.print(HtmlUtil.escapeDq( bean0.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE") ));
            out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
            out.print( "pbx_note".equals(topmenu) );
            out.write(" );\r\n\t\t\t\t\t");
} 
            out.write("\r\n\t\t\t\t");
 } 
            out.write("\r\n\t\t\t\t");
 // The account item uses uitype=account instead of etype=user. It is selected when topmenu is
 // "pbx_user_account".
 if( bean0.bAdmin || "0".equals( prop.getProperty("usermenu.account", "0" ) )) { 
            out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
            out.print(HtmlUtil.escapeDq( bean0.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")));
            out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
            out.print( "pbx_user_account".equals(topmenu) );
            out.write(" );\t\t\t\t\r\n\t\t\t\t");
}
            out.write("\r\n\t\t\t\t");
				// The web phone item is considered only when the encoded user parameter equals the
				// session user. The session's user manager must also exist with tnt_webphone set,
				// and SipAdminBase.isWssEnabled must be true.
				if( u_usermenu.equals( bean0.getSessionUser() ) ) { 
					UserManager user_manager_for_webphone = bean0.getSessionUserManager();
					if( user_manager_for_webphone != null && user_manager_for_webphone.tnt_webphone == true && SipAdminBase.isWssEnabled() ){
            // The browser adds the item only on https pages. The link passed is the webphone
            // function itself rather than a bean string, and the item is never marked as selected.
            out.write("\r\n\t\t\t\t\tif( location.protocol == \"https:\" ){\r\n\t\t\t\t\t\taddSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n\t\t\t\t\t}\t\r\n\t\t\t\t");
}} 
            out.write("\r\n\t\t\t\t");
 } else{ 
            out.write("\r\n\t\t\t\t");
 if( bean0.bAdmin || "0".equals( prop.getProperty("usermenu.account", "0" ) )) { 
            out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
            out.print(HtmlUtil.escapeDq( bean0.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")));
            out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
            out.print( "pbx_user_account".equals(topmenu) );
            out.write(");\r\n\t\t\t\t");
}
            out.write("\r\n\t\t\t");
} 
            // Categories appear in the order they are pushed onto _SIDEMENU_CATEGORIES. The user
            // category is pushed first, ahead of the tenant, PBX and SIP server categories.
            out.write("\r\n\t\t\tvar userCategory_PbxTop = {};\r\n\t\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\t\tuserCategory_PbxTop.title = \"");
            out.print(HtmlUtil.escapeDq( bean0.getMessage("jsp.pbxadmin.web.PbxFrame.USER") ));
            out.write("\";\r\n\t\t\tuserCategory_PbxTop.items = itemsUser;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
} else if( !UserManager.TNT || bean0.isTenant() ){ 
            out.write(" \r\n\t\tvar userCategory_PbxTop = {};\r\n\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\tuserCategory_PbxTop.title = \"");
            out.print(HtmlUtil.escapeDq( bean0.getMessage("jsp.pbxadmin.web.PbxFrame.USER") ));
            out.write("\";\r\n\t\tuserCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
} 
            out.write("\r\n\t\r\n\t\r\n\t\r\n\t\r\n\t");
            out.write("\r\n\r\n\t\r\n\t");
 // Tenant administrators in tenant mode get a Tenant category. Every item carries the encoded
 // process tenant as _prtenant, except the extension list, which calls enterExtension.
 if( bean0.bAdmin && bean0.isTenant() && UserManager.TNT ){
				String usermenu_query_option = "&_prtenant=" + NetUtil.encodeURLParam( t_processTenant,"UTF-8");
            out.write("\r\n\t\t\tvar t_tenantQuery = \"");
            out.print(HtmlUtil.escapeDq( usermenu_query_option ));
            out.write("\";\r\n\t\t\tvar itemsTenant = [];\r\n     \t\taddSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
            out.print(HtmlUtil.escapeDq( bean0.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE") ));
            out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", ");
            out.print( "pbx_extension".equals(topmenu) );
            out.write(");\r\n\t\t\t");
 // System administrators always see the DID item. Others see it while menu.did is missing or "0".
 if( bean0.isSA() || "0".equals( prop.getProperty("menu.did", "0" ) )) { 
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
            out.print(HtmlUtil.escapeDq( bean0.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE") ));
            out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", ");
            out.print( "pbx_did".equals(topmenu) );
            out.write(");\r\n\t\t\t");
}
            out.write("\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
            out.print(HtmlUtil.escapeDq( bean0.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE") ));
            out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", ");
            out.print( "pbx_prompt".equals(topmenu) );
            out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
            out.print(HtmlUtil.escapeDq( bean0.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE") ));
            out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", ");
            out.print( "pbx_admin_callstatus".equals(topmenu) );
            out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
            out.print(HtmlUtil.escapeDq( bean0.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") ));
            out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", ");
            out.print( "pbx_admin_log".equals(topmenu) );
            out.write(");\r\n\t\t\t");
 if( bean0.isSA() || "0".equals( prop.getProperty("menu.notes", "0" ) )) { 
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
            out.print(HtmlUtil.escapeDq( bean0.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE") ));
            out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", ");
            out.print( "pbx_note".equals(topmenu) );
            out.write(");\r\n\t\t\t");
} 
            out.write("\r\n\t\t\t");
 // Tenant options are offered only to system administrators.
 if( bean0.isSA() ){ 
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
            out.print(HtmlUtil.escapeDq( bean0.getMessage("jsp.pbxadmin.web.PbxOption.TITLE") ));
            out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", ");
            out.print( "pbx_tenant_options".equals(topmenu) );
            out.write(");\r\n\t\t\t");
}
            out.write("\r\n\t\t\t\r\n\t\t\tvar tenantCategory_PbxTop = {};\r\n\t\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\t\ttenantCategory_PbxTop.title = \"");
            out.print(HtmlUtil.escapeDq( bean0.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT") ));
            out.write("\";\r\n\t\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\t\ttenantCategory_PbxTop.items = itemsTenant;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t");
} else if( UserManager.TNT && bean0.bAdmin ){ 
            out.write("\r\n\t\tvar tenantCategory_PbxTop = {};\r\n\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\ttenantCategory_PbxTop.title = \"");
            out.print(HtmlUtil.escapeDq( bean0.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT") ));
            out.write("\";\r\n\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\ttenantCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t");
} 
            out.write("\r\n\t\r\n\t");
            out.write("\r\n\t\r\n\t\r\n\t");
 // For an admin without tenant mode, the values the PBX menu builder needs are handed over through
 // request attributes and read back a few statements later. "sa_single" selects its single-PBX
 // branch.
 if( bean0.bAdmin && !UserManager.TNT ){ 
            out.write("\r\n\t\t\t");
request.setAttribute("_jsp_topmenu", topmenu); 
request.setAttribute("_jsp_t_user", t_user); 
request.setAttribute("_jsp_t_tenant", t_processTenant); 
request.setAttribute("_jsp_pbx_bean", bean0); 
request.setAttribute("_jsp_pbx_menu", "sa_single"); 
            out.write("\t\t\r\n\t\t");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");

// The menu builder reads its inputs back from request attributes. A missing tenant becomes an
// empty string so the length checks in the multi-tenant branch never see null. The locals are
// scoped to this if block, which lets the later copy declare the same names again.
String _jsp_pbx_menu = (String)request.getAttribute("_jsp_pbx_menu");
Bean bb = Bean.getBean(request,response);
String menu_name = (String)request.getAttribute("_jsp_topmenu");
String t_tenant = (String)request.getAttribute("_jsp_t_tenant");
if( t_tenant == null ) t_tenant = "";
// The stored admin bean must also be a PbxBean. Otherwise the cast throws and the page ends
// through the outer catch.
PbxBean pbxbean = (PbxBean)request.getAttribute("_jsp_pbx_bean");
Properties pbxProp = pbxbean.getPbxProp();

            out.write("\r\n\r\n        ");
 // The attribute was set to sa_single just above, so in this copy only this branch runs. It pushes
 // the PBX category first and then fills its item array.
 if( "sa_single".equals( _jsp_pbx_menu ) ){ 
            out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",bb) ));
            out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE",bb) ));
            out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
            out.print( "pbx_extension".equals(menu_name) );
            out.write(" );\r\n\t\t\t\t");
 // Defaults differ per switch. menu.prompt, menu.ars and menu.ivr default to "1", so people who
 // are not system administrators see those items only when the property is explicitly "0".
 // menu.did and menu.notes default to "0" and show unless switched off. Example: with no
 // properties set, such a user sees extensions, DID, call status, logs and notes, but not prompts
 // or routes.
 if( pbxbean.isSA(bb) || "0".equals( pbxProp.getProperty("menu.prompt", "1" ) ) ) { 
            out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
            out.print( "pbx_prompt".equals(menu_name) );
            out.write(" );\r\n\t\t\t\t");
} 
            out.write("\r\n\t\t\t\t");
 if( pbxbean.isSA(bb) || "0".equals( pbxProp.getProperty("menu.ars", "1" ) ) ) { 
            out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
            out.print( "pbx_ars".equals(menu_name) );
            out.write(" );\r\n\t\t\t\t");
} 
            out.write("\r\n\t\t\t\t");
 if( pbxbean.isSA(bb) || "0".equals( pbxProp.getProperty("menu.did", "0" ) ) ) { 
            out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
            out.print( "pbx_did".equals(menu_name) );
            out.write(" );\r\n\t\t\t\t");
} 
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
            out.print( "pbx_admin_callstatus".equals(menu_name) );
            out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
            out.print( "pbx_admin_log".equals(menu_name) );
            out.write(" );\r\n\t\t\t\t");
 if( pbxbean.isSA(bb) || "0".equals( pbxProp.getProperty("menu.notes", "0" ) ) ) { 
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
            out.print( "pbx_note".equals(menu_name) );
            out.write(" );\r\n\t\t\t\t");
} 
            out.write("\r\n\t\t\t\t");
 // The IVR designer item first needs enabledIVR. Only then is the menu.ivr switch checked.
 if( pbxbean.enabledIVR() ){ 
            out.write("\t\t\t\r\n\t\t\t\t\t");
 if( pbxbean.isSA(bb) || "0".equals( pbxProp.getProperty("menu.ivr", "1" ) ) ) { 
            out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
            out.print( "pbx_ivr".equals(menu_name) );
            out.write(" );\r\n\t\t\t\t\t");
} 
            out.write("\t\t\t\r\n\t\t\t\t");
} 
            out.write("\t\t\t\r\n\t\t\t\t");
 if( pbxbean.isSA(bb) ){ 
            out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
            out.print( "pbx_options".equals(menu_name) );
            out.write(" );\r\n\t\t\t\t");
} 
} else if( "sa_mt".equals( _jsp_pbx_menu ) ){ 
            out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",bb) ));
            out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
            out.print( "pbx_tenants".equals(menu_name) );
            out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
            // System prompts and notes are marked as selected only when no tenant is being
            // processed. With a tenant set, the same menu key belongs to that tenant's pages
            // instead.
            out.print( "pbx_prompt".equals(menu_name) && t_tenant.length() == 0 );
            out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
            out.print( "pbx_ars".equals(menu_name) );
            out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
            out.print( "pbx_note".equals(menu_name) && t_tenant.length() == 0 );
            out.write(");\r\n\t\t\t");
 if( pbxbean.enabledIVR() ){ 
            out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
            out.print( "pbx_ivr".equals(menu_name) );
            out.write(");\r\n\t\t\t");
} 
            out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
            out.print( "pbx_options".equals(menu_name) );
            out.write(");\r\n\t");
} 
            out.write("\r\n\r\n");
            out.write("\r\n\t");
 } 
            out.write("\r\n");
 // System administrators in tenant mode get the multi-tenant PBX menu. The same attributes are
 // stored again, this time with "sa_mt".
 if( bean0.isSA() && UserManager.TNT ){ 
            out.write("\r\n\t\t\t");
request.setAttribute("_jsp_topmenu", topmenu); 
request.setAttribute("_jsp_t_user", t_user); 
request.setAttribute("_jsp_t_tenant", t_processTenant); 
request.setAttribute("_jsp_pbx_bean", bean0); 
request.setAttribute("_jsp_pbx_menu", "sa_mt"); 
            out.write("\t\t\r\n\t\t");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");

// The same menu builder as above, reading the attributes just stored. Because the menu attribute
// is sa_mt here, only the multi-tenant branch further down writes output.
String _jsp_pbx_menu = (String)request.getAttribute("_jsp_pbx_menu");
Bean bb = Bean.getBean(request,response);
String menu_name = (String)request.getAttribute("_jsp_topmenu");
String t_tenant = (String)request.getAttribute("_jsp_t_tenant");
if( t_tenant == null ) t_tenant = "";
PbxBean pbxbean = (PbxBean)request.getAttribute("_jsp_pbx_bean");
Properties pbxProp = pbxbean.getPbxProp();

            out.write("\r\n\r\n        ");
 if( "sa_single".equals( _jsp_pbx_menu ) ){ 
            out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",bb) ));
            out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE",bb) ));
            out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
            out.print( "pbx_extension".equals(menu_name) );
            out.write(" );\r\n\t\t\t\t");
 if( pbxbean.isSA(bb) || "0".equals( pbxProp.getProperty("menu.prompt", "1" ) ) ) { 
            out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
            out.print( "pbx_prompt".equals(menu_name) );
            out.write(" );\r\n\t\t\t\t");
} 
            out.write("\r\n\t\t\t\t");
 if( pbxbean.isSA(bb) || "0".equals( pbxProp.getProperty("menu.ars", "1" ) ) ) { 
            out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
            out.print( "pbx_ars".equals(menu_name) );
            out.write(" );\r\n\t\t\t\t");
} 
            out.write("\r\n\t\t\t\t");
 if( pbxbean.isSA(bb) || "0".equals( pbxProp.getProperty("menu.did", "0" ) ) ) { 
            out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
            out.print( "pbx_did".equals(menu_name) );
            out.write(" );\r\n\t\t\t\t");
} 
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
            out.print( "pbx_admin_callstatus".equals(menu_name) );
            out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
            out.print( "pbx_admin_log".equals(menu_name) );
            out.write(" );\r\n\t\t\t\t");
 if( pbxbean.isSA(bb) || "0".equals( pbxProp.getProperty("menu.notes", "0" ) ) ) { 
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
            out.print( "pbx_note".equals(menu_name) );
            out.write(" );\r\n\t\t\t\t");
} 
            out.write("\r\n\t\t\t\t");
 if( pbxbean.enabledIVR() ){ 
            out.write("\t\t\t\r\n\t\t\t\t\t");
 if( pbxbean.isSA(bb) || "0".equals( pbxProp.getProperty("menu.ivr", "1" ) ) ) { 
            out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
            out.print( "pbx_ivr".equals(menu_name) );
            out.write(" );\r\n\t\t\t\t\t");
} 
            out.write("\t\t\t\r\n\t\t\t\t");
} 
            out.write("\t\t\t\r\n\t\t\t\t");
 if( pbxbean.isSA(bb) ){ 
            out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
            out.print( "pbx_options".equals(menu_name) );
            out.write(" );\r\n\t\t\t\t");
} 
} else if( "sa_mt".equals( _jsp_pbx_menu ) ){ 
            // The PBX category is pushed before its items are added. The browser object holds a
            // reference to itemsPbxmenu, so items added after the push still appear.
            out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",bb) ));
            out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
            out.print( "pbx_tenants".equals(menu_name) );
            out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
            out.print( "pbx_prompt".equals(menu_name) && t_tenant.length() == 0 );
            out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
            out.print( "pbx_ars".equals(menu_name) );
            out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
            out.print( "pbx_note".equals(menu_name) && t_tenant.length() == 0 );
            out.write(");\r\n\t\t\t");
 if( pbxbean.enabledIVR() ){ 
            out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
            out.print( "pbx_ivr".equals(menu_name) );
            out.write(");\r\n\t\t\t");
} 
            out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
            out.print(HtmlUtil.escapeDq( pbxbean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",bb) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
            out.print( "pbx_options".equals(menu_name) );
            out.write(");\r\n\t");
} 
            out.write("\r\n\r\n");
            out.write("\r\n\t");
 } 
            out.write("\r\n\t\r\n\t");
            out.write("\r\n\t\r\n\t");
            out.write("\r\n\r\n\t");
 // The SIP server and system menus are built for system administrators, and for admins when tenant
 // mode is off. The attributes mark a PBX login as "sa", and the advanced flag comes from
 // UserManager.ADVANCED_SIPSV as text.
 if( bean0.isSA() || ( bean0.bAdmin && !UserManager.TNT) ){ 
            out.write("\r\n\t\t   ");
 request.setAttribute("_jsp_sip_menu", topmenu); 
 request.setAttribute("_jsp_sip_login", "sa"); 
					request.setAttribute("_jsp_sip_pbx", "true");
					request.setAttribute("_jsp_sip_advanced", String.valueOf( UserManager.ADVANCED_SIPSV )); 
            out.write(" \r\n\t\t   ");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");

// _jsp_sip_domain is never stored by this page, so it reads as null.
String _jsp_sip_menu = (String)request.getAttribute("_jsp_sip_menu");
String _jsp_sip_login = (String)request.getAttribute("_jsp_sip_login");
String _jsp_sip_advanced = (String)request.getAttribute("_jsp_sip_advanced");
String _jsp_sip_pbx = (String)request.getAttribute("_jsp_sip_pbx");
String _jsp_sip_domain = (String)request.getAttribute("_jsp_sip_domain");
Bean bb = Bean.getBean(request,response);
// pb is the PBX bean stored by one of the two menu blocks above. It can be null when neither block
// ran, for example a system administrator without tenant mode who is not flagged as an admin. In
// that case all three section flags stay 0.
PbxBean pb = (PbxBean)request.getAttribute("_jsp_pbx_bean");
int t1 = 0,t2 = 0,t3 = 0;
if( pb != null && !pb.isSA(bb)){
	// A PBX user who is not a system administrator gets all three flags set to 1. That hides the
	// SIP server, system and maintenance sections below.
	t1 = t2 =t3 = 1;	
}

// The login attribute is "sa" here, so the domain-only menu in the final else branch is not used
// by this page.
if( "domain".equals(_jsp_sip_login) == false ){
if( t1 == 0 ){

            out.write("\r\n\t\t\tvar itemsSipserver = [];\r\n\t\t\tvar mSipServer = {\r\n\t\t\t\tcategory_id : \"sipservermenu\",\r\n\t\t\t\ttitle : \"SIP SERVER\",\r\n\t\t\t\ttoggleable : false,\r\n\t\t\t\titems : itemsSipserver\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n\t\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
            out.print( "sip_registered".equals(_jsp_sip_menu) );
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
            out.print( "sip_sessions".equals(_jsp_sip_menu) );
            out.write(");\r\n\t\r\n\t\t\t");
 // User Authentication appears only when SipAdminBase.isUseAuthDb is true.
 if( SipAdminBase.isUseAuthDb() ){ 
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
            out.print( "sip_users".equals(_jsp_sip_menu) );
            out.write(");\r\n\t\t\t");
} 
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
            out.print( "sip_dialplan".equals(_jsp_sip_menu) );
            out.write(");\r\n\t\t\t\t\t   \r\n\t\t\t");
 // Aliases are shown when the login is not a PBX login or the advanced attribute is exactly the
 // text "true". With _jsp_sip_pbx set to "true", only the advanced flag matters here.
 if( !"true".equals(_jsp_sip_pbx) || "true".equals(_jsp_sip_advanced) ){ 
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
            out.print( "sip_alias".equals(_jsp_sip_menu) );
            out.write(");\r\n\t\t\t");
} 
            out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
            out.print( "sip_log".equals(_jsp_sip_menu) );
            out.write(");\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
            out.print( "sip_pn".equals(_jsp_sip_menu) );
            out.write(" );\r\n\t\t\t");
 // Domains are left out for PBX logins. _jsp_sip_pbx is "true" on this page, so this item is
 // skipped.
 if( !"true".equals(_jsp_sip_pbx) ){ 
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
            out.print( "sip_domain".equals(_jsp_sip_menu) );
            out.write(" );\r\n\t\t\t");
} 
            out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
            out.print( "sip_conf".equals(_jsp_sip_menu) );
            out.write(");\r\n\t");
}
            out.write("\r\n\t\t\r\n\t");
 // For PBX logins the System and Maintenance categories link to PBX beans (status, redundancy,
 // start and shutdown, backup), and each category can be hidden by its flag. The else branch
 // builds the same layout from SIP-only beans with no flags.
 if( "true".equals(_jsp_sip_pbx) ){ 
     if( t2 == 0 ){ 
            out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
            out.print( "status".equals(_jsp_sip_menu));
            out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
            out.print( "blocklist".equals(_jsp_sip_menu));
            out.write(");\r\n\t\t\t\t");
 // Provisioning appears only when Provisioning.isEnable is true. It uses the same menu key in both
 // system variants and in the domain menu.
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
     if( t3 == 0 ){ 
            out.write("\t\t\t\t\t\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
            out.print( "start_shutdown".equals(_jsp_sip_menu));
            out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
            out.print( "software".equals(_jsp_sip_menu));
            // The Settings entry is written inside a JavaScript line comment, so the browser never
            // adds it. The selected flag printed after it also stays inside that comment.
            out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
            out.print( "m_settings".equals(_jsp_sip_menu));
            out.write(" ); \r\n\t\t\t");
 } 
 }else{ 
            out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerStatus\",  \"Status\", itemsSystemmenu, \"sipadmin.web.ServerStatus@system\",  ");
            out.print( "status".equals(_jsp_sip_menu));
            out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
            out.print( "sip_blocklist".equals(_jsp_sip_menu));
            out.write(");\r\n\t\t\t\t");
 if( Provisioning.isEnable() ){ 
            out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
            out.print( "provisioning".equals(_jsp_sip_menu) );
            out.write("); \r\n\t\t\t    ");
} 
            out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
            out.print( "openflow".equals(_jsp_sip_menu) );
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SipAutoSync\",  \"Redundancy\", itemsSystemmenu, \"sipadmin.web.SipAutoSync@system\",  ");
            out.print( "redundancy".equals(_jsp_sip_menu));
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
            out.print( "tools".equals(_jsp_sip_menu));
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
            out.print( "diagnostics".equals(_jsp_sip_menu));
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
            out.print( "sysadmin".equals(_jsp_sip_menu));
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
            out.print( "email".equals(_jsp_sip_menu));
            out.write(");\r\n\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\t//open : false,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerInvoker\",  \"Start/Shutdown\", itemsMaintemenu, \"sipadmin.web.ServerInvoker@maintenance\",  ");
            out.print( "start_shutdown".equals(_jsp_sip_menu));
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Manage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"sipadmin.web.Manage&page=backup@maintenance\",  ");
            out.print( "software".equals(_jsp_sip_menu));
            out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"sipadmin.web.SipSettings\",  \"Settings\", itemsMaintemenu, \"sipadmin.web.SipSettings@maintenance\",  ");
            out.print( "m_settings".equals(_jsp_sip_menu));
            out.write(" );\r\n\t\t");
}
 }else { 
 String _prdomain_param = "";
		  	SipAdminBase sb= (SipAdminBase)bb;
		  	if( sb != null ){
		  		String _prdomain = sb.getProcessDomain();
		  		_prdomain_param = ( (_prdomain == null) ? "" : ("&_prdomain=" + NetUtil.encodeURLParam(_prdomain,"UTF-8")) );  		
		  	}
            out.write("\r\n\t\tvar itemsDomain = [];\r\n\t\tvar mDomain = {\r\n\t\t\tcategory_id : \"domainmenu\",\r\n\t\t\ttitle : \"Domain\",\r\n\t\t\t//\"toggleable\" : true,\r\n\t\t\t\"items\" : itemsDomain\r\n\t\t}\r\n\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
            out.print(_prdomain_param);
            out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
            out.print( "sip_users".equals(_jsp_sip_menu));
            out.write(");\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
            out.print(_prdomain_param);
            out.write("\",  \"Domains\", itemsDomain, \"sipadmin.web.DomainEdit@domainmenu\",  ");
            out.print( "sip_domain".equals(_jsp_sip_menu));
            out.write(");\r\n\t\t");
 if( Provisioning.isEnable() ){ 
            out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsDomain, \"sipadmin.web.ProvisioningDevices@domainmenu\", ");
            out.print( "provisioning".equals(_jsp_sip_menu) );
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
            out.write("\r\n        ");
            out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
            // deleteVal asks for confirmation and then submits form f with operation delete_val
            // and the route name in the rname field. The confirmation text is placed inside single
            // quotes.
            out.write("<!--\r\n\r\n        function deleteVal( rname ){\r\n\t        if( confirm( '");
            out.print(bean.getMessage("jsp.pbxadmin.web.PbxRouteVEdit.CONFIRM_DEL_VAL"));
            out.write("' ) == false ){\r\n\t\t        return;\r\n\t        }\r\n\t        document.f.operation.value='delete_val';\r\n\t        document.f.rname.value=rname;\r\n\t        submitForm( document.f );\r\n        }\r\n\r\n        //-->\r\n        ");
            out.write("</script>\r\n\r\n\r\n        ");
            out.write("<!--dnd -->\r\n\r\n        ");
            out.write("<link rel=\"stylesheet\" href=\"common/css/dnd.css\">\r\n\r\n        ");
            // Registers a before-display callback. It loads the drag-and-drop modules, keeps the
            // request and dom-construct modules in globals, sets up the route list, calls initPage
            // and then resolves its deferred. Because the deferred resolves right after
            // initDndRoute is called, the body may appear while the first route request is still
            // pending; the Loading... span covers that gap.
            out.write("<script type=\"text/javascript\">\r\n\r\n\t\t\r\n\t\taddOnBeforeDisplay(\r\n\t\t\tfunction( DojoDeferred ){\r\n\t\t\t\tvar defe = new DojoDeferred();\r\n\t\t\t\trequire([\"dojo/dom\", \"dojo/domReady!\", \"dojo/dnd/Source\",\"dojo/parser\",\"dojo/on\",\"dojo/request\",\"dojo/dom-construct\"], \r\n\t\t\t\tfunction(dom, domReady, dndSource, parser, on , DojoRequest, DojoDomConstruct ){\r\n\t\t\t\t\tDOJO_REQUEST = DojoRequest;\r\n\t\t\t\t\tDOJO_DOM_CONSTRUCT = DojoDomConstruct;\r\n\t\t\t\t\t//parser.parse();\r\n\t\t\t\t\tinitDndRoute( dndSource , on , DojoRequest );\r\n\t\t\t\t\tinitPage();\t\r\n\t\t\t\t\tdefe.resolve();\r\n\t\t\t\t});\r\n\t\t\t\treturn defe;\r\n\t\t\t}\r\n\t\t);\r\n\r\n\r\n        _DndRouteSource = null;\r\n        //private\r\n        function dndRouteCreator( item, hint ) {\r\n            if (hint == 'avatar') {\r\n                //avatar\r\n                var span = dojo.create('span');\r\n                span.innerHTML = item.text;\r\n                return {node: span, data: item, type:[\"text\"]};\r\n            }\r\n            else{\r\n                //row html\r\n                var myTr = dojo.create( 'tr', { innerHTML : item.innerHTML });\r\n");
            // dndRouteCreator turns one server item into a table row built from item.innerHTML, or
            // into a drag avatar span built from item.text. The items returned in the JSON data
            // array must carry these fields and rname.
            out.write("                return {node: myTr, data: item};\r\n            }\r\n        }\r\n\r\n\r\n        _DndRoteItems = new Array();\r\n\r\n\t\t\r\n\t\t//private\r\n\t\tfunction getIndexOfArray( ar, item ){\r\n\t\t\tfor( var i = 0; i ");
            // The source starts with isSource false, so nothing can be dragged until the first
            // load succeeds. copyState always returning false makes every drop a move, never a
            // copy. singular limits dragging to one row at a time.
            out.write("< ar.length; i++ ){\r\n\t\t\t\tif( ar[ i ] === item ){\r\n\t\t\t\t\treturn i;\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\treturn -1;\r\n\t\t\r\n\t\t}\r\n\r\n\t\t//private\r\n\t\tfunction onDndRouteMessage( msg ){\r\n\r\n\t\t\t//_DndRouteSource.selectAll().deleteSelectedNodes();\r\n\t\t\t\r\n\t\t\trequire([\"dojo/dom-construct\"], \r\n\t\t\t\tfunction(domConst){\r\n\t\t\t\t\tdomConst.destroy('loading@dndRoute');\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t\r\n\t\t\tsetMessage( msg , true );\r\n\t\t}\r\n\r\n\t\t\r\n\t\t//private\r\n\t\tfunction onDndRouteError( err ){\r\n\t\t\tonDndRouteMessage('Connection error.');\r\n\t\t}\r\n\t\t\t\t\r\n        //private\r\n        function initDndRoute( dndSource , on, dojoRequest ){\r\n\r\n\t\t\tvar eDndRouteRoot = document.getElementById('dndRoute');\r\n\t\t\r\n            _DndRouteSource = new dndSource(eDndRouteRoot,{creator:dndRouteCreator,generateText:false,withHandles:true,singular: true,isSource:false});\r\n            //disable copy\r\n            _DndRouteSource.copyState = function( keyPressed, self ){\r\n                return false;\r\n            };\r\n\r\n\t\t\t\tdragIndex = -1;\r\n\t\t\t\tdropIndex = -1;\r\n\t\t\t\r\n            //drop event\r\n\t\t\t\ton( _DndRouteSource, \"DndStart\",\r\n");
            // DndStart records the dragged row's position, and DndDrop records where it landed.
            // Dragging is switched off while the server processes the move. The request sends
            // operation "~", the route name, the moved row's rname and the new index. A successful
            // reply replaces every row with the server's list and switches dragging back on. A
            // reply containing a message shows that message instead and leaves dragging off.
            out.write("\t\t\t\t\tfunction( source, nodes, copy ){\r\n\t\t\t\t\t\tvar allNodes = source.getAllNodes();\r\n\t\t\t\t\t\tvar dragNode = nodes[0];\r\n\t\t\t\t\t\tdragIndex = getIndexOfArray( allNodes, dragNode );\r\n\t\t\t\t\t}\r\n\t\t\t\t);\r\n\t\t\t\r\n\t\t\t\ton( _DndRouteSource, \"DndDrop\", \r\n\t\t\t\t\tfunction( source, nodes, copy ){\r\n\t\t\t\t\t\t_DndRouteSource.isSource = false;\t//disable drag&drop\r\n\t\t\t\t\t\r\n\t\t\t\t\t\tvar allNodes = source.getAllNodes();\r\n\r\n\t\t\t\t\t\tvar dragNode = nodes[0];\r\n\t\t\t\t\t\tdropIndex = getIndexOfArray( allNodes, dragNode );\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\tvar item = source.getItem( dragNode.id );\r\n\t\t\t\t\t\tvar rname = item.data.rname;\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t//send drop index to server\r\n\t\t\t\t\t\tvar query = {\r\n\t\t\t\t\t\t\t\t\t\tbean:\"pbxadmin.web.PbxRouteVList\",\r\n\t\t\t\t\t\t\t\t\t\toperation:\"~\",\r\n\t\t\t\t\t\t\t\t\t\troutename:\"");
            out.print(escapeObjectString( bean.routename ));
            // The route name is placed inside double quotes in the request map, so it goes through
            // escapeObjectString. A quote in the name cannot end the JavaScript string.
            out.write("\",\r\n\t\t\t\t\t\t\t\t\t\trname:rname,\r\n\t\t\t\t\t\t\t\t\t\tindex:dropIndex\r\n\t\t\t\t\t\t};\r\n\t\t\t\t\t\t_CONTENT_PAGE.setCommonParamsToMap( query );\r\n\t\t\t\t\t\r\n\t\t\t\t\t  DOJO_REQUEST(\"gate\",\r\n\t\t\t\t\t\t\t{\r\n\t\t\t\t\t\t\t\tquery:query\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t  ).then(function(data){\r\n\t\t\t\t\t\tvar oJson = JSON.parse( data );\r\n\t\t\t\t\t\tvar msg = oJson['message'];\r\n\t\t\t\t\t\tif( msg !== undefined && msg !== null ){\r\n\t\t\t\t\t\t\tonDndRouteMessage( msg );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\telse{\r\n\t\t\t\t\t\t  \r\n\t\t\t\t\t\t\t_DndRouteSource.selectAll().deleteSelectedNodes();\r\n\r\n\t\t\t\t\t\t\tvar arData = oJson['data'];\r\n\t\t\t\t\t\t\t_DndRouteSource.insertNodes(false, arData );\r\n\t\t\t\t\t\t\t_DndRouteSource.isSource = true;\r\n\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t  }, function(err){\r\n\t\t\t\t\t\tonDndRouteError( err );\r\n\t\t\t\t\t  }, function(evt){\r\n\t\t\t\t\t  });\r\n\r\n\t\t\t\t\t}\r\n\t\t\t\t);\r\n\t\t\t\r\n\t\t\r\n\t\t\t\t\tvar query = {\r\n\t\t\t\t\t\t\tbean:\"pbxadmin.web.PbxRouteVList\",\r\n\t\t\t\t\t\t\toperation:\"~\",\r\n\t\t\t\t\t\t\troutename:\"");
            out.print(escapeObjectString( bean.routename ));
            // The initial load sends the same query without rname and index. On success it removes
            // the Loading... span, inserts the rows and enables dragging. On a message or an
            // error, onDndRouteMessage removes the span and shows the text. The mousedown and
            // selectstart handlers are wrapped so that clicks on marked elements do not start a
            // drag.
            out.write("\"\r\n\t\t\t\t\t\t};\r\n\t\t\t\t\t_CONTENT_PAGE.setCommonParamsToMap( query );\r\n\t\t\t\r\n\t\t\t  DOJO_REQUEST(\"gate\",\r\n\t\t\t  {\r\n\t\t\t\t\tquery:query\t  \r\n\t\t\t\t}\r\n\t\t\t  ).then(function(data){\r\n\t\t\t\t\tvar oJson = JSON.parse( data );\r\n\t\t\t\t\tvar msg = oJson['message'];\r\n\t\t\t\t\tif( msg !== undefined && msg !== null ){\r\n\t\t\t\t\t\tonDndRouteMessage( msg );\r\n\t\t\t\t\t}\r\n\t\t\t\t\telse{\r\n\t\t\t\t\t\tDOJO_DOM_CONSTRUCT.destroy('loading@dndRoute');\r\n\t\t\t\t\t  \r\n\t\t\t\t\t\tvar arData = oJson['data'];\r\n\t\t\t\t\t\t_DndRouteSource.insertNodes(false, arData );\r\n\t\t\t\t\t\t_DndRouteSource.isSource = true;\r\n\t\t\t\t\t}\r\n\t\t\t  }, function(err){\r\n\t\t\t\t\tonDndRouteError( err );\r\n\t\t\t  }, function(evt){\r\n\t\t\t  });\r\n\t\t\r\n\t\t\t\t\t\r\n\t\t\tvar baseOnMouseDownFunc = this._DndRouteSource.onMouseDown;\r\n\t\t\t this._DndRouteSource.onMouseDown = function(e){\r\n\t\t\t\tif( isDndDisabled(e, eDndRouteRoot) === false ){\r\n\t\t\t\t\tbaseOnMouseDownFunc.call( _DndRouteSource, e );\r\n\t\t\t\t}\r\n\t\t\t };\r\n\t\t\tvar baseOnSelectStartFunc = this._DndRouteSource.onSelectStart;\r\n\t\t\t this._DndRouteSource.onSelectStart = function(e){\r\n\t\t\t\tif( isDndDisabled(e, eDndRouteRoot) === false ){\r\n");
            out.write("\t\t\t\t\tbaseOnSelectStartFunc.call( _DndRouteSource, e );\r\n\t\t\t\t}\r\n\t\t\t};\r\n\r\n\r\n\r\n\t\t\t}\r\n        ");
            // isDndDisabled walks from the event target up through its ancestors. Reaching the
            // list root returns false. Any element carrying a dndDisabled attribute returns true,
            // whatever its value. Running past the top of the document also returns false.
            // Controls inside a row can opt out of dragging with that attribute alone.
            out.write("\r\n\t\tfunction isDndDisabled(evnt , dndRootElement ){\r\n\t\t\tvar e = evnt.target;\r\n\t\t\r\n\t\t\twhile( e !== undefined && e !== null){\r\n\t\t\r\n\t\t\t\tif( e.nodeType == 1 ){\r\n\t\t\t\t\tif( e === dndRootElement ){\r\n\t\t\t\t\t\treturn false;\r\n\t\t\t\t\t}\r\n\t\t\t\t\r\n\t\t\t\t\tvar disa = e.getAttribute('dndDisabled');\r\n\t\t\t\t\tif( disa !== undefined && disa !== null ){\r\n\t\t\t\t\t\treturn true;\r\n\t\t\t\t\t}\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t\r\n\t\t\t\te = e.parentNode;\r\n\t\t\t}\r\n\t\t\t\r\n\t\t\treturn false;\r\n\t\t};\r\n\t\t\r\n\t\t\r\n\t\t\r\n\t\t//static\r\n\t\tfunction getFirstNodeByNodeType( nodes, type ){\r\n\t\t\tfor( var i = 0; i ");
            // setMessage unhides messageParent and writes the given HTML into its first element
            // child, the message div. When bScroll is true, it scrolls the window to the message
            // over 800 ms.
            out.write("< nodes.length; i++ ){\r\n\t\t\t\tvar node = nodes[i];\r\n\t\t\t\tif( node.nodeType === type ){\r\n\t\t\t\t\treturn node;\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\treturn null;\r\n\t\t\t\t\r\n\t\t}\r\n\t\t\r\n\t\tfunction setMessage( msgHtml, bScroll ){\r\n\t\t\trequire([\"dojo/dom\",\"dojo/dom-style\",\"dojox/fx/scroll\"],\r\n\t\t\t\tfunction(dom, style, Scroll){\r\n\t\t\t\t\t// fetch a node by id=\"someNode\"\r\n\t\t\t\t\tvar mp = dom.byId(\"messageParent\");\r\n\t\t\t\t\t//mp.setAttribute('class','display;block');\r\n\t\t\t\t\tstyle.set( mp, \"display\",\"\");\r\n\t\t\t\t\t\r\n\t\t\t\t\tvar m = getFirstNodeByNodeType( mp.childNodes, Node.ELEMENT_NODE );\r\n\t\t\t\t\t\t\t\t\t\r\n\t\t\t\t\tm.innerHTML = msgHtml;\r\n\t\t\t\t\t\r\n\t\t\t\t\tif( bScroll === true ){\r\n\t\t\t\t\t\tvar scr = new Scroll({duration:800,win:window,node:mp});\r\n\t\t\t\t\t\tscr.play();\r\n\t\t\t\t\t}\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t\t\t\r\n\t\t}\r\n\t\t\r\n\t\t\r\n        ");
            out.write("</script>\r\n        ");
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
 // The request bean is read as a PbxAdminBase once more. The first menu key picks the tab set
 // below, and the second is passed to the parent frame as the active tab.
 PbxAdminBase bean2 = (PbxAdminBase)Bean.getBean(request, response);
	String menu = bean2.getMenu(1);
	String gmenu = bean2.getMenu(2);

            out.write("\r\n");
            out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
            // tabMenuData starts as an empty array, so menus with no matching branch below hand
            // the frame an empty tab list.
            out.write("<!--\r\nDojoDeferred = null;\r\nDOJO_COOKIE = null;\r\nrequire( [\"dojo/Deferred\",\"dojo/cookie\"],\r\n\tfunction( Deferred, DojoCookie ){\r\n\t\tDojoDeferred = Deferred;\r\n\t\tDOJO_COOKIE = DojoCookie;\r\n\t}\r\n);\r\n\r\nvar tabMenuData = [];\r\n//-->\r\n");
            out.write("</script>\r\n\t\t");

// Each branch replaces tabMenuData with one tab group. Every tab holds a visible name, an id and
// the bean query it opens.
if( "pbx_options".equals(menu) ){

            out.write("\r\n\t\t\t");
            out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [\r\n\t\t\t\t\t\t[\r\n\t\t\t\t\t\t\t{name:\"");
            out.print(bean2.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_SETTINGS"));
            out.write("\",id:\"general\",bean:\"pbxadmin.web.PbxOption\"},\r\n\t\t\t\t\t\t\t{name:\"");
            out.print(bean2.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_USER_ACCESS"));
            out.write("\",id:\"useraccess\",bean:\"pbxadmin.web.PbxOption&page=1\"},\r\n\t\t\t\t\t\t\t{name:\"");
            out.print(bean2.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE"));
            out.write("\",id:\"phonetype\",bean:\"pbxadmin.web.PbxPhoneTypeList\"}\r\n\t\t\t\t\t\t\t");
 if( com.galvetix.pbx.Setting.ADVANCED ){ 
            out.write("\r\n\t\t\t\t\t\t\t\t,{name:\"");
            out.print(bean2.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_EXCONFIG"));
            out.write("\",id:\"exconfig\",bean:\"pbxadmin.web.PbxExConfig\"}\r\n\t\t\t\t\t\t\t");
} 
            out.write("\r\n\r\n\r\n\t\t\t\t\t\t]\r\n\t\t\t\t];\r\n\t\t\t");
            out.write("</script>\r\n\r\n\r\n\t\t");
 }

else if( "pbx_extension".equals(menu) ){

            out.write("\r\n\t\t\t");
            out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
            out.print(bean2.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_USER"));
            out.write("\",id:\"pbx_extension_user\",bean:\"pbxadmin.web.PbxUserList&etype=user\"},\r\n\t\t\t\t\t{name:\"");
            out.print(bean2.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_RINGGROUP"));
            out.write("\",id:\"pbx_extension_ringgroup\",bean:\"pbxadmin.web.PbxUserList&etype=ringgroup\"},\r\n\t\t\t\t\t{name:\"");
            out.print(bean2.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONDITIONAL"));
            out.write("\",id:\"pbx_extension_conditional\",bean:\"pbxadmin.web.PbxUserList&etype=conditional\"},\r\n\t\t\t\t\t{name:\"");
            out.print(bean2.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_IVR"));
            out.write("\",id:\"pbx_extension_ivr\",bean:\"pbxadmin.web.PbxUserList&etype=ivr\"},\r\n\t\t\t\t\t{name:\"");
            out.print(bean2.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONFERENCE"));
            out.write("\",id:\"pbx_extension_conference\",bean:\"pbxadmin.web.PbxUserList&etype=conference\"},\r\n\t\t\t\t\t{name:\"");
            out.print(bean2.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CALLBACK"));
            out.write("\",id:\"pbx_extension_callback\",bean:\"pbxadmin.web.PbxUserList&etype=callback\"}\r\n\t\t\t\t]];\r\n\t\t\t");
            out.write("</script>\r\n\t\t");
 }

else if( "redundancy".equals(menu) ){

            out.write("\r\n\t\t\t");
            out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"Auto Sync\",id:\"autosync\",bean:\"pbxadmin.web.PbxAutoSync\"},\r\n\t\t\t\t{name:\"Mirroring\",id:\"sip_mirroring\",bean:\"sipadmin.web.Redundancy\"},\r\n\t\t\t\t{name:\"Heartbeat\",id:\"sip_heartbeat\",bean:\"sipadmin.web.Heartbeat\"}\r\n\t\t\t]];\r\n\t\t");
            out.write("</script>\r\n\t\t");
 }
else if( "software".equals(menu) ){

            out.write("\r\n\t\t\t");
            out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"Back Up\",id:\"pbx_backup\",bean:\"pbxadmin.web.PbxManage&page=backup\"},\r\n\t\t\t\t\t{name:\"Restore\",id:\"pbx_restore\",bean:\"pbxadmin.web.PbxManage&page=restore\"}\r\n\t\t\t\t\t");
 // The tenant report tab needs multi-tenant mode. Software Update is left out on multi-PBX setups,
 // and Activate License on small Saxa models.
 if( bean2.isMT() ){ 
            out.write("\r\n\t\t\t\t\t\t,{name:\"Report\",id:\"pbx_report\",bean:\"pbxadmin.web.PbxTenantReport\"}\r\n\t\t\t\t\t");
} 
            out.write("\r\n\t\t\t\t\t");
 if( !bean2.isPbxMultiPbx() ){ 
            out.write("\r\n\t\t\t\t\t\t,{name:\"Software Update\",id:\"pbx_update\",bean:\"pbxadmin.web.PbxUpdate\"}\r\n\t\t\t\t\t");
} 
            out.write("\r\n\t\t\t\t\t");
 if( !bean2.isSaxaSmall() ){ 
            out.write("\r\n\t\t\t\t\t\t,{name:\"Activate License\",id:\"pbx_reactivate\",bean:\"pbxadmin.web.PbxReactivate\"}\r\n\t\t\t\t\t");
} 
            out.write("\r\n\t\t\t\t\t");
 // Remote Support appears only when the remote.support property is at least three characters long.
 // A missing property counts as an empty string and hides the tab.
 if( bean2.getPbxProp().getProperty("remote.support","").length() >= 3 ) { 
            out.write("\r\n\t\t\t\t\t\t,{name:\"Remote Support\",id:\"pbx_support\",bean:\"pbxadmin.web.PbxSupport\"}\r\n\t\t\t\t\t");
} 
            out.write("\r\n\t\t\t\t]];\r\n\t\t\t");
            out.write("</script>\r\n\t\t");
 }
else if( UserManager.JSCRIPT && "pbx_admin_log".equals(menu) ){ 
            out.write("\r\n\t\t\t");
            out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
            out.print(bean2.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE"));
            out.write("\",id:\"pbx_admin_log\",bean:\"pbxadmin.web.PbxAdminLog\"},\r\n\t\t\t\t\t{name:\"");
            out.print(bean2.getMessage("jsp.pbxadmin.web.PbxIvrLog.TITLE"));
            out.write("\",id:\"pbx_ivr_log\",bean:\"pbxadmin.web.PbxIvrLog\"}\r\n\t\t\t\t]];\r\n\t\t\t");
            out.write("</script>\r\n\t\t");
 }
else if( "status".equals(menu) ){

            out.write("\r\n\t\t\t");
            out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"PBX\",id:\"pbx_status\",bean:\"pbxadmin.web.PbxServerStatus\"},\r\n\t\t\t\t{name:\"Media Server\",id:\"ms_status\",bean:\"pbxadmin.web.PbxServerStatus&page=ms\"},\r\n\t\t\t\t{name:\"SIP Server\",id:\"serverstatus\",bean:\"sipadmin.web.ServerStatus\"},\r\n            \t{name:\"System\",id:\"system_status\",bean:\"sipadmin.web.SystemStatus\"}\r\n\t\t\t]];\r\n\t\t");
            out.write("</script>\r\n\t\t ");
 }

            out.write("\r\n\t");
            // The page must run inside a frame whose parent defines _FRAME_PAGE, because the tab
            // menu is set on the parent's admin frame as soon as this script runs. The second menu
            // key is printed into the quotes without escaping.
            out.write("<script type=\"text/javascript\">\r\n\t\twindow.parent._FRAME_PAGE.getAdminFrame().setTabMenu( tabMenuData, \"");
            out.print(gmenu);
            // initPage is empty on this page, but the drag-and-drop callback calls it, so it has
            // to stay defined.
            out.write("\" );\r\n\t\tfunction initPage(){\r\n\t\t}\r\n\t");
            out.write("</script>");
            out.write("\r\n");

            // The breadcrumb link switches form f's bean field to the route list and submits the
            // form, returning to the list page.
            out.write("<div class=\"pagenavi\" >");
            out.write("<a href=\"javascript:document.f.bean.value='pbxadmin.web.PbxRouteList';submitForm( document.f );\" >");
            out.print(bean.getMessage("jsp.pbxadmin.web.PbxRouteList.TITLE"));
            out.write("</a>\r\n&nbsp;&nbsp;&gt;&gt;");
            out.write("</div>\r\n");
            out.write("<h1 class=\"title section_indent_l\" >");
            out.print(bean.getMessage("jsp.pbxadmin.web.PbxRouteVList.TITLE"));
            out.write("</h1>\r\n");
            out.write("<div class=\"section_separator_l\">");
            out.write("</div>\r\n");
            out.write("<div class=\"section_indent_l content_space\" >\r\n");
             // bean.message must not be null, because length is called on it. An empty message
             // hides messageParent, and setMessage in the script makes it visible again when the
             // route list reports something.
             boolean hasMessage = (bean.message.length() != 0); 
            out.write("\r\n");
            out.write("<div id=\"messageParent\"");
            out.print( hasMessage ? "": " style=\"display:none\"" );
            out.write(">\r\n    ");
            out.write("<div class=\"message\">");
            out.print(HtmlUtil.escape(bean.message));
            out.write("</div>\r\n");
            out.write("</div>\r\n\r\n");
            // Form f posts to gate. operation and rname start empty and are filled by the row
            // click, the new-route button and deleteVal before submitForm sends the form.
            out.write("<form name=f action=\"gate\" method=POST>\r\n");
            out.write("<input type=hidden name=bean value=pbxadmin.web.PbxRouteVList >\r\n");
            out.write("<input type=hidden name=routename value='");
            out.print(HtmlUtil.escape(bean.routename));
            out.write("' >\r\n");
            out.write("<input type=hidden name=operation value='' >\r\n");
            out.write("<input type=hidden name=rname value=\"\" >\r\n\r\n");
            out.write("<table>\r\n    ");
            out.write("<tr>");
            out.write("<td  style=\"text-align:right\" >");
            out.write("<a class=\"sub_page\" href=\"javascript:go('bean=pbxadmin.web.PbxRouteEdit&template=");
            // The route name is URL-encoded and then escaped for both quote characters, because it
            // sits in a single-quoted JavaScript string inside a double-quoted href attribute.
            out.print(HtmlUtil.escapeDqSq( NetUtil.encodeURLParam(bean.routename, "UTF8")) );
            out.write("&name=");
            out.print(HtmlUtil.escapeDqSq( NetUtil.encodeURLParam(bean.routename, "UTF8")) );
            out.write("');\" >");
            out.print(bean.getMessage("jsp.pbxadmin.web.PbxRouteVariable.EDIT_TEMPLATE"));
            out.write("</a>&nbsp;");
            out.write("</td>");
            out.write("</tr>\r\n    ");
            out.write("<tr>");
            out.write("<td>");
            out.write("<div class=\"space_a\" >");
            out.write("</div>\r\n    ");
            out.write("<table class=\"t_list\" >\r\n        ");
            out.write("<thead>\r\n        ");
            out.write("<tr>");
            out.write("<th width=\"90px\" >");
            out.print(bean.getMessage("jsp.pbxadmin.web.PbxRouteVList.ROUTETEMPLATENAME")); 
            out.write(" ");
            out.write("</th>");
            out.write("<td>");
            out.print(HtmlUtil.escape(bean.routename));
            out.write("</td>");
            out.write("</tr>\r\n        ");
            out.write("</thead>\r\n        ");
            out.write("<tbody>\r\n        ");
            out.write("<tr>");
            out.write("<th>");
            out.print(bean.getMessage("jsp.pbxadmin.web.PbxRouteVList.DESC"));
            out.write(" ");
            out.write("</th>");
            out.write("<td>");
            out.print(HtmlUtil.escape(desc));
            out.write("</td>");
            out.write("</tr>\r\n        ");
            out.write("</tbody>\r\n    ");
            out.write("</table>\r\n    ");
            out.write("</td>");
            out.write("</tr>\r\n");
            out.write("</table>\r\n");
            out.write("<div class=\"space_a\">");
            out.write("</div>\r\n");
            out.write("<div class=\"space_a\">");
            out.write("</div>\r\n");
            out.write("<div class=\"space_a\">");
            out.write("</div>\r\n");
            out.write("<table>\r\n    ");
            out.write("<tr>");
            out.write("<td>");
            out.write("<h4 style=\"margin:0px;\" >");
            out.print(bean.getMessage("jsp.pbxadmin.web.PbxRouteVList.TEMPLATE_VARIABLE"));
            out.write("</h4>");
            out.write("</td>");
            out.write("<td>&nbsp;&nbsp;&nbsp;&nbsp;");
            out.write("<a class=\"sub_page\" href=\"javascript:go('bean=pbxadmin.web.PbxRouteCFEdit&routename=");
            out.print(HtmlUtil.escapeDqSq( NetUtil.encodeURLParam(bean.routename, "UTF8")) );
            out.write("&type=rval');\" >");
            out.print(bean.getMessage("jsp.pbxadmin.web.PbxRoute.FIELD_CUSTOM"));
            out.write("</a>&nbsp;&nbsp;");
            out.write("</td>");
            out.write("</tr>\r\n");
            out.write("</table>\r\n");
            out.write("<table class=\"t_list\" >\r\n    ");
            out.write("<tbody>\r\n    ");
            out.write("<tr>\r\n        ");

			// Header cells for the template variables come from alR. The value row right below
			// uses the same list, so its cells line up with these columns.
			makeValListHeader( bean, out, alR );
		
            out.write("\r\n    ");
            out.write("</tr>\r\n    ");
            // Clicking anywhere in the template value row sets operation to edit_rval and submits
            // form f.
            out.write("<tr class=\"mover\" onclick=\"document.f.operation.value='edit_rval';submitForm( document.f );\" style=\"cursor:pointer\">\r\n        ");
            
			// With no data rows an empty array is passed, so the row is built from the field list
			// with no values instead of failing on data[0].
			makeValList( bean, out, alR, data.length == 0 ? new String[]{} : data[0], PbxRoute.RVAL_CHAR, true );
		
            out.write("\r\n    ");
            out.write("</tr>\r\n    ");
            out.write("</tbody>\r\n");
            out.write("</table>\r\n");
            out.write("<div class=\"space_a\">");
            out.write("</div>\r\n");
            out.write("<div class=\"space_a\">");
            out.write("</div>\r\n");
            out.write("<table>\r\n");
            out.write("<tr>\r\n    ");
            out.write("<td>");
            out.write("<h4 style=\"margin-bottom: 4px;margin:0px;\">");
            out.print(bean.getMessage("jsp.pbxadmin.web.PbxRouteVList.ROUTE_VARIABLE"));
            out.write("</h4>");
            out.write("</td>\r\n    ");
            out.write("<td>&nbsp;&nbsp;&nbsp;&nbsp;");
            out.write("<a class=\"sub_page\" href=\"javascript:go('bean=pbxadmin.web.PbxRouteCFEdit&routename=");
            out.print(HtmlUtil.escapeDqSq( NetUtil.encodeURLParam(bean.routename, "UTF8")) );
            out.write("&type=val');\" >");
            out.print(bean.getMessage("jsp.pbxadmin.web.PbxRoute.FIELD_CUSTOM"));
            out.write("</a>&nbsp;&nbsp;");
            out.write("</td>\r\n");
            out.write("</tr>\r\n");
            out.write("</table>\r\n");
            out.write("<div class=\"vivid\">");
            out.write("<button data-dojo-type=\"dijit/form/Button\" type=\"button\"  onClick=\"document.f.operation.value='new_val';submitForm( document.f );\" class=\"button_s\">");
            out.print(bean.getMessage("jsp.pbxadmin.web.PbxRouteVList.NEW_ROUTE"));
            out.write("</button>");
            out.write("</div>\r\n");
            out.write("<table class=\"t_list t_dnd\" >\r\n    ");
            // The tbody holds only the header row at first. The drag-and-drop script adds one row
            // per route after the first gate request returns, and replaces them all after each
            // drop.
            out.write("<tbody id=\"dndRoute\" dojo-data-type=\"dojo/dnd/Source\"  class=\"container\">\r\n    ");
            out.write("<tr>\r\n    ");
            out.write("<th>&nbsp;");
            out.write("</th>\r\n\r\n    ");
            out.write("<th>");
            out.print(bean.getMessage("jsp.pbxadmin.web.PbxRouteVList.ROUTE_NAME"));
            out.write("</th>\r\n        ");
 // A Tenant column is added only in tenant mode. The rows returned by the server are expected to
 // match this column layout.
 if( UserManager.TNT ){ 
            out.write("<th>");
            out.print(bean.getMessage("jsp.pbxadmin.web.PbxRouteVList.TENANT"));
            out.write("</th>");
} 
            out.write("\r\n        ");

			// Route variable headers come from alV. Their values come in the row HTML the server
			// returns, not from makeValList.
			makeValListHeader( bean, out, alV );
		
            out.write("\r\n        ");
 // The running status column appears only when bActive is set, combining the registration and
 // route status labels in one header.
 if( bean.bActive ){ 
            out.write("\r\n    ");
            out.write("<th>");
            out.print(bean.getMessage("jsp.pbxadmin.web.PbxRouteList.RUNNINGSTATUS"));
            out.write(" (");
            out.print(bean.getMessage("jsp.pbxadmin.web.PbxRouteList.REG_STATUS"));
            out.write("/");
            out.print(bean.getMessage("jsp.pbxadmin.web.PbxRouteList.RT_STATUS"));
            out.write(")");
            out.write("</th>\r\n        ");
} 
            out.write("\r\n    ");
            out.write("<th>");
            out.write("</th>\r\n    ");
            out.write("\r\n    ");
            out.write("</tr>\r\n    ");
            out.write("</tbody>\r\n");
            out.write("</table>\r\n");
            // The Loading... span is removed by id after the first route request completes,
            // whether it succeeds or reports a message.
            out.write("<span id=\"loading@dndRoute\">Loading...");
            out.write("</span>\r\n\r\n");
            out.write("<div class=\"space_a\">");
            out.write("</div>\r\n");
            out.write("<div class=\"nonvivid\">");
            out.write("<button data-dojo-type=\"dijit/form/Button\" type=\"button\" onClick=\"document.f.bean.value='pbxadmin.web.PbxRouteList';submitForm( document.f );\" class=\"button_s\">");
            out.print(bean.getMessage("jsp.pbxadmin.web.PbxRouteEdit.BACK"));
            out.write("</button>");
            out.write("</div>\r\n");
            out.write("</form>\r\n");
            // The second form carries only the bean name and the route name. It has no method
            // attribute, so a submission would use GET.
            out.write("<form name=fpost action=\"gate\" >\r\n");
            out.write("<input type=hidden name=bean value=\"pbxadmin.web.PbxRouteVList\" >\r\n");
            out.write("<input type=hidden name=routename value='");
            out.print(HtmlUtil.escape(bean.routename));
            out.write("' >\r\n");
            out.write("</form>\r\n");
            out.write("</div>\r\n");
            out.write("</body>\r\n");
            out.write("</html>\r\n");
          }
        catch( Throwable e ){
          // Output still in the buffer is discarded before the error page is produced. clearBuffer
          // does not throw when earlier output has already been flushed, but that flushed output
          // stays with the client.
          if (_jspx_out != null && _jspx_out.getBufferSize() != 0)
            _jspx_out.clearBuffer();
          if (pageContext != null) pageContext.handlePageException(e);
        }
        finally {
          // The page context is released in every outcome, including exceptions thrown while the
          // error page is produced.
          if( _jspxFactory != null ) _jspxFactory.releasePageContext(pageContext);
        }
  }
}
