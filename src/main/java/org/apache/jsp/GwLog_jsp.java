/*
 * Renders the gateway log page: a side menu linking to the other gateway pages, a message box, and
 * a list of dates whose logs can be requested. _jspService fetches the GwLog bean for the request
 * and writes the head with inline styles and scripts. It then lists today's date, followed by each
 * day in bean.lcd with a positive count, walking months through getFirstData. Clicking a date
 * calls view(), which puts the toYYYYMMDD value into the hidden ymd field and posts the form to
 * gate with bean GwLog and operation csv. Any Throwable discards buffered output and is passed to
 * the page context's exception handling.
 */
package org.apache.jsp;

import com.galvetix.pbxadmin.gw.GwBase;
import com.galvetix.pbxadmin.gw.GwLog;
import com.galvetix.sipadmin.LogManager;
import com.galvetix.util.DateUtil;
import com.galvetix.web.Bean;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.HttpJspBase;

public class GwLog_jsp extends HttpJspBase {
	/**
	 * Paths of the header and footer pages this page depends on, returned by getIncludes; the
	 * static block fills the list once per class load.
	 */
	private static Vector _jspx_includes = new Vector(2);

  static {
    _jspx_includes.add("/jsp/pbxadmin/gw/GwHeader.jsp");
    _jspx_includes.add("/jsp/pbxadmin/gw/GwFooter.jsp");
  }

