/*
 * Builds the admin page's side menu as an inline script: it emits two browser helpers, then pushes
 * category objects (user, tenant, PBX, SIP server or domain, system, maintenance) onto the page's
 * _SIDEMENU_CATEGORIES array. Which categories and entries appear depends on the bean's admin
 * flags (bAdmin, isSA), on whether UserManager.TNT is set, and on property switches that allow an
 * entry when the value is "0" or, for most of them, absent. Each entry is marked selected when its
 * key equals the current menu key, which comes from getMenu(1) or from a request attribute. The
 * PBX and SIP sections receive their inputs as request attributes, so every setAttribute call must
 * come before the block that reads it back.
 */
package org.apache.jsp;

import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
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

/**
 * Side menu categories (user, tenant, PBX, SIP server, system, maintenance),
 * written as JavaScript that fills _SIDEMENU_CATEGORIES.
 */
@SuppressWarnings("all")
public class PbxMenu_jsp extends HttpJspBase {

  /**
   * Paths reported through getIncludes; the PBX top-menu path is listed twice because its menu
   * block appears twice in _jspService.
   */
  private static Vector _jspx_includes;

  static {
    // Capacity 3 matches the three adds below; a Vector grows past that anyway, so the number only
    // sizes the first allocation.
    _jspx_includes = new Vector(3);
    _jspx_includes.add("/jsp/sipadmin/web/PbxTopMenu.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/PbxTopMenu.jsp");
    _jspx_includes.add("/jsp/sipadmin/web/SipTopMenu.jsp");
  }

  /**
   * Hands out the shared static Vector itself, not a copy, so a caller that changes the list
   * changes it for every instance.
   */
  public List getIncludes() {
    return _jspx_includes;
  }

