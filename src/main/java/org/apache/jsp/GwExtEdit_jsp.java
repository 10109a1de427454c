/*
 * Renders the HTML page for editing one registered terminal: a side menu, a message area, and a
 * form with ID, description and password fields. The request's bean is fetched once as a GwExtEdit
 * and read directly: its id decides whether the ID is typed or fixed, its message fills the error
 * box, and bNew decides what the password box shows. All output goes through one JspWriter taken
 * from a PageContext that is released in the finally block. The form posts back to "gate" naming
 * this same bean, with an operation value that the page's script sets before each submit.
 */
package org.apache.jsp;

import com.galvetix.pbxadmin.gw.GwBase;
import com.galvetix.pbxadmin.gw.GwExt;
import com.galvetix.pbxadmin.gw.GwExtEdit;
import com.galvetix.util.HtmlUtil;
import com.galvetix.web.Bean;

import java.io.IOException;
import java.util.List;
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

/**
 * Servlet for the terminal edit screen; all rendering happens in _jspService, and the class keeps
 * no per-request state in fields.
 */
public class GwExtEdit_jsp extends HttpJspBase {
    /**
     * Built once in the static block and shared by every instance, so getIncludes hands out the
     * same two-entry list each time.
     */
    private static java.util.Vector _jspx_includes;
    
    /**
     * Returns the shared include list itself, so a caller that changes it changes it for all later
     * callers.
     */
    public java.util.List getIncludes() {
        return _jspx_includes;
    }
    
    static {
        // Capacity 2 matches the header and footer paths added next.
        _jspx_includes = new java.util.Vector(2);
        _jspx_includes.add( "/jsp/pbxadmin/gw/GwHeader.jsp" );
        _jspx_includes.add( "/jsp/pbxadmin/gw/GwFooter.jsp" );
    }
    