  public List getIncludes() {
    return _jspx_includes;
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=UTF8");
      // No error page URL, a session is required, and output goes through an 8192-byte
      // auto-flushing buffer, so only content not yet flushed can be cleared if an exception
      // occurs.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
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
 // The bean the gate bound to this request; if it is not a GwLog, the cast throws
 // ClassCastException, which the catch block below handles.
 GwLog bean = ( GwLog )Bean.getBean( request, response );

	// menu picks which side-menu row gets the selected class, and title feeds both the browser
	// title and the page heading.
	String menu = "log";
	String title = "ログ";
	Properties p = bean.p;

out.write("\n");
out.write("<!DOCTYPE html>\n");
out.write("<html>\n");
out.write("<head>\n\t");
out.write("<meta http-equiv=\"Content-type\" content=\"text/html; charset=utf-8\">\n\t");
out.write("<title>");
out.print( title + " - " + GwBase.PRODUCT_NAME );
out.write("</title>\n\t");
out.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"common/js/dojo/dijit/themes/galvetix/galvetix.css\" />\n    ");
out.write("<link type=\"text/css\" rel=\"stylesheet\" href=\"common/css/general.css\" />\n    ");
out.write("<style>\n\t\t.galvetix div.message {\n\t\t\tborder: solid 1px #d46464;\n\t\t\tcolor: #d46464;\n\t\t\tfont: 16px;\n\t\t\tpadding: 4px;\n\t\t\tmargin: 12px 12px 12px 12px;\n\t\t}\n\t\t.galvetix .brSideMenuItem {\n\t\t\tpadding: 4px 16px 4px 16px;\n\t\t\tfont: 16px;\n\t\t\tcursor: pointer;\n\t\t}\t\n\t\t.galvetix .brSideMenuItem:hover {\n\t\t\tcolor: #4bc5de;\n\t\t}\t\n\t\t.galvetix .brSideMenuContainer table {\n\t\t\tborder-bottom: 1px dotted #dcdcd5;\n\t\t\tpadding: 8px 0px 8px 0px;\n\t\t\tbackground-color: white;\n\t\t}\t\n\t\t\n\t\t.galvetix .brFrameLeftFrame {\n\t\t\tbackground-color: #f8f9f7;\n\t\t}\n\t\t\n\t\tbody.galvetix {\n\t\t\tdisplay: inline;\n\t\t}\n\t\n\t\t.galvetix .brFrameTdRight {\n\t\t\twidth: 100%;\n\t\t}\n\t\t\n\t\t.galvetix td.selected {\n\t\t\tfont-weight: bold;\n\t\t}\n\t\t.galvetix .brButton {\n\t\t\tpadding: 4px 8px 4px 8px;\n\t\t}\n\t\t.galvetix table .edit td {\n\t\t\tpadding: 4px;\n\t\t}\n\t\t\n\t\t.galvetix table.t_list tbody tr td {\n\t\t\tpadding-right: 8px;\n\t\t\tpadding-left: 8px;\n\t\t}\n\t\t.galvetix table.t_list tbody tr th {\n\t\t\tpadding-right: 8px;\n\t\t\tpadding-left: 8px;\n\t\t}\n\t\t.galvetix .dijitTextBox {\n\t\t\tpadding: 2px 4px 2px 4px;\n\t\t}\n\t\t.galvetix select {\n");
out.write("\t\t\tborder: 1px solid #b7b7a8;\n\t\t\tpadding: 4px 2px 4px 2px;\n\t\t\tmargin: 0px;\n\t\t\tcolor: #887967;\n\t\t}\n\t\t.galvetix .brIpAddress {\n\t\t\twidth: 22px;\n\t\t}\n\t\t.galvetix hr {\n\t\t\tmargin-bottom: 20px;\n\t\t}\n\t\t.galvetix h1.title {\n\t\t\tmargin-top: 14px;\n\t\t\tmargin-bottom: 2px;\n\t\t}\n\t\t\n\t\t.galvetix .brDisabled {\n\t\t\tbackground-color: #eeeeee;\n\t\t}\n\t");
out.write("</style>\n\t");
// _onkeydown keeps an input to digits only: a typed "." is removed and focus moves to
// mapItem[c.name] if one is registered, and everything from the first non-digit onward is dropped.
out.write("<script>\nfunction go( b ){\n\tdocument.f.bean.value = b;\n\tdocument.f.operation.value = \"\";\n\tdocument.f.submit();\n}\t\t\n\nfunction msg( s ){\n\tvar e = document.getElementById( \"message\" );\n\te.innerHTML = s;\n\tif( s.length > 0 ){\n\t\te.style.display = \"block\";\n\t}else{\n\t\te.style.display = \"none\";\n\t}\n}\nvar mapItem = {};\n\n\nfunction _onkeydown( c ){\n\tvar v = c.value;\n\tvar idx = v.indexOf( \".\" );\n\tvar next = null;\n\tif( idx >= 0 ){\n\t\tv = v.substring( 0, idx ) + v.substring( idx + 1 );\n\t\tnext = mapItem[ c.name ];\n\t}\n\tfor( var i = 0; i ");
out.write("< v.length; i++ ){\n\t\tvar m = v.charAt( i );\n\t\tif( m ");
// Values over 255 roll back to the last accepted value stored under name + ".value", or to empty;
// for example, a field holding "25" that becomes "256" reverts to "25".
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
// Each menu row compares its own key with menu; on this page only the "log" row matches, and
// clicking a row calls go() with that page's bean name.
out.print( ( "pstn".equals( menu ) ? "selected" : "" ) );
out.write("\" onclick=\"go('pbxadmin.gw.GwPstn')\" >");
out.print( GwBase.MENU_PSTN );
out.write("</td>");
out.write("</tr>\n            \t");
out.write("<tr>");
out.write("<td class=\"brSideMenuItem ");
out.print( ( "ext".equals( menu ) ? "selected" : "" ) );
out.write("\" onclick=\"go('pbxadmin.gw.GwExt')\" >");
out.print( GwBase.MENU_EXT );
out.write("</td>");
out.write("</tr>\n            \t");
out.write("<tr>");
out.write("<td class=\"brSideMenuItem ");
out.print( ( "itsp".equals( menu ) ? "selected" : "" ) );
out.write("\" onclick=\"go('pbxadmin.gw.GwItsp')\" >");
out.print( GwBase.MENU_ITSP );
out.write("</td>");
out.write("</tr>\n            \t");
out.write("<tr>");
out.write("<td class=\"brSideMenuItem ");
out.print( ( "network".equals( menu ) ? "selected" : "" ) );
out.write("\" onclick=\"go('pbxadmin.gw.GwNetwork')\" >");
out.print( GwBase.MENU_NETWORK );
out.write("</td>");
out.write("</tr>\n            \t");
out.write("<tr>");
out.write("<td class=\"brSideMenuItem ");
out.print( ( "log".equals( menu ) ? "selected" : "" ) );
out.write("\" onclick=\"go('pbxadmin.gw.GwLog')\" >");
out.print( GwBase.MENU_LOG );
out.write("</td>");
out.write("</tr>\n            \t");
out.write("<tr>");
out.write("<td class=\"brSideMenuItem ");
out.print( ( "maintenance".equals( menu ) ? "selected" : "" ) );
out.write("\" onclick=\"go('pbxadmin.gw.GwMaintenance')\" >");
out.print( GwBase.MENU_MAINTENANCE );
out.write("</td>");
out.write("</tr>\n            \t");
// The HTML comment only hides this row in the browser; the server still evaluates the expressions
// inside it and sends their output.
out.write("<!-- tr>");
out.write("<td class=\"brSideMenuItem ");
out.print( ( "howto".equals( menu ) ? "selected" : "" ) );
out.write("\" onclick=\"go('pbxadmin.gw.GwHowTo')\" >");
out.print( GwBase.MENU_HOWTO );
out.write("</td>");
out.write("</tr -->\n            \t");
out.write("<tr>");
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
out.print( title );
out.write("</h1>\n\t\t\t\t\t");
out.write("<hr />\n\t\t\t\t\t");
out.write("<div id=\"message\" class=\"message\" ");
// bean.message must be non-null; an empty string renders the box hidden, and the script msg() can
// later toggle it the same way.
out.print(bean.message.length() > 0 ? "style=\"display:block\"" : "style=\"display:none\"");
out.write(" >");
out.print(bean.message);
out.write("</div>\n\t\t\t\t");
out.write("\n");
// view() keeps the operation field at its initial "csv", whereas go() clears operation before
// switching beans.
out.write("<script>\nfunction view( ymd ){\n\tdocument.f.ymd.value = ymd;\n\tdocument.f.submit();\n}\n\nfunction init(){\n\n}\n\n");
out.write("</script>\n");
out.write("<form method=\"POST\" action=\"gate\" name=\"f\" >\n\t");
out.write("<input type=\"hidden\" name=\"bean\" value=\"pbxadmin.gw.GwLog\" >\n\t");
out.write("<input type=\"hidden\" name=\"operation\" value=\"csv\" >\n\t");
out.write("<input type=\"hidden\" name=\"ymd\" value=\"\" >\n\t");
out.write("<div class=\"section_indent_l\" style=\"padding-bottom:12px;\" >\n\t");
out.write("<table class=\"edit\" >\n\t");
out.write("<tbody>\n");

