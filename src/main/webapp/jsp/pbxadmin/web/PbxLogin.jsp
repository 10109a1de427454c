<%-- Login page of the admin tool (bean pbxadmin.web.PbxLogin): user id, password and, with
     several tenants, the tenant. A window name (_wn) is made here when the request has none, so
     the login scopes belong to this browser window. The form is sent as an XHR request
     (operation "~login"): the bean answers JSON whose "go" is the frame (pbxadmin.web.PbxFrame)
     around the page it sends the user to, or a message. The last page a user opened (cookies
     pbx_lastbean_<kind><suffix> the pages set) goes along as bean_<kind>. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
    import="com.galvetix.web.Bean,com.galvetix.util.HtmlUtil,com.galvetix.pbx.common.UserManager,com.galvetix.pbxadmin.web.PbxLogin" %><%
PbxLogin bean = (PbxLogin) Bean.getBean(request, response);
String wn = bean.getWindowNameParam();
if (!bean.isWindowSessionNameString(wn)) wn = "w" + Long.toHexString(System.nanoTime());
%><!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>PBX Administration - Login</title>
<script type="text/javascript">
function cookie( name ){
	var c = document.cookie.split( "; " );
	for( var i = 0; i < c.length; i++ ){
		if( c[i].indexOf( name + "=" ) == 0 ) return decodeURIComponent( c[i].substring( name.length + 1 ) );
	}
	return null;
}

function login( f ){
	var q = [ "operation=~login" ];
	for( var i = 0; i < f.elements.length; i++ ){
		var e = f.elements[i];
		if( e.name ) q.push( encodeURIComponent( e.name ) + "=" + encodeURIComponent( e.value ) );
	}
	// the cookie suffix of the user (PbxAdminBase.getCookieSuffix): [_tenant]_userid
	var suffix = "_" + f.userid.value.trim().toLowerCase();
	if( f.tenant ) suffix = "_" + f.tenant.value.trim() + suffix;
	var kinds = [ "admin", "tenant", "user", "extension" ];
	for( var i = 0; i < kinds.length; i++ ){
		var b = cookie( "pbx_lastbean_" + kinds[i] + suffix );
		if( b ) q.push( "bean_" + kinds[i] + "=" + encodeURIComponent( b ) );
	}
	var x = new XMLHttpRequest();
	x.open( "POST", "gate" );
	x.setRequestHeader( "Content-Type", "application/x-www-form-urlencoded; charset=UTF-8" );
	x.onload = function(){
		var m = document.getElementById( "message" );
		if( x.status != 200 ){
			m.textContent = "Error " + x.status;
			return;
		}
		var r = JSON.parse( x.responseText );
		if( r.go ){
			window.top.location.href = "gate?" + r.go;
			return;
		}
		m.textContent = r.message;
		f.passwd.value = "";
	};
	x.send( q.join( "&" ) );
	return false;
}
</script>
</head>
<body>
<h1>PBX Administration</h1>
<p><b id="message"><%= HtmlUtil.escape(bean.message) %></b></p>
<% if (bean.licact) { %><p>The PBX has no valid licence: the PBX services cannot be started.</p><% } %>
<form name="f" action="gate" method="post" onsubmit="return login(this)">
<input type="hidden" name="bean" value="pbxadmin.web.PbxLogin">
<input type="hidden" name="_wn" value="<%= HtmlUtil.escape(wn) %>">
<table>
<% if (UserManager.TNT) { %>
<tr><td>Tenant</td><td><input name="tenant" value="<%= HtmlUtil.escape(bean.domainTenant.length() > 0 ? bean.domainTenant : bean.tenantEntered) %>"<%= bean.domainTenant.length() > 0 ? " readonly" : "" %>></td></tr>
<% } %>
<tr><td>User ID</td><td><input name="userid" value="<%= HtmlUtil.escape(bean.userid) %>" autofocus></td></tr>
<tr><td>Password</td><td><input name="passwd" type="password" value=""></td></tr>
</table>
<input type="submit" value="Login">
</form>
</body>
</html>
