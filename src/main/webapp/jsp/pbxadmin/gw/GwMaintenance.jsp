<%-- ITSP gateway: maintenance (bean pbxadmin.gw.GwMaintenance): login password, export and import
     of the settings (import needs multipart requests on the gate servlet), reinitialize, restart
     and shut down. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
    import="com.galvetix.web.Bean,com.galvetix.util.HtmlUtil,com.galvetix.pbxadmin.gw.GwBase,com.galvetix.pbxadmin.gw.GwMaintenance" %><%
GwMaintenance bean = (GwMaintenance) Bean.getBean(request, response);
String wn = HtmlUtil.escape(bean.getWindowNameParam());
%><!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title><%= HtmlUtil.escape(GwBase.PRODUCT_NAME) %></title></head>
<body>
<h2><%= HtmlUtil.escape(GwBase.MENU_MAINTENANCE) %></h2>
<% if (bean.message.length() > 0) { %><p><b><%= HtmlUtil.escape(bean.message) %></b></p><% } %>
<form action="gate" method="post">
<input type="hidden" name="bean" value="pbxadmin.gw.GwMaintenance"><input type="hidden" name="_wn" value="<%= wn %>">
<input type="hidden" name="operation" value="save">
login password <input type="password" name="password" value=""> <input type="submit" value="Save">
</form>
<form action="gate" method="post">
<input type="hidden" name="bean" value="pbxadmin.gw.GwMaintenance"><input type="hidden" name="_wn" value="<%= wn %>">
<button name="operation" value="export">Export settings</button>
<button name="operation" value="reinitialize">Reinitialize settings</button>
<button name="operation" value="restart">Restart</button>
<button name="operation" value="shutdown">Shut down</button>
</form>
<form action="gate" method="post" enctype="multipart/form-data">
<input type="hidden" name="bean" value="pbxadmin.gw.GwMaintenance"><input type="hidden" name="_wn" value="<%= wn %>">
<input type="hidden" name="operation" value="import">
<input type="file" name="uploadfile"> <input type="submit" value="Import settings and restart">
</form>
</body>
</html>