    /**
     * Writes the whole page in one pass, in document order; any Throwable thrown midway ends in
     * the catch block below instead of sending a half-built page.
     */
    public void _jspService( HttpServletRequest request, HttpServletResponse response )
        throws java.io.IOException, ServletException{
        
        JspFactory jspFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;
        
        try{
            jspFactory = JspFactory.getDefaultFactory();
            response.setContentType( "text/html;charset=UTF8" );
            // No error page URL, a session is required, and the writer buffers 8192 characters
            // with auto-flush, so output past that size may already be committed when an error
            // occurs.
            pageContext = jspFactory.getPageContext( this, request, response, null, true, 8192, true );
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            // Kept apart from out so the catch block can still reach the page writer even if out
            // was reassigned.
            _jspx_out = out;
            
            out.write( "\n" );
            out.write( "\n" );
            out.write( "\n" );
            out.write( "\n" );
            out.write( "\n" );
            out.write( "\n" );
            out.write( "\n" );
            // The cast assumes Bean.getBean resolved a GwExtEdit for this request; any other type
            // throws ClassCastException, which goes to the catch block.
            GwExtEdit bean = (GwExtEdit)Bean.getBean( request, response );
            // Names the side-menu entry to highlight; only the entry whose key equals this value
            // gets the "selected" class and shows in bold.
            String selectedMenu = "ext";
            String title = "登録端末編集";
            
            out.write( "\n" );
            out.write("<!DOCTYPE html>\n");
            out.write("<html>\n");
            out.write("<head>\n\t");
            out.write("<meta http-equiv=\"Content-type\" content=\"text/html; charset=utf-8\">\n\t");
            out.write("<title>");
            // The title appears twice: here with the product name for the browser tab, and alone
            // in the h1 below.
            out.print(title + " - "+ GwBase.PRODUCT_NAME );
            out.write("</title>\n\t");
            out.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"common/js/dojo/dijit/themes/galvetix/galvetix.css\" />\n    ");
            out.write("<link type=\"text/css\" rel=\"stylesheet\" href=\"common/css/general.css\" />\n    ");
            out.write("<style>\n\t\t.galvetix div.message {\n\t\t\tborder: solid 1px #d46464;\n\t\t\tcolor: #d46464;\n\t\t\tfont: 16px;\n\t\t\tpadding: 4px;\n\t\t\tmargin: 12px 12px 12px 12px;\n\t\t}\n\t\t.galvetix .brSideMenuItem {\n\t\t\tpadding: 4px 16px 4px 16px;\n\t\t\tfont: 16px;\n\t\t\tcursor: pointer;\n\t\t}\t\n\t\t.galvetix .brSideMenuItem:hover {\n\t\t\tcolor: #4bc5de;\n\t\t}\t\n\t\t.galvetix .brSideMenuContainer table {\n\t\t\tborder-bottom: 1px dotted #dcdcd5;\n\t\t\tpadding: 8px 0px 8px 0px;\n\t\t\tbackground-color: white;\n\t\t}\t\n\t\t\n\t\t.galvetix .brFrameLeftFrame {\n\t\t\tbackground-color: #f8f9f7;\n\t\t}\n\t\t\n\t\tbody.galvetix {\n\t\t\tdisplay: inline;\n\t\t}\n\t\n\t\t.galvetix .brFrameTdRight {\n\t\t\twidth: 100%;\n\t\t}\n\t\t\n\t\t.galvetix td.selected {\n\t\t\tfont-weight: bold;\n\t\t}\n\t\t.galvetix .brButton {\n\t\t\tpadding: 4px 8px 4px 8px;\n\t\t}\n\t\t.galvetix table .edit td {\n\t\t\tpadding: 4px;\n\t\t}\n\t\t\n\t\t.galvetix table.t_list tbody tr td {\n\t\t\tpadding-right: 8px;\n\t\t\tpadding-left: 8px;\n\t\t}\n\t\t.galvetix table.t_list tbody tr th {\n\t\t\tpadding-right: 8px;\n\t\t\tpadding-left: 8px;\n\t\t}\n\t\t.galvetix .dijitTextBox {\n\t\t\tpadding: 2px 4px 2px 4px;\n\t\t}\n\t\t.galvetix select {\n");
            out.write("\t\t\tborder: 1px solid #b7b7a8;\n\t\t\tpadding: 4px 2px 4px 2px;\n\t\t\tmargin: 0px;\n\t\t\tcolor: #887967;\n\t\t}\n\t\t.galvetix .brIpAddress {\n\t\t\twidth: 22px;\n\t\t}\n\t\t.galvetix hr {\n\t\t\tmargin-bottom: 20px;\n\t\t}\n\t\t.galvetix h1.title {\n\t\t\tmargin-top: 14px;\n\t\t\tmargin-bottom: 2px;\n\t\t}\n\t\t\n\t\t.galvetix .brDisabled {\n\t\t\tbackground-color: #eeeeee;\n\t\t}\n\t");
            out.write("</style>\n\t");
            // go(b) sets the hidden bean field to another page's bean name and clears operation,
            // so the side menu switches screens through the same form post rather than through
            // links.
            out.write("<script>\nfunction go( b ){\n\tdocument.f.bean.value = b;\n\tdocument.f.operation.value = \"\";\n\tdocument.f.submit();\n}\t\t\n\nfunction msg( s ){\n\tvar e = document.getElementById( \"message\" );\n\te.innerHTML = s;\n\tif( s.length > 0 ){\n\t\te.style.display = \"block\";\n\t}else{\n\t\te.style.display = \"none\";\n\t}\n}\nvar mapItem = {};\n\n\nfunction _onkeydown( c ){\n\tvar v = c.value;\n\tvar idx = v.indexOf( \".\" );\n\tvar next = null;\n\tif( idx >= 0 ){\n\t\tv = v.substring( 0, idx ) + v.substring( idx + 1 );\n\t\tnext = mapItem[ c.name ];\n\t}\n\tfor( var i = 0; i ");
            out.write("< v.length; i++ ){\n\t\tvar m = v.charAt( i );\n\t\tif( m ");
            // Cleans an octet box on each key, paste and input: a dot is removed and focus moves
            // to the field stored under the box's name, text is cut at the first non-digit, and a
            // value above 255 reverts to the last accepted one. For example "12a3" becomes "12",
            // and "300" becomes the previous value or "".
            out.write("< '0' || m > '9' ){\n\t\t\tv = v.substring( 0, i );\n\t\t\tbreak;\n\t\t}\n\t}\n\tvar n = Number( v );\n\tif( n > 255 ){\n\t\tv = mapItem[ c.name + \".value\" ];\n\t\tif( !v ){\n\t\t\tv = \"\";\n\t\t}\n\t}\n\tc.value = v;\n\tmapItem[ c.name + \".value\" ] = v;\n\tif( next ){\n\t\tnext.focus();\n\t}\t\n}\n\nfunction setInputEvent( c ){\n\tc.onkeydown = function(){ _onkeydown( c ); }\n\tc.onpaste = function(){ _onkeydown( c ); }\n\tc.oninput = function(){ _onkeydown( c ); }\n\t_onkeydown( c );\n}\n\n\t");
            out.write("</script>\n\t\n");
            out.write("</head>\n");
            // init() is declared in the page script further down; the body calls it on load.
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
            out.print( "pstn".equals( selectedMenu ) ? "selected" : ""  );
            out.write("\" onclick=\"go('pbxadmin.gw.GwPstn')\" >");
            out.print( GwBase.MENU_PSTN );
            out.write("</td>");
            out.write("</tr>\n            \t");
            out.write("<tr>");
            out.write("<td class=\"brSideMenuItem ");
            // For "ext" this prints "selected", matching selectedMenu, so this entry is the
            // highlighted one; the other entries print an empty class suffix.
            out.print( "ext".equals( selectedMenu ) ? "selected" : ""  );
            out.write("\" onclick=\"go('pbxadmin.gw.GwExt')\" >");
            out.print( GwBase.MENU_EXT );
            out.write("</td>");
            out.write("</tr>\n            \t");
            out.write("<tr>");
            out.write("<td class=\"brSideMenuItem ");
            out.print( "itsp".equals( selectedMenu ) ? "selected" : ""  );
            out.write("\" onclick=\"go('pbxadmin.gw.GwItsp')\" >");
            out.print( GwBase.MENU_ITSP );
            out.write("</td>");
            out.write("</tr>\n            \t");
            out.write("<tr>");
            out.write("<td class=\"brSideMenuItem ");
            out.print( "network".equals( selectedMenu ) ? "selected" : ""  );
            out.write("\" onclick=\"go('pbxadmin.gw.GwNetwork')\" >");
            out.print( GwBase.MENU_NETWORK );
            out.write("</td>");
            out.write("</tr>\n            \t");
            out.write("<tr>");
            out.write("<td class=\"brSideMenuItem ");
            out.print( "log".equals( selectedMenu ) ? "selected" : ""  );
            out.write("\" onclick=\"go('pbxadmin.gw.GwLog')\" >");
            out.print( GwBase.MENU_LOG );
            out.write("</td>");
            out.write("</tr>\n            \t");
            out.write("<tr>");
            out.write("<td class=\"brSideMenuItem ");
            out.print( "maintenance".equals( selectedMenu ) ? "selected" : ""  );
            out.write("\" onclick=\"go('pbxadmin.gw.GwMaintenance')\" >");
            out.print( GwBase.MENU_MAINTENANCE );
            out.write("</td>");
            out.write("</tr>\n            \t");
            // This menu row sits inside an HTML comment, so the browser does not show it, but its
            // server-side text is still written.
            out.write("<!-- tr>");
            out.write("<td class=\"brSideMenuItem ");
            out.print( "howto".equals( selectedMenu ) ? "selected" : ""  );
            out.write("\" onclick=\"go('pbxadmin.gw.GwHowTo')\" >");
            out.print( GwBase.MENU_HOWTO );
            out.write("</td>");
            out.write("</tr -->\n            \t");
            out.write("<tr>");
            // The logout entry has no selection check and is never highlighted.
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
            out.print( title  );
            out.write("</h1>\n\t\t\t\t\t");
            out.write("<hr />\n\t\t\t\t\t");
            out.write("<div id=\"message\" class=\"message\" ");
            // The box is visible only when the bean's message is non-empty; an empty message keeps
            // it hidden until the client msg() function fills it.
            out.print( bean.message.length() > 0 ? "style=\"display:block\"" : "style=\"display:none\"" );
            out.write(" >");
            out.print( bean.message );
            out.write("</div>\n\t\t\t\t");
            out.write("\n");
            // When one script block declares save() twice, the later declaration is the one a
            // browser calls, so the Update button runs the version with the ID length check.
            out.write("<script>\n\nfunction init(){\n\t\t\n}\n\nfunction updateLocalTypeLabel(){\n\tdocument.getElementById( \"type_label\" ).innerHTML = \"reg\" === document.f.local_type.value ? \"Registered ID\" : \"IP Address\";\n}\n\nfunction save(){\n\tdocument.f.operation.value = \"back\";\n\tdocument.f.submit();\n}\n\nfunction save(){\n\tvar id = document.f.id.value;\n\tif( id.length == 0 || id.length > ");
            out.print( GwExt.MAX_EXT_LENGTH );
            // The allowed ID length comes from GwExt.MAX_EXT_LENGTH at render time; an empty or
            // longer ID shows an error through msg() and skips the submit.
            out.write(" ){\n\t\tmsg( \"Invalid Phone ID.\" );\n\t\treturn;\n\t}\n\tdocument.f.operation.value = \"save\";\n\tdocument.f.submit();\n}\n\nfunction back(){\n\tdocument.f.operation.value = \"back\";\n\tdocument.f.submit();\n}\n\n");
            out.write("</script>\n");
            // Every button goes through this one form; the hidden bean and operation fields tell
            // the server what to run.
            out.write("<form method=\"POST\" action=\"gate\" name=\"f\" >\n\t");
            out.write("<input type=\"hidden\" name=\"bean\" value=\"pbxadmin.gw.GwExtEdit\" >\n\t");
            out.write("<input type=\"hidden\" name=\"operation\" value=\"\" >\n\t");
            // The pstn field is always sent empty from this page.
            out.write("<input type=\"hidden\" name=\"pstn\" value=\"\" >\n\t");
            out.write("<div class=\"section_indent_l\" style=\"padding-bottom:12px;\" >\n\t");
            out.write("<table class=\"edit\" >\n\t");
            out.write("<tbody>\n\t");
            out.write("<tr>");
            out.write("<td>端末ID");
            out.write("</td>\n\t");
            // An empty bean id means no terminal is chosen yet, so the ID is typed in; otherwise
            // it is shown as text and sent back through a hidden field so it cannot be changed.
            if( bean.id.length() == 0 ){
            
            out.write("\n\t\t");
            out.write("<td>");
            // The maxlength of 22 is fixed here in the markup and is separate from the
            // MAX_EXT_LENGTH value that save() checks.
            out.write("<input maxlength=\"22\" class=\"dijitTextBox dijitInputField dijitInputContainer\" type=\"text\" name=\"id\" value=\"\" />");
            out.write("</td>");
            out.write("</tr>\n\t");
            }else{
            
            out.write("\n\t\t");
            out.write("<td>");
            out.write("<label >");
            out.print( HtmlUtil.escape( bean.id ) );
            out.write("</label>");
            // The fixed ID is escaped both in the label and in the hidden value, so quotes or
            // angle brackets in it cannot break the attribute.
            out.write("<input type=\"hidden\" name=\"id\" value=\"");
            out.print( HtmlUtil.escape( bean.id ) );
            out.write("\" />");
            out.write("</td>");
            out.write("</tr>\n\t");
            }
            
            out.write("\n\t");
            out.write("<tr>");
            out.write("<td>説明");
            out.write("</td>");
            out.write("<td>");
            out.write("<input type=\"text\" name=\"desc\" class=\"dijitTextBox dijitInputField dijitInputContainer\" value=\"");
            // The description is escaped because it is placed inside a quoted value attribute.
            out.print( HtmlUtil.escape( bean.desc ) );
            out.write("\" />");
            out.write("</td>");
            out.write("</tr>\n\t");
            out.write("<tr>");
            out.write("<td>パスワード");
            out.write("</td>");
            out.write("<td>");
            out.write("<input type=\"password\" name=\"password\" class=\"dijitTextBox dijitInputField dijitInputContainer\" value=\"");
            // A new entry starts with an empty password box; an existing entry shows the DISP_PW
            // constant rather than any password value taken from the bean.
            out.print( bean.bNew ? "" : GwExtEdit.DISP_PW );
            out.write("\" />");
            out.write("</td>");
            out.write("</tr>\n\t");
            out.write("<tr>");
            out.write("<td>");
            out.write("</td>");
            out.write("<td>");
            out.write("</td>");
            out.write("</tr>\n\t");
            out.write("<tr>");
            out.write("<td> \n\t\t\t");
            // Update runs the client-side check and then posts with operation "save"; Back posts
            // with operation "back" and no check.
            out.write("<input class=\"brButton\" type=\"button\" value=\"更新\" onclick=\"save()\" />&nbsp; \n\t\t\t");
            out.write("<input class=\"brButton\" type=\"button\" value=\"戻る\" onclick=\"back()\" />\t\n\t");
            out.write("</td>");
            out.write("<td>");
            out.write("</td>");
            out.write("</tr>\n\t");
            out.write("</tbody>\n\t");
            out.write("</table>\n\t");
            out.write("</div>\n");
            out.write("</form>                    \n");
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
            // Goes back to the writer captured after setup, so the buffer cleared below is the one
            // the page wrote into.
            out = _jspx_out;
            // Clearing drops buffered page output so the error handling starts from an empty
            // buffer; with a zero-size buffer there is nothing to clear.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            // pageContext is null only if setup failed before getPageContext returned; in that
            // case the Throwable is not handled here.
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Runs on success and on failure so the page context goes back to the factory; the
            // check skips this when the factory itself could not be obtained.
            if (jspFactory != null) jspFactory.releasePageContext(pageContext);
        }
    }
}
