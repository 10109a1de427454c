/*
 * Renders the page that lists extension terminals and their SIP registration state. It takes a
 * GwExt command object for the request, writes a side menu and the page title, then writes one
 * table row for each UserRecord in bean.al, in list order, up to the first one with a blank user
 * name. Each row shows the status taken from the RegisteredRecord held in the record's ext field.
 * Scripts on the page fill the hidden bean, operation and id fields of form "f" and post it to
 * "gate", which chooses the next screen or action. User values pass through escapeHtml, and
 * through escapeJs as well inside script, before they reach the markup.
 */
package org.apache.jsp;

import com.galvetix.net.sip.sv.registrar.RegisteredRecord;
import com.galvetix.net.usrdir.UserRecord;
import com.galvetix.pbxadmin.gw.GwBase;
import com.galvetix.pbxadmin.gw.GwExt;
import com.galvetix.web.Bean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.HttpJspBase;

public class GwExt_jsp extends HttpJspBase {

  /**
   * Paths of the two pages this one pulls in; getIncludes hands back this same shared Vector.
   */
  private static Vector _jspx_includes;

  static {
    _jspx_includes = new Vector(2);
    _jspx_includes.add("/jsp/pbxadmin/gw/GwHeader.jsp");
    _jspx_includes.add("/jsp/pbxadmin/gw/GwFooter.jsp");
  }

  public List getIncludes() {
    return _jspx_includes;
  }

  /**
   * Takes any object through String.valueOf, so a null prints as the text "null" and does not
   * throw. Only five characters are replaced; for example a<b"c becomes a&lt;b&quot;c. The result
   * is safe to place in element text and in quoted attribute values.
   */
  private static String escapeHtml( Object o ) {
    String s = String.valueOf( o );
    StringBuilder sb = new StringBuilder( s.length() );
    for( int i = 0; i < s.length(); i++ ){
      char c = s.charAt( i );
      switch( c ){
        case '<': sb.append( "&lt;" ); break;
        case '>': sb.append( "&gt;" ); break;
        case '&': sb.append( "&amp;" ); break;
        case '"': sb.append( "&quot;" ); break;
        case '\'': sb.append( "&#39;" ); break;
        default: sb.append( c );
      }
    }
    return sb.toString();
  }

