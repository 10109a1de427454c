/*
 * Renders the administration page that lists DID route values, one table per tenant route set,
 * inside an HTML shell that loads Dojo, builds the side menu in JavaScript and reveals the body
 * only once setup finishes. _jspService writes the page in document order: head and Dojo
 * configuration, the variables and localized messages for the client, side menu categories chosen
 * by the user's role and PBX properties, the tab bar, and finally a form whose tables come from
 * the request bean's trv array. makeValListHeader and makeValList walk the same custom field list
 * with the same filters, so header and row cells line up, and toJsLiteral escapes every value
 * placed inside a single-quoted JavaScript string. The links and buttons fill the hidden fields of
 * form f and submit it through submitForm, which forwards to the content page object that exists
 * only after the Dojo ready callback has run.
 */
package org.apache.jsp;

import com.galvetix.admintool.skin.SkinInfo;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.web.PbxRoute;
import com.galvetix.pbxadmin.web.PbxRouteDid;
import com.galvetix.sipadmin.PbxBean;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.web.Provisioning;
import com.galvetix.util.HtmlUtil;
import com.galvetix.util.NetUtil;
import com.galvetix.util.StringUtilEx;
import com.galvetix.web.Bean;

import java.io.IOException;
import java.io.Writer;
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
 * The class has no instance fields and only one static field, the include list, so concurrent
 * requests served by the same instance share nothing else of this class; each request's state
 * lives in the locals of _jspService.
 */
