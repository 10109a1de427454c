/*
 * Renders the per-user phone settings page as a single HTML response. The head carries several
 * scripts: one configures the Dojo loader, one publishes server-side state as the JavaScript
 * objects variables and messages, and one builds the side-menu categories from the session's role
 * and property switches. The page content is a form with one number box and one type select per
 * phone line. Every section gets the request's bean through Bean.getBean and casts it to the type
 * it needs. Some sections hand values to later ones through request attributes that they set and
 * then read back at once. The body starts hidden and is revealed only after Dojo parsing,
 * construction of PbxContentPage and every deferred returned by addOnBeforeDisplay callbacks have
 * finished. Any Throwable discards the buffered output and goes to the page context's exception
 * handling.
 */
package org.apache.jsp;

import com.galvetix.admintool.skin.SkinInfo;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.web.PbxPhones;
import com.galvetix.sipadmin.PbxBean;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.web.Provisioning;
import com.galvetix.util.HtmlUtil;
import com.galvetix.util.NetUtil;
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

public class PbxPhones_jsp extends HttpJspBase {
  /**
   * Holds the page paths reported by getIncludes, filled once by the static block below in
   * insertion order. It ends up with seven entries, and the PbxTopMenu path appears twice because
   * it is added twice.
   */
  private static Vector _jspx_includes;
  static {
    // The initial capacity of 7 matches the seven add calls that follow, so the Vector never has
    // to grow here.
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
   * Returns the static Vector itself, not a copy, so every caller sees the same list that the
   * static initializer filled.
   */
  public List getIncludes() {
    return _jspx_includes;
  }

  /**
   * Writes the whole page for one request, in document order. Because of that order, the scripts
   * that define browser globals must be written before the scripts that call them. Examples are
   * addOnBeforeDisplay, addSidemenuCategoryItem, _SIDEMENU_CATEGORIES and the set*OpenPage
   * functions.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    // These four are declared outside the try so that the catch and finally blocks can reach them.
    // _jspx_out keeps the writer from the page context for the error path.
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;

    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      // The content type is set before the page context and its writer exist. A response's
      // character encoding has to be fixed before its writer is first obtained.
      response.setContentType("text/html;charset=UTF8");
      // The arguments mean: no error page URL, a session is required, an 8192-byte output buffer,
      // and autoflush on. That buffer is what lets the catch block throw away partial output, as
      // long as it has not been flushed yet.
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

      // Casts the request's bean to PbxPhones. Its fields pnumbers, types, phonetype, user,
      // message, focus and indiv drive the form and the page scripts near the end. If the bean has
      // another type, this cast throws into the catch block, which clears the doctype already
      // buffered.
      PbxPhones phonesBean = (PbxPhones) Bean.getBean( request, response );

      out.write("\r\n\r\n");
      out.write("    ");
      out.write("\r\n        ");
      out.write("\r\n        ");
      out.write("\r\n        ");
      out.write("\r\n\t\t");
      // The same Bean.getBean call is made again and cast to PbxAdminBase. The title, the loader
      // configuration and the _onReadyTop variables all read from this reference, so the request's
      // bean must also fit this cast.
      PbxAdminBase adminBean = (PbxAdminBase) Bean.getBean( request, response );
      out.write("\r\n        ");
      out.write("<html>\r\n        ");
      out.write("<head>\r\n        ");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n        ");
      out.write("<meta http-equiv=\"pragma\" content=\"no-cache\" />\r\n        ");
      out.write("<meta http-equiv=\"Cache-Control\" content=\"no-store,no-cache\" />\r\n        ");
      out.write("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\" />\r\n        ");
      out.write("<title>");
      // showCopyRight() picks one of the two name constants, and a fixed suffix is added after it
      // to form the window title.
      out.print( (adminBean.showCopyRight() ? PbxAdminBase.PN : PbxAdminBase.PSN) + " Administration tool");
      out.write("</title>\r\n        ");
      out.write("<link rel=\"shortcut icon\" href=\"common/images/pbx/favicon.ico");
      // rev_param is appended to the icon URL here and to both stylesheet URLs below, so all three
      // asset URLs carry the same revision parameter.
      out.print( PbxAdminBase.rev_param);
      out.write("\" />\r\n        ");
      out.write("<!-- [if gte IE 7]-->\r\n        ");
      out.write("<!--link href=\"common/css/pbx_ie7.css\" media=\"screen\" rel=\"stylesheet\" title=\"IE7 Exceptions\" type=\"text/css\" /-->\r\n        ");
      out.write("<!-- [endif]-->\r\n        ");
      out.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"common/js/dojo/dijit/themes/galvetix/galvetix.css");
      out.print( PbxAdminBase.rev_param);
      out.write("\"/>\r\n        ");
      out.write("<link type=\"text/css\" rel=\"stylesheet\" href=\"common/css/general.css");
      out.print( PbxAdminBase.rev_param);
      out.write("\" />\r\n\t\t");
      // This rule keeps the galvetix-class body invisible until _showDocumentBody sets
      // document.body.style.display to block. Nothing is painted before the ready sequence
      // completes.
      out.write("<style type=\"text/css\">\r\n\t\t\tbody.galvetix {\r\n\t\t\t\tdisplay:none;\r\n\t\t\t}\r\n\t\t");
      out.write("</style>\r\n\t\t");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n\t\t");
      out.write("<!--\r\n\t\t\tCACHE_BUST = ");
      // A null cache-bust value becomes the JavaScript literal false. Any other value is passed
      // through HtmlUtil.escapeDq and wrapped in single quotes. The single CACHE_BUST global then
      // feeds both dojoConfig.cacheBust and variables.cacheBust.
      out.print( PbxAdminBase.getCacheBust() ==null ?"false" :"'" +HtmlUtil.escapeDq(PbxAdminBase.getCacheBust()) +"'");
      // dojoConfig has to be a global before the loader script below is requested, because the
      // loader reads it when it starts. With async true, modules arrive only through require
      // calls. The package list maps each module prefix to its folder under common/js.
      out.write(";\r\n\t\t\tdojoConfig = {\r\n\t\t\t\tbaseUrl:\"common/js/\",\r\n\t            async: true, \r\n\t            isDebug: false,         \r\n\t            parseOnLoad: false,\r\n\t            tlmSiblingOfDojo:false,\r\n           \t\tcacheBust: CACHE_BUST,\r\n\t            packages:[\r\n\t\t            { name: \"dojo\", location: \"dojo/dojo\" },\r\n\t\t            { name: \"dijit\", location: \"dojo/dijit\" },\r\n\t\t            { name: \"dojox\", location: \"dojo/dojox\" },\r\n\t\t            { name: \"util\", location: \"dojo/util\" },\r\n\t\t            { name: \"galvetix\", location: \"dojo/galvetix\" }\r\n\t\t        ]\r\n            };\r\n\t\t\tvar _cookie_suffix = \"");
      // _cookie_suffix is appended to each of the four pbx_lastbean cookie names written by the
      // set*OpenPage functions. Different suffixes therefore keep separate last-page cookies.
      out.print(adminBean.getCookieSuffix());
      out.write("\";\t\t\t\r\n        //-->\r\n\t    ");
      out.write("</script>\r\n\t\t");
      out.write("<script src='common/js/dojo/dojo/dojo");
      // dojoExt() supplies the part of the loader file name that sits between dojo and .js.
      out.print(PbxAdminBase.dojoExt());
      out.write(".js'>");
      out.write("</script>\t\r\n        ");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
      // Turns off scroll-on-focus for every dijit form widget by changing the shared _FormWidget
      // prototype. It also declares the globals that later scripts fill: _SIDEMENU_CATEGORIES
      // collects menu categories, and ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS collects the functions
      // passed to addOnBeforeDisplay.
      out.write("<!--\r\n\t\trequire(\r\n\t\t\t[\"dijit/form/_FormWidget\"],\r\n\t\t\tfunction( _FormWidget ){\r\n\t\t           \t\t_FormWidget.prototype.scrollOnFocus = false;\r\n\t\t\t}\r\n\t\t);\r\n\t\r\n\t\t_CONTENT_PAGE = null;\r\n\t\t_SIDEMENU_CATEGORIES = [];\r\n\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS = [];\r\n\t\tfunction addOnBeforeDisplay( func ){\r\n\t\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.push(func);\r\n\t\t}\r\n\r\n\t\tfunction _onReadyTop(PbxContentPage, DojoDeferred ){\r\n\t\t\tvar _wn;\r\n\t\t\t");
      // A null window-name parameter is written as JavaScript null. Otherwise the value goes
      // through escapeDq inside double quotes. The result reaches PbxContentPage as variables._wn.
      String wn = adminBean.getWindowNameParam();
      if( wn == null ){
        out.write("\r\n\t\t\t\t_wn = null;\r\n\t\t\t");
      }
      else{
        out.write("\r\n\t\t\t\t_wn = \"");
        out.print( HtmlUtil.escapeDq(wn) );
        out.write("\";\r\n\t\t\t");
      }
      out.write("\r\n\t\t\t");
      String user = adminBean.getUser();
      out.write("\r\n\t\t\tvar user = ");
      // Uses the same rule as _wn: null prints the bare literal null, and any other user name is
      // escaped and double-quoted.
      out.print( user ==null?"null" : "\"" +HtmlUtil.escapeDq(user) + "\"" );
      out.write(";\r\n\r\n\t\t\t");
      adminBean.getProcessTenant();
      // Starts the variables object handed to the PbxContentPage constructor. The PbxBean block
      // and the _prtenant and _pruser steps below add more keys before the object is used.
      out.write("\r\n\r\n\t\t\tvar messages = {};\r\n\t\t\tvar variables = {\r\n\t\t\t\twindow__ : window,\r\n\t\t\t\t_wn : _wn,\r\n\t\t\t\tbeanname : \"");
      out.print( HtmlUtil.escapeDq(adminBean.getBeanName()));
      out.write("\",\r\n\t\t\t\tuser : user,\r\n\t\t\t\tcategories: _SIDEMENU_CATEGORIES,\r\n\t\t\t\tcacheBust : CACHE_BUST,\r\n\t\t\t\tmessages : messages,\r\n\t\t\t\tisGalvetix : ");
      out.print( UserManager.isGalvetix(PbxAdminBase.OCD));
      out.write(",\r\n\t\t\t\tWST : ");
      // WST follows the null-or-quoted pattern, so the browser receives either null or an escaped
      // string.
      out.print( PbxAdminBase.WST==null?"null":("\"" + HtmlUtil.escapeDq(PbxAdminBase.WST) + "\""));
      out.write("\r\n\t\t\t};\r\n\t\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      // Finds the PbxBean for the variables and messages block in one of three ways. If the
      // request's bean is a PbxBean, that bean is used. If it is a SipAdminBase and the static
      // SipAdminBase.bPbx flag is set, the static SipAdminBase.pbxBean is used. In every other
      // case pbxBean stays null.
      Bean baseBean = Bean.getBean( request, response );
      PbxBean pbxBean = null;
      if( baseBean instanceof PbxBean ){
        pbxBean = (PbxBean) baseBean;
      }else if( baseBean instanceof SipAdminBase ){
        SipAdminBase sipBean = (SipAdminBase) baseBean;
        if( SipAdminBase.bPbx ){
          pbxBean = SipAdminBase.pbxBean;
        }
      }

      // When no PbxBean was found, this whole block is skipped. None of its variables or messages
      // keys then exist in the browser, and scripts reading them get undefined.
      if( pbxBean != null ){
        out.write("\r\n\r\n");
        // Both values are computed with baseBean as context and written below with the
        // null-or-quoted pattern, as processTenant and sessionUser.
        String processTenant = pbxBean.getPbxProcessTenant(baseBean);
        String processUser = pbxBean.getSessionUser(baseBean);
        out.write("\r\nvariables[\"isMultiTenant\"] = ");
        // Boolean role flags are printed as bare true or false literals. isMT() appears in the
        // browser under the key isMultiTenant, and isSA(baseBean) under isPbxSA.
        out.print( pbxBean.isMT() );
        out.write(";\r\nvariables[\"isTenantAdmin\"] = ");
        out.print( pbxBean.isTenantAdmin(baseBean) );
        out.write(";\r\nvariables[\"isTenant\"] = ");
        out.print( pbxBean.isTenant(baseBean) );
        out.write(";\r\nvariables[\"isPbxSA\"] = ");
        out.print( pbxBean.isSA(baseBean) );
        out.write(";\r\nvariables[\"processTenant\"] = ");
        out.print( processTenant==null?"null" : "\"" +HtmlUtil.escapeDq(processTenant) + "\"" );
        out.write(";\r\nvariables[\"sessionUser\"] = ");
        out.print( processUser==null?"null" : "\"" +HtmlUtil.escapeDq(processUser) + "\"" );
        out.write(";\r\n\r\n");
        out.write("\r\n\r\n");
        out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOADING\"] = \"");
        // Each message is looked up by its full key, with baseBean as context. It is stored in
        // messages under that same key string after escapeDq, so page scripts can fetch text by
        // the key.
        out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.LOADING", baseBean) ) );
        out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.SELECT\"] = \"");
        out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.SELECT", baseBean) ) );
        out.write("\";\r\n");
        out.write("\r\n\r\n");

        // Reads the license and model values into locals once. Each is written below under a key
        // that spells out an accessor name; for example, maxUsersUm becomes
        // variables["UserManager.getMaxUsers()"].
        String pid = pbxBean.getUserManagerPID();
        boolean evalUm = pbxBean.isUserManagerEvalVersion();
        boolean tempLicenseUm = pbxBean.isUserManagerTempLicense();
        boolean unboundUm = pbxBean.isUserManagerUnbound();
        String maxConcurrentUsersUm = pbxBean.getUserManagerMaxConcurrentUsers();
        // The int, long and boolean locals are printed bare as JavaScript literals, for example 50
        // or false. The String locals pid, pn, ver, maxConcurrentUsersUm, crt, modelname and wst
        // use the null-or-quoted pattern instead.
        int maxUsersUm = pbxBean.getUserManagerMaxUsers();
        int g729LimitUm = pbxBean.getUserManagerG729Limit();
        int maxPbxAgentsUm = pbxBean.getUserManagerMaxPbxAgents();
        boolean isSaxaUm = pbxBean.isUserManagerSaxa();
        boolean isMultilineUm = pbxBean.isUserManagerEnabledMultiline();
        boolean palEnabledUm = pbxBean.isUserManagerPALEnabled();
        boolean hasExpireDateUm = pbxBean.hasUserManagerExpireDate();
        long daysLeftUm = pbxBean.getUserManagerDaysLeft();
        String pn= pbxBean.getPbxAdminBasePN();
        String ver= pbxBean.getPbxAdminBaseVER();
        boolean arsTypeB= pbxBean.getUserManagerARS_TYPE_B();
        boolean arsTypeC= pbxBean.getUserManagerARS_TYPE_C();
        boolean arsTypeD= pbxBean.getUserManagerARS_TYPE_D();
        boolean jscript=pbxBean.isUserManagerJSCRIPT();
        String crt= pbxBean.getPbxAdminBaseCRT();
        String modelname = pbxBean.getUserManagerModelName();
        boolean showCopyRight = pbxBean.showCopyRight( baseBean );
        boolean showWiki = pbxBean.showWiki( baseBean );
        String wst= pbxBean.getPbxAdminBaseWST();
        boolean webRtcUm = pbxBean.getUserManagerWEBRTC();

        // A SkinInfo stored in the session, when present, replaces the user config as the source
        // of the logo path chosen below.
        SkinInfo sk = (SkinInfo) baseBean.getSessionValue( "^^^SKIN" );

        String logoPath = null;
        // A logo path is only set for the isGalvetix case. For an SA, it is additionally set only
        // when the option code contains "H1". In every other case it stays null and is emitted as
        // JS null.
        if( pbxBean.isGalvetix( baseBean ) ){
          if( false == pbxBean.isSA( baseBean ) || 0 <= pbxBean.getOptionCode().indexOf("H1") ){
            // With no SkinInfo in the session, the logo comes from the logo.path property of the
            // current user's config. That property may be absent, and Properties.getProperty then
            // leaves logoPath null.
            logoPath = (sk==null) ?pbxBean.getCurrentUserConfigProp().getProperty("logo.path") :sk.logo_path;
          }
        }

        out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS\"] = \"");
        out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS", baseBean) ) );
        out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE\"] = \"");
        out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE", baseBean) ) );
        out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI\"] = \"");
        out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI", baseBean) ) );
        out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX\"] = \"");
        out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX", baseBean) ) );
        out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX\"] = \"");
        out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX", baseBean) ) );
        out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOGOUT\"] = \"");
        out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.LOGOUT", baseBean) ) );
        out.write("\";\r\n\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.CLOSE\"] = \"");
        out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.CLOSE", baseBean) ) );
        out.write("\";\t\t\t\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.BUY\"] = \"");
        out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.BUY", baseBean) ) );
        out.write("\";\t\t\t\r\nvariables[\"PbxAdminBase.PN\"] = ");
        out.print( pn==null?"null" : "\"" +HtmlUtil.escapeDq(pn) + "\"" );
        out.write(";\r\nvariables[\"UserManager.getPID()\"] = ");
        out.print( pid==null?"null" : "\"" +HtmlUtil.escapeDq(pid) + "\"" );
        out.write(";\r\nvariables[\"UserManager.isEvalVersion()\"] = ");
        out.print( evalUm );
        out.write(";\r\nvariables[\"PbxAdminBase.VER\"] = ");
        out.print( ver==null?"null" : "\"" +HtmlUtil.escapeDq(ver) + "\"" );
        out.write(";\r\nvariables[\"UserManager.isTempLicense()\"] = ");
        out.print( tempLicenseUm );
        out.write(";\r\nvariables[\"UserManager.isUnbound()\"] = ");
        out.print( unboundUm );
        out.write(";\r\nvariables[\"UserManager.getMaxConcurrentUsers()\"] = ");
        out.print( maxConcurrentUsersUm==null?"null" : "\"" +HtmlUtil.escapeDq(maxConcurrentUsersUm) + "\"" );
        out.write(";\r\nvariables[\"UserManager.getMaxUsers()\"] = ");
        out.print( maxUsersUm );
        out.write(";\r\nvariables[\"UserManager.getG729Limit()\"] = ");
        out.print( g729LimitUm );
        out.write(";\r\nvariables[\"UserManager.getMaxPbxAgents()\"] = ");
        out.print( maxPbxAgentsUm );
        out.write(";\r\nvariables[\"UserManager.isSaxa()\"] = ");
        out.print( isSaxaUm );
        out.write(";\r\nvariables[\"UserManager.isEnabledMultiline()\"] = ");
        out.print( isMultilineUm );
        out.write(";\r\nvariables[\"UserManager.ARS_TYPE_B\"] = ");
        out.print( arsTypeB );
        out.write(";\r\nvariables[\"UserManager.ARS_TYPE_C\"] = ");
        out.print( arsTypeC );
        out.write(";\r\nvariables[\"UserManager.ARS_TYPE_D\"] = ");
        out.print( arsTypeD );
        out.write(";\r\nvariables[\"UserManager.isPALEnabled()\"] = ");
        out.print( palEnabledUm );
        out.write(";\r\nvariables[\"UserManager.JSCRIPT\"] = ");
        out.print( jscript );
        out.write(";\r\nvariables[\"UserManager.hasExpireDate()\"] = ");
        out.print( hasExpireDateUm );
        out.write(";\r\nvariables[\"UserManager.getDaysLeft()\"] = ");
        out.print( daysLeftUm );
        out.write(";\r\nvariables[\"UserManager.WEBRTC\"] = ");
        out.print( webRtcUm );
        out.write(";\r\nvariables[\"SipAdminBase.isPnEnabled()\"] = ");
        out.print( SipAdminBase.isPnEnabled() );
        out.write(";\r\nvariables[\"SipAdminBase.isOfEnabled()\"] = ");
        out.print( SipAdminBase.isOfEnabled() );
        out.write(";\r\nvariables[\"SipAdminBase.isSecurityEdition()\"] = ");
        out.print( SipAdminBase.isSecurityEdition() );
        out.write(";\r\nvariables[\"SipAdminBase.isAdvanced()\"] = ");
        out.print( SipAdminBase.isAdvanced() );
        out.write(";\r\nvariables[\"PbxAdminBase.CRT\"] = ");
        out.print( crt==null?"null" : "\"" +HtmlUtil.escapeDq(crt) + "\"" );
        out.write(";\r\nvariables[\"PbxAdminBase.getUserManagerModelName()\"] = ");
        out.print( modelname==null?"null" : "\"" +HtmlUtil.escapeDq(modelname) + "\"" );
        out.write(";\r\nvariables[\"showCopyRight()\"] = ");
        out.print( showCopyRight );
        out.write(";\r\nvariables[\"showWiki()\"] = ");
        out.print( showWiki );
        out.write(";\r\nvariables[\"PbxAdminBase.WST\"] = ");
        out.print( wst==null?"null" : "\"" +HtmlUtil.escapeDq(wst) + "\"" );
        out.write(";\r\nvariables[\"logopath\"] =  ");
        // logoPath is emitted with the same null-or-quoted rule as the other string values.
        out.print( logoPath==null?"null" : "\"" +HtmlUtil.escapeDq(logoPath) + "\"" );
        // show_statusbar is fixed to false. The expression after the double slash sits inside a
        // JavaScript comment in the emitted text and has no effect.
        out.write(";\r\nvariables[\"show_statusbar\"] = false;// variables[\"isPbxSA\"] || variables[\"isTenantAdmin\"];\r\n");
        out.write("\r\n");
      }
      out.write("\r\n\r\n\t\t\t");
      // The _prtenant and _pruser keys are added only when the value is non-null. In the browser
      // an absent value is therefore undefined, not null, unlike processTenant and sessionUser
      // above, which are written as null.
      String ptenant = adminBean.getProcessTenant();
      if( ptenant !=null ){
        out.write("\r\n\t\t\tvariables._prtenant = \"");
        out.print( HtmlUtil.escapeDq(ptenant) );
        out.write("\";\r\n\t\t\t");
      }
      out.write("\r\n\t\t\t");
      String puser = adminBean.getProcessUser();
      if( puser !=null ){
        out.write("\r\n\t\t\tvariables._pruser = \"");
        out.print( HtmlUtil.escapeDq(puser) );
        out.write("\";\r\n\t\t\t");
      }
      // Writes the rest of _onReadyTop. It first builds _CONTENT_PAGE from variables, so every key
      // must be set before this point. It then calls each registered before-display callback with
      // the Deferred class and keeps only the truthy results as deferreds to wait on.
      out.write("\r\n\t\t\t\r\n\t\t\t_CONTENT_PAGE = new PbxContentPage(variables);\r\n\r\n\t\t\tvar funclen = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.length;\r\n\t\t\tvar deferreds = [];\r\n\t\t\tfor( var i = 0; i ");
      // With no deferreds the body is shown at once. Otherwise each then handler counts remain
      // down. For example, two callbacks that return deferreds set remain to 2, and only the
      // second resolution reaches 0 and calls _showDocumentBody. _showDocumentBody waits for
      // dojo/ready, then calls onShowDocumentBody before unhiding the body.
      out.write("< funclen; i++ ){\r\n\t\t\t\tvar deferred = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS[i](DojoDeferred);\r\n\t\t\t\tif( deferred ){\r\n\t\t\t\t\tdeferreds.push( deferred );\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\tvar deferredCount = deferreds.length;\r\n\r\n\t\t\tif( deferredCount == 0 ){\r\n\t\t\t\t_showDocumentBody();\r\n\t\t\t}\r\n\t\t\telse{\r\n\t\t\t\tvar remain = deferredCount;\r\n\t\t\t\tfor( var i = 0; i ");
      // _onReadyTop runs once Parser.parse() has ended (also when it failed, so that the page still
      // shows), so its widget lookups find the parsed widgets.
      out.write("< deferredCount; i++ ){\r\n\t\t\t\t\tdeferreds[i].then(\r\n\t\t\t\t\t\tfunction( _ ){\r\n\t\t\t\t\t\t\tremain--;\r\n\t\t\t\t\t\t\tif( remain === 0 ){\r\n\t\t\t\t\t\t\t\t_showDocumentBody();\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t}\r\n\r\n\r\n\t\t}\r\n\r\n\r\n\t\tfunction _showDocumentBody(){\r\n\t\t\trequire( [\"dojo/ready\"],\r\n\t\t\t\tfunction( Ready ){\r\n\t\t\t\t\tReady(\r\n\t\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\t\t_CONTENT_PAGE.onShowDocumentBody();\r\n\t\t\t\t\t\t\tdocument.body.style.display =\"block\";\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t}\r\n\r\n\r\n\t\tPARSE_ON_LOAD =true;\r\n\t\tDOJO_COOKIE = null;\r\n        require( [\"dojo/Deferred\",\"dojo/cookie\", \"dojo/parser\",\"dojo/ready\", \"PbxAdmin/PbxContentPage\", \"dojo/domReady!\",\"dijit/form/Form\", \"dijit/form/TextBox\", \"dijit/form/CheckBox\",\"dijit/form/Select\",\"dijit/form/MultiSelect\", \"dijit/form/SimpleTextarea\",\"dijit/form/RadioButton\"],\r\n\t\t\tfunction( DojoDeferred, DojoCookie, Parser, Ready,  PbxContentPage, domReady ){\r\n\t\t\t\tDOJO_COOKIE = DojoCookie;\r\n\r\n\t\t\t\tReady(\r\n\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\tif( PARSE_ON_LOAD === true ){\r\n\t\t\t\t\t\t\tParser.parse().always( function(){ _onReadyTop(PbxContentPage, DojoDeferred); } );\r\n");
      // The entry require loads the parser, ready, PbxContentPage and the form widget modules, and
      // stores dojo/cookie in DOJO_COOKIE. The global helpers only forward to _CONTENT_PAGE, so
      // calling them before _onReadyTop builds it fails on null. go_u builds the query, e.g.
      // go_u('a&operation=settings','201') sends bean=a&operation=settings&etype=user&user=201
      // with target _self.
      out.write("\t\t\t\t\t\t}\r\n\t\t\t\t\t\telse{\r\n\t\t\t\t\t\t\t_onReadyTop(PbxContentPage, DojoDeferred );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t\t\t);\r\n\r\n\r\n\r\n\t\t\t}\r\n        );\r\n\t\t\r\n\t\t\r\n\r\n        function go( s, openTarget  ){\r\n\t\t\t\t_CONTENT_PAGE.go( s, openTarget );\r\n        }\r\n\t\t\r\n        function go_u( s, user ){\r\n\t\t\tvar url = \"bean=\" + s  + \"&etype=user&user=\" + user;\r\n\t\t\t_CONTENT_PAGE.go( url, \"_self\");\r\n        }\r\n\r\n\t\tfunction submitForm(f){\r\n\t\t\t_CONTENT_PAGE.submitForm(f);\r\n\t\t}\r\n\t\t\r\n\t\tfunction windowOpen( url, name, features ){\r\n\t\t\t_CONTENT_PAGE.windowOpen( url, name, features );\r\n\t\t}\r\n\r\n\t\tfunction toGateUrl( queryOrGateUrl ){\r\n\t\t\treturn _CONTENT_PAGE.toGateUrl( queryOrGateUrl );\r\n\t\t}\r\n\r\n\t\tfunction addCommonParamsToString( s ){\r\n\t\t\treturn _CONTENT_PAGE.addCommonParamsToString( s );\r\n\t\t}\r\n\t\t\r\n\t\tfunction setCommonParamsToMap( oMap ){\r\n\t\t\t_CONTENT_PAGE.setCommonParamsToMap( oMap );\r\n\t\t}\r\n\r\n\r\n\tfunction trim(s) {\r\n\t\t\twhile (s.substring(0,1) == ' ') {\r\n\t\t\t\ts = s.substring(1,s.length);\r\n\t\t\t}\r\n\t\t\twhile (s.substring(s.length-1,s.length) == ' ') {\r\n\t\t\t\ts = s.substring(0,s.length-1);\r\n");
      // trim removes only space characters, one at a time from each end; tabs and newlines stay.
      // Each set*OpenPage function stores a bean name for 90 days under pbx_lastbean_ plus admin,
      // tenant, user or extension plus _cookie_suffix. They need DOJO_COOKIE, which is null until
      // the entry require callback assigns it.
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

      // A third cast of the request's bean, used for the side menu. left_menu from getMenu(1) is
      // compared with fixed keys to mark one item as selected. For example, left_menu
      // pbx_user_phone makes only the phones entry selected.
      PbxAdminBase pbxadminBeanForPbxMenuJsp = (PbxAdminBase) Bean.getBean( request, response );
      String left_menu=pbxadminBeanForPbxMenuJsp.getMenu(1);
      pbxadminBeanForPbxMenuJsp.getMenu(2);

      // A null t_user decides whether a user category with items is built. t_tenant only feeds the
      // _prtenant query suffixes.
      String t_user =pbxadminBeanForPbxMenuJsp.getUser();
      String t_tenant =pbxadminBeanForPbxMenuJsp.getProcessTenant();

      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // The emitted webphone function only warns when the browser has none of the
      // RTCPeerConnection constructors, and then still sends the usewebphone request to gate. A
      // reply of exactly the text true opens the web phone window. Any other reply, and any
      // request error, sends the page to the PbxWebPhone settings for this user through go_u.
      out.write("<!--    \r\n\r\n\tfunction webphone(){\r\n\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n\t        // WebRTC enabled\r\n\t    }else{\r\n\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n\t    }\t\r\n\t\trequire(\r\n\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\t\tfunction( Registry, XHR ){\r\n\t\t\t\t\tvar query = \"bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=");
      // String.valueOf turns a null t_user into the four-letter text null. This function is
      // written before the t_user null check below.
      out.print( HtmlUtil.escapeDq(String.valueOf(t_user)) );
      out.write("\";\r\n\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n\t\t\t\t\t).then(\r\n\t\t\t\t\t\tfunction( ret ){\r\n\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n\t\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', \"");
      out.print( HtmlUtil.escapeDq(String.valueOf(t_user)) );
      out.write("\" );\t\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t,\r\n\t\t\t\t\t\tfunction(err){\r\n\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', \"");
      out.print( HtmlUtil.escapeDq(String.valueOf(t_user)) );
      // addSidemenuCategoryItem uses the link as menu_id when no menuId is given. It pushes one
      // item object onto the array passed in, so a category keeps its items in call order.
      out.write("\" );\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t);\r\n\t}\r\n\r\n\r\n\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n\t\tif( !menuId ){\r\n\t\t\tmenuId = link;\r\n\t\t}\r\n\t\tvar item ={\r\n\t\t\tmenu_id : menuId,\r\n\t\t\tcontent : content,\r\n\t\t\tlink : link,\r\n\t\t\tselected : selected\r\n\t\t};\r\n\t\tar.push( item );\r\n\t}\r\n\t\r\n\t\t\r\n\t");

      // The menu-visibility switches come from the static PBX properties. Every usermenu.* key
      // read below defaults to "0", and "0" means the item is shown.
      Properties pbxPro=PbxAdminBase.getPbxProperties();

      // There are three outcomes. A known user gets the user category with items. Otherwise, a
      // session with TNT off or inside a tenant gets an empty user category. Any other session
      // gets no user category at all.
      if(t_user!=null){
        out.write("\r\n\t\t var itemsUser = [];\r\n\t\t");
        if( pbxadminBeanForPbxMenuJsp.hasUserMenu() ){

          // Builds the query suffix shared by every user-menu link. For values the encoder leaves
          // unchanged, user 201 with no tenant gives &user=201, and tenant t1 makes it
          // &user=201&_prtenant=t1.
          String t_user_e =NetUtil.encodeURLParam(t_user,"UTF-8") ;
          String t_tenant_suffix = ( t_tenant == null ?"" :"&_prtenant=" + NetUtil.encodeURLParam(t_tenant,"UTF-8") );
          String t_tenantUserQuery = "&user=" + t_user_e + t_tenant_suffix;
          out.write("\r\n\t\t\t\tvar t_tenantUserQuery = \"");
          out.print( HtmlUtil.escapeDq(t_tenantUserQuery) );
          out.write("\";\r\n\t\t\t\t");
          // This pattern repeats for each item: an admin always sees it, and anyone else sees it
          // unless the matching usermenu property is set to something other than "0". For example,
          // usermenu.user=1 hides the user item for non-admins only.
          if( pbxadminBeanForPbxMenuJsp.bAdmin || "0".equals( pbxPro.getProperty("usermenu.user", "0" ) ) ){
            out.write("\r\n\t\t      \t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
            out.print(HtmlUtil.escapeDq(pbxadminBeanForPbxMenuJsp.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_USER")));
            out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
            out.print("pbx_user_info".equals(left_menu));
            out.write(");\r\n\t\t\t\t");
          }
          out.write("\r\n\t\t\t\t");
          // The phones item, selected when left_menu is pbx_user_phone, leads back to this page
          // for the same user and tenant.
          if( pbxadminBeanForPbxMenuJsp.bAdmin || "0".equals( pbxPro.getProperty("usermenu.phones", "0" ) ) ){
            out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
            out.print(HtmlUtil.escapeDq(pbxadminBeanForPbxMenuJsp.getMessage("jsp.pbxadmin.web.PbxPhones.TITLE")));
            out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
            out.print("pbx_user_phone".equals(left_menu));
            out.write(");\r\n\t\t\t\t");
          }
          out.write("\r\n\t\t\t\t");
          if( pbxadminBeanForPbxMenuJsp.bAdmin || "0".equals( pbxPro.getProperty("usermenu.inbound", "0" ) ) ){
            out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
            out.print(HtmlUtil.escapeDq(pbxadminBeanForPbxMenuJsp.getMessage("jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND")));
            out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
            out.print("pbx_user_inbound".equals(left_menu));
            out.write(");\r\n\t\t\t\t");
          }
          out.write("\r\n\t\t\t\t");
          if( pbxadminBeanForPbxMenuJsp.bAdmin || "0".equals( pbxPro.getProperty("usermenu.voicemail", "0" ) ) ){
            out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
            out.print(HtmlUtil.escapeDq(pbxadminBeanForPbxMenuJsp.getMessage("jsp.pbxadmin.web.PbxMessages.TITLE")));
            out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
            out.print("pbx_user_voicemail".equals(left_menu));
            out.write(");\r\n\t\t\t\t");
          }
          out.write("\r\n\t\t\t\t");
          // Call status appears in the user menu only for non-admin sessions. Inside this block
          // bAdmin is false, so the usermenu.callstatus property alone decides.
          if( false == pbxadminBeanForPbxMenuJsp.bAdmin ){
            out.write("\r\n\t\t\t\t\t");
            if( pbxadminBeanForPbxMenuJsp.bAdmin || "0".equals( pbxPro.getProperty("usermenu.callstatus", "0" ) ) ){
              out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
              out.print(HtmlUtil.escapeDq(pbxadminBeanForPbxMenuJsp.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")));
              out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
              out.print("pbx_user_callstatus".equals(left_menu));
              out.write(");\r\n\t\t\t\t\t");
            }
            out.write("\r\n\t\t\t\t");
          }
          out.write("\r\n\t\t\t\t");
          if( pbxadminBeanForPbxMenuJsp.bAdmin || "0".equals( pbxPro.getProperty("usermenu.logs", "0" ) ) ){
            out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
            out.print(HtmlUtil.escapeDq(pbxadminBeanForPbxMenuJsp.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")));
            out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
            out.print("pbx_user_log".equals(left_menu));
            out.write(");\r\n\t\t\t\t");
          }
          out.write("\r\n\t\t\t\t");
          if( false == pbxadminBeanForPbxMenuJsp.bAdmin ){
            out.write("\r\n\t\t\t\t\t");
            // && binds tighter than ||, and bAdmin is false inside this block, so the notes item
            // needs both usermenu.notes and menu.notes to be "0". Setting either one to 1 hides
            // it.
            if( pbxadminBeanForPbxMenuJsp.bAdmin || "0".equals( pbxPro.getProperty("usermenu.notes", "0" ) ) && "0".equals( pbxPro.getProperty("menu.notes", "0" ) ) ){
              out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
              out.print(HtmlUtil.escapeDq(pbxadminBeanForPbxMenuJsp.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")));
              out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
              out.print("pbx_note".equals(left_menu));
              out.write(" );\r\n\t\t\t\t\t");
            }
            out.write("\r\n\t\t\t\t");
          }
          out.write("\r\n\t\t\t\t");
          if( pbxadminBeanForPbxMenuJsp.bAdmin || "0".equals( pbxPro.getProperty("usermenu.account", "0" ) ) ){
            out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
            out.print(HtmlUtil.escapeDq(pbxadminBeanForPbxMenuJsp.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")));
            out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
            out.print("pbx_user_account".equals(left_menu));
            out.write(" );\t\t\t\t\r\n\t\t\t\t");
          }
          out.write("\r\n\t\t\t\t");
          // The web phone item is considered only when the URL-encoded t_user equals
          // getSessionUser(). It also needs a session UserManager with tnt_webphone set and WSS
          // enabled. In the browser it is added only on https pages, and its link is the webphone
          // function object rather than a query string.
          if( t_user_e.equals(pbxadminBeanForPbxMenuJsp.getSessionUser()) ){
            UserManager um = pbxadminBeanForPbxMenuJsp.getSessionUserManager();
            if( um != null && um.tnt_webphone && SipAdminBase.isWssEnabled() ){
              out.write("\r\n\t\t\t\t\tif( location.protocol == \"https:\" ){\r\n\t\t\t\t\t\taddSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n\t\t\t\t\t}\t\r\n\t\t\t\t");
            }
          }
          out.write("\r\n\t\t\t\t");
        }
        else{
          out.write("\r\n\t\t\t\t");
          // Without a user menu, the category holds at most the account item, and that item calls
          // refreshPage() instead of opening a bean.
          if( pbxadminBeanForPbxMenuJsp.bAdmin || "0".equals( pbxPro.getProperty("usermenu.account", "0" ) ) ){
            out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
            out.print(HtmlUtil.escapeDq(pbxadminBeanForPbxMenuJsp.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT")));
            out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
            out.print("pbx_user_account".equals(left_menu));
            out.write(");\r\n\t\t\t\t");
          }
          out.write("\r\n\t\t\t");
        }
        // Categories appear in _SIDEMENU_CATEGORIES in push order. That is why the user category
        // is pushed before the tenant, PBX and SIP categories that follow.
        out.write("\r\n\t\t\tvar userCategory_PbxTop = {};\r\n\t\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\t\tuserCategory_PbxTop.title = \"");
        out.print(HtmlUtil.escapeDq(pbxadminBeanForPbxMenuJsp.getMessage("jsp.pbxadmin.web.PbxFrame.USER")));
        out.write("\";\r\n\t\t\tuserCategory_PbxTop.items = itemsUser;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
      }
      else if( false == UserManager.TNT || pbxadminBeanForPbxMenuJsp.isTenant() ){
        // This category has a title but an empty items array, so the user heading appears even
        // though no user is selected.
        out.write(" \r\n\t\tvar userCategory_PbxTop = {};\r\n\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\tuserCategory_PbxTop.title = \"");
        out.print(HtmlUtil.escapeDq(pbxadminBeanForPbxMenuJsp.getMessage("jsp.pbxadmin.web.PbxFrame.USER")));
        out.write("\";\r\n\t\tuserCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
      }
      out.write("\r\n\t\r\n\t\r\n\t\r\n\t\r\n\t");
      out.write("\r\n\r\n\t\r\n\t");

      // Builds the full tenant category for an admin working inside a tenant while TNT is set. A
      // TNT admin outside a tenant falls to the else-if below and gets an empty tenant category.
      if( pbxadminBeanForPbxMenuJsp.bAdmin && pbxadminBeanForPbxMenuJsp.isTenant() && UserManager.TNT ){ // MT

        String t_tenant_e = NetUtil.encodeURLParam(t_tenant,"UTF-8");
        // Every tenant-menu link is a bean name followed by this suffix. For example, tenant t1
        // gives pbxadmin.web.PbxRouteDid&_prtenant=t1, assuming the encoder leaves t1 unchanged.
        String t_tenantQuery = "&_prtenant=" + t_tenant_e;

        if( pbxadminBeanForPbxMenuJsp.isSA() ){

        }
        out.write("\r\n\t\t\tvar t_tenantQuery = \"");
        out.print( HtmlUtil.escapeDq(t_tenantQuery) );
        out.write("\";\r\n\t\t\tvar itemsTenant = [];\r\n     \t\taddSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
        out.print(HtmlUtil.escapeDq(pbxadminBeanForPbxMenuJsp.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE")));
        out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", ");
        out.print("pbx_extension".equals(left_menu));
        out.write(");\r\n\t\t\t");
        // DID routing is shown to isSA sessions, and to others only while menu.did is "0", which
        // is also its default.
        if( pbxadminBeanForPbxMenuJsp.isSA() || "0".equals( pbxPro.getProperty("menu.did", "0" ) ) ){
          out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
          out.print(HtmlUtil.escapeDq(pbxadminBeanForPbxMenuJsp.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE")));
          out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", ");
          out.print("pbx_did".equals(left_menu));
          out.write(");\r\n\t\t\t");
        }
        out.write("\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
        out.print(HtmlUtil.escapeDq(pbxadminBeanForPbxMenuJsp.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE")));
        out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", ");
        out.print("pbx_prompt".equals(left_menu));
        out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
        out.print(HtmlUtil.escapeDq(pbxadminBeanForPbxMenuJsp.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE")));
        out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", ");
        out.print("pbx_admin_callstatus".equals(left_menu));
        out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
        out.print(HtmlUtil.escapeDq(pbxadminBeanForPbxMenuJsp.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")));
        out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", ");
        out.print("pbx_admin_log".equals(left_menu));
        out.write(");\r\n\t\t\t");
        // Notes follow the same rule with menu.notes; tenant options, just below, are listed only
        // for isSA sessions.
        if( pbxadminBeanForPbxMenuJsp.isSA() || "0".equals( pbxPro.getProperty("menu.notes", "0" ) ) ){
          out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
          out.print(HtmlUtil.escapeDq(pbxadminBeanForPbxMenuJsp.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE")));
          out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", ");
          out.print("pbx_note".equals(left_menu));
          out.write(");\r\n\t\t\t");
        }
        out.write("\r\n\t\t\t");
        if( pbxadminBeanForPbxMenuJsp.isSA() ){
          out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
          out.print(HtmlUtil.escapeDq(pbxadminBeanForPbxMenuJsp.getMessage("jsp.pbxadmin.web.PbxOption.TITLE")));
          out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", ");
          out.print("pbx_tenant_options".equals(left_menu));
          out.write(");\r\n\t\t\t");
        }
        out.write("\r\n\t\t\t\r\n\t\t\tvar tenantCategory_PbxTop = {};\r\n\t\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\t\ttenantCategory_PbxTop.title = \"");
        out.print(HtmlUtil.escapeDq(pbxadminBeanForPbxMenuJsp.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")));
        out.write("\";\r\n\t\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\t\ttenantCategory_PbxTop.items = itemsTenant;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t");
      } else if( UserManager.TNT && pbxadminBeanForPbxMenuJsp.bAdmin ){
        out.write("\r\n\t\tvar tenantCategory_PbxTop = {};\r\n\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\ttenantCategory_PbxTop.title = \"");
        out.print(HtmlUtil.escapeDq(pbxadminBeanForPbxMenuJsp.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT")));
        out.write("\";\r\n\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\ttenantCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t");
      }
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\t\r\n\t\r\n\t");

      // Builds the PBX category for an admin with TNT off. The settings travel through request
      // attributes that are read back at once, so menuKey here is the sa_single value just stored.
      // The block after this one needs TNT on, so at most one of the two runs per request.
      if( pbxadminBeanForPbxMenuJsp.bAdmin && false == UserManager.TNT ){
        out.write("\r\n\t\t\t");
        request.setAttribute( "_jsp_topmenu", left_menu );
        request.setAttribute( "_jsp_t_user", t_user );
        request.setAttribute( "_jsp_t_tenant", t_tenant );
        request.setAttribute( "_jsp_pbx_bean", pbxadminBeanForPbxMenuJsp );
        request.setAttribute( "_jsp_pbx_menu", "sa_single" );
        out.write("\t\t\r\n\t\t");
        out.write("\r\n");
        out.write("\r\n");
        out.write("\r\n");
        out.write("\r\n");
        out.write("\r\n");
        String menuKey = (String) request.getAttribute( "_jsp_pbx_menu" );
        Bean bean_PbxMenuSpSe = Bean.getBean( request, response );
        String tmenu = (String) request.getAttribute( "_jsp_topmenu" );
        // A missing tenant attribute becomes the empty string, so the tenant_0.length() tests
        // below treat no tenant as length 0.
        String tenant_0 = (String) request.getAttribute( "_jsp_t_tenant" );
        if( tenant_0 == null ){
          tenant_0 = "";
        }
        PbxBean pbxBean_PbxMenuSpSe = (PbxBean) request.getAttribute( "_jsp_pbx_bean" );
        Properties pbx_pro_Menu = pbxBean_PbxMenuSpSe.getPbxProp();
        out.write("\r\n\r\n        ");
        if( "sa_single".equals( menuKey ) ){
          out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
          out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxFrame.PBX", bean_PbxMenuSpSe ) ));
          out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
          out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
          out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE", bean_PbxMenuSpSe ) ));
          out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
          out.print("pbx_extension".equals(tmenu));
          out.write(" );\r\n\t\t\t\t");
          // menu.prompt defaults to "1", so non-SA sessions see prompts only when the property is
          // set to "0". menu.did below defaults to "0", so DID routing is shown unless the
          // property is changed.
          if( pbxBean_PbxMenuSpSe.isSA( bean_PbxMenuSpSe ) || "0".equals( pbx_pro_Menu.getProperty("menu.prompt", "1" ) ) ){
            out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
            out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxPrompts.TITLE", bean_PbxMenuSpSe ) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
            out.print("pbx_prompt".equals(tmenu));
            out.write(" );\r\n\t\t\t\t");
          }
          out.write("\r\n\t\t\t\t");
          if( pbxBean_PbxMenuSpSe.isSA( bean_PbxMenuSpSe ) || "0".equals( pbx_pro_Menu.getProperty("menu.ars", "1" ) ) ){
            out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
            out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxRoute.TITLE", bean_PbxMenuSpSe ) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
            out.print("pbx_ars".equals(tmenu));
            out.write(" );\r\n\t\t\t\t");
          }
          out.write("\r\n\t\t\t\t");
          if( pbxBean_PbxMenuSpSe.isSA( bean_PbxMenuSpSe ) || "0".equals( pbx_pro_Menu.getProperty("menu.did", "0" ) ) ){
            out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
            out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxRouteDid.TITLE", bean_PbxMenuSpSe ) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
            out.print("pbx_did".equals(tmenu));
            out.write(" );\r\n\t\t\t\t");
          }
          out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
          out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxCallStatus.TITLE", bean_PbxMenuSpSe ) ));
          out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
          out.print("pbx_admin_callstatus".equals(tmenu));
          out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
          out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxAdminLog.TITLE", bean_PbxMenuSpSe ) ));
          out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
          out.print("pbx_admin_log".equals(tmenu));
          out.write(" );\r\n\t\t\t\t");
          if( pbxBean_PbxMenuSpSe.isSA( bean_PbxMenuSpSe ) || "0".equals( pbx_pro_Menu.getProperty("menu.notes", "0" ) ) ){
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
            out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", bean_PbxMenuSpSe ) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
            out.print("pbx_note".equals(tmenu));
            out.write(" );\r\n\t\t\t\t");
          }
          out.write("\r\n\t\t\t\t");
          // The IVR designer needs enabledIVR() first, and then either isSA or menu.ivr set to
          // "0"; menu.ivr defaults to "1".
          if( pbxBean_PbxMenuSpSe.enabledIVR() ){
            out.write("\t\t\t\r\n\t\t\t\t\t");
            if( pbxBean_PbxMenuSpSe.isSA( bean_PbxMenuSpSe ) || "0".equals( pbx_pro_Menu.getProperty("menu.ivr", "1" ) ) ){
              out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
              out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", bean_PbxMenuSpSe ) ));
              out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
              out.print("pbx_ivr".equals(tmenu));
              out.write(" );\r\n\t\t\t\t\t");
            }
            out.write("\t\t\t\r\n\t\t\t\t");
          }
          out.write("\t\t\t\r\n\t\t\t\t");
          if( pbxBean_PbxMenuSpSe.isSA( bean_PbxMenuSpSe ) ){
            out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
            out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxOption.TITLE", bean_PbxMenuSpSe ) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
            out.print("pbx_options".equals(tmenu));
            out.write(" );\r\n\t\t\t\t");
          }
        }else if( "sa_mt".equals( menuKey ) ){
          out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
          out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxFrame.PBX", bean_PbxMenuSpSe ) ));
          out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
          out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxTenantList.TITLE", bean_PbxMenuSpSe ) ));
          out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
          out.print("pbx_tenants".equals(tmenu));
          out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
          out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxPrompts.TITLE", bean_PbxMenuSpSe ) ));
          out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
          out.print("pbx_prompt".equals(tmenu) && 0 == tenant_0.length());
          out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
          out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxRoute.TITLE", bean_PbxMenuSpSe ) ));
          out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
          out.print("pbx_ars".equals(tmenu));
          out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
          out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", bean_PbxMenuSpSe ) ));
          out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
          out.print("pbx_note".equals(tmenu) && 0 == tenant_0.length());
          out.write(");\r\n\t\t\t");
          if( pbxBean_PbxMenuSpSe.enabledIVR() ){
            out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
            out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", bean_PbxMenuSpSe ) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
            out.print("pbx_ivr".equals(tmenu));
            out.write(");\r\n\t\t\t");
          }
          out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
          out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxOption.TITLE", bean_PbxMenuSpSe ) ));
          out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
          out.print("pbx_options".equals(tmenu));
          out.write(");\r\n\t");
        }
        out.write("\r\n\r\n");
        out.write("\r\n\t");
      }
      out.write("\r\n");

      // Handles an isSA session with TNT on, using the same attribute handoff with the key sa_mt.
      // That selects the tenant-list variant of the PBX category.
      if( pbxadminBeanForPbxMenuJsp.isSA() && UserManager.TNT ){ // sa and MT
        out.write("\r\n\t\t\t");
        request.setAttribute( "_jsp_topmenu", left_menu );
        request.setAttribute( "_jsp_t_user", t_user );
        request.setAttribute( "_jsp_t_tenant", t_tenant );
        request.setAttribute( "_jsp_pbx_bean", pbxadminBeanForPbxMenuJsp );
        request.setAttribute( "_jsp_pbx_menu", "sa_mt" );
        out.write("\t\t\r\n\t\t");
        out.write("\r\n");
        out.write("\r\n");
        out.write("\r\n");
        out.write("\r\n");
        out.write("\r\n");
        String menuKey = (String) request.getAttribute( "_jsp_pbx_menu" );
        Bean bean_PbxMenuSpSe = Bean.getBean( request, response );
        String tmenu = (String) request.getAttribute( "_jsp_topmenu" );
        String tenant_0 = (String) request.getAttribute( "_jsp_t_tenant" );
        if( tenant_0 == null ){
          tenant_0 = "";
        }
        PbxBean pbxBean_PbxMenuSpSe = (PbxBean) request.getAttribute( "_jsp_pbx_bean" );
        Properties pbx_pro_Menu = pbxBean_PbxMenuSpSe.getPbxProp();
        out.write("\r\n\r\n        ");
        if( "sa_single".equals( menuKey ) ){
          out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
          out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxFrame.PBX", bean_PbxMenuSpSe ) ));
          out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
          out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
          out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE", bean_PbxMenuSpSe ) ));
          out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
          out.print("pbx_extension".equals(tmenu));
          out.write(" );\r\n\t\t\t\t");
          if( pbxBean_PbxMenuSpSe.isSA( bean_PbxMenuSpSe ) || "0".equals( pbx_pro_Menu.getProperty("menu.prompt", "1" ) ) ){
            out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
            out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxPrompts.TITLE", bean_PbxMenuSpSe ) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
            out.print("pbx_prompt".equals(tmenu));
            out.write(" );\r\n\t\t\t\t");
          }
          out.write("\r\n\t\t\t\t");
          if( pbxBean_PbxMenuSpSe.isSA( bean_PbxMenuSpSe ) || "0".equals( pbx_pro_Menu.getProperty("menu.ars", "1" ) ) ){
            out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
            out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxRoute.TITLE", bean_PbxMenuSpSe ) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
            out.print("pbx_ars".equals(tmenu));
            out.write(" );\r\n\t\t\t\t");
          }
          out.write("\r\n\t\t\t\t");
          if( pbxBean_PbxMenuSpSe.isSA( bean_PbxMenuSpSe ) || "0".equals( pbx_pro_Menu.getProperty("menu.did", "0" ) ) ){
            out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
            out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxRouteDid.TITLE", bean_PbxMenuSpSe ) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
            out.print("pbx_did".equals(tmenu));
            out.write(" );\r\n\t\t\t\t");
          }
          out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
          out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxCallStatus.TITLE", bean_PbxMenuSpSe ) ));
          out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
          out.print("pbx_admin_callstatus".equals(tmenu));
          out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
          out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxAdminLog.TITLE", bean_PbxMenuSpSe ) ));
          out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
          out.print("pbx_admin_log".equals(tmenu));
          out.write(" );\r\n\t\t\t\t");
          if( pbxBean_PbxMenuSpSe.isSA( bean_PbxMenuSpSe ) || "0".equals( pbx_pro_Menu.getProperty("menu.notes", "0" ) ) ){
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
            out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", bean_PbxMenuSpSe ) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
            out.print("pbx_note".equals(tmenu));
            out.write(" );\r\n\t\t\t\t");
          }
          out.write("\r\n\t\t\t\t");
          if( pbxBean_PbxMenuSpSe.enabledIVR() ){
            out.write("\t\t\t\r\n\t\t\t\t\t");
            if( pbxBean_PbxMenuSpSe.isSA( bean_PbxMenuSpSe ) || "0".equals( pbx_pro_Menu.getProperty("menu.ivr", "1" ) ) ){
              out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
              out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", bean_PbxMenuSpSe ) ));
              out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
              out.print("pbx_ivr".equals(tmenu));
              out.write(" );\r\n\t\t\t\t\t");
            }
            out.write("\t\t\t\r\n\t\t\t\t");
          }
          out.write("\t\t\t\r\n\t\t\t\t");
          if( pbxBean_PbxMenuSpSe.isSA( bean_PbxMenuSpSe ) ){
            out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
            out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxOption.TITLE", bean_PbxMenuSpSe ) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
            out.print("pbx_options".equals(tmenu));
            out.write(" );\r\n\t\t\t\t");
          }
        }else if( "sa_mt".equals( menuKey ) ){
          out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
          out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxFrame.PBX", bean_PbxMenuSpSe ) ));
          // In this variant, items are added without isSA or property checks. Only the IVR
          // designer still depends on enabledIVR().
          out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
          out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxTenantList.TITLE", bean_PbxMenuSpSe ) ));
          out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
          out.print("pbx_tenants".equals(tmenu));
          out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
          out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxPrompts.TITLE", bean_PbxMenuSpSe ) ));
          out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
          // Prompts and notes are marked selected only when no tenant is set. For example, tmenu
          // pbx_prompt with tenant t1 gives false, while the same key with no tenant gives true.
          out.print("pbx_prompt".equals(tmenu) && 0 == tenant_0.length());
          out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
          out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxRoute.TITLE", bean_PbxMenuSpSe ) ));
          out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
          out.print("pbx_ars".equals(tmenu));
          out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
          out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES", bean_PbxMenuSpSe ) ));
          out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
          out.print("pbx_note".equals(tmenu) && 0 == tenant_0.length());
          out.write(");\r\n\t\t\t");
          if( pbxBean_PbxMenuSpSe.enabledIVR() ){
            out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
            out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER", bean_PbxMenuSpSe ) ));
            out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
            out.print("pbx_ivr".equals(tmenu));
            out.write(");\r\n\t\t\t");
          }
          out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
          out.print(HtmlUtil.escapeDq( pbxBean_PbxMenuSpSe.getMessage( "jsp.pbxadmin.web.PbxOption.TITLE", bean_PbxMenuSpSe ) ));
          out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
          out.print("pbx_options".equals(tmenu));
          out.write(");\r\n\t");
        }
        out.write("\r\n\r\n");
        out.write("\r\n\t");
      }
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\r\n\t");
      // The SIP and system menus are shown to isSA sessions and to admins with TNT off. The four
      // attributes set here are read back immediately below: _jsp_sip_pbx is the text true, and
      // _jsp_sip_advanced holds UserManager.ADVANCED_SIPSV converted to text.
      if( pbxadminBeanForPbxMenuJsp.isSA() || ( pbxadminBeanForPbxMenuJsp.bAdmin && false == UserManager.TNT ) ){
        out.write("\r\n\t\t   ");
        request.setAttribute( "_jsp_sip_menu", left_menu );
        request.setAttribute( "_jsp_sip_login", "sa" );
        request.setAttribute( "_jsp_sip_pbx", "true" );
        request.setAttribute( "_jsp_sip_advanced", String.valueOf( UserManager.ADVANCED_SIPSV ));
        out.write(" \r\n\t\t   ");
        out.write("\r\n");
        out.write("\r\n");
        out.write("\r\n");
        out.write("\r\n");
        out.write("\r\n");
        out.write("\r\n");
        out.write("\r\n");
        // menuKey takes the same left_menu value used above, so a key such as status or blocklist
        // marks the matching system item as selected.
        String menuKey = (String) request.getAttribute( "_jsp_sip_menu" );
        String loginKey = (String) request.getAttribute( "_jsp_sip_login" );
        String advanced = (String) request.getAttribute( "_jsp_sip_advanced" );
        String pbx = (String) request.getAttribute( "_jsp_sip_pbx" );
        String domainName = (String) request.getAttribute( "_jsp_sip_domain" );

        Bean bean = Bean.getBean( request, response );
        PbxBean pbxBean_SipTopMenu = (PbxBean) request.getAttribute( "_jsp_pbx_bean" );

        // Non-SA users see none of the server, system or maintenance menus
        int m_server =0;
        int m_system=0;
        int m_maintenance=0;
        // When _jsp_pbx_bean is absent, for instance when neither PBX-menu block above stored it,
        // all three flags stay 0 and the menus are built. An example is an isSA session without
        // bAdmin and with TNT off.
        if( pbxBean_SipTopMenu != null && !pbxBean_SipTopMenu.isSA( bean ) ){
          m_server =1;
          m_system=1;
          m_maintenance=1;
        }
        if( false == "domain".equals( loginKey) ){
          if( m_server == 0 ){
            out.write("\r\n\t\t\tvar itemsSipserver = [];\r\n\t\t\tvar mSipServer = {\r\n\t\t\t\tcategory_id : \"sipservermenu\",\r\n\t\t\t\ttitle : \"SIP SERVER\",\r\n\t\t\t\ttoggleable : false,\r\n\t\t\t\titems : itemsSipserver\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n\t\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
            out.print("sip_registered".equals(menuKey));
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
            out.print("sip_sessions".equals(menuKey));
            out.write(");\r\n\t\r\n\t\t\t");
            // User Authentication is listed only when SipAdminBase.isUseAuthDb() is true.
            if( SipAdminBase.isUseAuthDb() ){
              out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
              out.print("sip_users".equals(menuKey));
              out.write(");\r\n\t\t\t");
            }
            out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
            out.print("sip_dialplan".equals(menuKey));
            out.write(");\r\n\t\t\t\t\t   \r\n\t\t\t");
            // Aliases appear when pbx is not the text true or advanced is the text true. With pbx
            // set to true, it depends on ADVANCED_SIPSV alone.
            if( false == "true".equals(pbx) || "true".equals(advanced) ){
              out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
              out.print("sip_alias".equals(menuKey));
              out.write(");\r\n\t\t\t");
            }
            out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
            out.print("sip_log".equals(menuKey));
            out.write(");\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
            out.print("sip_pn".equals(menuKey));
            out.write(" );\r\n\t\t\t");
            // Domains is listed only when pbx is not the text true.
            if( false == "true".equals(pbx) ){
              out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
              out.print("sip_domain".equals(menuKey));
              out.write(" );\r\n\t\t\t");
            }
            out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
            out.print("sip_conf".equals(menuKey));
            out.write(");\r\n\t");
          }
          out.write("\r\n\t\t\r\n\t");
          // With pbx set to true, the SYSTEM and MAINTENANCE categories use the pbxadmin beans for
          // status, redundancy and start/shutdown. Each category is gated by its own flag computed
          // above.
          if( "true".equals(pbx) ){
            if( m_system == 0 ){
              out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
              out.print("status".equals(menuKey));
              out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
              out.print("blocklist".equals(menuKey));
              out.write(");\r\n\t\t\t\t");
              // The Provisioning item is added only while Provisioning.isEnable() is true; the
              // other system items are unconditional.
              if( Provisioning.isEnable() ){
                out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
                out.print("provisioning".equals(menuKey));
                out.write("); \r\n\t\t\t    ");
              }
              out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
              out.print("openflow".equals(menuKey));
              out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxAutoSync\",  \"Redundancy\", itemsSystemmenu, \"pbxadmin.web.PbxAutoSync@system\",  ");
              out.print("redundancy".equals(menuKey));
              out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
              out.print("tools".equals(menuKey));
              out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
              out.print("diagnostics".equals(menuKey));
              out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
              out.print("sysadmin".equals(menuKey));
              out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
              out.print("email".equals(menuKey));
              out.write(");\r\n\t\t\t\t\r\n\t\t");
            }
            out.write("\r\n\t\t");
            // MAINTENANCE, like SYSTEM, is pushed with open and toggleable set. Only the
            // start/shutdown and software maintenance items are real calls, because the settings
            // line is inside a JavaScript comment.
            if( m_maintenance == 0 ){
              out.write("\t\t\t\t\t\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
              out.print("start_shutdown".equals(menuKey));
              out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
              out.print("software".equals(menuKey));
              out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
              out.print("m_settings".equals(menuKey));
              out.write(" ); \r\n\t\t\t");
            }
          } else{
            out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerStatus\",  \"Status\", itemsSystemmenu, \"sipadmin.web.ServerStatus@system\",  ");
            out.print("status".equals(menuKey));
            out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
            out.print("sip_blocklist".equals(menuKey));
            out.write(");\r\n\t\t\t\t");
            if( Provisioning.isEnable() ){
              out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
              out.print("provisioning".equals(menuKey));
              out.write("); \r\n\t\t\t    ");
            }
            out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
            out.print("openflow".equals(menuKey));
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SipAutoSync\",  \"Redundancy\", itemsSystemmenu, \"sipadmin.web.SipAutoSync@system\",  ");
            out.print("redundancy".equals(menuKey));
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
            out.print("tools".equals(menuKey));
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
            out.print("diagnostics".equals(menuKey));
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
            out.print("sysadmin".equals(menuKey));
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
            out.print("email".equals(menuKey));
            out.write(");\r\n\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\t//open : false,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerInvoker\",  \"Start/Shutdown\", itemsMaintemenu, \"sipadmin.web.ServerInvoker@maintenance\",  ");
            out.print("start_shutdown".equals(menuKey));
            out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Manage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"sipadmin.web.Manage&page=backup@maintenance\",  ");
            out.print("software".equals(menuKey));
            out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"sipadmin.web.SipSettings\",  \"Settings\", itemsMaintemenu, \"sipadmin.web.SipSettings@maintenance\",  ");
            out.print("m_settings".equals(menuKey));
            out.write(" );\r\n\t\t");
          }
        }
        else{
          String domain_5 = null;
          SipAdminBase sipAdminBase = (SipAdminBase) bean;
          if( sipAdminBase != null ){
            domain_5 = sipAdminBase.getProcessDomain();
          }
          String domain_0 = ( domain_5==null ?"" :"&_prdomain=" + NetUtil.encodeURLParam(domain_5,"UTF-8") );
          out.write("\r\n\t\tvar itemsDomain = [];\r\n\t\tvar mDomain = {\r\n\t\t\tcategory_id : \"domainmenu\",\r\n\t\t\ttitle : \"Domain\",\r\n\t\t\t//\"toggleable\" : true,\r\n\t\t\t\"items\" : itemsDomain\r\n\t\t}\r\n\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
          out.print( domain_0 );
          out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
          out.print( "sip_users".equals(menuKey) );
          out.write(");\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
          out.print( domain_0 );
          out.write("\",  \"Domains\", itemsDomain, \"sipadmin.web.DomainEdit@domainmenu\",  ");
          out.print( "sip_domain".equals(menuKey) );
          out.write(");\r\n\t\t");
          if( Provisioning.isEnable() ){
            out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsDomain, \"sipadmin.web.ProvisioningDevices@domainmenu\", ");
            out.print("provisioning".equals(menuKey));
            out.write("); \r\n\t\t");
          }
          out.write("\r\n\t\t");
        }
        out.write("\r\n");
        out.write("\r\n\t");
      }
      out.write("\r\n\t\r\n\t");
      // Closes the menu script. By this point every category has been pushed into
      // _SIDEMENU_CATEGORIES, which the variables object passed to PbxContentPage refers to as
      // categories.
      out.write("\t\r\n\r\n//-->\r\n");
      out.write("</script>");
      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // Registers a before-display callback that returns a new Deferred. When _onReadyTop calls
      // it, the require callback saves the registry in _REGISTRY and stores this bean's name in
      // the user open-page cookie. It then calls initPage, resolves the Deferred and runs
      // initialize. DOJO_COOKIE is already set by then, because the entry require assigns it
      // before ready fires.
      out.write("<!--\r\n_REGISTRY = null;\r\naddOnBeforeDisplay(\r\n\tfunction( DojoDeffered ){\r\n\t\tvar defe = new DojoDeffered();\r\n\t\trequire(\r\n\t\t\t[\"dojo/parser\",\"dojo/ready\",\"dijit/registry\"],\r\n\t\t\tfunction( Parser, Ready , Registry){\r\n\t\t\t\t_REGISTRY = Registry;\r\n\t\t\t\tsetUserOpenPage( '");
      out.print( phonesBean.getBeanName() );
      out.write("' );\r\n\t\t\t\tinitPage();\r\n\t\t\t\tdefe.resolve();\r\n\t\t\t\tinitialize();\r\n\t\t\t}\r\n\t\t);\r\n\t\treturn defe;\r\n\t}\r\n);\r\n\r\n\r\nfunction initialize(){\r\n\t");
      // A positive focus value focuses line pnumber<focus> after a zero-delay timeout; for
      // example, focus 2 targets pnumber2. Zero or a negative value writes no focus code.
      if( phonesBean.focus > 0 ){
        out.write("\r\n\t\tvar e =_REGISTRY.byId( \"pnumber");
        out.print( phonesBean.focus );
        out.write("\" );\r\n\t\tif( e ){\r\n\t\t\tsetTimeout( function(){\r\n\t\t\t\te.focus();\r\n\t\t\t}, 0 );\r\n\t\t}\r\n\t");
      }
      out.write("\r\n\tvar e = document.getElementById( \"message\" );\r\n\tvar wt =_REGISTRY.byId( \"ptype");
      // Only the last line's select is checked. The type loop below removes Web Phone from the
      // regular options, so the last line is the only select that can hold that value.
      out.print( phonesBean.um.getMaxPnumberCount() );
      out.write("\"  );\r\n\tif( \"");
      out.print( "Web Phone" );
      out.write("\" == wt.get( \"value\" ) ){\r\n\t\tif( location.protocol != \"https:\" ){\r\n\t\t\tvar s = e.innerHTML;\r\n\t\t\tif( s.length > 0 ){\r\n\t\t\t\ts = s + \"&nbsp;&nbsp;");
      // On a non-https page, when the last line is a web phone, the HTTPS notice is added to the
      // message div after two non-breaking spaces, or replaces the text if the div is empty. The
      // div is then made visible.
      out.print( phonesBean.getMessage("jsp.pbxadmin.web.PbxPhones.NEEDS_HTTPS") );
      out.write("\";\r\n\t\t\t}else{\r\n\t\t\t\ts = \"");
      out.print( phonesBean.getMessage("jsp.pbxadmin.web.PbxPhones.NEEDS_HTTPS") );
      // ptSelected runs from each select's onchange. It fills in a default number only when Web
      // Phone is chosen and that line's number box is still empty, so a typed number is kept.
      out.write("\";\r\n\t\t\t}\r\n\t\t\te.innerHTML = s;\r\n\t\t\te.style.display = \"\";\r\n\t\t}\t\r\n\t}\r\n}\r\n\r\nfunction ptSelected( idx ){\r\n\tvar wt =_REGISTRY.byId( \"ptype\" + idx );\r\n\tif( wt.get( \"value\" ) == \"");
      out.print( "Web Phone" );
      out.write("\" ){\r\n\t\tvar n =_REGISTRY.byId( \"pnumber\" + idx );\t\r\n\t\tif( \"\" == n.get( \"value\" ) ){\r\n\t\t\tn.set( \"value\", \"");
      // The default number is a prefix, an underscore, the user, and _webphone. With TNT off and
      // user 201 this gives p_201_webphone. With TNT on, the tenant field of phonesBean.um
      // replaces p.
      out.print( HtmlUtil.escapeDq( (UserManager.TNT ? phonesBean.um.tenant : "p") + "_" + phonesBean.user + "_webphone" ) );
      out.write("\" );\r\n\t\t}\r\n\t}\r\n}\r\n\r\n//-->\r\n");
      out.write("</script>\r\n");
      // Individual user settings pages skip the head, tab menu and title
      if( false == phonesBean.indiv ){
        out.write("\r\n");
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
        // Another cast of the request's bean, used only for the tab bar. getMenu(1) chooses which
        // tab set to build, and getMenu(2) names the tab to highlight.
        PbxAdminBase adminBeanRightTop = (PbxAdminBase) Bean.getBean( request, response );
        String pbxMenuKey = adminBeanRightTop.getMenu(1);
        String pbxMenuSub = adminBeanRightTop.getMenu(2);
        out.write("\r\n");
        out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
        out.write("<!--\r\nDojoDeferred = null;\r\nDOJO_COOKIE = null;\r\nrequire( [\"dojo/Deferred\",\"dojo/cookie\"],\r\n\tfunction( Deferred, DojoCookie ){\r\n\t\tDojoDeferred = Deferred;\r\n\t\tDOJO_COOKIE = DojoCookie;\r\n\t}\r\n);\r\n\r\nvar tabMenuData = [];\r\n//-->\r\n");
        out.write("</script>\r\n\t\t");
        // The first matching key wins. Any other key leaves tabMenuData as the empty array
        // declared above, which is still passed to setTabMenu.
        if( "pbx_options".equals( pbxMenuKey ) ){
          out.write("\r\n\t\t\t");
          out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [\r\n\t\t\t\t\t\t[\r\n\t\t\t\t\t\t\t{name:\"");
          out.print( adminBeanRightTop.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_SETTINGS") );
          out.write("\",id:\"general\",bean:\"pbxadmin.web.PbxOption\"},\r\n\t\t\t\t\t\t\t{name:\"");
          out.print( adminBeanRightTop.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_USER_ACCESS") );
          out.write("\",id:\"useraccess\",bean:\"pbxadmin.web.PbxOption&page=1\"},\r\n\t\t\t\t\t\t\t{name:\"");
          out.print( adminBeanRightTop.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE") );
          out.write("\",id:\"phonetype\",bean:\"pbxadmin.web.PbxPhoneTypeList\"}\r\n\t\t\t\t\t\t\t");
          // The extra configuration tab is added only when Setting.ADVANCED is true. It is
          // prefixed with a comma so the array stays valid either way.
          if( Setting.ADVANCED ){
            out.write("\r\n\t\t\t\t\t\t\t\t,{name:\"");
            out.print( adminBeanRightTop.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_EXCONFIG") );
            out.write("\",id:\"exconfig\",bean:\"pbxadmin.web.PbxExConfig\"}\r\n\t\t\t\t\t\t\t");
          }
          out.write("\r\n\r\n\r\n\t\t\t\t\t\t]\r\n\t\t\t\t];\r\n\t\t\t");
          out.write("</script>\r\n\r\n\r\n\t\t");
        } else if( "pbx_extension".equals( pbxMenuKey ) ){
          out.write("\r\n\t\t\t");
          out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
          out.print( adminBeanRightTop.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_USER") );
          out.write("\",id:\"pbx_extension_user\",bean:\"pbxadmin.web.PbxUserList&etype=user\"},\r\n\t\t\t\t\t{name:\"");
          out.print( adminBeanRightTop.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_RINGGROUP") );
          out.write("\",id:\"pbx_extension_ringgroup\",bean:\"pbxadmin.web.PbxUserList&etype=ringgroup\"},\r\n\t\t\t\t\t{name:\"");
          out.print( adminBeanRightTop.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONDITIONAL") );
          out.write("\",id:\"pbx_extension_conditional\",bean:\"pbxadmin.web.PbxUserList&etype=conditional\"},\r\n\t\t\t\t\t{name:\"");
          out.print( adminBeanRightTop.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_IVR") );
          out.write("\",id:\"pbx_extension_ivr\",bean:\"pbxadmin.web.PbxUserList&etype=ivr\"},\r\n\t\t\t\t\t{name:\"");
          out.print( adminBeanRightTop.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONFERENCE") );
          out.write("\",id:\"pbx_extension_conference\",bean:\"pbxadmin.web.PbxUserList&etype=conference\"},\r\n\t\t\t\t\t{name:\"");
          out.print( adminBeanRightTop.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CALLBACK") );
          out.write("\",id:\"pbx_extension_callback\",bean:\"pbxadmin.web.PbxUserList&etype=callback\"}\r\n\t\t\t\t]];\r\n\t\t\t");
          out.write("</script>\r\n\t\t");
        } else if( "redundancy".equals(pbxMenuKey) ){
          out.write("\r\n\t\t\t");
          out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"Auto Sync\",id:\"autosync\",bean:\"pbxadmin.web.PbxAutoSync\"},\r\n\t\t\t\t{name:\"Mirroring\",id:\"sip_mirroring\",bean:\"sipadmin.web.Redundancy\"},\r\n\t\t\t\t{name:\"Heartbeat\",id:\"sip_heartbeat\",bean:\"sipadmin.web.Heartbeat\"}\r\n\t\t\t]];\r\n\t\t");
          out.write("</script>\r\n\t\t");
        } else if( "software".equals(pbxMenuKey) ){
          out.write("\r\n\t\t\t");
          out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"Back Up\",id:\"pbx_backup\",bean:\"pbxadmin.web.PbxManage&page=backup\"},\r\n\t\t\t\t\t{name:\"Restore\",id:\"pbx_restore\",bean:\"pbxadmin.web.PbxManage&page=restore\"}\r\n\t\t\t\t\t");
          // The tabs after Back Up and Restore depend on switches: Report needs isMT(), Software
          // Update needs isPbxMultiPbx() to be false, and Activate License needs isSaxaSmall() to
          // be false.
          if( adminBeanRightTop.isMT() ){
            out.write("\r\n\t\t\t\t\t\t,{name:\"Report\",id:\"pbx_report\",bean:\"pbxadmin.web.PbxTenantReport\"}\r\n\t\t\t\t\t");
          }
          out.write("\r\n\t\t\t\t\t");
          if( false == adminBeanRightTop.isPbxMultiPbx() ){
            out.write("\r\n\t\t\t\t\t\t,{name:\"Software Update\",id:\"pbx_update\",bean:\"pbxadmin.web.PbxUpdate\"}\r\n\t\t\t\t\t");
          }
          out.write("\r\n\t\t\t\t\t");
          if( false == adminBeanRightTop.isSaxaSmall() ){
            out.write("\r\n\t\t\t\t\t\t,{name:\"Activate License\",id:\"pbx_reactivate\",bean:\"pbxadmin.web.PbxReactivate\"}\r\n\t\t\t\t\t");
          }
          out.write("\r\n\t\t\t\t\t");
          // Remote Support needs a remote.support value of at least three characters. The empty
          // default and a value like ab hide it, while abc shows it.
          if( 3 <= adminBeanRightTop.getPbxProp().getProperty("remote.support", "").length() ){
            out.write("\r\n\t\t\t\t\t\t,{name:\"Remote Support\",id:\"pbx_support\",bean:\"pbxadmin.web.PbxSupport\"}\r\n\t\t\t\t\t");
          }
          out.write("\r\n\t\t\t\t]];\r\n\t\t\t");
          out.write("</script>\r\n\t\t");
        } else if( UserManager.JSCRIPT && "pbx_admin_log".equals(pbxMenuKey) ){
          out.write("\r\n\t\t\t");
          out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
          out.print( adminBeanRightTop.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") );
          out.write("\",id:\"pbx_admin_log\",bean:\"pbxadmin.web.PbxAdminLog\"},\r\n\t\t\t\t\t{name:\"");
          out.print( adminBeanRightTop.getMessage("jsp.pbxadmin.web.PbxIvrLog.TITLE") );
          out.write("\",id:\"pbx_ivr_log\",bean:\"pbxadmin.web.PbxIvrLog\"}\r\n\t\t\t\t]];\r\n\t\t\t");
          out.write("</script>\r\n\t\t");
        } else if( "status".equals(pbxMenuKey) ){
          out.write("\r\n\t\t\t");
          out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"PBX\",id:\"pbx_status\",bean:\"pbxadmin.web.PbxServerStatus\"},\r\n\t\t\t\t{name:\"Media Server\",id:\"ms_status\",bean:\"pbxadmin.web.PbxServerStatus&page=ms\"},\r\n\t\t\t\t{name:\"SIP Server\",id:\"serverstatus\",bean:\"sipadmin.web.ServerStatus\"},\r\n            \t{name:\"System\",id:\"system_status\",bean:\"sipadmin.web.SystemStatus\"}\r\n\t\t\t]];\r\n\t\t");
          out.write("</script>\r\n\t\t ");
        }
        out.write("\r\n\t");
        // Hands the tab data and the selected sub key to the admin frame in the parent window, so
        // this markup expects to run inside a frame whose parent defines _FRAME_PAGE. initPage is
        // defined here as an empty function, and the before-display callback calls it.
        out.write("<script type=\"text/javascript\">\r\n\t\twindow.parent._FRAME_PAGE.getAdminFrame().setTabMenu( tabMenuData, \"");
        out.print( pbxMenuSub );
        out.write("\" );\r\n\t\tfunction initPage(){\r\n\t\t}\r\n\t");
        out.write("</script>");
        out.write("\r\n");
        out.write("<h1 class=\"title section_indent_l\" >");
        out.print( phonesBean.getMessage("jsp.pbxadmin.web.PbxPhones.TITLE") );
        out.write("</h1>\r\n");
        out.write("<div class=\"section_separator_l\">");
        out.write("</div>\r\n");
        out.write("<div class=\"section_indent_l content_space\" >\r\n");
      }
      out.write("\r\n");
      out.write("<div class=\"message\" id=\"message\" ");
      // An empty message keeps the div hidden with an inline style. A non-empty message is
      // HTML-escaped and shown. The same div is the one the HTTPS notice in initialize writes
      // into.
      out.print( phonesBean.message.length()>0 ?"" :"style=\"display:none;\"" );
      out.write(" >");
      out.print( HtmlUtil.escape(phonesBean.message) );
      out.write("</div>\r\n");
      out.write("\t\t");
      // Form f posts to gate with the bean name, the escaped user and an operation field. The
      // operation is empty until the save button sets it.
      out.write("<form name=f action=\"gate\" method=\"post\">\r\n");
      out.write("\t\t");
      out.write("<input type=hidden name=bean value=\"pbxadmin.web.PbxPhones\" >\r\n");
      out.write("\t\t");
      out.write("<input type=\"hidden\" name=\"user\" value=\"");
      out.print( HtmlUtil.escape(String.valueOf(phonesBean.user)) );
      out.write("\" />\r\n");
      out.write("\t\t");
      out.write("<input type=hidden name=operation value=\"\" >\r\n");
      out.write("\t\t");
      out.write("<table>\r\n");
      out.write("\t\t");
      out.write("<tbody>\r\n");
      out.write("\t\t");
      // Writes one block per line, from 1 to the count returned by
      // phonesBean.um.getMaxPnumberCount(), inclusive. Each block has a heading, a number box
      // named pnumber<i> and a type select named ptype<i>; these ids are what initialize and
      // ptSelected look up.
      for( int i = 1; i <= phonesBean.um.getMaxPnumberCount(); i++ ){
        out.write("\r\n");
        out.write("\t\t");
        out.write("<tr>\r\n");
        out.write("\t\t\t");
        out.write("<td colspan=\"2\">");
        out.write("<h3>");
        out.print( phonesBean.getMessage("jsp.pbxadmin.web.PbxPhones.PHONE") );
        out.print( i );
        out.write("</h3>");
        out.write("</td>\r\n");
        out.write("\t\t");
        out.write("</tr>\r\n");
        out.write("\t\t");
        out.write("<tr>\r\n");
        out.write("\t\t\t");
        out.write("<td>");
        out.write("<span class=\"row_title\">");
        out.print( phonesBean.getMessage("jsp.pbxadmin.web.PbxPhones.PNUMBER") );
        out.write("</span>");
        out.write("</td>\r\n");
        out.write("\t\t\t");
        out.write("<td>");
        // The number box accepts at most 30 characters. It is parsed into a dijit TextBox by
        // Parser.parse before the before-display callbacks run.
        out.write("<input data-dojo-type=\"dijit/form/TextBox\" maxlength=\"30\" type=\"text\" name=\"pnumber");
        out.print( i );
        out.write("\" id=\"pnumber");
        out.print( i );
        out.write("\" value=\"");
        out.print( HtmlUtil.escape( phonesBean.pnumbers.length>=i ? (phonesBean.pnumbers[i-1]==null ?"" :phonesBean.pnumbers[i-1]) :"" ) );
        out.write("\" >");
        out.write("</td>\r\n");
        out.write("\t\t");
        out.write("</tr>\r\n");
        out.write("\t\t\r\n");
        out.write("\t\t");
        out.write("<tr>\r\n");
        out.write("\t\t\t");
        out.write("<td>");
        out.write("<span class=\"row_title\">");
        out.print( phonesBean.getMessage("jsp.pbxadmin.web.PbxPhones.PTYPE") );
        out.write("</span>");
        out.write("</td>\r\n");
        out.write("\t\t\t");
        // A line with no stored type gets the empty string. That matches no option, so none is
        // marked selected.
        String type = phonesBean.types.length>=i ? phonesBean.types[i-1] : "";
        out.write("\r\n");
        out.write("\t\t\t");
        out.write("<td>");
        out.write("<select data-dojo-type=\"dijit/form/Select\" name=\"ptype");
        out.print( i );
        out.write("\" id=\"ptype");
        out.print( i );
        out.write("\" onchange=\"ptSelected(");
        out.print( i );
        out.write(")\" >\r\n");
        out.write("\t\t\t\t\t");
        for( int ii = 0; ii < phonesBean.phonetype.length; ii++ ){
          // Web Phone is left out of the regular type list on every line. It can appear only
          // through the separate check after this loop.
          if( !"Web Phone".equals( phonesBean.phonetype[ii] ) ){
            out.write("\r\n");
            out.write("\t\t\t\t\t\t");
            out.write("<option value=\"");
            out.print( HtmlUtil.escape(phonesBean.phonetype[ii]) );
            out.write("\" ");
            // The stored type is compared with each option by exact, case-sensitive string
            // equality.
            out.print( phonesBean.phonetype[ii].equals( type ) ?"selected=\"selected\"" :"" );
            out.write(" >");
            out.print( HtmlUtil.escape(phonesBean.phonetype[ii]) );
            out.write("</option>\r\n");
            out.write("\t\t\t\t\t");
          }
        }
        // The web phone option is offered only on the last line
        if( phonesBean.um.tnt_webphone && SipAdminBase.isWssEnabled() && i == phonesBean.um.getMaxPnumberCount() ){
          out.write("\r\n");
          out.write("\t\t\t\t\t\t\t\t");
          out.write("<option value=\"");
          out.print( "Web Phone" );
          out.write("\" ");
          // The Web Phone option is marked selected when the last line's stored type is exactly
          // Web Phone.
          out.print( "Web Phone".equals(type) ?"selected=\"selected\"" :"" );
          out.write(" >");
          out.print( "Web Phone" );
          out.write("</option>\r\n");
          out.write("\t\t\t\t\t\t\t");
        }
        out.write("\r\n");
        out.write("\t\t\t\t");
        out.write("</select>\r\n");
        out.write("\t\t\t");
        out.write("</td>\r\n");
        out.write("\t\t");
        out.write("</tr>\r\n");
        out.write("\t\t");
      }
      out.write("\r\n");
      out.write("\t\t");
      out.write("</tbody>\r\n");
      out.write("\t\t");
      out.write("</table>\r\n");
      out.write("\t\t");
      out.write("<div class=\"space_a\" >");
      out.write("</div>\r\n");
      out.write("\t\t");
      out.write("<div class=\"vivid\">");
      // The save button writes save into the operation field and submits through the global
      // submitForm, which forwards to _CONTENT_PAGE.submitForm.
      out.write("<button data-dojo-type=\"dijit/form/Button\" class=\"button_s\" type=button onclick=\"document.f.operation.value='save';submitForm( document.f );\">");
      out.print( phonesBean.getMessage("jsp.pbxadmin.web.PbxPhones.SAVE") );
      out.write("</button>");
      out.write("</div>\r\n");
      out.write("\t\t");
      out.write("</form>\r\n");
      // The fpost form carries the same bean and user fields with an empty operation. It is
      // written together with the closing div, body and html tags, under the same indiv test as
      // the opening ones.
      if( false == phonesBean.indiv ){
        out.write("\r\n");
        out.write("<form name=\"fpost\" action=\"gate\" method=\"post\">\r\n");
        out.write("\t");
        out.write("<input type=\"hidden\" name=\"bean\" value=\"pbxadmin.web.PbxPhones\" />\r\n");
        out.write("\t");
        out.write("<input type=\"hidden\" name=\"user\" value=\"");
        out.print( HtmlUtil.escape(String.valueOf(phonesBean.user)) );
        out.write("\" />\r\n");
        out.write("\t");
        out.write("<input type=\"hidden\" name=\"operation\" value=\"\" />\r\n");
        out.write("</form>\r\n");
        out.write("</div>\r\n");
        out.write("</body>\r\n");
        out.write("</html>\r\n");
      }
      out.write("\r\n");
      out.write("\r\n");
    } catch (Throwable t) {
      // On any Throwable, the writer from the page context is restored and its buffer is cleared
      // if it has one, so the partial page is dropped. The error then goes to handlePageException.
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // The page context is released whether the page finished or failed, as long as the factory
      // was obtained.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
