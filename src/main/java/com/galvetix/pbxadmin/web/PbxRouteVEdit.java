/*
 * Backs an admin web page that shows and saves one record of route values of type "val", "rval" or
 * "gval". exec checks access for the page type and picks the type from the operation parameter.
 * initHm then loads the matching custom-field set, and update or read run last. update packs
 * request values into a String array of six header slots plus nine slots per character in vchar.
 * For "val" routes with a stored script, it first passes those values through a JavaScript
 * function built from SCRIPT1, the script and SCRIPT2, then saves. type, vchar, al and script are
 * shared fields, so initHm must run before update or read.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.common.NoteUtils;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.util.EasyCryptoUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

public class PbxRouteVEdit extends PbxRoute {

	/**
	 * Masked password shown in the form; when it comes back unchanged, update keeps the stored
	 * password instead of encrypting the mask.
	 */
	public static String DISP_PW = "****";

	public String routename;
	public String desc = "";
	private String script = "";
	public short acc = 0;
	public String tenant_initval = "";
	public boolean edit_tenant = true;
	/**
	 * Custom-field definitions from initHm, or an empty list when exec stops early on a message.
	 */
	public ArrayList al;
	/**
	 * Values the page displays, in the same slot layout as the array built in update; null means a
	 * new "val" record with no rname yet.
	 */
	public String[] data;
	public String type;
	public String pagetype;
	/**
	 * Characters that name the value groups; each one owns nine request keys, such as the
	 * character followed by 1 to 9.
	 */
	public char[] vchar;
	public String rname;
	public boolean nwval = false;
	public boolean nw = false;

	/**
	 * Opens function arv but leaves it unclosed, so the stored script runs inside it and can read
	 * and reassign name, template, tenant, password and the v, w and x variables. Non-null inputs
	 * are turned into JavaScript strings with '' + value.
	 */
	protected static final String SCRIPT1 =
		"function arv( _routeUtil,  _hash ){ var password = null; var name = _hash.get( \"name\" ); var template = _hash.get( \"template\" ); var tenant = _hash.get( \"tenant\" ); var v1 = _hash.get( \"v1\" ); var v2 = _hash.get( \"v2\" ); var v3 = _hash.get( \"v3\" ); var v4 = _hash.get( \"v4\" ); var v5 = _hash.get( \"v5\" ); var v6 = _hash.get( \"v6\" ); var v7 = _hash.get( \"v7\" ); var v8 = _hash.get( \"v8\" ); var v9 = _hash.get( \"v9\" ); var w1 = _hash.get( \"w1\" ); var w2 = _hash.get( \"w2\" ); var w3 = _hash.get( \"w3\" ); var w4 = _hash.get( \"w4\" ); var w5 = _hash.get( \"w5\" ); var w6 = _hash.get( \"w6\" ); var w7 = _hash.get( \"w7\" ); var w8 = _hash.get( \"w8\" ); var w9 = _hash.get( \"w9\" ); var x1 = _hash.get( \"x1\" ); var x2 = _hash.get( \"x2\" ); var x3 = _hash.get( \"x3\" ); var x4 = _hash.get( \"x4\" ); var x5 = _hash.get( \"x5\" ); var x6 = _hash.get( \"x6\" ); var x7 = _hash.get( \"x7\" ); var x8 = _hash.get( \"x8\" ); var x9 = _hash.get( \"x9\" ); "+
		"if( v1 != null ){  v1 = '' + v1; }  "+
		"if( v2 != null ){  v2 = '' + v2; }  "+
		"if( v3 != null ){  v3 = '' + v3; }  "+
		"if( v4 != null ){  v4 = '' + v4; }  "+
		"if( v5 != null ){  v5 = '' + v5; }  "+
		"if( v6 != null ){  v6 = '' + v6; }  "+
		"if( v7 != null ){  v7 = '' + v7; }  "+
		"if( v8 != null ){  v8 = '' + v8; }  "+
		"if( v9 != null ){  v9 = '' + v9; }  "+
		"if( w1 != null ){  w1 = '' + w1; }  "+
		"if( w2 != null ){  w2 = '' + w2; }  "+
		"if( w3 != null ){  w3 = '' + w3; }  "+
		"if( w4 != null ){  w4 = '' + w4; }  "+
		"if( w5 != null ){  w5 = '' + w5; }  "+
		"if( w6 != null ){  w6 = '' + w6; }  "+
		"if( w7 != null ){  w7 = '' + w7; }  "+
		"if( w8 != null ){  w8 = '' + w8; }  "+
		"if( w9 != null ){  w9 = '' + w9; }  "+
		"if( v9 != null ){  v9 = '' + v9; }  "+
		"if( x1 != null ){  x1 = '' + x1; }  "+
		"if( x2 != null ){  x2 = '' + x2; }  "+
		"if( x3 != null ){  x3 = '' + x3; }  "+
		"if( x4 != null ){  x4 = '' + x4; }  "+
		"if( x5 != null ){  x5 = '' + x5; }  "+
		"if( x6 != null ){  x6 = '' + x6; }  "+
		"if( x7 != null ){  x7 = '' + x7; }  "+
		"if( x8 != null ){  x8 = '' + x8; }  "+
		"if( x9 != null ){  x9 = '' + x9; } ";
	/**
	 * Closes arv by writing password and every v, w and x variable back through
	 * _routeUtil.setValue; a variable left null removes its key from the map.
	 */
	protected static final String SCRIPT2 =
		"\t_routeUtil.setValue( _hash, \"password\", password ); "+
		"\t_routeUtil.setValue( _hash, \"v1\", v1 ); "+
		"\t_routeUtil.setValue( _hash, \"v2\", v2 ); "+
		"\t_routeUtil.setValue( _hash, \"v3\", v3 ); "+
		"\t_routeUtil.setValue( _hash, \"v4\", v4 ); "+
		"\t_routeUtil.setValue( _hash, \"v5\", v5 ); "+
		"\t_routeUtil.setValue( _hash, \"v6\", v6 ); "+
		"\t_routeUtil.setValue( _hash, \"v7\", v7 ); "+
		"\t_routeUtil.setValue( _hash, \"v8\", v8 ); "+
		"\t_routeUtil.setValue( _hash, \"v9\", v9 ); "+
		"\t_routeUtil.setValue( _hash, \"w1\", w1 ); "+
		"\t_routeUtil.setValue( _hash, \"w2\", w2 ); "+
		"\t_routeUtil.setValue( _hash, \"w3\", w3 ); "+
		"\t_routeUtil.setValue( _hash, \"w4\", w4 ); "+
		"\t_routeUtil.setValue( _hash, \"w5\", w5 ); "+
		"\t_routeUtil.setValue( _hash, \"w6\", w6 ); "+
		"\t_routeUtil.setValue( _hash, \"w7\", w7 ); "+
		"\t_routeUtil.setValue( _hash, \"w8\", w8 ); "+
		"\t_routeUtil.setValue( _hash, \"w9\", w9 ); "+
		"\t_routeUtil.setValue( _hash, \"x1\", x1 ); "+
		"\t_routeUtil.setValue( _hash, \"x2\", x2 ); "+
		"\t_routeUtil.setValue( _hash, \"x3\", x3 ); "+
		"\t_routeUtil.setValue( _hash, \"x4\", x4 ); "+
		"\t_routeUtil.setValue( _hash, \"x5\", x5 ); "+
		"\t_routeUtil.setValue( _hash, \"x6\", x6 ); "+
		"\t_routeUtil.setValue( _hash, \"x7\", x7 ); "+
		"\t_routeUtil.setValue( _hash, \"x8\", x8 ); "+
		"\t_routeUtil.setValue( _hash, \"x9\", x9 ); "+
		"}";


	protected boolean exec() throws IOException {
		// "did" pages need access level 1 and are governed by menu.did; other pages need level 0
		// and are governed by menu.ars. A non-SA user passes only when the property is "0", and
		// menu.ars defaults to "1".
		pagetype = getParam("pagetype", "");
		// Authorization
		if( "did".equals( pagetype ) ){
			if( false == checkAccess( (short) 1 )){
				return false;
			}
			if( true == isSA() ){
			}else{
				if( "0".equals( currentprop.getProperty( "menu.did", "0" ) ) ){
				}else{
					go("pbxadmin.web.PbxTenantList");
					return false;
				}
			}
		}else{
			if( false == checkAccess( (short) 0 )){
				return false;
			}
			if( true == isSA() ){
			}else{
				if( "0".equals( currentprop.getProperty( "menu.ars", "1" ) ) ){
				}else{
					go("pbxadmin.web.PbxUserList");
					return false;
				}
			}
		}
		// An empty list and empty vchar let the page render the message with no fields.
		if( message.length() > 0 ){
			al = new ArrayList();
			vchar = new char[0];
			return true;
		}
		if( systemmessage.length() > 0 ){
			message = systemmessage;
			al = new ArrayList();
			vchar = new char[0];
			return true;
		}
		routename = getParam( "routename", null );
		type = getParam( "type", "" );
		String operation = getParam( "operation", null );
		// The edit and new operations only choose the type and fall through to initHm and read;
		// "new_val" also raises both new-record flags.
		if( "edit_gval".equals( operation ) ){
			type = "gval";
		}else if( "edit_rval".equals( operation ) ){
			type = "rval";
		}else if( "edit_val".equals( operation ) ){
			type = "val";
		}else if( "new_val".equals( operation ) ){
			type = "val";
			nw = true;
			nwval = true;
		}else if( "update".equals( operation ) ){
			initHm();
			return update();
		}else if( "import".equals( operation ) ){
		}else if( "export".equals( operation ) ){
		}else if( "back".equals( operation ) ){
			// Clearing operation stops the next page from acting on this request's operation
			// again.
			removeParam("operation");
			if("did".equals(pagetype)){
				go("pbxadmin.web.PbxRouteDid");
			}else if("gval".equals(type)){
				go("pbxadmin.web.PbxRouteList&etype=setting");
			}else{
				go("pbxadmin.web.PbxRouteVList");
			}
			return false;
		}
		initHm();
		return read();
	}

	private void initHm() throws IOException {
		// Example: type "gval" selects GVAL_CHAR and blanks routename, so the lookup below uses
		// the empty route name and the first group character.
		vchar = "rval".equals( type ) ? RVAL_CHAR : "gval".equals( type ) ? GVAL_CHAR : VAL_CHAR;
		if( "gval".equals( type ) ){
			routename = "";
		}
		CustomFieldSet cfs = getCustomFieldInfo( routename, vchar[ 0 ] );
		// With no stored set, every setting is reset to defaults, including an empty script, so
		// update skips the script step.
		if( null == cfs ){
			desc = "";
			script = "";
			tenant_initval = "";
			edit_tenant = true;
			acc = 0;
			al = getDefaultCustomFields( vchar );
		}else{
			al = cfs.cf;
			desc = cfs.desc;
			script = cfs.script;
			tenant_initval = cfs.tenant_initval;
			edit_tenant = cfs.edit_tenant;
			acc = cfs.acc;
		}

		if( "did".equals( pagetype ) && UserManager.TNT ){
			for( int i = al.size() - 1; i >= 0; i -- ){
				CustomField cf = (CustomField) al.get( i );
				if( false == cf.editable_by_tenant && false == cf.show_tenant_list ){
				}
			}
		}
	}

	/**
	 * Called from the JavaScript as _routeUtil.setValue; a null value removes the key so the slot
	 * ends up null in update.
	 */
	public void setValue( HashMap _hash, String vname, String val ){
		if( null == val ){
			_hash.remove( vname );
		}else{
			_hash.put( vname, val );
		}
	}

	private void runScript( String _script, HashMap _hash ){
		try{
			// Concatenates the three parts into one function source, then evaluates it and calls
			// arv with this page and the map.
			String whole_script = new StringBuffer( SCRIPT1.length() + _script.length() + SCRIPT2.length() )
								.append( SCRIPT1 ).append( _script ).append( SCRIPT2 ).toString();

			ScriptEngineManager factory = NoteUtils.getScriptManager();
			ScriptEngine js = factory.getEngineByName("js");
			js.eval(whole_script);
			Invocable invocable = (Invocable) js;
			invocable.invokeFunction("arv", this, _hash );
		}catch( Exception e ){
			// On any script failure the map keeps the values it had, update still saves them, and
			// this message stays because update only sets SAVED when message is empty.
			Dump.out.error( "", e );
			message = getMessage("jsp.pbxadmin.web.PbxRouteVEdit.SCRIPT_ERROR");
		}
	}

	private boolean update() throws IOException {
		// Slot for group i and digit j is 6+(j-1)+i*9; with two group characters, the second
		// group's digit 3 lands at 6+2+9 = 17.
		String[] sa = new String[ 6 + 9*vchar.length ];
		initValHeader( sa );
		String passwd = null;
		// A local copy read from the "new" parameter; the nw field is only set again when a save
		// fails and the form is shown again.
		boolean nw = "true".equals( getParam( "new", "false" ) );

		//
		// concat scripts
		//
		if( ( "val".equals( type ) ) && script.length() > 0 ){
			String tenant = "";
			if( UserManager.TNT ){
				if( "did".equals( pagetype ) ){
					tenant = getProcessTenant();
				}else{
					tenant = getParam( "v_tenant", "" ).trim();
				}
			}else{
				tenant = UserManager.SINGLE_TENANT;
			}
			HashMap hm = new HashMap();
			for( int i = 0; i < vchar.length; i ++ ){
				char c = vchar[ i ];
				for( int j = 1; j <= 9; j ++ ){
					String v = getParam( ""+c+j, null );
					if( null != v ){
						hm.put( ""+c+j, v );
					}
				}
			}
			// For new records, a non-empty initval fills only keys the request did not send.
			if( nw ){
				for( int i = 0; i < al.size(); i ++ ){
					CustomField cf = (CustomField) al.get( i );
					if( cf.initval.length() > 0 ){
						if( hm.get( cf.vname ) == null ){
							hm.put( cf.vname, cf.initval );
						}
					}
				}
			}
			String rname = getParam("rname", "").trim();
			if( UserManager.TNT){
				// The tenant is passed to the script only when UserManager.TNT is set, after
				// replaceTemplateAndName.
				hm.put( "tenant", replaceTemplateAndName( tenant, routename, rname ) );
			}
			hm.put( "name", rname );
			hm.put( "template", routename );
			runScript( script, hm );
			for( int i = 0; i < vchar.length; i ++ ){
				char c = vchar[ i ];
				for( int j = 1; j <= 9; j ++ ){
					sa[6+(j-1)+i*9] = (String) hm.get( ""+c+j );
				}
			}
			// A password set by the script takes priority over the v_password parameter.
			passwd = (String) hm.get( "password" );
		}else{
			for( int i = 0; i < vchar.length; i ++ ){
				char c = vchar[ i ];
				for( int j = 1; j <= 9; j ++ ){
					String key = ""+c+j;
					String v = getParam( key, null );
					if( ! ( null == v ) ){
						sa[6+(j-1)+i*9] = v;
					}else if( nw ){
						for( int k = 0; k < al.size(); k ++ ){
							CustomField cf = (CustomField) al.get( k );
							if( cf.initval.length() > 0 ){
								if( cf.vname.equals( key ) ){
									sa[6+(j-1)+i*9] = cf.initval;
									break;
								}
							}
						}
					}
				}
			}
		}
		// Check Authorization
		boolean only_manipulation_of_tenant_name = UserManager.TNT && isTenant()	&& 0 == acc && "did".equals(pagetype);

		boolean init_pw = false;
		if( "val".equals( type ) ){
			boolean new_val = nw;
			rname = getParam( "rname", "" ).trim();
			sa[2] = rname;
			if( UserManager.TNT ){
				if( "did".equals( pagetype ) ){
					// With UserManager.TNT, nw is false in both branches, so the save gets false,
					// while new_val keeps the request's flag for showing the form again.
					nw = false;
					sa[1] = getProcessTenant();
				}else{
					nw = false;
					sa[1] = replaceTemplateAndName( getParam( "v_tenant", "" ).trim(), routename, rname );
				}
			}else{
				sa[1] = "";
			}
			// sa[0] is "0" when the disabled checkbox is "on" and "1" otherwise.
			sa[0] = ( "on".equals( getParam( "disabled", "" ) ) ) ? "0" : "1";
			// A restricted user from above may only save a disabled record; saving an enabled one
			// returns 404.
			if( true == only_manipulation_of_tenant_name && "1".equals( sa[0] ) ){
				sendError(404);
				return false;
			}

			if( null == passwd ){
				passwd = getParam( "v_password", null );
			}
			if( null != passwd ){
				// Only a value other than DISP_PW is encrypted into sa[3] and marks the password
				// as changed.
				if( false == passwd.equals( DISP_PW ) ){
					init_pw = true;
					sa[3] = EasyCryptoUtil.enc( passwd );
				}
			}
			if( false == PbxRouteEdit.checkname( rname ) ) {
				message = getMessage("jsp.pbxadmin.web.PbxRouteVEdit.INVALID_ROUTE_NAME");
				// On failure the entered values and flags are kept so the form redisplays what the
				// user typed.
				data = sa;
				this.nw = nw;
				nwval = new_val;
				return true;
			}else if( false == mergeAndSaveOneVal( routename, sa, false, init_pw, nw, only_manipulation_of_tenant_name ) ){
				message = getMessage("jsp.pbxadmin.web.PbxRouteVEdit.ROUTENAME_ALLREADY_EXIST1") + rname + getMessage("jsp.pbxadmin.web.PbxRouteVEdit.ROUTENAME_ALLREADY_EXIST2");
				data = sa;
				this.nw = nw;
				nwval = new_val;
				return true;
			}
			UserManager.updatedNotify( "u-a," + routename + ",.txt" );
			if( message.length() == 0 ){
				message = getMessage("com.galvetix.pbxadmin.SAVED");
			}
			return read();
		} else if( "rval".equals( type ) ) {
			// The save result is not checked here, so this path always reports SAVED unless
			// message already holds text.
			mergeAndSaveOneVal( routename, sa, true, false, false, false );
			UserManager.updatedNotify( "u-a," + routename + ",.txt" );
			if( message.length() == 0 ){
				message = getMessage("com.galvetix.pbxadmin.SAVED");
			}
			return read();
		} else if( "gval".equals( type ) ) {
			mergeAndSaveGval( sa );
			// Global values use a fixed notify string in place of a route name.
			UserManager.updatedNotify( "u-a,@g,.txt" );
			if( message.length() == 0 ){
				message = getMessage("com.galvetix.pbxadmin.SAVED");
			}
			return read();
		}
		Dump.out.error("PbxRouteVEdit.update() Unkonwn type:" + type );
		return true;
	}

	private boolean read() throws IOException {
		try{
			if( false == "val".equals( type ) ){
				if( "rval".equals( type ) ){
					// Only the first row is shown; an empty result gives an empty array.
					String[][] saa = getVal( routename );
					if( saa.length > 0 ){
						data = saa[0];
						return true;
					}else{
						data = new String[0];
						return true;
					}
				}else if( "gval".equals( type ) ){
					data = getGval();
					return true;
				}
				Dump.out.error("PbxRouteVEdit.read() Unkonwn type:" + type );
				return true;
			}
			String[][] saa = getVal( routename );
			rname = this.getParam( "rname", "" );
			// No rname means a new record form, so data stays null.
			if( rname.length() == 0 ){
				data = null;
				return true;
			}
			int st = this.lookupVal( rname, saa, true );
			if( st < 0 ){
				// A missing record clears operation and returns to the list for the page type.
				setParam("operation","");
				if( UserManager.TNT && "did".equals( pagetype ) ){
					go("pbxadmin.web.PbxRouteDid");
				}else{
					go("pbxadmin.web.PbxRouteVList");
				}
				return false;
			}else{
				data = saa[st];
			}
			// Check Authorization
			if( UserManager.TNT && "did".equals( pagetype ) ){
				// A record whose tenant in slot 1 differs from the process tenant is not shown and
				// sends the user back to the DID page.
				String tname1 = data[1];
				String tname2 = getProcessTenant();
				if( false == tname1.equals( tname2 ) ){
					go("pbxadmin.web.PbxRouteDid");
					return false;
				}
			}
			return true;
		}catch(IOException ie){
			Dump.out.error( "", ie );
			// IO errors are logged and rethrown; any other error redirects to PbxRouteList.
			throw( ie );
		}catch(Exception e){
			Dump.out.error( "", e );
			go("pbxadmin.web.PbxRouteList");
			return false;
		}
	}

	@Override
	public String getMenu( int acc ){
		if( UserManager.TNT && "did".equals( pagetype ) ){
			return "pbx_did";
		}
		return "pbx_ars";
	}

}