public class PbxRouteDid_jsp
	extends HttpJspBase {

  /**
   * Paths of the page fragments that make up this page, kept in the order they are added.
   * getIncludes returns this same Vector rather than a copy, so any change a caller makes to it is
   * seen by every later caller. The initial capacity of 7 matches the seven adds in the static
   * block.
   */
  private static Vector _jspx_includes = new Vector(7);
  
  static {
  	_jspx_includes.add( "/jsp/pbxadmin/web/PbxTop.jsp"  );
  	_jspx_includes.add( "/jsp/sipadmin/web/PbxJsVariables.jsp"  );
  	_jspx_includes.add( "/jsp/pbxadmin/web/PbxMenu.jsp"  );
  	_jspx_includes.add( "/jsp/sipadmin/web/PbxTopMenu.jsp"  );
  	_jspx_includes.add( "/jsp/sipadmin/web/PbxTopMenu.jsp"  );
  	_jspx_includes.add( "/jsp/sipadmin/web/SipTopMenu.jsp"  );
  	_jspx_includes.add( "/jsp/pbxadmin/web/PbxRightTop.jsp"  );
  }
  
  /**
   * Writes one th per custom field that is listed and of type 1 or 2, in list order, using the
   * page bean's toFieldStr for the heading text. Nothing is written for an empty field list, so
   * the header then holds only the name column and the optional delete column added by
   * _jspService.
   */
  public void makeValListHeader( PbxRouteDid _jspx_page_base, Writer out, ArrayList cf ) throws IOException{
	int col;
	for ( col =0; col < cf.size(); col++ ) {
		PbxRoute.CustomField f = (PbxRoute.CustomField)cf.get(col);
		// In tenant mode (UserManager.TNT) the show_tenant_list flag decides whether a field is
		// listed, otherwise show_list does; an unlisted field gets neither a heading here nor a
		// cell in makeValList.
		if ( (UserManager.TNT ? f.show_tenant_list : f.show_list) == false )
			continue;
		// Only field types 1 and 2 get a column. makeValList applies these two tests in the same
		// order, and any change here must be mirrored there, or the data cells shift under the
		// wrong headings.
		if ( f.type != 1 && f.type != 2 )
			continue;
		out.write("<th>");
		out.write( _jspx_page_base.toFieldStr(f.fieldname) );
		out.write("</th>");
	}
}

  /**
   * Writes the data cells of one row, one td per custom field that passes the same listing and
   * type filters as makeValListHeader, so cell i always sits under heading i. rr is the row's raw
   * string array and val_char is passed on to PbxRoute.getOneData to pick each field's value out
   * of it; bEnable changes only the cell class, not the content.
   */
  public void makeValList( PbxRouteDid _jspx_page_base, Writer out, 
		ArrayList cf, String rr[], char val_char[], boolean bEnable ) throws IOException{
	int ln, col;
	for ( col =0; col< cf.size(); col++ ) {
		PbxRoute.CustomField f = (PbxRoute.CustomField)cf.get(col);
		if ( (UserManager.TNT ? f.show_tenant_list : f.show_list) == false )
			continue;
		if ( f.type != 1 && f.type != 2 )
			continue;
		// An empty row array skips the lookup and yields an empty string. A lookup that returns
		// null falls back to the field's initval, so a field the row has no value for shows the
		// field's initial value instead.
		String val = rr.length > 0 ? PbxRoute.getOneData( rr, f.vname, val_char ) : "";
		if ( val == null ) val = f.initval;
		if ( f.type == 2 ) {
			// map the stored value to its display label
			String opt[][] = StringUtilEx.toPairArray( f.inputrule, ':', ';' );
			// The search stops at the first pair whose second element equals the stored value and
			// shows that pair's first element in its place. Example: with pairs {Off,0} and
			// {On,1}, a stored 1 is shown as On. When no pair matches, the raw stored value is
			// shown unchanged.
			boolean bFound = false;
			for ( ln =0; ln < opt.length && !bFound; ln++ ) {
				if ( val.equals(opt[ln][1]) ) {
					bFound= true;
					val = opt[ln][0];
				}
			}
		}
		// A disabled row gets the disabled class on every data cell, matching the name cell and
		// delete cell that _jspService writes for the same row.
		if ( bEnable ) out.write("<td>"); else out.write("<td class=\"disabled\" >");
		// HtmlUtil.toTableString prepares the value for display inside the table cell.
		out.write(  HtmlUtil.toTableString(val) );
		out.write("</td>");
	}
}

  private static String toJsLiteral( String s ) {
	if ( s == null ) return "";
	StringBuilder sb = new StringBuilder( s.length() );
	for ( int i = 0; i < s.length(); i++ ) {
		char c = s.charAt(i);
		if ( c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
				|| c == '&' || c == '%' || c == 0x2028 || c == 0x2029 ) {
			sb.append( String.format( "\\u%04x", (int) c ) );
		} else {
			sb.append( c );
		}
	}
	return sb.toString();
}

  /**
   * Returns the shared static Vector itself; the list always holds the seven entries added in the
   * static block unless a caller changes it.
   */
  public List getIncludes() {
    return _jspx_includes;
  }

  /**
   * Writes the whole page in one pass, in document order. Any Throwable from a bean call, a cast
   * or the writer ends in the catch at the bottom, which discards what is still buffered and hands
   * the error to the page context.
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
      // The content type is set before getPageContext obtains the writer, so the UTF-8 charset
      // applies to all output; the meta tag in the head repeats utf-8 for the browser.
      response.setContentType("text/html;charset=UTF8");
      // The arguments ask for no error page URL, a session, an 8192-character buffer and
      // auto-flush. With auto-flush, output beyond the buffer is sent as it fills, so the catch
      // can clear only what is still buffered.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      // _jspx_out keeps the original writer so the catch block can restore it before clearing the
      // buffer.
      _jspx_out = out;

      out.write("<!DOCTYPE html>\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
      // The request's bean cast to PbxRouteDid. A bean of another type throws ClassCastException
      // here, after only the doctype has been written. Its trv array supplies the route tables
      // drawn at the end of the page.
      PbxRouteDid bean = (PbxRouteDid) Bean.getBean(request, response);
      PbxRoute.TenantRouteVals trv[] = bean.trv;

      out.write("\r\n\r\n");
      out.write("\r\n\r\n");
      out.write("    ");
      out.write("\r\n        ");
      out.write("\r\n        ");
      out.write("\r\n        ");
      out.write("\r\n\t\t");
      // The same Bean.getBean call is repeated for each page section below, each time with its own
      // cast. This one serves the head section.
      PbxAdminBase top_bean = (PbxAdminBase) Bean.getBean(request, response);
      out.write("\r\n        ");
      out.write("<html>\r\n        ");
      out.write("<head>\r\n        ");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n        ");
      out.write("<meta http-equiv=\"pragma\" content=\"no-cache\" />\r\n        ");
      out.write("<meta http-equiv=\"Cache-Control\" content=\"no-store,no-cache\" />\r\n        ");
      out.write("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\" />\r\n        ");
      out.write("<title>");
      // showCopyRight selects whether PbxAdminBase.PN or PbxAdminBase.PSN starts the window title.
      out.print( top_bean.showCopyRight() ? PbxAdminBase.PN : PbxAdminBase.PSN );
      out.write(" Administration tool");
      out.write("</title>\r\n        ");
      out.write("<link rel=\"shortcut icon\" href=\"common/images/pbx/favicon.ico");
      // PbxAdminBase.rev_param is appended directly after the asset file name, here and on both
      // stylesheets below.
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
      // The body starts hidden. The script's _showDocumentBody sets display to block only after
      // the widgets are parsed and the before-display callbacks have finished, so the page appears
      // in its finished state.
      out.write("<style type=\"text/css\">\r\n\t\t\tbody.galvetix {\r\n\t\t\t\tdisplay:none;\r\n\t\t\t}\r\n\t\t");
      out.write("</style>\r\n\t\t");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n\t\t");
      out.write("<!--\r\n\t\t\tCACHE_BUST = ");
      // CACHE_BUST becomes the JavaScript literal false when the bean has no cache-bust value,
      // otherwise the value in single quotes; it feeds both dojoConfig.cacheBust and the variables
      // object.
      out.print( PbxAdminBase.getCacheBust()== null ? "false" : "'"+HtmlUtil.escapeDq(PbxAdminBase.getCacheBust())+"'" );
      // dojoConfig must exist before the dojo script tag that follows, because Dojo reads it while
      // loading. It maps the dojo, dijit, dojox and util packages and one more package to paths
      // under common/js, and turns parse on load off so that parsing is started by the page script
      // instead.
      out.write(";\r\n\t\t\tdojoConfig = {\r\n\t\t\t\tbaseUrl:\"common/js/\",\r\n\t            async: true, \r\n\t            isDebug: false,         \r\n\t            parseOnLoad: false,\r\n\t            tlmSiblingOfDojo:false,\r\n           \t\tcacheBust: CACHE_BUST,\r\n\t            packages:[\r\n\t\t            { name: \"dojo\", location: \"dojo/dojo\" },\r\n\t\t            { name: \"dijit\", location: \"dojo/dijit\" },\r\n\t\t            { name: \"dojox\", location: \"dojo/dojox\" },\r\n\t\t            { name: \"util\", location: \"dojo/util\" },\r\n\t\t            { name: \"galvetix\", location: \"dojo/galvetix\" }\r\n\t\t        ]\r\n            };\r\n\t\t\tvar _cookie_suffix = \"");
      // _cookie_suffix is appended to the name of every cookie written by setSaOpenPage,
      // setTenantOpenPage, setUserOpenPage and setExtensionOpenPage.
      out.print(top_bean.getCookieSuffix() );
      out.write("\";\t\t\t\r\n        //-->\r\n\t    ");
      out.write("</script>\r\n\t\t");
      out.write("<script src='common/js/dojo/dojo/dojo");
      // dojoExt supplies the part of the loader file name between dojo and .js.
      out.print( PbxAdminBase.dojoExt() );
      out.write(".js'>");
      out.write("</script>\t\r\n        ");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
      // The script turns off scroll-on-focus for every dijit form widget through the shared
      // prototype, declares the page globals and opens _onReadyTop. The function body stays open
      // across the following Java blocks, so every variables and messages line printed until its
      // closing brace is written ends up inside _onReadyTop.
      out.write("<!--\r\n\t\trequire(\r\n\t\t\t[\"dijit/form/_FormWidget\"],\r\n\t\t\tfunction( _FormWidget ){\r\n\t\t           \t\t_FormWidget.prototype.scrollOnFocus = false;\r\n\t\t\t}\r\n\t\t);\r\n\t\r\n\t\t_CONTENT_PAGE = null;\r\n\t\t_SIDEMENU_CATEGORIES = [];\r\n\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS = [];\r\n\t\tfunction addOnBeforeDisplay( func ){\r\n\t\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.push(func);\r\n\t\t}\r\n\r\n\t\tfunction _onReadyTop(PbxContentPage, DojoDeferred ){\r\n\t\t\tvar _wn;\r\n\t\t\t");
      {
	String s = null;
	// _wn is written as JavaScript null when the bean has no window name parameter, otherwise as a
	// double-quoted string.
	s = top_bean.getWindowNameParam();
	if ( s == null ){
      out.write("\r\n\t\t\t\t_wn = null;\r\n\t\t\t");
}else{
      out.write("\r\n\t\t\t\t_wn = \"");
      out.print( HtmlUtil.escapeDq(s) );
      out.write("\";\r\n\t\t\t");
}
}
      out.write("\r\n\t\t\t");
      {
	String s = null;
	s = top_bean.getUser();
      out.write("\r\n\t\t\tvar user = ");
      // user is written as JavaScript null or as a double-quoted string in the same way.
      out.print( s == null ? "null" : "\""+HtmlUtil.escapeDq(s)+"\"" );
      out.write(";\r\n\r\n\t\t\t");
}
      top_bean.getProcessTenant();
      // variables is the object later passed to the PbxContentPage constructor; every key added in
      // this and the following blocks reaches that constructor call.
      out.write("\r\n\r\n\t\t\tvar messages = {};\r\n\t\t\tvar variables = {\r\n\t\t\t\twindow__ : window,\r\n\t\t\t\t_wn : _wn,\r\n\t\t\t\tbeanname : \"");
      out.print( HtmlUtil.escapeDq(top_bean.getBeanName()) );
      out.write("\",\r\n\t\t\t\tuser : user,\r\n\t\t\t\tcategories: _SIDEMENU_CATEGORIES,\r\n\t\t\t\tcacheBust : CACHE_BUST,\r\n\t\t\t\tmessages : messages,\r\n\t\t\t\tisGalvetix : ");
      out.print( UserManager.isGalvetix(PbxAdminBase.OCD) );
      out.write(",\r\n\t\t\t\tWST : ");
      out.print( PbxAdminBase.WST == null ? "null" : "\""+HtmlUtil.escapeDq(PbxAdminBase.WST)+"\"" );
      out.write("\r\n\t\t\t};\r\n\t\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

	PbxBean mybean = null;
	// Resolves the bean that answers the PBX queries: the request bean itself when it is a
	// PbxBean; otherwise, for a SipAdminBase, the static SipAdminBase.pbxBean, but only while
	// SipAdminBase.bPbx is true. In every other case mybean stays null, the whole block of
	// variables and messages below is skipped, and those keys are simply absent in the browser.
	Bean xbean = Bean.getBean( request, response );
	if (xbean instanceof PbxBean){
		mybean = (PbxBean) xbean;
	}else if (xbean instanceof SipAdminBase){
		SipAdminBase sv = (SipAdminBase) xbean;
		if (SipAdminBase.bPbx){
			mybean = SipAdminBase.pbxBean;
		}
	}
	
	if (mybean != null){

      out.write("\r\n\r\n");

	// processTenant and sessionUser are fetched once and each written as null or as a
	// double-quoted string.
	String processTenant = mybean.getPbxProcessTenant(xbean);
	String sessionUser = mybean.getSessionUser(xbean);

      out.write("\r\nvariables[\"isMultiTenant\"] = ");
      out.print( mybean.isMT() );
      out.write(";\r\nvariables[\"isTenantAdmin\"] = ");
      out.print( mybean.isTenantAdmin(xbean) );
      out.write(";\r\nvariables[\"isTenant\"] = ");
      out.print( mybean.isTenant(xbean) );
      out.write(";\r\nvariables[\"isPbxSA\"] = ");
      out.print( mybean.isSA(xbean) );
      out.write(";\r\nvariables[\"processTenant\"] = ");
      out.print( (processTenant == null) ? "null" : "\""+ HtmlUtil.escapeDq(processTenant) +"\"");
      out.write(";\r\nvariables[\"sessionUser\"] = ");
      out.print( (sessionUser == null) ? "null" : "\""+ HtmlUtil.escapeDq(sessionUser) +"\"");
      out.write(";\r\n\r\n");
      out.write("\r\n\r\n");
      // Localized texts are stored under their message keys, so client script looks them up with
      // the same key the server used.
      out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOADING\"] = \"");
      out.print( HtmlUtil.escapeDq(mybean.getMessage( "jsp.pbxadmin.web.PbxFrame.LOADING", xbean )));
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.SELECT\"] = \"");
      out.print( HtmlUtil.escapeDq(mybean.getMessage( "jsp.pbxadmin.web.PbxFrame.SELECT", xbean )));
      out.write("\";\r\n");
      out.write("\r\n\r\n");

	// Each value below is read once from mybean and written unchanged into variables under a key
	// that spells the matching server-side call. Strings are written as null or double-quoted
	// text, booleans and numbers as bare literals.
	String PID = mybean.getUserManagerPID();
	boolean is_eval = mybean.isUserManagerEvalVersion();
	boolean is_templic = mybean.isUserManagerTempLicense();
	boolean is_unbound = mybean.isUserManagerUnbound();
        String UM_MaxConcurrentUsers = mybean.getUserManagerMaxConcurrentUsers();
	int UM_MaxUsers = mybean.getUserManagerMaxUsers();
	int UM_G729Limit = mybean.getUserManagerG729Limit();
	int UM_MaxPbxAgents = mybean.getUserManagerMaxPbxAgents();
	boolean UM_Saxa = mybean.isUserManagerSaxa();
	boolean UM_EnabledMultiline = mybean.isUserManagerEnabledMultiline();
	boolean UM_EnabledPAL = mybean.isUserManagerPALEnabled();
	boolean UM_HasExpireDate = mybean.hasUserManagerExpireDate();
	long UM_GetDaysLeft = mybean.getUserManagerDaysLeft();
	
	String PN = mybean.getPbxAdminBasePN();
	String VER = mybean.getPbxAdminBaseVER();
	boolean UM_ARS_TYPE_B = mybean.getUserManagerARS_TYPE_B();
	boolean UM_ARS_TYPE_C = mybean.getUserManagerARS_TYPE_C();
	boolean UM_ARS_TYPE_D = mybean.getUserManagerARS_TYPE_D();
	boolean UM_JSCRIPT = mybean.isUserManagerJSCRIPT();
	
	String CRT = mybean.getPbxAdminBaseCRT();
	String OTHER_USER_NAME = mybean.getUserManagerModelName();

	boolean isPage_showCopyRight = mybean.showCopyRight( xbean );
	boolean isPage_showWiki = mybean.showWiki( xbean );
	String WST = mybean.getPbxAdminBaseWST();
	boolean UM_WEBRTC = mybean.getUserManagerWEBRTC();

		// The skin is read from the session value stored under ^^^SKIN and decides where the logo
		// path comes from.
		SkinInfo skin = (SkinInfo) xbean.getSessionValue( "^^^SKIN" );
		String opt_logopath = null;

		// A logo path is looked up only when the first check on mybean holds and the user is
		// either not an SA or the option code contains H1; otherwise logopath is written as null.
		// Example: an SA whose option code lacks H1 gets null even when a skin is set.
		if ( mybean.isGalvetix(xbean) 
			&&  ((false == mybean.isSA(xbean))
					|| (0 <= mybean.getOptionCode().indexOf("H1") ))){
			// With a skin in the session its logo_path is used, even when that is null; only
			// without a skin is the logo.path property of the current user's configuration
			// consulted, defaulting to null.
			opt_logopath = (skin == null) ? mybean.getCurrentUserConfigProp().getProperty( "logo.path", null ) :  skin.logo_path;
		} 
      out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS\"] = \"");
      out.print( HtmlUtil.escapeDq(mybean.getMessage( "jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS", xbean )));
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE\"] = \"");
      out.print( HtmlUtil.escapeDq(mybean.getMessage( "jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE", xbean )));
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI\"] = \"");
      out.print( HtmlUtil.escapeDq(mybean.getMessage( "jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI", xbean )));
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX\"] = \"");
      out.print( HtmlUtil.escapeDq(mybean.getMessage( "jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX", xbean )));
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX\"] = \"");
      out.print( HtmlUtil.escapeDq(mybean.getMessage( "jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX", xbean )));
      out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOGOUT\"] = \"");
      out.print( HtmlUtil.escapeDq(mybean.getMessage( "jsp.pbxadmin.web.PbxFrame.LOGOUT", xbean )));
      out.write("\";\r\n\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.CLOSE\"] = \"");
      out.print( HtmlUtil.escapeDq(mybean.getMessage( "jsp.pbxadmin.web.PbxFrame.CLOSE", xbean )));
      out.write("\";\t\t\t\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.BUY\"] = \"");
      out.print( HtmlUtil.escapeDq(mybean.getMessage( "jsp.pbxadmin.web.PbxFrame.BUY", xbean )));
      out.write("\";\t\t\t\r\nvariables[\"PbxAdminBase.PN\"] = ");
      out.print( PN == null ? "null" : "\""+ HtmlUtil.escapeDq(PN) +"\"" );
      out.write(";\r\nvariables[\"UserManager.getPID()\"] = ");
      out.print( PID == null ? "null" : "\""+ HtmlUtil.escapeDq(PID) +"\"" );
      out.write(";\r\nvariables[\"UserManager.isEvalVersion()\"] = ");
      out.print( is_eval );
      out.write(";\r\nvariables[\"PbxAdminBase.VER\"] = ");
      out.print( VER == null ? "null" : "\""+ HtmlUtil.escapeDq(VER) +"\"" );
      out.write(";\r\nvariables[\"UserManager.isTempLicense()\"] = ");
      out.print( is_templic );
      out.write(";\r\nvariables[\"UserManager.isUnbound()\"] = ");
      out.print( is_unbound );
      out.write(";\r\nvariables[\"UserManager.getMaxConcurrentUsers()\"] = ");
      out.print( UM_MaxConcurrentUsers == null ? "null" : "\""+ HtmlUtil.escapeDq(UM_MaxConcurrentUsers) +"\"" );
      out.write(";\r\nvariables[\"UserManager.getMaxUsers()\"] = ");
      out.print( UM_MaxUsers );
      out.write(";\r\nvariables[\"UserManager.getG729Limit()\"] = ");
      out.print( UM_G729Limit );
      out.write(";\r\nvariables[\"UserManager.getMaxPbxAgents()\"] = ");
      out.print( UM_MaxPbxAgents );
      out.write(";\r\nvariables[\"UserManager.isSaxa()\"] = ");
      out.print( UM_Saxa );
      out.write(";\r\nvariables[\"UserManager.isEnabledMultiline()\"] = ");
      out.print( UM_EnabledMultiline );
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_B\"] = ");
      out.print( UM_ARS_TYPE_B );
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_C\"] = ");
      out.print( UM_ARS_TYPE_C );
      out.write(";\r\nvariables[\"UserManager.ARS_TYPE_D\"] = ");
      out.print( UM_ARS_TYPE_D );
      out.write(";\r\nvariables[\"UserManager.isPALEnabled()\"] = ");
      out.print( UM_EnabledPAL );
      out.write(";\r\nvariables[\"UserManager.JSCRIPT\"] = ");
      out.print( UM_JSCRIPT );
      out.write(";\r\nvariables[\"UserManager.hasExpireDate()\"] = ");
      out.print( UM_HasExpireDate );
      out.write(";\r\nvariables[\"UserManager.getDaysLeft()\"] = ");
      out.print( UM_GetDaysLeft );
      out.write(";\r\nvariables[\"UserManager.WEBRTC\"] = ");
      out.print( UM_WEBRTC );
      out.write(";\r\nvariables[\"SipAdminBase.isPnEnabled()\"] = ");
      out.print( SipAdminBase.isPnEnabled() );
      out.write(";\r\nvariables[\"SipAdminBase.isOfEnabled()\"] = ");
      out.print( SipAdminBase.isOfEnabled() );
      out.write(";\r\nvariables[\"SipAdminBase.isSecurityEdition()\"] = ");
      out.print( SipAdminBase.isSecurityEdition() );
      out.write(";\r\nvariables[\"SipAdminBase.isAdvanced()\"] = ");
      out.print( SipAdminBase.isAdvanced() );
      out.write(";\r\nvariables[\"PbxAdminBase.CRT\"] = ");
      out.print( CRT== null ? "null" : "\""+ HtmlUtil.escapeDq(CRT) +"\"" );
      out.write(";\r\nvariables[\"PbxAdminBase.getUserManagerModelName()\"] = ");
      out.print( OTHER_USER_NAME== null ? "null" : "\""+ HtmlUtil.escapeDq(OTHER_USER_NAME) +"\"" );
      out.write(";\r\nvariables[\"showCopyRight()\"] = ");
      out.print( isPage_showCopyRight );
      out.write(";\r\nvariables[\"showWiki()\"] = ");
      out.print( isPage_showWiki );
      out.write(";\r\nvariables[\"PbxAdminBase.WST\"] = ");
      out.print( WST == null ? "null" : "\""+ HtmlUtil.escapeDq(WST) +"\"" );
      out.write(";\r\nvariables[\"logopath\"] =  ");
      out.print( opt_logopath== null ? "null" : "\""+ HtmlUtil.escapeDq(opt_logopath) +"\"" );
      out.write(";\r\nvariables[\"show_statusbar\"] = false;// variables[\"isPbxSA\"] || variables[\"isTenantAdmin\"];\r\n");
      out.write("\r\n");

	}

      out.write("\r\n\r\n\t\t\t");
      {
	String s = null;
	// _prtenant and _pruser are added only when the bean has a value, so for a missing tenant or
	// user the client sees undefined rather than null.
	s = top_bean.getProcessTenant();
	if ( s != null ){
      out.write("\r\n\t\t\tvariables._prtenant = \"");
      out.print( HtmlUtil.escapeDq(s) );
      out.write("\";\r\n\t\t\t");
}
}
      out.write("\r\n\t\t\t");
      {
	String s = null;
	s = top_bean.getProcessUser();
	if ( s != null ){
      out.write("\r\n\t\t\tvariables._pruser = \"");
      out.print( HtmlUtil.escapeDq(s) );
      out.write("\";\r\n\t\t\t");
}
}
      // Closes _onReadyTop: it builds _CONTENT_PAGE from variables, calls each registered
      // before-display function with the Deferred class and collects those that return a deferred.
      // With none the body is shown at once; otherwise a shared counter starts at the number of
      // deferreds and the body is shown when the last one resolves. Example: three callbacks, two
      // returning deferreds, start the counter at 2. Only success handlers are attached, so the
      // counter falls only as deferreds resolve.
      out.write("\r\n\t\t\t\r\n\t\t\t_CONTENT_PAGE = new PbxContentPage(variables);\r\n\r\n\t\t\tvar funclen = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.length;\r\n\t\t\tvar deferreds = [];\r\n\t\t\tfor( var i = 0; i ");
      out.write("< funclen; i++ ){\r\n\t\t\t\tvar deferred = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS[i](DojoDeferred);\r\n\t\t\t\tif( deferred ){\r\n\t\t\t\t\tdeferreds.push( deferred );\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\tvar deferredCount = deferreds.length;\r\n\r\n\t\t\tif( deferredCount == 0 ){\r\n\t\t\t\t_showDocumentBody();\r\n\t\t\t}\r\n\t\t\telse{\r\n\t\t\t\tvar remain = deferredCount;\r\n\t\t\t\tfor( var i = 0; i ");
      // _showDocumentBody waits for dojo/ready, lets the content page react, then unhides the
      // body. The main require loads the widget modules, stores the cookie module in DOJO_COOKIE
      // and, once ready, runs the parser before _onReadyTop while PARSE_ON_LOAD is true; always()
      // makes _onReadyTop run even if parsing fails. go, submitForm, windowOpen and the other
      // helpers only forward to _CONTENT_PAGE, so they work only after _onReadyTop has run.
      out.write("< deferredCount; i++ ){\r\n\t\t\t\t\tdeferreds[i].then(\r\n\t\t\t\t\t\tfunction( _ ){\r\n\t\t\t\t\t\t\tremain--;\r\n\t\t\t\t\t\t\tif( remain === 0 ){\r\n\t\t\t\t\t\t\t\t_showDocumentBody();\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t}\r\n\r\n\r\n\t\t}\r\n\r\n\r\n\t\tfunction _showDocumentBody(){\r\n\t\t\trequire( [\"dojo/ready\"],\r\n\t\t\t\tfunction( Ready ){\r\n\t\t\t\t\tReady(\r\n\t\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\t\t_CONTENT_PAGE.onShowDocumentBody();\r\n\t\t\t\t\t\t\tdocument.body.style.display =\"block\";\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t}\r\n\r\n\r\n\t\tPARSE_ON_LOAD =true;\r\n\t\tDOJO_COOKIE = null;\r\n        require( [\"dojo/Deferred\",\"dojo/cookie\", \"dojo/parser\",\"dojo/ready\", \"PbxAdmin/PbxContentPage\", \"dojo/domReady!\",\"dijit/form/Form\", \"dijit/form/TextBox\", \"dijit/form/CheckBox\",\"dijit/form/Select\",\"dijit/form/MultiSelect\", \"dijit/form/SimpleTextarea\",\"dijit/form/RadioButton\"],\r\n\t\t\tfunction( DojoDeferred, DojoCookie, Parser, Ready,  PbxContentPage, domReady ){\r\n\t\t\t\tDOJO_COOKIE = DojoCookie;\r\n\r\n\t\t\t\tReady(\r\n\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\tif( PARSE_ON_LOAD === true ){\r\n\t\t\t\t\t\t\tParser.parse().always( function(){ _onReadyTop(PbxContentPage, DojoDeferred); } );\r\n");
      // go_u builds a bean query with etype=user and the given user and opens it in the same
      // window; the user text is concatenated into the query as passed. trim strips only space
      // characters from both ends, not tabs or newlines.
      out.write("\t\t\t\t\t\t}\r\n\t\t\t\t\t\telse{\r\n\t\t\t\t\t\t\t_onReadyTop(PbxContentPage, DojoDeferred );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t\t\t);\r\n\r\n\r\n\r\n\t\t\t}\r\n        );\r\n\t\t\r\n\t\t\r\n\r\n        function go( s, openTarget  ){\r\n\t\t\t\t_CONTENT_PAGE.go( s, openTarget );\r\n        }\r\n\t\t\r\n        function go_u( s, user ){\r\n\t\t\tvar url = \"bean=\" + s  + \"&etype=user&user=\" + user;\r\n\t\t\t_CONTENT_PAGE.go( url, \"_self\");\r\n        }\r\n\r\n\t\tfunction submitForm(f){\r\n\t\t\t_CONTENT_PAGE.submitForm(f);\r\n\t\t}\r\n\t\t\r\n\t\tfunction windowOpen( url, name, features ){\r\n\t\t\t_CONTENT_PAGE.windowOpen( url, name, features );\r\n\t\t}\r\n\r\n\t\tfunction toGateUrl( queryOrGateUrl ){\r\n\t\t\treturn _CONTENT_PAGE.toGateUrl( queryOrGateUrl );\r\n\t\t}\r\n\r\n\t\tfunction addCommonParamsToString( s ){\r\n\t\t\treturn _CONTENT_PAGE.addCommonParamsToString( s );\r\n\t\t}\r\n\t\t\r\n\t\tfunction setCommonParamsToMap( oMap ){\r\n\t\t\t_CONTENT_PAGE.setCommonParamsToMap( oMap );\r\n\t\t}\r\n\r\n\r\n\tfunction trim(s) {\r\n\t\t\twhile (s.substring(0,1) == ' ') {\r\n\t\t\t\ts = s.substring(1,s.length);\r\n\t\t\t}\r\n\t\t\twhile (s.substring(s.length-1,s.length) == ' ') {\r\n\t\t\t\ts = s.substring(0,s.length-1);\r\n");
      // Each of these functions stores a bean name in a cookie named for one role plus
      // _cookie_suffix, kept for 90 days. They rely on DOJO_COOKIE, which stays null until the
      // require callback above has run.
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
      // menu_bean drives the side menu. menu1 names the current menu entry, and every item below
      // passes whether its own key equals menu1 as its selected flag, so at most the matching
      // entries are highlighted.
      PbxAdminBase menu_bean = (PbxAdminBase) Bean.getBean(request, response);

	String menu1 = menu_bean.getMenu(1);
	menu_bean.getMenu(2);

	// t_user decides whether a filled user category is built, and t_tenant adds the _prtenant
	// parameter to the user links.
	String t_user = menu_bean.getUser();
	String t_tenant = menu_bean.getProcessTenant();

      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // webphone warns when no RTCPeerConnection constructor exists but still continues. It asks
      // gate whether the user may use the web phone and opens a fixed-size popup only for the
      // exact reply true; any other reply, and a failed request, sends the user to the web phone
      // settings page instead. addSidemenuCategoryItem uses the link as the menu id when none is
      // given and appends the item to the array passed in.
      out.write("<!--    \r\n\r\n\tfunction webphone(){\r\n\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n\t        // WebRTC enabled\r\n\t    }else{\r\n\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n\t    }\t\r\n\t\trequire(\r\n\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\t\tfunction( Registry, XHR ){\r\n\t\t\t\t\tvar query = 'bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=");
      // The user name sits inside single-quoted JavaScript strings, hence toJsLiteral rather than
      // escapeDq; a null user prints as an empty string.
      out.print( toJsLiteral(t_user) );
      out.write("';\r\n\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n\t\t\t\t\t).then(\r\n\t\t\t\t\t\tfunction( ret ){\r\n\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n\t\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
      out.print( toJsLiteral(t_user) );
      out.write("' );\t\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t,\r\n\t\t\t\t\t\tfunction(err){\r\n\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
      out.print( toJsLiteral(t_user) );
      out.write("' );\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t);\r\n\t}\r\n\r\n\r\n\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n\t\tif( !menuId ){\r\n\t\t\tmenuId = link;\r\n\t\t}\r\n\t\tvar item ={\r\n\t\t\tmenu_id : menuId,\r\n\t\t\tcontent : content,\r\n\t\t\tlink : link,\r\n\t\t\tselected : selected\r\n\t\t};\r\n\t\tar.push( item );\r\n\t}\r\n\t\r\n\t\t\r\n\t");
 // user menu
	Properties pbx_user_prop = PbxAdminBase.getPbxProperties();
	// Three outcomes for the user category: with a user, a category filled with items; without
	// one, an empty category when not in tenant mode (UserManager.TNT false) or when the bean is a
	// tenant; otherwise no user category at all.
	if ( t_user != null ) {

      out.write("\r\n\t\t var itemsUser = [];\r\n\t\t");
 	// hasUserMenu chooses between the full list of user pages and a list holding only the account
 	// item, which then reloads the page through refreshPage.
 	if ( menu_bean.hasUserMenu() ) {
		String t_user_enc = NetUtil.encodeURLParam(t_user, "UTF-8");
		// The tenant part is built first and then appended after the user, so user u1 with tenant
		// t1 gives &user=u1&_prtenant=t1, and without a tenant just &user=u1.
		String t_query_user = t_tenant == null ? "" : "&_prtenant=" + NetUtil.encodeURLParam(t_tenant,"UTF-8");
		t_query_user = "&user=" + t_user_enc + t_query_user;

      out.write("\r\n\t\t\t\tvar t_tenantUserQuery = \"");
      // The query goes into a double-quoted JavaScript string and is appended to each user item's
      // bean link, so every user page opens for this user and tenant.
      out.print( HtmlUtil.escapeDq(t_query_user) );
      out.write("\";\r\n\t\t\t\t");
			// Each item is shown to admins, and to others only while its usermenu property is 0. A
			// missing property defaults to 0, so items stay visible unless set to another value.
			// Example: usermenu.phones=1 hides the phones item for a non-admin but not for an
			// admin. The same test repeats for each item below.
			if( menu_bean.bAdmin || "0".equals(pbx_user_prop.getProperty("usermenu.user","0")) ) {

      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq(menu_bean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_USER")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
      out.print( "pbx_user_info".equals(menu1) );
      out.write(");\r\n\t\t\t\t");
}
      out.write("\r\n\t\t\t\t");
			if( menu_bean.bAdmin || "0".equals(pbx_user_prop.getProperty("usermenu.phones","0")) ) {

      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq(menu_bean.getMessage("jsp.pbxadmin.web.PbxPhones.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
      out.print( "pbx_user_phone".equals(menu1) );
      out.write(");\r\n\t\t\t\t");
}
      out.write("\r\n\t\t\t\t");
			if( menu_bean.bAdmin || "0".equals(pbx_user_prop.getProperty("usermenu.inbound","0")) ) {

      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq(menu_bean.getMessage("jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
      out.print( "pbx_user_inbound".equals(menu1) );
      out.write(");\r\n\t\t\t\t");
}
      out.write("\r\n\t\t\t\t");
			if( menu_bean.bAdmin || "0".equals(pbx_user_prop.getProperty("usermenu.voicemail","0")) ) {

      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq(menu_bean.getMessage("jsp.pbxadmin.web.PbxMessages.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
      out.print( "pbx_user_voicemail".equals(menu1) );
      out.write(");\r\n\t\t\t\t");
}
      out.write("\r\n\t\t\t\t");
						// Call status appears in the user category only for non-admins.
						if( !menu_bean.bAdmin ){
						
      out.write("\r\n\t\t\t\t\t");
									if( menu_bean.bAdmin || "0".equals(pbx_user_prop.getProperty("usermenu.callstatus","0")) ) {

      out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq(menu_bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
      out.print( "pbx_user_callstatus".equals(menu1) );
      out.write(");\r\n\t\t\t\t\t");
}
      out.write("\r\n\t\t\t\t");
						}
      out.write("\r\n\t\t\t\t");
			if( menu_bean.bAdmin || "0".equals(pbx_user_prop.getProperty("usermenu.logs","0")) ) {

      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq(menu_bean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
      out.print( "pbx_user_log".equals(menu1) );
      out.write(");\r\n\t\t\t\t");
}
      out.write("\r\n\t\t\t\t");
			if( !menu_bean.bAdmin ) {
			
      out.write("\r\n\t\t\t\t\t");
 			// Notes need both usermenu.notes and menu.notes at 0, each defaulting to 0; either one
 			// set to another value hides the item for a non-admin.
 			if ( menu_bean.bAdmin 
			|| ( "0".equals(pbx_user_prop.getProperty("usermenu.notes","0"))
			  && "0".equals(pbx_user_prop.getProperty("menu.notes","0"))) ) { 
			
      out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq(menu_bean.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
      out.print( "pbx_note".equals(menu1) );
      out.write(" );\r\n\t\t\t\t\t");
 } 
			
      out.write("\r\n\t\t\t\t");
			}
			
      out.write("\r\n\t\t\t\t");
			if( menu_bean.bAdmin || "0".equals(pbx_user_prop.getProperty("usermenu.account","0")) ) {
			
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq(menu_bean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
      out.print( "pbx_user_account".equals(menu1) );
      out.write(" );\t\t\t\t\r\n\t\t\t\t");
 }
			
      out.write("\r\n\t\t\t\t");

				// The web phone item is offered only when viewing one's own user, that user's
				// manager has tnt_webphone, and SipAdminBase.isWssEnabled() holds; the emitted
				// script then adds it only when the page is loaded over https. The link passed is
				// the webphone function itself, while the menu id string names
				// javascript:webphone().
				if ( t_user.equals( menu_bean.getSessionUser() ) ) {
					UserManager um = menu_bean.getSessionUserManager();
					if ( um != null && um.tnt_webphone && SipAdminBase.isWssEnabled()){
				
      out.write("\r\n\t\t\t\t\tif( location.protocol == \"https:\" ){\r\n\t\t\t\t\t\taddSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n\t\t\t\t\t}\t\r\n\t\t\t\t");
 
					}
				}
			
      out.write("\r\n\t\t\t\t");
 
		} else {
      out.write("\r\n\t\t\t\t");
			// Without a full user menu only the account item remains, under the same property
			// test, pointing at javascript:refreshPage().
			if ( menu_bean.bAdmin || "0".equals(pbx_user_prop.getProperty("usermenu.account","0")) ) {
		
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
      out.print( HtmlUtil.escapeDq(menu_bean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")) );
      out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
      out.print( "pbx_user_account".equals(menu1) );
      out.write(");\r\n\t\t\t\t");
 			} 
      out.write("\r\n\t\t\t");
		}
		 
      // The filled category is pushed onto _SIDEMENU_CATEGORIES, the same array the variables
      // object already holds as categories, so the content page sees it when _onReadyTop runs
      // later.
      out.write("\r\n\t\t\tvar userCategory_PbxTop = {};\r\n\t\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\t\tuserCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq(menu_bean.getMessage("jsp.pbxadmin.web.PbxFrame.USER")) );
      out.write("\";\r\n\t\t\tuserCategory_PbxTop.items = itemsUser;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
 }else if ( !UserManager.TNT || menu_bean.isTenant() ) {
		
      out.write(" \r\n\t\tvar userCategory_PbxTop = {};\r\n\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\tuserCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq(menu_bean.getMessage("jsp.pbxadmin.web.PbxFrame.USER")) );
      out.write("\";\r\n\t\tuserCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
 
	}
	
      out.write("\r\n\t\r\n\t\r\n\t\r\n\t\r\n\t");
      out.write("\r\n\r\n\t\r\n\t");
 // tenant menu
	if ( menu_bean.bAdmin && menu_bean.isTenant() && UserManager.TNT ) {
		String t_tenant_enc = NetUtil.encodeURLParam(t_tenant, "UTF-8");
		String t_query_tenant = "&_prtenant=" + t_tenant_enc;
		if ( menu_bean.isSA() ) {}

      out.write("\r\n\t\t\tvar t_tenantQuery = \"");
      out.print( HtmlUtil.escapeDq(t_query_tenant) );
      out.write("\";\r\n\t\t\tvar itemsTenant = [];\r\n     \t\taddSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
      out.print( HtmlUtil.escapeDq(menu_bean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE")) );
      out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", ");
      out.print( "pbx_extension".equals(menu1) );
      out.write(");\r\n\t\t\t");
			// DID and notes are always listed for an SA and otherwise depend on menu.did and
			// menu.notes being 0, both defaulting to 0; tenant options are listed for an SA only.
			if( menu_bean.isSA() || "0".equals(pbx_user_prop.getProperty("menu.did","0")) ) {

      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq(menu_bean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", ");
      out.print( "pbx_did".equals(menu1) );
      out.write(");\r\n\t\t\t");
}	
      out.write("\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq(menu_bean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", ");
      out.print( "pbx_prompt".equals(menu1) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq(menu_bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", ");
      out.print( "pbx_admin_callstatus".equals(menu1) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq(menu_bean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", ");
      out.print( "pbx_admin_log".equals(menu1) );
      out.write(");\r\n\t\t\t");
			if( menu_bean.isSA() || "0".equals(pbx_user_prop.getProperty("menu.notes","0")) ) {

      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq(menu_bean.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", ");
      out.print( "pbx_note".equals(menu1) );
      out.write(");\r\n\t\t\t");
 }	
      out.write("\r\n\t\t\t");
	if ( menu_bean.isSA() ) {

      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq(menu_bean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE")) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", ");
      out.print( "pbx_tenant_options".equals(menu1) );
      out.write(");\r\n\t\t\t");
 
	}
			
      out.write("\r\n\t\t\t\r\n\t\t\tvar tenantCategory_PbxTop = {};\r\n\t\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\t\ttenantCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq(menu_bean.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")) );
      out.write("\";\r\n\t\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\t\ttenantCategory_PbxTop.items = itemsTenant;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t");
 
	} else if ( UserManager.TNT && menu_bean.bAdmin ) {
		
      out.write("\r\n\t\tvar tenantCategory_PbxTop = {};\r\n\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\ttenantCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq(menu_bean.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")) );
      out.write("\";\r\n\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\ttenantCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t");
 
	}
	 
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\t\r\n\t\r\n\t");

	// PBX menu for a single-tenant administrator
	if ( menu_bean.bAdmin && !UserManager.TNT ) {

      out.write("\r\n\t\t\t");
	// The menu section receives its inputs through request attributes: the five values set here
	// are read straight back a few lines later, and _jsp_pbx_menu chooses which of its two layouts
	// is written. _jsp_pbx_bean stays set afterwards and is read again by the SIP menu section.
	request.setAttribute( "_jsp_topmenu", menu1 );
	request.setAttribute( "_jsp_t_user", t_user );
	request.setAttribute( "_jsp_t_tenant", t_tenant );
	request.setAttribute( "_jsp_pbx_bean", menu_bean );
	request.setAttribute( "_jsp_pbx_menu", "sa_single" );
      out.write("\t\t\r\n\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

	String pbx_singlemenu = (String) request.getAttribute( "_jsp_pbx_menu" );
	Bean pbx_xbean = Bean.getBean( request, response );
	String topmenu1 = (String) request.getAttribute( "_jsp_topmenu" );

	String menu_tenant = (String) request.getAttribute( "_jsp_t_tenant" );
	// A missing tenant becomes the empty string so the tenant-length tests below can run; an empty
	// tenant is what marks the SA-wide prompt and note entries as selected.
	menu_tenant = menu_tenant == null ? "" :  menu_tenant;
	// The attribute holds menu_bean, so this cast requires that bean to be a PbxBean as well.
	PbxBean pbx_menu_bean = (PbxBean) request.getAttribute( "_jsp_pbx_bean" );
	Properties pbx_singlemenu_prop = pbx_menu_bean.getPbxProp();

      out.write("\r\n\r\n        ");
 
		// sa_single layout: Extensions is always listed; prompts, routes, DID, notes and IVR are
		// forced for an SA and otherwise follow menu properties from the PBX properties. Defaults
		// differ: menu.prompt, menu.ars and menu.ivr default to 1, so a non-SA sees them only when
		// set to 0, while menu.did and menu.notes default to 0 and show unless set otherwise.
		if ( "sa_single".equals(pbx_singlemenu) ) { 
		
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",pbx_xbean)) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
      out.print( "pbx_extension".equals(topmenu1) );
      out.write(" );\r\n\t\t\t\t");
 if( pbx_menu_bean.isSA(pbx_xbean) || "0".equals(pbx_singlemenu_prop.getProperty("menu.prompt","1")) ) { 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
      out.print( "pbx_prompt".equals(topmenu1) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( pbx_menu_bean.isSA(pbx_xbean) || "0".equals(pbx_singlemenu_prop.getProperty("menu.ars","1")) ) { 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals(topmenu1) );
      out.write(" );\r\n\t\t\t\t");
} 
      out.write("\r\n\t\t\t\t");
 if( pbx_menu_bean.isSA(pbx_xbean) || "0".equals(pbx_singlemenu_prop.getProperty("menu.did","0")) ) { 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
      out.print( "pbx_did".equals(topmenu1) );
      out.write(" );\r\n\t\t\t\t");
} 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE",pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
      out.print( "pbx_admin_callstatus".equals(topmenu1) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE",pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
      out.print( "pbx_admin_log".equals(topmenu1) );
      out.write(" );\r\n\t\t\t\t");
 if( pbx_menu_bean.isSA(pbx_xbean) || "0".equals(pbx_singlemenu_prop.getProperty("menu.notes","0")) ) { 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
      out.print( "pbx_note".equals(topmenu1) );
      out.write(" );\r\n\t\t\t\t");
} 
      out.write("\r\n\t\t\t\t");
	// IVR entries need enabledIVR() first and only then the SA or property test.
	if ( pbx_menu_bean.enabledIVR() ) {
      out.write("\t\t\t\r\n\t\t\t\t\t");
 if ( pbx_menu_bean.isSA(pbx_xbean) || "0".equals(pbx_singlemenu_prop.getProperty("menu.ivr","1")) ) {
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals(topmenu1) );
      out.write(" );\r\n\t\t\t\t\t");
} 
      out.write("\t\t\t\r\n\t\t\t\t");
 } 
      out.write("\t\t\t\r\n\t\t\t\t");
 if ( pbx_menu_bean.isSA(pbx_xbean) ) {
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals(topmenu1) );
      out.write(" );\r\n\t\t\t\t");
 } 
		} else if ( "sa_mt".equals(pbx_singlemenu) ) { 
		
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",pbx_xbean)) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE",pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
      out.print( "pbx_tenants".equals(topmenu1) );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
      out.print( ("pbx_prompt".equals(topmenu1) && 0 == menu_tenant.length()) );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals(topmenu1) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
      out.print( ("pbx_note".equals(topmenu1) && 0 == menu_tenant.length()) );
      out.write(");\r\n\t\t\t");
	if ( pbx_menu_bean.enabledIVR() ) {
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals(topmenu1) );
      out.write(");\r\n\t\t\t");
} 
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals(topmenu1) );
      out.write(");\r\n\t");
}
      out.write("\r\n\r\n");
      out.write("\r\n\t");
	}
      out.write("\r\n");

	// PBX menu for the system administrator of a multi-tenant system
	if ( menu_bean.isSA() && UserManager.TNT ) {

      out.write("\r\n\t\t\t");
	// Same hand-off as the single-tenant section, but with layout sa_mt, so the block below writes
	// the multi-tenant layout for the system administrator.
	request.setAttribute( "_jsp_topmenu", menu1 );
	request.setAttribute( "_jsp_t_user", t_user );
	request.setAttribute( "_jsp_t_tenant", t_tenant );
	request.setAttribute( "_jsp_pbx_bean", menu_bean );
	request.setAttribute( "_jsp_pbx_menu", "sa_mt" );
      out.write("\t\t\r\n\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

	String pbx_singlemenu = (String) request.getAttribute( "_jsp_pbx_menu" );
	Bean pbx_xbean = Bean.getBean( request, response );
	String topmenu1 = (String) request.getAttribute( "_jsp_topmenu" );

	String menu_tenant = (String) request.getAttribute( "_jsp_t_tenant" );
	// As in the single-tenant section, a null tenant becomes empty, so the selected tests for SA
	// prompts and notes hold only outside a tenant.
	menu_tenant = menu_tenant == null ? "" :  menu_tenant;
	PbxBean pbx_menu_bean = (PbxBean) request.getAttribute( "_jsp_pbx_bean" );
	Properties pbx_singlemenu_prop = pbx_menu_bean.getPbxProp();

      out.write("\r\n\r\n        ");
 
		if ( "sa_single".equals(pbx_singlemenu) ) { 
		
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",pbx_xbean)) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
      out.print( "pbx_extension".equals(topmenu1) );
      out.write(" );\r\n\t\t\t\t");
 if( pbx_menu_bean.isSA(pbx_xbean) || "0".equals(pbx_singlemenu_prop.getProperty("menu.prompt","1")) ) { 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
      out.print( "pbx_prompt".equals(topmenu1) );
      out.write(" );\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( pbx_menu_bean.isSA(pbx_xbean) || "0".equals(pbx_singlemenu_prop.getProperty("menu.ars","1")) ) { 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals(topmenu1) );
      out.write(" );\r\n\t\t\t\t");
} 
      out.write("\r\n\t\t\t\t");
 if( pbx_menu_bean.isSA(pbx_xbean) || "0".equals(pbx_singlemenu_prop.getProperty("menu.did","0")) ) { 
      out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
      out.print( "pbx_did".equals(topmenu1) );
      out.write(" );\r\n\t\t\t\t");
} 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE",pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
      out.print( "pbx_admin_callstatus".equals(topmenu1) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE",pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
      out.print( "pbx_admin_log".equals(topmenu1) );
      out.write(" );\r\n\t\t\t\t");
 if( pbx_menu_bean.isSA(pbx_xbean) || "0".equals(pbx_singlemenu_prop.getProperty("menu.notes","0")) ) { 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
      out.print( "pbx_note".equals(topmenu1) );
      out.write(" );\r\n\t\t\t\t");
} 
      out.write("\r\n\t\t\t\t");
	if ( pbx_menu_bean.enabledIVR() ) {
      out.write("\t\t\t\r\n\t\t\t\t\t");
 if ( pbx_menu_bean.isSA(pbx_xbean) || "0".equals(pbx_singlemenu_prop.getProperty("menu.ivr","1")) ) {
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals(topmenu1) );
      out.write(" );\r\n\t\t\t\t\t");
} 
      out.write("\t\t\t\r\n\t\t\t\t");
 } 
      out.write("\t\t\t\r\n\t\t\t\t");
 if ( pbx_menu_bean.isSA(pbx_xbean) ) {
      out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals(topmenu1) );
      out.write(" );\r\n\t\t\t\t");
 } 
		} else if ( "sa_mt".equals(pbx_singlemenu) ) { 
		
      // Written for the sa_mt value set above: the layout starts with the tenant list and uses
      // type=sa links for prompts and notes.
      out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",pbx_xbean)) );
      out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE",pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
      out.print( "pbx_tenants".equals(topmenu1) );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
      out.print( ("pbx_prompt".equals(topmenu1) && 0 == menu_tenant.length()) );
      out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
      out.print( "pbx_ars".equals(topmenu1) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
      out.print( ("pbx_note".equals(topmenu1) && 0 == menu_tenant.length()) );
      out.write(");\r\n\t\t\t");
	if ( pbx_menu_bean.enabledIVR() ) {
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
      out.print( "pbx_ivr".equals(topmenu1) );
      out.write(");\r\n\t\t\t");
} 
      out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq(pbx_menu_bean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",pbx_xbean)) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
      out.print( "pbx_options".equals(topmenu1) );
      out.write(");\r\n\t");
}
      out.write("\r\n\r\n");
      out.write("\r\n\t");
	}
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\r\n\t");

	// SIP server, system and maintenance menus
	if ( menu_bean.isSA() || menu_bean.bAdmin && !UserManager.TNT ) {

      out.write("\r\n\t\t   ");
	// The SIP menu also takes its inputs through request attributes: this page fixes login to sa
	// and pbx to true, and passes UserManager.ADVANCED_SIPSV as text so it can be compared with
	// "true".
	request.setAttribute( "_jsp_sip_menu", menu1 );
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

	String sip_menu = (String) request.getAttribute("_jsp_sip_menu");
	String sip_login = (String) request.getAttribute("_jsp_sip_login");
	String sip_advanced = (String) request.getAttribute("_jsp_sip_advanced");
	String sip_pbx = (String) request.getAttribute("_jsp_sip_pbx");
	String sip_domain = (String) request.getAttribute("_jsp_sip_domain");
	Bean sip_xbean = Bean.getBean( request, response );
	// Reads the PBX bean left by the PBX menu section; when that attribute is absent no category
	// is hidden.
	PbxBean sip_pbx_bean = (PbxBean) request.getAttribute( "_jsp_pbx_bean" );

	boolean sip_server_hide = false;
	boolean sip_system_hide = false;
	boolean sip_maintenance_hide = false;
	// A PBX bean whose user is not an SA hides all three categories: SIP server, system and
	// maintenance.
	if ((sip_pbx_bean != null) && !sip_pbx_bean.isSA(sip_xbean)){
		sip_server_hide = true;
		sip_system_hide = true;
		sip_maintenance_hide = true;
	}
	
	// A login of domain gets only the domain menu; every other login value, including the sa set
	// above, gets the server, system and maintenance categories.
	if( !"domain".equals( sip_login) ){
	if ( !sip_server_hide ) {
	
      out.write("\r\n\t\t\tvar itemsSipserver = [];\r\n\t\t\tvar mSipServer = {\r\n\t\t\t\tcategory_id : \"sipservermenu\",\r\n\t\t\t\ttitle : \"SIP SERVER\",\r\n\t\t\t\ttoggleable : false,\r\n\t\t\t\titems : itemsSipserver\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n\t\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
      out.print( "sip_registered".equals(sip_menu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
      out.print( "sip_sessions".equals(sip_menu) );
      out.write(");\r\n\t\r\n\t\t\t");
 // User Authentication is listed only while SipAdminBase.isUseAuthDb() holds.
 if (SipAdminBase.isUseAuthDb() ){
				
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
      out.print( "sip_users".equals(sip_menu) );
      out.write(");\r\n\t\t\t");
} 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
      out.print( "sip_dialplan".equals(sip_menu) );
      out.write(");\r\n\t\t\t\t\t   \r\n\t\t\t");
 // Aliases are listed outside PBX mode, or inside it when the advanced flag is "true"; Domains,
 // further down, are listed only outside PBX mode.
 if ( !"true".equals(sip_pbx) || "true".equals(sip_advanced)) { 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
      out.print( "sip_alias".equals(sip_menu) );
      out.write(");\r\n\t\t\t");
}
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
      out.print( "sip_log".equals(sip_menu) );
      out.write(");\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
      out.print( "sip_pn".equals(sip_menu) );
      out.write(" );\r\n\t\t\t");
 if ( !"true".equals(sip_pbx)) { 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
      out.print( "sip_domain".equals(sip_menu) );
      out.write(" );\r\n\t\t\t");
}
      out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
      out.print( "sip_conf".equals(sip_menu) );
      out.write(");\r\n\t");
}
      out.write("\r\n\t\t\r\n\t");
// In PBX mode the system and maintenance items point to pbxadmin beans where one exists and obey
// the hide flags; otherwise sipadmin beans are used and both categories are always written. Block
// List is selected by blocklist here but by sip_blocklist in the other branch.
if( "true".equals(sip_pbx) ) {
		
	if ( !sip_system_hide ) {
	
      out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
      out.print( "status".equals(sip_menu) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
      out.print( "blocklist".equals(sip_menu) );
      out.write(");\r\n\t\t\t\t");
 // Provisioning is listed only while Provisioning.isEnable() holds, in every category that offers
 // it.
 if(Provisioning.isEnable()) { 
				    	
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
 if (!sip_maintenance_hide){
      out.write("\t\t\t\t\t\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
      out.print( "start_shutdown".equals(sip_menu) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
      out.print( "software".equals(sip_menu) );
      out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
      out.print( "m_settings".equals(sip_menu) );
      out.write(" ); \r\n\t\t\t");
 
		}
}else{

      out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerStatus\",  \"Status\", itemsSystemmenu, \"sipadmin.web.ServerStatus@system\",  ");
      out.print( "status".equals(sip_menu) );
      out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
      out.print( "sip_blocklist".equals(sip_menu) );
      out.write(");\r\n\t\t\t\t");
 if(Provisioning.isEnable()) { 
				    	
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
      // Outside PBX mode the maintenance category is always built and lacks the open flag used in
      // the PBX branch.
      out.write(");\r\n\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\t//open : false,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerInvoker\",  \"Start/Shutdown\", itemsMaintemenu, \"sipadmin.web.ServerInvoker@maintenance\",  ");
      out.print( "start_shutdown".equals(sip_menu) );
      out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Manage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"sipadmin.web.Manage&page=backup@maintenance\",  ");
      out.print( "software".equals(sip_menu) );
      out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"sipadmin.web.SipSettings\",  \"Settings\", itemsMaintemenu, \"sipadmin.web.SipSettings@maintenance\",  ");
      out.print( "m_settings".equals(sip_menu) );
      out.write(" );\r\n\t\t");
}
}else{

	// For a domain login the request bean is cast to SipAdminBase and its process domain becomes
	// an &_prdomain= suffix on the domain links; a null bean or no domain leaves the suffix empty.
	SipAdminBase sip_bean = (SipAdminBase) sip_xbean;
        String menu_prdomain = null;
	if( sip_bean != null )            menu_prdomain = sip_bean.getProcessDomain();
        menu_prdomain = menu_prdomain == null ? "" : "&_prdomain=" + NetUtil.encodeURLParam(menu_prdomain,"UTF-8");

      out.write("\r\n\t\tvar itemsDomain = [];\r\n\t\tvar mDomain = {\r\n\t\t\tcategory_id : \"domainmenu\",\r\n\t\t\ttitle : \"Domain\",\r\n\t\t\t//\"toggleable\" : true,\r\n\t\t\t\"items\" : itemsDomain\r\n\t\t}\r\n\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
      out.print(menu_prdomain);
      out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
      out.print( "sip_users".equals(sip_menu)  );
      out.write(");\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
      out.print(menu_prdomain);
      out.write("\",  \"Domains\", itemsDomain, \"sipadmin.web.DomainEdit@domainmenu\",  ");
      out.print( "sip_domain".equals(sip_menu) );
      out.write(");\r\n\t\t");
 if(Provisioning.isEnable()) { 
			    	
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
      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // Registers a before-display callback that stores this page's bean name in the tenant cookie
      // in tenant mode, otherwise in the SA cookie, and then calls initPage. It runs from
      // _onReadyTop after dojo/ready, by which time the later script block defining initPage has
      // already run.
      out.write("<!--\r\n\r\naddOnBeforeDisplay(\r\n\tfunction(){\r\n\t\t");
 if ( UserManager.TNT ) {
      out.write("\t\t\r\n\t\t\tsetTenantOpenPage( '");
      out.print( bean.getBeanName() );
      out.write("' );\r\n\t\t");
 } else {
      out.write("\t\t\r\n\t\t\tsetSaOpenPage( '");
      out.print( bean.getBeanName() );
      out.write("' );\r\n\t\t");
 }
      out.write("\r\n\t\tinitPage();\r\n\t}\r\n);\r\n\r\nfunction deleteVal( routename, rname ){\r\n\tif( confirm( '");

      // deleteVal asks for confirmation with the localized text and returns on cancel; otherwise
      // it fills form f's hidden fields with operation delete_val, the route name and the value
      // name, and submits through submitForm. The text is passed through toJsLiteral because it
      // sits inside single quotes.
      out.print( toJsLiteral(bean.getMessage("jsp.pbxadmin.web.PbxRouteDid.CONFIRM_DEL_VAL")) );

      out.write("' ) == false ){\r\n\t\treturn;\r\n\t}\r\n\tdocument.f.operation.value='delete_val';\r\n\tdocument.f.routename.value=routename;\r\n\tdocument.f.rname.value=rname;\r\n\tsubmitForm( document.f );\r\n}\t\r\n\r\n//-->\r\n");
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
      // pageBean feeds the tab bar: menu 1 selects which set of tabs is written and menu 2 names
      // the tab passed as the current one.
      PbxAdminBase pageBean = (PbxAdminBase) Bean.getBean(request, response);

	String pageMenu1 = pageBean.getMenu(1);
	String pageMenu2 = pageBean.getMenu(2);
	
      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // Resets DojoDeferred and DOJO_COOKIE to null and reassigns them in the require callback, so
      // code using them must wait for that load; tabMenuData starts as an empty list.
      out.write("<!--\r\nDojoDeferred = null;\r\nDOJO_COOKIE = null;\r\nrequire( [\"dojo/Deferred\",\"dojo/cookie\"],\r\n\tfunction( Deferred, DojoCookie ){\r\n\t\tDojoDeferred = Deferred;\r\n\t\tDOJO_COOKIE = DojoCookie;\r\n\t}\r\n);\r\n\r\nvar tabMenuData = [];\r\n//-->\r\n");
      out.write("</script>\r\n\t\t");
 // At most one branch replaces tabMenuData; for any other menu 1 value the empty default stays and
 // the tab bar receives no tabs.
 if ( "pbx_options".equals(pageMenu1) ) { 
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [\r\n\t\t\t\t\t\t[\r\n\t\t\t\t\t\t\t{name:\"");
      out.print( pageBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_SETTINGS") );
      out.write("\",id:\"general\",bean:\"pbxadmin.web.PbxOption\"},\r\n\t\t\t\t\t\t\t{name:\"");
      out.print( pageBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_USER_ACCESS") );
      out.write("\",id:\"useraccess\",bean:\"pbxadmin.web.PbxOption&page=1\"},\r\n\t\t\t\t\t\t\t{name:\"");
      out.print( pageBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE") );
      out.write("\",id:\"phonetype\",bean:\"pbxadmin.web.PbxPhoneTypeList\"}\r\n\t\t\t\t\t\t\t");
 // Setting.ADVANCED adds one more tab to the options set.
 if ( Setting.ADVANCED ) { 
      out.write("\r\n\t\t\t\t\t\t\t\t,{name:\"");
      out.print( pageBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_EXCONFIG") );
      out.write("\",id:\"exconfig\",bean:\"pbxadmin.web.PbxExConfig\"}\r\n\t\t\t\t\t\t\t");
} 
      out.write("\r\n\r\n\r\n\t\t\t\t\t\t]\r\n\t\t\t\t];\r\n\t\t\t");
      out.write("</script>\r\n\r\n\r\n\t\t");
 } else if ( "pbx_extension".equals(pageMenu1) ) { 
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
      out.print( pageBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_USER") );
      out.write("\",id:\"pbx_extension_user\",bean:\"pbxadmin.web.PbxUserList&etype=user\"},\r\n\t\t\t\t\t{name:\"");
      out.print( pageBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_RINGGROUP") );
      out.write("\",id:\"pbx_extension_ringgroup\",bean:\"pbxadmin.web.PbxUserList&etype=ringgroup\"},\r\n\t\t\t\t\t{name:\"");
      out.print( pageBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONDITIONAL") );
      out.write("\",id:\"pbx_extension_conditional\",bean:\"pbxadmin.web.PbxUserList&etype=conditional\"},\r\n\t\t\t\t\t{name:\"");
      out.print( pageBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_IVR") );
      out.write("\",id:\"pbx_extension_ivr\",bean:\"pbxadmin.web.PbxUserList&etype=ivr\"},\r\n\t\t\t\t\t{name:\"");
      out.print( pageBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONFERENCE") );
      out.write("\",id:\"pbx_extension_conference\",bean:\"pbxadmin.web.PbxUserList&etype=conference\"},\r\n\t\t\t\t\t{name:\"");
      out.print( pageBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CALLBACK") );
      out.write("\",id:\"pbx_extension_callback\",bean:\"pbxadmin.web.PbxUserList&etype=callback\"}\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
 } else if ( "redundancy".equals(pageMenu1) ) { 
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"Auto Sync\",id:\"autosync\",bean:\"pbxadmin.web.PbxAutoSync\"},\r\n\t\t\t\t{name:\"Mirroring\",id:\"sip_mirroring\",bean:\"sipadmin.web.Redundancy\"},\r\n\t\t\t\t{name:\"Heartbeat\",id:\"sip_heartbeat\",bean:\"sipadmin.web.Heartbeat\"}\r\n\t\t\t]];\r\n\t\t");
      out.write("</script>\r\n\t\t");
 } else if ( "software".equals(pageMenu1) ) { 
      // Software tabs: Report only for multi-tenant, Software Update only when isPbxMultiPbx() is
      // false, license activation only when isSaxaSmall() is false, and Remote Support only when
      // remote.support has at least three characters.
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"Back Up\",id:\"pbx_backup\",bean:\"pbxadmin.web.PbxManage&page=backup\"},\r\n\t\t\t\t\t{name:\"Restore\",id:\"pbx_restore\",bean:\"pbxadmin.web.PbxManage&page=restore\"}\r\n\t\t\t\t\t");
 if ( pageBean.isMT() ) { 
      out.write("\r\n\t\t\t\t\t\t,{name:\"Report\",id:\"pbx_report\",bean:\"pbxadmin.web.PbxTenantReport\"}\r\n\t\t\t\t\t");
} 
      out.write("\r\n\t\t\t\t\t");
 if (! pageBean.isPbxMultiPbx()) { 
      out.write("\r\n\t\t\t\t\t\t,{name:\"Software Update\",id:\"pbx_update\",bean:\"pbxadmin.web.PbxUpdate\"}\r\n\t\t\t\t\t");
} 
      out.write("\r\n\t\t\t\t\t");
 if (! pageBean.isSaxaSmall() ) { 
      out.write("\r\n\t\t\t\t\t\t,{name:\"Activate License\",id:\"pbx_reactivate\",bean:\"pbxadmin.web.PbxReactivate\"}\r\n\t\t\t\t\t");
} 
      out.write("\r\n\t\t\t\t\t");
 if( pageBean.getPbxProp().getProperty("remote.support","").length()>=3 ) { 
      out.write("\r\n\t\t\t\t\t\t,{name:\"Remote Support\",id:\"pbx_support\",bean:\"pbxadmin.web.PbxSupport\"}\r\n\t\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
 } else if ( UserManager.JSCRIPT && "pbx_admin_log".equals(pageMenu1) ) { 
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
      out.print( pageBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") );
      out.write("\",id:\"pbx_admin_log\",bean:\"pbxadmin.web.PbxAdminLog\"},\r\n\t\t\t\t\t{name:\"");
      out.print( pageBean.getMessage("jsp.pbxadmin.web.PbxIvrLog.TITLE") );
      out.write("\",id:\"pbx_ivr_log\",bean:\"pbxadmin.web.PbxIvrLog\"}\r\n\t\t\t\t]];\r\n\t\t\t");
      out.write("</script>\r\n\t\t");
 } else if ( "status".equals(pageMenu1) ) { 
      out.write("\r\n\t\t\t");
      out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"PBX\",id:\"pbx_status\",bean:\"pbxadmin.web.PbxServerStatus\"},\r\n\t\t\t\t{name:\"Media Server\",id:\"ms_status\",bean:\"pbxadmin.web.PbxServerStatus&page=ms\"},\r\n\t\t\t\t{name:\"SIP Server\",id:\"serverstatus\",bean:\"sipadmin.web.ServerStatus\"},\r\n            \t{name:\"System\",id:\"system_status\",bean:\"sipadmin.web.SystemStatus\"}\r\n\t\t\t]];\r\n\t\t");
      out.write("</script>\r\n\t\t ");
 }
      out.write("\r\n\t");
      // Hands the tabs and the current tab name to the admin frame of the parent window's
      // _FRAME_PAGE, so the page must be loaded inside that frame. initPage is empty here and
      // exists so the before-display callback has something to call.
      out.write("<script type=\"text/javascript\">\r\n\t\twindow.parent._FRAME_PAGE.getAdminFrame().setTabMenu( tabMenuData, \"");
      out.print(pageMenu2);
      out.write("\" );\r\n\t\tfunction initPage(){\r\n\t\t}\r\n\t");
      out.write("</script>");
      out.write("\r\n");
      out.write("<h1 class=\"title section_indent_l\" >");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE") );
      out.write("</h1>\r\n");
      out.write("<div class=\"section_separator_l\">");
      out.write("</div>\r\n");
      out.write("<div class=\"section_indent_l content_space_bottom\">\r\n\r\n");
 // The message block appears only for a non-empty message; message must not be null, since its
 // length is read.
 if ( 0 < bean.message.length() ) { 
      out.write("<div class=\"message\" >");
      out.print( HtmlUtil.escape(bean.message) );
      out.write("</div>");
} 
      out.write("\r\n\r\n");
      // Form f carries the hidden fields that the New button, the edit links and deleteVal fill
      // before posting to gate; bean starts as this page and is switched to PbxRouteVEdit for new
      // and edit.
      out.write("<form name=\"f\" action=\"gate\" method=\"post\">\r\n");
      out.write("<input type=hidden name=bean value=pbxadmin.web.PbxRouteDid >\r\n");
      out.write("<input type=hidden name=operation value='' >\r\n");
      out.write("<input type=hidden name=routename value='' >\r\n");
      out.write("<input type=hidden name=rname value=\"\" >\r\n");
      out.write("<input type=hidden name=pagetype value=\"did\" >\r\n\t\t");
      out.write("<div class=\"space_a\">");
      out.write("</div>\r\n\t\t");

	// One section per entry of trv: a heading with the route name, an optional New button and a
	// table whose columns come from that entry's custom fields. An empty trv leaves the form with
	// only its hidden fields.
	for ( int j=0; j < trv.length; j++ ){
		PbxRoute.TenantRouteVals rval = trv[j];
		ArrayList cf = rval.cfs.cf;
		// PbxRoute.VAL_CHAR is handed to makeValList for every row of the section and from there
		// to PbxRoute.getOneData.
		char val_char[] = PbxRoute.VAL_CHAR; 

 // A rule goes before every section but the first, so n routes produce n-1 rules.
 if ( j != 0 ) { 
      out.write("<hr />");
} 
      out.write("\r\n\t\t\r\n\t\t");
      out.write("<h3>");
      out.print( HtmlUtil.escape(rval.routename) );
      out.write("</h3>\r\n\t\t");
      out.write("<div>\r\n\t\t\t");
 // The New button needs acc 2, or acc 1 together with an SA user; any other acc value never shows
 // it. The same test gates the empty header cell and each row's delete cell, keeping the column
 // counts equal. Example: acc 1 for a non-SA user gives no button, no extra heading and no delete
 // links.
 if ( rval.cfs.acc == 2 || (rval.cfs.acc == 1 && bean.isSA())) { 
		 
      out.write("\r\n\t\t\t\t\t");
      out.write("<div class=\"vivid\">");
      // The button switches form f to PbxRouteVEdit with operation new_val and this route name,
      // then submits.
      out.write("<button data-dojo-type=\"dijit/form/Button\" type=\"button\" class=\"button_s\" onclick=\"javascript:document.f.bean.value='pbxadmin.web.PbxRouteVEdit';document.f.operation.value='new_val';document.f.routename.value='");
      out.print( toJsLiteral(rval.routename) );
      out.write("';submitForm( document.f );\">New");
      out.write("</button>");
      out.write("</div>\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t ");
      out.write("</div>\r\n\t\t");
      out.write("<table class=\"t_list\" >\r\n\t\t");
      out.write("<thead>\r\n\t\t\t");
      out.write("<tr>\r\n\t\t\t");
      out.write("<th>");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteVList.ROUTE_NAME") );
      out.write("</th>\r\n\t\t\t");

		// Header order is the value name first, then one column per listed custom field, the order
		// makeValList follows for the cells.
		makeValListHeader(bean, out, cf );
		if ( rval.cfs.acc == 2 || (rval.cfs.acc == 1 && bean.isSA())) {
			out.write("<th>");
			out.write("</th>");
		}
		

      out.write("\r\n\t\t\t");
      out.write("</tr>\r\n\t");
      out.write("</thead>\r\n\t");
      out.write("<tbody>\r\n");
 
		// Each data row is a string array: element 0 holds the enabled flag and element 2 the
		// value's name, which the edit link and deleteVal both send as rname; the remaining fields
		// are read through getOneData.
		String r[][] = rval.data;
		
		for ( int i=0; i < r.length; i++ ){
			boolean bEnable; 
			String rr[] = r[i];
			String key = rval.routename + "*" + rr[2];

      out.write("<tr class=\"mover\">\r\n\t\t\t\t");

			// Only the exact string 1 enables a row; 0, empty or any other text marks it disabled.
			bEnable = "1".equals( rr[ 0 ] ) ? true : false;

      out.write("<td ");
      out.print( bEnable ? "" : "class=\"disabled\"" );
      out.write("  >");
      // The edit link sets PbxRouteVEdit, edit_val, the route name and rname, then submits form f.
      out.write("<a href=\"javascript:document.f.bean.value='pbxadmin.web.PbxRouteVEdit';document.f.operation.value='edit_val';document.f.routename.value='");
      out.print( toJsLiteral(rval.routename) );
      out.write("';document.f.rname.value='");
      out.print( toJsLiteral(rr[2]) );
      out.write("';submitForm( document.f );\" >");
      // The shown name is HTML-escaped, and a disabled row gets the localized disabled label
      // appended in parentheses after two spaces.
      out.print(HtmlUtil.escape(rr[2])+ (bEnable ? "" : "&nbsp;&nbsp;(" + bean.getMessage("jsp.pbxadmin.web.PbxRoute.DISABLED") + ")"));
      out.write("</a>");
      out.write("</td>\r\n\t\t\t\t");

		// makeValList receives the same field list as the header, so its cells line up with the
		// headings.
		makeValList( bean, out, cf, rr, val_char, bEnable );
		if ( rval.cfs.acc == 2 || (rval.cfs.acc == 1 && bean.isSA())) {
			
      out.write("\r\n\t\t\t\t\t\t");
      out.write("<td ");
      out.print( bEnable ? "" : "class=\"disabled\"" );
      out.write("  >\r\n\t\t\t\t\t\t");
      out.write("<a class=\"delete\" title=\"");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteVList.DELETE") );
      // The delete link calls deleteVal, which asks for confirmation before posting; both names go
      // through toJsLiteral for the single-quoted arguments.
      out.write("\" href=\"javascript:deleteVal('");
      out.print( toJsLiteral(rval.routename) );
      out.write("','");
      out.print( toJsLiteral(rr[2]) );
      out.write("')\" >");
      out.write("<span>");
      out.print( bean.getMessage("jsp.pbxadmin.web.PbxRouteVList.DELETE") );
      out.write("</span>");
      out.write("</a>\r\n\t\t\t\t\t\t");
      out.write("</td>\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
      out.write("</tr>\r\n\t\t\t\t");

		}

      out.write("</tbody>\r\n\t\t");
      out.write("</table>\r\n\t\t");
      out.write("<div class=\"space_a\">");
      out.write("</div>\r\n\t\t");
      out.write("<div class=\"space_a\">");
      out.write("</div>\r\n\t\t");

	}

      out.write("\t\t\t\t\r\n");
      out.write("</form>\r\n");
      out.write("<form name=fpost action=\"gate\" >\r\n");
      out.write("<input type=hidden name=bean value=\"pbxadmin.web.PbxRouteDid\" >\r\n");
      out.write("</form>\r\n");
      out.write("</div>\r\n");
      out.write("</body>\r\n");
      out.write("</html>\r\n");
    } catch (Throwable t) {
        // Falls back to the original writer and discards whatever is still buffered, so the error
        // output does not follow half a page, then lets the page context handle the throwable;
        // output already flushed cannot be taken back.
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Always releases the page context, whether the page finished or failed.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
