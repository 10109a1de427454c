/*
 * Renders a call-log page: it takes the request's bean, writes a filter form (date, start time,
 * row limit and, for the admin variant, a user selector), then reads a comma-separated log file
 * line by line into an HTML table, and ends with a hidden form that carries the current filter.
 * Lines starting with '#' open a call group with start and end times when no user filter is set;
 * other lines are sessions with at least eight fields. Leading records before the chosen start
 * time are skipped. Output stops after maxcount records and shows an over-limit message. Inline
 * script posts the forms and fills the user selector from a JSON request.
 */
package org.apache.jsp;

import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.UIOptions;
import com.galvetix.pbxadmin.web.PbxAdminLog;
import com.galvetix.pbxadmin.web.PbxLog;
import com.galvetix.str.StrEscape;
import com.galvetix.util.HtmlUtil;
import com.galvetix.util.IOUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.web.Bean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.HttpJspBase;

/**
 * Page servlet whose single request method writes the whole response; the helpers below escape
 * values for HTML and for JavaScript string literals.
 */
public class PbxLog_jsp extends HttpJspBase {


  private static Vector _jspx_includes;

  public List getIncludes() {
    return _jspx_includes;
  }

  /**
   * Goes through String.valueOf first, so a null value is written as the text "null" after
   * escaping, not as an empty string.
   */
  private static String _jspx_html(Object v) {
    return HtmlUtil.escape(String.valueOf(v));
  }

