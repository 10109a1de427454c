<%-- PBX options (bean pbxadmin.web.PbxOption): page 0 = general settings, page 1 = user access;
     the fields come from the templates <work>/pbx/<lang>/ui/settingtmpl_<lang>.properties and
     useracc_<lang>.properties. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
    import="com.galvetix.web.Bean,com.galvetix.util.HtmlUtil,com.galvetix.util.NetUtil,com.galvetix.pbxadmin.web.PbxOption" %>
<%@ include file="PbxPropertyFields.jspf" %><%
PbxOption bean = (PbxOption) Bean.getBean(request, response);
String wn = bean.getWindowNameParam();
if (wn == null) wn = "";
String wnq = NetUtil.encodeURLParam(wn, "UTF-8");
%><!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Options</title></head>
<body>
<h2>Options</h2>
<p><a href="gate?bean=pbxadmin.web.PbxOption&amp;page=0&amp;_wn=<%= HtmlUtil.escape(wnq) %>">General</a> |
<a href="gate?bean=pbxadmin.web.PbxOption&amp;page=1&amp;_wn=<%= HtmlUtil.escape(wnq) %>">User access</a></p>
<% if (bean.message.length() > 0) { %><p><b><%= HtmlUtil.escape(bean.message) %></b></p><% } %>
<form name="f" action="gate" method="post">
<input type="hidden" name="bean" value="pbxadmin.web.PbxOption">
<input type="hidden" name="operation" value="store">
<input type="hidden" name="page" value="<%= bean.page %>">
<input type="hidden" name="_wn" value="<%= HtmlUtil.escape(wn) %>">
<table>
<%= propertyFields(bean.getPinfo(), bean.prop) %>
</table>
<input type="submit" value="Save">
</form>
</body>
</html>
