<%-- Licence page (bean pbxadmin.web.PbxReactivate, system administrator): the product id and
     whether the PBX holds a licence. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
    import="com.galvetix.web.Bean,com.galvetix.util.HtmlUtil,com.galvetix.pbx.common.UserManager,com.galvetix.pbxadmin.web.PbxReactivate" %><%
PbxReactivate bean = (PbxReactivate) Bean.getBean(request, response);
%><!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Licence</title></head>
<body>
<h2>Licence</h2>
<% if (bean.message.length() > 0) { %><p><b><%= HtmlUtil.escape(bean.message) %></b></p><% } %>
<table>
<tr><td>Product ID</td><td><%= HtmlUtil.escape(UserManager.getPID()) %></td></tr>
<tr><td>Licensed</td><td><%= UserManager.hasLicense() ? "yes" : "no" %></td></tr>
</table>
</body>
</html>