  private static String jsString(String s) {
    if (s == null) {
      return String.valueOf(s);
    }
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
          || c == '_' || c == '-' || c == '.' || c == '@' || c == ' ') {
        sb.append(c);
      } else {
        // %04x pads to four lowercase hex digits. Each char of a surrogate pair is escaped on its
        // own, which JavaScript rejoins into the same code point.
        sb.append(String.format("\\u%04x", (int) c));
      }
    }
    return sb.toString();
  }

  /**
   * Writes the whole script in one pass. Any Throwable is caught below and passed to the page
   * context, and the page context is released in every case.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      // The content type must be set before getPageContext, because that call opens the response
      // writer.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Requests a session, an 8 KB buffer and autoflush. With the buffer, the catch block can
      // still discard partial output before it reaches the client.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      // The request's bean must be a PbxAdminBase; any other type makes this cast throw, and the
      // catch block then hands the exception to the page context.
      PbxAdminBase pbxMenuBean = (PbxAdminBase) Bean.getBean(request, response);
      // pbxMenu is the current top-menu key. Each user and tenant entry below prints true for its
      // selected flag only when this key equals the entry's own key, such as pbx_user_phone.
      String pbxMenu  = pbxMenuBean.getMenu(1);
      pbxMenuBean.getMenu(2);
      // A null user selects the branch without a user menu; the tenant may also be null, in which
      // case no _prtenant parameter is built.
      String pbxMenu_user = pbxMenuBean.getUser();  
      String pbxMenu_t_tenant = pbxMenuBean.getProcessTenant();
      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // The webphone helper warns when the browser has no RTCPeerConnection but goes on anyway. It
      // asks the gate whether this user may use the web phone, opens a popup on the reply "true",
      // and otherwise, or on a request error, calls go_u for the phone settings page.
      // addSidemenuCategoryItem falls back to the link as the menu id and appends an item object
      // to the given array.
      out.write("<!--    \r\n\r\n\tfunction webphone(){\r\n\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n\t        // WebRTC enabled\r\n\t    }else{\r\n\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n\t    }\t\r\n\t\trequire(\r\n\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\t\tfunction( Registry, XHR ){\r\n\t\t\t\t\tvar query = 'bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=");
      // The user name goes into single-quoted JS literals, so it is escaped with jsString rather
      // than the double-quote escaper used for HTML-bound text below.
      out.print(jsString(pbxMenu_user));
      out.write("';\r\n\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n\t\t\t\t\t).then(\r\n\t\t\t\t\t\tfunction( ret ){\r\n\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n\t\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
      out.print(jsString(pbxMenu_user));
      out.write("' );\t\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t,\r\n\t\t\t\t\t\tfunction(err){\r\n\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
      out.print(jsString(pbxMenu_user));
      out.write("' );\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t);\r\n\t}\r\n\r\n\r\n\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n\t\tif( !menuId ){\r\n\t\t\tmenuId = link;\r\n\t\t}\r\n\t\tvar item ={\r\n\t\t\tmenu_id : menuId,\r\n\t\t\tcontent : content,\r\n\t\t\tlink : link,\r\n\t\t\tselected : selected\r\n\t\t};\r\n\t\tar.push( item );\r\n\t}\r\n\t\r\n\t\t\r\n\t");

		// Shared property set used by every user and tenant condition below. The PBX block further
		// down reads its own set from the bean via getPbxProp.
		Properties prop = PbxAdminBase.getPbxProperties();
	
 // When there is a user, the USER category holds only the entries allowed for that user. Without
 // one, an empty USER category is still pushed when tenancy is off or the bean is in tenant
 // context.
 if( null != pbxMenu_user ){ 
      out.write("\r\n\t\t var itemsUser = [];\r\n\t\t");
 // A user menu gets entry links carrying the user and tenant. Otherwise the only possible entry is
 // an account item that reloads the page.
 if( pbxMenuBean.hasUserMenu() ){
				String encodedUser = NetUtil.encodeURLParam(pbxMenu_user, "UTF-8" );
				// Either part may be missing. For user 101 and tenant t1, whose encoded forms are
				// unchanged, the query is &user=101&_prtenant=t1; with no tenant it is just
				// &user=101.
				String t = (null == pbxMenu_t_tenant) ? "" : "&_prtenant=" + NetUtil.encodeURLParam(pbxMenu_t_tenant, "UTF-8" );
				String tenantUserQuery = "&user=" + encodedUser + t;
			
      out.write("\r\n\t\t\t\tvar t_tenantUserQuery = \"");
      // The query is escaped for a double-quoted JS string and stored once in t_tenantUserQuery,
      // so every entry below appends the same text in the browser.
      out.print( HtmlUtil.escapeDq( tenantUserQuery ) );
      out.write("\";\r\n\t\t\t\t");
  // Admins always get this entry. Other users get it when usermenu.user is absent or "0"; setting
  // it to "1" hides it from them. The next four checks follow the same rule with their own keys.
  if( pbxMenuBean.bAdmin || "0".equals( prop.getProperty("usermenu.user", "0")) ) {
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxMenuBean.getMessage( "jsp.pbxadmin.web.PbxUserEdit.TITLE_USER" ) ) );
      // The fourth argument is the menu id, which ends in @usermenu so that it cannot collide with
      // the same page listed under another category.
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
      out.print( "pbx_user_info".equals( pbxMenu ) );
      out.write(");\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( pbxMenuBean.bAdmin || "0".equals( prop.getProperty("usermenu.phones", "0") )) { 
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxMenuBean.getMessage( "jsp.pbxadmin.web.PbxPhones.TITLE" ) ) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
      out.print( "pbx_user_phone".equals( pbxMenu ) );
      out.write(");\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( pbxMenuBean.bAdmin || "0".equals( prop.getProperty("usermenu.inbound","0") )) { 
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxMenuBean.getMessage( "jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND" ) ) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
      out.print( "pbx_user_inbound".equals( pbxMenu ) );
      out.write(");\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( pbxMenuBean.bAdmin || "0".equals( prop.getProperty("usermenu.voicemail", "0")) ) { 
      out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxMenuBean.getMessage( "jsp.pbxadmin.web.PbxMessages.TITLE" ) ) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
      out.print( "pbx_user_voicemail".equals( pbxMenu ) );
      out.write(");\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 // Call status is shown only to non-admins. The bAdmin term in the inner test is false at this
 // point, so usermenu.callstatus alone decides.
 if( !pbxMenuBean.bAdmin) { 
      out.write("\r\n\t\t\t\t\t");
 if( pbxMenuBean.bAdmin || "0".equals( prop.getProperty("usermenu.callstatus", "0")) ) { 
      out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxMenuBean.getMessage( "jsp.pbxadmin.web.PbxCallStatus.TITLE" ) ) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
      out.print( "pbx_user_callstatus".equals( pbxMenu ) );
      out.write(");\r\n\t\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( pbxMenuBean.bAdmin || "0".equals( prop.getProperty("usermenu.logs", "0")) ) { 
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxMenuBean.getMessage( "jsp.pbxadmin.web.PbxAdminLog.TITLE" ) ) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
      out.print( "pbx_user_log".equals( pbxMenu ) );
      out.write(");\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 // Notes appear only for non-admins, and both usermenu.notes and menu.notes must be absent or "0".
 // Either one set to "1" hides the entry.
 if( !pbxMenuBean.bAdmin) { 
      out.write("\r\n\t\t\t\t\t");
 if( pbxMenuBean.bAdmin 
						|| ( "0".equals( prop.getProperty("usermenu.notes", "0")) && "0".equals( prop.getProperty("menu.notes", "0")) )
						) { 
      // Unlike the entries above, this link has no etype=user, only the user and tenant query.
      out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxMenuBean.getMessage( "jsp.pbxadmin.web.PbxNotes.TITLE" ) ) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
      out.print( "pbx_note".equals( pbxMenu ) );
      out.write(" );\r\n\t\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( pbxMenuBean.bAdmin 
						|| "0".equals( prop.getProperty("usermenu.account", "0")) 
						) { 
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxMenuBean.getMessage( "jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT" ) ) );
      out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
      out.print( "pbx_user_account".equals( pbxMenu ) );
      out.write(" );\t\t\t\t\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 
					// The Web Phone entry is offered only when the user being viewed is the
					// session user, the session user manager has tnt_webphone set, and WSS is
					// enabled.
					if( encodedUser.equals( pbxMenuBean.getSessionUser() )
						){
						UserManager um = pbxMenuBean.getSessionUserManager();
						if( um != null && um.tnt_webphone 
							&& SipAdminBase.isWssEnabled()
							){
					
      // The link is the webphone function itself, not a URL, and the entry is added only when the
      // browser page was loaded over https.
      out.write("\r\n\t\t\t\t\tif( location.protocol == \"https:\" ){\r\n\t\t\t\t\t\taddSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n\t\t\t\t\t}\t\r\n\t\t\t\t");

						}
					}
					
      out.write("\r\n\t\t\t\t");
} else{ 
      out.write("\r\n\t\t\t\t");
 // Without a user menu, the account entry links to javascript:refreshPage(). It is still selected
 // by the pbx_user_account key and gated by usermenu.account.
 if( pbxMenuBean.bAdmin 
								|| "0".equals( prop.getProperty("usermenu.account", "0"))
								) { 
      out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
      out.print( HtmlUtil.escapeDq( pbxMenuBean.getMessage( "jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT" ) ) );
      out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
      out.print( "pbx_user_account".equals( pbxMenu ) );
      out.write(");\r\n\t\t\t\t");
} 
      out.write("\r\n\t\t\t");
} 
      // The category is pushed after its items are filled, and its title is looked up through the
      // bean's message catalogue.
      out.write("\r\n\t\t\tvar userCategory_PbxTop = {};\r\n\t\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\t\tuserCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq( pbxMenuBean.getMessage( "jsp.pbxadmin.web.PbxFrame.USER" ) ) );
      out.write("\";\r\n\t\t\tuserCategory_PbxTop.items = itemsUser;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
} else if( !UserManager.TNT || pbxMenuBean.isTenant() ){ 
      out.write(" \r\n\t\tvar userCategory_PbxTop = {};\r\n\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\tuserCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq( pbxMenuBean.getMessage( "jsp.pbxadmin.web.PbxFrame.USER" ) ) );
      out.write("\";\r\n\t\tuserCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");
} 
      out.write("\r\n\t\r\n\t\r\n\t\r\n\t\r\n\t");

	// for tenant

	
      out.write("\r\n\r\n\t\r\n\t");
 // The full TENANT category appears only for an admin working inside a tenant while tenancy is on.
 // A tenancy-on admin outside a tenant gets the empty TENANT heading pushed in the branch further
 // down.
 if( pbxMenuBean.bAdmin && pbxMenuBean.isTenant() && UserManager.TNT ){ 

			// Unlike the user query, this one has no null check. The tenant value comes from
			// getProcessTenant, and how it behaves on null depends on isTenant and on NetUtil.
			String t = NetUtil.encodeURLParam( pbxMenu_t_tenant, "UTF-8" );
			String tenantQuery = "&_prtenant=" + t;
			if( pbxMenuBean.isSA() ){
			}

			
      out.write("\r\n\t\t\tvar t_tenantQuery = \"");
      out.print( HtmlUtil.escapeDq( tenantQuery ) );
      // The extension list entry runs enterExtension() in the browser and is always present in
      // this category.
      out.write("\";\r\n\t\t\tvar itemsTenant = [];\r\n     \t\taddSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
      out.print( HtmlUtil.escapeDq( pbxMenuBean.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE" ) ) );
      out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", "); 
      out.print( "pbx_extension".equals( pbxMenu ) ); 
      out.write(");\r\n\t\t\t");
 // Super admins always see DID routing. Tenant admins see it only when menu.did is absent or "0";
 // notes use menu.notes in the same way.
 if( pbxMenuBean.isSA() || "0".equals( prop.getProperty("menu.did", "0")) ) { 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxMenuBean.getMessage( "jsp.pbxadmin.web.PbxRouteDid.TITLE" ) ) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", "); 
      out.print( "pbx_did".equals( pbxMenu ) ); 
      out.write(");\r\n\t\t\t");
} 
      // Prompts, call status and the admin log are listed for every tenant admin, with no property
      // check.
      out.write("\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxMenuBean.getMessage( "jsp.pbxadmin.web.PbxPrompts.TITLE" ) ) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", "); 
      out.print( "pbx_prompt".equals( pbxMenu ) ); 
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxMenuBean.getMessage( "jsp.pbxadmin.web.PbxCallStatus.TITLE" ) ) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", "); 
      out.print( "pbx_admin_callstatus".equals( pbxMenu )); 
      out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxMenuBean.getMessage( "jsp.pbxadmin.web.PbxAdminLog.TITLE" ) ) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", "); 
      out.print( "pbx_admin_log".equals( pbxMenu ) ); 
      out.write(");\r\n\t\t\t");
 if( pbxMenuBean.isSA() || "0".equals( prop.getProperty("menu.notes", "0")) ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxMenuBean.getMessage( "jsp.pbxadmin.web.PbxNotes.TITLE" ) ) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", "); 
      out.print( "pbx_note".equals( pbxMenu ) ); 
      out.write(");\r\n\t\t\t");
} 
      out.write("\r\n\t\t\t");
 // Only a super admin may open the tenant's own option page.
 if( pbxMenuBean.isSA() ){ 
      out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
      out.print( HtmlUtil.escapeDq( pbxMenuBean.getMessage( "jsp.pbxadmin.web.PbxOption.TITLE" ) ) );
      out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", "); 
      out.print( "pbx_tenant_options".equals( pbxMenu ) ); 
      out.write(");\r\n\t\t\t");
} 
      out.write("\r\n\t\t\t\r\n\t\t\tvar tenantCategory_PbxTop = {};\r\n\t\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\t\ttenantCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq( pbxMenuBean.getMessage( "jsp.pbxadmin.web.PbxFrame.TENANT" ) ) );
      out.write("\";\r\n\t\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\t\ttenantCategory_PbxTop.items = itemsTenant;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t");
} else if( UserManager.TNT && pbxMenuBean.bAdmin ){ 
      out.write("\r\n\t\tvar tenantCategory_PbxTop = {};\r\n\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\ttenantCategory_PbxTop.title = \"");
      out.print( HtmlUtil.escapeDq( pbxMenuBean.getMessage( "jsp.pbxadmin.web.PbxFrame.TENANT" ) ) );
      out.write("\";\r\n\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\ttenantCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t");
 } 
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\t\r\n\t\r\n\t");
 // An admin without tenancy gets the single-system PBX menu. The attributes set here are read back
 // a few lines below, so they must be set first.
 if( pbxMenuBean.bAdmin && !UserManager.TNT ){
			
      out.write("\r\n\t\t\t");
 request.setAttribute("_jsp_topmenu", pbxMenu ); 
 request.setAttribute("_jsp_t_user", pbxMenu_user ); 
 request.setAttribute("_jsp_t_tenant", pbxMenu_t_tenant ); 
 request.setAttribute("_jsp_pbx_bean", pbxMenuBean ); 
 // The value sa_single decides which of the two menu layouts the following block writes.
 request.setAttribute("_jsp_pbx_menu", "sa_single" ); 
      out.write("\t\t\r\n\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      // Reads back the attributes just set. ___sAdmin is passed into the bean's message and role
      // lookups below.
      String ___pbxMenu    = (String) request.getAttribute("_jsp_pbx_menu");
Bean ___sAdmin       = Bean.getBean( request, response );
String ___topmenu    = (String) request.getAttribute("_jsp_topmenu");
String ___t_tenant   = (String) request.getAttribute("_jsp_t_tenant");
// A missing tenant is turned into an empty string so that the length tests in the multi-tenant
// layout always have a value.
if( null == ___t_tenant ){
	___t_tenant = "";
}
// The bean stored under _jsp_pbx_bean must be a PbxBean, because getPbxProp is called on it at
// once.
PbxBean __pbxBean = (PbxBean) request.getAttribute( "_jsp_pbx_bean" );
Properties pbxProp   = __pbxBean.getPbxProp();

      out.write("\r\n");
      out.write("\r\n");
      out.write("        ");
 // With _jsp_pbx_menu set to sa_single just above, this first branch is the one taken here.
 if( "sa_single".equals( ___pbxMenu ) ){ 
      out.write("\r\n");
      out.write("\t\t\tvar itemsPbxmenu = [];\r\n");
      out.write("\t\t\tvar mPbxmenu = {\r\n");
      out.write("\t\t\t\tcategory_id : \"pbxmenu\",\r\n");
      out.write("\t\t\t\ttitle : \"");
      // The category object is pushed before its items are added. This still works because it
      // holds a reference to the same array, which later calls fill in.
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", ___sAdmin) ) );
      out.write("\",\r\n");
      out.write("\t\t\t\t//toggleable : true,\r\n");
      out.write("\t\t\t\titems : itemsPbxmenu\r\n");
      out.write("\t\t\t};\r\n");
      out.write("\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n");
      out.write("\t\t\t\r\n");
      out.write("\t\t\t");
      out.write("\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE" , ___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", "); 
      out.print( "pbx_extension".equals( ___topmenu ) ); 
      out.write(" );\r\n");
      out.write("\t\t\t\t");
 // menu.prompt and menu.ars default to "1", so a non-super admin sees these entries only when the
 // property is explicitly "0". menu.did and menu.notes default to "0" and show unless set
 // otherwise.
 if( __pbxBean.isSA( ___sAdmin ) || "0".equals( pbxProp.getProperty("menu.prompt", "1")) ){ 
      out.write(" \r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxPrompts.TITLE" ,___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", "); 
      out.print( "pbx_prompt".equals( ___topmenu ) ); 
      out.write(" );\r\n");
      out.write("\t\t\t\t");
} 
      out.write("\r\n");
      out.write("\t\t\t\t");
 if( __pbxBean.isSA( ___sAdmin ) || "0".equals( pbxProp.getProperty("menu.ars", "1")) ){ 
      out.write(" \r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxRoute.TITLE" , ___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", "); 
      out.print( "pbx_ars".equals( ___topmenu ) ); 
      out.write(" );\r\n");
      out.write("\t\t\t\t");
} 
      out.write("\r\n");
      out.write("\t\t\t\t");
 if( __pbxBean.isSA( ___sAdmin ) || "0".equals( pbxProp.getProperty("menu.did", "0")) ){ 
      out.write(" \r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxRouteDid.TITLE" ,___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", "); 
      out.print( "pbx_did".equals( ___topmenu ) ); 
      out.write(" );\r\n");
      out.write("\t\t\t\t");
} 
      out.write("\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxCallStatus.TITLE" ,___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", "); 
      out.print( "pbx_admin_callstatus".equals( ___topmenu ) ); 
      out.write(" );\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxAdminLog.TITLE" ,___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", "); 
      out.print( "pbx_admin_log".equals( ___topmenu ) ); 
      out.write(" );\r\n");
      out.write("\t\t\t\t");
 if( __pbxBean.isSA( ___sAdmin ) || "0".equals( pbxProp.getProperty("menu.notes", "0")) ){ 
      out.write("\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES" ,___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", "); 
      out.print( "pbx_note".equals( ___topmenu ) ); 
      out.write(" );\r\n");
      out.write("\t\t\t\t");
} 
      out.write("\r\n");
      out.write("\t\t\t\t");
 // IVR must be enabled before the property and role checks apply; when it is disabled, nobody gets
 // the IVR entry.
 if( __pbxBean.enabledIVR() ){ 
      out.write("\t\t\t\r\n");
      out.write("\t\t\t\t\t");
 if( __pbxBean.isSA( ___sAdmin ) || "0".equals( pbxProp.getProperty("menu.ivr", "1")) ){ 
      out.write(" \r\n");
      out.write("\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER" ,___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", "); 
      out.print( "pbx_ivr".equals( ___topmenu ) ); 
      out.write(" );\r\n");
      out.write("\t\t\t\t\t");
} 
      out.write("\t\t\t\r\n");
      out.write("\t\t\t\t");
} 
      out.write("\t\t\t\r\n");
      out.write("\t\t\t\t");
 // Only a super admin gets the PBX option page in this layout.
 if( __pbxBean.isSA( ___sAdmin ) ){ 
      out.write(" \r\n");
      out.write("\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.TITLE" ,___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", "); 
      out.print( "pbx_options".equals( ___topmenu ) );
      out.write(" );\r\n");
      out.write("\t\t\t\t");
}
} else if( "sa_mt".equals( ___pbxMenu ) ){
      out.write("\r\n");
      out.write("\t\t\tvar itemsPbxmenu = [];\r\n");
      out.write("\t\t\tvar mPbxmenu = {\r\n");
      out.write("\t\t\t\tcategory_id : \"pbxmenu\",\r\n");
      out.write("\t\t\t\ttitle : \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", ___sAdmin) ) );
      out.write("\",\r\n");
      out.write("\t\t\t\t//toggleable : true,\r\n");
      out.write("\t\t\t\titems : itemsPbxmenu\r\n");
      out.write("\t\t\t};\r\n");
      out.write("\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n");
      out.write("\r\n");
      out.write("\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxTenantList.TITLE" , ___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", "); 
      out.print( "pbx_tenants".equals( ___topmenu ) ); 
      out.write(" );\r\n");
      out.write("\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxPrompts.TITLE" , ___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", "); 
      // Prompts count as selected only when no tenant is being processed. For example, topmenu
      // pbx_prompt with tenant "" prints true, but with tenant t1 it prints false, leaving
      // selection to the tenant menu's prompt entry.
      out.print( ( "pbx_prompt".equals( ___topmenu ) && (0 == ___t_tenant.length()) )); 
      out.write(" );\r\n");
      out.write("\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxRoute.TITLE" , ___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", "); 
      out.print( "pbx_ars".equals( ___topmenu ) ); 
      out.write(");\r\n");
      out.write("\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES" , ___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", "); 
      out.print( ( "pbx_note".equals( ___topmenu ) && (0 == ___t_tenant.length()) )); 
      out.write(");\r\n");
      out.write("\t\t\t");
 if( __pbxBean.enabledIVR() ){ 
      out.write("\t\t\t\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER" , ___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", "); 
      out.print( "pbx_ivr".equals( ___topmenu ) );
      out.write(");\r\n");
      out.write("\t\t\t");
} 
      out.write("\t\t\t\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.TITLE" , ___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", "); 
      out.print( "pbx_options".equals( ___topmenu ) );
      out.write(");\r\n");
      out.write("\t");
} 
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\t");
} 
      out.write("\r\n");
 // A super admin with tenancy on gets the multi-tenant PBX menu. The TNT test is the opposite of
 // the block above, so the two blocks do not both run in one pass.
 if( pbxMenuBean.isSA() && UserManager.TNT ){
			
      out.write("\r\n\t\t\t");
 request.setAttribute("_jsp_topmenu", pbxMenu ); 
 request.setAttribute("_jsp_t_user", pbxMenu_user ); 
 request.setAttribute("_jsp_t_tenant", pbxMenu_t_tenant ); 
 request.setAttribute("_jsp_pbx_bean", pbxMenuBean ); 
 // Writing sa_mt here makes the following block take its second branch.
 request.setAttribute("_jsp_pbx_menu", "sa_mt" ); 
      out.write("\t\t\r\n\t\t");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      // Same read-back as in the single-system block, now driven by the sa_mt value. The variables
      // are declared again because each copy sits in its own if scope.
      String ___pbxMenu    = (String) request.getAttribute("_jsp_pbx_menu");
Bean ___sAdmin       = Bean.getBean( request, response );
String ___topmenu    = (String) request.getAttribute("_jsp_topmenu");
String ___t_tenant   = (String) request.getAttribute("_jsp_t_tenant");
if( null == ___t_tenant ){
	___t_tenant = "";
}
PbxBean __pbxBean = (PbxBean) request.getAttribute( "_jsp_pbx_bean" );
Properties pbxProp   = __pbxBean.getPbxProp();

      out.write("\r\n");
      out.write("\r\n");
      out.write("        ");
 // Since _jsp_pbx_menu was just set to sa_mt, this first branch is skipped in this copy.
 if( "sa_single".equals( ___pbxMenu ) ){ 
      out.write("\r\n");
      out.write("\t\t\tvar itemsPbxmenu = [];\r\n");
      out.write("\t\t\tvar mPbxmenu = {\r\n");
      out.write("\t\t\t\tcategory_id : \"pbxmenu\",\r\n");
      out.write("\t\t\t\ttitle : \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", ___sAdmin) ) );
      out.write("\",\r\n");
      out.write("\t\t\t\t//toggleable : true,\r\n");
      out.write("\t\t\t\titems : itemsPbxmenu\r\n");
      out.write("\t\t\t};\r\n");
      out.write("\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n");
      out.write("\t\t\t\r\n");
      out.write("\t\t\t");
      out.write("\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxUserList.TITLE" , ___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", "); 
      out.print( "pbx_extension".equals( ___topmenu ) ); 
      out.write(" );\r\n");
      out.write("\t\t\t\t");
 if( __pbxBean.isSA( ___sAdmin ) || "0".equals( pbxProp.getProperty("menu.prompt", "1")) ){ 
      out.write(" \r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxPrompts.TITLE" ,___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", "); 
      out.print( "pbx_prompt".equals( ___topmenu ) ); 
      out.write(" );\r\n");
      out.write("\t\t\t\t");
} 
      out.write("\r\n");
      out.write("\t\t\t\t");
 if( __pbxBean.isSA( ___sAdmin ) || "0".equals( pbxProp.getProperty("menu.ars", "1")) ){ 
      out.write(" \r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxRoute.TITLE" , ___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", "); 
      out.print( "pbx_ars".equals( ___topmenu ) ); 
      out.write(" );\r\n");
      out.write("\t\t\t\t");
} 
      out.write("\r\n");
      out.write("\t\t\t\t");
 if( __pbxBean.isSA( ___sAdmin ) || "0".equals( pbxProp.getProperty("menu.did", "0")) ){ 
      out.write(" \r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxRouteDid.TITLE" ,___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", "); 
      out.print( "pbx_did".equals( ___topmenu ) ); 
      out.write(" );\r\n");
      out.write("\t\t\t\t");
} 
      out.write("\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxCallStatus.TITLE" ,___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", "); 
      out.print( "pbx_admin_callstatus".equals( ___topmenu ) ); 
      out.write(" );\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxAdminLog.TITLE" ,___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", "); 
      out.print( "pbx_admin_log".equals( ___topmenu ) ); 
      out.write(" );\r\n");
      out.write("\t\t\t\t");
 if( __pbxBean.isSA( ___sAdmin ) || "0".equals( pbxProp.getProperty("menu.notes", "0")) ){ 
      out.write("\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES" ,___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", "); 
      out.print( "pbx_note".equals( ___topmenu ) ); 
      out.write(" );\r\n");
      out.write("\t\t\t\t");
} 
      out.write("\r\n");
      out.write("\t\t\t\t");
 if( __pbxBean.enabledIVR() ){ 
      out.write("\t\t\t\r\n");
      out.write("\t\t\t\t\t");
 if( __pbxBean.isSA( ___sAdmin ) || "0".equals( pbxProp.getProperty("menu.ivr", "1")) ){ 
      out.write(" \r\n");
      out.write("\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER" ,___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", "); 
      out.print( "pbx_ivr".equals( ___topmenu ) ); 
      out.write(" );\r\n");
      out.write("\t\t\t\t\t");
} 
      out.write("\t\t\t\r\n");
      out.write("\t\t\t\t");
} 
      out.write("\t\t\t\r\n");
      out.write("\t\t\t\t");
 if( __pbxBean.isSA( ___sAdmin ) ){ 
      out.write(" \r\n");
      out.write("\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.TITLE" ,___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", "); 
      out.print( "pbx_options".equals( ___topmenu ) );
      out.write(" );\r\n");
      out.write("\t\t\t\t");
}
} else if( "sa_mt".equals( ___pbxMenu ) ){
      out.write("\r\n");
      out.write("\t\t\tvar itemsPbxmenu = [];\r\n");
      out.write("\t\t\tvar mPbxmenu = {\r\n");
      out.write("\t\t\t\tcategory_id : \"pbxmenu\",\r\n");
      out.write("\t\t\t\ttitle : \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX", ___sAdmin) ) );
      out.write("\",\r\n");
      out.write("\t\t\t\t//toggleable : true,\r\n");
      out.write("\t\t\t\titems : itemsPbxmenu\r\n");
      out.write("\t\t\t};\r\n");
      out.write("\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n");
      out.write("\r\n");
      out.write("\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxTenantList.TITLE" , ___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", "); 
      out.print( "pbx_tenants".equals( ___topmenu ) ); 
      out.write(" );\r\n");
      out.write("\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxPrompts.TITLE" , ___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", "); 
      // Selected only when topmenu is pbx_prompt and no tenant is being processed. Notes below use
      // the same rule.
      out.print( ( "pbx_prompt".equals( ___topmenu ) && (0 == ___t_tenant.length()) )); 
      out.write(" );\r\n");
      out.write("\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxRoute.TITLE" , ___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", "); 
      out.print( "pbx_ars".equals( ___topmenu ) ); 
      out.write(");\r\n");
      out.write("\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES" , ___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", "); 
      out.print( ( "pbx_note".equals( ___topmenu ) && (0 == ___t_tenant.length()) )); 
      out.write(");\r\n");
      out.write("\t\t\t");
 if( __pbxBean.enabledIVR() ){ 
      out.write("\t\t\t\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER" , ___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", "); 
      out.print( "pbx_ivr".equals( ___topmenu ) );
      out.write(");\r\n");
      out.write("\t\t\t");
} 
      out.write("\t\t\t\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
      out.print( HtmlUtil.escapeDq( __pbxBean.getMessage( "jsp.pbxadmin.web.PbxOption.TITLE" , ___sAdmin) ) );
      out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", "); 
      out.print( "pbx_options".equals( ___topmenu ) );
      out.write(");\r\n");
      out.write("\t");
}
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\t");
 } 
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\t\r\n\t");
      out.write("\r\n\r\n\t");
 // The SIP and system menus are built for a super admin, or for an admin when tenancy is off.
 if( pbxMenuBean.isSA() || ( pbxMenuBean.bAdmin && !UserManager.TNT ) ){
			
      out.write("\r\n\t\t   ");
 request.setAttribute("_jsp_sip_menu", pbxMenu ); 
 // The login type sa sends the reader below into the server menus rather than the domain menu.
 // Setting pbx to "true" chooses the PBX variants of the system and maintenance pages.
 request.setAttribute("_jsp_sip_login", "sa" ); 
 request.setAttribute("_jsp_sip_pbx"  , "true" ); 
 // ADVANCED_SIPSV is stored as text; the reader compares it against "true" to decide whether the
 // Aliases entry is shown.
 request.setAttribute("_jsp_sip_advanced", String.valueOf( UserManager.ADVANCED_SIPSV ) ); 
      out.write(" \r\n\t\t   ");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      String sipMenu = (String) request.getAttribute("_jsp_sip_menu");
String sipLogin = (String) request.getAttribute("_jsp_sip_login");
String sipAdvanced = (String) request.getAttribute("_jsp_sip_advanced");
String sipPbx = (String) request.getAttribute("_jsp_sip_pbx");
// _jsp_sip_domain is not set in this method, so the value read here comes from whatever else may
// have set it on the request.
String sipDomain = (String) request.getAttribute("_jsp_sip_domain");
Bean admin = Bean.getBean(request,response);
// Reads the same bean stored under _jsp_pbx_bean. That attribute is set only in the two PBX blocks
// above, so the value here depends on which of them ran.
PbxBean pbxMenuBean2 = (PbxBean) request.getAttribute( "_jsp_pbx_bean" );
boolean bHiddenSipServer  = false;
boolean bHiddenSystem  = false;
boolean bHiddenMaintenance = false;
// A non-null bean whose isSA(admin) is false hides the SIP server, system and maintenance
// categories. A null bean hides nothing.
if( ( pbxMenuBean2 != null ) && (pbxMenuBean2.isSA(admin) == false) ){
	bHiddenSipServer  = true;
	bHiddenSystem  = true;
	bHiddenMaintenance = true;
}

 // Any login other than domain gets the server-wide categories; domain logins get only the Domain
 // category in the else branch.
 if(false == "domain".equals(sipLogin)) { 
 if( !bHiddenSipServer ){ 
      out.write("\r\n");
      out.write("\t\t\tvar itemsSipserver = [];\r\n");
      out.write("\t\t\tvar mSipServer = {\r\n");
      out.write("\t\t\t\tcategory_id : \"sipservermenu\",\r\n");
      out.write("\t\t\t\ttitle : \"SIP SERVER\",\r\n");
      out.write("\t\t\t\ttoggleable : false,\r\n");
      out.write("\t\t\t\titems : itemsSipserver\r\n");
      out.write("\t\t\t};\r\n");
      out.write("\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n");
      out.write("\t\t\t\t\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
      out.print( "sip_registered".equals(sipMenu) );
      out.write(");\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
      out.print( "sip_sessions".equals(sipMenu) );
      out.write(");\r\n");
      out.write("\t\r\n");
      out.write("\t\t\t");

			// The User Authentication entry is listed only when the SIP server uses its
			// authentication database.
			if( SipAdminBase.isUseAuthDb() ){
			
      out.write("\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
      out.print( "sip_users".equals(sipMenu) );
      out.write(");\r\n");
      out.write("\t\t\t");

			}
			
      out.write("\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
      out.print( "sip_dialplan".equals(sipMenu) );
      out.write(");\r\n");
      out.write("\t\t\t\t\t   \r\n");
      out.write("\t\t\t");
 // Aliases appear for a standalone SIP server, or for a PBX when advanced SIP is on. With pbx set
 // to "true" above, ADVANCED_SIPSV alone decides.
 if(false == "true".equals(sipPbx) || "true".equals(sipAdvanced)) { 
      out.write("\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
      out.print( "sip_alias".equals(sipMenu) );
      out.write(");\r\n");
      out.write("\t\t\t");
}
      out.write("\r\n");
      out.write("\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
      out.print( "sip_log".equals(sipMenu) );
      out.write(");\r\n");
      out.write("\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
      out.print( "sip_pn".equals(sipMenu) );
      out.write(" );\r\n");
      out.write("\t\t\t");
 // Domains appear only when pbx is not "true"; with the attribute set to "true" above, this entry
 // is left out here.
 if(false == "true".equals(sipPbx)) { 
      out.write("\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
      out.print( "sip_domain".equals(sipMenu) );
      out.write(" );\r\n");
      out.write("\t\t\t");
} 
      out.write("\r\n");
      out.write("\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
      out.print( "sip_conf".equals(sipMenu) );
      out.write(");\r\n");
      out.write("\t");
}
      out.write("\r\n");
      out.write("\t\t\r\n");
      out.write("\t");
 // The PBX variant links the status, redundancy, start and maintenance pages to pbxadmin pages,
 // and both of its categories follow the hidden flags. The standalone variant in the else branch
 // uses sipadmin pages and ignores those flags.
 if("true".equals(sipPbx)) {	
 if( false == bHiddenSystem ){ 
      out.write("\r\n");
      out.write("\t\t\t\tvar itemsSystemmenu = [];\r\n");
      out.write("\t\t\t\tvar mSystemmenu = {\r\n");
      out.write("\t\t\t\t\tcategory_id : \"system\",\r\n");
      out.write("\t\t\t\t\ttitle : \"SYSTEM\",\r\n");
      out.write("\t\t\t\t\topen : true,\r\n");
      out.write("\t\t\t\t\ttoggleable : true,\r\n");
      out.write("\t\t\t\t\titems : itemsSystemmenu\r\n");
      out.write("\t\t\t\t};\r\n");
      out.write("\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
      out.print( "status".equals(sipMenu) );
      out.write(" );\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
      // In the PBX variant the block list is selected by the key blocklist; the standalone variant
      // uses sip_blocklist.
      out.print( "blocklist".equals(sipMenu) );
      out.write(");\r\n");
      out.write("\t\t\t\t");
 // The Provisioning entry is listed only when provisioning is enabled; the other system entries
 // are always present.
 if (Provisioning.isEnable()) { 
      out.write("\r\n");
      out.write("\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
      out.print( "provisioning".equals(sipMenu) );
      out.write("); \r\n");
      out.write("\t\t\t    ");
} 
      out.write("\r\n");
      out.write("\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
      out.print( "openflow".equals(sipMenu) );
      out.write(");\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxAutoSync\",  \"Redundancy\", itemsSystemmenu, \"pbxadmin.web.PbxAutoSync@system\",  ");
      out.print( "redundancy".equals(sipMenu) );
      out.write(");\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
      out.print( "tools".equals(sipMenu) );
      out.write(");\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
      out.print( "diagnostics".equals(sipMenu) );
      out.write(");\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
      out.print( "sysadmin".equals(sipMenu) );
      out.write(");\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
      out.print( "email".equals(sipMenu) );
      out.write(");\r\n");
      out.write("\t\t\t\t\r\n");
      out.write("\t\t");
 } 
      out.write("\r\n");
      out.write("\t\t");
 if( false == bHiddenMaintenance ){ 
      out.write("\t\t\t\t\t\r\n");
      out.write("\t\t\t\tvar itemsMaintemenu = [];\r\n");
      out.write("\t\t\t\tvar mMaintemenu = {\r\n");
      out.write("\t\t\t\t\tcategory_id : \"maintenance\",\r\n");
      out.write("\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n");
      out.write("\t\t\t\t\topen : true,\r\n");
      out.write("\t\t\t\t\ttoggleable : true,\r\n");
      out.write("\t\t\t\t\titems : itemsMaintemenu\r\n");
      out.write("\t\t\t\t};\r\n");
      out.write("\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
      out.print( "start_shutdown".equals(sipMenu) );
      out.write(" );\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
      out.print( "software".equals(sipMenu) );
      out.write(" ); \r\n");
      // This line is written as a JavaScript line comment, so the printed boolean ends up inside
      // the comment and no Settings entry is added.
      out.write("\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
      out.print( "m_settings".equals(sipMenu) );
      out.write(" ); \r\n");
      out.write("\t\t\t");
} 
	}else{
	
      out.write("\r\n");
      out.write("\t\t\t\tvar itemsSystemmenu = [];\r\n");
      out.write("\t\t\t\tvar mSystemmenu = {\r\n");
      out.write("\t\t\t\t\tcategory_id : \"system\",\r\n");
      out.write("\t\t\t\t\ttitle : \"SYSTEM\",\r\n");
      out.write("\t\t\t\t\topen : true,\r\n");
      out.write("\t\t\t\t\ttoggleable : true,\r\n");
      out.write("\t\t\t\t\titems : itemsSystemmenu\r\n");
      out.write("\t\t\t\t};\r\n");
      out.write("\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerStatus\",  \"Status\", itemsSystemmenu, \"sipadmin.web.ServerStatus@system\",  ");
      out.print( "status".equals(sipMenu) );
      out.write(" );\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
      out.print( "sip_blocklist".equals(sipMenu) );
      out.write(");\r\n");
      out.write("\t\t\t\t");
 if (Provisioning.isEnable()) { 
      out.write("\r\n");
      out.write("\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
      out.print( "provisioning".equals(sipMenu) );
      out.write("); \r\n");
      out.write("\t\t\t    ");
} 
      out.write("\r\n");
      out.write("\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
      out.print( "openflow".equals(sipMenu) );
      out.write(");\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SipAutoSync\",  \"Redundancy\", itemsSystemmenu, \"sipadmin.web.SipAutoSync@system\",  ");
      out.print( "redundancy".equals(sipMenu) );
      out.write(");\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
      out.print( "tools".equals(sipMenu) );
      out.write(");\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
      out.print( "diagnostics".equals(sipMenu) );
      out.write(");\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
      out.print( "sysadmin".equals(sipMenu) );
      out.write(");\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
      out.print( "email".equals(sipMenu) );
      out.write(");\r\n");
      out.write("\r\n");
      out.write("\t\t\t\tvar itemsMaintemenu = [];\r\n");
      out.write("\t\t\t\tvar mMaintemenu = {\r\n");
      out.write("\t\t\t\t\tcategory_id : \"maintenance\",\r\n");
      out.write("\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n");
      // Here the maintenance category has no open flag set, while the PBX variant sets open to
      // true.
      out.write("\t\t\t\t\t//open : false,\r\n");
      out.write("\t\t\t\t\ttoggleable : true,\r\n");
      out.write("\t\t\t\t\titems : itemsMaintemenu\r\n");
      out.write("\t\t\t\t};\r\n");
      out.write("\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerInvoker\",  \"Start/Shutdown\", itemsMaintemenu, \"sipadmin.web.ServerInvoker@maintenance\",  ");
      out.print( "start_shutdown".equals(sipMenu) );
      out.write(");\r\n");
      out.write("\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Manage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"sipadmin.web.Manage&page=backup@maintenance\",  ");
      out.print( "software".equals(sipMenu) );
      out.write(" ); \r\n");
      out.write("\t\t\t\t//addSidemenuCategoryItem(\"sipadmin.web.SipSettings\",  \"Settings\", itemsMaintemenu, \"sipadmin.web.SipSettings@maintenance\",  ");
      out.print( "m_settings".equals(sipMenu) );
      out.write(" );\r\n");
      out.write("\t\t");
 } 
 }else{ 
      	// Domain logins get only domain-level pages. The admin bean must be a SipAdminBase,
      	// otherwise the cast throws and the page exception handler takes over.
      	String processDomain = null;
				SipAdminBase pbxMenu_sipBean = (SipAdminBase)admin;
				if( pbxMenu_sipBean != null )  {
					processDomain = pbxMenu_sipBean.getProcessDomain();
				}
				// With no process domain the suffix is empty; otherwise &_prdomain= plus the
				// encoded domain is appended to the user and domain links. The provisioning link
				// does not get the suffix.
				String _prdomain = null == processDomain ? "" 
					           : "&_prdomain=" + NetUtil.encodeURLParam(processDomain,"UTF-8");
			
      out.write("\r\n");
      out.write("\t\tvar itemsDomain = [];\r\n");
      out.write("\t\tvar mDomain = {\r\n");
      out.write("\t\t\tcategory_id : \"domainmenu\",\r\n");
      out.write("\t\t\ttitle : \"Domain\",\r\n");
      out.write("\t\t\t//\"toggleable\" : true,\r\n");
      out.write("\t\t\t\"items\" : itemsDomain\r\n");
      out.write("\t\t}\r\n");
      out.write("\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n");
      out.write("\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
      out.print(_prdomain);
      out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
      out.print( "sip_users".equals(sipMenu) );
      out.write(");\r\n");
      out.write("\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
      out.print(_prdomain);
      out.write("\",  \"Domains\", itemsDomain, \"sipadmin.web.DomainEdit@domainmenu\",  ");
      out.print( "sip_domain".equals(sipMenu) );
      out.write(");\r\n");
      out.write("\t\t");
 if (Provisioning.isEnable()) { 
      out.write("\r\n");
      out.write("\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsDomain, \"sipadmin.web.ProvisioningDevices@domainmenu\", ");
      out.print( "provisioning".equals(sipMenu) );
      out.write("); \r\n");
      out.write("\t\t");
} 
      out.write("\r\n");
      out.write("\t\t");
 }
      out.write("\r\n");
      out.write("\r\n");
      out.write("\t");
 } 
      out.write("\r\n\t\r\n\t");
      out.write("\t\r\n\r\n//-->\r\n");
      out.write("</script>");
    } catch (Throwable t) {
      // Partial output is discarded only when buffering is active, so the error page does not
      // start in the middle of a script. handlePageException then forwards the error or rethrows
      // it.
      if (_jspx_out != null && _jspx_out.getBufferSize() != 0)
        _jspx_out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Releasing the page context in finally returns it to the factory even when an exception
      // occurred; the null check covers a failure before the factory was obtained.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
