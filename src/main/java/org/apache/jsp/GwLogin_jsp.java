/*
 * Renders the gateway login page: a header with the product name, an optional error message, and a
 * form with a single password field. _jspService fetches the GwLogin bean for the request and
 * shows bean.message above the form only when it is non-empty. The form posts the password to gate
 * with bean and previous both set to GwLogin. On load, init() puts focus in the password field.
 * Any Throwable discards buffered output and is passed to the page context's exception handling.
 */
package org.apache.jsp;

import com.galvetix.pbxadmin.gw.GwLogin;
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

public class GwLogin_jsp extends HttpJspBase {
	/**
	 * Never assigned, so getIncludes returns null for this page.
	 */
	private static Vector _jspx_includes;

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
      // auto-flushing buffer.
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
 // If the request's bean is not a GwLogin, this cast throws ClassCastException, which the catch
 // block handles.
 GwLogin bean = ( GwLogin )Bean.getBean( request, response );
out.write("\n");
out.write("<!DOCTYPE html>\n");
out.write("<html>\n");
out.write("<head>\n\t");
out.write("<meta http-equiv=\"Content-type\" content=\"text/html; charset=utf-8\">\n\t");
out.write("<title>Galvetix ITSP Gateway");
out.write("</title>\n\t");
out.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"common/js/dojo/dijit/themes/galvetix/galvetix.css\"/>\n\t");
out.write("<style>\n\t\t.galvetix .message {\n\t\t\tborder: solid 1px #d46464;\n\t\t\tcolor: #d46464;\n\t\t\tfont: 16px;\n\t\t\tpadding: 4px;\n\t\t}\n\t\t.galvetix .brLoginButton {\n\t\t\twidth : 300px;\n\t\t\tpadding: 4px 8px 4px 8px;\n\t\t}\n\t");
out.write("</style>\n\t");
// init() is wired to the body's onload, so focus lands in the password field as soon as the page
// loads.
out.write("<script>\n\t\tfunction init(){\n\t\t\tdocument.f.password.focus();\n\t\t}\n\n\t");
out.write("</script>\n");
out.write("</head>\n");
out.write("<body class=\"galvetix\" onload=\"init()\" >\n");
out.write("<table class=\"brLoginHeaderTable\" >\n    ");
out.write("<tbody>\n        ");
out.write("<tr>\n            ");
out.write("<td class=\"brLoginHeaderTd\" >\n                ");
out.write("<table class=\"brLoginHeader\"  >\n                    ");
out.write("<tr>");
out.write("<td class=\"brLoginHeaderLogo\" >");
out.write("</td>");
out.write("<td class=\"brLoginHeaderProduct\"  >Galvetix ITSP ゲートウェイ");
out.write("</td>");
out.write("</tr>\n                ");
out.write("</table>\n            ");
out.write("</td>\n        ");
out.write("</tr>\n        ");
out.write("<tr>\n            ");
out.write("<td class=\"brLoginContentTd\">\n                ");
out.write("<div class=\"brLoginContent\" >\n                \t");

                		// bean.message must be non-null; when it is empty, no message box or
                		// spacing line is written at all.
                		if( bean.message.length() > 0 ){
                		
out.write("\n                \t\t");
out.write("<div style=\"text-align:center;\" >");
out.write("<div style=\"margin-left: auto;margin-right:auto;width:300px;\" class=\"message\" >");
out.print( bean.message );
out.write("</div>");
out.write("</div>\n                \t\t");
out.write("<br />\n                \t");

                		}
                	
out.write("\n                    ");
out.write("<div class=\"brLoginTitle\"  >ログイン&nbsp;&nbsp;&nbsp;");
out.write("</div>\n                \t");
out.write("<br />\n                \t");
// bean names the handler for the post, and previous carries the same name; both travel with the
// password field.
out.write("<form name=\"f\" action=\"gate\" method=\"POST\" >\n                \t");
out.write("<input name=\"bean\" value=\"pbxadmin.gw.GwLogin\" type=\"hidden\" />\n\t\t\t\t\t");
out.write("<input name=\"previous\" value=\"pbxadmin.gw.GwLogin\" type=\"hidden\" />\n                    ");
out.write("<div class=\"brLoginForm\"  >\n                    \t");
out.write("<input name=\"password\" type=\"password\" style=\"width:280px;\" class=\"dijitTextBox dijitInputField dijitInputContainer\" />\n                    ");
out.write("</div>\n                    ");
out.write("<div class=\"vivid brLoginButtonDiv\" >");
out.write("<div class=\"dijitButton\" >\n                        ");
// The button is type button, not submit, so clicking it submits the form only through its onclick
// handler.
out.write("<input onclick=\"document.f.submit();\" name=\"loginbutton\" class=\"brLoginButton\" type=\"button\" value=\" ログイン \"  />\n\n                    ");
out.write("</div>");
out.write("</div>\n                    ");
out.write("</form>\n                ");
out.write("</div>\n            ");
out.write("</td>\n        ");
out.write("</tr>\n    ");
out.write("</tbody>\n");
out.write("</table>\n");
out.write("</body>\n");
out.write("</html>\n\n\n");
      } catch (Throwable t) {
        // Clearing discards only output still in the buffer, not anything already flushed to the
        // client.
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      } finally {
        // Runs on success and failure alike, releasing the page context obtained at the start of
        // the request.
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      }
  }
}
