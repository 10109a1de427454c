<%-- Login page of the admin tool (bean pbxadmin.web.PbxLogin): user id, password and, with
     several tenants, the tenant. A window name (_wn) is made here when the request has none, so
     the login scopes belong to this browser window. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
    import="com.galvetix.web.Bean,com.galvetix.util.HtmlUtil,com.galvetix.pbx.common.UserManager,com.galvetix.pbxadmin.web.PbxLogin" %><%
PbxLogin bean = (PbxLogin) Bean.getBean(request, response);
String wn = bean.getWindowNameParam();
if (!bean.isWindowSessionNameString(wn)) wn = "w" + Long.toHexString(System.nanoTime());
%><!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>PBX Administration - Login</title></head>
<body>
<h1>PBX Administration</h1>
<% if (bean.message.length() > 0) { %><p><b><%= HtmlUtil.escape(bean.message) %></b></p><% } %>
<% if (bean.licact) { %><p>The PBX has no valid licence: the PBX services cannot be started.</p><% } %>
<form name="f" action="gate" method="post">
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
