/*
 * Renders the administration page that lists outbound routes in one pass through _jspService. The
 * page has four parts in order: an HTML head with loader setup and session-derived script
 * variables, a side menu chosen by the caller's role and tenant mode, and a tab strip chosen by
 * the selected top menu. The body then holds a filter form, a paged route table with running
 * status and copy/delete links, and a one-row table of global variables. All state comes from the
 * request's bean, which is cast to PbxRouteList as rbean and to PbxAdminBase elsewhere, and
 * request attributes carry menu choices from the code that sets them to the menu code that reads
 * them back. The body starts hidden and is only shown in the browser after every registered
 * before-display callback, including this page's own, has finished.
 */
package org.apache.jsp;

import com.galvetix.admintool.skin.SkinInfo;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.route.Route;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.web.PbxRoute;
import com.galvetix.pbxadmin.web.PbxRouteList;
import com.galvetix.sipadmin.PbxBean;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.web.Provisioning;
import com.galvetix.util.HtmlUtil;
import com.galvetix.util.NetUtil;
import com.galvetix.util.StringUtilEx;
import com.galvetix.web.Bean;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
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
 * Servlet page class; the container calls _jspService once per request, and the class itself holds
 * no per-request fields, only the static include list.
 */
public class PbxRouteList_jsp extends HttpJspBase {

	/**
	 * Paths of the page fragments whose markup is merged into this page. The list is filled once
	 * in the static block and handed out by getIncludes, and it is shared by all instances; no
	 * shown code changes it after class load.
	 */
	private static Vector _jspx_includes = null;