  private static String _jspx_js(String s) {
    if (s == null) {
      return "";
    }
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
          || c == ',' || c == '.' || c == '-' || c == '_' || c == '@') {
        sb.append(c);
      } else {
        // A Java char is at most 0xFFFF, so the hex text has one to four digits and the loop below
        // left-pads it to exactly four.
        String h = Integer.toHexString(c);
        sb.append("\\u");
        for (int p = h.length(); p < 4; p++) {
          sb.append('0');
        }
        sb.append(h);
      }
    }
    return sb.toString();
  }

  /**
   * Writes the form, the log table and the hidden action form in that order. Any Throwable,
   * including I/O errors while reading the log and InterruptedException from the pauses, ends up
   * in the catch at the bottom.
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
      // The content type is set before the page context is created, so the writer it hands out
      // uses ISO-8859-1.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments: no error page, session enabled, 8192-char buffer, autoflush on.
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
      // The cast assumes the request's bean is a PbxLog or subclass. Any other type throws
      // ClassCastException, which the outer catch passes to handlePageException.
      PbxLog bean = (PbxLog) Bean.getBean(request, response);

// Admin log pages get a user selector row; all others carry the user as a hidden field.
boolean isAdminLog = bean instanceof PbxAdminLog;

 String yyyy = bean.yyyy;
 String mm   = bean.mm;
 String dd   = bean.dd;

 String language = bean.suser.getLanguage();

// startT is the lower time bound in epoch milliseconds for the first record shown. 0 means no
// bound.
long startT = 0L;

try{
 	// The default "00:00" skips parsing. Otherwise, for example, starttime "09:30" becomes
 	// "<yyyy>-<mm>-<dd> 09:30:00.000". Any exception while building or parsing that text leaves
 	// startT at 0.
 	if( false == "00:00".equals(bean.starttime )){
 		String sDate = yyyy +"-" + mm +"-"+ dd + " " + bean.starttime + ":00.000";
 		startT = PbxLog.dateUtil.fromYYYY_MM_DD_HH_MM_SS_SSS(sDate).getTime();
 	}
}catch(Exception e){
 	startT = 0L;
}

      out.write("\r\n");
      out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
      // On page display the script loads the Dojo registry and XHR modules and then fills the user
      // selector. For each audio element it copies data-br-src, with the common parameters added,
      // into src, and finally calls initPage. ba() posts the date form with an operation such as
      // before, after, submit or csv. play(), dl() and inputpw() post the hidden fpost form.
      out.write("<!--\r\nREQUEST_XHR = null;\r\nREGISTRY = null;\r\naddOnBeforeDisplay(\r\n\tfunction( DojoDeferred ){\r\n\t\tvar defe = new DojoDeferred();\r\n\t\trequire(\r\n\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\tfunction( Registry, RequestXhr ){\r\n\t\t\t\tREGISTRY = Registry;\r\n\t\t\t\tREQUEST_XHR = RequestXhr;\r\n\t\t\t\t\t\t\r\n\t\t\t\t_initUserSelect();\r\n\t\t\t\t//var wSelectUserLog = REGISTRY.byId(\"select_user_log\");\r\n\t\t\t\t//wSelectUserLog.on(\"hover\",\r\n\t\t\t\t//\tfunction(){\r\n\t\t\t\t//\t\tinitUserSelect();\r\n\t\t\t\t//\t}\r\n\t\t\t\t//);\t\t\r\n\t\t\t\t\r\n\t\t\t\tvar eAudios = document.querySelectorAll(\"audio\");\r\n\t\t\t\tvar eAudiosLen = eAudios.length;\r\n\t\t\t\tfor( var i = 0; i ");
      out.write("< eAudiosLen; i++ ){\r\n\t\t\t\t\tvar eAudio = eAudios[i];\r\n\t\t\t\t\t\r\n\t\t\t\t\tvar src = eAudio.getAttribute(\"data-br-src\");\r\n\t\t\t\t\tif( !src ){\r\n\t\t\t\t\t\tcontinue;\r\n\t\t\t\t\t}\r\n\t\t\t\t\tsrc = addCommonParamsToString(  src );\r\n\t\t\t\t\teAudio.src = src;\r\n\t\t\t\t}\r\n\t\t\t\tinitPage();\r\n\t\t\t\tdefe.resolve();\r\n\t\t\t}\r\n\t\t);\r\n\t\treturn defe;\r\n\t\r\n\r\n\t}\r\n\r\n);\r\n\r\nfunction ba( s  ){\r\n\tdocument.fdate.operation.value = s;\r\n\tsubmitForm( document.fdate );\r\n}\r\n\r\nfunction play( s ){\r\n\tdocument.fpost.operation.value = 'play';\r\n\tdocument.fpost.fileid.value = s;\r\n\tsubmitForm( document.fpost );\r\n}\r\n\r\nfunction dl( s ){\r\n\tif( confirm(\"");
      // The localized confirm text is written straight into a double-quoted JavaScript string.
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.CONFIRM_DELETE_RECFILE"));
      out.write("\" ) ){\r\n\t\tdocument.fpost.operation.value = 'delete';\r\n\t\tdocument.fpost.fileid.value = s;\r\n\t\tsubmitForm( document.fpost );\r\n\t}\r\n}\r\n\r\nfunction inputpw( u ){\r\n\tvar ns = prompt( \"");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.GET_PW"));
      // The user selector is rebuilt after the JSON user list arrives: the options are cleared, a
      // "-Select-" entry is added, then each user is added, and the previously selected value is
      // restored.
      out.write(" (\" + u + \")\" , \"\" );\r\n\tif( ns == null ){\r\n\t\treturn;\r\n\t}\r\n\tdocument.fpost.operation.value = 'inputpw';\r\n\tdocument.fpost.passwd_user.value =u;\r\n\tdocument.fpost.passwd.value = ns;\r\n\tsubmitForm( document.fpost );\r\n}\r\n\r\n//isReqRefreshUserForLog = true;\r\n\r\nfunction  _resetUserSelectWidget( w, usersJson ){\r\n\tif( !w ){\r\n\t\treturn;\r\n\t}\r\n\tvar vLatest = w.get(\"value\");\r\n\r\n\t//remove all options\r\n\tvar opts = w.options;\r\n\tfor( var i = 0; i ");
      out.write("< opts.length; i++ ){\r\n\t\tvar optVal = opts[i].value;\r\n\t\tw.removeOption( optVal );\r\n\t}\r\n\r\n\t//add default\r\n\tvar oDefaultOpt = {\r\n\t\tlabel:\"-Select-\",\r\n\t\tvalue:\"\",\r\n\t\tselected: false,\r\n\t\tdisabled:false\r\n\t};\r\n\tw.addOption( oDefaultOpt );\r\n\r\n\t//add all\r\n\tfor( var i = 0; i ");
      out.write("< usersJson.length; i++ ){\r\n\t\tvar userObj = usersJson[i];\r\n\r\n\t\tvar id = userObj[\"id\"];\r\n\r\n\t\tvar userOpt = {\r\n\t\t\tlabel: userObj[\"name\"],\r\n\t\t\tvalue: id,\r\n\t\t\tselected: false,\r\n\t\t\tdisabled:false\r\n\t\t};\r\n\t\tw.addOption( userOpt );\r\n\t}\r\n\r\n\t//w.reset();\r\n\tw.set(\"value\", vLatest );\r\n}\r\n\r\nfunction _initUserSelect(){\r\n\tvar query = 'bean=pbxadmin.web.PbxLoad&type=user&t=' + (new Date()).getTime() + '&format=json';\r\n\tquery = addCommonParamsToString( query );\r\n\r\n\tREQUEST_XHR(\"gate\", { handleAs: \"json\", query : query }\r\n\t).then(\r\n\t\tfunction(users){\r\n\t\t\tvar wSelect = REGISTRY.byId(\"select_user_log\");\r\n\t\t\t_resetUserSelectWidget( wSelect, users );\r\n\t\t}\r\n\t\t,\r\n\t\tfunction(err){\r\n\t\t\t//c onsole.error(\"Error! \" + err );\r\n\t\t}\r\n\t);\r\n\r\n}\r\n\r\n\r\n//-->\r\n");
      out.write("</script>\r\n");
      out.write("</head>\r\n\r\n\t");
      out.write("<div>\r\n\t");
      out.write("<form method=\"post\" action=\"gate\" name=\"fdate\">\r\n\t\t");
      out.write("<input type=hidden name=bean value=");
      out.print(bean.getBeanName());
      out.write(" >\r\n\t");
      out.write("<table class=\"t_padding\" width=\"400\">\r\n\t");
      out.write("<tbody>\r\n\t\t");
      out.write("<tr>\r\n\t\t\t");
      out.write("<td>\r\n\t\t\t\t");
      out.write("<label class=\"row_title\" for=\"\">");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.DATE"));
      out.write("</label>\r\n\t\t\t");
      out.write("</td>\r\n\t\t\t");
      out.write("<td colspan=\"3\" >\r\n\t\t\t\t");
      out.write("<input type=hidden name=operation value=\"\" >\r\n");

// Field order depends on language: "en" shows month/day/year, and every other language shows
// year/month/day. The two year blocks are mutually exclusive, so exactly one year select is
// written.
if( ! "en".equals(language) ){

      out.write("\r\n\t\t");
      out.write("<select data-dojo-type=\"dijit/form/Select\" name=yyyy >\r\n");

	// Years run from startyear to thisyear inclusive. If startyear is greater than thisyear the
	// select has no options.
	for(int y = bean.startyear; y <= bean.thisyear; y ++ ){
		out.println("<option value=\"" + y + "\" " + 
			( String.valueOf(y).equals(yyyy) ? "selected=\"selected\"" : "" )
			+ " >" + y + "</option>" );
	}

      out.write("\r\n\t\t");
      out.write("</select>&nbsp;/&nbsp;\r\n\r\n");

}

      out.write("\r\n\t\t");
      out.write("<select data-dojo-type=\"dijit/form/Select\" class=\"select_c2\" name=mm >\r\n");

	// Option values are zero-padded ("01".."12") while labels are not. Selection compares
	// numerically, so an unparsable mm (parsed as 0) selects no option.
	for(int i = 1 ; i <= 12; i ++ ){
		out.println("<option value=\"" + ( i < 10 ? "0" : "" ) + i + "\" " + 
			( (i == StringUtil.toInt(mm,0) )  ? "selected=\"selected\"" : "" )
			+ " >" + i + "</option>" );
	}

      out.write("\r\n\t\t");
      out.write("</select>&nbsp;/&nbsp;\r\n\t\t");
      out.write("<select data-dojo-type=\"dijit/form/Select\" class=\"select_c2\" name=dd >\r\n");

	// Always offers 31 days regardless of month; which dates exist is left to the bean.
	for(int i = 1 ; i <= 31; i ++ ){
		out.println("<option value=\"" + ( i < 10 ? "0" : "" ) + i + "\" " + 
			( (i == StringUtil.toInt(dd,0))  ? "selected=\"selected\"" : "" )
			+ " >" + i + "</option>" );
	}

      out.write("\r\n\t\t");
      out.write("</select>&nbsp;\r\n");

if("en".equals(language)){

      out.write("\r\n\t\t/&nbsp;");
      out.write("<select data-dojo-type=\"dijit/form/Select\" name=yyyy >\r\n");

	for(int y = bean.startyear; y <= bean.thisyear; y ++ ){
		out.println("<option value=\"" + y + "\" " + 
			( String.valueOf(y).equals(yyyy) ? "selected=\"selected\"" : "" )
			+ " >" + y + "</option>" );
	}

      out.write("\r\n\t\t");
      out.write("</select>&nbsp;\r\n\r\n");

}

      out.write("\r\n\r\n\t\t");
      // The << and >> buttons post operation "before" or "after" with the currently chosen date.
      out.write("<button data-dojo-type=\"dijit/form/Button\" type=\"button\" onclick=\"javascript:ba('before')\" value=\"&lt;&lt;\" class=\"button_ss\">&lt;&lt;");
      out.write("</button>\r\n\t\t");
      out.write("<button data-dojo-type=\"dijit/form/Button\" type=\"button\" class=\"button_ss\" onclick=\"javascript:ba('after')\">&gt;&gt;");
      out.write("</button>\r\n\t\t");
      out.write("</td>");
      out.write("</tr>\r\n\t\t");

	// Without the admin selector the user filter still round-trips as a hidden field, escaped for
	// the attribute.
	if(!isAdminLog){ 
	
      out.write("\r\n\t\t");
      out.write("<input type=hidden name=user value=\"");
      out.print(_jspx_html(bean.user));
      out.write("\" >\r\n\t\t");

	} else { 
	
      out.write("\r\n\t\t\t");
// The selector starts with the current user as its only real option, so its value survives until
// the JSON list replaces the options and restores that value.
if(Setting.CALLLOG_USER){
      out.write("\r\n\t\t\t\t");
      out.write("<tr>\r\n\t\t\t\t\t");
      out.write("<td>\r\n\t\t\t\t\t\t");
      out.write("<label class=\"row_title\" for=\"user\">");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.USERFILTER"));
      out.write("</label>\r\n\t\t\t\t\t");
      out.write("</td>\r\n\t\t\t\t\t");
      out.write("<td colspan=\"3\" >\r\n\t\t\t\t\t\t");
      // This commented-out input is still written into the page, with the user value escaped.
      out.write("<!-- input class=\"mid_input\" type=\"text\" name=\"user\" value=\"");
      out.print( bean.user == null || bean.user.equals("") ? "" : _jspx_html(bean.user) );
      out.write("\" -->\r\n\t\t\t\t\t\t");
      out.write("<select data-dojo-type=\"dijit/form/Select\" id=\"select_user_log\" style=\"width:140px;\" name=\"user\" >\r\n\t\t\t\t\t\t\t");
      out.write("<option value=\"");
      out.print( bean.user == null || bean.user.equals("") ? "" : _jspx_html(bean.user) );
      out.write("\" >");
      out.print( bean.user == null || bean.user.equals("") ? "-Select-" : _jspx_html(bean.user) );
      out.write("</option>\r\n\t\t\t\t\t\t\t");
      out.write("<option value=\"\" >(Loading...)");
      out.write("</option>\r\n\t\t\t\t        ");
      out.write("</select>\r\n\t\t\t\t\t");
      out.write("</td>\r\n\t\t\t\t");
      out.write("</tr>\r\n\t\t\t");
}
      out.write("\r\n\t\t");
}
      out.write("\r\n\t\t");
      out.write("<tr>\r\n\t\t\t");
      out.write("<td>\r\n\t\t\t\t");
      out.write("<label class=\"row_title\" for=\"\">");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.STARTTIME"));
      out.write("</label>\r\n\t\t\t");
      out.write("</td>\r\n\t\t\t");
      out.write("<td>\r\n\t\t\t\t\t");
      out.write("<select data-dojo-type=\"dijit/form/Select\" name=\"starttime\" >\r\n\t\t\t\t\t\t");

// Builds 48 options at 30-minute steps. The value is 24-hour "HH:MM" and matches bean.starttime;
// the label is 12-hour. For example, i=0 gives "00:00" / "12:00 AM", i=12 gives "12:00 PM", and
// i=13, j=30 gives "13:30" / "01:30 PM".
int i;

for( i = 0; i < 24 ; i ++ ){

 	for(int j = 0; j < 60 ; j += 30 ){

 		String n1 = i < 10 ? "0" + i : "" + i ;
 		String n2 = j < 10 ? "0" + j : "" + j ;
 		String time = n1 + ":" + n2;

 		int i1 = (i==0) ? 12 : ( i > 12 ? i - 12 : i );
 		String n3 = i1 < 10 ? "0" + i1 : "" + i1 ;
 		String time2 = n3 + ":" + n2 + " " + ( (i > 11 ) ? "PM" : "AM");
 		
      out.write("\r\n\t\t\t\t\t\t");
      out.write("<option value=\"");
      out.print(time);
      out.write("\" ");
      // bean.starttime must not be null here, because equals is called on it.
      out.print( bean.starttime.equals( time ) ? "selected=\"selected\"" : "" );
      out.write(" >");
      out.print(time2);
      out.write("</option>\r\n\t\t\t\t\t\t");

	}
}

      out.write("\r\n\t\t\t\t\t");
      out.write("</select>\r\n\t\t\t");
      out.write("</td>\r\n\t\t\t");
      out.write("<td>\r\n\t\t\t\t");
      out.write("<label class=\"row_title\" for=\"\">");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.MAXCOUNT"));
      out.write("</label>\r\n\t\t\t");
      out.write("</td>\r\n\t\t\t");
      out.write("<td>\r\n\t\t\t\t");
 // Only the six listed limits can be selected. If bean.maxcount holds another value, no option is
 // marked selected.
 String strmax = String.valueOf( bean.maxcount ); 
      out.write("\r\n\t\t\t\t");
      out.write("<select data-dojo-type=\"dijit/form/Select\" name=\"maxcount\" class=\"select_c4\" >\r\n\t\t\t\t\t");
      out.write("<option value=\"10\" ");
      out.print( strmax.equals("10") ? "selected=\"selected\"" : "" );
      out.write(" >10");
      out.write("</option>\r\n\t\t\t\t\t");
      out.write("<option value=\"50\" ");
      out.print( strmax.equals("50") ? "selected=\"selected\"" : "" );
      out.write(" >50");
      out.write("</option>\r\n\t\t\t\t\t");
      out.write("<option value=\"100\" ");
      out.print( strmax.equals("100") ? "selected=\"selected\"" : "" );
      out.write(" >100");
      out.write("</option>\r\n\t\t\t\t\t");
      out.write("<option value=\"500\" ");
      out.print( strmax.equals("500") ? "selected=\"selected\"" : "" );
      out.write(" >500");
      out.write("</option>\r\n\t\t\t\t\t");
      out.write("<option value=\"1000\" ");
      out.print( strmax.equals("1000") ? "selected=\"selected\"" : "" );
      out.write(" >1000");
      out.write("</option>\r\n\t\t\t\t\t");
      out.write("<option value=\"5000\" ");
      out.print( strmax.equals("5000") ? "selected=\"selected\"" : "" );
      out.write(" >5000");
      out.write("</option>\r\n\t\t\t\t");
      out.write("</select>\r\n\t\t\t");
      out.write("</td>\r\n\t\t");
      out.write("</tr>\r\n\t\t\t\t\r\n\t\t");
      out.write("<tr>");
      out.write("<td>\r\n\t\t\t");
      out.write("<label class=\"row_title\" for=\"\">&nbsp;");
      out.write("</label>\r\n\t\t");
      out.write("</td>");
      out.write("<td colspan=\"3\" >\r\n\t\t\t");
      out.write("<div class=\"vivid\">");
      // Both buttons post the date form: "submit" redisplays the table and "csv" requests the
      // export.
      out.write("<button data-dojo-type=\"dijit/form/Button\"  type=\"button\" class=\"button_s\" onclick=\"javascript:ba('submit')\">");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.SUBMIT"));
      out.write("</button>");
      out.write("</div>\r\n\t\t\t");
      out.write("<div class=\"nonvivid\">");
      out.write("<button data-dojo-type=\"dijit/form/Button\" type=\"button\" class=\"button_s\" onclick=\"javascript:ba('csv')\">");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.CSV"));
      out.write("</button>");
      out.write("</div>\r\n\t\t");
      out.write("</td>");
      out.write("</tr>\r\n\t\t");
      out.write("</tbody>\r\n\t\t");
      out.write("</table>\r\n\t");
      out.write("</form>\r\n\t");
      out.write("</div>\r\n");


	// cnt counts table rows written and drives both the one-time table header and the no-log
	// message. fullFlag records that the limit was hit. first stays true until a record at or
	// after startT is accepted.
	int cnt = 0;

	boolean fullFlag = false;
	boolean first = true;

// The file is read only when the bean has one and HTML output is requested. Otherwise cnt stays 0
// and the no-log row is written.
if(bean.file != null && bean.html ){
	BufferedReader br = null;
	FileInputStream fs = null;

	int m=0;
	// m counts accepted records against maxcount. startrec tells a session row whether it
	// continues the row opened by a call line (0) or must open its own row (1).
	int startrec = 1;
		
try{

	fs = new FileInputStream(bean.file);
	br = new BufferedReader( new InputStreamReader(fs) );

	String line;

	while( true ){

		line=br.readLine();
		
		// An empty line ends reading entirely, just like end of file; lines after it are never
		// shown.
		if( line == null || line.length() == 0 ){
			break;
		}
		
		// a line starting with '#' carries the call start/end times; the following lines hold the call's sessions
		if( bean.user.length() == 0 && line.charAt(0) == '#' ){

			// The '#' is stripped before splitting. Field 0 is the call start and field 1 the call
			// end, both epoch milliseconds.
			String[] st = StrEscape.split(line.substring(1), ',' );

			if( st.length < 2 ){
				continue;
			}

			long ts1 = com.galvetix.util.StringUtil.toLong( st[0], 0L );

			// Only leading records are compared with startT. Once one is accepted, every later
			// group is shown regardless of its time.
			if( first && ts1 < startT ){
				continue;
			}

			first = false;

			// With maxcount 10, the 11th accepted group sets fullFlag and stops reading, so at
			// most 10 groups are shown.
			++m;
			if( m > bean.maxcount ){
				fullFlag = true;	
				break;
			}

			// The header is written once, just before the first row, and its columns must follow
			// the same UIOptions flags as the cells written below.
			if(cnt==0){

	
				if( bean.user.length() == 0 ){

      out.write("\r\n\t");
      out.write("<table class=\"t_list\" id=\"tblActiveCallsList\">\r\n\t\t");
      out.write("<thead>\r\n\t\t\t");
      out.write("<tr>\r\n\t\t\t");
// The recording column appears only when LOG_CALL_RECORDING is on and recordings are not kept in
// the mailbox; the cell code applies the same pair of tests.
if(UIOptions.LOG_CALL_START){
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.CALL_START"));
      out.write("</th>\r\n\t\t\t");
}
      out.write("\r\n\t\t\t");
if(UIOptions.LOG_CALL_END){
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.CALL_END"));
      out.write("</th>\r\n\t\t\t");
}
      out.write("\r\n\t\t\t");
if(UIOptions.LOG_USER){
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.USER"));
      out.write("</th>\r\n\t\t\t");
}
      out.write("\r\n\t\t\t");
if(UIOptions.LOG_ARS){
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.ARS"));
      out.write("</th>\r\n\t\t\t");
}
      out.write("\r\n\t\t\t");
if(UIOptions.LOG_CALLTYPE){
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.CALLTYPE"));
      out.write("</th>\r\n\t\t\t");
}
      out.write("\r\n\t\t\t");
if(UIOptions.LOG_YOUR_URI){
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.YOUR_URI"));
      out.write("</th>\r\n\t\t\t");
}
      out.write("\r\n\t\t\t");
if(UIOptions.LOG_MY_URI){
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.MY_URI"));
      out.write("</th>\r\n\t\t\t");
}
      out.write("\r\n\t\t\t");
if(UIOptions.LOG_TALK_START){
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.TALK_START"));
      out.write("</th>\r\n\t\t\t");
}
      out.write("\r\n\t\t\t");
if(UIOptions.LOG_DISCONNECT){
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.DISCONNECT"));
      out.write("</th>\r\n\t\t\t");
}
      out.write("\r\n\t\t\t");
if(UIOptions.LOG_TALK_LENGTH){
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.TALK_LENGTH"));
      out.write("</th>\r\n\t\t\t");
}
      out.write("\r\n\t\t\t");
if(UIOptions.LOG_CALL_RECORDING){
      out.write("\r\n\t\t\t\t\t");
if(false == Setting.RECORD_IN_MAILBOX ){
      out.write("\r\n\t\t\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.CALL_RECORDING"));
      out.write("</th>\r\n\t\t\t\t\t");
}
      out.write("\r\n\t\t\t");
}
      out.write("\r\n\t\t\t");
      out.write("</tr>\r\n\t\t");
      out.write("</thead>\r\n\t\t");
      out.write("<tbody>\r\n\r\n\t\t\t\t\t\t\t");

				}else{

      out.write("\r\n\r\n\r\n\t");
      out.write("<table class=\"t_list\" id=\"tblActiveCallsList\">\r\n\t\t");
      out.write("<thead>\r\n\t\t\t");
      out.write("<tr>\r\n\t\t\t");
if(UIOptions.LOG_ARS){
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.ARS"));
      out.write("</th>\r\n\t\t\t");
}
      out.write("\r\n\t\t\t");
if(UIOptions.LOG_CALLTYPE){
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.CALLTYPE"));
      out.write("</th>\r\n\t\t\t");
}
      out.write("\r\n\t\t\t");
if(UIOptions.LOG_YOUR_URI){
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.YOUR_URI"));
      out.write("</th>\r\n\t\t\t");
}
      out.write("\r\n\t\t\t");
if(UIOptions.LOG_MY_URI){
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.MY_URI"));
      out.write("</th>\r\n\t\t\t");
}
      out.write("\r\n\t\t\t");
if(UIOptions.LOG_TALK_START){
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.TALK_START"));
      out.write("</th>\r\n\t\t\t");
}
      out.write("\r\n\t\t\t");
if(UIOptions.LOG_DISCONNECT){
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.DISCONNECT"));
      out.write("</th>\r\n\t\t\t");
}
      out.write("\r\n\t\t\t");
if(UIOptions.LOG_TALK_LENGTH){
      out.write("\r\n\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.TALK_LENGTH"));
      out.write("</th>\r\n\t\t\t");
}
      out.write("\r\n\t\t\t");
if(UIOptions.LOG_CALL_RECORDING){
      out.write("\r\n\t\t\t\t");
if(false == Setting.RECORD_IN_MAILBOX ){
      out.write("\r\n\t\t\t\t\t");
      out.write("<th>");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxLog.CALL_RECORDING"));
      out.write("</th>\r\n\t\t\t\t");
}
      out.write("\r\n\t\t\t");
}
      out.write("\r\n\t\t\t");
      out.write("</tr>\r\n\t\t");
      out.write("</thead>\r\n\t\t");
      out.write("<tbody>\r\n\r\n\t\t\t\t\t\t\t");

				}
			}


			// An unparsable end time defaults to 1, so only a group whose two times both parse as
			// 0 is skipped. Such a group has already counted toward maxcount but adds no row.
			long timein = com.galvetix.util.StringUtil.toLong( st[1], 1L );
			
			if( timein == 0 && ts1 == 0 ){
				continue;
			}

			String style = " style=\"border-bottom-style:dotted;\" ";
			// This row is left open: the first session line after it adds its cells to the same
			// row and closes it.
			out.print("<tr>");
			
if(UIOptions.LOG_CALL_START){
				out.print( "<td " 
					+ style 
					+ " >" );
				out.print(bean.suser.getUserTimeString2(ts1));
				out.print("</td>");
}
if(UIOptions.LOG_CALL_END){
				out.print( "<td " 
					+ style 
					+ " >" );
				out.print(bean.suser.getUserTimeString2(timein));
				out.println("</td>");
}
			// cnt is incremented here. The check uses its old value, so the thread pauses 1 ms on
			// rows 0, 30, 60 and so on.
			if( cnt++ % 30 == 0){
				Thread.sleep(1L);
			}
			startrec = 0;
		
		} else {
		
			// Session fields as used below: 0 is the user, 1 the ARS value, 2 the call type index,
			// 3 and 4 the URIs, 6 the talk start in ms, 7 the duration in ms, and 8 or 9 the
			// recording id.
			String[] st = StrEscape.split(line, ',' );
			
			if( st.length < 8 ){
				continue;
			}

			// With a user filter each session is its own record, so the start-time and maxcount
			// checks use the talk start in field 6.
			if( bean.user.length() != 0 ){

					long starts =com.galvetix.util.StringUtil.toLong( st[6], 0 );	
				
				if( first && starts < startT ){
					continue;
				}
			
				first = false;

				++m;
				if( m > bean.maxcount ){
					fullFlag = true;	
					break;
				}

			}

			// Without a user filter, sessions before the first accepted call group are dropped.
			if( first == true ){
				continue;
			}

			if(cnt==0){

	
				if( bean.user.length() == 0 ){

      // Header variant for the case where the first row written is a session row. Each cell text
      // is followed by the next "</th><th >" and the row is closed by "</th></tr>".
      out.println("<table class=\"t_list\" id=\"tblActiveCallsList\" style=\"border-bottom-width:1px;\" ><thead>");
if(UIOptions.LOG_CALL_START){
      out.println("<tr><th>" + bean.getMessage("jsp.pbxadmin.web.PbxLog.CALL_START") );
}
if(UIOptions.LOG_CALL_END){
      out.println("</th><th >" + bean.getMessage("jsp.pbxadmin.web.PbxLog.CALL_END") );
}
if(UIOptions.LOG_USER){
      out.println("</th><th >" + bean.getMessage("jsp.pbxadmin.web.PbxLog.USER"));
}
if(UIOptions.LOG_ARS){
      out.println("</th><th >" + bean.getMessage("jsp.pbxadmin.web.PbxLog.ARS"));
}
if(UIOptions.LOG_CALLTYPE){
      out.println("</th><th >" + bean.getMessage("jsp.pbxadmin.web.PbxLog.CALLTYPE"));
}
if(UIOptions.LOG_YOUR_URI){
      out.println("</th><th >" + bean.getMessage("jsp.pbxadmin.web.PbxLog.YOUR_URI"));
}
if(UIOptions.LOG_MY_URI){
      out.println("</th><th >" + bean.getMessage("jsp.pbxadmin.web.PbxLog.MY_URI"));
}
if(UIOptions.LOG_TALK_START){
      out.println("</th><th >" + bean.getMessage("jsp.pbxadmin.web.PbxLog.TALK_START"));
}
if(UIOptions.LOG_DISCONNECT){
      out.println("</th><th >" + bean.getMessage("jsp.pbxadmin.web.PbxLog.DISCONNECT"));
}
if(UIOptions.LOG_TALK_LENGTH){
      out.println("</th><th >" + bean.getMessage("jsp.pbxadmin.web.PbxLog.TALK_LENGTH"));
}
if(UIOptions.LOG_CALL_RECORDING){
if( false == Setting.RECORD_IN_MAILBOX ){
      out.println("</th><th >" + bean.getMessage("jsp.pbxadmin.web.PbxLog.CALL_RECORDING"));
}
}
      out.println("</th></tr>");
      out.println("</thead><tbody>");

				}else{

      out.println("<table class=\"t_list\" id=\"tblActiveCallsList\" style=\"border-bottom-width:1px;\" ><thead>");
if(UIOptions.LOG_ARS){
      out.println("<tr><th >" + bean.getMessage("jsp.pbxadmin.web.PbxLog.ARS"));
}
if(UIOptions.LOG_CALLTYPE){
      out.println("</th><th >" + bean.getMessage("jsp.pbxadmin.web.PbxLog.CALLTYPE"));
}
if(UIOptions.LOG_YOUR_URI){
      out.println("</th><th >" + bean.getMessage("jsp.pbxadmin.web.PbxLog.YOUR_URI"));
}
if(UIOptions.LOG_MY_URI){
      out.println("</th><th >" + bean.getMessage("jsp.pbxadmin.web.PbxLog.MY_URI"));
}
if(UIOptions.LOG_TALK_START){
      out.println("</th><th >" + bean.getMessage("jsp.pbxadmin.web.PbxLog.TALK_START"));
}
if(UIOptions.LOG_DISCONNECT){
      out.println("</th><th >" + bean.getMessage("jsp.pbxadmin.web.PbxLog.DISCONNECT"));
}
if(UIOptions.LOG_TALK_LENGTH){
      out.println("</th><th >" + bean.getMessage("jsp.pbxadmin.web.PbxLog.TALK_LENGTH"));
}
if(UIOptions.LOG_CALL_RECORDING){
if( false == Setting.RECORD_IN_MAILBOX ){
      out.println("</th><th >" + bean.getMessage("jsp.pbxadmin.web.PbxLog.CALL_RECORDING"));
}
}
      out.println("</th></tr>");
      out.println("</thead><tbody>");

				}

			}


			String style = " style=\"border-bottom-style:dotted;\" ";
		
			// Grouped layout: the first session after a call line continues that row (startrec 0).
			// Later sessions open a new row with blank start and end cells and a dotted top
			// border. startrec is set back to 1 for the next session.
			if( bean.user.length() == 0 ){

				if( startrec == 1 ){
				
					style = " style=\"border-top-style:dotted;border-bottom-style:dotted;\" ";
					out.print("<tr>");
				
if(UIOptions.LOG_CALL_START){
					out.print( "<td " 
						+ style
						+ " >&nbsp;</td>");
}

if(UIOptions.LOG_CALL_END){
					out.print( "<td " 
						+ style 
						+ " >&nbsp;</td>");
}
				}
				
if(UIOptions.LOG_USER){
				out.print( "<td "
					+ style 
					+ ">" );
				out.print(_jspx_html(st[0]));
				out.print("</td>");
}
				startrec = 1;
			} else {
				out.print("<tr>" );
			}
// The full ARS value goes in an escaped tooltip when longer than 20 chars. With
// LOG_ARS_WITHOUT_TEMPLATENAME, only the text after the first '*' is shown, so "tmpl*route1"
// displays "route1". Text without '*' is shown whole.
if(UIOptions.LOG_ARS){
				out.print( "<td "
					+ style 
					+ ( st[1].length() > 20 ? "TITLE=\"" + HtmlUtil.escape( st[1] ) + "\"": "" )
					+ " align=center  >" );
					String a = st[1];
					if (UIOptions.LOG_ARS_WITHOUT_TEMPLATENAME) {
						int sep = a.indexOf('*');
						if (sep >= 0) {
							out.print(HtmlUtil.toTableString(a.substring(sep+1), 20));
						} 
						else {
							out.print(HtmlUtil.toTableString(a, 20));
						}
					}
					else {
						out.print(HtmlUtil.toTableString(a, 20));
					}
				out.print("</td>");
}
if(UIOptions.LOG_CALLTYPE){
				out.print( "<td  " 
					+ style
					+ " align=center >" );
				// The parsed index (0 if unparsable) must lie within STR_CALLTYPE. Any other value
				// throws ArrayIndexOutOfBoundsException, which ends the page through the outer
				// catch.
				out.print(  PbxLog.STR_CALLTYPE[ StringUtil.toInt(  st[2],0) ]);
				out.print("</td>");
}
if(UIOptions.LOG_YOUR_URI){
				out.print( "<td " 
					+ " " + style + " " 
					+ ( st[3].length() > 26 ? "TITLE=\"" + HtmlUtil.escape( st[3] ) + "\"": "" )
					+ " >" );
				// The displayed text passes through StrEscape.remind, while the tooltip escapes
				// the raw field.
				out.print(HtmlUtil.toTableString( StrEscape.remind(st[3]), 26));
				out.print("</td>");
}
if(UIOptions.LOG_MY_URI){
				out.print( "<td " 
					+ " " + style + " "
					+ ( st[4].length() > 26 ? "TITLE=\"" + HtmlUtil.escape( st[4] ) + "\"": "" )
					+ " >" );
				out.print(HtmlUtil.toTableString( StrEscape.remind(st[4]), 26));
				out.print("</td>");
}
if(UIOptions.LOG_TALK_START){
				out.print( "<td " 
					+ " " + style
					+ " >" );
				out.print(HtmlUtil.escape( bean.suser.getUserTimeString2(StringUtil.toLong(st[6], 0L)) ));
				out.print("</td>");
}
if(UIOptions.LOG_DISCONNECT){
				out.print( "<td " 
					+ " " + style
					+ " >" );
				// The disconnect time is talk start plus duration: start 1000000 plus 65000 ms is
				// formatted as time 1065000.
				out.print( HtmlUtil.escape( bean.suser.getUserTimeString2(StringUtil.toLong(st[6], 0L) + StringUtil.toInt( st[7], 0)) ));
				out.print("</td>");
}
if(UIOptions.LOG_TALK_LENGTH){
				out.print( "<td " 
					+ " " + style
					+ " align=center >" );
				// Milliseconds are divided down to whole seconds before formatting: 65000 ms
				// becomes 65, and 999 ms becomes 0.
				out.print(PbxLog.dateUtil.secToTimeString(StringUtil.toInt( st[7], 0) / 1000));
				out.print("</td>");
}

if(UIOptions.LOG_CALL_RECORDING){
if( false == Setting.RECORD_IN_MAILBOX ){
				out.print( "<td " 
					+ " " + style
					+ " align=center >" );

				// The recording id sits in field 8 with a user filter and in field 9 without one.
				int index = 8;
      
       if( bean.user.length() == 0 ){

         index = 9;
       }

				if( st.length > index && st[index].length() > 0 ){

					boolean found = false;

      				// A ';'-separated value lists several ids, and the link is shown if any "<user
      				// record dir>/<id>.ul" is a file. For "a;b", a.ul is checked first and b.ul
      				// only if a.ul is missing.
      				if( st[index].indexOf(';') >= 0 ){

       					ArrayList l = new ArrayList();

						StringUtil.separate(l, st[index], ';' );

						for( int k = 0; k < l.size(); k ++ ){
 
         					File f =
           					new File(
        					(bean).getProcessUserManager().getUserRecordDir(st[0]) 
         						+ "/" + (String)l.get(k) + ".ul" );

       							if( f.isFile() ){
	       							found = true;
	       							break;
	       						}
	       				
      					}

      				}else{

         				File f =
           					new File(
           					(bean).getProcessUserManager().getUserRecordDir(st[0]) 
           						+ "/" + st[index] + ".ul" );

       					if( f.isFile() ){
	       					found = true;
	       				}
      				}


					if( found ){

						// A password is asked for only when an admin views recordings and
						// CHECK_PW_ACCESS_REC is set, and only until the session holds "ok" for
						// that user. The key includes the tenant when UserManager.TNT is set.
						boolean flag = Setting.CHECK_PW_ACCESS_REC;
		       			boolean needpw = false;

		       			if( bean.bAdmin && flag ){

		       				if( UserManager.TNT ){

		       					needpw = "ok".equals( bean.getSessionValue( "^^pw^check." + bean.um.tenant + "-" + st[0] ) ) == false;

		       				} else {
		       				
		       					needpw = "ok".equals( bean.getSessionValue( "^^pw^check." + st[0] ) ) == false;
		       				}
		       			}

						if( needpw  ){

      out.write("\r\n\t\t\t\t\t\t\t\t\t\t ");
      out.write("<a href=\"javascript:inputpw('");
      // The user name is JavaScript-escaped because it lands inside a single-quoted argument of
      // inputpw().
      out.print( _jspx_js(st[0]) );
      out.write("')\" >");
      out.print(bean.getMessage("jsp.pbxadmin.web.PbxMessageList.NEEDS_USER_PASSWORD"));
      out.write("</a>\t\r\n\t\t\t\t\t\t\t\t\t");

						} else {

      out.write("\r\n\t\t\t\t\t\t\t\t\t\t");
      // The URL is put in data-br-src rather than src, so the page script can add the common
      // parameters before the player loads it. preload="none" avoids fetching audio up front. The
      // file id is "<user>,<recording field>", passed with the full field, even when it lists
      // several ids.
      out.write("<audio style=\"width:140px;\" data-br-src=\"gate?bean=");
      out.print(HtmlUtil.escapeDq(bean.getBeanName()));
      out.write("&user=");
      out.print(HtmlUtil.escapeDq(bean.user));
      out.write("&fileid=");
      out.print(HtmlUtil.escapeDq(st[0]));
      out.write(",");
      out.print(HtmlUtil.escapeDq(st[index]));
      out.write("&operation=play&fm=pcm16&rtype=206\" controls=\"true\" preload=\"none\" >\r\n\t\t\t\t\t\t\t\t\t\t");
      out.write("</audio>\t\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t\t\t\t");
      out.write("<a href=\"javascript:play('");
      // The download link posts fpost with operation "play". The delete link asks for confirmation
      // before posting "delete" with the same file id.
      out.print( _jspx_js(st[0] + ',' + st[index]) );
      out.write("')\" >");
      out.write("<img border=0  src=\"common/images/icn_download_16x16.png\" alt=\"Download\" >");
      out.write("</a>\r\n\t\t\t\t\t\t\t\t\t\t");
      out.write("<a href=\"javascript:dl('");
      out.print( _jspx_js(st[0] + ',' + st[index]) );
      out.write("')\" >");
      out.write("<img border=0  src=\"common/images/icn_delete_16x16.png\" alt=\"Delete\" >");
      out.write("</a>\r\n\t\t\t\t\t\t\t\t\t");

						}
					}

				}


				out.print("</td>");
}
}

				// Closes the row whether it was opened by this session or by the preceding call
				// line.
				out.println("</tr>");

				if( cnt++ % 30 == 0){
					Thread.sleep(1L);
				}

		}

	}

} finally { 
		// Runs whether reading ended normally, by the limit break or by an exception; the reader
		// is closed before the underlying stream.
		IOUtil.close(br);
		IOUtil.close(fs);
}
}

	// Covers no file, a file with no accepted records and a file whose records were all filtered
	// out.
	if( cnt == 0 ){
		out.println("<tr><td>");
		out.println(bean.NOLOG() );
		out.println("</td></tr>");
	}


      out.write("\r\n");
      out.write("</tbody>\r\n");
      out.write("</table>\r\n");

	if( fullFlag ){
	
      out.write("\r\n   \t");
      out.write("<br />");
      out.write("<div class=\"message\" >");
      // $max$ in the localized message is replaced by the limit, so with maxcount 100 the text
      // shows 100.
      out.print(StringUtil.replace(bean.getMessage("jsp.pbxadmin.web.PbxLog.OVER_MAX"),"$max$",String.valueOf( bean.maxcount )));
      out.write("</div>\r\n");
 } 
      out.write("\r\n");
      out.write("</td>");
      out.write("</tr>");
      out.write("</table>\r\n");
      // This form repeats the current filter so that play, delete and password posts return to the
      // same view. The script fills fileid, passwd and passwd_user before submitting.
      out.write("<form name=fpost action=\"gate\" method=POST  >\r\n\t");
      out.write("<input type=hidden name=bean value=\"");
      out.print(bean.getBeanName());
      out.write("\" >\r\n\t");
      out.write("<input type=hidden name=user value=\"");
      out.print(bean.user == null ? "" : _jspx_html(bean.user) );
      out.write("\" >\r\n\t");
      out.write("<input type=hidden name=operation value=\"\" >\r\n\t");
      out.write("<input type=hidden name=\"starttime\" value=\"");
      out.print( _jspx_html(bean.starttime) );
      out.write("\" />\r\n\t");
      out.write("<input type=hidden name=\"maxcount\" value=\"");
      out.print( bean.maxcount );
      out.write("\" />\r\n\t");
      out.write("<input type=hidden name=\"yyyy\" value=\"");
      out.print( _jspx_html(bean.yyyy) );
      out.write("\" />\r\n\t");
      out.write("<input type=hidden name=\"mm\" value=\"");
      out.print( _jspx_html(bean.mm) );
      out.write("\" />\r\n\t");
      out.write("<input type=hidden name=\"dd\" value=\"");
      out.print( _jspx_html(bean.dd) );
      out.write("\" />\r\n\t");
      out.write("<input type=hidden name=\"fileid\" value=\"\" />\r\n\t");
      out.write("<input type=hidden name=\"rtype\" value=\"\" />\r\n\t");
      out.write("<input type=hidden name=\"passwd\" value=\"\" />\r\n\t");
      out.write("<input type=hidden name=\"passwd_user\" value=\"\" />\r\n\t");
      out.write("<input type=hidden name=\"fm\" value=\"\" />\r\n");
      out.write("</form>\r\n\r\n");
    } catch (Throwable t) {
        // Buffered output not yet sent is discarded before the page context handles the exception.
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // The page context is released on every path, including after an exception.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
