<%-- ITSP gateway: the ITSP (bean pbxadmin.gw.GwItsp): its type and address, domain and office
     code; for NGN the values found by the host configuration. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
    import="com.galvetix.web.Bean,com.galvetix.util.HtmlUtil,com.galvetix.pbxadmin.gw.GwBase,com.galvetix.pbxadmin.gw.GwItsp" %><%
GwItsp bean = (GwItsp) Bean.getBean(request, response);
String wn = bean.getWindowNameParam();
if (wn == null) wn = "";
String type = bean.getType();
%><!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title><%= HtmlUtil.escape(GwBase.PRODUCT_NAME) %></title></head>
<body>
<h2><%= HtmlUtil.escape(GwBase.MENU_ITSP) %></h2>
<% if (bean.message.length() > 0) { %><p><b><%= HtmlUtil.escape(bean.message) %></b></p><% } %>
<form name="f" action="gate" method="post">
<input type="hidden" name="bean" value="pbxadmin.gw.GwItsp">
<input type="hidden" name="operation" value="save">
<input type="hidden" name="_wn" value="<%= HtmlUtil.escape(wn) %>">
<table>
<tr><td>type</td><td><select name="type"><% for (int i = 0; i < GwItsp.ITSP.length; i++) { %><option<%= GwItsp.ITSP[i].equals(type) ? " selected" : "" %>><%= HtmlUtil.escape(GwItsp.ITSP[i]) %></option><% } %></select></td></tr>
<tr><td>IP address</td><td><input name="ipaddr" value="<%= HtmlUtil.escape(bean.getIPAddress()) %>"></td></tr>
<tr><td>domain</td><td><input name="domain" value="<%= HtmlUtil.escape(bean.getDomain()) %>"></td></tr>
<tr><td>office</td><td><input name="office" value="<%= HtmlUtil.escape(bean.getOffice()) %>"></td></tr>
<% if (bean.ngn) { %>
<tr><td>NGN server</td><td><%= HtmlUtil.escape(bean.ngn_server) %></td></tr>
<tr><td>NGN domain</td><td><%= HtmlUtil.escape(bean.ngn_domain) %></td></tr>
<tr><td>NGN number</td><td><%= HtmlUtil.escape(bean.ngn_number) %></td></tr>
<% } %>
</table>
<input type="submit" value="Save">
</form>
</body>
</html>
