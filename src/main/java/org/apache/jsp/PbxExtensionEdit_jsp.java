/*
 * Renders the extension and user edit page of the PBX admin tool as one HTML response: a head
 * holding the Dojo loader setup and page-level JavaScript, a side menu shaped by the caller's role
 * and configuration, a tab bar, and a form whose rows come from the bean's PropertyInfo array. The
 * request bean is fetched from Bean.getBean several times and cast to PbxExtensionEdit,
 * PbxAdminBase or PbxBean, so it must fit every cast used. Server values reach the browser as
 * JavaScript literals in variables, messages and _SIDEMENU_CATEGORIES, which PbxContentPage
 * receives once Dojo has parsed the page. Menu blocks pass state to each other through request
 * attributes set just before the reading block.
 */
package org.apache.jsp;

import com.galvetix.admintool.skin.SkinInfo;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.PbxUserManager;
import com.galvetix.pbxadmin.web.PbxExtensionEdit;
import com.galvetix.sipadmin.PbxBean;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.web.Provisioning;
import com.galvetix.util.HtmlUtil;
import com.galvetix.util.NetUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;
import com.galvetix.util.proptool.FilePropertyInfo;
import com.galvetix.util.proptool.NumberPropertyInfo;
import com.galvetix.util.proptool.PasswordPropertyInfo;
import com.galvetix.util.proptool.PopupPropertyInfo;
import com.galvetix.util.proptool.PropToolUtils;
import com.galvetix.util.proptool.PropertyInfo;
import com.galvetix.util.proptool.RadioPropertyInfo;
import com.galvetix.util.proptool.SectionPropertyInfo;
import com.galvetix.util.proptool.SelectPropertyInfo;
import com.galvetix.util.proptool.TextPropertyInfo;
import com.galvetix.util.proptool.TextareaPropertyInfo;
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

/**
 * Page servlet whose one request entry point is _jspService; it keeps no per-request fields, and
 * everything tied to a request lives in locals of that method.
 */
public class PbxExtensionEdit_jsp extends HttpJspBase {

  /**
   * Page paths reported through getIncludes. The static initializer fills the list once when the
   * class loads, every instance shares it, and nothing in this class changes it afterwards.
   */
  private static Vector _jspx_includes;