  private static String escapeJs( String s ) {
    StringBuilder sb = new StringBuilder( s.length() );
    for( int i = 0; i < s.length(); i++ ){
      char c = s.charAt( i );
      if( c < 128 && Character.isLetterOrDigit( c ) ){
        sb.append( c );
      }else{
        sb.append( String.format( "\\u%04x", (int)c ) );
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
    PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      // The content type is set before the page context and writer are obtained.
      response.setContentType("text/html;charset=UTF8");
      // Arguments: no error page, a session is used, an 8192-byte buffer, and autoflush on. Any
      // output still in this buffer can be thrown away in the catch block below.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");

	// If Bean.getBean returns something other than a GwExt, the cast throws ClassCastException,
	// and the catch block passes it to handlePageException.
	GwExt bean = (GwExt)Bean.getBean( request, response );//コマンドオブジェクトを取得
	// activeMenu decides which side-menu cell gets the "selected" class. pageTitle is shown in
	// both the <title> and the <h1>.
	String activeMenu = "ext";
	String pageTitle = "登録端末";

	
      out.write("\n");
      out.write("<!DOCTYPE html>\n");
      out.write("<html>\n");
      out.write("<head>\n\t");
      out.write("<meta http-equiv=\"Content-type\" content=\"text/html; charset=utf-8\">\n\t");
      out.write("<title>");
      out.print( pageTitle + " - " + GwBase.PRODUCT_NAME );
      out.write("</title>\n\t");
      out.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"common/js/dojo/dijit/themes/galvetix/galvetix.css\" />\n    ");
      out.write("<link type=\"text/css\" rel=\"stylesheet\" href=\"common/css/general.css\" />\n    ");
      out.write("<style>\n\t\t.galvetix div.message {\n\t\t\tborder: solid 1px #d46464;\n\t\t\tcolor: #d46464;\n\t\t\tfont: 16px;\n\t\t\tpadding: 4px;\n\t\t\tmargin: 12px 12px 12px 12px;\n\t\t}\n\t\t.galvetix .brSideMenuItem {\n\t\t\tpadding: 4px 16px 4px 16px;\n\t\t\tfont: 16px;\n\t\t\tcursor: pointer;\n\t\t}\t\n\t\t.galvetix .brSideMenuItem:hover {\n\t\t\tcolor: #4bc5de;\n\t\t}\t\n\t\t.galvetix .brSideMenuContainer table {\n\t\t\tborder-bottom: 1px dotted #dcdcd5;\n\t\t\tpadding: 8px 0px 8px 0px;\n\t\t\tbackground-color: white;\n\t\t}\t\n\t\t\n\t\t.galvetix .brFrameLeftFrame {\n\t\t\tbackground-color: #f8f9f7;\n\t\t}\n\t\t\n\t\tbody.galvetix {\n\t\t\tdisplay: inline;\n\t\t}\n\t\n\t\t.galvetix .brFrameTdRight {\n\t\t\twidth: 100%;\n\t\t}\n\t\t\n\t\t.galvetix td.selected {\n\t\t\tfont-weight: bold;\n\t\t}\n\t\t.galvetix .brButton {\n\t\t\tpadding: 4px 8px 4px 8px;\n\t\t}\n\t\t.galvetix table .edit td {\n\t\t\tpadding: 4px;\n\t\t}\n\t\t\n\t\t.galvetix table.t_list tbody tr td {\n\t\t\tpadding-right: 8px;\n\t\t\tpadding-left: 8px;\n\t\t}\n\t\t.galvetix table.t_list tbody tr th {\n\t\t\tpadding-right: 8px;\n\t\t\tpadding-left: 8px;\n\t\t}\n\t\t.galvetix .dijitTextBox {\n\t\t\tpadding: 2px 4px 2px 4px;\n\t\t}\n\t\t.galvetix select {\n");
      out.write("\t\t\tborder: 1px solid #b7b7a8;\n\t\t\tpadding: 4px 2px 4px 2px;\n\t\t\tmargin: 0px;\n\t\t\tcolor: #887967;\n\t\t}\n\t\t.galvetix .brIpAddress {\n\t\t\twidth: 22px;\n\t\t}\n\t\t.galvetix hr {\n\t\t\tmargin-bottom: 20px;\n\t\t}\n\t\t.galvetix h1.title {\n\t\t\tmargin-top: 14px;\n\t\t\tmargin-bottom: 2px;\n\t\t}\n\t\t\n\t\t.galvetix .brDisabled {\n\t\t\tbackground-color: #eeeeee;\n\t\t}\n\t");
      out.write("</style>\n\t");
      out.write("<script>\n");
      // go() posts the form with a handler name and an empty operation, so the chosen handler gets
      // no action request.
      out.write("function go( b ){\n\tdocument.f.bean.value = b;\n\tdocument.f.operation.value = \"\";\n\tdocument.f.submit();\n}\t\t\n");
      out.write("\n");
      // msg() writes its argument as HTML into the message box and shows the box only when the
      // text is not empty. extNew uses it to report an invalid ID.
      out.write("function msg( s ){\n\tvar e = document.getElementById( \"message\" );\n\te.innerHTML = s;\n\tif( s.length > 0 ){\n\t\te.style.display = \"block\";\n\t}else{\n\t\te.style.display = \"none\";\n\t}\n}\n");
      out.write("var mapItem = {};\n\n");
      out.write("\n");
      // _onkeydown() cleans a field's value. It removes the first '.', and when one was found it
      // remembers mapItem[c.name] as the field to focus next. It cuts the value at the first
      // non-digit. A result above 255 goes back to the last accepted value kept under name +
      // ".value", or to "" if there is none. Example: "12.3" becomes "123", which is at most 255,
      // so it is kept and focus moves on. "300" goes back to the earlier value.
      out.write("function _onkeydown( c ){\n");
      out.write("\tvar v = c.value;\n");
      out.write("\tvar idx = v.indexOf( \".\" );\n");
      out.write("\tvar next = null;\n");
      out.write("\tif( idx >= 0 ){\n");
      out.write("\t\tv = v.substring( 0, idx ) + v.substring( idx + 1 );\n");
      out.write("\t\tnext = mapItem[ c.name ];\n");
      out.write("\t}\n");
      out.write("\tfor( var i = 0; i ");
      out.write("< v.length; i++ ){\n");
      out.write("\t\tvar m = v.charAt( i );\n");
      out.write("\t\tif( m ");
      out.write("< '0' || m > '9' ){\n");
      out.write("\t\t\tv = v.substring( 0, i );\n");
      out.write("\t\t\tbreak;\n");
      out.write("\t\t}\n");
      out.write("\t}\n");
      out.write("\tvar n = Number( v );\n");
      out.write("\tif( n > 255 ){\n");
      out.write("\t\tv = mapItem[ c.name + \".value\" ];\n");
      out.write("\t\tif( !v ){\n");
      out.write("\t\t\tv = \"\";\n");
      out.write("\t\t}\n");
      out.write("\t}\n");
      out.write("\tc.value = v;\n");
      out.write("\tmapItem[ c.name + \".value\" ] = v;\n");
      out.write("\tif( next ){\n");
      out.write("\t\tnext.focus();\n");
      out.write("\t}\t\n");
      out.write("}\n");
      out.write("\n");
      // setInputEvent() runs _onkeydown on keydown, paste and input, and once at once so that a
      // value already in the field is cleaned too.
      out.write("function setInputEvent( c ){\n");
      out.write("\tc.onkeydown = function(){ _onkeydown( c ); }\n");
      out.write("\tc.onpaste = function(){ _onkeydown( c ); }\n");
      out.write("\tc.oninput = function(){ _onkeydown( c ); }\n");
      out.write("\t_onkeydown( c );\n");
      out.write("}\n");
      out.write("\n");
      out.write("\t");
      out.write("</script>\n\t\n");
      out.write("</head>\n");
      // onload calls init(), which is defined in the later script block. init() sets the delete
      // button state through updateView().
      out.write("<body class=\"galvetix\" onload=\"init()\" >\n");
      out.write("<table>\n    ");
      out.write("<tbody>\n        ");
      out.write("<tr>\n            ");
      out.write("<td  class=\"brFrameTdLeft\" >\n                ");
      out.write("<div class=\"brFrameLeftMargin\"  >\n                ");
      out.write("</div>\n                ");
      out.write("<div class=\"brFrameLeftFrame\"  >\n");
      out.write("<div>\n\t");
      out.write("<div class=\"brSideMenuTopFrame\"  >\n            ");
      out.write("<table class=\"brSideMenuLogoSettings\" >");
      out.write("<tr>");
      out.write("<td>\n\t\t\t");
      out.write("<div class=\"brSideMenuLogo\"   >\n\t\t\t");
      out.write("</div>\n                    ");
      out.write("</td>");
      out.write("</tr>");
      out.write("</table>\n\t\t");
      out.write("<div class=\"brSideMenuProduct\"  >");
      out.print( GwBase.PRODUCT_SHORTNAME );
      out.write("</div>\n\t");
      out.write("</div>\n        ");
      out.write("<div class=\"brSideMenuTopMargin\"  >");
      out.write("</div>\n        ");
      out.write("<div class=\"brSideMenuScrollablePane\"  >\n            ");
      out.write("<div class=\"brSideMenuContainer\"  >\n            \t");
      out.write("<table style=\"width:100%;\">\n            \t");
      out.write("<tr>");
      out.write("<td class=\"brSideMenuItem ");
      // A menu cell is marked selected only when its key equals activeMenu. On this page that is
      // "ext".
      out.print( "pstn".equals( activeMenu ) ? "selected" : "" );
      out.write("\" onclick=\"go('pbxadmin.gw.GwPstn')\" >");
      out.print( GwBase.MENU_PSTN );
      out.write("</td>");
      out.write("</tr>\n            \t");
      out.write("<tr>");
      out.write("<td class=\"brSideMenuItem ");
      out.print( "ext".equals( activeMenu ) ? "selected" : "" );
      out.write("\" onclick=\"go('pbxadmin.gw.GwExt')\" >");
      out.print( GwBase.MENU_EXT );
      out.write("</td>");
      out.write("</tr>\n            \t");
      out.write("<tr>");
      out.write("<td class=\"brSideMenuItem ");
      out.print( "itsp".equals( activeMenu ) ? "selected" : "" );
      out.write("\" onclick=\"go('pbxadmin.gw.GwItsp')\" >");
      out.print( GwBase.MENU_ITSP );
      out.write("</td>");
      out.write("</tr>\n            \t");
      out.write("<tr>");
      out.write("<td class=\"brSideMenuItem ");
      out.print( "network".equals( activeMenu ) ? "selected" : "" );
      out.write("\" onclick=\"go('pbxadmin.gw.GwNetwork')\" >");
      out.print( GwBase.MENU_NETWORK );
      out.write("</td>");
      out.write("</tr>\n            \t");
      out.write("<tr>");
      out.write("<td class=\"brSideMenuItem ");
      out.print( "log".equals( activeMenu ) ? "selected" : "" );
      out.write("\" onclick=\"go('pbxadmin.gw.GwLog')\" >");
      out.print( GwBase.MENU_LOG );
      out.write("</td>");
      out.write("</tr>\n            \t");
      out.write("<tr>");
      out.write("<td class=\"brSideMenuItem ");
      out.print( "maintenance".equals( activeMenu ) ? "selected" : "" );
      out.write("\" onclick=\"go('pbxadmin.gw.GwMaintenance')\" >");
      out.print( GwBase.MENU_MAINTENANCE );
      out.write("</td>");
      out.write("</tr>\n            \t");
      // The how-to item is still written out, but it sits inside an HTML comment, so the browser
      // does not show it.
      out.write("<!-- tr>");
      out.write("<td class=\"brSideMenuItem ");
      out.print( "howto".equals( activeMenu ) ? "selected" : "" );
      out.write("\" onclick=\"go('pbxadmin.gw.GwHowTo')\" >");
      out.print( GwBase.MENU_HOWTO );
      out.write("</td>");
      out.write("</tr -->\n            \t");
      out.write("<tr>");
      // The logout item never gets the selected class. It posts to the GwLogin handler like the
      // other items.
      out.write("<td class=\"brSideMenuItem\" onclick=\"go('pbxadmin.gw.GwLogin')\" >");
      out.print( GwBase.MENU_LOGOUT );
      out.write("</td>");
      out.write("</tr>\n            \t");
      out.write("</table>\n            ");
      out.write("</div>\n        ");
      out.write("</div>\n");
      out.write("</div>\n                ");
      out.write("</div>\n            ");
      out.write("</td>\n            ");
      out.write("<td  class=\"brFrameTdRight\" >\n                ");
      out.write("<div class=\"brFrameRightFrame\"   >\n\t\t\t\t\t");
      out.write("<h1 class=\"title section_indent_l\" >");
      out.print( pageTitle );
      out.write("</h1>\n\t\t\t\t\t");
      out.write("<hr />\n\t\t\t\t\t");
      out.write("<div id=\"message\" class=\"message\" ");
      // bean.message must not be null, because calling length() on null throws
      // NullPointerException. The box is visible only when there is a message.
      out.print( bean.message.length() > 0 ? "style=\"display:block\"" : "style=\"display:none\"" );
      out.write(" >");
      out.print( bean.message );
      out.write("</div>\n\t\t\t\t");
      out.write("\n");
      out.write("<script>\n");
      // extEdit() leaves operation at whatever value it already has, which is "" on a fresh page,
      // and sends the terminal ID in id to GwExtEdit.
      out.write("function extEdit( num ){\n");
      out.write("\tdocument.f.bean.value = \"pbxadmin.gw.GwExtEdit\";\n");
      out.write("\tdocument.f.id.value = num;\n");
      out.write("\tdocument.f.submit();\n");
      out.write("}\n");
      out.write("\n");
      // If the prompt is cancelled it returns null, and nothing is sent. The length limit comes
      // from GwExt.MAX_EXT_LENGTH and is written into the script when the page is rendered. An
      // empty entry fails the length-0 test and shows an error through msg().
      out.write("function extNew(){\n");
      out.write("\tvar id = prompt( \"登録する端末のIDを入力してください\" );\n");
      out.write("\tif( id == null ){\n");
      out.write("\t\treturn;\n");
      out.write("\t}\n");
      out.write("\tif( id.length == 0 || id.length > ");
      out.print( GwExt.MAX_EXT_LENGTH );
      out.write(" ){\n");
      out.write("\t\tmsg( \"端末IDが不正です\" );\n");
      out.write("\t\treturn;\n");
      out.write("\t}\n");
      out.write("\tdocument.f.bean.value = \"pbxadmin.gw.GwExt\";\n");
      out.write("\tdocument.f.operation.value = \"new\";\n");
      out.write("\tdocument.f.id.value = id;\n");
      out.write("\tdocument.f.submit();\n");
      out.write("}\n");
      // extDel() does nothing unless at least one "sel_" checkbox is checked, and it asks for
      // confirmation first. Only checked checkboxes are sent with a form, so the posted sel_<user>
      // names tell the handler which terminals to remove.
      out.write("function extDel(){\n");
      out.write("\tvar b = false;\n");
      out.write("\tvar a = document.getElementsByTagName( \"input\");\n");
      out.write("\tfor( var i = 0; i ");
      out.write("< a.length; i++ ){\n");
      out.write("\t\tif( a[i].id.substring( 0, 4 ) == \"sel_\" ){\n");
      out.write("\t\t\tif( a[i].checked ){\n");
      out.write("\t\t\t\tb = true;\n");
      out.write("\t\t\t\tbreak;\n");
      out.write("\t\t\t}\t\t\t\n");
      out.write("\t\t}\t\n");
      out.write("\t}\n");
      out.write("\tif( b == false ){\n");
      out.write("\t\treturn;\n");
      out.write("\t}\n");
      out.write("\tif( false == confirm( \"チェックされている端末の情報を本当に削除しますか？\" ) ){\n");
      out.write("\t\treturn;\n");
      out.write("\t}\n");
      out.write("\tdocument.f.bean.value = \"pbxadmin.gw.GwExt\";\n");
      out.write("\tdocument.f.operation.value = \"del\";\n");
      out.write("\tdocument.f.submit();\n");
      out.write("}\n");
      out.write("\n");
      // updateView() disables the delete button whenever no "sel_" checkbox is checked. It runs on
      // load, on each row click, and after selectAll.
      out.write("function updateView(){\n");
      out.write("\tvar b = false;\n");
      out.write("\tvar a = document.getElementsByTagName( \"input\");\n");
      out.write("\tfor( var i = 0; i ");
      out.write("< a.length; i++ ){\n");
      out.write("\t\tif( a[i].id.substring( 0, 4 ) == \"sel_\" ){\n");
      out.write("\t\t\tif( a[i].checked ){\n");
      out.write("\t\t\t\tb = true;\n");
      out.write("\t\t\t\tbreak;\n");
      out.write("\t\t\t}\t\t\t\n");
      out.write("\t\t}\t\n");
      out.write("\t}\n");
      out.write("\tdocument.getElementById( \"del\" ).disabled = b == false;\n");
      out.write("}\n");
      out.write("\n");
      // selectAll() copies the header checkbox's state to every row checkbox, then refreshes the
      // delete button.
      out.write("function selectAll(){\n");
      out.write("\tvar c = document.getElementById( \"selall\" ).checked;\n");
      out.write("\tvar a = document.getElementsByTagName( \"input\");\n");
      out.write("\tfor( var i = 0; i ");
      out.write("< a.length; i++ ){\n");
      out.write("\t\tif( a[i].id.substring( 0, 4 ) == \"sel_\" ){\n");
      out.write("\t\t\ta[i].checked = c;\t\t\t\n");
      out.write("\t\t}\t\n");
      out.write("\t}\n");
      out.write("\tupdateView();\n");
      out.write("}\n");
      out.write("\n");
      out.write("function init(){\n");
      out.write("\tupdateView();\n");
      out.write("}\n");
      out.write("</script>\n");
      // The three hidden fields start empty. The scripts above set them just before each submit.
      out.write("<form method=\"POST\" action=\"gate\" name=\"f\" >\n\t");
      out.write("<input type=\"hidden\" name=\"bean\" value=\"\" >\n\t");
      out.write("<input type=\"hidden\" name=\"operation\" value=\"\" >\n\t");
      out.write("<input type=\"hidden\" name=\"id\" value=\"\" >\n\t");
      out.write("<div class=\"section_indent_l\" style=\"padding-bottom:12px;\" >\n");

	// b records whether the buttons and table header have been written yet, so they are written
	// once, just before the first row that is listed.
	ArrayList al = bean.al;
	boolean b = false;
	for( int i = 0; i < al.size(); i ++ ){
		UserRecord ur = (UserRecord)al.get( i );
		// Because of the trim, a user name made only of whitespace counts as blank and also ends
		// the list.
		String user = ur.username.trim();
		// ユーザー名が空のレコードで一覧を打ち切る
		if( user.length() == 0 ){
			break;
		}
		if( b == false ){
			b = true;
		
      out.write("<input class=\"brButton\" type=\"button\" value=\"新規作成\" onclick=\"extNew()\" ");
      // al.size() counts every element of the list, including any after the first blank record.
      // When it reaches GwExt.MAX_EXT the New button is disabled.
      out.print( al.size() >= GwExt.MAX_EXT ? "disabled=\"true\"" : "" );
      out.write(" />&nbsp; \n\t\t\t  ");
      out.write("<input class=\"brButton\" type=\"button\" id=\"del\" value=\"削除\" onclick=\"extDel()\" />\n\t\t\t\t");
      out.write("<div class=\"space_a\" >");
      out.write("</div>");
      out.write("<div class=\"space_a\" >");
      out.write("</div>\n\t\t\t\t");
      out.write("<table class=\"t_list\" >");
      out.write("<tboty>\n\t\t\t\t");
      out.write("<tr>\n\t\t\t\t\t");
      out.write("<th style=\"text-align:center;\" >");
      out.write("<input onchange=\"selectAll()\" id=\"selall\" type=\"checkbox\" />");
      out.write("</th>\n\t\t\t\t\t");
      out.write("<th style=\"text-align:left;\" >端末 ID");
      out.write("</th>\n\t\t\t\t\t");
      out.write("<th style=\"text-align:left;\" >ステータス");
      out.write("</th>\n\t\t\t\t\t");
      out.write("<th style=\"text-align:left;\" >説明");
      out.write("</th>\n\t\t\t\t");
      out.write("</tr>\t\t\n\t\t\t");
      
		}
		// A null ext means the terminal has no registration record and shows as Not Registered.
		RegisteredRecord rr = (RegisteredRecord)ur.ext;
		String st = "<font color=\"#D06030\" >Not Registered</font>";
		// A terminal shows as Registered only when timeUpdate is strictly earlier than the current
		// time. A record stamped 1000 ms in the future still shows Not Registered.
		if( rr != null && rr.timeUpdate < System.currentTimeMillis() ){
			// st holds markup and is printed without escaping at its cell, so each field taken
			// from the record is escaped here. The Date is printed through its toString in the
			// server's default time zone.
			st = 
				"<font color=\"green\" >Registered</font>" +
				"<br /><div class=\"space_a\" ></div>" +
				"Expires : " + escapeHtml( rr.expires ) +
				"<br />User-Agent : " + escapeHtml( rr.useragent ) +
				"<br />Transport : " + escapeHtml( rr.transport ) +
				"<br />Time Update : " + new Date( rr.timeUpdate );
		}
		// desc goes through escapeHtml when printed, so a null description shows as "null".
		String desc = ur.desc;
	
      out.write("\n\t\t");
      out.write("<tr>\n\t\t\t");
      out.write("<td style=\"text-align:center;\" >");
      // The "sel_" prefix on the id is what the row scan in extDel, updateView and selectAll looks
      // for. The name is what the server receives.
      out.write("<input onclick=\"updateView();\" type=\"checkbox\" id=\"sel_");
      out.print( escapeHtml( user ) );
      out.write("\" name=\"sel_");
      out.print( escapeHtml( user ) );
      out.write("\" />");
      out.write("</td>\n\t\t\t");
      out.write("<td style=\"text-align:left;\" >");
      out.write("<a href=\"javascript:extEdit('");
      out.print( escapeHtml( escapeJs( user ) ) );
      out.write("')\" >");
      out.print( escapeHtml( user ) );
      out.write("</a>");
      out.write("</td>\n\t\t\t");
      out.write("<td style=\"text-align:left;\" >");
      out.print( st );
      out.write("</td>\n\t\t\t");
      out.write("<td style=\"text-align:left;\" >");
      out.print( escapeHtml( desc ) );
      out.write("</td>\n\t\t");
      out.write("</tr>\n\t\t");

	}
	// When no row was written, only a New button appears. It has no MAX_EXT check, and there is no
	// delete button or table.
	if( b ){
	
      out.write("</tboty>");
      out.write("</table>");
 }else{ 
      out.write("<input class=\"brButton\" type=\"button\" value=\"新規作成\" onclick=\"extNew()\" />");
 } 
      out.write("\t      \n\t");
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
    } catch (Throwable t) {
      // clearBuffer drops whatever page output has not been flushed yet. Output past the 8192-byte
      // buffer may already have reached the client.
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
    } finally {
      // This always runs, so the page context goes back to the factory whether rendering succeeded
      // or not.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
