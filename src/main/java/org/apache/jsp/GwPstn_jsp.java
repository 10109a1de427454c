/*
 * Renders the admin page that lists the configured outside-line entries, and posts the user's
 * actions back to the server. `_jspService` takes a `GwPstn` bean from the request and reads
 * numbered `gw_pstnN_*` keys from its `Properties` `p`. Each entry becomes one table row with a
 * checkbox, an edit link, a line count, a local device and a description. The page then copies the
 * lines of `bean.file1` and `bean.file2` into a read-only text area. Inline scripts fill the
 * hidden fields of form `f` and submit it to `gate`, so each menu click, create, edit or delete is
 * a new POST naming the bean to handle it.
 */
package org.apache.jsp;

import com.galvetix.pbxadmin.gw.GwBase;
import com.galvetix.pbxadmin.gw.GwPstn;
import com.galvetix.util.HtmlUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.web.Bean;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;

import org.apache.jasper.runtime.HttpJspBase;

/**
 * Servlet page class; all per-request state lives in local variables of `_jspService`, so one
 * instance can serve concurrent requests.
 */
public class GwPstn_jsp extends HttpJspBase {


/**
 * Static list holding the two header and footer page paths, filled once when the class loads and
 * shared by every request.
 */
private static java.util.Vector _jspx_includes;

static {
  _jspx_includes = new java.util.Vector(2);
  _jspx_includes.add("/jsp/pbxadmin/gw/GwHeader.jsp");
  _jspx_includes.add("/jsp/pbxadmin/gw/GwFooter.jsp");
}

  /**
   * Returns the static list itself rather than a copy, so any change a caller makes is seen by
   * every later caller.
   */
  public java.util.List getIncludes() {
    return _jspx_includes;
  }

  private static String jsStringContent( String s ){
    StringBuilder sb = new StringBuilder( s.length() );
    for( int k = 0; k < s.length(); k++ ){
      char c = s.charAt( k );
      if( ( c >= '0' && c <= '9' ) || ( c >= 'a' && c <= 'z' ) || ( c >= 'A' && c <= 'Z' ) ){
        sb.append( c );
      }else{
        // A Java char is at most `0xFFFF`, so `%04x` always yields exactly four lowercase hex
        // digits. A surrogate pair is escaped as two separate escapes, which JavaScript joins back
        // into one character.
        sb.append( String.format( "\\u%04x", (int)c ) );
      }
    }
    return sb.toString();
  }

