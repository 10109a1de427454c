<%-- Tenant settings (bean pbxadmin.web.PbxTenantEdit2): the fields of the tenant template
     (<work>/pbx/<lang>/ui/tenanttmpl_<lang>.properties) with the tenant's values; saving needs
     the window's sync token (sst). --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
    import="com.galvetix.web.Bean,com.galvetix.util.HtmlUtil,com.galvetix.pbxadmin.web.PbxTenantEdit2" %>
<%@ include file="PbxPropertyFields.jspf" %><%
PbxTenantEdit2 bean = (PbxTenantEdit2) Bean.getBean(request, response);
String wn = bean.getWindowNameParam();
if (wn == null) wn = "";
%><!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Tenant</title></head>
<body>
<h2>Tenant <%= HtmlUtil.escape(bean.tenant) %></h2>
<% if (bean.message.length() > 0) { %><p><b><%= HtmlUtil.escape(bean.message) %></b></p><% } %>
<form name="f" action="gate" method="post">
<input type="hidden" name="bean" value="pbxadmin.web.PbxTenantEdit2">
<input type="hidden" name="operation" value="update">
<input type="hidden" name="tenant" value="<%= HtmlUtil.escape(bean.tenant) %>">
<input type="hidden" name="sst" value="<%= HtmlUtil.escape(bean.getSyncToken()) %>">
<input type="hidden" name="_wn" value="<%= HtmlUtil.escape(wn) %>">
<table>
<%= propertyFields(bean.getPinfo(), bean.prop) %>
</table>
<input type="submit" value="Save">
</form>
</body>
</html>
