/*
 * Renders the gateway's network settings page as HTML from the bean that Bean.getBean returns.
 * That bean supplies the status message, the ITSP type and the eth0 and eth1 address fields.
 * _jspService writes a fixed head with CSS and helper scripts, then a side menu whose items post
 * back through go(), then a form that shows each dotted address as four separate text boxes filled
 * from the bean. In the browser, init() links those boxes so that typing a dot jumps to the next
 * octet, and save() or saveAndRestart() posts the form to gate with an operation value. Any
 * throwable during rendering clears the buffered output and passes to the page context's exception
 * handling.
 */
package org.apache.jsp;

import com.galvetix.pbxadmin.gw.GwBase;
import com.galvetix.pbxadmin.gw.GwNetwork;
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

/**
 * Servlet for the network page. Its only field is static, so each request builds all its state as
 * locals inside _jspService.
 */
public class GwNetwork_jsp extends HttpJspBase {

  /**
   * Paths of the header and footer pages this page declares as includes. The static initializer
   * fills it once with exactly two entries, and no shown code changes it afterwards.
   */
  private static Vector _jspx_includes;

  static {
    // Capacity 2 matches the two paths added on the next lines.
    _jspx_includes = new Vector(2);
    _jspx_includes.add("/jsp/pbxadmin/gw/GwHeader.jsp");
    _jspx_includes.add("/jsp/pbxadmin/gw/GwFooter.jsp");
  }

  /**
   * Returns the shared static Vector itself, so every caller sees the same two-entry list rather
   * than a copy.
   */
  public List getIncludes() {
    return _jspx_includes;
  }