  static {
    // The initial capacity of seven matches the seven add calls that follow, so the Vector never
    // has to grow here; insertion order is the order getIncludes reports.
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
   * Returns the shared static Vector itself rather than a copy, so anything a caller adds or
   * removes is seen by every later caller.
   */
  public List getIncludes() {
    return _jspx_includes;
  }

  /**
   * Null passes straight through. Because JspWriter.print of a null String writes the text null, a
   * missing user in the webphone script becomes the JavaScript string 'null' instead of failing.
   * Used wherever a value sits inside a single-quoted JavaScript literal.
   */
  private static String escapeJs(String s) {
    return s == null ? null : HtmlUtil.escapeDqSq(s);
  }

  /**
   * Writes the whole page in one forward pass: head and loader setup, shared client variables,
   * side menu, tab bar, then the edit form driven by bean.getPinfo(). Any Throwable raised on the
   * way goes to the page context in the catch block, and the finally block releases the page
   * context on every path.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      // Set before the page context and its writer are obtained, because the servlet API fixes the
      // response encoding once the writer exists.
      response.setContentType("text/html;charset=UTF8");
      // The arguments mean no error page URL, a required session, an 8192-byte output buffer and
      // autoflush on. Once output passes the buffer size it is flushed, and later header changes
      // no longer take effect.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			null, true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      // Kept so the catch block can restore and clear the writer obtained here, even if out were
      // reassigned during rendering.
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
 // The request's bean, cast to the edit-page type. It later supplies pinfo, etype, uitype, user,
 // next_operation, prop and message. If the cast fails, the ClassCastException ends the page
 // through the catch block.
 PbxExtensionEdit bean = (PbxExtensionEdit) Bean.getBean(request, response); 
out.write("\r\n\r\n");
out.write("    ");
out.write("\r\n        ");
out.write("\r\n        ");
out.write("\r\n        ");
out.write("\r\n\t\t");
 // The same Bean.getBean call again, this time seen as PbxAdminBase for the head section; the cast
 // only succeeds if the request's bean is also a PbxAdminBase.
 PbxAdminBase pbxAdminBase = (PbxAdminBase) Bean.getBean(request, response); 
out.write("\r\n        ");
out.write("<html>\r\n        ");
out.write("<head>\r\n        ");
out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n        ");
out.write("<meta http-equiv=\"pragma\" content=\"no-cache\" />\r\n        ");
out.write("<meta http-equiv=\"Cache-Control\" content=\"no-store,no-cache\" />\r\n        ");
out.write("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\" />\r\n        ");
out.write("<title>");
// The title prefix is PN when showCopyRight() is true and PSN otherwise, followed by a fixed
// suffix.
out.print( pbxAdminBase.showCopyRight()?PbxAdminBase.PN:PbxAdminBase.PSN );
out.write(" Administration tool");
out.write("</title>\r\n        ");
out.write("<link rel=\"shortcut icon\" href=\"common/images/pbx/favicon.ico");
// The same rev_param suffix is appended unchanged right after the file name of the icon URL and of
// both stylesheet URLs.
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
// The body starts hidden through this class rule. _showDocumentBody, defined in the next script,
// sets display to block only after every queued before-display callback has resolved, so a
// callback that never resolves leaves the page blank.
out.write("<style type=\"text/css\">\r\n\t\t\tbody.galvetix {\r\n\t\t\t\tdisplay:none;\r\n\t\t\t}\r\n\t\t");
out.write("</style>\r\n\t\t");
out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n\t\t");
out.write("<!--\r\n\t\t\tCACHE_BUST = ");
// Emits a JavaScript literal: false when getCacheBust() is null, otherwise the value in single
// quotes after escapeDq. The same CACHE_BUST global feeds dojoConfig.cacheBust and later
// variables.cacheBust.
out.print( PbxAdminBase.getCacheBust() == null ? "false" : "'"+HtmlUtil.escapeDq(PbxAdminBase.getCacheBust())+"'"  );
out.write(";\r\n\t\t\tdojoConfig = {\r\n\t\t\t\tbaseUrl:\"common/js/\",\r\n\t            async: true, \r\n\t            isDebug: false,         \r\n\t            parseOnLoad: false,\r\n\t            tlmSiblingOfDojo:false,\r\n           \t\tcacheBust: CACHE_BUST,\r\n\t            packages:[\r\n\t\t            { name: \"dojo\", location: \"dojo/dojo\" },\r\n\t\t            { name: \"dijit\", location: \"dojo/dijit\" },\r\n\t\t            { name: \"dojox\", location: \"dojo/dojox\" },\r\n\t\t            { name: \"util\", location: \"dojo/util\" },\r\n\t\t            { name: \"galvetix\", location: \"dojo/galvetix\" }\r\n\t\t        ]\r\n            };\r\n\t\t\tvar _cookie_suffix = \"");
 // The suffix becomes part of every cookie name written by setSaOpenPage, setTenantOpenPage,
 // setUserOpenPage and setExtensionOpenPage, for example 'pbx_lastbean_user' followed by this
 // suffix.
 out.print(pbxAdminBase.getCookieSuffix()); 
out.write("\";\t\t\t\r\n        //-->\r\n\t    ");
out.write("</script>\r\n\t\t");
out.write("<script src='common/js/dojo/dojo/dojo");
// dojoExt() is inserted between the loader path and .js, so it selects which loader file name the
// browser fetches.
out.print( PbxAdminBase.dojoExt() );
out.write(".js'>");
out.write("</script>\t\r\n        ");
out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
// Defines addOnBeforeDisplay, which later scripts on this page call to queue functions, and opens
// _onReadyTop, which builds the variables object handed to PbxContentPage. Everything the Java
// code below prints, up to that function's closing brace, becomes part of the body of _onReadyTop.
out.write("<!--\r\n\t\trequire(\r\n\t\t\t[\"dijit/form/_FormWidget\"],\r\n\t\t\tfunction( _FormWidget ){\r\n\t\t           \t\t_FormWidget.prototype.scrollOnFocus = false;\r\n\t\t\t}\r\n\t\t);\r\n\t\r\n\t\t_CONTENT_PAGE = null;\r\n\t\t_SIDEMENU_CATEGORIES = [];\r\n\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS = [];\r\n\t\tfunction addOnBeforeDisplay( func ){\r\n\t\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.push(func);\r\n\t\t}\r\n\r\n\t\tfunction _onReadyTop(PbxContentPage, DojoDeferred ){\r\n\t\t\tvar _wn;\r\n\t\t\t");
 // s is reused for several unrelated values below, and each use follows the same rule: a null
 // result becomes the JavaScript null, and any other value is escaped and double-quoted.
 String s = pbxAdminBase.getWindowNameParam();  if( s == null ){ 
out.write("\r\n\t\t\t\t_wn = null;\r\n\t\t\t");
 }else{ 
out.write("\r\n\t\t\t\t_wn = \"");
out.print( HtmlUtil.escapeDq(s) );
out.write("\";\r\n\t\t\t");
 } 
out.write("\r\n\t\t\t");
  s = pbxAdminBase.getUser(); 
out.write("\r\n\t\t\tvar user = ");
out.print( s == null ? "null" : "\"" + HtmlUtil.escapeDq(s) + "\""  );
out.write(";\r\n\r\n\t\t\t");
  pbxAdminBase.getProcessTenant();	
out.write("\r\n\r\n\t\t\tvar messages = {};\r\n\t\t\tvar variables = {\r\n\t\t\t\twindow__ : window,\r\n\t\t\t\t_wn : _wn,\r\n\t\t\t\tbeanname : \"");
// beanname is escaped with escapeDq because it lands inside double quotes, like user just above
// it.
out.print( HtmlUtil.escapeDq(pbxAdminBase.getBeanName()) );
out.write("\",\r\n\t\t\t\tuser : user,\r\n\t\t\t\tcategories: _SIDEMENU_CATEGORIES,\r\n\t\t\t\tcacheBust : CACHE_BUST,\r\n\t\t\t\tmessages : messages,\r\n\t\t\t\tisGalvetix : ");
out.print( UserManager.isGalvetix(PbxAdminBase.OCD) );
out.write(",\r\n\t\t\t\tWST : ");
out.print( PbxAdminBase.WST == null ? "null" : "\"" + HtmlUtil.escapeDq(PbxAdminBase.WST) + "\""  );
out.write("\r\n\t\t\t};\r\n\t\t\t");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
  // Resolves the PbxBean that supplies the role and license values. It is the request bean itself
  // when that bean is a PbxBean, or the pbxBean field of a SipAdminBase whose bPbx flag is set. In
  // every other case pbxBean stays null and the whole block below is skipped, so variables lacks
  // keys such as isMultiTenant and messages lacks the frame entries.
  Bean baseBean = Bean.getBean(request, response);  PbxBean pbxBean = null;
    if (baseBean instanceof PbxBean) {
        pbxBean = (PbxBean) baseBean;
    } else if (baseBean instanceof SipAdminBase) {
    	SipAdminBase sipAdmin = (SipAdminBase) baseBean;
    	if( sipAdmin.bPbx ){
    		pbxBean = sipAdmin.pbxBean;	
    	}
    }		
if (pbxBean != null) {
	
out.write("\r\n\r\n");
  // Both values go through the null-or-quoted pattern below, so the client sees null rather than
  // an empty string when there is no tenant or session user.
  String processTenant = pbxBean.getPbxProcessTenant(baseBean); 
  String sessionUser = pbxBean.getSessionUser(baseBean); 
// Role flags are printed with print(boolean), which gives the bare JavaScript literals true or
// false.
out.write("\r\nvariables[\"isMultiTenant\"] = ");
out.print( pbxBean.isMT() );
out.write(";\r\nvariables[\"isTenantAdmin\"] = ");
out.print( pbxBean.isTenantAdmin(baseBean) );
out.write(";\r\nvariables[\"isTenant\"] = ");
out.print( pbxBean.isTenant(baseBean) );
out.write(";\r\nvariables[\"isPbxSA\"] = ");
out.print( pbxBean.isSA(baseBean) );
out.write(";\r\nvariables[\"processTenant\"] = ");
out.print( processTenant == null ? "null" : "\"" + HtmlUtil.escapeDq(processTenant) + "\""  );
out.write(";\r\nvariables[\"sessionUser\"] = ");
out.print( sessionUser == null ? "null" : "\"" + HtmlUtil.escapeDq(sessionUser) + "\""  );
out.write(";\r\n\r\n");
out.write("\r\n\r\n");
// Each messages entry is keyed by the same resource key that is passed to getMessage, and the
// localized text is escaped for its double-quoted slot.
out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOADING\"] = \"");
out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.LOADING", baseBean)) );
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.SELECT\"] = \"");
out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.SELECT", baseBean)) );
out.write("\";\r\n");
out.write("\r\n\r\n");
  // All license and product values are read into locals first and printed afterwards. The ints,
  // long and booleans go out as bare literals, and the Strings go through the null-or-quoted
  // pattern.
  String um_pid = pbxBean.getUserManagerPID(); 
  boolean um_isEvalVersion = pbxBean.isUserManagerEvalVersion(); 
  boolean um_isTempLicense = pbxBean.isUserManagerTempLicense(); 
  boolean um_isUnbound= pbxBean.isUserManagerUnbound(); 
  String um_getMaxConcurrentUsers = pbxBean.getUserManagerMaxConcurrentUsers(); 
  int um_getMaxUsers = pbxBean.getUserManagerMaxUsers(); 
  int um_getG729Limit = pbxBean.getUserManagerG729Limit(); 
  int um_getMaxPbxAgents = pbxBean.getUserManagerMaxPbxAgents(); 
  boolean um_isSaxa = pbxBean.isUserManagerSaxa(); 
  boolean um_isMultiline= pbxBean.isUserManagerEnabledMultiline(); 
  boolean um_palEnabled= pbxBean.isUserManagerPALEnabled(); 
  boolean um_expireDate = pbxBean.hasUserManagerExpireDate(); 
  long um_daysLeft = pbxBean.getUserManagerDaysLeft(); 
  String pbxAdminBasePN = pbxBean.getPbxAdminBasePN(); 
  String PbxAdminBase_VER = pbxBean.getPbxAdminBaseVER(); 
  boolean ars_typeB = pbxBean.getUserManagerARS_TYPE_B(); 
  boolean ars_typeC = pbxBean.getUserManagerARS_TYPE_C(); 
  boolean ars_typeD = pbxBean.getUserManagerARS_TYPE_D(); 
  boolean WOZnotPAL = pbxBean.isUserManagerJSCRIPT(); 
  String pbxAdminBaseCRT = pbxBean.getPbxAdminBaseCRT(); 
  String UserManager_getModelName = pbxBean.getUserManagerModelName(); 
  boolean showCopyRight = pbxBean.showCopyRight(baseBean); 
  boolean showWiki = pbxBean.showWiki(baseBean); 
  String pbxAdminBaseWST = pbxBean.getPbxAdminBaseWST(); 
  boolean webrtcEnabled = pbxBean.getUserManagerWEBRTC(); 
  
    // The skin is taken from the session under a fixed key and may be null; it only matters when a
    // logo path is chosen below.
    SkinInfo skinInfo = (SkinInfo) baseBean.getSessionValue("^^^SKIN");
    String logopath = null;
    // logopath stays null unless showLogo holds and the caller either fails isSA or has an option
    // code containing H1. Example: showLogo true, isSA false and no skin in the session, so the
    // path comes from the logo.path property of getCurrentUserConfigProp(). With a skin present,
    // its logo_path field is used instead, even when that field is null.
    boolean showLogo = pbxBean.isGalvetix( baseBean);
    if( showLogo && ( false == pbxBean.isSA(baseBean) || pbxBean.getOptionCode().indexOf("H1") >= 0 ) ){
        logopath = (null==skinInfo)
            ? pbxBean.getCurrentUserConfigProp().getProperty("logo.path")
            : skinInfo.logo_path;
	}

out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS\"] = \"");
out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS", baseBean)) );
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE\"] = \"");
out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE", baseBean)) );
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI\"] = \"");
out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI", baseBean)) );
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX\"] = \"");
out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX", baseBean)) );
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX\"] = \"");
out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX", baseBean)) );
out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOGOUT\"] = \"");
out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.LOGOUT", baseBean)) );
out.write("\";\r\n");
out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.CLOSE\"] = \"");
out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.CLOSE", baseBean)) );
out.write("\";\t\t\t");
out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.BUY\"] = \"");
out.print( HtmlUtil.escapeDq(pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.BUY", baseBean)) );
out.write("\";\t\t\t");
// The keys of variables are literal strings shaped like the server call that produced each value,
// such as UserManager.getPID(). Nothing on this page parses them; they are only property names.
out.write("\r\nvariables[\"PbxAdminBase.PN\"] = ");
out.print( pbxAdminBasePN == null ? "null" : "\"" + HtmlUtil.escapeDq(pbxAdminBasePN) + "\""  );
out.write(";\r\nvariables[\"UserManager.getPID()\"] = ");
out.print( um_pid == null ? "null" : "\"" + HtmlUtil.escapeDq(um_pid) + "\""  );
out.write(";\r\nvariables[\"UserManager.isEvalVersion()\"] = ");
out.print( um_isEvalVersion );
out.write(";\r\nvariables[\"PbxAdminBase.VER\"] = ");
out.print( PbxAdminBase_VER == null ? "null" : "\"" + HtmlUtil.escapeDq(PbxAdminBase_VER) + "\""  );
out.write(";\r\nvariables[\"UserManager.isTempLicense()\"] = ");
out.print( um_isTempLicense );
out.write(";\r\nvariables[\"UserManager.isUnbound()\"] = ");
out.print( um_isUnbound );
out.write(";\r\nvariables[\"UserManager.getMaxConcurrentUsers()\"] = ");
out.print( um_getMaxConcurrentUsers == null ? "null" : "\"" + HtmlUtil.escapeDq(um_getMaxConcurrentUsers) + "\""  );
out.write(";\r\nvariables[\"UserManager.getMaxUsers()\"] = ");
out.print( um_getMaxUsers );
out.write(";\r\nvariables[\"UserManager.getG729Limit()\"] = ");
out.print( um_getG729Limit );
out.write(";\r\nvariables[\"UserManager.getMaxPbxAgents()\"] = ");
out.print( um_getMaxPbxAgents );
out.write(";\r\nvariables[\"UserManager.isSaxa()\"] = ");
out.print( um_isSaxa );
out.write(";\r\nvariables[\"UserManager.isEnabledMultiline()\"] = ");
out.print( um_isMultiline );
out.write(";\r\nvariables[\"UserManager.ARS_TYPE_B\"] = ");
out.print( ars_typeB );
out.write(";\r\nvariables[\"UserManager.ARS_TYPE_C\"] = ");
out.print( ars_typeC );
out.write(";\r\nvariables[\"UserManager.ARS_TYPE_D\"] = ");
out.print( ars_typeD );
out.write(";\r\nvariables[\"UserManager.isPALEnabled()\"] = ");
out.print( um_palEnabled );
out.write(";\r\nvariables[\"UserManager.JSCRIPT\"] = ");
out.print( WOZnotPAL );
out.write(";\r\nvariables[\"UserManager.hasExpireDate()\"] = ");
out.print( um_expireDate );
out.write(";\r\nvariables[\"UserManager.getDaysLeft()\"] = ");
out.print( um_daysLeft );
out.write(";\r\nvariables[\"UserManager.WEBRTC\"] = ");
out.print( webrtcEnabled );
out.write(";\r\nvariables[\"SipAdminBase.isPnEnabled()\"] = ");
// These four SipAdminBase flags come from static calls, so they do not depend on which bean
// resolved pbxBean.
out.print( SipAdminBase.isPnEnabled());
out.write(";\r\nvariables[\"SipAdminBase.isOfEnabled()\"] = ");
out.print( SipAdminBase.isOfEnabled());
out.write(";\r\nvariables[\"SipAdminBase.isSecurityEdition()\"] = ");
out.print( SipAdminBase.isSecurityEdition());
out.write(";\r\nvariables[\"SipAdminBase.isAdvanced()\"] = ");
out.print( SipAdminBase.isAdvanced());
out.write(";\r\nvariables[\"PbxAdminBase.CRT\"] = ");
out.print( pbxAdminBaseCRT == null ? "null" : "\"" + HtmlUtil.escapeDq(pbxAdminBaseCRT) + "\""  );
out.write(";\r\nvariables[\"PbxAdminBase.getUserManagerModelName()\"] = ");
out.print( UserManager_getModelName == null ? "null" : "\"" + HtmlUtil.escapeDq(UserManager_getModelName) + "\""  );
out.write(";\r\nvariables[\"showCopyRight()\"] = ");
out.print( showCopyRight );
out.write(";\r\nvariables[\"showWiki()\"] = ");
out.print( showWiki );
out.write(";\r\nvariables[\"PbxAdminBase.WST\"] = ");
out.print( pbxAdminBaseWST == null ? "null" : "\"" + HtmlUtil.escapeDq(pbxAdminBaseWST) + "\""  );
out.write(";\r\nvariables[\"logopath\"] =  ");
out.print( logopath == null ? "null" : "\"" + HtmlUtil.escapeDq(logopath) + "\""  );
// show_statusbar is written as a constant false whatever the role. The role-based expression after
// it is inside a JavaScript line comment and has no effect.
out.write(";\r\nvariables[\"show_statusbar\"] = false;// variables[\"isPbxSA\"] || variables[\"isTenantAdmin\"];\r\n");
out.write("\r\n");
}
out.write("\r\n\r\n\t\t\t");
// _prtenant and _pruser are added only when non-null. On the client the property is then absent,
// not null, when there is no process tenant or user.
s = pbxAdminBase.getProcessTenant();  if( s != null ){
out.write("\r\n\t\t\tvariables._prtenant = \"");
out.print( HtmlUtil.escapeDq(s) );
out.write("\";\r\n\t\t\t");
}
out.write("\r\n\t\t\t");
  s = pbxAdminBase.getProcessUser();  if( s != null ){ 
out.write("\r\n\t\t\tvariables._pruser = \"");
out.print( HtmlUtil.escapeDq(s) );
out.write("\";\r\n\t\t\t");
}
// Once variables is complete, PbxContentPage is created and every function queued through
// addOnBeforeDisplay is called with the Deferred class. Any truthy return value is treated as a
// deferred to wait for.
out.write("\r\n\t\t\t\r\n\t\t\t_CONTENT_PAGE = new PbxContentPage(variables);\r\n\r\n\t\t\tvar funclen = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.length;\r\n\t\t\tvar deferreds = [];\r\n\t\t\tfor( var i = 0; i ");
// remain counts the outstanding deferreds, and the body is shown when it reaches zero. Example:
// three callbacks, two of which return deferreds, so remain starts at 2, drops to 1 and then to 0,
// and only then does _showDocumentBody run. With no deferreds it runs at once.
out.write("< funclen; i++ ){\r\n\t\t\t\tvar deferred = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS[i](DojoDeferred);\r\n\t\t\t\tif( deferred ){\r\n\t\t\t\t\tdeferreds.push( deferred );\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\tvar deferredCount = deferreds.length;\r\n\r\n\t\t\tif( deferredCount == 0 ){\r\n\t\t\t\t_showDocumentBody();\r\n\t\t\t}\r\n\t\t\telse{\r\n\t\t\t\tvar remain = deferredCount;\r\n\t\t\t\tfor( var i = 0; i ");
// Load order: the require callback stores the cookie module and waits for dojo/ready. When
// PARSE_ON_LOAD is true it parses the widgets and calls _onReadyTop from always(), so _onReadyTop
// runs after parsing whether parsing succeeded or failed. Widgets therefore exist before any
// before-display callback looks them up in the registry.
out.write("< deferredCount; i++ ){\r\n\t\t\t\t\tdeferreds[i].then(\r\n\t\t\t\t\t\tfunction( _ ){\r\n\t\t\t\t\t\t\tremain--;\r\n\t\t\t\t\t\t\tif( remain === 0 ){\r\n\t\t\t\t\t\t\t\t_showDocumentBody();\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t}\r\n\r\n\r\n\t\t}\r\n\r\n\r\n\t\tfunction _showDocumentBody(){\r\n\t\t\trequire( [\"dojo/ready\"],\r\n\t\t\t\tfunction( Ready ){\r\n\t\t\t\t\tReady(\r\n\t\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\t\t_CONTENT_PAGE.onShowDocumentBody();\r\n\t\t\t\t\t\t\tdocument.body.style.display =\"block\";\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t}\r\n\r\n\r\n\t\tPARSE_ON_LOAD =true;\r\n\t\tDOJO_COOKIE = null;\r\n        require( [\"dojo/Deferred\",\"dojo/cookie\", \"dojo/parser\",\"dojo/ready\", \"PbxAdmin/PbxContentPage\", \"dojo/domReady!\",\"dijit/form/Form\", \"dijit/form/TextBox\", \"dijit/form/CheckBox\",\"dijit/form/Select\",\"dijit/form/MultiSelect\", \"dijit/form/SimpleTextarea\",\"dijit/form/RadioButton\"],\r\n\t\t\tfunction( DojoDeferred, DojoCookie, Parser, Ready,  PbxContentPage, domReady ){\r\n\t\t\t\tDOJO_COOKIE = DojoCookie;\r\n\r\n\t\t\t\tReady(\r\n\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\tif( PARSE_ON_LOAD === true ){\r\n\t\t\t\t\t\t\tParser.parse().always( function(){ _onReadyTop(PbxContentPage, DojoDeferred); } );\r\n");
// go, go_u, submitForm, windowOpen and the other helpers delegate to _CONTENT_PAGE, which stays
// null until _onReadyTop has run, so calling them earlier throws. go_u builds a bean query with
// etype=user and the given user and opens it in the same window. trim strips only space characters
// from both ends, not tabs or newlines.
out.write("\t\t\t\t\t\t}\r\n\t\t\t\t\t\telse{\r\n\t\t\t\t\t\t\t_onReadyTop(PbxContentPage, DojoDeferred );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t\t\t);\r\n\r\n\r\n\r\n\t\t\t}\r\n        );\r\n\t\t\r\n\t\t\r\n\r\n        function go( s, openTarget  ){\r\n\t\t\t\t_CONTENT_PAGE.go( s, openTarget );\r\n        }\r\n\t\t\r\n        function go_u( s, user ){\r\n\t\t\tvar url = \"bean=\" + s  + \"&etype=user&user=\" + user;\r\n\t\t\t_CONTENT_PAGE.go( url, \"_self\");\r\n        }\r\n\r\n\t\tfunction submitForm(f){\r\n\t\t\t_CONTENT_PAGE.submitForm(f);\r\n\t\t}\r\n\t\t\r\n\t\tfunction windowOpen( url, name, features ){\r\n\t\t\t_CONTENT_PAGE.windowOpen( url, name, features );\r\n\t\t}\r\n\r\n\t\tfunction toGateUrl( queryOrGateUrl ){\r\n\t\t\treturn _CONTENT_PAGE.toGateUrl( queryOrGateUrl );\r\n\t\t}\r\n\r\n\t\tfunction addCommonParamsToString( s ){\r\n\t\t\treturn _CONTENT_PAGE.addCommonParamsToString( s );\r\n\t\t}\r\n\t\t\r\n\t\tfunction setCommonParamsToMap( oMap ){\r\n\t\t\t_CONTENT_PAGE.setCommonParamsToMap( oMap );\r\n\t\t}\r\n\r\n\r\n\tfunction trim(s) {\r\n\t\t\twhile (s.substring(0,1) == ' ') {\r\n\t\t\t\ts = s.substring(1,s.length);\r\n\t\t\t}\r\n\t\t\twhile (s.substring(s.length-1,s.length) == ' ') {\r\n\t\t\t\ts = s.substring(0,s.length-1);\r\n");
// Each setXxxOpenPage stores the given bean string in a cookie kept for 90 days through
// DOJO_COOKIE. DOJO_COOKIE is assigned only inside the require callback, so these functions need
// that callback to have run first.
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
  // A third lookup of the request bean, as PbxAdminBase, drives the side menu. getMenu(1) yields
  // the key compared against each item to mark it selected, such as pbx_user_info for the user
  // information item.
  PbxAdminBase menuBean = (PbxAdminBase) Bean.getBean(request, response); 
  String menu = menuBean.getMenu(1); 
  menuBean.getMenu(2); 
  String user = menuBean.getUser(); 
  String tenant= menuBean.getProcessTenant(); 
out.write("\r\n");
out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
// webphone only warns when no RTCPeerConnection variant exists, and then carries on. It asks the
// gate with operation=usewebphone. A reply of exactly the text true opens the phone window; any
// other reply, or a request error, sends the user to the web phone settings page instead.
out.write("<!--    \r\n\r\n\tfunction webphone(){\r\n\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n\t        // WebRTC enabled\r\n\t    }else{\r\n\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n\t    }\t\r\n\t\trequire(\r\n\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\t\tfunction( Registry, XHR ){\r\n\t\t\t\t\tvar query = 'bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=");
out.print( escapeJs(user));
out.write("';\r\n\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n\t\t\t\t\t).then(\r\n\t\t\t\t\t\tfunction( ret ){\r\n\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n\t\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
out.print( escapeJs(user));
out.write("' );\t\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t,\r\n\t\t\t\t\t\tfunction(err){\r\n\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
out.print( escapeJs(user));
// addSidemenuCategoryItem uses the link as the menu id when no id is given, then appends one item
// object to the supplied array. The category objects pushed onto _SIDEMENU_CATEGORIES hold these
// arrays by reference.
out.write("' );\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t);\r\n\t}\r\n\r\n\r\n\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n\t\tif( !menuId ){\r\n\t\t\tmenuId = link;\r\n\t\t}\r\n\t\tvar item ={\r\n\t\t\tmenu_id : menuId,\r\n\t\t\tcontent : content,\r\n\t\t\tlink : link,\r\n\t\t\tselected : selected\r\n\t\t};\r\n\t\tar.push( item );\r\n\t}\r\n\t\r\n\t\t\r\n\t");
  	// Menu visibility settings come from the PBX properties. For non-admins, each optional item
  	// needs its usermenu property to equal 0, and the default is 0, so an item shows unless the
  	// property is set to something else. Example: usermenu.phones=1 hides Phones for a non-admin
  	// but not for an admin.
  	Properties pbxProp = PbxAdminBase.getPbxProperties(); 
 // There are three outcomes. With a user, a usermenu category with items is built. With no user
 // but UserManager.TNT off or isTenant() true, an empty usermenu category is built. Otherwise
 // there is no user category at all.
 if( user != null ){ 
out.write("\r\n\t\t var itemsUser = [];\r\n\t\t");
 if( menuBean.hasUserMenu() ){ 
  // userParam carries the URL-encoded user and, only when a tenant is set, an encoded _prtenant.
  // Example: user 101 and tenant t1 give &user=101&_prtenant=t1; with no tenant it is just
  // &user=101. The client appends it to each item link.
  String _user = NetUtil.encodeURLParam(user, "UTF-8");
		  	String _tenant = tenant == null ? "" : "&_prtenant=" + NetUtil.encodeURLParam(tenant, "UTF-8");
		  	String userParam = "&user=" + _user + _tenant;
		   
out.write("\r\n\t\t\t\tvar t_tenantUserQuery = \"");
out.print( HtmlUtil.escapeDq(userParam));
out.write("\";\r\n\t\t\t\t");
 // Each item passes the link, the localized caption, the target array, a menu id ending in
 // @usermenu, and a selected flag that is true only when getMenu(1) returned the matching key.
 if( menuBean.bAdmin || "0".equals(pbxProp.getProperty("usermenu.user", "0")) ){ 
out.write("\r\n\t\t      \t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_USER")));
out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
out.print( "pbx_user_info".equals(menu) );
out.write(");\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 if( menuBean.bAdmin || "0".equals(pbxProp.getProperty("usermenu.phones", "0")) ){ 
out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxPhones.TITLE")));
out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
out.print( "pbx_user_phone".equals(menu) );
out.write(");\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 if( menuBean.bAdmin || "0".equals(pbxProp.getProperty("usermenu.inbound", "0")) ){ 
out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND")));
out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
out.print( "pbx_user_inbound".equals(menu) );
out.write(");\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 if( menuBean.bAdmin || "0".equals(pbxProp.getProperty("usermenu.voicemail", "0")) ){ 
out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxMessages.TITLE")));
out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
out.print( "pbx_user_voicemail".equals(menu) );
out.write(");\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 // The call status and notes rows appear only when bAdmin is false. Notes also need both
 // usermenu.notes and menu.notes to be 0.
 if( !menuBean.bAdmin ){ 
out.write("\r\n\t\t\t\t\t");
 if( menuBean.bAdmin || "0".equals(pbxProp.getProperty("usermenu.callstatus", "0")) ){ 
out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")));
out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
out.print( "pbx_user_callstatus".equals(menu) );
out.write(");\r\n\t\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 if( menuBean.bAdmin || "0".equals(pbxProp.getProperty("usermenu.logs", "0")) ){ 
out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")) );
out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
out.print( "pbx_user_log".equals(menu) );
out.write(");\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 if( !menuBean.bAdmin ){ 
out.write("\r\n\t\t\t\t\t");
 if( menuBean.bAdmin || ( ("0".equals(pbxProp.getProperty("usermenu.notes", "0")) && "0".equals(pbxProp.getProperty("menu.notes", "0"))) )  ) { 
out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")));
out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
out.print( "pbx_note".equals(menu) );
out.write(" );\r\n\t\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 if( menuBean.bAdmin || "0".equals(pbxProp.getProperty("usermenu.account", "0")) ){ 
out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")) );
out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
out.print( "pbx_user_account".equals(menu) );
out.write(" );\t\t\t\t\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 // The Web Phone item is emitted only for the session's own user, when getSessionUserManager()
 // returns a value with tnt_webphone set and isWssEnabled() holds. The browser then adds it only
 // on an https page. Its link is the webphone function object itself, not a bean string.
 if( _user.equals(menuBean.getSessionUser()) ){ 
  UserManager um2 = menuBean.getSessionUserManager(); 
 if( um2 != null && um2.tnt_webphone && SipAdminBase.isWssEnabled() ){ 
out.write("\r\n\t\t\t\t\tif( location.protocol == \"https:\" ){\r\n\t\t\t\t\t\taddSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n\t\t\t\t\t}\t\r\n\t\t\t\t");
}
}
out.write("\r\n\t\t\t\t");
 }else{ 
out.write("\r\n\t\t\t\t");
 if( menuBean.bAdmin || "0".equals(pbxProp.getProperty("usermenu.account", "0")) ){ 
out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")));
out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
out.print( "pbx_user_account".equals(menu) );
out.write(");\r\n\t\t\t\t");
 }        
out.write("\r\n\t\t\t");
 } 
// The user category gets the fixed id usermenu, a localized title and the items array, then is
// pushed onto _SIDEMENU_CATEGORIES. Category order in that array follows the order in which this
// page emits them.
out.write("\r\n\t\t\tvar userCategory_PbxTop = {};\r\n\t\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\t\tuserCategory_PbxTop.title = \"");
out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxFrame.USER")));
out.write("\";\r\n\t\t\tuserCategory_PbxTop.items = itemsUser;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
 }else if (!UserManager.TNT || menuBean.isTenant() ){
    
out.write(" \r\n\t\tvar userCategory_PbxTop = {};\r\n\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\tuserCategory_PbxTop.title = \"");
out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxFrame.USER")));
out.write("\";\r\n\t\tuserCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
} 
out.write("\r\n\t\r\n\t\r\n\t\r\n\t\r\n\t");
out.write("\r\n\r\n\t\r\n\t");
 // Tenant menu for an admin inside a tenant while UserManager.TNT is set. Every link except the
 // first carries the encoded _prtenant query; the extension list item runs enterExtension()
 // instead of loading a bean.
 if(menuBean.bAdmin && menuBean.isTenant() && UserManager.TNT ){ 
 String t_tenantQuery = "&_prtenant=" + NetUtil.encodeURLParam(tenant, "UTF-8") ;
		  	if( menuBean.isSA() ){
		  	}
		   
out.write("\r\n\t\t\tvar t_tenantQuery = \"");
out.print( HtmlUtil.escapeDq(t_tenantQuery));
out.write("\";\r\n\t\t\tvar itemsTenant = [];\r\n     \t\taddSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE")));
out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", ");
out.print( "pbx_extension".equals(menu) );
out.write(");\r\n\t\t\t");
 // DID routing, notes and tenant options depend on isSA(). For other callers, DID and notes follow
 // menu.did and menu.notes, where the default 0 means shown, and tenant options never appear.
 if( menuBean.isSA() || "0".equals(pbxProp.getProperty("menu.did", "0")) ){ 
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE")));
out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", ");
out.print( "pbx_did".equals(menu) );
out.write(");\r\n\t\t\t");
 } 
out.write("\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE")));
out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", ");
out.print( "pbx_prompt".equals(menu) );
out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")));
out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", ");
out.print( "pbx_admin_callstatus".equals(menu) );
out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")));
out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", ");
out.print( "pbx_admin_log".equals(menu) );
out.write(");\r\n\t\t\t");
 if( menuBean.isSA() || "0".equals(pbxProp.getProperty("menu.notes", "0")) ){ 
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")));
out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", ");
out.print( "pbx_note".equals(menu) );
out.write(");\r\n\t\t\t");
 }
out.write("\r\n\t\t\t");
 if( menuBean.isSA() ){ 
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE")));
out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", ");
out.print( "pbx_tenant_options".equals(menu) );
out.write(");\r\n\t\t\t");
 }
out.write("\r\n\t\t\t\r\n\t\t\tvar tenantCategory_PbxTop = {};\r\n\t\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\t\ttenantCategory_PbxTop.title = \"");
out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")));
out.write("\";\r\n\t\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\t\ttenantCategory_PbxTop.items = itemsTenant;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t");
 }else if( UserManager.TNT && menuBean.bAdmin ){ 
out.write("\r\n\t\tvar tenantCategory_PbxTop = {};\r\n\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\ttenantCategory_PbxTop.title = \"");
out.print( HtmlUtil.escapeDq(menuBean.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")));
out.write("\";\r\n\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\ttenantCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t");
} 
out.write("\r\n\t\r\n\t");
out.write("\r\n\t\r\n\t\r\n\t");
 // Request attributes carry state into the menu block that follows, which reads them back by name,
 // so the names set here and those read there must match. The value sa_single selects that block's
 // first branch.
 if( menuBean.bAdmin && !UserManager.TNT ){
out.write("\r\n\t\t\t");
 	request.setAttribute("_jsp_topmenu", menu);
	request.setAttribute("_jsp_t_user", user );
	request.setAttribute("_jsp_t_tenant", tenant );
	request.setAttribute("_jsp_pbx_bean", menuBean );
	request.setAttribute("_jsp_pbx_menu", "sa_single" );
 	
out.write("\t\t\r\n\t\t");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
  // A missing _jsp_t_tenant becomes an empty string so the length tests below work. _jsp_pbx_bean
  // has to be set, because getPbxProp() is called on it with no null check.
  String _jsp_pbx_menu = (String) request.getAttribute("_jsp_pbx_menu");
	Bean _jsp_menu_bean = Bean.getBean(request, response);	
  	String _jsp_topmenu = (String)request.getAttribute("_jsp_topmenu");
  	String _temp = (String)request.getAttribute("_jsp_t_tenant"); 
   	String _jsp_t_tenant = _temp == null ? "" : _temp;
  	PbxBean _jsp_bean = (PbxBean)request.getAttribute("_jsp_pbx_bean");
  	Properties _jsp_prop = _jsp_bean.getPbxProp();  
out.write("\r\n\r\n        ");
 // Defaults differ per item. menu.prompt, menu.ars and menu.ivr default to 1, so callers failing
 // isSA see those items only when the property is explicitly 0. menu.did and menu.notes default to
 // 0 and show unless changed.
 if( "sa_single".equals(_jsp_pbx_menu) ){ 
out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", _jsp_menu_bean)));
out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
out.print( "pbx_extension".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
 if( _jsp_bean.isSA(_jsp_menu_bean) || "0".equals(_jsp_prop.getProperty("menu.prompt", "1") ) ){ 
out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
out.print( "pbx_prompt".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 if( _jsp_bean.isSA(_jsp_menu_bean) || "0".equals(_jsp_prop.getProperty("menu.ars", "1") ) ){ 
out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
out.print( "pbx_ars".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 if( _jsp_bean.isSA(_jsp_menu_bean) || "0".equals(_jsp_prop.getProperty("menu.did", "0") ) ){ 
out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
out.print( "pbx_did".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
out.print( "pbx_admin_callstatus".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
out.print( "pbx_admin_log".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
 if( _jsp_bean.isSA(_jsp_menu_bean) || "0".equals(_jsp_prop.getProperty("menu.notes", "0") ) ){ 
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
out.print( "pbx_note".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 // The IVR designer item needs enabledIVR() in addition to the isSA-or-property test; the options
 // item appears only when isSA holds.
 if( _jsp_bean.enabledIVR() ){ 
out.write("\t\t\t\r\n\t\t\t\t\t");
 if( _jsp_bean.isSA(_jsp_menu_bean) || "0".equals(_jsp_prop.getProperty("menu.ivr", "1") ) ){ 
out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
out.print( "pbx_ivr".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t\t");
 } 
out.write("\t\t\t\r\n\t\t\t\t");
 } 
out.write("\t\t\t\r\n\t\t\t\t");
 if( _jsp_bean.isSA(_jsp_menu_bean) ){ 
out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
out.print( "pbx_options".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
 } 
 }else if("sa_mt".equals(_jsp_pbx_menu)){ 
out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", _jsp_menu_bean)));
out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
out.print( "pbx_tenants".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
// Prompts and notes count as selected only when no tenant is in context. Example: topmenu
// pbx_prompt with tenant t1 leaves this item unselected; with the empty tenant string it is
// selected.
out.print( "pbx_prompt".equals(_jsp_topmenu) && _jsp_t_tenant.length() == 0 );
out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
out.print( "pbx_ars".equals(_jsp_topmenu) );
out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
out.print( "pbx_note".equals(_jsp_topmenu) && _jsp_t_tenant.length() == 0 );
out.write(");\r\n\t\t\t");
 if( _jsp_bean.enabledIVR() ){ 
out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
out.print( "pbx_ivr".equals(_jsp_topmenu) );
out.write(");\r\n\t\t\t");
 } 
out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
out.print( "pbx_options".equals(_jsp_topmenu) );
out.write(");\r\n\t");
}
out.write("\r\n\r\n");
out.write("\r\n\t");
}
out.write("\r\n");
 // The same attribute hand-off as above, with sa_mt choosing the second branch of the block that
 // follows; that block reads the attributes the same way.
 if( menuBean.isSA() && UserManager.TNT ){ 
out.write("\r\n\t\t\t");
 	request.setAttribute("_jsp_topmenu", menu);
	request.setAttribute("_jsp_t_user", user );
	request.setAttribute("_jsp_t_tenant", tenant );
	request.setAttribute("_jsp_pbx_bean", menuBean );
	request.setAttribute("_jsp_pbx_menu", "sa_mt" );
 	
out.write("\t\t\r\n\t\t");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
  // These locals reuse names declared in the earlier menu block. That is legal only because each
  // copy sits inside its own if block.
  String _jsp_pbx_menu = (String) request.getAttribute("_jsp_pbx_menu");
	Bean _jsp_menu_bean = Bean.getBean(request, response);	
  	String _jsp_topmenu = (String)request.getAttribute("_jsp_topmenu");
  	String _temp = (String)request.getAttribute("_jsp_t_tenant"); 
   	String _jsp_t_tenant = _temp == null ? "" : _temp;
  	PbxBean _jsp_bean = (PbxBean)request.getAttribute("_jsp_pbx_bean");
  	Properties _jsp_prop = _jsp_bean.getPbxProp();  
out.write("\r\n\r\n        ");
 if( "sa_single".equals(_jsp_pbx_menu) ){ 
out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", _jsp_menu_bean)));
out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
out.print( "pbx_extension".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
 if( _jsp_bean.isSA(_jsp_menu_bean) || "0".equals(_jsp_prop.getProperty("menu.prompt", "1") ) ){ 
out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
out.print( "pbx_prompt".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 if( _jsp_bean.isSA(_jsp_menu_bean) || "0".equals(_jsp_prop.getProperty("menu.ars", "1") ) ){ 
out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
out.print( "pbx_ars".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 if( _jsp_bean.isSA(_jsp_menu_bean) || "0".equals(_jsp_prop.getProperty("menu.did", "0") ) ){ 
out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
out.print( "pbx_did".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
out.print( "pbx_admin_callstatus".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
out.print( "pbx_admin_log".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
 if( _jsp_bean.isSA(_jsp_menu_bean) || "0".equals(_jsp_prop.getProperty("menu.notes", "0") ) ){ 
out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
out.print( "pbx_note".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t");
 if( _jsp_bean.enabledIVR() ){ 
out.write("\t\t\t\r\n\t\t\t\t\t");
 if( _jsp_bean.isSA(_jsp_menu_bean) || "0".equals(_jsp_prop.getProperty("menu.ivr", "1") ) ){ 
out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
out.print( "pbx_ivr".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t\t");
 } 
out.write("\t\t\t\r\n\t\t\t\t");
 } 
out.write("\t\t\t\r\n\t\t\t\t");
 if( _jsp_bean.isSA(_jsp_menu_bean) ){ 
out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
out.print( "pbx_options".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\t\t");
 } 
 }else if("sa_mt".equals(_jsp_pbx_menu)){ 
out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", _jsp_menu_bean)));
out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
out.print( "pbx_tenants".equals(_jsp_topmenu) );
out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
out.print( "pbx_prompt".equals(_jsp_topmenu) && _jsp_t_tenant.length() == 0 );
out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
out.print( "pbx_ars".equals(_jsp_topmenu) );
out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
out.print( "pbx_note".equals(_jsp_topmenu) && _jsp_t_tenant.length() == 0 );
out.write(");\r\n\t\t\t");
 if( _jsp_bean.enabledIVR() ){ 
out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", _jsp_menu_bean) ));
out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
out.print( "pbx_ivr".equals(_jsp_topmenu) );
out.write(");\r\n\t\t\t");
 } 
out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
out.print( HtmlUtil.escapeDq(_jsp_bean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE", _jsp_menu_bean) ));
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
 // SIP-side menus are added for isSA callers and for admins while UserManager.TNT is off. Login sa
 // and pbx true are fixed here, and the advanced flag is passed as the string form of
 // ADVANCED_SIPSV.
 if( menuBean.isSA()||( menuBean.bAdmin && !UserManager.TNT )) { 
out.write("\r\n\t\t   ");
 	request.setAttribute("_jsp_sip_menu", menu);
	request.setAttribute("_jsp_sip_login", "sa");
	request.setAttribute("_jsp_sip_pbx", "true");
	request.setAttribute("_jsp_sip_advanced", String.valueOf(UserManager.ADVANCED_SIPSV));
 	
out.write(" \r\n\t\t   ");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
  String _jsp_sip_menu = (String) request.getAttribute("_jsp_sip_menu");
	String _jsp_sip_login = (String) request.getAttribute("_jsp_sip_login");
	String _jsp_sip_advanced = (String) request.getAttribute("_jsp_sip_advanced");
	String _jsp_sip_pbx = (String) request.getAttribute("_jsp_sip_pbx");
	String _jsp_sip_domain = (String) request.getAttribute("_jsp_sip_domain");
	Bean _jsp_bean = Bean.getBean(request, response);
	PbxBean _jsp_pbxbean = (PbxBean) request.getAttribute("_jsp_pbx_bean");
	boolean hideServer = false;
	boolean hideSystem = false;
	boolean hideMaintenance = false;
	// The server, system and maintenance sections are hidden only when a PBX bean attribute is
	// present and its isSA check fails for the request bean. When no such attribute was set,
	// nothing is hidden.
	if (_jsp_pbxbean != null && ! _jsp_pbxbean.isSA(_jsp_bean)) {
		hideServer = true;
		hideSystem = true;
		hideMaintenance = true;
	}

 // A login other than domain gets the server, system and maintenance categories. A domain login
 // gets a single domain category whose links carry the encoded _prdomain.
 if( "domain".equals(_jsp_sip_login) == false ){ 
 if( hideServer == false ) { 
out.write("\r\n\t\t\tvar itemsSipserver = [];\r\n\t\t\tvar mSipServer = {\r\n\t\t\t\tcategory_id : \"sipservermenu\",\r\n\t\t\t\ttitle : \"SIP SERVER\",\r\n\t\t\t\ttoggleable : false,\r\n\t\t\t\titems : itemsSipserver\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n\t\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
out.print( "sip_registered".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
out.print( "sip_sessions".equals(_jsp_sip_menu) );
out.write(");\r\n\t\r\n\t\t\t");
 // The user authentication item is listed only when SipAdminBase.isUseAuthDb() returns true.
 if( SipAdminBase.isUseAuthDb() ){ 
out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
out.print( "sip_users".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t");
 } 
out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
out.print( "sip_dialplan".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t\t\t   \r\n\t\t\t");
 // Aliases are listed when pbx is not the string true, or when the advanced flag is the string
 // true. Domains are listed only when pbx is not true.
 if( "true".equals(_jsp_sip_pbx) == false || "true".equals(_jsp_sip_advanced) ){ 
out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
out.print( "sip_alias".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t");
 } 
out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
out.print( "sip_log".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
out.print( "sip_pn".equals(_jsp_sip_menu) );
out.write(" );\r\n\t\t\t");
 if  ( "true".equals(_jsp_sip_pbx) == false  ){ 
out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
out.print( "sip_domain".equals(_jsp_sip_menu) );
out.write(" );\r\n\t\t\t");
 } 
out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
out.print( "sip_conf".equals(_jsp_sip_menu) );
out.write(");\r\n\t");
 } 
out.write("\r\n\t\t\r\n\t");
 // With pbx true, the status, redundancy and maintenance items point to pbxadmin beans and can be
 // hidden by the flags above. Otherwise they point to sipadmin beans and are always shown. The
 // block-list selection key differs as well: blocklist here, sip_blocklist in the other branch.
 if ( "true".equals(_jsp_sip_pbx) ){ 
 if( hideSystem == false ) { 
out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
out.print( "status".equals(_jsp_sip_menu) );
out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
out.print( "blocklist".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t\t");
 // In each branch, Provisioning appears only while Provisioning.isEnable() holds.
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
 if( hideMaintenance == false ) { 
out.write("\t\t\t\t\t\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
out.print( "start_shutdown".equals(_jsp_sip_menu) );
out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
out.print( "software".equals(_jsp_sip_menu) );
out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
out.print( "m_settings".equals(_jsp_sip_menu) );
out.write(" ); \r\n\t\t\t");
 } 
}else{ 
out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerStatus\",  \"Status\", itemsSystemmenu, \"sipadmin.web.ServerStatus@system\",  ");
out.print( "status".equals(_jsp_sip_menu) );
out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
out.print( "sip_blocklist".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t\t");
 if( Provisioning.isEnable() ){ 
out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
out.print( "provisioning".equals(_jsp_sip_menu) );
out.write("); \r\n\t\t\t    ");
 } 
out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
out.print( "openflow".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SipAutoSync\",  \"Redundancy\", itemsSystemmenu, \"sipadmin.web.SipAutoSync@system\",  ");
out.print( "redundancy".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
out.print( "tools".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
out.print( "diagnostics".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
out.print( "sysadmin".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
out.print( "email".equals(_jsp_sip_menu) );
out.write(");\r\n\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\t//open : false,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerInvoker\",  \"Start/Shutdown\", itemsMaintemenu, \"sipadmin.web.ServerInvoker@maintenance\",  ");
out.print( "start_shutdown".equals(_jsp_sip_menu) );
out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Manage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"sipadmin.web.Manage&page=backup@maintenance\",  ");
out.print( "software".equals(_jsp_sip_menu) );
out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"sipadmin.web.SipSettings\",  \"Settings\", itemsMaintemenu, \"sipadmin.web.SipSettings@maintenance\",  ");
out.print( "m_settings".equals(_jsp_sip_menu) );
out.write(" );\r\n\t\t");
 } 
 }else{ 
	// The request bean is cast to SipAdminBase, so a bean of another type throws
	// ClassCastException here. A null bean leaves processDomain null and domainParam empty.
	String processDomain = null;
	SipAdminBase sipAdmin = (SipAdminBase) _jsp_bean;
	if( sipAdmin != null ){
		processDomain = sipAdmin.getProcessDomain();
	}
	String domainParam = processDomain == null ? "" : "&_prdomain=" + NetUtil.encodeURLParam(processDomain, "UTF-8");
out.write("\r\n\t\tvar itemsDomain = [];\r\n\t\tvar mDomain = {\r\n\t\t\tcategory_id : \"domainmenu\",\r\n\t\t\ttitle : \"Domain\",\r\n\t\t\t//\"toggleable\" : true,\r\n\t\t\t\"items\" : itemsDomain\r\n\t\t}\r\n\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
out.print( domainParam );
out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
out.print( "sip_users".equals(_jsp_sip_menu) );
out.write(");\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
out.print( domainParam );
out.write("\",  \"Domains\", itemsDomain, \"sipadmin.web.DomainEdit@domainmenu\",  ");
out.print( "sip_domain".equals(_jsp_sip_menu) );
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
out.write("\r\n");
 
  	// The row descriptors come from getPinfo(), and each entry's getType() chooses which branch of
  	// the loop below renders it.
  	PropertyInfo[] pinfo = bean.getPinfo(); 

	int len = pinfo.length;
	// lastType holds a section header row waiting to be printed. It is written only just before
	// the next visible non-section row, so a section whose rows are all filtered out prints
	// nothing. Example: sections A and B followed by text X give only B's header above X, and a
	// section at the very end is never printed.
	String lastType = null;
	int iRingerTime = PropToolUtils.getIndexByKey( pinfo, "ringertime" );
	boolean isRingTime = iRingerTime >= 0;

out.write("\r\n");
out.write("<!--  link type=\"text/css\" rel=\"stylesheet\" href=\"common/css/PbxExtensionEdit.css\" /  -->\r\n");
out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
// The before-display callback returns a Deferred. It resolves only after the registry is loaded,
// the queued disabled and value settings are applied, the conference or user extras have run and
// initPage() has returned; the body stays hidden until then.
out.write("<!--\r\n\r\nREGISTRY = null;\r\naddOnBeforeDisplay(\r\n\tfunction( DojoDeferred ){\r\n\t\tvar defe = new DojoDeferred();\r\n\t\trequire(\r\n\t\t\t[\"dijit/registry\"],\r\n\t\t\tfunction( Registry){\r\n\t\t\t\tREGISTRY = Registry;\r\n\t\t\t\t\r\n\t\t\t\tfor( var idOrName in SET_DISABLED_ON_READY ){\r\n\t\t\t\t\tvar bDisabled = SET_DISABLED_ON_READY[idOrName];\r\n\t\t\t\t\tsetDisabled( idOrName, bDisabled );\r\n\t\t\t\t}\r\n\t\t\t\tfor( var idOrName in SET_VALUE_ON_READY ){\r\n\t\t\t\t\tvar val = SET_VALUE_ON_READY[idOrName];\r\n\t\t\t\t\tsetValue( idOrName, val );\r\n\t\t\t\t}\r\n\t\t\t\t");
 if( "conference".equals(bean.etype)  ){ 
out.write("\r\n\t\t\t\t\tupdateBroadcast();\r\n\t\t\t\t");
}
out.write("\r\n\t\t\t\r\n\t\t\t\t");
 if( "user".equals(bean.etype) ){ 
out.write("\r\n\t\t\t\t\tsetUserOpenPage( '");
// The remembered page is the bean name, plus &uitype= and the uitype when uitype is non-empty.
// Example: uitype account stores the bean name followed by &uitype=account; an empty uitype stores
// the bean name alone.
out.print(escapeJs(bean.getBeanName() + (bean.uitype.length()>0?"&uitype="+bean.uitype:"")) );
out.write("' );\r\n\t\t\t\t");
}
// enableAll clears disabled on every element of form f. Disabled controls are left out of a form
// submission, and gogo calls this so every value is posted.
out.write("\r\n\t\t\t\tinitPage();\r\n\t\t\t\tdefe.resolve();\r\n\t\t\t\t\r\n\t\t\t}\r\n\t\t);\r\n\t\r\n\t\treturn defe;\r\n\t}\r\n);\r\n\r\nfunction enableAll(){\r\n\tvar s = document.f.elements.length;\r\n\tfor( var i = 0; i ");
// gogo refuses to submit when the operation is not back and the user field is empty. Password
// fields are hidden before their type is switched to text, so the switch never shows the value.
// Then the operation is set, all fields are enabled and the form is submitted through
// _CONTENT_PAGE.
out.write("< s; i++ ){\r\n\t\tdocument.f.elements[i].disabled = false;\r\n\t}\r\n}\r\n\r\nfunction gogo( s  ){\r\n\tif( s != \"back\" ){\r\n\t\tvar eUser = document.f[\"user\"];\r\n\t\tif( 0 == eUser.value.length ){\r\n\t\t\t//alert( \"\" );// Extension is required. \r\n\t\t\treturn;\r\n\t\t} \r\n\t}\r\n\tvar e = document.getElementById( 'login.password' );\r\n\tif( e ){\r\n\t\te.style.display = \"none\";\r\n\t\te.type = \"text\";\r\n\t}\r\n\te = document.getElementById( 'login.password2' );\r\n\tif( e ){\r\n\t\te.style.display = \"none\";\r\n\t\te.type = \"text\";\r\n\t}\r\n\tdocument.f.operation.value = s;\r\n\tenableAll();\r\n\tsubmitForm( document.f );\r\n}\r\n\r\nfunction fpu( s  ){\r\n\tdocument.ffile.operation.value = s;\r\n\tsubmitForm( document.ffile );\r\n}\r\n\r\n\r\n//function updateFromSubScreen( val, retval ){\r\n//\tdocument.f[ retval ].value = val;\r\n//}\r\n\r\n\r\nfunction timeschedule(key){\r\n\tvar url = \"bean=pbxadmin.web.PbxScheduler&schedule=\" + document.f[ key ].value + \"&retval=\" + key;\r\n\tvar frameWindowName = _CONTENT_PAGE.getFramePage().getWindow().name;\r\n\twindowOpen( url  , \"schedule_\" + frameWindowName,\"scrollbar=0,width=700,height=386\" );\r\n");
// timeschedule opens the scheduler with the field's current value and its key as retval, in a
// window named after the current frame's window. changeStype copies the chosen stype and the user
// into form fpost, whose operation is refresh, and submits it, so changing the type reloads the
// form rather than saving.
out.write("}\r\n\r\nfunction changeStype(){\r\n\tdocument.fpost.stype.value = document.f.stype.value;\r\n\tdocument.fpost.user.value = document.f.user.value;\r\n\tsubmitForm( document.fpost );\r\n}\r\n\r\n");

// updateBroadcast exists only on conference pages. When broadcast choice 0 is selected, both
// exit.on.host.disconnected radios are forced to choice 0 and disabled; otherwise they are
// re-enabled and keep their checks. The optional argument is the clicked index as a string, and it
// takes precedence over the widget's checked state.
if( "conference".equals(bean.etype)  ){

out.write("\r\n\r\nfunction updateBroadcast( clickRadioButtonIndexString ){\r\n\tvar wBroadcast0 = REGISTRY.byId(\"broadcast0\");\r\n\tif( wBroadcast0 == null ){\r\n\t\treturn;\r\n\t}\r\n\r\n\tvar bChecked0;\r\n\tif( clickRadioButtonIndexString === undefined || clickRadioButtonIndexString === null ){\r\n\t\tbChecked0 = wBroadcast0.get(\"checked\");\r\n\t}\r\n\telse{\r\n\t\tbChecked0 = clickRadioButtonIndexString === '0';\r\n\t}\r\n\r\n\r\n\r\n\tvar c0 = REGISTRY.byId( \"exit.on.host.disconnected0\" );\r\n\tvar c1 = REGISTRY.byId( \"exit.on.host.disconnected1\" );\r\n\r\n\tif( bChecked0 ){\r\n\t\tc0.set(\"checked\", true );\r\n\t\tc1.set(\"checked\", false );\r\n\t\tc0.set(\"disabled\", true );\r\n\t\tc1.set(\"disabled\", true );\r\n\t}else{\r\n\t\tc0.set(\"disabled\", false );\r\n\t\tc1.set(\"disabled\", false );\r\n\t}\r\n\r\n\r\n}\r\n\r\n");

}

out.write("\r\n\r\n//");
// SET_DISABLED_ON_READY and SET_VALUE_ON_READY are filled by small inline scripts emitted next to
// form rows, and applied by the before-display callback once the registry is available. Those
// inline scripts run before the widgets have been parsed, so they cannot set widget state
// directly.
out.write("<id,disabled(bool)>\r\nSET_DISABLED_ON_READY = {};\r\n//");
// These accessors try the Dojo widget with the given id first, and fall back to the plain element
// of form f with that name. If neither exists, the fallback throws on the undefined element.
out.write("<id,value>\r\nSET_VALUE_ON_READY = {};\r\n\r\n\r\nfunction setValue( idOrName, val ){\r\n\tvar w = REGISTRY.byId( idOrName );\r\n\tif( w ){\r\n\t\tw.set(\"value\", val );\r\n\t}\r\n\telse{\r\n\t\tvar e = document.f[idOrName];\r\n\t\te.value = val;\r\n\t}\r\n}\r\n\r\nfunction setChecked( idOrName, val ){\r\n\tvar w = REGISTRY.byId( idOrName );\r\n\tif( w ){\r\n\t\tw.set(\"checked\", val );\r\n\t}\r\n\telse{\r\n\t\tvar e = document.f[idOrName];\r\n\t\te.value = val;\r\n\t}\r\n}\r\n\r\nfunction getChecked( idOrName  ){\r\n\tvar w = REGISTRY.byId( idOrName );\r\n\tif( w ){\r\n\t\treturn w.get(\"checked\");\r\n\t}\r\n\telse{\r\n\t\tvar e = document.f[idOrName];\r\n\t\treturn e.checked;\r\n\t}\r\n}\r\n\r\nfunction getValue( idOrName  ){\r\n\tvar w = REGISTRY.byId( idOrName );\r\n\tif( w ){\r\n\t\treturn w.get(\"value\");\r\n\t}\r\n\telse{\r\n\t\tvar e = document.f[idOrName];\r\n\t\treturn e.value;\r\n\t}\r\n}\r\n\r\nfunction getDisabled( idOrName  ){\r\n\tvar w = REGISTRY.byId( idOrName );\r\n\tif( w ){\r\n\t\treturn w.get(\"disabled\");\r\n\t}\r\n\telse{\r\n\t\tvar e = document.f[idOrName];\r\n\t\treturn e.disabled;\r\n\t}\r\n}\r\n\r\nfunction setDisabled( idOrName, val ){\r\n\tvar w = REGISTRY.byId( idOrName );\r\n");
// showVmFunc ties a text field to its voicemail checkbox: when checked it disables the field and
// fills in the VM_PREFIX value followed by the user; when unchecked it clears the field.
// showVmFunc2 clears the field either way, and greetingonlyFunc puts 0 into the field while its
// box is checked.
out.write("\tif( w ){\r\n\t\tw.set(\"disabled\", val );\r\n\t}\r\n\telse{\r\n\t\tvar e = document.f[idOrName];\r\n\t\te.disabled= val;\r\n\t}\r\n}\r\n\r\nfunction showVmFunc( propKey, idOrName ){\r\n\tvar bChecked = getChecked( idOrName );\r\n\r\n\tsetDisabled( propKey, bChecked );\r\n\tif( bChecked === true ){\r\n\t\tsetValue( propKey , \"");
// Filled in at render time, so the prefix and the user are fixed for the life of the page.
out.print( HtmlUtil.escapeDq(Setting.VM_PREFIX + bean.user));
out.write("\");\r\n\t}\r\n\telse{\r\n\t\tsetValue( propKey, \"\");\r\n\t}\r\n}\r\n\r\nfunction showVmFunc2( propKey, idOrName ){\r\n\tvar bChecked = getChecked( idOrName );\r\n\tsetDisabled(  propKey , bChecked );\r\n\tsetValue( propKey , \"\");\r\n}\r\n\r\nfunction greetingonlyFunc( propKey, idOrName ){\r\n\tvar bChecked = getChecked( idOrName );\r\n\r\n\tsetDisabled( propKey , bChecked );\r\n\tif( bChecked === true ){\r\n\t\tsetValue( propKey ,'0');\r\n\t}\r\n\telse{\r\n\t\tsetValue( propKey ,\"\");\r\n\t}\r\n}\r\n\r\n//-->\r\n");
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
  // A fourth lookup of the request bean, for the tab bar. getMenu(1) picks which tab set is built,
  // and getMenu(2) names the tab passed to setTabMenu as selected.
  PbxAdminBase bean3 = (PbxAdminBase) Bean.getBean(request, response); 
  String menu3 = bean3.getMenu(1); 
  String smenu3 = bean3.getMenu(2); 
out.write("\r\n");
out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
out.write("<!--\r\nDojoDeferred = null;\r\nDOJO_COOKIE = null;\r\nrequire( [\"dojo/Deferred\",\"dojo/cookie\"],\r\n\tfunction( Deferred, DojoCookie ){\r\n\t\tDojoDeferred = Deferred;\r\n\t\tDOJO_COOKIE = DojoCookie;\r\n\t}\r\n);\r\n\r\nvar tabMenuData = [];\r\n//-->\r\n");
out.write("</script>\r\n\t\t");
 // tabMenuData stays an empty array when no branch matches, so the frame then receives an empty
 // tab list. Each tab has a caption, an id and the bean query to load.
 if( "pbx_options".equals(menu3) ){ 
out.write("\r\n\t\t\t");
out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [\r\n\t\t\t\t\t\t[\r\n\t\t\t\t\t\t\t{name:\"");
out.print( bean3.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_SETTINGS") );
out.write("\",id:\"general\",bean:\"pbxadmin.web.PbxOption\"},\r\n\t\t\t\t\t\t\t{name:\"");
out.print( bean3.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_USER_ACCESS") );
out.write("\",id:\"useraccess\",bean:\"pbxadmin.web.PbxOption&page=1\"},\r\n\t\t\t\t\t\t\t{name:\"");
out.print( bean3.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE") );
out.write("\",id:\"phonetype\",bean:\"pbxadmin.web.PbxPhoneTypeList\"}\r\n\t\t\t\t\t\t\t");
  // The extra configuration tab is added only when Setting.ADVANCED is true; its leading comma
  // keeps the array literal valid.
  if(Setting.ADVANCED){
out.write("\r\n\t\t\t\t\t\t\t\t,{name:\"");
out.print( bean3.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_EXCONFIG") );
out.write("\",id:\"exconfig\",bean:\"pbxadmin.web.PbxExConfig\"}\r\n\t\t\t\t\t\t\t");
}
out.write("\r\n\r\n\r\n\t\t\t\t\t\t]\r\n\t\t\t\t];\r\n\t\t\t");
out.write("</script>\r\n\r\n\r\n\t\t");
}else if( "pbx_extension".equals(menu3) ){ 
out.write("\r\n\t\t\t");
out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
out.print( bean3.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_USER") );
out.write("\",id:\"pbx_extension_user\",bean:\"pbxadmin.web.PbxUserList&etype=user\"},\r\n\t\t\t\t\t{name:\"");
out.print( bean3.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_RINGGROUP") );
out.write("\",id:\"pbx_extension_ringgroup\",bean:\"pbxadmin.web.PbxUserList&etype=ringgroup\"},\r\n\t\t\t\t\t{name:\"");
out.print( bean3.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONDITIONAL") );
out.write("\",id:\"pbx_extension_conditional\",bean:\"pbxadmin.web.PbxUserList&etype=conditional\"},\r\n\t\t\t\t\t{name:\"");
out.print( bean3.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_IVR") );
out.write("\",id:\"pbx_extension_ivr\",bean:\"pbxadmin.web.PbxUserList&etype=ivr\"},\r\n\t\t\t\t\t{name:\"");
out.print( bean3.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONFERENCE") );
out.write("\",id:\"pbx_extension_conference\",bean:\"pbxadmin.web.PbxUserList&etype=conference\"},\r\n\t\t\t\t\t{name:\"");
out.print( bean3.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CALLBACK") );
out.write("\",id:\"pbx_extension_callback\",bean:\"pbxadmin.web.PbxUserList&etype=callback\"}\r\n\t\t\t\t]];\r\n\t\t\t");
out.write("</script>\r\n\t\t");
}else if("redundancy".equals(menu3)){ 
out.write("\r\n\t\t\t");
out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"Auto Sync\",id:\"autosync\",bean:\"pbxadmin.web.PbxAutoSync\"},\r\n\t\t\t\t{name:\"Mirroring\",id:\"sip_mirroring\",bean:\"sipadmin.web.Redundancy\"},\r\n\t\t\t\t{name:\"Heartbeat\",id:\"sip_heartbeat\",bean:\"sipadmin.web.Heartbeat\"}\r\n\t\t\t]];\r\n\t\t");
out.write("</script>\r\n\t\t");
}else if("software".equals(menu3)){ 
out.write("\r\n\t\t\t");
out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"Back Up\",id:\"pbx_backup\",bean:\"pbxadmin.web.PbxManage&page=backup\"},\r\n\t\t\t\t\t{name:\"Restore\",id:\"pbx_restore\",bean:\"pbxadmin.web.PbxManage&page=restore\"}\r\n\t\t\t\t\t");
 // Software tabs: Back Up and Restore always; Report only for isMT; Software Update unless
 // isPbxMultiPbx; Activate License unless isSaxaSmall; Remote Support when remote.support is at
 // least three characters long. Example: an unset property gives the empty default of length 0, so
 // there is no Remote Support tab.
 if( bean3.isMT() ){
out.write("\r\n\t\t\t\t\t\t,{name:\"Report\",id:\"pbx_report\",bean:\"pbxadmin.web.PbxTenantReport\"}\r\n\t\t\t\t\t");
}
out.write("\r\n\t\t\t\t\t");
 if( !bean3.isPbxMultiPbx() ){
out.write("\r\n\t\t\t\t\t\t,{name:\"Software Update\",id:\"pbx_update\",bean:\"pbxadmin.web.PbxUpdate\"}\r\n\t\t\t\t\t");
}
out.write("\r\n\t\t\t\t\t");
 if( !bean3.isSaxaSmall() ){
out.write("\r\n\t\t\t\t\t\t,{name:\"Activate License\",id:\"pbx_reactivate\",bean:\"pbxadmin.web.PbxReactivate\"}\r\n\t\t\t\t\t");
}
out.write("\r\n\t\t\t\t\t");
 if( bean3.getPbxProp().getProperty("remote.support","").length()>= 3 ){
out.write("\r\n\t\t\t\t\t\t,{name:\"Remote Support\",id:\"pbx_support\",bean:\"pbxadmin.web.PbxSupport\"}\r\n\t\t\t\t\t");
}
out.write("\r\n\t\t\t\t]];\r\n\t\t\t");
out.write("</script>\r\n\t\t");
}else if(UserManager.JSCRIPT && "pbx_admin_log".equals(menu3)){ 
// The two log tabs are used only when UserManager.JSCRIPT is true. Otherwise pbx_admin_log matches
// no branch and the tab list stays empty.
out.write("\r\n\t\t\t");
out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
out.print( bean3.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE"));
out.write("\",id:\"pbx_admin_log\",bean:\"pbxadmin.web.PbxAdminLog\"},\r\n\t\t\t\t\t{name:\"");
out.print( bean3.getMessage("jsp.pbxadmin.web.PbxIvrLog.TITLE") );
out.write("\",id:\"pbx_ivr_log\",bean:\"pbxadmin.web.PbxIvrLog\"}\r\n\t\t\t\t]];\r\n\t\t\t");
out.write("</script>\r\n\t\t");
}else if( "status".equals(menu3)  ){ 
out.write("\r\n\t\t\t");
out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"PBX\",id:\"pbx_status\",bean:\"pbxadmin.web.PbxServerStatus\"},\r\n\t\t\t\t{name:\"Media Server\",id:\"ms_status\",bean:\"pbxadmin.web.PbxServerStatus&page=ms\"},\r\n\t\t\t\t{name:\"SIP Server\",id:\"serverstatus\",bean:\"sipadmin.web.ServerStatus\"},\r\n            \t{name:\"System\",id:\"system_status\",bean:\"sipadmin.web.SystemStatus\"}\r\n\t\t\t]];\r\n\t\t");
out.write("</script>\r\n\t\t ");
}
out.write("\r\n\t");
// Calls into window.parent._FRAME_PAGE, so the page has to be loaded inside a parent window that
// defines it. initPage is defined empty here and is called by the before-display callback.
out.write("<script type=\"text/javascript\">\r\n\t\twindow.parent._FRAME_PAGE.getAdminFrame().setTabMenu( tabMenuData, \"");
out.print(smenu3);
out.write("\" );\r\n\t\tfunction initPage(){\r\n\t\t}\r\n\t");
out.write("</script>");
out.write("\r\n");
out.write("<h1 class=\"title section_indent_l\">");
// The title key ends with the upper-cased uitype when one is set, and with the upper-cased etype
// otherwise. Example: uitype account gives the key ending TITLE_ACCOUNT; an empty uitype with
// etype user gives TITLE_USER.
out.print(bean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_"+(bean.uitype.length()>0?bean.uitype.toUpperCase():bean.etype.toUpperCase())));
out.write("</h1>\r\n");
out.write("<div class=\"section_separator_l\">");
out.write("</div>\r\n");
out.write("<div class=\"section_indent_l content_space\" >\r\n");
 // A message box appears only for a non-empty bean.message, which is escaped with HtmlUtil.escape
 // before printing.
 if( bean.message.length() > 0 ){ 
out.write("\r\n\t");
out.write("<div class=\"message\" >");
out.print( HtmlUtil.escape(bean.message) );
out.write("</div>\r\n\t");
out.write("<div class=\"space_a\" >");
out.write("</div>\r\n");
}
out.write("\r\n");
// Multipart encoding lets file rows upload along with the text fields. etype, uitype and the sync
// token travel as hidden inputs so the submit keeps the same context.
out.write("<form name=\"f\" action=\"gate\" method=\"post\" enctype=\"multipart/form-data\" autocomplete=\"off\" >\r\n");
out.write("<input type=hidden name=bean value=\"pbxadmin.web.PbxExtensionEdit\" >\r\n");
out.write("<input type=\"hidden\" name=\"etype\" value=\"");
out.print(HtmlUtil.escape(bean.etype));
out.write("\" />\r\n");
out.write("<input type=\"hidden\" name=\"uitype\" value=\"");
out.print(HtmlUtil.escape(bean.uitype));
out.write("\" />\r\n");
out.write("<input type=\"hidden\" name=\"sst\" value=\"");
out.print(bean.getSyncToken());
out.write("\" >\r\n");
out.write("<table>\r\n");
 // For a user edit outside new_edit, the user id goes only in a hidden field. Otherwise an
 // extension row is shown: editable during new_edit, with at most 18 characters, and as plain text
 // plus a hidden field afterwards.
 if( "user".equals(bean.etype) && !"new_edit".equals( bean.next_operation) ){ 
out.write("\r\n\t");
out.write("<input type=\"hidden\" name=\"user\" value=\"");
out.print(HtmlUtil.escape(bean.user));
out.write("\" />\r\n");
 }else{ 
// extension/account


out.write("\r\n");
out.write("<tbody>\r\n");
out.write("<tr>\r\n\t");
out.write("<td>\r\n\t\t");
out.write("<label class=\"row_title\">");
out.print(bean.getMessage("jsp.pbxadmin.web.PbxExtensionEdit.EXTENSION") );
out.write("</label>\r\n\t");
out.write("</td>\r\n\t");
out.write("<td>\r\n\t\t");
 if( "new_edit".equals( bean.next_operation) ){ 
out.write("\r\n\t\t\t");
out.write("<input data-dojo-type=\"dijit/form/TextBox\" type=\"text\" size=\"40\" maxlength=\"18\" id=\"extension\" name=\"user\" value=\"");
out.print(HtmlUtil.escape(bean.user));
out.write("\" />\r\n\t\t");
 }else{ 
out.write("\r\n\t\t\t");
 out.print(HtmlUtil.escape(bean.user)); 
out.write("\r\n\t\t\t");
out.write("<input type=\"hidden\" name=\"user\" value=\"");
out.print(HtmlUtil.escape(bean.user));
out.write("\" />\r\n\t\t");
} 
out.write("\r\n\t");
out.write("</td>\r\n");
out.write("</tr>\r\n");
} 
out.write("\r\n\t\t\t\t");
  // Each descriptor passes five filters before a row is produced: canShow, the useracc per-key
  // switch for non-admins, vnmode-only, access.level admin, and the user.level rule.
  Properties UserClass = PbxExtensionEdit.getPbxProperties(); 
		for (int i=0;i<len;i++){
			PropertyInfo prop = pinfo[i];
			String t = prop.getType();
			String key = prop.strKey;
			if( false == PbxExtensionEdit.canShow(key) )continue;
			// For non-admins a row needs useracc.<key> equal to 0, which is also the default;
			// false != x here is just x. Example: useracc.stype=1 hides stype from a non-admin.
			if( bean.bAdmin || false != "0".equals(UserClass.getProperty("useracc."+key, "0") )){ 
			  // Rows whose vnmode-only property is true, compared ignoring case, appear only when
			  // UserManager.VIRTUAL_NUMBER_MODE is on.
			  if( UserManager.VIRTUAL_NUMBER_MODE || ! "true".equalsIgnoreCase(prop.getProperty("vnmode-only", "false"))) {
				if( bean.bAdmin || ! "admin".equals( prop.getProperty("access.level") )){ 
					// A row whose user.level contains user is hidden when the edited entry has
					// admin=true in its properties or its user equals UserManager.SA ignoring
					// case. Rows without user.level always pass. Example: user.level=user and
					// admin=true in bean.prop hide the row.
					String user_level = prop.getProperty("user.level");
					if( (user_level == null || user_level.indexOf("user") < 0)
							|| ( !"true".equals(bean.prop.getProperty("admin")) && !UserManager.SA.equalsIgnoreCase(bean.user) )
					){ 
						// rec.delete.days is skipped when Setting.RECORD_IN_MAILBOX is on, and
						// skipping it does not flush a pending section header.
						if( Setting.RECORD_IN_MAILBOX && pinfo[i].strKey.equals("rec.delete.days")) {
							// hide
						} else {
							// A pending section header is flushed just before the first
							// non-section row that survives all the filters.
							if( lastType != null && false == t.equals(SectionPropertyInfo.TYPE) ){ 
								out.print( lastType );
								lastType = null;
							}
							// Text and number rows share one branch and are both cast to
							// TextPropertyInfo, so a number descriptor must be a TextPropertyInfo
							// for the cast to succeed.
							if( t.equals(TextPropertyInfo.TYPE) || t.equals(NumberPropertyInfo.TYPE)){ 

out.write("\r\n\t\t\t\t\t    \t");
out.write("<tr>\r\n\t\t\t\t\t\t\t");
out.write("<td>\r\n\t\t\t\t\t\t\t\t");
out.write("<label class=\"row_title\" for=\"");
out.print(HtmlUtil.escape(key));
out.write("\" title=\"");
out.print(HtmlUtil.escape(prop.strComment));
out.write("\">");
out.print(prop.strCaption);
out.write("</label>\r\n\t\t\t\t\t\t\t");
out.write("</td>");
out.write("<td>\r\n\t\t\t\t\t\t\t");
	out.print( "<input data-dojo-type=\"dijit/form/TextBox\" type=\"text\" size=\"40\" ");
	// maxlength is left out when getMaxLength() returns Integer.MAX_VALUE, so that value means no
	// limit on the field.
	if( ((TextPropertyInfo)prop).getMaxLength() != Integer.MAX_VALUE ){
		out.print( "maxlength=\"" + ((TextPropertyInfo)prop).getMaxLength() + "\" " ); 
	}
	out.println( "id=\"" + HtmlUtil.escape(key) + "\" " );
	out.println( "name=\"" + HtmlUtil.escape(key) + "\" " );
    // The stored value wins. Only a missing key falls back to the descriptor default, so an empty
    // stored string stays empty.
    String value = bean.prop.getProperty(key, null);
    if( value == null ){
    	value = ((TextPropertyInfo)prop).getDefault();
    }
    // Three keys can be replaced by read-only placeholders: queuingtime shows 0 without
    // tnt_CALL_QUEUING, index shows empty without switch patterns, and aotomonitor shows empty
    // without tnt_AUTO_MONITORING. The red PRO_ONLY note follows a second check for queuingtime
    // and aotomonitor, so those can be read-only without it, while index always shows it.
    if( ! bean.um.tnt_CALL_QUEUING && "queuingtime".equals(key) ){
    	out.println( "value=\"0\" readonly />" );
    	if( ! bean.um.isEnabledCallQueue() ){
    		out.println( "<font color=\"red\">" + bean.getMessage("jsp.pbxadmin.web.PbxUserEdit.PRO_ONLY") + "</font>" );
    	}
    }else if( ! bean.um.isEnabledSwitchPatterns() && "index".equals(key) ){
    	out.println( "value=\"\" readonly /><font color=red>" + bean.getMessage("jsp.pbxadmin.web.PbxUserEdit.PRO_ONLY") + "</font>" );
    }
    else if( !bean.um.tnt_AUTO_MONITORING && "aotomonitor".equals(key) ){
    	out.println( "value=\"\" readonly />" );
    	if( ! bean.um.CONFERENCE ){
    		out.println( "<font color=red>" + bean.getMessage("jsp.pbxadmin.web.PbxUserEdit.PRO_ONLY") + "</font>" );
    	}
    }else{
    	out.println( "value=\"" + HtmlUtil.escape(value) + "\" />" );
    }
    // When the descriptor has a voicemail.caption, a checkbox named key.voicemail follows the
    // field. A stored true starts the checkbox checked and queues the field to be disabled and set
    // on ready: to the VM_PREFIX value plus the user when showVm() holds, or to empty otherwise.
    String caption_ = prop.getProperty("voicemail.caption");
	if( caption_ != null && caption_.length() > 0 ){
		String keyVM = key + ".voicemail";
		String checked_VM = "";
		String valvm = bean.prop.getProperty( keyVM );
		if( "true".equals( valvm ) ){
			if( bean.um.showVm() ){
				out.println( "<script language=\"JavaScript\" type=\"text/javascript\" >SET_DISABLED_ON_READY['" + key + "']=true; SET_VALUE_ON_READY['" + key + "']='" + escapeJs(Setting.VM_PREFIX + bean.user) + "';</script>" );
			}else{
				out.println( "<script language=\"JavaScript\" type=\"text/javascript\" >SET_DISABLED_ON_READY['" + key + "']=true; SET_VALUE_ON_READY['" + key + "']='';</script>" );
			}
			checked_VM = "checked";
		}
		
		// showVm() decides whether clicking the box fills the field through showVmFunc or only
		// clears it through showVmFunc2.
		if( bean.um.showVm() ) {
			out.println( "<input data-dojo-type=\"dijit/form/CheckBox\" type=\"checkbox\" onclick=\"showVmFunc('" + key + "','" + keyVM + "');\" id=\"" + keyVM + "\" name=\"" + keyVM + "\" " + checked_VM + " > " + HtmlUtil.escape( prop.getProperty("voicemail.caption") ) );
		} else {
			out.println( "<input data-dojo-type=\"dijit/form/CheckBox\" type=\"checkbox\" onclick=\"showVmFunc2('" + key + "','" + keyVM + "');\" id=\"" + keyVM + "\" name=\"" + keyVM + "\" " + checked_VM + " > " + HtmlUtil.escape( prop.getProperty("voicemail.caption") ) );
		}
	}
	/* "Greeting Only" checkbox for the recordlength* keys */
	if( key.startsWith("recordlength") ){
		// Every key starting with recordlength gets a key.greetingonly checkbox. A stored true
		// pre-checks the box and queues the field to be disabled with the value 0.
		String keyGO = key + ".greetingonly";
		String checked_GO = "";
		String valGO = bean.prop.getProperty( keyGO );
		if( "true".equals( valGO ) ){
			out.println( "<script language=\"JavaScript\" type=\"text/javascript\" >SET_DISABLED_ON_READY['" + key + "']=true; SET_VALUE_ON_READY['" + key + "']='0';</script>" );
			checked_GO = "checked";
		}
		out.println( "<input data-dojo-type=\"dijit/form/CheckBox\" type=\"checkbox\" onclick=\"greetingonlyFunc('" + key + "','" + keyGO + "');\" id=\"" + keyGO + "\" name=\"" + keyGO + "\" " + checked_GO + " > " + HtmlUtil.escape( prop.getProperty("greetingonly.caption") ) );
	}

out.write("\r\n\t\t\t\t\t\t\t");
out.write("</td>\r\n\t\t\t\t\t\t");
out.write("</tr>\r\n\t\t\t\t\t\t");
} else if( t.equals( SelectPropertyInfo.TYPE ) ){ 

// Select rows write the label cell straight to the writer, and the row is closed after the
// PRO_ONLY check below.
out.println( "<tr><td>" );
		out.print( "<label class=row_title for=\"" + HtmlUtil.escape(key) + "\" title=\"" + HtmlUtil.escape(prop.strComment) + "\" >" );  
		out.println( prop.strCaption );
		out.print( "</label>" );
		out.print( "</td><td>" );
		
	SelectPropertyInfo selProp = (SelectPropertyInfo)prop;
	String[] options = selProp.getOptions();
	String[] values = selProp.getValues();
	// Outside new_edit, stype is shown as the caption matching the stored value, plus a hidden
	// input. If no value matches, neither the text nor the input is written, and stype is not
	// posted.
	if( ! "new_edit".equals( bean.next_operation) && "stype".equals(key) ){
		// stype displayed as text
		String mst = bean.prop.getProperty( key );
		for( int iST = 0; iST < options.length; iST ++ ){
			if( values[iST].equals(mst) ){
				out.println( options[iST] );
				out.println( "<input type=hidden id=\"" + HtmlUtil.escape(key) + "\" name=\"" + HtmlUtil.escape(key) + "\" value=\"" + values[iST] + "\" >" );
				break;
			}
		}
	}else{
		out.print( "<select data-dojo-type=\"dijit/form/Select\" ");
		if( "stype".equals(key) ){
			out.print( " onchange=\"changeStype()\" " );
		}
		// Because && binds tighter than ||, each key is paired with its own tnt_ flag, and any
		// matching pair disables the whole select.
		if( "recording".equals(key)&& !bean.um.tnt_CALL_RECORDING 
		|| "emailnotification".equals(key)&& !bean.um.tnt_VOICEMAIL_EMAIL
		|| "emailattachment".equals(key)&& !bean.um.tnt_VOICEMAIL_EMAIL
		|| "canjoin".equals(key)&& !bean.um.tnt_CONFERENCE
		|| "allowjoin".equals(key)&& !bean.um.tnt_CONFERENCE
		){
			out.print( " disabled=\"true\" "  );
		}
		out.println( "id=\"" + HtmlUtil.escape(key) + "\" " );
		out.println( "name=\"" + HtmlUtil.escape(key) + "\" >" );
		String mst = bean.prop.getProperty( key );
		// An unset key falls back to the default property. An option is selected only on an exact
		// string match.
		if(mst == null) {
			mst = prop.getProperty( "default" );
		}
		for( int iST = 0; iST < options.length; iST ++ ){
			String checked = "";
			if( values[iST].equals(mst) ){
				checked  = " selected=\"selected\" ";
			}
			// For stype the first matching rule wins. fm without ARFD, aa without
			// tnt_AUTOATTENDANT and rr without tnt_ROUNDROBIN_TOPDOWN are listed with an upgrade
			// note but stay selectable, while scr and fl are left out when tnt_JSCRIPT is off.
			// Other keys always take the plain branch.
			if (!PbxUserManager.isEnabledARFD()
					&& "stype".equals(key)
					&& values[iST].equals("fm")
			) {
				out.println( "<option value='" + values[iST] + "'" + checked + " >" + options[iST] + "("+ bean.getMessage("jsp.pbxadmin.web.PbxAdminBase.UPGRADE_REQUIRED") +")</option>");
			} else if (!bean.um.tnt_AUTOATTENDANT
					&& "stype".equals(key)  && values[iST].equals("aa")
			) {
				out.println( "<option value='" + values[iST] + "'" + checked + " >" + options[iST] + "("+ bean.getMessage("jsp.pbxadmin.web.PbxAdminBase.UPGRADE_REQUIRED") +")</option>");
			} else if (!bean.um.tnt_JSCRIPT
					&& "stype".equals(key) && (values[iST].equals("scr") || values[iST].equals("fl"))
			) {
				// not listed without script support
			} else if (!bean.um.tnt_ROUNDROBIN_TOPDOWN
					&& "stype".equals(key)  && values[iST].equals("rr")
			) {
				out.println( "<option value='" + values[iST] + "'" + checked + " >" + options[iST] + "("+ bean.getMessage("jsp.pbxadmin.web.PbxAdminBase.UPGRADE_REQUIRED") +")</option>");
			} else {
				out.println( "<option value='" + values[iST] + "'" + checked + " >" + options[iST] + "</option>");
			}
		}
		out.print( "</select>" );
	}
				// The PRO_ONLY note uses the static PbxUserManager flags, not the tnt_ flags on
				// bean.um that disabled the select. Example: CONFERENCE on but tnt_CONFERENCE off
				// disables canjoin without showing the note.
				if( ("recording".equals(key) && !PbxUserManager.isEnabledCallRecording(  )
				|| ("emailnotification".equals(key) && !PbxUserManager.VOICEMAIL_EMAIL )
				|| ("emailattachment".equals(key) && !PbxUserManager.VOICEMAIL_EMAIL )
				|| ("canjoin".equals(key) && !PbxUserManager.CONFERENCE )
				|| ("allowjoin".equals(key) && !PbxUserManager.CONFERENCE )
				) ){
					out.print( " <font color=red>" + bean.getMessage("jsp.pbxadmin.web.PbxUserEdit.PRO_ONLY") + "</font> " );
				}
				out.println( "</td></tr>" );

}else if( t.equals( RadioPropertyInfo.TYPE ) ){ 

out.write("<tr>\r\n\t\t\t\t");
out.write("<td>\r\n\t\t\t\t\t");
out.write("<label class=\"row_title\" for=\"");
out.print(HtmlUtil.escape(key));
out.write("\" TITLE=\"");
out.print(HtmlUtil.escape(prop.strComment));
out.write("\" >\r\n\t\t\t\t\t\t");
out.print(prop.strCaption);
out.write("&nbsp;\r\n\t\t\t\t\t");
out.write("</label>\r\n\t\t\t\t");
out.write("</td>\r\n\t\t\t\t");
out.write("<td style=\"vertical-align:middle\" >\r\n\t\t\t\t\t");
  // Radio rows use the same tnt_ flag rule as selects, but here the PRO_ONLY note follows
  // radioDisabled directly.
  RadioPropertyInfo rProp = (RadioPropertyInfo)prop; 
  String[] options = rProp.getOptions(); 
  String[] values = rProp.getValues(); 
  boolean radioDisabled = false; 
 if( "recording".equals(key)&& !bean.um.tnt_CALL_RECORDING 
	|| "emailnotification".equals(key)&& !bean.um.tnt_VOICEMAIL_EMAIL
	|| "emailattachment".equals(key)&& !bean.um.tnt_VOICEMAIL_EMAIL
	|| ("canjoin".equals(key)&& !bean.um.tnt_CONFERENCE )
	|| ("allowjoin".equals(key)&& !bean.um.tnt_CONFERENCE )
	){
		radioDisabled = true; 
}
  // The stored value is used first, then the default property. The radio whose value equals it
  // exactly is checked, and none is checked if nothing matches.
  String v = bean.prop.getProperty( key );
					if( v == null ){
						v = prop.getProperty( "default" );
					}
					String kid = HtmlUtil.escape(key);  

						for( int iR = 0; iR < options.length; iR++ ){ 
							// Radio ids are the escaped key plus the option index, for example
							// broadcast0 and broadcast1, which are the ids updateBroadcast looks
							// up. All radios share the key as their name, so only the checked one
							// is posted.
							String id = kid + iR;
out.print( "<input data-dojo-type=\"dijit/form/RadioButton\" type=\"radio\" ");
// A radio is disabled when the descriptor says so or when the tnt_ flag rule above fired.
if( (prop.getDisabled()||radioDisabled) ) out.print( "disabled=\"disabled\" ");
								String strChecked = "";
								if( values[iR].equals(v) ){
									strChecked = " checked=\"checked\" ";
								}
								// Only the broadcast radios on a conference page call
								// updateBroadcast, passing their index as a string.
								if( "conference".equals(bean.etype) && "broadcast".equals(kid) ){
								out.print( " onclick=\"updateBroadcast('" + iR + "')\""  );
								}
								out.print( " id=\"" + id + "\" " );
								out.print( "name=\"" + kid + "\" " );
								out.print( "value='"+values[iR] 
										+ "'" + strChecked 
										+" />&nbsp;" 
										+ options[iR] );
								out.println( "&nbsp;&nbsp;" );
							
}
 	if( radioDisabled ){
						out.print( " <font color=red>" + bean.getMessage("jsp.pbxadmin.web.PbxUserEdit.PRO_ONLY") + "</font> " );
					}
					
out.write("\r\n\t\t\t\t");
out.write("</td>\r\n\t\t\t");
out.write("</tr>\t\r\n\t\t\t");

							}else if( t.equals( PopupPropertyInfo.TYPE ) ){ 

out.println( "<tr><td>" );
								out.print( "<label class=row_title for=\"" + HtmlUtil.escape(key) + "\" title=\"" + HtmlUtil.escape(prop.strComment) + "\" >" );  
								out.println( prop.strCaption );
								out.print( "</label>" );
								out.print( "</td><td>" );
								// Popup rows show a button whose onclick calls the descriptor's
								// script function with the escaped key, for example a script
								// timeschedule giving timeschedule('key'). The stored value itself
								// travels in the hidden input with the same id.
								String label = ((PopupPropertyInfo)prop).getLavel();
								String script = ((PopupPropertyInfo)prop).getScript()+"('"+HtmlUtil.escape(key)+"')";
								
out.write("\r\n\t\t\t");
out.write("<button data-dojo-type=\"dijit/form/Button\"  type=\"button\" class=\"img_button_s\" onclick=\"javascript:");
out.print(script);
out.write("\" >");
out.print(label);
out.write("</button>\r\n\t\t\t");
out.print( "<input type=\"hidden\" value='"+HtmlUtil.escape(bean.prop.getProperty(key))+"' ");
								out.println( " id=\"" + HtmlUtil.escape(key) + "\" " );
								out.println( "name=\"" + HtmlUtil.escape(key) + "\" />" );
								out.println( "</td></tr>" );

// popup window with button

							}else if( t.equals( SectionPropertyInfo.TYPE ) ){ 

						// Section rows only record their header; lastType decides when it is
						// written.
						lastType = "<tr><td colspan=\"2\"><h3>" + prop.strCaption + "</h3></td></tr>";

// extra section, delay output until a non-section row is found.


							}else if( t.equals( TextareaPropertyInfo.TYPE ) ){ 

out.println( "<tr><td>" );
								out.print( "<label class=row_title for=\"" + HtmlUtil.escape(key) + "\" title=\"" + HtmlUtil.escape(prop.strComment) + "\" >" );  
								out.println( prop.strCaption );
								out.print( "&nbsp;</label>" );
								out.println( "</td><td>" );
								
// Textarea rows take their height from getRows() with a fixed width of 34 columns. They can be
// disabled by the descriptor and fall back to the descriptor default when the key is unset.
out.print( "<textarea data-dojo-type=\"dijit/form/SimpleTextarea\" rows=\"" );
out.print( ((TextareaPropertyInfo)prop).getRows() );
out.print( "\" cols=\"34\" " );
out.println( " id=\"" + HtmlUtil.escape(key) + "\" " );
out.println( " name=\"" + HtmlUtil.escape(key) + "\" " );

	if( prop.getDisabled() ){
		out.print( "disabled=\"true\" " );
	}
								String value = bean.prop.getProperty( key , null );
								if( value == null ){
									value = ((TextareaPropertyInfo)prop).getDefault();
								}
								out.println( ">" + HtmlUtil.escape(value) + "</textarea>" );
								
								out.println( "</td></tr>" );

// text area


							}else if( t.equals( PasswordPropertyInfo.TYPE ) ){ 

// Password rows never echo the stored secret. new_edit shows empty boxes; other operations show
// DEFAULT_PW_DISPLAY in both the field and its key2 confirmation. The maxlength code casts to
// TextPropertyInfo, so a PasswordPropertyInfo must be one.
String pv = "new_edit".equals( bean.next_operation)?"":PasswordPropertyInfo.DEFAULT_PW_DISPLAY;
								
								out.println( "<tr><td>" );
								out.print( "<label class=row_title for=\"" + HtmlUtil.escape(key) + "\" TITLE=\"" + HtmlUtil.escape(prop.strComment) + "\" >" );  
								out.println( prop.strCaption );
								out.print( "</label>" );
								out.println( "</td><td>" );
								
out.print( "<input data-dojo-type=\"dijit/form/TextBox\" type=\"password\" size=\"40\" " );
if( ((TextPropertyInfo)prop).getMaxLength() != Integer.MAX_VALUE ){
	out.print( "maxlength=\"" + ((TextPropertyInfo)prop).getMaxLength() + "\" " );
}
out.println( "id=\"" + HtmlUtil.escape(key) + "\" " );
out.println( "name=\"" + HtmlUtil.escape(key) + "\" " );
out.println( "value=\"" + pv + "\" />" );
								
								out.println( "</td></tr><tr><td>" );
								
out.print( "<label class=row_title for=\"" + HtmlUtil.escape(key) + "2" + "\">" );
// The confirmation label is the caption followed by the CONFIRM text for the bean's language
// messages.
out.println( prop.strCaption + PasswordPropertyInfo.CONFIRM(bean.um.getLangMessages( bean.slang )) );
out.print( "</label>" );
								
								out.print( "</td><td>" );
									
out.print( "<input data-dojo-type=\"dijit/form/TextBox\" type=\"password\" size=\"40\" " );
if( ((TextPropertyInfo)prop).getMaxLength() != Integer.MAX_VALUE ){
	out.print( "maxlength=\"" + ((TextPropertyInfo)prop).getMaxLength() + "\" " );
}
out.println( " id=\"" + HtmlUtil.escape(key) + "2" + "\" " );
out.println( "name=\"" + HtmlUtil.escape(key) + "2" + "\" " );
out.println( "value=\"" + pv + "\" />" );
								
								out.println( "</td></tr>" );

// password


							}else if( t.equals( FilePropertyInfo.TYPE ) ){ 

out.println( "<tr><td>" );
								out.print( "<label class=row_title for=\"" + HtmlUtil.escape(key) + "\" title=\"" + HtmlUtil.escape(prop.strComment) + "\" >" );  
								out.println( prop.strCaption );
								out.print( "</label>" );
								out.println( "</td><td><table><tr><td class=\"label_m\" ><label>" );
								
								// File rows show the current size only outside new_edit. A
								// negative size, including the -1 kept for new_edit, shows dashes
								// instead of a link.
								FilePropertyInfo fp = (FilePropertyInfo)prop;
								long size = -1;
								if( ! "new_edit".equals( bean.next_operation) ){
									size = bean.getFileSize( fp );
								}
								s = "--------------";
								if( size >= 0 ){
									// The play link names the user, the tenant when
									// UserManager.TNT is set, and the key. Example: user 101, key
									// greeting and TNT off give
									// bean=pbxadmin.web.PbxExtensionEdit&operation=play&user=101&name=greeting,
									// passed through escapeDqSq for the single-quoted go call.
									String bkey = "bean=pbxadmin.web.PbxExtensionEdit&operation=play&user=" + bean.user ;
									if( UserManager.TNT ) {
										bkey += "&tenant=" + bean.ui.um.tenant;
									}
									bkey += "&name=" + key;
									s = "<a class=\"sub_page\" href=\"javascript:go('" + HtmlUtil.escapeDqSq( bkey ) + "');\">" + size;
									s += "&nbsp;" + bean.getMessage("jsp.pbxadmin.web.BYTES") + "</a>";
								}
								
								out.print( s + "&nbsp;&nbsp;" );
								
								out.print( "</label></td><td><input  type=\"file\" " );
								out.println( "id=\"" + HtmlUtil.escape(key) + "\" " );
								out.println( "name=\"" + HtmlUtil.escape(key) + "\" />&nbsp;" );
								
								// A checkbox named after the key plus _delete is posted beside the
								// file input.
								out.print( "<input data-dojo-type=\"dijit/form/CheckBox\" type=\"checkbox\" " );
								out.println( "id=\"" + HtmlUtil.escape(key+"_delete") + "\" " );
								out.println( "name=\"" + HtmlUtil.escape(key+"_delete") + "\" /><label>  Delete</label>" );
								
								out.println( "</td></tr></table></td></tr>" );

// file

							}else if( t.equals( "userclass" ) ){ 

// user class
							String options  = UserClass.getProperty("useracc.userclass.options", "Class 1\nClass 2\nClass 3");
							// User class choices are the lines of useracc.userclass.options,
							// trimmed and with empty lines dropped; captions double as values, and
							// the default gives Class 1, Class 2 and Class 3. An empty list skips
							// the row entirely.
							String[] values;
							String[] captions = StringUtil.separateToArrayWithTrimAndExcludeEmpty( options, '\n' );
							values = captions;
							if( captions.length != 0 ){ 

out.println( "<tr><td>" );
							out.print( "<label class=row_title for=\"" + HtmlUtil.escape(key) + "\" TITLE=\"" + HtmlUtil.escape(prop.strComment) + "\" >" );  
							out.println( prop.strCaption );
							out.print( "</label>" );
							out.print( "</td><td>" );
							out.print( "<select data-dojo-type=\"dijit/form/Select\" ");
								if( "stype".equals(key) ){
									out.print( " onchange=\"changeStype()\" " );
								}
								out.println( "id=\"" + HtmlUtil.escape(key) + "\" " );
								out.println( "name=\"" + HtmlUtil.escape(key) + "\" >" );
								String userclass = bean.prop.getProperty( key );
						
								// A stored class that is missing or not in the list selects the
								// first option. Example: a stored Class 5 with the default list
								// selects Class 1.
								if( userclass == null || Util.getArrayIndexOf(values, userclass) < 0) {
									userclass = values[0];
								}
								for( int iST = 0; iST < captions.length; iST ++ ){
									String checked = "";
									if( values[iST].equals(userclass) ){
										checked  = " selected=\"selected\" ";
									}
									out.println( "<option value='" + values[iST] + "'" + checked + " >" + captions[iST] + "</option>");
								}
							out.print( "</select>" );
						}

						}
					}
				}
			}
			}
			}
		} // for
	

	// When multiEntry() is true, an explanatory row goes above the buttons.
	if( bean.multiEntry() ){
		out.println( "<tr><td colspan=\"2\"><br />" );
		out.println( bean.getMessage("jsp.pbxadmin.web.PbxOption.MULTIPLEENTRIES" ) );
		out.println( "</td></tr>" );
	}