  /**
   * Writes the whole page in one pass: the head, the side menu, the entry table, then the two file
   * dumps. Any throwable raised on the way is passed to the page context's exception handling.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=UTF8");
      // The page context is created with a session, an 8192-char output buffer and autoflush on;
      // the calls below it discard their results.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      _jspx_out = pageContext.getOut();
      out = _jspx_out;
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");

// The cast throws `ClassCastException` if the request's bean is not a `GwPstn`. That exception is
// caught at the end of the method and handed to `handlePageException`.
GwPstn bean = (GwPstn)Bean.getBean( request, response );
// `menu` picks which side-menu cell gets the `selected` class, and `title` fills both the
// `<title>` and the `<h1>`.
String menu = "pstn";
String title = "外線";
Properties p = bean.p;

      out.write("\n");
      out.write("<!DOCTYPE html>\n");
      out.write("<html>\n");
      out.write("<head>\n\t");
      out.write("<meta http-equiv=\"Content-type\" content=\"text/html; charset=utf-8\">\n\t");
      out.write("<title>");
      out.print(title + " - " + GwBase.PRODUCT_NAME);
      out.write("</title>\n\t");
      out.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"common/js/dojo/dijit/themes/galvetix/galvetix.css\" />\n    ");
      out.write("<link type=\"text/css\" rel=\"stylesheet\" href=\"common/css/general.css\" />\n    ");
      out.write("<style>\n\t\t.galvetix div.message {\n\t\t\tborder: solid 1px #d46464;\n\t\t\tcolor: #d46464;\n\t\t\tfont: 16px;\n\t\t\tpadding: 4px;\n\t\t\tmargin: 12px 12px 12px 12px;\n\t\t}\n\t\t.galvetix .brSideMenuItem {\n\t\t\tpadding: 4px 16px 4px 16px;\n\t\t\tfont: 16px;\n\t\t\tcursor: pointer;\n\t\t}\t\n\t\t.galvetix .brSideMenuItem:hover {\n\t\t\tcolor: #4bc5de;\n\t\t}\t\n\t\t.galvetix .brSideMenuContainer table {\n\t\t\tborder-bottom: 1px dotted #dcdcd5;\n\t\t\tpadding: 8px 0px 8px 0px;\n\t\t\tbackground-color: white;\n\t\t}\t\n\t\t\n\t\t.galvetix .brFrameLeftFrame {\n\t\t\tbackground-color: #f8f9f7;\n\t\t}\n\t\t\n\t\tbody.galvetix {\n\t\t\tdisplay: inline;\n\t\t}\n\t\n\t\t.galvetix .brFrameTdRight {\n\t\t\twidth: 100%;\n\t\t}\n\t\t\n\t\t.galvetix td.selected {\n\t\t\tfont-weight: bold;\n\t\t}\n\t\t.galvetix .brButton {\n\t\t\tpadding: 4px 8px 4px 8px;\n\t\t}\n\t\t.galvetix table .edit td {\n\t\t\tpadding: 4px;\n\t\t}\n\t\t\n\t\t.galvetix table.t_list tbody tr td {\n\t\t\tpadding-right: 8px;\n\t\t\tpadding-left: 8px;\n\t\t}\n\t\t.galvetix table.t_list tbody tr th {\n\t\t\tpadding-right: 8px;\n\t\t\tpadding-left: 8px;\n\t\t}\n\t\t.galvetix .dijitTextBox {\n\t\t\tpadding: 2px 4px 2px 4px;\n\t\t}\n\t\t.galvetix select {\n");
      out.write("\t\t\tborder: 1px solid #b7b7a8;\n\t\t\tpadding: 4px 2px 4px 2px;\n\t\t\tmargin: 0px;\n\t\t\tcolor: #887967;\n\t\t}\n\t\t.galvetix .brIpAddress {\n\t\t\twidth: 22px;\n\t\t}\n\t\t.galvetix hr {\n\t\t\tmargin-bottom: 20px;\n\t\t}\n\t\t.galvetix h1.title {\n\t\t\tmargin-top: 14px;\n\t\t\tmargin-bottom: 2px;\n\t\t}\n\t\t\n\t\t.galvetix .brDisabled {\n\t\t\tbackground-color: #eeeeee;\n\t\t}\n\t");
      out.write("</style>\n\t");
      // `go(b)` names the target bean, clears `operation` and submits form `f`. `_onkeydown` keeps
      // a numeric field to digits 0–255. Typing a dot removes it and moves focus to the element
      // stored in `mapItem` under the field name. Text is cut at the first non-digit. A value
      // above 255 is replaced by the last accepted value, which is kept in `mapItem` under `name +
      // ".value"`.
      out.write("<script>\nfunction go( b ){\n\tdocument.f.bean.value = b;\n\tdocument.f.operation.value = \"\";\n\tdocument.f.submit();\n}\t\t\n\nfunction msg( s ){\n\tvar e = document.getElementById( \"message\" );\n\te.innerHTML = s;\n\tif( s.length > 0 ){\n\t\te.style.display = \"block\";\n\t}else{\n\t\te.style.display = \"none\";\n\t}\n}\nvar mapItem = {};\n\n\nfunction _onkeydown( c ){\n\tvar v = c.value;\n\tvar idx = v.indexOf( \".\" );\n\tvar next = null;\n\tif( idx >= 0 ){\n\t\tv = v.substring( 0, idx ) + v.substring( idx + 1 );\n\t\tnext = mapItem[ c.name ];\n\t}\n\tfor( var i = 0; i ");
      out.write("< v.length; i++ ){\n\t\tvar m = v.charAt( i );\n\t\tif( m ");
      out.write("< '0' || m > '9' ){\n\t\t\tv = v.substring( 0, i );\n\t\t\tbreak;\n\t\t}\n\t}\n\tvar n = Number( v );\n\tif( n > 255 ){\n\t\tv = mapItem[ c.name + \".value\" ];\n\t\tif( !v ){\n\t\t\tv = \"\";\n\t\t}\n\t}\n\tc.value = v;\n\tmapItem[ c.name + \".value\" ] = v;\n\tif( next ){\n\t\tnext.focus();\n\t}\t\n}\n\nfunction setInputEvent( c ){\n\tc.onkeydown = function(){ _onkeydown( c ); }\n\tc.onpaste = function(){ _onkeydown( c ); }\n\tc.oninput = function(){ _onkeydown( c ); }\n\t_onkeydown( c );\n}\n\n\t");
      out.write("</script>\n\t\n");
      out.write("</head>\n");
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
      out.print(GwBase.PRODUCT_SHORTNAME);
      out.write("</div>\n\t");
      out.write("</div>\n        ");
      out.write("<div class=\"brSideMenuTopMargin\"  >");
      out.write("</div>\n        ");
      out.write("<div class=\"brSideMenuScrollablePane\"  >\n            ");
      out.write("<div class=\"brSideMenuContainer\"  >\n            \t");
      out.write("<table style=\"width:100%;\">\n            \t");
      out.write("<tr>");
      // Each menu cell posts through `go()` with its bean name; the class is `selected` only when
      // `menu` equals that cell's key, which is `pstn` here.
      out.write("<td class=\"brSideMenuItem ");
      out.print( "pstn".equals( menu ) ? "selected" : "" );
      out.write("\" onclick=\"go('pbxadmin.gw.GwPstn')\" >");
      out.print(GwBase.MENU_PSTN);
      out.write("</td>");
      out.write("</tr>\n            \t");
      out.write("<tr>");
      out.write("<td class=\"brSideMenuItem ");
      out.print( "ext".equals( menu ) ? "selected" : "" );
      out.write("\" onclick=\"go('pbxadmin.gw.GwExt')\" >");
      out.print(GwBase.MENU_EXT);
      out.write("</td>");
      out.write("</tr>\n            \t");
      out.write("<tr>");
      out.write("<td class=\"brSideMenuItem ");
      out.print( "itsp".equals( menu ) ? "selected" : "" );
      out.write("\" onclick=\"go('pbxadmin.gw.GwItsp')\" >");
      out.print(GwBase.MENU_ITSP);
      out.write("</td>");
      out.write("</tr>\n            \t");
      out.write("<tr>");
      out.write("<td class=\"brSideMenuItem ");
      out.print( "network".equals( menu ) ? "selected" : "" );
      out.write("\" onclick=\"go('pbxadmin.gw.GwNetwork')\" >");
      out.print(GwBase.MENU_NETWORK);
      out.write("</td>");
      out.write("</tr>\n            \t");
      out.write("<tr>");
      out.write("<td class=\"brSideMenuItem ");
      out.print( "log".equals( menu ) ? "selected" : "" );
      out.write("\" onclick=\"go('pbxadmin.gw.GwLog')\" >");
      out.print(GwBase.MENU_LOG);
      out.write("</td>");
      out.write("</tr>\n            \t");
      out.write("<tr>");
      out.write("<td class=\"brSideMenuItem ");
      out.print( "maintenance".equals( menu ) ? "selected" : "" );
      out.write("\" onclick=\"go('pbxadmin.gw.GwMaintenance')\" >");
      out.print(GwBase.MENU_MAINTENANCE);
      out.write("</td>");
      out.write("</tr>\n            \t");
      // This menu item is written inside an HTML comment, so browsers do not display it.
      out.write("<!-- tr>");
      out.write("<td class=\"brSideMenuItem ");
      out.print( "howto".equals( menu ) ? "selected" : "" );
      out.write("\" onclick=\"go('pbxadmin.gw.GwHowTo')\" >");
      out.print(GwBase.MENU_HOWTO);
      out.write("</td>");
      out.write("</tr -->\n            \t");
      out.write("<tr>");
      out.write("<td class=\"brSideMenuItem\" onclick=\"go('pbxadmin.gw.GwLogin')\" >");
      out.print(GwBase.MENU_LOGOUT);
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
      out.print( title );
      out.write("</h1>\n\t\t\t\t\t");
      out.write("<hr />\n\t\t\t\t\t");
      out.write("<div id=\"message\" class=\"message\" ");
      // `bean.message` must be non-null, because its length decides whether the message box starts
      // visible.
      out.print( bean.message.length() > 0 ? "style=\"display:block\"" : "style=\"display:none\"" );
      out.write(" >");
      out.print( bean.message );
      out.write("</div>\n\t\t\t\t");
      out.write("\n");
      // `pstnEdit` switches the target bean to `GwPstnEdit` and passes the clicked number.
      // `pstnNew` does nothing if the prompt is cancelled or left empty. Otherwise it accepts only
      // 5 to 22 digits: `0312345678` passes, while `03-1234` shows an error through `msg()`.
      out.write("<script>\nfunction pstnEdit( num ){\n\tdocument.f.bean.value = \"pbxadmin.gw.GwPstnEdit\";\n\tdocument.f.number.value = num;\n\tdocument.f.submit();\n}\n\nfunction pstnNew(){\n\tvar number = prompt( \"登録する外線番号を入力してください\" );\n\tif( number == null ){\n\t\treturn;\n\t}\n\tif( number.length == 0 ){\n\t\treturn;\n\t}\n\tif( number.search(/^[0-9]{5,22}$/) ");
      // `pstnDel` submits operation `del` only if at least one input whose id starts with `sel_`
      // is checked and the user confirms. The checked boxes, named `sel_<number>`, are sent with
      // the form.
      out.write("< 0){\n\t\tmsg( \"不正な外線番号です。\" );\n\t\treturn;\n\t}\n\tdocument.f.bean.value = \"pbxadmin.gw.GwPstn\";\n\tdocument.f.operation.value = \"new\";\n\tdocument.f.number.value = number;\n\tdocument.f.submit();\n}\n\nfunction pstnDel(){\n\tvar b = false;\n\tvar a = document.getElementsByTagName( \"input\");\n\tfor( var i = 0; i ");
      out.write("< a.length; i++ ){\n\t\tif( a[i].id.substring( 0, 4 ) == \"sel_\" ){\n\t\t\tif( a[i].checked ){\n\t\t\t\tb = true;\n\t\t\t\tbreak;\n\t\t\t}\n\t\t}\n\t}\n\tif( b == false ){\n\t\treturn;\n\t}\n\tif( false == confirm( \"チェックされている外線設定を本当に削除しますか？\" ) ){\n\t\treturn;\n\t}\n\tdocument.f.bean.value = \"pbxadmin.gw.GwPstn\";\n\tdocument.f.operation.value = \"del\";\n\tdocument.f.submit();\n}\n\nfunction updateView(){\n\tvar b = false;\n\tvar a = document.getElementsByTagName( \"input\");\n\tfor( var i = 0; i ");
      // `updateView` enables the delete button only while some `sel_` box is checked. `selectAll`
      // copies the header checkbox state to all of them and then recomputes the button. `init`
      // runs on body load so the button starts in the right state.
      out.write("< a.length; i++ ){\n\t\tif( a[i].id.substring( 0, 4 ) == \"sel_\" ){\n\t\t\tif( a[i].checked ){\n\t\t\t\tb = true;\n\t\t\t\tbreak;\n\t\t\t}\n\t\t}\n\t}\n\tdocument.getElementById( \"del\" ).disabled = b == false;\n}\n\nfunction selectAll(){\n\tvar c = document.getElementById( \"selall\" ).checked;\n\tvar a = document.getElementsByTagName( \"input\");\n\tfor( var i = 0; i ");
      out.write("< a.length; i++ ){\n\t\tif( a[i].id.substring( 0, 4 ) == \"sel_\" ){\n\t\t\ta[i].checked = c;\n\t\t}\n\t}\n\tupdateView();\n}\n\nfunction init(){\n\tupdateView();\n}\n");
      out.write("</script>\n");
      out.write("<style>\n.eventtext {\n    color: #4C4848;\n    border: 1px solid #C4C4C4;\n    background-color: #FEFEFE;\n    line-height: 130%;\n    padding: 4px;\n    margin: 0px;\n}\n\n");
      out.write("</style>\n");
      // The hidden fields `bean`, `operation` and `number` are empty in the markup and are set
      // only by the scripts above just before submitting.
      out.write("<form method=\"POST\" action=\"gate\" name=\"f\" >\n\t");
      out.write("<input type=\"hidden\" name=\"bean\" value=\"\" >\n\t");
      out.write("<input type=\"hidden\" name=\"operation\" value=\"\" >\n\t");
      out.write("<input type=\"hidden\" name=\"number\" value=\"\" >\n\t");
      out.write("<div class=\"section_indent_l\" style=\"padding-bottom:12px;\" >\n");


	// `cnt` is a flag, 0 until the table header has been written and then 1; `i` is the 1-based
	// entry index used in the key names.
	int cnt = 0;
	int i = 1;
	// entries gw_pstn1, gw_pstn2, ... are listed until one has no number
	while( true ){
		String kp = "gw_pstn" + i;

		// number
		String number = p.getProperty( kp + "_number" );
		if( number == null ){
			break;
		}
		number = number.trim();
		// A number made only of whitespace counts as missing once trimmed, and also ends the list.
		if( number.length() == 0 ){
			break;
		}
		// The buttons and column headers are written just before the first row, so they appear
		// only when at least one entry exists.
		if( cnt == 0 ){
			cnt = 1;

      out.write("<input class=\"brButton\" type=\"button\" value=\"新規作成\" onclick=\"pstnNew()\" />&nbsp;\n\t\t\t  ");
      out.write("<input class=\"brButton\" type=\"button\" id=\"del\" value=\"削除\" onclick=\"pstnDel()\" />\n\t\t\t\t");
      out.write("<div class=\"space_a\" >");
      out.write("</div>");
      out.write("<div class=\"space_a\" >");
      out.write("</div>\n\t\t\t\t");
      out.write("<table class=\"t_list\" >");
      out.write("<tbody>\n\t\t\t\t");
      out.write("<tr>\n\t\t\t\t\t");
      out.write("<th style=\"text-align:center;\" >");
      out.write("<input onchange=\"selectAll()\" id=\"selall\" type=\"checkbox\" />");
      out.write("</th>\n\t\t\t\t\t");
      out.write("<th style=\"text-align:left;\" >外線番号");
      out.write("</th>\n\t\t\t\t\t");
      out.write("\n\t\t\t\t\t");
      out.write("<th style=\"text-align:center;\" >回線数");
      out.write("</th>\n\t\t\t\t\t");
      out.write("<th style=\"text-align:left;\" >ローカル機器");
      out.write("</th>\n\t\t\t\t\t");
      out.write("<th style=\"text-align:left;\" >説明");
      out.write("</th>\n\t\t\t\t");
      out.write("</tr>\n\t\t\t");


		}

		// type
		p.getProperty( kp + "_type", "" ).trim();

		// A missing line count is read as an empty string, and 0 is passed as the fallback value.
		int lines = StringUtil.toInt( p.getProperty( kp + "_linecount", "" ).trim(), 0 );

		// local
		String local = p.getProperty( kp + "_local_pri", "" ).trim();
		String localType = p.getProperty( kp + "_local_type_pri", "" ).trim();
		// Only the exact value `reg` labels the local device as a phone ID. Any other value,
		// including an empty or missing one, is labelled as an IP address.
		String localLabel = "reg".equals( localType ) ? "Phone ID" : "IP Address";

		// desc
		String desc = p.getProperty( kp + "_desc", "" ).trim();

      out.write("\n\t\t");
      out.write("<tr>\n\t\t\t");
      out.write("<td style=\"text-align:center;\" >");
      // The `sel_` prefix on the id is what `pstnDel`, `updateView` and `selectAll` look for when
      // they scan the inputs.
      out.write("<input onclick=\"updateView();\" type=\"checkbox\" id=\"sel_");
      out.print(HtmlUtil.escape(number));
      out.write("\" name=\"sel_");
      out.print(HtmlUtil.escape(number));
      out.write("\" />");
      out.write("</td>\n\t\t\t");
      out.write("<td style=\"text-align:left;\" >");
      // The number is escaped twice in different ways: for the JavaScript string inside the `href`
      // here, and for HTML in the visible link text below.
      out.write("<a href=\"javascript:pstnEdit('");
      out.print(jsStringContent(number));
      out.write("')\" >");
      out.print(HtmlUtil.escape(number));
      out.write("</a>");
      out.write("</td>\n\t\t\t");
      out.write("\n\t\t\t");
      out.write("<td style=\"text-align:center;\" >");
      out.print(lines);
      out.write("</td>\n\t\t\t");
      out.write("<td style=\"text-align:left;\" >");
      out.print(localLabel);
      out.write(" : ");
      out.print(HtmlUtil.escape(local));
      out.write("</td>\n\t\t\t");
      out.write("<td style=\"text-align:left;\" >");
      out.print(HtmlUtil.escape(desc));
      out.write("</td>\n\t\t");
      out.write("</tr>\n\t\t");

		// The index advances only after a row is written; the loop exits only through the `break`
		// statements above.
		i++;
	}
	// With entries present, this closes the table opened with the header. With none, only the
	// create button is shown.
	if( cnt != 0 ){

      out.write("</tbody>");
      out.write("</table>");

	}else{

      out.write("<input class=\"brButton\" type=\"button\" value=\"新規作成\" onclick=\"pstnNew()\" />");

	}

      out.write("\n\t");
      out.write("<br />\n\t");
      out.write("<br />\n\t\t");
      out.write("<div>イベント");
      out.write("</div>\n\t\t");
      // The text area holds the lines of `file1` followed by those of `file2`. Each line is
      // HTML-escaped and written with `println`, so each ends with a line break.
      out.write("<textarea name=txtdisp readonly cols=\"120\" rows=\"12\" class=\"eventtext\" >");

	// The file is read only when the bean gives a non-null `File` that is an existing regular
	// file; otherwise this block adds nothing.
	if( bean.file1 != null
	 && bean.file1.isFile() ){
		FileInputStream fi = null;
		DataInputStream di = null;
		int cnt1 = 0;
		try{
			fi = new FileInputStream( bean.file1 );
			di = new DataInputStream( fi);
			String e = null;

			while( true ){

				// DataInputStream.readLine turns each byte into one char, so the line is turned
				// back into its bytes and decoded as UTF-8 here.
				String line = di.readLine(); 
				if( line == null ){
					break;
				}
				// For example, an `é` stored as the UTF-8 bytes `C3 A9` arrives as two chars.
				// Encoding them as ISO-8859-1 gives back those two bytes, and UTF-8 decoding turns
				// them into one `é`.
				line = new String( line.getBytes( "ISO-8859-1" ), "UTF-8" );
				out.println(HtmlUtil.escape(line) );	
			}

		}finally{
			if( fi != null ){
				fi.close();
			}
			if( di != null ){
				di.close();
			}
		}
	}

	// The second file is read the same way as the first, including the byte-to-UTF-8 re-decoding,
	// and its lines are appended after the first file's lines.
	if( bean.file2 != null
	 && bean.file2.isFile() ){
		FileInputStream fi = null;
		DataInputStream di = null;
		int cnt1 = 0;
		try{
			fi = new FileInputStream( bean.file2 );
			di = new DataInputStream( fi);
			String e = null;

			while( true ){

				String line = di.readLine(); 
				if( line == null ){
					break;
				}
				line = new String( line.getBytes( "ISO-8859-1" ), "UTF-8" );
				out.println(HtmlUtil.escape(line) );	
			}

		}finally{
			if( fi != null ){
				fi.close();
			}
			if( di != null ){
				di.close();
			}
		}
	}


      out.write("</textarea>\n\t");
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
    } catch( Throwable t) {
      // `clearBuffer` discards only output not yet flushed. With autoflush on, part of the page
      // may already have reached the client before the error.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // The page context is released in every case, whether or not the page or its exception
      // handling threw.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