  /**
   * Escapes the five HTML-special characters so a bean value printed inside a double- or
   * single-quoted attribute, or as element text, cannot close the attribute or open a tag. For
   * example, a"<b becomes a&quot;&lt;b. A null input returns null rather than an empty string.
   */
  private static String escapeHtml(String s) {
    if (s == null) {
      return null;
    }
    // Sized to the input length. Each escape adds characters, so the builder grows past this
    // capacity only when the input holds one of the five special characters.
    StringBuilder sb = new StringBuilder(s.length());
    // Walks the string one char at a time. For example, Tom & Jerry becomes Tom &amp; Jerry, while
    // the digits and dots of an address pass through unchanged.
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      // Set before the writer is obtained from the page context, because a response's character
      // encoding is fixed once its writer exists.
      response.setContentType("text/html;charset=UTF8");
      // The arguments ask for no error page, a session, an 8192-character buffer and auto-flush.
      // The buffer is what lets the catch block discard partial output before the exception is
      // handled.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      // The return values of these three calls are discarded; only the writer from getOut is kept.
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      // Second reference to the page writer. The catch block reads this one to decide whether
      // buffered output can be cleared.
      _jspx_out = out;

      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
// The bean is fetched for this request and cast to GwNetwork. If it is some other type, the
// ClassCastException goes to the catch block below, which discards the seven newlines already
// buffered.
GwNetwork gwBean = (GwNetwork)Bean.getBean(request, response);
// Fixed menu key, compared with each side-menu item's key below, so only the network entry gets
// the selected class.
String activeMenu = "network";
// Page title, used both in the browser title and in the h1 heading of the right-hand frame.
String title = "ネットワーク";
Properties p = gwBean.p;

      out.write("\n");
      out.write("<!DOCTYPE html>\n");
      out.write("<html>\n");
      out.write("<head>\n	");
      out.write("<meta http-equiv=\"Content-type\" content=\"text/html; charset=utf-8\">\n	");
      out.write("<title>");
      // The browser title is the page title, a spaced dash, then the product name constant from
      // GwBase.
      out.print( title + " - " + GwBase.PRODUCT_NAME );
      out.write("</title>\n	");
      out.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"common/js/dojo/dijit/themes/galvetix/galvetix.css\" />\n    ");
      out.write("<link type=\"text/css\" rel=\"stylesheet\" href=\"common/css/general.css\" />\n    ");
      // Page-level CSS. td.selected bolds the active menu cell, .brIpAddress narrows each octet
      // box to 22px, and div.message gets a red border and margin.
      out.write("<style>\n		.galvetix div.message {\n			border: solid 1px #d46464;\n			color: #d46464;\n			font: 16px;\n			padding: 4px;\n			margin: 12px 12px 12px 12px;\n		}\n		.galvetix .brSideMenuItem {\n			padding: 4px 16px 4px 16px;\n			font: 16px;\n			cursor: pointer;\n		}	\n		.galvetix .brSideMenuItem:hover {\n			color: #4bc5de;\n		}	\n		.galvetix .brSideMenuContainer table {\n			border-bottom: 1px dotted #dcdcd5;\n			padding: 8px 0px 8px 0px;\n			background-color: white;\n		}	\n		\n		.galvetix .brFrameLeftFrame {\n			background-color: #f8f9f7;\n		}\n		\n		body.galvetix {\n			display: inline;\n		}\n	\n		.galvetix .brFrameTdRight {\n			width: 100%;\n		}\n		\n		.galvetix td.selected {\n			font-weight: bold;\n		}\n		.galvetix .brButton {\n			padding: 4px 8px 4px 8px;\n		}\n		.galvetix table .edit td {\n			padding: 4px;\n		}\n		\n		.galvetix table.t_list tbody tr td {\n			padding-right: 8px;\n			padding-left: 8px;\n		}\n		.galvetix table.t_list tbody tr th {\n			padding-right: 8px;\n			padding-left: 8px;\n		}\n		.galvetix .dijitTextBox {\n			padding: 2px 4px 2px 4px;\n		}\n		.galvetix select {\n			border: 1px solid #b7b7a8;\n			padding: 4px 2px 4px 2px;\n			margin: 0px;\n			color: #887967;\n		}\n		.galvetix .brIpAddress {\n			width: 22px;\n		}\n		.galvetix hr {\n			margin-bottom: 20px;\n		}\n		.galvetix h1.title {\n			margin-top: 14px;\n			margin-bottom: 2px;\n		}\n		\n		.galvetix .brDisabled {\n			background-color: #eeeeee;\n		}\n	");
      out.write("</style>\n	");
      // go(b) submits the form with a different bean name and an empty operation; this is how the
      // side menu switches pages through the same gate form. msg(s) sets the message div's HTML
      // and shows the div only for non-empty text. mapItem is shared state for the octet handlers
      // that follow.
      out.write("<script>\nfunction go( b ){\n	document.f.bean.value = b;\n	document.f.operation.value = \"\";\n	document.f.submit();\n}		\n\nfunction msg( s ){\n	var e = document.getElementById( \"message\" );\n	e.innerHTML = s;\n	if( s.length > 0 ){\n		e.style.display = \"block\";\n	}else{\n		e.style.display = \"none\";\n	}\n}\nvar mapItem = {};\n\n\nfunction _onkeydown( c ){\n	var v = c.value;\n	var idx = v.indexOf( \".\" );\n	var next = null;\n	if( idx >= 0 ){\n		v = v.substring( 0, idx ) + v.substring( idx + 1 );\n		next = mapItem[ c.name ];\n	}\n	for( var i = 0; i ");
      // The script text is split just before each less-than sign. The writes run back to back, so
      // the browser still receives one continuous loop condition.
      out.write("< v.length; i++ ){\n		var m = v.charAt( i );\n		if( m ");
      // _onkeydown removes the first dot and then cuts the value at the first non-digit. A number
      // over 255 is replaced by the last accepted value stored under name plus .value. Example:
      // 19. in eth0_ipaddress1 becomes 19 and focus moves to eth0_ipaddress2; typing 6 after an
      // accepted 25 gives 256, which reverts to 25. setInputEvent hooks keydown, paste and input,
      // and runs the handler once so the starting value is stored.
      out.write("< '0' || m > '9' ){\n			v = v.substring( 0, i );\n			break;\n		}\n	}\n	var n = Number( v );\n	if( n > 255 ){\n		v = mapItem[ c.name + \".value\" ];\n		if( !v ){\n			v = \"\";\n		}\n	}\n	c.value = v;\n	mapItem[ c.name + \".value\" ] = v;\n	if( next ){\n		next.focus();\n	}	\n}\n\nfunction setInputEvent( c ){\n	c.onkeydown = function(){ _onkeydown( c ); }\n	c.onpaste = function(){ _onkeydown( c ); }\n	c.oninput = function(){ _onkeydown( c ); }\n	_onkeydown( c );\n}\n\n	");
      out.write("</script>\n	\n");
      out.write("</head>\n");
      // init() runs on load, after the whole document is parsed, so the form and its octet inputs
      // already exist when it looks them up.
      out.write("<body class=\"galvetix\" onload=\"init()\" >\n");
      out.write("<table>\n    ");
      out.write("<tbody>\n        ");
      out.write("<tr>\n            ");
      out.write("<td  class=\"brFrameTdLeft\" >\n                ");
      out.write("<div class=\"brFrameLeftMargin\"  >\n                ");
      out.write("</div>\n                ");
      out.write("<div class=\"brFrameLeftFrame\"  >\n");
      out.write("<div>\n	");
      out.write("<div class=\"brSideMenuTopFrame\"  >\n            ");
      out.write("<table class=\"brSideMenuLogoSettings\" >");
      out.write("<tr>");
      out.write("<td>\n			");
      out.write("<div class=\"brSideMenuLogo\"   >\n			");
      out.write("</div>\n                    ");
      out.write("</td>");
      out.write("</tr>");
      out.write("</table>\n		");
      out.write("<div class=\"brSideMenuProduct\"  >");
      // The side menu header shows the short product name constant rather than the full name used
      // in the title.
      out.print( GwBase.PRODUCT_SHORTNAME );
      out.write("</div>\n	");
      out.write("</div>\n        ");
      out.write("<div class=\"brSideMenuTopMargin\"  >");
      out.write("</div>\n        ");
      out.write("<div class=\"brSideMenuScrollablePane\"  >\n            ");
      out.write("<div class=\"brSideMenuContainer\"  >\n            	");
      out.write("<table style=\"width:100%;\">\n            	");
      out.write("<tr>");
      // Each menu cell compares its own key with activeMenu. Because activeMenu is fixed to
      // network, only that cell prints selected and the others print an empty class suffix.
      // Clicking a cell calls go() with the target bean name.
      out.write("<td class=\"brSideMenuItem ");
      out.print( "pstn".equals(activeMenu) ? "selected" : "" );
      out.write("\" onclick=\"go('pbxadmin.gw.GwPstn')\" >");
      out.print( GwBase.MENU_PSTN );
      out.write("</td>");
      out.write("</tr>\n            	");
      out.write("<tr>");
      out.write("<td class=\"brSideMenuItem ");
      out.print( "ext".equals(activeMenu) ? "selected" : "" );
      out.write("\" onclick=\"go('pbxadmin.gw.GwExt')\" >");
      out.print( GwBase.MENU_EXT );
      out.write("</td>");
      out.write("</tr>\n            	");
      out.write("<tr>");
      out.write("<td class=\"brSideMenuItem ");
      out.print( "itsp".equals(activeMenu) ? "selected" : "" );
      out.write("\" onclick=\"go('pbxadmin.gw.GwItsp')\" >");
      out.print( GwBase.MENU_ITSP );
      out.write("</td>");
      out.write("</tr>\n            	");
      out.write("<tr>");
      out.write("<td class=\"brSideMenuItem ");
      out.print( "network".equals(activeMenu) ? "selected" : "" );
      out.write("\" onclick=\"go('pbxadmin.gw.GwNetwork')\" >");
      out.print( GwBase.MENU_NETWORK );
      out.write("</td>");
      out.write("</tr>\n            	");
      out.write("<tr>");
      out.write("<td class=\"brSideMenuItem ");
      out.print( "log".equals(activeMenu) ? "selected" : "" );
      out.write("\" onclick=\"go('pbxadmin.gw.GwLog')\" >");
      out.print( GwBase.MENU_LOG );
      out.write("</td>");
      out.write("</tr>\n            	");
      out.write("<tr>");
      out.write("<td class=\"brSideMenuItem ");
      out.print( "maintenance".equals(activeMenu) ? "selected" : "" );
      out.write("\" onclick=\"go('pbxadmin.gw.GwMaintenance')\" >");
      out.print( GwBase.MENU_MAINTENANCE );
      out.write("</td>");
      out.write("</tr>\n            	");
      out.write("<!-- tr>");
      out.write("<td class=\"brSideMenuItem ");
      out.print( "howto".equals(activeMenu) ? "selected" : "" );
      out.write("\" onclick=\"go('pbxadmin.gw.GwHowTo')\" >");
      out.print( GwBase.MENU_HOWTO );
      out.write("</td>");
      out.write("</tr -->\n            	");
      out.write("<tr>");
      // The logout entry has no selected check, so it is never highlighted; like the others, it
      // switches beans through go().
      out.write("<td class=\"brSideMenuItem\" onclick=\"go('pbxadmin.gw.GwLogin')\" >");
      out.print( GwBase.MENU_LOGOUT );
      out.write("</td>");
      out.write("</tr>\n            	");
      out.write("</table>\n            ");
      out.write("</div>\n        ");
      out.write("</div>\n");
      out.write("</div>\n                ");
      out.write("</div>\n            ");
      out.write("</td>\n            ");
      out.write("<td  class=\"brFrameTdRight\" >\n                ");
      out.write("<div class=\"brFrameRightFrame\"   >\n\t\t\t\t\t");
      out.write("<h1 class=\"title section_indent_l\" >");
      // The same title string as the browser title, printed as the section heading.
      out.print( title );
      out.write("</h1>\n\t\t\t\t\t");
      out.write("<hr />\n\t\t\t\t\t");
      out.write("<div id=\"message\" class=\"message\" ");
      // The message box is visible only when the bean's message is non-empty. This is the same
      // block or none toggle that msg() applies in the browser, so an empty message leaves the box
      // hidden on load.
      out.print( gwBean.message.length() > 0 ? "style=\"display:block\"" : "style=\"display:none\"" );
      out.write(" >");
      // The message is printed as element text, so escaping makes a less-than sign in it show
      // literally instead of opening a tag.
      out.print( escapeHtml( gwBean.message ) );
      out.write("</div>\n				");
      out.write("\n");
      // save() and saveAndRestart() differ only in the operation value they set before submitting.
      // The restart path first asks the user to confirm, and returns without submitting when the
      // user cancels. init() calls updateView() once at the end of setup.
      out.write("<script>\nfunction save(){\n	document.f.operation.value = \"save\";\n	document.f.submit();\n}\n\nfunction saveAndRestart(){\n	if( false == confirm( \"本当に再起動しますか？\" ) ){\n		return;\n	}\n	document.f.operation.value = \"save_restart\";\n	document.f.submit();\n}\n\n// function textStatus( e, b ){\n// 	if( b ){\n// 		e.disabled = false;\n// 		e.className = \"brIpAddress dijitTextBox dijitInputField dijitInputContainer\";\n// 	}else{\n// 		e.disabled = true;\n// 		e.className = \"brIpAddress dijitTextBox dijitInputField dijitInputContainer brDisabled\";\n// 	}\n// }\n\nfunction updateView(){\n// 	var b = document.f[ \"eth0_contype\" ][1].checked == false;\n// 	textStatus( document.f.eth0_ipaddress1 , b );\n// 	textStatus( document.f.eth0_ipaddress2 , b );\n// 	textStatus( document.f.eth0_ipaddress3 , b );\n// 	textStatus( document.f.eth0_ipaddress4 , b );\n// 	textStatus( document.f.eth0_subnetmask1 , b );\n// 	textStatus( document.f.eth0_subnetmask2 , b );\n// 	textStatus( document.f.eth0_subnetmask3 , b );\n// 	textStatus( document.f.eth0_subnetmask4 , b );\n");
      out.write("// 	textStatus( document.f.eth0_gateway1 , b );\n// 	textStatus( document.f.eth0_gateway2 , b );\n// 	textStatus( document.f.eth0_gateway3 , b );\n// 	textStatus( document.f.eth0_gateway4 , b );\n// 	textStatus( document.f.eth0_dns1_1 , b );\n// 	textStatus( document.f.eth0_dns1_2 , b );\n// 	textStatus( document.f.eth0_dns1_3 , b );\n// 	textStatus( document.f.eth0_dns1_4 , b );\n// 	textStatus( document.f.eth0_dns2_1 , b );\n// 	textStatus( document.f.eth0_dns2_2 , b );\n// 	textStatus( document.f.eth0_dns2_3 , b );\n// 	textStatus( document.f.eth0_dns2_4 , b );\n// 	b = document.f[ \"eth1_contype\" ][1].checked == false;\n// 	textStatus( document.f.eth1_ipaddress1 , b );\n// 	textStatus( document.f.eth1_ipaddress2 , b );\n// 	textStatus( document.f.eth1_ipaddress3 , b );\n// 	textStatus( document.f.eth1_ipaddress4 , b );\n// 	textStatus( document.f.eth1_subnetmask1 , b );\n// 	textStatus( document.f.eth1_subnetmask2 , b );\n// 	textStatus( document.f.eth1_subnetmask3 , b );\n// 	textStatus( document.f.eth1_subnetmask4 , b );\n	/*\n");
      // init() fills mapItem so that each of the first three octet boxes of an address points to
      // the next box. The fourth box has no entry, so a dot typed there is only removed and focus
      // stays put.
      out.write("	textStatus( document.f.eth1_gateway1 , b );\n	textStatus( document.f.eth1_gateway2 , b );\n	textStatus( document.f.eth1_gateway3 , b );\n	textStatus( document.f.eth1_gateway4 , b );\n	textStatus( document.f.eth1_dns1_1 , b );\n	textStatus( document.f.eth1_dns1_2 , b );\n	textStatus( document.f.eth1_dns1_3 , b );\n	textStatus( document.f.eth1_dns1_4 , b );\n	textStatus( document.f.eth1_dns2_1 , b );\n	textStatus( document.f.eth1_dns2_2 , b );\n	textStatus( document.f.eth1_dns2_3 , b );\n	textStatus( document.f.eth1_dns2_4 , b );\n	*/\n}\n\nfunction init(){\n	mapItem[ \"eth0_ipaddress1\" ] = document.f.eth0_ipaddress2;\n	mapItem[ \"eth0_ipaddress2\" ] = document.f.eth0_ipaddress3;\n	mapItem[ \"eth0_ipaddress3\" ] = document.f.eth0_ipaddress4;\n	mapItem[ \"eth0_subnetmask1\" ] = document.f.eth0_subnetmask2;\n	mapItem[ \"eth0_subnetmask2\" ] = document.f.eth0_subnetmask3;\n	mapItem[ \"eth0_subnetmask3\" ] = document.f.eth0_subnetmask4;\n	mapItem[ \"eth0_gateway1\" ] = document.f.eth0_gateway2;\n	mapItem[ \"eth0_gateway2\" ] = document.f.eth0_gateway3;\n");
      out.write("	mapItem[ \"eth0_gateway3\" ] = document.f.eth0_gateway4;\n	mapItem[ \"eth0_dns1_1\" ] = document.f.eth0_dns1_2;\n	mapItem[ \"eth0_dns1_2\" ] = document.f.eth0_dns1_3;\n	mapItem[ \"eth0_dns1_3\" ] = document.f.eth0_dns1_4;\n	mapItem[ \"eth0_dns2_1\" ] = document.f.eth0_dns2_2;\n	mapItem[ \"eth0_dns2_2\" ] = document.f.eth0_dns2_3;\n	mapItem[ \"eth0_dns2_3\" ] = document.f.eth0_dns2_4;\n	mapItem[ \"eth1_ipaddress1\" ] = document.f.eth1_ipaddress2;\n	mapItem[ \"eth1_ipaddress2\" ] = document.f.eth1_ipaddress3;\n	mapItem[ \"eth1_ipaddress3\" ] = document.f.eth1_ipaddress4;\n	mapItem[ \"eth1_subnetmask1\" ] = document.f.eth1_subnetmask2;\n	mapItem[ \"eth1_subnetmask2\" ] = document.f.eth1_subnetmask3;\n	mapItem[ \"eth1_subnetmask3\" ] = document.f.eth1_subnetmask4;\n	/*\n	mapItem[ \"eth1_gateway1\" ] = document.f.eth1_gateway2;\n	mapItem[ \"eth1_gateway2\" ] = document.f.eth1_gateway3;\n	mapItem[ \"eth1_gateway3\" ] = document.f.eth1_gateway4;\n	mapItem[ \"eth1_dns1_1\" ] = document.f.eth1_dns1_2;\n	mapItem[ \"eth1_dns1_2\" ] = document.f.eth1_dns1_3;\n	mapItem[ \"eth1_dns1_3\" ] = document.f.eth1_dns1_4;\n");
      // setInputEvent is applied to every eth0 octet box and to the eth1 address and mask boxes.
      // Its immediate run seeds the stored value that the over-255 rollback restores.
      out.write("	mapItem[ \"eth1_dns2_1\" ] = document.f.eth1_dns2_2;\n	mapItem[ \"eth1_dns2_2\" ] = document.f.eth1_dns2_3;\n	mapItem[ \"eth1_dns2_3\" ] = document.f.eth1_dns2_4;\n	*/\n	setInputEvent( document.f.eth0_ipaddress1 );\n	setInputEvent( document.f.eth0_ipaddress2 );\n	setInputEvent( document.f.eth0_ipaddress3 );\n	setInputEvent( document.f.eth0_ipaddress4 );\n	setInputEvent( document.f.eth0_subnetmask1 );\n	setInputEvent( document.f.eth0_subnetmask2 );\n	setInputEvent( document.f.eth0_subnetmask3 );\n	setInputEvent( document.f.eth0_subnetmask4 );\n	setInputEvent( document.f.eth0_gateway1 );\n	setInputEvent( document.f.eth0_gateway2 );\n	setInputEvent( document.f.eth0_gateway3 );\n	setInputEvent( document.f.eth0_gateway4 );\n	setInputEvent( document.f.eth0_dns1_1 );\n	setInputEvent( document.f.eth0_dns1_2 );\n	setInputEvent( document.f.eth0_dns1_3 );\n	setInputEvent( document.f.eth0_dns1_4 );\n	setInputEvent( document.f.eth0_dns2_1 );\n	setInputEvent( document.f.eth0_dns2_2 );\n	setInputEvent( document.f.eth0_dns2_3 );\n	setInputEvent( document.f.eth0_dns2_4 );\n");
      out.write("	setInputEvent( document.f.eth1_ipaddress1 );\n	setInputEvent( document.f.eth1_ipaddress2 );\n	setInputEvent( document.f.eth1_ipaddress3 );\n	setInputEvent( document.f.eth1_ipaddress4 );\n	setInputEvent( document.f.eth1_subnetmask1 );\n	setInputEvent( document.f.eth1_subnetmask2 );\n	setInputEvent( document.f.eth1_subnetmask3 );\n	setInputEvent( document.f.eth1_subnetmask4 );\n	/*\n	setInputEvent( document.f.eth1_gateway1 );\n	setInputEvent( document.f.eth1_gateway2 );\n	setInputEvent( document.f.eth1_gateway3 );\n	setInputEvent( document.f.eth1_gateway4 );\n	setInputEvent( document.f.eth1_dns1_1 );\n	setInputEvent( document.f.eth1_dns1_2 );\n	setInputEvent( document.f.eth1_dns1_3 );\n	setInputEvent( document.f.eth1_dns1_4 );\n	setInputEvent( document.f.eth1_dns2_1 );\n	setInputEvent( document.f.eth1_dns2_2 );\n	setInputEvent( document.f.eth1_dns2_3 );\n	setInputEvent( document.f.eth1_dns2_4 );\n	*/\n	updateView();\n}\n");
      out.write("</script>\n");
      // Single form shared by the menu, save and restart actions. The hidden bean and operation
      // fields tell the gate handler which bean and action to run. The default operation is empty,
      // which is also what go() sets.
      out.write("<form method=\"POST\" name=\"f\" action=\"gate\" >\n	");
      out.write("<input type=\"hidden\" name=\"bean\" value=\"pbxadmin.gw.GwNetwork\" >\n	");
      out.write("<input type=\"hidden\" name=\"operation\" value=\"\" >\n	");
      out.write("<div class=\"section_indent_l\" style=\"padding-bottom:12px;\" >\n	");
      out.write("<table class=\"edit\" >\n	");
      out.write("<tbody>\n	");
      out.write("<tr>");
      out.write("<td>");
      out.write("<h3>ETHER0");
      out.write("</h3>");
      out.write("</td>");
      out.write("<td>");
      out.write("</td>");
      out.write("</tr>\n	");
      out.write("\n	");
// For ITSP type ngn, ETHER0 shows only a (DHCP) label and no eth0 address inputs are written.
// Every other type gets the full eth0 rows below.
if(gwBean.itsp_type.equals("ngn")){ 
      out.write("\n		");
      out.write("<tr>");
      out.write("<td>(DHCP)");
      out.write("</td>");
      out.write("<td>");
      out.write("</td>");
      out.write("</tr>\n	");
}else{ 
      out.write("\n	");
      out.write("<!--  tr>");
      out.write("<td style=\"width:120px;\" >接続タイプ");
      out.write("</td>");
      out.write("<td>");
      out.write("<input type=\"radio\" name=\"eth0_contype\" value=\"static\" ");
      out.print( "dhcp".equals(gwBean.eth0.contype) ? "" : "checked=\"checked\"" );
      out.write(" onclick=\"updateView();\"  /> スタティック IP &nbsp;&nbsp;");
      out.write("<input type=\"radio\" name=\"eth0_contype\" value=\"dhcp\" ");
      out.print( "dhcp".equals(gwBean.eth0.contype) ? "checked=\"checked\"" : "" );
      out.write(" onclick=\"updateView();\" /> DHCP ");
      out.write("</td>");
      out.write("</tr  -->\n	");
      String[] eth0IpParts = StringUtil.separateToArrayWithTrim( gwBean.eth0.ipaddress, '.' ); 
      String eth0Ip1 = escapeHtml( StringUtil.at( eth0IpParts, 0 ) ); 
      String eth0Ip2 = escapeHtml( StringUtil.at( eth0IpParts, 1 ) ); 
      String eth0Ip3 = escapeHtml( StringUtil.at( eth0IpParts, 2 ) ); 
      String eth0Ip4 = escapeHtml( StringUtil.at( eth0IpParts, 3 ) ); 
      out.write("\n	");
      out.write("<tr>");
      out.write("<td style=\"width:120px;\" >IPアドレス");
      out.write("</td>");
      out.write("<td>");
      // maxlength 4 leaves room for three digits plus a typed dot, which the browser handler
      // strips before jumping to the next box.
      out.write("<input type=\"text\" name=\"eth0_ipaddress1\" maxlength=\"4\" value=\"");
      out.print( eth0Ip1 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />.");
      out.write("<input type=\"text\" name=\"eth0_ipaddress2\" maxlength=\"4\" value=\"");
      out.print( eth0Ip2 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />.");
      out.write("<input type=\"text\" name=\"eth0_ipaddress3\" maxlength=\"4\" value=\"");
      out.print( eth0Ip3 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />.");
      out.write("<input type=\"text\" name=\"eth0_ipaddress4\" maxlength=\"4\" value=\"");
      out.print( eth0Ip4 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />");
      out.write("</td>");
      out.write("</tr>\n	");
      String[] eth0MaskParts = StringUtil.separateToArrayWithTrim( gwBean.eth0.subnetmask, '.' ); 
      String eth0Mask1 = escapeHtml( StringUtil.at( eth0MaskParts, 0 ) ); 
      String eth0Mask2 = escapeHtml( StringUtil.at( eth0MaskParts, 1 ) ); 
      String eth0Mask3 = escapeHtml( StringUtil.at( eth0MaskParts, 2 ) ); 
      String eth0Mask4 = escapeHtml( StringUtil.at( eth0MaskParts, 3 ) ); 
      out.write("\n	");
      out.write("<tr>");
      out.write("<td style=\"width:120px;\" >サブネットマスク");
      out.write("</td>");
      out.write("<td>");
      out.write("<input type=\"text\" name=\"eth0_subnetmask1\" maxlength=\"4\" value=\"");
      out.print( eth0Mask1 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />.");
      out.write("<input type=\"text\" name=\"eth0_subnetmask2\" maxlength=\"4\" value=\"");
      out.print( eth0Mask2 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />.");
      out.write("<input type=\"text\" name=\"eth0_subnetmask3\" maxlength=\"4\" value=\"");
      out.print( eth0Mask3 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />.");
      out.write("<input type=\"text\" name=\"eth0_subnetmask4\" maxlength=\"4\" value=\"");
      out.print( eth0Mask4 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />");
      out.write("</td>");
      out.write("</tr>\n	");
      // The gateway uses the same split and escaping. Its four boxes are chained by init() so a
      // dot moves from gateway1 through gateway4.
      String[] eth0GwParts = StringUtil.separateToArrayWithTrim( gwBean.eth0.gateway, '.' ); 
      String eth0Gw1 = escapeHtml( StringUtil.at( eth0GwParts, 0 ) ); 
      String eth0Gw2 = escapeHtml( StringUtil.at( eth0GwParts, 1 ) ); 
      String eth0Gw3 = escapeHtml( StringUtil.at( eth0GwParts, 2 ) ); 
      String eth0Gw4 = escapeHtml( StringUtil.at( eth0GwParts, 3 ) ); 
      out.write("\n	");
      out.write("<tr>");
      out.write("<td style=\"width:120px;\" >ゲートウェイ");
      out.write("</td>");
      out.write("<td>");
      out.write("<input type=\"text\" name=\"eth0_gateway1\" maxlength=\"4\" value=\"");
      out.print( eth0Gw1 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />.");
      out.write("<input type=\"text\" name=\"eth0_gateway2\" maxlength=\"4\" value=\"");
      out.print( eth0Gw2 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />.");
      out.write("<input type=\"text\" name=\"eth0_gateway3\" maxlength=\"4\" value=\"");
      out.print( eth0Gw3 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />.");
      out.write("<input type=\"text\" name=\"eth0_gateway4\" maxlength=\"4\" value=\"");
      out.print( eth0Gw4 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />");
      out.write("</td>");
      out.write("</tr>\n	");
      // First DNS server, split and escaped the same way. These boxes are linked and hooked in
      // init() like the other eth0 rows.
      String[] eth0Dns1Parts = StringUtil.separateToArrayWithTrim( gwBean.eth0.dns1, '.' ); 
      String eth0Dns1_1 = escapeHtml( StringUtil.at( eth0Dns1Parts, 0 ) ); 
      String eth0Dns1_2 = escapeHtml( StringUtil.at( eth0Dns1Parts, 1 ) ); 
      String eth0Dns1_3 = escapeHtml( StringUtil.at( eth0Dns1Parts, 2 ) ); 
      String eth0Dns1_4 = escapeHtml( StringUtil.at( eth0Dns1Parts, 3 ) ); 
      out.write("\n	");
      out.write("<tr>");
      out.write("<td style=\"width:120px;\" >DNS 1");
      out.write("</td>");
      out.write("<td>");
      out.write("<input type=\"text\" name=\"eth0_dns1_1\" maxlength=\"4\" value=\"");
      out.print( eth0Dns1_1 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />.");
      out.write("<input type=\"text\" name=\"eth0_dns1_2\" maxlength=\"4\" value=\"");
      out.print( eth0Dns1_2 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />.");
      out.write("<input type=\"text\" name=\"eth0_dns1_3\" maxlength=\"4\" value=\"");
      out.print( eth0Dns1_3 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />.");
      out.write("<input type=\"text\" name=\"eth0_dns1_4\" maxlength=\"4\" value=\"");
      out.print( eth0Dns1_4 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />");
      out.write("</td>");
      out.write("</tr>\n	");
      // Second DNS server, handled exactly like the first. This is the last eth0 row written
      // inside the non-ngn branch.
      String[] eth0Dns2Parts = StringUtil.separateToArrayWithTrim( gwBean.eth0.dns2, '.' ); 
      String eth0Dns2_1 = escapeHtml( StringUtil.at( eth0Dns2Parts, 0 ) ); 
      String eth0Dns2_2 = escapeHtml( StringUtil.at( eth0Dns2Parts, 1 ) ); 
      String eth0Dns2_3 = escapeHtml( StringUtil.at( eth0Dns2Parts, 2 ) ); 
      String eth0Dns2_4 = escapeHtml( StringUtil.at( eth0Dns2Parts, 3 ) ); 
      out.write("\n	");
      out.write("<tr>");
      out.write("<td style=\"width:120px;\" >DNS 2");
      out.write("</td>");
      out.write("<td>");
      out.write("<input type=\"text\" name=\"eth0_dns2_1\" maxlength=\"4\" value=\"");
      out.print( eth0Dns2_1 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />.");
      out.write("<input type=\"text\" name=\"eth0_dns2_2\" maxlength=\"4\" value=\"");
      out.print( eth0Dns2_2 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />.");
      out.write("<input type=\"text\" name=\"eth0_dns2_3\" maxlength=\"4\" value=\"");
      out.print( eth0Dns2_3 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />.");
      out.write("<input type=\"text\" name=\"eth0_dns2_4\" maxlength=\"4\" value=\"");
      out.print( eth0Dns2_4 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />");
      out.write("</td>");
      out.write("</tr>\n	");
}
      // The ETHER1 heading and rows are written whatever the ITSP type is, unlike ETHER0.
      out.write("\n	");
      out.write("<tr>");
      out.write("<td>");
      out.write("<h3>ETHER1");
      out.write("</h3>");
      out.write("</td>");
      out.write("<td>");
      out.write("</td>");
      out.write("</tr>\n	");
      out.write("<!--  tr>");
      out.write("<td style=\"width:120px;\" >接続タイプ");
      out.write("</td>");
      out.write("<td>");
      out.write("<input type=\"radio\" name=\"eth1_contype\" value=\"static\" ");
      out.print( "dhcp".equals(gwBean.eth1.contype) ? "" : "checked=\"checked\"" );
      out.write(" onclick=\"updateView();\" /> スタティック IP &nbsp;&nbsp;");
      out.write("<input type=\"radio\" name=\"eth1_contype\" value=\"dhcp\" ");
      out.print( "dhcp".equals(gwBean.eth1.contype) ? "checked=\"checked\"" : "" );
      out.write(" onclick=\"updateView();\" /> DHCP ");
      out.write("</td>");
      out.write("</tr -->\n	");
      // eth1 shows only address and mask rows, and init() links and hooks only these eight eth1
      // boxes.
      String[] eth1IpParts = StringUtil.separateToArrayWithTrim( gwBean.eth1.ipaddress, '.' ); 
      String eth1Ip1 = escapeHtml( StringUtil.at( eth1IpParts, 0 ) ); 
      String eth1Ip2 = escapeHtml( StringUtil.at( eth1IpParts, 1 ) ); 
      String eth1Ip3 = escapeHtml( StringUtil.at( eth1IpParts, 2 ) ); 
      String eth1Ip4 = escapeHtml( StringUtil.at( eth1IpParts, 3 ) ); 
      out.write("\n	");
      out.write("<tr>");
      out.write("<td style=\"width:120px;\" >IPアドレス");
      out.write("</td>");
      out.write("<td>");
      out.write("<input type=\"text\" name=\"eth1_ipaddress1\" maxlength=\"4\" value=\"");
      out.print( eth1Ip1 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />.");
      out.write("<input type=\"text\" name=\"eth1_ipaddress2\" maxlength=\"4\" value=\"");
      out.print( eth1Ip2 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />.");
      out.write("<input type=\"text\" name=\"eth1_ipaddress3\" maxlength=\"4\" value=\"");
      out.print( eth1Ip3 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />.");
      out.write("<input type=\"text\" name=\"eth1_ipaddress4\" maxlength=\"4\" value=\"");
      out.print( eth1Ip4 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />");
      out.write("</td>");
      out.write("</tr>\n	");
      String[] eth1MaskParts = StringUtil.separateToArrayWithTrim( gwBean.eth1.subnetmask, '.' ); 
      String eth1Mask1 = escapeHtml( StringUtil.at( eth1MaskParts, 0 ) ); 
      String eth1Mask2 = escapeHtml( StringUtil.at( eth1MaskParts, 1 ) ); 
      String eth1Mask3 = escapeHtml( StringUtil.at( eth1MaskParts, 2 ) ); 
      String eth1Mask4 = escapeHtml( StringUtil.at( eth1MaskParts, 3 ) ); 
      out.write("\n	");
      out.write("<tr>");
      out.write("<td style=\"width:120px;\" >サブネットマスク");
      out.write("</td>");
      out.write("<td>");
      out.write("<input type=\"text\" name=\"eth1_subnetmask1\" maxlength=\"4\" value=\"");
      out.print( eth1Mask1 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />.");
      out.write("<input type=\"text\" name=\"eth1_subnetmask2\" maxlength=\"4\" value=\"");
      out.print( eth1Mask2 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />.");
      out.write("<input type=\"text\" name=\"eth1_subnetmask3\" maxlength=\"4\" value=\"");
      out.print( eth1Mask3 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />.");
      out.write("<input type=\"text\" name=\"eth1_subnetmask4\" maxlength=\"4\" value=\"");
      out.print( eth1Mask4 );
      out.write("\" class=\"brIpAddress dijitTextBox dijitInputField dijitInputContainer\" />");
      out.write("</td>");
      out.write("</tr>\n	");
      // the eth1 gateway is parsed but its row is not rendered
      String[] eth1GwParts = StringUtil.separateToArrayWithTrim( gwBean.eth1.gateway, '.' ); 
      String eth1Gw1 = StringUtil.at( eth1GwParts, 0 ); 
      String eth1Gw2 = StringUtil.at( eth1GwParts, 1 ); 
      String eth1Gw3 = StringUtil.at( eth1GwParts, 2 ); 
      String eth1Gw4 = StringUtil.at( eth1GwParts, 3 ); 
      out.write("\n	");
      out.write("\n");
      out.write("\n	");
      out.write("<tr>");
      out.write("<td>\n			");
      // Both buttons are plain type=button, so nothing is submitted until save() or
      // saveAndRestart() sets the operation field and calls submit().
      out.write("<input class=\"brButton\" type=\"button\" value=\"保存\" onclick=\"save()\" />\n			");
      out.write("<input class=\"brButton\" type=\"button\" value=\"保存して再起動（適用）\" onclick=\"saveAndRestart()\" />\n	");
      out.write("</td>");
      out.write("<td>");
      out.write("</td>");
      out.write("</tr>\n	");
      out.write("</tbody>\n	");
      out.write("</table>\n	");
      out.write("</div>\n");
      out.write("</form>\n");
      out.write("                ");
      out.write("</div>    \n            ");
      out.write("</td>\n        ");
      out.write("</tr>\n    ");
      out.write("</tbody>\n");
      out.write("</table>\n");
      out.write("</body>\n");
      out.write("</html>");
      out.write("\n\n");
    } catch (Throwable t) {
      // Restores the page writer before clearing. Clearing only when the writer is buffered keeps
      // partial HTML from reaching the client ahead of the error handling.
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      // Skipped when getPageContext itself failed, because pageContext is then still null and has
      // no handler to call.
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Runs on both success and failure so the page context goes back to the factory. It is
      // skipped only when getDefaultFactory never returned.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