out.println( "<tr><td colspan=\"2\">&nbsp;</td></tr>" );
out.println( "<tr><td>" );
out.write("\r\n\t");
out.write("<label for=\"\">");
out.write("</label>\r\n\t");
out.write("</td>");
out.write("<td >\r\n\t\t");
out.write("<div class=\"vivid\">");
// Save passes bean.next_operation to gogo, so the operation posted is whatever the bean set as its
// next step.
out.write("<button data-dojo-type=\"dijit/form/Button\" type=\"button\" class=\"button_s\" onclick=\"gogo( '");
out.print( escapeJs(bean.next_operation));
out.write("' )\" >");
out.print(bean.getMessage("jsp.pbxadmin.web.PbxUserEdit.SAVE"));
out.write("</button>");
out.write("</div>&nbsp;&nbsp;&nbsp;\r\n\t\t");
 // Back is offered only to admins on entries whose etype is not user; gogo skips the empty-user
 // check for back.
 if( bean.bAdmin && !"user".equals(bean.etype) ){ 
out.println( "<button data-dojo-type=\"dijit/form/Button\"  type=\"button\" class=\"button_s\" onclick=\"gogo( 'back' )\">"+ bean.getMessage("jsp.pbxadmin.web.PbxUserEdit.BACK") + "</button>&nbsp;&nbsp;&nbsp;" );
}
out.write("\r\n\t");
out.write("</td>");
out.write("</tr>\r\n\r\n");
// Hidden operation field that gogo fills in before submitting form f.
out.write("<input type=hidden name=operation value=\"\" >\r\n");
out.write("</table>\r\n");
out.write("</form>\r\n\r\n");
// Form fpost reposts with operation refresh and the current next_operation, carrying the stype and
// user that changeStype copies in.
out.write("<form name=fpost action=\"gate\" method=POST  >\r\n\t");
out.write("<input type=hidden name=bean value=pbxadmin.web.PbxExtensionEdit >\r\n\t");
out.write("<input type=hidden name=\"user\" value=\"");
out.print(HtmlUtil.escape(bean.user));
out.write("\" >\r\n\t");
out.write("<input type=hidden name=\"etype\" value=\"");
out.print(HtmlUtil.escape(bean.etype));
out.write("\" />\r\n\t");
out.write("<input type=\"hidden\" name=\"uitype\" value=\"");
out.print(HtmlUtil.escape(bean.uitype));
out.write("\" />\r\n\t");
out.write("<input type=hidden name=\"stype\" value=\"\" />\r\n\t");
out.write("<input type=hidden name=\"operation\" value=\"refresh\" />\r\n\t");
out.write("<input type=hidden name=\"next_operation\" value=\"");
out.print(HtmlUtil.escape(bean.next_operation));
out.write("\" />\r\n");
out.write("</form>\r\n");
out.write("</div>\r\n");
out.write("</body>\r\n");
out.write("</html>\r\n");
    }
    catch (Throwable t) {
      // On failure the original writer is restored and its unflushed buffer is discarded before
      // handlePageException runs. Content already flushed by autoflush cannot be taken back.
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Runs on success and on failure alike, and returns the page context to the factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