	static {
		// The initial capacity of 7 matches the seven add calls. PbxTopMenu.jsp is listed twice,
		// as its menu code also appears twice in the body: once under the "sa_single" setting and
		// once under "sa_mt".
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
     * Writes one header cell per custom field whose show_list flag is set, keeping list order, and
     * uses rbean.toFieldStr to turn the field's name into header text. An empty list writes
     * nothing. It is called just before makeValList with the same field list, so header and data
     * cells are matched by position only.
     */
    public void makeValListHeader(PbxRouteList rbean, Writer out, ArrayList fields) throws IOException{
	    for( int i = 0; i < fields.size(); i++ ){
		    // The list must hold PbxRoute.CustomField objects; any other element makes this cast
		    // throw, and the exception ends the page in the catch block of _jspService.
		    PbxRoute.CustomField field = (PbxRoute.CustomField)fields.get(i);
		    // show_list is the only test here, whereas makeValList also filters by field type
		    // before writing a cell.
		    if( field.show_list ){
			    out.write("<th>");
			    out.write( rbean.toFieldStr(field.fieldname) );
			    out.write("</th>");
		    }
	    }
    }
	
    /**
     * Writes the data cells of the single global-variable row. For each field with show_list set
     * and a type of 1, 2 or 6, it looks the value up in gval by the field's vname using the
     * characters in ci, and falls back to the field's initval when nothing is stored. Type-2
     * values are then mapped to display text through the field's inputrule, and the result is
     * written through HtmlUtil.toTableString. The active argument only picks the cell class.
     */
    public void makeValList(PbxRouteList rbean, Writer out, ArrayList fields, String[] gval, char ci[], boolean active) throws IOException{
        for( int i = 0; i < fields.size(); i++ ){
            PbxRoute.CustomField field = (PbxRoute.CustomField)fields.get(i);
            if( field.show_list ){
                // only these field types are listed
                boolean bTypeOk=false;
                // Fields of any other type produce no cell here even with show_list set, while
                // makeValListHeader still writes a header cell for them.
                if( field.type == 1 ){
                    bTypeOk = true;
                }
                else if(  field.type == 2 ){
                    bTypeOk = true;
                }
                else if(  field.type == 6 ){
                    bTypeOk = true;
                }
                if( false == bTypeOk ){
                    continue;
                }
                String data = null;
                // getOneData searches gval for the entry belonging to this field's vname using the
                // characters in ci. A null result means the variable has no stored value, so the
                // field's configured initval is shown instead.
                data = PbxRoute.getOneData( gval, field.vname, ci );
                if( data == null ){
                    data = field.initval;
                }
                // Type-2 fields store a code but display a label. The inputrule is split into
                // pairs, and the first pair whose second element equals the stored value supplies
                // the label from its first element. For example, a pair {"Off","0"} turns a stored
                // "0" into "Off". With no matching pair the stored value is shown unchanged, and
                // because the loop stops at the first match, a repeated code later in the rule
                // never wins.
                if( field.type == 2 ){
                    String pairs[][] = StringUtilEx.toPairArray( field.inputrule, ':', ';' );
                    boolean bFound=false;
                    for( int j = 0; j < pairs.length; j++ ){
                        if( data.equals( pairs[j][1] ) ){
                            bFound = true;
                            data = pairs[j][0];
                            break;
                        }
                    }
                }

                // active changes only the styling. The global-variable call passes true and gets
                // plain cells, while false would give every cell the disabled class.
                if( active ){
                    out.write("<td>");
                }
                else{
                    out.write("<td class=\"disabled\" >");
                }
                // The value written is the label after the type-2 mapping, not the stored code;
                // HtmlUtil.toTableString turns it into cell content.
                out.write( HtmlUtil.toTableString(data) );
                out.write("</td>");
            }
        }
    }
    
    /**
     * Joins an int array into a comma-separated string and leaves a position empty when its value
     * is negative, so the commas still mark every index. For example, {3, -1, 5} gives "3,,5". A
     * null array gives "", and an empty array also gives "". The buffer size of five characters
     * per value plus two is only an initial capacity, so longer numbers still fit.
     */
    public static String toMaxlineStr( int[] maxlines ){
        if( maxlines == null ){
            return "";
        }
        StringBuffer buf = new StringBuffer( maxlines.length * 5 + 2 );
        for( int i = 0; i < maxlines.length; i++ ){
            // A separator goes before every element except the first, so the result always has
            // length minus one commas, whichever values are skipped.
            if( i != 0 ){
                buf.append( ',' );
            }
            if( maxlines[i] >= 0 ){
                buf.append( maxlines[i] );
            }
        }
        return buf.toString();
    }
    
    private static String toJsStringContent( String s ){
        if( s == null ){
            return "";
        }
        StringBuffer buf = new StringBuffer( s.length() * 2 );
        for( int i = 0; i < s.length(); i++ ){
            char c = s.charAt( i );
            // Quotes, backslashes, angle brackets, ampersands, control characters and all
            // non-ASCII characters fall outside this set and take the escape path.
            if( (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.' || c == ' ' ){
                buf.append( c );
            }
            else{
                String hex = Integer.toHexString( c );
                buf.append( "\\u" );
                for( int j = hex.length(); j < 4; j++ ){
                    buf.append( '0' );
                }
                buf.append( hex );
            }
        }
        return buf.toString();
    }
    
    /**
     * Converts any object to a primitive boolean, with null treated as false; toBoolean decides
     * how a non-null value is read.
     */
    private static boolean toPrimitiveBoolean( Object obj ){
        return toBoolean( obj, Boolean.FALSE );
    }
    
    /**
     * Returns defaultval for null. Otherwise it parses obj.toString() with Boolean.valueOf, which
     * gives true only for the text true in any letter case. So "TRUE" gives true, while "yes" and
     * "1" give false, and a Boolean argument keeps its value.
     */
    private static Boolean toBoolean( Object obj, Boolean defaultval ){
        if( obj == null ){
            return defaultval;
        }
        return Boolean.valueOf( obj.toString() );
    }
    
    /**
     * Returns the shared list built in the static block itself, not a copy, so a caller that
     * changes it changes it for every instance.
     */
    public List getIncludes() {
        return _jspx_includes;
    }

    /**
     * Writes the whole page for one request in fixed order. The order is: head setup and script
     * variables, the side menu script, this page's script functions, and then the body with the
     * tab strip, filter form, route table, hidden fpost form and global variable table. Any
     * exception or error thrown while writing reaches the catch block, where unflushed output is
     * discarded and the page context handles the problem. The context is released in finally on
     * every path.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response) 
    throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;


        try {
            // The factory and page context come first because every later write goes through the
            // context's writer. If either step fails, pageContext stays null, and the catch and
            // finally blocks then skip their context calls.
            _jspxFactory = JspFactory.getDefaultFactory();
            // The content type is set before the page context creates its writer and before
            // anything is written, since headers go out with the first flush.
            response.setContentType("text/html;charset=UTF8");
            // The arguments ask for a session, an 8192-character buffer and automatic flushing.
            // Once the buffer fills, its content is sent and can no longer be withdrawn by the
            // catch block.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                    null, true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            pageContext.getSession();
            out = pageContext.getOut();
            // _jspx_out keeps the writer obtained here, so the catch block still has it when
            // clearing the buffer.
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
            // rbean is the route-list state for this request: the message, filter, paging, route
            // array, running info and global variables all come from it. The cast requires
            // Bean.getBean to return a PbxRouteList. Later sections cast the same lookup to
            // PbxAdminBase and PbxBean, so the bean must satisfy all of these casts, or a
            // ClassCastException ends the page in the catch block.
            PbxRouteList rbean = (PbxRouteList)Bean.getBean( request, response );
            out.write("\r\n");
            out.write("\r\n");
            out.write("    ");

				{
					out.write("\r\n        ");
					out.write("\r\n        ");
					out.write("\r\n        ");
					out.write("\r\n\t\t");

	// The braces around this section scope its locals, such as bean, _user, _wn and the license
	// values. This lets the menu and body sections declare variables with the same names without
	// clashing.
	PbxAdminBase bean = (PbxAdminBase)Bean.getBean( request, response );
	
                        out.write("\r\n        ");
                        out.write("<html>\r\n        ");
                        out.write("<head>\r\n        ");
                        out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n        ");
                        out.write("<meta http-equiv=\"pragma\" content=\"no-cache\" />\r\n        ");
                        out.write("<meta http-equiv=\"Cache-Control\" content=\"no-store,no-cache\" />\r\n        ");
                        out.write("<meta http-equiv=\"Expires\" content=\"Thu, 01 Dec 1994 16:00:00 GMT\" />\r\n        ");
                        out.write("<title>");
                        // showCopyRight chooses which product-name constant titles the window: PN
                        // when it returns true, PSN otherwise.
                        out.print( bean.showCopyRight() ? PbxAdminBase.PN : PbxAdminBase.PSN );
                        out.write(" Administration tool");
                        out.write("</title>\r\n        ");
                        out.write("<link rel=\"shortcut icon\" href=\"common/images/pbx/favicon.ico");
                        // rev_param is appended to every static asset URL in the head. Changing
                        // its value therefore makes browsers fetch fresh copies of the icon, the
                        // theme and the general style sheet.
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
                        // The body starts hidden through this rule, and only _showDocumentBody
                        // makes it visible again. That happens after the widgets are parsed and
                        // all before-display callbacks have finished.
                        out.write("<style type=\"text/css\">\r\n\t\t\tbody.galvetix {\r\n\t\t\t\tdisplay:none;\r\n\t\t\t}\r\n\t\t");
                        out.write("</style>\r\n\t\t");
                        out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n\t\t");
                        // dojoConfig must exist before the loader script further down runs,
                        // because the loader reads it when it starts. It sets asynchronous
                        // loading, no automatic parsing and the package locations under common/js.
                        out.write("<!--\r\n\t\t\tCACHE_BUST = ");
                        // A null cache-bust value becomes the script literal false, which turns
                        // the loader's cacheBust option off. Any other value is written as a
                        // quoted string.
                        out.print( PbxAdminBase.getCacheBust() == null ? "false" : "'" + HtmlUtil.escapeDq(PbxAdminBase.getCacheBust()) + "'");
                        out.write(";\r\n\t\t\tdojoConfig = {\r\n\t\t\t\tbaseUrl:\"common/js/\",\r\n\t            async: true, \r\n\t            isDebug: false,         \r\n\t            parseOnLoad: false,\r\n\t            tlmSiblingOfDojo:false,\r\n           \t\tcacheBust: CACHE_BUST,\r\n\t            packages:[\r\n\t\t            { name: \"dojo\", location: \"dojo/dojo\" },\r\n\t\t            { name: \"dijit\", location: \"dojo/dijit\" },\r\n\t\t            { name: \"dojox\", location: \"dojo/dojox\" },\r\n\t\t            { name: \"util\", location: \"dojo/util\" },\r\n\t\t            { name: \"galvetix\", location: \"dojo/galvetix\" }\r\n\t\t        ]\r\n            };\r\n\t\t\tvar _cookie_suffix = \"");
                        // _cookie_suffix is appended to each last-page cookie name written by the
                        // set...OpenPage functions near the end of this script.
                        out.print( bean.getCookieSuffix() );
                        out.write("\";\t\t\t\r\n        //-->\r\n\t    ");
                        out.write("</script>\r\n\t\t");
                        out.write("<script src='common/js/dojo/dojo/dojo");
                        // dojoExt is inserted between dojo and .js, so it decides which loader
                        // file the page requests.
                        out.print( PbxAdminBase.dojoExt() );
                        out.write(".js'>");
                        out.write("</script>\t\r\n        ");
                        out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n        ");
                        // scrollOnFocus is switched off on the form widget base class as soon as
                        // that module loads, before the parser creates any widget. The script then
                        // opens _onReadyTop, and everything printed from here to the end of the
                        // PBX variables becomes that function's body. All of it therefore runs
                        // only when the loader's ready handler fires.
                        out.write("<!--\r\n\t\trequire(\r\n\t\t\t[\"dijit/form/_FormWidget\"],\r\n\t\t\tfunction( _FormWidget ){\r\n\t\t           \t\t_FormWidget.prototype.scrollOnFocus = false;\r\n\t\t\t}\r\n\t\t);\r\n\t\r\n\t\t_CONTENT_PAGE = null;\r\n\t\t_SIDEMENU_CATEGORIES = [];\r\n\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS = [];\r\n\t\tfunction addOnBeforeDisplay( func ){\r\n\t\t\tON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.push(func);\r\n\t\t}\r\n\r\n\t\tfunction _onReadyTop(PbxContentPage, DojoDeferred ){\r\n\t\t\tvar _wn;\r\n\t\t\t");
                        {
                            // A null window name is written as the literal null and anything else
                            // as a double-quoted, escaped string, so the script variable _wn is
                            // always defined.
                            String _wn = bean.getWindowNameParam();
                            if( _wn == null ){
                                out.write("\r\n\t\t\t\t_wn = null;\r\n\t\t\t");
                            }
                            else{
                                out.write("\r\n\t\t\t\t_wn = \"");
                                out.print( HtmlUtil.escapeDq(_wn) );
                                out.write("\";\r\n\t\t\t");
                            }
                        }
                        out.write("\r\n\t\t\t");

	String _user = bean.getUser();

                        out.write("\r\n\t\t\tvar user = ");
                        // _user follows the null-or-quoted pattern used for every optional string
                        // in this block, so the script can test for null rather than for an empty
                        // string.
                        out.print( _user == null ? "null" : "\"" + HtmlUtil.escapeDq(_user) + "\"");
                        out.write(";\r\n\r\n\t\t\t");

	bean.getProcessTenant();

                        out.write("\r\n\r\n\t\t\tvar messages = {};\r\n\t\t\tvar variables = {\r\n\t\t\t\twindow__ : window,\r\n\t\t\t\t_wn : _wn,\r\n\t\t\t\tbeanname : \"");
                        // The bean name and the other strings are escaped for double quotes
                        // because each one lands inside a double-quoted script string.
                        out.print( HtmlUtil.escapeDq(bean.getBeanName()) );
                        out.write("\",\r\n\t\t\t\tuser : user,\r\n\t\t\t\tcategories: _SIDEMENU_CATEGORIES,\r\n\t\t\t\tcacheBust : CACHE_BUST,\r\n\t\t\t\tmessages : messages,\r\n\t\t\t\tisGalvetix : ");
                        out.print( UserManager.isGalvetix(bean.OCD) );
                        out.write(",\r\n\t\t\t\tWST : ");
                        out.print( bean.WST == null ? "null" : "\"" + HtmlUtil.escapeDq(bean.WST) + "\"");
                        out.write("\r\n\t\t\t};\r\n\t\t\t");
                        out.write("\r\n");
                        out.write("\r\n");
                        out.write("\r\n");

	// This lookup of the request bean accepts either kind of admin bean. A PbxBean is used
	// directly, and a SipAdminBase supplies the shared static pbxBean only when the static bPbx
	// flag is set. Any other bean, or a SIP bean without that flag, leaves pbxBean null, and then
	// none of the tenant, license or message entries below are written. Script code reading them
	// must cope with their absence.
	Bean             _bean = Bean.getBean( request, response );
	PbxBean         pbxBean = null;
	if( _bean instanceof PbxBean ){
		pbxBean = (PbxBean)_bean;
	}
	else if( _bean instanceof SipAdminBase ){
		SipAdminBase sipAdminBase = (SipAdminBase)_bean;
		if( SipAdminBase.bPbx ){
			pbxBean = SipAdminBase.pbxBean;
		}
	}

	if( pbxBean != null ){	

                        out.write("\r\n\r\n");

	// The process tenant and session user are resolved by the PBX bean for the current request
	// bean, and both may be null.
	String       _process_tenant = pbxBean.getPbxProcessTenant(_bean);
	String       _session_user = pbxBean.getSessionUser(_bean);
	

                        // The four role flags are printed bare, so the script receives the
                        // booleans true or false, never strings.
                        out.write("\r\nvariables[\"isMultiTenant\"] = ");
                        out.print( pbxBean.isMT() );
                        out.write(";\r\nvariables[\"isTenantAdmin\"] = ");
                        out.print( pbxBean.isTenantAdmin(_bean) );
                        out.write(";\r\nvariables[\"isTenant\"] = ");
                        out.print( pbxBean.isTenant(_bean) );
                        out.write(";\r\nvariables[\"isPbxSA\"] = ");
                        out.print( pbxBean.isSA(_bean) );
                        out.write(";\r\nvariables[\"processTenant\"] = ");
                        out.print( _process_tenant == null ? "null" : "\"" + HtmlUtil.escapeDq(_process_tenant) + "\"");
                        out.write(";\r\nvariables[\"sessionUser\"] = ");
                        out.print( _session_user == null ? "null" : "\"" + HtmlUtil.escapeDq(_session_user) + "\"");
                        out.write(";\r\n\r\n");
                        out.write("\r\n\r\n");
                        out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOADING\"] = \"");
                        // Message texts are looked up for the current request bean and escaped for
                        // double quotes before being placed in the messages object.
                        out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.LOADING",_bean) ) );
                        out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.SELECT\"] = \"");
                        out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.SELECT",_bean) ) );
                        out.write("\";\r\n");
                        out.write("\r\n\r\n");


	// All license and capability values are read into locals here and written further down in the
	// variables block. Numbers and booleans are printed bare, and strings use the null-or-quoted
	// pattern.
	String        _pid = pbxBean.getUserManagerPID();
	boolean       _bEvalVersion = pbxBean.isUserManagerEvalVersion();
	boolean       _bTempLicense = pbxBean.isUserManagerTempLicense();
	boolean       _bUnbound = pbxBean.isUserManagerUnbound();
	String        _max_concurrent_users = pbxBean.getUserManagerMaxConcurrentUsers();
	int           _max_users = pbxBean.getUserManagerMaxUsers();
	int           _g729_limit = pbxBean.getUserManagerG729Limit();
	int           _max_pbx_channels = pbxBean.getUserManagerMaxPbxAgents();
	boolean       _use_saxa = pbxBean.isUserManagerSaxa();
	boolean       _use_multiline = pbxBean.isUserManagerEnabledMultiline();
	boolean       _bNeedAuth = pbxBean.isUserManagerPALEnabled();
	boolean       _hasExpireDate = pbxBean.hasUserManagerExpireDate(); 
	long          _daysLeft = pbxBean.getUserManagerDaysLeft();
	String        _PN  = pbxBean.getPbxAdminBasePN();
	String        _ver = pbxBean.getPbxAdminBaseVER();
	boolean       _use_ars_type_b = pbxBean.getUserManagerARS_TYPE_B();
	boolean       _use_ars_type_c = pbxBean.getUserManagerARS_TYPE_C();
	boolean       _use_ars_type_d = pbxBean.getUserManagerARS_TYPE_D();
	boolean       _cscript = pbxBean.isUserManagerJSCRIPT();
	String        _crt = pbxBean.getPbxAdminBaseCRT();
	
	String        _model_name = pbxBean.getUserManagerModelName();	

	boolean       showCopyRight = pbxBean.showCopyRight( _bean );
	boolean       showWiki = pbxBean.showWiki( _bean );
	String        WST = pbxBean.getPbxAdminBaseWST(); 	

	boolean       _webrtc = pbxBean.getUserManagerWEBRTC(); 	
	
	// Skin info is read from the session under a fixed key. When no skin info is present, the logo
	// path comes from the logo.path property of the current user's configuration instead.
	SkinInfo skinInfo = (SkinInfo)_bean.getSessionValue( "^^^SKIN" );

	String _logo_path = null;
	// The logo path stays null, and is written as script null, unless this check passes and either
	// the bean is not SA or the option code contains H1 anywhere. Only then is a skin or
	// configured logo used.
	if( pbxBean.isGalvetix(_bean) ){
		if( false == pbxBean.isSA(_bean) || 0 <= pbxBean.getOptionCode().indexOf("H1" ) ){
			_logo_path = skinInfo == null ? pbxBean.getCurrentUserConfigProp().getProperty( "logo.path" ) : skinInfo.logo_path;
		}
	}
	

                        out.write("\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS\"] = \"");
                        out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ACCOUNT_SETTINGS",_bean) ) );
                        out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE\"] = \"");
                        out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WEBSITE",_bean) ) );
                        out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI\"] = \"");
                        out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.GALVETIX_WIKI",_bean) ) );
                        out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX\"] = \"");
                        out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_PREFIX",_bean) ) );
                        out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX\"] = \"");
                        out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.ABOUT_SUFFIX",_bean) ) );
                        out.write("\";\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.LOGOUT\"] = \"");
                        out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.LOGOUT",_bean) ) );
                        out.write("\";\r\n\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.CLOSE\"] = \"");
                        out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.CLOSE",_bean) ) );
                        out.write("\";\t\t\t\r\nmessages[\"jsp.pbxadmin.web.PbxFrame.BUY\"] = \"");
                        out.print( HtmlUtil.escapeDq( pbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.BUY",_bean) ) );
                        out.write("\";\t\t\t\r\nvariables[\"PbxAdminBase.PN\"] = ");
                        // From here each license or edition value goes into variables under a key
                        // that names its source method or constant, which is how script code looks
                        // them up.
                        out.print( _PN == null ? "null" : "\"" + HtmlUtil.escapeDq(_PN) + "\"");
                        out.write(";\r\nvariables[\"UserManager.getPID()\"] = ");
                        out.print( _pid == null ? "null" : "\"" + HtmlUtil.escapeDq(_pid) + "\"");
                        out.write(";\r\nvariables[\"UserManager.isEvalVersion()\"] = ");
                        out.print( _bEvalVersion );
                        out.write(";\r\nvariables[\"PbxAdminBase.VER\"] = ");
                        out.print( _ver == null ? "null" : "\"" + HtmlUtil.escapeDq(_ver) + "\"");
                        out.write(";\r\nvariables[\"UserManager.isTempLicense()\"] = ");
                        out.print( _bTempLicense );
                        out.write(";\r\nvariables[\"UserManager.isUnbound()\"] = ");
                        out.print( _bUnbound );
                        out.write(";\r\nvariables[\"UserManager.getMaxConcurrentUsers()\"] = ");
                        out.print( _max_concurrent_users == null ? "null" : "\"" + HtmlUtil.escapeDq(_max_concurrent_users) + "\"");
                        out.write(";\r\nvariables[\"UserManager.getMaxUsers()\"] = ");
                        out.print( _max_users );
                        out.write(";\r\nvariables[\"UserManager.getG729Limit()\"] = ");
                        out.print( _g729_limit );
                        out.write(";\r\nvariables[\"UserManager.getMaxPbxAgents()\"] = ");
                        out.print( _max_pbx_channels );
                        out.write(";\r\nvariables[\"UserManager.isSaxa()\"] = ");
                        out.print( _use_saxa );
                        out.write(";\r\nvariables[\"UserManager.isEnabledMultiline()\"] = ");
                        out.print( _use_multiline );
                        out.write(";\r\nvariables[\"UserManager.ARS_TYPE_B\"] = ");
                        out.print( _use_ars_type_b );
                        out.write(";\r\nvariables[\"UserManager.ARS_TYPE_C\"] = ");
                        out.print( _use_ars_type_c );
                        out.write(";\r\nvariables[\"UserManager.ARS_TYPE_D\"] = ");
                        out.print( _use_ars_type_d );
                        out.write(";\r\nvariables[\"UserManager.isPALEnabled()\"] = ");
                        out.print( _bNeedAuth );
                        out.write(";\r\nvariables[\"UserManager.JSCRIPT\"] = ");
                        out.print( _cscript );
                        out.write(";\r\nvariables[\"UserManager.hasExpireDate()\"] = ");
                        out.print( _hasExpireDate );
                        out.write(";\r\nvariables[\"UserManager.getDaysLeft()\"] = ");
                        out.print( _daysLeft );
                        out.write(";\r\nvariables[\"UserManager.WEBRTC\"] = ");
                        out.print( _webrtc );
                        out.write(";\r\nvariables[\"SipAdminBase.isPnEnabled()\"] = ");
                        // The SipAdminBase flags are read from static methods at write time rather
                        // than from the locals gathered above.
                        out.print( SipAdminBase.isPnEnabled() );
                        out.write(";\r\nvariables[\"SipAdminBase.isOfEnabled()\"] = ");
                        out.print( SipAdminBase.isOfEnabled() );
                        out.write(";\r\nvariables[\"SipAdminBase.isSecurityEdition()\"] = ");
                        out.print( SipAdminBase.isSecurityEdition() );
                        out.write(";\r\nvariables[\"SipAdminBase.isAdvanced()\"] = ");
                        out.print( SipAdminBase.isAdvanced() );
                        out.write(";\r\nvariables[\"PbxAdminBase.CRT\"] = ");
                        out.print( _crt == null ? "null" : "\"" + HtmlUtil.escapeDq(_crt) + "\"");
                        out.write(";\r\nvariables[\"PbxAdminBase.getUserManagerModelName()\"] = ");
                        out.print( _model_name == null ? "null" : "\"" + HtmlUtil.escapeDq(_model_name) + "\"");
                        out.write(";\r\nvariables[\"showCopyRight()\"] = ");
                        out.print( showCopyRight );
                        out.write(";\r\nvariables[\"showWiki()\"] = ");
                        out.print( showWiki );
                        out.write(";\r\nvariables[\"PbxAdminBase.WST\"] = ");
                        out.print( WST == null ? "null" : "\"" + HtmlUtil.escapeDq(WST) + "\"");
                        out.write(";\r\nvariables[\"logopath\"] =  ");
                        out.print( _logo_path == null ? "null" : "\"" + HtmlUtil.escapeDq(_logo_path) + "\"");
                        // show_statusbar is written as a fixed false; the expression after it sits
                        // inside a script comment and has no effect.
                        out.write(";\r\nvariables[\"show_statusbar\"] = false;// variables[\"isPbxSA\"] || variables[\"isTenantAdmin\"];\r\n");
                        out.write("\r\n");

	}

                        out.write("\r\n\r\n\t\t\t");

	// The process tenant and process user are added as properties only when non-null, unlike the
	// quoted-or-null entries above. Script code must therefore test whether these properties exist
	// rather than compare them with null.
	String __prtenant = bean.getProcessTenant();
	if( __prtenant != null ){
                        out.write("\r\n\t\t\tvariables._prtenant = \"");
                        out.print( HtmlUtil.escapeDq(__prtenant) );
                        out.write("\";\r\n\t\t\t");
	}

                        out.write("\r\n\t\t\t");

	String __pruser = bean.getProcessUser();
	if( __pruser != null ){
                        out.write("\r\n\t\t\tvariables._pruser = \"");
                        out.print( HtmlUtil.escapeDq(__pruser) );
                        out.write("\";\r\n\t\t\t");
	}

                        // In the browser, _onReadyTop now creates the content page from variables
                        // and calls every before-display callback with the Deferred class,
                        // collecting the deferreds they return. With none returned, the body is
                        // shown at once. Otherwise a counter starts at the number of deferreds,
                        // drops by one as each resolves, and shows the body at zero. Only
                        // resolution counts because then gets a single handler, so a rejected or
                        // never-settled deferred keeps the body hidden.
                        out.write("\r\n\t\t\t\r\n\t\t\t_CONTENT_PAGE = new PbxContentPage(variables);\r\n\r\n\t\t\tvar funclen = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS.length;\r\n\t\t\tvar deferreds = [];\r\n\t\t\tfor( var i = 0; i ");
                        out.write("< funclen; i++ ){\r\n\t\t\t\tvar deferred = window.ON_BEFORE_DISPLAY_CALLBACK_FUNCTIONS[i](DojoDeferred);\r\n\t\t\t\tif( deferred ){\r\n\t\t\t\t\tdeferreds.push( deferred );\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\tvar deferredCount = deferreds.length;\r\n\r\n\t\t\tif( deferredCount == 0 ){\r\n\t\t\t\t_showDocumentBody();\r\n\t\t\t}\r\n\t\t\telse{\r\n\t\t\t\tvar remain = deferredCount;\r\n\t\t\t\tfor( var i = 0; i ");
                        // _showDocumentBody waits for the loader's ready state, lets the content
                        // page react and then sets the body's display to block. The main require
                        // loads the Deferred, cookie, parser and ready modules, the content page
                        // class and the form widget classes used by the markup. When ready, it
                        // parses widgets first if PARSE_ON_LOAD is true and then calls
                        // _onReadyTop; always runs that call whether parsing succeeds or fails.
                        out.write("< deferredCount; i++ ){\r\n\t\t\t\t\tdeferreds[i].then(\r\n\t\t\t\t\t\tfunction( _ ){\r\n\t\t\t\t\t\t\tremain--;\r\n\t\t\t\t\t\t\tif( remain === 0 ){\r\n\t\t\t\t\t\t\t\t_showDocumentBody();\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t}\r\n\r\n\r\n\t\t}\r\n\r\n\r\n\t\tfunction _showDocumentBody(){\r\n\t\t\trequire( [\"dojo/ready\"],\r\n\t\t\t\tfunction( Ready ){\r\n\t\t\t\t\tReady(\r\n\t\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\t\t_CONTENT_PAGE.onShowDocumentBody();\r\n\t\t\t\t\t\t\tdocument.body.style.display =\"block\";\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t}\r\n\t\t\t);\r\n\t\t}\r\n\r\n\r\n\t\tPARSE_ON_LOAD =true;\r\n\t\tDOJO_COOKIE = null;\r\n        require( [\"dojo/Deferred\",\"dojo/cookie\", \"dojo/parser\",\"dojo/ready\", \"PbxAdmin/PbxContentPage\", \"dojo/domReady!\",\"dijit/form/Form\", \"dijit/form/TextBox\", \"dijit/form/CheckBox\",\"dijit/form/Select\",\"dijit/form/MultiSelect\", \"dijit/form/SimpleTextarea\",\"dijit/form/RadioButton\"],\r\n\t\t\tfunction( DojoDeferred, DojoCookie, Parser, Ready,  PbxContentPage, domReady ){\r\n\t\t\t\tDOJO_COOKIE = DojoCookie;\r\n\r\n\t\t\t\tReady(\r\n\t\t\t\t\tfunction(){\r\n\t\t\t\t\t\tif( PARSE_ON_LOAD === true ){\r\n\t\t\t\t\t\t\tParser.parse().always( function(){ _onReadyTop(PbxContentPage, DojoDeferred); } );\r\n");
                        // go, submitForm, windowOpen and the other helpers forward to
                        // _CONTENT_PAGE, which stays null until _onReadyTop has run, so they work
                        // only after the page has become ready. go_u builds a query with
                        // etype=user and the given user and opens it in the same window.
                        out.write("\t\t\t\t\t\t}\r\n\t\t\t\t\t\telse{\r\n\t\t\t\t\t\t\t_onReadyTop(PbxContentPage, DojoDeferred );\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t\t\t);\r\n\r\n\r\n\r\n\t\t\t}\r\n        );\r\n\t\t\r\n\t\t\r\n\r\n        function go( s, openTarget  ){\r\n\t\t\t\t_CONTENT_PAGE.go( s, openTarget );\r\n        }\r\n\t\t\r\n        function go_u( s, user ){\r\n\t\t\tvar url = \"bean=\" + s  + \"&etype=user&user=\" + user;\r\n\t\t\t_CONTENT_PAGE.go( url, \"_self\");\r\n        }\r\n\r\n\t\tfunction submitForm(f){\r\n\t\t\t_CONTENT_PAGE.submitForm(f);\r\n\t\t}\r\n\t\t\r\n\t\tfunction windowOpen( url, name, features ){\r\n\t\t\t_CONTENT_PAGE.windowOpen( url, name, features );\r\n\t\t}\r\n\r\n\t\tfunction toGateUrl( queryOrGateUrl ){\r\n\t\t\treturn _CONTENT_PAGE.toGateUrl( queryOrGateUrl );\r\n\t\t}\r\n\r\n\t\tfunction addCommonParamsToString( s ){\r\n\t\t\treturn _CONTENT_PAGE.addCommonParamsToString( s );\r\n\t\t}\r\n\t\t\r\n\t\tfunction setCommonParamsToMap( oMap ){\r\n\t\t\t_CONTENT_PAGE.setCommonParamsToMap( oMap );\r\n\t\t}\r\n\r\n\r\n\tfunction trim(s) {\r\n\t\t\twhile (s.substring(0,1) == ' ') {\r\n\t\t\t\ts = s.substring(1,s.length);\r\n\t\t\t}\r\n\t\t\twhile (s.substring(s.length-1,s.length) == ' ') {\r\n\t\t\t\ts = s.substring(0,s.length-1);\r\n");
                        // The four set...OpenPage functions store a bean name in a cookie that
                        // lasts 90 days and whose name ends with the cookie suffix. They rely on
                        // DOJO_COOKIE, which is assigned only inside the main require callback.
                        out.write("\t\t\t}\r\n\t\t\treturn s;\r\n\t}\r\n\r\n\tfunction setSaOpenPage( b ){\r\n\t\tDOJO_COOKIE( 'pbx_lastbean_admin' + _cookie_suffix,b, {expires:90});\r\n\t}\r\n\r\n\tfunction setTenantOpenPage( b ){\r\n\t\tDOJO_COOKIE( 'pbx_lastbean_tenant'  + _cookie_suffix,b, {expires:90});\r\n\t}\r\n\r\n\tfunction setUserOpenPage( b ){\r\n\t\tDOJO_COOKIE( 'pbx_lastbean_user'  + _cookie_suffix,b, {expires:90});\r\n\t}\r\n\r\n\tfunction setExtensionOpenPage( b ){\r\n\t\tDOJO_COOKIE( 'pbx_lastbean_extension'  + _cookie_suffix,b, {expires:90});\r\n\t}\r\n\r\n//-->\r\n");
                        out.write("</script>\r\n");
				}
                        out.write("\r\n");
                        out.write("\r\n");
                        out.write("\r\n");
                        out.write("\r\n");
                        out.write("\r\n");
                        out.write("\r\n");
                        out.write("\r\n");
                        out.write("\r\n");
                        out.write("\r\n");

				{
	// This block writes the side menu script. getMenu(1) gives the selected top-menu id, which
	// decides every selected flag below, and the user and process tenant are read again from the
	// request bean.
	PbxAdminBase _bean = (PbxAdminBase)Bean.getBean( request, response );
	String menu_id = _bean.getMenu(1);
	_bean.getMenu(2);
	String _user = _bean.getUser();
	String _process_tenant = _bean.getProcessTenant();
	// the user name goes into a URL query inside JavaScript strings
	String _userParam = _user == null ? null : NetUtil.encodeURLParam(_user, "UTF-8");

                        out.write("\r\n");
                        out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
                        // webphone warns when the browser has none of the peer-connection
                        // constructors but carries on anyway. It then asks the server whether the
                        // web phone can be used for this user. A reply of exactly "true" opens the
                        // phone in a small popup window, and any other reply, or a failed request,
                        // sends the user to the web phone settings page instead.
                        out.write("<!--    \r\n\r\n\tfunction webphone(){\r\n\t\tif( window.RTCPeerConnection || window.mozRTCPeerConnection || window.webkitRTCPeerConnection) {\r\n\t        // WebRTC enabled\r\n\t    }else{\r\n\t    \talert( \"Your browser does not support WebRTC.\" );\t\r\n\t    }\t\r\n\t\trequire(\r\n\t\t\t\t[\"dijit/registry\",\"dojo/request/xhr\"],\r\n\t\t\t\tfunction( Registry, XHR ){\r\n\t\t\t\t\tvar query = 'bean=pbxadmin.web.PbxWebPhone&operation=usewebphone&user=");
                        out.print( _userParam );
                        out.write("';\r\n\t\t\t\t\tquery = addCommonParamsToString( query );\t\t\t\r\n\t\t\t\t\tXHR( \"gate\", { handleAs: \"text\", query : query }\r\n\t\t\t\t\t).then(\r\n\t\t\t\t\t\tfunction( ret ){\r\n\t\t\t\t\t\t\tif( \"true\" == ret ){\r\n\t\t\t\t\t\t\t\tvar url = \"gate?bean=pbxadmin.web.PbxWebPhone&operation=webphone\";\r\n\t\t\t\t\t\t\t\turl = addCommonParamsToString( url );\r\n\t\t\t\t\t\t\t\twindow.open( url, \"Web Phone\", \"left=4,top=4,width=198,height=285,toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=0,titlebar=0,resizable=1\" );\r\n\t\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
                        out.print( _userParam );
                        out.write("' );\t\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t\t,\r\n\t\t\t\t\t\tfunction(err){\r\n\t\t\t\t\t\t\tgo_u('pbxadmin.web.PbxWebPhone&operation=settings', '");
                        out.print( _userParam );
                        out.write("' );\t\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\t\r\n\t\t\t\t}\r\n\t\t);\r\n\t}\r\n\r\n\r\n\tfunction addSidemenuCategoryItem( link, content, ar, menuId, selected ){\r\n\t\tif( !menuId ){\r\n\t\t\tmenuId = link;\r\n\t\t}\r\n\t\tvar item ={\r\n\t\t\tmenu_id : menuId,\r\n\t\t\tcontent : content,\r\n\t\t\tlink : link,\r\n\t\t\tselected : selected\r\n\t\t};\r\n\t\tar.push( item );\r\n\t}\r\n\t\r\n\t\t\r\n\t");

	// pbxProperties supplies the per-item switches. Admins always see each item, and other users
	// see it only when its property is "0". Since "0" is also the default, an item disappears only
	// when its property is set to another value; for example, usermenu.phones=1 hides Phones from
	// non-admin users.
	Properties  pbxProperties = PbxAdminBase.getPbxProperties();
	if( _user != null ){

                        out.write("\r\n\t\t var itemsUser = [];\r\n\t\t");
                        // hasUserMenu chooses between the full user category and a single account
                        // item that reloads the page.
                        if( _bean.hasUserMenu() ){
	String _encodedUser = null;
	String _user_tenant = "";
	String _user_tenant_param = "";
	// The user and tenant are URL-encoded because they go into query strings, and a missing tenant
	// leaves _user_tenant_param empty so the query carries only the user. For user u1 and tenant
	// t1 the query becomes &user=u1&_prtenant=t1, and it is then escaped for the double-quoted
	// script string.
	_encodedUser = NetUtil.encodeURLParam(_user, "UTF-8");
	if( _process_tenant == null ){
		_user_tenant = "";
	}
	else{
		_user_tenant = NetUtil.encodeURLParam(_process_tenant, "UTF-8");
		_user_tenant_param = "&_prtenant=" + _user_tenant;
  	}
	String  t_tenantQuery = "&user=" + _encodedUser + _user_tenant_param;

                        out.write("\r\n\t\t\t\tvar t_tenantUserQuery = \"");
                        out.print( HtmlUtil.escapeDq(t_tenantQuery) );
                        out.write("\";\r\n\t\t\t\t");
                        // Each item passes five values: its link, its label, the target array, a
                        // menu id made of the bean name plus @usermenu, and a selected flag. The
                        // flag is true only when the top-menu id equals the item's fixed id
                        // string.
                        if( (_bean.bAdmin || "0".equals(pbxProperties.getProperty("usermenu.user","0")) ) ){
                        out.write("\r\n\t\t      \t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxExtensionEdit&etype=user\" + t_tenantUserQuery, \"");
                        out.print( HtmlUtil.escapeDq( _bean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_USER") ) );
                        out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&etype=user@usermenu\", ");
                        out.print( "pbx_user_info".equals(menu_id) );
                        out.write(");\r\n\t\t\t\t");
                        }
                        out.write("\r\n\t\t\t\t");
                        if( (_bean.bAdmin || "0".equals(pbxProperties.getProperty("usermenu.phones","0")) ) ){
                        out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxPhones&etype=user\" + t_tenantUserQuery, \"");
                        out.print( HtmlUtil.escapeDq( _bean.getMessage("jsp.pbxadmin.web.PbxPhones.TITLE") ) );
                        out.write("\", itemsUser, \"pbxadmin.web.PbxPhones&etype=user@usermenu\", ");
                        out.print( "pbx_user_phone".equals(menu_id) );
                        out.write(");\r\n\t\t\t\t");
                        }
                        out.write("\r\n\t\t\t\t");
                        if( ( _bean.bAdmin || "0".equals(pbxProperties.getProperty("usermenu.inbound","0")) ) ){
                        out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionCond&etype=user\" + t_tenantUserQuery, \"");
                        out.print( HtmlUtil.escapeDq( _bean.getMessage("jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND") ) );
                        out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionCond&etype=user@usermenu\", ");
                        out.print( "pbx_user_inbound".equals(menu_id) );
                        out.write(");\r\n\t\t\t\t");
                        }
                        out.write("\r\n\t\t\t\t");
                        if( (_bean.bAdmin || "0".equals(pbxProperties.getProperty("usermenu.voicemail","0")) ) ){
                        out.write("\r\n\t\t      \t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxMessageList&etype=user\" + t_tenantUserQuery, \"");
                        out.print( HtmlUtil.escapeDq( _bean.getMessage("jsp.pbxadmin.web.PbxMessages.TITLE") ) );
                        out.write("\", itemsUser, \"pbxadmin.web.PbxMessageList&etype=user@usermenu\", ");
                        out.print( "pbx_user_voicemail".equals(menu_id) );
                        out.write(");\r\n\t\t\t\t");
                        }
                        out.write("\r\n\t\t\t\t");
     					// Call status is offered only to non-admin users, and inside this block
     					// bAdmin is false, so the inner test depends on the usermenu.callstatus
     					// property alone.
     					if( false == _bean.bAdmin ){
                        out.write("\r\n\t\t\t\t\t");
                        if( (_bean.bAdmin || "0".equals(pbxProperties.getProperty("usermenu.callstatus","0")) ) ){
                        out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxCallStatusList&etype=user\" + t_tenantUserQuery, \"");
                        out.print( HtmlUtil.escapeDq( _bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE") ) );
                        out.write("\", itemsUser, \"pbxadmin.web.PbxCallStatusList&etype=user@usermenu\", ");
                        out.print( "pbx_user_callstatus".equals(menu_id) );
                        out.write(");\r\n\t\t\t\t\t");
                        }
                        out.write("\r\n\t\t\t\t");
      					}
                        out.write("\r\n\t\t\t\t");
                        if( (_bean.bAdmin || "0".equals(pbxProperties.getProperty("usermenu.logs","0")) ) ){
                        out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxUserLog&etype=user\" + t_tenantUserQuery, \"");
                        out.print( HtmlUtil.escapeDq( _bean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") ) );
                        out.write("\", itemsUser, \"pbxadmin.web.PbxUserLog&etype=user@usermenu\", ");
                        out.print( "pbx_user_log".equals(menu_id) );
                        out.write(");\r\n\t\t\t\t");
                        }
                        out.write("\r\n\t\t\t\t");
     					if( false == _bean.bAdmin ){
                        out.write("\r\n\t\t\t\t\t");
                        // Because && binds tighter than ||, the non-admins who reach this test
                        // need both usermenu.notes and menu.notes to be "0" to see the notes item.
                        if( _bean.bAdmin || "0".equals(pbxProperties.getProperty("usermenu.notes","0")) && "0".equals(pbxProperties.getProperty("menu.notes","0")) ){
                        out.write("\r\n\t\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxNoteList\" + t_tenantUserQuery, \"");
                        out.print( HtmlUtil.escapeDq( _bean.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE") ) );
                        out.write("\", itemsUser, \"pbxadmin.web.PbxNoteList@usermenu\", ");
                        out.print( "pbx_note".equals(menu_id) );
                        out.write(" );\r\n\t\t\t\t\t");
                        }
                        out.write("\r\n\t\t\t\t");
      					}
                        out.write("\r\n\t\t\t\t");
                        if( (_bean.bAdmin || "0".equals(pbxProperties.getProperty("usermenu.account","0")) ) ){
                        out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxExtensionEdit&uitype=account\" + t_tenantUserQuery, \"");
                        out.print( HtmlUtil.escapeDq( _bean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT") ) );
                        out.write("\", itemsUser, \"pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu\", ");
                        out.print( "pbx_user_account".equals(menu_id) );
                        out.write(" );\t\t\t\t\r\n\t\t\t\t");
                        }
                        out.write("\r\n\t\t\t\t");
                        // The web phone item is added only for the session's own user. The
                        // URL-encoded user must equal the session user, the session's user manager
                        // must exist with tnt_webphone set, and secure web sockets must be
                        // enabled. The script then adds the item only on an https page, passing
                        // the webphone function itself as the link.
                        if( _encodedUser.equals(_bean.getSessionUser()) ){
	UserManager  sess_um = _bean.getSessionUserManager();
	if( sess_um != null && sess_um.tnt_webphone && SipAdminBase.isWssEnabled() ){

                        out.write("\r\n\t\t\t\t\tif( location.protocol == \"https:\" ){\r\n\t\t\t\t\t\taddSidemenuCategoryItem( webphone , \"Web Phone\", itemsUser, \"javascript:webphone();@usermenu\", false );\r\n\t\t\t\t\t}\t\r\n\t\t\t\t");
                        }
                        }
                        out.write("\r\n\t\t\t\t");
                        }
                        else{
                        out.write("\r\n\t\t\t\t");
                        // Without the user menu, only the account item is offered. It points at
                        // refreshPage and is marked selected when the top-menu id is
                        // pbx_user_account.
                        if( (_bean.bAdmin || "0".equals(pbxProperties.getProperty("usermenu.account","0")) ) ){
                        out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem( \"javascript:refreshPage();\", \"");
                        out.print( HtmlUtil.escapeDq( _bean.getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT") ) );
                        out.write("\", itemsUser, \"javascript:refreshPage();@usermenu\", ");
                        out.print( "pbx_user_account".equals(menu_id) );
                        out.write(");\r\n\t\t\t\t");
                        }
                        out.write("\r\n\t\t\t");
                        }
                        out.write("\r\n\t\t\tvar userCategory_PbxTop = {};\r\n\t\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\t\tuserCategory_PbxTop.title = \"");
                        out.print( HtmlUtil.escapeDq( _bean.getMessage("jsp.pbxadmin.web.PbxFrame.USER") ) );
                        out.write("\";\r\n\t\t\tuserCategory_PbxTop.items = itemsUser;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");

	} else if( false == UserManager.TNT || _bean.isTenant() ){
	

                        // With no user, an empty user category is still pushed when the server is
                        // not multi-tenant or the bean is a tenant. A multi-tenant session that is
                        // not a tenant gets no user category.
                        out.write(" \r\n\t\tvar userCategory_PbxTop = {};\r\n\t\tuserCategory_PbxTop.category_id = \"usermenu\";\r\n\t\tuserCategory_PbxTop.title = \"");
                        out.print( HtmlUtil.escapeDq( _bean.getMessage("jsp.pbxadmin.web.PbxFrame.USER") ) );
                        out.write("\";\r\n\t\tuserCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( userCategory_PbxTop );\r\n\r\n\t");

	}
	

                        out.write("\r\n\t\r\n\t\r\n\t\r\n\t\r\n\t");
                        out.write("\r\n\r\n\t\r\n\t");

	// The tenant category is built only for admins working inside a tenant on a multi-tenant
	// server. Every link except the extension one carries the encoded process tenant as _prtenant.
	// DID and notes depend on SA or their menu property, while the options item depends on SA
	// alone.
	if( _bean.bAdmin && _bean.isTenant() && UserManager.TNT ){
		String _tenantName = _process_tenant;
		String _encodedTenant = NetUtil.encodeURLParam(_tenantName, "UTF-8");
		String _tenantParam = "&_prtenant=" + _encodedTenant;
		if( _bean.isSA() ){
		}

                        out.write("\r\n\t\t\tvar t_tenantQuery = \"");
                        out.print( HtmlUtil.escapeDq(_tenantParam) );
                        out.write("\";\r\n\t\t\tvar itemsTenant = [];\r\n     \t\taddSidemenuCategoryItem( \"javascript:enterExtension();\", \"");
                        out.print( HtmlUtil.escapeDq( _bean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE") ) );
                        out.write("\", itemsTenant, \"javascript:enterExtension();@tenantmenu\", ");
                        out.print( "pbx_extension".equals(menu_id) );
                        out.write(");\r\n\t\t\t");
                        if( (_bean.isSA() || "0".equals(pbxProperties.getProperty("menu.did","0"))) ){
                        out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\" + t_tenantQuery, \"");
                        out.print( HtmlUtil.escapeDq( _bean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE") ) );
                        out.write("\", itemsTenant, \"pbxadmin.web.PbxRouteDid@tenantmenu\", ");
                        out.print( "pbx_did".equals(menu_id) );
                        out.write(");\r\n\t\t\t");
                        }
                        out.write("\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\" + t_tenantQuery, \"");
                        out.print( HtmlUtil.escapeDq( _bean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE") ) );
                        out.write("\", itemsTenant, \"pbxadmin.web.PbxPromptSys@tenantmenu\", ");
                        out.print( "pbx_prompt".equals(menu_id) );
                        out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\" + t_tenantQuery, \"");
                        out.print( HtmlUtil.escapeDq( _bean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE") ) );
                        out.write("\", itemsTenant, \"pbxadmin.web.PbxCallStatusList@tenantmenu\", ");
                        out.print( "pbx_admin_callstatus".equals(menu_id) );
                        out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\" + t_tenantQuery, \"");
                        out.print( HtmlUtil.escapeDq( _bean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") ) );
                        out.write("\", itemsTenant, \"pbxadmin.web.PbxAdminLog@tenantmenu\", ");
                        out.print( "pbx_admin_log".equals(menu_id) );
                        out.write(");\r\n\t\t\t");
                        if( _bean.isSA() || "0".equals(pbxProperties.getProperty("menu.notes","0")) ){
                        out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\" + t_tenantQuery, \"");
                        out.print( HtmlUtil.escapeDq( _bean.getMessage("jsp.pbxadmin.web.PbxNotes.TITLE") ) );
                        out.write("\", itemsTenant, \"pbxadmin.web.PbxNoteList@tenantmenu\", ");
                        out.print( "pbx_note".equals(menu_id) );
                        out.write(");\r\n\t\t\t");
                        }
                        out.write("\r\n\t\t\t");
                        if( _bean.isSA() ){
                        out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantEdit2\" + t_tenantQuery, \"");
                        out.print( HtmlUtil.escapeDq( _bean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE") ) );
                        out.write("\", itemsTenant, \"pbxadmin.web.PbxTenantEdit2@tenantmenu\", ");
                        out.print( "pbx_tenant_options".equals(menu_id) );
                        out.write(");\r\n\t\t\t");
                        }
                        out.write("\r\n\t\t\t\r\n\t\t\tvar tenantCategory_PbxTop = {};\r\n\t\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\t\ttenantCategory_PbxTop.title = \"");
                        out.print( HtmlUtil.escapeDq( _bean.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT") ) );
                        out.write("\";\r\n\t\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\t\ttenantCategory_PbxTop.items = itemsTenant;\r\n\t\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t\t\t\r\n\t");

	}else if( UserManager.TNT && _bean.bAdmin ){
	

                        // A multi-tenant admin who is not inside a tenant gets a tenant category
                        // with no items.
                        out.write("\r\n\t\tvar tenantCategory_PbxTop = {};\r\n\t\ttenantCategory_PbxTop.category_id = \"tenantmenu\";\r\n\t\ttenantCategory_PbxTop.title = \"");
                        out.print( HtmlUtil.escapeDq( _bean.getMessage("jsp.pbxadmin.web.PbxFrame.TENANT") ) );
                        out.write("\";\r\n\t\t//tenantCategory_PbxTop.toggleable = true;\r\n\t\ttenantCategory_PbxTop.items = [];\r\n\t\t_SIDEMENU_CATEGORIES.push( tenantCategory_PbxTop );\r\n\t");

	}
	

                        out.write("\r\n\t\r\n\t");
                        out.write("\r\n\t\r\n\t\r\n\t");

	// The single-server PBX menu runs for admins when UserManager.TNT is false. The multi-tenant
	// one further down needs TNT to be true, so at most one of the two runs in a request.
	if( _bean.bAdmin && false == UserManager.TNT ){

                        out.write("\r\n\t\t\t");

	// These attributes pass values to the menu code that follows, which reads them back by name;
	// "_jsp_pbx_menu" decides which of its two branches runs. The attributes stay on the request
	// after this block, and the SIP menu code later reads _jsp_pbx_bean from them.
	request.setAttribute("_jsp_topmenu", menu_id );
	request.setAttribute("_jsp_t_user", _user );
	request.setAttribute("_jsp_t_tenant", _process_tenant );
	request.setAttribute("_jsp_pbx_bean", _bean );
	request.setAttribute("_jsp_pbx_menu", "sa_single" );

                        out.write("\t\t\r\n\t\t");
                        out.write("\r\n");
                        out.write("\r\n");
                        out.write("\r\n");
                        out.write("\r\n");
                        out.write("\r\n");

	String pbxmenu = (String)request.getAttribute("_jsp_pbx_menu");
	Bean request_bean = Bean.getBean( request, response );
	String topmenu = (String)request.getAttribute("_jsp_topmenu");
	String t_tenant = (String)request.getAttribute("_jsp_t_tenant");
  	// A null tenant becomes "" so that the length checks in the multi-tenant branch cannot fail on
  	// null.
  	if( t_tenant == null ){
  		t_tenant = "";
  	}  	  		
	PbxBean bPbxBean = (PbxBean)request.getAttribute("_jsp_pbx_bean");
	// The cast on the line above requires the stored bean to be a PbxBean. pbxProp holds the menu
	// switches read below.
	Properties pbxProp = bPbxBean.getPbxProp();


                        out.write("\r\n\r\n        ");
                        // In the single-server menu, non-SA users have the prompt, ARS and IVR
                        // items hidden by default, because their property default is "1". DID and
                        // notes are shown by default, because their default is "0". With no
                        // properties set, a non-SA admin therefore sees extensions, DID, call
                        // status, admin log and notes, and IVR also needs enabledIVR.
                        if( "sa_single".equals(pbxmenu) ){
                        out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",request_bean) ) );
                        out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
                        out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
                        out.print( "pbx_extension".equals(topmenu) );
                        out.write(" );\r\n\t\t\t\t");
                        if( (bPbxBean.isSA(request_bean) || "0".equals(pbxProp.getProperty("menu.prompt","1")) ) ){
                        out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
                        out.print( "pbx_prompt".equals(topmenu) );
                        out.write(" );\r\n\t\t\t\t");
                        }
                        out.write("\r\n\t\t\t\t");
                        if( (bPbxBean.isSA(request_bean)|| "0".equals(pbxProp.getProperty("menu.ars","1")) ) ){
                        out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
                        out.print( "pbx_ars".equals(topmenu) );
                        out.write(" );\r\n\t\t\t\t");
                        }
                        out.write("\r\n\t\t\t\t");
                        if( (bPbxBean.isSA(request_bean) || "0".equals(pbxProp.getProperty("menu.did","0")) ) ){
                        out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
                        out.print( "pbx_did".equals(topmenu) );
                        out.write(" );\r\n\t\t\t\t");
                        }
                        out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
                        out.print( "pbx_admin_callstatus".equals(topmenu) );
                        out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
                        out.print( "pbx_admin_log".equals(topmenu) );
                        out.write(" );\r\n\t\t\t\t");
                        if( (bPbxBean.isSA(request_bean)|| "0".equals(pbxProp.getProperty("menu.notes","0")) ) ){
                        out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
                        out.print( "pbx_note".equals(topmenu) );
                        out.write(" );\r\n\t\t\t\t");
                        }
                        out.write("\r\n\t\t\t\t");
                        if( bPbxBean.enabledIVR() ){
                        out.write("\t\t\t\r\n\t\t\t\t\t");
                        if( (bPbxBean.isSA(request_bean) || "0".equals(pbxProp.getProperty("menu.ivr","1")) ) ){
                        out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
                        out.print( "pbx_ivr".equals(topmenu) );
                        out.write(" );\r\n\t\t\t\t\t");
                        }
                        out.write("\t\t\t\r\n\t\t\t\t");
                        }
                        out.write("\t\t\t\r\n\t\t\t\t");
                        if( bPbxBean.isSA(request_bean) ){
                        out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
                        out.print( "pbx_options".equals(topmenu) );
                        out.write(" );\r\n\t\t\t\t");
                        }
                       	} else if( "sa_mt".equals(pbxmenu) ){
                        // The multi-tenant branch lists tenants, system prompts, ARS and notes,
                        // plus IVR when enabled, followed by options, without property checks.
                        // Prompts and notes are marked selected only when t_tenant is empty, so
                        // these SA-level entries are not highlighted while a tenant is being
                        // processed.
                        out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",request_bean) ) );
                        out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
                        out.print( "pbx_tenants".equals(topmenu) );
                        out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
                        out.print( "pbx_prompt".equals(topmenu) && t_tenant.length() == 0 );
                        out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
                        out.print( "pbx_ars".equals(topmenu) );
                        out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
                        out.print( "pbx_note".equals(topmenu) && t_tenant.length() == 0 );
                        out.write(");\r\n\t\t\t");
                        if( bPbxBean.enabledIVR() ){
                        out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
                        out.print( "pbx_ivr".equals(topmenu) );
                        out.write(");\r\n\t\t\t");
                        }
                        out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
                        out.print( "pbx_options".equals(topmenu) );
                        out.write(");\r\n\t");
                        }
                        out.write("\r\n\r\n");
                        out.write("\r\n\t");

	}
	

                        out.write("\r\n");
                        // The multi-tenant PBX menu runs for SA on a multi-tenant server. It
                        // stores "sa_mt" and repeats the same menu code as the single-server
                        // block, so there only the "sa_mt" branch applies.
                        if( _bean.isSA() && UserManager.TNT ){

                        out.write("\r\n\t\t\t");

	request.setAttribute("_jsp_topmenu", menu_id );
	request.setAttribute("_jsp_t_user", _user );
	request.setAttribute("_jsp_t_tenant", _process_tenant );
	request.setAttribute("_jsp_pbx_bean", _bean );
	request.setAttribute("_jsp_pbx_menu", "sa_mt" );

                        out.write("\t\t\r\n\t\t");
                        out.write("\r\n");
                        out.write("\r\n");
                        out.write("\r\n");
                        out.write("\r\n");
                        out.write("\r\n");

	String pbxmenu = (String)request.getAttribute("_jsp_pbx_menu");
	Bean request_bean = Bean.getBean( request, response );
	String topmenu = (String)request.getAttribute("_jsp_topmenu");
	String t_tenant = (String)request.getAttribute("_jsp_t_tenant");
  	if( t_tenant == null ){
  		t_tenant = "";
  	}  	  		
	PbxBean bPbxBean = (PbxBean)request.getAttribute("_jsp_pbx_bean");
	Properties pbxProp = bPbxBean.getPbxProp();


                        out.write("\r\n\r\n        ");
                        if( "sa_single".equals(pbxmenu) ){
                        out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",request_bean) ) );
                        out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\t\t\t\r\n\t\t\t");
                        out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"javascript:enterExtension()\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"javascript:enterExtension()@pbxmenu\", ");
                        out.print( "pbx_extension".equals(topmenu) );
                        out.write(" );\r\n\t\t\t\t");
                        if( (bPbxBean.isSA(request_bean) || "0".equals(pbxProp.getProperty("menu.prompt","1")) ) ){
                        out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys@pbxmenu\", ");
                        out.print( "pbx_prompt".equals(topmenu) );
                        out.write(" );\r\n\t\t\t\t");
                        }
                        out.write("\r\n\t\t\t\t");
                        if( (bPbxBean.isSA(request_bean)|| "0".equals(pbxProp.getProperty("menu.ars","1")) ) ){
                        out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
                        out.print( "pbx_ars".equals(topmenu) );
                        out.write(" );\r\n\t\t\t\t");
                        }
                        out.write("\r\n\t\t\t\t");
                        if( (bPbxBean.isSA(request_bean) || "0".equals(pbxProp.getProperty("menu.did","0")) ) ){
                        out.write(" \r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteDid\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteDid@pbxmenu\", ");
                        out.print( "pbx_did".equals(topmenu) );
                        out.write(" );\r\n\t\t\t\t");
                        }
                        out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxCallStatusList\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxCallStatusList@pbxmenu\", ");
                        out.print( "pbx_admin_callstatus".equals(topmenu) );
                        out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxAdminLog\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxAdminLog@pbxmenu\", ");
                        out.print( "pbx_admin_log".equals(topmenu) );
                        out.write(" );\r\n\t\t\t\t");
                        if( (bPbxBean.isSA(request_bean)|| "0".equals(pbxProp.getProperty("menu.notes","0")) ) ){
                        out.write("\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList@pbxmenu\", ");
                        out.print( "pbx_note".equals(topmenu) );
                        out.write(" );\r\n\t\t\t\t");
                        }
                        out.write("\r\n\t\t\t\t");
                        if( bPbxBean.enabledIVR() ){
                        out.write("\t\t\t\r\n\t\t\t\t\t");
                        if( (bPbxBean.isSA(request_bean) || "0".equals(pbxProp.getProperty("menu.ivr","1")) ) ){
                        out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
                        out.print( "pbx_ivr".equals(topmenu) );
                        out.write(" );\r\n\t\t\t\t\t");
                        }
                        out.write("\t\t\t\r\n\t\t\t\t");
                        }
                        out.write("\t\t\t\r\n\t\t\t\t");
                        if( bPbxBean.isSA(request_bean) ){
                        out.write(" \r\n\t\t\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
                        out.print( "pbx_options".equals(topmenu) );
                        out.write(" );\r\n\t\t\t\t");
                        }
                       	} else if( "sa_mt".equals(pbxmenu) ){
                        out.write("\r\n\t\t\tvar itemsPbxmenu = [];\r\n\t\t\tvar mPbxmenu = {\r\n\t\t\t\tcategory_id : \"pbxmenu\",\r\n\t\t\t\ttitle : \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxFrame.PBX",request_bean) ) );
                        out.write("\",\r\n\t\t\t\t//toggleable : true,\r\n\t\t\t\titems : itemsPbxmenu\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mPbxmenu );\r\n\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxTenantList\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxTenantList@pbxmenu\", ");
                        out.print( "pbx_tenants".equals(topmenu) );
                        out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxPromptSys&type=sa\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxPromptSys&type=sa@pbxmenu\", ");
                        out.print( "pbx_prompt".equals(topmenu) && t_tenant.length() == 0 );
                        out.write(" );\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxRouteList\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxRoute.TITLE",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxRouteList@pbxmenu\", ");
                        out.print( "pbx_ars".equals(topmenu) );
                        out.write(");\r\n\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxNoteList&type=sa\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxNoteList&type=sa@pbxmenu\", ");
                        out.print( "pbx_note".equals(topmenu) && t_tenant.length() == 0 );
                        out.write(");\r\n\t\t\t");
                        if( bPbxBean.enabledIVR() ){
                        out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxIvr\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxIvr@pbxmenu\", ");
                        out.print( "pbx_ivr".equals(topmenu) );
                        out.write(");\r\n\t\t\t");
                        }
                        out.write("\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxOption\", \"");
                        out.print( HtmlUtil.escapeDq( bPbxBean.getMessage("jsp.pbxadmin.web.PbxOption.TITLE",request_bean) ) );
                        out.write("\", itemsPbxmenu, \"pbxadmin.web.PbxOption@pbxmenu\", ");
                        out.print( "pbx_options".equals(topmenu) );
                        out.write(");\r\n\t");
                        }
                        out.write("\r\n\r\n");
                        out.write("\r\n\t");

	}
	

                        out.write("\r\n\t\r\n\t");
                        out.write("\r\n\t\r\n\t");
                        out.write("\r\n\r\n\t");

	// The SIP and system menus appear for SA, or for admins of a server that is not multi-tenant.
	// The attributes set next feed the menu code below. Login is set to "sa" and is_pbx to "true",
	// and the advanced flag is passed as text because the reader compares strings.
	if( _bean.isSA() || (_bean.bAdmin && false == UserManager.TNT) ){

                        out.write("\r\n\t\t   ");

	request.setAttribute("_jsp_sip_menu", menu_id );
	request.setAttribute("_jsp_sip_login", "sa" );
	request.setAttribute("_jsp_sip_pbx", "true" );
	request.setAttribute("_jsp_sip_advanced", String.valueOf(UserManager.ADVANCED_SIPSV) );

                        out.write(" \r\n\t\t   ");
                        out.write("\r\n");
                        out.write("\r\n");
                        out.write("\r\n");
                        out.write("\r\n");
                        out.write("\r\n");
                        out.write("\r\n");
                        out.write("\r\n");

	String 	menu = (String)request.getAttribute("_jsp_sip_menu");
	String 	login = (String)request.getAttribute("_jsp_sip_login");
	String  advanced = (String)request.getAttribute("_jsp_sip_advanced");
	String  is_pbx = (String)request.getAttribute("_jsp_sip_pbx");
	String  prdomain = (String)request.getAttribute("_jsp_sip_domain");
	Bean request_bean = Bean.getBean( request, response );
	PbxBean bPbxBean = (PbxBean)request.getAttribute("_jsp_pbx_bean");
	boolean bHideServerMenu = false;
	boolean bHideSystemMenu = false;
	boolean bHideMaintenanceMenu = false;
	// When one of the PBX menu blocks stored a PBX bean and the request bean is not SA for it, the
	// server, system and maintenance categories are all hidden. When no PBX bean was stored,
	// nothing is hidden.
	if( bPbxBean != null && !bPbxBean.isSA( request_bean ) ){
		bHideServerMenu = true;
		bHideSystemMenu = true;
		bHideMaintenanceMenu = true;
	}

	if( false == "domain".equals(login) ){

                        if( false == bHideServerMenu ){
                        // The SIP server category always lists registered clients, active
                        // sessions, dial plan, logs, push notification and configuration. User
                        // authentication needs an authentication database, aliases need a non-PBX
                        // setup or the advanced flag, and domains need a non-PBX setup.
                        out.write("\r\n\t\t\tvar itemsSipserver = [];\r\n\t\t\tvar mSipServer = {\r\n\t\t\t\tcategory_id : \"sipservermenu\",\r\n\t\t\t\ttitle : \"SIP SERVER\",\r\n\t\t\t\ttoggleable : false,\r\n\t\t\t\titems : itemsSipserver\r\n\t\t\t};\r\n\t\t\t_SIDEMENU_CATEGORIES.push( mSipServer );\r\n\t\t\t\t\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.RegisterdList\",  \"Registered Clients\", itemsSipserver, \"sipadmin.web.RegisterdList@sipservermenu\",  ");
                        out.print( "sip_registered".equals(menu) );
                        out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionList\",  \"Active Sessions\", itemsSipserver, \"sipadmin.web.SessionList@sipservermenu\",  ");
                        out.print( "sip_sessions".equals(menu) );
                        out.write(");\r\n\t\r\n\t\t\t");
	if( SipAdminBase.isUseAuthDb() ){
                        out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList\",  \"User Authentication\", itemsSipserver, \"sipadmin.web.SvUsersList@sipservermenu\",  ");
                        out.print( "sip_users".equals(menu) );
                        out.write(");\r\n\t\t\t");
	}
                        out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DialPlan\",  \"Dial Plan\", itemsSipserver, \"sipadmin.web.DialPlan@sipservermenu\",  ");
                        out.print( "sip_dialplan".equals(menu) );
                        out.write(");\r\n\t\t\t\t\t   \r\n\t\t\t");
                        // Both values are compared as strings, so any text other than "true"
                        // counts as false; with is_pbx set to "true" above, only advanced decides.
                        if( false == "true".equals(is_pbx) || "true".equals(advanced) ){
                        out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.AliasList\",  \"Aliases\", itemsSipserver, \"sipadmin.web.AliasList@sipservermenu\",  ");
                        out.print( "sip_alias".equals(menu) );
                        out.write(");\r\n\t\t\t");
                        }
                        out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SessionLogSelect\",  \"Logs\", itemsSipserver, \"sipadmin.web.SessionLogSelect@sipservermenu\",  ");
                        out.print( "sip_log".equals(menu) );
                        out.write(");\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.PnDeviceList\",  \"Push Notification\",  itemsSipserver, \"sipadmin.web.PnDeviceList@sipservermenu\",  ");
                        out.print( "sip_pn".equals(menu) );
                        out.write(" );\r\n\t\t\t");
 if( false == "true".equals(is_pbx) ){ 
                        out.write("\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Domain\",  \"Domains\", itemsSipserver, \"sipadmin.web.Domain@sipservermenu\",  ");
                        out.print( "sip_domain".equals(menu) );
                        out.write(" );\r\n\t\t\t");
}
                        out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Configuration\",  \"Configuration\", itemsSipserver, \"sipadmin.web.Configuration@sipservermenu\",  ");
                        out.print( "sip_conf".equals(menu) );
                        out.write(");\r\n\t");
                        }
                        out.write("\r\n\t\t\r\n\t");
 // For a PBX setup, the system category uses PBX pages for status and redundancy and obeys its own
 // hide flag, and maintenance is pushed separately under its own flag. The else branch is the
 // plain SIP version, with SIP pages and both categories always present.
 if( "true".equals(is_pbx) ){ 
                        if( false == bHideSystemMenu ){
                        out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxServerStatus\",  \"Status\", itemsSystemmenu, \"pbxadmin.web.PbxServerStatus@system\",  ");
                        out.print( "status".equals(menu) );
                        out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
                        out.print( "blocklist".equals(menu) );
                        out.write(");\r\n\t\t\t\t");
                        // The provisioning item appears only when Provisioning.isEnable() reports
                        // that provisioning is on; the same test guards it in every category
                        // below.
                        if( Provisioning.isEnable() ){
                        out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
                        out.print( "provisioning".equals(menu) );
                        out.write("); \r\n\t\t\t    ");
                        }
                        out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
                        out.print( "openflow".equals(menu) );
                        out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxAutoSync\",  \"Redundancy\", itemsSystemmenu, \"pbxadmin.web.PbxAutoSync@system\",  ");
                        out.print( "redundancy".equals(menu) );
                        out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
                        out.print( "tools".equals(menu) );
                        out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
                        out.print( "diagnostics".equals(menu) );
                        out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
                        out.print( "sysadmin".equals(menu) );
                        out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
                        out.print( "email".equals(menu) );
                        out.write(");\r\n\t\t\t\t\r\n\t\t");
				
				}
                        out.write("\r\n\t\t");
                        if( false == bHideMaintenanceMenu ){

                        // The maintenance category starts open and offers start/shutdown and
                        // software maintenance. The settings entry is written inside a script
                        // comment, so it never reaches the menu.
                        out.write("\t\t\t\t\t\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem( \"pbxadmin.web.PbxInvoker\", \"Start/Shutdown\", itemsMaintemenu, \"pbxadmin.web.PbxInvoker@maintenance\", ");
                        out.print( "start_shutdown".equals(menu) );
                        out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"pbxadmin.web.PbxManage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"pbxadmin.web.PbxManage&page=backup@maintenance\",  ");
                        out.print( "software".equals(menu) );
                        out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"pbxadmin.web.PbxSettings\",  \"Settings\", itemsMaintemenu, \"pbxadmin.web.PbxSettings@maintenance\",  ");
                        out.print( "m_settings".equals(menu) );
                        out.write(" ); \r\n\t\t\t");

				}
				}
				else{
				
                        out.write("\r\n\t\t\t\tvar itemsSystemmenu = [];\r\n\t\t\t\tvar mSystemmenu = {\r\n\t\t\t\t\tcategory_id : \"system\",\r\n\t\t\t\t\ttitle : \"SYSTEM\",\r\n\t\t\t\t\topen : true,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsSystemmenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mSystemmenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerStatus\",  \"Status\", itemsSystemmenu, \"sipadmin.web.ServerStatus@system\",  ");
                        out.print( "status".equals(menu) );
                        out.write(" );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.BlocklistIpaddress\",  \"Block List\", itemsSystemmenu, \"sipadmin.web.BlocklistIpaddress@system\",  ");
                        out.print( "sip_blocklist".equals(menu) );
                        out.write(");\r\n\t\t\t\t");
                        if( Provisioning.isEnable() ){
                        out.write("\r\n\t\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsSystemmenu, \"sipadmin.web.ProvisioningDevices@system\", ");
                        out.print( "provisioning".equals(menu) );
                        out.write("); \r\n\t\t\t    ");
                        }
                        out.write("\r\n\t\t\t    addSidemenuCategoryItem(\"sipadmin.web.OpenFlowSettings\", \"SDN\", itemsSystemmenu, \"sipadmin.web.OpenFlowSettings@system\", ");
                        out.print( "openflow".equals(menu) );
                        out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SipAutoSync\",  \"Redundancy\", itemsSystemmenu, \"sipadmin.web.SipAutoSync@system\",  ");
                        out.print( "redundancy".equals(menu) );
                        out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.CommandConsole\",  \"Tools\", itemsSystemmenu, \"sipadmin.web.CommandConsole@system\",  ");
                        out.print( "tools".equals(menu) );
                        out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.DebugLog\",  \"Diagnostics\", itemsSystemmenu, \"sipadmin.web.DebugLog@system\",  ");
                        out.print( "diagnostics".equals(menu) );
                        out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.SysAdminList\",  \"System Administrators\", itemsSystemmenu, \"sipadmin.web.SysAdminList@system\",  ");
                        out.print( "sysadmin".equals(menu) );
                        out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.EmailHistory\",  \"Email\", itemsSystemmenu, \"sipadmin.web.EmailHistory@system\",  ");
                        out.print( "email".equals(menu) );
                        out.write(");\r\n\r\n\t\t\t\tvar itemsMaintemenu = [];\r\n\t\t\t\tvar mMaintemenu = {\r\n\t\t\t\t\tcategory_id : \"maintenance\",\r\n\t\t\t\t\ttitle : \"MAINTENANCE\",\r\n\t\t\t\t\t//open : false,\r\n\t\t\t\t\ttoggleable : true,\r\n\t\t\t\t\titems : itemsMaintemenu\r\n\t\t\t\t};\r\n\t\t\t\t_SIDEMENU_CATEGORIES.push( mMaintemenu );\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ServerInvoker\",  \"Start/Shutdown\", itemsMaintemenu, \"sipadmin.web.ServerInvoker@maintenance\",  ");
                        out.print( "start_shutdown".equals(menu) );
                        out.write(");\r\n\t\t\t\taddSidemenuCategoryItem(\"sipadmin.web.Manage&page=backup\",  \"Software Maintenance\", itemsMaintemenu, \"sipadmin.web.Manage&page=backup@maintenance\",  ");
                        out.print( "software".equals(menu) );
                        out.write(" ); \r\n\t\t\t\t//addSidemenuCategoryItem(\"sipadmin.web.SipSettings\",  \"Settings\", itemsMaintemenu, \"sipadmin.web.SipSettings@maintenance\",  ");
                        out.print( "m_settings".equals(menu) );
                        out.write(" );\r\n\t\t");

				}

	}else{
		String process_domain = null;
		// In domain login the request bean must be a SipAdminBase for this cast. Links then carry
		// the encoded process domain as _prdomain, or nothing when no domain is set.
		SipAdminBase sbean = (SipAdminBase)request_bean;
		if( sbean != null ){
			process_domain = sbean.getProcessDomain();
		}
		String process_domain_param = "";
 		if( process_domain == null ){
  			process_domain_param = "";
  		}
  		else{
  			process_domain_param = "&_prdomain="+ NetUtil.encodeURLParam(process_domain, "UTF-8");
  		}

                        out.write("\r\n\t\tvar itemsDomain = [];\r\n\t\tvar mDomain = {\r\n\t\t\tcategory_id : \"domainmenu\",\r\n\t\t\ttitle : \"Domain\",\r\n\t\t\t//\"toggleable\" : true,\r\n\t\t\t\"items\" : itemsDomain\r\n\t\t}\r\n\t\t_SIDEMENU_CATEGORIES.push( mDomain );\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.SvUsersList");
                        out.print( process_domain_param );
                        out.write("\",  \"User Authentication\", itemsDomain, \"sipadmin.web.SvUsersList@domainmenu\",  ");
                        out.print( "sip_users".equals(menu) );
                        out.write(");\r\n\t\taddSidemenuCategoryItem(\"sipadmin.web.DomainEdit");
                        out.print( process_domain_param );
                        out.write("\",  \"Domains\", itemsDomain, \"sipadmin.web.DomainEdit@domainmenu\",  ");
                        out.print( "sip_domain".equals(menu) );
                        out.write(");\r\n\t\t");
                        if( Provisioning.isEnable() ){
                        out.write("\r\n\t\t\taddSidemenuCategoryItem(\"sipadmin.web.ProvisioningDevices\", \"Provisioning\", itemsDomain, \"sipadmin.web.ProvisioningDevices@domainmenu\", ");
                        out.print( "provisioning".equals(menu) );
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

				}

                        out.write("\r\n");
                        out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
                        // This page's before-display callback runs four steps. It records this
                        // bean as the last page SA opened, creates the hide-filter toggle bound to
                        // the two filter divs in the body, and stores the hide-disabled state in
                        // the pbxroutelist cookie for 29 days. It then runs initPage and resolves
                        // its deferred. It is registered while the head is still being read,
                        // before the ready handler runs, so it is in the callback list in time,
                        // and the body stays hidden until it resolves.
                        out.write("<!--\r\nHIDE_FILTER = null;\r\n\r\naddOnBeforeDisplay(\r\n\tfunction( DojoDeferred ){\r\n\t\tvar defe = new DojoDeferred();\r\n\t\tsetSaOpenPage( '");
                        out.print( rbean.getBeanName() );
                        out.write("' );\r\n\t\t\r\n\t\trequire([\"common/HideFilter\",\"dojo/cookie\"],\r\n\t\t\tfunction(HideFilter, DojoCookie ){\r\n\t\t\t\tHIDE_FILTER = new HideFilter( \"showFilter\", document.getElementById('hideFilter_show'), document.getElementById('hideFilter_hide') );\r\n\t\t\t\tDojoCookie(\"pbxroutelist\",\"");
                        out.print( rbean.bHideDisabled );
                        // nw, rn and cp each prompt for a name and give up on cancel, which yields
                        // null, or on an empty answer. nw posts fpost with its bean switched to
                        // the route editor, operation new and the chosen name.
                        out.write("\",  { expires:29 } );\r\n\t\t\t\tinitPage();\r\n\t\t\t\tdefe.resolve();\r\n\t\t\t}\r\n\t\t);\t\r\n\t\treturn defe;\r\n\t}\r\n);\r\n\r\nfunction nw(){\r\n\tvar ns = prompt( \"");
                        out.print( rbean.getMessage("jsp.pbxadmin.web.PbxRouteList.GET_NEW") );
                        out.write("\", \"\" );\r\n\tif( ns == null ){\r\n\t\treturn;\r\n\t}\r\n\tif( ns == \"\" ){\r\n\t\treturn;\r\n\t}\r\n\tdocument.fpost.bean.value= \"pbxadmin.web.PbxRouteEdit\";\r\n\tdocument.fpost.operation.value = \"new\";\r\n\tdocument.fpost.name.value = ns;\r\n\tsubmitForm( document.fpost );\r\n}\r\n\r\nfunction dl( s ){\r\n\tif( confirm( \"");
                        out.print( rbean.getMessage("jsp.pbxadmin.web.PbxRouteList.CONFIRM_DEL") );
                        // dl asks for confirmation with the route name appended, then posts form f
                        // with operation delete and the name.
                        out.write(" '\" + s + \"'\" ) ){\r\n\t\tdocument.f.operation.value = \"delete\";\r\n\t\tdocument.f.name.value = s;\r\n\t\tsubmitForm( document.f );\r\n\t}\r\n}\r\n\r\nfunction rn( s ){\r\n\tvar ns = prompt( \"");
                        out.print( rbean.getMessage("jsp.pbxadmin.web.PbxRouteList.GET_NEW") );
                        // rn and cp post form f with the original name in name and the answer in
                        // newname; they differ only in the operation value, rename or copy.
                        out.write("\", s );\r\n\tif( ns == null ){\r\n\t\treturn;\r\n\t}\r\n\tif( ns == \"\" ){\r\n\t\treturn;\r\n\t}\r\n\tdocument.f.operation.value = \"rename\";\r\n\tdocument.f.name.value = s;\r\n\tdocument.f.newname.value = ns;\r\n\tsubmitForm( document.f );\r\n}\r\n\r\nfunction cp( s ){\r\n\tvar ns = prompt( \"");
                        out.print( rbean.getMessage("jsp.pbxadmin.web.PbxRouteList.GET_NEW") );
                        // togglehide and toggleinfo post form f with only the operation set, and
                        // the server-side bean acts on it. The filter box and select inside the
                        // form travel along with the request.
                        out.write("\", s );\r\n\tif( ns == null ){\r\n\t\treturn;\r\n\t}\r\n\tif( ns == \"\" ){\r\n\t\treturn;\r\n\t}\r\n\tdocument.f.operation.value = \"copy\";\r\n\tdocument.f.name.value = s;\r\n\tdocument.f.newname.value = ns;\r\n\tsubmitForm( document.f );\r\n}\r\n\r\nfunction togglehide(){\r\n\tdocument.f.operation.value=\"togglehide\";\r\n\tsubmitForm( document.f );\r\n}\r\n\r\nfunction toggleinfo(){\r\n\tdocument.f.operation.value=\"toggleinfo\";\r\n\tsubmitForm( document.f );\r\n}\r\n\r\n\r\n//-->\r\n");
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

	// The tab strip section reads the bean again. This _bean and menu_id are separate variables
	// from those of the menu section, whose braces have closed. menu_id picks the tab set, and
	// menu_page names the selected tab.
	PbxAdminBase _bean = (PbxAdminBase)Bean.getBean( request, response );
	String menu_id = _bean.getMenu(1);
	String menu_page = _bean.getMenu(2);

                        out.write("\r\n");
                        out.write("<script language=\"JavaScript\" type=\"text/javascript\" >\r\n");
                        // DojoDeferred and DOJO_COOKIE become globals once these modules load.
                        // tabMenuData starts as an empty list, so a menu id without tabs still
                        // passes a valid value to the frame.
                        out.write("<!--\r\nDojoDeferred = null;\r\nDOJO_COOKIE = null;\r\nrequire( [\"dojo/Deferred\",\"dojo/cookie\"],\r\n\tfunction( Deferred, DojoCookie ){\r\n\t\tDojoDeferred = Deferred;\r\n\t\tDOJO_COOKIE = DojoCookie;\r\n\t}\r\n);\r\n\r\nvar tabMenuData = [];\r\n//-->\r\n");
                        out.write("</script>\r\n\t\t");

		// Each recognised top-menu id gets its own tab list. Any other id leaves tabMenuData
		// empty, and so does the admin log id when JSCRIPT is off.
		if( "pbx_options".equals(menu_id) ) {

                        out.write("\r\n\t\t\t");
                        out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [\r\n\t\t\t\t\t\t[\r\n\t\t\t\t\t\t\t{name:\"");
                        out.print(_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_SETTINGS"));
                        out.write("\",id:\"general\",bean:\"pbxadmin.web.PbxOption\"},\r\n\t\t\t\t\t\t\t{name:\"");
                        out.print(_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_USER_ACCESS"));
                        out.write("\",id:\"useraccess\",bean:\"pbxadmin.web.PbxOption&page=1\"},\r\n\t\t\t\t\t\t\t{name:\"");
                        out.print(_bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_PHONETYPE"));
                        out.write("\",id:\"phonetype\",bean:\"pbxadmin.web.PbxPhoneTypeList\"}\r\n\t\t\t\t\t\t\t");

	// The extra configuration tab is appended only when Setting.ADVANCED is set; its leading comma
	// continues the array literal.
	if( Setting.ADVANCED ){

                        out.write("\r\n\t\t\t\t\t\t\t\t,{name:\"");
                        out.print( _bean.getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_EXCONFIG") );
                        out.write("\",id:\"exconfig\",bean:\"pbxadmin.web.PbxExConfig\"}\r\n\t\t\t\t\t\t\t");

	}

                        out.write("\r\n\r\n\r\n\t\t\t\t\t\t]\r\n\t\t\t\t];\r\n\t\t\t");
                        out.write("</script>\r\n\r\n\r\n\t\t");
 }else if( "pbx_extension".equals(menu_id) ) { 
                        out.write("\r\n\t\t\t");
                        out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
                        out.print( _bean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_USER") );
                        out.write("\",id:\"pbx_extension_user\",bean:\"pbxadmin.web.PbxUserList&etype=user\"},\r\n\t\t\t\t\t{name:\"");
                        out.print( _bean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_RINGGROUP") );
                        out.write("\",id:\"pbx_extension_ringgroup\",bean:\"pbxadmin.web.PbxUserList&etype=ringgroup\"},\r\n\t\t\t\t\t{name:\"");
                        out.print( _bean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONDITIONAL") );
                        out.write("\",id:\"pbx_extension_conditional\",bean:\"pbxadmin.web.PbxUserList&etype=conditional\"},\r\n\t\t\t\t\t{name:\"");
                        out.print( _bean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_IVR") );
                        out.write("\",id:\"pbx_extension_ivr\",bean:\"pbxadmin.web.PbxUserList&etype=ivr\"},\r\n\t\t\t\t\t{name:\"");
                        out.print( _bean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CONFERENCE") );
                        out.write("\",id:\"pbx_extension_conference\",bean:\"pbxadmin.web.PbxUserList&etype=conference\"},\r\n\t\t\t\t\t{name:\"");
                        out.print( _bean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_CALLBACK") );
                        out.write("\",id:\"pbx_extension_callback\",bean:\"pbxadmin.web.PbxUserList&etype=callback\"}\r\n\t\t\t\t]];\r\n\t\t\t");
                        out.write("</script>\r\n\t\t");
 }else if( "redundancy".equals(menu_id) ) { 
                        out.write("\r\n\t\t\t");
                        out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"Auto Sync\",id:\"autosync\",bean:\"pbxadmin.web.PbxAutoSync\"},\r\n\t\t\t\t{name:\"Mirroring\",id:\"sip_mirroring\",bean:\"sipadmin.web.Redundancy\"},\r\n\t\t\t\t{name:\"Heartbeat\",id:\"sip_heartbeat\",bean:\"sipadmin.web.Heartbeat\"}\r\n\t\t\t]];\r\n\t\t");
                        out.write("</script>\r\n\t\t");
 }else if( "software".equals(menu_id) ) { 
                        out.write("\r\n\t\t\t");
                        out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"Back Up\",id:\"pbx_backup\",bean:\"pbxadmin.web.PbxManage&page=backup\"},\r\n\t\t\t\t\t{name:\"Restore\",id:\"pbx_restore\",bean:\"pbxadmin.web.PbxManage&page=restore\"}\r\n\t\t\t\t\t");

	// The report tab is appended only on a multi-tenant setup, Software Update only when the setup
	// is not multi-PBX, and Activate License only when isSaxaSmall is false.
	if( _bean.isMT() ){

                        out.write("\r\n\t\t\t\t\t\t,{name:\"Report\",id:\"pbx_report\",bean:\"pbxadmin.web.PbxTenantReport\"}\r\n\t\t\t\t\t");

	}

                        out.write("\r\n\t\t\t\t\t");

	if( !_bean.isPbxMultiPbx() ){

                        out.write("\r\n\t\t\t\t\t\t,{name:\"Software Update\",id:\"pbx_update\",bean:\"pbxadmin.web.PbxUpdate\"}\r\n\t\t\t\t\t");

	}

                        out.write("\r\n\t\t\t\t\t");

	if( !_bean.isSaxaSmall() ){

                        out.write("\r\n\t\t\t\t\t\t,{name:\"Activate License\",id:\"pbx_reactivate\",bean:\"pbxadmin.web.PbxReactivate\"}\r\n\t\t\t\t\t");

	}

                        out.write("\r\n\t\t\t\t\t");

	// Remote Support needs a remote.support property of at least three characters; a missing
	// property reads as "" and hides the tab.
	if(  _bean.getPbxProp().getProperty("remote.support","").length() >= 3 ){

                        out.write("\r\n\t\t\t\t\t\t,{name:\"Remote Support\",id:\"pbx_support\",bean:\"pbxadmin.web.PbxSupport\"}\r\n\t\t\t\t\t");

	}

                        out.write("\r\n\t\t\t\t]];\r\n\t\t\t");
                        out.write("</script>\r\n\t\t");
 }else	if( UserManager.JSCRIPT && "pbx_admin_log".equals(menu_id) ){ 
                        out.write("\r\n\t\t\t");
                        out.write("<script type=\"text/javascript\">\r\n\t\t\t\ttabMenuData = [[\r\n\t\t\t\t\t{name:\"");
                        out.print( _bean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE") );
                        out.write("\",id:\"pbx_admin_log\",bean:\"pbxadmin.web.PbxAdminLog\"},\r\n\t\t\t\t\t{name:\"");
                        out.print( _bean.getMessage("jsp.pbxadmin.web.PbxIvrLog.TITLE") );
                        out.write("\",id:\"pbx_ivr_log\",bean:\"pbxadmin.web.PbxIvrLog\"}\r\n\t\t\t\t]];\r\n\t\t\t");
                        out.write("</script>\r\n\t\t");
 }else	if( "status".equals(menu_id) ){ 
                        out.write("\r\n\t\t\t");
                        out.write("<script type=\"text/javascript\">\r\n\t\t\ttabMenuData = [[\r\n\t\t\t\t{name:\"PBX\",id:\"pbx_status\",bean:\"pbxadmin.web.PbxServerStatus\"},\r\n\t\t\t\t{name:\"Media Server\",id:\"ms_status\",bean:\"pbxadmin.web.PbxServerStatus&page=ms\"},\r\n\t\t\t\t{name:\"SIP Server\",id:\"serverstatus\",bean:\"sipadmin.web.ServerStatus\"},\r\n            \t{name:\"System\",id:\"system_status\",bean:\"sipadmin.web.SystemStatus\"}\r\n\t\t\t]];\r\n\t\t");
                        out.write("</script>\r\n\t\t ");
 } 
                        out.write("\r\n\t");
                        // The tab list goes to the admin frame of the parent window, so this page
                        // only works when loaded inside that frame. initPage is defined empty
                        // here, and it is the function the before-display callback calls.
                        out.write("<script type=\"text/javascript\">\r\n\t\twindow.parent._FRAME_PAGE.getAdminFrame().setTabMenu( tabMenuData, \"");
                        out.print( menu_page );
                        out.write("\" );\r\n\t\tfunction initPage(){\r\n\t\t}\r\n\t");
                        out.write("</script>");
                        out.write("\r\n");
                        out.write("<h1 class=\"title section_indent_l\" >");
                        out.print( rbean.getMessage("jsp.pbxadmin.web.PbxRouteList.TITLE") );
                        out.write("</h1>\r\n");
                        out.write("<div class=\"section_separator_l\">");
                        out.write("</div>\r\n");
                        out.write("<div class=\"section_indent_l content_space_bottom\" >\r\n\t");

	// message holds the outcome of the last operation. An empty string writes no message box, and
	// the text is HTML-escaped before output.
	if( rbean.message.length() > 0 ){

                        out.write("\r\n\t\t");
                        out.write("<div class=\"message\" >");
                        out.print( HtmlUtil.escape(rbean.message) );
                        out.write("</div>\r\n\t");

	}

                        out.write("\r\n\t");

	// The filter types pair by index with the labels: 10 contains, 20 begins with, 30 ends with
	// and 40 exact match. The option loop runs over flabels, so both arrays must keep the same
	// length and order.
	short[] ftypes = { 10, 20, 30, 40 };
	String[] flabels = { rbean.getMessage("jsp.pbxadmin.web.PbxTabs.CONTAINS"), rbean.getMessage("jsp.pbxadmin.web.PbxTabs.BEGINS_WITH"), 
		rbean.getMessage("jsp.pbxadmin.web.PbxTabs.ENDS_WITH"), rbean.getMessage("jsp.pbxadmin.web.PbxTabs.EXACT_MATCH") };

                        out.write(" \r\n\t");
                        // Form f posts back to this list page. The script functions fill name,
                        // newname and operation, and offset keeps the current page. Its filter
                        // text box and type select also travel with every submit, so delete,
                        // rename, copy and search all keep the current filter.
                        out.write("<form name=f action=\"gate\" method=\"POST\">\r\n\t\t");
                        out.write("<input type=hidden name=bean value=pbxadmin.web.PbxRouteList >\r\n\t\t");
                        out.write("<input type=hidden name=name value='' >\r\n\t\t");
                        out.write("<input type=hidden name=newname value='' >\r\n\t\t");
                        out.write("<input type=hidden name=operation value='' >\r\n\t\t");
                        out.write("<input type=hidden name=offset value=\"");
                        out.print( rbean.offset );
                        out.write("\" >\r\n\t\t");
                        out.write("<div class\"nonvivid\">");
                        out.write("<button data-dojo-type=\"dijit/form/Button\" type=\"button\" onClick=\"javascript:nw()\" class=\"button_m\">");
                        out.print( rbean.getMessage("jsp.pbxadmin.web.PbxRouteEdit.NEW_ROUTE") );
                        out.write("</button>");
                        out.write("</div>\r\n\t\t");
                        out.write("<div class=\"space_a\" >");
                        out.write("</div>\r\n\t\t");
                        // Both divs start hidden. The HideFilter created in the before-display
                        // callback is bound to them and switches between them through setShow: the
                        // first holds the show link, and the second holds the hide link and the
                        // filter box.
                        out.write("<div id=\"hideFilter_hide\" style=\"display:none;\">\r\n\t\t\t");
                        out.write("<a class=\"hideFilter_link\" href=\"javascript:HIDE_FILTER.setShow(true);\">");
                        out.print( rbean.getMessage("jsp.pbxadmin.web.PbxTabs.SHOW") );
                        out.write("</a>\r\n\t\t");
                        out.write("</div>\t\t\r\n\t\t");
                        out.write("<div id=\"hideFilter_show\" style=\"display:none;\">\r\n\t\t\t");
                        out.write("<a class=\"hideFilter_link\" href=\"javascript:HIDE_FILTER.setShow(false);\">");
                        out.print( rbean.getMessage("jsp.pbxadmin.web.PbxTabs.HIDE") );
                        out.write("</a>");
                        out.write("<br />\r\n\t\t\t");
                        out.write("<fieldset class=\"filter\">\r\n\t\t\t\t");
                        out.write("<legend>&nbsp;&nbsp;");
                        out.print( rbean.getMessage("jsp.pbxadmin.web.PbxTabs.FILTER") );
                        out.write("&nbsp;&nbsp;");
                        out.write("</legend>\r\n\t\t\t\t");
                        out.write("<table class=\"t_side\">");
                        out.write("<tbody>\r\n\t\t\t\t\t");
                        out.write("<tr>\r\n\t\t\t\t\t\t");
                        out.write("<td>\r\n\t\t\t\t\t\t\t");
                        out.write("<label for=\"field\">");
                        out.print( rbean.getMessage("jsp.pbxadmin.web.PbxRouteList.ROUTENAME") );
                        out.write("</label>\r\n\t\t\t\t\t\t");
                        out.write("</td>\r\n\t\t\t\t\t\t");
                        out.write("<td>\r\n\t\t\t\t\t\t:\r\n\t\t\t\t\t\t");
                        out.write("</td>\r\n\t\t\t\t\t\t");
                        out.write("<td>\r\n\t\t\t\t\t\t\t");
                        out.write("<input type=text data-dojo-type=\"dijit/form/TextBox\" name=filter size=11 maxlength=30 value=\"");
                        // The filter value is HTML-escaped for the attribute, and maxlength limits
                        // new input to 30 characters.
                        out.print(HtmlUtil.escape(rbean.filter));
                        out.write("\"  class=\"input_s\" >\r\n\t\t\t\t\t\t");
                        out.write("</td>\r\n\t\t\t\t\t\t");
                        out.write("<td class=\"filter_space\">\r\n\t\t\t\t\t\t\t");
                        out.write("<div class=\"vivid\">");
                        out.write("<button data-dojo-type=\"dijit/form/Button\" type=\"button\" onClick=\"javascript:submitForm( document.f );\" class=\"button_s\">");
                        out.print( rbean.getMessage("jsp.pbxadmin.web.PbxTabs.SEARCH") );
                        out.write("</button>");
                        out.write("</div>\r\n\t\t\t\t\t\t");
                        out.write("</td>\r\n\t\t\t\t\t");
                        out.write("</tr>\r\n\t\t\t\t\t");
                        out.write("<tr>\r\n\t\t\t\t\t\t");
                        out.write("<td>\r\n\t\t\t\t\t\t\t");
                        out.write("<label for=\"field\">");
                        out.print( rbean.getMessage("jsp.pbxadmin.web.PbxTabs.CRITERIA") );
                        out.write("</label>\r\n\t\t\t\t\t\t");
                        out.write("</td>\r\n\t\t\t\t\t\t");
                        out.write("<td>\r\n\t\t\t\t\t\t:\r\n\t\t\t\t\t\t");
                        out.write("</td>\r\n\t\t\t\t\t\t");
                        out.write("<td colspan=\"2\">\r\n\t\t\t\t\t\t\t");
                        out.write("<select name=filterType data-dojo-type=\"dijit/form/Select\">\r\n\t\t\t\t\t\t\t\t");

	// Each option's value is a numeric filter type, and the one equal to rbean.filterType is
	// marked selected. When no type matches, no option carries the selected mark.
	for ( int i = 0; i < flabels.length; i++ ) {
		out.println("<option value=" + ftypes[i] + 
				(rbean.filterType == ftypes[i] ? " selected=\"selected\" " : " ") + ">" + flabels[i] + "</option>");
	}

                        out.write("\r\n\t\t\t\t\t\t\t");
                        out.write("</select>\r\n\t\t\t\t\t\t");
                        out.write("</td>\r\n\t\t\t\t\t");
                        out.write("</tr>\r\n\t\t\t\t");
                        out.write("</tbody>");
                        out.write("</table>\r\n\t\t\t");
                        out.write("</fieldset>\r\n\t\t");
                        out.write("</div>\r\n\t\t");
                        out.write("<div class=\"space_a\">");
                        out.write("</div>\r\n\t\t");
                        out.write("<table class=\"t_noframe content_margin_right\">");
                        out.write("<tbody>\r\n\t\t\t");
                        out.write("<tr>");
                        out.write("<td>\r\n\t\t\t\t");
                        out.write("<table class=\"t_noframe\" width=\"100%\">");
                        out.write("<tbody>");
                        out.write("<tr>\r\n\t\t\t\t\t");
                        out.write("<td style=\"vertical-align:middle;\">\r\n\t\t\t\t\t\t");
                        // The checkbox shows bHideDisabled, and every click submits togglehide, so
                        // its checked state always comes back from the server.
                        out.write("<input type=checkbox data-dojo-type=\"dijit/form/CheckBox\" name=checkhide onclick=\"togglehide()\" value=\"true\" ");
	if (rbean.bHideDisabled) {
                        out.write(" checked ");
	}
                        out.write(" >&nbsp;");
                        out.print( rbean.getMessage("jsp.pbxadmin.web.PbxRouteList.HIDE_DISABLED_RULES") );
                        out.write("&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t");
                        out.write("</td>\r\n\t\t\t\t\t");
                        out.write("<td width=\"1%\" style=\"vertical-align:middle;\">\r\n\t\t\t\t\t\t");

	// Paging appears only when total is positive. The range reads from offset+1 to the smaller of
	// offset+COUNT_LIST and total; with COUNT_LIST of 20, total 45 and offset 20 it shows 21-40 of
	// 45. The loop writes one link per page while i*COUNT_LIST is below total, giving links 1, 2
	// and 3 in that case.
	if( rbean.total > 0 ){

                        out.write("\r\n\t\t\t\t\t\t\t");
                        out.print( rbean.offset + 1 );
                        out.write("-");
                        out.print( Math.min(rbean.offset + PbxRouteList.COUNT_LIST, rbean.total) );
                        out.write(" of ");
                        out.print( rbean.total );
                        out.write("&nbsp;:&nbsp;&nbsp;\r\n\t\t\t\t\t\t\t");

		for( int i = 0; i * PbxRouteList.COUNT_LIST < rbean.total; i++ ){
			if( i != 0 ){

                        out.print("&nbsp;");

			}
			// The current page is found by exact equality with offset, so its link is orange. An
			// offset that is not a multiple of COUNT_LIST highlights no link.
			if( i*PbxRouteList.COUNT_LIST  == rbean.offset ){

                        out.write("\r\n\t\t\t\t\t\t\t\t\t\t");
                        out.write("<a style=\"color:orange;\" href=\"javascript:go('bean=pbxadmin.web.PbxRouteList&filter=");
                        // The filter is URL-encoded for the query and then escaped for both quote
                        // kinds, because it sits inside a single-quoted script string within a
                        // double-quoted href.
                        out.print(HtmlUtil.escapeDqSq(NetUtil.encodeURLParam(rbean.filter,"UTF8")));
                        out.write("&filterType=");
                        out.print(HtmlUtil.escapeDqSq(rbean.filterType));
                        out.write("&offset=");
                        out.print( i * PbxRouteList.COUNT_LIST );
                        out.write("');\">");
                        out.print( i + 1 );
                        out.write("</a>\r\n\t\t\t\t\t\t\t\t\t");

			} else {

                        out.write("\r\n\t\t\t\t\t\t\t\t\t");
                        out.write("<a href=\"javascript:go('bean=pbxadmin.web.PbxRouteList&filter=");
                        out.print(HtmlUtil.escapeDqSq(NetUtil.encodeURLParam(rbean.filter,"UTF8")));
                        out.write("&filterType=");
                        out.print(HtmlUtil.escapeDqSq(rbean.filterType));
                        out.write("&offset=");
                        out.print( i * PbxRouteList.COUNT_LIST );
                        out.write("');\">");
                        out.print( i + 1 );
                        out.write("</a>\r\n\t\t\t\t\t\t\t\t\t");

			}
		}

	}

                        out.write("\r\n\t\t\t\t\t");
                        out.write("</td>\r\n\t\t\t\t");
                        out.write("</tr>");
                        out.write("</tbody>");
                        out.write("</table>\r\n\t\t\t");
                        out.write("</td>");
                        out.write("</tr>\r\n\t\t\t");
                        out.write("<tr>");
                        out.write("<td>\r\n\t\t\t\t");
                        out.write("<div class=\"space_a\">");
                        out.write("</div>\r\n\t\t\t\t");
                        out.write("<table class=\"t_list\" >\r\n\t\t\t\t\t");
                        out.write("<thead>\r\n\t\t\t\t\t\t\t");
                        out.write("<tr>\r\n\t\t\t\t\t\t\t\t");
                        out.write("<th class=\"column_name\">");
                        out.print( rbean.getMessage("jsp.pbxadmin.web.PbxRouteList.ROUTENAME") );
                        out.write(" ");
                        out.write("</th>\r\n\t\t\t\t\t\t\t\t");

	// The running-status column exists only when bActive is set, and the row code tests the same
	// flag, so header and cells stay aligned.
	if( rbean.bActive ){

                        out.write("\r\n\t\t\t\t\t\t\t\t\t");
                        out.write("<th class=\"column_ss\" style=\"text-align:center;\"  >\r\n\t\t\t\t\t\t\t\t\t\t");
                        out.print( rbean.getMessage("jsp.pbxadmin.web.PbxRouteList.RUNNINGSTATUS") );
                        out.write("(\r\n\t\t\t\t\t\t\t\t\t\t");
                        out.print( rbean.getMessage("jsp.pbxadmin.web.PbxRouteList.REG_STATUS") );
                        out.write("/\r\n\t\t\t\t\t\t\t\t\t\t");
                        out.print( rbean.getMessage("jsp.pbxadmin.web.PbxRouteList.RT_STATUS") );
                        out.write(")\r\n\t\t\t\t\t\t\t\t\t");
                        out.write("</th>\r\n\t\t\t\t\t\t\t\t\t");

	}

                        out.write("\r\n\t\t\t\t\t\t\t\t");
                        out.write("<th class=\"column_desc\">");
                        out.print( rbean.getMessage("jsp.pbxadmin.web.PbxRouteList.DESCRIPTION") );
                        out.write(" ");
                        out.write("</th>\r\n\t\t\t\t\t\t\t\t");
                        out.write("<th class=\"column_ss\">&nbsp;");
                        out.write("</th>\r\n\t\t\t\t\t\t\t");
                        out.write("</tr>\r\n\t\t\t\t\t");
                        out.write("</thead>\r\n\t\t\t\t\t");
                        out.write("<tbody>\r\n\t\t\t\t\t\t");

	// route may be null, in which case no rows are written. rnr counts every route in the array,
	// including the ones hidden further down.
	Route[] route = rbean.route;
	int rnr = 0;
	int rowspan = 0;
	if( route != null ){
		HashMap hRunningInfo = rbean.hRunningInfo;
		for( int i = 0; i < route.length; i++ ){
			rnr++;
			boolean bNotRegistered = false;
			boolean bFailed = false;
			String listrt = "";
			// Running info is looked up by route name. Without an entry, both flags stay false and
			// the route shows as registered and active.
			if( hRunningInfo != null ){
				String info = (String)hRunningInfo.get( route[i].name );
				if( info != null ){
					// PbxRoute reads the info string: showRegisteredInList returning false marks
					// the route not registered, and showFailedInList returning true marks it
					// failed.
					if( false == PbxRoute.showRegisteredInList(info) ){
						bNotRegistered = true;
					}
					if( PbxRoute.showFailedInList(info) ){
						bFailed = true;
					}
				}
			}
			// The condition reduces to showing the row unless the route is disabled and disabled
			// routes are being hidden.
			if( (route[i].disabled && false == rbean.bHideDisabled) || false == route[i].disabled ){

                        out.write("\r\n\t\t\t\t\t\t\t\t\t\t");
                        out.write("<tr class=\"mover\">\r\n\t\t\t\t\t\t\t\t\t\t");
                        out.write("<td style=\"vertical-align:middle;text-align:left;\" ");
                        out.print( rowspan > 0 ? "rowspan=" + rowspan : "");
                        out.write(" ");
                        out.print( route[i].disabled ? "class=\"disabled\"" : "" );
                        out.write(" >\r\n\t\t\t\t\t\t\t\t\t\t\t");
	// Mode 0 routes open in the route editor by name; every other mode opens the variant list page
	// with the name passed as routename.
	if( route[i].mode == 0 ){
                        out.write("\r\n\t\t\t\t\t\t\t\t\t\t\t\t\t");
                        out.write("<a href=\"javascript:go('bean=pbxadmin.web.PbxRouteEdit&name=");
                        // Route names are URL-encoded and quote-escaped for the script call, and
                        // separately HTML-escaped for the visible link text.
                        out.print(HtmlUtil.escapeDqSq(NetUtil.encodeURLParam(route[i].name,"UTF8")));
                        out.write("');\" >\r\n\t\t\t\t\t\t\t\t\t\t\t\t\t");
                        out.print(HtmlUtil.escape( route[i].name ));
                        out.write("</a>\r\n\t\t\t\t\t\t\t\t\t\t\t");
	}
	else{
                        out.write("\r\n\t\t\t\t\t\t\t\t\t\t\t\t\t");
                        out.write("<a href=\"javascript:go('bean=pbxadmin.web.PbxRouteVList&routename=");
                        out.print(HtmlUtil.escapeDqSq(NetUtil.encodeURLParam(route[i].name,"UTF8")));
                        out.write("');\" >\r\n\t\t\t\t\t\t\t\t\t\t\t\t\t");
                        out.print(HtmlUtil.escape( route[i].name ));
                        out.write("</a>\r\n\t\t\t\t\t\t\t\t\t\t\t");
	}
                        out.write("\r\n\t\t\t\t\t\t\t\t\t\t");
                        out.write("</td>\r\n\t\t\t\t\t\t\t\t\t\t");

	if( rbean.bActive ){

                        out.write("\r\n\t\t\t\t\t\t\t\t\t\t\t");
                        out.write("<td style=\"font-size:-1;text-align:center;\" ");
                        out.print( route[i].disabled ? "class=\"disabled\"" : "" );
                        out.write(" >\r\n\t\t\t\t\t\t\t\t\t\t\t\t");

	// A disabled route shows dashes instead of status. An enabled route shows a running-status
	// link for mode 0, or dashes otherwise, followed by registration and state in parentheses.
	// Registration shows dashes when the route has no register URI, red NOT_REGISTERED when the
	// info says so, and REGISTERED otherwise. State shows red FAILED or ACTIVE.
	if( route[i].disabled ){

                        out.write("\r\n\t\t\t\t\t\t\t\t\t\t\t\t\t\t----\r\n\t\t\t\t\t\t\t\t\t\t\t\t");

	} else {

                        out.write("\r\n\t\t\t\t\t\t\t\t\t\t\t\t\t\t");

		if( route[i].mode == 0  ){

                        out.write("\r\n\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                        out.write("<a href=\"javascript:go('bean=pbxadmin.web.PbxRouteEdit&name=");
                        out.print(HtmlUtil.escapeDqSq(NetUtil.encodeURLParam(route[i].name,"UTF8")));
                        out.write("&etype=running');\" >");
                        out.print(rbean.getMessage("jsp.pbxadmin.web.PbxRouteList.VIEW_RUNNINGSTATUS"));
                        out.write("</a>\r\n\t\t\t\t\t\t\t\t\t\t\t\t\t\t");

		}
		else{

                        out.write("\r\n\t\t\t\t\t\t\t\t\t\t\t\t\t\t----\r\n\t\t\t\t\t\t\t\t\t\t\t\t\t\t");

		}

                        out.write("\r\n\t\t\t\t\t\t\t\t\t\t\t\t\t\t(");

	if( route[i].hasRegisterURI() ){
		if( bNotRegistered ){

                        out.write("<span style=\"color:red;\" >");
                        out.print(rbean.getMessage("jsp.pbxadmin.web.PbxRouteList.NOT_REGISTERED"));
                        out.write("</span>");

		} else {

                        out.print(rbean.getMessage("jsp.pbxadmin.web.PbxRouteList.REGISTERED"));

		}
	} else {

                        out.write("----");

	}

                        out.write("/");

	if( bFailed ){

                        out.write("<span style=\"color:red;\" >");
                        out.print(rbean.getMessage("jsp.pbxadmin.web.PbxRouteList.FAILED"));
                        out.write("</span>");

	} else {

                        out.print(rbean.getMessage("jsp.pbxadmin.web.PbxRouteList.ACTIVE"));

	}

                        out.write(")\r\n\t\t\t\t\t\t\t\t\t\t\t\t");

	}

                        out.write("\r\n\t\t\t\t\t\t\t\t\t\t\t");
                        out.write("</td>\r\n\t\t\t\t\t\t\t\t\t\t");

	}

                        out.write("\r\n\t\t\t\t\t\t\t\t\t\t\t");
                        out.write("<td style=\"vertical-align:middle;text-align:left;\" ");
                        out.print( route[i].disabled ? "class=\"disabled\"" : "" );
                        out.write(" >");
                        // The description is formatted for the cell with a width argument of 40.
                        out.print( HtmlUtil.toTableString( route[i].desc, 40 ) );
                        out.write("</td>\r\n\t\t\t\t\t\t\t\t\t\t\t");
                        out.write("<td style=\"vertical-align:middle;text-align:center;\" ");
                        out.print( route[i].disabled ? "class=\"disabled\"" : "" );
                        out.write(" >\r\n\t\t\t\t\t\t\t\t\t\t\t\t");
                        out.write("<a href=\"javascript:cp('");
                        // Copy and delete pass the name as the contents of a single-quoted script
                        // string, so toJsStringContent first turns quotes and other special
                        // characters into backslash-u escapes. The result is then HTML-escaped for
                        // the attribute.
                        out.print(HtmlUtil.escape(toJsStringContent(route[i].name)));
                        out.write("')\" >");
                        out.write("<img border=0  src=\"common/images/icn_copy_16x16.png\" alt=\"Copy\" >");
                        out.write("</a>\r\n\t\t\t\t\t\t\t\t\t\t\t\t");
                        out.write("<a href=\"javascript:dl('");
                        out.print(HtmlUtil.escape(toJsStringContent(route[i].name)));
                        out.write("')\" >");
                        out.write("<img border=0  src=\"common/images/icn_delete_16x16.png\" alt=\"Delete\" >");
                        out.write("</a>\r\n\t\t\t\t\t\t\t\t\t\t\t");
                        out.write("</td>\r\n\t\t\t\t\t\t\t\t\t\t");
                        out.write("</tr>\r\n\t\t\t\t\t\t\t\t\t\t");
}
		}
		if( rnr == 0 ){

                        out.write("\r\n\t\t\t\t\t\t\t\t\t");

		}
	}

                        out.write("\r\n\t\t\t\t\t\t");
                        out.write("</tbody>\r\n\t\t\t\t\t");
                        out.write("</table>\r\n\t\t");
                        out.write("</td>");
                        out.write("</tr>\r\n\t\t");
                        out.write("</tbody>");
                        out.write("</table>\r\n\t");
                        out.write("</form>\r\n\t\r\n\t");
                        // fpost is the form nw submits. It carries the filter, filter type and
                        // offset as hidden values, so the new-route request arrives with the
                        // current list state.
                        out.write("<form name=\"fpost\" action=\"gate\" method=\"POST\">\r\n\t\t");
                        out.write("<input type=hidden name=bean value=pbxadmin.web.PbxRouteList >\r\n\t\t");
                        out.write("<input type=hidden name=name value='' >\r\n\t\t");
                        out.write("<input type=hidden name=operation value='' >\r\n\t\t");
                        out.write("<input type=hidden name=filter value=\"");
                        out.print(HtmlUtil.escape(rbean.filter));
                        out.write("\" >\r\n\t\t");
                        out.write("<input type=hidden name=filterType value=\"");
                        out.print(rbean.filterType);
                        out.write("\" >\r\n\t\t");
                        out.write("<input type=hidden name=offset value=\"");
                        out.print(rbean.offset);
                        out.write("\" >\r\n\t");
                        out.write("</form>\r\n\t");

	// Global variables come from rbean.gval. The field layout is the stored custom field set, read
	// with an empty name and the first GVAL_CHAR character, or the default field list when no set
	// is stored.
	String gval[] = rbean.gval;
	PbxRoute.CustomFieldSet cfs = PbxRoute.getCustomFieldInfo( "", PbxRoute.GVAL_CHAR[0] );
	ArrayList custom_fields;
	if( cfs == null ){
		custom_fields = PbxRoute.getDefaultCustomFields( PbxRoute.GVAL_CHAR );
	}
	else{
		custom_fields = cfs.cf;
	}

                        out.write("\r\n\t");
                        out.write("<br>\r\n\t");
                        out.write("<hr>\r\n\t");
                        out.write("<table class=\"t_noframe\">");
                        out.write("<tbody>\r\n\t\t");
                        out.write("<tr>\r\n\t\t\t");
                        out.write("<td>");
                        out.write("<h4 style=\"margin-bottom: 4px;margin-top:4px;\" >");
                        out.print( rbean.getMessage("jsp.pbxadmin.web.PbxRouteList.GLOBAL_VARIABLE_SETTINGS") );
                        out.write("</h4>");
                        out.write("</td>\r\n\t\t\t");
                        out.write("<td>&nbsp;&nbsp;&nbsp;&nbsp;");
                        out.write("<a  style=\"margin-bottom: 8px;margin-top:0px;\" class=\"sub_page\" href=\"javascript:go('bean=pbxadmin.web.PbxRouteCFEdit&type=gval');\" >");
                        out.print( rbean.getMessage("jsp.pbxadmin.web.PbxRoute.FIELD_CUSTOM") );
                        out.write("</a>&nbsp;&nbsp;");
                        out.write("</td>\r\n\t\t");
                        out.write("</tr>\r\n\t");
                        out.write("</tbody>");
                        out.write("</table>\r\n\t");
                        out.write("<table class=\"t_list\">\r\n\t");
                        out.write("<thead>\r\n\t\t");
                        out.write("<tr>\r\n\t\t");
 // Header and data both receive custom_fields in the same order, and their cells are matched by
 // position.
 makeValListHeader( rbean, out, custom_fields ); 
                        out.write("\r\n\t\t");
                        out.write("</tr>\r\n\t");
                        out.write("</thead>\r\n\t");
                        out.write("<tbody>\r\n\t\t");
                        // A click anywhere on the row submits form f with operation edit_gval.
                        out.write("<tr onClick=\"document.f.operation.value='edit_gval';submitForm( document.f );\" class=\"mover\" style=\"cursor: pointer\">\r\n\t\t");
 // GVAL_CHAR is passed whole as the character set for value lookup, while only its first element
 // chose the field set above; active is always true here.
 makeValList( rbean, out, custom_fields, gval, PbxRoute.GVAL_CHAR, true ); 
                        out.write("\r\n\t\t");
                        out.write("</tr>\r\n\t");
                        out.write("</tbody>\r\n\t");
                        out.write("</table>\r\n");
                        out.write("</div>\r\n\r\n");
                        out.write("</body>\r\n");
                        out.write("</html>\r\n");
            } catch (Throwable t) {
                // On any Throwable, output still held in the buffer is discarded, so no
                // half-written page goes out with the error. The page context then passes the
                // error on to the page's error handling. With automatic flushing on, anything
                // already flushed has been sent and stays with the client.
                out = _jspx_out;
                if (out != null && out.getBufferSize() != 0)
                    out.clearBuffer();
                if (pageContext != null) pageContext.handlePageException(t);
            } finally {
                // The page context goes back to the factory on every path, including after an
                // error.
                if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
            }
        }
    }