	// Today's row is always written first, whatever bean.lcd holds, and uses the same two
	// formatters as the rows below.
	DateUtil d = DateUtil.getInstance();
	Date today = d.toDate( new Date() );

out.write("<tr>");
out.write("<td>");
out.write("<a href=\"javascript:view('");
out.print( d.toYYYYMMDD( today ) );
out.write("')\" >");
out.print( d.toYYYY_MM_DD( today ) );
out.write("</a>");
out.write("</td>");
out.write("</tr>");

	// newest month first, each month's days listed from the 31st down
	int y = 0;
	for( int l = bean.lcd.length - 1; l >= 0; l-- ){
		LogManager.LogCountData[] lcd = bean.lcd[ l ];
		// Months whose slots are all null yield null and are skipped entirely.
		LogManager.LogCountData lf = getFirstData( lcd );
		if( lf != null ){
			int cy = d.getYear( lf.date );
			if( y != cy ){
				y = cy;
			}
			d.getMonth( lf.date );
			// Day i is read from slot i - 1 for i = 31 down to 1, so each month array needs at
			// least 31 slots; a shorter one throws ArrayIndexOutOfBoundsException into the catch
			// block. Null slots and slots with count 0 produce no row.
			for( int i = 31; i > 0; i-- ){
				LogManager.LogCountData lcd0 = lcd[ i -1 ];
				if( lcd0 != null && lcd0.count > 0 ){
out.write("<tr>");
out.write("<td>");
out.write("<a href=\"javascript:view('");
out.print( d.toYYYYMMDD( lcd0.date ) );
out.write("')\" >");
out.print( d.toYYYY_MM_DD( lcd0.date ) );
out.write("</a>");
out.write("</td>");
out.write("</tr>");
				}
			}
		}
	}

out.write("\n\t");
out.write("<tr>");
out.write("<td>");
out.write("</td>");
out.write("</tr>\n\t");
out.write("</tbody>\n\t");
out.write("</table>\n\t");
out.write("</div>\n");
out.write("</form>\t      \n");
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
        // Clearing discards only the part of the page still in the buffer before the page
        // context's exception handling runs.
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      } finally {
        // Runs on success and failure alike, so the page context is released exactly once per
        // request.
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      }
  }

/**
 * Returns the first non-null entry of a month array, or null when the array is empty or all null;
 * for [null, null, X, ...] it returns X.
 */
private static LogManager.LogCountData getFirstData( LogManager.LogCountData[] lcd ){
	for( int i = 0; i < lcd.length; i++ ){
		if( lcd[ i ] != null ){
			return lcd[ i ];
		}
	}
	return null;
}
}
